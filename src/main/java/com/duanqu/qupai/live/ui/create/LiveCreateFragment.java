/*
 * Collects the settings for a new broadcast and sends them to the server. The user either starts a
 * live stream now or schedules a trailer for later, and the settings are the title, cover image,
 * location and share targets. onViewCreated wires the views, starts locating, builds the share
 * row, limits the title length and checks the network, and onClick handles every tap. Both modes
 * build their request with generalNewLiveParameters. Both loaders report back to this fragment's
 * onLoadEnd or onLoadError, which read mCurrentStatus to tell the two modes apart. Tips go through
 * mHandler into one shared PopupWindow, and onStop cancels loaders and pending messages. The host
 * activity is cast both to BaseActivity and to LiveRecordActivity.
 */
package com.duanqu.qupai.live.ui.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duanqu.qupai.common.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.CreateLiveTrailerLoader;
import com.duanqu.qupai.live.dao.http.loader.NewLiveLoader;
import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.live.LiveShareMeditor;
import com.duanqu.qupai.live.ui.live.LocationMeditor;
import com.duanqu.qupai.live.ui.live.ThirdPlatBindHelper;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.live.utils.ConstantUtil;
import com.duanqu.qupai.live.utils.PicSelectDialogUtils;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.RoundSquareView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the click listener for all its buttons and the load listener for both loaders, so
 * one set of callbacks serves every request and view.
 */
public class LiveCreateFragment extends Fragment implements View.OnClickListener, LoadListener{
	public static final String TAG = "LiveCreateFragment";
	/**
	 * The two values mCurrentStatus switches between: stream now, or schedule a trailer.
	 */
	private static final int STATUS_LIVE = 1;
	private static final int STATUS_HERALD = 2;
	/**
	 * Title limit in characters, enforced by the watcher set up in setTitleMaxLength.
	 */
	private static final int TEXT_CREATE_MAX_LENGTH = 36;
	/**
	 * Request code for the place picker started from the location row; onActivityResult matches it
	 * before reading location extras.
	 */
	private static final int REQUEST_CODE_LOCATION = 32;
	private View paranetView;
	private PicSelectDialogUtils picDialog;
	private LinearLayout locationLayout;
	private EditText titleTxt;
	private FrameLayout coverLayout;
	private FrameLayout coverBgLayout;
	private RoundSquareView coverView;
	private ImageView locationImg;
	private TextView locationTxt;
	private Button liveBtn;
	/**
	 * Set by the photo picker callback and attached to whichever create request is sent.
	 */
	private File mCoverFile;
	/**
	 * Hour and minute of the chosen trailer time, passed on to the share step once a trailer has
	 * been created.
	 */
	private int mStartHour ;
	private int mStartMinute ;
	private boolean isBeautyOn = true; //美颜默认开启
	private boolean isFront = true; //默认前置摄像头
	private View timeView;
	private ImageView beautyBtn;
	private ImageView cameraBtn;
	/**
	 * Trailer start time in milliseconds from the time picker. It stays 0 until a time is chosen,
	 * which isUserInfoComplete rejects, and it is sent in seconds.
	 */
	private long heraldStartTimestamp;
	
	private LiveShareMeditor shareMeditor;
	
	/**
	 * Read by onClick, onLoadEnd, onLoadError and generalNewLiveParameters to pick live or trailer
	 * behaviour.
	 */
	private int mCurrentStatus;

	private LocationMeditor meditor;
	/**
	 * Location text and coordinates that go into the request; set by the location listener or by
	 * the place picker result.
	 */
	private String desc;
	private float latitude;
	private float longitude;
	/**
	 * Decides what a tap on the location row does: open the picker when true, restart locating
	 * when false.
	 */
	private boolean isLocationOpen;
	private Button heraldBtn;
	private ThirdPlatBindHelper platBindHelper ;
	/**
	 * Share choices from the share row. The first flag is set on its own; the other three are kept
	 * so that at most one of them is true.
	 */
	private boolean wbSelect ;
	private boolean wtSelect ;
	private boolean qzSelect ;
	private boolean groupSelect ;
	
	private SinaBindEntry sinaBind;
	private TokenClient mTokenClient;
	private NewLiveLoader mNewLiveLoader; //创建直播
	private CreateLiveTrailerLoader mTrailerCreateLoader; //创建预告
	
