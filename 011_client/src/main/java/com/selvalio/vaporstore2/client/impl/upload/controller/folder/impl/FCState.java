/*
 * Base of the folder creation state machine: FolderCreationImpl forwards each event to the current
 * FCState, and each subclass overrides only the events that are legal in its state. Shared helpers
 * finish the machine by reporting to the status monitor and the callback and then installing a
 * terminal Done or Failed state.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl;

import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreation;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolderCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributesCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FCState implements FolderCreation, CreateFolderCallback, SetFileAttributesCallback {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final FolderCreationImpl folderCreation;

    /**
     * True only when this state has submitted work to the file manager; inactive states hold no
     * request to cancel.
     */
    protected final boolean active;

    protected FCState(final FolderCreationImpl folderCreation, final boolean active) {
        this.folderCreation = folderCreation;
        this.active = active;
    }

    /**
     * Each event defaults to throwing, so an event that is unexpected in a state fails loudly in
     * the caller instead of being silently dropped.
     */
    @Override
    public void start(final int uploadPriority) {
        throw new IllegalStateException();
    }

    @Override
    public void stop() {
        throw new IllegalStateException();
    }

    @Override
    public void cannotStart(final String message) {
        throw new IllegalStateException();
    }

    @Override
    public void folderCreated(final DirNode dirNode, final boolean alreadyExists) {
        throw new IllegalStateException();
    }

    @Override
    public void folderCreationFailed(final boolean retriable) {
        throw new IllegalStateException();
    }

    @Override
    public void fileAttributesSet() {
        throw new IllegalStateException();
    }

    @Override
    public void failedToSetFileAttributes(final boolean retriable) {
        throw new IllegalStateException();
    }

    /**
     * Order matters: the monitor and callback are notified first, and the state is still the old
     * one while the callback runs; only then does Done become current.
     */
    protected void done() {
        folderCreation.getStatusMonitor().completed();
        folderCreation.folderCreated();
        switchTo(new FCStateDone(folderCreation));
    }

    /**
     * Mirrors done(): reports the failure message and notifies the callback before Failed, which
     * keeps the message, becomes current.
     */
    protected void fail(final String message) {
        folderCreation.getStatusMonitor().failed(message);
        folderCreation.folderCreationFailed();
        switchTo(new FCStateFailed(folderCreation, message));
    }

    protected void switchTo(final FCState newState) {
        folderCreation.switchTo(newState);
    }

    @Override
    public String toString() {
        return "FCState [class=" + getClass().getSimpleName() + ", active=" + active + "]";
    }
}
