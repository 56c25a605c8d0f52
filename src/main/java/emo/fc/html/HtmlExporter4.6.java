package emo.fc.html;

import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.text.control.Document2;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.ole.convert.UnitConverter;
import emo.style.IntArrayList;
import emo.style.TextStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter4 {
    private Vector<CellRange> mergeRangeList;                //当前工作表中的合并单元格
    private int[] rowIndexes;
    private int[] colIndexes;

    // 当前工作表，当前行,列，行合并，列合并
    protected SheetView sheet;
    protected int currentRow, colIndex, rowSpan, colSpan;

    private String exportName;

    /*
        写出行时使用的总行数
    */
    private int rowCount;

    /**
     * 用来存储文档的样式表
     */
    private TableCursor styleTable;

    //定义工作表模型。
    private DoorsRecord sheetModel;

    private IntHashtable2 attrTable;

    //文档的名字空间
    private HtmlExporter3 namespaces;

    //保存待写出的批注对象id
    private IntArrayList commentIds;

    private VmlShapeWriter drawingWriter;

    // 样式缓冲中行高信息开始的位置
    private int heightMark;
    private Document2 document;

    private StringBuffer buffer = new StringBuffer();

    /**
     * 写出各窗口的选择信息。
     */
    private void writePanes(Element element, Object[] panes, DoorsRecord bas) {
        //定义几个QName对象用于给叶子添加属性。
        QName paneQName = new QName("Pane", namespaces.excelNs);
        QName numberQName = new QName("Number", namespaces.excelNs);
        QName activeRowQName = new QName("ActiveRow", namespaces.excelNs);
        QName activeColQName = new QName("ActiveCol", namespaces.excelNs);
        QName rangeSelectionQName = new QName("RangeSelection", namespaces.excelNs);

        //保存3号窗口的选择信息。
        if (panes[13] != null) {
            Object[] ret = bas.getRecord(((Integer) panes[13]).intValue());	//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);


                child.addElement(numberQName).addText("3");	//添加窗口号
                if (ret[2] == null)		//添加活动单元格行号。
                    child.addElement(activeRowQName).addText("0");
                else
                    child.addElement(activeRowQName).addText(ret[2].toString());
                if (ret[3] == null)		//添加活动单元格列号。
                    child.addElement(activeColQName).addText("0");
                else
                    child.addElement(activeColQName).addText(ret[3].toString());

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }

        //保存1号窗口的选择信息。
        if (panes[14] instanceof Integer) {
            Object[] ret = bas.getRecord(((Integer) panes[14]).intValue());		//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);

                child.addElement(numberQName).addText("1");		//添加窗口号
                child.addElement(activeRowQName).addText(ret[2].toString());	//添加活动单元格行号。
                child.addElement(activeColQName).addText(ret[3].toString());	//添加活动单元格列号。

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }

        //保存2号窗口的选择信息。
        if (panes[15] instanceof Integer) {
            Object[] ret = bas.getRecord(((Integer) panes[15]).intValue());		//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);

                child.addElement(numberQName).addText("2");	//添加窗口号
                child.addElement(activeRowQName).addText(ret[2].toString());	//添加活动单元格行号。
                child.addElement(activeColQName).addText(ret[3].toString());	//添加活动单元格列号。

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }

        //保存0号窗口的选择信息。
        if (panes[16] instanceof Integer) {
            Object[] ret = bas.getRecord(((Integer) panes[16]).intValue());		//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);

                child.addElement(numberQName).addText("0");		//添加窗口号
                child.addElement(activeRowQName).addText(ret[2].toString());	//添加活动单元格行号。
                child.addElement(activeColQName).addText(ret[3].toString());	//添加活动单元格列号。

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }
    }

    private void writeCellValue(Element e, Object[] otpo, QName qName1, QName qName2) {
        try {

            int heiname = -1;
            Object op = otpo[1];
            // A missing operator type is taken as -1. The operator element is written only for
            // type 0 with an operator code from 0 to 7.
            int opt = op != null ? ((Integer) op).intValue() : heiname;
            if (opt == 0) {
                op = otpo[2];
                if (op != null) {
                    int img = ((Integer) op).intValue();
                    if (img >= 0 && img <= 7) {
                        e.addElement(qName1).addText(this.operatorName(img));
                    }
                }
            }

            Object value = otpo[3];

            if (value != null) {
                String ss = "";
                // Formula values are cloned before setFormulaType(0), so the stored value is left
                // unchanged. They are rendered relative to cell (0,0). Other values are written as
                // they are for type 0, and as a quoted string formula for every other type.
                if (value instanceof ValueWrapper) {
                    value = ((DoorsObject) value).clone();
                    ((ValueWrapper) value).setFormulaType(0);
                    ss = sheet.getFormulaText((ValueWrapper) value, 0, 0);
                } else {
                    if (opt == 0) {
                        ss = value.toString();
                    } else {
                        ss = "=\"" + value.toString() + "\"";
                    }
                }
                e.addElement(qName2).addText(ss);
            }

            value = otpo[4];
            if (value != null) {
                String ss = "";
                if (value instanceof ValueWrapper) {
                    value = ((DoorsObject) value).clone();
                    ((ValueWrapper) value).setFormulaType(0);
                    ss = sheet.getFormulaText((ValueWrapper) value, 0, 0);
                } else {
                    if (opt == 0) {
                        ss = value.toString();
                    } else {
                        ss = "=\"" + value.toString() + "\"";
                    }
                }
                e.addElement(new QName("Value2", namespaces.excelNs)).addText(ss);
            }

            // style
            value = otpo[5];
            // A missing style id becomes -1, and a Format element is added only if styleTable has
            // a style for that id.
            int styleId = (value != null) ? ((Integer) value).intValue() : heiname;
            TextStyle others = styleTable.cellAt(styleId);
            if (others != null) {
                DefaultIValue DefaultIValue = createCellStyle(others, false, true);
                e.addElement(new QName("Format", namespaces.excelNs)).add(new CompoundAttribute("Style", DefaultIValue));
            }

        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void writeStylesheet(HTMLWriter docWriter, String localPath) {
        try {
            Document document = DocumentHelper.createDocument();
            // An empty root is added so that writeStyles always receives a root element.
            if (document.getRootElement() == null) {
                document.addElement("");
            }

            writeStyles(document.getRootElement());
            buffer.setLength(0);
            buffer.append(localPath);
            buffer.append(File.separator);
            buffer.append("stylesheet");
            buffer.append(".css");

            // The stylesheet is written as stylesheet.css in localPath. CSS mode is turned off
            // again afterwards, so later documents from the same writer are plain HTML. If the
            // write throws, the stream stays open and CSS mode stays on.
            FileOutputStream fos = new FileOutputStream(buffer.toString());
            docWriter.setOutputStream(fos);
            docWriter.getOutputFormat().setCSS(true);
            docWriter.write(document);
            document.clearContent();
            fos.close();
            docWriter.getOutputFormat().setCSS(false);

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    //判断单元格是否在合并区域中
    private boolean isMergedCell(int row, int col) {
        if (mergeRangeList == null || mergeRangeList.size() <= 0) return false;

        // A cell counts as merged if any range in mergeRangeList holds it, bounds included on both
        // ends. An empty or null list always gives false.
        for (int i = mergeRangeList.size() - 1; i >= 0; i--) {
            CellRange rv = mergeRangeList.elementAt(i);
            int fromRowIndex = rv.getStartRow();
            int toRowIndex = rv.getEndRow();
            int fromColIndex = rv.getStartColumn();
            int toColIndex = rv.getEndColumn();
            if ((fromRowIndex <= row && row <= toRowIndex) && (fromColIndex <= col && col <= toColIndex)) {
                return true;
            }
        }
        return false;
    }

    //判断相邻单元格是否有指定的边框。
    private boolean hasNeighbor(int row, int col, boolean isRow, boolean isHead, int flag) {
        // When rowIndexes and colIndexes are both set, the neighbour is the entry before or after
        // this position in that list, so any rows or columns left out of the list are skipped.
        // Without the lists, the neighbour is the row or column next door, kept within 0..65535
        // rows and 0..255 columns.
        if (rowIndexes != null && colIndexes != null) {
            boolean finded = false;
            //在行或列的序列中查找当前位置。
            int i;
            if (isRow) {
                for (i = rowIndexes.length - 1; i >= 0; i--)
                    if (rowIndexes[i] == row) {
                        finded = true;
                        break;
                    }
            } else {
                for (i = colIndexes.length - 1; i >= 0; i--)
                    if (colIndexes[i] == col) {
                        finded = true;
                        break;
                    }
            }

            if (!finded) {
                return false;
            }

            if (isHead) {
                if (--i < 0) {
                    return false;
                }
            } else {
                ++i;
                if (isRow) {
                    if (i >= rowIndexes.length) {
                        return false;
                    }
                } else {
                    if (i >= colIndexes.length) {
                        return false;
                    }
                }
            }
            if (isRow)
                row = rowIndexes[i];
            else
                col = colIndexes[i];
        } else {
            if (isHead) {
                if (isRow) {
                    if (--row < 0)
                        return false; //没有头。
                } else {
                    if (--col < 0)
                        return false;
                }
            } else {
                if (isRow) {
                    if (++row > 65535)
                        return false;
                } else {
                    if (++col > 255)
                        return false;
                }
            }

        }
        // The neighbour's border is read from its own cell style index only, with no row or column
        // fallback as in getStyleIndex.
        int id = sheet.getCellStyleIndex(row, col);
        return hasBorderAt(id, flag);
    }

    // flag: 0 左边框, 1 右边框, 2 上边框, 3 下边框
    private boolean hasBorder(TextStyle style, int flag) {
        boolean rt = false;
        if (style == null) {
            return false;
        }

        switch (flag) {
            case 2:
                rt = style.hasFlagOne && style.flagOneIndex != -1;
                break;

            case 3:
                rt = style.hasFlagFour && style.flagFourIndex != -1;

                break;

            case 0:
                rt = style.hasFlagTwo && style.flagTwoIndex != -1;
                break;

            case 1:
                rt = style.hasFlagThree && style.flagThreeIndex != -1;
                break;
        }
        return rt;
    }

    private boolean containsIndex(IntArrayList imgs, int img) {
        if (imgs != null) {
            for (int i = imgs.size() - 1; i >= 0; i--)
                if (imgs.at(i) == img)
                    return true;
        }

        return false;
    }

    /**
     * 写出行高和行样式。
     *
     * @param rowHeight 没有可写的行时使用的行高。
     * @return 当前行已是最后一行时返回true。
     */
    private boolean writeRowHeight(Element element, int img, int rowHeight) {
        int currentRowNum = this.currentRow + 1;
        int rowCount = sheet.getRowCount();
        boolean needCut = true;
        int rowSpan = 1;
        int height;

        // currentRowNum is one-based, so this branch covers rows past the sheet's last row. The
        // row at the export row count that is not plain ends the output (returns true). Every
        // other row past the end just gets the fallback rowHeight.
        if (currentRowNum > rowCount) {
            if (currentRowNum == this.rowCount && !isPlainRow(this.currentRow)) {
                return true;
            }

            element.addAttribute("height", numberToString(rowHeight));
            return false;
        }

        // 当前行是否隐藏
        boolean needFilter = sheet.getVisibleRowHeight(currentRowNum - 1) <= 0;
        // heightMark is reset to -1 here and nothing later in this method sets it, so the
        // trailing-height trim at the rowSpan step only runs if computeRowHeight sets it above 0.
        heightMark = -1;
        CellAttribute rowAttribute = sheet.getRowAttribute(currentRowNum - 1, -1);

        // Row 0 and plain rows are never merged with their neighbours. Only a later row that is
        // not plain can start a run of rows sharing one tr.
        if (this.currentRow != 0 && !isPlainRow(this.currentRow)) {
            if (needFilter || sheet.getVisibleRowHeight(currentRowNum - 1) <= 0) {
                if (!needFilter) {
                    height = computeRowHeight(element, img, rowAttribute != null ? (CellStyle) rowAttribute.getCellValue() : null, rowHeight);

                    // 记录下有多少行有同样的行属性。
                    while (this.currentRow < this.rowCount) {
                        if (currentRowNum + 1 < rowCount && sheet.getVisibleRowHeight(currentRowNum) > 0)
                            needCut = false;
                        else
                            needCut = true;

                        if (needCut) {
                            break;
                        } else {
                            if (sheet.getRowAttribute(currentRowNum, -1) != rowAttribute)
                                break;
                        }

                        if (!isPlainRow(this.currentRow) || !isPlainRow(this.currentRow + 1))
                            break;

                        ++rowSpan;
                        ++this.currentRow;
                        ++currentRowNum;
                    }
                } else {
                    height = computeRowHeight(element, img, null, rowHeight);

                    // 记录下有多少行可以合并。
                    while (this.currentRow < this.rowCount) {
                        if (currentRowNum + 1 < rowCount && sheet.getVisibleRowHeight(currentRowNum) > 0)
                            needCut = false;
                        else
                            needCut = true;

                        if (!needCut) {
                            if (!isPlainRow(this.currentRow) || !isPlainRow(this.currentRow + 1))
                                break;
                        } else {
                            break;
                        }

                        ++rowSpan;
                        ++this.currentRow;
                        ++currentRowNum;
                    }
                }

            } else {
                if (rowAttribute == null) {
                    height = computeRowHeight(element, img, null, rowHeight);
                } else {
                    height = computeRowHeight(element, img, (CellStyle) rowAttribute.getCellValue(), rowHeight);
                }
            }
        } else {
            if (needFilter || rowAttribute == null) {
                height = computeRowHeight(element, img, null, rowHeight);
            } else {
                height = computeRowHeight(element, img, (CellStyle) rowAttribute.getCellValue(), rowHeight);
            }
        }

        //计算因为隐藏行带来的行高。
        if (needFilter && !isPlainRow(this.currentRow)) {
            int subrow = 1;
            while (this.currentRow < this.rowCount) {
                if (sheet.getVisibleRowHeight(++currentRowNum - 1) > 0)
                    break;

                if (isPlainRow(this.currentRow) || isPlainRow((this.currentRow + 1)))
                    break;

                height += sheet.getRowHeight(this.currentRow);

                ++subrow;
                ++this.currentRow;
            }

            element.removeAttribute("height", true);
            element.addAttribute("height", numberToString(height));

            // The buffer is cleared here, so any style computeRowHeight left in it is replaced by
            // the folded height. The point value comes from UnitConverter.fromInt.
            buffer.setLength(0);
            buffer.append("height");
            buffer.append(":");
            buffer.append(Double.toString(UnitConverter.fromInt(height)));
            buffer.append("pt");
            buffer.append(';');
            buffer.append("mso-xlrowspan");
            buffer.append(":");
            buffer.append(numberToString(subrow));
        }

        //多行合并时写出总的行高。
        if (rowSpan > 1) {
            // The total height is the single-row height times rowSpan, so every folded row is
            // assumed to be as tall as the first. For example, height 300 with rowSpan 4 gives
            // 1200.
            element.addAttribute("height", numberToString(height * rowSpan));
            if (heightMark > 0)
                buffer.delete(heightMark, buffer.length());

            buffer.append("height");
            buffer.append(":");
            buffer.append(Double.toString(UnitConverter.fromInt(height) * rowSpan));
            buffer.append("pt");
            buffer.append(';');
            buffer.append("mso-xlrowspan");
            buffer.append(":");
            buffer.append(numberToString(rowSpan));
        }
        //写出行样式.
        if (buffer.length() > 0)
            element.addAttribute("style", buffer.toString());
        // When the current row is inside the sheet, this method always returns false. Only the
        // branch past the last row can return true.
        return false;
    }

    /**
     * 写出图形对象。
     *
     * @param hyperlinks [0] 图形对象的id序列, [1] 图形对象所在的列。
     * @param row        行号。
     * @param col        列号。
     * @return 是否写出了图形对象。
     */
    private boolean writeObjects(Element element, IntArrayList[] hyperlinks, int row, int col) {
        //检查当前单元格是否有图形对象，有取出来使用。
        boolean hasObjects = false;
        if (hyperlinks != null && containsIndex(hyperlinks[1], col)) {
            // When the shape's row ends at or before the current cell's right edge, shapes
            // anchored at or to the right of col are written here. Otherwise only shapes anchored
            // exactly at col are written.
            boolean anchoredLeft = sheet.getLastColumn(currentRow) <= (colIndex + colSpan);
            int len1 = hyperlinks[0].size();
            for (int i = 0; i < len1; i++) {
                int id = hyperlinks[0].at(i);    //获得 Shape的id
                EditableObject sp = (EditableObject) sheetModel.getObject(49, id);

                boolean canExport = false;
                if (sp != null) {
                    int r1 = 0;
                    // Type 10 is taken from the anchor column, every other type from its start
                    // column. Type 10 objects are not drawn here. Their ids are queued in
                    // commentIds for later output.
                    if (sp.getType() == 10)
                        r1 = sp.getAnchorColumn();
                    else
                        r1 = sp.getStartColumn();

                    if (anchoredLeft) {
                        canExport = r1 >= col;
                    } else {
                        canExport = r1 == col;
                    }
                }

                if (canExport) {
                    if (sp.getType() == 10) {
                        if (commentIds == null)
                            commentIds = new IntArrayList(5);
                        commentIds.add(id);
                    } else {
                        drawingWriter.writeShapeAt(element, sp, false, currentRow, colIndex);  //导出 Shape的xml
                        hasObjects = true;
                    }

                    // An exported id is taken out of the list, so the same shape is never written
                    // twice. The index and length step back so the element that moves into slot i
                    // is still checked.
                    hyperlinks[0].take(i);
                    --i;
                    --len1;
                }
            }
        }

        return hasObjects;
    }

    private boolean hasConditionalStyle(int[][] indexs, Vector<Object[]> styles) {
        if (indexs == null) return false;

        if (styles == null || styles.size() == 0) {
            return false;
        }

        for (int i = 0; i < indexs.length; i++) {
            int fromRow = indexs[i][0];
            int endRow = indexs[i][1];
            int fromColumn = indexs[i][2];
            int endColumn = indexs[i][3];

            if ((fromRow <= this.currentRow && this.currentRow <= endRow) && (fromColumn <= this.colIndex && this.colIndex <= endColumn)) {
                TextStyle attr = sheet.getStyleAt(this.currentRow, this.colIndex);
                if (isStyled(attr)) return true;
            }
        }

        return false;
    }

    /**
     * Returns {sorted visible rows, sorted visible columns}, or null when there are no ranges,
     * when the first two ranges include a null, when one range covers the whole grid (1048576 x
     * 16384), or when either list ends up empty. The first two ranges' start rows decide the
     * orientation. When they share a start row, columns are gathered from every range, but rows
     * are gathered only from range 0. Otherwise rows are gathered from every range and columns
     * only from range 0.
     */
    private int[][] collectVisibleIndexes(Vector<CellRange> ranges, SheetView sheet) {
        int[][] indexs = null;
        if (ranges != null && ranges.size() != 0) {
            IntArrayList rows = new IntArrayList();
            IntArrayList cols = new IntArrayList();
            // ranges逻辑是否为行
            boolean isRow = true;
            if (ranges.size() > 1) {
                CellRange range = ranges.elementAt(0);
                if (range == null) {
                    return null;
                }
                CellRange range2 = ranges.elementAt(1);
                if (range2 == null) {
                    return null;
                }
                isRow = range.getStartRow() == range2.getStartRow();
                //如果只有一个
            } else if (ranges.size() == 1) {
                CellRange range = ranges.elementAt(0);
                if (range == null) {
                    return null;
                }

                //全部选择
                boolean isAll = (range.r0() == 0 && range.r1() == 1048575 && range.c0() == 0 && range.c1() == 16383);
                if (isAll) {
                    return null;
                }
            }
            int count = ranges.size();
            //倒序每个范围
            for (int k = count - 1; k >= 0; k--) {
                CellRange rg = ranges.elementAt(k);
                if (rg == null) {
                    continue;
                }
                int r2 = rg.getEndRow();

                //处理行绝对或相对
                if (!isRow) {
                    {
                        // A range spanning every row (0..1048575) is cut to the sheet's own row
                        // count, so the loop does not walk a million rows.
                        if (rg.getStartRow() == 0 && r2 == 1048575) {
                            r2 = sheet.getMaxRowCount() - 1;
                        }
                        int r1 = rg.getStartRow();
                        //收集未隐藏的行
                        for (int i = r1; i <= r2; i++) {
                            if (!sheet.isRowHidden(i)) {
                                rows.append(i);
                            }
                        }
                    }

                } else if (k == 0) {
                    if (rg.getStartRow() == 0 && r2 == 1048575) {
                        r2 = sheet.getMaxRowCount() - 1;
                    }
                    int r1 = rg.getStartRow();
                    //收集未隐藏的行
                    for (int i = r1; i <= r2; i++) {
                        if (!sheet.isRowHidden(i)) {
                            rows.append(i);
                        }
                    }
                }

                //处理列绝对或相对
                r2 = rg.getEndColumn();
                if (isRow) {
                    {
                        // A range spanning every column (0..16383) is cut to the sheet's column
                        // count in the same way.
                        if (rg.getStartColumn() == 0 && r2 == 16383) {
                            r2 = sheet.getMaxColumnCount() - 1;
                        }
                        int r1 = rg.getStartColumn();
                        //收集未隐藏的列
                        for (int i = r1; i <= r2; i++) {
                            if (!sheet.isColumnHidden(i)) {
                                cols.append(i);
                            }
                        }
                    }

                } else if (k == 0) {
                    if (rg.getStartColumn() == 0 && r2 == 16383) {
                        r2 = sheet.getMaxColumnCount() - 1;
                    }
                    int r1 = rg.getStartColumn();
                    //收集未隐藏的列
                    for (int i = r1; i <= r2; i++) {
                        if (!sheet.isColumnHidden(i)) {
                            cols.append(i);
                        }
                    }
                }
            }

            int[] a1 = rows.toArray();
            if (a1 == null || a1.length < 1) {
                return null;
            }

            // Rows are sorted so that hasNeighbor can treat neighbouring entries as adjacent rows
            // and columns.
            Arrays.sort(a1);
            rows.clear();

            int[] a2 = cols.toArray();
            if (a2 == null || a2.length < 1) {
                return null;
            }

            Arrays.sort(a2);
            cols.clear();

            indexs = new int[][]{a1, a2};
        }

        return indexs;
    }

    /**
     * Style lookup order is cell, then row, then column, then the sheet default. -1 at each step
     * means not set.
     */
    private int getStyleIndex(int row, int col) {
        int styleIndex = sheet.getCellStyleIndex(row, col);
        if (styleIndex == -1)            //格式化的是行
            styleIndex = sheet.getRowStyleIndex(row);

        if (styleIndex == -1)            //格式化这列的的信息
            styleIndex = sheet.getColumnStyleIndex(col);

        if (styleIndex == -1)            //默认样式
            styleIndex = sheet.getDefaultStyleIndex();

        return styleIndex;
    }

    private String validationTypeName(int type) {
        switch (type) {
            case 3:
                return "List";

            case 1:
                return "Whole";

            case 2:
                return "Decimal";

            case 4:
                return "Date";

            case 5:
                return "Time";

            case 6:
                return "TextLength";

            case 7:
                return "Custom";

        }

        return null;
    }

    //将字符串从PUA转成ISO-8859-1字符
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * Characters in U+F020..U+F0FF are shifted down by 0xF000. For example, U+F041 becomes 'A'.
     * Every other character is kept as it is. A null or empty input is returned unchanged.
     * textBuffer is reused, so this method is not reentrant.
     */
    private String toAsciiText(String text) {
        if (text == null || text.length() == 0)
            return text;

        textBuffer.setLength(0);
        for (int i = 0, len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            if (ch >= 0xf020 && ch <= 0xf0ff)
                ch -= 0xf000;

            textBuffer.append(ch);
        }

        return textBuffer.toString();
    }

    /**
     * 写出单元格的边框样式和背景色。
     *
     * @param styleId 单元格的样式号
     */
    private void writeBorders(int styleId, Element element) {
        // attrTable must hold an entry for styleId. The result is read right away with no null
        // check.
        TextStyle border = (TextStyle) attrTable.get(styleId);
        int img;

        if (border.hasFlagTwo && border.flagTwoIndex != -1) {
            TextStyle leftBorder = null;
            if ((this.colIndex - 1) >= 0) {
                img = sheet.getCellStyleIndex(this.currentRow, this.colIndex - 1);
                if (img >= 0)
                    leftBorder = (TextStyle) attrTable.get(img);
            }

            // The left border is skipped when the neighbour to the left already draws a right
            // border, so the shared edge is not written twice. It is still written when that
            // neighbour has indent set and no right border index.
            boolean hasLeftBorder = hasNeighbor(this.currentRow, this.colIndex, false, true, 1);

            //左侧单元格已有右边框时，这里就不用写左边框。
            if (!hasLeftBorder || (leftBorder != null && leftBorder.indent && leftBorder.flagThreeIndex == -1)) {
                buffer.append(';');

                buffer.append("border-left");
                buffer.append(":");
                buffer.append(borderWidthCss(border.flagTwoIndex, border.flagTwoRatio));
                buffer.append(" ");
                buffer.append(borderStyle(border.flagTwoIndex));
                buffer.append(" ");
                buffer.append(findColorIndex(border.flagTwoColor));
            }
        }

        if (border.hasFlagThree && border.flagThreeIndex != -1) {
            buffer.append(';');

            buffer.append("border-right");
            buffer.append(":");
            buffer.append(borderWidthCss(border.flagThreeIndex, border.flagThreeRatio));
            buffer.append(" ");
            buffer.append(borderStyle(border.flagThreeIndex));
            buffer.append(" ");
            buffer.append(findColorIndex(border.flagThreeColor));
        }

        if (border.hasFlagOne && border.flagOneIndex != -1) {
            TextStyle topBorder = null;
            if ((this.currentRow - 1) >= 0) {
                img = sheet.getCellStyleIndex(this.currentRow - 1, this.colIndex);
                if (img >= 0)
                    topBorder = (TextStyle) attrTable.get(img);
            }

            // The top border follows the same rule as the left one, checked against the bottom
            // border of the cell above.
            boolean hasTopBorder = hasNeighbor(this.currentRow, this.colIndex, true, true, 3);

            //上方单元格已有下边框时，这里就不用写上边框。

            if (!hasTopBorder || (topBorder != null && topBorder.indent && topBorder.flagFourIndex == -1)) {
                buffer.append(';');

                buffer.append("border-top");
                buffer.append(":");
                buffer.append(borderWidthCss(border.flagOneIndex, border.flagOneRatio));
                buffer.append(" ");
                buffer.append(borderStyle(border.flagOneIndex));
                buffer.append(" ");
                buffer.append(findColorIndex(border.flagOneColor));
            }
        }

        if (border.hasFlagFour && border.flagFourIndex != -1) {
            buffer.append(';');
            buffer.append("border-bottom");
            buffer.append(":");
            buffer.append(borderWidthCss(border.flagFourIndex, border.flagFourRatio));
            buffer.append(" ");
            buffer.append(borderStyle(border.flagFourIndex));
            buffer.append(" ");
            buffer.append(findColorIndex(border.flagFourColor));
        } else if (this.rowSpan > 1) {
            img = sheet.getCellStyleIndex(this.currentRow + this.rowSpan - 1, this.colIndex);
            TextStyle lowerBorder = (TextStyle) attrTable.get(img);

            if (lowerBorder.hasFlagFour && lowerBorder.flagFourIndex != -1) {
                buffer.append(';');
                buffer.append("border-bottom");
                buffer.append(":");
                buffer.append(borderWidthCss(lowerBorder.flagFourIndex, lowerBorder.flagFourRatio));
                buffer.append(" ");
                buffer.append(borderStyle(lowerBorder.flagFourIndex));
                buffer.append(" ");
                buffer.append(findColorIndex(lowerBorder.flagFourColor));
            }
        }

        //写出单元格的背景色bgcolor
        if (border.hasTabs) {
            // The background colour is written only when the style has tabs set and getFontFor
            // gives a colour source.
            com.android.a.a.g poco = getFontFor(border);
            if (poco != null) {
                String back = "windowtext";
                if (poco != null)
                    back = cachedColorName(poco, "windowtext");

                element.addAttribute("bgcolor", back);
            }
        }
    }

    /**
     * 写出工作表的数组公式。
     */
    private void writeArrayFormula(ValueWrapper wrapper, Element e) {
        // The array formula is written only once, on the top-left cell of its range. The other
        // cells in the range get no formula attributes.
        CellRange range = findMergeRange(this.currentRow, this.colIndex);
        if (range == null) return;

        int fsRow = range.getStartRow();
        int fsCol = range.getStartColumn();
        if ((currentRow - fsRow) != 0 || (colIndex - fsCol) != 0) {
            return;
        }

        e.addAttribute("x:arrayrange", CellTextUtil.formatAbsoluteAddress(fsCol, fsRow, range.getColumnCount(), range.getRowCount()));
        String result = sheet.getFormulaText(wrapper, currentRow, colIndex);
        // The first and last characters of the formula text are removed. These are taken to be the
        // surrounding braces of an array formula.
        String fx = result.substring(1, result.length() - 1);

        // A formula with spaces and no double quotes is added through the plain overload. All
        // others use the overload with the extra true flag.
        if (fx.indexOf(' ') != -1 && fx.indexOf('"') == -1)
            e.addAttribute("x:fmla", fx);
        else
            e.addAttribute("x:fmla", fx, true);
    }


}
