/*
 * Lays out a paragraph's child views inside a polygon given by layoutPoints, then moves each child
 * to a position computed by a TableLabelLayout routine chosen by the point count. It also supports
 * hit testing, clipped painting and position mapping against that arrangement. layout2 runs the
 * paragraph layout under the shared LOCK and turns each child's width and height into an ae. It
 * passes three or four points to TableLabelLayout, pads the result to one entry per child, and
 * sets each child's bounds from it. paint refills the static clipPath from layoutPoints under its
 * own monitor, so all instances share it; contains builds hitPath lazily from hitPoints. The point
 * setters reset the cached layoutPath or hitPath so the next use rebuilds it.
 */
package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.ac;
import com.android.a.a.ad;
import com.android.a.a.ae;

import emo.commonkit.font.FontGraphics;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.TextRangeElement;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.ParaView;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

class TextWrapView extends ParaView {

    /** 对象同步锁 */
    static final Object LOCK = new Object();

    // 三个坐标点时选择的标签布局方式
    boolean useSimpleWrap = true;

    // indicates the layout result object's bounds.
    ae[] resultBounds;

    // points which are used to layout text.
    float[] layoutPoints;
    // points which are used to hit test.
    float[] hitPoints;

    // a shape for computing.
    ad layoutPath;
    ad hitPath;
    
    // a clip path for painting.
    private static final ad clipPath = new ad();

    public TextWrapView(int pointCount, Paragraph elem) {
        super(elem);
        // Both arrays hold pointCount pairs, e.g. 4 points give 8 floats, all 0 until setPoint or
        // setHitPoint fills them.
        layoutPoints = new float[pointCount << 1];
        hitPoints = new float[pointCount << 1];
    }

    private void computeResultBounds(ae[] labels) {
        resultBounds = new ae[labels.length];

        if (layoutPath == null) {
            layoutPath = new ad();
            // The i++ inside the body plus the loop's own increment consume one pair per pass; the
            // int casts drop fractions.
            for (int i = 0; i < layoutPoints.length; i++) {
                layoutPath.a((int) layoutPoints[i++], (int) layoutPoints[i]);
            }
        }

        com.android.a.a.d.c mainShape = new com.android.a.a.d.c(layoutPath);
        ae realRect = new ae();
        for (int n = 0; n < labels.length; n++) {
            ae label = labels[n].getBounds();
            /**
             * 如果该标签原先不占据任何空间，则该标签不在布局结果中显示。
             */
            boolean isEmpty = label.a == label.b && label.a == 0;
            if (isEmpty) {
                resultBounds[n] = null;
                continue;
            }
            // 标签位于布局多边形内时不做调整。
            if (layoutPath.contains(label.a == 0 ? 1.0 : label.a, label.b, label.c + 1, label.d)) {
                resultBounds[n] = null;
            } else {
                // one-pixel strip along the label's top edge.
                realRect.a(label.a, label.b, label.c, 1);
                com.android.a.a.d.c label1 = new com.android.a.a.d.c(realRect);
                // one-pixel strip along the label's bottom edge.
                realRect.a(label.a, label.b + label.d, label.c, 1);
                com.android.a.a.d.c finalPointShape = new com.android.a.a.d.c(realRect);
                // combine each strip with the layout shape.
                label1.c(mainShape);
                finalPointShape.c(mainShape);

                ae label11Bounds = label1.getBounds();
                // The top strip's bounds keep the extent found after combining, with the label's
                // full height restored.
                label11Bounds.d = label.d;
                com.android.a.a.d.c finalLabelShape = new com.android.a.a.d.c(label11Bounds);

                // realRect now refers to the bottom strip's bounds object, moved up by the label
                // height so it covers the same vertical span as the top one; later passes reuse
                // this object.
                realRect = finalPointShape.getBounds();
                realRect.b -= label.d;
                realRect.d = label.d;
                finalLabelShape.c(new com.android.a.a.d.c(realRect));

                resultBounds[n] = finalLabelShape.getBounds();
            }

        }
    }

