/*
 * Holds the body of a v2 bulk call as five mutable fields filled through plain setters. Nothing is
 * checked, copied or defaulted, so any field the request leaves out reads back as null. The code
 * handling each call decides which fields it needs.
 */
package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.JsonAttrUpdate;
import com.selvalio.vaporstore2.api.fs.NodeJsonAttrUpdate;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.List;
import java.util.Map;

/**
 * Body of the v2 bulk calls: the paths to act on, with the new names (copy, move) or the
 * attribute changes (setAttrs) that go with them.
 */
public class BulkRequest
{
  private List<VsPath> paths;
  private List<String> names;
  /**
   * Attribute changes given as plain versioned values; jsonUpdates carries the same kind of change
   * for attributes whose values are JSON documents.
   */
  private Map<String, VersionedValue> attrs;
  private Map<String, JsonAttrUpdate> jsonUpdates;
  private List<NodeJsonAttrUpdate> updates;

  public List<VsPath> getPaths()
  {
    return paths;
  }

  public void setPaths(List<VsPath> paths)
  {
    this.paths = paths;
  }

  public List<String> getNames()
  {
    return names;
  }

  public void setNames(List<String> names)
  {
    this.names = names;
  }

  public Map<String, VersionedValue> getAttrs()
  {
    return attrs;
  }

  public void setAttrs(Map<String, VersionedValue> attrs)
  {
    this.attrs = attrs;
  }

  public Map<String, JsonAttrUpdate> getJsonUpdates()
  {
    return jsonUpdates;
  }

  public void setJsonUpdates(Map<String, JsonAttrUpdate> jsonUpdates)
  {
    this.jsonUpdates = jsonUpdates;
  }

  public List<NodeJsonAttrUpdate> getUpdates()
  {
    return updates;
  }

  public void setUpdates(List<NodeJsonAttrUpdate> updates)
  {
    this.updates = updates;
  }
}
