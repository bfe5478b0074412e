/*
 * Shows a bottom-anchored guide overlay whose button label, button background and hint text depend
 * on a mission state integer passed through newInstance. Once the view exists, setGuideView picks
 * the texts from the arguments and showViewAnimation starts three animators together: the hint
 * pops in once, while a circle pulses and the click image bobs without end. The running
 * AnimatorSet is kept in mAnimSet so onDestroyView can cancel it, and a tap anywhere on the root
 * view dismisses the dialog.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 功能描述：挑战任务界面的引导提示。
 */
public class MissionGuideDialog extends DialogFragment
{
    public static final String  TAG                    = "MissionGuideDialog";
    /**
     * Read back with a default of 0, so a missing state falls into the default branch of
     * setGuideView.
     */
    private static final String EXTRA_MISSION_STATE    = "extra_mission_state"; //任务状态

    private ImageView           mIvCircle;
    private ImageView           mIvClick;
    private TextView            mTvGuide;
    private TextView            mTvMissionBtn;
    /**
     * Holds the set started in showViewAnimation; two of its animators repeat indefinitely, so it
     * has to be cancelled when the view goes away.
     */
    private AnimatorSet         mAnimSet;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.LiveFullDialog);//设置Dialog的Style
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_mission_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mTvGuide = (TextView) view.findViewById(R.id.tv_guide);
        mTvMissionBtn = (TextView) view.findViewById(R.id.tv_mission_btn);
        mIvCircle = (ImageView) view.findViewById(R.id.iv_circle);
        mIvClick = (ImageView) view.findViewById(R.id.iv_click);

        // Must run after the four views are looked up, because setGuideView writes into
        // mTvMissionBtn and mTvGuide.
        setGuideView();

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        showViewAnimation(view.getContext());
    }

    private void showViewAnimation(Context context)
    {
        // The hint text scales from nothing to full size and fades in once, over 800 ms after a
        // 200 ms delay, slowing toward the end.
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        PropertyValuesHolder pvh7 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        final ObjectAnimator animation1 = ObjectAnimator.ofPropertyValuesHolder(mTvGuide, pvh1, pvh2, pvh7);
        animation1.setInterpolator(new DecelerateInterpolator());
        animation1.setDuration(800);
        animation1.setStartDelay(200);

        // With three evenly spaced keyframes over 800 ms, the circle reaches full size at 400 ms
        // and holds it, while alpha climbs to 1 at 400 ms and drops back to 0 at 800 ms, giving a
        // pulse that restarts forever.
        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f, 1f);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f, 1f);
        PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat("alpha", 0

                , 1, 0);
        final ObjectAnimator animation2 = ObjectAnimator.ofPropertyValuesHolder(mIvCircle, pvh3, pvh4, pvh5);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setDuration(800);
        animation2.setRepeatCount(-1);
        animation2.setRepeatMode(ObjectAnimator.RESTART);

        // The click image rises by 10 dp, converted to pixels, and comes back down within each 800
        // ms cycle.
        int translationY = CommonDefine.dip2px(context, 10);
        PropertyValuesHolder pvh6 = PropertyValuesHolder.ofFloat("translationY", 0, -translationY, 0);
        final ObjectAnimator animation3 = ObjectAnimator.ofPropertyValuesHolder(mIvClick, pvh6);
        animation3.setInterpolator(new LinearInterpolator());
        animation3.setDuration(800);
        animation3.setRepeatCount(-1);
        animation3.setRepeatMode(ObjectAnimator.RESTART);

        AnimatorSet animSet = new AnimatorSet();
        // All three start together; the 200 ms delay affects only the hint text.
        animSet.playTogether(animation1, animation2, animation3);
        animSet.start();
        mAnimSet = animSet;
    }

    private void setGuideView()
    {
        Bundle bundle = getArguments();
        // Without arguments none of the views are changed and the layout's own texts remain.
        if (bundle != null) {
            // States 6, 3 and 5 each get their own texts, and only state 6 uses the highlighted
            // button background; any other value, including the default 0, uses the default texts.
            int missionState = bundle.getInt(EXTRA_MISSION_STATE, 0);
            if(missionState == 6)
            {
                mTvMissionBtn.setText(getString(R.string.mission_btn_highlight));
                mTvMissionBtn.setBackgroundResource(R.drawable.bg_mission_btn_highlight);
                mTvGuide.setText(getString(R.string.guide_mission_state6));
            }
            else if(missionState == 3)
            {
                mTvMissionBtn.setText(getString(R.string.mission_raise_ten));
                mTvMissionBtn.setBackgroundResource(R.drawable.bg_mission_btn);
                mTvGuide.setText(getString(R.string.guide_mission_state3));
            }
            else if(missionState == 5){
                mTvMissionBtn.setText(getString(R.string.live_mission_living));
                mTvMissionBtn.setBackgroundResource(R.drawable.bg_mission_btn);
                mTvGuide.setText(getString(R.string.guide_mission_state5));
            }
            else
            {
                mTvMissionBtn.setText(getString(R.string.mission_btn_default));
                mTvMissionBtn.setBackgroundResource(R.drawable.bg_mission_btn);
                mTvGuide.setText(getString(R.string.guide_mission_default));
            }


        }
    }

    public static MissionGuideDialog newInstance(int missionState)
    {
        MissionGuideDialog fg = new MissionGuideDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MISSION_STATE, missionState);
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    public void onDestroyView()
    {
        // Cancelling before super stops the endlessly repeating animators on views that are being
        // torn down, and clearing the field makes a later call skip the cancel.
        if (mAnimSet != null) {
            mAnimSet.cancel();
            mAnimSet = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        // The window spans the full width at its content height and sits at the bottom;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window on to the windows behind it.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onResume();
    }
}
