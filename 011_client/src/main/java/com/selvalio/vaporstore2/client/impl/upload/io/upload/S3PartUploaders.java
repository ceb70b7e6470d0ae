/*
 * Creates part uploaders and releases each one once its caller is finished.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.upload;

public interface S3PartUploaders {
    S3PartUploader create();
    void destroy(S3PartUploader httpUploader);
}
