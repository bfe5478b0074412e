/*
 * Binds a list of LiveMissionForm items to a RecyclerView as either a mission card (type 0) or a
 * star-rating row (type 1), chosen by each item's getType. Card actions (accept, complete and
 * ignore) each send a tracking event and then call an AnchorDealMissionPresenter built through
 * Dagger, with this adapter as its LiveMissionAdapterView. Updates through updateMission or
 * updateMissionState act only on the mission at the head of the list. State 2 turns that mission
 * into a rating row, locks touch on the RecyclerView, and after five seconds the handler unlocks
 * it and requests the next mission. Any other state requests the next mission at once.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.component.DaggerAnchorDealMissionComponent;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.modules.AnchorDealMissionModule;
import com.duanqu.qupai.live.presenters.AnchorDealMissionPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.record.LiveNextMissionListener;
import com.duanqu.qupai.live.utils.LiveMissionUtil;
import com.duanqu.qupai.live.widget.CustomTextView;
import com.duanqu.qupai.live.widget.RatingBar;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.TouchableRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间，主持人任务列表适配器
 */
public class LiveAnchorMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LiveMissionAdapterView {

    private static final String TAG = LiveAnchorMissionAdapter.class.getSimpleName();
    /**
     * These values must match what LiveMissionForm.getType returns; a missing item counts as
     * ITEM_TYPE_DATA.
     */
    public static final int ITEM_TYPE_DATA = 0;
    public static final int ITEM_TYPE_STAR = 1;
    private Context mContext;
    //判断底部是否有弹窗弹出 true弹出
    private boolean mBottomDialogShow;
    //忽略按钮被点击的监听器
    private LiveNextMissionListener mIgnoreListener;
    private List<LiveMissionForm> mMissionFormList;
    protected AnchorDealMissionPresenter mAnchorDealMissionPresenter;
    /**
     * Set only by updateMissionState. Until then it is null, so the touch locking in updateMission
     * and the handler is skipped.
     */
    private TouchableRecyclerView mRVMission;

    /**
     * Bound to the constructing thread's Looper. It fires five seconds after a rating row appears,
     * re-enables touch and asks for the next mission. msg.what carries the mission id but is not
     * read.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mRVMission != null) {
                mRVMission.setTouchable(true);
            }
            showNextMission();
        }
    };

    /**
     * The presenter is built once per adapter around this adapter and context. Binding and clicks
     * cast mContext to BaseActivity for the token client, so the context must be a BaseActivity.
     */
    public LiveAnchorMissionAdapter(List<LiveMissionForm> missionFormList, Context context) {
        mMissionFormList = missionFormList;
        mContext = context;
        setHasStableIds(false);
        mAnchorDealMissionPresenter = DaggerAnchorDealMissionComponent.builder()
                .anchorDealMissionModule(new AnchorDealMissionModule(this, mContext))
                .build().getAnchorDealMissionPresenter();
    }

    /**
     * 设置显示下一条任务的监听器
     */
    public void setNextMissionListener(LiveNextMissionListener ignoreListener) {
        mIgnoreListener = ignoreListener;
    }

    /**
     * 判断底部弹窗是否显示
     *
     * @param bottomDialogIsShow
     */
    public void setBottomDialogIsShow(boolean bottomDialogIsShow) {
        mBottomDialogShow = bottomDialogIsShow;
    }

