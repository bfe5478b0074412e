/*
 * Drives a comment input bar made of an EditText, a send button, and an emoji toggle that swaps
 * the soft keyboard for an emoji panel in a FrameLayout. The toggle view's tag records which way
 * the next press switches. A global layout listener, registered in onResume and removed in
 * onPause, infers keyboard visibility from the visible window height. When the keyboard closes, it
 * dismisses the detail dialog and may report a back press. Sends, keyboard taps and dialog
 * dismissal are reported through OnActionBarListener, and showDialog shows a DetailPageDialog
 * fragment tagged "dialog".
 */
package com.duanqu.qupai.live.ui.emoji;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.SubstanceForm;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.utils.MySystemParams;
import com.duanqu.qupai.utils.ToastUtil;

/**
 * 底部信息
 */
public class DetailPageBottom {
    /**
     * Activity whose fragment manager receives the emoji fragment; set once in the constructor.
     */
    private FragmentActivity mActivity;

    /**
     * 键盘
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    /**
     * 键盘隐藏
     */
    public static final byte KEYBOARD_STATE_HIDE = -2;
    /**
     * 键盘显示
     */
    public static final byte KEYBOARD_STATE_SHOW = -3;
    /**
     * Tag values kept on the emotion view: KEY_EMOJI_TAG means the panel is hidden and a press
     * shows it, KEY_BOARD_TAG means the panel is shown and a press returns to the keyboard.
     */
    private static final int KEY_EMOJI_TAG = 1;
    private static final int KEY_BOARD_TAG = 2;
    public EditText comment_text;
    DetailPageDialog dialog;
    /**
     * send is activated while comment_text has focus.
     */
    private View send, emotion; // 发送评论的按钮
    private Fragment mEmojiconsFragment;
    private FrameLayout emoji_keyboard;
    private OnActionBarListener mOnActionListener;
    private View view;
    /**
     * True while the user has switched from the keyboard to the emoji panel, so the keyboard
     * closing for that switch is not reported as a back press.
     */
    private boolean switchToEmoji;
    public void setSwitchToEmoji(boolean switchToEmoji) {
        this.switchToEmoji = switchToEmoji;
    }

    /**
     * 用于关闭键盘后的布局观察
     */
    volatile boolean flag = false;
    /**
     * The listener acts only when keypadHeight differs from this, so repeated layout passes at the
     * same height do nothing.
     */
    int lastDiff = 0;//上一次键盘大小

