/*
 * Abstract themed fragment whose whole view is a single close button. The layout is inflated
 * through the theme inflater, the root view is cast to ImageView and given this fragment as click
 * listener, and a click on the view with id iv_live_theme_close is routed to the subclass's
 * onClose.
 */
package com.duanqu.qupai.live.ui.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.duanqu.qupai.live.R;

/**
 * 加入关闭按钮
 */
public abstract class LiveThemeCloseFragment extends LiveThemeFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return getThemeInflater(inflater).inflate(R.layout.fragment_live_theme_close, container, false);
    }

    private ImageView mIvClose;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvClose = (ImageView) view;
        mIvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_live_theme_close) {
            onClose();
        }
    }

    /**
     * Does nothing before onViewCreated has stored the button.
     */
    protected void closeButtonEnable(boolean enable){
        if(mIvClose != null){
            mIvClose.setEnabled(enable);
        }
    }

    /**
     * 点击关闭按钮
     */
    public abstract void onClose();
}
