/*
 * Declares the storage contract for volumes: listings and single lookups keyed by a prefix, a name
 * or an id, plus save, update and delete. Lookups and update report a missing volume through one
 * checked exception, and save reports a clash through another.
 */
package com.selvalio.vaporstore2.api.volumes;

import java.util.List;

public interface VolumeDAO {

    List<Volume> getVolumes(String prefix);

    List<Volume> getVolumesByUsername(String prefix);

    Volume getVolume(String prefix, String name) throws NotFoundVolumeException;

    Volume getVolumeByUsername(String prefix, String name) throws NotFoundVolumeException;

    Volume getVolume(String id) throws NotFoundVolumeException;

    Volume getVolumeForBucket(String idPrefix, String id) throws NotFoundVolumeException;

    Volume saveVolume(Volume volume) throws DuplicateVolumeException;

    Volume updateVolume(Volume volume) throws NotFoundVolumeException;

    void deleteVolume(String username, String volumeName);

    void deleteVolumeByUsername(String username, String volumeName);

    /**
     * Checked, so every caller of saveVolume must catch or declare it; only the message is kept,
     * with no cause.
     */
    class DuplicateVolumeException extends Exception {
        public DuplicateVolumeException(String message) {
            super(message);
        }
    }

    class NotFoundVolumeException extends Exception {
        public NotFoundVolumeException(String message) {
            super(message);
        }
    }
}
