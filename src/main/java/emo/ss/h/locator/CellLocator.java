/*
 * Parses a typed cell reference or defined name against a workbook and keeps the resulting bounds,
 * anchor, formula and pattern in static fields that every caller shares, so each call to locate
 * overwrites the previous result. locate converts the text to half-width characters, lets
 * resolveReference substitute a name's reference text or check that the raw text parses,
 * normalizes it, then parses it again.
 */
package emo.ss.h.locator;

import emo.reference.ReferenceData;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.CellFormatUtil;
import emo.book.model.Workbook;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.model.named.NamedRangeManager;

public class CellLocator {
    private static Workbook context;
    
    private static String formula;
    private static String pattern;
    
    private static int firstRow      = 0;
    private static int firstColumn   = 0;
    private static int lastRow       = 0;
    private static int lastColumn    = 0;
    private static int anchorRow     = 0;
    private static int anchorColumn  = 0;
    
    public static void locate(Workbook wb, String str) {
        context = wb;
        str = CellFormatUtil.toHalfWidth(str);
        str = resolveReference(wb, str);
        // A null or empty string from resolveReference ends in the else branch, which sets only
        // the last and anchor bounds to -1 and leaves the first bounds, formula and pattern as
        // before.
        if (str != null && str.length() >= 1) {
        	ReferenceData rd = ReferenceParser.parseReferenceAt(str, wb.getSheet(), 0, 0);
            if (rd == null) {
                anchorColumn = -1;
                anchorRow = -1;
                lastColumn = -1;
                lastRow = -1;
                return;
            }
            
            formula = rd.formula;
            pattern = rd.pattern;
            
            firstRow  = rd.getFirstRow();
            firstColumn   = rd.getFirstColumn();
            lastRow  = rd.lastRow;
            anchorRow  = rd.anchorRow;
            
            lastColumn = rd.lastColumn;
            // A negative last column takes the last row's value, e.g. lastColumn -1 with lastRow 5
            // gives 5.
            if (lastColumn < 0) {
                lastColumn = lastRow;
            }
            anchorColumn = rd.anchorColumn;
            if (anchorColumn < 0) {
                anchorColumn = anchorRow;
            }
        } else {
            anchorColumn = -1;
            anchorRow = -1;
            lastColumn = -1;
            lastRow = -1;
        }
    }
    
    private static String resolveReference(Workbook wb, String str) {
        if (str == null || str.trim().length() < 1) {
            return str;
        }
        String referenceText = NamedRangeManager.resolveNameReference(wb, str);
        // With no name match, the raw text must parse by itself or null is returned.
        if (referenceText == null || referenceText.trim().length() < 1) {
            if (ReferenceParser.parseReferenceAt(str, wb.getSheet(), 0, 0) == null) {
                return null;
            }
        } else {
            str = referenceText;
        }
        str = ReferenceHelper.normalizeReference(wb, str);
        return str;
    }
    
}
