/*
 * Carries one chunk of downloaded bytes with the file offset it belongs at and the millisecond
 * times its reading began and ended, so a writer can place it in the file and measure speed.
 */
package com.selvalio.vaporstore2.client.impl.download.data;

public class Slice implements Comparable<Slice> { 

	private long filePos; 
	private byte[] buffer;
	/**
	 * Only the first length bytes of buffer hold data; the array itself can be larger.
	 */
	private int length;
	private long startTimeMillis;
	private long endTimeMillis;

	public Slice(long filePos, byte[] buffer, int length, long startTimeMillis, long endTimeMillis) {
		this.filePos = filePos;
		this.buffer = buffer;
		this.length = length;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
	}

	@Override
	public int compareTo(Slice other) {
		// Returns -1, 0 or 1, so for non-negative positions the slice nearer the start of the file
		// sorts first.
		return Long.signum(this.filePos - other.filePos);
	}

	public long getFilePos() {
		return filePos;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getLength() {
		return length;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}
}
