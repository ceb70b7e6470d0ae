/*
 * Unchecked VaporStoreException subtype carrying just a message; no payload or type is set.
 */
package com.selvalio.vaporstore2.api.exception;

public class IllegalValueException extends VaporStoreException {

    public IllegalValueException(String message) {
        super(message);
    }
}
