package emo.fc.convert;

import emo.commonkit.MeasureUtil;

/**
 * Unit scales for the anchors and bounds of drawing records (RecordParser.readBounds,
 * readFrame, readPadding). Model coordinates are screen pixels (MeasureUtil.pixelsPerPoint to
 * the point). Presentation records (mode 3) store master units, 576 to the inch or 8 to the
 * point, and are divided by coordinateDivisor; Word records (mode 2) store twips, 20 to the
 * point, and are multiplied by coordinateFactor. The same pair of units sets the minimum line
 * widths in MetafileWriter (1/8 point for device 3, 1/20 point for device 2).
 */
public final class Records {

    private Records() {
    }

    /** Master units per pixel: a presentation coordinate divided by this gives pixels. */
    // choice: mode 3 read as master units (8 per point), from MetafileWriter's deviceType 3 width
    public static final float coordinateDivisor = 8f / MeasureUtil.pixelsPerPoint;

    /** Pixels per twip: a Word coordinate multiplied by this gives pixels. */
    // choice: mode 2 read as twips (20 per point), from MetafileWriter's deviceType 2 width
    public static final float coordinateFactor = MeasureUtil.pixelsPerPoint / 20f;
}
