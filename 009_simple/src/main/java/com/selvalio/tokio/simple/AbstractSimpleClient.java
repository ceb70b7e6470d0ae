/*
 * Base for service clients that check a service URL, keep a base request for that endpoint, and
 * turn typed bodies and responses into HTTP calls. Bodies are serialized through protocolFactory,
 * which picks a converter for a class or for the type held by a TypeReference. Each doInvoke and
 * doInvokeAsync call builds a response handler the same way. It then hands the request, that
 * handler and the shared errorResponseHandler to the inherited client, which either blocks or
 * returns a CompletableFuture. The rejectNull and rejectNullOrEmpty helpers give subclasses the
 * same argument checks the invoke methods use.
 */
package com.selvalio.tokio.simple;

import com.selvalio.tokio.AbstractServiceClient;
import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.tokio.DefaultRequest;
import com.selvalio.tokio.Request;
import com.selvalio.tokio.Response;
import com.selvalio.tokio.TokioServiceResponse;
import com.selvalio.tokio.converter.BuiltInConverters;
import com.selvalio.tokio.http.HttpResponseHandler;
import com.selvalio.tokio.protocol.TokioProtocolFactory;
import com.selvalio.tokio.retry.PredefinedRetryPolicies;
import com.selvalio.tokio.util.TypeReference;
import com.selvalio.tokio.util.VersionUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.jodah.failsafe.RetryPolicy;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public abstract class AbstractSimpleClient extends AbstractServiceClient {

    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * this factory receives converterFactories before BuiltInConverters or any subclass converter
     * factory is added.
     */
    protected final TokioProtocolFactory protocolFactory = new TokioProtocolFactory(converterFactories);

    /**
     * Carries the service name and endpoint, and is built only after the URL check has passed.
     */
    protected DefaultRequest baseRequest;

    /**
     * Passed unchanged as the error handler to every executeRetriable and executeAsyncRetriable
     * call below.
     */
    protected HttpResponseHandler errorResponseHandler;

    public AbstractSimpleClient(String serviceUrl, String serviceName, HttpResponseHandler errorResponseHandler, ClientConfiguration clientConfiguration) {
        super(clientConfiguration);
        // HttpUrl.parse returns null for a string it cannot read as an http or https URL, so a bad
        // serviceUrl fails here before any of this class's state is set.
        if (HttpUrl.parse(serviceUrl) == null) {
            throw new IllegalArgumentException("Provided 'serviceUrl' param is not a valid url (" + serviceUrl + ")");
        }

        // Must come before baseRequest is built, since getServiceName() supplies that request's
        // service name.
        setServiceNameIntern(serviceName);

        // Only the stock prefix is replaced, and the caller's configuration object itself is
        // changed: with the default prefix and serviceName "orders", the prefix becomes the user
        // agent VersionUtils builds with suffix "orders". A custom prefix or a null configuration
        // is left as is.
        if (clientConfiguration != null && ClientConfiguration.DEFAULT_USER_AGENT.equals(clientConfiguration.getUserAgentPrefix())) {
            clientConfiguration.setUserAgentPrefix(
                    VersionUtils.newInstance().withUserAgentSuffix(serviceName).getUserAgent()
            );
        }

        // Added for every subclass, ahead of any converter factory a subclass constructor adds
        // afterwards.
        addConverterFactory(new BuiltInConverters());

        this.errorResponseHandler = errorResponseHandler;
        this.baseRequest = DefaultRequest.builder(getServiceName()).endpoint(serviceUrl).build();
    }

    /**
     * Falls back to a TokioSimpleErrorHandler named after the service when no error handler is
     * supplied.
     */
    public AbstractSimpleClient(String serviceUrl, String serviceName, ClientConfiguration clientConfiguration) {
        this(serviceUrl, serviceName, new TokioSimpleErrorHandler(serviceName), clientConfiguration);
    }

    /**
     * Looks up a request body converter for the type held by typeReference. An IOException during
     * conversion is rethrown as IllegalArgumentException naming that type.
     */
    protected <T> RequestBody doSerializeBody(T body, TypeReference<T> typeReference) {
        try {
            return protocolFactory.createRequestBodyConverter(typeReference.getType()).convert(body);
        } catch (IOException e) {
            throw new IllegalArgumentException("Error while serializing type " + typeReference.getType().getTypeName(), e);
        }
    }

    /**
     * Same as the TypeReference form, but the converter is keyed by a raw class.
     */
    protected <T> RequestBody doSerializeBody(T body, Class<T> clazz) {
        try {
            return protocolFactory.createRequestBodyConverter(clazz).convert(body);
        } catch (IOException e) {
            throw new IllegalArgumentException("Error while serializing type " + clazz.getName(), e);
        }
    }

    /**
     * Arguments are checked first so a null fails with a named message. A response handler is then
     * built for the target type, and the request runs through the client's retrying call without
     * an explicit retry policy.
     */
    protected <X, Y> Response<X> doInvoke(final Request<Y> request, final TypeReference<X> typeReference) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(typeReference, "Parameter 'typeReference' cannot be null");

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(typeReference.getType());
        return client.executeRetriable(request, responseHandler, errorResponseHandler);
    }

    protected <X, Y> Response<X> doInvoke(final Request<Y> request, final Class<X> clazz) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(clazz, "Parameter 'clazz' cannot be null");

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(clazz);
        return client.executeRetriable(request, responseHandler, errorResponseHandler);
    }

    /**
     * A null retryPolicy is treated as PredefinedRetryPolicies.NO_RETRY_POLICY rather than passed
     * on as null.
     */
    protected <X, Y> Response<X> doInvoke(final Request<Y> request, final TypeReference<X> typeReference, RetryPolicy retryPolicy) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(typeReference, "Parameter 'typeReference' cannot be null");

        if (retryPolicy == null) {
            retryPolicy = PredefinedRetryPolicies.NO_RETRY_POLICY;
        }

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(typeReference.getType());
        return client.executeRetriable(request, responseHandler, errorResponseHandler, retryPolicy);
    }

    protected <X, Y> Response<X> doInvoke(final Request<Y> request, final Class<X> clazz, RetryPolicy retryPolicy) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(clazz, "Parameter 'clazz' cannot be null");

        if (retryPolicy == null) {
            retryPolicy = PredefinedRetryPolicies.NO_RETRY_POLICY;
        }

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(clazz);
        return client.executeRetriable(request, responseHandler, errorResponseHandler, retryPolicy);
    }

    /**
     * Async counterpart of doInvoke. The argument checks throw right away on the calling thread
     * instead of completing the returned future exceptionally.
     */
    protected <X, Y> CompletableFuture<Response<X>> doInvokeAsync(final Request<Y> request, final TypeReference<X> typeReference) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(typeReference, "Parameter 'typeReference' cannot be null");

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(typeReference.getType());
        return client.executeAsyncRetriable(request, responseHandler, errorResponseHandler);
    }

    protected <X, Y> CompletableFuture<Response<X>> doInvokeAsync(final Request<Y> request, final Class<X> clazz) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(clazz, "Parameter 'clazz' cannot be null");

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(clazz);
        return client.executeAsyncRetriable(request, responseHandler, errorResponseHandler);
    }

    /**
     * Follows the same null retry policy rule as the blocking form.
     */
    protected <X, Y> CompletableFuture<Response<X>> doInvokeAsync(final Request<Y> request, final TypeReference<X> typeReference, RetryPolicy retryPolicy) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(typeReference, "Parameter 'typeReference' cannot be null");

        if (retryPolicy == null) {
            retryPolicy = PredefinedRetryPolicies.NO_RETRY_POLICY;
        }

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(typeReference.getType());
        return client.executeAsyncRetriable(request, responseHandler, errorResponseHandler, retryPolicy);
    }

    protected <X, Y> CompletableFuture<Response<X>> doInvokeAsync(final Request<Y> request, final Class<X> clazz, RetryPolicy retryPolicy) {
        rejectNull(request, "Parameter 'request' cannot be null");
        rejectNull(clazz, "Parameter 'clazz' cannot be null");

        if (retryPolicy == null) {
            retryPolicy = PredefinedRetryPolicies.NO_RETRY_POLICY;
        }

        final HttpResponseHandler<TokioServiceResponse<X>> responseHandler = protocolFactory.createResponseHandler(clazz);
        return client.executeAsyncRetriable(request, responseHandler, errorResponseHandler, retryPolicy);
    }

    /**
     * Returns the value unchanged, so callers can check and assign in one expression, e.g. this.id
     * = rejectNull(id, "id missing").
     */
    protected <T> T rejectNull(T parameterValue, String errorMessage) {
        if (parameterValue == null) {
            throw new IllegalArgumentException(errorMessage);
        }
        return parameterValue;
    }

    protected <T> T rejectNull(T parameterValue) {
        return rejectNull(parameterValue, "Provided parameter cannot be null");
    }

    /**
     * Empty means length zero: "" is rejected but " " passes.
     */
    protected String rejectNullOrEmpty(String parameterValue, String errorMessage) {
        if (parameterValue == null || parameterValue.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return parameterValue;
    }

    protected String rejectNullOrEmpty(String parameterValue) {
        return rejectNullOrEmpty(parameterValue, "Provided string parameter cannot be null or empty");
    }

    /**
     * Only null and size zero are rejected; the elements are not checked, so a list holding a
     * single null passes.
     */
    protected <T> Collection<T> rejectNullOrEmpty(Collection<T> parameterValue, String errorMessage) {
        if (parameterValue == null || parameterValue.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return parameterValue;
    }

    protected <T> Collection<T> rejectNullOrEmpty(Collection<T> parameterValue) {
        return rejectNullOrEmpty(parameterValue, "Provided collection parameter cannot be null or empty");
    }

}
