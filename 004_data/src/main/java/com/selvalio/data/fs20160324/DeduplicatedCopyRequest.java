package com.selvalio.data.fs20160324;

import java.util.List;
import java.util.Map;

/**
 * Model for request body in the deduplicated copy action.
 */
public class DeduplicatedCopyRequest {

    private List<String> paths;

    /**
     * Null until setAttributeUpdates is called, so readers of this request must allow a missing
     * map.
     */
    private Map<String, AttributeUpdate> attributeUpdates;

    /**
     * List of full path of the copies, each of which specifies destination file container identifier and destination path.
     * <p>
     * Example:
     *
     * <pre>["out1/dir-copy", "out2/file-copy"]</pre>
     *
     * @return The paths, which should be copied.
     */
    public List<String> getPaths() {
        return paths;
    }

    /**
     * Property for setting {@code paths}.
     *
     * @param paths The paths, which should be copied.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * Attribute updates to be applied to the destination file entry.
     *
     * @return The attribute updates.
     */
    public Map<String, AttributeUpdate> getAttributeUpdates() {
        return attributeUpdates;
    }

    /**
     * Property for setting {@code attributeUpdates}.
     *
     * @param attributeUpdates The attribute updates.
     */
    public void setAttributeUpdates(Map<String, AttributeUpdate> attributeUpdates) {
        this.attributeUpdates = attributeUpdates;
    }

    @Override
    public String toString() {
        // Prints both collections in full, so a long path list gives a long string. Null fields
        // print as null.
        return "DeduplicatedCopyRequest{" +
                "paths=" + paths +
                ", attributeUpdates=" + attributeUpdates +
                '}';
    }
}
