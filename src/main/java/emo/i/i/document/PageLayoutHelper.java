/*
 * Declares document-level helper operations. These cover page rectangles, page points and views
 * for graphics at a caret offset, style and tab copying across documents, paste and link handling
 * for solid objects and clip items, and queries for comments, headers and footers, autoshapes and
 * notes within an offset range.
 */
package emo.i.i.document;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.commonkit.link.FileLink;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.style.TextStyle;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.List;

public interface PageLayoutHelper {
    /**
     * Takes an EditableObject and the ViewController showing it. The rectangle type is the same
     * one that getPageRectForGraphics takes as objpageRect.
     */
    public com.android.a.a.ae getObjectPageRectForGraphics(EditableObject objSheet, ViewController controller);

    public com.android.a.a.ae getPageRectForGraphics(float x, float y, com.android.a.a.ae objpageRect, STWord editor);

    /**
     * There are two overloads of getPagePointForGraphics: one finds the page point from a long
     * document offset and the other from a point value.
     */
    public com.android.a.a.d.n getPagePointForGraphics(STWord editor, long selectOffset);

    public com.android.a.a.d.n getPagePointForGraphics(STWord editor, com.android.a.a.ac point);

    public void resetFontSizeForGraphics(EditableObject sheet);

    public boolean isInSamePageForGraphics(STWord editor, long caretOffset, com.android.a.a.d.n pagePoint);

    public int getViewDirection(EditableObject sheet);

    public int copyStyleForPG(Document2 destDoc, int addr, CopyContext context);

    /**
     * Takes the style attribute array together with two Integer lists of old and new tab values,
     * and returns a short array.
     */
    public short[] pasteStyleList(Document2 dstDoc, CopyContext context, int addr, short[] psAttr,
            ArrayList<Integer> nOldTabs, ArrayList<Integer> nNewTabs);

    public int findNoteSortIndex(Document2 doc, long start, long end);

    public float getShapeAbsolutePosition(EditableObject obj, int type, int source);

    public LayoutView getPageViewForGraphics(STWord editor, long caretOffset,
            boolean isInlineShape);

    public LayoutView getLineViewForPG(STWord editor, long caretOffset, boolean isInlineShape);

    public void initWatermarkDlg(STWord editor, List data);

    public void copyForSolidObjectLink(EditableObject[] destSheet, EditableObject[] srcSheet);

    public void createBookmarkForDestdoc(FileLink bkLink, DoorsRecord sobj);

    public void updateDateAndTimeForSS(Document2 data);

    /**
     * Creates a DocumentHolder, picked by an int type, for the given Document2, which ties this
     * helper to the DocumentHolder contract.
     */
    public DocumentHolder createHandler(int type, Document2 data);

    public void pasteForSolidObjectLink(EditableObject[] destSobj, EditableObject[] srcSobj);

    /**
     * setFireViewEventForPasteLink sets a boolean, and startViewEventForPasteLink takes no
     * arguments, so view events for paste links are controlled through these two calls.
     */
    public void setFireViewEventForPasteLink(boolean fireEvent);

    public void startViewEventForPasteLink();

    /**
     * Takes two DoorsDocument instances and two int arrays, posA and posB.
     */
    public void updateDateSource4Import(DoorsDocument srcData, DoorsDocument dstData, int[] posA,
            int[] posB);

    public boolean updateForSS(Document2 target, int[] result);

    public void setHlightState(boolean isHL);

    public boolean isDefaultHF(Document2 doc, Paragraph para);

    public EditableObject[] getWordCommentsForPG(Document2 doc, long startOffset, long endOffset);

    public Object getPlaceHolderText(TextStyle textStyle, boolean isupdateDate);

    public boolean hasAutoshape(Document2 doc, long startOffset, long endOffset);

    public boolean isSolidObjectInComment(EditorController mediator, EditableObject obj);

    public boolean hasHF(Document2 doc, long caretPosition);

    public boolean selectCaret2LR(STWord editor);

    public boolean hasCommentForPg(Document2 doc, long selectStartOffset, long selectEndOffset);

    /**
     * Takes a DoorsDocument, a ClipItem, a long mask and a long position; paste below takes its
     * flavor data as a long array.
     */
    public void htmlToWP(DoorsDocument data, ClipItem item, long mask, long pos);

    public void paste(STWord myEWord, ClipItem transData, long[] metaflavor);

    public void setPasteTextBox(EditableObject textbox);

    public void adjustListTextRangeForSS(ComposeElement range, Document2 doc);

}
