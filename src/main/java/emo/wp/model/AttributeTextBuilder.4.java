package emo.wp.model;

import emo.doc.model.Document2;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.resource.label.ResourceStrings;
import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.list.BNUtility;

/*
 * Sets up the default paragraph and character styles of a document.
 */
public class AttributeTextBuilder extends AttributeUtils {

	/**
	 * Makes sure every built-in style ID in this method exists in the document's style manager. A
	 * missing ID is created from fixed values. An existing ID keeps its attributes, except style 0
	 * and style 31, whose borders are checked, and its name is reset to the expected English name.
	 * Running it again adds nothing new and only corrects names and oversized borders.
	 */
	public static void initDefaultStyles(Document2 doc) {
		AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
		boolean isSpecialDoc = false;
		int specialSheet;
		// The sys sheet's readCount is compared with one exact value. isSpecialDoc is read only in
		// the style 31 blocks, where it skips all border handling.
		specialSheet = doc.getSysSheet().readCount();
		if(specialSheet == 265537){
			isSpecialDoc = true;
		}
		int ct = styleManager.getEditorType();
		// Slot (19, 3) of the sys sheet is filled from the app's default format array only when it
		// is empty, so a value already stored in the document is never overwritten.
		if (FloatView.getSheetData(doc.getSysSheet(), 19, 3) == null) {
			int[] defaultVal = AppSettings.getDefaultFormatArray();
			FloatView.setSheetData(doc, doc.getSysSheet(), 19, 3, defaultVal);
		}
		// The aux sheet is repaired before any style work, because the early-return branch below
		// writes into it.
		repairAuxSheet(doc);
		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		// Only editor types 0, 1, 2, 3, 26 and -1 get the full style set. Any other type either
		// returns at once or stores a single minimal entry.
		if (ct != 0 && ct != 2 && ct != 26 && ct != 1 && ct != 3 && ct != -1) {
			// When checkEditorType accepts the type, nothing at all is written. Slot (19, 4) at
			// the end is skipped too.
			if (ContentTypeUtil.checkEditorType(ct)) {
				return;
			}
			// other editor types only keep a minimal style entry in the aux sheet
			styleManager.setFollowStyle(attrSet, 0);
			String[] names = {Integer.toString(1).concat(WpmodelObj.ALL_STYLES_NAMES_ENG[1])};
			FloatView.setSheetData(doc, doc.getAuxSheet(), 50, 0, names);
			FloatView.setSheetData(doc, doc.getAuxSheet(), 50, 2, attrSet.getAttributes(null));
			return;
		}
		// Style 0 is handled first. Almost every later style passes 0 to setBasedStyle and
		// setFollowStyle, so it has to be in place before them.
		if (styleManager.getStyleByID(0) == null) {
			// attrSet is one object shared by every block in this method. Each block calls
			// isDefaultSheet on it before its own setters, so every style is built from the same
			// starting point.
			isDefaultSheet(attrSet);
			// The Asian and Latin faces take entries 0 and 2 of ThemeColors.fontNames. Styles 45,
			// 90 and 400–407 use the same two entries.
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setFontSize(attrSet, 10.5f);
			styleManager.setFontSizeComplexText(attrSet, 10.5f);
			styleManager.setAutoSpaceFontSize(attrSet, 1.0f);
			// Two language marks are set: the non-Far-East mark to 1033 and the general mark to
			// 2052.
			styleManager.setNoFareastLanguageMark(attrSet, 1033);
			styleManager.setLanguageMark(attrSet, 2052);
			styleManager.setParaAlignType(attrSet, 3);
			styleManager.setParaLineSpaceType(attrSet, 0);
			styleManager.setIsolatedParaControl(attrSet, false);
			styleManager.setFollowStyle(attrSet, 0);
			// In this block the English name comes from index 0, the third argument is 1 and the
			// style ID is 0. Other blocks change the third argument to 0 or 3, so copy it from a
			// block of the same kind.
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[0], 1, 0, false);
		} else {
			// The existing style 0 is loaded into a copy. Its borders are checked against the
			// limit, and the copy is written back only if something changed.
			short[] attr = styleManager.getStyleByID(0);
			SimpleAttributeSet attrSetCopy = new SimpleAttributeSet(attr);
			boolean isModify = false;
			// borders wider than this are reset to 0.75
			int maxBorderWidth = 6;
			short[] border = styleManager.getParaBelowBorder(attrSetCopy);
			float w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaBelowBorder(attrSetCopy, border);
				isModify = true;
			}
			border = styleManager.getParaAboveBorder(attrSetCopy);
			w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaAboveBorder(attrSetCopy, border);
				isModify = true;
			}
			border = styleManager.getParaLeftBorder(attrSetCopy);
			w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaLeftBorder(attrSetCopy, border);
				isModify = true;
			}
			border = styleManager.getParaRightBorder(attrSetCopy);
			w = styleManager.getBorderWidth(border);
			if (w > maxBorderWidth) {
				border = styleManager.setBorderWidth((float)0.75, border);
				styleManager.setParaRightBorder(attrSetCopy, border);
				isModify = true;
			}
			// setStyleById runs only when at least one border was reset, so an untouched style is
			// never rewritten.
			if (isModify) {
				styleManager.setStyleById(0, attrSetCopy.getAttributes(doc));
			}
			// The name is looked up through the style's index, not its ID. It is reset only when
			// it differs from the expected English name.
			int id = styleManager.getStyleIndexByID(0);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[0])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[0]);
			}
		}
		// Style 0 is marked in use whether it was just created or already existed.
		styleManager.addStyleInUse(0);
		// IDs 1–9 are the heading levels 1 to 9, and setParaLevel matches the ID in each block.
		// Font size falls by level, from 22 at level 1 to 12 at level 6. Line-space type 5 is
		// paired with a factor that falls from 2.41 to 1.33.
		if (styleManager.getStyleByID(1) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setBoldComplexText(attrSet, true);
			styleManager.setFontSize(attrSet, 22.0f);
			// For this level only, the auto-space font size equals the font size of 22.
			styleManager.setAutoSpaceFontSize(attrSet, 22.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 2.41f);
			styleManager.setParaBeforeSpace(attrSet, 17.0f);
			styleManager.setParaAfterSpace(attrSet, 16.5f);
			styleManager.setParaLevel(attrSet, 1);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			// Heading names come from ALL_STYLES_NAMES_ENG starting at index 21. ID n uses index
			// 20 + n, for example ID 9 uses index 29.
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[21], 1, 1, false);
		} else {
			int id = styleManager.getStyleIndexByID(1);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[21])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[21]);
			}
		}
		if (styleManager.getStyleByID(2) == null) {
			isDefaultSheet(attrSet);
			// Even-numbered levels 2, 4 and 6, plus levels 8 and 9, replace both faces with the
			// default and fallback fonts. Levels 3, 5 and 7 leave the faces as set by
			// isDefaultSheet.
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.73f);
			styleManager.setParaBeforeSpace(attrSet, 13.0f);
			styleManager.setParaAfterSpace(attrSet, 13.0f);
			styleManager.setParaLevel(attrSet, 2);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[22], 1, 2, false);
		} else {
			int id = styleManager.getStyleIndexByID(2);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[22])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[22]);
			}
		}
		if (styleManager.getStyleByID(3) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.73f);
			styleManager.setParaBeforeSpace(attrSet, 13.0f);
			styleManager.setParaAfterSpace(attrSet, 13.0f);
			styleManager.setParaLevel(attrSet, 3);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[23], 1, 3, false);
		} else {
			int id = styleManager.getStyleIndexByID(3);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[23])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[23]);
			}
		}
		if (styleManager.getStyleByID(4) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.57f);
			styleManager.setParaBeforeSpace(attrSet, 14.0f);
			styleManager.setParaAfterSpace(attrSet, 14.5f);
			styleManager.setParaLevel(attrSet, 4);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[24], 1, 4, false);
		} else {
			int id = styleManager.getStyleIndexByID(4);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[24])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[24]);
			}
		}
		if (styleManager.getStyleByID(5) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.57f);
			styleManager.setParaBeforeSpace(attrSet, 14.0f);
			styleManager.setParaAfterSpace(attrSet, 14.5f);
			styleManager.setParaLevel(attrSet, 5);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[25], 1, 5, false);
		} else {
			int id = styleManager.getStyleIndexByID(5);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[25])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[25]);
			}
		}
		if (styleManager.getStyleByID(6) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 6);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[26], 1, 6, false);
		} else {
			int id = styleManager.getStyleIndexByID(6);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[26])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[26]);
			}
		}
		if (styleManager.getStyleByID(7) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 7);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[27], 1, 7, false);
		} else {
			int id = styleManager.getStyleIndexByID(7);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[27])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[27]);
			}
		}
		// Level 8 is the first heading that does not set bold.
		if (styleManager.getStyleByID(8) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 8);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[28], 1, 8, false);
		} else {
			int id = styleManager.getStyleIndexByID(8);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[28])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[28]);
			}
		}
		// Level 9 sets neither bold nor a font size.
		if (styleManager.getStyleByID(9) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.33f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.2f);
			styleManager.setParaLevel(attrSet, 9);
			styleManager.setInSamePageWithNextPara(attrSet, true);
			styleManager.setNoNewPageInPara(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[29], 1, 9, false);
		} else {
			int id = styleManager.getStyleIndexByID(9);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[29])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[29]);
			}
		}
		// ID 65 is created before ID 10 and passes 0 as the third argument. It sets no based or
		// follow style.
		if (styleManager.getStyleByID(65) == null) {
			isDefaultSheet(attrSet);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng50, 0, 65, false);
		} else {
			int id = styleManager.getStyleIndexByID(65);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng50)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng50);
			}
		}
		// IDs 10–18 and 19–27 are two runs of nine styles with the third argument 3. Their left
		// indent grows by 21 per step: IDs 11–18 go 21, 42, … 168 (8 × 21), and IDs 20–27 repeat
		// the same series.
		if (styleManager.getStyleByID(10) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			// ID 10 must exist before ID 33. ID 33's follow style is computed with
			// getStyleIndexByID(10), and that needs this style.
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[30], 3, 10, false);
		} else {
			int id = styleManager.getStyleIndexByID(10);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[30])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[30]);
			}
		}
		if (styleManager.getStyleByID(11) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[31], 3, 11, false);
		} else {
			int id = styleManager.getStyleIndexByID(11);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[31])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[31]);
			}
		}
		if (styleManager.getStyleByID(12) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[32], 3, 12, false);
		} else {
			int id = styleManager.getStyleIndexByID(12);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[32])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[32]);
			}
		}
		if (styleManager.getStyleByID(13) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			// From ID 13 the name index jumps to 44 and continues to 49 for ID 18. IDs 11 and 12
			// use indices 31 and 32.
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[44], 3, 13, false);
		} else {
			int id = styleManager.getStyleIndexByID(13);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[44])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[44]);
			}
		}
		if (styleManager.getStyleByID(14) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[45], 3, 14, false);
		} else {
			int id = styleManager.getStyleIndexByID(14);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[45])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[45]);
			}
		}
		if (styleManager.getStyleByID(15) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 105.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[46], 3, 15, false);
		} else {
			int id = styleManager.getStyleIndexByID(15);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[46])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[46]);
			}
		}
		if (styleManager.getStyleByID(16) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 126.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[47], 3, 16, false);
		} else {
			int id = styleManager.getStyleIndexByID(16);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[47])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[47]);
			}
		}
		if (styleManager.getStyleByID(17) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 147.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[48], 3, 17, false);
		} else {
			int id = styleManager.getStyleIndexByID(17);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[48])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[48]);
			}
		}
		if (styleManager.getStyleByID(18) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 168.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[49], 3, 18, false);
		} else {
			int id = styleManager.getStyleIndexByID(18);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[49])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[49]);
			}
		}
		if (styleManager.getStyleByID(19) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			// The second run starts at ID 19 with name index 34 and continues one-to-one, so ID 27
			// uses index 42.
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[34], 3, 19, false);
		} else {
			int id = styleManager.getStyleIndexByID(19);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[34])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[34]);
			}
		}
		if (styleManager.getStyleByID(20) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[35], 3, 20, false);
		} else {
			int id = styleManager.getStyleIndexByID(20);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[35])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[35]);
			}
		}
		if (styleManager.getStyleByID(21) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[36], 3, 21, false);
		} else {
			int id = styleManager.getStyleIndexByID(21);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[36])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[36]);
			}
		}
		if (styleManager.getStyleByID(22) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[37], 3, 22, false);
		} else {
			int id = styleManager.getStyleIndexByID(22);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[37])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[37]);
			}
		}
		if (styleManager.getStyleByID(23) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[38], 3, 23, false);
		} else {
			int id = styleManager.getStyleIndexByID(23);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[38])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[38]);
			}
		}
		if (styleManager.getStyleByID(24) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 105.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[39], 3, 24, false);
		} else {
			int id = styleManager.getStyleIndexByID(24);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[39])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[39]);
			}
		}
		if (styleManager.getStyleByID(25) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 126.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[40], 3, 25, false);
		} else {
			int id = styleManager.getStyleIndexByID(25);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[40])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[40]);
			}
		}
		if (styleManager.getStyleByID(26) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 147.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[41], 3, 26, false);
		} else {
			int id = styleManager.getStyleIndexByID(26);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[41])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[41]);
			}
		}
		if (styleManager.getStyleByID(27) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 168.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[42], 3, 27, false);
		} else {
			int id = styleManager.getStyleIndexByID(27);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[42])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[42]);
			}
		}
		if (styleManager.getStyleByID(28) == null) {
			isDefaultSheet(attrSet);
			// From here most paragraph styles get their follow style from preAddStyle(). That call
			// is evaluated before addStyle in the same block, so it must stay ahead of addStyle.
			styleManager.setParaSpecialIndentType(attrSet, 1);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng51, 1, 28, false);
		} else {
			int id = styleManager.getStyleIndexByID(28);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng51)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng51);
			}
		}
		if (styleManager.getStyleByID(29) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng52, 1, 29, false);
		} else {
			int id = styleManager.getStyleIndexByID(29);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng52)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng52);
			}
		}
		if (styleManager.getStyleByID(30) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng53, 1, 30, false);
		} else {
			int id = styleManager.getStyleIndexByID(30);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng53)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng53);
			}
		}
		if (styleManager.getStyleByID(31) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setParaSnapToGrid(attrSet, false);
			// The tab set has two stops, at 207.65 and 415.35. They are built by appending the
			// second stop to a list holding the first.
			styleManager.setTabset(attrSet, appendAttributes(buildAttributes(207.65f, 1, 0), 415.35f, 2, 0));
			// For the special document, style 31 gets no below border at all.
			if (!isSpecialDoc) {
				// A 0.75-wide border is created and registered in the lib under key 268435478. It
				// is then passed through replaceInt twice with the sys sheet's current readCount,
				// and only afterwards placed on the style.
				short[] border = styleManager.createBorderAttribute(null, 0, 0.75F);
				int attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());
				styleManager.setParaBelowBorder(attrSet, border);
			}
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[20], 1, 31, false);
		} else {
			// For an existing style 31, borders are only checked when the document is not special.
			// The name check below runs in every case.
			if (!isSpecialDoc) {
				short[] attr = styleManager.getStyleByID(31);
				SimpleAttributeSet attrSetCopy = new SimpleAttributeSet(attr);
				boolean isModify = false;
				int maxBorderWidth = 6;
				short[] border = styleManager.getParaBelowBorder(attrSetCopy);
				// Attribute 48 is read from the raw stored array, not from the copy.
				int val = getAttrValue(attr, 48);
				// When that attribute is 0 or more but no below border exists, a new 0.75 border
				// is added and the style counts as modified.
				if (val >= 0 && border == null) {
					border = styleManager.createBorderAttribute(null, 0, 0.75F);
					styleManager.setParaBelowBorder(attrSetCopy, border);
					isModify = true;
				}
				// The width limit is then applied to the below border, whether it came from the
				// document or was just created.
				float w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaBelowBorder(attrSetCopy, border);
					isModify = true;
				}
				// After each side is checked, its border is registered and passed through
				// replaceInt, whether or not it changed.
				int attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());

				border = styleManager.getParaAboveBorder(attrSetCopy);
				w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaAboveBorder(attrSetCopy, border);
					isModify = true;
				}
				attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());

				border = styleManager.getParaLeftBorder(attrSetCopy);
				w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaLeftBorder(attrSetCopy, border);
					isModify = true;
				}
				attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());

				border = styleManager.getParaRightBorder(attrSetCopy);
				w = styleManager.getBorderWidth(border);
				if (w > maxBorderWidth) {
					border = styleManager.setBorderWidth((float)0.75, border);
					styleManager.setParaRightBorder(attrSetCopy, border);
					isModify = true;
				}
				attrID = styleManager.getLib().setShortsAt(border, 268435478);
				styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());

				// As with style 0, the copy is written back only when something changed.
				if (isModify) {
					styleManager.setStyleById(31, attrSetCopy.getAttributes(doc));
				}
			}
			int id = styleManager.getStyleIndexByID(31);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[20])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[20]);
			}
		}
		if (styleManager.getStyleByID(32) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setParaSnapToGrid(attrSet, false);
			// ID 32 uses the same two tab stops as ID 31, but has left alignment and no border.
			styleManager.setTabset(attrSet, appendAttributes(buildAttributes(207.65f, 1, 0), 415.35f, 2, 0));
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[18], 1, 32, false);
		} else {
			int id = styleManager.getStyleIndexByID(32);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[18])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[18]);
			}
		}
		if (styleManager.getStyleByID(33) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			// The follow style is the index of ID 10, which exists by now, rather than 0 or
			// preAddStyle().
			styleManager.setFollowStyle(attrSet, styleManager.getStyleIndexByID(10));
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng54, 1, 33, false);
		} else {
			int id = styleManager.getStyleIndexByID(33);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng54)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng54);
			}
		}
		if (styleManager.getStyleByID(34) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setAsiaName(attrSet, getFallbackFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[12], 1, 34, false);
		} else {
			int id = styleManager.getStyleIndexByID(34);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[12])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[12]);
			}
		}
		if (styleManager.getStyleByID(35) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng55, 1, 35, false);
		} else {
			int id = styleManager.getStyleIndexByID(35);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng55)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng55);
			}
		}
		if (styleManager.getStyleByID(36) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLeftIndent(attrSet, 144.0f);
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng56, 1, 36, false);
		} else {
			int id = styleManager.getStyleIndexByID(36);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng56)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng56);
			}
		}
		if (styleManager.getStyleByID(37) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[17], 1, 37, false);
		} else {
			int id = styleManager.getStyleIndexByID(37);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(WpmodelObj.ALL_STYLES_NAMES_ENG[17])) {
				styleManager.setStyleName2(id, WpmodelObj.ALL_STYLES_NAMES_ENG[17]);
			}
		}
		// The styles passing 0 as the third argument, such as IDs 38–42, 85–88, 95, 97–100 and
		// 102–104, pass the literal 10 to setBasedStyle and setFollowStyle. They do not convert it
		// with getStyleIndexByID the way IDs 33, 77, 78 and 106 do.
		if (styleManager.getStyleByID(38) == null) {
			isDefaultSheet(attrSet);
			styleManager.setScriptType(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng57, 0, 38, false);
		} else {
			int id = styleManager.getStyleIndexByID(38);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng57)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng57);
			}
		}
		if (styleManager.getStyleByID(39) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 10.5f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng58, 0, 39, false);
		} else {
			int id = styleManager.getStyleIndexByID(39);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng58)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng58);
			}
		}
		if (styleManager.getStyleByID(40) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng59, 0, 40, false);
		} else {
			int id = styleManager.getStyleIndexByID(40);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng59)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng59);
			}
		}
		if (styleManager.getStyleByID(41) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng60, 0, 41, false);
		} else {
			int id = styleManager.getStyleIndexByID(41);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng60)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng60);
			}
		}
		if (styleManager.getStyleByID(42) == null) {
			isDefaultSheet(attrSet);
			styleManager.setScriptType(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng61, 0, 42, false);
		} else {
			int id = styleManager.getStyleIndexByID(42);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng61)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng61);
			}
		}
		if (styleManager.getStyleByID(43) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setParaSnapToGrid(attrSet, false);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng62, 1, 43, false);
		} else {
			int id = styleManager.getStyleIndexByID(43);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng62)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng62);
			}
		}
		if (styleManager.getStyleByID(44) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng63, 1, 44, false);
		} else {
			int id = styleManager.getStyleIndexByID(44);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng63)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng63);
			}
		}
		if (styleManager.getStyleByID(45) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaAlignType(attrSet, 0);
			styleManager.setIsolatedParaControl(attrSet, false);
			styleManager.setControlStartEndChar(attrSet, false);
			styleManager.setAllowPunctuationOverflow(attrSet, false);
			styleManager.setAutoFitChineseEnglishSpace(attrSet, false);
			styleManager.setAutoFitChineseNumberSpace(attrSet, false);
			styleManager.setParaSnapToGrid(attrSet, false);
			// Nine tab stops are placed every 24 units, from 24 to 216. The chain of
			// appendAttributes calls adds one stop per call, starting from the buildAttributes
			// stop at 24.
			styleManager.setTabset(attrSet, appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(appendAttributes(buildAttributes(24.0f, 0, 0), 48.0f, 0, 0), 72.0f, 0, 0), 96.0f, 0, 0), 120.0f, 0, 0), 144.0f, 0, 0), 168.0f, 0, 0), 192.0f, 0, 0), 216.0f, 0, 0));
			// ID 45 sets no based style, unlike its neighbours. Only its follow style is set.
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng64, 1, 45, false);
		} else {
			int id = styleManager.getStyleIndexByID(45);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng64)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng64);
			}
		}
		if (styleManager.getStyleByID(46) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaBeforeSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng65, 1, 46, false);
		} else {
			int id = styleManager.getStyleIndexByID(46);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng65)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng65);
			}
		}
		if (styleManager.getStyleByID(47) == null) {
			isDefaultSheet(attrSet);
			// IDs 47 and 50–53 combine special indent type 2 with a value of 21. The left indent
			// is 0 for ID 47 and 21, 42, 63 and 84 for IDs 50–53.
			styleManager.setParaLeftIndent(attrSet, 0.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng66, 1, 47, false);
		} else {
			int id = styleManager.getStyleIndexByID(47);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng66)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng66);
			}
		}
		if (styleManager.getStyleByID(48) == null) {
			isDefaultSheet(attrSet);
			// List styles 48, 49 and 54–61 each get a default list created for their own ID, at
			// level 0. Each one calls createDefaultList separately, so they never share a list.
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 48));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng67, 1, 48, false);
		} else {
			int id = styleManager.getStyleIndexByID(48);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng67)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng67);
			}
		}
		if (styleManager.getStyleByID(49) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 49));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng68, 1, 49, false);
		} else {
			int id = styleManager.getStyleIndexByID(49);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng68)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng68);
			}
		}
		if (styleManager.getStyleByID(50) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng69, 1, 50, false);
		} else {
			int id = styleManager.getStyleIndexByID(50);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng69)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng69);
			}
		}
		if (styleManager.getStyleByID(51) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng70, 1, 51, false);
		} else {
			int id = styleManager.getStyleIndexByID(51);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng70)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng70);
			}
		}
		if (styleManager.getStyleByID(52) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng71, 1, 52, false);
		} else {
			int id = styleManager.getStyleIndexByID(52);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng71)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng71);
			}
		}
		if (styleManager.getStyleByID(53) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng72, 1, 53, false);
		} else {
			int id = styleManager.getStyleIndexByID(53);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng72)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng72);
			}
		}
		if (styleManager.getStyleByID(54) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 54));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng73, 1, 54, false);
		} else {
			int id = styleManager.getStyleIndexByID(54);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng73)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng73);
			}
		}
		if (styleManager.getStyleByID(55) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 55));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng74, 1, 55, false);
		} else {
			int id = styleManager.getStyleIndexByID(55);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng74)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng74);
			}
		}
		if (styleManager.getStyleByID(56) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 56));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng75, 1, 56, false);
		} else {
			int id = styleManager.getStyleIndexByID(56);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng75)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng75);
			}
		}
		if (styleManager.getStyleByID(57) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 57));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng76, 1, 57, false);
		} else {
			int id = styleManager.getStyleIndexByID(57);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng76)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng76);
			}
		}
		if (styleManager.getStyleByID(58) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 58));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng77, 1, 58, false);
		} else {
			int id = styleManager.getStyleIndexByID(58);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng77)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng77);
			}
		}
		if (styleManager.getStyleByID(59) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 59));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng78, 1, 59, false);
		} else {
			int id = styleManager.getStyleIndexByID(59);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng78)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng78);
			}
		}
		if (styleManager.getStyleByID(60) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 60));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng79, 1, 60, false);
		} else {
			int id = styleManager.getStyleIndexByID(60);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng79)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng79);
			}
		}
		if (styleManager.getStyleByID(61) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBNIndex(attrSet, BNUtility.createDefaultList(doc, 61));
			styleManager.setBNLevel(attrSet, (byte)0);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng80, 1, 61, false);
		} else {
			int id = styleManager.getStyleIndexByID(61);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng80)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng80);
			}
		}
		if (styleManager.getStyleByID(62) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setBold(attrSet, true);
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.0f);
			styleManager.setParaLevel(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng81, 1, 62, false);
		} else {
			int id = styleManager.getStyleIndexByID(62);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng81)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng81);
			}
		}
		if (styleManager.getStyleByID(63) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 216.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng82, 1, 63, false);
		} else {
			int id = styleManager.getStyleIndexByID(63);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng82)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng82);
			}
		}
		if (styleManager.getStyleByID(64) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 216.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng83, 1, 64, false);
		} else {
			int id = styleManager.getStyleIndexByID(64);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng83)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng83);
			}
		}
		if (styleManager.getStyleByID(66) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng84, 1, 66, false);
		} else {
			int id = styleManager.getStyleIndexByID(66);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng84)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng84);
			}
		}
		if (styleManager.getStyleByID(67) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng85, 1, 67, false);
		} else {
			int id = styleManager.getStyleIndexByID(67);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng85)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng85);
			}
		}
		if (styleManager.getStyleByID(68) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng86, 1, 68, false);
		} else {
			int id = styleManager.getStyleIndexByID(68);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng86)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng86);
			}
		}
		if (styleManager.getStyleByID(69) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 42.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng87, 1, 69, false);
		} else {
			int id = styleManager.getStyleIndexByID(69);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng87)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng87);
			}
		}
		if (styleManager.getStyleByID(70) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 63.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng88, 1, 70, false);
		} else {
			int id = styleManager.getStyleIndexByID(70);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng88)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng88);
			}
		}
		if (styleManager.getStyleByID(71) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 84.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng89, 1, 71, false);
		} else {
			int id = styleManager.getStyleIndexByID(71);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng89)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng89);
			}
		}
		if (styleManager.getStyleByID(72) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 105.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng90, 1, 72, false);
		} else {
			int id = styleManager.getStyleIndexByID(72);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng90)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng90);
			}
		}
		if (styleManager.getStyleByID(73) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 12.0f);
			// Unlike the point-based indents elsewhere, both indents here are given by character,
			// at 5 each.
			styleManager.setParaLeftIndentByChar(attrSet, 5.0f);
			styleManager.setParaSpecialIndentType(attrSet, 2);
			styleManager.setParaSpecialIndentByChar(attrSet, 5.0f);
			// All four sides get their own 0.75-wide border. Only the above border is registered
			// in the lib, and then replaceInt is called four times with it.
			short[] aboveBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			short[] belowBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			short[] leftBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			short[] rightBorder = styleManager.createBorderAttribute(null, 0, 0.75F);
			int attrID = styleManager.getLib().setShortsAt(aboveBorder, 268435478);
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());
			styleManager.getLib().replaceInt(-1, -1, -1, 268435478, attrID, doc.getSysSheet().readCount());
			styleManager.setParaAboveBorder(attrSet, aboveBorder);
			styleManager.setParaBelowBorder(attrSet, belowBorder);
			styleManager.setParaLeftBorder(attrSet, leftBorder);
			styleManager.setParaRightBorder(attrSet, rightBorder);
			// The paragraph shading is registered under key 268435479, a different key from the
			// one used for borders.
			short[] paraShading = styleManager.createShadingAttribute(null, null, 4);
			int attrID1 = styleManager.getLib().setShortsAt(paraShading, 268435479);
			styleManager.getLib().replaceInt(-1, -1, -1, 268435479, attrID1, doc.getSysSheet().readCount());
			styleManager.setParaShading(attrSet, paraShading);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng91, 1, 73, false);
		} else {
			int id = styleManager.getStyleIndexByID(73);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng91)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng91);
			}
		}
		if (styleManager.getStyleByID(74) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, getDefaultFontName());
			styleManager.setFontSize(attrSet, 16.0f);
			styleManager.setBold(attrSet, true);
			styleManager.setAutoSpaceFontSize(attrSet, 14.0f);
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setParaLineSpaceType(attrSet, 5);
			styleManager.setParaLineSpaceValue(attrSet, 1.3f);
			styleManager.setParaBeforeSpace(attrSet, 12.0f);
			styleManager.setParaAfterSpace(attrSet, 3.0f);
			styleManager.setParaLevel(attrSet, 2);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng92, 1, 74, false);
		} else {
			int id = styleManager.getStyleIndexByID(74);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng92)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng92);
			}
		}
		if (styleManager.getStyleByID(75) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng93, 1, 75, false);
		} else {
			int id = styleManager.getStyleIndexByID(75);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng93)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng93);
			}
		}
		if (styleManager.getStyleByID(76) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			// Here the left indent by character is set after the based and follow style, but it
			// still goes in before addStyle reads the attributes.
			styleManager.setParaLeftIndentByChar(attrSet, 25.0f);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng94, 1, 76, false);
		} else {
			int id = styleManager.getStyleIndexByID(76);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng94)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng94);
			}
		}
		if (styleManager.getStyleByID(77) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaSpecialIndentType(attrSet, 1);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			// ID 77 is based on the index of ID 66, and ID 78 on the index of ID 67. Both of those
			// IDs are handled earlier, so they exist by this point. Moving these blocks above them
			// would break the lookup.
			styleManager.setBasedStyle(attrSet, styleManager.getStyleIndexByID(66));
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng95, 1, 77, false);
		} else {
			int id = styleManager.getStyleIndexByID(77);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng95)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng95);
			}
		}
		if (styleManager.getStyleByID(78) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaSpecialIndentType(attrSet, 1);
			styleManager.setParaSpecialIndentValue(attrSet, 21.0f);
			styleManager.setBasedStyle(attrSet, styleManager.getStyleIndexByID(67));
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng96, 1, 78, false);
		} else {
			int id = styleManager.getStyleIndexByID(78);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng96)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng96);
			}
		}
		if (styleManager.getStyleByID(79) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaAlignType(attrSet, 1);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng97, 1, 79, false);
		} else {
			int id = styleManager.getStyleIndexByID(79);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng97)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng97);
			}
		}
		if (styleManager.getStyleByID(80) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLineSpaceType(attrSet, 2);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng98, 1, 80, false);
		} else {
			int id = styleManager.getStyleIndexByID(80);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng98)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng98);
			}
		}
		if (styleManager.getStyleByID(81) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng99, 1, 81, false);
		} else {
			int id = styleManager.getStyleIndexByID(81);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng99)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng99);
			}
		}
		if (styleManager.getStyleByID(82) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaLineSpaceType(attrSet, 2);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng100, 1, 82, false);
		} else {
			int id = styleManager.getStyleIndexByID(82);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng100)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng100);
			}
		}
		if (styleManager.getStyleByID(83) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaLeftIndent(attrSet, 21.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng101, 1, 83, false);
		} else {
			int id = styleManager.getStyleIndexByID(83);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng101)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng101);
			}
		}
		if (styleManager.getStyleByID(84) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaRightIndentByChar(attrSet, 7.0f);
			// The right indent is by character at 7, and the left indent is in points at 7.
			styleManager.setParaLeftIndent(attrSet, 7.0f);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng102, 1, 84, false);
		} else {
			int id = styleManager.getStyleIndexByID(84);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng102)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng102);
			}
		}
		if (styleManager.getStyleByID(85) == null) {
			isDefaultSheet(attrSet);
			styleManager.setUnderlineType(attrSet, 2);
			styleManager.setFontColor(attrSet, com.android.a.a.g.z);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng103, 0, 85, false);
		} else {
			int id = styleManager.getStyleIndexByID(85);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng103)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng103);
			}
		}
		if (styleManager.getStyleByID(86) == null) {
			isDefaultSheet(attrSet);
			styleManager.setUnderlineType(attrSet, 2);
			// The font color is given as the three components 128, 0, 128.
			styleManager.setFontColor(attrSet, new com.android.a.a.g(128, 0, 128));
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng104, 0, 86, false);
		} else {
			int id = styleManager.getStyleIndexByID(86);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng104)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng104);
			}
		}
		if (styleManager.getStyleByID(87) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBold(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng105, 0, 87, false);
		} else {
			int id = styleManager.getStyleIndexByID(87);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng105)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng105);
			}
		}
		if (styleManager.getStyleByID(88) == null) {
			isDefaultSheet(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng106, 0, 88, false);
		} else {
			int id = styleManager.getStyleIndexByID(88);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng106)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng106);
			}
		}
		if (styleManager.getStyleByID(89) == null) {
			isDefaultSheet(attrSet);
			short[] tmp = styleManager.createShadingAttribute(null, new com.android.a.a.g(0, 0, 128), 0);
			int attrID1 = styleManager.getLib().setShortsAt(tmp, 268435479);
			styleManager.getLib().replaceInt(-1, -1, -1, 268435479, attrID1, doc.getSysSheet().readCount());
			styleManager.setParaShading(attrSet, tmp);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng107, 1, 89, false);
		} else {
			int id = styleManager.getStyleIndexByID(89);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng107)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng107);
			}
		}
		if (styleManager.getStyleByID(90) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng108, 1, 90, false);
		} else {
			int id = styleManager.getStyleIndexByID(90);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng108)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng108);
			}
		}
		if (styleManager.getStyleByID(91) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng109, 1, 91, false);
		} else {
			int id = styleManager.getStyleIndexByID(91);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng109)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng109);
			}
		}
		if (styleManager.getStyleByID(94) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng110, 1, 94, false);
		} else {
			int id = styleManager.getStyleIndexByID(94);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng110)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng110);
			}
		}
		if (styleManager.getStyleByID(95) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng111, 0, 95, false);
		} else {
			int id = styleManager.getStyleIndexByID(95);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng111)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng111);
			}
		}
		if (styleManager.getStyleByID(96) == null) {
			isDefaultSheet(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng112, 1, 96, false);
		} else {
			int id = styleManager.getStyleIndexByID(96);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng112)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng112);
			}
		}
		if (styleManager.getStyleByID(97) == null) {
			isDefaultSheet(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng113, 0, 97, false);
		} else {
			int id = styleManager.getStyleIndexByID(97);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng113)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng113);
			}
		}
		if (styleManager.getStyleByID(98) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng114, 0, 98, false);
		} else {
			int id = styleManager.getStyleIndexByID(98);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng114)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng114);
			}
		}
		if (styleManager.getStyleByID(99) == null) {
			isDefaultSheet(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng115, 0, 99, false);
		} else {
			int id = styleManager.getStyleIndexByID(99);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng115)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng115);
			}
		}
		if (styleManager.getStyleByID(100) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng116, 0, 100, false);
		} else {
			int id = styleManager.getStyleIndexByID(100);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng116)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng116);
			}
		}
		if (styleManager.getStyleByID(101) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, styleManager.preAddStyle());
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng117, 1, 101, false);
		} else {
			int id = styleManager.getStyleIndexByID(101);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng117)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng117);
			}
		}
		if (styleManager.getStyleByID(102) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng118, 0, 102, false);
		} else {
			int id = styleManager.getStyleIndexByID(102);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng118)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng118);
			}
		}
		if (styleManager.getStyleByID(103) == null) {
			isDefaultSheet(attrSet);
			styleManager.setLatinName(attrSet, "Courier New");
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng119, 0, 103, false);
		} else {
			int id = styleManager.getStyleIndexByID(103);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng119)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng119);
			}
		}
		if (styleManager.getStyleByID(104) == null) {
			isDefaultSheet(attrSet);
			styleManager.setItalic(attrSet, true);
			styleManager.setBasedStyle(attrSet, 10);
			styleManager.setFollowStyle(attrSet, 10);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng120, 0, 104, false);
		} else {
			int id = styleManager.getStyleIndexByID(104);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng120)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng120);
			}
		}
		if (styleManager.getStyleByID(106) == null) {
			isDefaultSheet(attrSet);
			styleManager.setBold(attrSet, true);
			// ID 106 is both based on and followed by the index of ID 30, which is created earlier
			// in this method.
			styleManager.setBasedStyle(attrSet, styleManager.getStyleIndexByID(30));
			styleManager.setFollowStyle(attrSet, styleManager.getStyleIndexByID(30));
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng121, 1, 106, false);
		} else {
			int id = styleManager.getStyleIndexByID(106);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng121)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng121);
			}
		}
		if (styleManager.getStyleByID(153) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 9.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng122, 1, 153, false);
		} else {
			int id = styleManager.getStyleIndexByID(153);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng122)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng122);
			}
		}
		if (styleManager.getStyleByID(333) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaAfterSpace(attrSet, 6.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng123, 1, 333, false);
		} else {
			int id = styleManager.getStyleIndexByID(333);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng123)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng123);
			}
		}
		if (styleManager.getStyleByID(334) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng124, 3, 334, false);
		} else {
			int id = styleManager.getStyleIndexByID(334);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng124)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng124);
			}
		}
		if (styleManager.getStyleByID(335) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setLatinName(attrSet, "Arial");
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng125, 3, 335, false);
		} else {
			int id = styleManager.getStyleIndexByID(335);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng125)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng125);
			}
		}
		if (styleManager.getStyleByID(336) == null) {
			isDefaultSheet(attrSet);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setFontSize(attrSet, 14.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng126, 3, 336, false);
		} else {
			int id = styleManager.getStyleIndexByID(336);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng126)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng126);
			}
		}
		if (styleManager.getStyleByID(337) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng127, 3, 337, false);
		} else {
			int id = styleManager.getStyleIndexByID(337);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng127)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng127);
			}
		}
		if (styleManager.getStyleByID(338) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 12.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng128, 3, 338, false);
		} else {
			int id = styleManager.getStyleIndexByID(338);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng128)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng128);
			}
		}
		if (styleManager.getStyleByID(339) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng129, 3, 339, false);
		} else {
			int id = styleManager.getStyleIndexByID(339);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng129)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng129);
			}
		}
		if (styleManager.getStyleByID(340) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 10.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng130, 3, 340, false);
		} else {
			int id = styleManager.getStyleIndexByID(340);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng130)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng130);
			}
		}
		if (styleManager.getStyleByID(341) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng131, 3, 341, false);
		} else {
			int id = styleManager.getStyleIndexByID(341);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng131)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng131);
			}
		}
		if (styleManager.getStyleByID(342) == null) {
			isDefaultSheet(attrSet);
			styleManager.setFontSize(attrSet, 8.0f);
			styleManager.setParaLeftIndent(attrSet, 12.0f);
			styleManager.setBasedStyle(attrSet, 0);
			styleManager.setFollowStyle(attrSet, 0);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng132, 3, 342, false);
		} else {
			int id = styleManager.getStyleIndexByID(342);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng132)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng132);
			}
		}
		// IDs 400–407 set only faces, bold and italic. They set no based or follow style and pass
		// 3 as the third argument. Italic is on for 402 and 403, and bold is on for 406.
		if (styleManager.getStyleByID(400) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng133, 3, 400, false);
		} else {
			int id = styleManager.getStyleIndexByID(400);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng133)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng133);
			}
		}
		if (styleManager.getStyleByID(401) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng134, 3, 401, false);
		} else {
			int id = styleManager.getStyleIndexByID(401);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng134)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng134);
			}
		}
		if (styleManager.getStyleByID(402) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, true);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng135, 3, 402, false);
		} else {
			int id = styleManager.getStyleIndexByID(402);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng135)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng135);
			}
		}
		if (styleManager.getStyleByID(403) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, true);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng136, 3, 403, false);
		} else {
			int id = styleManager.getStyleIndexByID(403);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng136)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng136);
			}
		}
		if (styleManager.getStyleByID(404) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng137, 3, 404, false);
		} else {
			int id = styleManager.getStyleIndexByID(404);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng137)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng137);
			}
		}
		if (styleManager.getStyleByID(405) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng138, 3, 405, false);
		} else {
			int id = styleManager.getStyleIndexByID(405);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng138)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng138);
			}
		}
		if (styleManager.getStyleByID(406) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setItalic(attrSet, false);
			styleManager.setBold(attrSet, true);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng139, 3, 406, false);
		} else {
			int id = styleManager.getStyleIndexByID(406);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng139)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng139);
			}
		}
		if (styleManager.getStyleByID(407) == null) {
			isDefaultSheet(attrSet);
			styleManager.setAsiaName(attrSet, ThemeColors.fontNames[0]);
			styleManager.setLatinName(attrSet, ThemeColors.fontNames[2]);
			styleManager.setBold(attrSet, false);
			styleManager.setItalic(attrSet, false);
			styleManager.addStyle(attrSet.getAttributes(null), ResourceStrings.styleNameEng140, 3, 407, false);
		} else {
			int id = styleManager.getStyleIndexByID(407);
			String sName = styleManager.getStyleName(id);
			if (!sName.equals(ResourceStrings.styleNameEng140)) {
				styleManager.setStyleName2(id, ResourceStrings.styleNameEng140);
			}
		}
		// Slot (19, 4) of the sys sheet is written only when it is empty, with the fixed array
		// {10, 0, 1, 2, 3}. It runs after all styles exist.
		if (FloatView.getSheetData(doc.getSysSheet(), 19, 4) == null) {
			FloatView.setSheetData(doc, doc.getSysSheet(), 19, 4, new int[]{10, 0, 1, 2, 3});
		}
	}
}
