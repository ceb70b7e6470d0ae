package com.selvalio.vaporstore2.client.impl.upload.io.upload;

import com.selvalio.vaporstore2.client.impl.upload.io.upload.exception.PermanentUploadFailure;

import java.io.InputStream;
import java.net.URI;

/**
 * partSize is sent as Content-Length and also caps how much of partStream is read.
 */
public interface S3PartUploader {
    /**
     * Upload data stream to given S3 upload part URLs
     *
     * @return ETag of the stored object
     * @exception PermanentUploadFailure if unable to upload
     */
    String upload(URI uploadPartURI, InputStream partStream, Long partSize, UploadMonitor uploadMonitor) throws PermanentUploadFailure;
}
