package app.wp.control;

import android.content.Context;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;

import emo.editor.control.EditableObject;
import app.table.model.ElementContainer;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.chart.attr.ChartObject;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.ss.embed.EmbedTable;
import emo.style.BorderStyle;
import app.ui.widget.ViewState;
import app.ui.widget.ZoomLevels;
import emo.system.MessageDialog;
import emo.table.control.TableControlUtil;
import emo.table.model.TableModelOps;
import emo.table.model.undo.OffsetsEdit;
import emo.table.util.TableCellUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import java.util.ArrayList;

public class ActionManager extends WordControlAdapter {

    /**
     * Embedded tables keyed by the shape's getAttrIndex2(), so reopening the same chart reuses one
     * EmbedTable. This class only ever adds entries.
     */
    private SparseArray<EmbedTable> embedTables = new SparseArray<>();

    /**
     * Both branches read zoom from ZoomLevels: app types 1 and 3 use the impress zoom and index,
     * all others the word zoom. An index of -1 is passed on as -2; other indexes pass unchanged.
     */
    public void setTableBorder(STWord control, int mask, com.android.a.a.g color) {
        if (!actionBegin(control, 1023))
            return;
        control.initActiveCompoundEdit();
        long[] selArray = null;
        Document2 doc = control.getDocument();
        boolean isImpress = MainApp.getInstance().getAppType() == 1
                || MainApp.getInstance().getAppType() == 3;
        int unit = isImpress ? 1 : 0;
        ZoomLevels zl = ZoomLevels.getInstance();
        float zoom = unit != 0 ? zl.getImpressZoom() : zl.getWordZoom();
        int zoomIndex = unit != 0 ? ZoomLevels.getInstance().getImpressZoomIndex() : ZoomLevels.getInstance().getWordZoomIndex();
        zoomIndex = zoomIndex == -1 ? -2 : zoomIndex;

        boolean isSelectAll = control.isMultiSelectMode();
        long[] checkO = FTControlUtil.getSuitedRange(control);

        // Multi-select with borders enabled: cell offsets come in start/end pairs, and each pair
        // is bordered as its own range.
        if (isSelectAll && FTControlUtil.getEnableBorder(control, null)) {
            long[] os = TableBorderHelper.getCellOffsets(control, false);
            for (int i = 0, length = os.length; i < length; i += 2) {
                long r1 = os[i];
                long r2 = os[i + 1];
                // Looks up the table at the position just before the pair's end offset. When both
                // ends fall in the same FT table, findTable replaces it.
                TableModel tsr = TableUtils.getTableAt(os[i + 1] - 1, doc);
                if (FTControlUtil.isInSameFTTable(doc, os[i], os[i + 1])) {
                    tsr = TableBorderHelper.findTable(doc, new long[]{os[i], os[i + 1]});
                }
                // A pair with no table ends the method; pairs handled earlier keep their new
                // borders.
                if (tsr == null) return;
                selArray = new long[2];
                System.arraycopy(os, i, selArray, 0, 2);
                // An empty pair is widened by one so it still covers a position, e.g. [120,120]
                // becomes [120,121].
                selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
                int selectionResult = FTControlUtil.getSelectionForCopy(control, selArray, true);
                boolean isAll = selectionResult == 4;
                if (doc.getUndoFlag()) {
                    // Queued before setBorder changes the cells, and only while the document
                    // records undo.
                    doc.fireUndoableEditUpdate(new OffsetsEdit(tsr, selArray));
                }
                TableCellUtil.setBorder(tsr, mask, doc, selArray, zoomIndex, zoom, color, true, isAll, true);
            }
        } else if (!isSelectAll) {
            // A selection that does not stay inside one FT table uses the raw selection offsets;
            // otherwise the cell offsets.
            long[] osn = !FTControlUtil.isInSameFTTable(doc, checkO[0], checkO[checkO.length - 1]) ? TableBorderHelper.getSelectionOffsets(control) : TableBorderHelper.getCellOffsets(control, false);
            if (osn == null) return;
            TableModel tsrn = TableUtils.getTableAt(osn[0], doc);
            if (FTControlUtil.isInSameFTTable(doc, osn[0], osn[osn.length - 1])) {
                tsrn = TableBorderHelper.findTable(doc, osn);
            }
            if (tsrn == null) return;
            // selArray aliases osn, so the widening below also changes the array handed to
            // setBorder.
            selArray = osn;
            selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
            boolean isAll = FTControlUtil.getSelectionForCopy(control, selArray, true) == 4;
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new OffsetsEdit(tsrn, selArray));
            }
            TableCellUtil.setBorder(tsrn, mask, doc, osn, zoomIndex, zoom, color, true, isAll, false);
            TableModelOps.refreshRange(tsrn, selArray);
            // A selection result of 4 marks the whole table; the table is then refreshed in full
            // after the range refresh.
            if (isAll) {
                TableModelOps.refreshTable(tsrn);
            }
        }

        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    /**
     * Same as the overload above, except the given zoom and index are first stored in ZoomLevels
     * and stay there after this call. They are then read back, so -1 still becomes -2.
     */
    public void setTableBorder(STWord control, int mask, com.android.a.a.g color, int zoomIndex, float zoom) {
        if (!actionBegin(control, 1023))
            return;
        control.initActiveCompoundEdit();
        long[] selArray = null;
        Document2 doc = control.getDocument();
        boolean isImpress = MainApp.getInstance().getAppType() == 1
                || MainApp.getInstance().getAppType() == 3;
        int unit = isImpress ? 1 : 0;
        if (unit == 1) {
            ZoomLevels.getInstance().setImpressZoom(zoom);
            ZoomLevels.getInstance().setImpressZoomIndex(zoomIndex);
        } else {
            ZoomLevels.getInstance().setWordZoom(zoom);
            ZoomLevels.getInstance().setWordZoomIndex(zoomIndex);
        }
        ZoomLevels zl = ZoomLevels.getInstance();
        zoom = unit != 0 ? zl.getImpressZoom() : zl.getWordZoom();
        zoomIndex = unit != 0 ? ZoomLevels.getInstance().getImpressZoomIndex() : ZoomLevels.getInstance().getWordZoomIndex();
        zoomIndex = zoomIndex == -1 ? -2 : zoomIndex;

        boolean isSelectAll = control.isMultiSelectMode();
        long[] checkO = FTControlUtil.getSuitedRange(control);
        if (isSelectAll && FTControlUtil.getEnableBorder(control, null)) {
            long[] os = TableBorderHelper.getCellOffsets(control, false);
            for (int i = 0, length = os.length; i < length; i += 2) {
                long r1 = os[i];
                long r2 = os[i + 1];
                TableModel tsr = TableUtils.getTableAt(os[i + 1] - 1, doc);
                if (FTControlUtil.isInSameFTTable(doc, os[i], os[i + 1])) {
                    tsr = TableBorderHelper.findTable(doc, new long[]{os[i], os[i + 1]});
                }
                if (tsr == null) return;
                selArray = new long[2];
                System.arraycopy(os, i, selArray, 0, 2);
                selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
                int selectionResult = FTControlUtil.getSelectionForCopy(control, selArray, true);
                boolean isAll = selectionResult == 4;
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new OffsetsEdit(tsr, selArray));
                }
                TableCellUtil.setBorder(tsr, mask, doc, selArray, zoomIndex, zoom, color, true, isAll, true);
            }
        } else if (!isSelectAll) {
            long[] osn = !FTControlUtil.isInSameFTTable(doc, checkO[0], checkO[checkO.length - 1]) ? TableBorderHelper.getSelectionOffsets(control) : TableBorderHelper.getCellOffsets(control, false);
            if (osn == null) return;
            TableModel tsrn = TableUtils.getTableAt(osn[0], doc);
            if (FTControlUtil.isInSameFTTable(doc, osn[0], osn[osn.length - 1])) {
                tsrn = TableBorderHelper.findTable(doc, osn);
            }
            if (tsrn == null) return;
            selArray = osn;
            selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
            boolean isAll = FTControlUtil.getSelectionForCopy(control, selArray, true) == 4;
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new OffsetsEdit(tsrn, selArray));
            }
            TableCellUtil.setBorder(tsrn, mask, doc, osn, zoomIndex, zoom, color, true, isAll, false);
            TableModelOps.refreshRange(tsrn, selArray);
            if (isAll) {
                TableModelOps.refreshTable(tsrn);
            }
        }

        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    public void setTableBorder(STWord control, ViewState state) {
        if (!actionBegin(control, 1023))
            return;
        control.initActiveCompoundEdit();
        this.performSetCellBorderAttr(state, control);
        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    /**
     * All four border lines get the same color object, and the style is pushed to every unmerged
     * cell. With no table found it returns before stopping view events, so nothing needs
     * restarting.
     */
    public void setTableBorderColor(STWord control, int color) {
        Document2 doc = control.getDocument();
        long[] mainSelection = FTControlUtil.getSuitedRange(control);
        long start = mainSelection[0];
        long end = mainSelection[mainSelection.length - 1];
        TableModel table = TableUtils.getTable(doc, mainSelection);
        if (table == null) return;
        control.stopViewEvent();
        control.initActiveCompoundEdit();
        TableAttributes ta = table.getTableAttr();
        BorderStyle bs = ta.getBorderStyle();
        com.android.a.a.g cv = new com.android.a.a.g(color);
        bs.line3Color = cv;
        bs.line1Color = cv;
        bs.line4Color = cv;
        bs.line2Color = cv;
        ta.setBorderStyle(bs);
        TableModelOps.refreshTable(table);
        // apply the table border style to every visible cell
        int rc = table.getRowCount();
        int cc = table.getColCount();
        long[] sel = new long[2];
        for (int i = 0; i < rc; i++) {
            for (int j = 0; j < cc; j++) {
                ElementContainer cell = table.getCell(i, j);
                // Merged cells are skipped. Each remaining cell is refreshed on its own, so a 3x4
                // table makes up to 12 range refreshes.
                if (!cell.isMerged()) {
                    cell.getAttributes().applyBorderStyle(bs);
                    sel[0] = cell.getStartOffset();
                    sel[1] = cell.getEndOffset();
                    TableModelOps.refreshRange(table, sel);
                }
            }
        }
        control.startViewEvent();
        control.fireUndoableEditUpdate(CommandLabels.BORDER_COLOR);
        actionEnd(control, 15);
    }

    public void setTableShade(STWord control, int color) {
        if (!actionBegin(control, 1023))
            return;
        // Exactly 0xffffff is passed on as null. Any other value becomes a color object, including
        // one that differs only in the alpha bits.
        com.android.a.a.g value = color == 0xffffff ? null : new com.android.a.a.g(color);
        control.initActiveCompoundEdit();
        TableControlUtil.setShade(control, value);
        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    public void setTextStyle(STWord view, String styleName) {
        view.stopViewEvent();
        ControlUtil.applyStyle(view, styleName, view.getUndoManager(), CommandLabels.STYLE_APPLY);
        view.startViewEvent();
        // The view must be an EWord, or the cast below throws.
        view.getActionManager().actionEnd(view, 15);
        //刷新下标尺状态
        ((EWord) view).getWordProcessor().updateRulerStatus();
    }

    @Override
    public void showBall(STWord control, int type) {
        // Type 1 ends comment editing before the balloon mode changes.
        if (type == 1) {
            FUtilities.stopEditingComment(control, 1);
        }
        ((WPDocument) control.getDocument()).getBalloonSettings().setBalloonMode(type);
        control.startViewEvent();
        control.getCaret().update(true);
        actionEnd(control, 15);
    }

    @Override
    public void showReviewStat(STWord control, int type) {
        actionBegin(control, 1023);
        int state = control.getDocument().getRevisionViewMode();
        int stateNew = 0;
        // Types 0, 1 and 2 map to themselves; any other value, negatives included, maps to 3.
        if (type == 0) {
            stateNew = 0;
        } else if (type == 1) {
            stateNew = 1;
        } else if (type == 2) {
            stateNew = 2;
        } else {
            stateNew = 3;
        }
        // The view is rebuilt only when the mode actually changes, and actionEnd runs only in that
        // case.
        if (state != stateNew) {
            control.stopViewEvent();
            // Comments stay visible for modes 0 and 2 and are hidden otherwise.
            if (type == 0 || type == 2) {
                control.setViewComment(true);
            } else {
                control.setViewComment(false);
            }

            FUtilities.stopEditingComment(control, 1);
            ((WPDocument) control.getDocument()).setRevisionViewMode(stateNew);
            long offset = 0;
            // Section attributes are reapplied from offset 0 and layout restarts there, so the new
            // revision mode covers the whole document.
            control.getDocument().setSectionAttributes(offset, AttrApplier.getSectionAttributes(control.getDocument(), offset), null);
            ControlUtil.relayoutFrom(control, offset);

            actionEnd(control, 15);
        }
    }

    public void showTableEdit(EWord control, ShapeObject embedObj) {
        WPShapeMediator mediator = control.getMediator();
        ChartObject co = (ChartObject) embedObj.getContentObject();
        VChart np = co.getChart();
        // A chart with no source sheet opens no table editor.
        if (ChartControl.isChartSourceSheetNull(np)) {
            return;
        }
        final DoorsRecord doors = np.isheet;

        // reuse the embedded table cached for this object
        EmbedTable np2;
        if (embedTables.get(embedObj.getAttrIndex2()) != null) {
            np2 = embedTables.get(embedObj.getAttrIndex2());
        } else {
            np2 = new EmbedTable(doors.getBook(), doors.getSheetIndex(), 10, 6, 0.87f);
        }
        np2.setObjectIndex(embedObj.getAttrIndex2());
        np2.setEmbedded(true);
        EditableObject mo = mediator.getSolidObject(np2);
        // The editor is 60% of the table's unscaled size, e.g. a 500 x 200 table gives 300 x 120.
        mo.setBounds(97, 83, np2.getWidth(false) * 0.6f, np2.getHeight(false) * 0.6f);
        np2.setSolidObject(mo);
        // Width and height attributes are added again on every call, for a cached table as well as
        // a new one.
        int id = mo.getWidthAttr().addAttr(mo.getSheet(), mo.getAttrType(), mo.getWidth(), false);
        mo.setWidthIndex(id);
        id = mo.getHeightAttr().addAttr(mo.getSheet(), mo.getAttrType(), mo.getHeight(), false);
        mo.setHeightIndex(id);

        // A new table is cached only after its editor object is fully set up.
        if (embedTables.get(embedObj.getAttrIndex2()) == null) {
            embedTables.put(embedObj.getAttrIndex2(), np2);
        }
        mediator.getView().beginEdit(mo, false);
    }


    @Override
    public void splitFTCell(STWord control, int row, int column, boolean isHorizontal) {
        if (!actionBegin(control, 1023))
            return;

        control.stopViewEvent();
        control.initActiveCompoundEdit();

        long[] o = FTControlUtil.getSuitedRange(control);
        Document2 doc = control.getDocument();
        TableModel model = FTControlUtil.getCorrectTable(doc, o[0], o[o.length - 1]);
        TableAttributes ta = model.getTableAttr();
        // A locked table is not split; a message is shown instead.
        if (ta.isLocked()) {
            MessageDialog.show("w11070");
            return;
        }
        long end = model.getEndOffset();
        boolean isSplitLastLine = false;
        // Only a split into more than one row checks whether the selection ends in the table's
        // last row.
        if (row > 1) {
            //split的行数大于1
            ElementContainer row_e = model.getRow(model.getRowCount() - 1);
            long[] range = o;
            if (row_e.containOffset(range[range.length - 1])) {
                //有最后一行
                isSplitLastLine = true;
            }
        }
        ArrayList<Bookmark> allbookmark = null;
        // In that case bookmarks starting at the table's end offset are collected so they can be
        // moved after the split.
        if (isSplitLastLine && ContentTypeUtil.isWordComponent(control.getComponentType())
                && FUtilities.existHandler(0, doc)) {
            BookmarkHandler bookmarkHandler = (BookmarkHandler) doc.getHandler(0);
            allbookmark = bookmarkHandler.getAllBookmarkByStart(end);
        }

        // The mark must be added before splitCells so it follows the table end as the split moves
        // it. The bookmarks are then set to its new offset, and the mark is removed.
        int type = doc.getPM2().addMark(end, true);

        TableControlUtil.prepareSplit(model, o);
        long[] cFo = TableControlUtil.splitCells(control, o, isHorizontal, row, column);
        // After splitting, the table is refit to the view's window width.
        TableUtils.adjustToWidth(model, TableUtils2.getTableView(model, control).getWindowWidth());

        end = doc.getPM2().getMarkOffset(type);
        if (allbookmark != null) {
            for (int h = 0; h < allbookmark.size(); ++h) {
                allbookmark.get(h).setStart(end, doc);
            }
        }
        doc.getPM2().removeMark(type);


        control.startViewEvent();

        // The caret goes to the first returned offset, then the selection is set to the new cells.
        control.getCaret().setDot(cFo[0], false);
        control.getCaret().setSelection(cFo);

        ControlUtil.updateTableStatus(control);

        control.fireUndoableEditUpdate(CommandLabels.SPLIT_CELLS);
        actionEnd(control, 15);
    }

    @Override
    public void splitFTTable(STWord control, boolean isUp) {
    }

    @Override
    public void switchView(STWord control, int viewType) {
        // A null control, or one whose disposal has begun, is ignored.
        if (control != null && !control.isBeginDispose()) {
            actionBegin(control, 22);
            control.getViewType();
            control.stopViewEvent();
            EditorControl ec = control.getCaret();
            // A locked caret keeps its position; otherwise it is reset before the view changes.
            if (!ControlUtil.isCaretLocked(control)) {
                ec.reset(true);
            }

            WordViewState vs;
            switch (viewType) {
                case 0:
                    vs = new WordViewState(control, 0);
                    control.setViewState(vs);
                    control.requestFocus();
                    if (((EWord) control).isneedConfig()) {
                        MainApp.getInstance().ConfigurationChanged();
                    }
                    break;
                // Types 1 and 25 only take focus. Unknown types only repaint.
                case 1:
                    control.requestFocus();
                    break;
                case 2:
                    vs = new WordViewState(control, 2);
                    control.setViewState(vs);
                    break;
                case 25:
                    control.requestFocus();
                    break;
                case 28:
                    vs = new WordViewState(control, 28);
                    control.setViewState(vs);
                    break;
                default:
                    break;
            }

            control.repaint();
            actionEnd(control, 7);
        }

    }

    public void tabAction(STWord control) {
        control.stopViewEvent();
        control.initActiveCompoundEdit();
        ControlUtil.insertText("\t", control, true, true);
        control.fireUndoableEditUpdate(CommandLabels.FORMAT);
    }

    public void tablePosition(STWord control, Object tabPosition) {
        if (!actionBegin(control, 1023))
            return;
        control.stopViewEvent();
        control.initActiveCompoundEdit();
        TableCellUtil.setTablePosition(control, tabPosition);
        control.fireUndoableEditUpdate(CommandLabels.TABLE_NEWLINE);
        control.startViewEvent();
        actionEnd(control, 15);
    }

    @Override
    public void titleRepeatForFT(STWord control) {
        if (!actionBegin(control, 1023))
            return;

        control.stopViewEvent();
        control.initActiveCompoundEdit();


        control.fireUndoableEditUpdate(CommandLabels.REPEAT_TITLE);
        control.startViewEvent();
        actionEnd(control, 15);
        control.repaint();
    }


    public void upgradeStyle4MapPan(STWord control) {
    }

    @Override
    public void viewPageHeaderAndFooter(STWord control, int mode) {
        this.actionBegin(control, 0);
        // Mode 0 turns header/footer editing off. The second flag is false only for mode 2.
        control.setHFEditing(mode != 0, mode != 2);
        // Focus is taken before showSoftInput, which works on the focused view. With no input
        // method service, no keyboard is shown.
        InputMethodManager imm = (InputMethodManager) control.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            control.requestFocus();
            imm.showSoftInput(control, 0);
        }
        actionEnd(control, 15);

    }

    @Override
    public void viewPageHeaderAndFooter(STWord control, boolean header) {
        // Only modes 1 and 0 are reachable here; mode 2 needs the int overload.
        viewPageHeaderAndFooter(control, header ? 1 : 0);
    }
}
