/*
 * Installs the home list's custom action bar, which holds a tab strip and a message button that
 * opens MessageActivity, and ties the tabs to a ViewPager. The other lifecycle hooks here do
 * nothing, and onCreateView returns null.
 */
package com.duanqu.qupai.live.ui.bindings;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.message.MessageActivity;

public class HomeListActionBarBinding extends FragmentCustomActionBarBinding{

    private TabLayout mActionBarTab;

    public HomeListActionBarBinding(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {}

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onHiddenChange(boolean hidden) {}

    public void setUserVisibleHint(boolean isVisibleToUser) {}

    @Override
    protected void setupActionBar(CustomActionBarController actionBarController) {
        actionBarController.setupCustomActionBar(R.layout.ql_fragment_home_ectionbar);
        final View actionBarView = actionBarController.getCustomView();
        // Kept so that bindViewpager can connect the tabs later.
        mActionBarTab = (TabLayout) actionBarView.findViewById(R.id.tab_actionBar);
        ImageView messageBtn = (ImageView) actionBarView.findViewById(R.id.iv_msg);

        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.start(actionBarView.getContext());
            }
        });
    }

    /**
     * Does nothing until setupActionBar has found the tab strip, that is, until onViewCreated has
     * run.
     */
    public void bindViewpager(ViewPager viewPager) {
        if (mActionBarTab != null) {
            mActionBarTab.setupWithViewPager(viewPager);
        }
    }
}
