package emo.sheet;

import emo.api.chart.ChartElement;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.chart.view.ChartController;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import app.shape.edit.CellChange;
import emo.main.MainApp;
import emo.ss.beans.settings.SettingsHelper;
import emo.ss.embed.TableView;
import emo.ss.model.TrackChangeImpl;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.cell.ActionFactory.FlagToggleUndo;
import emo.ss1.attr.SheetRangeHelper;
import java.util.Vector;

/**
 * Workbook-level model: it applies row, column, sheet and view settings to the selected sheets and
 * wraps multi-sheet changes in one CompoundEdit, so a single undo reverts every sheet together.
 */
public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {
   private Vector<SheetView> sheetVec;
   private DoorsDocument parent;
   private String lastSavePath;
   private short bookFlagMask;
   private ViewSettings[] bookViewModel;
   private int activeViewID;
   private Vector<DocumentStore> nameVector;
   private Vector<PivotCache> pivotDataVector;
   private int protectMustSave;
   private int fcFlag;

   /**
    * Stores the value as given; no range check is done here.
    */
   @Override
   public void setFCFlag(int flag) {
      this.fcFlag = flag;
   }

   public void setFormatColumnStandardWidth(int w) {
      // Every method using this pattern saves the current reset flag, clears it for the work and
      // restores it in finally, so an exception cannot leave it cleared. Nested calls each restore
      // their own saved value.
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().begin(null);
            compoundEdit.addEdit(sheet.setStandardColumnWidth(w, 4));
            compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().collectEdit());
         }

         compoundEdit.end();
         EditUndoHelper.postEdit(compoundEdit, this, "设置列宽");
         // Passes an operation code and the new width; the numeric code is kept as it stands.
         this.setECtrlY(this, new Object[]{5, w});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   @Override
   public void setFormatColumnWidth(int w) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().begin(null);
            compoundEdit.addEdit(sheet.setColumnWidth(w));
            compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().collectEdit());
         }

         compoundEdit.end();
         EditUndoHelper.postEdit(compoundEdit, this, "设置列宽");
         this.mustSave();
         this.setECtrlY(this, new Object[]{3, w});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   @Override
   public void setFormatRowHeight(int h) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().begin(null);
            compoundEdit.addEdit(sheet.setRowHeight(h, 260));
            compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().collectEdit());
         }

         compoundEdit.end();
         EditUndoHelper.postEdit(compoundEdit, this, "设置行高");
         this.mustSave();
         this.setECtrlY(this, new Object[]{2, h});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   public void setFormatRowStandardHeight(int w) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            // The per-sheet work, including the anchor tracking, happens in
            // setStandardRowHeight(SheetView, int), which also saves and restores the reset flag.
            compoundEdit.addEdit(this.setStandardRowHeight(sheet, w));
         }

         compoundEdit.end();
         EditUndoHelper.postEdit(compoundEdit, this, "设置行高");
         this.setECtrlY(this, new Object[]{4, w});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   @Override
   public void setGridlineColor(com.android.a.a.g color) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         SheetView[] sheetArr = this.getSelectSheets();
         // A null selection is treated as zero sheets, so nothing is changed.
         int sheetCount = sheetArr != null ? sheetArr.length : 0;

         for(int i = 0; i < sheetCount; ++i) {
            sheetArr[i].setGridlineColor(color, this.activeViewID);
            sheetArr[i].fireChange(16777216L);
         }

      } finally {
         this.resetFlag(oldFlag);
      }
   }

   @Override
   public void setGridlineFlag(boolean flag) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         SheetView[] sheetArr = this.getSelectSheets();
         int sheetCount = sheetArr != null ? sheetArr.length : 0;

         for(int i = 0; i < sheetCount; ++i) {
            sheetArr[i].setGridlineFlag(flag, this.activeViewID);
            sheetArr[i].fireChange(16777216L);
         }

      } finally {
         this.resetFlag(oldFlag);
      }
   }

   public void setHeadColor(ViewState state) {
      TrackChangeImpl.applyTrackStyle(this, state);
   }

   /**
    * Bit layout of bookFlagMask as used here: 1 history, 2 refresh, 4 recalc needed, 8 scrap, 128
    * password flag.
    */
   public void setHistoryFlag(boolean bit) {
      if (bit) {
         this.bookFlagMask = (short)(this.bookFlagMask | 1);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & 0xfe);
      }

   }

   public void setHorizontalBarFlag(boolean flag) {
      this.setHorizontalBarFlag(flag, -1);
   }

   public void setHorizontalBarFlag(boolean flag, int viewID) {
      ViewSettings viewSettings = this.getBookViewModel(viewID);
      if (viewSettings != null) {
         viewSettings.setHorizontalBarVisible(flag);
      }

      // The change event fires even when no view settings were found for viewID, so getSheet()
      // must return a sheet here.
      this.getSheet().fireChange(134217728L);
   }

   @Override
   public void setIApplicationChart(int index, ChartElement chart) {
      // The chart must be a ChartObject; any other ChartElement throws ClassCastException.
      this.setApplicationChart(index, (ChartObject)chart);
   }

   @Override
   public void setLastSavePath(String path) {
      this.lastSavePath = path;
   }

   @Override
   public void setMSPassword(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 128);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & -129);
      }

   }

   public Edit setNamedVector(Vector vector, int col, String sheetName, DocumentStore doc) {
      CompoundEdit book = NamedRangeManager.getUndoBook();
      // The old names are deep-copied before setNamedVector replaces the field, and only when an
      // undo book is open. Copying afterwards would capture the new names.
      Vector oldValue = book != null ? (Vector)CellTextUtil.deepCopy(this.getNamedVector()) : null;
      this.setNamedVector(vector);
      Edit retVal = NamedRangeManager.applyName(sheetName, doc, col);
      if (book != null) {
         book.addEdit(new ExtendEdit.SheetEdit(this, oldValue, 2));
      }

      this.mustSave();
      return retVal;
   }

   public void setNamedVector(Vector vector) {
      this.nameVector = vector;
      int[] path = new int[]{0, 21};
      // The names are mirrored into record row {0, 21}; a null vector stores a null array there.
      this.setDoorsRowArray(path[0], path[1], vector != null ? vector.toArray() : null);
      this.mustSave();
   }

   @Override
   public void setNeedRecalc(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 4);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & -5);
      }

   }

   public void setPageBreak(boolean flag) {
      int[] sheetIdx = this.getSelectSheetsIndex();

      for(int i = 0; i < this.getSelectSheetsIndex().length; ++i) {
         this.getSheetFromIndex(sheetIdx[i]).setPageBreak(flag);
      }

   }

   public void setPivotData(Vector<PivotCache> vector) {
      this.pivotDataVector = vector;
   }

   public void setPrintArea(SheetView sheet, String area, boolean enable) {
      NamedRangeManager.setPrintArea(this, sheet, area, enable);
   }

   public void setPrintTitles(SheetView sheet, String[] ranges) {
      NamedRangeManager.setPrintTitles(this, sheet, ranges);
   }

   @Override
   public synchronized void setProtectMustSave(boolean enable) {
      if (enable) {
         ++this.protectMustSave;
      } else if (this.protectMustSave > 0) {
         --this.protectMustSave;
      }

   }

   @Override
   public void setRCFlag(boolean flag) {
      int[] path = new int[]{0, 1};
      // Unit 6 of record {0, 1} holds this flag; setRecalcType(int) writes unit 7 of the same
      // record.
      this.setDoorsUnit(path[0], path[1], 6, flag);
      SheetView activeView = this.getSheet();
      if (activeView != null) {
         activeView.fireChange(16777216L);
      }

   }

   @Override
   public void setRatio(double ratio) {
      ViewSettings activeModel = this.getActiveBookViewModel();
      if (activeModel != null) {
         activeModel.setRatio(ratio);
      }

   }

   @Override
   public void setRecalcType(int type) {
      int[] path = new int[]{0, 1};
      this.setDoorsUnit(path[0], path[1], 7, type);
   }

   public void setRecalcType(int type, boolean autoRecalc) {
      RowSearch.setRecalcType(this, type, autoRecalc);
   }

   @Override
   public void setRefresh(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 2);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & 0xfd);
      }

   }

   public void setRightToLeftForTable(boolean rightToLeft) {
      SheetView activeView = this.getSheet();
      if (activeView != null) {
         CompoundEdit compoundEdit = new CompoundEdit();
         // The toggle undo is created before the direction changes.
         compoundEdit.addEdit(new FlagToggleUndo(activeView));
         activeView.setRightToLeft(rightToLeft);
         CellChange mediator = MainApp.getInstance().getActiveMediator();
         // When a chart has focus, the active table's mediator is used instead for the relayout,
         // if a table exists.
         if (mediator instanceof ChartController) {
            TableView table = MainApp.getInstance().getActiveTable();
            if (table != null) {
               mediator = table.getMediator();
            }
         }

         Edit autoEdit = ((AutoShapeManager)activeView.getShapeManager()).relayout(mediator);
         compoundEdit.addEdit(autoEdit);
         compoundEdit.end();
         EditUndoHelper.postEdit(compoundEdit, this, rightToLeft ? "从右向左查看工作表" : "从左向右查看工作表");
      }

   }

   @Override
   public void setRowColumnHeaderFlag(boolean flag) {
      SheetView[] sheetArr = this.getSelectSheets();
      if (sheetArr != null) {
         boolean oldFlag = this.getResetFlag();
         this.resetFlag(false);

         try {
            for(int i = sheetArr.length - 1; i >= 0; --i) {
               sheetArr[i].setRowColumnHeaderFlag(flag);
               sheetArr[i].fireChange(67108864L);
            }
         } finally {
            this.resetFlag(oldFlag);
         }

      }
   }

   @Override
   public Edit setRowHeight(Vector rows, int height, boolean autoShape) {
      // 261 has bit 4 set, so the overload builds and posts an undoable edit.
      return this.setRowHeight(this.getSelectSheets(), rows, height, autoShape, 261);
   }

   public Edit setRowHeight(SheetView[] sheetArr, Vector rows, int height, boolean autoShape, int flags) {
      if (sheetArr == null) {
         return null;
      } else {
         boolean oldFlag = this.getResetFlag();
         this.resetFlag(false);
         // Bit 4 of flags asks for undo. Without it no CompoundEdit is built, nothing is posted
         // and the method returns null.
         boolean undo = (flags & 4) != 0;

         Edit result;
         try {
            CompoundEdit compoundEdit = null;
            if (undo) {
               compoundEdit = new CompoundEdit();
            }

            String t = "";

            for(int i = 0; i < sheetArr.length; ++i) {
               SheetView sheet = sheetArr[i];
               ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().begin(null);
               // Each sheet ID is appended as one char and the string names the affected sheets
               // when the edit is posted. Only the low 16 bits of an ID survive the cast.
               t = t + (char)sheet.getSheetID();
               // The requested height is divided by the unit scale and the smaller zoom factor,
               // then rounded. With height 40, unit scale 1, zoomX 2 and zoomY 1.5: 40 / 1.5 =
               // 26.67, so 27.
               Edit oldH = sheet.setRowsHeight(rows, Math.round(height / (sheet.getUnitScale() * Math.min(sheet.getZoomX(), sheet.getZoomY()))), autoShape, flags);
               if (compoundEdit != null) {
                  compoundEdit.addEdit(oldH);
               }

               oldH = ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().collectRowEdit(rows, true);
               if (compoundEdit != null) {
                  compoundEdit.addEdit(oldH);
               }
            }

            if (compoundEdit != null) {
               compoundEdit.end();
            }

            if (undo) {
               EditUndoHelper.postSheetEdit(compoundEdit, "设置行高", this.parent.getOwner(), t);
            }

            this.mustSave();
            result = compoundEdit;
         } finally {
            this.resetFlag(oldFlag);
         }

         return result;
      }
   }

   public void setRowHeight(int h, int base, boolean autoShape) {
      int[] idx = this.getSelectSheetsIndex();
      this.setRowHeight(idx, h, base, autoShape, 0);
   }

   public Edit setRowHide(SheetView[] sheetArr, Vector ranges, boolean hide, int flags) {
      if (sheetArr != null && ranges != null) {
         // Before hiding, every range on every sheet is checked first. One failure returns null
         // and leaves all sheets unchanged.
         if (hide && !SheetRangeHelper.canModifyRanges(sheetArr, ranges, true)) {
            return null;
         } else {
            boolean oldFlag = this.getResetFlag();
            this.resetFlag(false);
            boolean undo = (flags & 4) != 0;

            Edit result;
            try {
               CompoundEdit compoundEdit = null;
               if (undo) {
                  compoundEdit = new CompoundEdit();
                  // When undo is requested, bit 256 is also set on the flags passed to each sheet.
                  flags |= 256;
               }

               String t = "";

               for(int i = 0; i < sheetArr.length; ++i) {
                  SheetView sheet = sheetArr[i];
                  t = t + (char)sheet.getSheetID();
                  // When unhiding, sheets that refuse the unhide are skipped and keep their rows
                  // hidden.
                  if (!hide && !canUnhide(this, sheet)) {
                     continue;
                  }

                  ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().begin(null);
                  Edit oldH = sheet.setRowsHide(ranges, hide, flags);
                  if (compoundEdit != null) {
                     compoundEdit.addEdit(oldH);
                  }

                  if (compoundEdit != null) {
                     oldH = ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().collectEdit();
                     compoundEdit.addEdit(oldH);
                  }
               }

               if (compoundEdit != null) {
                  compoundEdit.end();
               }

               this.mustSave();
               result = compoundEdit;
            } finally {
               this.resetFlag(oldFlag);
            }

            return result;
         }
      } else {
         return null;
      }
   }

   @Override
   public void setRowHide(Vector rows, boolean hide) {
      SheetView[] sheetArr = this.getSelectSheets();
      Edit edit = this.setRowHide(sheetArr, rows, hide, 4);
      EditUndoHelper.postEdit(edit, this, hide ? "设置行隐藏" : "取消行隐藏");
      this.setECtrlY(this, new Object[]{6, hide});
   }

   public Edit setRowHide1(SheetView sheet, Vector rows, boolean hide) {
      // 260 has bit 4 set, so an undoable edit is built and returned but not posted.
      return this.setRowHide(new SheetView[]{sheet}, rows, hide, 260);
   }

   public Edit setRowHide1(Vector rows, boolean hide) {
      return this.setRowHide1(rows, hide, false);
   }

   @Override
   public Edit setRowHide1(Vector rows, boolean hide, boolean force) {
      if (rows == null) {
         return null;
      } else {
         boolean oldFlag = this.getResetFlag();
         this.resetFlag(false);

         Edit result;
         try {
            CompoundEdit compoundEdit = new CompoundEdit();
            int[] sheetIdx = this.getSelectSheetsIndex();

            for(int i = 0; i < sheetIdx.length; ++i) {
               SheetView sheet = this.getSheetFromIndex(sheetIdx[i]);
               // force skips the canUnhide check when showing rows; hiding is never checked here.
               // The compound edit is returned but not posted, so the caller must post it.
               if (hide || force || canUnhide(this, sheet)) {
                  ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().begin(null);
                  compoundEdit.addEdit(sheet.hideRows(rows, hide));
                  compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().collectRowEdit(rows, true));
               }
            }

            compoundEdit.end();
            this.mustSave();
            result = compoundEdit;
         } finally {
            this.resetFlag(oldFlag);
         }

         return result;
      }
   }

   @Override
   public void setRowLevel(int row, int level) {
      SettingsHelper.setRowLevel(row, level);
   }

   @Override
   public void setScrap(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 8);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & 0xf7);
      }

   }

   @Override
   public void setSelectSheetsIndex(int[] indexes) {
      // Zero events means the selection changes without any event being fired.
      this.setSelectSheetsIndex(indexes, 0L);
   }

   @Override
   public void setSelectSheetsIndex(int[] indexes, int viewID, long events) {
      // With this event bit, the selection is copied to every view whose kind is 0, not only to
      // viewID.
      if ((2097152L & events) != 0L) {
         for(int i = this.bookViewModel.length - 1; i >= 0; --i) {
            if (this.bookViewModel[i] != null && CellTextUtil.getKind(this.bookViewModel[i].getView()) == 0) {
               this.bookViewModel[i].setSelectSheetsIndex(indexes);
            }
         }
      } else {
         ViewSettings viewSettings = this.getBookViewModel(viewID);
         if (viewSettings != null) {
            viewSettings.setSelectSheetsIndex(indexes);
         }
      }

      // Events are fired for viewID only, even when several views were updated.
      if (events > 0L) {
         this.fireEvents(viewID, events);
      }

   }

   @Override
   public void setSelectSheetsIndex(int[] indexes, long events) {
      this.setSelectSheetsIndex(indexes, this.activeViewID, events);
   }

   @Override
   public void setSelectVector(Vector<CellRange> ranges) {
      this.setSelectVector(ranges, false);
   }

   @Override
   public void setSelectVector(Vector<CellRange> ranges, boolean clear) {
      int[] sheetIdx = this.getSelectSheetsIndex();

      for(int i = 0; i < sheetIdx.length; ++i) {
         SheetView sheet = this.getSheetFromIndex(sheetIdx[i]);
         if (sheet != null) {
            sheet.setSelectVector(ranges, clear);
         }
      }

   }

   @Override
   public void setSettingInfo(DoorsRecord info, boolean flag, boolean extraFlag) {
      SettingsHelper.setSettingInfo(info, flag, extraFlag);
   }

   @Override
   public void setSheetHide() {
      int[] selectSheetsIndex = this.getSelectSheetsIndex();
      SheetView[] sheetArr = new SheetView[selectSheetsIndex.length];

      for(int i = 0; i < selectSheetsIndex.length; ++i) {
         sheetArr[i] = this.getSheetFromIndex(selectSheetsIndex[i]);
      }

      this.setSheetHide(sheetArr, this.getActiveViewID(), true);
   }

   @Override
   public boolean setSheetHide(SheetView sheet, int viewID, boolean hide) {
      return sheet == null ? false : this.setSheetHide(new SheetView[]{sheet}, viewID, hide);
   }

   @Override
   public boolean setSheetName(SheetView sheet, String name) {
      if (sheet != null && name != null) {
         if (!CellTextUtil.isValidSheetName(name)) {
            return false;
         } else {
            int len = this.sheetVec.size();

            for(int i = 0; i < len; ++i) {
               SheetView sv = this.sheetVec.get(i);
               // The sheet being renamed is excluded from the duplicate check, so it may be
               // renamed to its own name with only a change judged same by isSameName.
               if (sheet != sv && CellTextUtil.isSameName(name, sv.getName())) {
                  return false;
               }
            }

            return this.renameSheet(sheet, name);
         }
      } else {
         return false;
      }
   }

   public void setSheetTabColor(com.android.a.a.g color) {
      SheetView[] sheetArr = this.getSelectSheets();
      if (sheetArr != null) {
         CompoundEdit undo = new CompoundEdit();

         // Protected sheets are skipped. The edit is still posted and the book still marked as
         // changed when every selected sheet is protected.
         for(int i = sheetArr.length - 1; i >= 0; --i) {
            if (!sheetArr[i].isProtected()) {
               undo.addEdit(sheetArr[i].setTabColor(color, 4));
            }
         }

         undo.end();
         EditUndoHelper.postEdit(undo, this, "工作表标签背景颜色");
         this.mustSave();
      }

   }

   public void setSheetTabFlag(boolean flag) {
      this.setSheetTabFlag(flag, -1);
   }

   public void setSheetTabFlag(boolean flag, int viewID) {
      ViewSettings viewSettings = this.getBookViewModel(viewID);
      if (viewSettings != null) {
         viewSettings.setSheetTabVisible(flag);
      }

      this.getSheet().fireChange(268435456L);
   }

   public void setSheetTabFontColor(com.android.a.a.g color) {
      SheetView[] sheetArr = this.getSelectSheets();
      if (sheetArr != null) {
         CompoundEdit undo = new CompoundEdit();

         for(int i = sheetArr.length - 1; i >= 0; --i) {
            if (!sheetArr[i].isProtected()) {
               undo.addEdit(sheetArr[i].setTabFontColor(color, 4));
            }
         }

         undo.end();
         EditUndoHelper.postEdit(undo, this, "工作表标签字体颜色");
         this.mustSave();
      }

   }

   @Override
   public void setSheetUnhide(String name) {
      // The sheet is looked up by name; setSheetHide(SheetView, ...) returns false when it gets a
      // null sheet.
      SheetView sheet = this.getSheetFromIndex(this.getSheetIndex(name));
      this.setSheetHide(sheet, this.getActiveViewID(), false);
   }

   /**
    * Returns the edit without posting it. The caller adds it to its own compound edit.
    */
   public Edit setStandardRowHeight(SheetView sheet, int height) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().begin(null);
         compoundEdit.addEdit(sheet.setStandardRowHeight(height, 4));
         compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().collectEdit());
         compoundEdit.end();
         return compoundEdit;
      } finally {
         this.resetFlag(oldFlag);
      }
   }

   public void setSyllabelBreakLines(boolean flag) {
      int[] path = new int[]{0, 2, 6};
      Object obj = this.getDoorsUnit(path[0], path[1], path[2]);
      byte b = 0;
      // A missing or non-numeric value counts as 0.
      if (obj instanceof Number) {
         b = ((Number)obj).byteValue();
      }

      // Only bit value 2 is changed and the other bits are kept. With b = 5, true gives 7; with b
      // = 7, false gives 5.
      this.setDoorsUnit(path[0], path[1], path[2], (byte)(flag ? b | 2 : b & -3));
   }

}
