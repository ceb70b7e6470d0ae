/*
 * Holds a destination file path and part number as an upload work request. Both fields are final,
 * and unlike the release request it carries no eTag, since nothing has been uploaded yet.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve.request;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkRequest;

public class ReserveFilePart extends UploadWorkRequest {

	private final VsPath filePath;
	private final int partNumber;
	
	public ReserveFilePart(VsPath filePath, int partNumber) {
		this.filePath = filePath;
		this.partNumber = partNumber;
	}

	public VsPath getFilePath() {
		return filePath;
	}

	public int getPartNumber() {
		return partNumber;
	}

	@Override
	public String toString() {
		return "ReserveFilePart [filePath=" + filePath + ", partNumber="
				+ partNumber + "]";
	}
}
