/*
 * Per-part states that UploadRecord.getPartState returns and getAllParts filters by.
 */
package com.selvalio.vaporstore2;

public enum PartState {
    WAITING,
    UPLOADING,
    FINISHED
}
