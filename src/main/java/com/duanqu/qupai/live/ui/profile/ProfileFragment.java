/*
 * Builds the signed-in user's profile screen. Two mediators supply the header and the action bar
 * views, and a column of menu rows (balance, income, live history, messages, settings) is inflated
 * in code and appended to the layout's container. onCreate must run before onCreateView, because
 * the mediators it creates are the ones that inflate the header and action bar. onViewCreated then
 * looks up their child views and places everything into the fragment layout. The action bar
 * mediator watches header info from onCreate until onDestroy. The message badge is set from
 * messageText when the rows are built, and later through setNewMessageNum.
 */
package com.duanqu.qupai.live.ui.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.base.BaseFragment;
import com.duanqu.qupai.live.ui.bindings.ProfileTabBinding;
import com.duanqu.qupai.live.ui.message.MessageActivity;
import com.duanqu.qupai.live.ui.setting.SettingActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;

public class ProfileFragment extends BaseFragment {

    /**
     * Inflated in onCreateView but attached only in onViewCreated, when both are added to
     * header_container.
     */
    private View mActionBarView;
    private View mHeaderView;
    private ProfileHeaderMediator mHeaderMediator;
    private ProfileActionBarMediator mActionBarMediator;
    private ProfileAccountMediator mAccountMediator;

    private TextView mTvAccount;//账户余额
    private LinearLayout mAccountLayout;
    //直播
    private TextView mTvLive;

    //最新钻石
    private LinearLayout mIncomeLayout;
    private TextView mTvIncome;
    //消息
    private LinearLayout mMessageLayout;
    private TextView mTvMessage;
    //新消息个数
    private EmojiconTextView mBadgeView;
    //设置
    private TextView mTvSetting;
    /**
     * Persists the "new_message" flag. It is created in onCreate, and the message click listener
     * depends on that having happened.
     */
    private LiveAppGlobalSetting globalSetting;

    private ImageView mIvDivider;
    /**
     * Read only once, in loadItemMenu, to set the initial badge. Changes after the views exist
     * must go through setNewMessageNum.
     */
    private String messageText;


