package com.selvalio.common.conf.protocol.env;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A URLStreamHandler that records the path of the URL as the environment root
 * and does not open a connection.
 */
public class Handler extends URLStreamHandler {
    private String envRoot;

    @Override
    public URLConnection openConnection(URL u) throws IOException {
        envRoot = u.getPath();
        // URL.openConnection() callers get null here; only the path is kept, replacing any earlier
        // value.
        return null;
    }
}
