package com.duanqu.qupai.live.utils;

public class LiveStyleKeyUtil {


    public static final String GIRL = "qupai_girl";
    public static final String SHOW = "live_show";
    public static final String SWEET = "qupai_sweet";
    public static final String YOUNG_PURE = "qupai_fresh";

    /**
     * Comparing from the constant side makes a null key safe; unknown keys return -1.
     */
    public static int getThemeId(String s) {
        if (GIRL.equals(s)) return 2131296466;
        if (SHOW.equals(s)) return 2131296467;
        if (SWEET.equals(s)) return 2131296468;
        if (YOUNG_PURE.equals(s)) return 2131296469;
        return -1;
    }

    /**
     * Inverse of getThemeId, so keep both lists in step. Unknown ids return null.
     */
    public static String getThemeKey(int id) {
        if (id == 2131296466) return GIRL;
        if (id == 2131296467) return SHOW;
        if (id == 2131296468) return SWEET;
        if (id == 2131296469) return YOUNG_PURE;
        return null;
    }
}
