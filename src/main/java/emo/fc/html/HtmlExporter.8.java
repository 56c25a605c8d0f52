package emo.fc.html;

import emo.book.model.SheetObject;
import emo.book.model.Workbook;
import emo.book.shape.DrawingObject;
import emo.book.text.attr.AttributeSet2;
import emo.book.text.attr.Paragraph;
import emo.doc.export.constants.ExportConstants;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * 把字处理文档转换成html格式文件。
 */
public class HtmlExporter {

	private boolean hasBookmarks;

	private Vector<Long> bookmarkStarts;
	private Vector<Long> bookmarkEnds2;
	private Vector<String> bookmarkNames2;

	private boolean inFieldCode;
	private boolean skipBookmarks;
	private Vector<TextSegment> elementsCache;

	private boolean fieldsEnabled; // 是否索引，域等各项的标志。
	private Vector<Long> fieldPositions;

	private IntArrayList cellBorderTop;
	private IntArrayList cellBorderBottom;

	private int fieldIndex;

	private int fieldDepth2; // 域嵌套层数

	private Vector<Long> commentRefStarts;
	private Vector<Long> commentEnds;
	private Vector<Long> annotationStarts;
	private Vector<Long> annotationEnds;
	private IntArrayList annotationIds;

	private IntArrayList bookmarkIndex;
	private IntArrayList commentBorderBottom;
	private ArrayList<Long> commentAnchors;
	private HashMap<Integer, String> commentLabels;

	private Calendar calendar;

	private boolean inHeader;

	private boolean inFooter;

	private boolean inTextBox;

	private ParaState currentField;

	private Hashtable<Long, TextSegment> charStyleByPos;

	private Vector<ParaState> fieldStack;
	private boolean hasFieldSupport;

	private boolean floatingObject;

	private boolean footnotePending;
	private boolean endnotePending;
	private int borderWidth;
	private int borderSpacing;
	private Element currentBorderSpan;
	private WPDocument document;

	private DoorsRecord attributeModel;

	private Workbook book;
	private AttributeStyleManager attrHelper;
	private HtmlExporter3 namespaces;

	private FileOutputStream output;

	private long rangeEnd;

	private int exportMode;

	private CharStyleConverter exportState;

	private GrowableCharBuffer attributeCache = new GrowableCharBuffer();
	private TextRangeElement currentRange;
	private Element currentElement;

	/**
	 * Writes a run that may contain field markers, splitting it at each marker position and
	 * recursing on the remainder. Returns the element that later runs should be appended to.
	 */
	private Element writeRuns(final Element parentElement, final Element outputParent, final Paragraph run, long pos,
			String text) {
		Element element = parentElement;
		// All field markers have been used, so the rest is plain text written under outputParent.
		if (fieldIndex >= fieldPositions.size()) {
			fieldsEnabled = false;
			writeTextSegment(outputParent, run, pos, text);
			return parentElement;
		}
		// Field marker positions are visited in order through fieldIndex; each marker takes one
		// character of the run.
		long breakPos = fieldPositions.elementAt(fieldIndex).longValue();
		if (pos == breakPos) {
			// The kind (19, 20 or 21) and the field code for a marker are kept at the same index
			// as its position in fieldPositions.
			int fieldStackPos = cellBorderTop.get(fieldIndex);
			int fieldMarkerCode = cellBorderBottom.get(fieldIndex);
			// Kind 19 opens a field. A new entry is pushed on fieldStack and fieldDepth2 counts
			// the nesting level.
			if (fieldStackPos == 19) {
				fieldDepth2++;
				currentField = new ParaState(true);
				currentField.fieldCode = fieldMarkerCode;
				currentField.kind = 19;
				currentField.startPos = pos;
				fieldStack.addElement(currentField);
				element = addFieldElement(parentElement, run, pos);
			} else if (fieldStackPos == 20) {
				writeStackTop(parentElement, run, pos);
				element = addFieldEnd(parentElement, outputParent, run, pos);

			} else if (fieldStackPos == 21) {
				if (isInsideField())
					element = outputParent;
				writeMacroOrCheckbox(element);
				element = finishElement(element, outputParent, run, pos);

			}
			// The marker character is used up here: move to the next marker and drop the first
			// character of the text.
			fieldIndex++;
			pos++;
			text = text.substring(1);
			// No markers are left after this one, so later runs skip the field splitting.
			if (fieldIndex == fieldPositions.size())
				fieldsEnabled = false;
		} else if (pos < breakPos) {
			long nextPos = pos + text.length();
			if (nextPos <= breakPos) {
				writeFieldText(parentElement, run, pos, text);
				return parentElement;
			} else if (nextPos > breakPos) {
				// Split the run at the next field marker: write the part before it as field text,
				// then recurse on the rest. Example: pos 10, text "abcdef", marker at 13 writes
				// "abc" and recurses with pos 13 on "def".
				int breakIndex = (int) (breakPos - pos);
				writeFieldText(parentElement, run, pos, text.substring(0, breakIndex));
				text = text.substring(breakIndex);
				pos += breakIndex;
			}
		} else if (pos > breakPos) {
			// The run starts after the current marker. It is written plainly, and the index moves
			// on by only one marker, even when the run covers several.
			if (fieldIndex >= (fieldPositions.size() - 1)) {
				writeTextSegment(outputParent, run, pos, text);
				fieldsEnabled = false;
				return outputParent;
			} else {
				writeTextSegment(outputParent, run, pos, text);
				fieldIndex++;
				return outputParent;
			}
		}
		// 剩余的文本继续按域位置拆分输出
		if (text.length() > 0) {
			return writeRuns(element, outputParent, run, pos, text);
		} else {
			return element;
		}

	}

