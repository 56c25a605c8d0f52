/*
 * Holds and lays out the rich text embedded in a spreadsheet cell. createLayout, applyValue and
 * applyValueWithSize share the range and textLayout fields: whichever runs first with no layout
 * builds a ParagraphContainerView over the current range and attaches it to the editing word, and
 * later calls reuse it, rebinding its element and document when they differ. applyValue writes
 * character, paragraph and range attributes either row by row across a composite range or onto a
 * single leaf, while applyValueWithSize stores the content and applies a size. Both apply methods
 * lock on cellObjectSheet, and leaf writes also hold the document write lock.
 */
package emo.ss.h.edit;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.EmbeddedTextObject;
import emo.simpletext.control.STWord;
import emo.simpletext.control.STWordCache;
import emo.simpletext.layout.RootTextView;
import emo.simpletext.layout.SimpleElement;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.ss.layout.line.ParagraphContainerView;
import emo.wp.model.AttributeTextBuilder;

/**
 * 表格单元格中内嵌文字的控件类
 */
public class SheetFormatControl extends EmbeddedTextObject
{
	
	public SheetFormatControl()
	{
		super();
	}
	
	public SheetFormatControl(ComposeElement cellObjectSheet, AttributeTable range, DoorsRecord record,
			int editorType, byte wrapType)
	{
		super(cellObjectSheet, range, record, editorType, wrapType);
	}

	/**
	 * 只把新属性中存在但旧属性中不存在的属性进行赋值。
	 * 
	 * @param attr1
	 *            旧的属性
	 * @param attr2
	 *            新设置的属性
	 * @param doc
	 *            文档
	 * @return 赋值后的属性
	 */
	private AttributeSet2 mergeAttributes(AttributeSet2 attr1, AttributeSet2 attr2, Document2 doc) {
		// The result starts as a copy of attr1's attribute array; for each listed key, attr2's
		// value is copied only when attr1 lacks that key and attr2 has it, so values already in
		// attr1 are never overwritten. E.g. if attr1 sets key -304 and attr2 sets keys -304 and
		// -306, only the -306 value is taken from attr2.
		SimpleAttributeSet retAttr = new SimpleAttributeSet(attr1.getAttributes(doc));
		STAttrStyleManager sTAttrStyleManager = doc.getAttributeStyleManager();
		if (!AttributeTextBuilder.isAttributeSet(attr1, 106, doc) && AttributeTextBuilder.isAttributeSet(attr2, 106, doc))
			sTAttrStyleManager.setLatinName(retAttr, sTAttrStyleManager.getLatinName(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, 108, doc) && AttributeTextBuilder.isAttributeSet(attr2, 108, doc))
			sTAttrStyleManager.setComplexTextName(retAttr, sTAttrStyleManager.getComplexTextName(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, 107, doc) && AttributeTextBuilder.isAttributeSet(attr2, 107, doc))
			sTAttrStyleManager.setAsiaName(retAttr, sTAttrStyleManager.getAsiaName(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -304, doc) && AttributeTextBuilder.isAttributeSet(attr2, -304, doc))
			sTAttrStyleManager.setFontSize(retAttr, sTAttrStyleManager.getFontSize(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -302, doc)
				&& AttributeTextBuilder.isAttributeSet(attr2, -302, doc))
			sTAttrStyleManager.setFontSizeComplexText(retAttr, sTAttrStyleManager.getFontSizeComplexText(attr2));
		// A set font color is copied only when its getter returns non-null; likewise underline
		// type needs a positive value and underline color a non-null one, otherwise the result
		// keeps attr1's state.
		if (!AttributeTextBuilder.isAttributeSet(attr1, -303, doc) && AttributeTextBuilder.isAttributeSet(attr2, -303, doc))
			if (sTAttrStyleManager.getFontColor(attr2) != null)
				sTAttrStyleManager.setFontColor(retAttr, sTAttrStyleManager.getFontColor(attr2));// 颜色为null时不设置，避免空指针
		if (!AttributeTextBuilder.isAttributeSet(attr1, -306, doc) && AttributeTextBuilder.isAttributeSet(attr2, -306, doc))
			sTAttrStyleManager.setBold(retAttr, sTAttrStyleManager.isBold(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -305, doc) && AttributeTextBuilder.isAttributeSet(attr2, -305, doc))
			sTAttrStyleManager.setItalic(retAttr, sTAttrStyleManager.isItalic(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -297, doc) && AttributeTextBuilder.isAttributeSet(attr2, -297, doc))
			sTAttrStyleManager.setScriptType(retAttr, sTAttrStyleManager.getScriptType(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -301, doc) && AttributeTextBuilder.isAttributeSet(attr2, -301, doc))
			if (sTAttrStyleManager.getUnderlineType(attr2) > 0)
				sTAttrStyleManager.setUnderlineType(retAttr, sTAttrStyleManager.getUnderlineType(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -299, doc) && AttributeTextBuilder.isAttributeSet(attr2, -299, doc))
			if (sTAttrStyleManager.getUnderlineColor(attr2) != null)
				sTAttrStyleManager.setUnderlineColor(retAttr, sTAttrStyleManager.getUnderlineColor(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -298, doc) && AttributeTextBuilder.isAttributeSet(attr2, -298, doc))
			sTAttrStyleManager.setStrikeType(retAttr, sTAttrStyleManager.getStrikeType(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -295, doc) && AttributeTextBuilder.isAttributeSet(attr2, -295, doc))
			sTAttrStyleManager.setCapsType(retAttr, sTAttrStyleManager.getCapsType(attr2));
		if (!AttributeTextBuilder.isAttributeSet(attr1, -296, doc) && AttributeTextBuilder.isAttributeSet(attr2, -296, doc))
			sTAttrStyleManager.setDecorateType(retAttr, sTAttrStyleManager.getDecorateType(attr2));
		return retAttr;
	}
	
