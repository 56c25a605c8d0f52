package com.syrotro.pdf.ui.widget;

import android.widget.AbsListView;
import android.widget.GridView;

/**
 * An icon grid with one checked cell: the chart sub-type panel. The checked cell gets the
 * selected background and is the grid's single checked item.
 */
public class CheckableImageGridAdapter extends ImageGridAdapter {

    private final GridView grid;

    public CheckableImageGridAdapter(int[] iconIds, int checkedIndex, GridView grid) {
        super(iconIds);
        this.grid = grid;
        if (grid != null) {
            grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
        setCheckedIndex(checkedIndex);
    }

    /** Checks the cell at index; a negative index leaves no cell checked. */
    public void setCheckedIndex(int index) {
        setSelectItem(index);
        if (grid != null) {
            if (index >= 0 && index < getCount()) {
                grid.setItemChecked(index, true);
            } else {
                grid.clearChoices();
            }
        }
    }
}