    /**
     * Each row listener sends a tracking event first and then starts the matching activity.
     */
    private View.OnClickListener mLiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengTrackingAgent.getInstance(ProfileFragment.this.getActivity()).sendEvent("me_live");
            HistoricalLiveListActivity.start(ProfileFragment.this.getActivity());
        }
    };

    private View.OnClickListener mSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengTrackingAgent.getInstance(ProfileFragment.this.getActivity()).sendEvent("me_set");
            SettingActivity.start(ProfileFragment.this.getActivity());
        }
    };

    private View.OnClickListener mMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengTrackingAgent.getInstance(ProfileFragment.this.getActivity()).sendEvent("me_news");
            MessageActivity.start(ProfileFragment.this.getActivity());
            // Tapping the row hides the badge and stores true under "new_message", the reverse of
            // the false written in onCreate. The listener is attached only after loadItemMenu has
            // set mBadgeView.
            if (mBadgeView != null) {
                mBadgeView.setVisibility(View.GONE);
                globalSetting.saveGlobalConfigItem("new_message", true);
            }
        }
    };

    /**
     * currIndex arrives already converted by ProfileHeaderMediator.indexTranslate: raw tab 1
     * becomes FOLLOW_INDEX (1) and raw tab 0 becomes FANS_INDEX (2). Any other value, including
     * -1, matches no case and does nothing.
     */
    private ProfileTabBinding.OnTabChangeListener mOnTabChangeListener = new ProfileTabBinding.OnTabChangeListener() {
        @Override
        public void onTabChange(final int oldIndex, final int currIndex) {
            switch (currIndex) {
                case ProfileHeaderMediator.FOLLOW_INDEX:
                    UmengTrackingAgent.getInstance(ProfileFragment.this.getActivity()).sendEvent("me_following");
                    RelationListActivity.start(ProfileFragment.this.getActivity(), 1);
                    break;
                case ProfileHeaderMediator.FANS_INDEX:
                    UmengTrackingAgent.getInstance(ProfileFragment.this.getActivity()).sendEvent("me_follower");
                    RelationListActivity.start(ProfileFragment.this.getActivity(), 2);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the host to BaseActivity, so attaching this fragment to any other activity type
        // throws ClassCastException.
        mAccountMediator = new ProfileAccountMediator(getActivity(), ((BaseActivity) getActivity()).getTokenClient());
        mActionBarMediator = ProfileActionBarMediator.newInstance(getActivity());
        // A user id of 0 makes the header mediator fall back to the token client's uid in its
        // onStart, so this header always shows the signed-in user.
        mHeaderMediator = ProfileHeaderMediator.newInstance((BaseActivity) getActivity(), 0);
        mHeaderMediator.setOnTabChangeListener(mOnTabChangeListener);
        // Creates the header's presenter, which its onStart, onStop and follow clicks all depend
        // on.
        mHeaderMediator.onCreate(savedInstanceState);

        // The action bar mediator then receives every changed ProfileHeaderForm. It is removed
        // again in onDestroy.
        mHeaderMediator.registerHeaderInfoUpdateObserver(mActionBarMediator);
        globalSetting = new LiveAppGlobalSetting(getActivity());
        // Resets the flag to false each time the fragment is created.
        globalSetting.saveGlobalConfigItem("new_message", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the fragment layout is returned as the root. The header and action bar views are
        // held in fields until onViewCreated attaches them.
        mHeaderView = mHeaderMediator.onCreateView(inflater, container, savedInstanceState);
        mActionBarView = mActionBarMediator.onCreateView(inflater, container, savedInstanceState);
        return FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarMediator.onViewCreated(mActionBarView, savedInstanceState);

        LinearLayout container = (LinearLayout) view.findViewById(R.id.profile_container);
        FrameLayout headerContainer = (FrameLayout) view.findViewById(R.id.header_container);

        mHeaderMediator.onViewCreated(mHeaderView, savedInstanceState);
        // Must run before mAccountMediator.onViewCreated, because it creates mTvAccount and
        // mTvIncome, and before the addView calls below, which add the rows it builds.
        loadItemMenu(container);
        mAccountMediator.onViewCreated(mTvAccount, mTvIncome);

        // Header first, then action bar. A FrameLayout draws later children above earlier ones, so
        // the action bar sits over the header.
        headerContainer.addView(mHeaderView);
        headerContainer.addView(mActionBarView);

        // The order of these calls is the on-screen order of the rows, with the divider between
        // the balance row and the income row.
        container.addView(mAccountLayout);
        container.addView(mIvDivider);
        container.addView(mIncomeLayout);
        container.addView(mTvLive);
        container.addView(mMessageLayout);
        container.addView(mTvSetting);

        // Only the live, settings and message rows get click listeners. The balance and income
        // rows get none here.
        mTvLive.setOnClickListener(mLiveListener);
        mTvSetting.setOnClickListener(mSettingListener);
        mMessageLayout.setOnClickListener(mMessageListener);

    }

    public static final ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    /**
     * Builds each row without attaching it, then edits its top margin in place. addView keeps a
     * child's existing layout params, so those margins apply when the rows are added in
     * onViewCreated.
     */
    private void loadItemMenu(ViewGroup viewGroup) {
        mIvDivider = new ImageView(getActivity());
        // Divider height is 0.5dp converted to pixels; no drawable or colour is set on it here.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DataUtils.dip2px(getActivity(), 0.5f));
        mIvDivider.setLayoutParams(params);

        //右侧箭头
        Drawable drawable3 = getResources().getDrawable(R.drawable.ic_profile_arrow_right);
        // setCompoundDrawables draws using the drawable's own bounds, so each icon is given its
        // intrinsic size first. Without that it would have zero size. This arrow drawable is
        // shared by the live and settings rows.
        drawable3.setBounds(0, 0, drawable3.getIntrinsicWidth(), drawable3.getIntrinsicHeight());

        //账户余额
        mAccountLayout = (LinearLayout) FontUtil.applyFontByInflate(getActivity(), R.layout.item_profile_account, viewGroup, false);
        TextView textView1 = (TextView) mAccountLayout.findViewById(R.id.tv_profile_item_label);
        mTvAccount = (TextView) mAccountLayout.findViewById(R.id.tv_profile_item_value);
        textView1.setText(getString(R.string.profile_balance));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_profile_balance);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView1.setCompoundDrawables(drawable, null, null, null);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mAccountLayout.getLayoutParams();
        params1.topMargin = getResources().getDimensionPixelSize(R.dimen.profile_row_margin_balance);

        //最新钻石
        mIncomeLayout = (LinearLayout) FontUtil.applyFontByInflate(getActivity(), R.layout.item_profile_account, viewGroup, false);
        TextView textView2 = (TextView) mIncomeLayout.findViewById(R.id.tv_profile_item_label);
        mTvIncome = (TextView) mIncomeLayout.findViewById(R.id.tv_profile_item_value);
        textView2.setText(getString(R.string.profile_income));
        // The income row reuses the account row layout and hides its recharge view.
        TextView mTvRecharge = (TextView) mIncomeLayout.findViewById(R.id.tv_profile_item_recharge);
        mTvRecharge.setVisibility(View.GONE);
        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_profile_income);
        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
        textView2.setCompoundDrawables(drawable1, null, null, null);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mIncomeLayout.getLayoutParams();
        params2.topMargin = getResources().getDimensionPixelSize(R.dimen.profile_row_margin_income);

        //我的直播
        mTvLive = (TextView) FontUtil.applyFontByInflate(getActivity(), R.layout.item_profile_text, viewGroup, false);
        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_profile_lives);
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
        mTvLive.setCompoundDrawables(drawable2, null, drawable3, null);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mTvLive.getLayoutParams();
        params3.topMargin = getResources().getDimensionPixelSize(R.dimen.profile_row_margin);

        //消息
        mMessageLayout = (LinearLayout) FontUtil.applyFontByInflate(getActivity(), R.layout.item_profile_message, viewGroup, false);
        TextView textMessage = (TextView) mMessageLayout.findViewById(R.id.tv_profile_message_label);
        textMessage.setText(getString(R.string.mine_item_message));
        Drawable drawable4 = getResources().getDrawable(R.drawable.ic_profile_message);
        drawable4.setBounds(0, 0, drawable4.getIntrinsicWidth(), drawable4.getIntrinsicHeight());
        textMessage.setCompoundDrawables(drawable4, null, null, null);
        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) mMessageLayout.getLayoutParams();
        params6.topMargin = getResources().getDimensionPixelSize(R.dimen.profile_row_margin);

        mBadgeView = (EmojiconTextView) mMessageLayout.findViewById(R.id.tv_profile_message_badge);
        // The badge is shown only for non-null, non-empty text. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (messageText != null && !"".equals(messageText)) {
            mBadgeView.setText(messageText);
            mBadgeView.setVisibility(View.VISIBLE);
        }

        //设置
        mTvSetting = (TextView) FontUtil.applyFontByInflate(getActivity(), R.layout.item_profile_text, viewGroup, false);
        Drawable drawable5 = getResources().getDrawable(R.drawable.ic_profile_setting);
        drawable5.setBounds(0, 0, drawable5.getIntrinsicWidth(), drawable5.getIntrinsicHeight());
        mTvSetting.setCompoundDrawables(drawable5, null, drawable3, null);
        LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) mTvSetting.getLayoutParams();
        params7.topMargin = getResources().getDimensionPixelSize(R.dimen.profile_row_margin);

        mTvLive.setText(R.string.live_history);
        mTvSetting.setText(R.string.setting);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        mHeaderMediator.unregisterHeaderInfoUpdateObserver(mActionBarMediator);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting the header mediator triggers the header info load. onStop mirrors both calls.
        mHeaderMediator.onStart();
        mAccountMediator.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mHeaderMediator.onStop();
        mAccountMediator.onStop();
    }

    /**
     * Only stores the text. It affects the badge only if called before onViewCreated builds the
     * rows, and it does not touch an existing badge.
     */
    public void setMessageText(String messageText) {
        this.messageText = messageText;

    }

    /**
     * Does nothing before the views exist. Null or "" hides the badge; "3", for example, shows
     * "3".
     */
    public void setNewMessageNum(String num) {
        if (mBadgeView != null) {
            if (num != null && !"".equals(num)) {
                mBadgeView.setText(num);
                mBadgeView.setVisibility(View.VISIBLE);
            } else {
                mBadgeView.setVisibility(View.GONE);
            }
        }


    }

}
