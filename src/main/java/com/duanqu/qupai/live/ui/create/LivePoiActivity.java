/*
 * Location picker for a preview. It shows a spinner that cannot be cancelled, builds the toolbar
 * and list, and starts location updates. Once the token manager is available it adds header rows
 * for search and the current location, plus a row for the last location this user used, if one was
 * saved. Each location fix records coordinates, city and POI name, then searches nearby POIs by
 * district within 1000 metres to fill the list. The spinner closes on a search result or a
 * location timeout. A tap returns INSERT_LOCATION with a name, city and coordinates; the toolbar
 * button returns DELETE_LOCATION; results from the search screen are passed back up.
 */
package com.duanqu.qupai.live.ui.create;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.AMapLocationManager;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LivePoiActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener,
        AMapLocationManager.AMapLocationCallback, Runnable {

    protected Toolbar mToolBar;

    private TextView curLocation;
    private TextView createLocation;

    /**
     * City code, coordinates and city all come from onLocationChanged and stay null until the
     * first fix.
     */
    private String cityCode;


    private Double geoLat;
    private Double geoLng;
    private String city;
    /**
     * Name of the last used location, read in initConfig for the current user; empty means no
     * history row is shown.
     */
    private String createPoi;

    /**
     * Request code for the search screen opened from list position 0.
     */
    private static final int REQUEST_SEARCH_POI_CODE = 1000;
    private static final int LOCATION_OVERTIME = 32;
    private AMapLocation aMapLocation;

    /**
     * Kept so that onPoiSearched can drop results that do not belong to the latest query.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private PoiResult poiResult; // poi返回的结果

    private List<PoiItem> poiItems = new ArrayList<PoiItem>();// poi数据

    /**
     * Custom result codes the caller receives instead of RESULT_OK: DELETE_LOCATION carries no
     * data, and INSERT_LOCATION carries the chosen place.
     */
    private static final int DELETE_LOCATION = 100;
    private static final int INSERT_LOCATION = 200;

    private ProgressDialog progDialog = null;// 搜索时进度条

    /**
     * Reset to 0 on every search; only the first page is ever requested.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    private AMapLocationManager mAMapLocManager = null;

    /**
     * The spinner is shown before location starts so it covers the wait. init runs before initData
     * because initConfig adds header rows to the list view that init looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.create_poi_list);
        showProgressDialog();
        initActionBar();
        init();
        initData();
        initLocation();
    }

    /**
     * Preference key, read per user uid in initConfig.
     */
    private static final String PREF_CREATE_POSITION = "com.duanqu.qupai.pref_create_position";
    private View searchView;
    private View currentView;
    private View createView;
    private ListView mPoiListView;

    private LivePoiAdapter mPoiAdapter;

    /**
     * Header rows take list positions: 0 is search, 1 is the current location, and 2 is the
     * history row when createPoi is not empty. POIs therefore start at position 2 without history
     * and at 3 with it. Example: with history, position 5 maps to poiItems.get(2).
     */
    private void init() {
        mPoiListView = (ListView) findViewById(R.id.poi_list);
        mPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Hands the current name, city and coordinates to the search screen; its
                    // answer arrives in onActivityResult.
                    Intent intent = new Intent(LivePoiActivity.this, LivePoiSearchActivity.class);
                    intent.putExtra("currentPoi", desc);
                    intent.putExtra("currentCityCode", cityCode);
                    intent.putExtra("currentCity", city);
                    intent.putExtra("currentGeoLat", geoLat.floatValue());
                    intent.putExtra("currentGeoLng", geoLng.floatValue());
                    startActivityForResult(intent, REQUEST_SEARCH_POI_CODE);
                } else if (position == 1) {
                    // Returns the POI name of the latest location fix.
                    Intent data = new Intent();
                    data.putExtra("curLocation", desc);
                    data.putExtra("currentCity", city);
                    data.putExtra("currentGeoLat", geoLat.floatValue());
                    data.putExtra("currentGeoLng", geoLng.floatValue());
                    setResult(INSERT_LOCATION, data);
                    finish();

                } else if (position == 2) {
                    // With no history row, position 2 is the first POI, index 0.
                    if (createPoi.isEmpty()) {//当没有历史记录
                        String selectStr = poiItems.get(position - 2).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentCity", city);
                        data.putExtra("currentGeoLat", geoLat.floatValue());
                        data.putExtra("currentGeoLng", geoLng.floatValue());
                        setResult(INSERT_LOCATION, data);
                        finish();
                    } else {//当有历史记录
                        // The history row returns the saved name but the current city and
                        // coordinates.
                        Intent data = new Intent();
                        data.putExtra("curLocation", createPoi);
                        data.putExtra("currentCity", city);
                        data.putExtra("currentGeoLat", geoLat.floatValue());
                        data.putExtra("currentGeoLng", geoLng.floatValue());
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                } else {
                    if (createPoi.isEmpty()) {
                        String selectStr = poiItems.get(position - 2).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentCity", city);
                        data.putExtra("currentGeoLat", geoLat.floatValue());
                        data.putExtra("currentGeoLng", geoLng.floatValue());
                        setResult(INSERT_LOCATION, data);
                        finish();
                    } else {
                        String selectStr = poiItems.get(position - 3).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentCity", city);
                        data.putExtra("currentGeoLat", geoLat.floatValue());
                        data.putExtra("currentGeoLng", geoLng.floatValue());
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH_POI_CODE) {
            if (resultCode == INSERT_LOCATION) {
                setResult(INSERT_LOCATION, data);
                finish();
            } else if (resultCode == RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private TokenClient tokenClient;

    /**
     * initConfig needs the token manager for the user uid, so it is deferred until the manager
     * becomes available.
     */
    private void initData() {
        tokenClient = getTokenClient();
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initConfig();
                }
            });

        } else {
            initConfig();
        }
    }

    /**
     * Header order fixes the positions the click handler relies on: search, current location, then
     * the optional history row.
     */
    private void initConfig() {
        searchView = FontUtil.applyFontByInflate(this, R.layout.create_poi_item_search, mPoiListView, false);
        mPoiListView.addHeaderView(searchView);
        currentView = FontUtil.applyFontByInflate(this, R.layout.create_poi_item, null, false);
        ((ImageView) currentView.findViewById(R.id.create_poi_item_image)).setImageResource(R.drawable.current_location);
        ((TextView) currentView.findViewById(R.id.create_poi_item_content)).setText(R.string.current_herald_location);
        curLocation = (TextView) currentView.findViewById(R.id.create_poi_item_name);
        mPoiListView.addHeaderView(currentView);

        LiveAppGlobalSetting sp = new LiveAppGlobalSetting(LivePoiActivity.this);
        // The saved location is scoped by user uid and defaults to an empty string.
        createPoi = sp.getStringConfigItem(PREF_CREATE_POSITION, "", tokenClient.getTokenManager().getUserForm().getUid());
        if (!createPoi.isEmpty()) {
            createView = FontUtil.applyFontByInflate(this, R.layout.create_poi_item, null, false);
            ((ImageView) createView.findViewById(R.id.create_poi_item_image)).setImageResource(R.drawable.create_location);
            ((TextView) createView.findViewById(R.id.create_poi_item_content)).setText(R.string.create_herald_location);
            createLocation = (TextView) createView.findViewById(R.id.create_poi_item_name);
            createLocation.setText(createPoi);
            mPoiListView.addHeaderView(createView);
        }
    }

    private void initLocation() {
        mAMapLocManager = new AMapLocationManager(this);
        mAMapLocManager.init(getApplicationContext());

    }


    // 搜索查询方法
    protected void doSearchQuery(String key) {
        currentPage = 0;
        getString(R.string.create_poi_type);
        query = new PoiSearch.Query(key, "", cityCode);// 第一个参数表示查询关键字，第二个参数表示查询种类，第三个参数表示城市区号
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(geoLat, geoLng), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dissmissProgressDialog();// 隐藏对话框
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> pois = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (pois != null && pois.size() > 0) {
                        poiItems = pois;
                        // A new adapter is built for each result instead of updating the old one
                        // through setData.
                        mPoiAdapter = new LivePoiAdapter(this, poiItems);
                        mPoiListView.setAdapter(mPoiAdapter);
                        mPoiAdapter.notifyDataSetChanged();
                    }

                }
            } else {
                ToastUtil.showToast(this, getResources().getString(R.string.location_error).toString());
            }
        }

    }


    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // One dialog is reused; because it cannot be cancelled, the screen stays blocked until a
        // search answer or a location timeout dismisses it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage(getResources().getText(R.string.location_searching));
        progDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    private void initActionBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        View view = mToolBar.findViewById(R.id.action_bar);
        ImageView back = (ImageView) view.findViewById(R.id.back);
        TextView mTitle = (TextView) view.findViewById(R.id.title_bt);
        TextView mSave = (TextView) view.findViewById(R.id.save_bt);

        mSave.setVisibility(View.VISIBLE);

        mTitle.setText(getString(R.string.create_herald_header));
        // The save button is relabelled as delete and returns DELETE_LOCATION without data.
        mSave.setText(getString(R.string.create_herald_delete));
        //返回事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });

        //删除位置事件
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(DELETE_LOCATION);
                finish();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        mAMapLocManager.stopLocation();
    }

    @Override
    public void run() {

    }

    /**
     * POI name of the latest fix, sent to the search screen and returned for list position 1.
     */
    private String desc;

    @Override
    public void onLocationChanged(AMapLocation mAMapLocation) {
        if (mAMapLocation != null) {
            aMapLocation = mAMapLocation;
            //创建地理标签
            geoLat = mAMapLocation.getLatitude();
            geoLng = mAMapLocation.getLongitude();
            desc = mAMapLocation.getPoiName();
            Bundle locBundle = mAMapLocation.getExtras();
            // Without an extras bundle, the previous city code and city are kept.
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                city = locBundle.getString("city");
            }
            curLocation.setText(desc);

            String searchStr = mAMapLocation.getDistrict();
            doSearchQuery(searchStr);
        }
    }

    @Override
    public void onLocationTimeOut() {
        dissmissProgressDialog();// 隐藏对话框
    }


    @Override
    public void bindComplete() {
        super.bindComplete();
    }

}
