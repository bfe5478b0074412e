/*
 * Shows a pull-to-refresh indicator that steps through a series of frame images as the content is
 * dragged, and spins the image while refreshing. The constructors load the frame array and inflate
 * the classic header layout into this view; the PtrFrameLayout then drives it through the
 * PtrUIHandler callbacks. onUIPositionChange passes the drag distance and the refresh threshold to
 * setHeadProgress, which picks one frame. None of the callbacks starts the spin: startAnimation,
 * called from outside, sets the refreshing label and starts an endless rotation. onUIReset and
 * onUIRefreshComplete cancel it through hideRotateView, which also restores the pull prompt.
 */
package com.duanqu.qupai.header;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.R;

public class LoadMoreSunFooterView extends FrameLayout implements PtrUIHandler {

    // 下拉进度的帧图片
    private TypedArray refreshImage;
    private LinearLayout mRootView;
    private ImageView mRotateView;
    private TextView mRefreshTxt;
    /**
     * Last drag step chosen by setHeadProgress: 0 to 30 for normal drags, negative if the offset
     * is negative; -1 is only the starting value.
     */
    private int status = -1;        // reset

    public LoadMoreSunFooterView(Context context) {
        super(context);
        initView(null);
    }

    public LoadMoreSunFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LoadMoreSunFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs){

        refreshImage = getResources().obtainTypedArray(R.array.refresh_image_id);


        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so the lookups below search the inflated tree.
        final View header = LayoutInflater.from(getContext()).inflate(R.layout.cube_ptr_classic_default_header, this);
        mRootView = (LinearLayout) header.findViewById(R.id.ptr_classic_header_root_view);
        mRotateView = (ImageView) header.findViewById(R.id.ptr_classic_header_rotate_view);
        mRefreshTxt = (TextView) header.findViewById(R.id.ptr_classic_header_text_view);
        resetView();
    }

    private void resetView() {
        hideRotateView();
    }

    /**
     * Rotation of the frame image; null until startAnimation first runs, and replaced by each
     * later call.
     */
    private ObjectAnimator mAnimation;
    private void hideRotateView() {
        // The label goes back to the pull prompt only when a running rotation is cancelled;
        // otherwise text and image are left as they are.
        if(mAnimation != null && mAnimation.isRunning()) {
            mAnimation.cancel();
            mRefreshTxt.setText(getResources().getText(R.string.pull_down_to_update));

        }
    }

    /**
     * Replaces the frame array and shows its first frame at once; a missing index yields resource
     * id 0.
     */
    public void setImageResource(TypedArray imageRes) {
        refreshImage  = imageRes;
        mRotateView.setImageResource(refreshImage.getResourceId(0,0));
    }

    public void setTextColor(int resId) {
        // The value is handed straight to TextView.setTextColor(int), which reads it as an ARGB
        // color.
        mRefreshTxt.setTextColor(resId);
    }
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
        Log.d("onUIPositionChange", "onUIReset");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        Log.d("onUIPositionChange", "onUIRefreshPrepare");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.d("onUIPositionChange", "onUIRefreshBegin");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        hideRotateView();
        Log.d("onUIPositionChange", "onUIRefreshComplete");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Pull distance at which a refresh triggers; a zero value skips the frame update because
        // setHeadProgress divides by it.
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        Log.d("onUIPositionChange", "mOffsetToRefresh" + mOffsetToRefresh + " currentPos" + currentPos + " lastPos" + lastPos + " isUnderTouch" + isUnderTouch);
        if (mOffsetToRefresh != 0)
            setHeadProgress(mOffsetToRefresh, currentPos, mRotateView);

    }

    /**
     * 设置下拉进度
     */
    public void setHeadProgress(int height, int offset, ImageView mHeaderImage) {
        // Integer math maps the drag to a step: with height 200, offset 100 gives 100*30/200 = 15,
        // halved to 7, while offset 400 gives 30. So reaching the refresh threshold shows step 15,
        // and the last frame needs twice that distance.
        int padding = ((offset * 30 / height) / 2);

        // Steps of 30 and above are clamped to 30; a negative result passes through and matches no
        // case below.
        if (padding < 30) {
            status = padding;

        } else if (padding >= 30) {
            status = 30;
        } else {
            status = -1;

        }
        Log.d("setHeadProgress", " padding = " + padding + " status = " + status);

        int resId = 0;
        // Steps 0 and 1 both show frame 0, and each step n from 2 to 30 shows frame n-1, so 30
        // frames are used; getResourceId falls back to 0 when an index is absent.
        switch (status) {
            case 0:
                resId = refreshImage.getResourceId(0,0);
                break;
            case 1:
                resId = refreshImage.getResourceId(0,0);
                break;
            case 2:
                resId = refreshImage.getResourceId(1,0);
                break;
            case 3:
                resId = refreshImage.getResourceId(2,0);
                break;
            case 4:
                resId = refreshImage.getResourceId(3,0);
                break;
            case 5:
                resId = refreshImage.getResourceId(4,0);
                break;
            case 6:
                resId = refreshImage.getResourceId(5,0);
                break;
            case 7:
                resId = refreshImage.getResourceId(6,0);
                break;
            case 8:
                resId = refreshImage.getResourceId(7,0);
                break;
            case 9:
                resId = refreshImage.getResourceId(8,0);
                break;
            case 10:
                resId = refreshImage.getResourceId(9,0);
                break;
            case 11:
                resId = refreshImage.getResourceId(10,0);
                break;
            case 12:
                resId = refreshImage.getResourceId(11,0);
                break;
            case 13:
                resId = refreshImage.getResourceId(12,0);
                break;
            case 14:
                resId = refreshImage.getResourceId(13,0);
                break;
            case 15:
                resId = refreshImage.getResourceId(14,0);
                break;
            case 16:
                resId = refreshImage.getResourceId(15,0);
                break;
            case 17:
                resId = refreshImage.getResourceId(16,0);
                break;
            case 18:
                resId = refreshImage.getResourceId(17,0);
                break;
            case 19:
                resId = refreshImage.getResourceId(18,0);
                break;
            case 20:
                resId = refreshImage.getResourceId(19,0);
                break;
            case 21:
                resId = refreshImage.getResourceId(20,0);
                break;
            case 22:
                resId = refreshImage.getResourceId(21,0);
                break;
            case 23:
                resId = refreshImage.getResourceId(22,0);
                break;
            case 24:
                resId = refreshImage.getResourceId(23,0);
                break;
            case 25:
                resId = refreshImage.getResourceId(24,0);
                break;
            case 26:
                resId = refreshImage.getResourceId(25,0);
                break;
            case 27:
                resId = refreshImage.getResourceId(26,0);
                break;
            case 28:
                resId = refreshImage.getResourceId(27,0);
                break;
            case 29:
                resId = refreshImage.getResourceId(28,0);
                break;
            case 30:
                resId = refreshImage.getResourceId(29,0);
                break;
            default:
                break;

        }

        if (status != -1) {
            mHeaderImage.setImageResource(resId);
        }
    }

    /**
     * Each call builds a new animator into mAnimation, and hideRotateView can cancel only the one
     * stored last.
     */
    public void startAnimation() {
        mRefreshTxt.setText(getResources().getText(R.string.refreshing));
        rotateAnimation();
    }
    private void rotateAnimation() {
        // One turn from 0 to 359 degrees per second at constant speed, restarted endlessly since a
        // repeat count of -1 is ValueAnimator.INFINITE.
        mAnimation = ObjectAnimator.ofFloat(mRotateView, "rotation", 0.0f, 359.0f);
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(ValueAnimator.RESTART);
        mAnimation.start();
    }
}
