/*
 * Shows a full-screen debug panel for a live stream. Fixed device and stream details arrive
 * through the fragment arguments, and changing metrics arrive from a presenter through an inner
 * view object. Battery and connectivity broadcasts are routed back through the update action of
 * the activity's DebugInfoManager. The log list is backed by the manager's log list. The presenter
 * and both receivers are started in onStart and stopped in onStop. Every setter checks that its
 * views exist and that the fragment is attached before it touches them.
 */
package com.duanqu.qupai.live.ui.debug;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dialog.BaseDialogFragment;
import com.duanqu.qupai.live.dao.bean.LiveConnectionStatusForm;
import com.duanqu.qupai.live.dao.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.live.dao.bean.LiveDebugStableForm;
import com.duanqu.qupai.live.interfaces.DebugInfoUpdateAction;
import com.duanqu.qupai.live.presenters.DebugInfoPresenter;
import com.duanqu.qupai.live.presenters.impl.DebugInfoPresenterImpl;
import com.duanqu.qupai.live.ui.adapter.LiveDebugLogAdapter;
import com.duanqu.qupai.live.ui.live.DebugInfoManager;
import com.duanqu.qupai.live.ui.live.LiveThemeActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.SystemCalculateUtil;

import java.util.List;

public class DebugInfoFragment extends BaseDialogFragment implements DebugInfoUpdateAction {
    public static final String TAG = DebugInfoFragment.class.getName();


    public static final String EXTRA_STABLE_FORM = "extra_stable_form";
    /**
     * Set in onAttach and cleared in onDetach. The update methods skip their work while this is
     * false, because getString and view updates need a host activity.
     */
    private boolean isAttached = false;
    private DebugInfoManager mDebugInfoManager;

    /**
     * Built in onCreate with a DebugInfoViewImpl, which is how the presenter pushes dynamic
     * metrics back into this fragment.
     */
    protected DebugInfoPresenter mDebugInfoPresenter;
    private LiveDebugLogAdapter mLogAdapter;

    private TextView mTvBitRate;
    private TextView mTvPushResolution;
    private TextView mTvCameraResolution;
    private TextView mTvPlayResolution;
    private TextView mTvNetworkType;
    private TextView mTvOperator;
    private TextView mTvMobileModel;
    private TextView mTvSysVersion;
    private TextView mTvPower;
    private TextView mTvCpuUtilization;
    private TextView mTvMemoryUsage;
    private TextView mTvFps;
    private TextView mTvStreamVelocity;
    private TextView mTvDelay;
    private TextView mTvBufferSize;
    private TextView mTvStreamTotal;
    private RecyclerView mLogView;
    private TextView mTvLiveId;
    private TextView mTvTime;

    /**
     * Each receiver is paired with its filter. They are registered in onStart and unregistered in
     * onStop, so no broadcast is handled while the fragment is stopped.
     */
    IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    IntentFilter batterFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    BroadcastReceiver networkReceiver = new ConnectChangeReceiver();
    BroadcastReceiver batteryReceiver = new BatteryChangeReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle runs before super.onCreate so that the frameless full-screen style is already
        // set when the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.LiveFullDialog);
        super.onCreate(savedInstanceState);
        // The cast requires the hosting activity to be a LiveThemeActivity; any other host throws
        // a ClassCastException here.
        mDebugInfoManager = ((LiveThemeActivity)getActivity()).getDebugInfoManager();
        mDebugInfoPresenter = new DebugInfoPresenterImpl(getActivity(),new DebugInfoViewImpl(),mDebugInfoManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug_info,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvBitRate = (TextView) view.findViewById(R.id.tv_debug_bit_rate);
        mTvPushResolution = (TextView) view.findViewById(R.id.tv_debug_push_resolution);
        mTvCameraResolution = (TextView) view.findViewById(R.id.tv_debug_camera_resolution);
        mTvPlayResolution = (TextView) view.findViewById(R.id.tv_debug_play_resolution);
        mTvNetworkType = (TextView) view.findViewById(R.id.tv_debug_network_type);
        mTvOperator = (TextView) view.findViewById(R.id.tv_debug_operator);
        mTvMobileModel = (TextView) view.findViewById(R.id.tv_debug_mobile_model);
        mTvSysVersion = (TextView) view.findViewById(R.id.tv_debug_sys_version);
        mTvPower = (TextView) view.findViewById(R.id.tv_debug_power);
        mTvCpuUtilization = (TextView) view.findViewById(R.id.tv_debug_cpu_utilization);
        mTvMemoryUsage = (TextView) view.findViewById(R.id.tv_debug_memory_usage);
        mTvFps = (TextView) view.findViewById(R.id.tv_debug_fps);
        mTvStreamVelocity = (TextView) view.findViewById(R.id.tv_debug_stream_velocity);
        mTvDelay = (TextView) view.findViewById(R.id.tv_debug_delay);
        mTvBufferSize = (TextView) view.findViewById(R.id.tv_debug_buffer_size);
        mTvStreamTotal = (TextView) view.findViewById(R.id.tv_debug_stream_total);
        mLogView = (RecyclerView) view.findViewById(R.id.live_debug_rv_log);
        mTvLiveId = (TextView) view.findViewById(R.id.tv_debug_live_id);
        mTvTime = (TextView) view.findViewById(R.id.tv_debug_time);
        // Stable data is loaded before the log list is set up, and both run after onAttach, so
        // isAttached is already true for the camera and play resolution setters.
        loadStableData();
        initRecyclerView();
    }

