/*
 * Holds the source areas and page-field names of a pivot cache and turns the cells under those
 * areas into parallel value and index tables. It is read from and written to a workbook row
 * through the two row methods, which use the same slot layout. buildObjects walks each area
 * through collectRegion, which relies on indexOfOrAdd to give each distinct value one slot and
 * record one index per data cell. rowId ties the object to its stored row: it is zero until
 * saveRow first stores it, and disposeRow sets it back to zero.
 */
package emo.ss.model.pivot;

import app.doors.DoorsDocument;
import app.doors.DocumentRegistry;
import emo.doors.object.NamedDoorsObject;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.style.IntArrayList;

import java.util.Vector;

public class PivotCache2
{
    /**
     * Id of the stored workbook row; zero means nothing is stored yet, so saveRow inserts a row
     * instead of changing one.
     */
    private int rowId;
    boolean singlePage;
    private NamedDoorsObject[] areas;
    private String[][] pageNames;

    // Row layout: single-page flag, area count, areas, page name count, page names.
    public PivotCache2(Workbook workbook, int row)
    {
        this.rowId = row;
        Object[] objs = workbook.getDoorsRowObject(0, row);

        this.singlePage = ((Boolean) objs[0]).booleanValue();

        // The area count in slot 1 fixes where the page-name count sits. With 2 areas, the areas
        // fill slots 2 and 3 and the count is read from slot 4.
        int i = ((Integer) objs[1]).intValue();
        this.areas = new NamedDoorsObject[i];
        for (int j = 2; j < i + 2; j++) {
            this.areas[(j - 2)] = ((NamedDoorsObject) objs[j]);
        }
        int k = ((Integer) objs[(i + 2)]).intValue();
        // With a page-name count of zero, pageNames stays null, which buildObjects and saveRow
        // read as having no page fields.
        if (k > 0) {
            this.pageNames = new String[k][];
            for (int j = i + 3; j < i + 3 + k; j++)
                this.pageNames[(j - i - 3)] = ((String[]) objs[j]);
        }
    }

    public PivotCache2(NamedDoorsObject[] areas, String[][] pageNames, boolean singlePage)
    {
        this.areas = areas;
        this.pageNames = pageNames;
        this.singlePage = singlePage;
    }

    /**
     * Returns the slot of the formatted value and appends that slot to indexes, adding the value
     * at the end when it is new. For example, with values [a, b], b gives 1 and leaves values
     * unchanged, and c gives 2 and is appended.
     */
    private int indexOfOrAdd(Vector<Object> values, IntArrayList indexes, Object value, Workbook book)
    {
        Object formatted = PivotCache.formatValue(book, value);
        for (int i = 0; i < values.size(); i++) {
            if (PivotCache.equalValues(values.get(i), formatted)) {
                indexes.add(i);
                return i;
            }
        }
        int i = values.size();
        indexes.add(i);
        values.add(formatted);
        return i;
    }

    /**
     * Treats the area's first row as column headers and its first column as row headers. For each
     * data cell it appends one row index, one column index and one data index in row-major order,
     * so all three lists grow by the same count. A 3×3 area adds 4 entries to each.
     */
    private void collectRegion(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, Vector<Object> rowValues, Vector<Object> columnValues, Vector<Object> dataValues, IntArrayList rowIndexes, IntArrayList columnIndexes, IntArrayList dataIndexes)
    {
        IntArrayList headerIndexes = new IntArrayList();
        Workbook book = sheet.getWorkbook();
        int i, j, k;
        int m;
        // The header pass already records the column indexes for the first data row, which is why
        // columns are only re-added for later rows.
        for (i = startColumn + 1; i <= endColumn; i++) {
            m = indexOfOrAdd(columnValues, columnIndexes, sheet.getCellValue(startRow, i), book);
            headerIndexes.add(m);
        }
        for (i = startRow + 1; i <= endRow; i++) {
            j = indexOfOrAdd(rowValues, rowIndexes, sheet.getCellValue(i, startColumn), book);
            for (k = startColumn + 1; k <= endColumn; k++) {
                // indexOfOrAdd has already added the row index for the first column, so it is
                // repeated only for the other columns.
                if (k > startColumn + 1)
                    rowIndexes.add(j);
                if (i > startRow + 1) {
                    m = headerIndexes.at(k - startColumn - 1);
                    columnIndexes.add(m);
                }
                indexOfOrAdd(dataValues, dataIndexes, sheet.getCellValue(i, k), book);
            }
        }
    }

