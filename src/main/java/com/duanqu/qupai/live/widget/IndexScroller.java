/*
 * Draws a section index bar along the right edge of a ListView and shows an enlarged preview of
 * the touched section in the middle of the list. While the bar is touched or dragged, it scrolls
 * the list to that section. The host view must forward onSizeChanged, draw and onTouchEvent, and
 * onSizeChanged has to come first because it creates the bar rectangle that drawing and
 * hit-testing read. Drawing sets the row height and top padding that touch handling later uses to
 * turn a y coordinate into a section. A four-state machine driven by a Handler steps an alpha
 * value to fade the bar in and out.
 */
package com.duanqu.qupai.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.utils.DataUtils;

public class IndexScroller {
	/**
	 * States of the fade cycle; draw shows nothing only in STATE_HIDDEN, and setState ignores
	 * values outside 0..3.
	 */
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_SHOWING = 1;
	private static final int STATE_SHOWN = 2;
	private static final int STATE_HIDING = 3;
	private Bitmap searchBitmap;
	private Bitmap searchCurrentBitmap;
	private float mDensity;
	private float mScaledDensity;

	private float mIndexbarWidth;
	private float mIndexbarMargin;
	private float mPreviewPadding;
	private float mSectionPadding;
	private RectF mIndexbarRect;//右侧边栏容器的位置

	private int mListViewWidth;
	private int mListViewHeight;
	private int mScreenWidth;
	private float lastTouchDownEventX = -1;
	private float lastTouchDownEventY = -1;
	private boolean autoHide = false;// 是否自动隐藏
	private Paint indexbarContainerPaint = new Paint();
	private Paint indexPaint = new Paint();
	private boolean showIndexContainer = false;// 是否显示索引的容器
	private int indexbarContainerBgColor = Color.BLACK;// 索引的容器背景颜色
	private int indexPaintColor = Color.argb(255, 100, 100, 100);// 字母的颜色
	private float indexPaintAlpha = 1f;// 字母的透明度 0~1

