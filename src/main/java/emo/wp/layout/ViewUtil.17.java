package emo.wp.layout;

import com.android.a.a.ae;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.ViewTarget;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LineView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

public final class ViewUtil {
    private static long[] defaultLongArray;

    public static ae fillViewRect(long offset, boolean includeEnd, ae rect2, STWord sTWord) {
        return fillViewRect(offset, includeEnd, rect2, sTWord, ViewUtil.getRootViewType(sTWord, 0));
    }

    public static ae fillViewRect(long offset, boolean includeEnd, ae rect2, STWord word, int rootType) {
        WordComponentView wordComponentView = (WordComponentView) word.getUI().getView();
        ParagraphView paragraphView = ViewUtil.getParagraphViewAt(word, offset, includeEnd);
        RootView root = ContentTypeUtil.getInstance().getIRoot(word.getDocument(), rootType);
        // The rect is returned unchanged when the root is missing, of another type, or no
        // paragraph view covers the offset.
        if (root != null && root.getType() == rootType) {
            LayoutView documentView = (LayoutView) root;
            if (paragraphView != null) {
                rect2.a = (int) (paragraphView.getX() + wordComponentView.getX() + documentView.getX());
                // The extra offset is added only when the document view reports one.
                rect2.b = (int) ((((DocumentView) root).hasExtraOffset() ? paragraphView.getY() + paragraphView.getExtraOffset() : paragraphView.getY()) + wordComponentView.getY() + documentView.getY());
                rect2.c = (int) paragraphView.getLayoutSpan((byte) 0);
                rect2.d = (int) paragraphView.getLayoutSpan((byte) 1);
            }
        }
        return rect2;
    }

    public static ViewBounds getAbsoluteBounds(LayoutView layoutView, ViewBounds viewBounds) {
        ViewBounds bounds;
        if (layoutView == null) {
            return viewBounds;
        }
        if (layoutView.getType() == 18) {
            // Views of type 18 or 54 compute absolute bounds themselves, so no parent walk is done
            // for them.
            return ((FlowRootView)layoutView).toAbsolutePoint(viewBounds);
        }
        if (layoutView.getType() == 54) {
            return ((Balloon)layoutView).getAbsoluteBounds(viewBounds);
        }
        ViewBounds viewBounds2 = layoutView.getViewBounds(viewBounds);
        // A type 11 view ends the walk, so its own bounds count as absolute.
        if (layoutView.getType() == 11) return viewBounds2;
        while (true) {
            // If the parent chain ends with no stopping view, the caller's viewBounds is returned,
            // not viewBounds2.
            if ((layoutView = layoutView.getParent()) == null) return viewBounds;
            if (layoutView.getType() == 18) {
                bounds = NodeFactory.getInstance();
                bounds = ((FlowRootView)layoutView).toAbsolutePoint(bounds);
                break;
            }
            if (layoutView.getType() == 54) {
                bounds = NodeFactory.getInstance();
                bounds = ((Balloon)layoutView).getAbsoluteBounds(bounds);
                break;
            }
            // Each ancestor's offset is added, so the result is the sum of all positions up to the
            // stopping view.
            viewBounds2.x += layoutView.getX();
            viewBounds2.y += layoutView.getY();
            if (layoutView.getType() == 11) return viewBounds2;
        }
        viewBounds2.x += bounds.x;
        viewBounds2.y += bounds.y;
        // The pooled bounds are recycled only after their x and y have been added.
        bounds.resetAndRecycle();
        return viewBounds2;
    }

