package emo.drawing.shape;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.java.awt.TexturePaint;

import emo.layout.ColorHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillUtils;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.PictureMedia;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DocumentObject;
import app.doors.DoorsBaseObject;
import emo.doors.object.NamedDoorsObject;
import emo.drawing.attribute.EffectAttributes;
import emo.drawing.attribute.ShadowAttributes;
import emo.editor.effect.EffectInfo;
import app.shape.edit.ShadowEffect;
import emo.drawing.model.ShapeData;
import emo.elbow.ShapeSegment;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.state.EditInfo;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.i.i.layout.RootView;
import emo.extension.content.ExtendedContent;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWordCache;
import emo.style.BasicContent;
import emo.style.FillPainter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class ShapeObject extends DoorsBaseObject
        implements Disposable, Copyable, EditableObject, Serializable, Enumeration {

    public transient int rowIndex;
    public transient int columnIndex;
    public transient int pageIndex;
    public transient int layerIndex;
    protected transient com.android.a.a.d.p.b cachedBounds;
    public transient com.android.a.a.d.n origin2;
    protected transient EffectInfo effectInfo;
    transient EditInfo editInfo;
    transient boolean dirtyFlag;
    protected transient boolean clipped;
    protected transient ArrayList<Float> polygonPoints;
    protected transient int[] recordCoords;
    private transient boolean layoutLocked;
    protected transient boolean selected;
    transient com.android.a.a.d.p geometry;
    transient boolean editing;
    protected transient boolean hidden;
    public transient boolean locked;
    protected transient com.android.a.a.g fillPaint;
    public transient boolean printable;
    transient double[] coords;
    protected transient EditableObject[] childObjects;
    private transient com.android.a.a.d.n.b[] cachedPaths;
    private transient FillPainter clickHandler;
    private transient com.android.a.a.g fillFront;
    private transient com.android.a.a.g fillEnd;
    private transient com.android.a.a.g fillBack;
    protected float cachedHalfWidth;
    protected float cachedHalfHeight;
    protected float cachedX;
    protected float cachedY;
    public transient int sequenceIndex;
    private boolean levelLocked;
    protected int mode;
    protected byte flags;
    private int auxType;
    private transient int bottomIndex;
    protected transient boolean boundsDirty;
    transient int anchorCount;
    private transient boolean autoFitSuspended;
    protected transient boolean autoLayout;
    protected transient DocumentObject documentRef;
    protected transient AttributeTable attrSet;

    /**
     * Adds the bounds of the glow, shadow and reflection of the shape to the given rectangle.
     * Mode 6 leaves the effects out.
     */
    private static com.android.a.a.d.p.b applyTransform(com.android.a.a.ag shape, ShapeObject shapeObject, int i, com.android.a.a.d.p.b floatRect) {
        com.android.a.a.d.p.b floatRect2;
        // A null rectangle yields a fresh one; otherwise the given rectangle is grown in place and
        // returned.
        if (floatRect == null) {
            floatRect2 = new com.android.a.a.d.p.b();
        } else {
            floatRect2 = floatRect;
        }
        AttributeTable page = shapeObject.getPage();
        int glowRef = shapeObject.getAttrType2();
        int glowLevel = shapeObject.getAttrF();
        int glowType = EffectAttributes.getGlowType(page, glowRef, glowLevel);
        ShadowEffect shadowHandler = null;
        com.android.a.a.ag shape2;
        if (glowType == 1 && i != 6) {
            int transparency = EffectAttributes.getGlowTransparency(page, glowRef, glowLevel);
            float size = EffectAttributes.getGlowSize(page, glowRef, glowLevel) * MeasureUtil.pixelsPerPoint;
            // A glow of at most one pixel or one that is fully transparent adds nothing visible,
            // so the bounds and the shape used by the shadow stay unchanged.
            if (size > 1.0F && transparency != 100) {
                // A stroke of twice the glow size reaches the glow size past the outline on each
                // side, so a 3 pt glow adds 3 pt (in pixels) all round.
                shape2 = new com.android.a.a.e_2(size * 2.0F).createStrokedShape(shape);
                floatRect2.add(shape2.getBounds2D());
            } else {
                shape2 = shape;
            }
        } else {
            shape2 = shape;
        }

        int shadowRef = shapeObject.getTypeCodeE();
        int shadowLevel = shapeObject.getBottomIndex();
        int shadowType = ShadowAttributes.getShadowType(page, shadowRef, shadowLevel);
        if (shadowType == 1 && i != 6) {
            int shadowStyle = ShadowAttributes.getShadowStyle(page, shadowRef, shadowLevel);
            com.android.a.a.g shadowColor = ShadowAttributes.getShadowColor(page, shadowRef, shadowLevel);
            int shadowTransparency = ShadowAttributes.getShadowTransparency(page, shadowRef, shadowLevel);
            float scaleX = ShadowAttributes.getShadowScaleX(page, shadowRef, shadowLevel);
            float scaleY = ShadowAttributes.getShadowScaleY(page, shadowRef, shadowLevel);
            float skewX = ShadowAttributes.getShadowSkewX(page, shadowRef, shadowLevel);
            float skewY = ShadowAttributes.getShadowSkewY(page, shadowRef, shadowLevel);
            float angle = ShadowAttributes.getShadowAngle(page, shadowRef, shadowLevel);
            float distance = ShadowAttributes.getShadowDistance(page, shadowRef, shadowLevel)
                    * MeasureUtil.pixelsPerPoint;
            float blur = ShadowAttributes.getShadowBlur(page, shadowRef, shadowLevel)
                    * MeasureUtil.pixelsPerPoint;
            shadowHandler = new ShadowEffect();
            shadowHandler.setShadow(shadowType, shadowStyle, shadowColor, shadowTransparency,
                    scaleX, scaleY, skewX, skewY, blur, angle, distance);
            // The shadow and reflection are measured on the glow-stroked shape when a glow
            // applies, so their bounds include the glow as well.
            AffineTransform2 transform2D = shadowHandler.getShadowTransform(shape2, true);
            if (transform2D != null) {
                com.android.a.a.d.p shadowBounds2D = transform2D.createTransformedShape(shape2).getBounds2D();
                double x = shadowBounds2D.getX();
                // The shadow is grown by the blur on every side: half the blur is taken off x and
                // y and the full blur added to width and height, so a blur of 4 px moves the edge
                // 2 px out on each side.
                double halfBlur = blur / 2.0F;
                double y = shadowBounds2D.getY() - halfBlur;
                double width = shadowBounds2D.getWidth();
                double grow = blur;
                shadowBounds2D.setRect(x - halfBlur, y, width + grow, shadowBounds2D.getHeight() + grow);
                floatRect2.add(shadowBounds2D);
            }
        }

        int reflectionRef = shapeObject.getTypeCodeG();
        int reflectionLevel = shapeObject.getAttrE();
        int reflectionType = EffectAttributes.getReflectionType(page, reflectionRef, reflectionLevel);
        if (reflectionType == 1 && i != 6) {
            int reflectionStyle = EffectAttributes.getReflectionStyle(page, reflectionRef, reflectionLevel);
            float reflectionTransparency = EffectAttributes.getReflectionTransparency(page, reflectionRef, reflectionLevel);
            float reflectionDistance = EffectAttributes.getReflectionDistance(page, reflectionRef,
                    reflectionLevel) * MeasureUtil.pixelsPerPoint;
            float reflectionSize = EffectAttributes.getReflectionSize(page,
                    reflectionRef, reflectionLevel) * MeasureUtil.pixelsPerPoint;
            // One effect object serves both shadow and reflection; it is created here only when no
            // shadow set it up.
            if (shadowHandler == null) {
                shadowHandler = new ShadowEffect();
            }
            shadowHandler.setReflection(reflectionType, reflectionStyle, reflectionTransparency,
                    reflectionDistance, reflectionSize);
            floatRect2.add(shadowHandler.getReflectionTransform(shape2, true)
                    .createTransformedShape(shape2).getBounds2D());
        }
        return floatRect2;
    }

    private void applyFlip(double deltaX, double deltaY) {
        // Flip tracking applies only to clipped shapes that are not bound to an editor and not
        // marked dirty.
        if (!this.clipped || getBoundEditor() != null || this.dirtyFlag)
            return;
        boolean flipH = isFlagH();
        boolean flipV = isFlagI();
        boolean flag = false;
        if (deltaX != 0.0D) {
            // A negative drag extent means the shape now runs the other way on that axis; only a
            // change against the current flip state toggles it.
            boolean newFlip = (deltaX < 0.0D);
            if (newFlip != flipH) {
                setAutoFit(!flipH);
                flag = true;
            }
        }
        if (deltaY != 0.0D) {
            boolean newFlip = (deltaY < 0.0D);
            if (newFlip != flipV) {
                setVisibleFlag(!flipV);
                flag = true;
            }
        }
        // Nothing changed, so no repaint is needed.
        if (!flag)
            return;
        if (isGroup()) {
            EditableObject[] array = getChildren2();
            if (array == null)
                return;
            for (int i = 0, len2 = array.length; i < len2; i++) {
                int fillRef = array[i].getTypeCodeB();
                int lineRef = array[i].getLevelValue();
                // Only children with a transparent fill and no fill effect are repainted here,
                // since their look depends on what lies beneath.
                if (FillUtils.isFillTransparent(this.attrSet, fillRef, lineRef)) {
                    int texture = FillUtils.getFillEffectIndex(this.attrSet, fillRef, lineRef);
                    if ((texture == 0) && (array[i].getPaintBounds().isPrintable()))
                        array[i].getListenerSet().repaint();
                }
            }
        } else {
            int fillRef = getTypeCodeB();
            int lineRef = getLevelValue();
            if (FillUtils.isFillTransparent(this.attrSet, fillRef, lineRef)) {
                int texture = FillUtils.getFillEffectIndex(this.attrSet, fillRef, lineRef);
                if ((texture == 0) && (getPaintBounds().isPrintable()))
                    this.clickHandler.repaint();
            }
        }
    }

    private void drawShapeParts(com.android.a.a.q g, int mode, int fillRef, int lineRef, int paintMode, ShapeSegment[] parts, boolean gray, boolean colorKept, com.android.a.a.ag[] partsGeom, boolean mirror) {
        if (mode == 0 || parts == null || partsGeom == null) {
            return;
        }
        com.android.a.a.g color = this.fillPaint;
        // A preset fill colour takes precedence; otherwise the fill is built from the attributes,
        // and a null result means nothing is drawn.
        if (color == null) {
            color = getListenerSet().createFill(this.attrSet, fillRef, lineRef,
                    getEditInfo() == null ? null : getEditInfo().getEditMode(), paintMode, 1);
            if (color == null) {
                return;
            }
            int alpha = FillUtils.getFillAlphaValue(this.attrSet, fillRef, lineRef);
            // Alpha is a transparency percentage: 25 gives an opacity of (100 - 25) / 100 * 255 =
            // 191.
            if (alpha != 0 && color != null) {
                color = ConstantPool.colorFromArgb(color.getRed(), color.getGreen(), color.getBlue(), (int) ((100 - alpha) / 100.0F * 255.0F));
            }
        }
        // Only the first mode parts are drawn, so mode must not exceed the length of parts or
        // partsGeom.
        for (int i = 0; i < mode; i++) {
            if (parts[i].isDrawable()) {
                com.android.a.a.aa paint = parts[i].createPaint(color);
                // Parts are turned gray only when gray output is asked for and the colour is not
                // to be kept.
                if (gray && !colorKept) {
                    paint = ColorHelper.toGrayscale(paint);
                }
                g.setPaint(paint);
                ShapeHelper.fillShape(g, -1, paint, partsGeom[i], mirror, false);
            }
        }
    }

    private void drawShapeWith(com.android.a.a.q graphics2, int paintMode, com.android.a.a.aa fill, com.android.a.a.ag shape, boolean mirror, boolean isSdv, ShapeData shapeData, boolean flipAware, boolean preview) {
        if (fill == null) {
            return;
        }
        // Paint modes 2 and -1, callers that ignore flips, and printable texture fills in mode 0
        // are filled as they are, without mirroring the paint.
        if (!flipAware || paintMode == 2 || paintMode == -1 || (paintMode == 0 && shapeData.isPrintable() && (fill instanceof TexturePaint))) {
            ShapeHelper.fillWith(graphics2, paintMode, fill, shape, mirror, false, true, preview);
            return;
        }
        boolean flipX = shapeData.isFlipX();
        boolean flipY = shapeData.isFlipY();
        if (!flipX && !flipY) {
            ShapeHelper.fillWith(graphics2, paintMode, fill, shape, mirror, isSdv, true, preview);
        } else {
            com.android.a.a.ae shapeBounds = shape.getBounds();
            double centerX = shapeBounds.getCenterX();
            double centerY = shapeBounds.getCenterY();
            com.android.a.a.d.a flipTransformer = ShapeUtils.getTransformer();
            // The flip is done around the centre of the bounds (translate, scale by -1, translate
            // back) so the shape stays in place while its paint is mirrored.
            flipTransformer.setToTranslation(centerX, centerY);
            flipTransformer.scale(flipX ? -1 : 1, flipY ? -1 : 1);
            flipTransformer.translate(-centerX, -centerY);
            // The outline is flipped as well as the graphics, so the two flips cancel for the
            // outline and only the paint ends up mirrored.
            Shape shapeForPaint2 = flipTransformer.createTransformedShape(shape);
            com.android.a.a.d.a savedTransform = graphics2.getTransform();
            graphics2.translate(centerX, centerY);
            graphics2.scale(flipX ? -1 : 1, flipY ? -1 : 1);
            graphics2.translate(-centerX, -centerY);
            ShapeHelper.fillWith(graphics2, paintMode, fill, shapeForPaint2, mirror, isSdv, true, preview);
            // The transform is restored so later drawing on the same graphics is not flipped.
            graphics2.setTransform(savedTransform);
        }
    }

    private void paintChild(com.android.a.a.q graphics2, com.android.a.a.e_2 stroke2, com.android.a.a.ag sub, com.android.a.a.aa paint2) {
    }

    private void createObject(EditorController controller, int kind) {
        BasicContent content;
        switch (kind) {
            case 0:
                content = new BasicContent();
                break;
            case 17:
                content = new ExtendedContent();
                break;
            // Picture and playable media kinds bind their media and return early, skipping the
            // style lookups at the end.
            case 5:
            case 6: {
                MediaObject media = new PictureMedia();
                bindContent(media);
                setFillIndex(1);
                return;
            }
            case 12: {
                MediaObject media = new PlayableMedia();
                bindContent(media);
                setFillIndex(1);
                return;
            }
            case 9: {
                SolidObjectEditor smartObj = new NamedDoorsObject();
                bindContent(smartObj);
                return;
            }
            case 10: {
                Object emumber;
                if (controller != null) {
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "emo.wp.control.TextObject",
                            new Object[] {getDocument(), controller.getView().getComponent() });
                } else {
                    int wordType = STWordCache.resolveWordType(getDocument(), getKind());
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "emo.wp.control.TextObject",
                            new Object[] {getDocument(), Integer.valueOf(wordType) });
                }
                bindContent((SolidObjectEditor) emumber);
                return;
            }
            case 11: {
                Object element = ReflectionHelper.createInstance(
                        "emo.pg.model.shape.SlideObject");
                bindContent((SolidObjectEditor) element);
                return;
            }
            case 16:
                setShapeColor((com.android.a.a.g) getHandlerSet().createOutline(this.attrSet,
                        getTypeCodeB(), getAuxType(), null, false, null, 0, false, 3, false));
                return;
            case 7:
            case 18:
            case 23:
            case 28: {
                Object emumber;
                if (controller != null) {
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "emo.wp.control.TextObject",
                            new Object[] {getDocument(), controller.getView().getComponent() });
                } else {
                    int wordType = STWordCache.resolveWordType(getDocument(), getKind());
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "emo.wp.control.TextObject",
                            new Object[] {getDocument(), Integer.valueOf(wordType) });
                }
                SolidObjectEditor textObject = (SolidObjectEditor) emumber;
                bindContent(textObject);
                // Text attributes and layout are set up only when not loading and the application
                // setting at index 2 is 1; kind 23 keeps its text attribute index.
                if (!isLoading() && MainApp.getInstance().getShapeType()[2] == 1) {
                    if (kind != 23) {
                        setTextAttributeIndex(ChartAttributes.putAttribute(getPage(), getTypeCodeF(), getCheckedState(), 1));
                    }
                    ((TextEditor) textObject).dolayout();
                }
                return;
            }
            default:
                return;
        }
        // Only kinds 0 and 17 reach this point; every other kind has returned already.
        bindContent(content);
        setAuxStyleIndex(getHandlerSet().lookupStyle(this.attrSet, getTypeCodeB(), getAuxType(), false));
        setLevelStyleIndex(getListenerSet().lookupStyle(this.attrSet, getTypeCodeB(), getLevelValue(), false));
        setFillIndex(1);
    }

    private void alignToTableCell(TextEditor editor, com.android.a.a.d.p bounds) {
        Document2 p = null;
        TableModel tm = null;
        TableView tv = null;
        int typeF = getTypeCodeF();
        int checkedState = getCheckedState();
        float horizontalMargin = ChartAttributes.getOffset(this.attrSet, typeF, checkedState) +
                ChartAttributes.getSpacing(this.attrSet, typeF, checkedState);

        float verticalMargin = ChartAttributes.getGap(this.attrSet, typeF, checkedState) +
                ChartAttributes.getSize(this.attrSet, typeF, checkedState);
        // The table is looked up from the start of the editor's range; nothing is adjusted when
        // there is no root view or no table view at that offset.
        p = editor.getEWord().getDocument();
        tm = TableUtils.getTableContaining(
                editor.getRange().getStartOffset(p), p);
        if (editor.getRootView() == null) {
            return;
        }
        tv = TableUtils2.getTableAt((RootView) editor.getRootView(), tm
                .getStartOffset());
        if (tv != null) {
            float array[] = TableUtils2.adjustHeights(null, tv);
            float childArray[] = TableUtils2.getChildHeights(tv, (float[]) null);
            // The cell is given the shape size less the scaled margins on each axis.
            TableUtils.adjustTableCell((float) ((bounds.getWidth() - FontSizeUtil
                    .scaleUp(horizontalMargin))), (float) ((bounds.getHeight() - FontSizeUtil.scaleUp(verticalMargin))), array, childArray, tm);
        }
    }

    private void updateBounds(boolean offEdgeCheck) {
        ShapeData so = getPaintBounds();
        float startX = so.getLeft();
        float startY = so.getTop();
        float endX = so.getRight();
        float endY = so.getBottom();
        float oleft = getLeft();
        float otop = getTop();
        float offX = (this.origin2 != null) ? (float) this.origin2.getX() : 0.0F;
        float offY = (this.origin2 != null) ? (float) this.origin2.getY() : 0.0F;
        // The cached origin is the lesser corner on each axis, taken relative to origin2 when it
        // is set.
        if (startX < endX) {
            this.cachedX = startX;
        } else {
            this.cachedX = endX;
        }
        if (startY < endY) {
            this.cachedY = startY;
        } else {
            this.cachedY = endY;
        }
        this.cachedX -= offX;
        this.cachedY -= offY;
        this.cachedHalfWidth = Math.abs(endX - startX);
        this.cachedHalfHeight = Math.abs(endY - startY);
        // A clipped shape drawn backwards keeps its start corner and a negative extent: start 10
        // and end 4 give x 4 + 6 = 10 and width -6.
        if (this.clipped) {
            if (startX > endX) {
                this.cachedX += this.cachedHalfWidth;
                this.cachedHalfWidth = -this.cachedHalfWidth;
            }
            if (startY > endY) {
                this.cachedY += this.cachedHalfHeight;
                this.cachedHalfHeight = -this.cachedHalfHeight;
            }
        }
        // The signed extents drive the flip check, so a negative drag flips the shape.
        applyFlip((endX - startX), (endY - startY));
        // For kind 21 the children are moved by the same amount the shape's left and top changed
        // during this update, working from the last child back.
        if (offEdgeCheck && getKind() == 21) {
            EditableObject[] ractors = getChildren();
            if (ractors != null) {
                float px = getLeft() - oleft;
                float py = getTop() - otop;
                for (int i2 = ractors.length - 1; i2 >= 0; i2--)
                    ractors[i2].dragSelection(px, py, px, py, 0);
            }
        }
        applyOrder(2);
    }

    /**
     * Stores the points relative to the unrotated, unflipped shape box, in hundredths of its size.
     */
    private void setPolygonPoints(com.android.a.a.d.n.b[] points) {
        if (points == null) {
            return;
        }
        this.cachedPaths = points;
        int count = points.length;
        // The rotation is in degrees and is turned into radians for the inverse rotation below.
        double angle = getRotation() * Math.PI / 180.0;
        int k = 2;
        // Two coordinates are kept per point and the first two points are skipped, so 6 points
        // give 8 floats; fewer than two points would give a negative array size.
        int cont = count * 2 - 4;
        float[] pts = new float[cont];
        com.android.a.a.d.n offset = getOffsetAt(1.0D, 1.0D, (com.android.a.a.d.n)null);
        boolean flipX = isFlagH();
        boolean flipY = isFlagI();
        // The divisors are one hundredth of the box extent, so a point at the far edge becomes 100
        // and one at the near edge 0; a zero-sized box divides by zero.
        float ratioX = (getLeftEdge() - getLeft()) / 100.0F;
        float ratioY = (getRightEdge() - getTop()) / 100.0F;
        float offX = getLeft();
        float offY = getTop();

        for (int i = 0; i < cont; i+= 2) {
            double x = points[k].x - offset.getX();
            double y = points[k].y - offset.getY();
            k++;
            // The point is rotated back by the shape's angle around the offset point so that it is
            // measured in the unrotated frame.
            pts[i] = (float)(Math.cos(angle) * x + Math.sin(angle) * y);
            pts[i + 1] = (float)(Math.cos(angle) * y - Math.sin(angle) * x);
            // Flips are undone after the rotation is removed, matching the order in which they
            // were applied.
            if (flipX)
                pts[i] = -pts[i];
            if (flipY)
                pts[i + 1] = -pts[i + 1];
            pts[i] = (float)(pts[i] + offset.getX() - offX);
            pts[i + 1] = (float)(pts[i + 1] + offset.getY() - offY);
            pts[i] = pts[i] / ratioX;
            pts[i + 1] = pts[i + 1] / ratioY;
        }
        applyFloats((Object) pts);
        // The stored points are already unflipped, so the horizontal flip flag is cleared after
        // them.
        setFlagH(false);
        this.autoFitSuspended = false;
    }

    // recomputes the bounds when they are dirty or the content no longer fits in them
    private com.android.a.a.d.p.b getCachedBounds(int mode) {
        if (this.cachedBounds == null)
            this.cachedBounds = new com.android.a.a.d.p.b();
        if (this.boundsDirty) {
            this.cachedBounds = computeBounds(mode, this.cachedBounds);
        } else if (mode != 5 && ShapeUtils.isSimpleShape(this) && getContentObject() != null) {
            com.android.a.a.d.p pathBounds = getPathBounds();
            if (isEditingText()) {
                // While text is edited the bounds only grow to include the path, so the box does
                // not shrink as the text changes.
                if (!this.cachedBounds.contains(pathBounds))
                    this.cachedBounds.add(pathBounds);
            } else if (mode == 2) {
                if (!getBounds3(false).contains(pathBounds)) {
                    this.boundsDirty = true;
                    // In mode 2 bounds that have become too small are recomputed in full; the
                    // recursive call reads them again with the dirty flag set.
                    return getCachedBounds(mode);
                }
            } else if (!getBounds3(false).contains(pathBounds)) {
                this.cachedBounds.add(getShapeGeometry().getBounds2D());
            }
        }
        // Empty bounds on a shape that has a size fall back to the shape's position and the cached
        // width and height.
        if (this.cachedBounds.equals(ShapeHelper.EMPTY_BOUNDS) &&
                (this.cachedHalfWidth != 0.0F || this.cachedHalfHeight != 0.0F))
            this.cachedBounds.setFrame(getLeft(), getTop(), this.cachedHalfWidth, this.cachedHalfHeight);
        return this.cachedBounds;
    }

    private void setOffset2(com.android.a.a.d.n points) {
        // Only kind 21 stores this offset.
        if (getKind() != 21) {
            return;
        }
        if (this.coords == null) {
            this.coords = new double[2];
        }
        // the offset is kept in the document's value table, referenced from the attribute key 32695
        int index = CellRangeUtils.lookupRef(this.others, 32695);
        if (points != null) {
            // The offset is kept in points, so a pixel value is divided by pixelsPerPoint.
            this.coords[0] = points.getX() / MeasureUtil.pixelsPerPoint;
            this.coords[1] = points.getY() / MeasureUtil.pixelsPerPoint;
        } else {
            this.coords[0] = 0.0D;
            this.coords[1] = 0.0D;
        }

        // A zero offset is not stored: any value-table entry is cleared and the key is set to -1.
        if (this.coords[0] == 0.0D && this.coords[1] == 0.0D) {
            if (CellRangeUtils.isValid(index) && index != -1)
                this.documentRef.putValue(46, index, null);
            this.others = CellRangeUtils.setIntKeep(this.others, 32695, -1, false);
        } else if (CellRangeUtils.isValid(index) && index != -1) {
            this.documentRef.putValue(46, index, this.coords);
        } else {
            int data = this.documentRef.lookupValue(46, this.coords);
            this.others = CellRangeUtils.setIntKeep(this.others, 32695, data, false);
        }
    }
}
