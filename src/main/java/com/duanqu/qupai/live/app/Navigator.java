/*
 * Runs one FragmentManager transaction per call, chosen by an action code, and commits each one
 * separately.
 */
package com.duanqu.qupai.live.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class Navigator {
    public static final int ACTION_REPLACE=1;
    public static final int ACTION_ADD=2;
    public static final int ACTION_HIDE=3;
    public static final int ACTION_SHOW=4;


    /**
     * An unknown actionFlg does nothing. HIDE and SHOW ignore containerId and act on a fragment
     * that is already added. commit() schedules the transaction rather than running it at once.
     */
    public void navigateToFragment(FragmentActivity ctx, Fragment frag , int containerId,int actionFlg){
        final FragmentManager fm = ctx.getSupportFragmentManager();
        switch (actionFlg){
            case ACTION_REPLACE:
                fm.beginTransaction().replace(containerId,frag).commit();
                break;
            case ACTION_ADD:
                fm.beginTransaction().add(containerId,frag).commit();
                break;
            case ACTION_HIDE:
                fm.beginTransaction().hide(frag).commit();
                break;
            case ACTION_SHOW:
                fm.beginTransaction().show(frag).commit();
                break;
        }

    }
}
