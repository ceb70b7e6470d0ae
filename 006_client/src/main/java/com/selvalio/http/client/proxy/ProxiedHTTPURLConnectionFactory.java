/*
 * Jersey connection factory that opens each connection through the proxy currently stored in
 * ProxySettings, or directly when none is set. The proxy is read again for every connection, so a
 * call to ProxySettings.setProxy affects the next request.
 */
package com.selvalio.http.client.proxy;

import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating proxied HTTP URL connections
 */
public class ProxiedHTTPURLConnectionFactory implements HttpURLConnectionFactory {

    private static final Logger logger = LoggerFactory.getLogger(ProxiedHTTPURLConnectionFactory.class);

    @Override
    public HttpURLConnection getHttpURLConnection(URL url) throws IOException {
        Proxy proxy = ProxySettings.getProxy();
        if (proxy != null) {
            logger.debug("sending http request to [{}] through proxy [{}]", url, proxy);
            return (HttpURLConnection) url.openConnection(proxy);
        } else {
            logger.debug("sending http request to [{}] without proxy", url);
            return (HttpURLConnection) url.openConnection();
        }
    }

}
