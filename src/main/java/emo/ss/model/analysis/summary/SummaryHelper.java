package emo.ss.model.analysis.summary;

import emo.doors.object.FormulaCommonError;
import emo.ss.model.pivot.RowModel;

import java.util.List;

/**
 * The summary functions of a pivot table's data fields, numbered as the file reader stores them:
 * 0 sum, 1 count (non-empty values), 2 average, 3 max, 4 min, 5 product, 6 count numbers,
 * 7 standard deviation, 8 standard deviation of the population, 9 variance, 10 variance of the
 * population.
 */
public final class SummaryHelper {

    private SummaryHelper() {
    }

    /**
     * Summarizes values[from..to) with the given function. Numbers take part in every function
     * but count, which counts every non-empty value; an error among the values is the result of
     * the numeric functions. No numbers give 0 for sum, count numbers and max/min, #DIV/0! for
     * average, variance and deviation.
     */
    public static Object aggregate(int kind, List<?> values, int from, int to) {
        int nonEmpty = 0;
        int n = 0;
        double sum = 0;
        double product = 1;
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        FormulaCommonError error = null;
        for (int i = from; i < to; i++) {
            Object v = values.get(i);
            if (v == null || (v instanceof String && ((String) v).length() == 0)) {
                continue;
            }
            nonEmpty++;
            if (v instanceof FormulaCommonError) {
                if (error == null) {
                    error = (FormulaCommonError) v;
                }
                continue;
            }
            if (!(v instanceof Number)) {
                continue;
            }
            double d = ((Number) v).doubleValue();
            n++;
            sum += d;
            product *= d;
            max = Math.max(max, d);
            min = Math.min(min, d);
        }
        if (kind == 1) {
            return Double.valueOf(nonEmpty);
        }
        if (error != null) {
            return error;
        }
        switch (kind) {
            case 0:
                return Double.valueOf(sum);
            case 2:
                return n == 0 ? FormulaCommonError.getError(8) : Double.valueOf(sum / n);
            case 3:
                return Double.valueOf(n == 0 ? 0 : max);
            case 4:
                return Double.valueOf(n == 0 ? 0 : min);
            case 5:
                return Double.valueOf(n == 0 ? 0 : product);
            case 6:
                return Double.valueOf(n);
            case 7:
            case 8:
            case 9:
            case 10: {
                boolean population = kind == 8 || kind == 10;
                int divisor = population ? n : n - 1;
                if (divisor <= 0) {
                    return FormulaCommonError.getError(8);
                }
                double mean = sum / n;
                double squares = 0;
                for (int i = from; i < to; i++) {
                    Object v = values.get(i);
                    if (v instanceof Number) {
                        double dev = ((Number) v).doubleValue() - mean;
                        squares += dev * dev;
                    }
                }
                double variance = squares / divisor;
                return Double.valueOf(kind <= 8 ? Math.sqrt(variance) : variance);
            }
            default:
                return Double.valueOf(sum);
        }
    }

    /**
     * Whether the table uses the classic layout, each row field in a column of its own (the
     * table setting the file reader stores in flag bit 25).
     */
    public static boolean isTabularLayout(RowModel model) {
        return model != null && model.isFlag25();
    }
}
