package emo.wp.funcs.wpshape;

import emo.api.shape.FloatView;
import emo.simpletext.layout.LayoutSettings;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.commonkit.ChartAttributes;
import emo.doors.undo.Edit;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.PasteController;
import app.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.layout.AttributeAdjuster;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkUpdateTask;
import java.util.Comparator;

/**
 * Turns selected text into a new text box anchored at the selection's paragraph, and routes
 * ungrouping to the canvas or the shape model.
 */
public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator {
	
	/**
	 * Converts the current selection into a text box. Returns true only when the box was created
	 * and the text moved into it.
	 */
	@Override
	public boolean text2TextBox() {
        STWord word = this.getWord();
        if (word == null) {
            return false;
        } else {
            word.initActiveCompoundEdit();
            Document2 document = word.getDocument();
            AttributeStyleManager wpShapePreferences = (AttributeStyleManager)document.getAttributeStyleManager();
            long[] selectionArray2 = word.getSelectionArray2();
            ((WPDocument)document).prepareEdit();
            // Only a selection array whose first entry is 1 is handled. Entries 2 and 3 give the
            // start and end offsets.
            if (selectionArray2 != null && selectionArray2[0] == 1L) {
                long start = selectionArray2[2];
                if ((ControlUtil.getPositionType(start)) == 5) {
                	word.getCaret().refresh();
                	return false;
                }
                long length = selectionArray2[3] - selectionArray2[2];
                if (length == 0L) {
                    return false;
                } else {
                    long end = selectionArray2[3];
                    long inputLA = end - 1L;
                    // This is read before any trimming, so it is the last character of the
                    // selection as given, not of the trimmed range.
                    String selectedText = document.getTextString(inputLA, 1L);
                    int mLA = FTControlUtil.getSelection(word);
                    if (LinkRangeUtil.hasWrapLRInRange(document, start, length) || mLA == 2 || mLA == 8 || mLA == 9 || mLA == 3 || mLA == 4 || !this.canText2Box(document, start, length)) {
                        return false;
                    } else {
                        boolean hasPara = false;
                        // When the range reaches the paragraph end, the newline stays in the body
                        // and the range shrinks by one. For example, start 10 and end 15 with
                        // paragraph end 15 become length 4 and end 14. A range holding only that
                        // newline is rejected.
                        if (start + length >= AttrApplier.getParagraphEnd(document, start)) {
                            //如果包括段尾，文本框选中是应把段尾的\n换行符去掉
                            if (--length == 0L) {
                                return false;
                            }

                            end = inputLA;
                            hasPara = true;
                        } else {
                            TableModel table = TableUtils.getTableContaining(end, document);
                            // A range ending exactly where a table starts drops its last character
                            // the same way. hasPara stays false here, so the trailing-newline
                            // removal after the paste can still apply.
                            if (!TableUtils.hasTableAt(document, start) && table != null && table.getStartOffset() == end) {
                                //如果包括表尾，文本框选中是应把表尾后的\n段尾符去掉
                                if (--length == 0L) {
                                    return false;
                                }
                                end = inputLA;
                            }
                        }

                        word.getCaret().setFrozen(true);
                        int answer;
                        if (((CommentHandler)document.getHandler(3)).hasComment(start, end) || WpTextUtils.findObjectsInRange(document, start, length).length > 0 || WpTextUtils.findMarksInRange(document, start, length).length > 0) {
                            answer = MessageDialog.showOnUiThread("c21030");
                            if (answer == 2) {
                                word.getCaret().setFrozen(false);
                                return false;
                            }

                            long i = start + length;
                            // The table question is asked only after the first dialog was
                            // accepted, and any answer other than 0 cancels.
                            if ((TableUtils.isRangeOverlappingTable(document, start, i) || TableUtils.isRangeInTable(document, start, i)) && MessageDialog.showOnUiThread("q21009") != 0) {
                                word.getCaret().setFrozen(false);
                                return false;
                            }
                        }

                        if (ControlUtil.isRangeLocked(word, start, end)) {
                            return false;
                        } else {
                            EditorControl caret = word.getCaret();
                            // Notifications are off while the trimmed range is re-selected, so
                            // listeners see only the final selection. min and max accept start and
                            // end in either order.
                            caret.setNotifyEnabled(false);
                            caret.setDot(Math.min(start, end));
                            caret.moveDot(Math.max(start, end), true);
                            caret.setNotifyEnabled(true);
                            long selectionStart = word.getSelectionStart();
                            long selectionEnd = word.getSelectionEnd();
                            if (TextFrameUtil.textToTextFrame(word, selectionStart, selectionEnd)) {
                                word.getCaret().setFrozen(false);
                                return false;
                            } else {
                                ParaView paraView = ViewUtil.findViewAt(word, selectionEnd, false);
                                if (paraView != null) {
                                    word.stopViewEvent();
                                    long paraStart = paraView.getStartOffset(document);
                                    int paraIndex = document.getPM2().findMark(paraStart, false);
                                    // Paragraph and leaf attributes are captured now, because
                                    // takeSelection removes this text. The leaf set is cloned so
                                    // the clean-up below works on the clone.
                                    SimpleAttributeSet pas = (SimpleAttributeSet)new SimpleAttributeSet(document.getParagraph(selectionStart).getAttributes(), document);
                                    SimpleAttributeSet las1 = new SimpleAttributeSet(document.getParagraph(selectionEnd - 1L).getAttributes(), document);
                                    SimpleAttributeSet laa1 = (SimpleAttributeSet)new SimpleAttributeSet(document.getLeaf(selectionEnd - 1L).getAttributes(), document).clone();
                                    LinkOptions.setLinkDirty(true);
                                    this.deSelectAll();
                                    FloatView textBox = this.getSolidObject(7);
                                    ClipItem cb = PasteController.controller.takeSelection(word, null);
                                    word.getCaret().refresh();
                                    // The anchor paragraph was kept as a mark index because
                                    // takeSelection removes the selected text and shifts offsets.
                                    // The offset is read back from the mark only after the cut.
                                    long pos = document.getPM2().getMarkOffset(paraIndex);
                                    document.getPM2().getMark(paraIndex);
                                    pos = WPShapeUtil.adjustOffset(document, pos);

                                    // This keeps the anchor strictly below the area end of start,
                                    // one step at a time. For example, area end 500 and pos 500
                                    // give 499.
                                    while (pos >= document.getAreaEndOffset(start)) {
                                        --pos;
                                    }

                                    TextObject textObject = (TextObject)textBox.getDataObject();
                                    int textDirection = wpShapePreferences.getTextDirection(document.getSection(start));
                                    float height;
                                    // Size and position depend on the section's text direction:
                                    // 168 at the origin, 192 one width to the left, or 192 with
                                    // its bottom at the paragraph's height.
                                    if (textDirection != 0 && textDirection != 4) {
                                        if (textDirection != 1 && textDirection != 3) {
                                            height = paraView.getHeight();
                                            textBox.setSize(192.0F, 192.0F);
                                            // The box bottom sits at the paragraph view's height.
                                            // For example, height 300 gives y 108.
                                            textBox.setLocation(0.0F, height - 192.0F);
                                        } else {
                                            textBox.setSize(192.0F, 192.0F);
                                            textBox.setLocation(-192.0F, 0.0F);
                                        }
                                    } else {
                                        textBox.setAttributes(ChartAttributes.setMode(textBox.getAttributes(), textBox.getAttributeSheet(), textBox.getAttributeKind(), false));
                                        textBox.setAttributes(ChartAttributes.setVisible(textBox.getAttributes(), textBox.getAttributeSheet(), textBox.getAttributeKind(), true));
                                        textObject.dolayout();
                                        textBox.setLocation(0.0F, 0.0F);
                                        textBox.setSize(168.0F, 168.0F);
                                    }

                                    textBox.setPositionMode(1);
                                    textBox.setLayoutType((byte)0);
                                    Edit addEdit = ((WPShapeModel)this.getModel()).addObjectToModel(textBox, pos, false);
                                    textBox.setCoordinateState((byte)1);
                                    document.fireUndoableEditUpdate(addEdit);
                                    view.beginEdit(textBox);
                                    // Revision tracking is off during the paste and attribute
                                    // restore, so moving the text is not recorded as revisions.
                                    // The saved value is put back after the leaf attributes are
                                    // set.
                                    boolean trackRevisions = document.isTrackRevisions();
                                    if (trackRevisions) {
                                        document.setTrackRevisions(false);
                                    }

                                    long startOffset = textObject.getRange().getStartOffset(document);
                                    // The finally block clears the pasting flag even if paste
                                    // throws.
                                    try {
                                        PasteController.controller.pasting = true;
                                        PasteController.controller.paste(word, cb, new long[]{startOffset, startOffset});
                                        if (cb != null) {
                                            cb.clearAll();
                                        }
                                    } finally {
                                        PasteController.controller.pasting = false;
                                    }
                                    LinkOptions.setLinkDirty(false);

                                    // The link-shape edit is fired separately so undo covers it
                                    // too.
                                    Edit linkEdit = PasteLinkUtil.applyLinkShapes(new FloatView[]{textBox});
                                    document.fireUndoableEditUpdate(linkEdit);
                                    if (hasPara == false && selectedText != null && selectedText.endsWith("\n") &&
                                            (selectionEnd - selectionStart != 1 || !LinkRangeUtil.isLRPara(document, startOffset))) {
                                        /* 判断是否删除插入引用的\n */
                                        LinkUpdateTask.setBusy(true);
                                        // This is the last character of the pasted text inside the
                                        // box. For example, startOffset 200 and length 4 give 203.
                                        // It is removed only when the selection kept a trailing
                                        // "\n" that was not trimmed as a paragraph end, and never
                                        // when it belongs to a link-range paragraph.
                                        long locate = startOffset + length - 1;
                                        if (!LinkRangeUtil.isLRPara(document, locate)) {
                                            word.remove(locate, 1);
                                        }
                                        LinkUpdateTask.setBusy(false);
                                    }
                                    // Paragraph attributes are restored only when the special type
                                    // is neither -48 nor 1.
                                    if (wpShapePreferences.getParaSpecialType(pas) != -48 && wpShapePreferences.getParaSpecialType(pas) != 1) {
                                        /* 恢复原段落属性 */
                                        document.setParagraphAttributes(startOffset, 1, pas);
                                    }
                                    if (wpShapePreferences.getParaSpecialType(las1) != -48 && wpShapePreferences.getParaSpecialType(las1) != 1) {
                                        long areaEnd = document.getAreaEndOffset(startOffset);
                                        document.setParagraphAttributes(areaEnd - 1L, 1L, las1);
                                    }

                                    // The box's last character takes the selection's last leaf
                                    // attributes, with autoshape, field, revision, link, target,
                                    // pinyin, bold, circled, united, comment-hidden and note
                                    // settings cleared.
                                    SimpleAttributeSet leafAttrs = laa1;
                                    wpShapePreferences.setAutoshape(leafAttrs, -1);
                                    wpShapePreferences.setFieldHidden(leafAttrs, false);
                                    wpShapePreferences.setIsField(leafAttrs, false);
                                    wpShapePreferences.setRevision(leafAttrs, null);
                                    wpShapePreferences.setHyperLink(leafAttrs, null);
                                    wpShapePreferences.setTarget(leafAttrs, 0);
                                    wpShapePreferences.setPinYin(leafAttrs, null);
                                    wpShapePreferences.setBold(leafAttrs, false);
                                    if (wpShapePreferences.getCircledCharStyle(leafAttrs) > 0) {
                                        leafAttrs.removeAttr(-282);
                                        leafAttrs.removeAttr(-292);
                                    }

                                    if (wpShapePreferences.isUnitedChar(leafAttrs)) {
                                        leafAttrs.removeAttr(-277);
                                        leafAttrs.removeAttr(111);
                                        leafAttrs.removeAttr(110);
                                        leafAttrs.removeAttr(-276);
                                    }

                                    if (wpShapePreferences.isCommentHidden(leafAttrs)) {
                                        leafAttrs.removeAttr(-141);
                                    }

                                    if (wpShapePreferences.getNoteType(leafAttrs) > 0 || wpShapePreferences.getNoteTextType(leafAttrs) > 0) {
                                        wpShapePreferences.setNoteTextType(leafAttrs, 0);
                                        wpShapePreferences.setNoteType(leafAttrs, 0);
                                        wpShapePreferences.setScriptType(leafAttrs, 0);
                                    }

                                    wpShapePreferences.setTextAdjustWidth(leafAttrs, (short)0);
                                    AttributeAdjuster.getInstance().adjust(leafAttrs, document);
                                    document.setLeafAttributes(textObject.getRange().getEndOffset(document) - 1L, 1L, leafAttrs);
                                    document.setTrackRevisions(trackRevisions);
                                    textObject.dolayout();

                                    LayoutHelper.layoutShape(textBox, view);
                                    // This runs after the shape layout, so it uses the laid-out
                                    // geometry. The int casts truncate, e.g. 168.7 becomes 168.
                                    textObject.resetSize((int)textBox.getX(), (int)textBox.getY(),
                                            (int)textBox.getWidth(), (int)textBox.getHeight(),word.getZoom());

                                    this.select(textBox, true);
                                    this.synchronizeState(textBox);
                                    ShapeSelectionEvent shapeSelectionEvent = ShapeSelectionEvent.obtain(view, textBox);
                                    this.fireStateChangeEvent(shapeSelectionEvent);
                                    
                                    // This closes the compound edit begun by
                                    // initActiveCompoundEdit, so undo reverts the whole conversion
                                    // as one step.
                                    word.fireUndoableEditUpdate("插入文本框");
                                    word.startViewEvent();
                                    word.getCaret().setFrozen(false);
                                    AttrApplier.refreshAfterEdit(word);
                                    return true;
                                } else {
                                    word.getCaret().setFrozen(false);
                                    return false;
                                }
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        }
    }
	
	/**
	 * Converts the range from start to end into a text box with the same steps as the no-argument
	 * overload. Returns false for a null word or an empty range.
	 */
	public boolean text2TextBox(STWord word,long start,long end){
		if(word == null) return false;
		if(start == end) return false;
		if(ControlUtil.getPositionType(start) == 5){
			word.getCaret().refresh();
			return false;
		}
		word.initActiveCompoundEdit();
		Document2 document = word.getDocument();
		AttributeStyleManager wpShapePreferences = (AttributeStyleManager)document.getAttributeStyleManager();
		((WPDocument)document).prepareEdit();
		long length = end-start;
		long inputLA = end -1L;
		// This is read before any trimming, so it is the last character of the range as given, not
		// of the trimmed range.
		String selectedText = document.getTextString(inputLA,1L);
		int mLA = FTControlUtil.getSelection(word);
		if(LinkRangeUtil.hasWrapLRInRange(document, start, length)
				|| mLA==2|| mLA==8
				|| mLA==9||mLA==3
				|| mLA==4|| !canText2Box(document, start,length)){
			return false;
		}
		boolean hasPara = false;
		// When the range reaches the paragraph end, the newline stays in the body and the range
		// shrinks by one. For example, start 10 and end 15 with paragraph end 15 become length 4
		// and end 14. A range holding only that newline is rejected.
		if(start + length >= AttrApplier.getParagraphEnd(document, start)){//如果包括段尾，文本框选中是应把段尾的\n换行符去掉
			if(--length == 0){
				return false;
			}
			end = inputLA;
			hasPara = true;
		}else{
			TableModel table = TableUtils.getTableContaining(end, document);
			// A range ending exactly where a table starts drops its last character the same way.
			// hasPara stays false here, so the trailing-newline removal after the paste can still
			// apply.
			if(!TableUtils.hasTableAt(document, start) && table != null && table.getStartOffset() == end){//如果包括表尾，文本框选中是应把表尾后的\n段尾符去掉
				if(--length == 0){
					return false;
				}
				end = inputLA;
			}
		}
		word.getCaret().setFrozen(true);
		CommentHandler ch = (CommentHandler)document.getHandler(3);
		if(ch.hasComment(start, end)//含有批注
				|| (WpTextUtils.findObjectsInRange(document, start, length)).length > 0
				|| (WpTextUtils.findMarksInRange(document, start, length)).length > 0){
			// Shown only when the range holds comments, objects or marks. An answer of 2 cancels
			// and unfreezes the caret.
			int answer = MessageDialog.showOnUiThread("c21030");
			if(answer == 2){
				word.getCaret().setFrozen(false);
				return false;
			}
			long endOffset = start + length;
			// The table question is asked only after the first dialog was accepted, and any answer
			// other than 0 cancels.
			boolean rangeHasTable = (TableUtils.isRangeOverlappingTable(document, start, endOffset)||TableUtils.isRangeInTable(document, start, endOffset))&& MessageDialog.showOnUiThread("q21009") != 0;
			if(rangeHasTable){
				word.getCaret().setFrozen(false);
				return false;
			}
		}
		if(ControlUtil.isRangeLocked(word, start, end)){
			return false;
		}
		EditorControl caret = word.getCaret();
		// Notifications are off while the trimmed range is re-selected, so listeners see only the
		// final selection. min and max accept start and end in either order.
		caret.setNotifyEnabled(false);
		caret.setDot(Math.min(start,end));
		caret.moveDot(Math.max(start,end),true);
		caret.setNotifyEnabled(true);
		// Bounds are read back from the word, not taken from start and end, so the rest of the
		// method uses the selection as the caret set it.
		long selectionStart = word.getSelectionStart();
		long selectionEnd = word.getSelectionEnd();
		// When textToTextFrame takes the range, the conversion stops here and returns false.
		if(TextFrameUtil.textToTextFrame(word, selectionStart, selectionEnd)){
			word.getCaret().setFrozen(false);
			return false;
		}
		ParaView pv = ViewUtil.findViewAt(word, selectionEnd, false);
		if(pv == null){
			word.getCaret().setFrozen(false);
			return false;
		}
		// View events stay suspended until startViewEvent near the end of the method.
		word.stopViewEvent();
		long offset = pv.getStartOffset(document);//获取段落开始位置
		int pIndex = document.getPM2().findMark(offset, false);//得到文本框所在段落的索引
		// Paragraph and leaf attributes are captured now, because takeSelection removes this text.
		// The leaf set is cloned so the clean-up below works on the clone.
		SimpleAttributeSet pas = new SimpleAttributeSet(document.getParagraph(selectionStart).getAttributes(),document);//得到段落属性
		SimpleAttributeSet las = new SimpleAttributeSet(document.getParagraph(selectionEnd - 1L).getAttributes(),document);//得到段尾属性
		SimpleAttributeSet laa = (SimpleAttributeSet)new SimpleAttributeSet(document.getLeaf(selectionEnd - 1L).getAttributes(),document).clone();//得到叶子属性
		LinkOptions.setLinkDirty(true);
		this.deSelectAll();
		FloatView fv = this.getSolidObject(7);
		ClipItem cb = PasteController.controller.takeSelection(word, null);//将选中的文本内容赋值给cb
		word.getCaret().refresh();
		// The anchor paragraph was kept as a mark index because takeSelection removes the selected
		// text and shifts offsets. The offset is read back from the mark only after the cut.
		long pos = document.getPM2().getMarkOffset(pIndex);//取得段落开始位置
		document.getPM2().getMark(pIndex);
		pos = WPShapeUtil.adjustOffset(document, pos);
		// This keeps the anchor strictly below the area end of start, one step at a time. For
		// example, area end 500 and pos 500 give 499.
		while(pos >= document.getAreaEndOffset(start)){
			--pos;
		}
		TextObject obj = (TextObject)fv.getDataObject();//取得文本框的文本对象
		int textDirection = wpShapePreferences.getTextDirection(document.getSection(start));
		// Size and position depend on the section's text direction: 168 at the origin, 192 one
		// width to the left, or 192 with its bottom at the paragraph's height.
		if(textDirection == 0 || textDirection == 4){
			fv.setAttributes(ChartAttributes.setMode(fv.getAttributes(),fv.getAttributeSheet(),fv.getAttributeKind(),false));
			fv.setAttributes(ChartAttributes.setVisible(fv.getAttributes(),fv.getAttributeSheet(),fv.getAttributeKind(),true));
			obj.dolayout();
			fv.setLocation(0F,0F);
			fv.setSize(168F,168F);
		}else if(textDirection == 1 || textDirection == 3){
			fv.setSize(192F,192F);
			fv.setLocation(-192F,0F);
		}else{
			float height;
			height = pv.getHeight();

			fv.setSize(192.0F, 192.0F);
			// The box bottom sits at the paragraph view's height. For example, height 300 gives y
			// 108.
			fv.setLocation(0.0F, height - 192.0F);
		}

		fv.setPositionMode(1);
		fv.setLayoutType((byte)0);

		Edit addEdit = ((WPShapeModel)this.getModel()).addObjectToModel(fv, pos, false);
		fv.setCoordinateState((byte)1);
		document.fireUndoableEditUpdate(addEdit);
		view.beginEdit(fv);
		// Revision tracking is off during the paste and attribute restore, so moving the text is
		// not recorded as revisions. The saved value is put back after the leaf attributes are
		// set.
		boolean trackRevisions = document.isTrackRevisions();
		if (trackRevisions) {
			document.setTrackRevisions(false);
		}

		long startOffset = obj.getRange().getStartOffset(document);
		// The finally block clears the pasting flag even if paste throws.
		try {
			PasteController.controller.pasting = true;
			PasteController.controller.paste(word, cb, new long[]{startOffset, startOffset});
			if (cb != null) {
				cb.clearAll();
			}
		} finally {
			PasteController.controller.pasting = false;
		}
		LinkOptions.setLinkDirty(false);
		// The link-shape edit is fired separately so undo covers it too.
		document.fireUndoableEditUpdate(PasteLinkUtil.applyLinkShapes(new FloatView[]{fv}));
		if (hasPara == false && selectedText != null && selectedText.endsWith("\n") &&
				(selectionEnd - selectionStart != 1 || !LinkRangeUtil.isLRPara(document, startOffset))) {
			LinkUpdateTask.setBusy(true);
			// This is the last character of the pasted text inside the box. For example,
			// startOffset 200 and length 4 give 203. It is removed only when the selection kept a
			// trailing "\n" that was not trimmed as a paragraph end, and never when it belongs to
			// a link-range paragraph.
			long locate = startOffset + length - 1;
			if (!LinkRangeUtil.isLRPara(document, locate)) {
				word.remove(locate, 1);
			}
			LinkUpdateTask.setBusy(false);
		}
		// Paragraph attributes are restored only when the special type is neither -48 nor 1.
		if (wpShapePreferences.getParaSpecialType(pas) != -48
				&& wpShapePreferences.getParaSpecialType(pas) != 1) {
			/**
			 * 恢复原段落属性
			 */
			document.setParagraphAttributes(startOffset, 1, pas);
		}
		if (wpShapePreferences.getParaSpecialType(las) != -48
				&& wpShapePreferences.getParaSpecialType(las) != 1) {
			long areaEnd = document.getAreaEndOffset(startOffset);
			document.setParagraphAttributes(areaEnd - 1L, 1L, las);
		}

		// The box's last character takes the selection's last leaf attributes, with autoshape,
		// field, revision, link, target, pinyin, bold, circled, united, comment-hidden and note
		// settings cleared.
		SimpleAttributeSet leafAttrs = laa;
		wpShapePreferences.setAutoshape(leafAttrs, -1);
		wpShapePreferences.setFieldHidden(leafAttrs, false);
		wpShapePreferences.setRevision(leafAttrs, null);
		wpShapePreferences.setHyperLink(leafAttrs, null);
		wpShapePreferences.setTarget(leafAttrs, 0);
		wpShapePreferences.setPinYin(leafAttrs, null);
		wpShapePreferences.setBold(leafAttrs, false);

		if (wpShapePreferences.getCircledCharStyle(leafAttrs) > 0) {
			leafAttrs.removeAttr(-282);
			leafAttrs.removeAttr(-292);
		}

		if (wpShapePreferences.isUnitedChar(leafAttrs)) {
			leafAttrs.removeAttr(-277);
			leafAttrs.removeAttr(111);
			leafAttrs.removeAttr(110);
			leafAttrs.removeAttr(-276);
		}

		if (wpShapePreferences.isCommentHidden(leafAttrs)) {
			leafAttrs.removeAttr(-141);
		}

		if (wpShapePreferences.getNoteType(leafAttrs) > 0 || wpShapePreferences.getNoteTextType(leafAttrs) > 0) {
			wpShapePreferences.setNoteTextType(leafAttrs, 0);
			wpShapePreferences.setNoteType(leafAttrs, 0);
			wpShapePreferences.setScriptType(leafAttrs, 0);
		}

		wpShapePreferences.setTextAdjustWidth(leafAttrs, (short)0);
		AttributeAdjuster.getInstance().adjust(leafAttrs, document);
		document.setLeafAttributes(obj.getRange().getEndOffset(document) - 1L, 1L, leafAttrs);
		document.setTrackRevisions(trackRevisions);
		obj.dolayout();

		LayoutHelper.layoutShape(fv, view);
		// This runs after the shape layout, so it uses the laid-out geometry. The int casts
		// truncate, e.g. 168.7 becomes 168.
		obj.resetSize((int)fv.getX(), (int)fv.getY(), (int)fv.getWidth(), (int)fv.getHeight(), word.getZoom());

		this.select(fv, true);
		this.synchronizeState(fv);
		ShapeSelectionEvent shapeSelectionEvent = ShapeSelectionEvent.obtain(view, fv);
		this.fireStateChangeEvent(shapeSelectionEvent);

		// This closes the compound edit begun by initActiveCompoundEdit, so undo reverts the whole
		// conversion as one step.
		word.fireUndoableEditUpdate("插入文本框");
		word.startViewEvent();
		word.getCaret().setFrozen(false);
		AttrApplier.refreshAfterEdit(word);
		return true;
	}
	
	@Override
    protected Edit ungroup(LayoutSettings model, FloatView shape, int index, FloatView[] shapes) {
    	if (this.getCurrentCanvas() != null) {
            return super.ungroup(model, shape, index, shapes);
        } else {
            return ((WPShapeModel)model).ungroup(model, shape, index, shapes);
        }
    }


}
