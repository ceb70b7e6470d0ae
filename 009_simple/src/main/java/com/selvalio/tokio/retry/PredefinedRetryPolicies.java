package com.selvalio.tokio.retry;

import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.RetryPolicy;

/**
 * A bare RetryPolicy retries without limit and without delay, so these are bounded. Whatever the
 * policy, only I/O errors, 5xx and 429 answers are retried.
 */
public final class PredefinedRetryPolicies {

    public static final RetryPolicy NO_RETRY_POLICY = new RetryPolicy().withMaxRetries(0);

    public static final RetryPolicy DEFAULT_RETRY_POLICY = new RetryPolicy()
            .withMaxRetries(3)
            .withBackoff(100, 2000, TimeUnit.MILLISECONDS);

    private PredefinedRetryPolicies() {
    }
}
