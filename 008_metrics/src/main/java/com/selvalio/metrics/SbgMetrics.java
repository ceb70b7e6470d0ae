/*
 * Owns one process-wide metric registry and the reporters that export it, configured from a system
 * property at class load. The static block parses that property, creates the registry, registers
 * the JVM catalogue unless machine metrics are excluded, and starts a JMX reporter in the
 * configured namespace. Later, getMetricRegistry lazily installs a console reporter if the
 * property was present and no reporter has been set. The namespace and the report period are read
 * only when a reporter starts, so set them before starting one.
 */
package com.selvalio.metrics;

import com.codahale.metrics.ConsoleReporter;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.JmxReporter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricSet;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Timer;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

/**
 * Static holder that is responsible for:
 * <ul>
 * <li> storing and providing access to the metric registry used by SBG agents
 * <li> storing and providing access to the reporter exports metrics externally
 * <li> providing and automated preregistering the predefined metrics
 * <li> reading default metrics system configuration parameters
 * </ul>
 *
 */
public enum SbgMetrics {
    /**
     * With no constants, the enum is only a holder that cannot be instantiated.
     */
    ;

    public static final String DEFAULT_METRICS_SYSTEM_PROPERTY = "com.selvalio.metrics.enableDefaultMetrics";
    public static final String DEFAULT_METRIC_NAMESPACE = "SBG/Java";
    public static final long DEFAULT_REPORT_TIMEOUT_MILLI = 60000L;

    public static final String METRIC_NAME_SPACE = "metricNameSpace";
    public static final String EXCLUDE_MACHINE_METRICS = "excludeMachineMetrics";
    public static final String REPORT_TIMEOUT_MILLI = "getReportTimeoutMilli";


    /**
     * True whenever the property is set at all, whatever its contents.
     */
    private static final boolean defaultMetricsEnabled;
    private static volatile boolean machineMetricsExcluded;
    /**
     * Used as the reporter period in milliseconds, so by default a report runs every 60 seconds.
     */
    private static volatile Long reportTimeoutMilli = DEFAULT_REPORT_TIMEOUT_MILLI;
    private static volatile String metricNameSpace = DEFAULT_METRIC_NAMESPACE;

    private static final MetricRegistry registry;
    private static volatile ScheduledReporter reporter;
    private static volatile JmxReporter jmxReporter;

    /**
     * Marks an enableDefaultMetrics call in progress; that method is synchronized, so only the
     * same thread can find it set.
     */
    private static boolean dirtyEnabling;


    static {
        String defaultMetrics = System.getProperty(DEFAULT_METRICS_SYSTEM_PROPERTY);
        defaultMetricsEnabled = defaultMetrics != null;
        if (defaultMetricsEnabled) {
            // Example: "metricNameSpace=App, excludeMachineMetrics, getReportTimeoutMilli=5000"
            // sets namespace App, excludes the JVM metrics and reports every 5000 ms.
            String[] values = defaultMetrics.split(",");

            boolean excludeMachineMetrics = false;
            for (String s : values) {
                String part = s.trim();
                // The bare word excludeMachineMetrics is a flag, not a pair; a repeat of it falls
                // through to pair parsing and is skipped for lacking "=".
                if (excludeMachineMetrics || !EXCLUDE_MACHINE_METRICS.equals(part)) {
                    String[] pair = part.split("=");
                    // Parts with no "=" or with more than one, such as "a=b=c", are skipped
                    // without logging.
                    if (pair.length == 2) {
                        String key = pair[0].trim();
                        String value = pair[1].trim();
                        try {
                            if (METRIC_NAME_SPACE.equals(key)) {
                                metricNameSpace = value;
                            } else if (REPORT_TIMEOUT_MILLI.equals(key)) {
                                Long timeout = new Long(value);
                                // A value under 1000 or a non-number, such as "500" or "abc", is
                                // caught below and leaves the previous timeout in place.
                                if (timeout.intValue() < 1000) {
                                    throw new IllegalArgumentException(REPORT_TIMEOUT_MILLI + " must be at least 1000");
                                }

                                reportTimeoutMilli = timeout;
                            } else {
                                LoggerFactory.getLogger(SbgMetrics.class)
                                        .debug("Ignoring unrecognized parameter: " + part);
                            }
                        } catch (Exception e) {
                            LoggerFactory.getLogger(SbgMetrics.class).debug("Ignoring failure", e);
                        }
                    }
                } else {
                    excludeMachineMetrics = true;
                }
            }

            // Written only when the property exists; otherwise it stays false and the JVM metrics
            // get registered.
            machineMetricsExcluded = excludeMachineMetrics;
        }

        registry = new MetricRegistry();

        if (!machineMetricsExcluded) {
            registerAll(JvmMetrics.values());
        }

        // The failure is logged, not thrown, so the class still loads and the rest of the metric
        // calls still work without JMX.
        try {
            startJmxReporter();
        } catch (Exception ex) {
            LoggerFactory.getLogger(SbgMetrics.class).warn("", ex);
        }
    }


    public static boolean isJmxReporterStarted() {
        return jmxReporter != null;
    }


    /**
     * Reads metricNameSpace now, so a later setMetricNameSpace reaches JMX only after a stop and a
     * fresh start; while a reporter runs, this call does nothing.
     */
    public static boolean startJmxReporter() {
        if (jmxReporter == null) {
            jmxReporter =
                    JmxReporter
                            .forRegistry(registry)
                            .inDomain(metricNameSpace)
                            .build();
            jmxReporter.start();
        }
        return jmxReporter != null;
    }


