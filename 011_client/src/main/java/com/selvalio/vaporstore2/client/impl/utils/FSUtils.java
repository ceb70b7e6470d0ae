/*
 * Creates a directory through the filesystem service; when the service reports a conflict caused
 * by an existing directory, it returns that directory instead of failing, so repeated calls behave
 * the same.
 */
package com.selvalio.vaporstore2.client.impl.utils;

import com.selvalio.vaporstore2.api.FilesystemService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;

public class FSUtils {

    public static DirNode mkdir(FilesystemService fsService, VsPath parentPath, String name, Session session) {
        try {
            return fsService.mkdir(parentPath, name, session);
        } catch (ConflictingOperationException ex) {
            // A conflict is absorbed only when its payload is a directory node. A non-directory
            // node or any other payload rethrows the original exception.
            if (ex.getPayloadType() == VaporStoreException.PayloadType.NODE) {
                FsNode existingNode = (FsNode)ex.getPayload();
                if (existingNode.getType() == FsNode.Type.DIRECTORY) {
                    return (DirNode)existingNode;
                }
            }
            throw ex;
        }
    }
    
}
