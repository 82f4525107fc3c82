/*
 * Checks how PinyinHourseComparator orders HouseStyleInfo floor plans: by room count when counts
 * are given, otherwise by sort letter with "#" last.
 */
package com.netease.sixteenhours.sort;

import static org.junit.Assert.assertEquals;

import com.netease.sixteenhours.entity.HouseStyleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PinyinHourseComparatorTest {

	private static HouseStyleInfo style(String name, int rooms, String letter) {
		HouseStyleInfo info = new HouseStyleInfo();
		info.setHouseTypeName(name);
		info.setRoomNumBer(rooms);
		info.setSortLetters(letter);
		return info;
	}

	/** Floor plans list by room count; plans with no count sort by letter, "#" last. */
	@Test
	public void floorPlansSortByRoomsThenLetter() {
		// Given as C(3), A(1), B(2); sorted they must read A, B, C, and the first and last are
		// checked.
		List<HouseStyleInfo> list = new ArrayList<>(Arrays.asList(style("C", 3, "C"), style("A", 1, "A"),
				style("B", 2, "B")));
		Collections.sort(list, new PinyinHourseComparator());
		assertEquals("A", list.get(0).getHouseTypeName());
		assertEquals("C", list.get(2).getHouseTypeName());

		// A room count of -1 stands for no count; the letters #, Y and B must sort to b, y, then
		// other.
		List<HouseStyleInfo> unknown = new ArrayList<>(Arrays.asList(style("other", -1, "#"), style("y", -1, "Y"),
				style("b", -1, "B")));
		Collections.sort(unknown, new PinyinHourseComparator());
		assertEquals("b", unknown.get(0).getHouseTypeName());
		assertEquals("other", unknown.get(2).getHouseTypeName());
	}
}
