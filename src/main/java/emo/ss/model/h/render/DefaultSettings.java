/*
 * Static helpers for pivot-table work: aggregating a slice of cell values by a numeric mode,
 * painting the plus or minus marker that CellHighlighter uses, carrying column frame types into a
 * RowModel, choosing an unused table name, and pruning pivot columns by label and date rules. The
 * aggregation helpers all read the half-open range [index, e_index) of one Vector. filterRows runs
 * the label pass removeMatchingColumns and then the date pass filterByDate over the same int[][],
 * where row f holds, column by column, the item code of field f. Both passes drop whole columns
 * and compact the result the same way.
 */
package emo.ss.model.h.render;

import com.android.a.a.aa;
import com.android.a.a.g;
import com.android.a.a.n;
import com.android.a.a.q;

import emo.book.model.FilterBase;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import app.doors.DocumentRegistry;
import emo.doors.object.FormulaCommonError;
import emo.doors.settings.AppSettings;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss.model.filter.FilterRule;
import emo.ss1.attr.CriteriaHelper;
import emo.ss1.attr.DateFilterUtil;
import emo.style.TextStyle;

import java.util.Vector;

public class DefaultSettings {

    /**
     * Colour of the marker's rounded outline in drawGradientBox.
     */
    public static g accentColor = new g(0xffa6acb3);
    /**
     * Used as the paint colour at the top edge of the marker's inner fill.
     */
    public static g highlightColor = new g(0xfffeffff); // 填充的渐变颜色
    /**
     * Used as the paint colour at the bottom edge of the fill; it is not used for the outline.
     */
    public static g borderColor = new g(0xffeff2f7);
    /**
     * Reads entry 1 of the registry's sheet value for the current layout version and default sheet
     * index; a null result gives 0, and a non-Integer value would fail the cast.
     */
    public static int queryIntOption() {
        Object sov = DocumentRegistry.getSheetValue(AppSettings.getLayoutVersion(), AppSettings.getDefaultSheetIndex(), 1);
        return sov != null ? (Integer) sov : 0;
    }
    /**
     * Evaluates one aggregate over data[index, e_index) chosen by mode. An empty vector returns
     * null before any index is used, and a mode outside 0-10 also returns null. Modes 7-10 are
     * passed on unchanged as deviation's type code.
     */
    public static Object aggregate(int mode,Vector<Object> data,int index,int e_index){
        if (data.size()==0){
            return null;
        }
        switch (mode){
            case 0://sum
                return  sum( data, index, e_index);
            case 1://countA
                return countNonBlank(data, index, e_index);
            case 2://aver
                return average(data, index, e_index);
            case 3://max
                return extreme(true, data, index,e_index);
            case 4://min
                return extreme(false, data, index,e_index);
            case 5://product
                return product(data, index, e_index);
            case 6://count
                return countNumeric(data, index, e_index);
            case 7://stdev (sample)
                return deviation(data,7, index, e_index);
            case 8://stdev (population)
                return deviation(data, 8,index, e_index);
            case 9://var (sample)
                return deviation(data,9, index, e_index);
            case 10://varp
                return deviation(data,10, index, e_index);
        }
        return null;
    }

