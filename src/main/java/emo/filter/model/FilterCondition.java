/*
 * Holds one set of filter settings behind the FilterCriteria getters, filled in through setters,
 * and can fold a second condition into itself with mergeFrom. Merging keeps a setting only while
 * both conditions agree. Otherwise booleans fall to false, threshold, index, limit and ratio fall
 * to -1, and rule and value fall to null. After several merges, each such field holds either the
 * shared value or its marker for mixed input. Mode, kind, count, start, name and column index are
 * never touched by merging.
 */
package emo.filter.model;

import com.android.a.a.g;

public class FilterCondition implements FilterCriteria {
    private byte mode;
    private byte kind;
    private float threshold;
    private g rule;
    private int index;
    private String value;
    private boolean ignoreCase;
    private boolean strict;
    private int count;
    private float ratio;
    private int limit;
    private int start;
    private String name;
    private boolean matchAll;
    private boolean enabled;
    private int columnIndex;

    /**
     * Threshold starts at 10 and limit at the -1 marker, while index and ratio start at 0, not -1,
     * so a fresh condition counts them as set when merging.
     */
    public FilterCondition() {
        this.threshold = 10.0f;
        this.limit = -1;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRule(g colorValue) {
        this.rule = colorValue;
    }

    /**
     * Once a field holds its marker it stays there, because the marker check skips the comparison.
     * Example: threshold 10 merged with 12 becomes -1, and a later merge with 10 leaves it at -1.
     * Booleans true and false give false, while two true values stay true. The rule is compared by
     * reference and the value with equals.
     */
    public void mergeFrom(FilterCondition filterCondition) {
        if (this.matchAll != filterCondition.getMatchAll().booleanValue()) {
            this.matchAll = false;
        }
        if (this.ignoreCase != filterCondition.isIgnoreCase()) {
            this.ignoreCase = false;
        }
        if (this.strict != filterCondition.isStrict()) {
            this.strict = false;
        }
        if (this.enabled != filterCondition.isEnabled()) {
            this.enabled = false;
        }
        if (this.threshold != -1.0f && this.threshold != filterCondition.getThreshold()) {
            this.threshold = -1.0f;
        }
        if (this.rule != null && this.rule != filterCondition.getRule()) {
            this.rule = null;
        }
        // A null value on this side is already the marker; a null on the other side makes equals
        // false and clears this one.
        if (this.value != null && !this.value.equals(filterCondition.getValue())) {
            this.value = null;
        }
        if (this.index != -1 && this.index != filterCondition.getIndex()) {
            this.index = -1;
        }
        if (this.limit != -1 && this.limit != filterCondition.getLimit()) {
            this.limit = -1;
        }
        if (this.ratio != -1.0f && this.ratio != filterCondition.getRatio()) {
            this.ratio = -1.0f;
        }
    }

    public void setName(String s) {
        this.name = s;
    }

    public void setMatchAll(boolean b) {
        this.matchAll = b;
    }

    @Override
    public Boolean getMatchAll() {
        return Boolean.valueOf(this.matchAll);
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    @Override
    public boolean isIgnoreCase() {
        return this.ignoreCase;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isStrict() {
        return this.strict;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public float getThreshold() {
        return this.threshold;
    }

    @Override
    public g getRule() {
        return this.rule;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public int getLimit() {
        return this.limit;
    }

    @Override
    public float getRatio() {
        return this.ratio;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    public int getStart() {
        return this.start;
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

    @Override
    public byte getKind() {
        return this.kind;
    }

    @Override
    public byte getMode() {
        return this.mode;
    }
}
