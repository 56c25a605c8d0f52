package emo.wp.layout;

import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontConstants;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.font.FontNameUtil2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.shape.TextArtShape;
import emo.editor.control.EditableObject;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextSegment;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class WatermarkDialogs extends FontNameUtil2 {
	/**
	 * 根据文字批注的开始/结束位置调整插入点和选择范围
	 */
	public static int adjustCommentCaret(STWord bw, Document2 doc, EditorControl caret, long start, long end) {
		int result = 0;

		EditableObject[] textCom = ((CommentHandler) doc.getHandler(3))
				.getWordComments(start, end);
		long tcs = 0; // 批注开始位置
		long tcsID; // 批注位置索引
		long tce = 0; // 批注结束位置
		if (textCom == null || textCom.length <= 0) {
			tcs = 0;
		} else {
			tcsID = textCom[0].getStartPosition();
			tcs = doc.getPosition((int) tcsID); // 批注开始位置
			tcsID = textCom[0].getEndPosition();
			tce = doc.getPosition((int) tcsID); // 批注结束位置
		}
		if (end >= tce) {// 选择范围在批注之后
			if (tce - tcs == 1) {
				caret.setDot(tce);
				if (start != tcs) {
					caret.moveDot(tce + 1); // 选择位置索引
					result = 1;
				} else {
					caret.moveDot(tce);
				}
			} else {
				caret.setDot(start);
				if (tcs == tce) {
					caret.moveDot(end);
				} else {
					caret.moveDot(tce);
				}
			}
		}
		return result;
	}
	public static EditableObject findCommentAt(STWord bw, Document2     doc, long     offset) {
		Paragraph para = WpTextUtils.getSectionElement(doc, offset); // choice: getSectionElement takes the offset and asks doc.getSection itself
		long start = para.getStartOffset(doc);
		long end = para.getEndOffset(doc);
		
		DoorsRecord auxSheep = doc.getAuxSheet();
		ParagraphView paragraph = ViewUtil.findViewAtOffset(bw, start);
		if (paragraph == null) {
			return null;
		}

		List chars = paragraph.getStyle().collectColumns(new ArrayList(10), paragraph); // choice: collectColumns gathers the aux-sheet row 49 object ids of the track lines, the ids read back below
		int index = chars.size();

		// 从后向前查找该范围内的批注对象
		while (--index >= 0) {
			EditableObject obj = (EditableObject) AuxSheetUtil
					.getValue(auxSheep, 49, ((Integer) chars.get(index)).intValue());
			if (obj != null) {
				long anchorPos = doc.getPosition(obj.getPositionID());
				if (anchorPos <= end && anchorPos >= start && obj.getTextObject() != null
						&& obj.getLayoutType() != 6) {
					return obj;
				}
			}
		}

		return null;
	}

	public static List getCircledCharInfo(STWord bw) {
		long[] selInfo = bw.getSelectionArray2();
		WPDocument doc = (WPDocument) bw.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();

		List circledCharInfo = new Vector(3);
		// 取出当前字符属性集
		long pos = selInfo[2];
		Paragraph charLeaf = doc.getLeaf(pos);
		AttributeSet2 charLeafAttri = charLeaf.getAttributes();

		// 没有被选择，或并排字符无法添加圈
		if (selInfo[2] == selInfo[3] || asm.isUnitedChar(charLeafAttri)
				|| asm.getPinYin(charLeafAttri) != null || asm.isAutoshape(charLeafAttri)) {
			return null;
		}

		EditorControl caret = bw.getCaret();

		// 超链接
		if (asm.getHyperLink(charLeafAttri) != null) {
			long start = doc.getLeafStartOffset(selInfo[2]);
			long end = doc.getLeafEndOffset(selInfo[2]);
			if (start == end)
				end = doc.getLeafEndOffset(selInfo[2] - 1);
			if (selInfo[3] >= end - 1 && selInfo[2] <= start)
				return null;
		}
		// 域
		else if (asm.isField(charLeafAttri)) {
			FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
			emo.simpletext.segment.TextSegment inFieldRange = fieldHandler.getInsideField(pos, true);
			long start = inFieldRange.getStartOffset(doc);
			long end = inFieldRange.getEndOffset(doc);
			if (selInfo[3] >= end - 1 && selInfo[2] <= start)
				return null;
		} else {
			long end = doc.getParagraph(pos).getEndOffset(doc);
			if (selInfo[3] > end) {
				caret.setOffset(end);
				selInfo[3] = end;
			}
		}

		// 跨批注的字符，则根据记录批注的字符和字符的总角色数调整插入点
		int offset = 0;
		if (AuxSheetUtil.getCount(doc.getAuxSheet(), 65) > 0) {
			offset = adjustCommentCaret(bw, doc, caret, selInfo[2], selInfo[3]);
		}

		// 带圈字符
		String text = null;
		int type = 0;
		char circle = 0;
		if (asm.getCircledCharStyle(charLeafAttri) > 0) {
			long textEnd = charLeaf.getLength(doc);
			text = doc.getTextString(pos, textEnd);
			type = asm.getCircledCharStyle(charLeafAttri);
			circle = asm.getCircle(charLeafAttri).charAt(0);
		}
		// 一般字符
		else {
			text = getLeadingText(bw);
			type = 1;
			circle = '\u25CB';
		}

		caret.setSelection(pos + offset, pos + offset + text.length(),false);

		circledCharInfo.add(0, text);
		circledCharInfo.add(1, Integer.valueOf(type));
		circledCharInfo.add(2, new Character(circle));

		return circledCharInfo;		

	}
	public static void fillCommentInfo(STWord bw, List commentInfo) {
		EditableObject obj = getCaretComment(bw);
		if (obj == null) {
			commentInfo.add(0, Integer.valueOf(0)); // 无批注对象
		} else if (obj.getKind() == 2) {// 艺术字批注
			TextArtShape shape = (TextArtShape) obj.getShape();
			commentInfo.add(0, Integer.valueOf(2));
			commentInfo.add(1, shape.getAltText());
			commentInfo.add(2, shape.getFontName());
			commentInfo.add(3, Integer.valueOf(Math.round(shape.getTextSize())));

			AttributeTable flyTable = obj.getAttributeTable();
			int index = obj.getTypeCodeB();
			int offset = obj.getLevelValue(); // choice: the fill row, which ActionManager.formatWatermark stores with setLayer (setStrokeIndex) and the shape paints from (getTypeCodeB, getLevelValue); getIndex is the object id
			// 填充颜色
			commentInfo.add(4, FillAttrKit.getFillColorWithMode(flyTable, index, offset, (ColorScheme) null, 0, 1));
			int alpha = FillAttrKit.getFillAlphaValue(flyTable, index, offset);
			commentInfo.add(5, Boolean.valueOf(alpha == 50));

			// 角度
			float angle = obj.getRotationAngle();
			commentInfo.add(6, Boolean.valueOf(angle != 0.0F));

			// 阴影
			boolean ss = shape.isShadowed();
			commentInfo.add(7, Boolean.valueOf(ss));
		} else { // 图片批注
			PictureObject p = (PictureObject) obj.getObject(); // choice: the picture content of a watermark shape (WPShapeMediator.insertWaterMark takes a PictureObject)
			float baseSize = p.getImageWidth(); // choice: the image width, the 100% base that ActionManager.formatWatermark scales by size/100
			float extent = obj.getWidth(); // choice: the shape width (insertWaterMark resizes the shape to the scaled image; compared below with the paragraph width)
			int c = Math.abs(Math.round(extent / baseSize * 100.0F));
			commentInfo.add(0, Integer.valueOf(1));
			commentInfo.add(1, p.getPath()); // choice: the file that ActionManager.formatWatermark gives the picture (setPath(file), param entry 1)
			commentInfo.add(2, Integer.valueOf(c));
			commentInfo.add(3, Boolean.valueOf(p.getColorMode() == 3)); // choice: entry 3 is washout, which ActionManager.formatWatermark sets as setColorMode(3)

			// 图片宽度是否与段落可用宽度一致
			EditorControl caret = bw.getCaret();
			ParagraphView paragraph = ViewUtil.findViewAtOffset(bw,
					caret != null ? caret.getOffset() : 0L);
			if (paragraph == null) {
				commentInfo.add(4, Boolean.valueOf(false));
			} else {
				float paraExtent = paragraph.getWidth() - paragraph.getLeftInset() - paragraph.getRightInset();
				commentInfo.add(4, Boolean.valueOf(Math.abs(paraExtent - extent) <= 2.0F));
			}
		}
	}
	/**
	 * 当选择范围末端落在联合字符内部时，将末端调整到联合字符的边界
	 * 
	 * @param selInfo
	 *            当前选择范围
	 * @return long 调整后的选择范围
	 */
	public static long[] adjustSelectionBounds(STWord bw, long[] selInfo) {
		if (selInfo != null && selInfo[0] != selInfo[1]) {
			long end = selInfo[1];
			Document2 doc = bw.getDocument();

			if (((AttributeStyleManager) doc.getAttributeStyleManager())
					.isUnitedChar(doc.getLeaf(end))) {
				if (end > doc.getLeafStartOffset(end) && end < doc.getLeafEndOffset(end)) {
					end = selInfo[0] < selInfo[1] ? doc.getLeafEndOffset(end) : doc.getLeafStartOffset(end);
					selInfo[1] = end;
				}
			}
		}
		return selInfo;
	}
	/**
	 * 获得插入点批注对象
	 * 
	 * @return EditableOject 有批注则返回批注对象
	 */
	public static EditableObject getCaretComment(STWord bw) {
		if (bw == null)
			return null;
		// 判断周围是否有批注
		Document2 doc = bw.getDocument();
		int[] values = (int[]) (AuxSheetUtil.getValue(doc.getAuxSheet(),
				77, 1));
		if (values == null) // 无批注
			return null;

		return findCommentAt(bw, doc, bw.getCaret().getOffset());
	}	
	/**
	 * 若修改后的字符看不见，则自动调整字体
	 * 
	 * @param attr 当前属性
	 * @param text 修改后的字符
	 */
	public static void fixFontForText(Document2 doc, AttributeSet2 attr,
			String text) {
		if (replacingSelection || text == null || text.length() == 0 || attr == null) {
			return;
		}
		if ((text.length() == 1) && (text.charAt(0) == '\u000b')) {
			return;
		}
		if (!(attr instanceof SimpleAttributeSet))
			return;
		AttributeStyleManager asm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		if (FontConstants.traditionalSongFontNew.equals(asm.getAsiaName(attr))) {
			asm.setAsiaName(((SimpleAttributeSet) attr), "\u5b8b\u4f53");
		}
		char ch = text.charAt(0);
		int type = asm.getBoldItalicType(attr);
		if (FontNameUtil.isAsianChar(ch, true)) {
			String asiaName = asm.getAsiaName(attr);
			if (FontNameUtil.isSpecialScript(ch)) { // choice: the first-commit twin FontNameUtil2 (same font fallback passage) tests isSpecialScript and sets defaultFarEast
				asm.setFarEastScript(((SimpleAttributeSet) attr), FontNameUtil.defaultFarEast);
				asm.setLatinName(((SimpleAttributeSet) attr), asiaName);
			}
			if (!FontFileParseKit.canDisplay(asiaName, type, ch)) {
				if (FontNameUtil.isKana(ch)
						|| FontNameUtil.isFullWidthPunct(ch)) {
					asm.setAsiaName(((SimpleAttributeSet) attr), "Batang");
				} else if (FontNameUtil.isPunctuation(ch)) {
					asm.setAsiaName(((SimpleAttributeSet) attr), FontConstants.simplifiedSongExtendedFont);
					asm.setLatinName(((SimpleAttributeSet) attr), FontConstants.simplifiedSongExtendedFont);
					asm.setFarEastScript(((SimpleAttributeSet) attr), FontNameUtil.defaultFarEast);
				} else {
					asm.setAsiaName(((SimpleAttributeSet) attr),
							ThemeColors.fontNames[0]);
				}
			}
		} else {
			String latinName = asm.getLatinName(attr);
			if (!FontNameUtil.isSymbolFont(latinName)) { // choice: the FontNameUtil2 twin: a symbol Latin font is replaced for chars past 0xFF, another one when it cannot display the char
				if (!FontFileParseKit.canDisplay(latinName, type, ch)) {
					asm.setLatinName(((SimpleAttributeSet) attr), ThemeColors.fontNames[2]);
				}
			} else if ((char) (ch & 255) > 255) {
				asm.setLatinName(((SimpleAttributeSet) attr), ThemeColors.fontNames[2]);
			}
		}

		if (FontNameUtil.isFarEastTyped(text, 0)) {
			if (ContentTypeUtil.isComplexContentType(doc.getContentType())) {
				String complexName = asm.getLatinName(attr);
				asm.setComplexTextName(((SimpleAttributeSet) attr), complexName);
			} else {
				asm.setFarEastScript(((SimpleAttributeSet) attr), FontNameUtil.defaultFarEast);
			}
		}
	}	
	/**
	 * 调整选择范围，包括超链接、大批注、脚注、尾注、域、拼音
	 */
	public static void expandSelection(STWord pw) {
		long[] cursorOffset = pw.getSelectionArray(); // 拖动选择选区

		// 初始化复合事务
		pw.initActiveCompoundEdit();

		if (cursorOffset != null) {
			long cursorOffsetStart = cursorOffset[2]; // 文档物理位置
			long cursorOffsetEnd = cursorOffset[3];

			EditorControl caret = pw.getCaret();
			Document2 doc = pw.getDocument();
			Paragraph p = doc.getParagraph(cursorOffsetStart);
			Paragraph charLeaf = doc.getLeaf(cursorOffsetStart); // 当前位置处的字符
			AttributeStyleManager asm = (AttributeStyleManager) doc
					.getAttributeStyleManager();
			boolean isField = asm.isField(charLeaf); // 判断是否是域
			boolean isLink = asm.getHyperLink(charLeaf) != null; // 是否是超链接
			boolean isPinyin = null != asm.getPinYin(charLeaf); // 是否是拼音

			if (!isField && !isPinyin && !isLink || asm.isUnitedChar(charLeaf)) {
				// 一般字符或联合字符
				cursorOffsetEnd = doc.getLeafEndOffset(cursorOffsetStart);
				if (cursorOffsetEnd <= cursorOffset[3]) {
					Paragraph nextLeaf = doc.getLeaf(cursorOffsetEnd + 1);
					// 后面连接域或联合字符时，范围停在当前字符末尾
					if (!asm.isField(nextLeaf) && !asm.isUnitedChar(nextLeaf)) {
						long paraEnd = p.getEndOffset(doc);
						if (cursorOffsetEnd < paraEnd
								&& cursorOffset[3] < paraEnd) {
							cursorOffsetEnd = cursorOffset[3];
						} else {
							// 选择范围末端不能包含段落结束符
							cursorOffsetEnd = paraEnd - 1;
						}
					}
				} else { // 选择范围末端不能包含软回车等控制字符
					cursorOffsetEnd = cursorOffset[3];
					long cursorEndPos = cursorOffsetEnd - 1;
					char scp = doc.getChar(cursorEndPos);
					if (scp >= '\n' && scp <= '\u000f') {
						cursorOffsetEnd = cursorEndPos;
					}
				}
			} else { // 域、超链接或拼音
				long start = doc.getLeafStartOffset(cursorOffsetStart);
				long end = doc.getLeafEndOffset(cursorOffsetStart);
				if (start == end) {
					end = doc.getLeafEndOffset(cursorOffsetStart - 1);
				}
				if (start == cursorOffsetStart && end <= cursorOffset[3]) {
					cursorOffsetEnd = cursorOffsetStart;
				}
			}// 完成域，拼音等调整范围
			long length = cursorOffsetEnd - cursorOffsetStart;
			Paragraph[] detailNotes = WpTextUtils.getEndNotesInRange(doc,
					cursorOffsetStart, length); // choice: the other note kind beside getFootNotesInRange, as the first-commit twin CrossRefHandler:1381 pairs getEndNotesInRange with getFootNotesInRange over (start, length)
			Paragraph[] footNotes = WpTextUtils.getFootNotesInRange(doc, cursorOffsetStart,
					length);
			boolean isNote = false;
			long detailNotesPos = -1;
			long footNotesPos = -1;
			if (detailNotes != null && detailNotes.length > 0) {
				detailNotesPos = ((ComposeElement) detailNotes[0])
						.getLocation(doc);
				isNote = true;
			}
			if (footNotes != null && footNotes.length > 0) {
				footNotesPos = ((ComposeElement) footNotes[0]).getLocation(doc);
				isNote = true;
			}
			if (isNote) {
				// 小批注
				if (detailNotesPos < 0)
					detailNotesPos = -1;
				// 脚注和尾注
				if (footNotesPos >= 0)
					detailNotesPos = Math.min(detailNotesPos, footNotesPos);
				if (detailNotesPos >= 0)
					cursorOffsetEnd = detailNotesPos;
			}
			// 大批注
			ElementCursor path = doc.getLeafPath(cursorOffsetStart);
			ElementCursor endPath = path;
			long nextPos = -1;
			while (true) {
				if (path == null || path.getEndOffset() > cursorOffsetEnd) {
					nextPos = -1;
					break;
				}
				Paragraph searchP = path.getElement();
				if (doc.getAttributeStyleManager()
						.getNoteType(searchP) != 0) {
					nextPos = path.getStartOffset2();
					break;
				}

				path = path.next();
				if (path == null) {
					nextPos = -1;
					break;
				}
				endPath = path;
			}
			ElementCursor.recycle(endPath);
			// 有批注
			if (nextPos != -1) {
				if (nextPos < cursorOffsetStart) {
					cursorOffsetStart = nextPos;
				}
				cursorOffsetEnd = nextPos;
			}

			if (isLink && isField) {
				caret.setDot(cursorOffsetStart);
			} else {
				if (AuxSheetUtil.getCount(doc.getAuxSheet(), 65) > 0) {
					adjustCommentCaret(pw, doc, caret, cursorOffsetStart, cursorOffsetEnd);
				} else {
					caret.setDot(cursorOffsetStart);
					if(cursorOffsetStart != cursorOffsetEnd)
						caret.moveDot(cursorOffsetEnd);
				}
			}

		}
	}
	

	/**
	 * 初始化复合事务
	 */
	public static void beginCompoundEdit(STWord bw) {
		bw.initActiveCompoundEdit();
	}	
	private static String getLeadingText(STWord bw) {
		WPDocument doc = (WPDocument) bw.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		long pos = bw.getSelectionStart();
		AttributeSet2 attr = doc.getLeaf(pos).getAttributes();
		AttributeSet2 paraAttr = doc.getParagraph(pos).getAttributes();
		TextSegment seg = doc.getText(pos, bw.getSelectionEnd() - pos); // choice: the document's own getText(offset, length) gives the text segment of the selection
		String text = (seg != null ? seg.toString() : "");
		if (text.length() > 1) {
			boolean isFarEast = asm.isFarEastScript(attr, paraAttr);
			String first = text.substring(0, 1);
			String second = text.substring(1, 2);
			// 如果第一个或第二个字符为远东字符，则只取第一个字符
			if (FontNameUtil.isAsianChar(first.charAt(0), isFarEast)
					|| FontNameUtil.isAsianChar(second.charAt(0), isFarEast)) {
				text = first;
			} else {
				text = text.substring(0, 2); // 否则取前面两位
			}
		}
		return text.replaceAll("[\t\n\r]", " ");
	}
	
}
