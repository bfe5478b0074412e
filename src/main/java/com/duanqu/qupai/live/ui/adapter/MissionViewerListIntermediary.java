/*
 * Binds a list of missions into RecyclerView rows for a live-stream viewer. Each row shows the
 * mission owner, description, reward and a raise button whose behaviour depends on the mission
 * status. The adapter passes itself to a Dagger-built presenter as its view. Its updateMission
 * overrides patch or remove entries in the shared missionList and then ask the OnNotifyListener to
 * refresh. Open rows with time left are driven by the CountDownTask given through setCountDownTask
 * before binding. Each tick rewrites the remaining time in the list and in the row, and the finish
 * callback removes the mission by id.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.live.component.DaggerViewerDealMissionComponent;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.modules.ViewerDealMissionModule;
import com.duanqu.qupai.live.presenters.ViewerDealMissionPresenter;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.MissionGuideDialog3;
import com.duanqu.qupai.live.ui.dialog.PriceRaiseFragment;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.live.utils.CountDownTask;
import com.duanqu.qupai.live.utils.CountDownTimers;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.live.utils.LiveMissionSettings;
import com.duanqu.qupai.live.utils.LiveMissionUtil;
import com.duanqu.qupai.live.utils.TrackingUtils;
import com.duanqu.qupai.live.widget.CustomTextView;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MissionViewerListIntermediary implements IRecyclerViewIntermediary, LiveMissionAdapterView {

    private Context mContext;

    private List<MissionDataForm> missionList;

    private int state;//条目的状态

    protected ViewerDealMissionPresenter mViewerDealMissionPresenter;

    private CountDownTask mCountDownTask;

    private PriceRaiseFragment priceRaiseFragment;

    private LiveAppGlobalSetting globalSetting;

    private MissionGuideDialog3 missionGuideDialog3;

    private OnNotifyListener onNotifyListener;

    private String avatar;

    /**
     * The presenter is built here with this adapter as its view. The context must be a
     * BaseActivity, because the click handlers and the guide cast it to get the token client and
     * the fragment managers.
     */
    public MissionViewerListIntermediary(Context context,
                                         List<MissionDataForm> missionList, OnNotifyListener onNotifyListener) {
        mContext = context;
        this.missionList = missionList;
        this.onNotifyListener = onNotifyListener;
        mViewerDealMissionPresenter = DaggerViewerDealMissionComponent.builder()
                .viewerDealMissionModule(new ViewerDealMissionModule(this, mContext))
                .build().getViewerDealMissionPresenter();
        globalSetting = new LiveAppGlobalSetting(context);
    }




    /**
     * The current task is kept when the new one is equal, so passing the same task again does
     * nothing. Until a task is set, startCountDown and both cancelCountDown methods do nothing.
     */
    public void setCountDownTask(CountDownTask countDownTask) {
        if (!equals(mCountDownTask, countDownTask)) {
            this.mCountDownTask = countDownTask;
        }
    }

    /**
     * Null-tolerant equality: two nulls are equal, a null and a non-null are not, and otherwise
     * a.equals(b) decides.
     */
    public static boolean equals(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int getItemCount() {
        return (missionList == null) ? 0 : missionList.size();
    }

    @Override
    public Object getItem(int position) {
        // A missing list or an out-of-range index gives null instead of throwing.
        // populateViewHolder, doOnTick and getItemId each check for that null and skip their work.
        if (missionList == null || position < 0
                || position >= missionList.size()) {
            return null;
        } else {
            return missionList.get(position);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {

        // The row is inflated through FontUtil and not attached to the parent, since RecyclerView
        // attaches it itself.
        View view = FontUtil.applyFontByInflate(mContext, R.layout.live_item_mission, viewGroup, false);

        final ViewHolder holder = new ViewHolder(view);

        holder.mdescription = (EmojiconTextView) view.findViewById(R.id.description_textview);


        holder.mQubi = (EmojiconTextView) view.findViewById(R.id.mission_mark);

        holder.mTime = (EmojiconTextView) view.findViewById(R.id.mission_time);

        holder.mAdd = (CustomTextView) view.findViewById(R.id.comment_textview);

        holder.mIcon = (CircularImageView) view.findViewById(R.id.user_profile);

        holder.mNickname = (EmojiconTextView) view.findViewById(R.id.nick_name_text_view);

        holder.tvAddNum = (EmojiconTextView) view.findViewById(R.id.add_num);

        holder.mMine = (CircularImageView) view.findViewById(R.id.mine_profile);

        return holder;
    }

    @Override
    public void populateViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final MissionDataForm missionForm = (MissionDataForm) getItem(position);
        final ViewHolder holder = (ViewHolder) viewHolder;
        if (missionForm != null) {

            // The raise badge shows only for a positive count. For example, a count of 3 is
            // formatted into mission_add_nmu, while 0 hides the badge with GONE.
            if (missionForm.getMissionForm().getRaiseNum() > 0) {
                holder.tvAddNum.setVisibility(View.VISIBLE);
                holder.tvAddNum.setText(
                        String.format(mContext.getString(R.string.mission_add_nmu),
                                missionForm.getMissionForm().getRaiseNum()));
            }
            else {
                holder.tvAddNum.setVisibility(View.GONE);
            }

            // The badge visibility just set tells LiveMissionUtil how much room remains. A width
            // of zero or less leaves the nickname's max width unchanged.
            boolean showAdd = holder.tvAddNum.getVisibility() == View.VISIBLE;

            int width = LiveMissionUtil.getWidth(holder, mContext, showAdd);

            if (width > 0) {
                holder.mNickname.setMaxWidth(width);
            }

            holder.mNickname.setText(missionForm.getMissionUser().getNickName());

            holder.mdescription.setText(missionForm.getMissionForm().getDescription());

            holder.mQubi.setText(String.valueOf(missionForm.getMissionForm().getQubi()));

            // The status is stored in the state field and read again below. It picks the button
            // behaviour and decides whether a countdown is started.
            state = missionForm.getMissionForm().getStatus();

            ImageLoader.getInstance().displayImage(missionForm.getMissionUser().getAvatar(),
                    new CircularImageViewAware(holder.mIcon));


            // Both views are made visible on every bind, because a recycled row may have had them
            // hidden by a closed mission.
            holder.mAdd.setVisibility(View.VISIBLE);

            holder.mTime.setVisibility(View.VISIBLE);

            // The viewer's own avatar appears only when they joined the mission and setAvatar was
            // given a non-empty string. Otherwise the view is GONE.
            if (missionForm.getMissionForm().isParticipation() && avatar != null && !"".equals(avatar)) {
                ImageLoader.getInstance().displayImage(avatar,
                        new CircularImageViewAware(holder.mMine));
                holder.mMine.setVisibility(View.VISIBLE);
            }
            else {
                holder.mMine.setVisibility(View.GONE);
            }

            //抢单中
            if (state == 0) {
                // Expiry is held in milliseconds, so integer division gives whole seconds; for
                // example, 45900 ms shows 45.
                long time = missionForm.getMissionForm().getExpireTime() / 1000;

                holder.mTime.setText(String.format(mContext.getResources().getString(R.string.mission_time_num), String.valueOf(time)));
                holder.mAdd.setTextComment(LiveMissionSettings.getInstance(mContext).getPriceString());

                // Each tap plays the raise animation and asks the presenter to raise the price,
                // using the activity's token client and this row's mission.
                holder.mAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnimationUtil.marksUpPriceAnimation(mContext, holder.mAdd, 200, null, true);

                        mViewerDealMissionPresenter.missionPriceRaise(((BaseActivity) mContext).getTokenClient(), missionForm);

                    }
                });
                // 23 dp is converted to pixels once per bind. It is passed, together with the
                // button's on-screen position, to both the price picker and the guide dialog.
                final int height = CommonDefine.dip2px(mContext, 23);
                holder.mAdd.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int[] ints = new int[2];
                        holder.mAdd.getLocationOnScreen(ints);

                        // A new picker is created on each long press and kept in the field. This
                        // lets updateMission(int) dismiss it when a mission leaves the list.
                        priceRaiseFragment = PriceRaiseFragment.newInstance(ints, height);
                        priceRaiseFragment.setListener(new LiveViewerMissionAdapter.PriceChangeListener() {
                            @Override
                            public void onPriceChange(int stringId, int value) {
                                //友盟统计
                                TrackingUtils.umengTrackingPrice(mContext, value);
                                holder.mAdd.setTextValue(stringId);
                                // The chosen value is saved in LiveMissionSettings before
                                // notifyDataSetChanged. The rebind then reads it through
                                // getPriceString for every open row.
                                LiveMissionSettings.getInstance(mContext).setPriceValue(value);
                                onNotifyListener.notifyDataSetChanged();
                            }
                        });
                        priceRaiseFragment.show(((BaseActivity) mContext).getFragmentManager(), "priceRaiseFragment");
                        // Returning true consumes the long press, so the click listener does not
                        // fire when the finger lifts.
                        return true;
                    }
                });

                // The button's screen position is only valid after layout, so the guide waits for
                // a global layout. The listener removes itself at once, so it runs a single time
                // per bind.
                viewHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                viewHolder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // show the price guide once, anchored at the raise button
                                boolean firstPrice = globalSetting.getBooleanGlobalItem("com.duanqu.qupai.live.first_price", true);
                                if (firstPrice) {
                                    int[] ints = new int[2];
                                    holder.mAdd.getLocationOnScreen(ints);

                                    // One dialog instance is reused. The isAdded check stops
                                    // another open row from showing it a second time, and the
                                    // first-price flag is cleared only when the dialog is actually
                                    // shown.
                                    if (missionGuideDialog3 == null) {
                                        missionGuideDialog3 = new MissionGuideDialog3(ints, height);
                                    }
                                    if (!missionGuideDialog3.isAdded()) {
                                        missionGuideDialog3.show(((BaseActivity) mContext).getSupportFragmentManager(), "missionGuideDialog3");
                                        globalSetting.saveGlobalConfigItem("com.duanqu.qupai.live.first_price", false);
                                    }
                                }
                            }
                        }
                );
            } else if (state == 2) {//进行中
                // Closed rows hide the timer and drop both listeners, so a recycled row does not
                // keep an open row's raise handlers.
                holder.mTime.setVisibility(View.GONE);
                holder.mAdd.setTextComment(R.string.mission_already_checked);
                holder.mAdd.setOnClickListener(null);
                holder.mAdd.setOnLongClickListener(null);
            } else if (state == 1) {
                holder.mTime.setVisibility(View.GONE);
                holder.mAdd.setTextComment(R.string.mission_already_expired);
                holder.mAdd.setOnClickListener(null);
                holder.mAdd.setOnLongClickListener(null);
            }

            // Only open missions touch the timer. An open mission with no time left cancels any
            // countdown keyed on this row's view.
            if (state == 0) {
                if (missionForm.getMissionForm().getExpireTime() > 0) {
                    startCountDown(position, missionForm, holder.mView);
                } else {
                    cancelCountDown(position, missionForm, holder.mView);
                }
            }

        }

    }


    @Override
    public int getItemId(int position) {
        MissionDataForm missionForm = (MissionDataForm) getItem(position);
        // The row id is the owner's uid cast to int, or -1 when there is no item at that position.
        return (missionForm == null) ? -1 : (int) missionForm.getMissionUser().getUid();
    }

    /**
     * Callbacks to the list owner: notifyData after a removal at an index, notifyUpdateData after
     * an in-place change, refreshData when a null mission arrives, and notifyDataSetChanged after
     * a price pick.
     */
    public interface OnNotifyListener {
        void notifyData(int position);

        void refreshData();

        void notifyDataSetChanged();

        void notifyUpdateData(int position);
    }


    @Override
    public void updateMission(LiveMissionForm missionForm) {
        if (missionForm != null) {
            // Finds the first entry with the same mission id and copies in the expiry, reward,
            // raise count and participation. Status is not copied, and if nothing matches, no one
            // is notified.
            int missionId = missionForm.getId();
            int size = missionList.size();

            for (int i = 0; i < size; i++) {
                if (missionList.get(i).getMissionForm().getId() == missionId) {

                    missionList.get(i).getMissionForm().setExpireTime(missionForm.getExpireTime());
                    missionList.get(i).getMissionForm().setQubi(missionForm.getQubi());
                    missionList.get(i).getMissionForm().setRaiseNum(missionForm.getRaiseNum());
                    missionList.get(i).getMissionForm().setParticipation(missionForm.isParticipation());

                    onNotifyListener.notifyUpdateData(i);

                    return;
                }
            }
        }
        else {
            // A null mission hands the refresh of the whole list to the owner.
            onNotifyListener.refreshData();
        }
    }

    //更新状态
    public void updateMission(int missionId) {
        // Removes only the first entry with this id and closes any visible price picker. It then
        // reports the removed index; if there is no match, nothing happens.
        int size = missionList.size();

        for (int i = 0; i < size; i++) {
            if (missionList.get(i).getMissionForm().getId() == missionId) {
                missionList.remove(i);
                if (priceRaiseFragment != null && priceRaiseFragment.isVisible()) {
                    priceRaiseFragment.dismiss();
                }
                onNotifyListener.notifyData(i);
                return;
            }
        }
    }

    private void startCountDown(final int position, final MissionDataForm missionForm, View convertView) {
        if (mCountDownTask != null) {
            final int period = 1000;
            // until takes an end point on the elapsedRealtime clock, so the remaining time is
            // added to now. For example, 30000 ms left at 1000000 gives 1030000, with a tick every
            // 1000 ms.
            mCountDownTask.until(convertView, missionForm.getMissionForm().getExpireTime() + CountDownTask.elapsedRealtime(), period, new CountDownTimers.OnCountDownListener() {
                @Override
                public void onTick(View view, long millisUntilFinished) {
                    // The index is looked up again on each tick, because removals shift positions
                    // after binding. If the mission is gone, indexOf gives -1, getItem returns
                    // null and the tick does nothing.
                    doOnTick(missionList.indexOf(missionForm), view, millisUntilFinished, period);
                }

                @Override
                public void onFinish(View view) {
                    // Removal is done by mission id, not by the bound position, for the same
                    // reason.
                    doOnFinish(missionForm.getMissionForm().getId(), view);
                }
            });

        }
    }

    private void doOnTick(int position, View view, long millisUntilFinished, long period) {
        if (view != null) {
            EmojiconTextView textCountDown = (EmojiconTextView) view.findViewById(R.id.mission_time);
            MissionDataForm missionDataForm = (MissionDataForm) getItem(position);
            if (missionDataForm != null) {
                int state = missionDataForm.getMissionForm().getStatus();
                ((MissionDataForm) getItem(position)).getMissionForm().setExpireTime(millisUntilFinished);
                // Status 1 replaces the counter with mission_state_doing. Otherwise the time is
                // shown in whole periods; for example, 12800 ms with a 1000 ms period shows 12.
                if (state == 1) {
                    textCountDown.setText(mContext.getString(R.string.mission_state_doing));
                } else {
                    long time = millisUntilFinished / period;
                    textCountDown.setText(String.format(mContext.getResources().getString(R.string.mission_time_num), String.valueOf(time)));
                }
            }
        }
    }

    private void doOnFinish(int missionId, View view) {
        updateMission(missionId);
    }

    private void cancelCountDown(int position, MissionDataForm missionForm, View convertView) {
        if (mCountDownTask != null) {
            mCountDownTask.cancel(convertView);
        }
    }

    /**
     * Cancels every countdown the task holds, not just one row's.
     */
    public void cancelCountDown() {
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
        }
    }

    /**
     * This is the current viewer's avatar, shown on missions they joined. It takes effect at the
     * next bind.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The fields are filled by getViewHolder. mView is the row root, which is used as the
     * countdown key.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public CircularImageView mIcon;

        public EmojiconTextView mNickname;

        public EmojiconTextView mdescription;

        public EmojiconTextView mQubi;

        public EmojiconTextView mTime;

        public CustomTextView mAdd;

        public EmojiconTextView tvAddNum;

        public CircularImageView mMine;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
        }
    }
}
