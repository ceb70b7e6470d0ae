/*
 * Mutable holder for the body of an error answer; the one-argument constructor sets only the
 * message.
 */
package com.selvalio.http.common.data;

import java.util.Map;

/**
 * Body of an error response: a message and optional data.
 */
public class ExceptionResponse {

    private String message;

    /**
     * Null unless setData is called; the given map is stored as is, not copied.
     */
    private Map<String, Object> data;

    public ExceptionResponse() {
    }

    public ExceptionResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
