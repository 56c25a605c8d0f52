package emo.sheet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrotro.ui.dialog.SheetProtectCancelDialog;

import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.fc.html.DataAdjuster;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.resource.common.DocumentTypeStrings;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.ss.edit.cell.ApplicationEdit;
import emo.ss.lookup.CellLookup;
import emo.book.model.ExternDataManager;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.ApplicationRef;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import java.lang.reflect.Constructor;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {

    public TextStyle defAttr;
    public TableCursor libSet;
    public int bookAttrIndex;
    private Vector<SheetView> sheetVec, tableSheetVec;
    private SheetView actSheet;
    private DoorsDocument parent;
    private byte initOpenFlag;
    private int[] spreadSheetID, chartSheetID;
    private ViewSettings[] bookViewModel;
    private int activeViewID, lastTimeActiveViewID;
    private boolean autoShapeHide;
    private boolean isCellPrecision;
    private DoorsRecord doorsSheet;
    private ExternDataManager edm;
    private Handler mHandler;
    private boolean isContinue;
    private SheetProtectCancelDialog sheetProtectCancelDialog;

    private void ptgTabSheet() {
        // Nothing is done unless table sheets exist. External data is resumed only after initOpen.
        if (tableSheetVec == null || tableSheetVec.size() == 0) {
            return;
        }

        initOpen();
        if(edm != null){
            edm.setSuspended(false);
        }
    }

    private void recoverBookAttr() {
        Object value = getDoorsUnit(0, 1, 2);
        if (value instanceof Integer) {
            bookAttrIndex = ((Integer) value).intValue();
        }

        // StylesManager is created by name. Any failure is only printed, and recovery continues.
        try {
            Constructor constructor = Class.forName("emo.ss.style.StylesManager")
                    .getConstructor(Workbook.class);
            constructor.newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        defAttr = libSet.cellAt(bookAttrIndex);
        if (defAttr == null) {
            initBookAttr();
            return;
        }

        // A default style without spacing-before is adjusted. Its index is looked up again,
        // written back to unit (0, 1, 2) and saved.
        if (!defAttr.hasSpacingBefore) {
            defAttr = (TextStyle) defAttr.clone();
            defAttr.spacingBefore = true;
            defAttr.hasSpacingBefore = true;
            bookAttrIndex = libSet.indexOf(defAttr);

            setDoorsUnit(0, 1, 2, bookAttrIndex);
            ((BookmarkState)libSet).save();
        }
    }

    private void recoverBookData() {
        // Bit 0 marks the data as recovered. It is set only at the end, so an exception part way
        // leaves it clear and a later call runs again.
        if ((initOpenFlag & 1) != 0) {
            return;
        }

        recoverBookAttr();
        calculateDefaultWH();
        Object value = getDoorsUnit(0, 1, 8);
        if (value instanceof Integer) {
            activeViewID = ((Integer) value).intValue();
        } else if (value != null) {
            setDoorsUnit(0, 1, 8, null);
        }

        value = getDoorsUnit(0, 1, 10);
        if (value instanceof Boolean) {
            autoShapeHide = ((Boolean) value).booleanValue();
        } else if (value != null) {
            setDoorsUnit(0, 1, 10, null);
        }

        // This is a reference comparison with Boolean.TRUE. Null or any other object gives false.
        isCellPrecision = getDoorsUnit(600001, 10, 2) == Boolean.TRUE ? true : false;
        recoverName();
        recoverBookViewModel();
        libSet.reset();
        initOpenFlag = (byte) (initOpenFlag | 0x1);
    }

    private void recoverBookViewModel() {
        Object value = getDoorsUnit(0, 11, 1);
        if (!(value instanceof int[])) {
            if (value != null) {
                setDoorsUnit(0, 11, 1, null);
            }
            return;
        }

        int[] row = (int[]) value;
        int length = row.length;
        bookViewModel = new ViewSettings[length];
        int hiddenCount = 0;
        int[] data;
        for (int i = 0; i < length; i++) {
            bookViewModel[i] = new ViewSettings(this);
            bookViewModel[i].setRow(row[i]);
            bookViewModel[i].load();
            // Views whose sheet no longer exists are dropped. Views that are kept have negative
            // values clamped to 0.
            SheetView sheetView = getSheet(bookViewModel[i].getCount());
            if (sheetView == null) {
                bookViewModel[i] = null;
                hiddenCount++;
            } else {
                data = bookViewModel[i].getValues();
                for (int j = 0; j < data.length; j++) {
                    if (data[j] < 0) {
                        data[j] = 0;
                    }
                }
            }
        }

        if (hiddenCount > 0) {
            // Compacts the array in its original order. For example, 4 views with 1 missing leave
            // 3.
            ViewSettings[] kept = new ViewSettings[length - hiddenCount];
            for (int i = 0, index = 0; i < length; i++) {
                if (bookViewModel[i] != null) {
                    kept[index++] = bookViewModel[i];
                }
            }
            bookViewModel = kept;
            length = bookViewModel.length;
        }

        for (int i = 0; i < length; i++) {
            byte type = CellTextUtil.getSpecialIdType(bookViewModel[i].getEntryKey());
            // A view whose entry key and count differ in special-id type is re-pointed. Type 0
            // uses the sheet returned by getSheetFromIndex(0, 0); type 10 uses the entry key
            // itself.
            if (type != CellTextUtil.getSpecialIdType(bookViewModel[i].getCount())) {
                if (type == 0) {
                    SheetView sheetView = getSheetFromIndex(type, 0);
                    if (sheetView != null) {
                        bookViewModel[i].setLevel(sheetView.getSheetID());
                    }
                } else if (type == 10) {
                    bookViewModel[i].setLevel(bookViewModel[i].getEntryKey());
                }
            }

            if (type == 10) {
                int count = getSheetIndex(bookViewModel[i].getCount());
                data = bookViewModel[i].getValues();
                // For type 10, the values become a single element holding the sheet's index. A
                // null or longer array is replaced.
                if (data == null || data.length > 1) {
                    data = new int[]{count};
                } else {
                    data[0] = count;
                }
                bookViewModel[i].setValues(data);
            }

            // Only the first view matching activeViewID sets actSheet.
            if (actSheet == null && bookViewModel[i].getEntryKey() == activeViewID) {
                actSheet = getSheet(bookViewModel[i].getCount());
                ViewSettings neighbour;
                // The previous active view is taken from the next view, otherwise the previous
                // one. With a single view it is that view itself.
                if (i + 1 < length) {
                    neighbour = bookViewModel[i + 1];
                } else if (i - 1 >= 0) {
                    neighbour = bookViewModel[i - 1];
                } else {
                    neighbour = bookViewModel[0];
                }

                lastTimeActiveViewID = neighbour.getEntryKey();
            }
        }
    }

    private void recoverName() {
        if (getDoorsRowObject(0, 21) != null) {
            new NamedRangeManager(this, true);
        }
    }

    private void registerSheetNameID(Vector<SheetView> sheets) {
        if (sheets == null) {
            return;
        }

        // Registers from last to first. A null vector is ignored.
        for (int i = sheets.size() - 1; i >= 0; --i) {
            registerSheetNameID(sheets.get(i));
        }

    }

    // Inserts the number that follows the prefix into the sorted id list (slot 0 is not part of the order).
    private int[] registerSheetNameID(String prefix, String name, int[] ids) {
        Integer number = null;
        int prefixLength = prefix.length();

        try {
            if (name.startsWith(prefix)) {
                number = ConstantPool.parseInteger(name.substring(prefixLength));
                if (number != null) {
                    // Zero and negative numbers are never recorded.
                    if (number.intValue() <= 0) {
                        return ids;
                    }

                    int[] result;
                    int count;
                    // For the first number, slot 0 is set to 0 and the number goes into slot 1.
                    if (ids == null) {
                        result = new int[]{0, number.intValue()};
                        return result;
                    }

                    count = ids.length;
                    int index = 1;

                    while (index < count) {
                        // A duplicate returns the same array instance unchanged.
                        if (number.intValue() == ids[index]) {
                            return ids;
                        }

                        // The number goes before the first larger entry. For example, {0, 1, 3}
                        // with "Sheet2" and prefix "Sheet" becomes {0, 1, 2, 3}.
                        if (number.intValue() < ids[index]) {
                            result = new int[count + 1];
                            System.arraycopy(ids, 0, result, 0, index);
                            result[index] = number.intValue();
                            System.arraycopy(ids, index, result, index + 1, count - index);
                            return result;
                        }

                        ++index;
                    }

                    // The number is larger than every entry, so it is appended at the end.
                    result = new int[count + 1];
                    System.arraycopy(ids, 0, result, 0, count);
                    result[count] = number.intValue();
                    return result;
                }
            }
        } catch (Exception e) {
        }

        // A missing prefix, an unparsable suffix or any exception leaves the ids unchanged.
        return ids;
    }

    private boolean renameSheet(SheetView sheet, String name) {
        if (!name.equals(sheet.getName())) {
            // onSheetRenamed receives the old name, so it must run before setName.
            SheetTransfer.onSheetRenamed(this, sheet.getName(), name);
            sheet.setName(name);
            fireFunChanged((new SheetView[]{sheet}), null, 32, null);
            registerSheetNameID(sheet);
        }

        // Saves and fires the change even when the name is unchanged. The method always returns
        // true.
        mustSave();
        fireChangeSheet(2, getActiveViewID());
        return true;
    }

    private void saveViewModel() {
        if (bookViewModel == null) {
            return;
        }

        int length = bookViewModel.length;
        int[] indexes = new int[length];
        int hiddenCount = 0;
        for (int i = 0; i < length; i++) {
            int key = bookViewModel[i].getRowID();

            // The row of a view whose sheet is gone is removed, and its index stays 0.
            if (getSheet(bookViewModel[i].getCount()) == null) {
                doorsSheet.removeRow(key);
                hiddenCount++;
            } else if (key >= 101) {
                indexes[i] = key;
                modifyRowObject(0, key, bookViewModel[i].getRow());
            } else {
                indexes[i] = setDoorsRowObject(0, bookViewModel[i].getRow());
                bookViewModel[i].setRow(indexes[i]);
            }
        }

        if (hiddenCount > 0) {
            int[] compacted = new int[length - hiddenCount];
            for (int i = 0, index = 0; i < length; i++) {
                // Zero entries from removed views are filtered out. For example, {a, 0, c} becomes
                // {a, c}.
                if (indexes[i] > 0) {
                    compacted[index++] = indexes[i];
                }
            }

            indexes = compacted;
        }

        setDoorsUnit(0, 11, 1, indexes);
    }

    private boolean setActiveSheet(final int viewID, SheetView sheet) {
        if (sheet != null && sheet.canActivate()) {
            int sheetIndex;
            if (sheet.isHidden()) {
                sheetIndex = this.getSheetIndex(sheet);
            } else {
                // -1 skips the search, so a visible sheet is activated as given.
                sheetIndex = -1;
            }

            // A hidden sheet is replaced by the nearest visible one, searching forward first, then backward.
            int index = sheetIndex;
            int backward = 0;
            int wraps = 0;
            while (index >= 0) {
                if (backward == 0) {
                    index++;
                } else {
                    index--;
                }
                if (index == this.sheetVec.size()) {
                    // Reaching the end restarts the scan just before the starting sheet and
                    // switches to walking backward.
                    index = sheetIndex - 1;
                    if (wraps == 2) {
                        sheet = this.sheetVec.get(0);
                        sheet.setHidden(false);
                        break;
                    }
                    wraps++;
                    backward = 1;
                }
                sheet = this.sheetVec.get(index);
                if (!sheet.isHidden()) {
                    // -1 ends the loop with the visible sheet that was found.
                    index = -1;
                }
            }

            this.actSheet = sheet;
            ViewSettings viewModel = this.getBookViewModel(viewID);
            // actSheet has already changed even when this returns false. The view model is only
            // updated when its count has special-id type 0.
            if (viewModel != null && CellTextUtil.getSpecialIdType(viewModel.getCount()) == 0) {
                viewModel.setLevel(sheet.getSheetID());
                viewModel.setValues(new int[]{this.getSheetIndex(sheet)});
                return true;
            }
            return false;
        }
        return false;
    }

    private void setAutoShapeHide(boolean autoShapeHide) {
        this.autoShapeHide = autoShapeHide;
        this.setDoorsUnit(0, 1, 10, autoShapeHide);
    }

    private Edit setColumnWidth(int[] sheetIndexes, int column, int width, boolean flag) {
        boolean oldResetFlag = this.getResetFlag();
        // Reset is switched off during the edits and restored in finally, even when an edit
        // throws.
        this.resetFlag(false);

        CompoundEdit compoundEdit;
        try {
            compoundEdit = new CompoundEdit();

            for (int i = 0; i < sheetIndexes.length; i++) {
                SheetView sheet = this.getSheetFromIndex(sheetIndexes[i]);
                ((AutoShapeManager) sheet.getRenderer()).getShapeState().beginEdit(null);
                // Converts screen width to model width. For example, 200 with scaled zoom 2 and
                // min(zoom 1.5, scale 1.0) gives 200 / 2 = 100.
                compoundEdit.addEdit(sheet.setColumnWidth(column, Math.round(width / (sheet.getScaledZoom() * Math.min(sheet.getZoomFactor(), sheet.getScaleFactor()))), flag, 260));
                compoundEdit.addEdit(((AutoShapeManager) sheet.getRenderer()).getShapeState().endEdit());
            }

            this.mustSave();
            compoundEdit.end();
        } finally {
            this.resetFlag(oldResetFlag);
        }

        return compoundEdit;
    }

    private void setNewSheetName(SheetView sheet) {
        if (sheet.isChartSheet()) {
            this.chartSheetID = this.getSheetNameID(this.chartSheetID);
            // The name suffix is slot 0 of the array from getSheetNameID. registerSheetNameID
            // keeps that slot out of the sorted numbers.
            sheet.setName(ChartWizardConstantsObj.STEP_FOUR[5] + this.chartSheetID[0]);
        } else {
            this.spreadSheetID = this.getSheetNameID(this.spreadSheetID);
            sheet.setName(DocumentTypeStrings.sheet + this.spreadSheetID[0]);
        }

    }

    private Edit setRowHeight(int[] sheetIndexes, int row, int height, boolean flag, int type) {
        boolean oldResetFlag = this.getResetFlag();
        this.resetFlag(false);

        CompoundEdit compoundEdit;
        try {
            compoundEdit = new CompoundEdit();

            for (int i = 0; i < sheetIndexes.length; i++) {
                SheetView sheet = this.getSheetFromIndex(sheetIndexes[i]);
                ((AutoShapeManager) sheet.getRenderer()).getShapeState().beginEdit(null);
                // The same conversion as for column width is applied to height.
                compoundEdit.addEdit(sheet.setRowHeight(row, Math.round(height / (sheet.getScaledZoom() * Math.min(sheet.getZoomFactor(), sheet.getScaleFactor()))), flag, type));
                compoundEdit.addEdit(((AutoShapeManager) sheet.getRenderer()).getShapeState().endEdit());
            }

            compoundEdit.end();
            this.mustSave();
        } finally {
            this.resetFlag(oldResetFlag);
        }

        return compoundEdit;
    }

    private boolean setSheetHide(SheetView[] sheets, int viewID, boolean hide) {
        if (hide && !this.canHideSheets(sheets)) {
            MessageDialog.showOnUiThread("w10149");
            return false;
        }

        // Sheets are processed from last to first. Hiding a sheet also discards that sheet's undo
        // edits.
        for (int i = sheets.length - 1; i >= 0; i--) {
            sheets[i].setHidden(hide);
            if (hide) {
                SheetRangeHelper.updateViewSheetIndex(this, this.bookViewModel, this.sheetVec, this.getSheetIndex(sheets[i]), this.activeViewID, 0);
                EditUndoHelper.getUndoManager().discardAllEditsInCertainSheet(this.parent.getDocumentID(), sheets[i].getSheetID());
            } else {
                SheetRangeHelper.updateViewSheetIndex(this, this.bookViewModel, this.sheetVec, this.getSheetIndex(sheets[i]), this.activeViewID, 1);
            }
        }

        this.mustSave();
        int sheetIndex;
        if (!hide) {
            // Unhiding selects the first sheet that was passed in.
            sheetIndex = this.getSheetIndex(sheets[0]);
        } else {
            int anchor = sheetIndex = this.getAnchorIndex();
            boolean backward = false;

            // Look for a visible sheet after the anchor, then before it.
            while (this.getSheetFromIndex(sheetIndex).isHidden()) {
                if (!backward) {
                    sheetIndex++;
                    if (sheetIndex >= this.sheetVec.size()) {
                        sheetIndex = anchor;
                        backward = true;
                    }
                    continue;
                }
                if (--sheetIndex < 0) {
                    return false;
                }
            }
        }

        this.setSelectSheetsIndex(new int[]{sheetIndex}, viewID, 2097152L);
        this.setActiveSheet(viewID, this.getSheetFromIndex(sheetIndex));
        this.fireChangeSheet(9, viewID);
        MainApp.getInstance().updateUndo(true);
        return true;
    }

    private void sheetRecoverData(Vector<SheetView> sheets) {
        this.sheetRecoverData(sheets, (DataAdjuster) null);
    }

    private void sheetRecoverData(Vector<SheetView> sheets, DataAdjuster adjuster) {
        if (sheets == null) {
            return;
        }

        int size = sheets.size();

        for (int i = 0; i < size; i++) {
            SheetView sheet = sheets.get(i);
            sheet.setDataAdjuster(adjuster);
            sheet.recoverData();
        }

    }

    private void sheetResetData(Vector<SheetView> sheets) {
        if (sheets == null) {
            return;
        }

        int size = sheets.size();

        for (int i = 0; i < size; i++) {
            ((Sheet) sheets.get(i)).loadProperties();
        }

    }

    /**
     * 弹出保护工作簿的取消对话框
     */
    private void showBookProtectCancelDialog() {
        // Acts on the active binder's workbook, which is not necessarily this one.
        Workbook b = MainApp.getInstance().getActiveBinder().getWorkbook();
        int[] protect = (int[]) b.getDoorsUnit(0, 1, 11);
        if (protect != null) {
            // A nonzero protect[1] asks for text through the dialog. Zero clears the protection
            // without asking.
            if (protect[1] != 0) {
                // A dialog that is still showing is dismissed before the new one replaces it.
                if (sheetProtectCancelDialog != null && sheetProtectCancelDialog.isShowing()) {
                    sheetProtectCancelDialog.dismiss();
                }
                sheetProtectCancelDialog = new SheetProtectCancelDialog(MainTool.getContext(), 1, new SheetProtectCancelDialog.OnButtonClickListener() {
                    @Override
                    public void cancelClicked() {
                    }

                    @Override
                    public boolean okClicked(String str) {
                        // Protection is cleared only when unProtectedBook accepts the entered
                        // text. Otherwise the result is false.
                        if (b.unProtectedBook(str)) {
                            b.setDoorsUnit(0, 1, 11, null);
                            b.mustSave();
                            return true;
                        }
                        return false;
                    }
                });
                sheetProtectCancelDialog.show();
            } else {
                b.setDoorsUnit(0, 1, 11, null);
                b.mustSave();
            }
        }
    }

    private boolean sureRemoveSheet() {
        // Must run on a thread that has a Looper: the no-argument Handler and Looper.loop() below
        // both bind to the calling thread's looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Throwing here is what ends the nested Looper.loop() below. The exception escapes
                // the loop, is caught and printed, and the method then returns.
                throw new RuntimeException();
            }

        };
        MessageDialog.show(MainTool.getContext(), "w20176", new MessageDialog.OnChoiceListener() {
            @Override
            public void onChoose(int choice) {
                // Only choice -1 counts as continuing. Any other choice makes the method return
                // false.
                isContinue = choice == -1;
                Message m = mHandler.obtainMessage();
                mHandler.sendMessage(m);
            }
        });
        // Blocks in a nested loop until the handler's exception ends it.
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isContinue;
    }


    private void unmergeCells(SheetView[] sheets, Vector<CellRange> ranges, boolean flag, CompoundEdit compoundEdit) {
        if (sheets == null) {
            return;
        }
        String sheetIds = "";
        for (int i = 0; i < sheets.length; i++) {
            SheetView sheet = sheets[i];
            int size = ranges.size();

            for (int j = 0; j < size; j++) {
                CellRange range = ranges.elementAt(j);
                Edit edit = sheet.unmerge(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), flag);
                // compoundEdit may be null. The unmerge is then applied without being recorded.
                if (compoundEdit != null) {
                    compoundEdit.addEdit(edit);
                }
                sheetIds += (char) sheet.getSheetID();
            }
        }
        AutoShapeDefaults.refresh();

    }

    @Override
    public void action(Object argument) {
        // args[0] selects the action. Types 0 and 1 read args[2]; types 2 to 7 read args[1].
        // Unknown types are ignored.
        Object[] args = (Object[]) argument;
        int type = (Integer) args[0];
        boolean fullSelection;
        CellRange range;
        switch (type) {
            case 0:
            case 1:
                // Only the first selected range decides whether the whole selection is used.
                range = this.getSelectVector().get(0);
                if (CellTextUtil.getSelectionType(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) == 0) {
                    fullSelection = true;
                } else {
                    fullSelection = false;
                }

                boolean option = (Boolean) args[2];
                if (type == 0) {
                    this.insertRange(fullSelection, option);
                } else {
                    this.deleteRange(fullSelection, option);
                }
                break;
            case 2:
                this.setFormatRowHeight((Integer) args[1]);
                break;
            case 3:
                this.setFormatColumnWidth((Integer) args[1]);
                break;
            case 4:
                this.setFormatRowStandardHeight((Integer) args[1]);
                break;
            case 5:
                this.setFormatColumnStandardWidth((Integer) args[1]);
                break;
            case 6:
                this.setRowHide(null, (Boolean) args[1]);
                break;
            case 7:
                this.setColumnHide(null, (Boolean) args[1]);
                break;
            case 8:
                this.clearRangeAll(this.getSelectSheets(), this.getSelectVector());
                break;
            case 9:
                this.clearRangeFormat();
                break;
            case 10:
                this.clearRangeValue();
        }

    }

    @Override
    public void addApplication(int appType, int appId, String name) {
        SheetView sheet = getSheet();
        int row = sheet.getActiveRow();
        int column = sheet.getActiveColumn();
        // Returns when CellLookup.find reports nothing for the active cell with 16.
        if (CellLookup.find(sheet, row, column, 16) == null) {
            return;
        }
        Vector<CellRange> selectVector = getSelectVector();
        if (selectVector == null) {
            return;
        }
        CellRange[] ranges = new CellRange[selectVector.size()];
        selectVector.toArray(ranges);
        // A non-null result from canOperate blocks the change.
        if (canOperate(getSelectSheets(), ranges, 26, 0) != null) {
            return;
        }
        ApplicationRef application = new ApplicationRef(appType, appId);
        // The old value is read before the write so that the undo record can restore it.
        Object oldValue = sheet.getCellObject(row, column);
        actSheet.setCellObject(row, column, application, 1);
        ApplicationEdit.record(oldValue, parent.getDocumentID(), sheet.getSheetID(), row, column, application);
        sheet.updateRows(row, row);
        sheet.markDirty(2L);
        AutoShapeDefaults.refresh();
        mustSave();
    }

    @Override
    public Edit addAttributes(final SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, final TextStyle attr, int type) {
        return AttrOps.applyAttrToRange(this, sheet, startRow, startColumn, endRow, endColumn, attr, type);
    }

}
