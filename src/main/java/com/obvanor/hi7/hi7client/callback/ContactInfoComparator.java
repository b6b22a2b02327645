/*
 * Orders ContactInfo items by sort key: "@" keys go before all others, "#" keys go after all
 * others, and any other keys are compared as plain strings.
 */
package com.obvanor.hi7.hi7client.callback;

import com.obvanor.hi7.hi7client.entity.ContactInfo;

import java.util.Comparator;

public class ContactInfoComparator implements Comparator {

	@Override
	public int compare(Object comp, Object base) {
		return compareSortKey((ContactInfo) comp, (ContactInfo) base);
	}

	/**
	 * 比较函数
	 */
	public int compareSortKey(ContactInfo comp, ContactInfo base) {
		// Equal keys return 0 first, so two "@" keys or two "#" keys tie instead of reaching the
		// special cases.
		if (comp.getSortKey().equals(base.getSortKey())) {
			return 0;
		} else if (comp.getSortKey().equals("@") || base.getSortKey().equals("#")) {
			return -1;
		} else if (comp.getSortKey().equals("#") || base.getSortKey().equals("@")) {
			return 1;
		} else {
			return comp.getSortKey().compareTo(base.getSortKey());
		}
	}

}
