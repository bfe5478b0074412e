/*
 * Offers a choice among the price steps 1, 5, 10 and 100 through three buttons that spring out
 * from a given point on screen. newInstance stores the point and an item height in the arguments,
 * onCreate reads them back, and onViewCreated stacks all three 40 dp buttons on that point, labels
 * them with the three steps other than the saved price, and fans them out up, left and down.
 * Picking a button reports its string resource and value to a PriceChangeListener and then plays
 * the reverse animation, whose end dismisses the dialog; a background tap plays the same closing
 * animation without reporting anything.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.adapter.LiveViewerMissionAdapter;
import com.duanqu.qupai.live.utils.LiveMissionSettings;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;

import java.util.HashMap;

public class PriceRaiseFragment extends DialogFragment implements View.OnClickListener
{
    private Button one, two, three;
    private int x, y;
    private int[]          location;
    private static final String LOCATION = "location";
    private static final String HEIGHT = "height";
    private LiveViewerMissionAdapter.PriceChangeListener listener;
    /**
     * Fan-out offset in pixels, 40 dp, set in onViewCreated; every show and hide animation moves a
     * button by this much along one axis.
     */
    private int distance;

    private int h;

    /**
     * Maps each price step to the string resource that labels it; the raw map holds autoboxed
     * Integer keys, so map.get(value) in onClick finds them by int value.
     */
    private HashMap map = new HashMap();

    public static PriceRaiseFragment newInstance(int[] location, int h)
    {
        PriceRaiseFragment fragment = new PriceRaiseFragment();
        Bundle args = new Bundle();
        args.putIntArray(LOCATION, location);
        args.putInt(HEIGHT, h);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.LiveFullDialog);//设置Dialog的Style
        Bundle bundle = getArguments();
        // getArguments is dereferenced directly, so the fragment has to be created through
        // newInstance.
        location = bundle.getIntArray(LOCATION);
        h = bundle.getInt(HEIGHT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_price_raise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        one = (Button) view.findViewById(R.id.btn_one);
        two = (Button) view.findViewById(R.id.btn_two);
        three = (Button) view.findViewById(R.id.btn_three);

        if (location != null && location.length >= 2)
        {
            x = location[0];
            y = location[1];
        }

        distance = CommonDefine.dip2px(getActivity(), 40);

        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;  //statusBarHeight是上面所求的状态栏的高度

        // Centres a 40 dp button on the point: x moves left by half a button, and y drops the
        // visible frame's top, then shifts so the button's middle lines up with the middle of an
        // item of height h. At 40 dp = 80 px, location (300, 500), h = 60 and a 50 px frame top
        // give x = 260 and y = 500 - 50 - (40 - 30) = 440, so the button spans 440 to 520 with its
        // centre at 480.
        x = x - CommonDefine.dip2px(getActivity(), 40) / 2;
        y = y - statusBarHeight - (CommonDefine.dip2px(getActivity(), 40) / 2 - h/2);


        // Filled before any click can happen, since onClick looks up each button's tag here.
        map.put(1, R.string.mission_raise_one);
        map.put(5, R.string.mission_raise_five);
        map.put(10, R.string.mission_raise_ten);
        map.put(100, R.string.mission_raise_hundred);
        setPriceValue();
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);

        // One params object is shared by all three buttons, so they start stacked on exactly the
        // same spot and only the animations separate them.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        params.width = CommonDefine.dip2px(getActivity(), 40);
        params.height = CommonDefine.dip2px(getActivity(), 40);
        one.setLayoutParams(params);
        two.setLayoutParams(params);
        three.setLayoutParams(params);

        animationShow();

        // A background tap closes through the hide animation and never calls the listener.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                animationHint();
            }
        });
    }

    @Override
    public void onResume()
    {
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.onResume();
    }

    private void animationShow()
    {
        animationShow(one, 1);
        animationShow(two, 2);
        animationShow(three, 3);
    }

    private void animationHint()
    {
        animationHint(one, 1);
        animationHint(two, 2);
        animationHint(three, 3);
    }

    /**
     * Type 1 moves its button up by distance, type 2 left and type 3 down, each from the stacked
     * spot while scaling from 0 to full size and fading in over 300 ms; any other type only scales
     * and fades in place.
     */
    private void animationShow(View targetView, int type)
    {
        if (targetView != null)
        {
            targetView.setVisibility(View.VISIBLE);
        }

        int tranlationX = 0;
        int tranlationY = 0;

        if (type == 1)
        {
            tranlationX = 0;
            tranlationY = -distance;
        }
        else if (type == 2)
        {
            tranlationX = -distance;
            tranlationY = 0;
        }
        else if (type == 3)
        {
            tranlationX = 0;
            tranlationY = distance;
        }

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator transition_x = ObjectAnimator.ofFloat(targetView, "translationX", 0, tranlationX);
        ObjectAnimator transition_y = ObjectAnimator.ofFloat(targetView, "translationY", 0, tranlationY);
        ObjectAnimator scale_x = ObjectAnimator.ofFloat(targetView, "scaleX", 0F, 1F);
        ObjectAnimator scale_y = ObjectAnimator.ofFloat(targetView, "scaleY", 0F, 1F);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f);
        set.playTogether(transition_x, transition_y, scale_x, scale_y, alpha);
        set.setDuration(300);
        set.start();
    }

    /**
     * Plays the show animation backwards, pulling the button back to the stacked spot as it
     * shrinks and fades out.
     */
    private void animationHint(View targetView, int type)
    {

        if (targetView != null)
        {
            targetView.setVisibility(View.VISIBLE);
        }

        int tranlationX = 0;
        int tranlationY = 0;

        if (type == 1)
        {
            tranlationX = 0;
            tranlationY = -distance;
        }
        else if (type == 2)
        {
            tranlationX = -distance;
            tranlationY = 0;
        }
        else if (type == 3)
        {
            tranlationX = 0;
            tranlationY = distance;
        }

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator transition_x = ObjectAnimator.ofFloat(targetView, "translationX", tranlationX, 0);
        ObjectAnimator transition_y = ObjectAnimator.ofFloat(targetView, "translationY", tranlationY, 0);
        ObjectAnimator scale_x = ObjectAnimator.ofFloat(targetView, "scaleX", 1F, 0F);
        ObjectAnimator scale_y = ObjectAnimator.ofFloat(targetView, "scaleY", 1F, 0F);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f);
        set.playTogether(transition_x, transition_y, scale_x, scale_y, alpha);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Each of the three hide animations calls dismiss when it ends, so the dialog
                // closes once the 300 ms fold finishes.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        set.start();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // The saved price and its label are the defaults, reported unchanged if the clicked id is
        // none of the three buttons.
        int value = LiveMissionSettings.getInstance(getActivity()).getPriceValue();
        int text = LiveMissionSettings.getInstance(getActivity()).getPriceString();
        if(id == R.id.btn_one){
            // A button's tag is the price step set in setPriceValue, and its label comes from map,
            // so the listener gets a string resource id together with the matching value.
            value = ((Integer)one.getTag()).intValue();
            text = ((Integer)map.get(value)).intValue();
        }else if(id == R.id.btn_two){
            value = ((Integer)two.getTag()).intValue();
            text = ((Integer)map.get(value)).intValue();
        }else if(id == R.id.btn_three){
            value = ((Integer)three.getTag()).intValue();
            text = ((Integer)map.get(value)).intValue();
        }

        if(listener != null){
            listener.onPriceChange(text, value);
        }
        // The listener runs before the closing animation starts, so it sees the choice 300 ms
        // before dismissal.
        animationHint();
    }

    public void setListener(LiveViewerMissionAdapter.PriceChangeListener listener)
    {
        this.listener = listener;
    }

    private void setPriceValue(){
        // Each case gives the buttons the three steps other than the saved price, smallest first;
        // a saved price of 10, for example, puts 1 on the first button, 5 on the second and 100 on
        // the third. A saved value outside 1, 5, 10 and 100 matches no case, leaving the layout's
        // labels and no tags.
        int priceValue = LiveMissionSettings.getInstance(getActivity()).getPriceValue();

        switch (priceValue)
        {
            case 1:
                one.setText(R.string.mission_raise_five);
                one.setTag(Integer.valueOf(5));
                two.setText(R.string.mission_raise_ten);
                two.setTag(Integer.valueOf(10));
                three.setText(R.string.mission_raise_hundred);
                three.setTag(Integer.valueOf(100));
                break;
            case 5:
                one.setText(R.string.mission_raise_one);
                one.setTag(Integer.valueOf(1));
                two.setText(R.string.mission_raise_ten);
                two.setTag(Integer.valueOf(10));
                three.setText(R.string.mission_raise_hundred);
                three.setTag(Integer.valueOf(100));
                break;
            case 10:
                one.setText(R.string.mission_raise_one);
                one.setTag(Integer.valueOf(1));
                two.setText(R.string.mission_raise_five);
                two.setTag(Integer.valueOf(5));
                three.setText(R.string.mission_raise_hundred);
                three.setTag(Integer.valueOf(100));
                break;
            case 100:
                one.setText(R.string.mission_raise_one);
                one.setTag(Integer.valueOf(1));
                two.setText(R.string.mission_raise_five);
                two.setTag(Integer.valueOf(5));
                three.setText(R.string.mission_raise_ten);
                three.setTag(Integer.valueOf(10));
                break;
        }
    }
}
