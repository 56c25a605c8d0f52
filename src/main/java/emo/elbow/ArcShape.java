/*
 * Models an elliptical arc shape: it keeps an ellipse centre and size plus a start angle and a
 * signed sweep in degrees, and derives handle points, a bounding box and render paths from them.
 * Box edits arrive through layoutInBounds, setTopLeft, setBottomRight and moveBy, which rescale
 * the ellipse with its box, while rotateTo and moveHandle change the angles and store them as
 * scaled adjust values. Flips are kept as flags plus a reversed box, and every consumer mirrors
 * the angles by them before use. The boundsDirty flag picks direct assignment during setup over
 * incremental edits, and pathDirty, pathDirty2 and needsRedraw mark which caches getRenderShape,
 * getBoundsRect and getHandlePoints must rebuild.
 */
package emo.elbow;

import com.android.a.a.ac;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.shape.Geometry;
import emo.drawing.shape.GroupShape2;
import emo.editor.control.EditableObject;

/**
 * An arc shape whose own state is the ellipse centre and size and two angles; the box fields
 * inherited from ShapeObject are kept in step with them, and a flipped box has left greater than
 * right or top greater than bottom.
 */
public class ArcShape extends ShapeObject {
   
    /**
     * Ellipse centre in pixels while editing; getBytes converts it to points for the record and
     * back afterwards.
     */
    float centerX;

    float centerY;

    /**
     * Used as the full ellipse width: handles sit at halfWidth / 2 from the centre, and the render
     * arc's box is halfWidth wide.
     */
    private float halfWidth;

    private float halfHeight;

    /**
     * Degrees measured counter-clockwise from the positive x axis with y pointing up, because
     * handles use centerY minus the sine term; it is stored unmirrored and turned into the drawn
     * angle by applying flipX and then flipY.
     */
    float startAngle;

    /**
     * Signed extent in degrees; negative runs clockwise. Each applied flip negates it.
     */
    float sweepAngle;

    /**
     * Reused between rebuilds of getRenderShape instead of being allocated again.
     */
    transient com.android.a.a.d.b fillPath;

    transient com.android.a.a.d.b strokePath;
    
    /**
     * Set whenever the angles change; getBoundsRect then recomputes handles and box. It starts
     * true so the first bounds request computes them.
     */
    transient boolean pathDirty2 = true;
    
    /**
     * Places the two end handles on the ellipse at the drawn start and end angles, using radii
     * halfWidth / 2 and halfHeight / 2. Example: centre (10, 80), halfWidth 80, halfHeight 120,
     * start 90, sweep -90 gives (10, 20) for the start and (50, 80) for the end.
     */
    private void updateHandles() {
        // Allocated once, two entries: index 0 is the start handle, index 1 the end handle.
        if (handleCache == null) {
            handleCache = new ac[2];
            handleCache[0] = new ac();
            handleCache[1] = new ac();
        }
        double start = startAngle;
        double sweep = sweepAngle;
        
        // A horizontal flip mirrors the angle about the vertical axis (30 becomes 150) and
        // reverses the direction of travel; a vertical flip maps the angle to 360 minus it and
        // reverses the direction again.
        if (flipX) {
            start = 180 - start;
            if (start < 0) {
                start += 360;
            }
            sweep = -sweep;
        }
        if (flipY) {
            start = 360 - start;
            sweep = -sweep;
        }
        
        double rad = start * Math.PI / 180;
        handleCache[0].a(centerX + halfWidth / 2 * Math.cos(rad), centerY - halfHeight
                / 2 * Math.sin(rad));
        rad = (start + sweep) * Math.PI / 180;
        handleCache[1].a(centerX + halfWidth / 2 * Math.cos(rad), centerY - halfHeight
                / 2 * Math.sin(rad));
        // Clears the flag that makes getHandlePoints call this again.
        needsRedraw = false;
    }
    
