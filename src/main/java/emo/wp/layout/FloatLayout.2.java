package emo.wp.layout;

import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.doc.model.Document2;
import emo.api.text.model.TextElement;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.simpletext.control.STWord;
import emo.table.view.FTView;
import emo.table.view.TableCellView2;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.List;

public class FloatLayout {

    private static volatile long cachedPosition = Long.MAX_VALUE;

    /**
     * Computes the on-screen origin for a floating object anchored at pos. The horizontal axis is
     * resolved first unless bit 4 of the container's align flags is set, in which case the
     * vertical axis leads. If no leaf view holds pos, the point is returned as it was created,
     * without a location being set.
     */
    public static final com.android.a.a.d.n computeObjectOrigin(STWord word, LayoutView view, LayoutInfo layoutInfo, long pos)
    {
        LayoutView  leafView;
        float  x, y;
        com.android.a.a.d.n   result;
        result = new com.android.a.a.d.n.b();
        LayoutView  rootChild = word.getUI().getRootLayout().getChildView();
        // When view sits directly under the root layout's child RootView, the search starts from
        // that root so that views outside view itself can be found.
        if (view != null && rootChild == view.getParent() && (rootChild instanceof RootView)) {
            leafView = ((RootView)rootChild).findChildView(pos, false);
        }
        else if (view instanceof RootView || view instanceof InsetLayoutNode) {
            leafView = view.getChildView(pos);
        }
        else {
            leafView = null;
        }
        // descend to the deepest view holding the position, remembering its parent
        LayoutView  container = view;
        // Stops at a type-3 view or at a view with no children; container always ends as the
        // parent of the final leafView.
        while (leafView != null && leafView.getType() != 3 && leafView.getChildView() != null) {
            container = leafView;
            // Inset nodes are searched through findChildView only when they are float containers;
            // other insets use the plain child lookup.
            if (leafView instanceof RootView && (!(leafView instanceof InsetLayoutNode) || ((InsetLayoutNode)leafView).isFloatContainer())) {
                leafView = ((RootView)leafView).findChildView(pos, false); continue;
            }
            leafView = leafView.getChildView(pos, false);
        }
        if (leafView == null) {
            return result;
        }
        int alignFlags = getAlignFlags(container);
        if ((alignFlags & 4) == 0) {
            LayoutView  target;
            int horAlignType = layoutInfo.getHorAlignType();
            byte alignTo = layoutInfo.getHorAlignTo();
            byte layoutType = layoutInfo.getLayoutType();
            int alignType = resolveAlignType(alignFlags, 0, horAlignType >= 0, alignTo, layoutType, pos, container, null);
            if (alignType == 0) {
                target = findAlignTarget(container, leafView, 0L, 0L, alignFlags, 0, pos, null, layoutInfo, null);
                y = target.getLayoutLocation((byte) 1);
                x = target.getLayoutLocation((byte) 0);
                // Converts the target's local location into leafView's coordinates by adding
                // parent offsets up to and including leafView.
                for (LayoutView parent = target.getParent(); parent != null; parent = parent.getParent()) {
                    x += parent.getX();
                    y += parent.getY();
                    if (parent == leafView) break;
                }
            } else {
                int verAlignType = layoutInfo.getVerAlignType();
                alignTo = layoutInfo.getVerAlignTo();
                layoutType = layoutInfo.getLayoutType();
                alignType = resolveAlignType(alignFlags, 1, verAlignType >= 0, alignTo, layoutType, pos, container, null);
                if (alignType == 1 || alignType == 0) {
                    target = findAlignTarget(container, null, 0L, 0L, alignFlags, 1, pos, null, layoutInfo, null);
                    float y2 = target.getLayoutLocation((byte) 1);
                    for (LayoutView parent = target.getParent(); parent != null; parent = parent.getParent()) {
                        y2 += parent.getY();
                        if (parent == leafView) break;
                    }
                    y = y2;
                } else {
                    y = leafView.getLayoutLocation((byte)1);
                }
                // Shifts left by a quarter inch in screen pixels, e.g. 24 px at 96 dpi.
                x = leafView.getLayoutLocation((byte)0) - MeasureUtil.screenDpi * 0.25f;
            }
        } else {
            byte verAlignType = layoutInfo.getVerAlignType();
            int alignTo = layoutInfo.getVerAlignTo();
            byte layoutType = layoutInfo.getLayoutType();
            int alignType = resolveAlignType(alignFlags, 1, verAlignType >= 0, alignTo, layoutType, 0L, null, null);
            LayoutView  target;
            if (alignType == 0) {
                target = findAlignTarget(container, leafView, 0L, 0L, alignFlags, 1, pos, null, layoutInfo, null);
                x = target.getLayoutLocation((byte)0);
                y = target.getLayoutLocation((byte)1);
                for (LayoutView parent = target.getParent(); parent != null; parent = parent.getParent()) {
                    y += parent.getY();
                    x += parent.getX();
                    if (parent == leafView) break;
                }
            } else {
                verAlignType = layoutInfo.getHorAlignType();
                alignTo = layoutInfo.getHorAlignTo();
                layoutType = layoutInfo.getLayoutType();
                alignType = resolveAlignType(alignFlags, 0, verAlignType >= 0, alignTo, layoutType, 0L, null, null);
                if (alignType == 1 || alignType == 0) {
                    target = findAlignTarget(container, leafView, 0L, 0L, alignFlags, 0, pos, null, layoutInfo, null);
                    x = target.getLayoutLocation((byte)0);
                    LayoutView  parent = target;
                    while ((parent = parent.getParent()) != null) {
                        x += parent.getX();
                        if (parent == leafView) break;
                    }
                } else {
                    x = leafView.getLayoutLocation((byte) 0);
                    // For direction 1 the anchor is the far edge of the leaf, so its span is
                    // added.
                    if (leafView.getDirection() == 1) {
                        x += leafView.getLayoutSpan((byte) 0);
                    }
                }
                // Shifts up by a quarter inch in screen pixels, as on the horizontal branch.
                y = leafView.getLayoutLocation((byte)1) - MeasureUtil.screenDpi * 0.25f;
            }
        }
        if (container != view) {
            container = view;
        }
        if (leafView != null) {
            // Adds the offsets of leafView's ancestors until it reaches view or a view of the same
            // type as view. The result is then relative to that view.
            for (LayoutView parent = leafView.getParent(); parent != null && !((parent == container) | (parent.getType() == container.getType())); parent = parent.getParent()) {
                x += parent.getX();
                y += parent.getY();
            }
            result.setLocation(x, y);
        }
        return result;
    }

