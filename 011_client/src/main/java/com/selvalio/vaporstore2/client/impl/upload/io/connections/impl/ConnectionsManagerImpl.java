/*
 * Chooses the allowed number of upload connections on a background daemon thread. When a fixed
 * number is set, the worker applies it each time it changes. With no fixed number, the worker
 * computes an optimum from the bandwidth logs, the current limit and the throttler's speed limit
 * every twenty seconds, and again right after each speed limit change. Callers only update the
 * worker's state and wake it; all calculation and all calls into the connections controller happen
 * on the worker thread.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsManager;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthThrottler;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.SpeedLimitChangeListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConnectionsManagerImpl implements ConnectionsManager, SpeedLimitChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionsManagerImpl.class);

    private static final int CALCULATION_PERIOD_IN_SECONDS = 20;

    private final BandwidthThrottler bandwidthThrottler;
    private final BandwidthLogger bandwidthLogger;
    private final ConnectionsController connectionsController;
    private final ConnectionsManagerWorker connectionsManagerWorker;

    @Inject
    ConnectionsManagerImpl(
        final BandwidthThrottler bandwidthThrottler,
        final BandwidthLogger bandwidthLogger,
        final ConnectionsController connectionsController
    ) {
        this.bandwidthThrottler = bandwidthThrottler;
        this.bandwidthLogger = bandwidthLogger;
        this.connectionsController = connectionsController;

        this.bandwidthThrottler.addListener(this);

        connectionsManagerWorker = new ConnectionsManagerWorker();
        connectionsManagerWorker.start();
    }

    @Override
    public void speedLimitChanged() {
        connectionsManagerWorker.speedLimitChanged();
    }

    @Override
    public void setUploadConnectionsNumber(final Integer numberOfConnections) {
        connectionsManagerWorker.setNumberOfConnections(numberOfConnections);
    }

    private class ConnectionsManagerWorker extends Thread {

        /**
         * Null means automatic calculation; any other value is the fixed limit to apply. Guarded
         * by this worker's monitor.
         */
        private Integer numberOfConnections;
        /**
         * Set with every notify and cleared when the worker wakes, so a change made while it
         * calculates outside its lock is not lost. Guarded by this worker's monitor.
         */
        private boolean changed;

        private ConnectionsManagerWorker() {
            super("ConnectionsManagerWorker");
            setDaemon(true);
            numberOfConnections = null;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    synchronized (this) {
                        // A change since the last wake-up is applied without waiting.
                        if (!changed && numberOfConnections == null) {
                            // In automatic mode this timeout gives a recalculation every twenty
                            // seconds even without a notify. When a fixed number is set, the plain
                            // wait ends only on a notify.
                            wait(20 * 1000L);
                        } else if (!changed) {
                            // We don't need to calculate automatically.
                            wait();
                        }
                        // Cleared inside the lock, so a change that arrives during the calculation
                        // below sets it again and the next pass skips the wait.
                        changed = false;
                    }
                } catch (InterruptedException ex) {
                    // After an interrupt, the calculation still runs once before the next wait.
                    logger.error(ex.getMessage(), ex);
                }

                try {
                    calculateOptimumNow();
                } catch (Exception ex) {
                    // Any exception, including the controller rejecting a limit below one, is
                    // logged and the loop goes on.
                    logger.error(ex.getMessage(), ex);
                }
            }
        }

        /**
         * Null is a valid value. If null is passed to the function
         * (no explicitly fixed number of connection) the automatic
         * optimal number of connections calculation will kick in
         * immediately.
         */
        private synchronized void setNumberOfConnections(
            final Integer numberOfConnections) {

            if (this.numberOfConnections == null && numberOfConnections == null) {
                // No need to recalculate, nothing has changed.
                return;
            }
            // A switch between fixed and automatic mode, or a different fixed value, wakes the
            // worker, while the same fixed value again is ignored. Example: 3 followed by 3 does
            // nothing, and 3 followed by null wakes the worker to recalculate automatically.
            if (this.numberOfConnections == null || numberOfConnections == null
                    || !this.numberOfConnections.equals(numberOfConnections)) {
                this.numberOfConnections = numberOfConnections;
                changed = true;
                notify();
            }
        }

        private synchronized void speedLimitChanged() {
            if (numberOfConnections != null) {
                logger.debug("There is user assigned number of "
                   + "connections, ignoring speed limit change");
                return;
            }

            changed = true;
            notify();
        }

        private void calculateOptimumNow() {

            // -1 marks that no new limit was chosen.
            int newOptimum = -1;

            // Only the mode is read under the lock. The logs and the calculation run outside it,
            // so setNumberOfConnections and speedLimitChanged are not held up.
            synchronized (this) {
                if (numberOfConnections != null) {
                    logger.debug("There is user assigned number of "
                            + "connections, no need to calculate"
                            + " (connections={})",
                            numberOfConnections);

                    newOptimum = numberOfConnections;
                }
            }

            if (newOptimum == -1) {
                List<BandwidthInfo> logs = bandwidthLogger.getLogs();
                // With no logged rounds there is nothing to base a limit on, so the current limit
                // is kept.
                if (logs.isEmpty()) {
                    return;
                }

                logger.debug("Calculating optimal number of upload connections");

                // Uses the current allowed limit, the throttler's speed limit, the kept rounds and
                // the average speed over the last twenty seconds.
                newOptimum = RoundingConnectionsCalculator
                    .calculateOptimalNumberOfConnections(
                        connectionsController.getAllowedConnectionsNumber(),
                        bandwidthThrottler.getSpeedLimit(),
                        logs, bandwidthLogger.getAverageSpeed(CALCULATION_PERIOD_IN_SECONDS)
                    );
            }

            if (newOptimum != -1) {
                // A fixed number is sent again on every wake-up; the controller returns early when
                // it equals the current limit.
                connectionsController.setAllowedConnectionsNumber(newOptimum);
            }
        }
    }
}
