package com.selvalio.tokio.http;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * A received response with its body already read, so the body can be handed out more than once
 * and is never null.
 */
public class HttpResponse {

    private final okhttp3.Response response;
    private final MediaType contentType;
    private final byte[] content;

    public HttpResponse(okhttp3.Response response, MediaType contentType, byte[] content) {
        this.response = response;
        this.contentType = contentType;
        this.content = content;
    }

    public int code() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public Headers headers() {
        return response.headers();
    }

    public ResponseBody body() {
        return ResponseBody.create(contentType, content);
    }

    /**
     * The body of an error response; empty, not null, when the server sent none.
     */
    public ResponseBody errorBody() {
        return body();
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + response.code()
                + ", message=" + response.message()
                + ", method=" + response.request().method()
                + ", url=" + response.request().url() + "}";
    }
}
