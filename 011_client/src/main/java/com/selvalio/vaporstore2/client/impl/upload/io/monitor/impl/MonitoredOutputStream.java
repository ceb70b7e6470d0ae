/*
 * Wraps an output stream, counting the bytes written through it and timing each write.
 * CountingOutputStream calls beforeWrite before and afterWrite after each write. The monitors for
 * the writing thread are fetched from the controller at both points.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.monitor.impl;

import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitor;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;

import java.io.OutputStream;

import org.apache.commons.io.output.CountingOutputStream;

final class MonitoredOutputStream extends CountingOutputStream {
    private final OutputStreamMonitorController streamMonitorController;
    /**
     * Start of the current write. It stays at Long.MAX_VALUE until the first write.
     */
    private long startTime = Long.MAX_VALUE;

    MonitoredOutputStream(OutputStream monitoredStream, OutputStreamMonitorController streamMonitorController) {
        super(monitoredStream);
        this.streamMonitorController = streamMonitorController;
    }

    @Override
    protected void beforeWrite(int size) {
        // Keeps CountingOutputStream's byte counting.
        super.beforeWrite(size);
        // Milliseconds derived from nanoTime, which only measures elapsed time and is not a
        // wall-clock time.
        startTime = System.nanoTime() / 1000000;
        for (OutputStreamMonitor monitor : streamMonitorController.getStreamMonitors()) {
            monitor.beforeWrite(startTime, size);
        }
    }

    @Override
    protected void afterWrite(int size) {
        long endTime = System.nanoTime() / 1000000;
        for (OutputStreamMonitor monitor : streamMonitorController.getStreamMonitors()) {
            monitor.afterWrite(startTime, endTime, size);
        }
    }
}
