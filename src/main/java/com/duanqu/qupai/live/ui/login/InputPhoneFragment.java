/*
 * Drives a phone-number screen that collects a country code, phone number and four-digit
 * verification code, then either logs in or binds the number to the current account. Typing a
 * phone number enables the obtain control, which starts ObtainVCodeLoader. A successful request
 * starts a 60-second countdown that mHandler advances once per second. A four-character code
 * enables the next button, which runs the login or bind loader depending on the host's
 * PhoneListener.isBindOrLogin(). The loader listeners either finish the activity with a result or
 * show an error that mHandler hides after two seconds. mHandler also receives keyboard resize
 * messages and shifts the input area.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.CountryCodeForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.BindThirdLoader;
import com.duanqu.qupai.live.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.live.dao.http.loader.UserLoginLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.ErrorCodeUtil;
import com.duanqu.qupai.live.widget.ResizeLayout;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement PhoneListener, because getActivity() is cast to it without a
 * check when submitting and on login error 2004.
 */
public class InputPhoneFragment extends Fragment{
	/**
	 * The next button is enabled only when the code field holds exactly this many characters.
	 */
	private static final int MOBILE_VCODE_LENGTH = 4;
	/**
	 * Countdown start value in seconds, lowered by one on each TIME_COUNT_DELAY tick.
	 */
	private static final int TIME_OUT_MAX_VALUE = 60;
	/**
	 * What-codes for mHandler messages; the keyboard resize message uses the literal 32 instead.
	 */
	private static final int TIME_COUNT_SUBTRACT = 0x10;
	private static final int TIME_COUNT_ERROR_SHOW = 0x11;
	private static final long TIME_COUNT_DELAY = 1000;
	private static final long TIME_ERROR_DELAY = 2000;
	private static final long animation_duration = 100;
	private TextView mStateCodeTxt;
	private EditText mPhoneTxt;
	private EditText mVerifyCodeTxt;
	private TextView mObtainTxt;
	private ImageButton backBtn;
	private ImageButton nextBtn;
	
	private Context mContext;
	private ObtainVCodeLoader obtainLoader;
	private UserLoginLoader userLoginLoader;
	private BindThirdLoader bindThirdLoader;
	private TextView errorTxt;
	
	private LinearLayout mStateCodeLayout;
	private FrameLayout mObtainLayout;
	private LinearLayout inputLayout;
	
	/**
	 * Seconds left before another code can be requested; setTimeText resets it and the
	 * TIME_COUNT_SUBTRACT case lowers it.
	 */
	private int SubtractTimeOut;
	public final static int REQUEST_CODE_CHOOSE_STATE_CODE = 100;
	