    /**
     * Returns the object's bounds relative to its layout parent. In boostMode the given rectangle
     * is returned unchanged. The result is a new rectangle, so the inputs are never modified.
     */
    public static com.android.a.a.d.p.b computeObjectBounds(LayoutItem item, long startPos, long offset,
                                                         float x, float y, float width, float height,
                                                         boolean fullOffsetFlag, boolean boostMode)
    {
        com.android.a.a.d.p.b r = new com.android.a.a.d.p.b();
        r.a = x;
        r.b = y;
        r.c = width;
        r.d = height;
        if (boostMode) return r;

        LayoutInfo  info = item.getInfo();
        int state = info.getCoordinateState();
        // State 0 means the stored page coordinates are absolute; the ancestor offsets below
        // layoutRoot are subtracted to make them local.
        if (state == 0) {
            float pageX = info.getPageX();
            float pageY = info.getPageY();
            LayoutView  layoutParent = item.getParent();
            LayoutView  layoutRoot = findLayoutParent(layoutParent, true);
            while (layoutParent != null && layoutParent != layoutRoot) {
                pageX -= layoutParent.getX();
                pageY -= layoutParent.getY();
                layoutParent = layoutParent.getParent();
            }
            byte verAlignTo = info.getVerAlignTo();
            if (verAlignTo != 0 && verAlignTo != 1) {
                // The height is stretched to reach pageY unless the object lies below pageY and is
                // exactly 25 pt tall. fullOffsetFlag forces the stretch in either case.
                if (!((r.b > pageY) && ViewUtil.equalsWithPrecision(height, 25f * MeasureUtil.pixelsPerPoint, 2)) || fullOffsetFlag) {
                    r.d += r.b - pageY;
                }
            }
        } else {
            long pos = startPos < 0L ? 0L : startPos;
            long area = WpTextUtils.getAreaType(pos);
            LayoutView  layoutParent = findLayoutParent(item, false);
            int alignFlags;
            // For these two area types the align flags are forced to 0 instead of being read from
            // the layout parent.
            if ((area != 2305843009213693952L) && (area != 1152921504606846976L)) {
                alignFlags = getAlignFlags(layoutParent);
            } else {
                alignFlags = 0;
            }

            ViewBounds viewBounds = new ViewBounds();
            // Both calls fill viewBounds, the horizontal call its x/width and the vertical call
            // its y/height, so they can share one instance.
            LayoutView  horTarget = findAlignTarget(layoutParent, item, startPos, offset, alignFlags, 0, pos, item, info, viewBounds);
            LayoutView  verTarget = findAlignTarget(layoutParent, item, startPos, offset, alignFlags, 1, pos, item, info, viewBounds);
            com.android.a.a.d.n.a xy = new com.android.a.a.d.n.a();
            com.android.a.a.d.a offset2 = getLayoutOffset(horTarget, layoutParent, false);
            offset2.translate(viewBounds.x, 0.0);
            xy.a = offset2.getTranslateX();
            offset2 = getLayoutOffset(verTarget, layoutParent, false);
            offset2.translate(0.0, viewBounds.y);
            xy.b = offset2.getTranslateY();
            com.android.a.a.d.p.b objBounds = item.getObjBounds();
            float itemX = item.getX(true);
            float itemY = item.getY(true);
            r.a = itemX;
            r.b = itemY;
            byte horAlignType = info.getHorAlignType();
            byte verAlignType = info.getVerAlignType();
            xy.a = adjustViewOffset(layoutParent, horTarget, alignFlags, 0, horAlignType, item, viewBounds, itemX, (float) xy.a);
            xy.b = adjustViewOffset(layoutParent, verTarget, alignFlags, 1, verAlignType, item, viewBounds, itemY, (float) xy.b);
            com.android.a.a.d.n loc = item.getTransform();
            if (loc != null) {
                r.a = (float) (r.a + loc.getX());
                r.b = (float) (r.b + loc.getY());
            }

            // A negative align type means an absolute offset; the transform offset is taken back
            // out so that it is not counted twice.
            r.a += horAlignType >= 0 ? (float) xy.getX() + itemX - objBounds.a : (float) (xy.a - (loc != null ? loc.getX() : 0.0));
            // Fragment items take their vertical position from their own offset within the layout
            // parent rather than from the vertical target.
            if (item.isFrag()) {
                com.android.a.a.d.a fragOffset = getLayoutOffset(item, layoutParent, false);
                r.b += (float) (fragOffset.getTranslateY() - (loc != null ? loc.getY() : 0.0) - itemY);
            }
            else {
                r.b += verAlignType >= 0 ? (float) xy.getY() + itemY - objBounds.b : (float) (loc != null ? (xy.b - loc.getY()) : xy.b);
            }
            byte verAlignTo = info.getVerAlignTo();
            float parentY = 0.0f;
            float parentX = 0.0f;
            // Sums the offsets between the item and its layout parent; these are removed at the
            // end so the result is relative to the parent.
            for (LayoutView parent = item.getParent(); parent != null && parent != layoutParent; parent = parent.getParent()) {
                parentY += parent.getY();
                parentX += parent.getX();
            }

            if (verAlignTo != 0 && verAlignTo != 1) {
                r.d += y - r.b + parentY;
                // 表格单元格的情况
                if (verTarget.getPreView() != null
                		&& verTarget.getType() == 4
                		&& verTarget.getPreView().getType() == 4){
                	if(((FTView)verTarget.getPreView()).isWrap()){
                		r.d = height - verTarget.getPreView().getHeight()
                				- verTarget.getPreView().getY() + r.b - parentY - itemY;
                	}
                }
            } else {
                r.d = height;
            }
            r.a -= parentX;
            r.b -= parentY;
        }
        return r;
    }

