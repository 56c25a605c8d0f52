package emo.pg.ptext;

import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.undo.LayoutEdit;
import emo.pg.undo.ParaRowUndo;
import emo.pg.undo.StateUndoEdit;
import emo.presentation.view.PresentationController;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.undo.TextEditRecord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.paste.LinkOptions;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.layout.FlowRootView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public final class PModelUtil {


 /* 备注窗口打开后与播放窗口切换，该过程备注有新输入时更新*/
    public static void setNoteForDialog(Document2 doc, Slide currentSlide) {
        PresentationModel psi = currentSlide.getPresentation();
        STWord sTWord = TextUtils2.getWordOf(psi);
        Document2 activeDoc = doc;
        long from = 0;
        long to = activeDoc.getLength(from);
        if (to == 1) {
            if (currentSlide.getTextStyle()) {
                return;
            }
        }
        ComposeElement elem = currentSlide.getComposeElement();
        Document2 noteDoc = sTWord.getDocument();
        boolean usedInPlay = psi.getPaneManager().getCurrentFocusView() == 9 ? true : false;
        CompoundEdit tre;
        if (usedInPlay) {
            noteDoc = ContentTypeUtil.getInstance().getTextEditor(psi.getDocument6(), 14).getDocument();
            if (currentSlide.isHidden3() != null) {
                EditableObject obj = currentSlide.isHidden3()
                        .getShapeAt(12);
                tre = new LayoutEdit(psi, obj);
            } else {
                tre = TextEditRecord.obtain(sTWord);
            }
        } else {
            tre = TextEditRecord.obtain(sTWord);
        }
        from = elem.getStartOffset(noteDoc);
        long to2 = elem.getEndOffset(noteDoc);
        if (to == 1) {
            if(psi.getPaneManager().getCurrentFocusView() != 3) {
                ((WPDocument) noteDoc).insertText(to2 - 1,
                        SlidePromptStrings.addNotesPrompt, sTWord.getInputAttributes());
            }
            sTWord.fireActiveCompoundEdit(tre);
            if (noteDoc.getUndoFlag()) {
                // 设置提示信息可编辑或不可编辑的Undo/Redo动作信息
                StateUndoEdit undo = new StateUndoEdit(currentSlide, false, to2 - 1);
                noteDoc.fireUndoableEditUpdate(undo);
            }
            currentSlide.setHidden2(true);
            // 删除备注部分所有内容
            ((WPDocument) noteDoc).deleteRange(from, to2 - from - 1);
        } else {
            String s = doc.getTextString(0, to - 1);
            String s2 = noteDoc.getTextString(from, to2 - 1 - from);
            if (s.equals(s2)) {
                return;
            }
            // 先删除备注部分所有内容
            if (currentSlide.getTextStyle()) {
                ((WPDocument) noteDoc).deleteRange(from, to2 - from - 1);
            }
            sTWord.fireActiveCompoundEdit(tre);
            if (currentSlide.getTextStyle() && noteDoc.getUndoFlag()) {
                // 设置提示信息可编辑或不可编辑的Undo/Redo动作信息
                StateUndoEdit undo = new StateUndoEdit(currentSlide, true, from);
                noteDoc.fireUndoableEditUpdate(undo);
            }
            AttributeSet2 atts = sTWord.getInputAttrManager().getAttributeSetAt(
                    from);
            // 写入新的备注文本
            ((WPDocument) noteDoc).insertText(from, s, atts);
            if (!currentSlide.getTextStyle()) {
                // 删除原备注内容
                ((WPDocument) noteDoc).deleteRange(from + s.length(), to2 - from - 1);
            }
            currentSlide.setHidden2(false);
        }
        if (usedInPlay) {
            // 放映状态下刷新备注视图
            int index = psi.indexOfSlide(currentSlide);
            SlidePlaceholder ph = psi.getPlaceholder(index);
            if (ph != null) {
                EditableObject noteObj = ph.getShapeAt(12);
                if (noteObj != null) {
                    TextObject dEObj = (TextObject) noteObj.getContentObject();
                    FlowRootView cell = dEObj.getView();
                    cell.refreshView();
                }
            }
        } else {
            // PG制作环境下对于备注窗口内容修改
            if (psi.compact() == currentSlide) {
                PUtilities.updateNote(TextUtils2.getWordOf(psi), elem);
                if(psi.getPaneManager().getCurrentFocusView() == 3) {
                    psi.getPaneManager().getNotePane().fireStatusEvent();
                }
            }
        }
        sTWord.fireUndoableEditUpdate("演讲者备注");
    }

    /* 设置textObject的shapestyle*/
    public static void setPGShapeStyle(TextObject activeObj) {
        Document2 doc = ContentTypeUtil.getInstance()
                .getTextEditor(activeObj.getCellObjectSheet(), activeObj.getEditorType()).getDocument();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        PresentationModel psi = (PresentationModel) ColorHelper.getSheetFromDocument(doc);
        int styleId = psi.getStyleSheet().getStyleIndex("SHAPE" + String.valueOf(1), null);
        AttributeStyleManager asm = (AttributeStyleManager) (doc.getAttributeStyleManager());
        asm.setBasedStyle(attr, styleId);
        long start = activeObj.getRange().getStartOffset(doc);
        doc.setParagraphAttributes(start, 1, attr);
        FlowRootView view = activeObj.getView();
        view.updateDocument(doc);
        activeObj.dolayout();
        view.updateDocument(doc);
    }
    /**
     * 先清空，再设置格式
     * @param doc 文档
     * @param start 起始位置
     * @param len 长度
     * @param a 属性
     */
    public static void setParaAttributeReplace(Document2 doc, long start, long len, SimpleAttributeSet a) {
        SimpleAttributeSet remove = new SimpleAttributeSet(new short[]{-313, 0, 0});
        WPDocument wpdoc = (WPDocument) doc;
        wpdoc.applyParagraphAttributes(start, len, remove);
        wpdoc.applyParagraphAttributes(start, len, a);
    }
    /**设置合成元素色系索引
     * @param elem 合成元素对象
     * @param CSIndex 色系索引 
     * @param doc 文档
     * */
    public static void setSFColorSchemeIndex(ComposeElement elem, int CSIndex, Document2 doc) {
        SimpleAttributeSet newAttr = new SimpleAttributeSet();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        asm.setFontColorScheme(newAttr, CSIndex);
        int attrsID = asm.addAttrToElement(elem, null, newAttr);
        asm.resetAttrMemory();
        elem.setAttrsID(attrsID, doc);
    }

    /* 设置选中区段的展开收缩*/
    public static void setSelectExpand(Document2 doc, long start, long end, int look) {
        int startIdx = TextUtils2.getSectionIndexFor(doc, start);
        int endIdx = TextUtils2.getSectionIndexAt(doc, end, end >
                start);
        PresentationModel psi = (PresentationModel) ColorHelper.getSheetFromDocument(doc);
        for (int i = startIdx; i <= endIdx; i++) {
            setSlideExpand(psi, i, look);
        }
        long[] shadow = { 0, 0 };
        TextUtils2.getSectionBounds(doc, startIdx, shadow);
        WPDocument wpdoc = (WPDocument) doc;
        wpdoc.fireChangedUpdate(wpdoc.createSpecialEvent(doc, shadow[0], doc.getAreaEndOffset(start) - shadow[0], 32, 0));
    }

    /**
     * 设置区段展开模式属性
     *
     * @param psi 演示文稿模型
     * @param slideIdx 幻灯片索引
     * @param expandLook 展开收缩制式：0，收缩；1，完全展开；2，反向展开/收缩
     */
    public static void setSlideExpand(PresentationModel psi, int slideIdx, int expandLook) {
        long[] shadow = { 0, 0 };
        Document2 doc = psi.getViewPort();
        doc.getSysSheet().setUpdating(true);
        TextUtils2.getSectionBounds(doc, slideIdx, shadow);
        Paragraph p = doc.getParagraph(shadow[0]);
        boolean bLooksTight = true;
        if (expandLook == 2) {
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            bLooksTight = asm.isParaCollapse(p.getAttributes()) ? false : true;
        } else {
            bLooksTight = expandLook == 1 ? false : true;
        }
        // 为区内各段落设置展开收缩属性
        SimpleAttributeSet newAttr = new SimpleAttributeSet();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        asm.setParaCollapse(newAttr, bLooksTight);
        AttributeTable table = AuxSheetUtil.getAttributeTable(doc);
        int sIdx = doc.getSysSheet().getSheetIndex();

        for (long idx = shadow[0]; idx < shadow[1]; idx = p.getEndOffset(doc)) {
            p = doc.getParagraph(idx);
            table.replaceInt(-1, -1, -1, 268435469, p.getAttrsID(), sIdx);
            int attrsID = asm.addAttrToElement(p, null, newAttr);
            p.setAttrsID(attrsID, doc);
            table.replaceInt(-1, -1, -1, 268435469, attrsID, sIdx);
            asm.resetAttrMemory();
        }
        psi.setModified(true);
        doc.getSysSheet().setUpdating(false);
    }
   
    /**
     * 增加新幻灯片，更新大纲视图
     *
     * @param spm 演示文稿模型
     * @param slide 幻灯片
     * @param sliderPos 幻灯片位置
     */
    public static void slideAdded (PresentationModel spm, Slide slide, int sliderPos) {
        if (spm.getPage() == 1) {
            return;
        }
        STWord sTWord = spm.getPaneManager().getOutlinePane();
        sTWord.initActiveCompoundEdit();
        Document2 doc = spm.getViewPort();
        long index = 0;
        // 查询插入位置
        if (sliderPos > 0) {
            long shadow[] = { 0, 0 };
            TextUtils2.getSectionBounds(doc,
                    sliderPos - 1, shadow);
            index = shadow[1];
        }
        TextUtils2.logoutSynchronize(spm);
        sTWord.stopViewEvent();
        // 插入标题并设置属性
        ((WPDocument) doc).insertText(index, "\r", sTWord.getInputAttributes());
        SimpleAttributeSet attr = new SimpleAttributeSet();
        int styleId = spm.getStyleSheet().getStyleIndex(
                "SLIDE" + String.valueOf(0), slide.isAutoFitWidth());
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        asm.setBasedStyle(attr, styleId);
        setParaAttributeReplace(doc, index, 1, attr);
        ComposeElement elem = (ComposeElement) doc.getSection(index);
        ParaRowUndo actEdit;
        if (elem.getEndOffset(doc) - 1 == index) {
            int row = elem.getEndParaRow(doc);
            elem.setEndParaRow(row - 1);
            int col = getElemCol(spm, elem) + 1;
            ComposeElement p = (ComposeElement) WpTextUtils.createElementInRange(doc, null, row - 1, row);
            AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), spm.getSelectionStart(), col, 0, new Object[] { p });
            actEdit = new ParaRowUndo(spm, p, col);
        } else {
            int row = elem.getStartParaRow(doc);
            elem.setStartParaRow(row + 1);
            int col = getElemCol(spm, elem);
            ComposeElement p = (ComposeElement) WpTextUtils.createElementInRange(doc, null, row, row + 1);
            AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), spm.getSelectionStart(), col, 0, new Object[] { p });
            actEdit = new ParaRowUndo(spm, p, col);
        }
        doc.fireUndoableEditUpdate(actEdit);

        sTWord.startViewEvent();
        TextUtils2.loginSynchronize(spm);

        EditableObject shape0 = slide.getFirstShape();
        if (shape0 != null) {
            presentTextAdded (shape0, spm, sliderPos, 0, true);
        }
        EditableObject shape1 = slide.getSecondShape();
        if (shape1 != null) {
            presentTextAdded (shape1, spm, sliderPos, 1, true);
        }
        EditableObject shape2 = slide.getThirdShape();
        if (shape2 != shape1 && shape2 != null) {
            presentTextAdded (shape2, spm, sliderPos, 2, true);
        }
    }

    /**
     * 文本发生变化，更新合成元素.
     *
     * @param doc 文档
     */
    public static void updateComposeElement(Document2 doc) {
        PresentationModel psi = (PresentationModel)ColorHelper.getSheetFromDocument(doc);
        int itSheetPos = psi.getSelectionStart();
        int nums = doc.getSysSheet().getRowCount(itSheetPos);
        AttributeStyleManager asm = (AttributeStyleManager) (doc.getAttributeStyleManager());
        for (int i = 0; i < nums; i++) {
            ComposeElement elem = (ComposeElement) AuxSheetUtil.getSheetElementAt(doc.getSysSheet(), itSheetPos, i);
            if (elem == null) {
                return;
            }
            int start = elem.getStartParaRow(doc);
            int end = elem.getEndParaRow(doc);
            Paragraph headerP = (Paragraph) AuxSheetUtil.getSheetElementAt(doc.getSysSheet(), start, 0);

            int level = asm.getParaLevel(headerP.getAttributes());
            for (int idx = start + 1; idx < end; idx++) {
                Paragraph p = (Paragraph) AuxSheetUtil.getSheetElementAt(doc.getSysSheet(), idx, 0);
                int rowLevel = asm.getParaLevel(p.getAttributes());
                if (level == 0 && rowLevel != level || level > 0 && rowLevel == 0
                        || rowLevel == 0 && level == 0) {
                    // 拆分
                    elem.setEndParaRow(idx);
                    int end2 = idx + 1;
                    // 查找拆分出的合成元素的结束行
                    for (; end2 < Integer.MAX_VALUE; end2++) {
                        Paragraph pTemp = (Paragraph) AuxSheetUtil.getSheetElementAt(doc.getSysSheet(), end2, 0);
                        if (pTemp == null) {
                            break;
                        }
                        int rowLevelTemp = asm.getParaLevel(pTemp.getAttributes());
                        if ((rowLevel > 0 && rowLevelTemp == 0) || rowLevel == 0) {
                            break;
                        }
                    }
                    SimpleAttributeSet attrsElement = new SimpleAttributeSet(elem.getAttributes(), doc);
                    attrsElement.removeAttr(-362);
                    elem = (ComposeElement) WpTextUtils.createElementInRange(doc, attrsElement, idx, end2);
                    AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), itSheetPos, i + 1, 0, new Object[] { elem });
                    if (doc.getUndoFlag()) {
                        ParaRowUndo actEdit = new ParaRowUndo(psi, elem, end, i + 1, true, false);// 撤销提示
                        doc.fireUndoableEditUpdate(actEdit);
                    }
                    if (end2 < end) {
                        ComposeElement endElem = (ComposeElement) WpTextUtils.createElementInRange(doc, attrsElement, end2, end);
                        AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), itSheetPos, i + 2, 0, new Object[] { endElem });
                        if (doc.getUndoFlag()) {
                            ParaRowUndo actEdit2 = new ParaRowUndo(psi, endElem, end, i + 2, true, false);// 撤销提示
                            doc.fireUndoableEditUpdate(actEdit2);
                        }
                    }
                    updateComposeElement(doc);
                    return;
                }
            }
        }
    }

    /**
     * 将文字文档内容转换为演示文稿大纲
     *
     * @param fromDoc 接收转换结果的演示文稿文档
     * @param toDoc 被转换的文字文档
     */
    public static void wpToPg(Document2 fromDoc, Document2 toDoc) {
        PresentationModel spm = (PresentationModel) ColorHelper.getSheetFromDocument(fromDoc);
        spm.getPaneManager().setUseFakeText(false);// Linker of outlineObject
        TextUtils2.logoutSynchronize(spm);// not listen event
        spm.getPaneManager().getOutlinePane().stopViewEvent(); // not compute elements and result
        ColorHelper.shadowEnabled = true;
        boolean orgin = LinkOptions.isLinkVisible();
        LinkOptions.setLinkVisible(true);

        long end = 0;
        if (toDoc.getParagraphCount0(0) > 249) {
            end = toDoc.getParagraph0(0, 249).getEndOffset(toDoc);
        } else {
            end = toDoc.getLength(0);
        }
        long[] areaTR = getIndexOrTocArea(toDoc);
        long[] areaArea = getAreaExceptWTANDFTAndLR(toDoc, 0, end);
        if (areaArea == null) {
            ConvertArea(toDoc, fromDoc, 0, end, 0, areaTR);
        } else {
            for (int i = 0; i < areaArea.length; i += 2) {
                ConvertArea(toDoc, fromDoc, areaArea[i], areaArea[i + 1], fromDoc.getLength(0) - 1, areaTR);
            }
        }
        LinkOptions.setLinkVisible(orgin);

        // 处理结尾标志，合成元素和特殊域
        WPDocument wpd = (WPDocument) fromDoc;
        wpd.deleteRange(fromDoc.getLength(0) - 1, 1);
        FUtilities.changeSpecialFieldsForPG(fromDoc, 0, fromDoc.getLength(0));
        // 对 \u0007 标记的字符进行处理
        for (long i = fromDoc.getLength(0) - 1; i >= 0; i--) {
            char ch = fromDoc.getChar(i);
            if (ch == 7) {
                wpd.deleteRange(i, 1);
            }
        }
        SimpleAttributeSet attr = new SimpleAttributeSet();
        AttributeStyleManager asm = (AttributeStyleManager) (fromDoc.getAttributeStyleManager());
        int itSheetPos = spm.getSelectionStart();
        int index = spm.getOutlineWidth();
        int nums = fromDoc.getParagraphCount0(0);

        // 增加标题合成元素
        asm.setBasedStyle(attr, 18);
        Paragraph pFirst = AuxSheetUtil.getSheetElementAt(spm.getModel(), index, 0);
        int attrsID =  asm.addAttrToElement(pFirst, null, attr);
        pFirst.setAttrsID(attrsID, fromDoc);
        asm.resetAttrMemory();// 设置完属性即清除缓存，避免错误
        ComposeElement themeElem = (ComposeElement) AuxSheetUtil.getSheetElementAt(fromDoc.getSysSheet(), itSheetPos, 0);
        themeElem.setEndParaRow(themeElem.getStartParaRow(fromDoc) + 1);
        boolean look = true;// 制式检测
        int slideCount = 0;// 幻灯片个数
        int allParaRows = 1;// 标题占用1行
        for (int i = 1; i < nums; i++) {
            int row = index + i;
            Paragraph p = AuxSheetUtil.getSheetElementAt(spm.getModel(), row, 0);
            int level = asm.getParaLevel(p);
            if (level != 0) {
                boolean bCheck;
                if (look) {
                    asm.setBasedStyle(attr, 18 + level);
                    attrsID =  asm.addAttrToElement(p, null, attr);
                    p.setAttrsID(attrsID, fromDoc);
                    bCheck = false;
                } else {
                    bCheck = true;
                }
                for (;;) {
                    if (bCheck) {
                        if (level > 0) {
                            i++;
                            Paragraph next = AuxSheetUtil.getSheetElementAt(spm.getModel(), index + i, 0);
                            if (next != null) {
                                level = asm.getParaLevel(next);
                                if (look) {
                                    asm.setBasedStyle(attr, 18 + level);
                                    attrsID =  asm.addAttrToElement(next, null, attr);
                                    next.setAttrsID(attrsID, fromDoc);
                                    bCheck = false;
                                }
                                continue;// 继续处理下级段落
                            }
                        }
                        // 下级段落与其标题段落合成一个元素
                        Paragraph elem = WpTextUtils.createElementInRange(fromDoc, null, row, index + i);
                        i--;
                        AuxSheetUtil.setSheetElement(fromDoc, null, fromDoc.getSysSheet(), itSheetPos, allParaRows, elem);
                        allParaRows++;
                        break;
                    }
                    asm.resetAttrMemory();// 设置完属性即清除缓存，避免错误
                    bCheck = true;
                }
            } else {
                p =  WpTextUtils.createElementInRange(fromDoc, null, row, row + 1);
                AuxSheetUtil.setSheetElement(fromDoc, null, fromDoc.getSysSheet(), itSheetPos, allParaRows, p);
                slideCount++;
                allParaRows++;
                look = false;
            }
        }
        // 插入新幻灯片
        if (slideCount > 0) {
            insertSlides(spm, 1, slideCount, false);
        }
        // 处理幻灯片文档
        for (int i = 0; i < slideCount + 1; i++) {
            adjustSlideDoc(i, spm);
        }
        spm.getPaneManager().getOutlinePane().startViewEvent();
        PUtilities.changeSlideNo(spm, 0);
        TextUtils2.loginSynchronize(spm);
        ColorHelper.shadowEnabled = false;
        spm.updateView(spm.getModel().getSheet().getId(), spm.getModel(), 100, 0, false, 2);
    }

    private static class StopEdit extends PasteResult {

        private PresentationController pane;
        
        public StopEdit(PresentationController p) {
            this.pane = p;
        }
        
        private void stop() {
            if(pane != null && pane.getView() != null) {
                ViewController view = pane.getView();
                EditableObject obj = view.getEditObject();
                if(obj != null && ColorHelper.isBoundaryTypeB(obj.getBoundaryType())) {
                    view.stopEdit();
                }
            }
        }
        
        @Override
        public void clear() {
            pane = null;
        }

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
