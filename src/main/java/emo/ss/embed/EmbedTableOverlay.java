/*
 * Draws a rounded frame with a drag handle around an embedded sheet table and turns touches on
 * that frame into moves of the whole overlay or resizes that add or remove whole rows and columns.
 * onTouchEvent runs hitTest, which picks a dragMode from where the touch lands, and passes the
 * event to beginDrag, moveDrag or endDrag. These share the press and last points, the start and
 * end indices and the running totalWidth and totalHeight. Touches are refused until dispatchDraw
 * has run once, because hitTest needs savedBounds from captureBounds.
 */
package emo.ss.embed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.syrotro.office.base.R;

import emo.commonkit.font.FontGraphics;
import emo.drawing.shape.ShapeObject;
import emo.main.MainApp;

public class EmbedTableOverlay extends FrameLayout implements LayoutConfig {
    /**
     * Width of the touch zones on each side and corner, in the view's layout coordinates, shared
     * by every overlay; the editor sits handleSize in from the left, top and right and
     * 2*handleSize up from the bottom, where the drag handle is drawn.
     */
    protected static int handleSize = 50;

    /**
     * Zone chosen by hitTest: 0 for none, 1 to 8 for the corner and side boxes, 9 for a move of
     * the whole overlay; beginDrag only prepares a resize for 3 to 7.
     */
    private int dragMode;
    /**
     * Set by captureBounds on every draw; while it is null, hitTest takes no touch.
     */
    private com.android.a.a.ae savedBounds;
    private boolean moving;
    /**
     * beginDrag leaves this true for every mode, so during a gesture hitTest returns true at once
     * and dragMode keeps the value chosen on press until endDrag clears it.
     */
    private boolean resizing;
    /**
     * Copy of startBounds taken just before each change, so it holds the bounds as they were
     * before the latest step.
     */
    private com.android.a.a.ae undoBounds;
    /**
     * Pointer position at the previous event; moveDrag works on the difference to it, so each step
     * sees only the motion since the last event.
     */
    private com.android.a.a.ac lastPoint;
    /**
     * Pointer position at press; moves and endDrag use the total offset from it.
     */
    private com.android.a.a.ac pressPoint;
    /**
     * Start and end indices of a resize, both set on press to the last index the table shows;
     * moveDrag moves only the end ones, and endDrag adds end minus start to the table's counts.
     */
    private int startColumn;
    private int startRow;
    private int endColumn;
    private int endRow;
    /**
     * Overlay size during a resize, handle margins included; moveDrag compares the pointer against
     * it and changes it by whole row heights and column widths.
     */
    private int totalHeight;
    private int totalWidth;
    private com.android.a.a.ac currentPoint;
    /**
     * Bounds the gesture started from: the overlay's own bounds for a move, an empty one for a
     * resize; moveDrag updates it and endDrag copies it to undoBounds and clears it.
     */
    private com.android.a.a.ae startBounds;


    private Drawable pinDrawable = MainApp.getInstance().getResources().
            getDrawable(R.drawable.yozo_ui_pg_chartdata_rect_pin);
    private Drawable dragDrawable = MainApp.getInstance().getResources().
            getDrawable(R.drawable.yozo_ui_pg_chartdata_rect_drag);

    private boolean dirty;
    private View hostView;
    private EmbedTable embedTable;
    private emo.book.model.SheetView sheet;
    private int sheetIndex;

    /**
     * Looks up the sheet with index i in the model of the table's editor, which must be a
     * SheetView; i is kept for the per-sheet queries on view rows, row heights and scale.
     */
    public EmbedTableOverlay(View host, EmbedTable table, int i) {
        super(host.getContext());
        dirty = false;
        this.hostView = host;
        this.embedTable = table;
        sheet = ((SheetView) table.getEditor()).getModel().getSheet(i);
        sheetIndex = i;

    }

