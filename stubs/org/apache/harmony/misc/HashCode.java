/*
 * Folds appended values into one hash, starting from 1: each step is hash * 31 + value.
 */
package org.apache.harmony.misc;

/* Stands in for the graphics port's hash-code builder (Harmony's org.apache.harmony.misc.HashCode): combines field values into one hash. */
public final class HashCode {

    private int hash = 1;

    public HashCode append(int value) {
        hash = hash * 31 + value;
        return this;
    }

    public HashCode append(long value) {
        return append((int) (value ^ (value >>> 32)));
    }

    public HashCode append(float value) {
        return append(Float.floatToIntBits(value));
    }

    public HashCode append(double value) {
        return append(Double.doubleToLongBits(value));
    }

    public HashCode append(boolean value) {
        return append(value ? 1231 : 1237);
    }

    public HashCode append(Object value) {
        return append(value == null ? 0 : value.hashCode());
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
