/*
 * Feeds a RecyclerView adapter from a list of IndexForm rows, where type 100 is a banner carousel,
 * 101 is a section title and 102 is a live entry. For a live entry, getItemViewType uses the
 * entry's own status as the view type. getViewHolder inflates one layout per view type and records
 * the Context. populateViewHolder then binds each row, passing live entries to setItemValue. The
 * Context and the banner list are stored in fields when holders are created and bound, and the
 * banner click listener and the text formatting read them later.
 */
package com.duanqu.qupai.live.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.live.dao.bean.BannerForm;
import com.duanqu.qupai.live.dao.bean.IndexForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.web.WebContainerActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.widget.RollHeaderView;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播列表适配器的中介类
 */
public class LiveListIntermediary implements IRecyclerViewIntermediary {

    /**
     * Handed to the herald, live and reply holders so that their clicks are reported back by
     * adapter position.
     */
    private LiveHotFragment.LiveBtnListener listener;
    private Map<Integer,Boolean> watchMap = new HashMap<Integer,Boolean>();
    /**
     * Backing list shared with the caller; the methods here read it, and setLikeBtnState changes
     * the forms inside it in place.
     */
    private List<IndexForm> HomeFormList;//主页数据
    /**
     * Replaced each time a banner row is bound, so banner clicks always index the array last
     * shown.
     */
    private List<BannerForm> bannerList;//广告位列表
    /**
     * Compared with each herald anchor's uid to decide whether the start-live control is shown.
     */
    private long uid;
    /**
     * Captured in getViewHolder, so at least one holder must be created before any binding or
     * banner click uses it.
     */
    private Context mContext;

    public LiveListIntermediary(List<IndexForm> liveForms, LiveHotFragment.LiveBtnListener listener) {
        HomeFormList = liveForms;
        this.listener = listener;
    }

    public void setUid(long uid){
        this.uid = uid;
    }

    /**
     * Both the flag and the counter change on every call, regardless of the previous state: with 5
     * interested, true gives 6 and false gives 4. The cast means the row at position must hold a
     * NewLiveForm.
     */
    public void setLikeBtnState(int position, boolean isWatch) {
        NewLiveForm newLiveForm = (NewLiveForm) HomeFormList.get(position).getObj();
        newLiveForm.setInterested(isWatch);
        int num = newLiveForm.getInterestedNum();
        newLiveForm.setInterestedNum(num + (isWatch ? 1 : -1));
    }

    public boolean getLikeBtnState(int position) {
        NewLiveForm newLiveForm = (NewLiveForm) HomeFormList.get(position).getObj();
        return newLiveForm.isInterested();
    }

    /**
     * Records the flag per position in a map kept apart from the forms.
     */
    public void setWatchState(int position,boolean isWatch){
        watchMap.put(position,isWatch);
    }

