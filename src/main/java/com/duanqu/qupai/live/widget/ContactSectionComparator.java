package com.duanqu.qupai.live.widget;

import java.util.Comparator;

/**
 * Orders section labels: "@" first, the other-characters section ("{" or "#") last, the rest in
 * natural order.
 */
public class ContactSectionComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		return rank(lhs) != rank(rhs) ? rank(lhs) - rank(rhs) : lhs.compareTo(rhs);
	}

	private static int rank(String section) {
		if ("@".equals(section)) {
			return 0;
		}
		return ("{".equals(section) || "#".equals(section)) ? 2 : 1;
	}
}
