/*
 * Stand-in for the sortlistview library (com.example.sortlistview), which no package registry
 * serves: only the members this app calls. The pinyin comes from pinyin4j.
 */
package com.example.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Turns Chinese characters into lower-case pinyin without tones. */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * The pinyin of the Chinese characters, other characters as they are. pinyin4j's phrase
	 * dictionary picks the reading of a character that has several (厦门 xiamen, 重庆 chongqing).
	 */
	public String getSelling(String chs) {
		try {
			return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return chs;
		}
	}
}
