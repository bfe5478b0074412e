/*
 * Shows a live stream's task list and lets the user publish one of its sub-tasks. On create, the
 * fragment waits for the token manager if needed, then requests the list with TaskListLoader.
 * onLoadEnd stores the returned set value and list and hands them to TaskListAdapter. Tapping an
 * item asks the host's PublishMissionListener whether the balance is enough, and if so sends the
 * sub-task with PublishMissionLoader; that loader's listener then dismisses through the host or
 * shows a toast. showDoingTask swaps the list for an in-progress panel.
 */
package com.duanqu.qupai.live.ui.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.SubTaskBean;
import com.duanqu.qupai.live.dao.bean.TaskBean;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.PublishMissionLoader;
import com.duanqu.qupai.live.dao.http.loader.TaskListLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.adapter.TaskListAdapter;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomLiveTaskFragment extends Fragment implements LoadListener{

    private static final String TAG = BottomLiveTaskFragment.class.getSimpleName();
    private static final String EXTRA_LIVE_ID = "live_id";

    private RecyclerView mRvTask;
    private RelativeLayout mTaskDoing;
    private TaskListAdapter mAdapter;

    private TokenClient mTokenClient;
    private TaskListLoader taskListLoader;
    private PublishMissionLoader publishMissionLoader;

    private long mLiveID;
    private String set; // 任务属性，每次加载新任务列表时，更新set值
    private List<SubTaskBean> mTaskList;
    private PublishMissionListener listener;
    private Toast toast;

    /**
     * Stores the live ID in the fragment arguments, which onCreate reads back, so the fragment is
     * meant to be created through this factory.
     */
    public static BottomLiveTaskFragment newInstance(long liveID) {

        BottomLiveTaskFragment fragment = new BottomLiveTaskFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_LIVE_ID, liveID);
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
        // The host activity must be a BaseActivity, since both the token client and the deferred
        // token callback come from it.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        mLiveID = getArguments().getLong(EXTRA_LIVE_ID);

        // Starts the first list request before any view exists; on this first call set is still
        // null, because only onLoadEnd assigns it.
        initTaskLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_detail_task, container, false);
        mRvTask = (RecyclerView) view.findViewById(R.id.rv_task_list);
        mRvTask.setVisibility(View.VISIBLE);
        mTaskDoing = (RelativeLayout) view.findViewById(R.id.rl_task_doing);
        mTaskDoing.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        // mTaskList may still be unset if the request has not returned yet; onLoadEnd later pushes
        // the list in with setData.
        mAdapter = new TaskListAdapter(mTaskList, getActivity());
        mAdapter.setOnClickListener(onClickListener);
        mRvTask.setLayoutManager(layoutManager);
        mRvTask.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {

        Log.d(TAG, "====== TaskList onLoadEnd ======");
        // Null data keeps the previous set and list, and the adapter is only refreshed once
        // onCreateView has built it.
        if (data != null) {
            // Saving set here means the next initTaskListLoader call sends the value from the
            // latest response.
            set = ((TaskBean)data).getSet();
            mTaskList = ((TaskBean)data).getTaskList();
            if (mAdapter != null) {
                mAdapter.setData(mTaskList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

        Log.d(TAG, "====== TaskList onLoadError ======");

    }

    TaskListAdapter.OnClickListener onClickListener = new TaskListAdapter.OnClickListener() {

        @Override
        public void onClick(View view, int position) {

            // The tracking event is sent before the balance check, so a tap is counted even when
            // nothing gets published.
            UmengTrackingAgent.getInstance(BottomLiveTaskFragment.this.getActivity()).sendEvent("live_mission_submit");
            SubTaskBean subTaskBean = mAdapter.getItem(position);
            int needQubi = subTaskBean.getQubi();
            // With no listener registered, a tap does nothing beyond tracking, so the host must
            // call setPublishListener first.
            if (listener != null){
                if (listener.isBalanceEnough(needQubi)) {
                    if (subTaskBean != null){
                        initPublishMissionLoader(subTaskBean);
                    }
                }else{
                    listener.showBalanceNotEnough();
                }
            }
        }

        @Override
        public void onItemClick(View view) {
        }
    };


    /**
     * If the token manager is missing, registers a callback with the host activity so the list
     * loads once it becomes available; otherwise loads at once.
     */
    public void initTaskLoader(){

        if(mTokenClient.getTokenManager()==null){
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initTaskListLoader();
                }
            });
        }else{
            initTaskListLoader();
        }
    }

    public void initTaskListLoader(){

        List<Object> params = new ArrayList<>();
        params.add(set); // 任务set值
        // A new loader is built on each call, unlike the publish loader, which is reused.
        taskListLoader = new TaskListLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        taskListLoader.init(this, null, params);
        taskListLoader.loadData();
    }

    private void initPublishMissionLoader(final SubTaskBean subTaskBean){

        if(mTokenClient.getTokenManager()==null){
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initPublishLiveMissionLoader(subTaskBean);
                }
            });
        }else{
            initPublishLiveMissionLoader(subTaskBean);
        }
    }

    /**
     * Builds the positional parameter list the publish loader expects: live ID, sub-task ID, two
     * zeros, description, then qubi cost. Reordering it changes what is sent.
     */
    private void initPublishLiveMissionLoader(SubTaskBean subTaskBean) {

        List<Object> params = new ArrayList<>();
        params.add(mLiveID); // 直播ID
        params.add(subTaskBean.getId());
        params.add(0);
        params.add(0);
        params.add(subTaskBean.getDescription());
        params.add(subTaskBean.getQubi());
        // The loader is created once and re-initialised with new parameters and listener on each
        // publish.
        if (publishMissionLoader == null){
            publishMissionLoader = new PublishMissionLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        }
        publishMissionLoader.init(publishMissionLoadListener, null, params);
        publishMissionLoader.loadData();
    }

    private LoadListener publishMissionLoadListener = new LoadListener() {

        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            Log.d(TAG, "====== publishMission onLoadEnd ======");
            // Checks that the activity is still attached and not finishing, since the response can
            // arrive after the user has left.
            if (getActivity() != null && !getActivity().isFinishing() && listener != null){
                listener.onDismiss();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            Log.d(TAG, "====== publishMission onLoadError" + errorCode);
            if (getActivity() != null && !getActivity().isFinishing()){
                // The toast is kept in a field and centred on screen.
                toast = Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    public void setPublishListener(PublishMissionListener listener){

        this.listener = listener;
    }

    /**
     * Contract the host implements: isBalanceEnough gates publishing by the sub-task's qubi cost,
     * showBalanceNotEnough handles a refusal, and onDismiss runs after a successful publish.
     */
    public interface PublishMissionListener{
        public void showBalanceNotEnough();
        public void onDismiss();
        public boolean isBalanceEnough(long qubi);
    }

    /**
     * Shows the in-progress panel for true or the task list for false, never both. It uses views
     * built in onCreateView, so it must be called after the view exists.
     */
    public void showDoingTask(boolean isShow){

        mRvTask.setVisibility(isShow?View.GONE:View.VISIBLE);
        mTaskDoing.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
}
