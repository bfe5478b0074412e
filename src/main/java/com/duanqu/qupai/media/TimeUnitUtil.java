/*
 * Converts between nanosecond longs and second floats; 1500000000 ns is 1.5 s and back.
 */
package com.duanqu.qupai.media;

public final class TimeUnitUtil {

    public static float nanosToSeconds(long nanos) {
        return nanos / 1000000000f;
    }

    public static long secondsToNanos(float seconds) {
        return (long) ((double) seconds * 1000000000L);
    }

    private TimeUnitUtil() {
    }
}
