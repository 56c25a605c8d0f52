package emo.fc.export;

import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Document2;
import emo.book.text.model.Paragraph;
import emo.commonkit.font.FontNameUtil;
import emo.doc.attr.core.DefaultAttrs;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.WpTextUtils;
import java.util.Vector;
import orge.dom4j.Element;

public abstract class AbstractUofWriter {

	/** 写出模式 */
	protected int mode;

	protected IntHashtable2 styleCache;

	private Vector<String> bookmarkTexts;

	private IntArrayList bookmarkStores;

	private int indentLevel;

	/** 当前文字段的类型: 0 文字, 1 空格, 2 以上为特殊字符 */
	private int charCount;

	private AttributeSet2 paraAttributes;

	private Vector<Long> linkOffsets;

	private boolean closeRequested;

	private Vector<Long> bookmarkStarts3;

	private Vector<Long> bookmarkEnds3;

	private TableCursor attrFactory;

	private int elementCount2;

	private int pendingRevisionCount;

	protected Document2 context;

	protected STAttrStyleManager styleManager;

	protected Vector<Long> fieldOffsets;

	protected int columnCount;

	protected FieldEntry currentEntry;

	protected Vector<FieldEntry> fieldStack;

	protected boolean isInline;

	protected String currentText;

	private Vector<String> styleNames = new Vector<String>();
	
	protected AttributeSet2 currentStyle = new SimpleAttributeSet(
			DefaultAttrs.defaults);
	
	private long lastOffset;

	private Vector<int[]> intArrayList;

	private IntArrayList composeBuffer;
	