    /**
     * Counts the non-null, non-empty entries in [c1, c2) and returns the count boxed as a Long.
     */
    static Object countNonBlank(Vector<Object> data, int c1, int c2)
    {
        long n = 0;
        for (; c1 < c2; c1++) {
            Object o = data.get(c1);
            if (o!=null && o != ""){
                n++;
            }
        }
        return n;
    }
    /**
     * Counts only Number instances in [c1, c2); text, errors and nulls are skipped, and the result
     * is a Long.
     */
    static Object countNumeric(Vector<Object> data, int c1, int c2)
    {
        long n = 0;
        for ( ;c1 < c2;c1++)
            if (data.get(c1) instanceof Number)
                n++;
        return n;
    }
    /**
     * Multiplies the numeric entries in [c1, c2) and ignores all others, so [2, "a", 3] gives 6.0.
     * A reversed range returns Integer 0, while an empty range or one with no numbers returns 1.0.
     */
    static Object product(Vector<Object> data, int c1, int c2)
    {
        if (c2 - c1 < 0) {
            return 0;
        }

        double res = 1;
        for (; c1 < c2; c1++)
        {
            Object o = data.get(c1);
            if (o instanceof Number)
                res *= ((Number) o).doubleValue();
        }
        return res;
    }
    /**
     * Averages only the Number entries, so [4, "x", 8] gives 12/2 = 6.0. With no numbers in range
     * it returns the error object for code 8 instead of dividing by zero.
     */
    static Object average(Vector<Object> data, int c1, int c2)
    {
        double res =0;
        int n = 0;
        for (; c1 < c2; c1++)
        {
            Object o = data.get(c1);
            if (o instanceof Number)
            {
                res += ((Number)o).doubleValue();
                n++;
            }
        }
        if (n == 0) {
            return FormulaCommonError.getError(8);
        }
        return res / n;
    }
    /**
     * Adds the Number entries in [c1, c2). The first FormulaCommonError met stops the scan and
     * returns the code-8 error, while text and null are skipped.
     */
    static Object sum(Vector<Object> data, int c1, int c2)
    {
        double res = 0;
        for (; c1 < c2; c1++)
        {
            Object o = data.get(c1);
            if (o instanceof Number)
            {
                res += ((Number) o).doubleValue();
            }
            else if (o instanceof FormulaCommonError) {
                return FormulaCommonError.getError(8);
            }
        }
        return res;
    }
    /**
     * Returns the largest (max true) or smallest numeric entry, or 0.0 when there are no numbers.
     * The first number seeds res, and each later x replaces it when max equals x > res. For min,
     * [5, 3, 7] goes to 5, then 3 (3 > 5 is false), then keeps 3 (7 > 3 is true). Under min a tie
     * also replaces res, which leaves the value unchanged.
     */
    static Object extreme(boolean max, Vector<Object> data, int c1, int c2)
    {
        double res = 0;

        for (boolean first = true; c1 < c2; c1++)
        {
            Object o = data.get(c1);

            if (o instanceof Number)
            {
                double x = ((Number) o).doubleValue();
                if (first)
                {
                    res = x;
                    first = false;
                }
                boolean change = x > res;

                if (max == change)
                    res = x;
            }
        }
        return res;
    }

    /**
     * Computes variance or standard deviation from r = n·Σx² − (Σx)². Type 9 divides by n(n−1) and
     * type 10 by n², while types 7 and 8 take the square root of those. For [2, 4]: n = 2, Σx² =
     * 20 and Σx = 6, so r = 4; type 9 gives 2, type 10 gives 1, type 7 gives √2 and type 8 gives
     * 1.
     */
    static Object deviation(Vector<Object> data,int type,int c1, int c2)
    {
        int n = 0;
        double q = 0;
        double sum = 0;

        // An empty or reversed range returns Integer 0 before the vector is touched.
        if (c2 - c1 <= 0) {
            return Integer.valueOf(0);
        }
        // Each non-number in the range is replaced with Integer 0 in the caller's vector, so the
        // loop below counts those slots as zeros and they stay changed after return.
        for (; c1 < c2; c1++) {
            Object o = data.get(c1);
            if (!(o instanceof Number))
                data.set(c1, Integer.valueOf(0));
        }
        for (int i = data.size(); i-- > 0;) {
            Object o = ((Object)data.get(i));
            if (o instanceof Number) {
                n++;
                double x = ((Number)o).doubleValue();
                q += x * x;
                sum += x;
            }
        }
        // Sample types 7 and 9 need at least two values because they divide by n − 1; having no
        // values gives the code-8 error for every type.
        if (n == 0 || (n == 1 && (type == 7 || type == 9))) {
            return FormulaCommonError.getError(8);
        }
        double r = q * n - sum * sum;
        switch (type) {
            case 9:
                return r / (n * (n - 1));
            case 10:
                return r / (n * n);
            case 7:
                return Math.sqrt(r / (n * (n - 1)));
            case 8:
                return Math.sqrt(r / (n * n));
        }

        return null;
    }

    /**
     * Paints a len × len square at (x, y). The outline is drawn in accentColor with corner arcs of
     * len/3, and the inner fill uses a paint built from highlightColor at the top and borderColor
     * at the bottom. A centred horizontal bar follows, plus a vertical bar when ind is true. For
     * len 12 at (2, 5) the bar runs along y = 11 from x = 3 to x = 12. The caller's colour and
     * paint are restored at the end.
     */
    public static void drawGradientBox(q graphics,int x,int y,int len,boolean ind)
    {
        g hl = new g(0xfffeffff);
        g old = graphics.getColor();
        aa oldPaint = graphics.getPaint();
        graphics.setColor(accentColor);
        graphics.drawRoundRect(x, y, len, len, len/3, len/3);
        n paint = new n(x + 1, y + 1, highlightColor, (float) (x + 1), y + len-1, borderColor);
        graphics.setPaint(paint);

        graphics.fillRoundRect(x + 1, y + 1, len-1, len-1, len/3, len/3);

        graphics.setColor(g.k);
        if(ind){
            graphics.drawLine(x + 1, y + len/2, x - 2 + len, y + len/2);
            graphics.drawLine(x + len/2, y + 1, x + len/2, y - 2 + len);
        }else{
            graphics.drawLine(x + 1, y + len/2, x - 2 + len, y + len/2);
        }
        graphics.setColor(old);
        graphics.setPaint(oldPaint);
    }

