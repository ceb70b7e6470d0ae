/*
 * Caps reads from the part stream at the part size and keeps that cap so the body writer can
 * report it as the body length.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.upload.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.BoundedInputStream;

public class UploadInputStream extends BoundedInputStream {

    private final long max;

    public UploadInputStream(InputStream in, long max) {
        super(in, max);
        this.max = max;
    }

    public long getMax() {
        return max;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }
}
