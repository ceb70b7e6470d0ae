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
 * Without an upload limit, this calculator also judges the averages of the last five samples. It
 * remembers the last deciding average speed between calls. That memory is static, so every caller
 * in the JVM shares it.
 */
public class ConnectionsNumberCalculatorQuickFix {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionsNumberCalculatorQuickFix.class);

    private static final int HARD_LIMIT_MAX_CONNECTIONS_NUM = 200;
    private static final int HARD_LIMIT_MIN_CONNECTIONS_NUM = 1;

    /**
     * 1024 * 10 = 10,240 bytes per second per connection. Below this the count is reduced,
     * regardless of the grouped speeds.
     */
    private static final long MINIMAL_EXPECTED_SPEED_PER_CONNECTION = Math.round(1024f * 10);

    // TODO play with the values for best performance, maybe find new strategy. If the best performance is around the
    // same value for too long, add more weight to higher number (up/down correction step)
    private static final double CORRECTION_STEP_UP = 2d;
    /**
     * Going up doubles with ceil and going down uses floor, so 5 becomes 10 or 4. Going down from
     * 1 gives 0, which is clamped back to 1. Results are clamped to 1..200.
     */
    private static final double CORRECTION_STEP_DOWN = 0.83;

    /**
     * Speed average of the last period that decided through the grouped search or the slow branch.
     * It is 0 until then, which makes the first epsilon 0.
     */
    private static long prevRelevantPeriodSpeedAvg = 0L;
    private static int prevPeriodNumOfConnections = 0;

    /**
     * At least five logs are needed. With fewer, subList throws and the catch below returns
     * currentOptimum.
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

            // quick fix calculation: averages of speed and connections over the last 5 samples
            List<BandwidthInfo> last15Seconds = logs.subList(logs.size() - 5, logs.size());
            long speedAvg = 0;
            int numberOfConnections = 0;
            for (BandwidthInfo log : last15Seconds) {
                speedAvg += log.getAverageSpeed();
                numberOfConnections += log.getActiveConnections();
            }
            // These are integer averages: connection counts 3, 3, 4, 4, 4 sum to 18 and average to
            // 3. An average of 0 makes findOptimum divide by zero, and the catch below then keeps
            // currentOptimum.
            speedAvg /= last15Seconds.size();
            numberOfConnections /= last15Seconds.size();
            logger.debug("speedAvg: {}, numberOfConn: {}", speedAvg, numberOfConnections);

            // find the optimal new number of connections
            if (uploadSpeedLimit.isUnlimited()) {
                logger.debug("Calculating optimal number of connections without upload limit.");
                optimalNumberOfConnections = findOptimum(currentOptimum, speeds, speedAvg, numberOfConnections);
            } else {
                logger.debug("Calculating optimal number of connections with the uplaod limit active.");
                // The limited path uses only the grouped speeds. The five-sample averages and the
                // static state affect only the unlimited path.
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

        return speeds;
    }

    /**
     * @return optimal number of connections for current iteration
     */
    private static int findOptimum(int currentMaxConnectionsCount, SortedMap<Integer, Long> speeds,
                                   long currentSpeedAvg, int currentNumConnAvg) {

        // Speed per connection comes from the five-sample averages. For example, 1,000,000 B/s
        // over 4 connections gives 250,000.
        long currentSpeedPerConnection = currentSpeedAvg / currentNumConnAvg;
        // TODO test this
        long epsilon = prevRelevantPeriodSpeedAvg / 10;

        logger.debug("speedPerConnection: {}, epsilon: {}", currentSpeedPerConnection, epsilon);
        logger.debug("minExpectedSpeed {}", MINIMAL_EXPECTED_SPEED_PER_CONNECTION);
        // Slow connections shrink the current count, not a grouped one: 20 becomes floor(16.6) =
        // 16. The current average is remembered for the next call.
        if (currentSpeedPerConnection < MINIMAL_EXPECTED_SPEED_PER_CONNECTION) {
            // speed per connection is below the minimal expected speed
            logger.debug("speedPerConn is slooow: {}", currentSpeedPerConnection);
            prevRelevantPeriodSpeedAvg = currentSpeedAvg;
            prevPeriodNumOfConnections = currentNumConnAvg;
            return (int) Math.floor(currentMaxConnectionsCount * CORRECTION_STEP_DOWN);

        } else {
            // speed per connection is high enough
            prevPeriodNumOfConnections = currentNumConnAvg;
            // Tolerance is 10% of the remembered speed. With 2,000,000 remembered, a current
            // average within 200,000 of it keeps the count. The test is strict, so with epsilon 0
            // it never holds and the grouped search runs.
            if (Math.abs(currentSpeedAvg - prevRelevantPeriodSpeedAvg) < epsilon) {
                // the speed has not changed much since the last relevant period
                logger.debug("difference was not big enough {}", Math.abs(currentSpeedAvg - prevRelevantPeriodSpeedAvg));
                return currentMaxConnectionsCount;
            }

            Long maximumSpeed = new Long(0);
            try {
                // On an empty map the count is kept and the remembered speed is not updated.
                maximumSpeed = Collections.max(speeds.values());
            } catch (NoSuchElementException e) {
                return currentMaxConnectionsCount;
            }

            int maxConnections = speeds.lastKey();
            int minConnections = speeds.firstKey();

            // Keys ascend and the first match returns, so among tied best speeds the smallest
            // count decides. A single group is both first and last key, so it leads to a step up.
            for (Map.Entry<Integer, Long> speedsEntry : speeds.entrySet()) {
                if (maximumSpeed.equals(speedsEntry.getValue())) {
                    int maxSpeedConnections = speedsEntry.getKey();
                    // The remembered speed changes only when a period decides. Small drifts are
                    // measured against the last deciding period, not the previous call.
                    prevRelevantPeriodSpeedAvg = currentSpeedAvg;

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

        // With a limit of 1,000,000 B/s, a best speed of 900,000 or less counts as clearly below,
        // and the number keeps rising.
        boolean isWithinLimitFromBelow = maximumSpeed > speedLimitBytesPerSecond * 0.9;
        boolean isWithinLimitFromAbove = maximumSpeed < speedLimitBytesPerSecond * 1.1;

        logger.debug("is within the uploading limit from below (10% margin): " + isWithinLimitFromBelow);
        logger.debug("is within the uploading limit from above (10% margin): " + isWithinLimitFromAbove);

        int optimalNumberOfConnections = currentMaxConnectionsCount;
        // There is no early exit. Among tied best speeds, the last and largest count sets the
        // result.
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

        // The clamp keeps the range [1, 200]: 300 becomes 200 and 0 becomes 1.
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
            // The division is integer division and truncates: samples 10, 10 and 11 average to 10.
            return Math.round(sum / count);
        }
    }
}
