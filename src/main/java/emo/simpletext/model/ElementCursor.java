/*
 * Builds and walks a chain of cursors from a document root down to the element that holds a
 * position, one cursor per level. Each cursor records its parent node, the child element, that
 * child's index and the index range it may move in. locate and locateCell build the chain
 * top-down, linking each level through prev (toward the root) and nextNode (toward the leaf). next
 * and prev move the deepest level sideways, climbing through prev when a level runs past its
 * range, then rebuild the lower levels with descendFirst or descendLast. The CellCursor subclass
 * also steps through the cells of a sheet row, and every cursor is taken from and returned to one
 * of two shared static pools.
 */
package emo.simpletext.model;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import java.util.ArrayList;
import java.util.List;

public class ElementCursor {
	/**
	 * Column bound of the current sheet row, taken from CodeClassifier.getSuperRowAt; cell
	 * stepping stops when cellIndex reaches it.
	 */
	protected int colCount;
	/**
	 * Document offset where the current cell starts; CellCursor moves it forward and back by cell
	 * lengths.
	 */
	protected long cellOffset;
	/**
	 * The cell the position falls in; null when loadCell found no matching cell or after recycle.
	 */
	protected Paragraph cell;
	
    /**
     * Cursor one level up toward the root, null at the top level; advance and retreat climb
     * through it when this level is exhausted.
     */
    public ElementCursor prev;

    public Document2 doc;
    public Paragraph node;
    public Paragraph element;
    /**
     * Index of element within node; toString prints its upper and lower 32 bits as two ints, and
     * row lookups use only the lower 32 bits.
     */
    public long index;
    /**
     * minIndex and maxIndex bound this level: advance and retreat hand the move to the parent
     * level once the next index would leave this range.
     */
    public long minIndex;
    public long maxIndex;
    /**
     * Column of the current cell; cells are counted from 1, and loadCell sets -1 when no cell
     * contains the position.
     */
    public int cellIndex;

    /**
     * Set while the cursor sits in a pool, so a second recycle call cannot add it twice.
     */
    protected boolean pooled = false;
    /**
     * pool and cellPool are shared by all threads and are only touched while synchronized on the
     * list itself; CellCursors go to cellPool, all other cursors to pool.
     */
    private static List<ElementCursor> pool = new ArrayList<ElementCursor>(20);
    private static List<ElementCursor> cellPool = new ArrayList<ElementCursor>(20);
    /**
     * Cursor one level down toward the leaf; recycle follows it so a whole chain is released
     * together.
     */
    private ElementCursor nextNode;
    
    /**
     * Hash code of the thread that obtained this cursor; recycle ignores the cursor when called
     * from a thread with a different hash code. It stays -1 until obtain or obtainCell sets it.
     */
    protected int threadId = -1;

    protected ElementCursor(Document2 doc, Paragraph node, Paragraph element, long index,
            long minIndex, long maxIndex) {
        reset(doc,node, element, index, minIndex, maxIndex);
    }

    /**
     * Starting at the root for pos, asks each node for the index of the child that contains pos,
     * wraps node and child in a pooled cursor and links it below the previous one. The walk stops
     * at a node whose type is 3 and returns the deepest cursor. Example: root, child A, then child
     * B of type 3 give two cursors, (root, A) and (A, B), and the second is returned with prev
     * pointing to the first.
     */
    public static ElementCursor locate(Document2 doc, long pos) {
        Paragraph node = doc.getRoot(pos);
        ElementCursor newNode = null;
        ElementCursor prev = null;
        while (node != null && node.getType(doc) != 3) { // 不允许进入到row
            long index = node.getChildIndex(doc, pos);
            Paragraph item = node.getChildOfIndex(doc, index);
            newNode = obtain(doc, node, item, index, node.getStartIndex(doc), node
                    .getEndIndex(doc));
            newNode.prev = prev;
            if (prev != null) {
                prev.nextNode = newNode;
            }
            node = item;
            prev = newNode;
        }
        // A null child means pos has no path at some level; recycling the deepest cursor also
        // walks prev and frees every cursor built so far. If the root itself is null, newNode is
        // null and recycle simply returns.
        if (node == null) {
            recycle(newNode);
            return null;
        }
        return newNode;
    }

