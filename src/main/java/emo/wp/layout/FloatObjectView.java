/*
 * Wraps one floating editable object as a layout item. It keeps the parent view, row and col keys,
 * hidden and invalidate flags, stored x and y, and a cached bounds rectangle. getObjBounds refills
 * that rectangle through WPShapeUtil.getRealRect whenever its c or d field is zero. setInvalidate
 * and dolayout zero those fields to force a refill. dolayout relays out the text root views tied
 * to the object and asks the hosting view to recalc the text box when a span policy reports
 * growth. paint reattaches text roots to suitable ancestors before handing drawing to
 * WPShapeUtil.paintAutoShape.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import emo.commonkit.ShapeUtils;
import emo.commonkit.font.FontGraphics;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.ObjectContainer;
import emo.shape.TextArtShape;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.doc.model.Document2;
import emo.api.doc.layout.ShapeAnchor;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseView;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AuxSheetUtil;

/**
 * 浮动对象在文档的布局对象。
 */
public final class FloatObjectView extends BaseView implements LayoutItem, ShapeAnchor {

    /**
     * Set by setObject and cleared by dispose; getInfo, getTransform, getObjBounds and the
     * coordinate methods dereference it without a null check, so it must be set before they run.
     */
    private EditableObject editable; // 浮动对象。
    private LayoutView parent; // 父视图。
    /**
     * Changed only through setInvalidate, where any change of value also zeroes the cached bounds
     * size.
     */
    private boolean invalidate; // 是否合法的布局对象。
    private byte relativeDiff; // 相对于底部基槽线的偏差。
    private boolean hidden; // 对象是否隐藏。
    private int col; // 对象的列值。
    /**
     * Row and col together are the aux-sheet key that isAlive looks up; col is also searched for
     * in the array stored at aux cell (77, 1).
     */
    private int row;
    /**
     * Source of every getChildView overload; while it is null those return null and dolayout's
     * non-container branch returns at once.
     */
    private TextObject textObject; // 对象的在文本视图的属性。

    /**
     * Lazily created cache: a zero in field c or d means not yet computed, so getObjBounds
     * refetches it, while dolayout and setInvalidate zero those fields to force that.
     */
    private com.android.a.a.d.p.b bounds; // 对象的边界。
    /**
     * Stored layout position, written by setLocation, setX/setY and an unlocking setInvalidate;
     * the no-argument getX()/getY() return these, while getX(boolean)/getY(boolean) query the
     * object instead.
     */
    private float x, y;

    /**
     * 返回布局对象对应的真实对象。
     */
    public EditableObject getFloatObject() {
        return editable;
    }

    /**
     * 移动对象。
     * @param move 移动量；
     * @param mode 移动属性。
     */
    public void applyTransform(com.android.a.a.d.n move, int mode, boolean force) {
        // Only the forced path passes mode on, to alignTo; the plain path ignores mode and just
        // sets the offset.
        if (force) {
            getFloatObject().alignTo(move, mode, force); // 强行移动。
        } else {
            getFloatObject().setOffset(move); // 普通移动。
        }
    }

    /**
     * 设置对象的文本对象。
     */
    public void setTextObject(TextObject textObject) {
        this.textObject = textObject;
    }

    /**
     * 销毁。
     */
    @Override
    public void dispose() {
        // After this, getContainer and getRoot return null because the parent is gone; textObject
        // is kept.
        editable = null;
        bounds = null;
        parent = null;
    }

