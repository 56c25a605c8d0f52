package emo.pg.ptext;

import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import emo.commonkit.ChartAttributes;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.interfacekit.lookup.PackedTable;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.undo.LayoutEdit;
import emo.pg.undo.RemoveSectionEdit;
import emo.presentation.view.AbstractSlideView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.system.link.paste.LinkHandler;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.BookmarkRangeLink;
import emo.wp.pastelink.LinkRangeHandler;
import emo.wp.pastelink.LinkUpdateTask;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 演示文档的特殊处理
 */
public final class PModelUtil {

    /**
     * This holds the compound edit of the last hidden-paragraph insert. It is killed when replaced
     * or when that paragraph is deleted.
     */
    public static CompoundEdit tempInsertEdit;

    /**
     * 检查占位文本框：编辑时插入隐藏段落并拆分容器，否则删除已有的隐藏段落。
     */
    public static void checkHolderTextObject(EditableObject object, AbstractSlideView slideView, boolean forceEdit) {
        TextObject holderObject = (TextObject) object.getTextObject();
        // Type 10 is what the insert path sets once it has added the hidden paragraph. Returning
        // here stops a second hidden paragraph from being inserted into the same holder.
        if (forceEdit && holderObject.getEditorType() == 10) {
            return;
        }

        PresentationModel model = (PresentationModel) (slideView.getMediator().getModel());
        STWord wordEditor = ContentTypeUtil.getInstance().getTextEditor(model.getModel(), forceEdit ? 14 : 10);
        Document2 doc = wordEditor.getDocument();
        ComposeElement range = holderObject.getRange();
        if (range.getLength(doc) != 1) {//段落数大于1，直接退出
            return;
        }

        // Every normal exit resets busy, and the updating flag is always cleared in the finally.
        LinkUpdateTask.setBusy(true);
        DoorsRecord dl = doc.getSysSheet();
        dl.setUpdating(true);
        try {
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            Document2 vDoc = model.getViewPort();
            int slideIndex = model.getActiveSlideIndex();
            if (forceEdit) {
                int dataIndex = getElemIndex(model, slideIndex) + 1;
                ComposeElement cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), dataIndex);
                long docLength = vDoc.getLength(0L);
                long vPos;
                int posType;
                // This picks the insert offset and one of four split modes. 0 splits off the start
                // of the cell, or appends at the end when there is no cell. 1 splits the start of
                // a body cell. 2 splits the start of the following cell. 3 shrinks the last cell
                // when the offset is the document end.
                if (cell != null) {
                    if (model.getSlideAt(slideIndex).getSlideLayout().isAutoFitHeight()) {
                        if (object.getEditState() == 2) {
                            if (asm.getParaLevel(AuxSheetUtil.getAuxRecord(model.getModel(),
                                    cell.getStartParaRow(null), 0).getAttributes()) > 0) {
                                vPos = cell.getEndOffset(vDoc);
                                posType = vPos == docLength ? 3 : 2;
                            } else {
                                vPos = cell.getStartOffset(vDoc);
                                posType = 0;
                            }
                        } else {
                            if (asm.getParaLevel(AuxSheetUtil.getAuxRecord(model.getModel(),
                                    cell.getStartParaRow(null), 0).getAttributes()) > 0) {
                                posType = 1;
                            } else {
                                posType = 0;
                            }
                            vPos = cell.getStartOffset(vDoc);
                        }
                    } else {
                        vPos = cell.getStartOffset(vDoc);
                        posType = 0;
                    }
                } else {
                    // With no container after the slide, the paragraph goes at the document end,
                    // and the default branch takes its row from the preceding container.
                    vPos = docLength;
                    posType = 0;
                }
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                attrs.setAttributes((short[]) (AuxSheetUtil.getAuxRecord(doc.getAuxSheet(), range.getStartParaRow(doc), 1)
                        .getAttributes(doc).clone()));
                // The logout/login pair must bracket both the text insert and the row edits.
                TextUtils2.logoutSynchronize(model);

                // Only one pending temporary insert edit is kept in the shared static field. The
                // previous one is killed before being replaced.
                if (tempInsertEdit != null)
                    tempInsertEdit.die();
                // Collecting with -1 wraps the single insert in one compound edit, which the
                // remove branch later kills.
                wordEditor.getUndoManager().startCollectEdit(-1);
                ((WPDocument) vDoc).insertText(vPos, "\r", attrs);
                tempInsertEdit = wordEditor.getUndoManager().endCollectEdit(-1);

                // 新容器写入的位置，最后按此位置取回
                int cellIndex;
                // Each case moves the inserted paragraph row out of an existing container into a
                // new one-row container written at cellIndex.
                switch (posType) {
                    case 1: {
                        int startParaRow = cell.getStartParaRow(doc);
                        cell.setStartParaRow(startParaRow + 1);
                        ComposeElement newCell = (ComposeElement) WpTextUtils.createRowElement(doc, null, startParaRow, startParaRow + 1);
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), dataIndex, 0, new Object[]{newCell});
                        cellIndex = dataIndex;
                        break;
                    }
                    case 2: {
                        dataIndex++;
                        cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), dataIndex);
                        int startParaRow = cell.getStartParaRow(doc);
                        cell.setStartParaRow(startParaRow + 1);
                        ComposeElement newCell = (ComposeElement) WpTextUtils.createRowElement(doc, null, startParaRow, startParaRow + 1);
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), dataIndex, 0, new Object[]{newCell});
                        cellIndex = dataIndex;
                        break;
                    }
                    case 3: {
                        // For example, an end row of 12 becomes 11, and the new container spans
                        // rows 11 to 12.
                        int lastEndRow = cell.getEndParaRow(doc) - 1;
                        cell.setEndParaRow(lastEndRow);
                        ComposeElement newCell = (ComposeElement) WpTextUtils.createRowElement(doc, null, lastEndRow, lastEndRow + 1);
                        cellIndex = dataIndex + 1;
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), cellIndex, 0, new Object[]{newCell});
                        break;
                    }
                    default: {
                        int prevIndex;
                        ComposeElement newCell;
                        if (cell == null) {
                            // When no cell exists at dataIndex, the previous container gives up
                            // its last row instead.
                            prevIndex = dataIndex - 1;
                            cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), prevIndex);
                            int lastEndRow = cell.getEndParaRow(doc) - 1;
                            cell.setEndParaRow(lastEndRow);
                            newCell = (ComposeElement) WpTextUtils.createRowElement(doc, null, lastEndRow, lastEndRow + 1);
                        } else {
                            int startParaRow = cell.getStartParaRow(doc);
                            cell.setStartParaRow(startParaRow + 1);
                            newCell = (ComposeElement) WpTextUtils.createRowElement(doc, null, startParaRow, startParaRow + 1);
                            prevIndex = dataIndex;
                        }
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), dataIndex, 0, new Object[]{newCell});
                        cellIndex = dataIndex;
                        // This resets dataIndex so the write-back below targets the container
                        // whose row bounds were changed.
                        dataIndex = prevIndex;
                        break;
                    }
                }
                dl.getSheetManager().getSheet().setElementAt(dl.getSheetId(), model.getSheetIndex(), dataIndex, cell);
                TextUtils2.loginSynchronize(model);

                Paragraph src = AuxSheetUtil.getAuxRecord(doc.getAuxSheet(), range.getStartParaRow(doc), 0);
                attrs = new SimpleAttributeSet();
                int attrIndex = asm.getBasedStyle(src);
                // Without a usable based style or body level, the catalog index of "TITLE1" is
                // used for object type 16 and "SLIDE1" for all others.
                if (attrIndex <= 0 || asm.getParaLevel(src) == 0) {
                    int boId = object.getObjectType();
                    attrIndex = model.getStyleCatalog().getStyleIndex((boId == 16 ? "TITLE" : "SLIDE") + 1,
                            ((Slide) object.getSlide()).getStyleGroup());
                }
                asm.setBasedStyle(attrs, attrIndex);
                ((WPDocument) vDoc).applyParagraphAttributes(vPos, 1L, attrs);
                attrs.setAttributes((short[]) src.getAttributes(doc).clone());
                asm.setParaPGHidden(attrs, true);
                setParaAttributeReplace(vDoc, vPos, 1L, attrs);
                holderObject.setEditorType(10);

                // The cell is fetched again by cellIndex because the local cell may be the
                // neighbour that was shrunk.
                cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), cellIndex);
                cell.setAttrsID(range.getAttrsID(), doc);

                holderObject.setPgDefaultRange(range);
                FlowRootView textView = holderObject.getView();
                holderObject.setEditingRange(cell, textView);
                textView.setElement(cell);
                textView.updateDocument(holderObject.getEWord().getDocument());
                textView.refreshView();

                deReferenceView(textView, 14, model.getModel());

                // 起始位置恰在插入点的链接向后移一位
                LinkRangeHandler handler = (LinkRangeHandler) doc.getHandler(1);
                Vector<LinkHandler> vector = handler.findMarkersInRange(vPos, vPos, 1);
                if (vector != null) {
                    for (LinkHandler h : vector) {
                        BookmarkRangeLink brl = (BookmarkRangeLink) h;
                        if (brl.getStart2() == vPos) {
                            brl.shiftPositions(doc, vPos + 1L);
                        }
                    }
                }
            } else {
                final Paragraph src = (Paragraph) model.getModel().getCell(range.getStartParaRow(vDoc), 0);
                // Only the hidden paragraph added by the edit branch is removed. Otherwise the
                // method returns without saving.
                if (src != null && asm.isParaPGHidden(src.getAttributes())) {
                    long start = src.getStartOffset(vDoc);
                    if (asm.isParaCollapse(src)) {
                        SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
                        asm.setParaCollapse(paraAttrs, false);
                        doc.setParagraphAttributes(start, 1L, paraAttrs);
                    }
                    initRange(vDoc.getAuxSheet(), object, ((Slide) object.getSlide()).getStyleGroup());
                    TextUtils2.logoutSynchronize(model);
                    // Flag 0 is raised only around the delete, and only when undo recording was
                    // on. Afterwards it is set to false, which is the value of !undo here.
                    boolean undo = vDoc.getUndoFlag();
                    if (undo)
                        vDoc.setFlag(0, true);
                    ((WPDocument) vDoc).deleteRange(start, 1L);
                    if (undo)
                        vDoc.setFlag(0, !undo);
                    // The pending insert edit is killed and cleared so that a later insert starts
                    // a fresh one.
                    if (tempInsertEdit != null) {
                        tempInsertEdit.die();
                        tempInsertEdit = null;
                    }
                    TextUtils2.loginSynchronize(model);
                } else {
                    // The early return skips the reset at the end of the try, so busy is cleared
                    // here. The finally only clears the updating flag.
                    LinkUpdateTask.setBusy(false);
                    return;
                }
            }
            PUtilities.instantSaveObject(doc.getAuxSheet(), object);
            LinkUpdateTask.setBusy(false);
        } finally {
            dl.setUpdating(false);
        }

    }

    /**
     * 合并相邻的正文容器
     */
    public static void clearComposeElement(Document2 doc) {
        int sheetIndex = ColorHelper.getSheetFromDocument(doc).getSheetIndex();
        int rowNumber = doc.getSysSheet().getRowSize(sheetIndex);
        for (int i = 0; i < rowNumber - 1; i++) {
            ComposeElement first = (ComposeElement) AuxSheetUtil.getAuxRecord(doc.getSysSheet(), sheetIndex, i);
            // A missing container at either index ends the whole pass rather than skipping that
            // row.
            if (first == null)
                return;
            int firstStartRow = first.getStartParaRow(doc);
            int firstDirection = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(first.getAttributes());
            Paragraph firstPara = AuxSheetUtil.getAuxRecord(doc.getSysSheet(), firstStartRow, 0);
            int firstLevel = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(firstPara.getAttributes());
            DoorsRecord sysSheet = doc.getSysSheet();
            int nextIndex = i + 1;
            ComposeElement next = (ComposeElement) AuxSheetUtil.getAuxRecord(sysSheet, sheetIndex, nextIndex);
            if (next == null)
                return;
            int nextDirection = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(next.getAttributes());
            Paragraph temp = AuxSheetUtil.getAuxRecord(doc.getSysSheet(), next.getStartParaRow(doc), 0);
            int nextLevel = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(temp.getAttributes());
            // 两个容器都为正文时合并
            if (firstLevel > 0 && nextLevel > 0 && (firstDirection != 1 || nextDirection != 2)) {
                // The edit is built before any mutation so that it records the next container's
                // rows and attrs ID and the first container's original bounds.
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc, temp.getStartOffset(doc), next.getLength(doc),
                            new int[]{next.getStartParaRow(doc)}, new int[]{next.getEndParaRow(doc)},
                            new int[]{next.getAttrsID()}, new int[]{first.getStartParaRow(doc), first.getEndParaRow(doc)},
                            nextIndex, true, true, false));
                }
                // 改变第一个的尾部位置
                first.setEndParaRow(next.getEndParaRow(doc));
                doc.getSysSheet().removeCell(sheetIndex, nextIndex, 1);
                // Stepping back and shrinking the count makes the grown first container meet its
                // new neighbour. With body rows 0, 1 and 2, row 1 merges into 0, then the old row
                // 2, now at index 1, merges into 0 as well.
                i--;
                rowNumber--;
            }
        }
    }

    /**
     * 清除文本的格式。
     */
    public static CompoundEdit clearFormat(EditableObject object) {
        // Callers get null when there is no text object to clear.
        if (object == null || !(object.getTextObject() instanceof TextObject)) {
            return null;
        }
        TextObject to = (TextObject) object.getTextObject();

        ComposeElement range = to.getRange();
        STWord wordEditor = to.getEWord();
        UndoManager um = wordEditor.getUndoManager();
        // Category 2 is closed at the endCollectEdit(2) below, so every change in between ends up
        // in one edit.
        um.startCollectEdit(2);
        Document2 doc = wordEditor.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        long vPos = range.getStartOffset(doc);

        int oldLayout = asm.getTextDirection(range);
        int newLayout = ChartAttributes.getLayout(object.getAttributeTable(), object.getRowIndex(), object.getColumnIndex());
        // Direction and box fitting are redone only when the stored layout differs. The fit uses
        // the box minus its margins, for example 200 - 10 - 15 = 175.
        if (oldLayout != newLayout) {
            // 处理方向
            SimpleAttributeSet l3 = new SimpleAttributeSet();
            asm.setTextDirection(l3, newLayout);
            doc.setSectionAttributes(vPos, 1L, l3);

            com.android.a.a.d.p slot = object.getBounds();
            float boxWidth = (float) slot.d();
            float boxHeight = (float) slot.c();
            AttributeTable table = object.getAttributeTable();
            int rIndex = object.getRowIndex();
            int cIndex = object.getColumnIndex();
            float left = ChartAttributes.getOffset(table, rIndex, cIndex);
            float right = ChartAttributes.getSpacing(table, rIndex, cIndex);
            float top = ChartAttributes.getGap(table, rIndex, cIndex);
            float bottom = ChartAttributes.getSize(table, rIndex, cIndex);
            float autoFitWidth = boxWidth - left - right;
            float autoFitHeight = boxHeight - top - bottom;
            ContentTypeUtil.fitRangeToBox(doc, to.getRange(), autoFitWidth, autoFitHeight, true);
        }

        SimpleAttributeSet resetlAttrs = new SimpleAttributeSet(new short[]{-9, 0, 0});
        SimpleAttributeSet resetpAttrs = new SimpleAttributeSet(new short[]{-313, 0, 0});

        long vEnd = range.getEndOffset(doc);
        long vTemp = vPos;
        while (vTemp < vEnd) {
            Paragraph para = doc.getParagraph0(vTemp);
            boolean collapse = asm.isParaCollapse(para);
            // The reset also drops the collapse flag, so the flag is read before this call and
            // written back below together with any corrected based style.
            doc.setParagraphAttributes(vTemp, 1L, resetpAttrs);
            int baseStyleIndex = asm.getBasedStyle(para);
            boolean b = false;
            // B 类对象中非一级的段落改为一级样式
            if (ColorHelper.isBoundaryTypeB(object.getObjectType())) {
                // The level is the based style index modulo 9, and non-first levels are moved to
                // level one. For example, 21 % 9 = 3 gives 21 - 3 + 1 = 19, and 19 % 9 = 1. An
                // index of 18 gives 0, which becomes 19.
                int textLevel = baseStyleIndex % 9;
                if (textLevel != 1) {
                    baseStyleIndex -= textLevel;
                    baseStyleIndex++;
                    b = true;
                }
            }
            if (collapse || b) {
                SimpleAttributeSet l = new SimpleAttributeSet();
                asm.setParaCollapse(l, true);
                asm.setBasedStyle(l, baseStyleIndex);
                doc.setParagraphAttributes(vTemp, 1L, l);
            }
            vTemp = para.getEndOffset(doc);
        }
        // From here on, vEnd is a length measured from vPos rather than an offset.
        vEnd -= vPos;
        doc.setLeafAttributes(vPos, vEnd, resetlAttrs);
        WpTextUtils.clearCircleAttrs(doc, vPos, vEnd);

        // The collected edit is ended and wrapped in a layout edit, which is returned for the
        // caller to register.
        LayoutEdit ce = new LayoutEdit(ColorHelper.getSheetFromDocument(doc), object);
        ce.setStartEvents(false);

        CompoundEdit l3 = um.endCollectEdit(2);
        l3.end();
        ce.addEdit(l3);
        ce.end();

        to.dolayout();

        return ce;
    }

    /**
     * 清除文本框内容类属性的样式。
     *
     * @param sIndex 形状独立索引值。
     * @param dl doors记录。
     */
    public static void clearStyleContents(int sIndex, DoorsRecord dl) {
        // Column 50 holds a packed short array. Rows 52 and 53 are cleared only when it holds a
        // -10 entry with a non-negative lookup result, but column 50 is cleared whenever it is
        // present.
        short[] containShort = (short[]) dl.getCellValue(50, sIndex);
        if (containShort != null) {
            if (AttributeTextBuilder.containsRecord(containShort, -10)) {
                int record = PackedTable.lookup(containShort, -10);
                if (record >= 0) {
                    dl.setCellValue(52, record, null);
                    dl.setCellValue(53, record, null);
                }
            }
            dl.setCellValue(50, sIndex, null);
        }
    }

    /**
     * 清除未被引用的项目符号数据
     *
     * @param model 演示文档模型
     */
    public static void clearUnusedBulletNumber(PresentationModel model) {
        if (model != null && model.getViewPort() != null) {
            AttributeStyleManager asm = (AttributeStyleManager) (model.getViewPort()).getAttributeStyleManager();
            ArrayList<Integer> existBulletIndex = new ArrayList<Integer>();

            int col = 0;

            // 获取模型中条目
            DoorsRecord dl = model.getModel();
            if (dl != null && dl.getSheetManager() != null && dl.getSheetManager().getData() != null) {
                int sheetIndex = model.getSheetIndex();
                int rc = dl.getRowCount(sheetIndex);
                for (int row = 0; row < rc; row++) {
                    Object o = dl.getCell(sheetIndex, row);
                    if (o != null) {
                        int start = ((ComposeElement) o).getStartRow();
                        int end = ((ComposeElement) o).getEndRow();
                        // The row range is inclusive of end.
                        while (start <= end) {
                            Object obj = dl.getCell(start, 0);
                            if (obj != null) {
                                int i = asm.getBNIndex((Paragraph) obj);
                                // Negative indices are ignored, and the list is kept free of
                                // duplicates.
                                if (i >= 0 && !existBulletIndex.contains(i)) {
                                    existBulletIndex.add(i);
                                }
                            }
                            start++;
                        }
                    }
                }
            }

            dl = model.getDocument6();
            if (dl != null && dl.getSheetManager() != null && dl.getSheetManager().getData() != null) {
                int rc2 = dl.getRowCount(23);
                for (int row = 0; row < rc2; row++) {
                    Object o = dl.getCellValue(23, row);
                    if (o != null) {
                        int start = ((ComposeElement) o).getStartRow();
                        int end = ((ComposeElement) o).getEndRow();
                        while (start <= end) {
                            Object obj = dl.getCellValue(start, 0);
                            if (obj != null) {
                                int i = asm.getBNIndex((TextRangeElement) obj);
                                if (i >= 0 && !existBulletIndex.contains(i)) {
                                    existBulletIndex.add(i);
                                }
                            }
                            start++;
                        }
                    }
                }
                // 获取表格文本中项目符号
                rc2 = dl.getRowCount(89);
                for (int row = 0; row < rc2; row++) {
                    Object o = dl.getCellValue(89, row);
                    if (o instanceof TableModel) {
                        Paragraph[] ps = ((TableModel) o).getParaFromTable(model.getViewPort()).toArray(new Paragraph[0]);
                        if (ps != null) {
                            int i = 0;
                            while (i < ps.length) {
                                if (ps[i] != null) {
                                    int j = asm.getBNIndex(ps[i]);
                                    if (j >= 0 && !existBulletIndex.contains(j)) {
                                        existBulletIndex.add(j);
                                    }
                                }
                                i++;
                            }
                        }
                    }
                }
            }

            // At this point dl is the record from getDocument6, so only its rows 52 and 53 are
            // pruned. Any index not collected above is cleared in both columns.
            if (dl != null) {
                int rc2 = dl.getRowCount(52);
                while (col < rc2) {
                    if (!existBulletIndex.contains(col)) {
                        dl.setCellValue(52, col, null);
                        dl.setCellValue(53, col, null);
                    }
                    col++;
                }
            }
        }
    }
}