    public boolean isBottomDialogShow() {
        return mBottomDialogShow;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 初始化 View
        RecyclerView.ViewHolder viewHolder;
        // ITEM_TYPE_DATA inflates the mission card; every other type inflates the rating layout.
        if (viewType == ITEM_TYPE_DATA) {
            View view = FontUtil.applyFontByInflate(mContext, R.layout.body_recycler_view_live_mission, viewGroup, false);
            viewHolder = new LiveMissionViewHolder(view);
            LiveMissionViewHolder liveMissionViewHolder = (LiveMissionViewHolder) viewHolder;
            //发起人头像
            liveMissionViewHolder.ivAvatar = (CircularImageView) view.findViewById(R.id.iv_mission_avatar);
            //任务描述
            liveMissionViewHolder.tvDescription = (EmojiconTextView) view.findViewById(R.id.tv_mission_description);
            //发起人昵称
            liveMissionViewHolder.tvNickname = (EmojiconTextView) view.findViewById(R.id.tv_mission_nickname);
            //任务加价数量
            liveMissionViewHolder.tvAddNum = (EmojiconTextView) view.findViewById(R.id.tv_mission_add_num);
            //账户余额
            liveMissionViewHolder.tvBalance = (EmojiconTextView) view.findViewById(R.id.tv_mission_balance);
            //按钮接受任务
            liveMissionViewHolder.tvAccept = (CustomTextView) view.findViewById(R.id.tv_mission_accept);
            //按钮忽略 本次不接
            liveMissionViewHolder.ivIgnore = (ImageView) view.findViewById(R.id.iv_mission_ignore);
        } else {
            View view = FontUtil.applyFontByInflate(mContext, R.layout.body_recycler_view_live_mission_evaluate, viewGroup, false);
            viewHolder = new LiveMissionEvaluateViewHolder(view);
            LiveMissionEvaluateViewHolder liveMissionEvaluateViewHolder = (LiveMissionEvaluateViewHolder) viewHolder;
            liveMissionEvaluateViewHolder.ratingBar = (RatingBar) view.findViewById(R.id.evaluate_rating_bar);

        }
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, consistent with setHasStableIds(false) in the constructor.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // A null item maps to 0, which is ITEM_TYPE_DATA.
        return getItem(position) == null ? 0 : getItem(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        final LiveMissionForm liveMissionForm = getItem(position);
        if (viewholder instanceof LiveMissionViewHolder) {
            final LiveMissionViewHolder holder = (LiveMissionViewHolder) viewholder;
            if (liveMissionForm != null) {
                // The raise label appears only for a positive raise; zero or a negative raise
                // hides it.
                if (liveMissionForm.getRaiseNum() > 0) {
                    //加价
                    holder.tvAddNum.setVisibility(View.VISIBLE);
                    holder.tvAddNum.setText(String.format(mContext.getString(R.string.mission_add_num), liveMissionForm.getRaiseNum()));
                } else {
                    holder.tvAddNum.setVisibility(View.GONE);
                }

               //解决遮挡问题
                int maxWidth = LiveMissionUtil.getWidth(holder,mContext,holder.tvAddNum.getVisibility()==View.VISIBLE);
                if(maxWidth>0){
                    holder.tvNickname.setMaxWidth(maxWidth);
                }

                //忽略按钮状态，0 为等待接受
                if (liveMissionForm.getState() == 0) {
                    holder.ivIgnore.setImageResource(R.drawable.unignore_selector);
                } else {
                    holder.ivIgnore.setImageResource(R.drawable.ignore_selector);
                }

                //发起人昵称
                holder.tvNickname.setText(liveMissionForm.getNickName());
                //任务内容
                holder.tvDescription.setText(liveMissionForm.getDescription());
                //趣币数量
                holder.tvBalance.setText(String.valueOf(liveMissionForm.getQubi()));
                //粉丝头像
                ImageLoader.getInstance().displayImage(liveMissionForm.getAvatar(), new CircularImageViewAware(holder.ivAvatar));
                //显示任务的状态
                mAnchorDealMissionPresenter.showStates(((BaseActivity) mContext).getTokenClient(), liveMissionForm, holder.tvAccept,
                        liveMissionForm.getCompleteWaitTime());
                //接受或完成任务
                holder.tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is read at click time from the bound object, so changes made
                        // after binding still choose the action. State 0 accepts the mission,
                        // state 6 completes it, and any other state does nothing.
                        if (liveMissionForm.getState() == 0) {
                            UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_acceptmission");
                            mAnchorDealMissionPresenter.acceptMission(((BaseActivity) mContext).getTokenClient(), liveMissionForm, holder.tvAccept);
                        } else if (liveMissionForm.getState() == 6) {
                            UmengTrackingAgent.getInstance(mContext).sendEvent("live_finishmission");

                            mAnchorDealMissionPresenter.completeMission(((BaseActivity) mContext).getTokenClient(), liveMissionForm);
                        }
                    }
                });
                //忽略
                holder.ivIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ignore tap always sends the event and then asks the presenter to
                        // ignore this mission with the flag false.
                        UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_ignore");
                        mAnchorDealMissionPresenter.ignoreMission(((BaseActivity) mContext).getTokenClient(), liveMissionForm, false);
                    }
                });
            }
        } else if (viewholder instanceof LiveMissionEvaluateViewHolder) {
            //星星数量
            final LiveMissionEvaluateViewHolder holder = (LiveMissionEvaluateViewHolder) viewholder;
            // Shows the star count that updateMission copied onto the head item when it became a
            // rating row.
            holder.ratingBar.setCountSelected(liveMissionForm.getStar());
        }
    }

    @Override
    public int getItemCount() {
        return mMissionFormList == null ? 0 : mMissionFormList.size();
    }

    public LiveMissionForm getItem(int position) {
        // Returns null only when no list is set; otherwise the position is passed straight to the
        // list.
        return mMissionFormList == null ? null : mMissionFormList.get(position);
    }


    /**
     * 更新任务
     *
     * @param liveMissionForm:需要更新的任务
     */
    @Override
    public void updateMission(LiveMissionForm liveMissionForm) {

        boolean missionExist = false;
        // Only the head item can match, and only when both id and uid are equal; updates for any
        // other mission are dropped.
        if (mMissionFormList.get(0).getId() == liveMissionForm.getId() &&
                mMissionFormList.get(0).getUid() == liveMissionForm.getUid()) {
            missionExist = true;
        }

        if (missionExist) {
            // State 2 converts row 0 in place: it gets the star type and the star count, and
            // notifyItemChanged makes it rebind with the rating layout.
            if (liveMissionForm.getState() == 2) {
                mMissionFormList.get(0).setType(ITEM_TYPE_STAR);
                mMissionFormList.get(0).setStar(liveMissionForm.getStar());
                notifyItemChanged(0);
                //显示评价时禁止滑动，5秒后显示下一条
                if (mRVMission != null) {
                    mRVMission.setTouchable(false);
                }
                // Swiping stays locked for 5000 ms while the rating shows, and then the handler
                // moves on to the next mission.
                handler.sendEmptyMessageDelayed(mMissionFormList.get(0).getId(), 5000);
            } else {
                showNextMission();
            }
        }


    }

    public static class LiveMissionEvaluateViewHolder extends RecyclerView.ViewHolder {

        RatingBar ratingBar;

        public LiveMissionEvaluateViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class LiveMissionViewHolder extends RecyclerView.ViewHolder {
        //发起人头像
        public CircularImageView ivAvatar;
        //任务描述
        public EmojiconTextView tvDescription;
        //发起人昵称
        public EmojiconTextView tvNickname;
        //任务加价数量
        public EmojiconTextView tvAddNum;
        //账户余额
        public EmojiconTextView tvBalance;
        //按钮接受
        public CustomTextView tvAccept;
        //按钮忽略
        public ImageView ivIgnore;

        public LiveMissionViewHolder(View itemView) {
            super(itemView);
        }
    }

    public List<LiveMissionForm> getLiveMissionList() {
        return mMissionFormList;
    }

    /**
     * 更新任务状态
     *
     * @param liveMissionForm
     * @param mRVMission
     */
    public void updateMissionState(LiveMissionForm liveMissionForm, TouchableRecyclerView mRVMission) {
        // The presenter tag is reset and the RecyclerView stored before updateMission runs, so a
        // state-2 update can lock touch on this view.
        mAnchorDealMissionPresenter.setTag(false);
        this.mRVMission = mRVMission;
        updateMission(liveMissionForm);
    }

    /**
     * 主持人手势移动界面 忽略任务
     */
    public void ignoreByGesture() {
        // An empty list makes this a no-op; otherwise the head mission is ignored as if its ignore
        // button had been tapped.
        if (mMissionFormList.size() > 0) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_ignore");
            LiveMissionForm liveMissionForm = mMissionFormList.get(0);
            mAnchorDealMissionPresenter.ignoreMission(((BaseActivity) mContext).getTokenClient(), liveMissionForm, false);
        }
    }

    /**
     * 显示下一条任务
     */
    public void showNextMission() {
        if (mIgnoreListener != null) {
            // Asks the listener for the next mission with 0L; nothing happens when no listener is
            // set.
            mIgnoreListener.getNextLiveMission(0L);
        }
    }
}