	private void writeTableCell(Element paretEle, DoorsRecord record, SheetView sv, int row,
			int col, int offset, int paraCount, TextStyle style,
			CellRange range, boolean override, boolean indefineCell, int[] leftspace, TextStyle dftStyle) {

		Element cellEle = XmlElementUtil.addChildElement(paretEle, "单元格", "t0148");
		Element cellProEle = XmlElementUtil.addChildElement(cellEle, "单元格属性", "t0149");
		
		try {

			// 单元格属性的设置
			int wid = sv.getAttr(row, col, 16265);
			if(wid != Integer.MAX_VALUE && wid >0){
				String wType;
				String wContent;
				Element wEle = XmlElementUtil.addChildElementWithAttr(
						cellProEle, "宽度", "t0150", "绝对值 相对值");
				if(!override){
					// An absolute width is capped at 1584000 units before the divide by 1000, so
					// at most 1584.0 is written. A relative width is capped at 100000, which gives
					// 100.0.
					int temp = CellUtil.toUnit(wid);
					wType = "绝对值";
					wContent = Float.toString((temp > 1584000 ? 1584000 : temp) / 1000f);
				}else{
					wType = "相对值";
					wid = (wid > 100000 ? 100000 : wid);
					wContent = Float.toString( wid/ 1000f);
				}
				XmlElementUtil.addAttribute(wEle, "t0150",
						wType, wContent);
			}

			Element allEle = XmlElementUtil.addChildElementWithAttr(
					cellProEle, "单元格边距", "t0151", "上 左 右 下");
			
			int shion = sv.getAttr(row, col, 16267);
			if(shion == 0){
				String subContent = "0";
				if(style.hasKerning){
					subContent = Float.toString( CellUtil.toUnit(style.kerning) / 1000f);
				}
				XmlElementUtil.addAttribute(allEle, "t0151", "上", subContent);
				XmlElementUtil.addAttribute(allEle, "t0151", "左",
						style.hasRotation ? Float.toString(CellUtil.toUnit(style.rotation) / 1000f) : "0");
				XmlElementUtil.addAttribute(allEle, "t0151", "右",
						style.hasScale ? Float.toString(CellUtil.toUnit(style.scale) / 1000f) : "0");
				XmlElementUtil.addAttribute(allEle, "t0151", "下",
						style.hasOffset ? Float.toString(CellUtil.toUnit(style.offset) / 1000f) : "0");
			}else if(leftspace != null && leftspace.length > 0){
				XmlElementUtil.addAttribute(allEle, "t0151", "上", Float.toString(leftspace[0] / 1000f));
				XmlElementUtil.addAttribute(allEle, "t0151", "左", Float.toString(leftspace[1] / 1000f));
				XmlElementUtil.addAttribute(allEle, "t0151", "右", Float.toString(leftspace[3] / 1000f));
				XmlElementUtil.addAttribute(allEle, "t0151", "下", Float.toString(leftspace[2] / 1000f));
			}

			// 结束行列(不含)
			int fRow = row + 1, fCol = col + 1;
			// Spans are emitted only when greater than 1. fRow and fCol are exclusive ends: a 2x3
			// merge at (5,1) gives fRow 7 and fCol 4 for border lookup.
			int rowSpan, colSpan;
			if (range != null) {
				rowSpan = range.getRowCount();
				fRow = (rowSpan > 1 ? row + rowSpan : fRow);
				colSpan = range.getColumnCount();
				fCol = (colSpan > 1 ? col + colSpan : fCol);
			} else {
				rowSpan = 1;
				colSpan = 1;
			}
			TextStyle sheetStyle = attrFactory.indexOf(sv.getDefaultStyle());
			writeCellBorders(cellProEle, style, sheetStyle, col, row, paraCount, offset, record, indefineCell, fCol, fRow);

			writeFillPattern(cellProEle, style, false);

			// -1 marks that neither the cell style nor the default style gives a direction. Any
			// out-of-range value falls back to index 0, so the array lookup stays in bounds.
			int vri = -1;
			if (style.hasTextDirection) {
				vri = style.textDirection;
				vri = (vri < UofConstants.verticalAlignments.length && vri >= 0 ? vri
						: 0);
			} else if(dftStyle != null && dftStyle.hasTextDirection){
				vri = dftStyle.textDirection;
				vri = (vri < UofConstants.verticalAlignments.length && vri >= 0 ? vri
						: 0);
			}
			vri = (vri == -1 ? 0 : vri);

            Element vriAlignEle = XmlElementUtil.addChildElement(cellProEle, "垂直对齐方式", "t0154");
            XmlElementUtil.addText(vriAlignEle
                    , UofConstants.verticalAlignments[vri]);

			if (rowSpan > 1) {
				XmlElementUtil.addAttribute(
						XmlElementUtil.addChildElementWithAttr(cellProEle, "跨行", "t0155", "值"),
						"t0155", "值", Integer.toString(rowSpan));
			}
			if (colSpan > 1) {
				XmlElementUtil.addAttribute(
						XmlElementUtil.addChildElementWithAttr(cellProEle, "跨列", "t0156", "值"),
						"t0156", "值", Integer.toString(colSpan));
			}
	
			boolean keepBol = (style.hasKeepTogether && style.keepTogether ? true
					: false);
			XmlElementUtil.writeBooleanAttr(cellProEle, "自动换行", "t0157", "值",
					keepBol);

			boolean hideBol = (style.hasHideFlag && style.hidden ? true
					: false);
			XmlElementUtil.writeBooleanAttr(cellProEle, "适应文字", "t0158", "值",
					hideBol);

			// Only values 1..7 write a diagonal header. The value is shifted down by one to index
			// numberingStyleNames.
			int rotOrient = sv.getAttr(row, col, 16270);
			if (rotOrient > 0 && rotOrient <= 7) {
				Element rotateEle = XmlElementUtil.addChildElementWithAttr(cellProEle, "斜线表头", "t0215",
						"类型");
				XmlElementUtil.addAttribute(
						rotateEle, "t0215", "类型",
						UofConstants.numberingStyleNames[rotOrient - 1]);
			}
		} catch (Exception e1) {
			ShapeUtil.logException(e1);
		}

		Object obj = TableUtils.getCellValue(sv, row,
				col);

		if (obj instanceof CellRange && record != null) {
			CellRange childRange = (CellRange) obj;
			int start = childRange.getStartRow();
			int rowsApaned = childRange.getRowCount();
			Object[] rowDatas;
			int cellNum;
			for (int i = start, end = start + rowsApaned; i < end; i++) {
				rowDatas = record.getRowData(i);
				cellNum = record.getRowFlag(i);
				// For the last row of a nested range, lastOffset is set to the end of that row:
				// the start of the first element plus the lengths of the following runs, up to the
				// first null. It is reset to -1 after each row, so it applies to that one row
				// only.
				if (i == end - 1) {
					TextRangeElement lastCell = (TextRangeElement) (rowDatas[0]);
					lastOffset = lastCell.getStartOffset(context);
					for (int k = 1, l = rowDatas.length; k < l
							&& rowDatas[k] != null; k++) {
						TextLeafElement iRun = (TextLeafElement) (rowDatas[k]);
						lastOffset += (long) iRun.length();
					}

				}
				writeParagraphs(cellEle, rowDatas, cellNum, null, null);
				lastOffset = -1l;
			}
		}
	}

