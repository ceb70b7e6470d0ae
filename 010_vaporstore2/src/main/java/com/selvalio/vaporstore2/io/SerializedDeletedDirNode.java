/*
 * Wraps a serialized directory as a deleted node that keeps its full path, and answers
 * `getEntries` from the wrapped directory's own map. The local `entries` field is never read.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.HashMap;
import java.util.Map;

public class SerializedDeletedDirNode extends SerializedDeletedNode implements DirNode {

    private HashMap<String, FsNode> entries;

    public SerializedDeletedDirNode(SerializedDirNode node, VsPath fullPath) {
        super(node, fullPath);
    }

    @Override
    public Map<String, FsNode> getEntries() {
        // The cast holds because the only constructor takes a `SerializedDirNode`.
        return ((SerializedDirNode)getSerializedFsNode()).getEntries();
    }
}
