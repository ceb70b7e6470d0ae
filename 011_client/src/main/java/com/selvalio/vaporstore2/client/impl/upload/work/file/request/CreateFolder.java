/*
 * Immutable request that holds the parent directory and name for a new folder, checked when built
 * so both fields are set and the name has at least one character.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

/**
 * Request to create new folder.
 * 
 */
public class CreateFolder extends UploadWorkRequest {

  /** Parent directory path */
  private final VsPath parentDir;
  /** Name of the folder to create */
  private final String folderName;

  /**
   * Checks run in order: null parent, then null name (both NullPointerException), then empty name
   * (IllegalArgumentException); a blank name such as " " is accepted.
   */
  public CreateFolder(VsPath parentDir, String folderName) {
    super();
    if (parentDir == null) {
      throw new NullPointerException();
    }
    if (folderName == null) {
      throw new NullPointerException();
    }
    if (folderName.isEmpty()) {
      throw new IllegalArgumentException("Invalid folder name: empty string");
    }
    this.parentDir = parentDir;
    this.folderName = folderName;
  }

  public VsPath getParentDir() {
    return parentDir;
  }

  public String getFolderName() {
    return folderName;
  }

  @Override
  public String toString() {
    return "CreateFolder [parentDir=" + parentDir + ", folderName=" + folderName + "]";
  }

}
