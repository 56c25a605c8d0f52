/*
 * Snapshots each paragraph's attribute id and extra short attributes over a range so that undo can
 * write them back, while redo reapplies a copied attribute set or a style through the document.
 * Three of the constructors take the snapshot themselves: one walks the range paragraph by
 * paragraph, another records a single given paragraph, and the style constructor delegates to the
 * walker. The fourth stores lists built by its caller. apply restores the snapshot in order under
 * the write lock and then updates bidi data and fires one change event. styleId selects redo's
 * action: -1 applies attributes, -2 does nothing beyond super.redo, and any other value applies
 * that style.
 */
package emo.simpletext.model.undo;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsDocument;
import emo.doors.undo.PasteResult;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.STDocument;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.ArrayList;

public class ParagraphAttrEdit extends PasteResult {
	private Document2 document;
	private long startOffset;
    private long length;
    private AttributeSet2 attributes;
    private ArrayList<Integer> attrIds;
    private int styleId = -1;
    private ArrayList<short[]> otherAttrs;

	/**
	 * Takes the walking snapshot with no attribute set, then stores the style id, so redo applies
	 * the style.
	 */
	public ParagraphAttrEdit(Document2 document, long startOffset, long length, int curStyleId) {
		this(document, startOffset, length, null);
		this.styleId = curStyleId;
	}

	/**
	 * Walks the paragraphs that cover startOffset through startOffset + length - 1. Each id goes
	 * to replaceInt on the owner's record cache before being stored, and each extra array is
	 * stored as a copy.
	 */
	public ParagraphAttrEdit(Document2 document, long startOffset, long length, AttributeSet2 addAttr) {
	 
		DoorsDocument sys = document.getSysSheet().getOwner();
    	final int sheetId = document.getSysSheet().getSheetId();
    	
    	this.startOffset = startOffset;
    	this.length = length;
    	this.document = document;
    	if (addAttr != null) {
    		if(addAttr instanceof SimpleAttributeSet)
    			this.attributes = (SimpleAttributeSet)((SimpleAttributeSet)addAttr).clone();
    		else this.attributes = new SimpleAttributeSet(addAttr.getAttributes(document));
    	}
    	this.attrIds = new ArrayList<Integer>();
    	this.otherAttrs = new ArrayList<short[]>();
    	
    	long p0 = startOffset;
    	// Last covered offset; when length is 0 it equals startOffset, so exactly one paragraph is
    	// recorded.
    	long p1 = startOffset + (length > 0? length - 1: 0);
    	
    	while (p0 <= p1) {
    		Paragraph p = document.getParagraph(p0);
    		
    	      
    		int attrsID = p.getAttrsID();
    		sys.getRecordCache().replaceInt(-1, -1, -1, 268435469, attrsID, sheetId);
    		attrIds.add(attrsID);
    		short[] otherAttr = p.getOtherAttr();
    		if (otherAttr == null) {
    			otherAttrs.add(null);
    		} else {
    			otherAttrs.add( otherAttr.clone() );
    		}
    		
    		// The next paragraph starts where this one ends, so each paragraph is visited once.
    		p0 = p.getEndOffset(document);
    	}
	}

    /**
     * The caller's lists are stored as given rather than copied, and endOffsetArg is stored as the
     * length that apply and redo count from startOffsetArg.
     */
    public ParagraphAttrEdit(Document2 document, long startOffsetArg, long endOffsetArg,  AttributeSet2 addedAttr, ArrayList<Integer> allAttrs, ArrayList<short[]> otherAttributes) {
    	this.startOffset = startOffsetArg;
		this.length = endOffsetArg;
		this.document = document;
		if (addedAttr != null) {
			if (addedAttr instanceof SimpleAttributeSet) {
				this.attributes = (SimpleAttributeSet) ((SimpleAttributeSet) addedAttr).clone();
			} else {
				this.attributes = new SimpleAttributeSet(addedAttr.getAttributes(document));
			}
		}
		this.attrIds = allAttrs;
		this.otherAttrs = otherAttributes;
	}