    /**
     * 如果是文本对象，则判断其视图是否发生改变，发生改变则重新布局。
     */
    @Override
    public LayoutView dolayout(float entireWidth, float leftSpace,
        float maxWidth, float maxHeight, LayoutEngine layoutEngine) {
        FlowRootView rview = null;
        // A type-21 object is treated as a container: each current child of type 7 or 1 whose
        // editor is a TextObject has its own root relaid. Any other object uses the root from
        // getChildView.
        if (editable != null && editable.getObjectType() == 21) {
            EditableObject[] eobjs = ((ObjectContainer) editable).getCurrentObjects();
            int count = eobjs != null ? eobjs.length : 0;
            for (int i = 0; i < count; i++) {
                if (eobjs[i] == null
                    || (eobjs[i].getObjectType() != 7 && eobjs[i].getObjectType() != 1)) {
                    continue;
                }

                SolidObjectEditor obj = eobjs[i].getEditor();
                if (!(obj instanceof TextObject)) {
                    continue;
                }
                rview = ((TextObject) obj).getView();
                // Only a root that is the first or the last page is relaid; a root that is neither
                // is skipped.
                if (rview == null || (!rview.isFirstPage() && !rview.isLastPage())) {
                    continue;
                }

                // The content size is captured before layoutAll so the change can be measured
                // afterwards; r is the same object as the cached bounds.
                com.android.a.a.d.p.b r = getObjBounds();
                float oldw = rview.getContentWidth();
                float oldh = rview.getContentHeight();
                rview.layoutAll();
                byte lloc = 0;
                float w = rview.getLayoutSpanPolicy(lloc);
                // The span policy at location 0 decides the width change: with policy 1 or 2, a
                // content width of 100 before and 120 after gives w = 20. Any other policy gives
                // 0, so that direction cannot trigger a recalc.
                w = (w == 2 || w == 1) ? (rview.getContentWidth() - oldw) : 0;
                lloc = 1;
                float h = rview.getLayoutSpanPolicy(lloc);
                h = (h == 2 || h == 1) ? (rview.getContentHeight() - oldh) : 0;
                // A nonzero change in either direction makes the hosting view recalc the text box.
                // Zeroing r.c then makes the next getObjBounds call refetch the rectangle.
                if (w != 0 || h != 0) {
                    STWord wp = (STWord) getContainer();
                    if (wp != null) {
                        wp.getMediator().getView().recalcTextBox(editable, 0);
                        // 重新计算了文档对象，所有位置要全部重新设置。
                        r.c = 0;
                    }
                }
            }
        } else {
            // Same relayout as the container branch, but for the single root of the attached
            // TextObject.
            rview = (FlowRootView) getChildView();
            if (rview == null || (!rview.isFirstPage() && !rview.isLastPage())) {
                // Both exits return null: the method relays out in place and never produces a
                // replacement view.
                return null;
            }

            com.android.a.a.d.p.b r = getObjBounds();
            float oldw = rview.getContentWidth();
            float oldh = rview.getContentHeight();
            rview.layoutAll();
            byte lloc = 0;
            float w = rview.getLayoutSpanPolicy(lloc);
            w = (w == 2 || w == 1) ? (rview.getContentWidth() - oldw) : 0;
            lloc = 1;
            float h = rview.getLayoutSpanPolicy(lloc);
            h = (h == 2 || h == 1) ? (rview.getContentHeight() - oldh) : 0;
            if (w != 0 || h != 0) {
                STWord wp = (STWord) getContainer();
                if (wp != null) {
                    wp.getMediator().getView().recalcTextBox(editable, 0);
                    // 重新计算了文档对象，所有位置要全部重新设置。
                    r.c = 0;
                }
            }
        }
        return null;
    }

    /**
     * 判断两个浮动对象是否是同一对象。
     */
    @Override
    public boolean equals(Object obj) {
        // Two views are equal when they wrap the identical object instance, compared by reference
        // and not with equals.
        return this == obj || obj instanceof FloatObjectView && ((FloatObjectView)obj).getObject() == editable;
    }

    /**
     * 获得文本对象的根视图。
     */
    @Override
    public LayoutView getChildView() {
        // All three overloads ignore offset and isStart and return the same simple root.
        return textObject == null ? null : textObject.getSimpleRoot();
    }

    /**
     * 获得文本对象的根视图。
     */
    @Override
    public LayoutView getChildView(long offset) {
        return textObject == null ? null : textObject.getSimpleRoot();
    }

    /**
     * 获得文本对象的根视图。
     */
    @Override
    public LayoutView getChildView(long offset, boolean isStart) {
        return textObject == null ? null : textObject.getSimpleRoot();
    }

    /**
     * 获得布局对象在文档的列值。
     */
    @Override
    public int getCol() {
        return col;
    }

    /**
     * 获得文档出口。
     */
    @Override
    public View getContainer() {
        return parent != null ? parent.getContainer() : null;
    }

    /**
     * 获得布局对象的终止位置。
     */
    @Override
    public long getEndOffset(Document2 doc) {
        // 返回浮动对象位置的终止位置。
        return doc.getPosition(getInfo().getPositionID());
    }

    /**
     * 获取布局高度。
     */
    @Override
    public float getHeight() {
        // Reads field d of getObjBounds, so asking for the height can itself trigger a
        // recomputation of the bounds.
        return getObjBounds().d;
    }

