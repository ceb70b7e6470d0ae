/*
 * Message-only unchecked VaporStoreException subtype; payload and payload type stay null.
 */
package com.selvalio.vaporstore2.api.exception;

public class UnauthorizedException extends VaporStoreException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
