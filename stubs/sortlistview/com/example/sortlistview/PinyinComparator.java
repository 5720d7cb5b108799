/*
 * Stand-in for the sortlistview library (com.example.sortlistview), which no package registry
 * serves: only the members this app calls.
 */
package com.example.sortlistview;

import java.util.Comparator;

/** Orders by sort letter, '#' after the letters, then by the pinyin of the name. */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return 1;
			}
			if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
