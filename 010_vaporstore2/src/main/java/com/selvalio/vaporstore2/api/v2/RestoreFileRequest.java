/*
 * JSON request carrying one file path string, read by Jackson through the annotated constructor;
 * fileVsPath turns it into a VsPath on demand.
 */
package com.selvalio.vaporstore2.api.v2;

import com.selvalio.vaporstore2.api.fs.VsPath;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestoreFileRequest
{
  private final String filePath;

  @JsonCreator
  public RestoreFileRequest(@JsonProperty("filePath") String filePath)
  {
    this.filePath = filePath;
  }

  @JsonProperty("filePath")
  public String getFilePath()
  {
    return filePath;
  }

  /**
   * Kept out of JSON output; a new VsPath is built from the string on every call.
   */
  @JsonIgnore
  public VsPath fileVsPath()
  {
    return new VsPath(filePath);
  }
}
