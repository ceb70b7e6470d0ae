/*
 * Client filter that adds a fixed set of headers to each outgoing request before it moves down the
 * filter chain. The filter name is used only in debug logging.
 */
package com.selvalio.http.client.filter;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter for adding header in HTTP requests
 */
public class RequestHeaderDecoratorFilter extends AbstractHTTPClientFilter {

    private static final Logger logger = LoggerFactory.getLogger(RequestHeaderDecoratorFilter.class);

    private final String filterName;
    /**
     * Held by reference, so later changes to the caller's map show up in later requests.
     */
    private final Map<String, Object> headers;

    /**
     * @param headers map of headers to be added to HTTP request
     */
    public RequestHeaderDecoratorFilter(String filterName, Map<String, Object> headers) {
        this.filterName = filterName;
        this.headers = headers;
    }

    @Override
    protected ClientRequest modifyRequest(ClientRequest request) throws ClientHandlerException {
        // A null map leaves the request untouched.
        if (headers != null) {
            logger.debug("Applying request header decorator filter {}: {}", filterName, headers);
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                // The add call appends to any values already present for the same header name
                // rather than replacing them.
                request.getHeaders().add(header.getKey(), header.getValue());
            }
        }
        return request;
    }

}
