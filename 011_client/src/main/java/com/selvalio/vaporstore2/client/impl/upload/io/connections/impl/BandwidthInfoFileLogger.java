/*
 * Writes each BandwidthInfo as a tab-separated row of time, period, connections and speed to the
 * logger named SBG-UPLOAD-SPEED. The header row is written once at info level when the class is
 * initialised, and rows are written only when that logger has debug enabled.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BandwidthInfoFileLogger {

	private static final Logger fileLogger = LoggerFactory.getLogger("SBG-UPLOAD-SPEED");
	private static final String SEPARATOR = "\t";
	private static final String FILE_HEADER = "time" + SEPARATOR +
		"period" + SEPARATOR +
		"connections" + SEPARATOR +
		"speed";
	private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat( "yyyy.MM.dd HH.mm.ss" );

	static {
		fileLogger.info(FILE_HEADER);
	}

	static void log(final BandwidthInfo bandwidthInfo) {
		if (!fileLogger.isDebugEnabled()) {
			return;
		}

		StringBuilder sb = new StringBuilder();

		// The timestamp is on the nanoTime clock in milliseconds; it is moved onto the wall clock.
		Date date = new Date(System.currentTimeMillis() - System.nanoTime() / 1_000_000L + bandwidthInfo.getTimestamp());
		// SimpleDateFormat is not thread-safe, so the shared instance is used only under its own
		// lock.
		synchronized (DATE_TIME_FORMAT) {
			sb.append(DATE_TIME_FORMAT.format(date));
		}
		sb.append(SEPARATOR);
		sb.append(bandwidthInfo.getLogPeriodSeconds());
		sb.append(SEPARATOR);
		sb.append(bandwidthInfo.getActiveConnections());
		sb.append(SEPARATOR);
		sb.append(bandwidthInfo.getAverageSpeed());

		fileLogger.debug(sb.toString());
	}
}
