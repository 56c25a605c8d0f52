package emo.wp.funcs.caption;

import emo.commonkit.CharCodes;
import emo.editor.control.EditableObject;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableLocator;
import emo.resource.error.ErrorStrings;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.table.TableHelper;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;

import java.util.Vector;

public class CaptionUtility {
	public static byte changeFormat_ModelToUI(byte model) {
		if (model >= 0 && model < FieldFormatTables.NumberingFormatsB.length)
			for (int i = 0; i < FieldFormatTables.NumberingFormatsG.length; i++) {
				if (FieldFormatTables.NumberingFormatsG[i]
						.equals(FieldFormatTables.NumberingFormatsB[model]))
					return (byte) i;
			}
		return (byte) -1;
	}

	public static byte changeFormat_UIToModel(int model) {
		if (model == -1)
			return (byte) -1;
		if (model >= 0 && model < FieldFormatTables.NumberingFormatsG.length) {
			for (int i = 0; i < FieldFormatTables.NumberingFormatsB.length; i++)
				if (FieldFormatTables.NumberingFormatsB[i]
						.equals(FieldFormatTables.NumberingFormatsG[model])) {
					return (byte) i;
				}
		}
		return 0;
	}

	public static long createSetting(int separator, boolean include,
			int style_no, boolean above, int format) {
		long setting = ((long) separator << 32) + ((long) style_no << 16) + format;
		if (!include)
			setting += 256L;
		if (!above)
			setting += 0x1000000L;
		return setting;
	}

	public static boolean getAbove(long setting) {
		return (setting & 0xff000000L) == 0L;
	}

	public static String getCaptionText(String name, long setting,
			int numValue, String[] styleNames) {
		StringBuffer buf = new StringBuffer();
		buf.append(name + " ");
		if (getInclude(setting)) {
			buf.append(styleNames[getStyleNO(setting)]);
			buf.append(FieldFormatTables.Separators[getSeparator(setting)]);
		}
		buf.append(FieldUtility.getFormatedNum(getFormat(setting), numValue));
		return buf.toString();
	}

	public static byte getFormat(long setting) {
		return (byte) setting;
	}

	public static byte getSeparator(long setting) {
		return (byte) (setting >> 32);
	}

	public static String getHFText(Document2 doc, long bodyOff, long pos,
			long len, int style, int contentType, boolean[] typeID) {
		String text = "";
		if (len < 1L)
			return "";
		AttributeStyleManager attrManager = (AttributeStyleManager) doc.getAttributeStyleManager();
		boolean isChar = (contentType == 0) || (contentType == 2);
		boolean isHF = bodyOff > 0x5000000000000000L;
		Object[] infos = null;
		if (isHF) {
			if (pos > 0L) {
				infos = searchElement(doc, pos, 0L, style, isChar);
			}
			if (infos == null) {
				long end = doc.getAreaEndOffset(pos);
				infos = searchElement(doc, pos, end, style, isChar);
			}
		} else {
			long end = pos + len;
			long start = pos;
			if (typeID[0]) {
				start = end - 1L;
				end = pos;
			}
			infos = searchElement(doc, start, end, style, isChar);
			if (infos == null) { // 未找到则从当前位置向前查找
				if (pos > 0L) {
					infos = searchElement(doc, pos, 0L, style, isChar);
				}
				if (infos == null) {// 再向区域尾查找
					long end1 = doc.getAreaEndOffset(pos);
					long start1 = pos + len;
					if (start1 < end1)
						infos = searchElement(doc, start1, end1, style, isChar);
				}
			}
		}
		if (infos == null)
			return ErrorStrings.error3Message;
		if (typeID[6])
			text = BNUtility.getSpecialListText(doc, attrManager,
					(Paragraph) infos[3], 1);
		else if (typeID[3])
			text = BNUtility.getSpecialListText(doc, attrManager,
					(Paragraph) infos[3], 4, bodyOff,
					typeID[4]);
		else if (typeID[1])
			text = BNUtility.getSpecialListText(doc, attrManager,
					(Paragraph) infos[3], 5, -1L,
					typeID[4]);
		else if (typeID[5])
			text = BNUtility.getSpecialListText(doc, attrManager,
					(Paragraph) infos[3], 6, -1L,
					typeID[4]);
		if (typeID[6] || typeID[3] || typeID[1] || typeID[5]) {
			if (text == "") // 编号文本为空时返回"0"
				text = "0";
			return text;
		}

		// 其它格式，取找到的元素的文本
		long st = (Long) infos[0];
		long en = (Long) infos[1];
		TextSegment seg = ElementFactory.getTextRunsForRange(doc, st, en - st);
		if (seg != null) {
			text = seg.toString();
			text = text.trim().replaceAll("[\u0002|\b\u000B]", " ")
					.replaceAll("\n|\r", "");
		}
		if (text.length() > 256)
			text = text.substring(0, 256);
		return text;
	}

