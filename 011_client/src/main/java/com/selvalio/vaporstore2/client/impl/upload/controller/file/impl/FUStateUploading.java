/*
 * Upload stage that splits the stored file into parts and tracks the parts still outstanding in a
 * map keyed by part number. Parts the server already holds are registered as completed, and the
 * rest become FilePartUpload objects that are started or stopped together whenever this state is
 * entered. Each part success removes its entry, and once the map is empty UPLOAD is marked
 * completed and closing follows. A part failure stops the remaining parts and fails the file.
 * Start and stop pass the same map to the new instance, so in-flight part objects survive the
 * switch.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

import com.selvalio.vaporstore2.PartState;
import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.fs.StorageNode;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUpload;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;

import java.util.HashMap;
import java.util.Map;

class FUStateUploading extends FUState {
	private final int uploadPriority;
	private final Map<Integer, FilePartUpload> partUploads;

	/**
	 * Characters used in the storage node's parts string for waiting, uploading and finished
	 * parts; only finished parts are skipped.
	 */
	private final static char PART_WAITING = '.';
	private final static char PART_UPLOADING = 'u';
	private final static char PART_FINISHED = 'F';

	FUStateUploading(FileUploadImpl fileUpload, boolean active, int uploadPriority, StorageNode storageNode) {
		super(fileUpload, active);
		this.uploadPriority = uploadPriority;

		partUploads = new HashMap<Integer, FilePartUpload>();
		for (int partNumber = 0; partNumber < storageNode.getPartCount(); partNumber++) {
			// Every part except the last has the node's part size, and the last takes the
			// remainder. For size 25, part size 10 and three parts, this gives sizes 10, 10 and 5
			// at offsets 0, 10 and 20.
			long partSize = partNumber < storageNode.getPartCount() - 1 ? storageNode.getPartSize() : (storageNode.getSize() - ((storageNode.getPartCount() - 1) * storageNode.getPartSize()));
			boolean completed = getPartState(storageNode.getParts(), partNumber).equals(PartState.FINISHED);

			if (completed) {
				fileUpload.registerInitiallyCompletedPart(partNumber, partNumber * storageNode.getPartSize(), partSize);
			} else {
				FilePartUpload fpu = fileUpload.createFilePartUpload(partNumber, partNumber * storageNode.getPartSize(), partSize, active);
				partUploads.put(partNumber, fpu);
			}
		}
		// Called after every part has been either registered or created, so the monitor knows the
		// part list is complete.
		fileUpload.getStatusMonitor().allPartsAdded();
	}

	/**
	 * Same layout built from an UploadRecord, which supplies each part's size directly instead of
	 * deriving the last one.
	 */
	FUStateUploading(FileUploadImpl fileUpload, boolean active, int uploadPriority, UploadRecord uploadRecord) {
		super(fileUpload, active);
		this.uploadPriority = uploadPriority;

		partUploads = new HashMap<Integer, FilePartUpload>();
		for (int partNumber = 0; partNumber < uploadRecord.getPartCount(); partNumber++) {
			boolean completed = uploadRecord.getPartState(partNumber).equals(PartState.FINISHED);

			if (completed) {
				fileUpload.registerInitiallyCompletedPart(partNumber, partNumber * uploadRecord.getPartSize(), uploadRecord.getPartSize(partNumber));
			} else {
				FilePartUpload fpu = fileUpload.createFilePartUpload(partNumber, partNumber * uploadRecord.getPartSize(), uploadRecord.getPartSize(partNumber), active);
				partUploads.put(partNumber, fpu);
			}
		}
		fileUpload.getStatusMonitor().allPartsAdded();
	}

	/**
	 * Reuses the existing map rather than rebuilding the parts, which keeps progress across start
	 * and stop.
	 */
	private FUStateUploading(FileUploadImpl fileUpload, boolean active, int uploadPriority, Map<Integer, FilePartUpload> partUploads) {
		super(fileUpload, active);
		this.uploadPriority = uploadPriority;
		this.partUploads = partUploads;
	}

	@Override
	protected void initState() {
		for (FilePartUpload fpu : partUploads.values()) {
			if (active) {
				fpu.start(uploadPriority);
			} else {
				fpu.stop();
			}
		}

		// If every part was already finished, the map starts empty and the state goes straight to
		// closing from here.
		checkIfAllPartsAreUploaded();
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}

		switchTo(new FUStateUploading(fileUpload, true, uploadPriority, partUploads));
	}

	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}

		fileUpload.getStatusMonitor().actionRetry(FileUploadStatusMonitor.Action.UPLOAD);

		switchTo(new FUStateUploading(fileUpload, false, uploadPriority, partUploads));
	}

	@Override
	public void filePartUploaded(int partNumber) {
		// A part number not in the map is only logged, and the completion check still runs.
		if (partUploads.remove(partNumber) == null) {
			logger.warn("Unknow part uploaded: {}", partNumber);
		}

		checkIfAllPartsAreUploaded();
	}

	@Override
	public void filePartUploadFailed(int partNumber, String message) {
		// A failure for an unknown part is logged and otherwise ignored. A known failure stops
		// every other outstanding part before the file fails, with continuation not forbidden.
		if (partUploads.remove(partNumber) == null) {
			logger.warn("Unknow part failed to upload: part={}, message={}", partNumber, message);
		} else {
			for (FilePartUpload fpu : partUploads.values()) {
				fpu.stop();
			}

			fail("Failed to upload file (part = " + partNumber + " , message = " + message + " )", false);
		}
	}

	private void checkIfAllPartsAreUploaded() {
		if (partUploads.isEmpty()) {
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.UPLOAD);
			switchTo(new FUStateClosingUpload(fileUpload, active, uploadPriority));
		}
	}

	/**
	 * Reads the character for partNumber from the parts string, which must hold at least one
	 * character per part. An unrecognised character throws IllegalStateException.
	 */
	private static PartState getPartState(String parts, int partNumber) {
		return partStateFromChar(parts.charAt(partNumber));
	}

	private static PartState partStateFromChar(char c) {
		switch (c) {
		case PART_WAITING:
			return PartState.WAITING;
		case PART_UPLOADING:
			return PartState.UPLOADING;
		case PART_FINISHED:
			return PartState.FINISHED;
		}
		throw new IllegalStateException("Unknown part state character: " + c);
	}

}
