/*
 * Keeps a connector line of two to four points tied to a rectangular frame, and lays out the line
 * and the frame again when the shape is created, copied, resized, rescaled or has a point dragged.
 * Each point is an even/odd pair in adjustValues, held in frame units relative to the bounds;
 * setPoint writes these pairs and mirrors them along a flipped axis, and getHandlePoints reads
 * them back as coordinates. The field type (1 to 4) sets the point count and picks the helper each
 * entry point calls: adjustHandle and moveBy send drags to layoutAxis, layoutEndpoints or
 * layoutCurve, while layoutInBounds and rescale go to layoutPolyline, layoutElbow or
 * layoutStraight. A point drag measures against the snapshot that cacheHandles stores in
 * controlPoints, with offsetX and offsetY reset to zero, so cacheHandles has to run first.
 * buildShape turns the current points into the shapes handed out for drawing, and getBytes appends
 * this class's settings after the superclass record.
 */
package emo.elbow;

import com.android.a.a.ac;
import com.android.a.a.ag;
import com.android.a.a.d.a;

import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import app.doors.Host;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.editor.control.EditableObject;

/**
 * Extends ShapeObject. flipX and flipY belong to the whole frame. flipX2 and flipY2 are set from
 * which side of a reference point a dragged point lies on, and most layout code reads them
 * together in the form !flipX ? flipX2 : !flipX2. That expression gives the side in unflipped
 * terms, so one placement rule serves both a flipped and an unflipped frame.
 */
public class Connector2 extends ShapeObject {

    /**
     * When set on any type but 1, buildShape adds a pair at the last point's x running from
     * boundTop to boundBottom. halfWidth returns this flag, and setType turns it on for some shape
     * codes.
     */
    boolean fixedLength;
    /**
     * Only stored, copied, serialized and returned by halfHeight; none of the layout code here
     * reads it.
     */
    boolean locked3;
    /**
     * Distance from the frame's top edge to the last point in most vertical placements (boundTop =
     * y - padding), and the inset of the end from a side edge in the type-1 layouts. At 160 dpi it
     * starts at 160 * 0.32 / 2.54, about 20.2 pixels.
     */
    float padding = (float) (MeasureUtil.screenDpi * 0.32 / 2.54);
    /**
     * Only stored, copied, serialized and returned by getMode.
     */
    int mode;
    /**
     * Side flags for the line relative to the frame. Layout helpers rewrite them on each drag,
     * getBytes writes them as 1 or 0, and initDefaults sets flipY2 for types 1 to 4.
     */
    boolean flipX2;
    boolean flipY2;
    /**
     * When set, the types 2 and 3 layouts keep arrowSize, instead of zero, between the bend and
     * the end. The type-4 layouts and copies use arrowSize instead of their 40-unit gap.
     */
    boolean hasArrow;
    /**
     * Horizontal gap between the last point and the near side edge of the frame in the elbow
     * layouts (boundLeft = x + spacing, or x - spacing - width). At 160 dpi it starts at about
     * 13.2 pixels. The type-1 layouts use it along the other axis.
     */
    float spacing = (float) (MeasureUtil.screenDpi * 0.21 / 2.54);
    float arrowSize;
    /**
     * Layout kind from 1 to 4, assigned by setType and setType2; adjustAfterOpen turns any other
     * value into 1. It sets getPointCount, the slot layout of adjustValues and the helper that
     * every dispatcher picks.
     */
    int type;
    /**
     * When set, buildShape also adds the bounds rectangle to outline. isVisible2 returns it, while
     * isVisible always reports false.
     */
    boolean visible = true;
    /**
     * baseSize and savedSize both start at screenDpi. setType2 uses baseSize as the width and
     * savedSize as the type-1 height, then stores the height it chose back into savedSize.
     */
    transient float baseSize;
    transient float savedSize = baseSize = MeasureUtil.screenDpi;
    /**
     * Drag deltas summed since cacheHandles reset them to zero. A resize target is the cached
     * point plus these offsets, and the resize helpers rebase them after clamping.
     */
    transient double offsetX;
    transient double offsetY;
    /**
     * Fraction along the start-to-end span where the middle point sits: along x for type 3, along
     * y for type 4. setType2 seeds 0.78 or 0.5. Drags with no snap angle reuse the value, and
     * snapped drags compute it again. copyFrom only takes it from a source of the same type.
     */
    private double ratio;
    /**
     * displayShape is created and filled by buildShape and returned by getBaseShape. outlineShape
     * is created lazily by getSelectionShape and dropped by clone.
     */
    transient com.android.a.a.d.i displayShape;
    transient com.android.a.a.d.i outlineShape;
    /**
     * Set by layoutInBounds and cleared by rescale. While it is set, getScaleX and getScaleY
     * return the raw width and height instead of the superclass values.
     */
    transient boolean dirty;
    /**
     * For type 1, true while the first two cached points share an x, i.e. the segment is vertical.
     * cacheHandles sets it, and layoutAxis flips it whenever a drag switches the segment to the
     * other axis.
     */
    transient boolean straight;
    /**
     * Snap-angle selector read by getAngleDegrees.
     */
    int angleIndex;
    /**
     * Snapshot of the handle positions taken by cacheHandles. It is null until the first call and
     * is allocated once, with the point count of that call. The drag helpers measure against it,
     * and layoutEndpoints writes a mirrored end back into entry 2.
     */
    transient com.android.a.a.d.n[] controlPoints;

    public Connector2() {
        // type stays 0 here until setType or setType2 gives it a value, so getPointCount reports 2
        // until then.
        this.setFillIndex(0);
        this.setStartIndex(0);
        this.joinStyle = 0;
    }

    /**
     * Lays out types 2 and 3 again when point pointIdx is dragged to (targetX, targetY). If
     * pointIdx is 0 the start moves and the far end stays. If pointIdx is 1 on type 3 the bend
     * moves. Otherwise the end moves and takes the frame with it. Each case writes the points it
     * derives and moves the frame while keeping its width and height. The shared tail then stores
     * the dragged point against the new bounds.
     */
    private final void layoutEndpoints(double targetX, double targetY, int pointIdx) {
        // -1 means no snap. Otherwise the sign may be flipped below, so that tan follows the
        // quadrant of the drag.
        int angleDeg = this.getAngleDegrees();
        double resultX;
        if (pointIdx == 0) {
            int anchorIdx;
            // The fixed far end is point 1 for two-point type 2 and point 2 for three-point type
            // 3.
            if (this.type == 2) {
                anchorIdx = 1;
            } else {
                anchorIdx = 2;
            }
            double prevX = this.controlPoints[anchorIdx].a();
            double prevY = this.controlPoints[anchorIdx].b();
            // For type 2 the middle point and the far end are the same point 1.
            double midX = this.controlPoints[1].a();
            double midY = this.controlPoints[1].b();
            boolean rightSide = targetX > prevX;
            // Records which side of the far end the start now lies on, read the other way round
            // while the frame itself is flipped.
            this.flipX2 = !this.flipX ? targetX > prevX : targetX < prevX;
            this.flipY2 = !this.flipY ? targetY > prevY : targetY < prevY;
            if (angleDeg != -1) {
                // The angle is negated when targetY <= midY with the start right of the far end,
                // or targetY > midY with the start left of it, so the slope keeps pointing from
                // the start toward the far end.
                if (targetY <= midY && rightSide || targetY > midY && !rightSide) {
                    angleDeg = -angleDeg;
                }
                if (this.type == 3) {
                    // Type 3 keeps the bend at midY and slides it along x so the start-to-bend
                    // segment has the snap angle. With 45 degrees, midY 100 and targetY 150, midX
                    // = -50 / 1 + targetX, i.e. 50 to the left of the start.
                    midX = (midY - targetY) / Math.tan(angleDeg * 3.141592653589793 / 180.0) + targetX;
                } else {
                    // Type 2 keeps the end's x and moves its y onto the snapped line at bendY. The
                    // frame comes along so the end stays padding from boundTop, which makes the
                    // stored fraction padding / height.
                    double bendY = (midX - targetX) * Math.tan(angleDeg * 3.141592653589793 / 180.0) + targetY;
                    this.boundTop = (float) (bendY - this.padding);
                    this.boundBottom = this.boundTop + this.height;
                    double frac = (bendY - this.boundTop) / this.height;
                    this.setPoint(anchorIdx * 2 + 1, (int) (this.frameHeight * frac));
                }
            } else {
                // With no snap the bend keeps its saved fraction of the span from the start. Ratio
                // 0.78 with the start at 0 and the end at 100 puts it at 78.
                midX = targetX + (prevX - targetX) * this.ratio;
            }
            if (this.type == 3) {
                double space;
                if (this.hasArrow) {
                    space = this.arrowSize;
                } else {
                    space = 0.0;
                }
                // Keeps the far end at least space beyond the bend on the side away from the
                // start, pushing the end outward when the bend would reach or pass it.
                if (!rightSide && midX > prevX - space) {
                    prevX = midX + space;
                } else if (rightSide && midX < prevX + space) {
                    prevX = midX - space;
                }
            }
            // The frame sits spacing past the far end, on the side away from the start, and keeps
            // its width.
            this.boundLeft = (float) (rightSide ? prevX - this.spacing - this.width : this.spacing + prevX);
            this.boundRight = this.boundLeft + this.width;
            if (this.type == 3) {
                double frac = (midX - this.boundLeft) / this.width;
                this.setPoint(2, (int) (this.frameWidth * frac));
            }
            // Slot anchorIdx * 2 holds the far end's x: slot 2 for type 2, slot 4 for type 3.
            this.setPoint(anchorIdx * 2, (int) ((prevX - this.boundLeft) / this.width * this.frameWidth));
            resultX = targetX;
        } else if (this.type != 2 && pointIdx != 2) {
            double startX = this.controlPoints[0].a();
            double startY = this.controlPoints[0].b();
            double endX = this.controlPoints[2].a();
            double endY = this.controlPoints[2].b();
            boolean leftSide = startX > targetX;
            // wasLeft is the side recorded before this step, so a bend crossing to the start's
            // other side can be told apart from one that stays.
            boolean wasLeft = !this.flipX ? this.flipX2 : !this.flipX2;
            this.flipX2 = !this.flipX ? startX > targetX : startX < targetX;
            if (angleDeg != -1) {
                // With a snap angle the bend's x is recomputed so the start-to-bend line has that
                // angle at targetY.
                targetX = startX - (startY - targetY) / Math.tan((startY <= targetY && leftSide || startY > targetY && !leftSide ? -angleDeg : angleDeg) * 3.141592653589793 / 180.0);
            }
            // With an arrow the end sits arrowSize beyond the bend, away from the start. Without
            // one, the end only follows the bend when passed on the same side. When the bend
            // crosses the start, the end is mirrored about the start and written into the
            // snapshot, so later steps of the same drag begin from the mirrored end.
            if (this.hasArrow) {
                double space = this.arrowSize;
                endX = (float) (leftSide ? targetX - space : space + targetX);
            } else if (wasLeft == leftSide) {
                if (leftSide && targetX < endX || !leftSide && targetX > endX) {
                    endX = targetX;
                }
            } else {
                endX = 2.0 * startX - endX;
                this.controlPoints[2].a(endX, endY);
            }
            this.boundLeft = (float) (leftSide ? endX - this.spacing - this.width : endX + this.spacing);
            this.boundRight = this.boundLeft + this.width;
            this.setPoint(0, (int) ((startX - this.boundLeft) / this.width * this.frameWidth));
            this.setPoint(4, (int) ((endX - this.boundLeft) / this.width * this.frameWidth));
            this.flipY2 = !this.flipY ? startY > targetY : startY < targetY;
            // The frame top follows the bend's y, and slot 5 below gives the end that same y, so
            // the bend and the end share a height.
            this.boundTop = (float) (targetY - this.padding);
            this.boundBottom = this.boundTop + this.height;
            this.setPoint(1, (int) ((startY - this.boundTop) / this.height * this.frameHeight));
            this.setPoint(5, (int) ((targetY - this.boundTop) / this.height * this.frameHeight));
            // Saves the bend's fraction for later layouts without a snap: start 100, bend 160 and
            // end 200 give (160 - 100) / (200 - 100) = 0.6.
            this.ratio = (targetX - startX) / (endX - startX);
            resultX = targetX;
        } else {
            double startX = this.controlPoints[0].a();
            double startY = this.controlPoints[0].b();
            // resultX starts as point 1's cached x, which is the end itself for type 2 and the
            // bend for type 3.
            resultX = this.controlPoints[1].a();
            boolean leftSide = startX > targetX;
            this.flipX2 = !this.flipX ? startX > targetX : startX < targetX;
            this.flipY2 = !this.flipY ? startY > targetY : startY < targetY;
            double bendX;
            if (angleDeg != -1) {
                if (startY <= targetY && leftSide || startY > targetY && !leftSide) {
                    angleDeg = -angleDeg;
                }
                // With a snap, resultX becomes the x where the start's angled line reaches
                // targetY. At 45 degrees with the start at (0, 0) and targetY 80, that is 80 (or
                // -80 with the negated angle). Type 2 puts the end there. Type 3 puts the bend
                // there and lets the end follow the pointer.
                resultX = startX - (startY - targetY) / Math.tan(angleDeg * 3.141592653589793 / 180.0);
                if (this.type == 2) {
                    bendX = resultX;
                } else {
                    bendX = resultX;
                    resultX = targetX;
                }
            } else {
                bendX = resultX;
                resultX = targetX;
            }
            if (this.type == 3) {
                if (angleDeg == -1) {
                    // Without a snap, type 3 places the bend at the saved ratio between the start
                    // and the new end.
                    bendX = startX + (resultX - startX) * this.ratio;
                }
                double space;
                if (this.hasArrow) {
                    space = this.arrowSize;
                } else {
                    space = 0.0;
                }
                // Holds the end at least space beyond the bend, away from the start.
                if (!leftSide && resultX - space < bendX) {
                    resultX = bendX + space;
                } else if (leftSide && resultX + space > bendX) {
                    resultX = bendX - space;
                }
            }
            // The frame moves to stay spacing beyond the end and padding from its y, keeping its
            // size.
            this.boundLeft = (float) (leftSide ? resultX - this.spacing - this.width : this.spacing + resultX);
            this.boundRight = this.boundLeft + this.width;
            if (this.type == 3) {
                this.setPoint(2, (int) ((bendX - this.boundLeft) / this.width * this.frameWidth));
            }
            this.boundTop = (float) (targetY - this.padding);
            this.boundBottom = this.boundTop + this.height;
            this.setPoint(0, (int) ((startX - this.boundLeft) / this.width * this.frameWidth));
            this.setPoint(1, (int) ((startY - this.boundTop) / this.height * this.frameHeight));
        }
        // Shared tail: stores the dragged point against the bounds chosen above. After a type-2
        // snap, resultX can differ from targetX.
        int idx = pointIdx * 2;
        this.setPoint(idx, (int) ((resultX - this.boundLeft) / this.width * this.frameWidth));
        this.setPoint(idx + 1, (int) ((targetY - this.boundTop) / this.height * this.frameHeight));
        // For type 3, unless the bend itself was dragged, the stored value of slot 5 (the end's y)
        // goes to setAdjustValue for slot 3, so the bend shares the end's height.
        if (this.type == 3 && pointIdx != 1) {
            this.setAdjustValue(3, this.adjustValues[5]);
        }
    }

