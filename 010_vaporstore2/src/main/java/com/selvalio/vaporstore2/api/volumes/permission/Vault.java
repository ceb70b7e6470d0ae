/*
 * Holds one vault record for a volume: identity and naming strings, a creation time, owner data
 * and seven access flags. Values are gathered on the nested Builder and copied once into a Vault
 * by build(), after which the Vault exposes only getters, so a built instance never changes.
 * Fields the builder was never given come through as null, zero or false.
 */
package com.selvalio.vaporstore2.api.volumes.permission;

/**
 * Does not override equals or hashCode, so two Vaults compare by identity even when every field
 * matches; only the Builder defines value equality.
 */
public class Vault {
    private String id;
    private long createdOn;
    private String createdBy;
    private String slug;
    private String owner;
    private String ownerId;
    private String createdByUsername;
    private String name;
    private String type;
    private boolean hasRead;
    private boolean hasWrite;
    private boolean hasCopy;
    private boolean hasAdmin;
    private boolean hasExecute;
    private boolean hasPartialAccess;
    private boolean hasFullAccess;

    /**
     * Copies every builder field by value, and those fields are Strings, a long and booleans, so
     * later changes to the builder leave this Vault untouched and one builder can produce several
     * Vaults.
     */
    public Vault(Builder builder) {
        this.id = builder.id;
        this.createdOn = builder.createdOn;
        this.createdBy = builder.createdBy;
        this.slug = builder.slug;
        this.owner = builder.owner;
        this.ownerId = builder.ownerId;
        this.createdByUsername = builder.createdByUsername;
        this.name = builder.name;
        this.type = builder.type;
        this.hasRead = builder.hasRead;
        this.hasWrite = builder.hasWrite;
        this.hasCopy = builder.hasCopy;
        this.hasAdmin = builder.hasAdmin;
        this.hasExecute = builder.hasExecute;
        this.hasPartialAccess = builder.hasPartialAccess;
        this.hasFullAccess = builder.hasFullAccess;
    }

    public String getId() {
        return id;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getSlug() {
        return slug;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public boolean isHasWrite() {
        return hasWrite;
    }

    public boolean isHasCopy() {
        return hasCopy;
    }

    public boolean isHasAdmin() {
        return hasAdmin;
    }

    /**
     * Reports the execute flag; the getter name differs from the field but matches the builder's
     * withCanExecute.
     */
    public boolean isCanExecute() {
        return hasExecute;
    }

    /**
     * Reports the partial-access flag; nothing here ties it to the full-access flag, so both can
     * be true or both false.
     */
    public boolean isPartialAccess() {
        return hasPartialAccess;
    }

    public boolean isFullAccess() {
        return hasFullAccess;
    }

    /**
     * Each with-method stores one value and returns this, so calls chain, and a later call for the
     * same field overwrites an earlier one.
     */
    public static class Builder {
        private String id;
        private long createdOn;
        private String createdBy;
        private String slug;
        private String owner;
        private String ownerId;
        private String createdByUsername;
        private String name;
        private String type;
        private boolean hasRead;
        private boolean hasWrite;
        private boolean hasCopy;
        private boolean hasAdmin;
        private boolean hasExecute;
        private boolean hasPartialAccess;
        private boolean hasFullAccess;

        /**
         * Builds from the current state on each call, so successive calls give separate Vaults
         * with equal field values.
         */
        public Vault build() {
            return new Vault(this);
        }

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        public Builder withCreatedOn(long createdOn) {
            this.createdOn = createdOn;
            return this;
        }

        public Builder withCreatedBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        public Builder withSlug(String slug) {
            this.slug = slug;
            return this;
        }

        public Builder withOwner(String owner) {
            this.owner = owner;
            return this;
        }

        public Builder withOwnerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder withCreatedByUsername(String createdByUsername) {
            this.createdByUsername = createdByUsername;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withRead(boolean hasRead) {
            this.hasRead = hasRead;
            return this;
        }

        public Builder withWrite(boolean hasWrite) {
            this.hasWrite = hasWrite;
            return this;
        }

        public Builder withCopy(boolean hasCopy) {
            this.hasCopy = hasCopy;
            return this;
        }

        public Builder withAdmin(boolean hasAdmin) {
            this.hasAdmin = hasAdmin;
            return this;
        }

        public Builder withCanExecute(boolean hasExecute) {
            this.hasExecute = hasExecute;
            return this;
        }

        public Builder withPartialAccess(boolean hasPartialAccess) {
            this.hasPartialAccess = hasPartialAccess;
            return this;
        }

        public Builder withFullAccess(boolean hasFullAccess) {
            this.hasFullAccess = hasFullAccess;
            return this;
        }

        /**
         * Two builders are equal when id, createdBy, slug and owner match. Timestamps, name, type,
         * ownerId, createdByUsername and all seven flags are ignored, so builders that differ only
         * in access rights compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Builder that = (Builder) o;

            if (!id.equals(that.id)) return false;
            if (!createdBy.equals(that.createdBy)) return false;
            if (!slug.equals(that.slug)) return false;
            return owner.equals(that.owner);
        }

        /**
         * Mixes the same four fields that equals compares, so equal builders get equal hashes:
         * ((h(id) * 31 + h(createdBy)) * 31 + h(slug)) * 31 + h(owner), with int overflow wrapping
         * silently.
         */
        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + createdBy.hashCode();
            result = 31 * result + slug.hashCode();
            result = 31 * result + owner.hashCode();
            return result;
        }
    }
}
