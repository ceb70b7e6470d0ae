/*
 * Gives JAX-RS one Jackson mapper for every type it asks about, built by JSONUtil with Jackson's
 * default settings.
 */
package com.selvalio.http.common.provider;

import com.selvalio.common.jackson.JSONUtil;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.map.ObjectMapper;

@Provider
public class ObjectMapperProvider implements ContextResolver<ObjectMapper> {

    /**
     * Created once when the class loads and shared by all requests.
     */
    private static final ObjectMapper MAPPER = JSONUtil.constructMapper();

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return MAPPER;
    }
}
