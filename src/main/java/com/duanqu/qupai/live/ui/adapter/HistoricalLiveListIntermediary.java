/*
 * Adapts a list of NewLiveForm items for a RecyclerView through IRecyclerViewIntermediary,
 * choosing a row layout from each item's live status and binding its cover, viewer count and start
 * time. Row taps go to an OnItemClickListener, and taps on a delete icon go to a
 * DeleteClickListener, both using the position stored in the row's tag. A long click starts a
 * delete prompt: it records curDeletePoi and sets deleteStatus to CONFIRM. The next bind of that
 * finished row shows the delete layout and shrinks the row once. Setting deleteStatus to CANCEL
 * and rebinding hides the layout, restores the scale and resets the state. LiveItemDecoration
 * gives alternate rows a gap on opposite sides.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.interfaces.OnItemClickListener;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>历史直播列表适配器
 */
public class HistoricalLiveListIntermediary implements IRecyclerViewIntermediary {

    /**
     * INIT means no prompt is active and CONFIRM shows the prompt on curDeletePoi. Any value above
     * INIT other than CONFIRM, such as CANCEL, makes the next bind of that row hide the prompt and
     * reset to INIT.
     */
    public static final int DELETE_STATUS_INIT = 0;
    public static final int DELETE_STATUS_CONFIRM = 1;
    public static final int DELETE_STATUS_CANCEL = 2;
    /**
     * 正在进行，可以观看
     */
    private static final int ITEM_TYPE_ONLINE = 0;
    /**
     * 已经结束
     */
    private static final int ITEM_TYPE_FINISHED = 1;
    /**
     * Returned when the item is missing or its status is neither 1 nor 2. getViewHolder then falls
     * back to the online layout.
     */
    private static final int ITEM_TYPE_INVALID = -1;

