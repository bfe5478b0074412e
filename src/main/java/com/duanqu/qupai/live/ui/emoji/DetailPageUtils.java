package com.duanqu.qupai.live.ui.emoji;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Helpers of the comment input.
 */
public class DetailPageUtils {

    /** True when a hardware keyboard is attached and open, so no soft keyboard is needed. */
    public static boolean hasKeyboard() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }
}
