/*
 * Lays out and paints one balloon: a rounded box of child ParaView views plus an optional
 * connector line and triangle, tied to a text range in a WPDocument. The range ends are kept as
 * handles in the source document's PM2 store. Each query resolves them through getStartOffset and
 * getEndOffset, so initFromModel must run before offsets, navigation or painting are used. Caret
 * movement, modelToView and viewToModel find the child view that holds a position or point and
 * delegate to it. They switch to other balloons at the same offset through RevisionLayoutHelper.
 * dispose frees the PM2 handles, child views and owned document, detaches from the PageView and
 * returns the object to NodeFactory.apPool.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import emo.commonkit.ConstantPool;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.editor.control.EditableObject;
import app.table.action.EditorControl;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.gradient.ShapeFactory;
import emo.simpletext.control.MVInfo;
import emo.simpletext.layout.BaseElement;
import app.wp.control.EWord;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.DocumentImpl;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.List;

/**
 * Pooled element: the pool sets memBlock, indexInBlock and freeFlag through the PooledItem
 * setters, and recycle reads freeFlag to decide whether to release.
 */
public class Balloon extends BaseElement implements PooledItem {

    /**
     * startPos and endPos are PM2 handles, not text offsets; dispose sets both to 0, which paint
     * treats as "nothing to draw".
     */
    int   startPos;
    int   endPos;
    /**
     * Chooses the triangle geometry, whether format marks stay visible and whether viewToModel
     * hit-tests children; dispose resets it to -1.
     */
    byte shapeType;
    int depth;
    boolean inverted=false;
    protected Paragraph attributes;
    /**
     * Interned through ConstantPool in initFromModel and cleared by dispose.
     */
    com.android.a.a.g color;
    /**
     * The four edges stay -1 until set; paint draws the connector and triangle only when leftEdge
     * is not -1.
     */
    int leftEdge = -1;
    int topEdge = -1;
    int rightEdge = -1;
    int bottomEdge = -1;
    private float offsetX ;
    private float offsetY ;
    /**
     * Cast to WPDocument wherever PM2 or the revision editor is needed, so it must be a
     * WPDocument.
     */
    private Document2 sourceDoc;

    /**
     * May differ from sourceDoc; dispose disposes it only when it is a DocumentImpl.
     */
    private Document2 document;
    private PageView parentLayout;
    private MemBlock memBlock;
    private int indexInBlock;
    /**
     * Starts true, so recycle on a balloon the pool never handed out does not release it.
     */
    private boolean freeFlag = true;

    public Balloon(Paragraph attrs) {
        setAttributes(attrs);
    }

    /**
     * The dash pattern scales with the width, as 12/3 on and 9/3 off per unit: width 3 gives {12,
     * 9}. A width of 0 or less is treated as 1, giving {4, 3}. The join and cap parameters are
     * passed to the constructor in cap, join order.
     */
    private static com.android.a.a.e_2 createDashedStroke(float width, int join, int cap) {
        if (width <= 0) width = 1;
        float v = width / 3;
        float[] dash = new float[]{
                12 * v, v * 9
        };

        com.android.a.a.e_2 basicStroke = new com.android.a.a.e_2(
                width,
                cap,
                join,
                10,
                dash,
                0
        );
        return basicStroke;
    }

    private void setPositions(int s, int e)
    {
        startPos = s;
        endPos = e;
    }

