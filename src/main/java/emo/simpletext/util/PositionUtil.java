package emo.simpletext.util;

import app.wp.control.ComplexScriptUtil;
import emo.simpletext.control.STWord;

/**
 * Caret positions of a word's text.
 */
public final class PositionUtil {

    private PositionUtil() {
    }

    /**
     * Offset moved to the nearest character-cluster boundary, forward or backward; an offset that
     * is already on a boundary comes back unchanged.
     */
    public static long adjustOffset(STWord word, long offset, boolean forward) {
        // choice: the cluster adjustment of ComplexScriptUtil (same name and arguments), not the protection one
        return ComplexScriptUtil.adjustOffset(word, offset, forward);
    }
}
