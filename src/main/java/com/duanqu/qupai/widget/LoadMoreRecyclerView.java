/*
 * Adds automatic paging to GestureRecyclerView: each scroll posts a check, and when the last
 * visible item is near the end it shows a footer and asks the listener to load more. isLoadMore
 * blocks further triggers until loadMoreComplete removes the footer and clears it. The adapter
 * must be a RecyclerViewHeaderFooterAdapter, because every footer change casts getAdapter() to
 * that type. noMoreData, noMoreDataForHome and hasMoreData restyle the same footer to show the end
 * of the list or allow loading again.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.common.R;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 本类继承自GestrueRecylerView，可进行加载更多
 */
public class LoadMoreRecyclerView extends GestureRecyclerView {

    /**
     * The footer added while loading; setLoadMoreFooter can replace it, but mTvLoadMore and
     * mIvLoadMore keep pointing to the default footer's children.
     */
    private View mLoadMoreFooterView;
    private TextView mTvLoadMore;
    private ImageView mIvLoadMore;
    private AutoLoadMoreListener mAutoLoadMoreListener;
    /**
     * Master switch for automatic triggering, changed through enableLoadMore.
     */
    private boolean loadMoreEnable = true;
    /**
     * True from loadMore until loadMoreComplete; while true, scroll checks are neither posted nor
     * run.
     */
    private boolean isLoadMore = false;
    /**
     * When false, loadMore skips adding the footer but still sets isLoadMore and notifies the
     * listener.
     */
    private boolean animationEnable = true;


    public LoadMoreRecyclerView(Context context) {
        super(context);
        initLoadMoreFooter(context);
    }

