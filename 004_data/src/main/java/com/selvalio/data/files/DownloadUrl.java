package com.selvalio.data.files;

import java.net.URI;

/**
 * The URL a file can be downloaded from.
 */
public class DownloadUrl {

    private URI url;

    public URI getUrl() {
        return url;
    }

    public void setUrl(URI url) {
        this.url = url;
    }
}
