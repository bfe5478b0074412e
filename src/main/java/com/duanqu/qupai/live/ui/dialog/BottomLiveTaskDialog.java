/*
 * Shows a bottom-anchored dialog with two mission pages in a ViewPager, two tab headers, a refresh
 * icon and the viewer's qubi balance. newInstance stores the live id in the arguments, and
 * onCreate reads it together with the host activity's token client. onCreateView builds the views
 * and the pager through setViewPage. Every onResume sizes the window, loads the balance once the
 * token manager exists, and tells the dismiss listener the dialog is showing. The loaded qubi is
 * shared with the task page through a listener for balance checks and is passed to the recharge
 * screen. currentIndex is updated on page changes and drives both the tab-line position and the
 * header colors.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.PaymentAccountForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.PaymentAccountLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.adapter.FragmentAdapter;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.live.BottomLiveTaskFragment;
import com.duanqu.qupai.live.ui.live.BottomLiveViewerMissionFragment;
import com.duanqu.qupai.live.ui.recharge.RechargeActivity;
import com.duanqu.qupai.live.ui.record.LiveDialogDismissListener;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class BottomLiveTaskDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = BottomLiveTaskDialog.class.getSimpleName();
    private static final String EXTRA_LIVE_ID = "live_id";
    private TokenClient mTokenClient;
    private PaymentAccountLoader paymentLoader;
    private LiveDialogDismissListener mDismissListener;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;
    private BottomLiveTaskFragment bottomLiveTaskFragment;
    private BottomLiveViewerMissionFragment bottomLiveViewerMissionFragment;

    private RelativeLayout mShutDialog;
    private View mTabLine;
    private ViewPager viewPager;
    private ImageView mRefresh;
    private EmojiconTextView mChange, mBalance, mChallenge;
    private RelativeLayout mChangeRelativeLayout, mChallengeRelativeLayout, mRelativeLayout;

    private LinearLayout mLinearLayout;
    private Animation rotateAnimation;
    /**
     * Last balance received from the payment loader. It stays 0 until a load succeeds, so
     * isBalanceEnough returns false for any positive cost before then.
     */
    private long qubi;

    /**
     * Index of the page shown, 0 or 1. setViewPage reads it once to pick the starting page;
     * afterwards it is updated by onPageSelected.
     */
    private int currentIndex = 0;
    /**
     * Holds the width of the root layout in pixels, not the display width. It is refreshed on
     * every scroll callback and is 0 until the first scroll.
     */
    private int screenWidth;

    private long mLiveID;

    public static BottomLiveTaskDialog newInstance(long liveID) {
        BottomLiveTaskDialog dialogFragment = new BottomLiveTaskDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_LIVE_ID, liveID);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public void setOnDismissListener(LiveDialogDismissListener listener) {
        this.mDismissListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.qupai_view_PopupAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.LiveDialog);
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        // The arguments are non-null only when the dialog is built through newInstance.
        mLiveID = getArguments().getLong(EXTRA_LIVE_ID);
    }

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = FontUtil.applyFontByInflate(this.getActivity(), R.layout.layout_bottom_live_task, container,
                false);

        mTabLine = v.findViewById(R.id.task_dialog_tab_line);
        viewPager = (ViewPager) v.findViewById(R.id.task_dialog_pager);

        mRefresh = (ImageView) v.findViewById(R.id.task_dialog_refresh);
        mChange = (EmojiconTextView) v.findViewById(R.id.task_dialog_change);
        mBalance = (EmojiconTextView) v.findViewById(R.id.task_dialog_balance);
        mChallenge = (EmojiconTextView) v.findViewById(R.id.task_dialog_challenge);
        // The balance reads 0 until paymentLoadListener receives data.
        mBalance.setText("0");

        mChangeRelativeLayout = (RelativeLayout) v.findViewById(R.id.task_dialog_change_layout);
        mChallengeRelativeLayout = (RelativeLayout) v.findViewById(R.id.task_dialog_challenge_layout);
        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.task_dialog_root);
        mLinearLayout = (LinearLayout) v.findViewById(R.id.task_dialog_balance_layout);
        mShutDialog = (RelativeLayout) v.findViewById(R.id.task_dialog_shut);
        mShutDialog.setOnClickListener(this);

        // Spins the refresh icon one full turn around its own center in 600 ms. fillAfter keeps it
        // at the end angle, which looks the same as the start.
        rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(600);

        mRefresh.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);
        // Header indices must match the order of mFragmentList: 0 is the task page and 1 is the
        // viewer mission page.
        mChangeRelativeLayout.setOnClickListener(new PageOnClickListener(0));
        mChallengeRelativeLayout.setOnClickListener(new PageOnClickListener(1));

        setViewPage();

        return v;
    }

    /**
     * Creates both pages, wires their listeners and attaches them to the pager. Insertion order
     * fixes the page indices that PageOnClickListener, resetTextView and the tab-line math rely
     * on. Each call appends two more fragments to the mFragmentList field.
     */
    public void setViewPage() {
        bottomLiveTaskFragment = BottomLiveTaskFragment.newInstance(mLiveID);
        bottomLiveTaskFragment.setPublishListener(listener);
        bottomLiveViewerMissionFragment = BottomLiveViewerMissionFragment.newInstance(mLiveID);
        bottomLiveViewerMissionFragment.setListener(refreshListener);
        mFragmentList.add(bottomLiveTaskFragment);
        mFragmentList.add(bottomLiveViewerMissionFragment);

        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);

        viewPager.setAdapter(mFragmentAdapter);
        // The pager is moved to the starting page before the headers are colored, so the colors
        // match the page shown.
        viewPager.setCurrentItem(currentIndex);
        resetTextView();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The root width is only known after layout, so the tab-line width and screenWidth
                // are recomputed on each scroll.
                initTabLineWidth();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();

                Log.d("offset:", "offsetis " + offset);
                // Tab-line offset, with half = screenWidth / 2. With a root width of 1080, half is
                // 540. Scrolling 0->1 at offset 0.25 gives 0.25*540 + 0 = 135. Scrolling 1->0
                // reports position 0; at offset 0.75 that gives -(0.25)*540 + 540 = 405. Resting
                // on page 1 gives 540. Any other combination leaves the margin unchanged.
                if (currentIndex == 0 && position == 0)//0->1
                    lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                else if (currentIndex == 1 && position == 0)//1->0
                    lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                else if (currentIndex == 1 && position == 1)
                    lp.leftMargin = (currentIndex) * (screenWidth / 2);

                mTabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // Sends a different analytics event for each page when it becomes selected.
                    UmengTrackingAgent.getInstance(mTokenClient.getContext()).sendEvent("live_mission_new");
                } else {
                    UmengTrackingAgent.getInstance(mTokenClient.getContext()).sendEvent("live_mission_received");
                }
                // currentIndex is updated only after selection, so during a swipe the scroll math
                // above still uses the page the swipe started from.
                currentIndex = position;
                resetTextView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Switches the pager to a fixed page index when a tab header is tapped.
     */
    private class PageOnClickListener implements View.OnClickListener {
        private int index = 0;

        public PageOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Tapping the first header while page 0 is already shown also counts as a refresh: it
            // spins the icon and reloads the task list.
            if (viewPager.getCurrentItem() == 0 && index == 0 && bottomLiveTaskFragment != null) {
                UmengTrackingAgent.getInstance(mTokenClient.getContext()).sendEvent("live_mission_refresh");
                mRefresh.startAnimation(rotateAnimation);
                bottomLiveTaskFragment.initTaskLoader();
            }
            viewPager.setCurrentItem(index);
        }

    }

    @Override
    public void onResume() {
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();  //获取对话框当前的参数值

        // The target height of 454 dp is converted to pixels. If it is as tall as the display or
        // taller, 80% of the display height is used instead. For example, 908 px on an 800 px
        // display becomes 640.
        int f = CommonDefine.dip2px(getContext(), 454);
        if (f >= dm.heightPixels) {
            p.height = (int) (dm.heightPixels * 0.8);  //设置对话框高
        } else {
            p.height = f;
        }
        // The dialog spans the full display width.
        p.width = dm.widthPixels;    //设置对话框宽

        getDialog().getWindow().setAttributes(p);

        // The payment loader needs the token manager. If it is not ready yet, the load is deferred
        // until the activity reports it is available. Each resume starts a new load or registers a
        // new callback.
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initPayMentLoader();
                }
            });

        } else {
            initPayMentLoader();
        }

        // Runs on every resume, not only on the first show.
        if (mDismissListener != null) {
            mDismissListener.dialogShow();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Log.d(TAG, "====== onDismiss ======");
        if (mDismissListener != null) mDismissListener.dialogDismiss();
        // Only the loader currently held in paymentLoader, which is the last one started, is
        // cancelled.
        if (paymentLoader != null) paymentLoader.cancel();
    }

    // 获取用户趣币
    private LoadListener paymentLoadListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            Log.d(TAG, "====== payment onLoadEnd ======");
            if (data != null) {
                qubi = ((PaymentAccountForm) data).getQubi();
                if (mBalance != null) mBalance.setText(String.valueOf(qubi));
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            Log.d(TAG, "====== payment onLoadError ====== " + errorCode);
        }
    };

    /**
     * Builds a new loader on each call and replaces paymentLoader; the result arrives in
     * paymentLoadListener.
     */
    private void initPayMentLoader(){
        paymentLoader = new PaymentAccountLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        paymentLoader.init(paymentLoadListener, null, null);
        paymentLoader.loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_dialog_balance_layout:
                UmengTrackingAgent.getInstance(this.mTokenClient.getContext()).sendEvent("live_mission_charge");
                // Opens recharge with the balance known at the time of the tap.
                RechargeActivity.start(getActivity(), qubi,true);
                break;
            case R.id.task_dialog_shut:
                dismiss();
                break;
        }
    }

    /**
     * Sets the tab line to half the root layout width, for example 540 px for a 1080 px root, and
     * stores that root width in screenWidth.
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);

        screenWidth = mRelativeLayout.getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();

        lp.width = screenWidth / 2;
        mTabLine.setLayoutParams(lp);
    }

    /**
     * Colors the active header full white and the other one 60% white, and swaps the refresh icon
     * to match the page. Any index other than 0 or 1 leaves everything unchanged.
     */
    private void resetTextView() {
        if (currentIndex == 0) {
            mRefresh.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_task_refresh_change));
            mChange.setTextColor(getActivity().getResources().getColor(R.color.white));
            mChallenge.setTextColor(getActivity().getResources().getColor(R.color.white_60));
        } else if (currentIndex == 1) {
            mRefresh.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_task_refresh_challenge));
            mChange.setTextColor(getActivity().getResources().getColor(R.color.white_60));
            mChallenge.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

    /**
     * Takes effect on the starting page only if called before onCreateView. Called later, it
     * changes only the value used by the next tab-line and header update, without moving the
     * pager.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Callbacks for the task page. It closes this dialog unless the activity is finishing, and
     * checks costs against the last loaded balance: with qubi 50, a need of 50 passes and 51
     * fails. It also shows the recharge prompt.
     */
    private BottomLiveTaskFragment.PublishMissionListener listener = new BottomLiveTaskFragment.PublishMissionListener() {
        @Override
        public void onDismiss() {
            if (!getActivity().isFinishing())
                dismiss();
        }

        @Override
        public boolean isBalanceEnough(long needQubi) {
            return needQubi <= qubi;
        }

        @Override
        public void showBalanceNotEnough() {
            showPublishBalanceNotEnoughDialog(R.string.balance_not_enough);
        }
    };

    /**
     * Lets the viewer mission page ask the task page to show or hide its in-progress task.
     */
    private BottomLiveViewerMissionFragment.RefreshDataListener refreshListener = new BottomLiveViewerMissionFragment.RefreshDataListener() {
        @Override
        public void refreshTask(boolean refresh) {
            if (bottomLiveTaskFragment != null)
                bottomLiveTaskFragment.showDoingTask(refresh);
        }
    };

    private MessageDialog mBalanceDialog;

    /**
     * Builds the low-balance prompt with cancel and recharge buttons. Recharge opens
     * RechargeActivity with the current balance and then closes the prompt. The prompt is shown on
     * the activity's fragment manager, not as a child of this dialog.
     */
    private void showPublishBalanceNotEnoughDialog(int hint) {
        mBalanceDialog = new MessageDialog.Builder()
                .setMessage(getActivity().getString(hint))
                .setNegativeText(getActivity().getString(R.string.cancel))
                .setPositiveText(getActivity().getString(R.string.live_recharge))
                .setPositiveButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, int position) {
                        RechargeActivity.start(getActivity(), qubi,true);

                        mBalanceDialog.dismiss();
                    }
                })
                .setNegativeButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, int position) {
                        mBalanceDialog.dismiss();
                    }
                })
                .build();


        mBalanceDialog.show(getActivity().getSupportFragmentManager(), "showBalanceNotEnoughDialog");
    }
}
