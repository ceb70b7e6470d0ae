/*
 * Read view of an upload: overall UploadState, expected size and MD5, target path and file node,
 * storage coordinates, and per-part sizes and PartStates. It also exposes a string property map
 * that callers can write through setProperty.
 */
package com.selvalio.vaporstore2;

import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

public interface UploadRecord {

    public UploadState getUploadState();

    public String getMD5();

    public VsPath getFilePath();

    public FileNode getFileNode();

    public long getSize();

    public long getCompletedSize();

    public int getPartCount();

    public long getPartSize();

    public long getPartSize(int partNumber);

    public PartState getPartState(int part);

    public int[] getAllParts(PartState state);

    public StorageCoordinates getStorageCoordinates();

    public boolean isImported();

    public String getProperty(String key);

    public void setProperty(String key, String value);

}