    public static final LineView findPartAt(STWord word, long offset, boolean includeEnd, boolean descend) {
        Document2 document = word.getDocument();
        LayoutView container = ViewUtil.getLeafAt(word, offset, includeEnd);
        if (container != null) {
            if (container.getType() == 66) {
                container = container.getChildView(offset, includeEnd);
            }
            if (container != null && container.getType() == 4) {
                container = TableUtils2.findCellAt(container, offset, includeEnd);
            }
            if (container != null && container.getType() == 3) {
                LayoutView view = container.getChildView();
                LayoutView viewPre = null;
                while (view != null) {
                    // Remember the last non-line view before descending, so the walk can resume at
                    // its sibling once the nested lines run out.
                    if (view.getType() != 1) viewPre = view;
                    while (descend && view != null && view.getType() != 1) view = view.getChildView();
                    if (view == null) {
                        return null;
                    }
                    long startOffset = view.getStartOffset(document);
                    long endOffset = view.getEndOffset(document);
                    // A view matches when start <= offset < end, or when offset == end and
                    // includeEnd is set; for a view spanning 10 to 20, offset 20 matches only with
                    // includeEnd.
                    if ((startOffset > offset || endOffset <= offset) && (endOffset != offset || !includeEnd)) {
                        view = view.getNextView();
                        // Keep scanning siblings unless descending left no next view and a
                        // non-line view is remembered.
                        if (!descend || view != null || viewPre == null) continue;
                        // nested views ran out: go on with the sibling of the last non-line view
                        view = viewPre.getNextView();
                        viewPre = null;
                        continue;
                    }
                    return (LineView)view;
                }
                return null;
            }
        }
        return null;
    }

    public static ParagraphView findContainerParent(LayoutView layoutView) {
        if (layoutView == null) {
            return null;
        }
        // The walk starts at the parent, so the given view itself is never returned, even if it is
        // of type 8 or 53.
        do {
            if ((layoutView = layoutView.getParent()) == null) {
                return null;
            }
            if (layoutView.getType() == 8) return (ParagraphView)layoutView;
        } while (layoutView.getType() != 53);
        return (ParagraphView)layoutView;
    }

    public static final ParagraphView findViewAt(STWord word, float x, float y) {
        return ViewUtil.findViewAtPoint(word, x, y, ViewUtil.getRootViewType(word, 0), true);
    }

    public static final ParagraphView findViewAt(STWord word, float x, float y, boolean ignoreHeader) {
        return ViewUtil.findViewAtPoint(word, x, y, ViewUtil.getRootViewType(word, 0), ignoreHeader);
    }

    public static ParagraphView findChildByIndex(STWord word, int nIndex, boolean lastPage) {
        int type = ViewUtil.getRootViewType(word, 0);
        RootView root = ContentTypeUtil.getInstance().getIRoot(word.getDocument(), type);
        if (type == 47) {
            ParagraphView pageLeafContainerView = null;
            if (root != null && root.getType() == type) {
                PageView2 pageView = (PageView2)root;
                pageLeafContainerView = ViewUtil.findPageContainer(pageView, nIndex, 1);
                if (pageLeafContainerView == null && lastPage) {
                    LayoutView last = pageView.getLastChild();
                    // With no page found, retry with the last child's page index, or 1 when the
                    // page view has no children.
                    nIndex = last != null ? ((ParagraphView)last).getPageIndex() : 1;
                    pageLeafContainerView = ViewUtil.findPageContainer(pageView, nIndex, 1);
                }
            }
            return pageLeafContainerView;
        }
        int nCount = 0;
        LayoutView pre = null;
        if (root != null && root.getType() == type) {
            LayoutView child = ((LayoutView)root).getChildView();
            while (child != null) {
                // Here nIndex is zero-based over the root's direct children.
                if (nCount == nIndex) {
                    return (ParagraphView)child;
                }
                ++nCount;
                pre = child;
                child = child.getNextView();
            }
            // An index past the last child yields the last child when lastPage is set, or null if
            // the root has no children.
            if (lastPage) return (ParagraphView)pre;
        }
        return null;
    }

    public static final ParagraphView findViewAtOffset(STWord word, long offset) {
        return ViewUtil.getParagraphViewAt(word, offset, false);
    }

    public static final ParagraphView findViewAt(DocumentView documentView, float x, float y) {
        return (ParagraphView)ViewUtil.locateView(documentView, x, y, true, false);
    }

