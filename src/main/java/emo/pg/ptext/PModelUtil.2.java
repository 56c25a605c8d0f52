package emo.pg.ptext;

import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import app.doors.AttributeTable;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.lookup.PackedTable;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.Slide;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.TextLeafElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.SheetNode;

import java.util.ArrayList;

public final class PModelUtil {

    /**
     * 为true时按编辑状态调整粘贴进来的文本属性
     */
    public static boolean isPastelink = false;


    /**
     * 判断是否需要调整粘贴进来的Text的一些属性
     */
    public static boolean needPasteAdjust = true;

    /**
     * 编辑状态下调整粘贴的普通文本属性
     */
    private static Paragraph[] adjustparaAttrInEditing(Document2 doc, long location, Paragraph[] value, ContentHolder sheetNode) {
        SheetNode node = (SheetNode) sheetNode;
        int contentType = doc.getContentType();
        int sheetType = node.getID();
        PresentationModel model = (PresentationModel) ColorHelper.getSheetFromDocument(doc);
        Paragraph p = doc.getParagraph(location);
        AttributeStyleManager style = (AttributeStyleManager) doc.getAttributeStyleManager();
        int paraLevel = style.getParaLevel(p);
        boolean collapse = style.isParaCollapse(p);
        int basedStyle = style.getBasedStyle(p);
        AttributeTable shareLib = emo.wp.model.AuxSheetUtil.getAttrTable(doc);
        int sysSheet = doc.getSysSheet().getID();
        ArrayList<Paragraph> list = new ArrayList<Paragraph>();
        pasteParaStyleForPG(doc, value, node, location);
        switch (contentType) {
            case 14:
                int count;
                EditableObject object;
                STWord textEditor = ContentTypeUtil.getInstance().getTextEditor(doc.getAuxSheet(), 14);
                boolean dcHolder = false;
                boolean isut = false;
                if (textEditor.getTextObject() != null) {
                    object = textEditor.getTextObject().getSolidObject();
                    if (object != null) {
                        if (object.getObjectType() == 12 || object.getObjectType() == 5) {
                            isut = true;
                        }
                        dcHolder = object.isPlaceHolder();
                    }
                }
                if (isut) {
                    TextUtils2.setFlag(true);
                }
                count = value.length;
                for (int i = 0; i < count; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    } else if (value[i] instanceof TextLeafElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    }
                }
                if (isut) {
                    TextUtils2.setFlag(false);
                }
                int size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                boolean ism = style.isMaster(doc.getSection(location));
                PresentationView view = model.clearElements();
                boolean isFocule = view != null && (view.getCurrentFocusView() == 2 || view.getCurrentFocusView() == 5);
                int bases2 = 1;
                if (dcHolder && isFocule) {
                    if (view.getCurrentFocusView() == 2) {
                        MasterPage mpage = model.compact().getMasterPage();
                        MasterPage ma = mpage.hasBaseMaster() ? mpage.getBaseMaster() : mpage;
                        bases2 = ma.getStyleIndex() + 1 + 9;
                    } else if (view.getCurrentFocusView() == 5) {
                        MasterPage mpage = model.getDefaultMaster();
                        MasterPage ma = mpage.hasBaseMaster() ? mpage.getBaseMaster() : mpage;
                        bases2 = ma.getStyleIndex() + 1 + 9;
                    }
                }
                int baseIndex = bases2;
                if (ism && !isut) {
                    model.getDefaultMaster();
                    MasterPage ma = model.getDefaultMaster();
                    baseIndex = ma.getStyleIndex();
                    if (ma.hasStyleOffset()) {
                        baseIndex += 9;
                    }
                } else if (isut) {
                    baseIndex = 10;
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        int between;
                        if (sheetType == 2) {
                            int val = style.getBasedStyle(value[i].getAttributes());
                            int whichLevel = val % 18;

                            if (val < 18) {
                                whichLevel = 0;
                            }
                            if (whichLevel == 0) {
                                if (val == 18 || val == 9 || val == 10) {
                                    whichLevel = 0;
                                } else if (val < 18 && val > 9) {
                                    val -= 9;
                                    whichLevel = val - 1;
                                } else if (val < 9) {
                                    whichLevel = val - 1;
                                }
                            } else {
                                if (whichLevel >= 9) {
                                    whichLevel -= 9;
                                }

                                if (whichLevel > 0 && !ism) {
                                    whichLevel--;
                                }
                            }

                            if (!ism) {
                                if (whichLevel > 7) {
                                    whichLevel = 7;
                                }
                            } else if (isut) {
                                if (whichLevel > 7) {
                                    whichLevel = 7;
                                }
                            }
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            if (ism && !isut) {
                                if (basedStyle % 18 == 0) {
                                    style.setBasedStyle(set, basedStyle);
                                } else {
                                    if (whichLevel == 0) {
                                        whichLevel = 1;
                                    }
                                    style.setBasedStyle(set, whichLevel + baseIndex);
                                }
                            } else {
                                style.setBasedStyle(set, whichLevel + baseIndex);
                            }

                            if (dcHolder && !AttributeTextBuilder.hasAttr(value[i].getAttributes(doc), -10) && !AttributeTextBuilder.hasAttr(value[i].getAttributes(doc), -312)) {
                                style.setHideBulletNumber(set, true);
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);

                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            if (dcHolder && !AttributeTextBuilder.hasAttr(value[i].getAttributes(doc), -10) && !AttributeTextBuilder.hasAttr(value[i].getAttributes(doc), -312)) {
                                style.setHideBulletNumber(set, true);
                            }
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                        }
                        shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        style.resetAttrMemory();
                    } else if (value[i] instanceof TextLeafElement) {
                        if (isut && !ism) {
                            TextLeafElement t = (TextLeafElement) value[i];
                            short[] shorts = t.getOtherAttr();
                            shorts = AttributeTextBuilder.removeAttr(shorts, 32728);
                            shorts = AttributeTextBuilder.removeAttr(shorts, 32727);
                            shorts = AttributeTextBuilder.removeAttr(shorts, 32726);
                            t.setOtherAttr(shorts);
                        }
                    }
                }
                break;
            case 8:
                Slide slide = model.getSlide(TextUtils2.getSlideIndex(doc, location));
                int baseStyle = 1;
                if (slide == null) {
                    baseStyle = model.getDefaultMaster().getStyleIndex();
                } else {
                    MasterPage mpage = slide.isAutoFitWidth();
                    baseStyle = mpage.getStyleIndex();
                }
                count = value.length;
                if (paraLevel == 0) {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            char[] leaf = ((TextLeafElement) value[i]).getChars();
                            if (leaf[leaf.length - 1] == '\n' || leaf[leaf.length - 1] == '\r') {
                                leaf[leaf.length - 1] = '\u000b';
                            }
                            list.add(value[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            list.add(value[i]);
                        } else if (value[i] instanceof TextRangeElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            if (collapse) {
                                int attr = shareLib.setInt(268435469, value[i].getAttrsID(), -53, 1);
                                value[i].setAttrsID(attr, doc);
                                style.resetAttrMemory();
                            }
                            list.add(value[i]);
                        }
                    }
                }
                size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        if (sheetType == 2) {
                            int baseStyle2 = style.getBasedStyle(value[i].getAttributes()) % 18;
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            if (paraLevel == 0) {
                                style.setBasedStyle(set, basedStyle);
                            } else if (basedStyle % 18 < 9) {
                                if (baseStyle2 >= 9) {
                                    baseStyle2 -= 9;
                                }
                                int base;
                                if (baseStyle2 <= 0) {
                                    base = 1;
                                } else {
                                    base = baseStyle2;
                                }
                                style.setBasedStyle(set, base + baseStyle);
                            } else {
                                int base;
                                if (baseStyle2 < 9) {
                                    if (baseStyle2 <= 0) {
                                        base = 10;
                                    } else {
                                        base = baseStyle2 + 9;
                                    }
                                } else {
                                    if (baseStyle2 == 9) {
                                        baseStyle2 = baseStyle2 + 1;
                                    }
                                    base = baseStyle2;
                                }
                                style.setBasedStyle(set, base + baseStyle);
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            style.setParaLevel(set, paraLevel);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        }
                    }
                }
                if (size > 0) {
                    addHolder(location, doc);
                }
                break;
            case 10:
                baseStyle = model.compact().getMasterPage().getStyleIndex();
                count = value.length;
                if (paraLevel == 0) {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            char[] leaf = ((TextLeafElement) value[i]).getChars();
                            if (leaf[leaf.length - 1] == '\n' || leaf[leaf.length - 1] == '\r') {
                                leaf[leaf.length - 1] = '\u000b';
                            }
                            list.add(value[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextRangeElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            if (collapse) {
                                int attr = shareLib.setInt(268435469, value[i].getAttrsID(), -53, 1);
                                value[i].setAttrsID(attr, doc);
                                style.resetAttrMemory();
                            }
                            list.add(value[i]);
                        } else if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            list.add(value[i]);
                        }
                    }
                }

                if (list.size() > 0) {
                    // 如果段落隐藏了，粘贴后设段落为不隐藏
                    if (style.isParaPGHidden(p)) {
                        SimpleAttributeSet set = new SimpleAttributeSet();
                        style.setParaPGHidden(set, false);
                        int attrsID = style.addAttrToElement(p, null, set);
                        p.setAttrsID(attrsID, doc);
                        style.resetAttrMemory();
                    }
                }

                size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        if (sheetType == 2) {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            int sMaster = style.getBasedStyle(value[i].getAttributes());
                            int baseStyle2 = sMaster % 18;
                            if (paraLevel == 0) {
                                style.setBasedStyle(set, basedStyle);
                            } else {
                                int base;
                                if (basedStyle % 18 < 9) {
                                    if (baseStyle2 >= 9) {
                                        baseStyle2 -= 9;
                                    }
                                    base = baseStyle2 <= 0 ? 1 : baseStyle2;
                                    style.setBasedStyle(set, base + baseStyle);
                                } else {
                                    if (baseStyle2 < 9) {
                                        if (baseStyle2 <= 0) {
                                            base = 10;
                                        } else {
                                            base = baseStyle2 + 9;
                                        }
                                    } else {
                                        if (baseStyle2 == 9) {
                                            baseStyle2 = baseStyle2 + 1;
                                        }
                                        base = baseStyle2;
                                    }
                                    style.setBasedStyle(set, base + baseStyle);
                                }
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        }
                    }
                }
                break;
            case 11:
                count = value.length;
                for (int i = 0; i < count; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    } else if (value[i] instanceof TextLeafElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    }
                }
                size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        int between;
                        if (sheetType == 2) {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            int val = style.getBasedStyle(value[i].getAttributes());
                            int whichLevel = val % 18;
                            if (val < 18) {
                                whichLevel = 0;
                            }
                            if (whichLevel == 0) {
                                if (val == 18 || val == 10) {
                                    whichLevel = 0;
                                } else if (val < 18 && val > 9) {
                                    val -= 9;
                                    whichLevel = val - 1;
                                } else if (val < 9) {
                                    whichLevel = val - 1;
                                }
                            } else {
                                if (whichLevel >= 9) {
                                    whichLevel -= 9;
                                }
                                if (whichLevel > 0) {
                                    whichLevel--;
                                }
                            }
                            if (whichLevel > 7) {
                                whichLevel = 7;
                            }
                            style.setBasedStyle(set, whichLevel + 10);
                            if (node.getContentType() != 11) {
                                style.setParaAlignType(set, 0);
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            style.setParaAlignType(set, 0);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                        }
                        shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        style.resetAttrMemory();
                    }
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextLeafElement) {
                        TextLeafElement t = (TextLeafElement) value[i];
                        short[] shorts = t.getOtherAttr();
                        shorts = AttributeTextBuilder.removeAttr(shorts, 32728);
                        shorts = AttributeTextBuilder.removeAttr(shorts, 32727);
                        shorts = AttributeTextBuilder.removeAttr(shorts, 32726);
                        t.setOtherAttr(shorts);
                    }
                }
                break;
        }
        return value;
    }

    /**
     * 粘贴之前，统一处理普通文本一些属性，如样式选择相关
     */
    public static Paragraph[] adjustparaAttrInpaste(Document2 doc, long location, Paragraph[] value, SheetNode node) {
        if (value == null || doc == null || node == null) {
            return value;
        }
        //先将拷贝的数据转换成段落元素数组
        value = convertFTMdelToEleArray(doc, value, node);

        if (emo.system.link.paste.LinkOptions.isPasteLink() || emo.wp.pastelink.PasteLinkHelper.isPasting()) {
            for (Paragraph para : value) {
                if (para instanceof TextLeafElement) {
                    if (AttributeTextBuilder.hasAttr(para.getAttributes(doc), -272)) {
                        int attrId = doc.getSharedAttrLib().removeValue(268435470, para.getAttrsID(), -272);
                        if (attrId == -1) {
                            attrId = doc.getSharedAttrLib().addShorts(new short[0], 268435470);
                        }
                        para.setAttrsID(attrId, doc);
                    }
                }
            }
        }

        if ((needPasteAdjust && isEditingEword(doc)) || isPastelink) {
            return adjustparaAttrInEditing(doc, location, value, node);
        }
        return adjustparaAttrNoEditing(doc, location, value, node);
    }

    /**
     * 非编辑状态下调整粘贴的文本属性
     */
    public static Paragraph[] adjustparaAttrNoEditing(Document2 doc, long location, Paragraph[] value, ContentHolder sheetNode) {
        SheetNode node = (SheetNode) sheetNode;
        int sheetType = node.getID();
        if (!(sheetType == 2)) {
            pasteParaStyleForPG(doc, value, node, location);

            for (int i = 0; i < value.length; i++) {
                changePasteElement(value[i], doc, node);
            }
            if (!ColorHelper.shadowEnabled) {
                for (int i = 0; i < value.length; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        TextRangeElement el = (TextRangeElement) value[i];
                        AttributeTable shareAttr = doc.getSharedAttrLib();
                        short[] bnShorts = shareAttr.getShorts(268435469, el.getSharedAttrIndex());
                        int index = PackedTable.lookup(bnShorts, -10);
                        int attrId = shareAttr.removeValue(268435469, el.getSharedAttrIndex(), -328);
                        if (index < 0) {
                            attrId = shareAttr.setInt(268435469, attrId, -312, 1);
                        }
                        el.setAttrsID(attrId, doc);
                        ((AttributeStyleManager) doc.getAttributeStyleManager()).resetAttrMemory();
                    }
                }
            }
        }
        return value;
    }


}
