/*
 * Supplies the localized labels for bullet, numbering and outline-numbering settings as interface
 * constants. Each label comes from one R.string lookup through MainApp.getResourceString. Every
 * field is implicitly public static final, so all lookups run once, in declaration order, the
 * first time any field here is read and the interface is initialized. If one lookup throws, that
 * first read fails with ExceptionInInitializerError and every later read fails with
 * NoClassDefFoundError, so the whole table loads or fails together.
 */
package emo.resource.format;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * The numeric suffixes exist only in the field names. Code cannot reach outlineText3_5 by
 * computing 3 and 5, so any lookup by level or position needs an explicit array or switch built
 * from these fields.
 */
public interface BulletStrings {
	/**
	 * bulleted, numbered and outlineNumbered each use their own id and are independent of the
	 * numbered runs further down.
	 */
	public String bulleted = MainApp.getResourceString(R.string.a0000_BULLETED);
	public String numbered = MainApp.getResourceString(R.string.a0000_NUMBERED);
	public String outlineNumbered = MainApp.getResourceString(R.string.a0000_OUTLINENUMBERED);
	/**
	 * These six setting labels and listTab are single lookups with no numbered siblings; each
	 * stands alone.
	 */
	public String indentLeft = MainApp.getResourceString(R.string.a0000_INDENT_L);
	public String tabFollowLeft = MainApp.getResourceString(R.string.a0000_TABFOLLOW_L);
	public String listTab = MainApp.getResourceString(R.string.a0000_LISTTAB);
	public String numberFormat = MainApp.getResourceString(R.string.a0000_N_FORMAT);
	public String numStyleLeft = MainApp.getResourceString(R.string.a0000_NUMSTYLE_L);
	public String startAtLeft = MainApp.getResourceString(R.string.a0000_STARTAT_L);
	public String alignLeft = MainApp.getResourceString(R.string.a0000_ALIGN_L);
	public String alignPosLeft = MainApp.getResourceString(R.string.a0000_ALIGNPOS_L);
	/**
	 * layoutData0 to layoutData2 form a run of three with no gap. An array built from them in
	 * order holds three entries and puts layoutDataN at index N.
	 */
	public String layoutData0 = MainApp.getResourceString(R.string.a0000_LAYOUTDATA_0);
	public String layoutData1 = MainApp.getResourceString(R.string.a0000_LAYOUTDATA_1);
	public String layoutData2 = MainApp.getResourceString(R.string.a0000_LAYOUTDATA_2);
	/**
	 * startLevel is a single lookup between the two numbered runs; it belongs to neither of them.
	 */
	public String startLevel =MainApp.getResourceString(R.string.a0000_START_LEVEL);
	/**
	 * numberData0 to numberData2 are again a run of three. For example, numberData2 sits at index
	 * 2 of an array built in this order.
	 */
	public String numberData0 = MainApp.getResourceString(R.string.a0000_NUMBERDATA_0);
	public String numberData1 = MainApp.getResourceString(R.string.a0000_NUMBERDATA_1);
	public String numberData2 = MainApp.getResourceString(R.string.a0000_NUMBERDATA_2);
	/**
	 * styleNone is a single entry and is not part of the nChar runs that follow.
	 */
	public String styleNone = MainApp.getResourceString(R.string.a0000_STYLENONE);
	/**
	 * nChar0 to nChar6 make seven fields, numbered 0 to 6 from ids N_CHAR_0 to N_CHAR_6.
	 */
	public String nChar0 = MainApp.getResourceString(R.string.a0000_N_CHAR_0);
	public String nChar1 = MainApp.getResourceString(R.string.a0000_N_CHAR_1);
	public String nChar2 = MainApp.getResourceString(R.string.a0000_N_CHAR_2);
	public String nChar3 = MainApp.getResourceString(R.string.a0000_N_CHAR_3);
	public String nChar4 = MainApp.getResourceString(R.string.a0000_N_CHAR_4);
	public String nChar5 = MainApp.getResourceString(R.string.a0000_N_CHAR_5);
	public String nChar6 = MainApp.getResourceString(R.string.a0000_N_CHAR_6);
	/**
	 * nCharOther0 to nCharOther7 make eight fields, one more than the nChar run. Code that pairs
	 * the two runs index by index has no nChar partner for nCharOther7.
	 */
	public String nCharOther0 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_0);
	public String nCharOther1 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_1);
	public String nCharOther2 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_2);
	public String nCharOther3 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_3);
	public String nCharOther4 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_4);
	public String nCharOther5 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_5);
	public String nCharOther6 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_6);
	public String nCharOther7 = MainApp.getResourceString(R.string.a0000_N_CHAR_OTHER_7);
	/**
	 * nCharAlt0 to nCharAlt6 read the same ids as nChar0 to nChar6, so each pair holds equal text;
	 * nCharAlt3 and nChar3 both come from N_CHAR_3. Changing that resource changes both fields,
	 * and giving one of them different text needs a new id.
	 */
	public String nCharAlt0 = MainApp.getResourceString(R.string.a0000_N_CHAR_0);
	public String nCharAlt1 = MainApp.getResourceString(R.string.a0000_N_CHAR_1);
	public String nCharAlt2 = MainApp.getResourceString(R.string.a0000_N_CHAR_2);
	public String nCharAlt3 = MainApp.getResourceString(R.string.a0000_N_CHAR_3);
	public String nCharAlt4 = MainApp.getResourceString(R.string.a0000_N_CHAR_4);
	public String nCharAlt5 = MainApp.getResourceString(R.string.a0000_N_CHAR_5);
	public String nCharAlt6 = MainApp.getResourceString(R.string.a0000_N_CHAR_6);

	/**
	 * The outline texts form a grid of seven groups, 0 to 6, with nine positions each, 0 to 8, so
	 * 63 strings in all. The first digit picks the group and the second the position;
	 * outlineText4_7, for example, is group 4, position 7, read from OUTLINE_TEXT_4_7.
	 */
	public String outlineText0_0 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_0);
	public String outlineText0_1 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_1);
	public String outlineText0_2 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_2);
	public String outlineText0_3 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_3);
	public String outlineText0_4 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_4);
	public String outlineText0_5 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_5);
	public String outlineText0_6 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_6);
	public String outlineText0_7 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_7);
	public String outlineText0_8 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_0_8);

	/**
	 * Group 1 has nine positions, 0 to 8, with the same layout as group 0.
	 */
	public String outlineText1_0 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_0);
	public String outlineText1_1 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_1);
	public String outlineText1_2 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_2);
	public String outlineText1_3 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_3);
	public String outlineText1_4 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_4);
	public String outlineText1_5 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_5);
	public String outlineText1_6 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_6);
	public String outlineText1_7 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_7);
	public String outlineText1_8 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_1_8);

	/**
	 * Group 2 has nine positions; its ids follow the OUTLINE_TEXT_2_n pattern for n from 0 to 8.
	 */
	public String outlineText2_0 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_0);
	public String outlineText2_1 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_1);
	public String outlineText2_2 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_2);
	public String outlineText2_3 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_3);
	public String outlineText2_4 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_4);
	public String outlineText2_5 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_5);
	public String outlineText2_6 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_6);
	public String outlineText2_7 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_7);
	public String outlineText2_8 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_2_8);

	/**
	 * Group 3 has nine positions, 0 to 8.
	 */
	public String outlineText3_0 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_0);
	public String outlineText3_1 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_1);
	public String outlineText3_2 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_2);
	public String outlineText3_3 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_3);
	public String outlineText3_4 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_4);
	public String outlineText3_5 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_5);
	public String outlineText3_6 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_6);
	public String outlineText3_7 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_7);
	public String outlineText3_8 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_3_8);

	/**
	 * Group 4 has nine positions, 0 to 8.
	 */
	public String outlineText4_0 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_0);
	public String outlineText4_1 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_1);
	public String outlineText4_2 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_2);
	public String outlineText4_3 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_3);
	public String outlineText4_4 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_4);
	public String outlineText4_5 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_5);
	public String outlineText4_6 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_6);
	public String outlineText4_7 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_7);
	public String outlineText4_8 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_4_8);


	/**
	 * Group 5 has nine positions, 0 to 8.
	 */
	public String outlineText5_0 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_0);
	public String outlineText5_1 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_1);
	public String outlineText5_2 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_2);
	public String outlineText5_3 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_3);
	public String outlineText5_4 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_4);
	public String outlineText5_5 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_5);
	public String outlineText5_6 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_6);
	public String outlineText5_7 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_7);
	public String outlineText5_8 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_5_8);

	/**
	 * Group 6 is the last group, so the largest valid indices are 6 and 8. A caller asking for
	 * group 7 or position 9 has no field to map to.
	 */
	public String outlineText6_0 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_0);
	public String outlineText6_1 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_1);
	public String outlineText6_2 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_2);
	public String outlineText6_3 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_3);
	public String outlineText6_4 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_4);
	public String outlineText6_5 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_5);
	public String outlineText6_6 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_6);
	public String outlineText6_7 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_7);
	public String outlineText6_8 = MainApp.getResourceString(R.string.a0000_OUTLINE_TEXT_6_8);

}
