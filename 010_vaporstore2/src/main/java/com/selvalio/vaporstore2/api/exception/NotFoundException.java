/*
 * Unchecked not-found error; the VsPath constructor builds its message from the path string, so an
 * id-based path shows with its ":" prefix.
 */
package com.selvalio.vaporstore2.api.exception;

import com.selvalio.vaporstore2.api.fs.VsPath;

public class NotFoundException extends VaporStoreException {

    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(VsPath path) {
        super("Node not found: " + path);
    }
}