	/**
	 * Any successful reply locks the obtain control and starts the countdown, even when no code
	 * comes back. A non-empty string is written into the code field, which fires codeWatch and
	 * enables next if it is four characters long.
	 */
	private LoadListener obtainListener = new LoadListener(){
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			mObtainTxt.setEnabled(false);
			setTimeText();
			String code = (String) data;
			if(code != null && !code.isEmpty()){
				mVerifyCodeTxt.setText(code);
			}else{
				if(isAdded()){
					ToastUtil.showToast(mContext, getResources().getString(R.string.get_vcode_lost), 0, Gravity.CENTER);
				}
			}
		}
		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
			if(errorCode == 20106){
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("login_mobile_error");
			}
			// On failure the control is restored at once with no countdown, so the user can retry
			// immediately.
			mObtainTxt.setEnabled(true);
			mObtainTxt.setText(mContext.getString(R.string.get_verify_code));
			mObtainTxt.setTextColor(mContext.getResources().getColor(R.color.global_red));
			ErrorCodeUtil.errorCodeSet(errorTxt,errorCode);
			setErrorText();
		}
	};
	
	/**
	 * A non-null reply is returned to the caller as a LoginForm under "loginForm" with RESULT_OK.
	 * A null reply only re-enables next.
	 */
	private LoadListener loginListener = new LoadListener(){
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			nextBtn.setEnabled(true);
			if(data != null){
				Intent intent = new Intent();
				intent.putExtra("loginForm", (LoginForm)data);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
			if(errorCode == 20105){
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("login_mobile_code_error");
			}
			nextBtn.setEnabled(true);
			// the phone number is not bound yet: hand over to the next step
			if(errorCode == 2004){
				// Fields are read at the moment of the error, so edits made while the request ran
				// are passed on.
				String mobile = mPhoneTxt.getText().toString();
				String stateCode = mStateCodeTxt.getText().toString();
				String vcode = mVerifyCodeTxt.getText().toString();
				((PhoneListener)getActivity()).changerFragment(stateCode, mobile, vcode);
			}else{
				ErrorCodeUtil.errorCodeSet(errorTxt,errorCode);
				setErrorText();
			}
		}
	};
	
	/**
	 * On success the caller receives the number as typed now under "new_phone_number"; the reply
	 * data is not read.
	 */
	private LoadListener bindListener = new LoadListener(){
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			nextBtn.setEnabled(true);
			Intent intent = new Intent();
			intent.putExtra("new_phone_number", mPhoneTxt.getText().toString());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}

		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
			if(errorCode == 20104){
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("verify_mobile_taken");
			}
			nextBtn.setEnabled(true);
			ErrorCodeUtil.errorCodeSet(errorTxt,errorCode);
			setErrorText();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Every listener below uses mContext, so none of them works before this view is created.
		mContext = getActivity();
		int layout = R.layout.fragment_user_login_phone;
		View view = FontUtil.applyFontByInflate(getActivity(),layout,container, false);
		mStateCodeLayout = (LinearLayout) view.findViewById(R.id.state_code_layout);
		mStateCodeTxt = (TextView) view.findViewById(R.id.check_state_code);
		mPhoneTxt = (EditText) view.findViewById(R.id.phone_number_txt);
		mVerifyCodeTxt = (EditText) view.findViewById(R.id.verify_code_txt);
		mObtainLayout = (FrameLayout) view.findViewById(R.id.obtain_code_layout);
		mObtainTxt = (TextView) view.findViewById(R.id.obtain_text);
		backBtn = (ImageButton) view.findViewById(R.id.back_button);
		nextBtn = (ImageButton) view.findViewById(R.id.next_button);
		errorTxt = (TextView) view.findViewById(R.id.error_text);
		
		mPhoneTxt.addTextChangedListener(phoneWatch);
		mPhoneTxt.setFocusable(true);
		mPhoneTxt.setFocusableInTouchMode(true);
		mPhoneTxt.requestFocus();
		mVerifyCodeTxt.addTextChangedListener(codeWatch);
		
		mStateCodeLayout.setOnClickListener(stateClickListener);
		mObtainLayout.setOnClickListener(obtainClickListener);
		backBtn.setOnClickListener(backBtnListener);
		nextBtn.setOnClickListener(nextBtnListener);
		// Stays disabled until codeWatch sees a full-length code.
		nextBtn.setEnabled(false);
		initResize(view);
		initStateCode();
		// Runs after initStateCode, so a stateCode argument replaces the mainland default set
		// synchronously when no SIM is ready.
		initPhoneNumber();
		return view;
	}
	
	/**
	 * Turns each size change of the root layout into message 32. arg1 is 200 when the height
	 * shrank and 100 otherwise, and arg2 is the new height, so the handler can move the input
	 * area.
	 */
	private void initResize(View view) {
		inputLayout = (LinearLayout) view.findViewById(R.id.input_layout);
		ResizeLayout rootLayout = (ResizeLayout) view.findViewById(R.id.rootview);
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 100: layout grew (keyboard hidden), 200: layout shrank (keyboard shown)
				int change = 100;
				if(h < oldh){
					change = 200;
				}
				Message msg = new Message();
				msg.what = 32;
				msg.arg1 = change;
				msg.arg2 = h;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Reads the "stateCode" and "phoneNumber" arguments. Setting a non-empty phone number fires
	 * phoneWatch, which enables the obtain control.
	 */
	private void initPhoneNumber() {
		Bundle bundle = getArguments();
		if(bundle == null){
			return;
		}else{
			mStateCodeTxt.setText(bundle.getString("stateCode"));
			mPhoneTxt.setText(bundle.getString("phoneNumber"));
		}
	}

	/**
	 * With a ready SIM, the code is filled in by the task callback. Otherwise the mainland China
	 * string is shown.
	 */
	private void initStateCode() {
		boolean isSIMCardReady = MobileUtil.isSimCardReady(mContext);
		if(isSIMCardReady){
			ObtainStateCodeTask stateCodeTask = new ObtainStateCodeTask(mContext, false, new ObtainStateCodeTask.StateCodeCallback() {
				@Override
				public void getStateCode(String mStateCode) {
					mStateCodeTxt.setText(mStateCode);
				}
				@Override
				public void getStateDataList(List<CountryCodeForm> dataList) {
				}
			});
			stateCodeTask.execute();
		}else{
			mStateCodeTxt.setText(R.string.mainland_china);
		}
	}

	/**
	 * Only the code request is cancelled here; a login or bind request still in flight is left
	 * running.
	 */
	@Override
	public void onStop() {
		if(obtainLoader != null){
			obtainLoader.cancel();
		}
		super.onStop();
	}
	
	private View.OnClickListener stateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent(mContext, ChooseStateCodeActivity.class);
			// The chosen code comes back through onActivityResult under the same request code.
			startActivityForResult(in, REQUEST_CODE_CHOOSE_STATE_CODE);
		}
	};
	
	private View.OnClickListener obtainClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The control is disabled as soon as it is clicked and stays so while sending and
			// counting down, so repeated taps cannot send duplicate requests.
			if(mObtainTxt.isEnabled()){
				// The tracking event fires only when the label reads obtain_code, which the
				// handler sets when a countdown ends.
				if(mObtainTxt.getText().toString().equals(getString(R.string.obtain_code))){					
					UmengTrackingAgent.getInstance(getActivity()).sendEvent("login_mobile_code_new");
				}
				mVerifyCodeTxt.setFocusable(true);
				mVerifyCodeTxt.setFocusableInTouchMode(true);
				mVerifyCodeTxt.requestFocus();
				mObtainTxt.setEnabled(false);
				mObtainTxt.setText(getString(R.string.sending));
				mObtainTxt.setTextColor(mContext.getResources().getColor(R.color.global_text_light));
				obtainVCode();
			}
		}
	};
	
	private View.OnClickListener backBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View btn) {
			UmengTrackingAgent.getInstance(getActivity()).sendEvent("login_mobile_back");
			AnimationUtil.imageZoomInAnimation(backBtn, animation_duration, new AnimationUtil.LiveAnimationListener() {
				@Override
				public void animationEnd() {
					// Runs after the zoom animation. It cancels a pending code request and logs
					// out of the Tencent session before closing the activity.
					if(obtainLoader != null){
						obtainLoader.cancel();
					}
					String tencentAppId = mContext.getString(R.string.tencent_app_id);
					Tencent mTencent = Tencent.createInstance(tencentAppId, getActivity());
					mTencent.logout(getActivity());
					getActivity().finish();
				}
			});
		}
	};
	
	private View.OnClickListener nextBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UmengTrackingAgent.getInstance(getActivity()).sendEvent("login_mobile_yes");
			AnimationUtil.imageZoomInAnimation(nextBtn, animation_duration, new AnimationUtil.LiveAnimationListener() {
				@Override
				public void animationEnd() {
					hideSoftInput();
					// Rechecked after the animation so that taps made during it cannot submit
					// twice. Next stays disabled until a listener callback re-enables it.
					if(nextBtn.isEnabled()){
						nextBtn.setEnabled(false);
						// A return value of 1 selects login; any other value selects binding.
						if(((PhoneListener)getActivity()).isBindOrLogin() == 1){
							userLogin();
						}else{
							userBind();
						}
					}
				}
			});
		}
	};
	
	/**
	 * An empty field disables the obtain control in onTextChanged, and a non-empty one re-enables
	 * it in afterTextChanged.
	 */
	private TextWatcher phoneWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(mPhoneTxt.getText().toString().isEmpty()){
				mObtainTxt.setEnabled(false);
				mObtainTxt.setTextColor(mContext.getResources().getColor(R.color.global_text_light));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(!mPhoneTxt.getText().toString().isEmpty()){
				mObtainTxt.setEnabled(true);
				mObtainTxt.setTextColor(mContext.getResources().getColor(R.color.global_red));
			}
		}
	};
	
	/**
	 * Next is disabled when the field empties and enabled only at exactly MOBILE_VCODE_LENGTH
	 * characters. Other lengths leave its current state unchanged.
	 */
	private TextWatcher codeWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(mVerifyCodeTxt.getText().toString().isEmpty()){				
				nextBtn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			if(!mVerifyCodeTxt.getText().toString().isEmpty() && mVerifyCodeTxt.getText().toString().length() == MOBILE_VCODE_LENGTH){
				nextBtn.setEnabled(true);
			}
		}
	};
	
	
	
	/**
	 * Contract with the host activity. isBindOrLogin selects the request, getToken supplies the
	 * last bind parameter, and changerFragment receives the entered values when login answers
	 * 2004.
	 */
	public interface PhoneListener{
		public int isBindOrLogin();
		public String getToken();
		public void changerFragment(String stateCode,String number,String vCode);
	}
	
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int adjustHeightPx = 0;
			switch (msg.what) {
				case TIME_COUNT_SUBTRACT:
					// Example trace: setTimeText shows 60 and posts an immediate tick that shows
					// 59. One tick follows each second after that until 1 is shown. The next tick
					// takes the else branch, about 59 seconds after the first one.
					if(SubtractTimeOut > 1) {
						SubtractTimeOut = SubtractTimeOut - 1;
						if(isAdded()){
							mObtainTxt.setText(String.format(getString(R.string.countdown), SubtractTimeOut));
							mObtainTxt.setTextColor(mContext.getResources().getColor(R.color.global_text_light));
						}
						mHandler.sendEmptyMessageDelayed(TIME_COUNT_SUBTRACT, TIME_COUNT_DELAY);
					}else{
						mObtainTxt.setEnabled(true);
						if(isAdded()){
							mObtainTxt.setText(getString(R.string.obtain_code));
						}
						// setFlags replaces every paint flag with underline alone; setTimeText
						// later clears them all with 0.
						mObtainTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
					}
					break;
				case TIME_COUNT_ERROR_SHOW:
					// Hides the error banner and shows the obtain control again.
					errorTxt.setVisibility(View.INVISIBLE);
					mObtainTxt.setVisibility(View.VISIBLE);
					break;
				case 32:
					// shift the input area up when the keyboard leaves too little room
					if(msg.arg1==100){
						// Keyboard hidden: the top padding goes back to 0.
						inputLayout.setPadding(inputLayout.getPaddingLeft(),
								0, inputLayout.getPaddingRight(),
								inputLayout.getPaddingBottom());
					}else{
						int h = msg.arg2;
						// Example: if 270dp is 810px and the shrunk height is 600, the top padding
						// becomes -210 and the inputs move up by 210px. A height of 810 or more
						// leaves the padding as it was.
						int heightDiff = DataUtils.dip2px(getActivity(), (float)270) - h;
						if (heightDiff > 0) {
							adjustHeightPx = heightDiff;
						}
						if(adjustHeightPx > 0){
							inputLayout.setPadding(inputLayout.getPaddingLeft(),
							 - adjustHeightPx, inputLayout.getPaddingRight(),
							 inputLayout.getPaddingBottom());
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Resets the counter, drops the underline and disables the control. The first tick is sent
	 * with no delay, so 59 replaces 60 almost at once.
	 */
	private void setTimeText(){
		SubtractTimeOut = TIME_OUT_MAX_VALUE;
		mObtainTxt.getPaint().setFlags(0);
		mObtainTxt.setText(String.format(getString(R.string.countdown), SubtractTimeOut));
		mObtainTxt.setEnabled(false);
		mHandler.sendEmptyMessage(TIME_COUNT_SUBTRACT);
	}
	
	private void setErrorText(){
		if(isAdded()){
			// Any pending hide is removed first, so each new error stays visible for the full two
			// seconds. Nothing happens while the fragment is detached.
			mHandler.removeMessages(TIME_COUNT_ERROR_SHOW);
			errorTxt.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(TIME_COUNT_ERROR_SHOW, TIME_ERROR_DELAY);
		}
	}
	
	
	/**
	 * Parameters are positional: state code, then phone number. The loader is created once and
	 * re-initialised with fresh values on each request.
	 */
	private void obtainVCode(){
		ArrayList<Object> paramsList = new ArrayList<Object>();
		paramsList.add(mStateCodeTxt.getText().toString());
		paramsList.add(mPhoneTxt.getText().toString());
		if(obtainLoader == null){
			obtainLoader = new ObtainVCodeLoader(null, LiveHttpConfig.getInstance(getActivity()));
		}
		obtainLoader.init(obtainListener, null, paramsList);
		obtainLoader.reload();
	}
	
	private void userLogin(){
		ArrayList<Object> paramsList = new ArrayList<Object>();
		// The loader reads these by position: two fixed integers, then phone, state code and
		// verification code.
		paramsList.add(3);
		paramsList.add(1);
		paramsList.add(mPhoneTxt.getText().toString());
		paramsList.add(mStateCodeTxt.getText().toString());
		paramsList.add(mVerifyCodeTxt.getText().toString());
		if(userLoginLoader == null){
			userLoginLoader = new UserLoginLoader(null, LiveHttpConfig.getInstance(getActivity()));
		}
		userLoginLoader.init(loginListener, null, paramsList);
		userLoginLoader.reload();
	}
	
	private void userBind(){
		ArrayList<Object> paramsList = new ArrayList<Object>();
		// The order differs from login: one fixed integer, then phone, state code, code and the
		// host's token.
		paramsList.add(3);
		paramsList.add(mPhoneTxt.getText().toString());
		paramsList.add(mStateCodeTxt.getText().toString());
		paramsList.add(mVerifyCodeTxt.getText().toString());
		paramsList.add(((PhoneListener)getActivity()).getToken());
		if(bindThirdLoader == null){
			bindThirdLoader = new BindThirdLoader(null, LiveHttpConfig.getInstance(getActivity()));
		}
		bindThirdLoader.init(bindListener, null, paramsList);
		bindThirdLoader.reload();
	}
	
	private void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the next button's window token, so the button must be attached to a window.
		imm.hideSoftInputFromWindow(nextBtn.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is taken to carry "choose_country_code"; a cancelled choice leaves the shown
		// code unchanged.
		if (requestCode == REQUEST_CODE_CHOOSE_STATE_CODE && resultCode == Activity.RESULT_OK) {
			String mStateCode = data.getStringExtra("choose_country_code");
			mStateCodeTxt.setText(mStateCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		// Cancels the code and login requests only; a bind request keeps running.
		if(obtainLoader != null){
			obtainLoader.cancel();
		}
		if(userLoginLoader != null){
			userLoginLoader.cancel();
		}
	}
}
