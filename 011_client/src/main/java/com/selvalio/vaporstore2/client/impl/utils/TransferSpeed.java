/*
 * Holds bytes transferred for each of a run of consecutive seconds ending at a given second. The
 * add method merges two instances by aligning both series on a shared timeline and summing seconds
 * that overlap. The average ignores idle seconds before the first transfer, so a late start does
 * not dilute it.
 */
package com.selvalio.vaporstore2.client.impl.utils;

import java.util.Arrays;

public class TransferSpeed {
	
	/**
	 * This is an empty sentinel, and add returns the other operand when either side equals it. Any
	 * instance with end time -1 and an empty array compares equal to it.
	 */
	public static final TransferSpeed NULL_TRANSFER_SPEED = new TransferSpeed(-1, new long[] {});
	private final long endTimeSeconds;
	private final long[] bytesTransfered;
	
	public TransferSpeed(long endTimeSeconds, long[] bytesTransfered) {
		if (bytesTransfered == null) throw new NullPointerException();
		this.endTimeSeconds = endTimeSeconds;
		this.bytesTransfered = bytesTransfered;
	}
	
	public static TransferSpeed now(long ...bytesTransfered) {
		// System.nanoTime has an arbitrary origin, so this value is comparable only with other
		// nanoTime-based seconds.
		return new TransferSpeed(System.nanoTime() / 1000000 / 1000, bytesTransfered);
	}
	
	public long[] getBytesTransfered() {
		return Arrays.copyOf(bytesTransfered, bytesTransfered.length);
	}

	public double getAverageSpeed() {
		return getAverage(bytesTransfered);
	}
	
	public int getSecondsMeasured() {
		return bytesTransfered.length;
	}
	
	public TransferSpeed add(TransferSpeed that) {
		if (that == null || that.equals(NULL_TRANSFER_SPEED)) return this;
		if (this.equals(NULL_TRANSFER_SPEED)) return that;
		
		// Each series starts at its end minus its length. For example, this has end 10 and length
		// 3, so it starts at 7; that has end 12 and length 2, so it starts at 10. The result then
		// spans 7 to 12 with length 5: this fills indices 0 to 2 and, with an offset of -3, that
		// fills indices 3 and 4.
		long thisStart = this.endTimeSeconds - this.bytesTransfered.length;
		long thatStart = that.endTimeSeconds - that.bytesTransfered.length;
		
		long resultEndTimeSeconds = Math.max(this.endTimeSeconds, that.endTimeSeconds);
		long resultStartTimeSeconds = Math.min(thisStart, thatStart); 
		int thisStartDiff = (int) (resultStartTimeSeconds - thisStart);
		int thatStartDiff = (int) (resultStartTimeSeconds - thatStart);
		
		long[] resultBytesTransferred = new long[(int)(resultEndTimeSeconds - resultStartTimeSeconds)];
		for (int i = 0; i < resultBytesTransferred.length; i++) {
			resultBytesTransferred[i] = 0;
			
			int thisIndex = thisStartDiff + i;
			if (thisIndex >= 0 && thisIndex < this.bytesTransfered.length) {
				resultBytesTransferred[i] += this.bytesTransfered[thisIndex];
			}
			
			int thatIndex = thatStartDiff + i;
			if (thatIndex >= 0 && thatIndex < that.bytesTransfered.length) {
				resultBytesTransferred[i] += that.bytesTransfered[thatIndex];
			}
		}
		
		return new TransferSpeed(resultEndTimeSeconds, resultBytesTransferred);
	}
	
	private double getAverage(long[] values) {
		if (values.length == 0) return 0;
		
		int nonZeroValues = 0;
		long totalValue = 0;
		for (int i = 0; i < values.length; i++) {
			// Counting begins at the first nonzero second and then includes later zeros. For
			// example, [0, 0, 4, 0, 2] counts 3 seconds with a total of 6, giving an average of
			// 2.0.
			if (nonZeroValues != 0 || values[i] != 0) nonZeroValues++;
			if (nonZeroValues != 0 ) totalValue += values[i];
		}
		
		if (nonZeroValues == 0) return 0;
		return totalValue / (double) nonZeroValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(bytesTransfered);
		result = prime * result + (int) (endTimeSeconds ^ (endTimeSeconds >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TransferSpeed other = (TransferSpeed) obj;
		if (!Arrays.equals(bytesTransfered, other.bytesTransfered))
			return false;
		if (endTimeSeconds != other.endTimeSeconds)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "TransferSpeed [endTimeSeconds=" + endTimeSeconds + ", bytesTransfered="
				+ Arrays.toString(bytesTransfered) + "]";
	}
	
	
}
