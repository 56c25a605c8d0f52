/*
 * Keeps a table of long positions under signed int ids for each owner object. Callers store a
 * position, later read or release it, and have it shifted as text is inserted or deleted. Caches
 * are looked up in a static registry keyed by the identity hash of the record's owner, so records
 * with the same owner share one cache.
 */
package app.ui.widget;

import app.doors.DoorsRecord;
import emo.simpletext.model.ElementFactory;

import java.util.Hashtable;
import java.util.Map;

public class PositionCache
{
    private static Hashtable<Integer, PositionCache> instances = new Hashtable();
    private Hashtable<Integer, Long> values = new Hashtable();
    private int nextKey = 1;

    private PositionCache(DoorsRecord paramDoorsRecord)
    {
        // Registering here is what lets the next getInstance call for this owner find this cache.
        instances.put(Integer.valueOf(System.identityHashCode(paramDoorsRecord.getOwner())), this);
    }

    public static PositionCache getInstance(DoorsRecord paramDoorsRecord)
    {
        int i = System.identityHashCode(paramDoorsRecord.getOwner());
        PositionCache localPositionCache = (PositionCache)instances.get(Integer.valueOf(i));

        return localPositionCache == null ? new PositionCache(paramDoorsRecord) : localPositionCache;
    }

    public static void clearAll()
    {
        if (instances != null)
            instances.clear();
    }

    public static void removeInstance(DoorsRecord paramDoorsRecord)
    {
        int i = System.identityHashCode(paramDoorsRecord.getOwner());
        instances.remove(Integer.valueOf(i));
    }

    /**
     * The id is nextKey with the caller's sign, and nextKey then advances, so an id is never
     * issued twice. With nextKey at 1, storeValue(500, true) returns 1, and storeValue(700, false)
     * then returns -2. putValue does not advance nextKey.
     */
    public int storeValue(long paramLong, boolean paramBoolean)
    {
        this.values.put(Integer.valueOf((paramBoolean ? 1 : -1) * this.nextKey++), Long.valueOf(paramLong));

        return (paramBoolean ? 1 : -1) * (this.nextKey - 1);
    }

    // Moves stored positions after an insertion (positive length) or a deletion (otherwise) at the given offset;
    // positions inside a deleted range collapse to the offset and their previous values are returned.
    public Hashtable<Integer, Long> adjustValues(long paramLong1, long paramLong2)
    {
        // Positions above this bound are left unchanged.
        long endOffset = ElementFactory.fillLowBits(paramLong1);
        Hashtable localHashtable = null;
        Long localLong2;

        for (Map.Entry localEntry : this.values.entrySet())
        {
            int i = ((Integer)localEntry.getKey()).intValue();
            long l1 = ((Long)localEntry.getValue()).longValue();

            // Example, inserting 10 at 100: positions 101 up to the bound move by 10. A position
            // at exactly 100 moves to 110 only under a positive id.
            if (paramLong2 > 0L)
            {
                if ((l1 > paramLong1) && (l1 <= endOffset))
                    localEntry.setValue(Long.valueOf(l1 + paramLong2));
                else if ((l1 == paramLong1) && (i > 0))
                    localEntry.setValue(Long.valueOf(l1 + paramLong2));
            }
            else if ((l1 > paramLong1) && (l1 <= paramLong1 - paramLong2))
            {
                // Example, length -20 at 100: positions 101 to 120 are recorded with their old
                // values and set to 100.
                if (localHashtable == null)
                    localHashtable = new Hashtable();

                localHashtable.put(Integer.valueOf(i), Long.valueOf(l1));

                localEntry.setValue(Long.valueOf(paramLong1));
            }
            else if ((l1 >= paramLong1 - paramLong2) && (l1 <= endOffset))
            {
                // In the same example, 150 becomes 130. A length of 0 changes nothing.
                localLong2 = Long.valueOf(l1 + paramLong2);

                localEntry.setValue(localLong2);
            }
        }

        // Returns null, not an empty table, when nothing collapsed.
        return (localHashtable != null) && (localHashtable.size() > 0) ? localHashtable : null;
    }

    public void removeValue(int paramInt)
    {
        this.values.remove(Integer.valueOf(paramInt));
    }

    public void putValue(int paramInt, long paramLong)
    {
        this.values.put(Integer.valueOf(paramInt), Long.valueOf(paramLong));
    }

    public boolean hasValues()
    {
        return this.values.size() > 0;
    }

    public long takeValue(int paramInt)
    {
        Long localLong = (Long)this.values.remove(Integer.valueOf(paramInt));

        return localLong == null ? 0L : localLong.longValue();
    }

    /**
     * An unknown id reads as 0, the same as a stored 0. takeValue does the same but also removes
     * the entry.
     */
    public long getValue(int paramInt)
    {
        Long localLong = (Long)this.values.get(Integer.valueOf(paramInt));

        return localLong == null ? 0L : localLong.longValue();
    }

    // The document code reaches the same tracked positions under these names: storing a position
    // gives its id (positive when it stays before text inserted at it), reading, releasing and
    // shifting go by that id.
}
