/*
 * Undo removes a section range, and redo inserts the saved proxy elements back. Undo uses
 * canRemove to decide whether the paragraph after the range must lend its attribute id and extra
 * attributes to the paragraph left at offs. It then saves the range's elements into proxyHandle,
 * removes the section, applies the edit, updates bidi data and finally reassigns the saved
 * attributes. Redo inserts the handle with index -2 and, when an event comes back, fires a
 * structure update and then an insert update over the same span.
 */
package emo.simpletext.model.undo;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doors.undo.PasteResult;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.STDocument;

/** 
 * 删除节
 */
public class RemoveSectionEdit2 extends PasteResult {
	/**
	 * 属性链表代理句柄
	 */
	private ProxyDocument.ProxyRecord proxyHandle;
	/*
	 * 要删除节所在的文档
	 */
	private Document2 document;
	/*
	 * 要删除节的开始
	 */
	private long startOffset;
	/*
	 * 要删除节的长度
	 */
	private long length;
	
 	/**
 	 * Only the document, offset and length are stored; proxyHandle stays null until undo runs
 	 * removeSection2.
 	 */
 	public RemoveSectionEdit2(Document2 document, long startOffset, long length, Object[] leafIndexes, Object[] earlies) {
 		this.document = document;

		this.startOffset = startOffset;
		this.length = length;
	}
 	    
    /**
     * 重新删除此节
     * @param offs 起始偏移
     * @param len 长度
     */    
    private void removeSection2(final long offs, final long len) {
		try{
			document.writeLock();
			ChangeEvent changes = new ChangeEvent(document, offs, len, 2, 0);
			
			/* 要删除的节和后面的节之间 合并段的时候，段的信息（属性等）会变化*/
			
			boolean canRemove = canRemove(offs, len, changes);
			
			Paragraph p;
			int attr = -1;
			short[] otherAttr = null;
			// attr stays -1 unless canRemove reports a join with differing attributes and a
			// paragraph exists at offs + len; -1 later skips the restore.
			if (canRemove && (p=document.getParagraph(offs + len)) != null) {
				attr = p.getAttrsID();
				document.getSharedAttrLib().replaceInt(-1, -1, -1, 268435469, attr, document.getSysSheet().getSheetId());
				
				if (p.getOtherAttr() != null) {
					// Copied now because the paragraph is about to change in the removal.
					otherAttr = p.getOtherAttr().clone();
				}
			}

            //保存属性链表信息
            proxyHandle = ((STDocument) document).getProxyDocument().getRangeElements(document, offs, len);

			// proxyHandle is captured before any of these steps, and the section removal runs
			// before applyEdit.
			document.getIterator(offs).removeSection(offs, len);
			ParagraphEditor.INSTANCE.applyEdit(offs, len, changes);
			document.getBidiStrategy().afterRemove(document, offs, len, true);
			 
			// After removal the paragraph at offs is the joined one, and it receives the
			// attributes captured from the paragraph that followed the range.
			if (attr != -1) {
				Paragraph newPara = document.getParagraph(offs);
				newPara.setAttrsID(attr, document);
				newPara.setOtherAttr(otherAttr);
			}		
		
			((STDocument)document).fireRemoveUpdate(changes);
		} finally{
			document.writeUnlock();
		}
    	
    }

    /**
     * Returns true only when the iterator reports a join with the preceding content, the range
     * spans two different paragraphs, the join is real, and those paragraphs' attributes differ.
     */
    private boolean canRemove(long offs, long len, ChangeEvent changes) {

        if (document.getIterator(offs).isRemoveJoinPre(offs, len, changes, (short) 111)) {

            Paragraph startPara = document.getParagraph(offs);
            long areaEnd = document.getAreaEndOffset(offs);
            long end = len + offs;
            // 最后一段不超出当前区域
            long lastOffset = areaEnd > end ? end : areaEnd - 1L;
            Paragraph lastPara = document.getParagraph(lastOffset);

            if (startPara != lastPara) {
                boolean bIsFirst = (startPara.getStartOffset(document) == offs);
                boolean bIsFirst2 = (lastPara.getStartOffset(document) == end);
                boolean bIsLast2 = (lastPara.getEndOffset(document) == end);
                // No join when the range starts at the start of its paragraph and ends exactly at
                // the start or the end of the last paragraph.
                boolean sectionJoined = !(bIsFirst && (bIsFirst2 || bIsLast2));

                if (sectionJoined && !ElementFactory.isSameAttrs(startPara, lastPara)) {
                    return true;
                }
            }
        }

        return false;
    }

	@Override
	public void die() {
		if(proxyHandle != null){
			proxyHandle.clear();
			proxyHandle = null;
		}
		document = null;
	}

	@Override
	public boolean redo() {

		// A null result means nothing was inserted, and both events are skipped.
		ChangeEvent changes = ((STDocument) document).getProxyDocument().insertElementsWithEvent(document, startOffset, proxyHandle, -2);
		super.redo();

		if (changes != null) {
			((STDocument) document).fireStructureUpdate(changes);
		}
		if (changes != null) {
            // The second event reuses the returned start and end with type 1.
            changes = new ChangeEvent(document, changes.getStart(), changes.getEnd(), 1, 0);
		    ((STDocument)document).fireInsertUpdate(changes);
        }

		return true;
	}

	@Override
	public boolean undo() {
		removeSection2(startOffset, length);
		return true;
	}

}
