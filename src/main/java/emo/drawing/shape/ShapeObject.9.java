package emo.drawing.shape;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.i;
import com.android.a.a.d.a;
import emo.commonkit.ChartAttributes;
import emo.commonkit.GeometryUtils;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.drawing.attr.LineAttrs;
import app.shape.edit.AnchorTool;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CurveUtil;
import app.shape.edit.LayoutHelper;
import app.shape.edit.OrgChartEditor;
import emo.commonkit.ink.ShapeFrame;
import emo.drawing.model.CurveModel;
import emo.drawing.model.PathFactory;
import emo.drawing.model.ShapeModel;
import emo.drawing.model.connector.ConnectorModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.TextEditor;
import emo.i.view.CellState;
import emo.autosave.DocumentSaver;
import emo.graphics.StrokeSetter;
import emo.main.YozoApplication;
import emo.presentation.view.PresentationController;
import emo.render.stroke.StrokeFactory;
import emo.style2.ShapeStyle;
import emo.system.link.paste.PasteLinkUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {

    protected static transient ArrayList segmentTypeList;
    private static transient com.android.a.a.d.i strokePath;
    private static transient com.android.a.a.d.i sourcePath;
    public transient int attrA;
    public transient int attrC;
    public transient com.android.a.a.d.n anchor;
    protected transient ShapeFrame frame;
    transient CellState owner;
    transient boolean dirty;
    transient com.android.a.a.d.p bounds2;
    protected transient boolean clipped;
    private transient boolean checkedState;
    private transient int[] extraAttrs;
    private transient boolean locked;
    protected transient boolean flipped2;
    transient double oldPosX;
    transient double oldPosY;
    /** 各条线的线宽 */
    protected transient float[] lineWidths;
    /** 各条线相对中线的偏移 */
    protected transient float[] lineOffsets;
    transient com.android.a.a.d.p outline;
    transient boolean repainting;
    protected transient boolean editing;
    public transient boolean selected;
    transient boolean arranged;
    private transient int childIdsCache;
    private transient com.android.a.a.g fillStyle;
    private transient com.android.a.a.g backPaint;
    protected float offsetX;
    protected float offsetY;
    protected float originX;
    protected float originY;
    public transient int arrowType;
    private transient float angleVal;
    protected int mode;
    protected int shapeType;
    protected int fillMode;
    protected int typeCode;
    protected transient boolean hasContent;
    transient boolean linked;
    private transient int linkIndex;
    transient int anchorCount;
    protected transient boolean editable;
    private transient boolean autoFitDone;
    protected transient DoorsRecord documentRef;
    protected transient AttributeTable attrSet;

    /**
     * 绘制多重线，每条线按各自线宽与偏移绘制
     */
    protected void drawMultiLine(com.android.a.a.q graphics, com.android.a.a.ag shape, com.android.a.a.e_2 stroke, int lineStyle, ShapeModel model,
                                 double scaleX, double scaleY, com.android.a.a.d.n origin, boolean useStrokePaint) {
        // The previous antialiasing hint is captured so it can be put back at the end, and only
        // when hintChanged is set.
        Object renderingHint = graphics.getRenderingHint(com.android.a.a.af.ANTIALIASING);
        boolean hintChanged;
        if (GeometryUtils.isPolyline(this.fillMode) && ((ConnectorModel) getShapeModel()).getVertices().length == 2
                || ShapeHelper.isStraightLine(this.fillMode)) {
            ShapeModel current = getShapeModel();
            // Antialiasing is forced on only when the line's model bounds collapse to zero width
            // or height; a box with both extents nonzero leaves the hint untouched.
            if (current.getLeft() != current.getRight() && current.getTop() != current.getBottom()) {
                hintChanged = false;
            } else {
                graphics.setRenderingHint(com.android.a.a.af.ANTIALIASING, com.android.a.a.af.ANTIALIAS_ON);
                hintChanged = true;
            }
            com.android.a.a.d.a transform = graphics.getTransform();
            com.android.a.a.ae bounds = shape.getBounds();
            int width = bounds.c;
            int height = bounds.d;
            double diagonal = Math.sqrt(width * width + height * height);
            markBoundsChanged();
            // Vertical lines divide by zero here, giving an infinite slope; atan then returns plus
            // or minus pi/2 and still produces a usable angle.
            double slope = (getY1() - getY2()) / (getX1() - getX2());
            refreshBounds((EditorController) null);
            double atan = Math.atan(slope);
            // atan only covers -90 to 90 degrees, so negative slopes are moved up by pi. The shape
            // rotation is then added and the result kept below 360. Example: slope -1 gives 135
            // degrees before rotation.
            double angle = ((slope < 0.0 ? atan + Math.PI : atan) * 180.0 / Math.PI + getRotation()) % 360.0;
            int color = LineAttrs.getColor(attrSet, getLineAttrRow(), getLineColorKey());
            // -1 from the attribute table means no colour is set, so the model default is used.
            if (color == -1) {
                color = getShapeModel().getDefaultColor();
            }
            // One stroke per entry of lineWidths; lineOffsets is indexed the same way, so both
            // arrays must have the same length.
            for (int i = 0; i < this.lineWidths.length; i++) {
                com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.lineWidths[i], color,
                        LineAttrs.getStyle(attrSet, getLineAttrRow(), getLineStyleKey()));
                StrokeSetter.setStroke(lineStyle + 100, lineStroke, graphics);
                // Offsets are split across the line's normal: the x shift scales with
                // height/diagonal and the y shift with width/diagonal. Example: offset 2 on a
                // 30x40 bounds (diagonal 50) gives dx = 2*40/50 = 1.6 and dy = 2*30/50 = 1.2. A
                // zero-size bounds makes the diagonal 0 and yields NaN shifts.
                double dx = Math.abs(this.lineOffsets[i] * height / diagonal);
                double dy = Math.abs(this.lineOffsets[i] * width / diagonal);
                double neighborDx;
                double neighborDy;
                double neighborWidth;
                // Only the first line (paired with the second) and the third line (paired with the
                // second) have a neighbour to avoid; every other index gets NaN, which turns off
                // the overlap nudge below.
                if (i == 0 && this.lineWidths.length > 1) {
                    int next = i + 1;
                    neighborDx = Math.abs(this.lineOffsets[next] * height / diagonal);
                    neighborDy = Math.abs(this.lineOffsets[next] * width / diagonal);
                    neighborWidth = this.lineWidths[next];
                } else if (i != 2) {
                    neighborWidth = 0.0;
                    neighborDx = Double.NaN;
                    neighborDy = Double.NaN;
                } else {
                    int previous = i - 1;
                    neighborDx = Math.abs(this.lineOffsets[previous] * height / diagonal);
                    neighborDy = Math.abs(this.lineOffsets[previous] * width / diagonal);
                    neighborWidth = this.lineWidths[previous];
                }
                // For angles in the second and fourth quadrants the normal points the other way in
                // x, so the x shift is mirrored while y keeps its sign.
                if (angle >= 90.0 && angle < 180.0 || angle >= 270.0 && angle < 360.0) {
                    dx = -dx;
                    neighborDx = -neighborDx;
                }
                // A negative offset places the line on the opposite side of the centre line, so
                // every shift is mirrored, including the neighbour's, to keep the overlap test on
                // the same side.
                if (this.lineOffsets[i] < 0.0F) {
                    dx = -dx;
                    dy = -dy;
                    neighborDx = -neighborDx;
                    neighborDy = -neighborDy;
                }
                // 与相邻线条重叠时再错开一个像素
                if (!Double.isNaN(neighborDx)) {
                    double x = transform.getTranslateX() + dx;
                    double neighborX = transform.getTranslateX() + neighborDx;
                    // Shifts under one pixel are left alone. Otherwise the line is pushed one more
                    // pixel outward when its rounded position is within the combined widths of
                    // itself and its neighbour.
                    if (Math.abs(dx) >= 1.0
                            && Math.abs(Math.round(x) - Math.round(neighborX)) <= Math.round(this.lineWidths[i] + neighborWidth)) {
                        if (dx >= 0.0) {
                            dx += 1.0;
                        } else {
                            dx -= 1.0;
                        }
                    }
                }
                if (!Double.isNaN(neighborDy)) {
                    double y = transform.getTranslateY() - dy;
                    double neighborY = transform.getTranslateY() - neighborDy;
                    if (Math.abs(dy) >= 1.0
                            && Math.abs(Math.round(y) - Math.round(neighborY)) <= Math.round(this.lineWidths[i] + neighborWidth)) {
                        if (dy >= 0.0) {
                            dy += 1.0;
                        } else {
                            dy -= 1.0;
                        }
                    }
                }
                // y is negated because the shifts are computed in a y-up sense while device y
                // grows downward.
                graphics.translate(dx, -dy);
                if (!useStrokePaint) {
                    graphics.draw(shape);
                } else {
                    drawStroked(graphics, lineStroke, shape, graphics.getPaint());
                }
                // The saved transform is restored after each line so the translations do not add
                // up across iterations.
                graphics.setTransform(transform);
            }
        } else {
            int type = this.fillMode;
            // Types 3 and 120 rebuild the outline from the path factory for each line. The bounds
            // grow by twice the offset and the origin moves back by the offset, so each copy stays
            // centred. The offset is divided by scaleX to convert it into model units.
            if (type == 3 || type == 120) {
                for (int i = 0; i < this.lineWidths.length; i++) {
                    com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.lineWidths[i]);
                    StrokeSetter.setStroke(lineStyle + 100, lineStroke, graphics);
                    float offset = (float) (this.lineOffsets[i] / scaleX);
                    PathFactory factory = PathFactory.getInstance();
                    String name = model.getShapeName();
                    float x = getX1() - offset;
                    float y = getY1() - offset;
                    float size = offset * 2.0F;
                    com.android.a.a.ag path = GeometryUtils.transform(transformShape(factory.createPaths(model, name, x, y,
                            this.offsetX + size, this.offsetY + size, null)[0].getPath()), scaleX, scaleY, origin);
                    if (!useStrokePaint) {
                        graphics.draw(path);
                    } else {
                        drawStroked(graphics, lineStroke, path, graphics.getPaint());
                    }
                }
                hintChanged = false;
            } else if (type != 125) {
                // Antialiasing is switched on only for axis-aligned rotations of types 1, 109 and
                // 202.
                if (getRotation() % 90.0F == 0.0F) {
                    int currentType = this.fillMode;
                    if (currentType == 1 || currentType == 109 || currentType == 202) {
                        graphics.setRenderingHint(com.android.a.a.af.ANTIALIASING, com.android.a.a.af.ANTIALIAS_ON);
                        hintChanged = true;
                    } else {
                        hintChanged = false;
                    }
                } else {
                    hintChanged = false;
                }
                // segmentTypeList is a shared static buffer. It is read into model.segmentTypes
                // and then cleared, so it holds only this shape's segments. This sharing makes the
                // method unsafe for concurrent use.
                model.coordinates = CurveUtil.getCoordinates(shape, model.coordinates, segmentTypeList);
                int size = segmentTypeList.size();
                if (model.segmentTypes == null || model.segmentTypes.length != size) {
                    model.segmentTypes = new int[size];
                }
                for (int i = 0; i < size; i++) {
                    model.segmentTypes[i] = (Integer) segmentTypeList.get(i);
                }
                segmentTypeList.clear();
                // sourcePath and strokePath are static and reused across calls to avoid
                // allocation. They are reset before each use, and a fresh path is made only the
                // first time.
                InkPath source = ShapeObject.sourcePath;
                if (source == null) {
                    ShapeObject.sourcePath = new com.android.a.a.d.i();
                } else {
                    source.reset();
                }
                ShapeObject.sourcePath = CurveUtil.buildPath(ShapeObject.sourcePath, model.coordinates, model.segmentTypes);
                for (int i = 0; i < this.lineWidths.length; i++) {
                    model.offsetCoordinates = CurveUtil.offsetCoordinates(model.coordinates, model.offsetCoordinates,
                            ShapeModel.sharedBuffer, this.lineOffsets[i], ShapeObject.sourcePath);
                    // For type 19 the offset endpoints are recomputed along the curve direction
                    // and overwrite the first and last coordinate pairs produced by the generic
                    // offset.
                    if (this.fillMode == 19) {
                        // 端点单独按曲线方向偏移
                        CurveModel curve = (CurveModel) model;
                        int length = model.coordinates.length;
                        ShapeModel.sharedBuffer = CurveUtil.offsetEndPoint(curve, model.coordinates[0],
                                model.coordinates[1], this.lineOffsets[i], ShapeModel.sharedBuffer);
                        model.offsetCoordinates[0] = ShapeModel.sharedBuffer[0];
                        model.offsetCoordinates[1] = ShapeModel.sharedBuffer[1];
                        int lastX = length - 2;
                        int lastY = length - 1;
                        ShapeModel.sharedBuffer = CurveUtil.offsetEndPoint(curve, model.coordinates[lastX],
                                model.coordinates[lastY], this.lineOffsets[i], ShapeModel.sharedBuffer);
                        model.offsetCoordinates[lastX] = ShapeModel.sharedBuffer[0];
                        model.offsetCoordinates[lastY] = ShapeModel.sharedBuffer[1];
                    }
                    com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.lineWidths[i]);
                    StrokeSetter.setStroke(lineStyle + 100, lineStroke, graphics);
                    com.android.a.a.d.i path = ShapeObject.strokePath;
                    if (path == null) {
                        ShapeObject.strokePath = new com.android.a.a.d.i();
                    } else {
                        path.reset();
                    }
                    float[] points = model.offsetCoordinates;
                    int index = 0;
                    // Each segment type uses a fixed number of floats: 0 and 1 use two, 2 uses
                    // four, and 3 uses six. The index must advance to match, or the following
                    // points are read out of step. Other type values draw nothing and do not move
                    // the index.
                    for (int j = 0; j < size; j++) {
                        int segment = model.segmentTypes[j];
                        if (segment == 0) {
                            ShapeObject.strokePath.moveTo(points[index], points[index + 1]);
                            index += 2;
                        } else if (segment == 1) {
                            ShapeObject.strokePath.lineTo(points[index], points[index + 1]);
                            index += 2;
                        } else if (segment == 2) {
                            ShapeObject.strokePath.quadTo(points[index], points[index + 1], points[index + 2],
                                    points[index + 3]);
                            index += 4;
                        } else if (segment == 3) {
                            ShapeObject.strokePath.curveTo(points[index], points[index + 1], points[index + 2],
                                    points[index + 3], points[index + 4], points[index + 5]);
                            index += 6;
                        }
                    }
                    com.android.a.a.ag linePath;
                    // Every type except 19 is closed. Type 19 stays open and is also mapped
                    // through the shape transform and scale, because its coordinates were offset
                    // in model space.
                    if (this.fillMode != 19) {
                        ShapeObject.strokePath.closePath();
                        linePath = ShapeObject.strokePath;
                    } else {
                        linePath = GeometryUtils.transform(transformShape(ShapeObject.strokePath), scaleX, scaleY, origin);
                    }
                    if (!useStrokePaint) {
                        graphics.draw(linePath);
                    } else {
                        drawStroked(graphics, lineStroke, linePath, graphics.getPaint());
                    }
                }
            } else {
                // Type 125 is treated as a four-point outline. The first line takes its first two
                // points from the first offset and its last two from the last offset; the last
                // line does the reverse; any middle line uses the unshifted coordinates. At least
                // 8 coordinates are needed.
                int count = this.lineWidths.length;
                model.coordinates = CurveUtil.getCoordinates(shape, model.coordinates, segmentTypeList);
                segmentTypeList.clear();
                model.offsetCoordinates = CurveUtil.offsetCoordinates(model.coordinates, model.offsetCoordinates,
                        ShapeModel.sharedBuffer, this.lineOffsets[0], shape);
                int last = count - 1;
                float[] lastCoordinates = CurveUtil.offsetCoordinates(model.coordinates, null,
                        ShapeModel.sharedBuffer, this.lineOffsets[last], shape);
                for (int i = 0; i < count; i++) {
                    com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.lineWidths[i]);
                    StrokeSetter.setStroke(lineStyle + 100, lineStroke, graphics);
                    com.android.a.a.d.i path = ShapeObject.strokePath;
                    if (path == null) {
                        ShapeObject.strokePath = new com.android.a.a.d.i();
                    } else {
                        path.reset();
                    }
                    com.android.a.a.d.i target = ShapeObject.strokePath;
                    if (i == 0) {
                        target.moveTo(model.offsetCoordinates[0], model.offsetCoordinates[1]);
                        target.lineTo(model.offsetCoordinates[2], model.offsetCoordinates[3]);
                        target.lineTo(lastCoordinates[4], lastCoordinates[5]);
                        target.lineTo(lastCoordinates[6], lastCoordinates[7]);
                    } else if (i == last) {
                        target.moveTo(lastCoordinates[0], lastCoordinates[1]);
                        target.lineTo(lastCoordinates[2], lastCoordinates[3]);
                        target.lineTo(model.offsetCoordinates[4], model.offsetCoordinates[5]);
                        target.lineTo(model.offsetCoordinates[6], model.offsetCoordinates[7]);
                    } else {
                        target.moveTo(model.coordinates[0], model.coordinates[1]);
                        target.lineTo(model.coordinates[2], model.coordinates[3]);
                        target.lineTo(model.coordinates[4], model.coordinates[5]);
                        target.lineTo(model.coordinates[6], model.coordinates[7]);
                    }
                    ShapeObject.strokePath.closePath();
                    if (!useStrokePaint) {
                        graphics.draw(ShapeObject.strokePath);
                    } else {
                        drawStroked(graphics, lineStroke, ShapeObject.strokePath, graphics.getPaint());
                    }
                }
                hintChanged = false;
            }
        }
        if (hintChanged) {
            graphics.setRenderingHint(com.android.a.a.af.ANTIALIASING, renderingHint);
        }
    }

    /**
     * 设置属性集
     *
     * @param attrs 形状数据属性集
     */
    @Override
    public void setAttributes(ShapeStyle attrs) {
        int styleAttr = documentRef.registerObject(29, attrs);
        // The registered style index is stored in the packed others data under key 0x7fd6.
        others = CellRangeUtils.setIntKeep(others, 0x7fd6, styleAttr, false);
    }

    /**
     * 设置属性集
     *
     * @param attrs 属性集
     * @see AttributeTable
     */
    @Override
    public void setHost(AttributeTable attrs) {
        attrSet = attrs;
    }

    /**
     * 按类型码合并属性值
     */
    public final void applyTransform(AttributeTable self, AttributeTable parent,
                                     int array, int sdc, int page) {
        int typeCode = getTypeCodeB();
        // A type code of 0 or below means there is nothing to merge, and arrowType is left as it
        // is.
        if (typeCode > 0) {
            arrowType = AttributeTable.mergeAttribute(typeCode, arrowType, sdc, self, typeCode, array, page, parent);
        }

    }

    /**
     * 添加形状记录
     *
     * @param document 形状
     * @see DoorsRecord
     */
    @Override
    public void attach(DoorsRecord document) {
        this.documentRef = document;
        this.attrSet = document.getModel().getAttributeTable();
    }

    @Override
    public void onPaint(DocumentSaver obj, DoorsRecord document, int first, int last, boolean newPage,int pageIndex) {
    }

    /**
     * 根据形状模型刷新类型
     *
     * @see ShapeModel
     */
    @Override
    public void refreshShapeType(ShapeModel d) {
        this.typeCode = this.documentRef.registerObject(26, d);
        this.fillMode = d.getType();
    }

    /**
     * 按形状中心的变化移动子元素
     *
     * @param d      形状模型
     * @param top    原中心x坐标
     * @param left   原中心y坐标
     */
    @Override
    public void moveChildren(ShapeModel d, float top, float left) {
        // Without path points there are no children to move.
        int[] childIdsCache = this.getPathPoints();
        if (childIdsCache == null) {
            return;
        }
        int length = childIdsCache.length;
        float centerX = (d.getLeft() + d.getRight()) / 2.0F;
        float centerY = (d.getTop() + d.getBottom()) / 2.0F;
        // The parameters hold the old centre: top is the x value and left is the y value. The
        // children are shifted by old centre minus new centre.
        float offsetX = top - centerX;
        float offsetY = left - centerY;
        for (int i = 0; i < length; ++i) {
            EditableObject child = this.getChildAt(childIdsCache[i]);
            if (child != null) {
                if (child.isMovable()) {
                    // Children that cannot move are only invalidated so that they repaint.
                    child.adjustBounds(offsetX, offsetY, offsetX, offsetY, 0);
                } else {
                    child.invalidate(true);
                }
            }
        }
    }

    /**
     * 更新形状对象
     *
     */
    @Override
    public void refreshBounds(EditorController controller) {
        // Work is done only when clipped is set, and the flag is cleared first so that this method
        // runs at most once per change.
        if (!this.clipped) {
            return;
        }
        this.clipped = false;
        ShapeModel d = this.getShapeModel();
        d.setPinned(false);

        this.originX = d.getLeft();
        this.originY = d.getTop();

        float offsetX = d.getRight();
        float offsetY = d.getBottom();

        // The size can come out negative for a flipped model. The origin is then moved to the
        // smaller edge and the size made positive, so the origin is always the top-left corner.
        // onSizeChanged sees the signed values before this happens.
        this.offsetX = offsetX - this.originX;
        this.offsetY = offsetY - this.originY;
        this.onSizeChanged(this.offsetX, this.offsetY);
        if (this.offsetX < 0.0F) {
            this.originX += this.offsetX;
            this.offsetX = -this.offsetX;
        }
        if (this.offsetY < 0.0F) {
            this.originY += this.offsetY;
            this.offsetY = -this.offsetY;
        }
        float anchorX = anchor != null ? (float) anchor.getX() : 0f;
        float anchorY = anchor != null ? (float) anchor.getY() : 0f;
        // The anchor offset is subtracted; a missing anchor counts as zero.
        this.originX -= anchorX;
        this.originY -= anchorY;

        // For content type 20 the owning object's offset is removed from both the origin and the
        // model, so the two stay in step.
        if (this.getContentType() == 20) {
            EditableObject object = (EditableObject) this.getTag();
            if (object != null) {
                com.android.a.a.d.n p = object.getOffset(1.0, 1.0, null);
                this.originX -= p.getX();
                this.originY -= p.getY();
                this.getShapeModel().moveBy(-(float) p.getX(), -(float) p.getY(), -(float) p.getX(), -(float) p.getY(), 0);
            }
        }
        if (!ChartAttributes.isVisible(this.attrSet, this.getVisibilityIndex(), this.getCheckedState())) {
            this.setClipPath((com.android.a.a.d.p) null);
        }
        if ((this.linked || this.isGrouped()) && !this.dirty && !this.isDisposed() && this.getTextDirection() != 0 && !ShapeHelper.isLinkable(this.getState())) {
            if (this.oldPosX != (double) this.offsetX || this.oldPosY != (double) this.offsetY) {
                // The old sizes are converted to units by dividing by PIXELS_PER_UNIT before the
                // org-chart resize is reported.
                OrgChartEditor.onResize(this, (float) (this.oldPosX / (double) MeasureUtil.PIXELS_PER_UNIT), (float) (this.oldPosY / (double) MeasureUtil.PIXELS_PER_UNIT), this.offsetX / MeasureUtil.PIXELS_PER_UNIT, this.offsetY / MeasureUtil.PIXELS_PER_UNIT);
            }
        }

        if (!this.dirty) {
            // The size is captured before updateLayout so that a size change caused by the layout
            // can be reported afterwards.
            float oldPosX = this.offsetX;
            float oldPosY = this.offsetY;
            this.updateLayout(controller);
            if ((this.linked || this.isGrouped()) && !this.dirty && !this.isDisposed() && this.getTextDirection() != 0 && !ShapeHelper.isLinkable(this.getState()) && (oldPosX != this.offsetX || oldPosY != this.offsetY)) {
                OrgChartEditor.onResize(this, oldPosX / MeasureUtil.PIXELS_PER_UNIT, oldPosY / MeasureUtil.PIXELS_PER_UNIT, this.offsetX / MeasureUtil.PIXELS_PER_UNIT, this.offsetY / MeasureUtil.PIXELS_PER_UNIT);
            }
        }

        if (this.editable && !this.isDisposed()) {
            LayoutHelper.relayout(this);
        }
        flipped2 = false;
    }

    /* 将形状加入关联列表 */
    @Override
    public void addGroupMember(EditableObject child) {
        if (!ShapeHelper.isLinkable(child.getState())) {
            return;
        }
        Vector vectorList = this.getLinkedShapes();
        Vector list;
        if (vectorList != null && vectorList instanceof Vector) {
            // The list is cloned before it is changed, so any holder of the old list never sees
            // the new member. Adding the same child twice is ignored.
            list = (Vector) ((Vector) vectorList).clone();
        } else {
            list = new Vector();
        }
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i) == child) {
                return;
            }
        }
        list.add(child);
        this.setVectorList(list);
        GroupShape2 group = CanvasLayout.findGroup(this);
        if (group != null) {
            group.refreshMembers();
        }
    }

    /**
     * 按参考元素调整位置
     *
     * @param compareTo 参考元素
     * @param side      边
     */
    @Override
    public void alignTo(EditableObject compareTo, int side) {
        this.attachTo(compareTo, side, true, false);
    }

    public void attachTo(EditableObject compareTo, int side, boolean change, boolean revert) {
        // The old extents are saved before moving, so a size change of more than 0.01 can be
        // detected later.
        float originWidth = Math.abs(this.offsetX);
        float originHeight = Math.abs(this.offsetY);

        ShapeModel original = this.getShapeModel();
        // The old model centre is kept for moveChildren at the end, which shifts the children by
        // how far the centre moved.
        DoublePoint center = original.getCenter();
        float anchorx = (float) center.getX();
        float anchory = (float) center.getY();
        float deltaX;
        float deltaY;
        if (side == 0) {
            if (this.frame != null) {
                this.frame.moveBy(compareTo.getX1() - this.getX1(), compareTo.getY1() - this.getY1());
            }
        }
        if (change) {
            this.adjustBounds(compareTo.getX1() - this.getX1(),
                compareTo.getY1() - this.getY1(), compareTo.getX2() - this.getX2(),
                compareTo.getY2() - this.getY2(), side);
        } else {
            // When change is false, both corners move by the same delta, giving a pure translation
            // with no resize.
            deltaX = compareTo.getX1() - this.getX1();
            deltaY = compareTo.getY1() - this.getY1();
            this.adjustBounds(deltaX,
                deltaY, deltaX,
                deltaY, side);
            if (!revert && (this.getContentType() == 5 || this.getContentType() == 6)) {
                CellState controller = this.getEditInfo();
                if (controller != null) {
                    ((PresentationController) controller.getViewHolder().getComponent()).refresh();
                }
            }
        }
        int state = getState();
        if (ShapeHelper.isFollower(state, false, false)) {
            original.duplicate(compareTo.getShapeModel());
            if (frame != null) {
                frame.setChanged(true);
            }
            invalidate(true);
        }
        if (side == 3) {
            autoFitDone = true;
        }
        // flip process
        boolean oh = isFlippedHorizontally();
        boolean ov = isFlippedVertically();
        this.refresh();
        float initialAngle = getFloatAttr(); //Initial rotation of current shape
        float newAngle = initialAngle;
        // A flip that changes during the refresh mirrors the rotation (360 minus the angle).
        // Flipping both axes cancels out. Zero rotation and shapes with a bound editor are
        // skipped.
        if (this.getBoundEditor() == null && initialAngle != 0.0F) {
            if (oh != isFlippedHorizontally()) {
                newAngle = 360.0F - newAngle;
            }
            if (ov != isFlippedVertically()) {
                newAngle = 360.0F - newAngle;
            }
            if (newAngle != initialAngle) {
                this.setAngle(newAngle);
            }

        }
        this.fillMode = original.getType();
        if (change) {
            boolean isw = Math.abs(originWidth - Math.abs(compareTo.getX2() - compareTo.getX1())) > 0.01;
            boolean ish = Math.abs(originHeight - Math.abs(compareTo.getY2() - compareTo.getY1())) > 0.01;
            if (!this.hasChildren()) {
                this.adjustLayout(isw, ish);
            } else if (this.shapeType != 21 || !((GroupShape) this).isDirty2()) {
                EditableObject[] children = this.getChildren2();
                if (children != null) {
                    for (int i = children.length - 1; i >= 0; --i) {
                        ShapeObject child = (ShapeObject) children[i];
                        child.adjustLayout(isw, ish);
                    }
                }
            }
        }

        // For content type 28, a height change gives alignment 1 and otherwise a width change
        // gives alignment 2; height is checked first.
        if (this.getContentType() == 28) {
            if (Math.abs(originHeight - Math.abs(offsetY)) > 0.01) {
                setAlignment((byte) 1);
            } else if (Math.abs(originWidth - Math.abs(offsetX)) > 0.01) {
                setAlignment((byte) 2);
            }
        }
        if (side == 0 || side == 1) {
            LayoutHelper.relayout(this);
        }
        if (!revert) {
            this.moveChildren(original, anchorx, anchory);
        }
        if (ShapeHelper.supportsFlip(fillMode, true)) {
            this.setLayerIndex2(original.isFlipX());
            this.setVisibleFlag(original.isFlipY());
        }
        AnchorTool.setSubtreeFlag(this, true);
    }

    /**
     * 选中时的状态
     *
     * @param viewController 场景控制器
     * @param activated      是否选中的标识
     * @see ViewController
     */
    @Override
    public void activate(ViewController viewController, boolean activated) {
        // Activating is skipped unless the unset flag is set. Deactivating always runs.
        if (activated && !this.isUnsetFlag()) {
            return;
        }
        setOpacity((byte) (activated ? 1 : 0));
        if (activated && this.getContentType() != 20) {
            EditableObject parent = CanvasLayout.findGroup(this);
            if (parent == null) {
                parent = ShapeUtils.getTopAncestor(this);
                if (parent != null) {
                    parent.activate(viewController, true);
                }
            } else {
                parent.activate(viewController, true);
            }
        } else if (!activated) {
            CanvasLayout.deactivate(viewController, this);
            this.setEmbedded(true);
        }
        if (!activated) {
            if (this.getContentObject() instanceof TextEditor) {
                if (!((TextEditor) getContentObject()).isEditing()) {
                    PasteLinkUtil.removeLinkObject(this);
                }
            }

        }
        if (activated) {
            SolidObjectEditor content = this.getContentObject();
            if (content != null && content instanceof PlayableMedia) {
                MediaObject media = (MediaObject) content;
                int type = media.getMediaKind();
                String filePath = media.getResolvedFileName();
                File file = new File(filePath);
                // Only existing files of media kind 2 trigger application action 620.
                if (file.exists() && type == 2) {
                    YozoApplication.getInstance().performActionFromApplication(
                        620, file);
                }
            }
        }
    }

}
