/*
 * Fixes the base query result to type FILTERED_GROUP_BY. The constructor hands the grouped lists
 * of selected-field maps to the base class, and getResultSet casts the stored value back to that
 * shape.
 */
package com.selvalio.vaporstore2.api.v2;

import java.util.List;
import java.util.Map;

/**
 * Matching nodes reduced to the selected fields, per group key.
 */
public class FilteredGroupQueryResult extends QueryResult
{

  public FilteredGroupQueryResult(int matching, int start, int count, Map<String, List<Map<String, Object>>> resultSet, List<QueryResultNotification> notifications)
  {
    super(matching, start, count, resultSet, notifications);
  }

  @Override
  public String getType()
  {
    return "FILTERED_GROUP_BY";
  }

  @Override
  public Map<String, List<Map<String, Object>>> getResultSet()
  {
    return (Map<String, List<Map<String, Object>>>) super.getResultSet();
  }

}
