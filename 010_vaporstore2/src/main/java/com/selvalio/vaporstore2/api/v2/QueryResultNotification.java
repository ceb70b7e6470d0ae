package com.selvalio.vaporstore2.api.v2;

/**
 * A note the query engine attaches to a result, e.g. a warning about the query, with its code.
 */
public class QueryResultNotification
{
  private final int code;
  private final String message;

  public QueryResultNotification(int code, String message)
  {
    this.code = code;
    this.message = message;
  }

  public int getCode()
  {
    return code;
  }

  public String getMessage()
  {
    return message;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof QueryResultNotification)) return false;

    QueryResultNotification that = (QueryResultNotification) o;

    if (code != that.code) return false;
    return message != null ? message.equals(that.message) : that.message == null;
  }

  @Override
  public int hashCode()
  {
    return 31 * code + (message != null ? message.hashCode() : 0);
  }
}
