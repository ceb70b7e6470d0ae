/*
 * Combines the admin, auth, filesystem and storage interfaces into one service type.
 */
package com.selvalio.vaporstore2.api;

public interface VaporStoreService extends AdminService, AuthService, FilesystemService, StorageService {

}
