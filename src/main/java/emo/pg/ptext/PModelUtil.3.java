package emo.pg.ptext;

import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.wp.layout.OffsetAware;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.PasteLinkHelper;

public final class PModelUtil {

    /**
     * 在辅助表中分配一个备注范围，首段使用 NOTE1 样式
     *
     * @param doc 文档
     * @param atts 文本内容
     * @return ComposeElement
     */
    public static ComposeElement allocateRange(int paraNum, Document2 doc, char[] atts) {
        Paragraph paragraph1 = WpTextUtils.createTextElement(doc, null, atts);

        DoorsRecord sheet = doc.getAuxSheet();
        ComposeElement ele = (ComposeElement) WpTextUtils.getElementAt(doc, sheet);
        int paraRow = ele.getStartParaRow(doc);

        SimpleAttributeSet attrs = new SimpleAttributeSet();
        PresentationModel model = (PresentationModel) ColorHelper.getSheetFromDocument(doc);
        int index = model.getStyleTable().getStyleIndex("NOTE" + 1, null);
        ((AttributeStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attrs, index);
        AuxSheetUtil.setParagraphAt(doc, sheet, paraRow, 0, WpTextUtils.createElementByType(doc, attrs, 0L, 1L));
        AuxSheetUtil.setParagraphAt(doc, sheet, paraRow, 1, paragraph1);
        ele.setDataByPointer(doc, sheet);

        return ele;
    }

    /**
     * 在辅助表中新建一个范围元素
     *
     * @param doc 文档
     * @param oldId 位置索引
     * @return ComposeElement
     */
    public static ComposeElement allocateRange(Document2 doc, int oldId) {
        DoorsRecord sheet = doc.getAuxSheet();
        int attrId = ((AttributeStyleManager) doc.getAttributeStyleManager()).createElementAttrs(-1, 268435468);
        ComposeElement ele = new ComposeElement(sheet, -1, -1, attrId, (short) 350);

        AuxSheetUtil.insertRange(sheet, ele, oldId, 2);

        return ele;
    }

    /**
     * 大纲全部展开或全部折叠
     */
    public static void altShiftA(PresentationModel sheet) {
        boolean allExpand = isAllExpand(sheet.getViewPort());
        STWord textField = sheet.clearElements().getOutlinePane();
        if (allExpand) {
            textField.getActionManager().barCollapseAll(textField);
        } else {
            textField.getActionManager().barExpandAll(textField);
        }
    }

    /**
     * 大纲展开或折叠
     */
    public static void altShiftAdd(PresentationModel sheet, int presence) {

        STWord textField = sheet.clearElements().getOutlinePane();
        if (presence == 0) {
            textField.getActionManager().barCollapse(textField);
        } else {
            textField.getActionManager().barExpand(textField);
        }

    }

    /**
     * 幻灯片使用母版样式
     */
    public static void applyMaster(ShapeGroup2 ele) {
        applyMaster(ele, true, null);
    }

    /**
     * 幻灯片使用母版样式
     */
    public static void applyMaster(ShapeGroup2 ele, boolean apply2AllSlide, long[] textPlaceholderRanges) {
        if (ele.isModified()) {
            Slide slide = (Slide) ele;
            PresentationModel sheet = slide.getModel2();
            Document2 doc = sheet.getViewPort();
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            int style = -1;

            long[] ranges = textPlaceholderRanges == null ? new long[2] : textPlaceholderRanges;
            if (textPlaceholderRanges == null) {
                int slideIndex = sheet.indexOfSlide(slide);
                TextUtils2.getSectionBounds(doc, slideIndex, ranges);
            }
            int fontStyle = slide.getFormat().getFontStyle();
            long start = ranges[0];
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            Paragraph p;
            while (start < ranges[1]) {
                p = doc.getParagraph(start);
                style = fontStyle + asm.getBasedStyle(p.getAttributes()) % 18;
                asm.setBasedStyle(attrs, style);
                if (apply2AllSlide) {
                    ((WPDocument) doc).setParagraphAttributes(start, 1L, attrs);
                } else {
                    int attrsIdent = asm.addAttrToElement(p, null, attrs);
                    p.setAttrsID(attrsIdent, doc);
                }
                start = p.getEndOffset(doc);
            }
            if (!apply2AllSlide) {
                asm.resetAttrMemory();
            }
            if (slide.getTextView() != null) {
                slide.getTextView().refresh();
            }
            // 日期区的文字
            EditableObject daView = slide.getDateArea();
            if (daView != null) {
                TextObject date = (TextObject) daView.getContent();
                if (date != null && date.getEditorType() == 14) {
                    ComposeElement range = date.getRange();
                    int row = range.getStartParaRow(doc);
                    Paragraph p1 = AuxSheetUtil.getParagraphAt(doc.getAuxSheet(), row, 0);
                    style = fontStyle + asm.getBasedStyle(p1.getAttributes()) % 18;
                    asm.setBasedStyle(attrs, style);
                    int attrsIdent = asm.addAttrToElement(p1, null, attrs);

                    p1.setAttrsID(attrsIdent, doc);
                    asm.resetAttrMemory();
                }
                daView.refresh();
            }
            EditableObject daView2 = slide.getSecondDateArea();
            if (daView2 != null && daView2 != daView) {
                TextObject date = (TextObject) daView2.getContent();
                if (date.getEditorType() == 14) {
                    ComposeElement range = date.getRange();
                    int row = range.getStartParaRow(doc);
                    Paragraph p1 = AuxSheetUtil.getParagraphAt(doc.getAuxSheet(), row, 0);
                    style = fontStyle + asm.getBasedStyle(p1.getAttributes()) % 18;
                    asm.setBasedStyle(attrs, style);
                    int attrsIdent = asm.addAttrToElement(p1, null, attrs);

                    p1.setAttrsID(attrsIdent, doc);
                    asm.resetAttrMemory();
                }
                daView2.refresh();
            }
            // 清除颜色方案
            if (slide.hasColorScheme()) {
                slide.setColorScheme((ColorScheme) null);
            }
            applyMasterToFT(ele, fontStyle);
        } else {
            if (ele.isMaster()) {
                EditableObject[] objs = ele.getObjects();
                if (objs == null) {
                    return;
                }
                int fontStyle = ((MasterPage) ele).getFontStyle();
                int start;
                int end;
                int curStyle;
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                for (int j = 0; j < objs.length; j++) {
                    if (!ColorHelper.isSupportedType(objs[j].getObjectType())) {
                        continue;
                    }
                    TextObject textObject = (TextObject) objs[j].getContent();
                    Document2 doc = textObject.getEWord().getDocument();
                    AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                    ComposeElement range = textObject.getRange();
                    start = range.getStartParaRow(doc);
                    end = range.getEndParaRow(doc);
                    Paragraph p;
                    while (start < end) {
                        p = AuxSheetUtil.getParagraphAt(doc.getAuxSheet(), start, 0);
                        curStyle = fontStyle + asm.getBasedStyle(p.getAttributes()) % 18;
                        asm.setBasedStyle(attrs, curStyle);
                        int attrsIdent = asm.addAttrToElement(p, null, attrs);
                        p.setAttrsID(attrsIdent, doc);
                        asm.resetAttrMemory();
                        start++;
                    }
                }
                applyMasterToFT(ele, fontStyle);
            }
        }
    }

    private static void applyMasterToFT(ShapeGroup2 ele, int fontStyle) {
        EditableObject[] objs = ele.getObjects();
        if (objs == null) {
            return;
        }
        TextObject htObj;
        Document2 ht;
        for (EditableObject obj : objs) {
            if (obj == null || !obj.isHeaderFooter()) {
                continue;
            }
            htObj = (TextObject) obj.getContent();
            if (htObj == null) {
                continue;
            }
            ht = htObj.getEWord().getDocument();
            long start = htObj.getRange().getStartOffset(ht);
            AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
            long end = htObj.getRange().getEndOffset(ht);

            ElementCursor ec = ht.getParagraphPath(start);
            // 最后一个非空的游标，用于释放
            ElementCursor lastCursor = ec;
            int oldStyle;
            int newStyle;
            Paragraph p = null;
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            while (ec != null) {
                p = ec.getParagraph();
                ec = ec.next();
                if (ec != null) {
                    lastCursor = ec;
                }
                oldStyle = asm.getBasedStyle(p.getAttributes());
                if (oldStyle < 0) {
                    newStyle = 1;
                } else {
                    // 0~9 的样式保持不变
                    if (oldStyle >= 0 && oldStyle <= 9) {
                        continue;
                    }

                    newStyle = oldStyle % 18;

                    newStyle = fontStyle + newStyle;
                }

                asm.setBasedStyle(attrs, newStyle);
                int attrsIdent = asm.addAttrToElement(p, null, attrs);

                p.setAttrsID(attrsIdent, ht);
                asm.resetAttrMemory();

                if (p.getEndOffset(ht) >= end) {
                    break;
                }
            }
            ElementCursor.release(lastCursor);
            obj.refresh();
        }
    }

    /**
     * 处理粘贴的段落元素属性
     *
     * @param p 段落元素
     * @param ht 文档
     * @param pasteElement 粘贴内容
     */
    private static Paragraph changePasteElement(Paragraph p, Document2 ht, SheetNode pasteElement) {
        AttributeTable aPool = ht.getSysSheet().getPools().getAttributeTable();
        AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
        p = changePasteElement2(p, ht, pasteElement);
        int attrsSet;
        if (p.getElementType() == 111) {
            int oldAttrSet = ((OffsetAware) p).getSharedAttrIndex();
            int newAttrsIdent = oldAttrSet;

            short[] attr = aPool.getAttrs(268435469, oldAttrSet);

            int hyperlinkIdent = PackedTable.getValue(attr, -311);
            if (hyperlinkIdent == 0) {
                newAttrsIdent = aPool.removeFromSet(268435469, oldAttrSet, -311);
                p.setAttrsID(newAttrsIdent, ht);
            } else if (AttributeTextBuilder.containsAttr(attr, -53)) {
                newAttrsIdent = aPool.removeFromSet(268435469, oldAttrSet, -53);
                p.setAttrsID(newAttrsIdent, ht);
            }

            if (ColorHelper.shadowEnabled) {
                attrsSet = aPool.removeFromSet(268435469, newAttrsIdent, -10);
                attrsSet = aPool.removeFromSet(268435469, attrsSet, -54);
                attrsSet = aPool.removeFromSet(268435469, attrsSet, -312);
                attrsSet = aPool.removeFromSet(268435469, attrsSet, -329);
                attrsSet = aPool.removeFromSet(268435469, attrsSet, -317);
                p.setAttrsID(attrsSet, ht);

                short[] others = p.getOtherAttr();
                if (others != null) {
                    int index = 0;
                    for (; index < 9 && others != null; index++) {
                        others = AttributeTextBuilder.removeAttr(others, 16372 + index);
                    }
                    p.setOtherAttr(others);
                }
            }

            asm.resetAttrMemory();
        } else if (p.getElementType() == 1 && ColorHelper.shadowEnabled) {
            TextLeafElement teLeaf = (TextLeafElement) p;
            attrsSet = aPool.removeFromSet(268435470, teLeaf.getSharedAttrIndex(), -304);
            attrsSet = aPool.removeFromSet(268435470, attrsSet, -302);
            p.setAttrsID(attrsSet < 0 ? asm.createElementAttrs(-1, 268435470) : attrsSet, ht);
            asm.resetAttrMemory();

            short[] others = p.getOtherAttr();
            if (others != null) {
                others = AttributeTextBuilder.removeAttr(others, 16370);
                p.setOtherAttr(AttributeTextBuilder.removeAttr(others, -265));
            }
        }
        return p;
    }

    // 处理粘贴的段落元素或文本元素的属性和特殊字符
    public static Paragraph changePasteElement2(Paragraph p, Document2 ht, ContentHolder paste) {
        SheetNode pasteElement = (SheetNode) paste;
        AttributeTable aPool = ht.getSysSheet().getPools().getAttributeTable();
        AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
        int attrsSet;
        if (p.getElementType() == 111) {
            attrsSet = ((OffsetAware) p).getSharedAttrIndex();
            int newAttrsIdent = attrsSet;
            short[] attr = aPool.getAttrs(268435469, attrsSet);
            boolean b1 = AttributeTextBuilder.containsAttr(attr, -328);
            int id1 = PackedTable.getValue(attr, -311);
            int hyperlinkIdent = PackedTable.getValue(attr, 145);
            short[] atts;
            if (hyperlinkIdent < 0 || pasteElement.getCopyMode() == 2) {
                atts = null;
            } else {
                Object obj = aPool.getPoolObject(536870969, hyperlinkIdent);
                if (obj instanceof short[]) {
                    atts = (short[]) obj;
                    if (atts.length <= 0) {
                        atts = null;
                    }
                } else {
                    atts = null;
                }
            }

            if (id1 == -48 || id1 == 1) {
                newAttrsIdent = aPool.removeFromSet(268435469, newAttrsIdent, -311);
                p.setAttrsID(newAttrsIdent, ht);
            }
            if (b1) {
                newAttrsIdent = aPool.removeFromSet(268435469, newAttrsIdent, -328);
                p.setAttrsID(newAttrsIdent, ht);
            }
            if (atts != null) {
                if (ColorHelper.shadowEnabled) {
                    newAttrsIdent = aPool.removeFromSet(268435469, newAttrsIdent, 145);
                    p.setAttrsID(newAttrsIdent, ht);
                } else {
                    boolean hasSuperscript = false;
                    atts = atts.clone();
                    int count = AttributeUtils.getItemCount(atts);
                    if (count > 0) {
                        int i = 0;
                        for (; i < count; i++) {
                            int type = AttributeUtils.getItemType(atts, i);
                            if (type == 4) {
                                AttributeTextBuilder.setAttrValue(atts, i, 0);
                                hasSuperscript = true;
                            }
                        }
                    }
                    if (hasSuperscript) {
                        newAttrsIdent = aPool.putInSet(268435469, newAttrsIdent, 145, aPool.addPoolObject(atts, 536870969));
                        p.setAttrsID(newAttrsIdent, ht);
                    }
                }
            }

        } else if (p.getElementType() == 1) {
            TextLeafElement teLeaf = (TextLeafElement) p;
            char[] content = teLeaf.getChars();

            boolean hyperlink = (ColorHelper.isPlainTextPaste() && !PasteLinkHelper.isActive())
                    || ht.getContentType() == 11;

            // 单个特殊字符替换为空格
            if (content != null && content.length == 1) {
                if (content[0] == '\b') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (content[0] == '\u0006') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (content[0] == '\u0005') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (content[0] == '\u0001' || content[0] == '\u0002') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (hyperlink && content[0] == '\u0007') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                }
            }

            for (int i = 0; i < content.length; i++) {
                char c = content[i];
                if (c == 14 || c == 15) {
                    content[i] = 32;
                }
                if (c == 12) {
                    content[i] = 13;
                }
            }
            int attrSet = teLeaf.getSharedAttrIndex();
            short[] attrs = aPool.getAttrs(268435470, attrSet);
            boolean isHyper = AttributeTextBuilder.containsAttr(attrs, 16040);

            int autoNumIdx = PackedTable.getValue(attrs, -294);
            if (autoNumIdx == 1) {
                attrSet = aPool.removeFromSet(268435470, attrSet, -294);
            }
            if (isHyper) {
                attrSet = aPool.removeFromSet(268435470, attrSet, 16040);
            }
            if (hyperlink) {
                attrSet = aPool.removeFromSet(268435470, attrSet, -141);
                attrSet = aPool.removeFromSet(268435470, attrSet, 151);
            }
            if (!hyperlink && !TextUtils2.stripAllOthers) {
                short[] others = teLeaf.getOthers();
                if (others != null) {
                    int extIdent = PackedTable.getValue(others, 16370);
                    if (extIdent > 0) {
                        DoorsRecord extSheet = pasteElement.getBook().getSheet(pasteElement.getSheetIndex());
                        if (extSheet != null && extSheet.getRecord(86, extIdent) != null) {
                            others = AttributeTextBuilder.removeAttr(others, 16370);
                            others = AttributeTextBuilder.removeAttr(others, -265);
                            teLeaf.setOtherAttr(others);
                        }
                    }
                }
            } else {
                short[] others = teLeaf.getOthers();
                if (others != null) {
                    others = AttributeTextBuilder.removeAttr(others, 16370);
                    others = AttributeTextBuilder.removeAttr(others, -265);
                    teLeaf.setOtherAttr(others);
                }
            }

            if (attrSet < 0) {
                attrSet = asm.createElementAttrs(-1, 268435470);
            }
            p.setAttrsID(attrSet, ht);
        } else {
            return p;
        }
        asm.resetAttrMemory();
        return p;
    }

    /**
     * 按幻灯片版式修改文本段落的样式
     */
    public static void changeStyleForLayout(EditableObject ef, Slide slide) {
        if (!ef.isPlaceholder() || !(ef.getContent() instanceof TextObject)) {
            return;
        }
        TextObject textObject = (TextObject) ef.getContent();
        Document2 ht = textObject.getEWord().getDocument();
        ComposeElement range = textObject.getRange();
        DoorsRecord sheet = range.getSheet();
        int start = range.getStartParaRow(ht), end = range.getEndParaRow(ht);
        int style;
        AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        Paragraph p;

        int fontStyle = slide.getFormat().getFontStyle();
        if (slide.getLayoutType() == 0) {
            fontStyle += 9;
        }

        int attrsIdent;
        while (start < end) {
            p = AuxSheetUtil.getParagraphAt(sheet, start, 0);
            style = asm.getBasedStyle(p.getAttributes()) % 18;
            if (style >= 9) {
                style -= 9;
            }
            style = fontStyle + style;
            asm.setBasedStyle(attrs, style);
            attrsIdent = asm.addAttrToElement(p, null, attrs);
            p.setAttrsID(attrsIdent, ht);
            asm.resetAttrMemory();

            start++;
        }
    }

}
