/*
 * Draws a ruler and turns its edits into arrays for the ruler's data holder. The constructor
 * checks the orientation, reads the ruler unit from RulerInfo, and attaches a RulerTouchController
 * for orientation 0 (horizontal) or a RulerController otherwise; onDraw passes each paint to that
 * handler through bindView. show swaps in a new RulerInfo and refreshes the handler. The apply and
 * update methods pack RulerInfo fields into float arrays and send them through RulerInfo's
 * forwarding setters to its ControlProvider. Each of them returns early while the move state is 1.
 */
package emo.wp.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.android.a.a.k;
import com.android.a.a.ae;

import app.table.action.Tag;
import app.table.action.ViewVisibility;
import emo.commonkit.font.FontGraphics;
import emo.simpletext.control.STWord;
import emo.ui.metrics.LayoutConstants;
import app.wp.control.ControlUtil;

public class RulerView extends View implements ViewVisibility, STWord.ScrollListener {
    private RulerTouchHandler ui;
    private com.android.a.a.k font;

    /**
     * 0 is horizontal (isHorizontal), 1 vertical; checkOrientation rejects other values.
     */
    int orientation;

    /**
     * The ruler unit, read from RulerInfo.getParagraphIndent in the constructor and again in show.
     */
    private int scaleType;

    /**
     * Replaced by the tag passed to show.
     */
    RulerInfo rulerInfo;

    /**
     * Visible area from the last fillVisibleRect; hasSizeChanged compares against it.
     */
    com.android.a.a.ae visibleRect;

    private int movedType;

    public boolean highlighted;

    /**
     * Set once by the constructor; iconSize gives 14 when true, else 10.
     */
    private boolean flag;

    private Paint paint;
    /**
     * Returned by isShown instead of the view's real visibility; starts true.
     */
    private boolean showFlag;
    boolean pending;

    /**
     * While true, applyTabs sends nothing for type 26.
     */
    transient boolean transientFlag;

    /**
     * Reset to -1 by show.
     */
    float startX;

    float startY;

    /** Outlines the bounds of the ruler's items when set (RulerMarker, RulerElement, RulerController). */
    boolean debugBounds;

    /** Places the ruler's items at the view zoom (RulerInfo.scale) when set. */
    boolean zoomed;

    /** Place of the marker a touch follows on the vertical ruler; -1 when none (reset before each paint). */
    int trackPosition;

    /**
     * Unflagged, so iconSize gives 10.
     */
    public RulerView(Context context, int orientation, RulerInfo rulerInfo) {
        this(context, orientation, rulerInfo,false);
    }

    public RulerView(Context context, int orientation, RulerInfo rulerInfo, boolean flagged) {
        super(context);
        paint = new Paint();
        scaleType = 4;
        showFlag = true;
        transientFlag = false;
        flag = flagged;
        // Runs before any field takes the orientation, so a bad value throws with the view half
        // built.
        checkOrientation(orientation);
        this.orientation = orientation;
        this.rulerInfo = rulerInfo;
        // Replaces the initial 4 set above.
        scaleType = rulerInfo.getParagraphIndent();
        this.visibleRect = new com.android.a.a.ae();
        // refreshRuler relies on orientation 0 always getting a RulerTouchController.
        this.ui = orientation == 0 ? new RulerTouchController() : new RulerController();
        setUI(this.ui);
        setFont(RulerFonts.defaultFont());
    }

    /**
     * For orientation 0 the length comes from the view height less padding and largeGap; otherwise
     * from the width less horizontalPadding and horizontalGap.
     */
    public static int computeLength(View view, int orientation) {
        int value;
        if (orientation == 0) {
            value = view.getHeight() - LayoutConstants.padding;
            return value - LayoutConstants.largeGap;
        }
        value = view.getWidth() - LayoutConstants.horizontalPadding;
        return value - LayoutConstants.horizontalGap;
    }

    public static int iconSize(RulerView RulerView) {
        return RulerView.isFlagged() ? 14 : 10;
    }

