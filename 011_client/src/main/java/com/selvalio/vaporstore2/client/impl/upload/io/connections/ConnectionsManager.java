/*
 * Single setter for the upload connection count, taken as a boxed Integer.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections;

public interface ConnectionsManager {

    void setUploadConnectionsNumber(Integer connectionsNumber);
}
