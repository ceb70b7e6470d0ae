package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

/**
 * Request to close upload of the given file.
 * 
 */
public class CloseUpload extends UploadWorkRequest {

  /** Path of the file on VS */
  private final VsPath filePath;

  public CloseUpload(VsPath filePath) {
    super();
    // A null path is rejected here, so getFilePath never returns null.
    if (filePath == null) {
      throw new NullPointerException();
    }
    this.filePath = filePath;
  }

  public VsPath getFilePath() {
    return filePath;
  }

  @Override
  public String toString() {
    return "CloseUpload [filePath=" + filePath + "]";
  }

}
