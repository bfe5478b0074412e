/*
 * Lists the missions viewers have posted to a live stream, with pull-to-refresh, and tells a
 * listener whether the signed-in user has an open mission. loadData waits for the token manager if
 * needed, then initViewerMissionListLoader runs MissionDisplayViewerLoader with the live ID.
 * missionViewerListLoader merges each response into mMissionList according to the load type and
 * calls showMission, which toggles the empty view and reports through RefreshDataListener.
 * MissionViewerListIntermediary renders the rows with a shared CountDownTask and calls back
 * through onNotifyListener to update rows or reload.
 */
package com.duanqu.qupai.live.ui.live;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duanqu.qupai.header.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.bean.MissionListDataForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.MissionDisplayViewerLoader;
import com.duanqu.qupai.live.ui.adapter.MissionViewerListIntermediary;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.CountDownTask;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BottomLiveViewerMissionFragment extends Fragment {

    private static final String TAG = BottomLiveViewerMissionFragment.class.getSimpleName();
    private static final String EXTRA_LIVE_ID = "live_id";

    private PtrFrameLayout mRefreshLayout;
    private RelativeLayout mNoMission;
    private LoadMoreRecyclerView mRvMission;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private MissionViewerListIntermediary missionListIntermediary;
    private CountDownTask mCountDownTask;

    private TokenClient mTokenClient;
    private MissionDisplayViewerLoader missionDisplayViewerLoader;
    private RefreshDataListener refreshDataListener;

    private long mLiveID;
    private TypedArray refreshImage;
    /**
     * Only changed in place with clear and addAll, never reassigned, so the reference given to the
     * intermediary in onCreate stays the current one.
     */
    private List<MissionDataForm> mMissionList = new ArrayList<>();
    /**
     * Starts true and becomes false only on an empty or null NEXT response or on the end-of-data
     * error code; onCanLoadMore reports it.
     */
    private boolean mHasMore = true;

    public static BottomLiveViewerMissionFragment newInstance(long mLiveID) {

        BottomLiveViewerMissionFragment fragment = new BottomLiveViewerMissionFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_LIVE_ID, mLiveID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mTokenClient = ((BaseActivity)getActivity()).getTokenClient();
        // Holds the refresh header's images; it is recycled in onDestroy.
        refreshImage = getResources().obtainTypedArray(R.array.progress_text);
        mLiveID = getArguments().getLong(EXTRA_LIVE_ID);

        // Loads the first page before the view exists, as an UP load that replaces the list.
        loadData(DataLoader.LoadType.UP);
        mCountDownTask = CountDownTask.create();
        // The intermediary and its countdown task are built once per fragment here, while the
        // adapter that wraps them is rebuilt in each onCreateView.
        missionListIntermediary = new MissionViewerListIntermediary(getActivity(), mMissionList, onNotifyListener);
        missionListIntermediary.setCountDownTask(mCountDownTask);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_detail_mission, container, false);
        mRvMission = (LoadMoreRecyclerView) view.findViewById(R.id.rv_mission_list);
        // The refresh layout is cast to PtrClassicFrameLayout to set the header images and text
        // colour, so the layout file must use that class.
        mRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.layout_refresh);
        ((PtrClassicFrameLayout) mRefreshLayout).setImageResource(refreshImage);
        ((PtrClassicFrameLayout) mRefreshLayout).setRefreshTextColor(getResources().getColor(R.color.white_20));
        mNoMission = (RelativeLayout) view.findViewById(R.id.rl_no_mission);
        mNoMission.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager, missionListIntermediary);
        mRvMission.setLayoutManager(layoutManager);
        mRvMission.setAdapter(mAdapter);

        // Load-more is switched off here; the listener still answers onCanLoadMore from mHasMore,
        // but onAutoLoadMore does nothing.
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
        // Pull-to-refresh reloads from the first page; both loader callbacks call refreshComplete,
        // so the header closes on success and on error.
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

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Stops the intermediary's countdowns when the fragment is no longer visible.
        if (missionListIntermediary != null){
            missionListIntermediary.cancelCountDown();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the typed array, and nulling it prevents a second recycle.
        if (refreshImage != null) {
            refreshImage.recycle();
            refreshImage = null;
        }
    }


    /**
     * Re-initialises the single reused loader with the listener and live ID on every call, then
     * loads with the given type.
     */
    private void initViewerMissionListLoader(DataLoader.LoadType type){

        List<Object> params = new ArrayList<>();
        params.add(mLiveID);

        if(missionDisplayViewerLoader == null){
            missionDisplayViewerLoader = new MissionDisplayViewerLoader(mTokenClient,LiveHttpConfig.getInstance(getActivity()));
        }
        missionDisplayViewerLoader.init(missionViewerListLoader,null,params);
        missionDisplayViewerLoader.loadData(type);
    }

    LoadListener missionViewerListLoader = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            // Closes the load-more footer and the refresh header before the data is examined, so
            // both reset even on a null response.
            mRvMission.loadMoreComplete();
            mRefreshLayout.refreshComplete();
            if (data != null) {
                List<MissionDataForm> missionList = ((MissionListDataForm) data).getData();
                String avatar = ((MissionListDataForm) data).getAvatar();
                // A null or empty avatar keeps whatever avatar the intermediary already has.
                if (avatar != null && !"".equals(avatar)) {
                    missionListIntermediary.setAvatar(avatar);
                }
                // An empty UP or RELOAD page clears the current items. Only NEXT marks the end.
                if (missionList.size() > 0) {
                    // For example, with 5 items shown, an UP page of 3 leaves 3 and a NEXT page of
                    // 3 leaves 8; either way more pages are assumed.
                    if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                        mMissionList.clear();
                        mMissionList.addAll(missionList);
                        mAdapter.notifyDataSetChanged();
                    } else if (operation == DataLoader.LoadType.NEXT) {
                        mMissionList.addAll(missionList);
                        mAdapter.notifyDataSetChanged();
                    }
                    setHasMore(true);
                } else {
                    if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                        mMissionList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else if (operation == DataLoader.LoadType.NEXT) {
                        // 没有更多数据
                        setHasMore(false);
                    }
                }
            } else {
                // A null response on UP or RELOAD leaves the current list untouched.
                if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                    // 不做处理
                } else if (operation == DataLoader.LoadType.NEXT) {
                    // 没有更多数据
                    setHasMore(false);
                }
            }
            // Runs after every response, so the empty view and the listener update even when the
            // list did not change.
            showMission();
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // Errors skip showMission, so the empty view and the listener keep their last state.
            mRvMission.loadMoreComplete();
            mRefreshLayout.refreshComplete();
            switch (errorCode) {
                case 40054: // 没有更多数据
                    setHasMore(false);
                    break;
                default:
                    break;
            }
        }
    };

    private MissionViewerListIntermediary.OnNotifyListener onNotifyListener = new MissionViewerListIntermediary.OnNotifyListener() {

        @Override
        public void notifyData(int position) {
            if(mAdapter != null){
                // 移除单个item
                mAdapter.notifyItemRemoved(position);
                // After the removal notification, the whole list is reloaded from the first page,
                // which replaces mMissionList.
                loadData(DataLoader.LoadType.UP);
            }
        }

        @Override
        public void notifyUpdateData(int position) {
            if(mAdapter != null){
                mAdapter.notifyItemChanged(position);
                // A changed row can change whether the user has an open mission, so showMission
                // reports again.
                showMission();
            }
        }

        @Override
        public void refreshData() {
            // Calls the loader directly, skipping the token-manager check that loadData performs.
            initViewerMissionListLoader(DataLoader.LoadType.UP);
        }

        @Override
        public void notifyDataSetChanged() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Runs the request now if the token manager exists; otherwise it registers a host callback
     * that runs it later. type is final so the callback can capture it.
     */
    private void loadData(final DataLoader.LoadType type){
        // 验证token
        if(mTokenClient.getTokenManager() == null){
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initViewerMissionListLoader(type);
                }
            });
        }else{
            initViewerMissionListLoader(type);
        }
    }

    /**
     * Only false reaches the view, through noMoreData; setting true updates the flag alone.
     */
    private void setHasMore(boolean hasMore) {

        mHasMore = hasMore;
        if (!mHasMore) {
            mRvMission.noMoreData();
        }
    }

    public void setListener(RefreshDataListener listener){

        this.refreshDataListener = listener;
    }

    /**
     * Toggles the empty view and reports whether any mission belongs to the token's uid with
     * status 0 or 1. Before onCreateView, mNoMission is null, so only the report happens.
     */
    public void showMission(){

        boolean isShow = false;
        int count  = mMissionList.size();
        if(mNoMission!=null){
            mNoMission.setVisibility(count>0?View.GONE:View.VISIBLE);// 无任务view
        }
        for(int i=0;i<mMissionList.size();i++){
            // For example, with two missions where the second has the token's uid and status 1,
            // the loop breaks there and refreshTask gets true; with status 2 it would get false.
            if((mMissionList.get(i).getMissionUser().getUid()== mTokenClient.getUid())
                && (mMissionList.get(i).getMissionForm().getStatus()==1
                    || mMissionList.get(i).getMissionForm().getStatus()==0)){
                isShow = true;
                break;
            }
        }
        if (refreshDataListener != null){
            refreshDataListener.refreshTask(isShow);
        }
    }

    /**
     * Implemented by the host to receive showMission's result after each response or row change.
     */
    public interface RefreshDataListener{

        public void refreshTask(boolean isShow);
    }
}
