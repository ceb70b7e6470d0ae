/*
 * Single client facade that forwards every VSClient call unchanged to one of four collaborators
 * injected by Guice into its fields: AuthClient for login and session lookup, FSClient for
 * file-tree operations, DownloadClient for downloads and UploadClient for uploads and upload
 * settings. The class keeps no state besides these references and adds no checks, so arguments,
 * results and exceptions are exactly those of the delegate. The fields are set by Guice field
 * injection after construction, so an instance built with plain new has null delegates and its
 * methods would throw NullPointerException.
 */
package com.selvalio.vaporstore2.client.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.client.AuthClient;
import com.selvalio.vaporstore2.client.DownloadClient;
import com.selvalio.vaporstore2.client.FSClient;
import com.selvalio.vaporstore2.client.UploadClient;
import com.selvalio.vaporstore2.client.VSClient;
import com.selvalio.vaporstore2.client.data.DownloadTransferStatus;
import com.selvalio.vaporstore2.client.data.UploadRequest;
import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;
import com.selvalio.vaporstore2.client.exception.VSAuthException;
import com.selvalio.vaporstore2.impl.http.RangeSpec;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VSClientImpl implements VSClient {
	private static final Logger logger = LoggerFactory
			.getLogger(VSClientImpl.class);

	/**
	 * Handles the upload lifecycle; the speed limit and connection count setters forward here too,
	 * so those settings live in this shared delegate, not in this class.
	 */
	@Inject
	private UploadClient uploadClient;

	@Inject
	private DownloadClient downloadClient;

	/**
	 * Serves stat, list, root, mkdir, create, read, copy, move, delete and both attribute updates.
	 */
	@Inject
	private FSClient fsClient;

	@Inject
	private AuthClient authClient;

	@Override
	public Session login(String username, String password)
			throws VSAuthException {
		return authClient.login(username, password);
	}

	@Override
	public Session whois(String sessionId) throws VSAuthException {
		return authClient.whois(sessionId);
	}

	@Override
	public FsNode stat(VsPath path, Session session)
			throws AccessDeniedException, NotFoundException {
		return fsClient.stat(path, session);
	}

	@Override
	public Map<String, FsNode> list(VsPath path, Session session) {
		return fsClient.list(path, session);
	}

	@Override
	public Map<String, FsNode> root(Session session) {
		return fsClient.root(session);
	}

	@Override
	public DirNode mkdir(VsPath parentPath, String name, Session session) {
		return fsClient.mkdir(parentPath, name, session);
	}

	@Override
	public FileNode create(VsPath parentPath, String name, boolean autoRename,
			Session session) {
		return fsClient.create(parentPath, name, autoRename, session);
	}

	@Override
	public FileNode read(VsPath filePath, Session session) {
		return fsClient.read(filePath, session);
	}

	@Override
	public FileNode copy(VsPath filePath, VsPath targetParentPath,
			String newName, Session session) {
		return fsClient.copy(filePath, targetParentPath, newName, session);
	}

	@Override
	public FsNode move(VsPath path, VsPath targetParentPath, String newName,
			Session session) {
		return fsClient.move(path, targetParentPath, newName, session);
	}

	@Override
	public void delete(VsPath path, Session session) {
		fsClient.delete(path, session);
	}

	@Override
	public void updateFileAttribute(VsPath path, String key, String value,
			Session session) {
		fsClient.updateFileAttribute(path, key, value, session);
	}

	@Override
	public void updateFileAttributes(VsPath path, Map<String, String> attributes,
			Session session) {
		fsClient.updateFileAttributes(path, attributes, session);
	}

	/**
	 * With DownloadClientImpl as delegate, this first reads the file size from the server, then
	 * returns at once while a background thread fills the returned status object.
	 */
	@Override
	public DownloadTransferStatus download(final VsPath path,
			final File destinationFile, final Integer downloadThreads, final Session session) {
		return downloadClient.download(path, destinationFile, downloadThreads, session);
	}

	/**
	 * With DownloadClientImpl, this skips the server size lookup of the other overload; the given
	 * size fixes the destination file length and the byte ranges requested.
	 */
	@Override
	public DownloadTransferStatus download(final VsPath path,
			final File destinationFile, long size, final Integer downloadThreads, final Session session) {
		return downloadClient.download(path, destinationFile, size, downloadThreads, session);
	}

	/**
	 * Unlike download, this starts no thread and writes no file: it only returns the URI the
	 * delegate resolves for the path and range.
	 */
	@Override
	public URI directDownload(VsPath path, RangeSpec rangeSpec, Session session) {
		return downloadClient.directDownload(path, rangeSpec, session);
	}

	/**
	 * The returned UploadTransfer is the handle later passed to startUpload, stopUpload,
	 * removeUpload, getUploadStatus and uploadExists.
	 */
	@Override
	public UploadTransfer initUpload(UploadRequest uploadRequest,
			Session session) {
		return uploadClient.initUpload(uploadRequest, session);
	}

	@Override
	public void startUpload(final UploadTransfer upload, final Session session)
			throws InterruptedException {
		uploadClient.startUpload(upload, session);
	}

	@Override
	public void stopUpload(UploadTransfer upload, Session session)
			throws InterruptedException {
		uploadClient.stopUpload(upload, session);
	}

	@Override
	public void removeUpload(final UploadTransfer upload,
			final Session session) {
		uploadClient.removeUpload(upload, session);
	}

	@Override
	public UploadTransferStatus getUploadStatus(UploadTransfer upload) {
		return uploadClient.getUploadStatus(upload);
	}

	@Override
	public boolean uploadExists(UploadTransfer upload) {
		return uploadClient.uploadExists(upload);
	}

	@Override
	public void setUploadSpeedLimit(Long bytesPerSecond) {
		uploadClient.setUploadSpeedLimit(bytesPerSecond);
	}

	@Override
	public void setUploadConnectionsNumber(Integer numberOfConnections) {
		uploadClient.setUploadConnectionsNumber(numberOfConnections);
	}

	@Override
	public String importUpload(VsPath filePath, StorageCoordinates coords,
			Session session) {
		return uploadClient.importUpload(filePath, coords, session);
	}
}
