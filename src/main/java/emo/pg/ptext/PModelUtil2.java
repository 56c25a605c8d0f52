/*
 * Keeps a presentation's outline text, the section cells stored in the document's system sheet,
 * and the slide list in step when outline rows are moved, demoted or promoted. moveOutline and
 * moveText cut a block of whole paragraphs and paste it elsewhere. For the outline, mcopy and
 * copySections carry the block's section cells in the clip, and mpaste with pasteSections
 * reinserts them, after which coordinateSections rebuilds every section cell from the paragraph
 * levels. Slide documents are then refreshed through PModelUtil.adjustSlideDoc, mixed collapse
 * flags are cleared by clearCollapse, styles are matched to each slide's layout by
 * changeLayoutStyle, and insertObjectForOutline creates text objects for sections whose slide
 * lacks them. Undoable edits are fired mostly when the document's undo flag is set, and the static
 * tempSlides array is state shared between calls: while it is non-null, coordinateSections takes
 * slides from it instead of from the model.
 */
package emo.pg.ptext;

import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.CopyContext;
import emo.doc.model.Paragraph;
import emo.i.view.event.SelectionEvent;
import emo.simpletext.layout.BlockView;
import emo.interfacekit.table.TableUtils;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.clipboard.ObjectPasteUtils;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.undo.ParaRowUndo;
import emo.pg.undo.PasteUndo;
import emo.pg.undo.RemoveSectionEdit;
import emo.pg.undo.SectionChangeEdit;
import emo.pg.undo.SlideAdjustEdit;
import emo.pg.undo.SlideItemsEdit;
import emo.pg.undo.SlideMoveUndo;
import emo.pg.undo.SlideNoEdit;
import emo.pg.undo.SectionCoordinateUndo;
import emo.pg.undo.StringInsertEdit;
import emo.presentation.view.PresentationController;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;
import app.wp.control.WPStatusControl;
import emo.wp.funcs.FUtilities;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;
import emo.wp.pastelink.PasteLinkHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Has only static members and a private constructor that nothing here calls, so it is used without
 * instances.
 */
public class PModelUtil2 {

    private PModelUtil2(){
    }

    /**
     * Calls PModelUtil.adjustSlideDoc once for each distinct slide index in indexes, in ascending
     * order. Values are passed through unchecked, so callers may hand in neighbours such as -1 or
     * one past the last slide, and how those are handled is up to adjustSlideDoc.
     */
    public static void adjustSlideDocArray(int[] indexes, PresentationModel view){
        // Sorting happens in place, so the caller's array is reordered; duplicates end up
        // adjacent, which the test below relies on.
        java.util.Arrays.sort(indexes);
        for(int i = 0; i < indexes.length; i++){
            // An index is used only at the end of its run of equal values: {3, 1, 3, 2} sorts to
            // {1, 2, 3, 3}, positions 0, 1 and 3 pass, and adjustSlideDoc is called for 1, 2 and
            // 3.
            if((i < indexes.length - 1 && indexes[i] != indexes[i+1]) || i == indexes.length - 1){
                PModelUtil.adjustSlideDoc(indexes[i], view);
            }
        }
    }

    /**
     * Reports whether the selected slides may be moved to targetIndex by asking
     * PasteLinkHelper.checkLinkConflict about one insertion offset, once for each selected slide's
     * section bounds. The first conflict gives false, and an empty selection gives true.
     */
    public static boolean canMoveSlide(PresentationModel pane, int[] selectedIndexes, int targetIndex){
        Document2 doc = pane.getDocument2();
        long[] offset = new long[2];
        TextUtils2.getSectionBounds(doc, targetIndex, offset);
        long insertStart = offset[0];
        // When the target equals the slide count the block would land at the end, so the end bound
        // fetched for that index is used; for any other target the slides go in at the start of
        // the target section.
        long insertEnd = targetIndex == pane.getSlideCount() ? offset[1] : insertStart;
        // The offset array is reused for each selected slide, which is why insertStart and
        // insertEnd are copied out before this loop overwrites it.
        for(int i = 0; i < selectedIndexes.length; i++){
            TextUtils2.getSectionBounds(doc, selectedIndexes[i], offset);
            if(PasteLinkHelper.checkLinkConflict(doc, offset[0], offset[1], insertEnd)){
                return false;
            }
        }
        return true;
    }

    /**
     * Shared across calls and across documents. While it is non-null, coordinateSections indexes
     * it with slide numbers instead of asking the model, and it inserts a new title section
     * instead of reshaping or dropping existing cells.
     */
    private static Slide[] tempSlides;
    /**
     * Walks sheet rows startRow through endRow inclusive and, for each paragraph, makes its style
     * index agree with the layout type of the slide that holds it. The first row whose slide
     * cannot be found ends the whole pass.
     */
    private static void changeLayoutStyle(Document2 doc, int startRow, int endRow){
        DoorsRecord sysSheetClone = doc.getSysSheet();
        AttributeStyleManager attrStyle = (AttributeStyleManager)doc.getAttributeStyleManager();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        PresentationModel presentationPane = (PresentationModel)ColorHelper.getModel(doc);
        Slide slide = null;
        while(startRow <= endRow){
            boolean isLevelZero = false;
            int level = -1;
            Paragraph headPara = AuxSheetUtil.getParagraph(sysSheetClone, startRow, 0);
            long offset = headPara.getStartOffset(doc);
            // The slide is found by counting title paragraphs, not through section cells. With
            // con0 false, an offset at a title's own start counts toward the slide that this title
            // begins.
            slide = presentationPane.getSlide(getSlideIndexNoSection(doc, offset, false));
            if(slide == null){
                return;
            }
            if(slide.getLayoutType() == 0){
                isLevelZero = true;
            }
            int styleIndex = attrStyle.getBasedStyle(headPara);
            // The remainder of the style index over 18 decides the half. On a layout-0 slide a
            // remainder of 9 or more is moved down by 9; on any other slide a remainder below 9 is
            // moved up by 9. Index 20 has remainder 2, so a layout-0 slide keeps it and any other
            // slide gets 29. Index 30 has remainder 12 and becomes 21 on a layout-0 slide.
            level = styleIndex % 18;
            if((isLevelZero && level >= 9) || (!isLevelZero && level < 9)){
                if(isLevelZero){
                    styleIndex -= 9;
                }else{
                    styleIndex += 9;
                }
            }else{
                // Rows already in the right half are left as they are, and no attribute is written
                // for them.
                startRow ++;
                continue;
            }
            attrStyle.setBasedStyle(attr, styleIndex);
            // The range is one unit from the paragraph's start, so it lies inside this row's
            // paragraph only; the attribute set is created once and reused for every row.
            doc.setParagraphAttributes(offset, 1L, attr);
            startRow ++;
        }
    }

    /**
     * Looks for a slide whose paragraphs do not all share the collapse flag of its first
     * paragraph. For the first such slide it sets the slide expanded, fires a change event of type
     * 32 across that slide's section bounds and restarts by recursion. It returns normally once a
     * full pass finds no mixed slide.
     */
    private static void clearCollapse(Document2 doc){
        // The slide count comes from the number of top-level paragraphs and each slide's range
        // from getSlideOffsetNoSec, so section cells play no part in deciding which rows form a
        // slide.
        int slidePages = TextUtils2.countTopLevelParagraphs(doc);
        long[] docOffset = new long[2];
        boolean collapsed = false;
        for(int i = 0; i < slidePages; i ++){
            PModelUtil2.getSlideOffsetNoSec(doc, i, docOffset);
            long offset = docOffset[0];
            while(offset < docOffset[1]){
                Paragraph para = doc.getParagraph(offset);
                boolean isCollapsed = doc.getAttributeStyleManager().isParaCollapse(para);
                // The first paragraph of each slide sets the reference flag; any later paragraph
                // that differs from it marks the slide as mixed.
                if(offset == docOffset[0]){
                    collapsed = isCollapsed;

                }else if(isCollapsed != collapsed){
                    PModelUtil.setSlideExpand((PresentationModel)ColorHelper.getModel(doc), i, 1);
                    long[] range = new long[2];
                    TextUtils2.getSectionBounds(doc, i, range);
                    WPDocument document = (WPDocument) doc;
                    document.fireChangedUpdate(document.createSpecialEvent(doc, range[0], range[1] - range[0],
                            32, 0));
                    // After the expansion the scan restarts from slide 0 in a new call, and this
                    // call returns, so no offsets read before the change are used again.
                    clearCollapse(doc);
                    return ;
                }
                offset = para.getEndOffset(doc);
            }
        }
    }

