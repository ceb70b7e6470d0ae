package com.selvalio.vaporstore2.impl.http;

import com.selvalio.vaporstore2.impl.SizedInputStream;

import java.io.InputStream;

/**
 * A download body: reads stop after the range's size, and the range and file name it came with
 * stay at hand.
 */
public class DownloadInputStream extends SizedInputStream {
    private final ContentRange contentRange;
    private final String fileName;

    public DownloadInputStream(InputStream in, ContentRange contentRange, String fileName) {
        super(in, contentRange.getRangeSize());
        this.contentRange = contentRange;
        this.fileName = fileName;
    }

    public ContentRange getContentRange() {
        return contentRange;
    }

    public long getDownloadSize() {
        return contentRange.getRangeSize();
    }

    public String getFileName() {
        return fileName;
    }
}
