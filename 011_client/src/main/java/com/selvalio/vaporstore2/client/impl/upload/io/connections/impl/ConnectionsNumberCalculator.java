package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthSpeedLimit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses the next number of parallel upload connections from recent bandwidth samples. It keeps
 * no state between calls; every input arrives as an argument.
 */
class ConnectionsNumberCalculator {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionsNumberCalculator.class);

    /**
     * Every result is clamped to 1..128 by cutoffLimits, whatever the search step returns.
     */
    private static final int HARD_LIMIT_MAX_CONNECTIONS_NUM = 128;
    private static final int HARD_LIMIT_MIN_CONNECTIONS_NUM = 1;

    private static final long MINIMAL_EXPECTED_SPEED_PER_CONNECTION = Math.round(1024f * 800);

    // TODO play with the values for best performance, maybe find new strategy. If the best performance is around the
    // same value for too long, add more weight to higher number (up/down correction step)
    private static final double CORRECTION_STEP_UP = 1.5;
    /**
     * The steps multiply the count. Going up rounds with ceil and going down with floor, so 5
     * becomes 8 or 4. Going down from 1 gives floor(0.83) = 0, which the clamp lifts back to 1.
     */
    private static final double CORRECTION_STEP_DOWN = 0.83;

    /**
     * Returns currentOptimum unchanged when no connection count has at least two samples.
     */
    static int calculateOptimalNumberOfConnections(int currentOptimum,
                                                   BandwidthSpeedLimit uploadSpeedLimit,
                                                   List<BandwidthInfo> logs) {
        int optimalNumberOfConnections = currentOptimum;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("*************************************");
                for (BandwidthInfo currKLog : logs) {
                    logger.debug("* " + currKLog.getActiveConnections() + "|" + currKLog.getAverageSpeed() + " * ");
                }
                logger.debug("*************************************");
            }

            // packing upload speed samples between iterations
            SortedMap<Integer, Long> speeds = packSpeeds(logs);

            // find the optimal new number of connections
            if (uploadSpeedLimit.isUnlimited()) {
                logger.debug("Calculating optimal number of connections without upload limit.");
                optimalNumberOfConnections = findOptimum(currentOptimum, speeds);
            } else {
                logger.debug("Calculating optimal number of connections with the uplaod limit active.");
                // With a limit, the best group speed is compared with the configured bytes per
                // second. Without one, groups are only compared with each other.
                optimalNumberOfConnections = findOptimumWithLimit(currentOptimum, uploadSpeedLimit.getBytesPerSecond(),
                        speeds);
            }

            // after optimum is found and fine tuned, we make sure that the number is within limits (hard limits)
            optimalNumberOfConnections = cutoffLimits(optimalNumberOfConnections);

            if (optimalNumberOfConnections != currentOptimum) {
                logger.debug("correction has been made, new optimal number of connections = " +
                        optimalNumberOfConnections);
            } else {
                logger.debug("keeping the same optimal number of connections = " + optimalNumberOfConnections);
            }
        } catch (Throwable e) {
            // Throwable is caught so that no exception or error leaves this method. The value
            // assigned last, initially currentOptimum, is returned.
            logger.error("Failed to calculate optimal number of connections", e);
        }

        return optimalNumberOfConnections;
    }

    /**
     * @return squashed list of logs with key being the number of connections and value being the average speed of
     * the samples grouped under the same key (number of connections)
     */
    private static SortedMap<Integer, Long> packSpeeds(List<BandwidthInfo> logs) {
        // iterating over bandwidth logs to calculate average speed for every number of connections and we also count
        // size (number of samples) of each group
        Map<Integer, PackSpeedsTempResult> allSpeeds = new HashMap<>();
        // Samples are grouped by active connection count, with one accumulator per distinct count.
        for (BandwidthInfo currentLog : logs) {
            int connectionsCount = currentLog.getActiveConnections();
            PackSpeedsTempResult speedsTempResult = allSpeeds.get(connectionsCount);
            if (speedsTempResult == null) {
                speedsTempResult = new PackSpeedsTempResult();
                allSpeeds.put(connectionsCount, speedsTempResult);
            }
            speedsTempResult.addEntry(currentLog.getAverageSpeed());
        }

        // preparing speeds, now grouped by number of open connections and average speed. We use only those groups that
        // have more than 1 sample (those with just one have less reliable data)
        SortedMap<Integer, Long> speeds = new TreeMap<>();
        for (Map.Entry<Integer, PackSpeedsTempResult> allSpeedsEntry : allSpeeds.entrySet()) {
            // Groups with a single sample are dropped. If every count was seen only once, the map
            // is empty and both search methods keep the current number.
            if (allSpeedsEntry.getValue().getCount() > 1) {
                speeds.put(allSpeedsEntry.getKey(), allSpeedsEntry.getValue().getAverage());
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("*************************************");
            for (Integer currKey : speeds.keySet()) {
                logger.debug("* " + currKey + "|" + speeds.get(currKey) + " * ");
            }
            logger.debug("*************************************");
        }

        // TreeMap keeps keys ascending, so firstKey and lastKey are the smallest and largest
        // connection counts with enough samples.
        return speeds;
    }

    /**
     * @return optimal number of connections for current iteration
     */
    private static int findOptimum(int currentMaxConnectionsCount, SortedMap<Integer, Long> speeds) {
        Long maximumSpeed = new Long(0);
        try {
            // Collections.max throws NoSuchElementException on an empty collection; that is the
            // empty-map case.
            maximumSpeed = Collections.max(speeds.values());
        } catch (NoSuchElementException e) {
            return currentMaxConnectionsCount;
        }

        int maxConnections = speeds.lastKey();
        int minConnections = speeds.firstKey();

        // Keys are visited in ascending order and the method returns on the first match. When
        // several counts tie for the best speed, the smallest of them decides.
        for (Map.Entry<Integer, Long> speedsEntry : speeds.entrySet()) {
            if (maximumSpeed.equals(speedsEntry.getValue())) {
                int maxSpeedConnections = speedsEntry.getKey();

                // A lone group is both the largest and the smallest. This branch is checked first,
                // so a single group always leads to a step up.
                if (maxConnections == maxSpeedConnections) {
                    // maximum speed in the current scope of values was reached with largest number of connections.
                    // It means that we should try to increase number substantially.
                    return (int) Math.ceil(maxSpeedConnections * CORRECTION_STEP_UP);
                } else if (minConnections == maxSpeedConnections) {
                    // minimum is the best so far. Slow down w/ convergence step!
                    return (int) Math.floor(maxSpeedConnections * CORRECTION_STEP_DOWN);
                } else {
                    // best performance with optimum number of connections so far, don't change it
                    return maxSpeedConnections;
                }
            }
        }

        return maxConnections;
    }

    /**
     * Finds the optimal number of connections when the user limited upload bandwidth. While the best speed stays
     * clearly below the limit (10% margin), the number of connections is increased. Once close to the limit, the
     * number is decreased if the best speed was reached with the current number, otherwise the current number is kept.
     */
    private static int findOptimumWithLimit(int currentMaxConnectionsCount,
                                            long speedLimitBytesPerSecond,
                                            SortedMap<Integer, Long> speeds) {
        Long maximumSpeed;
        try {
            maximumSpeed = Collections.max(speeds.values());
        } catch (NoSuchElementException e) {
            return currentMaxConnectionsCount;
        }

        // The margin is 10% of the limit. With a limit of 1,000,000 B/s, a best speed of 900,000
        // or less counts as clearly below, and the number keeps rising.
        boolean isWithinLimitFromBelow = maximumSpeed > speedLimitBytesPerSecond * 0.9;
        boolean isWithinLimitFromAbove = maximumSpeed < speedLimitBytesPerSecond * 1.1;

        logger.debug("is within the uploading limit from below (10% margin): " + isWithinLimitFromBelow);
        logger.debug("is within the uploading limit from above (10% margin): " + isWithinLimitFromAbove);

        int optimalNumberOfConnections = currentMaxConnectionsCount;
        // There is no early exit. When several counts tie for the best speed, the last and largest
        // one sets the result.
        for (Integer currConnections : speeds.keySet()) {
            if (maximumSpeed.equals(speeds.get(currConnections))) {

                if (!isWithinLimitFromBelow) {
                    // clearly below speed limit, keep increasing
                    optimalNumberOfConnections = (int) Math.ceil(currConnections * CORRECTION_STEP_UP);

                } else if (currentMaxConnectionsCount == currConnections) {
                    // best performance with optimum number of connections so far and we are close to the speed limit,
                    // we need to start decrementing
                    optimalNumberOfConnections = (int) Math.floor(currConnections * CORRECTION_STEP_DOWN);

                } else {
                    // best performance with optimum number of connections so far, don't change it
                    optimalNumberOfConnections = currentMaxConnectionsCount;
                }
            }
        }

        return optimalNumberOfConnections;
    }

    private static int cutoffLimits(int numberOfConnections) {
        int beforeCutoff = numberOfConnections;

        // The clamp keeps the range [1, 128]: 150 becomes 128 and 0 becomes 1.
        int returnValue = Math.min(HARD_LIMIT_MAX_CONNECTIONS_NUM, numberOfConnections);
        returnValue = Math.max(HARD_LIMIT_MIN_CONNECTIONS_NUM, returnValue);

        if (beforeCutoff != returnValue) {
            logger.debug("number of connections {} goes beyond limit (min={}, max={}), cutoff to {}",
                    beforeCutoff, HARD_LIMIT_MIN_CONNECTIONS_NUM, HARD_LIMIT_MAX_CONNECTIONS_NUM, returnValue);
        }

        return returnValue;
    }

    private static class PackSpeedsTempResult {
        private int count = 0;
        private long sum = 0L;

        void addEntry(long speed) {
            this.count++;
            this.sum += speed;
        }

        int getCount() {
            return count;
        }

        /**
         * @return average value of speed samples in this group
         */
        long getAverage() {
            if (count == 0) {
                return 0L;
            }
            // The division is integer division and truncates: samples 10, 10 and 11 sum to 31 and
            // average to 10.
            return Math.round(sum / count);
        }
    }
}
