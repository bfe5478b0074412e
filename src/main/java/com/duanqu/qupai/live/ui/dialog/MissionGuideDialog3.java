/*
 * Shows a hint text next to an on-screen position handed to the constructor, then scales and fades
 * it in over 500 ms; a tap anywhere dismisses it. onViewCreated turns the given position into a
 * top margin for the text and pins its left edge a fixed distance from the right side of the
 * screen.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;

public class MissionGuideDialog3 extends DialogFragment
{
    public static final String  TAG         = "MissionGuideDialog3";

    private TextView mTvGuide;
    /**
     * Index 0 is read into x and index 1 into y, and only y affects where the text is placed.
     */
    private int[]          location;
    private int x, y;
    private int h;

    @SuppressLint("ValidFragment")
    public MissionGuideDialog3(int[] location, int h){
        super();
        this.location = location;
        this.h = h;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.LiveFullDialog);//设置Dialog的Style
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_mission_guide3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mTvGuide = (TextView) view.findViewById(R.id.tv_guide);

        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;  //statusBarHeight是上面所求的状态栏的高度

        // A null or one-element array leaves x and y at 0, so the top margin becomes negative by
        // the frame top plus 36 dp.
        if(location != null && location.length >=2){
            x = location[0];
            y = location[1];
        }

        DisplayMetrics dpMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        int width = dpMetrics.widthPixels;

        // Subtracting the top of the visible display frame and 36 dp places the text's top above
        // the given point; for example y = 800 px, a 60 px frame top and 36 dp equal to 108 px
        // give a top margin of 632 px.
        y = y - statusBarHeight - CommonDefine.dip2px(getActivity(), 36);

        // RelativeLayout parameters expect the text's parent in the layout to be a RelativeLayout;
        // the left margin leaves 100 dp between the text's left edge and the screen's right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = y;
        params.leftMargin = width - CommonDefine.dip2px(getActivity(), 100);
        mTvGuide.setLayoutParams(params);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        showViewAnimation();
    }

    private void showViewAnimation()
    {
        mTvGuide.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mTvGuide, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mTvGuide, "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mTvGuide, "alpha", 0f, 1f);
        set.playTogether(scaleX, scaleY, alpha);
        set.setDuration(500);
        set.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
