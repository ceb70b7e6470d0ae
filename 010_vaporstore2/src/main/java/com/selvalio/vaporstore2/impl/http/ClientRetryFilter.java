/*
 * Jersey client filter that resends a request when the server answers 503, 504 or 429. It also
 * resends when the call throws a runtime exception caused by a socket, timeout, connection or SSL
 * failure, or whose message contains "HTTP 429". handle loops over the rest of the filter chain
 * and sleeps before each repeat, with a randomized delay that doubles per retry. Any other outcome
 * is returned or rethrown at once.
 */
package com.selvalio.vaporstore2.impl.http;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Random;

import javax.net.ssl.SSLException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRetryFilter extends ClientFilter {
    private static final Logger log = LoggerFactory.getLogger(ClientRetryFilter.class);
    private static final long EXPONENTIAL_RETRY_CONSTANT = 300L;

    /**
     * Compared with retryCount using ">". With the default of 6, retries are allowed at counts 0
     * through 6, which makes eight calls in all, and the eighth result is returned or thrown as it
     * is.
     */
    private final int MAXIMUM_NUMBER_OF_RETRIES;
    private final Random random = new Random();

    public ClientRetryFilter(int maximumNumberOfRetries) {
        this.MAXIMUM_NUMBER_OF_RETRIES = maximumNumberOfRetries;
    }

    public ClientRetryFilter() {
        this(6);
    }

    @Override
    public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        // Starts at -1 so the first pass runs at count 0, with no pause.
        int retryCount = -1;

        do {
            retryCount++;

            try {
                pauseExponentiallyIfNeeded(retryCount);
                ClientResponse response = getNext().handle(cr);
                if (shouldRetryOnResponse(response, retryCount)) {
                    // Closes the discarded response so its entity stream is not left open when the
                    // request is sent again.
                    response.close();
                    continue;
                }
                return response;
            } catch (RuntimeException e) {
                if (shouldRetryOnException(e, retryCount)) {
                    continue;
                }
                throw e;
            }

        } while (true);

    }

    /**
     * pause for the period: rand(300-399ms) * 2^(retryCount)
     */
    private void pauseExponentiallyIfNeeded(int retryCount) {
        if (retryCount < 1) {
            return;
        }

        // Count 1 gives 300-399 ms times 2, that is 600-798 ms; count 7 gives 38400-51072 ms.
        long exponentialInterval = (long) ((EXPONENTIAL_RETRY_CONSTANT + random.nextInt(100)) * Math.pow(2, retryCount));
        try {
            Thread.sleep(exponentialInterval);
        } catch (InterruptedException ie) {
            // Keeps the interrupt for the caller to see.
            Thread.currentThread().interrupt();
        }
    }

    private boolean shouldRetryOnResponse(ClientResponse response, int retryCount) {
        if (retryCount > MAXIMUM_NUMBER_OF_RETRIES) {
            return false;
        }
        Response.StatusType status = response.getStatusInfo();
        if (status.getStatusCode() != Response.Status.SERVICE_UNAVAILABLE.getStatusCode() &&
                status.getStatusCode() != 504 &&
                status.getStatusCode() != 429) {
            return false;
        }

        log.info("Could not reach server, status code:" + status.getStatusCode());
        return true;
    }

    private boolean shouldRetryOnException(Throwable e, int retryCount) {
        if (retryCount > MAXIMUM_NUMBER_OF_RETRIES) {
            return false;
        }
        // Only the exception's direct cause is inspected, not deeper links in the cause chain.
        if (!(e.getCause() instanceof SocketException)
                && !(e.getCause() instanceof SocketTimeoutException)
                && !(e.getCause() instanceof ConnectException)
                && (e.getMessage() == null || !e.getMessage().contains("HTTP 429"))
                && !(e.getCause() instanceof SSLException)) {
            return false;
        }

        log.info("Retrying on " + e.getClass().getName() + ": " + e.getMessage());
        return true;
    }

}
