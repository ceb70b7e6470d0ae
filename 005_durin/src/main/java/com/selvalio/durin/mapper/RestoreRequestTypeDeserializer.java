/*
 * Reads a RestoreRequestType from JSON text by passing the token to fromValue as received. Unlike
 * the other deserializers here, the text is not upper-cased first.
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.selvalio.data.DurinException;
import com.selvalio.data.ErrorReport;
import com.selvalio.data.archive20160126.RestoreRequestType;

import java.io.IOException;

public class RestoreRequestTypeDeserializer extends JsonDeserializer<RestoreRequestType> {

    @Override
    public RestoreRequestType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        try {
            // Any exception from fromValue is rethrown as a BAD_REQUEST DurinException.
            return RestoreRequestType.fromValue(jp.getText());
        } catch (Exception ex) {
            throw new DurinException(ErrorReport.BAD_REQUEST);
        }
    }
}
