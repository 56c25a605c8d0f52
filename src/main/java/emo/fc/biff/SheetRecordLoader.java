package emo.fc.biff;

import app.doors.DoorsRecord;
import app.doors.DoorsSheet;
import emo.commonkit.AttrHelper;
import emo.commonkit.link.FileLink;
import emo.fc.d.charfmt.FieldConverter;
import emo.i.build.DataStream;

/**
 * Sheet records shared by the BIFF readers: the view zoom (SCL), the zoom of a picture sheet and
 * the operators of the auto-filter conditions.
 */
public class SheetRecordLoader {

    /**
     * Zoom of the sheet being read as a fraction (1 for 100%), set by readZoom; the readers put it
     * back to 1 when a sheet starts and hand it to the pane reader.
     */
    public static float scale = 1.0F;

    /**
     * The filter condition operator of the model for an AUTOFILTER operator (1 &lt;, 2 =, 3 &lt;=,
     * 4 &gt;, 5 &lt;&gt;, 6 &gt;=) and the wildcards cut from its text (1 "text*", 2 "*text",
     * 3 "*text*"). The model codes are those SSToXLSX.judgeEIOOperatorToMS writes back: 1 =, 2 !=,
     * 3 &gt;, 4 &gt;=, 5 &lt;, 6 &lt;=, then = and != with text* (7, 8), *text (9, 10) and *text*
     * (11, 12). 0 when there is no condition.
     */
    public static int toConditionOperator(int operator, int wildcard) {
        switch (operator) {
            case 1:
                return 5;
            case 2:
            case 5:
                if (wildcard >= 1 && wildcard <= 3) {
                    return (operator == 2 ? 5 : 6) + 2 * wildcard;
                }
                return operator == 2 ? 1 : 2;
            case 3:
                return 6;
            case 4:
                return 3;
            case 6:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Reads an SCL record (numerator and denominator of the zoom) into the window row of the
     * sheet: cell 10 in page-break preview (cell 8 set), else cell 11, as a fraction, the way
     * HtmlWorkbookImporter stores a zoom and SSToXLSX reads it. A zoom outside 10%..400% is 100%.
     */
    public static void readZoom(DataStream stream, DoorsRecord table, int windowRow) {
        int length = stream.readInt();
        int start = stream.available();
        int numerator = stream.readInt();
        int denominator = stream.readInt();
        float zoom = denominator == 0 ? 1.0F : (float) numerator / denominator;
        if (zoom < 0.1F || zoom > 4.0F) {
            zoom = 1.0F;
        }
        scale = zoom;
        if (table != null) {
            Object preview = table.getValue(windowRow, 8);
            boolean pageBreakPreview = preview instanceof Boolean && ((Boolean) preview).booleanValue();
            table.setValue(windowRow, pageBreakPreview ? 10 : 11, Float.valueOf(zoom));
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads an SCL record of a picture (chart) sheet and scales the width and height of the
     * picture imageIndex by it, as SheetLoader does for a chart sheet read at its own size.
     * choice: imageIndex is the attribute index of the picture in record.
     */
    public static void readImageScale(DataStream stream, DoorsRecord record, int imageIndex) {
        int length = stream.readInt();
        int start = stream.available();
        int numerator = stream.readInt();
        int denominator = stream.readInt();
        float zoom = denominator == 0 ? 1.0F : (float) numerator / denominator;
        if (zoom >= 0.1F && zoom <= 4.0F && zoom != 1.0F) {
            int width = AttrHelper.getIntAttrNoDefault(record, imageIndex, 196608, 16197);
            int height = AttrHelper.getIntAttrNoDefault(record, imageIndex, 196608, 16198);
            AttrHelper.setAttrF(record, imageIndex, 196608, 16197, (int) (width * zoom));
            AttrHelper.setAttrF(record, imageIndex, 196608, 16198, (int) (height * zoom));
        }
        stream.setFlags(start + length);
    }

    /**
     * Reads the hyperlink of a shape (the pihlShape drawing property, length bytes) the way
     * FieldConverter reads a field's hyperlink: the same hyperlink object. mode is the record
     * parser's document kind, passed as FieldConverter's type. The drawing records carry no pending
     * document name, so a location link gets the empty name (BorderPool's value when none is
     * pending). Null when the data cannot be read.
     */
    public static FileLink readHyperlink(byte mode, int length, DataStream stream, DoorsRecord context) {
        return FieldConverter.readHyperlinkInfo(mode, length, stream, context, "");
    }
}