    /**
     * The default cover is shown both for an empty thumbnail URL and for a failed load.
     */
    private final DisplayImageOptions mCoverOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_cover).
            showImageOnFail(R.drawable.default_cover).build();
    /**
     * The list is held by reference: setLiveList stores the caller's list and getLiveList returns
     * that same object.
     */
    private List<NewLiveForm> mLiveList = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private DeleteClickListener mDeleteClickListener;

    /**
     * Guards the zoom-in so it runs only once per confirmed prompt, even if the row is rebound
     * several times. It is set back to true when the prompt is cancelled.
     */
    private boolean canRefresh = true;
    /**
     * Adapter position of the row under a delete prompt; -1 means no row is selected.
     */
    private int curDeletePoi = -1;
    private int deleteStatus = DELETE_STATUS_INIT;

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public void setCurDeletePoi(int curDeletePoi) {
        this.curDeletePoi = curDeletePoi;
    }

    @Override
    public int getItemCount() {
        return mLiveList == null ? 0 : mLiveList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions or a null list give null instead of throwing, and every caller
        // here checks for null.
        return mLiveList == null || position < 0 || position >= mLiveList.size() ? null : mLiveList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
        // 初始化 View
        View view;
        // Both layouts are searched for the same view ids below. populateViewHolder checks
        // ivDelete for null before wiring the long-click and delete actions.
        switch (viewType) {
            case ITEM_TYPE_ONLINE:
                view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.body_list_live_self, viewGroup, false);
                break;
            case ITEM_TYPE_FINISHED:
                view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.body_list_live_others, viewGroup, false);
                break;
            default:
                view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.body_list_live_self, viewGroup, false);
                break;
        }
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.ivCover = (ImageView) view.findViewById(R.id.iv_recommend_live_cover);
        viewHolder.tvWatchNum = (TextView) view.findViewById(R.id.tv_recommend_live_watch_num);
        viewHolder.tvLiveTime = (TextView) view.findViewById(R.id.tv_live_time);
        viewHolder.deleteLayout = (FrameLayout) view.findViewById(R.id.delete_layout);
        viewHolder.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        final NewLiveForm liveForm = (NewLiveForm) getItem(position);
        if (liveForm != null) {
            // 状态 1：直播中，2：已结束
            if (liveForm.getStatus() == 1) {
                return ITEM_TYPE_ONLINE;
            } else if (liveForm.getStatus() == 2) {
                return ITEM_TYPE_FINISHED;
            }
        }
        return ITEM_TYPE_INVALID;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NewLiveForm liveForm = (NewLiveForm) getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (liveForm != null) {
            int liveStatus = liveForm.getStatus();
            ImageLoader.getInstance().displayImage(liveForm.getThumbnailUrl(), viewHolder.ivCover, mCoverOptions);
            // Only finished rows show the start time and can show a delete prompt; other rows only
            // get the viewer count.
            if (liveStatus == 2) {
                viewHolder.tvWatchNum.setText(String.valueOf(liveForm.getViewerNum()));
                viewHolder.tvLiveTime.setText(
                        CommonDefine.setLiveListTime(viewHolder.tvWatchNum.getContext(), liveForm.getBeginTime()));
                // Trace: a long click on row 3 sets curDeletePoi=3 and deleteStatus=CONFIRM.
                // Binding row 3 then shows the prompt and, with canRefresh true, scales it to 0.9
                // once. After deleteStatus becomes CANCEL, binding row 3 hides the prompt, scales
                // it back and resets the state to -1 and INIT.
                if (curDeletePoi == position && deleteStatus > DELETE_STATUS_INIT) {
                    if (deleteStatus == DELETE_STATUS_CONFIRM) {
                        viewHolder.deleteLayout.setVisibility(View.VISIBLE);
                        if (canRefresh) {
                            canRefresh = false;
                            ZoomInAnimation(viewHolder.itemView);
                        }
                    } else {
                        curDeletePoi = -1;
                        canRefresh = true;
                        deleteStatus = DELETE_STATUS_INIT;
                        viewHolder.deleteLayout.setVisibility(View.GONE);
                        ZoomOutAnimation(viewHolder.itemView);
                    }
                } else {
                    // Every other finished row hides the layout, so a recycled holder cannot keep
                    // a prompt left over from another position.
                    viewHolder.deleteLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvWatchNum.setText(String.valueOf(liveForm.getViewerNum()));
            }
            // The shared listeners read this tag to learn which row was touched, so the tag must
            // be refreshed on every bind.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(mOnClickListener);
            if (viewHolder.ivDelete != null) {
                viewHolder.itemView.setOnLongClickListener(mOnLongClickListener);
                viewHolder.ivDelete.setTag(position);
                viewHolder.ivDelete.setOnClickListener(deleteClickListener);
            }
        }
    }

    /**
     * The id is simply the position, so it changes when items shift.
     */
    @Override
    public int getItemId(int position) {
        return position;
    }

    public void setLiveList(List<NewLiveForm> liveForms) {
        mLiveList = liveForms;
    }

    public List<NewLiveForm> getLiveList() {
        return mLiveList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setDeleteClickListener(DeleteClickListener listener) {
        mDeleteClickListener = listener;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, position);
            }

        }
    };

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            // A long click on the row that already has the prompt does nothing. While another row
            // is prompting, the long click is passed on as a plain item click. Otherwise the
            // prompt starts here, but only when an item listener is set. Returning true in every
            // case consumes the event.
            if (curDeletePoi != position) {
                if (deleteStatus > DELETE_STATUS_INIT) {
                    mItemClickListener.onItemClick(v, position);
                } else {
                    if (mItemClickListener != null) {
                        curDeletePoi = position;
                        deleteStatus = DELETE_STATUS_CONFIRM;
                        mItemClickListener.onItemLongClick(v, position);
                    }
                }
            }
            // Returning true consumes the long click so the row's click does not also fire.
            return true;
        }
    };

    /**
     * Reports the delete-icon tap with the position taken from the icon's own tag.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDeleteClickListener != null) {
                int position = (Integer) v.getTag();
                mDeleteClickListener.onDeleteClick(v, position);
            }
        }
    };

    /**
     * Shrinks the row linearly to 90% on both axes over 300 ms.
     */
    private void ZoomInAnimation(View view) {
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holder1, holder2);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }

    /**
     * Restores the row from 90% to full size over a quicker 50 ms.
     */
    private void ZoomOutAnimation(View view) {
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holder1, holder2);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(50);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }

    public static class LiveItemDecoration extends RecyclerView.ItemDecoration {
        private boolean mHasHeader;

        public LiveItemDecoration(boolean hasHeader) {
            this.mHasHeader = hasHeader;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With a header, position 0 gets no offset, and the other positions are shifted by
            // one. For example, adapter position 1 becomes 2, which is even, so it gets a right
            // gap; position 2 becomes 3 and gets a left gap. Without a header, position 0 is even
            // and gets the right gap.
            int position = parent.getChildAdapterPosition(view);
            if (mHasHeader && position == 0) return;

            if (mHasHeader) {
                position++;
            }

            //horizontal decoration
            int horizontalSpace = view.getContext().getResources().getDimensionPixelSize(R.dimen.live_item_margin_left);
            int verticalSpace = view.getContext().getResources().getDimensionPixelSize(R.dimen.live_item_margin_top);
            outRect.top = verticalSpace;

            // Every decorated row gets the top margin; the side gap alternates between the right
            // (even positions) and the left (odd positions).
            if (position % 2 == 0) {
                outRect.left = 0;
                outRect.right = horizontalSpace;
            } else {
                outRect.left = horizontalSpace;
                outRect.right = 0;
            }
        }
    }

    /**
     * Fields are filled in getViewHolder by id lookup and may be null when the inflated layout
     * lacks that view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvWatchNum;
        FrameLayout deleteLayout;
        TextView tvLiveTime;
        ImageView ivDelete;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the tapped delete icon view and the row position read from its tag.
     */
    public interface DeleteClickListener {
        void onDeleteClick(View view, int poi);
    }
}
