/*
 * Holds one value that any thread can replace through setValue and reporters read through
 * getValue, with each read and write a volatile access of the single field.
 */
package com.selvalio.metrics;

import com.codahale.metrics.Gauge;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class AtomicGauge<T> implements Gauge<T> {
    private static final AtomicReferenceFieldUpdater<AtomicGauge, Object>
            ATOMIC_UPDATER = AtomicReferenceFieldUpdater.newUpdater(AtomicGauge.class, Object.class, "atomic");


    /**
     * Must stay volatile and keep this name, because the updater finds the field by name when the
     * class loads and rejects a non-volatile one.
     */
    private volatile T atomic;


    public AtomicGauge(T initialValue) {
        ATOMIC_UPDATER.set(this, initialValue);
    }


    public void setValue(T value) {
        ATOMIC_UPDATER.set(this, value);
    }


    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) ATOMIC_UPDATER.get(this);
    }
}
