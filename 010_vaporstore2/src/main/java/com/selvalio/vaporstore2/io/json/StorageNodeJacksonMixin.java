/*
 * Auto-detection is switched off, so uploaded size is the only property Jackson reads or writes,
 * under the name "uploaded_size", and other input fields are skipped.
 */
package com.selvalio.vaporstore2.io.json;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface StorageNodeJacksonMixin {
    @JsonProperty("uploaded_size")
    public long getUploadedSize();

    @JsonProperty("uploaded_size")
    public void setUploadedSize(long uploadedSize);
}