    /**
     * Shared by layoutPolyline, layoutElbow and layoutStraight when bounds are kept (the rescale
     * path). It maps both global points and the frame's top-left into local units by subtracting
     * the pivot and dividing by the scale, keeps width and height, and hands the local points to
     * applyPoints. For example, gx1 210 with pivot x 10 and scaleX 2 gives localX1 100.
     */
    private final void layoutSegment(float gx1, float gy1, float gx2, float gy2, double scaleX, double scaleY, com.android.a.a.d.n pivot) {
        // A null pivot counts as the origin.
        double pivotX = pivot != null ? pivot.a() : 0.0;
        double pivotY = pivot != null ? pivot.b() : 0.0;
        float localX1 = (float)(((double)gx1 - pivotX) / scaleX);
        float localY1 = (float)(((double)gy1 - pivotY) / scaleY);
        float localX2 = (float)(((double)gx2 - pivotX) / scaleX);
        float localY2 = (float)(((double)gy2 - pivotY) / scaleY);
        this.boundLeft = (float)(((double)this.boundLeft - pivotX) / scaleX);
        this.boundTop = (float)(((double)this.boundTop - pivotY) / scaleY);
        this.boundsDirty = false;
        // Type 1 only: if flipX2 is set and the two y's differ, the segment is collapsed onto a
        // vertical line spacing left of the frame and flipX2 is cleared. The flipY2 case does the
        // same on a horizontal line spacing past the top edge.
        if (this.type == 1) {
            if (this.flipX2 && localY1 != localY2) {
                localX1 = this.boundLeft - this.spacing;
                this.boundLeft = localX1 + this.spacing;
                localX2 = localX1;
                this.flipX2 = false;
            }
            if (this.flipY2 && localX1 != localX2) {
                localY1 = this.boundTop - this.spacing;
                this.boundTop = localY1 + this.spacing;
                localY2 = localY1;
                this.flipY2 = false;
            }
        }
        this.boundRight = this.boundLeft + this.width;
        this.boundBottom = this.boundTop + this.height;
        // applyPoints is told the bounds are kept, so the type-4 bend offset is divided by scaleX.
        this.applyPoints(localX1, localY1, localX2, localY2, true, scaleX);
    }

