/*
 * Holds the banner's RollHeaderView and sets its height to 35% of the screen width, for example
 * 378px on a 1080px-wide display.
 */
package com.duanqu.qupai.live.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.widget.RollHeaderView;

public class HomeBannerHolder extends RecyclerView.ViewHolder {

    public RollHeaderView mBannerImage;

    public HomeBannerHolder(View itemView, LiveHotFragment.LiveBtnListener listener) {
        super(itemView);
        mBannerImage= (RollHeaderView) itemView.findViewById(R.id.iv_cover);
        int width=itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        // This cast requires the banner's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) mBannerImage.getLayoutParams();
        lp.height= (int) (width*0.35);
        mBannerImage.setLayoutParams(lp);
    }
}