    /**
     * Builds a deep copy whose rowId is zero, filling any area that has no text with the given
     * name. The receiver is left unchanged and the copy is not stored.
     */
    public PivotCache2 withDefaultName(String name) {
        NamedDoorsObject[] clonedAreas = (NamedDoorsObject[]) CellTextUtil.deepClone((Object) this.areas);
        for (int i = clonedAreas.length; i-- > 0; ) {
            if ((clonedAreas[i].getFullText() == null) || (clonedAreas[i].getFullText().length() == 0))
                clonedAreas[i].setText(name);
        }
        String[][] clonedPageNames = (String[][]) CellTextUtil.deepClone((Object) this.pageNames);
        return new PivotCache2(clonedAreas, clonedPageNames, this.singlePage);
    }

    /**
     * Clears the stored row and drops the arrays. Methods that read areas cannot be used on this
     * object afterwards.
     */
    public void release(Workbook workbook, int unit)
    {
        disposeRow(workbook, unit);
        this.areas = null;
        this.pageNames = null;
    }

    public NamedDoorsObject[] getAreas() {
        return this.areas;
    }

    Object[] buildObjects(Workbook workbook)
    {
        Vector rowValues = new Vector();
        Vector columnValues = new Vector();
        Vector dataValues = new Vector();
        IntArrayList rowIndexes = new IntArrayList();
        IntArrayList columnIndexes = new IntArrayList();
        IntArrayList dataIndexes = new IntArrayList();
        IntArrayList[] pageIndexes;
        Vector[] pageValues;
        int i;
        int m;
        int n;
        // When not single-page, the number of page dimensions comes from the first entry of
        // pageNames. Each later entry must have no more names than that first one, and there must
        // be an entry for each used area index.
        if (!this.singlePage) {
            if ((this.pageNames != null) && (this.pageNames.length > 0)) {
                pageIndexes = new IntArrayList[this.pageNames[0].length];
                pageValues = new Vector[this.pageNames[0].length];
                for (i = this.pageNames[0].length; i-- > 0; ) {
                    pageIndexes[i] = new IntArrayList();
                    pageValues[i] = new Vector();
                }
            } else {
                pageIndexes = null;
                pageValues = null;
            }
        } else {
            pageIndexes = new IntArrayList[1];
            pageValues = new Vector[1];
            pageIndexes[0] = new IntArrayList();
            pageValues[0] = new Vector();
        }
        i = 0;
        while (i < this.areas.length) {
            NamedDoorsObject area = this.areas[i];
            // Areas of one row or one column are skipped because they have no header and data cell
            // pair.
            if ((area.getColumnCount() > 1) && (area.getRowCount() > 1)) {
                String str = area.getFullText();
                Workbook areaBook;
                SheetView sheet;
                // Area text names another open document. If that document cannot be found, the
                // whole build fails with null.
                if (str != null) {
                    DoorsDocument document = DocumentRegistry.findBinder(str);
                    if (document == null) {
                        return null;
                    }
                    areaBook = document.getWorkBook();
                    sheet = areaBook.getSheet();
                } else {
                    sheet = workbook.getSheet();
                    areaBook = workbook;
                }
                if (sheet == null) {
                    return null;
                }
                int before = dataIndexes.size();
                collectRegion(sheet, area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn(), rowValues, columnValues, dataValues, rowIndexes, columnIndexes, dataIndexes);

                // The number of cells this area just added, used to give each page dimension one
                // entry per cell.
                int j = dataIndexes.size() - before;
                if (pageValues != null) {
                    if (!this.singlePage) {
                        for (int k = 0; k < this.pageNames[i].length; k++) {
                            m = indexOfOrAdd(pageValues[k], pageIndexes[k], this.pageNames[i][k], areaBook);

                            // indexOfOrAdd has already added one index, so j - 1 copies follow,
                            // giving j entries in total.
                            for (n = 1; n < j; n++)
                                pageIndexes[k].add(m);
                        }
                    } else {
                        // Single-page mode tags each cell with its area's position and adds one
                        // numbered label per area that is used.
                        for (int k = 0; k < j; k++)
                            pageIndexes[0].add(i);
                        pageValues[0].add("值" + (i + 1));
                    }
                }
            }
            i++;
        }

        int k = pageValues == null ? 0 : pageValues.length;
        Object[][] values = new Object[k + 3][];
        // Returns null when no area gave cells, for example when every area was skipped for being
        // too small.
        if ((rowValues.size() == 0) || (columnValues.size() == 0) || (dataValues.size() == 0)) {
            return null;
        }
        values[0] = rowValues.toArray();
        values[1] = columnValues.toArray();
        values[2] = dataValues.toArray();

        int[][] indexes = new int[k + 3][];
        indexes[0] = rowIndexes.toArray();
        indexes[1] = columnIndexes.toArray();
        indexes[2] = dataIndexes.toArray();

        String[] labels = new String[k + 3];
        labels[0] = "行";
        labels[1] = "列";
        labels[2] = "值";
        if (pageValues != null) {
            for (int p = 0; p < pageValues.length; p++) {
                m = p + 3;
                values[m] = pageValues[p].toArray();

                indexes[m] = pageIndexes[p].toArray();

                labels[m] = ("页" + (p + 1));
            }
        }

        // Each of the three arrays has entries 0 to 2 for rows, columns and data, and entries 3
        // onward for page dimensions. Each values[x] array is indexed by the ints in indexes[x].
        return new Object[] { values, indexes, labels };
    }

