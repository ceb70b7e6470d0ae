/*
 * Fixes the base query result to type COUNT_BY and passes the key-to-count map and the paging
 * numbers to the base class unchanged. getResultSet casts the stored value back to that map.
 */
package com.selvalio.vaporstore2.api.v2;

import java.util.List;
import java.util.Map;

/**
 * Number of matching nodes per group key.
 */
public class CountQueryResult extends QueryResult
{

  public CountQueryResult(int matching, int start, int count, Map<String, Integer> resultSet, List<QueryResultNotification> notifications)
  {
    super(matching, start, count, resultSet, notifications);
  }

  @Override
  public String getType()
  {
    return "COUNT_BY";
  }

  @Override
  public Map<String, Integer> getResultSet()
  {
    return (Map<String, Integer>) super.getResultSet();
  }

}
