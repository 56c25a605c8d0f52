/*
 * Keeps a group shape's bounds in step with its children, whose ids are held in an int array.
 * updateLayout recomputes the bounds from the union of the child bounds, but only when needsLayout
 * is set. getPaintBounds and getBounds3 run it before they answer, and refreshMembers and
 * setVisibleFlag3(true) set the flag again. Ungrouping through getSubGroup rotates and mirrors
 * each child into page coordinates before the id array is cleared. Calls such as setAngle,
 * appendIndex, applyOrder, setFlagAV and setLocked2 are passed on to the children.
 */
package emo.drawing.shape;

import com.android.a.a.ac;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.commonkit.ShapeUtils2;
import app.doors.DoorsRecord;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectRotator;
import emo.elbow.ElbowConnector;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;

public class GroupShape2 extends GroupShape
{
    /**
     * Set when the bounds must be taken again from the children. updateLayout clears it before it
     * does the work, and dispose clears it so that later layout calls return early.
     */
    transient boolean needsLayout;

    transient boolean layoutEnabled = true;

    public GroupShape2()
    {
        needsLayout = true;
    }
    /**
     * 创建组合对象
     * @param obj 容器对象
     */
    public GroupShape2(DoorsRecord obj, int count) {
        // Type 22 matches getShapeType. The id array starts with count zero ids.
        super(obj, 22, 1);
        needsLayout = true;
        setChildIds(new int[count]);
        setMode(0);
    }
    /**
     * 创建组合对象
     * @param obj 容器对象
     */
    public GroupShape2(DoorsRecord obj, int count, EditorController ctrl) {
        super(obj, 22, 1, ctrl);
        needsLayout = true;
        setChildIds(new int[count]);
        setMode(0);
    }

    // 将各子对象绕组合中心按组合的角度旋转
    private void rotateChildren()
    {
        // The centre is the frame origin plus half its size, with d() as the width and c() as the
        // height. For example, a=0, b=0, d=100 and c=50 give a centre of (50, 25).
        com.android.a.a.d.p gRect = getFramePoints();
        double centerX = gRect.a() + gRect.d()/2;
        double centerY = gRect.b() + gRect.c()/2;
        float angle = baseline();
        double radians= (angle * Math.PI) / 180;
        double cos =  Math.cos(radians);
        double sin =  Math.sin(radians);
        children2 = getChildren();
        int len = children2.length;

        for (int i=0;i<len;i++)
        {
            float left = children2[i].getLeft();
            float top = children2[i].getTop();
            float right = children2[i].getLeftEdge();
            float bottom = children2[i].getRightEdge();
            // Each child's centre is rotated about the group centre while its half-size is kept.
            // At 90 degrees, cos is 0 and sin is 1, so a centre 10 to the right of the group
            // centre moves to 10 below it.
            double ox = (left + right) / 2;
            double oy = (top + bottom) / 2;
            double rotx = (ox - centerX) * cos - (oy - centerY) * sin + centerX;
            double roty = (ox - centerX) * sin + (oy - centerY) * cos + centerY;
            double halfWidth = (right - left)/2;
            double halfHeight = (bottom - top)/2;
            left =  (float)(rotx - halfWidth);
            top = (float)(roty - halfHeight);
            right =  (float)(rotx + halfWidth);
            bottom = (float)(roty + halfHeight);
            // adjustBounds takes a delta for each edge, so the new edge minus the current edge is
            // passed, with handler 0.
            children2[i].adjustBounds(left - children2[i].getLeft(),top - children2[i].getTop()
                    ,right -  children2[i].getLeftEdge(), bottom - children2[i].getRightEdge(),0 );
            // Ordinary children add the group angle to their own. Special-type children hold an
            // elbow connector: if it is bound to a start or end target, its two corners are
            // rotated about its own centre instead of being given an angle.
            if (!ShapeUtils2.isSpecialType( children2[i].getState() ,false) )
                children2[i].setScale( children2[i].baseline() + angle );
            else
            {
                ElbowConnector obj= (ElbowConnector)children2[i].getPaintBounds();
                if (obj.getStartTarget() != null || obj.getEndTarget() != null)
                {
                    ox = (left + right) / 2;
                    oy = (top + bottom) / 2;
                    double x11 = left - ox, y11 = top - oy;
                    float lx = (float) (ox + x11 * cos - y11 * sin);
                    float ly = (float) (oy + y11 * cos + x11 * sin);
                    x11 = right - ox; y11 = bottom - oy;
                    float rx = (float) (ox + x11 * cos - y11 * sin);
                    float ry = (float) (oy + y11 * cos + x11 * sin);
                    children2[i].adjustBounds(lx - left , ly - top , rx - right , ry - bottom,0);
                }
                else
                    children2[i].setScale( children2[i].baseline() + angle );
            }
            children2[i].setValue(null);
        }
    }

