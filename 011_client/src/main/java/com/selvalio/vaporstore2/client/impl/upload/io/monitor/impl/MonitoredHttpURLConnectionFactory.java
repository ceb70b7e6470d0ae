/*
 * A Jersey connection factory that opens each URL through the proxy from ProxySettings, or
 * directly when none is set. It then wraps the connection so that writes to its output stream are
 * reported to the monitors of the given controller. The factory keeps no state beyond that
 * controller.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.monitor.impl;

import com.selvalio.http.client.proxy.ProxySettings;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoredHttpURLConnectionFactory implements HttpURLConnectionFactory {
    private static final Logger logger = LoggerFactory.getLogger(MonitoredHttpURLConnectionFactory.class);
    private final OutputStreamMonitorController streamMonitorController;

    public MonitoredHttpURLConnectionFactory(OutputStreamMonitorController streamMonitorController) {
        this.streamMonitorController = streamMonitorController;
    }

    @Override
    public HttpURLConnection getHttpURLConnection(URL url) throws IOException {
        HttpURLConnection connection;
        // The proxy is looked up on every call, so a changed proxy setting applies to later
        // connections.
        Proxy proxy = ProxySettings.getProxy();
        if (proxy != null) {
            logger.debug("Opening monitored connection [{}] through proxy [{}]", url, proxy);
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            logger.debug("Opening monitored connection [{}] without proxy", url);
            connection = (HttpURLConnection) url.openConnection();
        }
        // Every connection handed to Jersey is the monitored wrapper, never the raw connection.
        return new MonitoredHttpURLConnection(url, connection, streamMonitorController);
    }
}
