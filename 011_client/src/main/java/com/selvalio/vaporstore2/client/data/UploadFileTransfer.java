/*
 * Value describing one file to upload: its source URL, target VsPath and size. Equality and
 * hashing use only vsPath, while ordering compares URL strings. Two transfers to the same path
 * from different URLs are therefore equal yet compare non-zero.
 */
package com.selvalio.vaporstore2.client.data;

import com.selvalio.vaporstore2.api.fs.VsPath;

import java.net.URL;

public class UploadFileTransfer implements Comparable<UploadFileTransfer> {

	private final URL fileLocation;
	private final VsPath vsPath;

	private final long size;

	public UploadFileTransfer(URL fileLocation, VsPath vsPath, long size) {
		super();
		// Null arguments fail here with NullPointerException, so the final fields are never null
		// afterwards.
		if (fileLocation == null)
			throw new NullPointerException();
		if (vsPath == null)
			throw new NullPointerException();
		this.fileLocation = fileLocation;
		this.vsPath = vsPath;
		this.size = size;
	}

	public URL getFileLocation() {
		return fileLocation;
	}

	public VsPath getVsPath() {
		return vsPath;
	}

	public long getSize() {
		return size;
	}

	@Override
	public int compareTo(UploadFileTransfer t) {
		// Lexicographic on the URL text, so sorted collections order transfers by source location.
		return fileLocation.toString().compareTo(t.fileLocation.toString());
	}

	@Override
	public String toString() {
		return "UploadFileTransfer [vsPath=" + vsPath + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UploadFileTransfer other = (UploadFileTransfer) obj;
		if (vsPath == null) {
			if (other.vsPath != null)
				return false;
		} else if (!vsPath.equals(other.vsPath))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash from vsPath alone, matching equals.
		result = prime * result + ((vsPath == null) ? 0 : vsPath.hashCode());
		return result;
	}

}
