/*
 * Converts in both directions between four theme key strings and their style resource ids, so a
 * theme can be saved as a string and reapplied as a style.
 */
package com.duanqu.qupai.live.utils;

import com.duanqu.qupai.live.R;

public class LiveStyleKeyUtil {


    public static final String GIRL = "qupai_girl";
    public static final String SHOW = "live_show";
    public static final String SWEET = "qupai_sweet";
    public static final String YOUNG_PURE = "qupai_fresh";

    /**
     * Returns -1 for an unknown key; a null key also returns -1, because equals is called on the
     * constant.
     */
    public static int getThemeId(String s) {
        if (GIRL.equals(s)) return R.style.LiveTheme_Girl;
        if (SHOW.equals(s)) return R.style.LiveTheme_Show;
        if (SWEET.equals(s)) return R.style.LiveTheme_Sweet;
        if (YOUNG_PURE.equals(s)) return R.style.LiveTheme_YoungPure;
        return -1;
    }

    /**
     * Returns null for any id other than the four live themes.
     */
    public static String getThemeKey(int id) {
        if (id == R.style.LiveTheme_Girl) return GIRL;
        if (id == R.style.LiveTheme_Show) return SHOW;
        if (id == R.style.LiveTheme_Sweet) return SWEET;
        if (id == R.style.LiveTheme_YoungPure) return YOUNG_PURE;
        return null;
    }
}
