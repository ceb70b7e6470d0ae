/*
 * Unchecked VaporStoreException subtype with a message; payload and payload type stay null.
 */
package com.selvalio.vaporstore2.api.exception;

public class AccessDeniedException extends VaporStoreException {

    public AccessDeniedException(String message) {
        super(message);
    }
}
