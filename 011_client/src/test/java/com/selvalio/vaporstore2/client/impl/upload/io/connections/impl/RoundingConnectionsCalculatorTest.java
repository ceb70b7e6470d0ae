package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import static org.junit.Assert.assertEquals;

import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthSpeedLimit;

import java.util.Collections;

import org.junit.Test;

public class RoundingConnectionsCalculatorTest {

    @Test
    public void slowLinkKeepsAtLeastOneConnection() {
        // 12 s on one connection at 1000 B/s, under the 10 KB/s expected per connection.
        assertEquals(1, RoundingConnectionsCalculator.calculateOptimalNumberOfConnections(1, BandwidthSpeedLimit.noLimit(),
                Collections.singletonList(new BandwidthInfo(0, 12, 1, 1000)), 1000));
    }
}
