// Stand-in for the AMap search SDK's PoiSearch: searches the Places table by keyword, category, city and distance from the bound's centre, one page at a time, answering on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // The search runs here on the caller's thread before this method returns, and only the
        // answer is posted to the main thread. The AMap SDK does the search itself in the
        // background.
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 0);
                }
            }
        });
    }

    private PoiResult search() {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] p : Places.TABLE) {
            if (matches(p)) {
                found.add(p);
            }
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    return Double.compare(bound.center.distanceTo(Places.point(a)), bound.center.distanceTo(Places.point(b)));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        int from = query.pageNum * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            String[] p = found.get(i);
            page.add(new PoiItem(p[0], p[3] + p[2]));
        }
        return new PoiResult(query, page);
    }

    private boolean matches(String[] p) {
        String key = query.query;
        if (!TextUtils.isEmpty(key) && !(p[0].contains(key) || p[2].contains(key) || p[3].contains(key) || p[1].contains(key))) {
            return false;
        }
        if (!TextUtils.isEmpty(query.category)) {
            boolean any = false;
            for (String c : query.category.split("\\|")) {
                any |= c.length() > 0 && p[1].contains(c);
            }
            if (!any) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(query.city) && !query.city.equals(p[5]) && !p[4].startsWith(query.city)) {
            return false;
        }
        return bound == null || bound.center.distanceTo(Places.point(p)) <= bound.radius;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize > 0 ? pageSize : 20;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