    /**
     * Fills the range available for alignment along one axis (0 = x, otherwise y), measured from
     * container's origin. Bounds is reused when given, otherwise a new one is made. For layout
     * types up to 3 the range runs to the container's far edge and falls back to the target's size
     * when that edge is at or before the offset.
     */
    private static ViewBounds computeAlignRange(LayoutView container, LayoutView target, int direction, LayoutInfo info, ViewBounds bounds)
    {
        ViewBounds  conBounds = bounds;
        if (conBounds == null) {
            conBounds = new ViewBounds();
        }

        com.android.a.a.d.a mtrx = getLayoutOffset(target, container, false);

        if (direction == 0) {
            conBounds.x = (float) mtrx.getTranslateX();
            if (info.getLayoutType() <= 3) {
                conBounds.width = container.getWidth() - conBounds.x;
                if (conBounds.width <= 0.0f) {
                    conBounds.width = target.getWidth();
                }
            }
            else {
                conBounds.width = target.getWidth();

                if (target == container) {
                    int alignTo = info.getHorAlignTo();
                    if (alignTo == 0) {
                        if (container instanceof InsetLayoutNode) {
                            InsetLayoutNode  inset = (InsetLayoutNode) container;
                            conBounds.x += inset.getLeftInset();
                            conBounds.width -= inset.getLeftInset() + inset.getRightInset();
                        }
                    }
                }
            }
        }
        else {
            conBounds.y = (float) mtrx.getTranslateY();
            if (info.getLayoutType() <= 3) {
                conBounds.height = container.getHeight() - conBounds.y;
                if (conBounds.height <= 0.0f) {
                    conBounds.height = target.getHeight();
                }
            }
            else {
                // For other layout types with a target that is not the container, the height is
                // fixed at one inch in screen pixels.
                conBounds.height = 1f * MeasureUtil.screenDpi;
                if (target == container) {
                    conBounds.height = target.getHeight();
                    if (info.getVerAlignTo() == 0) {
                        if (container instanceof InsetLayoutNode) {
                            InsetLayoutNode inset = (InsetLayoutNode) container;
                            conBounds.y += inset.getTopInset();
                            conBounds.height -= inset.getTopInset() + inset.getBottomInset();
                        }
                    }
                }
            }
        }
        return conBounds;
    }

