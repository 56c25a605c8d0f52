/*
 * Keeps one rectangle in a sheet header, paints it with a fill and a border, and turns touches on
 * it into a focus toggle on the owning SheetView. The highlight fill shows only while both enabled
 * and focused are true; setFocused, updateFocus and reset change focus, while setActive and
 * setEnabled change enabled. onTouch runs the page-size hit test first and passes only ACTION_DOWN
 * on to handleClick. release nulls the view, bounds and page size, so it has to be the last call
 * on the object.
 */
package emo.ss.beans.header;

import android.view.MotionEvent;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.e_2;

import emo.commonkit.font.FontGraphics;
import emo.main.MainApp;
import emo.ss.embed.SheetView;

public class SelectionBox {

    private ae bounds = new ae(0, 0, 0, 0);// 选择区域矩形大小
    /**
     * Its x and y are read as width and height by isOutsideBounds.
     */
    private ac pageSize = new ac(0, 0);
    private boolean focused = false;
    private boolean enabled = true;
    private SheetView sheetView;

    public SelectionBox(SheetView sheetView) {
        this.sheetView = sheetView;
    }

    @SuppressWarnings("unused")
    private void handleClick(MotionEvent e) {
        int modifiers = e.getMetaState();
        // 为true时不处理
        if (MainApp.getInstance().getMainControl().getSsMainControl().isInputBlocked()) {
            return;
        }
        // 本控件当前是否处于激活状态 激活为true 非激活为false
        boolean old = sheetView.getMediator().getView().isSelected();
        if (old) {
            sheetView.getMediator().deselect();
        }
        // 如果本控件已经是激活的，则设置本控见为非激活的，否则设置为激活的
        sheetView.setGainFocus(!old);
        if (!focused) {
            sheetView.updateSelection(false, false);
        }

    }

    /**
     * The page size is scaled only when zoom is below 1, rounding half up; for example, width 101
     * at zoom 0.75 gives 75.75 + 0.5, truncated to 76. Zoom at or above 1 leaves the size
     * unscaled.
     */
    private boolean isOutsideBounds(int x, int y) {

        int w = pageSize.x;
        int h = pageSize.y;
        SheetView view = sheetView;
        if (view != null) {
            float z = view.getZoom();
            if (z < 1f) {
                w = (int) (w * z + 0.5);//加0.5 实现四舍五入 避免丢失精度
                h = (int)(h * z + 0.5);
            }
        }
        // The first test matches the strip right of w up to bounds.c, between 0 and h. The second
        // matches the strip below h up to bounds.d, between 0 and w. All limits are exclusive, and
        // any point in neither strip returns true.
        return !(x > w && x < bounds.c && y > 0 && y < h || x > 0 && x < w && y > h && y < bounds.d);
    }

    private boolean shouldDrawHighlight() {
        return enabled && focused;
    }

    /** Turns the selection highlight on or off (off on chart sheets). */
    public void setActive(boolean active) {
        this.enabled = active;
    }

    public ae getBounds() {
        return bounds;
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds.a = x;
        bounds.b = y;
        bounds.c = width;
        bounds.d = height;
    }

    public void drawBorder(FontGraphics ig) {
        // The fill comes before the border so the lines stay on top.
        ig.setColor(shouldDrawHighlight() ? ColumnHeader.selectedBackgroundColor: ColumnHeader.headerBackgroundColor);
        ig.fill(bounds);
        // The stroke is saved here and restored at the end so later drawing on the same graphics
        // keeps its stroke; with no border scale, the current stroke is used.
        ah oldstroke = ig.getStroke();
        Float scale = SheetView.getBorderScale();
        if (scale != null) {
            // For example, a scale of 2 gives a line width of 0.5.
            float lineWidth = 1.0f / scale.floatValue();
            ig.setStroke(new e_2(lineWidth));
        }
        ig.setColor(ColumnHeader.borderColor);
        ig.drawLine(bounds.a, bounds.b, bounds.a + bounds.c, bounds.b);
        ig.drawLine(bounds.a, bounds.b, bounds.a, bounds.b + bounds.d);
        // The bottom and right lines are pulled in by one so they fall inside the rectangle; for
        // example, x 10 and width 20 put the right line at 29.
        ig.drawLine(bounds.a, (bounds.b + bounds.d) - 1, bounds.a
                + bounds.c, (bounds.b + bounds.d) - 1);
        ig.drawLine((bounds.a + bounds.c) - 1, bounds.b, (bounds.a
                + bounds.c) - 1, bounds.b + bounds.d);
        ig.setStroke(oldstroke);
    }

    public void setFocused(boolean focus) {
        focused = focus;
    }

    @SuppressWarnings("unused")
    public boolean isPointInBounds(int x, int y) {
        // Returns false whenever bit 0x0100 or 0x0200 of the range flag is set; otherwise every
        // comparison below is strict.
        boolean b = (sheetView.getRCRangeFlag() & 0x0100) == 0
                && (sheetView.getRCRangeFlag() & 0x0200) == 0;
        return b && x > bounds.a && y > bounds.b && x < bounds.c
                && y < bounds.d;
    }

    public boolean onTouch(MotionEvent evt, int x, int y) {
        int action = evt.getAction();
        // When the hit test is false, the touch is left unconsumed; otherwise every action is
        // consumed, but only ACTION_DOWN toggles focus.
        if (!isOutsideBounds(x, y)) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            handleClick(evt);
        }
        return true;
    }

    public void refreshBounds() {
        sheetView.invalidateArea(bounds.a, bounds.b, bounds.c, bounds.d);
    }

    @SuppressWarnings("unused")
    public void updateFocus(boolean active) {
        // The whole view is repainted only when the value actually changes.
        if (focused != active) {
            focused = active;
            sheetView.invalidate();
        }
    }

    public void setEnabled(boolean enabled) {
        // Unlike updateFocus, this triggers no repaint, so the caller must repaint.
        if (this.enabled != enabled) {
            this.enabled = enabled;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** On a sheet change: drops the focus highlight of the previous sheet. */
    public void reset() {
        // choice: reset clears only the focus highlight; bounds are set again by the layout.
        focused = false;
    }

    public void release() {
        pageSize = null;
        sheetView = null;
        bounds = null;
    }
}
