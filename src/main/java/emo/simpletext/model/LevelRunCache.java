/*
 * Caches the bidirectional level runs of the paragraph last asked for, with one slot per story
 * taken from the top bits of an offset, and answers getRun lookups from that cache. On a miss,
 * ensureParagraph reads the paragraph text and gets a level per character from BidiUtils. It then
 * splits the text into BidiRun stretches of equal level and stores them, and findRun
 * binary-searches those stretches. Instances are shared per sheet parent through a static,
 * reference-counted table, so getCache and releaseCache calls go in pairs. Every text, structure,
 * attribute or drawing notification drops all cached slots.
 */
package emo.simpletext.model;

import emo.doc.model.Document2;
import emo.doc.model.IBidiStrategy;
import emo.doc.model.Paragraph;
import emo.commonkit.i18n.BidiUtils;
import app.doors.DoorsRecord;

import java.util.ArrayList;
import java.util.Hashtable;

public final class LevelRunCache implements IBidiStrategy {

    private LevelRunCache() {
    }

    /**
     * A null sheet gets an unshared cache outside the table. Otherwise the cache keyed by the
     * identity hash of the sheet's parent is reused or created, and its count is raised.
     */
    public static LevelRunCache getCache(DoorsRecord sheet) {
        if (null == sheet) {
            return new LevelRunCache();
        }

        long key = identityKey(sheet);
        if (null == runCaches) {
            runCaches = new Hashtable<Long, LevelRunCache>();
        }
        LevelRunCache r = runCaches.get(key);
        if (null == r) {
            r = new LevelRunCache();
            runCaches.put(key, r);
        }
        r.refCount++;
        return r;
    }

    private void clearAll() {
        for (int i = levelRuns.length - 1; i >= 0; i--) {
            levelRuns[i] = null;
        }
    }

    private void clearLevel(long offset) {
        // The signed shift keeps the top four bits; an offset with its top bit set gives a
        // negative slot and is ignored.
        int level = (int) (offset >> 60);
        if (level >= 0 && level <= 5) {
            levelRuns[level] = null;
        }
    }

    private void setLevelRuns(long offset, BidiRun[] runs) {
        int level = (int) (offset >> 60);
        if (level >= 0 && level <= 5) {
            levelRuns[level] = runs;
        }
    }

    /**
     * Only the cache registered for this sheet is counted down; it leaves the table and is emptied
     * when the count reaches 0. A cache that is not in the table is emptied at once and its count
     * set to 0.
     */
    public static void releaseCache(DoorsRecord sheet, LevelRunCache cache) {
        if (null == cache) {
            return;
        }
        long key = identityKey(sheet);
        if (null != runCaches && runCaches.get(key) == cache) {
            if (--cache.refCount == 0) {
                runCaches.remove(key);
            } else {
                return;
            }
        } else {
            cache.refCount = 0;
        }
        cache.invalidate();
    }

    public static boolean isRightToLeft(char[] data) {
        return BidiUtils.getParaDirection(data) >= 3;
    }

    private static byte[] computeLevels(Document2 document, Paragraph p, long start, long end) {
        // One level for each character of the paragraph, from start up to end.
        byte[] levels = new byte[(int) (end - start)];
        TextSegment seg = document.getText(start, end
                - start);
        char[] data = seg.toCharArray();

        boolean rightToLeft = isRightToLeft(data);
        int docDir = document.getAttributeStyleManager().getDirection(
                p.getAttributes());

        // 处理人为设定的内容方向。
        if (!rightToLeft) {
            // Without right-to-left content, the style direction becomes -2 when even and -1 when
            // odd before it is passed as the base level.
            docDir = (docDir % 2) == 0 ? -2 : -1;
        }

        BidiUtils.getLevels(data, levels, 0, (byte) docDir);

        // The segment is handed back once the levels have been computed.
        TextSegment.recycle(seg);

        return levels;
    }

    private static BidiRun[] buildRuns(Paragraph p, byte[] levels, int start, int end) {
        ArrayList<BidiRun> array = new ArrayList<BidiRun>();
        int i = start;
        // Groups neighbouring equal levels, so levels 0,0,1,1,0 give runs 0 to 2 at level 0, 2 to
        // 4 at level 1 and 4 to 5 at level 0, all relative to the paragraph.
        while (i < end) {
            int j = i;
            while (j < end && levels[j] == levels[i]) {
                j++;
            }
            BidiRun element = BidiRun.obtain(p, i, j, levels[i]);

            i = j;
            array.add(element);
        }
        if (i < end) {
            BidiRun element = BidiRun.obtain(p, i, end, levels[end]);
            array.add(element);
        }
        BidiRun[] result = new BidiRun[array.size()];
        array.toArray(result);
        return result;
    }