	public static boolean getInclude(long setting) {
		return (setting & 0xff00) == 0L;
	}

	public static byte getStyleNO(long setting) {
		return (byte) (setting >> 16);
	}

	public static boolean isAllReversionHidden(Document2 doc,
			STAttrStyleManager attrManager, long begin, long end) {
		long start = doc.getLeafStartOffset(begin);
		LayoutContext attrs = new LayoutContext();
		attrManager.fillDocAttrForView((AttributeSet2) doc, attrs);
		long offset = start;
		while (offset < end) {
			Paragraph leaf = doc.getLeaf(offset);

			if (!attrManager.isReversionHidden(leaf.getAttributes(),
					doc.getParagraph(offset), attrs))
				return false;
			offset += leaf.getLength(doc);
		}
		return true;
	}

	static boolean isFT(STWord word) {
		int ss = FTControlUtil.getSelection(word);
		return ss == 4 || ss == 3 || ss == 2 || ss == 8 || ss == 9
				|| ss == 14;
	}

	static boolean isFTandWrap(STWord word) {
		if (isFT(word)) {
			Document2 doc = word.getDocument();
			TableModel table = FTControlUtil.getCorrectTable(doc,
					word.getSelectionArray2());
			if (table == null)
				return false;
			if (table.isSurrounded())
				return true;
		}
		return false;
	}

	public static boolean isInTableAndSelectCol(STWord word) {
		Document2 doc = word.getDocument();
		long[] areas = word.getSelectionArray();
		if (areas == null)
			return false;
		long st = areas[2];
		long en = areas[(int) areas[0] * 2 + 1] - 1L;
		TableModel table1 = TableLocator.getTable(st, doc);
		TableModel table2 = TableLocator.getTable(en, doc);
		if ((table1 != null) && (table2 != null) && (table1 == table2)) {
			RowElement row1 = table1.getRow(st, doc);
			RowElement row2 = table1.getRow(en, doc);
			if ((row1.getIndex() == 0)
					&& (row2.getIndex() == table2.getRowCount() - 1))
				return true;
		}
		return false;
	}

	public static boolean isNeedToInsertParaOutOfTable(long start, long end,
			Document2 doc) {
		TableModel table = TableLocator.getTable(start, doc);
		if (table != null && start == table.getStartOffset()
				&& end == table.getEndOffset()) {
			if (!ElementTreeUtil.hasParagraphBefore(doc, start)) {
				if (!LinkRangeUtil.isLRPara(doc, start - 1))
					return true;
			}
		}
		return false;
	}

	public static boolean isSeparator(char ch) {
		return (ch == ',') || (ch == '.') || (ch == '/') || (ch == '\\')
				|| (ch == ';') || (ch == ':') || (ch == '(') || (ch == ')')
				|| (ch == '[') || (ch == ']') || (ch == '{') || (ch == '}')
				|| (ch == '-') || (ch == '|');
	}

	public static long modifyAbove(long setting, int above) {
		setting &= ~0xff000000L;
		return setting + ((byte) above << 24);
	}

	public static Object[] searchElement(Document2 doc, long pos1, long pos2,
			int styleNo, boolean isChar) {
		Object[] infos = searchElement_one(doc, pos1, pos2, styleNo, isChar);
		if (infos != null)
			return infos;

		// 再从文本框内找
		EditableObject[] textboxes = WPShapeUtil.getEditAreaTextBox(doc);
		if (textboxes != null) {
			for (int i = 0; i < textboxes.length; i++) {
				// 在文本框内查找
				pos1 = TableHelper.getObjectStartOffset(doc, textboxes[i]);
				pos2 = doc.getAreaEndOffset(pos1);
				infos = searchElement_one(doc, pos1, pos2, styleNo, isChar);
				if (infos != null)
					return infos;
			}
		}
		return null;
	}

	private static Object[] searchElement_one(Document2 doc, long pos1,
			long pos2, int style_no, boolean isCharElement) {
		boolean searchAfter = pos1 < pos2;
		ElementCursor cursor;
		if (isCharElement) {
			cursor = doc.getLeafPath(pos1);
		} else {
			cursor = doc.getParagraphPath(pos1);
		}
		ElementCursor oldCursor = cursor;

		while (cursor != null) {
			long start = cursor.getStartOffset2();
			if (searchAfter ? start < pos2 : start >= pos2) {
				Paragraph aLeaf = cursor.getElement();
				int s = doc.getAttributeStyleManager().getBasedStyle(
						aLeaf.getAttributes());
				if (s == style_no || (style_no == 10 && s == 0x80000000)) {
					Object[] obj = new Object[4];
					obj[0] = cursor.getStartOffset2();
					obj[1] = cursor.getEndOffset();
					obj[2] = aLeaf;
					obj[3] = doc.getParagraph(cursor.getStartOffset2());
					ElementCursor.recycle(cursor);
					return obj;

				}
				if (searchAfter) {
					cursor = cursor.next();
				} else {
					cursor = cursor.prev();
				}
				if (cursor != null)
					oldCursor = cursor;
			} else {
				break;
			}
		}
		ElementCursor.recycle(oldCursor);// 未找到时回收最后一个游标
		return null;
	}

