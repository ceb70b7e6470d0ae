/*
 * Holds a gcs volume service's settings as mutable fields and turns paths inside the volume into
 * bucket coordinates. assertRequiredFields runs the base access-mode check before its own three
 * checks, so a null access mode fails first. resolve builds coordinates with no identity, the type
 * as store and the bucket as section. toString masks the key, while equals and hashCode still
 * cover all five fields on top of the base class's.
 */
package com.selvalio.vaporstore2.api.volumes.services;

import com.google.common.base.Preconditions;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

import org.apache.commons.lang.StringUtils;

/**
 * A service of type "gcs": a Google Cloud Storage bucket reached with a service account's client
 * email and private key.
 */
public class GoogleService extends Service {
    /**
     * The store name resolve writes as the coordinates' scheme.
     */
    public static final String TYPE = "gcs";
    private String bucket;
    /**
     * Not checked by assertRequiredFields, so it may be null or empty; resolve puts it in front of
     * every path.
     */
    private String prefix;
    /**
     * Not used by resolve or the checks; it is only carried, compared, hashed and printed.
     */
    private String rootUrl;
    private String privateKey;
    private String clientEmail;

    /**
     * bucket, clientEmail and privateKey must be neither null nor "".
     */
    @Override
    public void assertRequiredFields() {
        // Each check below throws IllegalArgumentException with its message on null or "", so the
        // first missing field stops the rest.
        super.assertRequiredFields();
        Preconditions.checkArgument(StringUtils.isNotEmpty(bucket), "Bucket should not be empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(clientEmail), "ClientEmail should not be empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(privateKey), "PrivateKey should not be empty");
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    /**
     * Same rule as S3Service: the key is the prefix joined to the path.
     */
    @Override
    public StorageCoordinates resolve(String path) {
        return new StorageCoordinates(null, getType(), getBucket(), PathUtils.buildPath(prefix, path));
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * The private key is always printed as "****".
     */
    @Override
    public String toString() {
        // The base class's fields are printed after this class's own, through super.toString().
        return "GoogleService{" +
                "rootUrl='" + rootUrl + '\'' +
                ", bucket='" + bucket + '\'' +
                ", prefix='" + prefix + '\'' +
                ", clientEmail='" + clientEmail + '\'' +
                ", privateKey='" + "****" + '\'' +
                "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GoogleService that = (GoogleService) o;

        if (bucket != null ? !bucket.equals(that.bucket) : that.bucket != null) return false;
        if (prefix != null ? !prefix.equals(that.prefix) : that.prefix != null) return false;
        if (rootUrl != null ? !rootUrl.equals(that.rootUrl) : that.rootUrl != null) return false;
        // The private key takes part in equality even though toString hides it.
        if (privateKey != null ? !privateKey.equals(that.privateKey) : that.privateKey != null) return false;
        return clientEmail != null ? clientEmail.equals(that.clientEmail) : that.clientEmail == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (bucket != null ? bucket.hashCode() : 0);
        result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
        result = 31 * result + (rootUrl != null ? rootUrl.hashCode() : 0);
        result = 31 * result + (privateKey != null ? privateKey.hashCode() : 0);
        result = 31 * result + (clientEmail != null ? clientEmail.hashCode() : 0);
        return result;
    }
}