	private Context mContext;
	private int mState = 0;
	/**
	 * Fade progress from 0 to 1, stepped by the handler while showing or hiding.
	 */
	private float mAlphaRate;
	/**
	 * Section under the finger while indexing, or -1 when nothing is highlighted.
	 */
	private int mCurrentSection = -1;
	private boolean mIsIndexing = false;
	private ListView mListView = null;
	private SectionIndexer mIndexer = null;
	/**
	 * Section titles taken from the adapter's SectionIndexer; stays null if the adapter is not
	 * one.
	 */
	private String[] mSections = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Switches on mState, not msg.what, so a message moves the fade on only while SHOWING
			// or HIDING. Each step closes 20% of the remaining gap: from 0 the alpha goes 0.2,
			// 0.36, 0.488 and passes 0.9 on the 11th step, 10 ms apart. The fade(10) still posted
			// after reaching SHOWN or HIDDEN falls through the switch and ends the loop.
			switch (mState) {
			case STATE_SHOWING:
				// Fade in effect
				// 字母表逐渐显示
				mAlphaRate = (float) (mAlphaRate + (1 - mAlphaRate) * 0.2);
				if (mAlphaRate > 0.9) {
					mAlphaRate = 1;
					setState(STATE_SHOWN);
				}

				mListView.invalidate();
				fade(10);
				break;

			case STATE_HIDING:
				// Fade out effect
				// 字母表逐渐隐藏
				mAlphaRate = (float) (mAlphaRate - mAlphaRate * 0.2);
				if (mAlphaRate < 0.1) {
					mAlphaRate = 0;
					setState(STATE_HIDDEN);
				}

				mListView.invalidate();
				fade(10);
				break;
			}
		}
	};

	public IndexScroller(Context context, ListView listView) {
		searchBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_index_search);
		searchCurrentBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_index_search_current);
		mDensity = context.getResources().getDisplayMetrics().density;
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mListView = listView;
		mContext = context;

		setAdapter(mListView.getAdapter());

		mIndexbarWidth = 20 * mDensity;//右侧边栏容器的宽度是20dp
		mIndexbarMargin = 10 * mDensity;//右侧边栏容器的右边距
		mPreviewPadding = 5 * mDensity;//上下边距
		mSectionPadding = 7 * mDensity;//左右边距

		indexbarContainerPaint.setAntiAlias(true);
		indexPaint.setAntiAlias(true);
		indexPaint.setTextSize(12 * mScaledDensity);//右侧字母的大小
	}

	/**
	 * Replaces the indexer found on the adapter, but the titles still come only from the adapter
	 * through setAdapter.
	 */
	public IndexScroller(Context context, ListView lv, SectionIndexer indexer) {
		this(context, lv);
		mIndexer = indexer;
	}

	public void drawIndexBarContainer(Canvas canvas) {
	}

	/**
	 * Both fields are set on each drawSections call and read by getSectionByPoint, so touch
	 * mapping uses the layout from the last draw; before the first draw both are 0 and every touch
	 * maps to -1.
	 */
	private float sectionHeight;//每个字母占的高度
	private float sectionPadding;//右侧边栏头尾空出的距离
	public void drawSections(Canvas canvas) {

		indexPaint.setColor(indexPaintColor);
		indexPaint.setAlpha((int) (255 * indexPaintAlpha));
		indexPaint.setTextSize(DataUtils.sp2px(mContext, 13));
		indexPaint.setFakeBoldText(true);


		// Views 720 px or wider get 10 extra pixels per row.
		if (mScreenWidth < 720) {
			sectionHeight = DataUtils.sp2px(mContext, 13);
		} else {
			sectionHeight = DataUtils.sp2px(mContext, 13) + 10;
		}
		// Centers the column vertically. Example: a bar 1000 px high with 40 px rows and 10
		// sections leaves 300 px above and below.
		sectionPadding = (mIndexbarRect.height() - sectionHeight * mSections.length) / 2;

		for (int i = 0; i < mSections.length; i++) {
			float paddingLeft;
			// A "{" title is shown as "#", so it is centered by the width of "#".
			if (mSections[i].equals("{")) {
				paddingLeft = (mIndexbarWidth - indexPaint.measureText("#")) / 2;
			} else {
				paddingLeft = (mIndexbarWidth - indexPaint.measureText(mSections[i])) / 2;
			}

			// Row 0 is drawn as the search icon instead of its title, whatever that title is.
			if (i == 0) {
				Paint paint = new Paint();
				canvas.drawBitmap(searchBitmap, mIndexbarRect.left + paddingLeft + mSectionPadding, mIndexbarRect.top + sectionPadding - 10 + sectionHeight * i - paint.ascent(), paint);
			} else {
				if (mSections[i].equals("{")) {
					// Subtracting the negative ascent moves the baseline below the row top so the
					// glyph sits inside its row.
					canvas.drawText("#", mIndexbarRect.left + paddingLeft + mSectionPadding, mIndexbarRect.top + sectionPadding
							+ sectionHeight * i - indexPaint.ascent(), indexPaint);
				} else {
					canvas.drawText(mSections[i], mIndexbarRect.left + paddingLeft + mSectionPadding, mIndexbarRect.top + sectionPadding
							+ sectionHeight * i - indexPaint.ascent(), indexPaint);
				}
			}
		}
	}

	/**
	 * The preview is a square whose side is the text height plus padding on both sides, centered
	 * in the list view.
	 */
	public void drawCurrentSection(Canvas canvas) {
		if (mCurrentSection >= 0) {
			//标记按下的字母
			Paint previewPaint = new Paint();
			previewPaint.setColor(Color.BLACK);
			previewPaint.setAlpha(128);//灰色透明
			previewPaint.setAntiAlias(true);
			previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

			Paint previewTextPaint = new Paint();
			previewTextPaint.setColor(Color.WHITE);
			previewTextPaint.setAntiAlias(true);
			previewTextPaint.setTextSize(35 * mScaledDensity);//按下的字母text的大小

			float previewTextWidth;
			if (mSections[mCurrentSection].equals("{")) {
				previewTextWidth = previewTextPaint.measureText("#");
			} else {
				previewTextWidth = previewTextPaint.measureText(mSections[mCurrentSection]);
			}
			float previewSize = 2 * mPreviewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
			RectF previewRect = new RectF((mListViewWidth - previewSize) / 2, (mListViewHeight - previewSize) / 2,
					(mListViewWidth - previewSize) / 2 + previewSize, (mListViewHeight - previewSize) / 2 + previewSize);

			//这是识别按下字母的那块矩形
			canvas.drawRoundRect(previewRect, 10, 10, previewPaint);
			// Section 0 previews with the highlighted search icon centered in the square, matching
			// the bar's first row.
			if (mCurrentSection == 0) {
				Paint paint = new Paint();
				canvas.drawBitmap(searchCurrentBitmap, previewRect.left + (previewSize - searchCurrentBitmap.getWidth()) / 2, previewRect.top
						+ (previewSize - searchCurrentBitmap.getHeight()) / 2, paint);
			} else {
				if (mSections[mCurrentSection].equals("{")) {
					canvas.drawText("#", previewRect.left + (previewSize - previewTextWidth) / 2 - 1, previewRect.top + mPreviewPadding
							- previewTextPaint.ascent() + 1, previewTextPaint);
				} else {
					canvas.drawText(mSections[mCurrentSection], previewRect.left + (previewSize - previewTextWidth) / 2 - 1, previewRect.top
							+ mPreviewPadding - previewTextPaint.ascent() + 1, previewTextPaint);
				}
			}
		}
	}

	//绘制右侧边栏操作
	public void draw(Canvas canvas) {
		// Nothing is drawn in STATE_HIDDEN, and neither the preview nor the titles are drawn
		// without titles.
		if (mState != 0) {
			//是否绘制右侧边栏容器的背景
			if (showIndexContainer) {
				drawIndexBarContainer(canvas);
			}

			if (mSections != null && mSections.length > 0) {
				drawCurrentSection(canvas);//识别按下的字母并绘制其标记
				drawSections(canvas);//绘制右侧边栏的所有索引
			}
		}
	}

	/**
	 * Ends an indexing gesture from outside and clears the highlighted section, so the preview
	 * disappears on the next draw.
	 */
	public void setCurrentSection() {
		if (mIsIndexing) {
			// Not indexing
			mIsIndexing = false;
			mCurrentSection = -1;
		}
	}

	/**
	 * 前提是外部在onTouchEvent里调了该方法才有效
	 * 当滑动的区域属于右侧边栏的区域，那么return true，接受该事件，并且mIsIndexing = true拖动右边栏的标志位
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchDownEventX = event.getX();
				lastTouchDownEventY = event.getY();
				// A press starts indexing only when the bar is not hidden, lands inside it and an
				// indexer exists; the list jumps to the touched section's start at once.
				if (mState != STATE_HIDDEN && contains(event.getX(), event.getY()) && mIndexer != null) {
					// If down event occurs inside index bar region, start indexing
					setState(STATE_SHOWN);

					// Start indexing
					mIsIndexing = true;
					mCurrentSection = getSectionByPoint(event.getY());
					mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
					// When this delayed message arrives, mState is normally SHOWN, and the handler
					// ignores it.
					mHandler.sendEmptyMessageDelayed(2, 1000);
					return true;//具备拦截的条件，则拦截向下分发
				}
				break;

			case MotionEvent.ACTION_UP:
				if (mIsIndexing) {
					// Not indexing
					mIsIndexing = false;
					mCurrentSection = -1;
				}
				if (autoHide) {
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// While indexing, every move is consumed, even outside the bar, but the section
				// and list position change only for points inside it.
				if (mIsIndexing) {
					// If this event moves inside index bar
					// 如果触发拖拽事件时的x,y都在右侧边栏内部
					Log.e("index", "ev.getx = " + event.getX() + " ev.getY = " + event.getY());
					if (contains(event.getX(), event.getY()) && mIndexer != null) {
						// Determine which section the point is in, and move the list to
						// that section
						mCurrentSection = getSectionByPoint(event.getY());
						mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
					}
					return true;//具备拦截的条件，则拦截向下分发
				}
				break;
		}
		return false;
	}

	//宿主onSizeChanged回调时，执行该方法
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		mScreenWidth = w;
		mListViewWidth = w;
		mListViewHeight = h;
		// The bar spans the full height and ends mIndexbarMargin from the right edge.
		mIndexbarRect = new RectF(w - mIndexbarMargin - mIndexbarWidth, 0, w - mIndexbarMargin, h);
	}

	/**
	 * Only a hidden or hiding bar starts a fade-in; setState restarts the alpha from 0 even when a
	 * fade-out was part way through.
	 */
	public void show() {
		if (mState == STATE_HIDDEN) {
			setState(STATE_SHOWING);
		} else if (mState == STATE_HIDING) {
			// A running fade-out is replaced by a fade-in.
			setState(STATE_SHOWING);
		}
	}

	/**
	 * Only a fully shown bar starts fading out; a fade-in in progress is left to finish.
	 */
	public void hide() {
		if (mState == STATE_SHOWN) {
			setState(STATE_HIDING);
		}
	}

	/**
	 * Same effect as setCurrentSection.
	 */
	public void setSectionHide() {
		if (mIsIndexing) {
			// Not indexing
			mIsIndexing = false;
			mCurrentSection = -1;
		}
	}

	public void setAdapter(Adapter adapter) {
		if (adapter instanceof SectionIndexer) {
			mIndexer = (SectionIndexer) adapter;
			// The cast needs getSections to return an actual String[], as ContactsSectionIndexer
			// does.
			mSections = (String[]) mIndexer.getSections();
		}
	}

	private void setState(int state) {
		if (state < STATE_HIDDEN || state > STATE_HIDING)
			return;

		mState = state;

		// SHOWING and HIDING reset the alpha to their starting end and post the first step
		// immediately; HIDDEN and SHOWN drop any pending step.
		switch (mState) {
			case STATE_HIDDEN:
				// Cancel any fade effect
				mHandler.removeMessages(0);
				break;

			case STATE_SHOWING:
				// Start to fade in
				mAlphaRate = 0;
				fade(0);
				break;

			case STATE_SHOWN:
				// Cancel any fade effect
				mHandler.removeMessages(0);
				break;

			case STATE_HIDING:
				// Start to fade out
				mAlphaRate = 1;
				fade(0);
				break;
		}
	}

	public boolean contains(float x, float y) {
		// Determine if the point is in index bar region, which includes the right margin of the bar
		return (x >= mIndexbarRect.left && y >= mIndexbarRect.top && y <= mIndexbarRect.top + mIndexbarRect.height());
	}

	/**
	 * Rows are sectionHeight tall, starting sectionPadding below the bar top; points above or
	 * below the column give -1. Example: padding 300, rows 40 and y 385 give (385 - 300) / 40 =
	 * 2.125, so section 2.
	 */
	private int getSectionByPoint(float y) {
		if (mSections == null || mSections.length == 0)
			return -1;
		if (y < mIndexbarRect.top + sectionPadding)
			return -1;
		if (y >= mIndexbarRect.top + sectionPadding + sectionHeight * mSections.length)
			return -1;
		return (int) ((y - mIndexbarRect.top - sectionPadding) / (sectionHeight * mSections.length / mSections.length));
	}

	/**
	 * Removing first keeps at most one fade step queued.
	 */
	private void fade(long delay) {
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}

	/**
	 * Recorded on every ACTION_DOWN, whether or not the bar takes the touch.
	 */
	public float getLastTouchDownEventX() {
		return lastTouchDownEventX;
	}

	public void setLastTouchDownEventX(float lastTouchDownEventX) {
		this.lastTouchDownEventX = lastTouchDownEventX;
	}

	public float getLastTouchDownEventY() {
		return lastTouchDownEventY;
	}

	public void setLastTouchDownEventY(float lastTouchDownEventY) {
		this.lastTouchDownEventY = lastTouchDownEventY;
	}

	public boolean isAutoHide() {
		return autoHide;
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	public boolean isShowIndexContainer() {
		return showIndexContainer;
	}

	/**
	 * Controls whether draw calls drawIndexBarContainer.
	 */
	public void setShowIndexContainer(boolean showIndexContainer) {
		this.showIndexContainer = showIndexContainer;
	}

	public int getIndexbarContainerBgColor() {
		return indexbarContainerBgColor;
	}

	public void setIndexbarContainerBgColor(int indexbarContainerBgColor) {
		this.indexbarContainerBgColor = indexbarContainerBgColor;
	}

	public int getIndexPaintColor() {
		return indexPaintColor;
	}

	/**
	 * Applied on the next drawSections, together with indexPaintAlpha.
	 */
	public void setIndexPaintColor(int indexPaintColor) {
		this.indexPaintColor = indexPaintColor;
	}
}
