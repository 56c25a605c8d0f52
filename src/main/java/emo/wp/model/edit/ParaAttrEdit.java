/*
 * Records the paragraph-level attributes of a text range so that undo can put them back, and
 * reapplies the new formatting on redo. The recording constructors walk paragraphs from the start
 * offset and fill attrIds and otherAttrs in parallel, one entry per paragraph in document order,
 * registering each id in the owner's record cache. undo runs apply, which walks the same range
 * again and restores entry i onto the i-th paragraph, so both walks must see the same paragraph
 * sequence. redo picks its path from mode: -2 does nothing, -1 reapplies oldAttrs, and any other
 * value applies that style with newAttrs.
 */
package emo.wp.model.edit;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsDocument;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;

import java.util.ArrayList;

public class ParaAttrEdit extends AbstractEdit {
	
	/**
	 * Outline level that redo passes to applyParaAttrsWithLevel; -1 means no level, and it is set
	 * only through setLevel.
	 */
	private int level = -1;
	private Document2 doc;
	private AttributeSet2 oldAttrs;
	private ArrayList<Integer> attrIds;
	private AttributeSet2 newAttrs;
	private long startOffset;
	private long length;
	/**
	 * Chooses the redo path: -1 reapplies oldAttrs, -2 (single-paragraph record) makes redo a
	 * no-op, any other value is a style passed to applyParagraphStyleRange.
	 */
	private int mode = -1;
	/**
	 * When true, both recording and restoring use getParagraph0 lookups instead of getParagraph,
	 * so the two walks resolve offsets to paragraphs the same way.
	 */
	private boolean useParagraph0;
	/**
	 * Parallel to attrIds; a null entry means that paragraph had no extra attribute array and null
	 * is restored.
	 */
	private ArrayList<short[]> otherAttrs;
	/** The attribute id that redo applies the range with; -1 when none was given. */
	private int attrsId = -1;
	
	/**
	 * Records through the attribute-set path with null attrs, so oldAttrs stays null and only mode
	 * drives redo.
	 */
	public ParaAttrEdit(Document2 doc, long start, long length, int mode){
		this(doc , start, length, null);
		this.mode = mode;
	}
	
	public ParaAttrEdit(Document2 doc, long start, long length, AttributeSet2 attrs) {
		this(doc, start, length, attrs, false);
	}

	/**
	 * Takes the id and extra-attribute lists as given, without walking the document or touching
	 * the record cache; they must be parallel and in paragraph order for apply to pair them
	 * correctly.
	 */
	public ParaAttrEdit(Document2 doc, long start, long length, AttributeSet2 attrs,
			ArrayList<Integer> atRs,	ArrayList<short[]> otherAt){
		this.startOffset = start;
		this.length = length;
		this.doc = doc;
		if (attrs != null) {
			if (attrs instanceof SimpleAttributeSet) {
				oldAttrs = (SimpleAttributeSet) ((SimpleAttributeSet) attrs).clone();
			} else {
				oldAttrs = new SimpleAttributeSet(attrs.getAttributes(doc));
			}
		}
		attrIds = atRs;	
		otherAttrs = otherAt;
	}
	
	public ParaAttrEdit(Document2 doc, long start, long length, AttributeSet2 attrs, boolean useParagraph0) {
		DoorsDocument tdoc = doc.getSysSheet().getOwner();
		int id = doc.getSysSheet().getSheetId();
		this.startOffset = start;
		this.length = length;
		this.doc = doc;
		this.useParagraph0 = useParagraph0;
		if (attrs != null) {
			if (attrs instanceof SimpleAttributeSet) {
				oldAttrs = (SimpleAttributeSet) ((SimpleAttributeSet) attrs).clone();
			} else {
				oldAttrs = new SimpleAttributeSet(attrs.getAttributes(doc));
			}
		}
		attrIds = new ArrayList<Integer>();
		otherAttrs = new ArrayList<short[]>();
		// The last offset is inclusive: start 10, length 5 gives finish 14; a zero length still
		// records the single paragraph at start.
		long length0 = length > 0 ? length-1 : 0;
		long mark = start, finish = mark + length0;
		while(mark <= finish){
			Paragraph p;
			if(useParagraph0){
				p = doc.getParagraph0(mark);
			}else{
				p = doc.getParagraph(mark);
			}
			int attrId = p.getAttrsID();
			//将段落集合的段落属性复制到系统节中,記錄旧段落属性
			tdoc.getRecordCache().replaceInt(-1, -1, -1, 268435469, attrId, id);
			attrIds.add(attrId);
			short[] otherAttr = p.getOtherAttr();
			if(otherAttr == null){
				otherAttrs.add(null);
			}else{
				// Stored as a copy so later changes to the paragraph's own array cannot alter the
				// recorded state.
				otherAttrs.add(otherAttr.clone());
			}
			long pe = p.getEndOffset(doc);
			if(pe == mark){
				//等于就跳出,防止死循环
				break;
			}
			mark = pe;
		}
	}

