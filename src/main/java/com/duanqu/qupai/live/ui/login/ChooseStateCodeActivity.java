/*
 * Shows a list of country calling codes grouped into lettered sections with pinned headers and
 * fast scroll, and returns the chosen code to the caller. onCreate sets up the toolbar, starts
 * ObtainStateCodeTask, then builds the list view and adapter. When the task delivers its list, the
 * callback sorts it, builds a section indexer and passes the sections, their positions and the
 * per-section map to the adapter. Clicking an entry sets RESULT_OK with the code in the
 * choose_country_code extra and finishes.
 */
package com.duanqu.qupai.live.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.CountryCodeForm;
import com.duanqu.qupai.live.interfaces.CommonAdapterHelper;
import com.duanqu.qupai.live.interfaces.ContactItemInterface;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.widget.ContactItemComparator;
import com.duanqu.qupai.live.widget.ContactsSectionIndexer;
import com.duanqu.qupai.live.widget.PinnedHeaderListView;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Name: com.duanqu.qupai.live.ui.login.ChooseStateCodeActivity
 * Description:选择国家代码
 **/
public class ChooseStateCodeActivity extends BaseActivity {

    private List<Object> mItemList = new ArrayList<Object>();
    private PinnedHeaderListView mListView;

    private StateCodeAdapter mAdapter;

    private ContactsSectionIndexer indexer = null;
    protected Toolbar mToolBar;
    private String mSections;
    private List<Integer> mSectionPoi;
    /**
     * Only getItemList does anything here, returning mItemList; the delete and notify hooks do
     * nothing.
     */
    private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper() {

        @Override
        public void deleteItem(final Object item) {
        }

        @Override
        public int deleteItem(int index) {
            return 0;
        }

        @Override
        public void notifyChange() {

        }

        @Override
        public Object getItemList() {
            return mItemList;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_choosestatecode);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        initActionBar();
        // initData runs before initView, yet its callback uses mAdapter and mListView, so the
        // task's result must not be delivered until initView has run.
        initData();
        initView();
    }

    private void initView() {
        mListView = (PinnedHeaderListView) findViewById(R.id.listview);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mAdapter = new StateCodeAdapter(this);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored and the screen stays open.
                CountryCodeForm ccf = (CountryCodeForm) parent.getItemAtPosition(position);
                if (ccf != null) {
                    Intent in = new Intent();
                    in.putExtra("choose_country_code", ccf.getCode());
                    setResult(RESULT_OK, in);
                    finish();
                }
            }
        });
    }

    private void initData() {
        // The getStateCode callback is left empty; only the full list is used.
        ObtainStateCodeTask stateCodeTask = new ObtainStateCodeTask(this, true, new ObtainStateCodeTask.StateCodeCallback() {
            @Override
            public void getStateCode(String stateCode) {

            }

            @Override
            public void getStateDataList(List<CountryCodeForm> dataList) {
                // Entries are appended, so each delivery adds to what is already there. The list
                // is sorted in place through the helper, cast to ContactItemInterface, which each
                // CountryCodeForm must implement, and the indexer is then built over it.
                mItemList.addAll(dataList);
                List<ContactItemInterface> _items = (List<ContactItemInterface>) commentAdapterHelper.getItemList();
                Collections.sort(_items, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(_items, true));
                // mSections and mSectionPoi are read from the indexer just stored, so setIndexer
                // must come first.
                mSections = arrayToString(indexer);
                mSectionPoi = indexer.getSectionsPosition();
                Map<String, List<ContactItemInterface>> conutryCodeMap = indexer.getFriendSectionMap();
                mAdapter.setSection(mSections);
                mAdapter.setSectionPoi(mSectionPoi);
                mAdapter.setSectionArray((String[]) indexer.getSections());
                mAdapter.setSectionMap(conutryCodeMap);
                // The section adapter is attached only once data exists, and notifyDataSetChanged
                // then redraws the rows.
                mListView.setSectionAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        });
        stateCodeTask.execute();
    }

    /**
     * Returns null when there is no indexer or no sections, and an empty string for zero sections.
     * Otherwise it joins the labels in order; for example, sections A, B and C give ABC.
     */
    private String arrayToString(ContactsSectionIndexer index) {
        String str = null;
        if (index != null && index.getSections() != null) {
            str = "";
            for (int i = 0; i < index.getSections().length; i++)
                str += index.getSections()[i];
        }
        return str;
    }

    public ContactsSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }

    private void initActionBar() {
        View actionBarView = mToolBar.findViewById(R.id.actionbar);
        ImageView backBtn = (ImageView)actionBarView.findViewById(R.id.leftBtn);
        TextView title = (TextView)actionBarView.findViewById(R.id.title);
        title.setText(getString(R.string.state_code_title));
        // The back arrow in the custom toolbar finishes without setting a result, so the caller
        // receives RESULT_CANCELED.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The home button also finishes without a result; other items go to the base class.
        if (id == android.R.id.home) {
            finish();
            result = true;
        }  else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         return super.onCreateOptionsMenu(menu);
    }
}
