/*
 * Holds an offset-paged file listing request: the shared FilesQuery filters, a start offset and
 * metadata filters.
 */
package com.selvalio.data.files;

import java.util.List;
import java.util.Map;

/**
 * Query for offset paging, which can also filter on metadata.
 */
public class FilesListQuery extends FilesQuery {

    private Integer offset;
    /**
     * Metadata key to its accepted values, such as sample mapped to [s2], which keeps only files
     * whose metadata has that value.
     */
    private Map<String, List<String>> metadata;

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Map<String, List<String>> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, List<String>> metadata) {
        this.metadata = metadata;
    }
}
