/*
 * Counter of files, folders and total file bytes. Construction and updates are package-private, so
 * only code in this package can build or change it.
 */
package com.selvalio.vaporstore2.client.data;

public class UploadRequestSize {

	private int numberOfFiles = 0;

	private int numberOfFolders = 0;

	private long totalFileSize = 0;

	UploadRequestSize() {
	}

	public int getNumberOfFiles() {
		return numberOfFiles;
	}

	public int getNumberOfFolders() {
		return numberOfFolders;
	}

	public long getTotalFileSize() {
		return totalFileSize;
	}

	void addFolder() {
		numberOfFolders++;
	}

	void addFile(long fileSize) {
		numberOfFiles++;
		// Accumulated as long; two files of 3 and 5 bytes give 8.
		totalFileSize += fileSize;
	}

}
