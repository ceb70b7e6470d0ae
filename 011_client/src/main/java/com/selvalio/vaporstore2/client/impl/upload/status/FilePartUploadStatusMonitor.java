/*
 * Receives progress from one file part's upload: per-action completion and retries, plus timed
 * byte counts.
 */
package com.selvalio.vaporstore2.client.impl.upload.status;

public interface FilePartUploadStatusMonitor {

  enum Action {
    RESERVATION,
    UPLOAD,
    RELEASE
  }

  void actionCompleted(Action action);
  void actionRetry(Action action);
  void uploadProgress(long startTimeMillis, long endTimeMillis, long currentBytesTransferred);
}
