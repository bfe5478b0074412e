/*
 * Draws the pinned header after the list's own rows on every draw pass. It finds the section of
 * the first visible adapter row, asks the adapter for that section's header view (passing the
 * previous one for reuse), measures and lays it out by hand since it is never added as a child,
 * then paints it at the top, shifted up by however far the next section's header row has climbed
 * into it.
 */
package com.duanqu.qupai.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.duanqu.qupai.live.ui.adapter.SectionedBaseAdapter;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the topmost section drawn at the
 * top; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    private SectionedBaseAdapter mSectionAdapter;
    private View mHeader;
    /**
     * Written on each pinned draw; -1 until a header has been drawn.
     */
    private int mHeaderSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSectionAdapter(SectionedBaseAdapter adapter) {
        mSectionAdapter = adapter;
        // Drops the old header view so the next draw does not hand a view from the previous
        // adapter back as convertView.
        mHeader = null;
        mHeaderSection = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header ends up painted over them.
        super.dispatchDraw(canvas);
        if (mSectionAdapter == null || getChildCount() == 0) {
            return;
        }
        // Converts the list position to an adapter position; with one header view and first
        // visible position 3 this gives adapter row 2.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        // While a list header view or footer is at the top there is no adapter row to pin for.
        if (position < 0 || position >= mSectionAdapter.getCount()) {
            return;
        }
        int section = mSectionAdapter.getSectionIndexForPosition(position);
        if (section < 0) {
            return;
        }
        mHeader = mSectionAdapter.getSectionHeaderView(section, mHeader, this);
        mHeaderSection = section;
        // Width is the list's inner width exactly; height is unspecified so the header takes its
        // natural height.
        mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
        int offset = 0;
        // Push-up: with a 40 px header and the next section's header row at top 25, offset is 25 -
        // 40 = -15, so the pinned header is drawn 15 px higher.
        if (getChildCount() > 1 && mSectionAdapter.isSectionHeader(position + 1)) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < mHeader.getMeasuredHeight()) {
                offset = nextTop - mHeader.getMeasuredHeight();
            }
        }
        // Save and restore keep the translation from affecting anything drawn after the header.
        int saved = canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        mHeader.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
