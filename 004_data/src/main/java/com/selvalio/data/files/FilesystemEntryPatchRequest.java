/*
 * Holds the changes for one entry. The test sends it to patchFileAsync and wraps it in each
 * BulkModifyRequest. equals, hashCode and toString cover all three fields.
 */
package com.selvalio.data.files;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Changes to one entry: a new name, metadata and tags. Unset fields are not sent.
 */
public class FilesystemEntryPatchRequest {

    private String name;
    /**
     * Values are Object, so numbers and strings can mix; in the test, patching n to 1 into a file
     * holding k to v gives both keys.
     */
    private Map<String, Object> metadata;
    /**
     * In the test, patching a file tagged t with [u] leaves only u, so the list stands for the
     * full tag set.
     */
    private List<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilesystemEntryPatchRequest that = (FilesystemEntryPatchRequest) o;
        // Objects.equals counts two null fields as equal, so two requests with nothing set are
        // equal.
        return Objects.equals(name, that.name) &&
                Objects.equals(metadata, that.metadata) &&
                Objects.equals(tags, that.tags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, metadata, tags);
    }

    @Override
    public String toString() {
        return "FilesystemEntryPatchRequest{" +
                "name='" + name + '\'' +
                ", metadata=" + metadata +
                ", tags=" + tags +
                '}';
    }
}
