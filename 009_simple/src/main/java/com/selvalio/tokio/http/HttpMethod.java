package com.selvalio.tokio.http;

/**
 * HTTP methods a request can be sent with.
 */
public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE
}
