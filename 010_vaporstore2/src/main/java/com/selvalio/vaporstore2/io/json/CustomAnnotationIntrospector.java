package com.selvalio.vaporstore2.io.json;

import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;

/**
 * The introspector ObjectMapperProvider builds its mapper with; it reads the standard Jackson 1
 * annotations and the mixins.
 */
public class CustomAnnotationIntrospector extends JacksonAnnotationIntrospector {
}
