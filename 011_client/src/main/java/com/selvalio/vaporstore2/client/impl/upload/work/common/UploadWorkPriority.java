/*
 * Immutable three-level priority: upload first, then file within it, then part within the file.
 * compareTo orders lexicographically over the three ints, and equals and hashCode use the same
 * three fields, so equal objects compare as zero. The executor converts it into an int array in
 * the same level order.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.common;

public class UploadWorkPriority implements Comparable<UploadWorkPriority> {

    private final int uploadPriority;
    private final int uploadFilePriority;
    private final int uploadFilePartPriority;

    public UploadWorkPriority(int uploadPriority, int uploadFilePriority, int uploadFilePartPriority) {
        this.uploadPriority = uploadPriority;
        this.uploadFilePriority = uploadFilePriority;
        this.uploadFilePartPriority = uploadFilePartPriority;
    }

    public int getUploadPriority() {
        return uploadPriority;
    }

    public int getUploadFilePriority() {
        return uploadFilePriority;
    }

    public int getUploadFilePartPriority() {
        return uploadFilePartPriority;
    }

    @Override
    public int compareTo(UploadWorkPriority that) {
        // Only the sign matters; e.g. (1, 3, 0) versus (1, 2, 9) gives 0 at the first level, then
        // 3 - 2 = 1, so the first is greater and the part level is never read.
        int result = this.uploadPriority - that.uploadPriority;
        if (result == 0) {
            result = this.uploadFilePriority - that.uploadFilePriority;
            if (result == 0) {
                result = this.uploadFilePartPriority - that.uploadFilePartPriority;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // 31-based hash over the same fields that equals checks, so equal priorities hash alike,
        // e.g. (0, 0, 0) gives 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + uploadFilePartPriority;
        result = prime * result + uploadFilePriority;
        result = prime * result + uploadPriority;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        UploadWorkPriority other = (UploadWorkPriority) obj;
        if (uploadFilePartPriority != other.uploadFilePartPriority) return false;
        if (uploadFilePriority != other.uploadFilePriority) return false;
        if (uploadPriority != other.uploadPriority) return false;
        return true;
    }

    @Override
    public String toString() {
        return "UploadWorkPriority [" + uploadPriority + "." + uploadFilePriority + "." +
                uploadFilePartPriority + "]";
    }

}
