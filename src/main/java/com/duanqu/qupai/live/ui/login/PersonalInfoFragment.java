/*
 * Shows the profile-completion screen that runs after a login, then submits the profile and
 * returns the resulting LoginForm to the calling activity. The host activity is cast to
 * platListener, which supplies the platform number and the third-party token data. Platform 1 and
 * 2 start a fetch that prefills the nickname, gender and (platform 1 only) avatar URL. The user
 * can pick a photo through PicSelectDialogUtils. Pressing Next validates the fields, disables the
 * button and posts them through CompleteUserInfoLoader. Its callback re-enables the button and, on
 * success, saves the user, sets the new-user flag and finishes the activity with RESULT_OK.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.dao.bean.UserSubmit;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.ErrorCodeUtil;
import com.duanqu.qupai.live.utils.GetQQUserInfo;
import com.duanqu.qupai.live.utils.GetSinaUserInfo;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.live.utils.PicSelectDialogUtils;
import com.duanqu.qupai.live.widget.ResizeLayout;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.third.R;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {

    private static final int NICKNAME_MIN_LENGTH = 2;   //昵称最小长度为2
    private CircularImageView mAvatar;
    private EditText mNickName;
    private TextView mErrorTxt;
    private CheckBox mManCb;
    private CheckBox mFaleCb;
    private Button mNextBtn;

    /**
     * Gender code sent to the server: 1 for male, 0 for female, -1 when the third-party value
     * matched neither; it stays 0 until a fetch or a checkbox sets it.
     */
    private int mGender;

    /**
     * Both come from the fragment arguments; they are submitted only on platform 3 and handed back
     * to the host on error 20105.
     */
    private String mStateCode;
    private String mPhone;

    private static final int PLAT_FORM_ANDROID = 1;
    /**
     * Value written under the is_new_user global key after a successful submit.
     */
    private static final int IS_NEW_USER_REGISTER = 0;   //登录成功后，是否为首次登录，新用户注册后，为首次登录

    private LinearLayout inputLayout;

    private GetSinaUserInfo sinaInfo;   //获取新浪用户信息
    private GetQQUserInfo qqInfo;      //获取QQ用户信息

    private CompleteUserInfoLoader completeLoader;      //完善用户信息

    private PicSelectDialogUtils picDialog;             //头像选取框
    private File mAvatarFile;
    /**
     * Only the platform-1 fetch sets this, so on other platforms the avatar check passes only
     * after the user picks a photo.
     */
    private String mAvatarUrl;                //从第三方获取的头像地址
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStateCode = bundle.getString("stateCode");
            mPhone = bundle.getString("phoneNumber");
        }
        setHasOptionsMenu(true);        //设置activity中有菜单
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is the host activity and is cast to platListener later, so any host that
        // doesn't implement it fails with ClassCastException in initViewConfig.
        mContext = getActivity();
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.personal_info, container, false);
        mAvatar = (CircularImageView) view.findViewById(R.id.personinfo_head_img_cir);
        mNickName = (EditText) view.findViewById(R.id.personinfo_name_edt);
        mErrorTxt = (TextView) view.findViewById(R.id.personinfo_error_txt);
        mManCb = (CheckBox) view.findViewById(R.id.personinfo_man_cb);
        mFaleCb = (CheckBox) view.findViewById(R.id.personinfo_fale_cb);
        mNextBtn = (Button) view.findViewById(R.id.personinfo_next_btn);
        ImageView backBtn = (ImageView) view.findViewById(R.id.personinfo_back_img);

        mAvatar.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mManCb.setOnCheckedChangeListener(this);
        mFaleCb.setOnCheckedChangeListener(this);
        mManCb.setOnTouchListener(this);
        mFaleCb.setOnTouchListener(this);
        // The watcher is attached before any prefill, so setText from a fetch callback also runs
        // it and enables Next.
        mNickName.addTextChangedListener(nameWatch);

        mNickName.setFocusable(true);
        mNickName.setFocusableInTouchMode(true);
        mNickName.requestFocus();

        mNextBtn.setOnTouchListener(this);
        // Next starts disabled and is enabled only by a successful fetch or by a non-empty
        // nickname.
        mNextBtn.setEnabled(false);

        // The fetch must start after the views are bound, because its callbacks write straight
        // into them.
        initViewConfig();
        initResize(view);
        return view;
    }

    //从第三方平台初始化用户信息，包括头像地址、昵称、性别
    private void initViewConfig() {
        // Platform 1 selects the Sina fetch and 2 the QQ fetch; any other value (such as 3, the
        // phone path) fetches nothing and leaves all fields empty.
        final int platForm = ((platListener) mContext).getPlatForm();
        if (platForm == PLAT_FORM_ANDROID) {
            getSinaUserInfo();
        } else if (platForm == 2){
            getQQUserInfo();
        }
    }

    private void getSinaUserInfo() {
        UserSubmit info = ((platListener) mContext).getThirdPlatInfo();
        sinaInfo = new GetSinaUserInfo(mContext);
        sinaInfo.setParams(info.getAccessToken(), info.getOpenUid());
        sinaInfo.setListener(sinaListener);
        sinaInfo.exec();
    }

    private void getQQUserInfo() {
        UserSubmit info = ((platListener) mContext).getThirdPlatInfo();
        qqInfo = new GetQQUserInfo(mContext);
        qqInfo.setParams(info.getAccessToken(), info.getOpenUid());
        qqInfo.setListener(qqListener);
        qqInfo.exec();
    }

    //从新浪微博获取注册用户信息的回调函数
    private GetSinaUserInfo.SinaInfoListener sinaListener = new GetSinaUserInfo.SinaInfoListener() {
        @Override
        public void onSuccess(String avatarUrl, String nickName, String gender) {
            mNextBtn.setEnabled(true);
            mAvatarUrl = avatarUrl;
            // The URL is kept in mAvatarUrl as well, so the profile can be submitted without a
            // local photo file.
            ImageLoader.getInstance().displayImage(avatarUrl, new CircularImageViewAware(mAvatar));
            mNickName.setText(nickName);
            // Checking a box fires onCheckedChanged, which also sets mGender and clears the other
            // box; the assignment here additionally covers the -1 case, where no box is checked.
            if (gender.equals("m")) {
                mManCb.setChecked(true);
                mGender = 1;
            } else if (gender.equals("f")) {
                mFaleCb.setChecked(true);
                mGender = 0;
            } else {
                mGender = -1;
            }
        }

        @Override
        public void onFailed() {
            ToastUtil.showToast(mContext, R.string.live_register_get_info_failed);
        }
    };

    //从QQ获取用户信息的回调函数
    private GetQQUserInfo.QQInfoListener qqListener = new GetQQUserInfo.QQInfoListener() {
        @Override
        public void onSuccess(String avatar, String nickName, String gender) {
            mNextBtn.setEnabled(true);

            mNickName.setText(nickName);
            // QQ reports gender as display text, so it is compared against the localized male and
            // female resource strings rather than fixed codes.
            if (gender.equals(getGenderStr(R.string.live_register_male))) {
                mManCb.setChecked(true);
                mGender = 1;
            } else if (gender.equals(getGenderStr(R.string.live_register_female))) {
                mFaleCb.setChecked(true);
                mGender = 0;
            } else {
                mGender = -1;
            }
        }

        @Override
        public void onFailed() {
            ToastUtil.showToast(mContext, R.string.live_register_get_info_failed);
        }
    };

    /**
     * Returns an empty string when the fragment is not attached, because Fragment.getResources
     * throws IllegalStateException in that state.
     */
    private String getGenderStr(int id) {
        String gender = "";
        if (isAdded()) {
            gender = getResources().getString(id);
        }
        return gender;
    }

    private void initResize(View view) {
        inputLayout = (LinearLayout) view.findViewById(R.id.personinfo_input_ly);
        ResizeLayout resizeLayout = (ResizeLayout) view.findViewById(R.id.personinfo_page_app);
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // 100 marks a layout that kept or gained height; 200 marks one that shrank, and
                // arg2 carries the new height for the handler.
                int change = 100;
                if (h < oldh) {  //若当前屏幕改变后的高度小于原屏幕高度
                    change = 200;
                }
                Message msg = new Message();
                msg.what = 32;
                msg.arg1 = change;
                msg.arg2 = h;
                // Posting through the handler defers the padding change to a later main-thread
                // pass instead of applying it during the resize callback.
                mHandler.sendMessage(msg);
            }
        });
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 32:
                    int change = msg.arg1;
                    // On growth the top padding is reset to 0 and the inputs return to their
                    // place.
                    if (change == 100) {
                        inputLayout.setPadding(inputLayout.getPaddingLeft(), 0, inputLayout.getPaddingRight(),
                                inputLayout.getPaddingBottom());
                    } else {
                        int height = msg.arg2;
                        // On shrink the form is pulled up by how far 388dp exceeds the new height:
                        // at density 2, max is 776px, so a height of 600px gives padding top -176;
                        // a height of 776px or more changes nothing.
                        int max = DataUtils.dip2px(getActivity(), 388.0F);
                        int offset = 0;
                        if (max > height)
                            offset = max - height;
                        if (offset > 0)
                            inputLayout.setPadding(inputLayout.getPaddingLeft(), -offset,
                                    inputLayout.getPaddingRight(), inputLayout.getPaddingBottom());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        // Cancelling here stops the submit callback from touching the UI or finishing the activity
        // once the fragment is stopped.
        if (completeLoader != null) {
            completeLoader.cancel();
        }
        super.onStop();
    }

    //弹出头像选取框
    private void setCoverLayout() {
        picDialog = new PicSelectDialogUtils(this, picListener);
        // Target 0 is also used when the helper is rebuilt in onActivityResult, so both instances
        // behave the same.
        picDialog.setTarget(0);
        picDialog.showDialog();
    }

    private void completeUserInfo() {
        final int platForm = ((platListener) mContext).getPlatForm();
        UserSubmit info = ((platListener) mContext).getThirdPlatInfo();
        String accessToken = info.getAccessToken();
        String openUid = info.getOpenUid();
        String expires = info.getExpiresDate();
        String openNickName = info.getOpenNickName();
        // Positional list: platform, the constant 1, trimmed nickname, gender, avatar file, avatar
        // URL, then state code and phone for platform 3, otherwise openUid, token, expiry and open
        // nickname.
        ArrayList<Object> parms = new ArrayList<>();
        parms.add(platForm);
        parms.add(PLAT_FORM_ANDROID);
        parms.add(mNickName.getText().toString().trim());
        parms.add(mGender);
        parms.add(mAvatarFile);
        parms.add(mAvatarUrl);
        if (platForm == 3) {
            parms.add(mStateCode);
            parms.add(mPhone);
        } else {
            parms.add(openUid);
            parms.add(accessToken);
            parms.add(expires);
            parms.add(openNickName);
        }

        // One loader is reused across submits; init rebinds the listener and parameters before
        // each reload.
        if (completeLoader == null) {
            completeLoader = new CompleteUserInfoLoader(null, LiveHttpConfig.getInstance(getActivity()));
        }
        completeLoader.init(completeListener, null, parms);
        completeLoader.reload();
    }

    private LoadListener completeListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object o, int statecode, DataLoader.LoadType loadType) {
            // Re-enabled on both outcomes, because onClick disabled the button before the submit.
            mNextBtn.setEnabled(true);
            // A null result leaves the screen open with no message shown.
            if (o != null) {
                LoginForm user = (LoginForm) o;
                // The user is saved to the local user-info file before the result intent is sent.
                SerializeObject.WriteSettings(user, new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(mContext)));
                LiveAppGlobalSetting globalSetting = new LiveAppGlobalSetting(mContext);
                globalSetting.saveGlobalConfigItem("com.duanqu.qupai.register.is_new_user", IS_NEW_USER_REGISTER);
                Intent intent = new Intent();
                intent.putExtra("loginForm", (LoginForm) o);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
            mNextBtn.setEnabled(true);
            mErrorTxt.setVisibility(View.VISIBLE);
            ErrorCodeUtil.errorCodeSet(mErrorTxt, i);
            // Only this code sends the user back through the host, using the stored state code and
            // phone; other codes only show their text in mErrorTxt.
            if (i == 20105) {
                ((platListener) getActivity()).changerFragment(mStateCode, mPhone);
            }
        }
    };

    //检测头像、昵称和性别是否有效
    private boolean checkUserInfoValid() {
        // Checks run in a fixed order (avatar, non-empty nickname, at least 2 characters, no app
        // name, a gender box checked), and only the first failure is shown. For example, "A" with
        // an avatar gives the length error, and the gender check is never reached.
        boolean flg = false;
        if (mAvatarFile != null || !TextUtils.isEmpty(mAvatarUrl)) {
            String nickName = mNickName.getText().toString().trim();
            if (!nickName.isEmpty()) {
                if (nickName.length() >= NICKNAME_MIN_LENGTH) {
                    if (!nickName.contains(getResources().getString(R.string.app_name))) {
                        if (mManCb.isChecked() || mFaleCb.isChecked()) {
                            flg = true;
                        } else {
                            mErrorTxt.setVisibility(View.VISIBLE);
                            mErrorTxt.setText(R.string.live_register_gender_format_error);
                        }
                    } else {
                        mErrorTxt.setVisibility(View.VISIBLE);
                        mErrorTxt.setText(R.string.live_register_nickname_app_name_include);
                    }
                } else {
                    mErrorTxt.setVisibility(View.VISIBLE);
                    mErrorTxt.setText(R.string.live_register_nickname_format_length_error);
                }
            } else {
                mErrorTxt.setVisibility(View.VISIBLE);
                mErrorTxt.setText(R.string.live_register_nickname_format_empty_error);
            }
        } else {
            mErrorTxt.setVisibility(View.VISIBLE);
            mErrorTxt.setText(R.string.live_register_avatar_error);
        }

        return flg;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personinfo_back_img:
                onBackPressed();
                break;
            case R.id.personinfo_head_img_cir:
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("info_avatar");
                // The keyboard is hidden before the picker dialog opens so the two do not overlap.
                hideSoftInput();
                setCoverLayout();
                break;
            case R.id.personinfo_next_btn:
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("info_submit");
                hideSoftInput();
                if (checkUserInfoValid()) {
                    // Disabling before the request blocks a second submit until completeListener
                    // answers.
                    mNextBtn.setEnabled(false);
                    completeUserInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.personinfo_man_cb:
                hideSoftInput();
                if (b) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("info_male");
                    mManCb.setChecked(true);
                    mFaleCb.setChecked(false);
                    mGender = 1;
                }
                break;
            case R.id.personinfo_fale_cb:
                hideSoftInput();
                if (b) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("info_female");
                    mFaleCb.setChecked(true);
                    mManCb.setChecked(false);
                    mGender = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取消所有正在进行的加载任务
     */
    private void cancelLoader() {
        // Cancels every loader that was created; fetchers for a platform that never ran are still
        // null and are skipped.
        if (qqInfo != null) {
            qqInfo.cancel();
        }
        if (sinaInfo != null) {
            sinaInfo.cancel();
        }
        if (completeLoader != null) {
            completeLoader.cancel();
        }
    }

    private void hideSoftInput() {
        mNickName.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the nickname field because that field held focus;
        // HIDE_NOT_ALWAYS leaves a keyboard open that the user forced.
        imm.hideSoftInputFromWindow(mNickName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Pending fetches and the submit are cancelled before finishing, so no callback runs against a
     * finished activity; no result is set.
     */
    public void onBackPressed() {
        cancelLoader();
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful picker results are forwarded. The helper is rebuilt when picDialog is
        // null so it can still deliver the photo through picListener.
        if (resultCode == Activity.RESULT_OK) {
            if (picDialog == null) {
                picDialog = new PicSelectDialogUtils(this, picListener);
                picDialog.setTarget(0);
            }
            picDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    //头像图片选择器回调函数
    private PicSelectDialogUtils.OnPhotoSelectedListener picListener = new PicSelectDialogUtils.OnPhotoSelectedListener() {
        @Override
        public void onPhotoSelectSuccess(File photoFile, Bitmap bitmap) {
            // Setting the file satisfies the avatar check in checkUserInfoValid, even when no URL
            // was fetched.
            mAvatarFile = photoFile;
            mAvatar.setImageBitmap(bitmap);
            BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        }

        @Override
        public void onPhotoSelectFailed() {
        }
    };

    private TextWatcher nameWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clearing the field disables Next immediately, and afterTextChanged re-enables it for
            // any non-empty text. Length and content are checked only on submit.
            if (mNickName.getText().toString().isEmpty()) {
                mNextBtn.setEnabled(false);
                mNextBtn.setActivated(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!mNickName.getText().toString().isEmpty()) {
                mNextBtn.setEnabled(true);
                mNextBtn.setActivated(true);
            }
        }
    };

    //已选中的性别按钮消费按下事件，避免被取消选中
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns true only for ACTION_DOWN on the gender box that is already checked. This
        // consumes the touch so the tap can't uncheck it, while an unchecked box returns false and
        // lets the click check it. Touches on the Next button pass through untouched.
        boolean flg = false;
        if (view.getId() != R.id.personinfo_name_edt && view.getId() != R.id.personinfo_next_btn) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideSoftInput();
                flg = true;
                if (view.getId() == R.id.personinfo_man_cb) {
                    if (!mManCb.isChecked()) {
                        flg = false;
                    }
                } else if (view.getId() == R.id.personinfo_fale_cb) {
                    if (!mFaleCb.isChecked()) {
                        flg = false;
                    }
                }
            }
        }
        return flg;
    }

    /**
     * The host activity must implement this. It supplies the third-party token data and the
     * platform number (1, 2 or 3 in this class), and it switches fragments when error 20105 is
     * received.
     */
    public static interface platListener {

        public UserSubmit getThirdPlatInfo();

        public int getPlatForm();

        public void changerFragment(String stateCode, String account);
    }
}
