package com.selvalio.tokio.converter;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Reads nothing for a Void answer, so an empty body is fine.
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
}
