/*
 * Looks up store credentials by bucket and user, with a default identity, and fills missing
 * identities on coordinates.
 */
package com.selvalio.vaporstore2.util.aws;

import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

public interface AWSCredentialsStorage {

    Identity getIdentity(String bucket, String userId);
    Identity getDefaultIdentity();
    StorageCoordinates addIdentityIfNeed(StorageCoordinates domain, String userId);
    
}
