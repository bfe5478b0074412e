/*
 * Feeds a RecyclerView from a shared CopyOnWriteArrayList of live comments and renders each row's
 * nickname and comment as one spanned string in two colors. Rows are inflated through a
 * ContextThemeWrapper, so setTheme changes only rows created afterwards. Removal is deferred:
 * determineRemove posts a task to the main looper that drops the chosen form half a second later
 * and then refreshes every row. Long clicks and item-count queries are forwarded to optional
 * listeners that the caller sets.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.interfaces.OnItemCountChangeListener;
import com.duanqu.qupai.live.dao.bean.LiveCommentForm;
import com.makeramen.roundedimageview.RoundedImageView;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.concurrent.CopyOnWriteArrayList;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.LiveCommentViewHolder> {

    /**
     * A java.util.Timer that also carries one comment form, which can be read and replaced through
     * its accessors; nothing in this adapter creates or schedules one.
     */
    public static class CommentTimer extends java.util.Timer {

        private LiveCommentForm mCommentForm;

        public CommentTimer(LiveCommentForm form) {
            mCommentForm = form;

        }

        public LiveCommentForm getCommentForm() {
            return mCommentForm;
        }

        public void setCommentForm(LiveCommentForm mCommentForm) {
            this.mCommentForm = mCommentForm;
        }

    }

    /**
     * Callback for a long press on a row; it receives the holder, the pressed view and the
     * position the row was bound at.
     */
    public interface OnItemLongClickListener {

        void onItemLongClick(LiveCommentViewHolder viewHolder, View v, int position);
    }

    public static class LiveCommentViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView ivAvatar;

        EmojiconTextView tvNickname;

        /**
         * Receives the combined nickname-plus-comment spanned text in onBindViewHolder.
         */
        EmojiconTextView tvComment;

        public LiveCommentViewHolder(View itemView) {
            super(itemView);
        }

    }

    private static final String TAG = "LiveCommentAdapter";

    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .showImageOnLoading(new ColorDrawable(Color.GRAY))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.live_default_head)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();//构建完成

    /**
     * Held by reference, so changes the caller makes show up after the next notify, and
     * getLiveCommentList hands back the same instance.
     */
    private CopyOnWriteArrayList<LiveCommentForm> mCommentFormList;

    private Context mContext;

    /**
     * Theme-wrapped context used only for inflating rows; setTheme replaces it.
     */
    private ContextThemeWrapper mContextWrapper;

    public LiveCommentAdapter(CopyOnWriteArrayList<LiveCommentForm> list,
                              Context context, int themeResId) {
        this.mContext = context;
        mContextWrapper = new ContextThemeWrapper(context, themeResId);
        this.mCommentFormList = list;
        // Ids are not stable: getItemId returns the position, which moves with removals.
        setHasStableIds(false);
    }

    @Override
    public LiveCommentViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        // Inflating from the themed wrapper rather than mContext makes theme attributes in the row
        // layout resolve against themeResId.
        View itemView = LayoutInflater.from(mContextWrapper).inflate(
                R.layout.adapter_live_comment, parent, false);
        LiveCommentViewHolder viewHolder = new LiveCommentViewHolder(itemView);
        viewHolder.ivAvatar = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
        viewHolder.tvComment = (EmojiconTextView) itemView.findViewById(R.id.tv_content);
        viewHolder.tvNickname = (EmojiconTextView) itemView.findViewById(R.id.tv_name);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(LiveCommentViewHolder holder,
                                 final int position) {
        LiveCommentForm liveCommentForm = getItem(position);
        if (liveCommentForm == null) {
            return;
        }
        // A fresh listener is attached on every bind and captures this holder and its bound
        // position; it returns true only when a listener is set, so otherwise the press is not
        // consumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemLongClick(holder, v, position);
                }
                return mItemLongClickListener != null;
            }
        });
        String content;
        SpannableStringBuilder mSpannableStringBuilder = null;
        // The trailing space separates name from comment: nickname "Ann" and comment "hi" give
        // "Ann hi", with the name color on indices 0 to 4 and the text color on 4 to 6.
        String nickname = liveCommentForm.getNickname() + " ";
        content = liveCommentForm.getComment();
        if (nickname != null && !nickname.isEmpty() && content != null && !content.isEmpty()) {

            mSpannableStringBuilder = new SpannableStringBuilder(
                    nickname);
            mSpannableStringBuilder.append(content);
            // getNameColor and getTextColor are used as color resource ids and resolved through
            // mContext's resources, not the themed wrapper.
            mSpannableStringBuilder.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(
                            liveCommentForm.getNameColor())), 0, nickname.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(mContext
                            .getResources().getColor(
                                    liveCommentForm.getTextColor())),
                    nickname.length(), mSpannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // With an empty or null comment, tvComment is cleared.
        if (mSpannableStringBuilder != null) {
            holder.tvComment.setText(mSpannableStringBuilder);
        } else {
            holder.tvComment.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The count listener is told the current size on every call, and RecyclerView calls this
        // often during layout, so the listener may get the same count many times.
        int count = mCommentFormList == null ? 0 : mCommentFormList.size();
        if (mItemCountChangeListener != null) {
            mItemCountChangeListener.onItemCountChange(count);
        }
        return count;
    }

    private OnItemCountChangeListener mItemCountChangeListener;

    public void setOnItemCountChangeListener(
            OnItemCountChangeListener listener) {
        mItemCountChangeListener = listener;
    }

    /**
     * Removes by equals rather than by index, so the form is still found if earlier items shifted
     * during the delay; if it is gone, nothing is removed but all rows are still rebound.
     */
    private synchronized void remove(LiveCommentForm liveCommentForm) {
        if (null != mCommentFormList) {
            mCommentFormList.remove(liveCommentForm);
            notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the last visible row differs from lastItemPos and that index is in range. For
     * example, lastItemPos 9 and lastVisibleItemPos 7 on a ten-item list schedule removal of item
     * 9 after 500 ms. The form object is captured now, so the later task removes that object even
     * if the list changes in the meantime.
     */
    public synchronized void determineRemove(int lastItemPos, int lastVisibleItemPos) {
        if (lastVisibleItemPos != lastItemPos && lastItemPos < mCommentFormList.size()) {
            final LiveCommentForm liveCommentForm = mCommentFormList.get(lastItemPos);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception from the removal is printed and swallowed so it cannot crash
                    // the main looper.
                    try {
                        remove(liveCommentForm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * There is no range check: an out-of-range position throws from the list, and only a null list
     * yields null.
     */
    public LiveCommentForm getItem(int position) {
        return mCommentFormList == null ? null : mCommentFormList
                .get(position);
    }

    /**
     * Only rows inflated after this call use the new theme; existing holders keep the old one
     * until they are recreated.
     */
    public void setTheme(int themeResId) {
        mContextWrapper = new ContextThemeWrapper(mContext, themeResId);
    }

    public CopyOnWriteArrayList<LiveCommentForm> getLiveCommentList() {
        return mCommentFormList;
    }

    private OnItemLongClickListener mItemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

}
