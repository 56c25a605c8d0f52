package emo.fc.d.writer;

import emo.editor.control.EditableObject;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.Slide;

/**
 * Slide helpers of the presentation writer: the header/footer placeholders of a slide and the
 * slide range of the show settings as the slide-show record stores it.
 */
public class Layout2 {

    /** Placeholder type of the date; the slide number and the footer follow it (7, 8). */
    private static final int DATE_PLACEHOLDER = 6;

    private Layout2() {
    }

    /**
     * The header/footer placeholder of the kind (0 date, 1 slide number, 2 footer) on the slide;
     * with ownOnly false a slide without one answers its master's.
     */
    public static EditableObject getPlaceholder(Slide slide, int kind, boolean ownOnly) {
        if (slide == null) {
            return null;
        }
        EditableObject obj = slide.getPlaceholder(DATE_PLACEHOLDER + kind);
        if (obj == null && !ownOnly) {
            MasterPage master = slide.getMaster();
            if (master != null) {
                obj = master.getPlaceholder(DATE_PLACEHOLDER + kind);
            }
        }
        return obj;
    }

    /**
     * Whether the placeholder shows on the slide: not hidden, and when textRequired (the footer,
     * whose text is not generated) holding some text.
     */
    public static boolean isPlaceholderVisible(EditableObject obj, Slide slide, boolean textRequired) {
        if (obj == null || obj.isHidden() || slide == null || slide.isHidden()) {
            return false;
        }
        if (textRequired) {
            String text = obj.getText();
            return text != null && text.trim().length() > 0;
        }
        return true;
    }

    /**
     * The first and last slide of the show range as the slide-show record keeps them: numbered
     * from 1 relative to the presentation's first slide number, never below 1.
     */
    public static int[] toSlideRange(int first, int last, int firstNumber) {
        int start = Math.max(1, first - firstNumber + 1);
        int end = Math.max(start, last - firstNumber + 1);
        return new int[] {start, end};
    }
}
