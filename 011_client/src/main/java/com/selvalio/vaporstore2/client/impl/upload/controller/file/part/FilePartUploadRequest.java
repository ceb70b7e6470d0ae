/*
 * Immutable description of one part of a file upload: where the bytes come from, where they go,
 * and which byte range of the source forms the part. Values are stored as given; the constructor
 * checks neither the range nor nulls, so callers keep position and length within the source.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part;

import com.selvalio.vaporstore2.api.fs.VsPath;

import java.net.URL;

/**
 * Part partNumber of a file upload: partLength bytes of source starting at byte partPosition.
 */
public class FilePartUploadRequest {

	private final URL source;
	private final VsPath destinationPath;
	private final int partNumber;
	private final long partPosition;
	private final long partLength;

	public FilePartUploadRequest(URL source, VsPath destinationPath, int partNumber,
			long partPosition, long partLength) {
		this.source = source;
		this.destinationPath = destinationPath;
		this.partNumber = partNumber;
		this.partPosition = partPosition;
		this.partLength = partLength;
	}

	public URL getSource() {
		return source;
	}

	public VsPath getDestinationPath() {
		return destinationPath;
	}

	public int getPartNumber() {
		return partNumber;
	}

	public long getPartPosition() {
		return partPosition;
	}

	public long getPartLength() {
		return partLength;
	}

	@Override
	public String toString() {
		// Source and byte range are left out, so parts of one file differ in the log only by
		// number.
		return "FilePartUploadRequest [destinationPath=" + destinationPath + ", partNumber="
				+ partNumber + "]";
	}
}
