package com.selvalio.vaporstore2.api.storage;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Where an object lives in an outside store, written as a URI
 * {@code store://identity@section/path?query}, e.g. {@code s3://east@bucket/dir/file.bam}: the
 * store type, the named identity whose keys reach it (may be empty), the section (bucket) and the
 * object path. Any part may be null. toString() and the String constructor round-trip.
 */
public class StorageCoordinates {
    private final String identity;
    private final String store;
    private final String section;
    private final String path;
    private final String query;
    private final URI uri;

    public StorageCoordinates(String identity, String store, String section, String path) {
        this(identity, store, section, path, null);
    }

    public StorageCoordinates(String identity, String store, String section, String path, String query) {
        this.identity = identity;
        this.store = store;
        this.section = section;
        this.path = path;
        this.query = query;
        String authority = (identity == null ? "" : identity + "@") + (section == null ? "" : section);
        try {
            this.uri = new URI(store, authority.isEmpty() ? null : authority,
                    path == null ? null : "/" + path, query, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid storage coordinates: " + e.getMessage(), e);
        }
    }

    /**
     * Parses the form toString() writes.
     */
    public StorageCoordinates(String coordinates) {
        try {
            this.uri = new URI(coordinates);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid storage coordinates: " + coordinates, e);
        }
        this.store = uri.getScheme();
        String authority = uri.getAuthority();
        int at = authority == null ? -1 : authority.indexOf('@');
        this.identity = at < 0 ? null : authority.substring(0, at);
        String sec = authority == null ? null : authority.substring(at + 1);
        this.section = sec == null || sec.isEmpty() ? null : sec;
        String p = uri.getPath();
        this.path = p == null || p.isEmpty() ? null : p.substring(1);
        this.query = uri.getQuery();
    }

    public String getIdentity() {
        return identity;
    }

    public String getStore() {
        return store;
    }

    public String getSection() {
        return section;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    /**
     * The same URI with every non-ASCII character escaped, fit for a query parameter.
     */
    public String toASCIIUri() {
        return uri.toASCIIString();
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageCoordinates && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
