/*
 * Declares file-system operations on VsPath locations, each taking the caller's Session. Lookups
 * return FsNode values, listings return maps of nodes keyed by string, and the create calls return
 * DirNode or FileNode.
 */
package com.selvalio.vaporstore2.client;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.Map;

public interface FSClient {

	/**
	 * Only stat declares a throws clause here, naming AccessDeniedException and NotFoundException
	 * for callers to handle.
	 */
	public FsNode stat(VsPath vsPath, Session vaporStoreSession)
			throws AccessDeniedException, NotFoundException;

	public Map<String, FsNode> list(VsPath vsPath, Session vaporStoreSession);

	public Map<String, FsNode> root(Session vaporStoreSession);

	public DirNode mkdir(VsPath path, String directoryName, Session vaporStoreSession);

	public FileNode create(VsPath path, String fileName, boolean overwrite, Session vaporStoreSession);

	/**
	 * Copy yields a FileNode, while move below yields the more general FsNode.
	 */
	public FileNode copy(VsPath source, VsPath childDestination, String newFileName, Session vaporStoreSession);

	public FsNode move(VsPath source, VsPath childDestination, String newFileName, Session vaporStoreSession);

	public void delete(VsPath path, Session vaporStoreSession);

	public void updateFileAttribute(VsPath path, String attributeKey, String attributeValue, Session vaporStoreSession);

	/**
	 * Takes many key-value pairs at once, the map form of updateFileAttribute.
	 */
	public void updateFileAttributes(VsPath path, Map<String, String> attributes, Session vaporStoreSession);

	public FileNode read(VsPath path, Session vaporStoreSession);

	
}