    /**
     * Walks backwards over leaf views from startPos until one carries the autoshape shapeType. If
     * the walk stops on an empty previous view, it falls back to the first leaf it reached, or
     * else to the deepest child of textObj.
     */
    protected static LayoutView findAutoshapeView(Document2 doc,
                                                  LayoutView textObj,
                                                  LayoutView rootView,
                                                  long startPos,
                                                  int shapeType)
    {
        long startOffset = rootView.getStartOffset(doc);
        long endOffset = rootView.getEndOffset(doc);
        LayoutView result = null;
        LayoutView firstLeaf = null;
        // walk backwards over the leaf views until one carries the wanted autoshape
        while (startPos < endOffset) {
            if (result == null) {
                for (result = rootView; result != null && result.getChildView() != null; result = result.getChildView(startPos)) {}
            }
            if (result == null) {
                break;
            }
            if (firstLeaf == null) {
                firstLeaf = result;
            }
            AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
            TextElement element = result.getElement();
            if (attributeStyleManager != null && element != null
                    && attributeStyleManager.getAutoshape(element.getAttributes()) == shapeType) {
                break;
            }
            // Moves one position before the current leaf so that the next pass looks at the
            // preceding view; leaving rootView's start ends the walk.
            startPos = result.getStartOffset(doc) - 1L;
            result = result.getPreView();
            if (result == null || startPos < startOffset) {
                break;
            }
        }
        if (result == null) {
            if (firstLeaf != null) {
                result = firstLeaf;
            } else {
                for (; textObj != null && textObj.getChildView() != null; textObj = textObj.getChildView(startPos)) {}
                result = textObj;
            }
        }
        return result;
    }

