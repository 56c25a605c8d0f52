/*
 * Draws a square button icon with a downward triangle and, when clicked, calls show2 on the
 * AutoFilterPopup it was built with. setBounds sets the square that draw paints and hitTest
 * checks. handleClick first stores and deselects the sheet's selected objects and ends any cell
 * edit. Only when no edit was in progress does it prepare the popup's callback, call show2 and
 * return true. activate clears the pressed flag and reselects the stored objects.
 */
package emo.filter.ui;

import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;

import emo.chart.attr.ChartObject;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.action.WordActionHandler;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.ss.explain.AutoFilterPopup;
import emo.ss.explain.DataValidator;
import emo.ss.embed.SheetView;
import emo.ss.filter2.FilterDoor;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.autoshape.control.SheetMediator;
import app.wp.control.EWord;

import java.util.Vector;

public class FilterSelectionHelper {
    public ae bounds;
    public int size;
    protected int originX;
    protected int originY;
    /**
     * Objects deselected by updateSelection, kept so restoreSelection can select them again.
     */
    EditableObject[] selectedObjects;
    private AutoFilterPopup context;
    /**
     * Set while a click is handled, cleared by activate or when validation returns -1, and passed
     * to drawIcon by draw.
     */
    private boolean dragging;

    public FilterSelectionHelper(AutoFilterPopup autoFilterPopup) {
        this.bounds = new ae();
        this.context = autoFilterPopup;
    }

    /**
     * Fills a downward triangle with its apex at centerX, where row k from the top has half-width
     * height - 1 - k. With an outline colour and a size above 3, the triangle is one row shorter
     * and two edge lines are drawn in that colour. Example: size 5 with an outline gives height 4
     * and rows 7, 5, 3 and 1 pixels wide.
     */
    private void drawMarker(p graphics, int top, int centerX, int size, g outlineColor) {
        int height = size > 3 && outlineColor != null ? size - 1 : size;
        int y = top;
        // Downward triangle, one pixel narrower on each side per row
        for (int half = height - 1; half >= 0; half--) {
            graphics.drawLine(centerX - half, y, centerX + half, y);
            y++;
        }
        if (height != size) {
            graphics.setColor(outlineColor);
            int lineTop = top + 1;
            int lineBottom = top + height;
            graphics.drawLine(centerX - height + 1, lineTop, centerX, lineBottom);
            graphics.drawLine(height + centerX - 1, lineTop, centerX + 1, lineBottom - 1);
        }
    }

    private void drawIcon(q graphics2, int x, int y, int width, int height, boolean pressed) {
        // x | y is nonzero exactly when either coordinate is, so the translation is only applied,
        // and later undone, when needed.
        int offset = x | y;
        if (offset != 0) {
            graphics2.translate(x, y);
        }
        graphics2.setColor(ThemeColors.background);
        graphics2.fillRect(1, 1, width - 2, height - 2);
        graphics2.setColor(ThemeColors.accentText);
        graphics2.drawRect(0, 0, width, height);
        // The marker is a third of the width but never under 3: width 18 gives 6, and width 6
        // gives 3.
        int markerSize = width / 3;
        if (markerSize < 3) {
            markerSize = 3;
        }
        // The marker colour follows the popup's active state; the drawMarker arguments pass half
        // the free width as the top and half the height as the centre column.
        // choice: the inactive marker is black (g.j), as ThemeColors.mutedText; the port has no g.B
        graphics2.setColor(this.context.active ? ThemeColors.accentText : g.j);
        this.drawMarker(graphics2, width - markerSize >> 1, height >> 1, markerSize, g.a);
        if (offset != 0) {
            graphics2.translate(-x, -y);
        }
    }

