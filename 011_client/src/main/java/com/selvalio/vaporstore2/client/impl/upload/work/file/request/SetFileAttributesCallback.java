package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

/**
 * The response for @see {@link SetFileAttributes} request.
 * 
 */
public interface SetFileAttributesCallback {

  void fileAttributesSet();

  /**
   * The flag tells the caller whether setting the attributes again may succeed.
   */
  void failedToSetFileAttributes(boolean retriable);
}
