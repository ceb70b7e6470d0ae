/*
 * Pairs a serialized node with the full path it had, and answers every `FsNode` query by
 * delegating to that node. Subclasses add the directory or file accessors. The wrapped node is
 * fixed at construction and exposed through `getSerializedFsNode` so that subclasses can cast it
 * to their concrete kind.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.Map;

/**
 * Represents a serialized filesystem node marked for deletion.
 */
public abstract class SerializedDeletedNode implements FsNode {
    private final SerializedFsNode node;
    private final VsPath fullPath;

    /**
     * Any live node is first turned into a serialized copy of the matching kind through
     * `SerializedFsNode.valueOf`. An unrecognized kind therefore fails here with
     * `IllegalArgumentException`.
     */
    protected SerializedDeletedNode(FsNode node, VsPath fullPath) {
        this.fullPath = fullPath;
        this.node = SerializedFsNode.valueOf(node);
    }

    /**
     * An argument that is already serialized is stored as is, not copied. Subclass constructors
     * passing a `SerializedDirNode` or `SerializedFileNode` resolve to this overload, because it
     * is the more specific one.
     */
    protected SerializedDeletedNode(SerializedFsNode node, VsPath fullPath) {
        this.node = node;
        this.fullPath = fullPath;
    }

    public VsPath getFullPath() {
        return fullPath;
    }

    /**
     * Subclasses cast the result to the concrete serialized type they were built with.
     */
    public SerializedFsNode getSerializedFsNode() {
        return node;
    }

    @Override
    public String getId() {
        return node.getId();
    }

    @Override
    public String getName() {
        return node.getName();
    }

    @Override
    public String getParentPath() {
        return node.getParentPath();
    }

    @Override
    public Type getType() {
        return node.getType();
    }

    @Override
    public String getCreatorId() {
        return node.getCreatorId();
    }

    @Override
    public Map<String, VersionedValue> getAttributes() {
        return node.getAttributes();
    }

    @Override
    public VersionedValue getAttr(String name) {
        return node.getAttr(name);
    }

    @Override
    public long getTimeCreated() {
        return node.getTimeCreated();
    }

    @Override
    public long getTimeUpdated() {
        return node.getTimeUpdated();
    }
}
