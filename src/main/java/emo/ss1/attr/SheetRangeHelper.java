package emo.ss1.attr;

import com.android.a.a.g;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.sheet.WorkBook;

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
}
