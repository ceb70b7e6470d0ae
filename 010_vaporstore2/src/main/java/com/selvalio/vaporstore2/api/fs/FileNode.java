/*
 * File node that exposes an associated StorageNode.
 */
package com.selvalio.vaporstore2.api.fs;

public interface FileNode extends FsNode {
    StorageNode getStorageNode();
}
