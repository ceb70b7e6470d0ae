package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Starts a multipart upload of size bytes to path, in parts of partSize bytes.
 */
public class MultipartUploadRequest
{
  private VsPath path;
  private long size;
  private long partSize;

  public VsPath getPath()
  {
    return path;
  }

  public void setPath(VsPath path)
  {
    this.path = path;
  }

  public long getSize()
  {
    return size;
  }

  public void setSize(long size)
  {
    this.size = size;
  }

  public long getPartSize()
  {
    return partSize;
  }

  public void setPartSize(long partSize)
  {
    this.partSize = partSize;
  }
}
