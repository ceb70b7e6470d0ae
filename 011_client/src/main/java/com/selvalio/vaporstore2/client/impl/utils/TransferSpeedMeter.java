package com.selvalio.vaporstore2.client.impl.utils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ring buffer of bytes per second, with second t stored at t % length. It covers seconds
 * transferDataEnd - length + 1 through transferDataEnd. Millisecond times must come from
 * System.nanoTime()/1000000, the same base as the constructor.
 */
public class TransferSpeedMeter {

    private static final Logger logger = LoggerFactory.getLogger(TransferSpeedMeter.class);
    
	private static final int DEFAULT_SECONDS_TO_TRACK = 30; // seconds
	
	private long[] transferData;
	private long transferDataEnd;
	
	public TransferSpeedMeter() {
		this(DEFAULT_SECONDS_TO_TRACK);
	}
	
	public TransferSpeedMeter(int secondsToTrack) {
		if (secondsToTrack < 1) throw new IllegalArgumentException("Cannot track less than one second.");
		transferData = new long[secondsToTrack];
		Arrays.fill(transferData, 0);
		transferDataEnd = System.nanoTime()/1000000/1000;
	}
	
	/**
	 * Spreads the bytes evenly over the seconds touched, and the integer remainder goes to the
	 * last second. For example, 1000 bytes over 2500 ms touch 3 seconds at 333 each, plus 1 in the
	 * last second.
	 */
	public synchronized void update(long startTimeMillis, long endTimeMillis, long transferSize) {
		if (transferSize < 0) throw new IllegalArgumentException("Negative transfer size: " + transferSize);
		if (transferSize == 0) return;
		if (endTimeMillis < startTimeMillis) throw new IllegalArgumentException("The end time is before the start time.");
		if (endTimeMillis == startTimeMillis) endTimeMillis += 1; // never divide by zero
		
		long endTimeSeconds = endTimeMillis / 1000;
		moveEndTo(endTimeSeconds); // (potentially) discard old data, shift all items for difference in time
		
		// if the update is too old to even register, return.
		if (transferDataEnd - endTimeSeconds >= (long)transferData.length) return;
		
		long transferTimeSeconds = Math.round(Math.ceil((double)(endTimeMillis-startTimeMillis)/1000.0));
		long startTimeSeconds = endTimeSeconds - transferTimeSeconds + 1; // rounding up, adding one for inclusive ranges
		
		long transferPerSecond = transferSize / transferTimeSeconds;
		long roundingError = transferSize - transferTimeSeconds * transferPerSecond;
		
		// Seconds that have already left the window are not credited.
		int updateStartIndex = indexFor(Math.max(startTimeSeconds, transferDataEnd - transferData.length + 1)); // don't account for tracked time before the start of the transfer
		int updateEndIndex = indexFor(endTimeSeconds);
		
		if (updateStartIndex <= updateEndIndex) {
			for (int i = updateStartIndex; i <= updateEndIndex; i++) transferData[i] += transferPerSecond;
		} else {
			for (int i = updateStartIndex; i < transferData.length; i++) transferData[i] += transferPerSecond;
			for (int i = 0; i <= updateEndIndex; i++) transferData[i] += transferPerSecond;
		}
		
		transferData[updateEndIndex] += roundingError;
	}

	/**
	 * Counts the bytes as a 1 ms transfer ending now.
	 */
	public void update(long transferSize) {
		long now = System.nanoTime()/1000000;
		update(now-1, now, transferSize);
	}
	
	public TransferSpeed getSpeed(int periodSeconds) {
		return getSpeed(periodSeconds, System.nanoTime()/1000000);
	}
	
	public int getNumberOfTrackingSeconds() {
	    return transferData.length;
	}
	
	/**
	 * periodEnd is in milliseconds, and the period is the whole tracked window.
	 */
	public TransferSpeed getSpeed(long periodEnd) {
		return getSpeed(transferData.length, periodEnd);
	}
	
