/*
 * Carries one list of strings named distinct. The list is kept and returned as the same object,
 * and the no-argument constructor leaves it null until the setter or the other constructor assigns
 * it.
 */
package com.selvalio.data.metadata;

import java.util.List;

/**
 * Class representing custom metadata response for specified category
 */
public class CustomMetadataResponse {

    private List<String> distinct;

    public CustomMetadataResponse() {
        //default
    }

    public CustomMetadataResponse(List<String> distinct) {
        this.distinct = distinct;
    }

    public List<String> getDistinct() {
        return distinct;
    }

    public void setDistinct(List<String> distinct) {
        this.distinct = distinct;
    }
}
