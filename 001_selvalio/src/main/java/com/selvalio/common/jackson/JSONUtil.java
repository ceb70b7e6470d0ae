package com.selvalio.common.jackson;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON helpers on the Jackson 1 mapper.
 */
public class JSONUtil {

    /**
     * Shared by readMap and writeObject; the mapper is thread-safe once configured.
     */
    private static final ObjectMapper MAPPER = constructMapper();

    /**
     * Returns a new mapper with Jackson's default settings.
     */
    public static ObjectMapper constructMapper() {
        return new ObjectMapper();
    }

    /**
     * Reads a JSON object into a map; nested objects become maps and arrays lists.
     */
    public static Map<String, Object> readMap(String json) throws IOException {
        return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() { });
    }

    public static String writeObject(Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }
}
