/*
 * Describes a storage service of type "s3": bucket, access and secret keys, a canonical id, a
 * hostname with a default, an SSEEnabled flag and a key prefix, layered over Service's access
 * mode, timestamps and properties. It is set up either with setters after the no-arg constructor
 * or through the nested Builder, whose private constructor feeds values through those setters.
 * assertRequiredFields checks the setup, and resolve maps a relative path to StorageCoordinates
 * via PathUtils.
 */
package com.selvalio.vaporstore2.api.volumes.services;

import com.google.common.base.Preconditions;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class S3Service extends Service {
    public static final String TYPE = "s3";
    /**
     * Public defaults are shared by the field initialisers and the Builder, so plain and built
     * instances start alike: flag on, the default hostname and an empty prefix.
     */
    public static final boolean DEFAULT_SSE_ENABLED = true;
    public static final String DEFAULT_HOSTNAME = "s3.amazonaws.com";
    public static final String DEFAULT_PREFIX = "";
    private String bucket;
    private String accessKey;
    private String secretKey;
    /**
     * Carried through the Builder, getter and setter, but left out of assertRequiredFields,
     * toString, equals and hashCode, so two services that differ only here are equal.
     */
    private String awsCanonicalId;
    private String hostname = DEFAULT_HOSTNAME;
    private boolean SSEEnabled = DEFAULT_SSE_ENABLED;
    private String prefix = DEFAULT_PREFIX;

    /**
     * Leaves bucket and keys null while hostname, flag and prefix take their defaults;
     * assertRequiredFields fails until bucket and both keys are set.
     */
    public S3Service() {
    }

    /**
     * createdTime and updatedTime are Service fields written directly; all other values go through
     * setters.
     */
    private S3Service(Builder builder) {
        setAccessMode(builder.accessMode);
        createdTime = builder.createdTime;
        updatedTime = builder.updatedTime;
        setProperties(builder.properties);
        setBucket(builder.bucket);
        setAccessKey(builder.accessKey);
        setSecretKey(builder.secretKey);
        setAwsCanonicalId(builder.awsCanonicalId);
        setHostname(builder.hostname);
        setSSEEnabled(builder.SSEEnabled);
        setPrefix(builder.prefix);
    }

    /**
     * After Service's checks, throws IllegalArgumentException for a null or empty bucket, access
     * key or secret key. Hostname is not checked, so a null from setHostname or withHostname(null)
     * passes.
     */
    @Override
    public void assertRequiredFields() {
        super.assertRequiredFields();
        Preconditions.checkArgument(StringUtils.isNotEmpty(bucket), "Bucket should not be empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(accessKey), "AccessKey should not be empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(secretKey), "SecretKey should not be empty");
    }

    public String getAwsCanonicalId() {
        return awsCanonicalId;
    }

    public void setAwsCanonicalId(String awsCanonicalId) {
        this.awsCanonicalId = awsCanonicalId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public boolean isSSEEnabled() {
        return SSEEnabled;
    }

    public void setSSEEnabled(boolean SSEEnabled) {
        this.SSEEnabled = SSEEnabled;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * Passes null as the first coordinate, then type, bucket and the joined key. Prefix "backups"
     * with path "2/x" gives "backups/2/x", and "/2/x" gives "2/x" with the prefix dropped. A null
     * path throws from PathUtils.
     */
    @Override
    public StorageCoordinates resolve(String path) {
        return new StorageCoordinates(
                null,
                getType(),
                getBucket(),
                PathUtils.buildPath(prefix, path));
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Shows the access key in full and replaces the secret key with "****", followed by Service's
     * toString.
     */
    @Override
    public String toString() {
        return "S3Service{" +
                "hostname='" + hostname + '\'' +
                ", SSEEnabled=" + SSEEnabled +
                ", bucket='" + bucket + '\'' +
                ", prefix='" + prefix + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", secretKey='" + "****" + '\'' +
                "} " + super.toString();
    }

    /**
     * Requires the same runtime class and Service equality, then compares the flag, hostname,
     * bucket, prefix and both keys null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        S3Service s3Service = (S3Service) o;

        if (SSEEnabled != s3Service.SSEEnabled) return false;
        if (hostname != null ? !hostname.equals(s3Service.hostname) : s3Service.hostname != null) return false;
        if (bucket != null ? !bucket.equals(s3Service.bucket) : s3Service.bucket != null) return false;
        if (prefix != null ? !prefix.equals(s3Service.prefix) : s3Service.prefix != null) return false;
        if (accessKey != null ? !accessKey.equals(s3Service.accessKey) : s3Service.accessKey != null) return false;
        return secretKey != null ? secretKey.equals(s3Service.secretKey) : s3Service.secretKey == null;
    }

    /**
     * Combines Service's hash with the fields that equals checks, multiplying by 31 each step;
     * nulls count as 0 and the flag as 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (hostname != null ? hostname.hashCode() : 0);
        result = 31 * result + (SSEEnabled ? 1 : 0);
        result = 31 * result + (bucket != null ? bucket.hashCode() : 0);
        result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
        result = 31 * result + (accessKey != null ? accessKey.hashCode() : 0);
        result = 31 * result + (secretKey != null ? secretKey.hashCode() : 0);
        return result;
    }

    /**
     * Each with-method overwrites one value and returns this. Access mode starts at
     * Service.DEFAULT_ACCESS_MODE, and timestamps, properties, bucket, keys and canonical id stay
     * null unless given.
     */
    public static final class Builder {
        private AccessMode accessMode = Service.DEFAULT_ACCESS_MODE;
        private Long createdTime;
        private Long updatedTime;
        private Map<String, String> properties;
        private String bucket;
        private String accessKey;
        private String secretKey;
        private String awsCanonicalId;
        private String hostname = DEFAULT_HOSTNAME;
        private boolean SSEEnabled = DEFAULT_SSE_ENABLED;
        private String prefix = DEFAULT_PREFIX;

        public Builder withAccessMode(AccessMode val) {
            accessMode = val;
            return this;
        }

        public Builder withCreatedTime(Long val) {
            createdTime = val;
            return this;
        }

        public Builder withUpdatedTime(Long val) {
            updatedTime = val;
            return this;
        }

        public Builder withProperties(Map<String, String> val) {
            properties = val;
            return this;
        }

        public Builder withBucket(String val) {
            bucket = val;
            return this;
        }

        public Builder withAccessKey(String val) {
            accessKey = val;
            return this;
        }

        public Builder withSecretKey(String val) {
            secretKey = val;
            return this;
        }

        public Builder withAwsCanonicalId(String val) {
            awsCanonicalId = val;
            return this;
        }

        public Builder withHostname(String val) {
            hostname = val;
            return this;
        }

        public Builder withSSEEnabled(boolean val) {
            SSEEnabled = val;
            return this;
        }

        public Builder withPrefix(String val) {
            prefix = val;
            return this;
        }

        /**
         * Creates a new service from the current builder state without validating it; call
         * assertRequiredFields afterwards to enforce bucket and keys.
         */
        public S3Service build() {
            return new S3Service(this);
        }
    }
}
