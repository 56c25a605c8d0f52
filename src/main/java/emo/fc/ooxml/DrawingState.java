/*
 * Holds the mutable state of one drawing as public fields, with no methods or behaviour of its
 * own. Callers read and write the fields directly. The collection fields use Vector, so single
 * calls on them are synchronized, and they start out null.
 */
package emo.fc.ooxml;

import emo.doc.model.AttributeSet2;
import emo.commonkit.link.FileLink;
import emo.fc.html.ParaState;
import emo.style.PageStyle;
import emo.wp.model.WpElement;

import java.util.Vector;

public class DrawingState {
    public int index;
    public boolean locked;
    public FileLink border;
    public AttributeSet2 style;
    public boolean rotated;
    public Vector<Long> ids;
    public PageStyle fill;
    public PageStyle range;
    public Vector<Boolean> states;
    public int zOrder;
    public int left;
    public ParaState cell;
    public Vector<ParaState> cells;
    public boolean hidden;
    public float scaleX;
    public float scaleY;
    public boolean selected;
    public AttributeSet2 baseStyle;
    public int top;
    public int start;
    public int end;
    public WpElement element;
    public boolean modified;
}
