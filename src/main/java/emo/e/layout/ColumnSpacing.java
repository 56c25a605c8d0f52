/*
 * Keeps one column layout: a widths array, a spacings array and a set of flags, whose setters and
 * getters store and return the given arrays as they are. getCount derives the column count from
 * widths alone, while equals, toString and clone read widths and spacings together, so callers
 * keep the two arrays in step. clone copies the arrays element by element and falls back to the
 * shared DEFAULT instance on any exception.
 */
package emo.e.layout;

public class ColumnSpacing {
    /**
     * Built by the no-arg constructor and returned by clone when copying throws, so changes made
     * through a returned DEFAULT reach every holder of it.
     */
    public static final ColumnSpacing DEFAULT = new ColumnSpacing();
    private boolean active;
    private int columns;
    private int index;
    private boolean locked;
    private boolean selectable;
    private boolean visible;
    private float[] widths;
    /**
     * Starts as one zero entry, matching the one-entry widths from the no-arg constructor, so a
     * default instance has a count of 1 with both arrays readable at index 0.
     */
    private float[] spacings = new float[1];
    private boolean lineBetween = false;
    private boolean rightToLeft = false;
    private boolean equalWidth = true;
    private boolean enabled;
    private int rows;

    /**
     * Returns 0 when widths is null, as after cloning an instance whose spacings or widths was
     * null.
     */
    public int getCount() {
        float[] fArr = this.widths;
        if (fArr != null) {
            return fArr.length;
        }
        return 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public float[] getSpacings() {
        return this.spacings;
    }

    public float[] getWidths() {
        return this.widths;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setColumns(int length) {
        this.columns = length;
    }

    public void setRows(int r) {
        this.rows = r;
    }

    public int getRows() {
        return this.rows;
    }

    public void setSpacings(float[] list) {
        this.spacings = list;
    }

    public void setWidths(float[] w) {
        this.widths = w;
    }

    public void setEqualWidth(boolean equal) {
        this.equalWidth = equal;
    }

    public boolean isEqualWidth() {
        return this.equalWidth;
    }

    public void setLineBetween(boolean lineBetween) {
        this.lineBetween = lineBetween;
    }

    public boolean isLineBetween() {
        return this.lineBetween;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public boolean isRightToLeft() {
        return this.rightToLeft;
    }

    public ColumnSpacing() {
        this.widths = new float[1];
    }

    // the rightToLeft argument is accepted but not stored
    public ColumnSpacing(float[] widths, float[] spacings, boolean equalWidth, boolean lineBetween, boolean rtl) {
        this.widths = widths;
        this.spacings = spacings;
        this.equalWidth = equalWidth;
        this.lineBetween = lineBetween;
    }

    /**
     * Compares only equalWidth, lineBetween and the first getCount() entries of both arrays;
     * rightToLeft and the other flags are ignored. Widths {100, 100} with spacings {10, 12} equal
     * the same widths with spacings {10, 12, 99}, since the third spacing is never read. Each
     * spacings array needs at least as many entries as widths, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ColumnSpacing) {
            ColumnSpacing cs = (ColumnSpacing) o;
            if (this.equalWidth == cs.equalWidth && this.lineBetween == cs.lineBetween) {
                int count = getCount();
                if (count == cs.getCount()) {
                    for (int i = 0; i < count; i++) {
                        if (this.spacings[i] != cs.spacings[i] || this.widths[i] != cs.widths[i]) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Joins labels and values with no separators; a default instance gives "spacings count[ 1][
     * 0.0]widths count[ 1][ 0.0]equals widthtrueline betweenfalserightToLeftfalse". Both arrays
     * must be non-null, since their lengths are read directly.
     */
    @Override // java.lang.Object
    public String toString() {
        int length = this.spacings.length;
        String strValue = "spacings count[ " + length + "]";
        for (int i = 0; i < length; i++) {
            strValue = strValue + "[ " + this.spacings[i] + "]";
        }
        int length2 = this.widths.length;
        String strValue2 = strValue + "widths count[ " + length2 + "]";
        for (int i2 = 0; i2 < length2; i2++) {
            strValue2 = strValue2 + "[ " + this.widths[i2] + "]";
        }
        return (((strValue2 + "equals width") + this.equalWidth) + "line between") + this.lineBetween + "rightToLeft" + this.rightToLeft;
    }

    /**
     * Copies only equalWidth, lineBetween and rightToLeft; index, rows, columns and the visible,
     * locked, selectable, enabled and active flags keep the values of a fresh instance.
     */
    @Override // java.lang.Object
    public Object clone() {
        try {
            ColumnSpacing cs = new ColumnSpacing();
            cs.equalWidth = this.equalWidth;
            cs.lineBetween = this.lineBetween;
            cs.rightToLeft = this.rightToLeft;
            // Arrays are copied only as a pair: if either is null both copies become null, so a
            // lone non-null array is dropped.
            if (this.spacings != null && this.widths != null) {
                cs.spacings = new float[this.spacings.length];
                float[] fArr = this.spacings;
                System.arraycopy(fArr, 0, cs.spacings, 0, fArr.length);
                cs.widths = new float[this.widths.length];
                float[] fArr2 = this.widths;
                System.arraycopy(fArr2, 0, cs.widths, 0, fArr2.length);
            } else {
                cs.spacings = null;
                cs.widths = null;
            }
            return cs;
        } catch (Exception e) {
            return DEFAULT;
        }
    }
}
