/*
 * Selects registry metrics whose full name begins with a fixed prefix; the test is a plain
 * startsWith, so "jvm.file_descriptors" also matches "jvm.file_descriptors.ratio".
 */
package com.selvalio.metrics;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;

public class PrefixMetricFilter implements MetricFilter {

    private final String prefix;


    public PrefixMetricFilter(String prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException("Metric filter prefix must not be null.");
        }

        this.prefix = prefix;
    }


    @Override
    public boolean matches(String name, Metric metric) {
        return name.startsWith(prefix);
    }
}
