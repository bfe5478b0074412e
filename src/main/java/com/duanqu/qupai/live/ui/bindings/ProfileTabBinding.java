/*
 * Turns the fans and follows items of a profile tab layout into two tabs. setupTabLayout labels
 * them, finds their count views and listens for clicks. updateTabValue writes the counts. A click
 * or selectTab reports the previous and new tab index to a single listener. setupTabLayout must
 * run before updateTabValue, which uses the count views it finds.
 */
package com.duanqu.qupai.live.ui.bindings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.profile.ProfileHeaderMediator;
import com.duanqu.qupai.widget.PartClickableTextView;

public class ProfileTabBinding implements View.OnClickListener {

    /**
     * Old index reported on the first selection, before any tab has been chosen.
     */
    public static final int NO_INDEX = -1;
    private ProfileHeaderMediator mHeaderMediator;
    private PartClickableTextView mPtvFollowNum;
    private PartClickableTextView mPtvFansNum;
    private View mFansSpecView;
    private View mFollowSpecView;
    private Context mContext;
    private OnTabChangeListener mTabChangeListener;
    private int mOldIndex = NO_INDEX;
    private View mTabLayout;

    public ProfileTabBinding(View tabLayout,Context context) {

        mTabLayout = tabLayout;
        mContext = context;
    }

    public void setupTabLayout() {

        Resources resources = mContext.getResources();

        mFansSpecView = createSpec(resources.getString(R.string.fans), R.id.fans_text, R.id.fans_item);
        mFollowSpecView = createSpec(resources.getString(R.string.follows), R.id.follow_text, R.id.follow_item);
        mPtvFansNum = (PartClickableTextView) mFansSpecView.findViewById(R.id.num_clickable_text);
        mPtvFollowNum = (PartClickableTextView) mFollowSpecView.findViewById(R.id.num_clickable_text1);

        mFollowSpecView.setOnClickListener(this);
        mFansSpecView.setOnClickListener(this);
    }


    /**
     * Each count is shown in full and also marked as the clickable part; e.g. (12, 340) shows "12"
     * for follows and "340" for fans.
     */
    public void updateTabValue(int followNum,int fansNum) {

        String followNumStr = String.valueOf(followNum);
        String fansNumStr = String.valueOf(fansNum);

        mPtvFollowNum.setText(followNumStr);
        mPtvFollowNum.setClickableText(followNumStr);
        mPtvFansNum.setText(fansNumStr);
        mPtvFansNum.setClickableText(fansNumStr);
    }


    /**
     * Finds the item and its label inside mTabLayout by id, sets the label text, and returns the
     * item; the caller then looks up the item's count view.
     */
    private View createSpec(final String tabLabel, final int textLabelId, final int linearItemID) {

        LinearLayout linearItem = (LinearLayout) mTabLayout.findViewById(linearItemID);
        TextView tvLabel = (TextView)mTabLayout.findViewById(textLabelId);
        tvLabel.setText(tabLabel);

        return linearItem;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Fans maps to index 0 and follows to index 1.
        if (id == R.id.fans_item) {

            onTabSelected(0);
        } else if (id == R.id.follow_item) {

            onTabSelected(1);
        }
    }

    /**
     * Notifies even when the index is unchanged: two clicks on fans give (-1, 0), then (0, 0). The
     * index is recorded even when no listener is set.
     */
    private void onTabSelected (int index) {

        if (mTabChangeListener != null) {
            mTabChangeListener.onTabChange(mOldIndex,index);
        }
        mOldIndex = index;
    }

    public void selectTab(int index) {
        onTabSelected(index);
    }

    public interface OnTabChangeListener {

        void onTabChange(int oldIndex, int newIndex);
    }

    public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {

        mTabChangeListener = tabChangeListener;
    }
}
