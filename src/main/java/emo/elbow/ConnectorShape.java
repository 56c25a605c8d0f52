/*
 * Base class for connector lines that keeps track of the shapes at each end, the connection-point
 * index used on each, and offsets between those points and the line's ends. updateOffsets records
 * those offsets for a shape being moved, and computeRoute2 temporarily shifts the ends and handles
 * by them, calls applyOffsets and then puts everything back. relinkShape and relinkPoints snap the
 * ends back onto the current connection points, move the handles with them and then invalidate,
 * re-flip and refresh the owner. Subclasses supply end coordinates, layout updates and point
 * allocation; getBytes appends both link ids after the superclass data.
 */
package emo.elbow;

import com.android.a.a.ac;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import app.shape.edit.CanvasLayout;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;

/**
 * 连接线基类
 */
public abstract class ConnectorShape extends ShapeObject{
    
    /**
     * Written only by setCount.
     */
    private transient int startPointIndex;          // 线连接到起始图形的指定点索引
    /**
     * Written only by setIndexValue.
     */
    private transient int endPointIndex;            // 线连接到终点图形的指定点索引
    /**
     * Set in updateOffsets as the gap between the start connection point and the start end,
     * applied and then zeroed by computeRoute2 and relinkShape.
     */
    private transient float startDx;                // 拖拽线段时产生的X偏移量
    private transient float startDy;                // 拖拽线段时产生的Y偏移量
    /**
     * Same as startDx for the end; when only one end is linked computeRoute2 copies the linked
     * end's delta to the other.
     */
    private transient float endDx;
    private transient float endDy;

    // 根据起点和终点图形的位置，快速计算线段始末偏移量需要的量
    private transient int startOffsetX;
    private transient int startOffsetY;
    /**
     * Cleared by updateOffsets. When set, computeRoute2 and relinkShape require exactly one
     * visible end instead of at least one.
     */
    private transient boolean flipped;              // 连接线首尾是否有调换.将会改变连接线的朝向
    // 描述线的连接点是否有改变
    protected transient boolean needsUpdate;

    // 连贯线连接的图形Id
    protected int startLinkId = -1;
    protected int endLinkId = -1;

    // 起点图形的哪个连接点
    protected int fromIndex = -1;
    // 终点图形的哪个连接点
    protected int toIndex = -1;

    /**
     * Runtime references only; the clone and release overrides drop them, while the link ids
     * remain.
     */
    private transient EditableObject startShape;    // 线段连接的始末图形
    private transient EditableObject endShape;

    /**
     * -1 until setScale is called.
     */
    protected transient float scale = -1;

    /**
     * 找到指定的距离最近的点
     * @param x             目标点
     * @param y             目标点
     * @param pointMap      点集
     * @param originIndex   如果此索引位置的点与目标点重合，那么直接返回
     * @return              最接近的点的索引
     */
    public static int findNearestIndex(double x, double y, com.android.a.a.d.n[] pointMap, int originIndex){
        // 寻找最接近的点
        // 首先查看上次的索引点是否满足需求了
        int count = pointMap == null ? 0 : pointMap.length;
        if(count == 0){
            return -1;
        }

        if(originIndex >= 0 && originIndex < count){
            if(pointMap[originIndex].c(x, y) < 1.0e-7){
                return originIndex;
            }
        }

        // Scans for the smallest c(x, y), stopping at the first value below 1e-7. On equal values
        // the lower index wins because only a strictly smaller value replaces minIndex; values 3,
        // 1, 1 return index 1.
        int minIndex = 0;
        double minDelta = pointMap[0].c(x, y);
        if(minDelta < 1.0e-7){
            return 0;
        }
        for(int i = 1; i < count; i ++){
            double delta = pointMap[i].c(x, y);
            if(delta < 1.0e-7){
                minIndex = i;
                minDelta = delta;
                break;
            }else if(delta < minDelta){
                minIndex = i;
                minDelta = delta;
            }
        }
        return minIndex;
    }

