/*
 * Supports the text format dialogs. getSelectedStyle passes the selection to computeColumnStyle,
 * which gathers the covering sections through getSectionsInRange and sums up their column settings
 * into a ColumnSpacing. fillCharStyle copies one attribute set's character properties into
 * FormatAttributes, and getCaptionsByType picks a date pattern table by a type code.
 * applyLeafAttributes and applyAttributes go the other way: CharStyleWriter turns FormatAttributes
 * into an attribute set, which the action manager applies to text, input attributes or selected
 * objects.
 */
package emo.simpletext.control;

import emo.editor.control.EditableObject;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.ui.widget.FormatAttributes;
import emo.commonkit.ShapeUtils;
import emo.e.format.DateFormats;
import emo.e.layout.ColumnSpacing;
import emo.interfacekit.table.FTControlUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;

import java.util.Vector;

public class TextControlUtil {

	public static int unsetStyleType = -1;

	public static int unsetStyleIndex = -1;

	/**
	 * Only 1 counts as the single type; any other value is false.
	 */
	public static boolean isSingleType(int type) {
		return type == 1;
	}

	/**
	 * Returns null for a null or disabled word; section needs at least four entries, since [2]
	 * locates the first section and [3] ends the range.
	 */
	public static ColumnSpacing computeColumnStyle(STWord word, long[] section) {

		if (word == null || !word.isEnabled()) {
			return null;
		}
		Document2 doc = word.getDocument();
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		ColumnSpacing cs = new ColumnSpacing();

		Vector<Paragraph> sections = getSectionsInRange(word, section);

		cs.setLocked(false);
		cs.setVisible(false);
		cs.setEnabled(false);
		AttributeSet2 firstAttr = null;
		// getSectionsInRange always adds at least one section, so the mismatch checks run only for
		// two or more; each flag turns on at the first section that differs from the first one.
		if (sections.size() != 1) {
			firstAttr = sections.get(0).getAttributes();

			boolean startColumn = styleManager.getColumnHasLines(firstAttr);
			boolean equalPage = styleManager.getColumnIsSameWidth(firstAttr);
			boolean direction = isSingleType(styleManager.getDirection(firstAttr));

			int len = sections.size();
			for (int i = 1; i < len; i++) {
				boolean hasLine = styleManager.getColumnHasLines(sections.get(i).getAttributes());
				if (startColumn != hasLine) {
					cs.setLocked(true);
					break;
				}
			}
			len = sections.size();
			for (int i = 1; i < len; i++) {
				boolean sameWidth = styleManager.getColumnIsSameWidth(sections.get(i).getAttributes());
				if (equalPage != sameWidth) {
					cs.setVisible(true);
					break;
				}
			}
			len = sections.size();
			for (int i = 1; i < len; i++) {
				boolean direction2 = isSingleType(styleManager.getDirection(sections.get(i).getAttributes()));
				if (direction != direction2) {
					cs.setEnabled(true);
					break;
				}
			}

			float[] space = styleManager.getColumnSpace(firstAttr);
			float[] width = styleManager.getColumnWidth(firstAttr);
			len = sections.size();

			for (int i = 1; i < len; i++) {
				AttributeSet2 att = sections.get(i).getAttributes();
				float[] space2 = styleManager.getColumnSpace(att);
				float[] width2 = styleManager.getColumnWidth(att);
				// Spacing and width arrays are compared as references with !=, not element by
				// element.
				if (space != space2 || width != width2) {
					cs.setSelectable(true);
					break;
				}
			}
		}
		boolean isInTable = FTControlUtil.isInFTTable(word);
		int count = doc.getSectionCount();
		long[] selection = word.getSelectionArray();
		// Row code example: one section in the document and no selection gives 0, or 5 in a table;
		// several sections with a selection inside one give 3 (8 in a table), changed to 4 when
		// that section ends at section[3] and not at the area end.
		if (count == 1) {
			if (selection == null) {
				cs.setRows(isInTable ? 5 : 0);
			} else {
				cs.setRows(isInTable ? 6 : 1);
			}
		} else {
			if (selection == null) {
				cs.setRows(isInTable ? 7 : 2);
			} else if (sections.size() == 1) {
				cs.setRows(isInTable ? 8 : 3);
				long end = sections.get(0).getEndOffset(doc);
				if (end != doc.getAreaEndOffset(section[2]) && end == section[3]) {
					cs.setRows(4);
				}
			} else {
				cs.setRows(4);
			}
		}

		// The values shown come from the last section in the range, not the first.
		Paragraph last = sections.get(sections.size() - 1);
		AttributeSet2 lastAttr = last.getAttributes();
		float[] space = styleManager.getColumnSpace(lastAttr);
		cs.setSpacings(space);
		float[] width = styleManager.getColumnWidth(lastAttr);
		cs.setWidths(width);
		boolean equalPage = styleManager.getColumnIsSameWidth(lastAttr);
		cs.setEqualWidth(equalPage);
		boolean startColumn = styleManager.getColumnHasLines(lastAttr);
		cs.setLineBetween(startColumn);
		int columns = styleManager.getTextDirection(lastAttr);
		cs.setColumns(columns);
		cs.setRightToLeft(isSingleType(styleManager.getDirection(lastAttr)));
		return cs;
	}

