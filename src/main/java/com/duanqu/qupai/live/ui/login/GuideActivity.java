/*
 * Shows a four-page swipeable intro with a radio-group page indicator kept in sync by the
 * page-change listener. Tapping the mask button ends the guide: it reads saved user info from
 * disk, opens the home screen when something is found and the login screen otherwise, plays a fade
 * transition and finishes. The back button is shown only when the Intent carries an action, and it
 * simply finishes.
 */
package com.duanqu.qupai.live.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.guide.GuidePageFragment;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Name: com.duanqu.qupai.live.ui.login.GuideActivity
 * Description:首次登陆的引导页
 **/
public class GuideActivity extends FragmentActivity {
    private ViewPager _Pager;
    private GuidePageAdapter _PagerAdapter;
    private RadioGroup _PageSelector;
    private Button _MaskBtn;
    private String action;

    /**
     * Static slots filled by GuidePageAdapter.setPageData. As a static nested class, the adapter
     * can reach only static fields of the outer class, and each setPageData call replaces them.
     */
    private static GuidePageFragment firstFragment;
    private static GuidePageFragment secondFragment;
    private static GuidePageFragment thirdFragment;
    private static GuidePageFragment fourthFragment;

    private View.OnClickListener _EndButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Any non-null object read from the user-info path counts as a saved login; a null
            // result sends the user to the login screen.
            Object obj = SerializeObject.ReadSetting(new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(GuideActivity.this)));
            if (obj != null) {
                startActivity(new Intent(GuideActivity.this, LiveHomeActivity.class));
                overridePendingTransition(R.anim.exit_alpha_in, R.anim.exit_alpha_out);
            } else {
                startActivity(new Intent(GuideActivity.this, LiveLoginActivity.class));
                overridePendingTransition(R.anim.exit_alpha_in, R.anim.exit_alpha_out);
            }
            finish();
        }
    };
    private final ViewPager.OnPageChangeListener _OnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int index) {
            // Maps page index 0 to 3 to its radio button. With four pages no other index arrives,
            // and -1 would clear the check.
            int id = -1;
            switch(index){
                case 0:
                    id = R.id.guide_option_0;
                    break;
                case 1:
                    id = R.id.guide_option_1;
                    break;
                case 2:
                    id = R.id.guide_option_2;
                    break;
                case 3:
                    id = R.id.guide_option_3;
                    break;
            }
            _PageSelector.check(id);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    private final View.OnClickListener _BackButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.guide);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this._Pager = (ViewPager) this.findViewById(R.id.pager);
        this._MaskBtn = (Button) findViewById(R.id.guide_mask);
        this._MaskBtn.setOnClickListener(_EndButtonOnClickListener);
        this._PagerAdapter = new GuidePageAdapter(getSupportFragmentManager());
        // setPageData must run before setAdapter so the pager sees all four pages; calling it
        // again would append four more.
        this._PagerAdapter.setPageData();
        this._Pager.setAdapter(this._PagerAdapter);
        this._Pager.setOnPageChangeListener(_OnPageChangeListener);
        this._PageSelector = (RadioGroup) this.findViewById(R.id.guide_option);
        View btn_back = this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(_BackButtonOnClickListener);
        action = getIntent().getAction();
        // A launch without an Intent action hides the back button, leaving the mask button as the
        // only on-screen way out.
        if (action == null)
            btn_back.setVisibility(View.GONE);
        // The first option is checked by hand because ViewPager does not call onPageSelected for
        // the initial page.
        this._PageSelector.check(R.id.guide_option_0);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * FragmentPagerAdapter reuses fragments already attached in the FragmentManager, so after
     * recreation the pager may show restored fragments rather than the ones in _List.
     */
    private static class GuidePageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> _List = new ArrayList<Fragment>();

        public GuidePageAdapter(final FragmentManager fm) {
            super(fm);
        }

        public void setPageData() {

            firstFragment = new GuidePageFragment();
            secondFragment = new GuidePageFragment();
            thirdFragment= new GuidePageFragment();
            fourthFragment = new GuidePageFragment();

            _List.add(firstFragment);
            _List.add(secondFragment);
            _List.add(thirdFragment);
            _List.add(fourthFragment);
        }

        @Override
        public Fragment getItem(final int i) {
            // The pager supplies i in the range 0 to getCount() - 1.
            return _List.get(i);
        }

        @Override
        public int getCount() {
            return _List.size();
        }

    }

}