    /**
     * Calls stopEditingView, stores the mediator's selected objects and deselects each one. For
     * type 3 objects whose editor is a ChartObject, it also sets the chart's selected item to -1.
     * Without a mediator it returns at once and leaves selectedObjects unchanged.
     */
    private void updateSelection(SheetView sheetView) {
        SheetMediator mediator = sheetView.getMediator();
        if (mediator == null) {
            return;
        }
        mediator.stopEditingView();
        this.selectedObjects = mediator.getSelectedObjects();
        if (this.selectedObjects != null) {
            int count = this.selectedObjects.length;
            int i = 0;
            while (i < count) {
                this.selectedObjects[i].setSelected(false);
                if (this.selectedObjects[i].getType() == 3) {
                    SolidObjectEditor editor = this.selectedObjects[i].getEditor();
                    if (editor instanceof ChartObject) {
                        ((ChartObject) editor).getChart().setSelectedItem(-1);
                    }
                }
                ++i;
            }
        }
        mediator.refresh();
    }

    /**
     * Reselects every stored object. For type 3 objects it also calls setObjectSelected(true) and
     * synchronizeState on the mediator. The stored array is kept, so a second call reselects the
     * same objects.
     */
    private void restoreSelection() {
        SheetView sheetView = this.context.getSheetView();
        EditableObject[] objects = this.selectedObjects;
        if (objects != null) {
            int count = objects.length;
            int i = 0;
            while (i < count) {
                EditableObject object = this.selectedObjects[i];
                object.setSelected(true);
                if (object.getType() == 3 && sheetView != null) {
                    sheetView.getMediator().setObjectSelected(true);
                    sheetView.getMediator().synchronizeState(object);
                }
                ++i;
            }
        }
        if (sheetView != null) {
            sheetView.getMediator().refresh();
        }
    }

    /**
     * The pressed flag is cleared even when there is no sheet view; otherwise the stored selection
     * is restored before the sheet view takes focus.
     */
    public void activate() {
        this.dragging = false;
        SheetView sheetView = this.context.getSheetView();
        if (sheetView == null) {
            return;
        }
        this.restoreSelection();
        sheetView.requestFocus();
    }

    public void setBounds(int x, int y, int size) {
        this.originX = x;
        this.originY = y;
        this.size = size;
        this.bounds.a(x, y, size, size);
    }

    public void draw(p graphics) {
        int size = this.size;
        if (size <= 1) {
            return;
        }
        this.drawIcon((q) graphics, this.originX, this.originY, size, size, this.dragging);
    }

    /**
     * Returns false while the popup is not editable. The point is converted with
     * SheetLayoutUtil.getCellViewOffset and checked against the square with both edges included,
     * so size 16 at origin 0 accepts 0 to 16.
     */
    public boolean hitTest(int x, int y) {
        if (!this.context.editable) {
            return false;
        }
        SheetView sheetView = this.context.getSheetView();
        ac point = SheetLayoutUtil.getCellViewOffset(sheetView, x, y);
        return point.x >= this.originX && point.x <= this.originX + this.size && point.y >= this.originY && point.y <= this.originY + this.size;
    }

    public boolean handleClick(int x, int y, FilterDoor filterDoor, Vector<Object> vector) {
        SheetView sheetView = this.context.getSheetView();
        if (sheetView == null) {
            return false;
        }
        this.dragging = true;
        this.updateSelection(sheetView);
        // While a cell is being edited the popup is not shown. A non-EWord editor only gets
        // parent.stopEditing, while for an EWord the editing value is validated first.
        if (sheetView.isEditing()) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getEditingView();
            SheetView parent = (SheetView) view.getParent();
            if (!(view instanceof EWord)) {
                parent.stopEditing();
            } else {
                Object value = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor().getEditingValue();
                int result = DataValidator.validateActiveCell(sheetView, value);
                // Result -1 selects all text in the editor and clears the pressed flag. Result 1
                // stops cell editing, and any other result stops editing and commits the value
                // through the popup.
                if (result == -1) {
                    STWord word = (EWord) view;
                    WordActionHandler handler = word.getActionManager();
                    if (handler != null) {
                        handler.editSelectAll(word);
                    }
                    this.dragging = false;
                } else if (result == 1) {
                    parent.stopCellEditing();
                } else {
                    parent.stopEditing();
                    this.context.commitEdit(value, null, null);
                }
                return false;
            }
            return false;
        }
        if (this.context.callback != null) {
            this.context.callback.prepare(this.context.grid, this.context.row, this.context.col);
        }
        this.context.show2(true, false, x, y, filterDoor, vector);
        return true;
    }
}
