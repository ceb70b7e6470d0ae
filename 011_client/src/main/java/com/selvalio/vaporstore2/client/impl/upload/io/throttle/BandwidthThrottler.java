/*
 * Contract for one shared upload speed limit whose changes are announced to registered listeners.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.throttle;

public interface BandwidthThrottler {

    boolean setSpeedLimit(BandwidthSpeedLimit newLimit);

    BandwidthSpeedLimit getSpeedLimit();

    void addListener(SpeedLimitChangeListener listener);

    void removeListener(SpeedLimitChangeListener listener);

}
