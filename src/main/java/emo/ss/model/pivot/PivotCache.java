/*
 * Caches a pivot table's source data as one array of distinct values per field (`data`) plus, per
 * field, a record-to-value-index table (`mapping`), and keeps it in the workbook's doors rows. The
 * row-id constructor loads a stored buffer, `store` writes the same 19-slot layout back, and
 * `save` writes a deep copy into another workbook. `refresh` reads fresh columns from a sheet
 * range or from a `PivotCache2` source. It then hands them to `rebuildItems`, which calls
 * `buildIndex` to merge them with the old values, and finally calls `store`. Fields from
 * `fieldCount` upward are extra fields derived from a base field through `extraColumnMap`, grouped
 * either by ranges in `extraValues` or by item maps in `extraIndexMap`. Date grouping reads one
 * static calendar date shared by all instances.
 */
package emo.ss.model.pivot;

import emo.book.model.FilterBase;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.commonkit.format.DateFormatter;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.doors.object.NamedDoorsObject;
import emo.simpletext.model.ComposeElement;
import emo.ss.filter2.FilterDoor;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.model.settings.RowSettings;
import emo.ss.d.formula.FormulaConverter;
import emo.book.model.Sheet;
import emo.sheet.WorkBook;
import emo.style.IntArrayList;
import emo.system.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cloneable so that `duplicate` can start from a shallow field copy; `clone` returns null if the
 * copy fails, and `duplicate` then reloads the cache from the book.
 */
public class PivotCache implements Cloneable {
    /**
     * When set and exactly as long as the row being made unique, `uniqueRow` uses it as the
     * starting order for its sort instead of the identity order.
     */
    private int[] sortIndex;
    /**
     * mapping[field][record] is an index into data[field]; `expandRows` turns -1 entries into a
     * new blank value slot.
     */
    private int[][] mapping;
    /**
     * data[field] holds that field's distinct values; a null entry marks a field dropped by
     * `clearRow` or by a failed grouping.
     */
    private Object[][] data;
    /**
     * One name per field, with extra fields from `fieldCount` on; `buildIndex` matches new column
     * titles against the first `fieldCount` names, ignoring case.
     */
    private String[] fieldNames;
    /**
     * Number of source fields. Field indexes at or above it are extra fields. The loader falls
     * back to `fieldNames.length` when slot 7 is missing or 0.
     */
    private int fieldCount;
    /**
     * Entry k gives the base field of extra field fieldCount + k, or -1 once that extra field is
     * cleared.
     */
    private int[] extraColumnMap;
    /**
     * Per extra field, maps each base value index to an item index of the extra field; `mergeRows`
     * uses it when the base values change.
     */
    private int[][] extraIndexMap;
    /**
     * Per extra field, {min, max, step} for numeric ranges, or four entries where [2] is the group
     * count or day step and [3] the date grouping kind read by `buildGroupLabels`.
     */
    private double[][] extraValues;
    /**
     * Alternative data source; `refresh` uses it only when `sourceRef` is null.
     */
    private PivotCache2 groups;
    /**
     * Doors row id holding `pageFields`, or -1 when there is none; `syncRowObjects` allocates a
     * row for any id that is not positive.
     */
    private int pageFieldsIndex;
    private ValueWrapper[] pageFields;
    private ValueWrapper[] columnFields;
    private int columnFieldsIndex;
    private int[] sortFields;
    private String rangeRef;
    /**
     * Stored in its own row; slot 16 holds that row id, and 0 means no settings.
     */
    private RowSettings settings;
    /**
     * Serial number of the last refresh, built by `now`.
     */
    private double updateTime;
    /**
     * Page field values read by `getPageValue`, keyed by page field index.
     */
    private Hashtable<Integer, Object[]> cachedRows;
    /**
     * When set, its sheet and range take precedence over `sourceRef` in `refresh` and
     * `getSourceRef`.
     */
    private FilterDoor selection;
    private String name;
    /**
     * Doors row holding this cache's buffer; 0 means not yet stored, so `store` allocates a row
     * and `dispose` does nothing.
     */
    public int rowId;
    /**
     * Source range. Its text is a book name and its label a path, and empty text means the book
     * that owns the cache.
     */
    private NamedDoorsObject sourceRef;
    /**
     * Providers registered through `addItem`; removing the last one disposes the cache.
     */
    private Vector<SheetDataProvider> items;
    private CharCodes comparator;

    /**
     * Used by `deepCopy`; `rowId` stays 0, so the following `store` allocates and registers a new
     * row.
     */
    private PivotCache(Object[][] values, int[][] mapping, String[] fields) {
        this.pageFieldsIndex = -1;
        this.columnFieldsIndex = -1;
        this.items = new Vector<SheetDataProvider>();
        this.comparator = new CharCodes();
        this.data = values;
        this.mapping = mapping;
        this.fieldNames = fields;
        this.updateTime = this.now();
    }

    /**
     * Loads the cache stored at `rowId`. Slots 1 to 4 are read unconditionally, while later slots
     * are read only when the buffer is long enough and holds the expected type, so shorter buffers
     * leave the defaults set above.
     */
    public PivotCache(int rowId, Workbook model) {
        this.pageFieldsIndex = -1;
        this.columnFieldsIndex = -1;
        this.items = new Vector<SheetDataProvider>();
        this.comparator = new CharCodes();
        this.rowId = rowId;
        Object[] recover2 = model.getDoorsRowObject(0, rowId);
        if (recover2[1] instanceof int[][]) {
            this.mapping = (int[][]) recover2[1];
        }
        if (recover2[2] instanceof Integer) {
            // Slot 2 holds the id of a second row whose entries are the per-field value arrays;
            // entries that are not `Object[]` stay null.
            Object[] data2 = model.getDoorsRowObject(0, (Integer) recover2[2]);
            this.data = new Object[data2.length][];
            for (int i = data2.length - 1; i >= 0; --i) {
                if (data2[i] instanceof Object[]) {
                    this.data[i] = (Object[]) data2[i];
                }
            }
        }
        if (recover2[3] instanceof String[]) {
            this.fieldNames = (String[]) recover2[3];
        }
        try {
            if (recover2[4] instanceof NamedDoorsObject) {
                this.sourceRef = (NamedDoorsObject) recover2[4];
                // A reference to the loading book itself gets empty text; `save` and `duplicate`
                // put a book name back when the text is empty.
                if (this.sourceRef.getText().equals(model.getBookName())) {
                    this.sourceRef.setText("");
                }
            }
        } catch (Exception ex) {
        }
        int len = recover2.length;
        if (len > 7 && recover2[7] instanceof Integer) {
            this.fieldCount = (int) recover2[7];
        }
        if (this.fieldCount == 0) {
            this.fieldCount = this.fieldNames.length;
        }
        if (len > 8 && recover2[8] instanceof int[]) {
            this.extraColumnMap = (int[]) recover2[8];
        }
        if (len > 9 && recover2[9] instanceof int[][]) {
            this.extraIndexMap = (int[][]) recover2[9];
        }
        if (len > 10 && recover2[10] instanceof double[][]) {
            this.extraValues = (double[][]) recover2[10];
        }
        if (len > 11 && recover2[11] instanceof Integer) {
            final int pc2 = (int) recover2[11];
            // `save` and `store` write 0 when there is no group source, so only positive ids are
            // loaded.
            if (pc2 > 0) {
                this.groups = new PivotCache2(model, pc2);
            }
        }
        if (len > 12 && recover2[12] instanceof Integer) {
            this.pageFieldsIndex = (int) recover2[12];
            // Slot 12 is the id of the row holding the page field wrappers; entries of other types
            // stay null.
            final Object[] rows = model.getDoorsRowObject(0, this.pageFieldsIndex);
            if (rows != null && rows.length > 0) {
                this.pageFields = new ValueWrapper[rows.length];
                for (int j = rows.length; --j >= 0; ) {
                    if (rows[j] instanceof ValueWrapper) {
                        this.pageFields[j] = (ValueWrapper) rows[j];
                    }
                }
            }
        }
        if (len > 13 && recover2[13] instanceof Integer) {
            this.columnFieldsIndex = (int) recover2[13];
            final Object[] rows = model.getDoorsRowObject(0, this.columnFieldsIndex);
            if (rows != null && rows.length > 0) {
                this.columnFields = new ValueWrapper[rows.length];
                for (int j = rows.length; --j >= 0; ) {
                    if (rows[j] instanceof ValueWrapper) {
                        this.columnFields[j] = (ValueWrapper) rows[j];
                    }
                }
            }
        }
        if (len > 14 && recover2[14] instanceof int[]) {
            this.sortFields = (int[]) recover2[14];
        }
        if (len > 15 && recover2[15] instanceof String) {
            this.rangeRef = (String) recover2[15];
        }
        if (len > 16 && recover2[16] instanceof Integer) {
            final int i2 = (int) recover2[16];
            if (i2 > 0) {
                this.settings = new RowSettings(model, 0, i2);
            }
        }
        if (len > 17 && recover2[17] instanceof Double) {
            this.updateTime = ((Double) recover2[17]).doubleValue();
            // A stored 0 is treated as never refreshed and replaced by the current time.
            if (this.updateTime == 0.0) {
                this.updateTime = this.now();
            }
        }
        if (len > 18 && recover2[18] instanceof String) {
            this.name = (String) recover2[18];
        }
        // `expandRows` may have grown the arrays; since `rowId` is positive, `store` overwrites
        // the same rows.
        if (this.expandRows()) {
            this.store(model);
        }
    }

