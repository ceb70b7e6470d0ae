/*
 * Builds requests through a Builder whose constructor copies headers and query parameters into new
 * insertion-ordered maps wrapped as unmodifiable. Query value lists are copied one by one, so
 * later changes to the builder do not reach a request already built. newBuilder runs the same copy
 * the other way, so a builder derived from a request can be changed without touching that request.
 * The RequestBody is passed by reference in both directions, not copied.
 */
package com.selvalio.tokio;

import com.selvalio.tokio.http.HttpMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Immutable request whose body is already serialized. newBuilder copies it, so a base request can
 * be shared by all calls of a client.
 */
public class DefaultRequest implements Request<RequestBody> {

    private final String serviceName;
    private final String endpoint;
    private final HttpMethod httpMethod;
    private final String resourcePath;
    private final Map<String, String> headers;
    private final Map<String, List<String>> queryParams;
    private final RequestBody content;

    private DefaultRequest(Builder builder) {
        this.serviceName = builder.serviceName;
        this.endpoint = builder.endpoint;
        this.httpMethod = builder.httpMethod;
        this.resourcePath = builder.resourcePath;
        // Copied before wrapping; the unmodifiable view alone would still show later changes made
        // to the builder's map.
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        // copy() also copies each value list, so appending to the builder's list for a name does
        // not change this request.
        this.queryParams = Collections.unmodifiableMap(copy(builder.queryParams));
        this.content = builder.content;
    }

    /**
     * Only the service name is set; the method starts as GET and every other field starts as null
     * or empty.
     */
    public static Builder builder(String serviceName) {
        Builder builder = new Builder();
        builder.serviceName = serviceName;
        return builder;
    }

    public Builder newBuilder() {
        // Scalars and the body are shared as references, which is enough for strings and an enum;
        // the maps are copied below.
        Builder builder = builder(serviceName).endpoint(endpoint).method(httpMethod).resourcePath(resourcePath).body(content);
        builder.headers.putAll(headers);
        // The lists are copied again so that appending through the new builder leaves this
        // request's lists as they are.
        builder.queryParams.putAll(copy(queryParams));
        return builder;
    }

    /**
     * Copies the map and each list, keeping the key order; the values inside the lists are shared.
     */
    private static Map<String, List<String>> copy(Map<String, List<String>> params) {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    @Override
    public String getResourcePath() {
        return resourcePath;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, List<String>> getQueryParams() {
        return queryParams;
    }

    @Override
    public RequestBody getContent() {
        return content;
    }

    public static class Builder {
        private String serviceName;
        private String endpoint;
        /**
         * GET unless method() sets another.
         */
        private HttpMethod httpMethod = HttpMethod.GET;
        private String resourcePath;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, List<String>> queryParams = new LinkedHashMap<>();
        private RequestBody content;

        private Builder() {
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder method(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder resourcePath(String resourcePath) {
            this.resourcePath = resourcePath;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // One value per header name; a second call with the same name replaces the first.
            headers.put(name, value);
            return this;
        }

        /**
         * With append the value is added to those already given under the name, so repeated
         * calls give name=a&name=b; without it the value replaces them. Values are sent encoded.
         */
        public Builder addQueryParam(String name, String value, boolean append) {
            // Removing first also moves the name to the end of the key order. For example, a=1
            // then a=2 with append gives [1, 2]; a later a=3 without append gives [3], now listed
            // after any names added in between.
            if (!append) {
                queryParams.remove(name);
            }
            // The list is created on the first value for a name.
            queryParams.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }

        public Builder body(RequestBody content) {
            this.content = content;
            return this;
        }

        public DefaultRequest build() {
            // Each call copies the builder's maps, so one builder can produce several independent
            // requests.
            return new DefaultRequest(this);
        }
    }
}
