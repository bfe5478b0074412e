/*
 * Lets the user pick a live theme from a two-column grid and reports the choice. newInstance
 * stores the current theme id in the arguments. onCreate reads it back and builds one
 * LiveThemeForm per entry of two parallel resource arrays, marking the entry whose id matches as
 * checked, and onViewCreated hands that list to LiveThemeAdapter. Confirm asks the adapter for its
 * current theme, passes that id to the listener and dismisses; close and cancel only dismiss.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dialog.BaseDialogFragment;
import com.duanqu.qupai.live.dao.bean.LiveThemeForm;
import com.duanqu.qupai.live.ui.adapter.LiveThemeAdapter;
import com.duanqu.qupai.live.ui.decoration.LiveThemeItemDecoration;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangeLiveThemeDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = ChangeLiveThemeDialog.class.getName();

    private OnThemeChangeListener mThemeChangeListener;

    private TextView mTvCancel, mTvConfirm;
    private RecyclerView mRvTheme;

    private LiveThemeAdapter mAdapter;
    private List<LiveThemeForm> mThemeList;
    private TypedArray mThemeIds;
    private TypedArray mThemeIconReses;
    private int mCurrThemeId;

    private static final String EXTRA_THEME_ID = "theme_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return FontUtil.applyFontByInflate(
                getActivity(), R.layout.dialog_change_live_theme, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used directly, so the dialog must be created through newInstance. A
        // value set earlier with setCurrThemeId is replaced here.
        mCurrThemeId = getArguments().getInt(EXTRA_THEME_ID);
        loadResources();
    }

    /**
     * The id and icon arrays are read at the same index, so they must share order and length; a
     * missing entry gives resource id 0. If no id matches the current theme, no item starts
     * checked. Both arrays are recycled once the forms hold plain ints.
     */
    private void loadResources() {
        TypedValue typedValue = new TypedValue();
        mThemeIds = getResources().obtainTypedArray(R.array.live_theme_ids);
        mThemeIconReses = getResources().obtainTypedArray(R.array.live_theme_icons);
        mThemeList = new ArrayList<>();
        for (int i = 0; i < mThemeIds.length(); i++) {
            LiveThemeForm liveTheme = new LiveThemeForm();
            liveTheme.setChecked(mCurrThemeId == mThemeIds.getResourceId(i, 0));
            liveTheme.setThemeIconResId(mThemeIconReses.getResourceId(i, 0));
            liveTheme.setThemeId(mThemeIds.getResourceId(i, 0));
            mThemeList.add(liveTheme);
        }
        mThemeIds.recycle();
        mThemeIconReses.recycle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRvTheme = (RecyclerView) view.findViewById(R.id.rv_dialog_live_theme);
        mTvCancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mAdapter = new LiveThemeAdapter(mThemeList, getActivity());
        mRvTheme.setLayoutManager(layoutManager);
        mRvTheme.setAdapter(mAdapter);
        mRvTheme.addItemDecoration(new LiveThemeItemDecoration());

        view.findViewById(R.id.iv_dialog_live_theme_close).setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_live_theme_close:
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            // Without a listener or adapter the choice is dropped, but the dialog still closes.
            case R.id.tv_dialog_confirm:
                if (mThemeChangeListener != null && mAdapter != null) {
                    mCurrThemeId = mAdapter.getCurrLiveTheme().getThemeId();
                    mThemeChangeListener.onThemeChanged(mCurrThemeId);
                }
                dismiss();
                break;
        }
    }

    public void setOnThemeChangeListener(OnThemeChangeListener listener) {
        mThemeChangeListener = listener;
    }

    /**
     * Only changes the field. The checked flags are computed in onCreate, so a later call does not
     * change the grid.
     */
    public void setCurrThemeId(int themeId) {
        mCurrThemeId = themeId;
    }

    public static ChangeLiveThemeDialog newInstance(int currThemeID) {
        ChangeLiveThemeDialog dialog = new ChangeLiveThemeDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME_ID, currThemeID);
        dialog.setArguments(args);
        return dialog;
    }

    public interface OnThemeChangeListener {
        void onThemeChanged(int themeId);
    }
}
