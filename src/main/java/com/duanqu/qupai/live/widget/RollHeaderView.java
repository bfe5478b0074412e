/*
 * Shows a looping banner carousel. setImgUrlData copies the banners, builds one indicator dot per
 * banner and installs an adapter that reports an effectively endless page count when there are two
 * or more banners. Every page index maps back to a banner with position % size. A Handler posts
 * AutoRollRunnable, which advances one page every five seconds between startRoll and stopRoll.
 * Touching a page pauses it and lifting the finger resumes it, while onPageSelected moves the
 * highlighted dot. Attaching to a window starts rolling for two or more banners, and detaching
 * stops it.
 */
package com.duanqu.qupai.live.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.BannerForm;
import com.duanqu.qupai.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class RollHeaderView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private Context mContext;

    private ViewPager mViewPager;
    private LinearLayout mDotLl;
    /**
     * Indicator dots in banner order. The list stays empty when there is a single banner, so index
     * i matches banner i only when there are several banners.
     */
    private List<ImageView> dotList = null;
    private MyAdapter mAdapter = null;
    /**
     * Private copy of the banners, filled by setImgUrlData. The adapter and onPageSelected both
     * read it through position % size, so it must be non-empty once an adapter is set.
     */
    private List<BannerForm> mUrlList;

    private Handler mHandler = null;
    private AutoRollRunnable mAutoRollRunnable = null;

    /**
     * Page count reported for a single banner, so that banner shows as one page that does not
     * loop.
     */
    private static final int VIEW_PAGE_COUNT = 1;
    /**
     * Banner index, not pager position, of the dot that is lit. onPageSelected uses it to reset
     * that dot, and it goes back to 0 with new data because all rebuilt dots start unlit.
     */
    private int prePosition = 0;

    private HeaderViewClickListener headerViewClickListener;

    private static final String tag = "RollHeaderView";
    private DisplayImageOptions options;
    public RollHeaderView(Context context) {
        this(context,null);

    }
    public RollHeaderView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public RollHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        mContext = context;
        initView();
        initData();
        initListener();
        // Images are cached in memory and on disk, decoded to the exact target size, and rotated
        // according to their EXIF data.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }
    private void initView() {
        View.inflate(mContext, R.layout.view_roll_header, this);
        mViewPager = (ViewPager) findViewById(R.id.roll_view_pager);
        mDotLl = (LinearLayout) findViewById(R.id.roll_dot_layout);
    }
    private void initData() {
        dotList = new ArrayList<ImageView>();
        mAutoRollRunnable = new AutoRollRunnable();
        // A Handler made with no arguments uses the constructing thread's Looper, normally the UI
        // thread, so all auto-roll steps run there without locking.
        mHandler = new Handler();
    }
    private void initListener() {
        mViewPager.addOnPageChangeListener(this);

    }
    /**
     * Rolling is stopped first and not restarted here; it resumes through startRoll,
     * onAttachedToWindow or a touch release. A null list throws on isEmpty, and an empty list
     * returns early, leaving the previous banners and adapter in place.
     */
    public void setImgUrlData(List<BannerForm> urlList) {
        stopRoll();
        if (urlList.isEmpty()) {
            return;
        }
        if (mUrlList == null) {
            mUrlList = new ArrayList<>();
        }
        mUrlList.clear();
        // Copying means later changes to the caller's list do not reach the pager.
        mUrlList.addAll(urlList);
        prePosition = 0;
        if (mUrlList == null || mUrlList.isEmpty()) {
            return;
        }

        dotList.clear();
        mDotLl.removeAllViews();

        // One LayoutParams object is shared by every dot, each with a right margin of
        // DensityUtil.dip2px(4.0F).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mUrlList.size() > 1) {
            for (int i = 0; i < mUrlList.size(); i++) {
                ImageView dotIv = new ImageView(mContext);
                Log.d(tag, "mUrlList position .... " + i % mUrlList.size() + "url...." + mUrlList.get(i).getShowUrl());
                dotIv.setBackgroundResource(R.drawable.roll_dot_normal);
                params.setMargins(0, 0, DensityUtil.dip2px(4.0F), 0);
                dotIv.setLayoutParams(params);
                mDotLl.addView(dotIv);

                dotList.add(dotIv);
            }
        }
        // A fresh adapter, with its own empty view cache, replaces any previous one.
        mAdapter = new MyAdapter();
        mViewPager.setAdapter(mAdapter);
        // With 3 banners the pager starts at 30000, and 30000 % 3 = 0, so banner 0 and dot 0 are
        // what the user sees first.
        if (mUrlList.size() > 1) {
            // start far from zero so the pager can also be swiped backwards
            mViewPager.setCurrentItem(mUrlList.size() * 10000, false);
        } else {
            mViewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Recycles ImageViews through imgCache: destroyItem parks each removed view, and
     * instantiateItem takes a parked one before creating a new view.
     */
    private class MyAdapter extends PagerAdapter {
        private List<ImageView> imgCache = new ArrayList<>();

        @Override
        public int getCount() {

            // Integer.MAX_VALUE makes the page list effectively endless; every use of the position
            // reduces it with % mUrlList.size().
            return mUrlList.size() > 1 ? Integer.MAX_VALUE : VIEW_PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = null;
            if (imgCache.size() > 0) {
                iv = imgCache.remove(0);
            } else {
                iv = new ImageView(mContext);
            }
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // A new listener is set on every instantiation, so a recycled view reports its current
            // page's position rather than the one it showed before.
            iv.setOnTouchListener(new View.OnTouchListener() {

                private int downX = 0;
                private long downTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Pause while the finger is down so the page does not advance under
                            // it.
                            mAutoRollRunnable.stop();
                            downX = (int) v.getX();
                            downTime = System.currentTimeMillis();
                            break;
                        // When the ViewPager takes over a swipe it sends ACTION_CANCEL to the
                        // child, so rolling resumes on this path as well.
                        case MotionEvent.ACTION_CANCEL:
                            mAutoRollRunnable.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            mAutoRollRunnable.start();
                            // getX is the page view's position inside the pager, not the touch
                            // point, so it is unchanged only if the page did not scroll. Together
                            // with the 500 ms limit, only a short press that did not scroll counts
                            // as a click.
                            int moveX = (int) v.getX();
                            long moveTime = System.currentTimeMillis();
                            if (downX == moveX && (moveTime - downTime < 500)) {
                                // 避免Drag拖拽事件发生后依然能触发HeaderViewClick
                                if (headerViewClickListener != null) {
                                    headerViewClickListener.HeaderViewClick(position % mUrlList.size());
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                    // Consuming every event keeps this listener receiving the rest of the gesture
                    // after ACTION_DOWN.
                    return true;
                }
            });

            // Position 30004 with 3 banners loads banner 30004 % 3 = 1.
            ImageLoader.getInstance().displayImage(mUrlList.get(position % mUrlList.size()).getShowUrl(),iv,options);
            Log.d(tag, "position .... " + position % mUrlList.size() + "url...." + mUrlList.get(position % mUrlList.size()).getShowUrl());
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && (object instanceof ImageView)) {
                final ImageView iv = (ImageView) object;
                container.removeView(iv);
                imgCache.add(iv);
            }
        }
    }

    public void setOnHeaderViewClickListener(HeaderViewClickListener headerViewClickListener) {
        this.headerViewClickListener = headerViewClickListener;
    }
    public void startRoll() {
        if (mAutoRollRunnable != null) {
            mAutoRollRunnable.start();

        }
    }
    public void stopRoll() {
        if (mAutoRollRunnable != null) {
            mAutoRollRunnable.stop();
        }
    }

    /**
     * isRunning makes start and stop idempotent, so repeated calls cannot queue more than one
     * pending post.
     */
    private class AutoRollRunnable implements Runnable {
        boolean isRunning = false;

        public void start() {
            if (isRunning) {
                return;
            }

            isRunning = true;

            // Removing first ensures that only one run is ever queued.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 5 * 1000);
        }

        public void stop() {
            if (!isRunning) {
                return;
            }

            mHandler.removeCallbacks(this);
            isRunning = false;
        }

        @Override
        public void run() {
            if (isRunning) {
                // Moves one page forward with animation, then posts itself again for five seconds
                // later while isRunning stays true. stop clears the flag and removes the pending
                // post.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                mHandler.postDelayed(this, 5 * 1000);
            }
        }
    }

    public interface HeaderViewClickListener {
        public void HeaderViewClick(int position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(tag, "onPageSelected  position.... " + position % mUrlList.size());
        // Dots are indexed by banner, so the pager position is reduced with the same modulo as in
        // the adapter, and the old dot is reset before the new one is lit.
        dotList.get(prePosition).setBackgroundResource(R.drawable.roll_dot_normal);
        dotList.get(position % mUrlList.size()).setBackgroundResource(R.drawable.roll_dot_selected);
        prePosition = position % mUrlList.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only data with two or more banners rolls automatically.
        if(mUrlList != null && mUrlList.size()>1){
            startRoll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending post so the Handler keeps no callback for a view that has left the
        // window.
        stopRoll();
    }

}
