/*
 * Shows viewer avatars in a horizontal RecyclerView, capped at MAX_COUNT avatars plus one trailing
 * "more" cell when the list is longer. getItemCount and getItemViewType together enforce that cap.
 * onBindViewHolder either loads an avatar into a circular view through the universal image loader
 * or sets the more icon. Each row forwards clicks with its position to an optional listener, and
 * item ids come from viewer uids.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.interfaces.OnItemClickListener;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class LiveViewerHorizontalAdapter extends RecyclerView.Adapter<LiveViewerHorizontalAdapter.ViewHolder> {

    /**
     * Avatar cap: a list longer than this shows 40 avatars and then a single more cell at position
     * 40.
     */
    public static final int MAX_COUNT = 40;

    private static final int VIEWTYPE_NORMAL = 0;

    private static final int VIEWTYPE_MORE = 1;

    class ViewHolder extends RecyclerView.ViewHolder {

        CircularImageView mIvAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private List<LiveViewerForm> mViewerList;

    private OnItemClickListener mItemClickListener;
    private Context mContext;

    /**
     * The default head image is shown while loading and on failure; RGB_565 halves bitmap memory
     * compared with ARGB_8888, and both memory and disk caching are on.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.NONE)
            .showImageOnFail(R.drawable.live_default_head)
            .showImageOnLoading(R.drawable.live_default_head)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();//构建完成

    public LiveViewerHorizontalAdapter(List<LiveViewerForm> list, Context context) {
        this.mViewerList = list;
        this.mContext = context;
    }

    public List<LiveViewerForm> getViewerList() {
        return mViewerList;
    }

    public void setViewerList(List<LiveViewerForm> mViewerList) {
        this.mViewerList = mViewerList;
    }

    @Override
    public long getItemId(int position) {
        // Returns the viewer's uid, or -1 when the position has no viewer. For the more cell at
        // position MAX_COUNT, getItem still returns the viewer at index 40, so the cell gets that
        // viewer's uid.
        LiveViewerForm liveViewerForm = getItem(position);
        return liveViewerForm == null ? -1 : liveViewerForm.getUid();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through FontUtil rather than LayoutInflater; both view types share this layout,
        // so viewType is not used.
        View itemView = FontUtil.applyFontByInflate(mContext,
                R.layout.adapter_live_viewer_horizontal, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.mIvAvatar = (CircularImageView) itemView.findViewById(R.id.civ_avatar);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The type is recomputed from the position rather than read from the holder; both give the
        // same answer because getItemViewType depends only on the position.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case VIEWTYPE_NORMAL:
                LiveViewerForm liveViewerForm = getItem(position);
                if (null != liveViewerForm) {
                    // CircularImageViewAware wraps the view so the image loader can display into
                    // it.
                    ImageLoader.getInstance().displayImage(
                            liveViewerForm.getAvatar(),
                            new CircularImageViewAware(holder.mIvAvatar),
                            mOptionsUserIcon);
                }
                break;
            case VIEWTYPE_MORE:
                holder.mIvAvatar.setImageResource(R.drawable.vd_viewer_more);
                break;

        }
        // Clicks report the bound position, including MAX_COUNT for the more cell, so the listener
        // can tell the two apart by comparing with MAX_COUNT.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 39 are avatars; position 40 is the only one beyond that, because
        // getItemCount never exceeds MAX_COUNT + 1.
        return position >= MAX_COUNT ? VIEWTYPE_MORE : VIEWTYPE_NORMAL;
    }

    public LiveViewerForm getItem(int position) {
        // Bounds-checked lookup that returns null for a missing list or an out-of-range position.
        return mViewerList == null || position < 0 || position >= mViewerList.size() ? null : mViewerList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        int count = mViewerList == null ? 0 : mViewerList.size();
        // 25 viewers give a count of 25; 40 give 40 with no more cell; 55 give 41, the extra slot
        // being the more cell.
        if (count > MAX_COUNT) {
            count = MAX_COUNT + 1;
        }
        return count;
    }

}
