package com.selvalio.durin.client;

import com.selvalio.tokio.TokioServiceException;

/**
 * An error answer of the durin service: the HTTP details, plus the error code and message of the
 * service's error body when it could be read.
 */
public class DurinClientException extends TokioServiceException {

    private int code;
    private String errorMessage;

    public DurinClientException(String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
