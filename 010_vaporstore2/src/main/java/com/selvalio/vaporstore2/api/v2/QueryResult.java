/*
 * Abstract base for a paged query reply. It carries three int counters, a result set typed only as
 * Object, and an optional list of QueryResultNotification. Subclasses supply the type tag through
 * getType and narrow the result set by casting getResultSet. equals and hashCode cover all five
 * fields, so two results match only when every counter, the result set and the notifications
 * agree.
 */
package com.selvalio.vaporstore2.api.v2;

import java.util.List;

public abstract class QueryResult
{
  protected final int matching;
  protected final int start;
  protected final int count;
  protected final Object resultSet;
  /**
   * The only non-final field; the four-argument constructor leaves it null.
   */
  protected List<QueryResultNotification> notifications;

  public QueryResult(int matching, int start, int count, Object resultSet)
  {
    this.matching = matching;
    this.start = start;
    this.count = count;
    this.resultSet = resultSet;
    this.notifications = null;
  }

  public QueryResult(int matching, int start, int count, Object resultSet, List<QueryResultNotification> notifications)
  {
    this.matching = matching;
    this.start = start;
    this.count = count;
    this.resultSet = resultSet;
    this.notifications = notifications;
  }

  public abstract String getType();

  public int getMatching()
  {
    return matching;
  }

  public int getStart()
  {
    return start;
  }

  public int getCount()
  {
    return count;
  }

  public Object getResultSet()
  {
    return resultSet;
  }

  public List<QueryResultNotification> getNotifications()
  {
    return notifications;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Because this uses instanceof rather than getClass, results of different subclasses compare
    // equal when their fields match; getType is not compared.
    if (!(o instanceof QueryResult)) return false;

    QueryResult that = (QueryResult) o;

    if (matching != that.matching) return false;
    if (start != that.start) return false;
    if (count != that.count) return false;
    if (resultSet != null ? !resultSet.equals(that.resultSet) : that.resultSet != null) return false;
    return notifications != null ? notifications.equals(that.notifications) : that.notifications == null;
  }

  @Override
  public int hashCode()
  {
    int result = matching;
    result = 31 * result + start;
    result = 31 * result + count;
    result = 31 * result + (resultSet != null ? resultSet.hashCode() : 0);
    result = 31 * result + (notifications != null ? notifications.hashCode() : 0);
    return result;
  }
}