    /**
     * Tolerance of 0.001 used to ignore tiny moves of the bounds.
     */
    public static boolean isNearZero(float value) {
        return Math.abs(value) < 1.0e-3f;
    }

    /**
     * Returns the start shape.
     */
    @Override
    public EditableObject getRenderer() {
        return startShape;
    }

    @Override 
    public void setTopLeft( float x, float y ){
        setPositionAndUpdate( x,y,true);
    }

    /**
     * Changes the top-left bound and marks the shape for update only when either axis moves by at
     * least 0.001. The update flag is not consulted.
     */
    public void setPositionAndUpdate( float x, float y, boolean update ){
        if (!isNearZero(boundLeft - x) || !isNearZero(boundTop - y)) {
            boundLeft = x;
            boundTop = y;

            setUpdatable(true);
        }
    }

    @Override
    public void setStepIndex(int stepIndex) {
        this.fromIndex = stepIndex;
    }

    /**
     * If old is the start shape its connection index is cleared and the layout updated; if it is
     * the end shape the end index is cleared and halfWidth is called. A line joined to old at both
     * ends gets both.
     */
    public void detachShape(EditableObject old) {

        if(getRenderer() == old){
            fromIndex = -1;
            updateLayout();
        }

        if(getEditorRenderer() == old){
            toIndex = -1;
            halfWidth();
        }
    }

    @Override
    public void setShapeType(EditableObject d, int index) {
        super.setShapeType(d, index);
    }

    public void setStartShape(EditableObject shape, EditableObject d) {
        setStartShapeAndUpdate(shape, d, true);
    }

    /**
     * 设置线的起点连接图形
     * @param proxy     更改链接代理类
     * @param cur       连接图形
     * @param update    是否刷新用同步更新线段始末。
     */
    public void setStartShapeAndUpdate(EditableObject proxy, EditableObject cur, boolean update) {

        // Relinking to the same shape does nothing except clearing the id when that shape is null.
        if (startShape != cur) {
            boolean updateProxy = false;
            // The proxy stays on the old start shape when that shape is also the end shape, since
            // the end link still needs it.
            if (proxy != null && this.startShape != null && this.startShape != this.endShape) {
                updateProxy = true;
                this.startShape.removeLink(proxy);
            }
            this.startLinkId = cur != null ? cur.getObjectId() : -1;

            this.startShape = cur;

            // The proxy is added to the new shape unless it is already the end shape, which holds
            // the proxy already, but is added again when the proxy was just removed from the old
            // start.
            if (proxy != null && cur != null && (updateProxy || cur != this.endShape)) {
                cur.addLink(proxy);
            }
        } else if (cur == null) {
            // 如果有删除图形的时候
            startLinkId = -1;
        }

        // Passing update false lets callers change links without a layout pass.
        if(update){
            updateLayout();
        }
    }
    
    /**
     * Returns the end shape.
     */
    @Override
    public EditableObject getEditorRenderer() {
        return endShape;
    }

    /**
     * 记录连接点与线端点之间的偏移量
     */
    public void updateOffsets(EditableObject param) {
        // 当前图形的拖拽
        EditableObject cur = getRenderer();
        EditableObject end = getEditorRenderer();

        if(cur != null) {
            EditableObject group = cur.getParentGroup() != null ? CanvasLayout.findContainerFrame(cur) : cur;
            if(param == cur || group == param) {
                com.android.a.a.d.n[] p = cur.getConnectPoints();
                // A stale index beyond the current connection points falls back to 0 so the array
                // access stays in range.
                if (fromIndex >= p.length) {
                    fromIndex = 0;
                }
                com.android.a.a.d.n pp = p[fromIndex];
                // The delta is pp.a() minus the start's getStartX(), and pp.b() minus getStartY().
                startDx = (float) (pp.a() - getStartX());
                startDy = (float) (pp.b() - getStartY());
            }

        }

        if(end != null){
            EditableObject group = end.getParentGroup() != null ? CanvasLayout.findContainerFrame(end) : end;
            if(param == end || group == param){
                com.android.a.a.d.n[] p = end.getConnectPoints();
                if (toIndex >= p.length) {
                    toIndex = 0;
                }
                com.android.a.a.d.n pp = p[toIndex];
                endDx = (float) (pp.a() - getEndX());
                endDy = (float) (pp.b() - getEndY());
            }
        }

        // 重置首尾的状态
        this.flipped = false;
    }

