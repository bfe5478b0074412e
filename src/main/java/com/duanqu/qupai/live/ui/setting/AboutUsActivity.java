/*
 * Shows a screen with the app's current version and a toolbar back button. onCreate applies the
 * font to the layout, installs the toolbar as the action bar, then sets up the toolbar's title and
 * back button before writing the version text. Both init steps look up views, so they depend on
 * the layout already being set.
 */
package com.duanqu.qupai.live.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {

    protected Toolbar mToolBar;

    /**
     * 启动界面
     *
     * @param context
     */
    public static void start(Context context) {
        // The intent carries no extras, because the screen reads everything it shows from
        // resources and DataUtils.
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_about_us_layout);
        // initActionbar searches inside this toolbar, so the toolbar must be assigned before that
        // call.
        mToolBar = (Toolbar) findViewById(R.id.about_us_toolbar);
        setSupportActionBar(mToolBar);
        initActionbar();
        initView();
    }

    private void initView() {
        TextView curVersion = (TextView) findViewById(R.id.about_us_current_version);
        String version = DataUtils.getVersion(getApplicationContext());
        // The version resource is a format string, and the fetched version fills its placeholder.
        curVersion.setText(String.format(getString(R.string.version), version));
    }

    private void initActionbar() {
        View actionBarView = mToolBar.findViewById(R.id.about_us_actionbar_layout);
        ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.actionbar_back_button);
        TextView title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.about_us));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the screen and sets no result for a caller.
                finish();
            }
        });
    }
}
