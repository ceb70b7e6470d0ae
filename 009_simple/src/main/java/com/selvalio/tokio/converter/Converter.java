package com.selvalio.tokio.converter;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Converts a value to or from an HTTP body.
 */
public interface Converter<F, T> {

    T convert(F value) throws IOException;

    /**
     * Gives converters for the types it handles and null for the others, so the next factory in
     * line is asked.
     */
    abstract class Factory {

        public Converter<ResponseBody, ?> responseBodyConverter(Type type) {
            return null;
        }

        public Converter<?, RequestBody> requestBodyConverter(Type type) {
            return null;
        }
    }
}
