/*
 * Starts a real HTTP server on a loopback ephemeral port for each test and drives a minimal
 * AbstractSimpleClient subclass against it end to end. Tests script the server by queuing status
 * codes that the handler takes one per request, with BROKEN standing for a cut-off body. hits
 * counts requests, and last keeps the latest exchange for checks on method, URI and headers. The
 * tests cover request building, which answers are retried, retry bounds, proxy authentication and
 * timeouts, and async completion.
 */
package com.selvalio.tokio.simple;

import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.tokio.PredefinedClientConfigurations;
import com.selvalio.tokio.Request;
import com.selvalio.tokio.Response;
import com.selvalio.tokio.TokioServiceException;
import com.selvalio.tokio.converter.jackson.JacksonConverterFactory;
import com.selvalio.tokio.http.HttpMethod;
import com.selvalio.tokio.util.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.jodah.failsafe.RetryPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The tokio core as 005's clients use it: an AbstractSimpleClient with a Jackson converter,
 * against a small HTTP endpoint that answers the statuses queued by each test.
 */
public class AbstractSimpleClientTest {

    /**
     * The anonymous subclass captures Map<String, Object> with its type arguments for the
     * converter.
     */
    private static final TypeReference<Map<String, Object>> MAP = new TypeReference<Map<String, Object>>() {
    };
    /**
     * Not a real status: queuing it makes the handler break the connection mid-body.
     */
    private static final int BROKEN = -1;

    private HttpServer server;
    private ExecutorService serverExecutor;
    /**
     * Filled on the test thread and polled on server threads. An empty queue gives null, which the
     * handler answers with 200.
     */
    private final Queue<Integer> statuses = new ConcurrentLinkedQueue<>();
    /**
     * Reset with getAndSet(0) between phases of one test, so each phase counts its own attempts.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Written on a server thread and read on the test thread.
     */
    private volatile HttpExchange last;

    private static class TestClient extends AbstractSimpleClient {
        TestClient(String serviceUrl, ClientConfiguration clientConfiguration) {
            // The test later expects the text passed as the second argument at the end of the
            // User-Agent header.
            super(serviceUrl, "test", clientConfiguration);
            addConverterFactory(JacksonConverterFactory.create());
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, which url() reads back; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serverExecutor = Executors.newCachedThreadPool();
        server.setExecutor(serverExecutor);
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // shutdownNow interrupts a handler still sleeping on /slow.
        serverExecutor.shutdownNow();
    }