    /**
     * Records the press point and prepares either a move from the current bounds (mode 9) or a
     * resize (modes 3 to 7). Example for a resize with handleSize 50 and an editor of 300 by 200:
     * totalWidth becomes 300 + 100 = 400 and totalHeight 200 + 150 = 350, matching the margins the
     * editor is laid out with later.
     */
    private void beginDrag(MotionEvent event) {
        if(!((SheetView) embedTable.getEditor()).isDragEnabled())
            ((SheetView) embedTable.getEditor()).enableDrag();

        pressPoint = new com.android.a.a.ac((int) event.getX(), (int) event.getY());
        lastPoint = new com.android.a.a.ac(pressPoint);
        // No zone was hit: the points are stored but no move or resize state is set.
        if (dragMode == 0)
            return;

        if (dragMode == 9) {
            startBounds = getBounds();
            moving = true;
        } else if (dragMode >= 3 && dragMode <= 7) {
            // Both ends start at the last shown index, the first view index plus the table's count
            // minus one; for example first row 10 with 5 rows gives 14.
            startColumn = endColumn = sheet.getViewColumn(sheetIndex, 0) + embedTable.getColumnCount() - 1 ;
            startRow = endRow = sheet.getViewRow(sheetIndex, 0) + embedTable.getRowCount() - 1 ;
            totalWidth = embedTable.getEditor().getWidth() + 2*handleSize;
            totalHeight = embedTable.getEditor().getHeight() + 3*handleSize;
            resizing = true;
            startBounds = new com.android.a.a.ae(0, 0, 0, 0);

        }
        resizing = true;
    }

    /**
     * Fills and outlines a rounded rectangle inset by handleSize/2 on every side, corner radius
     * 10; with handleSize 50 and a 400 by 350 overlay it spans 25 to 375 across and 25 to 325
     * down. The previous color and rendering hints are put back so later drawing on the same
     * graphics keeps them.
     */
    private void drawFrameBorder(com.android.a.a.p graphics, int width, int height) {
        com.android.a.a.q g2 = (com.android.a.a.q) graphics;
        com.android.a.a.af oldHints = g2.getRenderingHints();
        g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
        com.android.a.a.g oldColor = g2.getColor();
        g2.setColor(com.android.a.a.g.FRAME_FILL);
        g2.fillRoundRect(handleSize/2, handleSize/2, width - handleSize, height - handleSize, 10, 10);
        g2.setColor(com.android.a.a.g.FRAME_BORDER);
        g2.drawRoundRect(handleSize/2, handleSize/2, width - handleSize, height - handleSize, 10, 10);
        g2.setColor(oldColor);
        g2.setRenderingHints(oldHints);
    }


    /**
     * Finishes the gesture. A move places the overlay by the total offset from the press point and
     * shifts the shape object by that offset over the sheet scale; a resize applies the index
     * changes to the table's counts, lays out overlay and editor at totalWidth by totalHeight and
     * fits the shape object to the table's view size.
     */
    private void endDrag(MotionEvent event) {
        int xOffset = (int) (event.getX() - pressPoint.x);
        int yOffset = (int) (event.getY() - pressPoint.y);
        ShapeObject solidObject = (ShapeObject) embedTable.getSolidObject();
        switch(dragMode) {
            case 9:
                if (moving) {
                    layout((int)(getX() + xOffset), (int) (getY() + yOffset),
                            (int)(getX() + xOffset) + getWidth(), (int) (getY() + yOffset) + getHeight());
                    embedTable.getEditor().layout(handleSize, handleSize,
                            (int) (getWidth() - handleSize), (int) (getHeight() - 2*handleSize));
                    embedTable.getEditor().requestLayout();
                    embedTable.getEditor().postInvalidate();
                    if (null != solidObject) {

                        // Screen offsets are divided by the sheet scale before being added, so 40
                        // pixels at scale 2 count as 20.
                        solidObject.setPosition(getX() + (float) xOffset/sheet.getScale(sheetIndex),getY() + (float) yOffset/sheet.getScale(sheetIndex));
                        // Width and height are rounded to the nearest whole number by adding 0.5
                        // before truncating.
                        hostView.invalidate((int)solidObject.getLeft(),
                                (int)solidObject.getTop(),
                                (int)(solidObject.getWidth() + 0.5),
                                (int)(solidObject.getHeight() + 0.5));
                    }
                    moving = false;
                    if (null != startBounds) {
                        undoBounds = (com.android.a.a.ae) startBounds.clone();
                        startBounds = null;
                    }
                    currentPoint = null;
                }

                break;
            default:
                // A resize that never started, with no zone or no startBounds, changes nothing.
                if (dragMode == 0 || null == startBounds)
                    break;
                // Counts change by how far each end index moved from its start; a negative end
                // index leaves that count as it is.
                if (endRow >= 0)
                    embedTable.setRowCount(embedTable.getRowCount() + endRow -startRow);
                if (endColumn >= 0)
                    embedTable.setColumnCount(embedTable.getColumnCount() + endColumn - startColumn);
                // The indices are cleared here and set again by the next beginDrag.
                startRow = 0;
                endRow = 0;
                startColumn = 0;
                endColumn = 0;
                layout((int)(getX()), (int) (getY()),
                        (int)(getX()) + totalWidth, (int) (getY()) + totalHeight);
                embedTable.getEditor().layout(handleSize, handleSize,
                        (int) (totalWidth - handleSize), (int) (totalHeight - 2*handleSize));
                embedTable.getEditor().requestLayout();
                embedTable.getEditor().postInvalidate();
                // The shape object is only fitted when it has paint bounds; its edges keep their
                // current origin and take the table's view width and height.
                if ( null != solidObject && null != solidObject.getPaintBounds()) {
                    com.android.a.a.d.p.b bounds = solidObject.getBoundsOne();
                    solidObject.setDirty2(false);
                    solidObject.setEdges(bounds.a,bounds.b, embedTable.getViewWidth(), embedTable.getViewHeight());
                    solidObject.setDirty2(true);
                }
                if  (null != hostView)
                    hostView.invalidate();

                if (null != startBounds) {
                    undoBounds = (com.android.a.a.ae) startBounds.clone();
                    startBounds = null;
                }
                resizing = false;
                currentPoint = null;
                break;

        }

        // Both flags are cleared on every path, so the next touch is hit-tested again and can pick
        // a new dragMode.
        moving = false;
        resizing = false;

    }

