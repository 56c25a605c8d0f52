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

    // The members below are the slots of the text attributes that MainApp hands out for action 52
    // (read by com.syrotro.ui.control.WPTextAttributeCtl, ShapeTextCtl and SSFormatAttributeCtl):
    // 0 size, 1 font name, 2 colour, 3..6 bold, italic, underline, strikeout, 7 alignment,
    // 8 column count, 9 style name, 10 line spacing, 12 vertical alignment. They are the getters
    // above by type and by what FilterCondition keeps: the threshold starts at 10 (a font size),
    // the value and the ratio are merged over a selection like the font name and line spacing.
}
