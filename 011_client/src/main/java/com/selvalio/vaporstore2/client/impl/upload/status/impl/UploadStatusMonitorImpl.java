/*
 * Tracks one upload transfer by keeping a child status monitor for each file upload and each
 * folder creation, and folds their current statuses into a single snapshot on request. The add
 * methods register children, all sharing one completion speed meter, while started and stopped
 * only flip the active flag. getStatus sums sizes, action points and speeds over the children and
 * derives one overall state from theirs. Every method is synchronized on the instance, so
 * registering a child never interleaves with taking a snapshot.
 */
package com.selvalio.vaporstore2.client.impl.upload.status.impl;

import com.selvalio.vaporstore2.client.data.CreateFolderRequest;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.data.UploadFileTransferState;
import com.selvalio.vaporstore2.client.data.UploadFileTransferStatus;
import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferState;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.status.FolderCreationStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.utils.TransferSpeed;
import com.selvalio.vaporstore2.client.impl.utils.TransferSpeedMeter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class UploadStatusMonitorImpl implements UploadStatusMonitor {

    /**
     * Window in seconds, used both to build the shared meter and when reading completion speed
     * from it in getStatus.
     */
    private static final int COMPLETION_SPEED_SECONDS_TO_REPORT = 10;

    private final UploadTransfer upload;

    /**
     * Insertion-ordered, so file statuses appear in the snapshot in the order the files were
     * added.
     */
    private final List<FileUploadStatusMonitorImpl> fileUploads;
    private final List<FolderCreationStatusMonitorImpl> folderCreations;
    /**
     * The same instance is handed to every child monitor, so one meter covers both files and
     * folders.
     */
    private final TransferSpeedMeter completionSpeedMeter;
    /**
     * Starts false; it only decides whether unfinished work is reported as ACTIVE or STOPPED.
     */
    private boolean active;

    UploadStatusMonitorImpl(UploadTransfer upload) {
        this.upload = upload;

        fileUploads = new LinkedList<>();
        folderCreations = new LinkedList<>();
        completionSpeedMeter = new TransferSpeedMeter(COMPLETION_SPEED_SECONDS_TO_REPORT);

        active = false;
    }

    @Override
    public synchronized FileUploadStatusMonitor addFileUpload(UploadFileRequest uploadFileRequest) {
        final FileUploadStatusMonitorImpl statusMonitor = new FileUploadStatusMonitorImpl(uploadFileRequest, completionSpeedMeter);
        fileUploads.add(statusMonitor);
        return statusMonitor;
    }

    @Override
    public synchronized FolderCreationStatusMonitor addFolderCreation(CreateFolderRequest createFolderRequest) {
        final FolderCreationStatusMonitorImpl statusMonitor = new FolderCreationStatusMonitorImpl(createFolderRequest, completionSpeedMeter);
        folderCreations.add(statusMonitor);
        return statusMonitor;
    }

    @Override
    public synchronized void started() {
        active = true;
    }

    @Override
    public synchronized void stopped() {
        active = false;
    }

    /**
     * Builds a fresh UploadTransferStatus on each call from the children's current statuses;
     * nothing is cached between calls.
     */
    synchronized UploadTransferStatus getStatus() {

        long size = 0;
        long completedSize = 0;
        long inProgressSize = 0;
        long inProgressCompletedSize = 0;

        long totalActionPoints = 0;
        long completedActionPoints = 0;

        TransferSpeed uploadSpeed = TransferSpeed.NULL_TRANSFER_SPEED;

        // Starts as COMPLETED, so with no children, or with every child complete, the result is
        // COMPLETED whatever the active flag is.
        UploadTransferState state = UploadTransferState.COMPLETED;

        // One monotonic millisecond timestamp, passed to every file and to the meter so all
        // readings refer to the same instant.
        long now = System.nanoTime() / 1000000;

        // Deal with file uploads
        final List<UploadFileTransferStatus> fileUploadStatuses = new ArrayList<>(fileUploads.size());
        for (FileUploadStatusMonitorImpl fileUpload : fileUploads) {
            final UploadFileTransferStatus fileUploadStatus = fileUpload.getStatus(now);
            fileUploadStatuses.add(fileUploadStatus);

            size += fileUploadStatus.getSize();
            completedSize += fileUploadStatus.getCompletedSize();

            inProgressSize += fileUploadStatus.getInProgressSize();
            inProgressCompletedSize += fileUploadStatus.getInProgressCompletedSize();

            totalActionPoints += fileUploadStatus.getTotalActionPoints();
            completedActionPoints += fileUploadStatus.getCompletedActionPoints();

            // Speeds of all files are added together into one upload speed.
            uploadSpeed = uploadSpeed.add(fileUploadStatus.getUploadSpeed());

            // State precedence is FAILED over ACTIVE/STOPPED over COMPLETED; e.g. files
            // [COMPLETED, in progress, FAILED] move the state COMPLETED, then ACTIVE (if active),
            // then FAILED, and for [FAILED, in progress] the guard below keeps FAILED.
            if (fileUploadStatus.getState().equals(UploadFileTransferState.FAILED)) {
                // In case of failed file - fail also the overall upload
                state = UploadTransferState.FAILED;
            } else if (
                    // In any other case - keep state as it is, unless upload is incomplete
                    !fileUploadStatus.getState().equals(UploadFileTransferState.COMPLETED)
                    &&
                    // And unless previous state was failed
                    !state.equals(UploadTransferState.FAILED)) {
                state = active ? UploadTransferState.ACTIVE : UploadTransferState.STOPPED;
            }
        }

        // Deal with folder creations
        for (FolderCreationStatusMonitorImpl folderCreation : folderCreations) {
            final FolderCreationStatusMonitorImpl.FolderCreationStatus folderCreationStatus = folderCreation.getStatus();

            // Folders add only action points, not sizes or speed.
            totalActionPoints += folderCreationStatus.getTotalActionPoints();
            completedActionPoints += folderCreationStatus.getCompletedActionPoints();

            // A separate if rather than else-if, so a failed folder that also reports incomplete
            // is still kept FAILED by the guard below.
            if (folderCreationStatus.isFailed()) {
                // In case of failed folder creation - fail also the overall upload
                state = UploadTransferState.FAILED;
            }

            if (folderCreationStatus.isUncomplete()) {
                // In any other case - keep state as it is, unless creation is incomplete
                if (
                        // And unless previous state was failed
                        !state.equals(UploadTransferState.FAILED)) {
                    state = active ? UploadTransferState.ACTIVE : UploadTransferState.STOPPED;
                }
            }
        }

        // Rate over the last COMPLETION_SPEED_SECONDS_TO_REPORT seconds, read at the same now as
        // the file statuses.
        TransferSpeed completionSpeed = completionSpeedMeter.getSpeed(COMPLETION_SPEED_SECONDS_TO_REPORT, now);

        return new UploadTransferStatus(upload, state, fileUploadStatuses, size, completedSize, inProgressSize, inProgressCompletedSize, totalActionPoints, completedActionPoints, uploadSpeed, completionSpeed);
    }

}
