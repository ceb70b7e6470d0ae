package com.selvalio.tokio;

import com.selvalio.tokio.http.HttpMethod;

import java.util.List;
import java.util.Map;

/**
 * One call to a service: the endpoint, a path relative to it, query parameters, headers and the
 * content sent as body.
 */
public interface Request<T> {

    String getEndpoint();

    HttpMethod getHttpMethod();

    String getResourcePath();

    Map<String, String> getHeaders();

    Map<String, List<String>> getQueryParams();

    T getContent();
}
