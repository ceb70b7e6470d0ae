package com.selvalio.vaporstore2.client;

/**
 * Joins the auth, upload, download and file-system client interfaces into one type.
 */
public interface VSClient extends AuthClient, UploadClient, DownloadClient, FSClient{

}
