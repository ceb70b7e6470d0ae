/*
 * Step that applies the request's file tags to the created folder, and that can be paused, resumed
 * and retried in the same way as folder creation.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl;

import com.selvalio.vaporstore2.client.impl.upload.status.FolderCreationStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributes;

class FCStateSettingAttributes extends FCState {
    private final SetFileAttributes setFileAttributesRequest;
    private final int uploadPriority;

    FCStateSettingAttributes(final FolderCreationImpl folderCreation, final boolean active, final int uploadPriority) {
        super(folderCreation, active);
        // Submits the attribute request only when active, so moving here while stopped leaves the
        // request null until start.
        setFileAttributesRequest = active ? folderCreation.startSettingFileAttributes(uploadPriority) : null;
        this.uploadPriority = uploadPriority;
    }

    @Override
    public void start(final int uploadPriority) {
        if (active) {
            throw new IllegalStateException("Already active");
        }
        switchTo(new FCStateSettingAttributes(folderCreation, true, uploadPriority));
    }

    @Override
    public void stop() {
        if (!active) {
            logger.info("Ignoring stop request, not active. (state={})", this);
            return;
        }
        // Cancels the submitted request, then becomes inactive with the same priority so a later
        // start resubmits it.
        folderCreation.stopSettingFileAttributes(setFileAttributesRequest);
        switchTo(new FCStateSettingAttributes(folderCreation, false, uploadPriority));
    }

    @Override
    public void fileAttributesSet() {
        // Records the tagging action before finishing, so the monitor sees the action before
        // completed().
        folderCreation.getStatusMonitor().actionCompleted(FolderCreationStatusMonitor.Action.TAG);
        done();
    }

    @Override
    public void failedToSetFileAttributes(final boolean retriable) {
        if (retriable) {
            // A retriable failure resubmits at once through a fresh active copy; the folder itself
            // is not created again.
            switchTo(new FCStateSettingAttributes(folderCreation, active, uploadPriority));
        } else {
            fail("Failed to set file attributes");
        }
    }
}
