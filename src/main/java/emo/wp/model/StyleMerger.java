package emo.wp.model;

import emo.base.format.FontFormat;
import emo.simpletext.model.FontIndexer;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * Merges a chart label's font (a FontFormat) into a character style built for the label text.
 */
public final class StyleMerger {

    private StyleMerger() {
    }

    /**
     * Returns a copy of style with the values that font marks as set written over it through the
     * document's style manager am; style itself is left unchanged.
     */
    public static SimpleAttributeSet merge(AttributeStyleManager am, SimpleAttributeSet style, FontFormat font) {
        SimpleAttributeSet merged = style.copy();
        FontIndexer.applyFont(am, merged, font);
        return merged;
    }
}
