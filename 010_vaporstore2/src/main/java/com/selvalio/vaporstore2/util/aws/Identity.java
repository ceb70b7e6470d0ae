/*
 * Immutable holder of a store identity name and its access and secret keys; the credentials loader
 * may supply null or empty values.
 */
package com.selvalio.vaporstore2.util.aws;

public class Identity {

    private final String identity;
    private final String accessKey;
    private final String secretKey;

    public Identity(String identity, String accessKey, String secretKey) {
        this.identity = identity;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String getIdentity() {
        return identity;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
