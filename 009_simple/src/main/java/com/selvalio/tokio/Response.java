package com.selvalio.tokio;

/**
 * The result of a successful call.
 */
public class Response<T> {

    private final T response;

    public Response(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }
}