	private void initState() {
		charStyleByPos = new Hashtable();

		fieldPositions = new Vector();

		cellBorderTop = new IntArrayList();

		cellBorderBottom = new IntArrayList();

		elementsCache = new Vector();

		fieldStack = new Vector();

		// The field data collected here fills the caches used by writeRuns and the character-style
		// lookups.
		collectFieldsAt(elementsCache, 64);

	}

	private void writeSpaceRun(Element outputParent) {
		Element element = outputParent.addElement("SPAN");
		DefaultIValue value = new DefaultIValue();
		value.setQuoteStrategy(2);
		value.addAttribute("mso-spacerun", "yes");
		element.add(new CompoundAttribute("style", value));
		element.addText(" ");
	}

	private void writeBookmarkAnchors(final Element element, final long pos) {
		try {
			for (int i = 0; i < bookmarkStarts.size(); i++) {
				long start = bookmarkStarts.elementAt(i).longValue();
				long end = bookmarkEnds2.elementAt(i).longValue();
				// Anchors are not written inside tables or while bookmarks are suppressed.
				if (start == pos && !exportState.inTable && !skipBookmarks) {
					element.addElement("a").addAttribute("name", bookmarkNames2.elementAt(i));
					// A bookmark whose start equals its end is used up once its anchor is written,
					// so it is removed. The index steps back so the next entry is not skipped.
					if (start == end) {
						bookmarkNames2.removeElementAt(i);
						bookmarkStarts.removeElementAt(i);
						bookmarkEnds2.removeElementAt(i);
						i--;
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	private void writeAddinData(final Element element, final Paragraph paragraph, final long pos) {
		try {
			TextSegment style = charStyleByPos.get(Long.valueOf(pos));
			FieldHandler handler = (FieldHandler) document.getHandler(4);

			if (style == null || handler == null) {
				return;
			}
			String data = handler.getAddinData(style);
			if (StyleParser.hasText(data)) {
				StringBuffer sbuf = new StringBuffer();
				int len = data.length();
				// 每个字符按低字节、高字节的顺序写成十六进制
				for (int i = 0; i < len; i++) {
					char c = data.charAt(i);
					sbuf.append(padTwoDigits(Integer.toHexString(c)));
					sbuf.append(padTwoDigits(Integer.toHexString((c >> 8) & 0xff)));
				}
				Element element2 = addParagraphElement(element, paragraph.getAttributes(), false);
				// The data is wrapped in an "if gte mso 9" conditional comment, so only readers
				// that handle that condition will parse it.
				element2.addIFComment("[if gte mso 9]").addElement("xml").addElement(new QName("data", namespaces.wordNs))
						.addText(sbuf.toString().toUpperCase(), false);
			}
		} catch (Exception e) {

			ShapeUtil.logException(e);
		}
	}

	private void writeTextRun(final Element outputParent, final Paragraph run, final long pos, final String text) {
		String text2 = text;
		AttributeSet2 as = run.getAttributes();

		int anID = attrHelper.getAutoshape(as);

		if (attrHelper.getPinYin(as) != null) {
			writeRuby(outputParent, as, text);
		} else if (attrHelper.getCircledCharStyle(as) > 0) {
			writeCharAnnotation(outputParent, as, text, 0);
		} else if (attrHelper.isUnitedChar(as)) {
			writeCharAnnotation(outputParent, as, text, 1);
		} else {

			// Superscript takes precedence, so subscript is checked only when superscript is not
			// set.
			boolean superscript = AttributeTextBuilder.hasFlagValue(as, 16040, 2, document); // 上标
			boolean subscript = !superscript && AttributeTextBuilder.hasFlagValue(as, 16040, 1, document); // 下标
			if (superscript || subscript) {
				writeNoteReferences(outputParent, run, text, pos, superscript);
			} else if (anID != -2) {
				DrawingObject shape = (DrawingObject) attributeModel.getItem(49, anID);
				if (shape != null) {
					writeDrawing(outputParent, shape);
				}
			} else {
				if (hasFieldSupport) {
					int fieldMark2 = attrHelper.getTarget(as);
					if (fieldMark2 > 0) {
						DrawingObject shape = CellUtil.findTargetObject(attributeModel, document, fieldMark2, pos);
						if (shape != null) {
							writeDrawing(outputParent, shape);
						}
					}
				}

				if (floatingObject && exportState.charAttributes != null
						&& attrHelper.getParaSpecialType(exportState.charAttributes) == -48) {
					int paraWorkTable = attrHelper.getParaWorkTable(exportState.charAttributes);
					SheetObject nt = (SheetObject) attributeModel.getItem(91, paraWorkTable);
					if (nt != null) {
						DrawingObject shape = new ShapeObject(attributeModel, 17, 1, null, null);
						shape.setSheet(nt);
						shape.setExtent(nt.getWidth(), nt.getHeight());
						shape.setLayoutType(attrHelper.isNeedRaoPai(exportState.charAttributes) ? (byte) 0 : (byte) 6);
						writeDrawing(outputParent, shape);
					}
				}
				boolean stripEndReturn = false;
				if (inHeader) {
					Element element2 = addParagraphElement(outputParent, as, false);
					element2.addElement(new QName("p", namespaces.officeNs)).addText(" ");

				} else {
					int textLen = text.length();
					// In a text box, a trailing paragraph-end suffix is removed before the text is
					// written, and this is flagged with stripEndReturn.
					if (inTextBox && textLen > 0
							&& (text.endsWith(ExportConstants.TEXT_SUFFIX_1) || text.endsWith(ExportConstants.TEXT_SUFFIX_2)
									|| text.endsWith(ExportConstants.TEXT_SUFFIX_3))) {
						textLen--;
						text2 = text.substring(0, textLen);
						stripEndReturn = true;
					}
					writeTextRuns(outputParent, as, text2, textLen, stripEndReturn);
				}

			}
		}

	}

	/**
	 * runs[0] holds the paragraph range and runs[1..len-1] hold its text runs. A table marker on
	 * runs[0] sends the whole group to table output.
	 */
	private void writeRunGroup(final Element parentElement, final Object[] runs, final int len) {
		try {

			if (runs[0] == null) {
				return;
			}

			if (TableUtils.hasTableMarker((Paragraph) runs[0], document)) {
				writeTable(parentElement, runs);
				return;
			}

			currentRange = (TextRangeElement) runs[0];
			exportState.charAttributes = currentRange.getAttributes();
			exportState.inTable2 = attrHelper.getDirection(exportState.charAttributes) == 1;
			exportState.textFitCount++;
			exportState.lastTextFitWidth = 0;
			exportState.combineCount++;
			if (len > 1) {
				exportState.charIndentSize = attrHelper.getFontSize((Paragraph) runs[1], exportState.charAttributes);
				exportState.charWidth = attrHelper.getCharZoom((Paragraph) runs[1], exportState.charAttributes);
				exportState.lineSpacing = attrHelper.getCharSpace((Paragraph) runs[1], exportState.charAttributes);
				exportState.currentAttributes = ((Paragraph) runs[len - 1]).getAttributes();
			}
			Element parentElement2 = addStyledElement(parentElement, exportState.charAttributes,
					currentRange.getStartOffset(document));

			Element current = parentElement2;
			// Mode 3 writes a pending footnote anchor and mode 4 a pending endnote anchor, each
			// used once and numbered by its counter.
			if (exportMode == 3) {
				if (footnotePending) {
					footnotePending = false;
					current = parentElement2.addElement("a");
					DefaultIValue value = new DefaultIValue();
					value.addAttribute("mso-footnote-id", "ftn" + borderWidth);
					current.add(new CompoundAttribute("style", value));
					current.addAttribute("href", "#_ftnref" + borderWidth);
					current.addAttribute("name", "_ftn" + borderWidth);
					current.addAttribute("title", "");
				}
			}

			else if (exportMode == 4) {
				if (endnotePending) {
					endnotePending = false;
					current = parentElement2.addElement("a");
					DefaultIValue value = new DefaultIValue();
					value.addAttribute("mso-endnote-id", "edn" + borderSpacing);
					current.add(new CompoundAttribute("style", value));
					current.addAttribute("href", "#_ednref" + borderSpacing);
					current.addAttribute("name", "_edn" + borderSpacing);
					current.addAttribute("title", "");
				}
			}

			Element elements = parentElement2;

			long pos = currentRange.getStartOffset(document);
			// A group with a single run that is just a line break sets inHeader, so writeTextRun
			// writes a placeholder paragraph for it.
			if (len == 2) {
				if (runs[1] == null) {
					return;
				}
				String str2 = ((Paragraph) runs[1]).getText();
				if (str2.length() == 1) {
					char ch = str2.charAt(0);
					if (ch == '\r' || ch == '\n') {
						inHeader = true;
					}
				}
			}
			inFooter = true;

			for (int i = 1; i < len; i++) {
				if (runs[i] == null) {
					break;
				}

				// inTextBox is set only for the last run, so only that run has its trailing
				// paragraph mark stripped.
				if (i == len - 1) {
					inTextBox = true;
				}
				Paragraph nt = (Paragraph) runs[i];
				String str = nt.getText();
				AttributeSet2 as = nt.getAttributes();

				if (!attrHelper.isField(as)) {
					elements = addParagraphElement(elements, as);
					exportState.borderSuppressed = false;

				} else {
					clearPendingState();
					exportState.borderSuppressed = true;
				}
				elements = writeField(elements, parentElement2, nt, pos, str);
				// When the field output ends on the pending border span, the next run is appended
				// to that span's parent instead.
				if (currentBorderSpan != null) {
					if (!elements.equals(currentBorderSpan)) {
						clearPendingState();

					} else {
						elements = currentBorderSpan.getParent();
					}
				}
				// pos moves forward by each run's length, so field and bookmark positions stay in
				// line with the document offsets.
				pos += str.length();
			}

			clearPendingState();
			inFooter = false;
			inTextBox = false;
			inHeader = false;
		} catch (Exception e) {
			// The flags are reset on failure as well, so they do not carry over into the next
			// group.
			inFooter = false;
			inTextBox = false;
			inHeader = false;

			ShapeUtil.logException(e);
		}

	}

	/**
	 * Buffered text is written as a single text node and then cleared. An empty buffer adds
	 * nothing.
	 */
	private void flushTextBuffer(Element element) {
		if (attributeCache.length() > 0) {
			element.addText(attributeCache.toString());
			attributeCache.clear();
		}
	}

	private void writeCommentRefs(final Element outputParent, final long pos) {
		if (commentRefStarts.size() > 0) {
			// Comment references are kept in position order. Only those at the head of the list
			// that match pos are written and removed, and the loop stops at the first one that
			// does not match.
			for (int count = commentRefStarts.size(); count > 0; count--) {
				if (pos == commentRefStarts.elementAt(0).longValue()) {
					// A reference is written only when its end is at pos or pos+1, that is, for a
					// comment range of length 0 or 1.
					if (pos == commentEnds.elementAt(0).longValue()
							|| pos == commentEnds.elementAt(0).longValue() - 1) {
						int commentIndex = commentBorderBottom.at(0);
						Element element = outputParent.addElement("a");
						DefaultIValue value = new DefaultIValue();
						CompoundAttribute arr = new CompoundAttribute("style", value);
						// Comments with no label get the prefix "u". The visible number is the
						// index plus 1, for example index 0 gives "[u1]".
						String prefix = commentLabels.get(commentIndex);
						if (prefix == null) {
							prefix = "u";
						}
						String commentMark = prefix + "_" + Integer.toString(commentIndex + 1);
						value.addAttribute("mso-comment-reference", commentMark);
						if (calendar == null) {
							calendar = Calendar.getInstance();
						}
						value.addAttribute("mso-comment-date", CellUtil
								.formatCommentDate(commentAnchors.get(commentIndex).longValue(), true, calendar));
						element.add(arr);
						Element element2 = outputParent.addIFElement("[if !supportAnnotations]", (short) 15)
								.addElement("a");
						element2.addAttribute("class", "msocomanchor");
						element2.addAttribute("id", "_anchor_".concat(Integer.toString(commentIndex + 1)));
						element2.addAttribute("name", "_msoanchor_" + Integer.toString(commentIndex + 1));
						element2.addAttribute("href", "#_msocom_" + Integer.toString(commentIndex + 1));
						element2.addText(
								"[" + prefix + Integer.toString(commentIndex + 1) + "]");
						commentRefStarts.remove(0);
						commentEnds.remove(0);
						commentBorderBottom.take(0);
					} else
						break;
				} else
					break;
			}
		}
	}

	private void writeFormFieldData(final Element outputElement, final Paragraph run, final long pos) {
		try {
			TextSegment attrs = charStyleByPos.get(Long.valueOf(pos));
			FormFieldHandler handler = (FormFieldHandler) document.getHandler(25);

			if (attrs == null || handler == null) {
				return;
			}
			StringBuffer sbuf = new StringBuffer();
			// The form field data is built as a hex string in which each 16-bit value is written
			// low byte first.
			sbuf.append("FFFFFFFF");
			int formType = handler.getFormType(attrs);

			// The base type code depends on the form type. Any type other than 1 to 5 falls back
			// to 0x100.
			int ffTypeCode = 0;
			if (formType == 1) {
				ffTypeCode = 0x800;
			} else if (formType == 2) {
				ffTypeCode = 0x1100;
			} else if (formType == 3) {
				ffTypeCode = 0x1b00;
			} else if (formType == 4) {
				ffTypeCode = 0x2300;
			} else if (formType == 5) {
				ffTypeCode = 0x2b00;
			} else {
				ffTypeCode = 0x100;
			}

			boolean ffEnabled = handler.isEnabled(attrs);
			if (!ffEnabled) {
				// Bit 0x200 is set when the field is disabled and cleared when it is enabled.
				ffTypeCode |= 0x200;
			} else
				ffTypeCode &= ~0x200;

			boolean onExit = handler.isCalculateOnExit(attrs);
			if (onExit) {
				ffTypeCode |= 0x4000;
			} else
				ffTypeCode &= ~0x4000;

			String helpText = handler.getHelpText(attrs);
			if (StyleParser.hasText(helpText)) {
				// Setting 0x100 marks that help text follows later in the record.
				ffTypeCode |= 0x100;
			}

			sbuf.append(padTwoDigits(Integer.toHexString(ffTypeCode)));
			sbuf.append(padTwoDigits(Integer.toHexString((ffTypeCode >> 8) & 0xFF)));

			int maxLen = handler.getMaxLen(attrs);
			// Integer.MAX_VALUE is taken as no limit and written as 0. Other values are clamped to
			// 0..32767 so they fit in two bytes.
			if (maxLen == Integer.MAX_VALUE) {
				maxLen = 0;
			}

			if (maxLen > 32767)
				maxLen = 32767;
			if (maxLen < 0)
				maxLen = 0;
			sbuf.append(padTwoDigits(Integer.toHexString(maxLen)));
			sbuf.append(padTwoDigits(Integer.toHexString((maxLen >> 8) & 0xFF)));

			sbuf.append("0000");

			String bookMark = handler.getFormBookmark(attrs);
			if (bookMark == null) {
				bookMark = "";
			}
			// Each string is written as a two-byte length followed by two bytes per char. Null
			// strings are treated as empty and written as length 0.
			int len = bookMark.length();
			sbuf.append(padTwoDigits(Integer.toHexString(len)));
			sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));
			for (int i = 0; i < len; i++) {
				char ch = bookMark.charAt(i);
				sbuf.append(padTwoDigits(Integer.toHexString(ch)));
				sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
			}

			sbuf.append("0000");

			String defaultText = handler.getDefaultText(attrs);
			if (defaultText == null) {
				defaultText = "";
			}
			len = defaultText.length();
			sbuf.append(padTwoDigits(Integer.toHexString(len)));
			sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));

			for (int i = 0; i < len; i++) {
				char ch = defaultText.charAt(i);
				sbuf.append(padTwoDigits(Integer.toHexString(ch)));
				sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
			}

			sbuf.append("0000");

			String textFormat = handler.getTextFormFormat(attrs);
			textFormat = CellUtil.formatTextFormValue(formType, textFormat, false);
			len = textFormat.length();
			sbuf.append(padTwoDigits(Integer.toHexString(len)));
			sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));
			for (int i = 0; i < len; i++) {
				char ch = textFormat.charAt(i);
				sbuf.append(padTwoDigits(Integer.toHexString(ch)));
				sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
			}

			sbuf.append("0000");

			sbuf.append("0000");

			sbuf.append("0000");

			// Without help text, only a zero length is written in its slot.
			if (StyleParser.hasText(helpText)) {
				len = helpText.length();
				sbuf.append(padTwoDigits(Integer.toHexString(len)));
				sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));