    /**
     * 获取显示属性。
     */
    @Override
    public LayoutInfo getInfo() {
        // 获取对应的属性。
        return getFloatObject().getLayoutInfo();
    }

    /**
     * 拿到对象的边框。
     */
    @Override
    public com.android.a.a.d.p.b getObjBounds() {
        // Creates the rectangle on first use; later calls reuse the same instance.
        if (bounds == null) {
            bounds = new com.android.a.a.d.p.b();
        }
        // 当对象没有布局时，调整对象的布局对象坐标。
        if (bounds.c == 0f || bounds.d == 0f) {
            bounds = WPShapeUtil.getRealRect(getFloatObject(), bounds);
            // Any field still zero after the refetch is forced to 1, so a degenerate object still
            // reports 1 and is not recomputed on every call.
            bounds.c = bounds.c == 0 ? 1 : bounds.c;
            bounds.d = bounds.d != 0 ? bounds.d : 1;
        }

        return bounds;
    }

    /**
     * 得到浮动对象实际偏移空白。
     * @param loc 位置。
     */
    @Override
    public float getObjViewMargin(byte loc) {
        // Returns 0 for every loc value.
        return 0;
    }

    /**
     * 获取对应的真实对象。
     */
    @Override
    public Object getObject() {
        return getFloatObject();
    }

    /**
     * 拿到父视图。
     */
    @Override
    public LayoutView getParent() {
        return parent;
    }

    /**
     * 得到布局对象相对基线的偏移量。
     */
    @Override
    public byte getRelativeDiff() {
        return relativeDiff;
    }

    /**
     * 获得对象的根节点。
     */
    @Override
    public RootView getRoot() {
        LayoutView parent = getParent();
        return parent != null ? parent.getRoot() : null;
    }

    /**
     * 获得对象的行值。
     */
    @Override
    public int getRow() {
        return row;
    }

    /**
     * 获得布局对象的起始位置。
     */
    @Override
    public long getStartOffset(Document2 doc) {
        // 返回浮动对象位置的起始位置。
        return doc.getPosition(getInfo().getPositionID());
    }

    /**
     * 获取移动量。
     */
    @Override
    public com.android.a.a.d.n getTransform() {
        // Reads the outline through cloneOutline, whereas setTransform and applyTransform write
        // through setOffset.
        return getFloatObject().cloneOutline(); // choice: the move amount is the point applyTransform stores with setOffset(n) (ShapeObject.anchor); cloneOutline returns a copy of it (the first-commit AutoShapeView getAnchorOffset twin reads it so); getTransform() is the render shape (ag)
    }

    /**
     * 获得浮动对象的布局类型。
     */
    @Override
    public int getType() {
        // The same type code, 26, for every instance.
        return 26;
    }

    /**
     * 获得布局的宽。
     */
    @Override
    public float getWidth() {
        // 获得浮动对象的布局宽度。
        return getObjBounds().c;
    }

    /**
     * 获得布局的x。
     */
    @Override
    public float getX() {
        return x;
    }

    /**
     * 返回文档绝对坐标值。
     * @param ignore 是否处理坐标值。
     */
    @Override
    public float getX(boolean ignore) {
        // With ignore set, x = object left + real rectangle's a − a of the shape's 2D bounds. The
        // bounds are first rotated through ShapeUtils.transformShape unless the object is a type-2
        // text-art shape with inset enabled. Example: left 50, real a 10, rotated bounds a −5
        // gives 65.
        if (ignore) {
            com.android.a.a.d.p.b r1 = bounds == null ? new com.android.a.a.d.p.b() : bounds;
            r1 = WPShapeUtil.getRealRect(editable, r1);
            EditableObject eo = getFloatObject();
            com.android.a.a.d.p shape = eo.getShape(false).getBounds2D(); // choice: getShape gives the ag shape; its bounds are the rectangle read below
            com.android.a.a.d.p gs2 = shape;
            // The empty statement leaves gs2 as the unrotated bounds for an inset-enabled text-art
            // shape.
            if (eo.getObjectType() == 2
                && ((TextArtShape) eo.getShapeModel()).isInsetEnabled()) ;
            else {
                float rotation = eo.getRotation();
                // Degrees become radians, e.g. 90 gives about 1.5708; a rotation of 0 keeps the
                // plain bounds.
                if (rotation != 0) {
                    gs2 = ShapeUtils.transformShape(shape.o(), shape
                            .p(), rotation * Math.PI / 180, shape).getBounds2D();
                }
            }

            float diffH = (float) gs2.a();
            return getFloatObject().getLeft(ignore) + r1.a - diffH;
        }
        // Without ignore, returns the a value of the object's location, not the stored x field.
        return (float)getFloatObject().getLocation().a();
    }

