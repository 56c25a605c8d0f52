package emo.ss.beans.arrays;

import com.android.draw.model.Rect2;

/**
 * Both fields start as empty arrays rather than null, so readers can take their length without a
 * null check.
 */
public class ArrayHolder {
    public int[][] matrix = new int[][]{};
    public Rect2[] items = new Rect2[]{};
}
