/*
 * Writes any enum as a JSON string taken from its toString(). The nested classes each fix the type
 * parameter to one concrete enum, so every enum has its own non-generic serializer class.
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.selvalio.data.archive20160126.ArchiveRequestType;
import com.selvalio.data.archive20160126.RestoreRequestType;
import com.selvalio.data.files.FilesystemEntry;
import com.selvalio.data.files.origin.FileOrigin;
import com.selvalio.data.files.storage.FileStorage;
import com.selvalio.data.files.storage.PlatformFileStorage;

import java.io.IOException;

public class DurinEnumSerializer <T extends Enum> extends JsonSerializer<T> {
    @Override
    public void serialize(T value,
                          JsonGenerator jgen,
                          SerializerProvider provider)
            throws IOException {
        // toString() returns the constant name unless the enum overrides it. The matching
        // deserializers look the text up with valueOf or fromValue, so a round trip relies on the
        // written text mapping back that way.
        jgen.writeString(value.toString());
    }

    public static class FileStorageTypeSerializer extends DurinEnumSerializer<FileStorage.Type> { }
    public static class FilesystemEntryTypeSerializer extends DurinEnumSerializer<FilesystemEntry.FilesystemEntryType> { }
    public static class PlatformFileStorageStateSerializer extends DurinEnumSerializer<PlatformFileStorage.State> { }
    public static class ArchiveRequestTypeSerializer extends DurinEnumSerializer<ArchiveRequestType> { }
    public static class RestoreRequestTypeSerializer extends DurinEnumSerializer<RestoreRequestType> { }
    public static class FileOriginTypeSerializer extends DurinEnumSerializer<FileOrigin.Type> { }
}
