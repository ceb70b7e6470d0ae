/*
 * Holds a file node as plain data, with an optional serialized storage node. Copying from a
 * `FileNode` takes the base fields and then tries to fetch and copy its storage node. Any
 * exception from that lookup is swallowed, so the copy simply has no storage node.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.StorageNode;

import java.util.Map;

public class SerializedFileNode extends SerializedFsNode implements FileNode {
    private SerializedStorageNode storageNode;

    public SerializedFileNode() {

    }

    public SerializedFileNode(FileNode fileNode) {
        super(fileNode);
        // Get storage node for file node if it exists
        StorageNode fsStorageNode = null;
        // The source may throw when it has no storage node. Catching every `Exception` keeps
        // serialization going in that case.
        try {
            fsStorageNode = fileNode.getStorageNode();
        } catch (Exception e) {
            // No storage node available
        }

        // The storage node is converted into a `SerializedStorageNode`, so the result holds no
        // live storage object.
        if (fsStorageNode != null) {
            setStorageNode(new SerializedStorageNode(fsStorageNode));
        }
    }

    public SerializedFileNode(FsNode fsNode, SerializedStorageNode storageNode) {
        super(fsNode);
        this.storageNode = storageNode;
    }

    public SerializedFileNode(String id, String name, String parentPath, String creatorId,
                              Map<String, VersionedValue> attributes, long timeCreated, long timeUpdated,
                              SerializedStorageNode storageNode) {
        super(id, name, parentPath, creatorId, attributes, timeCreated, timeUpdated);
        this.storageNode = storageNode;
    }

    @Override
    public Type getType() {
        return Type.FILE;
    }

    @Override
    public StorageNode getStorageNode() {
        return storageNode;
    }

    public void setStorageNode(SerializedStorageNode storageNode) {
        this.storageNode = storageNode;
    }
}