    public void setEndShape(EditableObject shape, EditableObject d) {
        setEndShapeAndUpdate(shape, d, true);
    }

    /**
     * 设置连接线连接到的图形
     * @param proxy     连接线监听始末图形的代理监听
     * @param cur       连接的图形
     * @param d         是否在之后更新线的始末图形
     */
    public void setEndShapeAndUpdate(EditableObject proxy, EditableObject cur, boolean d){
        // Same linking rules as setStartShapeAndUpdate with the two ends swapped; halfWidth is
        // called when d is true.
        if(endShape != cur){
            boolean updateProxy = false;
            if(proxy != null && endShape != null && startShape != endShape){
                updateProxy = true;
                endShape.removeLink(proxy);
            }

            endLinkId = cur != null ? cur.getObjectId() : -1;
            endShape = cur;

            if(proxy != null && cur != null && (updateProxy || startShape != endShape)){
                cur.addLink(proxy);
            }
        }else if( cur == null ){
            endLinkId = -1;
        }

        if(d){
            halfWidth();
        }
    }

    @Override
    public void setBottomRight( float x, float y ){
        setEndPositionAndUpdate( x,y,true);
    }

    /**
     * Same rule as setPositionAndUpdate for the bottom-right bound.
     */
    public void setEndPositionAndUpdate( float x, float y, boolean d ){
        if (!isNearZero(boundRight - x) || !isNearZero(boundBottom - y)) {
            boundRight = x;
            boundBottom = y;

            setUpdatable(true);
        }
    }

    @Override
    public void setIndex(int index) {
        toIndex = index;
    }

//======================================================================================================================
//  根据图形的链接,调整始末点的偏移量
//======================================================================================================================

