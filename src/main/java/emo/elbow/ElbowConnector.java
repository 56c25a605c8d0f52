/*
 * Keeps a connector between a start point (boundLeft, boundTop) and an end point (boundRight,
 * boundBottom) and draws it as a straight segment, a right-angled polyline or a curve, chosen by
 * connectorType. Each bend is held twice: as a point in handles and as an integer in adjustValues,
 * which scales the bend's offset to frameWidth or frameHeight. The code converts between the two
 * whenever the ends, flips or shape type change. getRenderShape drives drawing: a pending update
 * runs onChanged, which picks exit directions and places bends around any glued shape's bounds;
 * pending handle edits are then re-centred and applyOffsets rebuilds outline.
 */
package emo.elbow;

import com.android.a.a.ag;

import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.EditableObject;

/**
 * 提供起始点和结束点连接并可对手柄鼠标拖动的平行线连接类
 */
public class ElbowConnector extends ConnectorShape {

    /**
     * Parity of this value picks the axis of the first bend: even puts bend i on the horizontal
     * axis (boundLeft..boundRight, frameWidth) when orientation + i is even, and on the vertical
     * axis otherwise, so consecutive bends alternate. setOrientation clamps negatives to 0,
     * refreshDirections and commitTo overwrite it from angle, and getBytes appends it after the
     * inherited record.
     */
    private int orientation;
    /**
     * 记录开始、结束方向
     */
    private transient int startSide = -1, endSide = -1;

    /**
     * When true, the next refreshDirections (run from applyOffsets or commitTo) recomputes
     * orientation from angle and clears the flag. Anchor snapping, moving the start, onChanged and
     * updatePath set it; setOrientation clears it so an explicit orientation is kept.
     */
    protected transient boolean layoutStale = true;

    /**
     * Only stored and returned through setAdjusted and isAdjusted; nothing else in this class
     * reads it.
     */
    private transient boolean adjusted = false;

    /**
     * 0 draws a straight segment, 1 the polyline from buildPolyline, 2 the curve from buildCurve
     * (see applyOffsets). Together with the handle count it yields the shape type reported by
     * getType and written by updateSpacing.
     */
    private transient int connectorType;

    /**
     * Outputs of computeEndpoints, exposed only through the getters near the end of the class;
     * nothing else here reads them.
     */
    private transient boolean reversedX, reversedY;
    private transient int rotation;
    private transient com.android.a.a.d.n.b startBounds, endBounds;
    /**
     * Direction in degrees of the connection site at the start, or of the free line, written by
     * onChanged, updateStartAnchor, updateEndAnchor and setAngle3. refreshDirections maps it to
     * orientation, and applyRotation turns its whole quarter turns into a rotation of the ends.
     */
    private transient double angle;
    private transient com.android.a.a.d.n.b[] rotatedPoints;
    /**
     * Set by setPointAt so the next getRenderShape re-centres the handles with smoothPoints before
     * the outline is rebuilt; onChanged, updateAttachments and commitTo clear it.
     */
    private transient boolean pointsDirty;
    /**
     * While true, moveHandle maps dragged points back through the pending flips and quarter turns,
     * and commitTo applies those flips and turns to the ends and host object; commitTo clears it
     * again.
     */
    private transient boolean mirrored2;
    // choice: negative until setOffset is called, so plain connectors bend at the middle of the gap
    private transient float verticalOffset = -1.0f;
    /** the connector's handle points (its bends), in page coordinates */
    protected transient com.android.a.a.d.n.b[] handles;

    /**
     * A connector built this way is of type 0, a straight line with no bends.
     */
    public ElbowConnector(){
        this(0);
    }

    /**
     * updateSpacing runs while handles is still null, so it counts zero bends: type 1 gives
     * shapeType 33, type 2 gives 37. A type outside 0..2 leaves shapeType as the superclass set
     * it.
     */
    public ElbowConnector(int t){
        connectorType = t;
        updateSpacing(t);
        setStyleFlag(true);
    }

    /**
     * 获取起始连接对象的形状
     */
    private ag findStartShape(){
        // Nothing is glued at the start when getRenderer returns null, and routeAroundShapes then
        // works from the end shape alone.
        EditableObject start = getRenderer();
        if (start == null) {
            return null;
        }
        // Types that ShapeHelper.isGraphicType accepts resolve from getShape(false); any other
        // type resolves from the cached render of its shape object.
        boolean ext = ShapeHelper.isGraphicType(start.getShapeType());
        return start.resolveShape(ext ? (ag)start.getShape(false) : (ag)start.getShape().getCachedRender());
    }

    /**
     * 获取结束连接对象的形状
     */
    private ag findEndShape(){
        // Same lookup as findStartShape, made for the object returned by getEditorRenderer, which
        // is the end of the connector.
        EditableObject end = getEditorRenderer();
        if (end == null) {
            return null;
        }
        boolean ext = ShapeHelper.isGraphicType(end.getShapeType());
        return end.resolveShape(ext ? (ag)end.getShape(false) : (ag)end.getShape().getCachedRender());
    }

    // 根据连接类型和调整点个数确定图形类型
    private void updateSpacing(int type){
        // The bend count is added to the base number, so type 1 with three bends gives 36 and type
        // 2 with one bend gives 38; getType derives the same numbers on demand.
        int h = handles == null ? 0 : handles.length;

        if (type == 0) {
            shapeType = 32;
        } else if (type == 1) {
            shapeType = 33 + h;
        } else if (type == 2) {
            shapeType = 37 + h;
        } else {
            return;
        }
    }

    // 由调整点位置反算调整值
    private void updateSegmentOffset(int i){
        // Turns handle i back into adjustValues[i] as a fraction of the span along its axis,
        // scaled by the frame size. Example: boundLeft 100, boundRight 300, frameWidth 1000 and
        // the handle at 150 on that axis give (50 / 200) * 1000 = 250. A span under 0.001 cannot
        // be divided by, so the raw distance times the frame size is stored instead; moveBy, flip
        // and setShapeType invert that case with 1 / frameWidth. The int cast truncates toward
        // zero.
        float gw = boundRight - boundLeft;
        float gh = boundBottom - boundTop;

        if (((orientation + i) % 2) == 0) {
            adjustValues[i] = (int)(!(Math.abs(gw) < 0.001f) ? (frameWidth * ((handles[i].a() - boundLeft) / gw))
                    : frameWidth * (handles[i].a() - boundLeft));
        } else {
            adjustValues[i] = (int)(!(Math.abs(gh) < 0.001f) ? (frameHeight * ((handles[i].b() - boundTop) / gh))
                    : frameHeight * (handles[i].b() - boundTop));
        }
    }

    @Override
    public boolean isStroked(){
        return false;
    }

    /**
     * 获取线条连接点类型
     */
    @Override
    public int getJoinStyle(){
        // Curved connectors (type 2) report join style 1, straight and polyline connectors 0.
        return connectorType == 2 ? 1 : 0;
    }

    @Override
    public void rescale(double viewWidth, double viewHeight, com.android.a.a.d.n mScale){} // choice: the override of ShapeObject.rescale(double, double, n), the only member of that form

    @Override
    public void layoutInBounds(float mx, float my, float w, float h, double scale){
        width = Math.abs(w - mx);
        height = Math.abs(h - my);
    }

    @Override
    public void setType(int type){
        // Passing true makes a real change of type request onChanged on the next getRenderShape,
        // so the bends are rebuilt for the new kind.
        setConnectorType(type, true);
    }

    @Override
    public int getType(){
        if (connectorType == 0) {
            return 32;
        }
        // Mirrors updateSpacing, with every connectorType other than 0 and 1 falling through to
        // the curve numbers, 37 plus the bend count.
        int h = handles == null ? 0 : handles.length;
        if (connectorType == 1) {
            return h + 33;
        }
        return h + 37;
    }

    /**
     * 移动手柄
     *
     * @param deltaX 水平方向偏移值
     * @param deltaY 垂直方向偏移值
     * @param anchorX 锚点水平偏移值
     * @param anchorY 锚点垂直偏移值
     */
    @Override
    public void moveBy(float deltaX, float deltaY, float anchorX, float anchorY, int flag){

        // A negative flag, or a move in which all four offsets are under 0.001, changes nothing,
        // so the early return also spares the handles from being rebuilt.
        if (flag < 0 || ((Math.abs(deltaX) < 0.001f && Math.abs(deltaY) < 0.001f) && (Math.abs(anchorX) < 0.001f && Math.abs(anchorY) < 0.001f))) {
            return;
        }

        super.moveBy(deltaX, deltaY, anchorX, anchorY, flag);

        setNeedsUpdate(true);

        if (handles != null) {

            // Flag 0, or flag 2 with the delta equal to the anchor offset, shifts every handle by
            // the delta. Any other move rebuilds each handle from its adjustValue against the new
            // bounds, so bends keep their relative place between the ends.
            boolean isMoved = Math.abs(deltaX - anchorX) < 0.001 && Math.abs(deltaY - anchorY) < 0.001 && flag == 2;

            if (flag == 0 || isMoved) {

                for (int i = 0, len = handles.length; i < len; i++) {
                    // Each call rewrites one coordinate and keeps the other, so the two calls
                    // together shift the handle by deltaX and deltaY.
                    handles[i].a(handles[i].a() + deltaX, handles[i].b());
                    handles[i].a(handles[i].a(), handles[i].b() + deltaY);
                }
            } else {

                int len = handles.length;

                // Spans are measured after super.moveBy has changed the bounds. Example: boundLeft
                // 100, span 400, frameWidth 1000 and value 250 put the bend at 100 + 0.4 * 250 =
                // 200.
                float gw = boundRight - boundLeft;
                float gh = boundBottom - boundTop;
                for (int i = 0, or = orientation; i < len; i++, or++) {
                    if (((or % 2) == 0)) {   //水平方向
                        handles[i].a(Math.abs(gw) < 0.001f ? boundLeft + (1.0f / frameWidth) * adjustValues[i]
                                : boundLeft + (gw / frameWidth) * adjustValues[i], handles[i].b());
                    } else {        //垂直方向
                        handles[i].a(handles[i].a(),
                                Math.abs(gh) < 0.001f ? boundTop + (1.0f / frameHeight) * adjustValues[i]
                                        : boundTop + (gh / frameHeight) * adjustValues[i]);
                    }
                }
            }

            // Rebuilding moves only each bend's own-axis coordinate; smoothPoints then recomputes
            // the other coordinate from the neighbouring points.
            smoothPoints();
        }
    }

    @Override
    public void setStartX(float x){
        // The start point lives in boundLeft/boundTop and the end in boundRight/boundBottom, so
        // left may exceed right when the line runs leftwards; these setters store the value
        // without marking anything dirty.
        boundLeft = x;
    }

    @Override
    public void setStartY(float y){
        boundTop = y;
    }

    @Override
    public void setEndX(float x){
        boundRight = x;
    }

    @Override
    protected float getEndX(){
        return boundRight;
    }

    @Override
    protected float getEndY(){
        return boundBottom;
    }

    @Override
    protected float getStartX(){
        return boundLeft;
    }

    @Override
    public void setEndY(float y){
        boundBottom = y;
    }

    @Override
    protected float getStartY(){
        return boundTop;
    }

    @Override
    public void setPositionAndUpdate(float x, float y, boolean layout){
        // A move below isNearZero in both coordinates is ignored. Otherwise layoutStale is set so
        // orientation follows the new geometry. With layout true, updateLayout snaps the start to
        // the nearest connection site through updateStartAnchor, which calls back here with layout
        // false, so the snapping runs once and does not recurse.
        if (!(isNearZero(boundLeft - x) && isNearZero(boundTop - y))) {
            boundLeft = x;
            boundTop = y;
            needsUpdate = true;
            layoutStale = true;

            if (layout) {
                updateLayout();
            }

            setNeedsUpdate(true);
        }
    }

