package com.selvalio.data.archive20160126;

import java.util.List;

/**
 * The files to restore, whether to restore them or only check, and for how many days.
 */
public class RestoreFilesRequest {

  private List<File> files;
  private RestoreRequestType restoreRequestType;
  private int durationInDays;

  public List<File> getFiles() {
    return files;
  }

  public void setFiles(List<File> files) {
    this.files = files;
  }

  public RestoreRequestType getRestoreRequestType() {
    return restoreRequestType;
  }

  public void setRestoreRequestType(RestoreRequestType restoreRequestType) {
    this.restoreRequestType = restoreRequestType;
  }

  public int getDurationInDays() {
    return durationInDays;
  }

  public void setDurationInDays(int durationInDays) {
    this.durationInDays = durationInDays;
  }
}
