/*
 * Shows the home screen's two-page pager, with a follow list and a hot list, and wires the tab
 * strip, message button and profile button that the host passes in. The host must call setTabView,
 * and should call setSinaBindEntry and setListScrollListener, before the view is created. This is
 * because onViewCreated runs setupViewPager, which uses those views and hands the entry and
 * listener to both child fragments. Page changes send a tracking event and forward the position to
 * the listener. The start, stop and destroy callbacks log each child's fragment manager.
 */
package com.duanqu.qupai.live.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.adapter.HomeListPagerAdapter;
import com.duanqu.qupai.live.ui.base.BaseFragment;
import com.duanqu.qupai.live.ui.bindings.HomeListActionBarBinding;
import com.duanqu.qupai.live.ui.message.MessageActivity;
import com.duanqu.qupai.live.ui.profile.ProfileActivity;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;

import java.util.List;

public class HomeListFragment extends BaseFragment {

    private TabLayout mActionBarTab;
    private ViewPager mViewPager;
    private LiveHotFragment liveHotFragment;
    private LiveFollowFragment liveFollowFragment;

    private HomeListActionBarBinding mActionBarBinding;
    private HomeListPagerAdapter mPagerAdapter;
    private EmojiconTextView badgeView;
    private SinaBindEntry sinaBind;

    private LiveHomeActivity.HomeListScrollListener mListener;
    private ImageView messageBtn;
    private ImageView profileBtn;

    private LiveAppGlobalSetting globalSetting;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the views, entry and listener given
        // through the setters stay in the fields.
        setRetainInstance(true);
        globalSetting = new LiveAppGlobalSetting(getActivity());
    }

    /**
     * Only looks up the host's views. setupViewPager later calls methods on all of them except the
     * badge, so this must run before onViewCreated.
     */
    public void setTabView(View tabView){
        mActionBarTab = (TabLayout)tabView.findViewById(R.id.tabs);
        messageBtn = (ImageView)tabView.findViewById(R.id.msg_btn);
        profileBtn = (ImageView)tabView.findViewById(R.id.remind_btn);
        badgeView = (EmojiconTextView)tabView.findViewById(R.id.msg_remind);
    }

    public void setSinaBindEntry(SinaBindEntry sinaBindEntry){
        sinaBind = sinaBindEntry;
    }

    public void setListScrollListener(LiveHomeActivity.HomeListScrollListener listener){
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_home_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        setupViewPager();
    }

    public static final HomeListFragment newInstance() {
        return new HomeListFragment();
    }

    /**
     * Positions follow the order of addFragment, with 0 for follow and 1 for hot. Choosing the
     * follow page also reloads it with LoadType.UP, while the hot page is shown as is. This needs
     * the view to exist, because mViewPager and mPagerAdapter are set only in setupViewPager.
     */
    public void setCurrentFragment(int index) {
        mViewPager.setCurrentItem(index);
        List<Fragment> mFragmentList = mPagerAdapter.getFragmentList();
        Fragment fagment = mFragmentList.get(index);
        if(fagment instanceof LiveFollowFragment){
            ((LiveFollowFragment)fagment).loadData(DataLoader.LoadType.UP);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActionBarBinding != null) {
            mActionBarBinding.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActionBarBinding != null) {
            mActionBarBinding.onPause();
        }
    }

    private void setupViewPager() {

        liveHotFragment = liveHotFragment.newInstance(2);
        liveHotFragment.setListener(mListener);
        liveFollowFragment = liveFollowFragment.newInstance();
        liveFollowFragment.setListener(mListener);
        // Uses the child manager so the pages belong to this fragment rather than to the activity.
        mPagerAdapter = new HomeListPagerAdapter(getChildFragmentManager());
        // The order of these calls sets the positions, follow at 0 and hot at 1. onPageSelected
        // and setCurrentFragment both rely on that order.
        mPagerAdapter.addFragment(getResources().getString(R.string.follow_tag), liveFollowFragment);
        mPagerAdapter.addFragment(getResources().getString(R.string.hot_tag), liveHotFragment);

        mViewPager.setAdapter(mPagerAdapter);
        // Opens on the hot page. The tab strip is set up afterwards, so it builds its tabs from
        // the adapter's titles and matches the current page.
        mViewPager.setCurrentItem(1);

        mActionBarTab.setupWithViewPager(mViewPager);
        // The entry stays null here if setSinaBindEntry was not called first.
        liveHotFragment.setSinaBindEntry(sinaBind);
        liveFollowFragment.setSinaBindEntry(sinaBind);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only position 0 counts as follow. Any other position sends the hot event.
                if(position == 0){
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("nav_follow");
                }else{
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("nav_hot");
                }
                // The listener is optional; it is null unless setListScrollListener was called
                // before setup.
                if(mListener != null){
                    mListener.viewPagerChange(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("nav_news");
                // Hides the badge and stores true under "new_message" before opening messages.
                // This happens only when the host's view has a badge.
                if(badgeView != null){
                    badgeView.setVisibility(View.GONE);
                    globalSetting.saveGlobalConfigItem("new_message",true);
                }
                MessageActivity.start(getActivity());
            }
        });
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("nav_me");
                Intent intent = new Intent(getActivity(),ProfileActivity.class);
                // Sends the badge text as the "newMessage" extra only while the badge is visible.
                // A hidden or missing badge means the profile screen gets no extra.
                if(badgeView != null){
                    if(badgeView.getVisibility()==View.VISIBLE){
                        intent.putExtra("newMessage",badgeView.getText().toString());
                    }
                }
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logInfo("destroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        logInfo("start");
    }

    @Override
    public void onStop() {
        super.onStop();
        logInfo("stop");
    }

    /**
     * Writes the lifecycle state to the debug log. It then lists each child's fragment manager,
     * which shows whether the pages are still attached.
     */
    private void logInfo(String currState) {
        Log.d("HomeList", "=====currState = " + currState + "=====");
        // The adapter is null until setupViewPager runs, so logging skips the children before the
        // view exists.
        if (mPagerAdapter != null) {
            List<Fragment> mFragmentList = mPagerAdapter.getFragmentList();
            for (int i = 0; i < mFragmentList.size(); i++) {
                Fragment fragment = mFragmentList.get(i);
                Log.d("HomeList", "==== fragment" + i + ": fragmentManager = " + fragment.getFragmentManager());
            }
        }
    }

}
