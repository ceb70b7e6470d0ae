/*
 * Immutable request naming a file on VS and the user attributes to apply to it.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

import java.util.Map;

/**
 * Set attribute values on a uploaded file.
 * 
 */
public class SetFileAttributes extends UploadWorkRequest {

  /**Destination file path*/
  private final VsPath filePath;

  /**Map of user defined attributes*/
  private final Map<String, String> attributes;

  /**
   * Only the path is checked; the attributes map is stored as the caller's own reference, so null
   * is accepted and later changes to that map show through getAttributes.
   */
  public SetFileAttributes(VsPath filePath, Map<String, String> attributes) {
    super();
    if (filePath == null) {
      throw new NullPointerException();
    }
    this.filePath = filePath;
    this.attributes = attributes;
  }

  public VsPath getFilePath() {
    return filePath;
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }

  @Override
  public String toString() {

    return "SetFileAttributes [filePath=" + filePath + ", attributes=" + attributes + "]";
  }
}
