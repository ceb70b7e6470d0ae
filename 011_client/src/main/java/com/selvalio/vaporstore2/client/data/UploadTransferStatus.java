/*
 * Immutable snapshot of one upload's progress, pairing the UploadTransfer and its state with
 * per-file statuses, byte totals, action point counts and two speed readings. The constructor
 * stores every argument as given with no checks, and the getters return them unchanged. The file
 * status list is kept by reference, not copied.
 */
package com.selvalio.vaporstore2.client.data;

import com.selvalio.vaporstore2.client.impl.utils.TransferSpeed;

import java.util.List;

public class UploadTransferStatus {

    private final UploadTransfer upload;
    private final UploadTransferState state;
    private final List<UploadFileTransferStatus> fileUploads;
    /**
     * These are boxed Long values, so any count may be null. Nothing here ties the completed
     * values to their totals or keeps them within those totals.
     */
    private final Long size;
    private final Long completedSize;
    private final Long inProgressSize;
    private final Long inProgressCompletedSize;
    private final Long totalActionPoints;
    private final Long completedActionPoints;
    private final TransferSpeed uploadSpeed;
    private final TransferSpeed completionSpeed;

    public UploadTransferStatus(UploadTransfer upload, UploadTransferState state,
        List<UploadFileTransferStatus> fileUploads, Long size, Long completedSize, Long inProgressSize,
        Long inProgressCompletedSize, Long totalActionPoints, Long completedActionPoints,
        TransferSpeed uploadSpeed, TransferSpeed completionSpeed) {
        this.upload = upload;
        this.state = state;
        this.fileUploads = fileUploads;
        this.size = size;
        this.completedSize = completedSize;
        this.inProgressSize = inProgressSize;
        this.inProgressCompletedSize = inProgressCompletedSize;
        this.totalActionPoints = totalActionPoints;
        this.completedActionPoints = completedActionPoints;
        this.uploadSpeed = uploadSpeed;
        this.completionSpeed = completionSpeed;
    }

    public UploadTransfer getUpload() {
        return upload;
    }

    public UploadTransferState getState() {
        return state;
    }

    public List<UploadFileTransferStatus> getFileUploads() {
        return fileUploads;
    }

    public Long getSize() {
        return size;
    }

    public Long getCompletedSize() {
        return completedSize;
    }

    public Long getInProgressSize() {
        return inProgressSize;
    }

    public Long getInProgressCompletedSize() {
        return inProgressCompletedSize;
    }

    public Long getTotalActionPoints() {
        return totalActionPoints;
    }

    public Long getCompletedActionPoints() {
        return completedActionPoints;
    }

    public TransferSpeed getUploadSpeed() {
        return uploadSpeed;
    }

    public TransferSpeed getCompletionSpeed() {
        return completionSpeed;
    }

}
