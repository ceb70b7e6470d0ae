package com.selvalio.vaporstore2.client.impl.upload.io.upload;

public interface UploadMonitor {
    /**
     * Notifies monitor that the data is uploaded to server (in fact, it is written to the OutputStream).
     * Note that beforeWriteTime and afterWriteTime contain times recorded immediately before and after writing
     * the data (respectively) and it may impose significant delay. Also, the after write time is 
     * actually considered to be atStart of the next write operation or atFinish of all write operations 
     * for this particular stream.
     * 
     * @param beforeWriteTime time recorded immediately before writing the data
     * 
     * @param afterWriteTime time recorded immediately after writing the data
     *                       (or before writing next chunk of data)
     * 
     * @param writeSize number of bytes written to the stream
     */
    void dataUploaded(long beforeWriteTime, long afterWriteTime, long writeSize);
}
