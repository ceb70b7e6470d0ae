/*
 * Collects upload bandwidth statistics. Every write on a monitored output stream updates a shared
 * speed meter, and the connections controller reports each upload start and finish to an
 * active-connections tracker. A daemon thread started from the constructor wakes every three
 * seconds and turns both into a BandwidthInfo for the whole seconds since the previous round. It
 * keeps the latest sixty entries that have active connections. getLogs and getAverageSpeed give
 * the results to the code that chooses the connection limit.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitor;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.selvalio.vaporstore2.client.impl.utils.TransferSpeedMeter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BandwidthLogger {

    private static final Logger logger = LoggerFactory.getLogger(BandwidthLogger.class);

    private static final int LOG_PERIOD_IN_SECONDS = 3;
    private static final int NUMBER_OF_LOGS_TO_KEEP = 60;

    private final TransferSpeedMeter globalTransferSpeedMeter;
    /**
     * Guarded by its own monitor, because the logger thread adds to it while other threads copy
     * it.
     */
    private final LinkedList<BandwidthInfo> logs = new LinkedList<>();
    private final ActiveConnectionsTracker activeConnectionsTracker;

    @Inject
    BandwidthLogger(
        final OutputStreamMonitorController streamMonitorController
    ) {
        globalTransferSpeedMeter = new TransferSpeedMeter(9);
        activeConnectionsTracker = new ActiveConnectionsTracker();
        streamMonitorController.addGlobalStreamMonitor(new GlobalTransferSpeedMonitor());

        new BandwidthLoggerThread().start();
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    List<BandwidthInfo> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    double getAverageSpeed(final int maxSeconds) {
        return globalTransferSpeedMeter.getSpeed(maxSeconds).getAverageSpeed();
    }

    void numberOfActiveConnectionsIncreased() {
        logger.debug("Number of active connections changed: {}",
            activeConnectionsTracker.increaseCount());
    }

    void numberOfActiveConnectionsDecreased() {
        logger.debug("Number of active connections changed: {}",
            activeConnectionsTracker.decreaseCount());
    }

    private void addLog(final BandwidthInfo log) {
        // We are not interested in zero speed logs.
        // Of course there might be some activity, but because
        // of averaging it is more clear to look only at exact
        // active periods.
        if (log.getActiveConnections() == 0) {
            return;
        }

        synchronized (logs) {
            logs.add(log);
            // Keeps at most sixty entries, about three minutes at one entry per three-second
            // round, and drops the oldest first.
            while (logs.size() > NUMBER_OF_LOGS_TO_KEEP) {
                logs.removeFirst();
            }
        }

        BandwidthInfoFileLogger.log(log);
        logger.debug("added log: " + log);
    }

    private final class GlobalTransferSpeedMonitor implements OutputStreamMonitor {

        @Override
        public void beforeWrite(final long beforeWriteTime, final int writeSize) {
            // Nothing to do here.
        }

        @Override
        public void afterWrite(final long beforeWriteTime, final long afterWriteTime, final int writeSize) {
            globalTransferSpeedMeter.update(beforeWriteTime, afterWriteTime, writeSize);
        }
    }

    private class BandwidthLoggerThread extends Thread {

        private static final int LOG_PERIOD_IN_MILLISECONDS = LOG_PERIOD_IN_SECONDS * 1000;

        private long lastLogTime;

        private BandwidthLoggerThread() {
            super("BandwidthLoggerThread");
            setDaemon(true);
        }

        @Override
        public void run() {
            // The first period starts at the current time rounded down to a whole second.
            lastLogTime = toLogTime(System.nanoTime() / 1_000_000L);

            while (true) {
                try {
                    // An interrupt is only logged and the loop keeps running, so this thread never
                    // ends on its own.
                    sleep(LOG_PERIOD_IN_MILLISECONDS);

                    logNow();

                } catch (InterruptedException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }

        private void logNow() throws InterruptedException {
            // Each period ends one second before now, rounded down to a whole second. Example:
            // starting at 10,500 ms gives a lastLogTime of 10,000. A round at 13,510 ms ends at
            // 12,000 and covers 2 seconds. The next round, at 16,520 ms, ends at 15,000 and covers
            // 3 seconds.
            long logTime = toLogTime(System.nanoTime() / 1_000_000L - 1000L);
            int secondsSinceLastLog = (int) ((logTime - lastLogTime) / 1000L);

            // This consumes tracker entries up to logTime, so each round averages only the span
            // since the previous round.
            int activeConnections =
                (int) Math.round(activeConnectionsTracker.getAverageAndReset(logTime));

            long speed = Math.round(
                globalTransferSpeedMeter
                    .getSpeed(secondsSinceLastLog, logTime)
                    .getAverageSpeed()
            );

            addLog(new BandwidthInfo(
                logTime, secondsSinceLastLog,
                activeConnections, speed));

            lastLogTime = logTime;
        }

        private long toLogTime(final long time) {
            return (time / 1_000L) * 1_000L;
        }
    }
}
