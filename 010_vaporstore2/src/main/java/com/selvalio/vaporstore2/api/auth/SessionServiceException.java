/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.selvalio.vaporstore2.api.auth;

public class SessionServiceException extends Exception {

    private static final long serialVersionUID = 5344395960121068494L;

    public SessionServiceException(String message) {
        super(message);
    }
}
