package com.selvalio.data.files;

/**
 * Query for token paging. The first call goes without a token; each FilesScrollResult hands out
 * the token for the next page.
 */
public class FilesScrollQuery extends FilesQuery {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
