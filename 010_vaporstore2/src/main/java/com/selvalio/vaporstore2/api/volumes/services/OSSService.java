/*
 * Describes a storage service of type "oss": a bucket, an access and secret key pair, a hostname,
 * an SSEEnabled flag and a key prefix, on top of the access mode, timestamps and properties held
 * by Service. Instances come from the no-arg constructor plus setters, or from the nested Builder.
 * assertRequiredFields validates the setup, and resolve turns a relative path into
 * StorageCoordinates by joining it to the prefix through PathUtils.
 */
package com.selvalio.vaporstore2.api.volumes.services;

import com.google.common.base.Preconditions;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OSSService extends Service {

    public static final String TYPE = "oss";
    static final boolean DEFAULT_SSE_ENABLED = true;
    static final String DEFAULT_PREFIX = "";
    private String bucket;
    private String accessKey;
    private String secretKey;
    private String hostname;
    /**
     * Starts true, and prefix starts empty, both for the no-arg constructor and, through the
     * Builder's matching defaults, for built instances.
     */
    private boolean SSEEnabled = DEFAULT_SSE_ENABLED;
    private String prefix = DEFAULT_PREFIX;

    /**
     * Leaves bucket, keys and hostname null, so assertRequiredFields fails until they are set.
     */
    public OSSService() {
    }

    /**
     * Writes Service's timestamps directly and everything else through setters, so any logic in
     * setAccessMode or setProperties runs for built instances too.
     */
    private OSSService(OSSService.Builder builder) {
        setAccessMode(builder.accessMode);
        createdTime = builder.createdTime;
        updatedTime = builder.updatedTime;
        setProperties(builder.properties);
        setBucket(builder.bucket);
        setAccessKey(builder.accessKey);
        setSecretKey(builder.secretKey);
        setHostname(builder.hostname);
        setSSEEnabled(builder.SSEEnabled);
        setPrefix(builder.prefix);
    }

    /**
     * Runs Service's checks first. It then throws NullPointerException for a null hostname, and
     * IllegalArgumentException for a null or empty bucket, access key or secret key. An empty
     * hostname passes, because only null is rejected.
     */
    @Override
    public void assertRequiredFields() {
        super.assertRequiredFields();
        Preconditions.checkNotNull(hostname, "Hostname can not be null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(bucket), "Bucket should not be empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(accessKey), "AccessKey should not be empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(secretKey), "SecretKey should not be empty");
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
     * The first coordinate is null. The key is the prefix joined to the path: prefix "exports/"
     * with path "a.csv" gives "exports/a.csv", while "/a.csv" drops the prefix and yields "a.csv".
     * A null path throws IllegalArgumentException.
     */
    @Override
    public StorageCoordinates resolve(String path) {
        return new StorageCoordinates(null, getType(), getBucket(),
                PathUtils.buildPath(prefix, path));
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Masks the secret key as "****" but prints the access key and other fields in full, then
     * appends Service's own text.
     */
    @Override
    public String toString() {
        return "OSSService{" +
                "hostname='" + hostname + '\'' +
                ", SSEEnabled=" + SSEEnabled +
                ", bucket='" + bucket + '\'' +
                ", prefix='" + prefix + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", secretKey='" + "****" + '\'' +
                "} " + super.toString();
    }

    /**
     * Requires the exact same class and equal Service state, then compares every field here
     * null-safely, the secret key included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        OSSService ossService = (OSSService) o;

        if (SSEEnabled != ossService.SSEEnabled) return false;
        if (hostname != null ? !hostname.equals(ossService.hostname) : ossService.hostname != null) return false;
        if (bucket != null ? !bucket.equals(ossService.bucket) : ossService.bucket != null) return false;
        if (prefix != null ? !prefix.equals(ossService.prefix) : ossService.prefix != null) return false;
        if (accessKey != null ? !accessKey.equals(ossService.accessKey) : ossService.accessKey != null) return false;
        return secretKey != null ? secretKey.equals(ossService.secretKey) : ossService.secretKey == null;
    }

    /**
     * Folds the same fields as equals in a fixed order, multiplying by 31 per step, with the flag
     * counted as 1 or 0 and nulls as 0.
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
     * Defaults match the plain class, with access mode starting at Service.DEFAULT_ACCESS_MODE;
     * timestamps and properties stay null unless set.
     */
    public static final class Builder {
        private AccessMode accessMode = Service.DEFAULT_ACCESS_MODE;
        private Long createdTime;
        private Long updatedTime;
        private Map<String, String> properties;
        private String bucket;
        private String accessKey;
        private String secretKey;
        private String hostname;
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
         * Performs no validation, so call assertRequiredFields on the result to enforce the
         * required fields.
         */
        public OSSService build() {
            return new OSSService(this);
        }
    }

}
