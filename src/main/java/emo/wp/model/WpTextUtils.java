package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.api.text.model.Caret;
import emo.doc.model.Document2;
import emo.simpletext.model.DocumentModel;
import emo.doc.model.LeafElement;
import emo.api.text.model.ModelContext;
import emo.doc.model.Paragraph;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.i18n.BreakIterator;
import emo.commonkit.i18n.IBreakIterator;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AreaDirector;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.DocRangeView;
import emo.simpletext.model.WpModel;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.TextSegment;
import app.wp.control.AttrApplier;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.edit.TextReplaceEdit;

import java.util.ArrayList;

public final class WpTextUtils extends ElementFactory {

	public static int queryNoteArea(long pos, long areaStart, Document2 doc) {
		return ((NoteModel) doc.getAreaDirector(areaStart == 3458764513820540928L ? (short) 104
				: (short) 105)).findRow(pos, areaStart, doc);
	}

	public static int getFieldValueAt(long pos, Document2 doc) {
		if (FUtilities.hasField(doc)) {
			FieldHandler fh = (FieldHandler) doc.getHandler(4);
			emo.simpletext.segment.TextSegment field = fh.getInsideField(pos, true);
			if (field != null && !field.isAuxFlag()) {
				return field.getLowFlags();
			}
		}
		return -1;
	}

	public static int queryAreaAt(Document2 doc, int paraStart) {
		return ((NoteModel.NoteTypeOneModel) doc
				.getAreaDirector((short) 104)).countParagraphs(doc,
				paraStart);
	}

	public static BreakIterator wordIterator = null;
	public static BreakIterator sentenceIterator = null;

	/**
	 * 获取pos位置所在词的前一个边界或者后一个边界，结果不小于区域起点。
	 */
	static public long getWordBoundary(STWord word, long pos, boolean forward) {
		Document2 doc = word.getDocument();
		Paragraph elem = doc.getParagraph(pos);
		if (elem == null) {
			return pos;
		}
		long start = elem.getStartOffset(doc);
		long length = Math.min(elem.getEndOffset(doc),
				doc.getAreaEndOffset(pos)) - start;
		TextSegment text = doc.getText(start, length);
		long result = pos;

		if (text != null && text.length() > 0) {
			IBreakIterator iterator = FontNameUtil.getBreakIterator();
			iterator.lock();
			int index = ((int) (pos - start));
			int startIndex = forward ? index : 0;

			try {
				iterator.setText(text, startIndex);
				start += forward ? iterator.following(index) : iterator
						.preceding(index);
			} catch (Exception e) {
			} finally {
				iterator.unlock();
			}
			return Math.max(doc.getAreaStartOffset(pos), start);
		}
		return result;
	}

	protected static DocumentModel createModel(int type, ModelContext context) {
		switch (type) {
		case 15:
			return new PmpModel(context);
		case 16:
			return new PmgModel(context);
		case 17:
			return new PmrModel(context);
		default:
			return null;
		}
	}

	/**
	 * 创建页眉区域的段落
	 */
	static public Paragraph createHeaderParagraph(Document2 doc, int attrID,
			int len) {
		return createAreaParagraph(doc, (AttributeSet2) null, attrID, len,
				(short) 102);
	}

	static public Paragraph createHeaderParagraphWithAttrs(Document2 doc,
			int pos, int len, int attrID) {
		return createAreaParagraph(doc, null, pos, len, (short) 104,
				attrID);
	}

	public static Paragraph getElementAt(Document2 doc, long pos, int offset) {
		return doc.getElement(pos, offset + getRangeRow2(doc, pos), 0); // choice: the row base read as the range row of the area (HeaderFooterBase reads elements at (range row, index))
	}

	static public Paragraph createElementByType(Document2 doc, long pos,
			int attrID, int len, int type) {
		if (getAreaMask(pos) == 4611686018427387904L) {
			return createFooterParagraphWithAttrs(doc, attrID, len, type);
		}
		return createHeaderParagraphWithAttrs(doc, attrID, len, type);
	}

	/** A new range of content type type holding one empty text leaf. */
	public static Paragraph createElement(int type, Document2 doc) {
		return ElementFactory.createBlankElement(type, doc);
	}

	static public Paragraph insertElement(Document2 doc, AttributeSet2 attr,
			long offset, long length, short[] others) {
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		int attrId = -1;
		if (attr == null) {
			attrId = sm.createElementAttrs(0, 268435469);
		} else {
			short[] array;
			if (attr instanceof Paragraph) {
				Paragraph ele = (Paragraph) attr;
				array = doc.getSharedAttrLib().getAttrs(
						AttributeStyleManager.getElementAttrType(ele), ele.getAttrsID());
			} else {
				array = attr.getAttributes(doc);
			}
			attrId = sm.addAttrToPool(array, 268435469);
		}
		return createParagraph(doc, offset, length, attrId, others);
	}

	static public SimpleAttributeSet copyAttributes(Document2 doc,
			AttributeSet2 src) {
		short[] array = src.getAttributes(doc);
		if (array == null) {
			return new SimpleAttributeSet();
		}

		int size = array.length;
		short[] target = new short[size];
		System.arraycopy(array, 0, target, 0, size);

		return new SimpleAttributeSet(target);
	}

	static public String getPlainText(STWord word, long offset, long length) {
		StringBuffer buf = new StringBuffer();
		Document2 doc = word.getDocument();
		STAttrStyleManager asm = doc.getAttributeStyleManager();

		for (long pos = offset; pos < offset + length;) {
			Paragraph elem = doc.getLeaf(pos);
			Paragraph ptrElem = doc.getParagraph(pos);
			if (elem == null || ptrElem == null) {
				break;
			}
			long elemLength = elem.getLength(doc);
			long tempPos = doc.getLeafStartOffset(pos);
			elemLength -= (tempPos < pos ? pos - tempPos : 0);
			if (pos + elemLength > offset + length) {
				elemLength = offset + length - pos;
			}
			if (asm.isField(elem) || asm.isFieldSpecialHidden(elem)
					|| asm.isFieldHidden(elem) || isCircledOrUnited(elem, doc)
					|| asm.getAutoshape(elem) >= 0
					|| asm.getNoteType(elem) > 0
					|| (AppSettings.isShowScrollBars()
							&& asm.getHyperLink(elem) != null)
					|| (asm.getPinYin(elem) != null && elem.getLength(doc) > 1)) {
				for (int i = 0; i < elemLength; i++) {
					buf.append(' ');
				}
			} else {
				buf.append(doc.getText(pos, elemLength));
			}
			pos += elemLength;
		}

		final int TYPE_LINEBREAK = '\r';
		final int TYPE_COL_BREAK = '\u000b';

		int length1 = buf.length();
		for (int i = 0; i < length1; i++) {
			char ch = buf.charAt(i);
			if (ch == TYPE_LINEBREAK || ch == TYPE_COL_BREAK) {
				buf.deleteCharAt(i);
				buf.insert(i, '\n');
			}
		}

		return buf.toString();
	}

	/**
	 * 全角化字符串中的半角字符和片假名
	 * 
	 * @param text
	 * @return 全角形式的字符串
	 */
	static public String toFullWidthKana(String text) {
		if (text != null && text.length() > 0) {
			final String HANKATA_KA = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84";
			final String HANKATA_HA = "\uff8a\uff8b\uff8c\uff8d\uff8e";
			final String HANKATA = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66";
			final String FULLKATA = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2";
			final String DAKUON = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9";
			final String HANDAKUON = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd";

			final char MARK_DAKUON = '\uFF9E';
			final char MARK_HANDAKUON = '\uFF9F';
			final char MARK_SPACE = ' ';
			final char MARK_ZENSPACE = '\u3000';

			char[] textChars = text.toCharArray();
			char[] result = new char[textChars.length * 2];
			int i = 0, length = textChars.length - 1, position = 0;

			for (; i <= length; i++, position++) {
				int pos;
				final char ch = textChars[i];
				if (ch >= MARK_SPACE + 1 && ch < MARK_SPACE + 0x5F) {
					result[position] = (char) (ch + 65248);
				} else if (ch == MARK_SPACE) {
					result[position] = MARK_ZENSPACE;
				} else {
					final char next = i + 1 <= length ? textChars[i + 1]
							: textChars[i];
					// 处理浊音
					if ((pos = HANKATA_KA.indexOf(ch)) >= 0
							&& next == MARK_DAKUON) {
						result[position] = DAKUON.charAt(pos);
						i++; // 浊音标记吃掉
					}
					// 处理半浊音
					else if ((pos = HANKATA_HA.indexOf(ch)) >= 0
							&& (next == MARK_DAKUON || next == MARK_HANDAKUON)) {
						if (next == MARK_DAKUON) {
							result[position] = HANDAKUON.charAt(pos);
						} else if (next == MARK_HANDAKUON) {
							pos += 5;
							result[position] = HANDAKUON.charAt(pos);
						}
						i++; // 浊音标记吃掉
					}
					// 直接转全宽
					else if ((pos = HANKATA.indexOf(ch)) >= 0) {
						result[position] = FULLKATA.charAt(pos);
					} else {
						result[position] = ch;
					}
				}
			}
			text = new String(result, 0, position);
		}
		return text;
	}

