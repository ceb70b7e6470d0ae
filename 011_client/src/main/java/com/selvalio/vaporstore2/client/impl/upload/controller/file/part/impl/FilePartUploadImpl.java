/*
 * Runs the upload of one file part through reservation, upload and release by passing each
 * incoming event to the current FPUState object. The public entry points and the reservation,
 * upload and release callbacks all take the guardedBy lock and forward to that state. The
 * package-private helpers issue or cancel each piece of work on the reservation and upload
 * managers and report the part's final result to the owning callback. Each start helper returns
 * the request object it submitted, and the matching stop helper cancels the work by passing that
 * same object back to the manager.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUpload;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FilePartUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.FilePartReservationManager;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.FilePartUploadManager;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartMonitor;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements all three work callback interfaces itself, so both managers report to this object and
 * the outcome is routed to whatever state is current.
 */
public class FilePartUploadImpl implements FilePartUpload, ReserveFilePartCallback, UploadFilePartCallback, ReleaseFilePartCallback {
    private static final Logger logger = LoggerFactory.getLogger(FilePartUploadImpl.class);

    private final FilePartReservationManager partReservationManager;
    private final FilePartUploadManager partUploadManager;
    private final int uploadPortionId;
    private final FilePartUploadRequest request;
    private final FilePartUploadCallback callback;
    private final FilePartUploadStatusMonitor statusMonitor;
    /**
     * Lock supplied by the creator, not owned by this object; every public method synchronizes on
     * it, so instances given the same lock object never handle events concurrently.
     */
    private final Object guardedBy;
    /**
     * Current state; the event methods delegate to it, and switchTo replaces it.
     */
    private FPUState state;

    @AssistedInject
    FilePartUploadImpl(FilePartReservationManager partReservationManager, FilePartUploadManager
            partUploadManager, @Assisted int uploadPortionId, @Assisted FilePartUploadRequest request, @Assisted FilePartUploadCallback callback, @Assisted FilePartUploadStatusMonitor statusMonitor, @Assisted Object guardedBy) {
        this.partReservationManager = partReservationManager;
        this.partUploadManager = partUploadManager;
        this.request = request;
        this.uploadPortionId = uploadPortionId;
        this.callback = callback;
        this.statusMonitor = statusMonitor;
        this.guardedBy = guardedBy;
        // Runs after every field is assigned because switchTo logs this object through toString,
        // which reads request, and then runs the new state's initState.
        switchTo(new FPUStateWaiting(this));
    }

    @Override
    public void start(final int uploadPriority) {
        synchronized (guardedBy) {
            state.start(uploadPriority);
        }
    }

    @Override
    public void stop() {
        synchronized (guardedBy) {
            state.stop();
        }
    }

    @Override
    public void cannotStart(final String message) {
        synchronized (guardedBy) {
            state.cannotStart(message);
        }
    }

    @Override
    public void filePartReserved(final URI uploadURI) {
        synchronized (guardedBy) {
            state.filePartReserved(uploadURI);
        }
    }

    @Override
    public void filePartReservationFailed(final boolean retriable) {
        synchronized (guardedBy) {
            state.filePartReservationFailed(retriable);
        }
    }

    @Override
    public void uploadCompleted(final String eTag) {
        synchronized (guardedBy) {
            state.uploadCompleted(eTag);
        }
    }

    @Override
    public void uploadFailed(final boolean retriable) {
        synchronized (guardedBy) {
            state.uploadFailed(retriable);
        }
    }

    @Override
    public void filePartReleased() {
        synchronized (guardedBy) {
            state.filePartReleased();
        }
    }

    @Override
    public void filePartReleaseFailed(final boolean retriable) {
        synchronized (guardedBy) {
            state.filePartReleaseFailed(retriable);
        }
    }

    FilePartUploadRequest getRequest() {
        return request;
    }

    FilePartUploadStatusMonitor getStatusMonitor() {
        return statusMonitor;
    }

    /**
     * Reserves the part by destination path and part number; the returned request is the handle
     * that stopPartReservation later needs to cancel it.
     */
    ReserveFilePart startPartReservation(final int uploadPriority) {
        final ReserveFilePart reservationRequest = new ReserveFilePart(request
                .getDestinationPath(), request.getPartNumber());
        partReservationManager.reserve(reservationRequest, getUploadWorkPriority(uploadPriority), this);
        return reservationRequest;
    }

    void stopPartReservation(final ReserveFilePart reservationRequest) {
        partReservationManager.cancel(reservationRequest);
    }

    UploadFilePart startPartUpload(final int uploadPriority, final URI uploadURI) {
        final UploadFilePart uploadPartRequest = new UploadFilePart(
            request.getSource(), request.getPartPosition(), request.getPartLength(),
            request.getDestinationPath(), request.getPartNumber(), uploadURI);
        // Progress goes straight to the status monitor without taking guardedBy or consulting
        // state, so progress is reported in whatever state this object is in.
        partUploadManager.upload(uploadPartRequest, getUploadWorkPriority(uploadPriority), this,
            new UploadFilePartMonitor() {
                @Override
                public void uploadProgress(final long startTimeMillis, final long endTimeMillis,
                                           final long transferSize) {
                    statusMonitor.uploadProgress(startTimeMillis, endTimeMillis, transferSize);
                }
            });
        return uploadPartRequest;
    }

    void stopPartUpload(final UploadFilePart uploadPartRequest) {
        partUploadManager.cancel(uploadPartRequest);
    }

    /**
     * The release request carries the eTag received in uploadCompleted together with the part's
     * path and number.
     */
    ReleaseFilePart startPartReleasing(final int uploadPriority, final URI uploadURI, final String eTag) {
        final ReleaseFilePart releaseRequest = new ReleaseFilePart(request
                .getDestinationPath(), request.getPartNumber(), eTag);
        partReservationManager.release(releaseRequest, getUploadWorkPriority(uploadPriority), this);
        return releaseRequest;
    }

    void stopPartReleasing(final ReleaseFilePart releaseRequest) {
        partReservationManager.cancel(releaseRequest);
    }

    /**
     * Reports the result keyed by part number only, so the owning callback can tell parts of one
     * file apart.
     */
    void filePartUploaded() {
        callback.filePartUploaded(request.getPartNumber());
    }

    void filePartUploadFailed(final String message) {
        callback.filePartUploadFailed(request.getPartNumber(), message);
    }

    /**
     * The state is assigned before initState runs, so any event that initState triggers on this
     * thread reaches the new state, because the lock is reentrant.
     */
    void switchTo(final FPUState state) {
        logger.debug("{} switching to {}", this, state);
        this.state = state;
        this.state.initState();
    }

    /**
     * Combines the caller's priority with this portion and part, for example priority 5, portion 2
     * and part 7 give UploadWorkPriority(5, 2, 7).
     */
    private UploadWorkPriority getUploadWorkPriority(final int uploadPriority) {
        return new UploadWorkPriority(uploadPriority, uploadPortionId, request.getPartNumber());
    }

    @Override
    public String toString() {
        return "FilePartUploadImpl [destinationPath=" + request.getDestinationPath() +
                ", partNumber=" + request.getPartNumber() + "]";
    }
}
