package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.api.fs.FsNode;

import java.util.List;

/**
 * Answer to a v2 bulk call: the resulting node for each request path, in request order, null
 * where that entry failed.
 */
public class BulkResponse
{
  private List<FsNode> nodes;

  public List<FsNode> getNodes()
  {
    return nodes;
  }

  public void setNodes(List<FsNode> nodes)
  {
    this.nodes = nodes;
  }
}
