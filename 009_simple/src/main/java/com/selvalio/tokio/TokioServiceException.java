/*
 * Runtime exception that carries the details of a service's error answer. The constructor sets
 * only the message; the other fields are filled through setters afterwards, so statusCode reads 0
 * and the rest read null until set.
 */
package com.selvalio.tokio;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * An error answer of a service, with its status, request id, headers and raw body.
 */
public class TokioServiceException extends RuntimeException {

    public enum ErrorType {
        Client, Service
    }

    private String serviceName;
    private int statusCode;
    private ErrorType errorType;
    private String requestId;
    private Map<String, String> httpHeaders;
    /**
     * Stored as given, without a copy; getRawResponse returns the same array.
     */
    private byte[] rawResponse;

    public TokioServiceException(String message) {
        super(message);
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public byte[] getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(byte[] rawResponse) {
        this.rawResponse = rawResponse;
    }

    /**
     * The raw body as UTF-8 text, or null when there is none.
     */
    public String getRawResponseContent() {
        // Always decoded as UTF-8, whatever charset the answer declared; invalid byte sequences
        // become replacement characters rather than an error.
        return rawResponse == null ? null : new String(rawResponse, StandardCharsets.UTF_8);
    }
}