    @Override
    public int getItemCount() {
        return HomeFormList == null ? 0 : HomeFormList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position, so populateViewHolder (which dereferences the
        // result) must only get valid positions.
        return (HomeFormList != null && position >= 0 && position < HomeFormList.size()) ?
                HomeFormList.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        // Every layout inflation refreshes the shared Context used later by binding and clicks.
        mContext = viewGroup.getContext();
        // 100: banner, 101: section title
        if (i == 100) {
            View view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.home_banner_view, viewGroup, false);
            holder = new HomeBannerHolder(view, null);
        } else if(i == 101){
            View view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.home_live_title, viewGroup, false);
            holder = new TypeViewHolder(view,null);
        } else {
            // View types here are the live statuses returned by getItemViewType; any other value,
            // including the -1 for a bad position, leaves holder null.
            switch (i) {
                case 0: {
                    View view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.live_item_head, viewGroup, false);
                    holder = new HeraldViewHolder(view, listener);
                    break;
                }
                // Statuses 1, 3, 4 and 5 all share the plain live item layout.
                case 1:
                case 3:
                case 4:
                case 5: {
                    View view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.live_item, viewGroup, false);
                    holder = new LiveViewHolder(view, listener);
                    break;
                }
                case 2: {
                    View view = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.reply_item_head, viewGroup, false);
                    holder = new ReplyViewHolder(view, listener);
                    break;
                }
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int i) {
        // Stays -1 when the list is null or the index is out of range.
        int type = -1;
        if (HomeFormList != null && i >= 0 && i < HomeFormList.size()) {
            type = HomeFormList.get(i).getType();
            // 102: live item, its view type is the live status
            if(type == 102) {
                NewLiveForm newLiveForm = (NewLiveForm) HomeFormList.get(i).getObj();
                type = newLiveForm.getStatus();
            }
        }
        return type;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        IndexForm homeForm = (IndexForm)getItem(i);
        if(homeForm.getType() == 100){
            BannerForm[] bannerForms = (BannerForm[])homeForm.getObj();
            // Also stores the list for mBannerClickListener, which needs the same order the
            // carousel shows.
            bannerList = Arrays.asList(bannerForms);
            HomeBannerHolder typeViewHolder = (HomeBannerHolder)viewHolder;
            typeViewHolder.mBannerImage.setImgUrlData(bannerList);
            typeViewHolder.mBannerImage.setOnHeaderViewClickListener(mBannerClickListener);
        } else if(homeForm.getType() == 101){
            String title = (String)homeForm.getObj();
            TypeViewHolder typeViewHolder = (TypeViewHolder)viewHolder;
            typeViewHolder.mTvTypeName.setText(title);
        } else {
            NewLiveForm newLiveForm = (NewLiveForm)homeForm.getObj();
            // Every handled status is forwarded unchanged as setItemValue's type; a status outside
            // 0 to 5 binds nothing.
            switch (getItemViewType(i)) {
                case 1: {
                    setItemValue(newLiveForm, viewHolder, i,1);
                    break;
                }
                case 2: {
                    setItemValue(newLiveForm, viewHolder, i,2);
                    break;
                }
                case 0: {
                    setItemValue(newLiveForm, viewHolder, i,0);
                    break;
                }
                case 3:
                    setItemValue(newLiveForm, viewHolder, i,3);
                    break;
                case 4:
                    setItemValue(newLiveForm, viewHolder, i,4);
                    break;
                case 5:
                    setItemValue(newLiveForm, viewHolder, i,5);
                    break;
            }
        }

    }

    /**
     * Shared by covers and avatars; images are cached in memory and on disk and stretched exactly
     * to the target view.
     */
    private DisplayImageOptions mCoverOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    @Override
    public int getItemId(int i) {
        return -1;
    }

    /**
     * 设置自己的数据
     */
    private void setItemValue(NewLiveForm newLiveForm, RecyclerView.ViewHolder viewHolder, int position,int type) {
        // Type 0 is the herald card, type 2 is the replay card, and every other type uses the live
        // card. In each case the name shown is the anchor's memo when it is non-empty, and
        // otherwise the nickname.
        if(type == 0){
            HeraldViewHolder mHeraldViewHolder = (HeraldViewHolder) viewHolder;
            mHeraldViewHolder.nickName.setText(TextUtils.isEmpty(newLiveForm.getAnchor().getMemo()) ? newLiveForm.getAnchor().getNickName() : newLiveForm.getAnchor().getMemo());
            mHeraldViewHolder.mTvDesc.setText(newLiveForm.getLiveDesc());
            // The like button's activated state follows the form's interested flag, which
            // setLikeBtnState keeps in step with the count.
            if (getLikeBtnState(position)) {
                mHeraldViewHolder.likeBtn.setActivated(true);
            } else {
                mHeraldViewHolder.likeBtn.setActivated(false);
            }
            mHeraldViewHolder.mTvPublish.setText(CommonDefine.getPublishTime(mContext,newLiveForm.getCreateTime()));
            mHeraldViewHolder.tvLike.setText(String.format(mContext.getString(R.string.Liked_hot), newLiveForm.getInterestedNum()));
            // Only the row whose anchor uid equals the uid passed to setUid shows the start-live
            // control.
            if(newLiveForm.getAnchor().getUid() == uid){
                mHeraldViewHolder.mStartLive.setVisibility(View.VISIBLE);
            } else {
                mHeraldViewHolder.mStartLive.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(
                    newLiveForm.getThumbnailUrl(), mHeraldViewHolder.ivCover, mCoverOptions);
            DataUtils.setCountDownTime(mContext,newLiveForm.getBeginTime(),mHeraldViewHolder.timeTxt);
        } else if(type == 2){
            ReplyViewHolder holder = (ReplyViewHolder) viewHolder;
            holder.nickName.setText(TextUtils.isEmpty(newLiveForm.getAnchor().getMemo()) ? newLiveForm.getAnchor().getNickName() : newLiveForm.getAnchor().getMemo());
            holder.mTvDesc.setText(newLiveForm.getLiveDesc());
            holder.mTvPublish.setText(CommonDefine.getPublishTime(mContext,newLiveForm.getCreateTime()));
            // Duration is end minus begin: begin 2000 and end 5000 give 3000 for
            // getLiveTimeFormat, while zero or a negative gap prints all zeros.
            long cha = newLiveForm.getEndTime() - newLiveForm.getBeginTime();
            if(cha > 0){
                holder.timeTxt.setText(CommonDefine.getLiveTimeFormat(cha));
            } else {
                holder.timeTxt.setText("00:00:00");
            }
            holder.tvLike.setText(String.format(mContext.getString(R.string.viewNum), newLiveForm.getViewerNum()));
            ImageLoader.getInstance().displayImage(
                    newLiveForm.getThumbnailUrl(), holder.ivCover, mCoverOptions);
        } else {
            //其他item布局都为LiveViewHolder布局
            LiveViewHolder holder = (LiveViewHolder) viewHolder;
            ImageLoader.getInstance().displayImage(newLiveForm.getAnchor().getAvatar(), new CircularImageViewAware(holder.avatar), mCoverOptions);
            holder.nickName.setText(TextUtils.isEmpty(newLiveForm.getAnchor().getMemo()) ? newLiveForm.getAnchor().getNickName() : newLiveForm.getAnchor().getMemo());
            // The mission text wins when a mission has a description. Otherwise an empty live
            // description blanks the text and hides the divider, and any other description is
            // shown with the divider.
            if (newLiveForm.getMission() != null && !TextUtils.isEmpty(newLiveForm.getMission().getDescription())) {
                holder.missionName.setText(String.format(mContext.getString(R.string.live_mission_desc),
                        newLiveForm.getMission().getMissionUser().getNickName(), newLiveForm.getMission().getDescription()));
                holder.divider.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(newLiveForm.getLiveDesc())) {
                holder.missionName.setText("");
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.missionName.setText(newLiveForm.getLiveDesc());
                holder.divider.setVisibility(View.VISIBLE);
            }

            // A positive reward swaps the plain viewer count for the award layout, which then
            // shows both the reward and the viewer count.
            if (newLiveForm.getMission() != null && newLiveForm.getMission().getReceivedQudou() > 0) {
                holder.viewNum.setVisibility(View.GONE);
                holder.awardViewLayout.setVisibility(View.VISIBLE);
                holder.missionAward.setText(String.valueOf(newLiveForm.getMission().getReceivedQudou()));
                holder.awardViewNum.setText(String.valueOf(newLiveForm.getViewerNum()));
            } else {
                holder.awardViewLayout.setVisibility(View.GONE);
                holder.viewNum.setVisibility(View.VISIBLE);
                holder.viewNum.setText(String.valueOf(newLiveForm.getViewerNum()));
            }
            ImageLoader.getInstance().displayImage(newLiveForm.getThumbnailUrl(), holder.ivCover, mCoverOptions);
        }
    }

    //    顶部banner点击事件
    private RollHeaderView.HeaderViewClickListener mBannerClickListener = new RollHeaderView.HeaderViewClickListener() {
        @Override
        public void HeaderViewClick(int position) {
            // Only checks that the list is non-empty; position must come from the carousel built
            // from this same list.
            if(bannerList != null && bannerList.size() > 0){
                HashMap<String,String> hashMap = new HashMap<String,String>();
                // The banner id is sent under the event key before the banner's click URL is
                // opened with its title.
                hashMap.put("hot_banner",bannerList.get(position).getId() + "");
                UmengTrackingAgent.getInstance(mContext).sendEventWithMap("hot_banner",hashMap);
                String wapUrl = bannerList.get(position).getClickUrl();
                String title = bannerList.get(position).getTitle();
                WebContainerActivity.startActivity(mContext,wapUrl,title);
            }
        }
    };
}
