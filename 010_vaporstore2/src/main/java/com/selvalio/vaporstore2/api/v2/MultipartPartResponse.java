package com.selvalio.vaporstore2.api.v2;

import java.net.URI;

/**
 * A reserved part: the URL its bytes are PUT to.
 */
public class MultipartPartResponse
{
  private int partNumber;
  private URI url;

  public int getPartNumber()
  {
    return partNumber;
  }

  public void setPartNumber(int partNumber)
  {
    this.partNumber = partNumber;
  }

  public URI getUrl()
  {
    return url;
  }

  public void setUrl(URI url)
  {
    this.url = url;
  }
}
