/*
 * Flattens sections into one list: each section takes getCountForSection(i) + 1 flat rows, the
 * first being its header. Every flat position is turned back into a section and an index by
 * walking the sections from the start. getItem, getItemId, getItemViewType and getView all go
 * through that mapping, so each lookup costs time linear in the number of sections. The
 * flat-position overrides are final; subclasses work only with section-relative indexes.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter of sections: each section is one header row followed by its item rows. Subclasses
 * give the sections and items; flat list positions are mapped here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 counts the header row; e.g. sections of 2 and 0 items give 3 + 1 = 4 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /** Section of a flat list position, or -1 past the end. */
    public final int getSectionIndexForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // end is one past the section's last row; e.g. with counts 2 and 3, section 0 spans
            // 0..2 and section 1 spans 3..6.
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /** Index of a flat position inside its section; -1 for the section header. */
    public final int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // Subtracting 1 skips the header: in section 1 above, position 3 gives -1 and
                // position 5 gives 1.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public final boolean isSectionHeader(int position) {
        // The section check is needed because getPositionInSectionForPosition also returns -1 past
        // the end.
        return getSectionIndexForPosition(position) >= 0 && getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionIndexForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // Header rows and positions past the end give null without calling the subclass.
        return (section < 0 || inSection < 0) ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionIndexForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return (section < 0 || inSection < 0) ? -1 : getItemId(section, inSection);
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionIndexForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }
}