	private void writeLinkField(Element ctxEle, AttributeSet2 as, int index, int type){
		if(type == 0){
			// 开始域
			writeSectionStart(ctxEle, "Link", false);
			Element ele = addFieldCodeParagraph(ctxEle);
			// The text and store entries are removed at the same index as the start offset just
			// removed by writeBookmarkEdge. The three lists must stay index-aligned.
			String linkSrc = bookmarkTexts.elementAt(index);
			int isRemove = bookmarkStores.get(index);
			bookmarkTexts.removeElementAt(index);
			bookmarkStores.removeAt(index);
			StringBuffer temp = new StringBuffer("LINK Word.Document.8 \"");
			
			StringBuffer sb = new StringBuffer();
			// Backslashes in the link path are doubled so that the field code keeps them literal.
			// For example, C:\a becomes C:\\a.
			for (int j = 0,k=currentText.length(); j < k; j++) {
				char ch = currentText.charAt(j);
				if (ch == '\\') {
					sb.append('\\');
				}
				sb.append(ch);
			}
			
			temp.append(sb).append("\" ")
					.append(linkSrc)
					.append((isRemove == 1 ? " \\a \\r" : " \\a \\t"));
			
			Element temps = XmlElementUtil.addChildElement(ele, "句", "t0085");
			elementCount2 ++;
			writeStyleRef(temps, as);
			writeTextString(temps, temp.toString());
		}else if(type == 1){
			// 结束域
			endDomain(ctxEle);
			// The close request is cleared only once no pending link end offsets remain.
			if(bookmarkEnds3.size() == 0){
				closeRequested = false;
			}
		}
	
	}
	
	/**
	 * type 0:start 1:end
	 * */
	private void writeBookmarkEdge(Element paretEle, AttributeSet2 as, long offerset, int type){
		if (type == 0) {
			int m = bookmarkStarts3.size();
			// Only the first matching offset is handled per call. Its index is passed on, so the
			// parallel lists shrink together.
			for (int i = 0; i < m; ++i) {
				if (offerset == bookmarkStarts3.elementAt(i)) {
					bookmarkStarts3.removeElementAt(i);
					writeLinkField(paretEle, as, i, 0);
					break;
				}
			}
		} else if (type == 1) {
			int n = bookmarkEnds3.size();
			for (int i = 0; i < n; ++i) {
				if (offerset == bookmarkEnds3.elementAt(i)) {
					bookmarkEnds3.removeElementAt(i);
					writeLinkField(paretEle, as, i, 1);
					break;
				}
			}
		}
	}
	
