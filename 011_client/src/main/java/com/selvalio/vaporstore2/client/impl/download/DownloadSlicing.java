package com.selvalio.vaporstore2.client.impl.download;

/**
 * Download slicing definition.
 *
 */
public class DownloadSlicing {

	private long downloadSize;
	private int sliceCount;
	private long sliceSize;

	/**
	 * @param downloadSize file size in bytes
	 * @param preferredSliceCount preferred number of slices; actual can be lower, but not
	 *          higher
	 * @param minSliceSize minimal slice size
	 */
	public DownloadSlicing(long downloadSize, int preferredSliceCount, long minSliceSize) {

		this.downloadSize = downloadSize;
		sliceCount = preferredSliceCount;
		// preferredSliceCount must be positive, because 0 divides by zero. Only a lower bound is
		// applied here; slices are never split to cap their size.
		sliceSize = downloadSize / sliceCount;

		// For example, 1000 bytes with 4 preferred slices and a 300-byte minimum gives 250, so the
		// count drops to 3 and each slice is 333 bytes.
		while (sliceSize < minSliceSize) {
			sliceCount--;
			if (sliceCount == 0) {
				sliceCount = 1;
				sliceSize = downloadSize;
				break;
			}
			sliceSize = downloadSize / sliceCount;
		}
	}

	/**
	 * @return download size in bytes
	 */
	public long getDownloadSize() {
		return downloadSize;
	}

	/**
	 * @return number of slices; last slice can be of different size
	 */
	public int getSliceCount() {
		return sliceCount;
	}

	/**
	 * @return each slice size in bytes; except last one which can be different
	 */
	public long getSliceSize() {
		return sliceSize;
	}

	/**
	 * @return size of last slice; this can vary from {@link DownloadSlicing#getSliceSize()}
	 *         since the last slice also takes the division remainder
	 */
	public long getLastSliceSize() {
		return downloadSize - (sliceCount - 1) * sliceSize;
	}

	/**
	 * @param index slice index (0-based)
	 * @return offset of slice input stream in bytes
	 */
	public long getSliceStart(int index) {
		ensureValidSliceIndex(index);
		return index * sliceSize;
	}

	/**
	 * @param index slice index (0-based)
	 * @return end of slice input stream in bytes
	 */
	public long getSliceEnd(int index) {
		ensureValidSliceIndex(index);
		if (index < sliceCount - 1)
			return (index + 1) * sliceSize - 1;
		// The last slice always ends at the final byte, so it takes the division remainder. In the
		// 1000-byte example it covers 666 to 999.
		return downloadSize - 1;
	}

	private void ensureValidSliceIndex(int index) {
		if (0 <= index && index < sliceCount) return;
		throw new IndexOutOfBoundsException(String.format(
				"Slice number %d out of range 0-%d", index, sliceCount));
	}
}
