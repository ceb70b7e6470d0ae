/*
 * Models where a file or folder is stored, as a list of location strings plus a kind that each
 * concrete subclass reports through getType. When read from JSON, the "type" property picks the
 * subclass and hosted_on_locations fills the list. Two instances are equal only when they have the
 * same concrete class and equal lists.
 */
package com.selvalio.data.files.storage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Class that models data storage for the file/folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type"
)
@JsonSubTypes({
        // A "type" of PLATFORM yields a PlatformFileStorage and VOLUME yields a VolumeFileStorage;
        // these names are spelled the same as the Type constants.
        @JsonSubTypes.Type(value = PlatformFileStorage.class, name = "PLATFORM"),
        @JsonSubTypes.Type(value = VolumeFileStorage.class, name = "VOLUME")
})
public abstract class FileStorage {

    /* Values:
    VOLUME = file is hosted on a volume
    PLATFORM = file is stored on the platform */
    public enum Type {
        VOLUME, PLATFORM
    }

    @JsonProperty("hosted_on_locations")
    private List<String> hostedOnLocations;

    public abstract Type getType();

    // Keeps the given list object itself, so later changes to that list show through the getter.
    public FileStorage(List<String> hostedOnLocations) {
        this.hostedOnLocations = hostedOnLocations;
    }

    public FileStorage() {
    }

    public List<String> getHostedOnLocations() {
        return hostedOnLocations;
    }

    public void setHostedOnLocations(List<String> hostedOnLocations) {
        this.hostedOnLocations = hostedOnLocations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same runtime class, so a PlatformFileStorage never equals a
        // VolumeFileStorage even with identical locations.
        if (o == null || getClass() != o.getClass()) return false;

        FileStorage that = (FileStorage) o;

        // Null-safe and order-sensitive: ["a","b"] and ["b","a"] are unequal, and two null lists
        // are equal.
        return hostedOnLocations != null ? hostedOnLocations.equals(that.hostedOnLocations) : that.hostedOnLocations == null;
    }

    @Override
    public int hashCode() {
        return hostedOnLocations != null ? hostedOnLocations.hashCode() : 0;
    }
}