    /**
     * 基于坐标点序列填充裁切区域，采用同步锁保护共用的裁切多边形。
     * 
     * @param zoom 缩放比例
     * @param offsetX 绘制的X偏移
     * @param offsetY 绘制的Y偏移
     */
    private boolean fillClipPath(float zoom, float offsetX, float offsetY) {
        // With no points, paint draws nothing at all.
        if (layoutPoints == null)
            return false;
        synchronized (clipPath) {
            clipPath.a();
            int pointCount = layoutPoints.length;
            // Each pass reads one x,y pair via ++i, scales both by zoom and truncates them to int.
            for (int i = 0; i < pointCount - 1; i++) {
                clipPath.a((int) (layoutPoints[i] * zoom), (int) (layoutPoints[++i] * zoom));
            }
            // The offsets are scaled by zoom the same way as the points and passed to clipPath.b
            // after all points are added.
            clipPath.b((int) (offsetX * zoom), (int) (offsetY * zoom));
        }
        return true;
    }

    // 执行段落布局
    public ViewBounds layout2(Document2 doc2, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
            Vector texts, Vector controls, long startPos, long endPos, long limit, short _line, int switches,
            float height) {
        float rowWidth = pa.indent;
        float indent = getLayoutLocation((byte) 0);
        float top = getLayoutLocation((byte) 1);
        // Bits 21 and 22 are set on a copy, so the caller's switches are left as they were.
        int switch_ = TextLayoutUtil.setBit(switches, 21, true);
        switch_ = TextLayoutUtil.setBit(switch_, 22, true);

        // 至此, 可以安心的进入布局阶段
        float width = getParent().getWidth();
        setWidth(width);
        synchronized (LOCK) {
            DirectionUtil.layoutParagraph(doc2, context, pa, ca, this, texts, controls, indent, top, rowWidth,
                    2.1474836E9F, elem.getEndOffset(doc2), true, switch_);
            RowSearch.finish();
        }

        // 执行定位逻辑
        LayoutView view = getChildView();
        // Each child contributes an ae at the origin with its width and height truncated to int;
        // with no children the list stays null and layout2 stops.
        List<ae> objectList = null;
        while (view != null) {
            if (objectList == null) {
                objectList = new LinkedList<ae>();
            }
            ae bounds = new ae(0, 0, (int) view.getWidth(), (int) view.getHeight());
            objectList.add(bounds);
            view = view.getNextView();
        }
        if (objectList == null) {
            return null;
        }

        ae[] objects = new ae[objectList.size()];
        objectList.toArray(objects);

        ae[] labels = null;

        int n = 0;
        List<ac> pointList = new LinkedList<ac>();
        // layoutPoints is read two values per point and converted to ac objects in the same order.
        for (int i = 0; i < layoutPoints.length;) {
            ac p = new ac();
            p.a((double) layoutPoints[i++], layoutPoints[i++]);
            pointList.add(p);
        }

        int s = pointList.size();
        // Only three or four points produce labels; any other count leaves labels null and the
        // children keep the positions from the paragraph layout.
        if (s == 3) {
            if (useSimpleWrap) {
                labels = TableLabelLayout.routeSegments(pointList.get(0), pointList.get(1), pointList.get(2), objects);
            } else {
                labels = TableLabelLayout.spreadLabels(pointList.get(0), pointList.get(1), pointList.get(2), 0.75f, objects);
            }
        } else if (s == 4) {
            labels = TableLabelLayout.spreadAlongLine(pointList.get(0), pointList.get(1), pointList.get(2), pointList.get(3),
                    objects);
        }

        if (labels == null) {
            return null;
        }

        // toArray fills result with the same ae objects held in objectList and objects, so zeroing
        // them below also changes those entries.
        int size = objectList.size();
        ae[] result = new ae[size];
        objectList.toArray(result);

        // Missing labels become zeroed entries: with 5 children and 3 labels, result[3] and
        // result[4] are set to all zeros and result[0..2] are replaced by the labels.
        if (labels.length < size) {
            for (int i = labels.length; i < size; i++) {
                ae label = result[i];
                label.a(0, 0, 0, 0);
            }
            System.arraycopy(labels, 0, result, 0, labels.length);
            labels = result;
        }

        // The zeroed padding entries hit the empty check there and get null result bounds.
        computeResultBounds(labels);

        view = getChildView();
        n = 0;
        // Child bounds come from labels, not from resultBounds; the loop stops at whichever runs
        // out first.
        while (n < labels.length && view != null) {

            // 判断标签是否为0尺寸，如果是则将标签放置在主界面外。
            if (labels[n].a == labels[n].b && labels[n].a == 0) {
                // A label with a and b both 0 moves its child past this view's position by the
                // parent's full width and height, at zero size.
                view.setBounds(getX() + getParent().getWidth(), getY() + getParent().getHeight(), 0, 0);
            } else {
                view.setBounds(labels[n].a, labels[n].b, labels[n].c, labels[n].d);
            }

            view = view.getNextView();
            n++;
        }

        // Every path of layout2 returns null; its effect is on the child bounds.
        return null;
    }

