package com.selvalio.vaporstore2.api.volumes;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Replaces the data of the file at source with the object at location in a volume.
 */
public class OverwriteRequest {
    private String id;
    private String volume;
    private String location;
    private VsPath source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public VsPath getSource() {
        return source;
    }

    public void setSource(VsPath source) {
        this.source = source;
    }
}
