/*
 * Callback that receives a new allowed count of connections.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections;

public interface ConnectionsLimitChangeListener {

    void allowedConnectionsLimitChanged(int allowedConnectionsNumber);
}
