/*
 * Pairs an int index with a double weight, each read through a getter.
 */
package emo.ss.d.sorted;

public class IndexedWeight
{
    private int index;
    private double weight;

    public int getIndex()
    {
        return index;
    }

    public double getWeight()
    {
        return weight;
    }

}
