/*
 * Turns JSON text into a FileStorage.Type by upper-casing it and matching it against constant
 * names with valueOf. Mixed-case input is accepted when its upper-case form is a name.
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.selvalio.data.DurinException;
import com.selvalio.data.ErrorReport;
import com.selvalio.data.files.storage.FileStorage;

import java.io.IOException;

public class FileStorageTypeDeserializer extends JsonDeserializer<FileStorage.Type> {

    @Override
    public FileStorage.Type deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        try {
            // Unknown names and other errors end as a BAD_REQUEST DurinException.
            return FileStorage.Type.valueOf(jp.getText().toUpperCase());
        } catch (Exception ex) {
            throw new DurinException(ErrorReport.BAD_REQUEST);
        }
    }

}
