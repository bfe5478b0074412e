package com.duanqu.qupai.live.widget;

import com.duanqu.qupai.live.interfaces.ContactItemInterface;

import java.util.Comparator;

/**
 * Orders contacts by their index key. If either key is null, lhs always sorts first and the result
 * is never 0.
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {

		return ((lhs.getItemForIndex() != null&&rhs.getItemForIndex()!=null) ? lhs.getItemForIndex().compareTo(rhs.getItemForIndex()) : -1);
	}
}
