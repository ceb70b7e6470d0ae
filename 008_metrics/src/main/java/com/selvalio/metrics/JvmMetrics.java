/*
 * Builds, once at class load, a fixed catalogue of JVM metric sets and gauges keyed by dotted
 * names, and serves it read-only. names() gives the keys, values() wraps the map as one MetricSet,
 * and valueOf looks up a single entry. When a registry's registerAll takes that set, it flattens
 * each nested set under its key, so the garbage-collector metrics land under names starting
 * "jvm.gc.". The map is filled only in the static block, so every caller gets the same metric
 * instances.
 */
package com.selvalio.metrics;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;
import com.codahale.metrics.jvm.BufferPoolMetricSet;
import com.codahale.metrics.jvm.FileDescriptorRatioGauge;
import com.codahale.metrics.jvm.GarbageCollectorMetricSet;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;
import com.codahale.metrics.jvm.ThreadStatesGaugeSet;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JvmMetrics {

    /**
     * Kept in step with the keys of values by hand; SbgMetrics removes machine metrics by using
     * each of these names as a prefix.
     */
    private static final Set<String> names = new HashSet<String>();
    private static final Map<String, Metric> values = new HashMap<String, Metric>();
    public static final String JVM_BUFFERS = "jvm.buffers";
    public static final String JVM_GC = "jvm.gc";
    public static final String JVM_MEMORY = "jvm.memory";
    public static final String JVM_THREADS = "jvm.threads";
    public static final String JVM_FILE_DESCRIPTORS = "jvm.file_descriptors";
    public static final String JVM_FILE_DESCRIPTORS_RATIO = "jvm.file_descriptors.ratio";

    static {
        names.add(JVM_BUFFERS);
        names.add(JVM_GC);
        names.add(JVM_MEMORY);
        names.add(JVM_THREADS);
        names.add(JVM_FILE_DESCRIPTORS);
        names.add(JVM_FILE_DESCRIPTORS_RATIO);
        // Each key maps to one shared instance; the buffer-pool set reads its values from the
        // platform MBean server.
        values.put(JVM_BUFFERS, new BufferPoolMetricSet(ManagementFactory.getPlatformMBeanServer()));
        values.put(JVM_GC, new GarbageCollectorMetricSet());
        values.put(JVM_MEMORY, new MemoryUsageGaugeSet());
        values.put(JVM_THREADS, new ThreadStatesGaugeSet());
        values.put(JVM_FILE_DESCRIPTORS, new FileDescriptorMetricSet());
        // The stock getRatio() reflects into com.sun.management.internal, which JDK 9+ refuses
        // unless that package is opened; the public Unix bean interface gives the same counts.
        values.put(JVM_FILE_DESCRIPTORS_RATIO, new FileDescriptorRatioGauge() {
            @Override
            protected Ratio getRatio() {
                OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
                if (os instanceof UnixOperatingSystemMXBean) {
                    UnixOperatingSystemMXBean unix = (UnixOperatingSystemMXBean) os;
                    return Ratio.of(unix.getOpenFileDescriptorCount(), unix.getMaxFileDescriptorCount());
                }
                // Only Unix-like JVMs expose the descriptor counts; elsewhere both parts are NaN,
                // so the gauge reports NaN instead of failing.
                return Ratio.of(Double.NaN, Double.NaN);
            }
        });
    }


    private JvmMetrics() {
    }


    public static Set<String> names() {
        return Collections.unmodifiableSet(names);
    }


    /**
     * Each call builds a new wrapper over the same map, and getMetrics hands out an unmodifiable
     * view, so callers cannot change the catalogue.
     */
    public static MetricSet values() {
        return new MetricSet() {
            @Override
            public Map<String, Metric> getMetrics() {
                return Collections.unmodifiableMap(values);
            }
        };
    }


    /**
     * Scans the six entries in turn; an unknown or null name, such as "jvm.cpu", ends in
     * IllegalArgumentException rather than a null result.
     */
    public static Metric valueOf(String name) {
        for (Map.Entry<String, Metric> e : values().getMetrics().entrySet()) {
            if (e.getKey().equals(name)) {
                return e.getValue();
            }
        }

        throw new IllegalArgumentException("No JvmMetric defined for the name " + name);
    }
}