    /**
     * Posted by openKeyboard; it shows the soft keyboard for comment_text only when
     * DetailPageUtils.hasKeyboard() reports none, and swallows exceptions from the IME call.
     */
    private Runnable mOpenKeyboardRunnable = new Runnable() {
        public void run() {
            if (!DetailPageUtils.hasKeyboard()) {
                try {
                    InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
                        android.content.Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(comment_text, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                // The root view's height serves as the full screen height that the visible frame
                // is subtracted from.
                int screenHeight = emotion.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                Log.d("DetailPageBottom","onGlobalLayout  : " + screenHeight + "  : " + (r
                    .bottom - r.top) + " 屏幕宽度： " + MySystemParams.getInstance()
                    .screenHeight);
                // Example: root height 1920 with a visible frame from 0 to 1100 gives keypadHeight
                // 820, above 250, so the keyboard counts as shown; a frame from 0 to 1920 gives 0
                // and takes the hidden branch.
                if (lastDiff != keypadHeight) {
                    Log.d("DetailPageBottom","布局发生变化了  : "+lastDiff +"  : "+keypadHeight);
                    lastDiff = keypadHeight;
                    // More than 250 px counts as shown here, as in isOpenSoftKeyBoard.
                    if (keypadHeight > 250) {
                        Log.d("DetailPageBottom","键盘显示了  ");
                        //键盘显示了
                    } else {
                        // 过滤第一次布局变化
                        if (flag) {
                            Log.d("DetailPageBottom","键盘消失了     lastDiff: "+lastDiff +"  flag: "+keypadHeight);
                            //键盘消失了
                            dismissDetailDialog();
                            // A back press is reported only when the keyboard closed for a reason
                            // other than switching to the emoji panel.
                            if (mOnActionListener != null && !switchToEmoji) {
                                switchToEmoji=false;
                                mOnActionListener.onBackPressed();
                            }
                        } else {
                            flag = true;
                        }
                    }
                }
            }
        };

    /**
     * Posted by showFace to comment_text's queue, so the panel becomes visible after the current
     * click handling, which has already asked the keyboard to close.
     */
    private Runnable mShowFaceRunnable = new Runnable() {
        public void run() {
            try {
                emoji_keyboard.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * view must contain the emotion, comment_text, send and emoji_keyboard ids, since init looks
     * each one up there.
     */
    public DetailPageBottom(FragmentActivity activity, View view, SubstanceForm form) {
        this.mActivity = activity;
        this.view = view;
        init(activity, -1, form);
    }

    private void init(FragmentActivity activity, int type, SubstanceForm form) {
        emotion = view.findViewById(R.id.emotion);
        emotion.setTag(KEY_EMOJI_TAG);
        emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null tag counts as KEY_EMOJI_TAG. The first branch closes the keyboard and
                // shows the panel; the other branch hides the panel and reopens the keyboard.
                if (emotion.getTag() == null || (Integer) emotion.getTag() == KEY_EMOJI_TAG) {
                    switchToEmoji=true;
                    closeKeyboard();
                    showFace();
                } else {
                    if (mOnActionListener != null) {
                        mOnActionListener.onClickSoftKeyBoard();
                    }
                    switchToEmoji=false;
                    hideFace();
                    openKeyboard();
                }
            }
        });

        comment_text = (EditText) view.findViewById(R.id.comment_text);
        comment_text.setOnClickListener(new View.OnClickListener() {
            //弹出软键盘
            @Override
            public void onClick(View arg0) {
                if (mOnActionListener != null) {
                    mOnActionListener.onClickSoftKeyBoard();
                }
                // Tapping the field while the emoji panel is up hides the panel so the keyboard
                // can take its place.
                if ((Integer) emotion.getTag() == KEY_BOARD_TAG) {
                    hideFace();
                }
            }
        });
        comment_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mOnActionListener != null) {
                    mOnActionListener.onClickSoftKeyBoard();
                }
                send.setActivated(hasFocus);

            }
        });
        send = view.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = comment_text.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    // Trimmed text of 1 to 139 characters is sent. Text of 140 or more shows the
                    // length toast, and empty or whitespace-only text shows the empty toast.
                    if (comment.length() < 140) {
                        mOnActionListener.onSendClick(comment);
                        // After a send, the field goes back to the default hint, is emptied and
                        // loses focus.
                        comment_text.setHint(R.string.str_input_default);
                        comment_text.setText("");
                        comment_text.clearFocus();
                        // Closes whichever input is up: the emoji panel if its tag says it is
                        // shown, otherwise the keyboard.
                        if ((Integer) emotion.getTag() == KEY_BOARD_TAG) {
                            hideFace();
                        } else {
                            closeKeyboard();
                        }
                    } else {
                        ToastUtil.showToast(view.getContext(), R.string.str_comment_toast_len);
                    }

                } else {
                    ToastUtil.showToast(view.getContext(), R.string.str_comment_toast);
                }
            }
        });
        emoji_keyboard = (FrameLayout) view.findViewById(R.id.emoji_keyboard);
        setEmojiFragment(mActivity);
    }

    public void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
            android.content.Context.INPUT_METHOD_SERVICE);
        // Hides the IME for comment_text's window, then drops focus from the field.
        inputManager.hideSoftInputFromWindow(comment_text.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        comment_text.clearFocus();
    }

    public void openKeyboard() {
        // A zero-delay post runs after requestFocus below and after the current message, so the
        // field already has focus when the keyboard is requested.
        comment_text.postDelayed(mOpenKeyboardRunnable, 0);
        comment_text.requestFocus();
    }

    /**
     * Focuses the field with the given hint, reports onClickSoftKeyBoard, hides the emoji panel if
     * shown, then opens the keyboard.
     */
    public void showCommentView(String hint) {
        comment_text.requestFocus();
        comment_text.setHint(hint);
        if (mOnActionListener != null) {
            mOnActionListener.onClickSoftKeyBoard();
        }
        if ((Integer) emotion.getTag() == KEY_BOARD_TAG) {
            hideFace();
        }
        openKeyboard();
    }

    /**
     * isOpenSoftKeyBoard:判断软键盘是否打开. <br/>
     *
     * @return true 软键盘已打开
     */
    public boolean isOpenSoftKeyBoard() {
        // Same height calculation and 250 px threshold as the layout listener, computed on demand
        // without touching lastDiff or flag.
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        int screenHeight = emotion.getRootView().getHeight();
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // Uses the same threshold as the layout listener's 250 px.
        if (keypadHeight > 250) { // 软键盘已打开
            return true;
        } else { // 隐藏已打开
            return false;
        }
    }

    /**
     * Pair with onPause; keyboard-close handling only runs while this listener is registered.
     */
    public void onResume() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void onPause() {
        // Removes the same listener instance, then closes the detail dialog unless it is showing
        // its own emoji panel.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        dismissDetailDialog();
    }

    /**
     * setEmojiFragment:将表情面板加入表情容器. <br/>
     *
     * @param activity
     */
    public void setEmojiFragment(FragmentActivity activity) {
        // Adds a new EmojiconsFragment into the emoji_keyboard container with a plain commit; each
        // call adds another instance.
        FragmentTransaction localFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        mEmojiconsFragment = new EmojiconsFragment();
        localFragmentTransaction.add(R.id.emoji_keyboard, mEmojiconsFragment);
        localFragmentTransaction.commit();
    }

    private void showFace() {
        // Setting the tag to KEY_BOARD_TAG makes the next toggle press go back to the keyboard,
        // while the panel itself is made visible through the posted runnable.
        comment_text.requestFocus();
        emotion.setActivated(true);
        emotion.setTag(KEY_BOARD_TAG);
        comment_text.post(mShowFaceRunnable);
    }

    public void hideFace() {
        // Reverses showFace at once, with no post.
        comment_text.clearFocus();
        emotion.setActivated(false);
        emotion.setTag(KEY_EMOJI_TAG);
        emoji_keyboard.setVisibility(View.GONE);
    }

    /**
     * isShowFace:(判断表情是否显示 ). <br/>
     *
     * @return true显示 false 隐藏
     */
    public boolean isShowFace() {
        return emoji_keyboard != null && (emoji_keyboard.getVisibility() == View.VISIBLE);
    }

    /**
     * The DetailPageDialog is created once and reused. Its dismissal reports onCommentInputHide,
     * and its send button reports onSendClick and then dismisses it.
     */
    public void showDialog(Bundle args) {
        if (dialog == null) {
            dialog = new DetailPageDialog();
            dialog.setmOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mOnActionListener != null) mOnActionListener.onCommentInputHide();
                }
            });
            dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {
                @Override
                public void onSendButtonClick(String text) {
                    if (mOnActionListener != null) mOnActionListener.onSendClick(text);
                    dismissActionDialog();
                }
            });
        }
        // The view's context must be a FragmentActivity for this cast.
        FragmentManager fm = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any fragment already tagged "dialog" is removed in the same transaction before the show.
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Only a dialog not yet added is shown. It goes on the back stack, so a back press pops
        // it, and its arguments are replaced with args on each show.
        if (!dialog.isAdded()) {
            ft.addToBackStack(null);
            dialog.setArguments(args);
            dialog.show(ft, "dialog");
        }
    }

    public void dismissActionDialog() {
        // Closes the dialog whenever it is visible, unlike dismissDetailDialog, which leaves it
        // open while it shows its emoji panel.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
    }


    public void dismissDetailDialog() {
        if (dialog != null && !dialog.isShowEmoji() && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

    /**
     * Same as showDialog.
     */
    public void showInputBar(Bundle args) {
        showDialog(args);
    }

    public void setOnActionListener(OnActionBarListener lis) {
        this.mOnActionListener = lis;
    }

    /**
     * Set through setOnActionListener. onBackPressed comes only from the layout listener when the
     * keyboard closes, and onCommentInputHide only from the dialog's dismissal.
     */
    public interface OnActionBarListener {

        /**
         * 发送评论
         *
         * @param text
         */
        void onSendClick(String text);

        /**
         * 软键盘弹出
         */
        void onClickSoftKeyBoard();



        /**
         * 点击系统返回键
         */
        void onBackPressed();

        /**
         * 评论栏消失
         */
        void onCommentInputHide();

    }
}
