/*
 * Keeps one shared instance, created on the first getInstance call, that holds 25 ColorStop
 * entries and two cursors, currentIndex and lastIndex, both starting at 1. The size getters and
 * setters read and write the entry under a cursor, and the index getters return the cursor minus
 * one. Eight float tables, plus a 24-entry table of indexes into them, are built alongside.
 */
package app.ui.widget;

public class ZoomLevels
{
    public static ZoomLevels instance;
    private int lastIndex = 1;
    private Object[] sizeTables = new Object[8];
    /**
     * Each value names one of the eight sizeTables.
     */
    private final int[] sizeTableIndex = { 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 2, 0, 0, 3, 0, 0, 0, 4, 5, 6, 7, 7, 0, 0 };
    private ColorStop[] sizeEntries = { new ColorStop(-1, null, -1.0F), new ColorStop(0, null, 0.5F),
            new ColorStop(1, null, 0.5F), new ColorStop(2, null, 0.5F), new ColorStop(3, null, 0.5F),
            new ColorStop(4, null, 0.5F), new ColorStop(5, null, 0.5F), new ColorStop(6, null, 0.5F),
            new ColorStop(7, null, 0.5F), new ColorStop(8, null, 3.0F), new ColorStop(9, null, 3.0F),
            new ColorStop(10, null, 3.0F), new ColorStop(11, null, 3.0F), new ColorStop(12, null, 3.0F),
            new ColorStop(13, null, 3.0F), new ColorStop(14, null, 3.0F), new ColorStop(15, null, 3.0F),
            new ColorStop(16, null, 3.0F), new ColorStop(17, null, 0.75F), new ColorStop(18, null, 0.75F),
            new ColorStop(19, null, 3.0F), new ColorStop(20, null, 3.0F), new ColorStop(21, null, 3.0F),
            new ColorStop(22, null, 0.75F), new ColorStop(23, null, 0.75F) };
    private int currentIndex = 1;

    private ZoomLevels()
    {
        this.sizeTables[0] = new float[] { 0.25F, 0.5F, 0.75F, 1.0F, 1.5F, 2.25F, 3.0F, 4.5F, 6.0F };
        this.sizeTables[1] = new float[] { 0.25F, 0.5F, 0.75F, 1.5F, 2.25F, 3.0F };
        this.sizeTables[2] = new float[] { 1.5F, 2.25F, 3.0F, 4.5F, 6.0F };
        this.sizeTables[3] = new float[] { 0.25F, 0.5F, 0.75F, 1.0F, 1.5F, 2.25F, 3.0F, 4.5F };
        this.sizeTables[4] = new float[] { 0.75F, 1.5F };
        this.sizeTables[5] = new float[] { 0.75F };
        this.sizeTables[6] = new float[] { 3.0F };
        this.sizeTables[7] = new float[] { 0.75F, 1.5F, 2.25F, 3.0F, 4.5F, 6.0F };
    }

    public static ZoomLevels getInstance()
    {
        if (instance == null)
            instance = new ZoomLevels();

        return (ZoomLevels)instance;
    }

    public void setCurrentSize(float paramFloat)
    {
        this.sizeEntries[this.currentIndex].setPosition(paramFloat);
    }

    public void setCurrentIndex(int paramInt)
    {
        // Values above 64 become 1, and other values, negatives included, are stored as given. A
        // stored value outside 0 to 24 makes the size methods throw
        // ArrayIndexOutOfBoundsException.
        this.currentIndex = (paramInt > 64 ? 1 : paramInt);
    }

    public float getCurrentSize()
    {
        return this.sizeEntries[this.currentIndex].getPosition();
    }

    public void setLastSize(float paramFloat)
    {
        this.sizeEntries[this.lastIndex].setPosition(paramFloat);
    }

    public void setLastIndex(int paramInt)
    {
        // Unlike setCurrentIndex, this stores every value as given.
        this.lastIndex = paramInt;
    }

    public int getCurrentIndex()
    {
        // After setCurrentIndex(5), this returns 4, while getCurrentSize reads sizeEntries[5].
        return this.currentIndex - 1;
    }

    public float getLastSize()
    {
        return this.sizeEntries[this.lastIndex].getPosition();
    }

    public int getLastIndex()
    {
        // With the same offset, the starting lastIndex of 1 reads back as 0.
        return this.lastIndex - 1;
    }
}
