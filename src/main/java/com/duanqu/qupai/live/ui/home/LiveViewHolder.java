/*
 * Holds the views of a live list row. Taps on the cover and on the info area are reported to the
 * listener as item and user clicks, each with the holder's current layout position. The listener
 * may be null, in which case taps do nothing.
 */
package com.duanqu.qupai.live.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.view.SquareFrameLayout;
import com.duanqu.qupai.widget.CircularImageView;

public class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CircularImageView avatar;
    public TextView nickName;
    public TextView viewNum,awardViewNum,missionAward;
    public LinearLayout awardViewLayout;
    public SquareFrameLayout coverLayout;
    public ImageView ivCover;
    public View missionView,divider;
    public TextView missionName;
    private LiveHotFragment.LiveBtnListener liveListener;
    public LinearLayout mInfoLayout;

    public LiveViewHolder(View view, LiveHotFragment.LiveBtnListener listener) {
        super(view);
        liveListener = listener;
        // These views are looked up in the whole row, while the ones below are found only inside
        // the mission area.
        viewNum = (TextView) view.findViewById(R.id.item_view_num);
        awardViewLayout = (LinearLayout)view.findViewById(R.id.item_mission_view_layout);
        awardViewNum = (TextView)view.findViewById(R.id.mission_view_num);
        missionAward = (TextView)view.findViewById(R.id.mission_award);
        coverLayout = (SquareFrameLayout) view.findViewById(R.id.item_video_cover_layout);
        ivCover = (ImageView) view.findViewById(R.id.item_video_cover);

        missionView = view.findViewById(R.id.item_user_mission_layout);
        // Requires the row layout to contain the mission area; otherwise missionView is null and
        // these lookups throw.
        mInfoLayout = (LinearLayout) missionView.findViewById(R.id.item_live_hot_info);
        missionName = (TextView) missionView.findViewById(R.id.item_live_hot_desc);
        nickName = (TextView) missionView.findViewById(R.id.item_live_hot_username);
        avatar = (CircularImageView) missionView.findViewById(R.id.item_live_hot_user_avatar);
        divider = missionView.findViewById(R.id.item_head_divider);
        // Only these two areas are clickable; onClick tells them apart by view id.
        mInfoLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_video_cover_layout:
                if(liveListener != null){
                    // getLayoutPosition reflects the row's position at tap time, so the index
                    // matches the adapter list even after moves.
                    liveListener.onItemClick(getLayoutPosition());
                }
                break;
            case R.id.item_live_hot_info:
                if(liveListener != null){
                    liveListener.onUserBtnClick(getLayoutPosition());
                }
                break;
        }
    }
}
