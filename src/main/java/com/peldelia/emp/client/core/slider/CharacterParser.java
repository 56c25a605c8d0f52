/*
 * Lazily creates one shared parser whose ICU transliterator turns Han text into toneless lowercase
 * pinyin, e.g. "中国" into "zhongguo".
 */
package com.peldelia.emp.client.core.slider;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音（小写、无声调、无空格），用于按首字母排序与索引
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * Han-Latin yields pinyin with tone marks, and Latin-ASCII then strips the marks.
	 */
	private final Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 整段文字的拼音，非汉字原样保留 */
	public String getSelling(String chs) {
		if (chs == null) {
			return null;
		}
		return toLatin.transliterate(chs).replace(" ", "").toLowerCase(Locale.ROOT);
	}
}
