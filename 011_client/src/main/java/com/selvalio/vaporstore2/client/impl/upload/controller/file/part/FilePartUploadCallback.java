/*
 * Lets a part upload report success or failure by part number.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part;

public interface FilePartUploadCallback {
	
	void filePartUploaded(int partNumber);
	
	void filePartUploadFailed(int partNumber, String message);

}
