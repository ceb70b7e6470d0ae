/*
 * Limits how many uploads run at once with a semaphore whose permit count follows the allowed
 * connections number, which starts at one. Uploads call waitForPermission before they start and
 * reportFinish when they are done, and each of these calls also updates the bandwidth logger's
 * count of active connections. setAllowedConnectionsNumber grows or shrinks the permits by the
 * difference from the current limit, then tells the registered listeners the new limit.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsLimitChangeListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionsControllerImpl implements ConnectionsController {

    private static final int INITIAL_NUMBER_OF_UPLOAD_CONNECTIONS = 1;
    private static final Logger logger = LoggerFactory.getLogger(ConnectionsControllerImpl.class);

    /**
     * Changed only under this object's lock, together with the matching semaphore adjustment, so
     * the two stay in step.
     */
    private int allowedConnectionsNumber = INITIAL_NUMBER_OF_UPLOAD_CONNECTIONS;
    private final ResizeableSemaphore connectionsSemaphore =
        new ResizeableSemaphore(allowedConnectionsNumber);

    private final ConcurrentMap<ConnectionsLimitChangeListener, Object> changeListeners =
        new ConcurrentHashMap<>();

    private final BandwidthLogger bandwidthLogger;

    @Inject
    ConnectionsControllerImpl(
        final BandwidthLogger bandwidthLogger
    ) {
        this.bandwidthLogger = bandwidthLogger;
    }

    @Override
    public void waitForPermission() throws InterruptedException {
        logger.debug("Requesting permission to start with upload");
        // Blocks until a permit is free; the active count goes up only after the permit is
        // granted.
        connectionsSemaphore.acquire();
        bandwidthLogger.numberOfActiveConnectionsIncreased();
        logger.debug("Proceeding with upload");
    }

    @Override
    public void reportFinish() {
        logger.debug("Upload completed");
        connectionsSemaphore.release();
        bandwidthLogger.numberOfActiveConnectionsDecreased();
    }

    @Override
    public void setAllowedConnectionsNumber(final int allowedConnectionsNumber) {
        if (allowedConnectionsNumber < 1) {
            throw new IllegalArgumentException();
        }

        synchronized (this) {
            // no change needed, bail out
            if (this.allowedConnectionsNumber == allowedConnectionsNumber) {
                return;
            }

            if (this.allowedConnectionsNumber > allowedConnectionsNumber) {
                logger.info("Reducing number of allowed connections from "
                        + "{} to {}",
                        this.allowedConnectionsNumber, allowedConnectionsNumber);
                // reducePermits takes effect at once and can push the available permits below zero
                // when more uploads are running than the new limit allows. Example: a limit of 4
                // with 4 uploads running, reduced to 2, leaves -2 available. Two releases bring it
                // back to 0, and the third release lets one waiting upload proceed.
                connectionsSemaphore.reducePermits(
                    this.allowedConnectionsNumber - allowedConnectionsNumber);

            } else {
                logger.info("Increasing number of allowed connections from "
                        + "{} to {}",
                        this.allowedConnectionsNumber, allowedConnectionsNumber);
                connectionsSemaphore.release(
                    allowedConnectionsNumber - this.allowedConnectionsNumber);
            }

            this.allowedConnectionsNumber = allowedConnectionsNumber;
        }

        // Listeners run after the lock is released, so a listener that calls back into this
        // controller does not block on it.
        notifyChangeListeners(allowedConnectionsNumber);
    }

    @Override
    public int getAllowedConnectionsNumber() {
        synchronized (this) {
            return allowedConnectionsNumber;
        }
    }

    @Override
    public boolean addListener(final ConnectionsLimitChangeListener listener) {
        // Returns false when the listener is already registered, so each listener is kept once and
        // called once per change.
        return changeListeners.putIfAbsent(listener, listener) == null;
    }

    @Override
    public void removeListener(final ConnectionsLimitChangeListener listener) {
        changeListeners.remove(listener);
    }

    private void notifyChangeListeners(final int allowedConnectionsNumber) {
        for (final ConnectionsLimitChangeListener listener : changeListeners.keySet()) {
            notifyChangeListener(listener, allowedConnectionsNumber);
        }
    }

    private void notifyChangeListener(
        final ConnectionsLimitChangeListener listener,
        final int allowedConnectionsNumber
    ) {
        try {
            listener.allowedConnectionsLimitChanged(allowedConnectionsNumber);
        } catch (Exception ex) {
            logger.error("Failed to notify change listener", ex);
        }
    }

    private static final class ResizeableSemaphore extends Semaphore {
        private static final long serialVersionUID = 6134782592076712282L;

        ResizeableSemaphore(int permits) {
            super(permits);
        }

        /**
         * Semaphore.reducePermits is protected; overriding it in this nested class lets the
         * enclosing controller call it.
         */
        @Override
        protected void reducePermits(int reduction) {
           super.reducePermits(reduction);
        }
    }
}
