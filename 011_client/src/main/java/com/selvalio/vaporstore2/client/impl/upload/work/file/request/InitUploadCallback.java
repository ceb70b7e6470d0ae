/*
 * Receives the outcome of an upload initialization: a started or resumed upload, a failure with a
 * retry hint, or an already completed file.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.fs.FileNode;

/**
 * The response for @see {@link InitUpload} request.
 * 
 */
public interface InitUploadCallback {

  void uploadInitialized(UploadRecord uploadRec, boolean isResuming);

  void uploadInitializationFailed(boolean retriable);

  void uploadAlreadyCompleted(FileNode fileNode);
}
