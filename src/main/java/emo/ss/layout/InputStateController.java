/*
 * Holds the editing and selection state of the spreadsheet input and shows it in a status bar
 * chosen at construction: PhoneStatusBar for phone or mini-pad configs, StatusBarBase otherwise.
 * Most SheetController methods are plain getters and setters, and several of them share one field,
 * such as editing, rangeSelecting, editor, inputMode or enabled. The status bar's ext and
 * insert-type labels also act as state: getActiveRow2, isItalic and beginEdit read them back to
 * decide the selection mode and the end mark. Selection updates go through applyStyle, which
 * computes six statistics for multi-cell ranges. Registered SelectionListeners are notified from
 * fitToCell and onSelectionChanged, and endEdit removes them all.
 */
package emo.ss.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.d.p;
import com.javax.swing.event.EventListenerList;

import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import emo.editor.control.ViewController;
import emo.book.model.ControlObject;
import emo.book.model.PivotModel;
import emo.book.model.SelectionListener;
import emo.book.model.SheetController;
import emo.book.model.SheetView;
import emo.style.CellSpan;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.ss.formula.ValueHelper;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.embed.PhoneStatusBar;
import emo.ss.embed.StatusBarBase;
import emo.ss.autoshape.SheetViewTouchHandler;
import emo.ss.i.render.PreviewRenderer;
import emo.ss1.attr.ShapeContentWriter;

import java.util.Vector;

public class InputStateController implements SheetController {
   /**
    * Written only by setFlags and read back by isLocked.
    */
   private boolean active;
   /**
    * Set by setFlags and setGridVisible and read by isSelected, isInputActive and getInputMode. In
    * setActiveStyle it shows the input label unless editType is 1.
    */
   private boolean inputMode;
   /**
    * Whether a cell edit is running; setActiveStyle, fitToCell and getEditState branch on it, and
    * commitText and stopPreviousEdit clear it.
    */
   private boolean editing;
   /**
    * Reported by isGridVisible. setEditable, setModified and updateAction set it, and setFlags,
    * setStyleFlag and setStatus clear it.
    */
   private boolean dirty;
   /**
    * setActiveStyle treats 0 as input and 1 as edit. It is set by setRows and setStyleAt and
    * returned by getScale, and getEditState reports it plus one.
    */
   private int editType;
   /**
    * Six statistics filled by ValueHelper.computeStatistics. The same array is reused for every
    * selection, and entries the mask turns off are set to NaN before the status bar gets it.
    */
   private double[] rangeValues = new double[6];
   /**
    * -1 means no cell. setFlags fills both fields from the active table only when
    * EditUndoHelper.isRCMode() is true, and scrollToCell writes them directly.
    */
   public int activeRow = -1;
   public int activeColumn = -1;
   /**
    * Starts true. While it is false, fitToCell notifies listeners and, if no edit is running,
    * turns it back on; isViewOnly reports its negation.
    */
   private boolean enabled;
   /**
    * -1 until setColumns runs. setFlags compares it with the table's active sheet view id when
    * input mode ends.
    */
   private int viewId;
   /**
    * -1 until setActiveRow runs; getColumnCount and getPendingAction both return it.
    */
   private int pendingId;
   public StatusBarBase inputView;
   /**
    * undo raises it and redo lowers it, and isBusy reports whether it is above zero.
    */
   private int depth;
   /**
    * Set by setBold and updateCalcStatus and read by isProtected and isSheetReady.
    */
   public boolean ready;
   private EventListenerList listeners;
   /**
    * Sent to the status bar as the mode for a single-cell selection, and returned by getIndex.
    */
   private int lastMode;
   /**
    * The table the current input belongs to. setFlags and attachSheetView set it; fitToCell,
    * endEdit and removeSheetView clear it.
    */
   private emo.ss.embed.SheetView activeTable;
   /**
    * While set, applyStyle leaves multi-cell statistics alone. It is set by setItalic and
    * updateSheetStatus.
    */
   private boolean locked;
   private boolean notified;
   /**
    * The current control object; getView, refreshControls and the editor getters read it, and
    * endEdit disposes it.
    */
   private ControlObject editor;
   /**
    * isDirty and isInputBlocked return it, and isNotifyEnabled returns its negation.
    */
   private boolean suppressed;
   /** True while the keyboard is selecting a range. */
   private boolean rangeSelecting;
   /** True when keyboard extension moves the anchor end of the selection. */
   private boolean reverseDirection;

