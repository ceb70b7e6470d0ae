/*
 * Filesystem entry whose getType always reports FOLDER; unknown JSON keys are ignored.
 */
package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FolderEntry extends FilesystemEntry {

    @Override
    public FilesystemEntryType getType() {
        return FilesystemEntryType.FOLDER;
    }
}
