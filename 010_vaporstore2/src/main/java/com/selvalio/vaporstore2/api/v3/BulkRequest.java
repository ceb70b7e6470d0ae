/*
 * Container for a JSON bulk request: a map from string keys to actions, each deserialized into its
 * subtype through the BulkAction type info.
 */
package com.selvalio.vaporstore2.api.v3;

import java.util.Map;

public class BulkRequest
{
  private Map<String, BulkAction> requests;

  public Map<String, BulkAction> getRequests()
  {
    return requests;
  }

  public void setRequests(Map<String, BulkAction> requests)
  {
    this.requests = requests;
  }

  @Override
  public String toString()
  {
    return "BulkRequest{" +
           "requests=" + requests +
           '}';
  }
}