    @Override
    public void setEndPositionAndUpdate(float x, float y, boolean layout){
        // Unlike the start setter this does not set layoutStale itself; with layout true,
        // halfWidth snaps the end through updateEndAnchor, which sets it for non-straight
        // connectors.
        if (!(isNearZero(boundRight - x) && isNearZero(boundBottom - y))) {
            boundRight = x;
            boundBottom = y;
            needsUpdate = true;
            if (layout) {
                halfWidth();
            }

            setNeedsUpdate(true);
        }
    }

    @Override
    public void moveHandle(com.android.a.a.d.n p, int index){
        // A null point discards every handle and adjustValue.
        if (p == null) {
            allocatePoints(0);
            return;
        }

        double nx = p.a();
        double ny = p.b();

        // A pending flip is undone by mirroring across the middle of the bounds, for example left
        // 0, right 100 and a point at 30 map to 70.
        if (mirrored2) {
            if (flipX) {
                nx = boundRight + boundLeft - nx;
            }

            if (flipY) {
                ny = boundBottom + boundTop - ny;
            }

            // Counts whole quarter turns of angle, reversed when exactly one flip is pending:
            // angle 270 with only flipX gives (360 - 270) % 360 = 90, so r is 1 and the point is
            // turned 90 degrees about the centre of the bounds.
            int r = (int)(flipX ^ flipY ? (360 - angle) % 360 : angle);

            r /= 90;

            if (r != 0) {
                double toAngle = r * Math.PI / 2;
                double bx = (boundLeft + boundRight) / 2.0f;
                double by = (boundTop + boundBottom) / 2.0f;
                double dbx = nx - bx;
                double dby = ny - by;

                double cosAngle = Math.cos(toAngle);
                double sinAngle = Math.sin(toAngle);

                // Both results come from the saved offsets dbx and dby, so computing ny before nx
                // does not change either value.
                ny = dbx * sinAngle + dby * cosAngle + by;
                nx = bx + (dbx * cosAngle - dby * sinAngle);
            }
        }

        // The double result is narrowed to float for storage; setPointAt also recomputes the
        // matching adjustValue.
        setPointAt(new com.android.a.a.d.n.b((float)nx, (float)ny), index);
        setNeedsUpdate(true);
    }

    public void setPointAt(com.android.a.a.d.n.b p, int index){
        if (p == null) {
            allocatePoints(0);
            return;
        }

        // A negative index is ignored, and an index at or beyond an existing array's length is
        // dropped further down; only a null array is grown, to index + 1 slots.
        if (index < 0) {
            return;
        }

        if (handles == null) {
            allocatePoints(index + 1);
        }

        if (handles.length > index) {
            if (handles[index] == null) {
                handles[index] = new com.android.a.a.d.n.b();
            }
            handles[index].a(p);
            // The adjustValue is kept in step with the moved point at once, while re-centring the
            // neighbouring coordinates waits for getRenderShape through pointsDirty.
            updateSegmentOffset(index);
            pointsDirty = true;
        }
    }

    /**
     * 设置肘型连接器为指定类型的图形，并由调整值重建调整点。
     */
    @Override
    public void setShapeType(EditableObject srcSp, int t){

        double nx, ny, by, bx;
        float halfW, halfH;

        // The superclass copies the source first; the swaps below then put the start and end back
        // into the drawn order when the source is mirrored.
        super.setShapeType(srcSp, t);

        if (srcSp.isMirrored()) {
            float f = boundLeft;
            boundLeft = boundRight;
            boundRight = f;
        }

        if (srcSp.isMirroredVertical()) {
            float f = boundTop;
            boundTop = boundBottom;
            boundBottom = f;
        }

        // Shape types 32, 33..36 and 37..40 select straight, polyline and curve; any other number
        // leaves connectorType as it was.
        if (t == 32) {
            connectorType = 0;
        } else if (t >= 33 && t < 37) {
            connectorType = 1;
        } else if (t >= 37 && t <= 40) {
            connectorType = 2;
        }

        int length = adjustValues == null ? 0 : adjustValues.length;

        // One handle is built for every adjustValue, so the arrays always have the same length
        // after this method.
        handles = new com.android.a.a.d.n.b[length];

        int _or = orientation % 2;

        double cx = boundLeft;
        double cy = boundTop;

        halfW = boundRight - boundLeft;
        halfH = boundBottom - boundTop;

        // A span under 0.001 is replaced by 1, so a value there is read as a raw distance times
        // the frame size, matching what updateSegmentOffset stores in that case.
        if (Math.abs(halfW) < 0.001f) {
            halfW = 1.0f;
        }

        if (Math.abs(halfH) < 0.001f) {
            halfH = 1.0f;
        }

        int size = length;

        boolean isLast;
        int next;

        // Each bend takes its own-axis coordinate from its value and its other coordinate from the
        // midpoint between the previous point (the start, then the bend before) and the next bend
        // or the end. Example: one bend, orientation 0, bounds (0,0) to (200,100), frameWidth
        // 1000, value 500 gives (0 + 200 / 1000 * 500, (0 + 100) / 2) = (100, 50).
        for (int i = 0; i < size; i = next) {

            next = i + 1;
            isLast = next >= length;

            nx = isLast ? boundRight : (boundLeft + (halfW / frameWidth * adjustValues[next]));
            ny = isLast ? boundBottom : (boundTop + (halfH / frameHeight * adjustValues[next]));

            bx = _or % 2 == 0 ? (boundLeft + (halfW / frameWidth * adjustValues[i])) : (cx + nx) / 2;
            by = _or % 2 == 0 ? (cy + ny) / 2 : (boundTop + (halfH / frameHeight * adjustValues[i]));

            handles[i] = new com.android.a.a.d.n.b();
            handles[i].a(bx, by);

            _or++;
            cx = handles[i].a();
            cy = handles[i].b();
        }

        // Clears needsUpdate, pointsDirty and layoutStale, so the handles just rebuilt from the
        // values are not replaced by onChanged or re-centred while those flags stay clear.
        updateAttachments();
    }

    /**
     * 克隆连接线，调整点重新复制
     */
    @Override
    public Object clone(){
        // The handle points are copied into new objects, so dragging a bend on the clone does not
        // move the original; rotatedPoints is reset and the clone is marked for a full rebuild.
        ElbowConnector sp = (ElbowConnector)super.clone();

        sp.connectorType = connectorType;

        sp.orientation = orientation;

        sp.flipX = flipX;
        sp.flipY = flipY;

        sp.angle = angle;

        com.android.a.a.d.n.b[] hs = null;

        sp.rotatedPoints = null;

        if (handles != null) {
            int size = handles.length;
            hs = new com.android.a.a.d.n.b[size];

            for (int i = 0; i < size; i++) {
                hs[i] = new com.android.a.a.d.n.b((float)handles[i].a(), (float)handles[i].b());
            }
        }

        sp.handles = hs;

        sp.setNeedsUpdate(true);

        return sp;
    }

    @Override
    public void halfWidth(){
        // Snaps the end to the nearest connection site on the end object by calling
        // updateEndAnchor(true).
        updateEndAnchor(true);
    }

    public void setMirrored2(boolean mirrored){
        this.mirrored2 = mirrored;
    }

    @Override
    public void allocatePoints(int length){
        // Replaces both arrays together with fresh points and zero values, keeping handles and
        // adjustValues the same length, which updateSegmentOffset, moveBy and flip rely on when
        // they index both; length 0 empties them.
        handles = new com.android.a.a.d.n.b[length];
        adjustValues = new int[length];
        for (int i = 0; i < length; i++) {
            handles[i] = new com.android.a.a.d.n.b();
        }
    }

    @Override
    public byte[] getBytes(DoorsRecord src, int baseIndex){
        // The record is the superclass bytes (skipped when null) followed by a four-byte int; pos
        // addresses the four bytes taken by reserve, and orientation is written there.
        ByteBuf buf = new ByteBuf();

        byte[] bytes = super.getBytes(src, baseIndex);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }

        // 追加肘型连接方向信息
        buf.reserve(4);

        int pos = buf.size - 4;

        ArrayCodec.writeInt(buf.buffer, pos, orientation);

