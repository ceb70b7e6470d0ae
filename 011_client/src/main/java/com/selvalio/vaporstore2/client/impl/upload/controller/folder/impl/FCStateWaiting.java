/*
 * Initial state with nothing submitted: start begins folder creation and cannotStart fails at once
 * with the given message.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl;

class FCStateWaiting extends FCState {

    FCStateWaiting(final FolderCreationImpl folderCreation) {
        super(folderCreation, false);
    }

    @Override
    public void start(final int uploadPriority) {
        switchTo(new FCStateCreatingFolder(folderCreation, true, uploadPriority));
    }

    @Override
    public void stop() {
        logger.info("Ignoring stop request, not active. (state={})", this);
    }

    @Override
    public void cannotStart(final String message) {
        // Fails without any work submitted, so the callback hears of failure without a create
        // attempt.
        fail(message);
    }
}
