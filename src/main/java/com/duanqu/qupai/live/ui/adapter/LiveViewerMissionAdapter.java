/*
 * Binds a list of mission forms into a RecyclerView, choosing one of three row layouts from each
 * form's own type field: a mission row, an evaluate row with a rating bar and a submit label, and
 * a read-only star row. On an open mission row, a click raises the price through the presenter and
 * a long press opens a price picker. On a finished mission, the owner's click switches the row to
 * the evaluate layout, and submitting flips it back to a mission row in state 5. When
 * updateMission gets a matching form in state 2, the row becomes a star row and list touch is
 * turned off. A delayed Handler message then turns touch back on and removes that form five
 * seconds later.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.live.component.DaggerViewerDealMissionComponent;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.modules.ViewerDealMissionModule;
import com.duanqu.qupai.live.presenters.ViewerDealMissionPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.PriceRaiseFragment;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.live.utils.LiveMissionSettings;
import com.duanqu.qupai.live.utils.LiveMissionUtil;
import com.duanqu.qupai.live.utils.TrackingUtils;
import com.duanqu.qupai.live.widget.CustomTextView;
import com.duanqu.qupai.live.widget.RatingBar;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.TouchableRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 直播 查看者 任务
 *
 */
public class LiveViewerMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LiveMissionAdapterView {
    private final static String TAG = LiveViewerMissionAdapter.class.getSimpleName();

    /**
     * View-type codes that getItemViewType reads straight from each form, so forms must carry one
     * of these values; onCreateViewHolder builds the evaluate layout for any value other than 0 or
     * 2.
     */
    public final static int ITEM_TYPE_DATA = 0;
    public final static int ITEM_TYPE_STAR = 1;
    public final static int ITEM_TYPE_SHOW_STAR = 2;


    /**
     * One field shared by every evaluate row. It holds whatever rating was set last, from any row.
     */
    private int star;

    /**
     * Holder for mission rows; onCreateViewHolder looks up its views once and assigns them to
     * these public fields, not the constructor.
     */
    public static class LiveViewerMissionViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView ivAvatar;
        public CustomTextView tvAdd;
        public EmojiconTextView tvAddNum, tvDescription, tvNickname, tvBalance;


        public LiveViewerMissionViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holder for evaluate rows: a label that submits the rating and the bar the user sets it on.
     */
    public static class LiveViewerEvaluateViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tvMark;
        RatingBar ratingBar;

        public LiveViewerEvaluateViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for read-only rows that display the star count stored on the form.
     */
    public static class LiveViewerShowStarViewHolder extends RecyclerView.ViewHolder {

        RatingBar ratingBar;

        public LiveViewerShowStarViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Backing list, held by reference to the caller's list; updateData and hidStarPage remove
     * entries from it in place.
     */
    private List<LiveMissionForm> mMissionFormList;

    private Context mContext;

    /**
     * Set only through updateMissionState; while a star row is on screen its touch is off until
     * the handler turns it back on.
     */
    private TouchableRecyclerView mRVMission;

    /**
     * Last picker opened by a long press, kept so hintPrice can dismiss it later.
     */
    private PriceRaiseFragment priceRaiseFragment;

    private TokenClient mTokenClient;
    protected ViewerDealMissionPresenter mViewerDealMissionPresenter;

