package emo.style.theme;

/**
 * The layout a slide is built on, stored in the record's object table (kind 37): the layout type
 * and the placeholder types it places, in order.
 */
public class FillStyle {

    /** Placeholder types of the built-in layouts, by layout type: 0 blank, 1 title slide, ... */
    private static final int[][] LAYOUTS = {
            {},
            {3, 4},
            {1, 2},
            {1, 2, 2},
            {1},
            {1, 2, 2, 2, 2},
    };

    private final int layoutType;
    private final int[] placeholderTypes;

    public FillStyle(int layoutType) {
        this(layoutType, layoutType >= 0 && layoutType < LAYOUTS.length ? LAYOUTS[layoutType] : LAYOUTS[0]);
    }

    public FillStyle(int layoutType, int[] placeholderTypes) {
        this.layoutType = layoutType;
        this.placeholderTypes = placeholderTypes == null ? new int[0] : placeholderTypes.clone();
    }

    public int getType() {
        return layoutType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getPlaceholderCount() {
        return placeholderTypes.length;
    }

    public int getPlaceholderType(int i) {
        return placeholderTypes[i];
    }

    /** Bodies are numbered when the layout holds more than one body placeholder. */
    public boolean usesBodyIndex() {
        return countBodies() > 1;
    }

    public boolean hasBodyGroups() {
        return countBodies() > 2;
    }

    public boolean hasPairedBodies() {
        return countBodies() == 2;
    }

    private int countBodies() {
        int n = 0;
        for (int t : placeholderTypes) {
            if (t == 2) {
                n++;
            }
        }
        return n;
    }
}
