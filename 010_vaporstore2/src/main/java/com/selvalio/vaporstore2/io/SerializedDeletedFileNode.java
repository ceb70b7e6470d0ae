/*
 * Wraps a serialized file as a deleted node that keeps its full path, and answers `getStorageNode`
 * from the wrapped file.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.StorageNode;
import com.selvalio.vaporstore2.api.fs.VsPath;

public class SerializedDeletedFileNode extends SerializedDeletedNode implements FileNode {

    public SerializedDeletedFileNode(SerializedFileNode node, VsPath fullPath) {
        super(node, fullPath);
    }

    @Override
    public StorageNode getStorageNode() {
        // The cast holds because the only constructor accepts a `SerializedFileNode`.
        return ((SerializedFileNode)getSerializedFsNode()).getStorageNode();
    }
}