    /**
     * Puts the cursor in its pool, then recursively recycles the cursors linked through nextNode
     * and prev, so one call frees the whole chain, and clears its document, node, element and cell
     * references. A null cursor, a cursor already pooled, or one stamped by another thread is left
     * alone.
     */
    public static void recycle(ElementCursor c) {
    	if (c == null) {
            return;
        }

    	if (c.threadId != Thread.currentThread().hashCode()) {
            return;
        }
    	
        if (c instanceof CellCursor) {
            synchronized (cellPool) {
                // pooled is set before the links are followed, so when the recursion reaches this
                // cursor again through a neighbour's back link it stops here instead of looping.
                if (c.pooled) {
                    return;
                }

                cellPool.add(c);
                c.pooled = true;
                
                ElementCursor tmp = c.nextNode;
                if (tmp != null) {
                    recycle(tmp);
                    c.nextNode = null;
                }

                tmp = c.prev;
                if (tmp != null) {
                    recycle(tmp);
                    c.prev = null;
                }

                c.element = null;
                c.doc = null;
                c.node = null;
                c.cell = null;
            }
        } else {
            synchronized (pool) {
                if (c.pooled) {
                    return;
                }

                pool.add(c);
                c.pooled = true;
                
                ElementCursor tmp = c.nextNode;
                if (tmp != null) {
                    recycle(tmp);
                    c.nextNode = null;
                }
                
                tmp = c.prev;
                if (tmp != null) {
                    recycle(tmp);
                    c.prev = null;
                }
                
                c.element = null;
                c.doc = null;
                c.node = null;
                c.cell = null;
            }
        }
    }
    
    /**
     * Finds the cell of this row that contains pos by adding cell lengths from the element's start
     * offset, for columns 1 up to colCount - 1. The first cell whose half-open span [offset,
     * offset + length) holds pos is chosen. Example: start 100, cell lengths 5 and 7, pos 106:
     * column 1 covers 100 to 105, column 2 covers 105 to 112, so cellIndex is 2 and cellOffset is
     * 105. If no span matches, cellIndex becomes -1, cell becomes null and cellOffset ends at the
     * end of the last cell scanned.
     */
    private static void loadCell(ElementCursor newNode, long pos) {
        Document2 doc = newNode.doc;
        DoorsRecord sheet = newNode.node.getSheet(doc);
        int row = (int) newNode.index;
        newNode.colCount = CodeClassifier.getSuperRowAt(sheet, row);
        int col = 1;
        long offset = newNode.element.getStartOffset(doc);
        while (col < newNode.colCount) {
        	Paragraph cell = (Paragraph) sheet.getRaw(row, col);
        	/**
        	 * 添加异常输出项:执行完成以[row,col]为值的sheet.getCellObject(row,col)后，cell为空
        	 */
        	if(cell == null){
        		String message = sheet + "" +  "][path.colCount" + newNode.colCount + "][doc:" + doc;
        		if(sheet != null){
        			int RowCount = CodeClassifier.getSuperRowAt(sheet, row);
        			
        			message += "][Row:" + row + "][RowCount:" +  RowCount;
        			for(int i = 0; i  < newNode.colCount; i++){
        				message += "][col:" +  col + "|V:" + sheet.getRaw(row, i);
        			}
        		}else{
        			message += "][;根据Sheet ID ， Sheet 取不到!";
        			
        		}
        		throw new IllegalStateException(message);
        	}
            long offset1 = offset + cell.getLength(null);
            if (offset <= pos && pos < offset1) {
                newNode.cellIndex = col;
                newNode.cellOffset = offset;
                newNode.cell = cell;
                return;
            }
            col++;
            offset = offset1;
        }
        newNode.cellIndex = -1;
        newNode.cellOffset = offset;
        newNode.cell = null;
    }
    
