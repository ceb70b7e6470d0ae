/*
 * String value paired with an optional Integer version, used by the filesystem API for versioned
 * writes and attribute updates. A null version means "no version", while INITIAL_VERSION is 0, so
 * createDefault ("" at version 0) and the no-argument constructor ("" with null version) are not
 * equal.
 */
package com.selvalio.vaporstore2;

public class VersionedValue {

    public static final String EMPTY_VALUE = "";

    public static final Integer INITIAL_VERSION = 0;

    public static final Integer NO_VERSION = null;

    private String value;

    private Integer version;

    public VersionedValue() {
        this(EMPTY_VALUE, NO_VERSION);
    }

    public VersionedValue(final String value) {
        this(value, NO_VERSION);
    }

    public VersionedValue(final String value, final Integer version) {
        setValue(value);
        setVersion(version);
    }

    /**
     * Treats only "" as absent, so a null value counts as present here, unlike realHasValue.
     */
    @Deprecated
    public boolean hasValue() {
        return !EMPTY_VALUE.equals(getValue());
    }

    /**
     * False for both null and "", so createEmpty and createDefault both report no value.
     */
    public boolean realHasValue() {
        return value != null && !EMPTY_VALUE.equals(getValue());
    }

    public String getValue() {
        return value;
    }

    public boolean hasVersion() {
        return version != null;
    }

    public Integer getVersion() {
        return version;
    }

    public void setValue(final String value){
        this.value = value;
    }

    public void setVersion(final Integer version) {
        this.version = version;
    }

    public void unsetValue() {
        setValue(EMPTY_VALUE);
    }

    public void unsetVersion() {
        setVersion(NO_VERSION);
    }

    public static VersionedValue createDefault() {
        return new VersionedValue(EMPTY_VALUE, INITIAL_VERSION);
    }

    /**
     * Differs from createDefault only in holding null instead of "", which equals and toString
     * tell apart.
     */
    public static VersionedValue createEmpty() {
        return new VersionedValue(null, INITIAL_VERSION);
    }

    /**
     * Compares value and version with null-safety on both, so null only matches null. A null
     * version never equals version 0.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof VersionedValue)) {
            return false;
        }
        final VersionedValue other = (VersionedValue) o;
        if (null == value) {
            if (null != other.value) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        if (null == version) {
            if (null == other.version) {
                return true;
            } else {
                return false;
            }
        } else {
            return version.equals(other.version);
        }
    }

    /**
     * Mixes the version in only when it is set. For a null value, a null version gives 31 and
     * version 0 gives 31*17+0 = 527.
     */
    @Override
    public int hashCode() {
        int hashCode = 31 + (null == value ? 0 : value.hashCode());
        if (null != version) {
            hashCode = hashCode * 17 + version;
        }
        return hashCode;
    }

    /**
     * Renders as version:value, so createEmpty prints "0:null" and the no-argument constructor
     * prints "null:".
     */
    @Override
    public String toString() {
        return String.valueOf(version) + ":" + String.valueOf(value);
    }

}