	/**
	 * Moving the window forward first makes idle seconds read as 0 rather than stale data.
	 */
	public synchronized TransferSpeed getSpeed(int periodSeconds, long periodEnd) {
		if (periodSeconds < 0) throw new IllegalArgumentException("Negative number of seconds");
		if (periodSeconds > transferData.length) periodSeconds = transferData.length;
		long endTimeSeconds = periodEnd / 1000;
		moveEndTo(endTimeSeconds);
		
		// if all the data for the period has been dropped, we had no data for it
		if (transferDataEnd - endTimeSeconds >= (long)transferData.length) return new TransferSpeed(endTimeSeconds, new long[]{});
		
		long startTimeSeconds = endTimeSeconds - periodSeconds + 1; // adding one for inclusive ranges
		
		int startIndex = indexFor(Math.max(startTimeSeconds, transferDataEnd - transferData.length + 1)); // don't measure time before the dawn of time
		int endIndex = indexFor(endTimeSeconds);
		if (startIndex <= endIndex) {
			return new TransferSpeed(endTimeSeconds, Arrays.copyOfRange(transferData, startIndex, endIndex+1));
		} else {
			//WrappingArray
			long[] returnValueBytes = new long[transferData.length - startIndex + endIndex + 1];
			for (int i = startIndex; i < transferData.length; i++) 	returnValueBytes[i - startIndex] = transferData[i];
			for (int i = 0; i <= endIndex; i++) 					returnValueBytes[transferData.length - startIndex + i] = transferData[i];
			return new TransferSpeed(endTimeSeconds, returnValueBytes);
		}
	}
	
	/**
	 * Only moves forward. Slots for newly entered seconds are cleared because they still hold data
	 * from one window length earlier. With length 30, moving from 100 to 103 clears indices 11
	 * through 13.
	 */
	private synchronized void moveEndTo(long endTimeInSeconds) {
		if (transferDataEnd >= endTimeInSeconds) return; // no need to move - we can still fit the new data
		
		if (endTimeInSeconds - transferDataEnd >= (long)transferData.length) {
			// we drop all the data
			Arrays.fill(transferData, 0);
		} else {
			
			int oldStartIndex = indexFor(transferDataEnd - transferData.length + 1);
			int newEndIndex = indexFor(endTimeInSeconds);
			
			if (newEndIndex >= oldStartIndex) {
				
				// we drop everything between oldStartIndex and the newEndIndex
				Arrays.fill(transferData, oldStartIndex, newEndIndex + 1, 0);
				
			} else {
				
				// all bytes up to newEndIndex
				Arrays.fill(transferData, 0, newEndIndex + 1, 0);
				// and all that after oldStartIndex
				Arrays.fill(transferData, oldStartIndex, transferData.length, 0);
			}
		}
		
		// move end of data
		transferDataEnd = endTimeInSeconds;
	}
	
	private int indexFor(long timeInSeconds) {
		return (int)(timeInSeconds % (long)transferData.length);
	}
	
	/**
	 * Logs seconds from oldest to newest.
	 */
	synchronized void debugLogAll() {
		int index = indexFor(transferDataEnd);
		int counter = 0;
		for (int i = index+1; i < transferData.length; i++) logger.debug(++counter + ".\t" + (transferDataEnd + counter - transferData.length) + "\t: " + transferData[i]);
		for (int i = 0; i <= index; i++) logger.debug(++counter + ".\t" + (transferDataEnd + counter - transferData.length) + "\t: " + transferData[i]);
	}
	
	/**
	 * Unlike TransferSpeed's average, leading zeros count here.
	 */
	public static double getAverage(long[] values) {
		if (values.length == 0) return 0;
		long totalValue = 0;
		for (int i = 0; i < values.length; i++) totalValue += values[i];
		return totalValue / (double) values.length;
	}

}
