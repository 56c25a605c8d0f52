package emo.style.theme;

/**
 * The layout a slide is built on, stored in the record's object table (kind 37): the layout type
 * and the placeholder types it places, in order.
 */
public class FillStyle {

    private final int layoutType;
    private final int[] placeholderTypes;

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
