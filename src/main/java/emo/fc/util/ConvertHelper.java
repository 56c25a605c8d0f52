package emo.fc.util;

import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;

/**
 * End steps of a file conversion on the record it has filled.
 */
public class ConvertHelper {

    private ConvertHelper() {
    }

    /**
     * Completes an imported record: every object under keys 49 and 65 is marked as not laid out,
     * so it is laid out afresh once the document is shown (ShapeUtil.applyTextFlags, the end step
     * the UOF presentation loader and the binary presentation reader take on their record).
     */
    public static void completeRecord(DoorsRecord record) {
        ShapeUtil.applyTextFlags(record);
    }
}
