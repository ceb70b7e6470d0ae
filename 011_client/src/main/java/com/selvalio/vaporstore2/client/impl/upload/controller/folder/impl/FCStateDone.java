/*
 * Terminal success state: a later start reports success again through done(), and stop is ignored.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl;

class FCStateDone extends FCState {
    FCStateDone(final FolderCreationImpl folderCreation) {
        super(folderCreation, false);
    }

    @Override
    public void start(final int uploadPriority) {
        done();
    }

    @Override
    public void stop() {
        logger.info("Ignoring stop request, not active. (state={})", this);
    }
}
