package emo.fc.convert;

import emo.drawing.shape.ObjectContainer;

/**
 * The placement values read from the records of one shape: its anchor, its frame, the bounds of
 * a group's children, its flips, and the values kept for later when they cannot be applied at
 * once. The anchor is in cells and offsets within them when the shape is anchored to a sheet.
 */
public class Bounds {
    /** The rectangle RecordParser.readBounds reads from a group's OfficeArtFSPGR record (its children's coordinate space). */
    public float anchorLeft;
    public float anchorTop;
    public float anchorRight;
    public float anchorBottom;

    /** The frame of the shape. */
    public float left;
    public float top;
    public float right;
    public float bottom;

    /** The coordinate space of a group's children. */
    public float childLeft;
    public float childTop;
    public float childRight;
    public float childBottom;

    /** The cell anchor of a shape on a sheet: its cells and the offsets within them. */
    public int id;
    public int leftColumn;
    public int topRow;
    public int rightColumn;
    public int bottomRow;
    public float leftOffset;
    public float topOffset;
    public float rightOffset;
    public float bottomOffset;

    /** Frame values kept when they are not applied to the shape at once. */
    public int filterType;
    public int rotateFrame;
    public int reserved3;
    public int adjustX;
    public float sweepFrame;
    public float imageOpacity;
    public float adjustY;
    public float reserved4;
    public float scale;
    /** The rotation of a group, in degrees, kept for laying it out on the sheet. */
    public float rotation;

    public int shapeId;
    public boolean flipH;
    public boolean flipV;
    public boolean isGroup;

    /** True when the shape is finished after its container is read. */
    public boolean deferred;
    public ObjectContainer group;
    public ObjectContainer container;
    public ShapeStyle properties;
    public ShapeStyle style;
}
