/*
 * Unchecked exception carrying only a target URI and no message; it does not extend
 * VaporStoreException.
 */
package com.selvalio.vaporstore2.api.exception;

import java.net.URI;

public class RedirectionException extends RuntimeException {

    URI location;

    public RedirectionException(URI location) {
        this.location = location;
    }

    public URI getLocation() {
        return location;
    }
}
