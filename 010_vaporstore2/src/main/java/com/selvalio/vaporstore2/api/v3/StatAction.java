/*
 * A bulk action of type STAT holding one path, a quiet flag and the session id set through the
 * BulkAction interface. It is built empty by the no-argument constructor, so the path and session
 * stay null and quiet false until the setters run.
 */
package com.selvalio.vaporstore2.api.v3;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Stats one path.
 */
public class StatAction implements BulkAction
{
  private VsPath vsPath;

  private boolean quiet;

  private String sessionId;

  public StatAction()
  {
  }

  @Override
  public BulkActionTypes getActionType()
  {
    return BulkActionTypes.STAT;
  }

  @Override
  public String getSessionId()
  {
    return sessionId;
  }

  @Override
  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public VsPath getVsPath()
  {
    return vsPath;
  }

  public void setVsPath(VsPath vsPath)
  {
    this.vsPath = vsPath;
  }

  public boolean isQuiet()
  {
    return quiet;
  }

  public void setQuiet(boolean quiet)
  {
    this.quiet = quiet;
  }
}
