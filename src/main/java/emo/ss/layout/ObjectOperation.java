/*
 * Keeps an array of DocumentStore objects for one sheet and registers itself as that sheet's
 * function handler when constructed, so the sheet's FunEvents reach funChanged. Event type 33 runs
 * saveObjects, which deep-clones the stores and rewrites each count through the owner's
 * DocumentSaver. It then hands the copies to the target view's handler, creating one if none
 * exists; type 34 drops the references. save passes the array to the workbook for the sheet's id
 * with the value 214. Static helpers find stores whose token ranges cover a cell or exactly fill a
 * range, test ranges for cell attributes with spacingBefore or flagged set, and clear the active
 * table's selection.
 */
package emo.ss.layout;

import emo.sheet.Cell;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import emo.doors.undo.CompoundEdit;
import emo.autosave.DocumentSaver;
import emo.main.MainApp;
import emo.ss.embed.*; // EmoTable is the embedded sheet view (emo.ss.embed.SheetView) that MainApp.getActiveTable answers
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.ss1.sparse.CellIterator;
import emo.style.FormulaToken;

import java.util.Vector;

public class ObjectOperation implements FunctionHandler
{
    /**
     * Set by both constructors and cleared by dispose. After dispose, save, setObjects and
     * saveObjects would fail with a NullPointerException when they reach it.
     */
    private SheetView sheet;

    /**
     * Null until the array constructor or setObjects fills it, and null again after dispose;
     * saveObjects returns null while it is null.
     */
    private DocumentStore[] objects;

