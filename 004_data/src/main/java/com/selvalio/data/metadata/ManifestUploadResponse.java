/*
 * Carries one int count, filesUpdated. It is zero after the no-argument constructor until the
 * setter or the int constructor assigns it.
 */
package com.selvalio.data.metadata;

/**
 * Class representing response after uploading file metadata manifest
 */
public class ManifestUploadResponse {

    private int filesUpdated;

    public ManifestUploadResponse() {

    }

    public ManifestUploadResponse(int filesUpdated) {
        this.filesUpdated = filesUpdated;
    }

    public int getFilesUpdated() {
        return filesUpdated;
    }

    public void setFilesUpdated(int filesUpdated) {
        this.filesUpdated = filesUpdated;
    }
}
