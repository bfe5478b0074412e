/*
 * Checks ConnectSpeedDetect against local endpoints: an address where the connection fails next to
 * the stub HTTP server, a null address list, an oversized packet size, and a cancel made before a
 * run and one made during a run. Each run reports through an Answer, whose latch turns the
 * asynchronous callback into a bounded wait on the test thread. A false result from that wait is
 * how the cancel cases show that no callback came.
 */
package com.duanqu.qupai.detect.connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectSpeedDetectTest {

    /**
     * The stub server's address in the host:port form that detectSpeed takes, not a URL.
     */
    private static final String STUB = "127.0.0.1:" + StubServers.HTTP_PORT;

    /** Waits up to 5 s for the detection's answer: the result list, or null when onError came. */
    private static final class Answer implements SpeedDetectCallback {
        /**
         * Either callback counts this down once, so await returns on a result and on an error
         * alike.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Only onDetectResult sets this, so it stays null when onError came, which the
         * null-address test checks.
         */
        final AtomicReference<List<SpeedDetectResult>> list = new AtomicReference<>();
        /**
         * volatile because the callback thread writes the value and the test thread reads it.
         */
        volatile SpeedDetectResult fastest;

        @Override
        public void onDetectResult(List<SpeedDetectResult> resultList, SpeedDetectResult f) {
            list.set(resultList);
            fastest = f;
            done.countDown();
        }

        @Override
        public void onError(Throwable cause) {
            done.countDown();
        }

        /**
         * Returns false when the time runs out with no callback, which the cancel checks assert.
         */
        boolean await(long ms) throws InterruptedException {
            return done.await(ms, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void measuresEachAddressAndPicksTheFastestThatAnswered() throws Exception {
        StubServers.start();
        Answer a = new Answer();
        // The test expects the first address to fail and the second to be measured; the packet is
        // 256 * 1024 = 262144 bytes.
        new ConnectSpeedDetect().detectSpeed(new String[]{"127.0.0.1:1", STUB}, 256 * 1024, a);
        assertTrue(a.await(5000));

        List<SpeedDetectResult> l = a.list.get();
        assertEquals(2, l.size());
        // A failed address stays in the list, in its input position, with cost -1 and speed 0.
        assertEquals(-1, l.get(0).getCostTime());
        assertEquals(0, l.get(0).getTransSpeed());
        // The fastest is the very list entry for the stub, not an equal copy.
        assertSame(l.get(1), a.fastest);
        assertEquals(STUB, a.fastest.getIp());
        assertTrue(a.fastest.getCostTime() >= 0);
        assertTrue(a.fastest.getTransSpeed() > 0);
    }

    @Test
    public void noAddressesIsAnErrorAndAnOversizedPacketIsRefused() throws Exception {
        Answer a = new Answer();
        // The overload without a packet size; a null address array ends in onError, so the list
        // reference stays null.
        new ConnectSpeedDetect().detectSpeed(null, a);
        assertTrue(a.await(5000));
        assertNull(a.list.get());
        try {
            // One byte over MAX_PACKET_SIZE is refused at once with IllegalArgumentException,
            // before any callback.
            new ConnectSpeedDetect().detectSpeed(new String[]{STUB}, ConnectSpeedDetect.MAX_PACKET_SIZE + 1, a);
            throw new AssertionError("accepted an oversized packet");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cancelledDetectionReportsNothing() throws Exception {
        StubServers.start();
        ConnectSpeedDetect before = new ConnectSpeedDetect();
        // The cancel is made before detectSpeed and still holds when the run starts later.
        before.cancel();
        Answer a = new Answer();
        before.detectSpeed(new String[]{STUB}, 1024, a);
        // Half a second with no callback is taken as proof that nothing was reported.
        assertFalse(a.await(500));

        // cancelled while the first address is being measured: the second is never tried, no result comes
        ConnectSpeedDetect during = new ConnectSpeedDetect();
        // Port 0 lets the system pick a free port for the first address.
        try (ServerSocket first = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket s = first.accept()) {
                    InputStream in = s.getInputStream();
                    String head = "";
                    while (!head.endsWith("\r\n\r\n")) head += (char) in.read();
                    // Drains the 1024-byte packet that detectSpeed is given below, so the cancel
                    // lands after the upload and before the reply.
                    for (int n = 1024; n > 0; n--) in.read();
                    during.cancel();
                    OutputStream out = s.getOutputStream();
                    // A minimal complete reply, with a length-2 body and close, so the detection
                    // is left waiting only on its own cancel check.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes("UTF-8"));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            server.start();
            Answer b = new Answer();
            during.detectSpeed(new String[]{"127.0.0.1:" + first.getLocalPort(), STUB}, 1024, b);
            // Bounds the wait for the server thread, so a detection that never connects cannot
            // hang the test.
            server.join(5000);
            assertTrue(during.isCancelled());
            // A second of silence shows that neither a result nor an error came after the mid-run
            // cancel.
            assertFalse(b.await(1000));
        }
    }
}