    /**
     * Picks the view that an object aligns to along axis direct and writes its usable range into
     * returnBounds, which is created when null. The returned view is dereferenced below, so
     * findViewOfType must not yield null here.
     */
    private static LayoutView findAlignTarget(LayoutView thisObject,
                                              LayoutView endObject,
                                              long startPos, long endPos,
                                              int extFlags, int direct, long offset,
                                              LayoutItem lItem, LayoutInfo lInfo,
                                              ViewBounds returnBounds)
    {
        if (returnBounds == null) {
            returnBounds = new ViewBounds();
        }
        int horAlignType;
        int horizontalAlignTo;
        int horizontalType = direct;
        if (horizontalType == 0) {
            horAlignType = lInfo.getHorAlignType();
            horizontalAlignTo = lInfo.getHorAlignTo();
        }
        else {
            horAlignType = lInfo.getVerAlignType();
            horizontalAlignTo = lInfo.getVerAlignTo();
        }

        horAlignType = resolveAlignType(extFlags, horizontalType, horAlignType >= 0, horizontalAlignTo, lInfo.getLayoutType(), offset, thisObject, endObject);

        LayoutView  findObjectView = null;
        // An item in row 49 is never used as its own target.
        if ((lItem != null) && (lItem.getRow() != 49)) {
            findObjectView = lItem;
        }

        // Align types 8 and 5 always search for a target view instead of using the item.
        if ((horAlignType == 8) || (horAlignType == 5)) {
            findObjectView = null;
        }
        if (findObjectView == null) {
            findObjectView = findViewOfType(thisObject, endObject, startPos, endPos, horAlignType, offset);
        }

        if (direct == 0) {
            returnBounds.x = 0.0f;
            // Cell views report the size of their cell unless the layout is itself a table. Leaf
            // views other than the two ends get zero extent.
            returnBounds.width = !lInfo.isTableLayout() && ((findObjectView instanceof TableCellView2) && ViewUtil.getCellView(findObjectView) != null)
                    ? ViewUtil.getCellView(findObjectView).getWidth()
                    : ((findObjectView.getChildView() != null) || (findObjectView == endObject) || (findObjectView == thisObject))
                            ? findObjectView.getWidth()
                            : 0.0f;

            // Insets are removed when aligning to the margin (0), or to 2 on a view whose type is
            // not 5. The vertical case also requires bit 4 of extFlags.
            if ((horizontalAlignTo == 0 || (horizontalAlignTo == 2 && findObjectView.getType() != 5))
                    && (findObjectView instanceof InsetLayoutNode)) {
                InsetLayoutNode vInsetLayout = (InsetLayoutNode) findObjectView;
                float leftInset = vInsetLayout.getLeftInset();
                float rightInset = vInsetLayout.getRightInset();
                returnBounds.x += leftInset;
                returnBounds.width -= (leftInset + rightInset);
            }
        }
        else {
            returnBounds.y = 0.0f;
            returnBounds.height = !lInfo.isTableLayout() && ((findObjectView instanceof TableCellView2) && ViewUtil.getCellView(findObjectView) != null)
                    ? ViewUtil.getCellView(findObjectView).getHeight()
                    : ((findObjectView.getChildView() != null) || (findObjectView == endObject) || (findObjectView == thisObject))
                            ? findObjectView.getHeight()
                            : 0.0f;

            if ((horizontalAlignTo == 0 || ((extFlags & 4) != 0 && horizontalAlignTo == 2 && findObjectView.getType() != 5))
                    && (findObjectView instanceof InsetLayoutNode)) {
                InsetLayoutNode fInsetLayout = (InsetLayoutNode) findObjectView;
                float topInset = fInsetLayout.getTopInset();
                float bottomInset = fInsetLayout.getBottomInset();
                returnBounds.y += topInset;
                returnBounds.height -= topInset + bottomInset;
            }
        }

        return findObjectView;
    }

