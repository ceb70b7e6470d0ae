package com.selvalio.vaporstore2.api.storage;

import com.selvalio.vaporstore2.PartState;
import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Tells the service how the upload of one part (numbered from 0) ended: FINISHED with the eTag the
 * store answered, or back to WAITING when it has to be uploaded again.
 */
public class PartUploadReport {
    private VsPath path;
    private int part;
    private PartState state;
    private String eTag;

    public PartUploadReport() {
    }

    public PartUploadReport(VsPath path, int part, PartState state, String eTag) {
        this.path = path;
        this.part = part;
        this.state = state;
        this.eTag = eTag;
    }

    public static PartUploadReport finished(VsPath path, int part, String eTag) {
        return new PartUploadReport(path, part, PartState.FINISHED, eTag);
    }

    public static PartUploadReport waiting(VsPath path, int part) {
        return new PartUploadReport(path, part, PartState.WAITING, null);
    }

    public VsPath getPath() {
        return path;
    }

    public void setPath(VsPath path) {
        this.path = path;
    }

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public PartState getState() {
        return state;
    }

    public void setState(PartState state) {
        this.state = state;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
