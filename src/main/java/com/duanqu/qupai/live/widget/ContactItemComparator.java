package com.duanqu.qupai.live.widget;

import com.duanqu.qupai.live.interfaces.ContactItemInterface;

import java.util.Comparator;

/**
 * Orders contacts by their index key. A contact with a null key sorts first, and two null keys
 * compare equal.
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {

		return ((lhs.getItemForIndex() != null&&rhs.getItemForIndex()!=null) ? lhs.getItemForIndex().compareTo(rhs.getItemForIndex()) : (lhs.getItemForIndex() == null ? (rhs.getItemForIndex() == null ? 0 : -1) : 1));
	}
}
