/*
 * Stand-in for the sortlistview library (com.example.sortlistview), which no package registry
 * serves: only the members this app calls. The pinyin comes from JPinyin.
 */
package com.example.sortlistview;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/** Turns Chinese characters into lower-case pinyin without tones. */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * The pinyin of the Chinese characters, other characters as they are. JPinyin's phrase
	 * dictionary picks the reading of a character that has several (长沙 changsha, 厦门 xiamen).
	 */
	public String getSelling(String chs) {
		try {
			return PinyinHelper.convertToPinyinString(chs, "", PinyinFormat.WITHOUT_TONE);
		} catch (PinyinException e) {
			e.printStackTrace();
			return chs;
		}
	}
}
