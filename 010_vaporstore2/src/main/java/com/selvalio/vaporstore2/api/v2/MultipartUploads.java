package com.selvalio.vaporstore2.api.v2;

import java.util.List;

/**
 * The multipart uploads open for the session's user.
 */
public class MultipartUploads
{
  private List<MultipartUploadResponse> uploads;

  public List<MultipartUploadResponse> getUploads()
  {
    return uploads;
  }

  public void setUploads(List<MultipartUploadResponse> uploads)
  {
    this.uploads = uploads;
  }
}
