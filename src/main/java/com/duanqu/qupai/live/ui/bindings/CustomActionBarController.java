/*
 * Wraps a support ActionBar so callers can show or hide it, replace its content with a custom
 * layout, and fade or fetch that custom view.
 */
package com.duanqu.qupai.live.ui.bindings;

import android.support.v7.app.ActionBar;
import android.view.View;

public class CustomActionBarController {

    private ActionBar mActionBar;

    public CustomActionBarController(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void showActionBar() {
        mActionBar.show();
    }

    public void hideActionBar() {
        mActionBar.hide();
    }

    //Setup actionbar as custom layout
    public void setupCustomActionBar(int layoutID) {
        // Only this method checks for a missing action bar; the other methods use mActionBar
        // directly and need one.
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(true); // enable displaying custom layout.
            mActionBar.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
            mActionBar.setHomeButtonEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setCustomView(layoutID);
        }
    }

    /**
     * Requires a custom view, as installed by setupCustomActionBar, and throws otherwise. The
     * alpha runs from 0 (transparent) to 1 (opaque).
     */
    public void setActionBarAlpha(float alpha) {
        View view = mActionBar.getCustomView();
        if (view == null) {
            throw new RuntimeException("Actionbar not exist an custom view");
        }
        view.setAlpha(alpha);
    }

    public View getCustomView() {
        return mActionBar.getCustomView();
    }

    public ActionBar getActionBar() {
        return mActionBar;
    }
}
