package com.selvalio.time;

/**
 * Time that is shifted forward by sleep calls instead of blocking.
 */
class VariableTime implements Time {
  private long shift = 0;

  @Override
  public long get() {
      return System.currentTimeMillis() + shift;
  }

  /**
   * Advances the time by the millis number without blocking.
   */
  @Override
  public boolean sleep(final long millis) {
      if(millis < 0) {
          throw new IllegalArgumentException("Sleep time cannot be negative! millis=" + millis);
      }
      // Zero is allowed and changes nothing; shift only grows, so get() stays at or ahead of the
      // system clock.
      shift += millis;
      return true;
  }
}
