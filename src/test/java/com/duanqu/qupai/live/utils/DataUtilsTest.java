/*
 * Checks the countdown label that DataUtils.setCountDownTime writes into a TextView, with the
 * clock pinned so each gap is exact.
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void countdownShowsHoursAndMinutesThenMinutesOnlyAndZeroOncePast() {
        Context c = RuntimeEnvironment.getApplication();
        TextView t = new TextView(c);
        long now = 1500000000000L;
        SystemClock.setCurrentTimeMillis(now);
        // 205 minutes and 30 seconds ahead prints 3 hours 25 minutes, so the leftover seconds are
        // dropped, not rounded up.
        DataUtils.setCountDownTime(c, now + (3 * 60 + 25) * 60000L + 30000, t);
        assertEquals("3小时25分钟后开始", t.getText().toString());
        DataUtils.setCountDownTime(c, now + 59 * 60000L + 59000, t);
        assertEquals("59分钟后开始", t.getText().toString());
        // A start time 5 seconds in the past prints zero minutes rather than a negative count.
        DataUtils.setCountDownTime(c, now - 5000, t);
        assertEquals("0分钟后开始", t.getText().toString());
    }
}
