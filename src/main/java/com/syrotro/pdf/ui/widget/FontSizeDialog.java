package com.syrotro.pdf.ui.widget;

/**
 * The font size list of the document screen; getFontSizeText gives the text a size is shown with.
 */
public class FontSizeDialog {

    private FontSizeDialog() {
    }

    /**
     * A size in points as shown in the list: whole sizes without decimals (12 gives "12"), others
     * with one (10.5 gives "10.5").
     */
    public static String getFontSizeText(float size) {
        if (size == Math.rint(size)) {
            return String.valueOf((int) size);
        }
        return String.valueOf(Math.round(size * 10) / 10f);
    }
}
