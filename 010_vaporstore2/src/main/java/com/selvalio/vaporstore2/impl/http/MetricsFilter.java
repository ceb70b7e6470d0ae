/*
 * Times each request passed down a Jersey client filter chain and counts its outcome in a shared
 * metric registry. Each call records one timer sample, plus a meter for either the response status
 * code or the exception's class.
 */
package com.selvalio.vaporstore2.impl.http;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Preconditions;
import com.selvalio.metrics.SbgMetrics;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class MetricsFilter extends ClientFilter {
    /**
     * Static, so all instances share one registry; the name prefix keeps their metrics apart.
     */
    private static final MetricRegistry metrics = SbgMetrics.getMetricRegistry();

    private final String name;

    public MetricsFilter(String name) {
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "name is mandatory");
        // For name "store", metrics come out as "clients.store.timer", "clients.store.status.200"
        // and so on.
        this.name = "clients." + name;
    }

    @Override
    public ClientResponse handle(ClientRequest clientRequest) throws ClientHandlerException {
        long start = System.currentTimeMillis();

        try {
            return updateMetrics(getNext().handle(clientRequest));
        } catch (RuntimeException ex) {
            // Only the simple class name is used, so same-named exceptions from different packages
            // share a meter.
            metrics.meter(name + ".exception." + ex.getClass().getSimpleName()).mark();
            throw ex;
        } finally {
            // Runs after success and failure alike, so the timer includes calls that threw.
            metrics.timer(name + ".timer").update(System.currentTimeMillis() - start, TimeUnit.MILLISECONDS);
        }
    }

    private ClientResponse updateMetrics(ClientResponse response) {
        metrics.meter(name + ".status." + response.getStatus()).mark();
        return response;
    }
}
