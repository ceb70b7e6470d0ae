/*
 * Immutable pair of a node and a success flag; the no-argument constructor gives a failed result
 * with a null node.
 */
package com.selvalio.vaporstore2.api.fs;

public class FSNodeResult {
    private final FsNode fsNode;
    private final boolean isSuccess;

    public FSNodeResult() {
        this.fsNode = null;
        this.isSuccess = false;
    }

    public FSNodeResult(FsNode fsNode, boolean isSuccess) {
        this.fsNode = fsNode;
        this.isSuccess = isSuccess;
    }

    public FsNode getFsNode() {
        return fsNode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
