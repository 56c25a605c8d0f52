/*
 * Hands out sheet records for a document through one integer-keyed cache: requests check the cache
 * first, then classify the id by its position in ConstantTable.ranges and build the matching kind.
 * That kind is a plain CellGrid, a ProtectedSheetModel, a reflectively created SheetView, or a
 * DelegatingDoorsObject paired with a model stored 100000 ids higher. Paths that need a view first
 * make sure the document has a workbook, and under lazy loading without forced load they answer
 * null. removeSheet drops both halves of a pair, and release disposes every record and drops the
 * cache and the document.
 */
package app.doors;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ReflectionHelper;
import emo.autosave.ConstantTable;

public class SheetManager implements DoorsSheets {
    /**
     * The owning document; supplies the cell table, the loading flags and the workbook, and is set
     * to null by release.
     */
    private DoorsDocument book;

    /**
     * Every record handed out, keyed by sheet id; paired records sit under both the plain id and
     * that id plus 100000.
     */
    protected IntHashtable2 cache;

    protected SheetManager(DoorsDocument document) {
        this.book = document;
        this.cache = new IntHashtable2();
    }

    // Returns req, or the first free index above the highest one recorded for this type.
    private int nextFreeIndex(int req, int type2) {
        int index = req;
        Object[][] records = this.book.getCells();
        // A null cell table counts as empty, leaving used at 0.
        int len = (records == null) ? 0 : records.length;
        int used = 0;
        int i;
        for (i = 0; i < len; i++) {
            // Each row's first cell is an int[] whose element 1 is compared with the type and
            // whose element 2 is the recorded index.
            int[] info = (int[])records[i][0];
            int idx = info[2];
            if (type2 == info[1] && idx > used) {
                used = idx;
            }
        }
        // Example: req 5 with recorded indexes 3 and 7 gives used 7; the loop tries 8, and if 8 is
        // already cached, 9. A req above the highest, say 10, is returned as is without checking
        // the cache.
        if (index <= used) {
            do {
                index = used + 1;
                used = index;
            } while (this.cache.get(index) != null);
        }
        return index;
    }