	@Override
	public RootTextView createLayout(boolean forPage) 
	{
		STWord eWord=getEWord();
		Document2 doc = eWord.getDocument();
		STAttrStyleManager attrstyleMgr = doc.getAttributeStyleManager();
		SimpleAttributeSet attr = new SimpleAttributeSet();
		// range is reread from getRange() on every call; a layout that already exists is reused
		// here without being rebound to that range.
		range=getRange();
		short[] wrapTypes=getXYWrapType();
		if (textLayout == null) {//初始化内嵌文本对应的布局视图
			textLayout = new ParagraphContainerView(doc, range, eWord.getUI().getLayout(), new SimpleElement(), // choice: the UI's root layout (getLayout), as TextObject's twin passage passes eWord.getUI().getRootContainer() to its text root view
					editorType, forPage,wrapTypes[0],wrapTypes[1]);
			
		}
		// Attached on every call, not only on creation, so a reused layout is also attached to the
		// word fetched now.
		attachLayout(eWord,textLayout);
		
		// Text-box events are switched off while the alignment and default direction are written
		// and the layout is ensured, then switched back on before returning.
		eWord.setFireEventForTB(false);
		attrstyleMgr.setSectionAlignType(attr, getSectionAlign());
		applyDirection(getDefaultDirection(), attr);

		// attr holds only the section alignment and direction set just above, and they are applied
		// over the whole range without a refresh.
		STWordCache.applyAttrNoRefresh(doc, range, attr);
		ensureLayout(getLayoutMode());
		setWrapTextType(getWrapTextType());
		eWord.setFireEventForTB(true);
		return textLayout;
	}

