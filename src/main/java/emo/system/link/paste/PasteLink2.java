/*
 * Creates, copies and re-establishes links between a destination shape and a source that is a
 * shape, a chart, a cell range or a slide, and records each step as an undoable edit. pasteLink
 * and pasteFromClipboard both lead to pasteLinkWithOptions. That method builds the destination
 * object and places it according to the editor's app type. It then ties the object to a ShapeLink
 * through obtainLink and attachLinkToShape; attachLinkToShape may go on to buildLinkEdit and
 * detachLink, which store the link in row 79 of a record. applyClipLinks and relinkShapes walk
 * source and destination arrays pair by pair after a paste or copy, and recurse into groups;
 * collectLinkEdit, updateShapeLinks and updateShapeLinksArray gather link edits for objects and
 * their sub-objects. Each instance holds the document of the constructor's record and a group
 * depth counter, while the static linkShape and skipSlideLink are shared by all instances and
 * persist between calls.
 */
package emo.system.link.paste;

import android.graphics.Canvas;

import com.android.a.a.ae;
import com.android.a.a.e.e;
import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.PivotModel;
import emo.book.model.SheetViewport;
import emo.i.view.CellState;
import emo.i.view.ShapeView;
import emo.chart.attr.ChartObject;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.format.tables.AttrTables;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ebeans.ThemeColors;
import emo.elbow.ShapeObject;
import emo.simpletext.layout.LayoutContext;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.style.PictureObject;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.wp.model.WpTextUtils;

import java.util.Vector;
import emo.book.model.LinkManager;

/**
 * 链接创建与管理核心类。
 * <p>处理文档内各种内容（图形、图表、单元格区域、幻灯片等）之间的链接建立、转移、复制和删除。
 * <p>支持跨文档链接与粘贴链接。
 */
public class PasteLink2 {
    /** 为真时放弃本次幻灯片链接。*/
    private static boolean skipSlideLink = false;
    /** 当前操作所关联的文档。*/
    private DoorsDocument document;
    /** 粘贴链接时从演示文稿源取得的对象。*/
    public static CellState linkShape = null;
    /** 组合对象的递归深度。*/
    private int depth;

    /**
     * Only the record's document is kept. detachLink and the update methods return null once reset
     * or dispose has cleared it, and clearClipIfCopied then skips its early return.
     */
    public PasteLink2(DoorsRecord doorsRecord) {
        this.document = doorsRecord.getDocument();
    }

    /**
     * Reuses a ShapeLink already in row 79 when it matches the handler on the parent's sheet
     * index, so the same source pasted twice shares one link. n is the destination object id that
     * is added to the link's ids. n2 is the link kind, and it is used only when a new link has to
     * be made.
     */
    private ShapeLink obtainLink(DoorsRecord doorsRecord, CompoundEdit compoundEdit, LinkHandler linkHandler, int n, int n2) {
        int n3 = doorsRecord.rowLength(79);
        for (int i2 = 0; i2 < n3; ++i2) {
            if (!(doorsRecord.getRaw(79, i2) instanceof ShapeLink)) continue;
            ShapeLink shapeLink = (ShapeLink) doorsRecord.getRaw(79, i2);
            // Slots in row 79 that hold something other than a ShapeLink are passed over, as are
            // ShapeLinks for another handler or another sheet index.
            if (!shapeLink.matchesLink(linkHandler, doorsRecord.getParent().getSheetIndex())) continue;
            DoorsDocument doorsDocument = PasteLinkUtil.loadDoor(shapeLink.getSourceName(), false);
            // A match is skipped when its source document loads but its link manager no longer
            // maps the link to a cell reference. When the source cannot be loaded at all, the
            // match is still reused.
            if (doorsDocument != null && doorsDocument.getLinkManager().toCellRef((Link) shapeLink) == null) continue;
            // The slot position found in the scan is stored on the link, so later writes such as
            // doorsRecord.setObject(79, shapeLink.getLinkIndex(), …) go back to the same slot.
            shapeLink.setLinkIndex(i2);
            // The edit that adds the destination id is kept in compoundEdit only when one was
            // passed; with null, the edit returned by addLinkedId is dropped.
            Edit edit = shapeLink.addLinkedId(doorsRecord.getMainRecord(), n);
            if (compoundEdit != null) {
                compoundEdit.addEdit(edit);
            }
            return shapeLink;
        }
        // When nothing can be reused, a new link is bound to the parent with the object id and
        // kind. Its index is not set and it is not put into row 79 here; attachLinkToShape does
        // that later.
        return new ShapeLink(doorsRecord.getParent(), n, n2);
    }

    /**
     * This static flag is read in the slide branch of pasteLinkWithOptions right after the hidden
     * paste. That branch resets it, so a true value cancels exactly one slide link.
     */
    public static void setSkipSlideLink(boolean bl) {
        PasteLink2.skipSlideLink = bl;
    }

    /**
     * Returns true only when the source editor is currently editing the same object that the
     * clipboard item names as its source. The handler and record parameters play no part in the
     * test.
     */
    private boolean isClipSource(LinkHandler linkHandler, DoorsRecord doorsRecord, EditorController editorController) {
        return editorController.getView().getEditObject() != null && ClipBoard.getClip() != null && editorController.getView().getEditObject().equals(ClipBoard.getClip().getSourceObject());
    }

    private Edit createLinkShape(DoorsRecord doorsRecord, EditableObject editableObject) {
        LinkHandler2 linkHandler2;
        // Delegates with action 19 only when the object's content type is 7 and a kind-1 link
        // shape handler exists. Every other case gives null, which callers add to their compound
        // edit unchanged.
        if (doorsRecord != null && editableObject != null && editableObject.getContent() != null && editableObject.getContent().getContentType() == 7 && (linkHandler2 = PasteLinkUtil.getLinkShapeHandler(1)) != null) {
            return (Edit) linkHandler2.handleLinkShape(19, doorsRecord, editableObject, this);
        }
        return null;
    }

    /**
     * This plain entry passes no range-link flag and no anchor shape, so an app type 0 editor
     * takes the pivot-based or fixed 100,100 move rather than anchoring to a shape.
     */
    public Edit pasteLink(DoorsRecord doorsRecord, EditorController editorController, EditorController srcController, LinkHandler linkHandler, long n, String string) {
        return this.pasteLinkWithOptions(doorsRecord, editorController, srcController, linkHandler, n, string, false, null);
    }

