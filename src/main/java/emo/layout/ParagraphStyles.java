/*
 * Sets paragraph style ids across a text editor's current range and checks clipboard table data
 * for custom text. applyParagraphStyles walks one paragraph at a time from the range start to its
 * end offset, adding attributes through the style manager and resetting its attribute memory after
 * each addition. hasCustomStyle scans the clip's tables row by row and reports text beyond a
 * single special character.
 */
package emo.layout;

import emo.book.model.SheetViewport;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.system.link.ClipItem;

public class ParagraphStyles {

	/**
	 * Title styles give every paragraph styleID as its based style, and also set hide-bullet and a
	 * zero special indent where those attributes are absent. Otherwise, each paragraph's based
	 * style is reduced to a level from 0 to 7 and added to styleID.
	 */
	public static void applyParagraphStyles(TextEditor editor, int styleID, boolean isTitleStyle) {
		STWord word = editor.getEWord();
		Document2 doc = word.getDocument();
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		ComposeElement ce = editor.getRange();
		long offset = ce.getStartOffset(doc);
		long last = ce.getEndOffset(doc);
		if (isTitleStyle) {
			SimpleAttributeSet simpleAttriSet = new SimpleAttributeSet();
			styleManager.setBasedStyle(simpleAttriSet, styleID);
			while (offset < last) {
				Paragraph paragraph = doc.getParagraph(offset);
				paragraph.setAttrsID(styleManager.addAttrToElement(paragraph, null, simpleAttriSet), doc);
				styleManager.resetAttrMemory();
				if (!AttributeUtils.containsAttrSafe(paragraph.getAttributes(doc), -10)) {
					SimpleAttributeSet resetAttriSet = new SimpleAttributeSet();
					styleManager.setHideBulletNumber(resetAttriSet, true);
					paragraph.setAttrsID(styleManager.addAttrToElement(paragraph, null, resetAttriSet), doc);
					styleManager.resetAttrMemory();
				}
				if (!AttributeUtils.containsAttrSafe(paragraph.getAttributes(doc), -325)) {
					SimpleAttributeSet resetSpecialIndentAttriSet = new SimpleAttributeSet();
					styleManager.setParaSpecialIndentValue(resetSpecialIndentAttriSet, 0.0F);
					paragraph.setAttrsID(styleManager.addAttrToElement(paragraph, null, resetSpecialIndentAttriSet), doc);
					styleManager.resetAttrMemory();
				}
				// Each step resumes at the paragraph's end offset, and the loop ends once it
				// reaches the range end.
				long tmpOffset = paragraph.getEndOffset(doc);
				offset = tmpOffset;
			}
		} else {
			while (offset < last) {
				SimpleAttributeSet simpleAttriSet_T = new SimpleAttributeSet();
				Paragraph paragraph_T = doc.getParagraph(offset);
				int baseStyleIndex = styleManager.getBasedStyle(paragraph_T.getAttributes());
				// Examples: 23 gives digit 5 and level 4; 29 gives digit 11, then 2, then level 1;
				// 12 is below 18, so it drops to 12-9-1 = 2; 5 gives 4; 9, 10 and 18 give 0; 36
				// gives 35, later clamped to 7.
				int digit = baseStyleIndex % 18;
				if (baseStyleIndex < 18) {
					digit = 0;
				}
				if (baseStyleIndex >= 0) {
					if (digit != 0) {
						if (digit >= 9) {
							digit = digit - 9;
						}
						if (digit > 0) {
							digit = digit - 1;
						}
						baseStyleIndex = digit;
					} else if (baseStyleIndex == 18 || baseStyleIndex == 9 || baseStyleIndex == 10) {
						baseStyleIndex = 0;
					} else if (baseStyleIndex < 18 && baseStyleIndex > 9) {
						baseStyleIndex = baseStyleIndex - 9;
						baseStyleIndex = baseStyleIndex - 1;
					} else if (baseStyleIndex > 0) {
						baseStyleIndex = baseStyleIndex - 1;
					} else {
						baseStyleIndex = 0;
					}
				} else {
					baseStyleIndex = 0;
				}

				// Clamping keeps the applied style within styleID to styleID+7.
				if (baseStyleIndex > 7) {
					baseStyleIndex = 7;
				} else if (baseStyleIndex < 0) {
					baseStyleIndex = 0;
				}
				styleManager.setBasedStyle(simpleAttriSet_T, baseStyleIndex + styleID);
				paragraph_T.setAttrsID(styleManager.addAttrToElement(paragraph_T, null, simpleAttriSet_T), doc);
				styleManager.resetAttrMemory();
				long tmpOffset = paragraph_T.getEndOffset(doc);
				offset = tmpOffset;
			}
		}
	}

	/**
	 * 判断剪贴内容中的文本是否含有除单个特殊字符以外的内容。
	 */
	public static boolean hasCustomStyle(ClipItem ci) {
		// Each row holds a kind at [1], a record id at [2] and an index pair at [3] and [4]. The
		// method returns true once any text leaf has more than one character or a first character
		// that does not count as special.
		int[][][] tableData = ci.getTableData();
		int length1 = tableData.length;
		boolean special = false;
		int constTableSize = 0;
		for (int i = 0; i < length1; i++) {
			int[][] data = tableData[i];
			if (data == null) {
				continue;
			}
			int length2 = data.length;
			if (length2 == 0) {
				continue;
			}
			for (int j = 0; j < length2; j++) {
				int[] tabs = data[j];
				int index = tabs[3];
				int arr = tabs[4];
				int id = tabs[2];
				DoorsRecord record = ci.getDocument().getRecord(id);
				if (tabs[1] == 4259840) {
					Object tmpObject = record.getObject(index, arr);
					if (tmpObject instanceof TextRangeElement) {
						TextRangeElement e = (TextRangeElement) tmpObject;
						short[] shortArr = record.getStyles().getShorts(268435469, e.getSharedAttrIndex());
						// Set only in the first table and overwritten by each range-element row,
						// so later leaf rows see the last value.
						special = PackedTable.lookup(shortArr, -311) == -48 && PackedTable.lookup(shortArr, -48) >= 0
								&& i == 0;
					}
				} else if (tabs[1] == 4325376) {
					Object cellObj = CodeClassifier.getValue(record, index, arr);
					if (cellObj instanceof TextLeafElement) {
						TextLeafElement e = (TextLeafElement) cellObj;
						int sheetVPIndex = PackedTable.lookup(e.getOtherAttr(), 16370);
						if (sheetVPIndex > 0 && record.getMainTable().getValue(86, sheetVPIndex) instanceof SheetViewport) {
							special = true;
						}
						char[] charA = e.getCharsRaw();
						// The three listed control characters always count as special; characters
						// TextUtils2 marks as special count only while special is set.
						boolean specialChar = (TextUtils2.isSpecialChar(charA[0]) && special) || charA[0] == 0x0005
								|| charA[0] == 0x0006 || charA[0] == 0x0008;

						// 判断是否除单个特殊字符外还有其他字符
						if (charA.length != 1 || !specialChar) {
							constTableSize = 1;
						}
					}
				}
			}
		}
		return constTableSize == 1;
	}
}