    /**
     * Draws the drag image centered across the overlay and centered at three quarters of
     * handleSize into the bottom margin. Example: height 350, handleSize 50 and an image 40 high
     * give t = 350 - 100 + 37 - 20 = 267. hitTest repeats the same l and t formulas, so both must
     * change together.
     */
    private void drawHandle(com.android.a.a.p graphics) {
        FontGraphics g2 = (FontGraphics) graphics;
        // Turns on anti-aliasing and bitmap filtering for every paint drawn on this canvas, so the
        // image is drawn smooth.
        g2.getCanvas().setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int l = getWidth() / 2 - dragDrawable.getIntrinsicWidth() / 2;
        int t = getHeight() - 2 * handleSize + 3* handleSize / 4 - dragDrawable.getIntrinsicHeight() / 2;
        dragDrawable.setBounds(l, t, l + dragDrawable.getIntrinsicWidth(), t + dragDrawable.getIntrinsicHeight());
        dragDrawable.draw(g2.getCanvas());
    }

    /**
     * Handles one pointer step. Mode 9 shifts the overlay with the finger; modes 5 to 7 grow or
     * shrink the bottom and modes 3 to 5 the right side, one whole row or column at a time;
     * overlay and editor are laid out again only if something changed.
     */
    private void moveDrag(MotionEvent event) {
        if (dragMode == 0)
            return;
        currentPoint = new com.android.a.a.ac((int) event.getX(), (int) event.getY());
        // Direction of this step only: down is true when the pointer moved down since the last
        // event, paltt when it moved right.
        boolean down = (currentPoint.y - lastPoint.y) > 0;
        boolean paltt = (currentPoint.x - lastPoint.x) > 0;
        boolean changed = false;

        if (dragMode == 9) {
            if (null != startBounds) {
                {
                    undoBounds = (com.android.a.a.ae) startBounds.clone();
                    // startBounds follows the per-step delta, while the layout below uses the
                    // total offset from the press point.
                    startBounds.a += (currentPoint.x - lastPoint.x);
                    startBounds.b += (currentPoint.y - lastPoint.y);
                }
                int xOffset = (int) (event.getX() - pressPoint.x);
                int yOffset = (int) (event.getY() - pressPoint.y);
                layout((int)(getX() + xOffset), (int) (getY() + yOffset),
                        (int)(getX() + xOffset) + getWidth(), (int) (getY() + yOffset) + getHeight());
                embedTable.getEditor().layout(handleSize, handleSize,
                        (int) (getWidth() - handleSize), (int) (getHeight() - 2*handleSize));
                embedTable.getEditor().requestLayout();
                embedTable.getEditor().postInvalidate();
                moving = true;
            }
            lastPoint.x = currentPoint.x;
            lastPoint.y = currentPoint.y;
            return;
        }


            if (dragMode == 5 || dragMode == 6 || dragMode == 7) {
                // The previous pointer position is compared with the current bottom edge
                // totalHeight, and only the distance beyond it is used.
                if (down && lastPoint.y > totalHeight) {
                    int height = lastPoint.y - totalHeight;
                    int c = endColumn;
                    // A visible row is added while the leftover distance covers at least half its
                    // height; hidden rows are stepped over without using distance. Example: 30
                    // left and a 40 high row give 60 >= 40, so the row is added and 30 - 40 = -10
                    // ends the loop; with 15 left, 30 < 40 and the step is taken back.
                    while (height > 0 && endColumn < 1048575) {
                        ++endColumn;
                        if (sheet.isRowHidden(endColumn))
                            continue;
                        int rowh = sheet.getRowHeight(endColumn, sheetIndex);
                        // Heights under 1 count as 1, so every visible row uses up distance and
                        // the loop ends.
                        rowh = rowh < 1 ? 1 : rowh;
                        //如果拖动距离超过行高一半，则拖动行高
                        if (height * 2 < rowh) {
                            endColumn--;
                            break;
                        }
                        height -= rowh;
                        totalHeight += rowh;
                        changed = true;
                    }
                    // At the last allowed index, hidden rows at the end are dropped back toward
                    // the index this step began at.
                    if (endColumn == 1048575)
                        while (endColumn > c && sheet.isRowHidden(endColumn))
                            endColumn--;

                } else if (!down && lastPoint.y < totalHeight) {
                    // Shrinking walks back from the end, removing each visible row while the
                    // distance above the pointer covers at least half of it, and stops at index 0.
                    int height = totalHeight - lastPoint.y;

                    while (height > 0 && endColumn > 0) {
                        if (sheet.isRowHidden(endColumn)) {
                            endColumn--;
                            continue;
                        }
                        int rowh = sheet.getRowHeight(endColumn, sheetIndex);

                        rowh = rowh < 1 ? 1 : rowh;

                        if (height * 2 < rowh)
                            break;

                        height -= rowh;
                        totalHeight -= rowh;
                        endColumn--;

                        changed = true;
                    }
                }
            }

            if (dragMode == 4 || dragMode == 5 || dragMode == 3) {
                // Columns follow the same half-size rule against totalWidth with column widths and
                // the limit 16383, using isColumnVisible to decide which indices are stepped over.
                if (paltt && lastPoint.x > totalWidth) {
                    int width = lastPoint.x - totalWidth;
                    int c = endRow;
                    while (width > 0 && endRow < 16383) {
                        ++endRow;
                        if (sheet.isColumnVisible(endRow))
                            continue;
                        int colw = sheet.getColumnWidth(endRow, sheetIndex);
                        colw = colw < 1 ? 1 : colw;
                        //如果拖动距离超过列宽一半，则拖动列宽
                        if (width * 2 < colw) {
                            endRow--;
                            break;
                        }
                        width -= colw;
                        totalWidth += colw;
                        changed = true;
                    }
                    if (endRow == 16383)
                        while (endRow > c && sheet.isColumnVisible(endRow))
                            endRow--;

                } else if (!paltt && lastPoint.x < totalWidth) {
                    int width = totalWidth - lastPoint.x;

                    while (width > 0 && endRow > 0) {
                        if (sheet.isColumnVisible(endRow)) {
                            endRow--;
                            continue;
                        }
                        int colw = sheet.getColumnWidth(endRow, sheetIndex);

                        colw = colw < 1 ? 1 : colw;

                        if (width * 2 < colw)
                            break;

                        width -= colw;
                        totalWidth -= colw;
                        endRow--;

                        changed = true;
                    }
                }
            }
            // undoBounds receives the bounds before this step, startBounds takes the new totals,
            // and the editor is laid out from handleSize to totalWidth - handleSize across and
            // from handleSize to totalHeight - 2*handleSize down.
            if (changed) {
                if (null != startBounds) {
                    undoBounds = (com.android.a.a.ae) startBounds.clone();
                    startBounds.c = totalWidth;
                    startBounds.d = totalHeight;
                }
                layout((int)(getX()), (int) (getY()), (int)(getX()) + totalWidth, (int) (getY()) + totalHeight);
                embedTable.getEditor().layout(handleSize, handleSize,
                        (int) (totalWidth - handleSize), (int) (totalHeight - 2*handleSize));
                embedTable.getEditor().requestLayout();
                embedTable.getEditor().postInvalidate();

            }
        // Stored after every step, changed or not, so direction is judged per step.
        lastPoint.x = currentPoint.x;
        lastPoint.y = currentPoint.y;
    }

