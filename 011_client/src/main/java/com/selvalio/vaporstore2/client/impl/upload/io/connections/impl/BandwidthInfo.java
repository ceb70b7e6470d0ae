/*
 * Immutable record of one logging round: when it was taken, how many seconds it covers, the
 * rounded average number of active connections and the rounded average transfer speed.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

class BandwidthInfo {
    /**
     * Milliseconds on the System.nanoTime clock, not wall-clock time; BandwidthInfoFileLogger
     * converts it when writing.
     */
    private final long timestamp;
    private final int logPeriodSeconds;
    private final int activeConnections;
    private final long averageSpeed;

    BandwidthInfo(
        final long timestamp,
        final int logPeriodSeconds,
        final int activeConnections,
        final long averageSpeed
    ) {
        this.timestamp = timestamp;
        this.logPeriodSeconds = logPeriodSeconds;
        this.activeConnections = activeConnections;
        this.averageSpeed = averageSpeed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLogPeriodSeconds() {
        return logPeriodSeconds;
    }

    public int getActiveConnections() {
        return activeConnections;
    }

    public long getAverageSpeed() {
        return averageSpeed;
    }

    @Override
    public String toString() {
        // The timestamp is left out of the text form.
        return "BandwidthInfo [seconds=" + logPeriodSeconds +
            ", activeConnections=" + activeConnections +
            ", averageSpeed=" + averageSpeed + "]";
    }
}
