/*
 * Applies text formatting to the text held by selected slide shapes, and reads that formatting
 * back as attribute objects and lists. Each public method follows one path: an object whose solid
 * editor is a TextObject is handled over its range in its STWord document, and a group has the
 * same done for each member, taken from getSubObjects() or, when that is null, getChildren(). Undo
 * grouping takes one of two forms. Either the first STWord met opens a compound edit with a
 * LayoutEdit and closes it with fireUndoableEditUpdate, or an UndoManager gets initActiveEdit
 * before the loop and fireUndoActionName after it. After each range changes, the text object is
 * laid out first and then its shape.
 */
package emo.pg.ptext;

import android.view.View;

import com.android.a.a.g;

import emo.layout.TextUtils2;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.SelectionHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils;
import emo.commonkit.MeasureUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.BookUndoManager;
import emo.commonkit.ConstantPool;
import app.doors.DoorsRecord;
import emo.simpletext.model.UndoEditManager;
import emo.ebeans.ThemeColors;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.ShapeLayoutAction;
import app.shape.edit.ObjectEditor.ObjectGroupEdit;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.editor.control.EditorController;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.i.view.event.ShapeEvent;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.undo.LayoutEdit;
import emo.presentation.view.PresentationController;
import emo.resource.label.CommandLabels;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.paste.PasteLinkUtil;
import app.ui.widget.FormatAttributes;
import app.ui.widget.FrameFormat;
import app.ui.widget.ParagraphFormat;
import app.ui.widget.ViewState;
import emo.cell.border.CellBorder;
import emo.wp.list.NumberStyleFactory;
import emo.wp.border.BorderShadingUtil;
import emo.wp.insert.frame.InsertionUtil;
import app.wp.control.TextObject;
import app.wp.control.ActionManager;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;

import java.util.List;
import java.util.Vector;

/**
 * Applies text attributes to the text of the selected shapes.
 */
public final class ApplyAttrToShape {

    /**
     * Every member is static, so the constructor is private and no instance is made.
     */
    private ApplyAttrToShape() {
    }

    /**
     * Increases or decreases the line spacing of the paragraphs between beginPos and endPos.
     */
    public static void adjustRowSpac(Document2 doc, long beginPos, long endPos, boolean deltaPlus) {
        // Walks the paragraphs from beginPos, one per pass. pos always lies inside the paragraph
        // being handled, then jumps to that paragraph's end offset.
        long pos = beginPos;
        AttributeStyleManager attrManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        while (pos <= endPos) {
            final Paragraph para = doc.getParagraph(pos);
            float rowSpac = attrManager.getParaLineSpaceValue(para);
            int spacType = attrManager.getParaLineSpaceType(para);
            // Types 0, 2 and 1 are read as plain multiples 1.0, 2.0 and 1.5, and the stored value
            // is ignored for them. Types 3 and 4 keep their stored value and take the font-based
            // steps below.
            if (spacType == 0) {
                rowSpac = 1.0f;
            }
            if (spacType == 2) {
                rowSpac = 2.0f;
            }
            // keepType stays true only on the type 3 and 4 branches. The multiple branches clear
            // it, so those paragraphs are rewritten as type 5 carrying the new value.
            boolean keepType = true;
            if (spacType == 1) {
                rowSpac = 1.5f;
            }

            // This starting value is the ceiling for growing multiples. The increase branch keeps
            // it when rowSpac + 0.1 would pass it, so 43.8 becomes 43.83 rather than 43.9. Every
            // other branch overwrites it before use.
            float newRowSpac = 43.83f;
            if (deltaPlus) {
                // fixed spacing grows by a tenth of the font size, up to 383
                if (spacType == 3 || spacType == 4) {
                    // Below 383 the step is a tenth of the font size from getFontSize, divided by
                    // MeasureUtil.pixelsPerPoint. A converted size of 20 adds 2, so 30 becomes 32,
                    // while 382 would give 384 and is clamped to 383.
                    if (rowSpac < 383f) {
                        Paragraph char0 = doc.getLeaf(pos);
                        newRowSpac = TextUtils2.getFontSize(((AttributeStyleManager) doc.getAttributeStyleManager())
                                .getFontSize(char0, para)) / MeasureUtil.pixelsPerPoint * 0.1f + rowSpac;
                        if (newRowSpac > 383f) {
                            newRowSpac = 383f;
                        }
                    } else {
                        // A paragraph already at the limit is left as is. pos moves to its end,
                        // and the loop goes on only while that end is still before endPos, the
                        // same stop rule as the normal advance at the bottom.
                        pos = para.getEndOffset(doc);
                        if (pos < endPos) {
                            continue;
                        }
                        break;
                    }
                } else {
                    if (rowSpac < 43.83f) {
                        // Multiples step up by 0.1: type 1, read as 1.5, becomes 1.6 and is stored
                        // as type 5.
                        float incRowSpac = 0.1f + rowSpac;
                        if (!(incRowSpac > 43.83f)) {
                            newRowSpac = incRowSpac;
                        }
                        // The type is dropped to 5 here even when the value did not change, but
                        // the write below only happens when it did.
                        keepType = false;
                    } else {
                        pos = para.getEndOffset(doc);
                        if (pos < endPos) {
                            continue;
                        }
                        break;
                    }
                }
            } else {
                if (spacType == 3 || spacType == 4) {
                    // fixed spacing shrinks by a tenth of the font size, down to 0
                    if (rowSpac > 0f) {
                        Paragraph char0 = doc.getLeaf(pos);
                        newRowSpac = rowSpac - TextUtils2.getFontSize(((AttributeStyleManager) doc
                                .getAttributeStyleManager()).getFontSize(char0, para)) / MeasureUtil.pixelsPerPoint
                                * 0.1f;
                        if (newRowSpac < 0f) {
                            newRowSpac = 0f;
                        }
                    } else {
                        pos = para.getEndOffset(doc);
                        if (pos < endPos) {
                            continue;
                        }
                        break;
                    }
                } else {
                    // Multiples shrink by 0.1 and never go under 0.06. A value of 0.1 gives about
                    // 0, which is clamped to 0.06, and a paragraph at 0.06 or lower is skipped.
                    if (rowSpac > 0.06f) {
                        newRowSpac = rowSpac - 0.1f;
                        if (newRowSpac < 0.06f) {
                            newRowSpac = 0.06f;
                        }
                        keepType = false;
                    } else {
                        pos = para.getEndOffset(doc);
                        if (pos < endPos) {
                            continue;
                        }
                        break;
                    }
                }
            }
            // Writes only when the value moved. A fresh attribute set carries just the value, plus
            // type 5 when keepType was cleared, so other paragraph attributes are left alone.
            if (newRowSpac != rowSpac) {
                SimpleAttributeSet attrSet = new SimpleAttributeSet();
                if (!keepType) {
                	attrManager.setParaLineSpaceType(attrSet, 5);
                }
                attrManager.setParaLineSpaceValue(attrSet, newRowSpac);
                // Offset pos with length 1 addresses only the paragraph that holds pos.
                doc.setParagraphAttributes(pos, 1L, attrSet);
            }
            // Stops once a paragraph end reaches endPos, so a paragraph that begins exactly at
            // endPos is not adjusted.
            pos = para.getEndOffset(doc);
            if (pos >= endPos) {
                break;
            }
        }
        return;
    }

