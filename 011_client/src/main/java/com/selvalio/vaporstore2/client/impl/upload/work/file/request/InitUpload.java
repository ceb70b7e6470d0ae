package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

/**
 * Request to initialize upload of the given file with given size.
 * 
 */
public class InitUpload extends UploadWorkRequest {

  /**Path of the file on VS*/
  private final VsPath filePath;
  /**Size of the file in bytes*/
  private final long fileSize;

  /**Destination bucket*/
  private final String destinationBucket;

  public InitUpload(VsPath filePath, long fileSize, String destinationBucket) {
    super();

    // The bucket is stored before any check and is never validated, so it may be null.
    this.destinationBucket = destinationBucket;

    if (filePath == null) {
      throw new NullPointerException();
    }
    // A size of zero is accepted. Only negative sizes throw.
    if (fileSize < 0) {
      throw new IllegalArgumentException("Invalid file size: " + fileSize);
    }
    this.filePath = filePath;
    this.fileSize = fileSize;
  }

  public VsPath getFilePath() {
    return filePath;
  }

  public long getFileSize() {
    return fileSize;
  }

  @Override
  public String toString() {
    return "InitUpload [filePath=" + filePath + ", fileSize=" + fileSize + "]";
  }

  public String getDestinationBucket() {
    return destinationBucket;
  }
}
