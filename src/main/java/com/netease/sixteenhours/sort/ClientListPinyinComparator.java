/*
 * Sorts BrokerOrder items by getSortLetters, so a client list groups under its index letters.
 */
package com.netease.sixteenhours.sort;

import com.netease.sixteenhours.entity.BrokerOrder;

import java.util.Comparator;

/**
 * Orders clients by their index letter: "@" first, "#" last, the letters A-Z in between. Two
 * clients with the same letter compare equal, so the sort keeps their order.
 */
public class ClientListPinyinComparator implements Comparator<BrokerOrder> {

	@Override
	public int compare(BrokerOrder o1, BrokerOrder o2) {
		// Equal letters are checked first, so "@" against "@" gives 0 instead of -1. A null sort
		// letter throws NullPointerException.
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			// A plain string comparison: "B" against "D" gives -2, so B sorts first.
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
