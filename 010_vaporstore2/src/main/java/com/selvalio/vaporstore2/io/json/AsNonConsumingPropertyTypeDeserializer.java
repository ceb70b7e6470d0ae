/*
 * Jackson 1 type deserializer that scans an object's fields up to the type property, buffering
 * each field it passes. It then replays the buffer, followed by the rest of the live parser, to
 * the deserializer of the named subtype; objects without the property fall back to the default
 * implementation.
 */
package com.selvalio.vaporstore2.io.json;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.jsontype.TypeIdResolver;
import org.codehaus.jackson.map.jsontype.impl.AsPropertyTypeDeserializer;
import org.codehaus.jackson.util.JsonParserSequence;
import org.codehaus.jackson.util.TokenBuffer;

/**
 * Picks the subtype from the type property like AsPropertyTypeDeserializer, but hands the property
 * on to the subtype's deserializer as well, so the bean still sees it.
 */
public class AsNonConsumingPropertyTypeDeserializer extends AsPropertyTypeDeserializer {

    public AsNonConsumingPropertyTypeDeserializer(org.codehaus.jackson.type.JavaType baseType,
                                                  TypeIdResolver idRes, BeanProperty property, String typePropName) {
        super(baseType, idRes, property, typePropName);
    }

    @Override
    public Object deserializeTypedFromObject(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        JsonToken t = jp.getCurrentToken();
        // On START_OBJECT the scan begins at the first field, on FIELD_NAME it begins where it
        // stands, and any other token skips the scan with nothing buffered.
        if (t == JsonToken.START_OBJECT) {
            t = jp.nextToken();
        } else if (t != JsonToken.FIELD_NAME) {
            return _deserializeTypedUsingDefaultImpl(jp, ctxt, null);
        }
        // Fields before the type id are buffered, then replayed together with the type id itself.
        TokenBuffer tb = new TokenBuffer(null);
        for (; t == JsonToken.FIELD_NAME; t = jp.nextToken()) {
            String name = jp.getCurrentName();
            jp.nextToken();
            if (_typePropertyName.equals(name)) {
                String typeId = jp.getText();
                JsonDeserializer<Object> deser = _findDeserializer(ctxt, typeId);
                tb.writeFieldName(name);
                tb.writeString(typeId);
                // The buffer holds no START_OBJECT, so after nextToken the subtype deserializer
                // starts on a FIELD_NAME: for {"a":1,"type":"x","b":2} it sees a and type from the
                // buffer, then b from the live parser.
                jp = JsonParserSequence.createFlattened(tb.asParser(jp), jp);
                jp.nextToken();
                return deser.deserialize(jp, ctxt);
            }
            tb.writeFieldName(name);
            tb.copyCurrentStructure(jp);
        }
        // Reaching END_OBJECT without meeting the type property passes the buffered fields to the
        // default implementation.
        return _deserializeTypedUsingDefaultImpl(jp, ctxt, tb);
    }
}
