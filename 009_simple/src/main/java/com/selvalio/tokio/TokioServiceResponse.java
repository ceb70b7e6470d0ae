package com.selvalio.tokio;

/**
 * What a response handler read from a successful answer.
 */
public class TokioServiceResponse<T> {

    private final T result;

    public TokioServiceResponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
