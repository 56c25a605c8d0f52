package emo.drawing.shape;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.a;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.shape.TextArtShape;
import app.shape.edit.AnchorTool;
import app.shape.edit.ElementStyle;
import app.shape.edit.ShapeFlags;
import emo.drawing.model.HeadNode;
import emo.drawing.model.ShapeModel;
import emo.g.style.BulletAttrs;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.EditorView;
import emo.i.view.CellState;
import emo.editor.control.ViewController;
import emo.gradient.GradientSpec;
import emo.image.ShapePaints;
import emo.layout.ColorHelper;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * ShapeObject is the main rendering/geometry object used by shapes and
 * text art.
 */
public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {
    public transient int shapeIndex;
    public transient com.android.a.a.d.n anchor;
    protected transient ElementStyle frame;
    transient CellState owner;
    protected transient boolean clipped;
    private transient boolean locked;
    protected transient boolean visibleFlag;
    transient com.android.a.a.d.p bounds;
    transient boolean layoutFlag;
    protected transient boolean hidden;
    public transient boolean dragMode;
    protected transient com.android.a.a.g fillPaint;
    protected transient com.android.a.a.g currentPaint;
    public transient boolean hasEmptyChild;
    transient double[] coords;
    transient boolean specialFlag;
    private transient com.android.a.a.d.n.b[] cachedPaths;
    private transient com.android.a.a.g backPaint;
    private transient com.android.a.a.g fillStyle;
    protected float originX;
    protected float originY;
    protected int mode;
    protected byte alignment;
    private int auxType;
    transient int anchorCount;
    protected transient boolean editing;
    private transient boolean autoFitDone;
    protected transient DoorsRecord documentRef;
    protected transient AttributeTable attrSet;

    /**
     * Fills the shape; texture and gradient fills are tiled over the visible area.
     */
    private void drawFilledShape(com.android.a.a.q g, double scaleX, double scaleY, com.android.a.a.d.n offset, boolean addOrEdit, int paintMode, boolean drawBorder, com.android.a.a.ag clipExpand, com.android.a.a.g dashStyle) {
        com.android.a.a.ag shapePath, pathBox;//path下实际抽象图形
        HeadNode[] repeatPath;
        com.android.a.a.ag[] currentPath;
        int repeatIdx, gradientType;
        com.android.a.a.d.a at = g.getTransform();
        CellState context = getEditInfo();
        if (context == null)
            return;

        ViewController view = context.getViewController();
        if (view == null)
            return;

        EditorController ec = view.getCurrentSelection();
        if (ec == null)
            return;

        EditorView ams = ec.getView();
        if (ams != null && ams.getAppType() != 2) {
            return;
        }

        ShapeModel paths = getPaintBounds();

        if (clipExpand == null) {
            shapePath = toShape(paths.getCachedRender());
        } else {
            shapePath = clipExpand;
        }
        pathBox = ShapeUtils2.transformShape(shapePath, scaleX, scaleY, offset);

        //查询填充属性
        int flag = context.getStyleIndex();
        if (!FillAttrKit.isFillTransparent(attrSet, 268435479, flag))
            return;

        //查询装饰 看下是否有装饰属性的
        if (!addOrEdit) {
            repeatPath = paths.getStartHeadNodes();
        } else
            repeatPath = paths.getEndHeadNodes();
        boolean hasHeadNodes = false;
        if (addOrEdit && repeatPath != null) {
            hasHeadNodes = true;
        }
        if (addOrEdit && !hasHeadNodes) {
            repeatPath = paths.getStartHeadNodes();
        }

        if (repeatPath != null)
            repeatIdx = repeatPath.length;
        else
            repeatIdx = 0;

        if (repeatIdx != 0) {
            currentPath = new com.android.a.a.ag[repeatIdx];
        } else {
            currentPath = null;
        }

        for (int index = 0; index < repeatIdx; index++) {
            currentPath[index] = ShapeUtils2.transformShape(toShape(repeatPath[index].getCachedRender()), scaleX, scaleY, offset);
        }
        gradientType = FillAttrKit.getFillEffectIndex(attrSet, 268435479, flag);
        if (gradientType != -1 && paintMode == 0 && this.fillPaint == null) {
            boolean lessThan40 = ColorHelper.isScaledView();
            com.android.a.a.ae orgViewRect = (com.android.a.a.ae) ec.call(4, ams);
            com.android.a.a.ae viewRect = new com.android.a.a.ae(orgViewRect);

            if (offset != null) {
                viewRect.a = (int) offset.getX();
                viewRect.b = (int) offset.getY();
            }
            com.android.a.a.ae rangeRect = pathBox.getBounds();
            boolean contain = viewRect.contains(rangeRect);
            if (!contain && viewRect.intersects(rangeRect))
                rangeRect.intersect(viewRect);

            int orgHMul, orgWMul;
            boolean fillcolor;
            com.android.a.a.ae tileRect, savedRect;

            if (gradientType == 2) {
                tileRect = new com.android.a.a.ae(viewRect);
                orgHMul = -1;
                orgWMul = -1;
                savedRect = null;
                fillcolor = false;
            } else {
                double orgTranX = offset != null ? offset.getX() : 0, orgTranY = offset != null ? offset.getY() : 0;
                if (orgTranX != 0 || orgTranY != 0)
                    g.translate(orgTranX, orgTranY);
                g.scale(scaleX, scaleY);

                int viewType = context.getViewType();
                if (viewType != 3 && viewType != 5 && viewType != 2) {
                    tileRect = new com.android.a.a.ae(0, 0, view.getScrollY(), view.getScrollX());
                } else {
                    tileRect = new com.android.a.a.ae(0, 0, view.getHeight2(), view.getWidth2());
                }

                if (gradientType == 0) {
                    savedRect = new com.android.a.a.ae(tileRect);
                    orgWMul = FillAttrKit.getFillMarginY(attrSet, 268435479, flag);
                    orgHMul = FillAttrKit.getFillMarginZ(attrSet, 268435479, flag);
                    fillcolor = FillAttrKit.getFillAlignment(attrSet, 268435479, flag) == 2
                            && ShapeFlags.isSingleTile(FillAttrKit.getFillColorsFromLib(attrSet, 268435479, flag));
                } else {
                    fillcolor = false;
                    savedRect = null;
                    orgWMul = -1;
                    orgHMul = -1;
                }
                if (lessThan40) {
                    tileRect.c = (int) (viewRect.c / scaleX);
                    tileRect.d = (int) (viewRect.d / scaleY);
                }
                if (!fillcolor && (orgWMul == 2 || orgWMul == 3) && (orgHMul == 0 || orgHMul == 1)) {
                    if (orgWMul == 3) {
                        viewRect.a -= viewRect.c;
                        tileRect.a -= tileRect.c;
                    }
                    viewRect.c += viewRect.c;
                    viewRect.d += viewRect.d;
                    tileRect.c += tileRect.c;
                    tileRect.d += tileRect.d;

                    contain = viewRect.contains(rangeRect);
                    if (!contain && viewRect.intersects(rangeRect))
                        rangeRect.intersect(viewRect);
                }
            }
            com.android.a.a.aa fillPaint = this.fillPaint;
            if (fillPaint == null) {
                fillPaint = context.createPaint(tileRect, paintMode);
            }
            if (addOrEdit && !hasHeadNodes)
                fillPaint = ColorHelper.adjustPaint(fillPaint);

            int orgWDiv = viewRect.c;
            int orgHDiv = viewRect.d;
            int numX, numY, startIdx, endIdx;
            numX = numY = 1;
            startIdx = endIdx = 0;
            if (!contain) {
                if (rangeRect.a < viewRect.a)
                    startIdx = (int) Math.floor((rangeRect.getX() - viewRect.getX()) / orgWDiv);
                if (rangeRect.a > viewRect.a + viewRect.c)
                    startIdx = (int) Math.ceil((rangeRect.getX() - viewRect.getX() - viewRect.getWidth()) / orgWDiv);
                if (rangeRect.b < viewRect.b)
                    endIdx = (int) Math.floor((rangeRect.getY() - viewRect.getY()) / orgHDiv);
                if (rangeRect.b > viewRect.b + viewRect.d)
                    endIdx = (int) Math.ceil((rangeRect.getY() - viewRect.getY() - viewRect.getHeight()) / orgHDiv);

                if (startIdx != 0) {
                    viewRect.a += (startIdx * orgWDiv);
                }
                if (endIdx != 0) {
                    viewRect.b += (endIdx * orgHDiv);
                }
                double d = rangeRect.getMaxX() - viewRect.getMaxX();
                if (d > 0) {
                    numX = (int) Math.ceil(d / orgWDiv) + 1;
                }
                d = rangeRect.getMaxY() - viewRect.getMaxY();
                if (d > 0) {
                    numY = (int) Math.ceil(d / orgHDiv) + 1;
                }
            }
            com.android.a.a.ag oldClip = g.getClip();
            Canvas canvas = null;
            if (getContentType() == 2) {
                canvas = ShapePaints.resolveCanvas(g);
            }
            if (canvas != null) {
                canvas.save();
                Path path = ((TextArtShape) paths).buildPath();
                if (gradientType == 2) {
                    Path shape = ShapePaints.transformPath(path, scaleX, scaleY, offset,
                            getRotation(), getOffsetAt(scaleX, scaleY, offset));
                    canvas.clipPath(shape, Region.Op.INTERSECT);
                } else {
                    Path shape = ShapePaints.transformPath(path, 1.0, 1.0, null,
                            getRotation(), getOffsetAt(1.0, 1.0, null));
                    canvas.clipPath(shape, Region.Op.INTERSECT);
                }
            } else {
                g.clip(gradientType == 2 ? pathBox : shapePath);
            }
            if (gradientType != 0) {
                g.setPaint(fillPaint);
                tileRect.a += (startIdx * tileRect.c);
                tileRect.b += (endIdx * tileRect.d);
                tileRect.c = numX * tileRect.c;
                tileRect.d *= numY;
                boolean edgemode = drawBorder && gradientType == 3 && FillAttrKit.getFillType(attrSet, 268435479, flag) == 2;
                ShapeHelper.fillShapeWithFlag(g, gradientType, fillPaint, tileRect, drawBorder, edgemode, false);
            } else if (fillPaint instanceof GradientSpec) {
                GradientSpec gradient = (GradientSpec) fillPaint;

                if (gradient == null || orgHMul < 0 || orgHMul > 3) {
                    if (canvas != null)
                        canvas.restore();
                    else
                        com.android.a.a.d_2.restoreClip(g, oldClip);
                    g.setTransform(at);
                    return;
                }

                if (!contain) {
                    int barScaleX = 0, barScaleY = 0;
                    if (scaleX < 1)
                        barScaleX = (int) Math.ceil(1 / scaleX);
                    if (scaleY < 1)
                        barScaleY = (int) Math.ceil(1 / scaleY);
                    if (orgWMul == 0) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if (Math.abs(j) % 2 == 1 && (orgHMul == 0
                                        || orgHMul == 1)) {
                                    gradient.setMode((orgHMul + 1) % 2);
                                } else {
                                    gradient.setMode(orgHMul);
                                }

                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect,
                                        drawBorder, false, false);
                            }
                        }
                    } else if (orgWMul == 1) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if (Math.abs(k) % 2 == 1 && (
                                        orgHMul == 0 || orgHMul == 1)) {
                                    gradient.setMode((orgHMul + 1) % 2);
                                } else {
                                    gradient.setMode(orgHMul);
                                }
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder,
                                        false, false);
                            }
                        }
                    } else if (orgWMul == 2) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if ((Math.abs(k) %
                                        2 == 1 && Math.abs(j) %
                                        2 == 0) || (Math.abs(k) %
                                        2 == 0 && Math.abs(j) %
                                        2 == 1)) {
                                    if (orgHMul == 0 || orgHMul == 2)
                                        gradient.setMode(3);
                                    else
                                        gradient.setMode(2);
                                } else {
                                    if (orgHMul < 2)
                                        gradient.setMode(orgHMul + 2);
                                    else
                                        gradient.setMode(orgHMul);
                                }
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    } else if (orgWMul == 3) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                if (orgHMul == 0 || orgHMul == 1) {
                                    tileRect.a -= tileRect.c / 2;
                                }
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if ((Math.abs(k) %
                                        2 == 1 && Math.abs(j) %
                                        2 == 0) || (Math.abs(k) %
                                        2 == 0 && Math.abs(j) %
                                        2 == 1)) {
                                    if (orgHMul == 0 || orgHMul == 2)
                                        gradient.setMode(3);
                                    else
                                        gradient.setMode(2);
                                } else {
                                    if (orgHMul < 2)
                                        gradient.setMode(orgHMul + 2);
                                    else
                                        gradient.setMode(orgHMul);
                                }
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    } else if (orgWMul == 4) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if (Math.abs(k) % 2 == 1 && Math.abs(j) % 2 == 1) {
                                    if (orgHMul == 0) {
                                        gradient.setMode(3);
                                    } else if (orgHMul == 1) {
                                        gradient.setMode(2);
                                    } else if (orgHMul == 2) {
                                        gradient.setMode(1);
                                    } else
                                        gradient.setMode(0);
                                } else if (Math.abs(k) % 2 == 0 && Math.abs(j) % 2 == 1) {
                                    if (orgHMul == 2 || orgHMul == 3)
                                        gradient.setMode(orgHMul - 2);
                                    else
                                        gradient.setMode(orgHMul + 2);
                                } else if (Math.abs(k) % 2 == 1 && Math.abs(j) % 2 == 0) {
                                    if (orgHMul == 0 || orgHMul == 1)
                                        gradient.setMode((orgHMul + 1) % 2);
                                    else if (orgHMul == 2)
                                        gradient.setMode(3);
                                    else
                                        gradient.setMode(2);
                                } else
                                    gradient.setMode(orgHMul);

                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    } else if (orgWMul == 5) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    }
                } else {
                    if (!fillcolor && (orgWMul == 2 || orgWMul == 3)
                            && (orgHMul == 0 || orgHMul == 1))
                        gradient.setMode(orgHMul + 2);
                    gradient.setBounds(tileRect);
                    g.setPaint(gradient);
                    ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false, false);
                }
                gradient.setMode(orgHMul);
                if (savedRect != null)
                    gradient.setBounds(savedRect);
            }

            if (canvas != null)
                canvas.restore();
            else
                com.android.a.a.d_2.restoreClip(g, oldClip);
            g.setTransform(at);

            drawShapeParts(g, repeatIdx, 268435479, flag, paintMode, repeatPath, addOrEdit,
                    hasHeadNodes, currentPath, drawBorder);
            this.fillPaint = null;
            return;
        }

        // default fill mode
        com.android.a.a.aa fillPaint = null;
        if (this.fillPaint != null)
            fillPaint = this.fillPaint;
        else {
            if (paintMode != 0) {
                fillPaint = com.android.a.a.g.DEFAULT_FILL;
            } else if (dashStyle != null) {
                fillPaint = dashStyle;
            } else
                fillPaint = context.createPaint(null, paintMode);
        }
        if (addOrEdit && !hasHeadNodes)
            fillPaint = ColorHelper.adjustPaint(fillPaint);

        g.setPaint(fillPaint);
        //生成TextArt 可以直接用相关数据生成区域
        if (getContentType() == 2) {
            com.android.a.a.d.n point = getOffsetAt(scaleX, scaleY, offset);
            Path shape = ((TextArtShape) paths).buildPath();
            shape = ShapePaints.transformPath(shape, scaleX, scaleY, offset,
                    getRotation(), point);
            ShapePaints.shadePathRotated(shape, 0.0F, point, g, fillPaint);
            this.fillPaint = null;
            return;
        }

        ShapeHelper.fillShapeWithFlag(g, -1, fillPaint, pathBox, drawBorder,
                false, false);

        drawShapeParts(g, repeatIdx, 268435479, flag, paintMode,
                repeatPath, addOrEdit, hasHeadNodes, currentPath, drawBorder);
        this.fillPaint = null;
    }

    synchronized private void refreshBounds(boolean layoutUpdate) {
        float tempStartX = (float) (originX + (anchor != null ? anchor.getX() : 0));
        float tempStartY = (float) (originY + (anchor != null ? anchor.getY() : 0));
        //先把形状所占的区域计算出来
        ShapeModel paths = getPaintBounds();
        float shapeStartX = paths.getLeft();
        float shapeEndX = paths.getRight();
        float shapeStartY = paths.getTop();
        float shapeEndY = paths.getBottom();
        shapeStartX = shapeStartX < shapeEndX ? shapeStartX : shapeEndX;
        shapeStartY = shapeStartY < shapeEndY ? shapeStartY : shapeEndY;
        boolean clip = clipped;
        clipped = true;
        if (editing && layoutUpdate) {
            //4.1.18 版本的文档直接移动路径
            DoorsRecord record;
            boolean bOldVersion = false;

            if ((record = documentRef)
                    != null && record.getHeader() != null && documentRef.getHeader().getInfo() != null) {
                String oldVersion = documentRef.getHeader().getInfo().getVersion();

                if (oldVersion != null && oldVersion.startsWith("4.1.18"))
                    bOldVersion = true;
            }
            if (!dragMode) {
                if (this.isArrowShape() ||
                        getContentType() == 21
                        && !(coords == null)) {
                    if (coords == null && anchor != null && anchor.getX() <= 0.001 && anchor.getY() <= 0.001) {
                        paths.moveBy(tempStartX - shapeStartX, tempStartY - shapeStartY,
                                tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                    } else if (!bOldVersion) {
                        dragBounds(tempStartX - shapeStartX, tempStartY - shapeStartY,
                                tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                    } else {
                        paths.moveBy(tempStartX - shapeStartX, tempStartY - shapeStartY,
                                tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                    }
                } else {
                    paths.moveBy(tempStartX - shapeStartX, tempStartY - shapeStartY,
                            tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                }
            } else {
                dragBounds(tempStartX - shapeStartX, tempStartY - shapeStartY,
                        tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
            }
            applyOrder(0);
            editing = false;
        } else {
            editing = false;
            dragBounds(tempStartX - shapeStartX, tempStartY - shapeStartY,
                    tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
            //TextArt 需要重置
            if (getPaintBounds() instanceof TextArtShape) {
                ((TextArtShape) getPaintBounds()).getRenderer2().reset(2);
            }
        }
        clipped = clip;

        AnchorTool.setSubtreeFlag(this, true);
    }

    /**
     * Converts a multi-point polygon into a set of axis-aligned bounds
     * plus the transformed points.
     */
    private com.android.a.a.d.n.b[] computePolygonPoints(float[] points) {
        float orgStartx = getLeft();
        float orgStarty = getTop();
        float orgSpanx = (getLeftEdge() - getLeft()) / 100;
        float orgSpany = (getRightEdge() - getTop()) / 100;
        int orgLength = points.length;
        //坐标点个数2外扩左右两个坐标 左上角 右下角
        cachedPaths = new com.android.a.a.d.n.b[orgLength / 2 + 2];
        //得到形状的旋转偏移
        com.android.a.a.d.n rotatePoint = getOffsetAt(1.0, 1.0, null);
        boolean flagH, flagV;
        flagH = isFlagH();
        flagV = isFlagI();
        //得到旋转角度
        double radian;
        radian = getRotation() * Math.PI / 180;
        float adjustX, adjustY;
        //调整起点 从每个点中减去该值 得到相对旋转点的坐标
        adjustX = (float) rotatePoint.getX() - orgStartx;
        adjustY = (float) rotatePoint.getY() - orgStarty;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int index = 2;
        for (int i = 0; i < orgLength; i += 2) {
            float newx = points[i] * orgSpanx - adjustX,
                    newy = points[i + 1] * orgSpany - adjustY;
            //处理水平、垂直翻转
            if (flagH)
                newx = -newx;
            if (flagV)
                newy = -newy;
            float adjust = (float) (Math.cos(radian) * newx - Math.sin(radian) * newy);
            newy = (float) (Math.sin(radian) * newx + Math.cos(radian) * newy);
            newx = (float) (adjust + rotatePoint.getX());
            newy = (float) (newy + rotatePoint.getY());
            if (minX >= (int) (newx))
                minX = (int) (newx);
            if (minY >= (int) (newy))
                minY = (int) (newy);
            if (maxX <= (int) (newx))
                maxX = (int) (newx);
            if (maxY <= (int) newy)
                maxY = (int) newy;
            cachedPaths[index++] = new com.android.a.a.d.n.b(newx, newy);
        }
        cachedPaths[0] = new com.android.a.a.d.n.b(minX, minY);
        cachedPaths[1] = new com.android.a.a.d.n.b(maxX, maxY);
        autoFitDone = false;
        return cachedPaths;
    }

    private void adjustRoundedCorners(com.android.a.a.d.p adjust) {
        if (isSpecialType() &&
                FillAttrKit.isFillTransparent(attrSet, getTypeCodeB(),
                        getAuxType())) {
            float colRadius = BulletAttrs.getBulletSize(attrSet, getTypeCodeC(), getDepth()) * 4.0F / 3.0F / 2.0F;
            double width, height;
            if (colRadius < 1) {
                double d = 1.0F;
                height = adjust.getHeight() - d;
                width = adjust.getWidth() - d;
                colRadius = 1;
            } else {
                double d = 2.0F * colRadius;
                width = adjust.getWidth() - d;
                height = adjust.getHeight() - d;
            }
            double x = adjust.getX() + colRadius;
            if (width < 0) {
                x = adjust.getCenterX();
                width = 0;
            }
            double y = adjust.getY() + colRadius;
            if (height < 0) {
                y = adjust.getCenterY();
                height = 0;
            }
            adjust.setRect(x, y, width, height);
        }
    }

    /**
     * 判断属性是否有效
     */
    private boolean hasAttr(int attr) {
        return attr >= 1 && CellRangeUtils.isValid(attr);
    }

    //返回flags值
    private int computeFlags() {
        return alignment;
    }

    /**
     * 设置默认值
     */
    private void applyDefaults(EditorController context) {
        if (context != null)
            context.setDefaultOthers(this);
    }
}
