/*
 * Base of the serialized node types, holding id, name, parent path, creator, attributes and
 * timestamps as plain settable fields. `valueOf` picks the concrete subclass from the interfaces a
 * live node implements. The copy constructor then reads every base field through the setters, and
 * subclasses copy their own extras. The type is not stored, since each subclass reports a fixed
 * type. Attribute lookups scan the attributes map and fall back to
 * `VersionedValue.createDefault()`.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.StorageNode;

import java.util.Map;

public abstract class SerializedFsNode implements FsNode {
    private String id;
    private String name;
    private String parentPath;
    private String creatorId;
    private Map<String, VersionedValue> attributes;
    private long timeCreated;
    private long timeUpdated;

    // Creates a serialized copy matching the kind of the given node
    public static SerializedFsNode valueOf(FsNode fsNode) {
        // The checks run in order and the first match wins. A node implementing more than one of
        // these interfaces is treated as a storage node first, then a directory, then a file. A
        // null argument matches none and fails with `NullPointerException` on `getClass`.
        if (fsNode instanceof StorageNode) {
            return new SerializedStorageNode((StorageNode)fsNode);
        } else if (fsNode instanceof DirNode) {
            return new SerializedDirNode((DirNode)fsNode);
        } else if (fsNode instanceof FileNode) {
            return new SerializedFileNode((FileNode)fsNode);
        } else {
            throw new IllegalArgumentException("Unrecognized node class: " + fsNode.getClass().getName());
        }
    }

    /**
     * Stores the given attributes map itself, without copying it.
     */
    protected SerializedFsNode(String id, String name, String parentPath, String creatorId,
                            Map<String, VersionedValue> attributes, long timeCreated, long timeUpdated) {
        this.id = id;
        this.name = name;
        this.parentPath = parentPath;
        this.creatorId = creatorId;
        this.attributes = attributes;
        this.timeCreated = timeCreated;
        this.timeUpdated = timeUpdated;
    }

    protected SerializedFsNode() {

    }

    // This object is the base class for other types, and could be created from any of them
    // (if the input is e.g. SerializedDirNode, it is copied)
    protected SerializedFsNode(FsNode fsNode) {
        setId(fsNode.getId());
        // Has no effect: `setType` ignores its argument because the type comes from the subclass.
        setType(fsNode.getType());
        setParentPath(fsNode.getParentPath());
        setCreatorId(fsNode.getCreatorId());
        setName(fsNode.getName());
        setTimeCreated(fsNode.getTimeCreated());
        setTimeUpdated(fsNode.getTimeUpdated());
        // The source node's attributes map object is shared, not duplicated.
        setAttributes(fsNode.getAttributes());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public abstract Type getType();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParentPath() {
        return parentPath;
    }

    @Override
    public String getCreatorId() {
        return creatorId;
    }

    @Override
    public Map<String, VersionedValue> getAttributes() {
        return attributes;
    }

    @Override
    public VersionedValue getAttr(String name) {
        // A linear scan over the entries, comparing keys with `equals`. The attributes map must be
        // non-null, or this throws `NullPointerException`.
        for (Map.Entry<String, VersionedValue> attr : attributes.entrySet()) {
            if (attr.getKey().equals(name)) {
                return attr.getValue();
            }
        }
        // Return default value if not found earlier
        return VersionedValue.createDefault();
    }

    @Override
    public long getTimeCreated() {
        return timeCreated;
    }

    @Override
    public long getTimeUpdated() {
        return timeUpdated;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setType(FsNode.Type type) {
        // ignore, the type is determined by the class
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setAttributes(Map<String, VersionedValue> attributes) {
        this.attributes = attributes;
    }

    public void setTimeCreated(long time) {
        timeCreated = time;
    }

    public void setTimeUpdated(long time) {
        timeUpdated = time;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces, for example, `FILE[abc] u1: "report"` for type FILE, id abc, creator u1 and
        // name report.
        sb.append(getType()).append('[').append(id).append(']');
        sb.append(' ').append(creatorId).append(':');
        sb.append(" \"").append(name).append('"');

        return sb.toString();
    }

}
