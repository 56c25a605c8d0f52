/*
 * Maps offsets of a presentation document to ranges held by slide text objects and tells layout
 * which text object views a change touches. The row base outlineRow is read once from the model's
 * selection start and added to row results. getView walks the slides covering the changed offsets
 * and collects title, flagged and visible text object views whose paragraph span overlaps the
 * change; for a removal it looks only for the object whose range is the removed element. replace
 * removes and then inserts, and updateComposeElement passes the auxiliary sheet to
 * PUtilities.instantSaveTextObject after the base update.
 */
package emo.pg.ptext;

import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.layout.ColorHelper;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipItem;
import app.wp.control.TextObject;
import emo.wp.model.RootRangeModel;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkUpdateTask;
import emo.wp.pastelink.PasteLinkHelper;

import java.util.ArrayList;

/**
 * 在演示模式中的查询引擎
 */
public final class PHElemIterator extends RootRangeModel {

    /**
     * Scratch list reused by getView; it is cleared at the start of each call and after its
     * contents are copied out.
     */
    private ArrayList<LayoutView> array;

    /**
     * Row base taken from the model's selection start at construction and not updated afterwards
     * by this class.
     */
    private int outlineRow;

    /**
     * 当前引擎管理的模型
     *
     * @param doc
     */
    public PHElemIterator(Document2 doc) {
        super(doc);
        array = new ArrayList<LayoutView>();
        // ColorHelper.getModel(doc) must return a model here, since its selection start is read
        // without a null check.
        outlineRow = ColorHelper.getModel(doc).getSelectionStart();
        this.resetRangeStartRow(outlineRow);
    }

    private ComposeElement getRange(long offset) {
        // Finds the range index and then the range; the result may be null, which the area methods
        // handle by retrying one offset back.
        int index = getRangeIndex(offset);
        return getRange(offset, index);
    }

    @Override
    public long getAreaEndOffset(Document2 doc, long offset) {
        // An offset just past a range is retried at offset - 1, so a caret at a range's end
        // resolves to that range; with no range either way the end defaults to 1 and the start
        // below to 0.
        ComposeElement elem = getRange(offset);
        if (elem == null) {
            elem = getRange(offset - 1L);
        }
        return elem != null ? elem.getEndOffset(doc) : 1;
    }

    @Override
    public long getAreaStartOffset(Document2 doc, long offset) {
        ComposeElement elem = getRange(offset);
        if (elem == null) {
            elem = getRange(offset - 1L);
        }
        return elem == null ? 0 : elem.getStartOffset(doc);
    }

    @Override
    public int getDocParaStartRow(long offset) {
        // Ignores the offset and returns outlineRow plus 10, for example 13 when outlineRow is 3.
        return outlineRow +10;
    }

    @Override
    public int getParagraphCount(long offset) {
        // End row minus start row, so a range over rows 4 to 7 gives 3; there is no retry here
        // when no range is found.
        int index = getRangeIndex(offset);
        ComposeElement elem = getRange(offset, index);
        return elem.getEndParaRow(doc) - elem.getStartParaRow(doc);
    }

    @Override
    public int getRangeRow(long offset) {
        // Row from the offset's high bits as read by WpTextUtils.getHighBits, shifted by
        // outlineRow; high bits 2 with outlineRow 5 give 7.
        int row = WpTextUtils.getHighBits(offset);
        return outlineRow + row;
    }

    @Override
    public int getStartParaIndex(long offset) {
        // Falls back to the previous index when no range is found, then returns the range's first
        // paragraph row relative to getStartParagraphRow for the offset.
        int index = getRangeIndex(offset);
        ComposeElement elem = getRange(offset, index);
        if (elem == null) {
            index--;
            elem = getRange(offset, index);
        }
        return elem.getStartParaRow(doc) - getStartParagraphRow(offset);
    }

    @Override
    public void initDocument() {

    }

