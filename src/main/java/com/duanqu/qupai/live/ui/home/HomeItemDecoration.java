package com.duanqu.qupai.live.ui.home;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Spacing of list items: leftRightPadding on both sides of every item, upDownPadding between
 * items. With LinearLayout.VERTICAL the first item also gets upDownPadding above it.
 */
public class HomeItemDecoration extends RecyclerView.ItemDecoration {

    private final int mLeftRightPadding;
    private final int mUpDownPadding;
    private final int mOrientation;

    public HomeItemDecoration(int leftRightPadding, int upDownPadding, int orientation) {
        mLeftRightPadding = leftRightPadding;
        mUpDownPadding = upDownPadding;
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int top = 0;
        if (mOrientation == LinearLayout.VERTICAL && parent.getChildAdapterPosition(view) == 0) {
            top = mUpDownPadding;
        }
        outRect.set(mLeftRightPadding, top, mLeftRightPadding, mUpDownPadding);
    }
}
