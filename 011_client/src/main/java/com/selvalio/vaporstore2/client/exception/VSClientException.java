/*
 * Unchecked exception for failures during a client call; extending RuntimeException lets it leave
 * methods without a throws clause, and a handler for it also catches VSUploadStoppedException.
 */
package com.selvalio.vaporstore2.client.exception;

/**
 * An exception during VaporStore client call.
 * 
 */
public class VSClientException extends RuntimeException {
    
    private static final long serialVersionUID = 6412488011761054596L;
    
    public VSClientException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public VSClientException(String message) {
        super(message);
    }
    
    public VSClientException(Throwable cause) {
        super(cause);
    }
    
}
