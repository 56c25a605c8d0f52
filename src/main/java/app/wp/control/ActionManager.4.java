package app.wp.control;

import emo.base.mark.PositionMarker;
import emo.commonkit.ShapeUtils2;
import emo.doors.settings.AppSettings;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.api.text.model.Caret;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import app.shape.edit.AnchorTool;
import app.shape.edit.CanvasLayout;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.formField.FormFieldUtility;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.Balloon;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.RevisionLayoutHelper;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

/**
 * 编辑动作管理器
 */
public class ActionManager extends WordControlAdapter {

    private boolean isNeedUpdateForDelete;

    /**
     * This handles three kinds of delete: the selected shapes, a single forward delete when
     * selectRanges is null, or a list of ranges. isSetUndoFlag fires the CLEAR undo notification.
     * isFuncDeal skips shape deletion and the caret work after a range delete.
     */
    protected void delete(STWord comp, long[] selectRanges, boolean isSetUndoFlag, boolean isFuncDeal, boolean isCombineNote) {
        isNeedUpdateForDelete = true;
        WPDocument doc = (WPDocument) comp.getDocument();
        EditableObject[] sels = ((WPShapeMediator) comp.getMediator()).getSelectedObjects();
        // delete the selected shapes
        if (!isFuncDeal && FUtilities.existHandler(2, doc) && comp.getMediator() != null && sels != null) {
            if (AnchorTool.isAnchorActive()) {
                AnchorTool.applyAnchorDelete(true);
                return;
            }
            ViewController wpsvc = ((WPShapeMediator) comp.getMediator()).getView();
            // The offset is taken from the selection so the caret can land where the shapes were.
            long startPosition = Layout2.computeSelectionOffset(doc, sels);
            // These facts are read from sels[0] and the document before deleteSelectObjects
            // changes them.
            boolean isForIntb = TableHelper.isEditableObject(sels[0]);
            boolean isInComment = WPShapeUtil.isInComment(doc, startPosition);
            boolean isBlockShape = sels[0].getLayoutType() == 6;
            if (!wpsvc.isEditing() || isForIntb) {
                comp.stopViewEvent();
                // the linked text box that gets the edit after the deletion
                EditableObject chainObj = null;
                // Only a single selected shape with attached content hands the edit on to a linked
                // box: its head object when it is a chain head, otherwise its tail object.
                if (sels.length == 1 && ShapeUtils2.hasAttachedContent(sels[0])) {
                    chainObj = TableHelper.isChainHead(sels[0]) ? sels[0].getHeadObject() : sels[0].getTailObject();
                }
                // The caret is placed only for shapes outside a canvas. Starting to edit a linked
                // box turns this off as well.
                boolean isPaint = CanvasLayout.findOwningCanvas(sels[0]) == null;
                boolean isRevision = ContentTypeUtil.isRevisionAt(comp, startPosition);
                Edit uEdit = ((WPShapeMediator) comp.getMediator()).deleteSelectObjects(doc.getDeleteContext());
                // The offset is recomputed after the deletion, and the caret moves below use this
                // new value.
                startPosition = Layout2.computeSelectionOffset(doc, sels);
                if (isForIntb || doc.isTrackRevisions() || isRevision) {
                    EditableObject comment = TableHelper.findObjectAt(doc, WPShapeUtil.getShapeOffset(doc, sels[0]));
                    if (comment != null) {
                        comment.bindView(wpsvc, true);
                        ((WPShapeMediator) comp.getMediator()).synchronizeState(comment);
                    }
                    // Updating is switched off so that the moves and the unextend produce a single
                    // caret update.
                    comp.getCaret().setUpdating(false);
                    comp.getCaret().moveTo(startPosition, false);
                    comp.getCaret().setExtended(false);
                    comp.getCaret().setUpdating(true);
                }
                // The undo edit is fired after the caret has been placed for revisions or tables.
                doc.fireUndoableEditUpdate(uEdit);
                if (chainObj != null) {
                    ((WPShapeMediator) comp.getMediator()).select(chainObj, true, false);
                    // The update flag is on only around beginEdit and is reset right after it.
                    ContentTypeUtil.setUpdateFlag(true);
                    SolidObjectEditor editor = chainObj.getEditor();
                    if (editor instanceof TextObject) {
                        TextObject targetEditor = (TextObject) editor;
                        if (targetEditor.getView() != null) {
                            // The target editor's view is detached before beginEdit gives it the
                            // linked box.
                            targetEditor.getView().setParent(null);
                        }
                    }
                    ((WPShapeMediator) comp.getMediator()).getView().beginEdit(chainObj, true);
                    ContentTypeUtil.setUpdateFlag(false);
                    isPaint = false;
                }
                if ((!isForIntb || !doc.isTrackRevisions() || isRevision || isInComment) && isPaint) {
                    // A block shape deleted under tracking, outside a revision and not at a
                    // trailing position, puts the caret one past startPosition.
                    if (isBlockShape && doc.isTrackRevisions() && !isRevision && !ContentTypeUtil.isTrailingAt(doc, startPosition)) {
                        comp.getCaret().setUpdating(false);
                        comp.getCaret().moveTo(startPosition + 1L, false);
                        comp.getCaret().setUpdating(true);
                    } else {
                        comp.getCaret().setStart(startPosition);
                        WordProcessor.setOtherWordDot(comp, startPosition);
                    }
                }
                if (isSetUndoFlag) {
                    comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                }
                return;
            }
            // While a shape is being edited outside a table, the edited object's view is rebound
            // and the text delete below runs instead.
            wpsvc.getEditObject().bindView(wpsvc, true);
        }
        comp.stopViewEvent();
        long start;
        long end;
        if (selectRanges != null && selectRanges.length >= 4) {
            start = Math.min(selectRanges[2], selectRanges[3]);
            end = Math.min(selectRanges[2], selectRanges[3]);
        } else {
            start = comp.getCaret().getAnchor();
            end = comp.getCaret().getCursor();
        }
        // Area bounds come from end and the area kind from start. Header, footer and note areas
        // narrow both bounds to that paragraph. The comment area replaces only the start, with the
        // editor's initial caret position.
        long textAreaEnd = FloatView.getAreaEnd(doc, end);
        long textAreaStart = FloatView.getAreaStart(doc, end);
        long areaType = WpTextUtils.getAreaKind(start);
        if (areaType == 1152921504606846976L) {
            // Header
            Paragraph para = doc.getHeader(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        } else if (areaType == 2305843009213693952L) {
            // Footer
            Paragraph para = doc.getFooter(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        } else if (areaType == 5764607523034234880L) {
            // 批注
            TextEditor textEditor = comp.getTextObject();
            if (textEditor != null) {
                textAreaStart = textEditor.getInitCaretPosition();
            }
        } else if (areaType == 3458764513820540928L) {
            // Footnote
            Paragraph para = doc.getFootNote(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        } else if (areaType == 4611686018427387904L) {
            // Endnote
            Paragraph para = doc.getEndNote(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        }
        STAttrStyleManager styleMgr = doc.getAttributeStyleManager();
        // No ranges: a forward delete at start.
        if (selectRanges == null) {
            // lastPos is the area's final mark.
            long lastPos = textAreaEnd - 1L;
            // the area holds only its last paragraph mark: reset its attributes
            if (start == lastPos && start == textAreaStart) {
                int componentType = comp.getComponentType();
                // The reset applies only to text components and component type 13. Other
                // components do nothing and fire no undo.
                if (ContentTypeUtil.isTextType(componentType) || componentType == 13) {
                    Paragraph paragraph = doc.getParagraph0(start);
                    boolean collapse = styleMgr.isParaCollapse(paragraph.getAttributes());
                    if (comp.getViewType() == 1) {
                        int paraStyle = styleMgr.getBasedStyle(doc.getParagraph(start).getAttributes());
                        // This same three-value set serves as the attribute reset before every
                        // style restore here.
                        SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                        SimpleAttributeSet attrs2;
                        doc.setParagraphAttributes(start, 1L, attrs1);
                        doc.setLeafAttributes(start, 1L, attrs1);
                        // A non-zero based style is replaced by based style 1. A collapsed
                        // paragraph stays collapsed.
                        if (paraStyle != 0) {
                            attrs2 = new SimpleAttributeSet();
                            styleMgr.setBasedStyle(attrs2, 1);
                            doc.setParagraphAttributes(start, 1L, attrs2);
                        }
                        if (collapse) {
                            attrs2 = new SimpleAttributeSet();
                            styleMgr.setParaCollapse(attrs2, true);
                            doc.setParagraphAttributes(start, 1L, attrs2);
                        }
                    } else {
                        // A comment editor on object type 23 that is not editor type 12 keeps its
                        // last paragraph untouched and fires no undo.
                        if (areaType == 5764607523034234880L) {
                            TextEditor textEditor = comp.getTextObject();
                            if (textEditor != null && textEditor.getSolidObject() != null
                                    && textEditor.getSolidObject().getObjectType() == 23
                                    && textEditor.getEditorType() != 12) {
                                return;
                            }
                        }

                        comp.stopViewEvent();
                        SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                        doc.setParagraphAttributes(start, 1L, attrs1);
                        doc.setLeafAttributes(start, 1L, attrs1);

                        int styleID;
                        // Each area kind gets its own style by ID: 31 for header, 32 for footer,
                        // 43 for endnote and 29 for footnote.
                        if (areaType == 1152921504606846976L) {
                            styleID = styleMgr.getStyleIndexByID(31);
                            doc.setParagraphStyle(start, 1L, styleID);
                        } else if (areaType == 2305843009213693952L) {
                            styleID = styleMgr.getStyleIndexByID(32);
                            doc.setParagraphStyle(start, 1L, styleID);
                        } else if (areaType == 4611686018427387904L) {
                            styleID = styleMgr.getStyleIndexByID(43);
                            doc.setParagraphStyle(start, 1L, styleID);
                        } else if (areaType == 3458764513820540928L) {
                            styleID = styleMgr.getStyleIndexByID(29);
                            doc.setParagraphStyle(start, 1L, styleID);
                        }
                    }

                    if (isSetUndoFlag) {
                        comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                    }
                }
                return;
            }
            int componentType = comp.getComponentType();
            boolean keepLeaf;
            SimpleAttributeSet initParagraph;
            SimpleAttributeSet initLeaf;
            SimpleAttributeSet initStyle;
            long initPs;
            long delPosS;
            // deleting the last mark of the area merges with the previous paragraph
            if (!doc.isTrackRevisions() && start == lastPos
                    && (start == doc.getParagraph(start).getStartOffset(doc) && componentType != 12)
                    && (delPosS = start - 1L) >= textAreaStart && start != doc.getSection(start).getStartOffset(doc)) {
                int paraType = styleMgr.getParaSpecialType(doc.getParagraph(delPosS).getAttributes());
                // Paragraphs of special type -48 or 1 are never merged into; the delete does
                // nothing.
                if (paraType == -48 || paraType == 1) {
                    return;
                }
                // The previous paragraph's attributes are saved only when its mark begins a view
                // line. After the merge they are reapplied, so the surviving paragraph keeps its
                // own look rather than the deleted one's.
                if (delPosS == ViewUtil.snapToStart(comp, delPosS, false)) {
                    initParagraph = new SimpleAttributeSet(doc.getParagraph(delPosS).getAttributes().getAttributes(doc));
                    initLeaf = new SimpleAttributeSet(doc.getLeaf(delPosS).getAttributes(doc));
                    int initParaStyle = styleMgr.getBasedStyle(initParagraph);
                    initStyle = new SimpleAttributeSet();
                    styleMgr.setBasedStyle(initStyle, initParaStyle);
                    keepLeaf = true;
                    start = delPosS;
                    initPs = delPosS;
                } else {
                    start = delPosS;
                    initPs = -1L;
                    initLeaf = null;
                    initParagraph = null;
                    initStyle = null;
                    keepLeaf = true;
                }
            } else {
                initPs = -1L;
                initLeaf = null;
                initParagraph = null;
                initStyle = null;
                keepLeaf = false;
            }
            // The area's final mark is never deleted; every path that reaches it stops here.
            if (start == lastPos) {
                return;
            }
            TableModel startTable = TableUtils.getTableContaining(start, doc);
            if (startTable != null) {
                // When the tables are rebuilt at start, the delete moves one position on. It stops
                // if that reaches the final mark or still lies in a table range.
                if (TableUtils.rebuildTablesInRange(startTable, start, doc)) {
                    start++;
                    if (start == lastPos) {
                        return;
                    }
                    TableModel nextStartTable = TableUtils.getTableContaining(start, doc);
                    if (nextStartTable != null && TableUtils.getTablesInRange(nextStartTable, start + 1L, doc)) {
                        return;
                    }
                } else if (TableUtils.getTablesInRange(startTable, start + 1L, doc)) {
                    return;
                }
            }
            if (TextFrameUtil.isTextFrameEdge(comp, start, false)) {
                return;
            }
            LayoutContext docAttr = new LayoutContext();
            styleMgr.fillDocAttrForView(doc, docAttr);
            // A hidden leaf with hidden marks not shown is not deleted, unless cloud sync is
            // enabled.
            if (!AppSettings.isCloudSyncEnabled() && !comp.isShowHiddenMark() && styleMgr.isHidden(doc.getLeaf(start))) {
                return;
            }
            // skip the leaves that are hidden in the view
            do {
                AttributeSet2 attrSet = doc.getLeaf(start).getAttributes();
                if (!styleMgr.isCommentHidden(attrSet) && !styleMgr.isShapeHiddenForView(attrSet, docAttr, true)
                        && !styleMgr.isReversionHidden(attrSet, doc.getParagraph(start), docAttr)) {
                    break;
                }
                start = doc.getLeafEndOffset(start);
            } while (start < lastPos);

            // Every leaf up to the final mark was hidden, so nothing is deleted.
            if (start >= lastPos) {
                return;
            }
            long endLeafStart = start + 1L;
            // A cell end mark is never deleted by a forward delete.
            if (TableUtils.isAtCellEnd(endLeafStart, doc)) {
                return;
            }

            Paragraph curPara = doc.getParagraph(start);
            TableModel curTable = TableUtils.getTableContaining(start, doc);
            TableModel nextTable = TableUtils.getTableContaining(endLeafStart, doc);
            // This deletes the mark of a non-empty paragraph that is followed by text in the same
            // table or outside any table. The paragraph's attributes are saved so they win over
            // the next paragraph's after the merge. The leaf is saved only if the earlier merge
            // branch asked for it and had not captured one.
            if (endLeafStart == curPara.getEndOffset(doc) && start != curPara.getStartOffset(doc) && nextTable == curTable) {
                int paraType = styleMgr.getParaSpecialType(doc.getParagraph(start).getAttributes());
                if (paraType != -48 && paraType != 1) {
                    initParagraph = new SimpleAttributeSet(doc.getParagraph(start).getAttributes().getAttributes(doc));
                    initLeaf = keepLeaf && initLeaf == null
                            ? new SimpleAttributeSet(doc.getLeaf(start).getAttributes(doc)) : initLeaf;
                    int paraStyle = styleMgr.getBasedStyle(initParagraph);
                    initStyle = new SimpleAttributeSet();
                    styleMgr.setBasedStyle(initStyle, paraStyle);
                    initPs = start;
                }
            }
            AttributeSet2 attrSet = doc.getLeaf(start).getAttributes();

            if (FUtilities.hasField(doc)) {
                TextSegment fieldSeg = ((FieldHandler) doc.getHandler(4)).getInsideField(start, true);
                if (fieldSeg != null) {
                    if (FormFieldUtility.isFormField(fieldSeg)) {
                        if (FormFieldUtility.isFillFormField(comp)) {
                            // In form-fill mode only fields with low flags 131 can be edited; any
                            // other form field blocks the delete.
                            if (fieldSeg.getLowFlags() != 131) {
                                return;
                            }
                            FormFieldHandler ffHandler = (FormFieldHandler) doc.getHandler(25);
                            String textFormFieldValue = ffHandler.getTextFormFillingVal(fieldSeg);
                            if (textFormFieldValue == null) {
                                textFormFieldValue = ffHandler.getDefaultText(fieldSeg);
                            }
                            SimpleAttributeSet attrs = new SimpleAttributeSet();
                            if (comp != null) {
                                attrs = (SimpleAttributeSet) comp.getInputAttributes();
                                // Input attributes that carry a note type are filtered before
                                // being used for the blanks.
                                if (styleMgr.getNoteType(attrs) > 0) {
                                    attrs = new SimpleAttributeSet(AttributeTextBuilder.filterAltAttrsByType(attrs.getAttributes(doc), 16040));
                                }
                            }

                            // the last character of the text form field: refill it with blanks
                            if (textFormFieldValue != null && textFormFieldValue.length() == 1) {
                                styleMgr.setIsField(attrs, true);
                                long removePos;
                                // removePos is 5 past the offset insertString2 returns, one for
                                // each inserted blank, so the removed character is the one that
                                // followed the blanks. The caret is left at that same offset.
                                long caretPos = removePos = comp.insertString2(start == fieldSeg.getStartOffset(doc)
                                        ? fieldSeg.getBodyOffset(doc) : start, "     ", attrs) + 5;
                                comp.remove(removePos, 1L, true, false, false);
                                ffHandler.setTextFormFillingVal(fieldSeg, "     ");
                                comp.getCaret().setActive(false);
                                comp.getCaret().moveTo(caretPos, false);
                                comp.getCaret().setActive(true);
                                return;
                            }
                        } else if (start == fieldSeg.getStartOffset(doc)) {
                            comp.startViewEvent();
                            comp.getCaret().setStart(fieldSeg.getStartOffset(doc));
                            comp.getCaret().setEnd(fieldSeg.getEndOffset(doc) - 1L);
                            return;
                        }
                    } else {
                        // deal with field delete
                        long fieldStart = fieldSeg.getStartOffset(doc);
                        long fieldBody = fieldSeg.getBodyOffset(doc);
                        long fieldEnd = fieldSeg.getEndOffset(doc);

                        // A delete at a field's start selects the field instead of removing it.
                        if (start == fieldStart) {
                            comp.startViewEvent();
                            comp.getCaret().setStart(fieldStart);
                            comp.getCaret().setEnd(fieldEnd - 1L);
                            return;
                        }
                        // At the body of a field whose body spans at most two positions, the whole
                        // field is removed. For example, with body 10 and end 12, everything from
                        // fieldStart to 12 goes.
                        if (start == fieldBody && fieldEnd - fieldBody <= 2L) {
                            comp.remove(fieldStart, fieldEnd - fieldStart, true, false, false);
                            comp.startViewEvent();
                            comp.getCaret().setStart(fieldStart);
                            if (isSetUndoFlag) {
                                comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                            }
                            return;
                        }
                    }
                }
            }

            EditableObject obj;
            if (comp.getMediator() != null && styleMgr.isAutoshape(attrSet)
                    && (obj = TableHelper.findObjectAtOffset(doc, styleMgr.getAutoshape(attrSet))) != null) {
                // A block-layout (type 6) shape anchor is selected rather than deleted.
                if (obj.getLayoutType() == 6) {
                    ((WPShapeMediator) comp.getMediator()).select(obj, true);
                    ((WPShapeMediator) comp.getMediator()).synchronizeState(obj);
                    comp.startViewEvent();
                    return;
                }
                // An inline anchor right before the final mark leaves nothing to delete.
                if (endLeafStart == lastPos) {
                    return;
                }
            } else {
                // From here on endLeafStart is the position that gets deleted. It is the character
                // at start, or the one after an inline autoshape anchor (start + 1).
                endLeafStart = start;
            }

            long anchor = comp.getCaret().getAnchor();
            long cursor = comp.getCaret().getCursor();
            HyperlinkHandler hLHel = (HyperlinkHandler) doc.getHandler(18);
            long areaHyperlinkStart = hLHel.getAreaHyperlinkStart(cursor, anchor);
            // When the caret anchor is at a hyperlink area's start, the area is selected rather
            // than deleted.
            if (areaHyperlinkStart == anchor) {
                long areaHyperlinkEnd = hLHel.getAreaHyperlinkEnd(cursor, anchor, areaHyperlinkStart);
                comp.startViewEvent();
                comp.getCaret().setStart(areaHyperlinkStart);
                comp.getCaret().setEnd(areaHyperlinkEnd);
                return;
            }
            // United and circled characters are selected as one leaf rather than deleted.
            if (styleMgr.isUnitedChar(attrSet) || styleMgr.getCircledCharStyle(attrSet) > 0) {
                comp.startViewEvent();
                comp.getCaret().setStart(doc.getLeafStartOffset(endLeafStart));
                comp.getCaret().setEnd(doc.getLeafEndOffset(endLeafStart));
                return;
            }
            // Characters with pinyin are selected as one leaf rather than deleted.
            if (styleMgr.getPinYin(attrSet) != null) {
                comp.startViewEvent();
                comp.getCaret().setStart(doc.getLeafStartOffset(endLeafStart));
                comp.getCaret().setEnd(doc.getLeafEndOffset(endLeafStart));
                return;
            }
            if (styleMgr.getNoteType(attrSet) > 0) {
                // a note index selects the whole index, otherwise one character
                if (styleMgr.getNoteTextType(attrSet) == 2) {
                    long noteIndexLen = WpTextUtils.getNoteAreaOffset(doc, endLeafStart);
                    comp.startViewEvent();
                    comp.getCaret().setEnd(endLeafStart + noteIndexLen);
                    return;
                }
                comp.startViewEvent();
                comp.getCaret().setEnd(endLeafStart + 1L);
                return;
            }
            Caret caret = comp.getCaret();
            ParagraphView curTextView = ViewUtil.findViewAtOffset(comp, endLeafStart);
            // At the end of an annotation balloon nothing is deleted.
            Balloon balloon = RevisionLayoutHelper.getInstance().findAnnotationAt(curTextView, endLeafStart, caret.getInsertMode());
            if (balloon != null && endLeafStart == balloon.getEndOffset(doc)) {
                return;
            }

            Balloon annotation = RevisionLayoutHelper.getInstance().findAnnotationByStart(curTextView, endLeafStart, caret.getInsertMode(), doc);
            // An annotation of shape type 1 starting here blocks the delete. Any other kind moves
            // the delete to its end.
            if (annotation != null && annotation.getShapeType() == 1) {
                return;
            }
            if (annotation != null) {
                endLeafStart = annotation.getEndOffset(doc);
            }

            RevisionLayoutHelper layoutHelper = RevisionLayoutHelper.getInstance();
            long nextPos = endLeafStart + 1L;
            // The comment balloon is looked up before the removal, because its offsets are
            // compared with nextPos afterwards.
            Balloon comment = layoutHelper.findAnnotationByStart(curTextView, nextPos, caret.getInsertMode(), doc);
            boolean isInNote = FloatView.isInNote(doc, endLeafStart);
            // A result of 1 means the removal is refused. This is the only place
            // isNeedUpdateForDelete is cleared.
            if (comp.checkRemove(endLeafStart, 1L) == 1) {
                isNeedUpdateForDelete = false;
                return;
            }
            boolean isRevision;
            // Revision state is read before the character is removed, since the removal can change
            // what lies at endLeafStart.
            if (doc.isTrackRevisions()) {
                isRevision = ContentTypeUtil.isRevisionAt(comp, endLeafStart);
            } else {
                isRevision = false;
            }
            doc.getParagraph(endLeafStart);
            doc.getParagraph(nextPos);
            comp.remove(endLeafStart, 1L, true, false, false);
            // A type 2 comment starting at the deleted position, or just after it, moves the caret
            // to its end.
            if (comment != null && comment.getShapeType() == 2) {
                if (endLeafStart == comment.getStartOffset(doc)) {
                    endLeafStart = comment.getEndOffset(doc);
                } else if (nextPos == comment.getStartOffset(doc)) {
                    endLeafStart = comment.getEndOffset(doc) - 1L;
                }
            }
            // restore the attributes of the merged paragraph
            if (initParagraph != null && initStyle != null && initPs != -1L) {
                SimpleAttributeSet temp = new SimpleAttributeSet(new short[]{-9, 0, 0});
                // Under tracked revisions the deleted mark stays in the text, so outside an
                // existing revision the restore goes one position later. The order is reset, then
                // based style, then the saved attributes, so the saved attributes take precedence.
                long j = doc.isTrackRevisions() && !isRevision ? initPs + 1L : initPs;
                doc.applyParagraphAttributes(j, 1L, temp);
                doc.applyParagraphAttributes(j, 1L, initStyle);
                doc.applyParagraphAttributes(j, 1L, initParagraph);
                Paragraph para = doc.getParagraph(initPs);
                if (initLeaf != null && para != null && para.getEndOffset(doc) > 0L) {
                    // The saved leaf attributes go onto the paragraph's last position, its mark.
                    doc.setLeafAttributes(para.getEndOffset(doc) - 1L, 1L, initLeaf);
                }
            }
            comp.startViewEvent();
            caret.setVisible(false);
            // Under tracking the deleted character stays, so the caret steps over it, except for a
            // revision inside a note or at a trailing position.
            if (doc.isTrackRevisions() && !ContentTypeUtil.isTrailingAt(doc, endLeafStart) && (!isRevision || !isInNote)) {
                caret.moveTo(endLeafStart + 1L, false);
            } else {
                caret.setActive(false);
                caret.moveTo(endLeafStart, false);
                caret.setActive(true);
            }
            ParagraphView curView = ViewUtil.findViewAtOffset(comp, endLeafStart);
            Balloon balloon2 = RevisionLayoutHelper.getInstance().findAnnotationAt(curView, caret.getAnchor(), caret.getInsertMode());
            // A caret resting at a balloon end must not stay extended.
            if (balloon2 != null && caret.getAnchor() == balloon2.getEndOffset(doc)) {
                caret.setExtended(false);
            }
            caret.setVisible(true);
        } else {
            Paragraph paragraph;
            int initParaStyle;
            if (ContentTypeUtil.isTextType(comp.getComponentType()) && (paragraph = doc.getParagraph(textAreaStart)) != null) {
                initParaStyle = styleMgr.getBasedStyle(paragraph.getAttributes());
            } else {
                initParaStyle = -1;
            }

            boolean isRevision;
            if (doc.isTrackRevisions()) {
                isRevision = ContentTypeUtil.isRevisionAt(comp, end);
            } else {
                isRevision = false;
            }

            long paraEnd = FloatView.getAreaEnd(doc, start);
            // Position marks follow the range start and end through every removal. Their offsets
            // are read back for the caret, and both are removed before returning.
            int posEntPara = doc.getPM2().addMark(start, true);
            PositionMarker pm2 = doc.getPM2();
            long endMarkPos;
            // A range ending exactly at the area end puts its mark one earlier. For example, with
            // area end 100 the mark goes at 99, on the last mark rather than past the area.
            if (end == paraEnd) {
                endMarkPos = end - 1L;
            } else {
                endMarkPos = end;
            }
            int ps = pm2.addMark(endMarkPos, true);
            TableModel table;
            ElementContainer cell;
            boolean isTableInDelKeyBlank;
            // This is set under tracking when the range runs from inside a table cell to at least
            // that cell's end without leaving the table. The caret then goes to the start mark.
            if (doc.isTrackRevisions() && (table = TableUtils.getTableContaining(start, doc)) != null
                    && end <= table.getEndOffset() && (cell = table.getCell(start, doc)) != null
                    && end >= cell.getEndOffset()) {
                isTableInDelKeyBlank = true;
            } else {
                isTableInDelKeyBlank = false;
            }
            // selectRanges holds the range count at index 0; range i sits at indexes 2*i and
            // 2*i+1. For example, with selectRanges[0] == 2 the loop visits [4],[5] first and then
            // [2],[3]. Index 1 is never read.
            int i = (int) selectRanges[0];
            boolean checkNote = true;
            boolean isParaEndDeleted = false;
            boolean paraCollapse = false;
            boolean isKeyMove = false;
            boolean isMergedCellStart = false;
            boolean isDeleted = false;
            // the ranges are deleted from the last one to the first one
            for (; i > 0; i--) {
                int index = i * 2;
                long rangeStart = selectRanges[index];
                long rangeEnd = selectRanges[index + 1];
                textAreaEnd = FloatView.getAreaEnd(doc, rangeStart);
                textAreaStart = FloatView.getAreaStart(doc, rangeStart);
                areaType = WpTextUtils.getAreaKind(rangeStart);
                if (areaType == 3458764513820540928L) {
                    // Footnote
                    Paragraph para = doc.getFootNote(end);
                    if (para != null) {
                        textAreaStart = para.getStartOffset(doc);
                        textAreaEnd = para.getEndOffset(doc);
                    }
                } else if (areaType == 4611686018427387904L) {
                    // Endnote
                    Paragraph para = doc.getEndNote(end);
                    if (para != null) {
                        textAreaStart = para.getStartOffset(doc);
                        textAreaEnd = para.getEndOffset(doc);
                    }
                }

                // With isCombineNote, the first range that runs past a footnote or endnote area is
                // not deleted. The note is only marked as changed, and checkNote stops this from
                // happening a second time.
                if (isCombineNote && checkNote && rangeEnd > textAreaEnd
                        && (areaType == 3458764513820540928L || areaType == 4611686018427387904L)) {
                    FloatView.markNoteChanged(areaType == 3458764513820540928L);
                    checkNote = false;
                } else {
                    long removeEnd = rangeEnd - 1L;
                    TableModel prevTable = TableUtils.getTableContaining(removeEnd, doc);
                    TableModel endTable = TableUtils.getTableContaining(rangeEnd, doc);
                    SimpleAttributeSet initParagraph;
                    SimpleAttributeSet initStyle;
                    long initPs;
                    SimpleAttributeSet initLeaf;
                    resolve: {
                        // A single range in the main text (area kind 0) that reaches the area end
                        // enables the section restore.
                        if (rangeEnd == textAreaEnd) {
                            if (selectRanges[0] == 1L && areaType == 0L) {
                                isKeyMove = true;
                            }
                            if (rangeStart == textAreaStart && comp.getViewType() == 1) {
                                paraCollapse = styleMgr.isParaCollapse(doc.getParagraph0(rangeStart).getAttributes());
                            }
                            findPrev: {
                                // When the range starts at or before the start of the paragraph
                                // holding its end, the previous paragraph's attributes are saved.
                                // If the range starts exactly at a paragraph start, the previous
                                // mark is included, so the two paragraphs merge.
                                if (!doc.isTrackRevisions()
                                        && rangeStart <= doc.getParagraph(removeEnd).getStartOffset(doc)
                                        && rangeStart != doc.getSection(rangeStart).getStartOffset(doc)) {
                                    initPs = rangeStart - 1L;
                                    if (initPs >= textAreaStart && !TableUtils.isMergedCellAt(initPs, doc)) {
                                        Paragraph prevPara = doc.getParagraph(initPs);
                                        int paraType = styleMgr.getParaSpecialType(prevPara.getAttributes());
                                        if (paraType != -48 && paraType != 1) {
                                            initParagraph = new SimpleAttributeSet(prevPara.getAttributes()
                                                    .getAttributes(doc));
                                            if (rangeStart == doc.getParagraph(removeEnd).getStartOffset(doc)) {
                                                initLeaf = new SimpleAttributeSet(doc.getLeaf(initPs)
                                                        .getAttributes(doc));
                                            } else {
                                                initLeaf = null;
                                            }
                                            int paraStyle = styleMgr.getBasedStyle(initParagraph);
                                            initStyle = new SimpleAttributeSet();
                                            styleMgr.setBasedStyle(initStyle, paraStyle);
                                            long startOffset = doc.getParagraph(rangeStart).getStartOffset(doc);
                                            if (rangeStart == startOffset) {
                                                rangeStart = initPs;
                                            }
                                            break findPrev;
                                        }
                                    }
                                }
                                initPs = -1L;
                                initLeaf = null;
                                initParagraph = null;
                                initStyle = null;
                            }
                            // removeEnd = rangeEnd - 1 keeps the area's final mark. When a merged
                            // cell precedes it, the end is widened back by one so the mark next to
                            // the cell goes too.
                            long beforeEnd = removeEnd - 1L;
                            if (beforeEnd > textAreaStart && TableUtils.isMergedCellAt(beforeEnd, doc)) {
                                isParaEndDeleted = true;
                                isMergedCellStart = true;
                                removeEnd += 1L;
                            } else {
                                isParaEndDeleted = true;
                            }
                        } else {
                            long afterStart = rangeStart + 1L;
                            // The range ends on a paragraph mark, does not start at a paragraph
                            // start, and does not end where a table starts. This is merge
                            // territory.
                            if (afterStart != rangeEnd && removeEnd > textAreaStart
                                    && (rangeEnd == doc.getParagraph(removeEnd).getEndOffset(doc)
                                    && rangeStart != doc.getParagraph(rangeStart).getStartOffset(doc)
                                    && (prevTable != null && prevTable.getStartOffset() != rangeEnd || prevTable == null))) {
                                Paragraph startPara = doc.getParagraph(rangeStart);
                                boolean needMerge;
                                if (startPara == doc.getParagraph(removeEnd)) {
                                    // A numbered paragraph copies its attributes onto the next
                                    // paragraph and is then deleted through its mark.
                                    if (styleMgr.getBNIndex(startPara.getAttributes()) >= 0) {
                                        doc.setParagraphAttributes(rangeEnd, 1L, startPara.getAttributes());
                                        removeEnd = rangeEnd;
                                        needMerge = false;
                                    } else if (startPara.getAttrsID() != doc.getParagraph(rangeEnd).getAttrsID()) {
                                        needMerge = true;
                                    } else {
                                        removeEnd = rangeEnd;
                                        needMerge = false;
                                    }
                                    initPs = -1L;
                                    initParagraph = null;
                                    initStyle = null;
                                    initLeaf = null;
                                } else {
                                    long origStart = rangeStart;
                                    findPrevPara: {
                                        // Link-range paragraphs are not widened backwards and save
                                        // no previous attributes.
                                        if (!LinkRangeUtil.isLRPara(doc, removeEnd)) {
                                            rangeStart = origStart - 1L;
                                            if (!TableUtils.isMergedCellAt(rangeStart, doc)) {
                                                Paragraph prevPara = doc.getParagraph(rangeStart);
                                                int paraType = styleMgr.getParaSpecialType(prevPara.getAttributes());
                                                if (paraType != -48 && paraType != 1) {
                                                    initParagraph = new SimpleAttributeSet(prevPara.getAttributes()
                                                            .getAttributes(doc));
                                                    initLeaf = origStart == doc.getParagraph(rangeEnd).getStartOffset(doc)
                                                            ? new SimpleAttributeSet(doc.getLeaf(rangeStart)
                                                            .getAttributes(doc)) : null;
                                                    int paraStyle = styleMgr.getBasedStyle(initParagraph);
                                                    initStyle = new SimpleAttributeSet();
                                                    styleMgr.setBasedStyle(initStyle, paraStyle);
                                                    if (origStart == doc.getParagraph(origStart).getStartOffset(doc)) {
                                                        initPs = rangeStart;
                                                        break findPrevPara;
                                                    }
                                                    initPs = rangeStart;
                                                    rangeStart = origStart;
                                                    break findPrevPara;
                                                }
                                            }
                                        }
                                        rangeStart = origStart;
                                        initPs = -1L;
                                        initLeaf = null;
                                        initParagraph = null;
                                        initStyle = null;
                                    }
                                    removeEnd = rangeEnd;
                                    needMerge = true;
                                }
                                if (needMerge) {
                                    FloatView.mergeParagraphAttributes(comp, removeEnd);
                                }
                            } else {
                                removeEnd = rangeEnd;
                                // A single-character range that deletes a paragraph mark saves the
                                // paragraph's attributes to reapply after the next paragraph joins
                                // it.
                                if (afterStart == rangeEnd && rangeStart != doc.getSection(rangeStart).getStartOffset(doc)) {
                                    Paragraph startPara = doc.getParagraph(rangeStart);
                                    if (removeEnd == startPara.getEndOffset(doc)
                                            && rangeStart != startPara.getStartOffset(doc) && endTable == prevTable) {
                                        int paraType = styleMgr.getParaSpecialType(startPara.getAttributes());
                                        if (paraType != -48 && paraType != 1) {
                                            initParagraph = new SimpleAttributeSet(startPara.getAttributes()
                                                    .getAttributes(doc));
                                            int paraStyle = styleMgr.getBasedStyle(initParagraph);
                                            initStyle = new SimpleAttributeSet();
                                            styleMgr.setBasedStyle(initStyle, paraStyle);
                                            initPs = rangeStart;
                                            initLeaf = null;
                                            break resolve;
                                        }
                                    }
                                }
                                initPs = -1L;
                                initParagraph = null;
                                initStyle = null;
                                initLeaf = null;
                            }
                        }
                    }
                    long lenght = removeEnd - rangeStart;
                    if (comp.checkRemove(rangeStart, lenght) != 1) {
                        if (FUtilities.hasField(doc)) {
                            FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
                            long lastPos = removeEnd - 1L;
                            TextSegment segment = fieldHandler.getInsideField(lastPos, true);
                            if (segment != null && FormFieldUtility.isFormField(segment)
                                    && FormFieldUtility.isFillFormField(comp)) {
                                // In form-fill mode, only fields with low flags 131 accept the
                                // delete.
                                if (segment.getLowFlags() != 131) {
                                    return;
                                }
                                // the whole text form field is deleted: refill it with blanks
                                if (rangeStart == segment.getStartOffset(doc) && removeEnd == segment.getEndOffset(doc)) {
                                    SimpleAttributeSet fontAttr = new SimpleAttributeSet();
                                    if (comp != null) {
                                        fontAttr = (SimpleAttributeSet) comp.getInputAttributes();
                                        if (styleMgr.getNoteType(fontAttr) > 0) {
                                            fontAttr = new SimpleAttributeSet(AttributeTextBuilder.filterAltAttrsByType(fontAttr.getAttributes(doc), 16040));
                                        }
                                    }
                                    styleMgr.setIsField(fontAttr, true);
                                    long begin = segment.getBodyOffset(doc);
                                    // Blanks are inserted at the field's last position, and then
                                    // everything from the body offset up to the returned insert
                                    // offset is removed. The field keeps only the five blanks, and
                                    // the caret goes to begin + 5, just after them.
                                    comp.remove(begin, comp.insertString2(lastPos, "     ", fontAttr) - begin, true, false, false);
                                    ((FormFieldHandler) doc.getHandler(25))
                                            .setTextFormFillingVal(segment, "     ");
                                    if (comp.getCaret() != null) {
                                        comp.getCaret().setActive(false);
                                        comp.getCaret().moveTo(begin + 5, false);
                                        comp.getCaret().setActive(true);
                                    }
                                    if (isSetUndoFlag) {
                                        comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                                    }
                                    return;
                                }
                            }
                        }
                        Paragraph startPara = doc.getParagraph(rangeStart);
                        if (startPara == (removeEnd == rangeStart ? startPara : doc.getParagraph(removeEnd - 1L))
                                && rangeStart == startPara.getStartOffset(doc)) {
                            long endOffset = startPara.getEndOffset(doc);
                            int endCompare = removeEnd < endOffset ? -1 : removeEnd == endOffset ? 0 : 1;
                        }
                        SimpleAttributeSet sectionAttrs;
                        // For a single range in the main text that does not start at the area
                        // start, the section attributes are copied before the removal. After the
                        // removal they are reset and written back, so the section keeps them.
                        if (rangeStart != textAreaStart && isKeyMove) {
                            Paragraph section = doc.getSection(rangeStart);
                            sectionAttrs = new SimpleAttributeSet((short[]) section.getAttributes(doc).clone());
                        } else {
                            sectionAttrs = null;
                        }
                        comp.remove(rangeStart, lenght, true, false, false);
                        // restore the attributes of the merged paragraph
                        if (initParagraph != null && initStyle != null && initPs != -1L) {
                            SimpleAttributeSet temp = new SimpleAttributeSet(new short[]{-9, 0, 0});
                            long j = doc.isTrackRevisions() && !isRevision ? initPs + 1L : initPs;
                            doc.setParagraphAttributes(j, 1L, temp);
                            doc.setParagraphAttributes(j, 1L, initStyle);
                            doc.setParagraphAttributes(j, 1L, initParagraph);
                            Paragraph para = doc.getParagraph(initPs);
                            if (initLeaf != null && para != null && para.getEndOffset(doc) > 0L) {
                                doc.setLeafAttributes(para.getEndOffset(doc) - 1L, 1L, initLeaf);
                            }
                        }
                        if (sectionAttrs != null) {
                            doc.setSectionAttributes(rangeStart, 1L, new SimpleAttributeSet(new short[]{-9, 0, 0}));
                            doc.setSectionAttributes(rangeStart, 1L, sectionAttrs);
                        }
                        isDeleted = true;
                    }
                }
            }
            // Function-driven deletes and rounds that deleted nothing skip caret placement, the
            // area reset and the undo notification.
            if (!isDeleted || isFuncDeal) {
                return;
            }
            boolean isMoveToEnd;
            long caretPos;
            // Under tracked revisions outside a revision, the deleted text stays in place, so the
            // caret goes to the end mark. If that mark landed on the area end, the caret goes one
            // earlier.
            if (!isTableInDelKeyBlank && doc.isTrackRevisions() && !isRevision) {
                long endMark = doc.getPM2().getMarkOffset(ps);
                caretPos = textAreaEnd == endMark ? endMark - 1L : endMark;
                // isMoveToEnd selects the caret path below.
                isMoveToEnd = true;
            } else {
                caretPos = doc.getPM2().getMarkOffset(posEntPara);
                isMoveToEnd = false;
            }
            // the area became empty: reset the attributes of its only paragraph
            if (caretPos == textAreaStart && FloatView.getAreaEnd(doc, caretPos) == textAreaStart + 1L
                    && isParaEndDeleted && comp.getComponentType() != 7) {
                if (comp.getViewType() == 1) {
                    SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                    doc.setParagraphAttributes(caretPos, 1L, attrs1);
                    doc.setLeafAttributes(caretPos, 1L, attrs1);
                    // The based style is set only when the paragraph started with a style other
                    // than the one with ID 0. initParaStyle is -1 for non-text components.
                    if (initParaStyle != -1 && initParaStyle != styleMgr.getStyleIndexByID(0)) {
                        SimpleAttributeSet attrs2 = new SimpleAttributeSet();
                        styleMgr.setBasedStyle(attrs2, 1);
                        doc.setParagraphAttributes(caretPos, 1L, attrs2);
                    }
                    if (paraCollapse) {
                        SimpleAttributeSet attrs2 = new SimpleAttributeSet();
                        styleMgr.setParaCollapse(attrs2, true);
                        doc.setParagraphAttributes(caretPos, 1L, attrs2);
                    }
                } else {
                    SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                    doc.setParagraphAttributes(caretPos, 1L, attrs1);
                    // The reset leaf must not carry a revision, or the last mark would still show
                    // as changed.
                    if (styleMgr.getRevision(doc.getLeaf(caretPos)) != null) {
                        styleMgr.setRevision(attrs1, null);
                    }
                    doc.setLeafAttributes(caretPos, 1L, attrs1);
                    int styleID;
                    if (areaType == 1152921504606846976L) {
                        styleID = 31;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 2305843009213693952L) {
                        styleID = 32;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 4611686018427387904L) {
                        styleID = 43;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 3458764513820540928L) {
                        styleID = 29;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 5764607523034234880L) {
                        TextEditor textEditor = comp.getTextObject();
                        if (textEditor != null && textEditor.getSolidObject() != null
                                && textEditor.getSolidObject().getObjectType() == 23
                                && textEditor.getEditorType() != 12) {
                            styleID = 30;
                            doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                        }
                    }
                }
            }
            // Both position marks are released once their offsets have been read.
            doc.getPM2().removeMark(posEntPara);
            doc.getPM2().removeMark(ps);
            comp.startViewEvent();
            if (comp.getCaret() != null) {
                comp.getCaret().setRefresh(true);
            }

            if (comp.getCaret() != null) {
                if (isMoveToEnd) {
                    int viewMode = doc.getRevisionViewMode();
                    boolean actFlag;
                    // The caret moves with the flag off only while tracking in revision view mode
                    // 0. Otherwise the selection start is set.
                    if (doc.isTrackRevisions() && viewMode == 0) {
                        actFlag = false;
                    } else {
                        actFlag = true;
                    }
                    comp.getCaret().setUpdating(false);
                    comp.getCaret().setActive(false);
                    if (!actFlag) {
                        comp.getCaret().moveTo(caretPos, actFlag);
                    } else {
                        comp.getCaret().setStart(caretPos);
                    }
                    // A deletion that widened over a merged cell must not leave the selection
                    // extended.
                    if (isMergedCellStart) {
                        comp.getCaret().setExtended(false);
                    }
                    comp.getCaret().setActive(true);
                    comp.getCaret().setUpdating(true);
                } else {
                    comp.getCaret().setActive(false);
                    comp.getCaret().setSuspended(false);
                    comp.getCaret().setStart(caretPos);
                    comp.getCaret().setActive(true);
                    comp.getCaret().setSuspended(true);
                }

                ParagraphView curView = ViewUtil.findViewAtOffset(comp, caretPos);
                Balloon curBalloon = RevisionLayoutHelper.getInstance().findAnnotationAt(curView, comp.getCaret().getAnchor(), true);
                if (curBalloon != null && comp.getCaret().getAnchor() == curBalloon.getEndOffset(doc)) {
                    comp.getCaret().setExtended(false);
                }
            }
        }
        if (isSetUndoFlag) {
            comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
        }
    }
}
