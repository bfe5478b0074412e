/*
 * Binds message rows for a RecyclerView adapter, choosing a user-message row or a system-message
 * row from the sender's uid. It reads the activity's own list, so changes made there show after
 * notifyDataSetChanged. User rows show an avatar, a sex icon, the name with the text, the time,
 * and either a follow toggle or a thumbnail. Taps on these open a profile or a detail screen, and
 * follow taps go through RelationChangePresenter, which answers through updateFollowView. A long
 * press on any row passes its position to DeleteUpdateListener.
 */
package com.duanqu.qupai.live.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.MessageBean;
import com.duanqu.qupai.live.presenters.RelationChangePresenter;
import com.duanqu.qupai.live.presenters.views.RelationChangeView;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.home.HeraldDetailActivity;
import com.duanqu.qupai.live.ui.profile.OtherProfileActivity;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageIntermediary implements  IRecyclerViewIntermediary, RelationChangeView{

	/**
	 * Receives long-press deletes; when it is null, long presses do nothing.
	 */
	private DeleteUpdateListener mListener;
	/**
	 * Replaced in the constructor by the caller's list, so both sides see the same rows.
	 */
	private List<MessageBean> messageList = new ArrayList<>();
	private Context mContext;
	private TokenClient mTokenClient;
	private RelationChangePresenter mChangePresenter;
	/**
	 * Button of the last follow click; updateFollowView reads its current tag to check that it
	 * still shows the clicked bean.
	 */
	private ImageView mCurrFollowBtn;
	/**
	 * The bean of the last follow click. updateFollowView saves the result into it.
	 */
	private MessageBean mCurrFollowBean;
	/**
	 * Shared by avatars and thumbnails: images are cached in memory and on disk, and scaled to the
	 * exact size of the target.
	 */
	private DisplayImageOptions mCoverOptions =new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true).
	                imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();

	public MessageIntermediary(Context context, TokenClient tokenClient,
			List<MessageBean> list, DeleteUpdateListener listener) {
		mContext = context;
		mTokenClient = tokenClient;
		messageList = list;
		mListener = listener;
		// The presenter reports back to this object through the RelationChangeView methods.
		mChangePresenter = new RelationChangePresenter(context, tokenClient, this);
	}

	@Override
	public int getItemCount() {
		return messageList == null ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range gives null instead of throwing.
		return messageList != null && position >= 0 && position < messageList.size() ? messageList.get(position) : null;
	}

	@Override
	public int getItemId(int position) {
		// Parses the message id string as a decimal int; for example, "1024" gives 1024.
		return messageList == null ? -1 : Integer.valueOf(messageList.get(position).getMessageId());
	}

	/**
	 * modelType is the value getItemViewType returned. A positive value gets the user-message
	 * layout, and anything else gets the system layout.
	 */
	@Override
	public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int modelType) {
		RecyclerView.ViewHolder holder ;
		if (modelType > 0) {
			View itemView = FontUtil.applyFontByInflate(viewGroup.getContext(),R.layout.item_live_message, viewGroup, false);
			holder = new LiveMessageHolder(itemView);
		} else {
			View itemView = FontUtil.applyFontByInflate(viewGroup.getContext(),R.layout.item_live_message_system, viewGroup, false);
			holder = new SystemMessageHolder(itemView);
		}
		return holder;
	}

	// the view type is the sender's uid; system messages have no positive uid
	@Override
	public int getItemViewType(int position) {
		// For example, a message from uid 37 gets view type 37 and one with uid 0 gets 0. A
		// position out of range gets -2 and so falls to the system layout.
		return messageList != null && position >= 0 && position < messageList.size() ? (int)messageList.get(position).getUser().getUid(): -2;
	}

	@Override
	public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		MessageBean messageBean = (MessageBean) getItem(position);
		// Uses the same positive test as getViewHolder, so each holder is cast to the class that
		// was created for its view type.
		int userId = getItemViewType(position);
		if (userId > 0 ){
			setFollowMessage(messageBean,viewHolder,position);
		} else {
			setSystemMessage(messageBean,viewHolder,position);
		}
	}

	/**
	 * The position is stored as the row's tag so that the shared long-press listener can tell
	 * which row was pressed.
	 */
	private void setSystemMessage(MessageBean messageBean,RecyclerView.ViewHolder viewHolder,int position) {
		SystemMessageHolder holder = (SystemMessageHolder) viewHolder;
		holder.sysytemText.setText(messageBean.getContent());
		String timeFormat = CommonDefine.setLiveMessageTime(mTokenClient.getContext(), messageBean.getTime());
		holder.time.setText(timeFormat);

		// Only the last row hides its divider; with 4 items, position 3 hides it. Rows are
		// recycled, so the other branch has to set VISIBLE again.
		if (position == getItemCount()-1) {
			holder.divider.setVisibility(View.GONE);
		}else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		// A value of 1 shows the circle marker, and any other value hides it.
		if (messageBean.getNewMessage() == 1) {
			holder.circel.setVisibility(View.VISIBLE);
		} else {
			holder.circel.setVisibility(View.GONE);
		}
		holder.rootView.setOnLongClickListener(deleteClickListener);
		holder.rootView.setTag(position);
	}
	
	private void setFollowMessage(MessageBean messageBean,RecyclerView.ViewHolder viewHolder,int position) {
		LiveMessageHolder holder = (LiveMessageHolder) viewHolder;
		ImageLoader.getInstance().displayImage(messageBean.getUser().getAvatar(), new CircularImageViewAware(holder.avatar), mCoverOptions);
		
		// Each listener is built once, on the first bind, with the context of that first bound
		// view, and is then shared by every row. The row's tag tells the listener which user or
		// item was tapped.
		if (mAvatarClickListener == null) {
			initAvatarClickListener(holder.avatar.getContext());
		}
		holder.avatar.setOnClickListener(mAvatarClickListener);
		// The uid is tagged as a long, which the avatar listener casts back.
		holder.avatar.setTag(messageBean.getUser().getUid());
        // Sex 1 shows the male icon, 0 the female icon, and any other value hides the icon.
        if (messageBean.getUser().getSex() == 1) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.ic_sex_male);
		} else if (messageBean.getUser().getSex() == 0){
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.ic_sex_female);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
        if (messageBean.getNewMessage() == 1) {
			holder.circel.setVisibility(View.VISIBLE);
		} else {
			holder.circel.setVisibility(View.GONE);
		}

		String userName;
		String userNick = messageBean.getUser().getNickName();
		String userRemark = messageBean.getUser().getMemo();
		// A non-empty memo is shown in place of the nickname.
		if (TextUtils.isEmpty(userRemark)) {
			userName = userNick;
		} else {
			userName = userRemark;
		}
		setSex(holder.nickName, userName, messageBean.getContent());
		String timeFormat = CommonDefine.setLiveMessageTime(mTokenClient.getContext(), messageBean.getTime());
        holder.actionTime.setText(timeFormat);

		if (position == getItemCount()-1) {
			holder.divider.setVisibility(View.GONE);
		}else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		// Type 2 rows show the follow toggle instead of a thumbnail. Every other type shows the
		// thumbnail, whose tag is the advance id that opens the detail screen.
		if (messageBean.getType() == 2) {
			holder.followBtn.setVisibility(View.VISIBLE);
			holder.thumbnail.setVisibility(View.GONE);
			// The position tag lets the follow listener find the bean again when the button is
			// clicked.
			holder.followBtn.setTag(position);
			showFollowButton(holder.followBtn,messageBean.isFollow());
		} else {
			holder.followBtn.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(messageBean.getThumbnail(), holder.thumbnail, mCoverOptions);
			
			if (thumbnailClickListener == null) {
				initThumbnailListener(holder.thumbnail.getContext());
			}
			holder.thumbnail.setOnClickListener(thumbnailClickListener);
			holder.thumbnail.setTag(messageBean.getAdvanceId());
		}
		
		holder.rootView.setOnLongClickListener(deleteClickListener);
		holder.rootView.setTag(position);
	}

	/**
	 * The activated state shows whether the user is followed, and the listener is set again on
	 * each bind.
	 */
	private void showFollowButton(ImageView mFollowButton,boolean isFollowed) {
		if (!isFollowed) {
			mFollowButton.setActivated(false);
		} else {
			mFollowButton.setActivated(true);
		}
		mFollowButton.setOnClickListener(followClickListener);
	}

	private OnClickListener followClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Saves the button and the bean so that updateFollowView can apply the presenter's
			// answer. It then sends a tracking event and unfollows an already followed user, or
			// follows one who is not.
			mCurrFollowBtn = (ImageView)v;
			int index = (int) v.getTag();
			MessageBean messageBean = (MessageBean)getItem(index);
			mCurrFollowBean = messageBean;
			if (messageBean.isFollow()) {
		        UmengTrackingAgent.getInstance(mTokenClient.getContext()).sendEvent("news_unfollow");
				mChangePresenter.followCancel(messageBean.getUser().getUid());
			} else {
		        UmengTrackingAgent.getInstance(mTokenClient.getContext()).sendEvent("news_follow");
				mChangePresenter.follow(messageBean.getUser().getUid());
			}
		}
	};
	
	private OnLongClickListener deleteClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			int index = (int) v.getTag();
			if (mListener != null) {
				mListener.deleteUpdateView(index);
			}
			// Returning false leaves the long press not marked as consumed.
			return false;
		}
	};
	

	private OnClickListener thumbnailClickListener = null;
	private OnClickListener mAvatarClickListener = null;

	/**
	 * Builds the row text as the name followed by a space and the content, in two colors, both
	 * 14dp. The content spans cover content.length()+1 characters to include the leading space;
	 * content "hi" gives spans over 0 to 3 of " hi".
	 */
	private void setSex(TextView nickName,String userName,String content) {
		// Clears first, because append adds to whatever text the recycled view already held.
		nickName.setText("");
        SpannableString nameString = new SpannableString(userName);
        nameString.setSpan(new ForegroundColorSpan(Color.argb(255, Color.red(50), Color.green(50), Color.blue(50))), 0, nameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameString.setSpan(new AbsoluteSizeSpan(14, true), 0, nameString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        nickName.append(nameString);
        SpannableString contentString = new SpannableString(" "+content);
        contentString.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), 0, content.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentString.setSpan(new AbsoluteSizeSpan(14, true), 0, content.length()+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        nickName.append(contentString);
	}

	@Override
	public void updateFollowView(boolean isFollow) {
		// Writes the result to the bean that was clicked, and shows it on the button only while the
		// button is still bound to that bean.
		mCurrFollowBean.setFollow(isFollow);
		// Compares identity: if the tagged position now holds another bean, the button is left
		// alone and the saved bean shows its new state on its next bind.
		int index = (int) mCurrFollowBtn.getTag();
		if (getItem(index) == mCurrFollowBean) {
			showFollowButton(mCurrFollowBtn,isFollow);
		}
	}

	@Override
	public void showToastInfo(int toastInfo) {
		ToastUtil.showToast(mTokenClient.getContext(), toastInfo);
	}

	@Override
	public void showToastInfo(String toastInfo) {
		ToastUtil.showToast(mTokenClient.getContext(), toastInfo);
	}
	
	/**
	 * Built once and shared; the tag it reads is the long advance id set in setFollowMessage.
	 */
	private void initThumbnailListener(final Context context) {
		thumbnailClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long advanceId = (long) v.getTag();
				HeraldDetailActivity.start(context,advanceId);
			}
		};
	}

	private void initAvatarClickListener(final Context context) {
		mAvatarClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				long uid = (long) v.getTag();
				OtherProfileActivity.startActivity(context, uid);
			}
		};
	}
}
