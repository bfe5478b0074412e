/*
 * Holds the views of one herald card, looked up once in the constructor. Taps on the avatar, share
 * frame, cover, start button and like button are sent to a LiveHotFragment.LiveBtnListener
 * together with the holder's position. Callers fill the public fields directly. With a null
 * listener every tap is dropped, although the like button still plays its zoom animation.
 */
package com.duanqu.qupai.live.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.view.SquareFrameLayout;
import com.duanqu.qupai.widget.CircularImageView;

public class HeraldDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CircularImageView avatar;
    public ImageView gender;
    public TextView nickName;
    public TextView headLocation;
    public TextView viewNum;
    public TextView liveStatus;
    public TextView watchTips;
    public FrameLayout shareBtn;
    public TextView tvLiveName;
    public ImageView ivCover;
    public TextView startBtn;
    public FrameLayout likeLayout;
    public TextView likeBtn;
    public TextView unlikeBtn;
    public TextView location;
    public TextView timeTxt;
    /**
     * May be null; every callback checks for that first.
     */
    private LiveHotFragment.LiveBtnListener liveListener;
    public SquareFrameLayout coverLayout;

    /**
     * Length in milliseconds of the like button's zoom animation.
     */
    private static final long animation_duration=200;

    public HeraldDetailHolder(View itemView, LiveHotFragment.LiveBtnListener listener) {
        super(itemView);
        liveListener=listener;
        // Avatar, gender, name, location and view count are looked up inside the ll_info section,
        // so that section must exist in the layout even when it is hidden.
        View headView=itemView.findViewById(R.id.ll_info);
        avatar=(CircularImageView) headView.findViewById(R.id.iv_avatar);
        gender= (ImageView) headView.findViewById(R.id.iv_gender);
        nickName= (TextView) headView.findViewById(R.id.tv_name);
        headLocation= (TextView) headView.findViewById(R.id.tv_location);
        viewNum= (TextView) headView.findViewById(R.id.tv_view_num);
        liveStatus= (TextView) itemView.findViewById(R.id.tv_live_status);
        tvLiveName= (TextView) itemView.findViewById(R.id.tv_live_name);
        coverLayout= (SquareFrameLayout) itemView.findViewById(R.id.fl_live_cover);
        ivCover= (ImageView) itemView.findViewById(R.id.iv_live_cover);
        startBtn= (TextView) itemView.findViewById(R.id.tv_live_start);
        likeLayout= (FrameLayout) itemView.findViewById(R.id.fl_like);
        likeBtn= (TextView) itemView.findViewById(R.id.tv_like);
        unlikeBtn= (TextView) itemView.findViewById(R.id.tv_unlike);
        timeTxt= (TextView) itemView.findViewById(R.id.tv_time);
        watchTips= (TextView) itemView.findViewById(R.id.tv_watch);
        shareBtn=(FrameLayout) itemView.findViewById(R.id.fl_share);
        avatar.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Dispatches by view id; a view id without a branch does nothing.
        int id=v.getId();
        if (id==R.id.fl_share){
            if (liveListener!=null){
                liveListener.onShareBtnClick(getLayoutPosition());
            }
        }else if (id==R.id.fl_live_cover){
            if (liveListener!=null){
                liveListener.onItemClick(getLayoutPosition());
            }
        }else if (id==R.id.iv_avatar){
            if (liveListener!=null){
                liveListener.onUserBtnClick(getLayoutPosition());
            }

        }else if (id==R.id.tv_live_start){
            if (liveListener!=null){
                liveListener.onStartLiveClick(getLayoutPosition());
            }
        }else if (id==R.id.tv_like){
            // The like callback waits for the zoom animation to finish and reports
            // getAdapterPosition, whereas the other branches report getLayoutPosition at once.
            AnimationUtil.imageZoomInAnimation(likeBtn, animation_duration, new AnimationUtil.LiveAnimationListener() {
                @Override
                public void animationEnd() {
                    if (liveListener!=null){
                        liveListener.onLikeBtnClick(getAdapterPosition());
                    }
                }
            });
        }

    }
}
