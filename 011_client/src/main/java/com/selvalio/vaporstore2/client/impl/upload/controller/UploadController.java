package com.selvalio.vaporstore2.client.impl.upload.controller;

/**
 * Uploads a batch of files. start resumes after stop, while clear also stops uploading and drops
 * internal caches.
 */
public interface UploadController {
	/**
	 * Starts or resume the process of uploading files.
	 * 
	 * @param uploadPriority
	 *            the upload priority
	 * @throws InterruptedException
	 *             if interrupted while waiting
	 */
	public void start(int uploadPriority) throws InterruptedException;

	/**
	 * Pauses the process of uploading files.
	 * 
	 * @throws InterruptedException
	 *             if interrupted while waiting
	 */
	public void stop() throws InterruptedException;

	/**
	 * Stops uploading and clears all internal caches.
	 */
	public void clear();
}
