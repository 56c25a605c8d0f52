/*
 * Carries the sheet views, an index and an arbitrary data object for one sheet notification; items
 * and index can only be set from within emo.sheet, while any caller can set data.
 */
package emo.sheet;

import emo.book.model.SheetView;

/**
 * 包装Sheet本身和它所包含的其他可能要传递的信息.
 * 
 */
public class SheetInfo {

    private SheetView[] items;

    private int index;

    private Object data;

    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public void setData(Object data) {
        this.data = data;
    }

    void setItems(SheetView[] items) {
        this.items = items;
    }

    public SheetView[] getItems() {
        return items;
    }

    public Object getData() {
        return data;
    }
}
