/*
 * Lists connection-status log entries, one row per LiveConnectionStatusForm, and turns the raw
 * MQTT, RTMP and anchor status values into display text through LiveDebugInfoParser. The list is
 * held by reference and can be swapped with setLogList. The caller must notify the adapter,
 * because the setter does not. The anchor row is hidden entirely when its parsed text is empty.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.live.dao.bean.LiveConnectionStatusForm;
import com.duanqu.qupai.live.dao.http.parser.LiveDebugInfoParser;

import java.util.List;

public class LiveDebugLogAdapter extends RecyclerView.Adapter<LiveDebugLogAdapter.ViewHolder> {

    private List<LiveConnectionStatusForm> mDataList;

    public LiveDebugLogAdapter(List<LiveConnectionStatusForm> dataList) {
        mDataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_live_debug, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.mTvRtmpStatus = (TextView) itemView.findViewById(R.id.tv_rtmp_status);
        viewHolder.mTvAnchorStatus = (TextView) itemView.findViewById(R.id.tv_anchor_status);
        viewHolder.mTvMqttStatus = (TextView) itemView.findViewById(R.id.tv_mqtt_status);
        viewHolder.mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
        viewHolder.mTvStatusCode = (TextView) itemView.findViewById(R.id.tv_status_code);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LiveConnectionStatusForm form = getItem(position);
        String mqttStatus = LiveDebugInfoParser.parseConnectionStatus(form.getMqttStatus());
        String rtmpStatus = LiveDebugInfoParser.parseConnectionStatus(form.getRtmpStatus());
        String anchorStatus = LiveDebugInfoParser.parseAnchorStatus(form.getAnchorStatus());

        holder.mTvMqttStatus.setText(mqttStatus);
        holder.mTvRtmpStatus.setText(rtmpStatus);
        // Concatenating with "" yields a String, so setText shows the value itself; a bare int
        // would select the resource-id overload of setText.
        holder.mTvStatusCode.setText(form.getStatusCode() + "");
        // Visibility is toggled on the anchor view's parent so the whole containing group
        // disappears. The else branch must restore VISIBLE because a recycled holder may arrive
        // hidden.
        ViewGroup viewGroup = (ViewGroup) holder.mTvAnchorStatus.getParent();
        if (TextUtils.isEmpty(anchorStatus)) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(android.view.View.VISIBLE);
            holder.mTvAnchorStatus.setText(anchorStatus);
        }
        holder.mTvTime.setText(LiveDebugInfoParser.parseTime(form.getTime()));
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public LiveConnectionStatusForm getItem(int position) {
        // Bounds-checked: a negative or too-large position returns null instead of throwing.
        return position >= 0 && position < getItemCount() ? mDataList.get(position) : null;
    }

    public List<LiveConnectionStatusForm> getDataList() {
        return mDataList;
    }

    /**
     * Replaces the reference only and makes no notify call, so the caller has to trigger the
     * refresh.
     */
    public void setLogList(List<LiveConnectionStatusForm> logList) {
        mDataList = logList;
    }

    /**
     * Holds the five text views found by id in onCreateViewHolder, so binding does not look them
     * up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvMqttStatus;
        TextView mTvRtmpStatus;
        TextView mTvTime;
        TextView mTvStatusCode;
        TextView mTvAnchorStatus;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

}
