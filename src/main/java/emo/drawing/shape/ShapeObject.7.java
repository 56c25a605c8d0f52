package emo.drawing.shape;

import com.android.a.a.aa;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e_2;
import com.android.a.a.q;
import emo.commonkit.ColorUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.shape.edit.CurveUtil;
import app.shape.edit.ElementStyle;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeFlags;
import emo.drawing.geom.ShapeGeometry;
import emo.elbow.ShapeSegment;
import emo.g.style.BulletAttrs;
import emo.shape.TextArtShape;
import emo.editor.control.EditableObject;
import emo.i.view.CellState;
import emo.image.ShapePaints;
import emo.layout.ColorHelper;
import emo.main.MainTool;
import emo.gradient.ExtendedGradientSpec;
import emo.gradient.ShapeFactory;
import emo.style.PictureObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class ShapeObject extends DoorsBaseObject
        implements Disposable, Copyable, EditableObject, Serializable, Enumeration {

    protected static transient ArrayList cachedPoints;
    public transient int attrIndex;
    protected transient com.android.a.a.e.e bitmap;
    public transient n anchor;
    protected transient ElementStyle frame;
    transient CellState owner;
    transient p bounds2;
    protected transient boolean flipped;
    protected transient float[] dashArray;
    protected transient float[] sampleBuffer;
    transient p layoutBounds;
    public transient boolean dimmed;
    protected transient com.android.a.a.g currentPaint;
    public transient boolean hidden;
    private transient boolean noRotation;
    private transient com.android.a.a.g backPaint;
    private transient float angleVal;
    protected int fillMode;
    private int fillAttrIndex;
    protected transient boolean boundsDirty;
    transient int anchorCount;
    protected transient AttributeTable attrSet;

    @Override
    public void draw(com.android.a.a.p canvas, double scale, double scaleY, n origin,
                     boolean zeroWidth, boolean mirror, int doNotCareAboutBullets,
                     ag subPath, boolean isFill) {

        if (CurveUtil.isHidden(this)) return;
        else if (!ShapeFlags.isDrawable(this)) return;

        q gfx = (q) canvas;

        if (getContentType() == 31 || getContentType() == 32) {
            if (getContentObject().isEditing()) {
                LayoutHelper.paintEditing(null, gfx, this, scale, scaleY, origin, false);
            }
        }

        ShapeGeometry pb = getPaintBounds();
        ag path;

        if (zeroWidth || subPath == null) {
            ag render = !noRotation
                    ? transform(!zeroWidth ? pb.getRenderShape() : pb.getPathBounds())
                    : pb.getRenderShape();

            path = ShapeUtils2.transformShape(render, scale, scaleY, origin);
        } else {
            path = subPath;
        }

        // A null path ends the draw before the stroke is saved, so nothing needs restoring.
        if (path == null) return;

        ah originalStroke = gfx.getStroke();

        if (ShapeUtils2.enabled && ShapeHelper.shouldDrawOutline(fillMode, false, false)) {
            ag outline = ShapeUtils2.transformShape(
                    transform(!zeroWidth ? pb.getOutlinePath() : pb.getPathBounds()), scale, scaleY, origin);
            drawOutline(gfx, outline, scale, false);
        }

        try {
            int contentType = getFillAttrType();
            int subtype = getFillAttrIndex();

            boolean hasFill = FillAttrKit.hasFill(attrSet, contentType, subtype);
            // With no fill and no pending override paint, there is nothing to draw.
            if (!hasFill && this.currentPaint == null) return;

            boolean fillRenderReady = LayoutHelper.isThemeStyled(this);

            if (fillRenderReady) {
                int styleIdx = FillAttrKit.getEffectType(attrSet, getLineAttrType(), getBaseLineAttrIndex());
                // Theme-styled shapes with an effect type from 100 to 117 are not painted here at
                // all.
                if (styleIdx >= 100 && styleIdx <= 117)
                    return;
            }

            // Compound line styles only apply when the line comes from attributes; a pending
            // currentPaint without a fill, or a theme style, forces 0.
            int bulletStyle = (this.currentPaint == null || hasFill) && !fillRenderReady
                    ? BulletAttrs.getCompoundType(attrSet, getLineAttrType(), getLineAttrIndex())
                    : 0;

            if (bulletStyle >= 1 && bulletStyle <= 4 && ShapeFlags.isDashSupported(this)) {

                // Styles 1 to 3 use two-slot dash and sample buffers and style 4 uses three; the
                // buffers are reallocated only when their length does not match.
                if (bulletStyle > 0 && bulletStyle < 4) {
                    if (dashArray == null || dashArray.length != 2) {
                        dashArray = new float[2];
                        sampleBuffer = new float[2];
                    }
                } else if (bulletStyle == 4) {
                    if (dashArray == null || dashArray.length != 3) {
                        dashArray = new float[3];
                        sampleBuffer = new float[3];
                    }
                }

                // The shared static list is replaced on every draw that uses a compound style and
                // filled by computeDashArray below, so it assumes one draw at a time.
                cachedPoints = new ArrayList();
            }

            n pivot = null;

            float rotRad = 0;
            if (!noRotation) {
                // Rotation is stored in degrees; for example 90 gives about 1.5708 radians.
                rotRad = (float) (getRotation() * Math.PI / 180);
            }

            boolean pivotFixed = false;

            // With a tiled fill on a rotated shape, the fill is computed in unrotated space around
            // the pivot at offset (1.0, 1.0) and the canvas is rotated instead, so tiles turn with
            // the shape.
            if (FillAttrKit.getFillTransformFlag(attrSet, contentType, subtype) != -1) {

                boolean b = FillAttrKit.isFillTiled(attrSet, getFillAttrType(), getFillAttrIndex());
                if (rotRad != 0 && b) {
                    pivot = getOffsetAt(1.0, 1.0, null);
                    pivotFixed = true;
                }
            }

            int alpha = FillAttrKit.getTransparency(attrSet, contentType, subtype);
            aa fillPaint = this.currentPaint;

            if (fillPaint == null) {

                int f = FillAttrKit.getFillType(attrSet, contentType, subtype);

                if (fillRenderReady && hasFill && f == 2) {
                    com.android.a.a.g color = getHandlerSet().createFillColor(attrSet, contentType, subtype,
                            getEditInfo() == null ? null : getEditInfo().getTheme(), 0, 2);
                    fillPaint = color;
                    if (alpha != 0 && fillPaint != null) {
                        fillPaint = ColorUtil.withTransparency(color, alpha);
                    }
                } else {
                    com.android.a.a.ae fillRect;

                    if (pivotFixed) {
                        fillRect = ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, path).getBounds();
                    } else {
                        fillRect = path.getBounds();
                    }

                    // Line width is converted from points to pixels by 4/3, so a 3 pt line gives 4
                    // px.
                    double width = BulletAttrs.getLineWidth(attrSet, getLineAttrType(), getBaseLineAttrIndex())
                            * 4.0F / 3.0F;

                    if (this.getContentObject() instanceof PictureObject) {
                        // Pictures get twice the width plus one, so a 4 px line grows the fill
                        // rect by 9 px.
                        width = width * 2.0 + 1.0;
                    }

                    if (!FillAttrKit.hasFill(attrSet, getFillAttrType(), getFillAttrIndex())) {
                        width = 0.0;
                    }

                    // grow the fill area by the line width so the paint covers the stroke
                    fillRect.a = (int) (fillRect.a - width / 2.0);
                    fillRect.b = (int) (fillRect.b - width / 2.0);
                    fillRect.c = (int) (fillRect.c + width);
                    fillRect.d = (int) (fillRect.d + width);

                    fillPaint = getHandlerSet().createFillPaint(attrSet, contentType, subtype, fillRect, false,
                            getEditInfo() == null ? null : getEditInfo().getTheme(), 0, false, 2);
                }
            }

            aa p = gfx.getPaint();

            if (fillPaint == null) return;

            if ((zeroWidth || doNotCareAboutBullets > 90) && pb.getEndHeadNodes() == null) {
                fillPaint = ColorHelper.convertPaint(fillPaint);
            }

            // Any value from 1 to 89 replaces the paint with a fixed color; values above 90
            // convert the paint instead, and exactly 90 does neither.
            if (doNotCareAboutBullets != 0 && doNotCareAboutBullets < 90
                    && fillPaint != null) {
                fillPaint = com.android.a.a.g.j;
            }

            // A dimmed shape keeps its color channels but uses alpha 50.
            if (isDimmed() && fillPaint instanceof com.android.a.a.g) {
                com.android.a.a.g cc = (com.android.a.a.g) fillPaint;
                fillPaint = ConstantPool.colorFromArgb(
                        cc.c(), cc.e(), cc.f(), 50);
            }

            int orientationSnapshot = Integer.MAX_VALUE;

            // A linear gradient on a flipped or mirrored shape whose top is below its bottom is
            // turned by 180 degrees for this paint only; the old angle is kept here and put back
            // near the end, with Integer.MAX_VALUE meaning nothing was changed.
            if ((ShapeHelper.isFlippedMode(fillMode, true)
                    || ShapeHelper.isMirroredMode(fillMode))
                    && (fillPaint instanceof ExtendedGradientSpec)
                    && (((ExtendedGradientSpec) fillPaint).getType() == 0
                    && pb.getTop() > pb.getBottom())) {
                orientationSnapshot = ((ExtendedGradientSpec) fillPaint).getAngle();
                ((ExtendedGradientSpec) fillPaint).setAngle((orientationSnapshot + 180) % 360);
            }

            gfx.setPaint(fillPaint);
            com.android.a.a.h c = gfx.getComposite();
            // The composite opacity comes from transparency as a percentage; alpha 25 gives 0.75.
            gfx.setComposite(com.android.a.a.c_2.a(3, (100 - alpha) / 100.0F));

            float size;
            if (this.currentPaint != null && !hasFill) {
                size = 1.0F;
            } else {
                size = (float) (BulletAttrs.getLineWidth(attrSet, getLineAttrType(), getLineAttrIndex())
                        * 4.0F / 3.0F * scale);
            }

            // Text-art shapes draw under a scaled transform below, so a computed width is divided
            // back out of the scale; a width of exactly 1.0 is left alone.
            if (this.getContentType() == 2) {
                if (size != 1.0F)
                    size = (float) (size / scale);
            }

            boolean fillOutline = LayoutHelper.isFilledOutline(this);

            // Other shapes never draw thinner than a minimum of 0.8 converted to pixels and
            // scaled, and filled outlines always use that width.
            if (this.getContentType() != 2 && (size < 1.5 * scale || fillOutline)) {
                size = (float) (MeasureUtil.toPixels(MainTool.getContext(), 0.8F) * scale);
            }

            if (this.getContentObject() instanceof PictureObject) {
                if (this.bounds2 == null) {
                    this.bounds2 = new p.a();
                }

                // Pictures are stroked around a rect grown by half the stroke width on each side,
                // in unscaled units; size 6 at scale 2 gives adj 2 and adds 3 to width and height.
                int adj = (int) ((size / scale + 1) / 2);
                bounds2.b(getLeft() - adj, getTop() - adj,
                        getWidth() + size / scale, getHeight() + size / scale);

                path = ShapeUtils2.transformShape(!noRotation ? transform((ag) bounds2) : bounds2, scale, scaleY,
                        origin);
            }
            // Every path drawn while pivotFixed is true is first turned back by -rotRad, so this
            // canvas rotation brings it to its final place; it is undone after drawing.
            if (pivotFixed) {
                gfx.rotate(rotRad, pivot.a(), pivot.b());
            }

            int lineStyle;

            if (fillRenderReady) {
                lineStyle = 0;
            } else {
                lineStyle = BulletAttrs.getDashType(attrSet, getLineAttrType(), getLineAttrIndex());
            }

            int styleCode;

            if (fillRenderReady) {
                styleCode = 1;
            } else {
                styleCode = BulletAttrs.getJoinType(attrSet, getLineAttrType(), getLineAttrIndex());
            }

            e_2 symbolStroke = ShapeFactory.getSymbol(lineStyle, size,
                    styleCode == -1 ? pb.getDefaultJoin() : styleCode,
                    fillRenderReady ? 1 : BulletAttrs.getCapType(attrSet, getLineAttrType(), getLineAttrIndex()));

            // in the opaque-only pass, translucent paints are not drawn
            boolean skipDrawing = isFill && (!(fillPaint instanceof com.android.a.a.g)
                    || ((com.android.a.a.g) fillPaint).g() != 255);

            if (!skipDrawing) {

                if (bulletStyle > 0 && bulletStyle < 5 && ShapeFlags.isDashSupported(this)) {

                    dashArray = CurveUtil.computeDashArray(bulletStyle, size, -1.0F, dashArray, cachedPoints);

                    // sampleBuffer is sized 2 or 3 above, so this copy expects computeDashArray to
                    // put no more points than that into the list.
                    for (int i = 0; i < cachedPoints.size(); i++) {
                        sampleBuffer[i] = (Float) cachedPoints.get(i);
                    }

                    cachedPoints.clear();
                    ShapeSegment[] segs = pb.getSegments();
                    // A path with more than one segment is drawn piece by piece, skipping hidden
                    // segments, so each visible segment gets its own dash pattern.
                    if (segs != null && segs.length > 1) {
                        for (int i = 0; i < segs.length; i++) {

                            ShapeSegment seg = segs[i];
                            if (!seg.isVisible()) continue;

                            ag sub = ShapeUtils2.transformShape(
                                    !noRotation ? transform(segs[i].getPath()) : segs[i].getPath(), scale, scaleY,
                                    origin);
                            if (pivotFixed) {
                                sub = ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad,
                                        sub);
                            }
                            drawStyledPath(gfx, sub, symbolStroke, lineStyle, pb,
                                    scale, scaleY, origin, false);

                        }
                    } else {
                        if (pb.hasLineEnds()) {
                            path = ShapeUtils2.transformShape(
                                    !noRotation ? transform(pb.getBodyPath(this)) : pb.getBodyPath(this), scale,
                                    scaleY, origin);
                        }
                        drawStyledPath(gfx,
                                pivotFixed ? ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, path) : path,
                                symbolStroke, lineStyle, getPaintBounds(), scale, scaleY, origin, false);
                    }
                } else {
                    if (symbolStroke != null) {
                        ShapePaints.applyStrokeStyle(lineStyle + 100, symbolStroke, gfx);
                    }

                    if (ShapeHelper.shouldDrawPath(getState())) {
                        gfx.draw(path);
                    }

                    if (pb.hasLineEnds()) {
                        path = ShapeUtils2.transformShape(
                                !noRotation ? transform(pb.getBodyPath(this)) : pb.getBodyPath(this), scale, scaleY,
                                origin);
                    }

                    if (this.getContentType() == 2) {

                        com.android.a.a.d.a transform = gfx.getTransform();

                        if (origin != null) {
                            gfx.translate(origin.a(), origin.b());
                        }

                        gfx.scale(scale, scaleY);

                        ShapePaints.strokePathRotated(((TextArtShape) pb).buildPath(), getRotation(),
                                getOffsetAt(1.0, 1.0, null), gfx, fillPaint);
                        gfx.setTransform(transform);
                        // The text-art branch returns early, so it must clear currentPaint and
                        // restore the paint itself; the composite is not restored on this path,
                        // only the stroke in finally.
                        this.currentPaint = null;
                        gfx.setPaint(p);
                        return;
                    }

                    if (symbolStroke != null) {
                        ShapePaints.applyStrokeStyle(lineStyle + 100, symbolStroke, gfx);
                    }

                    ag outline = pivotFixed
                            ? ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, path)
                            : path;

                    if (!fillOutline) {
                        gfx.draw(outline);
                    } else {
                        gfx.fill(outline);
                    }
                }

                // line ends are filled separately from the body
                if (pb.hasLineEnds()) {
                    ag ends = ShapeUtils2.transformShape(
                            !noRotation ? transform(pb.getEndsPath()) : pb.getEndsPath(), scale, scaleY, origin);
                    if (pivotFixed) {
                        ends = ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, ends);
                    }
                    gfx.fill(ends);
                }
            }

            // currentPaint is a one-shot override: it is cleared after every draw that gets this
            // far, so the next draw falls back to the fill attributes.
            this.currentPaint = null;
            if (pivotFixed) {
                gfx.rotate(-rotRad, pivot.a(), pivot.b());
            }
            gfx.setPaint(p);

            if (c != null) {
                gfx.setComposite(c);
            }

            // Restores the gradient angle changed above, since the paint object may be shared with
            // later draws; this is skipped when an exception jumps to the catch.
            if (orientationSnapshot != Integer.MAX_VALUE) {
                ((ExtendedGradientSpec) fillPaint).setAngle(orientationSnapshot);
            }
        } catch (Exception e) {
            // a shape that fails to paint is skipped
        } finally {
            // The stroke is restored on every path, including early returns and exceptions.
            gfx.setStroke(originalStroke);
        }
    }
}