    /**
     * The default footer and its text and image views are created in every constructor; noMoreData,
     * noMoreDataForHome and hasMoreData use those views.
     */
    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadMoreFooter(context);
    }

    private void initLoadMoreFooter(Context context) {
        // Inflated without a parent, so the view is free to be attached later as an adapter
        // footer.
        mLoadMoreFooterView = FontUtil.applyFontByInflate(context, R.layout.qupai_common_load_more_default_footer, null,false);
        mLoadMoreFooterView.setBackgroundColor(getResources().getColor(R.color.bg_load_more_page));
        mTvLoadMore = (TextView) mLoadMoreFooterView.findViewById(R.id.cube_views_load_more_default_footer_text_view);
        mIvLoadMore = (ImageView) mLoadMoreFooterView.findViewById(R.id.cube_views_load_more_default_footer_image_view);

    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoadMoreFooter(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (loadMoreEnable && !isLoadMore) {
            // Posted: RecyclerView reports scrolls from inside its layout, where the footer's
            // adapter change would lose its layout request.
            post(mDetermineLoadMore);
        }
    }

    /**
     * The flags are checked again here because they may have changed between posting and running.
     */
    private final Runnable mDetermineLoadMore = new Runnable() {
        @Override
        public void run() {
            if (loadMoreEnable && !isLoadMore) {
                determineLoadMore();
            }
        }
    };

    private void determineLoadMore() {
        // A layout manager that is not a LinearLayoutManager yields -1, which passes the test
        // below only when the item count is 1 or less.
        int lastVisbleItem = getLastVisiblePosition();
        LayoutManager layoutManager = getLayoutManager();
        int totalCount;
        if (layoutManager instanceof GridLayoutManager) {
            // Example: 20 items give 20 - 2 = 18, and that item position is compared with the
            // last visible position.
            totalCount = layoutManager.getItemCount() - 2;
        }else {
            totalCount = layoutManager.getItemCount() - 2;
        }

        // With 20 items the threshold is 18, so a last visible position of 18 or 19 triggers and
        // 17 does not.
        if (lastVisbleItem >= totalCount) {

            // A listener that answers false vetoes the load; with no listener the load always
            // proceeds.
            if (mAutoLoadMoreListener!=null&&!mAutoLoadMoreListener.onCanLoadMore()) {
                return;
            }
            loadMore();
        }
    }

    public void setAnimationEnable(boolean animationEnable) {
        this.animationEnable = animationEnable;
    }

    /**
     * 设置可以加载更多
     */
    public void enableLoadMore(boolean enable) {
        loadMoreEnable = enable;
    }

    public void loadMore() {
        if (animationEnable) {
            // The cast succeeds because setAdapter only accepts a RecyclerViewHeaderFooterAdapter.
            RecyclerViewHeaderFooterAdapter loadMoreRecyclerViewHeaderFooterAdapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
            loadMoreRecyclerViewHeaderFooterAdapter.addFooter(mLoadMoreFooterView);
            loadMoreRecyclerViewHeaderFooterAdapter.notifyDataSetChanged();
        }

        // Set before the listener is called, so scrolling during the load cannot trigger a second
        // load.
        isLoadMore = true;

        if (mAutoLoadMoreListener != null) {
            mAutoLoadMoreListener.onAutoLoadMore();
        }
    }


    @Override
    public void setAdapter(Adapter adapter) {
        // Rejecting other adapters keeps the casts in loadMore, loadMoreComplete and the footer
        // styling methods valid.
        if (!(adapter instanceof RecyclerViewHeaderFooterAdapter)) {
            throw new IllegalArgumentException("LoadMoreRecyclerView need a RecyclerViewHeaderFooterAdapter");
        }

        super.setAdapter(adapter);

    }

    /**
     * Only swaps the footer view; the text and image fields used by the styling methods are not
     * updated.
     */
    public void setLoadMoreFooter(View footerView) {
        mLoadMoreFooterView = footerView;
    }

    public void loadMoreComplete() {
        RecyclerViewHeaderFooterAdapter loadMoreRecyclerViewHeaderFooterAdapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
        // Removes the footer and clears isLoadMore, which lets later scrolls trigger the next
        // load.
        loadMoreRecyclerViewHeaderFooterAdapter.removeFooter(mLoadMoreFooterView);
        loadMoreRecyclerViewHeaderFooterAdapter.notifyDataSetChanged();

        isLoadMore = false;

        if (mAutoLoadMoreListener != null) {
            mAutoLoadMoreListener.onAutoLoadComplete();
        }
    }

    private int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // Returns -1 when the layout manager is not a LinearLayoutManager; GridLayoutManager
            // is a subclass, so it is covered.
            return ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }else {
            return -1;
        }
    }

    private int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        }else {
            return -1;
        }
    }

    public void setAutoLoadMoreListener(AutoLoadMoreListener autoLoadMoreListener) {
        mAutoLoadMoreListener = autoLoadMoreListener;
    }

    public interface AutoLoadMoreListener {
        void onAutoLoadMore();
        void onAutoLoadComplete();
        boolean onCanLoadMore();
    }

    /** 没有更多数据显示的样式 */
    public void noMoreData() {
        mTvLoadMore.setText(R.string.no_more);
        mTvLoadMore.setVisibility(VISIBLE);
        mIvLoadMore.setVisibility(GONE);

        RecyclerViewHeaderFooterAdapter loadMoreRecyclerViewHeaderFooterAdapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
        loadMoreRecyclerViewHeaderFooterAdapter.addFooter(mLoadMoreFooterView);
        loadMoreRecyclerViewHeaderFooterAdapter.notifyDataSetChanged();
    }

    /** 直播首页 没有更多数据显示的样式*/
    public void noMoreDataForHome() {
        mTvLoadMore.setText(R.string.no_more);
        mTvLoadMore.setVisibility(VISIBLE);
        mIvLoadMore.setVisibility(GONE);

        RecyclerViewHeaderFooterAdapter loadMoreRecyclerViewHeaderFooterAdapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
        // This background stays on the footer afterwards, because hasMoreData and loadMore do not
        // restore it.
        mLoadMoreFooterView.setBackgroundColor(getResources().getColor(R.color.bg_live_home_load_more));
        loadMoreRecyclerViewHeaderFooterAdapter.addFooter(mLoadMoreFooterView);
        loadMoreRecyclerViewHeaderFooterAdapter.notifyDataSetChanged();
    }

    /** 有更多数据显示的样式 */
    public void hasMoreData() {
        // Hides the text and shows the image, so the next time loadMore adds the footer it shows
        // the loading image.
        mTvLoadMore.setVisibility(GONE);
        mTvLoadMore.setText("");
        mIvLoadMore.setVisibility(VISIBLE);

        RecyclerViewHeaderFooterAdapter loadMoreRecyclerViewHeaderFooterAdapter = (RecyclerViewHeaderFooterAdapter) getAdapter();
        // Removing the footer undoes noMoreData; isLoadMore and loadMoreEnable are left unchanged.
        loadMoreRecyclerViewHeaderFooterAdapter.removeFooter(mLoadMoreFooterView);
        loadMoreRecyclerViewHeaderFooterAdapter.notifyDataSetChanged();

    }
}
