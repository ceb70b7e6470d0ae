package com.selvalio.http.client.utils;

import com.google.inject.util.Types;

import java.lang.reflect.Type;

/**
 * Helpers for the typed calls of HTTPClient.
 */
public class JerseyUtils {

    /**
     * Builds the generic type raw&lt;args&gt;, e.g. List&lt;Boolean&gt;, which erasure hides from
     * a plain class literal.
     */
    public static Type buildParameterizedType(Class<?> raw, Class<?>... args) {
        return Types.newParameterizedType(raw, args);
    }
}
