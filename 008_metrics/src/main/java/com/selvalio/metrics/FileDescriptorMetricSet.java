package com.selvalio.metrics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;
import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Open and maximum file descriptor counts of the JVM process, read through the public
 * {@link UnixOperatingSystemMXBean} interface. Empty where the OS bean is not a Unix one.
 * Registered under jvm.file_descriptors, so it has no "ratio" child.
 */
public class FileDescriptorMetricSet implements MetricSet {

    private final OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();


    @Override
    public Map<String, Metric> getMetrics() {
        Map<String, Metric> gauges = new HashMap<String, Metric>();
        if (os instanceof UnixOperatingSystemMXBean) {
            final UnixOperatingSystemMXBean unix = (UnixOperatingSystemMXBean) os;
            gauges.put("open", new Gauge<Long>() {
                @Override
                public Long getValue() {
                    return unix.getOpenFileDescriptorCount();
                }
            });
            gauges.put("max", new Gauge<Long>() {
                @Override
                public Long getValue() {
                    return unix.getMaxFileDescriptorCount();
                }
            });
        }
        return Collections.unmodifiableMap(gauges);
    }
}
