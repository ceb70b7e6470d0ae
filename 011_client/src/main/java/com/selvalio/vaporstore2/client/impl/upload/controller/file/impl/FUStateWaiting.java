/*
 * Initial state of a file upload: nothing is requested until start moves to file creation at the
 * given priority, while cannotStart hands its message to the base fail method.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

class FUStateWaiting extends FUState {
	
	FUStateWaiting(FileUploadImpl fileUpload) {
		super(fileUpload, false);
	}

	@Override
	protected void initState() {
	}
	
	@Override
	public void start(int uploadPriority) {
		switchTo(new FUStateCreatingFile(fileUpload, true, uploadPriority));
	}

	@Override
	public void cannotStart(String message) {
		fail(message, false);
	}

}
