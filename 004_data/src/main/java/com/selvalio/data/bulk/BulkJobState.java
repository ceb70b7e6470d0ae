/*
 * Stages a BulkJob reports in its state field, declared in this order.
 */
package com.selvalio.data.bulk;

public enum BulkJobState {
  SUBMITTED,
  RESOLVING,
  RUNNING,
  FINISHED
}
