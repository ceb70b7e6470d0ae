package com.selvalio.vaporstore2.client.impl.upload.io.monitor;

/**
 * Callbacks run before and after each write to a monitored stream, receiving millisecond
 * timestamps and the byte count.
 */
public interface OutputStreamMonitor {
    void beforeWrite(long timestamp, int len);

    void afterWrite(long startTimestamp, long endTimestamp, int len);
}
