package com.selvalio.vaporstore2.client.impl.upload.work.common;

/**
 * Base of the requests run by {@link UploadWorkExecutorService}. Keeps identity equals and
 * hashCode: each submitted request is its own entry in the executor's map of requests in
 * progress.
 */
public abstract class UploadWorkRequest {

}
