/*
 * Builds a centred overlay in code, with a spinner above a white message. The message passes
 * through the fragment arguments.
 */
package com.duanqu.qupai.live.ui.live;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Overlay shown while the live stream is interrupted: a spinner and a message.
 */
public class LiveInterruptFragment extends Fragment {

    /**
     * Simple class name, usable as the tag when the fragment is added or looked up.
     */
    public static final String TAG = LiveInterruptFragment.class.getSimpleName();

    private static final String EXTRA_MESSAGE = "message";

    public static LiveInterruptFragment newInstance(String message) {
        LiveInterruptFragment fragment = new LiveInterruptFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        // The message goes into the arguments, which the framework keeps when it recreates the
        // fragment; a constructor field would be lost then.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0x99000000);
        root.addView(new ProgressBar(getActivity()));
        TextView message = new TextView(getActivity());
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        // With no arguments or no message the text is null, so the view shows nothing.
        message.setText(getArguments() == null ? null : getArguments().getString(EXTRA_MESSAGE));
        root.addView(message);
        return root;
    }
}