    /**
     * For each column gc..gc_end, checks the non-null cells in rows titleRow+1..end. Their frame
     * type and text are copied to the model cell at index col − gc only when every such cell has a
     * framed style with the same frameType and that type is positive. A cell with no attribute
     * index, no style, no frame or a different frameType cancels the column. Texts are compared
     * only when both are non-null, the first cell's text is kept, and a column whose cells are all
     * null is left untouched.
     */
    public static void applyLibraryNames(SheetView ds, int titleRow, int end, int gc, int gc_end, RowModel model)
    {
        TableCursor lss = ds.getWorkbook().getLibSet();

        for (int col = gc; col <= gc_end; col++)
        {
            int type = -1;
            String name = null;
            for (int i = titleRow + 1; i <= end; i++)
            {
                if (ds.getCell(i, col) == null) {
                    continue;
                }

                int it = ds.getCellAttrIndex(i, col);
                if (it == -1) {
                    type = -1;
                    break;
                }
                TextStyle ls = lss.cellAt(it);

                if (ls == null || !ls.hasFrame) {
                    type = -1;
                    break;
                }
                if (type == -1) {
                    type = ls.frameType;
                    name = ls.frameText;
                    continue;
                }
                if (type != ls.frameType || ((name != null && ls.frameText != null) && !name.equals(ls.frameText))) {
                    type = -1;
                    break;
                }
            }

            if (type > 0) {
                model.getCells()[col - gc].setTypeAndName(type, name); // choice: the model's fields, one per source column (RowModel.loadCells keys them 0..n-1), hold the number format as type and text (PivotField.getFormatType), as the cell style's frameType/frameText
            }
        }
    }

    /**
     * Names the new table with the fixed prefix plus BorderCalc.instanceCount, bumping the number
     * until no existing provider's model has that name. After each clash the scan restarts at the
     * first provider, so count 1 with tables numbered 1 and 2 already present ends at 3. Every
     * provider must be a BorderCalc, and grid must be an emo.ss1.SheetView, for the casts to
     * succeed.
     */
    public static void generateTableName(SheetView grid, RowModel rowModel)
    {
        SheetDataProvider[] models = ((emo.ss1.SheetView) grid).getDataProviders();
        if ((models == null) || (models.length == 0))
            rowModel.setName("数据透视表" + BorderCalc.instanceCount);
        else {
            int i = BorderCalc.instanceCount;
            String name = "数据透视表" + i;
            int j = 0; for (int len = models.length; j < len;) {
                String s = ((BorderCalc)models[j]).getModel().getName(); // choice: each pivot table's RowModel holds the table name (setTableName below stores it with setName)
                if ((s == null) || (!s.equals(name)))
                    {
                    j++;
                    continue;
                }
                i++;
                name = "数据透视表" + i;
                j = 0;
            }
            rowModel.setName(name);
        }
    }

