/*
 * Keeps monitors in two tiers: a concurrent queue of global monitors and a per-thread list. The
 * first time a thread asks, its list starts as a copy of the global monitors as they are at that
 * moment. Monitors added globally later reach only threads whose list has not been created yet, or
 * has been cleared with removeThreadStreamMonitors.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.monitor.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitor;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OutputStreamMonitorControllerImpl implements OutputStreamMonitorController {
    private final ConcurrentLinkedQueue<OutputStreamMonitor> globalMonitors = new ConcurrentLinkedQueue<>();
    private final ThreadLocal<List<OutputStreamMonitor>> monitors = new ThreadLocal<>();

    @Inject
    OutputStreamMonitorControllerImpl() {

    }

    @Override
    public HttpURLConnectionFactory getConnectionFactory() {
        // Each call returns a new factory bound to this controller.
        return new MonitoredHttpURLConnectionFactory(this);
    }

    @Override
    public void addGlobalStreamMonitor(OutputStreamMonitor monitor) {
        globalMonitors.add(monitor);
    }

    @Override
    public void addThreadStreamMonitor(OutputStreamMonitor monitor) {
        // Adds only to the calling thread's list, creating that list from the global monitors
        // first if needed.
        getThreadLocalStreamMonitors().add(monitor);
    }

    @Override
    public void removeThreadStreamMonitors() {
        // Drops the thread's list, so its next access copies the global monitors again.
        monitors.remove();
    }

    @Override
    public List<OutputStreamMonitor> getStreamMonitors() {
        // Returns the thread's live list rather than a copy, so callers share it with later
        // additions.
        return getThreadLocalStreamMonitors();
    }

    private List<OutputStreamMonitor> getThreadLocalStreamMonitors() {
        List<OutputStreamMonitor> activeMonitors = monitors.get();
        if (activeMonitors == null) {
            activeMonitors = new LinkedList<>();
            activeMonitors.addAll(globalMonitors);
            monitors.set(activeMonitors);
        }
        return activeMonitors;
    }
}