   /**
    * enabled starts true and both ids at -1. The decimal label can only be set once the bar
    * exists.
    */
   public InputStateController(Context context) {
      this.enabled = true;
      this.viewId = -1;
      this.pendingId = -1;
      if (!SystemConfig.PHONE && !SystemConfig.MINI_PAD) {
         this.inputView = new StatusBarBase(context);
      } else {
         this.inputView = new PhoneStatusBar(context);
      }

      this.listeners = new EventListenerList();
      this.inputView.updateDecimalLabel();
   }

   private void notifyListeners(emo.ss.embed.SheetView table, int type) {
      // EventListenerList stores a class and a listener in alternating slots, so the walk steps by
      // two from the end and reaches the listeners in reverse order of adding.
      Object[] entries = this.listeners.getListenerList();

      for(int index = entries.length - 2; index >= 0; index -= 2) {
         if (entries[index] == SelectionListener.class) {
            SelectionListener listener = (SelectionListener)entries[index + 1];
            listener.notifyChanged(table, type);
         }
      }

   }

   private boolean isSingleCell(Vector ranges) {
      // True only for exactly one range that is one row by one column; null, empty or several
      // ranges give false.
      if (ranges != null && ranges.size() == 1) {
         CellRange range = (CellRange)ranges.get(0);
         return range != null && range.getRowCount() == 1 && range.getColumnCount() == 1;
      } else {
         return false;
      }
   }

   @Override
   public double computeValue(String text, SheetView view, int mode) {
      return FormulaEvaluator.calcNumberMode(text, view, mode);
   }

   @Override
   public p.b getLayout(ViewController controller) {
      return SheetViewTouchHandler.getViewBounds(controller);
   }

   @Override
   public void refreshAll() {
      // Clearing the ext label also makes getActiveRow2 return 0.
      this.inputView.setExt("");
   }

   @Override
   public void setRows(int type) {
      this.editType = type;
   }

   @Override
   public void setRowsAndColumns(int row, int column) {
      CellTextUtil.formatCellAddress(row, column);
   }

   @Override
   public void setActiveStyle(SheetView view) {
      // Outside input mode, or when editType is 1, the label follows editing: "就绪" when not
      // editing, otherwise the label for type 0 or 1, with no update for other types. In input
      // mode with any other editType, "输入" is shown.
      if (!this.inputMode || this.editType == 1) {
         if (!this.editing) {
            this.inputView.updateStatus(view, "就绪");
         } else {
            switch(this.editType) {
            case 0:
               this.inputView.updateStatus(view, "输入");
               break;
            case 1:
               this.inputView.updateStatus(view, "编辑");
            }
         }
      } else {
         this.inputView.updateStatus(view, "输入");
      }

   }

   @Override
   public void setStyleAt(SheetView view, int type) {
      this.editType = type;
      this.setActiveStyle(view);
   }

   @Override
   public void setStyleName(SheetView view, String status) {
      this.inputView.updateStatus(view, status);
   }

   @Override
   public void setStyleFlag(SheetView view, boolean editing) {
      // Only a change in editing refreshes the label, but dirty is cleared in either case.
      if (this.editing != editing) {
         this.editing = editing;
         this.setActiveStyle(view);
      }

      this.dirty = false;
   }

   @Override
   public void setSelection(SelectionListener listener) {
      // A null listener is ignored.
      if (listener != null) {
         this.listeners.add(SelectionListener.class, listener);
      }

   }

   /**
    * Called by handleTouch right after a selection is extended; it does nothing here.
    */
   public void onRangeChanged(emo.ss.embed.SheetView table, int pointer, int row, int column) {
   }

