/*
 * Callback fired after a throttler accepts a new, different speed limit.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.throttle;

public interface SpeedLimitChangeListener {

    void speedLimitChanged();
    
}
