/*
 * Terminal failure state holding its message: start reports the same failure again and swaps in a
 * fresh Failed state.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

public class FPUStateFailed extends FPUState {

	private final String message;

	FPUStateFailed(FilePartUploadImpl filePartUpload, String message) {
		super(filePartUpload, false);
		this.message = message;
	}

	@Override
	protected void initState() {
	}
	
	@Override
	public void start(int uploadPriority) {
		fail(message);
	}

}
