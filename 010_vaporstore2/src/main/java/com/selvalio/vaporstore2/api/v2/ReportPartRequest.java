package com.selvalio.vaporstore2.api.v2;

/**
 * Reports a part as uploaded, with the eTag the store answered for it.
 */
public class ReportPartRequest
{
  private int partNumber;
  private String eTag;

  public int getPartNumber()
  {
    return partNumber;
  }

  public void setPartNumber(int partNumber)
  {
    this.partNumber = partNumber;
  }

  public String getETag()
  {
    return eTag;
  }

  public void setETag(String eTag)
  {
    this.eTag = eTag;
  }
}
