/*
 * Fixes the base query result to type FILTERED_SELECT. The constructor stores the list of per-node
 * field maps in the base class, and getResultSet casts the stored value back to that list.
 */
package com.selvalio.vaporstore2.api.v2;

import java.util.List;
import java.util.Map;

/**
 * Matching nodes reduced to the selected fields, one map per node.
 */
public class FilteredSelectQueryResult extends QueryResult
{

  public FilteredSelectQueryResult(int matching, int start, int count, List<Map<String, Object>> resultSet, List<QueryResultNotification> notifications)
  {
    super(matching, start, count, resultSet, notifications);
  }

  @Override
  public String getType()
  {
    return "FILTERED_SELECT";
  }

  @Override
  public List<Map<String, Object>> getResultSet()
  {
    return (List<Map<String, Object>>) super.getResultSet();
  }

}
