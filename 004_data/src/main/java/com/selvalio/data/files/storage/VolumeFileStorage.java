/*
 * Describes storage of type VOLUME: the volume, and the location of the file within it.
 */
package com.selvalio.data.files.storage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A file hosted on a volume, at a location within it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VolumeFileStorage extends FileStorage {

    private String location;
    private String volume;

    @Override
    public Type getType() {
        return Type.VOLUME;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    @Override
    public boolean equals(Object o) {
        // When super.equals holds, location and volume must also match, each compared null-safely.
        if (!super.equals(o)) return false;
        VolumeFileStorage that = (VolumeFileStorage) o;
        return Objects.equals(location, that.location) && Objects.equals(volume, that.volume);
    }

    @Override
    public int hashCode() {
        // Folds the parent's hash in with both fields, so objects that are equal get equal hashes.
        return Objects.hash(super.hashCode(), location, volume);
    }
}