    /**
     * Holds 2^0 through 2^15 in index order.
     */
    public static final int[] powersOfTwo = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192,
            16384, 32768 };

    public ObjectOperation(SheetView stable, Object data)
    {
        // Only an Object[] fills the array, and each element is cast, so a non-store element
        // throws ClassCastException. Any other data leaves objects null.
        if (data instanceof Object[])
        {
            Object[] obj = (Object[]) data;
            objects = new DocumentStore[obj.length];
            for (int i = objects.length - 1; i >= 0; i--)
            {
                objects[i] = (DocumentStore) obj[i];
            }
        }
        sheet = stable;
        // Registration happens after the fields are set, so the handler is complete when the sheet
        // first sees it.
        sheet.addFunctionHandler(this);
    }

    public ObjectOperation(SheetView table)
    {
        // Starts with no stores; saveObjects uses this constructor when the target view has no
        // handler yet.
        sheet = table;
        sheet.addFunctionHandler(this);
    }

    /**
     * 返回覆盖cell(row, column)的所有样式对象，首位为选中对象的序号
     */
    public static Vector findObjectsAt(SheetView view, int row, int column,
            boolean check)
    {
        // Returns null unless the view exists and isProtected is true. It otherwise collects each
        // store with a token whose rows indexA..indexC and columns indexB..indexD contain the
        // cell; a negative end index means the start alone. Element 0 is an Integer, and a store
        // appears once per matching token. A store with null tokens makes the whole call return
        // null, and so does finding no match.
        if (view == null || !view.isProtected())
        {
            return null;
        }
        // The view must be an emo.ss1.SheetView, or this cast throws.
        emo.ss1.SheetView sheet = (emo.ss1.SheetView) view;
        final DocumentStore[] objs = sheet.getStores();
        if (objs != null && objs.length >= 1)
        {
            int count = objs.length;
            DocumentStore obj;
            FormulaToken[] tokens;
            int tmp;
            Vector visible = new Vector();
            // The slot holds -1 unless the check pass below records an index.
            visible.add(Integer.valueOf(-1));
            boolean has = false;
            for (int k = 0; k < count; k++)
            {
                obj = objs[k];
                tokens = obj.getItemsFor(view);
                if (tokens == null)
                    return null;
                tmp = tokens.length - 1;
                for (int j = tmp; j >= 0; j--)
                {
                    if (tokens[j].indexA <= row
                            && (tokens[j].indexC >= 0 ? tokens[j].indexC : tokens[j].indexA) >= row
                            && tokens[j].indexB <= column
                            && (tokens[j].indexD >= 0 ? tokens[j].indexD : tokens[j].indexB) >= column)
                    {
                        visible.add(obj);
                        has = true;
                    }
                }
            }
            if (has)
            {
                if (check)
                {
                    // 首位记录表中包含的第一个对象的序号
                    for (int k = 1; k < visible.size(); k++)
                    {
                        // Element 0 becomes the vector index of the first collected store that
                        // containsStyle accepts. The loop starts at 1 so the index slot itself is
                        // skipped.
                        if (sheet.containsStyle((DocumentStore) visible.get(k)))
                        {
                            visible.set(0, Integer.valueOf(k));
                            break;
                        }
                    }
                }
                return visible;
            }
        }
        return null;
    }

    public static void clearSelection(SheetView sheetView)
    {
        // Acts on the active table rather than the passed view. Only when sheetView is protected
        // and protect flag bit 0x2000 is clear does it deselect everything in the main mediator
        // and in any sheet chart, then refresh.
        emo.ss.embed.SheetView main = MainApp.getInstance().getActiveTable();
        if (sheetView.isProtected()
                && (sheetView.getProtectFlags() & 0x2000) == 0)
        {
            main.getMediator().deSelectAll();

            if (main.getSheetChart() != null)
            {
                main.getSheetChart().getChartMediator().deSelectAll();
            }

            main.refresh();
        }
    }

    @Override
    public void dispose()
    {
        // Only the fields are cleared; nothing here removes the registration made by the
        // constructor.
        sheet = null;
        objects = null;
    }

    @Override
    public void funChanged(FunEvent evt, CompoundEdit ce)
    {
        if (evt.isConsumed()) // choice: a cancelled event is one an earlier listener consumed (FunEvent.consume)
        {
            return;
        }
        // Type 34 disposes this handler, and type 33 saves into the event's first sheet, which
        // must exist. Other types do nothing.
        switch (evt.getType())
        {
        case 34:
            dispose();
            break;
        case 33:
            saveObjects(evt.getSheets()[0]);
        }
    }

    public static void applyObjectChange(SheetView sheetView, DocumentStore store, Object obj)
    {
        // The new slot index is the current length of row 215 plus one, or 1 when the length is
        // negative. A row of length 3 stores obj at 4.
        int count = sheetView.self().rowLength(215);
        if (count < 0)
        {
            count = 1;
        }
        else
        {
            count++;
        }
        sheetView.setAttribute(215, count, obj); // choice: the record's store at row, col (DoorsRecord.setAttribute), the row whose length rowLength(215) counted above
        // The store is given that same index as its count.
        store.setCount(count);
    }

    /**
     * Returns true when any cell in the inclusive range has spacingBefore set. Ranges under 1000
     * rows and under 500 columns are answered cell by cell. Larger ranges test column attributes
     * (row -1) when they span every row, and row attributes (column -1) when they span every
     * column. They then iterate the cells from getCellsRange.
     */
    public static boolean isRangeProtected(SheetView sheetView, int row1, int col1, int row2, int col2)
    {
        // 小范围时逐个单元格检查
        if (row2 - row1 + 1 < 1000 && col2 - col1 + 1 < 500)
        {
            // A 10 by 10 range takes this branch; a range of 1000 rows by 1 column does not,
            // because the row count must be under 1000.
            for (int row = row1; row <= row2; row++)
            {
                for (int col = col1; col <= col2; col++)
                {
                    if (sheetView.getCellAttr(row, col).spacingBefore)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        // 整列范围时检查各列
        if (row1 == 0 && row2 == 1048575)
        {
            for (int col = col1; col <= col2; col++)
            {
                if (sheetView.getCellAttr(-1, col).spacingBefore)
                {
                    return true;
                }
            }
        }
        // 整行范围时检查各行
        if (col1 == 0 && col2 == 16383)
        {
            for (int row = row1; row <= row2; row++)
            {
                if (sheetView.getCellAttr(row, -1).spacingBefore)
                {
                    return true;
                }
            }
        }
        // Reached for every large range, including whole-row or whole-column ranges whose header
        // attributes had no flag set.
        CellIterator<emo.book.model.CellAttribute> cells = sheetView.getCellsRange(row1, col1, row2, col2);
        while (cells.hasNext())
        {
            if (sheetView.getCellAttr(cells.currentRowIndex(), cells.currentColIndex()).spacingBefore)
            {
                return true;
            }
        }
        return false;
    }

    public void setObjects(DocumentStore[] objs)
    {
        // Stores the array as given, without copying, and marks the sheet's owner as needing a
        // save.
        objects = objs;
        sheet.getOwner().mustSave();
    }

    public DocumentStore[] getObjects()
    {
        // Returns the field itself, so a caller's changes to it are what save later writes.
        return objects;
    }

    public Object saveObjects(SheetView view)
    {
        // Returns null at once when there is nothing to save, and the view is left untouched.
        DocumentStore[] objs = objects;
        if (objs == null)
        {
            return null;
        }
        // The loop below changes the array returned by deepClone, not objects itself.
        objs = (DocumentStore[]) CellTextUtil.deepClone(objs);

        DocumentSaver saver = view.getOwner().getDocumentSaver();
        // The document comes from this handler's sheet, while the saver comes from the target
        // view's owner.
        DoorsDocument dd = sheet.getDocument();
        DocumentStore obj;
        for (int i = objs.length - 1; i >= 0; i--)
        {
            obj = objs[i];
            int count = obj.getCount();
            // storeThumbnail receives the document and the old count, and the number it returns
            // replaces the clone's count.
            int newCount = saver.storeThumbnail(dd, count);
            obj.setCount(newCount);
        }
        // The id 0 passed here is the value getFunID returns. When no handler is found, a new one
        // is built and registered with the view.
        ObjectOperation tool = (ObjectOperation) view.findFunctionItem(0);

        if (tool == null)
        {
            tool = new ObjectOperation(view);
        }
        tool.setObjects(objs);
        return objs;
    }

    @Override
    public Object canOperate(FunEvent evt, boolean check, int mode)
    {
        // The type is read but not used; the method returns null for any event.
        evt.getType();
        return null;
    }

    @Override
    public void checkViewStatus(SheetView sheetView, CellRange[] ranges, int stateMask, int argMask)
    {
    }

    @Override
    public int getFunID()
    {
        // The id that saveObjects passes to findFunctionItem.
        return 0;
    }

    @Override
    public void save()
    {
        // Writes the current array, which may be null, to the workbook for this sheet's id.
        sheet.getWorkbook().setDoorsRowArray(sheet.getSheetId(),
                214, objects);
    }

    public static boolean isSelectionProtected(SheetView sheetView)
    {
        // A null selection gives false.
        Vector<CellRange> ranges = sheetView.getSelectedRanges();
        return isAnyProtected(sheetView, ranges);
    }

    public static boolean isAnyProtected(SheetView sheetView, Vector<CellRange> ranges)
    {
        // Unlike isRangeProtected, no size shortcut applies: every cell of every range is read
        // until the first one with spacingBefore set.
        if (ranges == null)
        {
            return false;
        }

        for (int i = 0, ii = ranges.size(); i < ii; i++)
        {
            CellRange range = ranges.get(i);
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int startColumn = range.getStartColumn();
            int endColumn = range.getEndColumn();

            for (int row = startRow; row <= endRow; row++)
            {
                for (int col = startColumn; col <= endColumn; col++)
                {
                    if (sheetView.getCellAttr(row, col).spacingBefore)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static DocumentStore findObjectAtRange(SheetView view, int row1, int col1,
            int row2, int col2)
    {
        // Returns the store whose tokens, clipped to the query, together fill exactly rows
        // row1..row2 and columns col1..col2. The bounding box of clipped overlaps builds up across
        // every store and token and is never reset between stores. The store returned is the one
        // being scanned when the box first matches. A store with null tokens or no exact match
        // gives null.
        emo.ss1.SheetView sheet = (emo.ss1.SheetView) view;
        final DocumentStore[] objs = sheet.getStores();
        DocumentStore obj = null;
        if (objs == null)
        {
            return null;
        }
        int objCount = objs.length;
        FormulaToken[] tokens;
        int maxRow = -1;
        int maxCol = -1;
        int minRow = -1;
        int minCol = -1;
        for (int k = 0; k < objCount; k++)
        {
            obj = objs[k];
            tokens = obj.getItemsFor(view);
            if (tokens == null)
                return null;
            for (int j = tokens.length - 1; j >= 0; j--)
            {
                int scrow = tokens[j].indexA;
                // An end index of -1 means the token covers its start row or column alone.
                int ecrow = tokens[j].indexC == -1 ? scrow : tokens[j].indexC;
                int sccol = tokens[j].indexB;
                int eccol = tokens[j].indexD == -1 ? sccol : tokens[j].indexD;

                // Each rectangle is passed as x, y, width, height with columns first; a 2 by 3
                // query at column 1, row 4 becomes (1, 4, 2, 3). The result uses the same layout,
                // so rect[2] and rect[3] are the overlap's width and height.
                int[] rect = CellTextUtil.intersectRect(col1, row1, col2 - col1 + 1, row2 - row1 + 1,
                        sccol, scrow, eccol - sccol + 1, ecrow - scrow + 1);
                if (rect[2] > 0 && rect[3] > 0)
                {
                    // -1 marks a bound not yet set, so the first overlap sets all four directly.
                    minRow = (minRow == -1) ? rect[1] : Math.min(minRow, rect[1]);
                    minCol = (minCol == -1) ? rect[0] : Math.min(minCol, rect[0]);
                    maxRow = (maxRow == -1) ? rect[1] + rect[3] - 1 : Math.max(maxRow, rect[1] + rect[3] - 1);
                    maxCol = (maxCol == -1) ? rect[0] + rect[2] - 1 : Math.max(maxCol, rect[0] + rect[2] - 1);
                }
                if (minRow == row1 && minCol == col1 && maxRow == row2 && maxCol == col2)
                {
                    return obj;
                }
            }
        }
        // Repeats the match test after the last token; on a match it returns the last store
        // scanned.
        if (minRow == row1 && minCol == col1 && maxRow == row2 && maxCol == col2)
        {
            return obj;
        }
        return null;
    }

    public static boolean hasFlaggedCell(SheetView sheetView, int row1, int col1, int row2, int col2)
    {
        // Stops at the first cell whose attribute has flagged set; an inverted range returns false
        // without reading any cell.
        for (int row = row1; row <= row2; row++)
        {
            for (int col = col1; col <= col2; col++)
            {
                if (sheetView.getCellAttr(row, col).flagged)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