    /**
     * @return          线的路径
     */
    public com.android.a.a.d.i computeRoute2(EditableObject e){
        // 如果有使用算法计算线路径的
        if( e != null && e.getParentGroup() != null){
            return null;
        }
        // 始末连接的图形之间的偏移量
        EditableObject shape1 = this.getRenderer();
        EditableObject shape2 = this.getEditorRenderer();

        // 当图形只有一个链接的时候
        if(shape1 == null){
            startDx = endDx;
            startDy = endDy;

            startOffsetX = (int) startDx;
            startOffsetY = (int) startDy;
        }
        if(shape2 == null){
            endDx = startDx;
            endDy = startDy;

            startOffsetX = (int) startDx;
            startOffsetY = (int) startDy;
        }else if(shape1 != null){
            // 当前线始末的图层都可见了
            boolean visible1 = shape1.isVisible();
            if (!visible1) {
                // An invisible shape still counts as visible when the container frame of its group
                // is visible.
                EditableObject parent = CanvasLayout.findContainerFrame(shape1);
                if (parent != null && parent.isVisible()) {
                    visible1 = true;
                }
            }
            boolean visible2 = shape2.isVisible();
            if (!visible2) {
                EditableObject parent = CanvasLayout.findContainerFrame(shape2);
                if (parent != null && parent.isVisible()) {
                    visible2 = true;
                }
            }
            // With both ends linked the start offset is taken only when both ends are visible.
            if(visible1 && visible2){
                startOffsetX = (int) startDx;
                startOffsetY = (int) startDy;
            }
        }

        setStartX(getStartX() + startDx);
        setStartY(getStartY() + startDy);
        setEndX(getEndX() + endDx);
        setEndY(getEndY() + endDy);
        
        // 获得原本当前线的参数信息
        com.android.a.a.d.n[] p = this.handleCache;
        int count = p == null ? 0 : p.length;

        com.android.a.a.d.n[] p2 = null;
        int[] bak;

        if(count != 0) {
            p2 = new com.android.a.a.d.n[count];
            bak = new int[count];
            System.arraycopy(adjustValues, 0, bak, 0, count);
        } else {
            bak = null;
        }

        // 下面对调整点设置偏移量
        for(int i = 0; i < count; i ++) {
            // 每个调整点要设置偏移量
            p2[i] = new com.android.a.a.d.n.a();
            p2[i].a(p[i]);
            // Each handle moves by the start offset, for example by (5, 0) when the start delta is
            // (5.7, 0.2), since the cast truncates.
            p[i].a(p[i].a() + startOffsetX, p[i].b() + startOffsetY);
        }

        boolean isCorrect = false;

        if ( shape1 != null && shape2 != null) {
            // 当前线始末的图层都可见了
            boolean visible1 = shape1.isVisible();
            if (!visible1) {
                EditableObject parent = CanvasLayout.findContainerFrame(shape1);
                if (parent != null && parent.isVisible()) {
                    visible1 = true;
                }
            }
            boolean visible2 = shape2.isVisible();
            if (!visible2) {
                EditableObject parent = CanvasLayout.findContainerFrame(shape2);
                if (parent != null && parent.isVisible()) {
                    visible2 = true;
                }
            }

            // Flipped ends need exactly one visible end; otherwise one visible end is enough.
            // onChanged runs only then.
            if(flipped){
                isCorrect = visible1 ^ visible2;
            }else if(visible1 || visible2){
                isCorrect = true;
            }
        }

        if(isCorrect){
            onChanged();
        }

        applyOffsets();

        // 还原
        setStartX(getStartX() - startDx);
        setStartY(getStartY() - startDy);
        setEndX(getEndX() - endDx);
        setEndY(getEndY() - endDy);

        if(count != 0){
            // allocatePoints runs before the saved adjust values are copied back, so they survive
            // the reallocation; the handles are then given their saved p2 entries.
            allocatePoints(count);
            // copy
            System.arraycopy(bak, 0, adjustValues, 0, count);
        }

        for (int index = 0; index < count; index ++) {
            handleCache[index].a(p2[index]);
        }

        // Deltas are consumed by this call; a new updateOffsets is needed before the next one.
        startDy = startDx = 0;
        endDy = endDx = 0;

        setUpdatable(true);
        return outline;
    }

    public abstract void halfWidth();

    /**
     * Hook called by computeRoute2 when its visibility rule passes; does nothing here.
     */
    public void onChanged(){

    }

    public abstract void applyOffsets();

    protected abstract float getStartX();

    protected abstract float getStartY();

    protected abstract float getEndX();

    protected abstract float getEndY();

    protected abstract void setStartX(float x);

    protected abstract void setStartY(float y);

    protected abstract void setEndX(float x);

    protected abstract void setEndY(float y);

    public abstract void updateLayout();

    @Override
    public void setCount(int d) {
        startPointIndex = d;
    }

