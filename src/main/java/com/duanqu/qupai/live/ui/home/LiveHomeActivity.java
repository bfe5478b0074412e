package com.duanqu.qupai.live.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.app.QuLiveApplication;
import com.duanqu.qupai.live.dao.bean.NoticeForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.CheckVersionLoader;
import com.duanqu.qupai.live.services.MsgRemiderService;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.adapter.HomeListPagerAdapter;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.live.LiveCheckTask;
import com.duanqu.qupai.live.ui.message.MessageActivity;
import com.duanqu.qupai.live.ui.profile.ProfileActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.update.UpdateManager;
import com.duanqu.qupai.live.update.VersionForm;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.EmojiconTextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * This is the home screen with follow and hot list pages. Scrolling either list slides the top tab
 * bar up and the create button down within fixed limits, then snaps them when the gesture ends.
 */
public class LiveHomeActivity extends BaseActivity {

    ImageView messageBtn;

    ImageView profileBtn;

    private EmojiconTextView badgeView;

    private LiveCheckTask mLiveCheckTask;

    private ViewPager mViewPager;

    private TabLayout mActionBarTab;

    private HomeListPagerAdapter mPagerAdapter;

    private NoticeForm notice = new NoticeForm();

    private CheckVersionLoader mCheckVersionLoader;

    private boolean isCheckVersion;

    private ImageView mCircle;

    private LiveAppGlobalSetting globalSetting;

    private LiveFollowFragment liveFollowFragment;

    private LiveHotFragment liveHotFragment;

    private ImageView mIvLiveCreate;

    private View homeTabLayout;

    private FrameLayout contentLayout;

    protected SinaBindEntry sinaBind;

    private HomeListFragment mHomeListFragment;

    private HomeListScrollListener mListener;

    private float originalLiveCreateY;

    private float maxLiveCreateY;

    private float originalHomeTabY;

    private float mScrollDistance;

    private float maxHomeTabY;

    private float middleScrollY;

    private boolean upMove;

    private boolean isMoveMax;

    /**
     * 1000*60*60*24 = 86,400,000 ms, which still fits in int before widening to long.
     */
    private static final long ONE_DAY_TIME = 1000 * 60 * 60 * 24;

