package com.selvalio.data.files;

import java.net.URI;

/**
 * The URI of a file.
 */
public class FileEntryURI {

    private URI uri;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }
}
