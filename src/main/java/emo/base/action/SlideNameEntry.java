package emo.base.action;

/**
 * A named list of slides (a custom show): its name and the ids of its slides in show order. A
 * hyperlink to a named show jumps to the first of them (DocFormatWriter).
 */
public class SlideNameEntry {
    private final String name;
    private final int[] slideIds;

    public SlideNameEntry(String name, int[] slideIds) {
        this.name = name;
        this.slideIds = slideIds;
    }

    /** The name the show is found under. */
    public String getName() {
        return name;
    }

    /** The slide ids of the show, in order; null or empty when it has none. */
    public int[] getSlideIds() {
        return slideIds;
    }
}
