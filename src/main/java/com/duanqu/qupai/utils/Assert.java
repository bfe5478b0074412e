package com.duanqu.qupai.utils;

/**
 * Debug assertions: a failed check throws AssertionError.
 */
public final class Assert {

    private Assert() {
    }

    public static void assertTrue(boolean value) {
        if (!value) {
            throw new AssertionError();
        }
    }

    public static void assertFalse(boolean value) {
        assertTrue(!value);
    }

    public static void assertNull(Object obj) {
        if (obj != null) {
            throw new AssertionError("expected null: " + obj);
        }
    }

    public static void assertNotNull(Object obj) {
        if (obj == null) {
            throw new AssertionError("expected not null");
        }
    }

    public static void assertEquals(int expected, int actual) {
        if (expected != actual) {
            throw new AssertionError("expected " + expected + " but was " + actual);
        }
    }
}
