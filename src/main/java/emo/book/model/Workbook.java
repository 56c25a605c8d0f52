/*
 * Declares what a workbook implementation must provide: sheet lookup, creation and removal, row
 * and column layout, range edits, value access, names and external references, save and recovery
 * state, and event firing. Because it extends CompatibilityInfo and Attributable, implementors
 * must also supply action(Object). Many operations come in pairs, with one form returning an Edit
 * or taking a CompoundEdit and a sibling returning void. Helpers are reached through getters that
 * return ErrorCheckManager, ExternDataManager, LinkFactory, LibSet, ChartController, DocumentSaver
 * and STAttrStyleManager. Sheets are addressed by SheetView, name, int, or byte plus int, so
 * callers must pick the matching lookup.
 */
package emo.book.model;

import android.content.Context;

import emo.api.CompatibilityInfo;
import emo.api.chart.ChartElement;
import emo.style.ShapeStyle;
import emo.style.TextStyle;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.fc.html.DataAdjuster;
import emo.autosave.DocumentSaver;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.formula.token.Token;
import emo.system.link.ClipItem;

import java.util.Vector;

public abstract interface Workbook extends CompatibilityInfo, Attributable
{
  /**
   * Takes another Workbook and a SheetView, then four ints; the SheetView-plus-four-ints shape
   * recurs in addAttributes, isProtected, isCellLockOrHidden, clearRangeAll and clearRangeValue.
   */
  public abstract void batchRecalculation(Workbook paramWorkbook, SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void recoverData();

  /**
   * This five-int form returns nothing; the overload registReferData(Workbook, int) returns an
   * int.
   */
  public abstract void registReferData(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);

  /**
   * Save flags form two families: mustSave(), mustSave(boolean), isMustSave and resetMustSave(int)
   * on one side, and isMSMustSave with msMustSave on the other; resetNeedSave and
   * setProtectMustSave are further members.
   */
  public abstract void mustSave();

  public abstract void mustSave(boolean paramBoolean);

  public abstract void setLastSavePath(String paramString);

  public abstract String getLastSavePath();

  public abstract void resetMustSave(int paramInt);

  public abstract boolean isMustSave();

  /**
   * Merging takes the SheetView array and a typed Vector<CellRange>, while unmergeCells takes an
   * untyped Vector and no sheets; both return boolean.
   */
  public abstract boolean mergeCells(SheetView[] paramArrayOfSheetView, Vector<CellRange> paramVector, boolean paramBoolean);

  /**
   * The 1-suffixed variants return an Edit, unlike setRowHide and setColumnHide, which return
   * void; setRowHide1 takes two booleans but setColumnHide1 takes one.
   */
  public abstract Edit setRowHide1(Vector paramVector, boolean paramBoolean1, boolean paramBoolean2);

  public abstract Edit setColumnHide1(Vector paramVector, boolean paramBoolean);

  public abstract void configRow(Vector paramVector);

  public abstract void configColumn(Vector paramVector);

  /**
   * setColumnWidth1 and setRowHeight return an Edit; setColumnWidth(int, int, boolean) returns
   * void.
   */
  public abstract Edit setColumnWidth1(Vector paramVector, int paramInt, boolean paramBoolean);

  public abstract Edit setRowHeight(Vector paramVector, int paramInt, boolean paramBoolean);

  public abstract void setRowHide(Vector paramVector, boolean paramBoolean);

  public abstract void setColumnHide(Vector paramVector, boolean paramBoolean);

  /**
   * Row and column levels are each set from two ints; clearLevelArray and
   * dealLevelArray(SheetView, boolean) are declared separately.
   */
  public abstract void setColumnLevel(int paramInt1, int paramInt2);

  public abstract void setRowLevel(int paramInt1, int paramInt2);

  public abstract void setColumnWidth(int paramInt1, int paramInt2, boolean paramBoolean);

  /**
   * The three-int form returns one Object; the five-int overload returns Object[][].
   */
  public abstract Object getReferData(int paramInt1, int paramInt2, int paramInt3);

  /**
   * Returns an Object, not void. It takes the value first, then three ints, a TextStyle and a
   * boolean.
   */
  public abstract Object setValueAt(Object paramObject, int paramInt1, int paramInt2, int paramInt3, TextStyle paramTextStyle, boolean paramBoolean);

  public abstract void setGridlineColor(com.android.a.a.g paramColorValue);

  public abstract void setScrap(boolean paramBoolean);

  /**
   * Selected sheets come in several forms: getSelectID and getSelectSheetsIndex as int[],
   * getSelectSheetID as Vector<Integer>, and getSelectSheets as SheetView[].
   */
  public abstract int[] getSelectID();

  /**
   * Takes a Workbook and a boolean, while openRefreshQuery takes a Workbook and an int.
   */
  public abstract void refershReferData(Workbook paramWorkbook, boolean paramBoolean);

  /**
   * Saving and recovery use separate members: saveData, recoverData() and recoverData(boolean)
   * (the latter returns boolean), recoverSSData with and without a DataAdjuster, recoverViewData,
   * and isRecovering.
   */
  public abstract void saveData();

  public abstract void recoverSSData(DataAdjuster paramDataAdjuster);

  public abstract boolean recoverData(boolean paramBoolean);

  public abstract String getNamePath();

  public abstract void registerSheetNameID(SheetView paramSheetView);

  public abstract boolean isBookProtect();

  public abstract void setRowColumnHeaderFlag(boolean paramBoolean);

  public abstract void setSettingInfo(DoorsRecord paramDoorsRecord, boolean paramBoolean1, boolean paramBoolean2);

  public abstract void htmlToSS(DoorsDocument paramDoorsDocument, ClipItem paramClipItem);

  public abstract void setFormatColumnWidth(int paramInt);

  public abstract void setFormatRowHeight(int paramInt);

  public abstract int getDefaultRowHeight();

  public abstract int getDefaultColumnWidth();

  /**
   * getDisplayFormulas and getDisplayZero return int, while setDisplayFormulas and setDisplayZero
   * take boolean, so callers must compare the int; using it directly as a condition will not
   * compile.
   */
  public abstract int getDisplayFormulas();

  /**
   * Row objects: modifyRowObject and disposeRowObject take two ints, setDoorsRowObject returns an
   * int, getDoorsRowObject reads by two ints, and setDoorsRowArray writes an Object[] at two ints.
   */
  public abstract void modifyRowObject(int paramInt1, int paramInt2, Object[] paramArrayOfObject);

  public abstract void disposeRowObject(int paramInt1, int paramInt2);

  public abstract int getDisplayZero();

  /**
   * Tab, horizontal-bar and vertical-bar flags each come in a no-argument form and an int-keyed
   * form.
   */
  public abstract boolean getSheetTabFlag();

  /**
   * Row and column selected flags are read from a DoorsRecord, not from a sheet or index.
   */
  public abstract boolean getRowSelectedFlag(DoorsRecord paramDoorsRecord);

  public abstract boolean getColumnSelectedFlag(DoorsRecord paramDoorsRecord);

  public abstract Object[] getReference(int paramInt);

  /**
   * The returned manager's default setActive(false) calls setSuspended(true).
   */
  public abstract ErrorCheckManager getErrorCheckManager();

  /**
   * Both dispose and close are declared; the interface sets no order between them.
   */
  public abstract void dispose();

  /**
   * Returns Vector<Workbook>, the same type that closeRecalculation accepts.
   */
  public abstract Vector<Workbook> getAllDependBooks(Workbook paramWorkbook, boolean paramBoolean);

  public abstract Object getCellValue(int paramInt1, int paramInt2, int paramInt3);

  public abstract boolean getHorizontalBarFlag(int paramInt);

  public abstract Vector<Integer> getSelectSheetID();

  /**
   * The byte-plus-int addressing also appears in getSheetID(byte, int), while
   * getSheetFromIndex(int) takes only the int.
   */
  public abstract SheetView getSheetFromIndex(byte paramByte, int paramInt);

  public abstract int getBookAttrIndex();

  public abstract String[] getRefText(int paramInt);

  /**
   * moveSheet(int) returns void, while moveSheet(int, int[]) returns a String.
   */
  public abstract void moveSheet(int paramInt);

  /**
   * These insert, delete and clear forms take no sheet or range; the deleteRange and insertRange
   * overloads that take SheetView[] and a Vector return an Edit.
   */
  public abstract void insertRows(boolean paramBoolean1, boolean paramBoolean2);

  public abstract void clearRangeHyperlink();

  public abstract void clearRangeValue();

  public abstract void deleteRange(boolean paramBoolean1, boolean paramBoolean2);

  public abstract void insertColumns(boolean paramBoolean1, boolean paramBoolean2);

  public abstract void insertRange(boolean paramBoolean1, boolean paramBoolean2);

  /**
   * changeRangeFont(TextStyle) returns void; the overload with SheetView[], Vector and two ints
   * returns an Edit.
   */
  public abstract void changeRangeFont(TextStyle paramTextStyle);

  /**
   * Paired with setSelectVector, which also has a boolean overload.
   */
  public abstract Vector<CellRange> getSelectVector();

  public abstract SheetController getSsMainControl();

  public abstract void setFCFlag(int paramInt);

  public abstract int getFCFlag();

  /**
   * Pivot models: getBookViewModel returns PivotModel[], removeBookViewModel takes an int,
   * asDisplay takes a PivotModel and a boolean, and changeBookViewID takes two ints.
   */
  public abstract PivotModel[] getBookViewModel();

  /**
   * CellObject.getBookId returns this value, or -1 when its workbook is null.
   */
  public abstract int getBookID();

  public abstract String getBookName();

  public abstract SheetView[] getSelectSheets();

  /**
   * SheetView lookup has many forms: no argument, by String, by int, getViewSheet(int),
   * getSheetFromIndex, getAuxBinderSheet with a DoorsRecord, and getTableSheet by String.
   */
  public abstract SheetView getSheet();

  public abstract String getSheetName(int paramInt);

  public abstract void setSelectVector(Vector<CellRange> paramVector);

  /**
   * Three setDoorsUnit overloads take three ints followed by an int, an Object, or an Object and
   * an int; getDoorsUnit reads by the three ints.
   */
  public abstract void setDoorsUnit(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void setDoorsUnit(int paramInt1, int paramInt2, int paramInt3, Object paramObject);

  public abstract void setDoorsUnit(int paramInt1, int paramInt2, int paramInt3, Object paramObject, int paramInt4);

  /**
   * getStandardAttribute and getDefAttr both return TextStyle; setBookAttr has forms with and
   * without a CompoundEdit.
   */
  public abstract TextStyle getStandardAttribute();

  public abstract int getRefSheetMaxDataRow(int paramInt1, int paramInt2);

  public abstract boolean isBackground();

  public abstract void setRatio(double paramDouble);

  public abstract boolean validateName(boolean paramBoolean);

  public abstract boolean checkReferedBookSaved();

  /**
   * deleteSheets(int[]), removeSheet() and removeSheet(int, int[]) return boolean, while
   * removeSheet(int, boolean) returns void.
   */
  public abstract boolean deleteSheets(int[] paramArrayOfInt);

  /**
   * setSelectSheetsIndex has three overloads: int[] alone, int[] with an int and a long, and int[]
   * with a long.
   */
  public abstract void setSelectSheetsIndex(int[] paramArrayOfInt);

  public abstract void setSelectSheetsIndex(int[] paramArrayOfInt, int paramInt, long paramLong);

  public abstract boolean isRecovering();

  /**
   * Recalculation uses separate members: setNeedRecalc and isNeedRecalc, setRecalcType and
   * getRecalcType, needCalculation, autoRecalculation and recalculateWholeBook(Workbook).
   */
  public abstract void setNeedRecalc(boolean paramBoolean);

  public abstract boolean isNeedRecalc();

  /**
   * setDataTableRC and setRCFlag both take a boolean, and isRCFlag is the only getter of the two.
   */
  public abstract void setDataTableRC(boolean paramBoolean);

  public abstract boolean isRCFlag();

  public abstract int getRecalcType();

  public abstract void setRecalcType(int paramInt);

  public abstract SheetView getAuxBinderSheet(int paramInt1, DoorsRecord paramDoorsRecord);

  public abstract void clearClipboard();

  public abstract TextStyle getDefAttr();

  /**
   * DataEvent's view id starts at -1, which its comment reads as this active view.
   */
  public abstract void setActiveViewID(int paramInt);

  public abstract int getActiveViewID();

  public abstract void changeBookViewID(int paramInt1, int paramInt2);

  /**
   * getSheetIndex(int) and getSheetID(int) both take and return int, so passing an id where an
   * index is expected compiles without complaint.
   */
  public abstract int getSheetIndex(int paramInt);

  public abstract void autoRecalculation();

  public abstract void resetNeedSave();

  /**
   * Chart elements are written and read by int through setIApplicationChart and
   * getIApplicationChart.
   */
  public abstract void setIApplicationChart(int paramInt, ChartElement paramChartElement);

  public abstract int getSheetID(int paramInt);

  public abstract void setSelectSheetsIndex(int[] paramArrayOfInt, long paramLong);

  public abstract void resetData();

  /**
   * getSheetIDArray returns ids as int[], and getSheetVector returns the SheetViews.
   */
  public abstract int getSheetCount();

  public abstract void setActiveSheet(int paramInt);

  public abstract void setBookAttr(TextStyle paramTextStyle, CompoundEdit paramCompoundEdit);

  public abstract int getSheetID(byte paramByte, int paramInt);

  public abstract void setRefresh(boolean paramBoolean);

  public abstract void resetFlag(boolean paramBoolean);

  public abstract int getSheetIndex(String paramString);

  public abstract int getSheetIndex(SheetView paramSheetView);

  public abstract SheetView getSheet(String paramString);

  public abstract int getSheetID(String paramString);

  /**
   * setSheetHide(SheetView, int, boolean) returns boolean, setSheetHide() returns void,
   * setSheetUnhide takes a sheet name, and canHideSheet is a separate boolean query.
   */
  public abstract boolean setSheetHide(SheetView paramSheetView, int paramInt, boolean paramBoolean);

  public abstract void setSheetHide();

  public abstract void setSheetUnhide(String paramString);

  /**
   * Creation methods return SheetView: addChartSheet, addSheet, addDefSheet, addHistorySheet,
   * addSheetForFC, addTableSheet with or without an int, addFTSheet with none or three ints, and
   * cloneTableSheet; addSheetBefore returns void.
   */
  public abstract SheetView addChartSheet(SheetView paramSheetView);

  public abstract boolean removeSheet();

  /**
   * Renaming returns boolean; validateName(boolean) is declared separately.
   */
  public abstract boolean setSheetName(SheetView paramSheetView, String paramString);

  public abstract String moveSheet(int paramInt, int[] paramArrayOfInt);

  public abstract SheetView addSheet();

  public abstract void changeOtherAppID(int[] paramArrayOfInt1, int[] paramArrayOfInt2);

  public abstract void setDisplayZero(boolean paramBoolean);

  public abstract void setDisplayFormulas(boolean paramBoolean);

  public abstract boolean isProtectBookStructure();

  public abstract String getOnlyName();

  public abstract SheetView getSheet(int paramInt);

  public abstract String getColumnName(int paramInt);

  public abstract boolean isRefTo(Workbook paramWorkbook, SheetView paramSheetView);

  public abstract boolean is1904DateSystem();

  public abstract boolean hasMSPassword();

  public abstract void setMSPassword(boolean paramBoolean);

  /**
   * Range-name indexes are found either with a Workbook, SheetView and String, or by String alone;
   * getRangeName takes an int and returns a String.
   */
  public abstract int getRangeNameIndex(Workbook paramWorkbook, SheetView paramSheetView, String paramString);

  /**
   * Fully qualified because the plain name FunctionHandler in this package is the DataEvent
   * listener type.
   */
  public abstract emo.sheet.FunctionHandler getFunction(int paramInt);

  /**
   * Four Strings, the same shape as ExternDataManager.findNameIndex.
   */
  public abstract int getNamesIndex(String paramString1, String paramString2, String paramString3, String paramString4);

  /**
   * Named ranges are DocumentStore values, which getNamedVector also lists as a Vector.
   */
  public abstract DocumentStore getNamedRange(int paramInt, String paramString);

  public abstract String getRangeName(int paramInt);

  public abstract void closeRecalculation(Vector<Workbook> paramVector);

  public abstract void recalculateWholeBook(Workbook paramWorkbook);

  public abstract Vector<SheetView> getSheetVector();

  /**
   * Needs an Android Context alongside the target String.
   */
  public abstract boolean gotoHyperlinkRange(String paramString, Context paramContext);

  public abstract void changeAutoShapeStatus(boolean paramBoolean);

  public abstract boolean removeSheet(int paramInt, int[] paramArrayOfInt);

  public abstract boolean isMSMustSave();

  public abstract void msMustSave(boolean paramBoolean);

  public abstract void openChangeRC();

  public abstract void removeSheet(int paramInt, boolean paramBoolean);

  public abstract ShapeStyle[] getSheetsProperty();

  public abstract void setLastUndoFlag(boolean paramBoolean);

  public abstract boolean getRightToLeftForTable();

  public abstract void removeTableModelListener(FunctionHandler paramFunctionHandler);

  public abstract void recoverViewData();

  public abstract void setRCFlag(boolean paramBoolean);

  public abstract void setBookAttr(TextStyle paramTextStyle);

  public abstract void asDisplay(PivotModel paramPivotModel, boolean paramBoolean);

  /**
   * This form takes a Vector<CellRange> and a CompoundEdit and returns void; the four-int form
   * returns an Edit, as addAttributes does.
   */
  public abstract void changeRangeAttribute(SheetView[] paramArrayOfSheetView, Vector<CellRange> paramVector, TextStyle paramTextStyle, CompoundEdit paramCompoundEdit, int paramInt);

  public abstract void clearLevelArray();

  public abstract void dealLevelArray(SheetView paramSheetView, boolean paramBoolean);

  public abstract Edit changeRangeFont(SheetView[] paramArrayOfSheetView, Vector paramVector, TextStyle paramTextStyle, int paramInt1, int paramInt2);

  public abstract int setDoorsRowObject(int paramInt, Object[] paramArrayOfObject);

  public abstract Object[] getDoorsRowObject(int paramInt1, int paramInt2);

  public abstract void setDoorsRowArray(int paramInt1, int paramInt2, Object[] paramArrayOfObject);

  public abstract Edit changeRangeFormat(TextStyle paramTextStyle, int paramInt);

  public abstract boolean unmergeCells(Vector paramVector, boolean paramBoolean);

  public abstract Edit deleteRange(SheetView[] paramArrayOfSheetView, Vector<CellRange> paramVector, boolean paramBoolean1, boolean paramBoolean2, int paramInt);

  public abstract void fireZoomChanged(SheetView paramSheetView, int paramInt);

  public abstract void removeBookViewModel(int paramInt);

  /**
   * The insertRange overloads that take SheetView[] and a Vector differ by a trailing int or a
   * fourth boolean, and each returns an Edit.
   */
  public abstract Edit insertRange(SheetView[] paramArrayOfSheetView, Vector paramVector, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3);

  public abstract Edit insertRange(SheetView[] paramArrayOfSheetView, Vector paramVector, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, int paramInt);

  public abstract int[] getSelectSheetsIndex();

  public abstract int[] getSelectSheetsIndex(int paramInt);

  public abstract Vector<DocumentStore> getNamedVector();

  public abstract Edit addAttributes(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, TextStyle paramTextStyle, int paramInt5);

  public abstract ExternDataManager getExternDataManager();

  public abstract void changeBookName(String paramString1, String paramString2);

  public abstract void addApplication(int paramInt1, int paramInt2, String paramString);

  public abstract Edit changeRangeAttribute(SheetView[] paramArrayOfSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, TextStyle paramTextStyle, int paramInt5);

  public abstract SheetView addFTSheet();

  public abstract SheetView addSheetForFC();

  public abstract SheetView addTableSheet();

  public abstract SheetView addFTSheet(int paramInt1, int paramInt2, int paramInt3);

  public abstract String getChartSheetName(String paramString);

  public abstract SheetView addDefSheet();

  public abstract SheetView addHistorySheet();

  public abstract void removeHistorySheet();

  public abstract DocumentSaver getMainSave();

  public abstract SheetView addTableSheet(int paramInt);

  /**
   * Takes a SheetView, four ints and three booleans, and returns an Edit.
   */
  public abstract Edit adjustFTFormula(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3);

  public abstract LinkFactory getLinkManager();

  /**
   * Sheet names come as String[] for all, visible and hidden sheets.
   */
  public abstract String[] getAllVisibleSheetName();

  public abstract String[] getAllSheetName();

  public abstract String[] getAllHideSheetName();

  public abstract com.android.a.a.x getPicture();

  public abstract boolean isCellPrecision();

  /**
   * Returns a ValueWrapper, which carries a Token[] and a byte[] stack; getNameFormula also
   * returns one, and getNameStack returns a bare byte[].
   */
  public abstract ValueWrapper getTableCellValue(Object paramObject, Token[] paramArrayOfToken);

  public abstract void clearUnusedAttrs();

  public abstract String getChartSheetName();

  /**
   * Active position is read through getActiveRow, getActiveColumn and getActiveSheetID;
   * setActiveSheet and setAnchorSheet set it by ints.
   */
  public abstract int getActiveRow();

  public abstract int getActiveSheetID();

  public abstract int getActiveColumn();

  public abstract void clearUnusedData();

  /**
   * Returns a StringBuffer rather than a String.
   */
  public abstract StringBuffer transSSCellToString(Object paramObject, TextStyle paramTextStyle);

  /**
   * Takes a Vector<SheetView>, another Workbook and an int, and returns int[].
   */
  public abstract int[] importBook(Vector<SheetView> paramVector, Workbook paramWorkbook, int paramInt);

  public abstract Vector<SheetView> getFTSheetVector();

  public abstract SheetView cloneTableSheet(SheetView paramSheetView, int paramInt);

  public abstract boolean isSSWorkBook();

  public abstract int registReferData(Workbook paramWorkbook, int paramInt);

  public abstract void openRefreshQuery(Workbook paramWorkbook, int paramInt);

  public abstract int getCtrlFTSheetID();

  public abstract int getCtrlSheetID();

  /**
   * Table-model listeners are this package's FunctionHandler, which receives DataEvent, and
   * removeEmbedTableModelListener takes the same type; registerFunListener takes
   * emo.sheet.FunctionHandler instead.
   */
  public abstract void addTableModelListener(FunctionHandler paramFunctionHandler);

  /**
   * fireEvents takes either a long alone, or a SheetView, an int and a long.
   */
  public abstract void fireEvents(long paramLong);

  public abstract void fireEvents(SheetView paramSheetView, int paramInt, long paramLong);

  /**
   * Each of the four fireFunChanged overloads takes one or two sets of SheetView[] and
   * CellRange[], plus an int and a CompoundEdit; two add an Object, and three add a boolean.
   */
  public abstract void fireFunChanged(SheetView[] paramArrayOfSheetView, CellRange[] paramArrayOfCellRange, int paramInt, CompoundEdit paramCompoundEdit);

  public abstract void fireSSChanged();

  public abstract void fireFunChanged(SheetView[] paramArrayOfSheetView, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);

  public abstract void setAnchorSheet(int paramInt1, int paramInt2);

  public abstract void fireFunChanged(SheetView[] paramArrayOfSheetView1, CellRange[] paramArrayOfCellRange1, SheetView[] paramArrayOfSheetView2, CellRange[] paramArrayOfCellRange2, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);

  public abstract void fireFunChanged(SheetView[] paramArrayOfSheetView1, CellRange[] paramArrayOfCellRange1, SheetView[] paramArrayOfSheetView2, CellRange[] paramArrayOfCellRange2, Object paramObject, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);

  public abstract boolean mergeAcross();

  /**
   * Auditing listeners are SheetListeners, whose default onEvent calls onModelChanged and returns
   * true.
   */
  public abstract void removeAuditingListener(SheetListener paramSheetListener);

  public abstract void setSelectVector(Vector<CellRange> paramVector, boolean paramBoolean);

  public abstract void addAuditingListener(SheetListener paramSheetListener);

  public abstract void fireChangeSheet(int paramInt1, int paramInt2);

  public abstract void fireChangeAuditing();

  public abstract boolean isMS();

  public abstract void clearPainter();

  public abstract void addSheetBefore(SheetView paramSheetView);

  public abstract Object getDoorsUnit(int paramInt1, int paramInt2, int paramInt3);

  /**
   * Each of the three canOperate overloads returns an Object, not a boolean; cannotInsert returns
   * boolean.
   */
  public abstract Object canOperate(SheetView[] paramArrayOfSheetView, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt1, int paramInt2);

  public abstract Object canOperate(SheetView[] paramArrayOfSheetView, CellRange[] paramArrayOfCellRange, int paramInt1, int paramInt2);

  public abstract Object canOperate(SheetView paramSheetView, CellRange paramCellRange, int paramInt1, int paramInt2);

  public abstract boolean cannotInsert(SheetView paramSheetView, int paramInt1, int paramInt2);

  public abstract int addKey(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);

  /**
   * Returns an int, while isProtected, with the same parameters, returns boolean.
   */
  public abstract int isCellLockOrHidden(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract boolean isProtected(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract boolean isTrackChangeFlag();

  public abstract void resetShowFlag();

  public abstract void setGridlineFlag(boolean paramBoolean);

  public abstract void removeEmbedTableModelListener(FunctionHandler paramFunctionHandler);

  public abstract SheetView getViewSheet(int paramInt);

  public abstract boolean canHideSheet();

  /**
   * These clear forms take a CompoundEdit and return boolean; clearRangeValue() with no arguments
   * returns void.
   */
  public abstract boolean clearRangeAll(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, CompoundEdit paramCompoundEdit, int paramInt5);

  public abstract boolean clearRangeValue(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, CompoundEdit paramCompoundEdit, int paramInt5);

  public abstract void close();

  public abstract void fireBookChanged(SheetView[] paramArrayOfSheetView, int paramInt, Object paramObject, CompoundEdit paramCompoundEdit);

  /**
   * Attribute stores come from three getters: an STAttrStyleManager here, an AttributeTable from
   * getSharedAttrLib and a LibSet from getLibSet.
   */
  public abstract STAttrStyleManager getAttrStyleManager();

  public abstract TextStyle getCellNumberFormat(int paramInt1, int paramInt2, int paramInt3);

  public abstract int getColumnCount();

  /**
   * Returns a sheet's DoorsRecord, looked up by int or by SheetView.
   */
  public abstract DoorsRecord getDoorsSheet(int paramInt);

  public abstract DoorsRecord getDoorsSheet(SheetView paramSheetView);

  /**
   * A second ExternDataManager getter besides getExternDataManager.
   */
  public abstract ExternDataManager getExternDataManagerFC();

  public abstract boolean getHorizontalBarFlag();

  public abstract ChartElement getIApplicationChart(int paramInt);

  public abstract LibSet getLibSet();

  public abstract ValueWrapper getNameFormula(SheetView paramSheetView, String paramString);

  public abstract byte[] getNameStack(SheetView paramSheetView, String paramString);

  public abstract DoorsDocument getParent();

  /**
   * Returns a ChartController.
   */
  public abstract ChartController getPasteManager();

  public abstract int getRangeNameIndex(String paramString);

  public abstract Object[][] getReferData(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);

  public abstract boolean getResetFlag();

  public abstract AttributeTable getSharedAttrLib();

  public abstract SheetView getSheetFromIndex(int paramInt);

  public abstract int[] getSheetIDArray();

  public abstract boolean getSheetTabFlag(int paramInt);

  public abstract SheetView getTableSheet(String paramString);

  public abstract Vector<SheetView> getTableSheetVector();

  public abstract boolean getVerticalBarFlag();

  public abstract boolean getVerticalBarFlag(int paramInt);

  /**
   * Attribute lookups take a SheetView and two ints, then either a TextStyle or a boolean.
   */
  public abstract TextStyle getViewConditionalAttribtue(SheetView paramSheetView, int paramInt1, int paramInt2, TextStyle paramTextStyle);

  public abstract TextStyle getViewPaintAttribtue(SheetView paramSheetView, int paramInt1, int paramInt2, TextStyle paramTextStyle);

  public abstract TextStyle getViewPaintAttribtue(SheetView paramSheetView, int paramInt1, int paramInt2, boolean paramBoolean);

  public abstract Edit insertRange(SheetView[] paramArrayOfSheetView, Vector paramVector, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4);

  public abstract boolean isAutoShapeHide();

  public abstract boolean isDateTimeFormate(TextStyle paramTextStyle);

  public abstract boolean isOwer();

  public abstract boolean isTextFormat(SheetView paramSheetView, int paramInt1, int paramInt2);

  public abstract boolean needCalculation();

  public abstract void recoverSSData();

  public abstract boolean registerFunListener(emo.sheet.FunctionHandler paramSheetFunction);

  /**
   * Takes an Attributable, the type Workbook itself extends, plus an Object.
   */
  public abstract void setECtrlY(Attributable paramAttributable, Object paramObject);

  public abstract void setProtectMustSave(boolean paramBoolean);

  public abstract boolean unProtectedBook(String paramString);

  /**
   * Takes an int rather than the handler that registerFunListener received.
   */
  public abstract void unRegisterFunListener(int paramInt);
}
