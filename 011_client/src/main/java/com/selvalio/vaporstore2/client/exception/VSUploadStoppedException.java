/*
 * Unchecked exception marking a stopped transfer; as a subclass of VSClientException, a handler
 * for VSClientException also catches it unless a handler for this type comes first.
 */
package com.selvalio.vaporstore2.client.exception;

/**
 * Transfer was stopped.
 *
 */
public class VSUploadStoppedException extends VSClientException {

    private static final long serialVersionUID = 7884388208060250266L;

    public VSUploadStoppedException(String message, Throwable cause) {
        super(message, cause);
    }

    public VSUploadStoppedException(String message) {
        super(message);
    }

    public VSUploadStoppedException(Throwable cause) {
        super(cause);
    }

}
