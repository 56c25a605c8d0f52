/*
 * Adapts a root range model to the outline text of a presentation. The constructor reads a base
 * row and a paragraph row from the presentation model, and the offset-to-row lookups are measured
 * from those rows. initDocument gives an empty outline a single paragraph holding only a carriage
 * return. replace deletes and inserts text by rules that depend on whether the first affected
 * paragraph is at level 0, then adjusts every slide the document's tracker has recorded and fires
 * an undoable edit for each. updateComposeElement shifts element rows when an edit changes the
 * number of child elements.
 */
package emo.pg.ptext;

import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import app.doors.DoorsRecord;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.pg.model.PresentationModel;
import emo.pg.undo.SlideAdjustEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipItem;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.RootRangeModel;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public final class POElemIterator extends RootRangeModel {

    /**
     * Base row read once from the presentation model's selection start; every value from
     * getRangeRow is counted from it.
     */
    private int outlineRow;
    /**
     * Read once in the constructor and returned for every offset by getDocParaStartRow.
     */
    private int outlineParaRow;
    
    public POElemIterator(Document2 doc) {
        super(doc);
        PresentationModel pModel = (PresentationModel) ColorHelper.getModel(doc);
        outlineRow = pModel.getSelectionStart();
        outlineParaRow = pModel.getOutlineWidth();
        resetRangeStartRow(outlineRow);
    }
    
    /**
     * 获取一个段落行在文档段落属性表中的位置。
     */
    @Override
    public int getDocParaStartRow(long offset) {
        // The offset is ignored, so all offsets map to the same paragraph row.
        return outlineParaRow;
    }
    
    @Override
    public int getRangeRow(long offset) {
        // The high bits of the offset give the row relative to the base; with outlineRow 10 and
        // high bits 2 the result is row 12.
        int rowOffset = WpTextUtils.getHighBits(offset);
        return outlineRow + rowOffset;
    }

    @Override
    public void initDocument() {
        DoorsRecord sheet = doc.getSysSheet();
        doc.getHandler(3);
        doc.getHandler(5);
        int paraStart = getDocParaStartRow(0);
        // 先判断文档是否为空(没有内容)
        if (sheet.getCell(paraStart, 1) != null) {
            return;
        }

        int textStart = getRangeRow(0);
        DoorsRecord attributeSheet = getParagraphSheet(0);
        DoorsRecord composeElementSheet = getParagraphSheet(0);
        // 往属性表和辅助表中加入一个结尾符。
        Paragraph xmlPara = ElementFactory.createElementFromSource(doc, null, paraStart, paraStart + 1);
        AuxSheetUtil.setElement(doc, composeElementSheet, textStart, 0, xmlPara);
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        xmlPara = WpTextUtils.createParagraph(doc, simpleAttributeSet, 0, 1);
        AuxSheetUtil.setElement(doc, attributeSheet, paraStart, 0, xmlPara);
        xmlPara = ElementFactory.createTextElement(doc, null, new char[]{'\r' });
        AuxSheetUtil.setElement(doc, attributeSheet, paraStart, 1, xmlPara);
    }


    @Override
    public boolean isCopySection(long start, long end) {
        return false;
    }

    @Override
    public boolean isRemoveJoinPre(long start, long length, DocumentEvent evt, short actionType) {
        // Only action type 111 gets the level check; every other action returns true.
        if (actionType != 111) {
            return true;
        }
        Paragraph para = doc.getParagraph(start);
        if (start == 0) {
            return true;
        } else if (para.getStartOffset(doc) == start) {
            if (doc.getAttributeStyleManager().getParaLevel(para) == 0
                    || doc.getAttributeStyleManager().getParaLevel(doc.getParagraph(start + length)) == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void prevPaste(long offset, ClipItem item) {
    }
	
    @Override
	public void postPaste(long offset, ClipItem item) {
	}

    @Override
    public void removeSection(long start, long end) {
        TextUtils2.removeSections(doc, start, end);
    }

    @Override
    public void replace(long start, long length, String str, AttributeSet2 a) {
        WPDocument wpDoc = (WPDocument) doc;
        ArrayList<Integer> slideList = null;
        // When removeSlide returns false, nothing is deleted or inserted.
        if (!POutlineAccess.removeSlide(wpDoc, start, length, str)) {
            return;
        }
        Paragraph para = wpDoc.getParagraph(start);
        if (wpDoc.getAttributeStyleManager().getParaLevel(para.getAttributes()) == 0) {
            if (start == para.getStartOffset(doc)) {
                long paraEnd = para.getEndOffset(doc);
                long end = start + length;
                // Example: first paragraph 0..5, start 0, length 12, and a paragraph ends at 12.
                // Offsets 5..12 are removed first, then 4 characters from 0, leaving the old
                // carriage return at offset 0 before str is inserted.
                if (end > paraEnd && end == wpDoc.getParagraph(end - 1).getEndOffset(doc)) {
                    wpDoc.removeRange(paraEnd, end - paraEnd);
                    wpDoc.removeRange(start, paraEnd - start - 1);
                    if (str != "\n" && str != "\r") {
                        wpDoc.insertText(start, str, a);
                    }
                } else if (end != paraEnd) {
                    // 删除以回车结尾的起始段落，不删除回车。
                    if (end == wpDoc.getParagraph(end - 1).getEndOffset(doc)) {
                        length--;
                    }
                    if (length > 0) {
                        wpDoc.removeRange(start, length);
                    }

                    // Slides recorded during the removal are adjusted before the insertion. The
                    // list is cleared so the final pass only sees slides recorded afterwards.
                    slideList = wpDoc.getTrackerState();
                    if (slideList != null) {
                        PresentationModel pModel = (PresentationModel) ColorHelper.getModel(wpDoc);
                        for (Integer slideIdx : slideList) {
                            PModelUtil.adjustSlideDoc(slideIdx, pModel);
                            wpDoc.fireUndoableEditUpdate(new SlideAdjustEdit(pModel, slideIdx, false));
                        }
                        slideList.clear();
                    }
                    wpDoc.insertString(start, str, a);
                } else {
                	// The range ends exactly at the first paragraph's end, so its last character
                	// is kept. A lone line-break string is not inserted.
                	length--;
					if (length > 0) {
						wpDoc.removeRange(start, length);
					}

					if (str != "\n" && str != "\r") {
						wpDoc.insertText(start, str, a);
					}
                }
            } else {
            	// 删除范围（保留段落结尾的回车）后插入。
                long end = start + length;
                // Example: start 3, length 4, and the paragraph ends at 7. length becomes 3,
                // offsets 3..5 are removed, and the carriage return at 6 stays.
                if (end == wpDoc.getParagraph(end - 1).getEndOffset(doc)) {
                    length--;
                }
                if (length > 0) {
                    wpDoc.removeRange(start, length);
                }

                slideList = wpDoc.getTrackerState();
                if (slideList != null) {
                    PresentationModel pModel = (PresentationModel) ColorHelper.getModel(wpDoc);
                    for (Integer slideIdx : slideList) {
                        PModelUtil.adjustSlideDoc(slideIdx, pModel);
                        wpDoc.fireUndoableEditUpdate(new SlideAdjustEdit(pModel, slideIdx, false));
                    }
                    slideList.clear();
                }
                wpDoc.insertString(start, str, a);
            }
        } else {
        	// 删除范围（保留段落结尾的回车）后插入。
            long end = start + length;
            if (end == wpDoc.getParagraph(end - 1).getEndOffset(doc)) {
                length--;
            }
            if (length > 0) {
                wpDoc.removeRange(start, length);
            }

            slideList = wpDoc.getTrackerState();
            if (slideList != null) {
                PresentationModel pModel = (PresentationModel) ColorHelper.getModel(wpDoc);
                for (Integer slideIdx : slideList) {
                    PModelUtil.adjustSlideDoc(slideIdx, pModel);
                    wpDoc.fireUndoableEditUpdate(new SlideAdjustEdit(pModel, slideIdx, false));
                }
                slideList.clear();
            }
            wpDoc.insertString(start, str, a);
        }
        // This last pass covers slides recorded by the insertion, or by the level-0 branches that
        // do no earlier pass.
        slideList = wpDoc.getTrackerState();
        if (slideList != null) {
            PresentationModel pModel = (PresentationModel) ColorHelper.getModel(wpDoc);
            for (Integer slideIdx : slideList) {
                PModelUtil.adjustSlideDoc(slideIdx, pModel);
                wpDoc.fireUndoableEditUpdate(new SlideAdjustEdit(pModel, slideIdx, false));
            }
            slideList.clear();
        }
    }

    @Override
    public void updateComposeElement(DocumentEvent event, ComposeElement elem) {
        NodeInfo info = event.getNodeInfo();
        // Without node info the edit changed no element structure, so no rows move.
        if (info == null) {
            return;
        }
        long offset = event.getOffset();
        int start = info.getStartIndex();
        // Rows to shift equal spans minus children; 3 spans replacing 1 child gives 2.
        int delta = info.getSpans().length - info.getChildren().length;

        if (elem != null) {
            // A given compose element's paragraph row replaces the node info's start index when
            // locating the end column.
            start = elem.getStartParaRow(doc);
        }

        if (delta != 0) {
            int startRow = this.outlineRow;
            int endRow = ElementFactory.findColumnByParaRow(doc, start, offset);
            // Rows from the outline base up to the column found for the edited paragraph move by
            // delta. The auxiliary sheet's text object is then saved.
            ElementFactory.shiftElementRows(doc, startRow, endRow, delta, false);
            PUtilities.instantSaveTextObject(doc.getAuxSheet());
        }
    }
}
