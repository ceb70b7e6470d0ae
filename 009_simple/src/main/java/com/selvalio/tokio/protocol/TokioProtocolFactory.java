package com.selvalio.tokio.protocol;

import com.selvalio.tokio.TokioServiceResponse;
import com.selvalio.tokio.converter.Converter;
import com.selvalio.tokio.http.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Picks converters from the client's factory list, in the order they were added; the first
 * factory that handles a type wins. The list is read at each call, so factories added after this
 * object was created count too.
 */
public class TokioProtocolFactory {

    private final List<Converter.Factory> converterFactories;

    public TokioProtocolFactory(List<Converter.Factory> converterFactories) {
        this.converterFactories = converterFactories;
    }

    @SuppressWarnings("unchecked")
    public Converter<Object, RequestBody> createRequestBodyConverter(Type type) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter = factory.requestBodyConverter(type);
            if (converter != null) {
                return (Converter<Object, RequestBody>) converter;
            }
        }
        throw new IllegalArgumentException("No request body converter for " + type.getTypeName());
    }

    @SuppressWarnings("unchecked")
    public <T> HttpResponseHandler<TokioServiceResponse<T>> createResponseHandler(Type type) {
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type);
            if (converter != null) {
                return response -> new TokioServiceResponse<>((T) converter.convert(response.body()));
            }
        }
        throw new IllegalArgumentException("No response body converter for " + type.getTypeName());
    }
}
