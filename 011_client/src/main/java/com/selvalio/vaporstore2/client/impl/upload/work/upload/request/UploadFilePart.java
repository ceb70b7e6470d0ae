/*
 * Describes one part of a source to upload: the bytes of the source URL from position up to
 * position plus length, the destination path, the part number and the URI the bytes are sent to.
 * All fields are final.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.upload.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

import java.net.URI;
import java.net.URL;

public class UploadFilePart extends UploadWorkRequest {

	private final URL sourceLocation;
	/**
	 * Byte offset into the source. FilePartUploader skips this many bytes before sending.
	 */
	private final long position;
	/**
	 * Number of bytes passed to the uploader as the part's size.
	 */
	private final long length;
	private final VsPath destinationPath;
	private final int partNumber;
	private final URI uploadUri;
	
	public UploadFilePart(URL sourceLocation, long position, long length,
			VsPath destinationPath, int partNumber, URI uploadUri) {
		this.sourceLocation = sourceLocation;
		this.position = position;
		this.length = length;
		this.destinationPath = destinationPath;
		this.partNumber = partNumber;
		this.uploadUri = uploadUri;
	}
	
	public URL getSourceLocation() {
		return sourceLocation;
	}

	public long getPosition() {
		return position;
	}

	public long getLength() {
		return length;
	}
	
	public VsPath getDestinationPath() {
		return destinationPath;
	}

	public int getPartNumber() {
		return partNumber;
	}

	public URI getUploadUri() {
		return uploadUri;
	}

	@Override
	public String toString() {
		// Position, length and uploadUri are left out, so two parts of one file differ in this
		// text only by part number.
		return "UploadFilePart [sourceLocation=" + sourceLocation
				+ ", destinationPath=" + destinationPath + ", partNumber="
				+ partNumber + "]";
	}
}
