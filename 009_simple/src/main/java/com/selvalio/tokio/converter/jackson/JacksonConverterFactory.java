/*
 * Supplies Jackson-backed converters for every type, so this factory never returns null and any
 * factory after it in a list is never asked. Each call binds one reader or writer to the requested
 * type, and the returned lambda reuses it for every body it converts.
 */
package com.selvalio.tokio.converter.jackson;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.selvalio.tokio.converter.Converter;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Reads and writes JSON bodies of any type with the given ObjectMapper.
 */
public final class JacksonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final ObjectMapper mapper;

    private JacksonConverterFactory(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public static JacksonConverterFactory create() {
        return create(new ObjectMapper());
    }

    public static JacksonConverterFactory create(ObjectMapper mapper) {
        if (mapper == null) {
            throw new NullPointerException("mapper == null");
        }
        return new JacksonConverterFactory(mapper);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type) {
        // constructType keeps generic arguments, so a type captured as List<Foo> is read as a list
        // of Foo and not as a list of plain maps.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectReader reader = mapper.readerFor(javaType);
        return body -> {
            try {
                // The body is closed in finally, so it is released even when the JSON is
                // malformed; the IOException still reaches the caller.
                return reader.readValue(body.charStream());
            } finally {
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectWriter writer = mapper.writerFor(javaType);
        // The bytes are UTF-8 JSON and always carry the fixed application/json media type,
        // whatever the value.
        return value -> RequestBody.create(MEDIA_TYPE, writer.writeValueAsBytes(value));
    }
}