    /**
     * Returns three scaled x coordinates that pair index by index with getTriangleYs. For shape
     * type 17 the triangle sits at rightEdge, and balloon side 1 mirrors it. With rightEdge 100,
     * scale 1 and side 1, it gives {100, 97, 100}, a tip at x 97. The other types centre it on
     * leftEdge.
     */
    private int[] getTriangleXs(float wf) {

        if (shapeType == 17) {
            if (((WPDocument) sourceDoc).getRevisionEditor().getBalloonSide() == 1) {
                return new int[]{
                        (int) (rightEdge * wf),
                        (int) ((rightEdge - 3) * wf),
                        (int) (rightEdge * wf),
                };
            }
            return new int[]{
                    (int) ((rightEdge - 3) * wf),
                    (int) ((rightEdge) * wf),
                    (int) ((rightEdge - 3) * wf),
            };
        } else if (shapeType == 2) {
            return new int[]{
                    (int) (leftEdge * wf),
                    (int) ((leftEdge - 3) * wf),
                    (int) ((leftEdge + 3) * wf),
            };
        } else {
            return new int[]{
                    (int) ((leftEdge - 3) * wf),
                    (int) ((leftEdge + 3) * wf),
                    (int) (leftEdge * wf),
            };
        }
    }

    /**
     * Shape type 17 spans bottomEdge ±3. Shape type 2 puts its tip at topEdge with a base 5 units
     * above, across leftEdge ±3. Any other type puts its base on topEdge with the tip 5 units
     * above.
     */
    private int[] getTriangleYs(float sf) {

        if (shapeType == 17) {
            return new int[]{
                    (int) ((bottomEdge - 3) * sf),
                    (int) (bottomEdge * sf),
                    (int) ((bottomEdge + 3) * sf),
            };
        } else if (shapeType == 2) {
            return new int[]{
                    (int) (topEdge * sf),
                    (int) ((topEdge - 5) * sf),
                    (int) ((topEdge - 5) * sf),
            };
        } else {
            return new int[]{
                    (int) (topEdge * sf),
                    (int) (topEdge * sf),
                    (int) ((topEdge - 5) * sf),
            };
        }
    }


    public byte getShapeType()
    {
        return shapeType;
    }


    /**
     * Returns the larger of this balloon's start and its parent's start, or its own start when
     * there is no parent. With an own start of 10 and a parent start of 15, it returns 15.
     */
    public long getClampedStartOffset(Document2 doc) {
        long offset = getStartOffset(doc);
        long offset2;
        if (getParent() == null) {

            offset2 = offset;
        } else {
            offset2 = getParent().getStartOffset(doc);
        }
        if (offset <= offset2)
            offset = offset2;
        return offset;
    }

    /**
     * Walks up the parent chain and adds parent x and y to the bounds only once a type 8 view has
     * been met, the type 8 view itself included. A type 18 parent is replaced by the view found at
     * its shape's text offset in the container EWord, with nothing added. The result is returned
     * at the first type 11 view. If the chain ends without one, the accumulated bounds are dropped
     * and an empty ViewBounds is returned.
     */
    protected ViewBounds getAbsoluteBounds(ViewBounds viewBounds) {
        ViewBounds bounds = getViewBounds(viewBounds);
        LayoutView parent = getParent();
        boolean flag = false;
        while (parent != null) {
            if (parent.getType() == 8) {
                flag = true;
            }
            if (parent.getType() == 18) {
                FlowRootView shapeView = (FlowRootView) parent;
                EditableObject obj = shapeView.getTextObject();
                long textPos = WPShapeUtil.getShapeOffset(shapeView.getDocument(), obj);
                EWord word = (EWord) shapeView.getContainer();
                parent = ViewUtil.findViewAtOffset(word, textPos);

                continue;
            }
            if (flag) {
                bounds.x += parent.getX();
                bounds.y += parent.getY();
            }
            if (parent.getType() == 11) return bounds;
            parent = parent.getParent();
        }
        return new ViewBounds();
    }


    public void setOffset(float offetX, float offsetY) {
        this.offsetX = offetX;
        this.offsetY = offsetY;
    }

    public void setDepth(int dep)
    {
        depth = dep;
    }

