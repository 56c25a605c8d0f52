/*
 * Coordinates the shapes of a word-processing document: pictures, media, word art, text boxes,
 * drop-cap frames, page-number boxes and ink marks are added, copied, pasted, moved, restacked and
 * realigned here, with their records kept in the auxiliary sheet under key 49. The stacking order
 * is an int array stored under key 77, with its used length under key 78, seeded with the
 * sentinels -100 and -50; the layer methods reread both keys, edit the array and write both back.
 * Copy stores range triples, text children, anchors and layer positions in a SheetNode that paste
 * reads back. Changes are pushed as undoable edits, usually followed by a ShapeSelectionEvent.
 */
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
import emo.commonkit.AttributeLibUtil;
import app.doors.CellRangeUtils;
import app.doors.SheetPartModel;
import emo.api.content.ContentHolder;
import emo.doc.model.CopyContext;
import app.table.action.TextEditor;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.GroupShape;
import app.shape.edit.CanvasLayout;
import emo.graphics.HitTester;
import app.shape.edit.ShapeFlags;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.style2.ColorScheme;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.EWord;
import app.wp.control.PasteController;
import app.wp.control.SelectionUtils;
import emo.wp.funcs.caption.CaptionHandler;
import com.android.a.a.ac;
import app.table.action.TextEditor;
import app.ui.widget.FormatUtil;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils2;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.interfacekit.table.FTControlUtil;
import emo.ole.embed.EmbeddedPicture;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.model.ShapeModel;
import emo.shape.TextArtShape;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.table.model.TableModelOps;
import app.wp.control.AttrApplier;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;
import emo.commonkit.ShapeUtils;
import app.shape.edit.ShapeLayoutAction;
import emo.pg.undo.LayoutEdit;
import emo.system.MessageDialog;
import emo.commonkit.MeasureUtil;
import emo.editor.control.SolidObjectEditor;
import emo.i.i.document.DocumentHolder;
import emo.api.doc.layout.ShapeAnchor;
import app.shape.edit.ObjectEditor;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.model.ElementTreeUtil;
import emo.wp.pastelink.LinkRangeHandler;
import java.util.ArrayList;
import com.android.a.a.d.n;
import app.table.action.EditorState;
import emo.i.i.layout.LayoutItem;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ink.StrokeRenderer;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.MediaTypeDetector;
import app.doors.AttributeTable;
import emo.ebeans.ThemeColors;
import emo.layout.LayoutUpdater;
import emo.g.style.BulletAttrs;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import java.io.File;
import emo.style.PictureObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.ViewBounds;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.ViewController;
import emo.simpletext.model.ParagraphElement;
import emo.doc.model.UndoManager;
import emo.simpletext.model.TextLeafElement;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.pastelink.PasteLinkHelper;
import android.view.MotionEvent;
import app.table.action.EditorControl;
import emo.wp.layout.ParagraphView;
import app.doors.DoorsRecord;
import app.ui.widget.FormatAttributes;
import emo.drawing.shape.ObjectContainer;
import emo.simpletext.model.TextSegment;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.layout.FloatTableView;
import emo.simpletext.layout.LayoutSettings;
import emo.system.link.paste.LinkOptions;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.layout.AttributeAdjuster;
import emo.wp.pastelink.LinkUpdateTask;

