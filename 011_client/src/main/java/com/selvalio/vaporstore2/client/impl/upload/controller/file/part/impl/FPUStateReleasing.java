/*
 * Final step of a part upload: releases the reserved part using its upload URI and eTag, then
 * finishes as done. Stopping cancels the release and leaves an inactive copy, which start
 * reactivates with a new priority.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

import com.selvalio.vaporstore2.client.impl.upload.status.FilePartUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePart;

import java.net.URI;

public class FPUStateReleasing extends FPUState {
	
	private final int uploadPriority;
	private final URI uploadURI;
	private final String eTag;
	private ReleaseFilePart releaseFilePartRequest;
	
	protected FPUStateReleasing(FilePartUploadImpl filePartUpload, boolean active,
			int uploadPriority, URI uploadURI, String eTag) {
		super(filePartUpload, active);
		this.uploadPriority = uploadPriority;
		this.uploadURI = uploadURI;
		this.eTag = eTag;
	}

	@Override
	protected void initState() {
		// Only an active state sends a request, and the returned object is kept so stop can cancel
		// exactly that one; an inactive state keeps null here, and stop returns before using it.
		releaseFilePartRequest = 
				active ? filePartUpload.startPartReleasing(uploadPriority, uploadURI, eTag) : null;
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}
		switchTo(new FPUStateReleasing(filePartUpload, true, uploadPriority, uploadURI, eTag));
	}
	
	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}
		
		// The cancelled release counts as a retry; the inactive copy keeps the URI and eTag, so a
		// later start repeats only the release and does not upload again.
		filePartUpload.stopPartReleasing(releaseFilePartRequest);
		filePartUpload.getStatusMonitor().actionRetry(FilePartUploadStatusMonitor.Action.RELEASE);
		switchTo(new FPUStateReleasing(filePartUpload, false, uploadPriority, uploadURI, eTag));
	}
	
	@Override
	public void filePartReleased() {
		filePartUpload.getStatusMonitor().actionCompleted(FilePartUploadStatusMonitor.Action.RELEASE);
		done();
	}

	@Override
	public void filePartReleaseFailed(boolean retriable) {
		// A retriable failure rebuilds this state with the same active flag, priority, URI and
		// eTag, so an active copy sends a new release request once initialized; any other failure
		// ends the part as failed.
		if (retriable) {
			switchTo(new FPUStateReleasing(filePartUpload, active, uploadPriority, uploadURI, eTag));
		} else {
			fail("Failed to finalize file part upload");
		}
	}

}
