/*
 * Mutable request holding a dataset and a list of ExternalFile items to resolve. Both fields start
 * null, and setItems stores the given list reference itself.
 */
package com.selvalio.data.actions;

import java.util.List;

public class ResolveFilesByExternalIdsRequest {
    private String dataset;
    private List<ExternalFile> items;

    public String getDataset() {
        return dataset;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public List<ExternalFile> getItems() {
        return items;
    }

    public void setItems(List<ExternalFile> items) {
        this.items = items;
    }
}