    public void setPointCount(int count) {
        // A new array is made only when the count changes, which drops the old points; an equal
        // count keeps both the points and layoutPath.
        if (layoutPoints == null || layoutPoints.length != (count << 1)) {
            layoutPoints = new float[count << 1];
            layoutPath = null;
        }
    }

    public void setPoint(int index, float x, float y) {
        // The index is doubled to reach the x slot; the y follows at the next slot.
        index <<= 1;
        layoutPoints[index] = x;
        layoutPoints[index + 1] = y;
        layoutPath = null;
    }

    protected void setElement2(TextRangeElement elem) {
        this.elem = elem;
    }

    public void setUseSimpleWrap(boolean useSimpleWrap) {
        this.useSimpleWrap = useSimpleWrap;
    }

    public void setHitPointCount(int count) {
        // Same reuse rule as setPointCount, applied to hitPoints and hitPath.
        if (hitPoints == null || hitPoints.length != (count << 1)) {
            hitPoints = new float[count << 1];
            hitPath = null;
        }
    }

    public void setHitPoint(int index, float x, float y) {
        index <<= 1;
        hitPoints[index] = x;
        hitPoints[index + 1] = y;
        hitPath = null;
    }

    @Override
    protected void buildLine() {
        LayoutView cellView = getParent();
        // Walks up the parents to the first view of type 29, which is then treated as a
        // TableCellView2.
        while (cellView != null && cellView.getType() != 29) {
            cellView = cellView.getParent();
        }

        LayoutEngine currentLayoutView = null;
        if (cellView != null) {
            TableCellView2 cell2 = (TableCellView2) cellView;
            currentLayoutView = (TableRowLayout) cell2.getTableContext().getLayout();
        } else {
            RootView root = getRoot();
            if (root != null) {
                currentLayoutView = root.getLayoutEngine();
            }
        }

        if (currentLayoutView != null) {
            // Starting from 0, bits 15 and 22 are set; clearing 16, 2 and 3 leaves them 0.
            int switchs = 0;
            switchs = TextLayoutUtil.setBit(switchs, 16, false);
            switchs = TextLayoutUtil.setBit(switchs, 15, true);
            switchs = TextLayoutUtil.setBit(switchs, 2, false);
            switchs = TextLayoutUtil.setBit(switchs, 3, false);
            switchs = TextLayoutUtil.setBit(switchs, 22, true);

            // 在布局激活期间重新排版本段落
            TableRowLayout lely = (TableRowLayout) currentLayoutView;
            // The row layout's invalidate flag is raised only for the duration of the layout2
            // call.
            lely.setInvalidateFlag(true);
            layout2(lely.getDocModel(), lely.getDocAttrs(), lely.getTextAttrs(), new CharAttributes(),
                    new Vector(), new Vector(), 0L, 0L, 0L, (short) 0, switchs, getParent().getHeight());
            lely.setInvalidateFlag(false);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        // hitPath is rebuilt from hitPoints only after setHitPoint or setHitPointCount has reset
        // it.
        if (hitPath == null) {
            hitPath = new ad();
            for (int i = 0; i < hitPoints.length; i++) {
                hitPath.a((int) hitPoints[i++], (int) hitPoints[i]);
            }
        }
        return hitPath.contains(x, y);
    }

    @Override
    public ViewBounds modelToView(long pos, ViewBounds rect, boolean isStartSide, ViewBounds retValue) {
        LayoutView view = getChildView();
        while (view != null) {
            // rect is shifted into this view's coordinates only for the first child holding the
            // position; with no match rect is untouched and retValue comes back as given.
            if (view.containPosition(pos, isStartSide)) {
                rect.x -= getX();
                rect.y -= getY();
                return view.modelToView(pos, rect, isStartSide, retValue);
            }
            view = view.getNextView();
        }
        return retValue;
    }

    
    @Override
    public ViewBounds modelToView(long pos, boolean b, ViewBounds area) {
        LayoutView view1 = getChildView();
        ViewBounds retValue = null;
        boolean found = false;
        while (view1 != null) {
            if (view1.containPosition(pos, b)) {
                retValue = view1.modelToView(pos, b, area);
                found = true;
                break;
            }
            view1 = view1.getNextView();
        }
        // With no matching child the first child is asked anyway; if that gives null, area is
        // returned without the offset.
        if (!found) {
            // 没有找到的情况
            if (getChildView() != null) {
                retValue = getChildView().modelToView(pos, b, area);
            }
            if (retValue == null) {
                return area;
            }
        }

        // The child's result is moved back out of this view's local coordinates.
        retValue.x += getX();
        retValue.y += getY();
        return retValue;
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext paintContext, float offsetX, float offsetY, float zoom) {
        // 如果填充裁切路径失败了，则不继续绘制。
        if (!fillClipPath(zoom, offsetX, offsetY)) {
            return;
        }
        // The canvas state is saved before clipping so restore removes the clip after the children
        // are drawn.
        g.getCanvas().save();
        g.clip(clipPath);
        
        com.android.a.a.g oldColor = g.getColor();
        // Adding this view's position makes children paint relative to it.
        offsetX += getX(); offsetY += getY();
        
        LayoutView child = getChildView();
        while(child != null) {
            child.paint(canvas, g, paintContext, offsetX, offsetY, zoom);
            child = child.getNextView();
        }
        
        g.getCanvas().restore();
        g.setColor(oldColor);
        
    }

    @Override
    public long viewToModel(float x, float y, boolean[] bias, boolean leftAdvance) {
        LayoutView child = getChildView();
        x -= getX(); y -= getY();
        // Picks the child whose centre is nearest: a child at 0,0 sized 10x20 has centre 5,10, so
        // point 5,13 is 3 away; ties keep the earlier child.
        float l = Float.MAX_VALUE;
        LayoutView resultView = child;
        while(child != null) {
            float cx = (float) (child.getX() + child.getWidth() / 2.0);
            float cy = (float) (child.getY() + child.getHeight() / 2.0);
            
            float d = (float) Math.sqrt((cx - x) * (cx - x) + (cy - y) * (cy - y));
            if (d < l) {
                l = d;
                resultView = child;
            }
            child = child.getNextView();
        }
        // Returns -1 only when there are no children.
        return resultView == null ? -1 : resultView.viewToModel(x, y, bias, leftAdvance);
    }

    // Whether the layout polygon is closed; the diagonal cell borders set open polylines.
    boolean closed = true;

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }
}
