/*
 * Shows a searchable list from which the user picks a place name, which is then returned to the
 * calling activity as a result. onCreate reads the caller's place and coordinates and wires up the
 * search field and the list. Once the token manager exists, it builds the fixed header rows: the
 * current place and, if one was saved earlier for this uid, a custom place. Each edit to the
 * search field starts an asynchronous POI search, puts a header echoing the typed text on top, and
 * replaces the result rows when a matching answer arrives. A tap maps the list position back to a
 * header or a result and finishes with INSERT_LOCATION, carrying the chosen name and the unchanged
 * coordinates.
 */
package com.duanqu.qupai.live.ui.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.duanqu.qupai.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MySystemParams;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the search listener so that asynchronous POI answers come back to this activity's
 * onPoiSearched.
 */
public class LivePoiSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

    private EditText mSearchTxt;
    private ImageButton mSearchDel;
    private Button cancelBtn;
    protected Toolbar mToolBar;
    private ListView mPoiListView;
    private LivePoiAdapter mPoiAdapter;
    /**
     * The list shown by the adapter and indexed by the click handler. Each non-empty search result
     * replaces it, so both always refer to the same rows.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    /**
     * Stays 0, so every search requests only the first page.
     */
    private int currentPage = 0;
    private PoiResult poiResult;
    /**
     * The last query sent. Callbacks are compared against it to discard stale answers.
     */
    private PoiSearch.Query query;
    private String cityCode,city,currentPoi;
    private float geoLat;
    private float geoLng;
    private TextView curLocation,addLocation,createLocation;
    /**
     * Text the user saved earlier under PREF_CREATE_POSITION, or "" if there is none. When
     * non-empty, the createView header exists and every result index shifts by one.
     */
    private String createPoi;
    private View currentView,addView,createView;
    /**
     * True while addView is attached as the top header.
     */
    private boolean isAddLocation;
    private static final String PREF_CREATE_POSITION = "com.duanqu.qupai.pref_create_position";
    /**
     * Result code used for every selection. Cancel returns RESULT_OK without data instead.
     */
    private static final int INSERT_LOCATION = 200;
    private TokenClient tokenClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_live_poi);
        // Intent data is read first because initConfig and the click handler use currentPoi. init
        // must run before initData because initConfig adds headers to the list view that init
        // finds.
        getIntentData();
        initActionBar();
        init();
        initData();
    }

    private void getIntentData(){
        currentPoi = getIntent().getStringExtra("currentPoi");
        cityCode = getIntent().getStringExtra("currentCityCode");
        // 999 is the fallback when the extra is absent. The coordinates are only passed back,
        // never checked.
        geoLat = getIntent().getFloatExtra("currentGeoLat", 999);
        geoLng = getIntent().getFloatExtra("currentGeoLng",999);
    }

    private void init(){
        mPoiListView = (ListView)findViewById(R.id.listview);
        mPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header order while search text is present is addView at row 0, currentView at
                // row 1, then createView at row 2 if a saved place exists, then the results. With
                // empty text it is currentView at row 0, then createView at row 1 if present.
                // Example: with a saved place and text typed, row 3 is poiItems.get(0); without a
                // saved place, row 2 is poiItems.get(0).
                if(position == 0){
                    String addStr = mSearchTxt.getText().toString();
                    // Non-empty text means row 0 is the typed-text header. The text is stored for
                    // this uid, so it shows up as createView on the next visit, and is also
                    // returned now.
                    if(!addStr.isEmpty()){
                        LiveAppGlobalSetting sp = new LiveAppGlobalSetting(LivePoiSearchActivity.this);
                        sp.saveConfigItem(PREF_CREATE_POSITION,addStr,tokenClient.getTokenManager().getUserForm().getUid());
                        Intent data = new Intent();
                        data.putExtra("curLocation",addStr);
                        data.putExtra("currentGeoLat",geoLat);
                        data.putExtra("currentGeoLng",geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }else{
                        Intent data = new Intent();
                        data.putExtra("curLocation", currentPoi);
                        data.putExtra("currentGeoLat",geoLat);
                        data.putExtra("currentGeoLng",geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }else if(position == 1){
                    // With empty text, row 1 is createView when one was added. If there is no
                    // saved place, nothing happens and the screen stays open.
                    if(mSearchTxt.getText().toString().isEmpty()){
                        if(!createPoi.isEmpty()){
                            Intent data = new Intent();
                            data.putExtra("curLocation", createPoi);
                            data.putExtra("currentGeoLat",geoLat);
                            data.putExtra("currentGeoLng",geoLng);
                            setResult(INSERT_LOCATION, data);
                            finish();
                        }
                    }else{
                        Intent data = new Intent();
                        data.putExtra("curLocation", currentPoi);
                        data.putExtra("currentGeoLat",geoLat);
                        data.putExtra("currentGeoLng",geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }else if(position == 2){
                    // With text typed and a saved place, row 2 is createView. Without a saved
                    // place, row 2 is the first result, at index 0.
                    if(!createPoi.isEmpty()){
                        Intent data = new Intent();
                        data.putExtra("curLocation", createPoi);
                        data.putExtra("currentGeoLat",geoLat);
                        data.putExtra("currentGeoLng",geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }else{
                        String selectStr = poiItems.get(position-2).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentGeoLat",geoLat);
                        data.putExtra("currentGeoLng",geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }else{
                    // Rows past 2 subtract the two headers (add and current), or three when
                    // createView is also present.
                    if(createPoi.isEmpty()){
                        String selectStr = poiItems.get(position-2).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentGeoLat",geoLat);
                        data.putExtra("currentGeoLng",geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }else{
                        String selectStr = poiItems.get(position-3).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentGeoLat",geoLat);
                        data.putExtra("currentGeoLng",geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }
            }
        });
    }

    private void initData(){
        tokenClient = getTokenClient();
        // initConfig needs the token manager for the user uid, so it is deferred through a
        // callback until the manager becomes available.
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

    private void initConfig(){
        // addView is built here but attached to the list only after text is typed.
        addView = FontUtil.applyFontByInflate(this,R.layout.item_location, null, false);
        ((ImageView)addView.findViewById(R.id.location_img)).setImageResource(R.drawable.ic_live_create_postion_add);
        ((TextView)addView.findViewById(R.id.location_text)).setText(R.string.add_position);
        addLocation = (TextView)addView.findViewById(R.id.location);

        currentView = FontUtil.applyFontByInflate(this,R.layout.item_location, null, false);
        ((ImageView)currentView.findViewById(R.id.location_img)).setImageResource(R.drawable.ic_toggle_location_selected);
        ((TextView)currentView.findViewById(R.id.location_text)).setText(R.string.current_position);
        curLocation = (TextView)currentView.findViewById(R.id.location);
        curLocation.setText(currentPoi);
        mPoiListView.addHeaderView(currentView);
        LiveAppGlobalSetting sp = new LiveAppGlobalSetting(this);
        // The saved place is keyed by user uid, so each account sees its own entry. The "" default
        // means none.
        createPoi = sp.getStringConfigItem(PREF_CREATE_POSITION,"",tokenClient.getTokenManager().getUserForm().getUid());
        if(!createPoi.isEmpty()){
            createView = FontUtil.applyFontByInflate(this,R.layout.item_location, null, false);
            ((ImageView)createView.findViewById(R.id.location_img)).setImageResource(R.drawable.ic_live_create_create_add);
            ((TextView)createView.findViewById(R.id.location_text)).setText(R.string.create_add_position);
            createLocation = (TextView)createView.findViewById(R.id.location);
            createLocation.setText(createPoi);
            mPoiListView.addHeaderView(createView);
        }
        // The adapter starts with the same poiItems instance the click handler reads.
        mPoiAdapter = new LivePoiAdapter(this,poiItems);
        mPoiListView.setAdapter(mPoiAdapter);
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String location) {
        // Each call starts again at page 0 and replaces query, so late callbacks from earlier
        // keystrokes fail the equality check in onPoiSearched.
        currentPage = 0;
        String poiType = this.getResources().getString(R.string.poi_type);
        // The poi_type resource limits the categories searched, and cityCode from the caller
        // limits the search to that city.
        query = new PoiSearch.Query(location, poiType, cityCode);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Returns immediately; the answer arrives in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 0 is handled. Any other code is ignored without a toast.
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Answers to a query already replaced by a newer keystroke are dropped here.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    // An empty result leaves the adapter and its list showing the previous items.
                    List<PoiItem> pois = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if(pois!=null&&pois.size()>0){
                        // poiItems is reassigned so the click handler indexes exactly the rows the
                        // adapter displays.
                        poiItems = pois;
                        mPoiAdapter.setData(poiItems);
                        mPoiAdapter.notifyDataSetChanged();
                    }


                }
            } else {
                // This toast appears only when rCode is 0 but the result or its query is null.
                ToastUtil.showToast(LivePoiSearchActivity.this, getResources().getString(R.string.no_search_result).toString());
            }
        }

    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItem, int rCode) {

    }

    private void initActionBar(){
        mToolBar = (Toolbar) findViewById(R.id.truck_toolbar);
        // The search field and its buttons live inside the toolbar layout.
        View actionBarView = mToolBar.findViewById(R.id.search_view);
        initSearchView(actionBarView);
    }

    private void initSearchView(View view){
        mSearchTxt = (EditText) view.findViewById(R.id.search_field);
        mSearchTxt.setHint(R.string.search_position);
        // Sets the field to 80% of the screen width; for example, 1080 px gives 864 px.
        mSearchTxt.getLayoutParams().width = (int)(MySystemParams.getInstance().screenWidth * 0.8);
        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field hides the delete button, detaches the typed-text header and
                // clears the rows. Because poiItems may be the last result list, clear() empties
                // that list in place.
                if (mSearchTxt.getText().toString().equals("")) {
                    mSearchDel.setVisibility(View.GONE);
                    mPoiListView.removeHeaderView(addView);
                    isAddLocation = false;
                    poiItems.clear();
                    mPoiAdapter.setData(poiItems);
                    mPoiAdapter.notifyDataSetChanged();
                } else {
                    mSearchDel.setVisibility(View.VISIBLE);
                    String searchStr = mSearchTxt.getText().toString();
                    // A new search starts on every edit, with no debounce.
                    doSearchQuery(searchStr);
                    addLocation.setText(searchStr);
                    // Headers appear in the order they were added, so the others are removed and
                    // re-added after addView to put it on top. The flag makes this happen once per
                    // stretch of non-empty text rather than on every keystroke.
                    if(!isAddLocation){
                        if(!createPoi.isEmpty()){
                            mPoiListView.removeHeaderView(createView);
                        }
                        mPoiListView.removeHeaderView(currentView);
                        mPoiListView.addHeaderView(addView);
                        mPoiListView.addHeaderView(currentView);
                        if(!createPoi.isEmpty()){
                            mPoiListView.addHeaderView(createView);
                        }
                        isAddLocation =true;
                    }


                }
            }
        });

        mSearchDel = (ImageButton) view.findViewById(R.id.search_delete);
        mSearchDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to "" fires afterTextChanged, which resets the headers and the
                // list.
                mSearchTxt.setText("");
                mSearchDel.setVisibility(View.GONE);
            }
        });

        cancelBtn = (Button) view.findViewById(R.id.search_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // RESULT_OK with no extras tells the caller that nothing was chosen, as opposed to
                // INSERT_LOCATION.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Focuses the field and opens the keyboard as soon as the screen is set up.
        showSoftInput();
    }

    private void showSoftInput() {
        mSearchTxt.setFocusable(true);
        mSearchTxt.setFocusableInTouchMode(true);
        mSearchTxt.requestFocus();
        // The keyboard is requested 200 ms later on a Timer thread rather than immediately.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSearchTxt, 0);
                // Cancelling the timer ends its thread after this single run.
                timer.cancel();
            }

        }, 200);
    }

    private void hideSoftInput() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token tells the input manager which window's keyboard to close. This
        // runs before finish on cancel.
        inputManager.hideSoftInputFromWindow(mSearchTxt.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        // Only delegates to the superclass.
        super.onPause();
    }

    @Override
    public void bindComplete() {
        // Only delegates to the superclass.
        super.bindComplete();
    }
}
