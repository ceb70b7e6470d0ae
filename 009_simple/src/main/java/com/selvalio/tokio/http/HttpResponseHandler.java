package com.selvalio.tokio.http;

/**
 * Turns a received response into a value: the payload for a success, the exception to throw for
 * an error.
 */
public interface HttpResponseHandler<T> {

    T handle(HttpResponse response) throws Exception;
}