    /**
     * Echoes a request body, else answers {"ok":true}. A proxied request (absolute URI) must
     * carry proxy credentials.
     */
    private void answer(HttpExchange exchange) throws IOException {
        // Counted first, so broken answers and 407 answers count as hits too.
        hits.incrementAndGet();
        last = exchange;
        // The request body is read in full before answering, both to echo it and to drain the
        // exchange.
        byte[] body = readAll(exchange.getRequestBody());
        if (exchange.getRequestURI().getPath().endsWith("/slow")) {
            sleep(1000);
        }
        // A status is taken from the queue even when the 407 below overrides it.
        Integer status = statuses.poll();
        // Only a request sent through a proxy uses an absolute URI with a host, so this server
        // also acts as the proxy.
        if (exchange.getRequestURI().getHost() != null && exchange.getRequestHeaders().getFirst("Proxy-Authorization") == null) {
            exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
            status = 407;
        }
        if (status != null && status == BROKEN) {
            // Promises more bytes than it sends, then drops the connection.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.getResponseBody().flush();
            exchange.close();
            return;
        }
        byte[] out = body.length > 0 ? body : "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The id uses the hit count, so the first request after a reset gets req-1.
        exchange.getResponseHeaders().add("X-Request-ID", "req-" + hits.get());
        exchange.sendResponseHeaders(status == null ? 200 : status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static Request<?> get(TestClient client, String path) {
        // newBuilder works on a copy, so baseRequest keeps its own path for later calls.
        return client.baseRequest.newBuilder().method(HttpMethod.GET).resourcePath(path).build();
    }

    private static RetryPolicy fastRetries(int retries) {
        // No delay keeps tests fast; attempts are retries + 1.
        return new RetryPolicy().withMaxRetries(retries);
    }

    @Test
    public void sendsRequestAsBuiltAndReadsJson() {
        TestClient client = new TestClient(url("/api/"), PredefinedClientConfigurations.defaultConfig());
        Request<?> request = client.baseRequest.newBuilder()
                .method(HttpMethod.PATCH)
                .resourcePath("files/f 1")
                .addQueryParam("name", "a b", true)
                .addQueryParam("name", "c", true)
                .addHeader("session-id", "s1")
                .body(client.doSerializeBody(Collections.singletonMap("k", "v"), Map.class))
                .build();

        Response<Map<String, Object>> response = client.doInvoke(request, MAP);

        assertEquals(Collections.singletonMap("k", "v"), response.getResponse());
        assertEquals("PATCH", last.getRequestMethod());
        // The endpoint's trailing slash adds no empty segment, the space in the path and in a
        // query value is encoded as %20, and both values of name keep their order.
        assertEquals("/api/files/f%201?name=a%20b&name=c", last.getRequestURI().getRawPath() + "?" + last.getRequestURI().getRawQuery());
        assertEquals("s1", last.getRequestHeaders().getFirst("session-id"));
        // The prefix is rewritten after the HTTP client was built, so it must be read per request.
        assertTrue(last.getRequestHeaders().getFirst("User-Agent").matches("tokio-java/\\S+ Java/\\S+ test"));
        // A Void answer needs no body and the base request stays untouched.
        assertNull(client.doInvoke(get(client, "empty"), Void.class).getResponse());
        assertEquals("/api/empty", last.getRequestURI().getPath());
    }

    @Test
    public void retriesServerErrorsAndIoErrorsButNotClientErrors() {
        TestClient client = new TestClient(url("/"), PredefinedClientConfigurations.defaultConfig());

        statuses.add(503);
        statuses.add(429);
        statuses.add(BROKEN);
        // The answers are 503, 429, a broken body, then the default 200: four attempts, within
        // three retries.
        assertEquals(true, client.doInvoke(get(client, "x"), MAP, fastRetries(3)).getResponse().get("ok"));
        assertEquals(4, hits.getAndSet(0));

        // Even a policy that retries any failure, as the uploader's does, gives up on a 4xx.
        statuses.add(404);
        try {
            // Ten retries are allowed, yet the 404 is answered after a single hit because only 5xx
            // and 429 are retried.
            client.doInvoke(get(client, "x"), MAP, fastRetries(10));
            fail();
        } catch (TokioServiceException e) {
            assertEquals(404, e.getStatusCode());
            assertEquals("Resource could not be found.", e.getMessage());
            assertEquals(TokioServiceException.ErrorType.Client, e.getErrorType());
            assertEquals("req-1", e.getRequestId());
            assertEquals(1, hits.getAndSet(0));
        }

        // A code HttpStatus does not list still becomes the exception, after the retries run out.
        statuses.add(520);
        // Both attempts answer 520; after the one retry the last 520 goes to the error handler,
        // whose message carries the response's text form.
        statuses.add(520);
        try {
            client.doInvoke(get(client, "x"), MAP, fastRetries(1));
            fail();
        } catch (TokioServiceException e) {
            assertEquals(520, e.getStatusCode());
            assertTrue(e.getMessage(), e.getMessage().contains("code=520"));
            assertEquals(TokioServiceException.ErrorType.Service, e.getErrorType());
            assertEquals(2, hits.getAndSet(0));
        }
    }

    @Test
    public void defaultRetriesAreBoundedAndNullPolicyMeansNone() {
        TestClient client = new TestClient(url("/"), PredefinedClientConfigurations.defaultConfig());
        // Ten queued errors are more than a bounded policy will use; the default configuration is
        // expected to stop after 1 + 3 attempts.
        for (int i = 0; i < 10; i++) {
            statuses.add(500);
        }
        try {
            client.doInvoke(get(client, "x"), MAP);
            fail();
        } catch (TokioServiceException e) {
            assertEquals(500, e.getStatusCode());
            assertEquals(4, hits.getAndSet(0));
        }
        try {
            // A null policy means one attempt. It takes the fifth queued 500, and hits was reset
            // just before.
            client.doInvoke(get(client, "x"), MAP, null);
            fail();
        } catch (TokioServiceException e) {
            assertEquals(1, hits.get());
        }
    }

    @Test
    public void proxyWithCredentialsAndTimeoutsFromConfiguration() {
        ClientConfiguration proxied = new ClientConfiguration()
                .withProxyHost("127.0.0.1").withProxyPort(server.getAddress().getPort())
                .withProxyUsername("user").withProxyPassword("secret");
        // This host cannot be reached directly, so the request only succeeds through the proxy,
        // which is the test server itself.
        TestClient client = new TestClient("http://files.invalid/api", proxied);

        assertEquals(true, client.doInvoke(get(client, "x"), MAP).getResponse().get("ok"));
        assertEquals(URI.create("http://files.invalid/api/x"), last.getRequestURI());
        // The header the proxy authenticator added after the 407.
        assertEquals("Basic dXNlcjpzZWNyZXQ=", last.getRequestHeaders().getFirst("Proxy-Authorization"));
        // Two hits: the 407, then the repeat with credentials.
        assertEquals(2, hits.get());

        ClientConfiguration impatient = new ClientConfiguration().withSocketTimeout(200)
                .withRetryPolicy(new RetryPolicy().withMaxRetries(0));
        TestClient slowClient = new TestClient(url("/"), impatient);
        long start = System.nanoTime();
        try {
            slowClient.doInvoke(get(slowClient, "slow"), MAP);
            fail();
        } catch (UncheckedIOException e) {
            assertTrue(e.getCause() instanceof SocketTimeoutException);
            // Under 900 ms, shorter than the server's 1000 ms sleep, so the 200 ms read timeout
            // must have cut the call.
            assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(900));
        }
    }

    @Test
    public void asyncCallsCompleteTheFuture() throws Exception {
        TestClient client = new TestClient(url("/"), PredefinedClientConfigurations.defaultConfig());
        CompletableFuture<Response<Map<String, Object>>> ok = client.doInvokeAsync(get(client, "x"), MAP);
        assertEquals(true, ok.get(5, TimeUnit.SECONDS).getResponse().get("ok"));

        statuses.add(409);
        try {
            client.doInvokeAsync(get(client, "x"), MAP).get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // get wraps the failure in ExecutionException whose cause is the TokioServiceException
            // itself.
            assertEquals(409, ((TokioServiceException) e.getCause()).getStatusCode());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the executor's shutdown still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
