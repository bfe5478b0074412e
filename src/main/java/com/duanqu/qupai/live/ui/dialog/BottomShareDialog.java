/*
 * Shows a bottom sheet with a grid of share targets and a cancel button. The caller supplies the
 * items through setmList and a BottomDialogFragmentHelper before the view is created. Tapping an
 * item passes its retCode to the helper, stores the helper's boolean answer in isOpenNewPage, and
 * closes the dialog. A true answer stops onDismiss from forwarding to the dismiss listener.
 * Without a helper, item taps do nothing.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomShareDialog extends DialogFragment {

	private ArrayList<ShareItem> mList;
	private Button cancel;
	/**
	 * Holds the helper's answer for the last item tap; while true, onDismiss does not call
	 * mOnDismissListener.
	 */
	protected boolean isOpenNewPage = false;
	private BottomDialogFragmentHelper mDialogFragmentHelper;
	private android.content.DialogInterface.OnDismissListener mOnDismissListener;

	private View.OnClickListener cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BottomShareDialog.this.dismiss();
		}
	};

	/**
	 * @Fields _ItemOnClickListener : item 的点击监听器
	 */
	private final View.OnClickListener _ItemOnClickListener = new View.OnClickListener() {
		/**
		 * item 的点击监听动作
		 */
		@Override
		public void onClick(View v) {
			// The tag is the ItemViewMediator that the view's constructor attached to it, which
			// gives the tapped item's data.
			final ItemViewMediator localViewHolder = (ItemViewMediator) v.getTag();
			// Without a helper, the tap is ignored and the dialog stays open.
			if (mDialogFragmentHelper != null) {
				if (mDialogFragmentHelper != null)
					isOpenNewPage = mDialogFragmentHelper.onClick(localViewHolder.getData().retCode);
				BottomShareDialog.this.dismiss();
			}
		}
	};

	public static BottomShareDialog newInstance() {
		return new BottomShareDialog();
	}

	public void setmDialogFragmentHelper(BottomDialogFragmentHelper mDialogFragmentHelper) {
		this.mDialogFragmentHelper = mDialogFragmentHelper;
	}

	public void setmList(ArrayList<ShareItem> mList) {
		this.mList = mList;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.qupai_view_PopupAnimation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.BottomShareDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = FontUtil.applyFontByInflate(getActivity(), R.layout.layout_bottom_share, container, false);
		GridView grid1 = (GridView) v.findViewById(R.id.share_grid);
		GridAdapter adapter1 = new GridAdapter();

		grid1.setAdapter(adapter1);

		List<ShareItem> share = new ArrayList<ShareItem>();
		// setmList should be called before the view is created; without a list the grid stays
		// empty. Items are copied, so later changes to the caller's list do not reach the
		// adapter.
		if (mList != null)
		for (ShareItem item : mList) {
			share.add(item);
		}
		adapter1.setData(share);

		cancel = (Button) v.findViewById(R.id.share_cancel_btn);
		cancel.setOnClickListener(cancelClick);

		return v;
	}

	@Override
	public void onResume() {
		// The window fills the screen and its content is anchored to the bottom.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		super.onResume();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Suppressed when the last item tap reported that a new page was opened.
		if (mOnDismissListener != null && !isOpenNewPage)
			mOnDismissListener.onDismiss(dialog);
	}

	public void setOnDismissListener(
			DialogInterface.OnDismissListener mOnDismissListener) {
		this.mOnDismissListener = mOnDismissListener;
	}

	/**
	 * List 中每个 item 对应的控制器
	 */
	private static final class ItemViewMediator {
		/**
		 * @Fields itemText : 主 View
		 */
		private TextView itemText;
		/**
		 * @Fields _Data : item 代表的数据对象
		 */
		private ShareItem _Data;

		/**
		 * 创建 View 的规则. 构造方法,FontUtil.applyFontByInflate
		 */
		ItemViewMediator(final ViewGroup parent) {
			// The item layout's root must be a TextView. Tagging it with this mediator lets
			// getView reuse it and lets the click listener find the item data.
			this.itemText = (TextView) FontUtil.applyFontByInflate(parent.getContext(),
					R.layout.share_grid_item, parent, false);
			this.itemText.setTag(this);
		}

		/**
		 * 获得 view
		 */
		public View getView() {
			return itemText;
		}

		/**
		 * 获得 mData
		 */
		public ShareItem getData() {
			return this._Data;
		}

		/**
		 * 设置监听
		 */
		public void setListener(final View.OnClickListener listener) {
			itemText.setOnClickListener(listener);
		}

		/**
		 * 设置 ViewMediator 数据,在后面的生命周期里面修改 View 的内容
		 */
		public void setData(final ShareItem item) {
			// Shows the item name with its resId drawable above the text, 5 dp apart, centered.
			this._Data = item;
			itemText.setText(item.name);
			Drawable d = itemText.getContext().getResources().getDrawable(item.resId);
			itemText.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			itemText.setCompoundDrawablePadding(DensityUtil.dip2px(itemText.getContext(), 5));
			itemText.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * List 中的数据
	 */
	private final class GridAdapter extends BaseAdapter {

		/**
		 * @Fields list : gridView 中数据
		 */
		private List<ShareItem> list = new ArrayList<ShareItem>();

		/**
		 * 向 list 中添加数据并更新
		 */
		public void setData(final List<ShareItem> data) {
			// Clears before copying, so a repeated call replaces the items instead of appending to
			// them.
			this.list.clear();
			this.list.addAll(data);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		@Override
		public ShareItem getItem(final int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * List 中每个 item 的视图
		 */
		@Override
		public View getView(final int position, View convertView,
							final ViewGroup parent) {
			final ItemViewMediator localViewHolder;
			// A new mediator is made only when no recycled view is given; a recycled view carries
			// its mediator in the tag.
			if (convertView == null) {
				localViewHolder = new ItemViewMediator(parent);
				convertView = localViewHolder.getView();
			} else {
				localViewHolder = (ItemViewMediator) convertView.getTag();
			}
			final ShareItem item = getItem(position);
			localViewHolder.setData(item);
            /*
             * ViewHolder 已作为 tag 设置给 view, 这里设置 setOnClickListener
			 */
			localViewHolder.setListener(_ItemOnClickListener);
			return convertView;
		}
	}

	/**
	 * onClick receives the tapped item's retCode. Returning true marks that a new page was opened,
	 * which keeps the dialog's dismiss listener from being called.
	 */
	public interface BottomDialogFragmentHelper {
		/**
		 * @return 处理结果
		 */
		public boolean onClick(int retcode);
	}
}
