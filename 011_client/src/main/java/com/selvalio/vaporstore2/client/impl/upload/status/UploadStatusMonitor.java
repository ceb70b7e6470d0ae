/*
 * Tracks one upload as a whole: start and stop notices, plus a child monitor for each file upload
 * and folder creation it contains.
 */
package com.selvalio.vaporstore2.client.impl.upload.status;

import com.selvalio.vaporstore2.client.data.CreateFolderRequest;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;

public interface UploadStatusMonitor {

  void started();
  void stopped();
  FileUploadStatusMonitor addFileUpload(UploadFileRequest uploadFileRequest);
  FolderCreationStatusMonitor addFolderCreation(CreateFolderRequest createFolderRequest);
}
