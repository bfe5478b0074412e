/*
 * Collects free-text feedback and sends it to the server, with a live character counter shown as
 * the user types. The send button in the toolbar records a tracking event and checks that the text
 * is not only spaces. It then wraps the text in a one-element parameter list and hands it to
 * sendFeedBack. sendFeedBack waits for the token manager if it is not ready, then builds a
 * FeedBackLoader with the shared feedbackListener. That listener clears the input on success and
 * keeps it on error.
 */
package com.duanqu.qupai.live.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.FeedBackLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity {

    protected Toolbar mToolBar;
    private EditText feedBackTxt;
    private TextView feedBackTxtCnt;
    private TokenClient tokenClient;
    /**
     * One listener instance is reused for every send, so each completed request shows exactly one
     * toast.
     */
    private LoadListener feedbackListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            //提示发送成功并清空输入框
            ToastUtil.showToast(FeedBackActivity.this, getResources().getText(R.string.send_success).toString());
            if (feedBackTxt != null) {
                feedBackTxt.setText("");
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            //提示发送失败，保留输入内容
            ToastUtil.showToast(FeedBackActivity.this, "发送失败");
        }
    };

    /**
     * 启动界面
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_feed_back_layout);
        mToolBar = (Toolbar) findViewById(R.id.about_us_toolbar);
        setSupportActionBar(mToolBar);
        initActionbar();
        initView();
    }

    private void initView() {
        feedBackTxtCnt = (TextView) findViewById(R.id.feed_back_txt_num);
        feedBackTxt = (EditText) findViewById(R.id.feed_back_txt);
        feedBackTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String textStr = feedBackTxt.getText().toString();
                // Counts every character, spaces included, so "hi there" shows 8/140. The 140 is
                // only displayed and is not enforced here.
                feedBackTxtCnt.setText(String.format("%d/140", textStr.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void uploadFeedBack() {
        String feedBackText = feedBackTxt.getText().toString();
        // Only plain spaces are removed for this check, so "   " counts as empty and is rejected.
        // Tabs and newlines are not removed, so a newline-only message passes. The text that gets
        // sent keeps its spaces.
        if (!TextUtils.isEmpty(feedBackText.replaceAll(" ", ""))) {
            // Loader parameters go in as a list, and the feedback text is its only element.
            List<Object> feedBackParams = new ArrayList<>();
            feedBackParams.add(feedBackText);
            sendFeedBack(feedBackParams);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.feedback_content_cannot_not_null));
        }
    }

    private void initActionbar() {
        View actionBarView = mToolBar.findViewById(R.id.feed_back_actionbar);
        ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.actionbar_back_button);
        TextView title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        TextView saveBtn = (TextView) actionBarView.findViewById(R.id.actionbar_save_button);
        // The shared action-bar layout's save button is made visible here and relabelled as send.
        saveBtn.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.feed_back));
        saveBtn.setText(getString(R.string.send));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event fires before validation, so it is recorded even when empty
                // input is then rejected.
                UmengTrackingAgent.getInstance(FeedBackActivity.this).sendEvent("advise_add_submit");
                uploadFeedBack();
            }
        });
    }

    public void sendFeedBack(final List feedBackParams){
        // Stored in a field so the anonymous callback below can reach the same client later.
        tokenClient = getTokenClient();
        // A null token manager means it is not ready yet. The loader is then built in the callback
        // registered with the base activity instead of now.
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initFeedBackLoader(tokenClient, feedBackParams);
                }
            });
        } else {
            initFeedBackLoader(tokenClient, feedBackParams);
        }
    }

    public void initFeedBackLoader(TokenClient tokenClient, List feedBackParams) {
        //创建提交意见反馈的loader
        FeedBackLoader feedbackLoader = new FeedBackLoader(tokenClient,
                LiveHttpConfig.getInstance(tokenClient.getContext()));
        feedbackLoader.init(feedbackListener, null, feedBackParams);
        // reload starts the request, and its outcome comes back through feedbackListener's
        // onLoadEnd or onLoadError.
        feedbackLoader.reload();
    }
}
