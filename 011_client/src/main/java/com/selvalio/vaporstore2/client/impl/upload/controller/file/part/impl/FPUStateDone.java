/*
 * Terminal success state: start reports success again and swaps in a fresh Done state, and stop is
 * ignored.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

public class FPUStateDone extends FPUState {

	protected FPUStateDone(FilePartUploadImpl filePartUpload) {
		super(filePartUpload, false);
	}

	@Override
	protected void initState() {
	}
	
	@Override
	public void start(int uploadPriority) {
		done();
	}

}
