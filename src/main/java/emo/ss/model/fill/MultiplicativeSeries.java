/*
 * Geometric form of AdditiveSeries: createValue multiplies the running lastValue by the ratio held
 * in step, ignoring the extra array and never caching a finite value, so each call returns the
 * next term; an overflow becomes a cached interned 0.
 */
package emo.ss.model.fill;

import emo.commonkit.ConstantPool;

public class MultiplicativeSeries extends AdditiveSeries {
    protected MultiplicativeSeries(double baseValue, double ratio) {
        super(baseValue);
        this.step = ratio;
    }

    @Override
    protected Object createValue(boolean applyToSeries, Object extra, int index) {
        if (this.cachedObject instanceof Number) {
            return this.cachedObject;
        }
        double nextValue = this.lastValue * this.step;
        this.lastValue = nextValue;
        if (Double.isInfinite(nextValue)) {
            this.cachedObject = ConstantPool.internLong((long)0L);
            return this.cachedObject;
        }
        return FillOperation.toCellValue(nextValue);
    }
}
