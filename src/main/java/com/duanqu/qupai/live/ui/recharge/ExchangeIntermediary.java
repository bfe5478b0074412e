/*
 * Supplies the rows of the exchange list to a RecyclerView header/footer adapter, each showing an
 * ExchangeInfoForm's qubi amount and a button labelled with its qudou cost. The list is the
 * caller's own instance, held by reference, so when the activity clears and refills it the rows
 * follow after notifyDataSetChanged. populateViewHolder stores the row position in the button's
 * tag, and the click listener, attached once per holder, reads it back to log a tracking event and
 * pass the item id and position to ExchangePresenter.loadExchangeData.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.live.dao.bean.ExchangeInfoForm;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExchangeIntermediary implements IRecyclerViewIntermediary {
    /**
     * The empty list here is replaced by the constructor's argument, so it is only the value
     * before construction finishes.
     */
    private List<ExchangeInfoForm> mItemList   = new ArrayList<ExchangeInfoForm>();
    private Context                mContext;
    private ExchangePresenter      mPresenter;


    public ExchangeIntermediary(Context context, List<ExchangeInfoForm> mItemList, ExchangePresenter presenter) {
        this.mContext = context;
        // Keeps the caller's reference rather than a copy, which is what lets the activity's
        // in-place updates show up here.
        this.mItemList = mItemList;
        this.mPresenter = presenter;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns null only for an empty list; a position outside a non-empty list still throws
        // from get.
        return mItemList.size() == 0 ? null : mItemList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup vg, int viewType) {
        final View view = FontUtil.applyFontByInflate(vg.getContext(), R.layout.honeybee_exchange_item, vg, false);
        final ExchangeInfoHolder holder = new ExchangeInfoHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so a single view type is enough.
        return 0;
    }

    @Override
    public void populateViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ExchangeInfoHolder exchangeHolder = (ExchangeInfoHolder) holder;
        final ExchangeInfoForm exchangeInfo = mItemList.get(position);
        exchangeHolder.mTvQubi.setText(String.valueOf(exchangeInfo.getQubi()));
        // The qudou value is the format argument of the button-label string resource.
        exchangeHolder.mTvQudou.setText(String.format(mContext.getString(R.string.live_me_withdrawal_btn_describe), exchangeInfo.getQudou()));
        //关键，在tag里面放一个坐标；
        exchangeHolder.mTvQudou.setTag(position);
    }

    @Override
    public int getItemId(int i) {
        // The row position serves as the id, so ids are not tied to the item data.
        return i;
    }

    class ExchangeInfoHolder extends RecyclerView.ViewHolder {
        private Button   mTvQudou;
        private TextView mTvQubi;

        public ExchangeInfoHolder(View itemView) {
            super(itemView);
            mTvQudou = (Button) itemView.findViewById(R.id.tv_qudou);
            mTvQubi = (TextView) itemView.findViewById(R.id.tv_qubi);

            // The listener is created once per holder, before any binding, so it cannot capture a
            // position; it depends on the tag set in populateViewHolder instead.
            mTvQudou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the boxed Integer written during binding, and the cast unboxes
                    // it.
                    int pos = (int) v.getTag();
                    // With no presenter a click does nothing at all, including the tracking event.
                    if (mPresenter != null) {
                        HashMap<String,String> map = new HashMap<>();
                        // The qubi amount is sent as a string, built by concatenating it onto an
                        // empty string.
                        map.put("exchange_amount", ""+mItemList.get(pos).getQubi());
                        UmengTrackingAgent.getInstance(mContext).sendEventWithMap("me_revenue_exchange_amount",map);
                        int id = mItemList.get(pos).getId();
                        mPresenter.loadExchangeData(id, pos);
                    }
                }
            });
        }
    }
}