    /**
     * Rounds half up by scaling, adding 0.5 and truncating. For example, 0.30000000000000004 at 1
     * decimal gives 3.5, which truncates to 3 and yields 0.3. The long cast truncates toward zero,
     * so -12.6 + 0.5 = -12.1 becomes -12.
     */
    private double roundTo(double ret, int decimal) {
        final double p = (long) Math.pow(10.0, decimal);
        ret *= p;
        ret += 0.5;
        ret = (double) ((long) ret);
        ret /= p;
        return ret;
    }

    /**
     * Formats the current time as text and lets the formula evaluator turn it into a serial
     * number.
     */
    private double now() {
        return FormulaEvaluator.calcNumberIn(new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(new Date()),
                null);
    }

    /**
     * Drops a field's values, name and mapping. For an extra field it also unlinks it from its
     * base and removes its grouping data. Indexes past `data` are ignored. `buildIndex` calls this
     * for old fields that no new title matched.
     */
    private void clearRow(final int mbr) {
        if (mbr >= this.data.length) {
            return;
        }
        this.data[mbr] = null;
        this.fieldNames[mbr] = null;
        this.mapping[mbr] = null;
        if (this.extraColumnMap != null) {
            final int fc = this.fieldCount;
            if (mbr >= fc) {
                this.extraColumnMap[mbr - fc] = -1;
                if (this.extraValues != null && mbr - fc < this.extraValues.length) {
                    this.extraValues[mbr - fc] = null;
                }
                if (this.extraIndexMap != null && mbr - fc < this.extraIndexMap.length) {
                    this.extraIndexMap[mbr - fc] = null;
                }
            }
        }
    }

    /**
     * Writes an independent deep copy of the cache into `context`, where `old` is the book the
     * cache lives in, and returns the new row id. The buffer has 18 slots, so a cache loaded from
     * it has no name, because slot 18 is read only when present.
     */
    public int save(final Workbook context, final Workbook old) {
        NamedDoorsObject _src = null;
        if (this.sourceRef != null) {
            _src = (NamedDoorsObject) CellTextUtil.deepClone((Object) this.sourceRef);
            // An empty source text means the old book, so the copy is pointed at that book's path
            // and name to keep its source outside `context`.
            if (_src.getText() == null || _src.getText().length() == 0) {
                _src.setLabel(old.getNamePath());
                _src.setText(old.getOnlyName());
            }
        }
        int _RowId1 = -1;
        if (this.pageFieldsIndex != -1) {
            // Page field wrappers are copied from the old book's row into a fresh row in
            // `context`, and slot 12 receives that row's id.
            _RowId1 = context.setDoorsRowObject(0, (Object[]) CellTextUtil
                    .deepClone((Object) old.getDoorsRowObject(0, this.pageFieldsIndex)));
        }
        int _RowId2 = -1;
        if (this.columnFieldsIndex != -1) {
            _RowId2 = context.setDoorsRowObject(0, (Object[]) CellTextUtil
                    .deepClone((Object) old.getDoorsRowObject(0, this.columnFieldsIndex)));
        }
        final Object[] data0 = new Object[18];
        data0[0] = 0;
        data0[1] = CellTextUtil.deepClone((Object) this.mapping);
        // The values go into their own row, and slot 2 holds that row's id, as the loader expects.
        data0[2] = context.setDoorsRowObject(0, (Object[][]) CellTextUtil.deepClone((Object) this.data));
        data0[3] = CellTextUtil.deepClone((Object) this.fieldNames);
        data0[4] = CellTextUtil.deepClone((Object) _src);
        data0[5] = 0;
        data0[6] = null;
        data0[7] = this.fieldCount;
        data0[8] = CellTextUtil.deepClone((Object) this.extraColumnMap);
        data0[9] = CellTextUtil.deepClone((Object) this.extraIndexMap);
        data0[10] = CellTextUtil.deepClone((Object) this.extraValues);
        data0[11] = ((this.groups == null) ? 0 : this.groups.saveRow(context));
        data0[12] = _RowId1;
        data0[13] = _RowId2;
        data0[14] = ((this.sortFields != null) ? ((int[]) this.sortFields.clone()) : null);
        data0[15] = ((this.rangeRef != null) ? this.rangeRef : null);
        data0[16] = ((this.settings == null) ? 0 : ((RowSettings) this.settings.clone()).save(context, 0));
        data0[17] = this.updateTime;
        final int newMbr = context.setDoorsRowObject(0, data0);
        // Slot 0 receives the row's own id, just as `store` writes it.
        context.setDoorsUnit(0, newMbr, 0, newMbr);
        return newMbr;
    }

    /**
     * Builds `sourceRef` from the filter's range and sheet, with the same index for the first and
     * last sheet, and keeps the filter so later reads follow its range.
     */
    public void setSelection(final FilterDoor fd) {
        this.selection = fd;
        final CellRange rng = fd.getRange();
        final SheetView data = fd.getSheet();
        this.sourceRef = new NamedDoorsObject(data.getSheetIndex(), data.getSheetIndex(), rng.getStartRow(),
                rng.getEndRow(), rng.getStartColumn(), rng.getEndColumn(), data.getWorkbook().getBookName(),
                data.getWorkbook().getNamePath());
    }

