/*
 * Shows the user's current phone number and lets them start a rebind flow to change it. A caller
 * starts this screen for a result and passes the old number as an extra. The change button opens
 * BindPhoneActivity with the current token. When that screen returns RESULT_OK with data, the new
 * number replaces the one displayed. The back button reports RESULT_OK to the caller whether or
 * not a change happened.
 */
package com.duanqu.qupai.live.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.login.BindPhoneActivity;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 修改手机号码
 */
public class ChangePhoneActivity extends BaseActivity {

    protected Toolbar mToolBar;
    private static final String EXTRA_PHONE_NUMBER = "extra_change_phone_number";
    /**
     * Request code for the BindPhoneActivity call; onActivityResult matches on it so it can ignore
     * other results.
     */
    private static final int CODE_CHANGE_PHONE = 0x10;
    private TextView phoneTxt;

    public static void start(Activity activity, String oldPhoneNumber, int requestCode) {
        Intent intent = new Intent(activity, ChangePhoneActivity.class);
        // initView later reads this extra to fill the number field, and a null number leaves the
        // field blank.
        intent.putExtra(EXTRA_PHONE_NUMBER, oldPhoneNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_change_phone_layout);
        // The layout reuses the about_us_toolbar id, so this lookup matches the other settings
        // screens.
        mToolBar = (Toolbar) findViewById(R.id.about_us_toolbar);
        setSupportActionBar(mToolBar);
        initActionbar();
        initView();
    }

    private void initView() {
        phoneTxt = (TextView) findViewById(R.id.change_phone_number);
        phoneTxt.setText(getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
        Button changeBtn = (Button) findViewById(R.id.change_phone_number_btn);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                // BindPhoneActivity interprets these two numeric flags to choose which flow it
                // runs.
                in.putExtra("login_new_user_from", 3);
                in.putExtra("is_bind_or_login", 2);
                // Passes the token from the token client's user form so the bind screen can use
                // it.
                in.putExtra("bind_phone_token", getTokenClient().getUserForm().getToken());
                in.setClass(ChangePhoneActivity.this, BindPhoneActivity.class);
                startActivityForResult(in, CODE_CHANGE_PHONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass, so a cancel or a missing intent leaves the old number shown.
        if (requestCode == CODE_CHANGE_PHONE && resultCode == RESULT_OK && data != null) {
            String phone = data.getStringExtra("new_phone_number");
            phoneTxt.setText(phone);
        }
    }

    private void initActionbar() {
        View actionBarView = mToolBar.findViewById(R.id.change_phone_number_actionbar);
        ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.actionbar_back_button);
        TextView title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.change_phone_number));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set even when no change was made, so the result alone does not show
                // whether the number changed.
                setResult(RESULT_OK);
                finish();
            }
        });

    }
}
