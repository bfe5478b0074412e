/*
 * Pull-to-refresh layout whose header is built in every constructor by initViews. The header is
 * set as the header view and registered as a UI handler, so it follows the pull; a second handler
 * starts its animation when refreshing begins. The setters forward to the header.
 */
package com.duanqu.qupai.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * PtrFrameLayout whose header is a LoadMoreSunFooterView: frame images follow the pull and the
 * image spins while refreshing.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private LoadMoreSunFooterView mHeader;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mHeader = new LoadMoreSunFooterView(getContext());
        setHeaderView(mHeader);
        // The header receives every pull callback itself; this second handler adds only the
        // refresh start.
        addPtrUIHandler(mHeader);
        addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                // Only callback in this handler with an effect; the others are empty.
                mHeader.startAnimation();
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            }
        });
    }

    /**
     * Safe to call right after construction, since each constructor has already created the
     * header.
     */
    public void setImageResource(TypedArray imageRes) {
        mHeader.setImageResource(imageRes);
    }

    public void setRefreshTextColor(int color) {
        mHeader.setTextColor(color);
    }
}
