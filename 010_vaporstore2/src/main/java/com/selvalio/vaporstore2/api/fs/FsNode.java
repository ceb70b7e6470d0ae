/*
 * Read-only view extended by the directory, file and storage node types: identity, name, parent
 * path, type, creator, timestamps and versioned attributes looked up by key.
 */
package com.selvalio.vaporstore2.api.fs;

import com.selvalio.vaporstore2.VersionedValue;

import java.util.Map;

public interface FsNode {
    public enum Type {
        FILE,
        DIRECTORY,
        STORAGE
    }

    String getId();

    String getName();

    String getParentPath();

    Type getType();

    String getCreatorId();

    Map<String, VersionedValue> getAttributes();

    VersionedValue getAttr(String key);

    long getTimeCreated();

    long getTimeUpdated();
}