	/**
	 * @param type
	 *            0 带圈字符, 1 合并字符
	 */
	private void writeEquation(Element paretEle, AttributeSet2 s, String kind, int type) {

		try {
			writeSectionStart(paretEle, "Eq", false);
			Element ele = addFieldCodeParagraph(paretEle);
			if (type == 0) {
				String circle = styleManager.getCircle(s);
				float fontSize = styleManager.getFontSize(s, paraAttributes);

				// 第一部分
				Element temps = XmlElementUtil.addChildElement(
						ele, "句", "t0085");
				elementCount2++;
				int[] info = styleManager.getRevision(s);
				if(info == null || !writeRevisions(temps, info, s)){
					writeStyleRef(temps, s);
				}
				writeTextString(temps, "eq \\o\\ac(");
				// 第二部分
				temps = XmlElementUtil.addChildElement(ele, "句",
						"t0085");
				elementCount2++;
				
				// Circled style 2 shrinks the enclosing symbol by the circle size and lowers it by
				// 2. Style 1 instead divides the font size of the enclosed text by that size.
				if (styleManager.getCircledCharStyle(s) == 2) {
					SimpleAttributeSet as = new SimpleAttributeSet(s, context);
					styleManager.setCharPositionType(as, 2);
					styleManager.setCharPosition(as, -2f);
					styleManager.setFontSize(as,fontSize*styleManager.getCircleSize(s));
					if(info == null || !writeRevisions(temps, info, as)){
						writeStyleRef(temps, as);
					}
				}else{
					if(info == null || !writeRevisions(temps, info, s)){
						writeStyleRef(temps, s);
					}
				}
				writeTextString(temps, circle);
				// 第三部分
				String temp = ","+kind+")";
				temps = XmlElementUtil.addChildElement(ele, "句",
						"t0085");
				elementCount2++;
				if (styleManager.getCircledCharStyle(s) == 1) {
					SimpleAttributeSet as = new SimpleAttributeSet(s, context);
					fontSize = fontSize/styleManager.getCircleSize(s);
					styleManager.setFontSize(as,fontSize);
					
					if(info == null || !writeRevisions(temps, info, as)){
						writeStyleRef(temps, as);
					}
				}else{
					if(info == null || !writeRevisions(temps, info, s)){
						writeStyleRef(temps, s);
					}
				}
				writeTextString(temps, temp);
			} else if (type == 1) {
				Element temps;
				String left = kind, right;
				// 上方文字长度
				int ind = (int) styleManager.getUnitedCharAboveLength(s);

				// The text splits at the above-length only when it lies strictly inside the text.
				// Otherwise all of the text goes above, and a full-width space goes below.
				if (ind < kind.length() && ind > 0) {
					left = kind.substring(0, ind);
					right = kind.substring(ind);
				} else {
					right = "\u3000";
				}
				String temp;
				// 提升位置
				float unitedFontSize = styleManager.getUnitedCharFontSize(s);
				int fontSize = (int) unitedFontSize;
				// The lower line is raised by the ceiling of fontSize/3. For example, size 10
				// gives \do 4, and size 9 gives \do 3.
				temp = "eq \\o(\\s\\up "+fontSize+"("+left+"),"+"\\s\\do "+(fontSize%3==0 ? fontSize/3 : fontSize/3+1)+"("+right+")"+")" ;

				temps = XmlElementUtil.addChildElement(ele, "句",
						"t0085");
				elementCount2++;
				SimpleAttributeSet as = new SimpleAttributeSet(s, context);
				// kind must be non-empty here, since charAt(0) is read to choose the Asian or the
				// Latin font.
				if (FontNameUtil.isAsianChar(left.charAt(0))) {
					styleManager.setAsiaName(as, styleManager.getUnitedAsiaFontName(s));
					styleManager.setFarEastScript(as, true);
				} else {
					styleManager.setLatinName(as, styleManager.getUnitedLatinFontName(s));
					styleManager.setFarEastScript(as, false);
				}
				styleManager.setFontSize(as, unitedFontSize);
				styleManager.setCharZoom(as, styleManager.getUnitedCharZoom(s));
				int[] info = styleManager.getRevision(as);
				if(info == null || !writeRevisions(temps, info, as)){
					writeStyleRef(temps, as);
				}
				writeTextString(temps, temp);
			}
			// 域尾巴
			endDomain(paretEle);

		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}
	
	/**
	 * 写入段落属性及式样引用
	 * @param prtEle
	 * @param doc
	 * @param isSaveAs
	 */
	private void writeParagraphStyle(Element prtEle, AttributeSet2 doc, boolean isSaveAs) {
		Element ele = XmlElementUtil.addChildElementWithAttr(prtEle, "段落属性", "t0052", "式样引用");

		int i = styleManager.getBasedStyle(doc);
		// In mode 2 a missing or zero base style falls back to 1. Outside save-as, a negative
		// index becomes 0, so a style reference is always written in those cases.
		if(i <= 0 && mode == 2){
			i = 1;
		}
		if(!isSaveAs && i < 0){
			i = 0;
		}
		
		if (i >= 0) {
			String id = null;
			
			if(mode == 1){
			    // In mode 1 the style attributes are built once per index and then reused from
			    // styleCache.
			    currentStyle = (AttributeSet2) styleCache.get(i);
                if (currentStyle == null) {
                        SimpleAttributeSet as = new SimpleAttributeSet(styleManager.getStyle(i));
                        currentStyle = as;
                        styleCache.put(i, as);
                    }

                id = "id" + i;
                XmlElementUtil.addAttribute(
                        ele, "t0052", "式样引用",
                        id);
                    }
			else{
				short [] style = styleManager.getStyle(i);
				if (style == null) {
					style = DefaultAttrs.defaults;
				}
				currentStyle = new SimpleAttributeSet(style);
				if(mode == 2){
				id = ColorUtil.formatIdAttr(
					UofConstants.idAttributeNames[5], i);
				XmlElementUtil.addAttribute(
						ele, "t0052", "式样引用",
						id);
				}
			}
		}
		writeParaProperties(ele, doc, (String)null);

	}

	private void writeStackedEntry(Element paretEle, Paragraph userdata,
			long start) {
		if (columnCount > 0) {
			// The top of the field stack is at columnCount - 1. The field code is written as a run
			// that ends at start.
			currentEntry = fieldStack.elementAt(columnCount - 1);
			if (CellUtil.isFieldStart(currentEntry.ordinal)) {
				String temp = normalizeFieldCode(currentEntry.text);
				if (temp.length() > 0) {
					this.writeRun(paretEle, userdata, start - temp.length(),
							temp);
				}
			} else if (isInline
					&& currentEntry.ordinal == 66){
				convertHyperlink();
			}
		}
	}

	private void writeNoteBody(Element prtEle, ComposeElement note, boolean useFoot) {
		// The state is saved before the offset range is narrowed to the note, and restored after
		// it, so the outer range resumes.
		this.pushState(useFoot ? 3 : 4);
		this.selectRange(note.getStartOffset(
				(context)), note.getEndOffset(context));
		this.writeComposeElement(prtEle, (ComposeElement)note);
		this.restoreState();
	}

	/**
	 * @param	atvEle 父节点
	 * @param  isNote 脚注 true 尾注false
	 */
	private void writeNotes(Element atvEle, String string, long start, AttributeSet2 s, boolean isNote) {
        int i = string.length();
		// Note content is looked up only when the low bits of the start offset are zero. Otherwise
		// the chunk is written as plain text or as a reference mark.
		boolean isSplit = WpTextUtils.getLowBits(start) == 0L;
		
		int autoType = styleManager.getNoteTextType(s);
		int active = CellUtil.computeChunk(context, autoType, start, i, isNote);
		// The loop stops when computeChunk returns 0, a negative value, or more than the remaining
		// length, which prevents an endless loop or an overrun.
		while (i > 0 && active > 0 && active <= i) {
            String string0 = context.getTextString(start, (long) active);
            
            writeAt(atvEle, start);
            
			if (isSplit) {
				Element n_ele;
				// 获取脚注
				Paragraph note = isNote ? (Paragraph) context
						.getFootNote(start) : context
						.getEndNote(start);
				if (note != null) {
					if (isNote) {
						n_ele = XmlElementUtil.addChildElementWithAttr(atvEle, "脚注",
								"t0107", "引文体");
						if (autoType != 1) {
							XmlElementUtil.addAttribute(
									n_ele, "t0107", "引文体",
									string0);
						}
						writeNoteBody(n_ele, (ComposeElement)note, isNote);
					} else {
						n_ele = XmlElementUtil.addChildElementWithAttr(atvEle, "尾注",
								"t0108", "引文体");
						if (autoType != 1) {
							XmlElementUtil.addAttribute(
									n_ele, "t0108", "引文体",
									string0);
						}
						writeNoteBody(n_ele, (ComposeElement)note, isNote);
					}
				} else {
					if (autoType != 1) {
						writeTextRange(atvEle, start, string0);
					} else {
						n_ele = XmlElementUtil.addChildElement(atvEle,
								"引文符号", "t0204");
					}
				}
			} else {
				if (autoType != 1) {
					writeTextRange(atvEle, start, string0);
				} else {
					XmlElementUtil.addChildElement(atvEle, "引文符号",
							"t0204");
				}
			}
			start += active;
			i -= active;
			active = CellUtil.computeChunk(context, autoType, start, i, isNote);
		}
	}

	private void writeSectionStart(Element paretEle, String field, boolean hasLocked) {
		Element ele = XmlElementUtil.addChildElementWithAttr(paretEle, "域开始", "t0079", "类型 锁定");
		XmlElementUtil.addAttribute(ele, "t0079", "类型", field);
		XmlElementUtil.addAttribute(
				ele,
				"t0079",
				"锁定",
				(hasLocked ? UofConstants.booleanTexts[1]
						: UofConstants.booleanTexts[0])
		);
	}

	/** 指定范围文本 */
	private void writeTextRuns(Element paretEle, char[] coms, int fromIndex,
			int toIndex) {
		if (toIndex <= 0)
			return;
		// toIndex is a length, not an end index: the slice is coms[fromIndex, fromIndex +
		// toIndex). A length of zero or less writes nothing.
		int start = fromIndex, end = toIndex + fromIndex;
		if ((coms[fromIndex]) == ' ') {
			// 标签离头一部分空格
			int i = fromIndex+1;
			while (i < end && coms[i] == 0x20) {
				++i;
			}
			writeSpaceCount(paretEle, i - fromIndex);
			start = i;
		}
		// 标签离尾一部分空格
		int i = end;
		while (i > start && coms[i - 1] == 0x20) {
			--i;
		}
		end = i;

		int j = start;
		int temptype;
		// charCount holds the kind of the open run: 0 text, 1 spaces, 2 and above a special
		// character already written. A special character moves start past itself, so the next run
		// opens fresh.
		charCount = 0;
		while (j < end) {
			switch (coms[j]) {
			case 13:// AL_CR:
			case 11:// AL_VTAB:
				int ACount = charCount;
				charCount = 2;
				if (ACount == 0) { // 以前的文字
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (ACount == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "换行符", "t0124");
				break;
			case '\n':
			case '\f':// AL_FF:
				temptype = charCount;
				charCount = 2;
				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				writeTextString(paretEle, String.valueOf(coms[j]));
				break;
			case 14:
				temptype = charCount;
				charCount = 4;
				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "分栏符", "t0125");
				break;
			case 9:// AL_TAB:
				temptype = charCount;
				charCount = 3;

				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "制表符", "t0123");
				break;
			case 15:
				temptype = charCount;
				charCount = 5;

				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "分页符", "t0127");
				break;
			// A space that follows text or spaces is absorbed into the open run. Spaces after a
			// text run are written later with that text, so only a space after a special character
			// opens a new space run.
			case ' ':
				temptype = charCount;
				if (temptype == 0||temptype==1) {
					++j;
					continue;
				}
				if (j > start) {
					writeTextString(paretEle, String.valueOf(coms, start, j - start));
				}
				charCount = 1;
				start = j;
				++j;
				continue;
			default:
				// A text character after spaces flushes the spaces counted from start, then opens
				// a text run at j.
				if (charCount == 0) {
					// 下一个
					++j;
					continue;
				}
				// 上一个之前的空格
				int spaceCount = j - start;
				if (spaceCount > 0) {

					writeSpaceCount(paretEle, spaceCount);
				}
				charCount = 0;
				start = j;
				++j;
				continue;

			}
			start = ++j;
		}

