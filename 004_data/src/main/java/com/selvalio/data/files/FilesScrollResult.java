package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
/**
 * A page of a scroll. token is the one to send for the next page; it is null on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilesScrollResult extends FilesResult {

    @JsonProperty
    String token;

    // OBJECTMAPPER and deserialization constructors
    public FilesScrollResult() {
        // Needs default constructor for Jackson
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FilesScrollResult that = (FilesScrollResult) o;
        return token != null ? token.equals(that.token) : that.token == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (token != null ? token.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                ", token='" + token + '\'' +
                '}';
    }
}
