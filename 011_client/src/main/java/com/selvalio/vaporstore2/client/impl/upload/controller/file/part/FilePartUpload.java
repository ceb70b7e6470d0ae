/*
 * Marker type for a single part's upload; adds nothing to UploadAction.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part;

import com.selvalio.vaporstore2.client.impl.upload.controller.impl.UploadAction;

public interface FilePartUpload extends UploadAction {

}
