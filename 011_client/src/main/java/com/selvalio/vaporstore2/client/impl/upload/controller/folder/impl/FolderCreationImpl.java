/*
 * Creates one folder during an upload and then, if the request carries file tags, sets them as
 * attributes, using the file manager for both. Every event, from the caller or from the file
 * manager's callbacks, is synchronized on this object and forwarded to the current FCState. The
 * states call the package-private helpers to submit or cancel work and to notify the callback, and
 * they replace themselves through switchTo. The sequence is Waiting, then CreatingFolder,
 * optionally SettingAttributes, and then Done or Failed.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.client.data.CreateFolderRequest;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreation;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreationCallback;
import com.selvalio.vaporstore2.client.impl.upload.status.FolderCreationStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.file.FileManager;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolder;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolderCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributes;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributesCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderCreationImpl implements FolderCreation, CreateFolderCallback, SetFileAttributesCallback {
    private static final Logger logger = LoggerFactory.getLogger(FolderCreationImpl.class);

    private final FileManager fileManager;
    private final int uploadPortionId;
    private final CreateFolderRequest request;
    private final FolderCreationCallback callback;
    private final FolderCreationStatusMonitor statusMonitor;
    /**
     * Current state; replaced only through switchTo, except for the initial Waiting state assigned
     * in the constructor.
     */
    private FCState state;

    @AssistedInject
    FolderCreationImpl(FileManager fileManager, @Assisted int uploadPortionId, @Assisted CreateFolderRequest request, @Assisted FolderCreationCallback callback, @Assisted FolderCreationStatusMonitor statusMonitor) {
        this.fileManager = fileManager;
        this.uploadPortionId = uploadPortionId;
        this.request = request;
        this.callback = callback;
        this.statusMonitor = statusMonitor;
        // Assigned directly without switchTo, so the initial state is not logged.
        this.state = new FCStateWaiting(this);
    }

    @Override
    public synchronized void start(final int uploadPriority) {
        state.start(uploadPriority);
    }

    @Override
    public synchronized void stop() {
        state.stop();
    }

    @Override
    public synchronized void cannotStart(final String message) {
        state.cannotStart(message);
    }

    @Override
    public synchronized void folderCreated(final DirNode dirNode, final boolean alreadyExists) {
        state.folderCreated(dirNode, alreadyExists);
    }

    @Override
    public synchronized void folderCreationFailed(final boolean retriable) {
        state.folderCreationFailed(retriable);
    }

    @Override
    public synchronized void fileAttributesSet() {
        state.fileAttributesSet();
    }

    @Override
    public synchronized void failedToSetFileAttributes(final boolean retriable) {
        state.failedToSetFileAttributes(retriable);
    }

    FolderCreationStatusMonitor getStatusMonitor() {
        return statusMonitor;
    }

    boolean hasFileAttributesToSet() {
        return request.hasFileTags();
    }

    /**
     * Only assigns the state; any work a state needs was already submitted by its constructor
     * before this call.
     */
    void switchTo(final FCState newState) {
        logger.debug("{} switching to {}", this, newState);
        this.state = newState;
    }

    CreateFolder startFolderCreation(final int uploadPriority) {
        // The folder is named to the file manager by its parent path and its own name, both taken
        // from the destination path.
        final CreateFolder createFolder = new CreateFolder(request.getDestinationPath().getParentPath(), request.getDestinationPath().getName());
        fileManager.createFolder(createFolder, getUploadWorkPriority(uploadPriority), this);
        return createFolder;
    }

    void stopFolderCreation(final CreateFolder request) {
        fileManager.cancel(request);
    }

    SetFileAttributes startSettingFileAttributes(final int uploadPriority) {
        // Tags are sent for the whole destination path, so this runs only after creation has
        // succeeded.
        final SetFileAttributes setFileAttributes = new SetFileAttributes(request.getDestinationPath(), request.getFileTags());
        fileManager.setFileAttributes(setFileAttributes, getUploadWorkPriority(uploadPriority), this);
        return setFileAttributes;
    }

    void stopSettingFileAttributes(final SetFileAttributes request) {
        fileManager.cancel(request);
    }

    /**
     * Hands back the original request so the callback can identify which folder finished.
     */
    void folderCreated() {
        callback.folderCreated(request);
    }

    void folderCreationFailed() {
        callback.folderCreationFailed(request);
    }

    private UploadWorkPriority getUploadWorkPriority(final int uploadPriority) {
        // Folders have no part number, so 0 fills that slot, for example priority 3 in portion 4
        // gives UploadWorkPriority(3, 4, 0).
        return new UploadWorkPriority(uploadPriority, uploadPortionId, 0);
    }

    @Override
    public String toString() {
        return "FolderCreationImpl [request=" + request + ", state=" + state + "]";
    }
}
