package com.selvalio.data.archive20160126;

/**
 * CHECK only reports what an archive would touch; ARCHIVE archives the files. The wire value is
 * the constant's name.
 */
public enum ArchiveRequestType {
  CHECK, ARCHIVE;

  public static ArchiveRequestType fromValue(String value) {
    return valueOf(value);
  }
}