				for (int i = 0; i < len; i++) {
					char ch = helpText.charAt(i);
					sbuf.append(padTwoDigits(Integer.toHexString(ch)));
					sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
				}
			} else {
				sbuf.append("0000");
			}

			sbuf.append("0000").append("0000").append("0000");

			sbuf.append("0000").append("0000");

			Element contentElement = addParagraphElement(outputElement, run.getAttributes(), false);
			contentElement.addIFComment("[if gte mso 9]").addElement("xml")
					.addElement(new QName("data", namespaces.wordNs)).addText(sbuf.toString().toUpperCase(), false);
		} catch (Exception e) {

			ShapeUtil.logException(e);
		}
	}

	private void writeFieldText(final Element element, final Paragraph run, long pos, String text) {
		String text2 = text;

		// Inside a field, the innermost open field (the top of fieldStack) decides whether this
		// text is written, buffered, or dropped.
		if (fieldDepth2 > 0) {
			currentField = fieldStack.elementAt(fieldDepth2 - 1);
			long fieldStartPos = currentField.startPos;

			if (!CellUtil.isFormatField(currentField.fieldCode) && !CellUtil.isRefField(currentField.fieldCode)) {

				// Text of a field that is not in its result part is not written here. Bookmarks
				// that start or end inside it are still emitted.
				if (currentField.kind != 20) {
					if (currentField.kind == 19 && hasBookmarks) {
						writeBookmarks2(element, pos);
						writeBookmarks(element, pos + text.length());
					}
					return;
				}

				// For field codes 124 and 126, the result text and its attributes are collected on
				// the field instead of being written now.
				if (currentField.fieldCode == 124 || currentField.fieldCode == 126) {

					currentField.textParts.add(text);

					currentField.attrParts.add(run.getAttributes());
					return;
				}

			} else {

				if (currentField.kind == 19) {
					if (!CellUtil.isIndexField(currentField.fieldCode)) {
						if (currentField.fieldCode == 92) {
							// The offset 12 is the length of "FILENAMEPATH", so the text after
							// that keyword is kept.
							int addinPos = text.toUpperCase().indexOf("FILENAMEPATH");
							if (addinPos >= 0) {
								text2 = "FileName \\p" + text.substring(addinPos + 12);
							}

							writeTextSegment(element, run, pos, text2);
							return;

						}

						else if (currentField.fieldCode == 86) {
							int urlPos = text.toLowerCase().indexOf("\\l");
							if (urlPos >= 0) {
								String url2 = text.substring(urlPos + 2).trim();

								text2 = text.substring(0, urlPos);

								if (url2.startsWith("\"")) {
									// Skips three characters after the quote that follows the \l
									// switch, then appends the trimmed remainder.
									text2 = text2.concat(url2.substring(3).trim());
								}
							}
							if (text2.length() > 0) {
								writeTextSegment(element, run, pos, text2);
								return;
							} else {
								return;
							}
						}

						else if (!inFieldCode || currentField.fieldCode != 66) {

							writeTextSegment(element, run, pos, text);

							if (currentField.fieldCode != 71 && currentField.fieldCode != 73) {

								return;
							}
						}

					} else {
						// For index fields, the first word of the code right after the field start
						// is written. The rest is stored in resultText.
						if (pos == fieldStartPos + 1 && text.length() > 0) {
							String trimText = FileUtil2.trimLeadingSpaces(text);

							if (trimText.length() > 0) {
								int verySpacePos = trimText.indexOf(" ");

								if (verySpacePos > 0) {
									writeTextSegment(element, run, pos, trimText.substring(0, verySpacePos));
									text2 = trimText.substring(verySpacePos);

								} else {
									writeTextSegment(element, run, pos, trimText.substring(0, 1));
									text2 = trimText.substring(1);
								}
							} else {
								return;
							}
						}
					}

					currentField.resultText = currentField.resultText.concat(text2);
					return;

				}

				if (currentField.kind != 20 || currentField.fieldCode == 132 || currentField.fieldCode == 133) {
					return;
				}
			}
		}

		else {
			// Outside any field, runs whose attributes are marked hidden for fields are skipped.
			if (attrHelper.isFieldHidden(run.getAttributes()))
				return;
		}

		writeTextSegment(element, run, pos, text);

	}

	/**
	 * True when the innermost field has no enclosing field of kind 19. A depth of 0 returns false.
	 */
	private boolean isTopLevelField() {
		if (fieldDepth2 == 1)
			return true;
		if (fieldDepth2 > 1) {
			for (int i = 0; i < fieldDepth2 - 1; i++) {
				if (fieldStack.elementAt(i).kind == 19)
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	private Element writeAnnotationAnchors(final Element parent, final long pos) {
		int len = annotationStarts.size();
		int len2 = annotationEnds.size();
		for (int i = 0; i < len; i++) {
			if (pos == annotationStarts.elementAt(i).longValue()) {
				int index = bookmarkIndex.at(i);
				Element element = parent.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
				element.addAttribute("class", "msocomanchor");
				element.addAttribute("id", "_anchor_".concat(Integer.toString(bookmarkIndex.at(i) + 1)));
				element.addAttribute("name", "_msoanchor_" + Integer.toString(index + 1));
				element.addAttribute("href", "#_msocom_" + Integer.toString(index + 1));

				String prefix = commentLabels.get(index);
				if (prefix == null) {
					prefix = "u";
				}
				element.addText("[" + prefix + Integer.toString(index + 1) + "]");
				// Start entries that have been written are removed from the list, and i and len
				// are adjusted to match. End entries are not removed, so they can match again at
				// the same pos.
				annotationStarts.remove(i);
				bookmarkIndex.take(i);
				i--;
				len--;

			}
		}
		for (int i = 0; i < len2; i++) {
			if (pos == annotationEnds.elementAt(i).longValue()) {
				int id = annotationIds.at(i);
				Element element = parent.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
				element.addAttribute("class", "msocomanchor");
				element.addAttribute("id", "_anchor_".concat(Integer.toString(id + 1)));

				element.addAttribute("href", "#_mso_" + Integer.toString(id + 1));
				String prefix = commentLabels.get(id);
				if (prefix == null) {
					prefix = "u";
				}
				element.addText("[" + prefix + Integer.toString(id + 1) + "]");
			}
		}
		return parent;
	}

}
