/*
 * Immutable upload speed limit in bytes per second. Long.MAX_VALUE marks the unlimited case, which
 * is served by one cached instance, and equality compares only the rate.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.throttle;

import com.selvalio.vaporstore2.client.impl.utils.FileSizeUtils;

public class BandwidthSpeedLimit {
    private static final BandwidthSpeedLimit NO_LIMIT = new BandwidthSpeedLimit(Long.MAX_VALUE);

    /**
     * Rejects zero and negative rates. A rate of exactly Long.MAX_VALUE passed here still counts
     * as unlimited.
     */
    public static BandwidthSpeedLimit limitTo(long bytesPerSecond) {
        if (bytesPerSecond < 1) throw new IllegalArgumentException();
        return new BandwidthSpeedLimit(bytesPerSecond);
    }

    public static BandwidthSpeedLimit noLimit() {
        return NO_LIMIT;
    }

    private final long bytesPerSecond;

    private BandwidthSpeedLimit(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public long getBytesPerSecond() {
        return bytesPerSecond;
    }

    public boolean isUnlimited() {
        return bytesPerSecond == Long.MAX_VALUE;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the rate together, the same way Long.hashCode does.
        return (int) (bytesPerSecond ^ (bytesPerSecond >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        BandwidthSpeedLimit other = (BandwidthSpeedLimit) obj;
        return bytesPerSecond == other.bytesPerSecond;
    }

    @Override
    public String toString() {
        // Prints "unlimited" for the sentinel rate, otherwise the formatted size followed by "/s".
        return isUnlimited() ? "unlimited" : FileSizeUtils.formatFileSize(bytesPerSecond) + "/s";
    }
}
