package emo.wp.layout;

import app.table.view.node.CellView;
import app.table.view.node.RowView;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;

/**
 * Lays out endnotes and footnotes as note views in a SectionView, stacking each note's paragraph
 * spans along the width axis. Progress is kept in fields between calls: columnCount for endnotes,
 * elements and pendingIndex for deferred footnotes, and the hidden-run state in layoutState.
 */
public class BasePageLayouter implements LayoutEngine{

    /**
     * End offset of the row where layoutParagraph stopped and handed the rest to
     * layoutRemainingRows.
     */
    protected long lastEndOffset;

    /**
     * Total number of endnotes; the upper bound for columnCount.
     */
    protected int endNoteCount;

    /**
     * Index of the next endnote in document2 to lay out. It only grows, and it survives between
     * calls so later pages resume where this one stopped.
     */
    protected int columnCount;

    /**
     * Set only when layout broke off and the next endnote after the cursor is anchored before
     * sectionStart.
     */
    protected boolean continuedToNextPage;

    private boolean compactMode;

    private boolean keepTogether2;

    protected AttributeStyleManager document;

    protected ParagraphAttributes savedParaAttrs;

    protected Document2 document2;

    protected long sectionStart;

    ViewCursor viewCursor;

    /**
     * Footnotes still to place, saved when a layout broke off or when rows were left over. Null
     * means nothing is pending.
     */
    protected Paragraph[] elements;

    /**
     * Index into elements of the first note not yet finished.
     */
    protected int pendingIndex;

    protected Object lock = new Object();

    protected LayoutContext attrSet = new LayoutContext();

    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();

    protected CharAttributes layoutState = new CharAttributes();

    protected Vector leftFloats = new Vector();

    protected Vector rightFloats = new Vector();

