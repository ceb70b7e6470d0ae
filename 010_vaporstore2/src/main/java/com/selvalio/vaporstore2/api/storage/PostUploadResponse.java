package com.selvalio.vaporstore2.api.storage;

/**
 * Answer to a single-POST upload init. No client implements that upload yet, so it carries nothing.
 */
public class PostUploadResponse {
}