	public static long setAbove(long setting, boolean above) {
		setting &= ~0xff000000L;
		if (!above)
			setting += 0x1000000L;
		return setting;
	}

	public static void sortVector(Vector<String> ve, Vector<Long> settings,
			Vector<Integer> indexs, boolean numberFirst) {
		int i, j, gap;
		String key, key1;
		Long key2;
		Integer key4;
		int len = ve.size();
		for (gap = len / 2; gap >= 1; gap /= 2) {
			for (i = gap; i < len; i++) {
				key = ve.elementAt(i).toString();
				key2 = settings.elementAt(i);
				key4 = indexs.elementAt(i);
				j = i;
				if (numberFirst) {
					while ((j >= gap)
							&& (CharCodes.compare(key,
									ve.elementAt(j - gap), false) < 0)) {
						key1 = ve.elementAt(j - gap).toString();
						ve.set(j, key1);
						settings.set(j, settings.elementAt(j - gap));
						indexs.set(j, indexs.elementAt(j - gap));
						j -= gap;
					}
				} else {
					while ((j >= gap)
							&& (key.compareTo(ve.elementAt(j - gap)) < 0)) {
						key1 = ve.elementAt(j - gap).toString();
						ve.set(j, key1);
						settings.set(j, settings.elementAt(j - gap));
						indexs.set(j, indexs.elementAt(j - gap));
						j -= gap;
					}
				}
				ve.set(j, key);
				settings.set(j, key2);
				indexs.set(j, key4);
			}
		}
	}

	/**
	 * 希尔排序，settings 随 ve 同步移动
	 * 
	 * @param ve
	 * @param settings
	 * @param numberFirst
	 */
	public static void sortVector(Vector<String> ve, Vector<Long> settings,
			boolean numberFirst) {
		int i, j, gap;
		String key, key1;
		Long key2;
		int len = ve.size();

		for (gap = len / 2; gap >= 1; gap /= 2)
			for (i = gap; i < len; i++) {
				key = ve.elementAt(i).toString();
				key2 = settings.elementAt(i);
				j = i;
				if (numberFirst)
					while ((j >= gap)
							&& (CharCodes.compare(key,
									ve.elementAt(j - gap), false) < 0)) {
						key1 = ve.elementAt(j - gap).toString();
						ve.set(j, key1);
						settings.set(j, settings.elementAt(j - gap));
						j -= gap;
					}
				else
					while ((j >= gap)
							&& (key.compareTo(ve.elementAt(j - gap)) < 0)) {
						key1 = ve.elementAt(j - gap).toString();
						ve.set(j, key1);
						settings.set(j, settings.elementAt(j - gap));
						j -= gap;
					}
				ve.set(j, key);
				settings.set(j, key2);
			}
	}

	public static void sortVector(Vector<String> ve, boolean numberFirst) {
		int i, j, gap;
		String key, key1;
		int len = ve.size();

		for (gap = len / 2; gap >= 1; gap /= 2)
			for (i = gap; i < len; i++) {
				key = ve.elementAt(i).toString();
				j = i;
				if (numberFirst)
					while ((j >= gap)
							&& (CharCodes.compare(key,
									ve.elementAt(j - gap), false) < 0)) {
						key1 = ve.elementAt(j - gap).toString();
						ve.set(j, key1);
						j -= gap;
					}
				else
					while ((j >= gap)
							&& (key.compareTo(ve.elementAt(j - gap)) < 0)) {
						key1 = ve.elementAt(j - gap).toString();
						ve.set(j, key1);
						j -= gap;
					}
				ve.set(j, key);
			}
	}

	public static void styleRefUpdate(Document2 doc) {
		FieldHandler handler = (FieldHandler) doc.getHandler(4);
		int[] range = { 74, 91, 46 };
		long st = doc.getAreaStartOffset(0x1000000000000000L);
		long len = doc.getAreaEndOffset(0x1000000000000000L) - st;
		handler.update(st, len, range);
		st = doc.getAreaStartOffset(0x2000000000000000L);
		len = doc.getAreaEndOffset(0x2000000000000000L) - st;
		handler.update(st, len, range);

		EditableObject[] textBoxes = WPShapeUtil.getEditAreaTextBox(doc, false);
		if (textBoxes != null) {
			for (int i = 0; i < textBoxes.length; i++) {
				st = TableHelper.getObjectStartOffset(doc, textBoxes[i]);
				len = doc.getAreaEndOffset(st) - doc.getAreaStartOffset(st);
				handler.update(st, len, range);
			}
		}
	}
}