    private void initRecyclerView(){
        // The adapter is built from the manager's log list, so entries that addLog appends go into
        // the adapter's data list.
        mLogAdapter = new LiveDebugLogAdapter(mDebugInfoManager.getLogList());
        LinearLayoutManager mLinearLayoutManager= new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest log entries at the bottom and in view.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mLogView.setLayoutManager(mLinearLayoutManager);
        mLogView.setAdapter(mLogAdapter);
    }

    private void loadStableData(){
        // The arguments must hold a LiveDebugStableForm under EXTRA_STABLE_FORM. If they are
        // missing or the form is absent, the calls below throw.
        LiveDebugStableForm stableForm = (LiveDebugStableForm) getArguments().getSerializable(EXTRA_STABLE_FORM);
        mTvMobileModel.setText(stableForm.getMobileModel());
        mTvSysVersion.setText(stableForm.getSystemVersion());
        mTvOperator.setText(stableForm.getOperator());
        mTvNetworkType.setText(stableForm.getNetworkType());
        // Appending an empty string turns the long ID into text; setText(long) would be taken as
        // an int resource ID and could not compile.
        mTvLiveId.setText(stableForm.getLiveId() + "");
        Point point = stableForm.getPushResolution();
        String resolution = getString(R.string.resolution_format);
        // A missing resolution leaves its label at the layout default instead of showing a
        // placeholder.
        if(point != null){
            // The push resolution is set directly, while camera and play go through their update
            // methods, which also check that the fragment is attached.
            mTvPushResolution.setText(String.format(resolution,point.x, point.y));
        }
        point = stableForm.getCameraResolution();
        if(point != null){
            updateCameraResolution(point.x, point.y);
        }
        point = stableForm.getPlayResolution();
        if(point != null){
            updatePlayResolution(point.x, point.y);
        }
    }

    @Override
    public void updateCameraResolution(int width, int height){
        if(mTvCameraResolution != null){
            if(isAttached){
                mTvCameraResolution.setText(String.format(getString(R.string.resolution_format), width, height));
            }
        }
    }

    @Override
    public void updateBatteryLevel(float value){
        if(mTvPower != null && isAttached){
            // The value is a fraction from 0 to 1 and is scaled to a percentage with no rounding,
            // so 0.5 shows as "50.0%".
            mTvPower.setText(100*value + "%");
        }
    }

    @Override
    public void updateNetworkType(String type){
        if(mTvNetworkType != null && isAttached){
            mTvNetworkType.setText(type);
        }
    }

    @Override
    public void updateBufferSize(int value){
        if(mTvBufferSize != null && isAttached){
            // The buffer-size label must sit directly inside a TableRow, because the whole row is
            // hidden or shown.
            TableRow row = (TableRow)mTvBufferSize.getParent();
            // A negative size hides the row. For example, -1 removes the buffer line, while 2048
            // shows the row with the value converted by flowUnitTrans.
            if(value < 0){
                row.setVisibility(View.GONE);
            }else{
                row.setVisibility(View.VISIBLE);
                mTvBufferSize.setText(SystemCalculateUtil.flowUnitTrans(value));
            }
        }
    }

