/*
 * Wraps a caller-supplied list of ShapeGroup items along with an index. addItem appends a group
 * carrying new geometry, and updateItem finds groups by depth and level.
 */
package emo.commonkit.ink;

import android.graphics.RectF;

import java.util.ArrayList;

public class ShapeList {
    private ArrayList<ShapeGroup> items;
    private int index;

    public ShapeList(ArrayList<ShapeGroup> shapes, int idx) {
        // The list is kept as given, so additions here appear in the caller's list.
        this.items = shapes;
        setIndex(idx);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int idx) {
        this.index = idx;
    }

    public void addItem(int type, int status, RectF rtDraw, RectF rtCanvas, boolean fixed) {
        items.add(new ShapeGroup(new ShapeGeometry(type, status, rtDraw, rtCanvas), fixed));
    }

    public void updateItem(int type, int status, RectF rtCanvas, boolean fixed){
        ShapeGeometry spec;
        for(int i = 0; i < items.size(); i++){
            spec = items.get(i).getInfo();
            // Every item whose depth and level match gets the new clip rectangle and fixed flag,
            // not only the first.
            if(items.get(i).getDepth() == type && spec.level == status){
                spec.clipRect = rtCanvas;
                items.get(i).setFixed(fixed);
            }
        }
    }

    public ShapeGroup getItem(int index) {
        return items.get(index);
    }

    public ArrayList<ShapeGroup> getItems() {
        return items;
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

}