    /**
     * Finds the view of type viewType that relates to target within container. Type 8 returns the
     * container itself, or target's layout parent. For type 0 the first leaf is chosen, moving to
     * the next leaf when the leaf ends at or before startPos. If nothing matches, target is
     * returned, or container when target is null.
     */
    private static LayoutView findViewOfType(LayoutView container, LayoutView target, long startPos, long endPos, int viewType, long offset)
    {
        if ((viewType == 8) && (((target == null) || (container != target)))) {
            if (container != null) {
                return container;
            }

            return findLayoutParent(target, false);
        }

        if ((target != null) && (target.getType() == viewType)) {
            if (!target.isInline()) {
                return target;
            }
            // For an inline target whose range does not cover offset, the search uses offset
            // instead.
            if (startPos > offset || endPos <= offset) {
                startPos = offset;
            }
        }
        else {
            startPos = offset;
        }

        LayoutView  view;
        if (target != null) {
            for (view = target; view != null && view != container; view = view.getParent()) {
                if (view.getType() == viewType) {
                    return view;
                }
            }
        }
        else {
            view = container;
        }

        while (view != null) {
            if ((viewType == 0) && (view.getChildView() == null)
                    && ((view instanceof EmbeddedView) == false)) {
                if (view.getNextView() != null && container != null && view.getEndOffset(container.getDocument()) <= startPos) {
                    return view.getNextView();
                }
                return view;
            }
            else if (view.getType() == viewType) {
                return view;
            }
            view = view.getChildView(startPos);
        }

        LayoutView  child = null;
        if (container != null)
            child = container.getChildView();

        while (child != null) {
            if ((viewType == 0) && (child.getChildView() == null)) {
                if ((child.getNextView() == null) || (container == null) || (child.getEndOffset(container.getDocument()) > startPos)) {
                    return child;
                }
                return child.getNextView();
            }
            else if (child.getType() == viewType) {
                return child;
            }
            child = child.getChildView();
        }

        LayoutView  fallback = (target != null) ? target : container;

        return fallback;
    }

    /**
     * Climbs to the nearest type-8 view, inset node or RootView, skipping an initial type-66 view.
     * With checkFloatContainer set, only inset nodes that are float containers stop the climb.
     * With no match the topmost ancestor is returned; a null view returns null.
     */
    public static LayoutView  findLayoutParent(LayoutView view, boolean checkFloatContainer)
    {
        if (view != null) {
            if (view.getType() == 66) {
                view = view.getParent();
            }
        }

        while (view != null) {
            if ((view.getType() == 8) || (view instanceof InsetLayoutNode) || (view instanceof RootView)) {
                if ((view instanceof InsetLayoutNode) && checkFloatContainer) {
                    if (((InsetLayoutNode)view).isFloatContainer()) break;
                }
                else break;
            }

            LayoutView  layoutView = view.getParent();
            if (layoutView == null) return view;

            view = layoutView;
        }
        return view;
    }