	/**
	 * Records exactly one paragraph and sets mode to -2, so redo leaves the document unchanged and
	 * undo restores only this paragraph.
	 */
	public ParaAttrEdit(Document2 doc, Paragraph p, long start, long length) {
		mode = -2;
		DoorsDocument tdoc = doc.getSysSheet().getOwner();
		int id = doc.getSysSheet().getSheetId();
		this.startOffset = start;
		this.length = length;
		this.doc = doc;
		AttributeSet2 attrs = p.getAttributes();
		// Holds the paragraph's own set until it is replaced below by a copy.
		oldAttrs = attrs;
		if (attrs != null) {
			if (attrs instanceof SimpleAttributeSet) {
				oldAttrs = (SimpleAttributeSet) ((SimpleAttributeSet) attrs).clone();
			} else {
				oldAttrs = new SimpleAttributeSet(attrs, doc);
			}
		}
		attrIds = new ArrayList<Integer>();
		otherAttrs = new ArrayList<short[]>();
		int id1 = p.getAttrsID();
		//将段落集合的段落属性复制到系统节中,記錄旧段落属性
		tdoc.getRecordCache().replaceInt(-1, -1, -1, 268435469, id1, id);
		attrIds.add(id1);
		short[] otherAttr = p.getOtherAttr();
		if(otherAttr == null){
			otherAttrs.add(null);
		}else{
			otherAttrs.add(otherAttr.clone());
		}
	}
	
	/**
	 * 将旧式段落信息赋予到当前段落（使用系统节存放旧式段落）
	 * */
	private boolean apply(){
		// The write lock is held across the whole restore; finally releases it even when an
		// exception makes apply return false.
		try {
			doc.writeLock();
			AttributeStyleManager attrManager = (AttributeStyleManager) doc.getAttributeStyleManager();
			attrManager.setShareCountSave(false);//不計算増删属性的引用计数
			ChangeEvent event = new ChangeEvent(doc,startOffset,length,4,
					131072);
			// List numbering is saved before any attribute changes and travels with the event as
			// attribute 0.
			int[] start = FUtilities.saveListIndexChangeParaAttr(doc, event.getOffset(), event.getLength());
			event.setAttribute(0, start);
			DoorsDocument tdoc = doc.getSysSheet().getOwner();
			int id = doc.getSysSheet().getSheetId();
			// Same inclusive finish as the recording walk, so the same paragraphs are visited.
			long mark = startOffset, finish = mark + (length > 0 ? length-1 : 0);
			int listState = -1;
			boolean listChanged = false;
			boolean hasList = false;
			if(mode >= 0){
				hasList = BNUtility.hasListInStyle(doc, mode);
			}
			boolean inWP = emo.simpletext.control.ContentTypeUtil.isWPType(doc.getContentType());
			boolean inPG = BNUtility.isInPG(doc.getContentType());
			// i indexes the recorded lists; the loop ends when either the range or the recorded
			// entries run out.
			for(int i = 0; mark <= finish && i < attrIds.size(); i++){
				int changeListType;
				Paragraph p;
				if(useParagraph0){
					p = doc.getParagraph0(mark);
				}else{
					p = doc.getParagraph(mark);
				}
				int level0 = attrManager.getParaLevel(p);
				// Until a list change is detected, the list state is recomputed per paragraph: 1
				// when the style has a list, 0 for a style without one, otherwise the paragraph's
				// own list type before restoring.
				if(!listChanged){
					if (hasList) {
						listState = 1;
					} else {
						if (mode >= 0) {
							listState = 0;
						} else {
							listState = BNUtility.changeListType(p, doc);
						}
					}
				}
				boolean isCollapse = attrManager.isParaCollapse(p);
				int attrId = attrIds.get(i);
				//将旧属性赋予当前属性集，并和当前属性集合并
				tdoc.getRecordCache().replaceInt(-1, -1, -1, 268435469, attrId, id);
				p.setAttrsID(attrId, doc);
				// Restoring the old id can change the collapsed state; if it differs, the state
				// from before the restore is added back so undo does not fold or unfold the
				// paragraph.
				boolean isParaCollapse = attrManager.isParaCollapse(p);
				if(isParaCollapse != isCollapse){
					SimpleAttributeSet attr = new SimpleAttributeSet();
					attrManager.setParaCollapse(attr, isCollapse);
					int newAttrId = attrManager.addAttrToElement(p, null, attr);
					p.setAttrsID(newAttrId, doc);
				}					
				short[] other = otherAttrs.get(i);
				if(other == null){
					p.setOtherAttr(null);
				}else{
					p.setOtherAttr(other.clone());
				}
				int level1 = attrManager.getParaLevel(p);
				if(!listChanged){
					changeListType = BNUtility.changeListType(p, doc);
					// In a WP document either side being 1 flags a change; elsewhere only a
					// mismatch does, e.g. listState 1 with changeListType 1 gives false.
					listChanged = (listState == 1 && (inWP || changeListType != 1)) 
							|| (changeListType == 1 && (inWP || listState != 1));
					// In PG content a changed paragraph level, or a list type of 1 after restore,
					// always counts as a list change.
					if(inPG && (level0 != level1 || changeListType == 1)){
						listChanged = true;
					}
				}				
				mark = p.getEndOffset(doc);
			}
			// The list-change flag becomes event attribute 2, and bidi is updated before listeners
			// receive the event.
			event.setAttribute(2, listChanged);
			doc.getBidiStrategy().updateBidi(doc, startOffset, length, true);
			((WPDocument)doc).fireChangedUpdate(event);
			attrManager.setShareCountSave(true);
			attrManager.resetAttrMemory();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			doc.writeUnlock();
		}
		return true;
	}
	
