package emo.wp.layout;

import android.graphics.Canvas;

import emo.doc.model.Document2;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.commonkit.font.FontGraphics;

import java.util.List;

/**
 * A laid-out paragraph: its item range, line breaks, insets and hit-testing from view coordinates
 * to document offsets.
 */
public interface ParagraphView extends InsetLayoutNode, LayoutView
{

    public List<LayoutItem> getItems();

    public int getStartIndex();

    public boolean isEmptyLine();

    public int getEndIndex();

    public float getWidth3();

    public float getHeight3();

    public long getEndOffset2();

    public List<Integer> getBreakPoints();

    @Override
    public float getLeftInset();

    @Override
    public float getTopInset();

    @Override
    public float getRightInset();

    public float getAscent();

    @Override
    public float getBottomInset();

    public boolean isFirstLine();

    public boolean isEndOfParagraph();

    public boolean isSplit();

    public List<Balloon> getLines();

    public void setChildren(List list);

    public int getRowCount();

    public long getOffsetAt(float x, float y, boolean exact);

    /**
     * allowNext is an in/out flag array, so a caller can pass one element and read back whether
     * the offset may move to the next view.
     */
    public long findOffset(long offset, float x, float y, boolean[] allowNext, boolean isSelect, boolean isPrint);

    /**
     * Removes the floating items that FloatLayout.removeAffectedItems finds affected by the range
     * start..end, resets the coordinate state of their layout infos listed in output (which the
     * caller supplies), and returns the smallest start offset of those removed, 0 when none.
     */
    public long findOffsetInRange(Document2 document, long start, long end, List<LayoutInfo> output);

    public List<Integer> mapIndices(List<Integer> paramList);

    public void setLevel(int level);

    /** 进行绘制 */
    public void draw(Canvas canvas, FontGraphics gc, PaintContext rc, float x, float y, float boxWidth, boolean rtl);

    public List<LayoutItem> getChildren();

    public void setIndent(int indent);

    /**
     * Appends a specified view to children list of this view.
     */
    public void appendChild(LayoutView view);

    public void layoutChildren(FragmentSource source, Document2 document);

    public void layoutLines(List<Balloon> items, Document2 document); // choice: every caller passes the List<Balloon> that getLines/mergeAnnotations give (BasePageLayouter:11278/11363, RevisionLayoutHelper:897)

    public void setHighlighted(boolean selected);

    public boolean containsRange(Document2 document, long startOffset, long endOffset);

    public void setMargins(float left, float top, float right, float bottom);

    public BlockView getStyle();

    public void setSelected(boolean selected);

    /**
     * pendings is an in/out array through which the break computation reports state that carries
     * over to the next line.
     */
    public long computeBreak(long startOffset, boolean useMinLine, boolean[] pendings, byte lineRule, float lineHeight, float zoom, boolean sourceMode, boolean layoutVertical);

    /*
     * Returns the background for the paragraph.
     */
    public BlockView getBackground();

    public List filterLines(List lines);

    void setWrapped(boolean wrapped);

    void setAlign(int alignment);

    // Page and placement queries the page layouter and the view helpers make on these views.

    /** The number of the page the view stands on. */
    int getPageNumber();

    void setPageNumber(int pageNumber);

    /** The direction the page layouter laid the view out in (PageLayouter.layoutDirection, 1 after a fresh layout). */
    void setLayoutDirection(int direction);

    /** The index of the page the view stands on. */
    int getPageIndex();

    /** The number of the screen (for continuous display) the view stands on. */
    int getScreenNumber();

    /** The view's index among its siblings. */
    int getIndex();

    void setIndex(int index);

    /** The view's index on its page. */
    int getIndexInPage();

    /** Whether the view is the last of its chain. */
    void setLastView(boolean last);

    /** The gap above the body and the body's height. */
    float getTopGap();

    float getBodyHeight();

    /** The space left free on each side of the view's content. */
    float getLeftSpace();

    float getRightSpace();

    float getTopSpace();

    float getBottomSpace();

    /** The offset the view is drawn below its place. */
    float getExtraOffset();

    /** The first and last line views. */
    LayoutView getFirstLine();

    LayoutView getLastLine();

    /** The column views of the shapes laid out in the view. */
    List getShapeColumns();

    /** The floating items laid out in the view, and the one that shows obj. */
    List<LayoutItem> getLayoutItems();

    LayoutItem findItemFor(emo.editor.control.EditableObject obj);

    /** Takes the floating views of floats that belong to this view. */
    void containChildren(java.util.Vector floats);

    /** Copies the layout state of other. */
    void copyFrom(ParagraphView other);

    void setHiddenParaStatus(int status);

    void clearFlags();

    /** Whether the view must be laid out again. */
    boolean needsRelayout();

    /** The view's index in its node chain. */
    int getNodeIndex();

    void setNodeIndex(int index);

    void setPageIndex(int index);

    /** Sets the view's start within its element. */
    void setOffset(int offset);

    /** Replaces the view's comment and revision balloons with balloons (see getLines). */
    void setAnnotations(List<Balloon> balloons, Document2 doc);
}