	/**
	 * 将字符串数组中的非空字符串直接拼接为一个字符串
	 * 
	 * @param StringArray
	 *            字符串数组
	 * @return 拼接完后的字符串，数组为空时返回null
	 */
	public static String joinStrings(String[] StringArray) {
		String str = null;
		if (StringArray == null || StringArray.length == 0) {
			return str;
		}
		int len = StringArray.length;
		if (len == 1) {
			str = StringArray[0];
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
				if (StringArray[i] != null) {
					sb.append(StringArray[i]);
				}
			}
			str = sb.toString();
		}
		return str;
	}

	static private void uppercaseBreakSegments(int offset, int length,
			BreakIterator iterator, char[] elementsChar) {
		int end = offset + length;
		int start = offset > 0 ? iterator.following(iterator.preceding(offset))
				: iterator.first();
		int last;
		while ((last = iterator.next()) != -1 && start < end) {
			toUpperRange(start, 1, elementsChar);
			start = last;
		}
	}

	/**
	 * 用给定的分隔器划分字符，将每一段的首字符大写，其余字符保持原样。
	 * 
	 * @param offset
	 *            从字符数组中的该位置开始
	 * @param length
	 *            作用的字符长度
	 * @param elementsChar
	 *            字符数组
	 * @param prev
	 *            前一个元素，用于判断开头是否接续前文
	 */
	static private void transformBreakSegments(int offset, int length,
			BreakIterator iterator, char[] elementsChar, Paragraph prev) {
		int end = offset + length;
		// 开头接续前一个元素时，不把开头当作新的一段
		if (prev != null && offset == 0) {
			char[] prevChars = ((LeafElement) prev).getChars();
			char checkType = prevChars[prevChars.length - 1];
			if (checkType != '\n' && checkType != '\r') {
				String contacts = String.valueOf(prevChars) + "aires";
				iterator.setText(contacts);
				iterator.last();
				int position = iterator.previous();
				if (position != -1 && position != prevChars.length) {
					offset = 1;
				}
			}
		}
		String text = new String(elementsChar);
		iterator.setText(text);
		if (offset < 0 || offset >= text.length()) {
			return;
		}
		int start = offset > 0 ? iterator.following(iterator.preceding(offset))
				: iterator.first();
		int last;
		while ((last = iterator.next()) != -1 && start < end) {
			toUpperRange(start, 1, elementsChar);
			start = last;
		}
	}

	static public void capitalizeSentences(int offset, int length,
			char[] elementsChar) {
		if (elementsChar == null || elementsChar.length == 0 || offset < 0
				|| offset + length > elementsChar.length) {
			return;
		}
		String text = new String(elementsChar);
		if (sentenceIterator == null) {
			sentenceIterator = BreakIterator.getSentenceInstance();
		}
		sentenceIterator.setText(text);

		WpTextUtils.processWords(offset, length, elementsChar, text, null);

		WpTextUtils.uppercaseBreakSegments(offset, length, sentenceIterator,
				elementsChar);
	}

	private static void capitalizeWords(int offset, int length,
			char[] elementsChar, Paragraph prev) {
		if (elementsChar == null || elementsChar.length == 0 || offset < 0
				|| offset + length > elementsChar.length) {
			return;
		}
		if (wordIterator == null) {
			wordIterator = BreakIterator.getWordInstance();
		}
		WpTextUtils.uppercaseWords(offset, length, elementsChar, (String) null);
		WpTextUtils.transformBreakSegments(offset, length, wordIterator,
				elementsChar, prev);
	}

	private static void sentenceCaseConvert(int offset, int length,
			char[] elementsChar, Paragraph prev, Boolean[] state) {
		if (elementsChar == null || elementsChar.length == 0 || offset < 0
				|| offset + length > elementsChar.length) {
			return;
		}
		if (sentenceIterator == null) {
			sentenceIterator = BreakIterator.getSentenceInstance();
		}
		WpTextUtils.processWords(offset, length, elementsChar, (String) null,
				state);
		WpTextUtils.transformBreakSegments(offset, length, sentenceIterator,
				elementsChar, prev);
	}

	static public void dispatchAreaUpdate(int offset, int length, short type,
			Document2 aim) {
		((HeaderFooterBase) aim.getAreaDirector(type)).removeSections(offset,
				length, type, aim); // choice: addSection read as removeSections (same (int,int,short,Document2) list; ElementInsertBase undo calls it after collectHeaderRange to take the slots out)
	}

	/**
	 * 对于指定的字符范围里，将每个单词的首字母大写其余小写.
	 * 
	 * @param offset
	 *            作用范围起始点
	 * @param length
	 *            作用范围长度
	 * @param elementsChar
	 *            字符型数组
	 */
	static private void uppercaseWords(int offset, int length,
			char[] elementsChar, String str) {
		if (wordIterator == null) {
			wordIterator = BreakIterator.getWordInstance();
		}
		if (str != null) {
			wordIterator.setText(str);
		} else {
			wordIterator.setText(new String(elementsChar));
		}
		char[] copyChar = new char[length];
		System.arraycopy(elementsChar, offset, copyChar, 0, length);
		char[] copyUpper = copyChar.clone();
		toUpperRange(0, length, copyUpper);
		boolean wordsUpper = sameChars(copyUpper, copyChar);
		int end = offset + length;
		int start = offset > 0 ? wordIterator.following(wordIterator
				.preceding(offset)) : wordIterator.first();
		if (wordsUpper && offset < start) {
			toLowerRange(offset, start - offset, elementsChar);
		}
		int last = -1;
		while ((last = wordIterator.next()) != -1
				&& start < end) {
			int currentLength = last - start;
			String currentString = String.valueOf(elementsChar, start,
					currentLength);
			char[] currentChar = null;
			if (!wordsUpper) {
				currentChar = currentString.toCharArray();
				copyChar = currentChar.clone();
				toUpperRange(0, currentLength, copyChar);
				if (!sameChars(currentChar, copyChar)) {
					toUpperRange(start, 1, elementsChar);
					toLowerRange(start + 1, currentLength - 1, elementsChar);
				}
			} else {
				toUpperRange(start, 1, elementsChar);
				toLowerRange(start + 1, currentLength - 1, elementsChar);
			}
			start = last;
		}
	}

	private static void processWords(int offset, int length, 
			char[] elementsChar, String firstCapital,  Boolean[] state){
		if (wordIterator == null) {
			wordIterator = BreakIterator.getWordInstance();
		}
		if (firstCapital != null) {
			wordIterator.setText(firstCapital);
		} else {
			wordIterator.setText(new String(elementsChar));
		}		
		char[] copyChar = new char[length];
		System.arraycopy(elementsChar, offset, copyChar, 0, length);
		char[] copyUpper = copyChar.clone();
		toUpperRange(0, length, copyUpper);
		boolean wordsUpper = sameChars(copyUpper, copyChar);
		int end = offset + length;
		
		int start = offset > 0 ? wordIterator.following(wordIterator
				.preceding(offset)) : wordIterator.first();
		if (offset < start) {
			toLowerRange(offset, start - offset, elementsChar);
		}
		int last = -1;
		while ((last = wordIterator.next()) != -1
				&& start < end) {
			int wordStart = start;
			start = last;
			int currentLength = last - wordStart;
			String currentString = String.valueOf(elementsChar, wordStart,
					currentLength);
			char[] currentChar = currentString.toCharArray();
			char[] tempChar = currentChar.clone();
			if (state[1]) {		
				toUpperRange(0, currentLength, tempChar);
				if (!(wordsUpper || !sameChars(currentChar, tempChar))) {
					continue;
				} else {				
					toLowerRange(1, currentLength - 1, tempChar);
					if (sameChars(currentChar, tempChar)) {
						continue;
					}
				}
			} else {
				if (wordStart == offset) {
					toLowerRange(0, currentLength, tempChar);
					if (wordStart == offset) {
						toUpperRange(0, 1, tempChar);
					}
					if (sameChars(currentChar, tempChar)) {
						continue;
					}
				} 				
			}
			if (!state[1] && state[0] && wordStart == offset) {
				state[1] = true;
			}
			toLowerRange(wordStart, currentLength, elementsChar);
			if (wordStart == offset) {
			    toUpperRange(wordStart, 1, elementsChar);
			}
		}
	}

	public static void initDocumentElements(int type, WPDocument doc) {
		switch (type) {
		case 6:
		case 15:
		case 16:
		case 17:
		case 18:
			doc.setIteratorFor(0L, new WpModel(doc));
			break;
		case 7:
		case 11:
		case 12:
		case 14:
		case 19:
			doc.setIteratorFor(5764607523034234880L, new DocRangeView(doc));
			break;
		case 8:
			doc.setIteratorFor(0L, (RootRangeModel) ReflectionHelper.createInstanceWithArgs(
					"emo.pg.ptext.POElemIterator", new Object[] { doc }));
			doc.setIteratorFor(5764607523034234880L, new DocRangeView(doc));
			break;
		case 9:
		case 10:
			doc.setIteratorFor(0L, (RootRangeModel) ReflectionHelper.createInstanceWithArgs(
					"emo.pg.ptext.PHElemIterator", new Object[] { doc }));
			doc.setIteratorFor(5764607523034234880L, new DocRangeView(doc));
			break;
		default:
			doc.setIteratorFor(0L, new RootRangeModel(doc));
			doc.setIteratorFor(5764607523034234880L, new DocRangeView(doc, false));
			break;
		}
	}

	/**
	 * 根据给定的数组变更区域信息
	 * 
	 * @param doc
	 *            作用文档
	 * @param elementIndex
	 *            区域类型，同时用于取得区域管理器
	 * @param oldFalgs
	 *            原有的元素
	 * @param newFalgs
	 *            新的元素
	 */
	static protected void notifyAreaUpdate(Document2 doc, int elementIndex,
			int area, int oldtype, Paragraph[] oldFalgs, Paragraph[] newFalgs) {
		((HeaderFooterBase) doc.getAreaDirector((short) elementIndex)).applyElements(
				doc, elementIndex, area, oldtype, oldFalgs, newFalgs);
	}

	static public void notifyAreaChange(Document2 doc, int index, short type) {
		((HeaderFooterBase) doc.getAreaDirector(type)).addSection(doc, index,
				type);
	}

	public static void moveNoteArea(Document2 doc, long area, long start,
			long length) {
		((NoteModel) doc.getAreaDirector(area == 3458764513820540928L ? (short) 104
				: (short) 105)).removeParagraphs(doc, area, start, length); // choice: moveNotes read as removeParagraphs, the only (Document2,long,long,long) note member; it too picks 104/105 from the end-note area
	}

	public static void insertNoteText(Document2 doc, long pos, long area,
			String text, AttributeSet2 attr, int type) {
		((NoteModel) doc.getAreaDirector(area == 3458764513820540928L ? (short) 104
				: (short) 105)).insertNote(doc, pos, area, text, attr, type);
	}

	/**
	 * 在offset处插入count个空文本段落，每个空段落前有一个背景元素
	 * 
	 * @param doc
	 *            参与处理的文档
	 * @param count
	 *            插入的空段落个数
	 * @param blank
	 *            第一个空段落的编号，依次递增
	 * @param send
	 *            是否发送插入事件
	 */
	static public void insertBlankElements(Document2 doc, long offset,
			int attrID, int backgroundID, short[] other, int count, int blank,
			boolean send) {
		short[] atts = other != null ? ((short[]) other.clone()) : null;
		int size = count * 2 + 1;
		Paragraph[] elements = new Paragraph[size];
		long insertPosition = offset;
		for (int i = 0; i < count; i++) {
			elements[i * 2] = createParagraph(doc, insertPosition, insertPosition,
					backgroundID, atts);
			short[] blankAtts = AttributeTextBuilder.setAttr(new short[0],
					16370, blank);
			elements[i * 2 + 1] = new TextLeafElement(attrID,
					new char[] {}, blankAtts, doc);
			blank++;
			insertPosition++;
		}
		elements[size - 1] = createParagraph(doc, insertPosition, 0, backgroundID, atts);
		long length = count;
		try {
			doc.writeLock();
			ChangeEvent event = new ChangeEvent(doc, offset, length, 1, 0);
			ParagraphEditor.INSTANCE.replaceElements(offset, length, elements, -1,
					event);
			if (send) {
				((WPDocument) doc).fireInsertUpdate(event);
			}
		} finally {
			doc.writeUnlock();
		}
	}

	protected static void initIterator(WPDocument doc, int type) {
		long startOffset = 0;
		switch (type) {
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 19:
			startOffset = 5764607523034234880L;
			break;
		default:
			break;
		}
		doc.getIterator(startOffset).initDocument();
	}

	/**
	 * 在已有的组合元素之前或之后插入新的组合元素，并把节点分配到对应的行
	 * 
	 * @param doc
	 *            作用文档
	 * @param start
	 *            已有组合元素中的位置
	 * @param isInsertAfter
	 *            是否插入在已有组合元素之后
	 * @param length
	 *            插入的长度
	 * @param nodes
	 *            插入的节点
	 * @param newtable
	 *            新的组合元素
	 */
	protected static void insertComposeElement(WPDocument doc, long start,
			boolean isInsertAfter, long length, Paragraph[] nodes,
			ComposeElement newtable) {
		ComposeElement composeElement = (ComposeElement) doc.getTextRange(start); // choice: the compose element at start is its text range, as RowInsertion reads it (getSheet, getStartParaRow, getEndParaRow)
		DoorsRecord rangeSheet = composeElement.getSheet();
		newtable.setSheet(rangeSheet);
		start = isInsertAfter ? composeElement.getEndOffset(doc)
				: composeElement.getStartOffset(doc);
		int rangeRow = doc.getIterator(start).getRangeRow(start);
		int sectionRow = doc.getSectionIndex(isInsertAfter ? start - 1 : start);
		int sectionIndex = isInsertAfter ? sectionRow + 1 : sectionRow;
		int startRow = isInsertAfter ? composeElement.getEndParaRow(doc)
				: composeElement.getStartParaRow(doc);
		doc.insertOffset(start, length, true);
		long offset = start;
		// 将操作的节点拆分成两组不同的节点，用于给原来的表格和新插入的表格使用
		ArrayList<Paragraph> set = new ArrayList<Paragraph>();
		Paragraph first = null; // 用于记录上一个TextRangeElement
		for (int i = 0; i < nodes.length - 1; i++) {
			if (nodes[i].getElementType() == 111) {
				if (first != null) {
					((TextRangeElement) first).setEndPos(offset);
				}
				((TextRangeElement) nodes[i]).moveStart(doc, offset);					
				set.add(nodes[i]);
				first = nodes[i];
			} else {
				offset += nodes[i].getLength(doc);
			}
		}
		if (first != null) {
			((TextRangeElement) first).setEndPos(offset);
		}
		Paragraph[] before = set.toArray(new Paragraph[set.size()]);
		int leaf = before.length;
		set.clear();
		AuxSheetUtil.setRowElements(null, doc, rangeSheet, startRow, 0, before);
		int row = startRow;
		for (int i = 1; i < nodes.length; i++) {
			if (nodes[i].getElementType() == 111) {
				Paragraph[] array = set.toArray(new Paragraph[set.size()]);
				set.clear();
				AuxSheetUtil.insertSheetObjects(doc, rangeSheet, row, 1, 0, array); // choice: insertElements read as insertSheetObjects (same list; count 0 inserts at col)
				row++;
			} else {
				set.add(nodes[i]);
			}
		}
		// 开始插入新表格的处理
		Paragraph[] after = new Paragraph[] { newtable };
		ElementFactory.shiftElementRows(doc, rangeRow, sectionIndex, leaf, true); // choice: insertSectionRows read as ElementFactory.shiftElementRows (same (doc, row, index, by, true) pattern as HeaderFooterBase.insertSection)
		newtable.setStartParaRow(startRow);
		newtable.setEndParaRow(startRow + before.length);
		newtable.setElementType((short) 101);
		AuxSheetUtil.insertSheetObjects(doc, rangeSheet, rangeRow, sectionIndex, 0, after);
		doc.getBidiStrategy().insertUpdate(doc, start, length, true);
	}

	static public boolean isSpecialCharCode(int attr) {
		switch (attr) {
		case 16042:
		case 16043:
		case 16362:
		case 16363:
		case 16369:
		case 16370:
		case 16558:
		case 16559:
		case 32732:
		case 32733:
		case 16291:
		case 16428:
		case 16500: case 16501: case 16502: case 16503: case 16504:
		case 16505: case 16506: case 16507: case 16508: case 16509:
		case 16510: case 16511: case 16512: case 16513: case 16514:
		case 16515: case 16516: case 16517: case 16518: case 16519:
		case 16520: case 16521: case 16522: case 16523: case 16524:
		case 16525: case 16526: case 16527: case 16528:
		case 16565:
		case 16661:
		case 32654:
		case 32715:
		case 32735:
		case 16372: case 16373: case 16374: case 16375: case 16376:
		case 16377: case 16378: case 16379: case 16380:
		case 16552: case 16553: case 16554: case 16555: case 16556:
		case 32662: case 32663: case 32664:
		case 32726: case 32727: case 32728:
			return true;
		default:
			return false;
		}
	}

	public static boolean isHeaderAreaActive(Document2 doc) {
		HeaderFooterBase director = (HeaderFooterBase) doc
				.getAreaDirector((short) 102);
		return director.hasAllSections(doc);
	}

	public static boolean isNoteTextNode(Paragraph paraElem, Document2 doc) {
		int noteTextType = doc.getAttributeStyleManager().getNoteTextType(
				paraElem);
		if (noteTextType == 0 || noteTextType == 2) {
			return false;
		}
		return true;
	}

	/**
	 * @param char1
	 * @param char2
	 * @return 判断两个数组的数据是否是相同的，用于对比大小写的转化结果是否相同
	 */
	private static boolean sameChars(char[] char1, char[] char2) {
		int count1 = char1 == null ? 0 : char1.length;
		if (count1 == 0 || char2 == null || count1 != char2.length) {
			return false;
		}
		for (int i = 0; i < count1; i++) {
			if (char1[i] != char2[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean containsSpecialAttr(short[] attr) {
		int count = attr.length;
		for (int x = 0; x < count; x += 3) {
			if (isSpecialCharCode(attr[x])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据输入字符得到大写字符。
	 * 
	 * @param ch
	 * @return
	 */
	static public char toUpperChar(char ch) {
		return Character.toUpperCase(ch);
	}

	/**
	 * 根据类型返回对应的控制字符
	 */
	static public char getCircleMarkChar(int charCircle) {
		switch (charCircle) {
		case 1:
			return '\u000e';
		case 2:
			return '\u000b';
		case 3:
			return '\f';
		}
		return '\u000f';
	}

	public static long clearLowBits(long value) {
		return value & 0xffffffff00000000L;
	}

	public static int queryNoteLength(Document2 doc, int area) {
		return ((NoteModel.NoteTypeTwoModel) doc.getAreaDirector((short) 105))
				.countParagraphs(doc, area);
	}

	public static Paragraph createFooterParagraph(Document2 doc, int offset,
			int len) {
		return createAreaParagraph(doc, (AttributeSet2) null, offset, len,
				(short) 103);
	}

	public static Paragraph createFooterParagraphWithAttrs(Document2 doc,
			int pos, int len, int attrID) {
		return createAreaParagraph(doc, null, pos, len, (short) 105,
				attrID);
	}

	static public Paragraph insertElementWithAttrs(Document2 doc,
			AttributeSet2 attr, long offset, long length) {
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		int attrId = -1;
		short[] array = null;
		short[] other = null;
		if (attr == null) {
			attrId = sm.createElementAttrs(0, 268435469);
		} else {
			if (attr instanceof Paragraph) {
				Paragraph ele = (Paragraph) attr;
				array = doc.getSharedAttrLib().getAttrs(
						AttributeStyleManager.getElementAttrType(ele), ele.getAttrsID());
			} else {
				array = attr.getAttributes(doc);
			}

			if (containsSpecialAttr(array)) {
				short[][] atts = sm.divideAttrs(array);
				attrId = sm.addAttrToPool(atts[0], 268435469);
				other = atts[1];
				if (atts[1] != null && atts[1].length > 0) {
					// choice: addRevision(revisions, true) read as counting the element's revisions in (updateRevisionCounts)
					((WPDocument) doc).getRevisionHandler().updateRevisionCounts(
							sm.getRevision(atts[1]), true);
				}
			} else {
				attrId = sm.addAttrToPool(array, 268435469);
			}
		}
		
		return createParagraph(doc, offset, length, attrId, other);
	}
	
	public static Paragraph createTextElement(Document2 doc,
			AttributeSet2 attr, char[] text) {
		short[] array = null;
		Paragraph result = null;
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		if (attr == null) {
			int attrId = sm.createElementAttrs(-1, 268435470);
			result = new TextLeafElement(attrId, text, doc);
		} else {
			if (attr instanceof Paragraph) {
				Paragraph ele = (Paragraph) attr;
				array = doc.getSharedAttrLib().getAttrs(
						AttributeStyleManager.getElementAttrType(ele), ele.getAttrsID());
			} else {
				array = attr.getAttributes(doc);
			}

			if (containsSpecialAttr(array)) {
				short[][] atts = sm.divideAttrs(array);
				result = new TextLeafElement(sm.addAttrToPool(atts[0],
						268435470), text, doc);					
				result.setOtherAttr(atts[1]);
				if (atts[1] != null && atts[1].length > 0) {
					// choice: addRevision(revisions, true) read as counting the element's revisions in (updateRevisionCounts)
					((WPDocument) doc).getRevisionHandler().updateRevisionCounts(
							sm.getRevision(atts[1]), true);
				}
			} else {				
				result = new TextLeafElement(sm.addAttrToPool(array,
						268435470), text, doc);	
				result.setOtherAttr(null);
			}									
		}	
		return result;	
	}

	/**
	 * 将字符串中的全角字符和片假名转换成半角形式。
	 * 
	 * @param text
	 * @return 半角形式的字符串
	 */
	static public String toHalfWidthKana(String text) {
		if (text != null && text.length() > 0) {
			final String FULLKATA = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2";
			final String HANKATA = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66";
			final String HANKATA_KA = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84";
			final String HANKATA_HA = "\uff8a\uff8b\uff8c\uff8d\uff8e";
			final String DAKUON = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9";
			final String HANDAKUON = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd";
			final char MARK_DAKUON = '\uFF9E';
			final char MARK_HANDAKUON = '\uFF9F';
			final char MARK_SPACE = '\u0020';
			final char MARK_ZENSPACE = '\u3000';

			char[] textChars = text.toCharArray();
			char[] result = new char[textChars.length * 2];
			int position = 0;

			for (char ch : textChars) {
				int pos;
				if (ch >= '\uFF01' && ch < '\uFF5E') {
					result[position] = (char) (ch - 65248);
				} else if (ch == MARK_ZENSPACE) {
					result[position] = MARK_SPACE;
				} else if ((pos = FULLKATA.indexOf(ch)) >= 0) {
					result[position] = HANKATA.charAt(pos);
				} else if ((pos = DAKUON.indexOf(ch)) >= 0) {
					result[position] = HANKATA_KA.charAt(pos);
					result[++position] = MARK_DAKUON;
				} else if ((pos = HANDAKUON.indexOf(ch)) >= 0 && pos < 5) {
					result[position] = HANKATA_HA.charAt(pos);
					result[++position] = MARK_DAKUON;
				} else if (pos >= 5) {
					result[position] = HANKATA_HA.charAt(pos - 5);
					result[++position] = MARK_HANDAKUON;
				} else {
					result[position] = ch;
				}
				position++;
			}
			text = new String(result, 0, position);
		}
		return text;
	}

	/**
	 * 单词的首字母大写，其余字符小写。
	 * 
	 * @param offset
	 *            从字符数组中的该位置开始
	 * @param length
	 *            将这些长度的字符按照单词的划分来进行操作
	 * @param elementsChar
	 *            字符数组
	 */
	public static void wordCaseConvert(int offset, int length, char[] elementsChar) {
		if (elementsChar == null || elementsChar.length == 0 || offset < 0
				|| offset + length > elementsChar.length) {
			return;
		}
		String text = new String(elementsChar);
		if (wordIterator == null) {
			wordIterator = BreakIterator.getWordInstance();
		}
		wordIterator.setText(text);
		WpTextUtils.uppercaseWords(offset, length, elementsChar, text);
		WpTextUtils.uppercaseBreakSegments(offset, length, wordIterator,
				elementsChar);
	}

	/**
	 * 对整个正文区域发出属性变更事件。
	 * 
	 * @param doc
	 */
	public static void queryNoteRangeStart(Document2 doc) {
		long delStart = AttrApplier.getAreaStart(doc, 0L);
		long delEnd = AttrApplier.getAreaEnd(doc, 0L);
		ChangeEvent cde = new ChangeEvent(doc, delStart, delEnd - delStart,
				4, 1048576);
		((WPDocument) doc).fireChangedUpdate(cde);
	}

	/**
	 * 调整大小写
	 * 
	 * @param doc
	 *            文档对象
	 * @param offset
	 *            起始位置
	 * @param length
	 *            长度
	 * @param changeType
	 *            变换类型
	 */
	static protected void applyCaseTransform(Document2 doc, long offset,
			long length, int changeType) {
		long caseEnd = offset + length;
		ElementCursor cursor = doc.getLeafPath(offset);
		StringBuffer buffer = new StringBuffer();
		ArrayList<Long> caseEdits = new ArrayList<Long>();
		Boolean notFirst = false;
		caseEdits.add(0, offset);
		Long zero = 0L;
		caseEdits.add(1, zero);
		long prevPos = offset - 1;
		Paragraph prevLeaf = prevPos >= doc.getAreaStartOffset(offset) ? doc
				.getLeaf(prevPos) : null;
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		Boolean[] state = { true, notFirst };

		ElementCursor prev = cursor;
		ArrayList<Long> capsRanges = null;
		while (cursor != null && cursor.getStartOffset2() < caseEnd) {
			Paragraph textElement = cursor.getElement();
			long baseStart = cursor.getStartOffset2();
			int baseLength = (int) textElement.getLength(null);

			long charStart = Math.max(baseStart, offset);
			int overlap = (int) (Math.min(baseStart + baseLength, caseEnd) - charStart);
			int transformOffset = (int) (charStart - baseStart);

			LeafElement leaf = (LeafElement) textElement;
			Paragraph para = doc.getParagraph(charStart);
			if (para != null && asm.getCapsType(textElement, para) == 2) {
				if (capsRanges == null) {
					capsRanges = new ArrayList<Long>();
				}
				capsRanges.add(charStart);
				capsRanges.add((long) overlap);
			}
			if (overlap == baseLength) {
				buffer.append(leaf.getChars());
			} else {
				buffer.append(leaf.getCharsRange(transformOffset, overlap));
			}

			if (changeType != 0 && changeType != 3) {
				leaf.changeCase2(doc, baseStart, transformOffset, overlap, changeType);
			} else {
				if (prevLeaf == textElement) {
					prevLeaf = null;
				}
				if (changeType == 0) {
					sentenceCaseConvert(transformOffset, overlap, leaf.getChars(),
							prevLeaf, state);
					state[0] = notFirst;
				} else if (changeType == 3) {
					capitalizeWords(transformOffset, overlap, leaf.getChars(),
							prevLeaf);
				}
			}

			long delta = textElement.getLength(doc) - baseLength;
			if (delta != 0) {
				caseEdits.add(charStart);
				caseEdits.add(delta);
				caseEnd += delta;
			}
			cursor = cursor.next();
			if (cursor != null) {
				prev = cursor;
			}
			prevLeaf = textElement;
		}
		ElementCursor.recycle(prev);

		caseEdits.add(caseEnd);
		caseEdits.add(zero);

		long[] edits = new long[caseEdits.size()];
		for (int i = 0, size = edits.length; i < size; i++) {
			edits[i] = caseEdits.get(i);
		}
		char[] character = new char[buffer.length()];
		buffer.getChars(0, buffer.length(), character, 0);
		doc.fireUndoableEditUpdate(new TextReplaceEdit(doc, character, edits));
		if (capsRanges != null) {
			int size = capsRanges.size();
			if (size > 0 && doc instanceof WPDocument) {
				WPDocument wpDoc = (WPDocument) doc;
				SimpleAttributeSet capsAttrs = new SimpleAttributeSet();
				asm.setCapsType(capsAttrs, 0);
				for (int i = 0; i < size; i += 2) {
					wpDoc.applyLeafAttributes(capsRanges.get(i),
							capsRanges.get(i + 1), capsAttrs);
				}
			}
		}
	}

	/**
	 * 转换字符，并按长度变化调整文档偏移
	 * 
	 * @param doc
	 *            文档对象
	 * @param offset
	 *            起始位置
	 * @param length
	 *            长度
	 * @param changeType
	 *            变换类型
	 */
	protected static void applyCharTransform(Document2 doc, long offset,
			long length, int changeType) {
		ElementCursor cursor = doc.getLeafPath(offset);
		StringBuffer buffer = new StringBuffer();
		ArrayList<Long> edits = new ArrayList<Long>();
		edits.add(0, offset);
		Long zero = 0L;
		edits.add(1, zero);
		long end = offset + length;

		ElementCursor prev = cursor;
		while (cursor != null && cursor.getStartOffset2() < end) {
			Paragraph textElement = cursor.getElement();
			long baseStart = cursor.getStartOffset2();
			int baseLength = (int) textElement.getLength(null);

			long charStart = Math.max(baseStart, offset);
			int overlap = (int) (Math.min(baseStart + baseLength, end) - charStart);
			int transformOffset = (int) (charStart - baseStart);

			LeafElement leaf = (LeafElement) textElement;
			if (overlap == baseLength) {
				buffer.append(leaf.getChars());
			} else {
				buffer.append(leaf.getCharsRange(transformOffset, overlap));
			}

			leaf.changeCase2(doc, baseStart, transformOffset, overlap, changeType);

			long delta = textElement.getLength(doc) - baseLength;
			if (delta != 0) {
				edits.add(charStart);
				edits.add(delta);
				end += delta;
				if (delta > 0) {
					long insertPos = charStart + 1;
					ChangeEvent event = new ChangeEvent(doc, insertPos, delta, 1, 0);
					doc.insertOffset(insertPos, delta, true);
					((WPDocument) doc).fireInsertUpdate(event);
				} else {
					long removed = -delta;
					ChangeEvent event = new ChangeEvent(doc, charStart, removed, 2, 0);
					doc.removeOffset(charStart, removed, true);
					((WPDocument) doc).fireRemoveUpdate(event);
				}
			}
			cursor = cursor.next();
			if (cursor != null) {
				prev = cursor;
			}
		}
		ElementCursor.recycle(prev);

		edits.add(end);
		edits.add(zero);

		long[] values = new long[edits.size()];
		for (int i = 0, size = values.length; i < size; i++) {
			values[i] = edits.get(i);
		}
		char[] character = new char[buffer.length()];
		buffer.getChars(0, buffer.length(), character, 0);
		doc.fireUndoableEditUpdate(new TextReplaceEdit(doc, character, values));
	}

	public static void insertCharsAt(Document2 doc, long pos, char[] datas,
			AttributeSet2 attr) {
		int n = datas.length;
		try {
			doc.writeLock();
			ChangeEvent event = new ChangeEvent(doc, pos, n, 1, 0);
			int replacement = datas.length == 1 && datas[0] == '\n' ? -1 : -2;
			Paragraph[] eles = createElementsFromChars(doc, pos, datas, attr);
			ParagraphEditor.INSTANCE.replaceElements(pos, n, eles, replacement, event);
			((WPDocument) doc).fireInsertUpdate(event);
		} finally {
			doc.writeUnlock();
		}
	}

	public static void applyHeaderSheet(Document2 doc, DoorsRecord sheet,
			int type) {
		((HeaderFooterBase) doc.getAreaDirector((short) 102)).setupDefaultElements(
				doc, sheet, type); // choice: applySheet read as setupDefaultElements, the only (Document2,DoorsRecord,int) member, which writes the default header/footer rows into the sheet
	}

	/**
	 * 半角化：全角字符转为半角，片假名转为半角片假名并补上浊音标记
	 */
	public static void toHalfWidthKanaRange(Document2 doc, LeafElement leaf,
			long start, int offset, int length) {
		final String FULLKATA = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2";
		final String HANKATA = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66";
		final String FULLKATA_SMALL = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee";
		final String HANKATA_SMALL = "\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\u30ee";
		final String DAKUON = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9";
		final String HANKATA_KA = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84";
		final String HANDAKUON = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd";
		final String HANKATA_HA = "\uff8a\uff8b\uff8c\uff8d\uff8e";
		final char MARK_DAKUON = '\uFF9E';
		final char MARK_HANDAKUON = '\uFF9F';
		int end = offset + length;

		for (; offset < end; offset++) {
			char ch = leaf.charAt(offset);
			if (ch >= '\uFF01' && ch < '\uFF5E') {
				ch = (char) (ch - 65248);
			} else if (ch == '\u3000') {
				ch = ' ';
			} else {
				int pos = FULLKATA.indexOf(ch);
				if (pos >= 0) {
					ch = HANKATA.charAt(pos);
				} else if ((pos = FULLKATA_SMALL.indexOf(ch)) >= 0) {
					ch = HANKATA_SMALL.charAt(pos);
				} else {
					int dakuPos = DAKUON.indexOf(ch);
					if (dakuPos >= 0) {
						leaf.setCharAt(offset, HANKATA_KA.charAt(dakuPos));
						offset++;
						end++;
						leaf.insertCharAt(doc, start, offset, MARK_DAKUON);
						continue;
					}
					int handakuPos = HANDAKUON.indexOf(ch);
					if (handakuPos >= 0 && handakuPos < 5) {
						leaf.setCharAt(offset, HANKATA_HA.charAt(handakuPos));
						offset++;
						end++;
						leaf.insertCharAt(doc, start, offset, MARK_DAKUON);
						continue;
					} else if (handakuPos >= 5) {
						leaf.setCharAt(offset, HANKATA_HA.charAt(handakuPos - 5));
						offset++;
						end++;
						leaf.insertCharAt(doc, start, offset, MARK_HANDAKUON);
						continue;
					}
				}
			}
			leaf.setCharAt(offset, ch);
		}
	}

	/**
	 * 全角化：半角字符转为全角，半角片假名转为全角片假名并合并浊音标记
	 */
	public static void toFullWidthKanaRange(Document2 doc, LeafElement leaf,
			long start, int offset, int length) {
		final String HANKATA_KA = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84";
		final String DAKUON = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9";
		final String HANKATA_HA = "\uff8a\uff8b\uff8c\uff8d\uff8e";
		final String HANDAKUON = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd";
		final String HANKATA = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66";
		final String FULLKATA = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2";
		final String HANKATA_SMALL = "\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\u30ee";
		final String FULLKATA_SMALL = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee";
		final char MARK_DAKUON = '\uFF9E';
		final char MARK_HANDAKUON = '\uFF9F';
		int end = offset + length;

		for (; offset < end; offset++) {
			char ch = leaf.charAt(offset);
			if (ch >= '!' && ch <= '~') {
				ch = (char) (ch + 65248);
			} else if (ch != ' ') {
				int next = offset + 1;
				char nextCh = leaf.charAt(next < end ? next : offset);
				int pos = HANKATA_KA.indexOf(ch);
				if (pos >= 0 && nextCh == MARK_DAKUON) {
					leaf.setCharAt(offset, DAKUON.charAt(pos));
					end--;
					leaf.removeCharAt(doc, start, next);
					continue;
				}
				pos = HANKATA_HA.indexOf(ch);
				if (pos >= 0 && (nextCh == MARK_DAKUON || nextCh == MARK_HANDAKUON)) {
					if (nextCh == MARK_DAKUON) {
						leaf.setCharAt(offset, HANDAKUON.charAt(pos));
					} else if (nextCh == MARK_HANDAKUON) {
						pos += 5;
						leaf.setCharAt(offset, HANDAKUON.charAt(pos));
					}
					end--;
					leaf.removeCharAt(doc, start, next);
					continue;
				}
				int fullPos = HANKATA.indexOf(ch);
				if (fullPos >= 0) {
					ch = FULLKATA.charAt(fullPos);
				} else {
					fullPos = HANKATA_SMALL.indexOf(ch);
					if (fullPos >= 0) {
						ch = FULLKATA_SMALL.charAt(fullPos);
					}
				}
			} else {
				ch = '\u3000';
			}
			leaf.setCharAt(offset, ch);
		}
	}

	public static void resetComposeElement(Document2 container,
			ComposeElement me) {
		me.setElementType((short) 350);
		me.setSheet(me.getSheet().duplicate());
		DoorsRecord record = me.getSheet();
		AuxSheetUtil.fillBlock(record, me, 1, 2); // choice: the type 350 element gets its one row of two cells as ElementFactory.createElementWithSheet does (CodeClassifier.fillBlock(sheet, cpe, 1, 2))
		DoorsRecord pr = container.getIterator(
				5764607523034234880L).getParagraphSheet(0L);
		int row = me.getStartParaRow(container);
		AuxSheetUtil.setElement(container, pr, row, 0,
				createElementFromRange(container, null, 0L, 1L));
		AuxSheetUtil.setElement(container, pr, row, 1,
				createTextElement(container, null, new char[] {}));
		me.setDataByPointer(container, record);
	}

	/**
	 * 判断指定位置是否属于给定类型的脚尾注范围
	 */
	public static boolean isNoteAreaIndex(Document2 doc, int type, long lineStart) {
		return ((NoteModel) doc.getAreaDirector((short) type)).isNoteAt(doc,
				type, lineStart);
	}

	public static boolean isNoteElement(Document2 doc, Paragraph e) {
		if (e == null) {
			return false;
		}
		short type = e.getElementType();
		if (type == 101) {
			int aLen = doc.getSectionCount();
			for (int i = 0; i < aLen; i++) {
				if (doc.getSectionElement(i) == e) {
					return true;
				}
			}
		} else if (type == 102) {
			int count = doc.getHeaderCount();
			for (int i = 0; i < count; i++) {
				if (doc.getHeaderElement(i) == e) {
					return true;
				}
			}
		} else if (type == 103) {
			int l = doc.getFooterCount();
			for (int i = 0; i < l; i++) {
				if (doc.getFooterElement(i) == e) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasPinYin(Paragraph paraNode, Document2 doc) {
		return (doc.getAttributeStyleManager().getPinYin(
				paraNode.getAttributes()) != null);
	}

	public static char toLowerChar(char c) {
		return Character.toLowerCase(c);
	}

	/**
	 * 由对应区域的管理器查询索引
	 */
	public static int queryAreaValue(Document2 doc, int areaLowerH,
			int areaUpperH, int name) {
		return ((HeaderFooterBase) doc.getAreaDirector((short) name))
				.findPreviousEmpty(doc, areaLowerH, areaUpperH, name);
	}

	public static final long getWordStart(STWord word, long pos) {
		return getWordBoundary(word, pos, false);
	}

	public static Paragraph getHeaderElementAt(Document2 doc, Paragraph paraHead) {
		int index = queryAreaValue(doc,
				getSectionIndexAt(doc, paraHead.getStartOffset(doc)), 2, 102);

		return doc.getHeaderElement(index);
	}
	
	public static void toUpperRange(int offset, int length, char[] elementsChar) {
		int end = offset + length;
		if (elementsChar == null || elementsChar.length == 0 || offset < 0
				|| end > elementsChar.length) {
			return;
		}
		for (; offset < end; offset++) {
			elementsChar[offset] = WpTextUtils
					.toUpperChar(elementsChar[offset]);
		}
	}

	/**
	 * 片假名转平假名
	 */
	static public void toHiraganaRange(Document2 doc, LeafElement leaf,
			long start, int offset, int length) {
		final String FULLKATA = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2";
		final String HIRAGANA = "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3093\u3092";
		final String DAKUON = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9";
		final String HDAKUON = "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069";
		final String HANDAKUON = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd";
		final String HHANDAKUON = "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d";
		final String FULLKATA2 = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee";
		final String HIRAGANA2 = "\u3041\u3043\u3045\u3047\u3049\u3083\u3085\u3087\u3063\u308e";
		final String HFULLKATA2 = "\uff67\uff68\uff69\uff6a\uff6b";
		final String HANKATA_KA = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84";
		final String HANKATA_HA = "\uff8a\uff8b\uff8c\uff8d\uff8e";
		final String HANKATA = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66";
		int end = offset + length;

		for (; offset < end; offset++) {
			char ch = leaf.charAt(offset);
			int pos = FULLKATA.indexOf(ch);
			if (pos >= 0) {
				ch = HIRAGANA.charAt(pos);
			} else if ((pos = DAKUON.indexOf(ch)) >= 0) {
				ch = HDAKUON.charAt(pos);
			} else if ((pos = HANDAKUON.indexOf(ch)) >= 0) {
				ch = HHANDAKUON.charAt(pos);
			} else {
				int kaPos = HANKATA_KA.indexOf(ch);
				int next = offset + 1;
				char nextCh = leaf.charAt(next < end ? next : offset);
				if (kaPos >= 0 && nextCh == '\uFF9E') {
					leaf.setCharAt(offset, HDAKUON.charAt(kaPos));
					end--;
					leaf.removeCharAt(doc, start, next);
					continue;
				}
				int haPos = HANKATA_HA.indexOf(ch);
				if (haPos >= 0 && (nextCh == '\uFF9E' || nextCh == '\uFF9F')) {
					if (nextCh == '\uFF9E') {
						leaf.setCharAt(offset, HHANDAKUON.charAt(haPos));
					} else if (nextCh == '\uFF9F') {
						leaf.setCharAt(offset, HHANDAKUON.charAt(haPos + 5));
					}
					end--;
					leaf.removeCharAt(doc, start, next);
					continue;
				}
				if ((pos = HANKATA.indexOf(ch)) >= 0) {
					ch = HIRAGANA.charAt(pos);
				} else if ((pos = FULLKATA2.indexOf(ch)) >= 0) {
					ch = HIRAGANA2.charAt(pos);
				} else if ((pos = HFULLKATA2.indexOf(ch)) >= 0) {
					ch = HIRAGANA2.charAt(pos);
				}
			}

			leaf.setCharAt(offset, ch);
		}
	}

	public static boolean isAreaFlagSet(Document2 doc, int type, int index) {
		return ((HeaderFooterBase) doc.getAreaDirector((short) type))
				.canRemoveSection(doc, type, index);
	}

	public static boolean isFieldElement(Paragraph paraNode, Document2 doc) {
		return doc.getAttributeStyleManager().isField(paraNode.getAttributes());
	}

	public static char toggleCharCase(char c) {
		return Character.isUpperCase(c) ? Character.toLowerCase(c) : Character
				.toUpperCase(c);
	}

	static public final long getWordEnd(STWord word, long pos) {
		return getWordBoundary(word, pos, true);
	}

	public static Paragraph getHeaderElementAtStart(Document2 doc, Paragraph paraHead) {
		return doc.getHeaderElement(queryAreaValue(doc,
				getSectionIndexAt(doc, paraHead.getStartOffset(doc)), 1, 102));
	}

	public static void toLowerRange(int offset, int length, char[] elementsChar) {
		int end = offset + length;
		if (elementsChar == null || elementsChar.length == 0 || offset < 0
				|| end > elementsChar.length) {
			return;
		}
		for (; offset < end; offset++) {
			elementsChar[offset] = toLowerChar(elementsChar[offset]);
		}
	}

	public static void clearSectionRange(Document2 doc, long start, long length) {
		doc.getAreaDirector((short) 101).clearRange(start, length);
	}

	public static boolean checkAreaSections(Document2 doc, int areaLowerH,
			int areaUpperH, int name) {
		return ((HeaderFooterBase) doc.getAreaDirector((short) name))
				.checkSections(doc, areaLowerH, areaUpperH, name);
	}

	public static boolean isCircledOrUnited(Paragraph elem, Document2 doc) {
		return (doc.getAttributeStyleManager().getCircledCharStyle(
				elem.getAttributes()) > 0)
				|| doc.getAttributeStyleManager().isUnitedChar(
						elem.getAttributes());
	}

	public static Paragraph getHeaderElementAtEnd(Document2 doc, Paragraph paraHead) {
		return doc.getHeaderElement(queryAreaValue(doc,
				getSectionIndexAt(doc, paraHead.getStartOffset(doc)), 0, 102));
	}

	public static void toggleCaseRange(int offset, int length, char[] elementsChar) {
		int end = offset + length;
		if (elementsChar == null || elementsChar.length == 0 || offset < 0
				|| end > elementsChar.length) {
			return;
		}
		for (; offset < end; offset++) {
			elementsChar[offset] = toggleCharCase(elementsChar[offset]);
		}
	}

	protected static void clearHeaderRange(Document2 doc, long start, long length) {
		doc.getAreaDirector((short) 102).clearRange(start, length);
	}

	public static boolean isAutoshapeElement(Paragraph elem, Document2 doc) {
		return doc.getAttributeStyleManager().getAutoshape(elem.getAttributes()) >= 0;
	}

	/** Whether the leaf is hidden text (the hidden character attribute). */
	public static boolean isHiddenLeaf(Paragraph elem, Document2 doc) {
		return doc.getAttributeStyleManager().isHidden(elem);
	}

	/** Whether the leaf is the hidden code part of a field (field bit 2 of attribute 16043). */
	public static boolean isFieldCodeLeaf(Paragraph elem, Document2 doc) {
		// choice: the field code is the field text marked hidden (isFieldHidden), as the result is shown
		return doc.getAttributeStyleManager().isFieldHidden(elem);
	}

	/** Whether the leaf's latest revision is a tracked deletion (revision type 2). */
	public static boolean isDeletedLeaf(Paragraph elem, Document2 doc) {
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		int[] revision = asm.getRevision(elem);
		if (revision == null) {
			return false;
		}
		int count = asm.getRevisionCount(revision);
		// choice: the latest entry decides, as ExportResources.removeShapeLeaf reads type 1 (inserted)
		return count > 0 && asm.getRevisionType(revision, count - 1) == 2;
	}

	public static int getHighBits(long pos) {
		return (int) ((pos & 0x0FFFFFFF00000000L) >> 32);
	}

	public static Paragraph getFooterElementAtStart(Document2 doc, Paragraph footParent) {
		return doc.getFooterElement(queryAreaValue(doc,
				getSectionIndexAt(doc, footParent.getStartOffset(doc)), 2, 103));
	}

	/**
	 * 将平假名转为片假名
	 * 
	 * @param offset
	 * @param length
	 * @param datas
	 */
	static public void toKatakanaRange(int offset, int length, char[] datas) {
		final String FULLKATA = "\u30A2\u30A4\u30A6\u30A8\u30AA\u30AB\u30AD\u30AF\u30B1"
				+ "\u30B3\u30B5\u30B7\u30B9\u30BB\u30BD\u30BF\u30C1\u30C4"
				+ "\u30C6\u30C8\u30CA\u30CB\u30CC\u30CD\u30CE\u30CF\u30D2" + "\u30D5\u30D8\u30DB\u30DE\u30DF\u30E0\u30E1\u30E2\u30E4"
				+ "\u30E6\u30E8\u30E9\u30EA\u30EB\u30EC\u30ED\u30EF\u30F3" + "\u30F2";
		final String HIRAGANA = "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051"
				+ "\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064" + "\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072"
				+ "\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084" + "\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3093" + "\u3092";
		final String DAKUON = ""
				+ "\u30AC\u30AE\u30B0\u30B2\u30B4\u30B6\u30B8\u30BA\u30BC" + "\u30BE\u30C0\u30C2\u30C5\u30C7\u30C9";
		final String HDAKUON = ""
				+ "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c" + "\u305e\u3060\u3062\u3065\u3067\u3069";
		final String HANDAKUON = ""
				+ "\u30D0\u30D3\u30D6\u30D9\u30DC\u30D1\u30D4\u30D7\u30DA" + "\u30DD";
		final String HHANDAKUON = ""
				+ "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a" + "\u307d";
		final String FULLKATA2 = "\u30A1\u30A3\u30A5\u30A7\u30A9\u30E3\u30E5"
				+ "\u30E7\u30C3\u30EE";
		final String HIRAGANA2 = "\u3041\u3043\u3045\u3047\u3049\u3083\u3085" + "\u3087\u3063\u308e";
		for (int i = offset, length1 = offset + length; i < length1; i++) {
			char ch = datas[i];
			int pos = HIRAGANA.indexOf(ch);
			if (pos >= 0) {
				ch = FULLKATA.charAt(pos);
			} else if ((pos = HDAKUON.indexOf(ch)) >= 0) {
				ch = DAKUON.charAt(pos);
			} else if ((pos = HHANDAKUON.indexOf(ch)) >= 0) {
				ch = HANDAKUON.charAt(pos);
			} else if ((pos = HIRAGANA2.indexOf(ch)) >= 0) {
				ch = FULLKATA2.charAt(pos);
			}
			datas[i] = ch;
		}
	}

	public static void resetHeaderRange(Document2 doc, long start, long length) {
		doc.getAreaDirector((short) 102).resetRange(start, length);
	}

	public static Paragraph getFooterElementAtMid(Document2 doc, Paragraph footMiddle) {
		return doc.getFooterElement(queryAreaValue(doc,
				getSectionIndexAt(doc, footMiddle.getStartOffset(doc)), 1, 103));
	}

	public static boolean queryNoteLengthRange(Document2 doc, long start,
			long end) {
		return ((NoteModel.NoteTypeTwoModel) doc.getAreaDirector((short) 105))
				.hasNotesInRange(doc, start, end); // choice: collectNoteIndexes (private, int[]) read as hasNotesInRange, the boolean (Document2,long,long) query
	}

	public static Paragraph getFooterElementAtEnd(Document2 doc, Paragraph footEnd) {
		return doc.getFooterElement(queryAreaValue(doc,
				getSectionIndexAt(doc, footEnd.getStartOffset(doc)), 0, 103));
	}

	public static boolean queryEndNoteRange(Document2 doc, long start,
			long end) {
		return ((NoteModel.NoteTypeOneModel) doc.getAreaDirector((short) 104))
				.hasNotesInRange(doc, start, end); // choice: collectNoteIndexes (private, int[]) read as hasNotesInRange, the boolean (Document2,long,long) query
	}

	public static boolean isHeaderAreaElement(Document2 doc, Paragraph elem) {
		return ((HeaderFooterBase) doc.getAreaDirector((short) 102))
				.containsElement(doc, elem);
	}

	public static Paragraph[] getEndNotesInRange(Document2 doc, long start,
			long end) {
		return doc.getEndNotes(start, end);
	}

	public static Paragraph[] getFootNotesInRange(Document2 doc, long start,
			long end) {
		return doc.getFootNotes(start, end);
	}

	/**
	 * 清空脚注、尾注范围标记
	 * 
	 * @param doc
	 *            文档
	 * @param start
	 *            起始位置
	 * @param length
	 *            长度
	 */
	public static void clearNoteRanges(Document2 doc, long start,
			long length) {
		doc.getAreaDirector((short) 105).clearRange(start,
				length);
		doc.getAreaDirector((short) 104).clearRange(start,
				length);
	}

	/**
	 * 重置脚注、尾注范围，区域管理器不存在时跳过
	 */
	public static void clearNoteRangesSafe(Document2 doc, long start,
			long length) {
		Caret footBoundary = doc.getAreaDirector((short) 105);
		Caret endBoundary = doc.getAreaDirector((short) 104);
		if (footBoundary != null) {
			footBoundary.resetRange(start, length);
		}
		if (endBoundary != null) {
			endBoundary.resetRange(start, length);
		}
	}

	/**
	 * 查询指定位置的脚注尾注范围索引
	 * 
	 * @param doc
	 * @param areaLowerH
	 * @param type
	 * @return
	 */
	public static int queryNoteRangeCount(Document2 doc, long areaLowerH,
			long type) {
		return ((NoteModel) doc.getAreaDirector(type == 3458764513820540928L ? (short) 104
				: (short) 105)).findIndexByLocation(doc,
				areaLowerH, type);
	}

	public static boolean isNoteSectionFlagged(Document2 doc, long start,
			long len) {
		return ((NoteModel.NoteTypeOneModel) doc.getAreaDirector((short) 104)).isNoteBoundary(
				doc, start, len);
	}

	public static boolean isNoteFootRangeFlagged(Document2 doc, long start,
			long len) {
		return ((NoteModel.NoteTypeTwoModel) doc.getAreaDirector((short) 105)).isNoteBoundary(
				doc, start, len);
	}

	/**
	 * 清空圆圈效果属性
	 */
	public static void clearCircleAttrs(Document2 doc, long start, long length) {
		STAttrStyleManager reader = doc.getAttributeStyleManager();
		SimpleAttributeSet newSet = new SimpleAttributeSet();
		reader.setCircle(newSet, null);
		reader.setCircledCharStyle(newSet, Integer.MIN_VALUE);
		reader.setCircledText(newSet, null);
		reader.setCircleSize(newSet, 0);

		doc.setLeafAttributes(start, length, newSet);
	}

	public static int getSheetRowIndex(Document2 doc, long offset) {
		int dex = getRangeRow2(doc, offset);
		DoorsRecord calculate = doc.getIterator(offset)
				.getRangeSheet(offset);
		return AuxSheetUtil.getRowCount(calculate, dex); // choice: getRowIndex read as getRowCount (cells in the area row; NoteModel takes it as its row count and count - 1 as the last index)
	}

	protected static void refreshHeaderArea(Document2 doc, long start) {
		((HeaderFooterBase) doc.getAreaDirector((short) 102)).refresh(doc, start);
		AreaDirector selSections = (AreaDirector) doc
				.getAreaDirector((short) 101);
		selSections.refresh(doc, start);
	}

	/**
	 * 判断指定点是否节首段落
	 * 
	 * @param doc
	 *            指定文档
	 * @param start
	 *            指定点
	 * @return 返回指定点是否段落节首，true为表示节首点
	 */
	public static boolean isSectionAreaFlagged(Document2 doc, long start) {
		return ((AreaDirector) doc.getAreaDirector((short) 101)).isSectionStart(
				doc, start);
	}

	public static int getNoteIndexForArea(Document2 doc, long pos) {
		return ((HeaderFooterBase) doc
				.getAreaDirector(getAreaMask(pos) == 1152921504606846976L ? (short) 102
						: (short) 103)).getSlotIndex(doc, pos); // choice: indexAt read as getSlotIndex (the header/footer slot at pos; its only (Document2,long) int member)
	}

	public static boolean isHeaderAreaFlagged(Document2 doc, long start) {
		return ((HeaderFooterBase) doc.getAreaDirector((short) 102)).hasContent(doc,
				start); // choice: isSectionStart read as hasContent: collapseRange tests this where its twin deleteRange tests hasContent(doc, secpos)
	}

	public static int getNoteAreaIndex(Document2 doc, long lineStart) {
		Paragraph elem = doc.getLeaf(lineStart);
		int type = doc.getAttributeStyleManager().getNoteType(
				elem.getAttributes());
		if (type == 0) {
			return -1;
		}
		return ((NoteModel) doc
				.getAreaDirector(type == 2 ? (short) 104
						: (short) 105)).getNoteStartDistance(doc,
				lineStart);
	}

	public static int getNoteAreaOffset(Document2 doc, long lineStart) {
		Paragraph elem = doc.getLeaf(lineStart);
		int type = doc.getAttributeStyleManager().getNoteType(
				elem.getAttributes());
		if (type == 0) {
			return 0;
		}
		return ((NoteModel) doc
				.getAreaDirector(type == 2 ? (short) 104
						: (short) 105)).getNoteLength(doc, lineStart);
	}

	static public Paragraph getEndNoteAt(Document2 doc, long pos) {
		int areaValue = 0;
		if (getAreaMask(pos) == 0L) {
			areaValue = getNoteAreaIndex(doc, pos);
			if (areaValue < 0) {
				return null;
			} else if (pos - areaValue < 0) {
				return null;
			}
		}
		return doc.getEndNote(pos - areaValue);
	}

	static public Paragraph getFootNoteAt(Document2 doc, long pos) {
		int areaValue = 0;
		if (getAreaMask(pos) == 0L) {
			areaValue = getNoteAreaIndex(doc, pos);
			if (areaValue < 0) {
				return null;
			} else if (pos - areaValue < 0) {
				return null;
			}
		}
		return doc.getFootNote(pos - areaValue);
	}

	// ---- Document offsets: the top four bits name the story (0 main text, 1L << 60 headers,
	// 2L << 60 footers, 3L << 60 footnotes, 4L << 60 endnotes, 5L << 60 text boxes and comments),
	// bits 32 to 59 the object inside that story, the low 32 bits the place in it.

	/** The story bits of an offset. */
	public static long getAreaMask(long pos) {
		return pos & 0xF000000000000000L;
	}

	/** The index of the paragraph at pos, counted from the first paragraph of its story (0 = first). */
	public static int getParaIndex(Document2 doc, long pos) {
		return doc.getParagraphIndex0(pos);
	}

	public static int getParagraphIndex(Document2 doc, long pos) {
		return doc.getParagraphIndex0(pos);
	}

	/** The index-th paragraph of the story that pos lies in. */
	public static Paragraph getParagraph(Document2 doc, long pos, int index) {
		return doc.getParagraph0(pos, index);
	}

	/** The row index of the first paragraph of the story that pos lies in. */
	public static int getFirstParaIndex(Document2 doc, long pos) {
		return ElementFactory.findRowIndexByOffset(doc, doc.getAreaStartOffset(pos));
	}

	/** One past the row index of the last paragraph of the story that pos lies in. */
	public static int getEndParaIndex(Document2 doc, long pos) {
		return getFirstParaIndex(doc, pos) + doc.getParagraphCount0(pos);
	}

	/** The start offset of the paragraph holding pos. */
	public static long getParagraphStart(Document2 doc, long pos) {
		Paragraph p = doc.getParagraph(pos);
		return p == null ? pos : p.getStartOffset(doc);
	}

	/** The section element holding pos. */
	public static Paragraph getSectionElement(Document2 doc, long pos) {
		return doc.getSection(pos);
	}

	/** The paragraph (frame) holding pos, null outside the document. */
	public static Paragraph getFrameElement(Document2 doc, long pos) {
		return doc.getParagraph(pos);
	}

	/**
	 * Runs are (start, length, attribute) triples in ascending start order. Answers the run that
	 * holds position: the first run for a position before it, the last one for a position past it.
	 */
	public static int findRunIndex(int[] runs, int position) {
		int lo = 0;
		int hi = runs.length / 3 - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (runs[mid * 3] <= position) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	/** A copy of runs in which the count entries from from are replaced by insert. */
	public static int[] spliceRuns(int from, int count, int[] insert, int[] runs) {
		int[] result = new int[runs.length - count + insert.length];
		System.arraycopy(runs, 0, result, 0, from);
		System.arraycopy(insert, 0, result, from, insert.length);
		System.arraycopy(runs, from + count, result, from + insert.length, runs.length - from - count);
		return result;
	}

	// The same story bits under the names the callers use.

	/** The number of the story of an offset (its top four bits): 0 main text, 1 headers ... */
	public static int getAreaIndex(long pos) {
		return (int) (pos >>> 60);
	}

	// ---- sections, paragraphs and stories of a document, under the names the callers use

	public static int getSectionIndexAt(Document2 doc, long pos) {
		return doc.getSectionIndex(pos);
	}

	public static int getSectionIndexOf(Document2 doc, long pos) {
		return doc.getSectionIndex(pos);
	}

	/** Number of sections of the story that pos lies in. */
	public static int getSectionCountOf(Document2 doc, long pos) {
		return doc.getSectionCount(pos);
	}

	public static Paragraph getParagraphAt(Document2 doc, long pos) {
		return doc.getParagraph(pos);
	}

	public static int getRowIndexAt(Document2 doc, long pos) {
		return ElementFactory.findRowIndexByOffset(doc, pos);
	}

	public static int getParagraphIndexAt(Document2 doc, long pos) {
		return doc.getParagraphIndex0(pos);
	}

	/** Number of paragraphs of the story that pos lies in. */
	public static int getParagraphCount(Document2 doc, long pos) {
		return doc.getParagraphCount0(pos);
	}

	/** The end of the story that pos lies in. */
	public static long getAreaLimit(Document2 doc, long pos) {
		return doc.getAreaEndOffset(pos);
	}

	/**
	 * Whether the range from start over length takes in part of a table: a table overlaps it
	 * without holding the whole range (a range inside one table does not cross it).
	 */
	public static boolean crossesTable(Document2 doc, long start, long length) {
		long end = start + length;
		java.util.ArrayList<app.table.model.TableModel> tables = emo.interfacekit.table.TableUtils.getTableList(doc);
		for (int i = 0, n = tables == null ? 0 : tables.size(); i < n; i++) {
			app.table.model.TableModel table = tables.get(i);
			long tStart = table.getStartOffset();
			long tEnd = table.getEndOffset();
			if (tStart < end && tEnd > start && !(tStart <= start && end <= tEnd)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the range from start over length takes in a text box: a shape anchored in the range
	 * whose editor is a text object (as WPShapeUtil.getListFirstTextObject tells text boxes).
	 */
	public static boolean crossesTextBox(Document2 doc, long start, long length) {
		emo.drawing.shape.ShapeObject[] shapes = emo.wp.funcs.wpshape.WPShapeUtil.getAllObjects(doc, start,
				start + length);
		for (int i = 0, n = shapes == null ? 0 : shapes.length; i < n; i++) {
			if (shapes[i] != null && !shapes[i].isGroup()
					&& shapes[i].getEditor() instanceof app.wp.control.TextObject) {
				return true;
			}
		}
		return false;
	}

	/** Whether the document has a header or a footer. */
	public static boolean hasHeaderFooter(Document2 doc, long pos) {
		return doc.getHeaderCount() > 0 || doc.getFooterCount() > 0;
	}

	/** Lays the whole main story out again after a change of styles. */
	public static void refreshDocument(Document2 doc) {
		queryNoteRangeStart(doc);
	}

	// ---- creating elements

	/** A paragraph element over [start, end) with the attributes of attr (the defaults when null). */
	public static Paragraph createParagraph(Document2 doc, AttributeSet2 attr, long start, long end) {
		return emo.simpletext.model.ElementFactory.createElementFromRange(doc, attr, start, end);
	}

	/** A paragraph element over [start, end) with the pooled attributes attrId and the other attributes. */
	public static Paragraph createParagraph(Document2 doc, long start, long end, int attrId, short[] others) {
		return emo.simpletext.model.ElementFactory.createElementWithAttrs(doc, start, end, attrId, others);
	}

	/** A story element (header, footer, note area ... of the given type) over paragraph rows start to end. */
	public static Paragraph createAreaParagraph(Document2 doc, AttributeSet2 attr, int start, int end, short type) {
		return emo.simpletext.model.ElementFactory.createComposeElement(doc, attr, start, end, type);
	}

	/** The same with the pooled attributes attrId. */
	public static Paragraph createAreaParagraph(Document2 doc, AttributeSet2 attr, int start, int end, short type,
			int attrId) {
		return emo.simpletext.model.ElementFactory.newComposeElement(doc, attrId, start, end, type);
	}

	/** The root paragraph (main text, header/footer, note... story) that holds pos. */
	public static Paragraph getRootElement(Document2 doc, long pos) {
		return doc.getRoot(pos);
	}

    /**
     * The bookmarks lying wholly inside [start, start + length]; an empty array when there are none.
     */
    public static emo.wp.funcs.bookmark.Bookmark[] findMarksInRange(Document2 doc, long start, long length) {
        // choice: the "marks" a replace warns about are read as the bookmarks of the range
        emo.wp.funcs.bookmark.Bookmark[] marks = null;
        if (doc != null && doc.existHandler(0)) {
            marks = ((emo.wp.funcs.bookmark.BookmarkHandler) doc.getHandler(0)).getAllBookmarks(start, start + length);
        }
        return marks != null ? marks : new emo.wp.funcs.bookmark.Bookmark[0];
    }
}
