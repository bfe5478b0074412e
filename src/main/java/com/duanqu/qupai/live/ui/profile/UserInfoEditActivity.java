/*
 * Edits the signed-in user's avatar, nickname, signature and gender. start passes the current
 * values as extras; initData fills the views from them, and the picture dialog fills mAvatarFile.
 * Focus, touch and gender listeners switch which text field can be edited, and setNameAndSignature
 * returns both fields to their right-aligned, non-editable look. Save checks the nickname and
 * sends all four values through UserInfoEditLoader. On success, observers added with
 * registerEditInfoUpdateObserver are notified and the screen closes.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.UserInfoEditLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.PicSelectDialogUtils;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is its own focus, touch and gender-change listener, and each callback dispatches on
 * the view or checked id.
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnFocusChangeListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    protected Toolbar mToolBar;

    /**
     * Keys written by start and read by initData; a missing gender reads as -1.
     */
    public static final String EXTRA_AVATAR_URL = "edit_info_avatar_url";
    public static final String EXTRA_NICKNAME = "edit_info_nickname";
    public static final String EXTRA_SIGNATURE = "edit_info_signature";
    public static final String EXTRA_GENDER = "edit_info_gender";

    private CircularImageView editAvatar;
    private EmojiconEditText editNickName;
    private EmojiconEditText editSignature;
    private RadioGroup genderGroup;

    /**
     * 选中的gender
     */
    private int gender;
    /**
     * Stays null until a photo is picked, and is sent as the fourth update value either way.
     */
    private File mAvatarFile;

    private String mAvatarUrl;

    private PicSelectDialogUtils picDialog;

    /**
     * Observable.notifyObservers() forwards to notifyObservers(null), so this override also covers
     * the no-argument call made after a successful save.
     */
    private Observable editInfoObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            // Observable delivers nothing unless the changed flag is set first.
            setChanged();
            super.notifyObservers(data);
        }
    };

    private LiveViewerForm mInfoForm;

    public ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Avatar images are cached in memory only and decoded at full ARGB_8888 quality.
     */
    public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * A null info adds no extras, so the form opens empty with no gender selected.
     */
    public static void start(Context context, LiveViewerForm info) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        if (info != null) {
            intent.putExtra(EXTRA_AVATAR_URL, info.getAvatar());
            intent.putExtra(EXTRA_NICKNAME, info.getNickName());
            intent.putExtra(EXTRA_SIGNATURE, info.getSignature());
            intent.putExtra(EXTRA_GENDER, info.getSex());
        }
        context.startActivity(intent);
    }

    /**
     * Observers receive an update only after a save succeeds; the data passed to them is null.
     */
    public void registerEditInfoUpdateObserver(Observer observer) {
        editInfoObservable.addObserver(observer);
    }

    public void unRegisterEditInfoUpdateObserver(Observer observer) {
        editInfoObservable.deleteObserver(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_editinfo);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        initActionbar();
        initView();
        initData();
    }

    private void initView() {
        editAvatar = (CircularImageView) findViewById(R.id.activity_editinfo_logo);
        editNickName = (EmojiconEditText) findViewById(R.id.activity_editinfo_edit_nickname);
        editSignature = (EmojiconEditText) findViewById(R.id.activity_editinfo_signature);
        genderGroup = (RadioGroup) findViewById(R.id.activity_editinfo_gendergroup);
        genderGroup.setOnCheckedChangeListener(this);
        editNickName.setOnFocusChangeListener(this);
        editNickName.setOnTouchListener(this);

        editSignature.setOnFocusChangeListener(this);
        editSignature.setOnTouchListener(this);

        FrameLayout avatarLayout = (FrameLayout) findViewById(R.id.activity_editinfo_logolayout);
        avatarLayout.setOnClickListener(avatarListener);
    }

    /**
     * Empty or missing strings leave the matching view unchanged rather than setting blank text.
     */
    private void initData() {
        String avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR_URL);
        String nickName = getIntent().getStringExtra(EXTRA_NICKNAME);
        String signature = getIntent().getStringExtra(EXTRA_SIGNATURE);
        int sex = getIntent().getIntExtra(EXTRA_GENDER, -1);

        if (!TextUtils.isEmpty(avatarUrl)) {
            mImageLoader.displayImage(avatarUrl, new CircularImageViewAware(editAvatar),
                    mOptionsUserIcon);
        }
        if (!TextUtils.isEmpty(nickName)) {
            editNickName.setText(nickName);
        }
        if (!TextUtils.isEmpty(signature)) {
            editSignature.setText(signature);
        }

        // 0 = female, 1 = male, -1 = not set
        if (sex == 0) {
            genderGroup.check(R.id.activity_editinfo_female);
            gender = 0;
        } else if (sex == 1) {
            genderGroup.check(R.id.activity_editinfo_male);
            gender = 1;
        } else {
            gender = -1;
        }
    }

    private void setCoverLayout() {
        // The chosen photo comes back through picListener.
        picDialog = new PicSelectDialogUtils(this, picListener);
        picDialog.setTarget(1);
        picDialog.showDialog();
    }

    private PicSelectDialogUtils.OnPhotoSelectedListener picListener = new PicSelectDialogUtils.OnPhotoSelectedListener() {

        @Override
        public void onPhotoSelectSuccess(File mPhotoFile, Bitmap mBitmap) {
            // Keeps the picked file for upload and shows the decoded bitmap at once.
            mAvatarFile = mPhotoFile;
            mAvatarUrl = mAvatarFile.getAbsolutePath();
            editAvatar.setImageBitmap(mBitmap);
            BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath());
        }

        @Override
        public void onPhotoSelectFailed() {

        }
    };

    private View.OnClickListener avatarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UmengTrackingAgent.getInstance(UserInfoEditActivity.this).sendEvent(
                    "edit_avatar");
            setCoverLayout();
        }
    };

    private LoadListener updateListener = new LoadListener() {

        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            // Observers are notified before the keyboard is hidden and the screen finishes.
            editInfoObservable.notifyObservers();
            hideSoftInput();
            finish();
        }

        @Override
        public void onLoadError(int errorCode, Object result, DataLoader.LoadType operation) {
            // On failure only a toast is shown, so the edits stay on screen and save can be
            // pressed again.
            ToastUtil.showToast(UserInfoEditActivity.this, R.string.update_error, Gravity.BOTTOM);
        }
    };

    private void updateUserInfo() {
        // The loader receives the values as a positional list: nickname, signature, gender, then
        // the avatar file.
        List<Object> extra = new ArrayList<Object>();
        extra.add(editNickName.getText().toString());
        extra.add(editSignature.getText().toString());
        extra.add(gender);
        extra.add(mAvatarFile);
        UserInfoEditLoader logoutLoader = new UserInfoEditLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
        logoutLoader.init(updateListener, null, extra);
        logoutLoader.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are forwarded. picDialog is null if setCoverLayout has not run
        // on this instance, so a dialog with the same listener and target is built just to handle
        // the result.
        if (resultCode == Activity.RESULT_OK) {
            if (picDialog == null) {
                picDialog = new PicSelectDialogUtils(this, picListener);
                picDialog.setTarget(1);
            }
            picDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.activity_editinfo_edit_nickname:
                // On gaining focus the field is left-aligned, the cursor moves to the end and the
                // keyboard is forced open; on losing focus both fields return to display mode.
                if (hasFocus) {
                    editNickName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    editNickName.setSelection(editNickName.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    setNameAndSignature();
                }
                break;
            case R.id.activity_editinfo_signature:
                if (hasFocus) {
                    // The signature keeps only left alignment, with no vertical centring, unlike
                    // the nickname above.
                    editSignature.setGravity(Gravity.LEFT);
                    editSignature.setSelection(editSignature.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    setNameAndSignature();
                }
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch makes the touched field focusable and the other one not, so only one field is
        // editable at a time. Returning false lets the EditText still handle the touch and take
        // focus.
        switch (v.getId()) {
            case R.id.activity_editinfo_edit_nickname:
                UmengTrackingAgent.getInstance(this).sendEvent(
                        "edit_nickname");
                editNickName.setFocusable(true);
                editNickName.setFocusableInTouchMode(true);
                editSignature.setFocusable(false);
                break;
            case R.id.activity_editinfo_signature:
                UmengTrackingAgent.getInstance(this).sendEvent(
                        "edit_signature");
                editSignature.setFocusable(true);
                editSignature.setFocusableInTouchMode(true);
                editNickName.setFocusable(false);
                break;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activity_editinfo_male:
                UmengTrackingAgent.getInstance(this).sendEvent(
                        "edit_male");
                // Any open text edit is closed first. check with the id that is already checked
                // returns without firing this listener again, so there is no loop.
                setNameAndSignature();
                genderGroup.check(R.id.activity_editinfo_male);
                gender = 1;
                break;
            case R.id.activity_editinfo_female:
                UmengTrackingAgent.getInstance(this).sendEvent(
                        "edit_female");
                setNameAndSignature();
                genderGroup.check(R.id.activity_editinfo_female);
                gender = 0;
                break;
        }
    }

    public void setNameAndSignature() {
        // Restores the display look: right-aligned, not focusable, with the signature trimmed and
        // passed through DataUtils.replaceEnterToBlank before the keyboard is hidden.
        editSignature.setGravity(Gravity.RIGHT);
        editNickName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editNickName.setFocusable(false);
        editSignature.setFocusable(false);
        editSignature.setText(DataUtils.replaceEnterToBlank(editSignature.getText().toString()
                .trim()));
        hideSoftInput();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The nickname field's window token is used whichever field had focus, because both fields
        // are in the same window.
        imm.hideSoftInputFromWindow(editNickName.getWindowToken(), 0);
    }

    private void initActionbar() {

        View actionBarView = mToolBar.findViewById(R.id.action_bar_common_layout);
        ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.left_icon);
        TextView title = (TextView) actionBarView.findViewById(R.id.middle_title);
        TextView saveBtn = (TextView) actionBarView.findViewById(R.id.right_text);

        title.setText(getString(R.string.info_edit_header));
        saveBtn.setText(getString(R.string.info_save));
        saveBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(UserInfoEditActivity.this).sendEvent(
                        "edit_back");
                hideSoftInput();
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(UserInfoEditActivity.this).sendEvent(
                        "edit_save");
                String nickName = editNickName.getText().toString().trim();
                // The nickname is trimmed and checked in order: length, then empty, then the
                // reserved official word. For example, "a" gives the length toast, because only
                // lengths 2 to 15 (UTF-16 units) pass, and "   " trims to empty and gives the
                // empty toast. Only a name passing all three checks is saved.
                if (!TextUtils.isEmpty(nickName) && (nickName.length() < 2 || nickName.length() > 15)) {
                    ToastUtil.showToast(UserInfoEditActivity.this, R.string.nick_name_lenght_error);
                } else if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToast(UserInfoEditActivity.this, R.string.nick_name_empty);
                } else if (nickName.contains(getResources().getString(R.string.official))) {
                    ToastUtil.showToast(UserInfoEditActivity.this,
                            R.string.nick_name_cantset_official);
                } else {
                    updateUserInfo();
                }
            }
        });
    }
}
