/*
 * Drives the app's HTTP loaders against a local HttpServer. The server's handler logs each
 * request's query string and token header, and answers with whatever `body` holds at that moment.
 * The HttpConfig built in serve() sends every loader to that server. The shared listener turns
 * each callback into one entry of `results`, which next() waits for and takes in arrival order, so
 * each load a test starts needs exactly one next().
 */
package com.duanqu.qupai.support.http.client;

import com.duanqu.qupai.live.dao.http.loader.AwardDisplayLoader;
import com.duanqu.qupai.live.dao.http.loader.UpdateDeviceInfoLoader;
import com.duanqu.qupai.live.dao.http.loader.UserLoginLoader;
import com.duanqu.qupai.live.dao.http.loader.UserLogoutLoader;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reply envelope rules every loader shares, against a server that answers what each case needs. */
@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread when a request arrives,
     * so each case sets it before the load that should see it.
     */
    private volatile String body;
    /**
     * One entry per request received, in arrival order; tests index into it, so queries.get(1) is
     * the second request.
     */
    private final List<String> queries = new ArrayList<>();
    /**
     * Kept in step with `queries`: the handler adds to both under the same lock. An entry is null
     * when the request carried no token header.
     */
    private final List<String> tokens = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private final AppHost host = new AppHost();

    private final LoadListener listener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int code, DataLoader.LoadType type) {
            // Successes become strings and errors stay boxed Integers, so assertEquals(40055,
            // next()) compares Integer with Integer and "end:null" marks a success with no data.
            results.add(data == null ? "end:null" : "end:" + data);
        }

        @Override
        public void onLoadError(int code, Object data, DataLoader.LoadType type) {
            results.add(code);
        }
    };

    private HttpConfig config;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        server.createContext("/", ex -> {
            synchronized (queries) {
                // String.valueOf makes a request without a query show as "null" rather than as a
                // null entry.
                queries.add(String.valueOf(ex.getRequestURI().getQuery()));
                tokens.add(ex.getRequestHeaders().getFirst("token"));
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        config = new HttpConfig() {
            // The address kind is ignored, so every loader, whatever base it asks for, reaches
            // this one server.
            public String getBaseUrl(BaseAddress a) {
                return base;
            }

            public String getTokenKey() {
                return "token";
            }

            public String getVersionKey() {
                return "Version";
            }
        };
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object next() {
        // The test fails here if no callback has arrived by the time host.waitFor gives up after
        // 5000 ms.
        assertTrue(host.waitFor(() -> !results.isEmpty(), 5000));
        return results.remove(0);
    }

    @Test
    public void unreadableBodyIs40055AndUnparseableDataIs40012() {
        UserLoginLoader login = new UserLoginLoader(null, config);
        login.init(listener, null, new ArrayList<Object>(Arrays.asList(3, 1, "13800000901", "+86", "1234")));
        body = "<html>bad gateway</html>";
        login.reload();
        // A body that is not a JSON envelope at all ends in error code 40055.
        assertEquals(40055, next());

        // The envelope parses and says 200, but its data string is not a readable login, which
        // gives 40012 instead.
        body = "{\"code\":200,\"data\":\"{not a login\"}";
        login.reload();
        assertEquals(40012, next());
    }

    @Test
    public void tokenRequestWithoutABoundTokenIsNotSentAndIs30088() {
        AwardDisplayLoader award = new AwardDisplayLoader(new TokenClient(), config);
        award.init(listener, null, new ArrayList<Object>());
        body = "{\"code\":200,\"data\":\"{}\"}";
        award.reload();
        // Gives a request time to reach the server, so the empty `queries` below means nothing was
        // sent, not merely nothing yet.
        host.idle(400);
        assertEquals(30088, next());
        assertTrue(queries.isEmpty());
    }

    @Test
    public void nextPageAsksForPageTwoAndAfterAnEmptyPageIs40054() {
        UserLogoutLoader list = new UserLogoutLoader(null, config);
        list.init(listener, null, null);
        body = "{\"code\":200,\"data\":\"[1]\",\"pages\":2}";
        list.loadData(DataLoader.LoadType.NEXT);
        assertEquals("end:[1]", next());
        body = "{\"code\":200,\"data\":\"\",\"pages\":2}";
        list.loadData(DataLoader.LoadType.NEXT);
        // A 200 reply whose data is empty still ends as a success, with null data.
        assertEquals("end:null", next());
        // The second NEXT asked for page=2. The first request's query is not checked.
        assertEquals("page=2", queries.get(1));

        list.loadData(DataLoader.LoadType.NEXT);
        host.idle(400);
        // After the empty page, a further NEXT fails with 40054, and the size check shows it sent
        // no third request.
        assertEquals(40054, next());
        assertEquals(2, queries.size());
    }

    @Test
    public void aTokenOneLoaderSendsIsNotSentByTheNextLoaderThatNeedsNone() {
        UpdateDeviceInfoLoader device = new UpdateDeviceInfoLoader(null, config);
        device.init(listener, null, new ArrayList<Object>(Arrays.asList(1, "push-903", "token-903")));
        body = "{\"code\":200}";
        device.reload();
        assertEquals("end:null", next());

        UserLoginLoader login = new UserLoginLoader(null, config);
        login.init(listener, null, new ArrayList<Object>(Arrays.asList(3, 1, "13800000903", "+86", "1234")));
        login.reload();
        assertEquals("end:null", next());
        // The device loader sent its third argument as the token header, and the login that
        // followed sent none, so no token carries over from one loader to the next.
        assertEquals(Arrays.asList("token-903", null), tokens);
    }

    @Test
    public void aTokenRefusalOnTheFirstNextLeavesTheFollowingNextOnPageTwo() {
        UserLogoutLoader list = new UserLogoutLoader(null, config);
        list.init(listener, null, null);
        body = "{\"code\":10101}";
        list.loadData(DataLoader.LoadType.NEXT);
        // The refusal code from the envelope reaches onLoadError unchanged.
        assertEquals(10101, next());
        body = "{\"code\":200,\"data\":\"[1]\",\"pages\":3}";
        list.reload();
        assertEquals("end:[1]", next());

        list.loadData(DataLoader.LoadType.NEXT);
        assertEquals("end:[1]", next());
        // After the refused NEXT and a successful reload, the next NEXT asks for page=2.
        assertEquals("page=2", queries.get(2));
    }
}
