/*
 * Builds an in-memory table of store credentials from configuration once, at construction, keyed
 * by bucket and user, plus a default identity read from the s3 store keys. addIdentityIfNeed uses
 * getIdentity to fill in the identity of storage coordinates that have none. Only init writes to
 * the table, so lookups afterwards read a fixed map.
 */
package com.selvalio.vaporstore2.util.aws;

import com.selvalio.common.conf.Config;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWSCredentialsStorageImpl implements AWSCredentialsStorage {

    private static final Logger logger = LoggerFactory.getLogger(AWSCredentialsStorageImpl.class);

    private final Identity defaults;
    /**
     * A later config entry for the same bucket and user pair overwrites an earlier one.
     */
    private final Map<AWSCredentialsRequest, Identity> credentialsStorage;

    @Inject
    public AWSCredentialsStorageImpl(Config config) {
        credentialsStorage = new HashMap<>();
        defaults = initDefaultCredentials(config);
        init(config);
    }

    @Override
    public Identity getIdentity(String bucket, String userId) {
        // Returns null when no configured store lists both this bucket and this user.
        return credentialsStorage.get(new AWSCredentialsRequest(bucket, userId));
    }

    @Override
    public Identity getDefaultIdentity() {
        return defaults;
    }

    private void init(Config config) {
        List<String> stores = config.getList("store");
        for (String store : stores) {
            String[] name_store = store.split("_");
            // Only names with exactly one underscore are used, e.g. "main_s3" gives store name
            // "main"; "main" or "a_b_c" are skipped.
            if (name_store.length != 2) continue;
            String storeName = name_store[0];
            // A missing key is stored as null in the Identity rather than skipping the entry.
            String accessKey = config.getString("store." + store + ".accessKey", null);
            String secretKey = config.getString("store." + store + ".secretKey", null);
            // Every listed bucket is paired with every listed user, so 2 buckets and 3 users give
            // 6 entries with the same name and keys.
            for (String bucket : config.getMultipleValues("store." + store + ".buckets")) {
                for (String user : config.getMultipleValues("store." + store + ".users")) {
                    credentialsStorage.put(new AWSCredentialsRequest(bucket, user),
                            new Identity(storeName, accessKey, secretKey));
                }
            }
        }
    }


    private Identity initDefaultCredentials(Config config) {
        String accessKey = config.getStringOrNull("store.s3.accessKey");
        String secretKey = config.getStringOrNull("store.s3.secretKey");
        // Both keys must be present; with only one, all three default fields are empty strings.
        if (accessKey != null && secretKey != null) {
            return new Identity("", accessKey, secretKey);
        }
        return new Identity("", "", "");
    }

    @Override
    public StorageCoordinates addIdentityIfNeed(StorageCoordinates domain, String userId) {
        String domainIdentity = domain.getIdentity();
        // An identity already on the coordinates is kept; only null or empty triggers a lookup,
        // using the section as the bucket.
        if (domainIdentity == null || domainIdentity.isEmpty()) {
            String bucket = domain.getSection();
            Identity identity = getIdentity(bucket, userId);
            if (identity != null) {
                // Store, section, path and query are carried over unchanged; only the identity
                // name is replaced.
                return new StorageCoordinates(identity.getIdentity(),
                        domain.getStore(),
                        domain.getSection(),
                        domain.getPath(),
                        domain.getQuery());
            }
        }
        // Returned as is when an identity exists or no entry matches; the default identity is not
        // applied here.
        return domain;
    }

    /**
     * Map key whose equals and hashCode compare both fields and allow nulls, so equal bucket and
     * user pairs find the same entry.
     */
    private static class AWSCredentialsRequest {

        private final String bucket;
        private final String userId;

        public AWSCredentialsRequest(String bucket, String userId) {
            this.bucket = bucket;
            this.userId = userId;
        }

        public String getBucket() {
            return bucket;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AWSCredentialsRequest that = (AWSCredentialsRequest) o;

            if (getBucket() != null ? !getBucket().equals(that.getBucket()) : that.getBucket() != null) return false;
            return getUserId() != null ? getUserId().equals(that.getUserId()) : that.getUserId() == null;

        }

        @Override
        public int hashCode() {
            int result = getBucket() != null ? getBucket().hashCode() : 0;
            result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
            return result;
        }
    }
}
