package emo.ss1.attr;

import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula2.FormulaEvaluator;

/**
 * Shared state of the sheet's content writers: the formula evaluators that the sheet code and the
 * cell iterators share, reset when an edit session ends, and the int-array helpers that keep
 * parallel id and position lists in step.
 */
public class ShapeContentWriter {

    /** The shared text-formula evaluator; built on first use, dropped by reset(). */
    private static FormulaEvaluator instance;

    /** The shared text-formula evaluator (one per process, rebuilt after reset()). */
    public static synchronized FormulaEvaluator getInstance() {
        if (instance == null) {
            instance = new FormulaEvaluator();
        }
        return instance;
    }

    /** The cell formula evaluator of the registered model services. */
    public static CellFormulaEvaluator getEvaluator() {
        return ModelServices.getFormulaParser();
    }

    /**
     * Drops the shared text-formula evaluator with its caches, so that the next edit session
     * starts from a fresh one.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.clearCaches();
            instance = null;
        }
    }

    /** A copy of array with value put at index (0..length); a null array counts as empty. */
    public static int[] insert(int[] array, int value, int index) {
        int length = array == null ? 0 : array.length;
        if (index < 0 || index > length) {
            index = length;
        }
        int[] result = new int[length + 1];
        if (index > 0) {
            System.arraycopy(array, 0, result, 0, index);
        }
        result[index] = value;
        if (index < length) {
            System.arraycopy(array, index, result, index + 1, length - index);
        }
        return result;
    }

    /** A copy of array without the element at index; the array itself when index is outside it. */
    public static int[] remove(int[] array, int index) {
        if (array == null || index < 0 || index >= array.length) {
            return array;
        }
        int[] result = new int[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }
}