    /**
     * Builds the arc's box from the two end handles, then widens it to each ellipse extreme the
     * arc passes through. updateHandles must have run first, because the endpoints are read from
     * handleCache.
     */
    private void updateBounds() {
        double x0 = handleCache[0].a(), y0 = handleCache[0].b(), x1 = handleCache[1].a(), y1 = handleCache[1].b();
        // Starting box spanned by the two endpoints alone.
        double minX = x0 > x1 ? x1 : x0, maxX = x0 > x1 ? x0 : x1, minY = y0 > y1 ? y1 : y0, maxY = y0 > y1 ? y0 : y1;
        
        double start = startAngle, sweep = sweepAngle;
        if (flipX) {
            start = 180 - start;
            if (start < 0)
                start += 360;
            sweep = -sweep;
        }
        if (flipY) {
            start = 360 - start;
            sweep = -sweep;
        }
        
        // Normalises both ends into the 0 to 360 range so quadrantOf can classify them; one wrap
        // is enough for a sweep within plus or minus 360.
        double end = start + sweep;
        if (start < 0)
            start += 360;
        if (end < 0) {
            end += 360;
        } else if (end > 360)
            end -= 360;
        
        // inLeft is true when the endpoints lie on opposite sides of the vertical line through the
        // centre (or touch it), inTop likewise for the horizontal line; coordinates are truncated
        // to int first, so sub-pixel differences count as touching.
        boolean inLeft = ((int) minX - (int) centerX) * ((int) maxX - (int) centerX) <= 0, 
            inTop = ((int) minY - (int) centerY) * ((int) maxY - (int) centerY) <= 0;
        int st = quadrantOf(start), et = quadrantOf(end);
        // Different quadrants with neither axis straddled is treated as a single-quadrant arc.
        if (st != et && (!inLeft && !inTop))
            et = st;
        if (st == et) {
            // A short arc inside one quadrant is boxed together with the centre: the side of the
            // box nearer the centre is pulled onto it, with a one-pixel tolerance.
            if (Math.abs(sweep) < 90) {
                if (minX <= centerX - 1)
                    maxX = centerX;
                else
                    minX = centerX;
                if (minY <= centerY - 1)
                    maxY = centerY;
                else
                    minY = centerY;
            } else if (Math.abs(sweep) == 90) {
            } else {
                // Within one quadrant a sweep over 90 must wrap almost all the way round, so the
                // whole ellipse box is used.
                float hx = halfWidth;
                float hy = halfHeight;
                minX = centerX - hx / 2;
                minY = centerY - hy / 2;
                maxY = centerY + hy / 2;
                maxX = centerX + hx / 2;
            }
        } else {
            // For sweeps under 180 that cross exactly one axis, the box is first stretched to the
            // centre on the axis that was not crossed.
            if (Math.abs(sweep) < 180) {
                if (inLeft && !inTop) {
                    if (minY <= centerY - 1) {
                        maxY = centerY;
                    } else {
                        minY = centerY;
                    }
                } else if (!inLeft && inTop) {
                    if (minX <= centerX - 1)
                        maxX = centerX;
                    else
                        minX = centerX;
                }
            }

            // Each case adds the ellipse extremes met when travelling from the start quadrant in
            // the sweep direction. Example for case 0 with a positive sweep: the arc passes 90
            // degrees, so the top is reached; unless it ends in quadrant 1 it also passes 180 and
            // reaches the left; ending in quadrant 3 it passes 270 and reaches the bottom.
            switch (st) {
            case 0:
                if (sweep > 0) {
                    float hy = halfHeight;
                    minY = centerY - hy / 2;
                    if (et != 1)
                        minX = centerX - halfWidth / 2;
                    if (et == 3)
                        maxY = centerY + hy / 2;
                } else {
                    float hx = halfWidth;
                    maxX = centerX + hx / 2;
                    if (et != 3)
                        maxY = centerY + halfHeight / 2;
                    if (et <= 1)
                        minX = centerX - hx / 2;
                }
                break;
            case 1:
                if (sweep > 0) {
                    float hx = halfWidth;
                    minX = centerX - hx / 2;
                    if (et != 2)
                        maxY = centerY + halfHeight / 2;
                    if (et == 0)
                        maxX = centerX + hx / 2;
                } else {
                    float hy = halfHeight;
                    minY = centerY - hy / 2;
                    if (et != 0)
                        maxX = centerX + halfWidth / 2;
                    if (et == 2)
                        maxY = centerY + hy / 2;
                }
                break;
            case 2:
                if (sweep > 0) {
                    float hy = halfHeight;
                    maxY = centerY + hy / 2;
                    if (et != 3)
                        maxX = centerX + halfWidth / 2;
                    if (et == 1)
                        minY = centerY - hy / 2;
                } else {
                    float hx = halfWidth;
                    minX = centerX - hx / 2;
                    if (et != 1)
                        minY = centerY - halfHeight / 2;
                    if (et == 3)
                        maxX = centerX + hx / 2;
                }
                break;
            case 3:
                if (sweep > 0) {
                    float hx = halfWidth;
                    maxX = centerX + hx / 2;
                    if (et != 0)
                        minY = centerY - halfHeight / 2;
                    if (et == 2)
                        minX = centerX - hx / 2;
                } else {
                    float hy = halfHeight;
                    maxY = centerY + hy / 2;
                    if (et != 2)
                        minX = centerX - halfWidth / 2;
                    if (et == 0)
                        minY = centerY - hy / 2;
                }
                break;
            }
        }
        
        // Copies the box back in display order; the swaps below restore the reversed left/right or
        // top/bottom convention that marks a flipped shape.
        boundLeft = (float) minX;
        boundTop = (float) minY;
        boundRight = (float) maxX;
        boundBottom = (float) maxY;
        
        if (flipX) {
            float temp = boundLeft;
            boundLeft = boundRight;
            boundRight = temp;
        }
        if (flipY) {
            float temp = boundTop;
            boundTop = boundBottom;
            boundBottom = temp;
        }
        
        // The cache object is reused, so callers holding the returned rectangle see it change on
        // the next update. Width and height passed here are signed.
        if (boundsCache == null)
            boundsCache = new com.android.a.a.d.p.b();
        boundsCache.b(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);
    }
    
