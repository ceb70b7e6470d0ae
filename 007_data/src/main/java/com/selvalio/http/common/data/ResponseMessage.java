package com.selvalio.http.common.data;

/**
 * Response body that wraps its value in a "message" field.
 *
 * @param <T> type of the wrapped value
 */
public class ResponseMessage<T> {

    private T message;

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }
}
