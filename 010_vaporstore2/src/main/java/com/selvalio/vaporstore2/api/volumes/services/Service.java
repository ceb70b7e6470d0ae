/*
 * Base for volume services: holds the access mode, created and updated times and a free-form
 * property map, all mutable through setters. Subclasses supply getType and resolve. GoogleService
 * also layers its own checks, text, equality and hash on the base versions by calling super.
 */
package com.selvalio.vaporstore2.api.volumes.services;

import com.google.common.base.Preconditions;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

import java.util.Map;

/**
 * An outside store a volume points at. Subclasses name their type ("s3", "oss", "gcs") and turn a
 * path inside the volume into storage coordinates. Equality is by value.
 */
public abstract class Service {

    public enum AccessMode {
        RO,
        RW
    }

    /**
     * Read-only is the default, so a service built without setAccessMode starts as RO.
     */
    public static final AccessMode DEFAULT_ACCESS_MODE = AccessMode.RO;

    /**
     * setAccessMode can set this to null; assertRequiredFields is what rejects that.
     */
    private AccessMode accessMode = DEFAULT_ACCESS_MODE;
    /**
     * Both times are Long and stay null until set; no unit is fixed here.
     */
    protected Long createdTime;
    protected Long updatedTime;
    private Map<String, String> properties;

    public abstract String getType();

    public abstract StorageCoordinates resolve(String path);

    public void assertRequiredFields() {
        // Guava's checkNotNull throws NullPointerException with this message when the mode is
        // null.
        Preconditions.checkNotNull(accessMode, "Access mode can not be null");
    }

    public AccessMode getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(AccessMode accessMode) {
        this.accessMode = accessMode;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public Long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "Service{" +
                "accessMode=" + accessMode +
                ", createdTime=" + createdTime +
                ", updatedTime=" + updatedTime +
                ", properties=" + properties +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so services of different subclasses are never equal
        // even when these base fields match.
        if (o == null || getClass() != o.getClass()) return false;

        Service service = (Service) o;

        if (accessMode != service.accessMode) return false;
        if (createdTime != null ? !createdTime.equals(service.createdTime) : service.createdTime != null) return false;
        if (updatedTime != null ? !updatedTime.equals(service.updatedTime) : service.updatedTime != null) return false;
        return properties != null ? properties.equals(service.properties) : service.properties == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal services hash alike.
        int result = accessMode != null ? accessMode.hashCode() : 0;
        result = 31 * result + (createdTime != null ? createdTime.hashCode() : 0);
        result = 31 * result + (updatedTime != null ? updatedTime.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }
}