    /**
     * Maps an angle to 0 for [0, 90], 1 for (90, 180], 2 for (180, 270] and 3 for anything else,
     * which includes values above 270 and negative ones.
     */
    private final int quadrantOf(double angle) {
        // 四个象限区域在x-y坐标系中的角度区间
        if (angle >= 0 && angle <= 90)
            return 0;
        else if (angle > 90 && angle <= 180)
            return 1;
        else if (angle > 180 && angle <= 270)
            return 2;
        else
            return 3;
    }
    
    /**
     * Sets one end of the arc to an angle in degrees; index 0 moves the start and any other index
     * moves the end. Once the box is settled the work is done in the drawn frame and mirrored
     * back; during setup the angle is written directly.
     */
    public void rotateTo(double angle, int index) {
        if (!boundsDirty) {
            if (angle < 0) 
                angle += 360;
            // sa, ea and sweep are the current start, the requested angle and the current sweep,
            // converted to the drawn frame by the flips below.
            float sa = startAngle, ea = (float) angle, sweep = sweepAngle;
            
            if (index == 0) {
                if (flipX) {
                    sa = 180 - sa;
                    if (sa < 0) {
                        sa += 360;
                    }
                    ea = 180 - ea;
                    if (ea < 0)
                        ea += 360;
                    sweep = -sweep;
                }
                if (flipY) {
                    sa = 360 - sa;
                    ea = 360 - ea;
                    sweep = -sweep;
                }
                
                // Old end angle in the drawn frame, wrapped into 0 to 360, kept so moving the
                // start leaves the end in place.
                float end = sa + sweep;
                if (end < 0) {
                    end += 360;
                } else if (end > 360)
                    end -= 360;
                
                startAngle = ea;
                // the new sweep runs from the given angle to the old end angle
                sa = (float) angle;
                ea = end;
            } else {
                if (flipX) {
                    sa = 180 - sa;
                    if (sa < 0) {
                        sa += 360;
                    }
                }
                if (flipY) {
                    sa = 360 - sa;
                }
            }
            
            // The sweep direction is fixed by the box: with an unflipped or doubly flipped box it
            // is forced negative (clockwise), otherwise positive. Example with no flips, start 90:
            // an end at 45 gives -45, an end at 135 gives 45 - 360 = -315.
            sweepAngle = ea - sa;
            if ((boundRight > boundLeft && boundBottom > boundTop) || (boundRight < boundLeft && boundBottom < boundTop)) {
                if (ea > sa)
                    sweepAngle += -360;
            } else {
                if (ea < sa)
                    sweepAngle += 360;
            }
            
            // Converts the sweep back to the stored unmirrored frame.
            if (flipX) 
                sweepAngle = -sweepAngle;
            if (flipY)
                sweepAngle = -sweepAngle;
            
            pathDirty2 = true;
        } else {
            // Setup path: the angle is taken as already being in the stored frame for the start;
            // for the end, the sweep is computed first and then start and sweep are mirrored by
            // the flips.
            if (angle < 0) 
                angle += 360;
            if (index == 0) {
                startAngle = (float) angle;
            } else {
                if ((boundRight > boundLeft && boundBottom > boundTop) || (boundRight < boundLeft && boundBottom < boundTop)) {
                    sweepAngle = (float) (angle - startAngle);
                    if (angle > startAngle)
                        sweepAngle += -360;
                } else {
                    sweepAngle = (float) (angle - startAngle);
                    if (angle < startAngle)
                        sweepAngle += 360;
                }
                
                pathDirty2 = true;
                if (flipX) {
                    startAngle = 180 - startAngle;
                    if (startAngle < 0) {
                        startAngle += 360;
                    }
                    sweepAngle = -sweepAngle;
                }
                if (flipY) {
                    startAngle = 360 - startAngle;
                    sweepAngle = -sweepAngle;
                }
            }
        }

        // Publishes the start and end angles as negated integers scaled by 65536; for example a
        // start of 90 is stored as -5898240.
        setAdjustValue(0, (int) (-startAngle * 65536));
        setAdjustValue(1, (int) (-(startAngle + sweepAngle) * 65536));
        
        needsRedraw = true;
    }

