/*
 * Opens a URL by looking up its path as a classpath resource and returning a connection to the
 * resource found; the URL authority, when present, names the class whose getResource does the
 * lookup.
 */
package com.selvalio.common.conf.protocol.resource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A URLStreamHandler that handles resources on the classpath.
 */
public class Handler extends URLStreamHandler {

    @Override
    public URLConnection openConnection(URL u) throws IOException {
        Class<?> delegate = null;
        String className = u.getAuthority();
        String resourcePath = u.getPath();

        if(className == null) {
            delegate = Class.class;
        } else {
            try {
                delegate = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IOException("delegate class not found: " + className);
            }
        }

        // A path without a leading slash resolves relative to the delegate class's package.
        URL resourceUrl = delegate.getResource(resourcePath);
        if (resourceUrl == null) {
            throw new IOException("resource not found: " + resourcePath);
        }
        return resourceUrl.openConnection();
    }
}
