/*
 * Holds the views of a replay row and reports a tap anywhere on the row as an item click at its
 * current layout position. The adapter fills in the name, description, publish time, cover,
 * duration and viewer count.
 */
package com.duanqu.qupai.live.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.widget.ShapeImageView;

public class ReplyViewHolder extends RecyclerView.ViewHolder{
    public TextView nickName,mTvDesc,mTvPublish;
    public ShapeImageView ivCover;
    public TextView tvLike,timeTxt;
    private LiveHotFragment.LiveBtnListener liveListener;


    public ReplyViewHolder(View view, LiveHotFragment.LiveBtnListener listener) {
        super(view);
        liveListener = listener;
        nickName = (TextView) view.findViewById(R.id.item_reply_username);
        mTvDesc = (TextView)view.findViewById(R.id.item_reply_desc);
        ivCover = (ShapeImageView) view.findViewById(R.id.item_reply_img);
        mTvPublish = (TextView)view.findViewById(R.id.item_reply_publishTime);
        tvLike = (TextView) view.findViewById(R.id.item_like_text);
        timeTxt = (TextView)view.findViewById(R.id.item_reply_bottom_time);
        // The whole row is the tap target; nothing happens if no listener was given.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(liveListener != null){
                    liveListener.onItemClick(getLayoutPosition());
                }
            }
        });
    }
}