    /**
     * values from pos on must hold a Long start, a Long end, a Byte shape type and an Integer
     * colour; other types fail on the casts. Both offsets are stored in sourceDoc's PM2, and only
     * the returned handles are kept.
     */
    public void initFromModel(Document2 srcDoc, Document2 document1, Object values[], int pos)
    {
        sourceDoc = srcDoc;
        document=document1;
        startPos = (((WPDocument) sourceDoc)).getPM2().storeValue(((Long) values[pos]).longValue(), false);
        endPos = (((WPDocument) sourceDoc)).getPM2().storeValue(((Long) values[pos + 1]).longValue(), true);
        shapeType = (Byte) values[pos + 2];
        color = ConstantPool.internColor(((Integer)values[pos + 3]).intValue(), true);
        setPositions(startPos, endPos);

    }

    /**
     * Uses the source document also as the balloon's own document.
     */
    public void initFromModelAt(Document2 srcDoc, Object values[], int pos)
    {
        initFromModel(srcDoc,srcDoc,values,pos);
    }

    public void setAttributes(Paragraph attrs) {
        attributes = attrs;
    }

    public void setParentLayout(PageView view) {
        parentLayout = view;
    }

    public void setInverted(boolean inv) {
        inverted = inv;
    }

    /**
     * A position counts as inside when it lies strictly between start and end, sits at start with
     * a leading caret, or sits at end with a trailing caret. A false trailingTest is replaced by
     * that test. With canEqual, both must hold; otherwise the inclusive range is enough. Example:
     * with range 5..9, pos 9, a leading caret and trailingTest true, canEqual false gives true but
     * canEqual true gives false.
     */
    public boolean containsPosition(long pos, boolean trailingTest, boolean canEqual) {
        long myStart;
        long myEnd;

        myStart = getStartOffset(sourceDoc);
        myEnd = getEndOffset(sourceDoc);
        // Without a container there is no caret to read, so the answer is false.
        EWord container = (EWord) getContainer();
        if (container == null) {
            return false;
        }
        boolean b = ((WPCaretControl) (container.getCaret())).isTrailing();
        if (!trailingTest) {
            trailingTest = (myStart < pos && pos < myEnd) || (myStart == pos && !b) || (pos == myEnd && b);
        }

        boolean b1 = (myStart < pos && pos < myEnd) || (myStart == pos && !b) || (pos == myEnd && b);
        return canEqual ? trailingTest && b1 : trailingTest && myStart <= pos && pos <= myEnd;

    }

    public Document2 getSourceDoc() {
        return sourceDoc;
    }

    public void setLeftEdge(int left) {
        leftEdge = left;
    }

    public int getDepth()
    {
        return depth;
    }

    public void setTopEdge(int top) {
        topEdge = top;
    }