    /**
     * Changes the letter case of the text in the selected objects.
     * 
     * @param caseType
     */
    public static void changeFontCase(EditorController controller, EditableObject[] selectedObjs, int caseType) {
        // A null selection does nothing. Null entries inside it are passed over by the text
        // branches.
        if (selectedObjs == null) {
            return;
        }
        // stword is the first STWord met. It alone opens the compound edit, and the same one
        // closes it after the loop, so all case changes across objects undo as one step.
        STWord stword = null;
        int num = selectedObjs.length;
        for (int i = 0; i < num; i++) {
            EditableObject floatview = selectedObjs[i];
            if (floatview != null) {
                SolidObjectEditor solidobjecteditor = floatview.getSolidEditor();
                if (solidobjecteditor instanceof TextObject) {
                    TextObject textobj = (TextObject) solidobjecteditor;
                    STWord word = textobj.getEWord();
                    Document2 doc = word.getDocument();
                    if (stword == null) {
                        stword = word;
                        // The LayoutEdit is built over the whole selectedObjs array, not only the
                        // object that triggered it.
                        word.fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper.getModel(doc), selectedObjs)));
                    }
                    ComposeElement composeelement = textobj.getRange();
                    // Changes case over the full range of the text object, as a start offset and a
                    // length. caseType goes straight to Document2.changeCase.
                    doc.changeCase(composeelement.getStartOffset(doc), composeelement.getLength(doc), caseType);
                    textobj.dolayout();
                    // The text object is laid out first and its shape after it, with mode 2, the
                    // same order used by the other compound-edit methods here.
                    LayoutUpdater.layoutEditObject(floatview, controller.getView(), 2);
                    word.startViewEvent();
                } else if (floatview.isGroup()) {
                    GroupShape groupshape = (GroupShape) floatview;
                    EditableObject aobj[] = groupshape.getSubObjects();
                    if (aobj == null) {
                    	aobj = groupshape.getChildren();
                    }
                    for (int j = 0; j < aobj.length; j++) {
                        SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                        if (solidobjecteditor1 instanceof TextObject) {
                            TextObject textobj = (TextObject) solidobjecteditor1;
                            STWord word = textobj.getEWord();
                            Document2 doc = word.getDocument();
                            if (stword == null) {
                                stword = word;
                                word.fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper.getModel(doc), selectedObjs)));
                            }
                            ComposeElement composeelement = textobj.getRange();
                            doc.changeCase(composeelement.getStartOffset(doc), composeelement.getLength(doc), caseType);
                            textobj.dolayout();
                            LayoutUpdater.layoutEditObject(aobj[j], controller.getView(), 2);
                        }
                    }
                }
            }
            // Every top-level entry goes through PasteLinkUtil.removeLinkObject after its text is
            // handled, whether it held text or not.
            PasteLinkUtil.removeLinkObject(selectedObjs[i]);
        }
        if (stword != null) {
            // Closes the compound edit with an empty name, only when some text object opened it.
            stword.fireUndoableEditUpdate("");
        }
    }

    /**
     * changeFontSize.
     * 
     * @param selectedObjs EditableObject[]
     * @param increase boolean
     */
    public static void changeFontSize(EditorController controller, EditableObject[] selectedObjs, boolean increase) {
        if (selectedObjs == null) {
            return;
        }
        // Same undo pattern as changeFontCase: the first STWord found opens the compound edit for
        // the whole selection and closes it after the loop.
        STWord stword = null;
        int len;
        len = selectedObjs != null ? selectedObjs.length : 0;
        for (int i = 0; i < len; ++i) {
            SolidObjectEditor solidobjecteditor = selectedObjs[i].getSolidEditor();
            // An object still in in-place editing is stopped through the controller's view before
            // its range is resized.
            if (selectedObjs[i].isEditing()) {
                controller.getView().stopEdit(selectedObjs[i]); // choice: the view ends an object's editing (ActionManager:3533 twin: beginEdit(obj) ... getView().stopEdit(obj))
            }
            if (solidobjecteditor instanceof TextObject) {
                TextObject textobj = (TextObject) solidobjecteditor;
                STWord word = textobj.getEWord();
                Document2 doc = word.getDocument();
                if (stword == null) {
                    stword = word;
                    word.fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper.getModel(doc), selectedObjs)));
                }
                ComposeElement composeelement = textobj.getRange();
                // TextUtils2.changeFontSize takes start and end offsets, unlike changeCase, which
                // takes a length. The increase flag picks the direction.
                TextUtils2.changeFontSize(doc, composeelement.getStartOffset(doc), composeelement.getEndOffset(doc),
                        increase);
                textobj.dolayout();
                LayoutUpdater.layoutEditObject(selectedObjs[i], controller.getView(), 2);
                word.startViewEvent();
            } else if (selectedObjs[i].isGroup()) {
                GroupShape groupshape = (GroupShape) selectedObjs[i];;
                EditableObject aobj[] = groupshape.getSubObjects();
                if (aobj == null) {
                    aobj = groupshape.getChildren();
                }
                // A group with neither sub objects nor children is skipped here.
                if (aobj != null) {
                    for (int j = 0; j < aobj.length; j++) {
                        SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                        if (solidobjecteditor1 instanceof TextObject) {
                            TextObject textobj = (TextObject) solidobjecteditor1;
                            STWord word = textobj.getEWord();
                            Document2 doc = word.getDocument();
                            if (stword == null) {
                                stword = word;
                                word.fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper.getModel(doc), selectedObjs)));
                            }
                            ComposeElement composeelement = textobj.getRange();
                            TextUtils2.changeFontSize(doc, composeelement.getStartOffset(doc), composeelement.getEndOffset(doc),
                                    increase);
                            textobj.dolayout();
                            LayoutUpdater.layoutEditObject(aobj[j], controller.getView(), 2);
                            word.startViewEvent();
                        }
                    }
                }
            }
            PasteLinkUtil.removeLinkObject(selectedObjs[i]);
        }
        // Growing and shrinking close the undo step the same way, with an empty name.
        if (increase) {
            if (stword != null) {
                stword.fireUndoableEditUpdate("");
            }
        } else {
            if (stword != null) {
                stword.fireUndoableEditUpdate("");
            }
        }
        // The controller's state is synchronised with the selection once, after every object has
        // been resized.
        controller.synchronizeState(selectedObjs);
    }

    /**
     * Removes the comments from the text of the given objects.
     * 
     * @param obj
     */
    public static void clearcomment(PresentationModel panel, PresentationController controller, EditableObject[] obj) {
        // Comments are removed per text object through deleteComment, which also reports whether
        // the range held any.
        if (obj == null) {
            return;
        }
        // The undo edit lives on the outline pane STWord reached through the model, not on the
        // shapes' own words, and it is opened before any deletion.
        STWord stword = panel.clearElements().getOutlinePane();
        stword.initActiveCompoundEdit();
        // sign becomes true once any range loses a comment. Without that, neither the undo update
        // nor the attribute change event is sent.
        boolean sign = false;
        for (int i = 0; i < obj.length; i++) {
            if (obj[i].isGroup()) {
                GroupShape groupshape = (GroupShape) obj[i];
                EditableObject aobj[] = groupshape.getSubObjects();
                if (aobj == null) {
                	aobj = obj[i].getChildren();
                }
                for (int j = 0; j < aobj.length; j++) {
                    SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                    if (solidobjecteditor1 instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor1;
                        STWord word = textobj.getEWord();
                        Document2 doc = word.getDocument();
                        ComposeElement composeelement = textobj.getRange();
                        // Only text objects whose range held a comment are laid out again. The
                        // others stay untouched.
                        if (deleteComment(word, composeelement.getStartOffset(doc), composeelement.getLength(doc))) {
                            sign = true;
                            textobj.dolayout();
                            LayoutUpdater.layoutEditObject(aobj[j], controller.getView(), 2);
                        }
                    }
                }
            } else {
                SolidObjectEditor solidobjecteditor = obj[i].getSolidEditor();
                if (solidobjecteditor instanceof TextObject) {
                    TextObject textobj = (TextObject) solidobjecteditor;
                    STWord word = textobj.getEWord();
                    Document2 doc = word.getDocument();
                    ComposeElement composeelement = textobj.getRange();
                    if (deleteComment(word, composeelement.getStartOffset(doc), composeelement.getLength(doc))) {
                        sign = true;
                        textobj.dolayout();
                        LayoutUpdater.layoutEditObject(obj[i], controller.getView(), 2);
                    }
                }
            }
        }
        if (sign) {
            stword.fireUndoableEditUpdate("");
            // The attribute change event covers the whole obj array, including objects that had no
            // comment.
            fireSolidAttrChangeEvent(obj);
        }
    }

    /**
     * Converts the text of the given areas; without areas, the area at the selection is converted.
     * 
     * @param word
     * @param selectArea count followed by start/end pairs
     */
    public static void convert(int type, STWord word, long selectArea[]) {
        // selectArea holds a count at index 0 and start/end pairs from index 2; index 1 is never
        // read here. With {1, 0, 10, 25}, the check 4 >= 1*2+2 passes and 15 characters from
        // offset 10 change case.
        Document2 doc = word.getDocument();
        if (selectArea != null && selectArea.length >= selectArea[0] * 2 + 2) {
            int length = (int) selectArea[0];
            int l = length;
            // Areas are visited from the last to the first. The first empty pair met from the end,
            // where start equals end, stops the whole loop, so the areas before it stay unchanged.
            for (; l > 0; l--) {
                int index = l * 2;
                long areaStart = selectArea[index];
                long areaEnd = selectArea[index + 1];
                if (areaStart == areaEnd) {
                    break;
                }
                // View events are stopped before each changeCase call and started again right
                // after it.
                word.stopViewEvent();
                doc.changeCase(areaStart, areaEnd - areaStart, type);
                word.startViewEvent();
            }
        } else {
            // Without a usable area list, the whole area around the selection start is converted.
            long offset = word.getSelectionStart();
            word.stopViewEvent();
            long areaStart = doc.getAreaStartOffset(offset);
            long areaEnd = doc.getAreaEndOffset(offset);
            long len = areaEnd - areaStart;
            EditableObject curSelectedSo = TextUtils2.getTextObject(word.getDocument(), areaStart); // choice: the text object holding the offset (placeholder in a slide text), TextUtils2's first-commit finder
            if (curSelectedSo != null) {
                TextObject textobject = (TextObject) curSelectedSo.getSolidEditor();
                // skip the text up to and including the first 0x7 character
                long lableEnd = textobject.getTextString().indexOf(0x7) + 1;
                areaStart += lableEnd;
                len -= lableEnd;
            }
            // changeCase runs even when no text object holds the area, and then covers the full
            // area length.
            doc.changeCase(areaStart, len, type);
            word.startViewEvent();
        }
    }

    /**
     * Creates a bullet or numbered list in the text of the given object.
     * 
     * @param currentSolid
     * @param presentationview
     */
    public static void createListObject(EditableObject currentSolid, ViewController presentationview, int level) {
        // Levels count through preset groups of seven. groupNums is (level - 1) / 7 + 1, and index
        // is level mod 7 with 0 read as 7. Level 7 gives group 1, index 7, and level 8 gives group
        // 2, index 1. Only the group branch reads these two values.
        RangeStyle appliedstyle = new RangeStyle();
        int index = level;
        int groupNums = ((index - 1) / 7 + 1);
        index = (index % 7);
        index = index == 0 ? 7 : index;
        appliedstyle.setPriority((byte) 4);
        appliedstyle.setTabbed(true);
        TextStyle actualstyle[] = new TextStyle[1];
        SolidObjectEditor solidobjecteditor = currentSolid.getSolidEditor();
        if (solidobjecteditor instanceof TextObject) {
            TextObject textobj = (TextObject) solidobjecteditor;
            ComposeElement composeelement = textobj.getRange();
            STWord word = textobj.getEWord();
            Document2 doc = word.getDocument();
            long startOffset = composeelement.getStartOffset(doc);
            long endOffset = composeelement.getEndOffset(doc);
            boolean isFluidLayout = true;
            // For a single text object, level 1 takes the list handler's bullet setting and any
            // other level its number setting. The setting is written back to the handler before
            // the list is created.
            ListHandler listHandler = (ListHandler) doc.getHandler(5);
            if (level == 1) {
                actualstyle[0] = listHandler.getBulletSetting();
                listHandler.setBulletSetting(actualstyle[0]);
            } else {
                actualstyle[0] = listHandler.getNumberSetting();
                listHandler.setNumberSetting(actualstyle[0]);
            }
            actualstyle[0].setKind((byte) 2);
            // The first entry is always 1, since isFluidLayout is never false. The range's start
            // and end offsets sit at positions 2 and 3, after a 0 at position 1.
            listHandler.createList(word, new long[] { isFluidLayout ? 1 : 0, 0, startOffset, endOffset }, appliedstyle,
                    actualstyle);
            // View events are restarted before the text object and then the shape are laid out.
            word.startViewEvent();
            textobj.dolayout();
            LayoutUpdater.layoutEditObject(currentSolid, presentationview, 2);
            PasteLinkUtil.removeLinkObject(currentSolid);
        } else if (currentSolid.isGroup()) {
            GroupShape shape = (GroupShape) currentSolid;
            EditableObject aobjj[] = shape.getSubObjects();
            if (aobjj == null) {
            	aobjj = shape.getChildren();
            }

            for (int i = 0; i < aobjj.length; i++) {
                SolidObjectEditor groupSolidObjectEditor = aobjj[i].getSolidEditor();
                if (groupSolidObjectEditor instanceof TextObject) {
                    TextObject textobj = (TextObject) groupSolidObjectEditor;
                    ComposeElement composeelement = textobj.getRange();
                    STWord word = textobj.getEWord();
                    Document2 doc = word.getDocument();
                    long startOffset = composeelement.getStartOffset(doc);
                    long endOffset = composeelement.getEndOffset(doc);
                    boolean isFluidLayout = true;
                    AttributeStyleManager attri = (AttributeStyleManager) doc.getAttributeStyleManager();
                    // Group members get a preset numbering style picked by groupNums and index
                    // instead of the handler's settings. The preset is cloned, so setKind acts on
                    // the copy and not on the object the factory returned.
                    actualstyle[0] = NumberStyleFactory.getPresetStyle(attri, groupNums, index, true);
                    actualstyle[0] = (TextStyle) actualstyle[0].clone();
                    actualstyle[0].setKind((byte) 2);
                    Paragraph p = doc.getParagraph(startOffset);
                    AttributeSet2 attr = p.getAttributes();
                    // A range whose first paragraph already carries a visible bullet or number has
                    // its list nodes removed over the whole range before the new list is created.
                    if (attri.getBNIndex(attr) >= 0 && !attri.isHideBulletNumber(attr)) {
                        ListHandler.removeListNode(doc, startOffset, endOffset);
                    }
                    ListHandler listHandler = (ListHandler) doc.getHandler(5);
                    listHandler.createList(word, new long[] { isFluidLayout ? 1 : 0, 0, startOffset, endOffset },
                            appliedstyle, actualstyle);
                    word.startViewEvent();
                    textobj.dolayout();
                    LayoutUpdater.layoutEditObject(aobjj[i], presentationview, 2);
                    PasteLinkUtil.removeLinkObject(aobjj[i]);
                }
            }
        }
    }

    /**
     * Deletes the comments in the given range.
     * 
     * @param word
     * @param offset
     * @param len
     * @return whether the range had comments
     */
    public static boolean deleteComment(STWord word, long offset, long len) {
        // Asks the comment handler first whether the range holds any comment, and deletes only
        // then. The end is passed as offset + len, so len 5 at offset 10 covers 10 to 15.
        CommentHandler comhandler = (CommentHandler) word.getDocument().getHandler(3);
        boolean havecomment = comhandler.hasComment(offset, len);
        if (havecomment) {
            comhandler.deleteComment(word, offset, offset + len, false);
        }
        return havecomment;
    }

    /**
     * fireSolidAttrChangeEvent.
     * 
     * @param affectSolidObjs EditableObject[]
     */
    public static void fireSolidAttrChangeEvent(EditableObject[] affectSolidObjs) {
        // The model comes from the record of element 0, so a non-null array needs at least one
        // entry. A null array, or a record with no presentation model, sends nothing.
        if (affectSolidObjs != null) {
            PresentationModel pcModel = (PresentationModel) ColorHelper.getRecordModel(affectSolidObjs[0].getRecord());
            if (pcModel != null) {
                // The span's state is synchronised before the shape event is fired with the
                // current group and every affected object.
                pcModel.getSpanX().synchronizeState(affectSolidObjs);
                pcModel.fireShapeEvent(new ShapeEvent(pcModel.getCurrentGroup(), 200, affectSolidObjs));
            }
        }
    }

    /**
     * data, when not null, must be a List with the border ViewState at index 0 and the shading
     * FrameFormat at index 2; index 1 is not read. The same settings are applied to every text
     * object in the selection, group members included.
     */
    public static void formatBoderAndShading(EditableObject[] selectedObjs, ViewController controller, Object data) {
        if (selectedObjs == null) {
            return;
        }
        STWord word = null;
        for (int i = 0; i < selectedObjs.length; i++) {
            SolidObjectEditor solidobjecteditor = selectedObjs[i].getSolidEditor();
            if (solidobjecteditor instanceof TextObject) {
                TextObject textobj = (TextObject) solidobjecteditor;
                STWord _word = textobj.getEWord();
                Document2 doc = _word.getDocument();
                if (word == null) {
                    word = _word;
                    // The first STWord found opens one compound edit over the whole selection, and
                    // it is closed after the loop.
                    word.fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper.getModel(doc), selectedObjs)));
                }
                ComposeElement composeelement = textobj.getRange();
                long offsets[] = null;
                // An empty offset array is handed to both BorderShadingUtil calls for every
                // object.
                offsets = new long[] {};
                ViewState borderattr = null;
                FrameFormat shadingattr = null;
                if (data != null) {
                    List borderlist = (List) data;
                    borderattr = (ViewState) borderlist.get(0);
                    shadingattr = (FrameFormat) borderlist.get(2);
                }
                if (borderattr != null) {
                    // The border is applied only when none of the four ViewState flags is set.
                    // Shading is applied on its own, whatever the border flags say.
                    if (!borderattr.isVisibleOnly() && !borderattr.isUnderlined() && !borderattr.isFocused()
                            && !borderattr.isRightMixed()) {
                        BorderShadingUtil.applyBorderOptionsToRange(borderattr, _word, offsets);
                    }
                }
                if (shadingattr != null) {
                    BorderShadingUtil.applyBorderChange(shadingattr, _word, offsets);
                }
                textobj.dolayout();
                // The shape is laid out through the given ViewController with mode 2, after its
                // text.
                LayoutUpdater.layoutEditObject(selectedObjs[i], controller, 2);
            } else if (selectedObjs[i].isGroup()) {
                GroupShape groupshape = (GroupShape) selectedObjs[i];
                EditableObject aobj[] = groupshape.getSubObjects();
                if (aobj == null) {
                	aobj = groupshape.getChildren();
                }
                for (int j = 0; j < aobj.length; j++) {
                    SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                    if (solidobjecteditor1 instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor1;
                        STWord _word = textobj.getEWord();
                        Document2 doc = _word.getDocument();
                        if (word == null) {
                            word = _word;
                            word.fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper.getModel(doc),
                                    selectedObjs)));
                        }
                        ComposeElement composeelement = textobj.getRange();
                        long offsets[] = null;
                        offsets = new long[] {};
                        ViewState borderattr = null;
                        FrameFormat shadingattr = null;
                        if (data != null) {
                            List borderlist = (List) data;
                            borderattr = (ViewState) borderlist.get(0);
                            shadingattr = (FrameFormat) borderlist.get(2);
                        }
                        if (borderattr != null) {
                            if (!borderattr.isVisibleOnly() && !borderattr.isUnderlined() && !borderattr.isFocused()
                                    && !borderattr.isRightMixed()) {
                                BorderShadingUtil.applyBorderOptionsToRange(borderattr, _word, offsets);
                            }
                        }
                        if (shadingattr != null) {
                            BorderShadingUtil.applyBorderChange(shadingattr, _word, offsets);
                        }
                        textobj.dolayout();
                        LayoutUpdater.layoutEditObject(aobj[j], controller, 2);
                    }
                }
            }
            PasteLinkUtil.removeLinkObject(selectedObjs[i]);
        }
        // Closes the compound edit with an empty name, only if a text object opened it.
        if (word != null) {
            word.fireUndoableEditUpdate("");
        }
    }

    /**
     * Sets the paragraph direction of the text in the selected objects.
     * 
     * @param selectedObjs the selected objects
     * @param isT2B true for left to right, false for right to left
     */
    public static void formatLeftRight(EditableObject[] selectedObjs, ViewController controller, boolean isT2B) {
        // Expects a non-null array. The first text object met opens a compound edit whose
        // LayoutEdit takes its model from that object's record. Later objects only reassign word,
        // so the edit is opened once.
        STWord word = null;
        for (int i = 0; i < selectedObjs.length; i++) {
            SolidObjectEditor solidobjecteditor = selectedObjs[i].getSolidEditor();
            if (solidobjecteditor instanceof TextObject) {
                TextObject textobj = (TextObject) solidobjecteditor;
                if (word == null) {
                    textobj.getEWord().fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper
                            .getRecordModel(selectedObjs[i].getRecord()), selectedObjs)));
                }
                word = textobj.getEWord();
                Document2 doc = word.getDocument();
                ComposeElement composeelement = textobj.getRange();
                // The range is passed as a one-area array: 1, then 0, then the start and end
                // offsets. isT2B picks the direction.
                ContentTypeUtil.setParagraphDirection(doc, new long[] { 1, 0, composeelement.getStartOffset(doc),
                        composeelement.getEndOffset(doc) }, isT2B);
                // relayoutEditObject is used here instead of dolayout followed by
                // layoutEditObject.
                LayoutUpdater.relayoutEditObject(selectedObjs[i], controller);
            } else if (selectedObjs[i].isGroup()) {
                EditableObject gaobj[] = new EditableObject[] { selectedObjs[i] };
                // The group is handed to SelectionHelper.flatten as a one-element array, and each
                // object returned is handled. A null result handles none.
                EditableObject aobj[] = SelectionHelper.flatten(gaobj);

                int length = aobj != null ? aobj.length : 0;
                for (int j = 0; j < length; j++) {

                    EditableObject floatView = aobj[j];
                    SolidObjectEditor solidobjecteditor1 = floatView.getSolidEditor();
                    if (solidobjecteditor1 instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor1;
                        if (word == null) {
                            textobj.getEWord().fireActiveCompoundEdit((new LayoutEdit((PresentationModel) ColorHelper
                                    .getRecordModel(floatView.getRecord()), selectedObjs)));
                        }
                        word = textobj.getEWord();
                        Document2 doc = word.getDocument();
                        ComposeElement composeelement = textobj.getRange();
                        ContentTypeUtil.setParagraphDirection(doc, new long[] { 1, 0, composeelement.getStartOffset(doc),
                                composeelement.getEndOffset(doc) }, isT2B);
                        LayoutUpdater.relayoutEditObject(floatView, controller);
                    }
                }
            }
        }
        if (word != null) {
            // The undo step is closed on the last STWord used, with one of two fixed labels chosen
            // by isT2B.
            word.fireUndoableEditUpdate(isT2B ? "\u4ece\u5de6\u5411\u53f3\u5f0f\u6bb5\u843d"
                    : "\u4ece\u53f3\u5411\u5de6\u5f0f\u6bb5\u843d");
        }
    }

    /**
     * Sets the text anchor of the selected objects.
     */
    public static void formatTextAnchor(EditorController control, int type) {
        // Works from the controller's current selection and returns when there is none.
        EditableObject[] selectedObjs = control.getSelectedObjects();
        if (selectedObjs == null) {
            return;
        }
        DoorsRecord application = selectedObjs[0].getRecord();
        PresentationModel pcModel = (PresentationModel) ColorHelper.getRecordModel(application);
        // The book-sheet flag joins BookUndoManager.nameFlagPrefix, the sheet index cast to a
        // char, and the document name. Sheet index 65 becomes 'A', so a document named deck yields
        // the prefix followed by Adeck.
        String bookname = application.getOwner().getDocName().intern();
        Character sheename = (char) application.getSheet().getSheetIndex();
        String label = (BookUndoManager.nameFlagPrefix + (sheename + bookname).intern());
        String[] bookSheetNames = new String[] { label };
        LayoutEdit edit = new LayoutEdit(pcModel, selectedObjs);
        edit.setBookSheetFlag(bookSheetNames);

        EditableObject[] selected = null;

        EditableObject[] exobjs;
        // The shapes to change are picked in one of three ways. A lone unlocked object of type 21
        // gives its children. A lone group gives getChildren2, or its expanded groups when that is
        // null. Anything else is expanded by ShapeUtils.expandGroups.
        if (selectedObjs.length == 1 && selectedObjs[0] != null && !selectedObjs[0].isLocked()
                && selectedObjs[0].getType() == 21) {
            exobjs = selectedObjs[0].getChildren();
        } else if (selectedObjs.length == 1 && selectedObjs[0] != null && selectedObjs[0].isGroup()) {
            selected = ((GroupShape2) selectedObjs[0]).getChildren2();
            if (selected == null) {
                selected = ShapeUtils.expandGroups(selectedObjs);
            }
            exobjs = selected;
        } else {
            selected = ShapeUtils.expandGroups(selectedObjs);
            exobjs = selected;
        }
        // An ObjectGroupEdit over the chosen shapes gets a ShapeLayoutAction and is ended before
        // it is nested into the LayoutEdit, so both are undone together.
        final ObjectGroupEdit groupEdit = new ObjectGroupEdit(control, exobjs, exobjs, true);

        groupEdit.addEdit(new ShapeLayoutAction(control, exobjs, 10, true));

        groupEdit.end();

        edit.addEdit(groupEdit);

        // Maps the incoming type to the kind stored in the text format: 2 becomes 1, 3 becomes 2,
        // and any other value becomes 0.
        if (type == 2) {
            type = 1;
        } else if (type == 3) {
            type = 2;
        } else {
            type = 0;
        }
        // exobjs may be null, for example when a type 21 object has no children. len is then 0 and
        // no shape is changed.
        int len = exobjs != null ? exobjs.length : 0;
        for (int i = 0; i < len; i++) {
            // Only shapes that ShapeUtils.isSimpleShape accepts get the new text format, and each
            // one's bounds are refreshed right after.
            if (ShapeUtils.isSimpleShape(exobjs[i])) {
                exobjs[i].setTextFormat(ChartAttributes.setKind(exobjs[i].getShapeAttributes(),
                        exobjs[i].getTextLayout(), exobjs[i].getTextMargins(), type)); // choice: the text anchor kind in the text box column and row, as TextObject.changeSSTextBoxAtt stores it
                exobjs[i].refreshBounds(control);
            }
        }

        // Fires a selection state event on the span's model for the changed shapes.
        if (pcModel != null) {
            pcModel.getSpanX().getModel()
                    .fireStateChangeEvent(ShapeSelectionEvent.obtain(pcModel.getSpanX().getView(), exobjs, true));
        }

        control.synchronizeState(exobjs);

        // The LayoutEdit, holding the nested group edit, is registered with the model's undo
        // manager only after every shape has been updated.
        pcModel.clearElements().getUndoManager().fireUndoEdit(edit, "");
        control.updateHolder(exobjs, 16);
    }

    /**
     * Sets the character zoom of the text in the selected objects.
     * 
     * @param selobjs
     * @param type
     */
    public static void formateCharZoom(EditableObject[] selobjs, int type) {
        if (selobjs == null) {
            return;
        }
        // Nothing happens unless SelectionHelper finds an STWord in the selection. That word's
        // view events stay stopped for the whole run.
        STWord word = SelectionHelper.getWord(selobjs);

        if (word != null) {
            word.stopViewEvent();
            AttributeStyleManager asm = (AttributeStyleManager) word.getDocument().getAttributeStyleManager();
            SimpleAttributeSet attributes = new SimpleAttributeSet();

            asm.setParaLineSpaceType(attributes, type);

            // Types 1 to 8 map to zoom factors from 2.0 down to 0.33; type 5, for example, gives
            // 0.8. Any other type leaves no zoom in the set.
            switch (type) {
                case 1:
                    asm.setCharZoom(attributes, 2.0f);
                    break;
                case 2:
                    asm.setCharZoom(attributes, 1.5f);
                    break;
                case 3:
                    asm.setCharZoom(attributes, 1.0f);
                    break;
                case 4:
                    asm.setCharZoom(attributes, 0.9f);
                    break;
                case 5:
                    asm.setCharZoom(attributes, 0.8f);
                    break;
                case 6:
                    asm.setCharZoom(attributes, 0.66f);
                    break;
                case 7:
                    asm.setCharZoom(attributes, 0.5f);
                    break;
                case 8:
                    asm.setCharZoom(attributes, 0.33f);
                    break;
            }

            // The application view is cast to ViewController, both for layout and to reach its
            // mediator.
            View app = TextUtils2.getApplicationView();

            UndoManager manage = word.getUndoManager();
            DoorsRecord application = selobjs[0].getRecord();
            PresentationModel pcModel = (PresentationModel) ColorHelper.getRecordModel(application);
            String bookname = application.getOwner().getDocName().intern();
            Character sheename = (char) application.getSheet().getSheetIndex();
            // Same book-sheet flag as in formatTextAnchor: the prefix, the sheet index as a char,
            // then the document name.
            String label = (BookUndoManager.nameFlagPrefix + (sheename + bookname).intern());
            String[] bookSheetNames = new String[] { label };
            LayoutEdit edit = new LayoutEdit(pcModel, selobjs);
            edit.setBookSheetFlag(bookSheetNames);
            if (manage != null) {
                // The LayoutEdit becomes the active edit before any change, and fireUndoActionName
                // after the loop names the step. Without an undo manager, the changes are made
                // with no undo step.
                manage.initActiveEdit(edit);
            }
            for (int i = 0; i < selobjs.length; i++) {
                if (selobjs[i].isGroup()) {
                    GroupShape groupshape = (GroupShape) selobjs[i];
                    EditableObject aobj[] = groupshape.getSubObjects();
                    if (aobj == null) {
                    	aobj = groupshape.getChildren();
                    }
                    for (int j = 0; j < aobj.length; j++) {
                        SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                        if (solidobjecteditor1 instanceof TextObject) {
                            TextObject textobj = (TextObject) solidobjecteditor1;
                            Document2 doc = textobj.getEWord().getDocument();
                            long startOffset = textobj.getRange().getStartOffset(doc);
                            long endOffset = textobj.getRange().getEndOffset(doc);
                            // The zoom is written as leaf attributes over the whole range, with
                            // length end minus start. The same range is then passed to checkRange
                            // before layout.
                            doc.setLeafAttributes(startOffset, endOffset - startOffset, attributes);
                            doc.getUpdatemanager().checkRange(startOffset, endOffset, 2); // choice: addUpdate/markChanged read as checkRange, the range update WPDocument registers after edits
                            textobj.dolayout();
                            // Layout mode 1 is used here, where the compound-edit methods above
                            // use 2.
                            LayoutUpdater.layoutEditObject(aobj[j], (ViewController) app, 1);
                        }
                    }
                } else {
                    SolidObjectEditor solidobjecteditor = selobjs[i].getSolidEditor();
                    if (solidobjecteditor instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor;
                        Document2 doc = textobj.getEWord().getDocument();
                        long startOffset = textobj.getRange().getStartOffset(doc);
                        long endOffset = textobj.getRange().getEndOffset(doc);
                        doc.setLeafAttributes(startOffset, endOffset - startOffset, attributes);
                        doc.getUpdatemanager().checkRange(startOffset, endOffset, 2);
                        textobj.dolayout();
                        LayoutUpdater.layoutEditObject(selobjs[i], (ViewController) app, 1);
                    }
                }
                // Runs for every top-level entry, groups included, after its text is handled.
                PasteLinkUtil.removeLinkObject(selobjs[i]);
            }
            ((ViewController) app).getMediator().synchronizeState(selobjs);
            if (manage != null) {
                manage.fireUndoActionName("");
            }
            word.startViewEvent();
        }
    }

    /**
     * Sets the Chinese character alignment of the text in the selected objects.
     * 
     * @param selectedObjs
     * @param type
     */
    public static void formateFontAlign(EditableObject[] selectedObjs, ViewController controller, int type) {
        // Builds a set holding only the alignment type and hands it to TextUtils2.applyParaAttrs,
        // which applies it across the selection. Nothing happens when no STWord is found.
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        STWord word = SelectionHelper.getWord(selectedObjs);
        if (word != null) {
            ((AttributeStyleManager) word.getDocument().getAttributeStyleManager()).setChineseAlignType(attributes,
                    type);
            String undoName = "";
            // Types 0, 1 and 3 get an empty undo name. Every other type gets one fixed label.
            switch (type) {
                case 0:
                    undoName = "";
                    break;
                case 1:
                    undoName = "";
                    break;
                case 3:
                    undoName = "";
                    break;
                default:
                    undoName = "\u7f57\u9a6c\u65b9\u5f0f\u5bf9\u9f50";
                    break;
            }
            TextUtils2.applyParaAttrs(TextUtils2.getApplicationView(), selectedObjs, attributes, 1, // choice: an alignment is a paragraph attribute: the first-commit TextUtils2.applyParaAttrs (view, objects, attrs, bReplace, undo manager, undo name), as ActionManager:1435/RulerControl:514
                    word != null ? word.getUndoManager() : null, undoName);
        }
    }

    /**
     * Increases or decreases the line spacing of the text in the selected objects.
     * 
     * @param selobjs
     * @param delta
     */
    public static void formateLineRowSpac(EditableObject[] selobjs, ViewController controller, boolean delta) {
        if (selobjs == null) {
            return;
        }
        // Same active-edit pattern as formateCharZoom: a LayoutEdit over the selection with the
        // book-sheet flag, and the step named after the loop.
        STWord word = SelectionHelper.getWord(selobjs);

        if (word != null) {
            word.stopViewEvent();
            View app = TextUtils2.getApplicationView();

            UndoManager manage = word.getUndoManager();
            DoorsRecord application = selobjs[0].getRecord();
            PresentationModel pcModel = (PresentationModel) ColorHelper.getRecordModel(application);
            String bookname = application.getOwner().getDocName().intern();
            Character sheename = (char) application.getSheet().getSheetIndex();
            String label = (BookUndoManager.nameFlagPrefix + (sheename + bookname).intern());
            String[] bookSheetNames = new String[] { label };
            LayoutEdit edit = new LayoutEdit(pcModel, selobjs);
            edit.setBookSheetFlag(bookSheetNames);
            if (manage != null) {
                manage.initActiveEdit(edit);
            }
            for (int i = 0; i < selobjs.length; i++) {
                if (selobjs[i].isGroup()) {
                    GroupShape groupshape = (GroupShape) selobjs[i];
                    EditableObject aobj[] = groupshape.getSubObjects();
                    if (aobj == null) {
                    	aobj = groupshape.getChildren();
                    }
                    for (int j = 0; j < aobj.length; j++) {
                        SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                        if (solidobjecteditor1 instanceof TextObject) {
                            TextObject textobj = (TextObject) solidobjecteditor1;
                            Document2 doc = textobj.getEWord().getDocument();
                            long startOffset = textobj.getRange().getStartOffset(doc);
                            long endOffset = textobj.getRange().getEndOffset(doc);
                            // adjustRowSpac steps each paragraph of the range separately, so
                            // paragraphs with different spacing types each move by their own rule
                            // and limit.
                            adjustRowSpac(doc, startOffset, endOffset, delta);
                            // checkRange and layout run for every text object, even when
                            // adjustRowSpac changed nothing in its range.
                            doc.getUpdatemanager().checkRange(startOffset, endOffset, 2);
                            textobj.dolayout();
                            LayoutUpdater.layoutEditObject(aobj[j], (ViewController) app, 1);
                        }
                    }
                } else {
                    SolidObjectEditor solidobjecteditor = selobjs[i].getSolidEditor();
                    if (solidobjecteditor instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor;
                        Document2 doc = textobj.getEWord().getDocument();
                        long startOffset = textobj.getRange().getStartOffset(doc);
                        long endOffset = textobj.getRange().getEndOffset(doc);

                        adjustRowSpac(doc, startOffset, endOffset, delta);
                        doc.getUpdatemanager().checkRange(startOffset, endOffset, 2);
                        textobj.dolayout();
                        LayoutUpdater.layoutEditObject(selobjs[i], (ViewController) app, 1);
                    }
                }
                PasteLinkUtil.removeLinkObject(selobjs[i]);
            }
            ((ViewController) app).getMediator().synchronizeState(selobjs);

            if (manage != null) {
                // Both directions pass an empty undo name.
                manage.fireUndoActionName(delta ? "" : "");
            }
            word.startViewEvent();
        }
    }

    /**
     * Sets the line spacing of the text in the selected objects to the given multiple.
     * 
     * @param selobjs
     * @param type
     */
    public static void formateLineSpac(EditableObject[] selobjs, float type) {
        // A float argument selects this overload. A call with the int literal 2 goes to the int
        // version below instead.
        if (selobjs == null) {
            return;
        }
        STWord word = SelectionHelper.getWord(selobjs);

        if (word != null) {
            word.stopViewEvent();
            int paraLineSpaceType;
            AttributeStyleManager asm = (AttributeStyleManager) word.getDocument().getAttributeStyleManager();
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            // Exact comparisons map 1, 1.5 and 2 to types 0, 1 and 2. Any other multiple, such as
            // 2.5, falls to case 3 and is stored as type 5 with the multiple itself as its value.
            if (type == 1f) {
                paraLineSpaceType = 0;
            } else if (type == 1.5f) {
                paraLineSpaceType = 1;
            } else if (type == 2) {
                paraLineSpaceType = 2;
            } else {
                paraLineSpaceType = 3;
            }
            // The switch below replaces this first write; for case 3 it stores 5 instead of 3.
            asm.setParaLineSpaceType(attributes, paraLineSpaceType);
            switch (paraLineSpaceType) {
                case 0:
                    asm.setParaLineSpaceType(attributes, 0);
                    break;
                case 1:
                    asm.setParaLineSpaceType(attributes, 1);
                    break;
                case 2:
                    asm.setParaLineSpaceType(attributes, 2);
                    break;
                case 3:
                    asm.setParaLineSpaceType(attributes, 5);
                    asm.setParaLineSpaceValue(attributes, type);
                    break;

            }

            View app = TextUtils2.getApplicationView();

            UndoManager manage = word.getUndoManager();
            DoorsRecord application = selobjs[0].getRecord();
            PresentationModel pcModel = (PresentationModel) ColorHelper.getRecordModel(application);
            String bookname = application.getOwner().getDocName().intern();
            Character sheename = (char) application.getSheet().getSheetIndex();
            String label = (BookUndoManager.nameFlagPrefix + (sheename + bookname).intern());
            String[] bookSheetNames = new String[] { label };
            LayoutEdit edit = new LayoutEdit(pcModel, selobjs);
            edit.setBookSheetFlag(bookSheetNames);
            if (manage != null) {
                manage.initActiveEdit(edit);
            }
            for (int i = 0; i < selobjs.length; i++) {
                if (selobjs[i].isGroup()) {
                    GroupShape groupshape = (GroupShape) selobjs[i];;
                    EditableObject aobj[] = groupshape.getSubObjects();
                    if (aobj == null) {
                    	aobj = groupshape.getChildren();
                    }
                    for (int j = 0; j < aobj.length; j++) {
                        SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                        if (solidobjecteditor1 instanceof TextObject) {
                            TextObject textobj = (TextObject) solidobjecteditor1;
                            Document2 doc = textobj.getEWord().getDocument();
                            long startOffset = textobj.getRange().getStartOffset(doc);
                            long endOffset = textobj.getRange().getEndOffset(doc);
                            // The attributes are written as paragraph attributes over each text
                            // object's whole range, then checkRange and layout follow.
                            doc.setParagraphAttributes(startOffset, endOffset - startOffset, attributes);
                            doc.getUpdatemanager().checkRange(startOffset, endOffset, 2);
                            textobj.dolayout();
                            LayoutUpdater.layoutEditObject(aobj[j], (ViewController) app, 1);
                        }
                    }
                } else {
                    SolidObjectEditor solidobjecteditor = selobjs[i].getSolidEditor();
                    if (solidobjecteditor instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor;
                        Document2 doc = textobj.getEWord().getDocument();
                        long startOffset = textobj.getRange().getStartOffset(doc);
                        long endOffset = textobj.getRange().getEndOffset(doc);

                        doc.setParagraphAttributes(startOffset, endOffset - startOffset, attributes);
                        doc.getUpdatemanager().checkRange(startOffset, endOffset, 2);
                        textobj.dolayout();
                        LayoutUpdater.layoutEditObject(selobjs[i], (ViewController) app, 1);
                    }
                }
                PasteLinkUtil.removeLinkObject(selobjs[i]);
            }
            if (app != null) {
                ((ViewController) app).getMediator().synchronizeState(selobjs);
            }
            if (manage != null) {
                manage.fireUndoActionName(CommandLabels.PARAGRAPH_SPACE); // choice: the label ActionManager gives line-spacing edits
            }
            word.startViewEvent();
            // After view events restart, MainApp is asked to update its undo state, with the
            // manager cast to UndoEditManager.
            MainApp.getInstance().updateUndo((UndoEditManager) manage);
        }
    }

    /**
     * Sets the line spacing of the text in the selected objects to one of the preset types.
     * 
     * @param selobjs
     * @param type
     */
    public static void formateLineSpac(EditableObject[] selobjs, int type) {
        if (selobjs == null) {
            return;
        }
        STWord word = SelectionHelper.getWord(selobjs);

        if (word != null) {
            word.stopViewEvent();
            AttributeStyleManager asm = (AttributeStyleManager) word.getDocument().getAttributeStyleManager();
            SimpleAttributeSet attributes = new SimpleAttributeSet();

            // Types 0 to 2 are stored as they come. Types 3 and 4 are stored as type 5 with values
            // 2.5 and 3.0. Any other type keeps the value written here, with no spacing value.
            asm.setParaLineSpaceType(attributes, type);

            switch (type) {
                case 0:
                    asm.setParaLineSpaceType(attributes, 0);
                    break;
                case 1:
                    asm.setParaLineSpaceType(attributes, 1);
                    break;
                case 2:
                    asm.setParaLineSpaceType(attributes, 2);
                    break;
                case 3:
                    asm.setParaLineSpaceType(attributes, 5);
                    asm.setParaLineSpaceValue(attributes, 2.5f);
                    break;
                case 4:
                    asm.setParaLineSpaceType(attributes, 5);
                    asm.setParaLineSpaceValue(attributes, 3.0f);
                    break;

            }

            View app = TextUtils2.getApplicationView();

            UndoManager manage = word.getUndoManager();
            DoorsRecord application = selobjs[0].getRecord();
            PresentationModel pcModel = (PresentationModel) ColorHelper.getRecordModel(application);
            String bookname = application.getOwner().getDocName().intern();
            Character sheename = (char) application.getSheet().getSheetIndex();
            String label = (BookUndoManager.nameFlagPrefix + (sheename + bookname).intern());
            String[] bookSheetNames = new String[] { label };
            LayoutEdit edit = new LayoutEdit(pcModel, selobjs);
            edit.setBookSheetFlag(bookSheetNames);
            if (manage != null) {
                manage.initActiveEdit(edit);
            }
            // Each range gets the same attribute set; the loop shape matches the float overload,
            // including layout mode 1.
            for (int i = 0; i < selobjs.length; i++) {
                if (selobjs[i].isGroup()) {
                    GroupShape groupshape = (GroupShape) selobjs[i];
                    EditableObject aobj[] = groupshape.getSubObjects();
                    if (aobj == null) {
                    	aobj = groupshape.getChildren();
                    }
                    for (int j = 0; j < aobj.length; j++) {
                        SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                        if (solidobjecteditor1 instanceof TextObject) {
                            TextObject textobj = (TextObject) solidobjecteditor1;
                            Document2 doc = textobj.getEWord().getDocument();
                            long startOffset = textobj.getRange().getStartOffset(doc);
                            long endOffset = textobj.getRange().getEndOffset(doc);
                            doc.setParagraphAttributes(startOffset, endOffset - startOffset, attributes);
                            doc.getUpdatemanager().checkRange(startOffset, endOffset, 2);
                            textobj.dolayout();
                            LayoutUpdater.layoutEditObject(aobj[j], (ViewController) app, 1);
                        }
                    }
                } else {
                    SolidObjectEditor solidobjecteditor = selobjs[i].getSolidEditor();
                    if (solidobjecteditor instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor;
                        Document2 doc = textobj.getEWord().getDocument();
                        long startOffset = textobj.getRange().getStartOffset(doc);
                        long endOffset = textobj.getRange().getEndOffset(doc);

                        doc.setParagraphAttributes(startOffset, endOffset - startOffset, attributes);
                        doc.getUpdatemanager().checkRange(startOffset, endOffset, 2);
                        textobj.dolayout();
                        LayoutUpdater.layoutEditObject(selobjs[i], (ViewController) app, 1);
                    }
                }
                PasteLinkUtil.removeLinkObject(selobjs[i]);
            }
            ((ViewController) app).getMediator().synchronizeState(selobjs);
            if (manage != null) {
                manage.fireUndoActionName(CommandLabels.PARAGRAPH_SPACE); // choice: the label ActionManager gives line-spacing edits
            }
            word.startViewEvent();
            // MainApp's undo state is refreshed after view events restart, as in the float
            // overload.
            MainApp.getInstance().updateUndo((UndoEditManager) manage);
        }
    }

    /**
     * Collects the font attributes of the text in the given text object.
     * 
     * @param textobj TextObject
     * @param attr attributes collected so far, or null
     * @return the merged attributes
     */
    public static FormatAttributes getFontAttribute(TextObject textobj, FormatAttributes attr) {
        // Walks the leaves of the text object's range and merges their character and paragraph
        // attributes into attr. Calling it for several objects in turn therefore builds one
        // combined result.
        STWord word = textobj.getEWord();
        Document2 doc = word.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        ComposeElement composeelement = textobj.getRange();
        long startOffset = composeelement.getStartOffset(doc);
        long endOffset = composeelement.getEndOffset(doc);

        Paragraph char0 = doc.getLeaf(startOffset);
        Paragraph para = doc.getParagraph(startOffset);
        // The table test is made once, at the range start, and decides whether spanning-cell
        // leaves are filtered below.
        boolean hastable = TableUtils.hasTableAt(doc, startOffset);
        // With no earlier result, the first leaf seeds a new FormatAttributes and the walk starts
        // at the next leaf. With an earlier result, the first leaf is merged like the rest.
        if (attr == null) {
            attr = new FormatAttributes();
            InsertionUtil.fillFontAttributes(asm, attr, char0.getAttributes(), para.getAttributes());
            startOffset = doc.getLeafEndOffset(startOffset);
        }
        // The equality break means the loop runs only while startOffset is below endOffset. A leaf
        // that ends past endOffset also ends the walk.
        while (startOffset <= endOffset) {
            if (startOffset == endOffset) {
                break;
            }
            Paragraph charAttr = doc.getLeaf(startOffset);
            Paragraph paraAttr = doc.getParagraph(startOffset);
            // When a table starts the range, leaves inside spanning cells are left out of the
            // merge. Without a table, every leaf is merged.
            boolean ormerged = !hastable || !TableUtils.isInSpanningCell(startOffset, doc);
            if (ormerged) {
                attr = InsertionUtil.mergeFontAttributes(asm, attr, charAttr.getAttributes(), paraAttr.getAttributes(),
                        false);
            }
            startOffset = doc.getLeafEndOffset(startOffset);
        }
        return attr;

    }

    /**
     * Collects the font attributes of the text in the selected objects.
     * 
     * @param selObjs
     * @return the attributes, or the default shape style's attributes if no object has text
     */

    public static FormatAttributes getFontAttribute(EditableObject[] selObjs, PresentationModel model) {
        if (selObjs == null) {
            return null;
        }
        // attr is threaded through every call, so the result merges all text objects in the
        // selection, group members included.
        FormatAttributes attr = null;
        for (int i = 0; i < selObjs.length; i++) {
            EditableObject curSolid = selObjs[i];
            if (curSolid != null) {
                SolidObjectEditor solidEditor = curSolid.getSolidEditor();
                if (solidEditor instanceof TextObject) {
                    TextObject textobj = (TextObject) solidEditor;
                    attr = getFontAttribute(textobj, attr);
                } else if (curSolid.isGroup()) {
                    EditableObject aobj[] = ((GroupShape) curSolid).getSubObjects();
                    if (aobj == null) {
                    	aobj = curSolid.getChildren();
                    }
                    if (aobj != null) {
                        for (int j = 0; j < aobj.length; j++) {
                            EditableObject curGroupObj = aobj[j];
                            if (curGroupObj != null) {
                                SolidObjectEditor editor = curGroupObj.getSolidEditor();
                                if (editor instanceof TextObject) {
                                    TextObject textobj = (TextObject) editor;
                                    attr = getFontAttribute(textobj,
                                            attr);
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no text object at all, the attributes come from the presentation style named
        // SHAPE1, built as "SHAPE" + "1". They are filled through the attribute manager of the
        // text editor that the content manager returns for the model.
        if (attr == null) {
            attr = new FormatAttributes();
            PStyle presationStyle = model.getPStyleInstance();
            short attributes[] = presationStyle.getStyle(presationStyle.getStyleIndex("SHAPE" + String.valueOf(1),
                    null));
            SimpleAttributeSet styleAttrs = new SimpleAttributeSet(attributes);
            AttributeStyleManager asm = (AttributeStyleManager) ContentTypeUtil.getManager()
                    .getTextEditor(model.getModel(), 14).getDocument().getAttributeStyleManager();
            InsertionUtil.fillFontAttributes(asm, attr, styleAttrs, styleAttrs);
        }
        return attr;
    }

    /**
     * Collects the paragraph attributes of the text in the given text object.
     * 
     * @param textobj TextObject
     * @param attr ParagraphFormat collected so far, or null
     * @return ParagraphFormat
     */
    public static ParagraphFormat getParaAttribute(TextObject textobj, ParagraphFormat attr) {
        STWord word = textobj.getEWord();
        Document2 doc = word.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        ComposeElement composeelement = textobj.getRange();
        // Walks the paragraphs of the range with an ElementCursor and merges into attr each one
        // whose end offset lies at or before the range end.
        ElementCursor objcur = doc.getParagraphPath(composeelement.getStartOffset(doc));
        long endOffset = 0;
        endOffset = composeelement.getEndOffset(doc);
        Paragraph para = objcur.getElement();
        ElementCursor lastCursor;
        // A new result is seeded from the first paragraph, and the walk starts at the next one. If
        // there is no next one, objcur is null, no merge runs, and lastCursor still holds the
        // first cursor.
        if (attr == null) {
            attr = new ParagraphFormat();
            InsertionUtil.fillParaAttributes(asm, para.getAttributes(), attr);
            ElementCursor next = objcur.next();
            if (next != null) {
                objcur = next;
            }
            lastCursor = objcur;
            objcur = next;
        } else {
            // With an earlier result, the first paragraph is merged in the loop like the others.
            lastCursor = objcur;
        }
        while (objcur != null && objcur.getElement().getEndOffset(doc) <= endOffset) {
            para = objcur.getElement();
            objcur = objcur.next();
            // lastCursor follows the last non-null cursor, so a cursor is available to recycle
            // once the walk ends.
            if (objcur != null) {
                lastCursor = objcur;
            }
            InsertionUtil.mergeParaAttributes(asm, para.getAttributes(), attr);
        }
        // release the last cursor that was reached
        ElementCursor.recycle(lastCursor);
        return attr;
    }

    /**
     * Collects the paragraph settings of the text in the selected objects, in the order the
     * paragraph dialog expects them.
     * 
     * @param selObjs EditableObject[]
     * @return the settings list, or null without objects
     */

   
    public static List getParaAttribute(EditableObject[] selObjs, PresentationModel model) {
        // The list is created before the null check, but a null selection returns null rather than
        // the empty list.
        List list = new Vector();
        if (selObjs == null) {
            return null;
        }
        STWord word = null;
        TextObject textObj = null;
        ParagraphFormat attr = null;
        // textObj and word end up as the last text object visited, and list entries after entry 0
        // read that object's first paragraph. attr merges every text object.
        for (int i = 0; i < selObjs.length; i++) {
            EditableObject curSolid = selObjs[i];
            if (curSolid != null) {
                SolidObjectEditor solidEditor = curSolid.getSolidEditor();
                if (solidEditor instanceof TextObject) {
                    textObj = (TextObject) solidEditor;
                    word = textObj.getEWord();
                    attr = getParaAttribute(textObj, attr);
                } else if (curSolid.isGroup()) {
                    EditableObject aobj[] = ((GroupShape) curSolid).getSubObjects();
                    if (aobj == null) {
                    	aobj = curSolid.getChildren();
                    }
                    if (aobj != null) {
                        for (int j = 0; j < aobj.length; j++) {
                            EditableObject curGroupObj = aobj[j];
                            if (curGroupObj != null) {
                                SolidObjectEditor editor = curGroupObj.getSolidEditor();
                                if (editor instanceof TextObject) {
                                    textObj = (TextObject) editor;
                                    word = textObj.getEWord();
                                    attr = getParaAttribute(textObj, attr);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Without any text, entry 0 comes from the SHAPE1 presentation style. Entry 5 is null, and
        // entries 6 and 8 are 0, instead of values read from a document.
        if (word == null) {
            // no text found: use the default shape style
            attr = new ParagraphFormat();
            PStyle app = model.getPStyleInstance();
            short[] curAttribute = app.getStyle(app.getStyleIndex("SHAPE" + String.valueOf(1), null));
            SimpleAttributeSet curSimpleAttr = new SimpleAttributeSet(curAttribute);
            AttributeStyleManager styleManager = (AttributeStyleManager) ContentTypeUtil.getManager()
                    .getTextEditor(model.getModel(), 14).getDocument().getAttributeStyleManager();
            InsertionUtil.fillParaAttributes(styleManager, curSimpleAttr, attr);

            // Entries are placed by index, 0 to 11. Both branches fill the same slots, with the
            // same constants at 1 to 4, 7 and 9 to 11.
            list.add(0, attr);
            list.add(1, Float.valueOf(0.0f));
            list.add(2, ConstantPool.internInteger(0));
            list.add(3, ConstantPool.internInteger(-1));
            list.add(4, Boolean.valueOf(true));
            list.add(5, null);
            list.add(6, Float.valueOf(0.0f));
            list.add(7, Boolean.valueOf(true));

            list.add(8, Integer.valueOf(0));
            list.add(9, ConstantPool.internInteger(0));
            list.add(10, Boolean.valueOf(false));
            list.add(11, Boolean.valueOf(true));
        }
        else {
        Document2 doc = word.getDocument();
        ComposeElement composeelement = textObj.getRange();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        // attrSet holds the range's own attributes. Only the section grid for entry 8 is read from
        // it.
        AttributeSet2 attrSet = composeelement.getAttributes();
        Paragraph para = doc.getParagraph(composeelement.getStartOffset(doc));

        list.add(0, attr);
        list.add(1, Float.valueOf(0.0f));
        list.add(2, ConstantPool.internInteger(0));
        list.add(3, ConstantPool.internInteger(-1));
        list.add(4, Boolean.valueOf(true));
        // Entry 5 is the name of the style the first paragraph is based on, entry 6 is that
        // paragraph's document tab, and entry 8 is the grid type of the section grid.
        list.add(5, asm.getStyleName(asm.getBasedStyle(para.getAttributes())));
        list.add(6, Float.valueOf(asm.getDocTab(para.getAttributes())));
        list.add(7, Boolean.valueOf(true));

        list.add(8, Integer.valueOf(asm.getGridType(asm.getSectionGrid(attrSet))));
        list.add(9,ConstantPool.internInteger(0));
        list.add(10, Boolean.valueOf(false));
        list.add(11, Boolean.valueOf(true));
        }
        return list;
    }

    /**
     * Returns the first sub object of a group, or the object itself.
     * 
     * @param selobj EditableObject
     * @return EditableObject
     */
    public static EditableObject getSelectedSo(EditableObject selobj) {
        // A group returns its first sub object, and a group whose getSubObjects is null returns
        // itself. Any other object is returned unchanged; there is no getChildren fallback here.
        EditableObject editor = selobj;
        if (editor.isGroup()) {
            EditableObject aobj[] = ((GroupShape) editor)
                    .getSubObjects();
            if (aobj != null) {
                selobj = aobj[0];
            }
        }
        return selobj;
    }

    /**
     * Collects the border and shading settings of the text in the first selected object that has text.
     * 
     * @param selectedObj the selected objects
     * @return the settings list, or null without objects
     */

    public static List getSolidObejctBordersModel(EditableObject[] selectedObj) {
        // Reads only the range of the first text object found: a direct TextObject, or the first
        // TextObject member of a group.
        if (selectedObj == null) {
            return null;
        }
        long startPos = 0;
        long endPos = 0;
        WPDocument doc = null;
        STWord word = null;
        for (int i = 0; i < selectedObj.length; i++) {
            SolidObjectEditor solidEditor = selectedObj[i].getSolidEditor();
            if (solidEditor instanceof TextObject) {
                TextObject textObj = (TextObject) solidEditor;
                word = textObj.getEWord();
                ComposeElement composeelement = textObj.getRange();
                doc = (WPDocument) word.getDocument();
                startPos = composeelement.getStartOffset(doc);
                endPos = composeelement.getEndOffset(doc);
                break;
            } else if (selectedObj[i].isGroup()) {
                GroupShape curGroup = (GroupShape) selectedObj[i];
                EditableObject aobj[] = curGroup.getSubObjects();
                if (aobj == null) {
                	aobj = selectedObj[i].getChildren();
                }
                for (int j = 0; j < aobj.length; j++) {
                    SolidObjectEditor editor = aobj[j].getSolidEditor();
                    if (editor instanceof TextObject) {
                        TextObject textObj = (TextObject) editor;
                        word = textObj.getEWord();
                        ComposeElement composeelement = textObj.getRange();
                        doc = (WPDocument) word.getDocument();
                        startPos = composeelement.getStartOffset(doc);
                        endPos = composeelement.getEndOffset(doc);
                        // This break leaves only the member loop; the word check below then ends
                        // the outer loop.
                        break;
                    }
                }
            }
            if (word != null) {
                break;
            }
        }

        // Borders over the range, section borders at the shape-adjusted start offset, and
        // paragraph shading are read in that order, since the shading index is set from the border
        // mode.
        ViewState cellBorderAttr = BorderShadingUtil.fillBorderRange(new ViewState(), doc, startPos, endPos);
        CellBorder cellAttr = BorderShadingUtil.fillSectionBorders(new CellBorder(), doc,
                BorderShadingUtil.adjustOffsetForShape(word, startPos));
        FrameFormat tableShadingAttr = new FrameFormat(doc);
        tableShadingAttr.setIndex(cellBorderAttr.getMode()); // choice: fillParaShadingRange reads getIndex() 0 char / 1 paragraph, the same split fillBorderRange writes with setMode(0/1)
        tableShadingAttr = BorderShadingUtil.fillParaShadingRange(tableShadingAttr, doc, startPos,
                endPos);
        // Entries 0 and 1 are fixed: an empty string and 1. The border, section border and shading
        // settings fill entries 2 to 4.
        List list = new Vector(10);
        list.add(0, "");
        list.add(1, ConstantPool.internInteger(1));
        list.add(2, cellBorderAttr);
        list.add(3, cellAttr);
        list.add(4, tableShadingAttr);
        return list;
    }

    /**
     * Sets the character shading of the text in the selected objects.
     * 
     * @param selobjs
     * @param color
     */
    public static void setCharBackgroundColor(EditorController control, EditableObject[] selobjs, com.android.a.a.g color,
            boolean umknown) {
        // Builds one shading attribute from the first text object found, direct or inside a group,
        // and applies it to the whole selection through TextUtils2.applyAttrsWithUndo. hasword
        // stops both loops after that first object.
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        String undoname = "";
        UndoManager manage = null;
        STWord word = null;
        boolean hasword = false;
        for (int i = 0; i < selobjs.length && !hasword; i++) {
            SolidObjectEditor editor = selobjs[i].getSolidEditor();
            if (editor instanceof TextObject) {
                TextObject textObj = (TextObject) editor;
                word = textObj.getEWord();
                Document2 doc = word.getDocument();
                AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                // The fill type is 3 with no color and umknown false, -1 whenever umknown is true,
                // and 1 when a color is given and umknown is false.
                int t = 3;
                if (color != null || umknown) {
                    t = umknown ? -1 : 1;
                }
                // Starting from index -1, each FillAttrKit setter returns the entry index the next
                // setter writes to. Type, second color and color thus end up in one entry of the
                // document's aux sheet attribute table.
                int shidx = FillAttrKit.setFillType(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(),
                        268435479, -1, t);
                shidx = FillAttrKit.setFillColor2Value(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(),
                        268435479, shidx, com.android.a.a.g.BACKGROUND);
                shidx = FillAttrKit.setFillColorValue(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(),
                        268435479, shidx, color);
                // The shading attribute is created from the color, second color and fill type
                // index read back from that same entry.
                asm.setCharShading(attrSet, asm.createShadingAttribute(
                        FillAttrKit.getFillColor(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(), 268435479, shidx),
                        FillAttrKit.getFillColor2(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(), 268435479, shidx),
                        FillAttrKit.getFillTypeIndex(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(), 268435479, shidx)));
                hasword = true;
            } else if (selobjs[i].isGroup()) {
                GroupShape groupshape = (GroupShape) selobjs[i];
                EditableObject aobj[] = groupshape.getSubObjects();
                if (aobj == null) {
                	aobj = groupshape.getChildren();
                }
                for (int j = 0; j < aobj.length && !hasword; j++) {
                    SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                    if (solidobjecteditor1 instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor1;
                        word = textobj.getEWord();
                        Document2 doc = word.getDocument();
                        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                        int t = 3;
                        if (color != null || umknown) {
                            t = umknown ? -1 : 1;
                        }
                        // Same fill entry steps as the direct branch, for the first text member of
                        // a group.
                        int index = FillAttrKit.setFillType(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(),
                                268435479, -1, t);
                        index = FillAttrKit.setFillColor2Value(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(),
                                268435479, index, com.android.a.a.g.BACKGROUND);
                        index = FillAttrKit.setFillColorValue(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(),
                                268435479, index, color);
                        asm.setCharShading(attrSet, asm.createShadingAttribute(
                                FillAttrKit.getFillColor(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(), 268435479,
                                        index),
                                FillAttrKit.getFillColor2(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(), 268435479,
                                        index),
                                FillAttrKit.getFillTypeIndex(AuxSheetUtil.getAuxSheet(doc).getAttributeTable(),
                                        268435479, index)));
                        hasword = true;
                    }
                }
            }
        }
        // manage stays null when no text object was found, and applyAttrsWithUndo still runs, with
        // the empty set.
        manage = (word != null) ? word.getUndoManager() : manage;
        TextUtils2.applyAttrsWithUndo(TextUtils2.getApplicationView(), selobjs, attrSet, 0, manage, undoname, null); // choice: the written attrs-with-undo step (view, objects, attrs, target, undo manager, undo name); target 0 = character attributes as ActionManager.setTextBoxAttr passes for fonts
    }

    /**
     * Sets the character border of the text in the selected objects.
     * 
     * @param selobjs
     * @param color
     */
    public static void setCharBoderColor(EditorController control, EditableObject[] selobjs, com.android.a.a.g color,
            boolean umknown) {
        // Builds the border attribute from the first text object found and applies it to the whole
        // selection, like setCharBackgroundColor.
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        String undoname = "";
        UndoManager manage = null;
        STWord word = null;
        boolean hasword = false;
        for (int i = 0; i < selobjs.length && !hasword; i++) {
            SolidObjectEditor editor = selobjs[i].getSolidEditor();
            if (editor instanceof TextObject) {
                TextObject textObj = (TextObject) editor;
                word = textObj.getEWord();
                Document2 doc = word.getDocument();
                AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                // A null color with umknown true clears both character borders and the border
                // setting. A null color with umknown false draws the border in
                // ThemeColors.mutedText.
                if (color == null && umknown) {
                    // remove the border
                    asm.setCharBorder(attrSet, null);
                    asm.setCharBorderTwo(attrSet, null);
                    asm.setBorderSetting(attrSet, null);
                } else {
                    color = color != null ? color : ThemeColors.mutedText;
                    // Each border is built on a fresh empty array: line type 0, then the color,
                    // then width 0.5. The border setting has its shadow turned off.
                    short[] borderProp = new short[0];
                    short[] borderPropTwo = new short[0];
                    short[] borderSetting = asm.setBorderHasShadow(new short[0], false);

                    asm.setCharBorder(attrSet, asm.setBorderWidth(0.5f,
                            asm.setBorderColor(color, asm.setBorderLineType(0, borderProp))));
                    asm.setCharBorderTwo(attrSet, asm.setBorderWidth(0.5f,
                            asm.setBorderColor(color, asm.setBorderLineType(0, borderPropTwo))));
                    asm.setBorderSetting(attrSet, borderSetting);
                }

                hasword = true;
            } else if (selobjs[i].isGroup()) {
                GroupShape groupshape = (GroupShape) selobjs[i];
                EditableObject aobj[] = groupshape.getSubObjects();
                if (aobj == null) {
                	aobj = groupshape.getChildren();
                }
                if (aobj != null) {
                    for (int j = 0; j < aobj.length && !hasword; j++) {
                        SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                        if (solidobjecteditor1 instanceof TextObject) {
                            TextObject textobj = (TextObject) solidobjecteditor1;
                            word = textobj.getEWord();
                            Document2 doc = word.getDocument();
                            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                            if (color == null && umknown) {
                                // remove the border
                                asm.setCharBorder(attrSet, null);
                                asm.setCharBorderTwo(attrSet, null);
                                asm.setBorderSetting(attrSet, null);
                            } else {
                                color = color != null ? color : ThemeColors.mutedText;
                                short[] borderProp = new short[0];
                                short[] borderPropTwo = new short[0];
                                short[] borderSetting = asm.setBorderHasShadow(new short[0], false);
                                asm.setCharBorder(attrSet, asm.setBorderWidth(0.5f,
                                        asm.setBorderColor(color, asm.setBorderLineType(0, borderProp))));
                                asm.setCharBorderTwo(attrSet, asm.setBorderWidth(0.5f,
                                        asm.setBorderColor(color, asm.setBorderLineType(0, borderPropTwo))));
                                asm.setBorderSetting(attrSet, borderSetting);
                            }

                            hasword = true;
                        }
                    }
                }
            }
        }
        // The undo manager comes from the word that built the set, or stays null when there was
        // none.
        manage = (word != null) ? word.getUndoManager() : manage;
        TextUtils2.applyAttrsWithUndo(TextUtils2.getApplicationView(), selobjs, attrSet, 0, manage, undoname, null);
    }

    /**
     * Converts the text of the selected objects between simplified and traditional Chinese.
     * 
     * @param selectedObjs the selected objects
     * @param STorTSType 20 converts to traditional, anything else to simplified
     */
    public static void setSTorTSConvert(EditorController controller, EditableObject[] selectedObjs, int STorTSType) {
        // The undo label is one of two fixed strings, chosen by whether STorTSType is 20.
        String cntLable = "";
        if (STorTSType == 20) {
            cntLable = "\u7b80\u4f53\u4e2d\u6587\u8f6c\u6362\u4e3a\u7e41\u4f53\u4e2d\u6587";
        } else {
            cntLable = "\u7e41\u4f53\u4e2d\u6587\u8f6c\u6362\u4e3a\u7b80\u4f53\u4e2d\u6587";
        }
        // The compound edit is opened on the word SelectionHelper finds. word is then reassigned
        // for each text object, and the last one assigned closes the edit.
        STWord word = SelectionHelper.getWord(selectedObjs);
        if (word != null) {
            word.initActiveCompoundEdit();
        }
        for (int i = 0; i < selectedObjs.length; i++) {
            SolidObjectEditor solidobjecteditor = selectedObjs[i].getSolidEditor();
            if (solidobjecteditor instanceof TextObject) {
                TextObject textobj = (TextObject) solidobjecteditor;
                word = textobj.getEWord();
                Document2 doc = word.getDocument();
                ComposeElement composeelement = textobj.getRange();
                // Each range is passed to convert as a one-area array, so convert's area loop
                // changes start to end with STorTSType as the case type.
                convert(STorTSType, word, new long[] { 1, 0, composeelement.getStartOffset(doc),
                        composeelement.getEndOffset(doc) });
                textobj.dolayout();
                LayoutUpdater.layoutEditObject(selectedObjs[i], controller.getView(), 2);
            } else if (selectedObjs[i].isGroup()) {
                GroupShape groupshape = (GroupShape) selectedObjs[i];
                EditableObject aobj[] = groupshape.getSubObjects();
                if (aobj == null) {
                	aobj = selectedObjs[i].getChildren();
                }
                for (int j = 0; j < aobj.length; j++) {
                    SolidObjectEditor solidobjecteditor1 = aobj[j].getSolidEditor();
                    if (solidobjecteditor1 instanceof TextObject) {
                        TextObject textobj = (TextObject) solidobjecteditor1;
                        word = textobj.getEWord();
                        Document2 doc = word.getDocument();
                        ComposeElement composeelement = textobj.getRange();
                        convert(STorTSType, word, new long[] { 1, 0, composeelement.getStartOffset(doc),
                                composeelement.getEndOffset(doc) });
                        textobj.dolayout();
                        // Inside a group, the group object itself is laid out after each member's
                        // conversion.
                        LayoutUpdater.layoutEditObject(selectedObjs[i], controller.getView(), 2);
                    }
                }
            }
        }
        if (word != null) {
            word.fireUndoableEditUpdate(cntLable);
        }
        // The change event is fired for the whole selection even when no text was found.
        fireSolidAttrChangeEvent(selectedObjs);
    }

    /**
     * Applies a text tool action to the text of the selected objects.
     * 
     * @param view
     * @param selectedObjs
     * @param manage undo manager, or null
     * @param undoString name of the undo action
     * @param data data for the text tool
     */
    public static void textToolTextObject(View view, EditableObject[] selectedObjs, UndoManager manage, String undoString,
            Object data) {
        if (selectedObjs == null || selectedObjs.length == 0) {
            return;
        }
        PresentationModel pcModel = null;
        DoorsRecord application = selectedObjs[0].getRecord();
        // A model is looked up only for records of app type 2. Otherwise the LayoutEdit gets a
        // null model and no selection event is fired.
        if (application.getAppType() == 2) {
            pcModel = (PresentationModel) ColorHelper.getRecordModel(application);
        }
        String bookname = application.getOwner().getDocName().intern();
        Character sheename = (char) application.getSheet().getSheetIndex();
        // Same book-sheet flag as the other undo steps: prefix, sheet index as a char, then the
        // document name.
        String label = (BookUndoManager.nameFlagPrefix + (sheename + bookname).intern());
        String[] bookSheetNames = new String[] { label };

        LayoutEdit edit = new LayoutEdit(pcModel, selectedObjs);

        edit.setBookSheetFlag(bookSheetNames);
        EditableObject[] newPacket = null;

        // Resolves the shapes to change the same three ways as formatTextAnchor.
        if (selectedObjs.length == 1 && selectedObjs[0] != null && !selectedObjs[0].isLocked()
                && selectedObjs[0].getType() == 21) {
            newPacket = selectedObjs[0].getChildren();
        } else if (selectedObjs.length == 1 && selectedObjs[0] != null && selectedObjs[0].isGroup()) {
            newPacket = ((GroupShape2) selectedObjs[0]).getChildren2();
            if (newPacket == null) {
                newPacket = ShapeUtils.expandGroups(selectedObjs);
            }
        } else {
            newPacket = ShapeUtils.expandGroups(selectedObjs);
        }

        // Returning here, before initActiveEdit, means no edit is opened when there is nothing to
        // change.
        if (newPacket == null || newPacket.length == 0) {
            return;
        }

        if (manage != null) {
            manage.initActiveEdit(edit);
        }
        // view must be a ViewController. Its mediator runs ActionManager.textTool over the
        // resolved shapes with data.
        ViewController controller = (ViewController) view;
        ActionManager.textTool(controller.getMediator(), newPacket, data);

        if (pcModel != null) {
            pcModel.getSpanX().getModel()
                    .fireStateChangeEvent(ShapeSelectionEvent.obtain(pcModel.getSpanX().getView(), newPacket, true));
        }
        controller.getMediator().synchronizeState(newPacket);
        if (manage != null) {
            // The step is named with undoString only when a manager was given.
            manage.fireUndoActionName(undoString);
        }

    }
}
