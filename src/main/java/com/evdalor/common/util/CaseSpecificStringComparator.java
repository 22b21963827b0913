/*
 * Orders non-null strings either exactly or ignoring case, with the mode fixed when the comparator
 * is constructed.
 */
package com.evdalor.common.util;

import java.util.Comparator;

public class CaseSpecificStringComparator implements Comparator<String> {

	private boolean isCaseSensitive = false;

	public CaseSpecificStringComparator(boolean isCaseSensitive) {
		this.isCaseSensitive = isCaseSensitive;
	}

	private CaseSpecificStringComparator() {
		// to avoid no-arg ctor being exposed
	}

	public int compare(String o1, String o2) {
		if ((o1 == null) || (o2 == null)) {
			throw new IllegalArgumentException("The comparator requires non-null values for comparison.");
		}
		
		// For example, "a" against "B" is positive when case-sensitive ('a' 97 > 'B' 66) and
		// negative when ignoring case.
		if (this.isCaseSensitive) {
			return o1.compareTo(o2);
		} else {
			return o1.compareToIgnoreCase(o2);
		}
	}

}
