/*
 * Feeds a RecyclerView with rows for a list of SubTaskBean tasks: onCreateViewHolder inflates a
 * row through FontUtil and keeps its four views in a TaskListViewHolder, and onBindViewHolder
 * fills them from the item at the row's position. The list is held by reference, set through the
 * constructor or setData, and getItemCount reports 0 while it is null. A tap on a row's send view
 * goes to the listener set by setOnClickListener, together with the row's position.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.content.Context;
import android.support.design.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.live.dao.bean.SubTaskBean;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskListViewHolder>{
    private Context mContext;
    private List<SubTaskBean> taskList;
    private OnClickListener mClickListener;
    public TaskListAdapter(List<SubTaskBean> dataList, Context context){
        this.taskList = dataList;
        this.mContext = context;
    }

    @Override
    public TaskListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // task list item layout
        View view = FontUtil.applyFontByInflate(mContext,R.layout.live_task_list_item,parent,false);
        // Views are looked up once here, so binding a recycled row needs no findViewById calls.
        TaskListViewHolder viewHolder = new TaskListViewHolder(view);
        // description, qubi and send mission views
        viewHolder.mdescription = (EmojiconTextView)view.findViewById(R.id.tv_task_description);
        viewHolder.mQubi = (EmojiconTextView)view.findViewById(R.id.tv_task_qubi);
        viewHolder.mSendMission = (EmojiconTextView)view.findViewById(R.id.tv_task_send);
        viewHolder.mIcon = (CircularImageView)view.findViewById(R.id.icon);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TaskListViewHolder holder, final int position) {
        // getItem returns null for a null or empty list; the row is then left showing whatever it
        // was last bound to.
        SubTaskBean subTaskBean = getItem(position);
        if (subTaskBean != null){
            if (subTaskBean != null){
                holder.mdescription.setText(subTaskBean.getDescription());
                // formatted qubi reward text
                holder.mQubi.setText(String.format(mContext.getResources().getString(R.string.mission_reward_qubi),subTaskBean.getQubi()));
            }
            // The icon string goes to the shared ImageLoader, which loads the image into the round
            // view through the aware wrapper.
            ImageLoader.getInstance().displayImage(subTaskBean.getIcon(), new CircularImageViewAware(holder.mIcon));

            // A new listener is set at each bind and replaces the one from the row's previous
            // item; the position it reports is the one captured at bind time.
            holder.mSendMission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // With no listener set, the tap is ignored.
                   if (mClickListener != null){
                       mClickListener.onClick(v,position);
                   }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return taskList == null ? 0 : taskList.size();
    }

    /**
     * On a non-empty list, position must lie in 0..size-1, or List.get throws.
     */
    public SubTaskBean getItem(int position) {
        return taskList != null && !taskList.isEmpty() ? taskList.get(position)
                : null;
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.mClickListener = onClickListener;
    }

    public static class TaskListViewHolder extends RecyclerView.ViewHolder{
        EmojiconTextView mQubi;
        EmojiconTextView mdescription;
        EmojiconTextView mSendMission;
        CircularImageView mIcon;
        public TaskListViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Swaps the backing list by reference; rows change on screen only after the caller notifies
     * the adapter.
     */
    public void setData(List<SubTaskBean> data){
        this.taskList = data;
    }

    /**
     * onClick receives the tapped send view and the row position captured at bind time.
     */
    public interface OnClickListener{
        void onClick(View v,int position);
        void onItemClick(View v);
    }
}