    public static final CompositeView findLineAtOffset(LayoutView layoutView, long offset) {
        LayoutView view = null;
        if (layoutView != null) {
            do {
                // Descend by offset until a type 1 view is reached; any other end gives null.
                layoutView = layoutView.getChildView(offset);
            } while (layoutView != null && layoutView.getType() != 1);
            view = layoutView;
        }
        if (view != null && view.getType() == 1) return (CompositeView)view;
        return null;
    }

    /**
     * Walks exactly three child levels; type 4 views are recursed into, all others get their
     * column widths updated.
     */
    private static void visitViews(LayoutView layoutView, int n, DocumentView documentView, ParagraphView paragraphView) {
        LayoutView layoutView2 = layoutView.getChildView();
        while (layoutView2 != null) {
            LayoutView layoutView3 = layoutView2.getChildView();
            while (layoutView3 != null) {
                LayoutView layoutView4 = layoutView3.getChildView();
                while (layoutView4 != null) {
                    if (layoutView4.getType() == 4) {
                        ViewUtil.visitViews(layoutView4, n, documentView, paragraphView);
                    } else {
                        ViewUtil.updateColumnWidths(layoutView4, n, documentView, paragraphView);
                    }
                    layoutView4 = layoutView4.getNextView();
                }
                layoutView3 = layoutView3.getNextView();
            }
            layoutView2 = layoutView2.getNextView();
        }
    }

    public static void closeViews(LayoutView layoutView, LayoutView layoutView2) {
        if (layoutView == null) {
            return;
        }
        // The range is inclusive: the sibling chain is closed from the first view through
        // layoutView2.
        if (layoutView == layoutView2) {
            layoutView.close();
            return;
        }
        while (layoutView != null) {
            // The next sibling is read before close so the chain can still be followed afterwards.
            LayoutView layoutView3 = layoutView.getNextView();
            layoutView.close();
            // If layoutView2 is not in the chain, every view to the end of the chain is closed.
            if (layoutView3 == layoutView2) return;
            layoutView = layoutView3;
        }
    }

    public static final void addViewListener(STWord word, ViewTarget target) {
        int type = ViewUtil.getRootViewType(word, 0);
        RootView root = ContentTypeUtil.getInstance().getIRoot(word.getDocument(), type);
        if (root != null && root.getType() == type) {
            ((DocumentView)root).addViewTarget(target);
        }
    }

    public static boolean hasPageNumber(Document2 document, Paragraph paragraph) {
        if (!document.isSupportPageNum()) {
            return false;
        }
        if (paragraph == null) return false;

        long offset = paragraph.getStartOffset(document);
        long end = paragraph.getEndOffset(document);
        // Leaves are visited in order, each step advancing by the current leaf's length.
        while (offset < end) {
            paragraph = document.getLeaf(offset);
            if (WpTextUtils.isFieldLeaf(paragraph, document) && WpTextUtils.getFieldType(offset, document) == 74) {
                return true;
            }
            offset += paragraph.getLength(document);

        }
        return false;
    }

    /**
     * One shared array is handed to every caller, so a change to its element is seen by all.
     */
    public static long[] getDefaultLongArray() {
        if (defaultLongArray == null) {
            defaultLongArray = new long[]{-1L};
        }
        return defaultLongArray;
    }

    public static float getSectionLineSpan(Document2 document, long offset) {
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager)document.getAttributeStyleManager();
        // 12 is returned when there is no section, the grid type is 0, or the grid gives no usable
        // span.
        float fl = 12.0f;
        Paragraph paragraph = document.getSection(offset);
        if (paragraph == null) return fl;
        short[] array = attributeStyleManager.getSectionGrid(paragraph);
        if (attributeStyleManager.getGridType(array) == 0) return fl;
        float px = attributeStyleManager.getPageLineSpan(array);
        // Float.MIN_VALUE is the smallest positive float, so it is rejected as well as zero and
        // negatives.
        if (px <= 0.0f || px == Float.MIN_VALUE) return fl;
        return px;
    }
}
