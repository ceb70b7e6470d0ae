/*
 * Two administrative operations: status, which takes no session, and shutdown, which requires one;
 * both may throw AccessDeniedException.
 */
package com.selvalio.vaporstore2.api;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;

import javax.validation.constraints.NotNull;

public interface AdminService {

    Object status() throws AccessDeniedException;

    void shutdown(@NotNull Session session) throws AccessDeniedException;

}
