package emo.util;

/**
 * Placeholder kinds of presentation shapes. The placeholder type numbers are those the slide
 * records store (1 master title, 2 master body, 3 master centred title, 5 master notes body,
 * 6 date, 12 notes body, 13 title, 14 body, 15 centred title, 16 subtitle, 17 vertical title,
 * 18 vertical body, ...; ColorUtil.resolvePlaceholder).
 */
public final class ShapeTypes {

    private ShapeTypes() {
    }

    /**
     * True for the placeholder types that hold a slide or master title, so a title slot can take
     * the text of any of them.
     */
    public static boolean isTitleType(int placeholderType) {
        switch (placeholderType) {
            case 1:
            case 3:
            case 13:
            case 15:
            case 17:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for the placeholder types that hold body text (slide, master and notes bodies, subtitle,
     * vertical body).
     */
    public static boolean isBodyType(int placeholderType) {
        switch (placeholderType) {
            case 2:
            case 5:
            case 12:
            case 14:
            case 16:
            case 18:
                return true;
            default:
                return false;
        }
    }
}
