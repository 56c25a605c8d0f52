/*
 * Records, for a range of leaf elements, each leaf's length, attribute id and extra short
 * attributes so that undo can put them back, while redo reapplies either an attribute set or a
 * style through the document. initAttributes walks the leaves from startOffset and fills lengths,
 * attrIndexes and otherAttrs in parallel, one entry per leaf, keeping each distinct attribute id
 * only once in attrIds. applyAttrs replays those lists in the same order under the document's
 * write lock. Where the current leaves no longer match a recorded length, it calls deleteRange and
 * spreads that entry's attributes over however many leaves now cover the span. styleId selects
 * redo's path: -1 for attributes, any other value for a style.
 */
package emo.simpletext.model.undo;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.undo.PasteResult;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.STDocument;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.ArrayList;

public class LeafAttrEdit extends PasteResult {
	
	/**
	 * Distinct attribute ids gathered by initAttributes, each passed through mergeAtWithDefault
	 * first; attrIndexes holds positions in this array, not ids, and the array grows by copying
	 * into one a slot longer for each new id.
	 */
	private int[] attrIds;
	/**
	 * One entry per recorded leaf in document order, kept the same size and order as attrIndexes
	 * and otherAttrs so one counter indexes all three.
	 */
	ArrayList<Integer> lengths = new ArrayList<Integer>();
	ArrayList<Integer> attrIndexes = new ArrayList<Integer>();
    ArrayList<short[]> otherAttrs = new ArrayList<short[]>();
    
    AttributeSet2 attributes;
    
    /**
     * -1 makes redo call hsetLeafAttributes with attributes; initStyle replaces it with the
     * caller's style id so redo calls msetLeafStyle instead.
     */
    int styleId = -1;

	private Document2 document;
	private long startOffset;
    private long length;
	/**
	 * Passed with styleId to msetLeafStyle on redo; it is only assigned through setStyleIds, so it
	 * is null unless a caller sets it.
	 */
	private int[] styleIds;

    LeafAttrEdit(Document2 document) {
    	this.document = document;
    }
    
    /**
     * Returns false only when no leaf exists at startOffset; every other path, including one that
     * ends in the empty catch, reaches the final return true.
     */
    private boolean applyAttrs(){
        try{
            document.writeLock();
            // Built over the whole recorded range up front but fired only after every leaf is
            // restored and splitByLeaves has run.
            ChangeEvent changes = new ChangeEvent(document, startOffset, length, 4, 65536);

            DoorsDocument sys = document.getSysSheet().getOwner();
            AttributeTable library = sys.getRecordCache();
            DoorsDocument def = DocumentRegistry.getBinderRaw(sys);
            AttributeTable defLibrary = def.getRecordCache();
            final int sheetId = document.getSysSheet().getSheetId();
            int count = attrIds.length;
            int oldAttrIds[] = new int[count];
            int offsetCounter = 0;
            // Each stored id is merged again with the two tables in the opposite order to
            // initAttributes, and the result is kept at the same index, so attrIndexes can index
            // oldAttrIds directly.
            for (int m = 0; m < count; m++) { 
                oldAttrIds[m] = AttributeTable.mergeAtWithDefault(defLibrary, library, 268435470, attrIds[m], sheetId);
                // copying attributes from defLibrary to library
                library.replaceInt(-1, -1, -1, 268435470, oldAttrIds[m], sheetId);
            }
            
            long offset = startOffset;
            ElementCursor currentNode = document.getLeafPath(offset);
            if (currentNode == null) {
                return false;
            }
            ElementCursor previous = currentNode;
            // Consumes one recorded entry per pass and ends when the entries run out or no leaf
            // follows.
            do {
                int attr = oldAttrIds[attrIndexes.get(offsetCounter)];

                long elementLength = lengths.get(offsetCounter);
                Paragraph leaf = currentNode.getElement();
                // The leaf still has exactly the recorded length, so the attributes go straight
                // onto it and the walk moves on by that length.
                if (leaf.getLength(document) == elementLength) {
                    leaf.setAttrsID(attr, document);
                    leaf.setOtherAttr(cloneOtherAttr(otherAttrs.get(offsetCounter)));

                    offset += elementLength;
                    currentNode = currentNode.next();
                    if (currentNode != null) {
                        previous = currentNode;
                    }
                    offsetCounter++;
                } else {
                    
                    // The leaf boundaries have changed, so the recorded span is handed to
                    // deleteRange, the old cursor is recycled and a fresh one is fetched at the
                    // same offset.
                    ChangeEvent e2 = new ChangeEvent(document, offset, elementLength, 4, 65536);
                    ParagraphEditor.INSTANCE. deleteRange(offset, elementLength, e2);
                    
                    ElementCursor.recycle(previous);
                    currentNode = document.getLeafPath(offset);
                    // change attr for first leaf
                    leaf = currentNode.getElement();
                    leaf.setAttrsID(attr, document);
                    leaf.setOtherAttr(cloneOtherAttr(otherAttrs.get(offsetCounter)));
                    // offsetCounter is not advanced here: the same attr
                    // is applied to every leaf of this range
                    long length = leaf.getLength(document);
                    previous = currentNode;
                    // Sums leaf lengths until they cover the recorded length; for example, an
                    // entry of 10 now covered by leaves of 4 and 6 gives both leaves the same
                    // attributes.
                    while (length < elementLength) {
                        // get next leaf
                        currentNode = currentNode.next();
                        if (currentNode != null) {
                            previous = currentNode;
                        }
                        leaf = currentNode.getElement();
                        leaf.setAttrsID(attr, document);
                        leaf.setOtherAttr(cloneOtherAttr(otherAttrs.get(offsetCounter)));
                        length += leaf.getLength(document);
                    }
                    currentNode = currentNode.next();
                    if (currentNode != null) {
                        previous = currentNode;
                    }
                    offset += elementLength;
                    offsetCounter++;
                }
            } while (currentNode != null && offsetCounter < lengths.size());
            // previous holds the last non-null cursor reached, so it can be recycled even though
            // currentNode may already be null.
            ElementCursor.recycle(previous);
            
            ParagraphEditor.INSTANCE. splitByLeaves(document, startOffset, this.length);
            ((STDocument)document).fireChangedUpdate(changes);
        } catch (Exception e) {
        } finally{
            document.writeUnlock();           
        }       
        return true;
    }
    
    
    /**
     * Keeps null as null; otherwise returns a copy, so the recorded arrays and the leaves' arrays
     * are never the same object.
     */
    private short[] cloneOtherAttr(short[] others) {
        return (others == null)? null: others.clone();
    }
        
