/*
 * Shows a row of theme thumbnails as plain ImageViews, with the theme icon as background and a
 * selection marker on the checked one. Selection state lives in each LiveThemeForm's checked flag,
 * and mCurrLiveTheme tracks the checked form. Binding records any checked form it meets. A click
 * checks the tapped form, unchecks the previous one and rebinds all rows. Both getCurrLiveTheme
 * and getmCurrLiveTheme return the tracked form.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.live.dao.bean.LiveThemeForm;
import com.duanqu.qupai.live.ui.dialog.ChangeLiveThemeDialog;

import java.util.List;

public class LiveThemeAdapter extends RecyclerView.Adapter {

    /**
     * Null until a checked form is bound or a row is clicked; if several forms start checked, the
     * last one bound wins.
     */
    private LiveThemeForm mCurrLiveTheme;

    private List<LiveThemeForm> mThemeList;

    private Context mContext;

    public LiveThemeAdapter(List<LiveThemeForm> mThemeList, Context context) {
        this.mThemeList = mThemeList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code without a layout; the MATRIX scale type draws the selection
        // marker unscaled from the top-left corner.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LiveThemeForm liveThemeForm = getItem(position);
        if (null != liveThemeForm) {
            holder.itemView.setBackgroundResource(liveThemeForm.getThemeIconResId());
            if (liveThemeForm.isChecked()) {
                mCurrLiveTheme = liveThemeForm;
                ((ImageView) holder.itemView).setImageResource(R.drawable.selected_img);
            } else {
                ((ImageView) holder.itemView).setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new form is checked before the old one is unchecked, and the two are
                    // compared by reference, so a repeated tap on the selected theme leaves it
                    // checked; notifyDataSetChanged then redraws the markers.
                    liveThemeForm.setChecked(true);
                    if (mCurrLiveTheme != null && mCurrLiveTheme != liveThemeForm) {
                        mCurrLiveTheme.setChecked(false);
                    }
                    mCurrLiveTheme = liveThemeForm;
                    notifyDataSetChanged();
                }
            });
        }
    }


    public LiveThemeForm getmCurrLiveTheme() {
        return mCurrLiveTheme;
    }

    private LiveThemeForm getItem(int position) {
        return mThemeList == null || position < 0 || position >= mThemeList.size() ? null : mThemeList.get(position);
    }

    @Override
    public int getItemCount() {
        return mThemeList == null ? 0 : mThemeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }


    private ChangeLiveThemeDialog.OnThemeChangeListener onThemeChangeListener;

    public LiveThemeForm getCurrLiveTheme() {
        return mCurrLiveTheme;
    }
}
