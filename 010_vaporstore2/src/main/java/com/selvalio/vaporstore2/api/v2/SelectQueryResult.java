/*
 * QueryResult for SELECT queries whose result set is a list of FsNode, with the type tag fixed to
 * "SELECT".
 */
package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.api.fs.FsNode;

import java.util.List;

public class SelectQueryResult extends QueryResult
{

  public SelectQueryResult(int matching, int start, int count, List<FsNode> resultSet)
  {
    super(matching, start, count, resultSet);
  }

  public SelectQueryResult(int matching, int start, int count, List<FsNode> resultSet, List<QueryResultNotification> notifications)
  {
    super(matching, start, count, resultSet, notifications);
  }

  @Override
  public String getType()
  {
    return "SELECT";
  }

  /**
   * The unchecked cast holds because both constructors accept only List<FsNode>.
   */
  @Override
  public List<FsNode> getResultSet()
  {
    return (List<FsNode>) super.getResultSet();
  }

}