    /**
     * right and bottom are a width and a height, not edges. For example, left 10 and right 20 span
     * 10 to 30; against bounds x 15, width 30 the overlap is x 15, width 15. The method returns
     * null when the overlap is empty or only touches.
     */
    private static LinkedBounds intersectRect(float left, float top, float right, float bottom, ViewBounds bounds)
    {
        float temp = left > bounds.x ? left : bounds.x;
        float temp2 = left + right < bounds.x + bounds.width ? left + right : bounds.x + bounds.width;
        float temp3 = top > bounds.y ? top : bounds.y;
        float temp4 = top + bottom < bounds.y + bounds.height ? top + bottom : bounds.y + bounds.height;

        temp2 -= temp;
        if (!(temp2 <= 0.0f)) {
            temp4 -= temp3;
            if (!(temp4 <= 0.0f)) {
                LinkedBounds linkedBounds = new LinkedBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                linkedBounds.x = temp;
                linkedBounds.y = temp3;
                linkedBounds.width = temp2;
                linkedBounds.height = temp4;
                return linkedBounds;
            }
        }

        return null;
    }

    /**
     * Builds a linked list of the parts of the free-object rectangles that fall inside the given
     * area. Only objects whose position is at or before pos are counted, and all are counted when
     * pos is -1 or below or doc is null. An empty or unmatched list gives null.
     */
    public static LinkedBounds findFirstFreeRect(float left, float top, float right, float bottom, List freeRects,
                                                 long pos, Document2 doc)
    {
        int count = freeRects.size();
        LinkedBounds linkedBounds = null;

        for (int i = 0; i < count; i++) {
            LayoutItem  item = (LayoutItem)freeRects.get(i);

            if (item != null) {
                LayoutInfo  info = item.getInfo();
                if (info != null) {
                    if ((pos <= -1L) || (doc == null) || (doc.getPosition(info.getPositionID()) <= pos)) {

                        LinkedBounds freeRect;
                        ViewBounds freeRectBounds;
                        byte layoutType = info.getLayoutType();

                        // Layout types above 3 and objects in coordinate state 1 take no part in
                        // this calculation.
                        if (layoutType > 3 || (info.getCoordinateState() == 1)) continue;

                        freeRectBounds = new ViewBounds();
                        com.android.a.a.d.p.b objBounds = item.getObjBounds();
                        freeRectBounds.width = objBounds.c;
                        freeRectBounds.height = objBounds.d;
                        freeRectBounds.x = objBounds.a;
                        freeRectBounds.y = objBounds.b;

                        float levelLeft = info.getLevelLeft();
                        float levelRight = info.getLevelRight();

                        // The rectangle is widened by the object's horizontal distances. The
                        // vertical distances are added only for layout types other than 1 and 2.
                        freeRectBounds.x -= levelLeft;
                        freeRectBounds.width += levelLeft + levelRight;

                        if ((layoutType != 1) && (layoutType != 2)) {
                            freeRectBounds.y -= info.getLevelUp();
                            freeRectBounds.height += info.getLevelUp() + info.getLevelDown();
                        }

                        freeRect = intersectRect(left, top, right, bottom, freeRectBounds);
                        if (freeRect != null) {
                            if (linkedBounds != null) {
                                LinkedBounds previous = null;

                                for (LinkedBounds bounds = linkedBounds; bounds != null;) {
                                    // A rectangle already covered by an entry is dropped. One that
                                    // covers an entry is linked in at that point, and any other is
                                    // appended at the tail.
                                    if (!bounds.contains(freeRect)) {
                                        if (freeRect.contains(bounds)) {
                                            if (previous != null) {
                                                previous.next = freeRect;
                                            }
                                            freeRect.next = bounds.next;
                                            break;
                                        }
                                        if (bounds.next == null) {
                                            bounds.next = freeRect;
                                            break;
                                        }
                                        previous = bounds;
                                        bounds = bounds.next;
                                    } else break;
                                }
                            } else {
                                linkedBounds = freeRect;
                            }
                        }
                    }
                }
            }
        }

        return linkedBounds;
    }
}
