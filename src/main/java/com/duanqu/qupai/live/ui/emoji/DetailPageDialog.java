/*
 * Bottom-anchored comment dialog whose whole view is built in code. The input bar holds an
 * EditText that takes the spare width, an emoji key and a send button. Under the bar sits a hidden
 * panel that hosts an EmojiconsFragment as a child fragment. Emoji clicks arrive in
 * onEmojiconClicked and edit the same EditText. Send hands the trimmed text to the listener.
 * onStart places the window at the bottom, full width, with the soft keyboard requested. A dismiss
 * is passed on to the listener set through setmOnDismissListener.
 */
package com.duanqu.qupai.live.ui.emoji;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.ui.emoji.EmojiGirdFragment;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;

/**
 * Comment input shown as a dialog at the bottom: a text field, an emoji key that toggles the emoji
 * panel, and a send button. The optional argument "hint" is shown in the empty field.
 */
public class DetailPageDialog extends DialogFragment implements EmojiGirdFragment.OnEmojiconClickedListener {

    public static final String EXTRA_HINT = "hint";

    /** Id of the emoji panel container; below the range of generated resource ids. */
    private static final int EMOJI_CONTAINER_ID = 0x00e0e002;

    private EditText mEditText;
    private FrameLayout mEmojiPanel;
    private OnStateChangeListener mOnStateChangeListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public interface OnStateChangeListener {
        void onSendButtonClick(String text);
    }

    public DetailPageDialog() {
        // Theme 0 lets the style choose the default theme. The style is set in the constructor so
        // it is in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Returns false until onCreateView has built the panel.
     */
    public boolean isShowEmoji() {
        return mEmojiPanel != null && mEmojiPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(getActivity());
        // The resource hint is the default; the "hint" argument replaces it only when it is
        // non-empty.
        mEditText.setHint(R.string.str_input_default);
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString(EXTRA_HINT))) {
            mEditText.setHint(args.getString(EXTRA_HINT));
        }
        // Width 0 with weight 1 gives the field all the width that the emoji key and the send
        // button leave over.
        bar.addView(mEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        final TextView emotion = new TextView(getActivity());
        emotion.setText("\u263A");
        emotion.setTextSize(24);
        emotion.setPadding(16, 0, 16, 0);
        emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE rather than INVISIBLE, so the hidden panel takes no height and the
                // WRAP_CONTENT window shrinks back to the bar.
                mEmojiPanel.setVisibility(isShowEmoji() ? View.GONE : View.VISIBLE);
            }
        });
        bar.addView(emotion);

        Button send = new Button(getActivity());
        send.setText(R.string.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only whitespace trims to empty and is ignored.
                String text = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && mOnStateChangeListener != null) {
                    mOnStateChangeListener.onSendButtonClick(text);
                    // The field is cleared only after a listener has taken the text; with no
                    // listener the text stays.
                    mEditText.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);

        mEmojiPanel = new FrameLayout(getActivity());
        mEmojiPanel.setId(EMOJI_CONTAINER_ID);
        mEmojiPanel.setVisibility(View.GONE);
        root.addView(mEmojiPanel);
        // On recreation the child fragment manager restores the EmojiconsFragment into the
        // container with the same id, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(EMOJI_CONTAINER_ID, new EmojiconsFragment()).commit();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Asks for the soft keyboard to be shown as soon as the dialog window appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // codePointAt reads a full surrogate pair, so emoji outside the BMP compare correctly with
        // the backspace code.
        if (Character.codePointAt(emojicon.getEmoji(), 0) == EmojiGirdFragment.CODE_BACKSPACE) {
            EmojiconsFragment.backspace(mEditText);
        } else {
            EmojiconsFragment.input(mEditText, emojicon);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismiss handling runs before the external listener is told.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
