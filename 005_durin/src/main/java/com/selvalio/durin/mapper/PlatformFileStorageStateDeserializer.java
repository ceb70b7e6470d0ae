/*
 * Reads a PlatformFileStorage.State from JSON text by upper-casing it and handing it to fromValue
 * rather than valueOf, so the match follows that method's own rule.
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.selvalio.data.DurinException;
import com.selvalio.data.ErrorReport;
import com.selvalio.data.files.storage.PlatformFileStorage;

import java.io.IOException;

public class PlatformFileStorageStateDeserializer extends JsonDeserializer<PlatformFileStorage.State> {

    @Override
    public PlatformFileStorage.State deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        try {
            return PlatformFileStorage.State.fromValue(jp.getText().toUpperCase());
        } catch (Exception ex) {
            // Whatever fromValue throws is replaced by a BAD_REQUEST DurinException.
            throw new DurinException(ErrorReport.BAD_REQUEST);
        }
    }

}
