/*
 * Tests the automatic connection count in two ways. The first checks the calculator's result for a
 * slow log directly. The second drives ConnectionsManagerImpl through interface proxies and uses
 * two latches to hold an automatic calculation part-way. It then checks that a count fixed during
 * that pause is applied after the calculated one.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.connections.impl;

import static org.junit.Assert.assertEquals;

import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthSpeedLimit;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthThrottler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RoundingConnectionsCalculatorTest {

    @Test
    public void slowLinkKeepsAtLeastOneConnection() {
        // 12 s on one connection at 1000 B/s, under the 10 KB/s expected per connection.
        assertEquals(1, RoundingConnectionsCalculator.calculateOptimalNumberOfConnections(1, BandwidthSpeedLimit.noLimit(),
                Collections.singletonList(new BandwidthInfo(0, 12, 1, 1000)), 1000));
    }

    @Test
    public void fixedCountSetDuringAnAutomaticCalculationIsApplied() throws Exception {
        CountDownLatch calculating = new CountDownLatch(1);
        CountDownLatch fixedCountSet = new CountDownLatch(1);
        BlockingQueue<Object> applied = new LinkedBlockingQueue<>();
        // The handler blocks the calculation's read until the test has set its fixed count. It
        // queues every count passed to setAllowedConnectionsNumber in call order, and any other
        // call returns null.
        ConnectionsController controller = proxy(ConnectionsController.class, (p, m, a) -> {
            if (m.getName().equals("getAllowedConnectionsNumber")) {
                // The automatic calculation reads the current count outside the worker's lock.
                calculating.countDown();
                fixedCountSet.await();
                return 1;
            }
            if (m.getName().equals("setAllowedConnectionsNumber")) {
                applied.add(a[0]);
            }
            return null;
        });
        // The log is fixed, so the calculation sees the same single sample on every run.
        BandwidthLogger logs = new BandwidthLogger(proxy(OutputStreamMonitorController.class, (p, m, a) -> null)) {
            @Override
            List<BandwidthInfo> getLogs() {
                return Collections.singletonList(new BandwidthInfo(0, 3, 1, 1000));
            }
        };
        ConnectionsManagerImpl manager = new ConnectionsManagerImpl(proxy(BandwidthThrottler.class,
                (p, m, a) -> m.getName().equals("getSpeedLimit") ? BandwidthSpeedLimit.noLimit() : null), logs, controller);

        // Starts the calculation, which must run off this thread because the test then waits for
        // it to reach the controller.
        manager.speedLimitChanged();
        // The result of await is ignored: if no read arrives within 30 s, the test goes on and
        // fails at the polls below.
        calculating.await(30, TimeUnit.SECONDS);
        manager.setUploadConnectionsNumber(3);
        fixedCountSet.countDown();

        // The calculated 1 must come first and the fixed 3 last, so 3 is the count left in force.
        // Poll gives null after 5 s, which fails the assertion.
        assertEquals(1, applied.poll(5, TimeUnit.SECONDS));
        assertEquals(3, applied.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Backs an interface with a handler: every call on the result reaches the handler with the
     * proxy, the method and the arguments.
     */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
