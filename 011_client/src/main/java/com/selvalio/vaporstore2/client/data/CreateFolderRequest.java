/*
 * Upload request for a folder, holding its tags and nested child requests. It passes the path,
 * zero and the tags to its superclass with nulls for the other arguments, and reports itself as a
 * folder.
 */
package com.selvalio.vaporstore2.client.data;

import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.Collection;
import java.util.Map;

public class CreateFolderRequest extends UploadFileRequest {

	private final Collection<UploadFileRequest> childUploads;

	public CreateFolderRequest(VsPath folderVsPath, Map<String, String> folderTags,
			Collection<UploadFileRequest> childUploads) {
		super(null, folderVsPath, 0l, folderTags, null);
		// Children are held as given, and UploadRequest recurses into them when applying global
		// tags.
		this.childUploads = childUploads;
	}

	public Collection<UploadFileRequest> getChildUploads() {
		return childUploads;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

}
