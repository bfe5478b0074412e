/*
 * Gives subclass activities a shared toolbar with a custom action bar: a back icon on the left, a
 * centered title, and a right slot that holds either an icon or a text. onCreate inflates a root
 * LinearLayout from the base layout. Each setContentView overload adds the subclass content to
 * that root, installs the root as the window content, then wires the toolbar and looks up the
 * action bar views. The action bar getters and setters therefore work only after setContentView.
 * The right slot goes through ViewDelegate, so its visibility and click listener follow whichever
 * view is active.
 */
package com.duanqu.qupai.live.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.bindings.CustomActionBarController;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;

public abstract class ActionBarActivity extends BaseActivity {

    private CustomActionBarController mActionBarController;

    private ImageView mIvLeft;
    private EmojiconTextView mTvCenter;
    private ImageView mIvRight;
    private TextView mTvRight;

    /**
     * Keeps the right-side visibility and listener when the slot switches between mIvRight and
     * mTvRight.
     */
    private ViewDelegate mRightView = new ViewDelegate();

    private LinearLayout mRootContainer;

    /**
     * Only the left back icon triggers onBackPressed through this listener.
     */
    private View.OnClickListener mDefaultClicKListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_action_bar_left) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Inflated without a parent; the setContentView overloads add content to it, so they must
         // run after this call.
         mRootContainer = (LinearLayout) FontUtil.applyFontByInflate(this,R.layout.abl_base_activity_layout, null, false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passing mRootContainer as parent with attachToRoot false gives the inflated view
        // LinearLayout layout params without attaching it; addView then appends it after the base
        // layout's children.
        View view = FontUtil.applyFontByInflate(this,layoutResID, mRootContainer, false);
        mRootContainer.addView(view);
        super.setContentView(mRootContainer);
        setupActionBar();
    }

    @Override
    public void setContentView(View view) {
        mRootContainer.addView(view);
        super.setContentView(mRootContainer);
        setupActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mRootContainer.addView(view);
        // The params apply to the root container as window content, not to the added view.
        super.setContentView(mRootContainer, params);
        setupActionBar();
    }

    protected ImageView getActionBarLeftView() {
        return mIvLeft;
    }

    protected void setActionBarRightIcon(int resId) {
        mIvRight.setImageResource(resId);
        mRightView.delegate(mIvRight);
    }

    protected void setActionBarRightIcon(Drawable drawable) {
        mIvRight.setImageDrawable(drawable);
        mRightView.delegate(mIvRight);
    }

    protected EmojiconTextView getActionBarCenterView() {
        return mTvCenter;
    }

    protected void setActionBarTitle(String title) {
        mTvCenter.setText(title);
    }

    protected void setActionBarTitle(int resId) {
        mTvCenter.setText(resId);
    }

    protected void setActionBarRightText(String content) {
        mTvRight.setText(content);
        mRightView.delegate(mTvRight);
    }

    protected void setActionBarRightText(int resId) {
        mTvRight.setText(resId);
        mRightView.delegate(mTvRight);
    }

    protected void setActionBarRightViewVisibility(int visibility) {
        mRightView.setVisibility(visibility);
    }

    /**
     * Runs on every setContentView call. It points the support action bar at the toolbar from the
     * base layout and reads the custom views from ql_action_bar. The right slot starts on the text
     * view.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) mRootContainer.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBarController = new CustomActionBarController(getSupportActionBar());
        mActionBarController.setupCustomActionBar(R.layout.ql_action_bar);
        View actionBarView = mActionBarController.getCustomView();
        mTvCenter = (EmojiconTextView) actionBarView.findViewById(R.id.tv_action_bar_center);
        mIvLeft = (ImageView) actionBarView.findViewById(R.id.iv_action_bar_left);
        mTvRight = (TextView) actionBarView.findViewById(R.id.tv_action_bar_right);
        mIvRight = (ImageView) actionBarView.findViewById(R.id.iv_action_bar_right);
        mIvLeft.setImageResource(R.drawable.ql_public_default_back_icon);
        mIvLeft.setVisibility(View.VISIBLE);
        mTvCenter.setVisibility(View.VISIBLE);
        mIvLeft.setOnClickListener(mDefaultClicKListener);
        mRightView.delegate(mTvRight);
    }

    protected void setActionBarRightClickListener(View.OnClickListener rightClickListener) {
        mRightView.setOnClickListener(rightClickListener);
    }

    /**
     * Tracks one active right-side view at a time. delegate hides and unhooks the previous view,
     * then gives the new one the stored visibility and listener. mVisibility starts at 0, which is
     * View.VISIBLE, so the first delegated view shows until told otherwise. Example: after
     * setActionBarRightViewVisibility(View.GONE), a later setActionBarRightIcon leaves the text
     * gone and makes the icon gone too.
     */
    class ViewDelegate {

        private View mView;
        private int mVisibility;
        private View.OnClickListener mOnClickListener;

        public void delegate(View view) {
            resetView();
            mView = view;
            mView.setVisibility(mVisibility);
            mView.setOnClickListener(mOnClickListener);
        }

        private void resetView() {
            if (mView != null) {
                mView.setVisibility(View.GONE);
                mView.setOnClickListener(null);
            }
        }

        public void setVisibility(int visibility) {
            if (mView != null) {
                mView.setVisibility(visibility);
            }
            // Stored even when no view is set yet, so a later delegate call applies it.
            mVisibility = visibility;
        }

        public void setOnClickListener(View.OnClickListener clickListener) {
            mOnClickListener = clickListener;
            if (mView != null) {
                mView.setOnClickListener(mOnClickListener);
            }
        }
    }
}
