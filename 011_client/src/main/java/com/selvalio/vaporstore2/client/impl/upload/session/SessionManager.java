/*
 * Interface for reading and replacing the current upload session.
 */
package com.selvalio.vaporstore2.client.impl.upload.session;

import com.selvalio.vaporstore2.api.auth.Session;

public interface SessionManager {

  Session getSession();

  void setSession(Session session);

}
