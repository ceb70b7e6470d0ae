/*
 * Records each change in the number of active upload connections as a timed entry in a queue, and
 * turns the entries older than a given moment into a time-weighted average. increaseCount and
 * decreaseCount add entries under the object lock. getAverageAndReset consumes the entries before
 * its cutoff and keeps the last level as the starting point for the next call, so calls made one
 * after another cover adjoining time spans.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks active connections (how many connections were active in what time span)
 * and calculates average number of active connections for a particular time
 * slice.
 */
class ActiveConnectionsTracker {

    /**
     * Pending changes, added under the lock and consumed only by getAverageAndReset; times are
     * milliseconds on the System.nanoTime clock.
     */
    private final ConcurrentLinkedQueue<ActiveConnectionsChange> changes = new ConcurrentLinkedQueue<>();
    private final AtomicInteger connectionsCount = new AtomicInteger();

    /**
     * Level carried over from the previous average, stamped with that call's cutoff; null until a
     * call finds an entry.
     */
    private ActiveConnectionsChange lastProcessedChange = null;

    synchronized int increaseCount() {
        ActiveConnectionsChange change = new ActiveConnectionsChange(connectionsCount.incrementAndGet());
        changes.add(change);
        return change.connections;
    }

    synchronized int decreaseCount() {
        ActiveConnectionsChange change = new ActiveConnectionsChange(connectionsCount.decrementAndGet());
        changes.add(change);
        return change.connections;
    }

    /**
     * Calculates average value for current time and removes all of the old data.
     */
    double getAverageAndReset() {
        return getAverageAndReset(System.nanoTime() / 1_000_000L);
    }

    /**
     * Calculates average value for particular time and removes all of the old data.
     */
    synchronized double getAverageAndReset(final long now) {
        long totalTime = 0;
        long sum = 0;

        ActiveConnectionsChange previous = lastProcessedChange;
        ActiveConnectionsChange current = null;
        // Each entry before now weights the previous level by how long it lasted; entries at or
        // after now stay queued. Example: a carried level of 2 at 0, an entry of 3 at 1000 and now
        // at 3000 give a sum of 2*1000 + 3*2000 = 8000 over 3000 ms, an average of about 2.67.
        while ((current = changes.peek()) != null && current.changeTime < now) {
            if (previous != null) {
                totalTime += current.changeTime - previous.changeTime;
                sum += (current.changeTime - previous.changeTime) * previous.connections;
            }
            previous = changes.poll();
        }

        if (previous != null) {
            totalTime += now - previous.changeTime;
            sum += (now - previous.changeTime) * previous.connections;
            lastProcessedChange = new ActiveConnectionsChange(previous.connections, now);
        }

        // With nothing ever recorded, or with now equal to the last change time, the result is 0
        // instead of a division by zero.
        if (totalTime == 0) {
            return 0;
        } else {
            return sum * 1.0 / totalTime;
        }
    }

    static class ActiveConnectionsChange {
        private final int connections;
        private final long changeTime;

        ActiveConnectionsChange(final int connections) {
            this.connections = connections;
            changeTime = System.nanoTime() / 1_000_000L;
        }

        ActiveConnectionsChange(final int connections, final long changeTime) {
            this.connections = connections;
            this.changeTime = changeTime;
        }
    }
}
