package com.selvalio.vaporstore2.api.exception;

/**
 * The storage behind the service failed (502); callers may retry.
 */
public class StoreException extends VaporStoreException {

    public StoreException(String message) {
        super(message);
    }
}
