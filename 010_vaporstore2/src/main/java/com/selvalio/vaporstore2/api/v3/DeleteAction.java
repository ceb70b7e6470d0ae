/*
 * A bulk action of type DELETE carrying the path to delete, a quiet flag and the session id that
 * the BulkAction interface lets callers set. The no-argument constructor leaves the path and
 * session null and quiet false until the setters fill them.
 */
package com.selvalio.vaporstore2.api.v3;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Deletes one path.
 */
public class DeleteAction implements BulkAction
{
  private VsPath vsPath;

  private boolean quiet;

  private String sessionId;

  public DeleteAction()
  {
  }

  @Override
  public BulkActionTypes getActionType()
  {
    return BulkActionTypes.DELETE;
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
