/*
 * Supplies preview text as one constant interface field that implementing classes inherit.
 */
package emo.resource.object.slide;

/**
 * 模板预览例子字串数组
 */
public interface GeneralConstantsObj{
	
	/**
	 * Interface fields are implicitly public; a title entry precedes eight verse lines.
	 */
	static final String[] TEMPLATE_PREVIEW_TEXT = new String[]{
		"题破山寺后禅院",
		"清晨入古寺，",
		"初日照高林。",
		"曲径通幽处，",
		"禅房花木深。",
		"山光悦鸟性，",
		"潭影空人心。",
		"万籁此俱寂，",
		"惟余钟磬音。",
	};
}