    /**
     * Builds the destination from the handler's source, places it, and links it, returning one
     * CompoundEdit. flag marks a range link; with flag true in an app type 0 editor, shapeObject
     * supplies the anchor position and must be non-null. message is the undo label, and it is also
     * checked by reference against CommandLabels.INSERT_CHART.
     */
    public Edit pasteLinkWithOptions(DoorsRecord doorsRecord, EditorController editorController,
                                     EditorController srcController, LinkHandler linkHandler,
                                     long position, String message,
                                     boolean flag, ShapeObject shapeObject) {
        // A missing record, editor, source editor or handler ends the call with null and no
        // message.
        if (doorsRecord == null || editorController == null || srcController == null || linkHandler == null) {
            return null;
        }
        // Shows e10429 and pastes nothing in two cases: linking back to the object the clipboard
        // came from (except for the insert-chart label), or when checkLinkShape rejects the
        // source.
        if (this.isClipSource(linkHandler, doorsRecord, srcController) && message != CommandLabels.INSERT_CHART || !PasteLinkUtil.checkLinkShape(linkHandler, srcController)) {
            MessageDialog.showOnUiThread("e10429");
            return null;
        }
        // A source editor of app type 2 gets its slide state through the kind-2 handler (action
        // 16) into the shared linkShape, and its view stops editing. Any other source clears
        // linkShape, so a value left by an earlier paste is not carried over.
        if (srcController.getAppType() == 2) {
            LinkHandler2 linkHandler2 = PasteLinkUtil.getLinkShapeHandler(2);
            linkShape = linkHandler2 != null ? (CellState) linkHandler2.handleLinkShape(16, srcController) : null;
            if (srcController.getView() != null) {
                srcController.getView().stopEdit();
            }
        } else {
            linkShape = null;
        }
        // An update mode of 0 becomes 9 for every link kind except 3, which keeps 0.
        if (linkHandler.getUpdateMode() == 0 && linkHandler.getLinkKind() != 3) {
            linkHandler.setUpdateMode(9);
        }
        // The type of the source decides the branch. Each of the four branches sets dstObj; an
        // unknown source returns null before anything has been added to the editor.
        Object obj = linkHandler.getSource();
        EditableObject srcObj;
        EditableObject dstObj;
        if (obj instanceof EditableObject) {
            srcObj = (EditableObject) obj;
            // A type 3 shape source gets a kind-14 destination holding a copy of its chart. The
            // copy keeps its own view context, and the original is bound to that same context;
            // fill and line flags are switched off. A type 3 source without chart content leaves
            // the kind-14 object empty.
            if (srcObj.getObjectType() == 3) {
                dstObj = editorController.getSolidObject(14);
                if (srcObj.getContent() instanceof ChartElement) {
                    ChartElement chartElement2 = (ChartElement) srcObj.getContent();
                    ChartElement chartElement3 = chartElement2.copyElement();
                    ChartContext chartContext = chartElement3.getView();
                    chartElement3.setView(chartContext);
                    chartElement2.bindView(chartContext);
                    dstObj.setFillAttr(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getFillAttr(), false));
                    dstObj.setLineFillIndex(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getAuxType(), false));
                    dstObj.setObjectKind(14);
                    // A source in the same document (by name) puts the chart copy in as ordinary
                    // content. A source in another document holds it as linked content, and
                    // applyLinkImage is called with no image.
                    boolean bl = doorsRecord.getDocument().getDocName().equals(linkHandler.getSourceName());
                    SolidObjectEditor content = (SolidObjectEditor) chartElement3;
                    if (bl) {
                        dstObj.setContent(content);
                    } else {
                        dstObj.setLinkedContent(content);
                        PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), dstObj, (com.android.a.a.e.e) null, false);
                    }
                }
            } else {
                // Any other shape becomes a kind-0 object the size of the source. Its content slot
                // in row 48 of the main record is cleared, and its line and fill flags are
                // switched on.
                dstObj = editorController.getSolidObject(0);
                dstObj.setSize(srcObj.getWidth(), srcObj.getHeight());
                doorsRecord.getMainRecord().setObject(48, dstObj.getContentId(), null);
                dstObj.setLineFillIndex(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getAuxType(), true));
                dstObj.setFillAttr(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getFillAttr(), true));
                // On sheets of category 2, fill and line are also recoloured with the theme's
                // highlight and muted text colours.
                if (CellRangeUtils.findCategory(doorsRecord.getSheetIndex()) == 2) {
                    dstObj.setFillAttr(FillAttrKit.setFillColor(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getFillAttr(), ThemeColors.highlightText));
                    dstObj.setLineFillIndex(FillAttrKit.setFillColor(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getAuxType(), ThemeColors.mutedText));
                }
                // The source content is rendered into an image, and pasteLink puts that image on
                // the destination, so a plain shape is pasted as a picture of the source.
                com.android.a.a.e.e bitmap2 = PasteLinkUtil.renderToImage(MainTool.getCanvas(), dstObj, srcObj.getContent(), true);
                PasteLinkUtil.pasteLink(MainTool.getCanvas(), dstObj, bitmap2);
                // Flag 1 is set while the kind is 1, and the kind then ends at 0.
                dstObj.setObjectKind(1);
                dstObj.setFlag(1, true);
                dstObj.setObjectKind(0);
            }
            // The size is set again after both shape branches; the chart branch sets no size of
            // its own, so it gets its size only here.
            dstObj.setSize(srcObj.getWidth(), srcObj.getHeight());
        } else if (obj instanceof ChartElement) {
            ChartElement chartElement4 = (ChartElement) obj;
            dstObj = editorController.getSolidObject(14);
            dstObj.setSize((float) chartElement4.getWidth(), (float) chartElement4.getHeight());
            ChartElement chartElement5 = chartElement4.copyElement();
            ChartContext chartContext = chartElement5.getView();
            chartElement5.setView(chartContext);
            chartElement4.bindView(chartContext);
            dstObj.setObjectKind(14);
            dstObj.setFillAttr(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getFillAttr(), false));
            dstObj.setLineFillIndex(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getAuxType(), false));
            boolean bl = doorsRecord.getDocument().getDocName().equals(linkHandler.getSourceName());
            SolidObjectEditor content = (SolidObjectEditor) chartElement5;
            if (bl) {
                dstObj.setContent(content);
            } else {
                dstObj.setLinkedContent(content);
                PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), dstObj, (com.android.a.a.e.e) null, false);
            }
            srcObj = null;
        } else if (obj instanceof CellRange) {
            CellRange cellRange = (CellRange) obj;
            dstObj = editorController.getSolidObject(9);
            dstObj.setSubType(1);
            // A sheet object configured in LinkOptions is cloned. Otherwise a range object is
            // built reflectively from the source name, the record id and the range's start and end
            // row and column.
            SheetViewport sheetViewport = (SheetViewport) (LinkOptions.getLinkSheet() != null
                    ? ((DoorsObject) LinkOptions.getLinkSheet()).clone()
                    : ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.RangeObject",
                    new Object[]{linkHandler.getSourceName(), Integer.valueOf(linkHandler.getRecordId()),
                            Integer.valueOf(cellRange.getStartRow()), Integer.valueOf(cellRange.getStartColumn()),
                            Integer.valueOf(cellRange.getEndRow()), Integer.valueOf(cellRange.getEndColumn())}));
            // The destination takes the viewport's width and height, so a larger range gives a
            // larger shape.
            dstObj.setSize((float) sheetViewport.getWidth(), (float) sheetViewport.getHeight());
            sheetViewport.setLinkHandler(linkHandler);
            sheetViewport.setLinkFlag(flag);
            AttributeTable attributeTable = dstObj.getAttributes();
            int attrIndex = dstObj.getTypeCodeB();
            int lineAttr = dstObj.getAuxType();
            // flag switches the line and fill flags on or off together, so a range link shows a
            // border and fill and a plain paste shows neither.
            if (!flag) {
                dstObj.setLineFillIndex(FillAttrKit.setFillFlag(attributeTable, attrIndex, lineAttr, false));
                dstObj.setFillAttr(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getFillAttr(), false));
            } else {
                dstObj.setLineFillIndex(FillAttrKit.setFillFlag(attributeTable, attrIndex, lineAttr, true));
                dstObj.setFillAttr(FillAttrKit.setFillFlag(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getFillAttr(), true));
                sheetViewport.setLinkFlag(flag);
            }
            // The content that came with the new object, and its row-48 entry, are removed before
            // the viewport is attached.
            dstObj.getRecord().removeObject(48, dstObj.getContentId());
            dstObj.setContent((SolidObjectEditor) null);
            // The same-document test decides between ordinary content and linked content; in the
            // linked case pasteLink is given no image.
            boolean bl = doorsRecord.getDocument().getDocName().equals(linkHandler.getSourceName());
            SolidObjectEditor content = (SolidObjectEditor) sheetViewport;
            if (bl) {
                dstObj.setContent(content);
            } else {
                dstObj.setLinkedContent(content);
                PasteLinkUtil.pasteLink(MainTool.getCanvas(), dstObj, null);
            }
            srcObj = null;
        } else if (obj instanceof CellState) {
            CellState cellState = (CellState) obj;
            dstObj = editorController.getSolidObject(11);
            SolidObjectEditor solidObject = (SolidObjectEditor) ReflectionHelper.createInstance("emo.pg.model.shape.SlideObject");
            dstObj.setLinkedContent(solidObject);
            ShapeView shapeView = (ShapeView) solidObject;
            shapeView.setSlide(cellState);
            dstObj.setSize((float) (cellState.getWidth() / 2), (float) (cellState.getHeight() / 2));
            // LinkOptions' hidden flag is raised only around this pasteLink call and lowered again
            // straight after it.
            LinkOptions.setLinkHidden(true);
            PasteLinkUtil.pasteLink(MainTool.getCanvas(), dstObj, null);
            LinkOptions.setLinkHidden(false);
            // If skipSlideLink is set at this point, the slide link is abandoned: e10429 shows,
            // the flag resets, and null returns before the object is added to the editor.
            if (skipSlideLink) {
                MessageDialog.showOnUiThread("e10429");
                skipSlideLink = false;
                return null;
            }
            // In the same document, the pattern fill is turned off and the slide shape moves from
            // linked content to ordinary content, after the old content entry is removed.
            if (doorsRecord.getDocument().getDocName().equals(linkHandler.getSourceName())) {
                dstObj.setFillAttr(FillAttrKit.setFillPattern(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getFillAttr(), false));
                dstObj.getRecord().removeObject(48, dstObj.getContentId());
                dstObj.setContent((SolidObjectEditor) null);
                dstObj.setLinkedContent((SolidObjectEditor) null);
                dstObj.setContent(solidObject);
            }
            // The line pattern is switched on for slides in either case.
            dstObj.setLineFillIndex(FillAttrKit.setFillPattern(dstObj.getAttributes(), dstObj.getTypeCodeB(), dstObj.getAuxType(), true));
            srcObj = null;
        } else {
            return null;
        }
        EditableObject currentObject;
        // The current object is consulted only outside category 2 sheets.
        if (CellRangeUtils.findCategory(doorsRecord.getParent().getSheetIndex()) != 2) {
            currentObject = PasteLinkUtil.getCurrentObject();
        } else {
            currentObject = null;
        }
        // Layout type 6 is forced when that object's content type is 7, or when LinkOptions
        // reports the link as locked.
        if (currentObject != null && currentObject.getContent() != null && currentObject.getContent().getContentType() == 7 || LinkOptions.isLinkLocked()) {
            dstObj.setLayoutType((byte) 6);
        }
        Edit edit = null;
        // Text editors (app type 1) insert the object through handleLink action 3 at position. A
        // result that is not an Edit leaves edit null, and compoundEdit receives that null.
        if (editorController.getAppType() == 1) {
            STWord sTWord = editorController.getWord();
            if (sTWord != null) {
                // When the selection start lies in an area whose mask equals either constant,
                // layout type 6 is forced as well.
                long l2 = WpTextUtils.getAreaMask(sTWord.getSelectionStart());
                if (l2 == 0x4000000000000000L || l2 == 0x3000000000000000L) {
                    dstObj.setLayoutType((byte) 6);
                }
            }
            Object result = editorController.handleLink(3, linkHandler, message, doorsRecord, dstObj, position, -1);
            if (result instanceof Edit) {
                edit = (Edit) result;
            }
        } else if (editorController.getAppType() == 0) {
            edit = editorController.addObject(dstObj);
            PivotModel pivotModel = MainApp.getInstance().getActiveTable();
            // Without flag, model call 13 moves the object by offsets. With an active table, the
            // offsets are rect.a minus x and rect.b minus y: for example, 300 and 200 against an
            // object at 40 and 50 give 260 and 150. Without a table the offsets are 100 and 100.
            if (!flag) {
                if (pivotModel != null) {
                    com.android.a.a.ae rect = (com.android.a.a.ae) pivotModel.getPivotValue(54,
                            new int[]{0, (Integer) pivotModel.getPivotValue(10, null), (Integer) pivotModel.getPivotValue(8, null), 1});
                    editorController.getModel().call(13, new float[]{dstObj.getOwnerId(), rect.a - dstObj.getX(), rect.b - dstObj.getY()});
                } else {
                    editorController.getModel().call(13, new float[]{dstObj.getOwnerId(), 100.0f, 100.0f});
                }
            } else {
                // A range link is anchored with type 2 at shapeObject's left and top.
                dstObj.setAnchorType(2);
                dstObj.setPosition(shapeObject.getLeft(), shapeObject.getTop());
            }
        } else {
            // Any other app type adds the object and places it at 100,100.
            edit = editorController.addObject(dstObj);
            dstObj.setPosition(100.0f, 100.0f);
        }
        // All parts go into one compound edit so a single undo reverts them. The order is:
        // obtainLink's id edit, the insertion edit, then the attachment.
        CompoundEdit compoundEdit = new CompoundEdit();
        ShapeLink shapeLink = this.obtainLink(doorsRecord, compoundEdit, linkHandler, dstObj.getId(), linkHandler.getLinkKind());
        // A locked link sets update mode 3 on the link, whether it was reused or newly made.
        if (LinkOptions.isLinkLocked()) {
            shapeLink.setUpdateMode(3);
        }
        compoundEdit.addEdit(edit);
        compoundEdit.addEdit(this.attachLinkToShape(doorsRecord, linkHandler, shapeLink, srcObj, dstObj));
        // The edit is ended before it is handed to the editor.
        compoundEdit.end();
        if (editorController.getAppType() == 0) {
            editorController.handleLink(4, dstObj);
        }
        // Text editors pass the edit to handleLink action 5. Other editors post it for undo under
        // message, except when message is null or the record's style id is 1.
        if (editorController.getAppType() == 1) {
            editorController.handleLink(5, compoundEdit);
        } else if (message != null && doorsRecord.resolveStyleId() != 1) {
            editorController.fireUndoableEditUpdate(compoundEdit, message);
        }
        // The new object ends up selected, whichever branch placed it.
        editorController.select(dstObj, true, false, true);
        shapeLink.getSourceName();
        return compoundEdit;
    }

    /**
     * Turns the clipboard item into a link handler through the decoder for its content type (node
     * -1) and pastes it at position -1. A missing clip, decoder or handler returns null without a
     * message.
     */
    public Edit pasteFromClipboard(DoorsRecord doorsRecord, EditorController editorController, EditorController srcController, String string) {
        ClipItem clip = ClipBoard.getClip();
        if (clip == null) {
            return null;
        }
        LinkObjDecoder decoder = PasteLinkUtil.getLinkObjDecoder(clip.getContentType());
        if (decoder == null) {
            return null;
        }
        LinkHandler handler = decoder.createNode(clip, -1);
        if (handler == null) {
            return null;
        }
        return pasteLink(doorsRecord, editorController, srcController, handler, -1L, string);
    }

    /**
     * Builds a clip item from the holder's entries 30 (document), 31 (title) and 32 (revision),
     * then relinks destObjects against it. Entry 32 must be a non-null Integer for the unboxing to
     * succeed.
     */
    public Edit pasteFromContent(ContentHolder contentHolder, EditableObject[] srcObjects, EditableObject[] destObjects, DoorsRecord doorsRecord) {
        ClipItem clipItem = ClipBoard.createClipItem((DoorsDocument) contentHolder.getContent(30));
        clipItem.setTitle((String) contentHolder.getContent(31));
        clipItem.setRevision(((Integer) contentHolder.getContent(32)).intValue());
        return applyClipLinks(clipItem, srcObjects, destObjects, doorsRecord);
    }

    /**
     * Returns null when either argument is null or when the source document cannot be loaded.
     * Returns null also when that document has no link manager.
     */
    public Edit buildLinkEdit(LinkHandler linkHandler, ShapeLink shapeLink) {
        CompoundEdit compoundEdit = null;
        if (linkHandler != null && shapeLink != null) {
            DoorsDocument doorsDocument = PasteLinkUtil.loadDoor(linkHandler.getSourceName(), false);
            if (doorsDocument == null) {
                return null;
            }
            SheetLinkEditor linkManager = doorsDocument.getLinkManager();
            if (linkManager != null) {
                compoundEdit = new CompoundEdit();
                // First the link is stored in this document's record through detachLink, then the
                // source's link manager inserts the range link, all inside one compound edit.
                compoundEdit.addEdit(this.detachLink(shapeLink));
                compoundEdit.addEdit(linkManager.insertRangeLink(linkHandler, shapeLink));
                // This second detachLink call stays outside the edit. Because the first call
                // already set the index, it only writes the link back into its slot.
                this.detachLink(shapeLink);
                compoundEdit.end();
            }
        }
        return compoundEdit;
    }

    /**
     * Register a shape link in its record, giving it a link index when it has none.
     *
     * @param link the link to register
     * @return edit for the registration, or null
     */
    public Edit detachLink(ShapeLink link) {
        // Without a document there is no record to write into, so the link is not stored.
        if (this.document == null) {
            return null;
        }

        // The record comes from the link's record id. When it is missing, nothing is written, but
        // an undo command with the link's current index is still returned.
        DoorsRecord record = this.document.getRecord(link.getRecordId());
        int linkIndex;

        if (record != null) {
            // A link that already has a nonzero index is written back into that slot, and no undo
            // entry is made.
            linkIndex = link.getLinkIndex();
            if (linkIndex != 0) {
                record.setObject(79, linkIndex, link);
                return null;
            }

            // A new link takes the current row length as its index, and never less than 1, because
            // 0 means the index is unset. Rows of 0 or 1 entries give 1; a row of 4 gives 4.
            int count = record.rowLength(79);
            linkIndex = (count > 1) ? count : 1;

            link.setLinkIndex(linkIndex);
            link.relink(); // choice: registering the link adds its object id, as relink() does
            record.setObject(79, linkIndex, link);
        }

        return new LinkUndoCommand(record, false, 79, link.getLinkIndex(), null, link);
    }

    /**
     * Attach a shape link to the shape.
     *
     * @param doorsRecord the record of the destination shape
     * @param linkHandler the link source
     * @param shapeLink   the link to attach
     * @param srcObj      the source shape, may be null
     * @param dstObj      the destination shape
     * @return an Edit for the attachment, or null
     */
    public Edit attachLinkToShape(DoorsRecord doorsRecord, LinkHandler linkHandler, ShapeLink shapeLink, EditableObject srcObj, EditableObject dstObj) {
        // Nothing is linked unless the record, handler, link and destination are all present.
        if (doorsRecord != null && linkHandler != null && shapeLink != null && dstObj != null) {
            // A handler record id of 465537 or more clears the destination's linked content and
            // kind and returns without linking.
            if (linkHandler.getRecordId() >= 465537) {
                dstObj.setLinkedContent((SolidObjectEditor) null);
                dstObj.setObjectKind(0);
                return null;
            }
            CompoundEdit compoundEdit = new CompoundEdit();
            // A link that already has an entry id only needs writing into its slot. A link without
            // one goes through buildLinkEdit, which also registers it with the source's link
            // manager.
            if (shapeLink.getEntryId() != 0) {
                doorsRecord.setObject(79, shapeLink.getLinkIndex(), shapeLink);
            } else {
                compoundEdit.addEdit(this.buildLinkEdit(linkHandler, shapeLink));
            }
            compoundEdit.end();
            // The source shape is marked with link type 80 and the handler's index; a type 3 or 14
            // source turns the destination into kind 14. The change event on the source is fired
            // only when the source has a record.
            if (srcObj != null) {
                srcObj.setLinkType(80);
                srcObj.setLinkIndex(linkHandler.getLinkIndex());
                if (srcObj.getObjectType() == 3 || srcObj.getObjectType() == 14) {
                    dstObj.setObjectKind(14);
                }
                DoorsRecord srcRecord = srcObj.getRecord();
                if (srcRecord != null) {
                    srcObj.fireChange(srcRecord.getDocument().getId(), srcRecord, 49, srcObj.getOwnerId(), false, -1);
                }
            }
            // In this branch the destination ends with link type 79 and the link's index.
            // applyClipLinks, relinkShapes and validateLink use these two values to find the link
            // in row 79 again.
            dstObj.setLinkType(79);
            dstObj.setLinkIndex(shapeLink.getLinkIndex());
            dstObj.fireChange(doorsRecord.getDocument().getId(), doorsRecord, 49, dstObj.getOwnerId(), false, -1);
            return compoundEdit;
        }
        return null;
    }

    /**
     * Runs collectLinkEdit on each object in order and joins the results. Returns null when an
     * argument or the document is missing, or when LinkOptions reports the link as visible.
     * collectLinkEdit calls back into this method for sub-objects, so nesting is handled by
     * recursion.
     */
    public Edit updateShapeLinks(DoorsRecord doorsRecord, Vector<EditableObject> vector) {
        if (doorsRecord == null || vector == null || this.document == null) {
            return null;
        }
        if (LinkOptions.isLinkVisible()) {
            return null;
        }
        CompoundEdit compoundEdit = new CompoundEdit();
        int i2 = 0;
        while (i2 < vector.size()) {
            EditableObject chartElement = vector.get(i2);
            Edit edit = this.collectLinkEdit(doorsRecord, chartElement);
            compoundEdit.addEdit(edit);
            ++i2;
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Collect the link edits for each object of the array.
     *
     * @param doorsRecord     the DoorsRecord in question
     * @param editableObjects the EditableObject array in question
     * @return an Edit for the operation, or null
     */
    public Edit updateShapeLinksArray(DoorsRecord doorsRecord, EditableObject[] editableObjects) {
        // Same guards, loop and joining as updateShapeLinks, over an array. Null elements are
        // passed to collectLinkEdit, which returns null for them.
        if (doorsRecord == null || editableObjects == null || this.document == null) {
            return null;
        }
        if (LinkOptions.isLinkVisible()) {
            return null;
        }
        CompoundEdit compoundEdit = new CompoundEdit();
        int i2 = 0;
        while (i2 < editableObjects.length) {
            Edit edit = this.collectLinkEdit(doorsRecord, editableObjects[i2]);
            compoundEdit.addEdit(edit);
            ++i2;
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Walks source and destination objects pair by pair after a paste, and for each destination
     * reconnects, replaces or drops its link, collecting undoable edits. Destination groups
     * recurse on their children. Destinations with link type 79 resolve their existing ShapeLink;
     * other destinations with a type 3 source may get a new link to the original shape.
     */
    public Edit applyClipLinks(ClipItem clipItem, EditableObject[] srcObjects, EditableObject[] destObjects, DoorsRecord doorsRecord) {
        if (clipItem == null || clipItem.getDocument() == null || srcObjects == null || srcObjects.length < 1 || destObjects == null || destObjects.length < 1 || doorsRecord == null) {
            return null;
        }
        if (LinkOptions.isLinkVisible()) {
            return null;
        }
        // The clip document's record for the clip revision must exist, because it is where links
        // are looked up when the live document gives none.
        DoorsRecord clipRecord = clipItem.getDocument().getRecord(clipItem.getRevision());
        if (clipRecord == null) {
            return null;
        }
        CompoundEdit compoundEdit = new CompoundEdit();
        // Only pairs up to the shorter array are handled: 3 sources and 2 destinations process
        // pairs 0 and 1. Pairs with a null on either side are skipped.
        int count = Math.min(srcObjects.length, destObjects.length);
        Object linkObject = null;
        for (int i = 0; i < count; i++) {
            if (srcObjects[i] == null || destObjects[i] == null) {
                continue;
            }
            if (destObjects[i].isGroup()) {
                EditableObject[] children = destObjects[i].getChildren();
                if (children != null && children.length > 0) {
                    this.applyClipLinks(clipItem, srcObjects[i].getChildren(), children, doorsRecord);
                }
            } else if (destObjects[i].getLinkType() == 79) {
                linkObject = null;
                // The link is read first from the live document registered under the clip title.
                // If none is found it comes from the clip's own record, and a ShapeLink found
                // there without a document has its pending ids cleared.
                DoorsDocument clipDocument = DocumentRegistry.findBinder(clipItem.getTitle());
                if (clipDocument != null) {
                    DoorsRecord sourceRecord = clipDocument.findRecord(clipItem.getRevision());
                    if (sourceRecord != null && sourceRecord.getMainRecord() != null) {
                        linkObject = sourceRecord.getMainRecord().getObject(destObjects[i].getLinkType(), destObjects[i].getLinkIndex());
                    }
                }
                if (linkObject == null) {
                    linkObject = clipRecord.getObject(destObjects[i].getLinkType(), destObjects[i].getLinkIndex());
                    if (linkObject instanceof ShapeLink) {
                        ShapeLink shapeLink = (ShapeLink) linkObject;
                        if (shapeLink.getDocument() == null) {
                            shapeLink.setPendingIds(null);
                        }
                    }
                }
                boolean isShapeLink = linkObject instanceof ShapeLink;
                if (isShapeLink) {
                    ShapeLink shapeLink = (ShapeLink) linkObject;
                    // A ShapeLink without a document is given the registered document for the clip
                    // title, which may itself be null.
                    if (shapeLink.getDocument() == null) {
                        shapeLink.setDocument(DocumentRegistry.findBinder(clipItem.getTitle()));
                    }
                }
                EditableObject currentObject = PasteLinkUtil.getCurrentObject();
                // The link is kept only when the sheet index is not 265537, the current object is
                // not of type 10 or 23, and the style id is not 3. Otherwise the final else turns
                // the destination into a plain image.
                if (doorsRecord.getParent().getSheetIndex() != 265537
                        && (currentObject == null || currentObject.getObjectType() != 10 && currentObject.getObjectType() != 23)
                        && doorsRecord.resolveStyleId() != 3) {
                    // A paste into the same document and the same sheet index the clip came from
                    // shares the existing link, provided the source still resolves it to a
                    // handler.
                    if (this.document.getDocName().equals(clipItem.getTitle()) && clipItem.getRevision() == doorsRecord.getParent().getSheetIndex()) {
                        LinkHandler linkHandler;
                        if (isShapeLink) {
                            ShapeLink shapeLink = (ShapeLink) linkObject;
                            DoorsDocument sourceDocument = PasteLinkUtil.loadDoor(shapeLink.getSourceName(), false);
                            if (sourceDocument != null) {
                                linkHandler = sourceDocument.getLinkManager().findRangeLink(shapeLink, false);
                            } else {
                                linkHandler = null;
                            }
                        } else {
                            linkHandler = null;
                        }
                        // Resolved: the destination id is added to the link, and the link is
                        // written into its slot. An undo command is added only when that slot was
                        // empty.
                        if (isShapeLink && linkHandler != null) {
                            ShapeLink shapeLink = (ShapeLink) linkObject;
                            compoundEdit.addEdit(shapeLink.addLinkedId(doorsRecord, destObjects[i].getId()));
                            if (doorsRecord.getObject(destObjects[i].getLinkType(), destObjects[i].getLinkIndex()) == null) {
                                compoundEdit.addEdit(new LinkUndoCommand(doorsRecord, false, destObjects[i].getLinkType(), destObjects[i].getLinkIndex(), null, shapeLink));
                            }
                            doorsRecord.setObject(destObjects[i].getLinkType(), destObjects[i].getLinkIndex(), shapeLink);
                            DoorsRecord linkRecord = this.document.findRecord(CellLink.LINK_TABLE); // choice: the document's link record, which the twin PasteLink copy passes (setEntry(type, slot, value)) and LinkUtils reach as CellLink.LINK_TABLE
                            // The link's entry is copied into the link table record only when its
                            // entry id is positive and the table has no value there yet; an undo
                            // command is added for it.
                            if (linkRecord != null && linkRecord.getEntry(shapeLink.getEntryType(), shapeLink.getEntryId()) == null && shapeLink.getEntryId() > 0) {
                                linkRecord.setValue(shapeLink.getEntryType(), shapeLink.getEntryId(), shapeLink.getEntryValue());
                                compoundEdit.addEdit(new LinkUndoCommand(linkRecord, true, shapeLink.getEntryType(), shapeLink.getEntryId(), null, linkRecord.getEntry(shapeLink.getEntryType(), shapeLink.getEntryId())));
                            }
                            SolidObjectEditor content = destObjects[i].getContent();
                            Object source = linkHandler.getSource();
                            // For a chart destination whose source is a chart, or a shape, the
                            // chart data, style and view context are taken from the source chart
                            // when there is one. The loop then moves to the next pair, skipping
                            // the handler assignment below.
                            if (content instanceof ChartElement) {
                                boolean isEditable = source instanceof EditableObject;
                                if (isEditable || source instanceof ChartElement) {
                                    if (isEditable) {
                                        EditableObject sourceObject = (EditableObject) source;
                                        if (sourceObject.getContent() instanceof ChartElement) {
                                            source = sourceObject.getContent();
                                        }
                                    }
                                    if (source instanceof ChartElement) {
                                        ChartElement chartElement = (ChartElement) content;
                                        ChartElement chartElement2 = (ChartElement) source;
                                        chartElement.setData(chartElement2.getData());
                                        chartElement.setStyle(chartElement2.getStyle());
                                        ChartContext chartContext = chartElement2.getView();
                                        chartElement.setView(chartContext);
                                        chartElement2.bindView(chartContext);
                                    }
                                    continue;
                                }
                            }
                            // The handler is set on the link unless the content or the linked
                            // content has content type 11.
                            if ((content == null || content.getContentType() != 11)
                                    && (destObjects[i].getLinkedContent() == null || destObjects[i].getLinkedContent().getContentType() != 11)) {
                                shapeLink.setLinkHandler(linkHandler);
                            }
                        } else if (linkHandler == null) {
                            if (isShapeLink) {
                                doorsRecord.setObject(destObjects[i].getLinkType(), destObjects[i].getLinkIndex(), linkObject);
                                compoundEdit.addEdit(((ShapeLink) linkObject).addLinkedId(doorsRecord, destObjects[i].getId()));
                                compoundEdit.addEdit(new LinkUndoCommand(doorsRecord, false, destObjects[i].getLinkType(), destObjects[i].getLinkIndex(), null, linkObject));
                                PasteLinkUtil.setSuppressed(true);
                            }
                            destObjects[i].setLinkedContent((SolidObjectEditor) null);
                            if (!(destObjects[i].getContent() instanceof PictureObject)) {
                                int contentId = destObjects[i].getContentId();
                                if (contentId > -1) {
                                    doorsRecord.setObject(48, contentId, null);
                                }
                                destObjects[i].setContent((SolidObjectEditor) null);
                            }
                        }
                    } else if (isShapeLink) {
                        ShapeLink shapeLink = (ShapeLink) linkObject;
                        DoorsDocument sourceDocument = PasteLinkUtil.loadDoor(shapeLink.getSourceName(), false);
                        if (sourceDocument != null) {
                            LinkHandler linkHandler = sourceDocument.getLinkManager().findRangeLink(shapeLink, false);
                            // When the source has no handler, the destination becomes unlinked,
                            // and non-type-0 destinations get a link image first.
                            if (linkHandler == null) {
                                if (destObjects[i].getObjectType() != 0) {
                                    PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), destObjects[i], (com.android.a.a.e.e) null, true);
                                }
                                destObjects[i].setLinkType(0);
                                destObjects[i].setLinkedContent((SolidObjectEditor) null);
                                destObjects[i].setObjectKind(0);
                            } else {
                                // With a handler, obtainLink reuses or creates a link for this
                                // destination, adding any reuse edit to compoundEdit.
                                ShapeLink newLink = this.obtainLink(doorsRecord, compoundEdit, linkHandler, destObjects[i].getId(), shapeLink.getLinkKind());
                                // A link without an entry id is built and registered only when the
                                // source manager does not hold it yet. When the manager already
                                // holds it, the destination keeps its old link type and index.
                                if (newLink.getEntryId() == 0) {
                                    if (!sourceDocument.getLinkManager().containsLink(linkHandler, newLink)) {
                                        Edit edit = this.buildLinkEdit(linkHandler, newLink);
                                        destObjects[i].setLinkType(79);
                                        destObjects[i].setLinkIndex(newLink.getLinkIndex());
                                        compoundEdit.addEdit(edit);
                                    }
                                } else {
                                    // A link that has an entry id takes the destination id, is
                                    // written to row 79, and becomes the destination's link.
                                    compoundEdit.addEdit(newLink.addLinkedId(doorsRecord, destObjects[i].getId()));
                                    doorsRecord.setObject(79, newLink.getLinkIndex(), newLink);
                                    destObjects[i].setLinkType(79);
                                    destObjects[i].setLinkIndex(newLink.getLinkIndex());
                                }
                                // Chart destinations copy data, style and view context from the
                                // source chart, then move to the next pair.
                                SolidObjectEditor content = destObjects[i].getContent();
                                Object source = linkHandler.getSource();
                                if (content instanceof ChartElement) {
                                    boolean isEditable = source instanceof EditableObject;
                                    if (isEditable || source instanceof ChartElement) {
                                        if (isEditable) {
                                            source = ((EditableObject) linkHandler.getSource()).getContent();
                                        }
                                        if (source instanceof ChartElement) {
                                            ChartElement chartElement = (ChartElement) content;
                                            ChartElement chartElement2 = (ChartElement) source;
                                            chartElement.setData(chartElement2.getData());
                                            chartElement.setStyle(chartElement2.getStyle());
                                            ChartContext chartContext = chartElement2.getView();
                                            chartElement.setView(chartContext);
                                            chartElement2.bindView(chartContext);
                                            // When this document differs from the clip's, the
                                            // chart is also held as linked content, and non-type-0
                                            // destinations get a link image.
                                            if (!this.document.getDocName().equals(clipItem.getTitle())) {
                                                destObjects[i].setLinkedContent(content);
                                                if (destObjects[i].getObjectType() != 0) {
                                                    PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), destObjects[i], (com.android.a.a.e.e) null, false);
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                }
                                // The handler placed on the old link here is looked up in this
                                // document's link manager, not the source document's.
                                if ((content == null || content.getContentType() != 11)
                                        && (destObjects[i].getLinkedContent() == null || destObjects[i].getLinkedContent().getContentType() != 11)) {
                                    shapeLink.setLinkHandler(this.document.getLinkManager().findRangeLink(shapeLink, false));
                                }
                            }
                        } else {
                            // The source cannot be loaded: a new ShapeLink with the old entry type
                            // and state Integer.MIN_VALUE takes the destination id. The
                            // destination's linked content is cleared, and its content too unless
                            // it is a picture or a chart object. This document then releases the
                            // old source name into the compound edit.
                            ShapeLink newLink = new ShapeLink(doorsRecord.getParent(), destObjects[i].getId(), shapeLink.getLinkKind());
                            compoundEdit.addEdit(newLink.addLinkedId(doorsRecord, destObjects[i].getId()));
                            PasteLinkUtil.setSuppressed(PasteLinkUtil.isSuppressed());
                            newLink.setEntryType(shapeLink.getEntryType());
                            newLink.setState(Integer.MIN_VALUE);
                            destObjects[i].setLinkedContent((SolidObjectEditor) null);
                            if (!(destObjects[i].getContent() instanceof PictureObject) && !(destObjects[i].getContent() instanceof ChartObject)) {
                                destObjects[i].setContent((SolidObjectEditor) null);
                            }
                            this.document.getLinkManager().releaseSource(compoundEdit, shapeLink.getSourceName());
                        }
                    }
                } else {
                    // The link is not kept: the destination becomes a static picture and loses its
                    // link type, linked content and kind.
                    SolidObjectEditor content = destObjects[i].getContent();
                    LinkHandler linkHandler;
                    if (isShapeLink) {
                        linkHandler = this.document.getLinkManager().findRangeLink((ShapeLink) linkObject, false);
                    } else {
                        linkHandler = null;
                    }
                    // A resolved handler supplies its source chart as the content to render.
                    // Without a handler, a chart destination is first held as linked content.
                    if (linkHandler != null) {
                        Object source = linkHandler.getSource();
                        if (content instanceof ChartElement) {
                            boolean isEditable = source instanceof EditableObject;
                            if (isEditable || source instanceof ChartElement) {
                                if (isEditable) {
                                    EditableObject sourceObject = (EditableObject) source;
                                    if (sourceObject.getContent() instanceof ChartElement) {
                                        source = sourceObject.getContent();
                                    }
                                }
                                if (source instanceof ChartElement) {
                                    content = (SolidObjectEditor) source;
                                }
                            }
                        }
                    } else if (content instanceof ChartElement) {
                        destObjects[i].setLinkedContent(content);
                    }
                    // Only destinations of a type other than 0 get the rendered image applied.
                    if (destObjects[i].getObjectType() != 0) {
                        PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), destObjects[i], PasteLinkUtil.renderToImage(MainTool.getCanvas(), destObjects[i], content, false), true);
                    }
                    destObjects[i].setLinkType(0);
                    destObjects[i].setLinkedContent((SolidObjectEditor) null);
                    destObjects[i].setObjectKind(0);
                }
            } else if ((doorsRecord.resolveStyleId() != 2 && doorsRecord.resolveStyleId() != 1 || srcObjects[i].getObjectType() != 3) && srcObjects[i].getObjectType() == 3
                    && (doorsRecord.resolveStyleId() != 0 && doorsRecord.resolveStyleId() != 23 || LayoutContext.getCurrent() != null)) {
                // The original shape is found by id in the clip's document. If the top group of
                // that shape is no longer in that document, the source counts as missing.
                EditableObject sourceObject = PasteLinkUtil.findObjectInDoor(clipItem.getTitle(), clipItem.getRevision(), srcObjects[i].getId());
                EditableObject topAncestor = ShapeUtils.getTopAncestor(sourceObject);
                // 源对象的顶层组合已不在源文档中
                boolean ancestorMissing = topAncestor != null && PasteLinkUtil.findObjectInDoor(clipItem.getTitle(), clipItem.getRevision(), topAncestor.getId()) == null;
                EditableObject currentObject = PasteLinkUtil.getCurrentObject();
                // Besides a found source with an intact group, the clip revision's category must
                // not be 23 or 24, and the sheet, current object and style checks above apply
                // again.
                int category = CellRangeUtils.findCategory(clipItem.getRevision());
                if (sourceObject != null && category != 23 && category != 24 && !ancestorMissing && doorsRecord.getParent().getSheetIndex() != 265537
                        && (currentObject == null || currentObject.getObjectType() != 10 && currentObject.getObjectType() != 23) && doorsRecord.resolveStyleId() != 3) {
                    // The destination becomes kind 14 with fill turned off. obtainEndpoint pairs a
                    // ShapeLinkAction on the source with a ShapeLink on the destination, and
                    // obtainLink records it.
                    destObjects[i].setObjectKind(14);
                    destObjects[i].setFillAttr(FillAttrKit.setFillFlag(destObjects[i].getAttributes(), destObjects[i].getTypeCodeB(), destObjects[i].getFillAttr(), false));
                    ShapeLinkAction endpoint = this.obtainEndpoint(sourceObject.getRecord(), sourceObject.getId(), sourceObject.getObjectType());
                    ShapeLink shapeLink = this.obtainLink(doorsRecord, compoundEdit, endpoint, destObjects[i].getId(), endpoint.getLinkKind());
                    SolidObjectEditor content = sourceObject.getContent();
                    // A chart source is copied and bound to the same view context. In the same
                    // document the copy is plain content; otherwise it is linked content, with a
                    // link image for non-type-0 destinations.
                    if (content instanceof ChartElement) {
                        ChartElement chartElement = (ChartElement) content;
                        ChartElement chartCopy = chartElement.copyElement();
                        ChartContext chartContext = chartCopy.getView();
                        chartCopy.setView(chartContext);
                        chartElement.bindView(chartContext);
                        if (doorsRecord.getDocument().getDocName().equals(endpoint.getSourceName())) {
                            destObjects[i].setContent((SolidObjectEditor) chartCopy);
                        } else {
                            destObjects[i].setLinkedContent((SolidObjectEditor) chartCopy);
                            if (destObjects[i].getObjectType() != 0) {
                                PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), destObjects[i], (com.android.a.a.e.e) null, false);
                            }
                        }
                    }
                    // sourceObject is passed on, so attachLinkToShape marks the original shape
                    // with type 80 and the handler's index.
                    compoundEdit.addEdit(this.attachLinkToShape(doorsRecord, endpoint, shapeLink, sourceObject, destObjects[i]));
                } else if (destObjects[i].getObjectType() != 0) {
                    Canvas canvas;
                    EditableObject target;
                    com.android.a.a.e.e image;
                    if (sourceObject != null) {
                        canvas = MainTool.getCanvas();
                        target = destObjects[i];
                        image = PasteLinkUtil.renderToImage(MainTool.getCanvas(), sourceObject, (SolidObjectEditor) null, false);
                        PasteLinkUtil.applyLinkImage(canvas, target, image, true);
                    } else if (srcObjects[i] == null) {
                        PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), destObjects[i], (com.android.a.a.e.e) null, true);
                    } else {
                        canvas = MainTool.getCanvas();
                        target = destObjects[i];
                        image = PasteLinkUtil.renderToImage(MainTool.getCanvas(), srcObjects[i], (SolidObjectEditor) null, false);
                        PasteLinkUtil.applyLinkImage(canvas, target, image, true);
                    }
                    destObjects[i].fireChange(doorsRecord.getDocument().getId(), doorsRecord, 49, destObjects[i].getOwnerId(), false, -1);
                }
            }
        }
        // applyLinkShapes runs once over the whole destination array after the loop, and its edit
        // is the last one added.
        compoundEdit.addEdit(PasteLinkUtil.applyLinkShapes(destObjects));
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Looks in row 80 of the main record for a ShapeLinkAction matching the sheet index, object id
     * n and type n2, and stores the slot index on it when found. Otherwise it returns a new action
     * for them that has not been stored in row 80.
     */
    public ShapeLinkAction obtainEndpoint(DoorsRecord doorsRecord, int n, int n2) {
        DoorsRecord mainRecord = doorsRecord.getMainRecord();
        int n3 = mainRecord.rowLength(80);
        int i2 = 0;
        while (i2 < n3) {
            Object object = mainRecord.getObject(80, i2);
            if (object instanceof ShapeLinkAction) {
                ShapeLinkAction action = (ShapeLinkAction) object;
                if (action.matches(mainRecord.getParent().getSheetIndex(), n, n2)) {
                    action.setLinkIndex(i2);
                    return action;
                }
            }
            ++i2;
        }
        return new ShapeLinkAction(mainRecord, n, n2);
    }

    /**
     * Clearing linkShape also affects every other instance, because the field is static.
     */
    public void reset() {
        this.document = null;
        linkShape = null;
    }

    /** Lets go of the document when it closes; unlike reset, the shared linkShape is kept. */
    public void dispose() {
        this.document = null;
    }

    /**
     * Returns without changes when a document is set and the clipboard came from the system.
     * Otherwise, when this object is the clip's source or target, the clip is marked unlinked and
     * the skip flag is cleared.
     */
    public void clearClipIfCopied(EditableObject chartElement) {
        if (this.document != null && ClipBoard.isFromSystem()) {
            return;
        }
        ClipItem clipItem = ClipBoard.getClip();
        if (clipItem != null && (chartElement.equals(clipItem.getSourceObject()) || chartElement.equals(clipItem.getTargetObject()))) {
            clipItem.setLinked(false);
            PasteLinkUtil.setSkipFlag(false);
        }
    }

    /**
     * After a copy, puts each linked destination's DocLink into the clip document's record for the
     * same sheet index, and gives the destination a handler resolved from the link's source
     * document. Does nothing without a clip document or source array, with an empty destination
     * array, or when LinkOptions reports the link as visible.
     */
    public void relinkShapes(ClipItem clipItem, DoorsRecord doorsRecord, EditableObject[] srcObjects, EditableObject[] destObjects) {
        if (clipItem == null || clipItem.getDocument() == null || srcObjects == null) {
            return;
        }

        if (destObjects != null && destObjects.length >= 1 && !LinkOptions.isLinkVisible()) {
            // Only at depth 0, for a single destination whose source is WordArt, is that source
            // set as the clip's source object and the clip marked linked.
            if (this.depth == 0 && destObjects.length == 1 && PasteLinkUtil.isWordArtObject(srcObjects[0])) {
                clipItem.setSourceObject(srcObjects[0]);
                clipItem.setLinked(true);
            }
            DoorsRecord clipRecord = clipItem.getDocument().getRecord(doorsRecord.getParent().getSheetIndex());
            for (int i = 0; i < destObjects.length; i++) {
                if (destObjects[i] != null) {
                    EditableObject destObj = destObjects[i];
                    if (destObj.isGroup()) {
                        EditableObject[] children = destObj.getChildren();
                        if (children != null && children.length > 0) {
                            // depth rises only during recursion into group children, so nested
                            // calls never take the single-WordArt step.
                            this.depth++;
                            this.relinkShapes(clipItem, doorsRecord, srcObjects[i].getChildren(), children);
                            this.depth--;
                        }
                    }
                    // A group is still checked for its own type-79 link after its children are
                    // done.
                    if (destObj.getLinkType() == 79) {
                        Object obj = doorsRecord.getObject(79, destObj.getLinkIndex());
                        if (obj instanceof DocLink) {
                            DocLink key = (DocLink) obj;
                            clipRecord.setObject(79, destObj.getLinkIndex(), key);
                            String wpPath = key.getSourceName();
                            DoorsDocument doc = PasteLinkUtil.loadDoor(wpPath, false);
                            if (doc != null) {
                                LinkHandler hander = doc.getLinkManager().findRangeLink(key, false);
                                // When the source document cannot be loaded, the destination keeps
                                // its previous handler.
                                destObj.setLinkHandler(hander);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 验证当前链接对象是否为有效链接。
     */
    public boolean validateLink(DoorsRecord doorsRecord, EditableObject object) {
        // The object's link index is stored on the DocLink, so later calls use the same slot.
        int n = object.getLinkIndex();
        Object object2 = doorsRecord.getObject(79, n);
        if (object2 instanceof DocLink) {
            DocLink docLink = (DocLink) object2;
            docLink.setLinkIndex(object.getLinkIndex());
            String title = docLink.getSourceName();
            // The registry lookup is made before loading, so the code can later tell whether this
            // call opened the source document.
            DoorsDocument registered = DocumentRegistry.findBinder(title);
            DoorsDocument doorsDocument = PasteLinkUtil.loadDoor(title, true);
            if (doorsDocument != null) {
                // A failed check is accepted for a ShapeLink whose linked content, or content, is
                // a sheet viewport: the viewport is refreshed and true is returned.
                if (!doorsDocument.getLinkManager().validateLink(docLink, false)) {
                    if (object2 instanceof ShapeLink) {
                        SolidObjectEditor content;
                        if (object.getLinkedContent() instanceof SheetViewport) {
                            content = object.getLinkedContent();
                            ((SheetViewport) content).refresh();
                            return true;
                        }
                        if (object.getContent() instanceof SheetViewport) {
                            content = object.getContent();
                            ((SheetViewport) content).refresh();
                            return true;
                        }
                    }
                    // A source document that this call opened, and that is not the current
                    // document, is closed again before w10507 is shown.
                    if (this.document != doorsDocument && registered == null) {
                        DocumentRegistry.closeBinder(doorsDocument);
                    }
                    MessageDialog.showOnUiThread("w10507");
                    return false;
                }
                return true;
            }
            // A source that cannot be loaded shows w10685 with its name. A slot without a DocLink
            // shows w10507. Both cases return false.
            MessageDialog.showOnUiThread("w10685", title, "");
        } else {
            MessageDialog.showOnUiThread("w10507");
        }
        return false;
    }

    /**
     * Gathers the link edits for one object: first its sub-objects through updateShapeLinks, then
     * the link in its own slot, then a link shape for content of type 7. Returns null for null
     * arguments, or when LinkOptions reports the link as visible.
     */
    public Edit collectLinkEdit(DoorsRecord doorsRecord, EditableObject chartElement) {
        if (doorsRecord == null || chartElement == null) {
            return null;
        }
        if (LinkOptions.isLinkVisible()) {
            return null;
        }
        // The clipboard's link to this object is dropped first, whatever happens to the edits.
        this.clearClipIfCopied(chartElement);
        CompoundEdit compoundEdit = new CompoundEdit();
        try {
            if (chartElement.isComposite() || chartElement.hasSubObjects()) {
                EditableObject[] subObjects = chartElement.getSubObjects();
                if (subObjects != null) {
                    Vector<EditableObject> vector = new Vector<EditableObject>(subObjects.length);
                    // Composite objects pass every sub-object on; other objects with sub-objects
                    // skip index 0. With 3 sub-objects that gives indices 0 to 2, or 1 to 2.
                    int n = chartElement.isComposite() ? 0 : 1;
                    while (n < subObjects.length) {
                        vector.add(subObjects[n]);
                        ++n;
                    }
                    compoundEdit.addEdit(this.updateShapeLinks(doorsRecord, vector));
                }
            }
            // The slot is read with the object's own link type and index, so both type-79 and
            // type-80 links are found.
            Object object = doorsRecord.getObject(chartElement.getLinkType(), chartElement.getLinkIndex());
            if (object instanceof LinkHandler) {
                LinkHandler linkHandler = (LinkHandler) object;
                // A ShapeLinkAction is cleared and released only when its index equals this
                // object's id, so an action belonging to another shape is left alone.
                if (linkHandler instanceof ShapeLinkAction && ((ShapeLinkAction) linkHandler).getIndex() == chartElement.getId()) {
                    compoundEdit.addEdit(this.document.getLinkManager().clearRangeLink(linkHandler));
                    Edit edit = linkHandler.release();
                    compoundEdit.addEdit(edit);
                }
            } else if (object instanceof DocLink) {
                // A DocLink is given the object id through resolveModel, and its edit is kept.
                Edit edit = ((DocLink) object).resolveModel(Integer.valueOf(chartElement.getId()));
                compoundEdit.addEdit(edit);
            }
            // A link shape is added for non-embedded objects with content type 7, except when the
            // style id is 1 and the object has no top group.
            if ((doorsRecord.resolveStyleId() != 1 || ShapeUtils2.findTopGroup(chartElement) != null)
                    && chartElement.getContent() != null && chartElement.getContent().getContentType() == 7
                    && !chartElement.isEmbedded()) {
                compoundEdit.addEdit(this.createLinkShape(doorsRecord, chartElement));
            }
        } catch (Exception exception) {
            // 清理链接失败时保留已收集的编辑
        }
        compoundEdit.end();
        return compoundEdit;
    }
}
