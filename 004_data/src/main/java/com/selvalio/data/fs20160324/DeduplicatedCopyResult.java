/*
 * Wraps one map of DeduplicatedCopyEntry values keyed by string. The map is stored and returned as
 * the same object and stays null until set, and toString prints it as the map formats itself.
 */
package com.selvalio.data.fs20160324;

import java.util.Map;

/**
 * Result object of copy operations of type DeduplicatedCopy.
 */
public class DeduplicatedCopyResult {

    private Map<String, DeduplicatedCopyEntry> results;

    public Map<String, DeduplicatedCopyEntry> getResults() {
        return results;
    }

    public void setResults(
            Map<String, DeduplicatedCopyEntry> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "DeduplicatedCopyResult{" +
                "results=" + results +
                '}';
    }
}
