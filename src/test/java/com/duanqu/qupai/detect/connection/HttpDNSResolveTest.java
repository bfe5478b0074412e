/*
 * Checks HttpDNSResolve against the stub resolver and a local HttpServer. A good answer must be
 * parsed into a DomainResolveResponse that reads as a map of the JSON. A missing path, a non-JSON
 * body and a refused connection must each come back through the callbacks. A resolve cancelled
 * while its request is out must report nothing. The resolve helper starts the stub and fails the
 * test unless some callback arrives within five seconds.
 */
package com.duanqu.qupai.detect.connection;

import com.fasterxml.jackson.core.JsonParseException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpDNSResolveTest {

    /**
     * The stub server's base URL; each test appends the resolver path it wants.
     */
    private static final String STUB = StubServers.BASE_URL;

    private static final class Answer implements DomainResolveCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because the callback thread writes these fields and the test thread reads them.
         */
        volatile DomainResolveResponse response;
        volatile Throwable failure;

        @Override
        public void onSuccess(DomainResolveResponse r) {
            response = r;
            done.countDown();
        }

        @Override
        public void onFailed(Throwable cause) {
            failure = cause;
            done.countDown();
        }
    }

    /**
     * Every caller expects a callback, so the helper's 5 s await is an assertion and not a plain
     * wait.
     */
    private static Answer resolve(String clientIp, String[] domains, String url) throws InterruptedException {
        StubServers.start();
        Answer a = new Answer();
        new HttpDNSResolve().domainResolve(clientIp, domains, url, a);
        assertTrue(a.done.await(5, TimeUnit.SECONDS));
        return a;
    }

    @Test
    public void answerIsParsedIntoTheResponse() throws Exception {
        // The assertions expect the stub to echo the client IP and return one dns entry per
        // requested domain, in order.
        Answer a = resolve("10.1.2.3", new String[]{"live.example.com", "push.example.com"}, STUB + "/multi_dns_resolve");
        assertNull(a.failure);
        // The response is used as a Map<String, Object>, so the JSON keys are read directly.
        Map<String, Object> f = a.response;
        assertEquals("10.1.2.3", f.get("client_ip"));
        List<?> dns = (List<?>) f.get("dns");
        assertEquals(2, dns.size());
        Map<?, ?> first = (Map<?, ?>) dns.get(0);
        assertEquals("live.example.com", first.get("host"));
        assertEquals("127.0.0.1", ((List<?>) first.get("ips")).get(0));
        // The TTL is compared with the int 300, so small JSON numbers come back as Integer.
        assertEquals(300, first.get("ttl"));
    }

    @Test
    public void aFailedOrUnreadableAnswerIsReportedAsFailure() throws Exception {
        // For an unknown path both fields stay null although the latch has counted down, so the
        // callback came with a null argument.
        Answer notFound = resolve(null, new String[]{"a.example.com"}, STUB + "/no_such_resolver");
        assertNull(notFound.response);
        assertNull(notFound.failure);
        assertTrue(notFound.done.getCount() == 0);

        // The stub's root does not answer with JSON, and the parser's JsonParseException reaches
        // onFailed unwrapped.
        Answer notJson = resolve(null, new String[]{"a.example.com"}, STUB + "/");
        assertTrue(notJson.failure instanceof JsonParseException);

        // Nothing listens on port 1 here, and the ConnectException is passed to onFailed as it is.
        Answer noHost = resolve(null, new String[]{"a.example.com"}, "http://127.0.0.1:1/multi_dns_resolve");
        assertTrue(noHost.failure instanceof java.net.ConnectException);
    }

    @Test
    public void aResolveCancelledWhileItsRequestIsOutAnswersNothing() throws Exception {
        CountDownLatch arrived = new CountDownLatch(1), cancelled = new CountDownLatch(1);
        // Port 0 picks a free port; the backlog of 1 is enough for the single request.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 1);
        // The handler blocks until the test has cancelled, so the cancel is certain to land while
        // the request is out.
        server.createContext("/", x -> {
            arrived.countDown();
            try {
                // Bounded at 5 s, so the server thread still ends if the test fails before
                // counting down.
                cancelled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException clears.
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"client_ip\":\"10.1.2.3\",\"dns\":[]}".getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            Answer a = new Answer();
            HttpDNSResolve resolve = new HttpDNSResolve();
            resolve.domainResolve(null, new String[]{"a.example.com"},
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/multi_dns_resolve", a);
            // Makes sure the request has reached the server before cancelling.
            assertTrue(arrived.await(5, TimeUnit.SECONDS));
            resolve.cancelResovle();
            cancelled.countDown();
            // The server then answers with valid JSON, yet no callback comes within a second of
            // the cancel.
            assertFalse(a.done.await(1, TimeUnit.SECONDS));
        } finally {
            // Stops the server with no delay, even when an assertion failed.
            server.stop(0);
        }
    }
}
