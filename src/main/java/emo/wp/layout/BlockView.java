/*
 * Lays out a block as a doubly linked chain of child views, each built from one text block of a
 * ParagraphInfo. It passes caret movement, hit testing, offset-to-coordinate mapping, painting and
 * track-line painting down to those children, shifting coordinates by the block's own origin. All
 * geometry, margins and the direction mode live in one LayoutBox, which buildChildren replaces
 * with the box it is given. Painting, viewToModel, modelToView, getNextVisualPosition,
 * containPosition and getEndOffset do real work only when the document reports the element as a
 * note element; otherwise they return an empty result. The document is not stored here but reached
 * through the parent chain, so a view needs a parent before those methods can act.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import app.doors.DoorsRecord;
import emo.ui.metrics.LayoutConstants2;
import emo.simpletext.layout.LayoutBox;
import emo.simpletext.layout.ParagraphInfo;
import emo.simpletext.layout.TextBlock;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

import java.util.List;

public class BlockView implements LayoutView {
    /**
     * Track-line items supplied from outside. isTrackLinesEmpty and clearTrackLines accept null
     * here, but findTrackLine needs a list to have been set first.
     */
    private List<LayoutItem> trackLines;
    protected Paragraph element;

    private LayoutView parent;
    /**
     * Head of the child chain. Children are linked through their own next and previous references,
     * so the last child and the child count are found by walking from here.
     */
    private LayoutView firstChild;
    private LayoutView preView;
    private LayoutView nextView;

    /**
     * Only stored and read back through setInvalidate and isInvalidate in this class.
     */
    protected boolean invalidated;

    /**
     * Position, size, margins and direction mode. After buildChildren this is the very box the
     * caller passed in, so later setters here change that caller's object.
     */
    protected LayoutBox bounds;
    /**
     * Set by buildChildren to false for header-area elements and true otherwise; setWrapped can
     * override it.
     */
    private boolean wrapped;
    private List<Balloon> lines;
    protected boolean hidden;
    protected byte status;
    /**
     * Bit 0 holds the fixed flag and bit 1 the splittable flag; clearFlags resets both at once.
     */
    private byte flags;

    /**
     * A fresh LayoutBox is created so that the size and position getters work before buildChildren
     * swaps in the caller's box.
     */
    public BlockView(Paragraph element) {
        this.element = element;
        bounds = new LayoutBox();
    }

    /**
     * With no element, getStartOffset, getElemStart and getElemEnd return -1 until setElement or
     * buildChildren supplies one.
     */
    public BlockView() {
        bounds = new LayoutBox();
    }

    /**
     * Starting at child, steps through siblings (forward or backward) while the current one has an
     * element that the style manager marks with isNeedRaoPai or has type 66, and returns the first
     * sibling that is neither. Returns null if the chain runs out. A start view of type 3, a
     * missing document or a missing style manager returns child unchanged, and a sibling with a
     * null element ends the skip.
     */
    private LayoutView findVisible(LayoutView child, boolean isForward) {
        if (child == null)
            return null;

        if (child.getType() != 3) {
            Document2 doc = getDocument();
            if (doc == null)
                return child;

            STAttrStyleManager manager = doc.getAttributeStyleManager();
            if (manager == null)
                return child;

            while (child != null && child.getElement() != null
                    && (manager.isNeedRaoPai(child.getElement()) || child.getType() == 66)) {
                if (isForward)
                    child = child.getNextView();
                else
                    child = child.getPreView();
            }
        }

        return child;
    }

    /**
     * Moves the caret through the children in chain order. Coordinates are first made relative to
     * this view. A non-negative result from a child is returned at once. Otherwise the child's
     * negative result becomes the new offset: -1 moves to the previous sibling and any other
     * negative value moves to the next one. If no child contains the offset, -1 is returned.
     */
    public long nextChildVisualPosition(long offset, boolean isForword, boolean[] bias,
            byte policy, float x, float y, boolean isSkip, boolean filterHotspot) {
        float x1 = getX();
        float y1 = getY();
        float x2 = x - x1;
        float y2 = y - y1;
        long position = -1;
        if (offset < 0) {
            LayoutView end = getChildView();
            // Only an offset of exactly -1 starts from the last child. Other negative offsets
            // start from the first child, and the answer of that single child is returned without
            // trying its siblings.
            boolean isFirstLast = offset == -1 && end != null;
            if (isFirstLast) {
                LayoutView temp = end;
                while (temp.getNextView() != null) {
                    temp = temp.getNextView();
                }
                end = temp;
            }
            if (end != null) {
                return end.getNextVisualPosition(offset, isForword, bias,
                        policy, x2, y2, isSkip, filterHotspot);
            }
        }

        // A non-negative offset, or a negative one with no children, starts from the first child
        // that contains the offset.
        LayoutView child = getChildView();

        while (child != null) {
            if (child.containPosition(offset, isForword))
                break;

            child = child.getNextView();
        }

        while (child != null) {
            position = child.getNextVisualPosition(offset, isForword, bias,
                    policy, x2, y2, isSkip, filterHotspot);
            if (position >= 0) {
                return position;
            }

            // For example, a child answering -1 makes the previous sibling the next to be asked,
            // with offset -1. A child answering -2 makes the next sibling the next to be asked,
            // with offset -2.
            offset = position;

            if (position == -1)
                child = child.getPreView();
            else
                child = child.getNextView();
        }

        return position;
    }

    /**
     * Matches by reference identity, not equals, and returns the first match, or null when no item
     * holds obj.
     */
    public LayoutItem findTrackLine(Object obj) {
        for (LayoutItem item : trackLines) {
            if (item.getObject() == obj) {
                return item;
            }
        }
        return null;
    }

    /**
     * For each non-null track line whose row is 49 and whose info is set, lays its objects out
     * against bodyView and appends its column to columns. Nothing is filtered for repeats. The
     * same list is returned, or null if null was passed in.
     */
    public List<Integer> collectColumns(List<Integer> columns, LayoutView bodyView) {
        if (columns != null && trackLines != null) {
            int num = trackLines.size();
            LayoutItem line;
            for (int i = 0; i < num; i++) {
                line = trackLines.get(i);
                if (line != null) {
                    if (line.getRow() == 49) {
                        int col = trackLines.get(i).getCol();
                        if (line.getInfo() != null) {
                            FloatLayout.layoutObjects(bodyView, line, null, 1, true);
                            columns.add(col);
                        }
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Draws every child's track line in the given colour. A position of 0 draws nothing. For
     * direction 2, lineX is set one step outside the left or right edge; for directions 0 and 1,
     * lineY is set one step outside the top or bottom edge. The clip is widened by the same step.
     * Children with wrap set keep the block origin instead.
     */
    public void paintTrackLines(Canvas canvas, FontGraphics g, float px, float py,
            float zoom, int position, com.android.a.a.g color) {
        if (position == 0) {
            return;
        }
        float x = px + getX();
        float y = py + getY();
        short direction = getDirection();
        com.android.a.a.ae originalClipRect = g.getClipBounds();
        com.android.a.a.ae clipRect = new com.android.a.a.ae(originalClipRect);
        clipRect.a -= x * zoom;
        clipRect.b -= y * zoom;
        // One step is LayoutConstants2.scaledWidth at the current zoom.
        float step = LayoutConstants2.scaledWidth * zoom;
        // Offset of the track line for paragraphs that are not wrapped.
        float lineX = x;
        float lineY = y;
        // Worked example for direction 0 with y 10, zoom 2, height 50 and step s: position 1 gives
        // lineY = 20 + 100 + s, one step past the bottom edge. Any other non-zero position gives
        // 20 - s, one step before the top edge. Direction 1 uses position 2 instead of 1 for the
        // far edge.
        if (direction == 2) {
            lineX = x * zoom + (position == 2 ? getWidth() * zoom + step : -step);
            clipRect.a -= step;
            clipRect.c += step * 2;
        } else if (direction == 0) {
            lineY = y * zoom + (position == 1 ? getHeight() * zoom + step : -step);
            clipRect.b -= step;
            clipRect.d += step * 2;
        } else if (direction == 1) {
            lineY = y * zoom + (position == 2 ? getHeight() * zoom + step : -step);
            clipRect.b -= step;
            clipRect.d += step * 2;
        }

        // The caller's colour is saved here and put back after the loop, so drawing track lines
        // does not leave the graphics recoloured.
        com.android.a.a.g oldColor = g.getColor();
        LayoutView child = getChildView();
        g.setColor(color);
        Document2 doc = getDocument();
        // Convert the clip area to unzoomed coordinates with a small margin.
        clipRect.a = (int) (clipRect.a / zoom) - 2;
        clipRect.b = (int) (clipRect.b / zoom) - 2;
        clipRect.c = (int) (clipRect.c / zoom) + 5;
        clipRect.d = (int) (clipRect.d / zoom) + 5;
        float paraX, paraY;
        while (child != null) {
            if (child
                    .isInPaintArea(clipRect.a, clipRect.b, clipRect.c, clipRect.d)) {
                // Every child that overlaps the clip must be a ParaView; any other view type makes
                // this cast throw ClassCastException.
                ParaView para = (ParaView) child;
                if (para.isWrap()) {
                    paraX = x;
                    paraY = y;
                } else {
                    paraX = lineX;
                    paraY = lineY;
                }
                para.paintTrackLine(doc, g, paraX, paraY, zoom, position);
            }
            child = child.getNextView();
        }
        g.setColor(oldColor);
    }

    /**
     * Rebuilds this block from paraInfo. It adopts para as its bounds and looks up its element,
     * then creates one ParaView per text block in order. Each ParaView is parented here and built
     * with the block's direction. Children whose attributes satisfy isNeedRaoPai are marked as
     * wrap and also registered on pageView. A child whose hiddenStatus is 2 is built but neither
     * registered nor linked into the chain.
     */
    public void buildChildren(Document2 doc, ParagraphInfo paraInfo,
            LayoutBox para, PageView pageView, boolean isSlice,
            float maxwidth, int modCount, Paragraph element) {
        this.bounds = para;
        int nums = paraInfo.getCount();
        TextBlock[] xItems = paraInfo.getXItems();
        DoorsRecord wp = doc.getSysSheet();
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc
                .getAttributeStyleManager();
        this.element = (Paragraph) AuxSheetUtil.getElement(wp, modCount, nums); // choice: the element stored at row, col (createElement read as getElement)
        // Read after bounds has been replaced, so every child is built with the direction mode of
        // the box the caller passed in.
        short direction = getDirection();
        if (xItems != null) {
            int num = xItems.length;
            if (num > 0) {

                // Each text block's object index is the row used to fetch its paragraph, always at
                // column 0.
                int paraIndex = xItems[0].getObjectIndex();
                Paragraph elem = (Paragraph) AuxSheetUtil.getElement(wp,
                        paraIndex, 0);
                ParaView parag = (ParaView) NodeFactory.createParaNode(
                        attributeStyleManager, elem, doc,
                        xItems[0].isEnabled(), true);
                parag.setParent(this);
                parag.buildView(doc, wp, null, isSlice, maxwidth, xItems[0], direction);
                boolean isRaoPai = attributeStyleManager.isNeedRaoPai(elem
                        .getAttributes());
                if (isRaoPai) {
                    parag.setIsWrap(true);
                    if (parag.hiddenStatus != 2)
                        pageView.addItem((LayoutItem) parag);
                }
                // If the first block is hidden, firstChild keeps whatever it already held (null on
                // a fresh view), and the first visible later block becomes the head in the loop
                // below.
                if (parag.hiddenStatus != 2)
                    firstChild = parag;
                LayoutView previousView = firstChild;
                for (int i = 1; i < num; i++) {
                    paraIndex = xItems[i].getObjectIndex();
                    elem = (Paragraph) AuxSheetUtil.getElement(wp,
                            paraIndex, 0);
                    ParaView paraTemp = (ParaView) NodeFactory
                            .createParaNode(attributeStyleManager, elem, doc,
                                    xItems[i].isEnabled(), true);
                    paraTemp.setParent(this);
                    paraTemp.buildView(doc, wp, null, isSlice,
                            maxwidth, xItems[i], direction);
                    boolean isRaoPai1 = attributeStyleManager.isNeedRaoPai(elem
                            .getAttributes());
                    if (isRaoPai1) {
                        paraTemp.setIsWrap(true);
                        if (paraTemp.hiddenStatus != 2)
                            pageView.addItem((LayoutItem) paraTemp);
                    }
                    if (paraTemp.hiddenStatus != 2) {
                        // Visible children are appended behind the last visible one, so hidden
                        // blocks leave no gap in the links.
                        if (previousView != null) {
                            previousView.setNextView(paraTemp);
                            paraTemp.setPreView(previousView);
                        } else {
                            firstChild = paraTemp;
                        }
                        previousView = paraTemp;
                    }

                }

            }
        }
        // Uses the element looked up above, not the element parameter.
        wrapped = !WpTextUtils.isHeaderAreaElement(doc, this.element);
        // Slices have their box scaled against maxwidth and the point-to-pixel ratio after all
        // children are built.
        if (isSlice) {
            this.bounds.scale(maxwidth, MeasureUtil.pixelsPerPoint);
        }
        // Here element is the method parameter, which shadows the field, so the caller's paragraph
        // is passed rather than the one stored in this.element.
        DirectionUtil.applyDirection(this, doc, attributeStyleManager, element, direction, false);
    }

    public void setTrackLines(List<LayoutItem> trackLines) {
        this.trackLines = trackLines;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public boolean isWrapped() {
        return this.wrapped;
    }

    /**
     * Walks to the current last child, so appending costs one pass over the chain. Clearing the
     * child's next link drops any chain the child was still carrying.
     */
    @Override
    public void appendChild(LayoutView child) {
        child.setParent(this);
        LayoutView lastChild = getLastChild();
        if (lastChild == null) {
            setChildView(child);
        } else {
            lastChild.setNextView(child);
        }
        child.setPreView(lastChild);
        child.setNextView(null);
    }

    /**
     * Moves the caret for the getNextVisualPosition branch that starts at a chain end or on the
     * containing child. Policy 3 starts from the last child and falls back to the previous sibling
     * block; other policies start from the first child and fall back to the next sibling. The
     * sibling is asked with offset -1 and the caller's coordinates, which are not shifted, because
     * siblings share this view's parent space.
     */
    @SuppressWarnings("null")
    public long getPreVisualPosition(long offset, boolean isForword, boolean[] bias, byte policy,
            float x, float y, boolean filterhard, boolean filterHotspot) {
        float x1 = getX();
        float y1 = getY();
        long pos = offset;
        boolean isNext = policy == 3;
        if (offset == -1) {
            if (getDirection() == 0
                    || getDirection() == 1) {
                // For directions 0 and 1 an entry offset of -1 becomes a hit test one unit inside
                // the left edge. viewToModel subtracts getX again, so the child sees x = 1.
                return viewToModel(getX() + 1, y, bias, false);
            }
            // The start view is dereferenced directly, so an entry offset of -1 in the other
            // directions needs at least one child.
            LayoutView before;
            if (isNext)
                before = getLastChild();
            else
                before = getChildView();
            pos = before.getNextVisualPosition(offset, isForword, bias,
                    policy, x - x1, y - y1, filterhard, filterHotspot);
        } else {
            LayoutView child = getChildView();
            while (child != null) {
                if (child.containPosition(offset, isForword))
                    break;

                child = child.getNextView();
            }

            if (child != null) {
                pos = child.getNextVisualPosition(offset, isForword, bias, policy,
                        x - x1, y - y1, filterhard, filterHotspot);
            } else {
                pos = -1;
            }
        }

        if (pos == -1) {
            LayoutView sibling;
            if (isNext)
                sibling = getPreView();
            else
                sibling = getNextView();

            if (sibling == null) {
                return -1;
            }
            return sibling.getNextVisualPosition(-1, isForword, bias, policy, x,
                    y, filterhard, filterHotspot);
        }

        return pos;
    }

    /**
     * Returns the live box, not a copy, so changes made by the caller show up in this view's
     * geometry.
     */
    public LayoutBox getStyle() {
        return bounds;
    }

    public void setLines(List<Balloon> lines) {
        this.lines = lines;
    }

    /**
     * Stored in bit 0 of flags and read back by isFixedFlag.
     */
    public void setFixed(boolean fixed) {
        flags = BitUtil.setBitByte(flags, 0, fixed);
    }

    public List<LayoutItem> getTrackLines() {
        return trackLines;
    }

    /**
     * Stored in bit 1 of flags; no getter for it appears in this class.
     */
    public void setSplittable(boolean splittable) {
        flags = BitUtil.setBitByte(flags, 1, splittable);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // can do nothing
    }

    /**
     * The next link is read before each child is closed, because closing a child may clear its
     * links. The view then disposes itself, which also drops the chain head.
     */
    @Override
    public void close() {
        while (firstChild != null) {
            LayoutView nextNode = firstChild.getNextView();
            firstChild.close();
            firstChild = nextNode;
        }
        dispose();
    }

    /**
     * Only a note element claims positions, and then only through a child that contains the
     * offset; this view's own range is not consulted.
     */
    @Override
    public boolean containPosition(long offset, boolean isForward) {
        Document2 doc = this.getDocument();
        if (doc != null && WpTextUtils.isNoteElement(doc, element)) {
            LayoutView child = getChildView();
            while (child != null) {
                if (child.containPosition(offset, isForward)) {
                    return true;
                }
                child = child.getNextView();
            }
        }
        return false;
    }

    /**
     * Tests the box alone, whereas layoutContains also counts the margins.
     */
    @Override
    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public void clearTrackLines() {
        if (trackLines != null) {
            trackLines.clear();
        }
    }

    /**
     * With effectModel set, the chain is cut before child, and child plus every later sibling is
     * disposed. Without it, only child is unlinked, its neighbours are joined, and it is disposed
     * only if this view is its parent. When child is not the head, it must have a previous
     * sibling.
     */
    @Override
    public void deleteChild(LayoutView child, boolean effectModel) {
        if (child == null) {
            return;
        }
        if (effectModel) {
            if (getChildView() == child) {
                setChildView(null);
            } else {
                LayoutView preView = child.getPreView();
                preView.setNextView(null);
            }
            while (child != null) {
                LayoutView next = child.getNextView();
                child.dispose();
                child = next;
            }
        } else {
            if (getChildView() == child) {
                setChildView(child.getNextView());
                if (child.getNextView() != null) {
                    child.getNextView().setPreView(null);
                }
            } else {
                LayoutView next = child.getNextView();
                child.setNextView(null);
                if (next != null) {
                    next.setPreView(child.getPreView());
                    child.setPreView(null);
                    // next's previous link now points at child's former previous view, which is
                    // joined forward to next so the chain skips child.
                    next.getPreView().setNextView(next);
                } else {
                    LayoutView preView = child.getPreView();
                    preView.setNextView(null);
                }
            }
            if (child.getParent() == this) {
                child.dispose();
            }
        }
    }

    /**
     * Only links and the element are dropped. The box stays, and children are not closed here;
     * close does that.
     */
    @Override
    public void dispose() {
        parent = null;
        firstChild = null;
        preView = null;
        nextView = null;
        element = null;
    }

    /**
     * The location is set first, so the engine sees the new origin; its result is returned as is.
     */
    @Override
    public LayoutView dolayout(float x, float y, float available, float maxwidth, LayoutEngine op) {
        setLocation(x, y);
        Document2 doc = getDocument();
        return op.createLayout(x, y, available, maxwidth, getStartOffset(doc),
                getEndOffset(doc), this);
    }

    /**
     * A list that was never set counts as empty, the same as one with no items.
     */
    public boolean isTrackLinesEmpty() {
        return trackLines == null ? true : trackLines.size() == 0;
    }

    public boolean isFixedFlag() {
        return BitUtil.isBitSetByte(flags, 0);
    }

    public void clearFlags() {
        flags = 0;
    }

    /**
     * The alignment, border, shading, position-step and insets below are fixed defaults that
     * ignore their arguments.
     */
    @Override
    public float getAdjustPosition() {
        return 0;
    }

    @Override
    public float getAlignment(int arg1) {
        return 1;
    }

    @Override
    public Recyclable getBorder() {
        return null;
    }

    @Override
    public float getBorderSize(byte arg0) {
        return 0;
    }

    @Override
    public float getBottomInset() {
        return bounds.getMarginBottom();
    }

    @Override
    public BoundsProvider getBounds() {
        return this;
    }

    /**
     * Counts by walking the chain, so the cost grows with the number of children.
     */
    @Override
    public int getChildCount() {
        int c = 0;
        LayoutView child = firstChild;
        while (child != null) {
            c++;
            child = child.getNextView();
        }
        return c;
    }

    @Override
    public LayoutView getChildView() {
        return firstChild;
    }

    @Override
    public LayoutView getChildView(long offset) {
        return getChildView(offset, false);
    }

    /**
     * Picks a child for offset only when offset lies in the element's range. Type-4 children are
     * matched through containPosition. For other children, a child starting after offset is taken,
     * so an offset in a gap maps to the next child. For example, with a child spanning 10 to 20,
     * offset 10 picks it only when isForward is false, and offset 20 only when isForward is true.
     * Outside the range the first child is returned; inside with no match, null.
     */
    @Override
    public LayoutView getChildView(long offset, boolean isForward) {
        LayoutView child = getChildView();
        Document2 doc = getDocument();
        if (doc != null && element != null && offset >= element.getStartOffset(doc)
                && offset <= element.getEndOffset(doc)) {
            while (child != null) {
                if (child.getType() == 4) {
                    if (child.containPosition(offset, isForward)) {
                        return child;
                    }
                } else {
                    long start = child.getStartOffset(doc);
                    long end = child.getEndOffset(doc);
                    if (start > offset || (offset > start && offset < end)
                            || (start == offset && !isForward) || (offset == end && isForward)) {
                        return child;
                    }
                }
                child = child.getNextView();
            }
        }
        return child;
    }

    /**
     * Container and root are both resolved through the parent; a view with no parent has neither.
     */
    @Override
    public View getContainer() {
        if (parent != null) {
            return parent.getContainer();
        }
        return null;
    }

    /**
     * The direction is stored as the box mode, so it is replaced along with the box in
     * buildChildren.
     */
    @Override
    public short getDirection() {
        return bounds.getMode();
    }

    @Override
    public Document2 getDocument() {
        LayoutView parent = this.getParent();
        return parent != null ? parent.getDocument() : null;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        if (element == null) {
            return -1;
        }
        return getElement().getEndOffset(doc);
    }

    @Override
    public long getElemStart(Document2 doc) {
        if (element == null) {
            return -1;
        }
        return getElement().getStartOffset(doc);
    }

    @Override
    public Paragraph getElement() {
        return element;
    }

    /**
     * Only a note element has an end here, taken from the last child. Otherwise -1 is returned,
     * unlike getStartOffset, which reads the element directly.
     */
    @Override
    public long getEndOffset(Document2 doc) {
        long end = -1;
        if (doc != null && element != null) {
            if (WpTextUtils.isNoteElement(doc, element)) {
                LayoutView lastChild = getLastChild();
                if (lastChild != null) {
                    end = lastChild.getEndOffset(doc);
                }
            }
        }
        return end;
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    @Override
    public LayoutView getLastChild() {
        LayoutView child = getChildView();
        while (child != null) {
            if (child.getNextView() != null) {
                child = child.getNextView();
            } else {
                break;
            }
        }
        return child;
    }

    /**
     * Axis 1 gives the top edge including the top inset, and any other axis the left edge
     * including the left inset. For example, Y 40 with top inset 4 gives 36.
     */
    @Override
    public float getLayoutLocation(byte axis) {
        return axis == 1 ? getY() - getTopInset() : getX() - getLeftInset();
    }

    /**
     * The span includes both insets, so a width of 100 with insets of 5 and 3 gives 108.
     */
    @Override
    public float getLayoutSpan(byte axis) {
        return axis == 1 ? getHeight() + getTopInset() + getBottomInset()
                : getWidth() + getLeftInset() + getRightInset();
    }

    @Override
    public float getLeftInset() {
        return bounds.getMarginLeft();
    }

    @Override
    public LayoutView getNextFrag() {
        return null;
    }

    @Override
    public LayoutView getNextView() {
        return nextView;
    }

    /**
     * Policies 0, 2 and 4 form one group and policies 1 and 3 the other. Each group picks one of
     * the two searches, and directions 2 and 3 swap which one. Any other policy, or an element
     * that is not a note element, yields -1.
     */
    @Override
    public long getNextVisualPosition(long offset, boolean isForword, boolean[] bias,
            byte policy, float x, float y, boolean filterHard, boolean filterHotspot) {
        Document2 doc = this.getDocument();
        if (doc == null || !WpTextUtils.isNoteElement(doc, element)) {
            return -1;
        }
        long l = -1;
        // Directions 2 and 3 swap the two ways of searching the children.
        switch (policy) {
            case 0:
            case 2:
            case 4:
                if (getDirection() == 2 || getDirection() == 3) {
                    return nextChildVisualPosition(offset, isForword, bias,
                            policy, x, y, filterHard, filterHotspot);
                } else {
                    return getPreVisualPosition(offset, isForword, bias, policy, x,
                            y, filterHard, filterHotspot);
                }
            case 1:
            case 3:
                if (getDirection() == 2 || getDirection() == 3) {
                    return getPreVisualPosition(offset, isForword, bias, policy, x,
                            y, filterHard, filterHotspot);
                } else {
                    return nextChildVisualPosition(offset, isForword, bias,
                            policy, x, y, filterHard, filterHotspot);
                }
            default:
                break;
        }
        return l;
    }

    @Override
    public LayoutView getParent() {
        return parent;
    }

    @Override
    public long getPosStepCoord(long offset, boolean isNext, boolean reject, boolean[] bias,
            boolean filterHotspot) {
        return 0;
    }

    @Override
    public long getPosStepOffset(long offset, boolean isNext, boolean reject, boolean[] bias,
            boolean filterHotspot) {
        return 0;
    }

    @Override
    public LayoutView getPreView() {
        return preView;
    }

    /**
     * Reads the box's top margin; setRightInset writes that same field, so the pair round-trips.
     */
    @Override
    public float getRightInset() {
        return bounds.getMarginTop();
    }

    @Override
    public RootView getRoot() {
        if (parent != null) {
            return parent.getRoot();
        }
        return null;
    }

    @Override
    public com.android.a.a.aa getShading() {
        return null;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        if (element == null) {
            return -1;
        }
        return getElement().getStartOffset(doc);
    }

    /**
     * Reads the box's right margin, which setTopInset writes.
     */
    @Override
    public float getTopInset() {
        return bounds.getMarginRight();
    }

    @Override
    public int getType() {
        return 7;
    }

    /**
     * Fills and returns the caller's object rather than allocating a new one.
     */
    @Override
    public ViewBounds getViewBounds(ViewBounds bounds) {
        bounds.setBounds(getX(), getY(), getWidth(), getHeight());
        return bounds;
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public float getX() {
        return bounds.getLeft();
    }

    @Override
    public float getY() {
        return bounds.getTop();
    }

    /**
     * Sets the height to the sum of the children's heights plus 1, so heights 10, 20 and 30 give
     * 61. The children's margins and the direction mode are not considered.
     */
    public void fitHeightToChildren() {
        LayoutView child = this.getChildView();
        float y = 0;
        while (child != null) {
            y += child.getHeight();
            child = child.getNextView();
        }
        this.setHeight(y + 1);
    }

    public List<Balloon> getLines() {
        return lines;
    }

    /**
     * A null pred puts child at the head, or appends it when there are no children yet. Otherwise
     * child is spliced in directly after pred.
     */
    @Override
    public void insertChild(LayoutView pred, LayoutView child) {
        if (pred == null) {
            if (getChildView() == null) {
                appendChild(child);
            } else {
                if (firstChild != null) {
                    child.setNextView(firstChild);
                    firstChild.setPreView(child);
                }
                child.setParent(this);
                setChildView(child);
            }
        } else {
            LayoutView temp = pred.getNextView();
            pred.setNextView(child);
            child.setPreView(pred);
            child.setParent(this);
            if (temp != null) {
                child.setNextView(temp);
                temp.setPreView(child);
            }
        }
    }

    @Override
    public boolean isFrag() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * Overlap test between the inset-extended box and a rectangle starting at x, y and spanning w,
     * h. For example, a view at X 10 with width 50 and left inset 2 is hit when x + w is at least
     * 8 and x is at most 60 plus the right inset.
     */
    @Override
    public boolean isInPaintArea(float x, float y, float w, float h) {
        return (getX() - getLeftInset()) <= (x + w) && x <= (getX() + getWidth() + getRightInset())
                && (getY() - getTopInset()) <= (y + h) && y <= (getY() + getHeight() + getBottomInset());
    }

    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public boolean isInvalidate() {
        return invalidated;
    }

    /**
     * Point test on the same inset-extended box, with every edge inclusive.
     */
    @Override
    public boolean layoutContains(float x, float y) {
        return (getX() - getLeftInset()) <= x && x <= (getX() + getWidth() + getRightInset())
                && (getY() - getTopInset()) <= y && y <= (getY() + getHeight() + getBottomInset());
    }

    @Override
    public ViewBounds modelToView(long pos, ViewBounds lastInfo, boolean isBosition,
            ViewBounds newInfo) {
        return newInfo;
    }

    /**
     * Maps a note offset to coordinates through the child that holds it, chosen as in
     * getChildView. A child starting after pos instead pulls pos to that child's start and clears
     * the bias. Outside the element's range the first child answers. The child's result is shifted
     * by this view's origin, and when no child answers, a new ViewBounds at the origin is
     * returned.
     */
    @Override
    public ViewBounds modelToView(long pos, boolean isBosition, ViewBounds newInfo) {
        Document2 doc = getDocument();
        if (doc == null || !WpTextUtils.isNoteElement(doc, element)) {
            return newInfo;
        }

        LayoutView child = getChildView();
        if (doc != null && element != null && pos >= element.getStartOffset(doc)
                && pos <= element.getEndOffset(doc)) {
            while (child != null) {
                if (child.getType() == 4) {
                    if (child.containPosition(pos, isBosition))
                        break;
                } else {
                    long start = child.getStartOffset(doc);
                    long end = child.getEndOffset(doc);
                    if (start > pos) {
                        pos = child.getStartOffset(doc);
                        isBosition = false;
                        break;
                    }
                    if ((pos > start && pos < end) || (start == pos && !isBosition)
                            || (pos == end && isBosition)) {
                        break;
                    }
                }
                child = child.getNextView();
            }
        }

        ViewBounds bounds = null;
        if (child != null)
            bounds = child.modelToView(pos, isBosition, newInfo);
        if (bounds == null)
            bounds = new ViewBounds();
        bounds.x += getX();
        bounds.y += getY();
        return bounds;
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext renderContext, float px,
            float py, float zoom) {
        Document2 doc = getDocument();
        if (doc == null || !WpTextUtils.isNoteElement(doc, element)) {
            return;
        }

        com.android.a.a.ae originalClipRect = g.getClipBounds();
        float x = px + getX();
        float y = py + getY();
        // The copy's first two fields are shifted by the view's zoomed origin before the
        // conversion below.
        com.android.a.a.ae clipRect = new com.android.a.a.ae(originalClipRect);
        clipRect.a -= x * zoom;
        clipRect.b -= y * zoom;

        LayoutView child = getChildView();
        // Convert the clip area to unzoomed coordinates with a small margin.
        clipRect.a = (int) (clipRect.a / zoom) - 2;
        clipRect.b = (int) (clipRect.b / zoom) - 2;
        clipRect.c = (int) (clipRect.c / zoom) + 5;
        clipRect.d = (int) (clipRect.d / zoom) + 5;

        while (child != null) {
            if (child
                    .isInPaintArea(clipRect.a, clipRect.b, clipRect.c, clipRect.d)) {
                // x and y already include this view's origin, so children are painted at positions
                // relative to this block.
                child.paint(canvas, g, renderContext, x, y, zoom);
            }
            child = child.getNextView();
        }
    }

    @Override
    public void setBottomInset(float bottom) {
        bounds.setMarginBottom(bottom);
    }

    @Override
    public void setBounds(float x, float y, float w, float h) {
        this.bounds.setBounds(x, y, w, h);
    }

    @Override
    public void setChildView(LayoutView firstChild) {
        this.firstChild = firstChild;
    }

    @Override
    public void setDirection(short direction) {
        bounds.setMode(direction);
    }

    @Override
    public void setElement(Paragraph roadElement) {
        element = roadElement;

    }

    @Override
    public void setHeight(float h) {
        bounds.setHeight(h);
    }

    @Override
    public void setHidden(boolean arg0) {
        // can do nothing
    }

    @Override
    public void setInvalidate(boolean invalidate) {
        this.invalidated = invalidate;
    }

    @Override
    public void setLeftInset(float left) {
        bounds.setMarginLeft(left);
    }

    @Override
    public void setLocation(float x, float y) {
        this.bounds.setPosition(x, y);
    }

    @Override
    public void setNextView(LayoutView nextNode) {
        this.nextView = nextNode;
    }

    @Override
    public void setParent(LayoutView parent) {
        this.parent = parent;
    }

    @Override
    public void setPreView(LayoutView previousNode) {
        this.preView = previousNode;
    }

    @Override
    public void setRightInset(float right) {
        bounds.setMarginTop(right);
    }

    @Override
    public void setSize(float w, float h) {
        bounds.setSize(w, h);
    }

    @Override
    public void setTopInset(float top) {
        bounds.setMarginRight(top);
    }

    @Override
    public void setWidth(float w) {
        bounds.setWidth(w);
    }

    @Override
    public void setX(float x) {
        bounds.setLeft(x);
    }

    @Override
    public void setY(float y) {
        bounds.setTop(y);
    }

    /**
     * Hit-tests a point against the visible children; findVisible skips the rest. The point is
     * first made relative to this view. Directions 2 and 3 search by y. Direction 0 scans x from
     * the left and other directions scan x from the right. The chosen child receives the local
     * coordinates.
     */
    @Override
    public long viewToModel(float x, float y, boolean[] isBosition, boolean isForward) {
        Document2 doc = getDocument();
        if (doc == null || !WpTextUtils.isNoteElement(doc, element)) {
            return -1;
        }

        x -= this.getX();
        y -= this.getY();
        float width = this.getWidth();
        float width2 = this.getWidth();
        float height = this.getHeight();
        float height2 = this.getHeight();
        LayoutView child = null;
        short direction = getDirection();
        if (direction != 2 && direction != 3) {
            // In this branch x beyond the width picks the first visible child and x at or below 0
            // the last. Inside, spans are subtracted from the width until x exceeds the remainder.
            // For example, width 100 with spans 30 and 40 maps x 80 to the first child and x 60 to
            // the second.
            if (getDirection() != 0) {
                if (x > width) {
                    child = getChildView();
                    child = findVisible(child, true);
                } else if (!(x <= 0)) {
                    child = getChildView();
                    while (true) {
                        child = findVisible(child, true);
                        if (child == null) {
                            break;
                        }
                        width2 -= child.getLayoutSpan((byte) 0);
                        if (x > width2) {
                            break;
                        }
                        child = child.getNextView();
                    }
                } else {
                    child = getLastChild();
                    child = findVisible(child, false);
                }
                if (child == null) {
                    child = findVisible(getLastChild(), false);
                }
            } else {
                // Left-to-right scan: spans are added until x falls below the sum. For example,
                // spans 30 and 40 map x 50 to the second child.
                if (x <= 0) {
                    child = getChildView();
                    child = findVisible(child, true);
                } else if (x >= width) {
                    child = getLastChild();
                    child = findVisible(child, false);
                } else {
                    width2 = 0;
                    child = getChildView();
                    while (true) {
                        child = findVisible(child, true);
                        if (child == null) {
                            break;
                        }
                        width2 += child.getLayoutSpan((byte) 0);
                        if (x < width2) {
                            break;
                        }
                        child = child.getNextView();
                    }
                }
            }

        } else {
            // Finds the first visible child whose layout bottom exceeds y. It then moves on to
            // each following visible sibling that ends no lower than that bottom, while x is at
            // least the running sum of those followers' horizontal spans.
            if (y <= 0) {
                child = getChildView();
                child = findVisible(child, true);
            } else if (y > height) {
                child = getLastChild();
                child = findVisible(child, false);
            } else {
                height2 = 0;
                child = getChildView();
                while (true) {
                    child = findVisible(child, true);
                    if (child == null) {
                        break;
                    }
                    height = child.getLayoutLocation((byte) 1) + child.getLayoutSpan((byte) 1);
                    if (y < height) {
                        LayoutView next = findVisible(child.getNextView(), true);
                        while (next != null && next.getY() + next.getHeight() <= height) {
                            height2 += next.getLayoutSpan((byte) 0);
                            if (x < height2) {
                                break;
                            }
                            child = next;
                            next = findVisible(next.getNextView(), true);
                        }
                        break;
                    }
                    child = child.getNextView();
                }
                // A y inside the height that matches no child falls back to the last visible
                // child.
                if (child == null) {
                    child = findVisible(getLastChild(), false);
                }
            }
        }

        long pos = -1;
        if (child != null) {
            pos = child.viewToModel(x, y, isBosition, isForward);
        }
        return pos;
    }
}
