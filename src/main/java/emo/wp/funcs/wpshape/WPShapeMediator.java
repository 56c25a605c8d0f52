package emo.wp.funcs.wpshape;

import com.android.a.a.ae;

import emo.commonkit.media.PlayableMedia;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.editor.control.ActionHandler;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.doc.model.Paragraph;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.layout.ParaView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator {

    /**
     * Reads the shape layer array from the auxiliary sheet. It then registers this mediator with
     * every existing object whose editor is an ActionHandler; objects added later are not attached
     * here.
     */
    public WPShapeMediator(EditModel model) {
        super(model);
        // This uses the inherited getDocument() because the doc field is only assigned two lines
        // below.
        shapeLayers = (int[]) AuxSheetUtil.getValue(getDocument().getAuxSheet(), 77, 1);
        WPShapeModel shapeModel = (WPShapeModel) model;
        doc = (WPDocument) shapeModel.getDocument();
        EditableObject[] o = shapeModel.getAllObjects(true);
        if (o != null) {
            for (int i = 0; i < o.length; i++) {
                SolidObjectEditor editor = o[i].getEditor();
                if (editor != null && editor instanceof ActionHandler) {
                    ((ActionHandler) editor).attach(this);
                }
            }
        }
    }

    /**
     * 加wordArt
     *
     * @param sp 对象
     * @param label 撤销标签
     */
    private void addWordArtObject(EditableObject sp, String label) {
        STWord wp = getWord();
        if (wp == null) {
            return;
        }
        if (wp.isTextClick()) {
            wp.setTextClick(false);
        }
        // If the action manager refuses the action, return before view events are stopped, so
        // nothing has to be restarted.
        if (!wp.getActionManager().actionBegin(wp, 1023)) {
            return;
        }
        wp.stopViewEvent();
        wp.initActiveCompoundEdit();
        MainApp app = MainApp.getInstance();
        // The selection undo is recorded only for app types other than 1 and 3. It goes into the
        // compound edit before the object is added.
        if (app.getAppType() != 1 && app.getAppType() != 3) {
            ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(), new EditableObject[]{sp});
            undo.setType(0);
            doc.fireUndoableEditUpdate(undo);
        }
        addWordArtObject(sp, -1);
        // Closes the compound edit under the given undo label. View events stay stopped until the
        // whole edit is recorded.
        wp.fireUndoableEditUpdate(label);
        wp.startViewEvent();
        wp.getActionManager().actionEnd(wp, 15);
    }

    /**
     * Moves a shape anchor offset so it stays in the same container as the view at that offset. If
     * the paragraph at the offset starts in a different container parent, the next paragraph's
     * start is used when it lies in the same container; otherwise the start of the view at the
     * offset is used. If no view exists and the offset is past its area end, the start of the
     * paragraph at the area end is used.
     */
    private long checkShapeOffset(long offset) {
        STWord wp = getWord();
        Document2 doc = wp.getDocument();
        ParaView pv = ViewUtil.findViewAt(wp, offset, false);
        if (pv != null) {
            Paragraph p = doc.getParagraph(offset);
            if (p != null) {
                offset = p.getStartOffset(doc);
                ParaView startView = ViewUtil.findViewAt(wp, offset, false);
                if (pv != startView) {
                    ParagraphView pary0 = ViewUtil.findContainerParent(pv);
                    ParagraphView pary1 = ViewUtil.findContainerParent(startView);
                    if (pary0 != null && pary1 != null && pary0 != pary1) {
                        // The next paragraph is tried only when the current one ends before
                        // ControlUtil's end offset for the paragraph start.
                        if (p.getEndOffset(doc) < ControlUtil.getEndOffset(wp, offset)) {
                            int sn = WpTextUtils.getParagraphIndex(doc, offset);

                            //跳转到下一段落
                            p = WpTextUtils.getParagraph(doc, offset, sn + 1);
                            if (p != null) {
                                offset = p.getStartOffset(doc);
                                pary1 = ViewUtil.findContainerParent(ViewUtil.findViewAt(wp, offset, false));
                                if (pary0 == pary1) {
                                    return offset;
                                }
                            }
                        }
                        offset = pv.getStartOffset(doc);
                    }
                }
            }
        } else {
            if (offset > doc.getAreaEndOffset(offset)) {
                Paragraph p = doc.getParagraph(doc.getAreaEndOffset(offset));
                if (p != null) {
                    offset = p.getStartOffset(doc);
                }
            }
        }
        return offset;
    }

    /**
     * 清除图层中的对象
     */
    private void clearLayer() {
        // Both aux sheet entries are cleared, but the shapeLayers array read in the constructor is
        // left as it was.
        AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77,
                1, null);
        AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78,
                1, null);
    }

    /**
     * 将结构节点的内容粘贴到对象的文本中
     *
     * @param doc 文档
     * @param editableObject 源对象
     * @param index 索引
     * @param sheetNode 结构节点
     * @return int 索引
     */
    private int convertPGSolidObject(Document2 doc, EditableObject editableObject, int index, SheetNode sheetNode) {
        // Each TextObject editor consumes nodes[index] and advances index. From index on, nodes
        // must therefore hold at least as many children as there are text editors. The returned
        // index lets the caller continue with the next object.
        editableObject.setStatus(0);
        TextObject textObject = null;
        SheetNode[] nodes = sheetNode.getChildrenArray();
        // A pending resize is applied before any text is pasted into the editor.
        if (editableObject.isResizePending()) {
            editableObject.setResizePending(false);
            LayoutHelper.resize(editableObject);
        }
        if (editableObject.isGroup()) {
            EditableObject[] items = editableObject.getChildren();
            for (int i = 0, size = items.length; i < size; i++) {
                items[i].setStatus(0);
                SolidObjectEditor editor = items[i].getEditor();
                if (editor != null && editor instanceof TextObject) {
                    textObject = (TextObject) editor;
                    textObject.setEditorType(13);
                    textObject.setDefaultTextType((byte) -1);
                    STWord sword = textObject.getEWord();
                    ComposeElement element = textObject.getRange();
                    ((WPDocument) sword.getDocument()).paste(nodes[index], element);
                    items[i].setState(1);
                    index++;
                } else if (editor instanceof PlayableMedia) {
                    PlayableMedia pm = (PlayableMedia) editor;
                    String path = pm.getPath();
                    if (items[i] != null && path != null && items[i].getType() == 6) {
                        try {
                            // Load failures are ignored, so one unreadable media file does not
                            // stop the rest of the conversion.
                            pm.load(path, false);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            SolidObjectEditor editor = editableObject.getEditor();
            if (editor != null && editor instanceof TextObject) {
                textObject = (TextObject) editor;
                textObject.setEditorType(13);
                textObject.setDefaultTextType((byte) -1);
                STWord sword = textObject.getEWord();
                ComposeElement element = textObject.getRange();
                ((WPDocument) sword.getDocument()).paste(nodes[index], element);
                index++;
            } else if (editor instanceof PlayableMedia) {
                PlayableMedia pm = (PlayableMedia) editor;
                String path = pm.getPath();
                // A media editor without a path is replaced by an empty TextObject, and no node is
                // consumed for it.
                if (path == null) {
                    editableObject.setEditor(new TextObject(doc.getAuxSheet(), getView().getComponent()));
                    editableObject.setActionType(7);
                    editableObject.setLayoutType((byte) 5);
                } else if (editableObject.getType() == 6) {
                    try {
                        pm.load(path, false);
                    } catch (Exception e) {
                    }
                }
            }
        }
        editableObject.setState(1);
        return index;
    }

    private void fireUndoUpdate(Edit undo) {
        STWord wp = getWord();
        if (wp != null) {
            wp.getDocument().fireUndoableEditUpdate(undo);
        }
    }

    /**
     * Returns the width available for a new object at offset. The table and multi-column branches
     * return directly. Only the paper-width and column-width paths reach the landscape correction
     * and FontSizeUtil.scaleUp.
     */
    private float getCanvasWidth(EditableObject sp, long offset) {
        STWord wp = getWord();
        float width = 0;
        Document2 doc = wp.getDocument();
        int type = ControlUtil.getAreaType(offset);
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        TableModel t = TableUtils.getTableContaining(offset, doc);
        AttributeSet2 attr = null;
        //现在游标是不是在表格中
        if (t != null && !t.getTableAttr().isFloating() && sp.getType() == 0) {
            attr = ControlUtil.getCurrentSection(wp).getAttributes();
            ElementContainer elementContainer = t.getCell(offset, doc);
            if (elementContainer != null) {
                return elementContainer.getWidth() - 15;
            }
        }
        // Type 21 uses the cell width in any table, floating or not, while type 0 uses it only in
        // a non-floating one. If no cell is found, the code falls through with attr already set.
        if (t != null && sp.getType() == 21) {
            attr = ControlUtil.getCurrentSection(wp).getAttributes();
            ElementContainer element = t.getCell(offset, doc);
            if (element != null) {
                return element.getWidth() - 15;
            }
        } else if (type == 1 || type == 2) {
            attr = ControlUtil.getCurrentSection(wp).getAttributes();
            //得到左右两边的页边距
            short[] edgs = asm.getSectionMargin(attr);
            float leftEdge = asm.getLeftMargin(edgs);
            float rightEdge = asm.getRightMargin(edgs);
            width = asm.getPaperWidth(asm.getSectionPaper(attr)) - leftEdge - rightEdge;
        } else {
            attr = doc.getSection(offset).getAttributes();
            ParagraphAttributes attrStyle = new ParagraphAttributes(); // 所有布局有关属性
            asm.fillPageAttrForView((ComposeElement) attr, attrStyle);

            switch (attrStyle.layoutType) {
                // Layout type 2 falls through to cases 3 and 4 unless fullPage is set.
                case 2:
                    if (attrStyle.fullPage != 0) {
                        break;
                    }
                case 3:
                case 4:
                    if (attrStyle.verticalAlign == 0
                            || attrStyle.verticalAlign == 4) {
                        // Example: pageWidth 1200 becomes 600. With margins of 50 and 50, gutter
                        // width 0 and one column space of 20, width is 480. Column widths {1, 3}
                        // sum to 4 and scale to {120, 360}, so 120 is returned.
                        attrStyle.pageWidth /= 2; // 页面宽度减半
                        if (attrStyle.columnCount > 1) { // 分栏超过 1, 取最小栏宽
                            width = attrStyle.pageWidth - attrStyle.leftMargin
                                    - attrStyle.rightMargin
                                    - (attrStyle.gutterType == 0
                                    || attrStyle.gutterType == 8 ? attrStyle.gutterWidth
                                    : 0);
                            // 分栏间隔的宽度
                            float others = 0;
                            int size = attrStyle.columnSpaces.length;
                            for (int i = 0; i < size; i++)
                                width -= attrStyle.columnSpaces[i]; // 矫正后的栏宽度
                            size = attrStyle.columnWidths.length;
                            for (int i = 0; i < size; i++)
                                others += attrStyle.columnWidths[i]; // 栏宽度比例之
                            // 和

                            size = attrStyle.columnWidths.length;
                            for (int i = 0; i < size; i++) {
                                attrStyle.columnWidths[i] = attrStyle.columnWidths[i] * width / others;
                                // Written as !(x > 1) so that a NaN from a zero width sum is also
                                // clamped to 1.
                                if (!(attrStyle.columnWidths[i] > 1)) {
                                    attrStyle.columnWidths[i] = 1;
                                }
                            }

                            Arrays.sort(attrStyle.columnWidths);
                            return attrStyle.columnWidths[0];
                        } else {
                            return attrStyle.pageWidth - attrStyle.leftMargin - attrStyle.rightMargin;
                        }
                    }
            }
            float[] colw = asm.getColumnWidth(attr);

            if (colw == null) {
                short[] edgs = asm.getSectionMargin(attr);
                short[] pags = asm.getSectionPaper(attr);
                float leftEdge = asm.getLeftMargin(edgs);
                float rightEdge = asm.getRightMargin(edgs);
                width
                    = asm.getPaperWidth(pags)
                    - leftEdge - rightEdge;
            } else {
                // Sorting is done on a copy so the style manager's array keeps its column order.
                colw = colw.clone();
                Arrays.sort(colw);
                width = colw[0];
            }
        }
        // Every path that reaches here has assigned attr.
        float paperWidth = asm.getPaperWidth(attr.getAttributes(doc));
        float paperHeight = asm.getPaperHeight(attr.getAttributes(doc));
        float scale = paperHeight / paperWidth;
        // Wide pages take their width from the height. For example, width 1000 and height 500 give
        // a ratio of 0.5, so width becomes 500 * 5 / 3 ≈ 833.
        if (scale < 0.6) {
            width = paperHeight * 5f / 3f;
        }
        return FontSizeUtil.scaleUp(width);
    }

    /**
     * Ordinary links are placed, added to the model, and their edit is returned; this excludes
     * chart insertion, link type 3, and type 9 without a current object. When i is not -1, the
     * object is added by index. Otherwise the object is inserted like word art and null is
     * returned.
     */
    private Edit handleSolidLink(LinkHandler link, String cmd, DoorsRecord data, EditableObject sp, long offset, int i) {
        if (!CommandLabels.INSERT_CHART.equals(cmd)
                && link.getLinkType() != 3
                && (link.getLinkType() != 9 || PasteLinkUtil.getCurrentObject() != null)) {
            // -1 means no explicit position, so the current selection start is used.
            if (offset == -1) {
                offset = getWord().getSelectionStart();
            }
            setObjectLocation(sp, offset);
            long off = WPShapeUtil.adjustShapeOffset1(getWord().getDocument(), offset);
            WPShapeModel shapeModel = (WPShapeModel) getModel();
            return i != -1 ? shapeModel.addObject(i, off) : shapeModel.addObjectToModel(sp, off);
        }
        // On this path an offset of -1 is passed on unchanged; it is adjusted only when the record
        // mode is 1.
        addWordArtObject2(sp, -1, data.getMode() == 1
                ? WPShapeUtil.adjustShapeOffset1(getWord().getDocument(), offset) : offset);
        return null;
    }

    private int layerSize;
    private boolean isMouseInEditor;
    private Hashtable viewCollection = new Hashtable();
    private boolean isBatChCopyPaste;
    private EditableObject[] objs;
    private EditableObject[] clonedObjs;
    private List<Object> list;
    int pasteNum = 0;
    private ae page = new ae();
    int tempdeltaX = 0;
    private int[] shapeLayers;
    private STWord textEditor;
    /**
     * 文档
     */
    protected WPDocument doc;
    protected static final int DOC_FIELD_COUNT = 200;

}