    /**
     * Same walk as locate, but every level is a CellCursor from cellPool, and the deepest level
     * then looks up the cell holding pos. Returns null and frees the chain when the walk reaches a
     * null child or pos lies outside every cell of the row.
     */
    public static ElementCursor locateCell(Document2 doc, long pos) {
    	Paragraph node = doc.getRoot(pos);
        ElementCursor newNode = null;
        ElementCursor prev = null;
        while (node != null && node.getType(doc)!=3) { // 不进入到row
            long index = node.getChildIndex(doc, pos);
            Paragraph item = node.getChildOfIndex(doc, index);
            newNode = CellCursor.obtainCell(doc,node, item, index, node.getStartIndex(doc),
            		node.getEndIndex(doc));
            newNode.prev = prev;
            if (prev != null) {
                prev.nextNode = newNode;
            }
            node = item;
            prev = newNode;
        }
        if (node == null) {
            recycle(newNode);
            return null;
        }
        loadCell(newNode, pos);
        if (newNode.cell == null) {
            recycle(newNode);
            return null;
        }
        return newNode;
    }

    /**
     * Reuses the most recently pooled cursor (last in, first out) after resetting its fields,
     * clearing pooled and stamping the current thread; creates a new cursor when the pool is
     * empty.
     */
    public static ElementCursor obtain(Document2 doc, Paragraph node, Paragraph element,
            long index, long minIndex, long maxIndex) {
        synchronized (pool) {
            int id = pool.size();
            if (id > 0) {
                ElementCursor c = pool.remove(id - 1);
                if (c != null) {
                    c.reset(doc,node, element, index, minIndex, maxIndex);
                    c.pooled = false;
                    c.threadId = Thread.currentThread().hashCode();
                    return c;
                }
            }
        }
        ElementCursor c = new ElementCursor(doc,node, element, index, minIndex, maxIndex);
        c.threadId = Thread.currentThread().hashCode();
        return c;
    }

    /**
     * Moves this level to the next child index. If that index passes maxIndex, the parent level
     * advances instead, and null comes back once the top level is exhausted. The returned cursor
     * is the level that moved; its lower levels still describe the old position until descendFirst
     * rebuilds them.
     */
    private ElementCursor advance() {
        long nextIndex = node.getNextIndex(doc, index);
        if (nextIndex > maxIndex) {
        	return prev == null ? null : prev.advance();
        } else {
            index = nextIndex;
            element = node.getChildOfIndex(doc, nextIndex);
            return this;
        }
    }

    /**
     * Mirror of advance: moves to the previous child index, or hands the move to the parent level
     * once the index would drop below minIndex.
     */
    private ElementCursor retreat() {
        long prevIndex = node.getPrevIndex(doc, index);
        if (prevIndex < minIndex) {
            return prev == null ? null : prev.retreat();
        } else {
            index = prevIndex;
            element = node.getChildOfIndex(doc, prevIndex);
            return this;
        }
    }

    /**
     * Rebuilds the levels below this one by taking the first child at each step until an element
     * of type 3 or null, and returns the new deepest cursor. The old lower chain is detached (its
     * prev cleared) before it is recycled, so recycle cannot climb back up and free this cursor
     * too. New levels come from newNode, so a CellCursor chain stays made of CellCursors.
     */
    private ElementCursor descendFirst() {
        Paragraph e = element;
        ElementCursor c = this;
        while (e != null && e.getType(doc) != 3) {
            long firstIndex = e.getStartIndex(doc);
            Paragraph firstChild = e.getChildOfIndex(doc, firstIndex);
            ElementCursor newNode = newNode(doc, e, firstChild, firstIndex, firstIndex, (long) e
                    .getEndIndex(doc));
            newNode.prev = c;
            if (c.nextNode != null) {
                c.nextNode.prev = null;
                recycle(c.nextNode);
            }
            c.nextNode = newNode;
            c = newNode;
            e = firstChild;
        }
        return c;
    }