	/**
	 * Records a single paragraph; styleId -2 makes redo do nothing beyond super.redo.
	 */
	public ParagraphAttrEdit(Document2 document, Paragraph curPara, long startOffset, long length) {
 
		this.styleId = -2;
		DoorsDocument sys = document.getSysSheet().getOwner();
    	final int sheetId = document.getSysSheet().getSheetId();
    	
    	this.startOffset = startOffset;
    	this.length = length;
    	this.document = document;
    	this.attributes = curPara.getAttributes();
    	if (attributes != null) {
    		if (attributes instanceof SimpleAttributeSet) {
				this.attributes = (SimpleAttributeSet) ((SimpleAttributeSet) attributes).clone();
			} else {
				this.attributes = new SimpleAttributeSet(attributes, document);
			}
    	}
    	this.attrIds = new ArrayList<Integer>();
    	this.otherAttrs = new ArrayList<short[]>();
    	int attrsID = curPara.getAttrsID();
		sys.getRecordCache().replaceInt(-1, -1, -1, 268435469, attrsID, sheetId);
		attrIds.add(attrsID);
		short[] otherAttr = curPara.getOtherAttr();
		if (otherAttr == null) {
			otherAttrs.add(null);
		} else {
			otherAttrs.add( otherAttr.clone() );
		}
	}

	/**
	 * Share-count saving is switched off while ids are written and switched back on, followed by
	 * resetAttrMemory, once the event has fired.
	 */
	private boolean apply() {
		try{
			document.writeLock();
			STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
			attributeStyleManager.setShareCountSave(false);
			ChangeEvent changes = new ChangeEvent(document, startOffset, length, 4, 131072);
			DoorsDocument sys = document.getSysSheet().getOwner();
			final int sheetId = document.getSysSheet().getSheetId();
			long p0 = startOffset;
			long p1 = startOffset + (length > 0? length - 1: 0);
			int curParIndex = 0;
			// Stops at whichever ends first, the range or the snapshot, so paragraphs beyond the
			// snapshot keep their current attributes.
			while (p0 <= p1 && curParIndex < attrIds.size()) {
				Paragraph p = document.getParagraph(p0);
				int attrs = attrIds.get(curParIndex);
				// Each id goes through replaceInt again before it is assigned, matching the
				// constructors.
				sys.getRecordCache().replaceInt(-1, -1, -1, 268435469, attrs, sheetId);
				p.setAttrsID(attrs, document);
				short[] otherAttrImp = otherAttrs.get(curParIndex);
				if (otherAttrImp == null) {
					p.setOtherAttr(null);
				} else {
					// A fresh copy each time, so the snapshot stays intact if the paragraph's
					// array later changes and undo runs again.
					p.setOtherAttr( otherAttrImp.clone() );
				}

				p0 = p.getEndOffset(document);
				curParIndex++;
			}
            // Bidi data is updated once, after all paragraphs have changed and before listeners
            // are told.
            document.getBidiStrategy().afterParagraphChange(document, startOffset, length, true);
            ((STDocument)document).fireChangedUpdate(changes);
			attributeStyleManager.setShareCountSave(true);
			attributeStyleManager.resetAttrMemory();
		} finally{
			document.writeUnlock();
		}
		return true;
	}

	@Override
	public void die() {
		// Clearing the lists also empties any lists a caller passed to the six-argument
		// constructor, since those are the same objects.
		document = null;
		attributes = null;
		if(attrIds != null) attrIds.clear();
		if(otherAttrs != null) otherAttrs.clear();
		attrIds = null;
		otherAttrs = null;
	}

	@Override
	public boolean redo() {
		super.redo();
		// Single-paragraph snapshots have nothing to reapply here.
		if(styleId == -2) return true;
		if(styleId == -1)((STDocument)document).hsetParagraphAttributes(startOffset, length, attributes);
		 else ((STDocument)document).hsetParagraphStyle(startOffset, length, styleId);
		return true;
	}

	@Override
	public boolean undo() {
		// Calls super.undo first, then writes the snapshot back.
		super.undo();
		
		return apply();
	}

}
