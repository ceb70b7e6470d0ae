/*
 * Resends a Jersey client request when the server answers 502, 503, 504 or 429, or when the call
 * fails with a socket, timeout, TLS or host-lookup exception anywhere in its cause chain. handle
 * drives a loop: it pauses (except before the first attempt), passes the request down the filter
 * chain, then asks shouldRetryOnResponse or shouldRetryOnException whether to go round again.
 * Those helpers return false to hand the result or exception through unchanged, and throw
 * ServiceUnavailableException once noMoreRetries says both limits are used up. Limits and service
 * name are fixed per instance through Builder, while the jitter source is shared by all instances.
 */
package com.selvalio.cli.uploader.client;

import com.google.common.util.concurrent.Uninterruptibles;
import com.selvalio.vaporstore2.api.exception.ServiceUnavailableException;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUnavailableFilter extends ClientFilter {

    private static final Logger log = LoggerFactory.getLogger(ServiceUnavailableFilter.class);

    // The retry algorithm is exponential and
    // is calculated as follows: pow(2, (retry-current))*300 ms + (randomized ms in range 0-100).
    // please keep in mind maximum time for sleeping is bounded by 30 seconds, so don't expect this method
    // to sleep more than about 30s per retry.
    private static final long EXPONENTIAL_RETRY_CONSTANT = 300;
    private static final Random random = new Random();
    /**
     * Cap in milliseconds; a computed pause above it is replaced by 30,000 plus 0 to 999 ms of
     * jitter.
     */
    private static final int MAX_SLEEPING_TIME = 30_000;

    private final String serviceName;
    private final int maximumNumberOfRetries;
    /**
     * Time budget measured from the start of the first attempt, not from the latest retry.
     */
    private final int maximumRetryMillis;


    private ServiceUnavailableFilter(Builder builder) {
        this.serviceName = builder.serviceName;
        this.maximumNumberOfRetries = builder.maximumNumberOfRetries;
        this.maximumRetryMillis = builder.maximumRetryMillis;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        // Starts at -1 so the first increment yields 0, and attempt 0 runs without a pause.
        int retryCount = -1;
        // Taken once before the loop, so the time budget spans all attempts and the pauses between
        // them.
        long startTime = System.currentTimeMillis();
        while (true) {
            retryCount++;
            try {
                pauseExponentiallyIfNeeded(retryCount);
                ClientResponse response = getNext().handle(cr);

                if (shouldRetryOnResponse(response, retryCount, startTime)) {
                    // The discarded response is closed to release its connection before the next
                    // attempt; on the give-up path shouldRetryOnResponse closes it itself before
                    // throwing.
                    response.close();
                    continue;
                }
                return response;
            } catch (RuntimeException r) {
                // Only RuntimeExceptions reach here, which includes Jersey's
                // ClientHandlerException wrapping I/O failures; anything not matched by
                // isServiceUnavailableException is rethrown as is.
                if (shouldRetryOnException(r, retryCount, startTime)) {
                    continue;
                }
                throw r;
            }
        }
    }

    private boolean shouldRetryOnResponse(ClientResponse response, int retryCount, long startTime) {
        int status = response.getStatus();
        boolean serviceUnavailableResponse = isServiceUnavailableStatusCode(status);
        // With the Builder defaults of 0 retries and 0 ms, the first 5xx/429 gives up as soon as
        // the clock has moved past the start millisecond.
        if (serviceUnavailableResponse && noMoreRetries(retryCount, startTime)) {
            response.close();
            String message = serviceName + " unavailable (" + status + ")";
            throw new ServiceUnavailableException(message);
        }
        if (serviceUnavailableResponse) {
            log.info("Could not reach server, status code:" + status + " retry count " + retryCount);
        }
        return serviceUnavailableResponse;
    }

    private boolean shouldRetryOnException(Throwable t, int retryCount, long startTime) {
        boolean serviceUnavailableException = isServiceUnavailableException(t);
        if (serviceUnavailableException && noMoreRetries(retryCount, startTime)) {
            String message = serviceName + " unavailable";
            throw new ServiceUnavailableException(message, t);
        }
        if (serviceUnavailableException) {
            log.info("Could not reach server:" + t.getMessage() + " retry count " + retryCount);
        }
        return serviceUnavailableException;
    }

    private boolean noMoreRetries(int retryCount, long startTime) {
        // Both limits must be exhausted: with 5 retries and 60,000 ms, a failure at retryCount 5
        // after 20 s still retries, and the first failure past 60 s with retryCount at least 5
        // gives up.
        return retryCount >= maximumNumberOfRetries && startTime + maximumRetryMillis < System.currentTimeMillis();
    }

    private static boolean isServiceUnavailableStatusCode(int statusCode) {
        return statusCode == 502 || statusCode == 503 || statusCode == 504 || statusCode == 429;
    }

    private static boolean isServiceUnavailableException(Throwable t) {
        // getRootCause returns null when t has no cause, which shouldRetryOnExactException treats
        // as no match.
        Throwable rootCause = ExceptionUtils.getRootCause(t);
        Throwable cause = t.getCause();

        // Only three links are inspected: the exception, its direct cause and its deepest cause; a
        // match buried in between is missed.
        return shouldRetryOnExactException(t)
                || shouldRetryOnExactException(cause)
                || shouldRetryOnExactException(rootCause);
    }

    private static boolean shouldRetryOnExactException(Throwable t) {
        if (t == null) {
            return false;
        }
        // instanceof also matches subclasses such as ConnectException; SocketTimeoutException is
        // listed on its own because it does not extend SocketException. StringUtils.contains
        // returns false for a null message.
        return t instanceof SocketException
                || t instanceof SocketTimeoutException
                || t instanceof SSLException
                || t instanceof UnknownHostException
                || StringUtils.contains(t.getMessage(), "HTTP 429"); // caught as RuntimeException
    }

    private static void pauseExponentiallyIfNeeded(int retryCount) {
        if (retryCount < 1) {
            return;
        }
        // The random part is multiplied too, so jitter grows with the exponent. Example:
        // retryCount 1 gives 2*(300..399) = 600..798 ms, retryCount 6 gives 19,200..25,536 ms, and
        // retryCount 7 starts at 38,400, so from then on the cap applies.
        long exponentialInterval = (long) (Math.pow(2, retryCount) * (EXPONENTIAL_RETRY_CONSTANT + random.nextInt(100)));
        if (exponentialInterval > MAX_SLEEPING_TIME) {
            exponentialInterval = MAX_SLEEPING_TIME + random.nextInt(1000); // adding some jitter
        }
        // An interrupt does not cut the pause short; Guava restores the thread's interrupt flag
        // after sleeping.
        Uninterruptibles.sleepUninterruptibly(exponentialInterval, TimeUnit.MILLISECONDS);
    }


    /**
     * Defaults are name "service", 0 retries and 0 ms; build copies the current values, so later
     * setter calls on the same Builder do not affect filters already built.
     */
    public static final class Builder {
        private String serviceName = "service";
        private int maximumNumberOfRetries = 0;
        private int maximumRetryMillis = 0;

        private Builder() {
        }

        public Builder withServiceName(String val) {
            serviceName = val;
            return this;
        }

        public Builder withMaximumNumberOfRetries(int val) {
            maximumNumberOfRetries = val;
            return this;
        }

        public Builder withMaximumRetryMillis(int val) {
            maximumRetryMillis = val;
            return this;
        }

        public ServiceUnavailableFilter build() {
            return new ServiceUnavailableFilter(this);
        }
    }
}