    /**
     * Puts the line ends on the current connection points of linked shapes, carrying the start
     * offset over to the other end of a shape that is being moved. It then moves the handles,
     * clears the offsets and refreshes owner. Grouped owners are left unchanged.
     */
    public void relinkShape(EditableObject owner, EditableObject param){
        // 重构调整值
        if( owner.getParentGroup() != null ){
            return;
        }

        float dx1 = getStartX(), dy1 = getStartY(), dx2 = getEndX(), dy2 = getEndY();
        // 首先还原连接图形和线始末的偏移量
        EditableObject shape1 = this.getRenderer(), shape2 = this.getEditorRenderer();
        boolean isSameParent = false;
        if(shape1 != null){
            GroupShape2 parent = CanvasLayout.findContainerFrame(shape1);
            // Uses fromIndex directly, so it must be a valid connection index whenever a start
            // shape is set.
            com.android.a.a.d.n point1 = shape1.getConnectPoints()[fromIndex];
            dx1 = (float) point1.a();
            dy1 = (float) point1.b();

            // When param is the start shape or its container frame, the end is shifted by the
            // start offset: with an offset of (5, 0) the end moves 5 along getEndX.
            if(param == shape1 || parent == param){
                dx2 += startOffsetX;
                dy2 += startOffsetY;
                isSameParent = true;
            }
        }
        if(shape2 != null) {
            GroupShape2 parent = CanvasLayout.findContainerFrame(shape2);
            com.android.a.a.d.n point2 = shape2.getConnectPoints()[toIndex];
            dx2 = (float) point2.a();
            dy2 = (float) point2.b();

            // The start is shifted only when the start shape did not already match, so the offset
            // is applied once.
            if((param == shape2 || parent == param)
                    && !isSameParent){
                dx1 += startOffsetX;
                dy1 += startOffsetY;
            }
        }

        setStartX(dx1);
        setStartY(dy1);
        setEndX(dx2);
        setEndY(dy2);

        // 判断是否需要始末各自偏移量了
        this.needsUpdate = false;
        if(shape1 != null && shape2 != null) {
            // 首先查看当前图形是否都可见
            boolean isVisible1;
            // A hidden shape uses its group's container frame visibility when grouped. When not
            // grouped, the owning canvas visibility is used only if that canvas is param. A
            // visible shape counts as visible unless its connection point at fromIndex is marked
            // hidden.
            if (!shape1.isVisible()) {
                EditableObject visibilityCheckShape = shape1;
                boolean hasGroup = false;
                if (shape1.getParentGroup() != null) {
                    hasGroup = true;
                    visibilityCheckShape = CanvasLayout.findContainerFrame(shape1);
                }
                isVisible1 = visibilityCheckShape.isVisible();
                if (!hasGroup) {
                    ObjectContainer container = CanvasLayout.findOwningCanvas(shape1);
                    if (container != null && container == param) {
                        isVisible1 = container.isVisible();
                    }
                }
            } else {
                isVisible1 = !shape1.getAdjustValues().isHidden(fromIndex);
            }
            // 查看
            boolean isVisible2;
            if (!shape2.isVisible()) {
                EditableObject visibilityCheckShape = shape2;
                boolean hasGroup = false;
                if (shape2.getParentGroup() != null) {
                    hasGroup = true;
                    visibilityCheckShape = CanvasLayout.findContainerFrame(shape2);
                }
                isVisible2 = visibilityCheckShape.isVisible();
                if (!hasGroup) {
                    ObjectContainer container = CanvasLayout.findOwningCanvas(shape2);
                    if (container != null && container == param) {
                        isVisible2 = container.isVisible();
                    }
                }
            } else {
                isVisible2 = !shape2.getAdjustValues().isHidden(toIndex);
            }
            needsUpdate = flipped ? isVisible1 ^ isVisible2 : true;

            if(shape1.getDragState() != 0 || shape2.getDragState() != 0){
                needsUpdate = true;
            }

            // 两端都可见且首尾未调换时不需要更新
            if(!flipped && isVisible1 && isVisible2){
                needsUpdate = false;
            }
        }

        // 调整点的偏移量最后
        int count = this.handleCache == null ? 0 : this.handleCache.length;
        for (int index = 0; index < count; index ++) {
            handleCache[index].a(handleCache[index].a() + startOffsetX , handleCache[index].b() + startOffsetY);
        }

        setUpdatable(true);

        // The return value is not used; the call runs after the update flag is set.
        getRenderShape();

        this.startOffsetX = 0;
        this.startOffsetY = 0;
        this.startDx = 0; this.startDy = 0;
        this.endDx = 0; this.endDy = 0;

        owner.invalidate();

        // 更新翻转信息
         if( owner.getParentGroup() == null ){
             // Flip flags follow the new bounds only for an ungrouped owner.
             adjustFlips(owner);
         }

         owner.setType( getType() );

         owner.setChanged(true);

        LayoutHelper.refresh( owner );
    }