    /**
     * Like descendFirst but takes the child at getEndIndex at each level, with the range running
     * from the start index up to that last index.
     */
    private ElementCursor descendLast() {
        Paragraph e = element;
        ElementCursor c = this;
        while (e != null && e.getType(doc) != 3) {
            long lastIndex = e.getEndIndex(doc) - 0;
            Paragraph lastChild = e.getChildOfIndex(doc, lastIndex);
            ElementCursor newNode = newNode(doc, e, lastChild, lastIndex, e.getStartIndex(doc),
                    (long) lastIndex);
            newNode.prev = c;
            if (c.nextNode != null) {
                c.nextNode.prev = null;
                recycle(c.nextNode);
            }
            c.nextNode = newNode;
            c = newNode;
            e = lastChild;
        }
        return c;
    }

    /**
     * Steps to the next leaf path in document order, or returns null past the last one.
     */
    public ElementCursor next() {
        ElementCursor c = advance();
        return c != null ? c.descendFirst() : c;
    }

    /**
     * Sets only the location fields; links, pooled, threadId and the cell fields are left as they
     * were, and callers set those separately.
     */
    public void reset(Document2 doc,Paragraph node, Paragraph element, long index,
            long minIndex, long maxIndex) {
    	this.doc = doc;
        this.node = node;
        this.element = element;
        this.index = index;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
    }

    /**
     * Steps to the previous leaf path, or returns null before the first one.
     */
    public ElementCursor prev() {
        ElementCursor c = retreat();
        return c != null ? c.descendLast() : c;
    }
    
    public DoorsRecord getSheet(){
    	return node.getSheet(doc);
    }

    public long getIndex() {
        return index;
    }
    
    public Paragraph getNode(){
    	return node;
    }
    
    /**
     * For a plain cursor this is the parent node; CellCursor returns the row element instead.
     */
    public Paragraph getAnchor() {
    	return node;
    }

    public Paragraph getElement() {
    	return element;
    }

    /** The leaf at this level: the current cell of a leaf path, else the element. */
    public Paragraph getLeaf() {
        return cell != null ? cell : element;
    }
    

    /** The start of this level's element. */
    public long getStartOffset() {
        return getStartOffset2();
    }

    /** The element this level is in (its parent node). */
    public Paragraph getParent() {
        return node;
    }

    /** The element at this level of the path. */
    public Paragraph getParagraph() {
        return element;
    }

    public long getStartOffset2() {
        return element.getStartOffset(doc);
    }

    public long getEndOffset() {
        if (index < maxIndex) {
            Paragraph nextElement = CodeClassifier.getCell(node.getSheet(doc), (int) index + 1, 0);
            nextElement.getStartOffset(doc);
        }
        return element.getEndOffset(doc);
    }

    /**
     * Shows the range and the index split into its upper and lower 32 bits.
     */
    public String toString() {
        return node +"{("+minIndex+","+maxIndex+")("+(int)(index>>32)+","+(int)(index)+")}";
    }
    
    
    /**
     * Factory used by descendFirst and descendLast; CellCursor overrides it so new levels come
     * from cellPool.
     */
    protected ElementCursor newNode(Document2 doc, Paragraph node, Paragraph element, long index, long minIndex, long maxIndex) {
    	return obtain(doc, node, element, index, minIndex, maxIndex);
    }
    
    /**
     * Cursor whose deepest level also tracks one cell of a sheet row; next and prev move across
     * the row's cells first and only then to another row.
     */
    static class CellCursor extends ElementCursor{
    	protected CellCursor(Document2 doc, Paragraph node, Paragraph element, long index,
                long minIndex, long maxIndex) {
    		super(doc, node, element, index, minIndex, maxIndex);
    	}
    	
