package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.UploadRecord;

/**
 * The response for @see {@link CloseUpload} request.
 * 
 */
public interface CloseUploadCallback {

  void uploadClosed(UploadRecord uploadRec);

  /**
   * The flag tells the caller whether sending the close request again may succeed.
   */
  void uploadClosingFailed(boolean retriable);
}