    /**
     * Does nothing under lazy loading unless load is forced. Otherwise it creates the workbook
     * reflectively if the document has none, passing an extra empty int array for types 19 and 24.
     * When a delegate is given, it is registered with the workbook at its sheet index minus
     * 100000.
     */
    private void attachBinder(int type2, DoorsRecord delegate) {
        if (!this.book.isLazyLoad() || this.book.isForceLoad()) {
            if (this.book.getWorkBook() == null) {
                Workbook wb;
                if (type2 == 19 || type2 == 24) {
                    wb = (Workbook)ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[] { this.book, new int[0] });
                } else {
                    wb = (Workbook)ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[] { this.book });
                }
                this.book.setWorkBook(wb);
            }
            if (delegate != null)
                this.book.getWorkBook().getAuxBinderSheet(delegate.getSheetIndex() - 100000, delegate);
        }
    }

    /**
     * Answers the position of the first ranges entry that covers index, or -1, also when the table
     * is null. One-element entries match exactly and two-element entries are inclusive bounds, so
     * with entries {5} and {10, 20}, index 20 gives 1, 5 gives 0 and 7 gives -1; entries of other
     * lengths never match.
     */
    private int findRangeIndex(int index) {
        int i, count, idx = -1;
        int[][] ranges = ConstantTable.ranges;
        if (ranges != null) {
            for (i = 0, count = ranges.length; i < count; i++) {
                if (ranges[i].length == 1) {
                    if (ranges[i][0] == index) {
                        idx = i;
                        break;
                    }
                    continue;
                }
                if (ranges[i].length == 2 && ranges[i][0] <= index && ranges[i][1] >= index) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    /**
     * Fallback for ids lookupSheet cannot build: pairs a DelegatingDoorsObject with a
     * ProtectedSheetModel for an index listed in record 600001, then answers the cached id. A
     * CellGrid with type -2 is made only for ids outside every range, so an id inside a range that
     * is still uncached gives null.
     */
    private DoorsRecord resolveSheet(int index) {
        // record 600001 lists the known sheets as (info) entries in row 6
        DoorsRecord mgr = getAuxSheet(600001);
        Object v = mgr.getValue(6, 1);
        // Cell (6, 1) holds the entry count and entry i sits in column i * 3 + 2, so a count of 2
        // reads columns 2 and 5.
        if (v instanceof Integer) {
            int count = ((Integer)v).intValue();
            for (int i = 0; i < count; i++) {
                v = mgr.getValue(6, i * 3 + 2);
                if (v instanceof int[]) {
                    int[] info = (int[])v;
                    int idx = info[2];
                    // Matches either the plain id or one given with the 100000 offset; the pair is
                    // cached under both forms and the scan stops at the first match.
                    if (idx == index || idx == index - 100000) {
                        DelegatingDoorsObject delegating = new DelegatingDoorsObject(this.book, info[1], idx);
                        ProtectedSheetModel model = new ProtectedSheetModel(this.book, delegating, info[1], 100000 + idx);
                        delegating.setTarget(model);
                        this.cache.put(idx, delegating);
                        this.cache.put(100000 + idx, model);
                        break;
                    }
                }
            }
        }
        DoorsRecord rec = (DoorsRecord)this.cache.get(index);
        if (rec == null) {
            int checkIndex = findRangeIndex(index);
            if (checkIndex != -1)
                return null;
            rec = new CellGrid(this.book, -2, index);
            this.cache.put(index, rec);
        }
        return rec;
    }

    @Override
    public DoorsRecord getSheet(int type) {
        // Type 3 uses table position 26, as do types of 65536 and above; any other type past the
        // end of the table yields null.
        int pos;
        if (type == 3) {
            pos = 26;
        } else {
            pos = type;
        }
        if (pos >= ConstantTable.ranges.length) {
            if (pos < 65536)
                return null;
            pos = 26;
        }
        int[] r = ConstantTable.ranges[pos];
        if (r != null) {
            // A one-element range names a single id, so its record is created once and then
            // reused; position 22 gets the delegating pair and answers the delegating side.
            if (r.length == 1) {
                DoorsRecord rec = (DoorsRecord)this.cache.get(r[0]);
                if (rec == null) {
                    if (pos == 22) {
                        DelegatingDoorsObject dele = new DelegatingDoorsObject(this.book, pos, r[0]);
                        ProtectedSheetModel model = new ProtectedSheetModel(this.book, dele, pos, r[0] + 100000);
                        this.cache.put(model.getSheetIndex(), model);
                        this.cache.put(dele.getSheetIndex(), dele);
                        dele.setTarget(model);
                        return dele;
                    } else {
                        rec = new CellGrid(this.book, pos, r[0], 2);
                        this.cache.put(rec.getSheetIndex(), rec);
                    }
                }
                return rec;
            }
            // Walks the range with its upper bound excluded and acts on the first uncached id; a
            // fully cached range falls through to null.
            for (int i = r[0]; i < r[1]; i++) {
                if (this.cache.get(i) == null) {
                    DoorsRecord delegating1, delegating2;
                    switch (pos) {
                        case 14:
                            delegating1 = new ProtectedSheetModel(this.book, null, pos, i);
                            this.cache.put(i, delegating1);
                            return delegating1;
                        case 1:
                        case 2:
                        case 26:
                            // Moves i past the indexes already recorded in the document for the
                            // caller's original type, not pos, then breaks out to build a
                            // delegating pair at that id.
                            i = nextFreeIndex(i, type);
                            break;
                        // Like positions 1, 2 and 26, these break out of the switch to the
                        // delegating pair built below.
                        case 15:
                        case 27:
                            break;
                        // Positions 18, 19 and 24 create a ProtectedSheetModel of kind 0, 4 and 23
                        // respectively and register it with the workbook through attachBinder.
                        case 18:
                            delegating1 = new ProtectedSheetModel(this.book, null, 0, i);
                            attachBinder(pos, delegating1);
                            this.cache.put(i, delegating1);
                            return delegating1;
                        case 19:
                            delegating1 = new ProtectedSheetModel(this.book, null, 4, i);
                            attachBinder(pos, delegating1);
                            this.cache.put(i, delegating1);
                            return delegating1;
                        case 24:
                            delegating1 = new ProtectedSheetModel(this.book, null, 23, i);
                            attachBinder(pos, delegating1);
                            this.cache.put(i, delegating1);
                            return delegating1;
                        case 0:
                        case 4:
                        case 23: {
                            // Under lazy loading without forced load, null is returned before
                            // anything is built or cached.
                            if (this.book.isLazyLoad() && !this.book.isForceLoad())
                                return null;
                            attachBinder(pos, null);
                            // The view is created reflectively over the workbook that attachBinder
                            // has just ensured; a record at the offset id is then linked to it
                            // only when that record is of kind 1.
                            SheetView sheet = (SheetView)ReflectionHelper.createInstanceWithArgs("emo.ss1.SheetView", new Object[] { this.book.getWorkBook(), Integer.valueOf(i) });
                            delegating1 = getAuxSheet(100000 + i);
                            this.cache.put(i, sheet);
                            if (delegating1 != null && delegating1.getKind() == 1)
                                ((ProtectedSheetModel)delegating1).setDelegate(sheet);
                            return sheet;
                        }
                        case 13:
                        default:
                            delegating2 = new CellGrid(this.book, pos, i, 2);
                            this.cache.put(i, delegating2);
                            return delegating2;
                    }
                    // The model takes the offset id and the delegating object the plain one; both
                    // are cached before they are linked with setTarget, and callers get the
                    // delegating side.
                    DelegatingDoorsObject delegating = new DelegatingDoorsObject(this.book, type, i);
                    ProtectedSheetModel model = new ProtectedSheetModel(this.book, delegating, type, i + 100000);
                    this.cache.put(model.getSheetIndex(), model);
                    this.cache.put(delegating.getSheetIndex(), delegating);
                    delegating.setTarget(model);
                    return delegating;
                }
            }
        }
        return null;
    }

    @Override
    public DoorsRecord createBinder(int sheet, int width, int height) {
        // Only ids in range positions 18, 19 and 24 are created here, as kinds 0, 4 and 23 with
        // the given width and height; any other uncached id yields null.
        DoorsRecord rec = (DoorsRecord)this.cache.get(sheet);
        if (rec == null) {
            int index = findRangeIndex(sheet);
            int flag = -1;
            switch (index) {
                case 18:
                    flag = 0;
                    break;
                case 19:
                    flag = 4;
                    break;
                case 24:
                    flag = 23;
                    break;
            }
            if (flag != -1) {
                rec = new ProtectedSheetModel(this.book, null, flag, sheet, width, height);
                attachBinder(index, rec);
                this.cache.put(sheet, rec);
            }
        }
        return rec;
    }

    @Override
    public DoorsRecord findByName(String name, int etype) {
        // Scans cached records from the end of the value array, matching the name
        // case-insensitively and the style id exactly; the first hit wins.
        if (name == null)
            return null;
        Object[] list = this.cache.values();
        for (int i = list.length - 1; i >= 0; i--) {
            DoorsRecord rec = (DoorsRecord)list[i];
            if (name.equalsIgnoreCase(rec.getName()) && rec.resolveStyleId() == etype) {
                rec = (DoorsRecord)list[i];
                return rec;
            }
        }
        return null;
    }

    /**
     * Disposes every cached record before clearing, then drops the cache and the document; the
     * members that check for a null cache give empty results afterwards.
     */
    protected void release() {
        if (this.cache != null) {
            Object[] sheets = this.cache.values();
            for (int i = 0; i < sheets.length; i++)
                ((DoorsRecord)sheets[i]).dispose();
            this.cache.clear();
            this.cache = null;
        }
        this.book = null;
    }

    @Override
    public void removeSheet(DoorsRecord sheet) {
        // Acts only when this exact object is cached under its id, so a different record cached
        // under the same id is left alone.
        DoorsRecord target = (DoorsRecord)this.cache.get(sheet.getSheetIndex());
        if (target == null || target != sheet)
            return;
        this.cache.remove(sheet.getSheetIndex());
        // Kind 0 records also drop their parent's entry and kind 1 records their partner's, so
        // both halves of a pair leave together; other kinds lose only their own entry.
        if (sheet.getKind() == 0) {
            target = sheet.getParent();
            if (target == null) {
                return;
            }
        } else if (sheet.getKind() == 1) {
            // choice: a kind 1 sheet's partner is the record that stands for it (its aux record).
            target = sheet.getAuxRecord();
            if (target == null) {
                return;
            }
        } else {
            return;
        }
        this.cache.remove(target.getSheetIndex());
    }

    /**
     * Builds the record for an id from its range position; an id in no range is retried minus
     * 100000 and accepted only for the listed positions. The final cache read picks the half of a
     * pair: for 100007, whose 7 lies in a position 1 range, the pair is cached at 7 and 100007 and
     * the model at 100007 comes back, while asking for 7 gives the delegating object.
     */
    @Override
    public DoorsRecord lookupSheet(int index) {
        DoorsRecord rec = null;
        if (this.cache.get(index) != null)
            return (DoorsRecord)this.cache.get(index);
        int flag = findRangeIndex(index);
        int xindex = index;
        if (flag == -1) {
            // binder records live at 100000 + sheet index
            xindex = index - 100000;
            flag = findRangeIndex(xindex);
            if (flag == -1)
                return null;
            if (flag != 1 && flag != 0 && flag != 4 && flag != 2 && flag != 15 && flag != 23 && flag != 22 && flag != 26 && flag != 27)
                return null;
        }
        switch (flag) {
            case 0:
            case 23:
                // Positions 0 and 23 first ask the workbook for the id as given. Only when it has
                // none and loading is allowed is a ProtectedSheetModel cached at the offset id,
                // and the workbook's aux binder sheet for it returned.
                if (this.book.getWorkBook() != null) {
                    rec = this.book.getWorkBook().getSheet(index);
                    if (rec != null)
                        return rec;
                }
                if (!this.book.isLazyLoad() || this.book.isForceLoad()) {
                    attachBinder(flag, null);
                    if (this.book.getWorkBook() != null) {
                        rec = new ProtectedSheetModel(this.book, null, flag, 100000 + xindex);
                        this.cache.put(100000 + xindex, rec);
                        rec = this.book.getWorkBook().getAuxBinderSheet(xindex, rec);
                    }
                }
                return rec;
            case 1:
            case 2:
            case 15:
            case 22:
            case 26:
            case 27: {
                DelegatingDoorsObject delegating = new DelegatingDoorsObject(this.book, flag, xindex);
                ProtectedSheetModel model = new ProtectedSheetModel(this.book, delegating, flag, xindex + 100000);
                this.cache.put(model.getSheetIndex(), model);
                this.cache.put(delegating.getSheetIndex(), delegating);
                delegating.setTarget(model);
                break;
            }
            case 18:
                rec = new ProtectedSheetModel(this.book, null, 0, xindex);
                attachBinder(flag, rec);
                this.cache.put(xindex, rec);
                break;
            case 19:
                rec = new ProtectedSheetModel(this.book, null, 4, xindex);
                attachBinder(flag, rec);
                this.cache.put(xindex, rec);
                break;
            case 24:
                rec = new ProtectedSheetModel(this.book, null, 23, xindex);
                attachBinder(flag, rec);
                this.cache.put(xindex, rec);
                break;
            case 14:
                rec = new ProtectedSheetModel(this.book, null, flag, xindex);
                this.cache.put(xindex, rec);
                break;
            // These positions get a plain CellGrid of that kind, cached under the id the grid
            // reports.
            case 13:
            case 16:
            case 17:
            case 20:
            case 21:
            case 25:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                rec = new CellGrid(this.book, flag, xindex, 2);
                this.cache.put(rec.getSheetIndex(), rec);
                break;
            // Same steps as positions 0 and 23, with kind 4.
            case 4:
                if (this.book.getWorkBook() != null) {
                    rec = this.book.getWorkBook().getSheet(index);
                    if (rec != null)
                        return rec;
                }
                if (!this.book.isLazyLoad() || this.book.isForceLoad()) {
                    attachBinder(flag, null);
                    if (this.book.getWorkBook() != null) {
                        rec = new ProtectedSheetModel(this.book, null, flag, 100000 + xindex);
                        this.cache.put(100000 + xindex, rec);
                        rec = this.book.getWorkBook().getAuxBinderSheet(xindex, rec);
                    }
                }
                return rec;
        }
        // Answers whatever the switch cached under the requested id, or null when the branch
        // cached nothing there.
        return (DoorsRecord)this.cache.get(index);
    }

    /**
     * Exposes the cache keys as returned; getSheetIds copies them before sorting.
     */
    protected int[] getIndexes() {
        return this.cache.keys();
    }

    /**
     * Tries the range-based construction first and falls back to the list kept in record 600001.
     */
    @Override
    public DoorsRecord getOrResolve(int index) {
        DoorsRecord sheet = lookupSheet(index);
        return (sheet == null) ? resolveSheet(index) : sheet;
    }

    /**
     * Like lookupSheet but without the offset retry. Positions 0, 4 and 23 ask the workbook first
     * and give null under lazy loading without forced load. Positions missing from the switch,
     * including -1, create nothing and give null.
     */
    @Override
    public DoorsRecord getAuxSheet(int idx) {
        DoorsRecord rec = (DoorsRecord)this.cache.get(idx);
        if (rec == null) {
            int pos = findRangeIndex(idx);
            switch (pos) {
                case 18:
                    rec = new ProtectedSheetModel(this.book, null, 0, idx);
                    attachBinder(pos, rec);
                    this.cache.put(idx, rec);
                    break;
                case 19:
                    rec = new ProtectedSheetModel(this.book, null, 4, idx);
                    attachBinder(pos, rec);
                    this.cache.put(idx, rec);
                    break;
                case 24:
                    rec = new ProtectedSheetModel(this.book, null, 23, idx);
                    attachBinder(pos, rec);
                    this.cache.put(idx, rec);
                    break;
                case 0:
                case 23: {
                    if (this.book.getWorkBook() != null) {
                        rec = this.book.getWorkBook().getSheet(idx);
                        if (rec != null)
                            return rec;
                    }
                    if (this.book.isLazyLoad() && !this.book.isForceLoad())
                        return null;
                    attachBinder(pos, null);
                    Workbook wb = this.book.getWorkBook();
                    // The model goes in at the offset id while the workbook's aux binder sheet for
                    // the plain id is returned.
                    rec = new ProtectedSheetModel(this.book, null, pos, 100000 + idx);
                    this.cache.put(100000 + idx, rec);
                    return wb.getAuxBinderSheet(idx, rec);
                }
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 16:
                case 17:
                case 20:
                case 21:
                case 25:
                    rec = new CellGrid(this.book, pos, idx, 2);
                    this.cache.put(idx, rec);
                    break;
                case 4: {
                    if (this.book.getWorkBook() != null) {
                        rec = this.book.getWorkBook().getSheet(idx);
                        if (rec != null)
                            return rec;
                    }
                    if (this.book.isLazyLoad() && !this.book.isForceLoad())
                        return null;
                    attachBinder(pos, null);
                    Workbook wb = this.book.getWorkBook();
                    rec = new ProtectedSheetModel(this.book, null, pos, 100000 + idx);
                    this.cache.put(100000 + idx, rec);
                    return wb.getAuxBinderSheet(idx, rec);
                }
            }
        }
        return rec;
    }

    // The DoorsSheets members, joined to the ones above.

    @Override
    public DoorsRecord createSheet(int sheetType, int rowCount, int colCount) {
        // The first argument is used as a sheet id, not as a type.
        return createBinder(sheetType, rowCount, colCount);
    }

    @Override
    public DoorsRecord findSheet(String sheetName, int sheetType) {
        return findByName(sheetName, sheetType);
    }

    /**
     * Puts the sheet in the cache under its id, in place of any sheet cached there.
     */
    @Override
    public void addSheet(DoorsRecord sheet) {
        if (sheet != null && this.cache != null) {
            this.cache.put(sheet.getSheetIndex(), sheet);
        }
    }

    @Override
    public DoorsRecord openSheet(int sheetType) {
        return lookupSheet(sheetType);
    }

    /**
     * Takes the sheet with this id out of the cache and disposes it; answers it, or null when none
     * was cached.
     */
    @Override
    public DoorsRecord closeSheet(int sheetId) {
        DoorsRecord sheet = detachSheet(sheetId);
        if (sheet != null) {
            sheet.dispose();
        }
        return sheet;
    }

    /**
     * Takes the sheet with this id out of the cache without disposing it; answers it, or null when
     * none was cached.
     */
    @Override
    public DoorsRecord detachSheet(int sheetId) {
        // After release the cache is gone, so there is nothing to detach.
        if (this.cache == null) {
            return null;
        }
        DoorsRecord sheet = (DoorsRecord) this.cache.get(sheetId);
        if (sheet != null) {
            this.cache.remove(sheetId);
        }
        return sheet;
    }

    /** The ids of the records this manager holds, in ascending order; empty after release. */
    public int[] getSheetIds() {
        if (this.cache == null) {
            return new int[0];
        }
        // Sorted on a clone, so the sort leaves the array from getIndexes as it is.
        int[] ids = getIndexes().clone();
        java.util.Arrays.sort(ids);
        return ids;
    }

    /** The record of that type, created on first use (see getSheet). */
    public DoorsRecord createSheet(int type) {
        return getSheet(type);
    }
}
