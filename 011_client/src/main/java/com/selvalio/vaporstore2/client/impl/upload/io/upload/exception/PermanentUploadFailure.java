/*
 * Unchecked exception for an upload failure, so it passes through calls such as
 * S3PartUploader.upload without a throws clause.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.upload.exception;

public class PermanentUploadFailure extends RuntimeException {
    private static final long serialVersionUID = -7982520358469619574L;

    public PermanentUploadFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public PermanentUploadFailure(String message) {
        super(message);
    }

    public PermanentUploadFailure(Throwable cause) {
        super(cause);
    }


}
