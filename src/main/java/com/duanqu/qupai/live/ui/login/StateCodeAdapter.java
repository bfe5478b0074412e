/*
 * Fills a sectioned list of country names and dialing codes and serves as its SectionIndexer for
 * fast scrolling. The caller supplies the section characters, the section key array, a map from
 * key to items and the per-section positions through setters before the list is shown. Adapter
 * section i reads entry i+1 of both the key array and the character string, so the first entry
 * never forms a section of its own.
 */
package com.duanqu.qupai.live.ui.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.duanqu.qupai.live.dao.bean.CountryCodeForm;
import com.duanqu.qupai.live.interfaces.ContactItemInterface;
import com.duanqu.qupai.live.ui.adapter.SectionedBaseAdapter;
import com.duanqu.qupai.third.R;
import com.duanqu.qupai.utils.FontUtil;

import java.util.List;
import java.util.Map;

public class StateCodeAdapter extends SectionedBaseAdapter implements SectionIndexer {
    private Context mContext;
    private String mSections;

    /**
     * Per-section positions used only by getPositionForSection, indexed like the characters in
     * mSections.
     */
    private List<Integer> mSectionPoi;

    private Map<String, List<ContactItemInterface>> mSectionMap;

    private String[] mSectionsArray;

    public StateCodeAdapter(Context context) {
        mContext = context;
    }

    public void setSection(String section) {
        mSections = section;
    }

    public void setSectionPoi(List<Integer> sectionPoi) {
        mSectionPoi = sectionPoi;
    }

    public void setSectionArray(String[] sections) {
        mSectionsArray = sections;
    }

    public void setSectionMap(Map<String, List<ContactItemInterface>> map) {
        mSectionMap = map;
    }

    private String getSectionOfPosition(int section) {
        // Skips entry 0, so section 0 reads mSectionsArray[1] and the last section reads the final
        // element.
        return mSectionsArray == null ? null : mSectionsArray[section + 1];
    }

    @Override
    public Object getItem(int section, int position) {
        Object ret;
        if (mSectionMap == null) {
            ret = null;
        } else {
            String sec = getSectionOfPosition(section);
            // The map must hold a list for every key the array yields at index i+1, because the
            // size is read without a null check.
            int size = mSectionMap.get(sec).size();

            if (position >= 0 && position < size) {
                ret = mSectionMap.get(sec).get(position);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        // One less than the character count because the first character is skipped; for example, a
        // three-character string gives 2 sections.
        return (mSections == null) ? 0 : mSections.length() - 1;
    }

    @Override
    public int getCountForSection(int section) {
        int count;
        if (mSectionMap == null) {
            count = 0;
        } else {
            String sec = getSectionOfPosition(section);
            count = mSectionMap.get(sec).size();
        }
        return count;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        Holder mHolder;

        // Row views are recycled through the Holder tag, so only a fresh view inflates the layout
        // and looks up its TextViews.
        if (convertView == null) {
            View layout;
            mHolder = new Holder();
            layout = FontUtil.applyFontByInflate(mContext, R.layout.contacts_listitem, parent, false);
            mHolder.mStateName = (TextView) layout.findViewById(R.id.contact_listitem_name);
            mHolder.mStateNum = (TextView) layout.findViewById(R.id.contact_listitem_num);
            layout.setTag(mHolder);
            convertView = layout;
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        // An out-of-range position gives null and leaves the recycled row's previous text in
        // place.
        CountryCodeForm ccf = (CountryCodeForm) getItem(section, position);

        if (ccf != null) {
            mHolder.mStateName.setText(ccf.getCountry());
            mHolder.mStateNum.setText(ccf.getCode());
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        // A new header is inflated on every call; convertView is not reused. The title is the
        // character at section+1, matching getSectionOfPosition.
        LinearLayout layout = (LinearLayout) FontUtil.applyFontByInflate(mContext, R.layout.header_layout, parent, false);
        TextView titleText = (TextView) layout.findViewById(R.id.header_layout_title);
        String tmp = "" + mSections.charAt(section + 1);
        titleText.setText(tmp);
        return layout;
    }

    public static class Holder {
        public TextView mStateName;
        public TextView mStateNum;
    }

    /**
     * Returns every character, including the first one that the section count skips, so indexer
     * index k matches adapter section k-1.
     */
    @Override
    public Object[] getSections() {
        Object[] sections;
        if (mSections == null || mSections.length() < 1) {
            sections = null;
        } else {
            String[] s = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                s[i] = String.valueOf(mSections.charAt(i));
            }
            sections = s;
        }

        return sections;
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        int index;
        // mSections must be set, since its length is read without a null check. Index 0 maps to
        // position 0; otherwise the stored position is offset by the index, so
        // mSectionPoi.get(2)=3 gives 5. An out-of-range index gives -1.
        if (sectionIndex >= 0 && sectionIndex < mSections.length()) {
            if (sectionIndex == 0) {
                index = 0;
            } else {
                index = mSectionPoi.get(sectionIndex) + sectionIndex;
            }
        } else {
            index = -1;
        }
        return index;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }
}
