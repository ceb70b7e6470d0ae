/*
 * Holds the current session, null until setSession runs; the synchronized accessors make a session
 * set on one thread visible to readers on other threads.
 */
package com.selvalio.vaporstore2.client.impl.upload.session.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.client.impl.upload.session.SessionManager;

public class SessionManagerImpl implements SessionManager {

  private Session session;

  @Inject
  SessionManagerImpl() {
    session = null;
  }

  @Override
  public synchronized Session getSession() {
    return session;
  }

  @Override
  public synchronized void setSession(Session session) {
    this.session = session;
  }
}