    private static final String UPDATE_DIALOG_SHOW = "pref_live_update_show";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerExit(getIntent());
        FontUtil.applyFontByContentView(this, R.layout.live_home_layout);
        initView();
    }

    private void initView() {
        // The listener must exist before initView hands it to the fragments, or they would receive
        // null.
        initScrollListener();
        sinaBind = new SinaBindEntry();
        homeTabLayout = findViewById(R.id.homeTabLayout);
        mHomeListFragment = HomeListFragment.newInstance();
        mHomeListFragment.setTabView(homeTabLayout);
        mHomeListFragment.setSinaBindEntry(sinaBind);
        mHomeListFragment.setListScrollListener(mListener);
        badgeView = (EmojiconTextView) homeTabLayout.findViewById(R.id.tv_num_red);
        mCircle = (ImageView) homeTabLayout.findViewById(R.id.iv_circle_red);
        globalSetting = new LiveAppGlobalSetting(this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // This must run before setupViewPager, which uses the tab layout and both buttons found
        // here.
        setTabView(homeTabLayout);
        setupViewPager();
        mIvLiveCreate = (ImageView) findViewById(R.id.iv_live_create);
        mIvLiveCreate.setOnClickListener(createButtonListener);
        contentLayout = (FrameLayout) findViewById(R.id.rl_live);
        // This needs mIvLiveCreate assigned above, since it posts to that view.
        measuredViewPosition();
        checkContinueTask();
    }

    private void setTabView(View tabView) {
        mActionBarTab = (TabLayout) tabView.findViewById(R.id.homeListTabLayout);
        messageBtn = (ImageView) tabView.findViewById(R.id.btn_message);
        profileBtn = (ImageView) tabView.findViewById(R.id.btn_profile);
    }

    private void setupViewPager() {
        liveHotFragment = LiveHotFragment.newInstance(2);
        liveHotFragment.setListener(mListener);
        liveFollowFragment = LiveFollowFragment.newInstance();
        liveFollowFragment.setListener(mListener);
        mPagerAdapter = new HomeListPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment("关注", liveFollowFragment);
        mPagerAdapter.addFragment("热门", liveHotFragment);
        mViewPager.setAdapter(mPagerAdapter);
        // Pages are follow at 0 and hot at 1, matching onPageSelected and setCurrentFragment. The
        // screen opens on hot.
        mViewPager.setCurrentItem(1);
        mActionBarTab.setupWithViewPager(mViewPager);
        liveHotFragment.setSinaBindEntry(sinaBind);
        liveFollowFragment.setSinaBindEntry(sinaBind);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    UmengTrackingAgent.getInstance(LiveHomeActivity.this).sendEvent("nav_follow");
                } else {
                    UmengTrackingAgent.getInstance(LiveHomeActivity.this).sendEvent("nav_hot");
                }
                if (mListener != null) {
                    mListener.viewPagerChange(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(LiveHomeActivity.this).sendEvent("nav_news");
                MessageActivity.start(LiveHomeActivity.this);
            }
        });
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(LiveHomeActivity.this).sendEvent("nav_me");
                ProfileActivity.startActivity(LiveHomeActivity.this);
            }
        });
    }

    private void initScrollListener() {
        mListener = new HomeListScrollListener() {
            @Override
            public void onScrollDistance(int dx, int dy) {
                // 根据y轴滚动距离控制布局在不超过界限的情况下向上向下移动
                mScrollDistance += (dy / 2f);
                if (Math.abs(mScrollDistance) > Math.abs(maxHomeTabY)) {
                    if (mScrollDistance > 0) {
                        mScrollDistance = Math.abs(maxHomeTabY);
                    } else {
                        mScrollDistance = maxHomeTabY;
                    }
                }
                float viewY = mIvLiveCreate.getY();
                // The create button moves by dy/2.3 while the tab moves by dy/2, both in float.
                // For dy 10 the button moves about 4.35px and the tab 5px.
                float newViewY = viewY + dy / 2.3f;
                if (newViewY > maxLiveCreateY) {
                    newViewY = maxLiveCreateY;
                } else if (newViewY < originalLiveCreateY) {
                    newViewY = originalLiveCreateY;
                }
                mIvLiveCreate.setY(newViewY);
                float homeTabY = homeTabLayout.getY();
                float newHomeTabY = homeTabY - dy / 2f;
                if (newHomeTabY > originalHomeTabY) {
                    newHomeTabY = originalHomeTabY;
                } else if (newHomeTabY < maxHomeTabY) {
                    newHomeTabY = maxHomeTabY;
                }
                homeTabLayout.setY(newHomeTabY);
                if (contentLayout != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                    // The content's top margin follows the tab. If the tab starts at y 0 and 48dp
                    // is 96px, the margin runs from 96px when the tab is fully shown down to 0
                    // when it is 96px up.
                    lp.topMargin = (int) (DataUtils.dip2px(LiveHomeActivity.this, 48) + newHomeTabY);
                    contentLayout.setLayoutParams(lp);
                }
            }

            @Override
            public void onActionEvent() {
                // 滑动距离超过一半时按滑动方向移动到界限，不足一半时恢复到之前的位置
                if (mScrollDistance > 0) {
                    upMove = true;
                } else {
                    upMove = false;
                }
                int margin = DataUtils.dip2px(LiveHomeActivity.this, 48);
                // The snap threshold is half the tab's travel. With a 96px travel, a gesture of
                // 48px or more snaps in its direction. A shorter one goes back to the state left
                // by the last snap. A zero distance only resets the counter.
                if (Math.abs(mScrollDistance) >= middleScrollY && Math.abs(mScrollDistance) <= Math.abs(maxHomeTabY)) {
                    if (upMove) {
                        isMoveMax = true;
                        homeScrollAnimation(maxHomeTabY, maxLiveCreateY, 0);
                    } else {
                        isMoveMax = false;
                        homeScrollAnimation(originalHomeTabY, originalLiveCreateY, margin);
                    }
                } else if (Math.abs(mScrollDistance) < middleScrollY && Math.abs(mScrollDistance) > 0) {
                    if (isMoveMax) {
                        isMoveMax = true;
                        homeScrollAnimation(maxHomeTabY, maxLiveCreateY, 0);
                    } else {
                        isMoveMax = false;
                        homeScrollAnimation(originalHomeTabY, originalLiveCreateY, margin);
                    }
                }
                mScrollDistance = 0;
            }

            @Override
            public void viewPagerChange(int position) {
                int margin = DataUtils.dip2px(LiveHomeActivity.this, 48);
                // Any page change brings the tab and create button back to their original
                // positions.
                isMoveMax = false;
                homeScrollAnimation(originalHomeTabY, originalLiveCreateY, margin);
                if (position == 0) {
                    if (mCircle != null) {
                        mCircle.setVisibility(View.GONE);
                    }
                    // Opening the follow page clears the red dot and its stored flag, which
                    // onResume reads.
                    globalSetting.saveGlobalConfigItem("new_circle", false);
                }
            }
        };
    }

    /**
     * The margin changes at once while both views animate from their current y.
     */
    private void homeScrollAnimation(float homeTabToY, float createToY, int margin) {
        float homeTabY = homeTabLayout.getY();
        AnimationUtil.verticalMoveAnimation(homeTabLayout, homeTabY, homeTabToY);
        if (contentLayout != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            lp.topMargin = margin;
            contentLayout.setLayoutParams(lp);
        }
        float createY = mIvLiveCreate.getY();
        AnimationUtil.verticalMoveAnimation(mIvLiveCreate, createY, createToY);
    }

    private void measuredViewPosition() {
        // Both bounds are read in post() so they use the laid-out positions. Until these runnables
        // run, every bound is 0 and scroll callbacks clamp against zeros.
        homeTabLayout.post(new Runnable() {
            @Override
            public void run() {
                originalHomeTabY = homeTabLayout.getY();
                // The tab may move at most 48dp up from its laid-out y.
                maxHomeTabY = originalHomeTabY - DataUtils.dip2px(LiveHomeActivity.this, 48);
                middleScrollY = Math.abs(maxHomeTabY / 2);
            }
        });
        mIvLiveCreate.post(new Runnable() {
            @Override
            public void run() {
                originalLiveCreateY = mIvLiveCreate.getY();
                // The create button may move at most 77dp down from its laid-out y.
                maxLiveCreateY = originalLiveCreateY + DataUtils.dip2px(LiveHomeActivity.this, 77);
            }
        });
    }

    /**
     * onScrollDistance is called for each scroll step, onActionEvent when the gesture ends, and
     * viewPagerChange on page selection.
     */
    public interface HomeListScrollListener {
        void onScrollDistance(int dx, int dy);

        void onActionEvent();

        void viewPagerChange(int position);
    }

    private View.OnClickListener createButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengTrackingAgent.getInstance(LiveHomeActivity.this).sendEvent("nav_live");
            // Below API 18 a toast replaces opening the recorder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ToastUtil.showToast(LiveHomeActivity.this, getString(R.string.one_key_live_modle_update), Gravity.CENTER);
            } else {
                LiveRecordActivity.startActivity(LiveHomeActivity.this, null, true);
            }
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("onRestoreInstanceState", "come in ...");
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void checkContinueTask() {
        // The check task needs the token manager. If it is not ready yet, starting is deferred to
        // the availability callback.
        if (getTokenClient().getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mLiveCheckTask = LiveCheckTask.newInstance(LiveHomeActivity.this, LiveHomeActivity.this.getTokenClient(), false);
                    mLiveCheckTask.start();
                }
            });
        } else {
            mLiveCheckTask = LiveCheckTask.newInstance(LiveHomeActivity.this, LiveHomeActivity.this.getTokenClient(), false);
            mLiveCheckTask.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The check task is started only from onCreate, so after onStop it is not started again by
        // this class.
        if (mLiveCheckTask != null) {
            mLiveCheckTask.stop();
        }
        if (mCheckVersionLoader != null) {
            mCheckVersionLoader.cancel(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerExit(intent);
    }

    private void handlerExit(Intent intent) {
        // Only an intent whose flags equal exactly NEW_TASK|CLEAR_TOP closes the screen. Any extra
        // flag means it stays. From onCreate, the layout is still built after finish().
        if (intent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            setIntent(intent);
            finish();
        }
    }

    /**
     * The index must be 0 or 1, or get() throws. Only the follow page reloads, with LoadType.UP.
     */
    public void setCurrentFragment(int index) {
        mViewPager.setCurrentItem(index);
        List<Fragment> fragmentList = mPagerAdapter.getFragmentList();
        Fragment fragment = fragmentList.get(index);
        if (fragment instanceof LiveFollowFragment) {
            ((LiveFollowFragment) fragment).loadData(DataLoader.LoadType.UP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sina SSO results are forwarded before this screen's own handling. Request 100 with
        // RESULT_OK switches to the follow page.
        if (sinaBind != null && sinaBind.mSsoHandler != null) {
            sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setCurrentFragment(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void registMessageLooper() {
        QuLiveApplication.getMessageLooperSender(getApplicationContext()).registerMessageNotice(this, notice);
    }

    @Override
    protected void unregisterMessageLopper() {
        QuLiveApplication.getMessageLooperSender(getApplicationContext()).unregisterMessageNotice(this);
    }

    public NoticeForm getNotice() {
        return notice;
    }

    private int messageNum;

    private final PropertyChangeListener unreadListener =
            new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    Log.d("MsgnoticeNum", "====== message propertyChange ======");
                    messageNum = ((NoticeForm) event.getSource()).getMessageNum();
                    if (badgeView != null) {
                        if (messageNum > 0) {
                            // 99 itself is already shown as "99+".
                            if (messageNum >= 99)
                                badgeView.setText("99+");
                            else
                                badgeView.setText(String.valueOf(messageNum));
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                    }
                }
            };

    private final PropertyChangeListener followListener =
            new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    Log.d("MsgFollowNotice", "====== follow propertyChange ======");
                    globalSetting.saveGlobalConfigItem("new_circle", true);
                    if (mCircle != null) {
                        mCircle.setVisibility(View.VISIBLE);
                    }
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        if (globalSetting.getBooleanGlobalItem("new_message", false)) {
            if (badgeView != null)
                badgeView.setVisibility(View.GONE);
        }
        // The red dot is restored from the stored "new_circle" flag. It is set by followListener
        // and cleared on the follow page.
        if (globalSetting.getBooleanGlobalItem("new_circle", false)) {
            mCircle.setVisibility(View.VISIBLE);
        } else {
            mCircle.setVisibility(View.GONE);
        }
        NoticeForm nf = getNotice();
        // Listeners are added here and removed in onPause, so badge and dot update only while the
        // screen is in the foreground.
        nf.addPropertyChangeListener("message", unreadListener);//监听
        nf.addPropertyChangeListener("follow", followListener);//监听
        // The reminder service runs only between onResume and onPause.
        Intent localIntent = new Intent(this, MsgRemiderService.class);
        localIntent.putExtra("type", 1);
        localIntent.putExtra("time", 10000l);
        startService(localIntent);//开启
    }

    @Override
    protected void onPause() {
        super.onPause();
        // remove Listener
        NoticeForm nf = getNotice();
        nf.removePropertyChangeListener("message", unreadListener);
        nf.removePropertyChangeListener("follow", followListener);
        //停止service
        Intent localIntent = new Intent(this, MsgRemiderService.class);
        stopService(localIntent);//停止
    }

    @Override
    public void bindComplete() {
        super.bindComplete();
        // The version check runs at most once per activity instance, even if bindComplete fires
        // again.
        if (!isCheckVersion) {
            isCheckVersion = true;
            mCheckVersionLoader = new CheckVersionLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
            mCheckVersionLoader.init(mCheckVersionListener, null, null);
            mCheckVersionLoader.loadData();
        }
    }

    private LoadListener mCheckVersionListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            if (data != null) {
                VersionForm form = (VersionForm) data;
                String updateMessage = String.format(LiveHomeActivity.this.getResources().getString(R.string.update_apk_size_message), form.getDescription());
                LiveAppGlobalSetting globalSetting = new LiveAppGlobalSetting(LiveHomeActivity.this.getBaseContext());
                long dialogShowTime = globalSetting.getLongGlobalItem(UPDATE_DIALOG_SHOW, 0);
                long timeNow = System.currentTimeMillis();
                int oldVersion = DataUtils.getVersionCode(LiveHomeActivity.this.getBaseContext());
                // appVersion must be a decimal integer string, since Integer.valueOf throws
                // otherwise. An update is offered only when the server flag is 1 and that number
                // is above the installed version code.
                if (form.getUpdateNotify() == 1 && Integer.valueOf(form.getAppVersion()) > oldVersion) {
                    // A forced update shows on every check with no daily limit. Its callback
                    // finishes this activity.
                    if (form.getUpdateForce() == 1) {
                        UpdateManager.getUpdateManager().showNoticeDialog(LiveHomeActivity.this, updateMessage, form, true, new UpdateManager.VersionListener() {
                            @Override
                            public void finishActivity() {
                                LiveHomeActivity.this.finish();
                            }
                        });
                    } else {
                        // An optional update shows at most once a day. Showing at time T stores T
                        // + 86,400,000, and checks before that are skipped. A stored 0 means never
                        // shown.
                        if (dialogShowTime == 0 || timeNow > dialogShowTime) {
                            timeNow = timeNow + ONE_DAY_TIME;
                            globalSetting.saveGlobalConfigItem(UPDATE_DIALOG_SHOW, timeNow);
                            UpdateManager.getUpdateManager().showNoticeDialog(LiveHomeActivity.this, updateMessage, form, false, null);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation) {

        }
    };
}