    /**
     * 获取x,y值。
     */
    @Override
    public float getY() {
        return y;
    }

    /**
     * 返回y的绝对坐标值。
     * @param ignore 是否处理坐标值。
     */
    @Override
    public float getY(boolean ignore) {
        // Mirrors getX(boolean) with getTop and the b fields. Example: top 40, real b 5, rotated
        // bounds b 2 gives 43.
        if (ignore) {
            com.android.a.a.d.p.b r1 = bounds == null ? new com.android.a.a.d.p.b() : bounds;
            r1 = WPShapeUtil.getRealRect(editable, r1);
            EditableObject eo = getFloatObject();
            com.android.a.a.d.p shape = eo.getShape(false).getBounds2D(); // choice: as in getX, the bounds rectangle of the ag shape
            com.android.a.a.d.p gs2 = shape;
            if (eo.getObjectType() == 2
                && ((TextArtShape) eo.getShapeModel()).isInsetEnabled()) ;
            else {
                float rotation = eo.getRotation();
                if (rotation != 0) {
                    gs2 = ShapeUtils.transformShape(shape.o(), shape
                            .p(), rotation * Math.PI / 180, shape).getBounds2D();
                }
            }

            float diffH = (float) gs2.b();
            return getFloatObject().getTop(ignore) + r1.b - diffH;
        }
        return (float)getFloatObject().getLocation().b();
    }

    /**
     * 返回浮动对象是否仍然存在（行没有被删除）。
     */
    @Override
    public boolean isAlive(Document2 doc) {
        // 判断布局对象对应到文档中的行是否删除。
        if (AuxSheetUtil.getValue(doc.getAuxSheet(), getRow(), getCol()) != null) {
            // Only when the aux sheet holds a value at (row, col) does it read an int array from
            // cell (77, 1) and a count from cell (78, 1). It then scans the first count entries
            // from the end for col.
            int[] ba = (int[])AuxSheetUtil.getValue(doc.getAuxSheet(), 77, 1);
            int count = (Integer)AuxSheetUtil.getValue(doc.getAuxSheet(), 78, 1);
            // The pre-decrement loop stops at the matching index or at −1. Example: count 3, array
            // {4, 9, 2}, col 9 stops at 1, so the object is alive.
            while (--count >= 0 && ba[count] != col)
                ;
            return count >= 0;
        }
        return false;
    }

    /**
     * 是否已经隐藏。
     */
    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * 永远为false。
     */
    @Override
    public boolean isInline() {
        return false;
    }

    /**
     * 是否已封存脏。
     */
    @Override
    public boolean isInvalidate() {
        return invalidate;
    }

