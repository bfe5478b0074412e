/*
 * Checks that QuPlayerExt forwards each call to the native player only in the states where that
 * call applies. The shadow's call list shows which calls got through.
 */
package com.duanqu.qupai.mediaplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQuPlayerImpl.class)
public class QuPlayerExtTest {

    @Before
    public void setUp() {
        // The shadow's call list and prepare result are static, so each test resets them.
        ShadowQuPlayerImpl.calls.clear();
        ShadowQuPlayerImpl.prepareResult = 0;
    }

    @Test
    public void callsReachThePlayerOnlyInTheStatesWhereTheyAreValid() {
        QuPlayerExt p = new QuPlayerExt();
        p.start();
        p.pause();
        p.resume();
        p.stop();
        assertEquals("[]", ShadowQuPlayerImpl.calls.toString());

        // In this sequence, the second prepare is dropped, and so are pause and resume before
        // start. A repeated start and a resume while playing are also dropped. Start or pause
        // while paused, a second stop and a start after stop are dropped as well.
        p.prepare();
        p.prepare();
        p.pause();
        p.resume();
        p.start();
        p.start();
        p.resume();
        p.pause();
        p.start();
        p.pause();
        p.resume();
        p.stop();
        p.stop();
        p.start();
        assertEquals("[prepare, start, pause, resume, stop]", ShadowQuPlayerImpl.calls.toString());

        // After stop, a new prepare makes start valid again.
        p.prepare();
        p.start();
        assertEquals("[prepare, start, pause, resume, stop, prepare, start]", ShadowQuPlayerImpl.calls.toString());
    }

    @Test
    public void aFailedPrepareLeavesThePlayerUnpreparedUntilARetrySucceeds() {
        QuPlayerExt p = new QuPlayerExt();
        ShadowQuPlayerImpl.prepareResult = -3;
        // A failing prepare result is returned unchanged and keeps start blocked until a later
        // prepare returns 0.
        assertEquals(-3, p.prepare());
        p.start();
        assertEquals("[prepare]", ShadowQuPlayerImpl.calls.toString());

        ShadowQuPlayerImpl.prepareResult = 0;
        assertEquals(0, p.prepare());
        p.start();
        assertEquals("[prepare, prepare, start]", ShadowQuPlayerImpl.calls.toString());
    }
}