    /**
     * Returns the total width used by endnote columns, or 0 when none are placed.
     */
    private float layoutEndNotes3(SectionView cord, float startX, float startY, float widthLimit, float heightLimit) {

        // All endnotes are already placed, so nothing is placed and continuedToNextPage keeps its
        // last value.
        if(columnCount >= endNoteCount) {
            return 0;
        }

        continuedToNextPage = false;

        boolean onlyDocEndNote = attrSet.endnotePosition == 0;

        // With position 0, endnotes are held back until the flow reaches their anchors. A note
        // anchored past sectionStart must wait for a later call.
        if(onlyDocEndNote) {

            if(paraAttrs.emptyLine && (sectionStart < document2.getAreaEndOffset(sectionStart))){
                return 0;
            }

            // the next endnote lies beyond the current position
            if(((ComposeElement)document2.getEndNoteElement(columnCount)).getLocation(document2)>sectionStart){
                return 0;
            }

        }

        boolean first = false;

        // Only the very first content of an empty section counts as first. Bit 4 of mutable
        // carries this and is cleared once the first view is laid out.
        if(cord.getChildView() == null && cord.getFirstNoteView() == null){
            first = true;
        }

        int mutable = BitUtil.setBit(0, 4, first);

        // Bits 19 and 25 just mirror compactMode and keepTogether2 into the flags passed to
        // layoutElement2.
        if(compactMode){
            mutable = BitUtil.setBit(mutable, 19, true);
        }

        if(keepTogether2){
            mutable = BitUtil.setBit(mutable, 25, true);
        }

        LayoutView lastView = null;

        ManagedBorderBox lastBox = null;

        float sumWidth = 0;

        boolean needBreak = false;

        long endnote = 0;

        for (; columnCount < endNoteCount; columnCount++) {

            Paragraph endNote = document2.getEndNoteElement(columnCount);

            long noteEndOffset = endNote.getEndOffset(document2);

            // skip notes already laid out
            if(endnote > noteEndOffset) {
                continue;
            }

            if(onlyDocEndNote && ((ComposeElement)endNote).getLocation(document2)>sectionStart){
                break;
            }

            LayoutView paraView = NodeFactory.createView(endNote, (short) 9, null);
            paraView.setDirection((short)0);
            cord.setFirstNoteView(paraView);

            float consume = 0;

            float columnWidth = 0;

            endnote = endNote.getStartOffset(document2);

            // hiddenStart is reset only when no run is open. A hidden run that reaches across
            // consecutive notes therefore keeps the start offset of its first paragraph.
            if(!layoutState.hiddenRun){
                layoutState.hiddenStart=(-1);
            }

            for (; endnote < noteEndOffset;) {

                LayoutView v = viewCursor.nextEndnoteView();

                Paragraph elem = v.getElement();

                // skip hidden paragraphs, recording the hidden range
                while (ViewUtil.isHiddenParaJump(document2, document, attrSet, paraAttrs, elem)) {
                    // hiddenStart takes -1 as "unset", so only the first hidden paragraph of a run
                    // sets it, while hiddenEnd follows each one.
                    layoutState.hiddenRun = (true);
                    if(layoutState.hiddenStart==-1){
                        layoutState.hiddenStart=(elem.getStartOffset(document2));
                    }
                    layoutState.hiddenEnd = (elem.getEndOffset(document2)); // update end offset
                    v.setHidden(true);
                    v = viewCursor.nextEndnoteView();
                    if(v==null){
                        layoutState.hiddenRun = (false);
                        layoutState.hiddenStart=(-1);
                        layoutState.hiddenEnd=(-1);
                        break;
                    }
                    ((ParaView)v).setOffset(0);

                    // A view starting at or past noteEndOffset belongs to the next note. It is
                    // pushed back for that note and the hidden run is closed here.
                    if(noteEndOffset > v.getStartOffset(document2)) {
                        elem = v.getElement();
                    } else {
                        viewCursor.pushBackEndnoteView(v);
                        layoutState.hiddenRun = (false);
                        layoutState.hiddenStart=(-1);
                        layoutState.hiddenEnd=(-1);
                        v = null;
                        break;
                    }
                }

                if(v==null){
                    // pageview有空间，但已经找不到合适的paraview填充
                    break;
                }

                v.setHidden(false);

                paraView.appendChild(v);

                resetState((TextRangeElement) elem, layoutState);
                layoutState.dirty =(false);

                ManagedBorderBox vBox = DirectionUtil.getCellBorder(lastView, (ParaView) v, paraAttrs, layoutState, (short) 0);

                float lastGap = 0;
                boolean needUpdate = false;
                //border
                if(lastBox != null && vBox != null && lastBox.mergeable){
                    float gap = (lastBox.bottomSpace + lastBox.getBottomWidth());
                    consume -= gap;
                    widthLimit += gap;
                    columnWidth -= gap;

                    if(vBox.topMode == 2){
                        consume += vBox.topSpace;
                        widthLimit -= vBox.topSpace;
                        columnWidth += vBox.topSpace;
                        lastGap = vBox.topSpace;
                    }

                    needUpdate = true;
                }

                LayoutView remainView = DirectionUtil.layoutElement2(document2, attrSet, paraAttrs, layoutState, (ParaView) v,
                        leftFloats, rightFloats,
                        consume, startY, widthLimit, heightLimit, noteEndOffset, true, mutable);

                float layoutSpan = v.getLayoutSpan((byte) 0);

                widthLimit -= layoutSpan;

                columnWidth += layoutSpan;

                consume += layoutSpan;

                // Stop after this view when it took no space, when the width is used up, or when
                // part of it did not fit.
                if (layoutSpan <= 0 || widthLimit <= 0 || remainView != null) {

                    if(remainView!=null){

                        // Nothing of v was placed, so it is unlinked from its predecessor and
                        // pushed back whole.
                        if(remainView == v){
                            if(v.getPreView()!=null){
                                v.getPreView().setNextView(null);
                            }
                            v.setPreView(null);
                        }
                        else if(needUpdate){
                            lastBox.setMerged(true);
                            lastBox.bottomSpace = (lastGap);
                        }

                        // Nothing of this note fits. Its container is unlinked so no empty note
                        // view stays in the chain.
                        if(remainView == paraView.getChildView()){
                            if(paraView.getPreView()!=null){
                                paraView.getPreView().setNextView(null);
                                paraView.setPreView(null);
                            }
                            if(paraView == cord.getLastNoteView()){
                                cord.setLastNoteView(null);
                            }
                        }

                        // The unplaced remainder goes back to the cursor so the next call resumes
                        // from it.
                        viewCursor.pushBackEndnoteView(remainView);

                    }
                    else{
                        if(v.getEndOffset(document2) >= noteEndOffset){
                            // The breaks below skip the for-loop increment. A note finished
                            // exactly here must be counted by hand, or the next call would lay it
                            // out again.
                            columnCount++;
                        }
                    }

                    needBreak = true;
                }

                if(first){
                    mutable = BitUtil.setBit(mutable, 4, false);
                    first = false;
                }

                if(needUpdate){
                    lastBox.setMerged(true);
                    lastBox.bottomSpace = (lastGap);
                }

                lastView = v;

                lastBox = vBox;

                endnote = v.getEndOffset(document2);

                // The view ran past its element's end. The cursor is split at that offset and the
                // next view is marked to start there.
                if (endnote > v.getElemEnd(document2)) {
                    viewCursor.splitEndnoteAt(endnote);
                    LayoutView next = viewCursor.peekEndnoteView();
                    if(next!=null){
                        ((ParaView)next).setFragOffset(endnote, document2);
                        ((ParaView)next).setHiddenParaStatus(3);
                    }
                } else if (remainView == null) {
                    LayoutView next = viewCursor.peekEndnoteView();
                    if(next!=null){
                        ((ParaView)next).setOffset(0);
                    }
                }

                if(needBreak){
                    break;
                }
            }

            // Only notes that took width are placed, and startX advances past them. An empty note
            // view is unlinked instead.
            if (columnWidth > 0) {
                paraView.setLocation(startX, startY);
                paraView.setSize(columnWidth, heightLimit);
                startX += columnWidth;
                sumWidth += columnWidth;
            }
            else{
                if(paraView.getPreView()!=null){
                    paraView.getPreView().setNextView(null);
                }
                paraView.setPreView(null);
            }

            if(needBreak){
                long startOffset = viewCursor.getEndnoteOffset();
                // The position is checked against the area end before looking up the endnote
                // there.
                if(startOffset < document2.getAreaEndOffset(startOffset)){
                    Paragraph elem_tmp = document2.getEndNote(startOffset);
                    if(elem_tmp!=null && ((ComposeElement)elem_tmp).getLocation(document2)<sectionStart){
                        continuedToNextPage = true;
                    }
                }
                break;
            }

        }

        return sumWidth;
    }

