/*
 * Describes one stretch of a paragraph whose characters share one bidirectional embedding level,
 * as a light Paragraph that keeps its offsets relative to a parent paragraph. Runs are handed out
 * by obtain through a lazily made, process-wide pool, and release drops that pool. Absolute
 * offsets are worked out at each call by adding the parent's current start offset. Tree
 * navigation, text and sheet queries throw UnsupportedOperationException, and attribute queries
 * return null or -1.
 */
package emo.simpletext.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.system.ErrorLog;

import java.util.ArrayList;
import java.util.List;

public class BidiRun implements Paragraph {

    /**
     * Offsets relative to the parent paragraph's start, with end exclusive; getLength is end minus
     * start, so start 3 and end 7 give 4.
     */
    protected int		start, end;
    
    protected Paragraph	parent;
    
    /**
     * Embedding level as given to obtain; getBidiDirection returns 0 when it is even and 1 when it
     * is odd.
     */
    private byte level;
    
    /**
     * Empties and drops the shared pool, so the next obtain builds a fresh pool.
     */
    public static void release() {
        RunPool.getInstance().clear();
    }
    
    public static BidiRun obtain(Paragraph parent, long start, long end, byte level) {
        return RunPool.getInstance().obtain(parent, start, end, level);
    }
    
    /**
     * Singleton free list of runs; getInstance takes no lock, while obtain and clear lock on the
     * pool instance.
     */
    private static class RunPool {
        private static RunPool	instance;
        private List<BidiRun>		freeList = new ArrayList<BidiRun>(INIT_SIZE);
        
        public RunPool() {}
        
        public static RunPool getInstance() {
            if (null == instance) {
                instance = new RunPool();
            } 
            return instance;
        }
        
        /**
         * Under the lock, takes the last run off the free list and resets it; when the list is
         * empty or was nulled by clear, a new run is built outside the lock.
         */
        public BidiRun obtain(Paragraph parent, long start, long end, byte level) {
            BidiRun e = null;
            synchronized (this) {
                int size = 0;
                if (null != freeList) {
                    size = freeList.size();
                }
                if (size > 0) {
                    e = freeList.remove(--size);
                    e.reset(parent, start, end, level);
                }
            }
            if (null == e) {
                e = new BidiRun().reset(parent, start, end, level);
            }
            return e;
        }
        
        /**
         * Empties and nulls both the list and the singleton, so a caller still holding this pool
         * gets new runs from obtain afterwards.
         */
        public void clear() {
            synchronized (this) {
                freeList.clear();
                freeList = null;
                instance = null;
            }
        }

        private static final int INIT_SIZE = 11;
    }
    
    /**
     * Narrows the long offsets to int, so values beyond int range wrap; returns this so that
     * obtain can chain the call.
     */
    BidiRun reset(Paragraph parent, long start, long end, byte level) {
        this.parent = parent;
        this.start = (int) start;
        this.end = (int) end;
        this.level = level;
        return this;
    }
    
    @Override
    public void finalize() {
    }
    
    @Override
    public void setAttrsID(int aid, Document2 document) {
    }

    @Override
    public int getAttrsID() {
        return -1;
    }

    @Override
    public short getElementType() {
        return 90;
    }

    @Override
    public byte getLevel(Document2 document) {
        return level;
    }

    @Override
    public Paragraph getChild(Document2 document, long index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Paragraph getChildOfIndex(Document2 document, long index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLength(Document2 document) {
        return end - start;
    }

    @Override
    public long getStartOffset(Document2 document) {
        // Absolute offset is the parent's start plus the relative start, so a parent at 100 with
        // start 3 gives 103.
        return parent.getStartOffset(document) + start;
    }

    @Override
    public long getEndOffset(Document2 document) {
        return parent.getStartOffset(document) + end;
    }

    @Override
    public long getStartIndex(Document2 document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getEndIndex(Document2 document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getChildIndex(Document2 document, long offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getNextIndex(Document2 document, long index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getPrevIndex(Document2 document, long index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public short[] getOtherAttr() {
        return null;
    }

    @Override
    public void setOtherAttr(short[] chars) {
    }

    @Override
    public String getText() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte getType(Document2 document) {
        return 5;
    }

    @Override
    public DoorsRecord getSheet(Document2 document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AttributeSet2 getAttributes() {
        return null;
    }

    @Override
    public short[] getAttributes(Document2 document) {
        return null;
    }

    @Override
    public short[] getAttributesForFC(Document2 document) {
        return null;
    }

    @Override
    public int getAddress(Document2 document) {
        return -1;
    }

    @Override
    public byte getBidiDirection(Document2 document) {
        // Level 2 gives 0 and level 3 gives 1.
        return level % 2 == 0 ? (byte) 0 : (byte) 1;
    }
    
    @Override
	public long getSize(Document2 document) {
		throw new UnsupportedOperationException();
	}

    @Override
    public String toString() {
        // Any exception from the parent's toString is logged, and an empty string is returned
        // instead.
        try {
            return "[" + start + "-" + level + "- " + end + ";" + parent + " ]";
        } catch (Exception e) {
            ErrorLog.logException(e);
            return "";
        }
    }

}
