package emo.filter.model;

import com.android.a.a.g;

/**
 * Read-only view of one filter condition; getMatchAll is boxed while the other flags are
 * primitives.
 */
public interface FilterCriteria {
    public byte getMode();

    public byte getKind();

    public String getName();

    public float getThreshold();

    public g getRule();

    public String getValue();

    public int getIndex();

    public int getCount();

    public float getRatio();

    public int getLimit();

    public boolean isIgnoreCase();

    public boolean isStrict();

    public boolean isEnabled();

    public Boolean getMatchAll();
}