    private static long identityKey(DoorsRecord sheet) {
        return System.identityHashCode(sheet.getParent());
    }

    private synchronized Paragraph findRun(Document2 document, long offset) {
        int level = (int) (offset >> 60);
        if (level < 0 || level > 5) {
            return null;
        }
        if (null == levelRuns[level]) {
            return null;
        }
        int length = levelRuns[level].length;
        BidiRun first = levelRuns[level][0];
        BidiRun last = levelRuns[level][length - 1];
        long paraStart = first.parent.getStartOffset(document);
        // Hits only when the offset falls inside the cached paragraph: with the paragraph at 100
        // and runs covering 0 to 20, offsets 100 to 119 hit, and the search uses the relative
        // offset.
        if (first.start + paraStart <= offset && last.end + paraStart > offset) {
            return first != last ? binarySearch(document, levelRuns[level], length, (int) (offset
                    - paraStart)) : first;
        }
        return null;
    }

    private void invalidate() {
        clearAll();
    }

    private synchronized void ensureParagraph(Document2 document, long offset) {
        // The slot is cleared first, so when no paragraph holds the offset the slot stays empty
        // and getRun returns null.
        clearLevel(offset);
        Paragraph paragraph = document.getParagraph(offset);
        if (null == paragraph) {
            return;
        }
        long start = paragraph.getStartOffset(document);
        long end = paragraph.getEndOffset(document);

        byte[] levels = computeLevels(document, paragraph, start, end);

        BidiRun[] runs = buildRuns(paragraph, levels, 0, (int) (end - start));
        setLevelRuns(offset, runs);
    }

    @Override
    public Paragraph getRun(Document2 document, long offset) {
        // A miss rebuilds the cache for the paragraph that holds offset, replacing that story's
        // previous runs, and then looks it up once more.
        Paragraph paragraph = findRun(document, offset);
        if (null == paragraph) {
            ensureParagraph(document, offset);
            paragraph = findRun(document, offset);
        }

        return paragraph;
    }

    public Paragraph binarySearch(Document2 document, BidiRun[] valueSet,
            int valueSetLength, int offset) {
        int l = 0;
        int h = valueSetLength - 1;
        if (valueSetLength == 0) {
            return valueSet[0];
        }

        int levelStart, levelEnd, mid;
        while (l <= h) {
            // Taking the midpoint as l plus half the gap keeps the sum from overflowing int.
            mid = l + (h - l) / 2;

            levelStart = valueSet[mid].start;
            levelEnd = valueSet[mid].end;
            // The runs are in order and do not overlap, so the search narrows to the one whose
            // start-to-end span holds the relative offset, or returns null.
            if (offset >= levelStart && offset < levelEnd) {
                return valueSet[mid];
            } else if (offset < levelStart) {
                h = mid - 1;
            } else {
                l = mid + 1;
            }
        }

        return null;
    }

    @Override
    public void onTextChanged(Document2 document, long start, long end, boolean modified) {
        // Ignores the range and drops all six slots.
        clearAll();
    }

    @Override
    public void onStructureChanged(Document2 document, long start, long end, boolean layoutModified) {
        clearAll();
    }

    @Override
    public void onAttributesChanged(Document2 document, long start, long end, boolean modified) {
        clearAll();
    }
    
    /**
     * Six slots, indexed by the top four bits of an offset, for values 0 to 5.
     */
    private BidiRun[][] levelRuns = new BidiRun[6][];
    
    /**
     * Counts the getCache calls not yet matched by releaseCache.
     */
    private int refCount = 0;
    private static Hashtable<Long, LevelRunCache> runCaches;

    int cacheStart = 0;
    int cacheEnd = 0;

    // ---- The drawing-side notifications of IBidiStrategy: each drops the cached runs as well.

    @Override
    public void paintRun(Document2 doc, long start, long end, boolean smFirst) {
        onTextChanged(doc, start, end, smFirst);
    }

    @Override
    public void fillRun(Document2 doc, long start, long end, boolean smFirst) {
        onStructureChanged(doc, start, end, smFirst);
    }

    @Override
    public void drawRun(Document2 doc, long start, long end, boolean smFirst) {
        onAttributesChanged(doc, start, end, smFirst);
    }

}