    @Override
    public void updatePlayResolution(int width, int height){
        if(mTvPlayResolution != null && isAttached){
            mTvPlayResolution.setText(String.format(getString(R.string.resolution_format), width, height));
        }
    }

    @Override
    public void updateLiveId(long liveId){
        if(mTvLiveId != null && isAttached){
            mTvLiveId.setText(liveId + "");
        }
    }

    @Override
    public void updateUid(long uid){

    }

    @Override
    public void onStart() {
        super.onStart();
        mDebugInfoPresenter.onStart();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the battery receiver gets the current
        // level right after it is registered.
        getActivity().registerReceiver(networkReceiver, networkFilter);
        getActivity().registerReceiver(batteryReceiver, batterFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mDebugInfoPresenter.onStop();
        getActivity().unregisterReceiver(networkReceiver);
        getActivity().unregisterReceiver(batteryReceiver);
    }

    /**
     * Appends one connection-status entry and scrolls to it. It returns false before onViewCreated
     * has built the adapter and list view, and the entry is then dropped.
     */
    public boolean addLog(LiveConnectionStatusForm data){
        if(mLogAdapter != null && mLogView != null){
            List<LiveConnectionStatusForm> logs = mLogAdapter.getDataList();
            logs.add(data);
            // The new item is the last one. With five entries after the add, position is 4, which
            // is used both for the insert notification and for the scroll.
            int position = mLogAdapter.getItemCount() - 1;
            mLogAdapter.notifyItemInserted(position);
            mLogView.smoothScrollToPosition(position);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    /**
     * Receives dynamic metrics from the presenter and applies them to the fragment's views.
     */
    public class DebugInfoViewImpl implements DebugInfoView{

        @Override
        public void updateDynamicInfo(final LiveDebugDynamicForm info) {
            Activity activity = getActivity();
            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A negative CPU value means it is not available, and the last shown
                        // figure is kept. For example, 12.345 shows as "12.35%".
                        if(info.getCpuUtilization() >= 0){
                            mTvCpuUtilization.setText(String.format("%.2f", info.getCpuUtilization()) + "%");
                        }
                        mTvMemoryUsage.setText(SystemCalculateUtil.flowUnitTrans(info.getMemoryUsage()));
                        // Routed through updateBufferSize so that negative sizes hide the buffer
                        // row.
                        updateBufferSize(info.getBufferSize());
                        long total = info.getPushTotal();
                        long pullTotal = info.getPullTotal();
                        // a negative push total means this side is pulling the stream
                        if(total >= 0){
                            mTvStreamTotal.setText(SystemCalculateUtil.flowUnitTrans(total));
                            mTvStreamVelocity.setText(SystemCalculateUtil.flowUnitTrans(info.getPushVelocity()) + "/s");
                        }else{
                            mTvStreamTotal.setText(SystemCalculateUtil.flowUnitTrans(pullTotal));
                            mTvStreamVelocity.setText(SystemCalculateUtil.flowUnitTrans(info.getPullVelocity()) + "/s");
                        }
                        long nativeDelay= info.getNativeDelay();
                        long netDelay = info.getNetDelay();
                        // The native delay is preferred, and the network delay is used only when
                        // the native one is negative. For example, native -1 and net 120 shows
                        // "120ms".
                        if(nativeDelay >= 0){
                            mTvDelay.setText(nativeDelay + "ms");
                        }else{
                            mTvDelay.setText(netDelay + "ms");
                        }
                        mTvFps.setText(info.getFps() + "fps");
                    }
                });
            }

        }
    }

    class BatteryChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // level divided by scale gives the fraction. For example, level 45 and scale 100 gives
            // 0.45. The defaults of 0 and 100 give 0 when the extras are missing.
            int currentLevel = intent.getIntExtra("level", 0);
            int total = intent.getIntExtra("scale", 100);
            float currPower = (float) currentLevel / total;
            // The value goes through the manager's current update action rather than straight to
            // this fragment.
            mDebugInfoManager.getUpdateAction().updateBatteryLevel(currPower);
        }
    }

    class ConnectChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The connectivity change is read again from the context, not from the intent, and
            // turned into a display name before it is sent through the manager's update action.
            int type = SystemCalculateUtil.getNetworkType(context);
            String network = DataUtils.parseNetworkType(context, type);
            mDebugInfoManager.getUpdateAction().updateNetworkType(network);
        }
    }
}
