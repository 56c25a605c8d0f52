/*
 * Groups the graphic units of one page block under an integer ID. paint draws the units in array
 * order at the given scale, and dispose disposes each unit before dropping the array.
 */
package emo.ofd.oobject;

import com.android.a.a.q;

public class PageBlock {
    protected int id;
    private GraphicUnit[] units;

    public PageBlock(int id) {
        this.setID(id);
    }

    public void dispose() {
        if (this.units != null) {
            int length = this.units.length;

            for(int i = 0; i < length; ++i) {
                this.units[i].dispose();
                this.units[i] = null;
            }

            this.units = null;
        }

    }

    public int getID() {
        return this.id;
    }

    public GraphicUnit[] getUnits() {
        return this.units;
    }

    public void paint(com.android.a.a.q g, float scale) {
        GraphicUnit[] units = this.getUnits();
        // A null unit array means an empty block, so nothing is drawn.
        int len = units == null ? 0 : units.length;

        for (int i = 0; i < len; ++i) {
            this.units[i].paint(g, scale);
        }

    }

    public void setID(int id) {
        this.id = id;
    }

    public void setUnits(GraphicUnit[] units) {
        this.units = units;
    }
}
