/*
 * Declares how vaults are created, fetched, paged for the session's user and deleted for volumes,
 * and nests a stub implementation that does no work.
 */
package com.selvalio.vaporstore2.api.volumes.permission;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.volumes.Volume;

import java.util.List;

public interface VaultProvider {

    Vault createVolumeVault(Volume volume, Session session);

    Vault getVolumeVault(Volume volume, Session session);

    List<Vault> getVolumeVaultsForUser(Integer limit, Integer offset, Session session);

    void deleteVolumeVault(String username, String volumeId, Session session);

    /**
     * Every lookup here returns null, the list method included, so callers given this stub must
     * handle null rather than an empty list; delete does nothing.
     */
    class VaultProviderMock implements VaultProvider {

        @Override
        public Vault createVolumeVault(Volume volume, Session session) {
            return null;
        }

        @Override
        public Vault getVolumeVault(Volume volume, Session session) {
            return null;
        }

        @Override
        public List<Vault> getVolumeVaultsForUser(Integer limit, Integer offset, Session session) {
            return null;
        }

        @Override
        public void deleteVolumeVault(String username, String volumeId, Session session) {

        }
    }
}
