/*
 * Throttles every monitored upload stream to one shared rate by handing out consecutive time
 * slots. The constructor registers an inner monitor globally. Before each write it calls
 * reserveBandwidth, which pushes the shared reservedUntil forward by that write's transfer time
 * and returns when the write may start, and the writing thread sleeps until then. setSpeedLimit
 * swaps the limit under the object lock and rescales pending reservations. It then notifies
 * listeners outside that lock but under the listener set's own lock. All times are milliseconds
 * derived from System.nanoTime.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.throttle.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitor;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.exception.MonitorInterruptedException;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthSpeedLimit;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthThrottler;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.SpeedLimitChangeListener;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BandwidthThrottlerImpl implements BandwidthThrottler {

    private static final Logger logger = LoggerFactory.getLogger(BandwidthThrottlerImpl.class);

    /**
     * Guarded by its own monitor, separate from the object lock that guards speedLimit and
     * reservedUntil.
     */
    private final Set<SpeedLimitChangeListener> changeListeners = new HashSet<>();
    private BandwidthSpeedLimit speedLimit = BandwidthSpeedLimit.noLimit();
    /**
     * Millisecond time up to which bandwidth is already promised to earlier writes; set to -1
     * while no limit applies.
     */
    private long reservedUntil = System.nanoTime() / 1000000L;

    @Inject
    BandwidthThrottlerImpl(OutputStreamMonitorController streamMonitorController) {
        streamMonitorController.addGlobalStreamMonitor(new TransferSpeedThrottler());
    }

    @Override
    public void addListener(SpeedLimitChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.add(listener);
        }
    }

    @Override
    public void removeListener(SpeedLimitChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    @Override
    public boolean setSpeedLimit(BandwidthSpeedLimit newLimit) {
        // Rejecting null here keeps it from being logged and dereferenced inside changeLimit.
        if (newLimit == null) throw new NullPointerException();
        if (changeLimit(newLimit)) {
            notifyListeners();
            return true;
        }
        return false;
    }

    @Override
    public synchronized BandwidthSpeedLimit getSpeedLimit() {
        return speedLimit;
    }

    /**
     * Returns the start time granted to a write of the given size, or -1 when unlimited, which
     * makes the caller's wait negative so it does not sleep. Example at 1,000,000 B/s with
     * reservedUntil = 1000 and now = 900: a 65536-byte write starts at 1000, reservedUntil becomes
     * 1066, and the writer sleeps 100 ms.
     */
    private synchronized long reserveBandwidth(long now, long bytes) {
        if (speedLimit.isUnlimited()) {
            reservedUntil = -1;
            return -1;
        }

        // When the line is idle, reservedUntil lies in the past and the write starts now, so idle
        // time is not banked as credit.
        long startTime = Math.max(reservedUntil, now);
        reservedUntil = startTime + calculateTransferTime(bytes, speedLimit.getBytesPerSecond());
        return startTime;
    }

    private synchronized boolean changeLimit(BandwidthSpeedLimit newLimit) {
        // An equal limit returns false, so nothing is logged and no listener is notified.
        if (speedLimit.equals(newLimit)) return false;

        logger.info("Changing upload speed limit: old = {}, new = {}", speedLimit, newLimit);

        long now = System.nanoTime() / 1000000L;
        if (newLimit.isUnlimited()) {
            reservedUntil = -1;
        } else if (speedLimit.isUnlimited()) {
            // Coming from unlimited, reservedUntil is -1, so reservations restart from the current
            // time.
            reservedUntil = now;
        } else {
            long reservedFor = reservedUntil - now;
            if (reservedFor > 0) {
                // Rescales the still-pending reserved time by old rate over new rate, because
                // those bytes will now move at the new rate. For example, 500 ms pending at 2000
                // B/s becomes 1000 ms at 1000 B/s.
                reservedUntil = now + reservedFor * speedLimit.getBytesPerSecond() / newLimit.getBytesPerSecond();
                logger.debug("Bandwidth reservation time changed: old = {} ms, new = {} ms", reservedFor, reservedUntil - now);
            }
        }

        speedLimit = newLimit;
        return true;
    }

    private static long calculateTransferTime(double bytes, long speedLimitBytesPerSecond) {
        // bytes × 1000 / rate, rounded to the nearest millisecond; 1500 bytes at 1000 B/s gives
        // 1500 ms.
        return Math.round((bytes * 1000.) / speedLimitBytesPerSecond);
    }

    private void notifyListeners() {
        synchronized (changeListeners) {
            // If one listener throws, the exception is logged and the loop carries on with the
            // rest.
            for (SpeedLimitChangeListener listener : changeListeners) {
                try {
                    listener.speedLimitChanged();
                } catch (Exception ex) {
                    logger.error("Failed to notify speed limit change listener", ex);
                }
            }
        }
    }

    private class TransferSpeedThrottler implements OutputStreamMonitor {

        @Override
        public void beforeWrite(long beforeWriteTime, int writeSize) {
            long startTime = reserveBandwidth(beforeWriteTime, writeSize);
            // Zero or negative (unlimited, or the slot is already due) means the write proceeds at
            // once.
            long timeToWait = startTime - beforeWriteTime;
            if (timeToWait > 0) {
                try {
                    Thread.sleep(timeToWait);
                } catch (InterruptedException e) {
                    // The interrupt becomes an unchecked exception because beforeWrite declares
                    // none; it carries the cancellation out through the write call.
                    throw new MonitorInterruptedException(e);
                }
            }
        }

        @Override
        public void afterWrite(long beforeWriteTime, long afterWriteTime, int writeSize) {}

    }

}
