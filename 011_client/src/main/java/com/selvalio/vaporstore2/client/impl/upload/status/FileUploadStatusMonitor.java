/*
 * Receives status for one file upload: each part registered through addPart gets its own part
 * monitor, then come allPartsAdded, per-action reports and, at the end, completed or failed.
 */
package com.selvalio.vaporstore2.client.impl.upload.status;

import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadRequest;

public interface FileUploadStatusMonitor {

  enum Action {
    CREATE,
    INIT,
    UPLOAD,
    CLOSE,
    TAG
  }

  FilePartUploadStatusMonitor addPart(FilePartUploadRequest filePartUploadRequest, boolean isCompleted);
  void allPartsAdded();
  void actionCompleted(Action action);
  void actionRetry(Action action);
  void completed();
  void failed(String message, boolean forbiddenToContinue);
}
