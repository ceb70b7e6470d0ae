package com.selvalio.vaporstore2.client.impl.upload.io.connections;

/**
 * Limits concurrent connections. Each granted waitForPermission is expected to be followed by one
 * reportFinish.
 */
public interface ConnectionsController {

    /**
     * Called before the connection is used. Blocks until a permission to perform one is given.
     */
    void waitForPermission() throws InterruptedException;

    /**
     * Called after connection is released, i.e. request is finished (successfully or not).
     */
    void reportFinish();

    void setAllowedConnectionsNumber(int allowedConnectionsNumber);

    int getAllowedConnectionsNumber();

    boolean addListener(ConnectionsLimitChangeListener connectionsLimitChangeListener);

    void removeListener(ConnectionsLimitChangeListener connectionsLimitChangeListener);
}
