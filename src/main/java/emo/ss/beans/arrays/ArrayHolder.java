/*
 * Holds a public two-dimensional int array and an ae array, both initially empty.
 */
package emo.ss.beans.arrays;

import com.android.a.a.ae;

public class ArrayHolder {
    public int[][] matrix = new int[][]{};
    public com.android.a.a.ae[] items = new com.android.a.a.ae[]{};
}
