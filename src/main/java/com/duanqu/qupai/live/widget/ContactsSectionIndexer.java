/*
 * Groups contacts into initial-character sections for a fast-scroll index and maps between list
 * positions and section numbers. The constructor collects section titles from each contact's index
 * key and sorts them. It then scans the same list to record where each section starts, and
 * getPositionForSection and getSectionForPosition read that start table. Alongside, it fills a map
 * from title to the contacts under it and a list of first-seen positions. The list passed in is
 * expected to be ordered by section, because the position lookups binary-search the start table.
 */
package com.duanqu.qupai.live.widget;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.duanqu.qupai.live.interfaces.ContactItemInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsSectionIndexer implements SectionIndexer {

	private String[] mSections;
	private int[] mPositions;
	private int mCount;
	private List<String> mSectionList = null;
	private static String OTHER = "#";
	/**
	 * Position in the input list where each section was first met, appended in discovery order; -1
	 * stands for the "@" entry, which has no contact of its own.
	 */
	private List<Integer> mSectionPoi = new ArrayList<Integer>();
	/**
	 * Contacts per section title; keys are uppercased first characters, plus "#" holding every
	 * contact whose key does not start with A-Z.
	 */
	private Map<String, List<ContactItemInterface>> mFriendSection = new HashMap<String, List<ContactItemInterface>>();

	public ContactsSectionIndexer(List<ContactItemInterface> elementList ,boolean auth) {
		mCount = elementList.size();
		mSectionList = getSections(elementList,auth);
		mSections = new String[mSectionList.size()];
		mSectionList.toArray(mSections);
		initPositions(elementList);
	}

	public List<String> getSectionList() {
		return mSectionList;
	}

	private List<String> getSections(List<ContactItemInterface> elementList,boolean auth) {
		List<String> sectionList = new ArrayList<String>();
		if (auth) {
			sectionList.add("@");
			mSectionPoi.add(-1);
		}

		for (int i = 0; i < elementList.size(); i++) {
			String item = elementList.get(i).getItemForIndex();
			if (!TextUtils.isEmpty(item)) {
				String letter = item.substring(0, 1).toUpperCase();
				// Items not starting with A-Z are additionally collected in the "#" group
				if (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') {
					// Such a contact also gets its own first-character section below, so a key
					// "7x" adds both "{" and "7".
					if (!isLetterInList(sectionList, "{")) {
						mSectionPoi.add(i);
						sectionList.add("{");
					}
					List<ContactItemInterface> otherList = null;
					if (mFriendSection.get(OTHER) == null) {
						otherList = new ArrayList<ContactItemInterface>();
						mFriendSection.put(OTHER, otherList);
					} else {
						otherList = mFriendSection.get(OTHER);
					}
					otherList.add(elementList.get(i));
				}
				if (!isLetterInList(sectionList, letter)) {
					mSectionPoi.add(i);
					sectionList.add(letter);
				}
				List<ContactItemInterface> letterList = null;
				if (mFriendSection.get(letter) == null) {
					letterList = new ArrayList<ContactItemInterface>();
					mFriendSection.put(letter, letterList);
				} else {
					letterList = mFriendSection.get(letter);
				}
				letterList.add(elementList.get(i));
			}
		}
		// Only the title list is sorted here; mSectionPoi and mFriendSection keep the order and
		// keys they were built with.
		Collections.sort(sectionList, new ContactSectionComparator());

		return sectionList;
	}

	private boolean isLetterInList(List<String> sectionList, String letter) {
		boolean isInList = false;
		if (!letter.equals("")) {
			for (int i = 0; i < sectionList.size(); i++) {
				if (letter.equals(sectionList.get(i))) {
					isInList = true;
					break;
				}
			}
		}
		return isInList;
	}

	public String getSectionTitle(String indexable) {
		int index = getSectionIndex(indexable);
		return mSections[index];
	}

	/**
	 * Matches only the uppercased first character against the titles; null, blank or unmatched
	 * keys go to the last section, and with no sections at all the result is -1.
	 */
	public int getSectionIndex(String indexable) {
		if (indexable == null) {
			return mSections.length - 1;
		}

		indexable = indexable.trim();
		if (0 == indexable.length()) {
			return mSections.length - 1;
		}

		String ch = String.valueOf(indexable.charAt(0)).toUpperCase();
		for (int i = 0, n = mSections.length; i < n; i++) {
			if (mSections[i].equals(ch)) {
				return i;
			}
		}

		// 如果所有的都匹配不到，则默认放到#这项
		return mSections.length - 1;
	}

	public void initPositions(List<ContactItemInterface> elementList) {
		int n = mSections.length;
		mPositions = new int[n];
		Arrays.fill(mPositions, -1);

		int position = 0;
		for (ContactItemInterface element : elementList) {
			String indexable = element.getItemForIndex();
			int index = getSectionIndex(indexable);
			// The index >= 0 test covers an empty section array, where getSectionIndex returns -1;
			// only the first contact that maps to a section sets its start.
			if (index >= 0 && -1 == mPositions[index]) {
				mPositions[index] = position;
			}

			position++;
		}

		// Sections with no contact inherit the previous section's start, which keeps the array
		// non-decreasing for binarySearch; leading empty sections stay -1. Example: titles A, B, C
		// with keys "a", "c" give 0, -1, 1, then 0, 0, 1.
		int lastIndex = -1;
		for (int i = 0; i < n; i++) {
			if (mPositions[i] == -1) {
				mPositions[i] = lastIndex;
			}
			lastIndex = mPositions[i];
		}
	}

	@Override
	public int getPositionForSection(int index) {
		if (index < 0 || index >= mSections.length) {
			return -1;
		}

		return mPositions[index];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}

		// Example: starts 0, 3, 7 and position 5 make binarySearch return -3, so -(-3) - 2 = 1,
		// the section that starts at 3.
		int index = Arrays.binarySearch(mPositions, position);

		// Array.binarySearch()返回两种结果：
		// 其一，数据没有精确找到，返回 -(the first index bigger than value) -1
		// 其二，数据精确找到，则返回数据的index
		return index < 0 ? -index - 2 : index;
	}

	public List<Integer> getSectionsPosition() {
		return mSectionPoi;
	}

	public Map<String, List<ContactItemInterface>> getFriendSectionMap() {
		return mFriendSection;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * True when some section starts exactly at this position.
	 */
	public boolean isFirstItemInSection(int position) {
		return Arrays.binarySearch(mPositions, position) > -1;
	}
}
