/*
 * Wraps one map of an entry's string properties, from property name to value, without equals or
 * hashCode.
 */
package com.selvalio.data.files;

import java.util.Map;

/**
 * The properties of an entry.
 */
public class FilesystemEntryProperties {

    private Map<String, String> properties;

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
