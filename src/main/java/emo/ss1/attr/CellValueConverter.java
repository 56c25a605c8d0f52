/*
 * Reduces a cell value to a storable form: unwraps one ValueWrapper, keeps numbers, booleans,
 * strings and formula errors, copies paragraphs and media, turns ranges into text, and returns
 * null for anything else, null included.
 */
package emo.ss1.attr;

import emo.book.model.ValueWrapper;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.media.MediaObject;
import emo.doors.object.FormulaCommonError;
import emo.ss.model.data.RangeObject;

public class CellValueConverter {
    public static Object normalizeValue(Object obj) {
        if (obj instanceof ValueWrapper) obj = ((ValueWrapper) obj).getValue();
        // The empty statement leaves these four types unchanged.
        if ((obj instanceof Number) || (obj instanceof Boolean) || (obj instanceof String) || (obj instanceof FormulaCommonError)) ;
        else if (obj instanceof Paragraph) obj = CellTextUtil.deepClone((Paragraph) obj);
        else if (obj instanceof MediaObject) obj = ((MediaObject) obj).clone();
        else if (obj instanceof RangeObject) obj = ((RangeObject) obj).toString();
        else obj = null;
        return obj;
    }
}
