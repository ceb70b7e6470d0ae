/*
 * Mutable holder of one multipart upload's id, target path, part size and part count, filled
 * through setters and read back unchanged. No field is checked, so unset numbers stay zero and
 * unset references stay null.
 */
package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * One multipart upload as the service knows it.
 */
public class MultipartUploadResponse
{
  private String uploadId;
  private VsPath path;
  private long partSize;
  private int partCount;

  public String getUploadId()
  {
    return uploadId;
  }

  public void setUploadId(String uploadId)
  {
    this.uploadId = uploadId;
  }

  public VsPath getPath()
  {
    return path;
  }

  public void setPath(VsPath path)
  {
    this.path = path;
  }

  public long getPartSize()
  {
    return partSize;
  }

  public void setPartSize(long partSize)
  {
    this.partSize = partSize;
  }

  public int getPartCount()
  {
    return partCount;
  }

  public void setPartCount(int partCount)
  {
    this.partCount = partCount;
  }
}
