/*
 * Binds a list of viewer profiles into RecyclerView rows that show an avatar, memo or nickname,
 * signature, sex icon and a follow toggle. A follow tap records the button and its item, then asks
 * RelationChangePresenter to follow or unfollow that uid. The adapter is handed to the presenter
 * as its RelationChangeView. updateFollowView stores a result in the recorded item and redraws the
 * button only while it still shows that item. Avatar taps open the profile whose uid is stored in
 * the avatar's tag. setRelationInfoList swaps the list by reference, and nothing here notifies the
 * RecyclerView.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.presenters.RelationChangePresenter;
import com.duanqu.qupai.live.presenters.views.RelationChangeView;
import com.duanqu.qupai.live.ui.profile.OtherProfileActivity;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RelationListIntermediary implements IRecyclerViewIntermediary, RelationChangeView {

    private List<LiveViewerForm> mRelationInfoList = new ArrayList<>();

    private TokenClient mTokenClient;

    /**
     * The last tapped follow button; presenter results are shown on it while it still holds the
     * tapped item.
     */
    private ImageButton mCurrFollowBtn;
    /**
     * The item of the last follow tap. updateFollowView saves the result into it.
     */
    private LiveViewerForm mCurrFollowForm;

    private boolean mFollowCancelable;

    private RelationChangePresenter mChangePresenter;

    /**
     * Both a failed load and an empty URI show the default avatar. The options are shared by all
     * rows.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.profile_avatar_default_button)
            .showImageForEmptyUri(R.drawable.profile_avatar_default_button)
            .build();

    /**
     * Each sex icon is created on first use, with its bounds set, and then reused across rows.
     */
    private Drawable mMaleDrawable = null;
    private Drawable mFemaleDrawable = null;


    /**
     * The context is used only to build the presenter. Toasts later use the token client's context
     * instead.
     */
    public RelationListIntermediary(Context context, boolean followCancelable, TokenClient tokenClient) {

        this.mTokenClient = tokenClient;
        this.mFollowCancelable = followCancelable;

        mChangePresenter = new RelationChangePresenter(context, tokenClient, this);

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {

        View follow = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.live_item_relation_result, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(follow);
        viewHolder.ivAvatar = (CircularImageView) follow.findViewById(R.id.user_profile);
        viewHolder.tvNickname = (EmojiconTextView)follow.findViewById(R.id.nick_name_text_view);
        viewHolder.tvSignature = (EmojiconTextView)follow.findViewById(R.id.user_description_text_view);
        viewHolder.btnFollow = (ImageButton)follow.findViewById(R.id.ib_watch);
        viewHolder.ivVipLogo = (ImageView)follow.findViewById(R.id.mission_cm);
        // The ImageAware wrapper is created once per holder and reused on every bind.
        viewHolder.ivAvatarAware = new CircularImageViewAware(viewHolder.ivAvatar);
        viewHolder.bottomLine = follow.findViewById(R.id.bottom_line);
        return viewHolder;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        LiveViewerForm itemForm = (LiveViewerForm) getItem(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        if (itemForm != null) {

            ImageLoader.getInstance().displayImage(itemForm.getAvatar(), holder.ivAvatarAware, options);

            String memo = itemForm.getMemo();
            String nickName = itemForm.getNickName();

            // A non-empty memo is shown in place of the nickname.
            holder.tvNickname.setText(! TextUtils.isEmpty(memo) ? memo : nickName);

            String signature = itemForm.getSignature();
            if (TextUtils.isEmpty(signature)) {
                holder.tvSignature.setText(R.string.user_default_signature);
            } else {
                holder.tvSignature.setText(signature);
            }

            // The avatar listener is built on the first bind and shared by all rows. It casts the
            // tag set on the next lines to Long.
            if (mAvatarClickListener == null) {
                initAvatarClickListener(holder.ivAvatar.getContext());
            }
            holder.ivAvatar.setOnClickListener(mAvatarClickListener);
            holder.ivAvatar.setTag(itemForm.getUid());

            // The follow button is hidden on the signed-in user's own row.
            if (itemForm.getUid() == mTokenClient.getUid()) {
                // 查看自己
                holder.btnFollow.setVisibility(View.GONE);
            } else {
                holder.btnFollow.setVisibility(View.VISIBLE);
            }
            // This also reattaches the shared follow listener.
            showFollowButton(holder.btnFollow, itemForm.isFollowed());

            // The divider is hidden on the last row only.
            if (position == getItemCount() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            // Only 0 and 1 set a sex icon; other values clear the compound drawables.
            setSex(holder.tvNickname, itemForm.getSex());
            // The position tag lets the shared follow listener and updateFollowView find this
            // button's item. It is rewritten on every bind, so a recycled button points to its new
            // row.
            holder.btnFollow.setTag(position);
        }

    }

    @Override
    public int getItemCount() {
        return (mRelationInfoList == null) ? 0 : mRelationInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mRelationInfoList == null || position < 0
                || position >= mRelationInfoList.size()) {
            return null;
        } else {
            return mRelationInfoList.get(position);
        }
    }

    @Override
    public int getItemId(int position) {
        LiveViewerForm viewerForm = (LiveViewerForm) getItem(position);
        // The row id is the uid cast to int, or -1 when there is no item.
        return (viewerForm == null) ? -1 : (int) viewerForm.getUid();
    }


    public void setRelationInfoList(List<LiveViewerForm> relationInfoList) {
        mRelationInfoList = relationInfoList;
    }

    public List<LiveViewerForm> getRelationInfoList() {
        return mRelationInfoList;
    }

    /**
     * Saves the result into the tapped item, and shows it on the last tapped button only while
     * that button is still bound to the item.
     */
    @Override
    public void updateFollowView(boolean isFollowed) {
        mCurrFollowForm.setFollowed(isFollowed);
        // For example, a tap at position 4 followed by scrolling may rebind that button to
        // position 9. getItem(9) is then a different form, so only the data changes and the button
        // is left as it is.
        int position = (Integer) mCurrFollowBtn.getTag();
        if (getItem(position) == mCurrFollowForm) {
            showFollowButton(mCurrFollowBtn, isFollowed);
        }


    }

    @Override
    public void showToastInfo(int resId) {
        ToastUtil.showToast(mTokenClient.getContext(), resId);
    }

    @Override
    public void showToastInfo(String info) {
        ToastUtil.showToast(mTokenClient.getContext(), info);
    }

    private void showFollowButton(ImageButton mFollowButton, boolean isFollowed) {
        // The follow state is shown through the button's activated flag.
        if (!isFollowed) {
            mFollowButton.setActivated(false);
        } else {
            mFollowButton.setActivated(true);
        }
        mFollowButton.setOnClickListener(followClickListener);
    }


    /**
     * One listener serves every row. It records the button and item before calling the presenter,
     * so the result can find them later. Followed items are unfollowed, and the rest are followed.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrFollowBtn = (ImageButton) v;
            int position = (Integer) v.getTag();
            LiveViewerForm mViewForm = (LiveViewerForm) getItem(position);
            mCurrFollowForm = mViewForm;
            if (mViewForm.isFollowed()) {
                mChangePresenter.followCancel(mViewForm.getUid());
            } else {
                mChangePresenter.follow(mViewForm.getUid());
            }
        }
    };


    /**
     * 0 gets the female icon, 1 the male icon.
     */
    private void setSex(TextView textView, int sex) {
        switch (sex) {
            case 0:
                if (mFemaleDrawable == null) {
                    mFemaleDrawable = getDrawable(textView, R.drawable.vps_sex_female);
                }
                textView.setCompoundDrawables(null, null, mFemaleDrawable, null);
                break;
            case 1:
                if (mMaleDrawable == null) {
                    mMaleDrawable = getDrawable(textView, R.drawable.vps_sex_male);
                }
                textView.setCompoundDrawables(null, null, mMaleDrawable, null);
                break;
            default:
                textView.setCompoundDrawables(null, null, null, null);
                break;
        }
    }


    private Drawable getDrawable(View view, int id) {
        Drawable drawable = view.getResources().getDrawable(id);
        // setCompoundDrawables needs explicit bounds, so the drawable's intrinsic size is used.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }


    private View.OnClickListener mAvatarClickListener = null;

    /**
     * The context of the first bound row is captured and used for every later avatar tap.
     */
    private void initAvatarClickListener(final Context context) {
        mAvatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long uid = (Long) v.getTag();
                OtherProfileActivity.startActivity(context, uid);
            }
        };
    }


    /**
     * Its views are looked up once in getViewHolder and read on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        CircularImageView ivAvatar;
        EmojiconTextView tvNickname;
        EmojiconTextView tvSignature;
        ImageButton btnFollow;
        ImageView ivVipLogo;
        View bottomLine;
        CircularImageViewAware ivAvatarAware;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
