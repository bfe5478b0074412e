/*
 * Follows a fragment's lifecycle: it installs a custom action bar on the host activity once the
 * fragment view exists, shows it while the fragment is resumed, and hides it while paused.
 */
package com.duanqu.qupai.live.ui.bindings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The bindings base class for fragment which only setup a custom actionbar
 */
public abstract class FragmentCustomActionBarBinding {

    protected CustomActionBarController mActionBarController;

    protected WeakReference<AppCompatActivity> mActivityRef;

    public FragmentCustomActionBarBinding(final AppCompatActivity appCompatActivity) {
        // Holds the activity weakly so that this binding does not keep it alive.
        mActivityRef = new WeakReference<>(appCompatActivity);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Builds the controller from the activity's support action bar and hands it to setupActionBar.
     * onResume and onPause use that controller, so this method must run first. Throws if the
     * activity has been collected.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity appCompatActivity = mActivityRef.get();
        if (appCompatActivity == null) {
            throw new RuntimeException("Invalid AppCompatActivity");
        }
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        mActionBarController = new CustomActionBarController(actionBar);
        setupActionBar(mActionBarController);
    }

    public void onResume() {
        mActionBarController.showActionBar();
    }

    public void onPause() {
        mActionBarController.hideActionBar();
    }

    protected abstract void setupActionBar(CustomActionBarController actionBarController);

}
