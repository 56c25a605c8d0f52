package emo.chart.attr;

import java.util.Arrays;

/**
 * Helpers for the data a chart reads from its source: default category values and the
 * comparisons that tell whether re-read data differs from the data held.
 */
public class ChartDataUtil {

    /** Default category values 0, 1, ..., count - 1, one per point. */
    public static double[] createValues(int count) {
        double[] values = new double[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        return values;
    }

    /** Whether both series value tables hold the same values; NaN equals NaN. */
    public static boolean equalsValues(double[][] values, double[][] newValues) {
        return Arrays.deepEquals(values, newValues);
    }

    public static boolean equalsNames(String[] names, String[] newNames) {
        return Arrays.equals(names, newNames);
    }

    public static boolean equalsLabels(String[][] labels, String[][] newLabels) {
        return Arrays.deepEquals(labels, newLabels);
    }
}
