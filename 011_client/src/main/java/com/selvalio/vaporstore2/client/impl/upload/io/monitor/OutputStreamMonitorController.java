/*
 * Controls output-stream monitoring. It supplies an HTTP connection factory and manages monitors
 * registered for all threads or only the calling thread, along with the list that applies to the
 * current thread.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.monitor;

import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;

import java.util.List;

public interface OutputStreamMonitorController {
    HttpURLConnectionFactory getConnectionFactory();

    void addGlobalStreamMonitor(OutputStreamMonitor monitor);

    void addThreadStreamMonitor(OutputStreamMonitor monitor);

    void removeThreadStreamMonitors();

    List<OutputStreamMonitor> getStreamMonitors();
}
