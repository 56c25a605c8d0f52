package emo.sheet;

import emo.book.model.ControlObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.commonkit.BookUndoManager;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.format.FormatException;
import emo.commonkit.format.FormatParser;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.ss.layout.ElementOps;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.paste.RangeFiller;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.RangeFiller2;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.MatrixUndo;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {

    /**
     * Its caches are cleared at the end of each setValueAt that found a current document.
     */
    private ExternalRefTable edm;

    /**
     * Style table used for index lookups. An index of -1 means the style is not present.
     */
    public TableCursor libSet;

    /**
     * Supplies the document id used in recalc notifications and undo records.
     */
    private DoorsDocument parent;

    /**
     * 设置单元格的内容
     *
     * @param first
     *            内容
     * @param row
     *            行号
     * @param col
     *            列号
     * @param spe
     *            设置方式，取 0、1 或 2
     * @param ts
     *            为它添加的样式
     * @param check
     *            为真时，在区域不可编辑时给出提示
     */
    @Override
    public Object setValueAt(Object first, int row, int col, int spe, TextStyle ts, boolean check) {
        // The flag is saved here and restored in the finally block, so resetFlag(false) below
        // never outlives this call, whichever return is taken.
        boolean saveFlag = getResetFlag();
        try {
            SheetView[] sheets = getSelectSheets();
            Vector<CellRange> ranges = getSelectVector();
            // A pivot check result of -1 rejects the input with false. A result of 1 ends with
            // null, the same value as success.
            int res = PivotCellUtils.checkCell(sheets[0], row, col, first);
            if (res == -1) {
                return false;
            }
            if (res == 1) {
                return null;
            }
            // A null value only cancels the current edit and returns null.
            if (first == null) {
                FormulaRecalc.cancelEdit(this);
                return null;
            }
            resetFlag(false);
            boolean temp = false;
            // Only spe 0 checks protected-range permission here. temp records that a range was
            // hit, so the cell is checked again and an edit is recorded for it further down.
            if (spe == 0) {
                boolean f = RangeEditChecker.hasRangeHit(this);
                if (f) {
                    boolean enable = RangeEditChecker.canEditSelection(getBookName(), sheets, ranges);
                    if (!enable) {
                        if (check) {
                            MessageDialog.show("w10203");
                        }
                        // The message key is returned whether or not the dialog was shown. Callers
                        // thus see null for success, false for failure, or this key.
                        return "w10203";
                    }
                    temp = true;
                }
            }

            // While a table is being edited, spe 2 is lowered to 1, so the range-fill branch is
            // skipped and the value goes through RangeFiller2.pasteToSelection instead.
            boolean tableMode = SheetRangeHelper.isTableEditing(this);
            if (tableMode && spe == 2) {
                spe = 1;
            }
            mustSave();
            CompoundEdit ae = new CompoundEdit();
            String ts1;
            Object txt;
            String shortText;

            boolean isOver = false;
            // A Paragraph is flattened to text for parsing. isOver marks rich input, which matters
            // later for line breaks and text-format formulas.
            if (first instanceof Paragraph) {
                ts1 = CellTextUtil.getText((Paragraph) first);
                txt = ts1;
                isOver = true;
            } else {
                ts1 = first.toString();
                txt = ts1;
            }
            if (txt != null && ts1.length() > 0) {
                // 截短的文本用作撤销记录的说明
                if (ts1.length() > 32) {
                    shortText = ts1.substring(0, 29) + "...";
                } else {
                    shortText = ts1;
                }
                try {
                    boolean textFormat;
                    SheetView sheet = getSheet();
                    boolean prefixed = CellTextUtil.hasTextPrefix(ts1);
                    if (prefixed) {
                        textFormat = false;
                    } else {
                        textFormat = isTextFormat1(sheet, row, col);
                    }

                    if (!prefixed && !textFormat) {
                        Object parsed = FormulaEvaluator.parse(ts1, sheet, spe == 2 ? (short) 2 : (short) 0);
                        if (parsed instanceof Number) {
                            // A numeric result replaces the caller's style with a fresh one, so
                            // any style passed in is dropped for numbers.
                            ts = new TextStyle();
                            ts.hasBreakFlag = true;
                        } else {
                            if (ts == null) {
                                ts = new TextStyle();
                            }
                            ts.hasBreakFlag = true;
                            if (parsed instanceof String) {
                                if (((String) parsed).length() != 0) {
                                    ts.breakFlag = CellTextUtil.hasTextPrefix((String) parsed);
                                    // If parsing gave back the same text, the original object is
                                    // kept. A Paragraph therefore keeps its formatting rather than
                                    // becoming a plain string.
                                    if (parsed.equals(txt)) {
                                        parsed = first;
                                    }
                                } else {
                                    // An empty parse result becomes null, and a null value clears
                                    // the cell further down.
                                    parsed = null;
                                }
                            }
                        }
                        // The wrap flag is read right after parse and before any other evaluator
                        // call.
                        ts.setWrapFlag(FormulaEvaluator.getWrapFlag());
                        first = parsed;
                    } else {

                        if (ts == null) {
                            ts = new TextStyle();
                        }
                        ts.hasBreakFlag = true;
                        ts.breakFlag = prefixed;

                        // Rich text in a text-formatted cell that parses as a formula is stored as
                        // the plain string.
                        if (textFormat && isOver) {
                            Object formula = FormulaEvaluator.parseFormula(ts1, sheet);
                            if (formula instanceof ValueWrapper) {
                                first = ts1;
                            }
                        }
                    }

                    // Rich input containing a CR or LF is kept together.
                    if ((isOver && (ts1.indexOf('\n') != -1 || ts1.indexOf('\r') != -1))) {
                        ts.hasKeepTogether = true;
                        ts.keepTogether = true;
                    }

                    // breakFlag means the text began with the text prefix, so exactly one leading
                    // character is removed from the stored value.
                    if (ts.breakFlag) {
                        if (first instanceof String) {
                            first = ((String) first).substring(1);
                        } else if (first instanceof ComposeElement) {
                            ElementOps.removeLeadingChar(sheet, (Paragraph) (ComposeElement) first);
                        }
                    }

                    // A number keeps the cell's existing format text when the frame types match.
                    // When the cell's type is 9, txt keeps the raw input string instead of the
                    // parsed number.
                    if (first instanceof Number) {
                        TextStyle objectStyle = AttrOps.getCellStyle(libSet, getSheet(), row, col);
                        if (objectStyle != null && objectStyle.hasFrame) {
                            int ft = objectStyle.frameType;
                            // Frame type 11 is resolved from the style's frame text before it is
                            // compared.
                            if (ft == 11) {
                                ft = FormatParser.getFormatType(objectStyle.frameText);
                            }

                            if (ft != 9) {
                                if (ft == ts.frameType) {
                                    ts.frameText = objectStyle.frameText;
                                } else if (ft == 1 && ts.frameType == 8) {
                                    ts.hasFrame = false;
                                }
                                txt = first;
                            }
                        } else {
                            txt = first;
                        }
                    } else {
                        txt = first;
                    }
                } catch (FormatException ex) {
                    ControlObject oco = getSsMainControl().getActiveControl();
                    if (oco != null && oco.getEditor() instanceof STWord) {
                        getSsMainControl().refreshEditor(getSheet(), 1);
                    }
                    return false;
                }
            } else {
                // An empty string clears the cell and leaves an empty undo description.
                txt = null;
                shortText = "";
            }

            CellRange[] cr = new CellRange[ranges.size()];
            ranges.toArray(cr);

            boolean result;
            if (spe == 2 && canOperate(sheets, cr, 21, 0) != null) {
                return false;
            }

            // Only formula wrappers take the range-fill path under spe 2. Other spe 2 values fall
            // through to the paste branch at the end.
            if (spe == 2 && (txt instanceof ValueWrapper || txt instanceof ValueWrapper[])) {
                if (SheetRangeHelper.checkProtected(this, sheets, ranges, true)) {
                    return null;
                }
                if (!SheetRangeHelper.checkMerged(sheets, ranges)
                        || !PivotCellUtils.checkRanges(sheets, ranges, true)) {
                    return false;
                }
                AutoShapeDefaults.reset();
                SheetRangeHelper.prepareRanges(sheets, ranges);
                if (txt == null) {
                    boolean f = RangeEditChecker.canEditRanges(getBookName(), sheets, ranges);
                    if (!f) {
                        return false;
                    }
                    ae.addEdit(RangeEditChecker.createEdit(this, 0));
                    clearRangeValue(sheets, cr, ae, 4);
                    ae.end();
                    EditUndoHelper.recordEdit(ae, this, BookUndoManager.describeCellEdit(shortText, row, col, 0));
                    return null;
                }
                result = RangeFiller.fillRange(this, sheets, ranges, txt, row, col, shortText, ae);
                if (result) {
                    SheetRangeHelper.finishRanges(sheets, ranges);
                }
            } else if (spe != 1 && spe != 2) {
                // If any non-virtual selected sheet fails the cell check, the call ends with null
                // and nothing is written.
                for (int r_sv = sheets.length - 1; r_sv >= 0; r_sv--) {
                    if (!sheets[r_sv].isVirtual()
                            && SheetRangeHelper.checkCellRange(sheets[r_sv], row, col, row, col, 0, true, false)) {
                        return null;
                    }
                }
                boolean canEdit = SheetRangeHelper.canFill(sheets, row, col, 1, 1);
                if (!canEdit) {
                    return false;
                }

                if (canOperate(sheets, cr, 19, 0) != null) {
                    return null;
                }

                SheetRangeHelper.prepareCells(sheets, row, col, row, col);

                if (temp) {
                    canEdit = RangeEditChecker.checkRangeList(getBookName(), getSelectSheetID(), row, col, row, col);
                    if (!canEdit) {
                        return false;
                    }
                    ae.addEdit(RangeEditChecker.createEditAction(this));
                }

                // 多个工作表时数组中依次取出各表的值
                Object cellValue = txt;
                String selectSheetString = "";
                for (int i_sv = 0; i_sv < sheets.length; i_sv++) {
                    SheetView cellSheet = sheets[i_sv];

                    if (cellSheet.isHidden()) {
                        continue;
                    }

                    // With a ValueWrapper array, entries are matched to sheets by position. Hidden
                    // sheets still use up their index, so the array needs at least sheets.length
                    // entries.
                    if (txt instanceof ValueWrapper[]) {
                        cellValue = ((ValueWrapper[]) txt)[i_sv];
                    }
                    ae.addEdit(new MatrixUndo(cellSheet, row, col, row, col, 0));
                    TextStyle os = cellSheet.getCellStyle(row, col);
                    // When both the new and the existing style are date/time formats, the incoming
                    // format is reset so the cell keeps its own.
                    if (isDateTimeFormate(ts) && isDateTimeFormate(os)) {
                        ts.resetFormat();
                    }
                    if (ts != null) {
                        int s;
                        if (os == null) {
                            // With no current cell style, the index is set only if the new style
                            // already exists in libSet.
                            s = libSet.indexOf(ts);
                            if (s != -1) {
                                cellSheet.setCellStyleIndex(row, col, s, 0);
                            }
                        } else {
                            // The merge works on a copy, so the cell's current style object is
                            // left unchanged.
                            os = (TextStyle) os.clone();
                            os.merge(ts);
                            s = libSet.indexOf(os);
                            if (s == -1) {

                                if (s != cellSheet.getRowStyleIndex(row) || s != cellSheet.getColumnStyleIndex(col)
                                        || s != ((Sheet) cellSheet).defaultStyleIndex) {
                                    s = -2;
                                }

                            }

                            if (s != cellSheet.getCellStyleIndex(row, col)) {
                                cellSheet.setCellStyleIndex(row, col, s, 0);
                            }
                        }
                    }

                    Object old_value = cellSheet.getCellValue(row, col);

                    // An empty value into an empty cell still records an edit. A null edit ends
                    // the compound edit and fails the call.
                    if (cellValue == null && cellSheet.getCellData(row, col) == null) {
                        Edit e = fillSingleCell(cellSheet, row, col, cellValue);
                        if (e == null) {
                            ae.end();
                            return false;
                        }
                        ae.addEdit(e);
                    } else {
                        if (cellValue instanceof ValueWrapper) {
                            // Each sheet gets its own copy of the formula wrapper.
                            cellValue = ((DoorsObject) cellValue).clone();
                        } else if (cellValue instanceof ComposeElement) {
                            ComposeElement element = (ComposeElement) cellValue;
                            // An element from another document sheet is cloned into the target
                            // sheet before it is stored.
                            if (element.getSheet() != cellSheet.getDocumentSheet()) {
                                cellValue = element.clone(element.getSheet(), -1, cellSheet.getDocumentSheet(), -1, 0);
                            }
                        }

                        Edit ce = fillSingleCell(cellSheet, row, col, cellValue);
                        if (cellValue instanceof ValueWrapper) {
                            ((ValueWrapper) cellValue).setRecalculated(cellSheet.getCalcVersion());
                        } else if (cellValue == null) {
                            cellSheet.clearCell(row, col);
                        }
                        if (ce == null) {
                            ae.end();
                            return false;
                        }
                        ae.addEdit(ce);
                    }
                    // Adds one char per written sheet, whose code is that sheet's index. Writing
                    // sheets 0 and 2 gives a two-char string with codes 0 and 2, which is passed
                    // to the undo record.
                    selectSheetString += (char) cellSheet.getSheetIndex();

                    // old_value was read before the write, so the notification carries both the
                    // old and the new value.
                    FormulaRecalc.notifyCellChanged(old_value, parent.getDocumentId(), ((Sheet) cellSheet).sheetId, row,
                            col, cellValue, cellValue instanceof ValueWrapper);

                    ae.addEdit(cellSheet.adjustRowHeight(row, row, true, 5));
                    boolean isChangeCol = this.isChangedColumnWidth(cellValue);
                    if (isChangeCol) {
                        // The column width is adjusted only when the column is not hidden.
                        if (os == null) {
                            ae.addEdit(cellSheet.adjustColumnWidth(row, col));
                        } else if (os != null && !os.hidden) {
                            ae.addEdit(cellSheet.adjustColumnWidth(row, col));
                        }
                    }
                    cellSheet.markDirty(2L);
                }

                // Listeners are notified before the compound edit is closed and recorded.
                fireFunChanged(sheets, new CellRange[]{new CellRange(row, col, row, col)}, 19, ae);
                ae.end();

                // For app types 1 and 2 with an active table in edit mode, undo goes through the
                // mediator. Every other case records a book sheet edit.
                if (MainApp.getInstance().getAppType() == 2
                        || MainApp.getInstance().getAppType() == 1) {
                    if (MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable().isEditing()) {
                        MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(ae,
                                BookUndoManager.describeSelectionEdit(shortText, ranges, 0));
                        if (MainApp.getInstance().getAppType() == 2) {
                            MainApp.getInstance().actionEvent(619, true);
                        } else if (MainApp.getInstance().getAppType() == 1) {
                            if (MainApp.getInstance().getEWord() != null) {
                                MainApp.getInstance().getEWord().postInvalidate();
                            }
                        }
                    } else {
                        EditUndoHelper.recordBookSheetEdit(ae, BookUndoManager.describeSelectionEdit(shortText,
                                ranges, 0), parent.getDocumentId(), selectSheetString);
                    }
                } else {
                    EditUndoHelper.recordBookSheetEdit(ae, BookUndoManager.describeSelectionEdit(shortText,
                            ranges, 0), parent.getDocumentId(), selectSheetString);
                }
                AutoShapeDefaults.reset();

                result = true;
            } else {
                if (SheetRangeHelper.checkProtected(this, sheets, ranges, true)) {
                    return null;
                }
                if (!SheetRangeHelper.checkMerged(sheets, ranges)
                        || !PivotCellUtils.checkRanges(sheets, ranges, true)) {
                    return false;
                }
                // The ranges are prepared and finished before the paste, not around it.
                SheetRangeHelper.prepareRanges(sheets, ranges);
                SheetRangeHelper.finishRanges(sheets, ranges);
                result = RangeFiller2.pasteToSelection(this, row, col, txt, ts, shortText, ae);
            }
            // 成功时返回 null，否则返回 false
            if (result) {
                return null;
            }
            return false;
        } finally {
            resetFlag(saveFlag);
            // The selection is read again here, and state 4 is cleared on every selected sheet
            // even after an early return.
            SheetView[] selectSheets = getSelectSheets();
            if (selectSheets != null) {
                for (int i = selectSheets.length - 1; i >= 0; i--) {
                    selectSheets[i].clearState(4);
                }
            }
            // The current document is flushed and unregistered, and external reference caches are
            // cleared only when a current document existed.
            DoorsDocument doc = DocumentRegistry.getCurrent();
            if (doc != null) {
                doc.flush();
                DocumentRegistry.clearCurrent();
                ExternalRefTable edm = this.edm;
                if (edm != null) {
                    edm.clearCaches();
                }
            }
        }
    }

}
