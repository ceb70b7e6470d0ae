/*
 * Maps a JSON string to FilesystemEntry.FilesystemEntryType by upper-casing it and calling
 * valueOf, which needs an exact constant name after that step.
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.selvalio.data.DurinException;
import com.selvalio.data.ErrorReport;
import com.selvalio.data.files.FilesystemEntry;

import java.io.IOException;

public class FilesystemEntryTypeDeserializer extends JsonDeserializer<FilesystemEntry.FilesystemEntryType> {

    @Override
    public FilesystemEntry.FilesystemEntryType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        try {
            // valueOf throws IllegalArgumentException for an unknown name. That and any other
            // exception become a DurinException with BAD_REQUEST.
            return FilesystemEntry.FilesystemEntryType.valueOf(jp.getText().toUpperCase());
        } catch (Exception ex) {
            throw new DurinException(ErrorReport.BAD_REQUEST);
        }
    }

}
