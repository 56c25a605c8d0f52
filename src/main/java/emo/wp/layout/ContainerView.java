/*
 * Lays out a container whose children must all be composite views, shifting them along one axis so
 * their alignment offsets line up, and maps between model offsets and points through those
 * children. layout picks the axis from dir: 0 and 1 align along x and then place the leading run
 * on y, and any other value aligns along y and then places it on x. Each alignment pass resets and
 * rebuilds the inherited alignOffset, layoutWidth and layoutHeight, which viewToModel later uses
 * to clamp hit tests. modelToView and viewToModel each delegate to one child and translate between
 * container and parent coordinates.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;

public class ContainerView extends CompositeView {

    private float extent;
    private float margin;

    public ContainerView(emo.doc.model.Paragraph leaf) {
        super(leaf);
    }

    public void setMargin(float value) {
        margin = value;
    }

    @Override
    public void layout(LayoutContext context, ParagraphAttributes pAttrs, CharAttributes cAttrs, TextRun prevRun, float start, short dir, boolean leadingMargin) {
        // Values 0 and 1 both align on x, 0 being left-to-right and 1 right-to-left; every other
        // value aligns on y. Alignment runs before the leading run is placed.
        switch (dir) {
            case 0:
            case 1:
                stackHorizontally(cAttrs, prevRun, dir);
                positionY(cAttrs, prevRun, dir);
                break;
            default:
                stackVertically(cAttrs, prevRun);
                positionX(cAttrs, prevRun);
                break;
        }
    }

    private void stackHorizontally(CharAttributes cAttrs, TextRun prevRun, short dir) {
        getChildView();
        // Both are reset before the scan because each is a maximum built up over the children.
        alignOffset = 0;
        layoutWidth = 0;
        emo.i.i.layout.LayoutView child = getChildView();
        boolean leftToRight = (dir == 0);
        // 1. 确定左/右边距
        while (child != null) {
            // A child's offset is its own alignOffset plus its inset on the leading side; a child
            // that is not a CompositeView makes this cast throw ClassCastException.
            float offset;
            if (leftToRight) {
                offset = ((CompositeView) child).getAlignOffset() + child.getLeftInset();
            } else {
                offset = ((CompositeView) child).getAlignOffset() + child.getRightInset();
            }
            if (offset > alignOffset)
                alignOffset = offset;
            // aSpan is the part of the child lying past its offset, and the width becomes the
            // largest such part plus the largest offset, e.g. offsets 3 and 7 with spans 50 and 40
            // give max(47, 33) + 7 = 54.
            float aSpan = child.getLayoutSpan((byte) 0) - offset;
            if (aSpan > layoutWidth)
                layoutWidth = aSpan;
            child = child.getNextView();
        }
        layoutWidth += alignOffset;
        child = getChildView();
        boolean first = true;
        if (leftToRight) {
            // When no offset is positive the shift is skipped and children keep their positions.
            if (alignOffset != 0) {
                for (; child != null; child = child.getNextView()) {
                    // Each child moves right by its gap to the largest offset, so in the example
                    // above the first child moves 4 and the second 0; prevRun moves by the first
                    // child's gap only.
                    float indent = alignOffset - ((CompositeView) child).getAlignOffset() - child.getLeftInset();
                    child.setLeftInset(child.getLeftInset() + indent);
                    child.setX(child.getX() + indent);
                    if (first) {
                        if (prevRun != null) {
                            prevRun.setLeftInset(prevRun.getLeftInset() + indent);
                            prevRun.setX(prevRun.getX() + indent);
                        }
                        first = false;
                    }
                }
            }
        } else {
            // Right-to-left runs even with no positive offset, because x is recomputed from the
            // right edge as layoutWidth - rightInset - width, and the left inset is set to that
            // same x.
            for (; child != null; child = child.getNextView()) {
                float indent = alignOffset - ((CompositeView) child).getAlignOffset() - child.getRightInset();
                child.setRightInset(child.getRightInset() + indent);
                float left = layoutWidth - child.getRightInset() - child.getWidth();
                child.setX(left);
                child.setLeftInset(left);
                if (first) {
                    if (prevRun != null) {
                        prevRun.setRightInset(prevRun.getRightInset() + indent);
                        float runLeft = layoutWidth - prevRun.getRightInset() - prevRun.getWidth();
                        prevRun.setX(runLeft);
                        prevRun.setLeftInset(runLeft);
                    }
                    first = false;
                }
            }
        }
        // Height is the bottom edge of the first child when left-to-right and of the last child
        // otherwise.
        child = (leftToRight ? getChildView() : getLastChild());
        if (child != null) {
            layoutHeight = child.getY() + child.getHeight();
        }
    }

    private void stackVertically(CharAttributes cAttrs, TextRun prevRun) {
        getChildView();
        alignOffset = 0;
        layoutHeight = 0;
        emo.i.i.layout.LayoutView child = getChildView();
        while (child != null) {
            // Same scheme as the horizontal pass, on axis 1 with the top inset; children and
            // prevRun move down only when the largest offset is positive.
            float offset = ((CompositeView) child).getAlignOffset() + child.getTopInset();
            if (offset > alignOffset)
                alignOffset = offset;
            float aSpan = child.getLayoutSpan((byte) 1) - offset;
            if (aSpan > layoutHeight)
                layoutHeight = aSpan;
            child = child.getNextView();
        }
        layoutHeight += alignOffset;
        child = getChildView();
        if (alignOffset != 0) {
            boolean f = true;
            for (; child != null; child = child.getNextView()) {
                float indent = alignOffset - ((CompositeView) child).getAlignOffset() - child.getTopInset();
                child.setTopInset(child.getTopInset() + indent);
                child.setY(child.getY() + indent);
                if (f) {
                    if (prevRun != null) {
                        prevRun.setTopInset(prevRun.getTopInset() + indent);
                        prevRun.setY(prevRun.getY() + indent);
                    }
                    f = false;
                }
            }
        }
        // Width is the right edge of the last child when textDirection is 0, and of the first
        // child otherwise.
        child = (cAttrs.textDirection == 0 ? getLastChild() : getChildView());
        if (child != null) {
            layoutWidth = child.getX() + child.getWidth();
        }
    }

    private void positionX(CharAttributes cAttrs, TextRun prevRun) {
        // Positions the leading run before or after the first child, depending on the text direction.
        if (prevRun != null) {
            emo.i.i.layout.LayoutView child = getChildView();
            if (cAttrs.textDirection == 0) {
                // textDirection 0 puts the run's right edge at the first child's x: with getX()
                // 100, child x 10 and run span 30 the run starts at 80 and ends at 110.
                prevRun.setX((-(prevRun.getLayoutSpan((byte) 0))) + getX());
                if (child != null)
                    prevRun.setX(prevRun.getX() + child.getX());
            } else {
                // Otherwise the run starts at the first child's right edge, moved further by its
                // own left inset.
                prevRun.setX(prevRun.getLeftInset() + getX());
                if (child != null)
                    prevRun.setX((prevRun.getX() + child.getX()) + child.getWidth());
            }
        }
    }

    private void positionY(CharAttributes cAttrs, TextRun prevRun, short dir) {
        // Positions the leading run above or below the first child, depending on the layout and text direction.
        if (prevRun != null) {
            emo.i.i.layout.LayoutView child = getChildView();
            // dir 1 with textDirection 0, and dir 0 with a non-zero textDirection, put the run's
            // bottom on the first child's top; the other two pairings put its top below the
            // child's bottom, offset by its top inset.
            if (dir == 1) {
                if (cAttrs.textDirection == 0) {
                    prevRun.setY((-(prevRun.getLayoutSpan((byte) 1))) + getY());
                    if (child != null)
                        prevRun.setY(prevRun.getY() + child.getY());
                } else {
                    prevRun.setY(prevRun.getTopInset() + getY());
                    if (child != null)
                        prevRun.setY((prevRun.getY() + child.getY()) + child.getHeight());
                }
            } else {
                if (cAttrs.textDirection != 0) {
                    prevRun.setY((-(prevRun.getLayoutSpan((byte) 1))) + getY());
                    if (child != null)
                        prevRun.setY(prevRun.getY() + child.getY());
                } else {
                    prevRun.setY(prevRun.getTopInset() + getY());
                    if (child != null)
                        prevRun.setY((prevRun.getY() + child.getY()) + child.getHeight());
                }
            }
        }
    }

    @Override
    public void recycle() {
        // free keeps the same view from being returned to NodeFactory.bcPool twice.
        if (!free) {
            NodeFactory.bcPool.release(this);
            free = true;
        }
    }

    public float getMargin() {
        return margin;
    }

    public void setExtent(float value) {
        extent = value;
    }

    @Override
    public Object getCopy() {
        // The copy shares this paragraph; the rest of its state comes from the inherited copyTo.
        ContainerView clone = new ContainerView(paragraph);
        copyTo(clone);
        return clone;
    }

    @Override
    public int getType() {
        return 2;
    }

    public float getExtent() {
        return extent;
    }

    @Override
    public emo.i.i.layout.ViewBounds modelToView(long offset, boolean forward, emo.i.i.layout.ViewBounds bounds) {
        // The child is chosen from offset and forward; if there is no such child, or it yields
        // null, the caller's bounds come back untouched.
        emo.i.i.layout.LayoutView child = getChildView(offset, forward);
        if (child == null)
            return bounds;
        emo.i.i.layout.ViewBounds returnedValue = child.modelToView(offset, forward, bounds);
        if (returnedValue == null)
            return bounds;
        // The child's result is relative to this container, so its x and y are added to move it
        // into the parent's space.
        returnedValue.x += getX();
        returnedValue.y += getY();
        return returnedValue;
    }

    @Override
    public void paint(Canvas g, emo.commonkit.font.FontGraphics h, emo.i.i.layout.PaintContext rectangle, float x, float y, float zoom) {
        // 只是容器。逻辑在子视图对象中。
        paintChildren(g, h, rectangle, x, y, zoom);
    }

    @Override
    public long viewToModel(float viewX, float viewY, boolean[] leadingLead, boolean tailsLead) {
        emo.i.i.layout.LayoutView child = null;
        // The point is moved into container space once; both the child search and the final child
        // call use these local coordinates.
        float xLoc = viewX - getX();
        float yLoc = viewY - getY();
        float xSpan = layoutWidth;
        float ySpan = layoutHeight;
        // mode is inherited: 0 and 1 search along x, 2 along y from the first child, and any other
        // value along y from the last child backwards.
        switch (mode) {
            case 0:
            case 1:
                // Points before the start clamp to the first child and points past layoutWidth to
                // the last.
                if (xLoc <= 0) {
                    child = getChildView();
                } else if (xLoc > xSpan) {
                    child = getLastChild();
                } else {
                    child = getChildView();
                    while (child != null) {
                        float start = child.getX();
                        float end = start + child.getWidth();
                        emo.i.i.layout.LayoutView next = child.getNextView();
                        // A child wins when xLoc lies strictly inside it; when xLoc falls in the
                        // gap before the next child the nearer side wins and a tie stays with the
                        // current one, e.g. a child ending at 10, the next starting at 14 and xLoc
                        // 13 give f 3 and p 1, choosing next.
                        if (!(xLoc < end && xLoc > start)) {
                            if (next != null) {
                                float f = xLoc - end;
                                float p = next.getX() - xLoc;
                                if (p >= 0 && f >= 0) {
                                    if (f > p)
                                        child = next;
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                        child = next;
                    }
                    // Walking off the end of the list falls back to the last child.
                    if (child == null)
                        child = getLastChild();
                }
                break;
            case 2:
                // The vertical search clamps against layoutHeight the same way and walks down
                // through getNextView.
                if (yLoc <= 0) {
                    child = getChildView();
                } else if (yLoc > ySpan) {
                    child = getLastChild();
                } else {
                    child = getChildView();
                    while (child != null) {
                        float start = child.getY();
                        float end = start + child.getHeight();
                        emo.i.i.layout.LayoutView next = child.getNextView();
                        if (!(yLoc < end && yLoc > start)) {
                            if (next != null) {
                                float p = yLoc - end;
                                float f = next.getX() - yLoc;
                                if (p >= 0 && f >= 0) {
                                    if (p > f)
                                        child = next;
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                        child = next;
                    }
                }
                if (child == null)
                    child = getLastChild();
                break;
            default:
                // Order is reversed here: points above the top clamp to the last child, points
                // past layoutHeight to the first, and the walk goes backwards through getPreView.
                if (yLoc <= 0) {
                    child = getLastChild();
                } else if (yLoc > ySpan) {
                    child = getChildView();
                } else {
                    child = getLastChild();
                    while (child != null) {
                        float start = child.getY();
                        float end = start + child.getHeight();
                        emo.i.i.layout.LayoutView next = child.getPreView();
                        if (!(yLoc < end && yLoc > start)) {
                            if (next != null) {
                                float p = yLoc - end;
                                float f = next.getX() - yLoc;
                                if (p >= 0 && f >= 0) {
                                    if (p > f)
                                        child = next;
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                        child = next;
                    }
                }
                if (child == null)
                    child = getLastChild();
                break;
        }
        // With no children the result is offset 0; otherwise the chosen child resolves the local
        // point.
        if (child == null)
            return 0;
        return child.viewToModel(xLoc, yLoc, leadingLead, tailsLead);
    }

}
