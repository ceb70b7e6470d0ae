/*
 * Fixes the base query result to type GROUP_BY. The constructor stores the group-key to node-list
 * map in the base class, and getResultSet casts the stored value back to that map.
 */
package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.api.fs.FsNode;

import java.util.List;
import java.util.Map;

/**
 * Matching nodes per group key.
 */
public class GroupQueryResult extends QueryResult
{

  public GroupQueryResult(int matching, int start, int count, Map<String, List<FsNode>> resultSet, List<QueryResultNotification> notifications)
  {
    super(matching, start, count, resultSet, notifications);
  }

  @Override
  public String getType()
  {
    return "GROUP_BY";
  }

  @Override
  public Map<String, List<FsNode>> getResultSet()
  {
    return (Map<String, List<FsNode>>) super.getResultSet();
  }

}