    /**
     * Continues the footnotes saved in elements from pendingIndex onward. elements must be
     * non-null on entry. Returns the width used.
     */
    private float layoutSavedElements(SectionView cord, float width, float height, boolean first) {
        Paragraph[] elems = elements;
        int start = pendingIndex;
        // The pending state is cleared first and restored only when this run breaks off again. A
        // run that places everything leaves nothing pending.
        elements = null;
        pendingIndex = 0;
        // The first content is narrowed by twelveUnits.
        float widthLimit = width - (first ? ViewUtil.twelveUnits : 0);

        int length = elems.length;

        long endnote = 0;

        int mutable = 0;

        mutable = BitUtil.setBit(mutable, 4, first);

        if(compactMode){
            mutable = BitUtil.setBit(mutable, 19, true);
        }

        if(keepTogether2){
            mutable = BitUtil.setBit(mutable, 25, true);
        }

        LayoutView lastView = null;

        ManagedBorderBox lastBox = null;

        boolean needBreak = false;

        float sumWidth = 0;

        for (int i=start; i<length; i++) {

            // skip notes already laid out
            long elemEndOffset = elems[i].getEndOffset(document2);
            if(endnote> elemEndOffset){
                continue;
            }

            LayoutView paraView = NodeFactory.createView(elems[i], (short) 9, null);
            paraView.setDirection((short)0);
            cord.setLastNoteView(paraView);

            float consume = 0;

            float columnWidth = 0;

            endnote = elems[i].getStartOffset(document2);


            for (; endnote < elemEndOffset;) {

                LayoutView v = viewCursor.nextFootnoteView();

                Paragraph elem = v.getElement();

                // skip hidden paragraphs
                while (ViewUtil.isHiddenParaJump(document2, document, attrSet, paraAttrs, elem)) {
                    v.setHidden(true);
                    v = viewCursor.nextFootnoteView();
                    if(v==null){
                        break;
                    }
                    ((ParaView)v).setOffset(0);

                    if(elemEndOffset > v.getStartOffset(document2)) {
                        elem = v.getElement();
                    } else {
                        viewCursor.pushBackFootnoteView(v);
                        v = null;
                        break;
                    }
                }

                if(v==null){
                    // pageview有空间，但已经找不到合适的paraview填充
                    break;
                }

                v.setHidden(false);

                paraView.appendChild(v);

                resetState((TextRangeElement) elem, layoutState);
                layoutState.dirty = (false);

                ManagedBorderBox vBox = DirectionUtil.getCellBorder(lastView, (ParaView) v, paraAttrs, layoutState, (short) 0);

                float lastGap = 0;
                boolean needUpdate = false;
                //border
                if(lastBox != null && vBox != null && lastBox.mergeable){
                    float gap = (lastBox.bottomSpace + lastBox.getBottomWidth());
                    consume -= gap;
                    widthLimit += gap;
                    columnWidth -= gap;

                    if(vBox.topMode == 2){
                        consume += vBox.topSpace;
                        widthLimit -= vBox.topSpace;
                        columnWidth += vBox.topSpace;
                        lastGap = vBox.topSpace;
                    }

                    needUpdate = true;
                }

                LayoutView remainView = DirectionUtil.layoutElement2(document2, attrSet, paraAttrs, layoutState, (ParaView)v,
                        leftFloats, rightFloats,
                        consume, 0, widthLimit, height, elemEndOffset, true, mutable);

                float layoutSpan = v.getLayoutSpan((byte) 0);

                widthLimit -= layoutSpan;

                columnWidth += layoutSpan;

                consume += layoutSpan;

                if (layoutSpan <= 0 || widthLimit <= 0 || remainView != null) {

                    if(remainView!=null){

                        if(remainView == v){
                            if(v.getPreView()!=null){
                                v.getPreView().setNextView(null);
                            }
                            v.setPreView(null);
                        }
                        else if(needUpdate){
                            lastBox.setMerged(true);
                            lastBox.bottomSpace = (lastGap);
                        }

                        if(remainView == paraView.getChildView()){
                            if(paraView.getPreView()!=null){
                                paraView.getPreView().setNextView(null);
                                paraView.setPreView(null);
                            }
                        }

                        viewCursor.pushBackFootnoteView(remainView);

                    }
                    else{
                        if(v.getEndOffset(document2) >= elemEndOffset){
                            // The break below skips the for-loop increment. Stepping i here makes
                            // pendingIndex point past a note that was finished exactly.
                            i++;
                        }
                    }

                    needBreak = true;
                }

                if(first){
                    mutable = BitUtil.setBit(mutable, 4, false);
                    first = false;
                }

                if(needUpdate){
                    lastBox.setMerged(true);
                    lastBox.bottomSpace = (lastGap);
                }

                lastView = v;
                lastBox = vBox;

                endnote = v.getEndOffset(document2);

                if (endnote > v.getElemEnd(document2)) {
                    viewCursor.splitFootnoteAt(endnote);
                    LayoutView next = viewCursor.peekFootnoteView();
                    if(next!=null){
                        ((ParaView)next).setFragOffset(endnote, document2);
                        ((ParaView)next).setHiddenParaStatus(3);
                    }
                } else if (remainView == null) {
                    LayoutView next = viewCursor.peekFootnoteView();
                    if(next!=null){
                        ((ParaView)next).setOffset(0);
                    }
                }

                if(needBreak){
                    break;
                }

            }

            if (columnWidth > 0) {
                paraView.setSize(columnWidth, height);
                sumWidth += columnWidth;
            }
            else{
                // An empty note view must not stay recorded as the section's first note view.
                if(cord.getFirstNoteView() == paraView){
                    cord.setFirstNoteView(null);
                }
                if(paraView.getPreView()!=null){
                    paraView.getPreView().setNextView(null);
                }
                paraView.setPreView(null);
            }

            if(needBreak){
                // keep the remaining notes for the next call
                elements = elems;
                pendingIndex = i;
                break;
            }

        }

        return sumWidth;
    }

