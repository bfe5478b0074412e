/*
 * Adapts a list of POI items into rows using the create_poi_item layout, showing each title and
 * snippet beside the same icon. Rows are reused through a ViewHolder stored in the view tag. The
 * list is held by reference, and setData swaps it without notifying the list view.
 */
package com.duanqu.qupai.live.ui.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;
import com.duanqu.qupai.live.R;

public class LivePoiAdapter extends BaseAdapter {

    private Context mContext;

    private List<PoiItem> mList;
    private LayoutInflater mInflater = null;

    public LivePoiAdapter(Context context, List<PoiItem> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
    }
    /**
     * Replaces the backing list only; the caller has to call notifyDataSetChanged for the change
     * to show.
     */
    public void setData(List<PoiItem> list){
        this.mList=list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A layout is inflated only when no recycled row is passed in; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.create_poi_item, null,false);
            viewHolder.poiImage = (ImageView) convertView.findViewById(R.id.create_poi_item_image);
            viewHolder.poiTypeTxt = (TextView) convertView.findViewById(R.id.create_poi_item_name);
            viewHolder.poiPositionTxt = (TextView) convertView.findViewById(R.id.create_poi_item_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.poiImage.setImageResource(R.drawable.real_position);
        // The title goes into the name field and the snippet into the content field.
        viewHolder.poiTypeTxt.setText(mList.get(position).getTitle());
        viewHolder.poiPositionTxt.setText(mList.get(position).getSnippet());
        return convertView;
    }

    class ViewHolder {
        public ImageView poiImage;
        public TextView poiTypeTxt;
        public TextView poiPositionTxt;
    }
}
