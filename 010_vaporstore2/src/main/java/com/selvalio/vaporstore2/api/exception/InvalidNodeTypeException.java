/*
 * Unchecked VaporStoreException subtype with only a message, leaving payload and type null.
 */
package com.selvalio.vaporstore2.api.exception;

public class InvalidNodeTypeException extends VaporStoreException {

    public InvalidNodeTypeException(String message) {
        super(message);
    }
}
