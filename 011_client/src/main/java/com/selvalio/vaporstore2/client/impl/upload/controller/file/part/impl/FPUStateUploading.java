/*
 * Middle step of a part upload: sends the part to the reserved upload URI, then moves to releasing
 * with the returned eTag. A retriable upload failure goes back to reserving, so the part is
 * reserved and uploaded again from the start.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

import com.selvalio.vaporstore2.client.impl.upload.status.FilePartUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePart;

import java.net.URI;

public class FPUStateUploading extends FPUState {
	
	private final int uploadPriority;
	private final URI uploadURI;
	private UploadFilePart uploadFilePartRequest;

	protected FPUStateUploading(FilePartUploadImpl filePartUpload, boolean active,
			int uploadPriority, URI uploadURI) {
		super(filePartUpload, active);
		this.uploadPriority = uploadPriority;
		this.uploadURI = uploadURI;
	}

	@Override
	protected void initState() {
		// An active state keeps the returned request so stop can cancel exactly it; an inactive
		// one holds null here.
		uploadFilePartRequest = 
				active ? filePartUpload.startPartUpload(uploadPriority, uploadURI) : null;
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}
		switchTo(new FPUStateUploading(filePartUpload, true, uploadPriority, uploadURI));
	}
	
	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}
		
		// The inactive copy keeps the URI, so a later start uploads to the same reservation
		// instead of reserving again.
		filePartUpload.stopPartUpload(uploadFilePartRequest);
		filePartUpload.getStatusMonitor().actionRetry(FilePartUploadStatusMonitor.Action.UPLOAD);
		switchTo(new FPUStateUploading(filePartUpload, false, uploadPriority, uploadURI));
	}
	
	@Override
	public void uploadCompleted(String eTag) {
		filePartUpload.getStatusMonitor().actionCompleted(FilePartUploadStatusMonitor.Action.UPLOAD);
		// The eTag from the finished upload is handed on, since the release step needs both it and
		// the URI.
		switchTo(new FPUStateReleasing(filePartUpload, active, uploadPriority, uploadURI, eTag));
	}

	@Override
	public void uploadFailed(boolean retriable) {
		// Both the upload and the reservation are marked as retried, because the retry starts over
		// at reserving and gets a new URI from it.
		if (retriable) {
			filePartUpload.getStatusMonitor().actionRetry(FilePartUploadStatusMonitor.Action.UPLOAD);
			filePartUpload.getStatusMonitor().actionRetry(FilePartUploadStatusMonitor.Action.RESERVATION);
			switchTo(new FPUStateReserving(filePartUpload, active, uploadPriority));
		} else {
			fail("Failed to upload file part");
		}
	}

}