    private void checkOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("orientation must be one of: VERTICAL, HORIZONTAL");
        }
    }

    public void applyChange(int type) {
        if (this.rulerInfo.getMoveState() == 1) {
            return;
        }
        // Type 18 sends the left indents followed by the right indents, the right ones starting at
        // index leftIndents.length; nothing is sent unless both arrays exist.
        if (type == 18) {
            if (this.rulerInfo.leftIndents != null && this.rulerInfo.rightIndents != null) {
                float[] data = new float[(getERulerInfo().leftIndents.length + getERulerInfo().rightIndents.length)];
                System.arraycopy(this.rulerInfo.leftIndents, 0, data, 0, this.rulerInfo.leftIndents.length);
                System.arraycopy(this.rulerInfo.rightIndents, 0, data, this.rulerInfo.leftIndents.length, this.rulerInfo.leftIndents.length - 1);
                getERulerInfo().setSpanData(data);
                return;
            }
            return;
        }
        float[] widths;
        switch (type) {
            // For unit type 16 the array is indentsMoved[1] followed by every left indent, e.g.
            // left indents {a, b} give {indentsMoved[1], a, b}; otherwise it is indentsMoved[1]
            // and marginsMoved[1]. It reaches the data holder as left margins.
            case 7:
                if (this.rulerInfo.unitType != 16) {
                    widths = new float[]{this.rulerInfo.indentsMoved[1], this.rulerInfo.marginsMoved[1]};
                } else if (this.rulerInfo.leftIndents != null) {
                    widths = new float[(this.rulerInfo.getTabCount() + 1)];
                    widths[0] = this.rulerInfo.indentsMoved[1];
                    System.arraycopy(this.rulerInfo.leftIndents, 0, widths, 1, this.rulerInfo.leftIndents.length);
                } else {
                    return;
                }
                getERulerInfo().setTabWidths(widths);
                // Zeroed once sent, so the next drag starts from no movement.
                this.rulerInfo.marginsMoved[1] = 0.0f;
                return;
            // Same as type 7 with slot 3, reaching the data holder as right margins.
            case 8:
                if (this.rulerInfo.unitType != 16) {
                    widths = new float[]{this.rulerInfo.indentsMoved[3], this.rulerInfo.marginsMoved[3]};
                } else if (this.rulerInfo.leftIndents != null) {
                    widths = new float[(this.rulerInfo.getTabCount() + 1)];
                    widths[0] = this.rulerInfo.indentsMoved[3];
                    System.arraycopy(this.rulerInfo.leftIndents, 0, widths, 1, this.rulerInfo.leftIndents.length);
                } else {
                    return;
                }
                getERulerInfo().setIndentArray(widths);
                this.rulerInfo.marginsMoved[3] = 0.0f;
                return;
            // Five values: both margins, indentsMoved[0], indent and marginsMoved[0], reaching the
            // data holder as left indents.
            case 9:
                widths = new float[]{this.rulerInfo.leftMargin, this.rulerInfo.rightMargin, this.rulerInfo.indentsMoved[0], this.rulerInfo.indent, this.rulerInfo.marginsMoved[0]};
                getERulerInfo().setTabArray(widths);
                this.rulerInfo.marginsMoved[0] = 0.0f;
                return;
            // Three values, reaching the data holder as first-line indents.
            case 10:
                widths = new float[]{this.rulerInfo.indentsMoved[0], this.rulerInfo.indentsMoved[2], this.rulerInfo.marginsMoved[2]};
                getERulerInfo().setLeaderArray(widths);
                this.rulerInfo.marginsMoved[2] = 0.0f;
                return;
            default:
                return;
        }
    }

    @Override
    public void onScrollChanged(View view, int scrollX, int scrollY, int oldX, int oldY) {
        // Only a visible view (View.VISIBLE is 0) follows the scroll.
        if (getVisibility() == 0) {
            // Scrolls only along the ruler's own axis and keeps the other axis as it is.
            if (this.orientation == 0) {
                scrollTo(scrollX, getScrollY());
            } else {
                scrollTo(getScrollX(), scrollY);
            }
            if (getERulerInfo() != null) {
                getERulerInfo().scrollOffset = this.orientation == 0 ? scrollX : scrollY;
            }
            postInvalidate();
        }
    }

    /**
     * Writes the local visible rectangle's left, top, width and height into a, b, c and d; leaves
     * them unchanged when no part of the view is visible.
     */
    void fillVisibleRect(com.android.a.a.ae rect2) {
        Rect localRect = new Rect();
        if (getLocalVisibleRect(localRect)) {
            rect2.a = localRect.left;
            rect2.b = localRect.top;
            rect2.c = localRect.width();
            rect2.d = localRect.height();
        }
    }

    @Override
    public void show(Tag tag) {
        if (ControlUtil.isRulerEnabled()) {
            // Any Tag other than a RulerInfo throws here.
            this.rulerInfo = (RulerInfo) tag;
            setScaleType(this.rulerInfo.getParagraphIndent());
            // The handler is reset to the new ruler type before it refreshes.
            this.ui.applyState(this.rulerInfo.unitType);
            this.ui.dispatchRefresh();
            this.startX = -1.0f;
            this.startY = -1.0f;
            postInvalidate();
        }
    }

    public void updateTabs(short[] tabTypes, float[] positions, short[] leaders) {
        if (this.rulerInfo.getMoveState() != 1 && this.orientation == 0) {
            // Reaches the data holder's setTabStops.
            getERulerInfo().setTabData(tabTypes, positions, leaders);
        }
    }


    @Override
    public boolean isShown() {
        return this.showFlag;
    }

    @Override
    public void hide() {
        this.ui.onData(this);
    }

    public void applyRangeChange(int mode) {
        if (this.rulerInfo.getMoveState() != 1 && this.orientation == 0) {
            float offset;
            float limit;
            byte action;
            // Inverts RulerInfo.setRangeMode: mode 1 with tempOffset 10 and width 20 leaves
            // minLeft 10 and maxLeft 30, giving action 1, offset 20 and limit 10. Equal values
            // (its default mode) give action 2 with offset 0.
            if (getERulerInfo().maxLeft > getERulerInfo().minLeft) {
                offset = this.rulerInfo.maxLeft - this.rulerInfo.minLeft;
                limit = this.rulerInfo.minLeft;
                action = (byte) 1;
            } else if (getERulerInfo().maxLeft <= getERulerInfo().minLeft) {
                offset = this.rulerInfo.minLeft - this.rulerInfo.maxLeft;
                limit = this.rulerInfo.maxLeft;
                action = (byte) 2;
            } else {
                offset = 0.0f;
                limit = 0.0f;
                action = (byte) 0;
            }
            // Sent as {leftStart, action, offset, limit, mode}, reaching the data holder as right
            // indents.
            getERulerInfo().setIndentData(new float[]{getERulerInfo().leftStart, (float) action, offset, limit, (float) mode});
        }
    }

    public void applyTabs(int type) {
        if (this.rulerInfo.getMoveState() != 1) {
            float[] positions;
            float base;
            // Type 27 sends the tab stops with one more slot at the end, left at 0, reaching the
            // data holder as row heights.
            if (type == 27) {
                positions = new float[(this.rulerInfo.tabStops.length + 1)];
                System.arraycopy(this.rulerInfo.tabStops, 0, positions, 0, this.rulerInfo.tabStops.length);
                getERulerInfo().setSpanArray(positions);
            }
            // Type 26 sends three header values, base indent relative to margins[0], alignType and
            // activeIndex, followed by the tab positions; they reach the data holder as column
            // widths.
            if (type == 26 && !this.transientFlag) {
                positions = new float[(this.rulerInfo.tabPositions.length + 3)];
                base = this.rulerInfo.baseIndent - this.rulerInfo.margins[0];
                positions[0] = base;
                positions[1] = (float) this.rulerInfo.alignType;
                positions[2] = (float) this.rulerInfo.activeIndex;
                System.arraycopy(this.rulerInfo.tabPositions, 0, positions, 3, this.rulerInfo.tabPositions.length);
                getERulerInfo().setWidthArray(positions);
            }
        }
    }

    public boolean hasSizeChanged() {
        int oldWidth = this.visibleRect.c;
        int oldHeight = this.visibleRect.d;
        // Refreshes visibleRect as a side effect, so a second call reports no change unless the
        // size moved again.
        fillVisibleRect(this.visibleRect);
        return !(oldWidth == this.visibleRect.c && oldHeight == this.visibleRect.d);
    }

    void updateVisibleRect() {
        fillVisibleRect(this.visibleRect);
    }

    public void refreshRuler() {
        if (this.rulerInfo.getMoveState() != 1 && this.orientation == 0) {
            ((RulerTouchController) this.ui).refreshUi();
        }
    }


    void resetUi() {
        this.ui.dispatchReset();
        postInvalidate();
    }

    void redrawUi() {
        this.ui.dispatchDraw();
        postInvalidate();
    }

    public RulerInfo getERulerInfo() {
        return this.rulerInfo;
    }

    public com.android.a.a.k getFont() {
        return this.font;
    }

    public float getGridSpacing() {
        // Orientation 0 uses the vertical grid spacing and orientation 1 the horizontal one.
        return this.orientation == 0 ? this.rulerInfo.gridSpacingV : this.rulerInfo.gridSpacingH;
    }

    public int getMovedType() {
        return this.movedType;
    }

    public String getName() {
        return ".W01";
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getScaleType() {
        return this.scaleType;
    }


    public RulerTouchHandler getUI() {
        return this.ui;
    }

    public boolean isFlagged() {
        return this.flag;
    }

    public boolean isHorizontal() {
        return this.orientation == 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.ui != null) {
            // A new graphics object wraps the canvas and the shared paint on every draw.
            this.ui.bindView(FontGraphics.createGraphics(getContext(), canvas, this.paint), this);
        }
    }

    public void setFont(com.android.a.a.k font) {
        this.font = font;
    }

    public void setMovedType(int value) {
        this.movedType = value;
    }


    public void setScaleType(int value) {
        this.scaleType = value;
        // Invalidates so the labels are redrawn in the new unit.
        postInvalidate();
    }

    @Override
    public void setShowFlag(boolean show) {
        this.showFlag = show;
    }

    public void setUI(RulerTouchHandler uI) {
        // Lets the handler bind itself to this view; the constructor stores the handler in ui
        // before calling this.
        uI.attach(this);
    }
}