    @Override
    public void setTopLeft(float x, float y) {
        if (boundLeft == x && boundTop == y)
            return;
        if (boundsDirty) {
            boundLeft = x;
            boundTop = y;
            pathDirty = true;
        }
        else
            moveBy(x - boundLeft, y - boundTop, 0, 0, 2);
    }

    @Override
    void setSubPaths(ShapeSegment[] subPaths) {
    }

    /**
     * Replaces the ellipse directly; negative sizes are stored as their magnitude, so direction
     * must come from the flip flags.
     */
    public void setGeometry(float width, float height, float centerX, float centerY) {
        halfWidth = Math.abs(width);
        halfHeight = Math.abs(height);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void layoutInBounds(float oldLeft, float oldTop, float newRight, float newBottom, double rotation) {
        boundLeft = oldLeft;
        boundTop = oldTop;
        halfWidth = Math.abs(newRight - oldLeft) * 2;
        // A zero-sized box would give a degenerate ellipse, so 5 is used instead.
        if (halfWidth == 0) {
            halfWidth = 5;
        }
        halfHeight = Math.abs(newBottom - oldTop) * 2;
        if (halfHeight == 0) {
            halfHeight = 5;
        }

        centerX = oldLeft;
        centerY = newBottom;

        boundRight = newRight;
        boundBottom = newBottom;

        pathDirty = true;
        // A reversed box sets the matching flip flag, keeping the flags and the box orientation in
        // agreement.
        if (boundLeft > boundRight)
            flipX = true;
        else
            flipX = false;
        if (boundTop > boundBottom)
            flipY = true;
        else
            flipY = false;

        startAngle = 90;
        sweepAngle = -90;
    }

    @Override
    public void setBottomRight(float bottomRightX, float bottomRightY) {

        if (Math.abs(boundRight - bottomRightX) < 0.5 && Math.abs(boundBottom - bottomRightY) < 0.5)
            return;

        if (boundsDirty) {
            halfWidth = Math.abs(bottomRightX - boundLeft) * 2;
            if (halfWidth == 0) {
                halfWidth = 5;
            }
            halfHeight = Math.abs(bottomRightY - boundTop) * 2;
            if (halfHeight == 0) {
                halfHeight = 5;
            }

            centerX = boundLeft;
            centerY = bottomRightY;

            boundRight = bottomRightX;
            boundBottom = bottomRightY;

            pathDirty = true;

            if (boundLeft > boundRight)
                flipX = true;
            else
                flipX = false;
            if (boundTop > boundBottom)
                flipY = true;
            else
                flipY = false;

            startAngle = 90;
            sweepAngle = -90;
        }
        else {
            moveBy(0, 0, bottomRightX - boundRight, bottomRightY - boundBottom, 2);
        }

    }

    /**
     * After the parent stores the box, the flips follow the sign of the stored width and height.
     */
    @Override
    public void setBounds(float left, float top, float width, float height) {
        super.setBounds(left, top, width, height);
        flipX = this.width < 0;
        flipY = this.height < 0;
    }
    
    @Override
    public void moveBy(float x1, float y1, float x2, float y2, int ptType) {
        if (!boundsDirty) {
            // Equal deltas are a pure translation, so the centre moves by the same amount.
            if (x1 == x2 && y1 == y2) {
                centerX += x1;
                centerY += y1;
                super.moveBy(x1, y1, x2, y2, ptType);
            } else {
                // Records the centre offset and ellipse size as fractions of the old box, then
                // reapplies them to the new box, so the arc scales with it. Example: box 0 to 100,
                // centre x 0, halfWidth 200 gives fractions 0 and 2; resized to 0 to 50 it becomes
                // centre 0, halfWidth 100. A zero side is taken as 5 to avoid dividing by zero.
                double oldWidth = boundRight - boundLeft == 0 ? 5 : boundRight - boundLeft;
                double oldHeight = boundBottom - boundTop == 0 ? 5 : boundBottom - boundTop;

                double relC2TL_x = (centerX - boundLeft) / oldWidth;
                double relC2TL_y = (centerY - boundTop) / oldHeight;

                double relHalfX = halfWidth / oldWidth;
                double relHalfY = halfHeight / oldHeight;

                super.moveBy(x1, y1, x2, y2, ptType);

                double newWidth = boundRight - boundLeft;
                double newHeight = boundBottom - boundTop;

                double newCX = relC2TL_x * newWidth + boundLeft;
                double newCY = relC2TL_y * newHeight + boundTop;

                double newHX = relHalfX * newWidth;
                double newHY = relHalfY * newHeight;

                // A sign change between old and new width means the box was dragged past itself;
                // the flag is set from the old sign rather than toggled.
                if ((oldWidth * (boundRight - boundLeft)) < 0) {// 翻转
                    if (oldWidth > 0)
                        flipX = true;
                    else
                        flipX = false;
                }
                if ((oldHeight * (boundBottom - boundTop)) < 0) {// 反转
                    if (oldHeight > 0)
                        flipY = true;
                    else
                        flipY = false;
                }

                centerX = (float) newCX;
                centerY = (float) newCY;
                halfWidth = (float) Math.abs(newHX);
                halfHeight = (float) Math.abs(newHY);
            }
            needsRedraw = true;
        }
    }
    
    @Override
    public void moveHandle(com.android.a.a.d.n pt, int ptType) {
        if (!boundsDirty) {
            // 就算用的是轮廓线，修改时还是按照基于椭圆定义
            double rad = -Math.atan2(pt.b() - centerY, pt.a() - centerX);
            double angle = Geometry.ellipseAngle(halfWidth, halfHeight, rad * 180 / Math.PI);
            if (angle < 0)
                angle += 360;
            
            float sa = startAngle, ea = (float) angle, sweep = sweepAngle;
            if (ptType == 0) {
                if (flipX) {
                    sa = 180 - sa;
                    if (sa < 0)
                        sa += 360;
                    ea = 180 - ea;
                    if (ea < 0)
                        ea += 360;
                    sweep = -sweep;
                }
                if (flipY) {
                    sa = 360 - sa;
                    ea = 360 - ea;
                    sweep = -sweep;
                }

                float end = sa + sweep;
                if (end < 0) {
                    end += 360;
                } else if (end > 360)
                    end -= 360;

                startAngle = ea;
                // the new sweep runs from the picked angle to the old end angle
                sa = (float) angle;
                ea = end;
            } else {
                if (flipX) {
                    sa = 180 - sa;
                    if (sa < 0) {
                        sa += 360;
                    }
                }
                if (flipY) {
                    sa = 360 - sa;
                }
            }

            sweepAngle = ea - sa;
            if ((boundRight > boundLeft && boundBottom > boundTop) || (boundRight < boundLeft && boundBottom < boundTop)) {
                if (ea > sa)
                    sweepAngle += -360;
            } else {
                if (ea < sa)
                    sweepAngle += 360;
            }

            if (flipX)
                sweepAngle = -sweepAngle;
            if (flipY)
                sweepAngle = -sweepAngle;

            pathDirty2 = true;
        } else {

            // 就算用的是轮廓线，修改时还是按照椭圆定义
            com.android.a.a.d.n pt0 = pt;
            // During setup the axes are scaled by the other dimension, giving the ellipse's
            // parametric angle rather than the plain direction. Example: size 200 by 100, point 50
            // right and 25 up from the centre gives 45 degrees, where the plain direction would be
            // about 26.6.
            double rad = -Math.atan2((pt0.b() - centerY) * halfWidth, (pt0.a() - centerX)
                    * halfHeight);
            double angle = rad * 180 / Math.PI;
            if (angle < 0) {
                angle += 360;
            }

            if (ptType == 0) {
                startAngle = (float) angle;
            } else {

                if ((boundRight > boundLeft && boundBottom > boundTop) || (boundRight < boundLeft && boundBottom < boundTop)) {
                    sweepAngle = (float) (angle - startAngle);
                    if (angle > startAngle)
                        sweepAngle += -360;
                } else {
                    sweepAngle = (float) (angle - startAngle);
                    if (angle < startAngle)
                        sweepAngle += 360;
                }

                pathDirty2 = true;

                if (flipX) {
                    startAngle = 180 - startAngle;
                    if (startAngle < 0) {
                        startAngle += 360;
                    }
                    sweepAngle = -sweepAngle;
                }
                if (flipY) {
                    startAngle = 360 - startAngle;
                    sweepAngle = -sweepAngle;
                }
            }
        }

        setAdjustValue(0, (int) (-startAngle * 65536));
        setAdjustValue(1, (int) (-(startAngle + sweepAngle) * 65536));
        
        needsRedraw = true;
    }

    @Override
    public com.android.a.a.d.i getRenderShape() {
        if (pathDirty) {
            pathDirty = false;
            if (outline == null) {
                outline = new com.android.a.a.d.i();
            } else {
                outline.d();
            }
            double sa = startAngle, extent = sweepAngle;
            if (flipX) {
                sa = 180 - startAngle;
                if (sa < 0) {
                    sa += 360;
                }
                extent = -extent;
            }
            if (flipY) {
                sa = 360 - sa;
                extent = -extent;
            }

            if (fillPath == null) {
                fillPath = new com.android.a.a.d.b.a(centerX - halfWidth / 2, centerY - halfHeight / 2, halfWidth, halfHeight, sa, extent, 0);
            } else {
                fillPath.a(centerX - halfWidth / 2, centerY - halfHeight / 2, halfWidth, halfHeight, sa, extent, 0);
            }
            outline.a(fillPath, false);

        }
        return outline;
    }

    public float halfWidth() {
        return halfWidth;
    }

    @Override
    public byte[] getBytes(DoorsRecord owner, int mask) {
        
        adjustBeforeSave(owner, -1, -1);
        
        byte[] bytes = super.getBytes(owner, mask);
        ByteBuf buffer = new ByteBuf();
        if (bytes != null)
            buffer.writeBytes(bytes);
        
        // Each reserve grows the buffer by four bytes, and the value is written into that last
        // slot at size - 4.
        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float.floatToIntBits(centerX));
        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float.floatToIntBits(centerY));
        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float.floatToIntBits(halfWidth));
        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float.floatToIntBits(halfHeight));
        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float.floatToIntBits(startAngle));
        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, Float.floatToIntBits(sweepAngle));
        
        adjustAfterSave(owner, -1, -1);
                
        return buffer.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 1839104;
    }

    @Override
    public int getInternalType() {
        return 1839104;
    }

    public float halfHeight() {
        return halfHeight;
    }

    /**
     * Returns centerX despite its name.
     */
    public float snapAngle() {
        return centerX;
    }

    public float getCenterY2() {
        return centerY;
    }

    public double getStartAngle() {
        return startAngle;
    }

    /**
     * Recomputes the handles lazily when none exist yet or when needsRedraw was set by an edit.
     */
    @Override
    public com.android.a.a.d.n[] getHandlePoints() {
        if (handleCache == null || needsRedraw) 
            updateHandles();
        return handleCache;
    }

    public double getEndAngle() {
        return startAngle + sweepAngle;
    }

    /**
     * Recomputes handles and box only when the angles changed and the box is settled, which also
     * makes the shape selectable; otherwise it refreshes the cached rectangle from the stored box
     * without touching handles.
     */
    @Override
    public com.android.a.a.d.p.b getBoundsRect() {
        if (pathDirty2 && !boundsDirty) {
            updateHandles();
            updateBounds();
            pathDirty2 = false;
            setSelectable(true);
        }
        else {
            if (boundsCache == null)
                boundsCache = new com.android.a.a.d.p.b();
            boundsCache.b(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);
        }
        
        return boundsCache;
    }

    @Override
    public com.android.a.a.d.n[] getHandleNodes() {
        handleCache = getHandlePoints();
        if (handleNodes == null) {
            handleNodes = new com.android.a.a.d.n.a[3];
            for (int i = 0; i < handleNodes.length; i++) {
                handleNodes[i] = new com.android.a.a.d.n.a();
            }
        }
        handleNodes[0].a(handleCache[0].a(), handleCache[0].b());
        handleNodes[1].a(handleCache[1].a(), handleCache[1].b());
        handleNodes[2].a(centerX, centerY);
        return handleNodes;
    }
    
    @Override
    public com.android.a.a.d.i getCachedRender() {
        if (outlineDirty) {
            
            if (fillOutline == null) {
                fillOutline = new com.android.a.a.d.i();
            } else {
                fillOutline.d();
            }
            
            double sa = startAngle, extent = sweepAngle;
            if (flipX) {
                sa = 180 - startAngle;
                if (sa < 0) {
                    sa += 360;
                }
                extent = -extent;
            }
            if (flipY) {
                sa = 360 - sa;
                extent = -extent;
            }
            
            strokePath = new com.android.a.a.d.b.a(centerX - halfWidth / 2, centerY - halfHeight / 2, halfWidth, halfHeight, sa, extent, 2);
            fillOutline.a(strokePath, false);
        }
        
        return fillOutline;
    }
    
    @Override
    public com.android.a.a.d.p.b getPathBounds() {
        return new com.android.a.a.d.p.b(Math.min(boundLeft, boundRight), Math.min(boundTop, boundBottom), Math.abs(boundLeft - boundRight), Math.abs(boundTop - boundBottom));
    }

    @Override
    public void resetBounds() {
    }

    @Override
    public ShapeSegment[] getSubPaths() {
        if (subPaths == null) {
            subPaths = new ShapeSegment[1];
            subPaths[0] = new ShapeSegment();
        }
        
        subPaths[0].matrix = getRenderShape();
        
        return subPaths;
    }

    @Override
    public void copyFrom(ShapeObject src) {
        setTopLeft(src.boundLeft, src.boundTop);
        setBottomRight(src.boundRight, src.boundBottom);
        boundsDirty = false;
        
        if (src.isStyled() && isStyled()) {
            setFillIndex(src.getFillIndex());
            setEndIndex(src.getEndIndex());
            setStartIndex(src.getStartIndex());
            setLastIndex(src.getLastIndex());
        }
    }
    
    @Override
    public void setShapeType(EditableObject rp, int type) {
        super.setShapeType(rp, type);
        
        com.android.a.a.d.p.b before = null;
        // The bounds object is cloned because getBoundsRect returns a reused cache that the later
        // call would overwrite.
        if (rp.isGrouped()) {
            before = (com.android.a.a.d.p.b) getBoundsRect().clone();
        }
        
        boundsDirty = true;
        
        boundLeft = rp.getX();
        boundTop = rp.getY();
        
        width = rp.getWidth();
        height = rp.getHeight();
        
        boundRight = boundLeft + width;
        boundBottom = boundTop + height;
        
        
        boolean hflip = rp.isFlipH();
        boolean vflip = rp.isFlipV();
        
        // Each flipped ancestor group toggles the flip, so two flips on the path cancel out.
        // Example: a flipped shape inside a flipped group ends up unflipped.
        GroupShape2 parent = (GroupShape2) rp.getParentGroup();
        while (parent != null) {
            if (parent.isFlipH()) {
                hflip = !hflip;
            }
            if (parent.isFlipV()) {
                vflip = !vflip;
            }
            parent = (GroupShape2) parent.getParentGroup();
        }
        
        // A flip swaps the two edges and makes the size negative, which is the reversed-box form
        // the rest of the class reads as flipped.
        if (hflip) { // 水平(左)翻转
            boundLeft += width;
            boundRight -= width;
            width = -width;
        }
        if (vflip) { // 垂直(上)翻转
            boundTop += height;
            boundBottom -= height;
            height = -height;
        }
        setFlipX(hflip);
        setFlipY(vflip);
        
        // For grouped shapes the centre is shifted by how far the box moved during the reload,
        // keeping the arc in place relative to its box.
        if (rp.isGrouped()) {
            com.android.a.a.d.p.b after = getBoundsRect();
            centerX += after.k() - before.k();
            centerY += after.l() - before.l();
        }
        
        boundsDirty = false;
    }
    
  @Override
  public void adjustAfterOpen(DoorsRecord owner, int _w, int _h) {
      // Only the four lengths are scaled from points to pixels; angles carry no unit.
      super.adjustAfterOpen(owner, _w, _h);
      centerX *= MeasureUtil.pixelsPerPoint;
      centerY *= MeasureUtil.pixelsPerPoint;
      halfWidth *= MeasureUtil.pixelsPerPoint;
      halfHeight *= MeasureUtil.pixelsPerPoint;
  }
  
  @Override
  public void adjustAfterSave(DoorsRecord owner, int _w, int _h) {
      centerX *= MeasureUtil.pixelsPerPoint;
      centerY *= MeasureUtil.pixelsPerPoint;
      halfWidth *= MeasureUtil.pixelsPerPoint;
      halfHeight *= MeasureUtil.pixelsPerPoint;
  }

  @Override
  public void adjustBeforeSave(DoorsRecord owner, int _w, int _h) {
      centerX /= MeasureUtil.pixelsPerPoint;
      centerY /= MeasureUtil.pixelsPerPoint;
      halfWidth /= MeasureUtil.pixelsPerPoint;
      halfHeight /= MeasureUtil.pixelsPerPoint;
  }

    /** The width of the ellipse the arc lies on. */
    public float getArcWidth() {
        return halfWidth;
    }

    /** The height of the ellipse the arc lies on. */
    public float getArcHeight() {
        return halfHeight;
    }

    /**
     * Same value as snapAngle; the ellipse centre in pixels.
     */
    public float getArcCenterX() {
        return centerX;
    }

    public float getArcCenterY() {
        return centerY;
    }
}
