package emo.chart.pie;

/**
 * Layer of slice layouts; items and extras grow one slot per add and stay null until first used.
 */
public class Layer {
    protected com.android.a.a.d.k leftAxis;
    protected com.android.a.a.d.k rightAxis;
    protected Series series;
    protected SliceLayout head;
    protected SliceLayout[] items;
    protected SliceLayout[] extras;
    protected SliceLayout tail;
    protected int startIndex;
    protected int endIndex;
    protected int step;
    protected float maxValue;
    protected float minValue;

    public int countItems() {
        return this.items != null && this.items.length > 0 ? this.items.length : 0;
    }

    /**
     * Copies the array on each add; insertion order is kept.
     */
    public void addItem(SliceLayout item) {
        if (this.items == null) {
            this.items = new SliceLayout[1];
        } else {
            SliceLayout[] grown = new SliceLayout[this.items.length + 1];
            System.arraycopy(this.items, 0, grown, 0, this.items.length);
            this.items = grown;
        }

        this.items[this.items.length - 1] = item;
    }

    public int countExtras() {
        return this.extras != null && this.extras.length > 0 ? this.extras.length : 0;
    }

    public void addExtra(SliceLayout item) {
        if (this.extras == null) {
            this.extras = new SliceLayout[1];
        } else {
            SliceLayout[] grown = new SliceLayout[this.extras.length + 1];
            System.arraycopy(this.extras, 0, grown, 0, this.extras.length);
            this.extras = grown;
        }

        this.extras[this.extras.length - 1] = item;
    }
}
