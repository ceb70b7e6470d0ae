/*
 * One constant per bulk action kind, spelled like the actionType names registered in BulkAction.
 */
package com.selvalio.vaporstore2.api.v3;

public enum BulkActionTypes
{
  STAT,
  COPY,
  DELETE,
  MOVE,
  SET_ATTRIBUTES
}