	/**
	 * 内嵌视图应用属性
	 */
	@Override
	protected void applyValue(Paragraph textObject,double angle,AttributeSet2 attr, AttributeSet2 paraAttr,
							  AttributeSet2 charAttr,boolean forPaintThumb,boolean removeAttr)
	{
		// Locking on cellObjectSheet keeps concurrent apply calls for the same sheet from
		// interleaving their changes to range, textObject and textLayout.
		synchronized (cellObjectSheet) {
			STWord eWord=getEWord();
			Document2 doc = this.getDocument8();
			range=this.getRange();
			boolean isOldRage = true;// 用于标识当前range是否是新的
			// A leaf is written into the sheet at the range's start row, column 1, under the
			// document write lock, and the range's first child is given an end position of its
			// start offset plus the leaf length; e.g. start 10 and length 4 give end 14.
			if (textObject instanceof TextLeafElement) {
				this.textObject = (TextLeafElement) textObject;
				try {
					doc.writeLock();
					CodeClassifier.setRangeValue(doc, cellObjectSheet,
							range.getStartParaRow(doc), 1, textObject); // choice: as the twin EmbeddedTextObject.applyValue writes the leaf (setRangeValue at the start row, column 1)
					
					Paragraph p = range.getChildOfIndex(doc,
							range.getStartIndex(doc));
					((TextRangeElement) p).setEndPos(p.getStartOffset(doc) + this.textObject.getLength(doc));
				} finally {
					doc.writeUnlock();
				}
			} else if ((textObject instanceof ComposeElement)) {
				// A composite element replaces range; isOldRage stays true only when it is the
				// very same object, so the layout is rebound further down only for a different
				// range.
				isOldRage = (textObject == range);
				range = (ComposeElement) textObject;
				// For editor types 7 and 24, a first paragraph whose end offset is zero or less
				// gets an end offset added through addParaEndOffset.
				if (editorType == 7
						||editorType==24) {
					Paragraph para = range.getChildOfIndex(doc,
							range.getStartParaRow(doc));
					if (para != null && para.getEndOffset(doc) <= 0) {
						doc.addParaEndOffset(doc, range);
					}
				}
			}
			// Built only when no layout exists, using this call's forPaintThumb as its page flag,
			// and attached to the word only at creation.
			if (textLayout == null) {
				short[] wrapTypes=getXYWrapType();
				textLayout = new ParagraphContainerView(
						doc,
						range,
						eWord.getUI().getLayout(), // choice: the UI's root layout (getLayout), as TextObject's twin passage passes eWord.getUI().getRootContainer() to its text root view
						new SimpleElement(), editorType, forPaintThumb,wrapTypes[0],wrapTypes[1]);
				attachLayout(eWord,textLayout);
			}
			if (!isOldRage)
				textLayout.setElement(range);
			
			STAttrStyleManager attrstyleMgr = doc.getAttributeStyleManager();
			// For editor type 7 while editing, text direction 0 is written into attr, which must
			// then be a SimpleAttributeSet for the cast to succeed.
			if (editorType == 7&&isEditing()) {
				attrstyleMgr.setTextDirection((SimpleAttributeSet) attr, 0);
			}
			if (doc != textLayout.getDocument())
				textLayout.setDocument(doc);
			// Composite path: character attributes are handled per sheet row from the element's
			// start index to its end index inclusive, taking column 0 of each row and skipping
			// rows with no cell.
			if (textObject instanceof ComposeElement) {
				if (charAttr != null) {
					// With removeAttr, charAttr is merged into the first sibling paragraph of each
					// row, keeping that paragraph's own values; a second pass then strips key
					// 16610 from every sibling's other-attributes, storing null instead of an
					// empty array.
					if (removeAttr) {
						for (int i = (int) textObject.getStartIndex(doc); i <= textObject
								.getEndIndex(doc); i++) {
							Paragraph t = CodeClassifier.getCell(
									textObject.getSheet(doc), i, 0);
							if (t == null)
								continue;
							Paragraph[] paras = ElementTreeUtil.siblingElements(
									doc, t);
							for (Paragraph para : paras) {
								if (removeAttr) {
									if (para == paras[0]) {
										para.setAttrsID(attrstyleMgr.addAttrToElement(para, null, mergeAttributes(para.getAttributes(), charAttr, doc)), doc);
									}
								}
							}
						}
						// Reset once, after the merge pass has assigned the new attribute ids and
						// before the key 16610 override is cleared.
						attrstyleMgr.resetAttrMemory();
						for (int i = (int) textObject.getStartIndex(doc); i <= textObject
								.getEndIndex(doc); i++) {
							Paragraph t = CodeClassifier.getCell(
									textObject.getSheet(doc), i, 0);
							if (t == null)
								continue;
							Paragraph[] paras = ElementTreeUtil.siblingElements(
									doc, t);
							for (Paragraph para : paras) {
								short otherAttr[] = para.getOtherAttr();
								otherAttr = AttributeTextBuilder
								.clearValue(otherAttr,
										16610);
								if (otherAttr != null) {
									if (otherAttr.length == 0)
										otherAttr = null;
								}
								para.setOtherAttr(otherAttr);
							}
						}
					} else {
						// Without removeAttr, charAttr's array is pooled under type 268435470 for
						// each row and the resulting id is stored as key 16610 on every sibling
						// paragraph; an empty charAttr clears that key instead, again turning an
						// empty array into null.
						for (int i = (int) textObject.getStartIndex(doc); i <= textObject
								.getEndIndex(doc); i++) {
							Paragraph t = CodeClassifier.getCell(
									textObject.getSheet(doc), i, 0);
							if (t == null)
								continue;
							Paragraph[] paras = ElementTreeUtil.siblingElements(
									doc, t);
							short[] charAttrs = charAttr.getAttributes(doc);
							boolean hasCharAttr = charAttrs != null && charAttrs.length > 0;
							int attrsid = attrstyleMgr.addAttrToPool(charAttr.getAttributes(doc), 268435470);
							for (Paragraph to : paras) {
								if (hasCharAttr) {
									AttributeTextBuilder
											.setOtherValue(
													to.getOtherAttr(),
													16610,
													attrsid);
								} else {
									AttributeTextBuilder
											.clearValue(
													to.getOtherAttr(),
													16610);
								}
								short[] otherAttr = null;
								if (hasCharAttr) {
									otherAttr = AttributeTextBuilder.setOtherValue(
											to.getOtherAttr(),
											16610,
											attrsid);
								} else {
									otherAttr = AttributeTextBuilder
											.clearValue(
													to.getOtherAttr(),
													16610);
									if (otherAttr != null) {
										if (otherAttr.length == 0)
											otherAttr = null;
									}
								}
								// The value computed in the second branch is the one stored on the
								// paragraph.
								to.setOtherAttr(otherAttr);
							}
						}
					}
				}
				// For each paragraph row, the id for paraAttr is computed and compared with the
				// row's current id, and the memory is reset only after an id actually changed.
				if (paraAttr != null) {
					//属性id不变的段不重复设置
					int startIndex=range.getStartParaRow(null);
					int endIndex=range.getEndParaRow(null);
					for (int j = startIndex; j < endIndex; j++) {
						Paragraph t = CodeClassifier.getCell(textObject.getSheet(doc), j, 0);
				        int tempId=t.getAttrsID();//原段属性id
				        int tempId2=attrstyleMgr.addAttrToElement(t, null, paraAttr);//新属性id
				        if(tempId!=tempId2){
				        	//该段属性不一样，需要重新设置
				        	t.setAttrsID(tempId2, doc);
				        	attrstyleMgr.resetAttrMemory();
				        }
					}
				}

				// Range-level attributes go onto the composite element itself, followed by another
				// memory reset.
				if (attr != null) {
					textObject.setAttrsID(attrstyleMgr.addAttrToElement(textObject, null, attr), doc);
					attrstyleMgr.resetAttrMemory();
				}
			} else {
				// Leaf path: attribute arrays are registered through shareLib.setShortsAt with
				// type 268435470 for characters, 268435469 for paragraphs and 268435468 for the
				// range.
				if (charAttr != null) {
					short[] charAttrs = charAttr.getAttributes(doc);
					// With no leaf object, the cell leaf at the start row, column 1 takes the
					// character attributes directly, and charAttr, cast to SimpleAttributeSet,
					// also becomes the word's input attributes.
					if(textObject==null){
						short[] inputAttrs = charAttr.getAttributes(doc);
						if(charAttr!=null){
							TextLeafElement textObject2 = (TextLeafElement) CodeClassifier.getCell(cellObjectSheet, range.getStartParaRow(doc), 1); // choice: as the twin EmbeddedTextObject.applyValue reads the leaf (getCell at the start row, column 1)
							if (textObject2 != null) {
								textObject2.setAttrsID(shareLib.setShortsAt(inputAttrs, 268435470), doc); // choice: the inherited shareLib registration the twin EmbeddedTextObject.applyValue uses for the same three type codes
								eWord.setInputAttrbutes((SimpleAttributeSet) charAttr);
							}
						}
					} else {
						int attrId = shareLib.setShortsAt(
								charAttrs, 268435470);
						// With removeAttr, the pooled id becomes the leaf's own attributes and any
						// key 16610 override is dropped (Integer.MIN_VALUE from getAttrValue means
						// the key is absent); otherwise the id is stored only under key 16610 and
						// the leaf's own attribute id is kept.
						if (removeAttr) {
							this.textObject.setAttrsID(attrId, doc);
							if (AttributeTextBuilder.getAttrValue(
									this.textObject.getOtherAttr(),
									16610) != Integer.MIN_VALUE) {
								short otherAttr[] = this.textObject.getOtherAttr();
								otherAttr = AttributeTextBuilder
								.clearValue(otherAttr,
										16610);
								if (otherAttr != null) {
									if (otherAttr.length == 0)
										otherAttr = null;
								}

								this.textObject.setOtherAttr(otherAttr);
							}
						} else {
							short otherAttr[] = AttributeTextBuilder.setOtherValue(
									this.textObject.getOtherAttr(),
									16610, attrId);
							this.textObject.setOtherAttr(otherAttr);
						}
					}
				}
				// One pooled id is shared by every paragraph of the range; a null paragraph array
				// leaves paragraphs untouched.
				if (paraAttr != null) {
					int attrId = shareLib.setShortsAt(paraAttr.getAttributes(doc),
							268435469);
					Paragraph[] elements = doc.getParagraphs0(range);
					if (elements != null) {
						for (int i = 0; i < elements.length; i++) {
							elements[i].setAttrsID(attrId, doc);
						}
					}
				}
				if (attr != null) {
					int attrId = shareLib.setShortsAt(attr.getAttributes(doc),
							268435468);
					range.setAttrsID(attrId, doc);
				}
			}
			// Both paths end by rebinding the layout to range and reapplying rotation and wrap
			// type; when painting a thumbnail the children are rebuilt immediately.
			textLayout.setElement(range);
			textLayout.setRotation(angle);
			this.setWrapTextType(this.wrapType);
			if (forPaintThumb) {
				textLayout.rebuildChildren(true);
			}
		}
		
	}

