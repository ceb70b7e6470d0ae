package com.selvalio.time;

/**
 * Provides currentTimeMillis() and sleep().
 */
public interface Time {
    /**
     * @return the current time in milliseconds.
     */
    long get();

    /**
     * Sleep for the specified number of ms.
     *
     * @param millis ms to sleep
     * @return {@code true} if the sleep was successful
     */
    boolean sleep(long millis);
}
