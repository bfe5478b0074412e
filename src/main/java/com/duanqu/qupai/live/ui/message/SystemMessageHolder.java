/*
 * Holds the views of a system-message row (text, time, divider and circle marker), looked up once
 * from the inflated layout.
 */
package com.duanqu.qupai.live.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.live.R;

public class SystemMessageHolder extends RecyclerView.ViewHolder{

	public TextView time;
	public View rootView;
	public TextView sysytemText;
	public View divider;
	public View circel;

	public SystemMessageHolder(View itemView) {
		super(itemView);
		// rootView receives the long-press listener and the position tag during binding.
		rootView = itemView;
		sysytemText = (TextView) itemView.findViewById(R.id.item_system_text);
		time = (TextView) itemView.findViewById(R.id.item_live_action_time);
		divider = itemView.findViewById(R.id.item_system_divider);
		circel = itemView.findViewById(R.id.item_circel);
	}
}
