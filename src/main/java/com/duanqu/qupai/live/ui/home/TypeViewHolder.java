/*
 * Holds the single text view that shows a section title row; the listener argument is not kept.
 */
package com.duanqu.qupai.live.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.duanqu.qupai.live.R;

public class TypeViewHolder extends RecyclerView.ViewHolder {
    public TextView mTvTypeName;

    public TypeViewHolder(View view, LiveHotFragment.LiveBtnListener listener) {
        super(view);
        mTvTypeName = (TextView)view.findViewById(R.id.home_live_title);
    }
}
