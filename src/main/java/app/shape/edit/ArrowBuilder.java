/*
 * Produces one or two reshaped copies of an ink path for a character range, choosing the mapping
 * by the integer arrowStyle and by offsets that CharAttrs reports for that range. createShapes is
 * the entry point. It calls buildArrow, which may call computeBounds to cache the edited object's
 * outline box, and then replays or transforms the path into the shape field and, for a few styles,
 * into auxShape as well. The fields segmentCoords, bounds, shape and auxShape are shared across
 * calls and overwritten each time. Style values that match no branch leave shape as it was after
 * its reset or fresh construction.
 */
package app.shape.edit;

import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.android.a.a.d.m;
import com.android.a.a.d.p;

import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.d.formula.FormulaConstants;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.graphics.ShapeFactory;
import emo.g.style.CharAttrs;

/**
 * An instance holds mutable scratch and result state, so it produces one result at a time. The
 * paths it returns stay referenced by its fields until the next call replaces or resets them.
 */
public class ArrowBuilder {
    /**
     * Receives the current segment's coordinates from the path iterator. Six slots cover the three
     * x,y pairs a cubic segment reports; shorter segments use only the first two or four.
     */
    private float[] segmentCoords = new float[6];
    /**
     * Filled by computeBounds before any style that reads it. A style that skipped computeBounds
     * would see the box left over from an earlier call.
     */
    private float[] bounds = new float[4];
    /**
     * Main result path. It is created once and reset on later calls, but several styles replace it
     * with a new clone or a transformed copy.
     */
    private com.android.a.a.d.i shape;
    /**
     * Second result path, set only by styles 12, 16 and 17. When it is null, createShapes returns
     * a single-element array.
     */
    private com.android.a.a.d.i auxShape;

    // Caches the object's outline bounds as minX, minY, maxX, maxY.
    private void computeBounds(EditableObject object) {
        // The box comes from the edited object's own transformed outline, not from inkPath, so
        // bounds[3] is the object's bottom edge. The slanted, flipped and perspective styles all
        // pivot on that edge.
        com.android.a.a.ag shape = (com.android.a.a.ag) object.getTransformedShape((com.android.a.a.ag) object.getShape(false));
        // The outline goes through ShapeUtils2.transformShape with factors 1.0 and 1.0 and a null
        // last argument before its bounding rectangle is read.
        com.android.a.a.d.p rectangle2D = ShapeUtils2.transformShape(shape, 1.0d, 1.0d, null).getBounds2D();
        float[] box = this.bounds;
        box[0] = (float) rectangle2D.getMinX();
        box[1] = (float) rectangle2D.getMinY();
        box[2] = (float) rectangle2D.getMaxX();
        box[3] = (float) rectangle2D.getMaxY();
    }

