/*
 * Immutable identity of one upload: an id and a display name, both required to be non-null, with
 * NullPointerException thrown otherwise. Equality and hash code use the id alone, so two transfers
 * with the same id but different names are equal; toString gives the name.
 */
package com.selvalio.vaporstore2.client.data;

public class UploadTransfer {

	private final String uploadId;
	private final String uploadName;

	public UploadTransfer(String uploadId, String uploadName) {
		if (uploadId == null) {
			throw new NullPointerException("Upload ID is required.");
		}
		if (uploadName == null) {
			throw new NullPointerException("Upload name is required");
		}
		this.uploadId = uploadId;
		this.uploadName = uploadName;
	}

	public String getId() {
		return uploadId;
	}

	public String getName() {
		return uploadName;
	}

	@Override
	public String toString() {
		return uploadName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		return uploadId.equals(((UploadTransfer) obj).uploadId);
	}

	@Override
	public int hashCode() {
		return uploadId.hashCode();
	}

}
