/*
 * Input stream that stops delivering data after max bytes, through commons-io BoundedInputStream,
 * and exposes that limit through getMax.
 */
package com.selvalio.vaporstore2.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.BoundedInputStream;

public class SizedInputStream extends BoundedInputStream {
    private final long max;

    public SizedInputStream(InputStream in, long max) {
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
