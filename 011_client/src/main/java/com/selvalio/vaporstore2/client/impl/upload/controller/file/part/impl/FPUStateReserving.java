/*
 * First active step of a part upload: reserves the part and on success moves on to uploading with
 * the returned URI at the same priority. Stopping cancels the reservation and leaves an inactive
 * copy, which start reactivates with a new priority.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

import com.selvalio.vaporstore2.client.impl.upload.status.FilePartUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePart;

import java.net.URI;

public class FPUStateReserving extends FPUState {

	private final int uploadPriority;
	private ReserveFilePart reserveFilePart;

	protected FPUStateReserving(FilePartUploadImpl filePartUpload, boolean active,
			int uploadPriority) {
		super(filePartUpload, active);
		this.uploadPriority = uploadPriority;
	}

	@Override
	protected void initState() {
		// An active state keeps the returned request so stop can cancel it; an inactive one holds
		// null, and stop returns before using it.
		reserveFilePart = active ? filePartUpload.startPartReservation(uploadPriority) : null;
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}
		switchTo(new FPUStateReserving(filePartUpload, true, uploadPriority));
	}

	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}
		
		filePartUpload.stopPartReservation(reserveFilePart);
		filePartUpload.getStatusMonitor().actionRetry(FilePartUploadStatusMonitor.Action.RESERVATION);
		switchTo(new FPUStateReserving(filePartUpload, false, uploadPriority));
	}
	
	@Override
	public void filePartReserved(URI uploadURI) {
		// The reservation is marked completed, then the active flag and priority carry over, and
		// the URI is what the upload step needs.
		filePartUpload.getStatusMonitor().actionCompleted(FilePartUploadStatusMonitor.Action.RESERVATION);
		switchTo(new FPUStateUploading(filePartUpload, active, uploadPriority, uploadURI));
	}

	@Override
	public void filePartReservationFailed(boolean retriable) {
		// A retriable failure rebuilds this state with the same active flag and priority, so an
		// active copy asks for a new reservation; any other failure ends the part as failed.
		if (retriable) {
			switchTo(new FPUStateReserving(filePartUpload, active, uploadPriority));
		} else {
			fail("Failed to reserve file part for upload");
		}
	}
	
	
}
