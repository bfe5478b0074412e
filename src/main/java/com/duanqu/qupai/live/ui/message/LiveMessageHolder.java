/*
 * Holds the views of one user-sent message row, looked up once from the inflated item layout so
 * that binding does not search the view tree again.
 */
package com.duanqu.qupai.live.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.widget.CircularImageView;

public class LiveMessageHolder extends RecyclerView.ViewHolder{

	public View rootView;
	public CircularImageView avatar;
	public ImageView sex;
	public TextView nickName;
	public ImageView thumbnail;
	public ImageView followBtn;
	public TextView actionTime;
	public View divider;
	public View circel;

	/**
	 * findViewById returns null for an id the layout lacks, so the layout passed in must contain
	 * every id looked up here.
	 */
	public LiveMessageHolder(View itemView) {
		super(itemView);
		rootView = itemView;
		avatar = (CircularImageView) itemView.findViewById(R.id.live_image_uer_avatar);
		sex = (ImageView) itemView.findViewById(R.id.item_image_sex);
		nickName = (TextView) itemView.findViewById(R.id.live_user_name);
		thumbnail = (ImageView) itemView.findViewById(R.id.item_live_image_thumbnail);
		followBtn = (ImageView) itemView.findViewById(R.id.item_follow_btn);
		actionTime = (TextView) itemView.findViewById(R.id.item_live_action_time);
		divider = itemView.findViewById(R.id.item_divider);
		circel = itemView.findViewById(R.id.item_circel);
	}
}
