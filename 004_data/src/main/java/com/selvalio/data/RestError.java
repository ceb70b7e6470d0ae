package com.selvalio.data;

/**
 * Error body of a failed call: {"status", "code", "message"}, the JSON form of an ErrorReport.
 */
public class RestError {

    private int status;
    private int code;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
