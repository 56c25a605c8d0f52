package emo.chart.pie;

/**
 * Layout of a pie-of-pie or bar-of-pie chart: the slices of the first pie and of the second pie
 * (or bar), the "other" slice of the first pie that stands for the second, the two connector
 * lines between them, the radii, the gap and the second pie's centre. The slice arrays grow one
 * slot per add and stay null until first used.
 */
public class Layer {
    protected com.android.a.a.d.k firstConnector;
    protected com.android.a.a.d.k secondConnector;
    protected Series series;
    protected SliceLayout otherSlice;
    protected SliceLayout[] firstSlices;
    protected SliceLayout[] secondSlices;
    protected SliceLayout secondOutline;
    protected int radius;
    protected int secondRadius;
    protected int gap;
    protected float secondCenterX;
    protected float secondCenterY;

    public int countItems() {
        return this.firstSlices != null && this.firstSlices.length > 0 ? this.firstSlices.length : 0;
    }

    /**
     * Copies the array on each add; insertion order is kept.
     */
    public void addItem(SliceLayout item) {
        if (this.firstSlices == null) {
            this.firstSlices = new SliceLayout[1];
        } else {
            SliceLayout[] grown = new SliceLayout[this.firstSlices.length + 1];
            System.arraycopy(this.firstSlices, 0, grown, 0, this.firstSlices.length);
            this.firstSlices = grown;
        }

        this.firstSlices[this.firstSlices.length - 1] = item;
    }

    public int countExtras() {
        return this.secondSlices != null && this.secondSlices.length > 0 ? this.secondSlices.length : 0;
    }

    public void addExtra(SliceLayout item) {
        if (this.secondSlices == null) {
            this.secondSlices = new SliceLayout[1];
        } else {
            SliceLayout[] grown = new SliceLayout[this.secondSlices.length + 1];
            System.arraycopy(this.secondSlices, 0, grown, 0, this.secondSlices.length);
            this.secondSlices = grown;
        }

        this.secondSlices[this.secondSlices.length - 1] = item;
    }
}
