// Stand-in for the AMap search SDK's PoiItemDetail: the details of one place.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
    public PoiItemDetail(String title, String snippet) {
        super(title, snippet);
    }
}