    	/**
    	 * Places the cursor on the last column of its row and treats length as the end of that
    	 * cell, so cellOffset becomes length minus the cell's length.
    	 */
    	private static void loadLastCell(ElementCursor newNode, long length) {
            Document2 doc = newNode.doc;
            DoorsRecord sheet = newNode.node.getSheet(doc);
            int row = (int) newNode.index;
            newNode.colCount = CodeClassifier.getSuperRowAt(sheet, row);
            newNode.cellIndex = newNode.colCount - 1;
            newNode.cell = CodeClassifier.getCell(sheet, row,newNode.cellIndex);
            newNode.cellOffset = length - newNode.cell.getLength(null);
        }
    	
    	/**
    	 * Places the cursor on column 1 of its row, starting at the row element's start offset.
    	 */
    	private static void loadFirstCell(ElementCursor newNode) {
            Document2 doc = newNode.doc;
            DoorsRecord sheet = newNode.node.getSheet(doc);
            int row = (int) newNode.index;
            newNode.colCount = CodeClassifier.getSuperRowAt(sheet, row);
            newNode.cellOffset = newNode.element.getStartOffset(doc);
            newNode.cellIndex = 1;
            newNode.cell = CodeClassifier.getCell(sheet, row,1);
        }
    	/**
    	 * Same reuse scheme as obtain, but with cellPool; the cast holds because recycle only puts
    	 * CellCursors into cellPool.
    	 */
    	public static ElementCursor obtainCell(Document2 doc, Paragraph node, Paragraph element,
                long index, long minIndex, long maxIndex) {
            synchronized (cellPool) {
                int id = cellPool.size();
                if (id > 0) {
                    CellCursor c = (CellCursor) cellPool.remove(id - 1);
                    if (c != null) {
                        c.reset(doc,node, element, index, minIndex, maxIndex);
                        c.pooled = false;
                        c.threadId = Thread.currentThread().hashCode();
                        return c;
                    }
                }
            }
            CellCursor c = new CellCursor(doc,node, element, index, minIndex, maxIndex);
            c.threadId = Thread.currentThread().hashCode();
            return c;
        }
    	
    	@Override
        public ElementCursor next() {
            cellIndex++;
            if (cellIndex < colCount) {
                // The offset grows by the length of the cell being left, so this must run before
                // cell is replaced.
                cellOffset += cell.getLength(null);
                cell = CodeClassifier.getCell(node.getSheet(null), (int) index,cellIndex);
                return this;
            }
            ElementCursor c = super.next();
            if (c != null) {
                loadFirstCell(c);
            }
            return c;
        }
        
        @Override
        public ElementCursor prev() {
            // Moves to the previous column while cellIndex stays at 1 or above; column 0 is never
            // visited, and below 1 the path moves to the previous row's last cell.
            cellIndex--;
            if (cellIndex >= 1) {
                cell = CodeClassifier.getCell(node.getSheet(null), (int) index, cellIndex);
                // Here the offset shrinks by the length of the newly reached cell, so the lookup
                // has to come first.
                cellOffset -= cell.getLength(null);
                return this;
            }
            ElementCursor c = super.prev();
            if (c != null) {
                // The current cellOffset, which is the start of the row being left, is used as the
                // end of the previous row's last cell.
                loadLastCell(c, cellOffset);
            }
            return c;
        }
        
        @Override
        protected ElementCursor newNode(Document2 doc, Paragraph node, Paragraph element, long index, long minIndex, long maxIndex) {
        	return obtainCell(doc,  node, element, index, minIndex, maxIndex);
        }
        
        @Override
        public Paragraph getAnchor() {
        	return element;
        }
        
        @Override
        public Paragraph getElement() {
        	return cell;
        }
    	
        @Override
        public long getStartOffset2() {
            return cellOffset;
        }
        
        @Override
        public long getEndOffset() {
            return cellOffset + (cell == null ? 0 : cell.getLength(null));
        }
        
        @Override
        public String toString() {
            return node +"{("+minIndex+","+maxIndex+")("+(int)(index>>32)+","+(int)(index)+")["+cell+"]}";
        }
    }
}
