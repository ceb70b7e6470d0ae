/*
 * Initial part state: nothing runs until start, which begins an active reservation at the given
 * priority; stop is ignored and every other event throws.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

public class FPUStateWaiting extends FPUState {

	protected FPUStateWaiting(FilePartUploadImpl filePartUpload) {
		super(filePartUpload, false);
	}

	@Override
	protected void initState() {
	}

	@Override
	public void start(int uploadPriority) {
		switchTo(new FPUStateReserving(filePartUpload, true, uploadPriority));
	}

}