    /**
     * Rebuilds the section cells in the sheet row given by getSelectionStart so they match
     * paragraph levels. Each title row gets a one-row section, and each run of body rows gets one
     * section, or two when the slide's fill style has two bodies. The method makes one correction
     * at a time and then calls itself again from the first row. It finishes only when a full pass
     * from startRow reaches the row limit without a change, and each correction fires its undo
     * edit when the undo flag is set.
     */
    public static void coordinateSections(PresentationModel presentationPane){
        DoorsRecord sysSheetClone = presentationPane.getModel();
        Document2 doc = presentationPane.getDocument2();
        AttributeStyleManager attrStyle = (AttributeStyleManager)doc.getAttributeStyleManager();

        // Used as the sheet row whose cells, one per column, hold the section elements; columns
        // are walked left to right alongside the paragraph rows.
        int sec = presentationPane.getSelectionStart();

        // This is the first paragraph row of the outline; paragraph rows are read from column 0 of
        // the same sheet.
        int startRow = presentationPane.getOutlineWidth();
        Paragraph headPara = null;

        boolean isLevelZero = false;
        int secLength = 0;
        int paraCount = 0;
        // Counts paragraph rows up to the first empty row, and the sections they need: one per
        // title plus one for a title directly followed by a body row. Levels 0, 1, 1, 0, 0, 2 give
        // 5, for the sections [0], [1, 1], [0], [0], [2].
        for(int row = startRow; row < Integer.MAX_VALUE; row ++){
            headPara = AuxSheetUtil.getParagraph(sysSheetClone, row, 0);
            if(headPara == null){
                secLength = row - startRow;
                break;
            }
            if(attrStyle.getParaLevel(headPara) == 0){
                paraCount ++;
                isLevelZero = true;
            }else{
                if(isLevelZero){
                    paraCount ++;
                }
                isLevelZero = false;
            }
        }
        // Trims secNumbers to one past the last non-null section cell; when every cell is null the
        // column count is kept unchanged.
        int secNumbers = sysSheetClone.getColumnCount(sec);
        for(int col = secNumbers - 1; col >= 0; col --){
            if(AuxSheetUtil.getCell(sysSheetClone, sec, col) != null){
                secNumbers = col + 1;
                break;
            }
        }

        BlockView blockView = sysSheetClone.getViewManager().getBlockView();
        // A positive value means more section cells than needed, so corrections remove cells. Zero
        // means cells are reshaped in place. A negative value means new cells must be inserted.
        // The value is recomputed on every recursive call.
        int rmSecCount = secNumbers - paraCount;

        int row = startRow;
        int col = 0;
        // rowLimit is one past the last paragraph row; reaching it is the only exit that does not
        // start another pass.
        while(true){
            int rowLimit = secLength + startRow;
            if(row >= rowLimit){
                return;
            }
            headPara = AuxSheetUtil.getParagraph(sysSheetClone, row, 0);
            int paraLevel = attrStyle.getParaLevel(headPara);

            ComposeElement secPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, col);
            // There is no section in this column yet. A one-row section for this row is created in
            // the empty cell and the pass restarts, so later rows are handled by the next call.
            if(secPara == null){
                int nextRow = row + 1;
                ComposeElement section = (ComposeElement)ElementFactory.createElementFromSource(doc, null, row, nextRow);
                AuxSheetUtil.replaceCells(doc, sysSheetClone, sec, col, 1, new Object[]{section});
                if(doc.getUndoFlag()){
                    doc.fireUndoableEditUpdate(new ParaRowUndo(
                            presentationPane, section, nextRow, col, true, false));
                }
                coordinateSections(presentationPane);
                return ;
            }
            // A section whose start and end rows are equal covers nothing; that case is handled
            // after this block by giving it the current row.
            if(secPara.getEndParaRow(doc) - secPara.getStartParaRow(doc) != 0){
                if(paraLevel == 0){
                    // A title must own exactly the one-row section [row, row + 1); when it does,
                    // both the row and the column move on.
                    if(secPara.getStartParaRow(doc) == row && secPara.getEndParaRow(doc) == row + 1){
                        col ++;
                        row = row + 1;
                        continue;
                    }
                    // Existing cells are reshaped or dropped only while there are no fewer cells
                    // than needed and tempSlides is unset; otherwise a new one-row section is
                    // inserted before the current cell.
                    if(rmSecCount >= 0 && tempSlides == null){
                        // The counts match, so this cell is narrowed to the title row and the next
                        // cell is made to start right after it, keeping the two adjacent.
                        if(rmSecCount == 0){
                            if(doc.getUndoFlag()){
                                DoorsRecord sysSheetClone0 = doc.getSysSheet();
                                int secStartRow = secPara.getStartParaRow(doc);
                                int secEndRow = secPara.getEndParaRow(doc);
                                doc.fireUndoableEditUpdate(new SectionChangeEdit(sysSheetClone0, sec, col, secStartRow,
                                        secEndRow, row, row + 1, false));
                            }
                            secPara.setStartParaRow(row);
                            int nextRow = row + 1;
                            secPara.setEndParaRow(nextRow);
                            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, secPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                            // The next section's start row is moved to row + 1 wherever it started
                            // before; when there is no next cell, null is written back to that
                            // column.
                            int nextCol = col + 1;
                            ComposeElement sPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
                            if(sPara != null){
                                sPara.setStartParaRow(nextRow);
                            }
                            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, sPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                        }else{
                            // With surplus cells, the current cell is dropped and the following
                            // one, spilthPara, takes the title row instead. The undo edit records
                            // the dropped section's rows and attributes together with the
                            // follower's old rows, or 0, 0 when there is no follower.
                            ComposeElement spilthPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, col + 1);
                            if(doc.getUndoFlag()){
                                long offset0 = secPara.getStartOffset(doc);
                                long length = secPara.getLength(doc);
                                int[] startRows = new int[]{secPara.getStartParaRow(doc)};
                                int[] endRows = new int[]{secPara.getEndParaRow(doc)};
                                int[] attrs = new int[]{secPara.getAttrsID()};
                                int[] spilthRows = new int[]{0, 0};
                                if(spilthPara != null){
                                    spilthRows[0] = spilthPara.getStartParaRow(doc);
                                    spilthRows[1] = spilthPara.getEndParaRow(doc);
                                }
                                doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc, offset0, length,
                                        startRows, endRows, attrs, spilthRows, col,
                                        false, true, true));
                            }
                            if(spilthPara != null){
                                spilthPara.setStartParaRow(row);
                                spilthPara.setEndParaRow(row + 1);
                            }
                            // The cell at col is replaced by nothing and the follower is then
                            // written to col, so after this step col holds spilthPara, or null
                            // when there was none.
                            AuxSheetUtil.replaceCells(doc, doc.getSysSheet(), sec, col, 1, new Object[0]);
                            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, spilthPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                        }
                    }else{
                        // Either there are fewer cells than needed or tempSlides is set. A new
                        // one-row section is inserted at col with a replace count of 0, and the
                        // cell read at col + 1 afterwards is given start row + 1. The undo edit
                        // gets that cell's previous start row, or 0 when there was none.
                        int nextRow = row + 1;
                        ComposeElement section = (ComposeElement)ElementFactory.createElementFromSource(doc, null, row, nextRow);
                        AuxSheetUtil.replaceCells(doc, sysSheetClone, sec, col, 0, new Object[]{section});
                        int nextCol = col + 1;
                        ComposeElement nextSecPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
                        int nextSecStartRow;
                        if(nextSecPara != null){
                            nextSecStartRow = nextSecPara.getStartParaRow(doc);
                            nextSecPara.setStartParaRow(nextRow);
                        }else{
                            nextSecStartRow = 0;
                        }
                        sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, nextSecPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                        if(doc.getUndoFlag()){
                            doc.fireUndoableEditUpdate(new ParaRowUndo(
                                    presentationPane, section, nextSecStartRow, col, true, true));
                        }
                    }
                    coordinateSections(presentationPane);
                    return;
                }

                // A body row that is the last paragraph row forms its own one-row section, and
                // cells to its right are then surplus and are cleared by removeSpilthSec.
                if(row == rowLimit - 1){
                    if(secPara.getStartParaRow(doc) == row && secPara.getEndParaRow(doc) == row + 1){
                        col ++;
                        removeSpilthSec(sysSheetClone, sec, col, doc, secNumbers);
                        row = row + 1;
                        continue;
                    }

                    // The break ends this pass, and the call after the loop starts another.
                    secPara.setStartParaRow(row);
                    secPara.setEndParaRow(row + 1);
                    removeSpilthSec(sysSheetClone, sec, col + 1, doc, secNumbers);
                    break;
                }

                // endRow becomes the first title row after row, or rowLimit, or the first empty
                // row. For body levels 1, 2, 1 at rows 5 to 7 and a title at row 8, row 5 gives
                // endRow 8, so the body run is [5, 8).
                int nextRow = row + 1;
                int slideIndex = getSlideIndexNoSection(doc, headPara.getStartOffset(doc), false);
                int level = attrStyle.getParaLevel(AuxSheetUtil.getParagraph(sysSheetClone, nextRow, 0));
                int endRow = nextRow;
                // 找到下一个零级段落之前的最后一行
                while(level > 0 && endRow < rowLimit){
                    endRow ++;
                    Paragraph nextPara = AuxSheetUtil.getParagraph(sysSheetClone, endRow, 0);
                    if(nextPara == null){
                        break;
                    }
                    level = attrStyle.getParaLevel(nextPara);
                }
                // The slide decides how many sections the body run needs. When tempSlides is set
                // the slide is read from it, indexed without a range check.
                Slide slide = null;
                if(tempSlides != null){
                    slide = tempSlides[slideIndex];
                }else{
                    slide = presentationPane.getSlide(slideIndex);
                }
                // Without a second body, the whole run must be one section [row, endRow). An exact
                // match moves on; otherwise one of three corrections, chosen by the sign of
                // rmSecCount, is made and the pass restarts.
                if(slide == null || !slide.getFillStyle().hasTwoBodies()){
                    if(secPara.getStartParaRow(doc) == row && secPara.getEndParaRow(doc) == endRow){
                        col ++;
                        // At the last run of the outline, every cell to the right of the matched
                        // one is surplus.
                        if(endRow == rowLimit){
                            removeSpilthSec(sysSheetClone, sec, col, doc, secNumbers);
                        }
                        row = endRow;
                        continue;
                    }

                    if(rmSecCount == 0){
                        if(doc.getUndoFlag()){
                            DoorsRecord sysSheetClone0 = doc.getSysSheet();
                            int secStartRow0 = secPara.getStartParaRow(doc);
                            int secEndRow0 = secPara.getEndParaRow(doc);
                            doc.fireUndoableEditUpdate(new SectionChangeEdit(sysSheetClone0, sec, col, secStartRow0,
                                    secEndRow0, row, endRow, false));
                        }
                        secPara.setStartParaRow(row);
                        secPara.setEndParaRow(endRow);

                        sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, secPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read

                        int nextCol = col + 1;
                        ComposeElement sPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
                        if(sPara != null){
                            sPara.setStartParaRow(endRow);
                        }
                        sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, sPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                    }else if(rmSecCount > 0){
                        // There are surplus cells, so the current cell is dropped and its follower
                        // takes the whole run [row, endRow).
                        ComposeElement spilthPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, col + 1);
                        if(doc.getUndoFlag()){
                            long offset0 = secPara.getStartOffset(doc);
                            long length = secPara.getLength(doc);

                            int[] startRows = new int[]{secPara.getStartParaRow(doc)};
                            int[] endRows = new int[]{secPara.getEndParaRow(doc)};
                            int[] attrs = new int[]{secPara.getAttrsID()};
                            int[] spilthRows = spilthPara != null
                                    ? new int[]{spilthPara.getStartParaRow(doc), spilthPara.getEndParaRow(doc)}
                                    : new int[]{0, 0};
                            doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc, offset0, length,
                                    startRows, endRows, attrs,
                                    spilthRows, col,
                                    false, true, true));
                        }

                        if(spilthPara != null){
                            spilthPara.setStartParaRow(row);
                            spilthPara.setEndParaRow(endRow);
                        }
                        AuxSheetUtil.replaceCells(doc, doc.getSysSheet(), sec, col, 1, new Object[0]);

                        sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, spilthPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                    }else{
                        // There are too few cells, so a section for the run is inserted before the
                        // current cell, and the cell pushed to the next column starts at endRow.
                        ComposeElement section = (ComposeElement)ElementFactory.createElementFromSource(doc, null, row, endRow);
                        AuxSheetUtil.replaceCells(doc, sysSheetClone, sec, col, 0, new Object[]{section});

                        int nextCol = col + 1;
                        ComposeElement nextSecPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
                        int nextSecStartRow;
                        if(nextSecPara != null){
                            nextSecStartRow = nextSecPara.getStartParaRow(doc);
                            nextSecPara.setStartParaRow(endRow);
                        }else{
                            nextSecStartRow = 0;
                        }
                        sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, nextSecPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                        if(doc.getUndoFlag()){
                            doc.fireUndoableEditUpdate(new ParaRowUndo(
                                    presentationPane, section, nextSecStartRow, col, true, true));
                        }
                    }
                    coordinateSections(presentationPane);
                    return ;
                }

                // With two bodies, the first body section must start at row. If it does not, it is
                // moved there and extended to row + 1 when its old end equals row, which would
                // otherwise leave it covering nothing; then the pass restarts.
                if(secPara.getStartParaRow(doc) != row){
                    int secStartRow0 = secPara.getStartParaRow(doc);
                    secPara.setStartParaRow(row);
                    int secEndRow0 = secPara.getEndParaRow(doc);
                    if(secEndRow0 == row){
                        secPara.setEndParaRow(nextRow);
                    }
                    if(doc.getUndoFlag()){
                        DoorsRecord sysSheetClone0 = doc.getSysSheet();
                        int secEndRow1 = secPara.getEndParaRow(doc);
                        doc.fireUndoableEditUpdate(new SectionChangeEdit(sysSheetClone0, sec, col, secStartRow0,
                                secEndRow0, row, secEndRow1, true));
                    }
                    coordinateSections(presentationPane);
                    return;
                }

                // The first body section already spans the whole run, so no second section is
                // used. Its body index is set to 1 unless it is already 1 or 2, and any exception
                // from setSectionAttributes is ignored.
                if(secPara.getEndParaRow(doc) == endRow){
                    col ++;
                    if(attrStyle.getParaBodyIndex(secPara) != 1
                            && attrStyle.getParaBodyIndex(secPara) != 2){
                        SimpleAttributeSet attr = new SimpleAttributeSet();
                        attrStyle.setParaBodyIndex(attr, 1);
                        try {
                            doc.setSectionAttributes(secPara.getStartOffset(doc), 1L, attr);
                        } catch (Exception e) {
                        }
                    }
                    if(endRow == rowLimit){
                        removeSpilthSec(sysSheetClone, sec, col, doc, secNumbers);
                    }
                }else{
                    // The first body section runs past the title that ends this run. It is cut
                    // back to [row, endRow), and the next cell is made to start at endRow before
                    // the pass restarts.
                    if(secPara.getEndParaRow(doc) >= endRow){
                        if(doc.getUndoFlag()){
                            DoorsRecord sysSheetClone0 = doc.getSysSheet();
                            int secStartRow0 = secPara.getStartParaRow(doc);
                            int secEndRow0 = secPara.getEndParaRow(doc);
                            doc.fireUndoableEditUpdate(new SectionChangeEdit(sysSheetClone0, sec, col, secStartRow0,
                                    secEndRow0, row, endRow, false));
                        }
                        secPara.setStartParaRow(row);
                        secPara.setEndParaRow(endRow);

                        sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, secPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read

                        int nextCol = col + 1;
                        ComposeElement sPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
                        if(sPara != null){
                            sPara.setStartParaRow(endRow);
                        }
                        sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, sPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read

                        break;
                    }
                    // The first body section ends inside the run, so the rest of the run belongs
                    // in a second section in the next column. That second section uses one of the
                    // cells counted as surplus, hence the decrement before it is checked.
                    col ++;
                    rmSecCount --;

                    // The second section should cover the rows from the end of the first section
                    // up to endRow.
                    int secStartRow0 = secPara.getEndParaRow(doc);
                    ComposeElement spilthPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, col);
                    // There is no cell there, so a section for the rest of the run is created and
                    // the pass restarts.
                    if(spilthPara == null){
                        ComposeElement section = (ComposeElement)ElementFactory.createElementFromSource(doc, null, secStartRow0, endRow);
                        AuxSheetUtil.replaceCells(doc, sysSheetClone, sec, col, 1, new Object[]{section});
                        if(doc.getUndoFlag()){
                            doc.fireUndoableEditUpdate(new ParaRowUndo(presentationPane,
                                    section, 0, col, true, true));
                        }
                        coordinateSections(presentationPane);
                        return ;
                    }
                    // A second section with wrong bounds is reshaped, replaced by its own
                    // follower, or preceded by a new section, chosen by the sign of the reduced
                    // rmSecCount, just as for a single body.
                    if(spilthPara.getEndParaRow(doc) != endRow || spilthPara.getStartParaRow(doc) != secStartRow0){
                        if(rmSecCount == 0){
                            if(doc.getUndoFlag()){
                                DoorsRecord sysSheetClone0 = doc.getSysSheet();
                                int spilthStartRow = spilthPara.getStartParaRow(doc);
                                int spilthEndRow = spilthPara.getEndParaRow(doc);
                                doc.fireUndoableEditUpdate(new SectionChangeEdit(sysSheetClone0, sec, col, spilthStartRow,
                                        spilthEndRow, secStartRow0, endRow, false));
                            }
                            spilthPara.setStartParaRow(secStartRow0);
                            spilthPara.setEndParaRow(endRow);

                            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, spilthPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read

                            int nextCol = col + 1;
                            ComposeElement nextSecPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
                            if(nextSecPara != null){
                                nextSecPara.setStartParaRow(endRow);
                            }
                            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, nextSecPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                        }else if(rmSecCount > 0){
                            ComposeElement spilthPara0 = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, col + 1);
                            if(doc.getUndoFlag()){
                                long offset0 = spilthPara.getStartOffset(doc);
                                long length = spilthPara.getLength(doc);

                                int[] startRows = new int[]{spilthPara.getStartParaRow(doc)};
                                int[] endRows = new int[]{spilthPara.getEndParaRow(doc)};
                                int[] attrs = new int[]{spilthPara.getAttrsID()};
                                int[] spilthRows = spilthPara0 != null
                                        ? new int[]{spilthPara0.getStartParaRow(doc), spilthPara0.getEndParaRow(doc)}
                                        : new int[]{0, 0};
                                doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc, offset0, length,
                                        startRows, endRows, attrs,
                                        spilthRows, col,
                                        false, true, true));
                            }

                            if(spilthPara0 != null){
                                spilthPara0.setStartParaRow(secStartRow0);
                                spilthPara0.setEndParaRow(endRow);
                            }
                            AuxSheetUtil.replaceCells(doc, doc.getSysSheet(), sec, col, 1, new Object[0]);

                            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, spilthPara0); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read
                        }else{
                            ComposeElement section = (ComposeElement)ElementFactory.createElementFromSource(doc, null, secStartRow0, endRow);
                            AuxSheetUtil.replaceCells(doc, sysSheetClone, sec, col, 0, new Object[]{section});

                            int nextCol = col + 1;
                            ComposeElement nextSecPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
                            int nextSecStartRow;
                            if(nextSecPara != null){
                                nextSecStartRow = nextSecPara.getStartParaRow(doc);
                                nextSecPara.setStartParaRow(endRow);
                            }else{
                                nextSecStartRow = 0;
                            }
                            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, nextSecPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read

                            if(doc.getUndoFlag()){
                                doc.fireUndoableEditUpdate(new ParaRowUndo(
                                        presentationPane, section, nextSecStartRow, col, true, true));
                            }
                        }
                        coordinateSections(presentationPane);
                        return;
                    }
                    // Both body sections are in place. The first is marked body 1 and the second
                    // body 2, each only when it differs, and exceptions from the attribute writes
                    // are ignored.
                    col ++;
                    if(attrStyle.getParaBodyIndex(secPara) != 1){
                        SimpleAttributeSet attr = new SimpleAttributeSet();
                        attrStyle.setParaBodyIndex(attr, 1);
                        try {
                            doc.setSectionAttributes(secPara.getStartOffset(doc), 1L, attr);
                        } catch (Exception e) {
                        }
                    }
                    if(attrStyle.getParaBodyIndex(spilthPara) != 2){
                        SimpleAttributeSet attr = new SimpleAttributeSet();
                        attrStyle.setParaBodyIndex(attr, 2);
                        try {
                            doc.setSectionAttributes(spilthPara.getStartOffset(doc), 1L, attr);
                        } catch (Exception e) {
                        }
                    }
                    if(endRow == rowLimit){
                        removeSpilthSec(sysSheetClone, sec, col, doc, secNumbers);
                    }
                }
                // Continues with the row after the body run, with the column already advanced past
                // its sections.
                row = endRow;
                continue;
            }
            // Reached when the section covers no rows. It is given the current row, the next cell
            // is made to start after it, and the pass restarts.
            if(doc.getUndoFlag()){
                DoorsRecord sysSheetClone0 = doc.getSysSheet();
                int secStartRow0 = secPara.getStartParaRow(doc);
                int secEndRow0 = secPara.getEndParaRow(doc);
                doc.fireUndoableEditUpdate(new SectionChangeEdit(sysSheetClone0, sec, col, secStartRow0,
                        secEndRow0, row, row + 1, false));
            }
            secPara.setStartParaRow(row);
            int nextRow = row + 1;
            secPara.setEndParaRow(nextRow);

            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, col, secPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read

            int nextCol = col + 1;
            ComposeElement sPara = (ComposeElement)AuxSheetUtil.getCell(sysSheetClone, sec, nextCol);
            if(sPara != null){
                sPara.setStartParaRow(nextRow);
            }
            sysSheetClone.getOwner().setDoorValue(sysSheetClone.getSheetId(), sec, nextCol, sPara); // choice: writes the section cell back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), the writer of the AuxSheetUtil.getCell(sysSheetClone, sec, col) read

            break;
        }
        // Every break above leads here, so each of them is followed by a complete new pass.
        coordinateSections(presentationPane);
    }

    /**
     * Records in the copied node which section cells travel with a copy of [offset, offset +
     * length). Each section cell the copy covers is cloned into the node's source document, and
     * its row and new column are stored as cell ranges, which mpaste later resolves and hands to
     * pasteSections. Nothing is recorded unless the offset is in area 0 and the node has a source
     * document.
     */
    private static void copySections(Document2 doc, long offset, long length, SheetNode node){
        DoorsDocument docSource = node.getSourceDocument();
        if(WpTextUtils.getAreaIndex(offset) == 0L && docSource != null){
            ArrayList<Integer> cellContent = new ArrayList<Integer>();
            DoorsRecord paragraphSheet = doc.getIterator(offset).getParagraphSheet(offset);
            int sheetId = paragraphSheet.getSheetId();
            long endPos = offset + length;
            int srtStart = WpTextUtils.getSectionIndexOf(doc, offset); // choice: getSectionCol read as getSectionIndexOf, the section column in the section vector
            int srtEnd = WpTextUtils.getSectionIndexOf(doc, endPos);
            DoorsRecord tableSheetClone = doc.getIterator(offset).getRangeSheet(offset);
            int rangeRowClone = doc.getIterator(offset).getRangeRow(offset);
            int cols = AuxSheetUtil.getCellCount(tableSheetClone, rangeRowClone);
            // True when the copy ends exactly at the area end and starts no later than the section
            // holding its last character; in that case the loop also takes column cols - 1.
            boolean inTableEndRange = doc.getAreaEndOffset(offset) == endPos
                    && offset <= doc.getSection(endPos - 1L).getStartOffset(doc);
            Paragraph secPara = doc.getSection(offset);
            // A copy that starts inside a section and ends exactly at that section's end covers no
            // whole section, so no cell ranges are set.
            if(srtEnd - srtStart == 1 && offset != secPara.getStartOffset(doc)
                    && endPos == secPara.getEndOffset(doc)){
                return ;
            }
            Paragraph endPara = doc.getSection(endPos);
            // When the copy starts after the first section's start, it holds only part of that
            // section, so that section is skipped. At the area end one section step is enough and
            // the end must reach the end section's end; elsewhere two steps are needed and the end
            // must reach the end section's start.
            if(inTableEndRange
                    ? srtEnd - srtStart >= 1 && offset > secPara.getStartOffset(doc) && endPos >= endPara.getEndOffset(doc)
                    : srtEnd - srtStart >= 2 && offset > secPara.getStartOffset(doc) && endPos >= endPara.getStartOffset(doc)){
                srtStart ++;
            }
            // For srtStart 3 and srtEnd 5, columns 3 and 4 are cloned; with inTableEndRange the
            // column cols - 1 is also taken when the loop reaches it.
            for(; srtStart < srtEnd || (inTableEndRange && srtStart == cols - 1); srtStart ++){
                int col = doorsUnitClone(paragraphSheet, rangeRowClone, srtStart, docSource, sheetId);
                // Each cloned cell adds three ints in this order: the fixed value 995328, the
                // range row, and the column allocated in the target record.
                cellContent.add(995328);
                cellContent.add(rangeRowClone);
                cellContent.add(col);
            }
            // The ranges are built under the paragraph sheet's id, the same id under which
            // doorsUnitClone wrote the clones.
            node.setCellRanges(SheetNode.buildRangeArray(cellContent, sheetId, 0));
            return ;
        }
    }

    /**
     * Removes animations from the title, subtitle and content objects of every slide whose section
     * touches the range starting at start with the given length. Offsets are read against the
     * presentation's own document rather than the doc argument, and any exception silently stops
     * work on the remaining slides.
     */
    public static void delAnimationInfo(Document2 doc, long start, long length) {

        PresentationModel presentationPane = (PresentationModel) ColorHelper.getModel(doc);
        // 得到幻灯片的显示文档
        Document2 doc02 = presentationPane.getDocument2();

        // 得到要移动的大纲的幻灯片编号
        try {
            // The first slide comes from getSectionIndexFor and the last from getSectionIndexAt
            // with true, and the loop below includes both.
            int startIndex = TextUtils2.getSectionIndexFor(doc02, start);
            long end = start + length;
            int endIndex = TextUtils2.getSectionIndexAt(doc02, end, true);

            PresentationController pc = presentationPane.getController();

            for (; startIndex <= endIndex; startIndex++) {

                Slide slide = presentationPane.getSlide(startIndex);
                Vector<EditableObject> vector = new Vector<EditableObject>();
                // 如果标题与范围相交，则清除其动画
                EditableObject title = slide.getTitleObject();
                if (title != null) {
                    TextObject textObject = (TextObject) title.getDataObject();
                    long startOffset = textObject.getRange().getStartOffset(doc02);
                    long endOffset = textObject.getRange().getEndOffset(doc02);
                    // An object matches when its range holds start, holds end, or lies inside
                    // [start, end]. For an object [10, 20), start 15 and end 16 match by the first
                    // test. Start 20 with end 21 matches none, so an object that only touches the
                    // start is left alone.
                    if ((startOffset <= start && endOffset > start)
                            || (startOffset <= end && endOffset > end)
                            || (startOffset >= start && endOffset <= end)) {
                        vector.add(title);
                    }
                }

                // 如果助理标题与范围相交，则清除其动画
                EditableObject subtiltle = slide.getSubtitleObject();
                if (subtiltle != null) {
                    TextObject textObject = (TextObject) subtiltle.getDataObject();
                    // Subtitle and content objects are considered only when their editor type is
                    // 10; the title is checked whatever its type.
                    if (textObject.getEditorType() == 10) {
                        long startOffset = textObject.getRange().getStartOffset(doc02);
                        long endOffset = textObject.getRange().getEndOffset(doc02);
                        if ((startOffset <= start && endOffset > start)
                                || (startOffset <= end && endOffset > end)
                                || (startOffset >= start && endOffset <= end)) {
                            vector.add(subtiltle);
                        }
                    }
                }

                // 如果正文与范围相交，则清除其动画
                EditableObject context = slide.getContentObject();
                if (context != null) {
                    TextObject textObject = (TextObject) context.getDataObject();
                    if (textObject.getEditorType() == 10) {
                        long startOffset = textObject.getRange().getStartOffset(doc02);
                        long endOffset = textObject.getRange().getEndOffset(doc02);
                        if ((startOffset <= start && endOffset > start)
                                || (startOffset <= end && endOffset > end)
                                || (startOffset >= start && endOffset <= end)) {
                            vector.add(context);
                        }
                    }
                }
                // This is called for every slide in the range, including when no object matched
                // and the vector is empty.
                pc.removeAnimationsForObjects(slide, vector, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the value in one cell of docSource into the record of docTarg that has the same sheet
     * id, placing it in a newly allocated column of the same row, and returns that column. rowTag
     * is only passed through to CellRangeUtils.cloneValue.
     */
    private static int doorsUnitClone(DoorsRecord docSource, int rowSource, int colSource, DoorsDocument docTarg, int rowTag){
        Object comp = CellRangeUtils.cloneValue(
                AuxSheetUtil.getCell(docSource, rowSource, colSource),
                docSource, -1, docTarg, -1, rowTag);
        DoorsRecord cloneSP = docTarg.getRecord(docSource.getSheetId());
        int col = cloneSP.allocateColumn(rowSource, rowSource);
        AuxSheetUtil.setElement(null, cloneSP, rowSource, col, comp);
        return col;
    }

    /**
     * Finds the slide index of offset by counting title paragraphs in the system sheet instead of
     * using section cells; row 0 is not counted, so counting starts at slide 0. With titles at
     * offsets 0 and 20 and body rows at 10 and 30, offset 25 gives 1. Offset 20 gives 1 when con0
     * is false and 0 when it is true, because con0 makes an offset at a title's start belong to
     * the slide before.
     */
    private static int getSlideIndexNoSection(Document2 doc, long offset, boolean con0){

        int paraCount = doc.getParagraphCount0(0L);
        int outlineWidth = WpTextUtils.getFirstParaIndex(doc, offset);
        DoorsRecord sysSheetClone = doc.getSysSheet();
        AttributeStyleManager attrStyle = (AttributeStyleManager)doc.getAttributeStyleManager();
        int slideIndex = 0;
        Paragraph para = null;
        boolean isLevelZero = false;
        for(int i = 1; i < paraCount; i ++){
            para = AuxSheetUtil.getParagraph(sysSheetClone, i + outlineWidth, 0);
            isLevelZero = attrStyle.getParaLevel(para) == 0;

            if(isLevelZero){
                slideIndex ++;
            }
            if(con0 ? offset <= para.getStartOffset(doc) : offset < para.getStartOffset(doc)){
                if(isLevelZero){
                    slideIndex --;
                }
                return slideIndex;
            }
        }
        // An offset past every paragraph start ends with the count of titles after row 0, which is
        // the last slide's index.
        return slideIndex;
    }

    /**
     * Writes into range the start of the given slide's title paragraph and the start of the next
     * title, found by counting level-0 rows from the first paragraph row. For slideIndex 1 and
     * levels 0, 1, 0, 1, 0, range[0] is the third row's start and range[1] the fifth row's start.
     * For the last slide, range[1] is the end of the final paragraph; when slideIndex has no
     * title, range[0] keeps whatever the caller put there.
     */
    private static void getSlideOffsetNoSec(Document2 doc, int slideIndex, long[] range){
        int paraCount = doc.getParagraphCount0(0L);
        AttributeStyleManager attrStyle = (AttributeStyleManager)doc.getAttributeStyleManager();
        int outlineWidth = WpTextUtils.getFirstParaIndex(doc, 0L);
        Paragraph para = null;
        int slide = -1;
        for(int i = 0; i < paraCount; i ++){
            para = AuxSheetUtil.getParagraph(doc.getSysSheet(), i + outlineWidth, 0);
            // The counter advances only while it is below slideIndex, so once the wanted title is
            // found the next title falls to the else branch and ends the search.
            if(slide < slideIndex && attrStyle.getParaLevel(para) == 0
                    && ++slide == slideIndex){
                range[0] = para.getStartOffset(doc);
            }else if(slide == slideIndex && attrStyle.getParaLevel(para) == 0){
                range[1] = para.getStartOffset(doc);
                return ;
            }
        }
        range[1] = para.getEndOffset(doc);
    }

    /**
     * 大纲插入文本框操作
     *
     * @param doc 大纲文档
     * @param rowEntryS 开始行
     * @param rowEntryE 结束行
     */
    private static void insertObjectForOutline(Document2 doc, int rowEntryS, int rowEntryE) {

        // For each slide between the sections holding rows rowEntryS and rowEntryE, creates text
        // objects for non-empty sections that have none. It adds a body object from the slide's
        // first section when the slide has no title object, then up to two body text objects for
        // the following section or sections when they start with a body-level row. Each object
        // added is recorded with StringInsertEdit at the object count read just before it is
        // added.
        DoorsRecord sysSheet = doc.getSysSheet();
        PresentationModel model = (PresentationModel) ColorHelper.getPresentationOf(sysSheet);
        long offsetStart = AuxSheetUtil.getParagraph(sysSheet, rowEntryS, 0).getStartOffset(doc);
        long offsetEnd = AuxSheetUtil.getParagraph(sysSheet, rowEntryE, 0).getEndOffset(doc);
        int slideIndexS = TextUtils2.getSectionIndexAt(doc, offsetStart, false);
        int slideIndexE = TextUtils2.getSectionIndexAt(doc, offsetEnd, true);

        for (; slideIndexS <= slideIndexE; slideIndexS++) {
            // index is the column of the slide's first section in the section row, and each
            // increment below steps to the section to its right.
            int index = PModelUtil.getElemIndex(model, slideIndexS);
            Paragraph paragraph = AuxSheetUtil.getParagraph(sysSheet, model.getSelectionStart(), index);
            // A length above 1 is the test used for a non-empty section.
            if (paragraph.getLength(doc) > 1L) {
                Slide slide = model.getSlide(slideIndexS);
                if (slide.getTitleObject() == null) {
                    int slideIndex = slide.getObjectCount();
                    EditableObject editableObject = slide.createBodyObject((ComposeElement)paragraph);
                    doc.fireUndoableEditUpdate(new StringInsertEdit(slide, editableObject, slideIndex));
                }
            }
            index++;
            paragraph = AuxSheetUtil.getParagraph(sysSheet, model.getSelectionStart(), index);

            if (paragraph != null && paragraph.getLength(doc) > 1L) {

                ComposeElement section = (ComposeElement) paragraph;
                int startRow = section.getStartParaRow(doc);

                Paragraph paragraphLevel = AuxSheetUtil.getParagraph(sysSheet, startRow, 0);
                AttributeStyleManager attributeRowMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
                // The next section is handled only when its first row is body text rather than
                // another title.
                if (attributeRowMgr.getParaLevel(paragraphLevel) > 0) {

                    Slide slide = model.getSlide(slideIndexS);
                    if (slide.getFillStyle().hasTwoBodies()) {
                        // Body objects 1 and 2 may be the same object, and the checks below treat
                        // null as no object yet for either side.
                        EditableObject oText = slide.getBodyObject(1);
                        EditableObject oTextTitle = slide.getBodyObject(2);
                        int paraBodyIndex = attributeRowMgr.getParaBodyIndex(paragraph);

                        //插入正文文本 - 大纲的第一行
                        index++;
                        Paragraph nextParagraph = AuxSheetUtil.getParagraph(sysSheet, model.getSelectionStart(), index);
                        SlideAdjustEdit adjustEdit;
                        // When the section after this one is also non-empty body text, the body
                        // run is split over two sections. Body 1 is then needed for the current
                        // section and body 2 for the next.
                        if (nextParagraph != null && nextParagraph.getLength(doc) > 1L
                                && attributeRowMgr.getParaLevel(AuxSheetUtil.getParagraph(sysSheet,
                                ((ComposeElement)nextParagraph).getStartParaRow(doc), 0)) > 0) {
                            // When one object serves as both bodies, it is kept for the side named
                            // by this section's body index and the other side is cleared, so that
                            // an object is created for it.
                            if (oText == oTextTitle) {
                                if (paraBodyIndex == 1) {
                                    oTextTitle = null;
                                } else {
                                    oText = null;
                                }
                            }

                            if (oText == null) {
                                int slideIndex = slide.getObjectCount();
                                EditableObject editableObject = slide.addTextObject(section, 1);
                                doc.fireUndoableEditUpdate(new StringInsertEdit(slide, editableObject, slideIndex));
                            }

                            if (oTextTitle == null) {
                                int slideIndex = slide.getObjectCount();
                                EditableObject editableObject = slide.addTextObject((ComposeElement)nextParagraph, 2);
                                doc.fireUndoableEditUpdate(new StringInsertEdit(slide, editableObject, slideIndex));
                            }

                            // Nothing was added, so the slide document is not adjusted and no
                            // adjust edit is fired.
                            if(oText != null && oTextTitle != null){
                                continue;
                            }
                            PModelUtil.adjustSlideDoc(slideIndexS, model);
                            adjustEdit = new SlideAdjustEdit(model, slideIndexS, false);
                        } else if (paraBodyIndex == 2) {
                            if(oTextTitle != null){
                                continue;
                            }
                            int slideIndex = slide.getObjectCount();
                            EditableObject editableObject = slide.addTextObject(section, 2);
                            doc.fireUndoableEditUpdate(new StringInsertEdit(slide, editableObject, slideIndex));
                            PModelUtil.adjustSlideDoc(slideIndexS, model);
                            adjustEdit = new SlideAdjustEdit(model, slideIndexS, false);
                        } else {
                            if(oText != null){
                                continue;
                            }
                            int slideIndex = slide.getObjectCount();
                            EditableObject editableObject = slide.addTextObject(section, 1);
                            doc.fireUndoableEditUpdate(new StringInsertEdit(slide, editableObject, slideIndex));
                            PModelUtil.adjustSlideDoc(slideIndexS, model);
                            adjustEdit = new SlideAdjustEdit(model, slideIndexS, false);
                        }
                        // The SlideAdjustEdit is fired after adjustSlideDoc has run for this
                        // slide.
                        doc.fireUndoableEditUpdate(adjustEdit);
                    } else if (slide.getSubtitleObject() == null) {
                        int slideIndex = slide.getObjectCount();
                        EditableObject editableObject = slide.addTextObject(section, 1);
                        doc.fireUndoableEditUpdate(new StringInsertEdit(slide, editableObject, slideIndex));
                        PModelUtil.adjustSlideDoc(slideIndexS, model);
                        doc.fireUndoableEditUpdate(new SlideAdjustEdit(model, slideIndexS, false));
                    }
                }
            }
        }
    }

    /**
     * Copies [start, end) into clipI. The copied content becomes a child of the clip's SheetNode
     * owner, which is created here on first use, and copySections adds the child's section cell
     * ranges. An empty or reversed range returns before any copy, but after the owner is set.
     */
    protected static void mcopy(Document2 doc, long start, long end, ClipItem clipI) {

        DoorsDocument wr = clipI.getDocument();

        int[][][] sourceRanges = new int[1][][];

        ArrayList orderNumbers = new ArrayList(1);

        SheetNode copyData = null;

        if (clipI.getOwner() == null) {
            copyData = new SheetNode();
            clipI.setOwner(copyData);
        }else{
            copyData = (SheetNode) clipI.getOwner();
        }

        long length = end - start;

        if(length <= 0L){
            return;
        }

        SheetNode node = (SheetNode) doc.copy(start, length, wr);
        copyData.addChild((CopyContext) node);

        // This must run on the node before mpaste reads node.getCellRanges, because that is where
        // the section cells are listed.
        copySections(doc, start, length, node);

        ObjectPasteUtils.prepareNode(node);

        sourceRanges[0] = node.collectRanges(); // choice: the copy node's seven-value rows for the clip's table data, as first-commit WPShapeMediator.3:740 setTableData(new int[][][]{dra.collectRanges()})
        orderNumbers.add(ElementFactory.getRangeInfo(doc, start, length));
        // The table data holds a single entry: the ranges collected from this node.
        clipI.setTableData(sourceRanges);
    }

    /**
     * Moves the whole paragraphs of the rows touched by [start, end) up or down by
     * rowEntryIncrement rows, then rebuilds sections and slides to match. It returns false without
     * changes at the top or bottom of the outline, for a body row that would move above the first
     * row, or on a link conflict; otherwise it cuts the block, pastes it at the destination and
     * returns true. For one-row moves, offset receives the block's destination range, and
     * collapsed children travel with the block and are skipped when the destination is chosen.
     */
    public static boolean moveOutline(Document2 doc, long start, long end,
            int rowEntryIncrement, boolean subordinate, long[] offset){

        AttributeStyleManager attrStyle = (AttributeStyleManager)doc.getAttributeStyleManager();
        long length = end - start;

        // One less than the end paragraph index at start; it is used as the last paragraph row of
        // the outline.
        int startRow = WpTextUtils.getEndParaIndex(doc, start) - 1; // choice: getAreaEndRow/getAreaStartRow read as getEndParaIndex/getFirstParaIndex, the story row bounds

        int rowEntryS = ElementFactory.findRowIndexByOffset(doc, start); // choice: getParaRow read as findRowIndexByOffset, the sheet row at the offset
        long endPos = start + length;
        // For a non-empty range the row of the last character is taken, so a selection ending
        // exactly at a paragraph start leaves that paragraph out. Start 0 and end 10, with the
        // next paragraph at 10, gives the row at offset 9.
        int rowEntryE = ElementFactory.findRowIndexByOffset(doc, endPos - (length > 0L ? 1 : 0));
        int docParaStartRow = doc.getIterator(start).getDocParaStartRow(start);

        //在文档的第一行时不可以移动
        if(rowEntryIncrement < 0 && rowEntryS == docParaStartRow){
            return false;
        }

        //在文档的最后一行时不可以移动
        if(rowEntryIncrement > 0 && rowEntryE == startRow){
            return false;
        }

        // A body row directly below the first row cannot move up, because it would land in the
        // outline's first row.
        if(rowEntryIncrement < 0 && rowEntryS == docParaStartRow + 1 &&
                attrStyle.getParaLevel(doc.getParagraph0(start)) > 0){
            return false;
        }

        long startOffset, endOffset, dstStartOffset;
        // For a move of one row up, the destination is the nearest paragraph above that is not a
        // collapsed child, and each skipped row makes the increment one more negative. The block
        // is widened downward over any collapsed children that follow it.
        if(rowEntryIncrement == -1){
            startOffset = doc.getElement(start, rowEntryS, 0).getStartOffset(doc);

            int prevRow = rowEntryS - 1;
            Paragraph paragraph = doc.getElement(start, prevRow, 0);
            while(TextUtils2.isCollapsedChild(paragraph, attrStyle)){
                prevRow --;
                paragraph = doc.getElement(start, prevRow, 0);
                rowEntryIncrement --;
            }
            dstStartOffset = paragraph.getStartOffset(doc);

            int nextRow = rowEntryE + 1;
            Paragraph paragraph2 = doc.getElement(start, nextRow, 0);
            while(TextUtils2.isCollapsedChild(paragraph2, attrStyle) && nextRow <= startRow){
                nextRow ++;
                paragraph2 = doc.getElement(start, nextRow, 0);
                rowEntryE ++;
            }

            // If the widening ran past the last row, the block ends at the end of the last
            // existing row instead.
            if(paragraph2 == null){
                endOffset = doc.getElement(start, nextRow - 1, 0).getEndOffset(doc);
            }else{
                endOffset = paragraph2.getStartOffset(doc);
            }
            // Before deletion the block [startOffset, endOffset) lies below dstStartOffset, so the
            // pasted copy occupies dstStartOffset plus the block length.
            offset[0] = dstStartOffset;
            offset[1] = dstStartOffset + (endOffset - startOffset);
        }else{
            startOffset = doc.getElement(start, rowEntryS, 0).getStartOffset(doc);

            // For a move of one row down, the block is widened over collapsed children after it.
            // endOffset becomes the start of the row it swaps with, and dstEndOffset becomes the
            // start of the row after that row and its own collapsed children.
            if(rowEntryIncrement == 1){
                int nextRow = rowEntryE + 1;
                Paragraph paragraph = doc.getElement(start, nextRow, 0);
                int cRow = rowEntryE - rowEntryS;
                while(TextUtils2.isCollapsedChild(paragraph, attrStyle) && nextRow < startRow){
                    nextRow ++;
                    paragraph = doc.getElement(start, nextRow, 0);
                    rowEntryE ++;
                    rowEntryIncrement ++;
                }
                endOffset = paragraph.getStartOffset(doc);

                int afterRow = rowEntryE + 2;
                Paragraph paragraph2 = doc.getElement(start, afterRow, 0);
                long dstEndOffset;
                if(!TextUtils2.isCollapsedChild(paragraph2, attrStyle)){
                    if(paragraph2 == null){
                        dstEndOffset = doc.getElement(start, rowEntryE + 1, 0).getEndOffset(doc);
                    }else{
                        dstEndOffset = paragraph2.getStartOffset(doc);
                    }
                }else{
                    while(TextUtils2.isCollapsedChild(paragraph2, attrStyle) && afterRow < startRow){
                        afterRow ++;
                        paragraph2 = doc.getElement(start, afterRow, 0);
                        rowEntryIncrement ++;
                    }
                    if(TextUtils2.isCollapsedChild(paragraph2, attrStyle)){
                        dstEndOffset = paragraph2.getEndOffset(doc);
                    }else{
                        dstEndOffset = paragraph2.getStartOffset(doc);
                    }
                }

                // A selection [100, 150) with a swap paragraph [150, 180) gives dstEndOffset 180
                // and dstStartOffset 130, which is where the block lands once [100, 150) has been
                // deleted.
                long moveLength = endOffset - startOffset;
                dstStartOffset = dstEndOffset - moveLength;
                // Unless subordinate is set, the increment grows by the block's row count less
                // one: rows 10 to 12 moved down by 1 give 3.
                if(!subordinate){
                    rowEntryIncrement = rowEntryIncrement + cRow;
                }

                offset[0] = dstStartOffset;
                offset[1] = dstStartOffset + moveLength;
            }else{
                // For other increments the block is the full rows rowEntryS to rowEntryE. Moving
                // up by more than one, it lands at the start of the row rowEntryIncrement away;
                // otherwise it is placed so that it ends where that row ends. offset is not
                // written in this case.
                endOffset = doc.getElement(start, rowEntryE, 0).getEndOffset(doc);
                Paragraph paragraph = doc.getElement(start, rowEntryS + rowEntryIncrement, 0);
                if(rowEntryIncrement < -1){
                    dstStartOffset = paragraph.getStartOffset(doc);
                }else{
                    dstStartOffset = paragraph.getEndOffset(doc) - (endOffset - startOffset);
                }
            }
        }

        // This is the insertion point in the current text, used for the link check and the
        // animation cleanup. For downward moves it lies past the destination by the block length,
        // 180 in the example above.
        long offset00;
        if(rowEntryIncrement > 0){
            offset00 = dstStartOffset + (endOffset - startOffset);
        }else{
            offset00 = dstStartOffset;
        }

        if (PasteLinkHelper.checkLinkConflict(doc, startOffset, endOffset, offset00)) {
            return false;
        }

        // secIndex is the slide holding the end of the destination row, searched forward for
        // upward moves. An upward move that lands on a body row counts as landing in the next
        // slide.
        int rowEntryTarget = rowEntryS + rowEntryIncrement;
        int dstRow = rowEntryTarget - (rowEntryIncrement > 0 ? 1 : 0);
        int secIndex = TextUtils2.getSectionIndexAt(doc, doc.getElement(start, dstRow, 0).getEndOffset(doc),
                rowEntryIncrement < 0);
        Paragraph dstPara = AuxSheetUtil.getParagraph(doc.getSysSheet(), dstRow, 0);
        if(rowEntryIncrement < 0 && dstPara != null && attrStyle.getParaLevel(dstPara) > 0){
            secIndex ++;
        }

        int slideIndexS = TextUtils2.getSectionIndexFor(doc, start);
        int slideIndexE = TextUtils2.getSectionIndexAt(doc, endPos, true);

        // Collects the slide index of each title inside the block, so a block with no titles does
        // not move whole slides.
        ArrayList sequence = new ArrayList();
        for(int i = rowEntryS; i <= rowEntryE; i ++){
            Paragraph para = doc.getElement(start, i, 0);
            if(attrStyle.getParaLevel(para) == 0){
                sequence.add(Integer.valueOf(TextUtils2.getSectionIndexFor(doc, para.getStartOffset(doc))));
            }
        }

        boolean isPageMove = false;

        // Whole slides move when a title lies in the rows the block passes over. Moving down,
        // those are rows rowEntryE + 1 through rowEntryS + rowEntryIncrement; moving up, rows
        // rowEntryS + rowEntryIncrement through rowEntryS - 1. Rows 10 to 12 with increment 3
        // check row 13, and increment -1 from row 10 checks row 9.
        if(sequence.size() > 0){
            int rowEntryFinal;
            if(rowEntryIncrement > 0){
                rowEntryTarget ++;
                rowEntryFinal = rowEntryTarget;
                rowEntryTarget = rowEntryE + 1;
            }
            else{
                rowEntryFinal = rowEntryS;
            }

            for(; rowEntryTarget < rowEntryFinal; rowEntryTarget ++){
                if(attrStyle.getParaLevel(AuxSheetUtil.getParagraph(doc.getSysSheet(), rowEntryTarget, 0)) == 0){
                    isPageMove = true;
                    break;
                }
            }
        }
        PresentationModel presentationPane = (PresentationModel) ColorHelper.getModel(doc);
        if(isPageMove){
            int size = sequence.size();
            int[] indexes = new int[size];
            Iterator it = sequence.iterator();
            int offset1 = 0;
            while(it.hasNext()){
                indexes[offset1] = (Integer)it.next();
                offset1 ++;
            }

            // These true-flag edits are recorded before any change; false-flag edits of the same
            // classes are fired after the sections and slides are settled below.
            if(doc.getUndoFlag()){

                doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, indexes, true));

                doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane,
                        new int[]{indexes[0] - 1, indexes[size - 1] + 1,
                        secIndex - 1, secIndex, secIndex + 1}, true));

                doc.fireUndoableEditUpdate(new SectionCoordinateUndo(presentationPane, true));
                // The target index matches the index given to moveSlides below: with secIndex 7
                // and two slides moving down it is 6.
                SlideMoveUndo slideItemsEdit = new SlideMoveUndo(presentationPane, indexes,
                        rowEntryIncrement > 0 ? secIndex - size + 1 : secIndex);
                slideItemsEdit.setAdjustSlides(false);
                doc.fireUndoableEditUpdate(slideItemsEdit);
            }
        }
        else{
            if(doc.getUndoFlag()){
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane,
                        new int[]{slideIndexS - 1, slideIndexS, slideIndexS + 1,
                        slideIndexE, slideIndexE - 1, slideIndexE + 1,
                        secIndex - 1, secIndex, secIndex + 1}, true));
                doc.fireUndoableEditUpdate(new SectionCoordinateUndo(presentationPane, true));
            }
        }

        // Covers a block that starts inside a section of more than one row and ends at or before
        // the block's last row, when the block leaves that section. While the block ends before
        // the outline end, an edit for that section's end row is recorded; the section itself is
        // not changed here.
        ComposeElement section = (ComposeElement) doc.getSection(startOffset);
        int secRowEntryS = ElementFactory.findRowIndexByOffset(doc, startOffset);
        int secRowEntryE = ElementFactory.findRowIndexByOffset(doc, endOffset);

        int rowEntrySE = section.getEndParaRow(doc);

        if(section.getStartParaRow(doc) < secRowEntryS && rowEntrySE <= secRowEntryE
                && rowEntrySE - section.getStartParaRow(doc) > 1){
            if(isPageMove || rowEntrySE == secRowEntryE
                    || doc.getSection(rowEntryIncrement > 0 ? dstStartOffset + (endOffset - startOffset) : dstStartOffset) != section){
                if(secRowEntryE < WpTextUtils.getEndParaIndex(doc, startOffset)){
                    // The new end row given is secRowEntryS when the section ends at the block's
                    // last row, and secRowEntryS + 1 when the block reaches further. For a section
                    // [4, 9), a block from row 6 to row 9 gives 6, and a block to row 10 gives 7.
                    SectionChangeEdit edit = new SectionChangeEdit(doc.getSysSheet(),
                            presentationPane.getSelectionStart(),
                            PModelUtil.getElemCol(presentationPane, section),
                            section.getStartParaRow(doc),
                            rowEntrySE,
                            section.getStartParaRow(doc),
                            rowEntrySE - (secRowEntryE > rowEntrySE ? rowEntrySE - 1 : secRowEntryE) + secRowEntryS, false);
                    doc.fireUndoableEditUpdate(edit);
                }
            }
        }

        // Outline view events are stopped and link tracking is marked dirty from here on; no
        // return follows until setLinkDirty(false).
        presentationPane.clearElements().getOutlinePane().stopViewEvent();
        LinkOptions.setLinkDirty(true);
        ClipItem clipI = ClipBoard.createClipItem();
        // mcopy reads the block and its section cells before deleteRange removes them.
        mcopy(doc, startOffset, endOffset, clipI);

        TextUtils2.beginOutlineChange(presentationPane);

        long[] startBounds = TextUtils2.getSectionRange(doc, startOffset);
        long lastOffset = endOffset - 1L;
        long[] endBounds = TextUtils2.getSectionRange(doc, lastOffset < startOffset ? startOffset : lastOffset);
        // Animations are cleared for the block only when it does not coincide with whole sections,
        // but always for the one character at the insertion point.
        if(startOffset != startBounds[0] || endOffset != endBounds[1]){
            delAnimationInfo(doc, startOffset, endOffset - startOffset);
        }
        delAnimationInfo(doc, offset00, 1L);
        WPDocument document = (WPDocument) doc;
        long moveLength = endOffset - startOffset;
        // The deletion comes first, because dstStartOffset was computed for the text as it stands
        // after this deletion.
        document.deleteRange(startOffset, moveLength);
        mpaste(doc, dstStartOffset, clipI);

        // 保持章节需要同步文本
        ComposeElement startPara = (ComposeElement)doc.getSection(dstStartOffset + moveLength);
        int secStartRow = startPara.getStartParaRow(doc);
        int secEndRow = startPara.getEndParaRow(doc);
        int levelZeroRow = -1;
        if(secEndRow - secStartRow > 1){
            for(int i = secStartRow; i < secEndRow; i ++){
                if(attrStyle.getParaLevel(AuxSheetUtil.getParagraph(presentationPane.getModel(), i, 0)) == 0){
                    levelZeroRow = i;
                    break;
                }
            }
        }
        if(levelZeroRow != -1){
            Edit edit;
            // The title is on the section's last row. If the previous section ends in body text,
            // the boundary moves so the body rows join the previous section and the title begins
            // this one.
            if(levelZeroRow == secEndRow - 1){
                ComposeElement prevSection = (ComposeElement)doc.getSection(startPara.getStartOffset(doc) - 1L);
                if(attrStyle.getParaLevel(AuxSheetUtil.getParagraph(presentationPane.getModel(),
                        prevSection.getEndParaRow(doc) - 1, 0)) > 0){
                    int lastRow = prevSection.getEndParaRow(doc);
                    prevSection.setEndParaRow(levelZeroRow);
                    startPara.setStartParaRow(levelZeroRow);
                    if(doc.getUndoFlag()){
                        edit = new SectionChangeEdit(doc.getSysSheet(),
                                presentationPane.getSelectionStart(),
                                PModelUtil.getElemCol(presentationPane, prevSection),
                                prevSection.getStartParaRow(doc),
                                lastRow,
                                prevSection.getStartParaRow(doc), prevSection.getEndParaRow(doc), false);
                        doc.fireUndoableEditUpdate(edit);
                    }
                }else{
                    // Otherwise the rows before the title become a new section with the previous
                    // section's attributes, inserted in this section's column, and this section
                    // starts at the title.
                    int firstRow = startPara.getStartParaRow(doc);
                    ComposeElement newSection = (ComposeElement)ElementFactory.createElementFromSource(doc,
                            prevSection.getAttributes(), firstRow, levelZeroRow);
                    int elemCol = PModelUtil.getElemCol(presentationPane, startPara);
                    AuxSheetUtil.replaceCells(doc, doc.getSysSheet(), presentationPane.getSelectionStart(), elemCol, 0,
                            new Object[]{newSection});
                    startPara.setStartParaRow(levelZeroRow);

                    if(doc.getUndoFlag()){
                        edit = new ParaRowUndo(presentationPane, newSection, firstRow, elemCol, true, true);
                        doc.fireUndoableEditUpdate(edit);
                    }
                }

            }
            else if(levelZeroRow == secStartRow){
                // The title is on the section's first row. The rows after it are split off into a
                // new section with this section's attributes in the next column, leaving the title
                // a one-row section.
                int lastRow = startPara.getEndParaRow(doc);
                AttributeSet2 attributes = startPara.getAttributes();
                int nextRow = levelZeroRow + 1;
                ComposeElement newSection = (ComposeElement)ElementFactory.createElementFromSource(doc, attributes, nextRow, lastRow);
                int elemCol = PModelUtil.getElemCol(presentationPane, startPara) + 1;
                AuxSheetUtil.replaceCells(doc, doc.getSysSheet(), presentationPane.getSelectionStart(), elemCol, 0,
                        new Object[]{newSection});
                startPara.setEndParaRow(nextRow);
                if(doc.getUndoFlag()){
                    edit = new ParaRowUndo(presentationPane, newSection, lastRow, elemCol, true, false);
                    doc.fireUndoableEditUpdate(edit);
                }
            }
        }

        // Moving down, the slides go to secIndex - size + 1, and the slide before that position is
        // adjusted. For secIndex 7 and two slides, that is a move to 6, followed by adjustments of
        // 4, 6, 5, 6 and 7.
        if(isPageMove){
            int size = sequence.size();
            int[] indexes = new int[size];
            Iterator it = sequence.iterator();
            int offset1 = 0;
            while(it.hasNext()){
                indexes[offset1] = (Integer)it.next();
                offset1 ++;
            }
            if(rowEntryIncrement > 0){

                int insertPage = secIndex - size;

                // coordinateSections runs after moveSlides, so the rebuilt sections read the
                // model's slides in their new order.
                presentationPane.moveSlides(indexes, insertPage + 1);
                coordinateSections(presentationPane);
                PModelUtil.adjustSlideDoc(insertPage - 1, presentationPane);
            }
            else{
                presentationPane.moveSlides(indexes, secIndex);
                coordinateSections(presentationPane);
            }

            PModelUtil.adjustSlideDoc(secIndex - 1, presentationPane);
            for(int i = 0; i <= size; i ++){
                PModelUtil.adjustSlideDoc(secIndex + i - (rowEntryIncrement > 0 ? size : 0), presentationPane);
            }
            presentationPane.dispatchModelEvent(new SelectionEvent(presentationPane, 106));
            PUtilities.changeSlideNo(presentationPane, secIndex);
        }
        else{
            // For text moved within slides, sections are rebuilt, then the start slide, the end
            // slide, the destination slide and their neighbours are each adjusted once. The slides
            // between slideIndexS + 2 and slideIndexE - 2 are adjusted as well: for slides 2 to 7
            // the loop adds 4 and 5.
            coordinateSections(presentationPane);
            int[] indexes = new int[9];
            indexes[0] = slideIndexS - 1;
            indexes[1] = slideIndexS;
            indexes[2] = slideIndexS + 1;
            indexes[3] = slideIndexE;
            int lastIndex = indexes[4] = slideIndexE - 1;
            indexes[5] = slideIndexE + 1;
            indexes[6] = secIndex - 1;
            indexes[7] = secIndex;
            indexes[8] = secIndex + 1;
            PModelUtil2.adjustSlideDocArray(indexes, presentationPane);
            if(slideIndexE - slideIndexS > 1){
                for(int i = slideIndexS + 2; i < lastIndex; i++){
                    PModelUtil.adjustSlideDoc(i, presentationPane);
                }
            }
        }
        // Fired after the slides are settled, matching the SectionCoordinateUndo(true) recorded
        // before the change.
        doc.fireUndoableEditUpdate(new SectionCoordinateUndo(presentationPane, false));
        if(isPageMove){
            int size = sequence.size();
            int[] indexes = new int[size];
            Iterator it = sequence.iterator();
            int offset1 = 0;
            while(it.hasNext()){
                indexes[offset1] = (Integer)it.next();
                offset1 ++;
            }
            // These false-flag edits mirror the adjustments just made, one per adjusted slide
            // index, followed by one for the moved slides.
            if(doc.getUndoFlag()){
                if(rowEntryIncrement > 0){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, secIndex - size - 1, false));
                }
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, secIndex - 1, false));
                for(int i = 0; i <= size; i ++){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane,
                            secIndex + i - (rowEntryIncrement > 0 ? size : 0), false));
                }
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, indexes, false));
            }
        }
        else{
            int lastIndex;
            doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane,
                    new int[]{slideIndexS - 1, slideIndexS, slideIndexS + 1,
                    slideIndexE, lastIndex = slideIndexE - 1, slideIndexE + 1,
                    secIndex - 1, secIndex, secIndex + 1}, false));
            if(slideIndexE - slideIndexS > 1){
                for(int i = slideIndexS + 2; i < lastIndex; i++){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, i, false));
                }
            }
        }

        // Moved rows can bring collapsed and expanded paragraphs into one slide; clearCollapse
        // expands any such slide.
        PModelUtil2.clearCollapse(doc);
        // Turns the widened downward increment back into the number of rows the block start moved:
        // rows 10 to 12 with increment 3 give 1.
        if(rowEntryIncrement > 1){
            rowEntryIncrement -= rowEntryE - rowEntryS;
        }
        // The slide now holding row rowEntryE, or rowEntryE + rowEntryIncrement when moving down,
        // sets how far changeLayoutStyle must go: up to the last row of that slide.
        int slideIndex = TextUtils2.getSectionIndexFor(doc, AuxSheetUtil.getParagraph(doc.getSysSheet(),
                rowEntryIncrement < 0 ? rowEntryE : rowEntryE + rowEntryIncrement, 0).getStartOffset(doc));

        long[] sOffset = new long[2];

        PModelUtil2.getSlideOffsetNoSec(doc, slideIndex, sOffset);
        int lastRow = ElementFactory.findRowIndexByOffset(doc, sOffset[1] - 1L);

        // The outline change ends before the style pass and the text object pass, so both see the
        // finished slides.
        TextUtils2.endOutlineChange(presentationPane);

        // Both passes start at the first row touched by the move: rowEntryS when moving down, and
        // rowEntryS + rowEntryIncrement when moving up.
        changeLayoutStyle(doc, rowEntryIncrement > 0 ? rowEntryS : rowEntryS + rowEntryIncrement, lastRow);

        insertObjectForOutline(doc, (rowEntryIncrement > 0 ? rowEntryS : rowEntryS + rowEntryIncrement),
                (rowEntryIncrement < 0 ? rowEntryE : rowEntryE + rowEntryIncrement));

        Paragraph mPara = AuxSheetUtil.getParagraph(doc.getSysSheet(),
                (rowEntryIncrement > 0 ? rowEntryS : rowEntryS + rowEntryIncrement), 0);
        if(mPara != null){
            mPara.getStartOffset(doc);
        }
        PUtilities.instantSaveTextObject(doc.getAuxSheet());

        // Link tracking is reset only on this successful path; the earlier exits returned before
        // it was set.
        LinkOptions.setLinkDirty(false);
        return true;
    }

    /**
     * 文本框移动
     *
     * @param doc 文档
     * @param offset 开始位置
     * @param endOffset 结束位置
     * @param entryIncrement 移动的行数
     * @return 是否已移动
     */
    public static boolean moveText(Document2 doc, long offset, long endOffset, int entryIncrement) {

        // Moves whole paragraphs inside one text area by entryIncrement rows with a plain copy and
        // paste, without section or slide bookkeeping. It returns false at the area's first or
        // last row, or on a link conflict.
        long length = endOffset - offset;

        // The row bounds work as in moveOutline: startRow is the last row, and the range end is
        // pulled back one character.
        int startRow = WpTextUtils.getEndParaIndex(doc, offset) - 1;

        int rowEntryS = ElementFactory.findRowIndexByOffset(doc, offset);
        int rowEntryE = ElementFactory.findRowIndexByOffset(doc, offset + length - (length > 0L ? 1 : 0));

        // 在文档的第一行时不可以移动
        if (entryIncrement < 0 && rowEntryS == doc.getIterator(offset).getDocParaStartRow(offset)) {
            return false;
        }

        // 在文档的最后一行时不可以移动
        if (entryIncrement > 0 && rowEntryE == startRow) {
            return false;
        }

        long startOffset = doc.getElement(offset, rowEntryS, 0).getStartOffset(doc);
        long endOffset0 = doc.getElement(offset, rowEntryE, 0).getEndOffset(doc);

        // The destination row is rowEntryS + entryIncrement. Moving up, the block is pasted at
        // that row's start. Moving down, pasteOffset is where the block lands after deletion and
        // dstStartOffset is the insertion point in the current text: a block [100, 150) and a
        // destination row ending at 180 give 130 and 180.
        Paragraph paragraph = doc.getElement(offset, rowEntryS + entryIncrement, 0);

        long dstStartOffset, pasteOffset;
        if (entryIncrement < 0) {
            dstStartOffset = paragraph.getStartOffset(doc);
            pasteOffset = dstStartOffset;
        } else {
            pasteOffset = paragraph.getEndOffset(doc) - (endOffset0 - startOffset);
            dstStartOffset = pasteOffset + endOffset0 - startOffset;
        }

        if (PasteLinkHelper.checkLinkConflict(doc, startOffset, endOffset0, dstStartOffset)) {
            return false;
        }

        ClipItem clipI = ClipBoard.createClipItem();

        length = endOffset0 - startOffset;
        // endlastpara is the area end as it will be once the block is deleted.
        long endlastpara = doc.getAreaEndOffset(startOffset) - length;

        LinkOptions.setLinkDirty(true);

        doc.copy(startOffset, length, clipI);

        ObjectPasteUtils.prepareClip(clipI);

        long areaEnd = endlastpara + length;
        // When the block ends at the area end, deletion starts one character earlier, so the
        // area's final character stays and the character before the block goes instead.
        long start = endOffset0 == areaEnd ? startOffset - 1L : startOffset;

        WPDocument document = (WPDocument) doc;
        document.deleteRange(start, length);
        // When pasting at or past the shortened area end, a '\r' is inserted before the paste
        // point, the clip is pasted, and one character at areaEnd - 1 is deleted. The area's
        // length therefore ends as it began: minus the block, plus one, plus the block, minus one.
        if (pasteOffset >= endlastpara) {
            document.insertText(pasteOffset - 1L, String.valueOf('\r'), null);
            doc.paste(pasteOffset, clipI);
            document.deleteRange(areaEnd - 1L, 1L);
        } else {
            doc.paste(pasteOffset, clipI);
        }

        LinkOptions.setLinkDirty(false);
        return true;
    }

    /**
     * 带链粘贴的方法
     * 粘贴方法
     * @param doc
     * @param offset
     * @param clipI
     */
    public static void mpaste(Document2 doc, long offset, ClipItem clipI) {

        // Pastes the first child node of the clip's SheetNode at offset. The node's content cells
        // go in through ParagraphEditor.replaceElements and bidi data is updated; only when undo
        // is recorded do FUtilities.paste and pasteSections add the node's section cells.
        SheetNode clip = (SheetNode)clipI.getOwner();
        if (clip.childCount() == 0) {
            return;
        }

        PasteUndo undoEdit;

        // The PasteUndo is recorded first with length 0 and is given its end position once the
        // paste is done.
        if(doc.getUndoFlag()){
            undoEdit = new PasteUndo(doc, offset, 0L, clipI);
            doc.fireUndoableEditUpdate(undoEdit);
        }else{
            undoEdit = null;
        }

        // At the area end, the pasted sections go after the last section rather than into it.
        boolean inTableRange = offset == doc.getAreaEndOffset(offset);

        SheetNode node = (SheetNode) clip.getChild(0);
        if (node == null) {
            return;
        }
        long length = node.getValue();
        // Content and sections are both resolved against doc: content from the node's content
        // matrix, and sections from the cell ranges set by copySections.
        Paragraph[] cells = node.resolveCells(doc, node.getContentMatrix());
        WPDocument document = (WPDocument) doc;
        ChangeEvent cEvent = document.createSpecialEvent(doc, offset, length, 1, 0);
        ParagraphEditor.INSTANCE.replaceElements(offset, length, cells, -2, cEvent);

        doc.getBidiStrategy().update(doc, offset, length, true);

        // With the undo flag off no section cells are pasted; moveOutline rebuilds sections with
        // coordinateSections afterwards in either case.
        if (doc.getUndoFlag()) {
            FUtilities.paste(doc, offset, length, node);
            pasteSections(node.resolveCells(doc, node.getCellRanges()), doc, offset, inTableRange);
        }

        TableUtils.rebuildTableList(doc);
        document.fireInsertUpdate(cEvent);
        long pasteEnd = 0L + length;
        if (undoEdit != null) {
            undoEdit.setEndPos(pasteEnd);
        }
        doc.getAttributeStyleManager().resetAttrMemory();
    }

    /**
     * Inserts the pasted section cells into the section row around the section holding offset.
     * They get consecutive row spans starting at the paste row, and the existing section's start
     * is pushed past them. At the area end, the existing section is instead cut at the paste row,
     * the new sections follow it, and the last one is stretched to the end of the rows that have
     * cells.
     */
    private static void pasteSections(Paragraph[] sections, Document2 doc, long offset, boolean inTableRange){

        if(sections == null || sections.length == 0){
            return;
        }

        ComposeElement secPara = (ComposeElement)doc.getSection(offset);
        int secRow = WpTextUtils.getSectionIndexOf(doc, offset);

        int startRow = secPara.getStartParaRow(doc);

        // insertRow is the range row for offset 0, the sheet row whose cells are the sections;
        // paraRow is the paragraph row at offset.
        int insertRow = doc.getIterator(offset).getRangeRow(0L);

        DoorsRecord proto = doc.getIterator(offset).getRangeSheet(offset);
        int paraRow = ElementFactory.findRowIndexByOffset(doc, offset);

        // Pasting at the area end targets the column after the current section.
        int col = inTableRange ? secRow + 1 : secRow;

        int count = sections.length;
        boolean isFirst = true;
        int i = 0;
        while(i < count){
            if(sections[i] == null){
                // 空项时连同下一项一起跳过
                i ++;
            }else{
                int spilthParaStartRow = secPara.getStartParaRow(doc);
                ComposeElement section = (ComposeElement)sections[i];
                // Each clipped section keeps its row count, which is laid out from the paste
                // position onward.
                int rowEntryI = section.getEndParaRow(doc) - section.getStartParaRow(doc);

                boolean insetToWp;
                if(inTableRange){
                    // For the first section at the area end, the current section is cut at paraRow
                    // and this one takes [paraRow, paraRow + rows). It is then recreated from a
                    // copy of its attributes, with its other-attribute array carried over.
                    if(isFirst){
                        spilthParaStartRow = secPara.getEndParaRow(doc);
                        secPara.setEndParaRow(paraRow);
                        section.setStartParaRow(paraRow);
                        startRow = paraRow + rowEntryI;
                        section.setEndParaRow(startRow);

                        SimpleAttributeSet attr = new SimpleAttributeSet(section.getAttributes(), doc);
                        short[] impo = section.getOtherAttr();
                        section = (ComposeElement)ElementFactory.createElementFromSource(doc, attr, section.getStartParaRow(doc),
                                section.getEndParaRow(doc));
                        section.setOtherAttr(impo);
                        insetToWp = false;
                    }
                    else{
                        section.setStartParaRow(startRow);
                        startRow += rowEntryI;
                        section.setEndParaRow(startRow);
                        insetToWp = true;
                    }
                }
                else{
                    // Otherwise each section starts where the previous one ended, beginning at the
                    // current section's start row.
                    section.setStartParaRow(startRow);

                    if(isFirst){
                        // If the paste row lies inside the current section and is a title, the
                        // rows before it get their own new section in front and the first pasted
                        // section starts at the paste row; otherwise the first pasted section also
                        // takes in those earlier rows.
                        if(paraRow != startRow){
                            Paragraph firstPara = AuxSheetUtil.getParagraph(proto, paraRow, 0);

                            if(doc.getAttributeStyleManager().getParaLevel(firstPara) == 0){
                                ComposeElement newSection = (ComposeElement)ElementFactory.createElementFromSource(doc,
                                        secPara.getAttributes(), startRow, paraRow);
                                AuxSheetUtil.replaceCells(doc, proto, insertRow, col, 0, new Object[]{newSection});

                                if(doc.getUndoFlag()){
                                    doc.fireUndoableEditUpdate(new ParaRowUndo((PresentationModel)
                                            ColorHelper.getPresentationOf(proto), newSection, spilthParaStartRow, col, true, true));
                                }
                                section.setStartParaRow(paraRow);
                                col ++;
                            }
                        }

                        startRow = paraRow + rowEntryI;
                        section.setEndParaRow(startRow);
                        SimpleAttributeSet attr = new SimpleAttributeSet(section.getAttributes(), doc);
                        short[] impo = section.getOtherAttr();
                        section = (ComposeElement)ElementFactory.createElementFromSource(doc, attr, section.getStartParaRow(doc),
                                section.getEndParaRow(doc));
                        section.setOtherAttr(impo);
                        isFirst = false;
                    }else{
                        startRow += rowEntryI;
                        section.setEndParaRow(startRow);
                    }

                    // The current section is pushed to start after the inserted ones. For a
                    // section [20, 30) pasted into at row 20 with sections of 2 and 3 rows, the
                    // new sections are [20, 22) and [22, 25), and the current one starts at 25.
                    secPara.setStartParaRow(startRow);
                    insetToWp = true;
                }

                AuxSheetUtil.replaceCells(doc, proto, insertRow, col, 0, new Paragraph[]{section});

                // At the area end, the last section is stretched to the first row, counting from
                // the paste row, whose column 0 has no cell.
                if(inTableRange && i == count - 1){
                    int lastRow;
                    for(lastRow = ElementFactory.findRowIndexByOffset(doc, offset); lastRow < Integer.MAX_VALUE
                            && AuxSheetUtil.getCell(proto, lastRow, 0) != null; lastRow ++){
                    }
                    if(section.getEndParaRow(doc) != lastRow){
                        section.setEndParaRow(lastRow);
                    }
                }

                // spilthParaStartRow holds the current section's start before this section moved
                // it, or its end at the area end; insetToWp is false only for the first section at
                // the area end.
                if(doc.getUndoFlag()){
                    doc.fireUndoableEditUpdate(new ParaRowUndo((PresentationModel)ColorHelper.getModel(doc), section,
                            spilthParaStartRow, col, true, insetToWp));
                }

                col ++;
                isFirst = false;
            }
            i ++;
        }
    }

    /**
     * Lowers the outline level of every paragraph in the rows of [offset, endOffset) and turns
     * demoted titles into body text, removing their slides along with their link entries and notes
     * ranges. It refuses the whole request if any paragraph is already at level 8 or above, and
     * may ask for confirmation through a dialog. It then restyles the rows, removes the slides and
     * clears collapse, and finally matches styles to layouts and creates text objects for the
     * affected rows.
     */
    public static void promoteDemoteOutline(Document2 doc, long offset, long endOffset, int paraLevels, boolean promote){
        PresentationModel presentationPane = (PresentationModel)ColorHelper.getModel(doc);
        // A promote request returns here with nothing changed, so the rest of the method runs only
        // for demotion.
        if(promote){
            return;
        }
        AttributeStyleManager attrStyle = (AttributeStyleManager)doc.getAttributeStyleManager();

        int startRow = ElementFactory.findRowIndexByOffset(doc, offset);
        int endRow;
        // An empty range takes the single row at offset; otherwise the row of the last character
        // is used.
        if(endOffset == offset){
            endRow = startRow;
        }else{
            endRow = ElementFactory.findRowIndexByOffset(doc, endOffset > 0L ? endOffset - 1L : 0L);
        }

        Paragraph paragraph = null;

        int paraLevel;
        boolean isFirstSecition = false;
        boolean isFirstSecitionLevel = false;
        for(int i = startRow; i <= endRow; i++ ){
            paragraph = doc.getElement(offset, i, 0);

            paraLevel = attrStyle.getParaLevel(paragraph.getAttributes());

            // The whole request is dropped when any row is already at level 8 or above.
            if((paraLevel >= 8 && !promote) || (paraLevel == 0 && promote)){
                return;
            }

            if(promote && (paraLevel - paraLevels) <= 0 && WPStatusControl.isWithinPasteLink(doc, paragraph)){
                return;
            }

            // Only the first title whose slide reports getSlideShowType true raises the dialog
            // flag; later titles are not checked.
            if(!isFirstSecition && paraLevel == 0 && !promote){
                Slide slide = presentationPane.getSlide(TextUtils2.getSectionIndexFor(doc, paragraph.getStartOffset(doc)));
                if(slide != null && slide.getSlideShowType()){
                    isFirstSecitionLevel = true;
                    isFirstSecition = true;
                }
            }
        }
        // A dialog result of 2 cancels before any change has been made.
        if(isFirstSecitionLevel && MessageDialog.showOnUiThread("q20373") == 2){
            return;
        }

        delAnimationInfo(doc, offset, endOffset - offset);

        TextUtils2.beginOutlineChange(presentationPane);

        ArrayList<Integer> slideIndex = new ArrayList<Integer>();
        // Every title in the range will lose its slide, and the slide indexes are listed in row
        // order.
        for(int i = startRow; i <= endRow; i++){
            paragraph = doc.getElement(offset, i, 0);

            paraLevel = attrStyle.getParaLevel(paragraph.getAttributes());

            if((!promote && paraLevel == 0) || (promote && paraLevel - paraLevels == 0)){
                slideIndex.add(TextUtils2.getSectionIndexFor(doc, paragraph.getStartOffset(doc)));
            }
        }

        // The slide before the first affected one, if there is one, and the first affected slide
        // itself get true-flag adjust edits before the change.
        if(slideIndex.size() > 0){
            int index = slideIndex.get(0);

            if(doc.getUndoFlag()){
                if(index > 0){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, index - 1, true));
                }
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane,
                        slideIndex.get(0), true));
            }

        }
        if(promote){
            doc.fireUndoableEditUpdate(new SectionCoordinateUndo(presentationPane, true));
        }
        long rowEntryFinal = 0L;
        long rowEntryFirst = 0L;
        for(int i = startRow; i <= endRow; i++){
            paragraph = doc.getElement(offset, i, 0);

            AttributeSet2 attr = paragraph.getAttributes();

            paraLevel = attrStyle.getParaLevel(paragraph.getAttributes());
            int style = attrStyle.getBasedStyle(attr);

            // When the first row is a title and the character before it lies in a collapsed
            // paragraph, the previous slide is expanded and a type 32 change event is fired over
            // it before demotion.
            if(i == startRow && !promote && paraLevel == 0){
                int slide = TextUtils2.getSectionIndexFor(doc, paragraph.getStartOffset(doc));
                if(slide > 0 && attrStyle.isParaCollapse(doc.getParagraph(paragraph.getStartOffset(doc) - 1L))){
                    slide --;

                    PModelUtil.setSlideExpand(presentationPane, slide, 1);
                    long[] range = new long[2];
                    TextUtils2.getSectionBounds(doc, slide, range);
                    WPDocument document = (WPDocument) doc;
                    document.fireChangedUpdate(document.createSpecialEvent(doc, range[0], range[1] - range[0],
                            32, 0));
                }
            }
            long startOffset = paragraph.getStartOffset(doc);

            int styleStep = -1;
            int resLevel;
            // A title drops to level paraLevels, capped at 8. A body row goes to paraLevel +
            // paraLevels when that is below 9, and to 9 otherwise. The style index moves by the
            // same amount: style 12 at level 3, demoted by 2, becomes style 14 at level 5.
            if(paraLevel == 0){
                resLevel = paraLevels > 8 ? 8 : paraLevels;
            }
            else{
                resLevel = 9;
                if(promote){
                    resLevel = paraLevel - paraLevels;
                    if(resLevel <= -1){
                        resLevel = 1;
                    }
                }
                else{
                    int level = paraLevel + paraLevels;
                    if(level < 9){
                        resLevel = level;
                    }
                }
            }
            SimpleAttributeSet styleAttr = new SimpleAttributeSet();
            int styleCode = style + (resLevel - paraLevel);

            attrStyle.setBasedStyle(styleAttr, styleCode);

            // When the paragraph has attribute -327, its left indent becomes its own indent plus
            // half the new style's value for that attribute divided by 100, minus the same amount
            // for the style at styleCode - 1. Values 400 and 200 give plus 2.0 and minus 1.0.
            if(AttributeTextBuilder.hasAttribute(attr, -327, doc)){
                float indent = attrStyle.getParaLeftIndent(attr) +
                    (attrStyle.getAttribute(attrStyle.getStyle(styleCode), -327) >> 1) / 100f;
                //在升降级后在判断原来的样式和新样式的缩进,对于不一致的,减去原来样式的缩进
                if(promote){
                    styleStep = 1;
                }
                attrStyle.setParaLeftIndent(styleAttr,
                        indent - (attrStyle.getAttribute(attrStyle.getStyle(styleCode + styleStep), -327) >> 1) / 100f);
            }
            // Demoted rows lose their collapse flag.
            if(attrStyle.isParaCollapse(attr)){
                attrStyle.setParaCollapse(styleAttr, false);
            }
            doc.setParagraphAttributes(startOffset, 1L, styleAttr);

            // rowEntryFirst is the first changed paragraph's start and rowEntryFinal the last
            // one's end; together they bound the change event fired later.
            if(rowEntryFirst == 0L){
                rowEntryFirst = startOffset;
            }
            rowEntryFinal = paragraph.getEndOffset(doc);
        }
        int slideNumber = slideIndex.size();
        if(promote){
            if(slideNumber > 0){
                tempSlides = presentationPane.getSlideArray();
                Slide[] slides = new Slide[presentationPane.getSlideCount() + slideNumber];
                int len = slideIndex.get(0) + 1;
                System.arraycopy(tempSlides, 0, slides, 0, len);
                Slide[] tempSlides0 = tempSlides;
                System.arraycopy(tempSlides0, len, slides, len + slideNumber, tempSlides0.length - len);
                tempSlides = slides;
            }
            coordinateSections(presentationPane);
        }else{
            // For demotion, the document's compose elements are cleared through PModelUtil rather
            // than coordinated cell by cell.
            PModelUtil.clearComposeElement(doc);
        }
        // The current slide number is recorded before any slide is removed.
        if(slideNumber > 0 && doc.getUndoFlag()){
            SlideNoEdit sEdit2 = new SlideNoEdit(presentationPane,
                    presentationPane.getCurrentIndex(), true);
            doc.fireUndoableEditUpdate(sEdit2);
        }

        int[] sIndex = new int[slideNumber];
        // removeSlides and the 104 event below read sIndex whether or not undo is recorded, as
        // POutlineAccess fills its index array before its undo edits.
        for(int i = 0; i < slideNumber; i++){
            sIndex[i] = slideIndex.get(i);
        }
        // The slides about to be removed are stored in the undo edit together with their indexes,
        // and the edit is told not to adjust slides itself.
        if(doc.getUndoFlag() && !promote && slideNumber > 0){
            Slide[] oSlides = new Slide[slideNumber];
            for(int i = 0; i < slideNumber; i++){
                sIndex[i] = slideIndex.get(i);
                oSlides[i] = presentationPane.getSlide(sIndex[i]);
            }

            SlideItemsEdit sEdit = new SlideItemsEdit(presentationPane, oSlides, sIndex);
            sEdit.setAdjustSlide(false);
            doc.fireUndoableEditUpdate(sEdit);
        }

        if(slideNumber > 0){
            Vector<Integer> codes = new Vector<Integer>();

            if(promote){
                Slide slide = presentationPane.getSlide(slideIndex.get(0));
                EditableObject title = slide.getTitleObject();
                if(title != null){
                    codes.add(title.getId());
                }

                EditableObject assistantTitle = slide.getSubtitleObject();
                if(assistantTitle != null){
                    codes.add(assistantTitle.getId());
                }

                EditableObject context = slide.getContentObject();

                if(context != null && context != assistantTitle){
                    codes.add(context.getId());
                }
            }

            // For each removed slide, objects whose placeholder type passes either boundary test
            // are set aside by id and blanked in a cloned array, so the unlink edit covers only
            // the other objects. The slide's notes range is then removed from the notes document's
            // link handler.
            for(int i = 0; !promote && i < slideNumber; i++){

                Slide slide = presentationPane.getSlide(slideIndex.get(i));
                EditableObject[] objects = slide.getObjects();
                if(objects != null){
                    objects = (EditableObject[])slide.getObjects().clone();
                    for(int j = 0; j < objects.length; j ++){
                        EditableObject ob = objects[j];
                        int editorType = ob.getPlaceholderType();
                        if(ColorHelper.isBoundaryTypeA(editorType) || ColorHelper.isBoundaryTypeB(editorType)){ // choice: the class's own paired type tests (13/15/17 with 14/16/18); the caller takes both
                            codes.add(ob.getId());
                            objects[j] = null;
                        }
                    }
                }

                Edit edit = PasteLinkUtil.createUnlinkEdit(presentationPane.getLinkOwner(), slide.getSlideId(),
                        objects);

                if(edit != null && !edit.isEmpty()){
                    doc.fireUndoableEditUpdate(edit);
                }

                ComposeElement section0 = slide.getComposeElement();
                if(section0 != null){
                    Document2 noteDoc0 = presentationPane.clearElements().getNotePane().getDocument();
                    LinkRangeHandler handler = (LinkRangeHandler) noteDoc0.getHandler(1);
                    handler.remove(section0.getStartOffset(noteDoc0), section0.getLength(noteDoc0));
                }
            }

            // Link entries for the set-aside objects are removed from doc's own handler in a
            // single call.
            if(codes.size() > 0){
                ((LinkRangeHandler)doc.getHandler(1)).removeLinkEntries(codes);
            }
        }

        if(slideNumber > 0){

            int slideIndex0 = slideIndex.get(0);

            if(promote){
                PModelUtil.insertSlides(presentationPane, slideIndex0 + 1, slideNumber, false);
            }else{
                // All slides are removed in one call, with every index taken before any removal.
                presentationPane.removeSlides(sIndex);
            }

            if(promote){
                doc.fireUndoableEditUpdate(new SectionCoordinateUndo(presentationPane, false));
            }

            // When the first removed slide is not slide 0, the slide before it is adjusted, and
            // the adjustment is recorded.
            if(slideIndex0 > 0 || promote){
                if(!promote){
                    slideIndex0 --;
                }

                PModelUtil.adjustSlideDoc(slideIndex0, presentationPane);

                if(doc.getUndoFlag()){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, slideIndex0, false));
                }
            }
            if(promote){
                int index = slideIndex.get(slideNumber - 1) + slideNumber;
                for(int i = slideIndex.get(0); i < slideIndex.get(0) + slideNumber; i++){
                    PModelUtil.adjustSlideDoc(i, presentationPane);
                    if(doc.getUndoFlag()){
                        doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, i, false));
                    }
                }

                PModelUtil.adjustSlideDoc(index, presentationPane);
                int nextIndex = index + 1;
                PModelUtil.adjustSlideDoc(nextIndex, presentationPane);
                if(doc.getUndoFlag()){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, index, false));
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentationPane, nextIndex, false));
                }
                long[] range = new long[2];
                TextUtils2.getSectionBounds(doc, index, range);
                if(rowEntryFinal < range[1]){
                    rowEntryFinal = range[1];
                }
            }
            // Demotion dispatches event 104 carrying the removed indexes, after setting
            // POutlineAccess.removeSlide and moving the slide number to the slide that now holds
            // offset.
            SelectionEvent event = new SelectionEvent(presentationPane, promote ? 103 : 104);
            if(!promote){
                event.setIndexes(sIndex);
                POutlineAccess.removeSlide = true;
                PUtilities.changeSlideNo(presentationPane, TextUtils2.getSectionIndexFor(doc, offset));
            }
            presentationPane.dispatchModelEvent(event);
        }

        // One type 16 change event, with attribute 2 set to true, is fired over all restyled
        // paragraphs.
        if(rowEntryFinal > 0L){
            WPDocument document = (WPDocument) doc;
            ChangeEvent event = document.createSpecialEvent(doc, rowEntryFirst, rowEntryFinal - rowEntryFirst,
                    16, 0x00020000);
            event.setAttribute(2, Boolean.valueOf(true));
            document.fireChangedUpdate(event);
        }

        PModelUtil2.clearCollapse(doc);

        // The style pass and the text object pass run from startRow to the last row of the slide
        // that now holds endRow.
        int lastSlide = TextUtils2.getSectionIndexFor(doc,
                AuxSheetUtil.getParagraph(doc.getSysSheet(), endRow, 0).getStartOffset(doc));
        long[] sOffset = new long[2];

        TextUtils2.getSectionBounds(doc, lastSlide, sOffset);
        int lastRow = ElementFactory.findRowIndexByOffset(doc, sOffset[1] - 1L);

        // endOutlineChange comes before changeLayoutStyle and insertObjectForOutline, as it does
        // in moveOutline.
        TextUtils2.endOutlineChange(presentationPane);

        changeLayoutStyle(doc, startRow, lastRow);

        if(!promote){
            insertObjectForOutline(doc, startRow, lastRow);
        }

        // tempSlides is cleared on every path that reaches the end; the earlier returns leave it
        // as it was.
        PModelUtil2.tempSlides = null;
        PUtilities.instantSaveTextObject(doc.getAuxSheet());
    }

    /**
     * Raises or lowers the level of each paragraph, from the one at offset through the one
     * containing endOffset, with the same style arithmetic as the outline version but without
     * slides or sections. A first pass checks every paragraph and returns without changes if any
     * would pass the limits; a second pass writes the styles, and one change event then covers
     * them all.
     */
    public static void promoteDemoteText(Document2 doc, long offset, long endOffset, int paraLevels, boolean promote){

        AttributeStyleManager attrStyle = (AttributeStyleManager)doc.getAttributeStyleManager();

        // The paragraph path is walked with next(), and paraPath00 keeps the last non-null cursor
        // so it can be recycled after the loop.
        ElementCursor paraPath = doc.getParagraphPath(offset);
        ElementCursor paraPath00 = paraPath;
        Paragraph paragraph = null;
        int paraLevel;
        while(paraPath != null){

            paragraph = paraPath.getParagraph();
            paraPath = paraPath.next();
            if(paraPath != null){
                paraPath00 = paraPath;
            }
            paraLevel = attrStyle.getParaLevel(paragraph.getAttributes());

            if((paraLevel >= 8 && !promote) ||
                    (paraLevel <= 1 && promote)){ // a level-0 title has nothing above it either: PAction's Shift+Tab stops text at levels 0 and 1, and the outline twin stops promote at 0

                return ;
            }

            // The paragraph that reaches endOffset is the last one checked; when offset equals
            // endOffset only one paragraph is checked.
            if(paragraph.getEndOffset(doc) >= endOffset){
                break;
            }
        }
        ElementCursor.recycle(paraPath00);

        paraPath = doc.getParagraphPath(offset);
        paraPath00 = paraPath;
        long rowEntryFinal = 0L;
        long rowEntryFirst = 0L;
        while(paraPath != null){

            paragraph = paraPath.getParagraph();
            paraPath = paraPath.next();
            if(paraPath != null){
                paraPath00 = paraPath;
            }

            AttributeSet2 attr = paragraph.getAttributes();

            paraLevel = attrStyle.getParaLevel(paragraph.getAttributes());
            int style = attrStyle.getBasedStyle(attr);

            long startOffset = paragraph.getStartOffset(doc);
            int resLevel;
            // Promoting a level-3 paragraph with style 12 by 1 gives level 2 and style 11.
            // Promotion to level 0 or below stops at 1, and demotion is capped at 9 as in the
            // outline version.
            if(paraLevel == 0){
                resLevel = paraLevels > 8 ? 8 : paraLevels;
            }
            else{
                resLevel = 9;
                if(promote){
                    resLevel = paraLevel - paraLevels;
                    if(resLevel <= 0){
                        resLevel = 1;
                    }
                }
                else{
                    int level = paraLevel + paraLevels;
                    if(level < 9){
                        resLevel = level;
                    }
                }
            }
            SimpleAttributeSet styleAttr = new SimpleAttributeSet();
            int styleCode = style + (resLevel - paraLevel);

            attrStyle.setBasedStyle(styleAttr, styleCode);

            if(AttributeTextBuilder.hasAttribute(attr, -327, doc)){
                // The indent adds half the new style's -327 value over 100 and subtracts the same
                // for the style one step back toward the old level: styleCode + 1 when promoting,
                // styleCode - 1 when demoting. For a one-level step, that style is the old style.
                float indent = attrStyle.getParaLeftIndent(attr) +
                    (attrStyle.getAttribute(attrStyle.getStyle(styleCode), -327) >> 1) / 100f -
                    (attrStyle.getAttribute(attrStyle.getStyle(styleCode + (promote ? 1 : -1)),
                            -327) >> 1) / 100f;
                attrStyle.setParaLeftIndent(styleAttr, indent);
            }
            doc.setParagraphAttributes(startOffset, 1L, styleAttr);

            if(rowEntryFirst == 0L){
                rowEntryFirst = startOffset;
            }
            rowEntryFinal = paragraph.getEndOffset(doc);
            if(paragraph.getEndOffset(doc) >= endOffset){
                break;
            }
        }
        ElementCursor.recycle(paraPath00);
        // One change event covers all the restyled paragraphs, from the first start to the last
        // end.
        if(rowEntryFinal > 0L){
            WPDocument document = (WPDocument) doc;
            ChangeEvent event = document.createSpecialEvent(doc, rowEntryFirst, rowEntryFinal - rowEntryFirst,
                    16, 0x00020000);
            event.setAttribute(2, Boolean.valueOf(true));
            document.fireChangedUpdate(event);
        }
    }

    /**
     * Clears the section cells from col through secNumbers - 1 in the given sheet row, but only
     * when the cell at col holds something; for secNumbers 7 and col 5, columns 5 and 6 are set to
     * null. With undo on, the rows and attributes of the sections found from col onward are
     * recorded first.
     */
    private static void removeSpilthSec(DoorsRecord sysSheetClone, int row, int col, Document2 doc,
            int secNumbers){
        if(AuxSheetUtil.getCell(sysSheetClone, row, col) != null)
        {
            int count = (secNumbers - col);
            if(doc.getUndoFlag()){
                int[] startRows = new int[count];
                int[] endRows = new int[count];
                int[] attrs = new int[count];
                for(int i = 0; i < count; i ++){
                    // Sections for the undo record are read through doc.getSectionElement at
                    // offset 0, and reading stops at the first null, leaving the remaining entries
                    // at 0.
                    ComposeElement section = (ComposeElement)doc.getSectionElement(0L, i + col);
                    if(section == null){
                        break;
                    }
                    startRows[i] = section.getStartParaRow(doc);
                    endRows[i] = section.getEndParaRow(doc);
                    attrs[i] = section.getAttrsID();
                }

                doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc, 0L, 1L, startRows,
                        endRows, attrs, null, col,
                        true, true, true));
            }
            // The count cells are overwritten by an array of nulls of the same length rather than
            // removed.
            AuxSheetUtil.replaceCells(doc, sysSheetClone, row, col, count, new Object[count]);
        }
    }
}