   public void handleTouch(emo.ss.embed.SheetView table, MotionEvent event, int pointer, int row, int column) {
      if (table == null) {
         return;
      }

      // With a touch event, mode 0 clears the selection before selecting the cell and mode 2 keeps
      // it. Mode 1, or a null event, extends the existing spans, or falls through to selecting the
      // cell when there are none.
      if (event != null && this.getActiveRow2() != 1) {
         if (this.getActiveRow2() != 2) {
            table.getSelectRange().clearSelection();
         }
      } else {
         CellSpan[] spans = table.getSelectRange().getSpans();
         if (spans != null && spans.length != 0) {
            table.getSelectRange().extendAt(row, column);
            this.onRangeChanged(table, pointer, row, column);
            return;
         }
      }

      table.getSelectRange().selectAt(row, column);
   }

   @Override
   public void setEditable(boolean dirty) {
      this.dirty = dirty;
   }

   @Override
   public void setFlags(boolean active, boolean inputMode) {
      if (this.active != active) {
         this.active = active;
      }

      this.inputMode = inputMode;
      int row = -1;
      int column = -1;
      // The active cell comes from the app's active table only in RC mode; otherwise both fields
      // stay -1.
      if (EditUndoHelper.isRCMode()) {
         row = MainApp.getInstance().getActiveTable().getActiveRow();
         column = MainApp.getInstance().getActiveTable().getActiveColumn();
      }

      this.activeRow = row;
      this.activeColumn = column;
      emo.ss.embed.SheetView table = null;
      // The editor view's parent is cast to the embedded SheetView, so it must be one.
      if (this.editor != null) {
         table = (emo.ss.embed.SheetView)this.editor.getView().getParent();
      }

      // Entering input mode resets the table's selection, or uses the app's active table when the
      // editor gives none. Leaving it sets the table's other-table flag when its active view id
      // differs from viewId, and activeTable becomes that table, or null.
      if (inputMode) {
         if (table != null) {
            this.activeTable = table;
            table.getSelectRange().reset();
         } else {
            this.activeTable = MainApp.getInstance().getActiveTable();
         }
      } else {
         if (table != null && this.viewId != table.getActiveSheetViewID()) {
            table.setOtherTableFlag(true);
         }

         this.activeTable = table;
      }

      this.dirty = false;
   }

