package com.selvalio.vaporstore2.api.fs;

import java.util.Map;

/**
 * One page of a token listing: the entries by name and the token that continues after them (null
 * or empty on the last page).
 */
public class PartialListResult {
    private Map<String, FsNode> entries;
    private String token;

    public Map<String, FsNode> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, FsNode> entries) {
        this.entries = entries;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
