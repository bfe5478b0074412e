/*
 * Shows another user's profile by hosting OthersProfileFragment, which receives the uid passed to
 * startActivity as its arguments. The fragment is added only on first creation.
 */
package com.duanqu.qupai.live.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;

/**
 * 用户个人信息页面
 */
public class OtherProfileActivity extends BaseActivity {
    public static final String EXTRA_UID = "extra-uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);

        // A missing extra yields uid 0.
        long uid = getIntent().getLongExtra(EXTRA_UID, 0);

        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = OthersProfileFragment.instantiate(this, OthersProfileFragment.class.getName(), bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.profile, fragment).commit();
        }
    }


    /**
     * Callers should open the page through this method so that the uid is stored under the key
     * that onCreate reads.
     */
    public static void startActivity(Context context, long uid) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }
}
