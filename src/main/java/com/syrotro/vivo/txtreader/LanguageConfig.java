/*
 * Holds one static, shared language choice, zh_CN by default, from a fixed set.
 */
package com.syrotro.vivo.txtreader;

/**
 * Defines the text language.
 */
public class LanguageConfig {

	public static Language language = Language.zh_CN;

	public static enum Language {
		zh_CN, zh_Hant, zh_Hant_HK, en_US, fr_FR
	}
}
