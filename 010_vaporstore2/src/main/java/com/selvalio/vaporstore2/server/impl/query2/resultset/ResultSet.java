package com.selvalio.vaporstore2.server.impl.query2.resultset;

/**
 * The rows a server-side query produced, as QueryResult2 carries them.
 */
public interface ResultSet {
}
