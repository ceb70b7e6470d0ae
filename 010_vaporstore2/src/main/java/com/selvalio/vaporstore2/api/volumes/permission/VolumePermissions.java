/*
 * Fixed set of four volume permissions: import, export, list and admin.
 */
package com.selvalio.vaporstore2.api.volumes.permission;

public enum VolumePermissions {
    IMPORT, EXPORT, LIST, ADMIN
}