    /**
     * Sums the spans of the children of row that have content in their own range. Empty children
     * add nothing.
     */
    private float layoutChildViews2(SectionView cord, LayoutView row, float width, float startY, boolean first, boolean keepTab, long endOffset, boolean flag) {

        LayoutView child = row.getChildView();

        float sumWidth = 0;

        for (; child != null;) {

            if(hasContentInRange(child, child.getStartOffset(document2), child.getEndOffset(document2))){
                float layoutSpan = layoutChildView(cord, child, width, startY, first, keepTab, child.getStartOffset(document2), flag);
                sumWidth += layoutSpan;
            }

            child = child.getNextView();

        }

        return sumWidth;
    }

    /**
     * Places the footnotes referenced by the rows of paraView while the width lasts. The leftover
     * rows go to layoutRemainingRows, and their notes are queued in elements for
     * layoutSavedElements. Returns the width used by the notes.
     */
    private float layoutParagraph(SectionView cord, ParaView paraView, float width, float height, boolean first) {

        elements = null;
        pendingIndex = 0;

        // Wrapped paragraphs keep the right inset, and their rows take no width from widthLimit.
        boolean left = paraView.isWrap();

        float widthLimit = width - (first?ViewUtil.twelveUnits:0) - (left?0:paraView.getRightInset());

        int mutable = 0;

        // Bit 4 is always clear here; first only affects the twelveUnits narrowing.
        mutable = BitUtil.setBit(mutable, 4, false);

        if(compactMode){
            mutable = BitUtil.setBit(mutable, 19, true);
        }

        if(keepTogether2){
            mutable = BitUtil.setBit(mutable, 25, true);
        }

        LayoutView lastView = null;

        ManagedBorderBox lastBox = null;

        RowView rowView = (RowView)paraView.getChildView();

        float sumWidth = 0;

        float sumHeight = 0;

        long endnote = 0;

        boolean b1 = false;

        if(!left) {
            // leading rows of type 31 only count toward the height
            for (; rowView != null; ) {
                int type = rowView.getType1();
                if (type == 31) {
                    float layoutSpan = rowView.getLayoutSpan((byte) 0);

                    sumHeight += layoutSpan;

                    height -= layoutSpan;

                    rowView = (RowView) rowView.getNextView();

                    // When every row is of type 31, there is nothing to place.
                    if (rowView == null) {
                        return 0;
                    }
                } else {
                    break;
                }
            }
        }

        while (true) {

            CellView cellView = (CellView)rowView.getChildView();

            long elemStart;
            long elemEnd;

            elemStart = -1;
            elemEnd = -1;

            // Collects the smallest start and the largest end over cells of type 37 or 35. -1
            // means no such cell, and then the row has no notes.
            for (; cellView != null; ) {

                int n = cellView.getType1();

                if(n==37 || n==35){
                    if(elemStart!=-1){
                        elemStart = Math.min(elemStart, cellView.getElemStart(document2));
                    }
                    else{
                        elemStart = cellView.getElemStart(document2);
                    }
                    elemEnd = Math.max(elemEnd, cellView.getElemEnd(document2));

                }

                cellView = (CellView)cellView.getNextView();
            }

            Paragraph[] elems = (elemStart==-1 || elemEnd==-1) ? null : DirectionUtil.getFootNoteRange(document2, elemStart, elemEnd);

            int length = elems==null?0:elems.length;

            float rowHeight = rowView.getLayoutSpan((byte) 0);

            sumHeight += rowHeight;

            // Row heights and note spans share the same widthLimit budget.
            if(left){
                rowHeight = 0;
            }

            widthLimit -= rowHeight;

            int start = 0;

            for (int i=start; i<length; i++) {

                // skip notes already laid out
                long elemEndOffset = elems[i].getEndOffset(document2);
                if(endnote > elemEndOffset){
                    continue;
                }

                LayoutView paraView_tmp = NodeFactory.createView(elems[i], (short) 9, null);
                paraView_tmp.setDirection((short)0);
                cord.setLastNoteView(paraView_tmp);

                float consume = 0;

                float columnWidth = 0;

                endnote = elems[i].getStartOffset(document2);

                // Each note repositions the footnote cursor to its own start before its views are
                // read.
                viewCursor.moveFootnoteCursor(endnote);

                if(!layoutState.hiddenRun){
                    layoutState.hiddenStart=(-1);
                }

                for (; endnote < elemEndOffset;) {

                    LayoutView v = viewCursor.nextFootnoteView();

                    Paragraph elem = v.getElement();

                    // skip hidden paragraphs, recording the hidden range
                    while (ViewUtil.isHiddenParaJump(document2, document, attrSet, paraAttrs, elem)) {
                        layoutState.hiddenRun = (true);
                        if(layoutState.hiddenStart==-1){
                            layoutState.hiddenStart=(elem.getStartOffset(document2));
                        }
                        layoutState.hiddenEnd = (elem.getEndOffset(document2)); // update end offset
                        v.setHidden(true);
                        v = viewCursor.nextFootnoteView();
                        if(v==null){
                            layoutState.hiddenRun = (false);
                            layoutState.hiddenStart=(-1);
                            layoutState.hiddenEnd=(-1);
                            break;
                        }
                        ((ParaView)v).setOffset(0);

                        if(elemEndOffset > v.getStartOffset(document2)) {
                            elem = v.getElement();
                        } else {
                            layoutState.hiddenRun = (false);
                            layoutState.hiddenStart=(-1);
                            layoutState.hiddenEnd=(-1);
                            v = null;
                            break;
                        }
                    }

                    if(v==null){
                        // pageview有空间，但已经找不到合适的paraview填充
                        break;
                    }

                    v.setHidden(false);

                    paraView_tmp.appendChild(v);

                    // Unlike the other two loops, attributes come from the style manager rather
                    // than resetState.
                    document.fillParaAttrForView(attrSet.styleAttrs, elem, layoutState);
                    layoutState.dirty =(false);

                    ManagedBorderBox vBox = DirectionUtil.getCellBorder(lastView, (ParaView) v, paraAttrs, layoutState, (short) 0);

                    float lastGap = 0;
                    boolean needUpdate = false;
                    //border
                    if(lastBox != null && vBox != null && lastBox.mergeable){
                        float gap = (lastBox.bottomSpace + lastBox.getBottomWidth());
                        consume -= gap;
                        widthLimit += gap;
                        columnWidth -= gap;

                        if(vBox.topMode == 2){
                            consume += vBox.topSpace;
                            widthLimit -= vBox.topSpace;
                            columnWidth += vBox.topSpace;
                            lastGap = vBox.topSpace;
                        }

                        needUpdate = true;

                    }

                    LayoutView remainView = DirectionUtil.layoutElement2(document2, attrSet, paraAttrs, layoutState, (ParaView) v,
                            leftFloats, rightFloats,
                            consume, 0, widthLimit, height, elemEndOffset, true, mutable);

                    float layoutSpan = v.getLayoutSpan((byte) 0);

                    widthLimit -= layoutSpan;

                    columnWidth += layoutSpan;

                    consume += layoutSpan;

                    // Here a width of exactly zero does not stop the loop; only a negative one
                    // does.
                    if (layoutSpan <= 0 || widthLimit < 0 || remainView != null) {

                        if(remainView!=null){

                            if(remainView == v){
                                if(v.getPreView()!=null){
                                    v.getPreView().setNextView(null);
                                }
                                v.setPreView(null);
                            }
                            else if(needUpdate){
                                lastBox.setMerged(true);
                                lastBox.bottomSpace = (lastGap);
                            }

                            if(remainView == paraView_tmp.getChildView()){
                                if(paraView_tmp.getPreView()!=null){
                                    paraView_tmp.getPreView().setNextView(null);
                                    paraView_tmp.setPreView(null);
                                }
                                if(paraView_tmp == cord.getFirstNoteView()){
                                    cord.setFirstNoteView(null);
                                }
                            }

                            viewCursor.pushBackFootnoteView(remainView);
                        }
                        else{
                            if(v.getEndOffset(document2) >= elemEndOffset){
                                // Stepping i may reach length when the last note was finished, so
                                // it is checked again before saving.
                                i++;
                            }
                        }

                        b1 = true;
                    }

                    if(needUpdate){
                        lastBox.setMerged(true);
                        lastBox.bottomSpace = (lastGap);
                    }

                    lastView = v;
                    lastBox = vBox;

                    endnote = v.getEndOffset(document2);

                    if (endnote > v.getElemEnd(document2)) {
                        viewCursor.splitFootnoteAt(endnote);
                        LayoutView next = viewCursor.peekFootnoteView();
                        if(next!=null){
                            ((ParaView)next).setFragOffset(endnote, document2);
                            ((ParaView)next).setHiddenParaStatus(3);
                        }
                    } else if (remainView == null) {
                        LayoutView next = viewCursor.peekFootnoteView();
                        if(next!=null){
                            ((ParaView)next).setOffset(0);
                        }
                    }

                    if(b1){
                        break;
                    }

                }

                if (columnWidth > 0) {
                    paraView_tmp.setSize(columnWidth, height);
                    sumWidth += columnWidth;
                }
                else{
                    if(paraView_tmp.getPreView()!=null){
                        paraView_tmp.getPreView().setNextView(null);
                    }
                    paraView_tmp.setPreView(null);
                }

                if(b1){
                    // keep the remaining notes for the next call
                    if(i < length){
                        elements = elems;
                        pendingIndex = i;
                    }
                    break;
                }

            }

            if(b1){
                // If the row that broke off is the last one, no rows remain for the code below.
                if(rowView.getNextView() == null){
                    rowView = null;
                }
                break;
            }

            rowView = (RowView)rowView.getNextView();
            if(rowView==null){
                break;
            }

            float layoutSpan = rowView.getLayoutSpan((byte) 0);

            // the next row does not fit: stop at the current one
            if((left && widthLimit < 0) ||
               (!left && widthLimit-layoutSpan < 0 )){
                rowView = (RowView)rowView.getPreView();
                break;
            }

            // continue with the next row only while space is left
            if(!((left && widthLimit > 0) ||
               (!left && widthLimit-layoutSpan > 0))) {
                rowView = null;
                break;
            }

        }

        // rowView is the last row handled. The rows after it, if any, are left for later layout.
        if(rowView!=null){

            if(!left){
                lastEndOffset = rowView.getEndOffset(document2);
                // The remaining width leaves out the note columns and the first-content narrowing.
                // Example: width 500, sumWidth 120 and first give 500 - (120 + twelveUnits). With
                // no notes placed, the full width is passed.
                layoutRemainingRows(document2, paraView, rowView, lastEndOffset, width - (sumWidth>0?(sumWidth + (first?ViewUtil.twelveUnits:0)):0) , sumHeight, 2);
            }

            paraView.setInvalidate(false);

            LayoutView nextRowView = rowView.getNextView();

            // collect the notes of the rows that follow
            while (nextRowView!=null) {

                RowView row = (RowView) nextRowView;

                CellView cellView = (CellView)row.getChildView();

                long elemStart;
                long elemEnd;

                elemStart = -1;
                elemEnd = -1;

                for (; cellView != null; ) {

                    int n = cellView.getType1();

                    if(n==37 || n==35){
                        if(elemStart!=-1){
                            elemStart = Math.min(elemStart, cellView.getElemStart(document2));
                        }
                        else{
                            elemStart = cellView.getElemStart(document2);
                        }
                        elemEnd = Math.max(elemEnd, cellView.getElemEnd(document2));

                    }

                    cellView = (CellView)cellView.getNextView();
                }

                Paragraph[] rowElems = (elemStart==-1 || elemEnd==-1) ? null : DirectionUtil.getFootNoteRange(document2, elemStart, elemEnd);

                int rowLength = rowElems==null?0:rowElems.length;

                // New notes are appended after any pending ones. The cursor moves only when the
                // queue was empty, since otherwise it already sits on the earlier pending notes.
                if (rowLength > 0) {
                    if(elements == null){
                        elements = rowElems;
                        pendingIndex = 0;
                        viewCursor.moveFootnoteCursor(rowElems[0].getStartOffset(document2));
                    }
                    else{
                        Paragraph[] result = new Paragraph[elements.length+rowLength];
                        System.arraycopy(elements, 0, result, 0, elements.length);
                        System.arraycopy(rowElems, 0, result, elements.length, rowLength);
                        elements = result;
                    }
                }

                nextRowView = row.getNextView();
            }

        }

        return sumWidth;
    }

}
