package emo.table.control;

import com.android.a.a.ac;
import com.android.a.a.ae;

import emo.editor.control.EditableObject;
import emo.book.model.FormulaBarListener;
import emo.book.model.ValueWrapper;
import app.table.state.TableActionManager;
import app.table.view.node.TableView;
import app.table.state.PointBuffer;
import app.table.model.ElementContainer;
import app.ui.widget.FrameFormat;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.table.model.TableElement;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeUtils;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.style.BorderStyle;
import emo.style.TableDefaults;
import emo.format.state.CellLayoutState;
import app.ui.widget.ViewState;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableFormulaState;
import emo.interfacekit.table.TableLookup;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableViewUtil;
import emo.main.MainApp;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextControlUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.table.model.TableModelOps;
import emo.table.model.TableEditUtil;
import emo.table.model.copy.TableCellHelper;
import emo.table.model.copy.TableCopier;
import emo.table.util.TableCellUtil;
import emo.table.view.FTView;
import emo.table.view.RowView;
import emo.table.view.TableViewFactory;
import emo.wp.common.format.FormatCollector;
import app.wp.control.AttrApplier;
import emo.wp.border.BorderShadingUtil;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.LayoutHelper;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.Balloon;
import emo.wp.layout.RevisionLayoutHelper;
import emo.wp.layout.ViewUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 表格总处理入口
 */
public class TableControl implements TableActionManager {

