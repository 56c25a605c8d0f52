package emo.wp.layout;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.i.i.layout.FoldableView;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ViewRootManager;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.List;

public final class ViewUtil {

    /**
     * Returns the innermost view under (x, y), or null when no paragraph is there or nothing in it
     * is hit. At every step down the point is rebased, so localX and localY stay relative to the
     * view held in childView. A hit on a type 66 frame returns that item itself.
     */
    public static final LayoutView findViewAtPoint(STWord word, float x, float y, boolean option1, boolean option2, boolean option3, boolean extendToParent) {
        ParagraphView paragraph = findViewAt(word, x, y);
        if(paragraph == null) {
            return null;
        }

        float localX = x - paragraph.getX();
        float localY = y - paragraph.getY();
        LayoutView childView = paragraph.getChildView();
        List<LayoutItem> items = paragraph.getChildren();
        float[] point = {0.0F, 0.0F};
        boolean found;
        // The labelled block leaves found true only when an embedded object took over the search;
        // running off the end of the item list sets it false.
        search: {
            if(items != null && items.size() > 0) {
                int size = items.size();
                for(int i = 0; i < size; i++) {
                    LayoutItem item = items.get(i);
                    // Only the first type 26 object whose area holds the point is used; later
                    // items are not examined.
                    if(item != null && item.getType() == 26) {
                        EditableObject object = (EditableObject) item.getObject();
                        if(object != null) {
                            if(object.isNestedLayout()) {
                                point[0] = localX;
                                point[1] = localY;
                                // On a hit findNestedChild rewrites point into the nested child's
                                // coordinates, which is why the values are copied back below.
                                LayoutView nested = findNestedChild(point, object.getNestedView());
                                if(nested == null) {
                                    continue;
                                }

                                localX = point[0];
                                localY = point[1];
                                childView = nested;
                            }
                            else {
                                SolidObjectEditor editor = object.getEditor();
                                // Objects of layout type 4 are not hit-tested in this pass.
                                if(!(editor instanceof TextObject) || object.getLayoutType() == 4) {
                                    continue;
                                }

                                FlowRootView view = ((TextObject) editor).getView();
                                float objectX = localX - object.getOffsetX();
                                float objectY = localY - object.getOffsetY();
                                // Edges are exclusive: a point exactly on the object's border
                                // counts as a miss.
                                if(view == null || !(objectX > view.getX()) || !(objectX < view.getX() + object.getBoundsWidth())
                                        || !(objectY > view.getY()) || !(objectY < view.getY() + object.getBoundsHeight())) {
                                    continue;
                                }

                                childView = view.getChildView();
                                // Both the object offset and the view margin are removed so the
                                // point lands in the text view's child coordinates.
                                localX = localX - object.getOffsetX() - view.getMarginX();
                                localY = localY - object.getOffsetY() - view.getMarginY();
                            }

                            found = true;
                            break search;
                        }
                    }
                    else if(item != null && item.getType() == 66) {
                        // The frame is tested against its bounds at the word's current zoom.
                        com.android.a.a.d.p bounds = ((FloatFrameView) item).getScaledBounds(word.getZoom());
                        if(bounds != null && bounds.contains(new com.android.a.a.d.n.b(localX, localY))) {
                            return item;
                        }
                    }
                }
            }

            found = false;
        }

        if(!found) {
            // Second pass over the paragraph's own object list, using the view's layoutContains
            // test instead of explicit bounds.
            List<Object> objects = paragraph.getItems();
            if(objects != null && objects.size() > 0) {
                int size = objects.size();
                for(int i = 0; i < size; i++) {
                    EditableObject object = (EditableObject) objects.get(i);
                    if(object != null) {
                        SolidObjectEditor editor = object.getEditor();
                        if(editor instanceof TextObject) {
                            FlowRootView view = ((TextObject) editor).getView();
                            if(view != null && view.layoutContains(localX - object.getOffsetX(), localY - object.getOffsetY())) {
                                childView = view.getChildView();
                                localX = localX - object.getOffsetX() - view.getMarginX();
                                localY = localY - object.getOffsetY() - view.getMarginY();
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A view of type 5 holds two layers of children; the upper one is tried first.
        if(!found && childView != null && childView.getType() == 5) {
            LayoutView layer = ((LayeredView) childView).getUpperLayer();
            while(layer != null) {
                point[0] = localX - childView.getX() - layer.getX();
                point[1] = localY - childView.getY() - layer.getY();
                LayoutView hit = findChildContaining(point, layer);
                if(hit == null) {
                    layer = layer.getNextView();
                    continue;
                }

                localX = point[0];
                localY = point[1];
                childView = hit;
                found = true;
                break;
            }

            if(!found) {
                // The lower layer is tried only when no upper-layer child holds the point.
                for(LayoutView lowerLayer = ((LayeredView) childView).getLowerLayer(); lowerLayer != null; lowerLayer = lowerLayer.getNextView()) {
                    point[0] = localX - childView.getX() - lowerLayer.getX();
                    point[1] = localY - childView.getY() - lowerLayer.getY();
                    LayoutView hit = findChildContaining(point, lowerLayer);
                    if(hit != null) {
                        localX = point[0];
                        localY = point[1];
                        childView = hit;
                        break;
                    }
                }
            }
        }

        while(childView != null) {
            int type = childView.getType();
            // Types 5 and 1 are tested with layoutContains, every other type with contains.
            if(type != 5 && type != 1 ? childView.contains(localX, localY) : childView.layoutContains(localX, localY)) {
                // A type 1 view is the deepest level searched and is returned as soon as it holds
                // the point.
                if(type == 1) {
                    return childView;
                }

                localX -= childView.getX();
                localY -= childView.getY();
                childView = childView.getChildView();
                continue;
            }

            // A missed type 1 view, or any view when extendToParent is set, gets a second test
            // with bounds widened along its direction, but only if its last child is type 0 and it
            // has a parent.
            if(type == 1 || extendToParent) {
                LayoutView lastChild = childView.getLastChild();
                LayoutView parent = childView.getParent();
                if(lastChild != null && lastChild.getType() == 0 && parent != null) {
                    float lineHeight = ((StyledView) lastChild).getLineHeight();
                    short direction = childView.getDirection();
                    float viewX = childView.getX();
                    float viewY = childView.getY();
                    float width = childView.getWidth();
                    float height = childView.getHeight();
                    // Directions 0 and 1 change the width, 2 and the rest the height; 0 and 2 grow
                    // by one line height, the others shrink by it, and extendToParent takes the
                    // parent's span instead. Example: width 100, line height 12 gives 112 for
                    // direction 0 and 88 for direction 1.
                    if(direction == 0) {
                        if(!extendToParent) {
                            width += lineHeight;
                        }
                        else {
                            width = parent.getWidth();
                        }
                    }
                    else if(direction != 1) {
                        if(direction == 2) {
                            if(!extendToParent) {
                                height += lineHeight;
                            }
                            else {
                                height = parent.getHeight();
                            }
                        }
                        else if(!extendToParent) {
                            height -= lineHeight;
                        }
                        else {
                            height = parent.getHeight();
                        }
                    }
                    else if(!extendToParent) {
                        width -= lineHeight;
                    }
                    else {
                        width = parent.getWidth();
                    }

                    // Accept the point within half a unit of the widened bounds.
                    if(viewX - localX <= 0.5 && localX - viewX - width <= 0.5 && viewY - localY <= 0.5 && localY - viewY - height <= 0.5) {
                        return childView;
                    }
                }
            }

            // On a miss the search moves to the next sibling at the same level without rebasing
            // the point.
            childView = childView.getNextView();
        }

        return null;
    }

    /**
     * Resolves offset to a line inside parent, looking through a table (type 4) to its cell or
     * through a type 66 view to its child. Returns null unless this reaches a type 3 view with a
     * line covering offset.
     */
    private static LayoutView findChildViewAtOffset(STWord word, long offset, boolean atEnd, LayoutView parent) {
        LayoutView childView = parent.getChildView(offset, atEnd);
        if(childView != null) {
            if(childView.getType() == 4) {
                childView = TableUtils2.findCellAt(childView, offset, atEnd);
            }
            else if(childView.getType() == 66) {
                childView = childView.getChildView(offset, atEnd);
            }

            if(childView != null && childView.getType() == 3) {
                LayoutView line = childView.getChildView();
                Document2 document = word.getDocument();
                while(line != null) {
                    long startOffset = line.getStartOffset(document);
                    long endOffset = line.getEndOffset(document);
                    // Lines cover [start, end); with atEnd an offset equal to a line's end also
                    // matches, so a caret at a line break resolves to the earlier line. Example:
                    // lines [0,10) and [10,20), offset 10 gives the second line, or the first when
                    // atEnd is set.
                    if(startOffset <= offset && endOffset > offset || endOffset == offset && atEnd) {
                        return line;
                    }

                    line = line.getNextView();
                }
            }
        }

        return null;
    }

    /**
     * Returns the fragment of controller holding the point, found by binary search on fragment
     * tops, or null when the chosen fragment has an element that canPaint accepts.
     */
    public static final LayoutView findFragmentAt(PageController controller, AttributeStyleManager styleManager, float x, float y) {
        // The point is clamped into the controller's area first; x also floors at 0.
        if(x > controller.maxX) {
            x = controller.maxX;
        }

        if(x < 0.0F) {
            x = 0.0F;
        }

        if(y > controller.maxY) {
            y = controller.maxY;
        }
        else if(y < 5.0F && controller.getType() != 68) {
            y = 0.0F;
        }

        Document2 document = controller.getDocument();
        int type = controller.getType();
        int low = 0;
        // Only type 68 starts the search at the page range's start index, and a negative start is
        // ignored.
        if(type == 68) {
            int startIndex = controller.pageRange.getStartIndex();
            if(startIndex >= 0) {
                low = startIndex;
            }
        }

        int high = Math.min(controller.pageRange.getEndIndex(), controller.fragments.getChildTotal() - 1);
        if(controller.getType() == 68) {
            high = controller.pageRange.getEndIndex();
            if(high > controller.fragments.getChildTotal() - 1) {
                high = controller.fragments.getChildTotal() - 1;
            }
        }

        // Binary search over the fragments by vertical position.
        int sum = low + high;
        LayoutView fragment;
        while(true) {
            // The fragment is fetched before the range check, so when high drops below low the
            // fragment at that last midpoint is the one returned.
            int mid = sum / 2;
            fragment = controller.fragments.getChildAt(mid);
            if(fragment == null || high < low) {
                break;
            }

            float width = fragment.getWidth();
            FoldableView foldable;
            // Only visible fragments that canPaint does not accept are compared; the others go to
            // the skip branch below.
            if(!fragment.isHidden() && !(foldable = (FoldableView) controller).canPaint(fragment)) {
                // Inclusive hit box: vertically from the fragment top through its layout height
                // plus bottom inset, horizontally from 0 to its right edge including both insets.
                if(x >= 0.0F && x <= fragment.getX() + width + fragment.getLeftInset() + fragment.getRightInset() && y >= fragment.getY()
                        && y <= fragment.getY() + getLayoutHeight(styleManager, fragment) + fragment.getBottomInset()) {
                    if((controller.getType() == 16 || fragment.getElement() == null || !foldable.canPaint(fragment))
                            && (controller.getType() == 68 || fragment.getElement() == null || !foldable.canPaint(fragment))) {
                        break;
                    }

                    mid--;
                    high = mid;
                }
                else if(!(fragment.getY() > y) && (fragment.getY() != 0.0F || fragment.getElemStart(document) <= 0L || !foldable.canPaint(fragment))) {
                    // A top above y sends the search to later fragments, an equal top stops it,
                    // and a top below y sends it to earlier ones.
                    if(fragment.getY() < y) {
                        mid++;
                        low = mid;
                    }
                    else if(fragment.getY() == y) {
                        break;
                    }
                }
                else {
                    mid--;
                    high = mid;
                }
            }
            else {
                int next = mid + 1;
                LayoutView nextFragment = controller.fragments.getChildAt(next);
                int index = next;
                // Skip the following fragments that are hidden or rejected by the controller.
                while(nextFragment != null && (nextFragment.isHidden() || ((FoldableView) controller).canPaint(nextFragment))) {
                    index++;
                    nextFragment = controller.fragments.getChildAt(index);
                }

                // If no usable fragment follows, or the next one starts below y, the answer lies
                // before mid; otherwise the search continues after it.
                if(nextFragment == null || !(nextFragment.getY() <= y)) {
                    high = mid - 1;
                }
                else {
                    low = next;
                }
            }

            sum = low + high;
        }

        // The controller type cannot fail both halves, so any chosen fragment with an element that
        // canPaint accepts yields null.
        if(controller.getType() != 16 && fragment != null && fragment.getElement() != null && ((FoldableView) controller).canPaint(fragment)
                || controller.getType() != 68 && fragment != null && fragment.getElement() != null && ((FoldableView) controller).canPaint(fragment)) {
            return null;
        }

        return fragment;
    }

    /**
     * Returns the first child of parent whose bounds contain point, read in parent's coordinates;
     * point is left unchanged. A null parent or no hit gives null.
     */
    private static final LayoutView findChildContaining(float[] point, LayoutView parent) {
        if(parent != null) {
            LayoutView childView = parent.getChildView();
            while(childView != null) {
                if(childView.contains(point[0], point[1])) {
                    return childView;
                }

                childView = childView.getNextView();
            }
        }

        return null;
    }

    /**
     * Finds the first text object in objects whose bounds strictly contain point and returns its
     * view's first child. Only on a hit is point rewritten into that child's coordinates; a miss
     * leaves it as it was.
     */
    private static final LayoutView findNestedChild(float[] point, EditableObject[] objects) {
        if(objects != null && objects.length != 0) {
            int length = objects.length;
            for(int i = 0; i < length; i++) {
                if(objects[i] != null) {
                    SolidObjectEditor editor = objects[i].getEditor();
                    if(editor instanceof TextObject) {
                        FlowRootView view = ((TextObject) editor).getView();
                        float objectX = point[0] - objects[i].getOffsetX();
                        float objectY = point[1] - objects[i].getOffsetY();
                        if(view != null && objectX > view.getX() && objectX < view.getX() + objects[i].getBoundsWidth() && objectY > view.getY()
                                && objectY < view.getY() + objects[i].getBoundsHeight()) {
                            LayoutView childView = view.getChildView();
                            point[0] = point[0] - objects[i].getOffsetX() - view.getMarginX();
                            point[1] = point[1] - objects[i].getOffsetY() - view.getMarginY();
                            return childView;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Negative offsets count as 0. With atEnd, or at the end of the offset's area, the lookup uses
     * offset - 1 so the caret belongs to the paragraph of the preceding character. Example: offset
     * 25 with atEnd looks up 24.
     */
    public static final ParaView findParaView(FragmentSource fragments, Document2 document, long offset, boolean atEnd) {
        if(offset < 0L) {
            offset = 0L;
        }

        return (ParaView) fragments.getChildByOffset(atEnd && offset > 0L || offset == document.getAreaEndOffset(offset) ? offset - 1L : offset, document);
    }

    /**
     * Returns null when the main view's child is neither a DocumentView nor a RootView; only the
     * DocumentView lookup uses point.
     */
    public static final ParaView findParaView(STWord word, long offset, boolean atEnd, com.android.a.a.d.n.b point) {
        LayoutView childView = word.getUI().getMainView().getChildView();
        LayoutView view;
        if(childView instanceof DocumentView) {
            view = ((DocumentView) childView).getViewByPosition(offset, atEnd, point);
        }
        else {
            if(!(childView instanceof RootView)) {
                return null;
            }

            view = ((RootView) childView).getViewByPosition(offset, atEnd);
        }

        return (ParaView) view;
    }

    /**
     * Only root types 10 and 47 are handled. Walks up from the view at offset to the nearest type
     * 8 ancestor; without one, the document's first child is returned.
     */
    public static ParagraphView findParagraphView(RootView root, long offset, boolean atEnd) {
        if(root != null && (root.getType() == 10 || root.getType() == 47)) {
            DocumentView documentView = (DocumentView) root;
            LayoutView view;
            for(view = documentView.getViewByPosition(offset, atEnd); view != null; view = view.getParent()) {
                if(view.getType() == 8) {
                    return (ParagraphView) view;
                }
            }

            if(view == null) {
                return (ParagraphView) documentView.getChildView();
            }
        }

        return null;
    }

    /**
     * Returns null unless the root registered for rootType really has that type and locateChild
     * yields a child.
     */
    public static final ParagraphView findParagraphViewAt(STWord word, float x, float y, int rootType, boolean clampToLast) {
        RootView root = ViewRootManager.getInstance().getIRoot(word.getDocument(), rootType);
        ParagraphView paragraph = null;
        if(root != null && root.getType() == rootType) {
            Object located = locateChild((DocumentView) root, x, y, true, clampToLast);
            if(located != null) {
                paragraph = (ParagraphView) located;
            }
        }

        return paragraph;
    }

    public static ParagraphView getParagraphView(STWord word, int index, boolean lastIfMissing) {
        return getParagraphView(word, index, lastIfMissing, getRootType(word, 0));
    }

    /**
     * index is zero-based along the sibling chain. With lastIfMissing an index past the end gives
     * the last child, still null when there are no children.
     */
    public static ParagraphView getParagraphView(STWord word, int index, boolean lastIfMissing, int rootType) {
        RootView root = ViewRootManager.getInstance().getIRoot(word.getDocument(), rootType);
        if(root != null && root.getType() == rootType) {
            LayoutView childView = ((LayoutView) root).getChildView();
            int current = 0;
            LayoutView last = null;
            while(childView != null) {
                if(current == index) {
                    return (ParagraphView) childView;
                }

                current++;
                last = childView;
                childView = childView.getNextView();
            }

            if(lastIfMissing) {
                return (ParagraphView) last;
            }
        }

        return null;
    }

    /**
     * direction 2 jumps to the last paragraph, -2 to the first, other negative values to the
     * previous one and the rest to the next. Works only under a type 47 page view; otherwise null.
     */
    public static ParagraphView getAdjacentParagraphView(STWord word, ParagraphView paragraph, int direction) {
        EditorRootView rootView = (EditorRootView) word.getUI().getMainView();
        ParagraphView result = null;
        LayoutView childView;
        if(rootView != null) {
            childView = rootView.getChildView();
        }
        else {
            childView = null;
        }

        if(childView != null && childView.getType() == 47 && paragraph != null) {
            PageView2 pageView = (PageView2) childView;
            LayoutView target;
            if(direction != 2 && direction != -2) {
                boolean backward = direction < 0;
                if(backward) {
                    target = paragraph.getPreView();
                }
                else {
                    target = paragraph.getNextView();
                }

                // Skip a neighbour on the same row.
                if(target != null && target.getY() == paragraph.getY()) {
                    if(backward) {
                        target = target.getPreView();
                    }
                    else {
                        target = target.getNextView();
                    }
                }
            }
            else {
                target = direction == 2 ? pageView.getLastChild() : pageView.getChildView();
            }

            int pageIndex = pageView.getFocusIndex();
            if(target != null) {
                result = (ParagraphView) target;
            }

            // With a focus index above 0 the page of the target, or of paragraph when there is no
            // target, is loaded and laid out, and that paragraph is returned.
            if(pageIndex > 0) {
                if(result != null) {
                    paragraph = result;
                }

                if(paragraph != null) {
                    pageIndex = paragraph.getPageIndex();
                }

                boolean notLoaded = !pageView.isPageLoaded(pageIndex);
                // -1 is passed when the page is already loaded.
                pageView.loadPages(!notLoaded ? -1 : pageIndex, 1, 0.0F);
                pageView.layoutPages(word.getDocument(), (PagedParagraphView) pageView.getParagraphAt(0), 1);
                if(notLoaded) {
                    pageView.showParagraph((PagedParagraphView) paragraph);
                }

                result = paragraph;
            }
        }

        return result;
    }

    /**
     * Starts at the index searchParagraphIndex gives and steps back or forward by indexInPage.
     * Returns null at a null or invalidated paragraph or as soon as it meets a paragraph of
     * another page.
     */
    public static ParagraphView findParagraphView(PageView2 pageView, int pageIndex, int indexInPage) {
        int childCount = pageView.getChildCount();
        if(childCount < 1) {
            return null;
        }

        int index = searchParagraphIndex(pageView, pageIndex, 0, childCount - 1);
        while(index < childCount && index >= 0) {
            ParagraphView paragraph = pageView.getParagraphAt(index);
            if(paragraph == null || paragraph.isInvalidate()) {
                break;
            }

            int page = paragraph.getPageIndex();
            int position = paragraph.getIndexInPage();
            if(pageIndex != page) {
                return null;
            }

            if(pageIndex == page && position == indexInPage) {
                return paragraph;
            }

            if(position > indexInPage) {
                index--;
                continue;
            }

            index++;
        }

        return null;
    }

    /**
     * Coordinates are divided by zoom before the lookup. Offsets of any other type go straight to
     * getCompositeView.
     */
    public static final CompositeView findCompositeView(STWord word, long offset, float x, float y, boolean atEnd, float zoom) {
        long offsetType = WpTextUtils.getOffsetType(offset);
        // Offsets carrying one of these two type flags are resolved inside a sub-view of the paragraph under the point.
        if(offsetType != 1152921504606846976L && offsetType != 2305843009213693952L) {
            return getCompositeView(word, offset, atEnd);
        }

        ParagraphView paragraph = findViewAt(word, x / zoom, y / zoom);
        if(paragraph != null) {
            SubDocumentView subView;
            // The first flag resolves in the paragraph's style sub-view, the other in its
            // background sub-view.
            if(offsetType == 1152921504606846976L) {
                subView = paragraph.getStyle();
            }
            else {
                subView = paragraph.getBackground();
            }

            if(subView != null) {
                LayoutView view = findChildViewAtOffset(word, offset, atEnd, subView);
                if(view != null) {
                    return (CompositeView) view;
                }
            }
        }

        return null;
    }

    /**
     * Offsets match [start, end), with end matching only when atEnd is set. With descend each
     * child is followed down to its first type 1 descendant, and when a level runs out the scan
     * resumes after the enclosing non-type-1 view; without it children are compared directly.
     */
    public static final CompositeView findCompositeView(STWord word, long offset, boolean atEnd, boolean descend) {
        Document2 document = word.getDocument();
        LayoutView view = findViewAtOffset(word, offset, atEnd);
        if(view != null) {
            if(view.getType() == 66) {
                view = view.getChildView(offset, atEnd);
            }

            if(view != null && view.getType() == 4) {
                view = TableUtils2.findCellAt(view, offset, atEnd);
            }

            if(view != null && view.getType() == 3) {
                LayoutView childView = view.getChildView();
                search:
                while(true) {
                    LayoutView container = null;
                    while(childView != null) {
                        if(childView.getType() != 1) {
                            container = childView;
                        }

                        while(descend && childView != null && childView.getType() != 1) {
                            childView = childView.getChildView();
                        }

                        // A branch with no type 1 descendant ends the whole search with null, not
                        // just that branch.
                        if(childView == null) {
                            return null;
                        }

                        long startOffset = childView.getStartOffset(document);
                        long endOffset = childView.getEndOffset(document);
                        if(startOffset <= offset && endOffset > offset || endOffset == offset && atEnd) {
                            return (CompositeView) childView;
                        }

                        childView = childView.getNextView();
                        if(descend && childView == null && container != null) {
                            childView = container.getNextView();
                            continue search;
                        }
                    }

                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Same line scan starting from flowRoot, without type 66 handling or descent. A null flowRoot
     * gives null.
     */
    public static final CompositeView findCompositeView(STWord word, FlowRootView flowRoot, long offset, boolean atEnd) {
        Document2 document = word.getDocument();
        if(flowRoot == null) {
            return null;
        }

        LayoutView view = (ParaView) flowRoot.getViewByPosition(offset, atEnd);
        if(view != null) {
            if(view.getType() == 4) {
                view = TableUtils2.findCellAt(view, offset, atEnd);
            }

            if(view != null && view.getType() == 3) {
                for(LayoutView childView = view.getChildView(); childView != null; childView = childView.getNextView()) {
                    long startOffset = childView.getStartOffset(document);
                    long endOffset = childView.getEndOffset(document);
                    if(startOffset <= offset && endOffset > offset || endOffset == offset && atEnd) {
                        return (CompositeView) childView;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Draft-layout variant with a fixed tolerance of 5. Stops at the first child containing the
     * point, at one the point lies just past, or at the last child. Returns the view, or with
     * returnView false its 1-based position as an Integer.
     */
    private static final Object locateChild(DocumentView documentView, float x, float y, boolean returnView) {
        float localX = x - documentView.getX();
        float localY = y - documentView.getY();
        LayoutView childView = documentView.getChildView();
        // The horizontal comparison is mirrored for some UI language settings.
        boolean mirrored = AppSettings.getLanguageId() == 1 || AppSettings.getLanguageId() == 15;
        int count = 1;
        LayoutView nextView;
        for(; childView != null && !childView.contains(localX, localY); childView = nextView) {
            nextView = childView.getNextView();
            if(nextView == null) {
                break;
            }

            float bottom = childView.getLayoutLocation((byte) 1) + childView.getLayoutSpan((byte) 1);
            float nextTop = nextView.getLayoutLocation((byte) 1);
            // The next child starts at or below this bottom, so they are stacked: stop when the
            // point is at most 5 below this child.
            if(nextTop >= bottom) {
                if(localY <= bottom + 5.0F) {
                    break;
                }
            }
            else {
                // The children overlap vertically: stop only if localX is also on the expected
                // side of this child's right edge plus 5 (at most it normally, at least it when
                // mirrored).
                float nextBottom = nextTop + nextView.getLayoutSpan((byte) 1);
                if(localY <= bottom + 5.0F || localY <= nextBottom + 5.0F) {
                    float edge = childView.getLayoutLocation((byte) 0) + childView.getLayoutSpan((byte) 0) + 5.0F;
                    if(mirrored ? localX >= edge : localX <= edge) {
                        break;
                    }
                }
            }

            count++;
        }

        if(returnView) {
            return childView;
        }

        return new Integer(count);
    }

    /**
     * Page-layout variant: the tolerance is half the word's page spacing, e.g. 20 gives 10. Draft
     * layouts use the fixed-tolerance version.
     */
    private static final Object locateChild(DocumentView documentView, float x, float y, boolean returnView, boolean clampToLast) {
        if(documentView.isDraftLayout()) {
            return locateChild(documentView, x, y, returnView);
        }

        float localX = x - documentView.getX();
        float localY = y - documentView.getY();
        float tolerance = ((STWord) documentView.getContainer()).getViewPageSpace() / 2;
        LayoutView childView = documentView.getChildView();
        boolean mirrored = AppSettings.getLanguageId() == 1 || AppSettings.getLanguageId() == 15;
        int count = 1;
        while(true) {
            if(childView == null || childView.contains(localX, localY)) {
                break;
            }

            LayoutView nextView = childView.getNextView();
            if(nextView != null) {
                float bottom = childView.getLayoutLocation((byte) 1) + childView.getLayoutSpan((byte) 1);
                float nextY = nextView.getY();
                // Strictly greater here, unlike the draft variant, so touching children are
                // treated as overlapping.
                if(nextY > bottom) {
                    if(localY <= bottom + tolerance) {
                        break;
                    }
                }
                else {
                    float nextBottom = nextY + nextView.getLayoutSpan((byte) 1);
                    if(localY <= bottom + tolerance || localY <= nextBottom + tolerance) {
                        float edge = childView.getLayoutLocation((byte) 0) + childView.getLayoutSpan((byte) 0) + tolerance;
                        if(mirrored ? localX >= edge : localX <= edge) {
                            break;
                        }
                    }
                }

                count++;
                childView = nextView;
                continue;
            }

            // Past the last child: keep it only if the point lies close enough to it.
            if(!clampToLast) {
                boolean inside = false;
                if(localY <= childView.getLayoutLocation((byte) 1) + childView.getLayoutSpan((byte) 1) + tolerance) {
                    float edge = childView.getLayoutLocation((byte) 0) + childView.getLayoutSpan((byte) 0) + tolerance;
                    inside = mirrored ? localX >= edge : localX <= edge;
                }

                // Without clampToLast, a type 47 document drops the last child when the point lies
                // outside its tolerance zone.
                if(!inside && documentView.getType() == 47) {
                    childView = null;
                }
            }

            break;
        }

        if(returnView) {
            // A child without a parent is never returned as a view.
            return childView != null && childView.getParent() != null ? childView : null;
        }

        return new Integer(count);
    }
}