    /**
     * The context must be a BaseActivity: it is cast here for the token client and again on long
     * press for the fragment manager, so any other Context throws ClassCastException.
     */
    public LiveViewerMissionAdapter(List<LiveMissionForm> list, Context context) {
        mMissionFormList = list;
        mContext = context;
        // Ids are not stable: they are positions (see getItemId), which move with removals.
        setHasStableIds(false);
        mTokenClient = ((BaseActivity) mContext).getTokenClient();

        // Builds the presenter through the Dagger component, giving the module this adapter, which
        // implements LiveMissionAdapterView, together with the context.
        mViewerDealMissionPresenter = DaggerViewerDealMissionComponent.builder().viewerDealMissionModule(new ViewerDealMissionModule(this, mContext)).build().getViewerDealMissionPresenter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Only the data and show-star types are matched here; ITEM_TYPE_STAR and every unknown
        // type fall through to the evaluate layout.
        if (viewType == ITEM_TYPE_DATA) {
            View view = FontUtil.applyFontByInflate(mContext, R.layout.live_mission_item, parent, false);
            LiveViewerMissionViewHolder vh = new LiveViewerMissionViewHolder(view);

            holder = vh;

            vh.ivAvatar = (CircularImageView) view.findViewById(R.id.item_live_mission_avatar);
            vh.tvDescription = (EmojiconTextView) view.findViewById(R.id.item_live_mission_deal_dec);
            vh.tvAddNum = (EmojiconTextView) view.findViewById(R.id.item_live_mission_add_num);
            vh.tvNickname = (EmojiconTextView) view.findViewById(R.id.item_live_mission_nickname);
            vh.tvBalance = (EmojiconTextView) view.findViewById(R.id.item_live_mission_marks_num);
            vh.tvAdd = (CustomTextView) view.findViewById(R.id.item_live_mission_add);
        } else if (viewType == ITEM_TYPE_SHOW_STAR) {
            View view = FontUtil.applyFontByInflate(mContext, R.layout.show_star_item, parent, false);
            LiveViewerShowStarViewHolder vh = new LiveViewerShowStarViewHolder(view);

            holder = vh;

            vh.ratingBar = (RatingBar) view.findViewById(R.id.customRatingBar);
        } else {
            View view = FontUtil.applyFontByInflate(mContext, R.layout.live_mission_evaluate_item, parent, false);
            LiveViewerEvaluateViewHolder vh = new LiveViewerEvaluateViewHolder(view);

            holder = vh;

            vh.tvMark = (CustomTextView) view.findViewById(R.id.tv_mark);
            vh.ratingBar = (RatingBar) view.findViewById(R.id.customRatingBar);
        }

        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets the mission layout; onBindViewHolder then leaves that row's views as
        // they were.
        return getItem(position) != null ? getItem(position).getType() : ITEM_TYPE_DATA;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final LiveMissionForm liveMissionForm = getItem(position);

        if (viewHolder instanceof LiveViewerMissionViewHolder) {
            final LiveViewerMissionViewHolder holder = (LiveViewerMissionViewHolder) viewHolder;

            if (liveMissionForm != null) {
                // The raise count shows only when positive, so a count of 0 hides the view
                // entirely instead of showing a zero.
                if (liveMissionForm.getRaiseNum() > 0) {
                    holder.tvAddNum.setVisibility(View.VISIBLE);
                    holder.tvAddNum.setText(String.format(mContext.getString(R.string.live_mission_add_num),
                            liveMissionForm.getRaiseNum()));
                } else {
                    holder.tvAddNum.setVisibility(View.GONE);
                }

                // Visibility must be settled before this, because LiveMissionUtil.getWidth takes
                // it into account; a width of 0 or less keeps the nickname's earlier max width.
                boolean addNumVisibility = holder.tvAddNum.getVisibility() == View.VISIBLE;
                int width = LiveMissionUtil.getWidth(holder, mContext, addNumVisibility);
                if (width > 0) {
                    holder.tvNickname.setMaxWidth(width);
                }
                holder.tvNickname.setText(liveMissionForm.getNickName());

                holder.tvDescription.setText(liveMissionForm.getDescription());

                holder.tvBalance.setText(String.valueOf(liveMissionForm.getQubi()));

                ImageLoader.getInstance().displayImage(liveMissionForm.getAvatar(), new CircularImageViewAware(holder.ivAvatar));

                // State 0 is an open mission: a click raises the price, and a long press opens the
                // picker to choose the amount.
                if (liveMissionForm.getState() == 0) {
                    holder.tvAdd.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_rise");

                            AnimationUtil.marksUpPriceAnimation(mContext, holder.tvAdd, 200, null, true);

                            // 添加打赏
                            mViewerDealMissionPresenter.missionPriceRaise(mTokenClient, liveMissionForm);
                        }
                    });

                    holder.tvAdd.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_rise_option");
                            int[] location = new int[2];
                            holder.tvAdd.getLocationOnScreen(location);

                            // The picker is placed from the button's screen position plus 23dp
                            // turned into pixels, for example about 69 px at density 3.0.
                            int height = CommonDefine.dip2px(mContext, 23.0);
                            priceRaiseFragment = PriceRaiseFragment.newInstance(location, height);
                            priceRaiseFragment.setListener(new PriceChangeListener() {
                                @Override
                                public void onPriceChange(int txt, int num) {
                                    TrackingUtils.umengTrackingPrice(mContext, num);
                                    holder.tvAdd.setTextValue(txt);
                                    liveMissionForm.setPrice(num);
                                    LiveMissionSettings.getInstance(mContext).setPriceValue(num);
                                }
                            });

                            priceRaiseFragment.show(((BaseActivity) mContext).getFragmentManager(), "priceRaiseFragment");

                            // Returning true consumes the long press, so the view's click
                            // handling does not run on release.
                            return true;
                        }
                    });
                } else {
                    // Holders are recycled, so listeners from an earlier binding stay attached;
                    // turning clicks off stops them firing, though setting a new click listener in
                    // the state-1 branch below makes the view clickable again.
                    holder.tvAdd.setClickable(false);
                    holder.tvAdd.setLongClickable(false);
                }

                // Finished mission owned by the current user: with stars already given it just
                // reads completed, otherwise a click sets the type to ITEM_TYPE_STAR and rebinds.
                // For example star 0, click, then getItemViewType returns 1 and the row is rebuilt
                // as an evaluate row.
                if (liveMissionForm.getState() == 1 && liveMissionForm.getUid() == mTokenClient.getUid()) {
                    if (liveMissionForm.getStar() > 0) {
                        holder.tvAdd.setTextValue(R.string.action_completed);
                    } else {
                        holder.tvAdd.setTextValue(R.string.action_completed_two);

                        holder.tvAdd.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_rate");
                                liveMissionForm.setType(ITEM_TYPE_STAR);
                                notifyItemChanged(position);
                            }
                        });
                    }
                } else if (liveMissionForm.getState() == 0) {
                    // Open missions show the price label saved in LiveMissionSettings, so every
                    // open row shows the same choice.
                    int txt = LiveMissionSettings.getInstance(mContext).getPriceString();
                    holder.tvAdd.setTextValue(txt);
                } else if (liveMissionForm.getState() == 5) {
                    holder.tvAdd.setTextValue(R.string.action_completed);
                } else if (liveMissionForm.getState() == 1) {
                    holder.tvAdd.setTextValue(R.string.live_mission_be_completed);
                }

            }
        } else if (viewHolder instanceof LiveViewerEvaluateViewHolder) {
            final LiveViewerEvaluateViewHolder holder = (LiveViewerEvaluateViewHolder) viewHolder;

            holder.tvMark.setTextValue(R.string.live_mission_evaluate);

            // Take the bar's current count first, then track each change.
            star = holder.ratingBar.getCountSelected();
            holder.ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                @Override
                public void onChange(int countSelected) {
                    star = countSelected;
                }
            });

            // Submit sets type and state before rebinding, so the row redraws as a mission row in
            // state 5; the count sent is read from the bar at click time.
            holder.tvMark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("live_mission_rate_submit");
                    liveMissionForm.setType(ITEM_TYPE_DATA);
                    liveMissionForm.setState(5);

                    mViewerDealMissionPresenter.missionEvaluater(mTokenClient, liveMissionForm.getId(), holder.ratingBar.getCountSelected());

                    notifyItemChanged(position);
                }
            });
        } else if (viewHolder instanceof LiveViewerShowStarViewHolder) {
            final LiveViewerShowStarViewHolder holder = (LiveViewerShowStarViewHolder) viewHolder;
            // The star count comes from the form, where updateMission stored it from the state-2
            // update.
            holder.ratingBar.setCountSelected(liveMissionForm.getStar());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter never asks getItem for a position in that
        // case.
        return mMissionFormList == null ? 0 : mMissionFormList.size();
    }

    /**
     * No bounds check: a position outside the list makes List.get throw.
     */
    public LiveMissionForm getItem(int position) {
        return mMissionFormList == null ? null : mMissionFormList.get(position);
    }

    /**
     * Keeps the list view so touch can be switched off and back on around the star display, then
     * applies the update.
     */
    public void updateMissionState(LiveMissionForm liveMissionForm, TouchableRecyclerView mRVMission) {
        this.mRVMission = mRVMission;
        updateMission(liveMissionForm);
    }

    /**
     * A form matches only when both id and uid agree; the first match ends the search, and updates
     * in any state other than 2 change nothing. Example: id 7, uid 3, state 2, star 4 turns that
     * row into a star row with 4 stars, turns touch off and posts message 7 for 5000 ms later.
     */
    @Override
    public void updateMission(LiveMissionForm liveMissionForm) {
        int size = mMissionFormList.size();
        for (int i = 0; i < size; i++) {
            if (mMissionFormList.get(i).getId() == liveMissionForm.getId() && mMissionFormList.get(i).getUid() == liveMissionForm.getUid()) {
                if (liveMissionForm.getState() == 2) {
                    mMissionFormList.get(i).setType(ITEM_TYPE_SHOW_STAR);
                    mMissionFormList.get(i).setStar(liveMissionForm.getStar());
                    notifyItemChanged(i);

                    if (mRVMission != null) {
                        mRVMission.setTouchable(false);
                    }
                    // The message's what field carries the mission id, which is how the handler
                    // knows which form to remove.
                    handler.sendEmptyMessageDelayed(mMissionFormList.get(i).getId(), 5000);//5秒后删除用户评价页面
                }
                return;
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; it turns touch back on before removing the row.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int id = msg.what;
            if (mRVMission != null) {
                mRVMission.setTouchable(true);
            }
            updateData(id);
        }
    };

    /**
     * Returns the live backing list itself, so changes to it affect this adapter.
     */
    public List<LiveMissionForm> getLiveViewerMissionList() {
        return mMissionFormList;
    }

    /**
     * Removes only the first form with this id and refreshes every row; if no form matches,
     * nothing changes and no refresh is sent.
     */
    public void updateData(int id) {
        int size = mMissionFormList.size();
        for (int i = 0; i < size; i++) {
            if (mMissionFormList.get(i).getId() == id) {
                mMissionFormList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Dismisses only while the picker is added, so a picker never opened or already closed is left
     * alone.
     */
    public void hintPrice() {
        if (priceRaiseFragment != null && priceRaiseFragment.isAdded()) {
            priceRaiseFragment.dismiss();
        }
    }

    /**
     * Removes the first form in state 2, the state that updateMission shows as a star row; any
     * later ones stay.
     */
    public void hidStarPage() {
        int size = mMissionFormList.size();
        for (int i = 0; i < size; i++) {
            if (mMissionFormList.get(i).getState() == 2) {
                mMissionFormList.remove(i);
                break;
            }
        }
    }

    /**
     * Callback from the price picker: txt is a string resource id for the button label and num is
     * the chosen price.
     */
    public interface PriceChangeListener {
        void onPriceChange(int txt, int num);
    }
}
