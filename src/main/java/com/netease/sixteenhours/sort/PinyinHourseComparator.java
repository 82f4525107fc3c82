/*
 * Orders house entries: when both room numbers are -1 they are ranked by sort letter, with "@"
 * first and "#" last; otherwise they are ranked by room number, ascending.
 */
package com.netease.sixteenhours.sort;

import com.netease.sixteenhours.entity.HouseStyleInfo;

import java.util.Comparator;

public class PinyinHourseComparator implements Comparator<HouseStyleInfo> {

	@Override
	public int compare(HouseStyleInfo o1, HouseStyleInfo o2) {
		int i=0;
		Integer age1=o1.getRoomNumBer();
		Integer age2=o2.getRoomNumBer();
		if (age1==-1 && age2==-1){
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				i=0;
			} else if (o1.getSortLetters().equals("@")
					|| o2.getSortLetters().equals("#")) {
				i=-1;
			} else if (o1.getSortLetters().equals("#")
					|| o2.getSortLetters().equals("@")) {
				i=1;
			} else {
				i=o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}else{
			// Reached when at least one room number is not -1, so a -1 entry sorts before any
			// larger number.
			if (age1 > age2) {
				i=1;
			} else if (age1 < age2){
				i=-1;
			}
		}
		
		return i;
	}

}
