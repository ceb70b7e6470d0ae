package com.selvalio.data.files.storage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A file stored on the platform, with its archive state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlatformFileStorage extends FileStorage {

    /**
     * AVAILABLE files can be read; ARCHIVED ones must be restored first. The wire value is the
     * constant's name.
     */
    public enum State {
        AVAILABLE, ARCHIVED;

        public static State fromValue(String value) {
            return valueOf(value);
        }
    }

    private State state;

    @Override
    public Type getType() {
        return Type.PLATFORM;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && state == ((PlatformFileStorage) o).state;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(state);
    }
}
