package com.selvalio.vaporstore2.api.volumes;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Imports the object at location in a volume as a new file fileName under destination; on a
 * name clash the file is overwritten or renamed as the flags say.
 */
public class ImportRequest {
    private String id;
    private String volume;
    private String location;
    private VsPath destination;
    private String fileName;
    private boolean overwrite;
    private boolean autorename;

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

    public VsPath getDestination() {
        return destination;
    }

    public void setDestination(VsPath destination) {
        this.destination = destination;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isAutorename() {
        return autorename;
    }

    public void setAutorename(boolean autorename) {
        this.autorename = autorename;
    }
}
