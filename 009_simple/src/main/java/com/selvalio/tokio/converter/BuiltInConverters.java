package com.selvalio.tokio.converter;

import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Reads nothing for a Void answer, so an empty body is fine, and sends a RequestBody as it is.
 */
public final class BuiltInConverters extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type) {
        if (type == Void.class) {
            return body -> {
                body.close();
                return null;
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type) {
        if (type == RequestBody.class) {
            return (RequestBody body) -> body;
        }
        return null;
    }
}
