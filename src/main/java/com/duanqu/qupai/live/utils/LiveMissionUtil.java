/*
 * Computes how many pixels are left in a mission list row after subtracting a reserved margin and
 * the natural widths of the row's button and add-count views from the screen width. The margin is
 * 110dp for the two adapter view holders and 100dp for the two intermediary view holders. The
 * add-count width is subtracted only when showAll is true.
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.duanqu.qupai.live.ui.adapter.LiveAnchorMissionAdapter;
import com.duanqu.qupai.live.ui.adapter.LiveViewerMissionAdapter;
import com.duanqu.qupai.live.ui.adapter.MissionAnchorListIntermediary;
import com.duanqu.qupai.live.ui.adapter.MissionViewerListIntermediary;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.utils.CommonDefine;

public class LiveMissionUtil {

    /**
     * mContext must be a BaseActivity, or the cast throws ClassCastException. An unrecognised
     * holder type subtracts only the 110dp margin. The result can be negative if the views are
     * wider than the screen.
     */
    public static int getWidth(RecyclerView.ViewHolder viewHodler, Context mContext, boolean showAll) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        BaseActivity a = ((BaseActivity) mContext);
        a.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(outMetrics);
        int width = outMetrics.widthPixels;//屏宽

        int otherWidth = CommonDefine.dip2px(mContext, 110);                //默认留出的宽度
        // UNSPECIFIED specs let each view report its natural, unconstrained width.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        View buttonView = null;
        View tvAddNumView = null;
        int buttonWidth = 0;  //button的宽度
        int tvAddNumWidth = 0;  //add num的宽度
        if (viewHodler instanceof LiveAnchorMissionAdapter.LiveMissionViewHolder) {
            buttonView = ((LiveAnchorMissionAdapter.LiveMissionViewHolder) viewHodler).tvAccept;
            tvAddNumView = ((LiveAnchorMissionAdapter.LiveMissionViewHolder) viewHodler).tvAddNum;
        } else if (viewHodler instanceof LiveViewerMissionAdapter.LiveViewerMissionViewHolder) {
            buttonView = ((LiveViewerMissionAdapter.LiveViewerMissionViewHolder) viewHodler).tvAdd;
            tvAddNumView = ((LiveViewerMissionAdapter.LiveViewerMissionViewHolder) viewHodler).tvAddNum;
        } else if (viewHodler instanceof MissionViewerListIntermediary.ViewHolder) {
            buttonView = ((MissionViewerListIntermediary.ViewHolder) viewHodler).mAdd;
            tvAddNumView = ((MissionViewerListIntermediary.ViewHolder) viewHodler).tvAddNum;
            otherWidth = CommonDefine.dip2px(mContext, 100);                //默认留出的宽度
        } else if (viewHodler instanceof MissionAnchorListIntermediary.MissionAnchorListViewHolder) {
            buttonView = ((MissionAnchorListIntermediary.MissionAnchorListViewHolder) viewHodler).mAccept;
            tvAddNumView = ((MissionAnchorListIntermediary.MissionAnchorListViewHolder) viewHodler).mAddNum;
            otherWidth = CommonDefine.dip2px(mContext, 100);                //默认留出的宽度
        }
        if (buttonView != null && tvAddNumView != null) {
            buttonView.measure(w, h);
            buttonWidth = buttonView.getMeasuredWidth();
            tvAddNumView.measure(w, h);
            tvAddNumWidth = tvAddNumView.getMeasuredWidth();
        }
        // Example: a 1080px screen, a 300px margin, a 150px button and a 60px count give
        // 1080-510=570 with showAll, or 1080-450=630 without it.
        if (showAll) {
            otherWidth += buttonWidth + tvAddNumWidth;
        } else {
            otherWidth += buttonWidth;
        }
        return (width - otherWidth);


    }
}
