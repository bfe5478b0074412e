/*
 * Records which optional pages are available as bits in a single int; subclasses call addPage or
 * removePage, and openPage does nothing unless overridden.
 */
package com.duanqu.qupai.session;

import android.app.Fragment;

/**
 * 提供额外的功能页面
 */
public abstract class PageNavigator {

    public void openPage(int page, Fragment from, int requestCode) {

    }

    protected void addPage(int ... pages) {
        for (int page : pages) {
            // Page n maps to bit 1 << n, so PAGE_DOWNLOAD_MV (2) sets the value 4; adding the same
            // page again changes nothing.
            this._Pages |= (1 << page);
        }
    }

    protected void removePage(int ... pages) {
        for (int page : pages) {
            this._Pages &= ~(1 << page);
        }
    }

    public final boolean hasPage(int page) {
        return (this._Pages & (1 << page)) > 0;
    }

    private int _Pages = 0;

    public static final int PAGE_DOWNLOAD_MUSIC = 1;

    public static final int PAGE_DOWNLOAD_MV = 2;

    public static final int PAGE_DOWNLOAD_PASTER = 3;
}