		// 末尾的空格
		if (start < end) {
			temptype = charCount;
			if (temptype == 0) {
				writeTextString(paretEle, String.valueOf(coms, start, end - start));
			} else if (temptype == 1) {
				writeSpaceCount(paretEle, end - start);
			} else {
				// After the loop, start < end means a run is still open. Since trailing spaces
				// were cut off, that run ends in a non-space character, so only the text kind is
				// expected here.
				throw new Error("还有未预料的情况");
			}
		}

		// 后续空格
		if (end < toIndex + fromIndex) {
			int spaceCount = toIndex + fromIndex - end;
			writeSpaceCount(paretEle, spaceCount);
		}

	}
	
	private void writeRevisionMarks(Element prtEle, int[] info) {
		int count = styleManager.getRevisionCount(info);
		IntArrayList indexs = new IntArrayList();
		boolean has = false;
		int n = this.pendingRevisionCount;
		if (n != 0) {
			// Pending revisions are scanned from newest to oldest. A pending revision that is
			// absent from info is closed and removed. One that is still present is recorded, so it
			// is not reopened below.
			for (int j = n - 1; j >= 0; --j) {
				has = false;
				int[] in = (int[]) intArrayList.get(j);
				for (int i = count - 1; i >= 0; --i) {
					if (sameRevisionAt(in, info, i)) {
						indexs.add(i);
						has = true;
						break;
					}

				}
				if (!has) {
					int k = composeBuffer.take(j);
					this.writeBookmarkStart(prtEle, k);
					intArrayList.removeElementAt(j);
					--this.pendingRevisionCount;
				}

			}
		}

		for (int i = count - 1; i >= 0; --i) {
			if (indexs.contains(i)) {
				continue;
			}
			byte type = (byte) styleManager.getRevisionType(info, i);
			// Each revision takes four ints in info, starting at i * 4. The author index written
			// out is shifted to be 1-based.
			int k = i * 4;
			int intattr = info[k] + 1;
			String timeText = CellUtil.formatTime(styleManager.getRevisionTime(info, i));
			// Only types 1 and 2 open a tracked span. The current indent level and a copy of the
			// four ints are queued, so that a later call can close the span.
			if (type == 2 || type == 1) {
				this.writeRevisionStart(prtEle, intattr, timeText, type);
				composeBuffer.add(indentLevel);
				int[] value = new int[4];
				value[0] = info[k];
				value[1] = info[k + 1];
				value[2] = info[k + 2];
				value[3] = info[k + 3];

				intArrayList.add(value);
				++this.pendingRevisionCount;
			}

		}
	}

	
}
