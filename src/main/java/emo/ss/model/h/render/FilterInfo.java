/*
 * Abstract receiver of filter-list display settings. Subclasses must handle the size, content and
 * position setters, while the title, label, enable and visibility setters do nothing by default.
 */
package emo.ss.model.h.render;

import java.util.Vector;

public abstract class FilterInfo {

    public void setTitle(String title) {
    }

    public void setNames(String[] names) {
    }

    public abstract void setSize(int size);

    public abstract void setColumn(int column);

    public abstract void setItems(Vector<String> item);

    public abstract void setWidths(int[] widths);

    public abstract void setRow(int row);

    public void setEnabled(boolean enabled) {
    }

    public void setRowFlag(int row, boolean enabled) {
    }

    public void setVisible(boolean show) {
    }

    public abstract void setOffset(int offset);
}
