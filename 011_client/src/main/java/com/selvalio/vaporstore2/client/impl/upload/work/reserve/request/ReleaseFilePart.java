/*
 * Holds a file path, a part number and an optional eTag as an upload work request. All three
 * fields are final and set only in the constructor.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

public class ReleaseFilePart extends UploadWorkRequest {

	private final VsPath filePath;
	private final int partNumber;
	private final String eTag;
	
	public ReleaseFilePart(VsPath filePath, int partNumber, String eTag) {
		this.filePath = filePath;
		this.partNumber = partNumber;
		this.eTag = eTag;
	}
	
	public VsPath getFilePath() {
		return filePath;
	}

	public int getPartNumber() {
		return partNumber;
	}

	public String geteTag() {
		return eTag;
	}

	/**
	 * A null eTag means the part was not uploaded. Any non-null value, even an empty string,
	 * counts as uploaded.
	 */
	public boolean isPartUploaded() {
		return eTag != null;
	}

	@Override
	public String toString() {
		return "ReleaseFilePart [filePath=" + filePath + ", partNumber="
				+ partNumber + ", eTag=" + eTag + "]";
	}
}
