package com.selvalio.data.files;

import java.util.List;

/**
 * The per-file patches of a bulk update or edit.
 */
public class BulkModifyListRequest {

    private List<BulkModifyRequest> items;

    public List<BulkModifyRequest> getItems() {
        return items;
    }

    public void setItems(List<BulkModifyRequest> items) {
        this.items = items;
    }
}
