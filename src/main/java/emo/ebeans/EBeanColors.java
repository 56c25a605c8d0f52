package emo.ebeans;

import com.android.a.a.g;

/**
 * Colours of the text selection.
 */
public class EBeanColors {

    /** The selection's highlight: the accent blue, see-through. */
    public static final g SELECTION = new g(0x0F, 0x7C, 0xEC, 0x50);
}