    public int saveRow(Workbook workbook)
    {
        int areaEnd = this.areas.length + 2;
        // Page names are not written in single-page mode, so a cache reloaded from that row has
        // null pageNames.
        int pageCount = (this.singlePage) || (this.pageNames == null) ? 0 : this.pageNames.length;
        // For 2 areas and 3 page names: areaEnd is 4, the row has 8 slots (flag, count, 2 areas,
        // count, 3 names).
        int i = areaEnd + pageCount + 1;

        Object[] rowObjects = new Object[i];
        rowObjects[0] = Boolean.valueOf(this.singlePage);
        rowObjects[1] = Integer.valueOf(areaEnd - 2);
        for (int j = 2; j < areaEnd; j++)
            rowObjects[j] = this.areas[(j - 2)];
        rowObjects[areaEnd] = Integer.valueOf(pageCount);
        if (pageCount > 0)
            for (int j = areaEnd + 1; j < i; j++)
                rowObjects[j] = this.pageNames[(j - areaEnd - 1)];
        if (this.rowId == 0) {
            this.rowId = workbook.setDoorsRowObject(0, rowObjects);
        } else {
            workbook.modifyRowObject(0, this.rowId, rowObjects);
        }
        return this.rowId;
    }

    public void disposeRow(Workbook workbook, int unit) {
        if (this.rowId != 0) {
            // The row is disposed only when its first two units have the Boolean and Integer types
            // that saveRow writes.
            if ((workbook.getDoorsUnit(unit, this.rowId, 0) instanceof Boolean)) {
                if ((workbook.getDoorsUnit(unit, this.rowId, 1) instanceof Integer))
                    workbook.disposeRowObject(unit, this.rowId);
                else
                    this.rowId = 0;
            }
            else this.rowId = 0;
        }
        // rowId ends at zero in every case, so the next saveRow stores a new row.
        this.rowId = 0;
    }
}