    /**
     * 判断表格的指定范围是否包含多字符单元格
     *
     * @param table     表格
     * @param offset    偏移量
     * @param isRow     是否为整行选择
     */
    private boolean hasMultiCharCell(STWord word, TableModel table, long offset, boolean isRow) {
        Document2 doc = table.getDocument();
        if (isRow) {
            ArrayList<ElementContainer> cells = table.getRow(offset, doc).getCells();
            for (int i = 0; i < cells.size(); i++) {
                ElementContainer cell = cells.get(i);
                if (cell == null) {
                    return false;
                }
                long s = cell.getStartOffset();
                if (cell.getEndOffset() - s > 1L) {
                    return true;
                }
            }
            return false;
        }
        ElementContainer cell = table.getCell(offset, doc);
        long[] colRange = null;
        if (cell != null) {
            colRange = FTControlUtil.getColumnRange(cell.getRange().c0(), cell.getRange().c1(), table);
        }
        if (colRange == null) {
            return false;
        }
        int size = colRange.length / 2;
        for (int i = 0; i < size; i++) {
            long s = colRange[i * 2];
            long e = colRange[i * 2 + 1];
            ElementContainer current = table.getCell(s, doc);
            if (current.getEndOffset() - current.getStartOffset() > 1L) {
                return true;
            }
            while ((current = current.getNextCell()) != null) {
                long start = current.getStartOffset();
                long end = current.getEndOffset();
                if (end > e) {
                    break;
                }
                if (end - start > 1L) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getClipPasteType(STWord wpp, ClipItem clipitem) {
        ArrayList<ArrayList> clips = FTControlUtil.getClipStruct(clipitem);
        if (clips == null) {
            return 24;
        }

        int len = clips.get(0).size();
        if (len == 1 && clips.size() == 1 && clipitem.getContentType() == 0) {
            return 24;
        }
        Document2 doc = wpp.getDocument();
        //判断左边是否有表格
        TableModel table1 = TableLookup.getTable(WPShapeUtil.adjustShapeOffsetBackward(doc, wpp.getSelectionStart(), -2) - 1L, doc); // choice: the insertion point stepped back over anchored shapes, as the first-commit twin ActionManager.insertFTTable computes it (adjustShapeOffsetBackward(doc, start, -2))
        if (table1 != null && !table1.isSurrounded()) {
            if (table1.getWrapTextType() == 2) { // choice: the table's wrap type on its model, one name as in TableUtils2:88
                return 24;
            }
            if (table1.getRow(table1.getRowCount() - 1).getChildrenCount() == len + 1) {
                return 27;
            }
            return 24;
        }
        long end = wpp.getSelectionEnd();
        //如果选择的是段落符后面的，由于段落符格式变为特殊的，不支持粘贴，直接返回
        if (doc.getAttributeStyleManager().getParaSpecialType(doc.getParagraph(end)) == -48) {
            return 24;
        }
        TableModel table2 = TableLookup.getOuterTable(WPShapeUtil.adjustOffset(doc, end) + 1L, doc);
        if (table2 != null && !table2.isSurrounded()
                && table2.getRow(table2.getRowCount() - 1).getChildrenCount() == len + 1) {
            return 27;
        }
        return 24;
    }

    @Override
    public int getSelectionAnchorType(STWord wpp, long[] offset, boolean b) {
        long[] ranges = offset;
        if (!b && wpp.getFTState().getPasteAnchor() == 3) {
            return 3;
        }

        Document2 doc = wpp.getDocument();
        if (!TableLookup.hasTable(doc)) {
            return -1;
        }

        if (offset[0] != offset[1]) {
            TableModel table;
            if (offset.length == 2) {
                TableModel[] t1 = FTControlUtil.getT1();
                TableModel[] t2 = FTControlUtil.getT2();
                if (t1 == null) {
                    t1 = new TableModel[1];
                    t2 = new TableModel[1];
                }

                int relativePosition = FTControlUtil.getRelativePosition(doc, null, t1, t2, offset[0], offset[1] - 1L);

                if (relativePosition == 0) {
                    TableModel modelTable = TableLookup.getTable(offset[0], doc);
                    if (modelTable == null) {
                        return -1;
                    }
                    ElementContainer checkContainer = modelTable.getCell(offset[0], doc);
                    if (!checkContainer.containOffset(offset[1])
                            && (wpp.getComponentType() != 14 || checkContainer.getEndOffset() != offset[1]
                                    || checkContainer.getStartOffset() != offset[0])) {
                        if (checkContainer.isLastChild()) {
                            wpp.getFTState().setPasteAnchor(10);
                            return 10;
                        }
                        if (modelTable.getChildrenCount() == 1) {
                            if (modelTable.getColCount() == 2) {
                                return 4;
                            }
                            return 3;
                        }
                        return 8;
                    }
                    return TableCellHelper.getCellKind(checkContainer);
                }
                if (relativePosition == 1) {
                    if (t2[0].getParent() == null) {
                        return t2[0].getEndOffset() == offset[1] ? -1 : 17;
                    }
                    TableModel hiddenTable = (TableModel) t2[0].getParent();
                    ElementContainer checkContainer = hiddenTable.getCell(offset[1] - 1L, doc);
                    if (checkContainer.getStartOffset() == offset[0] && checkContainer.getEndOffset() == offset[1]) {
                        return !FTControlUtil.isColSelect(wpp, offset, hiddenTable) ? 8 : 3;
                    }
                    return TableCellHelper.getCellKind(checkContainer);
                }
                if (relativePosition == 2) {
                    if (t1[0].getParent() == null) {
                        return t1[0].getStartOffset() == offset[0] ? -1 : 17;
                    }
                    TableModel hiddentTable = (TableModel) t1[0].getParent();
                    ElementContainer checkContainer = hiddentTable.getCell(offset[0], doc);
                    if (checkContainer.getStartOffset() == offset[0] && checkContainer.getEndOffset() == offset[1]) {
                        return !FTControlUtil.isColSelect(wpp, offset, hiddentTable) ? 8 : 3;
                    }
                    return TableCellHelper.getCellKind(checkContainer);
                }
                if (relativePosition == 3) {
                    if (t1[0].getParent() == null) {
                        return 17;
                    }
                    TableModel hiddentTable = (TableModel) t1[0].getParent();
                    return TableCellHelper.getCellKind(hiddentTable.getCell(offset[0], doc));
                }
                if (relativePosition != 4) {
                    table = null;
                } else {
                    table = t1[0];
                }
                ranges = FTControlUtil.transformRange(offset[0], offset[1], table);
            } else {
                if (!FTControlUtil.isInSameFTTable(doc, offset[0], offset[offset.length - 1])) {
                    return 17;
                }
                table = FTControlUtil.getCorrectTable(doc, offset[0], offset[offset.length - 1]);
                if (table == null) {
                    return 17;
                }
            }

            long start = ranges[0];
            long end = ranges[ranges.length - 1];
            int len = ranges.length / 2;

            ElementContainer checkCell = table.getCell(end - 1L, doc);

            if (checkCell.isLastChild() && end == start + 1L) {
                return 10;
            }

            if (checkCell.getEndOffset() != end) {
                return TableCellHelper.getCellKind(checkCell);
            }
            int appType = MainApp.getInstance().getAppType();
            if (table.getStartOffset() == start) {
                long checkEnd = table.getEndOffset();
                if (appType != 1 && appType != 3) {
                    if (checkEnd == end) {
                        return 4;
                    }
                    if (checkEnd - 1L == end) {
                        boolean canPaste = true;
                        for (int i = 0; i < len; i++) {
                            RowElement r = table.getRow(ranges[i * 2], doc);
                            if (r.getEndOffset() > ranges[i * 2 + 1] + 1L) {
                                canPaste = false;
                                break;
                            }
                        }
                        if (canPaste) {
                            return 4;
                        }
                    }
                } else if (checkEnd == end) {
                    for (int i = 0; i < len; i++) {
                        // 循环判断每段是否是行首和行尾，如果不是，直接跳出
                        RowElement r = table.getRow(ranges[i * 2], doc);
                        if (r.getStartOffset() != ranges[i * 2]) {
                            break;
                        }
                        if (r.getEndOffset() != ranges[i * 2 + 1]) {
                            break;
                        }
                        if (i == len - 1) {
                            return 4;
                        }
                    }
                }
            }

            for (int i = 0; i < len; i++) {
                // 循环判断每段是否是行首和行尾，如果是，则按照行来处理
                RowElement r = table.getRow(ranges[i * 2], doc);
                if (appType != 1 && appType != 3) {
                    if (r.getStartOffset() != ranges[i * 2]) {
                        break;
                    }
                    if (r.getEndOffset() != ranges[i * 2 + 1] && r.getEndOffset() != ranges[i * 2 + 1] + 1L) {
                        break;
                    }
                    if (i == len - 1) {
                        return 2;
                    }
                } else {
                    if (r.getStartOffset() != ranges[i * 2]) {
                        break;
                    }
                    if (r.getEndOffset() != ranges[i * 2 + 1]) {
                        break;
                    }
                    if (i == len - 1) {
                        return 2;
                    }
                }
            }

            if (!FTControlUtil.inCludingEndCell(table, ranges)) {
                return 10;
            }

            if (len != table.getRowCount() && !FTControlUtil.isColSelect(wpp, ranges, table)) {
                if (checkCell.containOffset(start)) {
                    return 8;
                }
                return 9;
            }
            return 3;
        }
        TableModel modelTable = TableLookup.getTable(offset[0], doc);
        if (modelTable == null) {
            return -1;
        }
        return TableCellHelper.getCellKind(modelTable.getCell(offset[0], doc));
    }

    @Override
    public long getSuitedOffset(STWord wpp, boolean next) {
        return TableControlUtil.getSuitedOffset(wpp, next);
    }

    @Override
    public ViewState getCellFormat(TableModel table, long[] offset) {
        ViewState state = new ViewState();
        Document2 doc = table.getDocument();
        boolean singeCell = offset[0] == offset[1];

        long[] ranges;
        if (offset[0] != offset[1] && (offset[0] != table.getStartOffset() || offset[1] != table.getEndOffset())) {
            ranges = offset;
        } else {
            int rows = table.getChildrenCount();
            ranges = new long[rows * 2];
            for (int i = 0; i < rows; i++) {
                ranges[i * 2] = table.getRow(i).getStartOffset();
                ranges[i * 2 + 1] = table.getRow(i).getEndOffset();
            }
        }

        int length = ranges.length;
        int lastRowPos = length - 2;
        int lastPos = length - 1;
        long startCell0 = ranges[0];
        long endCell0 = ranges[lastRowPos];

        long startcell = ranges[0];
        RowElement row = table.getRow(ranges[0], doc);
        long endcell = ranges[1] == row.getEndOffset() ? row.getEndOffset() - 2L : ranges[1] - 1L;

        boolean hasMorerow = table.getRow(startCell0, doc).getIndex() != table.getRow(endCell0, doc).getIndex();
        boolean morecell = table.getCell(startcell, doc).getIndex() != table.getCell(endcell, doc).getIndex();

        boolean sigrow = table.getRowCount() > 1;
        boolean sigcol = table.getRow(0).getChildrenCount() > 2;
        if (sigrow && sigcol) {
            state.setTagged(true);
        } else if (sigrow && !sigcol) {
            state.setCroppedFlag(true);
        } else if (sigcol && !sigrow) {
            state.setWrapped(true);
        } else if (!sigcol && !sigrow) {
            state.setInsetFlag(true);
        }

        if (!TableBorderHelper.coversAllRows(doc, table, ranges) && !singeCell) {
            if (ranges[0] == table.getCell(ranges[0], doc).getStartOffset()
                    && ranges[lastPos] == table.getCell(ranges[lastPos] - 1L, doc).getEndOffset()) {
                state.setMode(2);
            } else {
                Paragraph para = doc.getParagraph(ranges[0]);
                if (para == doc.getParagraph(ranges[lastPos])
                        && (para.getStartOffset(doc) != ranges[0] || para.getEndOffset(doc) != ranges[lastPos])) {
                    state.setMode(0);
                } else {
                    state.setMode(1);
                }
            }
        } else {
            state.setMode(3);
        }

        if (singeCell) {
            state.setRoundedFlag(true);
            state.setAccepted(true);
            state.setWaiting(true);
        } else if (hasMorerow && morecell) {
            state.setAccepted(true);
        } else if (hasMorerow && !morecell) {
            state.setVisibleWrap(true);
        } else if (morecell && !hasMorerow) {
            state.setSelected(true);
        } else if (!morecell && !hasMorerow) {
            state.setWaiting(true);
        }

        if (state.getMode() != 2 && state.getMode() != 3) {
            return state.getMode() == 0 ? BorderShadingUtil.fillCharBorder(doc, ranges[0], ranges[lastPos], state) // choice: the character-border fill (it sets mode 0), and below the paragraph-border fill (mode 1), with the same arguments
                    : BorderShadingUtil.fillParaBorderRange(doc, ranges[0], ranges[lastPos], state);
        }

        BorderStyle cellStyle = table.getTableAttr().getAttrs();
        boolean hasTableBorder = table.getTableAttr().hasBorder(); // choice: the table has a border of its own when its border lines are set (TableStyleModel.hasBorder)
        boolean mirrored = table.getTableAttr().getLayoutDirection() == 1;
        int tableTopType = cellStyle.topStyle;
        int tableLeftType = cellStyle.leftStyle;
        int tableBottomType = cellStyle.bottomStyle;
        int tableRightType = cellStyle.rightStyle;
        int innerHType = cellStyle.insideHStyle;
        int innerVType = cellStyle.insideVStyle;
        int tableDiagDownType = cellStyle.diagDownStyle;
        int tableDiagUpType = cellStyle.diagUpStyle;
        com.android.a.a.g tableTopColor = cellStyle.topColor;
        com.android.a.a.g tableLeftColor = cellStyle.leftColor;
        com.android.a.a.g tableBottomColor = cellStyle.bottomColor;
        com.android.a.a.g tableRightColor = cellStyle.rightColor;
        com.android.a.a.g innerHColor = cellStyle.insideHColor;
        com.android.a.a.g innerVColor = cellStyle.insideVColor;
        com.android.a.a.g tableDiagDownColor = cellStyle.diagDownColor;
        com.android.a.a.g tableDiagUpColor = cellStyle.diagUpColor;
        float tableTopWidth = cellStyle.topWidth;
        float tableLeftWidth = cellStyle.leftWidth;
        float tableBottomWidth = cellStyle.bottomWidth;
        float tableRightWidth = cellStyle.rightWidth;
        float innerHWidth = cellStyle.insideHWidth;
        float innerVWidth = cellStyle.insideVWidth;
        float tableDiagDownWidth = cellStyle.diagDownWidth;
        float tableDiagUpWidth = cellStyle.diagUpWidth;

        // 获取当前选区左上角的单元格边框
        ElementContainer cornerCell = table.getCell(ranges[0], doc);
        int corindex = cornerCell.getParent().getIndex();
        int couindex = cornerCell.getIndex();
        BorderStyle corPainter = cornerCell.getHandler().getBorder();
        int topType = corPainter.topStyle;
        int leftType = corPainter.leftStyle;
        int cellBottomType = corPainter.bottomStyle;
        int cellRightType = corPainter.rightStyle;
        int diagDownType = corPainter.diagDownStyle;
        int diagUpType = corPainter.diagUpStyle;
        com.android.a.a.g topColor = corPainter.topColor;
        com.android.a.a.g leftColor = corPainter.leftColor;
        com.android.a.a.g cellBottomColor = corPainter.bottomColor;
        com.android.a.a.g cellRightColor = corPainter.rightColor;
        com.android.a.a.g diagDownColor = corPainter.diagDownColor;
        com.android.a.a.g diagUpColor = corPainter.diagUpColor;
        float topWidth = corPainter.topWidth;
        float leftWidth = corPainter.leftWidth;
        float cellBottomWidth = corPainter.bottomWidth;
        float cellRightWidth = corPainter.rightWidth;
        float diagDownWidth = corPainter.diagDownWidth;
        float diagUpWidth = corPainter.diagUpWidth;
        if (topType == -1) {
            if (corindex == 0) {
                topColor = tableTopColor;
                topWidth = tableTopWidth;
                topType = tableTopType;
            } else {
                topColor = innerHColor;
                topWidth = innerHWidth;
                topType = innerHType;
            }
        }
        // 边框经由TableSelectUtil的静态字段传入并取回调整后的值
        if (hasTableBorder) {
            TableBorderHelper.borderType = topType;
            TableBorderHelper.borderColor = topColor;
            TableBorderHelper.borderWidth = topWidth;
            TableBorderHelper.applyTopBorder(table, cornerCell);
            topType = TableBorderHelper.borderType;
            topColor = TableBorderHelper.borderColor;
            topWidth = TableBorderHelper.borderWidth;
        }
        if (leftType == -1) {
            if (couindex == 0) {
                leftColor = tableLeftColor;
                leftWidth = tableLeftWidth;
                leftType = tableLeftType;
            } else {
                leftType = innerVType;
                leftColor = innerVColor;
                leftWidth = innerVWidth;
            }
        }
        if (hasTableBorder) {
            TableBorderHelper.borderType = leftType;
            TableBorderHelper.borderColor = leftColor;
            TableBorderHelper.borderWidth = leftWidth;
            TableBorderHelper.applyLeftBorder(table, cornerCell);
            leftType = TableBorderHelper.borderType;
            leftColor = TableBorderHelper.borderColor;
            leftWidth = TableBorderHelper.borderWidth;
        }
        if (cellBottomType == -1) {
            cellBottomColor = innerHColor;
            cellBottomWidth = innerHWidth;
            cellBottomType = innerHType;
        }
        if (cellRightType == -1) {
            cellRightType = innerVType;
            cellRightColor = innerVColor;
            cellRightWidth = innerVWidth;
        }
        if (diagDownType == -1) {
            diagDownType = tableDiagDownType;
            diagDownColor = tableDiagDownColor;
            diagDownWidth = tableDiagDownWidth;
        }
        if (diagUpType == -1) {
            diagUpType = tableDiagUpType;
            diagUpColor = tableDiagUpColor;
            diagUpWidth = tableDiagUpWidth;
        }

        // 获取当前选区右下角的单元格的边框
        ElementContainer lastCell = table.getCell(ranges[lastPos] - 1L, doc);
        if (lastCell.isLastChild()) {
            lastCell = lastCell.getPreviousCell();
        }
        BorderStyle lastPainter = lastCell.getHandler().getBorder();
        int lastRowIndex = lastCell.getParent().getIndex();
        int lastColIndex = lastCell.getIndex();
        int bottomType = lastPainter.bottomStyle;
        com.android.a.a.g bottomColor = lastPainter.bottomColor;
        float bottomWidth = lastPainter.bottomWidth;
        ElementContainer rightCell;
        while (true) {
            rightCell = lastCell.getNextCell();
            if (rightCell != null && rightCell.isEmpty()) {
                rightCell = rightCell.getOwner();
            }
            if (rightCell == null || !TableBorderHelper.isCellInRanges(rightCell, ranges) || rightCell.isLastChild()) {
                rightCell = lastCell;
            }
            if (rightCell.getNextCell() == null || rightCell.getNextCell().isLastChild() || !rightCell.getNextCell().isEmpty()
                    || !TableBorderHelper.isCellInRanges(rightCell.getNextCell().getOwner(), ranges)) {
                break;
            }
            lastCell = rightCell;
        }
        BorderStyle rightPainter = rightCell.getHandler().getBorder();
        int rightType = rightPainter.rightStyle;
        com.android.a.a.g rightColor = rightPainter.rightColor;
        float rightWidth = rightPainter.rightWidth;
        if (bottomType == -1) {
            if (lastRowIndex == table.getChildrenCount() - 1) {
                bottomColor = tableBottomColor;
                bottomWidth = tableBottomWidth;
                bottomType = tableBottomType;
            } else {
                bottomColor = innerHColor;
                bottomWidth = innerHWidth;
                bottomType = innerHType;
            }
        }
        if (hasTableBorder) {
            TableBorderHelper.borderType = bottomType;
            TableBorderHelper.borderColor = bottomColor;
            TableBorderHelper.borderWidth = bottomWidth;
            TableBorderHelper.applyBottomBorder(table, rightCell);
            bottomType = TableBorderHelper.borderType;
            bottomColor = TableBorderHelper.borderColor;
            bottomWidth = TableBorderHelper.borderWidth;
        }
        if (rightType == -1) {
            if (lastColIndex == rightCell.getParent().getChildrenCount() - 2) {
                rightColor = tableRightColor;
                rightWidth = tableRightWidth;
                rightType = tableRightType;
            } else {
                rightType = innerVType;
                rightColor = innerVColor;
                rightWidth = innerVWidth;
            }
        }
        if (hasTableBorder) {
            TableBorderHelper.borderType = rightType;
            TableBorderHelper.borderColor = rightColor;
            TableBorderHelper.borderWidth = rightWidth;
            TableBorderHelper.applyRightBorder(table, rightCell);
            rightType = TableBorderHelper.borderType;
            rightColor = TableBorderHelper.borderColor;
            rightWidth = TableBorderHelper.borderWidth;
        }

        // 首行上边框是否一致
        RowElement firstRow = table.getRow(ranges[0], doc);
        ElementContainer rowEndCell = table.getCell(ranges[1] - 1L, doc);
        ElementContainer rowLastCell = rowEndCell.isLastChild() ? rowEndCell.getPreviousCell() : rowEndCell;
        int col = cornerCell.getIndex();
        int lastCol = rowLastCell.getIndex();
        boolean topNone = true;
        boolean topSame = true;
        for (; col <= lastCol; col++) {
            ElementContainer tempCell = firstRow.getCellAt(col);
            if (!tempCell.isEmpty()) {
                BorderStyle tempPainter = tempCell.getHandler().getBorder();
                int type = tempPainter.topStyle;
                com.android.a.a.g color = tempPainter.topColor;
                float width = tempPainter.topWidth;
                if (type == -1) {
                    if (corindex == 0) {
                        color = tableTopColor;
                        width = tableTopWidth;
                        type = tableTopType;
                    } else {
                        color = innerHColor;
                        width = innerHWidth;
                        type = innerHType;
                    }
                }
                if (hasTableBorder) {
                    TableBorderHelper.borderType = type;
                    TableBorderHelper.borderColor = color;
                    TableBorderHelper.borderWidth = width;
                    TableBorderHelper.applyTopBorder(table, tempCell);
                    type = TableBorderHelper.borderType;
                    color = TableBorderHelper.borderColor;
                    width = TableBorderHelper.borderWidth;
                }
                if (topNone) {
                    topNone = topType == -2 && type == -2;
                }
                if (topSame) {
                    topSame = topType == -2 && type == -2
                            || topType == type && ColorUtil.isSame(topColor, color) && topWidth == width;
                }
                if (!topNone && !topSame) {
                    break;
                }
            }
        }
        if (!topNone) {
            if (topSame) {
                state.setPrimaryOn(true);
                state.setStartIndexFlag(topType == -2 ? -1 : topType);
                state.setStartColorValue(topColor);
                state.setTopScale(topWidth);
            } else {
                state.setBlank(true);
            }
        }

        // 各行左边框是否一致
        boolean leftNone = true;
        boolean leftSame = true;
        for (int pos = 0; pos < length; pos += 2) {
            ElementContainer checkCell = table.getCell(ranges[pos], doc);
            do {
                ElementContainer leftCell = checkCell.getPreviousCell();
                if (leftCell != null && leftCell.isEmpty()) {
                    leftCell = leftCell.getOwner();
                }
                if (leftCell != null && TableBorderHelper.isCellInRanges(leftCell, ranges)) {
                    checkCell = leftCell;
                }
            } while (checkCell.getPreviousCell() != null && checkCell.getPreviousCell().isEmpty()
                    && TableBorderHelper.isCellInRanges(checkCell.getPreviousCell().getOwner(), ranges));
            int colIndex = checkCell.getIndex();
            BorderStyle tempPainter = checkCell.getHandler().getBorder();
            int type = tempPainter.leftStyle;
            com.android.a.a.g color = tempPainter.leftColor;
            float width = tempPainter.leftWidth;
            if (type == -1) {
                if (colIndex == 0) {
                    color = tableLeftColor;
                    width = tableLeftWidth;
                    type = tableLeftType;
                } else {
                    type = innerVType;
                    color = innerVColor;
                    width = innerVWidth;
                }
            }
            if (hasTableBorder) {
                TableBorderHelper.borderType = type;
                TableBorderHelper.borderColor = color;
                TableBorderHelper.borderWidth = width;
                TableBorderHelper.applyLeftBorder(table, checkCell);
                type = TableBorderHelper.borderType;
                color = TableBorderHelper.borderColor;
                width = TableBorderHelper.borderWidth;
            }
            if (leftNone) {
                leftNone = leftType == -2 && type == -2;
            }
            if (leftSame) {
                leftSame = leftType == -2 && type == -2
                        || leftType == type && ColorUtil.isSame(leftColor, color) && leftWidth == width;
            }
            if (!leftNone && !leftSame) {
                break;
            }
        }
        if (!leftNone) {
            if (leftSame) {
                state.setIdle(true); // choice: left applied (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
                state.setSecondIndex(leftType == -2 ? -1 : leftType); // choice: left style (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
                state.setOutlineColor(leftColor); // choice: left colour (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
                state.setStartScale(leftWidth); // choice: left width (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
            } else {
                state.setShowing(true); // choice: left mixed (topMixed, read by isVisibleOnly) (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
            }
        }

        // 末行下边框是否一致
        int bottomCol = table.getCell(ranges[lastRowPos], doc).getIndex();
        ElementContainer bottomLastCell = table.getCell(ranges[lastPos] - 1L, doc);
        if (bottomLastCell.isLastChild()) {
            bottomLastCell = bottomLastCell.getPreviousCell();
        }
        int bottomLastCol = bottomLastCell.getIndex();
        int startRow = bottomLastCell.getRange().getStartRow();
        int endRow = bottomLastCell.getRange().getEndRow();
        boolean bottomNone = true;
        boolean bottomSame = true;
        for (; bottomCol <= bottomLastCol; bottomCol++) {
            ElementContainer tempCell = table.getCell(startRow, bottomCol);
            if (!tempCell.isMerged() || tempCell.getRange().getEndRow() <= endRow) {
                if (tempCell.isEmpty()) {
                    if (tempCell.getOwner().getRange().getEndRow() != endRow) {
                        continue;
                    }
                    tempCell = tempCell.getOwner();
                }
                BorderStyle tempPainter = tempCell.getHandler().getBorder();
                int type = tempPainter.bottomStyle;
                com.android.a.a.g color = tempPainter.bottomColor;
                float width = tempPainter.bottomWidth;
                if (type == -1) {
                    if (endRow == table.getChildrenCount() - 1) {
                        color = tableBottomColor;
                        width = tableBottomWidth;
                        type = tableBottomType;
                    } else {
                        color = innerHColor;
                        width = innerHWidth;
                        type = innerHType;
                    }
                }
                if (hasTableBorder) {
                    TableBorderHelper.borderType = type;
                    TableBorderHelper.borderColor = color;
                    TableBorderHelper.borderWidth = width;
                    TableBorderHelper.applyBottomBorder(table, tempCell);
                    type = TableBorderHelper.borderType;
                    color = TableBorderHelper.borderColor;
                    width = TableBorderHelper.borderWidth;
                }
                if (bottomNone) {
                    bottomNone = bottomType == -2 && type == -2;
                }
                if (bottomSame) {
                    bottomSame = bottomType == -2 && type == -2
                            || bottomType == type && ColorUtil.isSame(bottomColor, color) && bottomWidth == width;
                }
                if (!bottomNone && !bottomSame) {
                    break;
                }
            }
        }
        if (!bottomNone) {
            if (bottomSame) {
                state.setInitial(true); // choice: bottom applied (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
                state.setStartIndex(bottomType == -2 ? -1 : bottomType);
                state.setStartColorRef(bottomColor); // choice: bottom colour (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
                state.setMiddleScale(bottomWidth); // choice: bottom width (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
            } else {
                state.setFocused(true); // choice: bottom mixed (leftMixed, read by isFocused) (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
            }
        }

        // 各行右边框是否一致
        boolean rightNone = true;
        boolean rightSame = true;
        for (int pos = 1; pos < length; pos += 2) {
            ElementContainer checkCell = table.getCell(ranges[pos] - 1L, doc);
            if (checkCell.isLastChild()) {
                checkCell = checkCell.getPreviousCell();
            }
            do {
                ElementContainer nextCell = checkCell.getNextCell();
                if (nextCell != null && nextCell.isEmpty()) {
                    nextCell = nextCell.getOwner();
                }
                if (nextCell != null && TableBorderHelper.isCellInRanges(nextCell, ranges) && !nextCell.isLastChild()) {
                    checkCell = nextCell;
                }
            } while (checkCell.getNextCell() != null && !checkCell.getNextCell().isLastChild() && checkCell.getNextCell().isEmpty()
                    && TableBorderHelper.isCellInRanges(checkCell.getNextCell().getOwner(), ranges));
            int colIndex = checkCell.getIndex();
            BorderStyle tempPainter = checkCell.getHandler().getBorder();
            int type = tempPainter.rightStyle;
            com.android.a.a.g color = tempPainter.rightColor;
            float width = tempPainter.rightWidth;
            if (type == -1) {
                if (colIndex == checkCell.getParent().getChildrenCount() - 2) {
                    color = tableRightColor;
                    width = tableRightWidth;
                    type = tableRightType;
                } else {
                    type = innerVType;
                    color = innerVColor;
                    width = innerVWidth;
                }
            }
            if (hasTableBorder) {
                TableBorderHelper.borderType = type;
                TableBorderHelper.borderColor = color;
                TableBorderHelper.borderWidth = width;
                TableBorderHelper.applyRightBorder(table, checkCell);
                type = TableBorderHelper.borderType;
                color = TableBorderHelper.borderColor;
                width = TableBorderHelper.borderWidth;
            }
            if (rightNone) {
                rightNone = rightType == -2 && type == -2;
            }
            if (rightSame) {
                rightSame = rightType == -2 && type == -2
                        || rightType == type && ColorUtil.isSame(rightColor, color) && rightWidth == width;
            }
            if (!rightNone && !rightSame) {
                break;
            }
        }
        if (!rightNone) {
            if (rightSame) {
                state.setPressed(true); // choice: right applied (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
                state.setEndIndex(rightType == -2 ? -1 : rightType);
                state.setPrimaryRef(rightColor); // choice: right colour (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
                state.setMiddleValue(rightWidth); // choice: right width (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
            } else {
                state.setEnabledFlag(true); // choice: right mixed (rightMixed, read by isRightMixed) (ViewState side pairs: as the top passage above and BorderShadingUtil.fillParaBorder, see TableCellUtil.applyCellStyle)
            }
        }

        // 内部横线是否一致
        if (hasMorerow) {
            int lastSelRowIndex = table.getRow(ranges[lastRowPos], doc).getIndex();
            boolean belowNone = true;
            boolean belowSame = true;
            belowLoop:
            for (int pos = 0; pos < lastRowPos; pos += 2) {
                ElementContainer startCell = table.getCell(ranges[pos], doc);
                ElementContainer endCell = table.getCell(ranges[pos + 1] - 1L, doc);
                if (endCell.isLastChild()) {
                    endCell = endCell.getPreviousCell();
                }
                int from = startCell.getIndex();
                int to = endCell.getIndex();
                RowElement parent = (RowElement) startCell.getParent();
                for (; from <= to; from++) {
                    ElementContainer tempCell = parent.getCellAt(from);
                    if (!tempCell.isMerged() || tempCell.getRange().getEndRow() < lastSelRowIndex) {
                        if (tempCell.isEmpty()) {
                            if (tempCell.getOwner().getRange().getEndRow() >= endRow) {
                                continue;
                            }
                            tempCell = tempCell.getOwner();
                        }
                        BorderStyle tempPainter = tempCell.getHandler().getBorder();
                        int type = tempPainter.bottomStyle;
                        com.android.a.a.g color = tempPainter.bottomColor;
                        float width = tempPainter.bottomWidth;
                        if (type == -1) {
                            color = innerHColor;
                            width = innerHWidth;
                            type = innerHType;
                        }
                        if (belowNone) {
                            belowNone = type == -2 && cellBottomType == -2;
                        }
                        if (belowSame) {
                            belowSame = cellBottomType == -2 && type == -2
                                    || cellBottomType == type && ColorUtil.isSame(cellBottomColor, color)
                                    && cellBottomWidth == width;
                        }
                        if (!belowNone && !belowSame) {
                            break belowLoop;
                        }
                    }
                }
            }
            boolean aboveNone = true;
            boolean aboveSame = true;
            aboveLoop:
            for (int pos = 2; pos < length; pos += 2) {
                ElementContainer startCell = table.getCell(ranges[pos], doc);
                ElementContainer endCell = table.getCell(ranges[pos + 1] - 1L, doc);
                if (endCell.isLastChild()) {
                    endCell = endCell.getPreviousCell();
                }
                int from = startCell.getIndex();
                int to = endCell.getIndex();
                RowElement parent = (RowElement) startCell.getParent();
                for (; from <= to; from++) {
                    ElementContainer tempCell = parent.getCellAt(from);
                    if (!tempCell.isEmpty()) {
                        BorderStyle tempPainter = tempCell.getHandler().getBorder();
                        int type = tempPainter.topStyle;
                        com.android.a.a.g color = tempPainter.topColor;
                        float width = tempPainter.topWidth;
                        if (type == -1) {
                            color = innerHColor;
                            width = innerHWidth;
                            type = innerHType;
                        }
                        if (aboveNone) {
                            aboveNone = type == -2 && cellBottomType == -2;
                        }
                        if (aboveSame) {
                            aboveSame = cellBottomType == -2 && type == -2
                                    || cellBottomType == type && ColorUtil.isSame(cellBottomColor, color)
                                    && cellBottomWidth == width;
                        }
                        if (!aboveNone && !aboveSame) {
                            break aboveLoop;
                        }
                    }
                }
            }
            boolean same = belowSame && aboveSame;
            if (!(belowNone && aboveNone)) {
                if (same) {
                    state.setInsideHSame(true);
                    state.setInsideHType(cellBottomType == -2 ? -1 : cellBottomType);
                    state.setInsideHColor(cellBottomColor);
                    state.setInsideHWidth(cellBottomWidth);
                } else {
                    state.setInsideHMixed(true);
                }
            }
        }

        // 内部竖线是否一致
        if (morecell) {
            boolean besideNone = true;
            boolean besideSame = true;
            besideLoop:
            for (int pos = 0; pos < length; pos += 2) {
                RowElement rowElement = table.getRow(ranges[pos], doc);
                ElementContainer startCell = rowElement.getCell(doc, ranges[pos]);
                ElementContainer endCell = rowElement.getCell(doc, ranges[pos + 1] - 1L);
                if (endCell.isLastChild()) {
                    endCell = endCell.getPreviousCell();
                }
                int from = startCell.getIndex();
                int to = endCell.getIndex();
                for (; from <= to; from++) {
                    ElementContainer tempCell = rowElement.getCellAt(from);
                    if (from == to) {
                        ElementContainer nextCell = tempCell.getNextCell();
                        if (nextCell != null && nextCell.isEmpty()) {
                            nextCell = nextCell.getOwner();
                        }
                        if (nextCell == null || !TableBorderHelper.isCellInRanges(nextCell, ranges) || nextCell.isLastChild()) {
                            continue;
                        }
                    }
                    BorderStyle tempPainter = tempCell.getHandler().getBorder();
                    int type = tempPainter.rightStyle;
                    com.android.a.a.g color = tempPainter.rightColor;
                    float width = tempPainter.rightWidth;
                    if (type == -1) {
                        type = innerVType;
                        color = innerVColor;
                        width = innerVWidth;
                    }
                    if (besideNone) {
                        besideNone = type == -2 && cellRightType == -2;
                    }
                    if (besideSame) {
                        besideSame = cellRightType == -2 && type == -2
                                || cellRightType == type && ColorUtil.isSame(cellRightColor, color)
                                && cellRightWidth == width;
                    }
                    if (!besideNone && !besideSame) {
                        break besideLoop;
                    }
                }
            }
            boolean frontNone = true;
            boolean frontSame = true;
            frontLoop:
            for (int pos = 0; pos < length; pos += 2) {
                RowElement rowElement = table.getRow(ranges[pos], doc);
                ElementContainer startCell = rowElement.getCell(doc, ranges[pos]);
                ElementContainer endCell = rowElement.getCell(doc, ranges[pos + 1] - 1L);
                if (endCell.isLastChild()) {
                    endCell = endCell.getPreviousCell();
                }
                int from = startCell.getIndex();
                int to = endCell.getIndex();
                for (int i = from; i <= to; i++) {
                    ElementContainer tempCell = rowElement.getCellAt(i);
                    if (i == from) {
                        ElementContainer prevCell = tempCell.getPreviousCell();
                        if (prevCell != null && prevCell.isEmpty()) {
                            prevCell = prevCell.getOwner();
                        }
                        if (prevCell == null || !TableBorderHelper.isCellInRanges(prevCell, ranges)) {
                            continue;
                        }
                    }
                    BorderStyle tempPainter = tempCell.getHandler().getBorder();
                    int type = tempPainter.leftStyle;
                    com.android.a.a.g color = tempPainter.leftColor;
                    float width = tempPainter.leftWidth;
                    if (type == -1) {
                        type = innerVType;
                        color = innerVColor;
                        width = innerVWidth;
                    }
                    if (frontNone) {
                        frontNone = type == -2 && cellRightType == -2;
                    }
                    if (frontSame) {
                        frontSame = cellRightType == -2 && type == -2
                                || cellRightType == type && ColorUtil.isSame(cellRightColor, color)
                                && cellRightWidth == width;
                    }
                    if (!frontNone && !frontSame) {
                        break frontLoop;
                    }
                }
            }
            boolean same = besideSame && frontSame;
            if (!(besideNone && frontNone)) {
                if (same) {
                    state.setInsideVSame(true);
                    state.setInsideVType(cellRightType == -2 ? -1 : cellRightType);
                    state.setInsideVColor(cellRightColor);
                    state.setInsideVWidth(cellRightWidth);
                } else {
                    state.setInsideVMixed(true);
                }
            }
        }

        boolean diagDownNone = true;
        boolean diagDownSame = true;
        diagDownLoop:
        for (int pos = 0; pos < length; pos += 2) {
            RowElement rowElement = table.getRow(ranges[pos], doc);
            ElementContainer startCell = rowElement.getCell(doc, ranges[pos]);
            ElementContainer endCell = rowElement.getCell(doc, ranges[pos + 1] - 1L);
            if (endCell.isLastChild()) {
                endCell = endCell.getPreviousCell();
            }
            int from = startCell.getIndex();
            int to = endCell.getIndex();
            for (; from <= to; from++) {
                BorderStyle tempPainter = rowElement.getCellAt(from).getHandler().getBorder();
                int type = tempPainter.diagDownStyle;
                com.android.a.a.g color = tempPainter.diagDownColor;
                float width = tempPainter.diagDownWidth;
                if (type == -1) {
                    type = tableDiagDownType;
                    color = tableDiagDownColor;
                    width = tableDiagDownWidth;
                }
                if (diagDownNone) {
                    diagDownNone = diagDownType == -2 && type == -2;
                }
                if (diagDownSame) {
                    diagDownSame = diagDownType == -2 && type == -2
                            || diagDownType == type && ColorUtil.isSame(diagDownColor, color) && diagDownWidth == width;
                }
                if (!diagDownNone && !diagDownSame) {
                    break diagDownLoop;
                }
            }
        }
        if (!diagDownNone) {
            if (diagDownSame) {
                state.setDiagDownSame(true);
                state.setDiagDownType(diagDownType == -2 ? -1 : diagDownType);
                state.setDiagDownColor(diagDownColor);
                state.setDiagDownWidth(diagDownWidth);
            } else {
                state.setDiagDownMixed(true);
            }
        }

        boolean diagUpSame = true;
        boolean diagUpNone = true;
        diagUpLoop:
        for (int pos = 0; pos < length; pos += 2) {
            RowElement rowElement = table.getRow(ranges[pos], doc);
            ElementContainer startCell = rowElement.getCell(doc, ranges[pos]);
            ElementContainer endCell = rowElement.getCell(doc, ranges[pos + 1] - 1L);
            if (endCell.isLastChild()) {
                endCell = endCell.getPreviousCell();
            }
            int from = startCell.getIndex();
            int to = endCell.getIndex();
            for (; from <= to; from++) {
                BorderStyle tempPainter = rowElement.getCellAt(from).getHandler().getBorder();
                int type = tempPainter.diagUpStyle;
                com.android.a.a.g color = tempPainter.diagUpColor;
                float width = tempPainter.diagUpWidth;
                if (type == -1) {
                    type = tableDiagUpType;
                    color = tableDiagUpColor;
                    width = tableDiagUpWidth;
                }
                if (diagUpNone) {
                    diagUpNone = diagUpType == -2 && type == -2;
                }
                if (diagUpSame) {
                    diagUpSame = diagUpType == -2 && type == -2
                            || diagUpType == type && ColorUtil.isSame(diagUpColor, color) && diagUpWidth == width;
                }
                if (!diagUpNone && !diagUpSame) {
                    break diagUpLoop;
                }
            }
        }
        if (!diagUpNone) {
            if (diagUpSame) {
                state.setDiagUpSame(true);
                state.setDiagUpType(diagUpType == -2 ? -1 : diagUpType);
                state.setDiagUpColor(diagUpColor);
                state.setDiagUpWidth(diagUpWidth);
            } else {
                state.setDiagUpMixed(true);
            }
        }

        state.setStateId(state.getStyleKind());
        int stateId = state.getStateId();
        if (stateId == 1 || stateId == 3 && !state.isIdle()) {
            state.setEndIndex(FontSizeUtil.getPairedCode(state.getIndex()));
            state.setStartIndex(FontSizeUtil.getPairedCode(state.getLevel()));
        }
        return mirrored ? TableBorderHelper.mirrorBorders(state, false) : state;
    }

    @Override
    public TableModel createTable(long offset, STWord wp, TableDefaults tableDefaults,
                                  float pageW, float PageH, int columnNum) {
        return TableModelOps.createWordTable(offset, wp, tableDefaults, pageW, PageH, columnNum); // choice: the written table builder with this parameter list
    }

    public TableModel createTableInDocument(Document2 doc,
                                            long offset, AttributeSet2 attr, TableDefaults tableDefaults,
                                            ViewBounds layoutSize, float width, boolean hasElementInFront) {
        return TableModelOps.insertTable(doc, offset, attr, tableDefaults, layoutSize, width, hasElementInFront);
    }

    public TableModel insertTable(STWord wp, long start,
                                  TableDefaults tableDefaults, boolean fastDebugMode, boolean realDebugMode) {
        if (!beginTableAction(wp, 1023)) {
            return null;
        }
        wp.stopViewEvent();
        if (!fastDebugMode) {
            wp.initActiveCompoundEdit();
        }

        Document2 doc = wp.getDocument();
        STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();
        if (attrStyleManager.isCommentHidden(doc.getLeaf(start).getAttributes())) {
            start += 1L;
        }
        if (((CommentHandler) doc.getHandler(3)).hasComment(start, start)) {
            doc.insertString(start, "\n", null);
            start += 1L;
        }
        AttributeSet2 paraAttr = doc.getParagraph(start).getAttributes();

        SimpleAttributeSet paraSet = new SimpleAttributeSet(paraAttr, doc);
        if (attrStyleManager.getBorderSetting(paraSet) != null) {
            attrStyleManager.setBorderSetting(paraSet, null);
        }
        if (attrStyleManager.getParaAboveBorder(paraSet) != null) {
            attrStyleManager.setParaAboveBorder(paraSet, null);
        }
        if (attrStyleManager.getParaBelowBorder(paraSet) != null) {
            attrStyleManager.setParaBelowBorder(paraSet, null);
        }
        if (attrStyleManager.getParaLeftBorder(paraSet) != null) {
            attrStyleManager.setParaLeftBorder(paraSet, null);
        }
        if (attrStyleManager.getParaRightBorder(paraSet) != null) {
            attrStyleManager.setParaRightBorder(paraSet, null);
        }
        if (attrStyleManager.getParaCentreBorder(paraSet) != null) {
            attrStyleManager.setParaCentreBorder(paraSet, null);
        }
        if (attrStyleManager.getParaSpecialIndentType(paraSet) != 0) {
            attrStyleManager.setParaSpecialIndentType(paraSet, 0);
        }
        if (attrStyleManager.getParaSpecialIndentValue(paraSet) != 0.0F) {
            attrStyleManager.setParaSpecialIndentValue(paraSet, 0.0F);
        }
        if (attrStyleManager.getParaLeftIndent(paraSet) != 0.0F) {
            attrStyleManager.setParaLeftIndent(paraSet, 0.0F);
        }
        attrStyleManager.setParaShading(paraSet, null);
        tableDefaults.setRowStyle(paraSet); // choice: the first-commit twin ActionManager.insertFTTable (5320) stores the cleaned paragraph set with setRowStyle

        AttributeSet2 attr = wp.getInputAttrManager().getAttributesAt(start);
        SimpleAttributeSet element = new SimpleAttributeSet(attr, doc);
        element.removeAttribute(51);
        element.removeAttribute(150);
        element.removeAttribute(16428);
        LayoutHelper.getInstance().prepare(element, doc); // choice: as the twin ActionManager.insertFTTable readies the same input attribute set
        tableDefaults.setColumnStyle(element); // choice: the twin ActionManager.insertFTTable (5327) stores the input attribute set with setColumnStyle

        boolean need;
        if (app.wp.control.ControlUtil.getAreaType(start) == 0) { // choice: the first commit calls getControlMode(offset) here and in TextSortUtil:241, which reads as ControlUtil.getAreaType (offset >> 60, area 0 = main text)
            TableModel table = TableLookup.getTable(start, doc);
            if (table != null) {
                ElementContainer checkCell = table.getCell(start, doc);
                if (checkCell.getHandler().isFormula()) {
                    if (MessageDialog.showOnUiThread("") != 0) {
                        return null;
                    }
                    TableModelOps.clearCellContent(doc, table, checkCell); // choice: a formula cell is cleared after the dialog, as ActionManager's insert does through updateTableCell
                }
                need = wp.getViewType() == 0 && checkCell.getHandler().getTextDirection() > 0
                        && checkCell.getHandler().getTextDirection() < 4;
            } else {
                int type = FTControlUtil.initTableAttr(doc, start);
                need = type > 0 && type < 4;
            }
        } else {
            need = false;
        }

        int defaultWidthFlag = tableDefaults.getAutoFit(); // choice: the twin ActionManager.insertFTTable (5355) reads getAutoFit here (0 with a column width = fixed width)
        float defaultColonWidth = tableDefaults.getColumnWidth();
        int tableCol = tableDefaults.getColumns();
        float width;
        if (defaultWidthFlag == 0 && defaultColonWidth > 0.0F) {
            width = defaultColonWidth * tableCol;
            if (!AppSettings.isDebugMode()) {
                emo.interfacekit.table.TableUtils.round3(width, AppSettings.getThemeIndex()); // choice: the twin ActionManager.insertFTTable (5362) calls TableUtils.round3 with the theme index here
            }
        } else {
            TableModel table = TableLookup.getTable(start - 1L, doc);
            if (table != null) {
                width = table.getWidth();
                float currentWidth = TableViewFactory.getOffsetSpan(wp, start); // choice: the twin ActionManager.insertFTTable (5368/5371) measures with getOffsetSpan(word, start)
                if (!(Math.abs(width - currentWidth) < 1.0F)) {
                    width = currentWidth;
                }
            } else {
                width = TableViewFactory.getOffsetSpan(wp, start); // choice: as above, the twin's getOffsetSpan
            }
        }

        boolean upCaption = CaptionHandler.isAutoCaptionUpOfFT();
        long captionOffset = upCaption && (start < 1152921504606846976L || start >= 5764607523034234880L)
                ? ((CaptionHandler) doc.getHandler(16))
                .insertAutoCaption(CaptionConstantsObj.CHECK[3], wp, Long.valueOf(start)) : start;

        AttributeSet2 inputAttr = wp.getInputAttributes();
        AWHandler awHandler = (AWHandler) doc.getHandler(21);
        String vtab = String.valueOf('\u000b');
        long tableStart = captionOffset;
        awHandler.handlerBreak(wp, tableStart, vtab, inputAttr);

        TableModel table = createTableInDocument(doc, tableStart, inputAttr, tableDefaults, null, width,
                TableLookup.getTable(tableStart, doc) != null);

        int[] type = tableDefaults.getWeights(); // choice: the twin ActionManager.insertFTTable (5380) reads the style border types with getWeights
        TableModel tableSelf = TableLookup.getTable(table.getStartOffset() - 1L, doc);
        boolean temp;
        if (tableSelf != null && TableLookup.canMerge(tableSelf, table)
                && type != null && type[0] == tableSelf.getTableAttr().getBorders()[0]) { // choice: the twin ActionManager.insertFTTable (5386) compares getBorders()[0]
            table = TableModelOps.mergeTables(doc, tableSelf, table);
            temp = true;
        } else {
            temp = false;
        }

        if (type != null && type[0] != 0) {
            TableCellUtil.applyBordersToSingleTable(wp, type, false, table); // choice: same call pattern as TableCellUtil:1676 (style, then refreshTable)
            TableModelOps.refreshTable(table);
        }

        if ((tableStart < 1152921504606846976L || tableStart >= 5764607523034234880L) && !upCaption) {
            TableModel tempTable = TableLookup.getTable(tableStart + 1L, doc);
            ((CaptionHandler) doc.getHandler(16)).insertAutoCaption(CaptionConstantsObj.CHECK[3], wp, tempTable);
        }

        if (table != null && need) {
            table.getTableAttr().setWrap(need); // choice: rao pai is text wrapping; ActionManager.setFTWrap (1175) pairs tableAttr.setWrap(true) with the element's setNeedRaoPai, and FTModel.isSurrounded reads isWrap
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            doc.getAttributeStyleManager().setNeedRaoPai(attrSet, need);
            ((TextRangeElement) table.getElement()).applyAttributes(attrSet, doc.getAuxSheet());
        }

        wp.startViewEvent();

        long off;
        if (temp) {
            off = tableSelf.getEndOffset();
        } else {
            off = table.getStartOffset();
        }
        if (RevisionLayoutHelper.getInstance().findAnnotationAt(ViewUtil.getParagraphViewAt(wp, tableStart, false), tableStart, true) != null) { // choice: the paragraph view at an offset is ViewUtil.getParagraphViewAt (false as ActionManager/TextFrameUtil pass); the view at an offset of a paragraph view is the balloon lookup findAnnotationAt(para, offset, true), as the first-commit ActionManager caret steps call it after moving the caret
            if (temp) {
                off = tableSelf.getEndOffset();
            } else if (table.getStartOffset() > 0L) {
                off = table.getStartOffset() - 1L;
            } else {
                off = 0L;
            }
        }
        wp.getCaret().moveCaretEnd(off, false);
        ParagraphView pview = ViewUtil.getParagraphViewAt(wp, off, false); // choice: the paragraph view at an offset, as above
        Balloon bsv = RevisionLayoutHelper.getInstance().findAnnotationAt(pview, off, true); // choice: as above; findAnnotationAt returns only balloons of type 1 or 2
        if (bsv != null && bsv.getShapeType() == 1) { // choice: the kind is the balloon's shape type, tested against 1 as the first-commit ActionManager delete step does (annotation.getShapeType() == 1)
            wp.getCaret().setCaretVisible(true);
        }

        wp.fireUndoableEditUpdate(CommandLabels.INSERT_TABLE);
        endTableAction(wp, 15);
        return table;
    }

    @Override
    public TableView getTableView(STWord wp, long offset, boolean onSelf,
                                       com.android.a.a.d.n.b point) {
        LayoutView v = ViewUtil.findParaView(wp, offset, onSelf, point); // choice: first-commit ViewUtil.findParaView(STWord,long,boolean,b) is the view at the offset with the point
        if (v != null && v.getType() == 4) {
            return (TableView) v;
        }
        return null;
    }

    @Override
    public ViewBounds getTableAtPoint(STWord wp, ac op) {
        long offset = wp.viewToModel((int) op.a(), (int) op.b());
        if (offset < 0L) {
            return null;
        }
        if (TableLookup.getTable(offset, wp.getDocument()) != null) {
            LayoutView layoutView = TableViewUtil.getTableView(wp, offset);
            if (layoutView != null) {
                ViewBounds lvb = ViewBounds.obtain();
                ViewUtil.getAbsoluteBounds(layoutView, lvb);
                lvb.setBounds(lvb.x, lvb.y, lvb.width + 12.0F, lvb.height);
                float zoom = wp.getZoom();
                if (lvb != null && lvb.contains(op.x / zoom, op.y / zoom)) {
                    lvb.recycle();
                    return lvb;
                }
                lvb.recycle();
            }
        }
        return null;
    }

    @Override
    public ClipItem getTableSelection(long[] offset, Document2 doc, STWord wpp) {
        return TableCopier.copySelection(offset, doc, wpp);
    }

    @Override
    public void updateTableCell(long offset, Document2 doc) {
        TableModel table = TableLookup.getTable(offset, doc);
        if (table != null) {
            ElementContainer cell = table.getCell(offset, doc);
            if (cell != null) {
                TableModelOps.clearCellContent(doc, table, cell); // choice: (Document2, TableModel, ElementContainer) clears the formula cell's stored value
            }
        }
    }

    @Override
    public void typeCharInTable(STWord wp, char c, TableModel[] tables, int index,
                                boolean isRefresh) {
        TableCharInput.inputCharAt(wp, tables[index].getStartOffset(), c, true, isRefresh);
    }

    @Override
    public void updateFormulaBar(STWord word, long offset) {
        if (!word.isActive()) {
            return;
        }
        int viewType = word.getViewType();
        if (viewType == 14 && word.getTextObject() == null) {
            return;
        }

        FormulaBarListener formulaBar = MainApp.getInstance().getMainControl().formulaBar;
        if (formulaBar != null && (viewType == 0 || viewType == 2 || viewType == 1 || viewType == 12
                || TextControlUtil.isEditViewType(viewType))) {
            boolean useEditorFields = MainApp.getInstance().getAppType() == 0;
            Document2 doc = word.getDocument();
            if (TableLookup.hasTable(doc)) {
                TableModel table = TableLookup.getTable(offset, doc);
                if (table != null) {
                    ElementContainer cell = table.getCell(offset, doc);
                    if (cell != null && !cell.isLastChild()) {
                        CellRange range = cell.getRange();
                        String cellName = CellTextUtil.formatRangeAddress(0, 0, range.getStartColumn(),
                                range.getStartRow(), 1, 1, false, false);
                        if (!useEditorFields) {
                            formulaBar.setAddress(cellName);
                        }
                        String formula = null;
                        if (cell.getHandler().isFormula()) {
                            ValueWrapper svw = (ValueWrapper) cell.getValue();
                            formula = emo.interfacekit.table.TableUtils.getSheetAt(doc, table.getSheetID()).textAt(svw, 0, 0); // choice: the table's sheet is TableUtils.getSheetAt(doc, getSheetID()) as ElementTreeUtil/WPDocument/DocumentEditHelper fetch it; the first-commit SheetView.getFormulaText(value, 0, 0) is textAt, as HtmlExporter4/SpreadsheetXmlWriter were joined
                            formulaBar.setFormula(formula);
                        } else if (!useEditorFields) {
                            formulaBar.setFormula("");
                        }
                        if (useEditorFields && formulaBar != null
                                && ElementFactory.getOffsetType(offset) == 5764607523034234880L) {
                            formulaBar.setAddrText(cellName);
                            if (formula != null) {
                                formulaBar.setFormulaEditorText(formula);
                            }
                            formulaBar.setAddrLetter(cellName);
                            if (formula != null) {
                                formulaBar.setFormularLetter(formula);
                            }
                        }
                        TableFormulaState.formulaShown = true;
                        return;
                    }
                }
            }
            if (TableFormulaState.formulaShown && !useEditorFields) {
                formulaBar.setAddress("");
                formulaBar.setFormula("");
                TableFormulaState.formulaShown = false;
            }
            if (useEditorFields && ElementFactory.getOffsetType(offset) == 5764607523034234880L) {
                if (word.getTextObject() == null) {
                    return;
                }
                String text = ShapeUtils.getDisplayText(word.getTextObject().getSolidObject());
                // 显示地址
                formulaBar.setAddrLetter(text);
                formulaBar.setAddress(text);
                formulaBar.setFormula("");
            }
        }
    }

    @Override
    public void moveCaretInTable(STWord word, long start, long end,
                                 boolean selectText) {
        TableControlUtil.updateSelection(word, start, end, selectText);
    }

    @Override
    public void selectTableRange(STWord wp, TableDefaults t, boolean currentline) {
        EditableObject[] objs = wp.getMediator().getSelectedObjects();
        STWord inwp;
        boolean addObject;
        if (objs != null && objs.length == 1 && wp.getTextObject() == null) {
            if (objs[0].getObjectType() == 22) {
                objs = ShapeUtils.filterSelectable(objs);
            }
            if (objs != null && objs[0].getContent() instanceof TextObject) {
                wp.initActiveCompoundEdit();
                TextObject to = (TextObject) objs[0].getContent();
                wp.getMediator().getView().beginEdit();
                inwp = to.getEWord();
                addObject = true;
            } else {
                inwp = wp;
                addObject = false;
            }
        } else {
            inwp = wp;
            addObject = false;
        }

        if (!AttrApplier.isEditAllowed(inwp.getSelectionStart(), inwp)) {
            return;
        }

        long selStart = inwp.getSelectionStart();
        insertTable(inwp, WPShapeUtil.adjustShapeOffsetBackward(inwp.getDocument(), selStart, -2), t, addObject, currentline); // choice: as at line 154 (twin ActionManager.insertFTTable)
    }

    @Override
    public void setTableDirection(STWord wp, TableModel table, long[] offset,
                                  byte direction) {
        Document2 doc = table.getDocument();
        int[][] selectedSpans = TableModelOps.mapOffsetsToRows(doc, table, offset); // choice: the selected offsets as {row, first cell, last cell} runs, which the loop below reads; mapOffsetsToRows is the public member with that job (getSelectedCells reads the same runs)
        int length = selectedSpans.length;
        boolean changed = false;
        boolean hasMulti = false;
        float cellHeight = 75.0F;
        float tempHeight = 0.0F;
        for (int i = 0; i < length; i++) {
            int s = selectedSpans[i][0];
            int col = selectedSpans[i][1];
            int end = selectedSpans[i][2];
            RowElement re = table.getRow(s);
            for (int j = col; j <= end; j++) {
                ElementContainer tc = re.getCellAt(j);
                if (tc.isEmpty()) {
                    if (tc.getOwner().getRange().getRowCount() > 1) {
                        hasMulti = true;
                    }
                } else if (tc.getRange().getRowCount() > 1) {
                    hasMulti = true;
                }
                if (!tc.isLastChild() && !tc.isEmpty() && !tc.getHandler().isFixed()) {
                    byte oldDir = tc.getHandler().getTextDirection();
                    if (oldDir != direction) {
                        tc.getHandler().setTextDirection(direction);
                        ArrayList<TableModel> tables = tc.getTables();
                        if (tables != null) {
                            int size = tables.size();
                            for (int k = 0; k < size; k++) {
                                if (tables.get(k) != null) {
                                    TableCellUtil.toggleAlignment(tables.get(k), false);
                                }
                            }
                        }
                        tempHeight = re.getRowAttr().getWidth();
                        if (tempHeight == 0.0F) {
                            long sectionTableCell = re.getEndOffset() - 1L;
                            FTView view = (FTView) TableViewUtil.getTableView(wp, sectionTableCell);
                            if (view != null && !view.isDispose()) {
                                RowView rowView = (RowView) view.getChildView(sectionTableCell);
                                if (rowView != null && !rowView.isEmptyModel()) {
                                    cellHeight = rowView.getHeight();
                                }
                            }
                        }
                        ((WPShapeMediator) wp.getMediator()).changeObjectsDirection(oldDir, direction,
                                tc.getStartOffset(), tc.getEndOffset() - tc.getStartOffset());
                        TableModelOps.applyCellFormat(table, tc);
                        TableControlUtil.setParaIndentForCell(tc, doc, direction);
                        changed = true;
                    }
                } else if (tc.isLastChild()) {
                    tc.getHandler().setTextDirection(tc.getHandler().getTextDirection());
                }
            }
            if (changed) {
                if (direction == 1 || direction == 2 || direction == 3) {
                    if (hasMulti) {
                        if (tempHeight == 0.0F) {
                            re.getRowAttr().setWidth(cellHeight - 1.0F);
                            TableModelOps.duplicateRows(table, s, s); // choice: duplicateRows fires the relayout of rows start..end (what refreshRow names)
                        }
                    } else {
                        boolean selected = true;
                        if (wp.getSelectionArray() != null) {
                            ElementContainer preTc = re.getCellAt(col).getPreviousCell();
                            if (preTc == null) {
                                ElementContainer nextTc = re.getCellAt(end).getNextCell();
                                if (nextTc != null && nextTc.isEmpty()) {
                                    selected = TableControlUtil.isOffsetSelected(wp, nextTc.getOwner().getStartOffset());
                                }
                            } else if (!preTc.isEmpty()) {
                                ElementContainer nextTc = re.getCellAt(end).getNextCell();
                                if (nextTc != null && nextTc.isEmpty()) {
                                    selected = TableControlUtil.isOffsetSelected(wp, nextTc.getOwner().getStartOffset());
                                }
                            } else {
                                selected = TableControlUtil.isOffsetSelected(wp, preTc.getOwner().getStartOffset());
                            }
                        }
                        if (selected) {
                            if (cellHeight != 75.0F) {
                                re.getRowAttr().setWidth(75.0F > cellHeight ? 75.0F : cellHeight);
                            }
                        } else if (tempHeight == 0.0F) {
                            re.getRowAttr().setWidth(cellHeight - 1.0F);
                        }
                        TableModelOps.duplicateRows(table, s, s); // choice: duplicateRows fires the relayout of rows start..end (what refreshRow names)
                    }
                }
                changed = false;
                hasMulti = false;
            }
        }
    }

    @Override
    public void copyTableRange(STWord wp, Document2 doc, ClipItem clip) {
        TableCopier.applyCopyAction(wp, doc, clip);
    }

    @Override
    public void pasteTableRange(STWord word, ClipItem clip, Document2 doc,
                                long offset) {
        TableCopier.createHandler(clip).applyInBatch(null, new long[]{offset, offset}, doc, word);
    }

    @Override
    public void applyTableClip(boolean entireTable, long[] offsets,
                               Document2 doc, STWord word, ClipItem clip) {
        TableCopier.pasteWithHandler(entireTable, offsets, doc, word, clip);
    }

    @Override
    public boolean moveCaretByKey(long pncaretpos, long anchorPos, boolean bneedSelect,
            STWord wp, int nKeyCode, int nModifiers, int keyLocation, boolean bPaste) {
        // 保护区域判断
        if (!ProtectionUtil.canEditAt(wp, pncaretpos)) {
            return false;
        }
        if (ElementFactory.getOffsetType(pncaretpos) != ElementFactory.getOffsetType(anchorPos)) {
            return false;
        }

        EditorControl caretControl = wp.getCaret();
        if (pncaretpos == (bneedSelect ? anchorPos - 1L : anchorPos) && nKeyCode == -1) {
            caretControl.placeCaret(pncaretpos);
            return true;
        }

        if (wp.getFTState().getAnchorOffset() == -1L) {
            wp.getFTState().setAnchorOffset(caretControl.getMark());
        }

        if (FTControlUtil.t1 == null) {
            FTControlUtil.t1 = new TableModel[1];
            FTControlUtil.t2 = new TableModel[1];
        }

        Document2 doc = wp.getDocument();
        int suit = pncaretpos <= anchorPos && (pncaretpos != anchorPos || !bneedSelect) ? 0 : 1;
        int relativePosition = FTControlUtil.getRelativePosition(doc, null, FTControlUtil.t1, FTControlUtil.t2, pncaretpos,
                bneedSelect ? anchorPos - 1L : anchorPos);

        switch (relativePosition) {
            case 0: {
                FTControlUtil.t1[0] = TableLookup.getTable(pncaretpos, doc);
                if (FTControlUtil.t1[0] == null) {
                    return false;
                }
                ElementContainer enterCell = FTControlUtil.t1[0].getCell(pncaretpos, doc);
                if (pncaretpos != anchorPos && nKeyCode != 26) {
                    if (bneedSelect && enterCell.getEndOffset() == anchorPos && nKeyCode == -1) {
                        anchorPos -= 1L;
                    }
                    if (bPaste) {
                        caretControl.setFlag(true);
                        caretControl.placeCaret(wp.getFTState().getAnchorOffset());
                        caretControl.setFlag(false);
                        caretControl.selectTo(anchorPos);
                    } else {
                        caretControl.setFlag(true);
                        caretControl.setMark(wp.getFTState().getAnchorOffset());
                        caretControl.setFlag(false);
                        caretControl.selectFrom(anchorPos);
                    }
                    return true;
                }
                caretControl.selectRanges(new long[]{enterCell.getStartOffset(), enterCell.getEndOffset()}, suit);
                return true;
            }
            case 1: {
                long rowOffset = bneedSelect ? anchorPos - 1L : anchorPos;
                if (suit == 0) {
                    if (bPaste) {
                        caretControl.setFlag(true);
                        caretControl.placeCaret(wp.getFTState().getAnchorOffset());
                        caretControl.setFlag(false);
                        caretControl.extendCaret(FTControlUtil.t2[0].getRow(rowOffset, doc).getEndOffset(), true);
                    } else {
                        caretControl.setFlag(true);
                        caretControl.setMark(wp.getFTState().getAnchorOffset());
                        caretControl.setFlag(false);
                        caretControl.extendAnchor(FTControlUtil.t2[0].getRow(rowOffset, doc).getEndOffset(), true);
                    }
                } else if (bPaste) {
                    caretControl.setFlag(true);
                    caretControl.placeCaret(wp.getFTState().getAnchorOffset());
                    caretControl.setFlag(false);
                    caretControl.extendCaret(FTControlUtil.t2[0].getRow(rowOffset, doc).getStartOffset(), false);
                } else {
                    caretControl.setFlag(true);
                    caretControl.setMark(wp.getFTState().getAnchorOffset());
                    caretControl.setFlag(false);
                    caretControl.extendAnchor(FTControlUtil.t2[0].getRow(rowOffset, doc).getStartOffset(), false);
                }
                return true;
            }
            case 2: {
                if (nModifiers == 4) {
                    if (TableLookup.getTable(pncaretpos, doc).getParent() != null) {
                        wp.getMouseManager().getMouseInfo().setMode((byte) 0);
                    }
                    TableModel[] tables = FTControlUtil.t1;
                    long target = pncaretpos > anchorPos ? tables[0].getEndOffset() : tables[0].getStartOffset();
                    caretControl.setFlag(true);
                    caretControl.setMark(target);
                    caretControl.setFlag(false);
                    caretControl.selectFrom(anchorPos);
                    return true;
                }
                if ((nModifiers == 1 || nModifiers == 5) && TableLookup.getTable(pncaretpos, doc).getParent() != null) {
                    wp.getMouseManager().getMouseInfo().setMode((byte) 0);
                }
                if (!wp.getFTState().isAnchorFixed()) {
                    wp.getFTState().setAnchorOffset(caretControl.getMark());
                }
                if (suit == 0) {
                    if (bneedSelect && FTControlUtil.t1[0].getParent() != null
                            && ((TableModel) FTControlUtil.t1[0].getParent()).getCell(pncaretpos, doc).getEndOffset() == anchorPos) {
                        anchorPos -= 1L;
                    }
                    if (!bPaste) {
                        caretControl.setFlag(true);
                        caretControl.moveCaret(FTControlUtil.t1[0].getRow(pncaretpos, doc).getStartOffset(), false);
                        caretControl.setFlag(false);
                        caretControl.selectFrom(anchorPos);
                        return true;
                    }
                    caretControl.setFlag(true);
                    caretControl.moveCaretEnd(FTControlUtil.t1[0].getRow(pncaretpos, doc).getStartOffset(), false);
                } else {
                    if (bneedSelect) {
                        anchorPos -= 1L;
                    }
                    caretControl.setFlag(true);
                    TableModel[] tables = FTControlUtil.t1;
                    if (!bPaste) {
                        caretControl.moveCaret(tables[0].getRow(pncaretpos, doc).getEndOffset(), true);
                        caretControl.setFlag(false);
                        caretControl.selectFrom(anchorPos);
                        return true;
                    }
                    caretControl.moveCaretEnd(tables[0].getRow(pncaretpos, doc).getEndOffset(), true);
                }
                caretControl.setFlag(false);
                caretControl.selectTo(anchorPos);
                return true;
            }
            case 3: {
                int orient = 3;
                if (nModifiers != 4 && nModifiers != 5) {
                    if (nModifiers == 1 && TableLookup.getTable(pncaretpos, doc).getParent() != null) {
                        wp.getMouseManager().getMouseInfo().setMode((byte) 0);
                    }
                } else {
                    if (TableLookup.getTable(pncaretpos, doc).getParent() == null) {
                        long startOffset;
                        long endOffset;
                        if (pncaretpos > anchorPos) {
                            startOffset = FTControlUtil.t2[0].getRow(anchorPos, doc).getStartOffset();
                            endOffset = FTControlUtil.t1[0].getEndOffset();
                        } else {
                            startOffset = FTControlUtil.t1[0].getStartOffset();
                            endOffset = FTControlUtil.t2[0].getRow(anchorPos, doc).getEndOffset();
                            orient = 0;
                        }
                        caretControl.selectRanges(new long[]{startOffset, endOffset}, orient);
                        return true;
                    }
                    wp.getMouseManager().getMouseInfo().setMode((byte) 0);
                }
                if (!wp.getFTState().isAnchorFixed()) {
                    wp.getFTState().setAnchorOffset(caretControl.getMark());
                }
                long rowOffset = bneedSelect ? anchorPos - 1L : anchorPos;
                if (suit == 0) {
                    if (bPaste) {
                        caretControl.setFlag(true);
                        caretControl.moveCaretEnd(FTControlUtil.t1[0].getRow(pncaretpos, doc).getStartOffset(), false);
                        caretControl.setFlag(false);
                        caretControl.extendCaret(FTControlUtil.t2[0].getRow(rowOffset, doc).getEndOffset(), true);
                    } else {
                        caretControl.setFlag(true);
                        caretControl.moveCaret(FTControlUtil.t1[0].getRow(pncaretpos, doc).getStartOffset(), false);
                        caretControl.setFlag(false);
                        caretControl.extendAnchor(FTControlUtil.t2[0].getRow(rowOffset, doc).getEndOffset(), true);
                    }
                } else if (bPaste) {
                    caretControl.setFlag(true);
                    caretControl.moveCaretEnd(FTControlUtil.t1[0].getRow(pncaretpos, doc).getEndOffset(), true);
                    caretControl.setFlag(false);
                    caretControl.extendCaret(FTControlUtil.t2[0].getRow(rowOffset, doc).getStartOffset(), false);
                } else {
                    caretControl.setFlag(true);
                    caretControl.moveCaret(FTControlUtil.t1[0].getRow(pncaretpos, doc).getEndOffset(), true);
                    caretControl.setFlag(false);
                    caretControl.extendAnchor(FTControlUtil.t2[0].getRow(rowOffset, doc).getStartOffset(), false);
                }
                return true;
            }
            case 4: {
                if (bneedSelect) {
                    anchorPos -= 1L;
                }
                ElementContainer endCell = FTControlUtil.t1[0].getCell(anchorPos - 1L, doc);
                boolean endAtRowEnd = endCell != null && endCell.isLastChild() && keyLocation == 22;
                if (nModifiers == -1 && keyLocation == 21) {
                    ElementContainer enterCell = FTControlUtil.t1[0].getCell(pncaretpos, doc);
                    ElementContainer preCell = enterCell.getPreviousCell();
                    if (enterCell != null && preCell != null
                            && preCell.getRange().getStartRow() != enterCell.getRange().getStartRow()
                            && (pncaretpos == anchorPos + 1L || nKeyCode == 26)) {
                        caretControl.selectRanges(new long[]{enterCell.getStartOffset(), enterCell.getEndOffset()}, suit);
                        return true;
                    }
                }
                if (nModifiers == 5) {
                    if (TableLookup.getTable(pncaretpos, doc).containOffset(anchorPos)) {
                        caretControl.selectRanges(new long[]{FTControlUtil.t1[0].getStartOffset(),
                                FTControlUtil.t1[0].getEndOffset()}, 0);
                        return true;
                    }
                    wp.getMouseManager().getMouseInfo().setMode((byte) 0);
                } else if (nModifiers == 1) {
                    if (TableLookup.getTable(pncaretpos, doc).containOffset(anchorPos)) {
                        long startOffset;
                        long endOffset;
                        int orient;
                        if (pncaretpos > anchorPos) {
                            startOffset = FTControlUtil.t1[0].getRow(anchorPos, doc).getStartOffset();
                            endOffset = FTControlUtil.t1[0].getRow(pncaretpos, doc).getEndOffset();
                            orient = 2;
                        } else {
                            startOffset = FTControlUtil.t1[0].getRow(pncaretpos, doc).getStartOffset();
                            endOffset = FTControlUtil.t1[0].getRow(anchorPos, doc).getEndOffset();
                            orient = 0;
                        }
                        caretControl.selectRanges(new long[]{startOffset, endOffset}, orient);
                        return true;
                    }
                    wp.getMouseManager().getMouseInfo().setMode((byte) 0);
                } else if (nModifiers == 4) {
                    if (TableLookup.getTable(pncaretpos, doc).containOffset(anchorPos)) {
                        ElementContainer caretCell = FTControlUtil.t1[0].getCell(pncaretpos, doc);
                        ElementContainer anchorCell = FTControlUtil.t1[0].getCell(anchorPos, doc);
                        if (caretCell.getRange().getStartColumn() <= anchorCell.getRange().getStartColumn()) {
                            FTControlUtil.selectOrientation = 0;
                        } else {
                            FTControlUtil.selectOrientation = 1;
                        }
                        int min = Math.min(caretCell.getRange().getStartColumn(), anchorCell.getRange().getStartColumn());
                        int max = Math.max(caretCell.getRange().getEndColumn(), anchorCell.getRange().getEndColumn());
                        long[] columnRanges = new long[FTControlUtil.t1[0].getChildrenCount() * 2];
                        FTControlUtil.selectColumn(wp, FTControlUtil.t1[0], min, max, columnRanges);
                        caretControl.selectRanges(columnRanges, suit);
                        return true;
                    }
                    wp.getMouseManager().getMouseInfo().setMode((byte) 0);
                }

                ElementContainer leftColCell = FTControlUtil.t1[0].getCell(anchorPos, doc);
                ElementContainer enterCell = FTControlUtil.t1[0].getCell(pncaretpos, doc);
                boolean anchorAtRowEnd = leftColCell.isLastChild();
                int startColSpanAnchor = leftColCell.getRange().getStartColumn();
                int endColSpanAnchor = leftColCell.getRange().getEndColumn();
                int startColSpanPos = enterCell.getRange().getStartColumn();
                int endColSpanPos = enterCell.getRange().getEndColumn();
                int orientation = FTControlUtil.getSelectOrient(suit, startColSpanAnchor, startColSpanPos);
                if (startColSpanAnchor >= startColSpanPos) {
                    startColSpanAnchor = startColSpanPos;
                }
                if (endColSpanAnchor < endColSpanPos) {
                    endColSpanAnchor = endColSpanPos;
                }

                int rowStart;
                int rowEnd;
                if (orientation != 0 && orientation != 1) {
                    rowStart = leftColCell.getParent().getIndex();
                    rowEnd = enterCell.getParent().getIndex();
                } else {
                    rowStart = enterCell.getParent().getIndex();
                    rowEnd = leftColCell.getParent().getIndex();
                }
                int rl = rowEnd - rowStart + 1;
                long[] offsetResult = new long[rl * 2];
                for (int i = 0; i < rl; i++) {
                    RowElement row = FTControlUtil.t1[0].getRow(rowStart);
                    int rcStart = row.getRange().getStartColumn();
                    int rcEnd = row.getRange().getEndColumn();
                    int index = i * 2;
                    offsetResult[index] = (rcStart > startColSpanAnchor
                            ? FTControlUtil.t1[0].getCellForGrid(rowStart, rcStart)
                            : FTControlUtil.t1[0].getCellForGrid(rowStart,
                                    rcEnd < startColSpanAnchor ? rcEnd : startColSpanAnchor))
                            .getStartOffset();
                    if (rcStart < endColSpanAnchor) {
                        rcStart = endColSpanAnchor;
                    }
                    ElementContainer tc;
                    if (rcEnd >= endColSpanAnchor && !endAtRowEnd) {
                        tc = FTControlUtil.t1[0].getCellForGrid(rowStart, rcStart);
                    } else {
                        tc = FTControlUtil.t1[0].getCellForGrid(rowStart, rcEnd);
                    }
                    if (!anchorAtRowEnd && tc.isLastChild()) {
                        tc = tc.getPreviousCell();
                    }
                    offsetResult[index + 1] = anchorAtRowEnd ? row.getEndOffset() : tc.getEndOffset();
                    if (!anchorAtRowEnd && tc != null) {
                        endColSpanAnchor = Math.max(tc.getRange().getEndColumn(), endColSpanAnchor);
                    }
                    rowStart++;
                }
                long[] array = FTControlUtil.filterRanges(offsetResult);
                FTControlUtil.selectOrientation = (byte) orientation;
                if (!wp.getFTState().isAnchorFixed()) {
                    wp.getFTState().setAnchorOffset(caretControl.getMark());
                    wp.getFTState().setAnchorFixed(true);
                }
                if (caretControl instanceof WPCaretControl) {
                    ((WPCaretControl) caretControl).setSelectionArray(array, orientation, bPaste,
                            orientation != 1 && orientation != 3);
                } else if (bPaste) {
                    caretControl.addRanges(array, orientation);
                } else {
                    caretControl.selectRanges(array, orientation);
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean isTableActive(STWord word) {
        return TableControlUtil.isTableSelected(word);
    }

    @Override
    public boolean isPointInTextBounds(STWord word, float x, float y) {
        float currentViweZoom = ContentTypeUtil.getManager().getCurrentViweZoom(word);
        ae bounds;
        if (word.getComponentType() == 14) {
            bounds = word.getBounds();
            if (bounds == null) {
                return false;
            }
            bounds.a(0, 0, bounds.c, bounds.d);
        } else {
            bounds = ViewUtil.getRectAtPointScaled(x / currentViweZoom, y / currentViweZoom, new ae(), word, 1.0F);
            if (bounds == null || bounds.c <= 0 || bounds.d <= 0) {
                return false;
            }
            bounds.a((int) (bounds.a * currentViweZoom), (int) (bounds.b * currentViweZoom),
                    (int) (bounds.c * currentViweZoom), (int) (bounds.d * currentViweZoom));
        }
        bounds.contains(x, y);
        return false;
    }

    public boolean beginTableAction(STWord word, int action) {
        return word.getActionManager().actionBegin(word, action);
    }

    @Override
    public int getClipboardPasteType(STWord word) {
        if (!ContentTypeUtil.isWPType(word.getComponentType())) {
            return 24;
        }
        if (!TableLookup.hasTable(word.getDocument())) {
            return 24;
        }
        ClipItem clip = ClipBoard.getClip();
        if (clip == null) {
            return 24;
        }
        long[] ranges;
        if (word.isMultiSelectMode()) {
            ranges = ((WPCaretControl) word.getCaret()).getRanges();
            if (ranges == null) {
                ranges = new long[]{};
            }
        } else {
            ranges = FTControlUtil.getOffsets(word);
        }
        return TableCellHelper.getPasteStyle(word, clip, -2, -2, -1, -1, ranges);
    }

    @Override
    public PointBuffer getTableStateAt(STWord word, long offset) { // choice: the selection info of the table at offset is the located resize tracker (PointBuffer), as the interface's first-commit bufferFor(STWord, long) returns
        return TableControlUtil.findTableSelection(word, offset); // choice: the first-commit TableControlUtil member with this job (locate a TableResizeTracker at offset, else null); it has no other caller
    }

    public void endTableAction(STWord word, int action) {
        word.getActionManager().actionEnd(word, action);
    }

    @Override
    public void pasteClipAt(STWord word, ClipItem clip, Document2 doc, long offset) {
        TableCopier.pasteWithHandler(false, new long[]{offset, offset}, doc, word, clip);
    }

    @Override
    public CellLayoutState getCellLayoutState(STWord word) {
        Document2 doc = word.getDocument();
        CellLayoutState state = new CellLayoutState(doc);
        boolean multiSelectMode = word.isMultiSelectMode();
        long selectionStart = word.getSelectionStart();
        long selectionEnd = word.getSelectionEnd();
        TableModel table;
        if (FTControlUtil.isInSameFTTable(doc, selectionStart, selectionEnd)) {
            table = TableBorderHelper.resolveRangeRow(doc, new long[]{selectionStart, selectionEnd});
        } else {
            table = TableLookup.getTable(selectionStart != selectionEnd ? selectionEnd - 1L : selectionEnd, doc);
        }
        if (table == null) {
            return null;
        }
        long[] ranges = TableBorderHelper.expandSelectedRows(word, multiSelectMode);
        boolean singleCell = ranges[0] == ranges[1];
        if (ranges[0] == ranges[1]) {
            if (table == null) {
                return null;
            }
            int rows = table.getChildrenCount();
            ranges = new long[rows * 2];
            for (int i = 0; i < rows; i++) {
                ranges[i * 2] = table.getRow(i).getStartOffset();
                ranges[i * 2 + 1] = table.getRow(i).getEndOffset();
            }
        }
        int length = ranges.length;
        long startCell0 = ranges[0];
        long endCell0 = ranges[length - 2];
        long startcell = ranges[0];
        RowElement row = table.getRow(ranges[0], doc);
        long endcell = ranges[1] == row.getEndOffset() ? row.getEndOffset() - 2L : ranges[1] - 1L;
        boolean hasMorerow = table.getRow(startCell0, doc).getIndex() != table.getRow(endCell0, doc).getIndex();
        boolean morecell = table.getCell(startcell, doc).getIndex() != table.getCell(endcell, doc).getIndex();

        if (ranges[0] == table.getStartOffset() && ranges[length - 1] == table.getEndOffset()
                || ranges[0] == table.getStartOffset() && ranges[length - 1] == table.getEndOffset() - 1L) {
            if (table.getRow(ranges[0], doc).getChildrenCount() != 2 || length != 2) {
                if (table.getRow(ranges[0], doc).getChildrenCount() == 2) {
                    state.setColumnSelected(true);
                    state.setPartSelected(true);
                    state.setColumnType(true);
                } else if (length == 2) {
                    state.setRowSelected(true);
                    state.setPartSelected(true);
                    state.setRowType(true);
                } else {
                    state.setRangeSelected(true);
                    state.setTableSelected(true);
                    state.setRangeType(true);
                }
            } else {
                state.setCellSelected(true);
                state.setPartSelected(true);
                state.setCellType(true);
            }
        } else if (hasMorerow || morecell) {
            if (hasMorerow && !morecell) {
                state.setColumnSelected(true);
                state.setPartSelected(true);
                state.setColumnType(true);
            } else if (morecell && !hasMorerow) {
                state.setRowSelected(true);
                state.setPartSelected(true);
                state.setRowType(true);
            } else if (hasMorerow && morecell) {
                state.setRangeSelected(true);
                state.setPartSelected(true);
                state.setRangeType(true);
            }
        } else {
            state.setCellSelected(true);
            state.setPartSelected(true);
            state.setCellType(true);
        }

        if (!TableBorderHelper.coversAllRows(doc, table, ranges) && !singleCell) {
            if (ranges[0] == table.getCell(ranges[0], doc).getStartOffset()
                    && ranges[length - 1] == table.getCell(ranges[length - 1] - 1L, doc).getEndOffset()) {
                state.setMode(2);
            } else {
                Paragraph paragraph = doc.getParagraph(ranges[0]);
                if (paragraph.getStartOffset(doc) == ranges[0] && paragraph.getEndOffset(doc) == ranges[length - 1]) {
                    state.setMode(1);
                } else {
                    state.setMode(0);
                }
            }
        } else {
            state.setMode(3);
        }

        if (state.getMode() != 2 && state.getMode() != 3) {
            return FormatCollector.collectLayout(state, doc, ranges[0], ranges[length - 1]);
        }

        int align = table.getCell(ranges[0], doc).getHandler().getAlignment();
        boolean fit = table.getCell(ranges[0], doc).getHandler().isFitText();
        int last = length - 1;
        int pos = 0;
        boolean sameFit = true;
        boolean sameAlign;
        rangeLoop:
        while (true) {
            if (pos >= last) {
                sameAlign = true;
                break;
            }
            long off = ranges[pos];
            while (true) {
                long rowEnd = table.getRow(ranges[pos], doc).getEndOffset();
                int next = pos + 1;
                if (off >= (rowEnd == ranges[next] ? ranges[next] - 1L : ranges[next])) {
                    pos += 2;
                    continue rangeLoop;
                }
                ElementContainer cell = TableLookup.getTable(off, doc).getCell(off, doc);
                int cellAlign = cell.getHandler().getAlignment();
                boolean cellFit = cell.getHandler().isFitText();
                if (align != cellAlign) {
                    sameAlign = false;
                    break;
                }
                if (sameFit && cellFit != fit) {
                    sameFit = false;
                }
                off += 1L;
            }
            break;
        }
        if (sameAlign) {
            state.setAlign(align);
        } else {
            if (ranges[0] == table.getStartOffset() && ranges[last] == table.getEndOffset()
                    || ranges[0] == table.getStartOffset() && ranges[last] == table.getEndOffset() - 1L) {
                state.setTableAlignMixed(true);
            } else {
                state.setAlignMixed(true);
            }
            state.setAlign(-1);
        }
        if (sameFit) {
            state.setFitState(fit ? (byte) 2 : (byte) 0);
        } else {
            state.setFitState((byte) 1);
        }
        return state;
    }

    @Override
    public Vector<Long> getCellOffsets(STWord word, long offset) {
        return TableViewFactory.getChildStartOffsets(word, offset); // choice: the written Vector<Long> of the cell children's start offsets at offset
    }

    @Override
    public Vector<ViewBounds> getCellBounds(STWord word, long offset) {
        return TableViewFactory.getChildBounds(word, offset); // choice: the written Vector<ViewBounds> twin of getChildStartOffsets
    }

    public void appendRow(STWord word) {
        if (!beginTableAction(word, 1023)) {
            return;
        }
        if (!AttrApplier.isEditAllowed(word.getSelectionStart(), word)) {
            return;
        }
        word.initActiveCompoundEdit();
        long[] suitedRange = FTControlUtil.getSuitedRange(word);
        TableModel table = word.getFTState().getActiveTable();
        Document2 doc = word.getDocument();
        if (table != null) {
            if (table.getTableAttr().isLocked()) {
                MessageDialog.showOnUiThread("");
                return;
            }
            ElementContainer cell = table.getCell(suitedRange[0], doc);
            word.stopViewEvent();
            long tableEnd = table.getEndOffset() - 1L;
            long afterTable = tableEnd + 1L;
            boolean containOffset = table.getRow(table.getRowCount() - 1).containOffset(tableEnd);
            TextControlUtil.markEditOffset(tableEnd);
            ArrayList<Bookmark> list = null;
            if (containOffset && ContentTypeUtil.isWPType(word.getComponentType()) && FUtilities.existHandler(0, doc)) {
                list = ((BookmarkHandler) doc.getHandler(0)).getAllBookmarkByStart(afterTable);
            }
            // 记录表格后的位置，插入后据此恢复书签起点
            int position = doc.getPM2().storeValue(afterTable, true);
            TableModelOps.applyRangeChange(doc, new long[]{tableEnd, tableEnd}, false);
            long newStart = doc.getPM2().getValue(position);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setStart(newStart, doc);
                }
            }
            doc.getPM2().removeValue(position);
            if (cell != null) {
                CellRange range = cell.getRange();
                ElementContainer firstCell = table.getCell(range.r0(), range.c0());
                if (firstCell != null) {
                    word.getCaret().moveCaret(firstCell.getStartOffset(), false);
                } else {
                    word.getCaret().moveCaret(suitedRange[0], false);
                }
            } else {
                word.getCaret().moveCaret(suitedRange[0], false);
            }
            RowElement row = table.getRow(table.getEndRow());
            word.getCaret().selectRanges(new long[]{row.getStartOffset(), row.getEndOffset() - 1L}, 0);
            word.startViewEvent();
            word.fireUndoableEditUpdate(CommandLabels.INSERT_ROW_BOTTOM);
            endTableAction(word, 15);
        }
    }

    public void appendColumn(STWord word) {
        if (!beginTableAction(word, 1023)) {
            return;
        }
        Document2 doc = word.getDocument();
        long[] suitedRange = FTControlUtil.getSuitedRange(word);
        TableModel table = word.getFTState().getActiveTable();
        if (table != null && !table.getTableAttr().isLocked()) {
            ElementContainer cell = table.getCell(suitedRange[0], doc);
            if (!AttrApplier.isEditAllowed(word.getSelectionStart(), word)) {
                return;
            }
            boolean mirrored = table.getTableAttr().getLayoutDirection() == 1;
            ArrayList<RowElement> rows = table.getRows();
            int size = rows.size();
            for (int i = 0; i < size; i++) {
                if (rows.get(i).getChildrenCount() == 64) {
                    MessageDialog.showOnUiThread("");
                    return;
                }
            }
            if (FTControlUtil.popUpRevision(word)) {
                return;
            }
            word.stopViewEvent();
            word.initActiveCompoundEdit();
            long[] ranges = FTControlUtil.filterRanges(
                    TableEditUtil.computeColumnOffsets(doc, table, table.getEndCol(), 1, mirrored));
            String label = CommandLabels.INSERT_COLUMN_RIGHT;
            TableControlUtil.deselectObjects(word, false);
            if (cell != null) {
                CellRange range = cell.getRange();
                ElementContainer firstCell = table.getCell(range.r0(), range.c0());
                if (firstCell != null) {
                    word.getCaret().moveCaret(firstCell.getStartOffset(), false);
                } else {
                    word.getCaret().moveCaret(suitedRange[0], false);
                }
            } else {
                word.getCaret().moveCaret(suitedRange[0], false);
            }
            word.getCaret().setRanges(ranges);
            doc.resetNoTrackWarning();
            word.startViewEvent();
            word.fireUndoableEditUpdate(label);
            endTableAction(word, 15);
            return;
        }
        MessageDialog.showOnUiThread("");
    }

    public void insertRows(STWord word, long offset) {
        if (!beginTableAction(word, 1023)) {
            return;
        }
        if (!AttrApplier.isEditAllowed(offset, word)) {
            return;
        }
        word.initActiveCompoundEdit();
        Document2 doc = word.getDocument();
        TableModel table = word.getFTState().getActiveTable();
        if (table == null) {
            table = TableLookup.getTable(offset, doc);
        }
        if (table != null) {
            if (table.getTableAttr().isLocked()) {
                MessageDialog.showOnUiThread("");
                return;
            }
            word.stopViewEvent();
            int index = table.getRow(offset, doc).getIndex();
            long endOffset = table.getEndOffset();
            boolean containOffset = table.getRow(0).containOffset(offset);
            if (containOffset) {
                endOffset = table.getRow(0).getStartOffset();
            }
            TextControlUtil.markEditOffset(offset);
            ArrayList<Bookmark> list = null;
            if (containOffset && ContentTypeUtil.isWPType(word.getComponentType()) && FUtilities.existHandler(0, doc)) {
                list = ((BookmarkHandler) doc.getHandler(0)).getAllBookmarkByStart(endOffset);
            }
            int position = doc.getPM2().storeValue(endOffset, true);
            TableModelOps.updateRowsAt(doc, new long[]{offset, table.getRow(offset, doc).getEndOffset()}, true, false); // choice: the row insert (doc, ranges, above, startCellOnly) that the first-commit ActionManager insert-rows action calls with the same arguments
            long newStart = doc.getPM2().getValue(position);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setStart(newStart, doc);
                }
            }
            doc.getPM2().removeValue(position);
            long startOffset = table.getRow(index).getStartOffset();
            TableControlUtil.deselectObjects(word, false);
            word.startViewEvent();
            word.getCaret().setFlag(true);
            word.getCaret().moveCaret(startOffset, false);
            word.getCaret().setFlag(false);
            word.fireUndoableEditUpdate("");
            endTableAction(word, 15);
        }
    }

    public void insertRowsAbove(STWord word) {
        insertRows(word, word.getSelectionStart());
    }

    public void insertRowsBelow(STWord word) {
        Document2 doc = word.getDocument();
        // the selection end is exclusive: the last selected character decides the row
        long offset = Math.max(word.getSelectionStart(), word.getSelectionEnd() - 1L);
        TableModel table = word.getFTState().getActiveTable();
        if (table == null) {
            table = TableLookup.getTable(offset, doc);
        }
        if (table == null) {
            return;
        }
        int index = table.getRow(offset, doc).getIndex();
        if (index + 1 < table.getRowCount()) {
            // insertRows puts the new row before the row holding the offset, so below means
            // before the next row; under the last row it is an appended row.
            insertRows(word, table.getRow(index + 1).getStartOffset());
        } else {
            appendRow(word);
        }
    }

    public void insertColumns(STWord word, long offset) {
        if (!beginTableAction(word, 1023)) {
            return;
        }
        Document2 doc = word.getDocument();
        long[] ranges = {};
        TableModel table = word.getFTState().getActiveTable();
        if (table == null) {
            table = FTControlUtil.getCorrectTable(doc, ranges[0], ranges[1]);
        }
        if (table == null) {
            return;
        }
        ranges[1] = table.getCell(offset, doc).getEndOffset();
        if (table.getTableAttr().isLocked()) {
            MessageDialog.showOnUiThread("");
            return;
        }
        if (!AttrApplier.isEditAllowed(offset, word)) {
            return;
        }
        boolean mirrored = table.getTableAttr().getLayoutDirection() == 1;
        ArrayList<RowElement> rows = table.getRows();
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            if (rows.get(i).getChildrenCount() == 64) {
                MessageDialog.showOnUiThread("");
                return;
            }
        }
        if (FTControlUtil.popUpRevision(word)) {
            return;
        }
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        long[] newRanges = FTControlUtil.filterRanges(TableModelOps.trimSelectionRange(doc, ranges, !mirrored)); // choice: the column insert step of the first-commit ActionManager insert-column action, filterRanges(TableModelOps.trimSelectionRange(doc, ranges, side)), the same passage
        TableAttributes tableAttr = table.getTableAttr();
        if (tableAttr.getAutoFitType() != 1) {
            if (tableAttr.getAutoFitType() == 4 && !tableAttr.isFixedWidth()) { // choice: TableAttributes holds the fixed-width flag as isFixedWidth (same words)
                float windowWidth = TableViewUtil.getTableElement(table, word).getWindowWidth();
                if (TableViewUtil.getTableElement(table, word).getParent().getType() == 5 && table.getWidth() > windowWidth) {
                    tableAttr.setWidth(windowWidth);
                } else {
                    emo.interfacekit.table.TableUtils.fitTableWidth(table, TableViewUtil.getTableElement(table, word).getWindowWidth());
                }
            } else {
                emo.interfacekit.table.TableUtils.fitTableWidth(table, TableViewUtil.getTableElement(table, word).getWindowWidth());
            }
        }
        String label = CommandLabels.INSERT_COLUMN;
        TableControlUtil.deselectObjects(word, false);
        doc.resetNoTrackWarning();
        word.startViewEvent();
        word.getCaret().setFlag(true);
        word.getCaret().moveCaret(newRanges[0], false);
        word.getCaret().setFlag(false);
        word.getCaret().setRanges(newRanges);
        word.fireUndoableEditUpdate(label);
        endTableAction(word, 15);
    }

    public void deleteRows(STWord word, long offset) {
        if (!beginTableAction(word, 1023)) {
            return;
        }
        if (!AttrApplier.isEditAllowed(word.getSelectionStart(), word)) {
            return;
        }
        Document2 doc = word.getDocument();
        TableModel table = word.getFTState().getActiveTable();
        if (table == null) {
            table = TableLookup.getTable(offset, doc);
        }
        if (table == null) {
            return;
        }
        if (table.getTableAttr().isLocked()) {
            MessageDialog.showOnUiThread("");
            return;
        }
        if (hasMultiCharCell(word, table, offset, true) && MessageDialog.showOnUiThread("") != 0) {
            return;
        }
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        TableView element = TableViewUtil.getTableElement(table, word);
        float windowWidth = element == null ? 100.0F : element.getWindowWidth();
        TableModelOps.applyRangeChanges(doc, new long[]{offset, table.getRow(offset, doc).getEndOffset()}); // choice: the row delete of the first-commit ActionManager delete-rows action (window width kept, applyRangeChanges(doc, range), then the width refit), the same passage
        if (doc.getTableList().contains(table)) {
            TableLookup.fitWidth(table, windowWidth);
        }
        TableControlUtil.deselectObjects(word, true);
        word.startViewEvent();
        word.getCaret().setCaretOffset(offset);
        word.fireUndoableEditUpdate(CommandLabels.DELETE_ROW);
        endTableAction(word, 15);
    }

    public void deleteColumns(STWord word, long offset) {
        if (!beginTableAction(word, 1023)) {
            return;
        }
        if (!AttrApplier.isEditAllowed(word.getSelectionStart(), word)) {
            return;
        }
        Document2 doc = word.getDocument();
        TableModel table = word.getFTState().getActiveTable();
        if (table == null) {
            table = TableLookup.findTable(doc, offset);
        }
        if (table == null) {
            return;
        }
        if (table.getTableAttr().isLocked()) {
            MessageDialog.showOnUiThread("");
            return;
        }
        if (table != null) {
            if (FTControlUtil.popUpRevision(word)) {
                return;
            }
            if (hasMultiCharCell(word, table, offset, false) && MessageDialog.showOnUiThread("") != 0) {
                doc.resetNoTrackWarning();
                return;
            }
            word.stopViewEvent();
            word.initActiveCompoundEdit();
            long startOffset = table.getStartOffset();
            int startColumn = table.getCell(offset, doc).getRange().getStartColumn();
            float windowWidth = TableViewUtil.getTableElement(table, word).getWindowWidth();
            TableModelOps.applyRangeChanges2(doc, new long[]{offset, table.getCell(offset, doc).getEndOffset()}); // choice: the column delete of the first-commit ActionManager removeFTColumn (window width kept, applyRangeChanges2(doc, range), then the width refit), the same passage
            if (doc.getTableList().contains(table)) {
                ElementContainer cellForGrid = table.getCellForGrid(0, startColumn);
                if (cellForGrid == null) {
                    cellForGrid = table.getCellForGrid(0, table.getRow(0).getRange().getEndColumn() - 1);
                } else if (cellForGrid.isLastChild()) {
                    cellForGrid = cellForGrid.getPreviousCell();
                }
                startOffset = cellForGrid.getStartOffset();
                TableLookup.fitWidth(table, windowWidth);
            }
            TableControlUtil.deselectObjects(word, true);
            doc.resetNoTrackWarning();
            word.startViewEvent();
            word.getCaret().setCaretOffset(startOffset);
            word.fireUndoableEditUpdate(CommandLabels.DELETE_COLUMN);
            endTableAction(word, 5);
        }
    }

    /**
     * The shading of the selected cells as a frame format, the reverse of
     * TableControlUtil.createTextEditor: the cells' fill index is the size, -1 when the selected
     * cells differ; null outside a table.
     */
    @Override
    public FrameFormat getFrameFormat(STWord word) {
        Document2 doc = word.getDocument();
        long start = word.getSelectionStart();
        long end = word.getSelectionEnd();
        TableModel table = TableLookup.getTable(start, doc);
        if (table == null) {
            return null;
        }
        FrameFormat format = new FrameFormat(doc);
        boolean first = true;
        long pos = start;
        do {
            ElementContainer cell = table.getCell(pos, doc);
            if (cell == null) {
                break;
            }
            int fill = cell.getHandler().getShading();
            if (first) {
                format.setSize(fill);
                first = false;
            } else if (format.getSize() != fill) {
                format.setSize(-1);
                break;
            }
            pos = Math.max(pos + 1L, cell.getEndOffset());
        } while (pos < end);
        return format;
    }
}