public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator {

    /**
     * Attaches this mediator to every editor that implements ActionHandler among all objects of
     * the model, sub-objects included, so shapes already present when the mediator is built report
     * their actions here; the paste paths attach the editors of newly pasted objects the same way.
     */
    public WPShapeMediator(EditModel model) {
        super(model);
        // The doc field is still null here, so getDocument() falls back to the model's document.
        // shapeLayers comes back null for a document without a layer array yet; addLayer or
        // initLayer creates one later.
        shapeLayers = (int[]) AuxSheetUtil.getValue(getDocument().getAuxSheet(), 77, 1);
        WPShapeModel shapeModel = (WPShapeModel) model;
        // From here on getDocument() returns this field directly instead of asking the model.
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
        // Without a word nothing happens. The text-click flag, the action and the view events are
        // only touched after this check, so this return leaves everything as it was.
        STWord wp = getWord();
        if (wp == null) {
            return;
        }
        if (wp.isTextClick()) {
            wp.setTextClick(false);
        }
        // actionBegin with code 1023 may refuse the action. It is paired with actionEnd(wp, 15) at
        // the end of the method, so any early return added after this point must also end the
        // action.
        if (!wp.getActionManager().actionBegin(wp, 1023)) {
            return;
        }
        // View events are stopped and a compound edit opened so the selection edit, the insertion
        // and the closing label become one undo step and the view refreshes once, at
        // startViewEvent.
        wp.stopViewEvent();
        wp.initActiveCompoundEdit();
        MainApp app = MainApp.getInstance();
        // For application types other than 1 and 3 a SelectEdit of type 0 records the switch from
        // the current selection to sp, so undo can bring the old selection back.
        if (app.getAppType() != 1 && app.getAppType() != 3) {
            ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(), new EditableObject[]{sp});
            undo.setType(0);
            doc.fireUndoableEditUpdate(undo);
        }
        // The int overload with -1 reaches addWordArtObject2(sp, -1, -1): the object is sp itself
        // and the insertion offset is computed from the caret and selection.
        addWordArtObject(sp, -1);
        wp.fireUndoableEditUpdate(label);
        wp.startViewEvent();
        wp.getActionManager().actionEnd(wp, 15);
    }

    /**
     * Moves an anchor offset to the start of its paragraph. When the paragraph is split over views
     * with different container parents, the anchor stays in the container where offset was found:
     * the next paragraph is tried, and otherwise the start of the view that held offset is used.
     * Offsets past their area end are pulled back to the start of the area's last paragraph.
     */
    private long checkShapeOffset(long offset) {
        STWord wp = getWord();
        Document2 doc = wp.getDocument();
        // A null ParaView means offset is not laid out; only then does the area-end correction in
        // the else branch apply.
        ParaView pv = ViewUtil.findViewAt(wp, offset, false);
        if (pv != null) {
            Paragraph p = doc.getParagraph(offset);
            if (p != null) {
                offset = p.getStartOffset(doc);
                ParaView startView = ViewUtil.findViewAt(wp, offset, false);
                // When offset and its paragraph start lie in the same view, the paragraph start is
                // returned unchanged.
                if (pv != startView) {
                    ParagraphView pary0 = ViewUtil.findContainerParent(pv);
                    ParagraphView pary1 = ViewUtil.findContainerParent(startView);
                    // If either container lookup fails, or both views share one container, the
                    // paragraph start is kept.
                    if (pary0 != null && pary1 != null && pary0 != pary1) {
                        // Example: offset lies in the second container of a paragraph. If the
                        // paragraph ends before the end offset ControlUtil reports for its start,
                        // the next paragraph is tried, and its start is returned only when its
                        // first view lies in pary0, the container of the original offset.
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
                        // Fallback: the start of the view that contained the original offset,
                        // which keeps the anchor inside that container although it is not the
                        // paragraph start.
                        offset = pv.getStartOffset(doc);
                    }
                }
            }
        } else {
            // Only offsets beyond the area end are moved, to the start of the paragraph at the
            // area end; offsets inside the area come back as given.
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
        // With both keys null, getLayerIndex returns -1 for every id until addLayer or initLayer
        // seeds a new array. registerView calls this when a main-document view is registered.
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
        // Status 0 here and state 1 at the end bracket the conversion. The child nodes of
        // sheetNode are the presentation texts, consumed by the text boxes in paste order.
        editableObject.setStatus(0);
        TextObject textObject = null;
        SheetNode[] nodes = sheetNode.getChildrenArray();
        // A pending resize runs before any text is pasted, so the text box has its final size when
        // it receives the text.
        if (editableObject.isResizePending()) {
            editableObject.setResizePending(false);
            LayoutHelper.resize(editableObject);
        }
        // Group children are handled one by one; only text children consume a node, so index
        // counts consumed nodes across the whole paste, not per object.
        if (editableObject.isGroup()) {
            EditableObject[] items = editableObject.getChildren();
            for (int i = 0, size = items.length; i < size; i++) {
                items[i].setStatus(0);
                SolidObjectEditor editor = items[i].getEditor();
                if (editor != null && editor instanceof TextObject) {
                    textObject = (TextObject) editor;
                    // Editor type 13 and default text type -1 are set before the presentation text
                    // is pasted into the box's range.
                    textObject.setEditorType(13);
                    textObject.setDefaultTextType((byte) -1);
                    STWord sword = textObject.getEWord();
                    // nodes[index] must exist: the caller passes cnt2, which grows by one per text
                    // box, so the number of nodes must match the number of text boxes over all
                    // pasted objects.
                    ComposeElement element = textObject.getRange();
                    ((WPDocument) sword.getDocument()).paste(nodes[index], element);
                    items[i].setState(1);
                    index++;
                } else if (editor instanceof PlayableMedia) {
                    PlayableMedia pm = (PlayableMedia) editor;
                    String path = pm.getPath();
                    // Only type-6 media with a stored path is reloaded; load failures are
                    // swallowed, so one broken media item does not stop the paste.
                    if (items[i] != null && path != null && items[i].getType() == 6) {
                        try {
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
                // A media editor without a path is replaced by a new empty TextObject on the
                // auxiliary sheet, with action type 7 and layout type 5, so the object still has
                // an editor after the paste.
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
        // The returned value is the next unused node index; pasteShapeOfSelected stores it back in
        // cnt2 for the next object.
        return index;
    }

    private void fireUndoUpdate(Edit undo) {
        // Goes to the word's document, not to the doc field, and does nothing while no word is
        // attached.
        STWord wp = getWord();
        if (wp != null) {
            wp.getDocument().fireUndoableEditUpdate(undo);
        }
    }

    /**
     * Width available for a new object at offset: a table cell width minus 15, the section paper
     * width minus its margins, the narrowest column, or a value derived from the page height on
     * wide pages.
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
        // Type-21 objects use the cell width in any table, floating or not. When the cell lookup
        // fails, none of the later branches run, so width stays 0 and only the wide-page rule can
        // change it.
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
            // Other areas fill a fresh ParagraphAttributes from the section to test the multi-page
            // modes before falling back to the section's column widths.
            attr = doc.getSection(offset).getAttributes();
            ParagraphAttributes attrStyle = new ParagraphAttributes(); // 所有布局有关属性
            asm.fillPageAttrForView((ComposeElement) attr, attrStyle);

            switch (attrStyle.multiPageType) { // choice: fillPageAttrForView writes the multi-page mode as multiPageType (-38) and nothing writes layoutType; the twin column-width passage of BasePageLayouter (after fillPageAttrForView) tests multiPageType 2 vs 3/4 the same way
                // Mode 2 continues only when marginDirection is 0; it then falls through into the
                // checks of modes 3 and 4. Other directions break out to the column lookup.
                case 2:
                    if (attrStyle.marginDirection != 0) { // choice: the page orientation the filler writes as marginDirection (nothing writes fullPage); the BasePageLayouter twin halves the width in mode 2 only for marginDirection 0
                        break;
                    }
                case 3:
                case 4:
                    // Only text directions 0 and 4 halve the paper; other directions leave the
                    // switch and continue with the section's column widths.
                    if (attrStyle.textDirection == 0
                            || attrStyle.textDirection == 4) { // choice: the section text direction (-362) the filler writes as textDirection and tests for 0/4 itself when it sizes columns; nothing in the page fill writes verticalAlign
                        attrStyle.paperWidth /= 2; // 页面宽度减半 // choice: paperWidth, bindingLinePosition/bindingLine and columnSpacings are what fillPageAttrForView writes (nothing writes pageWidth, gutterType/gutterWidth or columnSpaces here); the BasePageLayouter twin takes paperWidth - rightMargin - leftMargin - (bindingLinePosition 0 or 8 ? bindingLine : 0) - columnSpacings
                        if (attrStyle.columnCount > 1) { // 分栏超过 1, 取最小栏宽
                            width = attrStyle.paperWidth - attrStyle.leftMargin
                                    - attrStyle.rightMargin
                                    - (attrStyle.bindingLinePosition == 0
                                    || attrStyle.bindingLinePosition == 8 ? attrStyle.bindingLine
                                    : 0);
                            // 分栏间隔的宽度
                            float others = 0;
                            int size = attrStyle.columnSpacings.length;
                            for (int i = 0; i < size; i++)
                                width -= attrStyle.columnSpacings[i]; // 矫正后的栏宽度
                            size = attrStyle.columnWidths.length;
                            for (int i = 0; i < size; i++)
                                others += attrStyle.columnWidths[i]; // 栏宽度比例之
                            // 和

                            size = attrStyle.columnWidths.length;
                            for (int i = 0; i < size; i++) {
                                attrStyle.columnWidths[i] = attrStyle.columnWidths[i] * width / others;
                                // Scaled widths that are not greater than 1, including NaN when
                                // all ratios are 0, are raised to 1, so the narrowest column
                                // returned is never below 1.
                                if (!(attrStyle.columnWidths[i] > 1)) {
                                    attrStyle.columnWidths[i] = 1;
                                }
                            }

                            // attrStyle is local to this call, so sorting its column array in
                            // place affects nothing else; the first element is then the narrowest
                            // column.
                            Arrays.sort(attrStyle.columnWidths);
                            return attrStyle.columnWidths[0];
                        } else {
                            // A single column returns half the paper minus both margins, without
                            // subtracting the binding line.
                            return attrStyle.paperWidth - attrStyle.leftMargin - attrStyle.rightMargin;
                        }
                    }
            }
            // Column widths come from the section attributes; null means no explicit columns, and
            // the full width between the margins is used.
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
                // The array is cloned before sorting so the section's own column order is not
                // rearranged; the smallest width wins.
                colw = colw.clone();
                Arrays.sort(colw);
                width = colw[0];
            }
        }
        // When paper height is less than 0.6 of paper width, the width becomes height times 5/3
        // whatever was computed above: a paper of 800 by 400 gives a ratio of 0.5 and a width of
        // about 666.7.
        float paperWidth = asm.getPaperWidth(attr.getAttributes(doc));
        float paperHeight = asm.getPaperHeight(attr.getAttributes(doc));
        float scale = paperHeight / paperWidth;
        if (scale < 0.6) {
            width = paperHeight * 5f / 3f;
        }
        // Only paths that reach this point are scaled up; the table-cell returns and the
        // multi-page returns come back unscaled.
        return FontSizeUtil.scaleUp(width);
    }

    /**
     * Places a linked object. Ordinary links go into the text at offset, the selection start when
     * offset is -1, and return the model's edit. Chart insertion, link type 3, and link type 9
     * without a current object are added as word art, which records its own edits, so null is
     * returned. handleLink event 3 calls this.
     */
    private Edit handleSolidLink(LinkHandler link, String cmd, DoorsRecord data, EditableObject sp, long offset, int i) {
        if (!CommandLabels.INSERT_CHART.equals(cmd)
                && link.getLinkType() != 3
                && (link.getLinkType() != 9 || PasteLinkUtil.getCurrentObject() != null)) {
            if (offset == -1) {
                offset = getWord().getSelectionStart();
            }
            setObjectLocation(sp, offset);
            long off = WPShapeUtil.adjustShapeOffset1(getWord().getDocument(), offset);
            WPShapeModel shapeModel = (WPShapeModel) getModel();
            // With an index the model adds its stored object i at off; with -1, sp itself is
            // added.
            return i != -1 ? shapeModel.addObject(i, off) : shapeModel.addObjectToModel(sp, off);
        }
        // In record mode 1 the offset is adjusted like in the branch above; otherwise it is passed
        // on as is, and -1 lets addWordArtObject2 derive the offset from the caret.
        addWordArtObject2(sp, -1, data.getMode() == 1
                ? WPShapeUtil.adjustShapeOffset1(getWord().getDocument(), offset) : offset);
        return null;
    }

    /**
     * Number of used entries of shapeLayers. Each layer method reloads it from key 78 before
     * editing and writes it back together with the array.
     */
    private int layerSize;
    /**
     * Only set through setMouseInEditor and reported back by isMouseInEditor.
     */
    private boolean isMouseInEditor;
    /**
     * Maps each registered view's component (a word) to the view that getView(STWord) returns;
     * registerView fills it and dispose drops it.
     */
    private Hashtable viewCollection = new Hashtable();
    /**
     * True between batchCopyPasteStart and batchCopyPasteEnd; copy and paste then append to objs
     * and clonedObjs instead of copying layouts at once.
     */
    private boolean isBatChCopyPaste;
    /**
     * Source objects gathered during a batch copy-paste, paired by index with clonedObjs.
     */
    private EditableObject[] objs;
    private EditableObject[] clonedObjs;
    /**
     * Cache of selectable ink strokes built by getList; clearList drops it so the next getList
     * rebuilds it.
     */
    private List<Object> list;
    /**
     * Count of consecutive shape pastes. Each paste shifts the new shapes by 10 more units (10,
     * 20, 30). revertPasteNum resets it at every copy or cut, and PasteNumberEdit lets undo step
     * it back.
     */
    int pasteNum = 0;
    /**
     * Reused as the scratch argument of ViewUtil.getWordRect when moveShapeLeaf handles a drop
     * point.
     */
    private ae page = new ae();
    /**
     * Page-mode paste shift that replaces delValue once it is nonzero; 0 means not yet settled.
     * revertPasteNum clears it.
     */
    int tempdeltaX = 0;
    /**
     * Local copy of the stacking array from key 77. Entries are shape ids plus the sentinels -100
     * and -50, with layerSize entries in use; null until the document has layers.
     */
    private int[] shapeLayers;
    /**
     * Editor of type 13, made lazily by getTextEditor and released by dispose.
     */
    private STWord textEditor;
    /**
     * 文档
     */
    protected WPDocument doc;
    // Shared buffer of getSelectedObjects: filled and emptied under its own lock.
    private final ArrayList<EditableObject> select = new ArrayList<EditableObject>();
    /**
     * Equals the literal 200 that getDocFieldCount and setDocFieldCount use as the column of the
     * field count in record 600001.
     */
    protected static final int DOC_FIELD_COUNT = 200;

    /** Paste copied shape
     * @param patternDetails The copied shape item
     */
    private void pasteShapeOfSelected(Document2 doc,
                                      ClipItem patternDetails,
                                      long pos, SheetNode ds, boolean selAfterPaste) {
        // Each row of the ranges describes one copied shape. Entry 2 selects the source sheet, and
        // entries 0, 3 and 4 complete the object lookup. Without ranges nothing is pasted and no
        // state changes.
        int[][] sr = ds.getRanges2();
        if (sr == null) {
            return;
        }
        // cnt is the number of shapes. cnt1 walks the text contents of the SheetNode for word
        // content, and cnt2 walks its child nodes for presentation content, so texts meet text
        // boxes in paste order.
        int cnt = sr.length, cnt1 = 0, cnt2 = 0;
        EditableObject objs[] = new EditableObject[cnt],
                originalShape[] = new EditableObject[sr.length];

        // A paste outside a canvas and outside an edit clears the selection; otherwise the current
        // canvas is prepared and the object being edited stays active so the shapes can go into
        // it.
        if (!selAfterPaste && !view.isEditing()) {
            deSelectAll();
        } else {
            EditableObject entryObj = getView().getEditObject();
            CanvasLayout.prepareCanvas(view, getCurrentCanvas());
            if (entryObj != null) {
                entryObj.activate(view, true);
            }
        }

        Edit fontUndo = null;

        // The PasteNumberEdit is recorded before pasteNum grows, so undoing the paste also steps
        // the count back.
        if (doc.getUndoFlag()) {
            final PasteNumberEdit eventObj = new PasteNumberEdit(this);
            doc.fireUndoableEditUpdate(eventObj);
        }

        pasteNum++;
        // Example: the third paste in a row gives pasteNum 3 and shifts every new shape by 30
        // units on both axes, unless the page-mode clamp below replaces the value.
        int delValue = this.pasteNum * 10;

        long anchor = WpTextUtils.getAreaMask(pos);
        // these position flags force the pasted shapes to be laid out inline
        boolean isAnchor = false;
        // Outside a canvas, pastes into any of these three area masks are laid out inline.
        if (!selAfterPaste && (anchor == 4611686018427387904L || anchor == 3458764513820540928L
                || anchor == 5764607523034234880L)) {
            isAnchor = true;
        }
        // With clipboard use state 1 the shapes are always inline; for one of the masks the
        // position is taken from the edited object's anchor.
        if (ClipBoard.getUseState() == 1) {
            if (anchor == 5764607523034234880L) {
                if (getView() != null) {
                    pos = doc.getPosition(getView().getEditObject().getPositionID());
                }
            }
            isAnchor = true;
        }

        final STWord tedFrame = getWord();
        // 0 is word processor content, 2 is presentation content
        final int contentType = ds.getContentType();
        Hashtable objNumbers = ds.getTempTable();

        // Adaptive clip items turn anchor mode 0 into 1 on shapes copied through moveCellRef.
        boolean zAdaptive = (patternDetails.isAdaptive());

        // In collect mode the paste offset is kept instead of being hit-tested again from each
        // shape's coordinates.
        final boolean hasShapeObjs = tedFrame instanceof EWord && ((EWord) tedFrame).isCollectMode();
        for (int k = 0; sr != null && k < sr.length; k++) {
            int startRow = sr[k][0], endRow = sr[k][2], startCel = sr[k][3], endCel = sr[k][4];
            DoorsRecord srcSheetModel = ds.getDoc().getSheet(endRow); // choice: the range content's sheet, as SheetNode.getRangeContent reads it (doc.getSheet); copyTo and moveCellRef take it as a DoorsRecord
            // The source shape is read from the clip document. With a single range, a missing
            // object stops the paste, after pasteNum has already been raised and its undo edit
            // recorded.
            originalShape[k] = (EditableObject) ds.getObject(endRow,
                    startRow, startCel, endCel);
            if (sr.length == 1 && originalShape[k] == null) {
                return;
            }

            // The temp table that copyShapeOfSelected fills with the copied anchors gives the
            // shape its paste point when it has an entry for this range's last value.
            if (objNumbers != null) {
                double[] oldPy = (double[]) objNumbers.get(endCel);
                if (oldPy != null) {
                    originalShape[k].setPastePoint(new com.android.a.a.d.n.a(oldPy[0], oldPy[1]));
                }
            }

            // Presentation content gets the colour scheme stored with the clip; each group child
            // also has its shape attribute row re-created through copyAttribute.
            if (contentType == 2) {
                ColorScheme cs = (ColorScheme) ds.getObject(endRow, startRow, 36,
                        patternDetails.getLayoutConfig().getSchemeIndex()); // the scheme the presentation clipboard stores with setPair (first-commit getElementList().getLayer())
                if (originalShape[k].isGroup()) {
                    EditableObject[] childShapes = originalShape[k].getChildren();
                    for (int order = 0, len = childShapes.length; order < len; order++) {
                        ShapeFlags.applyColorScheme(childShapes[order], cs);
                        childShapes[order].setShapeAttrIndex(AttributeLibUtil.copyAttribute(
                                childShapes[order].getAttributes(), childShapes[order].getShapeAttrIndex(),
                                childShapes[order].getShapeAttrType(), true));
                    }
                } else {
                    ShapeFlags.applyColorScheme(originalShape[k], cs);
                }
            }
            int shapeType = originalShape[k].getType();

            // A type-21 shape clears the selection and turns selAfterPaste off for this shape and
            // every later one of the same paste.
            if (shapeType == 21) {
                deSelectAll();
                selAfterPaste = false;
            }
            boolean self = false;

            int sid = -1;
            // For external clips, types 3, 14 and 9 are converted by AutoShapeDefaults and
            // registered under key 49. self marks objects built here: they skip the record copy
            // below, and for word content they become inline.
            if (patternDetails != null && patternDetails.isExternal()) {
                if (shapeType == 3
                        || shapeType == 14
                        || shapeType == 9) {
                    objs[k] = AutoShapeDefaults.convert(this, doc.getAuxSheet(),
                            originalShape[k], patternDetails.getContentType());
                    sid = doc.getAuxSheet().addObject(49, objs[k]);
                    self = true;

                } else if (originalShape[k].isGroup() && originalShape[k] instanceof GroupShape) {
                    // A group is rebuilt as a GroupShape2 only when at least one child has type 3,
                    // 14 or 9. Its other children are copied from the source sheet, and every
                    // child gets its own key-49 id.
                    boolean needSy = false;
                    EditableObject[] children = ((GroupShape) originalShape[k]).getChildren();
                    for (int iTmp = 0; iTmp < children.length; iTmp++) {
                        if (children[iTmp].getType() == 3 || children[iTmp].getType() == 14
                                || children[iTmp].getType() == 9) {
                            needSy = true;
                            break;
                        }
                    }

                    if (needSy) {
                        GroupShape2 ax = new GroupShape2(doc.getAuxSheet(), children.length);
                        EditableObject[] childAxes = new EditableObject[children.length];
                        for (int i = 0; i < children.length; i++) {
                            if (children[i].getType() != 3
                                    && children[i].getType() != 14
                                    && children[i].getType() != 9) {
                                childAxes[i] = (EditableObject) children[i].copyTo(srcSheetModel,
                                        doc.getAuxSheet(), 0x20000000, false);
                                int childId = doc.getAuxSheet().addObject(49,
                                        childAxes[i]);
                                // Modify the id
                                childAxes[i].setSheetId(childId);
                            } else {
                                EditableObject obj = AutoShapeDefaults.convert(this, doc.getAuxSheet(), children[i], patternDetails.getContentType());
                                obj.setSheetId(doc.getAuxSheet().addObject(49, obj));
                                childAxes[i] = obj;
                            }
                        }

                        ax.attachChildren(childAxes, 0);
                        sid = doc.getAuxSheet().addObject(49, ax);
                        objs[k] = ax;

                        self = true;
                    } else {
                        sid = -1;
                    }
                } else {
                    sid = -1;
                }
            }

            // Shapes not built above are copied from the source sheet into the auxiliary sheet by
            // moveCellRef, which returns the new id; the object is then read back under that id.
            if (!self) {
                // Modify the id
                sid = CellRangeUtils.moveCellRef(srcSheetModel, startCel, endCel,
                        doc.getAuxSheet(), 49, sid,
                        0x20000000);
                objs[k] = (EditableObject) doc.getAuxSheet().getObject(
                        49, sid);

                if (zAdaptive && objs[k].getAnchorMode() == 0) {
                    objs[k].setAnchorMode((byte) 1);
                }

                // Presentation media whose playable editor exists is shrunk to 16 by 16.
                if (contentType == 2 && shapeType == 6
                        && ((PlayableMedia) objs[k].getSolidObject()) != null) {
                    objs[k].setSize(16.0F, 16.0F);
                }
            }

            // Each pasted object is initialized and, when its editor handles actions, attached to
            // this mediator as in the constructor.
            objs[k].initialize();
            SolidObjectEditor solidObject = objs[k].getSolidObject();
            if (solidObject != null && solidObject instanceof ActionHandler) {
                ((ActionHandler) solidObject).attach(this);
            }

            // The sheet id is set again so the object's id matches its key-49 record.
            objs[k].setSheetId(sid);
            int anchorType = ControlUtil.getAreaType(pos);
            com.android.a.a.d.n pt = objs[k].getSavedLocation();
            int objNumb = objs[k].getPositionMode();
            // Shapes without a saved location and with position mode 1 are auto-positioned and
            // keep pos.
            boolean isAutoPosition = pt == null && objNumb == 1;
            // Word content in area type 0, outside a canvas, not inline and not in view mode 6
            // gets a new anchor offset near the place where the shifted shape will appear.
            if (contentType == 0 && anchorType == 0L && !selAfterPaste && !isAutoPosition
                    && objs[k].getLayoutType() != 6
                    && emo.simpletext.control.ContentTypeUtil.getViewMode(doc) != 6) {
                float zoomFactorX = tedFrame.getZoom();
                com.android.a.a.d.n p2g = getView().getViewLocation();
                com.android.a.a.ac point2Source = new com.android.a.a.ac();
                point2Source.a(objs[k].getLeft(), objs[k].getTop());
                // When neither the shape's own top-left nor the view location is on pos's page,
                // the view location is moved to the leaf view at pos, so the hit test below
                // happens on that page.
                if (!WPShapeUtil.isInSamePage(tedFrame, pos, point2Source)) {
                    com.android.a.a.ac point2Target = new com.android.a.a.ac();
                    point2Target.a(p2g.a(), p2g.b());
                    if (!WPShapeUtil.isInSamePage(tedFrame, pos, point2Target)) {
                        emo.i.i.layout.LayoutView wpview = ViewUtil.getLeafAt(tedFrame, pos, false);
                        if (wpview != null) {
                            p2g.a(wpview.getX(), wpview.getY());
                        }
                    }
                }

                // In page mode with root view type 47 the shift is clamped: if the shifted
                // bottom-right corner lands inside the leaf view at pos, delValue becomes
                // tempdeltaX, which settles the first time it is nonzero. Pastes 1, 2 and 3 give
                // delValue 10, 20 and 30, tempdeltaX 0, 10 and 10, and shifts of 0, 10 and 10.
                if (ViewUtil.getRootViewType(tedFrame, 0) == 47 && ControlUtil.isPageMode(tedFrame)) {
                    emo.i.i.layout.LayoutView wpview = ViewUtil.getLeafAt(tedFrame, pos,
                            false);
                    if (!WPShapeUtil.isInSamePage(tedFrame, pos, p2g)
                            && wpview != null) {
                        p2g = new com.android.a.a.d.n.b();
                        p2g.a(wpview.getX() * tedFrame.getZoom(), wpview.getY()
                                * tedFrame.getZoom());
                    }

                    com.android.a.a.d.n originMp = new com.android.a.a.d.n.b();
                    originMp.a((double) objs[k].getLeft() + objs[k].getWidth() + delValue
                                    + (float) p2g.a() / zoomFactorX,
                            (double) objs[k].getTop() + objs[k].getHeight() + delValue
                                    + (float) p2g.b() / zoomFactorX);
                    if (ViewUtil.contains(wpview, originMp)) {
                        if (tempdeltaX == 0) {
                            tempdeltaX = delValue - 10;
                        }
                        int leftOffset = tempdeltaX;
                        delValue = leftOffset;
                    }
                }
                if (!hasShapeObjs) {
                    // The offset is hit-tested at the shape's shifted top-left plus the view
                    // location divided by zoom; a negative result becomes 0.
                    pos = ViewUtil.locateOffset(tedFrame,
                            objs[k].getLeft() + delValue + (float) p2g.a() / zoomFactorX,
                            objs[k].getTop() + delValue + (float) p2g.b() / zoomFactorX);
                }
                if (pos < 0L) {
                    pos = 0L;
                }
            }

            // A position id tracks pos while the text changes; the old offset keeps the starting
            // value.
            objs[k].setPositionID(doc.createPosition(pos, true));
            objs[k].setOldOffset(pos);

            // Inline shapes and type-28 frames are not shifted; all others move by delValue on
            // both axes.
            if (objs[k].getLayoutType() != 6 && objs[k].getType() != 28) {
                objs[k].offsetBounds(delValue, delValue,
                        delValue,
                        delValue, 0);
            }
            // Inline pastes into area type 5 may first re-copy the line attribute row; the layout
            // then becomes inline (6).
            if (isAnchor) {
                if (ControlUtil.getAreaType(pos) == 5) {
                    if (WPShapeUtil.needDeleteLineAttLib(objs[k])) {
                        objs[k].setLineAttrIndex(objs[k].getAttributeLib().copyAttribute(objs[k].getAttributes(),
                                objs[k].getLineAttrIndex(), objs[k].getLineAttrType(), false));
                    }
                }
                (objs[k]).setLayoutType((byte) 6);
            } else {
                // A single picture-like shape from non-word content takes the picture layout type.
                // In word content only shapes built here become inline; other non-word shapes get
                // layout 5.
                if (contentType != 0 && sr.length == 1
                        && WPShapeUtil.canConsiderAsPic(objs[k])) {
                    objs[k].setLayoutType(WPShapeUtil.getPictureLayoutType());
                } else if (contentType == 0) {
                    if (self) {
                        objs[k].setLayoutType((byte) 6);
                    }
                } else {
                    objs[k].setLayoutType((byte) 5);
                }
            }
            // View mode 6 forces every pasted shape inline, overriding the choices above.
            if (emo.simpletext.control.ContentTypeUtil.getViewMode(doc) == 6) {
                objs[k].setLayoutType((byte) 6);
            }

            // Presentation text goes through convertPGSolidObject. Otherwise group children get
            // new ids registered with the model, and every text child receives the next text
            // content through cnt1.
            if (contentType == 2) {
                cnt2 = convertPGSolidObject(doc, objs[k], cnt2, ds);
            } else {
                EditableObject[] childs = null;
                if (objs[k].isGroup()) {
                    childs = objs[k].getChildren();
                    WPShapeModel model = (WPShapeModel) getModel();
                    for (int t = 0; t < childs.length; t++) {
                        childs[t].resetId();
                        model.setObjectID(childs[t]);
                    }
                } else {
                    childs = new EditableObject[]{objs[k]};
                }
                for (int t = 0; t < childs.length; t++) {
                    SolidObjectEditor so = childs[t].getSolidObject();
                    if (so != null && so instanceof TextObject) {
                        TextObject to = (TextObject) so;
                        pasteTextObject(doc, to, childs[t], ds, cnt1);
                        // Text boxes from non-word content are made non-editable and tied to this
                        // mediator.
                        if (contentType != 0) {
                            to.setCanEdit(false); // choice: ContentTypeUtil.setEditable read as the text object's own edit switch (canEdit/setCanEdit)
                            childs[t].setMediator(this); // choice: ContentTypeUtil.attachShape read as setMediator (EditableObject.setContainer: "attaches the shape to the given editor"; twin line ~1208 obj.setMediator(this))
                        }
                        cnt1++;
                    }
                    // Status 1 and flags 0 are set on every child, text or not.
                    childs[t].setStatus(1);
                    childs[t].setFlags(0);
                }

            }
        }

        // The new shapes are moved relative to the view, with setObjectToCenter for non-word
        // content and setObjectToCenterForWP for word content, both adding delValue.
        if (contentType != 0) {
            setObjectToCenter(objs, delValue);
        } else {
            setObjectToCenterForWP(objs, delValue);
        }

        boolean shouldMoveBack = false;
        if (selAfterPaste) {
            // In a canvas paste, anything other than one inline picture asks CanvasLayout for a
            // selection edit; a non-null edit means the canvas took the shapes, and the text
            // insertion below is skipped.
            if (!(cnt == 1 && objs[0].getLayoutType() == 6
                    && WPShapeUtil.canConsiderAsPic(objs[0]))
                    && (fontUndo = CanvasLayout.createSelectionEdit(this, objs)) != null) {
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(fontUndo);
                }
                shouldMoveBack = true;
            } else {
                deSelectAll();
                shouldMoveBack = false;
            }
            // Frames of the source shapes are re-linked to the copies in this branch too, before
            // the selection event.
            SelectionUtils.relinkFrames(originalShape, objs);
            this.fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        }
        TextEditor fontController = tedFrame.getTextObject();
        // Shapes not taken by a canvas go into the text. Every loop step recomputes pos, but only
        // the value after the last shape reaches addObjectForPaste.
        if (!shouldMoveBack) {
            for (int ii = 0; ii < cnt; ii++) {
                int type = objs[ii].getType();
                if (objs[ii].getLayoutType() != 6 && !isAnchor) {
                    ParaView pv = ViewUtil.findViewAt(tedFrame, pos, false);
                    if (pv != null) {
                        pos = pv.getStartOffset(doc);
                    }
                }
                pos = WPShapeUtil.adjustShapeOffset1(doc, pos);
                // While a text editor is active, shapes other than types 24, 8 and 2 are fitted to
                // it and the fit edit is recorded.
                if (fontController != null && type != 24 && type != 8 && objs[ii].getType() != 2) {
                    doc.fireUndoableEditUpdate(autoFit(objs[ii], fontController, objs[ii].getWidth(),
                            objs[ii].getHeight(), false));
                }
                if (objs[ii].getLayoutType() == 6) {
                    objs[ii].activate(view, false);
                }
                // Type-18 shapes also register a document field.
                if (type == 18) {
                    ShapeHelper.addDocField(this, objs[ii]);
                }
            }
            int firstType = objs[0].getType();
            // A single inline shape may get an automatic caption; the key follows its type: 3
            // takes CHECK[0], 0 CHECK[2], 15 CHECK[4], 5 CHECK[6], 6 CHECK[7], and other types
            // none.
            if (cnt == 1 && objs[0].getLayoutType() == 6) {
                String captionKey = null;
                if (firstType == 0) {
                    captionKey = CaptionConstantsObj.CHECK[2];
                } else if (firstType == 3) {
                    captionKey = CaptionConstantsObj.CHECK[0];
                } else if (firstType == 15) {
                    captionKey = CaptionConstantsObj.CHECK[4];
                } else if (firstType == 5) {
                    captionKey = CaptionConstantsObj.CHECK[6];
                } else if (firstType == 6) {
                    captionKey = CaptionConstantsObj.CHECK[7];
                }
                if (captionKey != null) {
                    ((CaptionHandler) doc.getHandler(16)).insertAutoCaption(captionKey, tedFrame, objs[0]);
                }
            }
            // One edit covers all shapes, recorded when undo is on.
            Edit addEdit = ((WPShapeModel) getModel()).addObjectForPaste(objs, pos);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(addEdit);
            }
            if (objs[0].getLayoutType() == 6) {
                // After an inline paste, the next paste offset is pos plus the number of shapes
                // pasted.
                PasteController.lastPaste.setOffset(pos + cnt);
            }
            SelectionUtils.relinkFrames(originalShape, objs);
            fireStateChangeEvent2(ShapeSelectionEvent.obtain(getView(), objs, false), false);
        }

        // Connector links among the sources are remapped onto the copies; then the clip's links
        // are applied pairwise to source and pasted objects, and that edit is recorded when undo
        // is on.
        HitTester.remapLinks(originalShape, objs); // choice: ObjectLinker.relink read as HitTester.remapLinks (re-links connectors of copies by index)
        Edit edits = doc.getSysSheet().getOwner().getLinkQuery() // choice: the paste side of the book's PasteLink2 whose relinkShapes the copy side (copyShapeOfSelected) calls: applyClipLinks reads back the key-79 links relinkShapes put in the clip record, source/pasted objects pairwise
                .applyClipLinks(patternDetails, originalShape, objs, doc.getAuxSheet());

        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(edits);
        }

    }

    private void pasteTextObject(Document2 doc, TextObject tobj,
                                 EditableObject eo, CopyContext cb, int iName) {

        // The range that receives the text comes from the target object. iName indexes the copy
        // context's contents; a missing or out-of-range entry leaves the text box as it is.
        ComposeElement range = tobj.getRangeForPaste(eo);
        tobj.setEditorType(13);
        ContentHolder[] contentObj = (ContentHolder[]) cb.getContents();
        if (contentObj != null && iName < contentObj.length) {
            if (contentObj[iName] != null) {
                ((WPDocument) doc).paste(contentObj[iName], range);
            }
        }
    }

    private void revertPasteNum() {
        // Called at each copy or cut, so the next paste starts again with a shift of 10.
        tempdeltaX = 0;
        this.pasteNum = 0;
        CanvasLayout.resetPasteCount();
    }

    /**
     * 设置首字下沉类型的特殊文本框属性
     */
    private void setDropcapBoxAttr(STWord eWord, long offset, EditableObject obj, boolean isEmptyPara, 
    		Vector vec, boolean noMerge) {
    	// Vector layout used here: index 1 font name, 2 drop position (1 in paragraph, 2 in
    	// margin, other values keep the alignment), 3 number of lines, 4 distance width. A null
    	// vector changes nothing.
    	if(vec == null) {
    		return;
    	}

    	Document2 doc = eWord.getDocument();
    	AttributeStyleManager attrHandler = (AttributeStyleManager)doc.getAttributeStyleManager();

		
		// 1.存放特殊文本框的首字的相关属性
		obj.setDropCapType(((Integer)vec.get(2)).byteValue());         // 下沉类型
    	obj.setDropCapLines(((Integer)vec.get(3)).byteValue());         // 下沉行数
		
		
				
		// 2.设置特殊文本框的样式
		// 2.1是否是在rtl排版
		boolean isVertical = false;
		// Paragraph direction 1 sets isVertical, which flips the alignment type picked below.
		int direction = attrHandler.getDirection(doc.getParagraph(offset).getAttributes());
		if(direction == 1) {
			isVertical = true;
		}
		// 2.2是否下沉
		int dropCapPosition = ((Integer)vec.get(2)).intValue();   
		int layout = doc.getAttributeStyleManager().getTextDirection(doc.getSection(offset).getAttributes());
		float width = ((Float)vec.get(4)).floatValue();
		// The frame gets line style 1 and fill type 1; for an empty paragraph its line and fill
		// flags are also turned off.
		obj.setLineStyle(1);
		obj.setFillType(1);
		if(isEmptyPara) { // choice: clearAttr read as the fill-flag reset ShapeObject:1442 does (flag off)
			obj.setLineAttrIndex(obj.getHandlerSet().setFillFlag(obj.getAttrSheet(), obj.getShapeAttrKind(), obj.getLineAttrIndex(), false));
			obj.setFillAttrIndex(obj.getHandlerSet().setFillFlag(obj.getAttrSheet(), obj.getShapeAttrKind(), obj.getFillAttrIndex(), false));
		}
		
		// 重置文本框的相关属性，采用缺省值
		obj.setTextAttrIndex(ChartAttributes.setLayout(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), layout));
		// After the section layout, mode off, visible on and zero box margins are applied, each
		// call taking the previous index. The frame is then placed at 0, 0 with layout type 0.
		obj.setTextAttrIndex(ChartAttributes.setMode(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), false));
		obj.setTextAttrIndex(ChartAttributes.setVisible(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), true));
		obj.setTextAttrIndex(ChartAttributes.setBox(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), 0.0F, 0.0F, 0.0F, 0.0F));
		obj.setLocation(0.0F, 0.0F, true);
		obj.setLayoutType((byte) 0);
               
		// 设置首字下沉物件的对齐方式；类型不支持时保留原对齐方式
		alignment: {
			// Labeled block: any unsupported layout or position breaks out, which leaves the
			// earlier alignment and the text distances untouched.
			if(layout == 0 || layout == 4) {              //水平排版
				if(dropCapPosition == 1) {                          // 在段落内下沉
					obj.setHorAlignTo((byte)2);
					if(!isVertical) {
						obj.setHorAlignType((byte)0);
					} else {
						obj.setHorAlignType((byte)2);
					}
				} else if(dropCapPosition == 2) {                   // 在页边距下沉
					obj.setHorAlignTo((byte)1);
					if(!isVertical) {
						obj.setHorAlignType((byte)0);
					} else {
						obj.setHorAlignType((byte)2);
					}
				} else {
					break alignment;
				}
				// Horizontal layouts align vertically to 2 and put the distance width on the left
				// and right; the vertical layouts below put it on top and bottom instead.
				obj.setVerAlignTo((byte)2);
				// 设置形状文字与形状的上、下、左、右的距离
				obj.setLevelUp(0.0F);
				obj.setLevelDown(0.0F);
				obj.setLevelLeft(width);
				obj.setLevelRight(width);
			} else {       // 垂直排版
				// Layout 2 and layouts 1 and 3 all align horizontally to 3. They differ in which
				// isVertical value gives vertical type 0 and, for margin drops, in the horizontal
				// type (0 against 2).
				if(layout == 2) {
					if(dropCapPosition == 1) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)0);
						obj.setVerAlignTo((byte)0);
						if(isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else if(dropCapPosition == 2) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)0);
						obj.setVerAlignTo((byte)1);
						if(isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else {
						break alignment;
					}
				} else if(layout == 1 || layout == 3) {
					if(dropCapPosition == 1) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)0);
						obj.setVerAlignTo((byte)0);
						if(!isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else if(dropCapPosition == 2) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)2);
						obj.setVerAlignTo((byte)1);
						if(!isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else {
						break alignment;
					}
				} else {
					break alignment;
				}
				// 设置形状文字与形状的上、下、左、右的距离
				obj.setLevelUp(width);
				obj.setLevelDown(width);
				obj.setLevelLeft(0.0F);
				obj.setLevelRight(0.0F);
			}
		}
			        
		// 3．调整行距、段落间距、字号等
	    // 得到对应的行距值、字号值
		float[] values = AttrApplier.getDropCapMetrics(eWord, offset, ((Integer)vec.get(3)).intValue());
			        

		// 4.调整首字大小
		TextObject textObj = (TextObject)obj.getEditor();

		// values[1] becomes the font size of the frame's text and values[0] the fixed line spacing
		// of its paragraph.
		STWord cep = textObj.getEWord();
		AttributeStyleManager asm = (AttributeStyleManager)cep.getDocument().getAttributeStyleManager();
		
		// 修改首字字号
    	Document2 edoc = textObj.beginEditDoc();
		// The whole text range of the frame gets the size, the Latin font and, for CJK fonts, also
		// the Asian font, with any hyperlink removed.
		long shapeoffset = textObj.getRange().getStartOffset(edoc);
		long len = textObj.getRange().getLength(edoc);
		
		SimpleAttributeSet attr = new SimpleAttributeSet();
		float fontSize = values[1];
		// 设置字号大小
		asm.setFontSize(attr, fontSize);
		asm.setFontSizeComplexText(attr, fontSize);
		// 设置字体名称
		String fontname = (String)vec.get(1);
		boolean isCJK = FormatUtil.isCjkFont(fontname);
		if (isCJK) {
			asm.setAsiaName(attr, fontname);
		}
		asm.setLatinName(attr, fontname);
		asm.setHyperLink(attr, null);
		cep.getDocument().setLeafAttributes(shapeoffset, len, attr);
		
		
		// 5. 设置原段落属性
		SimpleAttributeSet paraAttr = new SimpleAttributeSet(doc.getParagraph(offset).getAttributes(), doc);
		// paraAttr holds the host paragraph's original attributes and is used for the frame; as is
		// a clone that becomes the host's new attributes.
		eWord.stopViewEvent();
		SimpleAttributeSet as = (SimpleAttributeSet) paraAttr.clone();
		int type = attrHandler.getParaSpecialIndentType(as);
		float value = attrHandler.getParaSpecialIndentValue(as);
		boolean byChar = attrHandler.isParaSpecialIndentByChar(as);
		// A special indent measured in characters is converted with the section's character width:
		// 2 characters at 10.5 give 21.
		if (byChar) {
			float charwidth = emo.simpletext.layout.TextLayoutUtil.measureSectionSpan(doc, offset);
			value *= charwidth;
		}
		// The host loses its special indent; a positive hanging indent (type 2) becomes its left
		// indent, and for an empty paragraph the new-page-before flag follows noMerge.
		attrHandler.setParaSpecialIndentType(as, 0);
		if (type == 2 && value > 0) {
			attrHandler.setParaLeftIndent(as, value);
		}
		// 段前换页
		if (isEmptyPara) {
			attrHandler.setNewPageBeforePara(as, noMerge);
		}
		doc.setParagraphAttributes(offset, 1L, as);
		eWord.startViewEvent();

		// The frame paragraph drops bullets and all borders, takes fixed line spacing, stays on
		// the page of the next paragraph and takes the host's special indent type and value.
		attrHandler.setBNIndex(paraAttr, -1);
		attrHandler.setBNLevel(paraAttr, (byte) -1);
		attrHandler.setParaAboveBorder(paraAttr, null);
		attrHandler.setParaLeftBorder(paraAttr, null);
		attrHandler.setParaRightBorder(paraAttr, null);
		attrHandler.setParaBelowBorder(paraAttr, null);
		attrHandler.setParaCentreBorder(paraAttr, null);
		// 设置行距为固定值
		asm.setParaLineSpaceType(paraAttr, 4);
		asm.setParaLineSpaceValue(paraAttr, values[0]);
		// 设置中文对齐方式
		asm.setChineseAlignType(paraAttr, 1);
		asm.setInSamePageWithNextPara(paraAttr, true);
		if (isEmptyPara && noMerge) {
			asm.setNewPageBeforePara(paraAttr, true);
		}
		if (attrHandler.getParaLeftIndent(as) < 0) {
			attrHandler.setParaLeftIndent(paraAttr, 0f);
		}
		asm.setParaRightIndent(paraAttr, 0f);

		asm.setParaSpecialIndentType(paraAttr, type);
		asm.setParaSpecialIndentValue(paraAttr, value);
	
		// 设置段前、段后间距
		long end = offset - 1;
		// Space before the frame is the host's space before minus the previous paragraph's space
		// after, floored at 0: 12 and 5 give 7, 12 and 15 give 0. At offset 0 there is no previous
		// paragraph and nothing is subtracted.
		float prepara = (end < 0) ? 0
				: attrHandler.getParaAfterSpace(doc.getParagraph(end).getAttributes());
		float afterpara = attrHandler.getParaBeforeSpace(as) - prepara;
		afterpara = (afterpara > 0) ? afterpara : 0;
		asm.setParaBeforeSpace(paraAttr, afterpara);
		asm.setParaAfterSpace(paraAttr, 0);
		cep.getDocument().setParagraphAttributes(shapeoffset, len, paraAttr);
		// The frame text is laid out before the mediator is set again and the frame is placed in
		// its parent view.
		textObj.dolayout();
		// 重设father
		obj.setMediator(this);
			
		// 将shape在新的父件中安排位置
		LayoutHelper.placeInParent(obj, view);
    }
    
   
    /**
     * 把插入的物件居中
     */
    private void setObjectToCenterForWP(EditableObject[] objs, int pos) {
    	// Picks a reference object with the smallest page x, with NaN page coordinates counted as
    	// 0. On equal x the later object becomes the reference while y keeps the smallest value.
    	if (objs == null) {
    		return;
    	}
    	STWord eword = getWord();
		long offset = eword.getMinOffset();
		float x = 0, y = 0;
		EditableObject topLeft = null;
		for(int i=0;i<objs.length;i++) {
			float objx = objs[i].getPageX();
			float objy = objs[i].getPageY();
			if(Float.isNaN(objx) || Float.isNaN(objy)) {
				objx = 0;
				objy = 0;
			}
			if(i==0) {
				topLeft = objs[i];
				x = objx;
				y = objy;
			}else {
				if(objx < x) {
					topLeft = objs[i];
					x = objx;
					y = objy;
				}else if(objx == x){
					if(objy < y) {
						y = objy;
					}
					topLeft = objs[i];
				}
			}
		}
		
		// 获取文档视图区域大小
		ae rect = ViewUtil.fillViewRect(offset, false, new ae(), eword);
		
		// The four corners of the reference box are shifted by rect.a and rect.b of the ae that
		// fillViewRect filled for the word's minimum offset.
		ac p1 = new ac();
		p1.a(x+rect.a, y+rect.b);
		ac p2 = new ac();
		p2.a(topLeft.getWidth()+x+rect.a, y+rect.b);
		ac p3 = new ac();
		p3.a(topLeft.getWidth()+x+rect.a, topLeft.getHeight()+y+rect.b);
		ac p4 = new ac();
		p4.a(x+rect.a, topLeft.getHeight()+y+rect.b);
		
		// If rect.b accepts any of the four corners, all objects keep their positions.
		if(rect.b(p1) || rect.b(p2) || rect.b(p3) || rect.b(p4)) {
		    return;
		}
		
		// 插入的相对位置
		float dx = (rect.c - topLeft.getWidth())/2;
		// Example: rect.c 600 and reference width 200 give dx 200; with x 50 the target x becomes
		// -150, so an object at x 50 moves to |50 + 150| + pos, that is 210 for pos 10.
		float dy = (rect.d - topLeft.getHeight())/2;
		x -= dx;
		y -= dy;
		
		// Every object is moved and its page coordinates are refreshed at once.
		for(int i=0;i<objs.length;i++) {
			EditableObject obj = objs[i];
			float nx = Math.abs(objs[i].getX() - x); 
			float ny = Math.abs(objs[i].getY() - y); 
			// 设置插入位置
			obj.setLocation(nx+pos, ny+pos, true);
			// 设置页面坐标系的坐标
			WPShapeUtil.setPageCoordinate(objs[i], this, null);
		}
		
    }

    /**
     * Word art gets a size of width by three fifths of width, e.g. 400 by 240. The width is rect.c
     * at the caret for non-inline types, the edited object's width minus its text offset and
     * spacing in edit mode 1, or else the canvas width at the caret.
     */
    private void setWordArtBounds(EditableObject obj, int type) {
		float width = 0;
		if(type != 0) {
			STWord word = getWord();
			ae rect = new ae();
			rect = ViewUtil.getRectAtOffset(word.getCaret().getPosition(), false, rect, word);
			
			width = rect.c;
		}else {
			if(view.getEditMode() == 1) {
				EditableObject editobj = view.getEditObject();
				// 去掉边框、左右边距等属性值，得到真正的画布的宽度
				float leftAndRightMargin = FontSizeUtil.scaleUp(ChartAttributes.getOffset(editobj.getAttrSheet(), editobj.getTextAttrKind(), editobj.getTextAttrIndex()));
				float adjustBlankSpacing = FontSizeUtil.scaleUp(ChartAttributes.getSpacing(editobj.getAttrSheet(), editobj.getTextAttrKind(), editobj.getTextAttrIndex()));
				width = editobj.getWidth() - leftAndRightMargin-adjustBlankSpacing;
			}else {
				width = getCanvasWidth(obj);
			}
			
		}
		
		obj.setSize(width, 3.0F * width / 5.0F);
    }
    
    
    
    /**
     * Adds shape id layerIdx to the stack. The first call on a null array seeds 100 slots with
     * -100 and -50 and stores them; later calls reload the array and size from keys 77 and 78. A
     * full array grows by 100 slots.
     */
    public void addLayer(int layerIdx) {
    	Document2 doc = getDocument();
    	if (shapeLayers == null)// 该文档还没有层信息
		{
			shapeLayers = new int[100];
			shapeLayers[0] = -100;
			shapeLayers[1] = -50;
			// layerSize grows from its current value, so a fresh mediator goes from 0 to 2.
			layerSize += 2;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, Integer
							.valueOf(layerSize));
		} else {
			shapeLayers = (int[]) AuxSheetUtil.getValue(doc.getAuxSheet(), 77, 1);
			layerSize = ((Integer)AuxSheetUtil.getValue(doc.getAuxSheet(), 78, 1)).intValue();
		}
    	
    	if (layerSize >= shapeLayers.length) {// 增加容量
			int[] tmp = new int[shapeLayers.length + 100];
			System.arraycopy(shapeLayers, 0, tmp, 0, shapeLayers.length);
			shapeLayers = tmp;
		}
    	
    	// 把该层插在合适位置
		EditableObject obj = (EditableObject) AuxSheetUtil.getValue(
				doc.getAuxSheet(), 49, layerIdx);
		// Missing objects count as layout 6. Layouts other than 4 and 6 go on top. Layout 4 is
		// inserted at the index of -100 and layout 6 at the index of -50, pushing the sentinel up:
		// [-100, -50, 7] with id 9 becomes [9, -100, -50, 7] for layout 4 and [-100, 9, -50, 7]
		// for layout 6.
		int laytype = obj == null ? 6 : obj.getLayoutType();
		if(laytype != 4 && laytype != 6) {
			shapeLayers[layerSize++] = layerIdx;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, Integer
							.valueOf(layerSize));
		} else {
			int idx;
			if(laytype == 4){
				idx = getLayerIndex(-100);
			} else {
				idx = getLayerIndex(-50);
			}
			insertLayer(idx, layerIdx);
		}
    }
    
    
    // 绘制形状前，把视图位置设到可见区域中心所在的段落
    @Override
    public void addNewShape(int newId,
            int toolId,
            int editState){
        // The centre of the visible area is divided by zoom for the hit test, and the found
        // paragraph's position is multiplied back by zoom before it becomes the view location.
        STWord word = getWord();
	    float z = word.getZoom();
	    ae rect = word.getVisibleRect();
	    float px =  rect.a + rect.c / 2;
	    float py =  rect.b + rect.d / 2;
	    ParagraphView pv = ViewUtil.findViewAt(word,
	            px / z, py / z);
	    if(pv != null){
		    float ax = pv.getX();
		    float ay = pv.getY();
		    com.android.a.a.d.n.b p = new com.android.a.a.d.n.b(ax * z, ay * z);
		    ((WPShapeView)view).setViewLocation(p);
	    }
	    super.addNewShape(newId, toolId, editState);
    }
    
	@Override
	public Edit addObject(int layoutNumber) {
		// Both addObject overloads only forward to the WPShapeModel; callers record the returned
		// edit.
		Edit edit = ((WPShapeModel)getModel()).addObject(layoutNumber);
		return edit;
	}
	
	@Override
	public Edit addObject(int layoutNumber, boolean overrideStatus) {
		Edit edit = ((WPShapeModel)getModel()).addObject(layoutNumber, overrideStatus);
		return edit;
	}
    
    /**
     * 插入艺术字
     */
    public void addWordArtObject(int textArtType) {
    	// A null record makes addWordArtObject2 read the word-art object from key 49 of the
    	// auxiliary sheet at index textArtType.
    	addWordArtObject(null, textArtType);
    }
 
    @Override
    public void addWordArtObject(EditableObject record) {
    	// Passes a fixed undo label to the labelled overload, which wraps the insertion in one
    	// compound edit.
    	String defaultText = "\u63d2\u5165\u827a\u672f\u5b57";
    	addWordArtObject(record, defaultText);
    }
    
	public void addWordArtObject(EditableObject record, int textArtType) {
		addWordArtObject(record, textArtType, -1);
	}

	public void addWordArtObject(EditableObject record, int textArtType, long insertOffset) {
		addWordArtObject2(record, textArtType, insertOffset);
	}
 
	/**
	 * 加艺术字的具体实现
	 */
    public boolean addWordArtObject2(EditableObject record, int textArtType, long insertOffset) {
    	// Returns false without a word or without an insertion offset, and true once the object is
    	// placed, in a canvas or in the text.
    	STWord word = getWord();
    	
    	if(word == null)
    		return false;
    	
    	if(word.isTextClick())
			word.setTextClick(false);
    			
    	Document2 doc = word.getDocument();
    	
    	// The layout code comes from AppSettings.getRecentCount(); non-word-processing components
    	// always use 0. The switch below maps 0 to inline (6), 1 to 0, 2 to 1, 3 to 4, 4 to 5, 5
    	// to 2 and 6 to 3.
    	int layout = AppSettings.getRecentCount();
    	
    	if(!ContentTypeUtil.isWPType(word.getComponentType()))
    		layout = 0;
    	
    	EditableObject obj = null;
    	if(textArtType != -1) {
    		obj = (EditableObject) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, textArtType);
    	} else {
    		obj = record;
    	}
		
    	// Word art whose alternative text is empty or holds only line breaks gets default bounds
    	// from setWordArtBounds.
    	ShapeModel artobj = obj.getShapeData();
    	// 设置艺术字对象的宽高默认值
    	if(artobj instanceof TextArtShape) {
    		String aktx = ((TextArtShape)artobj).getAltText();
    		boolean onlyLineBreaks = true;
    		char ce;
    		for(int ia=0;ia<aktx.length();ia++) {
    			ce = aktx.charAt(ia);
    			if(ce != '\n') {
    				onlyLineBreaks = false;
    				break;
    			}
    		}
    		if(onlyLineBreaks) {
    			setWordArtBounds(obj, layout);
    		}
    	}
    	
    	com.android.a.a.d.p geom = obj.getShapeBounds();
    	
    	float objWidth = (float)geom.d();
    	float objHeight = (float)geom.c();
    	
    	// A current canvas wider and taller than the object takes it, outside edit mode 1, and the
    	// method ends there.
    	ObjectContainer canvas = getCurrentCanvas();
    	
    	// 当前有画布且画布比插入的对象大时，把对象插入画布中
    	if(canvas != null && view.getEditMode() != 1
    			&& canvas.getWidth() > objWidth && canvas.getHeight() > objHeight) {
			doc.fireUndoableEditUpdate(CanvasLayout.insertIntoCanvas(this, canvas, obj));
    		return true;
    	}

    	
    	float shrinkRatio = 1;
    	
    	// With no text being edited, a single selected text box becomes the target: its text range
    	// is selected so the insertion lands inside it.
    	TextEditor textEditor = word.getTextObject();
		// 没有正在编辑的文本时，以唯一选中的文本框作为插入位置
		if(textEditor == null) {
			EditableObject objs[] = getSelectedObjects();
			if ( objs != null && objs.length == 1 ){
				SolidObjectEditor editor = objs[0].getEditor();
				if(editor instanceof TextObject){
					textEditor = (TextObject)editor; 
					long start = ((TextObject)textEditor).getStartOffset();
					long end = ((TextObject)textEditor).getEndOffset();
					if(start != -1 && end != -1)
						ControlUtil.setSelection(word, start, end, true);
				}
			}
		}
		// Without a given offset the picture offset is computed, which for inline layout can
		// remove selected content; -1 from there refuses the insertion.
		if(insertOffset == -1) {
			insertOffset = getPictureOffset(obj, layout, objWidth, objHeight);
		}

		if(insertOffset == -1) {
			return false;
		}
			
		CompoundEdit mE = null;

		// Inside a text editor, for non-word components or inline layout, and when the box has no
		// attached content or is a non-empty table object, the object is fitted to the editor.
		// Otherwise editing stops and an inline object wider than the canvas shrinks: canvas 300
		// and object 600 by 200 give 300 by 100.
		if(textEditor != null && ((!ContentTypeUtil.isWPType(word.getComponentType())) || layout == 0)
				&& (!ShapeUtils2.hasAttachedContent(textEditor.getSolidObject()) ||
    				TableHelper.isNonEmptyObject(textEditor.getSolidObject()))) {
			mE = autoFit(obj, textEditor, objWidth, objHeight, false);
		} else {
			view.stopEdit();
			if(layout == 0) {
				// 对象比画布宽时按比例缩小
				float canvasWidth = getCanvasWidth(obj);
				if(canvasWidth < objWidth) {
					shrinkRatio = canvasWidth / objWidth;
				}
				
				obj.setSize(objWidth * shrinkRatio, objHeight * shrinkRatio);
			}
		}
		
		switch(layout) {
			case 0 :
				obj.setLayoutType((byte) 6);
				obj.setActive(view, false);
				
				// Inline objects in area type 5 deactivate the selection but keep the edited
				// object active; elsewhere everything is deselected. Floating layouts select the
				// new object instead.
				if(ControlUtil.getAreaType(insertOffset) == 5) {
					EditableObject[] objs = getSelectedObjects();
					if (objs == null) {
						if (view.getEditObject() != null) { //进入编辑状态
							view.getEditObject().setActive(view, true);
						}
					} else {
						for(int i = 0; i < objs.length; i++) {
							objs[i].setActive(view, false);
						}
						if (view.getEditObject() != null) { //进入编辑状态
							view.getEditObject().setActive(view, true);
						}
					}
					
				} else{
					deSelectAll();
				}
				break;
			case 1 :
				obj.setLayoutType((byte) 0);
				// 设置选择当前物件
				select(obj, true);
				break;
			case 2 :
				obj.setLayoutType((byte) 1);
                // 设置选择当前物件
				select(obj, true);
				break;
			case 3 :
				obj.setLayoutType((byte) 4);
                 // 设置选择当前物件
				select(obj, true);
				break;
			case 4 :
				obj.setLayoutType((byte) 5);
				// 设置选择当前物件
				select(obj, true);
				break;
			case 5 :
				obj.setLayoutType((byte) 2);
				// 设置选择当前物件
				select(obj, true);
				break;
			case 6 :
				obj.setLayoutType((byte) 3);
				// 设置选择当前物件
				select(obj, true);
				break;
			default :
				break;
		}
		// 设置位置标识
		obj.setPositionID(getDocument().createPosition(insertOffset, false));
		// The position id was created at the chosen offset just before, so the model insertion
		// anchors there.
		Edit addObjectEdit = null;
    	if(textArtType == -1) {
			// In a free table, a cell marked as changed is refreshed before the object is
			// inserted.
			if(FTControlUtil.isInFreeTable(doc, insertOffset)) {
				TableModel tbM = TableUtils.getTableContaining(insertOffset, doc);
				if(tbM != null) {
					ElementContainer cell = tbM.getCell(insertOffset,doc);
					if (cell != null) {
				    	if(cell.getCellInfo().isChanged()) {
				    		TableModelOps.refreshCell(doc, tbM,cell);
				    	}
				    }
				}
		    }
			// 将对象插入该模型中
			addObjectEdit = ((WPShapeModel)model).addObjectToModel(obj, insertOffset);
    	} else {
			addObjectEdit = ((WPShapeModel)model).addObject(textArtType);
    	}
			
		// When a fit happened, the fit edit and the insertion become one compound edit; otherwise
		// the insertion is recorded alone.
		if(mE != null) {
			mE.addEdit(addObjectEdit);
			mE.end();
			doc.fireUndoableEditUpdate(mE);
		} else {
			doc.fireUndoableEditUpdate(addObjectEdit);
		}
		
		// After an inline insertion the caret moves one past the offset.
		if(layout == 0) {
			// 把光标放到插入对象的下一个位置
			word.getCaret().setPosition(insertOffset + 1);
		}
			
		// 插入图片题注自动规则
		if((insertOffset < 0x1000000000000000L) || (insertOffset >= 0x5000000000000000L)) {
			// Automatic captions are added only for offsets below 0x1000000000000000 or at least
			// 0x5000000000000000, and only for objects of application type 17, using the picture's
			// display name.
			CaptionHandler captionHandle = (CaptionHandler)word.getDocument().getHandler(16);
			int appid = obj.getAppType();
			if(appid == 17) {
				EmbeddedPicture pic = (EmbeddedPicture)obj.getEditor();
				captionHandle.insertAutoCaption(pic.getDisplayName(), word, obj);
			}
		}
    	return true;
    }
    
	/**
	 * 把物件放入剪贴项并粘贴到文档中
	 */
	public void afterInsertObject(EditableObject obj, String s) {
		// Builds a clip item that holds obj as a copied shape (one SheetNode of kind 111 under a
		// flagged root) with content type 1, the owner id and the source sheet id, then hands it
		// with label s to the word's copy-paste handler, so the object enters the document through
		// the paste path.
		ClipItem ci = ClipBoard.createClipItem();
		SheetNode papar = new SheetNode();
		papar.setFlag(0, true);
		SheetNode dra = new SheetNode((short) 111, ci.getDocument(), doc);
		copyShapeOfSelected(doc, ci, dra, obj);
		papar.addChild((CopyContext) dra);
		ci.setTableData(new int[][][]{dra.collectRanges()});
		SheetNode[] adjustRanges = papar.collectChildArrays();
		ci.setItems(adjustRanges); // choice: text-box copies are the clip items (DocumentSaver.buildClipboard twin; ShapeUtil.buildFromString reads getItems)
		ci.setOwner(papar); // choice: the copy root the paste reads (getOwner), as WPDocument.buildClipboard sets it
		ci.setContentType(1);
		ci.setOptions(doc.getSysSheet().getOwner().getId());
		ci.setSelection(doc.getSysSheet().getSheetId()); // choice: the source sheet id, as WPDocument.buildClipboard sets it after the kind and book id
		EWord eword = (EWord)getWord();
        eword.getCtrlYHandler().copypaste(ci, s);
	}
    
	
	
	@Override
	protected Edit applyTextFormat(EditableObject[] objs) {
		// The compound edit is a LayoutEdit made by reflection with the arguments null and objs.
		// Each text box with a valid range gets the stored format pasted over it through the same
		// {1, 0, start, end} array that copyTextFormat fills.
		CompoundEdit mE = null;
		Object[] args = {null, objs};
		mE = (CompoundEdit) ReflectionHelper.createInstanceWithArgs("emo.pg.undo.LayoutEdit", args);
		Vector shapes = null;
		
		for (int i = 0; i < objs.length; i++) {
			SolidObjectEditor editor = objs[i].getEditor();
		
			if (editor instanceof TextObject) {
				TextObject textObject = (TextObject) editor;
				long startOff = textObject.getStartOffset();
				long endOff = textObject.getEndOffset();
		
				if (startOff != -1 && endOff != -1) {
					Edit edit = ControlUtil.pasteFormat(textObject.getEWord(),
							new long[] { 1L, 0, startOff,
									endOff }, false);
	
					mE.addEdit(edit);
					
					// Boxes with attached content first get dolayout(false), and the first box of
					// each chain is laid out once at the end, so a chain is laid out fully once
					// however many of its boxes changed.
					if(ShapeUtils2.hasAttachedContent(objs[i])) {
		    			if (shapes == null) {
		    				shapes = new Vector();
		    			}
		    			textObject.dolayout(false);
		    			EditableObject shape = TableHelper.getFirstInChain(objs[i]);
		    			if(!shapes.contains(shape)) {
		    				shapes.add(shape);
		    			}
		    		}else{
				        textObject.dolayout();
		    		}
				}
			}
		}
		if(shapes != null){
			for(int i=0;i<shapes.size();i++){
				TextObject textObject = (TextObject)((EditableObject)shapes.get(i)).getEditor();
		
				textObject.dolayout();
			}
		}
		
		view.repaint(objs, false);
		mE.end();
		return mE;
	}

	/**
	 * Fits a size of x by y into the text box that tEditor edits, sets it on obj and returns a
	 * LayoutEdit on that box that the caller completes and ends. The three cases depend on the
	 * box's mode and visibility flags.
	 */
	protected CompoundEdit autoFit( EditableObject obj, TextEditor tEditor, float x, float y, boolean isContainerChanged) {

		EditableObject top = tEditor.getSolidObject();

		LayoutEdit undoable = new LayoutEdit( null, top);

		boolean isMode = ChartAttributes.isMode( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex());
		boolean isVisible = ChartAttributes.isVisible( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex());

		float mr =1;

		// Mode on with a text range of length 1: with isContainerChanged, a wider object shrinks
		// to the inner width; width 200 with insets 10 and 10 gives 180, so 360 by 120 becomes 180
		// by 60. The box then gets a fixed width and new mode and visibility flags.
		if( isMode && tEditor.getRange().getLength( tEditor.getEWord().getDocument()) == 1){


			float arg1 = top.getWidth();

			if( isContainerChanged  ){

				if( x > arg1 ){
					float inset1 = FontSizeUtil.scaleUp( ChartAttributes.getOffset( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
					float inset2 = FontSizeUtil.scaleUp( ChartAttributes.getSpacing( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
					arg1 = top.getWidth() - inset1 - inset2;

					mr = arg1 / x;
					x *= mr;
					y *= mr;
				}

				ShapeLayoutAction action = new ShapeLayoutAction( this, new EditableObject[]{ top }, 7, false, false, true);
				top.setFixedWidth( top.getWidth());

				int mode;
				// Container type 0 holding an object of type 2 that has a top ancestor keeps mode
				// on and visibility off; any other object turns mode off and visibility on; other
				// container types always take mode on and visibility off.
				if( top.getContainerType() == 0){
					EditableObject ancestor = ShapeUtils.getTopAncestor( top);
					if (obj.getObjectType() != 2 || ancestor == null ){
						mode = ChartAttributes.setMode( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex(), false);
					}
					else{
						mode = ChartAttributes.setMode( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex(), true);
					}
				}
				else {
					mode = ChartAttributes.setMode( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex(), true);
				}
				top.setTextAttrIndex( mode);


				if( !isVisible ){
					top.setFixedHeight( top.getHeight());
				}

				int visible;
				if( top.getContainerType() == 0){
					EditableObject ancestor = ShapeUtils.getTopAncestor( top);
					if (obj.getObjectType() != 2 || ancestor == null ){
						visible = ChartAttributes.setVisible( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex(), true);
					}
					else{
						visible = ChartAttributes.setVisible( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex(), false);
					}
				}
				else {
					visible = ChartAttributes.setVisible( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex(), false);
				}
				top.setTextAttrIndex( visible);

				// Component type 12 also sets fit mode 1 on the box.
				if (tEditor.getEWord().getComponentType()==12) {
					int size;
					size = 1;
					top.setFitMode( size);
				}

				undoable.addEdit( action);

				// The layout action is recorded; boxes of type 23 are not laid out again here.
				if( top.getObjectType() != 23)
					tEditor.dolayout();


			}

			else if( arg1 > 0){

				// Without a container change, an object wider than the inner width shrinks
				// proportionally; narrower objects keep their size.
				float inset1 = FontSizeUtil.scaleUp( ChartAttributes.getOffset( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
				float inset2 = FontSizeUtil.scaleUp( ChartAttributes.getSpacing( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
				arg1 = top.getWidth() - inset1 - inset2;

				mr = arg1 / x;


				if( mr < 1){
					x *= mr;
					y = mr * y;
				}

			}
		}
		else if( isMode || !isVisible){

			// Mode on without a length-1 range shrinks to the inner width and takes 2 more off x:
			// 360 by 120 in a box of inner width 180 gives 178 by 60. With visibility off instead,
			// height limits, and the inner height is the box height minus the gap and size insets.
			if( isMode){
				if( x > top.getWidth()){
					float inset1 = FontSizeUtil.scaleUp( ChartAttributes.getOffset( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
					float inset2 = FontSizeUtil.scaleUp( ChartAttributes.getSpacing( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
					mr = (top.getWidth() - inset1 - inset2) / x;
					x = x * mr - 2.0f;
					y = mr * y;
				}
			}
			else {
				float arg9 = top.getHeight();
				if( y > arg9){
					float inset3 = FontSizeUtil.scaleUp( ChartAttributes.getGap( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
					float inset4 = FontSizeUtil.scaleUp( ChartAttributes.getSize( top.getAttrSheet(), top.getTextAttrKind(), top.getTextAttrIndex()));
					arg9 = top.getHeight() - inset3 - inset4;
					mr = arg9 / y;
					x *= mr;
					y = mr * y;


				}
			}
		}
		else{
			// Otherwise the editor's maximum width is the only limit on the object.
			float maxWidth = tEditor.getMaxWidth();
			if( x > maxWidth ){
				mr = maxWidth / x;
				x *= mr;
				y = mr * y;
			}
		}
		obj.setSize( x, y);
		return undoable;
	}

	public void batchCopyPasteEnd( boolean isChain) {
		// Copies layout data from the gathered sources to their clones, then links text chains
		// (isChain) or re-links frames, and leaves batch mode with both arrays cleared.
		LayoutHelper.updateClonedObjects( objs, clonedObjs);

		if( isChain)
			TableHelper.linkObjectChains( objs, clonedObjs);
		else
			SelectionUtils.relinkFrames(  objs, clonedObjs);

		isBatChCopyPaste = false;
		objs = null;
		clonedObjs = null;

	}

	public void batchCopyPasteStart() {
		// Starts gathering: copy and paste append source and clone objects until
		// batchCopyPasteEnd.
		isBatChCopyPaste = true;
		objs = null;
		clonedObjs = null;
	}
	public boolean canDragForFT( Document2 doc, long pos, long len)
	{
		// Dragging is allowed only when every shape in [pos, pos + len) is inline and can be
		// treated as a picture; a range without shapes allows it.
		return this.canDragForFT( ((WPShapeModel)model).getRangeObjects(pos, len));
	}

	protected boolean canDragForFT( EditableObject[] objs) {
		for (int i = 0; objs != null && i < objs.length; i++)
			if ((objs[i].getLayoutType() != 6 || !WPShapeUtil.canConsiderAsPic( objs[i])))
				return false;
		return true;
	}

	public boolean canText2Box( Document2 doc, long pos, long len) {
		final Document2 tDoc = doc;
		if( !canDragForFT( tDoc, pos, len))
			return false;
		// The range must also lie in one section; otherwise message w10161 is shown and the
		// conversion is refused.
		long end = len + pos;
		TableUtils.isRangeInTable( tDoc, pos, end);

		if( tDoc.getSectionIndex( pos) != tDoc.getSectionIndex( end)){
			MessageDialog.showOnUiThread( "w10161");

			return false;
		}

		return true;
	}

	/**
	 * 文字方向改变时，调整指定范围内图形的对齐方式和位置。
	 *
	 */
    public void changeObjectsDirection(int oldTextWarpEffect, int newTextWarpEffect, long x, long x2){
    	// Pairs 0 and 4, and 1 and 3, need no change between themselves. Any other change
    	// re-expresses each shape in [x, x2): alignment types and references move between the
    	// axes, and absolute positions are mirrored with the section's paper size and margins
    	// scaled by MeasureUtil.SCALE.
    	if((oldTextWarpEffect == 0 && newTextWarpEffect == 4)
    			|| (oldTextWarpEffect == 4 && newTextWarpEffect == 0)
    			|| (oldTextWarpEffect == 1 && newTextWarpEffect == 3)
    			|| (oldTextWarpEffect == 3 && newTextWarpEffect == 1))
    	{
    		return;
    	}
    	
    	STWord stWord = getWord();
		if(stWord == null){return;}
		
    	Document2 model = stWord.getDocument();
    	EditableObject[] objs = TableHelper.findObjectsInRange(model, x, x2);
		if(objs == null)
		{
			return;
		}
		ShapeLayoutAction action = new ShapeLayoutAction(this, objs, 10);
		
		STAttrStyleManager asMgr =  model.getAttributeStyleManager();
		AttributeSet2 as = ControlUtil.getSectionElement(this.getWord(), x).getAttributes();
		short[] margins = asMgr.getSectionMargin(as);
		short[] paper = asMgr.getSectionPaper(as);
		float up = asMgr.getAboveMargin(margins) * MeasureUtil.SCALE;
		float down = asMgr.getBelowMargin(margins) * MeasureUtil.SCALE;
		float left = asMgr.getLeftMargin(margins) * MeasureUtil.SCALE;
		float right = asMgr.getRightMargin(margins) * MeasureUtil.SCALE;
		float width = asMgr.getPaperWidth(paper) * MeasureUtil.SCALE;
		float height = asMgr.getPaperHeight(paper) * MeasureUtil.SCALE;
		for(int i= 0; i < objs.length; i++)
		{
			// An alignment type of -1 means the shape is placed by coordinate on that axis; the
			// four branches of each case cover the horizontal and vertical types being -1 or not.
			byte newHAlignToW = objs[i].getHorAlignType();
			byte newHAlignToF = objs[i].getHorAlignTo();
			byte newVAlignToW = objs[i].getVerAlignType();
			byte newVAlignToF = objs[i].getVerAlignTo();
			float xxx = objs[i].getShapeX(true);
			float yyy = objs[i].getShapeY(true);
			float objSizeW = objs[i].getShapeWidth();
			float objSizeH = objs[i].getShapeHeight();
			
			if((oldTextWarpEffect == 0 && newTextWarpEffect == 1) || (oldTextWarpEffect == 0 && newTextWarpEffect == 3)
					|| (oldTextWarpEffect == 4 && newTextWarpEffect == 1) || (oldTextWarpEffect == 4 && newTextWarpEffect == 3))
			{
				// Both axes placed by coordinate: the references swap and the new x comes from the
				// old y. Paper 600, margins 50 and 50, y 100 and height 40 give x = 600 - 100 -
				// 100 - 40 = 360 when the horizontal reference is 0 to 3 and the vertical one is
				// 0; the old x becomes the new y.
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					float _x;
					if(newHAlignToF >= 0 && newHAlignToF <= 3 && newVAlignToF == 0)
					{
						_x = width - left - right - yyy - objSizeH;
					}
					else if(newHAlignToF >= 0 && newHAlignToF <= 3 && newVAlignToF == 1)
					{
						_x = width - yyy - objSizeH;
					}
					else
					{
						_x = -(yyy + objSizeH);
					}
					objs[i].setShapeLocation(_x, xxx, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					// Horizontal by coordinate, vertical aligned: the vertical type maps onto a
					// horizontal one (0 to 2, 1 to 1, 2 to 0, 3 to 4, 4 to 3), reference 3 becomes
					// 2, and the vertical axis switches to coordinates.
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else
					{
						if(newVAlignToW == 1)
						{
							objs[i].setHorAlignType((byte) 1);
						}
						else if(newVAlignToW == 2)
						{
							objs[i].setHorAlignType((byte) 0);
						}
						else if(newVAlignToW == 3)
						{
							objs[i].setHorAlignType((byte) 4);
						}
						else if(newVAlignToW == 4)
						{
							objs[i].setHorAlignType((byte) 3);
						}
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					objs[i].setShapeLocation(0.0F, xxx, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					// Horizontal aligned, vertical by coordinate: x is mirrored from the old y and
					// height, and the horizontal alignment moves onto the vertical axis.
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					if(newVAlignToF == 0)
					{
						objs[i].setShapeLocation(width - left - right - yyy - objSizeH, 0.0F, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(width - yyy - objSizeH, 0.0F, true);
					}
					else if(newVAlignToF == 2 || newVAlignToF == 3)
					{
						objs[i].setShapeLocation(-(yyy + objSizeH), 0.0F, true);
					}
					if(newHAlignToW == 0)
					{
						if(newHAlignToF == 0)
						{
							objs[i].setVerAlignTo(newHAlignToW);
							objs[i].setVerAlignType(newHAlignToF);
						}
						else if(newHAlignToF == 1)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo(newHAlignToF);
						}
						else if(newHAlignToF == 2 || newHAlignToF == 3)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo((byte) 3);
						}
					}
					else
					{
						objs[i].setVerAlignType(newHAlignToW);
						objs[i].setVerAlignTo(newHAlignToF);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					// Both axes aligned: types and references are exchanged between the axes with
					// the same value mapping.
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					if(newVAlignToW == 1)
					{
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignType(newVAlignToW);
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignType(newVAlignToW);
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					if(newVAlignToW == 2)
					{
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignType((byte) 0);
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignType((byte) 0);
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else
					{
						if(newVAlignToW == 3)
						{
							objs[i].setHorAlignType((byte) 4);
						}
						else if(newVAlignToW == 4)
						{
							objs[i].setHorAlignType((byte) 3);
						}
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					objs[i].setVerAlignType(newHAlignToW);
					objs[i].setVerAlignTo(newHAlignToF);
				}
			}
			else if((oldTextWarpEffect == 0 && newTextWarpEffect == 2) || (oldTextWarpEffect == 4 && newTextWarpEffect == 2))
			{
				// Changes from 0 or 4 to 2 mirror along the height: the new y is the paper height
				// minus the margins, the old x and the width, with variants for references 1 and
				// 3.
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newHAlignToF == 0 || newHAlignToF == 2)
					{
						objs[i].setShapeLocation(yyy, height - up - down - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(yyy, height - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 3)
					{
						objs[i].setShapeLocation(yyy, -xxx - objSizeW, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 0);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 1)
					{
						objs[i].setHorAlignType((byte) 1);
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setHorAlignTo(newVAlignToF);
						objs[i].setHorAlignType((byte) 2);
					}
					else
					{
						objs[i].setHorAlignType(newVAlignToW);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newHAlignToF == 0 || newHAlignToF == 2)
					{
						objs[i].setShapeLocation(0.0F, height - up - down - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(0.0F, height - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 3)
					{
						objs[i].setShapeLocation(0.0F, -xxx - objSizeW, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setShapeLocation(yyy, 0.0F, true);
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					objs[i].setHorAlignType(newVAlignToW);
					objs[i].setHorAlignTo(newVAlignToF);
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
			}
			else if((oldTextWarpEffect == 1 && newTextWarpEffect == 0) || (oldTextWarpEffect == 1 && newTextWarpEffect == 4)
					|| (oldTextWarpEffect == 3 && newTextWarpEffect == 0) || (oldTextWarpEffect == 3 && newTextWarpEffect == 4))
			{
				// Changes from 1 or 3 to 0 or 4 mirror the y axis from the old x and the object's
				// size.
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					float _y;
					if(newHAlignToF == 0 && newVAlignToF >= 0 && newHAlignToF <= 3)
					{
						_y = height - up - down - xxx - objSizeH;
					}
					else if(newHAlignToF == 1 && newVAlignToF >= 0 && newHAlignToF <= 3)
					{
						_y = height - xxx - objSizeH;
					}
					else
					{
						_y = -xxx - objSizeH;
					}
					objs[i].setShapeLocation(yyy, _y, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					objs[i].setHorAlignType(newVAlignToW);
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newHAlignToF == 0)
					{
						objs[i].setShapeLocation(0.0F, height - up - down - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(0.0F, height - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 2 || newHAlignToF == 3)
					{
						objs[i].setShapeLocation(0.0F, -xxx - objSizeH, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setShapeLocation(yyy, 0.0F, true);
					if(newHAlignToW == 0)
					{
						if(newHAlignToF == 0 || newHAlignToF == 1)
						{
							objs[i].setVerAlignType((byte) 2);
						}
						else if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType((byte) 2);
						}
						else if(newHAlignToF == 3)
						{
							objs[i].setVerAlignType((byte) 0);
						}
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					// Only horizontal type 0, 1 or 2 with vertical types 0 to 4 and vertical
					// references 0, 1 or 3 are remapped; other combinations keep their alignment.
					if((newHAlignToW == 0 && newHAlignToF == 0 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 0 && newHAlignToF == 1 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 0 && newHAlignToF == 2 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 0 && newHAlignToF == 3 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3)))
					{
						if(newVAlignToW == 1 && newVAlignToF == 3)
						{
							objs[i].setHorAlignType((byte) 0);
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignType(newVAlignToW);
							objs[i].setHorAlignTo(newVAlignToF);
						}
						if(newHAlignToF == 0)
						{
							objs[i].setVerAlignType((byte) 2);
							objs[i].setVerAlignTo(newHAlignToW);
						}
						else if(newHAlignToF == 1)
						{
							objs[i].setVerAlignType((byte) 2);
							objs[i].setVerAlignTo(newHAlignToF);
						}
						else if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType((byte) 2);
							objs[i].setVerAlignTo((byte) 3);
						}
						else if(newHAlignToF == 3)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo(newHAlignToF);
						}
					}
					if((newHAlignToW == 1 && newHAlignToF == 0 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 1 && newHAlignToF == 1 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 1 && newHAlignToF == 2 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 1 && newHAlignToF == 3 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3)))
					{
						objs[i].setHorAlignType(newVAlignToW);
						objs[i].setHorAlignTo(newVAlignToF);
						if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType(newHAlignToW);
							objs[i].setVerAlignTo((byte) 3);
						}
						else
						{
							objs[i].setVerAlignType(newHAlignToW);
							objs[i].setVerAlignTo(newHAlignToF);
						}
					}
					if((newHAlignToW == 2 && newHAlignToF == 0 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 2 && newHAlignToF == 1 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 2 && newHAlignToF == 2 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 2 && newHAlignToF == 3 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3)))
					{
						objs[i].setHorAlignType(newVAlignToW);
						objs[i].setHorAlignTo(newVAlignToF);
						if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo((byte) 3);
						}
						else
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo(newHAlignToF);
						}
					}
				}
			}
			else if((oldTextWarpEffect == 2 && newTextWarpEffect == 0) || (oldTextWarpEffect == 2 && newTextWarpEffect == 4))
			{
				// Changes from 2 to 0 or 4 mirror the x axis from the old y and width.
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newVAlignToF == 0 || newVAlignToF == 2)
					{
						objs[i].setShapeLocation(width - left - right - yyy - objSizeW, xxx, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(width - yyy - objSizeW, xxx, true);
					}
					else if(newVAlignToF == 3)
					{
						objs[i].setShapeLocation(-yyy, xxx, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 1)
					{
						objs[i].setHorAlignType((byte) 1);
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 3);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setHorAlignTo(newVAlignToF);
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					objs[i].setShapeLocation(0.0F, xxx, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					if(newVAlignToF == 0 || newVAlignToF == 2)
					{
						objs[i].setShapeLocation(width - left - right - yyy - objSizeW, 0.0F, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(width - yyy - objSizeW, 0.0F, true);
					}
					else if(newVAlignToF == 3)
					{
						objs[i].setShapeLocation(-yyy, 0.0F, true);
					}
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 1)
					{
						objs[i].setHorAlignType((byte) 1);
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 3);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setHorAlignTo(newVAlignToF);
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
			}
			else if((oldTextWarpEffect == 2 && newTextWarpEffect == 1) || (oldTextWarpEffect == 2 && newTextWarpEffect == 3)
					|| (oldTextWarpEffect == 1 && newTextWarpEffect == 2) || (oldTextWarpEffect == 3 && newTextWarpEffect == 2))
			{
				// Changes between 2 and 1 or 3 mirror both axes; _y1, _y2 and _y3 are the y values
				// for vertical references 0 or 2, 1 and 3.
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					float _y1 = height - up - down - yyy - objSizeW;
					float _y2 = height - yyy - objSizeW;
					float _y3 = -yyy - objSizeW;
					float _x;
					if(newHAlignToF == 0)
					{
						_x = width - left - right - xxx - objSizeH;
						if(newVAlignToF == 0 || newVAlignToF == 2)
						{
							objs[i].setShapeLocation(_x, _y1, true);
						}
						else if(newVAlignToF == 1)
						{
							objs[i].setShapeLocation(_x, _y2, true);
						}
						else if(newVAlignToF == 3)
						{
							objs[i].setShapeLocation(_x, _y3, true);
						}
					}
					else if(newHAlignToF == 1)
					{
						_x = width - xxx - objSizeH;
						if(newVAlignToF == 0 || newVAlignToF == 2)
						{
							objs[i].setShapeLocation(_x, _y1, true);
						}
						else if(newVAlignToF == 1)
						{
							objs[i].setShapeLocation(_x, _y2, true);
						}
						else if(newVAlignToF == 3)
						{
							objs[i].setShapeLocation(_x, _y3, true);
						}
					}
					else if(newHAlignToF == 2 || newHAlignToF == 3)
					{
						_x = -xxx - objSizeH;
						if(newVAlignToF == 0 || newVAlignToF == 2)
						{
							objs[i].setShapeLocation(_x, _y1, true);
						}
						else if(newVAlignToF == 1)
						{
							objs[i].setShapeLocation(_x, _y2, true);
						}
						else if(newVAlignToF == 3)
						{
							objs[i].setShapeLocation(_x, _y3, true);
						}
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newHAlignToF == 0)
					{
						objs[i].setShapeLocation(width - left - right - xxx - objSizeH, 0.0F, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(width - xxx - objSizeH, 0.0F, true);
					}
					else if(newHAlignToF == 2 || newHAlignToF == 3)
					{
						objs[i].setShapeLocation(-xxx - objSizeH, 0.0F, true);
					}
					if(newVAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					if(newHAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
					}
					float _y1 = height - up - down - yyy - objSizeW;
					float _y2 = height - yyy - objSizeW;
					float _y3 = -yyy - objSizeW;
					if(newVAlignToF == 0 || newVAlignToF == 2)
					{
						objs[i].setShapeLocation(0.0F, _y1, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(0.0F, _y2, true);
					}
					else if(newVAlignToF == 3)
					{
						objs[i].setShapeLocation(0.0F, _y3, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newHAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
					}
					if(newVAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
				}
			}
			
			// Coordinate state 1 and a text-box refit follow every shape in the range, whatever
			// branch it took.
			objs[i].setCoordinateState((byte) 1);
			SolidObjectEditor obj = objs[i].getContentObject();
			if(obj instanceof TextObject){
				((TextObject)obj).fitTextBoxByWH(objs[i], this.getView(), true);
			}
		}
		// One selection event, one shape update and one layout action cover all shapes.
		fireStateChangeEvent(ShapeSelectionEvent.obtain(this.getView(), objs));
		ShapeFlags.updateShapes(objs);
		model.fireUndoableEditUpdate(action);
	}
	
	public void changePasteNumEdit(boolean isUndo) {
		// Undo lowers pasteNum but never below 0; redo raises it again, mirroring the increment of
		// each paste.
		pasteNum = isUndo ? (pasteNum - 1 >= 0 ? pasteNum - 1 : 0) : pasteNum + 1;
	}
	
	@Override
	public void changePosition(int type, EditableObject[] objs) {
		// Types 1 to 4 step down, step up, send to the bottom and bring to the top in the layer
		// array; 5 and 6 switch the layout type to 5 or 4. A null array means the selection.
		if (objs == null) {
			objs = getSelectedObjects();
		}
		int[] indexs = new int[objs.length];
		int[] layers = new int[objs.length];
		STWord word = getWord();
		Document2 doc = word.getDocument();
		DoorsRecord sheet = word.getDocument().getAuxSheet();
		String edit = "";
		if (type == 1) {
			edit = "下移一层";
		} else if (type == 2) {
			edit = "上移一层";
		} else if (type == 3) {
			edit = "置于底层";
		} else if (type == 4) {
			edit = "置于顶层";
		} else if (type == 5) {
			edit = CommandLabels.BRING_TO_FRONT;
		} else if(type == 6) {
			edit = CommandLabels.SEND_TO_BACK;
		}
		
		// Objects in a canvas are handled by CanvasLayout. Otherwise one compound edit collects
		// the group edit and a WPShapeUndoEdit holding copies of the layer array and size before
		// and after.
		if(!CanvasLayout.applyCanvasEdit(this, objs, type, edit)){
			word.initActiveCompoundEdit();
			ObjectEditor.ObjectGroupEdit cellEdit = new ObjectEditor.ObjectGroupEdit(this, objs, objs, true);
			if(type == 5
					|| type == 6){
				ShapeLayoutAction action = new ShapeLayoutAction(this, objs, 2);
				cellEdit.addEdit(action);
			}
			
			
			int[] cloneLayers = ((int[]) (AuxSheetUtil.getValue(sheet, 77, 1)))
					.clone();
			Integer cloneLayerSize = (Integer) AuxSheetUtil.getValue(sheet,
					78, 1);
	
			int length = objs.length;
			for (int i = 0; i < length; i++) {
				switch (type) {
				case 1:
					// Down and bottom walk the selection from its end, up and top from its start,
					// so the moved shapes keep their relative order.
					indexs[i] = objs[objs.length - 1 - i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToDownLayer(indexs[i]);
					break;
				case 2:
					indexs[i] = objs[i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToUpLayer(indexs[i]);
					break;
				case 3:
					indexs[i] = objs[objs.length - 1 - i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToLastLayer(indexs[i]);
					break;
				case 4:
					indexs[i] = objs[i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToFirstLayer(indexs[i]);
					break;
					
				// Layout changes remove the layer entry, change the layout and add it back, so
				// addLayer puts it in the part of the stack for its new layout; a shape already of
				// that layout is left alone.
				case 5:
					indexs[i] = objs[i].getIndex();
					//布局类型已经是目标类型时，就不做任何处理
					if(objs[i].getLayoutType() == 5){
						break;
					}
					//先把当前层移除
					removeLayer(indexs[i]);
					//设置新的布局类型
					objs[i].setLayoutType((byte) 5);
					//重新添加到图层中
					addLayer(indexs[i]);
					break;
					
				case 6:
					indexs[i] = objs[i].getIndex();
					//布局类型已经是目标类型时，就不做任何处理
					if(objs[i].getLayoutType() == 4){
						break;
					}
					//先把当前层移除
					removeLayer(indexs[i]);
					//设置新的布局类型
					objs[i].setLayoutType((byte) 4);
					//重新添加到图层中
					addLayer(indexs[i]);
					break;
				}
			}
	
			int[] dirtyIndexs = ((int[]) (AuxSheetUtil.getValue(sheet, 77, 1)))
					.clone();
			Integer dirtyLayerSize = (Integer) AuxSheetUtil.getValue(
					sheet, 78, 1);
			cellEdit.addEdit(new WPShapeUndoEdit(sheet,
					cloneLayers, cloneLayerSize, dirtyIndexs,
					dirtyLayerSize));
			cellEdit.end();
			doc.fireUndoableEditUpdate(cellEdit);
			word.fireUndoableEditUpdate(edit);
		}
		
		fireStateChangeEvent(ShapeSelectionEvent.obtain(this.getView(),
				objs, false));
	}

	/**
	 * Swaps the shape with the entry below it. Nothing happens at index 0, for unknown ids, or,
	 * for layouts other than 4, right above -50: [-100, -50, 5, 8] with 8 gives [-100, -50, 8, 5],
	 * while 5 stays.
	 */
	public void changeToDownLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-50);
		Document2 doc = this.getDocument();
		
		EditableObject sb = (EditableObject) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		if (layer != 0 && layer != -1 && 
				(layoutType == 4 || layer != tLayer + 1)) {
			shapeLayers = (int[]) AuxSheetUtil.getValue(
					doc.getAuxSheet(), 77, 1);
			layerSize = (Integer) AuxSheetUtil.getValue(doc.getAuxSheet(), 78,
					1);
			int temp = shapeLayers[layer - 1];
			shapeLayers[layer - 1] = shapeLayers[layer];
			shapeLayers[layer] = temp;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
		}
	}
	
	/**
	 * Brings the shape to the top of its part. Layout 4 moves just below -50 with the entries
	 * between shifted down: [9, -100, -50, 7] with 9 gives [-100, 9, -50, 7]. Other layouts move
	 * to the last used slot: [-100, -50, 5, 8] with 5 gives [-100, -50, 8, 5].
	 */
	public void changeToFirstLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-50);
		Document2 doc = this.getDocument();
		
		EditableObject sb = (EditableObject) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		if (layer != layerSize && layer != -1 && 
				(layoutType != 4 || layer != tLayer - 1)) {
			shapeLayers = ((int[]) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 77, 1)));
			layerSize = (Integer) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 78, 1));
			if(layoutType == 4){
				int l = tLayer - layer - 1;
				// 把需要移至顶层的图形Index先移除，
				System.arraycopy(shapeLayers, layer + 1, shapeLayers, layer, l);
				//再放到文字层之前的位置
				shapeLayers[tLayer - 1] = index;
			}else{
				// 把需要移至顶层的图形Index先移除，
				System.arraycopy(shapeLayers, layer + 1, shapeLayers, layer,
						layerSize - layer - 1);
				//再添加到最后一个
				shapeLayers[layerSize - 1] = index;
			}
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
		}
	}
	
	/**
	 * Sends the shape to the bottom of its part. Non-layout-4 shapes above -50 move just above it:
	 * [-100, -50, 5, 8] with 8 gives [-100, -50, 8, 5]. Layout-4 shapes and shapes at or below -50
	 * move to index 0.
	 */
	public void changeToLastLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-50);
		Document2 doc = this.getDocument();
		
		EditableObject sb = (EditableObject) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		//不是第一,并且要移至最后的Index不为-1，
		if (layer != 0 && layer != -1
				&& (layoutType == 4 || layer != tLayer + 1)) {
			shapeLayers = ((int[]) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 77, 1)));
			layerSize = (Integer) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 78, 1));
			if (layoutType != 4 && layer >= tLayer) {
				//文字层与当前图形之间的图层数
				int l = layer - tLayer - 1;
				if (l > 0) {
					// 把这些图层往后移一位
					System.arraycopy(shapeLayers, tLayer + 1, shapeLayers,
							tLayer + 2, l);
					// 放到文字层后面的第一个位置
					shapeLayers[tLayer + 1] = index;
				}
			} else {
				// 把当前数组往后移一位
				System.arraycopy(shapeLayers, 0, shapeLayers, 1, layer);
				//第一的Index更改为要改变的Index
				shapeLayers[0] = index;
			}
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
		}
	}
		
	/**
	 * Swaps the shape with the entry above it. The top entry cannot move, and a layout-4 shape
	 * right below -100 stays, so it does not cross that sentinel.
	 */
	public void changeToUpLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-100);
		Document2 doc = this.getDocument();
		
		EditableObject sb = (EditableObject) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		if (layer != layerSize - 1 && 
				layer != -1 && (layoutType != 4 || layer != tLayer - 1)) {
			shapeLayers = ((int[]) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 77, 1)));
			layerSize = (Integer) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 78, 1));
			int temp = shapeLayers[layer + 1];
			shapeLayers[layer + 1] = shapeLayers[layer];
			shapeLayers[layer] = temp;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
			
		}
	}


	/**
	 * Walks forward over autoshape leaves and returns the first offset whose leaf is not one;
	 * offset itself when its own leaf is not one. With autoshape leaves at 5 and 6, offset 5 gives
	 * 7.
	 */
	public long checkInsert (long offset) {
		Document2 doc = getDocument();
		boolean flag = true;
		while(flag){
			Paragraph e = doc.getLeaf(offset);
			STAttrStyleManager styleManager = doc.getAttributeStyleManager();
			flag = styleManager.isAutoshape(e);
			offset++;
		}
		return offset-1;
	}

	/**
	 * Only single-character removals are checked. With flag, a removal starting on an autoshape
	 * leaf is refused with -1; without it, the start skips forward as in checkInsert.
	 */
	public long checkRemove(long start, long length, boolean flag) {
		if(length != 1 ){
			return start;
		}
		Document2 doc = getDocument();
		if(flag){
			Paragraph e = doc.getLeaf(start);
			STAttrStyleManager styleManager = doc.getAttributeStyleManager();
			return styleManager.isAutoshape(e) ? -1 : start;
		}else{
			boolean flag1 = true;
			while(flag1){
				Paragraph e = doc.getLeaf(start);
				STAttrStyleManager styleManager = doc.getAttributeStyleManager();
				flag1 = styleManager.isAutoshape(e);
				start++;
			}
			return start-1;
		}
	}

	/**
	 * True only for an object caret state while the application type is 1 or 3; synchronizeState
	 * returns early otherwise.
	 */
	protected boolean checkSynchronizeState(int caretState) {
		if(!ContentTypeUtil.isObjectState(caretState)){
			return false;
		}
		if(ContentTypeUtil.isObjectState(caretState)){
			if(MainApp.getInstance().getAppType() == 1
					|| MainApp.getInstance().getAppType() == 3){
				return true;
			}
			return false;
		}
		return true;
	}

	public void clearList() {
		if(list != null){
			list.clear();
			list = null;
		}
	}

	// 按图层顺序比较，同一图层时按在文档中的位置比较
	@Override
	public int compare(Object o1, Object o2) {
		// Orders shape anchors by their index in the layer array, then by start offset in doc; the
		// result is always -1, 0 or 1.
		ShapeAnchor anchor1 = (ShapeAnchor) o1;
		int layer1 = getLayerIndex(anchor1.getCol());
		ShapeAnchor anchor2 = (ShapeAnchor) o2;
		int diff = layer1 - getLayerIndex(anchor2.getCol());
		if (diff == 0 && doc != null) {
			diff = (int) (anchor1.getStartOffset(doc) - anchor2.getStartOffset(doc));
		}
		if (diff > 0) {
			return 1;
		}
		if (diff < 0) {
			return -1;
		}
		return 0;
	}

	@Override
	public int[][] copy(Document2 doc, long start, long end,
			CopyContext sheetNode) {
		// Returns null when the auxiliary sheet has no key-49 records, when no paragraph lies in
		// [start, end], or when no shape ends up in the ranges. Every copy also restarts the paste
		// count.
		int num = AuxSheetUtil.getCount(doc.getAuxSheet(), 49);
        if (num == 0) {
        	return null;
		}
        else {
        	Paragraph[] paras = ElementTreeUtil.getElementsInRange(doc, start, end);
			if (paras == null || paras.length == 0)
				return null;
			
			// start new paste count
			revertPasteNum();
			
			STAttrStyleManager styleManager = doc.getAttributeStyleManager();
			
			DoorsRecord doorsSheet = doc.getAuxSheet();
			
			int sheetIndex = doorsSheet.getSheetIndex();
			DoorsRecord newSheet = sheetNode.getDocument().getSheet(sheetIndex);
			ClipItem clipItem = PasteController.instance.getClipItem();
			ArrayList<Integer> pos = null;
			Vector oldVec = null;
			Vector newVec = null;
			ArrayList<SheetNode> children = null;
			ArrayList<Integer> array = null;
			
			for (int i = 0; i < paras.length; i++) {
				// A paragraph with a non-negative autoshape index carries a shape. Its record is
				// copied into the clip document under key 49 before its type is checked, and types
				// 16 and 1001 are then left out of the ranges.
				int objIndex = styleManager.getAutoshape(paras[i].getAttributes());
				if (objIndex < 0)
					continue;
				
				int index = CellRangeUtils.copyCell(doorsSheet, 49, objIndex, sheetNode.getDocument(), 49, -1, 268435456);
				
				EditableObject objView = (EditableObject)AuxSheetUtil.getValue(doorsSheet, 49, objIndex);
	        	if (objView == null)
	        		continue;
	        	
	        	int type = objView.getObjectType();
	        	if (type == 16 || type == 1001)
	        		continue;
	        	
				if (pos == null) {
					pos = new ArrayList();
					oldVec = new Vector();
					newVec = new Vector();
					children = new ArrayList<>();
					array = new ArrayList<>();
				}

				EditableObject newView = (EditableObject)AuxSheetUtil.getValue(newSheet, 49, index);
				oldVec.add(objView);
        		newView.setIndex(index);
        		newVec.add(newView);
				
				// Each shape adds the triple (1769472, 49, new index) from which buildRangeArray
				// makes the ranges. array keeps the source layer index, stored as positionsC so
				// paste can restore the stacking order.
				pos.add(1769472);
				pos.add(49);
				pos.add(index);
				array.add(getLayerIndex(objIndex));
				
	       		// Flag 3 marks content that is not only picture-like, flag 4 a type-21 shape, and
	       		// flag 12 a shape or child of type 14 or 3.
	       		if (!WPShapeUtil.canConsiderAsPic(objView))
	       			sheetNode.setFlag(3, true);
	        	if (type == 21)
	        		sheetNode.setFlag(4, true);
	        	
	        	if (objView.isGroup()) {
	        		EditableObject[] subObjViews = objView.getGroupChildren();
	        		for (int j = 0; j < subObjViews.length; j++) {
	        			SolidObjectEditor solidObjectEditor = subObjViews[j].getEditor();
	        			if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
	        				TextObject textObject = (TextObject)solidObjectEditor;
	        				ComposeElement holder = textObject.getRange();
	        				// The text of each text box, or of each text child of a group, is
	        				// copied as a child SheetNode in the order paste uses to refill them.
	        				children.add((SheetNode)doc.copy(sheetNode.getDocument(), holder));
	        			}
	        			
        	        	int subType = subObjViews[j].getObjectType();
	    	       		if (subType == 14 || subType == 3) 
	    	       			sheetNode.setFlag(12, true);
	        	        
	        	        // With a clip item, shapes of type 3, 14 or 9 are also rendered to an
	        	        // image and stored in the clip item with their foreground colour.
	        	        if (clipItem != null) {
	        	        	if (type == 3 || type == 14 || type == 9) {
	        	        		int fgRgb = subObjViews[j].getColor().getRGB();
	        	    			EditableObject[] newObj = new EditableObject[]{subObjViews[j]};
	        	    			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(newObj, true);
	        	    			if (image != null) {
	        	    				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
	        	    			}
	        	        	}
	        	        }
	        		}
	        	} else {
	        		SolidObjectEditor solidObjectEditor = objView.getEditor();
	        		if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
	        			TextObject textObject = (TextObject)solidObjectEditor;
	        			ComposeElement holder = textObject.getRange();
	        			children.add((SheetNode)doc.copy(sheetNode.getDocument(), holder));
	        		}
	        		
		    		type = objView.getObjectType();
					if (type == 14 || type == 3) 
						sheetNode.setFlag(12, true);
		        	        
		        	if (clipItem != null) {
		        		if (type == 3 || type == 14 || type == 9) {
		        	       	int fgRgb = objView.getColor().getRGB();
		        			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(new EditableObject[]{objView}, true);
		        			if (image != null) {
		        				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
		        			}
		            	}
		        	}
	        	}
	        	
			}
			
			if (pos == null)
				return null;
			
			EditableObject[] oldViews = (EditableObject[])oldVec.toArray(new EditableObject[0]);
			EditableObject[] newViews = (EditableObject[])newVec.toArray(new EditableObject[0]);
			
			//如果是批量复制粘贴， 将选中图形保存至objs中
			if(isBatChCopyPaste){
				if(objs == null){
					objs = oldViews == null ? null : oldViews.clone();
					clonedObjs = newViews == null ? null : newViews.clone();
				} else {
					EditableObject[] obs = new EditableObject[objs.length + oldViews.length];
					System.arraycopy(objs, 0, obs, 0, objs.length);
					System.arraycopy(oldViews, 0, obs, objs.length, oldViews.length);
					objs = obs;
					
					EditableObject[] newobs = new EditableObject[clonedObjs.length + newViews.length];
					System.arraycopy(clonedObjs, 0, newobs, 0, clonedObjs.length);
					System.arraycopy(newViews, 0, newobs, clonedObjs.length, newViews.length);
					clonedObjs = newobs;
				}
			} else {
				LayoutHelper.copyLayout(oldViews, newViews);
			}
			
			LayoutHelper.copyLayout(oldViews, newViews);
			
			// Links are re-targeted for a new clip item of the clip document, and text-box chains
			// among the sources are rebuilt among the copies.
			doorsSheet.getOwner().getLinkQuery().relinkShapes(ClipBoard.createClipItem(sheetNode.getDocument()), doorsSheet, oldViews, newViews);
			
			TableHelper.linkObjectChains(oldViews, newViews);
			
			int[][] copied = SheetNode.buildRangeArray (pos, sheetIndex, 1);
			sheetNode.setRanges2(copied);
			
			int size = array.size();
			int[] positions = new int[size];
			for (int i = 0; i < size; i++) {
				positions [i] = array.get(i);
			}
			((SheetNode)sheetNode).positionsC = positions;
			
			if (children.size() > 0)
				sheetNode.setChildren((ContentHolder[])children.toArray(new SheetNode[0]));
			
			return copied;
        }
	}

	/**
	 * Copies the current selection.
	 */
	public SheetNode copyShapeOfSelected(Document2 doc, ClipItem clipItem, SheetNode sheetNode) {
		return copyShapeOfSelected(doc, clipItem, sheetNode, getSelectedObjects());
	}
	
	public SheetNode copyShapeOfSelected(Document2 doc, ClipItem clipItem, SheetNode sheetNode, EditableObject objView) {
		return copyShapeOfSelected(doc, clipItem, sheetNode, new EditableObject[]{objView});
	}
	
	/**
	 * Copies the given shapes into the SheetNode's clip document: for each shape with a
	 * non-negative index it copies the record, keeps the copy's anchor, adds the range triple,
	 * copies text and renders images for types 3, 14 and 9, then stores ranges, text children and
	 * the anchor table.
	 */
	public SheetNode copyShapeOfSelected(Document2 doc, ClipItem clipItem, SheetNode sheetNode, EditableObject[] objs) {
        // start new paste count
        revertPasteNum();
  
        DoorsRecord oldSheet = doc.getAuxSheet();
		int indexSheet = oldSheet.getSheetIndex();
		sheetNode.getDocument().getSheet(doc.getSysSheet().getSheetIndex());
		DoorsRecord newSheet = sheetNode.getDocument().getSheet(indexSheet);
		
		EditableObject[] newViews = new EditableObject[objs.length];
		ArrayList<SheetNode> range = new ArrayList<SheetNode>();
		ArrayList<Integer> pos = null;
		Hashtable<Integer, double[]> acTable = null;
		
		int pasted = 0;
		for (int i = 0; i < objs.length; i++) {
			int objIndex = objs[i].getIndex();
			if (objIndex < 0)
				continue;
			if (pos == null)
				pos = new ArrayList<Integer>();

			int newIndex = CellRangeUtils.copyCell(oldSheet, 49, objIndex, sheetNode.getDocument(), 49, -1, 268435456);
			// Shapes with negative indices are skipped, and the rest are written back from
			// position 0 of the caller's array, so that array is changed in place.
			objs[pasted] = (EditableObject)AuxSheetUtil.getValue(oldSheet, 49, objIndex);
			newViews[pasted] = (EditableObject)AuxSheetUtil.getValue(newSheet, 49, newIndex);
			
			newViews[pasted].setIndex(newIndex);

			// 保存粘贴图形的锚点信息
			com.android.a.a.d.n anchor = ((ShapeObject)newViews[pasted]).anchor;
			// Anchors of the copies are kept by new index in acTable; pasteShapeOfSelected reads
			// them back through getTempTable.
			if (anchor != null) {
				if (acTable == null)
					acTable = new Hashtable<Integer, double[]>();
				acTable.put(newIndex, new double[]{anchor.a(), anchor.b()});
			}
			
			pos.add(1769472);
			pos.add(49);
			pos.add(newIndex);
			
			int type = objs[pasted].getObjectType();
			if (type == 21)
				sheetNode.setFlag(4, true);
			else if (clipItem != null) {
	        	if (type == 3 || type == 14 || type == 9) {
	        		int fgRgb = newViews[i].getColor().getRGB();
        			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(new EditableObject[]{newViews[i]}, true);
        			if (image != null)
        				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
	        	}
	        }
			
			EditableObject[] paramObjs;
			if (objs[pasted].isGroup()) {
				paramObjs = objs[pasted].getGroupChildren();
			} else {
				paramObjs = new EditableObject[]{objs[pasted]};
			}
			
	        for (int j = 0; j < paramObjs.length; j++) {
	        	SolidObjectEditor solidObjectEditor = paramObjs[j].getEditor();
				if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
					TextObject textObject = (TextObject)solidObjectEditor;
					ComposeElement holder = textObject.getRange();
					range.add((SheetNode)doc.copy(sheetNode.getDocument(), holder));
				}
				
	        	int subType = paramObjs[j].getObjectType();
	       		if (subType == 14 || subType == 3) 
	       			sheetNode.setFlag(12, true);
		        
		        if (clipItem != null && 
		        		(subType == 14 || subType == 3
		        		|| type == 9)) {
		        	int fgRgb = newViews[i].getColor().getRGB();
	    			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(new EditableObject[]{paramObjs[j]}, true);
	    			if (image != null)
	    				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
	        	}
	        }
	        
	        pasted++;
		}
		
		if (pos == null)
			return null;
		
		LayoutHelper.copyLayout(objs, newViews);
		
		oldSheet.getOwner().getLinkQuery().relinkShapes(clipItem, oldSheet, objs, newViews);
		
		TableHelper.linkObjectChains(objs, newViews);
		
		// A first copy inside a link range, or a sheet whose root index is 0, disables the clip
		// item.
		if (doc.existHandler(1) 
				&& ((LinkRangeHandler)doc.getHandler(1)).isInLinkRange(WPShapeUtil.getShapeOffset(doc, newViews[0]))) {
			clipItem.setEnabled(false);
		}
		
		if (oldSheet.getRootIndex() == 0) {
			clipItem.setEnabled(false);
		}
		
		sheetNode.setRanges2(SheetNode.buildRangeArray(pos, indexSheet, 1));
		
		if (range.size() > 0)
			sheetNode.setChildren((ContentHolder[])range.toArray(new SheetNode[0]));
		
		sheetNode.setTempTable(acTable);
		
		return sheetNode;
	}

	@Override
	protected void copyTextFormat(EditableObject obj) {
		SolidObjectEditor solidObjectEditor = obj.getEditor();
		if (solidObjectEditor instanceof TextObject) {
			TextObject textObject = (TextObject)solidObjectEditor;
			STWord word = textObject.getEWord();
			// The array {1, 0, start, end} names one range, the text box's text, for
			// TableHelper.updateWordInfo.
			long startOffset = textObject.getStartOffset();
			long endOffset = textObject.getEndOffset();
			if (startOffset != -1 && endOffset != -1) {
				long[] values = new long[4];
				values[0] = 1;
				values[1] = 0;
				values[2] = startOffset;
				values[3] = endOffset;
				TableHelper.updateWordInfo(word, values, true);
			}
		}
	}

	@Override
	public void copy(EditableObject obj) {
		STWord word = getWord();
		if (word != null) {
			word.getActionManager().editCopy(word);
		}
	}

    @Override
    public void cut(EditableObject object) {
        STWord word = getWord();
        if (word != null)
            word.getActionManager().editCut(word);
    }

    @Override
    public int[][] cut(Document2 doc, long start, long end, CopyContext ctx) {
        // Cut copies first, then removes the shapes of the range, then restarts the paste count.
        int[][] attrs = copy(doc, start, end, ctx);
        remove(start, end);
        revertPasteNum();
        return attrs;
    }

    @Override
    public void deSelectAll(boolean updatePage) {
        if (view == null) return;
        STWord word = ((WPShapeView) view).getWord();

        // Does nothing while the word turns the clip item into a picture.
        if(word.isClipItemToPic())
            return;

        getSelectedObjects();

        // The base deselection runs only for component types 14 and 12 and for shape components.
        int state = word.getComponentType();
        if (state == 14 || state == 12 || ContentTypeUtil.isShapeType(state)) {
            super.deSelectAll(updatePage);
        }

        // The shape mouse flag is cleared unless the application is in shape mode 4.
        if(MainApp.getInstance().getShapeMode() != 4)
            word.setShapeMouseFlag(false);
    }

    @Override
    public void delete(EditableObject obj) {
        STWord word = getWord();
        if (word != null) {
            // Offsets of the selected objects are read before and after the deletion; the caret
            // moves to the later one unless the objects sit in a revision-tracked editor, a
            // comment or text.
            EditableObject[] objects = word.getMediator().getSelectedObjects();
            if (objects == null) return;
            word.initActiveCompoundEdit();
            long off = ControlUtil.getObjectsOffset(doc, objects);
            boolean isInSGComment = WPShapeUtil.isObjectInEditor(objects[0]);
            boolean isInText = AttrApplier.isInText(word, off);
            boolean isInComment = WPShapeUtil.isInComment(doc, off);

            Edit edit = word.getMediator().deleteSelectObjects(doc.isStructureFlag());
            long off1 = ControlUtil.getObjectsOffset(doc, objects);
            // The caret move requires !(isInSGComment && trackRevisions), no comment and no text.
            // The text box holding the first object is marked changed and synchronized, and the
            // caret is moved without events and hidden.
            if ((!isInSGComment || !doc.isTrackRevisions()) && !isInComment && !isInText) {
                EditableObject textBox = WPShapeUtil.getTextBoxByOffset(WPShapeUtil.getShapeOffset(word.getDocument(), objects[0]));
                if (textBox != null) {
                    textBox.setChanged(true);
                    word.getMediator().synchronizeState(textBox);
                }
                word.getCaret().setEventEnabled(false);
                word.getCaret().setDot(off1, false);
                word.getCaret().setVisible(false);
                word.getCaret().setEventEnabled(true);
            }
            // The delete edit is recorded and the command label closes the compound edit opened
            // above.
            word.setAdjustVisible(true);
            doc.fireUndoableEditUpdate(edit);
            word.startViewEvent();
            word.fireUndoableEditUpdate(CommandLabels.CLEAR);
        }
    }

    @Override
    public void dispose() {
        // Drops the layer copy, the lazy text editor and the view map after the base disposal.
        super.dispose();
        shapeLayers = null;
        textEditor = null;
        viewCollection = null;
    }

    /**
     * Hook that remove calls with the shapes about to be deleted, before they are unlinked; empty
     * here.
     */
    protected void doBeforeRemove(Vector<EditableObject> vector) {
    }

    @Override
    public void endInkMark() {
        // Ink marking ends only outside Yutong modes 2 and 6; the eraser is turned off without a
        // refresh, and the state is synchronized once at the end.
        if (view.isInkMark() && getYutongMode() != 2 && getYutongMode() != 6) {
            getView().setInsertMark(false);
            setSelectMarkMode(false);
            setMarkRubberMode(false, false);
            if (getWord() != null) {
                getWord().setShapeMouseFlag(false);
            }
            synchronizeState(getSelectedObjects());
        }
    }

    @Override
    public void endMark() {
        // Leaves ink, select-mark and eraser modes and collapses any text selection onto the
        // caret.
        getView().setInkMark(false);
        if (getView().isInsertMark())
            endInkMark();
        if (isSelectMarkMode())
            setSelectMarkMode(false, false);
        if(getMarkRubberMode())
            setMarkRubberMode(false, false);
        STWord word = getWord();
        if (word != null) {
            EditorControl caret = word.getCaret();
            caret.collapseTo(caret.getDot());
        }
        synchronizeState(getSelectedObjects());
    }

    @Override
    public long filter(long startOff, long endOff) {
        // Always 0, whatever range is given.
        return 0L;
    }

    public void fireStateChangeEvent(ShapeSelectionEvent e) {
        // The event is recycled right after dispatch, so the caller must not use it afterwards.
        model.fireStateChangeEvent(e);
        ShapeSelectionEvent.recycle(e);
    }

    public void fireStateChangeEvent2(ShapeSelectionEvent e, boolean focus) {
        ((WPShapeModel) model).fireStateChangeEvent(e, focus);
        ShapeSelectionEvent.recycle(e);
    }

    @Override
    public DoorsRecord getActiveCellSheet() {
        return getDocument().getAuxSheet();
    }

    @Override
    public int getAppType() {
        return 1;
    }

    protected float getCanvasWidth(EditableObject object) {
        long off = getWord().getCaret().getDot();
        return getCanvasWidth(object, off);
    }

    @Override
    public int getDefaultColumn() {
        return 11;
    }

    public int getDefaultTextAttr(Document2 doc) {
        short[] styles = new short[0];
        // Attribute for an empty style list and key 268435470, used as the default text attribute.
        return doc.getAttributeStyleManager().getAttribute(styles, 268435470);
    }

    @Override
    public int getDocFieldCount() {
        int count = 0;
        DoorsRecord sheet = getActiveCellSheet();

        // Stored in record 600001 at row 4, column 200; an absent value counts as 0.
        Object value = sheet.getOwner().getRecord(600001).getValue(4, 200);
        if (value == null)
            return count;
        else
            count = ((Integer) value).intValue();
        return count;
    }

    @Override
    public Document2 getDocument() {
        // The doc field, once the constructor has set it, wins over the model.
        if (doc != null) return doc;
        return ((WPShapeModel) getModel()).getDocument();
    }

    public int getFlag() {
        return (0x2);
    }

    public int getHandlerType() {
        return 2;
    }

    /**
     * Finds the text offset under a shape: the page position (the view location when it is NaN)
     * divided by zoom, plus the shape's position, is hit-tested. Zoom 2, page at 400, 600 and
     * shape at 30, 40 give 230, 340; negative results become 0.
     */
    public long getInsertObjectOffset(EditableObject obj) {
        STWord word = getWord();
        Document2 doc = word.getDocument();
        float zoom = word.getZoom();
        float coordX = obj.getPageX(),
                coordY = obj.getPageY();
        if (Float.isNaN(coordX) || Float.isNaN(coordY)) {
            com.android.a.a.d.n p = view.getViewLocation();
            coordX = (float) p.getX();
            coordY = (float) p.getY();
        }

        float xOff = obj.getShapeX();
        float yOff = obj.getShapeY();

        float scaledX = coordX / zoom;
        float scaledY = coordY / zoom;
        long off = ViewUtil.getOffset(word, xOff + scaledX, yOff + scaledY);
        if (off < 0)
            off = 0;

        com.android.a.a.ac p = new com.android.a.a.ac();
        p.setLocation(coordX, coordY);
        // When that offset is on another page than the point, the paragraph view 5 units below the
        // point is used: in page mode with an active sub-word the offset after the shape's right
        // edge, else the paragraph start, each only if it shares the first result's area mask.
        if (!WPShapeUtil.isInSamePage(word, off, p)) {
            ParagraphView par = ViewUtil.findViewAt(word, (float) p.getX() / zoom, (float) p.getY() / zoom + 5);

            if (par != null) {
                if (ViewUtil.getRootViewType(word, 0) == 47 && ControlUtil.hasActiveSubWord(word)) {
                    long tempOff = ViewUtil.getOffset(word, obj.getShapeX() + obj.getShapeWidth() + scaledX, obj.getShapeY() + scaledY);

                    if (tempOff != -1 && WpTextUtils.getAreaMask(off) == WpTextUtils.getAreaMask(tempOff))
                        return tempOff;
                } else {
                    long start = par.getStartOffset(word.getDocument());

                    if (start != -1 && WpTextUtils.getAreaMask(off) == WpTextUtils.getAreaMask(start))
                        return start;
                }
            }
        }

        // Otherwise the offset is normalized by checkShapeOffset and then adjustOffset.
        off = checkShapeOffset(off);
        off = WPShapeUtil.adjustOffset(doc, off);
        return off;
    }
    

    /**
     * Works like getInsertObjectOffset but always measures from the view location, never from the
     * shape's page position.
     */
    public long getInsertObjectOffset1(EditableObject obj) {
        STWord word = getWord();
        Document2 doc = word.getDocument();
        float zoom = word.getZoom();
        com.android.a.a.d.n p = view.getViewLocation();
        long off = ViewUtil.getOffset(word, obj.getShapeX() + (float) p.getX() / zoom,
                obj.getShapeY() + (float) p.getY() / zoom);
        if (off < 0)
            off = 0;

        com.android.a.a.ac point = new com.android.a.a.ac();
        point.setLocation(p.getX(), p.getY());
        if (!WPShapeUtil.isInSamePage(word, off, point)) {
            ParagraphView par = ViewUtil.findViewAt(word, (float) point.getX() / zoom, (float) point.getY() / zoom + 5);
            if (par != null) {
                if (ViewUtil.getRootViewType(word, 0) == 47 && ControlUtil.hasActiveSubWord(word)) {
                    // 插入点，再次于SGWord进行命中测试
                    long tempOff = ViewUtil.getOffset(word, obj.getShapeX() + obj.getShapeWidth() + (float) p.getX() / zoom,
                            obj.getShapeY() + (float) p.getY() / zoom);
                    if (tempOff != -1 && WpTextUtils.getAreaMask(off) == WpTextUtils.getAreaMask(tempOff))
                        return tempOff;
                } else {
                    long start = par.getStartOffset(word.getDocument());
                    if (start != -1 && WpTextUtils.getAreaMask(off) == WpTextUtils.getAreaMask(start))
                        return start;
                }
            }
        }

        off = checkShapeOffset(off);
        off = WPShapeUtil.adjustOffset(doc, off);
        return off;
    }

    /**
     * Reads the array and size from keys 77 and 78 on every call, refreshing both fields, and
     * returns the first index holding layer; -1 when it is absent or no array exists.
     */
    public int getLayerIndex(int layer) {
        DoorsRecord sh = getDocument().getAuxSheet();
        shapeLayers = (int[]) sh.getData(77, 1);
        if (shapeLayers == null) {
            return -1;
        }
        layerSize = (Integer) sh.getData(78, 1);
        for (int i = 0; i < layerSize; i++) {
            if (shapeLayers[i] == layer)
                return i;
        }
        return -1;
    }

    /**
     * Built once by walking the paragraph views from offset 0 through getNextView and collecting
     * each selectable ShapeObject with its view's row count and position.
     */
    public List<Object> getList() {
        if (list == null) {
            list = new ArrayList<Object>();
            STWord word = ((WPShapeView) view).getWord();
            ParagraphView p = ViewUtil.getParagraphView(word, 0, false);
            while (p != null) {
                List<LayoutItem> layoutItems = p.getLayoutItems();
                if (layoutItems != null) {
                    for (LayoutItem layoutItem : layoutItems) {
                        Object object = layoutItem.getObject();
                        if (object instanceof ShapeObject) {
                            ShapeObject shape = (ShapeObject) object;
                            if (StrokeRenderer.isSelectableItem(shape)) {
                                StrokeRenderer.addShapeWithOffset(list, shape, p.getRowCount(), p.getX(), p.getY());
                            }
                        }
                    }
                }
                p = (ParagraphView) p.getNextView();
            }
        }
        return list;
    }

    /**
     * Type 0 (inline) starts from the selection; outside edit mode a lone selected text box or
     * inline shape defines the range instead, so an inline shape gets replaced. Returns -1 when
     * the word refuses insertion.
     */
    protected long getPictureOffset(EditableObject object, int type, float posX, float posY) {
        STWord word = getWord();
        long off;
        if (type == 0) {
            Document2 doc = word.getDocument();
            off = word.getSelectionStart();
            long endOff = word.getSelectionEnd();
            //当前点击位置所在的图片进行删除，
            if (!view.isEditing()) {
                EditableObject[] objs = getSelectedObjects(2);
                objs = LayoutHelper.filterSelection(objs);
                if (objs != null && objs.length == 1) {
                    SolidObjectEditor editor = objs[0].getContent();
                    if (editor instanceof TextObject) {
                        TextObject bpe = (TextObject) editor;
                        off = bpe.getStartOffset();
                        endOff = bpe.getEndOffset();
                        if (off == -1L || endOff == -1L) {
                            off = WPShapeUtil.getShapeOffset(doc, bpe.getSolidObject());
                            endOff = off;
                        }
                    } else if (objs[0].getLayoutType() == 6) {
                        off = WPShapeUtil.getShapeOffset(doc, objs[0]);
                        endOff = off + 1;    //only one object, so add one
                    }

                }
            }
            if (!word.checkInsert(off, endOff - off)) return -1;
            // A non-empty range spanning two table cells is clipped to the first cell. The range
            // is then removed unless an object container is selected, and with revisions on,
            // selected objects whose operation is not 7 are deselected.
            if (off != endOff) {
                TableModel table = TableUtils.getTableContaining(off, doc);
                if (table != null) {
                    ElementContainer ec1 = table.getCell(off, doc);
                    ElementContainer ec2 = table.getCell(endOff, doc);
                    if (ec1 != ec2) {
                        off = ec1.getStartOffset();
                        endOff = ec1.getEndOffset();
                    }
                }
                //如果是objectcontainer对象，则在objectcontainer外插入图片对象，删除原objectcontainer
                EditableObject[] obj = this.getSelectedObjects(0);
                boolean hasContainer = false;
                if (obj != null && obj[0] instanceof ObjectContainer)
                    hasContainer = true;
                if (!hasContainer)
                    word.remove(off, endOff - off, true, true, false);
                obj = this.getSelectedObjects(4);
                if (obj != null && doc.isTrackRevisions()) {
                    for (int i = 0; i < obj.length; i++) {
                        if(obj[i].getOperation() != 7) {
                            obj[i].setSelected(view, false);
                        }
                    }
                }
                word.getCaret().refresh();
            }
            off = WPShapeUtil.adjustOffset(doc, off);
        } else {
            // Floating types take the edited object's offset while editing, else checkShapeOffset
            // of the selection start, and place object at the adjusted offset.
            Document2 doc = word.getDocument();
            off = word.getSelectionStart();
            if (view.isEditing()) {
                EditableObject editObject = view.getEditObject();
                off = WPShapeUtil.getShapeOffset(doc, editObject);
            } else {
                off = checkShapeOffset(off);
            }
            off = WPShapeUtil.adjustShapeOffset1(doc, off);
            setObjectLocation(object, off);
        }

        return off;
    }

    @Override
    public EditableObject[] getSelectedObjects(int keepSelectState) {
        // Bit 4 of keepSelectState includes sub-objects and bit 2 lets a lone type-21 group stand
        // for its members. Returns null when nothing is selected.
        if (getModel() == null) return null;

        boolean includeSubObj = (keepSelectState & 4) != 0;
        EditableObject[] obj = ((WPShapeModel) getModel()).getAllObjects(includeSubObj);
        if (obj == null) return obj;
        EditableObject[] ret = null;
        // The shared buffer is filled and cleared inside its lock, so it is empty between calls.
        synchronized(select) {
            for (int i = 0; i < obj.length; i++) {
                if (obj[i] != null && obj[i].isSelected()) {
                    select.add(obj[i]);
                }
            }
            if (select.size() < 1) return null;
            if ((keepSelectState & 2) != 0) {
                ret = convertSelect(select);
            }
            if (ret == null) {
                ret = new EditableObject[select.size()];
                select.toArray(ret);
            }
            select.clear();
        }
        return ret;
    }

    /**
     * The selection as handed out with bit 2: a lone selected group is replaced by its members;
     * null otherwise (the caller then hands out the selection as it is).
     * choice: read as the sheet copier's lone-group rule (SheetCopier2.getSingleGroupChildren)
     */
    private EditableObject[] convertSelect(ArrayList<EditableObject> list) {
        if (list.size() == 1 && list.get(0).getObjectType() == 21) {
            return ((ObjectContainer) list.get(0)).getMembers();
        }
        return null;
    }

    @Override
    public EditableObject[] getSelectedObjectsAndComment(int keepSelectState) {
        // Null when the document has neither shapes nor comments. With no selected shapes, the
        // comment shape being edited is returned alone.
        Document2 doc = getWord().getDocument();
        boolean isAutoshape = FUtilities.hasAutoshape(doc, -1);
        boolean isComment = FUtilities.hasComments(doc, -1);
        if (!isAutoshape && !isComment)
            return null;
        EditableObject[] selects = getSelectedObjects(keepSelectState);
        if (selects == null) {
            if (isComment) {
                CommentHandler commentHandler = (CommentHandler) getWord().getDocument().getHandler(3);
                EditableObject obj = commentHandler.getEditCommentShape(getWord());
                if (obj != null) {
                    selects = new EditableObject[]{obj};
                }
            }
        }
        return selects;
    }

    public int[] getShapeLayers() {
        return shapeLayers;
    }

    @Override
    public int getTextBoxState() {
        STWord word = getWord();
        int type = word.getViewType();
        // View types 1 and 2 always report text-box state 2.
        if (type != 1 && type != 2){
            return super.getTextBoxState();
        }else
            return 2;
    }

    public STWord getTextEditor() {
        if (textEditor == null) {
            textEditor = ControlUtil.createEditor(getDocument().getSysSheet(),
                    13);
        }
        return textEditor;
    }

    @Override
    public WPShapeView getView(STWord word) {
        return (WPShapeView)viewCollection.get(word);
    }

    @Override
    public com.android.a.a.ae getViewPortSize() {
        STWord word = getWord();
        com.android.a.a.ae rect = word.getVisibleRect();
        return rect;
    }

    @Override
    public STWord getWord() {
        // For shape components the active word of the editor state is returned, so callers act on
        // the word being edited inside a shape.
        if (view == null) {
            return null;
        }
        STWord word = (STWord) view.getComponent();
        //编辑面板的editarea有可能为编辑页背景
        if(!ContentTypeUtil.isShapeType(word.getComponentType()))
            return word;
        EditorState state = ContentTypeUtil.getEditorState(word);
        if(state != null)
            return state.getActiveWord();
        return word;
    }

    @Override
    protected Edit group(EditModel model, int groupType, EditableObject prototype, EditableObject[] objs) {
        // Inside a canvas the base grouping is used; otherwise the model groups and the new group
        // is selected when a word exists.
        if (getCurrentCanvas() != null) {
            Edit result = super.group(model, groupType, prototype, objs);
            return result;
        }
        Edit ce = ((WPShapeModel) model).group(model, groupType,
                prototype, objs);
        if(getWord() != null)
            select(prototype, true, true, true);
        return ce;
    }

    public boolean hasPageNum(Paragraph par) {

        Document2 doc = getWord().getDocument();
        // True when any text box in the paragraph holds a page number.
        EditableObject[] objs = ((WPShapeModel) model)
                .getRangeObjects(par.getStartOffset(doc), par.getLength(doc));
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                SolidObjectEditor editor = objs[i].getContent();
                if (editor instanceof TextObject) {
                    TextObject obj = (TextObject) editor;
                    if (ViewUtil.isPageNumberObject(obj)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Seeds the layer array with -100 and -50 when none is loaded and stores it with setAuxData,
     * like the first call of addLayer.
     */
    protected void initLayer() {
        if (shapeLayers == null) {
            Document2 doc = getDocument();
            shapeLayers = new int[100];
            shapeLayers[0] = -100;
            layerSize++;
            shapeLayers[1] = -50;
            layerSize++;
            
            AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
            AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
        }
    }

    public void insertCustomFieldLine(STWord word, int draw_type) {
        // Creates a straight line at the caret. Draw type 9 gets red and width 2.25, type 24 black
        // and width 1.0, both 442 long and 0 high; other types keep the defaults and get no frame.
        // It is laid out, added at the selection start and announced by a selection event.
        EditableObject shape = new ShapeObject(getActiveCellSheet(), 1, 20, null, this);
        AttributeTable atTable = shape.getPage();
        //线段也要改属性
       //将线设为直线，兼容标尺、刻度线、制表符
        int shapeType =  shape.getTypeCodeB();
        shape.getLevelValue();
        com.android.a.a.d.n.b centerPoint = new com.android.a.a.d.n.b(word.getCaret().getLocation().getX(), word.getCaret().getLocation().getY());
        if(draw_type == 9){ //是否是标尺
            int colorRef = shape.getAuxType();
            int color = shape.getHandlerSet().setFillColor(atTable,shapeType,colorRef, ConstantPool.colorFromRgb(255 ,0, 0));//default red
            shape.setLayerIndex2(color);
            int lineType = shape.getTypeCodeC();
            int shapeSubType = shape.getDepthValue();
            int lineValue = BulletAttrs.getLineIndex(atTable,lineType,shapeSubType,0,0,2.25f);
            shape.setGroupIndex3(lineValue);
            shape.setFrame(centerPoint.a,centerPoint.b,442f,0.0f);//default value
            
        }else if(draw_type == 24){ //是否是刻度线
            int colorRef = shape.getAuxType();
            int color = shape.getHandlerSet().setFillColor(atTable,shapeType,colorRef, ConstantPool.colorFromRgb(0, 0, 0));//default black
            
            shape.setLayerIndex2(color);
            int lineType = shape.getTypeCodeC();
            int shapeSubType = shape.getDepthValue();
            int lineValue = BulletAttrs.getLineIndex(atTable,lineType,shapeSubType,0,0,1.0f);
            shape.setGroupIndex3(lineValue);
            shape.setFrame(centerPoint.a,centerPoint.b,442f,0.0f);//default value
        }
       
        int tableIndex = ChartAttributes.setKind(atTable, shape.getTypeCodeF(), shape.getCheckedState(), 4);
        shape.setGroupIndex(tableIndex);
        LayoutUpdater.layoutEditObject(shape, getView(), 1);
        Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, word.getSelectionStart(), true);
        doc.fireUndoableEditUpdate(edit);
        getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), shape));
    }

    public void insertLayer(int id, int type) {
        // Puts entry type at index id, shifting the entries above it; -1 is ignored, and ids at or
        // beyond layerSize go to addLayer, which chooses the place by layout. [-100, -50, 7] with
        // id 1 and type 9 gives [-100, 9, -50, 7].
        if (id == -1) return;
        Document2 doc = getDocument();
        DoorsRecord sheet = doc.getAuxSheet();
        shapeLayers = (int[]) AuxSheetUtil.getAuxData(sheet, 77, 1);
        layerSize = (Integer) AuxSheetUtil.getAuxData(sheet, 78, 1);
        // Grows one step earlier than addLayer, when layerSize + 1 reaches the length.
        if (layerSize + 1 >= shapeLayers.length) {
            int[] temp = new int[shapeLayers.length + 100];
            System.arraycopy(shapeLayers, 0, temp, 0, shapeLayers.length);
            shapeLayers = temp;
        }

        if (id >= layerSize) {
            addLayer(type);
            return;
        }

        System.arraycopy(shapeLayers, id, shapeLayers, id + 1, layerSize - id);
        shapeLayers[id] = type;
        layerSize++;
        AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
        AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
    }

    public void insertMedia(STWord word, long off, final EditableObject object, float w, float h, boolean deSelectAll) {
        if (word == null)
            return;

        if (word.isTextClick()) {
            word.setTextClick(false);
        }

        MediaObject mediaObj = (MediaObject) object.getContent();
        String path = mediaObj.getPath();
        int type = MediaTypeDetector.detectType(path);
        // Media of type 3 is refused with a message while ThemeColors.dpiScaleX is nonzero.
        if (type == 3 && ThemeColors.dpiScaleX != 0) {
            MessageDialog.showOnUiThread("c10387");
            return;
        }

        int appType = MainApp.getInstance().getAppType();
        // Outside application types 1 and 3 the selection change is recorded for undo.
        if (appType != 1 && appType != 3) {
            ShapeEdit.SelectEdit se = new ShapeEdit.SelectEdit(this, getSelectedObjects(), new EditableObject[]{object});
            se.setType(0);
            doc.fireUndoableEditUpdate(se);
        }
        mediaObj.setDoorsRecord(getActiveCellSheet());

        mediaObj.setPath(path);
        mediaObj.refreshSize();

        if (path != null) {
            // The display name is the file name without extension: "/sd/song.mp3" gives "song";
            // when the last dot comes before the last separator, as in "/sd/a.b/clip", the whole
            // name "clip" is kept.
            int start = path.lastIndexOf(File.separator) + 1;
            int end = path.lastIndexOf(".");
            if (end < start) {
                end = path.length();
            }
            mediaObj.setDisplayName(path.substring(start, end));
        }

        Document2 doc = word.getDocument();
        // -1 for either size uses the media's own size; -1 for off takes the picture offset, and a
        // second -1 ends the insertion.
        if (w == -1 || h == -1) {
            w = (float) mediaObj.getWidth();
            h = (float) mediaObj.getHeight();
        }

        if (off == -1)
            off = getPictureOffset(null, 0, w, h);
        if (off == -1)
            return;

        object.setLayoutType((byte) 6);
        if (deSelectAll) {
            // With deSelectAll, outside area type 5 everything is deselected; inside it only
            // objects that are not text boxes lose their selection.
            if (ControlUtil.getAreaType(off) != 5) {
                deSelectAll();
            } else {
                EditableObject[] selected = getSelectedObjects();
                if (selected != null) {
                    for (int i = 0; i < selected.length; i++) {
                        if (!(selected[i].getContent() instanceof TextObject)) {
                            selected[i].setSelected(view, false);
                        }
                    }
                }
            }
        }

        off = WPShapeUtil.adjustOffset(doc, off);
        object.setPositionID(getDocument().createPosition(off, false));
        // use the default theme filling
        AttributeTable table = doc.getAuxSheet().getOwner().getRecordCache();
        // Fill flags are turned off on both attribute values of the object before it is sized and
        // added.
        object.setLevelValue(FillAttrKit.setFillFlag(table, object.getTypeCodeB(), object.getLevelValue(), false));
        object.setLayerIndex2(FillAttrKit.setFillFlag(table, object.getTypeCodeB(), object.getAuxType(), false));

        object.setSize(w, h);
        Edit ed = ((WPShapeModel) getModel()).addObjectToModel(object, off);
        doc.fireUndoableEditUpdate(ed);
        //set caret after image.
        if (deSelectAll) {
            word.getCaret().moveTo(off + 1);
        }

        // Captions only for offsets below 1152921504606846976 or at least 5764607523034234880;
        // media kinds 1 and 2 choose CHECK[6] and CHECK[7], other kinds return without a caption.
        if (off < 1152921504606846976L || off >= 5764607523034234880L) {
            CaptionHandler handler = (CaptionHandler) word.getDocument().getHandler(16);
            String commandName = null;
            int type1 = mediaObj.getMediaKind();
            if (type1 == 1) {
                commandName = CaptionConstantsObj.CHECK[6];
            } else if (type1 == 2) {
                commandName = CaptionConstantsObj.CHECK[7];
            } else {
                return;
            }
            handler.insertAutoCaption(commandName, word, object);
        }
    }

	public void insertMedia(STWord word, long off, String name, float w, float h, boolean offsetS) {
		// Creates a type-5 shape and gives it a new PlayableMedia for name or reloads the existing
		// one; load errors are swallowed and the shape is inserted anyway.
		EditableObject shape = this.getSolidObject(5);
		PlayableMedia ole = (PlayableMedia) shape.getContentObject();
		try {
			if (ole == null) {
				shape.setTarget(new PlayableMedia(name));
			} else {
				ole.load(name, false);
			}
		} catch (Exception e) {
		}
		insertMedia(word, off, shape, w, h, offsetS);
	}

	public EditableObject insertPicture(STWord word, long off, String name, float w, float h) {
		return insertPicture2(word, off, false, null, name, w, h, AppSettings.getRecentCount(), true, true);
	}

	/* 插入图片 */
	public EditableObject insertPicture(STWord word, long off, boolean startOffColS, String name, float w, float h,
			String undomes) {
		// The compound edit opened here is closed by the labelled update after the picture is
		// selected.
		word.initActiveCompoundEdit();
		EditableObject shape = insertPicture2(word, off, startOffColS, null, name, w, h, AppSettings.getRecentCount(), true,
				true);
		((ShapeObject) shape).setCanFlip(true);
		this.select(shape, true, false);
		word.fireUndoableEditUpdate(undomes);
		return shape;
	}

	public void insertPicture(STWord word, long off, String name, float w, float h, String undomes) {
		insertPicture(word, off, false, name, w, h, undomes);
	}

	@Override
	public void insertPicture(String name) {
		insertPicture(getWord(), -1L, name, -1f, -1f, "插入图片");
	}

	public EditableObject insertPicture2(STWord word, long off, EditableObject shape, String name, float w, float h, int layout,
			boolean offsetS, boolean selected) {
		return insertPicture2(word, off, false, shape, name, w, h, layout, offsetS, selected);
	}

	/**
	 * Returns the shape, or null without a word. When no offset is found the shape is returned
	 * without being added.
	 */
	public EditableObject insertPicture2(STWord word, long off, boolean startOffColS, EditableObject shape, String name, float w,
			float h, int layout, boolean offsetS, boolean selected) {
		if (word == null)
			return null;
		if (word.isTextClick()) {
			word.setTextClick(false);
		}

		Document2 doc = word.getDocument();
		DoorsRecord auxSheet = this.getDocument().getAuxSheet();
		if (shape == null) {
			shape = this.getSolidObject(0);
		}
		PictureObject picture = (PictureObject) shape.getContentObject();
		if (picture == null) {
			picture = new PictureObject(name);
			shape.setTarget(picture);
		} else if (name != null) {
			picture.setFilePath(name);
		}

		if(MainApp.getInstance().getAppType() != 1 && MainApp.getInstance().getAppType() != 3){
			ShapeEdit.SelectEdit undoObj = new ShapeEdit.SelectEdit(this, this.getSelectedObjects(),
					new EditableObject[] { shape });
			undoObj.setType(0);
			doc.fireUndoableEditUpdate(undoObj);
		}
		picture.setDoorsRecord(auxSheet);

		// A negative width takes the image size. Layouts 3 and 4 keep it; others shrink to the
		// canvas width, so canvas 400 and image 800 by 600 give 400 by 300.
		if (w < 0) {
			w = picture.getImageWidth();
			h = picture.getImageHeight();
			float scale = 1.0f;
			if (word.getTextObject() == null) {
				EditableObject[] objs = this.getSelectedObjects();
				// 如果选中的是文本框，则去重选
				if (objs != null && objs.length == 1 && objs[0] != null
						&& objs[0].getContentObject() instanceof TextObject) {
					TextObject shapeText = (TextObject) objs[0].getContentObject();
					long start = shapeText.getStartOffset();
					long end = shapeText.getEndOffset();
					if (start != -1 && end != -1) {
						ControlUtil.setSelection(word, start, end, true);
					}
				}
			} 
			if (layout == 3 || layout == 4) {
				shape.resize(w, h);
			} else {
				float pictureWidthLimit = this.getCanvasWidth(shape);
				if (pictureWidthLimit < w) {
					scale = pictureWidthLimit / w;
				}
				w = scale * w;
				h = scale * h;
				shape.resize(w, h);
			}
		} else {
			shape.resize(w, h);
		}

		// The shape gets its position relative to the line at off before the canvas and offset
		// checks.
		emo.wp.layout.LineView view = ViewUtil.findView(word, off, false); // choice: the line at off, not one ending there
		if (view != null) {
			ViewBounds bounds = view.modelToView(off, true, null);
			if (bounds != null) {
				shape.setPosition(bounds.x - view.getX(), bounds.y - view.getY());
			}
		}

		// A current canvas outside edit mode 1 takes the picture, and a caption goes on the canvas
		// for positions outside the two bounds.
		ObjectContainer canvas = getCurrentCanvas();
		if (canvas != null && this.view.getEditMode() != 1) {
			doc.fireUndoableEditUpdate(CanvasLayout.placeObject(this, canvas, shape));
			long pos = doc.getPosition(canvas.getPositionID());
			if (pos < 1152921504606846976L || pos >= 5764607523034234880L) {
				((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
						CaptionConstantsObj.CHECK[2], word, canvas);
			}
			return shape;
		}
		// 图片插入时的插入点是光标的位置
		if (off == -1)
			off = this.getPictureOffset(shape, layout, w, h);
		if (off == -1)
			return shape;

		// 根据图文混排方式设置环绕方式的id
		int wrapid = 5;
		// Layout 0 is inline; 1 falls into case 4 with wrapid 0 and gives 0; 4 gives 5; 2 gives 1;
		// 3 gives 4; 5 gives 2; 6 gives 3. With startOffColS an inline picture keeps the selection
		// as it is.
		switch (layout) {
		case 0:
			shape.setLayoutType((byte) 6);
			if (startOffColS) {
				break;
			}
			if (ControlUtil.getAreaType(off) != 5) {
				this.deSelectAll();
				break;
			}
			EditableObject[] objsSelect = this.getSelectedObjects();
			if (objsSelect != null) {
				for (int i = 0; i < objsSelect.length; i++) {
					EditableObject object = objsSelect[i];
					object.activate(this.view, false);
				}
			}
			if (this.view.getEditObject() != null) {
				this.view.getEditObject().activate(this.view, true);
			}
			break;
		case 1:
			wrapid = 0;
		case 4:
			shape.setLayoutType((byte) wrapid);
			break;
		case 2:
			shape.setLayoutType((byte) 1);
			break;
		case 3:
			shape.setLayoutType((byte) 4);
			break;
		case 5:
			shape.setLayoutType((byte) 2);
			break;
		case 6:
			shape.setLayoutType((byte) 3);
			break;
		default:
			break;
		}
		
		off = WPShapeUtil.adjustOffset(doc, off);
		Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, off, selected);
		doc.fireUndoableEditUpdate(edit);
		// Inline pictures put the caret one past off.
		if(layout == 0){
			word.getCaret().setDot(off+1);
		}
		if (offsetS && (off < 1152921504606846976L || off >= 5764607523034234880L)
		        && MainApp.getInstance().getAppType() != 0) {
			((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
                    CaptionConstantsObj.CHECK[2], word, shape);
        }
		return shape;
	}
	@Override
	public void insertPicture3(STWord word, long off, EditableObject shape, com.android.a.a.e.e im, float w, float h, int layout,
			boolean offsetS, boolean selected) {
		// Same flow as insertPicture2 with an image instead of a file; nothing happens without a
		// word or an image.
		if (word == null || im == null)
			return;
		if (word.isTextClick()) {
			word.setTextClick(false);
		}
		Document2 doc = word.getDocument();
		DoorsRecord auxSheet = this.getDocument().getAuxSheet();
		if (shape == null) {
			shape = this.getSolidObject(0);
		}
		PictureObject picture = (PictureObject) shape.getContentObject();
		if (picture == null) {
			picture = new PictureObject();
			shape.setTarget(picture);
		}
		picture.setDoorsRecord(auxSheet);
		picture.setImage(im, false);
		ShapeEdit.SelectEdit undoObj = null;
		if (MainApp.getInstance().getAppType() != 1 && MainApp.getInstance().getAppType() != 3) {
			undoObj = new ShapeEdit.SelectEdit(this, this.getSelectedObjects(), new EditableObject[] { shape });
			undoObj.setType(0);
			doc.fireUndoableEditUpdate(undoObj);
		}
		CompoundEdit autoFit = null;
		if (w < 0) {
			w = picture.getImageWidth();
			h = picture.getImageHeight();
			float scale = 1.0f;
			TextEditor textEditor = word.getTextObject();

			if (textEditor == null) {
				EditableObject[] objs = this.getSelectedObjects();
				if (objs != null && objs.length == 1) {
					if (objs[0].getObjectType() == 7) {
						textEditor = (TextObject) objs[0].getContentObject();
						long start = textEditor.getStartOffset();
						long end = textEditor.getEndOffset();
						if (start != -1 && end != -1) {
							ControlUtil.setSelection(word, start, end, true);
						}
					}
				}
			}
			// In a text editor whose box is not fixed, or is a table object, the picture is fitted
			// with a container change and forced inline; otherwise it shrinks to the canvas width.
			if (textEditor != null && (!ShapeUtils2.isFixed(textEditor.getSolidObject()) || TableHelper.isTableObject(textEditor.getSolidObject()))) { // choice: the table-text test of the twin WordDeleteChecker:58 (isFixed or isTableObject)
				autoFit = autoFit(shape, textEditor, w, h, true);
				layout = 0;
			} else {
				float pictureWidthLimit = this.getCanvasWidth(shape);
				if (pictureWidthLimit < w) {
					scale = pictureWidthLimit / w;
				}
				w = scale * w;
				h = scale * h;

				shape.resize(w, h);
			}
		} else {
			shape.resize(w, h);
		}

		ObjectContainer canvas = getCurrentCanvas();
		if (canvas != null && this.view.getEditMode() != 1) {
			doc.fireUndoableEditUpdate(CanvasLayout.placeObject(this, canvas, shape));
			long pos = doc.getPosition(canvas.getPositionID());
			if (pos < 1152921504606846976L || pos >= 5764607523034234880L) {
				((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
						CaptionConstantsObj.CHECK[2], word, canvas);
			}
			return;
		}
		// 图片插入时的插入点是光标的位置
		if (off == -1)
			off = this.getPictureOffset(shape, layout, w, h);
		if (off == -1)
			return;
		// 根据图文混排方式设置环绕方式的id
		int wrapid = 5;
		switch (layout) {
		case 0:
			shape.setLayoutType((byte) 6);
			if (ControlUtil.getAreaType(off) != 5) {
				this.deSelectAll();
				break;
			}
			EditableObject[] objsSelect = this.getSelectedObjects();
			if (objsSelect != null) {
				for (int i = 0; i < objsSelect.length; i++) {
					EditableObject object = objsSelect[i];
					object.activate(this.view, false);
				}
			}
			if (this.view.getEditObject() != null) {
				this.view.getEditObject().activate(this.view, true);
			}
			break;
		// Non-inline layouts select the picture; here 3 gives layout 4 and 4 gives layout 5.
		case 1:
			wrapid = 0;
			shape.setLayoutType((byte) wrapid);
			select(shape, true);
			break;
		case 2:
			shape.setLayoutType((byte) 1);
			select(shape, true);
			break;
		case 3:
			wrapid = 4;
			shape.setLayoutType((byte) wrapid);
			select(shape, true);
			break;
		case 4:
			shape.setLayoutType((byte) wrapid);
			select(shape, true);
			break;
		case 5:
			shape.setLayoutType((byte) 2);
			select(shape, true);
			break;
		case 6:
			shape.setLayoutType((byte) 3);
			select(shape, true);
			break;
		default:
			break;
		}
		off = WPShapeUtil.adjustOffset(doc, off);
		Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, off, selected);
		if (autoFit != null) {
			autoFit.addEdit(edit);
			autoFit.end();
			doc.fireUndoableEditUpdate(autoFit);
		} else {
			doc.fireUndoableEditUpdate(edit);
		}
		if(layout == 0){
			word.getCaret().setDot(off+1);
		}
		if (offsetS && (off < 1152921504606846976L || off >= 5764607523034234880L)
		        && MainApp.getInstance().getAppType() != 0) {
			((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
                    CaptionConstantsObj.CHECK[2], word, shape);
        }
	}
	/**
	 * 插入页码文本框
	 * @param pos 插入页码的片段开始位置
	 * @param add "-"
	 * @param prefix 前缀
	 */
	public EditableObject[] insertTextBox4PageNum(List list, long pos,
			boolean add, String prefix, SimpleAttributeSet attrs) {
		// list[0] chooses header (0) or footer and, for 2, 3 and 4, the vertical alignment;
		// list[1] is the horizontal alignment. Entries 0 and 1 of the section's headers or footers
		// each get a box, returned in that order.
		STWord word = getWord();
		Document2 doc = word.getDocument();
		int sectionIndex = doc.getSectionIndex(pos);

		int type = ((Integer) list.get(0)).intValue();
		byte align = ((Integer) list.get(1)).byteValue();
		FieldHandler handler = (FieldHandler) doc.getHandler(4);
		EditableObject[] objs = new EditableObject[2];
		Paragraph text;
		String lineChar = prefix;
		for (int i = 0; i <= 1; i++) {
			boolean find = false;
			if (type == 0) {
				int index = WpTextUtils.queryAreaValue(doc, sectionIndex, i, 102);
				text = doc.getHeaderElement(index);
			} else {
				int index = WpTextUtils.queryAreaValue(doc, sectionIndex, i, 103);
				text = doc.getFooterElement(index);
			}
			long tstart = text.getStartOffset(doc);
			long tlength = text.getLength(doc);

			ParaView view = ViewUtil.findParaView(word, tstart, false);
			long offset = view == null ? tstart : view.getStartOffset(doc);

			TextObject to = null;
			EditableObject shape = null;
			EditableObject[] shapes = ((WPShapeModel) model).getRangeObjects(tstart, tlength);
			// When list[17] is true, an existing page-number box is reused: its field becomes
			// field 55 with code Page and its layout info is reset; otherwise a new box is made.
			if (shapes != null && list.size() > 17 && (Boolean) list.get(17)) {
				for (int j = 0; j < shapes.length; j++) {
					shape = shapes[j];
					SolidObjectEditor contentObject = shape.getContentObject();
					if (contentObject instanceof TextObject) {
						to = (TextObject) contentObject;
						if (ViewUtil.isPageNumberObject(to)) {
							Paragraph para = to.getRange();
							long start = para.getStartOffset(doc);
							handler.changeFieldCode(start, para.getEndOffset(doc) - start, 55, "Page");
							find = true;
							break;
						}

					}
				}
				if (find) {
					ShapeLayoutAction edit = new ShapeLayoutAction(this, new EditableObject[] { shape }, 2);
					doc.fireUndoableEditUpdate(edit);
					LayoutInfo lweInfo = shape.getLayoutInfo();
					lweInfo.setLayoutType((byte) 0);
					lweInfo.setHorAlignType(align);
					lweInfo.setHorAlignTo(type == 2 ? (byte) 1 : (byte) 0);
					if (type >= 2) {
						if (type == 2) {
							lweInfo.setVerAlignType((byte) 1);
						} else {
							lweInfo.setVerAlignType(type == 3 ? (byte) 3 : (byte) 4);
						}
						lweInfo.setVerAlignTo((byte) 1);
					} else {
						lweInfo.setVerAlignTo((byte) 2);
					}
					shape.moveTo(0, 0, true);
					PNUtility.setParaIndent(doc, doc.getPosition(shape.getPositionID()), align);
					to.dolayout();
					LayoutHelper.layoutShape(shape, this.getView());
					objs[i] = shape;
					continue;
				}
			}
			if (!find) {
				// A table paragraph or link-range paragraph first gets a newline inserted at the
				// anchor offset.
				if (TableUtils.isTableParagraph(doc, offset) || LinkRangeUtil.isLRPara(doc, tstart)) {
					doc.insertString(offset, "\n", new SimpleAttributeSet());
				}
				long roffset = WPShapeUtil.adjustOffset(doc, offset);
				shape = getSolidObject(7);
				shape.setPosition(0, 0);
				LayoutInfo lweInfo = shape.getLayoutInfo();
				lweInfo.setLayoutType((byte) 0);
				lweInfo.setHorAlignType(align);
				if (type == 2) {
					lweInfo.setHorAlignTo((byte) 1);
				} else {
					lweInfo.setHorAlignTo((byte) 0);
				}
				if (type >= 2) {
					lweInfo.setVerAlignType(type == 2 ? (byte) 1
							: (type == 3 ? (byte) 3 : (byte) 4));
					lweInfo.setVerAlignTo((byte) 1);
				}
				// The new box is a type-7 text box at 0, 0 with layout 0, zero distances and fill
				// flags off.
				shape.setIndexValue(1);

				int transID = doc.getAuxSheet().getAttributeTable().getId();
				int lineID = FillAttrKit.setFillFlag(doc.getAuxSheet().getAttributeTable(), shape.getTypeCodeB(), shape.getFillAttr(), false);
				shape.setLayer(lineID);

				shape.setLayoutType((byte) 0);
				shape.setLayerIndex2(shape.getHandlerSet().setFillFlag(shape.getPage(), shape.getTypeCodeB(), shape.getAuxType(), false));
				shape.setLevelUp(0);
				shape.setLevelDown(0);
				shape.setLevelLeft(0);
				shape.setLevelRight(0);

				shape.setPositionID(doc.createPosition(roffset, false));
				to = (TextObject) shape.getContentObject();
				Document2 doc2 = to.beginEditDoc();
				SimpleAttributeSet attrs2 = new SimpleAttributeSet();
				Paragraph para = to.getRange();
				long start = para.getStartOffset(doc2);
				// With add, the field is framed by spaces and dash characters around prefix, two
				// spaces when prefix is null, and the paragraph allows English line breaks within
				// words.
				if (add) {
					SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
					doc.getAttributeStyleManager().setAllowEnglishNewLineInWord(paraAttrs, true);
					doc.setParagraphAttributes(start, 1, paraAttrs);

					if (lineChar == null) {
						lineChar = "  ";
					}
					String lineString = "  \u2014" + lineChar;
					((WPDocument) doc).insertText(start, lineString, attrs != null ? attrs : attrs2);
					start = lineString.length() + start;

				}
				emo.simpletext.segment.TextSegment field2 = handler.insertField(start, 55, "Page", new SimpleAttributeSet());
				AttributeStyleManager mgr = (AttributeStyleManager) doc.getAttributeStyleManager();
				// The field takes the style with id 41, and the paragraph the style with id 31 for
				// headers or 32 for footers; both styles are marked in use and valid.
				int styleIndex = mgr.getStyleIndexByID(41);
				long fstart = field2.getStartOffset(doc);
				((WPDocument) doc).applyLeafStyle(fstart, field2.getEndOffset(doc) - fstart, styleIndex);
				if (attrs != null) {
					((WPDocument) doc).applyLeafAttributes(fstart, field2.getEndOffset(doc) - fstart, attrs);
				}
				long fend = field2.getEndOffset(doc);

				if (add) {
					String endString = lineChar + "\u2014  \u00A0";
					((WPDocument) doc).insertText(fend, endString, attrs != null ? attrs : attrs2);
				}
				mgr.addStyleInUse(styleIndex);
				mgr.addStyleValid(styleIndex);
				styleIndex = mgr.getStyleIndexByID(type == 0 ? 31 : 32);
				mgr.addStyleInUse(styleIndex);
				mgr.addStyleValid(styleIndex);

				para = doc.getParagraph(fstart);
				if (para != null) {
					((WPDocument) doc).setParagraphStyle(para.getStartOffset(doc), para.getLength(doc), styleIndex);
				}

				// Each call reads the current text box attributes and stores the result, so mode,
				// visibility and then margins (0, 0, 1, 1) are applied in this order.
				shape.setGroupIndex(ChartAttributes.setMode(shape.getPage(), shape.getAttrCategory(), shape.getCheckedState(),
						false));
				shape.setGroupIndex(ChartAttributes.setVisible(shape.getPage(), shape.getAttrCategory(), shape.getCheckedState(),
						true));
				/** 根据文本框的环绕方式的属性，设置相应的环绕边距的值 */
				shape.setGroupIndex(ChartAttributes.setBox(shape.getPage(), shape.getAttrCategory(), shape.getCheckedState(),
						0, 0, 1, 1));

				to.dolayout();
				LayoutHelper.layoutShape(shape, this.view);
				// The box is laid out, its size reset to its bounds at the word's zoom, added at
				// roffset, and the paragraph indent set from align.
				to.resetSize((int) shape.getLeft(), (int) shape.getTop(), (int) shape.getWidth(), (int) shape.getHeight(),
						word.getZoom());
				Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, roffset);
				doc.fireUndoableEditUpdate(edit);
				PNUtility.setParaIndent(doc, roffset, align);
			}
			objs[i] = shape;
		}
		return objs;
	}

	/**
	 * Places shape as layout 4 at the adjusted offset with the given size and position, with
	 * alignment type 1 and reference 0 on both axes; the returned edit is not recorded here.
	 */
	public Edit insertWaterMark(PictureObject po, EditableObject shape, float x, float y, float w, float h, long off) {
		Document2 doc = getDocument();
		if (po != null)
			shape.setImageIndex(po.getImageIndex());
		shape.setLayoutType((byte) 4);

		long pos = WPShapeUtil.adjustOffset(doc, off);
		shape.setPositionID(doc.createPosition(pos, false));
		shape.resize(w, h);
		shape.setPosition(x, y);
		shape.setTableLayout(false);
		shape.setHorAlignType((byte) 1);
		shape.setHorAlignTo((byte) 0);
		shape.setVerAlignType((byte) 1);
		shape.setVerAlignTo((byte) 0);
		WPShapeModel model = (WPShapeModel) getModel();
		return model.addObjectToModel(shape, pos);
	}

	public void insertWaterMark1(EditableObject shape, float x, float y, float w, float h, long off) {
	}

	// 判断是否拖曳到锚点
	public boolean isDragAnchor() {
		return false;
	}

	/**
	 * 判断是否隐藏标识符
	 */
	@Override
	public boolean isMarkHide() {

		// Record 600001, row 4, column 1: value 1 hides marks, any other value or none shows them.
		Object obj = getActiveCellSheet().getOwner().getRecord(600001).getValue(4, 1);
		if (obj == null) {
			return false;
		} else {
			if (((Integer) obj).intValue() == 1) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean isMouseInEditor() {
		return isMouseInEditor;
	}

	/** 移动命令 */
	@Override
	public Edit moveShapeLeaf(EditableObject[] shapes, int type) {
		return moveShapeLeaf(shapes, type, null);
	}

	@Override
	public Edit moveShapeLeaf(EditableObject[] shapes, int type, com.android.a.a.ac point) {
		return this.moveShapeLeaf(shapes, type, point, null);
	}
	
	/**
	 * 移动形状至给定偏移量的位置
	 * 
	 * @param shapes
	 *            形状
	 * @param position
	 *            给定位置的偏移量
	 */
	@Override
	public Edit moveShapeLeaf(EditableObject[] shapes, int eventId, ac point, Long position) {
		// Moves the '\b' leaves of the shapes to new offsets inside one collected edit (code 2),
		// returned at the end. Shapes in a canvas are not moved; null is returned after selecting
		// a free table that holds the canvas.
		if(shapes == null){
			return null;
		}
		ObjectContainer container = CanvasLayout.findOwningCanvas(shapes[0]);
		if (container != null) {
			long canvasPos = doc.getPosition(container.getPositionID());
			if(FTControlUtil.isInFreeTable(doc, canvasPos)){
				STWord word = getWord();
				word.getTableManager().getTableActionManager().selectTable(word, canvasPos);
			}
			// 已经在画布里面则直接返回
			return null;
		}
		STWord v = getWord();
		UndoManager um = v.getUndoManager();
		um.startCollectEdit(2);
		WPShapeView view = (WPShapeView) getView();
		WPDocument doc = (WPDocument) getDocument();
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		if (shapes != null) {
			long newOffset;
			if (position == null) {
				EditableObject groupShape = CanvasLayout
						.findOwningCanvas(shapes[0]);
				float factor = v.getZoom();
				int[] positions = new int[shapes.length];
				// The loop stops at the first shape without a layer entry; later shapes keep their
				// offsets.
				for (int i = 0; i < shapes.length
						&& getLayerIndex(shapes[i].getRecordId()) != -1; i++) {
					WPShapeModel.checkShapeOffset(doc, shapes[i]);// 先检验shape的位置是否有效
					int index = shapes[i].getPositionID();
					com.android.a.a.d.n offset = view.getViewLocation();
					long position1 = doc.getPosition(index);
					if (ViewUtil.getRootViewType(v, 0) == 47
							&& ControlUtil.isPageMode(v)) {
						boolean isInSamePage = WPShapeUtil.isInSamePage(v,
								position1, offset);
						if (!isInSamePage) {
							emo.i.i.layout.LayoutView leafView = ViewUtil
									.getLeafAt(v, position1, false);
							if (leafView != null) {
								com.android.a.a.d.n p1 = new com.android.a.a.d.n.b();
								p1.a(leafView.getX() * v.getZoom(),
										leafView.getY() * v.getZoom());
								view.setViewLocation(p1);
								offset = view.getViewLocation();
							}
						}
					}
					TextLeafElement leaf = (TextLeafElement) doc
							.getLeaf(position1);
					// A shape without its own one-character '\b' leaf gets one, with the autoshape
					// attribute, inserted before the area end.
					if (leaf.getLength(doc) > 1
							|| leaf.charAt(0) != '\b') {
						// 在该形状位置插入一个特殊字符'\b'，并设置指向此形状的属性
						SimpleAttributeSet attr = new SimpleAttributeSet();
						asm.setAutoshape(attr, shapes[i].getRecordId());
						long endOffset = doc.getAreaEndOffset(position1);
						if (position1 > endOffset) {
							position1 = endOffset - 1;
						}
						doc.insertShapeLeaf(position1, attr);
					}
					// Locked anchors and positions outside any paragraph keep position1.
					if (!shapes[i].isAnchorLock()
							&& doc.getParagraph(position1) != null) {
						long targetOffset;
						// The target is hit-tested: area type 5 uses the shape's view position,
						// inside an inline group it stays, otherwise the real rectangle's corner
						// (x clamped to 0 in page mode) plus the view location over zoom.
						if (ControlUtil.getAreaType(position1) == 5) {// 从表格里移出来
							targetOffset = v.viewToModel(
									(int) (shapes[i].getX() + offset.a()),
									(int) (shapes[i].getY() + (int) offset.b()));
						} else if (groupShape != null
								&& groupShape.getLayoutType() == 6) {
							targetOffset = position1;
						} else {
							com.android.a.a.d.p.b rect = WPShapeUtil.getRealRect(
									shapes[i], new com.android.a.a.d.p.b());
							if (ControlUtil.isPageMode(v)) {
								if (rect.a() < 0) {
									rect.a = 0;
								}
							}
							targetOffset = ViewUtil.locateOffset(v,
									(float) rect.a() + (float) offset.a()
											/ factor,
									(float) rect.b() + (float) offset.b()
											/ factor);
						}
						if (targetOffset < 0) {
							targetOffset = position1;
						}
						// Outside inline groups the target is normalized by checkShapeOffset,
						// stepped back one out of spanning cells, and kept before the area end.
						if (groupShape == null
								|| groupShape.getLayoutType() != 6) {
							targetOffset = checkShapeOffset(targetOffset);
							if (TableUtils.isInSpanningCell(targetOffset, doc)) {
								targetOffset = (targetOffset - 1) < 0 ? 0
										: (targetOffset - 1);
							}
						}

						long endOffset = doc.getAreaEndOffset(targetOffset);
						if (targetOffset > endOffset) {
							targetOffset = endOffset - 1;
						}
						// Event 143 moves only within the same view. A drop point in the page area
						// decides between the view start, the drop point and the target.
						if (eventId == 143) {
							int indexStart = ViewUtil.getViewIndexAtOffset(position1, false, v);
							int indexEnd = ViewUtil.getViewIndexAtOffset(targetOffset, false, v);
							if (indexStart == indexEnd) {
								position1 = targetOffset;
							}
						} else if (point != null
								&& ControlUtil.getAreaType(position1) == 0) {// 说明在页面区域
							boolean drop = ViewUtil.getWordRect(
									point.x, point.y, page, v, factor).b(point);
							if (!drop) {
								if (targetOffset < position1) {// 向上移动的情况
									emo.i.i.layout.LayoutView pv = ViewUtil
											.getLeafAt(v, position1, false);
									if (pv != null) {
										position1 = WPShapeUtil
												.adjustShapeOffset1(
														doc,
														checkShapeOffset(pv
																.getStartOffset(doc)));
									} else {
										position1 = targetOffset;
									}
								} else {
									position1 = targetOffset;
								}
							} else {
								int index1 = ViewUtil.getViewIndexAtOffset(targetOffset,
										false, v);
								int index2 = ViewUtil.getViewIndex(
										(int) (point.x / factor),
										(int) (point.y / factor), v);
								if (index1 != index2) {
									long dropOffset = ViewUtil.locateOffset(v,
											point.x / factor,
											point.y / factor);
									if (dropOffset >= 0) {
										position1 = WPShapeUtil
												.adjustShapeOffset1(
														doc,
														checkShapeOffset(dropOffset));
									}
								} else {
									position1 = targetOffset;
								}
							}
						} else {
							position1 = targetOffset;
						}
					}
					// 将新的document offset转化为position推到PM中
					positions[i] = doc.getPM2().storeValue(position1, true);
					if (shapes[i] != null) {
						shapes[i].setCoordinateState((byte) 0);
					}
				}
				// New offsets were stored in PM2 so they stay valid while earlier shapes' leaves
				// move; each is read back, applied and released.
				newOffset = -1;
				for (int i = 0; i < shapes.length; i++) {
					long position1 = doc.getPosition(shapes[i].getPositionID());
					newOffset = doc.getPM2().getValue(positions[i]);
					if (position1 != newOffset)
						doc.moveShapeLeaf(position1, newOffset);
					// 回收产生的position
					doc.getPM2().removeValue(positions[i]);
				}
			} else {// 直接移动到给定位置
				// With a given position every shape goes straight to it.
				newOffset = -1;
				for (int i = 0; i < shapes.length; i++) {
					long offset = doc.getPosition(shapes[i].getPositionID());
					newOffset = position;
					if (offset != newOffset)
						doc.moveShapeLeaf(offset, newOffset);
				}
			}
			// 设置光标位置
			if (newOffset != -1) {
				// The caret goes to the last new offset.
				v.getCaret().setDot(newOffset);
			}
		}
		return um.endCollectEdit(2);
	}

	/** 执行编辑器的粘贴操作 */
	@Override
	public void paste(EditableObject obj) {
		STWord v = getWord();
		if (v != null) {
			v.getActionManager().editPaste(v, 0);
		}
	}

	/** 向当前文档粘贴复制上下文中存放的形状 */
	@Override
	public void paste(Document2 doc, long oldOffset, long newOffset,
			CopyContext context) {
		// Pastes the shapes of a copy context into [oldOffset, newOffset]: each paragraph with an
		// autoshape id takes the next range, in order.
		int[][] block = context.getRanges2();
		if (block == null || block.length < 1) {
			return;
		}

		/** 复制粘贴后新的控件 */
		EditableObject[] newObjs = new EditableObject[block.length];
		/** 根据id获取的原控件 */
		EditableObject[] oldObjs = new EditableObject[block.length];
		/** 插入的主文档序号 */
		int[] indexes = new int[block.length];
		/** 移动形状时的主文档序号 */
		int[] oldIndexes = new int[block.length];
		/** 移动形状时形状的位置标识 */
		long[] oldObjOffset = new long[block.length];

		long area = WpTextUtils.getAreaMask(oldOffset);
		// Three area masks, or content type 6, make every pasted shape inline.
		boolean isSingleShape = area == 4611686018427387904L
				|| area == 3458764513820540928L
				|| area == 5764607523034234880L
				|| ContentTypeUtil.typeOfContent(doc) == 6;
		int nPos = 0;
		int counter = 0;

		Paragraph[] paras = ElementTreeUtil.getElementsInRange(doc,
				oldOffset, newOffset);
		long offset = doc.getLeafStartOffset(oldOffset);// 取line起始位置
		boolean isPrintConstructDoc = ((WPDocument) doc)
				.isPrintConstructDoc();
		if (doc.isTrackRevisions() && this.view != null && this.view.isEditing()
				&& ControlUtil.getAreaType(oldOffset) == 5) {
			EditableObject shape = view.getEditObject();
			if (shape != null && !shape.isReadOnly()) {
				EditableObject[] selShapes = getSelectedObjects();
				
				if(selShapes!=null){
					for(EditableObject one:selShapes){
		    			one.activate(view, false);
		    		}
				}
				
			}
		}
		ClipItem clipItem = PasteController.clipboard.getClipItem();
		DoorsRecord auxSheet = doc.getAuxSheet();
		for (int i = 0; paras != null && i < paras.length; i++) {
			// 检验属性组中自选图形属性，粘贴进文档时用新id替换原id
			STAttrStyleManager attr = doc.getAttributeStyleManager();
			int id = attr.getAutoshape(paras[i].getAttributes());

			if (id >= 0 && nPos < block.length) {
				// Entry 2 selects the source sheet, and entries 0, 3 and 4 complete the context's
				// object lookup, with entries 3 and 4 also feeding moveCellRef.
				int row1 = block[nPos][0];// 获取head起始行列
				int col1 = block[nPos][2];
				int row2 = block[nPos][3];// 获取head结束行列
				int col2 = block[nPos][4];
				DoorsRecord src = context.getSheetSystem().getSheet(col1);
				oldObjs[nPos] = (EditableObject) context.getObject(col1, row1, row2,
						col2);
				int nid = -1;
				boolean flag = false;
				// External clips convert types 3, 14 and 9, and rebuild groups holding them, as in
				// pasteShapeOfSelected; flag marks such objects, which become inline.
				if (clipItem != null && clipItem.isExternal()) {
					if (oldObjs[nPos].getType() != 3
							&& oldObjs[nPos].getType() != 14
							&& oldObjs[nPos].getType() != 9) {
						if (oldObjs[nPos].isGroup()
								&& oldObjs[nPos] instanceof GroupShape2) {
							EditableObject[] objs = ((GroupShape2) oldObjs[nPos])
									.getChildren();
							boolean has = false;
							for (int j = 0; j < objs.length; j++) {
								if (objs[j].getType() == 3
										|| objs[j].getType() == 14
										|| objs[j].getType() == 9) {
									has = true;
									break;
								}
							}
							if (has) {
								GroupShape2 group = new GroupShape2(
										doc.getAuxSheet(), objs.length);
								EditableObject[] objs1 = new EditableObject[objs.length];
								for (int j = 0; j < objs.length; j++) {
									if (objs[j].getType() == 3
											|| objs[j].getType() == 14
											|| objs[j].getType() == 9) {
										objs1[j] = AutoShapeDefaults.convert(this,
												auxSheet, objs[j], clipItem
														.getData());
										int id1 = doc.getAuxSheet().addObject(49,
												objs1[j]);
										objs1[j].setRecordId(id1);
									} else {
										objs1[j] = (EditableObject) objs[j].copyTo(src,
												auxSheet, 536870912,
												false);
										int id1 = doc.getAuxSheet().addObject(49,
												objs1[j]);
										objs1[j].setRecordId(id1);
									}
								}
								group.attachChildren(objs1, 0);
								nid = doc.getAuxSheet().addObject(49, group);
								newObjs[nPos] = group;
								flag = true;
							}
						}
					} else {
						newObjs[nPos] = AutoShapeDefaults.convert(this,
								doc.getAuxSheet(), oldObjs[nPos], clipItem.getData());
						nid = doc.getAuxSheet().addObject(49, newObjs[nPos]);
						flag = true;
					}
				}
				if (!flag) {
					nid = CellRangeUtils.moveCellRef(src, row2, col2, auxSheet,
							49, -1, 536870912);
					newObjs[nPos] = (EditableObject) auxSheet.getObject(49,
							nid);
				}
				int sid = nid;
				SolidObjectEditor soe = newObjs[nPos].getEditor();
				if (soe != null && soe instanceof ActionHandler) {
					((ActionHandler) soe).attach(this);
				}
				if (getWord() != null
						&& newObjs[nPos].getType() == 18)
					ShapeHelper.addDocField(this, newObjs[nPos]);
				int startPosID = oldObjs[nPos].getPositionID();
				if (PasteLinkHelper.isSuspended() || CrossRefHandler.getCrossRefPasteState()) {
					newObjs[nPos].activate(view, false);
				}
					
				// The anchor is the running paragraph offset; the new record id, reset state and
				// model object id follow, and a provisional layer entry is added.
				newObjs[nPos].setPositionID(doc
						.createPosition(offset, true));
				newObjs[nPos].setRecordId(sid);
				newObjs[nPos].reset();
				newObjs[nPos].setObjectID(((WPShapeModel) getModel()).getObjectID()); // 关联图形控制器

				addLayer(sid);
				if (isSingleShape || flag) {
					// 设置为浮动图形
					newObjs[nPos].setLayoutType((byte) 6);
					newObjs[nPos].activate(view, false);
				}
				if (newObjs[nPos].isGroup()
						&& newObjs[nPos].getType() != 27) {
					EditableObject[] editObjs = newObjs[nPos].getChildren();
					for (int k = 0, len = editObjs.length; k < len; k++) {
						editObjs[k].reset();
						EditModel edit = getModel();
						edit.setObjectID(editObjs[k]);
						SolidObjectEditor soe2 = editObjs[k].getEditor();
						if (soe2 != null && soe2 instanceof TextObject) {
							pasteTextObject(doc, (TextObject) soe2, editObjs[k],
									context, counter);
							counter++;
						}
					}
				} else {
					SolidObjectEditor soe2 = newObjs[nPos].getEditor();
					if (soe2 != null && soe2 instanceof TextObject) {
						pasteTextObject(doc, (TextObject) soe2, newObjs[nPos],
								context, counter);
						counter++;
					}
				}
				indexes[nPos] = sid;
				oldObjOffset[nPos] = offset;
				short[] attr1 = paras[i].getOtherAttr();
				
				// Other attributes come in triples; the first reference of type 49 gets the new
				// record id, so the paragraph points at the pasted shape.
				for (int j = 0; j < attr1.length; j += 3) {
					int type = CellRangeUtils.getRefType(attr1[j]);
					if (type == 49) { // 自选图形控件
						j++;
						CellRangeUtils.setInt(attr1, j, sid);// 设置为粘贴后的记录编码
						break;
					}
				}

				// Bookmarks at the old position follow the new one.
				if (doc.existHandler(0)) {
					BookmarkHandler handler = (BookmarkHandler) doc
							.getHandler(0);
					handler.changeBMPostion(startPosID,
							newObjs[nPos].getPositionID());
				}
				nPos++;
			}

			offset += paras[i].getLength(doc);
		}

		// 重置view
		WPShapeView v = (WPShapeView) getView();
		int len = newObjs.length;
		// A begin and stop edit on each text box, or text child of a group, runs its editor once
		// over the pasted text.
		for (int i = 0; i < len; i++) {
			if (newObjs[i] != null) {
				SolidObjectEditor soe2 = newObjs[i].getEditor();
				if (soe2 != null && soe2 instanceof TextObject) {
					v.beginEdit(newObjs[i], false);
					v.stopEdit(newObjs[i]);
				} else if (newObjs[i].isGroup()) {
					EditableObject[] edits = newObjs[i].getChildren();
					for (int j = 0, len1 = edits.length; j < len1; j++) {
						SolidObjectEditor soe3 = edits[j].getEditor();
						if (soe3 != null && soe3 instanceof TextObject) {
							v.beginEdit(edits[j], false);
							v.stopEdit(edits[j]);
						}
					}
				}
			}
		}
		// A single shape pasted into a text box is fitted to that box.
		if (paras != null && paras.length == 1 && len == 1 && newObjs[0] != null) {
			EditableObject obj = TableHelper.findObjectAt(doc, oldOffset);
			if (obj != null) {
				TextObject txt = (TextObject) obj.getEditor();
				if (txt != null) {
					// 图片自适应
					doc.fireUndoableEditUpdate(autoFit(newObjs[0], txt,
							newObjs[0].getWidth(), newObjs[0].getHeight(), false));
				}
			}
		}
		
		if (isBatChCopyPaste) {
			if (objs == null) {
				objs = (EditableObject[]) oldObjs.clone();
				clonedObjs = (EditableObject[]) newObjs.clone();
			} else {
				EditableObject[] temp = new EditableObject[objs.length
						+ oldObjs.length];
				System.arraycopy(objs, 0, temp, 0, objs.length);
				System.arraycopy(oldObjs, 0, temp, objs.length, oldObjs.length);
				objs = temp;
				temp = new EditableObject[clonedObjs.length + newObjs.length];
				System.arraycopy(clonedObjs, 0, temp, 0, clonedObjs.length);
				System.arraycopy(newObjs, 0, temp, clonedObjs.length,
						newObjs.length);
				clonedObjs = temp;
			}
		} else {
			LayoutHelper.copyLayout(oldObjs, newObjs);
		}

		// Arrays are trimmed to the number of shapes actually pasted.
		if (oldObjs.length != nPos) {
			EditableObject[] temp = new EditableObject[nPos];
			EditableObject[] temp2 = new EditableObject[nPos];
			int[] temp3 = new int[nPos];
			int[] temp4 = new int[nPos];
			long[] temp5 = new long[nPos];
			for (int i = 0; i < nPos; i++) {
				temp[i] = newObjs[i];
				temp2[i] = oldObjs[i];
				temp3[i] = indexes[i];
				temp4[i] = oldIndexes[i];
				temp5[i] = oldObjOffset[i];

			}
			newObjs = temp;
			oldObjs = temp2;
			indexes = temp3;
			oldIndexes = temp4;
			oldObjOffset = temp5;
		}
		SelectionUtils.relinkFrames(oldObjs, newObjs);
		// The provisional layers are removed and added back in the order of the source layer
		// positions, so the copies stack like their sources; positions and objects are read again
		// afterwards.
		for (int i = 0; i < indexes.length; i++) {
			removeLayer(indexes[i]);
		}
		SheetNode baseTemp = (SheetNode) context;

		WPShapeUtil.sortShapes((int[]) baseTemp.positionsC.clone(), indexes,
				this);
		WPShapeModel sm1 = (WPShapeModel) getModel();
		// 确保positionID中对应的offset和indexes数组中的id所对应的偏移量一样
		for (int i = 0; i < indexes.length; i++) {
			addLayer(indexes[i]);
			oldIndexes[i] = getLayerIndex(indexes[i]);
			EditableObject objxxx = sm1.getShape(indexes[i]);

			newObjs[i] = objxxx;
			oldObjOffset[i] = doc.getPosition(objxxx.getPositionID());
		}
		// Link edits and a PasteShapeEdit with layers and offsets are recorded when undo is on;
		// print-construct documents skip the selection event.
		Edit edit = doc.getSysSheet().getOwner().getLinkQuery() // choice: PasteLink2.pasteFromContent, the same paste-side link edit taken from a copy context: it reads keys 30/31/32 (document, title, sheet id) that SheetNode.getContent gives
				.pasteFromContent(baseTemp, oldObjs, newObjs, doc.getAuxSheet());
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
			doc.fireUndoableEditUpdate(new PasteShapeEdit(newObjs, oldIndexes,
					oldObjOffset, doc, this));
		}
		if (!isPrintConstructDoc) {
			fireStateChangeEvent2(ShapeSelectionEvent.obtain(
					getView(), newObjs, false), false);
		}
	}

	/** 在画布中粘贴复制的自选图形 */
	public void pasteShapeIncanvas(Document2 doc, ClipItem clip, long offset,
			SheetNode context) {
		this.pasteShapeOfSelected(doc, clip, offset, context, true);
	}
	
	/** 拷贝粘贴复制自选图形 */
	public void pasteShapeOfSelected(Document2 doc, ClipItem clip, long offset, SheetNode context) {
		this.pasteShapeOfSelected(doc, clip, offset, context, false);
	}

	@Override
	public void registerView(ViewController view) {
		// The first view, or one of component type 0, becomes the main view, and every component
		// maps to that main view. Registering a main-document view clears the layer keys.
		if (this.view == null
				|| ((STWord) view.getComponent()).getComponentType() == 0) {
			this.view = view;
		}
		if (!viewCollection.contains(view)) {
			viewCollection.put(view.getComponent(), this.view);
		}
		if (ContentTypeUtil.isMainDocument(((STWord) view.getComponent())
				.getComponentType())) {
			clearLayer();
		}
	}

    @Override
    public void remove(long startOffset, long endOffset) {
        Document2 doc = getDocument();
        // 非正文文档（类型12）也需要进行删除
        int type = doc.getContentType();
        // Only word-processing content and type 12 remove shapes.
        if(!ContentTypeUtil.isWPType(type) && type!=12) return;
        Paragraph[] paras = emo.wp.layout.DirectionUtil.getParagraphs(doc, startOffset, endOffset);
        if(paras == null) return;
        WPShapeModel shapeModel = (WPShapeModel)getModel();
        Vector<EditableObject> shapeList = null;
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        for (int i = 0;i<paras.length;i++) {
            AttributeSet2 paraAttr = paras[i].getAttributes();
            int id = styleManager.getAutoshape(paraAttr);
            if(id>=0) {
                EditableObject shape = (EditableObject)AuxSheetUtil.getValue(doc.getAuxSheet(), 49, id);
                if(shape!=null) {
                    if(shapeList==null) {
                        shapeList = new Vector<EditableObject>();
                    }
                    shapeList.add(shape);
                }
            }
        }
        // Shapes are collected paragraph by paragraph, then unlinked, wrapped in a layout edit
        // with the affected objects and removed by the model, each step recorded when undo is on.
        if(shapeList!=null) {
            doBeforeRemove(shapeList);
            getUndoEditKit();
            Edit unlinkEdit = ObjectEditor.unlinkObjects(shapeList);
            if (doc.getUndoFlag())
                doc.fireUndoableEditUpdate(unlinkEdit);
            EditableObject[] delObjs = shapeList.toArray(new EditableObject[0]);
            emo.simpletext.control.undo.LayoutEdit layoutEdit = new emo.simpletext.control.undo.LayoutEdit(this, 2);
            EditableObject[] objs = TableHelper.collectObjectsForEdit(shapeList, layoutEdit);
            layoutEdit.end();
            if(objs!=null) {
                ShapeSelectionEvent evt = ShapeSelectionEvent.obtain(
                        getView(), delObjs, true, 2);
                evt.setExtraShapes(objs);
                fireStateChangeEvent(evt);
            }
            if (doc.getUndoFlag())
                doc.fireUndoableEditUpdate(layoutEdit);
            Edit objEdit = shapeModel.removeObjects(delObjs, 0, false);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(objEdit);
            }
        }
    }

    @Override
    public boolean removeAutoCanvas() {
        boolean rem = super.removeAutoCanvas();
        if (rem) {
        	STWord word = getWord();
        	word.getCaret().setPosition(word.getSelectionStart());
        }
        return rem;
    }

	/**
	 * 删除指定图层
	 * @param layerId 图层标识
	 */
	public void removeLayer(int layerId) {
		// Removes the entry and clears the freed slot: [-100, -50, 5, 8] without 5 becomes [-100,
		// -50, 8, 0] with size 3. Unknown ids change nothing.
		int layoutIndex = getLayerIndex(layerId);
		if (layoutIndex == -1) {
			return;
		}

		Document2 doc = getDocument();
		shapeLayers = (int[])AuxSheetUtil.getValue(doc.getAuxSheet(), 77, 1);
		layerSize = ((Integer)AuxSheetUtil.getValue(doc.getAuxSheet(), 78, 1)).intValue();
		System.arraycopy(shapeLayers, layoutIndex+1, shapeLayers, layoutIndex, layerSize-layoutIndex-1);
		shapeLayers[--layerSize] = 0;

		AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
		AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, Integer.valueOf(layerSize));
	}

	public void removeObjectInCanvas(ObjectContainer canvas) {
		// Deletes the current selection and records the edit.
		Edit edit = deleteSelectObjects(true);
        getDocument().fireUndoableEditUpdate(edit);
	}

    /**
     * 设置默认的属性
     * @param shape 形状
     */
    @Override
    public void setDefaultOthers(EditableObject shape) {
        // Text boxes take text wrap 1 and direction 0; every shape gets anchor mode 1.
        super.setDefaultOthers(shape);
        if(LayoutHelper.isTextBox(shape)) {
            shape.setTextWrap(1);
            shape.setTextDirection(0);
        }

        shape.setAnchorMode(1);
    }

	@Override
	public void setDocFieldCount (int count) {
        getActiveCellSheet().getOwner().getRecord(600001).setValue(
                4, 200, Integer.valueOf(count));
    }

    /**
     * 设置首字下沉。
     * @param data 保存参数的对象
     * @return 返回true 表示设置成功。
     */
    public boolean setDropCap(Object data) {
        // The vector is the one setDropcapBoxAttr reads; value 0 at index 2 removes drop caps.
        // Revisions are off during the change and restored on the returns that end the work.
        if(data==null) {
            return false;
        }
        Vector types = (Vector)data;
        STWord word = getWord();
        if(word==null) {
            return false;
        }
        word.stopViewEvent();
        Document2 doc = word.getDocument();
        // 设置期间暂不记录修订
        boolean acceptMode = doc.isTrackRevisions();
        doc.setTrackRevisions(false);
        word.initActiveCompoundEdit();
        long start = word.getCaret().getDot();
        long end = word.getCaret().getMark();
        EditorControl caret = word.getCaret();
        long offset = (start>=end) ? caret.getMark() : caret.getDot();
        // 跨段选中时收集各段的段首
        long[] select = word.getSelectionArray();
        // With several ranges, select[0] is the range count and range starts sit at even indexes
        // from 2; paragraphs that differ from the next range's are collected, and offset becomes
        // the last range start, e.g. select[6] for three ranges.
        ArrayList<Long> offsets = new ArrayList<Long>();
        if(select!=null && select[0]>1) {
            for(int i = 1; i < select[0]; i++) {
                if(!doc.getParagraph(select[i*2]).equals(doc.getParagraph(select[(i+1)*2]))) {
                    offsets.add(Long.valueOf(doc.getParagraph(select[i*2]).getStartOffset(doc)));
                }
            }
            offset = (int)select[0]*2;
            offset = select[(int)offset];
        }
        offsets.add(Long.valueOf(doc.getParagraph(offset).getStartOffset(doc)));
        int count = offsets.size();
        EditableObject newObj = null;
        boolean isPos = false;
        for (int index=0;index<count;index++) {
            // A selected shape overrides the paragraph: the shape's paragraph start is used
            // instead.
            long paraStart = offsets.get(index);
            // 已选中形状时以形状所在段落为准
            if(word.getMediator().getSelectedObjects(0) != null){
                paraStart = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, word.getMediator().getSelectedObjects(0)[0])).getStartOffset(doc);
            }
            EditableObject obj1;
            long shapeOffset;
            if(ControlUtil.getAreaType(paraStart) == 5) {
                obj1 = emo.layout.TextUtils2.findTextObject(doc.getAuxSheet(), paraStart);
                shapeOffset = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, obj1)).getStartOffset(doc);
                paraStart = shapeOffset;
            }
            else {
                // 可能会有多个形状，找出首字下沉框
                obj1 = WPShapeUtil.getShapeByOffset(doc, paraStart);
                // Consecutive shapes from the paragraph start are scanned for a type-28 frame.
                shapeOffset = paraStart;
                while(obj1!=null){
                    if(obj1.getType()==28) {
                        break;
                    }
                    else {
                        shapeOffset++;
                        obj1 = WPShapeUtil.getShapeByOffset(doc, shapeOffset);
                    }
                }
            }
            if(obj1!=null && obj1.getType()==28) {
                // Removing: the frame's text is copied, the frame leaf removed, the text pasted
                // back at its offset with character and paragraph attributes restored and borders
                // hidden; the method returns after this first paragraph.
                if(((Integer)types.get(2)).intValue()==0) {
                    // 取消首字下沉：删除原来的形状
                    TextObject textObject = (TextObject)obj1.getDataObject();
                    long leafOffset = AttrApplier.getTextStart(word, shapeOffset)+1;
                    Paragraph para = doc.getLeaf(leafOffset);
                    long paraLeft = doc.getLeafStartOffset(leafOffset);
                    AttributeSet2 as = para.getAttributes();
                    AttributeStyleManager attrstyleMgr = (AttributeStyleManager)word.getDocument().getAttributeStyleManager();
                    Object[] result = attrstyleMgr .divideAttrs(as.getAttributes(doc));
                    while (result[1]!=null) {
                        paraLeft = doc.getLeafEndOffset(paraLeft);
                        as = doc.getLeaf(paraLeft).getAttributes();
                        result = attrstyleMgr .divideAttrs(as.getAttributes(doc));
                    }
                    long[] ss = new long[] {1,0,paraLeft,paraLeft,};
                    FormatAttributes other = (FormatAttributes)InsertionUtil.getFontAttributes(word, ss);
                    AttributeSet2 paraAttr = doc.getParagraph(shapeOffset).getAttributes();
                    SimpleAttributeSet leafs = new SimpleAttributeSet();
                    // 删除首字下沉后不应再看到边框
                    InsertionUtil.resetFormat(other);
                    other.setShowBorder(false);
                    leafs = emo.simpletext.control.CharStyleWriter.toAttributeSet(attrstyleMgr, leafs, other); // choice: the character settings of a FormatAttributes written into the set, as the twin StyleHandler:140 and the first-commit ContentTypeUtil.toAttributeSet (TextControlUtil:458) do
                    attrstyleMgr.setCharBorder(leafs, attrstyleMgr.getCharBorder(as,paraAttr));
                    attrstyleMgr.setCharShading(leafs, attrstyleMgr.getCharShading(as, paraAttr));
                    Document2 objDoc = textObject.beginEditDoc();
                    long objOffset = textObject.getRange().getStartOffset(objDoc);
                    long leftObjOffset = objOffset;
                    long rightObjOffset =  textObject.getRange().getEndOffset(objDoc);
                    long[] objSelect = new long[] {leftObjOffset,rightObjOffset-1};
                    long startSegOffset = AttrApplier.getTextStart(objDoc, leftObjOffset);
                    long removeLen = rightObjOffset - startSegOffset -1;
                    word.initActiveCompoundEdit();
                    SimpleAttributeSet attrs_0 = new SimpleAttributeSet(
                    		new short[]{-9,0,0});
                    objDoc.setLeafAttributes(startSegOffset, removeLen, attrs_0);
                    objDoc.setParagraphAttributes(startSegOffset, removeLen, attrs_0);
                    ClipItem clip = PasteController.helper.copy(word, objSelect);
                    getView().stopEdit();
                    word.remove(shapeOffset, 1);
                    PasteController.helper.paste(word, clip, new long[] {shapeOffset,shapeOffset});
                    WPDocument word1 = (WPDocument)doc;
                    word1.setLeafAttributes(shapeOffset, removeLen, leafs);
                    word1.setParagraphAttributes(shapeOffset, removeLen, paraAttr);
                    ControlUtil.setSelection(word, shapeOffset, shapeOffset, false);
                    word.fireUndoableEditUpdate("首字下沉");
                    doc.setTrackRevisions(acceptMode);
                    word.startViewEvent();
                    return true;
                }
                // An existing frame is restyled inside one group edit with a relayout action.
                ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(
                        this, new EditableObject[] {obj1},
                        new EditableObject[] {obj1}, true);
                ShapeLayoutAction relayout = new ShapeLayoutAction(this,
                        new EditableObject[] {obj1}, 10, true, false, true);
                setDropcapBoxAttr(word, shapeOffset, obj1, false, types, isPos);
                ((TextObject)obj1.getDataObject()).dolayout();
                fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), obj1));
                edit.addEdit(relayout);
                edit.end();
                doc.fireUndoableEditUpdate(edit);
            }
            else {
                if(((Integer)types.get(2)).intValue()==0) {
                    doc.setTrackRevisions(acceptMode);
                    word.startViewEvent();
                    return true;
                }
                word.getCaret().clearSelection();
                // A text start of -1 skips the paragraph. A leading character 0x0f is replaced by
                // a newline, and isPos then sets new page before the paragraph.
                long textOffset = AttrApplier.getTextStart(word, shapeOffset);
                if(textOffset==-1) {
                    continue;
                }
                TextSegment segment = doc.getText(textOffset, 1);
                if(segment!=null && segment.first()==0x0f) {
                    doc.remove(textOffset, 1);
                    doc.insertString(textOffset, "\n", null);
                    textOffset = AttrApplier.getNextTextStart(word, textOffset+1);
                    paraStart = doc.getParagraph(textOffset).getStartOffset(doc);
                    isPos = true; // 下沉后再悬挂
                    shapeOffset = paraStart;
                }
                ClipItem cb = ClipBoard.createClipItem();
                long ff = textOffset;
                int extraSegs = 1;
                AttributeStyleManager styleMgr = (AttributeStyleManager)doc.getAttributeStyleManager();
                // A field whose result is one character, and whose id is not 86, moves into the
                // frame whole.
                if(styleMgr.isField(doc.getLeaf(ff).getAttributes())) {
                    FieldHandler fieldHandler = (FieldHandler)doc.getHandler(4);
                    emo.simpletext.segment.TextSegment seg = fieldHandler.getOutsideField(ff);
                    if(seg!=null && FieldHandler.getFieldID(seg)!=86) {
                        long fieldEndRange = seg.getEndOffset(doc);
                        // 域结果只有一个字符时整个域一起移入下沉框
                        if(fieldEndRange - 1 - (seg.getBodyOffset(doc) - 1)==1) {
                            ff = seg.getStartOffset(doc);
                            extraSegs = (int)(fieldEndRange - ff);
                        }
                    }
                }
                // 保持段落原有的基础样式
                Paragraph para = doc.getParagraph(shapeOffset);
                int listLevel = ControlUtil.getStyleIndex(doc, para);
                int checkLevel = styleMgr.getBasedStyle(para.getAttributes());
                // The first character is cut, a type-28 frame added at the paragraph start, the
                // cut pasted into it with the paragraph's based style, and the frame restyled.
                doc.cut(ff, extraSegs, cb);
                word.startViewEvent();
                word.stopViewEvent();
                EditableObject newFrame = getSolidObject(28);
                WPShapeModel shapeModel = (WPShapeModel)getModel();
                doc.fireUndoableEditUpdate(shapeModel.addObjectToModel(newFrame,
                        doc.getParagraph(paraStart).getStartOffset(doc)));

                getView(word).beginEdit(newFrame);
                TextObject obj = (TextObject)newFrame.getDataObject();
                Document2 objDoc = obj.beginEditDoc();
                long objOffset = obj.getRange().getStartOffset(objDoc);
                objDoc.paste(objOffset, cb);
                doc.setParagraphStyle(objOffset, 1, checkLevel);
                getView().stopEdit();
                obj1 = newFrame;
                setDropcapBoxAttr(word, shapeOffset, newFrame, true, types, isPos);
            }
            if (index==0) {
                newObj = obj1;
            }
        }
        // The first paragraph's frame is selected and the compound edit closed with the label.
        if (newObj!=null) {
            select(newObj, true, false, true);
        }
        word.fireUndoableEditUpdate("首字下沉");
        doc.setTrackRevisions(acceptMode);
        return true;
    }

	public void setMarkHide(boolean hide) {
        DoorsRecord cs = getActiveCellSheet();
        cs.getOwner().getRecord(600001).setValue(
                4,
                1,
                Integer.valueOf(hide ? 1 : 0));

		// Hiding also ends the eraser. Ink marks in the body and in two other areas are announced
		// again, then the pen state is reapplied.
		if (hide) {
			setMarkRubberMode(false, false);
		}
        synchronizeState(getSelectedObjects());
        EditableObject[] objs = WPShapeUtil.getInkMarks(getDocument());
        fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        objs = WPShapeUtil.getInkMarks(getDocument(), ControlUtil.getAreaType(1152921504606846976L), true);
        if(objs!=null) {
            fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        }
        objs = WPShapeUtil.getInkMarks(getDocument(), ControlUtil.getAreaType(2305843009213693952L), true);
        if(objs!=null) {
            fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        }
        initData();
    }

	public void setMouseInEditor(boolean isMouseInEditor) {
		this.isMouseInEditor = isMouseInEditor;
	}
	/**
	 * 通过偏移量设置形状的位置
	 * @param obj
	 * @param offset
	 */
	public void setObjectLocation(EditableObject obj, long offset){
		STWord doc = getWord();
		// Converts offset to view coordinates minus the page origin, divided by zoom: rect.a 500,
		// page origin 100 and zoom 2 give x 200.
		ae rect = doc.modelToView(offset, false);
		if(rect == null)
			return;
		if (obj != null) {
			com.android.a.a.d.n pagePoint = WPShapeUtil.getPagePoint(doc,
					offset);
			float zoom = doc.getZoom();
			obj.setLocation((float)(rect.a - pagePoint.a())
					/ zoom, (float)(rect.b - pagePoint.b())
					/ zoom);
		}
	}

	/**
	 * 将所选的形状移到文档区域中间
	 * @param objs
	 * @param setPos 附加的位置偏移量
	 */
	public void setObjectToCenter(EditableObject[] objs, int setPos) {
		// The reference object is the one with the smallest left, ties going to the later one;
		// heights of 0 or less count as 5. If rect2.e accepts its box nothing moves; otherwise
		// objects move as in setObjectToCenterForWP, plus setPos.
		if(objs==null) {
			return;
		}
		STWord word = getWord();
		long caretOffset = word.getMinOffset();
		EditableObject minObj = null;
		float leftMinX;
		float leftMinY;

		leftMinX = 0;
		leftMinY = 0;

		for (int i = 0; i < objs.length; i++) {
			if (i == 0) {
					leftMinX = objs[i].getLeft();
					leftMinY = objs[i].getTop();
					minObj = objs[i];
			}
			else if (objs[i].getLeft() < leftMinX) {
				leftMinX = objs[i].getLeft();
				leftMinY = objs[i].getTop();
				minObj = objs[i];
				
			} else if (objs[i].getLeft() == leftMinX) {
				leftMinY = objs[i].getTop() > leftMinY ? leftMinY
						: objs[i].getTop();
				minObj = objs[i];
			}
		}

		ae rect2 = ViewUtil.getRectForOffset(caretOffset,false, new ae(),word, null);

		float minObjWidth = minObj.getShapeWidth();
		float minObjHeight = minObj.getShapeHeight();
		minObjHeight = minObjHeight > 0 ? minObjHeight : 5;
		ae curRect = new ae((int)leftMinX,
				(int)leftMinY,
				(int)minObjWidth, (int)minObjHeight);
        if(rect2.e(curRect)) {
            return;
        }
		float caretWidth = rect2.c;
		float caretHeight = rect2.d;
		float offsetW = (caretWidth - minObj.getShapeWidth()) / 2.0f;
		float offsetH = (caretHeight - minObj.getShapeHeight()) / 2.0f;
		float translateX = leftMinX - offsetW;
		float translateY = leftMinY - offsetH;

		for (int i = 0; i < objs.length; i++) {
			EditableObject obj = objs[i];
			float mx = Math.abs(objs[i].getLeft() - translateX) + setPos;
			float my = Math.abs(objs[i].getTop() - translateY) + setPos;
			obj.moveTo(mx, my, true);
			WPShapeUtil.setPageCoordinate(objs[i], this, null);
		}
	}

	@Override
	public void setShapeMode(int shadowConfig, int shapeConfig) {
		// Highlighting is turned off before the base changes the shape mode.
		ContentTypeUtil.getManager().setHlightState(false);
		super.setShapeMode(shadowConfig, shapeConfig);
	}

	/**
	 * 根据触摸位置设置视图定位
	 * @param word
	 * @param e
	 */
	public void setViewLocation(STWord word, MotionEvent e) {
		// Only body components react; the paragraph under the touch, found in unzoomed units, sets
		// the view location in zoomed units.
		int type = word.getComponentType();
		if(!ControlUtil.isBodyComponent(type)) {
			return;
		}
		float zoom = word.getZoom();
		ParagraphView rvtext = ViewUtil.findViewAt(word, e.getX() / zoom, e.getY() / zoom);
		if(rvtext != null)
			((WPShapeView)view).setViewLocation(new com.android.a.a.d.n.b(
					rvtext.getX() * zoom, rvtext.getY() * zoom));
	}

	@Override
	public void startInkMark() {
		// Deselects the selected objects or their canvases, hides the caret, moves it to the end
		// of a selected float table, then enters insert mark with the eraser off and shape type
		// {1, 0, 5}.
		startMark();
		EditableObject[] objs = getSelectedObjects();
		if(objs!=null && objs.length>0) {
			for(int i = 0; i < objs.length; i++) {
				ObjectContainer shape = CanvasLayout.findOwningCanvas(objs[i]);
				if(objs[i].getType()==21) {
					shape = (ObjectContainer)objs[i];
				}
				if(shape!=null) {
					CanvasLayout.deselectCanvas(view, shape);
				}
				else {
                	objs[i].setSelected(view, false);
				}
			}
			fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
		}
		// 隐藏光标
		STWord word = getWord();
		if (word != null) {
			word.getCaret().clearSelection();
			word.getCaret().setVisible(false);
		}
		if(word!=null) {
			FloatTableView floatTableView = LinkRangeUtil.getCurrentLR(word);
			if(floatTableView!=null && floatTableView.selected) {
				long offset = floatTableView.getEndOffset(word.getDocument());
				word.getCaret().setPosition(offset);
			}
		}
		
		getView().setInsertMark(true);
		setMarkRubberMode(false, false);
		
		setShapeType(new int[] { 1, 0, 5 });
		
		resetCursor();
		synchronizeState(getSelectedObjects());
	}

	@Override
	public void synchronizeState(EditableObject[] objs) {
		// Components 14 and 12 synchronize through the active mediator's view and show the caret
		// only while editing a non-selectable first object or when nothing is selected.
		STWord ps = getWord();
		if(ps == null)
			return;
		int type = ps.getComponentType();
		if (type == 14 || type == 12) {
			CellChange md = MainApp.getInstance().getActiveMediator();
			if (md == null)
				return;
			ViewController evtSource = md.getView();
			if (evtSource != null)
				super.synchronizeState(objs, evtSource.isEditing() ? evtSource.getEditObject() : null);
			if (objs != null && objs.length > 0) {
				LinkRangeUtil.deSelectAllLR(ps);
				if (evtSource.isEditing()
						&& !TableHelper.isObjectSelectable(objs[0], ps))
					ps.getCaret().setVisible(true);
				else
					ps.getCaret().setVisible(false);
				ps.fireRulerEvent();
				ps.fireStatusEvent();
			} else
				ps.getCaret().setVisible(true);
			return;
		} else if (!checkSynchronizeState(type)) {
			return;
		}
		// While editing, the caret stays visible for objects not selectable in the word; otherwise
		// it hides, and non-inline shapes clear the text selection unless Ctrl is held.
		if (objs != null && objs.length > 0) {
			LinkRangeUtil.deSelectAllLR(ps);
			// 文本框中的形状不取消光标，用于保持与选中框互斥
			if (this.view.isEditing()) {
				if (!TableHelper.isObjectSelectable(objs[0], ps))
					ps.getCaret().setVisible(true);
				else
					ps.getCaret().setVisible(false);
			}
			else {
				ps.getCaret().setVisible(false);
				EditableObject topAncestor = ShapeUtils.getTopAncestor(objs[0]);
				if (topAncestor == null)
					topAncestor = objs[0];
				if (topAncestor.getLayoutType() != 6
						&& !ps.isCtrlPressed())// 内嵌型图形除外
					ps.getCaret().clearSelection();
			}
			ps.fireRulerEvent();
			ps.getInputAttrManager().updateCurrentAttrs();
			ps.fireStatusEvent();
		} else {
				// With nothing selected the caret shows again, except during ink marking.
				if(!isInkMark())
					ps.getCaret().setVisible(true);
		}
		super.synchronizeState(objs);
	}
	
	@Override
	public boolean text2TextBox() {
        // Moves the single selected text range into a new text box anchored at its paragraph;
        // returns false for several ranges, table areas, empty ranges and refused checks.
        STWord word = this.getWord();
        if (word == null) {
            return false;
        } else {
            word.initActiveCompoundEdit();
            Document2 document = word.getDocument();
            AttributeStyleManager wpShapePreferences = (AttributeStyleManager)document.getAttributeStyleManager();
            long[] selectionArray2 = word.getSelectionArray2();
            ((WPDocument)document).prepareEdit();
            if (selectionArray2 != null && selectionArray2[0] == 1L) {
                long start = selectionArray2[2];
                if ((ControlUtil.getAreaType(start)) == 5) {
                	word.getCaret().refresh();
                	return false;
                }
                long length = selectionArray2[3] - selectionArray2[2];
                if (length == 0L) {
                    return false;
                } else {
                    long end = selectionArray2[3];
                    long inputLA = end - 1L;
                    String selectedText = document.getTextString(inputLA, 1L);
                    int mLA = FTControlUtil.getSelection(word);
                    if (LinkRangeUtil.hasWrapLRInRange(document, start, length) || mLA == 2 || mLA == 8 || mLA == 9 || mLA == 3 || mLA == 4 || !this.canText2Box(document, start, length)) {
                        return false;
                    } else {
                        // A range reaching the paragraph end drops the final paragraph mark, and a
                        // range ending at a table start drops the mark before the table; a range
                        // that becomes empty is refused.
                        boolean hasPara = false;
                        if (start + length >= AttrApplier.getParagraphEnd(document, start)) {
                            //如果包括段尾，文本框选中是应把段尾的\n换行符去掉
                            if (--length == 0L) {
                                return false;
                            }

                            end = inputLA;
                            hasPara = true;
                        } else {
                            TableModel table = TableUtils.getTableContaining(end, document);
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
                        // Comments, objects or marks in the range ask c21030, where answer 2
                        // cancels; tables in the range then ask q21009.
                        if (((CommentHandler)document.getHandler(3)).hasComment(start, end) || TableHelper.findObjectsInRange(document, start, start + length) != null || WpTextUtils.findMarksInRange(document, start, length).length > 0) {
                            answer = MessageDialog.showOnUiThread("c21030");
                            if (answer == 2) {
                                word.getCaret().setFrozen(false);
                                return false;
                            }

                            long i = start + length;
                            if ((TableUtils.isRangeOverlappingTable(document, start, i) || TableUtils.isRangeInTable(document, start, i)) && MessageDialog.showOnUiThread("q21009") != 0) {
                                word.getCaret().setFrozen(false);
                                return false;
                            }
                        }

                        if (ControlUtil.isRangeLocked(word, start, end)) {
                            return false;
                        } else {
                            EditorControl caret = word.getCaret();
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
                                    // The paragraph start is stored in PM2 so it follows the
                                    // removal of the selected text; the anchor is then kept before
                                    // the area end.
                                    int paraIndex = document.getPM2().storeValue(paraStart, false);
                                    SimpleAttributeSet pas = (SimpleAttributeSet)new SimpleAttributeSet(document.getParagraph(selectionStart).getAttributes(), document);
                                    SimpleAttributeSet las1 = new SimpleAttributeSet(document.getParagraph(selectionEnd - 1L).getAttributes(), document);
                                    SimpleAttributeSet laa1 = (SimpleAttributeSet)new SimpleAttributeSet(document.getLeaf(selectionEnd - 1L).getAttributes(), document).clone();
                                    LinkOptions.setLinkDirty(true);
                                    this.deSelectAll();
                                    EditableObject textBox = this.getSolidObject(7);
                                    ClipItem cb = PasteController.controller.takeSelection(word, null);
                                    word.getCaret().refresh();
                                    long pos = document.getPM2().getValue(paraIndex);
                                    document.getPM2().takeValue(paraIndex);
                                    pos = WPShapeUtil.adjustOffset(document, pos);

                                    while (pos >= document.getAreaEndOffset(start)) {
                                        --pos;
                                    }

                                    TextObject textObject = (TextObject)textBox.getDataObject();
                                    int textDirection = wpShapePreferences.getTextDirection(document.getSection(start));
                                    float height;
                                    // Directions 0 and 4 make a 168 square with mode off and
                                    // visibility on; 1 and 3 a 192 square at x -192; other
                                    // directions a 192 square at the bottom of the paragraph view.
                                    if (textDirection != 0 && textDirection != 4) {
                                        if (textDirection != 1 && textDirection != 3) {
                                            height = paraView.getHeight();
                                            textBox.setSize(192.0F, 192.0F);
                                            textBox.setLocation(0.0F, height - 192.0F);
                                        } else {
                                            textBox.setSize(192.0F, 192.0F);
                                            textBox.setLocation(-192.0F, 0.0F);
                                        }
                                    } else {
                                        textBox.setTextAttrIndex(ChartAttributes.setMode(textBox.getAttrSheet(), textBox.getTextAttrKind(), textBox.getTextAttrIndex(), false));
                                        textBox.setTextAttrIndex(ChartAttributes.setVisible(textBox.getAttrSheet(), textBox.getTextAttrKind(), textBox.getTextAttrIndex(), true));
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
                                    // Revisions are off while the text is pasted into the box, and
                                    // the pasting flag is reset in finally.
                                    boolean trackRevisions = document.isTrackRevisions();
                                    if (trackRevisions) {
                                        document.setTrackRevisions(false);
                                    }

                                    long startOffset = textObject.getRange().getStartOffset(document);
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

                                    Edit linkEdit = PasteLinkUtil.applyLinkShapes(new EditableObject[]{textBox});
                                    document.fireUndoableEditUpdate(linkEdit);
                                    // When the selected text ended with a newline that was not the
                                    // paragraph end, that newline is removed from the box unless
                                    // it belongs to a link-range paragraph.
                                    if (hasPara == false && selectedText != null && selectedText.endsWith("\n") &&
                                            (selectionEnd - selectionStart != 1 || !LinkRangeUtil.isLRPara(document, startOffset))) {
                                        /* 判断是否删除插入引用的\n */
                                        LinkUpdateTask.setBusy(true);
                                        long locate = startOffset + length - 1;
                                        if (!LinkRangeUtil.isLRPara(document, locate)) {
                                            word.remove(locate, 1);
                                        }
                                        LinkUpdateTask.setBusy(false);
                                    }
                                    // Attributes of the first and last paragraphs are restored
                                    // unless their special type is -48 or 1.
                                    if (wpShapePreferences.getParaSpecialType(pas) != -48 && wpShapePreferences.getParaSpecialType(pas) != 1) {
                                        /* 恢复原段落属性 */
                                        document.setParagraphAttributes(startOffset, 1, pas);
                                    }
                                    if (wpShapePreferences.getParaSpecialType(las1) != -48 && wpShapePreferences.getParaSpecialType(las1) != 1) {
                                        long areaEnd = document.getAreaEndOffset(startOffset);
                                        document.setParagraphAttributes(areaEnd - 1L, 1L, las1);
                                    }

                                    // The last character's attributes lose shape, field, revision,
                                    // link, target, pinyin, bold, circled, united, comment, note
                                    // and width settings before they go onto the box's last
                                    // character.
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

                                    // The box is laid out, sized at the word's zoom, selected and
                                    // synchronized; the label closes the compound edit.
                                    LayoutHelper.layoutShape(textBox, view);
                                    textObject.resetSize((int)textBox.getX(), (int)textBox.getY(),
                                            (int)textBox.getWidth(), (int)textBox.getHeight(),word.getZoom());

                                    this.select(textBox, true);
                                    this.synchronizeState(textBox);
                                    ShapeSelectionEvent shapeSelectionEvent = ShapeSelectionEvent.obtain(view, textBox);
                                    this.fireStateChangeEvent(shapeSelectionEvent);
                                    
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
	 * Same conversion for an explicit [start, end]; the range rules, prompts and box sizes match
	 * text2TextBox().
	 */
	public boolean text2TextBox(STWord word,long start,long end){
		if(word == null) return false;
		if(start == end) return false;
		if(ControlUtil.getAreaType(start) == 5){
			word.getCaret().refresh();
			return false;
		}
		word.initActiveCompoundEdit();
		Document2 document = word.getDocument();
		AttributeStyleManager wpShapePreferences = (AttributeStyleManager)document.getAttributeStyleManager();
		((WPDocument)document).prepareEdit();
		long length = end-start;
		long inputLA = end -1L;
		String selectedText = document.getTextString(inputLA,1L);
		int mLA = FTControlUtil.getSelection(word);
		if(LinkRangeUtil.hasWrapLRInRange(document, start, length)
				|| mLA==2|| mLA==8
				|| mLA==9||mLA==3
				|| mLA==4|| !canText2Box(document, start,length)){
			return false;
		}
		boolean hasPara = false;
		if(start + length >= AttrApplier.getParagraphEnd(document, start)){//如果包括段尾，文本框选中是应把段尾的\n换行符去掉
			if(--length == 0){
				return false;
			}
			end = inputLA;
			hasPara = true;
		}else{
			TableModel table = TableUtils.getTableContaining(end, document);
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
				|| TableHelper.findObjectsInRange(document, start, start + length) != null
				|| (WpTextUtils.findMarksInRange(document, start, length)).length > 0){
			int answer = MessageDialog.showOnUiThread("c21030");
			if(answer == 2){
				word.getCaret().setFrozen(false);
				return false;
			}
			long endOffset = start + length;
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
		caret.setNotifyEnabled(false);
		caret.setDot(Math.min(start,end));
		caret.moveDot(Math.max(start,end),true);
		caret.setNotifyEnabled(true);
		long selectionStart = word.getSelectionStart();
		long selectionEnd = word.getSelectionEnd();
		if(TextFrameUtil.textToTextFrame(word, selectionStart, selectionEnd)){
			word.getCaret().setFrozen(false);
			return false;
		}
		ParaView pv = ViewUtil.findViewAt(word, selectionEnd, false);
		if(pv == null){
			word.getCaret().setFrozen(false);
			return false;
		}
		// View events stop here and restart just before returning true.
		word.stopViewEvent();
		long offset = pv.getStartOffset(document);//获取段落开始位置
		int pIndex = document.getPM2().storeValue(offset, false);//得到文本框所在段落的索引
		SimpleAttributeSet pas = new SimpleAttributeSet(document.getParagraph(selectionStart).getAttributes(),document);//得到段落属性
		SimpleAttributeSet las = new SimpleAttributeSet(document.getParagraph(selectionEnd - 1L).getAttributes(),document);//得到段尾属性
		SimpleAttributeSet laa = (SimpleAttributeSet)new SimpleAttributeSet(document.getLeaf(selectionEnd - 1L).getAttributes(),document).clone();//得到叶子属性
		LinkOptions.setLinkDirty(true);
		this.deSelectAll();
		EditableObject fv = this.getSolidObject(7);
		ClipItem cb = PasteController.controller.takeSelection(word, null);//将选中的文本内容赋值给cb
		word.getCaret().refresh();
		long pos = document.getPM2().getValue(pIndex);//取得段落开始位置
		document.getPM2().takeValue(pIndex);
		pos = WPShapeUtil.adjustOffset(document, pos);
		while(pos >= document.getAreaEndOffset(start)){
			--pos;
		}
		TextObject obj = (TextObject)fv.getDataObject();//取得文本框的文本对象
		int textDirection = wpShapePreferences.getTextDirection(document.getSection(start));
		if(textDirection == 0 || textDirection == 4){
			fv.setTextAttrIndex(ChartAttributes.setMode(fv.getAttrSheet(),fv.getTextAttrKind(),fv.getTextAttrIndex(),false));
			fv.setTextAttrIndex(ChartAttributes.setVisible(fv.getAttrSheet(),fv.getTextAttrKind(),fv.getTextAttrIndex(),true));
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
			fv.setLocation(0.0F, height - 192.0F);
		}

		fv.setPositionMode(1);
		fv.setLayoutType((byte)0);

		Edit addEdit = ((WPShapeModel)this.getModel()).addObjectToModel(fv, pos, false);
		fv.setCoordinateState((byte)1);
		document.fireUndoableEditUpdate(addEdit);
		view.beginEdit(fv);
		boolean trackRevisions = document.isTrackRevisions();
		if (trackRevisions) {
			document.setTrackRevisions(false);
		}

		long startOffset = obj.getRange().getStartOffset(document);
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
		document.fireUndoableEditUpdate(PasteLinkUtil.applyLinkShapes(new EditableObject[]{fv}));
		if (hasPara == false && selectedText != null && selectedText.endsWith("\n") &&
				(selectionEnd - selectionStart != 1 || !LinkRangeUtil.isLRPara(document, startOffset))) {
			LinkUpdateTask.setBusy(true);
			long locate = startOffset + length - 1;
			if (!LinkRangeUtil.isLRPara(document, locate)) {
				word.remove(locate, 1);
			}
			LinkUpdateTask.setBusy(false);
		}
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
		obj.resetSize((int)fv.getX(), (int)fv.getY(), (int)fv.getWidth(), (int)fv.getHeight(), word.getZoom());

		this.select(fv, true);
		this.synchronizeState(fv);
		ShapeSelectionEvent shapeSelectionEvent = ShapeSelectionEvent.obtain(view, fv);
		this.fireStateChangeEvent(shapeSelectionEvent);

		word.fireUndoableEditUpdate("插入文本框");
		word.startViewEvent();
		word.getCaret().setFrozen(false);
		AttrApplier.refreshAfterEdit(word);
		return true;
	}
	
	@Override
    protected Edit ungroup(EditModel model, EditableObject shape, int index, EditableObject[] shapes) {
    	// Inside a canvas the base ungroups; otherwise the model does.
    	if (this.getCurrentCanvas() != null) {
            return super.ungroup(model, shape, index, shapes);
        } else {
            return ((WPShapeModel)model).ungroup(model, shape, index, shapes);
        }
    }

    /**
     * Gives the selected shapes the 3-D (side) color, as one undoable step (the replay of a
     * recorded 3-D color change calls it).
     */
    // choice: the recorded side value is taken as the index ThreeDEffects.applySurfaceColor sets.
    public void method_setThreedSideColor(com.android.a.a.g color, Integer side) {
        // Forwards the colour and side index to ThreeDEffects for the selected shapes.
        app.shape.edit.ThreeDEffects.applySurfaceColor(this, color, side.intValue());
    }

    // ---- ink marking: pen settings, eraser (rubber) mode and select-mark mode ----

    /** Pen colour (a g) or texture of new ink marks. */
    private Object markTexture = com.android.a.a.g.m;
    /** Line width of new ink marks, in points. */
    private double markLineWidth = 0.75;
    /** 0 pen, 1 highlighter, 2 eraser, 3 erasing while the eraser window is shown. */
    private int markPenType;
    private int yutongMode = -1; // choice: -1 = no Yutong mode, as the twin PresentationController.yutongMode; nothing in the word processor sets it, and its readers (WPShapeMouseEvent, GridLayoutHelper) test > -1 / <= -1
    private boolean markRubberMode;
    private boolean selectMarkMode;
    private boolean rubberWindowShown;

    @Override
    public int getYutongMode() {
        return yutongMode;
    }

    public boolean isInkMark() {
        return getView() != null && getView().isInkMark();
    }

    /** Puts the view into ink marking; startInkMark adds the caret and selection handling. */
    public void startMark() {
        if (getView() != null) {
            getView().setInkMark(true);
        }
        // Pen type follows the eraser state: eraser with its window shown gives 3, eraser alone 2,
        // otherwise 0.
        markPenType = markRubberMode ? (rubberWindowShown ? 3 : 2) : 0;
    }

    /** Applies the current pen settings again after one of them changed. */
    public void initData() {
        markPenType = markRubberMode ? (rubberWindowShown ? 3 : 2) : 0;
        if (isInkMark()) {
            synchronizeState(getSelectedObjects());
        }
    }

    @Override
    public boolean getMarkRubberMode() {
        return markRubberMode;
    }

    @Override
    public void setMarkRubberMode(boolean rubberMode) {
        setMarkRubberMode(rubberMode, true);
    }

    /** Turns the eraser on or off; with ui the view enters ink marking and the state is shown. */
    public void setMarkRubberMode(boolean rubberMode, boolean ui) {
        markRubberMode = rubberMode;
        markPenType = rubberMode ? (rubberWindowShown ? 3 : 2) : 0;
        if (ui) {
            if (rubberMode && getView() != null && !getView().isInkMark()) {
                getView().setInkMark(true);
            }
            synchronizeState(getSelectedObjects());
        }
    }

    public boolean isSelectMarkMode() {
        return selectMarkMode;
    }

    public void setSelectMarkMode(boolean selectMode) {
        setSelectMarkMode(selectMode, true);
    }

    /** Select-mark mode picks existing ink marks instead of drawing; it ends the eraser. */
    public void setSelectMarkMode(boolean selectMode, boolean ui) {
        selectMarkMode = selectMode;
        if (selectMode) {
            markRubberMode = false;
            markPenType = 0;
        }
        if (ui) {
            synchronizeState(getSelectedObjects());
        }
    }

    public void showRubberWindow() {
        rubberWindowShown = true;
        if (markRubberMode) {
            markPenType = 3;
        }
    }

    public void stopRubberWindow() {
        stopRubberWindow(true);
    }

    /** Hides the eraser window; with endRubber the eraser mode ends too. */
    public void stopRubberWindow(boolean endRubber) {
        rubberWindowShown = false;
        if (endRubber && markRubberMode) {
            setMarkRubberMode(false, false);
        } else if (markRubberMode) {
            markPenType = 2;
        }
    }

    @Override
    public int getMarkPenType() {
        return markPenType;
    }

    @Override
    public double getMarkLineWidth() {
        return markLineWidth;
    }

    public void setMarkLineStyle(float width) {
        if (width > 0) {
            markLineWidth = width;
        }
    }

    @Override
    public Object getMarkTexture() {
        return markTexture;
    }

    public void setMarkTexture(com.android.a.a.g texture) {
        // A null texture falls back to the default value markTexture starts with.
        markTexture = texture != null ? texture : com.android.a.a.g.m;
    }

	/** Gives the text of the selected shapes the vertical anchor type (0 top, 1 middle, 2 bottom). */
	public void method_formatTextAnchorType(int type) {
		EditableObject[] selected = getSelectedObjects();
		if (selected == null) {
			return;
		}
		for (EditableObject object : selected) {
			if (object != null) {
				object.setTextAnchor(type);
			}
		}
		getView().repaint(selected, false);
		synchronizeState(selected);
	}

	/** Gives the text of the selected shapes the margins left, top, right and bottom. */
	public void method_formatTextMargin(float left, float top, float right, float bottom) {
		EditableObject[] selected = getSelectedObjects();
		if (selected == null) {
			return;
		}
		for (EditableObject object : selected) {
			if (object != null) {
				object.setTextMargins(left, top, right, bottom);
			}
		}
		getView().repaint(selected, false);
		synchronizeState(selected);
	}

    // ---- EditorController members that CellChange leaves to each mediator ----

    /** A new shape of the type on the auxiliary sheet, edited through this mediator. */
    @Override
    public EditableObject getSolidObject(int type) {
        // The fill style follows ShapeObject(DoorsRecord, int): -1 for type 2, else 1.
        return new ShapeObject(doc.getAuxSheet(), type, type == 2 ? -1 : 1, null, this);
    }

    /** A new shape on the auxiliary sheet that holds the content (text, picture, media). */
    @Override
    public EditableObject getSolidObject(SolidObjectEditor callback) {
        return getSolidObject(doc.getAuxSheet(), callback);
    }

    @Override
    public EditableObject getSolidObject(DoorsRecord template, SolidObjectEditor callback) {
        EditableObject shape = new ShapeObject(template, callback, 0, null, this);
        // A text callback gets the new shape back as its solid object.
        if (callback instanceof TextObject) {
            ((TextObject) callback).setSolidObject(shape);
        }
        return shape;
    }

    /** The undo edit of the objects' insertion under the command code. */
    private static final class ObjectsUndoEdit extends CompoundEdit implements emo.doors.undo.UndoEdit {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public emo.doors.undo.UndoEdit getAddTextUndo(EditableObject object) {
        ObjectsUndoEdit edit = new ObjectsUndoEdit();
        if (object != null) {
            edit.addEdit(new emo.pg.undo.ObjectInsertUndo(object, object.getObjectType()));
        }
        edit.end();
        return edit;
    }

    @Override
    public emo.doors.undo.UndoEdit getSolidObjectUndoEdit(EditableObject[] stats, int command) {
        ObjectsUndoEdit edit = new ObjectsUndoEdit();
        if (stats != null) {
            for (int i = 0; i < stats.length; i++) {
                if (stats[i] != null) {
                    edit.addEdit(new emo.pg.undo.ObjectInsertUndo(stats[i], command));
                }
            }
        }
        edit.end();
        return edit;
    }

    /**
     * Link events: 0 the linked object's picture changed (repaint it), 2 an object was added by a
     * pasted link (select it), 3 a linked object is placed in the text (as handleSolidLink, with
     * the link, command, record, object, offset and index).
     */
    @Override
    public Object handleLink(int event, Object... obj) {
        // Events other than 0, 2 and 3 are ignored and return null; event 3 expects six arguments
        // in the order of handleSolidLink.
        switch (event) {
            case 0:
                if (getView() != null && obj.length > 0 && obj[0] instanceof EditableObject) {
                    getView().repaint(new EditableObject[]{(EditableObject) obj[0]}, true);
                }
                return null;
            case 2:
                if (obj.length > 0 && obj[0] instanceof EditableObject) {
                    select((EditableObject) obj[0], true);
                }
                return null;
            case 3:
                return handleSolidLink((LinkHandler) obj[0], (String) obj[1], (DoorsRecord) obj[2],
                        (EditableObject) obj[3], ((Number) obj[4]).longValue(), ((Number) obj[5]).intValue());
            default:
                return null;
        }
    }

    /** Clears the text of the object's text box, as one undoable edit. */
    @Override
    public Edit clearContent(EditableObject object) {
        // Returns null for objects without a text box; otherwise the group edit snapshots the
        // object around the clearing.
        if (object == null || !(object.getContent() instanceof TextObject)) {
            return null;
        }
        ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(this,
                new EditableObject[]{object}, new EditableObject[]{object}, true);
        ((TextObject) object.getContent()).clearContent();
        edit.end();
        return edit;
    }

    /** Clears the content of each selected object, as one undoable edit. */
    @Override
    public void clearContent() {
        EditableObject[] selected = getSelectedObjects();
        if (selected == null || selected.length == 0) {
            return;
        }
        CompoundEdit edit = new CompoundEdit();
        for (int i = 0; i < selected.length; i++) {
            Edit e = clearContent(selected[i]);
            if (e != null) {
                edit.addEdit(e);
            }
        }
        edit.end();
        fireUndoableEditUpdate(edit, "\u6e05\u9664");
        fireChangeEvent(selected, -1);
    }

    /** Clears the text format of the object's text box (the shared shape text rule). */
    @Override
    public emo.doors.undo.MultiEdit clearFormat(EditableObject object) {
        return emo.pg.ptext.PModelUtil.clearFormat(object);
    }

    /** 0 off, 1 paste once, 2 paste until turned off (the format painter's modes). */
    private int formatPainterMode;

    @Override
    public void copyFormatInfo() {
        EditableObject[] selected = getSelectedObjects();
        if (selected == null || selected.length == 0) {
            formatPainterMode = 0;
            return;
        }
        // Only the first selected object's format is taken, and the painter is armed for one
        // paste.
        copyTextFormat(selected[0]);
        formatPainterMode = 1;
    }

    @Override
    public void pasteFormatInfo() {
        if (formatPainterMode == 0) {
            return;
        }
        EditableObject[] selected = getSelectedObjects();
        if (selected != null && selected.length > 0) {
            Edit edit = applyTextFormat(selected);
            if (edit != null) {
                fireUndoableEditUpdate(edit, "\u683c\u5f0f\u5237");
            }
            fireChangeEvent(selected, -1);
        }
        // Mode 1 disarms after one paste; mode 2 stays until escAction or another setting.
        if (formatPainterMode == 1) {
            formatPainterMode = 0;
        }
    }

    @Override
    public int getFormatPainterMode() {
        return formatPainterMode;
    }

    public void setFormatPainterMode(int mode) {
        formatPainterMode = mode;
    }

    @Override
    public void fireChangeEvent(EditableObject obj) {
        fireChangeEvent(obj == null ? null : new EditableObject[]{obj}, -1);
    }

    /** Objects changed: the toolbar state follows them and the view repaints them. */
    @Override
    public void fireChangeEvent(EditableObject[] objs, int itemType) {
        // An empty array falls back to the selection before the state sync and repaint.
        if (objs == null || objs.length == 0) {
            objs = getSelectedObjects();
        }
        synchronizeState(objs);
        if (getView() != null) {
            getView().repaint(objs, true);
        }
    }

    /** The text of a shape changed: its state and its painting follow. */
    @Override
    public void changeTextAction(EditableObject object) {
        if (object != null) {
            fireChangeEvent(object);
        }
    }

    @Override
    public void changeEditorBackground() {
        if (getView() != null) {
            getView().changeEditorBackground();
        }
    }

    @Override
    public void resetCursor() {
        if (getView() != null && getView().getComponent() != null) {
            getView().getComponent().invalidate();
        }
    }

    @Override
    public void escAction() {
        // Escape stops editing first and only otherwise deselects; the format painter is disarmed
        // in both cases.
        if (getView() != null && getView().isEditing()) {
            getView().stopEdit();
        } else {
            deSelectAll();
        }
        formatPainterMode = 0;
    }

    @Override
    public void stopEditingView() {
        if (getView() != null && getView().isEditing()) {
            getView().stopEdit();
        }
    }

    @Override
    public void setObjectSelected(boolean value) {
        if (value) {
            selectAll();
        } else {
            deSelectAll();
        }
    }

    /** Stops every media object of the document that is playing. */
    @Override
    public void stopMedia() {
        // Only media objects whose content is a playing PlayableMedia are stopped.
        EditableObject[] all = getModel() == null ? null : getModel().getAllObjects(true);
        if (all == null) {
            return;
        }
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null && all[i].isMediaObject() && all[i].getContent() instanceof PlayableMedia) {
                PlayableMedia media = (PlayableMedia) all[i].getContent();
                if (media.isPlaying()) {
                    media.stopPlayback();
                }
            }
        }
    }

    /** Moves the selection to the next (or previous) object of the document. */
    @Override
    public void focusNext(boolean up) {
        EditableObject[] all = getModel() == null ? null : getModel().getCurrentObjects();
        if (all == null || all.length == 0) {
            return;
        }
        int current = -1;
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null && all[i].isSelected()) {
                current = i;
                if (up) {
                    break;
                }
            }
        }
        // With five objects and index 2 selected, up gives 1 and down gives 3; with none selected,
        // up starts at 4 and down at 0. When several are selected, up starts from the first and
        // down from the last.
        int next = current < 0 ? (up ? all.length - 1 : 0) : (current + (up ? all.length - 1 : 1)) % all.length;
        deSelectAll();
        select(all[next], true);
    }

    /**
     * Moves the selected objects one step: direction 0 left, 1 up, 2 right, 3 down; a step is
     * one point with the modifier held, else ten (a choice).
     */
    @Override
    public void nudgeObjects(int layoutCode, boolean shiftPress) {
        EditableObject[] selected = getSelectedObjects();
        if (selected == null || selected.length == 0) {
            return;
        }
        // Directions other than 0 to 3 leave both deltas 0 and nothing moves.
        float step = shiftPress ? 1f : 10f;
        float dx = layoutCode == 0 ? -step : layoutCode == 2 ? step : 0f;
        float dy = layoutCode == 1 ? -step : layoutCode == 3 ? step : 0f;
        if (dx == 0f && dy == 0f) {
            return;
        }
        ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(this, selected, selected, true);
        for (int i = 0; i < selected.length; i++) {
            selected[i].setLocation(selected[i].getX() + dx, selected[i].getY() + dy);
            WPShapeUtil.setPageCoordinate(selected[i], this, null);
        }
        edit.end();
        fireUndoableEditUpdate(edit, "\u79fb\u52a8");
        fireChangeEvent(selected, -1);
    }

    /**
     * Cuts the connectors that join a removed object to one that stays, recording the cut in
     * multiEdit; returns the connectors that were cut.
     */
    @Override
    public EditableObject[] deleteLinkAction(Vector<EditableObject> objs, emo.doors.undo.MultiEdit multiEdit) {
        // Connectors whose start or end connection is the removed object's id, and that are not
        // removed themselves, lose that connection; each connector is cut once.
        Vector<EditableObject> links = new Vector<EditableObject>();
        if (objs == null) {
            return new EditableObject[0];
        }
        for (int i = 0; i < objs.size(); i++) {
            EditableObject removed = objs.get(i);
            EditableObject[] connected = removed == null ? null : removed.getConnectedObjects();
            if (connected == null) {
                continue;
            }
            int id = removed.getId();
            for (int j = 0; j < connected.length; j++) {
                EditableObject c = connected[j];
                if (c == null || objs.contains(c) || links.contains(c)
                        || (c.getStartConnection() != id && c.getEndConnection() != id)) {
                    continue;
                }
                ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(this,
                        new EditableObject[]{c}, new EditableObject[]{c}, true);
                if (c.getStartConnection() == id) {
                    c.setStartConnection(-1);
                }
                if (c.getEndConnection() == id) {
                    c.setEndConnection(-1);
                }
                edit.end();
                if (multiEdit != null) {
                    multiEdit.addEdit(edit);
                }
                links.add(c);
            }
        }
        return links.toArray(new EditableObject[links.size()]);
    }

    /**
     * The default attribute rows of new shapes on the active sheet, in the order fill, line,
     * shadow, 3-D, solid object, autoshape, reflection, glow; made once per sheet.
     */
    private int[] customLibs;
    private DoorsRecord customLibsSheet;

    @Override
    public int[] getActiveMasterLibs() {
        DoorsRecord sheet = getActiveCellSheet();
        if (sheet == null) {
            return null;
        }
        // The rows are created for the active sheet and made again when the sheet changes.
        if (customLibs == null || customLibsSheet != sheet) {
            customLibs = ShapeHelper.createShapeAttrs(sheet.getAttributeTable());
            customLibsSheet = sheet;
        }
        return customLibs;
    }

    /** Makes the default attribute rows of new shapes (the custom libs) again for the document's sheet. */
    public void setCustomAttr() {
        customLibs = null;
        customLibsSheet = null;
        getActiveMasterLibs();
    }

    private int customLib(int index) {
        int[] libs = getActiveMasterLibs();
        // -1 when there is no active sheet.
        return libs == null ? -1 : libs[index];
    }

    @Override
    public int getCustomFillLib() {
        return customLib(0);
    }

    @Override
    public int getCustomLineLib() {
        return customLib(1);
    }

    @Override
    public int getCustomShadowLib() {
        return customLib(2);
    }

    @Override
    public int getCustomThreeDLib() {
        return customLib(3);
    }

    @Override
    public int getCustomSolidObjectLib() {
        return customLib(4);
    }

    @Override
    public int getCustomAutoShapeLib() {
        return customLib(5);
    }

    @Override
    public int getCustomReflectLib() {
        return customLib(6);
    }

    @Override
    public int getCustomShineLib() {
        return customLib(7);
    }

    /** Word art takes the autoshape defaults. */
    @Override
    public int getCustomWordArtLib() {
        // Word art shares index 5, the autoshape row.
        return customLib(5);
    }

    /** A node of a diagram takes the document's default fill and line rows. */
    @Override
    public void setNodeDefaultColor(EditableObject node) {
        if (node != null) {
            setDefaultOthers(node);
        }
    }

    /** An organization chart is inserted at the caret like any other object. */
    @Override
    public void addOrganization(EditableObject object) {
        if (object == null) {
            return;
        }
        Edit edit = addObject(object, true);
        if (edit != null) {
            fireUndoableEditUpdate(edit, "\u63d2\u5165\u7ec4\u7ec7\u7ed3\u6784\u56fe");
        }
    }

    /** The objects whose bounds or text changed (action bits as the views send them) are laid out again. */
    @Override
    public void updateHolder(EditableObject[] objs, int type) {
        if (objs == null || objs.length == 0) {
            return;
        }
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] != null) {
                WPShapeUtil.setPageCoordinate(objs[i], this, null);
            }
        }
        fireChangeEvent(objs, -1);
    }

    /** The selected objects are removed; delete chooses removal over cut. */
    @Override
    public Edit deleteSelectObjects(boolean delete) {
        return deleteSelectObjects();
    }

    /** Adds the object to the text at the caret (as a placed link object is added) and returns the edit. */
    @Override
    public Edit addObject(EditableObject object) {
        STWord word = getWord();
        // Without a word the object goes to offset 0.
        long offset = word == null ? 0L : word.getSelectionStart();
        setObjectLocation(object, offset);
        long off = WPShapeUtil.adjustShapeOffset1(doc, offset);
        return ((WPShapeModel) getModel()).addObjectToModel(object, off);
    }

    /** The shape touch handler of the word's touch manager (the one that moves and sizes shapes), or null. */
    public emo.graphics.ShapeTouchHandler getMouseListener() {
        STWord word = getWord();
        if (word == null || word.getMouseManager() == null) {
            return null;
        }
        // Null when the word or its mouse manager is missing or the listener has another type.
        Object listener = word.getMouseManager().getShapeMouse();
        return listener instanceof emo.graphics.ShapeTouchHandler ? (emo.graphics.ShapeTouchHandler) listener : null;
    }
}