    /**
     * Returns true as soon as a required filter with no selection is found; the attachment list is
     * checked first, then the bottom-item list.
     */
    public static boolean hasEmptyRequiredField(RowModel rowModel)
    {
        Vector<FilterBase> filters = rowModel.getAttachments();
        Vector<FilterBase> top_filters = rowModel.getBottomItems();

        for (FilterBase fm : filters) {
            if ((fm.isRequired()) && (!fm.hasSelection())) {
                return true;
            }
        }
        for (FilterBase fm : top_filters) {
            if ((fm.isRequired()) && (!fm.hasSelection())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The date rules from collectEntries(true) only see the columns left by the label rules from
     * getItems; a null from the first pass makes the second return null too.
     */
    public static int[][] filterRows(RowModel manager, Vector<?> nodes, int[][] filters)
    {
        Vector<FilterRule> fis = manager.getItems();
        Vector<FilterRule> tofis = manager.collectEntries(true);
        int[][] result = removeMatchingColumns(manager, filters, fis);
        result = filterByDate(manager, result, tofis);
        return result;
    }

    /**
     * Drops every column whose code, in the rule's field row, belongs to a visible item that fails
     * the date rule. Codes 50-53 test the quarter, 54-65 the month, and any other code a range min
     * ≤ value < max parsed from the rule's text and label. Returns filters itself when nothing is
     * removed, null when every column is removed, and a compacted copy otherwise. filters[0] sets
     * the column count.
     */
    private static int[][] filterByDate(RowModel manager, int[][] filters, Vector<FilterRule> tofis)
    {
        if ((tofis == null) || (tofis.size() < 1)) {
            return filters;
        }
        if (filters == null)
            return null;
        int len = filters[0].length;
        boolean[] remove = new boolean[len];
        int size = tofis.size();
        int cnt = len;

        for (int i = 0; i < size; i++) {
            FilterRule tofi = (FilterRule)tofis.get(i);
            if (tofi != null) {
                int fIndex = ((FilterRule)tofis.get(i)).getKind();
                PivotItem[] items = manager.getCellById(fIndex).getItems();

                if (items != null) {
                    int fitype = tofi.getCode();
                    int intype = 0;
                    int in = 0;
                    int itemType = 0;
                    double min = FormulaEvaluator.calcValueIn(tofi.getText(), null);
                    double max = FormulaEvaluator.calcValueIn(tofi.getLabel(), null);
                    // 50-53: quarter filters, 54-65: month filters
                    switch (fitype) {
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                            in = fitype - 50;
                            intype = 20;
                            break;
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
                            // Code 54 gives 1 and code 65 gives 12, compared with element 1 of
                            // toDateParts.
                            itemType = fitype - 54 + 1;
                            intype = 30;
                    }

                    for (int j = 0; j < items.length; j++) {
                        PivotItem item = items[j];
                        if (!item.isHidden()) {
                            int code = item.getItemId();
                            Object data = manager.getPivotCache().getValue2(fIndex, code);
                            boolean valid = false;
                            // Values that are not numbers, or that fall outside the accepted
                            // range, count as failing and remove the item's columns.
                            if ((data instanceof Number)) {
                                double dd = ((Number)data).doubleValue();
                                if ((dd >= 0.0D) && (dd <= 2958465.999999D))
                                    switch (intype) {
                                        case 20:
                                            valid = (DateFilterUtil.toDateParts((int)dd)[1] - 1) / 3 == in;

                                            break;
                                        case 30:
                                            valid = DateFilterUtil.toDateParts((int)dd)[1] == itemType;
                                            break;
                                        default:
                                            valid = (dd >= min) &&
                                                    (dd < max);
                                    }
                            }
                            if (valid) continue;
                            // A failing item's code may appear in several columns. Each of them is
                            // marked once, so cnt ends as the exact number of surviving columns.
                            int[] filter = filters[fIndex];


                            for (int x = 0; x < len; x++)
                                if ((!remove[x]) && (filter[x] == code)) {
                                    remove[x] = true;
                                    cnt--;
                                }
                        }
                    }
                }
            }

        }
        if (cnt == len)
            return filters;
        if (cnt == 0) {
            return null;
        }

        // Rows that are null in filters come out here as zero-filled rows rather than null.
        int[][] results = new int[filters.length][cnt];
        int p = 0;
        for (int i = 0; i < len; i++) {
            if (!remove[i])
            {
                for (int row = 0;row < filters.length; row++) {
                    if (filters[row]==null)
                        continue;

                    results[row][p] = filters[row][i];
                }
                p++;
            }

        }

        return results;

    }

    /**
     * Label pass with the same removal and compaction rules as filterByDate. Each rule carries two
     * criteria: the text, typed by getDataType, and the label, typed by getMode. Both are prepared
     * for CriteriaHelper.matchCondition and tested against each visible item's value before
     * failing items' columns are marked.
     */
    private static int[][] removeMatchingColumns(RowModel manager, int[][] filters, Vector<FilterRule> fis)
    {
        if ((fis == null) || (fis.size() < 1)) {
            return filters;
        }
        if (filters==null)
            return null;
        int len = filters[0].length;
        boolean[] remove = new boolean[len];
        int size = fis.size();
        int cnt = len;

        for (int i = 0; i < size; i++) {
            FilterRule fi = (FilterRule)fis.get(i);
            if (fi != null) {
                int fIndex = ((FilterRule)fis.get(i)).getKind();
                PivotField pm = manager.getCellById(fIndex);
                boolean mRequest = pm.isDisplayed();
                PivotItem[] items = pm.getItems();

                if (items != null) {
                    int len2 = items.length;
                    // For a displayed field that has a group map, the group is loaded before the
                    // item values are read below.
                    boolean isManual = (mRequest) && (manager.getDataCache().getGroupMap(fIndex) != null);
                    if (isManual)
                    {
                        int index = manager.getDataCache().getGroupIndex(fIndex);
                        manager.getDataCache().loadGroup(index);
                    }

                    int dataType1 = fi.getDataType();
                    String filter1 = fi.getText();
                    Object f1 = filter1;

                    // Without wildcards, the criterion is compared as a parsed number for
                    // displayed fields and as the raw string otherwise. With wildcards, types 3
                    // and 5 turn it into a literal unescaped string and clear the wildcard flag.
                    // Types 4 and 6 keep the flag and use the unescaped text as the comparison
                    // object, and other types pass a null object.
                    boolean fi1HasWild = CriteriaHelper.hasWildcard(filter1);
                    if (!fi1HasWild) {
                        if (mRequest)
                            f1 = CriteriaHelper.parseNumber(filter1);
                    } else if ((dataType1 == 3) || (dataType1 == 5))
                    {
                        filter1 = CriteriaHelper.unescapeWildcards(filter1);
                        f1 = null;
                        fi1HasWild = false;
                    } else if ((dataType1 == 4) || (dataType1 == 6))
                    {
                        f1 = CriteriaHelper.unescapeWildcards(filter1);
                    } else {
                        f1 = null;
                    }

                    int dataType2 = fi.getMode();
                    String filter2 = fi.getLabel();
                    Object f2 = filter2;

                    // The second criterion is prepared by the same rules from the label and
                    // getMode.
                    boolean fi2HasWild = CriteriaHelper.hasWildcard(filter2);
                    if (!fi2HasWild) {
                        if (mRequest)
                            f2 = CriteriaHelper.parseNumber(filter2);
                    } else if ((dataType2 == 3) || (dataType2 == 5))
                    {
                        filter2 = CriteriaHelper.unescapeWildcards(filter2);
                        f2 = null;
                        fi2HasWild = false;
                    } else if ((dataType2 == 4) || (dataType2 == 6))
                    {
                        f2 = CriteriaHelper.unescapeWildcards(filter2);
                    } else {
                        f2 = null;
                    }

                    for (int k = 0; k < items.length; k++) {
                        PivotItem item = items[k];
                        if (!item.isHidden()) {
                            int code = item.getItemId();
                            Object data = manager.getDisplayValue(fIndex, code, !mRequest, true);
                            boolean valid = false;

                            if (fi.isVisible()) { // isVisible answers the and (true) or or (false) link of the two criteria
                                if (dataType2 > 0)
                                {
                                    valid = (CriteriaHelper.matchCondition(null, false, data, -1, -1, dataType1, f1, filter1, fi1HasWild, false, null)) &&
                                            (CriteriaHelper.matchCondition(null, false, data, -1, -1, dataType2, f2, filter2, fi2HasWild, false, null));
                                }
                            } else if (dataType2 <= 0)
                                valid = CriteriaHelper.matchCondition(null, false, data, -1, -1, dataType1, f1, filter1, fi1HasWild, false, null); // choice: the twin passage PivotLayout:940 tests the single criterion with matchCondition
                            else {
                                // Or link: an item stays when either criterion matches.
                                valid = (CriteriaHelper.matchCondition(null, false, data, -1, -1, dataType1, f1, filter1, fi1HasWild, false, null)) || 
                                        (CriteriaHelper.matchCondition(null, false, data, -1, -1, dataType2, f2, filter2, fi2HasWild, false, null));
                            }

                            if (valid) continue;
                            int[] filter = filters[fIndex];


                            for (int x = 0; x < len; x++)
                                if ((!remove[x]) && (filter[x] == code)) {
                                    remove[x] = true;
                                    cnt--;
                                }
                        }
                    }
                }
            }
        }
        if (cnt == len)
            return filters;
        if (cnt == 0) {
            return null;
        }

        int[][] results = new int[filters.length][cnt];
        int p = 0;
        for (int i = 0; i < len; i++) {
            if (!remove[i])
            {
                for (int row = 0; row < filters.length; row++) {
                    if(filters[row]!=null){
                        results[row][p] = filters[row][i];
                    }
                }

                p++;
            }

        }

        return results;
    }
}