    @Override
    public emo.elbow.ShapeObject getPaintBounds() {
        // The layout runs first, so the type-26 bounds object fetched at the model index holds
        // current values. That object is also what updateLayout writes into.
        updateLayout();
        return (emo.elbow.ShapeObject) documentRef.getObject(26, getModelIndex());
    }
    /**
     * 获取组合的阴影
     * @return 阴影点数组
     */
    @Override
    public com.android.a.a.d.n[] getShadowPoints() {
        // This takes two passes. The first sums each child's shadow point count to size the array,
        // and the second copies the points in child order, with a null shadow adding nothing. For
        // example, counts of 4, null and 3 give 7 points, and the third child's points start at
        // offset 4.
        EditableObject[] children = getChildren2();
        if (children == null) {
            return new com.android.a.a.ac[]{new com.android.a.a.ac(0,0)};
        }
        int n = 0;
        for (int j = 0; j < children.length; j++) {
            com.android.a.a.d.n[] shadow = children[j].getShadowPoints();
            n += (shadow != null)? shadow.length : 0;
        }
        com.android.a.a.d.n.a[] points = new com.android.a.a.d.n.a[n];
        int off = 0;
        for (int i = 0; i < children.length; i++) {
            com.android.a.a.d.n[] shadow = children[i].getShadowPoints();
            n = (shadow != null)? shadow.length : 0;
            if (shadow != null)
                System.arraycopy(shadow, 0, points, off, n);
            off += n;
        }
        return points;
    }

    /**
     * 将各子对象的目标设为本组合
     */
    public void unbindChildren() {
        // Each id is looked up among the sheet's type-49 objects. setRotationAngle calls this once
        // a real id is assigned.
        int[] ids = getPointArray();
        if (ids == null)
            return;
        for (int i = 0; i < ids.length; i++) {
            EditableObject obj = (EditableObject)
                    getSheetRef().getObject(49, ids[i]);
            obj.setTarget(this);
        }
    }
    // 根据子对象重新计算组合的边界
    public void updateLayout() {
        // Recomputes the group bounds as the union of the children's bounds. It does nothing while
        // the group or a child is being saved (between adjustBeforeSave and adjustAfterSave), or
        // if the group is disposed, is not marked for layout, or is dirty or animating.
        if (hasEmptyChildren()) {
            return;
        }
        if (super.isDisposed() || !needsLayout || dirty || isAnimating()) {
            return;
        }
        // The flag is cleared before getPaintBounds is called below, so that call's own trip back
        // into updateLayout returns at the needsLayout check instead of recursing. If the union
        // below is null, the old bounds stay and another layout needs the flag set again.
        needsLayout = false;
        com.android.a.a.d.p r6 = ShapeUtils2.unionBounds(getChildren());
        if (r6 == null) {
            return;
        }
        // The origin and size come from the union rectangle, with d() as the width and c() as the
        // height, as in rotateChildren.
        originX = (float)r6.a();
        originY = (float)r6.b();
        offsetX = (float)r6.d();
        offsetY = (float)r6.c();
        float x1, x2, y1, y2;
        // A horizontal flip swaps the x values written as top-left and bottom-right. For example,
        // origin 10 and width 40 give x1=50 and x2=10.
        if (isFlagH()) {
            x1 = originX + offsetX;
            x2 = originX;
        } else {
            x1 = originX;
            x2 = originX + offsetX;
        }
        if (isFlagI()) {
            y1 = originY + offsetY;
            y2 = originY;
        } else {
            y1 = originY;
            y2 = originY + offsetY;
        }
        emo.elbow.ShapeObject gb = getPaintBounds();
        gb.setTopLeft(x1, y1);
        gb.setBottomRight(x2, y2);
        gb.setFlipX(isFlagH());
        gb.setFlipY(isFlagI());

        float bx, by;
        if (anchor == null) {
            bx = by = 0;
        }
        else {
            bx = (float)anchor.a();
            by = (float)anchor.b();
        }
        // The paint bounds above are written in absolute coordinates. Only after that is the
        // stored origin made relative to the anchor, when an anchor exists.
        originX -= bx;
        originY -= by;

        // The helper refresh runs only for an editable group with no attachment.
        if (editable && attachment == null) {
            LayoutHelper.refresh(this);
        }
    }
    @Override
    public int getShapeType() {
        return 22;
    }
    @Override
    public void setAngle(float angle) {
        super.setAngle(angle);
        EditableObject[] children = getChildren2();
        if (children != null) {
            for (int i = children.length - 1; i >= 0; i--) {
                // Each child's frame is marked changed so that it reflects the new group angle.
                // Children without a frame are skipped.
                if ( ((ShapeObject)children[i]).frame != null)
                {
                    ((ShapeObject)children[i]).frame.setChanged(true);
                }
            }
        }
    }

