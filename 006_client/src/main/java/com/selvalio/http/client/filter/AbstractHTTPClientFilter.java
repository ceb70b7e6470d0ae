/*
 * Base Jersey client filter that splits handling into a request hook, a call to the next filter,
 * and a response hook. Subclasses override either hook, and both leave their argument unchanged by
 * default.
 */
package com.selvalio.http.client.filter;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

/**
 * Abstract filter for clients
 */
public class AbstractHTTPClientFilter extends ClientFilter {

    /**
     * Final, so subclasses cannot skip the call to the next filter in the chain.
     */
    @Override
    public final ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        ClientRequest mcr = this.modifyRequest(cr);
        ClientResponse resp = this.getNext().handle(mcr);
        return this.modifyResponse(resp);
    }

    protected ClientRequest modifyRequest(ClientRequest request) throws ClientHandlerException {
        return request;
    }

    protected ClientResponse modifyResponse(ClientResponse response) throws ClientHandlerException {
        return response;
    }

}
