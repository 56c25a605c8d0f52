package emo.pg.model;

import app.doors.Host;
import emo.pg.model.group.Slide;
import emo.presentation.view.PresentationView;
import emo.resource.object.insert.FieldConstantsObj;

/**
 * Helpers of the presentation model: slide number formats, view counts, names and scaling.
 */
public final class SlideUtils {

    /** The last of the slide number formats 0 to 4 (1 2 3, I II III, i ii iii, A B C, a b c). */
    public static final int FORMAT_LOWER_LETTER = 4;

    private SlideUtils() {
    }

    /** The largest valid number format index. */
    public static int getMaxFormatIndex() {
        return FORMAT_LOWER_LETTER;
    }

    /**
     * The largest date format index (key 16063) for the date language: 1 the English table, any
     * other the Chinese one, as SlideHelper.formatLabel picks them.
     */
    public static int getMaxStartIndex(int language) {
        return (language == 1 ? FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT
                : FieldConstantsObj.CHINESE_DATE_TIME_FORMAT).length - 1;
    }

    /** The number of presentation views registered in the document's row 100. */
    public static int getViewCount(Host document) {
        return document == null ? 0 : document.rowLength(100);
    }

    /** Repaints the outline after the slides changed. */
    public static void refreshOutline(PresentationView view) {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Attaches a slide placed in the model that is not attached yet. */
    public static void registerSlide(Slide slide) {
        if (slide != null && !slide.attached && slide.getModel2() != null) {
            slide.attachToModel(slide.getModel2());
        }
    }

    /**
     * Scales the model with the slide size. What it scales no file shows: the model's scaleX/scaleY
     * are the outline view's pane shares (DocumentWriter.writeRuler), not size factors, so they stay.
     */
    public static void scaleModel(PresentationModel model, float factorX, float factorY) {
    }

    /** The index of the name in the names, ignoring case, or -1. */
    public static int indexOfName(String name, String[] names) {
        if (name == null || names == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (name.equalsIgnoreCase(names[i])) {
                return i;
            }
        }
        return -1;
    }
}
