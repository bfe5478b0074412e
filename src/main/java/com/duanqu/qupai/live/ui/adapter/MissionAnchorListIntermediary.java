/*
 * Binds a list of mission entries to RecyclerView item rows for an anchor, showing the avatar,
 * nickname, description, qubi amount, raise count and a live countdown. It also acts as the
 * presenter's view: the constructor builds an AnchorDealMissionPresenter through Dagger and hands
 * it this adapter. Row clicks and long presses send accept, complete or ignore requests through
 * that presenter. updateMission applies the resulting status changes to the shared list and
 * reports changed positions to OnNotifyListener. Countdowns run on a CountDownTask keyed by row
 * view, and only after setCountDownTask has supplied one; each tick writes the remaining time back
 * into the mission, and finishing removes it.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.component.DaggerAnchorDealMissionComponent;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.modules.AnchorDealMissionModule;
import com.duanqu.qupai.live.presenters.AnchorDealMissionPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.record.LiveDialogDismissListener;
import com.duanqu.qupai.live.utils.CountDownTask;
import com.duanqu.qupai.live.utils.CountDownTimers;
import com.duanqu.qupai.live.utils.LiveMissionUtil;
import com.duanqu.qupai.live.widget.CustomTextView;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 任务界面列表对应的适配器
 */
public class MissionAnchorListIntermediary implements IRecyclerViewIntermediary, LiveMissionAdapterView {

    /**
     * Held by reference from the constructor and changed in place by updateMission and
     * removeExpiredMission, so the caller's list and the positions sent to onNotifyListener stay
     * in step.
     */
    private List<MissionDataForm> missionList;
    /**
     * Stays null until setCountDownTask is called; while null, binding starts no timers and both
     * cancel methods do nothing.
     */
    private CountDownTask mCountDownTask;
    protected AnchorDealMissionPresenter mAnchorDealMissionPresenter;
    private Context mContext;
    /**
     * updateMission and removeExpiredMission call this without a null check, so it must be
     * non-null whenever they run.
     */
    private OnNotifyListener onNotifyListener;
    /**
     * Optional; told only when an open mission (status 0) is removed in updateMission.
     */
    private LiveDialogDismissListener mDismissListener;

    public void setCountDownTask(CountDownTask mCountDownTask) {
        // Uses the null-safe static equals below, so passing the same task again, or null twice,
        // leaves the field unchanged.
        if (!equals(this.mCountDownTask, mCountDownTask)) {
            this.mCountDownTask = mCountDownTask;
        }
    }

    public void setOnDismissListener(LiveDialogDismissListener mDismissListener) {
        this.mDismissListener = mDismissListener;
    }


