package emo.wp.funcs.wpshape;

import emo.commonkit.AttributeLibUtil;
import emo.commonkit.media.PlayableMedia;
import app.doors.CellRangeUtils;
import app.doors.SheetPartModel;
import emo.doors.undo.Edit;
import emo.api.content.ContentHolder;
import emo.editor.control.ActionHandler;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.editor.doc.text.FontController;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.GroupShape;
import emo.graphics.objects.ObjectPasteUtil;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import emo.graphics.shape.ObjectLinker;
import app.shape.edit.ShapeFlags;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.style2.ColorScheme;
import emo.style2.ElementList;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.PasteController;
import app.wp.control.SelectionUtils;
import app.wp.control.TextObject;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.layout.ParaView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * Handles pasting copied shapes into a word-processing view. pasteNum and tempdeltaX carry the
 * paste offset from one paste to the next until revertPasteNum clears them.
 */
public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator {
    /**
     * Count of successive pastes. Each paste shifts its shapes by pasteNum * 10 on both axes, so
     * repeated pastes do not stack exactly.
     */
    int pasteNum;
    /**
     * Fixed offset used once a pasted shape's corner lands inside the paragraph view; 0 means it
     * is not set yet.
     */
    int tempdeltaX;

    /** Paste copied shape
     * @param patternDetails The copied shape item
     */
    private void pasteShapeOfSelected(Document2 doc,
                                      ClipItem patternDetails,
                                      long pos, SheetNode ds, boolean selAfterPaste) {
        // With no ranges nothing is pasted, no undo edit is fired and pasteNum stays unchanged.
        int[][] sr = ds.getRanges2();
        if (sr == null) {
            return;
        }
        // cnt1 indexes the text contents of the copy context, one per text object in paste order;
        // cnt2 is passed through convertPGSolidObject.
        int cnt = sr.length, cnt1 = 0, cnt2 = 0;
        EditableObject objs[] = new EditableObject[cnt],
                originalShape[] = new EditableObject[sr.length];

        if (!selAfterPaste && !view.isEditing()) {
            deSelectAll();
        } else {
            EditableObject entryObj = getView().getEditObject();
            CanvasLayout.prepareCanvas(view, getCurrentCanvas());
            if (entryObj != null) {
                entryObj.refresh(view, true);
            }
        }

        Edit fontUndo = null;

        // The paste-number edit is fired before pasteNum is incremented below.
        if (doc.getUndoFlag()) {
            final PasteNumberEdit eventObj = new PasteNumberEdit(this);
            doc.fireUndoableEditUpdate(eventObj);
        }

        pasteNum++;
        // Example: the third paste since the last reset gives pasteNum 3, so delValue is 30.
        int delValue = this.pasteNum * 10;

        long anchor = WpTextUtils.getPositionFlag(pos);
        // these position flags force the pasted shapes to be laid out inline
        boolean isAnchor = false;
        if (!selAfterPaste && (anchor == 4611686018427387904L || anchor == 3458764513820540928L
                || anchor == 5764607523034234880L)) {
            isAnchor = true;
        }
        // Clipboard use state 1 forces inline layout even when selecting after paste.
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

        boolean zAdaptive = (patternDetails.isAdaptive());

        final boolean hasShapeObjs = tedFrame instanceof EWord && ((EWord) tedFrame).isCollectMode();
        for (int k = 0; sr != null && k < sr.length; k++) {
            // Each range row holds startRow at index 0, endRow at 2, startCel at 3 and endCel at
            // 4; index 1 is not read here.
            int startRow = sr[k][0], endRow = sr[k][2], startCel = sr[k][3], endCel = sr[k][4];
            SheetPartModel srcSheetModel = ds.getDocMap().getSheetModel(endRow);
            originalShape[k] = (EditableObject) ds.getObject(endRow,
                    startRow, startCel, endCel);
            // This return comes after pasteNum was incremented and the undo edit was fired.
            if (sr.length == 1 && originalShape[k] == null) {
                return;
            }

            // The temp table is keyed by endCel and holds a saved paste point as {x, y}.
            if (objNumbers != null) {
                double[] oldPy = (double[]) objNumbers.get(endCel);
                if (oldPy != null) {
                    originalShape[k].setPastePoint(new com.android.a.a.d.n.a(oldPy[0], oldPy[1]));
                }
            }

            // For presentation content the source color scheme is applied. Each group child also
            // gets its own copy of its shape attribute.
            if (contentType == 2) {
                ColorScheme cs = (ColorScheme) ds.getObject(endRow, startRow, 36,
                        ((ElementList) patternDetails.getElementList()).getLayer());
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
            int shapeType = originalShape[k].getShapeType();

            // Type 21 clears the selection and turns off select-after-paste for every later range
            // and for the final selection step.
            if (shapeType == 21) {
                deSelectAll();
                selAfterPaste = false;
            }
            boolean self = false;

            int sid = -1;
            // Only types 3, 14 and 9 are converted. A group is rebuilt in the aux sheet only if at
            // least one child needs converting. Its other children are copied and get new sheet
            // ids. self marks that the object already exists in the aux sheet.
            if (patternDetails != null && patternDetails.needConvert()) {
                if (shapeType == 3
                        || shapeType == 14
                        || shapeType == 9) {
                    objs[k] = AutoShapeDefaults.convert(this, doc.getAuxSheet(),
                            originalShape[k], patternDetails.getConvertType());
                    sid = doc.getAuxSheet().addObject(49, objs[k]);
                    self = true;

                } else if (originalShape[k].isGroup() && originalShape[k] instanceof GroupShape) {
                    boolean needSy = false;
                    EditableObject[] children = ((GroupShape) originalShape[k]).getChildren();
                    for (int iTmp = 0; iTmp < children.length; iTmp++) {
                        if (children[iTmp].getShapeType() == 3 || children[iTmp].getShapeType() == 14
                                || children[iTmp].getShapeType() == 9) {
                            needSy = true;
                            break;
                        }
                    }

                    if (needSy) {
                        GroupShape ax = new GroupShape(doc.getAuxSheet(), children.length);
                        EditableObject[] childAxes = new EditableObject[children.length];
                        for (int i = 0; i < children.length; i++) {
                            if (children[i].getShapeType() != 3
                                    && children[i].getShapeType() != 14
                                    && children[i].getShapeType() != 9) {
                                childAxes[i] = (EditableObject) children[i].copyTo(srcSheetModel,
                                        doc.getAuxSheet(), 0x20000000, false);
                                int childId = doc.getAuxSheet().addObject(49,
                                        childAxes[i]);
                                // Modify the id
                                childAxes[i].setSheetId(childId);
                            } else {
                                EditableObject obj = AutoShapeDefaults.convert(this, doc.getAuxSheet(), children[i], patternDetails.getConvertType());
                                obj.setSheetId(doc.getAuxSheet().addObject(49, obj));
                                childAxes[i] = obj;
                            }
                        }

                        ax.setChildren(childAxes, 0);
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

            // Otherwise the source object is copied into the aux sheet, and the returned id
            // identifies the copy.
            if (!self) {
                // Modify the id
                sid = CellRangeUtils.moveCellRef(srcSheetModel, startCel, endCel,
                        doc.getAuxSheet(), 49, sid,
                        0x20000000);
                objs[k] = (EditableObject) doc.getAuxSheet().getObject(
                        49, sid);

                // An adaptive clip item turns anchor mode 0 into 1, but only on this copy path,
                // not for converted shapes.
                if (zAdaptive && objs[k].getAnchorMode() == 0) {
                    objs[k].setAnchorMode((byte) 1);
                }

                // Media shapes in presentation content are shrunk to 16 x 16.
                if (contentType == 2 && shapeType == 6
                        && ((PlayableMedia) objs[k].getSolidObject()) != null) {
                    objs[k].setSize(16.0F, 16.0F);
                }
            }

            objs[k].initPasted();
            SolidObjectEditor solidObject = objs[k].getSolidObject();
            if (solidObject != null && solidObject instanceof ActionHandler) {
                ((ActionHandler) solidObject).attach(this);
            }

            objs[k].setSheetId(sid);
            int anchorType = ControlUtil.getAnchorType(pos);
            com.android.a.a.d.n pt = objs[k].getSavedLocation();
            int objNumb = objs[k].getPositionMode();
            boolean isAutoPosition = pt == null && objNumb == 1;
            // The paste offset is recomputed from the shape's own location only for
            // word-processing content with anchor type 0. The shape must not be selected after
            // paste, auto-positioned (no saved location and position mode 1) or inline, and view
            // mode must not be 6.
            if (contentType == 0 && anchorType == 0L && !selAfterPaste && !isAutoPosition
                    && objs[k].getLayoutType() != 6
                    && emo.simpletext.control.ContentTypeUtil.getViewMode(doc) != 6) {
                float zoomFactorX = tedFrame.getZoom();
                com.android.a.a.d.n p2g = getView().getViewLocation();
                com.android.a.a.ac point2Source = new com.android.a.a.ac();
                point2Source.a(objs[k].getLeft(), objs[k].getTop());
                // If neither the shape nor the view location is on the page of pos, the view
                // location moves to the paragraph leaf at pos.
                if (!WPShapeUtil.isInSamePage(tedFrame, pos, point2Source)) {
                    com.android.a.a.ac point2Target = new com.android.a.a.ac();
                    point2Target.a(p2g.a(), p2g.b());
                    if (!WPShapeUtil.isInSamePage(tedFrame, pos, point2Target)) {
                        ParagraphView wpview = ViewUtil.getLeafAt(tedFrame, pos, false);
                        if (wpview != null) {
                            p2g.a(wpview.getX(), wpview.getY());
                        }
                    }
                }

                // Root view type 47 in page mode: a view location off the page of pos is replaced
                // by the leaf's coordinates scaled by zoom.
                if (ViewUtil.getRootViewType(tedFrame, 0) == 47 && ControlUtil.isPageMode(tedFrame)) {
                    ParagraphView wpview = ViewUtil.getLeafAt(tedFrame, pos,
                            false);
                    if (!WPShapeUtil.isInSamePage(tedFrame, pos, p2g)
                            && wpview != null) {
                        p2g = new com.android.a.a.d.n.b();
                        p2g.a(wpview.getX() * tedFrame.getZoom(), wpview.getY()
                                * tedFrame.getZoom());
                    }

                    com.android.a.a.d.n originMp = new com.android.a.a.d.n.b();
                    // Bottom-right corner of the shifted shape, with the view location divided by
                    // zoom. Example: zoom 2 and view x 200 add 100.
                    originMp.a((double) objs[k].getLeft() + objs[k].getWidth() + delValue
                                    + (float) p2g.a() / zoomFactorX,
                            (double) objs[k].getTop() + objs[k].getHeight() + delValue
                                    + (float) p2g.b() / zoomFactorX);
                    // When that corner falls inside the leaf, the offset is frozen at the first
                    // such delValue minus 10. Example: delValue 30 stores 20, which later pastes
                    // reuse until reset.
                    if (ViewUtil.contains(wpview, originMp)) {
                        if (tempdeltaX == 0) {
                            tempdeltaX = delValue - 10;
                        }
                        int leftOffset = tempdeltaX;
                        delValue = leftOffset;
                    }
                }
                // In collect mode the caller's pos is kept.
                if (!hasShapeObjs) {
                    pos = ViewUtil.locateOffset(tedFrame,
                            objs[k].getLeft() + delValue + (float) p2g.a() / zoomFactorX,
                            objs[k].getTop() + delValue + (float) p2g.b() / zoomFactorX);
                }
                // A negative offset is clamped to the document start.
                if (pos < 0L) {
                    pos = 0L;
                }
            }

            objs[k].setPositionID(doc.createPosition(pos, true));
            objs[k].setOldOffset(pos);

            // Inline shapes (layout 6) and type 28 are not shifted by the paste offset.
            if (objs[k].getLayoutType() != 6 && objs[k].getShapeType() != 28) {
                objs[k].offsetBounds(delValue, delValue,
                        delValue,
                        delValue, 0);
            }
            // Anchor type 5 copies the line attribute before the shape is made inline.
            if (isAnchor) {
                if (ControlUtil.getAnchorType(pos) == 5) {
                    if (WPShapeUtil.needDeleteLineAttLib(objs[k])) {
                        objs[k].setLineAttrIndex(objs[k].getAttributeLib().copyAttribute(objs[k].getAttributes(),
                                objs[k].getLineAttrIndex(), objs[k].getLineAttrType(), false));
                    }
                }
                (objs[k]).setLayoutType((byte) 6);
            } else {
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
            // View mode 6 forces inline layout over any choice made above.
            if (emo.simpletext.control.ContentTypeUtil.getViewMode(doc) == 6) {
                objs[k].setLayoutType((byte) 6);
            }

            if (contentType == 2) {
                cnt2 = convertPGSolidObject(doc, objs[k], cnt2, ds);
            } else {
                // Group children get fresh ids registered with the model. Text contents are pasted
                // in order, so cnt1 must advance once per text object. Text outside
                // word-processing content is made non-editable.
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
                        if (contentType != 0) {
                            emo.simpletext.control.ContentTypeUtil.setEditable(to, false);
                            emo.simpletext.control.ContentTypeUtil.attachShape(childs[t], this);
                        }
                        cnt1++;
                    }
                    childs[t].setStatus(1);
                    childs[t].setFlags(0);
                }

            }
        }

        // Centering uses the delValue left by the last range.
        if (contentType != 0) {
            setObjectToCenter(objs, delValue);
        } else {
            setObjectToCenterForWP(objs, delValue);
        }

        boolean shouldMoveBack = false;
        if (selAfterPaste) {
            // A single inline picture-like shape is not selected here and goes through the add
            // path below.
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
            SelectionUtils.relinkFrames(originalShape, objs);
            this.fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        }
        FontController fontController = tedFrame.getTextObject();
        // Objects are added to the model only on this path. When a selection edit was created,
        // they are not added here.
        if (!shouldMoveBack) {
            for (int ii = 0; ii < cnt; ii++) {
                int type = objs[ii].getShapeType();
                if (objs[ii].getLayoutType() != 6 && !isAnchor) {
                    ParaView pv = ViewUtil.findViewAt(tedFrame, pos, false);
                    if (pv != null) {
                        pos = pv.getStartOffset(doc);
                    }
                }
                // pos is adjusted per object, but only its last value reaches addObjectForPaste.
                pos = WPShapeUtil.adjustShapeOffset1(doc, pos);
                // Types 24, 8 and 2 are not auto-fitted.
                if (fontController != null && type != 24 && type != 8 && objs[ii].getShapeType() != 2) {
                    doc.fireUndoableEditUpdate(autoFit(objs[ii], fontController, objs[ii].getWidth(),
                            objs[ii].getHeight(), false));
                }
                if (objs[ii].getLayoutType() == 6) {
                    objs[ii].refresh(view, false);
                }
                if (type == 18) {
                    ObjectPasteUtil.finishPaste(this, objs[ii]);
                }
            }
            int firstType = objs[0].getShapeType();
            // An auto caption is only inserted for a single inline shape, with the key chosen by
            // its type.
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
            Edit addEdit = ((WPShapeModel) getModel()).addObjectForPaste(objs, pos);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(addEdit);
            }
            if (objs[0].getLayoutType() == 6) {
                // Example: 3 shapes pasted at offset 100 set the last paste offset to 103.
                PasteController.lastPaste.setOffset(pos + cnt);
            }
            SelectionUtils.relinkFrames(originalShape, objs);
            fireStateChangeEvent2(ShapeSelectionEvent.obtain(getView(), objs, false), false);
        }

        // Links are remapped only after every copy exists, so originals and copies line up by
        // index.
        ObjectLinker.relink(originalShape, objs);
        Edit edits = doc.getSysSheet().getLibrary().getPasteHandler()
                .pasteLinks(patternDetails, originalShape, objs, doc.getAuxSheet());

        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(edits);
        }

    }

    /**
     * Pastes the copied text with index iName into the text object's range. A missing or
     * out-of-range entry leaves the text empty.
     */
    private void pasteTextObject(Document2 doc, TextObject tobj,
                                 EditableObject eo, CopyContext cb, int iName) {

        ComposeElement range = tobj.getRangeForPaste(eo);
        tobj.setEditorType(13);
        ContentHolder[] contentObj = (ContentHolder[]) cb.getContents();
        if (contentObj != null && iName < contentObj.length) {
            if (contentObj[iName] != null) {
                ((WPDocument) doc).paste(contentObj[iName], range);
            }
        }
    }

    /**
     * Clears both offsets, so the next paste starts at an offset of 10 again.
     */
    private void revertPasteNum() {
        tempdeltaX = 0;
        this.pasteNum = 0;
        CanvasLayout.resetPasteCount();
    }

}