    /**
     * Position is truncated to whole pixels.
     */
    private com.android.a.a.ae getBounds() {
        return new com.android.a.a.ae((int)getX(), (int)getY(), (int)getWidth(), (int)getHeight());
    }

    /**
     * The graphics argument is not read; recording the bounds is what lets hitTest take touches.
     */
    public void captureBounds(com.android.a.a.p graphics) {
        savedBounds = getBounds();
    }


    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets dragMode from where (x, y) falls in overlay coordinates and tells whether the overlay
     * takes the touch. Corner and mid-side boxes are tested first, then edge strips, then the area
     * around the drag image, so on overlap the earlier test wins. Example with width 400, height
     * 350, handleSize 50: (380, 20) gives mode 3, (200, 340) mode 6, (10, 100) the left strip,
     * mode 9.
     */
    public boolean hitTest(int x, int y) {
        // During a gesture every event is taken wherever it lands, and dragMode stays unchanged.
        if (resizing)
            return true;
        if (null == savedBounds)
            return false;
        if (x>=0 && y >=0 && x <= handleSize && y <= handleSize) {
            dragMode = 1;
            return true;
        }
        // The middle boxes start at the center and reach handleSize past it rather than being
        // centered on it.
        if (x >= getWidth() / 2  && y >=0 && x <= getWidth() / 2 + handleSize && y <= handleSize) {
            dragMode = 2;
            return true;
        }
        if (x >= getWidth() -  handleSize && y >=0 && x <= getWidth() && y <= handleSize) {
            dragMode = 3;
            return true;
        }
        if (x >= 0 && y >= getHeight() / 2 && x <= handleSize && y <= getHeight() / 2 + handleSize) {
            dragMode = 8;
            return true;
        }

        //底部两边调整
        if (x >= 0 && y >= getHeight() - handleSize && x <= handleSize && y <= getHeight()) {
            dragMode = 7;
            return true;
        }
        if (x >= getWidth() / 2 && y >= getHeight() -  handleSize && x <= getWidth() / 2 + handleSize && y <= getHeight()) {
            dragMode = 6;
            return true;
        }


        if (x >= getWidth() -  handleSize && y >= getHeight() -  handleSize && x <= getWidth() && y <= getHeight()) {
            dragMode = 5;
            return true;
        }
        if (x >= getWidth() -  handleSize && y >= getHeight() / 2  && x <= getWidth() && y <= getHeight() / 2 + handleSize) {
            dragMode = 4;
            return true;
        }

        //两边拖动都不是只是拖动整体
        if (x >= -handleSize && x < 0 && y > handleSize && y < getHeight() - handleSize) {
            dragMode = 9;
            return true;
        }
        if (y >= -handleSize && y < 0 && x > handleSize && x <  getWidth() - handleSize) {
            dragMode = 9;
            return true;
        }
        if (x >= 0 && x < handleSize && y > handleSize && y < getHeight() - handleSize) {
            dragMode = 9;
            return true;
        }
        if (y >= 0 && y < handleSize && x > handleSize && x <  getWidth() - handleSize) {
            dragMode = 9;
            return true;
        }
        if (x >= getWidth() - handleSize && x < getWidth() && y > handleSize && y < getHeight() - handleSize) {
            dragMode = 4;
            return true;
        }
        if (y >= getHeight() - handleSize && y < getHeight() && x > handleSize && x < getWidth() - handleSize) {
            dragMode = 6;
            return true;
        }

        // Same placement as drawHandle; the zone reaches two handle widths past the image on each
        // side.
        int l = getWidth() / 2 - dragDrawable.getIntrinsicWidth() / 2;
        int t = getHeight() - 2 * handleSize + 3* handleSize / 4 - dragDrawable.getIntrinsicHeight() / 2;

        if (y >= t && y < t + dragDrawable.getIntrinsicHeight() && x > l - handleSize*2 && x < l + dragDrawable.getIntrinsicWidth() + handleSize*2) {
            dragMode = 9;
            return true;
        }

        // Elsewhere inside the overlay the touch is still taken, with no drag; outside it is
        // refused.
        dragMode = 0;
        return x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight();
    }

    /** The embedded sheet changed size: the table's editor is laid out again. */
    @Override
    public void relayout() {
        refreshEditor();
    }

    /**
     * Posted to the editor's message queue, so embedTable.relayout runs later on the editor's
     * thread, after the current work is done.
     */
    public void refreshEditor() {
        embedTable.getEditor().post(new Runnable() {
            @Override
            public void run() {
                embedTable.relayout();
            }
        });
    }

    /**
     * Order matters: bounds are captured first so touches are taken, the frame is painted under
     * the children and the handle over them.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        FontGraphics g2 = FontGraphics.createGraphics(getContext(), canvas);
        captureBounds(g2);
        drawFrameBorder(g2, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        drawHandle(g2);
    }

    public EmbedTable getEmbedTable() {
        return embedTable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) (event.getX());
        int y = (int) (event.getY());
        // Only events passing hitTest reach the drag methods, and since hitTest also sets
        // dragMode, a press after a finished gesture starts with a freshly chosen zone; other
        // actions that pass, such as cancel, fall through to the default handling.
        if (hitTest(x, y)) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    beginDrag(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveDrag(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    endDrag(event);
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
