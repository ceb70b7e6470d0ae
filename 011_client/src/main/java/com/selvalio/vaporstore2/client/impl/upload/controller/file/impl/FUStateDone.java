package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

/**
 * Terminal success state. It is never active, so stop is ignored.
 */
class FUStateDone extends FUState {

	FUStateDone(FileUploadImpl fileUpload) {
		super(fileUpload, false);
	}

	@Override
	protected void initState() {
		// we do nothing
	}

	@Override
	public void start(int uploadPriority) {
		// already finished, report completion again
		done();
	}

}
