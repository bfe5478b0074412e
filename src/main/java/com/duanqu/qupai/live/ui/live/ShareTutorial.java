/*
 * Holds an activity and, when the share-activated event arrives, builds the share tutorial text
 * for a platform code. getInstance creates a new object on every call, so instances share no
 * state. sendEvent acts only on EVENT_LIVE_SHARE_ACTIVATED; every other event code does nothing.
 */
package com.duanqu.qupai.live.ui.live;

import android.app.Activity;
import com.duanqu.qupai.live.R;

public class ShareTutorial {
    public static final int EVENT_LIVE_SHARE_ACTIVATED = 1;
    private static final String PREFS_LIVE_SHARE_TUTORIAL
            = "com.duanqu.qupai.tutorial.LIVE_SHARE_TUTORIAL";
    private final Activity _Activity;

    public ShareTutorial(Activity activity) {
        _Activity = activity;
    }

    public static ShareTutorial getInstance(Activity activity) {
        return new ShareTutorial(activity);
    }

    public void showShareBalloonTipIfNecessary(int plat) {
        String platText;
        // Codes 3 and 4 both resolve to wechat_name. Any other code, for example 1, uses
        // tutorial_platform_other.
        if (plat == 3) {
            platText = _Activity.getString(R.string.wechat_name);
        } else if (plat == 4) {
            platText = _Activity.getString(R.string.wechat_name);
        } else {
            platText = _Activity.getString(R.string.tutorial_platform_other);

        }
        // The platform name is substituted into the live_share_tutorial format string.
        String.format(_Activity.getString(R.string.live_share_tutorial), platText);
    }

    public void sendEvent(int event, int plat) {
        switch (event) {
            case EVENT_LIVE_SHARE_ACTIVATED:
                showShareBalloonTipIfNecessary(plat);
                break;

            default:
                break;
        }
    }

    public void onTouch() {

    }
}
