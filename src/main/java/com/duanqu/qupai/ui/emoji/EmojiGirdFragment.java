/*
 * Builds the grid in code with no layout file: seven columns filled from a fixed code-point table
 * whose last entry is the backspace key. Each cell shows its Emojicon's text, except the last,
 * which shows a fixed glyph. A click passes the Emojicon at the clicked position, backspace
 * included, to a listener looked up at click time.
 */
package com.duanqu.qupai.ui.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.duanqu.qupai.emoji.Emojicon;

/**
 * One page of the emoji keyboard: a grid of emoji ending with a backspace key. Clicks go to the
 * nearest parent fragment, or else the activity, that implements OnEmojiconClickedListener.
 */
public class EmojiGirdFragment extends Fragment {

    /** Code point of the backspace key, handed to the listener like any other emoji. */
    public static final int CODE_BACKSPACE = 0x1F000;

    /**
     * Order matters: the adapter and click handler index this table by position, and backspace
     * must stay last because getView tests position length - 1. Its 21 entries fill three rows of
     * seven.
     */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C,
            0x1F622, 0x1F62D, 0x1F631, 0x1F44D, 0x1F44F, 0x2764, CODE_BACKSPACE};

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built on each view creation; the click handler captures this array, so a position maps
        // to the same Emojicon the grid shows.
        final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<Emojicon>(getActivity(), android.R.layout.simple_list_item_1, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses a simple_list_item_1 row, which is a TextView,
                // so the cast holds; the text is replaced because ArrayAdapter would otherwise
                // show toString().
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setText(position == CODE_POINTS.length - 1 ? "\u232B" : getItem(position).getEmoji());
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looked up on each click rather than cached; with no listener the click is
                // dropped.
                OnEmojiconClickedListener listener = findListener();
                if (listener != null) {
                    listener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
        return grid;
    }

    private OnEmojiconClickedListener findListener() {
        // The nearest parent that implements the interface wins over outer parents and over the
        // activity.
        for (Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
            if (f instanceof OnEmojiconClickedListener) {
                return (OnEmojiconClickedListener) f;
            }
        }
        return getActivity() instanceof OnEmojiconClickedListener ? (OnEmojiconClickedListener) getActivity() : null;
    }
}
