/*
 * Mutable holder pairing a target path with JSON attribute updates keyed by string; the map starts
 * empty rather than null, but setJsonUpdates can replace it with any map, null included.
 */
package com.selvalio.vaporstore2.api.fs;

import java.util.HashMap;
import java.util.Map;

public class NodeJsonAttrUpdate {
    private VsPath path;
    private Map<String, JsonAttrUpdate> jsonUpdates = new HashMap<String, JsonAttrUpdate>();

    public VsPath getPath() {
        return path;
    }

    public void setPath(VsPath path) {
        this.path = path;
    }

    public Map<String, JsonAttrUpdate> getJsonUpdates() {
        return jsonUpdates;
    }

    public void setJsonUpdates(Map<String, JsonAttrUpdate> jsonUpdates) {
        this.jsonUpdates = jsonUpdates;
    }
}
