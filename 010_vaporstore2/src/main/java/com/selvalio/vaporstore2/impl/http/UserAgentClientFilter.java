/*
 * Sets a fixed User-Agent header on each outgoing request, then passes it down the Jersey client
 * filter chain.
 */
package com.selvalio.vaporstore2.impl.http;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

public class UserAgentClientFilter extends ClientFilter {

    private final String userAgent;

    public UserAgentClientFilter(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public ClientResponse handle(ClientRequest clientRequest) throws ClientHandlerException {
        // putSingle replaces any User-Agent values already on the request rather than adding
        // another.
        clientRequest.getHeaders().putSingle("User-Agent", userAgent);

        return getNext().handle(clientRequest);
    }
}
