package com.selvalio.data.archive20160126;

/**
 * CHECK only reports what a restore would touch; RESTORE restores the files. The wire value is
 * the constant's name, and fromValue takes exactly that.
 */
public enum RestoreRequestType {
  CHECK, RESTORE;

  public static RestoreRequestType fromValue(String value) {
    return valueOf(value);
  }
}
