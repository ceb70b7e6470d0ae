/*
 * Drives the upload of one file as a state machine whose current FUState receives every event.
 * Callers start, stop or refuse the upload, and the FileManager and the part uploads report
 * results through the callback methods; each of these is synchronized on this object and only
 * forwards to the current state. The states in turn call the package-private helpers here to start
 * or cancel FileManager requests (create file, set attributes, init upload, close upload), to
 * create part uploads, and to report the final outcome to the FileUploadCallback. The state field
 * is the only non-final field and is assigned only in switchTo.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUpload;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUpload;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadFactory;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.file.FileManager;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUpload;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFile;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFileCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUpload;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributes;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributesCallback;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadImpl implements FileUpload, CreateFileCallback, SetFileAttributesCallback,
        InitUploadCallback, FilePartUploadCallback, CloseUploadCallback {

    private static final Logger logger = LoggerFactory.getLogger(FileUploadImpl.class);

    private final FileManager fileManager;
    private final FilePartUploadFactory fpuFactory;

    /**
     * Passed to every part upload and folded into every UploadWorkPriority, so all work for this
     * file carries the same portion id.
     */
    private final int uploadPortionId;
    private final UploadFileRequest request;
    /**
     * Exposed to the states through allowedToContinueUpload; nothing in this class branches on it.
     */
    private final boolean continueUpload;
    private final FileUploadCallback callback;

    private final FileUploadStatusMonitor statusMonitor;

    /**
     * Current state, assigned only by switchTo; it is null until the constructor's switchTo call,
     * so no event may be delivered before construction completes.
     */
    private FUState state;

    @AssistedInject
    FileUploadImpl(FileManager fileManager, FilePartUploadFactory fpuFactory,
            @Assisted int uploadPortionId, @Assisted UploadFileRequest request,
            @Assisted boolean continueUpload, @Assisted FileUploadCallback callback,
            @Assisted FileUploadStatusMonitor statusMonitor) {
        this.fileManager = fileManager;
        this.fpuFactory = fpuFactory;

        this.uploadPortionId = uploadPortionId;
        this.request = request;
        this.continueUpload = continueUpload;
        this.callback = callback;

        this.statusMonitor = statusMonitor;

        // The waiting state's initState does nothing, so no FileManager request is made until
        // start is called.
        switchTo(new FUStateWaiting(this));
    }

    /**
     * Holding this object's monitor while forwarding means an event, and any state switch it
     * causes, finishes before the next event is handled.
     */
    @Override
    public synchronized void start(int uploadPriority) {
        state.start(uploadPriority);
    }

    @Override
    public synchronized void stop() {
        state.stop();
    }

    @Override
    public synchronized void cannotStart(String message) {
        state.cannotStart(message);
    }

    /**
     * Results of FileManager requests are forwarded unchanged to the current state; how a
     * retriable failure is handled is left to that state.
     */
    @Override
    public synchronized void fileCreated(FileNode fileNode, boolean alreadyExists) {
        state.fileCreated(fileNode, alreadyExists);
    }

    @Override
    public synchronized void fileCreationFailed(boolean retriable) {
        state.fileCreationFailed(retriable);
    }

    @Override
    public synchronized void fileAttributesSet() {
        state.fileAttributesSet();
    }

    @Override
    public synchronized void failedToSetFileAttributes(boolean retriable) {
        state.failedToSetFileAttributes(retriable);
    }

    @Override
    public synchronized void uploadInitialized(UploadRecord uploadRecord, boolean alreadyInProgress) {
        state.uploadInitialized(uploadRecord, alreadyInProgress);
    }

    @Override
    public synchronized void uploadAlreadyCompleted(FileNode fileNode) {
        state.uploadAlreadyCompleted(fileNode);
    }

    @Override
    public synchronized void uploadInitializationFailed(boolean retriable) {
        state.uploadInitializationFailed(retriable);
    }

    /**
     * Part uploads report here because createFilePartUpload passes this object as their callback.
     */
    @Override
    public synchronized void filePartUploaded(int partNumber) {
        state.filePartUploaded(partNumber);
    }

    @Override
    public synchronized void filePartUploadFailed(int partNumber, String message) {
        state.filePartUploadFailed(partNumber, message);
    }

    @Override
    public synchronized void uploadClosed(UploadRecord uploadRecord) {
        state.uploadClosed(uploadRecord);
    }

    @Override
    public synchronized void uploadClosingFailed(boolean retriable) {
        state.uploadClosingFailed(retriable);
    }

    UploadFileRequest getRequest() {
        return request;
    }

    FileUploadStatusMonitor getStatusMonitor() {
        return statusMonitor;
    }

    boolean allowedToContinueUpload() {
        return continueUpload;
    }

    /**
     * Registers a part that needs no upload with the status monitor, passing true unlike
     * createFilePartUpload, and creates no part upload for it.
     */
    void registerInitiallyCompletedPart(int partNumber, long partPosition, long partLength) {
        FilePartUploadRequest filePartUploadRequest =
                new FilePartUploadRequest(request.getSource(),
                                          request.getDestinationPath(),
                                          partNumber,
                                          partPosition,
                                          partLength);
        statusMonitor.addPart(filePartUploadRequest, true);
    }

    /**
     * Builds the part request from the file's source and destination plus the part's number and
     * byte range, registers it with the status monitor with the flag false, and hands the returned
     * per-part monitor to the new part upload; the part upload is created here but not started.
     */
    FilePartUpload createFilePartUpload(int partNumber, long partPosition, long partLength,
                                        boolean active) {
        FilePartUploadRequest filePartUploadRequest =
            new FilePartUploadRequest(request.getSource(),
                                      request.getDestinationPath(), partNumber, partPosition,
                                      partLength);

        return fpuFactory.create(uploadPortionId, filePartUploadRequest, this,
                                 statusMonitor.addPart(filePartUploadRequest, false), this);
    }

    /**
     * The new state is assigned before its initState runs, so a callback delivered on this thread
     * while initState is running, such as a request answered at once, already reaches the new
     * state rather than the old one.
     */
    void switchTo(FUState newState) {
        logger.debug("{} switching to {}", this, newState);
        state = newState;
        state.initState();
    }

    /**
     * Asks the FileManager to create the destination file, given as parent path and name, and
     * returns the request so the calling state can keep it and later pass that same object to
     * stopFileCreation.
     */
    CreateFile startFileCreation(int uploadPriority) {
        CreateFile createFile =
                new CreateFile(request.getDestinationPath().getParentPath(),
                               request.getDestinationPath().getName());
        fileManager.createFile(createFile, getUploadWorkPriority(uploadPriority), this);
        return createFile;
    }

    /**
     * Each stop method cancels by the exact request object its start method returned, so a state
     * must keep that object for as long as the request may be running.
     */
    void stopFileCreation(CreateFile request) {
        fileManager.cancel(request);
    }

    /**
     * Initializes the upload with the destination path, the total file size and the destination
     * bucket; the result comes back through this object's InitUploadCallback methods.
     */
    InitUpload startUploadInitialization(int uploadPriority) {
        InitUpload initUpload = new InitUpload(request.getDestinationPath(), request.getFileSize(),
                                               request.getDestinationBucket());
        fileManager.initUpload(initUpload, getUploadWorkPriority(uploadPriority), this);
        return initUpload;
    }

    void stopUploadInitialization(InitUpload request) {
        fileManager.cancel(request);
    }

    /**
     * Closing needs only the destination path; the result arrives through uploadClosed or
     * uploadClosingFailed on this object.
     */
    CloseUpload startClosingUpload(int uploadPriority) {
        CloseUpload closeUpload = new CloseUpload(request.getDestinationPath());
        fileManager.closeUpload(closeUpload, getUploadWorkPriority(uploadPriority), this);
        return closeUpload;
    }

    void stopClosingUpload(CloseUpload request) {
        fileManager.cancel(request);
    }

    /**
     * Sends the given tags to be applied to the destination file, with this object as the callback
     * for the result.
     */
    SetFileAttributes startSettingFileAttributes(int uploadPriority,
                                                 Map<String, String> fileTags) {
        SetFileAttributes setFileAttributes =
            new SetFileAttributes(request.getDestinationPath(), fileTags);
        fileManager.setFileAttributes(setFileAttributes, getUploadWorkPriority(uploadPriority),
                                      this);
        return setFileAttributes;
    }

    void stopSettingFileAttributes(SetFileAttributes setFileAttributes) {
        fileManager.cancel(setFileAttributes);
    }

    /**
     * Both outcome reports hand back the original UploadFileRequest rather than any state data.
     */
    void fileUploaded() {
        callback.fileUploaded(request);
    }

    void fileUploadFailed() {
        callback.fileUploadFailed(request);
    }

    /**
     * Every FileManager request of this file gets the same portion id and a fixed third value of
     * 0, and only the first value varies; for example priority 7 on portion 3 gives
     * UploadWorkPriority(7, 3, 0).
     */
    private UploadWorkPriority getUploadWorkPriority(int uploadPriority) {
        return new UploadWorkPriority(uploadPriority, uploadPortionId, 0);
    }

    /**
     * Identifies the upload by destination path only; this is what the debug line in switchTo
     * prints.
     */
    @Override
    public String toString() {
        return "FileUploadImpl [destinationPath=" + request.getDestinationPath() + "]";
    }

}
