package com.selvalio.time;

/**
 * Time backed by the system clock; sleep blocks the calling thread.
 */
class SystemTime implements Time {

    @Override
    public long get() {
        return System.currentTimeMillis();
    }

    /**
     * @return {@code false} if the thread was interrupted, which stays flagged on the thread
     */
    @Override
    public boolean sleep(final long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
