package emo.drawing.group;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The binary and RTF shape writers (StreamWriter, ShapeRtfWriter) write a callout rule for the
 * shapes CalloutUtil.isCallout names: the line callouts of the binary shape types.
 */
public class CalloutUtilTest {

    @Test
    public void lineCalloutsAreTheOnesAndTheirNinetyDegreeForms() {
        // MS-ODRAW MSOSPT: 41-52 callout 1-3, accent, border and accent border callouts;
        // 178-181 callout 90, accent callout 90, border callout 90, accent border callout 90.
        for (int type = 0; type < 256; type++) {
            boolean line = type >= 41 && type <= 52 || type >= 178 && type <= 181;
            assertEquals("type " + type, line, CalloutUtil.isCallout(type));
        }
    }
}