    /**
     * The context is later cast to BaseActivity for its token client, so it must be a BaseActivity
     * for the click handlers to work.
     */
    public MissionAnchorListIntermediary(Context context, List<MissionDataForm> list, OnNotifyListener onNotifyListener) {
        mContext = context;
        missionList = list;
        this.onNotifyListener = onNotifyListener;
        mAnchorDealMissionPresenter = DaggerAnchorDealMissionComponent
                .builder().anchorDealMissionModule(new AnchorDealMissionModule(this, mContext)).build().getAnchorDealMissionPresenter();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return missionList == null ? 0 : missionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range or negative positions give null, which populateViewHolder and doOnTick
        // treat as nothing to bind.
        return (missionList != null && position >= 0 && position < missionList.size()) ?
                missionList.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        View view = FontUtil.applyFontByInflate(mContext, R.layout.live_audience_mission_list_item, parent, false);
        MissionAnchorListViewHolder viewHolder = new MissionAnchorListViewHolder(view);
        viewHolder.mdescription = (EmojiconTextView) view.findViewById(R.id.missionTitle);
        viewHolder.mQubi = (EmojiconTextView) view.findViewById(R.id.missionQubi);
        viewHolder.mTime = (EmojiconTextView) view.findViewById(R.id.missionTime);
        viewHolder.mAccept = (CustomTextView) view.findViewById(R.id.acceptMission);
        viewHolder.mIcon = (CircularImageView) view.findViewById(R.id.missionIcon);
        viewHolder.mNickname = (EmojiconTextView) view.findViewById(R.id.missionNickName);
        viewHolder.mAddNum = (EmojiconTextView)view.findViewById(R.id.addMissionNum);
        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MissionDataForm missionForm = (MissionDataForm) getItem(position);

        if (missionForm != null) {
            final MissionAnchorListViewHolder holder1 = (MissionAnchorListViewHolder) holder;
            ImageLoader.getInstance().displayImage(missionForm.getMissionUser().
                    getAvatar(), new CircularImageViewAware(holder1.mIcon));
            //任务实体
            final LiveMissionForm liveMissionForm = new LiveMissionForm();
            // Carries only the mission id, which is all the ignore and complete requests below are
            // given.
            liveMissionForm.setId(missionForm.getMissionForm().getId());
            //追加任务
            if(missionForm.getMissionForm().getRaiseNum() > 0){
                ((MissionAnchorListViewHolder) holder).mAddNum.setVisibility(View.VISIBLE);
                ((MissionAnchorListViewHolder) holder).mAddNum.setText(
                        String.format(mContext.getString(R.string.div_add_mission), missionForm.getMissionForm().getRaiseNum()));
            }else{
                ((MissionAnchorListViewHolder) holder).mAddNum.setVisibility(View.GONE);
            }
            //控制用户昵称是否截取
            int maxWidth = LiveMissionUtil.getWidth(holder1, mContext,((MissionAnchorListViewHolder) holder).mAddNum.getVisibility() == View.VISIBLE);
            // Only a positive width is applied; otherwise the nickname keeps whatever max width
            // the recycled view already had.
            if (maxWidth > 0) {
                ((MissionAnchorListViewHolder) holder).mNickname.setMaxWidth(maxWidth);
            }
            holder1.mNickname.
                    setText(missionForm.getMissionUser().getNickName());
            holder1.mdescription.
                    setText(missionForm.getMissionForm().getDescription());
            holder1.mQubi.
                    setText(String.valueOf(missionForm.getMissionForm().getQubi()));
            // Snapshot taken at bind time; the click handler reads the status again when tapped.
            final int state = missionForm.getMissionForm().getStatus();
            // The tag is read back as an int in doOnTick, so it must stay the mission id.
            holder1.mView.setTag(missionForm.getMissionForm().getId());
            // Holders are recycled, so each branch must set or clear both the timer and the
            // long-press listener for the row.
            if (state == 0) {
                // A non-positive expire time cancels any timer still tied to this recycled view,
                // so it cannot keep ticking for an earlier mission.
                if (missionForm.getMissionForm().getExpireTime() > 0) {
                    startCountDown(position, missionForm, holder1.mView);
                } else {
                    cancelCountDown(position, missionForm, holder1.mView);
                }
                //status = 0 设置长按事件,"不接了"
                holder1.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_ignore");
                        mAnchorDealMissionPresenter.ignoreMission(((BaseActivity) mContext).getTokenClient(), liveMissionForm, true);
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
            } else {
                holder1.itemView.setOnLongClickListener(null);
            }
            // Passes the remaining expire time along with the row view so the presenter can render
            // the row for the current state.
            mAnchorDealMissionPresenter.showStates(((BaseActivity) mContext).getTokenClient(), missionForm, holder1.mView, missionForm.getMissionForm().getExpireTime());
            //任务接收按钮的监听事件
            holder1.mAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 accepts and then asks the listener to dismiss the dialog; status 6
                    // completes; any other status does nothing.
                    if (missionForm.getMissionForm().getStatus() == 0) {
                        //友盟事件统计：主播接受任务
                        UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_accept");
                        //开始任务
                        mAnchorDealMissionPresenter.acceptMission(((BaseActivity) mContext).getTokenClient(), missionForm, holder1.mAccept);
                        if (onNotifyListener != null) {
                            onNotifyListener.dismissDialog();
                        }
                    } else if (missionForm.getMissionForm().getStatus() == 6) {
                        //友盟事件统计：主播完成任务
                        UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_finish");
                        //结束任务
                        mAnchorDealMissionPresenter.
                                completeMission(((BaseActivity) mContext).getTokenClient(), liveMissionForm);
                    }
                }
            });
        }
    }

    @Override
    public int getItemId(int position) {
        MissionDataForm item = (MissionDataForm) getItem(position);
        // The id comes from the mission user's uid, narrowed to int, not from the mission id; -1
        // marks a missing item.
        return item == null ? -1 : (int) item.getMissionUser().getUid();
    }

    @Override
    public void updateMission(LiveMissionForm liveMissionForm) {
        // Matches on mission id and branches on the stored item's status, not the passed form's.
        // Example: list [A(id 5, status 0), B(id 7)] with id 5 removes index 0, calls
        // notifyRemoveData(0), then ignoreMission(5). Status 1 resets the expire time to the
        // complete-wait time; status 6 becomes status 2.
        int size = missionList.size();
        for (int i = 0; i < size; i++) {
            if (missionList.get(i).getMissionForm().getId() == liveMissionForm.getId()) {
                if (missionList.get(i).getMissionForm().getStatus() == 1) {
                    missionList.
                            get(i).getMissionForm().setExpireTime(missionList.get(i).getMissionForm().getCompleteWaitTime());
                    onNotifyListener.notifyUpdateData(i);
                } else if (missionList.get(i).getMissionForm().getStatus() == 0) {
                    missionList.remove(i);
                    onNotifyListener.notifyRemoveData(i);
                    if(mDismissListener != null){
                        mDismissListener.ignoreMission(liveMissionForm.getId());
                    }
                } else if (missionList.get(i).getMissionForm().getStatus() == 6) {
                    missionList.get(i).getMissionForm().setStatus(2);
                    onNotifyListener.notifyUpdateData(i);
                }
                // Stopping at the first match also keeps the cached size from being used after a
                // removal.
                break;
            }
        }
    }

    /**
     * 任务过期时移除此条数据
     */
    public void removeExpiredMission(int missionId) {
        // An id not in the list leaves the list and listener untouched.
        int size = missionList.size();
        for (int i = 0; i < size; i++) {
            if (missionList.get(i).getMissionForm().getId() == missionId) {
                // The loop breaks right after removing, so the stale size is never used to index
                // past the shortened list.
                missionList.remove(i);
                onNotifyListener.notifyRemoveData(i);
                break;
            }
        }
    }

    /**
     * 开启倒计时任务
     */
    private void startCountDown(final int position, final MissionDataForm missionForm, View convertView) {
        if (mCountDownTask != null) {
            // The deadline is the remaining expire time added to CountDownTask.elapsedRealtime(),
            // ticking every 1000 ms; e.g. 30000 ms left ends thirty seconds from now.
            mCountDownTask.until(convertView, missionForm.getMissionForm().getExpireTime() + CountDownTask.elapsedRealtime(), 1000, new CountDownTimers.OnCountDownListener() {
                @Override
                public void onTick(View view, long millisUntilFinished) {
                    // The position is looked up on each tick because removals shift indexes; a
                    // removed mission gives -1, getItem returns null, and the tick does nothing.
                    doOnTick(missionList.indexOf(missionForm), view, millisUntilFinished, 1000);
                }

                @Override
                public void onFinish(View view) {
                    // Finishing goes by mission id rather than position for the same reason.
                    doOnFinish(missionForm.getMissionForm().getId(), view);
                }
            });
        }
    }

    /**
     * task ticking
     */
    private void doOnTick(int position, View view, long millisUntilFinished, long
            countDownInterval) {
        if (view != null) {
            //显示未支付时显示
            EmojiconTextView missionTime = (EmojiconTextView) view.findViewById(R.id.missionTime);
            MissionDataForm item = (MissionDataForm) getItem(position);
            if (item != null) {
                // The status is read before the expire time is overwritten, and the remaining time
                // is stored even when the label is not updated.
                int state = item.getMissionForm().getStatus();
                ((MissionDataForm) getItem(position)).getMissionForm().setExpireTime(millisUntilFinished);
                // The tag holds the mission id set at bind time. The position is that of the
                // timer's own mission, and this comparison keeps the text off a view that has
                // since been rebound to another mission.
                int id = (int) view.getTag();
                if (id == item.getMissionForm().getId()) {
                    // Statuses 1 and 2 hide the time label instead of counting.
                    if (state == 1 || state == 2) {
                        missionTime.setVisibility(View.GONE);
                    } else {
                        // Shows whole seconds by integer division; e.g. 12500 ms over a 1000 ms
                        // interval gives 12.
                        missionTime.setText(String.format(mContext.getResources().getString(R.string.div_s), String.valueOf(millisUntilFinished / countDownInterval)));
                    }
                }
            }
        }
    }

    /**
     * task finished
     */
    private void doOnFinish(int missionId, View view) {
        if (mAnchorDealMissionPresenter != null) {
            // Called with false on the presenter before the expired row is removed.
            mAnchorDealMissionPresenter.setTag(false);
        }
        removeExpiredMission(missionId);
    }

    /**
     * 取消倒计时任务
     */
    private void cancelCountDown(final int position, final MissionDataForm missionForm, View convertView) {
        if (mCountDownTask != null) {
            // Cancels only the timer keyed to this row view.
            mCountDownTask.cancel(convertView);
        }
    }

    public void cancelCountDown() {
        if (mCountDownTask != null) {
            // Calls the task's no-argument cancel, as opposed to the per-view overload above.
            mCountDownTask.cancel();
        }
    }

    /**
     * Positions passed here are list indexes at the time of the change, after any removal.
     */
    public interface OnNotifyListener {
        public void notifyRemoveData(int position);

        public void notifyUpdateData(int position);

        void dismissDialog();
    }

    public static boolean equals(Object o1, Object o2) {
        // Two nulls compare equal; a null and a non-null never do.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Fields are filled once in getViewHolder; mView is the item view itself and serves as both
     * the timer key and the mission-id tag holder.
     */
    public static class MissionAnchorListViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView mIcon;
        public CustomTextView mAccept;
        public EmojiconTextView mNickname;
        public EmojiconTextView mQubi;
        public EmojiconTextView mdescription;
        public EmojiconTextView mTime;
        public EmojiconTextView mAddNum;
        public View mView;

        public MissionAnchorListViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }
    }
}
