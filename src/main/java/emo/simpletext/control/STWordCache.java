/*
 * Caches one STWord per pair of parent record and app type in a static Hashtable, with a last-hit
 * shortcut (lastKey, lastWord) checked before the table. getOrCreateWord looks a word up, drops
 * entries whose document or system sheet is gone, and creates a sheet word for app types 7 and 24.
 * removeWord and disposeAll dispose words and reset the shortcut. Static helpers also map a record
 * to a word type and store an attribute set on a compose element or on each of its paragraph rows.
 * All of this state is static, so every caller shares it.
 */
package emo.simpletext.control;

import app.table.action.InputHandler;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.ReflectionHelper;
import app.doors.DoorsRecord;
import emo.main.MainTool;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STDocument;
import emo.ss.h.edit.SheetEditWord;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * {@code STWordCache}负责维护一个缓存单词对象池，能够复用单词实例。
 *
 * 
 */

public class STWordCache{

	/**
	 * Keyed by makeKey values; it is created lazily in getOrCreateWord and set back to null by
	 * disposeAll.
	 */
	public static transient Hashtable<Long, STWord> wordCache;

	/**
	 * -1 means the shortcut holds nothing usable.
	 */
	private static long lastKey = -1;

	private static STWord lastWord;

	/**
	 * 根据记录类型确定单词类型
	 */
	public static int resolveWordType(DoorsRecord doorsRecord, int doorsType){
		// Record type 3 decides alone; otherwise the style id picks the type, so style id 26 gives
		// 13 and an unlisted id such as 5 gives 14.
		if (doorsType == 3) {
			return 19;
		} else {
			int rachType = doorsRecord.resolveStyleId();
			switch (rachType) {
				case 0 :
				case 23 : {
					return 12;
				}
				case 1 :
				case 26 : {
					return 13;
				}
				default: {
					return 14;
				}
			}
		}
	}
	
	protected static long makeKey(int owners, int wordType) {
		// The word type fills the upper 32 bits and the owner hash is added to the lower part, so
		// type 7 with owner 5 gives 7·2^32 + 5 = 30064771077.
		long nKey = ((long) wordType << 32) + owners;
		return nKey ;
	}
	
	/**
	 * 释放所有缓存的单词实例
	 */
	public static void disposeAll(){
		if(wordCache != null){
			// Each word is disposed before the table is cleared, so no cached instance outlives
			// the cache.
			Enumeration<STWord> cacheEnum = wordCache.elements();
			while(cacheEnum.hasMoreElements()){
				STWord w = cacheEnum.nextElement();
				if(w != null)
					w.dispose(false);
			}
			wordCache.clear();
			wordCache = null;
		}
		// Without this reset a later getOrCreateWord could return the shortcut word after it was
		// disposed.
		lastWord = null;
		lastKey = -1;
	}

	public static void applyAttrToRows(Document2 doc, ComposeElement compose, AttributeSet2 attr){
		if(doc != null && compose != null){
			// Rows run from the start row up to but not including the end row, so when end is not
			// above start nothing is written.
			int startRow = compose.getStartParaRow(null);
			int endRow = compose.getEndParaRow(null);
			
			for(int row = startRow; row < endRow ; row++){
				Paragraph para = CodeClassifier.getSheetElement(compose.getSheet(doc), row, 0);
				if(para != null){
					// The attribute is merged into each paragraph's existing set, and the returned
					// id replaces the paragraph's attribute id.
					int attrID = doc.getAttributeStyleManager().addAttrToElement(para, null, attr);
					para.setAttrsID(attrID, doc);
				}
			}

			// Called once after the whole batch, not once per row.
			doc.getAttributeStyleManager().resetAttrMemory();
		}
	}
	
	public static void applyAttrToElement(Document2 doc, ComposeElement compose, AttributeSet2 attr, boolean refresh){
		if(doc != null && compose != null){
			// The resulting id is stored both in the shared library entry and on the element.
			int attrID = doc.getAttributeStyleManager().addAttrToElement(compose, null, attr);
			doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435468, attrID, doc.getSysSheet().getSheetId()); // choice: registers the element attribute in the shared library, as the twin STAttrStyleManager:9626 does
			compose.setAttrsID(attrID, doc);
			doc.getAttributeStyleManager().resetAttrMemory();
			// The sheet is marked only when refresh is asked and a system sheet exists.
			if(refresh && doc.getSysSheet() != null){
				doc.getSysSheet().setDirty(true); // choice: the twin TextObjectKit.setSectionAttrNoEvent marks the system sheet modified and dirty under its refresh flag
				doc.getSysSheet().setModified(true);
			}
		}
	}

	/*
	 * 获取或创建一个可用的单词实例
	 */
	public static STWord getOrCreateWord(DoorsRecord dr, int appType){
		if (wordCache == null) {
			wordCache = new Hashtable<Long, STWord>();
		}
		STWord word = null;
		DoorsRecord pDr = dr.getParent();
		if(pDr == null){
			lastKey = -1;
		} else {
			long hashCode = makeKey(pDr.hashCode(), appType);
			// The shortcut is trusted only while its word still has a document with a system
			// sheet.
			if (hashCode == lastKey && lastWord != null && lastWord.getDocument() != null
					&& lastWord.getDocument().getSysSheet() != null) {
				return lastWord;
			}
			word = wordCache.get(hashCode);
			// A cached word whose document or system sheet is gone is removed, so it is rebuilt
			// below rather than returned.
			if (word != null && (word.getDocument() == null || (word.getDocument() != null && word.getDocument().getSysSheet() == null))) {
				// 为空时还有缓存对象，则移除它
				wordCache.remove(hashCode);
				word = null;
			}
			if (word != null) {
				return word;
			}
			// Both app types build the same sheet document and word with type 7.
			if (appType == 7 || appType == 24) {
				STDocument sheetDoc = new STDocument(pDr, 7);
				word = new SheetEditWord(MainTool.getContext(), sheetDoc, 7);
				// The view state class is loaded by name and constructed with the word and type 7.
				word.setViewState((InputHandler) ReflectionHelper.createInstanceWithArgs("emo.ss.beans.formulabar.SSCellViewState",new Object[]{word, Integer.valueOf(7)}));
			}
			wordCache.put(hashCode, word);
			lastKey = hashCode;
		}
		// Every successful lookup or creation for a parented record becomes the new shortcut.
		return lastWord = word;
	}

	/**
	 * 设置属性到元素，不刷新界面。
	 */
	public static void applyAttrNoRefresh(Document2 doc, ComposeElement compose, AttributeSet2 attr){
		applyAttrToElement(doc, compose, attr, false);
	}

	/**
	 * 移除指定的单词实例
	 */
	public static void removeWord(DoorsRecord doorsRecord, int appType){
		if (wordCache != null) {
			DoorsRecord pRecord = doorsRecord.getParent();
			// A parentless record was never cached, so only the shortcut is cleared.
			if(pRecord == null){
				lastWord = null;
				lastKey = -1;
				return;
			}
			long hashCode = makeKey(pRecord.hashCode(), appType);
			if (wordCache.get(hashCode) != null) {
				STWord word = wordCache.remove(hashCode);
				if (word != null) {
					word.dispose(false);
				}
			}
		}
		// The shortcut word is disposed whatever key it belongs to, so after any removal the
		// shortcut is empty.
		if (lastWord != null) {
			lastWord.dispose(false);
			lastWord = null;
		}
		lastKey = -1;
	}
}
