/*
 * Turns a Request into an OkHttp call, runs it under a Failsafe retry policy and hands the fully
 * read answer to a success or error handler. executeRetriable is the one path: toHttpRequest
 * builds the call once, send performs each attempt and buffers the body, and the final answer is
 * sorted by status. Checked failures leave through unchecked() as unchecked exceptions. The async
 * forms run the same path on a shared pool of daemon threads. One OkHttpClient per instance serves
 * every call, while the User-Agent prefix is read from the configuration on each request.
 */
package com.selvalio.tokio.http;

import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.tokio.Request;
import com.selvalio.tokio.Response;
import com.selvalio.tokio.TokioServiceException;
import com.selvalio.tokio.TokioServiceResponse;
import com.selvalio.tokio.retry.PredefinedRetryPolicies;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Sends requests over one OkHttpClient built from the configuration's timeouts and proxy. Retries
 * follow the retry policy, but only for I/O errors and 5xx or 429 answers; OkHttp itself does not
 * retry. A successful answer goes to the response handler; any other answer to the error handler,
 * whose exception is thrown.
 */
public class TokioHttpClient {

    /**
     * Shared by all instances; the cached pool adds a thread per concurrent call and reuses idle
     * ones, and daemon threads do not keep the JVM running.
     */
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "tokio-async");
        thread.setDaemon(true);
        return thread;
    });

    private final ClientConfiguration config;
    private final OkHttpClient okHttpClient;

    public TokioHttpClient(ClientConfiguration config) {
        this.config = config;
        // Timeouts are in milliseconds, and the socket timeout bounds both reads and writes.
        // Because connection retries are off, every repeated attempt is counted by the retry
        // policy.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false);
        // Without a proxy host the client connects directly. The proxy address is left unresolved
        // here, so building the client does no name lookup.
        if (config.getProxyHost() != null && !config.getProxyHost().isEmpty()) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(config.getProxyHost(), config.getProxyPort())));
            // The credential is built once, with a null password sent as an empty string.
            if (config.getProxyUsername() != null) {
                String credential = Credentials.basic(config.getProxyUsername(),
                        config.getProxyPassword() == null ? "" : config.getProxyPassword());
                // Answers a 407 once; when the credential was already sent, the 407 is final.
                builder.proxyAuthenticator((route, response) -> response.request().header("Proxy-Authorization") != null
                        ? null
                        : response.request().newBuilder().header("Proxy-Authorization", credential).build());
            }
        }
        this.okHttpClient = builder.build();
    }

    /**
     * Uses the retry policy of the configuration.
     */
    public <T> Response<T> executeRetriable(Request<?> request, HttpResponseHandler<TokioServiceResponse<T>> responseHandler,
                                            HttpResponseHandler<?> errorResponseHandler) {
        return executeRetriable(request, responseHandler, errorResponseHandler, config.getRetryPolicy());
    }

    public <T> Response<T> executeRetriable(Request<?> request, HttpResponseHandler<TokioServiceResponse<T>> responseHandler,
                                            HttpResponseHandler<?> errorResponseHandler, RetryPolicy retryPolicy) {
        okhttp3.Request httpRequest = toHttpRequest(request);
        // The policy is copied so the added conditions do not pile up on a shared policy such as
        // the predefined constants. With no policy, NO_RETRY_POLICY allows exactly one attempt. A
        // 503 or 429 result is retried; a 404 result is returned at once.
        RetryPolicy policy = (retryPolicy == null ? PredefinedRetryPolicies.NO_RETRY_POLICY : retryPolicy).copy()
                .retryOn(IOException.class)
                .<HttpResponse>retryIf(response -> response.code() >= 500 || response.code() == 429);

        HttpResponse response;
        try {
            // When retries run out on a result, the last answer is returned here. For example, 520
            // twice with one retry leaves the second 520 for the error handler.
            response = Failsafe.<HttpResponse>with(policy).get(() -> send(httpRequest));
        } catch (FailsafeException e) {
            // A checked failure of the last attempt comes wrapped in FailsafeException and is
            // unwrapped, so a read timeout surfaces as UncheckedIOException around
            // SocketTimeoutException.
            throw unchecked(e.getCause() == null ? e : e.getCause());
        }

        try {
            if (response.isSuccessful()) {
                // Success means a 2xx code; the handler reads the body that send already buffered.
                return new Response<>(responseHandler.handle(response).getResult());
            }
            Object error = errorResponseHandler.handle(response);
            // An error handler may return a Throwable; anything else becomes a
            // TokioServiceException carrying the response's code, message, method and URL.
            throw unchecked(error instanceof Throwable ? (Throwable) error : new TokioServiceException(response.toString()));
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    /**
     * Runs the call on a daemon thread; its exception completes the future, wrapped in a
     * CompletionException.
     */
    public <T> CompletableFuture<Response<T>> executeAsyncRetriable(Request<?> request, HttpResponseHandler<TokioServiceResponse<T>> responseHandler,
                                                                    HttpResponseHandler<?> errorResponseHandler) {
        return executeAsyncRetriable(request, responseHandler, errorResponseHandler, config.getRetryPolicy());
    }

    public <T> CompletableFuture<Response<T>> executeAsyncRetriable(Request<?> request, HttpResponseHandler<TokioServiceResponse<T>> responseHandler,
                                                                    HttpResponseHandler<?> errorResponseHandler, RetryPolicy retryPolicy) {
        // Any exception completes the future exceptionally. All retries happen inside the one
        // task.
        return CompletableFuture.supplyAsync(
                () -> executeRetriable(request, responseHandler, errorResponseHandler, retryPolicy), ASYNC_EXECUTOR);
    }

    /**
     * Reads the whole body, so a connection that breaks midway is an I/O error here and can be
     * retried.
     */
    private HttpResponse send(okhttp3.Request httpRequest) throws IOException {
        // Closing the OkHttp response after the body is buffered frees the connection.
        // HttpResponse keeps only its code, headers and request. A null body becomes an empty
        // array.
        try (okhttp3.Response response = okHttpClient.newCall(httpRequest).execute()) {
            ResponseBody body = response.body();
            return body == null
                    ? new HttpResponse(response, null, new byte[0])
                    : new HttpResponse(response, body.contentType(), body.bytes());
        }
    }

    /**
     * The resource path is added to the endpoint's path; a trailing slash of the endpoint does not
     * give an empty segment.
     */
    private okhttp3.Request toHttpRequest(Request<?> request) {
        // parse gives null for an unusable URL. The IllegalArgumentException is thrown before any
        // attempt, so it is never retried.
        HttpUrl endpoint = HttpUrl.parse(request.getEndpoint());
        if (endpoint == null) {
            throw new IllegalArgumentException("Invalid endpoint " + request.getEndpoint());
        }
        HttpUrl.Builder url = endpoint.newBuilder();
        if (request.getResourcePath() != null && !request.getResourcePath().isEmpty()) {
            url.addPathSegments(request.getResourcePath());
        }
        // Each value of a multi-valued parameter is added in list order: name=[a b, c] gives
        // ?name=a%20b&name=c.
        for (Map.Entry<String, List<String>> param : request.getQueryParams().entrySet()) {
            for (String value : param.getValue()) {
                url.addQueryParameter(param.getKey(), value);
            }
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Set after the request's own headers, so it replaces any User-Agent they carried.
        if (config.getUserAgentPrefix() != null) {
            builder.header("User-Agent", config.getUserAgentPrefix());
        }

        // The content must already be an OkHttp RequestBody, such as the output of a request body
        // converter.
        RequestBody body = (RequestBody) request.getContent();
        HttpMethod method = request.getHttpMethod();
        // OkHttp rejects POST, PUT and PATCH without a body, so these get an empty one with no
        // media type. GET and DELETE keep null.
        if (body == null && (method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH)) {
            body = RequestBody.create(null, new byte[0]);
        }
        return builder.method(method.name(), body).build();
    }

    /**
     * Callers write throw unchecked(t). A RuntimeException is returned as it is, an Error is
     * thrown directly, an IOException is wrapped in UncheckedIOException, and any other checked
     * exception becomes a TokioServiceException with t as its cause.
     */
    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof IOException) {
            return new UncheckedIOException((IOException) t);
        }
        TokioServiceException e = new TokioServiceException(t.toString());
        e.initCause(t);
        return e;
    }
}