	private MessageSingleDialog mTipsDialog;// 提示用户框
	private PopupWindow mPopupWindow;//自定义popupwindow
	/**
	 * Message ids for mHandler; onStop removes every one of them so no tip appears after the
	 * fragment stops.
	 */
	private static final int MSG_NETWORK_TIP_SHOW = 16;
	private static final int MSG_TIP_DISMISS = 17;
	private static final int MSG_CAMERA_AUTHORITY_TIP_SHOW = 18;
	private static final int MSG_LIVE_FORBIDDEN_TIP_SHOW = 19;
	
	public static LiveCreateFragment newInstance(){
		return new LiveCreateFragment();
	}
	
	public void setSinaBindEntry(SinaBindEntry sinaBindEntry) {
		this.sinaBind=sinaBindEntry;
	}
	
	/**
	 * Has no effect until onViewCreated has found the panel.
	 */
	public void setBackgroundColor() {
		if (paranetView !=null) {
			paranetView.setBackgroundColor(getActivity().getResources().getColor(R.color.black_transprent_40));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置直播服务器
		ConstantUtil.LIVE_DOMAIN =  getString(R.string.live_live_domain);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return FontUtil.applyFontByInflate(getActivity(),R.layout.live_create_layout, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every newly built view starts in live mode, matching the button texts in the layout and
		// the hidden time row.
		mCurrentStatus = STATUS_LIVE;
		mTokenClient = ((BaseActivity)getActivity()).getTokenClient();
		paranetView = view.findViewById(R.id.live_parent_pannel);
		View shareView = view.findViewById(R.id.live_create_share_layout);
		timeView = view.findViewById(R.id.live_create_time_layout);
		timeView.setVisibility(View.GONE);
		beautyBtn = (ImageView) view.findViewById(R.id.live_create_beauty_img);
		cameraBtn = (ImageView) view.findViewById(R.id.live_create_front_img);		
		titleTxt = (EditText) view.findViewById(R.id.live_create_title);
		coverLayout = (FrameLayout) view.findViewById(R.id.live_create_coverlayout);
		coverBgLayout = (FrameLayout) view.findViewById(R.id.live_cover_bg);
		coverView = (RoundSquareView) view.findViewById(R.id.live_create_cover);
		locationLayout = (LinearLayout) view.findViewById(R.id.live_create_locationlayout);
		locationImg = (ImageView) view.findViewById(R.id.live_create_locationimg);
		locationTxt = (TextView) view.findViewById(R.id.live_create_locationtxt);
		heraldBtn = (Button) view.findViewById(R.id.live_create_herald_btn);
		liveBtn = (Button) view.findViewById(R.id.live_create_live_btn);
		coverLayout.setOnClickListener(this);
		heraldBtn.setOnClickListener(this);
		liveBtn.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		beautyBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		// Both start activated to match the defaults of isBeautyOn and isFront, which
		// createHeraldView later restores.
		beautyBtn.setActivated(true);
		cameraBtn.setActivated(true);
		ImageView cancelBtn = (ImageView) view.findViewById(R.id.live_create_cancel);
		cancelBtn.setOnClickListener(this);
	
		// The network check runs last because it changes both action buttons, which must already
		// be found above.
		setLocationLayout();
		setShareLayout(shareView);
		setTitleMaxLength();
		getNetWorkState();
	}
	
		
	/**
	 * Only network type codes 4 and 3 enable the live button. Any other code, or no connection at
	 * all, disables both buttons and shows a tip.
	 */
	private void getNetWorkState() {
		if(MobileUtil.isNetWorkEnable(getActivity())){
			int netWorkCode = MobileUtil.getNetworkTypeClass(getActivity());
			if (netWorkCode == 4 || netWorkCode == 3){
				//网络良好时liveBtn可点击
				liveBtn.setEnabled(true);
				// Not activated when usable; showTerribleNetwork sets activated to true on the
				// disabled buttons.
				liveBtn.setActivated(false);
				liveBtn.setText(R.string.live_create_live);
			}else {
				//网络不佳
				showTerribleNetwork();
			}
		}else {
			//网络不佳
			showTerribleNetwork();
		}
		
	}
	
	private void showTerribleNetwork(){
		liveBtn.setEnabled(false);
		liveBtn.setActivated(true);
		heraldBtn.setEnabled(false);
		heraldBtn.setActivated(true);
		// The tip is posted 500 ms later through the handler instead of being shown at once.
		mHandler.sendEmptyMessageDelayed(MSG_NETWORK_TIP_SHOW,500);
	}
	
	/**
	 * 显示顶部提示
	 */
	private void showNetWorkPopup(int showTipId) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.live_terrible_network_popup, null);
		TextView terribleWork = (TextView) popView.findViewById(R.id.live_terrible_network_tip);
		terribleWork.setText(getString(showTipId));
		// Converts 48 dp to pixels for the current screen; at density 2.0 this gives 96 px.
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			mPopupWindow.dismiss();
			mPopupWindow.setContentView(popView);
		}
		mPopupWindow.setFocusable(false);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
		if (mPopupWindow != null) {
			// Anchored to the panel found through the activity's view tree, shown 18 dp below the
			// top.
			mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.live_parent_pannel), Gravity.TOP, 0, marginTop);
		}
		// Drops any earlier pending dismissal so the newest tip gets its full 6000 ms.
		mHandler.removeMessages(MSG_TIP_DISMISS);
		mHandler.sendEmptyMessageDelayed(MSG_TIP_DISMISS, 3000 * 2);
	}
	
	
	private void setTitleMaxLength() {
		titleTxt.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {		
				// Reads the field instead of s so that the length checked is the editor's current
				// content.
				Editable editable = titleTxt.getText();
				int len = editable.length();
				// Pasting text that makes the title 40 characters long, with the cursor at 40,
				// leaves the first 36 characters and moves the cursor to 36.
				if(len > TEXT_CREATE_MAX_LENGTH){
					ToastUtil.showToastCanCancel(getActivity(),getResources().getString(R.string.live_create_text_not_more_long), 0,Gravity.CENTER);
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串   
					String newStr = str.substring(0,TEXT_CREATE_MAX_LENGTH);
					// setText calls this watcher again, but the text is now exactly 36 characters,
					// which fails the check, so the nesting stops after one level.
					titleTxt.setText(newStr);
					editable = titleTxt.getText();

					//新字符串的长度   
					int newLen = editable.length();  
					//旧光标位置超过字符串长度   
					if(selEndIndex > newLen) {    
						selEndIndex = editable.length();    
					}
					//设置新光标所在的位置   
					Selection.setSelection(editable, selEndIndex);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Creates the share helper and the share UI and keeps the local share flags in step with what
	 * the user selects in that row.
	 */
	private void setShareLayout(View view) {
		shareMeditor = new LiveShareMeditor(getActivity());
		platBindHelper = new ThirdPlatBindHelper((BaseActivity)getActivity(),view ,sinaBind);
		platBindHelper.setThirdStateListener(new ThirdPlatBindHelper.ThirdPlatStateListener() {
			@Override
			public void setThirdState(int plat, boolean selectState) {
				// Plat 1 only sets wbSelect. For plats 3, 4 and any other value, selecting one
				// clears the other two, and deselecting clears only that plat's own flag.
				if (plat == 1){
					wbSelect = selectState;
				}else if (plat == 3){
					if (selectState){
						groupSelect = true;
						wtSelect = false;
						qzSelect = false;
					}else 
						groupSelect = false;
				}else if (plat == 4){
					if (selectState){
						wtSelect = true;
						groupSelect = false;
						qzSelect = false;
					}else 
						wtSelect = false;
				}else {
					if (selectState){
						qzSelect = true;
						groupSelect = false;
						wtSelect = false;
					}else 
						qzSelect = false;
				}
			}
		});
		// Called after the listener is registered so the helper can report state through it.
		platBindHelper.setShareLayout();
	}

	/**
	 * Shows the "no location" state first, then starts locating right away, so the location is on
	 * by default.
	 */
	private void setLocationLayout() {
		desc = getActivity().getString(R.string.live_no_location);
		locationTxt.setText(desc);
		locationImg.setActivated(false);
		meditor = new LocationMeditor();
		meditor.setLocationListener(new LocationMeditor.LocationListener() {
			@Override
			public void locationInfo(String locationDesc, float geoLat,float geoLng) {
				// A null description resets the row to the "no location" text, but the coordinates
				// given are still stored below.
				if (locationDesc == null){
					desc = getActivity().getString(R.string.live_no_location);
					locationTxt.setText(desc);
					locationImg.setActivated(false);
				}else {
					locationImg.setActivated(true);
					locationTxt.setText(locationDesc);
					desc =locationDesc;
				}
				latitude = geoLat;
				longitude = geoLng;
			}

		});
		meditor.initLocation(getActivity());
		isLocationOpen = true;
	}

	private void setCoverLayout() {
		picDialog = new  PicSelectDialogUtils(this,picListener);
		picDialog.setTarget(2);
		picDialog.showDialog();
	}

	/**
	 * Receives the picker's result; on success it keeps the file for upload and swaps the empty
	 * cover background for the chosen image. A failed selection leaves the current cover as it is.
	 */
	private PicSelectDialogUtils.OnPhotoSelectedListener picListener = new PicSelectDialogUtils.OnPhotoSelectedListener(){

		@Override
		public void onPhotoSelectSuccess(File photoFile, Bitmap bitmap) {
			mCoverFile = photoFile;
			coverView.setImageBitmap(bitmap);
			//获取选中的封面照片并从本地获取到裁剪后的图片bitmap
			BitmapFactory.decodeFile(photoFile.getAbsolutePath());
			coverView.setVisibility(View.VISIBLE);
			coverBgLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPhotoSelectFailed() {
		}

	};

	/**
	 * Builds the loader once and reuses it. A FileNotFoundException from attaching the cover is
	 * only printed, and then no request is sent.
	 */
	private void createNewLive() {
		if (mNewLiveLoader == null) {
			mNewLiveLoader = new NewLiveLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
		}
		List<NameValuePair> params = generalNewLiveParameters();
		try {
			mNewLiveLoader.initRequest(this, null, params, mCoverFile);
			mNewLiveLoader.loadData();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoadEnd(Object data, int statusCode, DataLoader.LoadType operation) {
		if (data != null){
			if (platBindHelper != null){
				platBindHelper.setFirstCreatePref();
			}
			NewLiveForm form = (NewLiveForm) data;
			String uerName = null;		
			if(TextUtils.isEmpty(form.getAnchor().getMemo())){
				uerName = form.getAnchor().getNickName();
			}else{
				uerName = form.getAnchor().getMemo();
			}
			// In live mode the host activity takes over. Its second argument is false when a share
			// target was chosen and the share helper was set up, and true when none was.
			if (mCurrentStatus == STATUS_LIVE){
				ToastUtil.showToast(getActivity(), R.string.create_live_success);
				if (isShareByUser() > 0){
					shareMeditor.init(isShareByUser(),uerName,form.getLiveDesc(),form.getThumbnailUrl(),form.getShareUrl(),0,0,0);
					((LiveRecordActivity)getActivity()).onNewLiveCreateSuccess(form,false);
				}else 
					((LiveRecordActivity)getActivity()).onNewLiveCreateSuccess(form,true);
			}else {
				ToastUtil.showToast(getActivity(), R.string.live_herald_create_success);
				// In trailer mode the activity returns RESULT_OK and finishes, then the share
				// helper is set up with type 1 and the chosen hour and minute.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				if (isShareByUser() > 0){
					shareMeditor.init(isShareByUser(),uerName,form.getLiveDesc(),form.getThumbnailUrl(),form.getShareUrl(),1,mStartHour,mStartMinute);
				}
			}
		}else  
			ToastUtil.showToast(getActivity(), R.string.live_live_create_fail);
	}
	
	@Override
	public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
		// Error 2014 re-enables the live button and shows the forbidden tip in the top popup,
		// skipping the mode-specific toasts.
		if (errorCode == 2014) {
			liveBtn.setEnabled(true);
			showLiveForBiddenView();
			return;
		}
		// Each mode re-enables only its own submit button, which onClick disabled or relied on
		// before sending.
		if (mCurrentStatus == STATUS_LIVE){
			liveBtn.setEnabled(true);
			ToastUtil.showToast(getActivity(), R.string.live_live_create_fail);
		}else {
			heraldBtn.setEnabled(true);
			if (errorCode == 40002) {//开始时间错误
				ToastUtil.showToast(getActivity(), R.string.live_stream_start_time_error);
			}else{
				ToastUtil.showToast(getActivity(), R.string.live_herald_create_fail);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.live_create_cancel) {
			if (mCurrentStatus == STATUS_LIVE) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_cancel");
			} else {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_trailer_cancel");
			}
			getActivity().finish();
		} else if (v.getId() == R.id.live_create_coverlayout) {
			UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_cover");
			setCoverLayout();
		} else if (v.getId() == R.id.live_create_locationlayout) {
			// With location on, the row opens the place picker; its "no location" answer turns it off.
			if (isLocationOpen) {
				meditor.onStop();
				startActivityForResult(new Intent(getActivity(), LivePoiActivity.class), REQUEST_CODE_LOCATION);
			} else {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_locateon");
				meditor.initLocation(getActivity());
				isLocationOpen = true;
			}
		} else if (v.getId() == R.id.live_create_live_btn) {
			// With no network the request is skipped and only the network tip is shown after 500
			// ms.
			if (MobileUtil.isNetWorkEnable(getActivity())) {
				if (mCurrentStatus == STATUS_LIVE) {
					UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_startlive");
					// A disabled live button or a closed camera shows the no-video-source tip
					// instead of sending the request.
					if (!liveBtn.isEnabled() || !((LiveRecordActivity) getActivity()).cameraOpenStatus()) {
						showCameraAuthorityView();
					} else {
						// 只有摄像头打开才可以点击 创建直播
						liveBtn.setEnabled(false);
						createNewLive();
					}
				} else {
					UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_trailer_submit");
					// A trailer needs a title and a chosen time, and the shared submit button must
					// be enabled; isUserInfoComplete shows a dialog for whichever is missing.
					if (isUserInfoComplete() && liveBtn.isEnabled()) {
						createNewHerald();
					}
				}
			} else {
                mHandler.sendEmptyMessageDelayed(MSG_NETWORK_TIP_SHOW,500);
			}
		} else if (v.getId() == R.id.live_create_herald_btn) {
			// Flips between the two modes on each tap, then createHeraldView rearranges the views
			// for the new mode.
			if (mCurrentStatus == STATUS_LIVE){
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_trailer");
				mCurrentStatus = STATUS_HERALD;
			}else 
				mCurrentStatus = STATUS_LIVE;
			createHeraldView();
		} else if (v.getId() == R.id.live_create_beauty_img) {
			// The presenter is switched first, then the local flag and the button state follow, so
			// the two stay matched only while every switch goes through here.
			LiveRecordPresenter presenter = ((LiveRecordActivity)getActivity()).getRecordPresenter();
			presenter.switchBeauty();
			if (isBeautyOn){
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_beautyoff");
				isBeautyOn = false;
				beautyBtn.setActivated(false);
			}else {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_beautyon");
				isBeautyOn = true;
				beautyBtn.setActivated(true);
			}
		} else if (v.getId() == R.id.live_create_front_img) {
			UmengTrackingAgent.getInstance(getActivity()).sendEvent("create_switch");
			LiveRecordPresenter presenter = ((LiveRecordActivity)getActivity()).getRecordPresenter();
			presenter.switchCamera();
			if (isFront){
				isFront = false;
				cameraBtn.setActivated(false);
			}else {
				isFront = true;
				cameraBtn.setActivated(true);
			}
		}
	}
	
	/**
	 * Dismisses a visible popup and clears the field so the next showNetWorkPopup builds a new
	 * window; the tip itself is shown through the handler.
	 */
	public void showCameraAuthorityView(){
		if ( mPopupWindow!= null && mPopupWindow.isShowing()) {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_CAMERA_AUTHORITY_TIP_SHOW);
			}
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		mHandler.sendEmptyMessage(MSG_CAMERA_AUTHORITY_TIP_SHOW);
	}
	
	public void showLiveForBiddenView() {
		if ( mPopupWindow!= null && mPopupWindow.isShowing()) {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_LIVE_FORBIDDEN_TIP_SHOW);
			}
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		mHandler.sendEmptyMessage(MSG_LIVE_FORBIDDEN_TIP_SHOW);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (picDialog == null){
			picDialog = new  PicSelectDialogUtils(this,picListener);
			picDialog.setTarget(2);
		}

		if (requestCode == REQUEST_CODE_LOCATION){
			// Result 100 turns location off: it shows "no location", sets both coordinates to 999,
			// and makes the next row tap restart locating.
			if (resultCode ==  100){
				desc = getString(R.string.live_no_location);
				latitude = 999;
				longitude = 999;
				locationTxt.setText(R.string.live_no_location);
				locationImg.setActivated(false);
				isLocationOpen = false;
			}

			// Result 200 carries the chosen place; a missing coordinate extra defaults to 999, the
			// same value used when location is off.
			if(resultCode == 200){
				desc = data.getStringExtra("curLocation");
				latitude =  data.getFloatExtra("currentGeoLat",999);
				longitude = data.getFloatExtra("currentGeoLng",999);
				locationTxt.setText(desc);
				locationImg.setActivated(true);
			}
		}

		picDialog.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Builds the form fields shared by both requests; only the mode-specific field differs between
	 * them.
	 */
	private List<NameValuePair> generalNewLiveParameters() {
		List<NameValuePair> params = new ArrayList<>();
		String title ;
		// An empty title is sent as an empty string rather than being left out.
		if (TextUtils.isEmpty(titleTxt.getText().toString())){
			title = "";
		}else 
			title =  titleTxt.getText().toString();
		params.add(new BasicNameValuePair("liveDesc", title));
		// Live requests send type 0; trailer requests send startTime in seconds instead, so a
		// 90500 ms timestamp becomes 90.
		if (mCurrentStatus == STATUS_LIVE){
			params.add(new BasicNameValuePair("type", "0"));
		}else 
			params.add(new BasicNameValuePair("startTime", String.valueOf(heraldStartTimestamp / 1000)));
		params.add(new BasicNameValuePair("location", desc));
		// Coordinates are sent as Java float text, for example 999.0 when location is off.
		params.add(new BasicNameValuePair("latitude", latitude + ""));
		params.add(new BasicNameValuePair("longitude", longitude + ""));
		params.add(new BasicNameValuePair("shareFlag",setShareFlag() + ""));
		return params;
	}
	/**
	 * 计算分享标记位
	 * **/
	private int setShareFlag(){
		// Bit mask of the share choices: wtSelect is 8, groupSelect 4, wbSelect 2 and qzSelect 1.
		// With wtSelect and wbSelect set the flag is 10.
		int flag = 0;
		// Math.pow returns a double; the compound assignment narrows the sum back to int.
		if (wtSelect)
			flag += Math.pow(2, 3);
		if (groupSelect)
			flag += Math.pow(2, 2);
		if (wbSelect)
			flag += Math.pow(2, 1);
		if (qzSelect)
			flag += Math.pow(2, 0);
		return flag;
	}

	/**
	 * Picks one share type for the share helper, with groupSelect (3) ahead of wtSelect (4) ahead
	 * of qzSelect (2). It returns -1 when none is set, so wbSelect alone never starts a share
	 * here.
	 */
	private int isShareByUser(){
		int res = -1;
		if (groupSelect){
			res = 3;
		}else if (wtSelect){
			res = 4;
		}else if (qzSelect){
			res = 2;
		}
		return res;
	}



	@Override
	public void onStop() {
		super.onStop();
		if(mNewLiveLoader != null){
			mNewLiveLoader.cancel();
		}
		
		if(mTrailerCreateLoader != null){
			mTrailerCreateLoader.cancel();
		}
		if (meditor != null){
			meditor.onStop();
		}
		if ( mPopupWindow!= null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if(mHandler != null){
			mHandler.removeMessages(MSG_NETWORK_TIP_SHOW);
			mHandler.removeMessages(MSG_CAMERA_AUTHORITY_TIP_SHOW);
			mHandler.removeMessages(MSG_LIVE_FORBIDDEN_TIP_SHOW);
			mHandler.removeMessages(MSG_TIP_DISMISS);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}	
	
	/**
	 * Herald mode disables beauty and camera, shows and animates the time row, and swaps the two
	 * button texts. Live mode restores the earlier toggle states and hides the row only once its
	 * closing animation ends.
	 */
	private void createHeraldView() {
		if (mCurrentStatus == STATUS_HERALD){
			AnimationUtil.timeCreateAnimation(timeView, 300, true, null);
			beautyBtn.setEnabled(false);
			cameraBtn.setEnabled(false);
			beautyBtn.setActivated(false);
			cameraBtn.setActivated(false);
			timeView.setVisibility(View.VISIBLE);
			liveBtn.setText(getString(R.string.live_create_herald));
			heraldBtn.setText(getString(R.string.live_create_live));
			// A new picker helper is bound to the time row on each entry into herald mode; its
			// callback stores the chosen time in the fields used for the request and the share.
			CreateHeraldInfo info = new CreateHeraldInfo();
			info.initCreateHeraldInfo(timeView);
			info.setTimeListener(new CreateHeraldInfo.TimePickListener() {
				@Override
				public void heraldTimeChoose(long millis, int hour, int minute) {
					heraldStartTimestamp = millis;
					mStartHour = hour;
					mStartMinute = minute;
				}
			});
		}
		else{
			beautyBtn.setEnabled(true);
			cameraBtn.setEnabled(true);
			beautyBtn.setActivated(isBeautyOn);
			cameraBtn.setActivated(isFront);
			AnimationUtil.timeCreateAnimation(timeView, 300, false, new AnimationUtil.LiveAnimationListener() {
				@Override
				public void animationEnd() {
					timeView.setVisibility(View.GONE);
				}
			});
			liveBtn.setText(getString(R.string.live_create_live));
			heraldBtn.setText(getString(R.string.live_create_herald));
		}
		// The submit button animates on both switches, since its text changes in both directions.
		AnimationUtil.switchCreateAnimation(liveBtn,400,null);
	}	
	
	/**
	 * Same flow as createNewLive but with the trailer loader, which is built once and reused; a
	 * missing cover file only prints the exception.
	 */
	private void createNewHerald() {
		if (mTrailerCreateLoader == null)
			mTrailerCreateLoader = new CreateLiveTrailerLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
		List<NameValuePair> params = generalNewLiveParameters();
		try {
			mTrailerCreateLoader.initRequest(this, null,params, mCoverFile);
			mTrailerCreateLoader.loadData();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}		
		
	/**
	 * The title is checked before the time, so at most one dialog appears per tap.
	 */
	private boolean isUserInfoComplete(){
		boolean result = true;
		if ( TextUtils.isEmpty(titleTxt.getText().toString())){
			showHeraldInfoDialog(R.string.live_create_text_not_null);
			result = false;
		}else if(heraldStartTimestamp <= 0){
			showHeraldInfoDialog(R.string.live_create_time_not_null);
			result = false;
		}
		return result;
	}	

	/**
	 * 提示信息
	 * @param titleResId
	 */
	private void showHeraldInfoDialog(int titleResId) {
		// The dialog is kept in a field so its own button listener can dismiss it.
		mTipsDialog = new MessageSingleDialog.Builder().setMessage(
				getActivity().getString(titleResId))
				.setPositiveText(getActivity().getString(R.string.live_i_know))
				.setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
					@Override
					public void onButtonClick(View v,int buttonType) {
						mTipsDialog.dismiss();
					}
		}).build();
		mTipsDialog.show(getActivity().getSupportFragmentManager(), TAG + MessageDialog.class.getName());
	}	
	
	/**
	 * A Handler built with no Looper argument uses the Looper of the thread that creates the
	 * fragment. Every popup call therefore runs on that thread, one message at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case  MSG_NETWORK_TIP_SHOW:
				showNetWorkPopup(R.string.network_unavailable_tip);
				break;
			case MSG_CAMERA_AUTHORITY_TIP_SHOW:
				showNetWorkPopup(R.string.stream_no_video_source);
				break;
			case MSG_LIVE_FORBIDDEN_TIP_SHOW:
				showNetWorkPopup(R.string.error_code_live_upload_forbidden);
				break;
			// Clears the field after dismissing so the next tip builds a new window.
			case MSG_TIP_DISMISS:
				if (mPopupWindow != null){
					if( mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
