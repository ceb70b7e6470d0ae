package com.selvalio.vaporstore2.api.exception;

/**
 * The service could not be reached or answered 503.
 */
public class ServiceUnavailableException extends VaporStoreException {

    public ServiceUnavailableException(String message) {
        super(message);
    }

    public ServiceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
