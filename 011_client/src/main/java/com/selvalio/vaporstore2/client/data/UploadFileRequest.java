package com.selvalio.vaporstore2.client.data;

import com.selvalio.vaporstore2.api.fs.VsPath;

import java.net.URL;
import java.util.Map;

/**
 * One local file to upload to destinationPath, with the tags to set on it. The tag map is kept
 * as given, so tags added to it later (global tags) are set too. Equal by destination path.
 */
public class UploadFileRequest {

	private final URL source;
	private final VsPath destinationPath;
	private final Long fileSize;
	private final Map<String, String> fileTags;
	private final String destinationBucket;

	public UploadFileRequest(URL source, VsPath destinationPath, Long fileSize,
			Map<String, String> fileTags, String destinationBucket) {
		this.source = source;
		this.destinationPath = destinationPath;
		this.fileSize = fileSize;
		this.fileTags = fileTags;
		this.destinationBucket = destinationBucket;
	}

	public URL getSource() {
		return source;
	}

	public VsPath getDestinationPath() {
		return destinationPath;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public Map<String, String> getFileTags() {
		return fileTags;
	}

	public boolean hasFileTags() {
		return fileTags != null && !fileTags.isEmpty();
	}

	public String getDestinationBucket() {
		return destinationBucket;
	}

	public boolean isFolder() {
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [destinationPath=" + destinationPath + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UploadFileRequest other = (UploadFileRequest) obj;
		if (destinationPath == null) {
			if (other.destinationPath != null)
				return false;
		} else if (!destinationPath.equals(other.destinationPath))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return 31 + ((destinationPath == null) ? 0 : destinationPath.hashCode());
	}

}
