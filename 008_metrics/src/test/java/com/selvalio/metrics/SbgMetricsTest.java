/*
 * Tests SbgMetrics, whose registry and settings are static, so all tests share one state. It
 * checks the JVM gauges in the registry, including the file descriptor gauges, and runs a console
 * report of that registry. It then excludes and restores machine metrics, registers and removes
 * metrics by name and by prefix, and switches metrics on and off. The exclusion and registration
 * tests undo their changes before they end, and disableTurnsMetricsOff ends with metrics disabled.
 */
package com.selvalio.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.codahale.metrics.ConsoleReporter;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Test;

public class SbgMetricsTest {

    /**
     * Returns true at the first name starting with "jvm.", and false when none does, including
     * when the map is empty.
     */
    private static boolean hasJvmMetric() {
        for (String name : SbgMetrics.getPredefinedMetrics().keySet()) {
            if (name.startsWith("jvm.")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registryHoldsJvmGauges() {
        Map<String, ?> metrics = SbgMetrics.getMetricRegistry().getGauges();
        assertTrue(metrics.containsKey("jvm.memory.heap.used"));
        assertTrue(metrics.containsKey("jvm.threads.count"));
        // Both file descriptor gauges hold Long values that must be positive.
        assertTrue((Long) ((Gauge<?>) metrics.get("jvm.file_descriptors.open")).getValue() > 0);
        assertTrue((Long) ((Gauge<?>) metrics.get("jvm.file_descriptors.max")).getValue() > 0);
        // The ratio gauge yields a Double that must lie above 0 and at most 1.
        double ratio = (Double) ((Gauge<?>) metrics.get("jvm.file_descriptors.ratio")).getValue();
        assertTrue(ratio > 0 && ratio <= 1);
    }

    @Test
    public void reportRuns() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // report() writes once to an in-memory stream in UTF-8, so the text can be searched
        // afterwards.
        ConsoleReporter.forRegistry(SbgMetrics.getMetricRegistry())
                .outputTo(new PrintStream(out, true, "UTF-8")).build().report();
        String report = out.toString("UTF-8");
        assertTrue(report.contains("jvm.file_descriptors.ratio"));
        assertTrue(report.contains("jvm.file_descriptors.open"));
    }

    @Test
    public void machineMetricsCanBeExcludedAndRestored() {
        SbgMetrics.setMachineMetricsExcluded(true);
        // With machine metrics excluded, no name beginning with "jvm." may remain.
        assertFalse(hasJvmMetric());
        SbgMetrics.setMachineMetricsExcluded(false);
        // Turning exclusion off must bring the JVM metrics back, the ratio gauge among them.
        assertTrue(SbgMetrics.getPredefinedMetrics().containsKey("jvm.file_descriptors.ratio"));
    }

    @Test
    public void atomicGaugeAndPrefixRemoval() {
        AtomicGauge<Integer> gauge = new AtomicGauge<Integer>(1);
        assertTrue(SbgMetrics.register("test.gauge", gauge));
        assertTrue(SbgMetrics.register("test.counter", new Counter()));
        assertTrue(SbgMetrics.register("other.counter", new Counter()));
        // The gauge is changed after registration, so the registry must hold this same object for
        // its value to read 2.
        gauge.setValue(2);
        assertEquals(2, SbgMetrics.getMetricRegistry().getGauges().get("test.gauge").getValue());

        // The "test." prefix matches test.gauge and test.counter but not other.counter.
        assertTrue(SbgMetrics.removeMatching(new PrefixMetricFilter("test.")));
        assertFalse(SbgMetrics.getPredefinedMetrics().containsKey("test.gauge"));
        assertFalse(SbgMetrics.getPredefinedMetrics().containsKey("test.counter"));
        // other.counter survived the prefix removal, so removing it by name must report true.
        assertTrue(SbgMetrics.remove("other.counter"));
    }

    @Test
    public void disableTurnsMetricsOff() {
        SbgMetrics.enableDefaultMetrics();
        assertTrue(SbgMetrics.isMetricsEnabled());
        SbgMetrics.disableMetrics();
        assertFalse(SbgMetrics.isMetricsEnabled());
    }
}
