/*
 * Pairs a file id with a patch of entry attributes, serialized by Jackson from its fields only as
 * file_id and entry. Unknown keys are ignored on reading. With no declared constructor, instances
 * start empty and are filled by the setters or by Jackson.
 */
package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Used for Bulk Modify API call
 */
@JsonAutoDetect(
    creatorVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility  = JsonAutoDetect.Visibility.NONE,
    setterVisibility  = JsonAutoDetect.Visibility.NONE,
    fieldVisibility   = JsonAutoDetect.Visibility.ANY
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BulkModifyRequest {

    @JsonProperty("file_id")
    private String fileId;
    @JsonProperty("entry")
    private FilesystemEntryPatchRequest entry;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public FilesystemEntryPatchRequest getEntry() {
        return entry;
    }

    public void setEntry(FilesystemEntryPatchRequest entry) {
        this.entry = entry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BulkModifyRequest that = (BulkModifyRequest) o;
        // Both fields are compared null-safely, so two empty requests are equal; hashCode hashes
        // the same two fields in the same order.
        return Objects.equals(fileId, that.fileId) &&
                Objects.equals(entry, that.entry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileId, entry);
    }

    @Override
    public String toString() {
        return "BulkModifyRequest{" +
                "fileId='" + fileId + '\'' +
                ", entry=" + entry +
                '}';
    }
}