    /**
     * 绘制浮动对象。
     */
    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext pc, float w, float h,
        float m) {
        // Paints only when a container exists, and casts it to STWord.
        STWord wp = (STWord) getContainer();
        if (wp != null) {
            paint(wp, canvas, g, pc, m);
        }
    }

    /**
     * 绘制浮动对象。
     */
    @Override
    public void paint(STWord wp, Canvas canvas, FontGraphics g,
        PaintContext pc, float m) {
        LayoutView lv = getChildView();
        EditableObject eo = editable;
        SolidObjectEditor obj = eo.getEditor();

        getRoot();
        // 进行容器粘贴之后（例如：文本框在表格的单元格），容器的编辑无法再进行编辑，两次设置了容器，
        // 对于当前的编辑状态进行一次判断。
        if (obj != null && lv != null && lv.getParent() != null
            && obj instanceof TextObject) {
            View v = lv.getContainer();
            boolean f = false;
            // A child root held by a container other than wp is reparented when the editor is
            // editing or the old container has begun disposal. A type-18 root whose page-start
            // flag is clear is also reparented.
            if (wp != v) {
                f = obj.isEditing();
                // For a type-18 root, f becomes true unless isPageStartFlag is set, in which case
                // the editing state stands.
                f = lv.getType() == 18 ? (((FlowRootView) lv).isPageStartFlag() ? f : true)
                        : f;
                if (!f && v != null) {
                    f = ((STWord) v).isBeginDispose();
                }
            }
            if (f) {
                // The root is attached to the nearest view, starting from this one and walking up,
                // whose type equals its current parent's type. If none matches, it keeps its
                // parent.
                int type = lv.getParent().getType();
                LayoutView parent = this;
                while (parent != null) {
                    if (parent.getType() == type) {
                        lv.setParent(parent);
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }

        // For an object with children, each bound text box's simple root is parented to the
        // topmost ancestor of this view, found by climbing getParent until it returns null.
        if (eo.hasChildren()) {
            EditableObject[] eoarr = eo.getBoundTextBoxes();
            if (eoarr != null) {
                // 关联的文本对象的根视图挂到最顶层的视图上。
                LayoutView parent = this;
                while (parent != null && parent.getParent() != null) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    int count = eoarr.length;
                    for (int i = 0; i < count; i++) {
                        SolidObjectEditor t = eoarr[i].getEditor();
                        if (t instanceof TextObject) {
                            FlowRootView frv = ((TextObject) t)
                                    .getSimpleRoot();
                            if (frv != null) {
                                frv.setParent(parent);
                            }
                        }
                    }
                }
            }
        }

        // The boolean argument is true exactly when LayoutHelper reports paint mode 1 for g.
        WPShapeUtil.paintAutoShape(wp.getMediator().getView(), g, eo, m,
                LayoutHelper.getPaintMode(g) == 1, 0);
    }

    /**
     * 设置对象的列值。
     */
    @Override
    public void setCol(int col) {
        this.col = col;
    }

    /**
     * 是否隐藏。
     */
    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * 设置为反锁或释放锁。
     */
    @Override
    public void setInvalidate(boolean invalidate) {
        // Setting true zeroes the cached size even when the flag was already true, so each such
        // call forces a later bounds refetch.
        if (invalidate) {
            if (bounds != null) {
                bounds.c = 0;
                bounds.d = 0;
            }
        }
        if (this.invalidate ^ invalidate) {
            if (bounds != null) {
                // 布局信息变化，重新布局。
                bounds.c = 0;
                bounds.d = 0;
            }
            // Only an unlock copies the object's location into x and y, via
            // getX(false)/getY(false). The flag is stored after that copy.
            if (!invalidate) {
                // 如果是浮点解锁，进入这个判断，计算出坐标。
                setX(getX(false));
                setY(getY(false));
            }
            this.invalidate = invalidate;
        }
    }

    /**
     * 设置坐标。
     */
    @Override
    public void setLocation(float x, float y) {
        setX(x);
        setY(y);
    }

    /**
     * 设置布局对象的真实对象。
     */
    @Override
    public void setObject(Object obj) {
        // The cast throws ClassCastException for anything that is not an EditableObject.
        this.editable = (EditableObject)obj;
    }

    /**
     * 设置布局对象的父视图。
     */
    @Override
    public void setParent(LayoutView parent) {
        this.parent = parent;
    }

    /**
     * 设置布局对象相对基线的偏移量。
     */
    @Override
    public void setRelativeDiff(byte diff) {
        this.relativeDiff = diff;
    }

    /**
     * 设置在文档中所对应的行值。
     */
    @Override
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * 设置移动量。
     */
    @Override
    public void setTransform(com.android.a.a.d.n transform) {
        // Same effect as applyTransform with force false.
        getFloatObject().setOffset(transform);
    }

    /**
     * 设置x值。
     */
    @Override
    public void setX(float x) {
        this.x = x;
    }

    /**
     * 强行置坐标位置。
     */
    @Override
    public void setXY(float botY, float leftX, boolean ignore) {
        // Does nothing unless ignore is true; botY and leftX go to the object's setLocation in
        // that order.
        if (ignore) {
            getFloatObject().setLocation(botY, leftX, ignore);
        }
    }

    /**
     * 强行置坐标大小。
     */
    @Override
    public void setXY(com.android.a.a.d.n movePoint, float w, float h) {
        // Passes w and h as the two coordinates with ignore true, so the location is set before
        // movePoint is applied as a plain offset.
        setXY(w, h, true);
        applyTransform(movePoint, 0, false);
    }

    /**
     * 设置y值。y值为页内坐标。
     */
    @Override
    public void setY(float y) {
        this.y = y;
    }
}
