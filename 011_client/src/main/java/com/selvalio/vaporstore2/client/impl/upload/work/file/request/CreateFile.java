/*
 * Immutable request that carries the parent directory and name for a new file; the constructor
 * rejects bad input up front, so whoever handles the request can rely on both fields being set.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

/**
 * Request to create new file.
 * 
 */
public class CreateFile extends UploadWorkRequest {

  /** Parent directory path */
  private final VsPath parentDir;
  /** Name of the file to create */
  private final String fileName;

  /**
   * Null parent or name throws NullPointerException and an empty name throws
   * IllegalArgumentException; a name of only spaces, such as " ", passes.
   */
  public CreateFile(VsPath parentDir, String fileName) {
    super();
    if (parentDir == null) {
      throw new NullPointerException();
    }
    if (fileName == null) {
      throw new NullPointerException();
    }
    if (fileName.isEmpty()) {
      throw new IllegalArgumentException("Invalid file name: empty string");
    }
    this.parentDir = parentDir;
    this.fileName = fileName;
  }

  public VsPath getParentDir() {
    return parentDir;
  }

  public String getFileName() {
    return fileName;
  }

  @Override
  public String toString() {
    return "CreateFile [parentDir=" + parentDir + ", fileName=" + fileName + "]";
  }

}