    /**
     * 新对象加入
     */
    @Override
    public void onChildrenChanged(EditableObject[] paints) {
        if (paints!=null) {
            //根据要加入的绘图对象数量重新分配新数组的大小
            int[] prevIds = getPointArray();
            int oldSize = (prevIds != null) ? prevIds.length : 0;
            int newSize = paints.length;
            // The new array copies the existing ids and leaves newSize zero slots at the end,
            // which attachChildren fills from oldSize. For example, 3 existing ids and 2 new
            // children give 5 slots, with the new ids written at 3 and 4.
            int[] newIds = new int[oldSize + newSize];
            if (oldSize != 0)
                System.arraycopy(prevIds, 0, newIds, 0, oldSize);
            setAdjustValues(newIds, true);
            for (int j = 0; j < newSize; j++) {
                // An attribute value of -1 marks a child that is not yet in the document. It is
                // added as type 49, and the position returned is passed to setRotationAngle.
                if (paints[j].getAttrValue() == -1) {
                    int npos = documentRef.addObject(49, paints[j]);
                    paints[j].setRotationAngle(npos);
                }
            }
            attachChildren(paints, oldSize);
            invalidate();
        }
    }

    /**
     * 设置子对象
     */
    public void attachChildren(EditableObject[] paints, int offset) {
        // The array from getPointArray must already have room for offset plus paints.length
        // entries, which onChildrenChanged ensures by storing the enlarged array first.
        int[] ids = getPointArray();
        for (int i=0,j=paints.length; i<j; i++) {
            ids[i + offset] = paints[i].getAttrValue();
            paints[i].setTarget(this);
            paints[i].commitOffset();
        }
        setAdjustValues(ids, true);
    }

    @Override
    public void adjustBounds(float dx, float dy, float cx, float cy, int handler) {
        // The children are resized against the current frame before the group's own bounds change.
        // The group itself always uses handler 2, whatever handler was passed.
        refreshLayout().resizeChildren(this, getFramePoints(), getChildren(), dx, dy, cx, cy, handler);
        super.adjustBounds(dx,dy,cx,cy,2);
    }

    /**
     * 解除子对象与本组合的关联
     */
    @Override
    public void computeFlags() {
        // Children whose target is exactly an ObjectContainer keep it, and every other target is
        // cleared. The id array is then dropped.
        EditableObject[] children = getChildren();
        for (int i=0; i<children.length; i++) {
            EditableObject target = (EditableObject )children[i].getTarget();
            if (target != null && target.getClass()!= ObjectContainer.class)
                children[i].setTarget(null);
        }
        setChildIds((int[])null);
        invalidate();
    }

    @Override
    public void dispose() {
        // The flag is cleared before the superclass disposes, so updateLayout does nothing
        // afterwards.
        needsLayout = false;
        super.dispose();
    }

    @Override
    public void setRotationAngle(int id) {
        super.setRotationAngle(id);
        // An id of -1 means the group has no document position, so the children are only bound to
        // this group once a real id is set.
        if (id != -1) {
            unbindChildren();
        }
    }
    /**
     * 应用排序id
     * @param id 排序id
     */
    @Override
    public void applyOrder(int id) {
        // Nothing is forwarded while animating. The id goes to each child, and the superclass
        // method is not called.
        if (!animating) {
            EditableObject[] children = getChildren();
            if (children != null && children.length> 0) {
                for (int i = 0; i < children.length; i++) {
                    children[i].applyOrder(id);
                }
            }
        }
    }

