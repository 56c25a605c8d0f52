package emo.ss.view.render;

import android.content.Context;
import android.view.View;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.ValueWrapper;
import emo.book.model.ViewFactory;
import emo.commonkit.link.ChainValue;
import emo.style.TextStyle;

/**
 * Shows a cell whose value is a sheet viewport (a live picture of another range): createView
 * sizes the viewport to the cell, zoom included, and attaches it to this view, which the sheet
 * painter then lays out and draws in the cell.
 */
public class ViewportRenderView extends View implements ViewFactory {

    private float zoom = 1.0F;
    private SheetViewport viewport;

    public ViewportRenderView(Context context) {
        super(context);
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom <= 0 ? 1.0F : zoom;
    }

    /** The viewport held by a cell, or null when the cell holds none. */
    static SheetViewport viewportOf(Object cell) {
        Object value = cell instanceof CellAttribute ? ((CellAttribute) cell).getCellValue() : cell;
        if (value instanceof ChainValue) {
            value = ((ChainValue) value).resolve();
        }
        if (value instanceof ValueWrapper) {
            value = ((ValueWrapper) value).getValue();
        }
        return value instanceof SheetViewport ? (SheetViewport) value : null;
    }

    @Override
    public View createView(Object view, SheetView sheet, Object cell, TextStyle style, int row, int column,
            int viewId, int x, int y, int width, int height, int mode) {
        SheetViewport vp = viewportOf(cell);
        if (vp == null || vp.isHidden()) {
            return null;
        }
        viewport = vp;
        vp.setSize((int) (width / zoom + 0.5F), (int) (height / zoom + 0.5F));
        vp.attachView(this);
        layout(x, y, x + Math.max(width, 0), y + Math.max(height, 0));
        return this;
    }

    public SheetViewport getViewport() {
        return viewport;
    }

    @Override
    public void dispose() {
        if (viewport != null) {
            viewport.attachView(null);
            viewport = null;
        }
    }
}