    /**
     * Computes the x and y shift for the range start..end from CharAttrs plus a per-style preset,
     * may squash the path vertically, then runs at most one geometric mapping chosen by arrowStyle
     * and writes the result into shape and auxShape. It holds the instance lock while writing the
     * shared fields.
     */
    private synchronized void buildArrow(EditableObject object, com.android.a.a.d.i inkPath, AttributeTable attrs, int start, int end, int arrowStyle) {
        // The underline value becomes the horizontal shift and the strike value the vertical
        // shift, both in points until they are converted below.
        float charUnderline = CharAttrs.getCharUnderline(attrs, start, end);
        float charStrike = CharAttrs.getCharStrike(attrs, start, end);
        // Style 21 uses only the attribute values. Every other style adds row arrowStyle of
        // ShapeFactory.presetOffsets: column 0 to x and column 1 to y.
        if (arrowStyle != 21) {
            charUnderline += (float) ShapeFactory.presetOffsets[arrowStyle][0];
            charStrike += (float) ShapeFactory.presetOffsets[arrowStyle][1];
        }
        // Converts points to pixels. For example, an attribute of 2 plus a preset of 1, with
        // pixelsPerPoint at 1.5, gives shiftX 4.5.
        float shiftX = charUnderline * MeasureUtil.pixelsPerPoint;
        float shiftY = charStrike * MeasureUtil.pixelsPerPoint;
        // One transformer serves the vertical squash, the path iterator and the later style
        // transforms. It is set to identity before the squash is built and again before the style
        // transforms.
        com.android.a.a.d.a transformer = ShapeUtils.getTransformer();
        // These styles read bounds and also honour a vertical character scale. Styles 8 and 9 read
        // bounds but are not squashed. Every style that reads bounds must appear in one of these
        // two tests.
        if (arrowStyle == 2 || arrowStyle == 3 || arrowStyle == 14 || arrowStyle == 15 || arrowStyle == 18 || arrowStyle == 19
                || arrowStyle == 6 || arrowStyle == 7 || arrowStyle == 10 || arrowStyle == 11) {
            computeBounds(object);
            float charScale = CharAttrs.getCharScale(attrs, start, end);
            // A scale of zero or below, or exactly 1, leaves the path untouched. Any other value
            // shrinks or stretches it vertically.
            if (charScale > 0.0f && charScale != 1.0f) {
                transformer.setToIdentity();
                transformer.scale(1.0d, charScale);
                // keeps the bottom edge in place while scaling vertically
                transformer.translate(0.0d, this.bounds[3] * (1.0f - charScale) / charScale);
                inkPath = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
                float[] box = this.bounds;
                // Moves the cached top to match the squashed path. With minY 10, maxY 50 and
                // charScale 0.5, the height 40 becomes 20 and minY becomes 10 + 40 × 0.5 = 30,
                // while maxY stays 50.
                box[1] = box[1] + ((box[3] - this.bounds[1]) * (1.0f - charScale));
            }
        } else if (arrowStyle == 8 || arrowStyle == 9) {
            // Styles 8 and 9 need the box for their translation and offset terms but keep the
            // path's original height.
            computeBounds(object);
        }
        // The iterator is requested here, with the transformer in its current state, before the
        // transformer is reset to identity below. The winding rule is kept so that every new path
        // built here fills the same way as the input.
        com.android.a.a.d.m shapeIterator = inkPath.getPathIterator(transformer);
        int windingRule = inkPath.getWindingRule();
        // The shape object is reused between calls when present. An array returned earlier may
        // still hold this object, so resetting it also clears that earlier result.
        if (this.shape == null) {
            this.shape = new com.android.a.a.d.i(windingRule);
        } else {
            this.shape.reset();
        }
        // Cleared on every call so that a single-shape style never returns a second shape left
        // over from a previous call.
        this.auxShape = null;
        transformer.setToIdentity();
        // Plain offset styles. The result is the path moved by the shift; styles 16 and 17 also
        // get a copy moved by the opposite shift, so the two shapes lie symmetrically about the
        // original.
        if (arrowStyle == 0 || arrowStyle == 1 || arrowStyle == 4 || arrowStyle == 5 || arrowStyle == 13 || arrowStyle == 16 || arrowStyle == 17) {
            // With no shift, a clone avoids building a transform. For styles 16 and 17, both
            // fields then refer to the same clone object.
            if (shiftX == 0.0f && shiftY == 0.0f) {
                this.shape = (com.android.a.a.d.i) inkPath.clone();
                if (arrowStyle == 16 || arrowStyle == 17) {
                    this.auxShape = this.shape;
                }
                return;
            }
            transformer.translate(shiftX, shiftY);
            // The shift is one translation of the whole path; a shift of (2, −1) moves every point
            // by 2 in x and −1 in y.
            this.shape = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
            if (arrowStyle == 16 || arrowStyle == 17) {
                this.auxShape = new com.android.a.a.d.i(windingRule);
                transformer.setToIdentity();
                // The auxiliary copy gets the negated shift, so the (2, −1) example puts it at
                // (−2, 1).
                transformer.translate(-shiftX, -shiftY);
                this.auxShape = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
            }
            return;
        } else if (arrowStyle == 21) {
            this.shape = (com.android.a.a.d.i) inkPath.clone();
            float preW = (object.getWidth() + 2.0f) / object.getWidth();
            float preH = (object.getHeight() + 4.0f) / object.getHeight();
            float preWh = object.getWidth() / 2.0f;
            float preHh = object.getHeight() / 2.0f;
            float centerX = object.getX() + preWh;
            float centerY = object.getY() + preHh;
            transformer.scale((double) preW, (double) preH);
            // The translation is built from the centre and the scale factors, with an extra 2
            // units in y. This places the enlarged path relative to the object's centre rather
            // than its origin.
            transformer.translate((double) (-((preW * centerX) - centerX)), (double) (-((preH * centerY) - centerY - 2.0f)));
            this.shape = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
        } else {
            // Offset and kerning are centred on 0.5. An attribute value of 0.5 adds no movement,
            // and values above or below it move the result in opposite directions.
            float preOffsetX = CharAttrs.getCharOffset(attrs, start, end) - 0.5f;
            float preOffsetY = CharAttrs.getCharKerning(attrs, start, end) - 0.5f;
            // Style 8 reverses both centred values. Its formula adds the offset term where style 9
            // subtracts it, so with the reversal both styles move the path the same way for the
            // same attributes.
            if (arrowStyle == 8) {
                preOffsetX = -preOffsetX;
                preOffsetY = -preOffsetY;
            }
            // Slanted copy. Each point's x gains a slant equal to its distance from the bottom
            // edge divided by twice tan30, and its y is pulled halfway toward bounds[3]. Points on
            // the bottom edge move only by the shift; with maxY 50, a point at y 10 lands at y 30
            // plus shiftY.
            if (arrowStyle == 2) {
                // The extra shift scales with the centred kerning and half the box height. Kerning
                // 0.7 on a box 40 high gives 0.2 × 40 / 2 = 4. That amount is added to shiftY and,
                // divided by tan30, subtracted from shiftX, so the copy slides along the slant.
                float offsetX = (preOffsetY * (this.bounds[3] - this.bounds[1])) / 2.0f;
                shiftX -= offsetX / FormulaConstants.tan30;
                shiftY += offsetX;
                // Segment codes 0 to 4 are replayed as moveTo, lineTo, quadTo, curveTo and
                // closePath, with every coordinate pair mapped by the same formula. Other codes
                // add nothing.
                while (!shapeIterator.isDone()) {
                    int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                    if (currentSegment == 0) {
                        this.shape.moveTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 1) {
                        this.shape.lineTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 2) {
                        this.shape.quadTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX + ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[3]) / 2.0f) + shiftY);
                    } else if (currentSegment == 3) {
                        this.shape.curveTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX + ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[3]) / 2.0f) + shiftY, this.segmentCoords[4] + shiftX + ((this.segmentCoords[5] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[5]) / 2.0f) + shiftY);
                    } else if (currentSegment == 4) {
                        this.shape.closePath();
                    }
                    shapeIterator.next();
                }
                return;
            } else if (arrowStyle == 3) {
                float offsetX = (preOffsetY * (this.bounds[3] - this.bounds[1])) / 2.0f;
                shiftX += offsetX / FormulaConstants.tan30;
                shiftY += offsetX;
                while (!shapeIterator.isDone()) {
                    int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                    if (currentSegment == 0) {
                        this.shape.moveTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 1) {
                        this.shape.lineTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 2) {
                        this.shape.quadTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX - ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[3]) / 2.0f) + shiftY);
                    } else if (currentSegment == 3) {
                        this.shape.curveTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX - ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[3]) / 2.0f) + shiftY, this.segmentCoords[4] + shiftX - ((this.segmentCoords[5] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] + this.segmentCoords[5]) / 2.0f) + shiftY);
                    } else if (currentSegment == 4) {
                        this.shape.closePath();
                    }
                    shapeIterator.next();
                }
                return;
            } else if (arrowStyle == 6) {
                float offsetX = (preOffsetY * (this.bounds[3] - this.bounds[1])) / 2.0f;
                shiftX -= offsetX / FormulaConstants.tan30;
                shiftY += offsetX * 3.0f;
                while (!shapeIterator.isDone()) {
                    int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                    if (currentSegment == 0) {
                        this.shape.moveTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 1) {
                        this.shape.lineTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 2) {
                        this.shape.quadTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX + ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[3]) / 2.0f) + shiftY);
                    } else if (currentSegment == 3) {
                        this.shape.curveTo(this.segmentCoords[0] + shiftX + ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX + ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[3]) / 2.0f) + shiftY, this.segmentCoords[4] + shiftX + ((this.segmentCoords[5] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[5]) / 2.0f) + shiftY);
                    } else if (currentSegment == 4) {
                        this.shape.closePath();
                    }
                    shapeIterator.next();
                }
                return;
            } else if (arrowStyle == 7) {
                float offsetX = (preOffsetY * (this.bounds[3] - this.bounds[1])) / 2.0f;
                shiftX += offsetX / FormulaConstants.tan30;
                shiftY += offsetX * 3.0f;
                while (!shapeIterator.isDone()) {
                    int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                    if (currentSegment == 0) {
                        this.shape.moveTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 1) {
                        this.shape.lineTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY);
                    } else if (currentSegment == 2) {
                        this.shape.quadTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX - ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[3]) / 2.0f) + shiftY);
                    } else if (currentSegment == 3) {
                        this.shape.curveTo(this.segmentCoords[0] + shiftX - ((this.segmentCoords[1] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[1]) / 2.0f) + shiftY, this.segmentCoords[2] + shiftX - ((this.segmentCoords[3] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[3]) / 2.0f) + shiftY, this.segmentCoords[4] + shiftX - ((this.segmentCoords[5] - this.bounds[3]) / (FormulaConstants.tan30 * 2.0f)), ((this.bounds[3] * 3.0f - this.segmentCoords[5]) / 2.0f) + shiftY);
                    } else if (currentSegment == 4) {
                        this.shape.closePath();
                    }
                    shapeIterator.next();
                }
                return;
            } else if (arrowStyle == 8) {
                // With shiftX 0, width 80 and an offset attribute of 0.6, the centred value −0.1
                // after negation gives moveX = (0 − 0.1 × 80 / 4) / 0.75 = −2 / 0.75, about −2.67.
                float moveX = (shiftX + ((preOffsetX * (this.bounds[2] - this.bounds[0])) / 4.0f)) / 0.75f;
                float moveY = (shiftY + ((preOffsetY * (this.bounds[3] - this.bounds[1])) / 4.0f)) / 0.75f;
                transformer.scale(0.75d, 0.75d);
                transformer.translate((this.bounds[0] / 3.0f) + moveX, (this.bounds[1] / 3.0f) + moveY);
                this.shape = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
                return;
            } else if (arrowStyle == 9) {
                // Here the offset term is subtracted without the negation, so it runs in the same
                // direction as in style 8, divided by 1.25 instead of 0.75.
                float moveX = (shiftX - ((preOffsetX * (this.bounds[2] - this.bounds[0])) / 4.0f)) / 1.25f;
                float moveY = (shiftY - ((preOffsetY * (this.bounds[3] - this.bounds[1])) / 4.0f)) / 1.25f;
                transformer.scale(1.25d, 1.25d);
                transformer.translate((-this.bounds[2] / 5.0f) + moveX, (-this.bounds[3] / 5.0f) + moveY);
                this.shape = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
                return;
            } else if (arrowStyle == 19) {
                // mirrors the path about its bottom edge
                float baseY = shiftY + preOffsetY * (this.bounds[3] - this.bounds[1]) * 2.0f;
                // baseY adds twice the centred kerning times the box height to the y shift.
                // Kerning 0.5 leaves baseY equal to shiftY, and 0.6 on a box 40 high adds 8. Each
                // y is then reflected as 2 × maxY − y plus baseY, while x gets only shiftX.
                while (!shapeIterator.isDone()) {
                    int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                    if (currentSegment == 0) {
                        this.shape.moveTo(this.segmentCoords[0] + shiftX, (this.bounds[3] * 2.0f) - this.segmentCoords[1] + baseY);
                    } else if (currentSegment == 1) {
                        this.shape.lineTo(this.segmentCoords[0] + shiftX, (this.bounds[3] * 2.0f) - this.segmentCoords[1] + baseY);
                    } else if (currentSegment == 2) {
                        this.shape.quadTo(this.segmentCoords[0] + shiftX, (this.bounds[3] * 2.0f) - this.segmentCoords[1] + baseY, this.segmentCoords[2] + shiftX, (this.bounds[3] * 2.0f) - this.segmentCoords[3] + baseY);
                    } else if (currentSegment == 3) {
                        this.shape.curveTo(this.segmentCoords[0] + shiftX, (this.bounds[3] * 2.0f) - this.segmentCoords[1] + baseY, this.segmentCoords[2] + shiftX, (this.bounds[3] * 2.0f) - this.segmentCoords[3] + baseY, this.segmentCoords[4] + shiftX, (this.bounds[3] * 2.0f) - this.segmentCoords[5] + baseY);
                    } else if (currentSegment == 4) {
                        this.shape.closePath();
                    }
                    shapeIterator.next();
                }
                return;
            } else {
                // Both extrusion distances scale with the character scale ratio. cellWidth sets
                // how far the vanishing x sits outside the box, and cellSpacing sets the depth
                // used as a weight in the projections below.
                float scaleRatio = CharAttrs.getCharScaleRatio(attrs, start, end);
                float extrudeX = FormulaConstants.cellWidth * scaleRatio;
                float extrudeDepth = FormulaConstants.cellSpacing * scaleRatio;
                // Styles 10 and 11 project each point toward a vanishing x placed left of the box
                // for style 10 and right of it for style 11.
                if (arrowStyle == 10 || arrowStyle == 11) {
                    float vanishX;
                    if (arrowStyle == 10) {
                        vanishX = this.bounds[0] - extrudeX;
                    } else {
                        vanishX = this.bounds[2] + extrudeX;
                    }
                    while (!shapeIterator.isDone()) {
                        float x0;
                        float y0;
                        int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                        if (currentSegment == 0) {
                            // x0 is a weighted average of the shifted x (weight extrudeDepth) and
                            // vanishX (weight maxY − y); y0 likewise averages the shifted y with
                            // maxY. With maxY 50, depth 10 and no shift, a point on the bottom
                            // edge stays put, and a point at y 40 moves halfway to vanishX and to
                            // y 45. The denominator is zero only at y equal to maxY plus the
                            // depth.
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            y0 = (this.bounds[3] * (this.bounds[3] - this.segmentCoords[1]) + (this.segmentCoords[1] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            this.shape.moveTo(x0, y0);
                        } else if (currentSegment == 1) {
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            y0 = (this.bounds[3] * (this.bounds[3] - this.segmentCoords[1]) + (this.segmentCoords[1] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            this.shape.lineTo(x0, y0);
                        } else if (currentSegment == 2) {
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            y0 = (this.bounds[3] * (this.bounds[3] - this.segmentCoords[1]) + (this.segmentCoords[1] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            float x1 = ((this.segmentCoords[2] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[3]) * vanishX) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            float y1 = (this.bounds[3] * (this.bounds[3] - this.segmentCoords[3]) + (this.segmentCoords[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            this.shape.quadTo(x0, y0, x1, y1);
                        } else if (currentSegment == 3) {
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            y0 = (this.bounds[3] * (this.bounds[3] - this.segmentCoords[1]) + (this.segmentCoords[1] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            float x1 = ((this.segmentCoords[2] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[3]) * vanishX) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            float y1 = (this.bounds[3] * (this.bounds[3] - this.segmentCoords[3]) + (this.segmentCoords[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            float x2 = ((this.segmentCoords[4] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[5]) * vanishX) / (this.bounds[3] - this.segmentCoords[5] + extrudeDepth);
                            float y2 = (this.bounds[3] * (this.bounds[3] - this.segmentCoords[5]) + (this.segmentCoords[5] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[5] + extrudeDepth);
                            this.shape.curveTo(x0, y0, x1, y1, x2, y2);
                        } else if (currentSegment == 4) {
                            this.shape.closePath();
                        }
                        shapeIterator.next();
                    }
                    return;
                } else if (arrowStyle == 12) {
                    if (shiftX == 0.0f && shiftY == 0.0f) {
                        this.shape = (com.android.a.a.d.i) inkPath.clone();
                        this.auxShape = this.shape;
                        return;
                    }
                    transformer.translate(shiftX, shiftY);
                    this.shape = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
                    this.auxShape = new com.android.a.a.d.i(windingRule);
                    transformer.setToIdentity();
                    transformer.translate(shiftX * 2.0f, shiftY * 2.0f);
                    this.auxShape = (com.android.a.a.d.i) inkPath.createTransformedShape(transformer);
                    return;
                } else if (arrowStyle == 14 || arrowStyle == 15) {
                    float vanishX;
                    if (arrowStyle == 14) {
                        vanishX = this.bounds[0] - extrudeX;
                    } else {
                        vanishX = this.bounds[2] + extrudeX;
                    }
                    while (!shapeIterator.isDone()) {
                        float x0;
                        float y0;
                        int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                        if (currentSegment == 0) {
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            // y0 averages maxY + depth (weight maxY − y) and maxY + shiftY (weight
                            // depth). With maxY 50, depth 10 and no shift, y 50 maps to 50, y 40
                            // to 55 and y 10 to 58, so points farther up approach maxY + depth.
                            y0 = ((this.bounds[3] + extrudeDepth) * (this.bounds[3] - this.segmentCoords[1]) + (this.bounds[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            this.shape.moveTo(x0, y0);
                        } else if (currentSegment == 1) {
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            y0 = ((this.bounds[3] + extrudeDepth) * (this.bounds[3] - this.segmentCoords[1]) + (this.bounds[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            this.shape.lineTo(x0, y0);
                        } else if (currentSegment == 2) {
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            y0 = ((this.bounds[3] + extrudeDepth) * (this.bounds[3] - this.segmentCoords[1]) + (this.bounds[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            float x1 = ((this.segmentCoords[2] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[3]) * vanishX) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            float y1 = ((this.bounds[3] + extrudeDepth) * (this.bounds[3] - this.segmentCoords[3]) + (this.bounds[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            this.shape.quadTo(x0, y0, x1, y1);
                        } else if (currentSegment == 3) {
                            x0 = ((this.segmentCoords[0] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[1]) * vanishX) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            y0 = ((this.bounds[3] + extrudeDepth) * (this.bounds[3] - this.segmentCoords[1]) + (this.bounds[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[1] + extrudeDepth);
                            float x1 = ((this.segmentCoords[2] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[3]) * vanishX) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            float y1 = ((this.bounds[3] + extrudeDepth) * (this.bounds[3] - this.segmentCoords[3]) + (this.bounds[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[3] + extrudeDepth);
                            float x2 = ((this.segmentCoords[4] + shiftX) * extrudeDepth + (this.bounds[3] - this.segmentCoords[5]) * vanishX) / (this.bounds[3] - this.segmentCoords[5] + extrudeDepth);
                            float y2 = ((this.bounds[3] + extrudeDepth) * (this.bounds[3] - this.segmentCoords[5]) + (this.bounds[3] + shiftY) * extrudeDepth) / (this.bounds[3] - this.segmentCoords[5] + extrudeDepth);
                            this.shape.curveTo(x0, y0, x1, y1, x2, y2);
                        } else if (currentSegment == 4) {
                            this.shape.closePath();
                        }
                        shapeIterator.next();
                    }
                    return;
                } else if (arrowStyle == 18) {
                    boolean flat;
                    float horizon = extrudeDepth + shiftY;
                    if (Math.abs(horizon) <= 1.0E-4d) {
                        flat = true;
                    } else {
                        flat = false;
                    }
                    // Unlike the other loops, this one is not followed by a return; nothing runs
                    // after it, so the call ends the same way.
                    while (!shapeIterator.isDone()) {
                        float x0;
                        float y0;
                        int currentSegment = shapeIterator.currentSegment(this.segmentCoords);
                        if (currentSegment == 0) {
                            // With no shift, maxY 50 and depth 10, y 50 gives y0 = (−10 × 50 − 50
                            // × 10) / −20 = 50, and y 30 gives (−30 × 50 − 30 × 10) / −40 = 45.
                            y0 = ((this.segmentCoords[1] + shiftY - this.bounds[3] - extrudeDepth) * (this.bounds[3] + shiftY) - (this.segmentCoords[1] + shiftY) * horizon) / (this.segmentCoords[1] - this.bounds[3] - extrudeDepth * 2.0f);
                            // Unless flat, x is pulled toward the box's horizontal centre by the
                            // fraction (maxY − y0 + shiftY) / horizon. In the case above, y0 45
                            // gives 5 / 10 = 0.5, so the point moves halfway to the centre, while
                            // y0 50 leaves x unchanged.
                            x0 = flat ? this.segmentCoords[0] + shiftX : this.segmentCoords[0] + shiftX - (this.segmentCoords[0] + shiftX - (this.bounds[0] + this.bounds[2]) / 2.0f) * (this.bounds[3] - y0 + shiftY) / horizon;
                            this.shape.moveTo(x0, y0);
                        } else if (currentSegment == 1) {
                            y0 = ((this.segmentCoords[1] + shiftY - this.bounds[3] - extrudeDepth) * (this.bounds[3] + shiftY) - (this.segmentCoords[1] + shiftY) * horizon) / (this.segmentCoords[1] - this.bounds[3] - extrudeDepth * 2.0f);
                            x0 = flat ? this.segmentCoords[0] + shiftX : this.segmentCoords[0] + shiftX - (this.segmentCoords[0] + shiftX - (this.bounds[0] + this.bounds[2]) / 2.0f) * (this.bounds[3] - y0 + shiftY) / horizon;
                            this.shape.lineTo(x0, y0);
                        } else if (currentSegment == 2) {
                            y0 = ((this.segmentCoords[1] + shiftY - this.bounds[3] - extrudeDepth) * (this.bounds[3] + shiftY) - (this.segmentCoords[1] + shiftY) * horizon) / (this.segmentCoords[1] - this.bounds[3] - extrudeDepth * 2.0f);
                            x0 = flat ? this.segmentCoords[0] + shiftX : this.segmentCoords[0] + shiftX - (this.segmentCoords[0] + shiftX - (this.bounds[0] + this.bounds[2]) / 2.0f) * (this.bounds[3] - y0 + shiftY) / horizon;
                            float y1 = ((this.segmentCoords[3] + shiftY - this.bounds[3] - extrudeDepth) * (this.bounds[3] + shiftY) - (this.segmentCoords[3] + shiftY) * horizon) / (this.segmentCoords[3] - this.bounds[3] - extrudeDepth * 2.0f);
                            float x1 = flat ? this.segmentCoords[2] + shiftX : this.segmentCoords[2] + shiftX - (this.segmentCoords[2] + shiftX - (this.bounds[0] + this.bounds[2]) / 2.0f) * (this.bounds[3] - y1 + shiftY) / horizon;
                            this.shape.quadTo(x0, y0, x1, y1);
                        } else if (currentSegment == 3) {
                            y0 = ((this.segmentCoords[1] + shiftY - this.bounds[3] - extrudeDepth) * (this.bounds[3] + shiftY) - (this.segmentCoords[1] + shiftY) * horizon) / (this.segmentCoords[1] - this.bounds[3] - extrudeDepth * 2.0f);
                            x0 = flat ? this.segmentCoords[0] + shiftX : this.segmentCoords[0] + shiftX - (this.segmentCoords[0] + shiftX - (this.bounds[0] + this.bounds[2]) / 2.0f) * (this.bounds[3] - y0 + shiftY) / horizon;
                            float y1 = ((this.segmentCoords[3] + shiftY - this.bounds[3] - extrudeDepth) * (this.bounds[3] + shiftY) - (this.segmentCoords[3] + shiftY) * horizon) / (this.segmentCoords[3] - this.bounds[3] - extrudeDepth * 2.0f);
                            float x1 = flat ? this.segmentCoords[2] + shiftX : this.segmentCoords[2] + shiftX - (this.segmentCoords[2] + shiftX - (this.bounds[0] + this.bounds[2]) / 2.0f) * (this.bounds[3] - y1 + shiftY) / horizon;
                            float y2 = ((this.segmentCoords[5] + shiftY - this.bounds[3] - extrudeDepth) * (this.bounds[3] + shiftY) - (this.segmentCoords[5] + shiftY) * horizon) / (this.segmentCoords[5] - this.bounds[3] - extrudeDepth * 2.0f);
                            float x2 = flat ? this.segmentCoords[4] + shiftX : this.segmentCoords[4] + shiftX - (this.segmentCoords[4] + shiftX - (this.bounds[0] + this.bounds[2]) / 2.0f) * (this.bounds[3] - y2 + shiftY) / horizon;
                            this.shape.curveTo(x0, y0, x1, y1, x2, y2);
                        } else if (currentSegment == 4) {
                            this.shape.closePath();
                        }
                        shapeIterator.next();
                    }
                }
            }
        }
    }

    /**
     * Returns null when inkPath is null or no shape was built. Otherwise it returns a new array
     * holding shape, with auxShape second when set. The paths in the array stay referenced by the
     * builder, and a later call may reset the one still held in shape.
     */
    public com.android.a.a.ag[] createShapes(EditableObject object, com.android.a.a.d.i inkPath, AttributeTable attrs, int start, int end, int arrowStyle) {
        if (inkPath == null) {
            return null;
        }
        buildArrow(object, inkPath, attrs, start, end, arrowStyle);
        if (this.shape == null) {
            return null;
        }
        return this.auxShape == null ? new com.android.a.a.ag[]{this.shape} : new com.android.a.a.ag[]{this.shape, this.auxShape};
    }
}
