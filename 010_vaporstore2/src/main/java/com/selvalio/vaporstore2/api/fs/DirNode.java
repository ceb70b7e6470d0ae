/*
 * Directory node that exposes its children as a map keyed by string.
 */
package com.selvalio.vaporstore2.api.fs;

import java.util.Map;

public interface DirNode extends FsNode {

    public Map<String, FsNode> getEntries();
}
