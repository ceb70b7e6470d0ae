/*
 * Terminal failure state: a later start reports the stored failure message again through fail(),
 * and stop is ignored.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl;

class FCStateFailed extends FCState {
    private final String message;

    FCStateFailed(final FolderCreationImpl folderCreation, final String message) {
        super(folderCreation, false);
        this.message = message;
    }

    @Override
    public void start(final int uploadPriority) {
        fail(message);
    }

    @Override
    public void stop() {
        logger.info("Ignoring stop request, not active. (state={})", this);
    }
}
