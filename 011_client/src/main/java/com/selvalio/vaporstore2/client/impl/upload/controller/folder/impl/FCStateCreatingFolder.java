/*
 * Step that creates the folder itself; the state can be paused and resumed and keeps its priority
 * so a restart resumes the same step.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl;

import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.client.impl.upload.status.FolderCreationStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolder;

class FCStateCreatingFolder extends FCState {
    private final CreateFolder createFolderRequest;
    private final int uploadPriority;

    FCStateCreatingFolder(final FolderCreationImpl folderCreation, final boolean active, final int uploadPriority) {
        super(folderCreation, active);
        // Work is submitted here in the constructor, before switchTo installs this state; an
        // inactive copy submits nothing and keeps a null request.
        createFolderRequest = active ? folderCreation.startFolderCreation(uploadPriority) : null;
        this.uploadPriority = uploadPriority;
    }

    @Override
    public void start(final int uploadPriority) {
        if (active) {
            throw new IllegalStateException("Already active");
        }
        switchTo(new FCStateCreatingFolder(folderCreation, true, uploadPriority));
    }

    @Override
    public void stop() {
        if (!active) {
            logger.info("Ignoring stop request, not active. (state={})", this);
            return;
        }
        folderCreation.stopFolderCreation(createFolderRequest);
        // The inactive copy keeps the old priority, so a later start re-creates the folder at
        // whatever priority that start passes.
        switchTo(new FCStateCreatingFolder(folderCreation, false, uploadPriority));
    }

    @Override
    public void folderCreated(final DirNode dirNode, final boolean alreadyExists) {
        folderCreation.getStatusMonitor().actionCompleted(FolderCreationStatusMonitor.Action.CREATE);
        // A folder that already existed counts as success just like a new one; attributes are set
        // next only if the request has file tags.
        if (folderCreation.hasFileAttributesToSet()) {
            switchTo(new FCStateSettingAttributes(folderCreation, active, uploadPriority));
        } else {
            done();
        }
    }

    @Override
    public void folderCreationFailed(final boolean retriable) {
        if (retriable) {
            // A retriable failure builds a fresh copy; if active, its constructor resubmits at
            // once with no retry count kept; if stopped meanwhile, nothing is resubmitted.
            switchTo(new FCStateCreatingFolder(folderCreation, active, uploadPriority));
        } else {
            fail("Failed to create folder");
        }
    }
}
