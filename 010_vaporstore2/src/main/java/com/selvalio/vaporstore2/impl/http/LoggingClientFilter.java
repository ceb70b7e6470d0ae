/*
 * Jersey client filter that logs each request's method and URI at debug level before passing it
 * on, and logs it again with the error when the rest of the chain fails, then rethrows.
 */
package com.selvalio.vaporstore2.impl.http;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingClientFilter extends ClientFilter {

    private final Logger logger = LoggerFactory.getLogger(LoggingClientFilter.class);

    @Override
    public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        // The trimmed URI is computed once and used in both log calls.
        String loggedUri = withoutQuery(cr.getURI());
        logger.debug("http request: {} - {}", cr.getMethod(), loggedUri);
        try {
            return getNext().handle(cr);
        } catch (ClientHandlerException che) {
            // String concatenation is used here so the exception itself is passed to the logger,
            // which logs its stack trace.
            logger.debug("http request: "+cr.getMethod()+" - "+loggedUri, che);
            throw che;
        }
    }

    // Query parameters may carry passwords and session ids, so they are not logged
    private static String withoutQuery(URI uri) {
        String text = String.valueOf(uri);
        int queryStart = text.indexOf('?');
        return queryStart >= 0 ? text.substring(0, queryStart) : text;
    }

}