    /**
     * Writes the first and last points into the slots of the current type and derives any middle
     * points. The end sits in slots 2-3 for types 1 and 2, 4-5 for type 3 and 6-7 for type 4,
     * matching getPointCount. Types outside 1 to 4 only get point 0. It ends by setting
     * needsRedraw, so the next getHandlePoints recomputes coordinates.
     */
    private final void applyPoints(float lx1, float ly1, float lx2, float ly2, boolean preserveBounds, double scale) {
        this.setPoint(0, (int)((lx1 - this.boundLeft) / this.width * this.frameWidth));
        this.setPoint(1, (int)((ly1 - this.boundTop) / this.height * this.frameHeight));
        switch (this.type) {
            case 1:
            case 2: {
                this.setPoint(2, (int)((lx2 - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(3, (int)((ly2 - this.boundTop) / this.height * this.frameHeight));
                break;
            }
            case 3: {
                // The type-3 bend takes the ratio of the x span from lx1, and its y from the
                // stored value of slot 5.
                this.setPoint(2, (int)((lx1 + (lx2 - lx1) * this.ratio - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(4, (int)((lx2 - this.boundLeft) / this.width * this.frameHeight));
                this.setPoint(5, (int)((ly2 - this.boundTop) / this.height * this.frameHeight));
                this.setPoint(3, this.adjustValues[5]);
                break;
            }
            case 4: {
                this.setPoint(6, (int)((lx2 - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(7, (int)((ly2 - this.boundTop) / this.height * this.frameHeight));
                double bendX;
                double offset;
                // Type 4 puts the shared x of points 1 and 2 three units right of the end when the
                // end is at or right of the start, and otherwise ten units right of the start.
                // When bounds are kept the offset is divided by scale, so 3 at scale 2 becomes
                // 1.5.
                if (lx2 >= lx1) {
                    bendX = lx2;
                    offset = 3.0;
                    if (preserveBounds) {
                        offset /= scale;
                    }
                } else {
                    bendX = lx1;
                    offset = 10.0;
                    if (preserveBounds) {
                        offset /= scale;
                    }
                }
                this.setPoint(2, (int)((bendX + offset - this.boundLeft) / this.width * this.frameWidth));
                // Point 1's y lies at ratio between the start and the end: ratio 0.5 with the
                // start at 0 and the end at 80 gives 40.
                this.setPoint(3, (int)((ly1 + (ly2 - ly1) * this.ratio - this.boundTop) / this.height * this.frameHeight));
                // Point 2 takes the stored values of slot 2 (point 1's x) and slot 7 (the end's
                // y). This keeps the middle segment at one x and the last segment at one y.
                this.setPoint(4, this.adjustValues[2]);
                this.setPoint(5, this.adjustValues[7]);
                break;
            }
        }
        this.needsRedraw = true;
    }

    /**
     * Type 1 layout for rescale and layoutInBounds. When bounds are kept it defers to
     * layoutSegment. Otherwise it forces the segment onto the axis the two points are closer to
     * along, and places the scaled frame around the end. For (0, 0) to (100, 30), dx 100 is at
     * least dy 30, so the end's y becomes 0.
     */
    private final void layoutPolyline(float gx1, float gy1, float gx2, float gy2, boolean preserveBounds, double scaleX, double scaleY, com.android.a.a.d.n pivot) {
        // Marks the path for the next buildShape to rebuild.
        this.pathDirty = true;
        if (preserveBounds) {
            this.layoutSegment(gx1, gy1, gx2, gy2, scaleX, scaleY, pivot);
        } else {
            // The deltas are truncated to int, and a tie counts as horizontal.
            int dx = (int)Math.abs(gx2 - gx1);
            int dy = (int)Math.abs(gy2 - gy1);
            float scaledPadding = (float)(this.padding * scaleY);
            float scaledWidth = (float)(this.width * scaleX);
            float scaledSpacing = (float)(this.spacing * scaleX);
            float scaledHeight = (float)(this.height * scaleY);
            if (dx >= dy) {
                if (gx2 > gx1) {
                    this.flipY2 = gy2 < gy1;
                    // Going right, the end sits scaledPadding inside the frame's right edge. The
                    // frame top is scaledSpacing past gy1 when gy2 >= gy1; otherwise its bottom
                    // edge is scaledSpacing short of gy1.
                    this.boundLeft = gx2 + (scaledPadding - scaledWidth);
                    this.boundTop = gy2 >= gy1 ? gy1 + scaledSpacing : gy1 - scaledSpacing - scaledHeight;
                } else {
                    this.flipX2 = true;
                    this.flipY2 = gy2 < gy1;
                    // Going left sets flipX2 and puts the frame's left edge scaledPadding short of
                    // the end.
                    this.boundLeft = gx2 - scaledPadding;
                    this.boundTop = gy2 >= gy1 ? gy1 + scaledSpacing : gy1 - scaledSpacing - scaledHeight;
                }
                // Forces the end onto the start's y.
                gy2 = gy1;
            } else {
                // Vertical case: the end sits scaledPadding from the frame's bottom when gy2 >
                // gy1, and from its top otherwise. The frame's side follows the same rule on x
                // with scaledSpacing.
                this.boundTop = gy2 + scaledPadding;
                if (gy2 > gy1) {
                    this.flipX2 = gx1 > gx2;
                    this.boundTop = this.boundTop - scaledHeight;
                    this.boundLeft = gx2 >= gx1 ? gx1 + scaledSpacing : gx1 - scaledSpacing - scaledWidth;
                } else {
                    this.flipX2 = gx1 > gx2;
                    this.flipY2 = true;
                    this.boundTop = gy2 - scaledPadding;
                    this.boundLeft = gx2 >= gx1 ? gx1 + scaledSpacing : gx1 - scaledSpacing - scaledWidth;
                }
                // Forces the end onto the start's x.
                gx2 = gx1;
            }
            // Right and bottom use the scaled size, so the scale passed to layoutInBounds resizes
            // the frame.
            this.boundRight = this.boundLeft + scaledWidth;
            this.boundBottom = this.boundTop + scaledHeight;
            this.applyPoints(gx1, gy1, gx2, gy2, false, scaleX);
        }
    }

    /**
     * Type 1 drag helper. The targets arrive truncated to int, and the segment always stays
     * axis-aligned. Comparing |dy| with |dx| between the dragged point and the other cached point
     * decides whether the segment keeps its axis or switches, and a switch flips straight. The
     * fixed point keeps its own coordinates, and the dragged point copies the coordinate that
     * holds the axis. Start (0, 0), end (0, 100), end dragged to (150, 120): 120 is not more than
     * 150, so the segment turns horizontal and the end lands at (150, 0).
     */
    private final void layoutAxis(int anchorX, int anchorY, int pointIdx) {
        boolean flag = false;
        // The start (point 0) is dragged, and cached point 1 is the other end.
        if (pointIdx == 0) {
            int nextX = (int)this.controlPoints[1].a();
            int nextY = (int)this.controlPoints[1].b();
            int dy = Math.abs(anchorY - nextY);
            int dx = Math.abs(anchorX - nextX);
            boolean wasStraight = this.straight;
            if (wasStraight) {
                // A vertical segment stays vertical. The frame moves to the side, spacing from the
                // start's x, and if the start crosses the end's y the frame moves so the end sits
                // padding inside its top or bottom.
                if (dy > dx) {
                    boolean right;
                    // With equal x's the side recorded earlier is kept.
                    if (anchorX != nextX) {
                        this.flipX2 = !this.flipX ? anchorX > nextX : anchorX < nextX;
                        right = anchorX > nextX;
                    } else if (!this.flipX) {
                        right = this.flipX2;
                    } else {
                        right = !this.flipX2;
                    }
                    this.boundLeft = right ? anchorX - this.spacing - this.width : anchorX + this.spacing;
                    this.boundRight = this.boundLeft + this.width;
                    boolean wasDown = !this.flipY ? this.flipY2 : !this.flipY2;
                    if (anchorY != nextY) {
                        this.flipY2 = !this.flipY ? anchorY > nextY : anchorY < nextY;
                        if (anchorY > nextY) {
                            flag = true;
                        }
                        if (flag != wasDown) {
                            float base;
                            float offset;
                            if (!flag) {
                                base = nextY + this.padding;
                                offset = this.height;
                            } else {
                                base = nextY;
                                offset = this.padding;
                            }
                            this.boundTop = base - offset;
                            this.boundBottom = this.boundTop + this.height;
                            this.setPoint(3, (int)((nextY - this.boundTop) / this.height * this.frameHeight));
                        }
                    }
                    // The end's x follows the start's x, keeping the segment vertical.
                    this.setPoint(2, (int)((anchorX - this.boundLeft) / this.width * this.frameWidth));
                } else {
                    // Switching to horizontal: the end keeps its x and takes the start's y. The
                    // frame is placed padding around the end's x and spacing from the start's y,
                    // and keeps its size.
                    this.straight = !wasStraight;
                    boolean alignRight = !this.flipX ? this.flipX2 : !this.flipX2;
                    if (!this.flipY) {
                        flag = this.flipY2;
                    } else if (!this.flipY2) {
                        flag = true;
                    }
                    float base;
                    float offset;
                    if (alignRight) {
                        base = nextX;
                        offset = this.padding;
                    } else {
                        base = nextX + this.padding;
                        offset = this.width;
                    }
                    this.boundLeft = base - offset;
                    this.boundTop = flag ? anchorY - this.spacing - this.height : anchorY + this.spacing;
                    this.setPoint(2, (int)((nextX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(3, (int)((anchorY - this.boundTop) / this.height * this.frameHeight));
                    this.boundRight = this.boundLeft + this.width;
                    this.boundBottom = this.boundTop + this.height;
                }
            } else {
                float endY;
                // A horizontal segment stays horizontal while |dy| <= |dx|, a tie included. The
                // frame's y follows the start, and its x only changes when the start crosses the
                // end.
                if (dy <= dx) {
                    boolean down;
                    if (anchorY != nextY) {
                        this.flipY2 = !this.flipY ? anchorY > nextY : anchorY < nextY;
                        down = anchorY > nextY;
                    } else if (!this.flipY) {
                        down = this.flipY2;
                    } else {
                        down = !this.flipY2;
                    }
                    this.boundTop = !down ? anchorY + this.spacing : anchorY - this.spacing - this.height;
                    this.boundBottom = this.boundTop + this.height;
                    if (anchorX != nextX) {
                        boolean wasRight = !this.flipX ? this.flipX2 : !this.flipX2;
                        this.flipX2 = !this.flipX ? anchorX > nextX : anchorX < nextX;
                        if (anchorX > nextX) {
                            flag = true;
                        }
                        if (flag != wasRight) {
                            float base;
                            float offset;
                            if (!flag) {
                                base = nextX + this.padding;
                                offset = this.width;
                            } else {
                                base = nextX;
                                offset = this.padding;
                            }
                            this.boundLeft = base - offset;
                            this.boundRight = this.boundLeft + this.width;
                            this.setPoint(2, (int)((nextX - this.boundLeft) / this.width * this.frameWidth));
                        }
                    }
                    // The end takes the start's y.
                    endY = anchorY;
                } else {
                    // Switching to vertical: the end takes the start's x and keeps its y.
                    this.straight = !wasStraight;
                    boolean alignRight = !this.flipX ? this.flipX2 : !this.flipX2;
                    if (!this.flipY) {
                        flag = this.flipY2;
                    } else if (!this.flipY2) {
                        flag = true;
                    }
                    this.boundLeft = alignRight ? anchorX - this.spacing - this.width : anchorX + this.spacing;
                    float base;
                    float offset;
                    if (flag) {
                        base = nextY;
                        offset = this.padding;
                    } else {
                        base = nextY + this.padding;
                        offset = this.height;
                    }
                    this.boundTop = base - offset;
                    this.boundRight = this.boundLeft + this.width;
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(2, (int)((anchorX - this.boundLeft) / this.width * this.frameWidth));
                    endY = nextY;
                }
                this.setPoint(3, (int)((endY - this.boundTop) / this.height * this.frameHeight));
            }
        } else {
            int startX = (int)this.controlPoints[0].a();
            int startY = (int)this.controlPoints[0].b();
            int dy = Math.abs(anchorY - startY);
            int dx = Math.abs(anchorX - startX);
            boolean wasStraight = this.straight;
            if (wasStraight) {
                if (dy > dx) {
                    boolean wasRight = !this.flipX ? this.flipX2 : !this.flipX2;
                    boolean right;
                    if (startX != anchorX) {
                        this.flipX2 = !this.flipX ? startX > anchorX : startX < anchorX;
                        right = startX > anchorX;
                    } else {
                        right = wasRight;
                    }
                    // The frame only moves along x when the end crosses to the start's other side.
                    if (right != wasRight) {
                        this.boundLeft = !right ? startX + this.spacing : startX - this.spacing - this.width;
                        this.boundRight = this.boundLeft + this.width;
                        this.setPoint(0, (int)((startX - this.boundLeft) / this.width * this.frameWidth));
                    }
                    if (anchorY != startY) {
                        this.flipY2 = !this.flipY ? startY > anchorY : startY < anchorY;
                        if (startY > anchorY) {
                            flag = true;
                        }
                    } else if (!this.flipY) {
                        flag = this.flipY2;
                    } else if (!this.flipY2) {
                        flag = true;
                    }
                    float base = anchorY;
                    float offset;
                    if (!flag) {
                        base += this.padding;
                        offset = this.height;
                    } else {
                        offset = this.padding;
                    }
                    this.boundTop = base - offset;
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                    anchorX = startX;
                } else {
                    this.straight = !wasStraight;
                    boolean alignRight = !this.flipX ? this.flipX2 : !this.flipX2;
                    boolean alignBottom = !this.flipY ? this.flipY2 : !this.flipY2;
                    float base;
                    float offset;
                    if (alignRight) {
                        base = anchorX;
                        offset = this.padding;
                    } else {
                        base = anchorX + this.padding;
                        offset = this.width;
                    }
                    this.boundLeft = base - offset;
                    float startTop = startY;
                    this.boundTop = alignBottom ? startTop - this.spacing - this.height : startTop + this.spacing;
                    this.setPoint(0, (int)((anchorX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                    this.boundRight = this.boundLeft + this.width;
                    this.boundBottom = this.boundTop + this.height;
                    anchorY = startY;
                }
            } else if (dy > dx) {
                this.straight = !wasStraight;
                boolean alignRight = !this.flipX ? this.flipX2 : !this.flipX2;
                boolean alignBottom = !this.flipY ? this.flipY2 : !this.flipY2;
                this.boundLeft = alignRight ? startX - this.spacing - this.width : startX + this.spacing;
                float base = anchorY;
                float offset;
                if (alignBottom) {
                    offset = this.padding;
                } else {
                    base += this.padding;
                    offset = this.height;
                }
                this.boundTop = base - offset;
                this.boundRight = this.boundLeft + this.width;
                this.boundBottom = this.boundTop + this.height;
                this.setPoint(0, (int)((startX - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                anchorX = startX;
            } else {
                boolean wasDown = !this.flipY ? this.flipY2 : !this.flipY2;
                boolean down;
                if (startY != anchorY) {
                    this.flipY2 = !this.flipY ? startY > anchorY : startY < anchorY;
                    down = startY > anchorY;
                } else {
                    down = wasDown;
                }
                // The frame only moves along y when the end crosses the start's y.
                if (down != wasDown) {
                    this.boundTop = !down ? startY + this.spacing : startY - this.spacing - this.height;
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                }
                boolean right;
                if (anchorX != startX) {
                    this.flipX2 = !this.flipX ? startX > anchorX : startX < anchorX;
                    right = startX > anchorX;
                } else if (!this.flipX) {
                    right = this.flipX2;
                } else {
                    right = !this.flipX2;
                }
                float base;
                float offset;
                if (!right) {
                    base = anchorX + this.padding;
                    offset = this.width;
                } else {
                    base = anchorX;
                    offset = this.padding;
                }
                this.boundLeft = base - offset;
                this.boundRight = this.boundLeft + this.width;
                this.setPoint(0, (int)((startX - this.boundLeft) / this.width * this.frameWidth));
                anchorY = startY;
            }
        }
        // Shared tail: stores the dragged point, already snapped onto the axis, against the final
        // bounds.
        int idx = pointIdx * 2;
        this.setPoint(idx, (int)((anchorX - this.boundLeft) / this.width * this.frameWidth));
        this.setPoint(idx + 1, (int)((anchorY - this.boundTop) / this.height * this.frameHeight));
    }

    /**
     * Writes the default slot values for types 1 to 4, in the same frame units that setPoint
     * stores, then sets flipY2. Any other type returns without touching adjustValues or flipY2.
     * adjustValues must hold 4, 4, 6 or 8 slots for types 1 to 4, which is what setType2
     * allocates.
     */
    private void initDefaults() {
        switch (this.type) {
            case 1: {
                this.adjustValues[0] = -1800;
                this.adjustValues[1] = 24300;
                this.adjustValues[2] = -1800;
                this.adjustValues[3] = 4050;
                break;
            }
            case 2: {
                this.adjustValues[0] = -8280;
                this.adjustValues[1] = 24300;
                this.adjustValues[2] = -1800;
                this.adjustValues[3] = 4050;
                break;
            }
            case 3: {
                this.adjustValues[0] = -10080;
                this.adjustValues[1] = 24300;
                this.adjustValues[2] = -3600;
                this.adjustValues[3] = 4050;
                this.adjustValues[4] = -1800;
                this.adjustValues[5] = 4050;
                break;
            }
            case 4: {
                this.adjustValues[0] = 23400;
                this.adjustValues[1] = 24400;
                this.adjustValues[2] = 25200;
                this.adjustValues[3] = 21600;
                this.adjustValues[4] = 25200;
                this.adjustValues[5] = 4050;
                this.adjustValues[6] = 23400;
                this.adjustValues[7] = 4050;
                break;
            }
            default: {
                return;
            }
        }
        this.flipY2 = true;
    }

    public int getPointCount() { // choice: public, as ShapeModel.getPointCount it overrides (the elbow's vertex count)
        // Type 3 has three points, type 4 has four, and every other type has two. adjustValues
        // holds twice this many slots.
        switch (this.type) {
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
        }
        return 2;
    }

    /**
     * Maps angleIndex 1 to 4 to 30, 45, 60 or 90 degrees. Everything else, 0 included, gives -1,
     * the value that callers treat as no snap. At 90 degrees tan comes out near 1.6e16, so
     * products with it become huge and quotients by it come out near zero.
     */
    private final int getAngleDegrees() {
        int degrees = 0;
        switch (this.angleIndex) {
            case 1: {
                degrees = 30;
                break;
            }
            case 2: {
                degrees = 45;
                break;
            }
            case 3: {
                degrees = 60;
                break;
            }
            case 4: {
                degrees = 90;
            }
        }
        return degrees <= 0 ? -1 : degrees;
    }

    /**
     * Type 4 drag helper. Its points are the start (0), points 1 and 2, which share an x (slots 2
     * and 4), and the end (3), which shares its y with point 2 (slots 5 and 7). Each branch keeps
     * those pairings. It mirrors or pushes the end when the dragged point crosses or passes it,
     * and moves the frame to stay spacing beside the end's x and padding from its y. Points whose
     * global position must not change are re-anchored: their old coordinates are read before the
     * bounds move.
     */
    private final void layoutCurve(double gx, double gy, int pointIdx) {
        int angleDeg = this.getAngleDegrees();
        // The start is dragged.
        if (pointIdx == 0) {
            double midX = this.controlPoints[1].a();
            boolean nextLeft = !this.flipX ? gx > midX : gx < midX;
            // When the start crosses point 1's x, flipX2 flips and the end is mirrored about point
            // 1's x. The end's old x is rebuilt from slot 6 and the old bounds before the frame
            // moves, and points 1 and 2 are stored again from the snapshot.
            if (nextLeft != this.flipX2) {
                this.flipX2 = nextLeft;
                // Mirroring an end at x 140 about point 1 at 100 gives 60.
                double mirrorX = 2.0 * midX - (!this.flipX ? this.boundLeft + this.adjustValues[6] * this.width / this.frameWidth : this.boundRight - this.adjustValues[6] * this.width / this.frameWidth);
                this.boundLeft = (float)(!this.flipX ? (!this.flipX2 ? mirrorX - this.spacing - this.width : this.spacing + mirrorX) : (!this.flipX2 ? this.spacing + mirrorX : mirrorX - this.spacing - this.width));
                this.boundRight = this.boundLeft + this.width;
                this.setPoint(6, (int)((mirrorX - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(2, (int)((this.controlPoints[1].a() - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(4, (int)((this.controlPoints[2].a() - this.boundLeft) / this.width * this.frameWidth));
            }
            // bendY is the end's cached y, which point 2 shares.
            double bendY = this.controlPoints[3].b();
            this.flipY2 = !this.flipY ? gy > bendY : gy < bendY;
            int value;
            if (angleDeg != -1) {
                if (gy < bendY && this.flipX2 || gy > bendY && !this.flipX2) {
                    angleDeg = -angleDeg;
                }
                // With a snap, point 1's y is the start's angled line taken at point 1's x. If
                // that passes the end's y in the direction flipY2 gives, the frame moves: point 2
                // takes the new y, and slot 5 is copied to slot 7 for the end.
                double targetY = gy + (midX - gx) * Math.tan((this.flipX ? -angleDeg : angleDeg) * 3.141592653589793 / 180.0);
                if (!this.flipY && (this.flipY2 && targetY < bendY || !this.flipY2 && targetY > bendY) || this.flipY && (this.flipY2 && targetY > bendY || !this.flipY2 && targetY < bendY)) {
                    this.boundTop = (float)(targetY - this.padding);
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(5, (int)((targetY - this.boundTop) / this.height * this.frameHeight));
                    this.setAdjustValue(7, this.adjustValues[5]);
                }
                value = (int)((targetY - this.boundTop) / this.height * this.frameHeight);
            } else {
                // Without a snap, point 1's y keeps its ratio between the start and the end.
                value = (int)((gy + (bendY - gy) * this.ratio - this.boundTop) / this.height * this.frameHeight);
            }
            this.setPoint(3, value);
        } else if (pointIdx == 1) {
            double xb = this.controlPoints[0].a();
            boolean leftSide = !this.flipX ? xb > gx : xb < gx;
            double adjX;
            boolean needAdjust;
            // With an arrow the end goes arrowSize past point 1, away from the start. Without one,
            // crossing the start puts the end as far beyond point 1 as the start is before it.
            // Otherwise the end only follows when point 1 passes it.
            if (this.hasArrow) {
                if (leftSide != this.flipX2) {
                    this.flipX2 = leftSide;
                }
                adjX = (float)(!this.flipX ? (!this.flipX2 ? gx - this.arrowSize : gx + this.arrowSize) : (!this.flipX2 ? gx + this.arrowSize : gx - this.arrowSize));
                needAdjust = true;
            } else if (leftSide != this.flipX2) {
                this.flipX2 = leftSide;
                adjX = gx * 2.0 - xb;
                needAdjust = true;
            } else {
                adjX = this.controlPoints[3].a();
                if (!this.flipX && (this.flipX2 && adjX < gx || !this.flipX2 && adjX > gx)) {
                    adjX = gx;
                    needAdjust = true;
                } else if (this.flipX && (this.flipX2 && gx < adjX || !this.flipX2 && gx > adjX)) {
                    adjX = gx;
                    needAdjust = true;
                } else {
                    needAdjust = false;
                }
            }
            // anchorX is the start's global x under the old bounds. It is stored again after the
            // frame moves, so the start stays put.
            if (needAdjust) {
                double anchorX = !this.flipX ? this.boundLeft + this.adjustValues[0] * this.width / this.frameWidth : this.boundRight - this.adjustValues[0] * this.width / this.frameWidth;
                this.boundLeft = (float)(!this.flipX ? (!this.flipX2 ? adjX - this.spacing - this.width : this.spacing + adjX) : (!this.flipX2 ? this.spacing + adjX : adjX - this.spacing - this.width));
                this.boundRight = this.boundLeft + this.width;
                this.setPoint(6, (int)((adjX - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(0, (int)((anchorX - this.boundLeft) / this.width * this.frameWidth));
            }
            // Point 2 shares point 1's x.
            this.setPoint(4, (int)((gx - this.boundLeft) / this.width * this.frameWidth));
            double yb = this.controlPoints[0].b();
            boolean topSide = !this.flipY ? yb > gy : yb < gy;
            // With a snap, gy is replaced by the y of the start's angled line at point 1's x.
            if (angleDeg != -1) {
                if (yb <= gy && this.flipX2 || yb > gy && !this.flipX2) {
                    angleDeg = -angleDeg;
                }
                gy = (gx - xb) * Math.tan((this.flipX ? -angleDeg : angleDeg) * 3.141592653589793 / 180.0) + yb;
            }
            double adjY;
            boolean needAdjust2;
            // If point 1 crosses the start's y, the end's y is mirrored about the start's y.
            // Otherwise the cached y is kept, mirrored if the cached layout lay on the other side,
            // and pulled to gy when point 1 passes it.
            if (topSide != this.flipY2) {
                this.flipY2 = topSide;
                adjY = yb * 2.0 - (!this.flipY ? this.boundTop + this.adjustValues[7] * this.height / this.frameHeight : this.boundBottom - this.adjustValues[7] * this.height / this.frameHeight);
                needAdjust2 = true;
            } else {
                boolean wasTop = !this.flipY ? this.controlPoints[0].b() > this.controlPoints[1].b() : this.controlPoints[0].b() < this.controlPoints[1].b();
                adjY = this.controlPoints[3].b();
                if (wasTop != this.flipY2) {
                    adjY = yb * 2.0 - adjY;
                    needAdjust2 = true;
                } else {
                    needAdjust2 = false;
                }
                if (!this.flipY && (this.flipY2 && adjY > gy || !this.flipY2 && adjY < gy)) {
                    adjY = gy;
                    needAdjust2 = true;
                } else if (this.flipY && (this.flipY2 && adjY < gy || !this.flipY2 && adjY > gy)) {
                    adjY = gy;
                    needAdjust2 = true;
                }
            }
            // Saves point 1's fraction of the start-to-end height: start 0, end 100 and point 1 at
            // 40 give 0.4.
            this.ratio = (gy - yb) / (adjY - yb);
            // Moving the frame to the end's new y keeps slots 5 and 7 equal and stores the start's
            // y again from the old bounds.
            if (needAdjust2) {
                double anchorY = !this.flipY ? this.boundTop + this.adjustValues[1] * this.height / this.frameHeight : this.boundBottom - this.adjustValues[1] * this.height / this.frameHeight;
                this.boundTop = (float)(adjY - this.padding);
                this.boundBottom = this.boundTop + this.height;
                this.setPoint(5, (int)((adjY - this.boundTop) / this.height * this.frameHeight));
                this.setPoint(7, (int)((adjY - this.boundTop) / this.height * this.frameHeight));
                this.setPoint(1, (int)((anchorY - this.boundTop) / this.height * this.frameHeight));
            }
        } else {
            int value;
            int slot;
            // Point 2 is dragged. Its x also moves point 1 (slot 2), and its y is the end's y.
            if (pointIdx == 2) {
                double xb = this.controlPoints[0].a();
                boolean leftSide = !this.flipX ? xb > gx : xb < gx;
                double adjX;
                boolean needAdjust;
                if (this.hasArrow) {
                    if (leftSide != this.flipX2) {
                        this.flipX2 = leftSide;
                    }
                    adjX = (float)(!this.flipX ? (!this.flipX2 ? gx - this.arrowSize : gx + this.arrowSize) : (!this.flipX2 ? gx + this.arrowSize : gx - this.arrowSize));
                    needAdjust = true;
                } else if (leftSide != this.flipX2) {
                    this.flipX2 = leftSide;
                    adjX = gx * 2.0 - xb;
                    needAdjust = true;
                } else {
                    adjX = this.controlPoints[3].a();
                    if (!this.flipX && (this.flipX2 && adjX < gx || !this.flipX2 && adjX > gx)) {
                        adjX = gx;
                        needAdjust = true;
                    } else if (this.flipX && (this.flipX2 && gx < adjX || !this.flipX2 && gx > adjX)) {
                        adjX = gx;
                        needAdjust = true;
                    } else {
                        double mirrorX;
                        // If the cached start and end lie on another side than the current flipX2,
                        // the end is mirrored about the start before checking whether point 2 has
                        // passed it.
                        if ((!this.flipX ? this.controlPoints[0].a() > this.controlPoints[2].a() : this.controlPoints[0].a() < this.controlPoints[2].a()) != this.flipX2) {
                            mirrorX = xb * 2.0 - adjX;
                        } else {
                            mirrorX = adjX;
                        }
                        if (!this.flipX && (this.flipX2 && gx > mirrorX || !this.flipX2 && gx < mirrorX)) {
                            adjX = gx;
                            needAdjust = true;
                        } else if (this.flipX && (this.flipX2 && gx < mirrorX || !this.flipX2 && gx > mirrorX)) {
                            adjX = gx;
                            needAdjust = true;
                        } else {
                            needAdjust = false;
                        }
                    }
                }
                if (needAdjust) {
                    double anchorX = !this.flipX ? this.boundLeft + this.adjustValues[0] * this.width / this.frameWidth : this.boundRight - this.adjustValues[0] * this.width / this.frameWidth;
                    this.boundLeft = (float)(!this.flipX ? (!this.flipX2 ? adjX - this.spacing - this.width : this.spacing + adjX) : (!this.flipX2 ? this.spacing + adjX : adjX - this.spacing - this.width));
                    this.boundRight = this.boundLeft + this.width;
                    this.setPoint(6, (int)((adjX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(0, (int)((anchorX - this.boundLeft) / this.width * this.frameWidth));
                }
                this.setPoint(2, (int)((gx - this.boundLeft) / this.width * this.frameWidth));
                double yb = this.controlPoints[0].b();
                boolean topSide = !this.flipY ? gy < yb : gy > yb;
                // Crossing the start's y mirrors the end's old y about the start's y and uses the
                // result as gy.
                double mirrorY = this.boundTop + this.adjustValues[7] * this.height / this.frameHeight;
                if (topSide != this.flipY2) {
                    this.flipY2 = topSide;
                    gy = yb * 2.0 - mirrorY;
                }
                double bendY;
                // With a snap, point 1 lies on the start's angled line at gx. gy is clamped to
                // that y when it lies past it in the direction flipY2 gives, and ratio is updated
                // from the result.
                if (angleDeg != -1) {
                    this.controlPoints[1].b();
                    if (gy > yb && this.flipX2 || gy < yb && !this.flipX2) {
                        angleDeg = -angleDeg;
                    }
                    bendY = (gx - xb) * Math.tan((this.flipX ? -angleDeg : angleDeg) * 3.141592653589793 / 180.0) + yb;
                    if (!this.flipY && (this.flipY2 && gy > bendY || !this.flipY2 && gy < bendY)) {
                        gy = bendY;
                    } else if (this.flipY && (this.flipY2 && gy < bendY || !this.flipY2 && gy > bendY)) {
                        gy = bendY;
                    }
                    this.ratio = (bendY - yb) / (gy - yb);
                } else {
                    bendY = yb + (gy - yb) * this.ratio;
                }
                // The start's y is re-anchored from the old bounds before the frame's top moves to
                // gy - padding.
                double anchorY = !this.flipY ? this.boundTop + this.adjustValues[1] * this.height / this.frameHeight : this.boundBottom - this.adjustValues[1] * this.height / this.frameHeight;
                this.boundTop = (float)(gy - this.padding);
                this.boundBottom = this.boundTop + this.height;
                this.setPoint(1, (int)((anchorY - this.boundTop) / this.height * this.frameHeight));
                this.setPoint(3, (int)((bendY - this.boundTop) / this.height * this.frameHeight));
                value = (int)((gy - this.boundTop) / this.height * this.frameHeight);
                // Slot 7, the end's y, takes point 2's y.
                slot = 7;
            } else {
                double xb = this.controlPoints[0].a();
                double adjX;
                // With an arrow, flipX2 follows the end's side of the start, and points 1 and 2
                // sit arrowSize toward the start from the end.
                if (this.hasArrow) {
                    this.flipX2 = !this.flipX ? xb > gx : xb < gx;
                    adjX = (float)((!this.flipX ? !this.flipX2 : this.flipX2) ? gx + this.arrowSize : gx - this.arrowSize);
                } else {
                    double xe = this.controlPoints[1].a();
                    // keeps the elbow at least 40 units away from the dragged end
                    boolean tooClose = (!this.flipX ? this.flipX2 : !this.flipX2) ? gx > xe && gx - xe < 40.0 || gx < xe : gx < xe && xe - gx < 40.0 || gx > xe;
                    adjX = this.controlPoints[1].a();
                    // Without an arrow, point 1 keeps its cached x unless tooClose holds. With
                    // flipX false and flipX2 false, an end at 200 then puts it at 240.
                    if (tooClose) {
                        if (!this.flipX ? !this.flipX2 : this.flipX2) {
                            adjX = gx + 40.0;
                        } else {
                            adjX = gx - 40.0;
                        }
                    }
                }
                // The frame's near side stays spacing from the end's x.
                this.boundLeft = (float)((!this.flipX ? !this.flipX2 : this.flipX2) ? gx - this.spacing - this.width : gx + this.spacing);
                this.boundRight = this.boundLeft + this.width;
                this.setPoint(0, (int)((this.controlPoints[0].a() - this.boundLeft) / this.width * this.frameWidth));
                this.setPoint(2, (int)((adjX - this.boundLeft) / this.width * this.frameWidth));
                // Point 2's x copies point 1's, slot 2 into slot 4.
                this.setAdjustValue(4, this.adjustValues[2]);
                double yb = this.controlPoints[0].b();
                // A level drag keeps the previous flipY2.
                if (gy != yb) {
                    this.flipY2 = !this.flipY ? gy < yb : gy > yb;
                }
                double bendY;
                if (angleDeg != -1) {
                    this.controlPoints[1].b();
                    if (gy > yb && this.flipX2 || gy < yb && !this.flipX2) {
                        angleDeg = -angleDeg;
                    }
                    // The snap angle is measured from the start to point 1's new x.
                    int angle = this.flipX ? -angleDeg : angleDeg;
                    bendY = (adjX - this.controlPoints[0].a()) * Math.tan(angle * 3.141592653589793 / 180.0) + yb;
                    if (!this.flipY && (this.flipY2 && gy > bendY || !this.flipY2 && gy < bendY)) {
                        gy = bendY;
                    } else if (this.flipY && (this.flipY2 && gy < bendY || !this.flipY2 && gy > bendY)) {
                        gy = bendY;
                    }
                    this.ratio = (bendY - yb) / (gy - yb);
                } else {
                    bendY = yb + (gy - yb) * this.ratio;
                }
                this.boundTop = (float)(gy - this.padding);
                this.boundBottom = this.boundTop + this.height;
                this.setPoint(1, (int)((this.controlPoints[0].b() - this.boundTop) / this.height * this.frameHeight));
                this.setPoint(3, (int)((bendY - this.boundTop) / this.height * this.frameHeight));
                value = (int)((gy - this.boundTop) / this.height * this.frameHeight);
                // Slot 5, point 2's y, takes the end's y.
                slot = 5;
            }
            this.setPoint(slot, value);
        }
        // Shared tail: stores the dragged point at its possibly clamped coordinates.
        int idx = pointIdx * 2;
        this.setPoint(idx, (int)((gx - this.boundLeft) / this.width * this.frameWidth));
        this.setPoint(idx + 1, (int)((gy - this.boundTop) / this.height * this.frameHeight));
    }

    /**
     * Layout for types 2 and 3 in rescale and layoutInBounds. Kept bounds go through
     * layoutSegment. Otherwise the scaled frame sits scaledSpacing right of the end when the end
     * is at or right of the start, or left of it (which sets flipX2), with the end scaledPadding
     * from its top. With scale 1 and padding 20, an end y of 200 gives boundTop 180.
     */
    private final void layoutElbow(float gx1, float gy1, float gx2, float gy2, boolean preserveBounds, double scaleX, double scaleY, com.android.a.a.d.n pivot) {
        this.pathDirty = true;
        if (preserveBounds) {
            this.layoutSegment(gx1, gy1, gx2, gy2, scaleX, scaleY, pivot);
        } else {
            float scaledPadding = (float)(this.padding * scaleY);
            float scaledWidth = (float)(this.width * scaleX);
            float scaledSpacing = (float)(this.spacing * scaleX);
            float scaledHeight = (float)(this.height * scaleY);
            // flipY2 is always re-derived here. flipX2 is only ever set, in the leftward branch.
            this.flipY2 = gy2 < gy1;
            if (gx2 >= gx1) {
                this.boundLeft = gx2 + scaledSpacing;
            } else {
                this.flipX2 = true;
                this.boundLeft = gx2 - scaledSpacing - scaledWidth;
            }
            this.boundTop = gy2 - scaledPadding;
            this.boundRight = this.boundLeft + scaledWidth;
            this.boundBottom = this.boundTop + scaledHeight;
            this.applyPoints(gx1, gy1, gx2, gy2, false, scaleX);
        }
    }

    /**
     * Type 1 frame resize when the two edges of an axis move by different amounts. The edges move
     * by their deltas first. For a vertical segment, a horizontal change keeps the width at least
     * 3 and puts the line spacing outside the frame. A vertical change moves the end through
     * adjustHandle and holds it at least 1 from the start's y. A horizontal segment gets the
     * mirrored treatment.
     */
    private final void adjustBounds(float dx0, float dy0, float dx1, float dy1) {
        this.boundLeft += dx0;
        this.boundTop += dy0;
        this.boundRight += dx1;
        this.boundBottom += dy1;
        if (this.straight) {
            if (dx0 != 0.0f || dx1 != 0.0f) {
                // Minimum width 3: a left edge dragged past right - 3 stops there.
                if (dx0 != 0.0f && this.boundLeft > this.boundRight - 3.0f) {
                    this.boundLeft = this.boundRight - 3.0f;
                }
                if (dx1 != 0.0f && this.boundRight < this.boundLeft + 3.0f) {
                    this.boundRight = this.boundLeft + 3.0f;
                }
                // The line's x sits spacing outside the left edge, or outside the right edge when
                // exactly one of flipX and flipX2 is set.
                double newX = !this.flipX && !this.flipX2 || this.flipX && this.flipX2 ? this.boundLeft - this.spacing : this.boundRight + this.spacing;
                this.width = this.boundRight - this.boundLeft;
                this.setPoint(0, (int)((newX - this.boundLeft) / this.width * this.frameWidth));
                // The end's x copies the start's, so the segment stays vertical.
                this.setAdjustValue(2, this.adjustValues[0]);
            }
            if (dy0 != 0.0f || dy1 != 0.0f) {
                double midX = this.controlPoints[1].a();
                double delta;
                // The delta of the edge carrying the end is the bottom's, or the top's when
                // exactly one of flipY and flipY2 is set.
                if (!this.flipY) {
                    delta = !this.flipY2 ? dy1 : dy0;
                } else {
                    delta = this.flipY2 ? dy1 : dy0;
                }
                this.offsetY = this.offsetY + delta;
                double target = this.controlPoints[1].b() + this.offsetY;
                double refY = this.controlPoints[0].b();
                if (!this.flipY) {
                    boolean down = this.flipY2;
                    // The end may not reach or cross the start's y. It is held 1 away, and the
                    // frame edge near it is set padding from it.
                    if (!down && target < refY || down && target > refY) {
                        target = !down ? refY + 1.0 : refY - 1.0;
                        if (!down) {
                            this.boundBottom = (float)(this.padding + target);
                        } else {
                            this.boundTop = (float)(target - this.padding);
                        }
                    }
                } else {
                    boolean down = this.flipY2;
                    if (!down && target > refY || down && target < refY) {
                        target = !down ? refY - 1.0 : refY + 1.0;
                        if (down) {
                            this.boundBottom = (float)(this.padding + target);
                        } else {
                            this.boundTop = (float)(this.padding + target);
                        }
                    }
                }
                // Minimum height 3. When the edge near the end is clamped, the target is
                // re-derived from padding.
                if (!this.flipY2 && !this.flipY || this.flipY2 && this.flipY) {
                    if (dy1 != 0.0f && this.boundBottom < this.boundTop + 3.0f) {
                        this.boundBottom = this.boundTop + 3.0f;
                        target = this.boundBottom - this.padding;
                    }
                    if (dy0 != 0.0f && this.boundTop > this.boundBottom - 3.0f) {
                        this.boundTop = this.boundBottom - 3.0f;
                    }
                } else {
                    if (dy1 != 0.0f && this.boundBottom < this.boundTop + 3.0f) {
                        this.boundBottom = this.boundTop + 3.0f;
                    }
                    if (dy0 != 0.0f && this.boundTop > this.boundBottom - 3.0f) {
                        this.boundTop = this.boundBottom - 3.0f;
                        target = this.boundTop + this.padding;
                    }
                }
                // offsetY is rebased on the clamped target, so the next call continues from it.
                this.offsetY = (float)(target - this.controlPoints[1].b());
                this.height = this.boundBottom - this.boundTop;
                // Moves the end through layoutAxis with the clamped target.
                this.adjustHandle(1, midX, target);
            }
        } else {
            // Horizontal segment: the same clamping on x, with the delta of the edge carrying the
            // end.
            if (dx0 != 0.0f || dx1 != 0.0f) {
                double delta;
                if (!this.flipX) {
                    delta = !this.flipX2 ? dx1 : dx0;
                } else {
                    delta = this.flipX2 ? dx1 : dx0;
                }
                this.offsetX = this.offsetX + delta;
                double target = this.controlPoints[1].a() + this.offsetX;
                double midY = this.controlPoints[1].b();
                double refX = this.controlPoints[0].a();
                if (!this.flipX) {
                    boolean right = this.flipX2;
                    if (!right && target < refX || right && target > refX) {
                        target = !right ? refX + 1.0 : refX - 1.0;
                        if (!right) {
                            this.boundRight = (float)(this.padding + target);
                        } else {
                            this.boundLeft = (float)(target - this.padding);
                        }
                    }
                } else {
                    boolean right = this.flipX2;
                    if (!right && target > refX || right && target < refX) {
                        target = !right ? refX - 1.0 : refX + 1.0;
                        if (right) {
                            this.boundRight = (float)(this.padding + target);
                        } else {
                            this.boundLeft = (float)(this.padding + target);
                        }
                    }
                }
                if (!this.flipX2 && !this.flipX || this.flipX2 && this.flipX) {
                    if (dx1 != 0.0f && this.boundRight < this.boundLeft + 3.0f) {
                        this.boundRight = this.boundLeft + 3.0f;
                        target = this.boundRight - this.padding;
                    }
                    if (dx0 != 0.0f && this.boundLeft > this.boundRight - 3.0f) {
                        this.boundLeft = this.boundRight - 3.0f;
                    }
                } else {
                    if (dx1 != 0.0f && this.boundRight < this.boundLeft + 3.0f) {
                        this.boundRight = this.boundLeft + 3.0f;
                    }
                    if (dx0 != 0.0f && this.boundLeft > this.boundRight - 3.0f) {
                        this.boundLeft = this.boundRight - 3.0f;
                        target = this.boundLeft + this.padding;
                    }
                }
                this.offsetX = target - this.controlPoints[1].a();
                this.width = this.boundRight - this.boundLeft;
                this.adjustHandle(1, target, midY);
            }
            if (dy0 != 0.0f || dy1 != 0.0f) {
                // A vertical resize of a horizontal segment keeps the height at least 3 (top 100,
                // bottom 101, top moved +5 clamps the top to 98). It puts the line spacing outside
                // the top edge, or outside the bottom when exactly one flip is set, and copies
                // slot 1 into slot 3.
                if (dy0 != 0.0f && this.boundTop > this.boundBottom - 3.0f) {
                    this.boundTop = this.boundBottom - 3.0f;
                }
                if (dy1 != 0.0f && this.boundBottom < this.boundTop + 3.0f) {
                    this.boundBottom = this.boundTop + 3.0f;
                }
                double newY = !this.flipY && !this.flipY2 || this.flipY && this.flipY2 ? this.boundTop - this.spacing : this.boundBottom + this.spacing;
                this.height = this.boundBottom - this.boundTop;
                this.setPoint(1, (int)((newY - this.boundTop) / this.height * this.frameHeight));
                this.setAdjustValue(3, this.adjustValues[1]);
            }
        }
    }

    /**
     * Layout for type 4 and for the dispatchers' default case in rescale and layoutInBounds.
     * Without kept bounds, the frame's right edge sits scaledSpacing left of the end whichever
     * side the start is on, and flipX2 is left as it was.
     */
    private final void layoutStraight(float gx1, float gy1, float gx2, float gy2, boolean preserveBounds, double scaleX, double scaleY, com.android.a.a.d.n pivot) {
        this.pathDirty = true;
        if (preserveBounds) {
            this.layoutSegment(gx1, gy1, gx2, gy2, scaleX, scaleY, pivot);
        } else {
            float scaledPadding = (float)(this.padding * scaleY);
            float scaledWidth = (float)(this.width * scaleX);
            float scaledSpacing = (float)(this.spacing * scaleX);
            float scaledHeight = (float)(this.height * scaleY);
            this.flipY2 = gy2 < gy1;
            this.boundLeft = gx2 - scaledSpacing - scaledWidth;
            this.boundTop = gy2 - scaledPadding;
            this.boundRight = this.boundLeft + scaledWidth;
            this.boundBottom = this.boundTop + scaledHeight;
            this.applyPoints(gx1, gy1, gx2, gy2, false, scaleX);
        }
    }

    // Stores a coordinate in frame units, mirrored along the flipped axis.
    private void setPoint(int index, int value) {
        // Indices out of range and a null adjustValues are skipped without error.
        if (this.adjustValues != null && index >= 0 && index < this.adjustValues.length) {
            // Under flipX an x of 300 in a frame 1000 wide is stored as 700, and getHandlePoints
            // reads flipped values from boundRight.
            if (this.flipX && index % 2 == 0) {
                value = this.frameWidth - value;
            } else if (this.flipY && index % 2 == 1) {
                value = this.frameHeight - value;
            }
            // Only a changed value is written and reported through setUpdateState(2).
            if (value != this.adjustValues[index]) {
                this.adjustValues[index] = value;
                this.setUpdateState(2);
            }
        }
    }

    /**
     * Types 2 and 3 frame resize when the edges move unevenly. The deltas add up in offsetX and
     * offsetY, and the last point's target is its cached position plus those offsets. The target
     * is clamped so the frame stays at least 3 wide and tall and the end stays at least 1 on its
     * own side of the start. The result goes to adjustHandle, which lays the line out again
     * through layoutEndpoints.
     */
    private final void adjustPointsThree(float dx0, float dy0, float dx1, float dy1) {
        this.boundLeft += dx0;
        this.boundTop += dy0;
        this.boundRight += dx1;
        this.boundBottom += dy1;
        int ptIdx = this.getPointCount() - 1;
        double dx;
        // The edge carrying the end: dx0 when flipX equals flipX2, otherwise dx1.
        if (!this.flipX) {
            dx = !this.flipX2 ? dx0 : dx1;
        } else {
            dx = this.flipX2 ? dx0 : dx1;
        }
        this.offsetX = this.offsetX + dx;
        // The end's y always follows the top edge, which it sits padding from.
        this.offsetY += dy0;
        double dstX = this.controlPoints[ptIdx].a() + this.offsetX;
        double dstY = this.controlPoints[ptIdx].b() + this.offsetY;
        if (dx0 != 0.0f || dx1 != 0.0f) {
            double refX = this.controlPoints[0].a();
            // End on its recorded side of the start: if it would cross, it is held 1 short of the
            // start's x and the frame edge beside it is kept spacing away.
            if (!this.flipX2) {
                if (!this.flipX && dstX < refX || this.flipX && dstX > refX) {
                    dstX = !this.flipX ? refX + 1.0 : refX - 1.0;
                    if (!this.flipX) {
                        this.boundLeft = (float)(this.spacing + dstX);
                    } else {
                        this.boundRight = (float)(dstX - this.spacing);
                    }
                }
                // Minimum width 3. When the clamped edge is the one carrying the end, the end
                // moves with it.
                if (dx0 != 0.0f && this.boundLeft > this.boundRight - 3.0f) {
                    this.boundLeft = this.boundRight - 3.0f;
                    if (!this.flipX) {
                        dstX = this.boundLeft - this.spacing;
                    }
                }
                if (dx1 != 0.0f && this.boundRight < this.boundLeft + 3.0f) {
                    this.boundRight = this.boundLeft + 3.0f;
                    if (this.flipX) {
                        dstX = this.boundRight + this.spacing;
                    }
                }
            } else {
                if (!this.flipX && dstX > refX || this.flipX && dstX < refX) {
                    dstX = !this.flipX ? refX - 1.0 : refX + 1.0;
                    if (!this.flipX) {
                        this.boundRight = (float)(dstX - this.spacing);
                    } else {
                        this.boundLeft = (float)(this.spacing + dstX);
                    }
                }
                if (dx0 != 0.0f && this.boundLeft > this.boundRight - 3.0f) {
                    this.boundLeft = this.boundRight - 3.0f;
                    if (this.flipX) {
                        dstX = this.boundLeft - this.spacing;
                    }
                }
                if (dx1 != 0.0f && this.boundRight < this.boundLeft + 3.0f) {
                    this.boundRight = this.boundLeft + 3.0f;
                    if (!this.flipX) {
                        dstX = this.boundRight + this.spacing;
                    }
                }
            }
            // offsetX is rebased on the clamped target.
            this.offsetX = dstX - this.controlPoints[ptIdx].a();
            this.width = this.boundRight - this.boundLeft;
        }
        if (dy0 != 0.0f || dy1 != 0.0f) {
            double refY = this.controlPoints[0].b();
            // The same one-unit rule on y, moving the top so the end stays padding from it.
            if (!this.flipY2) {
                if (!this.flipY && dstY < refY || this.flipY && dstY > refY) {
                    dstY = !this.flipY ? refY + 1.0 : refY - 1.0;
                    this.boundTop = (float)(dstY - this.padding);
                }
            } else if (!this.flipY && dstY > refY || this.flipY && dstY < refY) {
                dstY = !this.flipY ? refY - 1.0 : refY + 1.0;
                this.boundTop = (float)(dstY - this.padding);
            }
            // Minimum height 3. A clamped top takes the end along.
            if (dy0 != 0.0f && this.boundTop > this.boundBottom - 3.0f) {
                this.boundTop = this.boundBottom - 3.0f;
                dstY = this.boundTop + this.padding;
            }
            if (dy1 != 0.0f && this.boundBottom < this.boundTop + 3.0f) {
                this.boundBottom = this.boundTop + 3.0f;
            }
            this.offsetY = (float)(dstY - this.controlPoints[ptIdx].b());
            this.height = this.boundBottom - this.boundTop;
        }
        this.adjustHandle(ptIdx, dstX, dstY);
    }

    /**
     * Frame resize for type 4 and other types, on the same plan as adjustPointsThree. The end's x
     * follows dx1 when flipX equals flipX2, otherwise dx0, and its y follows dy0 unless flipY is
     * set. Width and height are held at least 3, and the end's y is kept from passing the start's.
     */
    private final void adjustPointsTwo(float dx0, float dy0, float dx1, float dy1) {
        this.boundLeft += dx0;
        this.boundTop += dy0;
        this.boundRight += dx1;
        this.boundBottom += dy1;
        int ptIdx = this.getPointCount() - 1;
        this.offsetX += !this.flipX2 && !this.flipX || this.flipX2 && this.flipX ? (double)dx1 : dx0;
        this.offsetY += !this.flipY ? (double)dy0 : dy1;
        double dstX = this.controlPoints[ptIdx].a() + this.offsetX;
        double dstY = this.controlPoints[ptIdx].b() + this.offsetY;
        if (dx0 != 0.0f || dx1 != 0.0f) {
            if (dx0 != 0.0f && this.boundLeft > this.boundRight - 3.0f) {
                this.boundLeft = this.boundRight - 3.0f;
                if (this.flipX2 && !this.flipX || !this.flipX2 && this.flipX) {
                    dstX = this.boundLeft - this.spacing;
                    this.offsetX = dstX - this.controlPoints[ptIdx].a();
                }
            }
            if (dx1 != 0.0f && this.boundRight < this.boundLeft + 3.0f) {
                this.boundRight = this.boundLeft + 3.0f;
                if (!this.flipX2 && !this.flipX || this.flipX2 && this.flipX) {
                    dstX = this.boundRight + this.spacing;
                    this.offsetX = dstX - this.controlPoints[ptIdx].a();
                }
            }
            this.width = this.boundRight - this.boundLeft;
        }
        if (dy0 != 0.0f || dy1 != 0.0f) {
            double refY = this.controlPoints[0].b();
            // If the end would pass the start's y on the side flipY2 and flipY rule out, the frame
            // top is moved to padding before the start's y.
            boolean flag = this.flipY2 && !this.flipY || !this.flipY2 && this.flipY;
            if (!flag && dstY < refY || flag && dstY > refY) {
                this.boundTop = (float)(refY - this.padding);
                this.offsetY = refY - this.controlPoints[ptIdx].b();
            }
            if (dy0 != 0.0f && this.boundTop > this.boundBottom - 3.0f) {
                this.boundTop = this.boundBottom - 3.0f;
            }
            // The end's y is then always taken as padding past the final top edge, whichever
            // branch ran.
            dstY = this.boundTop + this.padding;
            this.offsetY = dstY - this.controlPoints[ptIdx].b();
            if (dy1 != 0.0f && this.boundBottom < this.boundTop + 3.0f) {
                this.boundBottom = this.boundTop + 3.0f;
            }
            this.height = this.boundBottom - this.boundTop;
        }
        this.adjustHandle(ptIdx, dstX, dstY);
    }

    /**
     * Builds outline and displayShape from the current handle points. straight true forces a
     * rebuild (getShape). Otherwise the shapes are only rebuilt while pathDirty is set
     * (getRenderShape) and last time's outline comes back unchanged.
     */
    private com.android.a.a.d.i buildShape(boolean straight) {
        this.updateGeometry();
        if (this.pathDirty || straight) {
            this.boundsDirty = false;
            if (this.rawBoundsCache == null) {
                this.rawBoundsCache = new com.android.a.a.d.p.b();
            }
            // The bounds go in normalized with min and abs, so a frame with right left of left
            // still gets a positive size: left 100 and right 60 give x 60 and width 40.
            this.rawBoundsCache.b(Math.min(this.boundLeft, this.boundRight), Math.min(this.boundTop, this.boundBottom), Math.abs(this.boundRight - this.boundLeft), Math.abs(this.boundBottom - this.boundTop));
            // Tells getCachedRender to rebuild its outline.
            this.outlineDirty = true;
            if (this.outline == null) {
                this.outline = new com.android.a.a.d.i();
                this.displayShape = new com.android.a.a.d.i();
            } else {
                this.outline.d();
                this.displayShape.d();
            }
            this.handleCache = this.getHandlePoints();
            int ptCount = this.handleCache.length;
            // With insets and no forced rebuild, the points go into displayShape only. Otherwise
            // they go into both shapes, the first point through a(...) and each later one through
            // b(...).
            if (this.hasInsets() && !straight) {
                for (int i = 0; i < ptCount; ++i) {
                    if (i == 0) {
                        this.displayShape.a((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
                    } else {
                        this.displayShape.b((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
                    }
                }
            } else {
                for (int i = 0; i < ptCount; ++i) {
                    if (i == 0) {
                        this.outline.a((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
                        this.displayShape.a((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
                    } else {
                        this.outline.b((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
                        this.displayShape.b((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
                    }
                }
            }
            // fixedLength on types other than 1 adds, after the points, a pair at the last point's
            // x running from boundTop to boundBottom, in the same a-then-b pattern.
            if (this.type != 1 && this.fixedLength) {
                int last = ptCount - 1;
                this.outline.a((float)this.handleCache[last].a(), this.boundTop);
                this.outline.b((float)this.handleCache[last].a(), this.boundBottom);
                this.displayShape.a((float)this.handleCache[last].a(), this.boundTop);
                this.displayShape.b((float)this.handleCache[last].a(), this.boundBottom);
            }
            if (this.visible) {
                this.outline.a(this.rawBoundsCache, false);
            }
            this.pathDirty = false;
        }
        // Both getShape and getRenderShape return outline. displayShape is reached through
        // getBaseShape.
        return this.outline;
    }

    @Override
    protected void updateGeometry() {
        // State 2 only records the frame's min corner in maxX and maxY. State 1, unless dirtyPath
        // is set, first builds a shift from the corner's movement and hands it to cachedFill and
        // shadowShape, then records the corner. A corner going from (10, 20) to (15, 18) gives a
        // shift of (5, -2). Any other state returns at once and leaves boundsDirty and updateState
        // as they were.
        if (this.updateState == 2) {
            this.maxX = this.boundLeft < this.boundRight ? this.boundLeft : this.boundRight;
            this.maxY = this.boundTop < this.boundBottom ? this.boundTop : this.boundBottom;
        } else if (this.updateState == 1) {
            if (!this.dirtyPath) {
                float logicX = this.boundLeft < this.boundRight ? this.boundLeft : this.boundRight;
                float logicY = this.boundTop < this.boundBottom ? this.boundTop : this.boundBottom;
                float dx = logicX - this.maxX;
                float dy = logicY - this.maxY;
                a w = ShapeUtils.getTransformer();
                w.a(dx, dy);
                if (this.cachedFill != null) {
                    ((com.android.a.a.d.i)this.cachedFill).a(w);
                }
                if (this.shadowShape != null) {
                    this.shadowShape.a(w);
                }
            }
            this.maxX = this.boundLeft < this.boundRight ? this.boundLeft : this.boundRight;
            this.maxY = this.boundTop < this.boundBottom ? this.boundTop : this.boundBottom;
        } else {
            return;
        }
        this.boundsDirty = false; // choice: the geometry flag is the bounds flag that the other updates clear
        // Both handled states end by resetting updateState to 0, so repeated calls do nothing
        // until a new state is set.
        this.updateState = 0;
    }

    @Override
    public com.android.a.a.d.i getBaseShape() {
        // Null until buildShape first rebuilds.
        return this.displayShape;
    }

    @Override
    com.android.a.a.d.i getSelectionShape() {
        // Rebuilds outlineShape from the handle points only, with no bounds rectangle, reusing one
        // object across calls, so each call overwrites the last result.
        if (this.outlineShape == null) {
            this.outlineShape = new com.android.a.a.d.i();
        } else {
            this.outlineShape.d();
        }
        this.handleCache = this.getHandlePoints();
        int n = this.handleCache.length;
        for (int i = 0; i < n; ++i) {
            if (i == 0) {
                this.outlineShape.a((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
                continue;
            }
            this.outlineShape.b((float)this.handleCache[i].a(), (float)this.handleCache[i].b());
        }
        return this.outlineShape;
    }

    @Override
    public boolean isStyled() {
        // Always true, so copyFrom's style copy depends only on the source.
        return true;
    }

    @Override
    public float getScaleX() {
        // While dirty is set (between layoutInBounds and rescale) the raw width is returned.
        // copyFrom divides by this value when it places points.
        if (!this.dirty) {
            return super.getScaleX();
        }
        return this.width;
    }

    @Override
    public float getScaleY() {
        if (!this.dirty) {
            return super.getScaleY();
        }
        return this.height;
    }

    @Override
    public void rescale(double scaleX, double scaleY, com.android.a.a.d.n pivot) {
        this.handleCache = this.getHandlePoints();
        int idx2 = this.handleCache.length - 1;
        float gx1 = (float)this.handleCache[0].a();
        float gy1 = (float)this.handleCache[0].b();
        float gx2 = (float)this.handleCache[idx2].a();
        float gy2 = (float)this.handleCache[idx2].b();
        switch (this.type) {
            case 1: {
                this.layoutPolyline(gx1, gy1, gx2, gy2, true, scaleX, scaleY, pivot);
                break;
            }
            case 2:
            case 3: {
                this.layoutElbow(gx1, gy1, gx2, gy2, true, scaleX, scaleY, pivot);
                break;
            }
            default: {
                this.layoutStraight(gx1, gy1, gx2, gy2, true, scaleX, scaleY, pivot);
            }
        }
        if (this.rawBoundsCache == null) {
            this.rawBoundsCache = new com.android.a.a.d.p.b();
        }
        this.rawBoundsCache.b(this.boundLeft, this.boundTop, this.boundRight - this.boundLeft, this.boundBottom - this.boundTop);
        this.dirty = false;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * Resets the slots to the type's defaults through initDefaults. The frame's top-left then
     * moves to (l, t) minus the pivot, divided by the scale, and width and height stay: l 110 with
     * pivot x 10 and scaleX 2 gives boundLeft 50. pathDirty and needsRedraw make the next reads
     * rebuild.
     */
    @Override
    public void resizeAt(float l, float t, double scaleX, double scaleY, com.android.a.a.d.n pivot) {
        this.initDefaults();
        double pivotX = pivot != null ? pivot.a() : 0.0;
        double pivotY = pivot != null ? pivot.b() : 0.0;
        this.boundLeft = (float)(((double)l - pivotX) / scaleX);
        this.boundTop = (float)(((double)t - pivotY) / scaleY);
        this.boundRight = this.boundLeft + this.width;
        this.boundBottom = this.boundTop + this.height;
        this.pathDirty = true;
        this.needsRedraw = true;
        this.boundsDirty = false;
    }

    /**
     * Moves each edge by its own delta and derives width and height from the edges, so equal
     * deltas move the frame and unequal ones resize it. It then calls setUpdateState(1);
     * updateGeometry's state-1 branch shifts the cached shapes.
     */
    public void translate(float dx0, float dy0, float dx1, float dy1) {
        this.boundLeft += dx0;
        this.boundTop += dy0;
        this.boundRight += dx1;
        this.boundBottom += dy1;
        this.width = this.boundRight - this.boundLeft;
        this.height = this.boundBottom - this.boundTop;
        this.setUpdateState(1);
    }

    /**
     * Sets dirty and lays the line out with no kept bounds, one scale for both axes and no pivot.
     * w and h are passed on as the second point's coordinates.
     */
    @Override
    public void layoutInBounds(float gx1, float gy1, float w, float h, double scale) {
        this.dirty = true;
        switch (this.type) {
            case 1: {
                this.layoutPolyline(gx1, gy1, w, h, false, scale, scale, null);
                break;
            }
            case 2:
            case 3: {
                this.layoutElbow(gx1, gy1, w, h, false, scale, scale, null);
                break;
            }
            default: {
                this.layoutStraight(gx1, gy1, w, h, false, scale, scale, null);
            }
        }
    }

    /**
     * pointIdx 0 or 2 moves the frame edges through translate. Any other index with dx0 equal to
     * dx1 and dy0 equal to dy1 shifts the last point by the running offset through adjustHandle.
     * Otherwise the frame is resized through the type's helper and setUpdateState(2) is called.
     * Every path other than translate reads controlPoints, so cacheHandles must have run.
     */
    @Override
    public void moveBy(float dx0, float dy0, float dx1, float dy1, int pointIdx) {
        if (pointIdx == 0 || pointIdx == 2) {
            this.translate(dx0, dy0, dx1, dy1);
        } else {
            if (dx0 == dx1 && dy0 == dy1) {
                // Two calls of (5, 0) give offsetX 10, so the last point sits 10 right of its
                // cached position.
                int ptIdx = this.getPointCount() - 1;
                this.offsetX += (double)dx0;
                this.offsetY += (double)dy0;
                this.adjustHandle(ptIdx, this.controlPoints[ptIdx].a() + this.offsetX, this.controlPoints[ptIdx].b() + this.offsetY);
            } else {
                switch (this.type) {
                    case 1: {
                        this.adjustBounds(dx0, dy0, dx1, dy1);
                        break;
                    }
                    case 2:
                    case 3: {
                        this.adjustPointsThree(dx0, dy0, dx1, dy1);
                        break;
                    }
                    default: {
                        this.adjustPointsTwo(dx0, dy0, dx1, dy1);
                    }
                }
                this.setUpdateState(2);
            }
        }
    }

    @Override
    public void adjustHandle(int pointIdx, double targetX, double targetY) {
        // Type 1 goes to layoutAxis with the targets truncated to int (12.7 becomes 12). Types 2
        // and 3 go to layoutEndpoints and everything else to layoutCurve.
        switch (this.type) {
            case 1: {
                this.layoutAxis((int)targetX, (int)targetY, pointIdx);
                break;
            }
            case 2:
            case 3: {
                this.layoutEndpoints(targetX, targetY, pointIdx);
                break;
            }
            default: {
                this.layoutCurve(targetX, targetY, pointIdx);
            }
        }
        // needsRedraw makes the next getHandlePoints recompute from the new slots.
        this.setSelectable(true);
        this.needsRedraw = true;
    }

    @Override
    public void moveHandle(com.android.a.a.d.n pt, int pointIdx) {
        // Hands the point's two coordinates to adjustHandle.
        this.adjustHandle(pointIdx, pt.a(), pt.b());
    }

    @Override
    public void copyFrom(ShapeObject source) {
        if (source instanceof Connector2) {
            Connector2 other = (Connector2)source;
            this.width = other.width;
            this.height = other.height;
            this.boundsDirty = false;
            // The flips are copied before any setPoint, so its mirroring uses the source's flips.
            this.flipX2 = other.flipX2;
            this.flipY2 = other.flipY2;
            this.flipX = other.flipX;
            this.flipY = other.flipY;
            this.angleIndex = other.angleIndex;
            this.mode = other.mode;
            this.padding = other.padding;
            this.spacing = other.spacing;
            this.hasArrow = other.hasArrow;
            this.arrowSize = other.arrowSize;
            this.locked3 = other.locked3;
            if (other.type == this.type) {
                this.ratio = other.ratio;
            }
            // The source's handles are global coordinates, and only the first and last are used.
            com.android.a.a.d.n[] pts = other.getHandlePoints();
            int last = pts.length - 1;
            double startX = pts[0].a();
            double startY = pts[0].b();
            double endX = pts[last].a();
            double endY = pts[last].b();
            switch (this.type) {
                case 1: {
                    // The closer axis wins, as in layoutPolyline: start (0, 0) and end (100, 30)
                    // make the segment horizontal, with the end's y at 0 and the end padding
                    // inside the frame's right edge.
                    if (Math.abs(endX - startX) >= Math.abs(endY - startY)) {
                        this.boundTop = (float)(startY <= endY ? this.spacing + startY : startY - this.spacing - this.height);
                        this.boundLeft = (float)(startX <= endX ? endX + this.padding - this.width : endX - this.padding);
                        endY = startY;
                    } else {
                        double otherLeft = other.boundLeft;
                        this.boundLeft = (float)(startX < otherLeft ? this.spacing + startX : startX - this.spacing - this.width);
                        this.boundTop = (float)(startY < endY ? endY + this.padding - this.height : endY - this.padding);
                        endX = startX;
                    }
                    this.boundRight = this.boundLeft + this.width;
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(0, (int)((startX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                    this.setPoint(2, (int)((endX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(3, (int)((endY - this.boundTop) / this.height * this.frameHeight));
                    break;
                }
                case 2: {
                    // Type 2 puts the frame spacing beyond the end. A snap angle moves the end's y
                    // onto the start's angled line.
                    this.boundLeft = (float)(startX <= endX ? endX + this.spacing : endX - this.spacing - this.width);
                    double angle = this.getAngleDegrees();
                    // The angle is a double here, so the no-snap test compares against -1.0.
                    if (angle != -1.0) {
                        boolean preferLeft = startX > endX;
                        endY = (endX - startX) * Math.tan((startY <= endY && preferLeft || startY > endY && !preferLeft ? -angle : angle) * 3.141592653589793 / 180.0) + startY;
                    }
                    this.boundTop = (float)(endY - this.padding);
                    this.boundRight = this.boundLeft + this.width;
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(0, (int)((startX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                    this.setPoint(2, (int)((endX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(3, (int)((endY - this.boundTop) / this.height * this.frameHeight));
                    break;
                }
                case 3: {
                    // Type 3 puts the end padding from the frame top. The bend x comes from the
                    // snap angle or from ratio, and the end is pushed at least space beyond the
                    // bend.
                    this.boundTop = (float)(endY - this.padding);
                    this.boundBottom = this.boundTop + this.height;
                    double angle = this.getAngleDegrees();
                    boolean preferLeft = startX > endX;
                    double targetX;
                    if (angle != -1.0) {
                        targetX = (endY - startY) / Math.tan((startY <= endY && preferLeft || startY > endY && !preferLeft ? -angle : angle) * 3.141592653589793 / 180.0) + startX;
                    } else {
                        targetX = startX + (endX - startX) * this.ratio;
                    }
                    double space = this.hasArrow ? (double)this.arrowSize : 0.0;
                    if (!preferLeft && targetX > endX - space) {
                        endX = targetX + space;
                    } else if (preferLeft && targetX < endX + space) {
                        endX = targetX - space;
                    }
                    this.boundLeft = (float)(startX <= endX ? endX + this.spacing : endX - this.spacing - this.width);
                    this.boundRight = this.boundLeft + this.width;
                    this.setPoint(0, (int)((startX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                    this.setPoint(2, (int)((targetX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(4, (int)((endX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(5, (int)((endY - this.boundTop) / this.height * this.frameHeight));
                    this.setAdjustValue(3, this.adjustValues[5]);
                    break;
                }
                case 4: {
                    // Type 4: with a snap, endY moves to adjY when adjY lies farther from the
                    // start; without one, point 1's y sits at ratio between start and end.
                    double angle = this.getAngleDegrees();
                    double adjY;
                    if (angle != -1.0) {
                        adjY = startY + (endX - startX) * Math.tan((startY < endY && startX > endX || startY > endY && startX < endX ? -angle : angle) * 3.141592653589793 / 180.0);
                        if (startY > endY && endY > adjY || startY < endY && endY < adjY) {
                            endY = adjY;
                        }
                    } else {
                        adjY = startY + (endY - startY) * this.ratio;
                    }
                    // Without an arrow the gap between the end and the shared middle x is 40.
                    double space = this.hasArrow ? (double)this.arrowSize : 40.0;
                    double bendX = startX < endX ? endX + space : endX - space;
                    // Here the frame lies between the start and the end: with the start to the
                    // left, its right edge sits spacing short of the end.
                    this.boundLeft = (float)(startX < endX ? endX - this.spacing - this.width : endX + this.spacing);
                    this.boundTop = (float)(endY - this.padding);
                    this.boundRight = this.boundLeft + this.width;
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(0, (int)((startX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(1, (int)((startY - this.boundTop) / this.height * this.frameHeight));
                    this.setPoint(2, (int)((bendX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(3, (int)((adjY - this.boundTop) / this.height * this.frameHeight));
                    this.setPoint(6, (int)((endX - this.boundLeft) / this.width * this.frameWidth));
                    this.setPoint(7, (int)((endY - this.boundTop) / this.height * this.frameHeight));
                    this.setAdjustValue(4, this.adjustValues[2]);
                    this.setAdjustValue(5, this.adjustValues[7]);
                    break;
                }
            }
        } else {
            // The source's bounds may come reversed and are normalized below.
            this.boundLeft = source.getLeft();
            this.boundTop = source.getTop();
            this.boundRight = source.getRight();
            this.boundBottom = source.getBottom();
            this.width = this.boundRight - this.boundLeft;
            this.height = this.boundBottom - this.boundTop;
            this.flipX = source.isFlipX();
            this.flipY = source.isFlipY();
            // Left 100 and right 60 give width -40, which becomes left 60, right 100 and width 40.
            if (this.width < 0.0f) {
                this.boundLeft += this.width;
                this.boundRight -= this.width;
                this.width = -this.width;
            }
            if (this.height < 0.0f) {
                this.boundTop += this.height;
                this.boundBottom -= this.height;
                this.height = -this.height;
            }
            updatePoints: {
                int value;
                int slot;
                // For most shape types the last point moves to spacing outside the frame's side
                // and padding from its edge, and the other points keep their offsets from the old
                // last point. Type 1 keeps only the start's y offset and gives both points the
                // same x. Type 4 uses the opposite side edge.
                if (source.getType() != 61 && source.getType() != 62 && source.getType() != 63 && source.getType() != 106) {
                    switch (this.type) {
                        case 1: {
                            this.handleCache = this.getHandlePoints();
                            double adjX = !this.flipX ? this.boundLeft - this.spacing : this.boundRight + this.spacing;
                            double adjY = !this.flipY ? this.boundTop + this.padding : this.boundBottom - this.padding;
                            double startY = this.handleCache[0].b() - this.handleCache[1].b() + adjY;
                            // These divide by getScaleX and getScaleY, which are the width and
                            // height only while dirty is set.
                            this.setPoint(0, (int)((adjX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(1, (int)((startY - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(2, (int)((adjX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            value = (int)((adjY - this.boundTop) / this.getScaleY() * this.frameHeight);
                            slot = 3;
                            break;
                        }
                        case 2: {
                            this.handleCache = this.getHandlePoints();
                            double adjX = !this.flipX ? this.boundLeft - this.spacing : this.boundRight + this.spacing;
                            double adjY = !this.flipY ? this.boundTop + this.padding : this.boundBottom - this.padding;
                            double startX = this.handleCache[0].a() - this.handleCache[1].a() + adjX;
                            double startY = this.handleCache[0].b() - this.handleCache[1].b() + adjY;
                            this.setPoint(0, (int)((startX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(1, (int)((startY - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(2, (int)((adjX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            value = (int)((adjY - this.boundTop) / this.getScaleY() * this.frameHeight);
                            slot = 3;
                            break;
                        }
                        case 3: {
                            this.handleCache = this.getHandlePoints();
                            double adjX = !this.flipX ? this.boundLeft - this.spacing : this.boundRight + this.spacing;
                            double adjY = !this.flipY ? this.boundTop + this.padding : this.boundBottom - this.padding;
                            double shiftX = adjX - this.handleCache[2].a();
                            double shiftY = adjY - this.handleCache[2].b();
                            this.setPoint(0, (int)((this.handleCache[0].a() + shiftX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(1, (int)((this.handleCache[0].b() + shiftY - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(2, (int)((shiftX + this.handleCache[1].a() - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(3, (int)((shiftY + this.handleCache[1].b() - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(4, (int)((adjX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            value = (int)((adjY - this.boundTop) / this.getScaleY() * this.frameHeight);
                            slot = 5;
                            break;
                        }
                        case 4: {
                            this.handleCache = this.getHandlePoints();
                            double adjX = this.flipX ? this.boundLeft - this.spacing : this.boundRight + this.spacing;
                            double adjY = !this.flipY ? this.boundTop + this.padding : this.boundBottom - this.padding;
                            double shiftX = adjX - this.handleCache[3].a();
                            double shiftY = adjY - this.handleCache[3].b();
                            this.setPoint(0, (int)((this.handleCache[0].a() + shiftX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(1, (int)((this.handleCache[0].b() + shiftY - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(2, (int)((this.handleCache[1].a() + shiftX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(3, (int)((this.handleCache[1].b() + shiftY - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(4, (int)((shiftX + this.handleCache[2].a() - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(5, (int)((shiftY + this.handleCache[2].b() - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(6, (int)((adjX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            value = (int)((adjY - this.boundTop) / this.getScaleY() * this.frameHeight);
                            slot = 7;
                            break;
                        }
                        default: {
                            // Other types skip the point writes; needsRedraw and boundsDirty are
                            // still set below.
                            break updatePoints;
                        }
                    }
                } else updatePointsSet: {
                    // cx and cy are the centre of the normalized frame, and pt0 is the source's
                    // first handle.
                    float cx = (this.boundLeft + this.boundRight) / 2.0f;
                    float cy = (this.boundTop + this.boundBottom) / 2.0f;
                    com.android.a.a.d.n pt0 = source.getHandlePoints()[0];
                    switch (this.type) {
                        case 1: {
                            double dx = cx - pt0.a();
                            double dy = cy - pt0.b();
                            this.flipX2 = pt0.a() > cx;
                            if (this.flipX) {
                                this.flipX2 = !this.flipX2;
                            }
                            this.flipY2 = pt0.b() > cy;
                            if (this.flipY) {
                                this.flipY2 = !this.flipY2;
                            }
                            // Type 1 picks its axis from whether pt0 lies farther from the centre
                            // in x or in y, and moves the frame around the centre accordingly.
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                cy = (float)pt0.b();
                                this.boundTop = this.flipY2 && this.flipY || !this.flipY2 && !this.flipY ? this.spacing + cy : cy - this.spacing - this.height;
                                this.boundLeft = this.flipX2 && this.flipX || !this.flipX2 && !this.flipX ? this.padding + cx - this.width : cx - this.padding;
                            } else {
                                cx = (float)pt0.a();
                                this.boundLeft = this.flipX2 && this.flipX || !this.flipX2 && !this.flipX ? this.spacing + cx : cx - this.spacing - this.width;
                                this.boundTop = this.flipY2 && this.flipY || !this.flipY2 && !this.flipY ? this.padding + cy - this.height : cy - this.padding;
                            }
                            break;
                        }
                        case 2: {
                            this.flipX2 = pt0.a() > cx;
                            if (this.flipX) {
                                this.flipX2 = !this.flipX2;
                            }
                            this.flipY2 = pt0.b() > cy;
                            if (this.flipY) {
                                this.flipY2 = !this.flipY2;
                            }
                            this.boundLeft = this.flipX2 && this.flipX || !this.flipX2 && !this.flipX ? this.spacing + cx : cx - this.width - this.spacing;
                            this.boundTop = this.flipY2 && this.flipY || !this.flipY2 && !this.flipY ? this.padding + cy - this.height : cy - this.padding;
                            break;
                        }
                        case 3: {
                            // Type 3 puts the bend halfway between pt0 and the centre: pt0 at 20
                            // and the centre at 100 give 60.
                            double centerX = cx;
                            this.flipX2 = pt0.a() > centerX;
                            if (this.flipX) {
                                this.flipX2 = !this.flipX2;
                            }
                            this.flipY2 = pt0.b() > cy;
                            if (this.flipY) {
                                this.flipY2 = !this.flipY2;
                            }
                            this.boundTop = cy - this.padding;
                            this.boundLeft = this.flipX2 && this.flipX || !this.flipX2 && !this.flipX ? this.spacing + cx : cx - this.spacing - this.width;
                            this.boundRight = this.boundLeft + this.width;
                            this.boundBottom = this.boundTop + this.height;
                            this.setPoint(0, (int)((pt0.a() - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(1, (int)((pt0.b() - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(2, (int)(((centerX + pt0.a()) / 2.0 - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(3, (int)((cy - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(4, (int)((cx - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            value = (int)((cy - this.boundTop) / this.getScaleY() * this.frameHeight);
                            slot = 5;
                            break updatePointsSet;
                        }
                        case 4: {
                            this.flipX2 = false;
                            double centerY = cy;
                            this.flipY2 = pt0.b() > centerY;
                            if (this.flipY) {
                                this.flipY2 = !this.flipY2;
                            }
                            double startX = pt0.a();
                            double startY = pt0.b();
                            double midY = (startY + centerY) / 2.0;
                            double centerX = cx;
                            // Type 4 example: start (0, 0) and centre (100, 100) give angle 45
                            // degrees and midY 50, so adjX = 50 / tan(22.5 degrees), about 120.7.
                            double angle = Math.atan2(centerY - startY, centerX - startX);
                            double adjX = startX < centerX ? (midY - startY) / Math.tan(angle / 2.0) + startX : (startY - midY) / Math.tan(angle) + startX;
                            this.boundLeft = cx - this.spacing - this.width;
                            this.boundTop = cy - this.padding;
                            this.boundRight = this.boundLeft + this.width;
                            this.boundBottom = this.boundTop + this.height;
                            this.setPoint(0, (int)((startX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(1, (int)((startY - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(2, (int)((adjX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(3, (int)((midY - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(4, (int)((adjX - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            this.setPoint(5, (int)((cy - this.boundTop) / this.getScaleY() * this.frameHeight));
                            this.setPoint(6, (int)((cx - this.boundLeft) / this.getScaleX() * this.frameWidth));
                            value = (int)((cy - this.boundTop) / this.getScaleY() * this.frameHeight);
                            slot = 7;
                            break updatePointsSet;
                        }
                        default: {
                            break updatePoints;
                        }
                    }
                    // Types 1 and 2 share these writes: the start at pt0 and the end at the
                    // centre's x. The end's y goes through slot 3 below.
                    this.boundRight = this.boundLeft + this.width;
                    this.boundBottom = this.boundTop + this.height;
                    this.setPoint(0, (int)((pt0.a() - this.boundLeft) / this.getScaleX() * this.frameWidth));
                    this.setPoint(1, (int)((pt0.b() - this.boundTop) / this.getScaleY() * this.frameHeight));
                    this.setPoint(2, (int)((cx - this.boundLeft) / this.getScaleX() * this.frameWidth));
                    value = (int)((cy - this.boundTop) / this.getScaleY() * this.frameHeight);
                    slot = 3;
                }
                // The last y slot is written here for each path that reached this point.
                this.setPoint(slot, value);
            }
            // Every path, the skipped ones included, asks for fresh handle coordinates.
            this.needsRedraw = true;
            this.boundsDirty = false;
        }
        // Copies the fill, end, start and last style indices when the source is styled, since this
        // class always is.
        if (source.isStyled() && this.isStyled()) {
            this.setFillIndex(source.getFillIndex());
            this.setEndIndex(source.getEndIndex());
            this.setStartIndex(source.getStartIndex());
            this.setLastIndex(source.getLastIndex());
        }
    }

    /**
     * Turns a negative width or height into the matching flip flag plus a positive size: width -40
     * with left 100 and right 60 becomes width 40, left 60 and right 100. A size that is not
     * negative clears its flag.
     */
    @Override
    public void onReset() { // choice: the override of ShapeObject.onReset, the empty hook the resize end calls
        this.flipX = this.width < 0.0f;
        this.flipY = this.height < 0.0f;
        if (this.width < 0.0f) {
            this.width = -this.width;
            this.boundLeft -= this.width;
            this.boundRight += this.width;
        }
        if (this.height < 0.0f) {
            this.height = -this.height;
            this.boundTop -= this.height;
            this.boundBottom += this.height;
        }
    }

    public float getSpacing() {
        return this.spacing;
    }

    public float getArrowSize() {
        return this.arrowSize;
    }

    public boolean isHasArrow() {
        return this.hasArrow;
    }

    public boolean isFlipX2() {
        return this.flipX2;
    }

    public boolean isFlipY2() {
        return this.flipY2;
    }

    public boolean isVisible2() {
        return this.visible;
    }

    @Override
    public void adjustAfterOpen(DoorsRecord info, int scaleX, int scaleY) {
        super.adjustAfterOpen(info, scaleX, scaleY);
        this.spacing *= MeasureUtil.pixelsPerPoint;
        this.padding *= MeasureUtil.pixelsPerPoint;
        this.arrowSize *= MeasureUtil.pixelsPerPoint;
        if (this.type < 1 || this.type > 4) {
            this.type = 1;
        }
    }

    @Override
    public void adjustAfterSave(DoorsRecord info, int scaleX, int scaleY) {
        this.spacing *= MeasureUtil.pixelsPerPoint;
        this.padding *= MeasureUtil.pixelsPerPoint;
        this.arrowSize *= MeasureUtil.pixelsPerPoint;
    }

    @Override
    public void adjustBeforeSave(DoorsRecord info, int scaleX, int scaleY) {
        this.spacing /= MeasureUtil.pixelsPerPoint;
        this.padding /= MeasureUtil.pixelsPerPoint;
        this.arrowSize /= MeasureUtil.pixelsPerPoint;
    }

    @Override
    public void cacheHandles() {
        this.handleCache = this.getHandlePoints();
        int ptCount = this.handleCache.length;
        if (this.controlPoints == null) {
            this.controlPoints = new com.android.a.a.d.n[ptCount];
            for (int i = 0; i < ptCount; ++i) {
                this.controlPoints[i] = new com.android.a.a.d.n.a();
            }
        }
        for (int i = 0; i < ptCount; ++i) {
            this.controlPoints[i].a(this.handleCache[i].a(), this.handleCache[i].b());
        }
        // straight holds when the first two points share an x; layoutAxis and adjustBounds branch
        // on it for type 1.
        this.straight = this.controlPoints[0].a() == this.controlPoints[1].a();
        // The offsets restart at zero, so the drag measures from this snapshot.
        this.offsetX = 0.0;
        this.offsetY = 0.0;
    }

    @Override
    public com.android.a.a.d.i getShape() {
        return this.buildShape(true);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public void applyDelta(ShapeObject delta) {
        if (delta instanceof Connector2) {
            Connector2 other = (Connector2)delta;
            this.boundLeft = other.boundLeft;
            this.boundTop = other.boundTop;
            this.boundRight = other.boundRight;
            this.boundBottom = other.boundBottom;
            this.width = this.boundRight - this.boundLeft;
            this.height = this.boundBottom - this.boundTop;
            this.needsRedraw = true;
            this.adjustValues = other.adjustValues;
            this.flipX2 = other.flipX2;
            this.flipY2 = other.flipY2;
            this.arrowSize = other.arrowSize;
            this.ratio = other.ratio;
            this.flipX = other.flipX;
            this.flipY = other.flipY;
            this.setUpdateState(2);
        }
    }

    @Override
    public com.android.a.a.d.i getRenderShape() {
        return this.buildShape(false);
    }

    public void setArrowSize(float arrowSize) {
        this.arrowSize = arrowSize;
    }

    @Override
    public Object clone() {
        Connector2 copy = (Connector2)super.clone();
        copy.displayShape = this.displayShape != null ? (com.android.a.a.d.i)this.displayShape.clone() : null;
        copy.outlineShape = null;
        return copy;
    }

    /**
     * Returns fixedLength, the flag that buildShape reads.
     */
    public boolean halfWidth() {
        return this.fixedLength;
    }

    public void setAngleIndex(int angleIndex) {
        this.angleIndex = angleIndex;
    }

    @Override
    public ag getStrokePaint(EditableObject obj) {
        if (!this.hasInsets()) {
            if (this.fillShape == null) {
                this.fillShape = new com.android.a.a.d.i();
            } else {
                this.fillShape.d();
            }
            this.rawBoundsCache.b(Math.min(this.boundLeft, this.boundRight), Math.min(this.boundTop, this.boundBottom), Math.abs(this.boundRight - this.boundLeft), Math.abs(this.boundBottom - this.boundTop));
            this.fillShape.a(this.rawBoundsCache, false);
            this.fillShape.a(this.getBaseShape(), false);
            return this.fillShape;
        }
        return super.getStrokePaint(obj);
    }

    @Override
    public byte[] getBytes(DoorsRecord info, int version) {
        this.adjustBeforeSave(info, -1, -1);
        byte[] bytes = super.getBytes(info, version);
        ByteBuf buf = new ByteBuf();
        if (bytes != null) {
            buf.writeBytes(bytes);
        }
        // Each reserve is followed by a write into the last reserved bytes, at size - 4 or size -
        // 8.
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.flipX2 ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.flipY2 ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.type);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.angleIndex);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(this.spacing));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.mode);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(this.padding));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.hasArrow ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(this.arrowSize));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.visible ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.locked3 ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.fixedLength ? 1 : 0);
        buf.reserve(8);
        ArrayCodec.writeLong(buf.buffer, buf.size - 8, Double.doubleToLongBits(this.ratio));
        this.adjustAfterSave(info, -1, -1);
        return buf.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 1843200;
    }

    @Override
    public int getInternalType() {
        return 1843200;
    }

    public boolean halfHeight() {
        return this.locked3;
    }

    public int snapAngle() {
        return this.angleIndex;
    }

    public int getType2() {
        return this.type;
    }

    @Override
    public void setType(int type) {
        this.shapeType = type;
        int nType = type >= 178 && type <= 181 ? 1 : (type != 41 && type != 44 && type != 47 && type != 50 ? (type != 42 && type != 45 && type != 48 && type != 51 ? 4 : 3) : 2);
        this.setType2(nType);
        switch (type) {
            case 178: 
            case 41: 
            case 42: 
            case 43: {
                this.setVisible(false);
                break;
            }
            case 179: 
            case 44: 
            case 45: 
            case 46: {
                this.setVisible(false);
                this.setFixedLength(true);
                break;
            }
            case 181: 
            case 50: 
            case 51: 
            case 52: {
                this.setFixedLength(true);
            }
        }
    }

    public void setFixedLength(boolean fixedLength) {
        this.fixedLength = fixedLength;
    }

    public float getPadding() {
        return this.padding;
    }

    public void setLocked4(boolean locked) {
        this.locked3 = locked;
    }

    @Override
    public com.android.a.a.d.n[] getHandlePoints() {
        this.updateGeometry();
        int n = this.adjustValues.length;
        if (this.handleCache == null) {
            int m = n / 2;
            this.handleCache = new ac[m];
            for (int i = 0; i < m; ++i) {
                this.handleCache[i] = new ac();
            }
            this.needsRedraw = true;
        }
        if (this.needsRedraw) {
            double wScale = this.getNormalizedWidth();
            double hScale = this.getNormalizedHeight();
            for (int i = 0; i < n; i += 2) {
                double x = this.flipX ? this.boundRight - this.adjustValues[i] * wScale : this.boundLeft + this.adjustValues[i] * wScale;
                double y = this.flipY ? this.boundBottom - this.adjustValues[i + 1] * hScale : this.boundTop + this.adjustValues[i + 1] * hScale;
                this.handleCache[i / 2].a(x, y);
            }
            this.needsRedraw = false;
        }
        return this.handleCache;
    }

    public int getMode() {
        return this.mode;
    }

    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
    }

    public void setFlipX2(boolean flipX2) {
        this.flipX2 = flipX2;
    }

    public void setFlipY2(boolean flipY2) {
        this.flipY2 = flipY2;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public com.android.a.a.d.n[] getHandleNodes() {
        if (this.handleNodes == null) {
            this.handleNodes = new com.android.a.a.d.n.a[5];
            for (int i = 0; i < 5; ++i) {
                this.handleNodes[i] = new com.android.a.a.d.n.a();
            }
        }
        this.handleNodes[0].a((this.boundLeft + this.boundRight) / 2.0f, this.boundTop);
        this.handleNodes[1].a(this.boundLeft, (this.boundTop + this.boundBottom) / 2.0f);
        this.handleNodes[2].a((this.boundLeft + this.boundRight) / 2.0f, this.boundBottom);
        this.handleNodes[3].a(this.boundRight, (this.boundTop + this.boundBottom) / 2.0f);
        this.handleNodes[4].a(this.getHandlePoints()[0]);
        return this.handleNodes;
    }

    @Override
    public com.android.a.a.d.i getCachedRender() {
        if (this.outlineDirty) {
            if (this.fillOutline == null) {
                this.fillOutline = new com.android.a.a.d.i();
            } else {
                this.fillOutline.d();
            }
            if (this.rawBoundsCache == null) {
                this.rawBoundsCache = new com.android.a.a.d.p.b();
            }
            this.rawBoundsCache.b(Math.min(this.boundLeft, this.boundRight), Math.min(this.boundTop, this.boundBottom), Math.abs(this.boundRight - this.boundLeft), Math.abs(this.boundBottom - this.boundTop));
            this.fillOutline.a(this.rawBoundsCache, false);
        }
        return this.fillOutline;
    }

    /**
     * Sets type. Only while boundsDirty is set does it also create adjustValues afresh for the new
     * point count, reset the frame size and ratio and write the defaults. At 160 dpi the width
     * becomes 160 and type 2 gets height 106.67, which savedSize keeps, so a later type-1 call
     * also gets 106.67 instead of 160. Types 1 and 2 keep their previous ratio.
     */
    public void setType2(int type) {
        this.type = type;
        if (!this.boundsDirty) {
            return;
        }
        this.adjustValues = new int[this.getPointCount() * 2];
        this.width = this.baseSize;
        this.height = type == 1 ? this.savedSize : this.width * 2.0f / 3.0f;
        this.savedSize = this.height;
        if (type == 3) {
            this.ratio = 0.78;
        } else if (type == 4) {
            this.ratio = 0.5;
        }
        this.initDefaults();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // The paragraph format of the connector's label, as the shape style loader hands it on
    // (ShapeStyle.applyParagraphFormat); spacings are in pixels.
    int spacingRule;
    float lineSpacing;
    int paragraphAlign;
    int spaceMode;
    float spaceBefore;
    float spaceAfter;
    boolean keepTogether;
    boolean keepWithNext;
    boolean pageBreakBefore;
    boolean widowControl;
    boolean snapToGrid;
    boolean spaceAfterSet;

    public void setSpacingRule(int spacingRule) {
        this.spacingRule = spacingRule;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    // choice: the line rule that MetafileWriter writes is the label's spacing rule
    public int getLineRule() {
        return this.spacingRule;
    }

    public float getSpaceBefore() {
        return this.spaceBefore;
    }

    // choice: the label's text alignment is its paragraph alignment
    public int getTextAlign() {
        return this.paragraphAlign;
    }

    public void setParagraphAlign(int paragraphAlign) {
        this.paragraphAlign = paragraphAlign;
    }

    public void setSpaceMode(int spaceMode) {
        this.spaceMode = spaceMode;
    }

    public void setSpaceBefore(float spaceBefore) {
        this.spaceBefore = spaceBefore;
    }

    public void setSpaceAfter(float spaceAfter) {
        this.spaceAfter = spaceAfter;
    }

    public void setKeepTogether(boolean keepTogether) {
        this.keepTogether = keepTogether;
    }

    public void setKeepWithNext(boolean keepWithNext) {
        this.keepWithNext = keepWithNext;
    }

    public void setPageBreakBefore(boolean pageBreakBefore) {
        this.pageBreakBefore = pageBreakBefore;
    }

    public void setWidowControl(boolean widowControl) {
        this.widowControl = widowControl;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    public void setSpaceAfterSet(boolean spaceAfterSet) {
        this.spaceAfterSet = spaceAfterSet;
    }

    // choice: the space before is given when the spacing mode is 4, the only mode in which
    // ShapeStyle.applyParagraphFormat stores spaceBefore
    public boolean hasSpaceBefore() {
        return this.spaceMode == 4;
    }

    // The callout values of the label that MetafileWriter.writeParagraphProps writes back as
    // properties 834 (spcoa) and 895 (the callout flags, MS-ODRAW 2.3.20); ShapeStyle.applyParagraphFormat
    // hands them on from the values the readers took from the same properties.
    int firstIndent;
    boolean kinsoku;
    boolean wordWrap;
    boolean overflow;
    boolean punctuationCompress;
    boolean rightToLeft;

    /**
     * The label's left margin in pixels (the text margin setLeftMargin keeps), written as the
     * callout gap (property 833, dxyCalloutGap); unset (-1) gives the specification's default
     * gap of 76200 EMU (6 points).
     */
    public float getLeftMargin() {
        // With pixelsPerPoint 2, a negative margin gives 12.
        return this.leftMargin < 0 ? 6.0F * MeasureUtil.pixelsPerPoint : this.leftMargin;
    }

    public void setFirstIndent(int firstIndent) {
        this.firstIndent = firstIndent;
    }

    /** The label's first indent, written as property 834 (spcoa) when it is not 0. */
    public int getFirstIndent() {
        return this.firstIndent;
    }

    public void setKinsoku(boolean kinsoku) {
        this.kinsoku = kinsoku;
    }

    /** Bit 5 of property 895 (fCalloutAccentBar). */
    public boolean isKinsoku() {
        return this.kinsoku;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    /** Bit 4 of property 895 (fCalloutTextBorder). */
    public boolean isWordWrap() {
        return this.wordWrap;
    }

    public void setOverflow(boolean overflow) {
        this.overflow = overflow;
    }

    /** Bit 3 of property 895 (fCalloutMinusX). */
    public boolean isOverflow() {
        return this.overflow;
    }

    public void setPunctuationCompress(boolean punctuationCompress) {
        this.punctuationCompress = punctuationCompress;
    }

    /** Bit 2 of property 895 (fCalloutMinusY). */
    public boolean isPunctuationCompress() {
        return this.punctuationCompress;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    /** Bit 1 of property 895 (fCalloutDropAuto). */
    public boolean isRightToLeft() {
        return this.rightToLeft;
    }
}
