/*
 * Kinds of bulk operation named by BulkJob and BulkJobRequest.
 */
package com.selvalio.data.bulk;

public enum BulkJobType {
  COPY,
  DELETE,
  UNKNOWN
}
