package emo.fc.html;

import com.android.a.a.g;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.book.text.attr.AttributeSet2;
import emo.book.text.attr.Paragraph;
import emo.commonkit.MeasureUtil;
import app.doors.CellRange;
import app.doors.DoorsContainer;
import app.doors.DoorsRecord;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.log.ErrorLog;
import emo.fc.ooxml.OoxConstants;
import emo.fc.para.CellUtil;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {
    // 文档属性容器
    private WPDocument document;
    // 应用数据模型对象
    private DoorsRecord attributeModel;
    private DoorsContainer doorsContainer;

    private Workbook book;
    private AttributeStyleManager attrHelper;
    private boolean hasBookmarks;
    private Vector<Long> bookmarkStarts, bookmarkStarts2;
    private Vector<Long> bookmarkEnds2, bookmarkEnds3;
    private Vector<String> bookmarkNames2;
    private Vector<String> fieldStrings;

    private boolean useSpanMarkup;

    private int fieldDepth2;
    private boolean inHeader;
    private boolean inFooter;
    private boolean inTextBox;
    private boolean aborted;

    private CharStyleConverter exportState;

    private ParaState currentField;
    private Vector<ParaState> fieldStack;

    private long startPosition;
    private TextRangeElement currentRange;
    private Vector<Long> pendingPositionsB = new Vector<>();
    private Vector<Long> endOffsets = new Vector<>();
    private GrowableCharBuffer attributeCache = new GrowableCharBuffer();
    private long lastCharPos = -1L;
    private TableCursor docStyle;
    private Element currentBorderSpan;


    private void writeBookmarks2(Element parentElement, long position) {
        try {
            for (int i = 0; i < bookmarkEnds2.size(); ) {
                long bmStart = bookmarkStarts.elementAt(i).longValue();
                long bmEnd = bookmarkEnds2.elementAt(i).longValue();
                if (bmEnd == position) {
                    Element bkEl;
                    Element eSpan;

                    if (bmStart == bmEnd) {
                        if (exportState.inTable || useSpanMarkup) {
                            eSpan = parentElement.addElement("SPAN");
                            DefaultIValue style = new DefaultIValue();

                            style.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i));
                            CompoundAttribute attr = new CompoundAttribute("style", style);
                            eSpan.add(attr);
                        } else {
                            bkEl = parentElement.addElement("a");
                            bkEl.addAttribute("name", bookmarkNames2.elementAt(i));
                        }
                    } else {//产生出来的html格式更加合理接近原格式
                        eSpan = parentElement.addElement("SPAN");
                        DefaultIValue style = new DefaultIValue();

                        style.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i));
                        CompoundAttribute attr = new CompoundAttribute("style", style);
                        eSpan.add(attr);
                    }

                    bookmarkNames2.removeElementAt(i);
                    bookmarkStarts.removeElementAt(i);
                    bookmarkEnds2.removeElementAt(i);
                } else {
                    i++;
                }
            }

            if (bookmarkEnds2.size() == 0) {
                hasBookmarks = false;
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }


    private void writeStackTop(Element parentElement, Paragraph p, long position) {
        if (fieldDepth2 > 0) {
            currentField = fieldStack.elementAt(fieldDepth2 - 1);
            if (CellUtil.isFieldVisible(currentField.visible)) {
                String textValue = formatDateField(currentField.code);
                if (textValue.length() > 0) {
                    long tStart = position - textValue.length();
                    writeTextSegment(parentElement, p, tStart, textValue);
                }
            }
        }
    }


    private void writeTextWithBookmarks(Element parentElement, Paragraph p, long tStart, String tempTxt) {
        if (hasBookmarks) {
            fieldStrings = CellUtil.splitFieldText(tempTxt, tStart, tStart + tempTxt.length(), bookmarkStarts2, bookmarkEnds3);
            if (fieldStrings == null) {
                fieldStrings = new Vector();
            }
            if (fieldStrings.size() < 2) {
                fieldStrings.addElement(tempTxt);
            }
            writeFieldStrings(parentElement, p, tStart);

            if (fieldStrings != null) {
                fieldStrings.clear();
            }
        } else {
            writeTextRun(parentElement, p, tStart, tempTxt);
        }

    }


    private void writeSectionBreak(Element parentElement, ComposeElement wpe) {
        AttributeSet2 attr = wpe.getAttributes();
        Element brEl;
        CompoundAttribute style;

        int jumpType = attrHelper.getSectionType(attr);
        brEl = parentElement.addElement("BR");
        brEl.addAttribute("clear", "all");
        DefaultIValue oa = new DefaultIValue();
        style = new CompoundAttribute("style", oa);
        if (jumpType == 0) {
            oa.addAttribute("page-break-before", "always");
        } else if (jumpType == 2) {
            oa.addAttribute("page-break-before", "left");
        } else if (jumpType == 3) {
            oa.addAttribute("page-break-before", "right");
        } else if (jumpType == 1) {
            oa.addAttribute("page-break-before", "auto");
        } else if (jumpType == 4) {
            oa.addAttribute("mso-column-break-before", "always");
        }
        // Mark the break as a section break
        oa.addAttribute("mso-break-type", "section-break");
        brEl.add(style);
    }

    private void writeCharacters(Element la, String tempTxt, boolean symbolFont, int clearType) {
        char c;
        Element brEl;
        CompoundAttribute style;
        int len = tempTxt.length();
        for (int i = 0; i < len; i++) {
            if ((c = tempTxt.charAt(i)) == '\u000f') { // page break
				flushTextBuffer(la);
                brEl = la.addElement("BR");
                brEl.addAttribute("clear", "all");
                DefaultIValue oa = new DefaultIValue();
                oa.setQuoteStrategy(2);
                oa.addAttribute("page-break-before", "always");
                style = new CompoundAttribute("style", oa);
                brEl.add(style);
            } else if (c == '\u000e') { // column break
				flushTextBuffer(la);
                brEl = la.addElement("BR");
                brEl.addAttribute("clear", "all");
                DefaultIValue oa = new DefaultIValue();
                oa.setQuoteStrategy(2);
                oa.addAttribute("mso-column-break-before", "always");
                style = new CompoundAttribute("style", oa);
                brEl.add(style);
            } else if (c == '\u000b') {
				flushTextBuffer(la);
                brEl = la.addElement("BR");
                if (clearType > 0 && clearType <= 3) {
                    brEl.addAttribute("clear", OoxConstants.clearValues[clearType]);
                }
            } else if (symbolFont && c >= '\uf020' && c <= '\uf0ff') {
				attributeCache.append((char) (c - 0xf000));
            } else {
				attributeCache.append(c);
            }
        }
		flushTextBuffer(la);
    }


    private void writeTable(Element parentElement, Object[] objects) {
        try {
            int index = PackedTable.lookup(((Paragraph) objects[0]).getOtherAttr(), 16048);
            if (index < 0 || index > attributeModel.getCount(89)) {
                return;
            }

            Object model = attributeModel.getValue(89, index);
            if (!(model instanceof TableModel)) {
                return;
            }

            TableModel tableModel = (TableModel) model;
            if (doorsContainer == null) {
                return;
            }

            if (book == null) {
                book = doorsContainer.getWorkbook();
                if (book == null) {
                    return;
                }
            }

            SheetView SheetView = book.getSheet(tableModel.getSheetID());
            if (SheetView == null) {
                return;
            }

            DoorsRecord tempModel = SheetView.getRecord();
            if (tempModel == null) {
                return;
            }

            if (docStyle == null) {
                docStyle = book.getLibSet();
            }

            Vector<CellRange> rangeList = null;
            if (SheetView.getRangeList() != null) {
                rangeList = (Vector) SheetView.getRangeList().clone();
            }

            AttributeSet2 oa = ((Paragraph) objects[0]).getAttributes();

            int rowCnt = tableModel.getRowCount();
            int colCnt = tableModel.getColCount() - 1;

            float columnSize[] = new float[colCnt];//Columns widths in points.

            // Get column widths
            for (int i = 0; i < colCnt; i++) {
                int width = SheetView.getColumnWidthValue(i, 16263);
                if (Integer.MAX_VALUE == width) {
                    width = 25000;
                }
                columnSize[i] = (float) width / 1000f;
            }

            Element tableEl = parentElement.addElement("table");

            int indentSize = CellUtil.computeTableIndent(oa, tempModel, attrHelper.getDirection(oa) == 1, document, attrHelper);

            Integer headRec = (Integer) tempModel.getValue(203, 0);

            boolean needComment = !(headRec == null || headRec == 0);

            final int[] spanOffset = CellUtil.getTableCellOffsets(tempModel);
            TextStyle defaultCellStyle = docStyle.cellAt(SheetView.getDefaultAttr());
            String className = writeTableStyleHook(tableEl, tempModel, SheetView, indentSize, spanOffset, oa, tableModel, true, attrHelper.isNeedRaoPai(oa), needComment);

            // Start and end columns of the merged cells written so far.
            IntArrayList startEndCellNums = new IntArrayList();
            boolean misAlignedTable = false;

            boolean firstColUseBorders = Integer.valueOf(1).equals(tempModel.getValue(203, 12));
            Element theadEl = null;
            boolean isHead = false;


            for (int i = 0; i < rowCnt; i++) {
                isHead = (SheetView.getRowFlag(i, 16262) == 1);
                if (i == 0 && isHead) {
                    theadEl = tableEl.addElement("THEAD");
                }
                DefaultIValue rowStyle = new DefaultIValue();
                Element trEl;
                if (theadEl != null && isHead) {
                    trEl = addTableRow(theadEl, i, SheetView, rowStyle);
                } else {
                    trEl = addTableRow(tableEl, i, SheetView, rowStyle);
                    theadEl = null;
                }

                int spanEnd = CellUtil.findSpanEnd(i, colCnt, SheetView);

                int num = 0;
                boolean covered = true;
                TextStyle effCoveredStyle = null;
                DefaultIValue coveredMargin = null;
                int coveredRow = -1;
                DefaultIValue backMargin = null;
                TextStyle effBackStyle = null;
                int rightMarginStartCol = -1;
                int leadingSpacerIndent = 0;

                for (int j = 0; j < colCnt; ) {
                    CellAttribute cellAttr = SheetView.getCellAttr(i, j);
                    if (cellAttr != null && TableUtils.getCellValue(SheetView, i, j) instanceof ComposeElement && j < spanEnd) {
                        TextStyle style = docStyle.cellAt(cellAttr.getAttrIndex());

                        if (covered) {
                            covered = false;
                            if (j - leadingSpacerIndent > 0) {
                                int w = 0;
                                for (int k = 0; k < j - leadingSpacerIndent; k++) {// to set the right width for the cell
                                    w += (int) (columnSize[k] * MeasureUtil.pixelsPerPoint);
                                }
                                DefaultIValue accountValue = addTableCell(trEl, w, j - leadingSpacerIndent, "mso-row-margin-left", rowStyle);
                                int rowRight = i + 1;
								if (rowRight < rowCnt) {// draw border line
									ElementContainer rightCCb = null;
									try {
										rightCCb = tableModel.getCellForGrid(rowRight, j - 1);
										if (rightCCb != null && !rightCCb.isSpanned()) {
											int rightSpanRemain = CellUtil.getSpanOffset(rowRight, colCnt, SheetView);
											if (rightSpanRemain == 0) {
												effCoveredStyle = TableUtils.getLibStyleAt(SheetView, rightCCb.getRange().getStartRow(), rightCCb.getRange().getStartColumn());
												coveredMargin = accountValue;
												coveredRow = rowRight;
											}
										}
									} catch (Exception e) {
										ErrorLog.logException(e);
									}
								}
                                misAlignedTable = true;
                            }
                        }

                        if (style == null) {
                            style = new TextStyle();
                        }

                        boolean addFatory = false;
                        if (rangeList != null && (style.hasIndent && style.indent)) {
                            int count = rangeList.size();
                            for (int m = 0; m < count; m++) {
                                CellRange range = rangeList.get(m);

                                if (range != null && j == range.getStartColumn()) {
                                    CellAttribute cell;
                                    int right = range.getEndColumn() + 1;
                                    int topRow = range.getStartRow();

                                    if (i == topRow) {
                                        addFatory = true;
                                        float totalWidth = 0;
                                        for (int k = j; k < right; k++) {
                                            totalWidth += columnSize[k];
                                        }

                                        cell = SheetView.getCellAttr(range.getEndRow(), j);
                                        if (cell != null) {
                                            TextStyle refStyle = docStyle.cellAt(cell.getAttrIndex());
                                            if (refStyle != null) {
                                                style = (TextStyle) style.clone();

                                                style.flagFourIndex = refStyle.flagFourIndex;
                                                style.flagFourColor = refStyle.flagFourColor;
                                                style.flagFourRatio = refStyle.flagFourRatio;
                                                style.hasFlagFour = refStyle.hasFlagFour;
                                            }
                                        }
                                        style = CellUtil.resolveCellStyle(style, docStyle, SheetView, i, range.getEndColumn());
                                        writeTableCell(trEl, tempModel, SheetView, i, j, rowCnt, spanEnd, style, range, totalWidth, firstColUseBorders, needComment, className, defaultCellStyle);

                                        // Merged cell spanning more than one column
                                        if (!misAlignedTable && range.getColumnCount() > 1) {
                                            int recordNum = startEndCellNums.size() / 2;
                                            for (int n = 0; n < recordNum; n++) {
                                                // Overlaps a recorded merged cell: the columns are misaligned
                                                if ((j > startEndCellNums.get(n) && j < startEndCellNums.get(n + 1)) || (right > startEndCellNums.get(n) && right < startEndCellNums.get(n + 1))) {
                                                    startEndCellNums.dispose();
                                                    startEndCellNums = null;
                                                    misAlignedTable = true;
                                                    break;
                                                }
                                            }
                                            if (!misAlignedTable) {
                                                startEndCellNums.add(j);
                                                startEndCellNums.add(right);
                                            }
                                        }

                                        j += range.getColumnCount();
                                        if (topRow == range.getEndRow()) {
                                            //Has been written. Remove it from the range list.
                                            rangeList.remove(m);
                                            num = 1;
                                        }
                                        break;
                                    } else if (i > topRow && i < range.getEndRow()) {// row lies inside a vertically merged cell
                                        addFatory = true;
                                        j += range.getColumnCount();
                                        break;
                                    } else if (i == range.getEndRow()) {
                                        addFatory = true;
                                        j += range.getColumnCount();
                                        rangeList.remove(m);
                                        break;
                                    }
                                }

                            }
                            if (!addFatory) {
                                TextStyle otherStyle = (TextStyle) style.clone();
                                otherStyle.indent = false;
                                otherStyle.hasIndent = false;
                                writeTableCell(trEl, tempModel, SheetView, i, j, rowCnt, spanEnd, otherStyle, null, columnSize[j], firstColUseBorders, needComment, className, defaultCellStyle);

                                j++;
                                num = 1;
                            }
                        } else {
                            writeTableCell(trEl, tempModel, SheetView, i, j, rowCnt, spanEnd, style, null, columnSize[j], firstColUseBorders, needComment, className, defaultCellStyle);
                            j++;
                            num = 1;
                        }

                    } else {
                        if (covered) {
                            j++;
							if (cellAttr != null
									&& docStyle.cellAt(cellAttr.getAttrIndex()) != null
									&& docStyle.cellAt(cellAttr.getAttrIndex()).indent) {
								leadingSpacerIndent++;
                            }
                            continue;
                        }

                        if (cellAttr == null || j >= spanEnd) {
                            int y = 0;
                            for (int k = j; k < colCnt; k++) {// to set the right width for the cell
                                y += (int) (columnSize[k] * MeasureUtil.pixelsPerPoint);
                            }

                            backMargin = addTableCell(trEl, y, colCnt - j, "mso-row-margin-right", rowStyle);

                            boolean underBorder = false;
							int underRow = i + 1;
							if (underRow < rowCnt) {// draw border line
								try {
									ElementContainer rightCCb = tableModel.getCellForGrid(underRow, j);
									if (rightCCb != null && !rightCCb.isSpanned()) {
										int right = CellUtil.findSpanEnd(underRow, colCnt, SheetView);
										{
											if (right == colCnt) {
												effBackStyle = TableUtils.getLibStyleAt(SheetView, rightCCb.getRange().getStartRow(), rightCCb.getRange().getStartColumn());
												rightMarginStartCol = underRow;
												underBorder = true;
											}
										}
									}
								} catch (Exception e) {
									ErrorLog.logException(e);
								}
							}
                            if (!underBorder) {
                                backMargin = null;
                            }
                            misAlignedTable = true;
                            break;
                        }
                        j++;
                    }
                }
                if (num == 0) {
                    writeEmptyRow(trEl);
                }

                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    trEl.add(new CompoundAttribute("style", rowStyle));
                }

                try {
					if (coveredMargin != null || backMargin != null) {
						TextStyle rowDefaultStyle = docStyle.cellAt(SheetView.getDefaultAttr());
						if (rowDefaultStyle == null) {
							rowDefaultStyle = CellUtil.defaultCellStyle(tempModel);
						}

						float defaultLineRatio;
						int defaultLineIndex;
						g defaultlineColor;
						defaultLineIndex = -2;
						defaultLineRatio = 0.0f;
						defaultlineColor = null;
						Integer tempStype = (Integer) tempModel.getValue(203, 18);
						if (tempStype == null || tempStype == -2) { //default
							defaultLineIndex = -2;
						} else {
							defaultLineIndex = tempStype;
							Integer tempcolor = (Integer) tempModel.getValue(203, 19);
							if (tempcolor != null) {
								defaultlineColor = TableUtils.toColor(tempcolor);
							}
							Float templine = (Float) tempModel.getValue(203, 20);
							if (templine != null) {
								defaultLineRatio = templine;
							}
						}

						if (coveredMargin != null) {
							if (effCoveredStyle != null) {
								if (effCoveredStyle.hasFlagOne && effCoveredStyle.flagOneIndex != -1) {
									exportState.addBorderLineWithCss(effCoveredStyle.flagOneColor,
											effCoveredStyle.flagOneIndex, effCoveredStyle.flagOneRatio, coveredMargin, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultStyle != null) {
									if (coveredRow == 0
											&& !needComment) {
										if (rowDefaultStyle.hasFlagOne) {

											exportState.addBorderLineWithCss(rowDefaultStyle.flagOneColor,
													rowDefaultStyle.flagOneIndex, rowDefaultStyle.flagOneRatio, coveredMargin, "border-bottom",
													"mso-border-bottom-alt");
										}
									} else {
										exportState.addBorderLineWithCss(defaultlineColor, defaultLineIndex, defaultLineRatio, coveredMargin,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}
						}

						if (backMargin != null) {
							if (effBackStyle != null) {
								if (effBackStyle.hasFlagOne && effBackStyle.flagOneIndex != -1) {
									exportState.addBorderLineWithCss(effBackStyle.flagOneColor,
											effBackStyle.flagOneIndex, effBackStyle.flagOneRatio, backMargin, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultStyle != null) {
									if (rightMarginStartCol == 0
											&& !needComment) {
										if (rowDefaultStyle.hasFlagOne) {

											exportState.addBorderLineWithCss(rowDefaultStyle.flagOneColor,
													rowDefaultStyle.flagOneIndex, rowDefaultStyle.flagOneRatio, backMargin, "border-bottom",
													"mso-border-bottom-alt");
										}
									} else {
										exportState.addBorderLineWithCss(defaultlineColor, defaultLineIndex, defaultLineRatio, backMargin,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}
						}
					}
                } catch (Exception e) {
                    ErrorLog.logException(e);
                }
            }

            if (misAlignedTable) {
				Element trEl = tableEl.addIFElement("[if !supportMisalignedColumns]", (short) 15).addElement("tr");
                trEl.addAttribute("height", "0");

                DefaultIValue defaultValue = new DefaultIValue();
                defaultValue.setQuoteStrategy(2);
                defaultValue.addAttribute("border", "none");

                for (int i = 0; i < colCnt; i++) {
                    Element tdEl = trEl.addElement("td");
                    tdEl.addAttribute("width", Integer.toString((int) (columnSize[i] * MeasureUtil.pixelsPerPoint)));
                    CompoundAttribute style = new CompoundAttribute("style", defaultValue);
                    tdEl.add(style);
                }
            }

        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }


    private void writeRun(Element parentElement, Object[] objects, int count) {
        try {
            if (TableUtils.hasTableMarker((Paragraph) objects[0], document)) {
                writeTable(parentElement, objects);
                return;
            }

            exportState.charAttributes = currentRange.getAttributes();

            exportState.inTable2 = (attrHelper.getDirection(exportState.charAttributes) == 1);

            exportState.textFitCount++;
            exportState.lastTextFitWidth = 0;
            exportState.combineCount++;

            if (count > 1) {//at least two paragraph
                exportState.charIndentSize = attrHelper.getFontSize((Paragraph) objects[1],
                        exportState.charAttributes);
                exportState.charWidth = attrHelper.getCharZoom((Paragraph) objects[1], exportState.charAttributes);
                exportState.lineSpacing = attrHelper.getCharSpace((Paragraph) objects[1], exportState.charAttributes);
                exportState.currentAttributes = ((Paragraph) objects[count - 1]).getAttributes();
            }

            long tStart = currentRange.getStartOffset(document);

            Element currentRunElement = addStyledElement(parentElement,
                    exportState.charAttributes, tStart);
            if (count == 2) {
                if (objects[1] == null) {
                    return;
                }

                String s = ((Paragraph) objects[1]).getText();
                if (s.length() == 1) {
                    char ch = s.charAt(0);
                    if ((ch == '\r') || (ch == '\n')) {
                        inHeader = true;
                    }
                }
            }

            inFooter = true;
            Element temp = currentRunElement;
            for (int j = 1; (j < count) && (objects[j] != null); j++) {
                if (j == count - 1) {
                    inTextBox = true;
                }

                Paragraph m1 = (Paragraph) objects[j];
                Paragraph m = (Paragraph) objects[j];
                String tempTxt = m.getText();
                int tempLen = tempTxt.length();
                AttributeSet2 tempAttrs = m.getAttributes();

                if (!attrHelper.isField(tempAttrs)) {
                    temp = addBorderElement(temp, tempAttrs);
                    exportState.borderSuppressed = false;
                } else {
                    clearPendingState();
                    exportState.borderSuppressed = true;
                }

                short[] tempOtherAttrs = m1.getOtherAttr();
                if (tempOtherAttrs != null && tempOtherAttrs.length > 0) {
                    int type = attrHelper.getAttribute(tempOtherAttrs, 16524);
                    if (type == 10001) {
                        AttributeSet2 attrs = m1.getAttributes();
                        long endPos = attrHelper.getEndPosition(attrs);
                        lastCharPos = document.getPosition(endPos);
                    }

                }

                if (tStart >= lastCharPos) {
                    temp = writeTextElement(temp, currentRunElement, m1, tStart, tempTxt);
                }

                if (currentBorderSpan != null) {
                    if (!temp.equals(currentBorderSpan)) {
                        clearPendingState();
                    } else {
                        temp = currentBorderSpan.getParent();
                    }
                }

                if (aborted) {
                    break;
                }
                tStart = tStart + tempLen;
            }

            clearPendingState();
            inFooter = false;
            inTextBox = false;
            inHeader = false;
        } catch (Exception e) {
            inFooter = false;
            inTextBox = false;
            inHeader = false;

            ErrorLog.logException(e);
        }
    }

}