    public static boolean stopJmxReporter() {
        if (jmxReporter != null) {
            jmxReporter.stop();
            jmxReporter = null;
        }
        return jmxReporter == null;
    }


    /**
     * Any reporter, even NONE, keeps this from installing the console reporter; after
     * setMetricReporter(null) the next call tries again.
     */
    public static MetricRegistry getMetricRegistry() {
        if (reporter == null && isDefaultMetricsEnabled()) {
            enableDefaultMetrics();
        }

        return registry;
    }


    /**
     * Its start schedules nothing and its report drops all data; it serves as an explicit "off"
     * marker distinct from null.
     */
    public static final ScheduledReporter NONE = new ScheduledReporter(new MetricRegistry(), "NONE-reporter",
            MetricFilter.ALL, TimeUnit.SECONDS, TimeUnit.MILLISECONDS) {

        @Override
        public void start(long period, TimeUnit unit) {

        }


        @Override
        public void report(SortedMap<String, Gauge> gauges, SortedMap<String, Counter> counters,
                           SortedMap<String, Histogram> histograms, SortedMap<String, Meter> meters,
                           SortedMap<String, Timer> timers) { }
    };


    /**
     * Publishes the new reporter before stopping the old one, then starts it with the current
     * reportTimeoutMilli as its period; passing null only stops the old one.
     */
    public static synchronized void setMetricReporter(ScheduledReporter reporter) {
        ScheduledReporter old = SbgMetrics.reporter;
        SbgMetrics.reporter = reporter;

        if (old != null) {
            old.stop();
        }

        if (reporter != null) {
            SbgMetrics.reporter.start(reportTimeoutMilli, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * The flag is set before the lock is taken. The registry stores nested metrics under names
     * such as "jvm.gc." plus their own key, so removal uses each catalogue key as a prefix.
     * Re-adding metrics that are already present fails on the duplicates, and that false result is
     * ignored.
     */
    public static void setMachineMetricsExcluded(boolean excludeMachineMetrics) {
        machineMetricsExcluded = excludeMachineMetrics;
        synchronized (registry) {
            if (excludeMachineMetrics) {
                for (String name : JvmMetrics.names()) {
                    removeMatching(new PrefixMetricFilter(name));
                }
            } else {
                registerAll(JvmMetrics.values());
            }
        }
    }


    public static boolean isDefaultMetricsEnabled() {
        return defaultMetricsEnabled;
    }


    public static boolean isMetricsEnabled() {
        ScheduledReporter reporter = SbgMetrics.reporter;
        return reporter != null && reporter != NONE;
    }


    public static boolean isMachineMetricExcluded() {
        return machineMetricsExcluded;
    }


    /**
     * Returns true only when it installed a console reporter; false if a reporter, NONE included,
     * was already set, or if creation failed and was logged.
     */
    public static synchronized boolean enableDefaultMetrics() {
        if (reporter == null) {

            // A nested call from the same thread while the reporter is being built is rejected,
            // not allowed to install a second one.
            if (dirtyEnabling) {
                throw new IllegalStateException("Reentrancy is not allowed");
            }

            dirtyEnabling = true;
            try {
                ScheduledReporter reporter = ConsoleReporter.forRegistry(registry).build();
                setMetricReporter(reporter);

                return true;
            } catch (Exception e) {
                LoggerFactory.getLogger(SbgMetrics.class).warn("Failed to enable the default metrics", e);
            } finally {
                dirtyEnabling = false;
            }
        }

        return false;
    }


    public static void disableMetrics() {
        setMetricReporter(NONE);
    }


    public static boolean register(String name, Metric metric) {
        // A null metric gives false; a name already in the registry makes the registry throw
        // IllegalArgumentException, which is not caught here.
        return metric != null && registry.register(name, metric) != null;
    }


    public static boolean registerAll(MetricSet metrics) {
        if (metrics == null || metrics.getMetrics().size() == 0) {
            return false;
        }

        try {
            // Any failure, such as a duplicate name, yields false; metrics registered before the
            // failing one stay in the registry.
            registry.registerAll(metrics);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }


    public static boolean remove(String name) {
        return name != null && registry.remove(name);
    }


    public static boolean removeMatching(MetricFilter filter) {
        if (filter == null) {
            return false;
        }

        try {
            registry.removeMatching(filter);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }


    /**
     * Holds every metric in the registry, including ones added through register, not only the JVM
     * catalogue.
     */
    public static Map<String, Metric> getPredefinedMetrics() {
        return Collections.unmodifiableMap(registry.getMetrics());
    }


    public static Long getReportTimeoutMilli() {
        return reportTimeoutMilli;
    }


    /**
     * Effective only while setting MetricReporter&nbsp;
     * @param timeoutMilli the report scheduler timeout
     */
    public static void setReportTimeoutMilli(Long timeoutMilli) {
        reportTimeoutMilli = timeoutMilli;
    }


    public static String getMetricNameSpace() {
        return metricNameSpace;
    }


    /**
     * Null or blank values are refused; a new namespace reaches only a JMX reporter started
     * afterwards.
     */
    public static void setMetricNameSpace(String metricNameSpace) {
        if (metricNameSpace == null || metricNameSpace.trim().length() == 0) {
            throw new IllegalArgumentException();
        }

        SbgMetrics.metricNameSpace = metricNameSpace;
    }
}