    /**
     * A line whose left bound is greater than its right is flipped horizontally, for example left
     * 50 and right 10; the same holds for top and bottom.
     */
    public void adjustFlips(EditableObject owner) {
        owner.setFlipHorizontal(boundLeft > boundRight);
        owner.setFlipVertical(boundTop > boundBottom);
    }

    @Override
    public void setIndexValue(int index) {
        endPointIndex = index;
    }

    @Override
    public int getIndex() {
        return fromIndex;
    }

    @Override
    public int getOrder() {
        return toIndex;
    }

    /**
     * 更新线起始和终点的点位置，并设置调整点的偏移量
     * @param owner
     */
    public void relinkPoints(EditableObject owner){
         // 获取当前图形的始末的信息
         EditableObject shape1 = this.getRenderer(), shape2 = this.getEditorRenderer();

        // 找到共同拥有的分级图形，递归查找
        GroupShape2 common = null;
        EditableObject container1 = null, container2 = null;
        // Walks shape1's ancestors up to the owner's group, then shape2's ancestors up to that
        // group; common is null unless both reach it.
        if( owner.getParentGroup() != null && shape1 != null && shape2 != null ){
            GroupShape2 group1 = (GroupShape2) owner.getParentGroup();

            GroupShape2 container = (GroupShape2) shape1.getParentGroup();
            while(container != null){
                // 是owner所在的group
                if( container == group1 ){
                    break;
                }
                container = (GroupShape2) container.getParentGroup();
            }
            // shape1 的 group
            GroupShape2 common2 = container;
            container = (GroupShape2) shape2.getParentGroup();
            while( container != null ){
                if( container == common2 ) break;
                container = (GroupShape2) container.getParentGroup();
            }

            common = container;
            if( common != null ){
                // 去除group的关系
                // shape1 的上层
                container1 = shape1;
                // Climbs from each shape to its ancestor whose parent is common, the child that is
                // detached.
                while( container1 != null ){
                    if( container1.getParent() == common ){
                        break;
                    }
                    container1 = (EditableObject) container1.getParent();
                }
                container1.setParent(null);

               container2 = shape2;
               if( shape1 != shape2 ){
                   while( container2 != null ){
                       if( container2.getParent() == common ){
                           break;
                       }
                       container2 = (EditableObject) container2.getParent();
                   }
                   if( container2 != null )
                   container2.setParent(null);
               }
            }
        }

        float dx1 = getStartX(), dy1 = getStartY(), dx2 = getEndX(), dy2 = getEndY();
        double dx3, dy3;

        boolean isRelinked = false;
        if(shape1 != null && shape1.getConnectPoints() != null) {
            com.android.a.a.d.n point1 = shape1.getConnectPoints()[fromIndex];

            if(shape2 != null) {
                // 起点位置未变
                if(Math.abs(point1.a() - dx1) < 1.0d && Math.abs(point1.b() - dy1) < 1.0d){
                    // 终点位置也未变
                    com.android.a.a.d.n point2 = shape2.getConnectPoints()[toIndex];
                    if(Math.abs(point2.a() - dx2) < 1.0d && Math.abs(point2.b() - dy2) < 1.0d){
                        if( common != null ){
                            container1.setParent(common);
                            if( container2 != null )
                            container2.setParent(common);
                        }
                        // 线的始末点位置还是一样的，不用更新
                        return;
                    }
                }

                // 重置线位置就好
                com.android.a.a.d.n  p = shape1.getConnectPoints()[fromIndex];
                // With both ends linked they are placed on their connection points, the handles
                // stay where they are and needsUpdate is set.
                setStartX((float) p.a());
                setStartY((float) p.b());

                p = shape2.getConnectPoints()[toIndex];
                setEndX((float) p.a());
                setEndY((float) p.b());
                this.needsUpdate = true;
            }else {
                // 只有起点连接
                if(Math.abs(point1.a() - dx1) < 1.0d && Math.abs(point1.b() - dy1) < 1.0d){
                    return;
                }
                // 计算偏移量，并重设调整点
                dx3 = point1.a() - dx1;
                dy3 = point1.b() - dy1;

                setStartX((float) point1.a());
                setStartY((float) point1.b());

                setEndX(getEndX() + (float) dx3);
                setEndY(getEndY() + (float) dy3);
                this.needsUpdate = false;

                int l = this.handleCache.length;
                for (int i = 0; i < l; i ++) {
                    this.handleCache[i].a(this.handleCache[i].a() + (float) dx3, this.handleCache[i].b() + (float) dy3);
                }
                // The start offset is cleared only when the shape is not being dragged.
                if(shape1.getDragState() == 0){
                    this.startOffsetX = 0;
                    this.startOffsetY = 0;
                }
            }
            isRelinked = true;
        }else if(shape2 != null && shape2.getConnectPoints() != null){
             com.android.a.a.d.n point2 = shape2.getConnectPoints()[toIndex];
             // 只有终点连接
            if(Math.abs(point2.a() - dx2) < 1.0d && Math.abs(point2.b() - dy2) < 1.0d){
                return;
            }
            // With only the end linked, the end is placed on its point and the start and handles
            // move by the same difference.
            setEndX((float) point2.a());
            setEndY((float) point2.b());

            dx3 = point2.a() - dx2;
            dy3 = point2.b() - dy2;

            setStartX(getStartX() + (float) dx3);
            setStartY(getStartY() + (float) dy3);
            needsUpdate = false;

                // 移动调整点位置
            int l = this.handleCache != null ? this.handleCache.length : 0;
            for (int i = 0; i < l; i ++) {
                this.handleCache[i].a(this.handleCache[i].a() + (float) dx3, this.handleCache[i].b() + (float) dy3);
            }
            if(shape2.getDragState() == 0){
                this.startOffsetX = 0;
                this.startOffsetY = 0;
            }

            isRelinked = true;
        }

        // Owner refresh follows only after an end actually moved.
        if(isRelinked){
            setUpdatable(true);

            getRenderShape();

            owner.invalidate();

            if( owner.getParentGroup() == null ){
                 owner.setFlipHorizontal(boundLeft > boundRight);
                 owner.setFlipVertical(boundTop > boundBottom);
            }

             owner.setType( getType() );

             owner.setChanged(true);

            LayoutHelper.refresh( owner );
        }

        // 最后整改容器的组合情况
        if (common != null) {
            container1.setParent(common);

            if (container2 != null) {
                container2.setParent(common);
            }
        }
   }
    
    /**
     * Clears only the start offset; the deltas are cleared elsewhere.
     */
    public void clearOffsets(){
        startOffsetX = 0;
        startOffsetY = 0;
    }

//======================================================================================================================
//  . . . 基类方法继承
//======================================================================================================================

    @Override
    public DoorsObject clone(DoorsRecord sourceRecord, int sourceIndex, DoorsRecord destRecord, int destIndex, int length) {
        ConnectorShape shape = (ConnectorShape) super.clone(sourceRecord, sourceIndex, destRecord, destIndex, length);
        shape.startShape = null;
        shape.endShape = null;
        return shape;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Drops the end-shape references after the superclass release.
     */
    @Override
    public void release() {
        super.release();
        startShape = null;
        endShape = null;
    }

    @Override
    public byte[] getBytes(DoorsRecord record, int flags) {
        ByteBuf buffer = new ByteBuf();
        byte[] superBytes = super.getBytes(record, flags);
        if (superBytes != null) {
            buffer.writeBytes(superBytes);
        }

        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, startLinkId);

        buffer.reserve(4);
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, endLinkId);
        return buffer.toByteArray();
    }

    /** Reallocates the handle points and adjust values for length handles. */
    public abstract void allocatePoints(int length);
}
