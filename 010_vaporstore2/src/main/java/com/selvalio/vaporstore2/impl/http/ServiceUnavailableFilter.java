/*
 * Retries a request down the Jersey filter chain while it fails as service-unavailable. That
 * covers a 502, 503, 504 or 429 status, and a runtime exception whose own type, direct cause or
 * root cause is a socket, timeout, unknown-host or SSL exception, or whose message contains "HTTP
 * 429". Before each retry it sleeps for a randomized, exponentially growing time capped at
 * MAX_SLEEP_MS. Once the retry budget is spent on such a failure it throws
 * ServiceUnavailableException naming the service. Any other response is returned and any other
 * exception rethrown at once.
 */
package com.selvalio.vaporstore2.impl.http;

import com.selvalio.vaporstore2.api.exception.ServiceUnavailableException;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;

import javax.net.ssl.SSLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUnavailableFilter extends ClientFilter {
    /**
     * Upper bound in milliseconds for a single pause between attempts.
     */
    public static final int MAX_SLEEP_MS = 10000;
    private static final Logger log = LoggerFactory.getLogger(ServiceUnavailableFilter.class);
    /**
     * Minimum multiplier; a random 0 to 99 is added to it at each backoff step.
     */
    private static final long EXPONENTIAL_RETRY_CONSTANT = 1;
    private static final Random random = new Random();

    private final String serviceName;
    /**
     * Retries allowed after the first attempt, so calls can total this plus one.
     */
    private final int maximumNumberOfRetries;

    public ServiceUnavailableFilter(String service, int maximumNumberOfRetries) {
        this.serviceName = service;
        this.maximumNumberOfRetries = maximumNumberOfRetries;
    }

    public ServiceUnavailableFilter(String service) {
        // With zero retries nothing is repeated; unavailable outcomes are only turned into
        // ServiceUnavailableException.
        this(service, 0);
    }

    /**
     * The status code retry policy:
     * HTTP 502 - Bad Gateway
     * HTTP 503 - Service Unavailable
     * HTTP 504 - Gateway Timeout
     * HTTP 429 - Too Many Requests
     */
    private static boolean isServiceUnavailableStatusCode(int statusCode) {
         return (statusCode == 502 || statusCode == 503 || statusCode == 504 || statusCode == 429);
    }

    /**
     * Exception retry policy:
     * retry if the exception itself, its cause or its root cause is retryable.
     */
    private static boolean isServiceUnavailableException(Throwable t) {
        // Checking t, its direct cause and its root cause catches a socket error wrapped one or
        // several levels deep.
        Throwable rootCause = ExceptionUtils.getRootCause(t);
        Throwable cause = t.getCause();
        return shouldRetryOnExactException(t) || shouldRetryOnExactException(cause) || shouldRetryOnExactException(rootCause);
    }

    public static boolean shouldRetryOnExactException(Throwable t) {
        if (t == null)
            return false;

        return ((t instanceof SocketException)
                || (t instanceof SocketTimeoutException)
                || (t instanceof UnknownHostException)
                || (t instanceof SSLException))
                || StringUtils.contains(t.getMessage(), "HTTP 429");
    }

    private static void pauseExponentiallyIfNeeded(int retryCount) {
        // Attempt 0 is the first call and runs without delay.
        if (retryCount < 1)
            return;

        // The pause is 2^retryCount times 1 to 100: retry 1 waits 2 to 200 ms, retry 3 waits 8 to
        // 800 ms, and retry 7 could reach 12800 ms but is capped at 10000.
        long exponentialInterval = (long) (Math.pow(2, retryCount) * (EXPONENTIAL_RETRY_CONSTANT + random.nextInt(100)));

        try {
            // An interrupt only cuts the pause short; the retry still goes ahead, and the interrupt
            // is kept for the caller to see.
            Thread.sleep(exponentialInterval > MAX_SLEEP_MS ? MAX_SLEEP_MS : exponentialInterval);
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public ClientResponse handle(ClientRequest clientRequest) throws ClientHandlerException {
        // Starts at -1 so the first pass counts as attempt 0.
        int retryCount = -1;
        while (true) {
            retryCount++;
            try {
                pauseExponentiallyIfNeeded(retryCount);
                ClientResponse response = getNext().handle(clientRequest);
                if (shouldRetryOnResponse(response, retryCount)) {
                    // The retryable response is closed without reading its entity.
                    response.close();
                    continue;
                }
                return response;
            } catch (RuntimeException orig) {
                // Exceptions that are not retryable propagate untouched; retryable ones loop back
                // for another attempt.
                if (!shouldRetryOnException(orig, retryCount)) {
                    throw orig;
                }
            }
        }
    }

    private boolean shouldRetryOnResponse(ClientResponse response, int retryCount) {
        int status = response.getStatus();
        boolean serviceUnavailableResponse = isServiceUnavailableStatusCode(status);
        // With maximumNumberOfRetries 2, attempts 0, 1 and 2 are made and a third 503 throws here;
        // with the default of 0 the first 503 throws.
        if (serviceUnavailableResponse && noMoreRetries(retryCount)) {
            response.close();
            String message = serviceName + " unavailable (" + status + ")";
            throw new ServiceUnavailableException(message);
        }

        if (serviceUnavailableResponse)
            log.info("Could not reach server, status code:" + status + " retry count " + retryCount);

        return serviceUnavailableResponse;
    }

    private boolean shouldRetryOnException(Throwable t, int retryCount) {
        boolean serviceUnavailableException = isServiceUnavailableException(t);
        // The original exception is kept as the cause so callers can still inspect it.
        if (serviceUnavailableException && noMoreRetries(retryCount)) {
            String message = serviceName + " unavailable";
            throw new ServiceUnavailableException(message, t);
        }

        if (serviceUnavailableException)
            log.info("Could not reach server:" + t.getMessage() + " retry count " + retryCount);

        return serviceUnavailableException;
    }

    private boolean noMoreRetries(int retryCount) {
        // Attempt n is the n-th retry, so the attempt numbered maximumNumberOfRetries is the last
        // one.
        return retryCount >= maximumNumberOfRetries;
    }
}