    public void setName(final String newName) {
        this.name = newName;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns false without changing anything while the book tracks changes, or when the sheet,
     * titles or values cannot be read. On success the cache is rebuilt, every pivot using it is
     * updated and the cache is stored.
     */
    public boolean refresh(final Workbook context) {
        if (context.isTrackChangeFlag()) {
            return false;
        }
        Object[][] data;
        String[] titles;
        if (this.sourceRef != null) {
            final SheetView _sv = this.resolveSheet(context, this.sourceRef);
            if (_sv == null) {
                return false;
            }
            // `sourceRef` supplies the default bounds; a `rangeRef` formula, parsed against the
            // source sheet, replaces them.
            int top = this.sourceRef.getStartRow();
            int down = this.sourceRef.getEndRow();
            int left = this.sourceRef.getStartColumn();
            int right = this.sourceRef.getEndColumn();
            SheetView sv = _sv;
            if (this.rangeRef != null) {
                final NamedDoorsObject _nd = FormulaConverter.parseFormula(this.rangeRef, _sv);
                top = _nd.getStartRow();
                down = _nd.getEndRow();
                left = _nd.getStartColumn();
                right = _nd.getEndColumn();
                sv = this.resolveSheet(context, _nd);
                if (sv == null) {
                    return false;
                }
            }
            // A live selection only changes the sheet that is read; the bounds computed above are
            // kept.
            if (this.selection != null) {
                sv = this.selection.getSheet();
            }
            // The first row of the range is the header row; `buildLabels` returns null when any
            // header cell is blank.
            titles = this.buildLabels(sv, right, left, top);
            if (titles == null) {
                MessageDialog.showOnUiThread("w11038");
                return false;
            }
            int nfc = right - left + 1;
            // Rows past one beyond the sheet's last row hold nothing, so the scan starts no lower
            // than that.
            final int tr = sv.getLastRow() + 1;
            if (down > tr) {
                down = tr;
            }
            int nfr;
            // last visible row that holds a value; one more row is taken when it is not the range's end
            for (nfr = down; nfr >= top; --nfr) {
                if (sv.getRowHeight(nfr) > 0 && !this.blankRow(sv, nfr, left, right)) {
                    if (nfr < down) {
                        ++nfr;
                    }
                    break;
                }
            }
            // Values are laid out as data[column][record], with the header row left out, so there
            // are nfr - top records.
            data = new Object[nfc][nfr - top];
            int r = top + 1;
            int fr = 0;
            for (int col = left; col <= right; ++col, ++fr) {
                int fc = 0;
                for (int row = r; row <= nfr; ++row, ++fc) {
                    data[fr][fc] = formatValue(context, sv.getCellValue(row, col));
                }
            }
        } else {
            if (this.groups == null) {
                MessageDialog.showOnUiThread("W10939");
                return false;
            }
            // The group source returns [values per field, value index per field per record,
            // titles].
            final Object[] result = this.groups.buildObjects(context);
            if (result == null) {
                MessageDialog.showOnUiThread("W10939");
                return false;
            }
            titles = (String[]) result[2];
            // The current names overwrite the start of the new titles, so those fields keep their
            // names and are matched again in `buildIndex`.
            System.arraycopy(this.fieldNames, 0, titles, 0, Math.min(titles.length, this.fieldNames.length));
            final int[][] idx = (int[][]) result[1];
            final Object[][] arr = (Object[][]) result[0];
            // Each entry is resolved through its index; indexes outside the field's values leave
            // the cell null.
            data = new Object[idx.length][idx[0].length];
            int nfc2 = idx.length;
            while (--nfc2 >= 0) {
                final int[] n = idx[nfc2];
                for (int fc = n.length; --fc >= 0; ) {
                    if (n[fc] >= 0 && n[fc] < arr[nfc2].length) {
                        data[nfc2][fc] = arr[nfc2][n[fc]];
                    }
                }
            }
        }
        if (data.length == 0 || data[0].length == 0) {
            MessageDialog.showOnUiThread("W10939");
            return false;
        }
        // A blank title anywhere stops the refresh, because titles are the key that `buildIndex`
        // matches fields by.
        for (int i = titles.length; --i >= 0; ) {
            if (titles[i] == null || titles[i].length() == 0) {
                MessageDialog.showOnUiThread("W11038");
                return false;
            }
        }
        // Set before `rebuildItems`, because the date grouping run inside it reads this flag in
        // `updateCalendar`.
        this.date1904 = context.is1904DateSystem();
        this.rebuildItems(context, titles, data, new Vector<Object>());
        this.updateTime = this.now();
        this.store(context);
        return true;
    }

    /**
     * A row counts as blank only when every cell from `sc` to `ec` is null.
     */
    private boolean blankRow(final SheetView sv, final int fr, final int sc, final int ec) {
        for (int col = sc; col <= ec; ++col) {
            if (sv.getCellValue(fr, col) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Non-null text is a book path looked up in the document registry, while null text means
     * `context`. Both failure paths show a message and return null.
     */
    private SheetView resolveSheet(final Workbook context, final NamedDoorsObject ref) {
        final String path = ref.getText();
        SheetView data;
        if (path != null) {
            final DoorsDocument ext = DocumentRegistry.findBinderByPath(path);
            if (ext == null) {
                MessageDialog.showOnUiThread("W10939");
                return null;
            }
            data = ext.getWorkBook().getSheet(ref.getEffectiveSheetIndex());
        } else {
            data = context.getSheet(ref.getEffectiveSheetIndex());
        }
        if (data == null) {
            MessageDialog.showOnUiThread("W10939");
            return null;
        }
        return data;
    }

    /**
     * Normalizes a cell value for the cache. Numbers, booleans and errors are kept as they are.
     * Wrappers are unwrapped recursively, and doubles are re-parsed from the formatter's text.
     * Anything else becomes plain text of at most 255 characters, with CR and LF turned into
     * spaces, so "a\r\nb" becomes "a  b".
     */
    static Object formatValue(final Workbook context, final Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof ValueWrapper) {
            Object val = formatValue(context, ((ValueWrapper) value).getValue());
            if (val instanceof Double) {
                final String fv = FormulaFormatter.formatValue(val);
                val = Double.parseDouble(fv);
            }
            return val;
        } else if (value instanceof FormulaCommonError) {
            return (FormulaCommonError) value;
        } else {
            if (value == null) {
                return null;
            }
            String s;
            if (value instanceof ComposeElement) {
                s = CellTextUtil.getPlainText((ComposeElement) value);
            } else {
                s = CellTextUtil.formatValue(context, value, null);
            }
            if (s.length() > 255) {
                s = s.substring(0, 255);
            }
            return s.replace('\r', ' ').replace('\n', ' ');
        }
    }

    /**
     * Returns "" for an index out of range or an unset field. With a provider, it reads the values
     * again on every call and caches them. With a null provider it returns "", because this method
     * does not read `cachedRows` back.
     */
    public Object getPageValue(final SheetDataProvider sv, final int fi, final int vi) {
        if (fi >= 0 && this.pageFields != null && fi < this.pageFields.length) {
            final ValueWrapper val = this.pageFields[fi];
            if (val == null) {
                return "";
            }
            Object[] value = null;
            if (this.cachedRows == null) {
                this.cachedRows = new Hashtable<Integer, Object[]>();
                if (sv != null) {
                    value = sv.readRows(val);
                    this.cachedRows.put(fi, value);
                }
            } else if (sv != null) {
                value = sv.readRows(val);
                this.cachedRows.put(fi, value);
            }
            if (value == null || vi >= value.length || vi < 0) {
                return "";
            }
            return value[vi];
        } else {
            return "";
        }
    }

    /**
     * Picks from `pageFields` or `columnFields`; an out-of-range or negative index gives null.
     */
    public ValueWrapper getField(final int fd, final boolean isPageField) {
        if (fd < 0) {
            return null;
        }
        if (isPageField) {
            if (this.pageFields == null || this.pageFields.length == 0 || fd >= this.pageFields.length) {
                return null;
            }
            return this.pageFields[fd];
        } else {
            if (this.columnFields == null || this.columnFields.length == 0 || fd >= this.columnFields.length) {
                return null;
            }
            return this.columnFields[fd];
        }
    }

    /**
     * Matches by identity of the model; every registered item is cast to `BorderCalc`, so items of
     * another type throw here.
     */
    public SheetDataProvider findItem(final RowModel curModel) {
        int i = this.items.size();
        while (--i >= 0) {
            final BorderCalc pi = (BorderCalc) this.items.elementAt(i);
            if (pi.getModel() == curModel) {
                return pi;
            }
        }
        return null;
    }

    /**
     * Returns "" rather than null for bad indexes and for empty cells, so callers can treat every
     * result as a value.
     */
    public Object getValue2(final int idx, final int mbr) {
        if (idx < 0 || idx >= this.data.length || mbr < 0 || mbr >= this.data[idx].length) {
            return "";
        }
        if (this.data[idx][mbr] == null) {
            return "";
        }
        return this.data[idx][mbr];
    }

    /**
     * Detaches the current source, checking `sourceRef` before `groups`, installs `newSrc` by its
     * type and returns the detached one. Any other type leaves the cache with no source. The
     * selection is dropped when its range differs from the new reference.
     */
    public Object swapSource(final Object newSrc) {
        Object old;
        if (this.sourceRef != null) {
            old = this.sourceRef;
            this.sourceRef = null;
        } else if (this.groups != null) {
            old = this.groups;
            this.groups = null;
        } else {
            old = null;
        }
        if (newSrc instanceof NamedDoorsObject) {
            this.sourceRef = (NamedDoorsObject) newSrc;
            if (this.selection != null && !this.selection.getRange().equals(this.sourceRef)) {
                this.selection = null;
            }
        } else if (newSrc instanceof PivotCache2) {
            this.groups = (PivotCache2) newSrc;
        }
        return old;
    }

    /**
     * When a selection is live, its current range, sheet, book name and path are first copied into
     * `sourceRef`, so the returned object is updated in place.
     */
    public NamedDoorsObject getSourceRef() {
        if (this.selection != null) {
            this.sourceRef.setStartRow(this.selection.getRange().getStartRow());
            this.sourceRef.setStartColumn(this.selection.getRange().getStartColumn());
            this.sourceRef.setEndRow(this.selection.getRange().getEndRow());
            this.sourceRef.setEndColumn(this.selection.getRange().getEndColumn());
            this.sourceRef.setSheetIndex(this.selection.getSheetIndex());
            this.sourceRef.setText(this.selection.getSheet().getWorkbook().getBookName());
            this.sourceRef.setLabel(this.selection.getSheet().getWorkbook().getNamePath());
        }
        return this.sourceRef;
    }

    /**
     * The distinct value indexes a field actually uses, in first-seen record order; `rebuildItems`
     * passes them to `reconcileItems`.
     */
    int[] getMappingRow(final int r) {
        return distinctValues(this.mapping[r]);
    }

    /**
     * Takes a field index. It is true only when every cached value of that field is a `Number`, so
     * one blank (null) value makes it false, and an empty array gives true.
     */
    public boolean isRowNumeric(final int row) {
        if (row >= 0 && (row < this.data.length) && (this.data[row] != null)) {
            for (int col = this.data[row].length; --col >= 0; ) {
                if (!(this.data[row][col] instanceof Number)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void addItem(final SheetDataProvider item) {
        if (!this.items.contains(item)) {
            this.items.add(item);
        }
    }

    /**
     * Dropping the last provider frees the cache's rows through `dispose`.
     */
    public void removeItem(final SheetDataProvider item, final Workbook context) {
        this.items.remove(item);
        if (this.items.size() == 0) {
            this.dispose(context);
        }
    }

    public int getId() {
        return this.rowId;
    }

    public int getRowLength(final int row) {
        return this.data[row].length;
    }

    /**
     * Frees every row the cache owns: settings, group source, value row and its own row. It then
     * removes the cache from the book's pivot list and from the id list kept at row 11, slot 6.
     * Resetting `rowId` to 0 makes a second call return at once.
     */
    public void dispose(final Workbook woker) {
        if (this.rowId == 0) {
            return;
        }
        this.mapping = null;
        this.data = null;
        this.sourceRef = null;
        if (this.settings != null) {
            this.settings.delete(woker.getDoorsSheet(0));
        }
        this.settings = null;
        if (this.groups != null) {
            this.groups.release(woker, 0);
        }
        this.groups = null;
        // Slot 2 of the cache's row holds the id of the value row written by `store`.
        Object recover = woker.getDoorsUnit(0, this.rowId, 2);
        if (recover instanceof Integer && (int) recover > 0) {
            woker.disposeRowObject(0, (int) recover);
        }
        woker.disposeRowObject(0, this.rowId);
        if (this.cachedRows != null) {
            this.cachedRows.clear();
            this.cachedRows = null;
        }
        final Vector<PivotCache> pivotData = ((WorkBook) woker).getPivotData();
        if (pivotData != null) {
            pivotData.remove(this);
        }
        recover = woker.getDoorsUnit(0, 11, 6);
        if (!(recover instanceof int[])) {
            return;
        }
        final int[] old = (int[]) recover;
        for (int i = old.length; --i >= 0; ) {
            if (old[i] == this.rowId) {
                if (old.length == 1) {
                    woker.setDoorsUnit(0, 11, 6, null);
                }
                // Rebuilds the id list without this cache's id, keeping the others in order.
                final int[] esa = new int[old.length - 1];
                System.arraycopy(old, 0, esa, 0, i);
                System.arraycopy(old, i + 1, esa, i, old.length - i - 1);
                woker.setDoorsUnit(0, 11, 6, esa);
                break;
            }
        }
        this.rowId = 0;
    }

    // replaces -1 mapping entries by a new blank slot and widens rows that are shorter than their mapping
    private boolean expandRows() {
        // Every field's mapping is walked over the record count of field 0. A -1 entry is pointed
        // at index maxLength, and the array grows by one null slot to match, so data length 3
        // becomes 4, with the new index 3 blank. Indexes at or past the end grow the array to
        // maxIndex + 1.
        final int[] m0 = this.mapping[0];
        int col;
        int i = this.data.length;
        boolean modified = false;
        while (--i >= 0) {
            if (this.data[i] != null) {
                if (this.mapping[i] != null) {
                    final int maxLength = this.data[i].length;
                    boolean update = false;
                    int maxIndex = 0;
                    col = m0.length;
                    while (--col >= 0) {
                        if (this.mapping[i][col] == -1) {
                            this.mapping[i][col] = maxLength;
                            update = true;
                        } else if (this.mapping[i][col] > maxIndex) {
                            maxIndex = this.mapping[i][col];
                        }
                    }
                    if (update) {
                        final Object[] ne = new Object[maxLength + 1];
                        System.arraycopy(this.data[i], 0, ne, 0, maxLength);
                        this.data[i] = ne;
                        modified = true;
                    }
                    if (maxIndex >= maxLength) {
                        final Object[] mew = new Object[maxIndex + 1];
                        System.arraycopy(this.data[i], 0, mew, 0, maxLength);
                        this.data[i] = mew;
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Shallow: arrays and collections stay shared until the caller replaces them.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    public RowSettings getSettings() {
        return this.settings;
    }

    /**
     * Only extra fields have grouping data; base fields and unknown indexes give null.
     */
    public double[] getExtraValues(final int mbr) {
        if (mbr >= this.fieldCount && this.extraValues != null && mbr - this.fieldCount < this.extraValues.length) {
            return this.extraValues[mbr - this.fieldCount];
        }
        return null;
    }

    /**
     * Builds an independent copy and stores it as a new row, since the private constructor leaves
     * `rowId` at 0 and `pageFieldsIndex` at -1. `store` therefore allocates and registers fresh
     * rows for it, page fields included. `sortFields`, `selection` and `sourceState` are not
     * copied, and `updateTime` is the copy's creation time.
     */
    public PivotCache deepCopy(final Workbook context) {
        final PivotCache pc = new PivotCache((Object[][]) CellTextUtil.deepClone((Object) this.data),
                (int[][]) CellTextUtil.deepClone((Object) this.mapping),
                new String[this.fieldNames.length]);
        System.arraycopy(this.fieldNames, 0, pc.fieldNames, 0, this.fieldNames.length);
        pc.fieldCount = this.fieldCount;
        if (this.extraIndexMap != null) {
            pc.extraIndexMap = (int[][]) CellTextUtil.deepClone((Object) this.extraIndexMap);
        }
        if (this.extraColumnMap != null) {
            pc.extraColumnMap = (int[]) CellTextUtil.deepClone((Object) this.extraColumnMap);
        }
        if (this.extraValues != null) {
            pc.extraValues = (double[][]) CellTextUtil.deepClone((Object) this.extraValues);
        }
        if (this.sourceRef != null) {
            pc.sourceRef = (NamedDoorsObject) this.sourceRef.clone();
        }
        if (this.groups != null) {
            pc.groups = this.groups.withDefaultName(context.getBookName());
        }
        if (this.cachedRows != null) {
            pc.cachedRows = (Hashtable<Integer, Object[]>) CellTextUtil.deepClone((Object) this.cachedRows);
        }
        if (this.pageFields != null) {
            pc.pageFields = (ValueWrapper[]) CellTextUtil.deepClone((Object) this.pageFields);
        }
        if (this.columnFields != null) {
            pc.columnFields = (ValueWrapper[]) CellTextUtil.deepClone((Object) this.columnFields);
        }
        if (this.rangeRef != null) {
            pc.rangeRef = this.rangeRef;
        }
        if (this.settings != null) {
            pc.settings = (RowSettings) this.settings.clone();
        }
        if (this.name != null) {
            pc.name = this.name;
        }
        pc.store(context);
        return pc;
    }

    // copy that is not yet stored in the book (row id 0)
    public PivotCache duplicate(final Workbook context) {
        // Fields not reassigned below, including `items`, `selection` and `sortFields`, stay
        // shared with this cache through the shallow clone.
        PivotCache pc = (PivotCache) this.clone();
        if (pc == null) {
            // If cloning fails, the cache is reloaded from its stored row instead.
            pc = new PivotCache(this.rowId, context);
        }
        pc.mapping = (int[][]) CellTextUtil.deepClone((Object) this.mapping);
        pc.data = (Object[][]) CellTextUtil.deepClone((Object) this.data);
        pc.fieldNames = new String[this.fieldNames.length];
        System.arraycopy(this.fieldNames, 0, pc.fieldNames, 0, this.fieldNames.length);
        pc.fieldCount = this.fieldCount;
        if (this.extraIndexMap != null) {
            pc.extraIndexMap = (int[][]) CellTextUtil.deepClone((Object) this.extraIndexMap);
        }
        if (this.extraColumnMap != null) {
            pc.extraColumnMap = (int[]) CellTextUtil.deepClone((Object) this.extraColumnMap);
        }
        if (this.extraValues != null) {
            pc.extraValues = (double[][]) CellTextUtil.deepClone((Object) this.extraValues);
        }
        if (this.sourceRef != null) {
            pc.sourceRef = (NamedDoorsObject) this.sourceRef.clone();
            // An empty text would mean the book that owns the copy, so it is pinned to `context`'s
            // name.
            if (pc.sourceRef.getText() == null || pc.sourceRef.getText().length() == 0) {
                pc.sourceRef.setText(context.getBookName());
            }
        }
        if (this.groups != null) {
            pc.groups = this.groups.withDefaultName(context.getBookName());
        }
        if (this.cachedRows != null) {
            pc.cachedRows = (Hashtable<Integer, Object[]>) CellTextUtil.deepClone((Object) this.cachedRows);
        }
        if (this.pageFields != null) {
            pc.pageFields = (ValueWrapper[]) CellTextUtil.deepClone((Object) this.pageFields);
        }
        if (this.columnFields != null) {
            pc.columnFields = (ValueWrapper[]) CellTextUtil.deepClone((Object) this.columnFields);
        }
        if (this.rangeRef != null) {
            pc.rangeRef = this.rangeRef;
        }
        if (this.settings != null) {
            pc.settings = (RowSettings) this.settings.clone();
        }
        if (this.name != null) {
            pc.name = this.name;
        }
        pc.rowId = 0;
        return pc;
    }

    /**
     * Finds the base field of `mbr`, following one step for an extra field. It then collects the
     * date grouping kind ([3]) of every four-entry grouping built on that base, from the last
     * extra field back. It returns null when there is no grouping data.
     */
    public int[] getRowIndexes(final int mbr) {
        if (this.extraValues == null) {
            return null;
        }
        int m2 = mbr;
        if (mbr >= this.fieldCount) {
            m2 = this.extraColumnMap[mbr - this.fieldCount];
        }
        final IntArrayList result = new IntArrayList();
        for (int i = this.extraColumnMap.length; --i >= 0; ) {
            if (this.extraColumnMap[i] == m2) {
                final double[] m3 = this.extraValues[i];
                if (m3 != null && m3.length == 4) {
                    result.add((int) m3[3]);
                }
            }
        }
        return result.toArray();
    }

    /**
     * `sourceRef` takes precedence over `groups`, matching the order `swapSource` uses when it
     * detaches a source.
     */
    public Object getSource() {
        if (this.sourceRef != null) {
            return this.sourceRef;
        }
        if (this.groups != null) {
            return this.groups;
        }
        return null;
    }

    /**
     * Keeps the first occurrence of each value, in order, so {2, 0, 2, 1, 0} gives {2, 0, 1}. The
     * result is copied to a shorter array only when duplicates were removed.
     */
    int[] distinctValues(final int[] matrix) {
        final int[] result = new int[matrix.length];
        int j = 0;
        for (int i = 0; i < matrix.length; ++i) {
            boolean found = false;
            for (int vj = 0; vj < i; ++vj) {
                if (matrix[i] == matrix[vj]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result[j] = matrix[i];
                ++j;
            }
        }
        if (j != matrix.length) {
            final int[] tmp = new int[j];
            System.arraycopy(result, 0, tmp, 0, j);
            return tmp;
        }
        return result;
    }

    public int[][] getMapping() {
        return this.mapping;
    }

    /**
     * Writes the cache into its own row and returns the id. `syncRowObjects` runs first, so slots
     * 12 and 13 hold current ids. With a positive `rowId` the existing rows are overwritten.
     * Otherwise a value row and a buffer row are allocated, the buffer row's id goes into its slot
     * 0 and the cache is registered. The arrays are passed as they are, unlike `save`, which
     * clones them.
     */
    public int store(final Workbook context) {
        this.syncRowObjects(context);
        if (this.rowId > 0) {
            // Slot 2 of the existing row is the value row from the previous store; it is reused
            // when present.
            Object _dataRef = context.getDoorsUnit(0, this.rowId, 2);
            if (_dataRef != null) {
                context.setDoorsRowArray(0, (Integer) _dataRef, this.data);
            } else {
                _dataRef = context.setDoorsRowObject(0, this.data);
            }
            final int _selfRef = this.rowId;
            final Object[] buffer = new Object[19];
            buffer[0] = _selfRef;
            buffer[1] = this.mapping;
            buffer[2] = _dataRef;
            buffer[3] = this.fieldNames;
            buffer[4] = this.sourceRef;
            buffer[5] = 0;
            buffer[6] = null;
            buffer[7] = this.fieldCount;
            buffer[8] = this.extraColumnMap;
            buffer[9] = this.extraIndexMap;
            buffer[10] = this.extraValues;
            buffer[11] = ((this.groups == null) ? 0 : this.groups.saveRow(context));
            buffer[12] = this.pageFieldsIndex;
            buffer[13] = this.columnFieldsIndex;
            buffer[14] = this.sortFields;
            buffer[15] = this.rangeRef;
            buffer[16] = ((this.settings == null) ? 0 : this.settings.save(context, 0));
            buffer[17] = this.updateTime;
            buffer[18] = this.name;
            context.setDoorsRowArray(0, _selfRef, buffer);
        } else {
            final Object[] buffer2 = new Object[19];
            buffer2[0] = 0;
            buffer2[1] = this.mapping;
            buffer2[2] = context.setDoorsRowObject(0, this.data);
            buffer2[3] = this.fieldNames;
            buffer2[4] = this.sourceRef;
            buffer2[5] = 0;
            buffer2[6] = null;
            buffer2[7] = this.fieldCount;
            buffer2[8] = this.extraColumnMap;
            buffer2[9] = this.extraIndexMap;
            buffer2[10] = this.extraValues;
            buffer2[11] = ((this.groups == null) ? 0 : this.groups.saveRow(context));
            buffer2[12] = this.pageFieldsIndex;
            buffer2[13] = this.columnFieldsIndex;
            buffer2[14] = this.sortFields;
            buffer2[15] = this.rangeRef;
            buffer2[16] = ((this.settings == null) ? 0 : this.settings.save(context, 0));
            buffer2[17] = this.updateTime;
            buffer2[18] = this.name;
            this.rowId = context.setDoorsRowObject(0, buffer2);
            context.setDoorsUnit(0, this.rowId, 0, this.rowId);
            PivotCellUtils.registerPivot(context, this);
        }
        return this.rowId;
    }

    /**
     * `buildIndex` replaces the cache's arrays and returns the new index of each old field, or -1.
     * Then every pivot on the book's sheets that uses this cache is updated. Kept fields are
     * reconciled with their new values and moved to their new index, while dropped fields are
     * removed from all of the model's lists. Finally a new cell array indexed by new field id is
     * built.
     */
    private void rebuildItems(final Workbook context, final String[] tt, final Object[][] arr, final Vector<Object> v) {
        final int[] idx = this.buildIndex(tt, arr, v);
        int i = idx.length;
        final Vector<SheetDataProvider> pivotItems = findPivotItems(context, this);
        for (int n = pivotItems.size(); --n >= 0; ) {
            final BorderCalc pi = (BorderCalc) pivotItems.get(n);
            final RowModel model = pi.getModel();
            PivotField[] oldDrs = new PivotField[this.data.length];
            final Object[][] oldValues = model.getValues();
            final Object[][] newValues = (oldValues != null) ? new Object[this.data.length][] : null;
            final Vector<FilterBase> afs = model.getAttachments();
            final Vector<FilterBase> bis = model.getBottomItems();
            final Vector<PivotField> cls = model.getFrontCells();
            final Vector<PivotField> col = model.getPinnedCells();
            int j = i;
            while (--j >= 0) {
                final int nk = idx[j];
                if (nk >= 0) {
                    // `j` is the old field id, and `nk` is where that field now lives.
                    final PivotField fd = model.getCellById(j);
                    if (fd == null) {
                        continue;
                    }
                    if (fd.isPlaceholder()) {
                        continue;
                    }
                    // The field's items are brought in line with the values its records now use;
                    // its position is noted by new index for the rebuild below.
                    fd.reconcileItems(this.getMappingRow(nk), this.data[nk]);
                    oldDrs[nk] = fd;
                    if (oldValues == null || oldValues.length <= j || oldValues[j] == null) {
                        continue;
                    }
                    int cf;
                    if (this.data[nk] != null) {
                        cf = this.data[nk].length;
                    } else {
                        cf = 0;
                    }
                    final int cp = oldValues[j].length;
                    // A field that gained values gets a longer value array; the old entries keep
                    // their indexes.
                    if (cf > cp) {
                        final Object[] ne = new Object[cf];
                        System.arraycopy(oldValues[j], 0, ne, 0, cp);
                        newValues[nk] = ne;
                    } else {
                        newValues[nk] = oldValues[j];
                    }
                } else {
                    final PivotField fd = model.getCellById(j);
                    if (fd != null) {
                        afs.remove(fd);
                        bis.remove(fd);
                        cls.remove(fd);
                        fd.releaseStore(pi.getTarget());
                        // When removing this field leaves one pinned cell or none, the model's
                        // cell list is taken out of the other lists as well.
                        int mk = col.size();
                        while (--mk >= 0) {
                            if (col.get(mk) == fd) {
                                col.remove(mk);
                                if (col.size() <= 1) {
                                    afs.remove(model.getCellList());
                                    bis.remove(model.getCellList());
                                    cls.remove(model.getCellList());
                                }
                            }
                        }
                    }
                }
            }
            model.setValues(newValues);
            // Fills the new cell array by new field id. Kept fields take their new id. Slots whose
            // values are null are cut out. A base field with an extra field built on it takes that
            // extra field's cell. Any other field gets a fresh cell.
            for (int fk = this.data.length; --fk >= 0; ) {
                if (oldDrs[fk] != null) {
                    oldDrs[fk].setFieldId(fk);
                    continue;
                }
                if (this.data[fk] == null) {
                    final PivotField[] nd = new PivotField[oldDrs.length - 1];
                    System.arraycopy(oldDrs, 0, nd, 0, fk);
                    System.arraycopy(oldDrs, fk + 1, nd, fk, nd.length - fk);
                    oldDrs = nd;
                    continue;
                }
                int exist = -1;
                if (this.extraColumnMap != null) {
                    for (int fi = this.extraColumnMap.length; --fi >= 0; ) {
                        if (this.extraColumnMap[fi] == fk) {
                            exist = this.fieldCount + fi;
                            break;
                        }
                    }
                    if (exist >= 0) {
                        // an extra field built on this one takes its place
                        int v2 = oldDrs.length;
                        while (--v2 >= 0) {
                            if (oldDrs[v2] != null && oldDrs[v2].getKey() == exist) {
                                oldDrs[fk] = oldDrs[v2];
                                break;
                            }
                        }
                        // When no cell of the extra field is found, the base's own slot is the one
                        // removed.
                        if (v2 < 0) {
                            v2 = fk;
                        }
                        final PivotField[] nd2 = new PivotField[oldDrs.length - 1];
                        System.arraycopy(oldDrs, 0, nd2, 0, v2);
                        if (v2 < oldDrs.length - 1) {
                            System.arraycopy(oldDrs, v2 + 1, nd2, v2, nd2.length - v2);
                        }
                        oldDrs = nd2;
                        continue;
                    }
                }
                oldDrs[fk] = new PivotField(fk, model);
            }
            // Page fields are kept only while the model still has placeholder cells. Up to one
            // placeholder per non-null page wrapper is appended after the field cells. With none,
            // the page fields, their stored row and their cached values are dropped.
            if (this.pageFields != null) {
                int pf = 0;
                for (int pc = this.pageFields.length; --pc >= 0; ) {
                    if (this.pageFields[pc] == null) {
                        continue;
                    }
                    ++pf;
                }
                if (pf > 0) {
                    final PivotField[] nd = model.getCells();
                    int cnt = 0;
                    for (int mf = 0; mf < nd.length; ++mf) {
                        if (nd[mf] != null && nd[mf].isPlaceholder()) {
                            ++cnt;
                        }
                    }
                    if ((cnt = Math.min(cnt, pf)) > 0) {
                        final PivotField[] neo = new PivotField[oldDrs.length + cnt];
                        System.arraycopy(oldDrs, 0, neo, 0, oldDrs.length);
                        for (int mf = 0, vp = oldDrs.length; mf < nd.length; ++mf) {
                            if (nd[mf] != null && nd[mf].isPlaceholder() && vp < neo.length) {
                                neo[vp] = nd[mf];
                                ++vp;
                            }
                        }
                        oldDrs = neo;
                    } else {
                        this.pageFields = null;
                        context.setDoorsUnit(0, this.rowId, 12, null);
                        context.disposeRowObject(0, this.pageFieldsIndex);
                        this.pageFieldsIndex = -1;
                        if (this.cachedRows != null) {
                            this.cachedRows.clear();
                        }
                    }
                }
            }
            model.setCells(oldDrs);
            // Pinned cells are added back to the cell list after the new cells are set.
            model.getCellList().addAll(model.getPinnedCells());
        }
    }

    /**
     * Rows with a positive id are overwritten in place, and otherwise a row is allocated. A null
     * array only resets its id to -1 and does not free the row.
     */
    private void syncRowObjects(final Workbook context) {
        if (this.columnFields != null) {
            if (this.columnFieldsIndex > 0) {
                context.setDoorsRowArray(0, this.columnFieldsIndex, this.columnFields);
            } else {
                this.columnFieldsIndex = context.setDoorsRowObject(0, this.columnFields);
            }
        } else {
            this.columnFieldsIndex = -1;
        }
        if (this.pageFields != null) {
            if (this.pageFieldsIndex > 0) {
                context.setDoorsRowArray(0, this.pageFieldsIndex, this.pageFields);
            } else {
                this.pageFieldsIndex = context.setDoorsRowObject(0, this.pageFields);
            }
        } else {
            this.pageFieldsIndex = -1;
        }
    }

    /**
     * Sorts the index permutation `dst` over [from, to) by the values in `src`, leaving `src`
     * unchanged. The copy gives `mergeSort` an auxiliary buffer with the same contents, which its
     * alternating buffers rely on.
     */
    private void sortRange(final int[] dst, final Object[] src, final int from, final int to) {
        if (from >= to) {
            return;
        }
        final int[] tmp = new int[dst.length];
        System.arraycopy(dst, 0, tmp, 0, tmp.length);
        this.mergeSort(src, tmp, dst, from, to);
    }

    // sorts dest[from, to) by the values in src; aux and dest swap roles on each level
    private void mergeSort(final Object[] src, final int[] aux, final int[] dest, final int from, final int to) {
        // Two-element ranges are ordered in place with `compareValues`, swapping only when the
        // second value is strictly smaller, so equal values keep their order.
        final int length = to - from;
        if (length <= 1) {
            return;
        }
        if (length == 2) {
            if (this.comparator.compareValues(src[dest[from + 1]], src[dest[from]]) < 0) {
                final int tmp = dest[from + 1];
                dest[from + 1] = dest[from];
                dest[from] = tmp;
            }
            return;
        }
        // The addition binds tighter than >>>, so this is (from + to) >>> 1; from 0 to 5 gives 2.
        final int mid = from + to >>> 1;
        // The halves are sorted with the buffers swapped, so they land sorted in `aux` for merging
        // into `dest`.
        this.mergeSort(src, dest, aux, from, mid);
        this.mergeSort(src, dest, aux, mid, to);
        // Halves already in order are copied straight across.
        if (this.comparator.compare(src[aux[mid - 1]], src[aux[mid]]) <= 0) {
            System.arraycopy(aux, from, dest, from, length);
            return;
        }
        // When the whole left half sorts after the right, the right block is placed first, then
        // the left.
        if (this.comparator.compare(src[aux[from]], src[aux[to - 1]]) > 0) {
            System.arraycopy(aux, mid, dest, from, to - mid);
            System.arraycopy(aux, from, dest, from + to - mid, mid - from);
            return;
        }
        int p = from;
        int q = mid;
        for (int i = from; i < to; ++i) {
            // Ties take the left element, because the right one is taken only when strictly
            // smaller, which keeps equal values in their original order.
            if (q < to && (p >= mid || this.comparator.compare(src[aux[p]], src[aux[q]]) > 0)) {
                dest[i] = aux[q++];
            } else {
                dest[i] = aux[p++];
            }
        }
    }

    /**
     * Returns "" past the end; a negative index throws.
     */
    public String getFieldName(final int i) {
        if (i >= this.fieldNames.length) {
            return "";
        }
        return this.fieldNames[i];
    }

    public int[] getSortFields() {
        return this.sortFields;
    }

    /**
     * Follows `extraColumnMap` until it reaches a source field. With fieldCount 3 and
     * extraColumnMap {1}, field 3 resolves to 1.
     */
    public int getDataIndex(final int mbr) {
        if (mbr < this.fieldCount) {
            return mbr;
        }
        return this.getDataIndex(this.extraColumnMap[mbr - this.fieldCount]);
    }

    /**
     * Builds the new value and mapping arrays from titles `ft` and columns `ld`, with one title
     * expected per column. A title that matches an old source field, ignoring case, is merged with
     * that field's old values, so old value indexes stay valid. Other titles start fresh. Returns
     * each old field's new index, or -1.
     */
    private int[] buildIndex(final String[] ft, final Object[][] ld, final Vector<Object> v) {
        String[] fields = ft;
        final int[] map = new int[this.data.length];
        int mk;
        for (mk = map.length; --mk >= 0; ) {
            map[mk] = -1;
        }
        mk = this.fieldCount;
        // Room for the new columns followed by the old extra fields, which are rebuilt after them.
        final Object[][] drs = new Object[this.data.length - mk + ld.length][];
        final int[][] newMapping = new int[this.data.length - mk + ld.length][];
        for (int i = ft.length; --i >= 0; ) {
            boolean mapped = false;
            for (int j = 0; j < this.fieldCount; ++j) {
                if (ft[i].equalsIgnoreCase(this.fieldNames[j])) {
                    // Every field's mapping covers the record count of the first new column.
                    newMapping[i] = new int[ld[0].length];
                    drs[i] = this.mapRow(ld[i], newMapping[i], j, v);
                    map[j] = i;
                    mapped = true;
                    break;
                }
            }
            if (!mapped) {
                newMapping[i] = new int[ld[0].length];
                drs[i] = this.mapRow(ld[i], newMapping[i], -1, v);
            }
        }
        int[] newCols = null;
        if (this.extraColumnMap != null) {
            newCols = new int[mk = this.extraColumnMap.length];
            while (--mk >= 0) {
                newCols[mk] = -1;
            }
            final int ffc = ft.length;
            fields = new String[drs.length];
            System.arraycopy(ft, 0, fields, 0, ffc);
            // Old fields are visited in ascending order, so base fields, which come first, set
            // their extra fields' entries in `map` before those are reached. Any old field still
            // at -1 when reached is cleared.
            for (int j = 0; j < this.data.length; ++j) {
                if (map[j] >= 0) {
                    this.reindexRow(j, map[j], newCols, drs, newMapping, fields, ffc, map);
                } else {
                    this.clearRow(j);
                }
            }
        }
        this.data = drs;
        this.mapping = newMapping;
        this.extraColumnMap = newCols;
        this.fieldNames = fields;
        // From here on, only the new columns count as source fields.
        this.fieldCount = ld.length;
        return map;
    }

    /**
     * Rebuilds every old extra field based on old field `old` from its base's new values at
     * `orig`. Ranged groupings relabel the base's records, and item groupings go through
     * `mergeRows`. It records the extra field's new base, name and index.
     */
    private void reindexRow(final int old, final int orig, final int[] cm, final Object[][] drs2, final int[][] mps2,
                            final String[] fields2, final int ffc, final int[] map) {
        for (int maxColumn = this.extraColumnMap.length, k = this.data.length; --k >= ffc; ) {
            final int col = k - ffc;
            if (col < maxColumn && this.extraColumnMap[col] == old) {
                if (this.extraValues != null && this.extraValues.length > col && this.extraValues[col] != null) {
                    boolean allReyType = false;
                    // A copy of the base's record mapping, which the labelers overwrite with group
                    // indexes.
                    final int[] nm = new int[mps2[orig].length];
                    System.arraycopy(mps2[orig], 0, nm, 0, nm.length);
                    int il = drs2[orig].length;
                    while (--il >= 0) {
                        // Range grouping needs every base value to be a `Number`; a null value
                        // from a blank cell also fails this test.
                        if (!(drs2[orig][il] instanceof Number)) {
                            // grouping needs numbers only; drop the extra field
                            allReyType = true;
                            this.data[k] = null;
                            this.extraColumnMap[col] = -1;
                            map[k] = -1;
                            this.extraValues[col] = null;
                            break;
                        }
                    }
                    if (allReyType) {
                        continue;
                    }
                    // Four entries mean a date grouping, with the kind in [3] and the count in
                    // [2]; otherwise numeric ranges are used.
                    drs2[col + ffc] = ((this.extraValues[col].length == 4)
                            ? this.buildGroupLabels(drs2[orig], nm, (int) this.extraValues[col][3],
                            (int) this.extraValues[col][2], this.extraValues[col])
                            : this.buildNumericLabels(drs2[orig], nm, this.extraValues[col]));
                    mps2[col + ffc] = nm;
                } else if (this.extraIndexMap[col] != null) {
                    final Object[] ld = this.data[k];
                    final int[] map2 = this.extraIndexMap[col];
                    final Object[] vd = drs2[orig];
                    final int[] md = mps2[orig];
                    final int[] nm2 = new int[md.length];
                    // When the base now has more values than the map covers, each new value gets
                    // its own item slot after the existing items. Map length 3, 5 base values and
                    // 2 items give newmap[3] = 2 and newmap[4] = 3.
                    if (map2.length < vd.length) {
                        final int[] newmap = new int[vd.length];
                        System.arraycopy(map2, 0, newmap, 0, map2.length);
                        for (int j = map2.length, start = ld.length; j < vd.length; ++j, ++start) {
                            newmap[j] = start;
                        }
                        this.extraIndexMap[col] = newmap;
                    }
                    drs2[col + ffc] = this.mergeRows(ld, map2, vd, md, nm2);
                    mps2[col + ffc] = nm2;
                }
                cm[col] = orig;
                fields2[col + ffc] = this.fieldNames[k];
                map[k] = col + ffc;
            }
        }
    }

    /**
     * Sorts a permutation of `vd` and walks it in order. Each new value gets the next index in
     * `u`, and equal neighbours share the previous index. The distinct values are returned in
     * sorted order. With {"b", "a", "b"}, the order is {1, 0, 2}, giving values {"a", "b"} and
     * mapping {1, 0, 1}. md[index[0]] keeps its initial 0, and arrays of length 1 or less are
     * returned as they are.
     */
    private Object[] uniqueRow(final Object[] vd, final int[] md, final Vector<Object> u) {
        if (vd.length <= 1) {
            return vd;
        }
        final int[] index = new int[vd.length];
        if (this.sortIndex != null && this.sortIndex.length == vd.length) {
            System.arraycopy(this.sortIndex, 0, index, 0, index.length);
        } else {
            for (int x = index.length; --x >= 0; ) {
                index[x] = x;
            }
        }
        this.sortRange(index, vd, 0, vd.length);
        u.removeAllElements();
        u.add(vd[index[0]]);
        final int mapDataSize = md.length;
        for (int i = 1; i < vd.length; ++i) {
            if (!equalValues(vd[index[i - 1]], vd[index[i]])) {
                if (index[i] < mapDataSize) {
                    md[index[i]] = u.size();
                    u.add(vd[index[i]]);
                }
            } else if (index[i] < mapDataSize) {
                md[index[i]] = md[index[i - 1]];
            }
        }
        return u.toArray();
    }

    /**
     * Null and "" count as equal. Numbers compare by double value, so 1 and 1.0 match. Strings
     * compare ignoring case. Booleans compare by reference, and any other pair matches only when
     * it is the same object.
     */
    static boolean equalValues(final Object data0, final Object data2) {
        if (data0 == data2) {
            return true;
        }
        if (data0 == null || (data0 instanceof String && ((String) data0).length() == 0)) {
            return data2 == null || (data2 instanceof String && ((String) data2).length() == 0);
        }
        if (data0 instanceof Number) {
            return data2 instanceof Number && ((Number) data0).doubleValue() == ((Number) data2).doubleValue();
        }
        if (data0 instanceof String) {
            return data2 instanceof String && ((String) data0).equalsIgnoreCase((String) data2);
        }
        return data0 instanceof Boolean && data2 instanceof Boolean && data0 == data2;
    }

    /**
     * Without old values for field `col`, the column is simply made unique. Otherwise old values
     * come first and new records after, so the old values keep their indexes. With old {"a", "b"}
     * and new {"c", "a"}, the values become {"a", "b", "c"} and the records map to {2, 0}. The
     * record part of `tmp` is then copied into `md`.
     */
    private Object[] mapRow(final Object[] vd, final int[] md, final int col, final Vector<Object> u) {
        final Object[] unit = (col >= 0) ? this.data[col] : null;
        if (unit == null) {
            return this.uniqueRow(vd, md, u);
        }
        final int ml1 = unit.length;
        final Object[] nv = new Object[unit.length + vd.length];
        System.arraycopy(unit, 0, nv, 0, ml1);
        System.arraycopy(vd, 0, nv, ml1, vd.length);
        final int[] tmp = new int[md.length + ml1];
        final Object[] uni = this.uniqueRowWithBase(nv, unit, tmp, u);
        System.arraycopy(tmp, ml1, md, 0, md.length);
        return uni;
    }

    /**
     * Seeds `u` with the old values at their own indexes. The combined values are then walked in
     * sorted order, and each distinct value is looked up in `u` and appended when absent.
     */
    private Object[] uniqueRowWithBase(final Object[] nv, final Object[] unit, final int[] md, final Vector<Object> u) {
        if (nv.length <= 1) {
            return nv;
        }
        final int[] index = new int[nv.length];
        for (int x = index.length; --x >= 0; ) {
            index[x] = x;
        }
        this.sortRange(index, nv, 0, nv.length);
        u.removeAllElements();
        for (int x = 0; x < unit.length; ++x) {
            u.add(unit[x]);
            md[x] = x;
        }
        int t = u.indexOf(nv[index[0]]);
        if (t < 0) {
            md[index[0]] = u.size();
            u.add(nv[index[0]]);
        } else {
            md[index[0]] = t;
        }
        for (int i = 1; i < nv.length; ++i) {
            if (!equalValues(nv[index[i - 1]], nv[index[i]])) {
                t = u.indexOf(nv[index[i]]);
                if (t < 0) {
                    md[index[i]] = u.size();
                    u.add(nv[index[i]]);
                } else {
                    md[index[i]] = t;
                }
            } else {
                md[index[i]] = md[index[i - 1]];
            }
        }
        return u.toArray();
    }

    /**
     * Items of the extra field are its old items (`ld`) followed by the base values past the first
     * `map.length`. An old base index maps through `map`, while a newer one moves by `diff`. With
     * 2 items, a map of 3 and 5 base values, base index 4 becomes item 4 - (3 - 2) = 3.
     */
    private Object[] mergeRows(final Object[] ld, final int[] map, final Object[] vd, final int[] m2, final int[] nm) {
        final int lds = ld.length;
        final int mps = map.length;
        final int vds = vd.length;
        final Object[] unite = new Object[lds + vds - mps];
        System.arraycopy(ld, 0, unite, 0, lds);
        System.arraycopy(vd, mps, unite, lds, vds - mps);
        final int diff = mps - lds;
        for (int i = 0, count = m2.length; i < count; ++i) {
            final int k = m2[i];
            if (k < mps && k != -1) {
                nm[i] = map[k];
            } else {
                nm[i] = k - diff;
            }
        }
        return unite;
    }

    /**
     * Reads the header text in row `sr`, using each cell's format. It returns null as soon as one
     * header is blank and makes duplicate headers unique.
     */
    private String[] buildLabels(final SheetView sv, final int ec, final int sc, final int sr) {
        final String[] lables = new String[ec - sc + 1];
        final Workbook context = sv.getWorkbook();
        for (int nc = sc, kc = 0; nc <= ec; ++nc, ++kc) {
            final String value = CellTextUtil.formatValue(context, sv.getCellValue(sr, nc), sv.getCellFormat(sr, nc));
            if (value.length() == 0) {
                return null;
            }
            lables[kc] = value;
        }
        return this.makeUnique(lables);
    }

    /**
     * Replaces each record's value index in `nm` with a group index and returns the group labels.
     * Slot 0 and the last slot take values below `extreme[0]` and above `extreme[1]`. `group`
     * picks the kind and `groups` is the day step. Unknown kinds fall back to numeric ranges.
     */
    private String[] buildGroupLabels(final Object[] vd, final int[] nm, final int group, final int groups,
                                      final double[] extreme) {
        final String min = "<" + this.dateString(extreme[0]);
        final String max = ">" + this.dateString(extreme[1]);
        String[] indexer = null;
        final int nl = nm.length;
        switch (group) {
            case 0: {
                indexer = new String[62];
                for (int i = 0; i < 60; ++i) {
                    indexer[i + 1] = String.valueOf(i) + "秒";
                }
                // Times are counted in seconds: the bounds are truncated and each value is
                // rounded, so 0.5 is 43200 s, hour 12, which becomes index 13.
                final long start = (long) (extreme[0] * 86400.0);
                final long end = (long) (extreme[1] * 86400.0);
                for (int j = 0; j < nl; ++j) {
                    final long time = (long) (((Number) vd[nm[j]]).doubleValue() * 86400.0 + 0.5);
                    if (time < start) {
                        nm[j] = 0;
                    } else if (time > end) {
                        nm[j] = indexer.length - 1;
                    } else {
                        nm[j] = (int) this.secondOfMinute(time) + 1;
                    }
                }
                break;
            }
            case 1: {
                indexer = new String[62];
                for (int i = 0; i < 60; ++i) {
                    indexer[i + 1] = String.valueOf(i) + "分";
                }
                final long start = (long) (extreme[0] * 86400.0);
                final long end = (long) (extreme[1] * 86400.0);
                for (int j = 0; j < nl; ++j) {
                    final long time = (long) (((Number) vd[nm[j]]).doubleValue() * 86400.0 + 0.5);
                    if (time < start) {
                        nm[j] = 0;
                    } else if (time > end) {
                        nm[j] = indexer.length - 1;
                    } else {
                        nm[j] = (int) this.minuteOfHour(time) + 1;
                    }
                }
                break;
            }
            case 2: {
                indexer = new String[26];
                for (int i = 0; i < 24; ++i) {
                    indexer[i + 1] = String.valueOf(i) + "小时";
                }
                final long start2 = (long) (extreme[0] * 86400.0);
                final long end2 = (long) (extreme[1] * 86400.0);
                for (int k = 0; k < nl; ++k) {
                    final long time2 = (long) (((Number) vd[nm[k]]).doubleValue() * 86400.0 + 0.5);
                    if (time2 < start2) {
                        nm[k] = 0;
                    } else if (time2 > end2) {
                        nm[k] = indexer.length - 1;
                    } else {
                        nm[k] = (int) this.hourOfDay(time2) + 1;
                    }
                }
                break;
            }
            case 3: {
                if (groups == 1) {
                    // One label per day of a 366-day year, indexes 1 to 366; `dayOfYear` puts
                    // every year's dates on this scale.
                    indexer = new String[368];
                    int lend = 1;
                    for (int month = 1; month <= 12; ++month) {
                        final int ndays = (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 ||
                                month == 10 ||
                                month == 12) ? 31 : ((month == 2) ? 29 : 30);
                        for (int day = 1; day <= ndays; ++day) {
                            indexer[lend++] = String.valueOf(month) + "月" + String.valueOf(day) + "日";
                        }
                    }
                    for (int j = 0; j < nl; ++j) {
                        final double now = ((Number) vd[nm[j]]).doubleValue();
                        if (now < extreme[0]) {
                            nm[j] = 0;
                        } else if (now > extreme[1]) {
                            nm[j] = indexer.length - 1;
                        } else {
                            nm[j] = this.dayOfYear(now);
                        }
                    }
                    break;
                }
                // Ranges of `groups` days starting at the minimum, with the last one allowed to
                // run past the maximum. Min 100, max 107 and step 5 give 8 / 5 + 3 = 4 slots, with
                // ranges 100–104 and 105–109; value 107 goes to (107 - 100) / 5 + 1 = 2.
                final int piece = ((int) extreme[1] - (int) extreme[0] + 1) / groups + 3;
                indexer = new String[piece];
                int n = (int) extreme[0];
                final int last = piece - 2;
                for (int k = 1; k < last; ++k) {
                    final String left = this.dateString(n);
                    n += groups;
                    indexer[k] = left + " - " + this.dateString(n - 1);
                }
                indexer[last] = this.dateString(n) + " - " + this.dateString(n + groups - 1);
                final int first = (int) extreme[0];
                for (int s = 0; s < nl; ++s) {
                    final int vt = ((Number) vd[nm[s]]).intValue();
                    if (vt < first) {
                        nm[s] = 0;
                    } else if (vt > extreme[1]) {
                        nm[s] = indexer.length - 1;
                    } else {
                        nm[s] = (vt - first) / groups + 1;
                    }
                }
                break;
            }
            case 4: {
                // Indexes 1 to 12 are the months, and index 13 holds values above the maximum.
                indexer = new String[14];
                for (int i = 1; i < 13; ++i) {
                    indexer[i] = String.valueOf(i) + "月";
                }
                for (int j = 0; j < nl; ++j) {
                    final double now = ((Number) vd[nm[j]]).doubleValue();
                    if (now < extreme[0]) {
                        nm[j] = 0;
                    } else if (now > extreme[1]) {
                        nm[j] = indexer.length - 1;
                    } else {
                        nm[j] = this.monthOf(now) + 1;
                    }
                }
                break;
            }
            case 5: {
                indexer = new String[6];
                indexer[1] = "第一季度";
                indexer[2] = "第二季度";
                indexer[3] = "第三季度";
                indexer[4] = "第四季度";
                for (int j = 0; j < nl; ++j) {
                    // A record mapped to -1 is left at -1.
                    if (nm[j] != -1) {
                        final double now = ((Number) vd[nm[j]]).doubleValue();
                        if (now < extreme[0]) {
                            nm[j] = 0;
                        } else if (now > extreme[1]) {
                            nm[j] = indexer.length - 1;
                        } else {
                            nm[j] = this.quarterOf(now) + 1;
                        }
                    }
                }
                break;
            }
            case 6: {
                final int year = this.yearOf(extreme[0]);
                // One label per calendar year from the minimum's year to the maximum's year, plus
                // the two outer slots.
                indexer = new String[this.yearOf(extreme[1]) - year + 3];
                for (int k = 1; k < indexer.length - 1; ++k) {
                    indexer[k] = String.valueOf(year + k - 1) + "年";
                }
                for (int s = 0; s < nl; ++s) {
                    final double now2 = ((Number) vd[nm[s]]).doubleValue();
                    if (now2 < extreme[0]) {
                        nm[s] = 0;
                    } else if (now2 > extreme[1]) {
                        nm[s] = indexer.length - 1;
                    } else {
                        nm[s] = this.yearOf(now2) - year + 1;
                    }
                }
                break;
            }
            default: {
                return this.buildNumericLabels(vd, nm, extreme);
            }
        }
        indexer[0] = min;
        indexer[indexer.length - 1] = max;
        return indexer;
    }

    /**
     * Equal-width ranges from `min` by `step`. Min 0, max 10 and step 5 give groups 10 / 5 + 1 =
     * 3, with labels "<0", "0-4", "5-10", ">10". Value 5 goes to 2, value 10 to groups - 1 = 2 and
     * 11 to 3. Labels are whole numbers only when min, max and step are all whole.
     */
    private String[] buildNumericLabels(final Object[] vd, final int[] nm, final double[] range) {
        final double min = range[0];
        final double max = range[1];
        final double step = range[2];
        int start = (int) min;
        boolean asInt = true;
        if (min - start != 0.0 || max - (int) max != 0.0 || step - (int) step != 0.0) {
            asInt = false;
        }
        final int groups = (int) ((max - min) / step) + (((max - min) % step == 0.0) ? 1 : 2);
        for (int nl = nm.length, i = 0; i < nl; ++i) {
            final double now = ((Number) vd[nm[i]]).doubleValue();
            if (now < min) {
                nm[i] = 0;
            } else if (now == min) {
                nm[i] = 1;
            } else if (now > max) {
                nm[i] = groups;
            } else if (now == max) {
                nm[i] = groups - 1;
            } else {
                nm[i] = (int) ((now - min) / step) + 1;
            }
        }
        final String[] indexer = new String[groups + 1];
        final int last = indexer.length - 2;
        if (asInt) {
            final int ins = (int) step;
            indexer[0] = "<" + String.valueOf(start);
            for (int j = 1; j < last; ++j) {
                final String left = String.valueOf(start);
                start += ins;
                indexer[j] = left + "-" + String.valueOf(start - 1);
            }
            final String left = String.valueOf(start);
            final int end = (int) max;
            indexer[last] = left + "-" + String.valueOf(end);
            indexer[indexer.length - 1] = ">" + String.valueOf(end);
        } else {
            indexer[0] = "<" + String.valueOf(min);
            double left2 = min;
            // Counts the digits after '.' in the step's text, so step 0.25 gives 2. Each boundary
            // is then rounded to that many places, which keeps sums such as 0.1 + 0.2 from showing
            // extra digits.
            final String sst = Double.toString(step);
            final int decimals = sst.lastIndexOf(46);
            final int digits = sst.length() - decimals - 1;
            for (int k = 1; k < last; ++k) {
                final String f = String.valueOf(left2);
                left2 = this.roundTo(left2 + step, digits);
                indexer[k] = f + "-" + String.valueOf(left2);
            }
            indexer[last] = String.valueOf(left2) + "-" + String.valueOf(max);
            indexer[indexer.length - 1] = ">" + String.valueOf(max);
        }
        return indexer;
    }

    /**
     * Appends to each name the count of equal names at or before it, so {"A", "A", "A"} becomes
     * {"A", "A2", "A3"}. The check repeats until nothing changes, because a new name can collide:
     * {"A", "A", "A2"} ends as {"A", "A2", "A22"}. The comparison is case-sensitive.
     */
    private String[] makeUnique(final String[] tt) {
        final String[] result = new String[tt.length];
        boolean mi = false;
        for (int i = 0; i < result.length; ++i) {
            int num = 1;
            for (int j = i; --j >= 0; ) {
                if (tt[i].equals(tt[j])) {
                    ++num;
                }
            }
            if (num == 1) {
                result[i] = tt[i];
            } else {
                result[i] = tt[i].concat(String.valueOf(num));
                mi = true;
            }
        }
        if (mi) {
            return this.makeUnique(result);
        }
        return result;
    }

    /**
     * Calendar months here start at 0, so months 0 to 2 are quarter 0.
     */
    private int quarterOf(final double d) {
        final int month = this.monthOf(d);
        if (month < 3) {
            return 0;
        }
        if (month < 6) {
            return 1;
        }
        if (month < 9) {
            return 2;
        }
        return 3;
    }

    private int yearOf(final double d) {
        this.updateCalendar(d);
        return DateFormatter.calendar.get(1);
    }

    /**
     * Year, one-based month and day of month from calendar fields 1, 2 and 5, in
     * `java.util.Calendar` numbering.
     */
    private String dateString(final double d) {
        this.updateCalendar(d);
        return String.valueOf(DateFormatter.calendar.get(1)) + "-" + String.valueOf(DateFormatter.calendar.get(2) + 1) + "-" + String.valueOf(DateFormatter.calendar.get(5));
    }

    private int monthOf(final double d) {
        this.updateCalendar(d);
        return DateFormatter.calendar.get(2);
    }

    /**
     * Take seconds counted from a day's start; 45296 s gives hour 12, minute 34, second 56.
     */
    private long hourOfDay(final long second) {
        return second % 86400L / 3600L;
    }

    private long minuteOfHour(final long second) {
        return second % 3600L / 60L;
    }

    private long secondOfMinute(final long second) {
        return second % 60L;
    }

    // day index in a 366-day year, so that dates after February line up for every year
    private int dayOfYear(final double d) {
        // Days through February 28 keep their number. A common year shifts later days up by one,
        // so March 1 is day 61 in every year.
        this.updateCalendar(d);
        final int daya = DateFormatter.calendar.get(6);
        if (daya < 60) {
            return daya;
        }
        final int year = DateFormatter.calendar.get(1);
        int leap = 0;
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            leap = 1;
        }
        if (leap != 0) {
            return daya;
        }
        return daya + 1;
    }

    /**
     * Static, so all caches share it together with the formatter's shared calendar; only a new
     * serial resets the calendar.
     */
    private static double lastDate;

    /** Whether the refreshing workbook counts dates from 1904 (set by refresh before the grouping). */
    private boolean date1904;

    private void updateCalendar(final double d) {
        // A 1904 workbook's serial is moved 1462 days onto the 1900 scale, as the date formatter does.
        final double serial = this.date1904 ? d + 1462 : d;
        if (serial == PivotCache.lastDate) {
            return;
        }
        PivotCache.lastDate = serial;
        // The formatter's own conversion: serial 1 is 1900-01-01 and serials from 61 on skip the
        // fictitious 1900-02-29 (serial 60), so the grouping matches the dates the cells show.
        DateFormatter.setCalendarTime((int) serial, 0);
    }

    /**
     * True for an extra field that is still linked to a base field.
     */
    public boolean isExtra(final int mbr) {
        return mbr >= this.fieldCount && this.extraColumnMap != null && this.extraColumnMap.length > (mbr - this.fieldCount) && this.extraColumnMap[mbr - this.fieldCount] != -1;
    }

    /** Whether the cache still holds the field's data (clearRow and a dropped grouping null it). */
    public boolean hasField(final int mbr) {
        return mbr >= 0 && this.data != null && mbr < this.data.length && this.data[mbr] != null;
    }

    /**
     * True when some extra field is built on field `col`.
     */
    public boolean containsColumn(final int col) {
        if (this.extraColumnMap == null) {
            return false;
        }
        int i = this.extraColumnMap.length;
        while (--i >= 0) {
            if (this.extraColumnMap[i] == col) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks `columnFields`, returning true when any entry is non-null.
     */
    public boolean hasPageFields() {
        if (this.columnFields == null) {
            return false;
        }
        for (int pc = this.columnFields.length; --pc >= 0; ) {
            if (this.columnFields[pc] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every sheet's providers, each cast to `BorderCalc`, and keeps those whose model spec
     * row id equals this cache's. Sheets are visited from last to first.
     */
    public static Vector<SheetDataProvider> findPivotItems(final Workbook context, final PivotCache pc) {
        final Vector<SheetDataProvider> result = new Vector<SheetDataProvider>();
        final Vector<SheetView> vs = context.getSheetVector();
        for (int i = vs.size(); --i >= 0; ) {
            final Sheet s = (Sheet) vs.get(i);
            final SheetDataProvider[] items = s.getProviders();
            if (items != null) {
                for (int j = items.length; --j >= 0; ) {
                    if (((BorderCalc) items[j]).getModel().getSpec().rowId == pc.rowId) {
                        result.add(items[j]);
                    }
                }
            }
        }
        return result;
    }

    /** The cached source values, one array a source column (as getValue2 reads them). */
    public Object[][] getData() {
        return this.data;
    }

    /** The state of the cache's data source; a pivot moved into another book sets it back to 0 (ObjectCommand). */
    public int sourceState;
}
