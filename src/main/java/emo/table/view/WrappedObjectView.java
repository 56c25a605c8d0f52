/*
 * Wraps a LayoutItem so it can sit at its own offset inside a paragraph view while most queries
 * pass straight to the target. setXY records local coordinates as offsetX and offsetY. getX(false)
 * and getY(false) return them, and getObjBounds and paint use them to move the target's bounds and
 * drawing. For row 49 the bounds come from WPShapeUtil.getRealRect on the target's object instead
 * of the target's own bounds. The column, object, row, relative-diff and transform setters do
 * nothing, and getCol always gives -1.
 */
package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.d.p;

import emo.commonkit.font.FontGraphics;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseView;
import emo.wp.funcs.wpshape.WPShapeUtil;

/**
 * 
 * 包装一个LayoutItem，使其在段落View中相对文字可以有任意坐标，
 * 其余功能均委托给目标对象实现。
 *
 */
public class WrappedObjectView extends BaseView  implements LayoutItem {

    
    private float offsetX;
    private float offsetY;
    private LayoutItem target;
    
    /**
     * Allocated on the first getObjBounds call and reused, so callers get the same instance each
     * time and its contents change on the next call.
     */
    private p.b cachedBounds;
    
    public WrappedObjectView(LayoutItem target) {
        this.target = target;
    }
    

    @Override
    public boolean equals(Object obj) {
        // Two wrappers are equal when their targets are equal, whatever their offsets.
        return obj == this || (obj instanceof WrappedObjectView && (target.equals(((WrappedObjectView) obj).target))); 
    }
    
    @Override
    public int getCol() {
        return -1;
    }

    @Override
    public long getEndOffset(Document2 doc2) {
        return target.getEndOffset(doc2);
    }

    @Override
    public LayoutInfo getInfo() {
        return target.getInfo();
    }

    @Override
    public p.b getObjBounds() {
        
        if (cachedBounds == null) {
            cachedBounds = new p.b();
        }
        
        // For row 49, getRealRect fills the cached bounds, then a and b are replaced by the
        // offsets: a of 30 with offsetX 12 becomes 30 + (12 - 30) = 12.
        if (getRow() == 49) {
            EditableObject sp = (EditableObject) target.getObject();
            WPShapeUtil.getRealRect(sp, cachedBounds);
            cachedBounds.a += (offsetX - cachedBounds.a);
            cachedBounds.b += (offsetY - cachedBounds.b);
        } else {
            // Other rows copy the target's bounds without applying the offsets.
            p.b r = target.getObjBounds();
            cachedBounds.d(r);
        }
        return cachedBounds;
    }

    @Override
    public float getObjViewMargin(byte location) {
        return 0;
    }

    @Override
    public Object getObject() {
        return target.getObject();
    }

    @Override
    public LayoutView getParent() {
        return target.getParent();
    }

    @Override
    public byte getRelativeDiff() {
        return target.getRelativeDiff();
    }

    @Override
    public int getRow() {
        return target.getRow();
    }

    @Override
    public long getStartOffset(Document2 doc2) {
        return target.getStartOffset(doc2);
    }

    /**
     * 
     * 没有仿射变换
     * 
     */
    @Override
    public com.android.a.a.d.n getTransform() {
        return null;
    }

    @Override
    public float getX() {
        return target.getX();
    }

    @Override
    public float getX(boolean global) {
        // Local coordinates are the offsets last stored by setXY, 0 before any local call.
        return global ? target.getX(true) : offsetX;
    }

    @Override
    public float getY() {
        return target.getY();
    }

    @Override
    public float getY(boolean global) {
        return global ? target.getY(true) : offsetY;
    }

    @Override
    public boolean isAlive(Document2 doc2) {
        return target.isAlive(doc2);
    }

    @Override
    public boolean isHidden() {
        return target.isHidden();
    }

    
    @Override
    public void paint(STWord view, Canvas g, FontGraphics gt, PaintContext context, float zoom) {
        // cachedBounds may still be null here if getObjBounds was never called; the row 49 branch
        // then uses a fresh object that is not stored.
        p.b r = this.cachedBounds;
        if (getRow() == 49) {
            if (r == null) {
                r = new p.b();
            }
            ShapeObject sp = (ShapeObject) target.getObject();
            WPShapeUtil.getRealRect(sp, r);
        } else {
            r = target.getObjBounds();
        }
       
       // The shift moves the target's own origin onto this view's offset: offsetX 12, r.a 30 and
       // zoom 2 give x = -36, undone after painting.
       float x = (offsetX - r.a) * zoom, y = (offsetY - r.b) * zoom;
       // 平移到本View的位置后委托目标对象绘制
       gt.translate(x, y);
       target.paint(view, g, gt, context, zoom);
       gt.translate(-x, -y);
    }

    @Override
    public void setCol(int col) {
        
    }

    @Override
    public void setObject(Object obj) {
        
    }

    @Override
    public void setRelativeDiff(byte byte1) {
        
    }

    @Override
    public void setRow(int row) {
        
    }

    /**
     * 
     * 没有仿射变换
     * 
     */
    @Override
    public void setTransform(com.android.a.a.d.n trans) {
        
    }

    @Override
    public void setXY(float globalX, float globalY, boolean isGlobal) {
        // 只记录非全局坐标
        if (!isGlobal) {
            offsetX = globalX;
            offsetY = globalY;
        }
    }

    @Override
    public void setXY(com.android.a.a.d.n trans, float globalX, float globalY) {
        
    }

}
