package com.selvalio.vaporstore2.api.exception;

/**
 * A node holds data the filesystem cannot make sense of.
 */
public class FilesystemException extends VaporStoreException {

    public FilesystemException(String message) {
        super(message);
    }
}