	/**
	 * Returns null for a null or disabled word; a mark of non-zero content type gets just the
	 * section at section[2].
	 */
	public static Vector<Paragraph> getSectionsInRange(STWord word, long[] section) {
		if (word == null || !word.isEnabled()) {
			return null;
		}
		EditorControl caret = word.getCaret();
		int type = ContentTypeUtil.getContentType(caret.getMark());

		Vector<Paragraph> sections = new Vector<Paragraph>();

		Document2 doc = word.getDocument();
		if (type != 0) {
			Paragraph para = doc.getSection(section[2]);
			sections.addElement(para);
			return sections;
		} else {

			Paragraph para = doc.getSection(section[2]);
			sections.addElement(para);

			long end = para.getEndOffset(doc);
			// Walks by section end offsets, e.g. ends 50, 120, 200 with section[3] = 150 collect
			// three sections; an end that does not advance stops the loop.
			while (end < section[3]) {
				Paragraph p = doc.getSection(end);
				sections.addElement(p);
				long newEnd = p.getEndOffset(doc);
				if (newEnd > end) {
					end = newEnd;
				} else {
					break;
				}
			}
		}
		return sections;
	}

	/**
	 * Fills and returns the given FormatAttributes; tri-state bytes use 2 for on and 0 for off,
	 * and codes outside the listed ones leave the matching fields as they were.
	 */
	public static FormatAttributes fillCharStyle(STAttrStyleManager styleManager, FormatAttributes word,
			AttributeSet2 att) {
		word
				.setAsiaFontName(styleManager
						.getAsiaName(att));
		word.setLatinFontName(styleManager
				.getLatinName(att));
		word
				.setComplexFontName(styleManager.getComplexTextName(att));
		word
				.setBoldItalicType(
						(byte) styleManager
								.getBoldItalicType(att));
		word
				.setBoldItalicComplex(
						(byte) styleManager
								.getBoldItalicTypeComplexText(att));
		word.setPointSize(styleManager
				.getFontSize(att));
		word
				.setFontSizeComplex(styleManager
						.getFontSizeComplexText(att));
		word.setBackColor(styleManager
				.getFontColor(att));
		word
				.setUnderlineColor(styleManager
						.getUnderlineColor(att));
		word.setUnderlineType(styleManager
				.getUnderlineType(att));
		word
				.setEmphasisMark(styleManager
						.hasEmphasisMark(att));

		// Strike type 1 is single, 2 double, 0 none.
		int deleteStyle = styleManager.getStrikeType(att);
		if (deleteStyle == 1) {
			word
					.setSingleStrike((byte) 2);
			word
					.setDoubleStrike((byte) 0);
		}
		if (deleteStyle == 2) {
			word
					.setSingleStrike((byte) 0);
			word
					.setDoubleStrike((byte) 2);
		}
		if (deleteStyle == 0) {
			word
					.setSingleStrike((byte) 0);
			word
					.setDoubleStrike((byte) 0);
		}

		int position = styleManager.getScriptType(att);
		if (position == 1) {
			word
					.setSuperscript((byte) 2);
			word
					.setSubscript((byte) 0);
		}
		if (position == 2) {
			word
					.setSuperscript((byte) 0);
			word
					.setSubscript((byte) 2);
		}
		if (position == 0) {
			word
					.setSuperscript((byte) 0);
			word
					.setSubscript((byte) 0);
		}

		// Decorate type 1 sets align style, 2 frame style, 3 both, 4 emboss and 8 engrave; for 1
		// and 2 the other of align and frame is left unchanged.
		int decorateStyle = styleManager.getDecorateType(att);
		if (decorateStyle == 1) {
			word
					.setAlignStyle((byte) 2);
			word
					.setEmboss((byte) 0);
			word
					.setEngrave((byte) 0);
		}
		if (decorateStyle == 2) {
			word
					.setFrameStyle((byte) 2);
			word
					.setEmboss((byte) 0);
			word
					.setEngrave((byte) 0);
		}
		if (decorateStyle == 3) {
			word
					.setAlignStyle((byte) 2);
			word
					.setFrameStyle((byte) 2);
			word
					.setEmboss((byte) 0);
			word
					.setEngrave((byte) 0);
		}

		if (decorateStyle == 4) {
			word
					.setAlignStyle((byte) 0);
			word
					.setFrameStyle((byte) 0);
			word
					.setEmboss((byte) 2);
			word
					.setEngrave((byte) 0);
		}

		if (decorateStyle == 8) {
			word
					.setAlignStyle((byte) 0);
			word
					.setFrameStyle((byte) 0);
			word
					.setEmboss((byte) 0);
			word
					.setEngrave((byte) 2);
		}

		if (decorateStyle == 0) {
			word
					.setAlignStyle((byte) 0);
			word
					.setFrameStyle((byte) 0);
			word
					.setEmboss((byte) 0);
			word
					.setEngrave((byte) 0);
		}

		if (decorateStyle == 0) {
			word
					.setAlignStyle((byte) 0);
			word
					.setEmboss((byte) 0);
			word
					.setEngrave((byte) 0);
		}

		// Caps type 1 is all caps, 2 small caps, 0 neither.
		int capsType = styleManager.getCapsType(att);
		if (capsType == 1) {
			word
					.setAllCaps((byte) 2);
			word
					.setSmallCaps((byte) 0);
		}
		if (capsType == 2) {
			word
					.setAllCaps((byte) 0);
			word
					.setSmallCaps((byte) 2);
		}
		if (capsType == 0) {
			word
					.setAllCaps((byte) 0);
			word
					.setSmallCaps((byte) 0);
		}

		boolean hidden = styleManager.isHidden(att);
		if (hidden) {
			word
					.setHidden((byte) 2);
		} else {
			word
					.setHidden((byte) 0);
		}

		word
				.setCharZoom(styleManager.getCharZoom(att));

		float dxWidth = styleManager.getCharSpace(att);

		int dxType = styleManager.getCharSpaceType(att);
		word
				.setCharSpace(dxWidth);

		word
				.setCharSpaceType(dxType);

		float wPosition = styleManager.getCharPosition(att);

		int pType = styleManager.getCharPositionType(att);
		word
				.setCharPosition(wPosition);

		word
				.setCharPositionType(pType);

		word
				.setAutoSpaceFontSize(
						styleManager.getAutoSpaceFontSize(att));

		// Snap to grid is written as int 2 or 0 instead of a byte.
		boolean isCharSnapToGrid = styleManager.isCharSnapToGrid(att);
		if (isCharSnapToGrid) {

			word
					.setSnapToGrid(2);
		} else {

			word
					.setSnapToGrid(0);
		}

		return word;
	}

