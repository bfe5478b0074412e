package com.duanqu.qupai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Item source of a RecyclerViewHeaderFooterAdapter: positions here do not count headers.
 */
public interface IRecyclerViewIntermediary {

    int getItemCount();

    Object getItem(int position);

    int getItemId(int position);

    int getItemViewType(int position);

    RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    void populateViewHolder(RecyclerView.ViewHolder holder, int position);
}
