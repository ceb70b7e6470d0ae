package com.selvalio.vaporstore2.io.http;

/**
 * Builds Content-Disposition header values.
 */
public class ContentDisposition {

    /**
     * In the spaced form DownloadInputStreamProvider parses back, e.g. "attachment ; filename =
     * a.bam".
     */
    public static String attachment(String fileName) {
        return "attachment ; filename = " + fileName;
    }
}