    @Override
    public LayoutView[] getView(DocumentEvent event, LayoutView view) {
        int type = event.getChangeType();
        boolean remove = type == 2;
        array.clear();
        PresentationModel pmodel = (PresentationModel) ColorHelper.getModel(doc);

        Document2 ple = pmodel.getDocument2();

        long start = event.getOffset();

        long length = event.getLength();
        // While a link update runs, auto link is off or either document is updating, each text
        // object's simple root is collected instead of its regular view.
        boolean auto_link = LinkUpdateTask.isBusy()
                || !PasteLinkHelper.isAutoLink() ||
                doc.getUpdatemanager().isUpdating()
                ||
                (ple != null && ple.getUpdatemanager().isUpdating());
        Paragraph paragraph = null;
        if (event.getElements() == null) {
            remove = false;
        } else {
            paragraph = event.getElements()[0];
        }
        // Any exception during the walk is swallowed and gives null, the same result as no match.
        try {
            // The slide indexes run from the section holding start to the section at start +
            // length in the presentation model's document.
            int startIndex = emo.layout.TextUtils2.getSectionIndexFor(ple, start);
            long end = start + length;
            int endIndex = emo.layout.TextUtils2.getSectionIndexAt(ple, end, true);

            for (int index = startIndex; index <= endIndex; index++) {
                Slide slide = pmodel.getSlideByIndex(index);
                // The walk stops at the first index without a slide.
                if (slide == null) break;
                EditableObject editable = slide.getTitleObject();
                if (editable != null) {
                    TextObject object = (TextObject) editable.getObject();
                    ComposeElement le = object.getRange();
                    // For a removal, a title whose range is the removed paragraph is collected and
                    // the slide loop ends at once.
                    if (remove) {
                        if (paragraph == le) {
                            if (object.getSimpleRoot() == null) {
                                object.getEWord().getDocument().getAttributeStyleManager().resetAttrMemory();
                            }
                            array.add(auto_link ? object.getSimpleRoot() : object.getView());
                            break;
                        }
                    } else {
                        // The span runs from the start of the range's first paragraph row to the
                        // end of its last row (end row - 1), both read from column 0 of sheet; a
                        // missing paragraph makes the method return null.
                        Paragraph prgA = (Paragraph) sheet.getRaw(le.getStartParaRow(doc), 0);
                        if (prgA == null) return null;
                        long min = prgA.getStartOffset(ple);
                        prgA = (Paragraph) sheet.getRaw(le.getEndParaRow(doc) - 1, 0);
                        if (prgA == null) return null;
                        long max = prgA.getEndOffset(ple);
                        // Overlap holds when start or end lies in [min, max) or the span lies
                        // inside [start, end]; span 10..20 with change 15..30 matches through
                        // start.
                        boolean contain = ((min <= start) && (max > start))
                                || ((min <= end) && (max > end))
                                || ((min >= start) && (max <= end));
                        if (contain) {
                            if (object.getSimpleRoot() == null) {
                                object.getEWord().getDocument().getAttributeStyleManager().resetAttrMemory();
                            }
                            array.add(auto_link ? object.getSimpleRoot() : object.getView());
                        }
                        // Ends the slide walk once the change ends before this title's span ends.
                        if (end < max) break;
                    }
                }
                EditableObject obj = slide.getFlagged();
                if (obj != null) {
                    TextObject flag = (TextObject) obj.getObject();
                    // Flagged and visible objects are considered only when their editor type is
                    // 10.
                    if (flag.getEditorType() == 10) {
                        ComposeElement le = flag.getRange();
                        if (remove) {
                            if (paragraph == le) {
                                if (flag.getSimpleRoot() == null) {
                                    flag.getEWord().getDocument().getAttributeStyleManager().resetAttrMemory();
                                }
                                array.add(auto_link ? flag.getSimpleRoot() : flag.getView());
                                break;
                            }
                        } else {
                            Paragraph prgA = (Paragraph) sheet.getRaw(le.getStartParaRow(doc), 0);
                            if (prgA == null) return null;
                            long min = prgA.getStartOffset(ple);
                            prgA = (Paragraph) sheet.getRaw(le.getEndParaRow(doc) - 1, 0);
                            if (prgA == null) return null;
                            long max = prgA.getEndOffset(ple);
                            boolean contain = ((min <= start) && (max > start))
                                    || ((min <= end) && (max > end))
                                    || ((min >= start) && (max <= end));
                            if (contain) {
                                if (flag.getSimpleRoot() == null) {
                                    flag.getEWord().getDocument().getAttributeStyleManager().resetAttrMemory();
                                }
                                array.add(auto_link ? flag.getSimpleRoot() : flag.getView());
                            }
                        }
                    }
                }
                EditableObject visible = slide.getVisible();
                if (visible != null) {
                    TextObject flag = (TextObject) visible.getObject();
                    if (flag.getEditorType() == 10) {
                        ComposeElement le = flag.getRange();
                        if (remove) {
                            // Unlike the title and flagged cases, the visible object resets
                            // attribute memory before the range comparison and adds a view only if
                            // it is non-null and not already collected.
                            if (flag.getSimpleRoot() == null) {
                                flag.getEWord().getDocument().getAttributeStyleManager().resetAttrMemory();
                            }
                            if (paragraph == le) {
                                view = auto_link ? flag.getSimpleRoot() : flag.getView();
                                if (view != null && array.contains(view) == false) {
                                    array.add(view);
                                }
                            }
                        } else {
                            Paragraph prgA = (Paragraph) sheet.getRaw(le.getStartParaRow(doc), 0);
                            if (prgA == null) return null;
                            long min = prgA.getStartOffset(ple);
                            prgA = (Paragraph) sheet.getRaw(le.getEndParaRow(doc) - 1, 0);
                            if (prgA == null) return null;
                            long max = prgA.getEndOffset(ple);
                            // The end clause here is strict (min < end), so a change ending
                            // exactly at the span's start does not match through it.
                            boolean contain = ((min <= start) && (max > start))
                                    || ((min < end) && (max > end))
                                    || ((min >= start) && (max <= end));
                            if (contain) {
                                if (flag.getSimpleRoot() == null) {
                                    flag.getEWord().getDocument().getAttributeStyleManager().resetAttrMemory();
                                }
                                view = auto_link ? flag.getSimpleRoot() : flag.getView();
                                if (view != null && array.contains(view) == false) {
                                    array.add(view);
                                }
                            }
                        }
                    }
                }
                // 当是删除段落时， 只考虑一段， 就是需要删除的段落， 去除其余段落传递
                if (remove) {
                    break;
                }
            }
            // The views are copied out and the shared list cleared before returning.
            if (array.size() > 0) {
                LayoutView[] Eviews = new LayoutView[array.size()];
                array.toArray(Eviews);
                array.clear();
                return Eviews;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public boolean isCopySection(long offset, long style) {
        return false;
    }

    @Override
    public boolean isRemoveJoinPre(long edit, long type, DocumentEvent eventv, short event) {
        return event != 101;
    }

    @Override
    public void removeSection(long offset, long edit) {

    }

    @Override
    public void replace(long offset, long length, String text, AttributeSet2 set) {
        // Removal runs first, so the text is inserted where the removed span began.
        doc.remove(offset, length);
        doc.insertString(offset, text, set);
    }

    @Override
    public void prevPaste(long offset, ClipItem item) {

    }

    @Override
    public void updateComposeElement(DocumentEvent eve, ComposeElement elem) {
        super.updateComposeElement(eve, elem);
        PUtilities.instantSaveTextObject(doc.getAuxSheet());
    }

    @Override
    public void postPaste(long offset, ClipItem item) {
    }
}
