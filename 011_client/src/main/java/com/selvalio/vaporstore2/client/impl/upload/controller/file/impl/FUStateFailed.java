/*
 * Terminal failure state. It is inactive, so stop is ignored, and start reports the stored message
 * and forbiddenToContinue flag again through fail, replacing itself with an equal failed state.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

class FUStateFailed extends FUState {
	private final String message;
	private final boolean forbiddenToContinue;

	FUStateFailed(FileUploadImpl fileUpload, String message, boolean forbiddenToContinue) {
		super(fileUpload, false);
		this.message = message;
		this.forbiddenToContinue = forbiddenToContinue;
	}

	@Override
	protected void initState() {
		// we do nothing
	}

	@Override
	public void start(int uploadPriority) {
		fail(message, forbiddenToContinue);
	}

}
