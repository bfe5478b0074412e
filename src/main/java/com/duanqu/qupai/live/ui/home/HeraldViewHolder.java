/*
 * Binds one herald list row and forwards taps to a LiveHotFragment.LiveBtnListener with the row's
 * layout position. Share and like taps first play a 300 ms switch animation and call back when it
 * ends, while a cover tap reports a start-live click at once. Without a listener, taps do nothing.
 */
package com.duanqu.qupai.live.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.widget.ShapeImageView;

public class HeraldViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nickName;
    public ShapeImageView ivCover;
    public LinearLayout likeLayout;
    public ImageView likeBtn;
    public TextView tvLike;
    public ImageView shareBtn;
    public TextView timeTxt;
    public TextView mTvDesc;
    public TextView mTvPublish;
    public TextView mStartLive;
    private LiveHotFragment.LiveBtnListener liveListener;

    public HeraldViewHolder(View itemView, LiveHotFragment.LiveBtnListener listener) {
        super(itemView);
        liveListener=listener;
        nickName= (TextView) itemView.findViewById(R.id.tv_name);
        mTvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        ivCover= (ShapeImageView) itemView.findViewById(R.id.iv_live_cover);
        mTvPublish= (TextView) itemView.findViewById(R.id.tv_publish_time);
        likeLayout= (LinearLayout) itemView.findViewById(R.id.ll_like);
        likeBtn= (ImageView) itemView.findViewById(R.id.iv_like);
        tvLike= (TextView) itemView.findViewById(R.id.tv_like);
        timeTxt= (TextView) itemView.findViewById(R.id.tv_time);
        shareBtn= (ImageView) itemView.findViewById(R.id.iv_share);
        mStartLive = (TextView) itemView.findViewById(R.id.tv_live_start);
        ivCover.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        // tv_start is not kept as a field; it is wired only so that its taps act as a share tap.
        itemView.findViewById(R.id.tv_start).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id== R.id.iv_share||id==R.id.tv_start){
            if (liveListener!=null){
                // The animation runs on shareBtn even when tv_start was tapped, and the position
                // is read when the animation ends, not at the moment of the tap.
                AnimationUtil.switchCreateAnimation(shareBtn, 300, new AnimationUtil.LiveAnimationListener() {
                    @Override
                    public void animationEnd() {
                        liveListener.onShareBtnClick(getLayoutPosition());
                    }
                });

            }
        }else if (id==R.id.ll_like){
            if (liveListener!=null){
                AnimationUtil.switchCreateAnimation(likeBtn, 300, new AnimationUtil.LiveAnimationListener() {
                    @Override
                    public void animationEnd() {
                        liveListener.onLikeBtnClick(getLayoutPosition());
                    }
                });
            }
        }else if (id==R.id.iv_live_cover){
            // Cover taps skip any animation.
            if (liveListener!=null){
                liveListener.onStartLiveClick(getLayoutPosition());
            }
        }
    }
}