     /**
      * Builds an edit whose redo applies a style; the attribute set stays null.
      */
     public static LeafAttrEdit ofStyleId(Document2 document, long startOffset, long length, int curStyleId) {
    	 LeafAttrEdit a = new LeafAttrEdit(document);
    	 return a.initStyle(document, startOffset, length, curStyleId);
     }

     /**
      * Builds an edit whose redo applies a copy of the given attribute set; styleId stays -1.
      */
     public static LeafAttrEdit ofAttributes(Document2 document, long startOffset, long length, AttributeSet2 addeddAttr) {
    	 LeafAttrEdit a = new LeafAttrEdit(document);
    	 return a.initAttributes(document, startOffset, length, addeddAttr);
     }

    /**
     * Reuses the attribute walk with a null set, then stores the style id, which switches redo to
     * the style path.
     */
    LeafAttrEdit initStyle(Document2 document, long startOffset, long length, int curStyleId) {
    	initAttributes(document, startOffset, length, null);
		this.styleId = curStyleId;
		return this;
	}

    /**
     * A SimpleAttributeSet is cloned and any other set is rebuilt from its getAttributes result,
     * so the edit holds its own set object.
     */
    LeafAttrEdit initAttributes(Document2 document, long startOffset, long length, AttributeSet2 addeddAttr) {
    	
		
    	this.startOffset = startOffset;
        this.length = length;
        this.document = document;
        DoorsDocument sys = document.getSysSheet().getOwner();
        DoorsDocument def = DocumentRegistry.getBinderRaw(sys);
        AttributeTable library = sys.getRecordCache();
        AttributeTable defLibrary = def.getRecordCache();
        if(addeddAttr != null){
        	if(addeddAttr instanceof SimpleAttributeSet)
        		this.attributes = (SimpleAttributeSet)((SimpleAttributeSet)addeddAttr).clone();
        	else this.attributes = new SimpleAttributeSet(addeddAttr.getAttributes(document));
        }
   
        final int sheetId = document.getSysSheet().getSheetId();
        // The end of the range: only leaves that end at or before it are recorded. With start 0,
        // length 10 and leaves ending at 4, 10 and 15, the first two are recorded and the third is
        // not.
        long offset = length + startOffset;
        // traverse and collect attributes and lengthes;
        ElementCursor currentNode = document.getLeafPath(startOffset);
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        attrIds = new int[0];
        // The labelled loop runs exactly once and always leaves through the break.
        LOOP :while (true) { 
            ElementCursor previous = currentNode;
            while (currentNode != null && currentNode.getEndOffset() <= offset) {
                Paragraph leaf = currentNode.getElement();
                lengths.add((int)leaf.getLength(document)); 

                //保存属性
                int attrID = leaf.getAttrsID();
                // tmp holds the raw ids in the same order as attrIds holds the merged ones, so an
                // index found in tmp is also the index into attrIds; two leaves with the same id
                // share one slot.
                int outputIndexAttr = tmp.indexOf(attrID);
                if (outputIndexAttr < 0) {
                       tmp.add(attrID); 
                       int oldAttrIds = AttributeTable.mergeAtWithDefault(library, defLibrary, 268435470, attrID, sheetId);
                    
                       int[] oldAttrIdsCopy = new int[attrIds.length + 1];
                       System.arraycopy(attrIds, 0, oldAttrIdsCopy, 0, attrIds.length);
                       oldAttrIdsCopy[attrIds.length] = oldAttrIds;
                       attrIds = oldAttrIdsCopy;
                       outputIndexAttr = attrIds.length - 1;
                }               
                attrIndexes.add(outputIndexAttr);
                short[] leafOtherAttr = leaf.getOtherAttr();
                otherAttrs.add(cloneOtherAttr(leafOtherAttr));
                currentNode = currentNode.next();
                if (currentNode != null) {
                    previous = currentNode;
                }
            }
            // Recycles the last non-null cursor visited, because the walk can end with currentNode
            // null.
            ElementCursor.recycle(previous);
            break   LOOP;
        }

		return this;
	}

	public void setStyleIds(int[] curStyleIds) {
		this.styleIds = curStyleIds;
	}

	@Override
	public void die() {
		document = null;
	}

	@Override
	public boolean redo() {		
		super.redo();
		if(this.styleId == -1)
			((STDocument)document).hsetLeafAttributes(startOffset, length, attributes);
        else ( (STDocument) document).msetLeafStyle(startOffset, length, styleId, styleIds);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		return applyAttrs();
	}

}