    @Override
    public synchronized void close() {
        dispose();
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setRightEdge(int right) {
        rightEdge = right;
    }

    /**
     * The PM2 handles are removed first, while sourceDoc and the handle values are still set. The
     * child chain is captured before super.dispose and walked with next read before each child is
     * disposed. removeBalloon still gets sourceDoc, because that field is never cleared here.
     * recycle runs last, after every field is reset.
     */
    @Override
    public synchronized void dispose() {

        if (sourceDoc != null && ((WPDocument)sourceDoc).getPM2() != null) {
            ((WPDocument)sourceDoc).getPM2().removeValue(startPos);
            ((WPDocument)sourceDoc).getPM2().removeValue(endPos);
        }
        ParaView child = (ParaView)getChildView();
        super.dispose();
        while (child != null) {
            ParaView next = (ParaView) child.getNextView();
            if (next != null && next.getCacheObj() != null) {
                next.getCacheObj().dispose(); // choice: clearing the cache entry is its dispose (drops the cached child view)
            }

            child.dispose();
            child = next;
        }

        if (document != null && document instanceof DocumentImpl) {
            document.dispose();
        }
        document = null;
        color=null;
        shapeType=-1;
        offsetX = offsetY = 0;
        if (parentLayout != null) {
            parentLayout.removeBalloon(this, sourceDoc);
        }

        startPos = endPos = 0;
        depth=0;
        recycle();
    }

    public PageView getParentLayout() {
        return parentLayout;
    }

    public void setBottomEdge(int bottom) {
        bottomEdge = bottom;
    }

    /**
     * Releases to the pool only while freeFlag is false, then sets it true, so a second call does
     * not release again.
     */
    public void recycle() {
        if (!freeFlag) {
            NodeFactory.apPool.release(this);
        }
        freeFlag = true;

    }

    /**
     * Copies only attributes and draw offsets. The -1 handles leave the copy unbound to any PM2
     * entry until it is initialised.
     */
    @Override
    public Object getCopy() {


        Balloon copy = new Balloon(attributes);
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.startPos = -1;
        copy.endPos = -1;

        return copy;
    }

    @Override
    public Document2 getDocument() {
        return document;
    }

    /**
     * Unlike getStartOffset, this has no guard for a null document or a missing PM2.
     */
    @Override
    public long getEndOffset(Document2 doc) {
        return ((WPDocument) doc).getPM2().getValue(endPos);
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    /**
     * Returns -1 when there is no container. Otherwise it yields the next caret offset and may
     * flip prev[0] or hand the move to another balloon at the same offset. The caret's balloon
     * lock is set while moving inside and cleared where the caret leaves or wraps.
     */
    @Override
    public long getNextVisualPosition(long curPos, boolean trailingTest, boolean prev[], byte direction,
                                     float x, float y, boolean flag, boolean needSkip) {
        LayoutView child = getChildView();
        EWord container = (EWord) getContainer();
        if (container == null) {
            return -1;
        }
        // At the start moving with direction 3, or at the end with direction 1, another balloon at
        // the same offset takes over the move, with trailingTest inverted.
        if (((curPos == getStartOffset(sourceDoc) && direction == 3) || (curPos == getEndOffset(sourceDoc) && direction == 1)) && !needSkip) {

            List<Balloon> all = RevisionLayoutHelper.getInstance().getAnnotationsAt(parentLayout, curPos, sourceDoc);
            if (all != null && all.size() > 1) {
                for (Balloon annotation : all) {
                    if (annotation != this) {
                        return annotation.getNextVisualPosition(curPos, !trailingTest, prev, direction, x, y, flag, needSkip);
                    }
                }


            }
        }
        EditorControl control = container.getCaret();
        control.setBalloonLock(true);
        // Finds the child that holds curPos. If none does, the loop below is skipped and res stays
        // -1.
        while (child != null) {
            if (child.containPosition(curPos, trailingTest)) {
                break;
            }
            child = child.getNextView();
        }
        // At the end moving with direction 1, the caret stays put and only the prev[0] flag is
        // toggled.
        if (curPos == getEndOffset(sourceDoc) && direction == 1) {
            prev[0] = !prev[0];
            return curPos;
        }
        // Converts the point into coordinates local to this balloon inside its PageView.
        if (parentLayout != null) {
            x -= this.x + parentLayout.getX();
            y -= this.y + parentLayout.getY();
        }
        long res = -1;
        // position handed to the current child; curPos itself stays the starting position
        long pos = curPos;
        while (child != null) {
            if (child.getType() == 4)
                return curPos;
            res = child.getNextVisualPosition(pos, trailingTest, prev, direction, x, y, flag, needSkip);

            // A child returns -1 to step before itself and -2 to step past itself. The loop moves
            // to the previous or next child and retries from the returned value.
            if (res < 0) {
                if (res == -1 && child.getPreView() == null) {
                    if (direction == 0 || direction == 2) {
                        prev[0] = curPos != getStartOffset(sourceDoc);
                    }
                    return curPos;
                }
                // Past the last child, directions 0, 2 and 4 stay put. Other directions jump to
                // another balloon's start at that offset, or unlock and wrap to this balloon's
                // start.
                if (res == -2 && child.getNextView() == null) {
                    if (direction == 0 || direction == 2 || direction == 4) {
                        prev[0] = curPos == getEndOffset(sourceDoc);
                        return curPos;
                    }
                    List<Balloon>  all =  RevisionLayoutHelper.getInstance().getAnnotationsAt(parentLayout, child.getEndOffset(sourceDoc), sourceDoc);
                    if (all != null && all.size() > 1) {
                        for (Balloon annotation : all) {
                            if (annotation != this) {
                                return annotation.getStartOffset(sourceDoc);
                            }
                        }
                    }
                    control.setBalloonLock(false);
                    return getStartOffset(sourceDoc);
                }
                child = (res == -1) ? child.getPreView() : child.getNextView();
                pos = res;
                continue;
            }
            // Reaching the end marks the balloon end unless this is a direction 1 move without
            // needSkip. In that case prev[0] is toggled, and the lock is released only when no
            // other balloon shares the end.
            if (res == getEndOffset(sourceDoc)) {
                if (direction != 1 || needSkip) {
                    control.setBalloonEnd(true);
                    return res;
                }
                prev[0] = !prev[0];
                List<Balloon>  all =  RevisionLayoutHelper.getInstance().getAnnotationsAt(parentLayout, res, sourceDoc);
                if (all == null || all.size() <= 1) {
                    control.setBalloonLock(false);
                    return res;
                }
            } else if (res != getStartOffset(sourceDoc)) {
                return res;
            } else {
                prev[0] = false;
            }
            control.setBalloonEnd(false);
            return res;
        }
        // Reached only when no child takes the position; res is then -1 or the last child's
        // result.
        control.setBalloonLock(false);
        return res;
    }

    /**
     * Returns -1 when there is no document or no PM2, instead of failing.
     */
    @Override
    public long getStartOffset(Document2 doc) {
        if (doc == null) {
            return -1;
        }
        if (((WPDocument) doc).getPM2() == null) {
            return -1;
        }
        return ((WPDocument) doc).getPM2().getValue(startPos);
    }

    @Override
    public int getType() {
        return 54;
    }

    /**
     * Always true, so the balloon is painted whatever the clip.
     */
    @Override
    public boolean isInPaintArea(float clipX, float clipY, float clipW, float clipH) {
        return true;
    }

    /**
     * The end offset forces trailing and the start forces leading, so a boundary resolves inside
     * this balloon. A leading fake paragraph is skipped. With no matching child, an empty
     * ViewBounds is still shifted by this balloon's position.
     */
    @Override
    public ViewBounds modelToView(long pos, boolean trailingTest, ViewBounds results) {
        LayoutView child = getChildView();
        if (child == null) {
            return results;
        }
        if (pos == getEndOffset(sourceDoc)) {
            trailingTest = true;
        } else if (pos == getStartOffset(sourceDoc)) {
            trailingTest = false;
        }
        if (child.getType() == 3 && ((ParaView) child).isFakePara()) {
            child =  child.getNextView();
        }
        while (child != null) {
            if (child.containPosition(pos, trailingTest)) {
                break;
            }
            child = child.getNextView();
        }
        if (child == null) {
            results = new ViewBounds();
        } else {
            results = child.modelToView(pos, trailingTest, results);
        }
        results = (results == null) ? new ViewBounds() : results;
        results.x += getX();
        results.y += getY();
        return results;
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext cxt, float locationX, float locationY, float scale) {
        if (startPos == 0) return;
        long startOffset=WpTextUtils.getAreaMask(getStartOffset(sourceDoc));
       RootView root = getRoot();

        if (!(startOffset==1152921504606846976L||startOffset==1152921504606846976L)&&(root != null && (root.getAttributeSet() != null ? !root.getAttributeSet().showRevisionColors : false))) // choice: balloons show only with revision markup; fillDocAttrForView writes that as showRevisionColors (revision view modes 0 and 2, the markup modes), as ViewUtil's balloon width passage reads it; nothing writes showBalloons
        {
            return;
        }
        // Colour and stroke are saved here and restored before the children paint. The three
        // format mark flags are restored at the end.
        com.android.a.a.g c = g.getColor();
        com.android.a.a.ah st = g.getStroke();
        g.setColor(color);
        boolean tab = g.isTabShow();
        boolean space = g.isSpaceShow();
        boolean ret = g.isReturnShow();
        boolean gray = g.getGrayFlag();
        // Format marks are hidden unless the shape type is 1 or 2.
        if (shapeType != 1 && shapeType != 2) {
            g.setShowFormatMark(false,false,false);
        }
        // Depth 1 or more gets a 2*scale stroke only above scale 0.9. Depth 0 gets a scale-wide
        // stroke unless scale is within 0.00001 of 1. At scale 0.5, depth 1 keeps the current
        // stroke and depth 0 gets 0.5.
        if (getDepth() >= 1) {
            if (scale > 0.9) {
                g.setStroke(new com.android.a.a.e_2(2f * scale));
            }
        } else if (Math.abs(scale - 1) > 0.00001)
            g.setStroke(new com.android.a.a.e_2(1f * scale));

        int x = (int)((this.x) * scale);
        int y =(int)((this.y) * scale);
        int w =(int)((this.width) * scale);
        int h =(int)((this.height) * scale);
        int edge = (int) (8 * scale);
        // layout自身绘制+
        g.drawRoundRect(
                x, y, w, h, edge, edge);

        // With the gray flag set, the connector and triangle use that colour, not the balloon
        // colour.
        if (gray) {
            g.setColor(com.android.a.a.g.g);
        }
        if (leftEdge != -1) {

            if (getDepth() == 0)
                g.setStroke(createDashedStroke(1f * scale, 0, 0));
            int dir = ((WPDocument) sourceDoc).getRevisionEditor().getBalloonSide();
            short blockDir =  getParent().getDirection();
            // Shape type 17 never gets this line. Depth 0 gets it only when the parent direction
            // is not 2 or 3 and the revision editor shows connectors.
            if (shapeType != 17
                    && ((blockDir != 2 && blockDir != 3) || getDepth() != 0)
                    ) {
                boolean b = ((WPDocument) sourceDoc).getRevisionEditor().isConnectorShown();
                if (b || getDepth() != 0) {
                    // Dashes 3*scale long repeat every 7*scale along topEdge from leftEdge to
                    // rightEdge. At scale 0.1, xx + 0.7 truncates back to xx, so it rounds to xx +
                    // 1 and the loop still ends.
                    if (getDepth() == 0) {
                        g.setStroke(ShapeFactory.getSymbol(0, 1f * scale, 0));
                        int xx = (int) ((leftEdge) * scale);
                        int lineY = (int) ((topEdge) * scale);
                        while (xx <= (int) ((rightEdge) * scale)) {
                            g.drawLine(xx, lineY, (int)(xx + 3 * scale), lineY);
                            float nextX = xx + 7 * scale;
                            int next = (int) nextX;
                            // round up when truncation would not advance the dash
                            if (next == xx) {
                                next = (int) (nextX + 0.5);
                            }
                            xx = next;
                        }
                        g.setStroke(createDashedStroke(1f * scale, 2, 0));
                    }else {
                        g.drawLine((int) ((leftEdge) * scale), (int)((topEdge) * scale), (int)((rightEdge) * scale), (int)((bottomEdge) * scale));
                    }
                }
            }
            // Balloon side 0 ends the leader at the balloon's right edge; any other side ends it
            // at its left x. Either way it lands 9 units below the balloon top.
            if (dir == 0) {
                g.drawLine((int) ((rightEdge) * scale), (int) ((bottomEdge) * scale), (int) ((getX() + getWidth()) * scale), (int) ((getY() + 9) * scale));
            } else {
                g.drawLine((int) ((rightEdge) * scale), (int) ((bottomEdge) * scale), (int) ((getX()) * scale), (int) ((getY() + 9) * scale));
            }
            g.fillPolygon(getTriangleXs(scale),getTriangleYs(scale),3);
        }
        g.setColor(c);
        g.setStroke(st);
        // A copy of the clip is shifted by this balloon's scaled location; each child then tests
        // it after dividing by scale.
        com.android.a.a.ae rect =  g.getClipBounds();
        locationX += this.x;
        locationY += this.y;
        com.android.a.a.ae bounds = new com.android.a.a.ae(rect);
        bounds.a = (int) (bounds.a - locationX * scale);
        bounds.b = (int) (bounds.b - locationY * scale);

        // Only the first child that passes the clip test is painted with format marks hidden, and
        // only when the first child is a fake paragraph.
        boolean falsePara = ((ParaView)getChildView()).isFakePara();
        LayoutView child =  getChildView();
        while (child != null)
        {
            if (child.isInPaintArea(bounds.a/scale, bounds.b/scale, bounds.c/scale, bounds.d/scale))
            {
                if (falsePara)
                {
                    g.setShowFormatMark(false,false,false);
                }
                child.paint(canvas, g, cxt, locationX, locationY, scale);
                if (falsePara)
                {
                    g.setShowFormatMark(tab, space, ret);
                    falsePara = false;
                }
            }
            child = child.getNextView();
        }
        g.setShowFormatMark(tab,space, ret);
    }

    @Override
    public void setFreeFlag(boolean flag) {
        freeFlag = flag;
    }

    @Override
    public void setIndexInBlock(int index) {
        indexInBlock = index;
    }

    @Override
    public void setMemBlock(MemBlock block) {
        memBlock = block;
    }

    /**
     * Only shape types 1 and 2 hit-test their children; the others map any point to the start
     * offset. A point at or above the top picks the first child. Otherwise the first child whose
     * bottom on axis 1 passes y is chosen, or the last child when none does.
     */
    @Override
    public long viewToModel(float x, float y, boolean results[], boolean trailingTest) {
        if (!(shapeType==1||shapeType==2)) return getStartOffset(sourceDoc);
        x -= this.x;
        y -= this.y;
        getOffsetY();
        LayoutView child = null;
        if (!(y <= 0))
        {
            child = getChildView();
            LayoutView prev = null;
            while (child != null)
            {
                if (y < child.getLayoutLocation((byte) 1) + child.getLayoutSpan((byte) 1))
                    break;
                prev = child;
                child = child.getNextView();
            }
            if (child == null)
                child = prev;
        }
        else
        {
            child = getChildView();
        }
        if (child == null)
            return -1;

        // A type 4 child or a fake paragraph gives -1.
        if (child.getType() != 4 && !(child.getType() == 3 && ((ParaView) child).isFakePara()))
        {
            child.viewToModel(x, y, results, trailingTest);
            EWord word = (EWord) getContainer();
            long pos = child.viewToModel(x, y, results, trailingTest);

            // Before the result is returned, the mouse MV info is marked pressed. At the end
            // offset its second flag is set, and at the start offset it is cleared.
            if (word != null)
            {
                MVInfo info = word.getMouseManager().getMouseInfo().getMVInfo();
                info.setPressed(true);
                if (pos == getStartOffset(sourceDoc))
                    info.setSecondFlag(false);
                else if (pos == getEndOffset(sourceDoc))
                    info.setSecondFlag(true);
            }

            return child.viewToModel(x, y, results, trailingTest);
        }
        return -1;
    }

    /** The balloon's kind (its shape type: 17 for a comment connector to the text end, ...). */
    public byte getBalloonType() {
        // Returns the same field as getShapeType.
        return shapeType;
    }

    /** 0 plain, 1 marked (its change was found), 2 active (the caret stands in its range). */
    private byte state;

    public byte getState() {
        return state;
    }

    /**
     * Narrows to a byte, so values outside -128..127 wrap: 256 is stored as 0.
     */
    public void setState(int state) {
        this.state = (byte) state;
    }

    /** Width and height of the balloon's laid-out text, without its padding (RevisionLayoutHelper). */
    private float layoutWidth;
    private float layoutHeight;

    /**
     * Stores both text dimensions in one call.
     */
    public void setLayout(float width, float height) {
        this.layoutWidth = width;
        this.layoutHeight = height;
    }
}
