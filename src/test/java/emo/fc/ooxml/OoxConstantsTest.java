package emo.fc.ooxml;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/**
 * The OOXML readers and writers turn codes into attribute values by indexing these tables, and the
 * date and time field of an English slide takes its picture from defaultLabels, so each table
 * must put the standard's value at the code's index.
 */
public class OoxConstantsTest {

    /** Formats a Word field picture with the JDK, whose M, d, yyyy, h, mm and ss mean the same. */
    private static String format(String picture) {
        String p = picture.replace("\"", "").replace("AM/PM", "a");
        SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
        return f.format(new GregorianCalendar(2026, 11, 18, 15, 5, 9).getTime());
    }

    @Test
    public void englishDateTimePicturesShowTheMinutes() {
        // as ComposeBuilder.insertNumberField picks them: field type n is index n - 1
        assertEquals("12/18/2026", format(OoxConstants.defaultLabels[0]));
        assertEquals("12/18/2026 3:05 PM", format(OoxConstants.defaultLabels[7]));
        assertEquals("12/18/2026 3:05:09 PM", format(OoxConstants.defaultLabels[8]));
        assertEquals("15:05", format(OoxConstants.defaultLabels[9]));
        assertEquals("3:05:09 PM", format(OoxConstants.defaultLabels[12]));
    }

    @Test
    public void presetGeometriesSitAtTheirBinaryShapeTypes() {
        // MS-ODRAW MSOSPT codes against ECMA-376 ST_ShapeType names
        assertEquals("rect", OoxConstants.PRESET_SHAPES[1]);
        assertEquals("rightArrow", OoxConstants.PRESET_SHAPES[13]);
        assertEquals("donut", OoxConstants.PRESET_SHAPES[23]);
        assertEquals("straightConnector1", OoxConstants.PRESET_SHAPES_32[32 - 32]);
        assertEquals("star8", OoxConstants.PRESET_SHAPES_32[58 - 32]);
        assertEquals("quadArrow", OoxConstants.PRESET_SHAPES_32[76 - 32]);
        assertEquals("uturnArrow", OoxConstants.PRESET_SHAPES_32[101 - 32]);
        assertEquals("flowChartDelay", OoxConstants.PRESET_SHAPES_32[135 - 32]);
        assertEquals("doubleWave", OoxConstants.PRESET_SHAPES_176[188 - 176]);
        assertEquals("textDoubleWave1", OoxConstants.textWarpPresets[158 - 136]);
    }

    @Test
    public void numberAndUnderlineCodesFollowTheBinaryWordCodes() {
        // MS-DOC nfc codes and kul underline codes
        assertEquals("upperRoman", OoxConstants.numberFormats[1]);
        assertEquals("decimalZero", OoxConstants.numberFormats[22]);
        assertEquals("chineseLegalSimplified", OoxConstants.numberFormats[38]);
        assertEquals("russianUpper", OoxConstants.numberFormats[59]);
        assertEquals("double", OoxConstants.underlineTypes[3]);
        assertEquals("wave", OoxConstants.underlineTypes[15]);
        assertEquals("wavyDbl", OoxConstants.TEXT_UNDERLINE_TYPES[17]);
    }
}
