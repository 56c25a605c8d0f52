/*
 * Fills a run of series slots by projecting a progression from the sample slots already in it.
 * fillObjects reads each sample's lastValue. It then either fits a least-squares line (seriesType
 * 9 and above, with 10 fitting on a log scale) or uses a common step, and writes series objects
 * and flag codes into the parallel values and flags arrays. createValue then produces successive
 * values by adding step to a running total, or returns cachedObject once that is a Number.
 */
package emo.ss.model.fill;

import emo.commonkit.ConstantPool;

public class AdditiveSeries extends SeriesBase {
    protected AdditiveSeries(double baseValue) {
        this.lastValue = baseValue;
    }

    @Override
    protected void fillObjects(Object[] values, byte[] flags, int start, int end) {
        // In trend modes the run is widened backwards over slots flagged 2, so they join the fit.
        if (FillOperation.seriesType >= 9) {
            while (start > 0 && flags[start - 1] == 2) {
                --start;
            }
        }
        int[] indices = this.collectIndexes(flags, start, end);
        int length = indices.length;
        // A single sample gives no line or step, so the slots are left as they are.
        if (length < 2) {
            return;
        }
        double[] baseVals = new double[length];
        for (int i = 0; i < length; ++i) {
            // Indices are relative to start, so start is added back when reading the sample
            // objects.
            baseVals[i] = ((SeriesBase)values[indices[i] + start]).lastValue;
        }
        if (FillOperation.seriesType >= 9) {
            double[] fit;
            double intercept;
            double slope;
            boolean logScale = FillOperation.seriesType == 10;
            // fitLine returns null only on a log fit with a zero or negative sample; the run then
            // becomes the constant 0, with every slot pointing at this and flagged 8.
            if ((fit = TrendFill.fitLine(indices, baseVals, logScale, length)) == null) {
                intercept = 0.0;
                this.cachedObject = FillOperation.toCellValue(intercept);
                for (int i = start; i <= end; ++i) {
                    values[i] = this;
                    flags[i] = 8;
                }
                return;
            }
            intercept = fit[0];
            slope = fit[1];
            if (logScale) {
                // The fit is y = intercept·slope^x with x counted from start, and multiplying
                // end−start times moves it to the fitted value at end: intercept 2, slope 3, start
                // 0, end 2 gives 18. MultiplicativeSeries multiplies before returning, so its
                // first value is the one after end.
                if (!valuesEqual(slope, 1.0)) {
                    for (int i = start; i < end; ++i) {
                        intercept *= slope;
                    }
                    MultiplicativeSeries ser = new MultiplicativeSeries(intercept, slope);
                    for (int i = start; i <= end; ++i) {
                        values[i] = ser;
                        flags[i] = 5;
                    }
                    return;
                }
            } else if (slope != 0.0) {
                this.fillSeriesRange(values, flags, start, end, intercept, slope);
                return;
            }
            // A flat fit (ratio 1 on the log scale, slope 0 otherwise) makes every slot repeat the
            // intercept.
            this.cachedObject = FillOperation.toCellValue(intercept);
            for (int i = start; i <= end; ++i) {
                values[i] = this;
                flags[i] = 8;
            }
            return;
        }
        double step = this.computeStepDouble(baseVals, indices);
        int lastIdx = indices[length - 1] + start;
        // When computeStepDouble returns Double.MAX_VALUE no step is used; the samples are fitted
        // with a linear least-squares line instead, and a zero slope clears the range.
        if (step != Double.MAX_VALUE) {
            if (step == 0.0) {
                this.markIndexes(values, flags, indices, start);
                return;
            }
            // Contiguous samples have indices 0..length−1, so indices 0,1,2 give 2 on both sides;
            // indices 0 and 2 give 1 against 2, and that gapped run is filled from the indices
            // with lastSum.
            if (length - 1 != lastIdx - start) {
                this.fillFromIndexes(values, flags, indices, start, this.lastSum);
                return;
            }
        } else {
            double[] fit = TrendFill.fitLine(indices, baseVals, false, length);
            if ((step = fit[1]) == 0.0) {
                this.clearRange(values, flags, start, lastIdx);
                return;
            }
            this.fillSeriesRange(values, flags, start, lastIdx, fit[0], step);
            return;
        }
        this.fillSeriesRange(values, flags, start, lastIdx, baseVals[0], step);
    }

    @Override
    protected Object createValue(boolean applyToSeries, Object extra, int index) {
        if (this.cachedObject instanceof Number) {
            return this.cachedObject;
        }
        // With extra, each indexed slot of the double array keeps its own running value instead of
        // the shared lastValue.
        double nextValue = extra == null ? (this.lastValue += this.step) : (((double[])extra)[index] += this.step);
        if (Double.isInfinite(nextValue)) {
            this.cachedObject = ConstantPool.internLong((long)0L);
            return this.cachedObject;
        }
        Object cellValue = FillOperation.toCellValue(nextValue);
        if (applyToSeries) {
            this.cachedObject = cellValue;
        }
        return cellValue;
    }

    @Override
    protected boolean isSameSeries(SeriesBase other) {
        return true;
    }
}