	/**
	 * Codes 0 and -2 give the enUs table, -1 zh, 6 pt, 4 arabic, 5 fr and 7 fallback; any other
	 * code also gives zh, and the static array itself is returned.
	 */
	public static String[] getCaptionsByType(int type) {

		String[] captions;
		if (type == 0 || type == -2) {

			captions = DateFormats.enUsPatterns;
		} else if (type == -1) {

			captions = DateFormats.zhPatterns;
		} else if (type == 6) {

			captions = DateFormats.ptPatterns;
		} else if (type == 4) {

			captions = DateFormats.arabicPatterns;
		} else if (type == 5) {

			captions = DateFormats.frPatterns;
		} else if (type == 7) {
			captions = DateFormats.fallbackPatterns;
		} else {
			captions = DateFormats.zhPatterns;
		}
		return captions;
	}

	public static ColumnSpacing getSelectedStyle(STWord word) {

		// Uses the second selection array, whose entries [2] and [3] computeColumnStyle reads.
		long[] section = word.getSelectionArray2();
		return computeColumnStyle(word, section);
	}

	/**
	 * With a null section the word's own input attribute set is changed in place; otherwise a new
	 * set is built, and setLeafAttributes runs with isChar false.
	 */
	public static void applyLeafAttributes(STWord word, Object composite, int count, long[] section) {

		Document2 doc = word.getDocument();
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();

		FormatAttributes format = null;
		if (composite != null) {
			format = (FormatAttributes) composite;
		}

		SimpleAttributeSet set;
		if (section == null) {

			set = (SimpleAttributeSet) word.getInputAttributes();
		} else {
			set = new SimpleAttributeSet();
		}
		set = CharStyleWriter.toAttributeSet(styleManager, set, format);

		word.getActionManager().setLeafAttributes(word, section, set, false);
	}

	public static void applyAttributes(STWord word, long[] section, FormatAttributes object, boolean inputAttributes,
			boolean isChar) {

		Document2 doc = word.getDocument();
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();

		EditableObject[] objects = ShapeUtils.filterSelectable(word.getActionManager().getMeditor(word) != null
				? word.getActionManager().getMeditor(word).getSelectedObjects(2)
				: null);

		// Documents of a special content type never take the object path; otherwise it is used
		// when TableHelper reports non-editing objects among the selectable ones.
		boolean isSelection = ContentTypeUtil.isSpecialContentType(word.getDocument().getContentType()) ? false
				: TableHelper.hasNonEditingObjects(objects);

		SimpleAttributeSet set;
		if (isSelection == true) {
			set = new SimpleAttributeSet();
		} else if (section == null && !inputAttributes && !ContentTypeUtil.isSpecialContentType(doc.getContentType())) {

			set = (SimpleAttributeSet) word.getInputAttributes();
		} else {
			set = new SimpleAttributeSet();
		}
		set = CharStyleWriter.toAttributeSet(styleManager, set, object);
		// Object selections get the set through setSelectTextObject with groups expanded;
		// everything else goes to setLeafAttributes with the caller's isChar.
		if (isSelection == true) {
			word.getActionManager().setSelectTextObject(word, ShapeUtils.expandGroups(objects), set, 0);
		} else

			word.getActionManager().setLeafAttributes(word, section, set, isChar);
	}
}
