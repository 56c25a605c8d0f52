package emo.pg.clipboard;

import app.wp.control.TextObject;
import emo.system.link.ClipItem;

/**
 * Steps that objects and clips of a presentation go through around copy and paste.
 */
public final class ObjectPasteUtils {

    private ObjectPasteUtils() {
    }

    /** Lays the text of a pasted or re-bound text object out again. */
    public static void refreshCellObject(TextObject editor) {
        if (editor != null) {
            editor.dolayout();
        }
    }

    /** Makes a clip copied from outline text ready to be pasted: its plain text and images are filled in. */
    public static void prepareClip(ClipItem clip) {
        if (clip != null) {
            clip.prepareContent();
        }
    }
}
