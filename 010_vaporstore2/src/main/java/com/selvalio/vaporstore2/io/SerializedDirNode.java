/*
 * Holds a directory node as plain data, with its child entries stored as serialized nodes.
 * Building from a `DirNode` copies the base fields and then converts each child through
 * `SerializedFsNode.valueOf`. Child directories are built the same way, so the whole subtree below
 * is copied recursively. The other constructors store the given entries map directly, without
 * conversion.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FsNode;

import java.util.HashMap;
import java.util.Map;

public class SerializedDirNode extends SerializedFsNode implements DirNode {
    private Map<String, FsNode> entries;

    /**
     * Entries start as null, not empty, until a setter or constructor supplies them.
     */
    public SerializedDirNode() {
        this.entries = null;
    }

    public SerializedDirNode(DirNode dirNode) {
        super(dirNode);
        setEntries(dirNode.getEntries());
    }

    public SerializedDirNode(FsNode node, Map<String, FsNode> entries) {
        super(node);
        this.entries = entries;
    }

    public SerializedDirNode(String id, String name, String parentPath, String creatorId,
                             Map<String, VersionedValue> attributes, long timeCreated, long timeUpdated,
                             Map<String, FsNode> entries) {
        super(id, name, parentPath, creatorId, attributes, timeCreated, timeUpdated);
        this.entries = entries;
    }

    @Override
    public Type getType() {
        return Type.DIRECTORY;
    }

    @Override
    public Map<String, FsNode> getEntries() {
        return entries;
    }

    /**
     * Converts each child with `SerializedFsNode.valueOf`. A null argument clears the entries to
     * null. Otherwise the new entries are merged into any existing map, so keys that are absent
     * from the argument are kept.
     */
    public void setEntries(Map<String, ? extends FsNode> newEntries) {
        // copy the values as serialized nodes
        if (newEntries == null) {
            entries = null;
        } else {
            // A fresh `HashMap` is created only when no map exists yet; otherwise the existing map
            // receives the puts.
            if (entries == null) {
                entries = new HashMap<>();
            }

            for (Map.Entry<String, ? extends FsNode> entry : newEntries.entrySet()) {
                SerializedFsNode node = null;
                // Null children are kept under their key as null rather than being dropped or
                // converted.
                if (entry.getValue() != null) {
                    node = SerializedFsNode.valueOf(entry.getValue());
                }
                entries.put(entry.getKey(), node);
            }
        }
    }
}