        return buf.toByteArray();
    }

    @Override
    public int getDoorsObjectType(){
        // Both type queries return the same constant for this connector.
        return 1847296;
    }

    @Override
    public int getInternalType(){
        return 1847296;
    }

    @Override
    public void prepareRender(EditableObject src){
        // Links are resolved again from the document and rebinding happens only when the object
        // differs from the one already glued; update false skips snapping to a site.
        EditableObject start = resolveStartTarget(src);
        if (start != getRenderer()) {
            setStartShapeAndUpdate(src, start, false);
        }

        EditableObject end = resolveEndTarget(src);
        if (end != getEditorRenderer()) {
            setEndShapeAndUpdate(src, end, false);
        }
    }

    private EditableObject resolveStartTarget(EditableObject src){
        // A negative link id means nothing is glued, and the null returned unglues that end in
        // prepareRender.
        if (startLinkId < 0) {
            return null;
        }

        return (EditableObject)src.getDocument().getObject(49, startLinkId);
    }

    private EditableObject resolveEndTarget(EditableObject src){
        if (endLinkId < 0) {
            return null;
        }

        return (EditableObject)src.getDocument().getObject(49, endLinkId);
    }

    @Override
    public void updateLayout(){
        // Snaps the start to the nearest connection site by calling updateStartAnchor(true).
        updateStartAnchor(true);
    }

    // 根据起止连接对象的方向重新计算中间调整点
    @Override
    public void onChanged(){

        // A straight connector has no bends, so its arrays are emptied and no direction is
        // computed.
        if (connectorType == 0) {
            allocatePoints(0);
            return;
        }

        int startOrientation, endOrientation;

        float gw = boundRight - boundLeft;
        float gh = boundBottom - boundTop;

        EditableObject start = getRenderer();
        EditableObject end = getEditorRenderer();

        // With no start object the exit follows the longer span and its sign sets angle: gw -300
        // and gh 100 give a horizontal exit with angle 180. layoutStale is set only when that
        // angle differs from the one held.
        if (start == null) {
            if (Math.abs(gw) >= Math.abs(gh)) {
                startOrientation = 0;

                int absAngle = gw >= 0 ? 0 : 180;
                if (absAngle != (int)angle) {
                    angle = absAngle;
                    layoutStale = true;
                }
            } else {
                startOrientation = 1;

                int absAngle = gh >= 0 ? 90 : 270;
                if (absAngle != (int)angle) {
                    angle = absAngle;
                    layoutStale = true;
                }
            }
        } else {
            // The site rotation plus the object's angle offset is brought into 0..360 with a
            // single add or subtract of 360.
            double startAngle = start.getShape().getRotation(fromIndex) + start.getAngleOffset() % 360.0f;
            angle = startAngle;
            if (startAngle < 0) {
                angle = startAngle + 360;
            } else if (startAngle >= 360) {
                angle = startAngle - 360;
            }

            int intAngle = (int)angle;

            // Angles from 45 up to 135 and from 225 up to 315 give a vertical exit (1), the rest a
            // horizontal one (0), so 100 gives 1 and 200 gives 0.
            startOrientation = (intAngle >= 45 && intAngle < 135) || (intAngle >= 225 && intAngle < 315) ? 1 : 0;

            if (startOrientation != startSide) {
                layoutStale = true;
            }
        }

        if (end == null) {
            // A free end follows the longer span, the same test used for a free start.
            endOrientation = (Math.abs(gw) >= Math.abs(gh)) ? 0 : 1;
        } else {
            int endAngle;

            // The end angle is truncated to an int before it is folded into range and classified,
            // with the same bands as the start.
            endAngle = (int)(end.getShape().getRotation(toIndex) + end.getAngleOffset() % 360.0f);

            if (endAngle < 0) {
                endAngle += 360;
            } else if (endAngle >= 360) {
                endAngle -= 360;
            }

            endOrientation = (endAngle >= 45 && endAngle < 135) || (endAngle >= 225 && endAngle < 315) ? 1 : 0;
        }

        if (endOrientation != endSide) {
            layoutStale = true;
        }

        // With neither end glued there is always exactly one bend, placed at the midpoint of the
        // bounds; the arrays are reused when they already hold one entry.
        if (start == null && end == null) {
            if (handles == null || handles.length != 1) {
                handles = new com.android.a.a.d.n.b[1];
                adjustValues = new int[1];
            }

            handles[0] = new com.android.a.a.d.n.b((boundLeft + boundRight) / 2.0f, (boundTop + boundBottom) / 2.0f);
            adjustValues[0] = 10800;
        } else {
            // With a shape at either end, the bends are placed by routeAroundShapes using the ag
            // values resolved for each end.
            routeAroundShapes(startOrientation, endOrientation, gw, gh, findStartShape(), findEndShape());
        }

        // Handles were just derived from geometry, so any pending re-centring from earlier drags
        // is dropped.
        pointsDirty = false;
    }

    // 判断连接点在形状的上方还是下方出线
    private boolean isVerticallyClear(float bottom, float compareY, float baseX, float baseY, ag shape){
        // When the point lies within 1 of compareY vertically, the shape is probed above and below
        // the base point; if both probes or neither hit, true is returned, otherwise whether the
        // lower probe hit. Otherwise the default is whether bottom is above compareY, for example
        // 50 against 80 gives true, and points just above and below are tested against the bounds,
        // with narrower probes 3 away when both lie inside. Agreeing probes return the default,
        // and disagreeing ones return the lower probe.
        boolean result = true;
        boolean intersectsBottom;
        if (Math.abs(bottom - compareY) < 1.0f) {
            com.android.a.a.d.p rect = shape.getBounds2D();
            // 顶部
            double height = baseY - rect.l();
            boolean intersectsTop = shape.intersects(baseX, rect.l() - 1.0, 1.0, height < 1.0 ? 1.0 : height);
            // 底部
            height = rect.n() - baseY;
            intersectsBottom = shape.intersects(baseX, baseY + 1.0f, 1.0, height < 1.0 ? 1.0 : height);

            if (!(intersectsTop ^ intersectsBottom)) {
                return result;
            }
        } else {
            //在上
            result = bottom < compareY;
            com.android.a.a.d.p rect = shape.getBounds2D();

            boolean intersectsTop = rect.contains(baseX, baseY - 1.0f);
            intersectsBottom = rect.contains(baseX, 1.0f + baseY);

            if (intersectsTop && intersectsBottom) {
                intersectsTop = shape.intersects(baseX, rect.l() - 3.0, 1.0, baseY - rect.l());
                intersectsBottom = shape.intersects(baseX, baseY + 3.0f, 1.0, rect.n() - baseY);
            }

            if (!(intersectsTop ^ intersectsBottom)) {
                return result;
            }
        }

        return intersectsBottom;
    }

    // 判断连接点在形状的左侧还是右侧出线
    private boolean isHorizontallyClear(float left, float compareX, float baseX, float baseY, ag shape){
        // Same decision turned to the horizontal axis: level with compareY probes left and right
        // of the base point, otherwise the default is whether left is left of compareY and
        // disagreeing probes return the right-hand one. Callers negate the result for the end
        // shape.
        boolean result = true;
        boolean intersectsRight;
        if (Math.abs(left - compareX) < 1.0f) {
            com.android.a.a.d.p rect = shape.getBounds2D();
            // 左
            double width = baseX - rect.k();
            boolean intersectsLeft = shape.intersects(rect.k() - 1.0, baseY, width < 1.0 ? 1.0 : width, 1.0);
            // 右
            width = rect.m() - baseX;
            intersectsRight = shape.intersects(baseX + 1.0f, baseY, width < 1.0 ? 1.0 : width, 1.0);

            if (!(intersectsLeft ^ intersectsRight)) {
                return result;
            }
        } else {
            //在左
            result = left < compareX;
            com.android.a.a.d.p rect = shape.getBounds2D();

            boolean intersectsLeft = rect.contains(baseX - 1.0f, baseY);
            intersectsRight = rect.contains(1.0f + baseX, baseY);

            if (intersectsLeft && intersectsRight) {
                intersectsLeft = shape.intersects(rect.k() - 3.0, baseY, baseX - rect.k(), 1.0);
                intersectsRight = shape.intersects(baseX + 3.0f, baseY, rect.m() - baseX, 1.0);
            }

            if (!(intersectsLeft ^ intersectsRight)) {
                return result;
            }
        }

        return intersectsRight;
    }

    // 使调整点位于相邻两点的中间
    private void smoothPoints(){
        // Each bend keeps its own-axis coordinate and gets the other one from the midpoint between
        // the previous point and the next bend, using the start before the first and the end after
        // the last. Example: start (0,0), end (200,100), orientation 0, a bend at (120,30) becomes
        // (120,50). The loop runs in order, so a bend uses its predecessor's already updated
        // position.
        int length = 0;

        if (handles != null) {
            length = handles.length;
        }

        if (length > 0) {
            int or = orientation % 2;

            double cx = boundLeft;
            double cy = boundTop;
            double nx, ny;
            int size = length;

            boolean isLast;
            int next;

            for (int i = 0; i < size; i = next) {

                next = i + 1;
                isLast = next >= length;

                nx = isLast ? boundRight : handles[next].a();
                ny = isLast ? boundBottom : handles[next].b();

                double px = or % 2 == 0 ? handles[i].a() : (cx + nx) / 2;
                double py = or % 2 == 0 ? (cy + ny) / 2 : handles[i].b();

                handles[i].a(px, py);

                or++;
                cx = handles[i].a();
                cy = handles[i].b();
            }
        }
    }

    private void buildPolyline(){
        int length = 0;

        if (handles != null) {
            length = handles.length;
        }

        // Working copies of the handles are used; the handles themselves are not changed while the
        // outline is built.
        com.android.a.a.d.n.b[] pts = new com.android.a.a.d.n.b[length];

        for (int i = 0; i < length; i++) {
            pts[i] = new com.android.a.a.d.n.b();
            pts[i].a(handles[i]);
        }

        // Without bends one corner is added, at the end's x and start's y for a horizontal-first
        // line, or the start's x and end's y for a vertical-first one.
        if (length == 0 || pts[0] == null) {
            if (orientation % 2 == 0) {
                outline.b(boundRight, boundTop);
            } else {
                outline.b(boundLeft, boundBottom);
            }
        } else {
            // Example with orientation 0, start (0,0), end (200,100) and one bend at (120,50): the
            // corners become (120,0) and (120,100), then the final point (200,100).
            if (orientation % 2 == 0) {
                outline.b(pts[0].a, boundTop);
            } else {
                outline.b(boundLeft, pts[0].b);
            }

            for (int i = 0; i < length; i++) {
                if (((orientation + i) % 2) == 0) {   //水平方向

                    // The last bend meets the end's coordinate instead of a following bend.
                    if (i == length - 1) {
                        outline.b(pts[i].a, boundBottom);
                    } else {
                        outline.b(pts[i].a, pts[i + 1].b);
                    }

                } else {        //垂直方向
                    if (i == length - 1) {
                        outline.b(boundRight, pts[i].b);
                    } else {
                        outline.b(pts[i + 1].a, pts[i].b);
                    }
                }
            }
        }

        outline.b(boundRight, boundBottom);
    }

    private void buildCurve(){
        int length = 0;

        if (handles != null) {
            length = handles.length;
        }

        com.android.a.a.d.n.b[] pts = new com.android.a.a.d.n.b[length];

        for (int i = 0; i < length; i++) {
            pts[i] = new com.android.a.a.d.n.b();
            pts[i].a(handles[i]);
        }

        if (length == 0 || pts[0] == null) {
            // Without bends one curve piece runs to the end, with its control points halfway along
            // each span: start (0,0), end (200,100) and orientation 0 give (100,0), (200,50) and
            // then the end (200,100).
            float sx = (boundRight - boundLeft) / 2;
            float sy = (boundBottom - boundTop) / 2;
            if (orientation % 2 == 0) {
                outline.a(boundLeft + sx, boundTop, boundRight, boundBottom - sy, boundRight, boundBottom);
            } else {
                outline.a(boundLeft, boundTop + sy, boundRight - sx, boundBottom, boundRight, boundBottom);
            }
        } else {
            float x = (float)pts[0].a();
            float y = (float)pts[0].b();
            float sx = (x - boundLeft) / 2;
            float sy = (y - boundTop) / 2;
            if (orientation % 2 == 0) {
                outline.a(boundLeft + sx, boundTop, x, y - sy, x, y);
            } else {
                outline.a(boundLeft, boundTop + sy, x - sx, y, x, y);
            }

            // Each later piece runs from the current point to the next bend, or to the end after
            // the last bend, and leaves along the axis of bend i with control points half of the
            // way in each direction.
            for (int i = 0; i < length; i++) {
                float nx;
                float ny;
                if (i == (length - 1)) {
                    nx = boundRight;
                    ny = boundBottom;
                } else {
                    nx = (float)pts[i + 1].a();
                    ny = (float)pts[i + 1].b();
                }

                sx = (nx - x) / 2f;
                sy = (ny - y) / 2f;

                if (((orientation + i) % 2) == 0) {   //水平方向
                    outline.a(x, sy + y, nx - sx, ny, nx, ny);
                } else {        //垂直方向
                    outline.a(sx + x, y, nx, ny - sy, nx, ny);
                }

                x = nx;
                y = ny;
            }
        }
    }

    /**
     * 根据起止形状的位置计算绕开形状的折线调整点
     */
    private void routeAroundShapes(int startOrientation, int endOrientation, float gw, float gh, ag start, ag end){
        // With no shape at either end there is nothing to route around, and the handles keep
        // whatever they held.
        if (start == null && end == null) {
            return;
        }

        com.android.a.a.d.p rect1 = start == null ? null : start.getBounds2D();
        com.android.a.a.d.p rect2 = end != null ? end.getBounds2D() : null;

        // These flags mark a span under 0.001; the adjustValue then stores the raw distance
        // instead of dividing by the span, matching updateSegmentOffset. Every bend here sits 25
        // units outside a shape's bounds or midway across a gap.
        boolean isHorizontal = Math.abs(gw) < 0.001f;
        boolean isVertical = Math.abs(gh) < 0.001f;

        EditableObject startEditable = getRenderer();
        EditableObject endEditable = getEditorRenderer();

        // Only the end is glued: routing uses the end shape's bounds and centre, with the side
        // tests negated for the end point.
        if (rect1 == null) {
            float left = (float)rect2.k();
            float top = (float)rect2.l();
            float right = (float)rect2.m();
            float bottom = (float)rect2.n();

            float centerX = endEditable.getShapeObject().getCenterX();
            float centerY = endEditable.getShapeObject().getCenterY();

            boolean isInHorizontal = !isHorizontallyClear(boundRight, centerX, boundRight, boundBottom, end);
            boolean isInVertical = !isVerticallyClear(boundBottom, centerY, boundRight, boundBottom, end);

            // Both exits horizontal: one vertical bend, or three bends going round the shape by
            // turnY. Example: end bounds left 300 to right 400, start (100,50), end (300,50), gw
            // 200, when the side test leaves isInHorizontal false: the else-if branch gives one
            // bend at x (300 + 100) / 2 = 200 and value (200 - 100) / 200 * frameWidth.
            if (startOrientation == 0) {
                if (endOrientation == 0) {
                    float midX;
                    float turnY;
                    float firstX;
                    int count;
                    if (isInHorizontal) {
                        if (!(gw <= 0.0f) || !(boundLeft <= right)) {
                            count = gw >= 0.0f && boundTop >= top && boundTop <= bottom ? 3 : 1;
                            midX = gw < 0.0f ? (boundLeft + right) / 2.0f : right + 25.0f;
                            turnY = bottom + 25.0f;
                            firstX = (boundLeft + left) / 2.0f;
                        } else {
                            midX = right + 25.0f;
                            turnY = gh <= 0.0f ? (bottom + boundTop) / 2.0f : (top + boundTop) / 2.0f;
                            firstX = boundLeft - 25.0f;
                            count = 3;
                        }
                    } else if (!(gw >= 0.0f) || !(boundLeft >= left)) {
                        count = gw <= 0.0f && boundTop >= top && boundTop <= bottom ? 3 : 1;
                        midX = gw > 0.0f ? (left + boundLeft) / 2.0f : left - 25.0f;
                        turnY = top - 25.0f;
                        firstX = (boundLeft + right) / 2.0f;
                    } else {
                        midX = left - 25.0f;
                        turnY = gh >= 0.0f ? (bottom + boundTop) / 2.0f : (top + boundTop) / 2.0f;
                        firstX = boundLeft + 25.0f;
                        count = 3;
                    }

                    // Handle 0 and value 0 are first set for the single-bend case and overwritten
                    // when count is 3.
                    allocatePoints(count);
                    handles[0].a(midX, (boundTop + boundBottom) / 2.0f);
                    adjustValues[0] = (int)((isHorizontal ? midX - boundLeft : (midX - boundLeft) / gw) * frameWidth);

                    if (count == 3) {
                        handles[0].a(firstX, (boundTop + turnY) / 2.0f);
                        handles[1].a((firstX + midX) / 2.0f, turnY);
                        handles[2].a(midX, (boundBottom + turnY) / 2.0f);

                        adjustValues[0] = (int)((isHorizontal ? firstX - boundLeft : (firstX - boundLeft) / gw) * frameWidth);
                        adjustValues[1] = (int)((isVertical ? turnY - boundTop : (turnY - boundTop) / gh) * frameHeight);
                        adjustValues[2] = (int)((isHorizontal ? midX - boundLeft : (midX - boundLeft) / gw) * frameWidth);
                    }
                } else {
                    // A horizontal start and a vertical end need no bend (count 0) when the start
                    // already lies on the side the end is entered from; otherwise two bends go
                    // round the shape.
                    int count = !isInVertical && boundTop < top || isInVertical && boundTop > bottom ? 0 : 2;

                    allocatePoints(count);

                    if (count == 2) {
                        float x;
                        if (boundLeft >= left && boundLeft <= right) {
                            x = boundLeft >= centerX ? left - 25.0f : right + 25.0f;
                        } else {
                            x = boundLeft >= centerX ? (right + boundLeft) / 2.0f : (left + boundLeft) / 2.0f;
                        }

                        float y = isInVertical ? bottom + 25.0f : top - 25.0f;

                        handles[0].a(x, (boundTop + y) / 2.0f);
                        handles[1].a((boundRight + x) / 2.0f, y);

                        adjustValues[0] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                        adjustValues[1] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                    }
                }
            } else if (endOrientation == 0) {
                // Mirror of the previous case for a vertical start and horizontal end, with the
                // bend x taken 25 beyond the end shape's right or left edge.
                int count = !isInHorizontal && boundLeft < left || isInHorizontal && boundLeft > right ? 0 : 2;

                allocatePoints(count);

                if (count == 2) {
                    float y;
                    if (boundTop >= top && boundTop <= bottom) {
                        y = boundTop >= centerY ? top - 25.0f : bottom + 25.0f;
                    } else {
                        y = boundTop >= centerY ? (bottom + boundTop) / 2.0f : (top + boundTop) / 2.0f;
                    }

                    float x = isInHorizontal ? right + 25.0f : left - 25.0f;

                    handles[0].a((boundLeft + x) / 2.0f, y);
                    handles[1].a(x, (boundBottom + y) / 2.0f);

                    adjustValues[0] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                    adjustValues[1] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                }
            } else {
                // Both exits vertical: the horizontal case turned a quarter, with one horizontal
                // bend at midY or three bends round the shape by turnX.
                float midY;
                float turnX;
                float firstY;
                int count;
                if (isInVertical) {
                    if (!(gh <= 0.0f) || !(boundTop <= bottom)) {
                        count = gh >= 0.0f && boundLeft >= left && boundLeft <= right ? 3 : 1;
                        midY = gh < 0.0f ? (boundTop + bottom) / 2.0f : bottom + 25.0f;
                        turnX = left - 25.0f;
                        firstY = (boundTop + top) / 2.0f;
                    } else {
                        midY = bottom + 25.0f;
                        turnX = gw <= 0.0f ? (right + boundLeft) / 2.0f : (left + boundLeft) / 2.0f;
                        firstY = boundTop - 25.0f;
                        count = 3;
                    }
                } else if (!(gh >= 0.0f) || !(boundTop >= top)) {
                    count = gh <= 0.0f && boundLeft >= left && boundLeft <= right ? 3 : 1;
                    midY = gh > 0.0f ? (boundTop + top) / 2.0f : top - 25.0f;
                    turnX = right + 25.0f;
                    firstY = (boundTop + bottom) / 2.0f;
                } else {
                    midY = top - 25.0f;
                    turnX = gw <= 0.0f ? (right + boundLeft) / 2.0f : (left + boundLeft) / 2.0f;
                    firstY = boundTop + 25.0f;
                    count = 3;
                }

                allocatePoints(count);
                handles[0].a((boundLeft + boundRight) / 2.0f, midY);
                adjustValues[0] = (int)((isVertical ? midY - boundTop : (midY - boundTop) / gh) * frameHeight);

                if (count == 3) {
                    handles[0].a((boundLeft + turnX) / 2.0f, firstY);
                    handles[1].a(turnX, (firstY + midY) / 2.0f);
                    handles[2].a((boundRight + turnX) / 2.0f, midY);

                    adjustValues[0] = (int)((isVertical ? firstY - boundTop : (firstY - boundTop) / gh) * frameHeight);
                    adjustValues[1] = (int)((isHorizontal ? turnX - boundLeft : (turnX - boundLeft) / gw) * frameWidth);
                    adjustValues[2] = (int)((isVertical ? midY - boundTop : (midY - boundTop) / gh) * frameHeight);
                }
            }
        } else if (rect2 == null) {
            float left = (float)rect1.k();
            float top = (float)rect1.l();
            float right = (float)rect1.m();
            float bottom = (float)rect1.n();

            float centerX = startEditable.getShapeObject().getCenterX();
            float centerY = startEditable.getShapeObject().getCenterY();

            boolean isInHorizontal = isHorizontallyClear(boundLeft, centerX, boundLeft, boundTop, start);
            boolean isInVertical = isVerticallyClear(boundTop, centerY, boundLeft, boundTop, start);

            if (startOrientation == 0) {
                if (endOrientation == 0) {
                    float midX;
                    float turnY;
                    float lastX;
                    int count;
                    if (isInHorizontal) {
                        if (!(gw <= 0.0f) || !(boundRight >= left)) {
                            count = gw >= 0.0f && boundBottom >= top && boundBottom <= bottom ? 3 : 1;
                            midX = gw < 0.0f ? (left + boundRight) / 2.0f : left - 25.0f;
                            turnY = top - 25.0f;
                            lastX = (boundRight + right) / 2.0f;
                        } else {
                            midX = left - 25.0f;
                            turnY = gh >= 0.0f ? (bottom + boundBottom) / 2.0f : (top + boundBottom) / 2.0f;
                            lastX = boundRight + 25.0f;
                            count = 3;
                        }
                    } else if (!(gw >= 0.0f) || !(boundRight <= right)) {
                        count = gw <= 0.0f && boundBottom >= top && boundBottom <= bottom ? 3 : 1;
                        midX = gw > 0.0f ? (boundRight + right) / 2.0f : right + 25.0f;
                        turnY = bottom + 25.0f;
                        lastX = (boundRight + left) / 2.0f;
                    } else {
                        midX = right + 25.0f;
                        turnY = gh >= 0.0f ? (bottom + boundBottom) / 2.0f : (top + boundBottom) / 2.0f;
                        lastX = boundRight - 25.0f;
                        count = 3;
                    }

                    allocatePoints(count);
                    handles[0].a(midX, (boundTop + boundBottom) / 2.0f);
                    adjustValues[0] = (int)((isHorizontal ? midX - boundLeft : (midX - boundLeft) / gw) * frameWidth);

                    if (count == 3) {
                        handles[0].a(midX, (boundTop + turnY) / 2.0f);
                        handles[1].a((midX + lastX) / 2.0f, turnY);
                        handles[2].a(lastX, (boundBottom + turnY) / 2.0f);

                        adjustValues[0] = (int)((isHorizontal ? midX - boundLeft : (midX - boundLeft) / gw) * frameWidth);
                        adjustValues[1] = (int)((isVertical ? turnY - boundTop : (turnY - boundTop) / gh) * frameHeight);
                        adjustValues[2] = (int)((isHorizontal ? lastX - boundLeft : (lastX - boundLeft) / gw) * frameWidth);
                    }
                } else {
                    // sameSide combines the side test with the sign of the vertical span and picks
                    // whether the second bend goes 25 below or above the start shape.
                    boolean sameSide = gh >= 0.0f ? isInHorizontal : !isInHorizontal;

                    int count = isInHorizontal && boundRight < left || !isInHorizontal && boundRight > right ? 0 : 2;

                    allocatePoints(count);

                    if (count == 2) {
                        float y;
                        if (boundBottom >= top && boundBottom <= bottom) {
                            y = sameSide ^ isInHorizontal ? bottom + 25.0f : top - 25.0f;
                        } else {
                            y = sameSide ^ isInHorizontal ? (top + boundBottom) / 2.0f : (bottom + boundBottom) / 2.0f;
                        }

                        float x = isInHorizontal ? left - 25.0f : right + 25.0f;

                        handles[0].a(x, (boundTop + y) / 2.0f);
                        handles[1].a((boundRight + x) / 2.0f, y);

                        adjustValues[0] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                        adjustValues[1] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                    }
                }
            } else if (endOrientation == 0) {
                boolean sameSide = gw >= 0.0f ? !isInVertical : isInVertical;

                int count = isInVertical && boundBottom < top || !isInVertical && boundBottom > bottom ? 0 : 2;

                allocatePoints(count);

                if (count == 2) {
                    float x;
                    if (boundRight >= left && boundRight <= right) {
                        x = sameSide ^ isInVertical ? left - 25.0f : right + 25.0f;
                    } else {
                        x = sameSide ^ isInVertical ? (right + boundRight) / 2.0f : (left + boundRight) / 2.0f;
                    }

                    float y = isInVertical ? top - 25.0f : bottom + 25.0f;

                    handles[0].a((boundLeft + x) / 2.0f, y);
                    handles[1].a(x, (boundBottom + y) / 2.0f);

                    adjustValues[0] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                    adjustValues[1] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                }
            } else {
                float midY;
                float turnX;
                float lastY;
                int count;
                if (isInVertical) {
                    if (!(gh <= 0.0f) || !(boundBottom >= top)) {
                        count = gh >= 0.0f && boundRight >= left && boundRight <= right ? 3 : 1;
                        midY = gh < 0.0f ? (boundBottom + top) / 2.0f : top - 25.0f;
                        turnX = right + 25.0f;
                        lastY = (boundBottom + bottom) / 2.0f;
                    } else {
                        midY = top - 25.0f;
                        turnX = gw >= 0.0f ? (right + boundRight) / 2.0f : (left + boundRight) / 2.0f;
                        lastY = boundBottom + 25.0f;
                        count = 3;
                    }
                } else if (!(gh >= 0.0f) || !(boundBottom <= bottom)) {
                    count = gh <= 0.0f && boundRight >= left && boundRight <= right ? 3 : 1;
                    midY = gh > 0.0f ? (boundBottom + bottom) / 2.0f : bottom + 25.0f;
                    turnX = left - 25.0f;
                    lastY = (boundBottom + top) / 2.0f;
                } else {
                    midY = bottom + 25.0f;
                    turnX = gw >= 0.0f ? (right + boundRight) / 2.0f : (left + boundRight) / 2.0f;
                    lastY = boundBottom - 25.0f;
                    count = 3;
                }

                allocatePoints(count);
                handles[0].a((boundLeft + boundRight) / 2.0f, midY);
                adjustValues[0] = (int)((isVertical ? midY - boundTop : (midY - boundTop) / gh) * frameHeight);

                if (count == 3) {
                    handles[0].a((boundLeft + turnX) / 2.0f, midY);
                    handles[1].a(turnX, (midY + lastY) / 2.0f);
                    handles[2].a((boundRight + turnX) / 2.0f, lastY);

                    adjustValues[0] = (int)((isVertical ? midY - boundTop : (midY - boundTop) / gh) * frameHeight);
                    adjustValues[1] = (int)((isHorizontal ? turnX - boundLeft : (turnX - boundLeft) / gw) * frameWidth);
                    adjustValues[2] = (int)((isVertical ? lastY - boundTop : (lastY - boundTop) / gh) * frameHeight);
                }
            }
        } else {
            // Both ends glued: each side is tested against its own shape, the start as returned
            // and the end negated.
            float startCenterX = startEditable.getShapeObject().getCenterX();
            float startCenterY = startEditable.getShapeObject().getCenterY();

            boolean startInHorizontal = isHorizontallyClear(boundLeft, startCenterX, boundLeft, boundTop, start);
            boolean startInVertical = isVerticallyClear(boundTop, startCenterY, boundLeft, boundTop, start);

            float endCenterX = endEditable.getShapeObject().getCenterX();
            float endCenterY = endEditable.getShapeObject().getCenterY();

            boolean endInHorizontal = !isHorizontallyClear(boundRight, endCenterX, boundRight, boundBottom, end);
            boolean endInVertical = !isVerticallyClear(boundBottom, endCenterY, boundRight, boundBottom, end);

            // When the two bounds overlap by this test, routing treats the union as one obstacle
            // and keeps every bend 25 outside it.
            if (rect2.m() >= rect1.a() && rect2.n() >= rect1.b() && rect1.m() >= rect2.a() && rect1.n() >= rect2.b()) {
                // 两个形状相交时绕开两者的整体范围
                com.android.a.a.d.p area = rect1.createUnion(rect2); // choice: the whole extent of both shapes (comment above) is their union

                float left = (float)area.k();
                float top = (float)area.l();
                float right = (float)area.m();
                float bottom = (float)area.n();

                if (startOrientation == 0) {
                    if (endOrientation == 0) {
                        // Exits on opposite sides need one vertical bend beside the union.
                        // Otherwise three bends pass below it when the end is within 1 of the
                        // centres' midpoint or lower, or above it otherwise.
                        if (startInHorizontal ^ endInHorizontal) {
                            float x = startInHorizontal ? left - 25.0f : right + 25.0f;

                            allocatePoints(1);
                            handles[0].a(x, (boundTop + boundBottom) / 2.0f);

                            adjustValues[0] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                        } else {
                            float middleY = (startCenterY + endCenterY) / 2.0f;
                            boolean below = Math.abs(boundBottom - middleY) <= 1.0f || boundBottom - middleY >= 0.0f;

                            float x = startInHorizontal ? left - 25.0f : right + 25.0f;
                            float y = below ? bottom + 25.0f : top - 25.0f;
                            float lastX = endInHorizontal ? (float)rect2.m() + 25.0f : (float)rect2.k() - 25.0f;

                            allocatePoints(3);
                            handles[0].a(x, (boundTop + y) / 2.0f);
                            handles[1].a((x + lastX) / 2.0f, y);
                            handles[2].a(lastX, (boundBottom + y) / 2.0f);

                            adjustValues[0] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                            adjustValues[1] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                            adjustValues[2] = (int)((isHorizontal ? lastX - boundLeft : (lastX - boundLeft) / gw) * frameWidth);
                        }
                    } else {
                        // A count of 0 leaves the connector as a single corner when both exit
                        // sides already face the spans' signs; otherwise two bends go outside the
                        // union.
                        int count = (gw >= 0.0f ^ startInHorizontal) && (endInVertical ^ gh >= 0.0f) ? 0 : 2;

                        allocatePoints(count);

                        if (count == 2) {
                            float x = startInHorizontal ? left - 25.0f : right + 25.0f;
                            float y = endInVertical ? bottom + 25.0f : top - 25.0f;

                            handles[0].a(x, (boundTop + y) / 2.0f);
                            handles[1].a((boundRight + x) / 2.0f, y);

                            adjustValues[0] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                            adjustValues[1] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                        }
                    }
                } else if (endOrientation == 0) {
                    int count = (gh >= 0.0f ^ startInVertical) && (endInHorizontal ^ gw >= 0.0f) ? 0 : 2;

                    allocatePoints(count);

                    if (count == 2) {
                        float y = startInVertical ? top - 25.0f : bottom + 25.0f;
                        float x = endInHorizontal ? right + 25.0f : left - 25.0f;

                        handles[0].a((boundLeft + x) / 2.0f, y);
                        handles[1].a(x, (boundBottom + y) / 2.0f);

                        adjustValues[0] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                        adjustValues[1] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                    }
                } else if (startInVertical ^ endInVertical) {
                    float y = startInVertical ? top - 25.0f : bottom + 25.0f;

                    allocatePoints(1);
                    handles[0].a((boundLeft + boundRight) / 2.0f, y);

                    adjustValues[0] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                } else {
                    float middleX = (startCenterX + endCenterX) / 2.0f;
                    boolean toRight = Math.abs(boundRight - middleX) <= 1.0f || boundRight - middleX >= 0.0f;

                    float y = startInVertical ? top - 25.0f : bottom + 25.0f;
                    float x = toRight ? right + 25.0f : left - 25.0f;
                    float lastY = endInVertical ? (float)rect2.n() + 25.0f : (float)rect2.l() - 25.0f;

                    allocatePoints(3);
                    handles[0].a((boundLeft + x) / 2.0f, y);
                    handles[1].a(x, (y + lastY) / 2.0f);
                    handles[2].a((boundRight + x) / 2.0f, lastY);

                    adjustValues[0] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                    adjustValues[1] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                    adjustValues[2] = (int)((isVertical ? lastY - boundTop : (lastY - boundTop) / gh) * frameHeight);
                }
            } else {
                // The bounds do not overlap, so each shape's own edges are used and bends may pass
                // through the gap between them.
                float startLeft = (float)rect1.k();
                float startTop = (float)rect1.l();
                float startRight = (float)rect1.m();
                float startBottom = (float)rect1.n();

                float endLeft = (float)rect2.k();
                float endTop = (float)rect2.l();
                float endRight = (float)rect2.m();
                float endBottom = (float)rect2.n();

                if (startOrientation == 0) {
                    if (endOrientation == 0) {
                        if (startInHorizontal ^ endInHorizontal) {
                            int count;
                            float x1;
                            float y;
                            float x2;
                            // The exits point different ways: the route goes round the shape that
                            // lies in the exit's direction, using three bends when the other end's
                            // level falls inside that shape's height and one bend otherwise.
                            if (endLeft >= startLeft ^ startInHorizontal) {
                                count = boundTop >= endTop && boundTop <= endBottom ? 3 : 1;
                                x1 = (startInHorizontal ? startLeft + endRight : startRight + endLeft) / 2.0f;
                                y = startInHorizontal ? endTop - 25.0f : endBottom + 25.0f;
                                x2 = startInHorizontal ? endLeft - 25.0f : Math.max(startRight, endRight) + 25.0f;

                                allocatePoints(count);
                                handles[0].a(x2, (boundTop + boundBottom) / 2.0f);
                                adjustValues[0] = (int)((isHorizontal ? x2 - boundLeft : (x2 - boundLeft) / gw) * frameWidth);
                            } else {
                                count = boundBottom >= startTop && boundBottom <= startBottom ? 3 : 1;
                                x1 = startInHorizontal ? startLeft - 25.0f : Math.max(startRight, endRight) + 25.0f;
                                y = startInHorizontal ? startTop - 25.0f : startBottom + 25.0f;
                                x2 = startInHorizontal ? (endLeft + startRight) / 2.0f : (endRight + startLeft) / 2.0f;

                                allocatePoints(count);
                                handles[0].a(x1, (boundTop + boundBottom) / 2.0f);
                                adjustValues[0] = (int)((isHorizontal ? x1 - boundLeft : (x1 - boundLeft) / gw) * frameWidth);
                            }

                            if (count == 3) {
                                handles[0].a(x1, (boundTop + y) / 2.0f);
                                handles[1].a((x1 + x2) / 2.0f, y);
                                handles[2].a(x2, (boundBottom + y) / 2.0f);

                                adjustValues[0] = (int)((isHorizontal ? x1 - boundLeft : (x1 - boundLeft) / gw) * frameWidth);
                                adjustValues[1] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                                adjustValues[2] = (int)((isHorizontal ? x2 - boundLeft : (x2 - boundLeft) / gw) * frameWidth);
                            }
                        } else if (startInHorizontal && endRight < startLeft || !startInHorizontal && endLeft > startRight) {
                            allocatePoints(1);

                            float x = startInHorizontal ? (startLeft + endRight) / 2.0f : (startRight + endLeft) / 2.0f;

                            handles[0].a(x, (boundTop + boundBottom) / 2.0f);
                            adjustValues[0] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                        } else {
                            allocatePoints(3);

                            float x1 = startInHorizontal ? startLeft - 25.0f : startRight + 25.0f;

                            float y;
                            // Shapes sharing some height force the middle bend above or below
                            // both; otherwise it runs through the vertical gap between them.
                            if (Math.min(startBottom, endBottom) - Math.max(startTop, endTop) > 0.0f) {
                                y = gh < 0.0f ? Math.min(startTop, endTop) - 25.0f : Math.max(startBottom, endBottom) + 25.0f;
                            } else {
                                y = gh >= 0.0f ? (endTop + startBottom) / 2.0f : (startTop + endBottom) / 2.0f;
                            }

                            float x2 = endInHorizontal ? endRight + 25.0f : endLeft - 25.0f;

                            handles[0].a(x1, (boundTop + y) / 2.0f);
                            handles[1].a((x1 + x2) / 2.0f, y);
                            handles[2].a(x2, (boundBottom + y) / 2.0f);

                            adjustValues[0] = (int)((isHorizontal ? x1 - boundLeft : (x1 - boundLeft) / gw) * frameWidth);
                            adjustValues[1] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                            adjustValues[2] = (int)((isHorizontal ? x2 - boundLeft : (x2 - boundLeft) / gw) * frameWidth);
                        }
                    } else {
                        // endClear tells whether the end shape lies wholly above or below the
                        // start shape on its entry side, and so whether the first bend must also
                        // clear the end shape.
                        boolean endClear = endInVertical && endBottom < startTop || !endInVertical && endTop > startBottom;

                        int count = (startInHorizontal && boundRight < startLeft || !startInHorizontal && boundRight > startRight)
                                && (endInVertical && endBottom < boundTop || !endInVertical && endTop > boundTop) ? 0 : 2;

                        allocatePoints(count);

                        if (count == 2) {
                            float x;
                            if (startInHorizontal) {
                                if (startLeft > endRight) {
                                    x = (startLeft + endRight) / 2.0f;
                                } else {
                                    x = (endClear ? startLeft : Math.min(startLeft, endLeft)) - 25.0f;
                                }
                            } else if (endLeft > startRight) {
                                x = (endLeft + startRight) / 2.0f;
                            } else if (endClear) {
                                x = startRight + 25.0f;
                            } else {
                                x = Math.max(startRight, endRight) + 25.0f;
                            }

                            float y;
                            if (endInVertical) {
                                if (startTop > endBottom) {
                                    y = (startTop + endBottom) / 2.0f;
                                } else if (gw >= 0.0f ^ startInHorizontal) {
                                    y = endBottom + 25.0f;
                                } else {
                                    y = Math.max(startBottom, endBottom) + 25.0f;
                                }
                            } else if (endTop > startBottom) {
                                y = (endTop + startBottom) / 2.0f;
                            } else if (gw >= 0.0f ^ startInHorizontal) {
                                y = endTop - 25.0f;
                            } else {
                                y = Math.min(startTop, endTop) - 25.0f;
                            }

                            handles[0].a(x, (boundTop + y) / 2.0f);
                            handles[1].a((boundRight + x) / 2.0f, y);

                            adjustValues[0] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                            adjustValues[1] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                        }
                    }
                } else if (endOrientation == 0) {
                    // Same idea turned a quarter: endClear tells whether the end shape lies wholly
                    // left or right of the start on its entry side.
                    boolean endClear = endInHorizontal && endRight < boundLeft || !endInHorizontal && endLeft > boundLeft;

                    int count = (startInVertical && boundBottom < startTop || !startInVertical && boundBottom > startBottom)
                            && endClear ? 0 : 2;

                    allocatePoints(count);

                    if (count == 2) {
                        float y;
                        if (startInVertical) {
                            if (startTop > endBottom) {
                                y = (startTop + endBottom) / 2.0f;
                            } else {
                                y = (endClear ? startTop : Math.min(startTop, endTop)) - 25.0f;
                            }
                        } else if (endTop > startBottom) {
                            y = (endTop + startBottom) / 2.0f;
                        } else if (endClear) {
                            y = startBottom + 25.0f;
                        } else {
                            y = Math.max(startBottom, endBottom) + 25.0f;
                        }

                        float x;
                        if (endInHorizontal) {
                            if (startLeft > endRight) {
                                x = (startLeft + endRight) / 2.0f;
                            } else if (gh >= 0.0f ^ startInVertical) {
                                x = endRight + 25.0f;
                            } else {
                                x = Math.max(startRight, endRight) + 25.0f;
                            }
                        } else if (endLeft > startRight) {
                            x = (endLeft + startRight) / 2.0f;
                        } else if (gh >= 0.0f ^ startInVertical) {
                            x = endLeft - 25.0f;
                        } else {
                            x = Math.min(startLeft, endLeft) - 25.0f;
                        }

                        handles[0].a((boundLeft + x) / 2.0f, y);
                        handles[1].a(x, (boundBottom + y) / 2.0f);

                        adjustValues[0] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                        adjustValues[1] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                    }
                } else if (startInVertical ^ endInVertical) {
                    int count;
                    float y1;
                    float x;
                    float y2;
                    if (endTop >= startTop ^ startInVertical) {
                        count = boundLeft >= endLeft && boundLeft <= endRight ? 3 : 1;
                        y1 = (startInVertical ? startTop + endBottom : startBottom + endTop) / 2.0f;
                        x = startInVertical ? endRight + 25.0f : endLeft - 25.0f;
                        y2 = startInVertical ? endTop - 25.0f : Math.max(endBottom, startBottom) + 25.0f;

                        allocatePoints(count);
                        handles[0].a((boundLeft + boundRight) / 2.0f, y2);
                        adjustValues[0] = (int)((isVertical ? y2 - boundTop : (y2 - boundTop) / gh) * frameHeight);
                    } else {
                        count = boundRight >= startLeft && boundRight <= startRight ? 3 : 1;
                        y1 = startInVertical ? startTop - 25.0f : Math.max(startBottom, endBottom) + 25.0f;
                        x = startInVertical ? startRight + 25.0f : startLeft - 25.0f;
                        y2 = startInVertical ? (endTop + startBottom) / 2.0f : (endBottom + startTop) / 2.0f;

                        allocatePoints(count);
                        handles[0].a((boundLeft + boundRight) / 2.0f, y1);
                        adjustValues[0] = (int)((isVertical ? y1 - boundTop : (y1 - boundTop) / gh) * frameHeight);
                    }

                    if (count == 3) {
                        handles[0].a((boundLeft + x) / 2.0f, y1);
                        handles[1].a(x, (y1 + y2) / 2.0f);
                        handles[2].a((boundRight + x) / 2.0f, y2);

                        adjustValues[0] = (int)((isVertical ? y1 - boundTop : (y1 - boundTop) / gh) * frameHeight);
                        adjustValues[1] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                        adjustValues[2] = (int)((isVertical ? y2 - boundTop : (y2 - boundTop) / gh) * frameHeight);
                    }
                } else if (startInVertical && endBottom < startTop || !startInVertical && endTop > startBottom) {
                    allocatePoints(1);
                    if (getVerticalOffset() < 0.0f) {
                        float y = startInVertical ? (startTop + endBottom) / 2.0f : (startBottom + endTop) / 2.0f;

                        handles[0].a((boundLeft + boundRight) / 2.0f, y);

                        float dy = y - boundTop + getVerticalOffset();
                        adjustValues[0] = (int)((isVertical ? dy : dy / gh) * frameHeight);
                    } else {
                        float y = boundBottom - getVerticalOffset();

                        handles[0].a((boundLeft + boundRight) / 2.0f, y);

                        adjustValues[0] = (int)((isVertical ? y - boundTop : (y - boundTop) / gh) * frameHeight);
                    }
                } else {
                    // No facing gap, so three bends leave the start vertically, pass beside both
                    // shapes or through their horizontal gap, and enter the end shape from its
                    // side.
                    allocatePoints(3);

                    float y1 = startInVertical ? startTop - 25.0f : startBottom + 25.0f;

                    float x;
                    if (Math.min(startRight, endRight) - Math.max(startLeft, endLeft) > 0.0f) {
                        x = gw < 0.0f ? Math.min(startLeft, endLeft) - 25.0f : Math.max(startRight, endRight) + 25.0f;
                    } else {
                        x = gw >= 0.0f ? (endLeft + startRight) / 2.0f : (startLeft + endRight) / 2.0f;
                    }

                    float y2 = endInVertical ? endBottom + 25.0f : endTop - 25.0f;

                    handles[0].a((boundLeft + x) / 2.0f, y1);
                    handles[1].a(x, (y1 + y2) / 2.0f);
                    handles[2].a((boundRight + x) / 2.0f, y2);

                    adjustValues[0] = (int)((isVertical ? y1 - boundTop : (y1 - boundTop) / gh) * frameHeight);
                    adjustValues[1] = (int)((isHorizontal ? x - boundLeft : (x - boundLeft) / gw) * frameWidth);
                    adjustValues[2] = (int)((isVertical ? y2 - boundTop : (y2 - boundTop) / gh) * frameHeight);
                }
            }
        }
    }

    public void updateAttachments(){
        EditableObject startObject = getRenderer();
        EditableObject endObject = getEditorRenderer();

        // Sides become -1 for an unglued end, otherwise the current orientation.
        startSide = startObject != null ? orientation : -1;
        endSide = endObject != null ? orientation : -1;

        needsUpdate = false;
        pointsDirty = false;
        layoutStale = false;

        // The dirty flags are cleared above before clearOffsets runs.
        clearOffsets();
    }

    /**
     * 将起点吸附到起始对象的连接点上
     */
    public void updateStartAnchor(boolean update){
        EditableObject startObject = getRenderer();

        if (startObject != null) {

            // With update false the stored fromIndex is reused; with true the nearest site is
            // searched starting from the current one.
            if (update) {
                fromIndex = ConnectorShape.findNearestIndex(boundLeft, boundTop, startObject.getPoints(), fromIndex);
            }

            // A negative site index leaves the start where it is.
            if (fromIndex >= 0) {

                com.android.a.a.d.n p = startObject.getPoints()[fromIndex];

                setPositionAndUpdate((float)p.a(), (float)p.b(), false);

                if (connectorType != 0) {
                    // Non-straight connectors take their direction from the site's rotation plus
                    // the object's angle offset and ask for orientation to be recomputed.
                    angle = startObject.getShape().getRotation(fromIndex) + startObject.getAngleOffset();
                    layoutStale = true;
                }
            }
        } else {
            // Without a start object the site index is cleared to -1.
            fromIndex = -1;
        }
    }

    /**
     * 将终点吸附到结束对象的连接点上
     */
    public void updateEndAnchor(boolean update){
        EditableObject endObject = getEditorRenderer();
        if (endObject != null) {

            if (update) {
                toIndex = ConnectorShape.findNearestIndex(boundRight, boundBottom, endObject.getPoints(), toIndex);
            }

            if (toIndex >= 0) {

                com.android.a.a.d.n p = endObject.getPoints()[toIndex];
                setEndPositionAndUpdate((float)p.a(), (float)p.b(), false);

                if (connectorType != 0) {

                    ShapeObject shapeObject = endObject.getShape();

                    float w = (Math.abs(boundRight - boundLeft));
                    float h = (Math.abs(boundBottom - boundTop));

                    // The end's site angle replaces any start angle. Example: site angle 90 with a
                    // span wider than tall (w 200, h 100) adds 90, giving 180; site angle 0 with w
                    // 100 and h 200 also adds 90, giving 90.
                    double endAngle = shapeObject.getRotation(toIndex) + endObject.getAngleOffset();
                    angle = endAngle;

                    boolean rotate90 = (endAngle >= 45 && endAngle < 135) || (endAngle >= 225 && endAngle < 315) ? w >= h : !(w >= h);

                    angle = endAngle + (rotate90 ? 90.0 : 0.0);

                    layoutStale = true;
                }
            }
        } else {
            // Without an end object the site index is cleared to -1.
            toIndex = -1;
        }
    }

    /**
     * 选择两个连接对象间距离最近的一对连接点进行连接
     */
    public void connectNearestPoints(EditableObject dst){
        EditableObject startObject = getRenderer();
        EditableObject endObject = getEditorRenderer();

        // Both ends must be glued, and nothing changes unless each object has at least one site.
        if (startObject == null || endObject == null) {
            return;
        }

        com.android.a.a.d.n[] points1 = startObject.getPoints();
        com.android.a.a.d.n[] points2 = endObject.getPoints();

        int len1 = points1 == null ? 0 : points1.length;
        int len2 = points2 == null ? 0 : points2.length;
        int fromIdx = -1;
        int toIdx = -1;

        double min = Double.MAX_VALUE;
        for (int i = 0; i < len1; i++) {
            for (int j = 0; j < len2; j++) {
                double tmp = points2[j].distance(points1[i]); // choice: the pair of nearest points (method comment), n.distance(n)
                // The strict comparison keeps the first pair found among equal distances, the
                // lowest start index and then the lowest end index.
                if (min > tmp) {
                    fromIdx = i;
                    toIdx = j;

                    min = tmp;
                }
            }
        }

        if (fromIdx >= 0 && toIdx >= 0) {
            com.android.a.a.d.n p = points1[fromIdx];
            // Ends are set with layout false so no anchor search runs, and the chosen indices are
            // stored afterwards.
            setPositionAndUpdate((float)p.a(), (float)p.b(), false);
            fromIndex = fromIdx;

            p = points2[toIdx];
            setEndPositionAndUpdate((float)p.a(), (float)p.b(), false);
            toIndex = toIdx;

            // The connector is marked for a rebuild before the host object dst is refreshed, its
            // flips adjusted and its type synced with getType.
            markDirty(true);

            dst.refresh();
            adjustFlips(dst);
            dst.setType(getType());

            dst.setModified(true);

            LayoutHelper.update(dst);
        }
    }

    public void markDirty(boolean refreshHandle){
        // True also requests new exit directions through layoutStale.
        needsUpdate = true;
        if (refreshHandle) {
            layoutStale = true;
        }
        setNeedsUpdate(true);
    }

    public void syncFromPoints(boolean calcAdjustValue){
        EditableObject startObject = getRenderer();
        EditableObject endObject = getEditorRenderer();

        // Nothing happens when neither end is glued.
        if (startObject == null && endObject == null) {
            return;
        }

        com.android.a.a.d.n p;

        // Site positions are copied straight into the bounds, with no change test and without
        // setting layoutStale, unlike setPositionAndUpdate.
        if (startObject != null && fromIndex >= 0) {
            p = startObject.getPoints()[fromIndex];
            boundLeft = (float)p.a();
            boundTop = (float)p.b();
        }

        if (endObject != null && toIndex >= 0) {
            p = endObject.getPoints()[toIndex];
            boundRight = (float)p.a();
            boundBottom = (float)p.b();
        }

        // With calcAdjustValue the bends are rebuilt now, and needsUpdate is cleared afterwards so
        // getRenderShape does not repeat the rebuild.
        if (calcAdjustValue) {
            onChanged();
        }

        needsUpdate = false;

        setNeedsUpdate(true);
    }

    public void setConnectorType(int type, boolean needsUpdate){
        // An unchanged type does nothing; a new one updates shapeType and stores whether onChanged
        // must rebuild the bends.
        if (connectorType != type) {
            connectorType = type;
            updateSpacing(type);
            this.needsUpdate = needsUpdate;
            setNeedsUpdate(true);
        }
    }

    public void setOrientation(int orientation){
        // layoutStale is cleared so refreshDirections keeps this orientation until something marks
        // the layout stale again.
        this.orientation = orientation < 0 ? 0 : orientation;
        layoutStale = false;
    }

    public int getOrientation(){
        return orientation;
    }

    // 按当前角度重新确定折线的起始方向
    protected void refreshDirections(){
        // Runs once per stale mark: angle 270 gives orientation 1, angle 0 or 180 gives 0.
        if (!layoutStale) {
            return;
        }
        layoutStale = false;

        int angle = (int)this.angle;

        int or = angle >= 45 && angle < 135 || angle >= 225 && angle < 315 ? 1 : 0;

        orientation = or;

        EditableObject startObject = getRenderer();
        EditableObject endObject = getEditorRenderer();

        startSide = startObject != null ? orientation : -1;
        endSide = endObject != null ? orientation : -1;
    }

    @Override
    public synchronized void applyOffsets(){
        // Directions are refreshed first because buildPolyline and buildCurve read orientation.
        refreshDirections();

        // The existing outline is reused after outline.d(); only the first call creates one.
        if (outline == null) {
            outline = new com.android.a.a.d.i();
        } else {
            outline.d();
        }
        outline.a(boundLeft, boundTop);

        // Every outline starts at the start point; type 0 then goes straight to the end.
        if (connectorType == 1) {
            buildPolyline();
        } else if (connectorType == 2) {
            buildCurve();
        } else {
            outline.b(boundRight, boundBottom);
        }
    }

    @Override
    public com.android.a.a.d.i getRenderShape(){
        // When ShapeObject reports no pending update, the cached outline is returned as it is.
        if (!needsUpdate()) { // choice: the precheck is ShapeObject.needsUpdate, as AnimationObject.getRenderShape checks it
            return outline;
        }

        // The order matters: onChanged rebuilds the bends first, re-centring then applies pending
        // handle edits (onChanged clears that flag after a full rebuild), and applyOffsets draws
        // from the final handles.
        if (needsUpdate) {
            onChanged();
            needsUpdate = false;
        }

        if (pointsDirty) {
            smoothPoints();
            pointsDirty = false;
        }

        applyOffsets();

        return outline;
    }

    @Override
    public com.android.a.a.d.n[] getHandlePoints(){
        // Returns the live array, so changing its points moves the bends without updating
        // adjustValues.
        return handles;
    }

    @Override
    public void flip(boolean h, boolean v){
        // Flipping swaps the ends on each flipped axis; the signed spans are passed to setSize.
        if (h) {
            float f = boundLeft;
            boundLeft = boundRight;
            boundRight = f;
        }

        if (v) {
            float f = boundTop;
            boundTop = boundBottom;
            boundBottom = f;
        }

        float gw = boundRight - boundLeft;
        float gh = boundBottom - boundTop;
        setSize(gw, gh);
        int _or = orientation;

        int length = handles == null ? 0 : handles.length;

        for (int i = 0; i < length; i++) {

            if (((_or % 2) == 0)) {   //水平方向

                // With a near-zero span the value holds a raw offset and swapping the ends does
                // not reverse anything, so the value is negated to mirror the bend.
                if (Math.abs(gw) < 0.001f && h) {
                    adjustValues[i] = -adjustValues[i];
                }

                // With a real span the swapped ends reverse its sign, so the same value lands
                // mirrored: left 0, right 200 and a bend at 50 (value 0.25 * frameWidth) become
                // left 200, span -200 and a bend at 200 - 50 = 150.
                handles[i].a(Math.abs(gw) < 0.001f ? boundLeft + (1.0f / frameWidth) * adjustValues[i]
                        : boundLeft + (gw / frameWidth) * adjustValues[i], handles[i].b());
            } else {        //垂直方向
                if (Math.abs(gh) < 0.001f && v) {
                    adjustValues[i] = -adjustValues[i];
                }
                handles[i].a(handles[i].a(),
                        Math.abs(gh) < 0.001f ? boundTop + (1.0f / frameHeight) * adjustValues[i]
                                : boundTop + (gh / frameHeight) * adjustValues[i]);
            }

            _or++;
        }

        smoothPoints();
    }

    /**
     * 将翻转和旋转结果写回到宿主对象
     */
    public void commitTo(EditableObject hostObject){
        // Only a host object with mirrored2 set is changed.
        if (hostObject == null) {
            return;
        }

        if (!mirrored2) {
            return;
        }

        // Each pending flip swaps the two ends together with the host's matching anchors and
        // offsets, so the host keeps describing the same sides.
        if (flipX) {
            float f = boundLeft;
            boundLeft = boundRight;
            boundRight = f;

            int anchorIdx = hostObject.getAnchorLeft();
            hostObject.setAnchorLeft(hostObject.getAnchorRight());
            hostObject.setAnchorRight(anchorIdx);

            float offset = hostObject.getOffsetLeft();
            hostObject.setOffsetLeft(hostObject.getOffsetRight());
            hostObject.setOffsetRight(offset);
        }

        if (flipY) {
            float f = boundTop;
            boundTop = boundBottom;
            boundBottom = f;

            int anchorIdx = hostObject.getAnchorTop();
            hostObject.setAnchorTop(hostObject.getAnchorBottom());
            hostObject.setAnchorBottom(anchorIdx);

            float offset = hostObject.getOffsetTop();
            hostObject.setOffsetTop(hostObject.getOffsetBottom());
            hostObject.setOffsetBottom(offset);
        }

        // Runs while flipX and flipY are still set, since applyRotation reverses the angle when
        // exactly one flip is pending.
        applyRotation(hostObject);

        refreshDirections();

        // orientation may have changed, so every value is recomputed from its handle along its new
        // axis.
        int len = handles == null ? 0 : handles.length;
        for (int i = 0; i < len; i++) {
            updateSegmentOffset(i);
        }

        hostObject.setType(getType());

        needsUpdate = false;
        pointsDirty = false;

        // The flips are now part of the ends, so the flags are cleared and the host's flipped
        // state is derived from the order of the ends.
        flipX = false;
        flipY = false;

        hostObject.setFlippedX(boundLeft > boundRight);
        hostObject.setFlippedY(boundTop > boundBottom);

        mirrored2 = false;
        hostObject.refresh();

        LayoutHelper.update(hostObject);
    }

    // 将角度中90度整数倍的部分转换为端点旋转，余下部分交给宿主对象
    private void applyRotation(EditableObject hostObject){
        // Angles under 0.001, including negative ones, leave the ends and the host untouched.
        if (angle < 0.001f) {
            return;
        }

        if (flipX ^ flipY) {
            angle = 360 - angle;
        }

        // Whole quarter turns rotate the ends about the centre of the bounds, and the remainder
        // goes to the host: angle 200 gives two turns, host angle 20 and angle 180; angle 100 with
        // only flipX becomes 260, giving two turns and 80.
        int rot_angle = (int)angle / 90;

        hostObject.setOffsetAngle((float)((int)angle % 90));

        angle = rot_angle * 90;

        if (rot_angle != 0) {
            double toAngle = angle * Math.PI / 180.0;
            float bx = (boundLeft + boundRight) / 2.0f;
            float by = (boundTop + boundBottom) / 2.0f;
            float dbx = boundLeft - bx;
            float dby = boundTop - by;

            double cosAngle = Math.cos(toAngle);
            double sinAngle = Math.sin(toAngle);

            boundLeft = (float)(dbx * cosAngle - dby * sinAngle + bx);
            boundTop = (float)(dbx * sinAngle + dby * cosAngle + by);

            dbx = boundRight - bx;
            dby = boundBottom - by;
            boundRight = (float)(dbx * cosAngle - dby * sinAngle + bx);
            boundBottom = (float)(dbx * sinAngle + dby * cosAngle + by);
        }
    }

    /**
     * 计算去除旋转和翻转后的端点与调整点
     */
    public void computeEndpoints(EditableObject src){
        if (src == null) {
            return;
        }

        // The rotation offset of src is added to the rotation stored at the end of this method.
        int offset = (int)src.getRotationOffset();

        float gw = boundRight - boundLeft;
        float gh = boundBottom - boundTop;

        float rotateX = boundLeft;
        float rotateY = boundTop;

        float contactX = boundRight;
        float contactY = boundBottom;

        // A straight connector only records which spans are negative and swaps those coordinates,
        // so startBounds holds the smaller x and y.
        if (connectorType == 0) {
            reversedX = gw < 0;
            reversedY = gh < 0;
            rotation = offset;

            if (reversedX) {
                float f = contactX;
                contactX = rotateX;
                rotateX = f;
            }

            if (reversedY) {
                float f = contactY;
                contactY = rotateY;
                rotateY = f;
            }

            startBounds = new com.android.a.a.d.n.b(rotateX, rotateY);
            endBounds = new com.android.a.a.d.n.b(contactX, contactY);
            return;
        }

        int _or = orientation;

        EditableObject startObject = getRenderer();

        int angle;

        // A free start takes its angle from the sign of the span along its orientation; in the
        // horizontal case reversedY is set when the two spans have different signs.
        if (startObject == null) {
            if (_or == 0) {
                reversedX = false;
                reversedY = gh > 0 ^ gw > 0;
                angle = (gw >= 0 ? 0 : 180);
            } else {
                reversedX = gw > 0 ^ gh < 0;
                reversedY = false;
                angle = (gh >= 0 ? 90 : 270);
            }
        } else {

            // The start object's rotation is snapped to the nearest quarter turn, so 100 becomes
            // 90 and 330 becomes 0.
            int sa = (int)startObject.getRotationOffset();
            if (sa != 0) {
                if (sa >= 45 && sa < 135) {
                    sa = 90;
                } else if (sa >= 135 && sa < 225) {
                    sa = 180;
                } else if (sa >= 225 && sa < 315) {
                    sa = 270;
                } else {
                    sa = 0;
                }
            }
            // 连接点所在的角度
            angle = startObject.getShape().getRotation(fromIndex) + sa;

            // Angles above 360 are reduced modulo 360 and negative ones raised by 360 until in
            // range; exactly 360 then snaps to 0 below.
            if (angle > 360) {
                angle %= 360;
            } else {
                for (; angle < 0; angle += 360) {
                }
            }

            if (angle != 0) {
                if (angle >= 45 && angle < 135) {
                    angle = 90;
                } else if (angle >= 135 && angle < 225) {
                    angle = 180;
                } else if (angle >= 225 && angle < 315) {
                    angle = 270;
                } else {
                    angle = 0;
                }
            }

            // A reversal is recorded when the span runs against the snapped exit direction, for
            // example gw negative with exit angle 0.
            if (_or == 0) {
                reversedX = gw < 0 && angle == 0 || gw > 0 && angle == 180;
                reversedY = (gh < 0) && angle == 0 || gh > 0 && angle == 180;
            } else {
                reversedX = gw > 0 && angle == 90 || gw < 0 && angle == 270;
                reversedY = (gh < 0) && angle == 90 || gh > 0 && angle == 270;
            }
        }

        int length = 0;

        if (handles != null) {
            length = handles.length;
        }

        // The copies start unrotated, so with angle 0 getRotatedPoints returns the handles
        // unchanged before mirroring.
        rotatedPoints = new com.android.a.a.d.n.b[length];

        for (int i = 0; i < length; i++) {
            rotatedPoints[i] = new com.android.a.a.d.n.b((float)handles[i].a(), (float)handles[i].b());
        }

        this.rotation = offset + angle;
        if (angle != 0) {
            // The turn is angle degrees when exactly one axis is reversed and 360 - angle
            // otherwise, so angle 90 with no reversal turns 270 degrees about the centre of the
            // two ends.
            double toAngle = (reversedX ^ reversedY ? angle : (360 - angle) % 360) * Math.PI / 180.0;

            float bx = (rotateX + contactX) / 2.0f;
            float by = (rotateY + contactY) / 2.0f;
            float dbx = rotateX - bx;
            float dby = rotateY - by;

            double cosAngle = Math.cos(toAngle);
            double sinAngle = Math.sin(toAngle);

            rotateX = (float)(dbx * cosAngle - dby * sinAngle + bx);
            rotateY = (float)(dbx * sinAngle + dby * cosAngle + by);

            dbx = contactX - bx;
            dby = contactY - by;

            contactX = (float)(dbx * cosAngle - dby * sinAngle + bx);
            contactY = (float)(dbx * sinAngle + dby * cosAngle + by);

            for (int i = 0; i < length; i++) {
                dbx = (float)handles[i].a() - bx;
                dby = (float)handles[i].b() - by;

                rotatedPoints[i] = new com.android.a.a.d.n.b((float)(dbx * cosAngle - dby * sinAngle + bx),
                        (float)(dbx * sinAngle + dby * cosAngle + by));
            }
        }

        // A reversed axis mirrors the rotated points across the middle of the ends and swaps those
        // coordinates of the ends.
        if (reversedX) {
            for (int i = 0; i < length; i++) {
                rotatedPoints[i].a(contactX + rotateX - rotatedPoints[i].a(), rotatedPoints[i].b());
            }

            float f = contactX;
            contactX = rotateX;
            rotateX = f;
        }

        if (reversedY) {
            for (int i = 0; i < length; i++) {
                rotatedPoints[i].a(rotatedPoints[i].a(), contactY + rotateY - rotatedPoints[i].b());
            }

            float f = contactY;
            contactY = rotateY;
            rotateY = f;
        }

        startBounds = new com.android.a.a.d.n.b(rotateX, rotateY);
        endBounds = new com.android.a.a.d.n.b(contactX, contactY);
    }

    public boolean isReversedX(){
        return reversedX;
    }

    public boolean isReversedY(){
        return reversedY;
    }

    public int getRotation(){
        return rotation;
    }

    public com.android.a.a.d.n.b getStartBounds(){
        return startBounds;
    }

    public com.android.a.a.d.n.b getEndBounds(){
        return endBounds;
    }

    public com.android.a.a.d.n.b[] getRotatedPoints(){
        return rotatedPoints;
    }

    public void setAngle3(double angle){
        this.angle = angle;
    }

    /**
     * Marks the connector for a full rebuild from its bounds (true), or clears a pending one
     * (false).
     */
    public void setNeedsUpdate(boolean update) {
        setUpdateState(update ? 2 : 0);
    }

    /**
     * Sets how far above the end shape a connector between vertically separated shapes bends (org
     * charts use a quarter of the node height); a negative value bends at the middle of the gap.
     */
    public void setOffset(float offset) {
        this.verticalOffset = offset;
    }

    /** The bend offset set by setOffset (see the routing of vertically separated shapes). */
    public float getVerticalOffset() {
        return verticalOffset;
    }

    /** The shape the start of the connector is glued to, or null. */
    public EditableObject getStartTarget() {
        return getRenderer();
    }

    /** The shape the end of the connector is glued to, or null. */
    public EditableObject getEndTarget() {
        return getEditorRenderer();
    }

    /** The routing kind of the connector (see setConnectorType). */
    public int getConnectionId() {
        return connectorType;
    }

    public void setConnectionId(int id) {
        // Passing false stores the new type without asking onChanged to rebuild the bends.
        setConnectorType(id, false);
    }

    public void setStart(float x, float y, boolean layout) {
        setPositionAndUpdate(x, y, layout);
    }

    public void setEnd(float x, float y, boolean layout) {
        setEndPositionAndUpdate(x, y, layout);
    }

    /** Makes room for count handles, keeping the handles when the count is unchanged. */
    public void setHandleCount(int count) {
        if (handles == null || handles.length != count) {
            allocatePoints(count);
        }
    }

    public void setHandlePoint(com.android.a.a.d.n p, int index) {
        if (handles != null && index >= 0 && index < handles.length) {
            // An index outside the array, or a null array, is ignored; the matching adjustValue is
            // not recomputed here.
            handles[index].setLocation(p.getX(), p.getY());
        }
    }

    public void setOrder(int order) {
        // Writes toIndex, the end site index that updateEndAnchor and syncFromPoints read.
        toIndex = order;
    }

    public void setAdjusted(boolean adjusted) {
        this.adjusted = adjusted;
    }

    public boolean isAdjusted() {
        return adjusted;
    }

    /** Rebuilds the path from the ends and the handles. */
    public void updatePath() {
        // Both flags are set, so the next render recomputes directions and rebuilds the bends.
        layoutStale = true;
        markDirty(false);
    }

    /** The shape the start of the connector is glued to, or null. */
    public EditableObject getStart() {
        return getRenderer();
    }

    public EditableObject getEnd() {
        return getEditorRenderer();
    }

    /** Glues the start to shape (null frees it), for the connector object owner. */
    public void setStart(EditableObject owner, EditableObject shape) {
        setStartShapeAndUpdate(owner, shape, true);
    }

    public void setEnd(EditableObject owner, EditableObject shape) {
        setEndShapeAndUpdate(owner, shape, true);
    }

    /** Glues the start to shape (null frees it), for the connector object owner. */
    public void attachStart(EditableObject owner, EditableObject shape, boolean update) {
        setStartShapeAndUpdate(owner, shape, update);
    }

    public void attachEnd(EditableObject owner, EditableObject shape, boolean update) {
        setEndShapeAndUpdate(owner, shape, update);
    }

    public void updateStart(EditableObject owner, EditableObject shape, boolean update) {
        setStartShapeAndUpdate(owner, shape, update);
    }

    public void updateEnd(EditableObject owner, EditableObject shape, boolean update) {
        setEndShapeAndUpdate(owner, shape, update);
    }

    /** The connection site of the start shape that the line is glued to. */
    public void setStartPointIndex(int index) {
        setStepIndex(index);
    }

    /** The connection site of the end shape that the line is glued to. */
    public void setEndPointIndex(int index) {
        setIndex(index);
    }

    public void setStartLoc(int site) {
        setStartPointIndex(site);
    }

    /** The connection site on the start shape, -1 when none. */
    public int getStartSite() {
        return getIndex();
    }

    /** The connection site on the end shape, -1 when none. */
    public int getEndSite() {
        return getOrder();
    }

    /** A copy of the start of the line, in page coordinates. */
    public com.android.a.a.d.n.b getStartPoint() {
        // A new point each call, so changing it does not move the connector.
        return new com.android.a.a.d.n.b(boundLeft, boundTop);
    }

    /** A copy of the end of the line, in page coordinates. */
    public com.android.a.a.d.n.b getEndPoint() {
        return new com.android.a.a.d.n.b(boundRight, boundBottom);
    }

    /** The top left corner of the line's bounds (the smaller x and y of its ends), in page coordinates. */
    public com.android.a.a.d.n.b getMinPoint() {
        return new com.android.a.a.d.n.b(Math.min(boundLeft, boundRight), Math.min(boundTop, boundBottom));
    }

    /** The bottom right corner of the line's bounds (the larger x and y of its ends), in page coordinates. */
    public com.android.a.a.d.n.b getMaxPoint() {
        return new com.android.a.a.d.n.b(Math.max(boundLeft, boundRight), Math.max(boundTop, boundBottom));
    }

    /** The bends of the connector, in page coordinates. */
    public com.android.a.a.d.n.b[] getControlPoints() {
        // The same live array as getHandlePoints.
        return handles;
    }

    // choice: the head ids are the ones ArrowCutter.cutPath reads: getFillIndex (16033) cuts at the
    // start point, getStartIndex (16035) at the end point.
    /** Sets the arrow head drawn at the start of the line (an ArrowCutter head id, 0 for none). */
    public void setStartArrow(int type) {
        setFillIndex(type);
    }

    /** Sets the arrow head drawn at the end of the line (an ArrowCutter head id, 0 for none). */
    public void setEndArrow(int type) {
        setStartIndex(type);
    }
}
