package emo.pg.ptext;

import app.doors.AttributeTable;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.undo.PageRangeUndo;
import emo.pg.undo.ParaRowUndo;
import emo.pg.undo.SlideAdjustEdit;
import emo.presentation.view.PresentationController;
import emo.resource.slide.PlaceholderStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.TextObject;
import app.wp.control.WPLayoutControl;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public final class PModelUtil {
    // 添加简单文本或段落后调整内容时，是否进行调整操作
    public static boolean needPasteAdjust = true;

    /**
     * type : 0 添加简单文本，1、2 添加段落
     * */
    public static Edit presentTextAdded(EditableObject obj, PresentationModel presentation, int index, int type, boolean bStopRecord) {
        STWord pane = presentation.clearElements().getOutlinePane();

        UndoManager undoMgr = pane.getUndoManager();
        // With bStopRecord set, the caller owns the edit collection, and null is returned instead
        // of a collected edit.
        if (!bStopRecord) {
            undoMgr.startCollectEdit(2);
        }
        pane.stopViewEvent();
        TextUtils2.beginUpdate(presentation);

        long pos;
        TextObject to = (TextObject) obj.getContentObject();
        long[] range = new long[2];
        Document2 doc = presentation.getDocument();
        TextUtils2.getSectionBounds(doc, index, range);
        doc.getUndoFlag();

        Paragraph leaf;
        ComposeElement sect, tSection;
        Paragraph para;
        ComposeElement elem;
        ClipItem clip;
        Document2 tdoc;
        long tLen, tPos;
        int startRow, endRow, nCnt;
        boolean bEnd = false;

        if (type == 0) {// 添加简单文本
            if (to.getEditorType() == 14) {
                tSection = to.getRange();
                clip = ClipBoard.createClipItem();
                tdoc = ContentTypeUtil.getInstance().getTextEditor(presentation.getDocument6(), to.getEditorType()).getDocument();
                // 复制文本到剪贴板
                tLen = tSection.getLength(tdoc);
                // 简单文本不能是空的
                if (tLen > 1) {
                    tdoc.copy(tSection.getStartOffset(tdoc), tLen, clip);
                    doc.paste(range[0], clip);
                    // 删除已复制的源文本
                    ((WPDocument) tdoc).deleteText(tSection.getStartOffset(tdoc), tLen - 1);
                    ((WPDocument) doc).deleteText(range[0] + tLen - 1, 1);
                } else {
                    // With an empty source, only its character and paragraph attribute IDs are
                    // carried over to the target position.
                    leaf = doc.getLeaf(range[0]);
                    tPos = tSection.getStartOffset(tdoc);
                    leaf.setAttrsID(tdoc.getLeaf(tPos).getAttrsID(), doc);
                    doc.getParagraph(range[0]).setAttrsID(tdoc.getParagraph(tPos).getAttrsID(), doc);
                }

                // Once the text is in the presentation document, the object edits it there (type
                // 10) through the section at the target position.
                to.setEditorType(10);
                to.setEditingRange((ComposeElement)doc.getSection(range[0]), null);
            }
        } else {// 添加段落
            if (type == 1) {
                pos = doc.getParagraph(range[0]).getEndOffset(doc);
                startRow = 0;
                nCnt = 1;
            } else {// type == 2
                if (doc.getUndoFlag())
                    doc.fireUndoableEditUpdate(new PageRangeUndo(obj, true));
                pos = range[1];
                tSection = (ComposeElement) doc.getSection(pos);
                // Marks a target section that runs to the end of the document; the row split below
                // depends on it.
                bEnd = pos == doc.getLength(0);
                para = doc.getParagraph(pos - 1);
                // One extra element index is skipped when the paragraph before the insertion point
                // has a level above 0.
                nCnt = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(para) > 0 ? 2 : 1;
                // The section's end row is taken before the paste, so the number of pasted rows
                // can be worked out afterwards.
                startRow = tSection.getEndParaRow(doc);
            }

            if (to.getEditorType() == 14) {
                tSection = to.getRange();
                tdoc = ContentTypeUtil.getInstance().getTextEditor(presentation.getDocument6(), to.getEditorType()).getDocument();

                // 复制文本到剪贴板
                elem = tSection;
                tLen = elem.getLength(tdoc);
                // A length of 1 means the source holds only its end mark. Nothing is pasted; the
                // update and edit collection begun above are closed and null is returned.
                if (tLen == 1) {// 没有内容时不添加
                    TextUtils2.endUpdate(presentation);
                    if (!bStopRecord) {
                        undoMgr.endCollectEdit(2);
                    }
                    return null;
                }
                clip = ClipBoard.createClipItem();
                tdoc.copy(elem.getStartOffset(tdoc), tLen, clip);
                // The flag is switched off only around this paste, so that the paste skips its
                // usual adjustment while the section rows are reworked below; it is switched back
                // on straight after.
                needPasteAdjust = false;
                doc.paste(pos, clip);
                needPasteAdjust = true;
                ((WPDocument) tdoc).deleteText(elem.getStartOffset(tdoc), tLen - 1);

                if (type == 2) {
                    ComposeElement section = (ComposeElement) doc.getSection(pos);
                    endRow = section.getEndParaRow(doc);
                    Paragraph tElem;
                    // When the target section ends at the end of the document, the old section is
                    // cut back to its pre-paste end row, and the pasted rows startRow..endRow
                    // become the new element.
                    if (bEnd) {
                        section.setEndParaRow(startRow);
                        tElem = WpTextUtils.createComposeElement(doc, to.getRange().getAttributes(), startRow, endRow);
                    } else {
                        int firstRow = section.getStartParaRow(doc);
                        // endRow - startRow is the number of rows the paste added. For example,
                        // with startRow 12, endRow 15 and firstRow 8, the section now starts at
                        // row 11 and the new element covers rows 8 to 11.
                        int newStartRow = endRow - startRow + firstRow;
                        section.setStartParaRow(newStartRow);
                        tElem = WpTextUtils.createComposeElement(doc, to.getRange().getAttributes(), firstRow, newStartRow);
                    }
                    sect = (ComposeElement) tElem;
                    int elemIndex = getElemIndex(presentation, index) + nCnt;
                    AuxSheetUtil.insertElements(doc, doc.getSysSheet(), presentation.getSelectionStart(), elemIndex, 0, new Object[]{sect});
                    if (doc.getUndoFlag()){
                        doc.fireUndoableEditUpdate(new ParaRowUndo(presentation, sect, elemIndex));
                    }
                } else
                    updateComposeElement(doc);

                to.setEditorType(10);
                to.setEditingRange((ComposeElement)doc.getSection(pos), null);
                to.setPgDefaultRange(elem);
            }

            // On the last page only that slide is adjusted. Otherwise the slide after index is
            // adjusted, and both slides are recorded for undo.
            if (index == presentation.getPage() - 1) {
                PModelUtil.adjustSlideDoc(index, presentation);

                if (doc.getUndoFlag())
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentation, index, false));
            } else {
                index++;
                PModelUtil.adjustSlideDoc(index, presentation);
                if (doc.getUndoFlag())
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentation, new int[]{index - 1, index}, false));
            }
        }

        PUtilities.setPaperSize(doc, obj);
        pane.startViewEvent();
        TextUtils2.endUpdate(presentation);


        if (bStopRecord)
            return null;
        return undoMgr.endCollectEdit(2);
    }

    /**
     * 处理常见母版文字中的数字 日期 文字等占位符
     *
     * @param doc  文字
     * @param group  占位符
     * @param position  插入文字的位置
     * @param type  域类型, 3 为页码
     * @return  文字的新位置
     *
     * */
    public static long processFCMasterField(Document2 doc, ShapeGroup2 group, long position,
                                            int type) {
        String replaceString;
        Paragraph para = doc.getLeaf(position);
        SlidePlaceholder holder;
        // In this mode the field shows fixed placeholder text rather than real values.
        if (group.getRow()) {
            switch (type){
                case 1:
                    replaceString = PlaceholderStrings.date1;
                    break;
                case 3:
                    replaceString = "<#>";
                    break;
                case 4:
                    replaceString = PlaceholderStrings.header1;
                    break;
                default:
                    replaceString = PlaceholderStrings.footer1;
                    break;
            }
        } else {
            switch (type){
                case 1:
                    if (group.getZoom() != 5) {
                        replaceString = group.getSelectionEnd();
                    } else {
                        holder = (SlidePlaceholder) group;
                        // For a slide placeholder, a field hidden by its layout is filled with a
                        // single space.
                        replaceString = (holder.getLayout() != null && holder.getLayout().isDateShown()) ? holder.getLayout().getDateText() : " ";
                    }
                    break;
                case 3:
                    replaceString = String.valueOf(group.getModel2().getStartNumber() + group.getOpenIndex());
                    break;
                case 4:
                    if (group.getZoom() != 5) {
                        replaceString = group.getWidth2();
                    } else {
                        holder = (SlidePlaceholder) group;
                        replaceString = (holder.getLayout() != null && holder.getLayout().isHeaderShown()) ? holder.getLayout().getHeaderText() : " ";
                    }
                    break;
                default:
                    if (group.getZoom() != 5) {
                        replaceString = group.getTool();
                    } else {
                        holder = (SlidePlaceholder) group;
                        replaceString = (holder.getLayout() != null && holder.getLayout().isFooterShown()) ? holder.getLayout().getFooterText() : " ";
                    }
                    break;
            }
        }
        // An empty value becomes one space, so the field always inserts at least one character.
        if (replaceString != null && replaceString.length() == 0) {
            replaceString = " ";
        }
        doc.insertString(position, replaceString, para.getAttributes());
        // Returns the offset just after the inserted text, where the caller continues.
        return  position + replaceString.length();
    }

    // 移除对象中相关体元素
    public static Edit removeOutlineBody(PresentationModel presentation, EditableObject obj) {
        if (presentation == null || obj == null || !(obj.getContentObject() instanceof TextObject))
            return null;

        TextObject to = (TextObject) obj.getContentObject();
        // Text already moved into the object's own editor (type 14) is left alone.
        if (to.getEditorType() == 14)
            return null;
        STWord pane = presentation.clearElements().getOutlinePane();
        pane.stopViewEvent();
        UndoManager undoMgr = pane.getUndoManager();
        undoMgr.startCollectEdit(2);
        ComposeElement element = to.getRange();
        initRange(presentation.getDocument6(), obj, ((Slide) obj.getDataModel()).isAutoFitWidth());
        Document2 doc = presentation.getDocument();
        long startPos = element.getStartOffset(doc);
        long endPos = element.getEndOffset(doc);
        ClipItem clip = ClipBoard.createClipItem();
        long length = endPos - startPos;
        doc.copy(startPos, length, clip);
        Document2 edoc = to.getEWord().getDocument();
        ComposeElement eElement = to.getRange();
        edoc.paste(eElement.getStartOffset(edoc), clip);
        edoc.remove(eElement.getEndOffset(doc) - 2, 1);
        LayoutUpdater.update(obj, presentation.getSpanX().getView());
        ((WPDocument)doc).deleteText(startPos, length);
        boolean undoFlag = doc.getUndoFlag();
        if (undoFlag)
            doc.fireUndoableEditUpdate(new PageRangeUndo(obj, false));
        presentation.clearElements().getOutlinePane().startViewEvent();
        return undoMgr.endCollectEdit(2);
    }


    /**
     * 设置连续格式刷属性, 包括文本属性和段落属性。
     *
     * */
    public static void setDocFormatPainter(STWord textWord, AttributeSet2[][] formatPainterAttrs,
                                           long startPos, long endPos) {
        if (formatPainterAttrs == null)
            return;
        Document2 doc = textWord.getDocument();

        // 格式刷来源文档与当前文档的属性表不同时, 将属性索引转换到当前文档的属性表中
        Document2 tDoc = WPLayoutControl.getDocument();
        // Attribute indexes only mean something inside their own table. Painter attributes taken
        // from a document with another owner are remapped into this document's table before use.
        // Entry 0 holds character attributes and entry 1 paragraph attributes.
        if (tDoc != null && tDoc.getSysSheet() != null && tDoc.getSysSheet().getOwner() != doc.getSysSheet().getOwner()){
            AttributeTable oldPool = tDoc.getSysSheet().getOwner().getAttributeTable();
            AttributeTable newPool = doc.getSysSheet().getOwner().getAttributeTable();
            for (int i = 0; i < formatPainterAttrs.length; i++) {
                if (formatPainterAttrs[i] == null)
                    continue;
                AttributeSet2 attr0 = formatPainterAttrs[i][0];
                if (attr0 != null){
                    int oldIndex = oldPool.getIndex(attr0.getAttributes(null), 268435470);
                    int newIndex = AttributeTable.convertIndex(oldPool, newPool, 268435470, oldIndex,
                            tDoc.getSysSheet().getId(), doc.getSysSheet().getId());
                    short[] newAttr = newPool.getAttrs(268435470, newIndex);
                    formatPainterAttrs[i][0] = new SimpleAttributeSet(newAttr);
                }

                AttributeSet2 attr1 = formatPainterAttrs[i][1];
                if (attr1 != null){
                    int oldIndex = oldPool.getIndex(attr1.getAttributes(null), 268435470);
                    int newIndex = AttributeTable.convertIndex(oldPool, newPool, 268435470, oldIndex,
                            tDoc.getSysSheet().getId(), doc.getSysSheet().getId());
                    short[] newAttr = newPool.getAttrs(268435470, newIndex);
                    formatPainterAttrs[i][1] = new SimpleAttributeSet(newAttr);

                }
            }
        }

        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph para = doc.getParagraph(startPos);
        boolean paraSingle = false; // 是否只应用到一个段落
        // In content type 10, a start paragraph at level 0 limits painting to that single
        // paragraph.
        if (doc.getContentType() == 10 && asm.getParaLevel(para.getAttributes()) == 0){
            paraSingle = true;
        }

        int defaultLevel = 0;
        // defaultLevel is the first level that has painter attributes; it stays 0 if none do. The
        // array must hold at least nine levels.
        for (int i = 0;i < 9;i++) {
            if (formatPainterAttrs[i] != null) {
                defaultLevel = i;
                break;
            }
        }

        long tPos = doc.getAreaEndOffset(startPos);
        int startLevel = getLowestLevel(doc, startPos, endPos);

        SimpleAttributeSet tmpOriAttrs = new SimpleAttributeSet(new short[]{-9, 0, 0});
        // pos <= endPos lets a bare caret (startPos == endPos) still reach its paragraph. The step
        // always moves to the end of the current paragraph, whatever the inner loop left in pos.
        for (long pos = startPos; pos <= endPos && pos < tPos; pos = para.getEndOffset(doc)) {
            para = doc.getParagraph(pos);
            if (para == null)
                break;

            int level = asm.getParaLevel(para.getAttributes());

            // 计算新段落等级
            if (doc.getContentType() == 8) {
                if (level < defaultLevel)
                    level = defaultLevel;
            } else {
                // Levels are shifted relative to the lowest level in the range. For example, with
                // startLevel 1 and defaultLevel 2, a level 3 paragraph takes the level 4
                // attributes.
                level = level - startLevel + defaultLevel;
            }
            if (level <= 8){
                if (level < 0)
                    level = 0;
            } else {
                level = 8;
            }
            AttributeSet2[] tmpAttrs = formatPainterAttrs[level];
            if (tmpAttrs == null){
                // A missing level falls back to the nearest lower level that has attributes,
                // stopping at defaultLevel.
                while (level >= defaultLevel){
                    tmpAttrs = formatPainterAttrs[level];
                    if (tmpAttrs != null)
                        break;
                    level--;
                }
            }
            if (tmpAttrs != null) {
                // Paragraph attributes are applied only when the selection reaches the paragraph
                // end mark, covers the whole paragraph, or is a bare caret.
                if (endPos >= para.getEndOffset(doc)|| (startPos <= para.getStartOffset(doc) && endPos >= para.getEndOffset(doc) - 1)  // 段落末尾换行符
                        || startPos == endPos) { // 只有起始光标时
                    if (tmpAttrs[1] != null) {
                        SimpleAttributeSet tmpAttrs2 = new SimpleAttributeSet((short[]) tmpAttrs[1].getAttributes(doc).clone());
                        // The target paragraph keeps its own based style; only the painter
                        // attributes are taken over.
                        asm.setBasedStyle(tmpAttrs2, asm.getBasedStyle(para.getAttributes()));
                        doc.setParagraphAttributes(para.getStartOffset(doc), 1, tmpAttrs2);
                    }
                }
                pos = Math.max(startPos, para.getStartOffset(doc));
                while (pos < para.getEndOffset(doc) && pos < endPos) {
                    AttributeSet2 leafAttrs;
                    SimpleAttributeSet newAttrs;
                    leafAttrs = doc.getLeaf(pos).getAttributes();

                    long leafEnd = doc.getLeafEndOffset(pos);
                    long leafStart = doc.getLeafStartOffset(pos);
                    newAttrs = new SimpleAttributeSet(
                            (short[])tmpAttrs[0].getAttributes(doc).clone());
                    leaveSpecialAttributes(asm, newAttrs, leafAttrs);
                    long tempStart = Math.max(startPos, leafStart);
                    long tempLen = Math.min(endPos, leafEnd) - tempStart;
                    // 选择范围到达段落末尾时, 包含段落结束符
                    if ((leafEnd >= endPos) && (endPos == para.getEndOffset(doc) - 1))
                        tempLen += 1;
                    doc.setLeafAttributes(tempStart, tempLen, tmpOriAttrs);
                    doc.setLeafAttributes(tempStart, tempLen, newAttrs);

                    pos = leafEnd;
                }

            }
            if (paraSingle) {
                break;
            }
        }
    }

    /**
     * 替换页眉页脚
     *
     * @param document  替换页眉页脚的文字来源
     * @param element  被替换页眉页脚的文字
     * @param objText  用来替换的页眉页脚的内容, 按域类型排列
     * @return  是否替换成功
     * */
    public static boolean replaceHeaderFooter(Document2 document, ComposeElement element, String[] objText) {
        boolean bReplaced = false;
        ElementCursor cursor = document.getParagraphPath(element.getStartOffset(document)), oldCursor = cursor;
        while (cursor != null) {
            Paragraph para = cursor.getElement();
            long paraEnd = para.getEndOffset(document);

            long paraStart = para.getStartOffset(document);
            long length, leafEnd = paraEnd, leafStart;
            // Leaves are walked from the paragraph end backwards. Each edit then only shifts
            // offsets after leafEnd, and leaves still to be visited lie before it.
            while (leafEnd > paraStart) {
                Paragraph leaf = document.getLeaf(leafEnd - 1);
                int type = ((AttributeStyleManager) document.getAttributeStyleManager()).getPGFieldType(leaf.getAttributes());
                length = leaf.getLength(document);
                leafStart = document.getLeafStartOffset(leafEnd - 1);
                leafEnd = leafStart;
                // 页眉页脚域类型为1到4
                if (type < 1 || type > 4)
                    continue;

                // 保证不删除段落末尾的结束符
                if (leafEnd + length == paraEnd)
                    length--;
                if (length <= 0)
                    continue;

                // objText is indexed by field type minus one, so it needs at least four entries.
                String text = objText[type - 1];
                if (text != null && text.length() != 0) {
                    // The new text is inserted right after the field run, using that run's
                    // attributes, before the old run is removed. The replacement therefore keeps
                    // the field formatting. A null or empty entry just deletes the field text.
                    document.insertString(leafEnd + length, text, leaf.getAttributes());
                }
                document.remove(leafEnd, length);
                bReplaced = true;
            }

            if (para.getEndOffset(document) >= element.getEndOffset(document))
                break;
            cursor = cursor.next();
            if (cursor != null)
                oldCursor = cursor;
        }

        ElementCursor.recycle(oldCursor);
        return bReplaced;
    }

    public static void setAllExpand(Document2 document, boolean isExpand) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        AttributeTable attrTab = AuxSheetUtil.getAttributeTable(document);
        int poolId = document.getSysSheet().getId();
        AttributeStyleManager asm = (AttributeStyleManager)document.getAttributeStyleManager();
        asm.setParaCollapse(attrs, isExpand);
        long pos1 = 0, pos2 = document.getAreaEndOffset(pos1);
        Paragraph para;
        int oldAttrs, newAttrs;
        while (pos1 < pos2) {
            para = document.getParagraph(pos1);
            if (para == null){
                break;
            }
            oldAttrs = para.getAttrsID();

            // The attribute table is told about the old ID before the paragraph switches, and
            // about the new ID after.
            attrTab.replaceInt(-1, -1, -1, 268435469, oldAttrs, poolId);
            newAttrs = asm.addAttrToElement(para, null, attrs);
            para.setAttrsID(newAttrs, document);
            attrTab.replaceInt(-1, -1, -1, 268435469, newAttrs, poolId);
            pos1 = para.getEndOffset(document);
            asm.resetAttrMemory();
        }

        WPDocument doc = (WPDocument)document;
        // A single change event covers the whole area, sent once after every paragraph is updated.
        doc.fireChangedUpdate(doc.createSpecialEvent(document, 0, pos2 - 0, 32,0));
    }

    /**
     *  设置正文段落的索引
     *
     * */
    public static Edit setBodyIndex(EditableObject object, int index) {
        if (object == null || object.getObjectType() != 7)
            return null;

        TextObject to = (TextObject) object.getContentObject();
        ComposeElement element = to.getRange();
        STWord sword;
        Document2 document;
        // In type 10 the text lives in the presentation text word; otherwise it lives in the
        // object's own editor.
        if (to.getEditorType() == 10) {
            sword = ColorHelper.getPresentation(object.getContainer()).getTextWord();
        } else{
            sword = to.getEWord();
        }

        document = sword.getDocument();
        UndoManager undoMgr = sword.getUndoManager();
        undoMgr.startCollectEdit(2);
        SimpleAttributeSet sas = new SimpleAttributeSet();
        ((AttributeStyleManager) document.getAttributeStyleManager()).setParaBodyIndex(sas, index);

        WPDocument docWP = (WPDocument)document;
        // Only the first paragraph of the range gets the new body index.
        docWP.applyParagraphAttributes(element.getStartOffset(document), 1, sas);
        return undoMgr.endCollectEdit(2);
    }
    private static void removeSpecialAttributes(SimpleAttributeSet attrs) {
        attrs.removeAttr(-328);
        attrs.removeAttr(-272);
        attrs.removeAttr(-329);
        attrs.removeAttr(32726);
        attrs.removeAttr(32727);
        attrs.removeAttr(-277);
        attrs.removeAttr(127);
        attrs.removeAttr(111);
        attrs.removeAttr(110);
        attrs.removeAttr(-275);
        attrs.removeAttr(-274);
        attrs.removeAttr(-278);
        attrs.removeAttr(152);
        attrs.removeAttr(-282);
        attrs.removeAttr(16369);
        attrs.removeAttr(16370);
        attrs.removeAttr(-141);
        attrs.removeAttr(-487);
        attrs.removeAttr(-488);
        attrs.removeAttr(-489);
    }

    public static void secedeDoBody(Document2 document, long offset) {
        PresentationModel presentation = (PresentationModel) ColorHelper.getSheetFromDocument(document);
        ArrayList list = document.getTrackerState();
        // 只在跟踪状态中恰有一条记录时处理
        if (list == null || list.size() != 1)
            return;

        ComposeElement element = (ComposeElement) document.getSection(offset);
        int pos = getElemCol(presentation, element);
        document.fireUndoableEditUpdate(new ParaRowUndo(presentation, element, pos));
        document.fireUndoableEditUpdate(new SlideAdjustEdit(presentation, ((Integer)list.get(0)).intValue(), false));

        list.clear();
        // Queued last, so undoing or redoing this group also ends text editing on the view.
        document.fireUndoableEditUpdate(new StopEdit(presentation.getSpanX()));
    }

    // 停止编辑文本
    private static class StopEdit extends PasteResult {
        private PresentationController pm;

        public StopEdit(PresentationController pm) {
            this.pm = pm;
        }

        private void stop() {
            if (pm != null && pm.getView() != null) {
                ViewController vControl = pm.getView();
                EditableObject eObject = vControl.getEditObject();
                if (eObject != null && ColorHelper.isTextType(eObject.getEditType())) {
                    vControl.stopEdit();
                }
            }
        }

        @Override
        public void clear() {
            this.pm = null;
        }

        /**
         * Undo and redo both only end any active text edit. After clear they do nothing.
         */
        @Override
        public boolean redo() {
            stop();
            return true;
        }

        @Override
        public boolean undo() {
            stop();
            return true;
        }
    }
}