   @Override
   public boolean fitToCell(PivotModel model, int type) {
      // Acts only while enabled is false: listeners are told of type for the current table, and if
      // no edit is running, enabled is restored and the table dropped. It returns true only when
      // it acted.
      if (!this.enabled) {
         this.notifyListeners(this.activeTable, type);
         if (!this.editing) {
            this.enabled = true;
            this.activeTable = null;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public void setColumns(int viewId) {
      this.viewId = viewId;
   }

   @Override
   public void addSelection(SelectionListener listener) {
      if (listener != null) {
         this.listeners.remove(SelectionListener.class, listener);
      }

   }

   @Override
   public void setFormula(String status) {
      this.inputView.setStatus(status);
   }

   @Override
   public void setGridVisible(boolean inputMode) {
      this.inputMode = inputMode;
   }

   @Override
   public boolean isGridVisible() {
      return this.dirty;
   }

   @Override
   public int getActiveRow2() {
      String ext = this.inputView.getExt();
      if (ext.equals("添加")) {
         return 2;
      } else {
         return ext.equals("扩展") ? 1 : 0;
      }
   }

   @Override
   public void setActiveRow(int pendingId) {
      this.pendingId = pendingId;
   }

   @Override
   public void setComment(String ext) {
      this.inputView.setExt(ext);
   }

   @Override
   public void setFrozen(boolean frozen) {
      this.inputView.refreshBarStatus();
   }

   @Override
   public int getActiveColumn2() {
      // This value is the bit mask that applyStyle uses to choose which statistics to show.
      return EditUndoHelper.getDefaultIndex();
   }

   @Override
   public void setNote(String sum) {
      this.inputView.setSum(sum);
   }

   @Override
   public void setHidden(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public void setLabel(String insertType) {
      this.inputView.setInsertType(insertType);
   }

   @Override
   public void setLocked(boolean notified) {
      this.notified = notified;
   }

   @Override
   public boolean isLocked() {
      return this.active;
   }

   @Override
   public void setSelected(boolean suppressed) {
      this.suppressed = suppressed;
   }

   @Override
   public boolean isSelected() {
      return this.inputMode;
   }

   @Override
   public void setBold(boolean ready) {
      this.ready = ready;
   }

   @Override
   public boolean isEditing() {
      return this.editing;
   }

   @Override
   public void setEditing(boolean editing) {
      this.editing = editing;
   }

   @Override
   public int getScale() {
      return this.editType;
   }

   @Override
   public void setItalic(boolean locked) {
      this.locked = locked;
   }

   @Override
   public boolean isItalic() {
      // True only when the insert-type label equals "结束"; a null label gives false.
      String insertType = this.inputView.getInsertType();
      return insertType == null ? false : insertType.equals("结束");
   }

   @Override
   public void beginEdit() {
      // Clears the label only when it holds "结束", so any other insert type stays.
      String insertType = this.inputView.getInsertType();
      if (insertType != null && insertType.equals("结束")) {
         this.inputView.setInsertType("");
      }

   }

   @Override
   public boolean isDirty() {
      return this.suppressed;
   }

   @Override
   public View getView() {
      return this.editor == null ? null : this.editor.getView();
   }

   @Override
   public View getActiveView() {
      return getView();
   }

   @Override
   public void setRangeSelecting(boolean selecting) {
      this.rangeSelecting = selecting;
   }

   @Override
   public void setRangeSelectionFlag(boolean selecting) {
      this.rangeSelecting = selecting;
   }

   @Override
   public boolean isRangeSelecting() {
      return this.rangeSelecting;
   }

   @Override
   public ControlObject getSheet() {
      return this.editor;
   }

   @Override
   public int getRowCount() {
      return this.viewId;
   }

   @Override
   public int getColumnCount() {
      return this.pendingId;
   }

   @Override
   public void endEdit() {
      // Removes every SelectionListener, last added first, and nulls its slot in the array read at
      // the start. It then disposes the editor, releases the shared layout, preview and
      // shape-writer state, and drops the active table, so getView returns null until a new editor
      // is set.
      Object[] entries = this.listeners.getListenerList();

      for(int index = entries.length - 2; index >= 0; index -= 2) {
         if (entries[index] == SelectionListener.class) {
            this.listeners.remove(SelectionListener.class, (SelectionListener)entries[index + 1]);
            entries[index + 1] = null;
         }
      }

      if (this.editor != null) {
         this.editor.dispose();
         this.editor = null;
      }

      SheetLayoutUtil.disposeAll();
      PreviewRenderer.releaseAll();
      this.activeTable = null;
      ShapeContentWriter.reset();
   }

   @Override
   public void undo() {
      // undo and redo only move depth; isBusy and getZoom read it.
      ++this.depth;
   }

   @Override
   public void redo() {
      --this.depth;
   }

   @Override
   public int getZoom() {
      return this.depth;
   }

   @Override
   public void recalc() {
      this.inputView.updateRevisionColor();
   }

   @Override
   public boolean isProtected() {
      return this.ready;
   }

   @Override
   public String getName() {
      return this.inputView.getInsertType();
   }

   @Override
   public int getIndex() {
      return this.lastMode;
   }

   @Override
   public void applyStyle(Vector ranges, SheetView view) {
      // Statistics are computed only when the mask is non-zero and the selection is not a single
      // cell. A locked sheet then returns at once, leaving the bar and the earlier values as they
      // were.
      int mask = this.getActiveColumn2();
      boolean single = this.isSingleCell(ranges);
      if (mask != 0 && !single) {
         if (this.locked) {
            return;
         }

         ValueHelper.computeStatistics(this.rangeValues, view, ranges);
         // each bit of the mask enables one of the six values
         int bit = 1;

         // Bit 1 maps to value 0, bit 2 to value 1, and so on up to bit 32 for value 5. For
         // example, mask 5 keeps values 0 and 2 and sets the other four to NaN.
         for(int index = 0; index < 6; ++index) {
            if ((bit & mask) == 0) {
               this.rangeValues[index] = Double.NaN;
            }

            bit *= 2;
         }

         this.inputView.setCalcData(-1, this.rangeValues);
      } else {
         // Every value becomes NaN and no array is sent; a single cell passes lastMode as the
         // mode, and any other case passes -1.
         for(int index = 0; index < this.rangeValues.length; ++index) {
            this.rangeValues[index] = Double.NaN;
         }

         this.inputView.setCalcData(single ? this.lastMode : -1, (double[])null);
      }

   }

   @Override
   public void setActiveSheet(ControlObject editor) {
      this.editor = editor;
   }

   @Override
   public void setStatus(String ext) {
      this.inputView.setExt(ext);
      this.dirty = false;
   }

   @Override
   public boolean isReverseDirection() {
      return this.reverseDirection;
   }

   @Override
   public void setReverseDirection(boolean reverse) {
      this.reverseDirection = reverse;
   }

   // ---- members its SheetController callers use ----
   private int sheetId = -1;
   /**
    * -1 means no sheet is being edited. stopPreviousEdit ends the edit only when its index matches
    * and sets it back to -1.
    */
   private int editSheetIndex = -1;
   /**
    * getReferenceMode reports it, and stopFormulaEdit sets it to 0.
    */
   private int referenceMode;
   private int focusTarget;
   /**
    * Jump mode is on while this is non-zero; endJumpMode and setEndModeHandled(true) set it back
    * to 0.
    */
   private int endMode;
   private boolean objectSelected;
   private boolean splitBarActive;
   private String actionName;
   /**
    * The last view passed in by the selection, refresh and edit-status calls. stopFormulaEdit
    * updates its label, and isEditingSheet requires it.
    */
   private SheetView activeView;

   @Override
   public boolean isNotifyEnabled() {
      // The inverse of suppressed, so setNotifyEnabled(false) also makes isDirty and
      // isInputBlocked return true.
      return !this.suppressed;
   }

   @Override
   public void setNotifyEnabled(boolean enabled) {
      this.suppressed = !enabled;
   }

   @Override
   public ControlObject getActiveObject() {
      return this.editor;
   }

   @Override
   public boolean isEditEnabled() {
      return this.enabled;
   }

   @Override
   public void setEditEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public ControlObject getActiveEditor() {
      return this.editor;
   }

   @Override
   public void attachSheetView(emo.ss.embed.SheetView table) {
      this.activeTable = table;
   }

   @Override
   public void removeSheetView(emo.ss.embed.SheetView table) {
      // Only the attached table is dropped, so a dispose of another table leaves it in place.
      if (this.activeTable == table) {
         this.activeTable = null;
      }
   }

   @Override
   public void refreshControls() {
      if (this.editor != null) {
         this.editor.refresh();
      }
   }

   @Override
   public boolean isInEditMode() {
      return this.editing;
   }

   @Override
   public int getSheetId() {
      return this.sheetId;
   }

   @Override
   public void setSheetId(int id) {
      this.sheetId = id;
   }

   @Override
   public ControlObject getEditor() {
      return this.editor;
   }

   @Override
   public void setStatusMessage(SheetView view, String message) {
      this.setStyleName(view, message);
   }

   @Override
   public int getEditSheetIndex() {
      return this.editSheetIndex;
   }

   @Override
   public int getState() {
      return this.editing ? 1 : 0;
   }

   @Override
   public void updateSelection(Vector<CellRange> ranges, SheetView view) {
      this.applyStyle(ranges, view);
   }

   @Override
   public boolean isViewOnly() {
      return !this.enabled;
   }

   @Override
   public int getPendingAction() {
      return this.pendingId;
   }

   @Override
   public void applySelection(Vector ranges, SheetView view) {
      this.applyStyle(ranges, view);
   }

   @Override
   public void setModified(boolean modified) {
      this.dirty = modified;
   }

   @Override
   public void stopFormulaEdit(boolean commit, boolean keepFocus) {
      // editing is switched off through setStyleFlag, which refreshes the label on activeView only
      // when editing was on and always clears dirty; the reference mode then returns to 0.
      this.setStyleFlag(this.activeView, false);
      this.referenceMode = 0;
   }

   @Override
   public void stopPreviousEdit(int sheetIndex) {
      // Only a matching index ends the edit, so a call for another sheet leaves the current edit
      // running.
      if (this.editSheetIndex == sheetIndex) {
         this.editing = false;
         this.editSheetIndex = -1;
      }
   }

   @Override
   public void setEditText(String text) {
      this.inputView.setExt(text);
   }

   @Override
   public void setActiveEditor(ControlObject editor) {
      this.editor = editor;
   }

   @Override
   public emo.book.model.CellEditor getCellEditor() {
      // Null when no editor is set or the editor is not a CellEditor.
      return this.editor instanceof emo.book.model.CellEditor ? (emo.book.model.CellEditor) this.editor : null;
   }

   @Override
   public Object getEditingObject() {
      return this.editor;
   }

   @Override
   public void setInputText(String text) {
      this.inputView.setExt(text);
   }

   @Override
   public String getInputText() {
      return this.inputView.getExt(); // choice: read back from the label that setInputText writes
   }

   @Override
   public int getEditingSheetIndex() {
      return this.editSheetIndex;
   }

   @Override
   public int getEditingViewId() {
      return this.viewId;
   }

   @Override
   public int getReferenceMode() {
      return this.referenceMode;
   }

   @Override
   public void addReferences(Vector<CellRange> ranges, SheetView view) {
      this.activeView = view;
      this.applyStyle(ranges, view);
   }

   @Override
   public View getEditorView() {
      return this.editor != null ? this.editor.getView() : null;
   }

   @Override
   public boolean isInputActive() {
      return this.inputMode;
   }

   @Override
   public int getActiveBookIndex() {
      return this.editSheetIndex;
   }

   @Override
   public int getFocusTarget() {
      return this.focusTarget;
   }

   @Override
   public View getInputView() {
      return this.inputView;
   }

   @Override
   public int getInputMode() {
      return this.inputMode ? 1 : 0;
   }

   @Override
   public void syncSelection(Vector<CellRange> ranges, SheetView view) {
      this.activeView = view;
      this.applyStyle(ranges, view);
   }

   @Override
   public void setRangeMode(boolean selecting, boolean reverse) {
      this.rangeSelecting = selecting;
      this.reverseDirection = reverse;
   }

   @Override
   public void showCellReference(int row, int column) {
      // Shows the formatted address of the given row and column in the ext label, replacing any
      // mode label there.
      this.inputView.setExt(CellTextUtil.formatCellAddress(row, column));
   }

   @Override
   public void updateSheetStatus(emo.book.model.Sheet sheet) {
      // A null sheet counts as unprotected, so locked is cleared.
      this.locked = sheet != null && sheet.isProtected();
   }

   @Override
   public boolean isKeepSelection() {
      return this.rangeSelecting;
   }

   @Override
   public void setTip(String tip) {
      this.setStatus(tip);
   }

   @Override
   public boolean isEditingSheet() {
      // Needs both a running edit and a view recorded by one of the view-taking calls.
      return this.editing && this.activeView != null;
   }

   @Override
   public boolean isInputBlocked() {
      return this.suppressed;
   }

   @Override
   public boolean isObjectSelected() {
      return this.objectSelected;
   }

   @Override
   public void setObjectSelected(boolean selected) {
      this.objectSelected = selected;
   }

   @Override
   public boolean isSplitBarActive() {
      return this.splitBarActive;
   }

   @Override
   public void setSplitBarActive(boolean active) {
      this.splitBarActive = active;
   }

   @Override
   public boolean isSelectionLocked() {
      return this.locked;
   }

   @Override
   public void onSelectionChanged(Vector<CellRange> ranges, SheetView view) {
      this.activeView = view;
      this.applyStyle(ranges, view);
      // Listeners are told with type 0 only when a table is attached.
      if (this.activeTable != null) {
         this.notifyListeners(this.activeTable, 0);
      }
   }

   @Override
   public boolean isJumpMode() {
      return this.endMode != 0;
   }

   @Override
   public void endJumpMode() {
      this.endMode = 0;
   }

   @Override
   public int getEndMode() {
      return this.endMode;
   }

   @Override
   public boolean isExtendMode() {
      return this.rangeSelecting;
   }

   @Override
   public void setEndModeHandled(boolean handled) {
      // false leaves the end mode as it was.
      if (handled) {
         this.endMode = 0;
      }
   }

   @Override
   public boolean isFormulaBarEditing() {
      // True only for an edit of type 1; a type-0 edit gives false.
      return this.editing && this.editType == 1;
   }

   @Override
   public boolean isExtending() {
      return this.rangeSelecting;
   }

   @Override
   public ControlObject getCurrentControl() {
      return this.editor;
   }

   @Override
   public boolean isSheetLocked() {
      return this.locked;
   }

   @Override
   public int getActiveViewId() {
      return this.viewId;
   }

   @Override
   public boolean isBusy() {
      return this.depth > 0;
   }

   @Override
   public void setActionName(String name) {
      this.actionName = name;
   }

   @Override
   public void updateAction(emo.book.model.Workbook book, String name) {
      this.actionName = name;
      // Besides the name, the state is marked dirty; the workbook is not read.
      this.dirty = true;
   }

   @Override
   public void scrollToCell(int row, int column) {
      this.activeRow = row;
      this.activeColumn = column;
   }

   @Override
   public boolean isCompact() {
      return SystemConfig.PHONE || SystemConfig.MINI_PAD;
   }

   @Override
   public boolean isSheetReady() {
      return this.ready;
   }

   @Override
   public void notifyRangeSelected(SheetView view, String reference) {
      this.activeView = view;
      this.inputView.setExt(reference);
   }

   @Override
   public boolean isEditable() {
      // False both when editing is disabled and when the sheet is locked.
      return this.enabled && !this.locked;
   }

   @Override
   public void setStatusText(String text) {
      this.setLabel(text); // the insert-type label: SheetCellEditor passes the overwrite mark or ""
   }

   @Override
   public void setEditStatus(SheetView view, int type) {
      this.activeView = view;
      this.setStyleAt(view, type);
   }

   @Override
   public void updateCalcStatus(boolean calculating) {
      // ready is the reverse of the calculating flag, so isProtected and isSheetReady report false
      // while a calculation runs.
      this.ready = !calculating;
   }

   @Override
   public void refreshEditor(SheetView view, int type) {
      this.activeView = view;
      this.setStyleAt(view, type);
   }

   @Override
   public View getEditingView() {
      // The fallback getActiveView also reads the editor, so with no editor both give null.
      return this.editor != null ? this.editor.getView() : this.getActiveView();
   }

   @Override
   public com.android.a.a.d.p.b getViewBounds(ViewController controller) {
      return this.getLayout(controller);
   }

   @Override
   public boolean isDragging() {
      return this.rangeSelecting;
   }

   @Override
   public int getEditState() {
      // 0 when no edit is running, otherwise editType plus one: 1 for type 0 and 2 for type 1.
      return this.editing ? this.editType + 1 : 0;
   }

   @Override
   public void commitText(String text) {
      this.inputView.setExt(text);
      // The text goes to the ext label and the edit ends without refreshing the status label.
      this.editing = false;
   }

   @Override
   public void refresh(SheetView view) {
      this.activeView = view;
      this.setActiveStyle(view);
   }

   @Override
   public void setActiveSheet(SheetView view, boolean update) {
      this.activeView = view;
      // The label is refreshed only when update is true; the view is recorded either way.
      if (update) {
         this.setActiveStyle(view);
      }
   }

   @Override
   public emo.book.model.CellEditor getEditModel() {
      return this.getCellEditor();
   }

   /*
    * Whether a sort of the selected ranges is running: the sort handler sets it around the sort
    * (SortHandler.sortSelectedRanges); only set, kept as read.
    */
   private boolean sorting;

   @Override
   public void setSorting(boolean sorting) {
      this.sorting = sorting;
   }
}
