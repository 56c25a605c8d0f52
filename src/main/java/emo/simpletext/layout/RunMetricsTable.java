/*
 * Keeps per-offset pairs of values in parallel arrays indexed 0..count-1. put adds or updates an
 * entry by offset. expand redistributes extra length across entries and marks them adjusted, and
 * the sum and lookup methods read the pairs back. Offsets are stored as int, and lookups are
 * linear scans.
 */
package emo.simpletext.layout;

public class RunMetricsTable {
    protected short count;
    protected int[] offsets = new int[10];
    protected float[] ascents = new float[10];
    protected float[] descents = new float[10];
    protected boolean[] adjusted = new boolean[10];

    /**
     * A negative ascent adds half its magnitude; otherwise the entry adds descent/2 minus ascent.
     * Example: entries (asc -4) and (asc 1, desc 6) sum 2 + 2 = 4.
     */
    public float getTotalMargin() {
        float sum = 0;
        for (int i = 0; i < count; i++) {
            if (ascents[i] < 0) {
                sum += Math.abs(ascents[i]) / 2F;
                continue;
            }
            sum += descents[i] / 2F - ascents[i];
        }
        return sum;
    }

    /**
     * Example: with defaultSpacing 4, an entry with ascent -2 gives 6, one with ascent 1 and
     * descent 5 gives 4, and a missing pos returns 4.
     */
    public float getSpacingAt(long pos, float defaultSpacing) {
        int index = indexOf(pos);
        if (index >= 0) {
            float trueSpacing = ascents[index] < 0 ? defaultSpacing - ascents[index]
                    : descents[index] - ascents[index];
            return trueSpacing;
        }
        return defaultSpacing;
    }

    /**
     * 计算给定区域内已调整的宽度.
     *
     * @param start 开始
     * @param end   结束
     * @return 给定区域内已调整的宽度
     */
    public float sumWidthInRange(long start, long end) {
        // Only adjusted entries with offsets in [start, end) count: the descent's magnitude when
        // the ascent is negative, otherwise the ascent.
        float sum = 0;
        for (int i = 0; i < count; i++) {
            if (offsets[i] >= start && offsets[i] < end) {
                if (adjusted[i]) {
                    sum += ascents[i] < 0 ? Math.abs(descents[i]) : ascents[i];
                }
                continue;
            }
        }
        return sum;
    }

    public int indexOf(long pos) {
        for (int i = 0; i < count; i++) {
            if (offsets[i] == pos) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scales each entry's share by extend/width. Example: ascent -4, width 100 and extend 50 set
     * descent to -1 and ascent to -3. Non-negative entries grow only while descent/2 exceeds the
     * ascent. width 0 would divide by zero.
     */
    public void expand(float width, float extend) {
        for (int i = 0; i < count; i++) {
            if (ascents[i] < 0) {
                descents[i] = ascents[i] / 2F / width * extend;
                ascents[i] -= descents[i];
                adjusted[i] = true;
                continue;
            }
            if (descents[i] / 2F - ascents[i] > 0) {
                ascents[i] += (descents[i] / 2F - ascents[i]) / width * extend;
                adjusted[i] = true;
            }
        }
    }

    /**
     * An existing offset is updated in place without touching its adjusted flag. A new one is
     * appended, and full arrays grow to count+5 (10 becomes 15).
     */
    public void put(long pos, float desc, float asc) {
        int index = indexOf(pos);
        if (index >= 0) {
            offsets[index] = (int) pos;
            descents[index] = desc;
            ascents[index] = asc;
            return;
        }
        index = count;
        if (index >= offsets.length) {
            int size = index + 5;
            int[] nofst = new int[size];
            System.arraycopy(offsets, 0, nofst, 0, index);
            offsets = nofst;
            float[] vals = new float[size];
            System.arraycopy(ascents, 0, vals, 0, index);
            ascents = vals;
            vals = new float[size];
            System.arraycopy(descents, 0, vals, 0, index);
            descents = vals;
            boolean[] bos = new boolean[size];
            System.arraycopy(adjusted, 0, bos, 0, index);
            adjusted = bos;
        }
        offsets[index] = (int) pos;
        descents[index] = desc;
        ascents[index] = asc;
        count++;
    }

    /**
     * Zeroes only the used slots; the arrays keep their capacity.
     */
    public void clear() {
        for (int i = 0; i < count; i++) {
            offsets[i] = 0;
            ascents[i] = 0;
            descents[i] = 0;
            adjusted[i] = false;
        }
        count = 0;
    }

    public void removeFrom(long pos) {
        short count = this.count;
        for (int i = 0; i < count; i++) {
            if (offsets[i] >= pos) {
                offsets[i] = 0;
                ascents[i] = 0;
                descents[i] = 0;
                adjusted[i] = false;
                this.count--;
                continue;
            }
        }
    }

    public void removeBefore(long pos) {
        short count = this.count;
        for (int i = 0; i < count; i++) {
            if (offsets[i] <= pos && descents[i] != 0 && ascents[i] == 0) {
                offsets[i] = 0;
                ascents[i] = 0;
                descents[i] = 0;
                adjusted[i] = false;
                continue;
            }
            this.count = (short) (i + 1);
        }
    }

    /**
     * True only when some entry has a non-zero ascent; entries holding only descents do not count.
     */
    public boolean hasValues() {
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (ascents[i] != 0) {
                return true;
            }
        }
        return false;
    }

    public float getValueAt(long pos) {
        for (int i = 0; i < count; i++) {
            if (offsets[i] == pos) {
                return ascents[i];
            }
        }
        return 0;
    }

    /**
     * After this, every other method would dereference null arrays, so the table must not be used
     * again.
     */
    public void release() {
        offsets = null;
        ascents = null;
        descents = null;
        adjusted = null;
    }

    /**
     * Returns the live array; only the first size() slots are meaningful.
     */
    public int[] getOffsets() {
        return offsets;
    }

    /**
     * Returns the live ascents array, not a copy.
     */
    public float[] getValues() {
        return ascents;
    }

    public short size() {
        return count;
    }
}
