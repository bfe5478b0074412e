/*
 * Runs LiveBitRateSelector under a shadowed active network, checks the rate each kind of network
 * yields, and then steps the current rate up and down. Each selection starts against one stub HTTP
 * address and waits on a latch that either callback opens. On Wi-Fi the address is measured and
 * reported back. Mobile subtypes get a fixed rate and no address, and having no network at all
 * ends in onError.
 */
package com.duanqu.qupai.live.utils;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveBitRateSelectorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the single callback of one selection. bitRate starts at -1 so a missing result
     * stays visible, and the latch opens on success or error alike, so a failure doesn't wait out
     * the whole timeout.
     */
    private static final class Selected implements LiveBitRateSelector.OnSelectingBitRate {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int bitRate = -1;
        volatile String ip;
        volatile boolean error;

        @Override
        public void onFinishSelectBitRate(int b, String dnsName) {
            bitRate = b;
            ip = dnsName;
            done.countDown();
        }

        @Override
        public void onError(Throwable e) {
            error = true;
            done.countDown();
        }
    }

    /**
     * Sets the active network before starting so the selection sees it, and fails if no callback
     * arrives within 10 seconds.
     */
    private Selected select(NetworkInfo net) throws InterruptedException {
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(net);
        Selected s = new Selected();
        LiveBitRateSelector.newInstance().selectBitRate(app, s, new String[]{"127.0.0.1:" + StubServers.HTTP_PORT});
        assertTrue(s.done.await(10, TimeUnit.SECONDS));
        return s;
    }

    private static NetworkInfo net(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void wifiMeasuresTheAddressesOthersTakeAFixedRate() throws Exception {
        // The Wi-Fi case contacts the stub HTTP port, so the servers are running before the first
        // selection.
        StubServers.start();
        Selected wifi = select(net(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(LiveBitRateSelector.HIGH_BIT_RATE, wifi.bitRate); // loopback is faster than 110 KiB/s
        assertEquals("127.0.0.1:" + StubServers.HTTP_PORT, wifi.ip);

        Selected lte = select(net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(LiveBitRateSelector.MIDDLE_BIT_RATE, lte.bitRate);
        // LTE gets the middle rate without any measuring, so no address comes back.
        assertNull(lte.ip);

        Selected edge = select(net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(LiveBitRateSelector.LOW_BIT_RATE, edge.bitRate);

        assertTrue(select(null).error);
    }

    @Test
    public void upAndDownStepBetweenTheRates() {
        LiveBitRateSelector s = LiveBitRateSelector.newInstance();
        assertEquals(LiveBitRateSelector.LOW_BIT_RATE, s.getDefaultBitRate());
        // From the default, one step up already reaches HIGH and a second step stays there;
        // stepping down passes through MIDDLE before reaching LOW.
        assertEquals(LiveBitRateSelector.HIGH_BIT_RATE, s.upBitRate());
        assertEquals(LiveBitRateSelector.HIGH_BIT_RATE, s.upBitRate());
        assertEquals(LiveBitRateSelector.HIGH_BIT_RATE, s.getCurrBitRate());
        assertEquals(LiveBitRateSelector.MIDDLE_BIT_RATE, s.downBitRate());
        assertEquals(LiveBitRateSelector.LOW_BIT_RATE, s.downBitRate());
        assertEquals(LiveBitRateSelector.LOW_BIT_RATE, s.getCurrBitRate());
    }
}
