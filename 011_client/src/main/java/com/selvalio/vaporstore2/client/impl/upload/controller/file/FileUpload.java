/*
 * Types the per-file upload as an UploadAction without adding any members.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file;

import com.selvalio.vaporstore2.client.impl.upload.controller.impl.UploadAction;

public interface FileUpload extends UploadAction {
}
