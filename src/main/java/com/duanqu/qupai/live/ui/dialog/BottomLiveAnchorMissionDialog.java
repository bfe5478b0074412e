/*
 * Shows one live session's anchor mission list in a bottom dialog with pull-to-refresh. onCreate
 * reads the live id, starts the first load and builds the list intermediary, which renders from
 * the shared mMissionList. onCreateView wires that intermediary into the recycler adapter and the
 * refresh handler. Loads go through loadData, which waits for the token manager if needed. Results
 * arrive in missionViewerListLoader, which fills mMissionList and toggles the balance row and the
 * empty view. Removing an item reloads the list, and dismissing cancels countdowns and the loader
 * and tells the dismiss listener.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.header.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.bean.MissionListDataForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.MissionDisplayAnchorLoader;
import com.duanqu.qupai.live.ui.adapter.MissionAnchorListIntermediary;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.record.LiveDialogDismissListener;
import com.duanqu.qupai.live.utils.CountDownTask;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播直播任务列表
 */

public class BottomLiveAnchorMissionDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Key for the live id written by newInstance and read in onCreate.
     */
    private static final String EXTRA_LIVE_ID = "live_id";
    private static final String TAG = BottomLiveAnchorMissionDialog.class.getSimpleName();

    private TokenClient mTokenClient;
    private long mLiveID;

    private PtrFrameLayout mRefreshLayout;
    private LoadMoreRecyclerView mRvMission;
    private RecyclerViewHeaderFooterAdapter mAdapter;

    private RelativeLayout mNoMission;
    /**
     * Paging flag read by the recycler's load-more check; it starts true and only setHasMore
     * changes it.
     */
    private boolean mHasMore = true;
    private RelativeLayout mShut;
    private EmojiconTextView mTitle;
    private LinearLayout mLinear;
    private EmojiconTextView mBalance;
    private RelativeLayout mRelativeLayout;
    /**
     * Refresh header images, obtained in onCreate and recycled in onDestroy.
     */
    private TypedArray refreshImage;

    private MissionDisplayAnchorLoader missionDisplayAnchorLoader;

    private MissionAnchorListIntermediary missionAnchorListIntermediary;

    /**
     * The intermediary renders from this same list, so any change to it must be followed by a
     * notify on mAdapter.
     */
    private List<MissionDataForm> mMissionList = new ArrayList<>();

    /**
     * One countdown task per dialog, handed to the intermediary; onDismiss cancels countdowns
     * through the intermediary.
     */
    private CountDownTask mCountDownTask;

    public static BottomLiveAnchorMissionDialog newInstance(long liveId) {
        BottomLiveAnchorMissionDialog dialog = new BottomLiveAnchorMissionDialog();
        Bundle args = new Bundle();
        args.putLong(EXTRA_LIVE_ID, liveId);
        dialog.setArguments(args);

        return dialog;
    }

    private LiveDialogDismissListener mDismissListener;

    /**
     * Must be called before onCreate: the intermediary receives the listener value at that point,
     * while onResume and onDismiss read the field each time.
     */
    public void setOnDismissListener(LiveDialogDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Changes the animation on the window's attributes object in place.
        lp.windowAnimations = R.style.qupai_view_PopupAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the dialog theme, set in onCreate before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LiveDialog);
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        refreshImage = getResources().obtainTypedArray(R.array.viewer_refresh_image);

        mLiveID = getArguments().getLong(EXTRA_LIVE_ID);
        //加载数据
        loadData(DataLoader.LoadType.UP);

        mCountDownTask = CountDownTask.create();
        missionAnchorListIntermediary = new MissionAnchorListIntermediary(getActivity(), mMissionList, onNotifyListener);
        missionAnchorListIntermediary.setCountDownTask(mCountDownTask);

        missionAnchorListIntermediary.setOnDismissListener(mDismissListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_live_mission, container, false);
        mShut = (RelativeLayout) view.findViewById(R.id.shut);
        mShut.setOnClickListener(BottomLiveAnchorMissionDialog.this);
        mRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        ((PtrClassicFrameLayout)mRefreshLayout).setImageResource(refreshImage);
        ((PtrClassicFrameLayout) mRefreshLayout).setRefreshTextColor(getResources().getColor(R.color.END_GRADIENT_COLOR));

        mRvMission = (LoadMoreRecyclerView) view.findViewById(R.id.rv_mission);
        mRelativeLayout = (RelativeLayout)view.findViewById(R.id.rl_title);
        mRelativeLayout.setVisibility(View.VISIBLE);
        mNoMission = (RelativeLayout) view.findViewById(R.id.rl_no_mission);
        mNoMission.setVisibility(View.GONE);
        mTitle = (EmojiconTextView) view.findViewById(R.id.title);
        mLinear = (LinearLayout) view.findViewById(R.id.layout_balance);  //本场打赏
        mBalance = (EmojiconTextView) view.findViewById(R.id.tv_balance);
        // The balance text starts at zero until a load reports a received amount.
        mBalance.setText(String.format(getString(R.string.txt_anchor_mission_rcv), "0"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),  LinearLayoutManager.VERTICAL, false);
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager, missionAnchorListIntermediary);

        mRvMission.setLayoutManager(layoutManager);
        mRvMission.setAdapter(mAdapter);
        // Scroll paging is off, so refresh and item removal are what trigger loads; onCanLoadMore
        // still reports mHasMore.
        mRvMission.enableLoadMore(false);
        mRvMission.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {

            }

            @Override
            public void onAutoLoadComplete() {

            }

            @Override
            public boolean onCanLoadMore() {
                return mHasMore;
            }
        });
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(DataLoader.LoadType.UP);
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        // Pins the dialog to the bottom of the screen.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onResume();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;


        WindowManager.LayoutParams params =  getDialog().getWindow().getAttributes();
        // If 454dp comes to 908px on an 800px-tall screen, the height becomes 640px (80%); if it
        // comes to 700px, it is used as is.
        int dialogHeight = CommonDefine.dip2px(getContext(),(double)454);
        if (dialogHeight >= metrics.heightPixels){
            params.height =(int) (metrics.heightPixels*0.8);
        } else {
            params.height = dialogHeight;
        }

        // The dialog spans the full screen width.
        params.width = width;
        getDialog().getWindow().setAttributes(params);
        // The listener hears dialogShow on every resume, not only the first.
        if (mDismissListener != null){
            mDismissListener.dialogShow();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Countdowns are cancelled and the listener is told first, then any running load is
        // cancelled.
        if (missionAnchorListIntermediary != null) {
            missionAnchorListIntermediary.cancelCountDown();
        }
        if (mDismissListener != null) {
            mDismissListener.dialogDismiss();
        }

        if (missionDisplayAnchorLoader != null){
            missionDisplayAnchorLoader.cancel();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles once and nulls the field, so a second call does nothing.
        if (refreshImage != null) {
            refreshImage.recycle();
            refreshImage = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shut){
            dismiss();
        }
    }

    /**
     * The loader is created once and reused; each call re-inits it with the result listener and a
     * one-item parameter list holding the live id, then loads with the given type.
     */
    private void initAnchorMissionListLoader(DataLoader.LoadType loadType) {
        final List<Object> params = new ArrayList<>();
        params.add(mLiveID);
        if (missionDisplayAnchorLoader == null){
            missionDisplayAnchorLoader =  new MissionDisplayAnchorLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        }
        missionDisplayAnchorLoader.init(missionViewerListLoader, null, params);
        missionDisplayAnchorLoader.loadData(loadType);
    }

    private void loadData(final DataLoader.LoadType loadType) {
        // Without a token manager yet, the load is deferred until the activity reports one
        // available, and the same load type is used then.
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initAnchorMissionListLoader(loadType);
                }
            });
            return;
        }
        initAnchorMissionListLoader(loadType);
    }

    LoadListener missionViewerListLoader = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            // The refresh header and load-more footer are both finished before anything else,
            // whatever the result, so no spinner stays up.
            mRefreshLayout.refreshComplete();
            mRvMission.loadMoreComplete();

            if (data != null) {
                MissionListDataForm missionListDataForm = (MissionListDataForm) data;
                // A received amount above zero shows the balance row with that number; zero or
                // less hides it and recenters the title.
                if (missionListDataForm.getReceivedQubi() > 0){
                    showBalance(String.valueOf(missionListDataForm.getReceivedQubi()));
                } else {
                    hintBalance();
                }

                List<MissionDataForm> data1 = missionListDataForm.getData();
                // With items, refresh or reload replaces the list, next appends to it, and paging
                // stays open.
                if (data1.size() > 0) {
                    if (operation == DataLoader.LoadType.RELOAD ||
                            operation == DataLoader.LoadType.UP) {
                        //下拉、重载
                        mMissionList.clear();
                        mMissionList.addAll(data1);
                        mAdapter.notifyDataSetChanged();
                    } else if (operation == DataLoader.LoadType.NEXT) {
                        //下一页
                        mMissionList.addAll(data1);
                        mAdapter.notifyDataSetChanged();
                    }
                    setHasMore(true);
                } else {
                    // An empty or null result ends paging only for a next-page load. An empty
                    // refresh or reload clears the current list.
                    if (operation == DataLoader.LoadType.RELOAD ||
                            operation == DataLoader.LoadType.UP) {
                        mMissionList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else if (operation == DataLoader.LoadType.NEXT) {
                        setHasMore(false);
                    }
                }
            } else {
                // With no data at all, a refresh leaves the list as it was, while a next-page load
                // ends paging.
                if (operation == DataLoader.LoadType.RELOAD ||
                        operation == DataLoader.LoadType.UP) {
                    //下拉、重载
                } else if (operation == DataLoader.LoadType.NEXT) {
                    //下一页
                    setHasMore(false);
                }
            }
            // The empty view follows the final list size, so an empty refresh shows it and any
            // item hides it.
            if (mNoMission != null){
                mNoMission.setVisibility(mMissionList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onLoadError(int stateCode, Object data, DataLoader.LoadType operation) {

            // Errors leave the list unchanged, and only this state code ends paging.
            mRefreshLayout.refreshComplete();
            mRvMission.loadMoreComplete();

            if (stateCode == 40054) { // 没有更多数据
                setHasMore(false);
            }
        }
    };

    /**
     * Once the flag is false, the recycler is told there is no more data; setting it to true again
     * only updates the flag.
     */
    private void setHasMore(boolean more) {
        mHasMore = more;
        if (!mHasMore) {
            mRvMission.noMoreData();
        }
    }

    private MissionAnchorListIntermediary.OnNotifyListener onNotifyListener = new MissionAnchorListIntermediary.OnNotifyListener() {
        @Override
        public void notifyRemoveData(int index) {
            if (mAdapter != null) {
                mAdapter.notifyItemRemoved(index);
                loadData(DataLoader.LoadType.UP);
            }
        }

        @Override
        public void notifyUpdateData(int index) {
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(index);
            }
        }

        @Override
        public void dismissDialog() {
            // Skips dismissing while the activity is finishing.
            if (!getActivity().isFinishing()) {
                BottomLiveAnchorMissionDialog.this.dismiss();
            }
        }
    };


    /**
     * Places the title 21dp from the top, centered horizontally, makes the balance row visible and
     * fills it with the amount.
     */
    private void showBalance(String receivedQubi) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int top = CommonDefine.dip2px(getActivity(), (double) 21);
        params.topMargin = top;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (mTitle != null) {
            mTitle.setLayoutParams(params);
        }
        if (mLinear != null){
            if (mBalance != null){
                mBalance.setText(String.format(getResources().getString(R.string.txt_anchor_mission_rcv),receivedQubi));
            }
            mLinear.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reverses showBalance: the title is centered in its parent and the balance row is gone.
     */
    private void hintBalance() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (mTitle != null) {
            mTitle.setLayoutParams(params);
        }
        if (mLinear != null) {
            mLinear.setVisibility(View.GONE);
        }
    }
}
