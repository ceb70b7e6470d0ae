/*
 * Holds one action's progress as completed points out of a fixed total; every status monitor uses
 * it to turn progress into deltas for the completion meter. It has no locking of its own, so the
 * monitors' synchronized methods guard it.
 */
package com.selvalio.vaporstore2.client.impl.upload.status.impl;

class UploadActionStatus {

  /**
   * Points charged for a single request, 20 KiB's worth.
   */
  static final long VS_REQUEST_BYTES_COST = 20L * 1024;
  static final int CLOSE_UPLOAD_TO_TRANSFER_RATIO = 150;

  private final long totalValue;
  private long completedValue;

  UploadActionStatus(long totalValue) {
    this.totalValue = totalValue;
    completedValue = 0L;
  }

  /**
   * Sets the completed value to value and returns the change. Example: with total 100 and
   * completed 30, progress(80) returns 50, and a later progress(10) returns -20. A value above the
   * total throws.
   */
  long progress(long value) {
    if (value > totalValue) {
      throw new IllegalArgumentException();
    }
    long diff = Math.min(value, totalValue) - completedValue;
    completedValue += diff;
    return diff;
  }

  long complete() {
    return progress(totalValue);
  }

  /**
   * Returns no delta, so meters fed from this action are not adjusted.
   */
  void retry() {
    completedValue = 0L;
  }

  long getTotalValue() {
    return totalValue;
  }

  long getCompletedValue() {
    return completedValue;
  }

  boolean isCompleted() {
    return completedValue == totalValue;
  }
}
