package com.selvalio.data.archive20160126;

import java.util.List;

/**
 * The files to archive and whether to archive them or only check.
 */
public class ArchiveFilesRequest {

  private List<File> files;
  private ArchiveRequestType archiveRequestType;

  public List<File> getFiles() {
    return files;
  }

  public void setFiles(List<File> files) {
    this.files = files;
  }

  public ArchiveRequestType getArchiveRequestType() {
    return archiveRequestType;
  }

  public void setArchiveRequestType(ArchiveRequestType archiveRequestType) {
    this.archiveRequestType = archiveRequestType;
  }
}
