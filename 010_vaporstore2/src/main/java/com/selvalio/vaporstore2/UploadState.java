/*
 * States an upload can be in, as returned by UploadRecord.getUploadState.
 */
package com.selvalio.vaporstore2;

public enum UploadState {
    PROCESSING,
    EMPTY,
    UPLOADING,
    AVAILABLE,
    ARCHIVING,
    RESTORING,
    ARCHIVED
}
