package emo.drawing.group;

/**
 * Shape type tests for callouts, on the binary shape type numbers.
 */
public final class CalloutUtil {

    private CalloutUtil() {
    }

    /**
     * True for the line callouts (types 41 to 52: callout, accent, border and accent border
     * callouts with one to three segments, and 178 to 181: their 90-degree forms, as Connector2's
     * setType sorts them), the shapes that carry a callout rule. The wedge and
     * cloud callouts (61 to 63, 106) have no callout line and answer false, as the DrawingML
     * reader sorts them (ElementAttributes).
     */
    public static boolean isCallout(int type) {
        return type >= 41 && type <= 52 || type >= 178 && type <= 181;
    }
}
