/*
 * Plain mutable holder for a ticket string, a duration and a count of bytes uploaded, with one
 * getter and setter per field and no checks or derived values.
 */
package com.selvalio.vaporstore2;

public class PartTicket {

    private String ticket;

    private long duration;

    private long bytesUploaded;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }


}
