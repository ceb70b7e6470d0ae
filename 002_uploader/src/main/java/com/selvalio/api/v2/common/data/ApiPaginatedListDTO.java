package com.selvalio.api.v2.common.data;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of a list; the items are left untyped for the caller to convert.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiPaginatedListDTO {

    private List<Object> items;

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }
}
