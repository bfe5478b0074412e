/*
 * Shows the detail page of one announced live broadcast, identified by an advance id passed in the
 * launching Intent. onCreate builds the toolbar and views, then loads the detail through
 * HeraldDetailLoader once the token manager is ready. The loader's listener stores the
 * HeraldDetailForm in datailForm, fills the like row and the HeraldDetailHolder views, and starts
 * a Handler that rewrites the countdown every minute until onStop. Clicks read the same
 * datailForm: the like row sends a like or unlike request through LiveLikeLoader, and the anchor's
 * start button opens LiveRecordActivity after a network check.
 */
package com.duanqu.qupai.live.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.HeraldDetailForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttUserForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.HeraldDetailLoader;
import com.duanqu.qupai.live.dao.http.loader.LiveLikeLoader;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.SelectDialogUtil;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HeraldDetailActivity extends BaseActivity {

    private static final String TAG = "HeraldDetailActivity";

    protected Toolbar mToolBar;
    //预告
    private HeraldDetailForm datailForm;
    /**
     * Kept so that onStop can cancel a pending detail request.
     */
    private HeraldDetailLoader heraldDetailLoader;
    private HeraldDetailHolder holder;
    /**
     * Replaced by a new loader on every like tap, in loadLikeBtnValue.
     */
    private LiveLikeLoader mLikeBtnLoader;
    private TokenClient mTokenClient;
    private TextView title;

    private LinearLayout likeLayout;
    private ImageView ivLikeImg;


    private TextView tvLikeNum;
    private FrameLayout likeContainer;

    private static final String EXTRA_ADVANCE_ID="extra_advance_id";
    /**
     * Shared options for the like-row avatars: memory and disk caching, integer-factor
     * downsampling (IN_SAMPLE_INT) and full ARGB_8888 colour.
     */
    private DisplayImageOptions mOptions= new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    /**
     * Built lazily on first use by showNetWorkDialog and reused after that.
     */
    private MessageSingleDialog mTrailerDialog;

    /**
     * Entry point for other screens. The id is read back in loadDetailData, which falls back to 0
     * when the extra is absent.
     */
    public static void start(Context context, long advanceId){
        Intent intent=new Intent(context,HeraldDetailActivity.class);
        intent.putExtra(EXTRA_ADVANCE_ID,advanceId);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view with the app font applied; this must come before the findViewById
        // calls below.
        FontUtil.applyFontByContentView(this,R.layout.live_activity_herald_detial);
        mToolBar= (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // Fetched before initHeraldData, which checks whether its token manager exists yet;
        // setLikeView and the click listeners also compare its uid with the anchor's.
        mTokenClient = getTokenClient();
        // Must run before any load result arrives, because setHeraldView writes into the title
        // view that initActionbar looks up.
        initActionbar();
        initView();
        initHeraldData();
    }

    private void initView(){
        View heraldView=findViewById(R.id.herald_detail);

        initHeraldView(heraldView);
        likeLayout= (LinearLayout) findViewById(R.id.ll_like_op);
        ivLikeImg= (ImageView) findViewById(R.id.iv_like);
        tvLikeNum= (TextView) findViewById(R.id.tv_like_num);
        likeContainer= (FrameLayout) findViewById(R.id.fl_like_images);
        // The like row accepts taps before any data has loaded; the listener returns early until
        // datailForm and its advance are set.
        likeLayout.setOnClickListener(likeImgListener);
    }

    private void initHeraldView(View view){
        //预告界面
        view.findViewById(R.id.ll_info).setVisibility(View.GONE);
        // No listener is passed, so the holder's share, cover and avatar callbacks do nothing on
        // this screen; setHeraldView replaces the start button's listener with its own.
        holder = new HeraldDetailHolder(view,null);
    }

    /**
     * Writes the like count, which covers every user and not only the avatars shown, and sets the
     * heart's state. The heart is activated when the current user is the anchor or has already
     * shown interest; its state is left untouched when the form has no advance.
     */
    private void setLikeView(){
        List<MqttUserForm> userList=datailForm.getUsers();
        NewLiveForm liveForm=datailForm.getAdvance();
        tvLikeNum.setText(String.format(getString(R.string.live_like_num),userList.size()));
        if (liveForm!=null){
            if (mTokenClient.getUid()==liveForm.getAnchor().getUid()){
                ivLikeImg.setActivated(true);

            }else if (liveForm.isInterested()){
                ivLikeImg.setActivated(true);
            }else {
                ivLikeImg.setActivated(false);
            }
        }

        // Avatars are drawn only when at least one user has liked.
        if (userList.size()>0){
            setLikeOperationView();
        }
    }


    /**
     * Stacks up to five liker avatars at the right edge of likeContainer. Each item is a 30dp
     * background drawable with a centred 27dp circular avatar that ImageLoader loads.
     */
    private void setLikeOperationView(){
        int showLikeCount;
        List<MqttUserForm> userList=datailForm.getUsers();
        if (userList.size()>5){
            showLikeCount=5;
        }else {
            showLikeCount=userList.size();
        }
        for (int i=0; i<showLikeCount; i++){
            MqttUserForm user=userList.get(i);
            FrameLayout item=new FrameLayout(this);
            ImageView bg=new ImageView(this);
            bg.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_img_bg));
            FrameLayout.LayoutParams bgLp=new FrameLayout.LayoutParams(DensityUtil.dip2px(30), DensityUtil.dip2px(30));
            item.addView(bg,bgLp);

            CircularImageView avatar=new CircularImageView(this);

            ImageLoader.getInstance().displayImage(user.getAvatar(),new CircularImageViewAware(avatar),mOptions);
            FrameLayout.LayoutParams itemLp=new FrameLayout.LayoutParams(DensityUtil.dip2px(27), DensityUtil.dip2px(27));
            itemLp.gravity= Gravity.CENTER;
            item.addView(avatar,itemLp);

            FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity=Gravity.RIGHT  ;
            // Right margins step down by 15dp, so earlier users sit further left and each later
            // item, added on top, overlaps the one before it by half its 30dp width. With three
            // users, i=0 gets 45dp, i=1 gets 30dp and i=2 gets 15dp.
            lp.rightMargin= DensityUtil.dip2px(15 *(showLikeCount-i));
            likeContainer.addView(item,lp);

        }
    }


    /**
     * Called only after the load has confirmed that getAdvance() is non-null. It fills the like
     * row, the toolbar title and the holder's fields, hides the like and share controls, and shows
     * the start button only to the anchor.
     */
    private void setHeraldView(){
        setLikeView();
        NewLiveForm liveForm=datailForm.getAdvance();
        String userName;
        // The anchor's memo is preferred over the nickname whenever it is non-empty.
        if(TextUtils.isEmpty(liveForm.getAnchor().getMemo())){
            userName = liveForm.getAnchor().getNickName();
        }else {
            userName= liveForm.getAnchor().getMemo();
        }
        title.setText(String.format(getString(R.string.live_herald_title),userName));
        holder.likeLayout.setVisibility(View.GONE);
        holder.shareBtn.setVisibility(View.GONE);

        if(mTokenClient.getUid()==liveForm.getAnchor().getUid()){
            holder.startBtn.setVisibility(View.VISIBLE);
        }else{
            holder.startBtn.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(liveForm.getLocation())){
            holder.headLocation.setVisibility(View.GONE);
        }else {
            holder.headLocation.setVisibility(View.VISIBLE);
            holder.headLocation.setText(liveForm.getLocation());
        }
        holder.tvLiveName.setText(liveForm.getLiveDesc());
        ImageLoader.getInstance().displayImage(liveForm.getThumbnailUrl(), holder.ivCover);
        holder.startBtn.setOnClickListener(liveStartListener);

        // First countdown draw; mHandler redraws it every TIME_REFRESH_DELAY after this.
        DataUtils.setCountDownTime(this,liveForm.getBeginTime(),holder.timeTxt);
    }

    /**
     * Recording of this advance starts only on a network whose type class is 3 or 4. No network,
     * or any other type, shows the network dialog instead. The activity finishes after handing off
     * to LiveRecordActivity.
     */
    private View.OnClickListener liveStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (MobileUtil.isNetWorkEnable(HeraldDetailActivity.this)){
                int netWorkType=MobileUtil.getNetworkTypeClass(HeraldDetailActivity.this);
                if (netWorkType==3||netWorkType==4){
                    // type 4 starts directly, type 3 asks for confirmation first
                    if (netWorkType==4){
                        LiveRecordActivity.show(HeraldDetailActivity.this,datailForm.getAdvance(),false);
                        HeraldDetailActivity.this.finish();
                    }else {
                        SelectDialogUtil.showSelectDialog(HeraldDetailActivity.this, new SelectDialogUtil.SelectDialogListener() {
                            @Override
                            public void PositiveClick() {
                                LiveRecordActivity.show(HeraldDetailActivity.this,datailForm.getAdvance(),false);
                                HeraldDetailActivity.this.finish();
                            }
                        });
                    }
                }else {

                    showNetWorkDialog();
                }
            }else {

                showNetWorkDialog();
            }


        }
    };

    /**
     * The positive button carries the refresh string but only dismisses the dialog; it does not
     * reload anything.
     */
    private void showNetWorkDialog(){
        if (mTrailerDialog==null){
            mTrailerDialog=new MessageSingleDialog.Builder()
                    .setMessage(this.getString(R.string.live_trailer_msg))
                    .setPositiveText(this.getString(R.string.refresh))
                    .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, int buttonType) {
                            mTrailerDialog.dismiss();
                        }
                    })
                    .build();
        }

        // The tag is TAG followed by the MessageDialog class name.
        mTrailerDialog.show(getSupportFragmentManager(),TAG+ MessageDialog.class.getName());

    }

    /**
     * Toggles interest: sends isInterested=false when the heart is already activated and true
     * otherwise. The anchor cannot like their own advance and sees a toast instead. Taps before
     * the detail has loaded are ignored.
     */
    private View.OnClickListener likeImgListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (datailForm==null||datailForm.getAdvance()==null){
                return;
            }
            if (datailForm.getAdvance().getAnchor().getUid()!=mTokenClient.getUid()){
                if (ivLikeImg.isActivated()){
                    initLikeBtnLoader(datailForm.getAdvance().getId(),false);
                }else {
                    initLikeBtnLoader(datailForm.getAdvance().getId(),true);
                }
            }else {
                ToastUtil.showToast(HeraldDetailActivity.this,getString(R.string.live_like_error_tips),MSG_REFRESH_HERALD_TIME);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any detail request still in flight and stops the countdown chain, so no message
        // fires while the activity is stopped.
        if (heraldDetailLoader!=null){
            heraldDetailLoader.cancel();
        }
        if (mHandler!=null){
            mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
        }
    }



    /**
     * Defers the load until BaseActivity reports a token manager, since the loader is built on
     * mTokenClient.
     */
    private void initHeraldData(){
        if (mTokenClient.getTokenManager()==null){
            registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    loadDetailData();
                }
            });
        }else {
            loadDetailData();
        }
    }

    /**
     * Passes the advance id as the loader's only argument. reload() starts the request, and its
     * result arrives in heraldDetailListener.
     */
    private void loadDetailData(){
        List<Object> arg=new ArrayList<>();
        arg.add(getIntent().getLongExtra(EXTRA_ADVANCE_ID,0L));
        heraldDetailLoader=new HeraldDetailLoader(mTokenClient,LiveHttpConfig.getInstance(this));
        heraldDetailLoader.init(heraldDetailListener,null,arg);
        heraldDetailLoader.reload();
    }
    private LoadListener heraldDetailListener=new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            // A null result, or a form without an advance, leaves the screen unchanged.
            if (data!=null){
                datailForm= (HeraldDetailForm) data;
                if (datailForm.getAdvance()!=null){
                    setHeraldView();
                    if (mHandler!=null){
                        // Removing pending messages first keeps a single countdown chain running,
                        // even if results arrive more than once.
                        mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME,TIME_REFRESH_DELAY);
                    }

                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // Only error code 2007 is handled: it toasts the live_deleted_already string and
            // closes the activity. All other errors are ignored.
            if (errorCode==2007){
                com.duanqu.qupai.utils.ToastUtil.showToast(HeraldDetailActivity.this,
                        HeraldDetailActivity.this.getString(R.string.live_deleted_already), MSG_REFRESH_HERALD_TIME);
                HeraldDetailActivity.this.finish();
            }
        }
    };

    private static final int MSG_REFRESH_HERALD_TIME=0x11;
    /**
     * Time between countdown redraws: 60 000 ms, which is one minute.
     */
    private static final int TIME_REFRESH_DELAY=60 * 1000;
    /**
     * Created during construction on the main thread, so it posts to that thread's looper. Each
     * MSG_REFRESH_HERALD_TIME redraws the countdown from the advance's begin time and posts the
     * next message, so the refresh repeats until onStop removes it. The first message is sent only
     * after datailForm has an advance.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //刷新直播界面时间
                case MSG_REFRESH_HERALD_TIME:
                    DataUtils.setCountDownTime(HeraldDetailActivity.this, datailForm.getAdvance().getBeginTime(), holder.timeTxt);
                    if (mHandler!=null){
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME,TIME_REFRESH_DELAY);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Uses the same deferral as initHeraldData: the like loader is built and fired at once when a
     * token manager exists, and otherwise as soon as one becomes available.
     */
    private void initLikeBtnLoader(final long id,final boolean isInterested){
        if (mTokenClient.getTokenManager()==null){
            registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    loadLikeBtnValue(id,isInterested);
                    mLikeBtnLoader.loadData();
                }
            });
        }else {
            loadLikeBtnValue(id,isInterested);
            mLikeBtnLoader.loadData();
        }

    }

    /**
     * Builds a new LiveLikeLoader for the advance id with the requested interest flag; loadData is
     * called by initLikeBtnLoader right after this.
     */
    private void loadLikeBtnValue(long id,boolean isInterested){
        final List<Object> args = new ArrayList<>();
        args.add(id);
        mLikeBtnLoader = new LiveLikeLoader(mTokenClient,LiveHttpConfig.getInstance(this));
        mLikeBtnLoader.setIsInterested(isInterested);
        mLikeBtnLoader.init(new LoadListener() {
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            }
        }, null, args);
    }

    /**
     * Wires the custom toolbar layout: the back arrow finishes the activity, and title is kept for
     * setHeraldView.
     */
    private void initActionbar(){
        View actionBarView=mToolBar.findViewById(R.id.rl_live_details_title);
        ImageView backBtn= (ImageView) actionBarView.findViewById(R.id.back_btn);
        title= (TextView) actionBarView.findViewById(R.id.title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
