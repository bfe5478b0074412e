/*
 * Shows one guide page: it inflates a layout through FontUtil, keeps its background frame and mask
 * image, and lets a caller swap both drawables through setData. The lifecycle overrides only pass
 * through to Fragment.
 */
package com.duanqu.qupai.live.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.utils.FontUtil;

public class GuidePageFragment extends Fragment {



    private static final String TAG = "Guide";


    private FrameLayout guide_bg;
    private ImageView _MaskView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mguideFragment = FontUtil.applyFontByInflate(getActivity(),R.layout.activity_guide_fragment, container, false);
        guide_bg = (FrameLayout)mguideFragment.findViewById(R.id.guide_bg);
        _MaskView = (ImageView)mguideFragment.findViewById(R.id._MaskView);
        return mguideFragment;
    }


    /**
     * Both arguments are drawable resource ids. Call this only after onCreateView has run, because
     * the two views are looked up there and stay null before then.
     */
    public void setData(int _guideBg, int _imgView){


        guide_bg.setBackgroundResource(_guideBg);
        _MaskView.setImageResource(_imgView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
