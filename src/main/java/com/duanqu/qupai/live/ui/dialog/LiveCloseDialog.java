/*
 * Full-screen summary shown when a live ends, with the viewer, like and comment counts and the
 * duration. newInstance puts the numbers in the arguments and onCreate reads them back.
 * onViewCreated writes them into the layout and attaches the back listener to the back button. The
 * hardware back key is routed to that same button, and an isShow flag follows show and dismiss.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;

public class LiveCloseDialog extends DialogFragment {

    public static final String TAG = LiveCloseDialog.class.getName();

    private static final String EXTRA_LIKE_NUM = "like_num";
    private static final String EXTRA_COMMENT_NUM = "comment_num";
    private static final String EXTRA_VIEWER_NUM = "viewer_num";
    private static final String EXTRA_LIVE_TIME = "live_time";

    /**
     * Held only in this field, set by newInstance, and not stored in the arguments. If the
     * fragment is rebuilt from saved state, this field is null and the back button gets no
     * listener.
     */
    private View.OnClickListener mBackClickListener;

    private TextView mTvBack;
    private TextView mTvLikeNum, mTvCommentNum, mTvViewerNum, mTvLiveTime;
    private int likeNum, commentNum, viewerNum;
    private long liveTime;

    private boolean isShow=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LiveFullDialog);
        Bundle args = getArguments();
        likeNum = args.getInt(EXTRA_LIKE_NUM);
        commentNum = args.getInt(EXTRA_COMMENT_NUM);
        viewerNum = args.getInt(EXTRA_VIEWER_NUM);
        liveTime = args.getLong(EXTRA_LIVE_TIME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Consumes the back key so it never closes the dialog by itself; the button's listener
        // decides what happens.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backClick();
                    return true;
                }
                return false;
            }
        });
        return FontUtil.applyFontByInflate(
                getActivity(), R.layout.dialog_live_close, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvBack = (TextView) view.findViewById(R.id.bt_live_dialog_close);
        mTvCommentNum = (TextView) view.findViewById(R.id.tv_live_dialog_close_comment_num);
        mTvLikeNum = (TextView) view.findViewById(R.id.tv_live_dialog_close_like_num);
        mTvViewerNum = (TextView) view.findViewById(R.id.tv_live_dialog_close_view_num);
        mTvLiveTime = (TextView) view.findViewById(R.id.tv_live_dialog_live_time);

        mTvCommentNum.setText("" + commentNum);
        mTvViewerNum.setText("" + viewerNum);
        mTvLikeNum.setText("" + likeNum);
        // Zero or negative durations show 00:00:00 instead of going through getLiveTimeFormat.
        if (liveTime > 0) {
            mTvLiveTime.setText(CommonDefine.getLiveTimeFormat(liveTime));
        } else {
            mTvLiveTime.setText("00:00:00");
        }
        if (mBackClickListener != null) {
            mTvBack.setOnClickListener(mBackClickListener);
        }
    }

    /**
     * Fires the button's listener as if it were tapped; with no listener, nothing happens. The
     * view must already exist, because mTvBack is set in onViewCreated.
     */
    public void backClick() {
        mTvBack.callOnClick();
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        mBackClickListener = backClickListener;
    }

    public static LiveCloseDialog newInstance(int viewNum, int likeNum,
                                              int commentNum, long liveTime,
                                              View.OnClickListener backClickListener) {
        LiveCloseDialog dialog = new LiveCloseDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_COMMENT_NUM, commentNum);
        args.putInt(EXTRA_LIKE_NUM, likeNum);
        args.putInt(EXTRA_VIEWER_NUM, viewNum);
        args.putLong(EXTRA_LIVE_TIME, liveTime);
        dialog.setArguments(args);
        dialog.setBackClickListener(backClickListener);
        return dialog;
    }

    /**
     * Only this FragmentManager overload sets the flag, and onDismiss clears it.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        isShow=true;
    }

    public boolean isShow(){
        return isShow;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShow=false;
    }
}
