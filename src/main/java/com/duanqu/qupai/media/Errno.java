/*
 * Defines negative error codes as mutable static ints and maps some of their names to values.
 */
package com.duanqu.qupai.media;

import java.util.HashMap;

public class Errno {
    public static int UNKNOWN = -1;
    public static int ERROR_EOF = -2;
    public static int EIO = -5;
    public static int ENETUNREACH = -101;
    public static int ETIMEDOUT = -110;
    public static int ECONNREFUSED = -111;
    private static final HashMap errnoTable = new HashMap() {
        {
            put("UNKNOWN", Errno.UNKNOWN);
            put("ENETUNREACH", Errno.ENETUNREACH);
            put("ETIMEDOUT", Errno.ETIMEDOUT);
            put("ECONNREFUSED", Errno.ECONNREFUSED);
        }
    };

    /**
     * Names not in the table, including ERROR_EOF and EIO, return 0. The table stores the values
     * boxed at class load, so later changes to the public fields do not reach it.
     */
    public static int errno(String error_code) {
        return errnoTable.containsKey(error_code) ? ((Integer) errnoTable.get(error_code)).intValue() : 0;
    }
}
