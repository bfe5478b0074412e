/*
 * Lays header views, then the items of an IRecyclerViewIntermediary, then footer views into one
 * run of adapter positions. Every method splits a position the same way: below the header count it
 * is a header, from header count plus item count onward it is a footer, and anything between maps
 * to a source position by subtracting the header count. Header and footer view types encode their
 * index, and a grid's span lookup is wrapped so headers and footers fill a whole row.
 */
package com.duanqu.qupai.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows header views, then the items of an IRecyclerViewIntermediary, then footer
 * views. Headers and footers span the whole row of a GridLayoutManager.
 */
public class RecyclerViewHeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types count up from here by header index, and footer types count up from 1000
     * above it, so the two ranges stay apart while there are fewer than 1000 headers; source view
     * types must avoid both ranges.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    private final IRecyclerViewIntermediary mIntermediary;

    public RecyclerViewHeaderFooterAdapter(RecyclerView.LayoutManager manager, IRecyclerViewIntermediary intermediary) {
        mIntermediary = intermediary;
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            // The previous lookup is kept and is asked only about source positions. For example,
            // with 2 headers and 3 spans, positions 0 and 1 take all 3 spans, and position 2 asks
            // the old lookup about position 0.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position) || isFooter(position)) {
                        return grid.getSpanCount();
                    }
                    return lookup.getSpanSize(position - mHeaders.size());
                }
            });
        }
    }

    public void addHeader(View header) {
        if (!mHeaders.contains(header)) {
            mHeaders.add(header);
            // This runs after the add, so the new header's adapter position is the new count minus
            // one; a view that is already present is ignored.
            notifyItemInserted(mHeaders.size() - 1);
        }
    }

    public void removeHeader(View header) {
        int index = mHeaders.indexOf(header);
        if (index >= 0) {
            mHeaders.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void addFooter(View footer) {
        if (!mFooters.contains(footer)) {
            mFooters.add(footer);
            // After the add, this is the last adapter position: headers plus items plus footers,
            // minus one.
            notifyItemInserted(mHeaders.size() + mIntermediary.getItemCount() + mFooters.size() - 1);
        }
    }

    public void removeFooter(View footer) {
        int index = mFooters.indexOf(footer);
        if (index >= 0) {
            mFooters.remove(index);
            // The removed footer's adapter position, built from its index before the removal.
            notifyItemRemoved(mHeaders.size() + mIntermediary.getItemCount() + index);
        }
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public int getFooterCount() {
        return mFooters.size();
    }

    private boolean isHeader(int position) {
        return position < mHeaders.size();
    }

    private boolean isFooter(int position) {
        return position >= mHeaders.size() + mIntermediary.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mIntermediary.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER + position;
        }
        if (isFooter(position)) {
            // For example, with 2 headers and 5 items, position 8 is footer index 1, so its type
            // is TYPE_FOOTER + 1.
            return TYPE_FOOTER + position - mHeaders.size() - mIntermediary.getItemCount();
        }
        return mIntermediary.getItemViewType(position - mHeaders.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER + position;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER + position - mHeaders.size() - mIntermediary.getItemCount();
        }
        return mIntermediary.getItemId(position - mHeaders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Subtracting the base gives back the header or footer index that getItemViewType encoded.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
            return new HeaderFooterHolder(parent, mHeaders.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooters.size()) {
            return new HeaderFooterHolder(parent, mFooters.get(viewType - TYPE_FOOTER));
        }
        return mIntermediary.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view is chosen by the current position, not by the view given at creation, so the
        // right view still shows after removals shift the indices.
        if (holder instanceof HeaderFooterHolder) {
            ((HeaderFooterHolder) holder).bind(isHeader(position) ? mHeaders.get(position)
                    : mFooters.get(position - mHeaders.size() - mIntermediary.getItemCount()));
            return;
        }
        mIntermediary.populateViewHolder(holder, position - mHeaders.size());
    }

    /** Holds a header or footer view inside a frame, so the same view can move between holders. */
    private static class HeaderFooterHolder extends RecyclerView.ViewHolder {

        HeaderFooterHolder(ViewGroup parent, View view) {
            // Each holder gets its own full-width FrameLayout, so the header view itself can move
            // between frames.
            super(new FrameLayout(parent.getContext()));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            bind(view);
        }

        void bind(View view) {
            ViewGroup frame = (ViewGroup) itemView;
            if (view.getParent() == frame) {
                return;
            }
            // A View can have only one parent, so it is detached from its old frame before it is
            // added; removeAllViews drops whatever this frame showed before.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.removeAllViews();
            frame.addView(view);
        }
    }
}
