package com.selvalio.vaporstore2.api.volumes;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Asks to bring the object at path in volume volumeId into the filesystem: imported as a new
 * file, or overwriting the data of fileToUpdate.
 */
public class VolumeImportRequest {

    public enum Operation {
        IMPORT,
        OVERWRITE
    }

    private String volumeId;
    private String path;
    private VsPath fileToUpdate;
    private Operation operation;

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public VsPath getFileToUpdate() {
        return fileToUpdate;
    }

    public void setFileToUpdate(VsPath fileToUpdate) {
        this.fileToUpdate = fileToUpdate;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }
}
