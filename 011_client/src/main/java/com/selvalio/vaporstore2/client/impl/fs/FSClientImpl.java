/*
 * Implements the file-system client by forwarding calls to the injected VaporStoreService with the
 * caller's session; list, root, copy and move are not implemented and throw
 * UnsupportedOperationException.
 */
package com.selvalio.vaporstore2.client.impl.fs;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.FSClient;

import java.util.HashMap;
import java.util.Map;

public class FSClientImpl implements FSClient {

	/**
	 * Set by Guice field injection after construction, so an instance made with plain new has it
	 * null.
	 */
	@Inject
	private VaporStoreService vsStoreClient;

	@Override
	public FsNode stat(VsPath path, Session session) throws AccessDeniedException, NotFoundException {
		return vsStoreClient.stat(path, false, session);
	}

	@Override
	public Map<String, FsNode> list(VsPath path, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, FsNode> root(Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DirNode mkdir(VsPath parentPath, String name, Session session) {
		return vsStoreClient.mkdir(parentPath, name, session);
	}

	@Override
	public FileNode create(VsPath parentPath, String name, boolean autoRename, Session session) {
		return vsStoreClient.create(parentPath, name, autoRename, session);
	}

	@Override
	public FileNode read(VsPath filePath, Session session) {
		return vsStoreClient.read(filePath, session);
	}

	@Override
	public FileNode copy(VsPath filePath, VsPath targetParentPath, String newName, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FsNode move(VsPath path, VsPath targetParentPath, String newName, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete(VsPath path, Session session) {
		vsStoreClient.delete(path, session);
	}

	@Override
	public void updateFileAttribute(VsPath path, String key, String value, Session session) {
		// Sends one attribute as a plain string, without the versioned wrapping that
		// updateFileAttributes applies.
		vsStoreClient.setAttr(path, key, value, null, session);
	}

	@Override
	public void updateFileAttributes(VsPath path, Map<String, String> attributes, Session session) {
		// An empty map returns without calling the service; a null map fails here with
		// NullPointerException.
		if (attributes.isEmpty()) {
			return;
		}
		Map<String, VersionedValue> versionedAttributes = new HashMap<>();
		// Every value starts at VersionedValue.INITIAL_VERSION, so {"color": "red"} is sent as
		// color mapped to a VersionedValue of "red" at that initial version.
		for (Map.Entry<String, String> attributeEntry : attributes.entrySet()) {
			versionedAttributes.put(attributeEntry.getKey(), new VersionedValue(attributeEntry.getValue(), VersionedValue.INITIAL_VERSION));
		}
		vsStoreClient.setAttrs(path, versionedAttributes, session);
	}
}
