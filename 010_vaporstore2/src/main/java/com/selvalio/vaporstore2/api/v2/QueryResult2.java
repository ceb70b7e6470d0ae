/*
 * Mutable holder whose public fields callers set directly; both constructors leave the four
 * counters at zero, and the empty one also leaves resultSet null.
 */
package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.server.impl.query2.resultset.ResultSet;

public class QueryResult2
{
  public int visited;
  public int matching;
  public int start;
  public int count;
  public ResultSet resultSet;

  public QueryResult2()
  {

  }

  public QueryResult2(ResultSet resultSet)
  {
    this.visited = 0;
    this.matching = 0;
    this.start = 0;
    this.count = 0;
    this.resultSet = resultSet;
  }
}
