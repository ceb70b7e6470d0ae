/*
 * Works out how many parallel upload connections to use next from a list of bandwidth log entries
 * and the current connection count. The log entries are grouped into zones of nearby connection
 * counts. Only zones with enough logged time are used, which gives the best speed per connection
 * and, through a static holder, the highest total bandwidth seen so far. Dividing that bandwidth,
 * capped by any upload limit, by the per-connection speed gives a target, which is snapped to the
 * end of its zone. A shared baseline speed and an up/down trend persist between calls. They decide
 * whether to act at all and which way to probe when the target matches the current zone.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthSpeedLimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RoundingConnectionsCalculator {
    private static final Logger logger = LoggerFactory.getLogger(RoundingConnectionsCalculator.class);
    private static final int HARD_LIMIT_MAX_CONNECTIONS_NUM = 200;
    private static final int HARD_LIMIT_MIN_CONNECTIONS_NUM = 1;

    /**
     * Built once when the class loads, as contiguous inclusive ranges such as 1-1, …, 6-7, 8-9,
     * 10-11, 16-18.
     */
    private static final GroupingZone[] GROUPING_ZONES = prepareGroupingZones();
    /**
     * Both holders are static, so their state carries over between calls and is shared by every
     * caller in the JVM. The maximum bandwidth only ever grows.
     */
    private static final MaxBandwidthHolder MAX_BANDWIDTH_HOLDER = new MaxBandwidthHolder();
    private static final SpeedAndTrendHolder SPEED_AND_TREND_HOLDER = new SpeedAndTrendHolder();
    private static final int MIN_VALID_GROUP_DURATION = 10; //number of seconds per group to be valid
    private static final long MINIMAL_EXPECTED_SPEED_PER_CONNECTION = Math.round(10 * 1024f); //10 KB/s

    /**
     * Rounds the average speed to a long and delegates. The current optimum comes back unchanged
     * when there is too little data or the speed change is too small.
     */
    static int calculateOptimalNumberOfConnections(
            int currentOptimum,
            BandwidthSpeedLimit uploadSpeedLimit,
            List<BandwidthInfo> logs,
            double averageSpeed) {

        return findOptimum(logs, currentOptimum, uploadSpeedLimit, Math.round(averageSpeed));
    }

    /**
     * Clamps to the range 1..200, e.g. 250 becomes 200 and 0 becomes 1.
     */
    private static int cutoffLimits(int numberOfConnections) {
        return Math.max(HARD_LIMIT_MIN_CONNECTIONS_NUM, Math.min(HARD_LIMIT_MAX_CONNECTIONS_NUM, numberOfConnections));
    }

    private static int findOptimum(List<BandwidthInfo> logs, int currentOptimum, BandwidthSpeedLimit uploadSpeedLimit, long averageSpeed) {
        Map<GroupingZone, BandwidthInfoGroup> groups = groupBandwithInfo(logs);
        GroupingZone currentGroupingZone = findGroupingZone(currentOptimum);

        long maxPerConnections = 0;
        logger.debug("*** BandwidthInfoGroups ***");
        for (Map.Entry<GroupingZone, BandwidthInfoGroup> groupEntry : groups.entrySet()) {
            BandwidthInfoGroup group = groupEntry.getValue();
            logger.debug("{}->{}", groupEntry.getKey(), group);

            // A group counts only with at least 10 logged seconds. Its average speed feeds the
            // persistent maximum even if this call later returns early.
            if (group.isValid()) {
                maxPerConnections = Math.max(maxPerConnections, group.averageSpeedPerConnection());
                MAX_BANDWIDTH_HOLDER.addMeasurement(group.averageSpeed());
            }
        }
        logger.debug("***************************");

        // Reached with empty logs, with no valid group, or when every valid group's per-connection
        // speed rounds to 0.
        if (maxPerConnections == 0) {
            logger.debug("Not enough data, keeping the same number of connections");
            return currentOptimum;
        }

        long prevRelevantPeriodSpeedAvg = SPEED_AND_TREND_HOLDER.getPrevRelevantPeriodSpeedAvg();
        // Tolerance is 10% of the last speed that was acted on. While that baseline is still 0,
        // the tolerance is 0 and the small-difference check below can never pass.
        long epsilon = prevRelevantPeriodSpeedAvg / 10;

        // Slow connections shrink the count by about 17% and make this speed the new baseline. For
        // example, 10 becomes floor(8.3) = 8, and 1 becomes 0, which is clamped back to 1.
        if(maxPerConnections < MINIMAL_EXPECTED_SPEED_PER_CONNECTION)
        {
        	SPEED_AND_TREND_HOLDER.setPreviousRelevantAvgSpeed(averageSpeed);
        	logger.debug("Speed per connection was to slow, reducing number of connections...");

        	return SPEED_AND_TREND_HOLDER.updateTrendAndReturnOptimum(currentOptimum, cutoffLimits((int)Math.floor((double)currentOptimum * 0.83)));
        }

        //if the difference we see in overall speed now compared to the one from before is not high enough to act upon
        if (Math.abs(averageSpeed - prevRelevantPeriodSpeedAvg) < epsilon)
        {
        	logger.debug("difference was not big enough {}", Math.abs(averageSpeed - prevRelevantPeriodSpeedAvg));
        	return currentOptimum;
        }

        // The baseline moves only when the calculator acts, so small drifts build up until they
        // exceed the tolerance.
        SPEED_AND_TREND_HOLDER.setPreviousRelevantAvgSpeed(averageSpeed);

        long maxBandwidth;
        // A configured limit can only lower the observed maximum, never raise it.
        if (uploadSpeedLimit.isUnlimited()) {
            maxBandwidth = MAX_BANDWIDTH_HOLDER.getMax();
        } else {
            maxBandwidth = Math.min(MAX_BANDWIDTH_HOLDER.getMax(), uploadSpeedLimit.getBytesPerSecond());
        }

        // For example, 1,000,000 B/s total at 100,000 B/s per connection gives 10. That falls in
        // zone 10-11, so the snapped optimum is 11.
        int optimum = cutoffLimits((int) Math.round((maxBandwidth * 1.0) / maxPerConnections));
        logger
            .debug("maxBandwidth={}, maxPerConnection={}, optimumBeforeGrouping={}", new Object[] { maxBandwidth, maxPerConnections, optimum });

        GroupingZone optimalGroupingZone = findGroupingZone(optimum);
        optimum = optimalGroupingZone.limit(); //take grouping limit
        logger.debug("currentOptimum: {}, optimumAfterGrouping={}", currentGroupingZone.limit(), optimum);
        // If the target lands in the current zone, step to a neighbouring zone in the trend's
        // direction so the count keeps probing instead of settling.
        if (optimum == currentGroupingZone.limit()) {
            optimum = tryNextOptimum(optimum);
            logger.debug("Optimum not changed, let's try next group, optimum={}", optimum);
        }

        // Records whether this step went up or down, which steers the next probe.
        return SPEED_AND_TREND_HOLDER.updateTrendAndReturnOptimum(currentOptimum, optimum);
    }
    
    /**
     * An upward trend doubles below 50 and adds 50 above, e.g. 11 becomes 22, in zone 22-24, so
     * 24. A downward trend takes floor(x*0.83), e.g. 11 becomes 9, in zone 8-9, so 9.
     */
    private static int tryNextOptimum(int optimum)
    {
    	if(SPEED_AND_TREND_HOLDER.getConnectionNumberTrend() == 1)
    	{
    		//trend is upwards, try with higher number of connections than current optimum
    		int newOptimum = optimum < 50 ? optimum * 2 : optimum + 50;
    		optimum = findGroupingZone(newOptimum).limit();
    	}
    	else
    	{
    		//trend is downwards, try with lower number of connections than current optimum
    		optimum = findGroupingZone((int)Math.floor((double)optimum * 0.83)).limit();
    	}
    	
    	optimum = cutoffLimits(optimum);
    	
    	return optimum;
    }

    /**
     * The map is keyed by zone, which relies on GroupingZone's value-based equals and hashCode.
     * Counts of 0 or less go to the first zone and counts above 200 to the last. A count matching
     * no zone raises IllegalStateException.
     */
    private static Map<GroupingZone, BandwidthInfoGroup> groupBandwithInfo(List<BandwidthInfo> logs) {
        Map<GroupingZone, BandwidthInfoGroup> returnValue = new HashMap<>();
        for (BandwidthInfo bandwidthInfo : logs) {
            GroupingZone groupingZone = findGroupingZone(bandwidthInfo.getActiveConnections());
            if (groupingZone == null) {
                throw new IllegalStateException();
            }
            BandwidthInfoGroup group = returnValue.get(groupingZone);
            if (group == null) {
                group = new BandwidthInfoGroup();
                returnValue.put(groupingZone, group);
            }
            group.addEntry(bandwidthInfo);
        }
        return returnValue;
    }

    /**
     * Values above 200 map to the last zone and values of 0 or less to the first. Anything else
     * takes the first zone, scanning in order, for which belongsTo returns 0, and null if none
     * does.
     */
    private static GroupingZone findGroupingZone(int value) {
        if (value > HARD_LIMIT_MAX_CONNECTIONS_NUM) {
            return GROUPING_ZONES[GROUPING_ZONES.length - 1]; //last one
        }

        if (value <= 0)
        {
        	return GROUPING_ZONES[0];
        }

        //trivial search should do it
        for (int i = 0; i < GROUPING_ZONES.length; i++) {
            if (GROUPING_ZONES[i].belongsTo(value) == 0) {
                return GROUPING_ZONES[i];
            }
        }
        return null;
    }

    /**
     * Starting from a dummy 0-0 zone, each next zone is added until one starts at or past 200.
     * That means the last zone added may end past 200.
     */
    private static GroupingZone[] prepareGroupingZones() {
        ArrayList<GroupingZone> zones = new ArrayList<>();
        GroupingZone groupingZone = new GroupingZone(0, 0);
        while ((groupingZone = groupingZone.nextGroupingZone()).start < HARD_LIMIT_MAX_CONNECTIONS_NUM) {
            zones.add(groupingZone);
        }
        return zones.toArray(new GroupingZone[zones.size()]);
    }

    /**
     * An inclusive range of connection counts.
     */
    private static class GroupingZone {
        private static final double START_END_FACTOR = 1.09375;
        private final int start;
        private final int end;

        GroupingZone(int start, int end) {
            this.start = start;
            this.end = end;
        }

        GroupingZone nextGroupingZone() {
            int nextStart = end + 1;
            // The end is round(start*1.09375), but never below start. So small starts give
            // one-value zones, and 16 gives round(17.5) = 18.
            int nextEnd = (int) Math.max(nextStart, Math.round(nextStart * START_END_FACTOR));
            return new GroupingZone(nextStart, nextEnd);
        }

        /**
         * Compares the value against the range, returning -1 below, 1 above and 0 inside.
         */
        int belongsTo(int value) {
            if (value < start) {
                return -1;
            }
            if (value > end) {
                return 1;
            }
            return 0;
        }

        /**
         * Caps the end of a zone that overruns 200.
         */
        int limit() {
            return Math.min(end, HARD_LIMIT_MAX_CONNECTIONS_NUM);
        }

        @Override
        public String toString() {
            return start + "-" + end;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since equal bounds give equal sums.
            return start + end;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            GroupingZone other = (GroupingZone) obj;
            return start == other.start && end == other.end;
        }

    }

    /**
     * Accumulates time-weighted sums so that longer log periods count more in both averages.
     */
    private static class BandwidthInfoGroup {
        private int totalSeconds = 0;
        private long totalSpeedProduct = 0;
        private int totalConnectionsProduct = 0;

        void addEntry(BandwidthInfo bandwidthInfo) {
            totalSeconds += bandwidthInfo.getLogPeriodSeconds();
            totalSpeedProduct += bandwidthInfo.getLogPeriodSeconds() * bandwidthInfo.getAverageSpeed();
            totalConnectionsProduct += bandwidthInfo.getLogPeriodSeconds() * bandwidthInfo.getActiveConnections();
        }

        long averageSpeed() {
            return totalSeconds != 0 ? totalSpeedProduct / totalSeconds : 0;
        }

        /**
         * For example, 10 s at 200,000 B/s with 4 connections plus 10 s at 300,000 B/s with 6
         * connections gives 250,000 B/s over 5 connections on average, so 50,000 per connection.
         */
        long averageSpeedPerConnection() {
            double averageConnections = totalSeconds != 0 ? (totalConnectionsProduct * 1.0) / totalSeconds : 1;
            return Math.round(averageSpeed() / averageConnections);
        }

        /**
         * Groups backed by less than 10 seconds of logs are ignored as too noisy.
         */
        boolean isValid() {
            return totalSeconds >= MIN_VALID_GROUP_DURATION;
        }

        @Override
        public String toString() {
            return "seconds=" + totalSeconds + ", speed=" + averageSpeed() + ", perConn=" + averageSpeedPerConnection();
        }
    }

    private static class MaxBandwidthHolder {
        private long maxBandwidth = 0;

        synchronized void addMeasurement(long bandwidthSpeed) {
            maxBandwidth = Math.max(maxBandwidth, bandwidthSpeed);
        }

        synchronized long getMax() {
            return maxBandwidth;
        }
    }
    
    /**
     * Holds the speed baseline for the tolerance test and the last direction of change, where 1 is
     * up and 0 is down.
     */
    private static class SpeedAndTrendHolder
    {
    	private long prevRelevantPeriodSpeedAvg = 0;
    	private int connectionNumberTrend = 1; //default has upwards trend

    	synchronized int updateTrendAndReturnOptimum(int currentOptimum, int newOptimum)
    	{
    		// A rise, or landing on the minimum of 1, marks the trend upward. A fall marks it
    		// downward. An unchanged value keeps the previous trend.
    		if(currentOptimum < newOptimum || newOptimum == HARD_LIMIT_MIN_CONNECTIONS_NUM)
    		{
        		connectionNumberTrend = 1; //upwards
    		}
    		else if(currentOptimum > newOptimum)
    		{
        		connectionNumberTrend = 0; //downwards
    		}

    		return newOptimum;
    	}
    	
		public synchronized long getPrevRelevantPeriodSpeedAvg() {
			return prevRelevantPeriodSpeedAvg;
		}
		public synchronized void setPreviousRelevantAvgSpeed(long avgSpeed) {
			this.prevRelevantPeriodSpeedAvg = avgSpeed;
		}

		public synchronized int getConnectionNumberTrend() {
			return connectionNumberTrend;
		}
    }
}
