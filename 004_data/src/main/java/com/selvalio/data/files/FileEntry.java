/*
 * Represents a file node of the filesystem tree. To the FilesystemEntry fields it adds free-form
 * metadata, a size, storage details and tags, and it reports its type as FILE. Equality and
 * hashing add these four fields to the parent's. Unknown JSON properties are skipped when Jackson
 * reads it.
 */
package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvalio.data.files.storage.FileStorage;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Jackson skips JSON properties that have no matching setter instead of failing, so payloads with
 * extra fields still read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileEntry extends FilesystemEntry {

    private Map<String, Object> metadata;
    private long size;
    private FileStorage storage;
    private List<String> tags;

    /**
     * The type is fixed here and is not taken from input, so every FileEntry reports FILE.
     */
    @Override
    public FilesystemEntryType getType() {
        return FilesystemEntryType.FILE;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public FileStorage getStorage() {
        return storage;
    }

    public void setStorage(FileStorage storage) {
        this.storage = storage;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        // The cast below is reached only when super.equals returns true, so it relies on that
        // method rejecting null and other classes.
        if (!super.equals(o)) return false;
        FileEntry that = (FileEntry) o;
        return size == that.size &&
                Objects.equals(metadata, that.metadata) &&
                Objects.equals(storage, that.storage) &&
                Objects.equals(tags, that.tags);
    }

    @Override
    public int hashCode() {
        // Including super.hashCode keeps the hash in step with equals, which checks the parent's
        // fields first.
        return Objects.hash(super.hashCode(), metadata, size, storage, tags);
    }
}