	@Override
	protected void applyValueWithSize(Paragraph textObject,float width,float height,boolean isAuto,double angle,boolean forPaintThumb) 
	{
		// Range handling mirrors applyValue, but anything that is not a ComposeElement is cast to
		// TextLeafElement, so any other Paragraph type throws ClassCastException here.
		synchronized (cellObjectSheet) {
			STWord eWord=getEWord();
			Document2 doc = this.getDocument8();
			range=this.getRange();
			
			boolean isOldRage = true;//用于标识当前range是否是新的
			if (textObject instanceof ComposeElement) {
				isOldRage = (textObject == range);
				range = (ComposeElement) textObject;
				if (editorType == 7
						||editorType==24) {
					Paragraph para = range.getChildOfIndex(doc, range.getStartParaRow(doc));
					if (para != null && para.getEndOffset(doc) <= 0)
						doc.addParaEndOffset(doc, range);
				}
			}else{
				this.textObject = (TextLeafElement) textObject;
			}
			// The leaf is written at the start row, column 1 under the write lock, and the range's
			// first child is resized to the leaf length, exactly as in applyValue.
			if (textObject instanceof TextLeafElement) {
				try {
					doc.writeLock();
					CodeClassifier.setRangeValue(doc, cellObjectSheet,range.getStartParaRow(doc), 1, textObject); // choice: as the twin EmbeddedTextObject.applyValue writes the leaf (setRangeValue at the start row, column 1)
					Paragraph p = range.getChildOfIndex(doc,range.getStartIndex(doc));
					((TextRangeElement) p).setEndPos(p.getStartOffset(doc) + this.textObject.getLength(doc));
				} finally {
					doc.writeUnlock();
				}
			}
			if (textLayout == null) {
				short[] wrapTypes=getXYWrapType();
				textLayout = new ParagraphContainerView(doc,range,eWord.getUI().getLayout(), // choice: the UI's root layout (getLayout), as TextObject's twin passage passes eWord.getUI().getRootContainer() to its text root view
						new SimpleElement(), editorType, forPaintThumb,wrapTypes[0],wrapTypes[1]);
				attachLayout(eWord,textLayout);
			}
			if (!isOldRage)
				textLayout.setElement(range);
			if (doc != textLayout.getDocument())
				textLayout.setDocument(doc);

			// A width of -1 leaves the size alone; any other width is applied with height and
			// isAuto as the paper size of range.
			if (width != -1) {
				ContentTypeUtil.applyPaperSize(doc, range,width,height,isAuto);
			}
			textLayout.setElement(range);
			textLayout.setRotation(angle);
		}
	}
	
	
	@Override
	public STWord getEWord() {
		// Every word lookup in this class comes through here, so the editing word is always
		// fetched with offset adjustment turned off.
		return getEWordAdjustOffset(false);
	}
	
}
