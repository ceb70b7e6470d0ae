/*
 * Reads an ArchiveRequestType from JSON text by upper-casing the token and passing it to
 * fromValue, so "abc" and "ABC" both reach fromValue as "ABC".
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.selvalio.data.DurinException;
import com.selvalio.data.ErrorReport;
import com.selvalio.data.archive20160126.ArchiveRequestType;

import java.io.IOException;

public class ArchiveRequestTypeDeserializer extends JsonDeserializer<ArchiveRequestType> {

    @Override
    public ArchiveRequestType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        try {
            return ArchiveRequestType.fromValue(jp.getText().toUpperCase());
        } catch (Exception ex) {
            // The cause's message goes to standard output, and the caller sees only a
            // DurinException carrying BAD_REQUEST.
            System.out.println(ex.getMessage());
            throw new DurinException(ErrorReport.BAD_REQUEST);
        }
    }

}