    @Override
    public void appendIndex(int id) {
        super.appendIndex(id);
        // The cached children2 field is refreshed before the id is passed to each child.
        children2 = getChildren();
        for (int i = children2.length - 1; i >= 0; i--) {
            children2[i].appendIndex(id);
        }
    }

    @Override
    public int getDoorsObjectType() {
        return 0x1b2000;
    }
    @Override
    public int getInternalType() {
        return 0x1b2000;
    }
    @Override
    public void setFlagAV(boolean set){
        EditableObject [] gos = getChildren2();
        if(gos!=null){
            for(int i=0;i< gos.length;i++){
                gos[i].setFlagAV(set);
            }
        }
    }

    @Override
    public com.android.a.a.d.p.b getBounds3(boolean include) {
        updateLayout();
        return super.getBounds3(include);
    }

    @Override
    public void setVisibleFlag3(boolean set) {
        // The visibility flag doubles as the layout request. A true value marks the group changed,
        // and children for which isArrowShape holds are cast to GroupShape2 and given the same
        // value.
        needsLayout = set;
        if (needsLayout)
            markChanged(true);
        EditableObject[] children = getChildren();
        if (children != null) {
            for (int i = children.length-1; i >= 0; i--) {
                if (children[i].isArrowShape()) {
                    ((GroupShape2)children[i]).setVisibleFlag3(set);
                }
            }
        }
    }

    @Override
    public void setLocked2(boolean flag1) {
        super.setLocked2(flag1);
        // Only unlocking is passed down, and only to children for which isArrowShape holds.
        if (!flag1) {
            EditableObject[] gobjs = getChildren();
            if (gobjs != null) {
                for (int i = gobjs.length - 1; i >= 0; i--) {
                    if (gobjs[i].isArrowShape()) {
                        gobjs[i].setLocked2(flag1);
                    }
                }
            }
        }
    }
    /**
     * 拆分组合并返回其直系子对象
     * @return 子对象
     */
    @Override
    public EditableObject[] getSubGroup(){
        EditableObject cld[] = getChildren();
        if(cld!=null){
            boolean x = isFlagH();
            boolean y = isFlagI();
            // The flip flags are read first, and rotateChildren then moves the children into page
            // coordinates. Type-21 children are mirrored about the centre. The others have their
            // flips toggled through setAutoFit and setVisibleFlag and their paint bounds reset.
            rotateChildren();
            for(int i=0;i<cld.length;i++){
                cld[i].setVisibleFlag3(true);
                if(cld[i].getShapeType() == 21)
                    ObjectRotator.mirrorAcrossCenter(cld[i], x, y);
                else{
                    if(x)
                        cld[i].setAutoFit(!cld[i].isFlagH());
                    if(y)
                        cld[i].setVisibleFlag(!cld[i].isFlagI());
                    cld[i].getPaintBounds().onReset();
                }
                LayoutHelper.refresh(cld[i]);
                cld[i].setLayoutType(getLayoutType());
            }
            // In a second pass, elbow connectors bound to neither target take the group's angle
            // through setScale.
            for (int i=0; i<cld.length; i++)
            {
                if (cld[i].getPaintBounds() instanceof ElbowConnector)
                {
                    ElbowConnector obj= (ElbowConnector)cld[i].getPaintBounds();
                    if (obj.getStartTarget() == null && obj.getEndTarget() == null)
                        cld[i].setScale(baseline() );
                }
            }
        }
        // The ids are cleared and the group invalidated even when there were no children. In that
        // case the result is null.
        setChildIds((int[])null);
        invalidate();
        return cld;
    }
    @Override
    public String getName() {
        // A null name or a locked group always yields the fixed default name, and that name
        // replaces the stored one.
        if (name == null || isLocked()) {
            name = "组合";
        }
        return name;
    }

    /** A member joined or left the group's linked list: the group's bounds are taken again. */
    public void refreshMembers() {
        needsLayout = true;
        updateLayout();
    }

    /** The rotation of the group plus that of every group it lies in, in degrees. */
    public float getTotalRotation() {
        float total = getRotation();
        // The walk climbs getBoundEditor until it reaches something that is not a ShapeObject.
        for (Object parent = getBoundEditor(); parent instanceof ShapeObject; parent = ((ShapeObject) parent).getBoundEditor()) {
            total += ((ShapeObject) parent).getRotation();
        }
        // The remainder keeps the magnitude below 360, and a negative sum stays negative. For
        // example, 200 plus 250 gives 90.
        return total % 360.0f;
    }
}
