package emo.ss1.attr;

import app.doors.CellRange;
import com.android.a.a.g;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.sheet.WorkBook;

import java.util.Vector;

/**
 * Static checks shared by the sheet operations: whether a workbook records tracked changes, and
 * which of two meeting cell borders is drawn.
 */
public class SheetRangeHelper {

    /** Book unit that holds the track-changes switch. */
    private static final int TRACK_UNIT_ID = 600010;

    private SheetRangeHelper() {
    }

    /**
     * True when the book records its edits as tracked changes.
     */
    public static boolean isUnitEnabled(Workbook book) {
        if (book == null) {
            return false;
        }
        if (book instanceof WorkBook) {
            return ((WorkBook) book).isTrackChanges();
        }
        return Boolean.TRUE.equals(book.getDoorsUnit(TRACK_UNIT_ID, 1, 1));
    }

    /**
     * True when the sheet's book records its edits as tracked changes.
     */
    public static boolean isUnitEnabled(SheetView sheet) {
        return sheet != null && isUnitEnabled(sheet.getWorkbook());
    }

    public static boolean isTrackingChanges(Workbook book) {
        return isUnitEnabled(book);
    }

    public static boolean isTrackingEnabled(Workbook book) {
        return isUnitEnabled(book);
    }

    public static boolean canTrack(Workbook book) {
        return isUnitEnabled(book);
    }

    public static boolean isTrackChangeFlag(Workbook book) {
        return isUnitEnabled(book);
    }

    /**
     * Decides which of two borders meeting on one edge is drawn: true when the first one wins.
     * The wider line wins; at equal width the higher line style wins; at equal style the darker
     * colour wins. Two equal borders keep the first.
     */
    public static boolean isColorGreater(int style1, float width1, g color1, int style2, float width2, g color2) {
        if (width1 != width2) {
            return width1 > width2;
        }
        if (style1 != style2) {
            return style1 > style2;
        }
        return brightness(color1) <= brightness(color2);
    }

    private static int brightness(g color) {
        if (color == null) {
            return 0;
        }
        return color.getRed() + color.getGreen() + color.getBlue();
    }

    // ---- lists of sheets and ranges ----

    /** The values of the array as a Vector, in order (an empty Vector for null). */
    public static Vector<Integer> toIntegerVector(int[] values) {
        Vector<Integer> v = new Vector<>(values == null ? 0 : values.length);
        if (values != null) {
            for (int value : values) {
                v.add(Integer.valueOf(value));
            }
        }
        return v;
    }

    /** The ranges of the Vector as an array (null for null). */
    public static CellRange[] toRangeArray(Vector<CellRange> ranges) {
        return ranges == null ? null : ranges.toArray(new CellRange[ranges.size()]);
    }

    /** The index in sheets of the sheet named name, compared without case; -1 when none is. */
    public static int indexOfSheetName(String name, SheetView[] sheets) {
        if (name == null || sheets == null) {
            return -1;
        }
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] != null && name.equalsIgnoreCase(sheets[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The index in sheets of the sheet whose id is sheetId; -1 when none is. */
    public static int indexOfSheet(SheetView[] sheets, int sheetId) {
        if (sheets == null) {
            return -1;
        }
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] != null && sheets[i].getSheetID() == sheetId) {
                return i;
            }
        }
        return -1;
    }

    public static boolean containsSheet(SheetView[] sheets, SheetView sheet) {
        if (sheets == null || sheet == null) {
            return false;
        }
        for (SheetView s : sheets) {
            if (s == sheet) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a range is missing or lies (partly) outside the sheet's 1048576 rows and 16384
     * columns, or has its end before its start.
     */
    public static boolean hasInvalidRanges(CellRange[] ranges) {
        if (ranges == null) {
            return false;
        }
        for (CellRange r : ranges) {
            if (r == null || r.getStartRow() < 0 || r.getStartColumn() < 0
                    || r.getEndRow() > 1048575 || r.getEndColumn() > 16383
                    || r.getEndRow() < r.getStartRow() || r.getEndColumn() < r.getStartColumn()) {
                return true;
            }
        }
        return false;
    }
}