	/**
	 * A value other than -1 makes redo call applyRangeAttributesCore with this id, taking priority
	 * over a set level.
	 */
	public void setAttrsId(int attrsId) {
		this.attrsId = attrsId;
	}

	public void setLevel(int level){
		this.level  = level;
	}
	
	/**
	 * newAttrs is read only by the style branch of redo, i.e. when mode is neither -1 nor -2.
	 */
	public void setNewAttrs(AttributeSet2 newAttrs) {
		if (newAttrs != null) {
			if (newAttrs instanceof SimpleAttributeSet) {
				this.newAttrs = (SimpleAttributeSet) ((SimpleAttributeSet) newAttrs)
				.clone();
			} else {
				this.newAttrs = new SimpleAttributeSet(newAttrs
						.getAttributes(doc));
			}
		}
		this.newAttrs = newAttrs;
	}

	@Override
	public void die() {
		doc = null;
		oldAttrs = null;
		if(attrIds != null){
			attrIds.clear();
		}
		if(otherAttrs != null){
			otherAttrs.clear();
		}
		attrIds = null;
		otherAttrs = null;
		newAttrs = null;
		level = -1;
		attrsId = -1;
	}
	
	@Override
	public boolean redo() {
		// Branch order matters: the paragraph-index path, then attrsId, then level, then the plain
		// range. With useParagraph0, start 10 and length 5, s and e are the indexes of the
		// paragraphs holding offsets 10 and 14.
		super.redo();
		if(mode == -2){
			return true;
		}else if(mode == -1){
			if(useParagraph0){
				int s = doc.getParagraphIndex0(startOffset);
				int e = doc.getParagraphIndex0(startOffset + length-1);
				((WPDocument)doc).applyParagraphAttributesLegacy(startOffset, s, e, oldAttrs);
			}else{
				if(attrsId != -1){
					((WPDocument)doc).applyRangeAttributesCore(startOffset, length, oldAttrs, false, attrsId);
				}else if(level != -1){
					((WPDocument)doc).applyParaAttrsWithLevel(startOffset,length,oldAttrs,
							AttributeTextBuilder.getAttrValue(oldAttrs.getAttributes(doc), 
									-311), level);
				}else{
					((WPDocument)doc).applyParagraphAttributesRange(startOffset,length,oldAttrs);
				}
			}
		}else{
			((WPDocument)doc).applyParagraphStyleRange(startOffset,length,mode,newAttrs);
		}
		return true;
	}
	
	@Override
	public boolean undo(){
		// Restores first, then collapses paragraphs at startOffset for every mode except 0; the
		// result of apply is returned either way.
		super.undo();
		boolean apply = apply();
		if((mode != -1 || mode != -2) && mode != 0){
			WPDocumentTextUtil.collapseParagraphs(doc, startOffset);
		}
		return apply;
	}

}
