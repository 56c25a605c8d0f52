/*
 * Keeps the slide list of a presentation in step with edits to its outline text, as a document
 * listener whose callbacks mostly do nothing. insertString splits or extends the outline's
 * sections (ComposeElement objects stored in the document's system sheet) when line breaks land in
 * top-level paragraphs, and adds matching slides. remove restores the first paragraph's style and
 * refreshes every slide recorded in the document's tracker state. insertBreak and insertString
 * first make sure at least one slide exists. Each structural step is paired with an undoable edit
 * (ParaRowUndo, SlideAdjustEdit, SlideNoEdit, RemoveSectionEdit) fired on the same document.
 */
package emo.pg.ptext;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentListener;
import emo.doc.model.Paragraph;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.Slide;
import emo.pg.undo.ParaRowUndo;
import emo.pg.undo.RemoveSectionEdit;
import emo.pg.undo.SlideAdjustEdit;
import emo.pg.undo.SlideNoEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipItem;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public final class POutlineSecede implements DocumentListener {

    /**
     * Outline document this listener watches; its presentation model is looked up through
     * ColorHelper on every callback rather than stored.
     */
    private Document2 doc;

    public POutlineSecede(Document2 doc) {
        this.doc=doc;
    }

    @Override
    public void changeCase(long offset, long length, int type) {
    }

    @Override
    public void copy(long[] ranges, ClipItem clip) {
    }

    /**
     * Fixed order value of 18 reported to the listener mechanism.
     */
    public byte getOrder() {
        return 18;
    }

    @Override
    public void insertBreak(long offset, AttributeSet2 attrSet, int breakType, int eolAttr) {
        PresentationModel p=(PresentationModel)ColorHelper.getModel(doc);
        // Only guarantees a slide exists; unlike insertString, no undo edit is fired for the
        // inserted slide here.
        if (p.getSlideCount()==0){ // 如果原始什么东西都没有，就插入一页
            PModelUtil.insertOneSlide(p,0,false);
        }
    }

    @Override
    public void insertNote(long offset, AttributeSet2 attr1, int type, String title, int featureID) {
    }

    @Override
    public void insertShapeLeaf(long offset, AttributeSet2 copy) {
    }

    @Override
    public long insertString(long offset, String s, AttributeSet2 attributeSet2) {
        PresentationModel p=(PresentationModel)ColorHelper.getModel(doc);
        if (p.getSlideCount()==0){ // 如果原始什么东西都没有，就插入一页
            PModelUtil.insertOneSlide(p,0,false);
            // When the presentation was empty, the new slide is the only reaction and the inserted
            // text is not examined further.
            doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,0,false));
            return offset;
        }
        // Level is read from the paragraph after the insertion point, the one that now holds the
        // text following the break.
        Paragraph para=doc.getParagraph(offset+1);

        AttributeStyleManager asMgr= (AttributeStyleManager) doc.getAttributeStyleManager();
        int level=asMgr.getParaLevel(para.getAttributes());
        // Single-break case: exactly one CR or LF typed while in a top-level (level 0) paragraph.
        if (level==0 && ("\r".equals(s) || "\n".equals(s))){ // 在第一级位置按了回车
            int col=p.getCurrentIndex();
            Slide slide=p.getSlide(col);
            MasterPage attr=null;
            if (slide!=null){
                // The master page used for the style lookup comes from the current slide's
                // isAutoFitWidth result, or the first master when no slide is current.
                attr=slide.isAutoFitWidth();
            }else{
                attr=p.getMasterAt(0);
            }
            SimpleAttributeSet paraAttr=new SimpleAttributeSet();
            // Index of style SLIDE0 for that master, i.e. 0 + 9 + the master's placeholder index,
            // set as the based style of the new paragraph.
            int paraStyle=p.getPStyleInstance().getStyleIndex(PStyle.SLIDESTYLE + String.valueOf(0),attr);
            asMgr.setBasedStyle(paraAttr,paraStyle);
            ((WPDocument)doc).setParagraphAttributes(offset+1,1L,paraAttr); // choice: first-commit twin PModelUtil:207 sets a SLIDE-based paragraph style with setParagraphAttributes(offset, 1L, a)
            // paraRow is the last paragraph row of the section holding the caret; colTemp is that
            // section's column in the system sheet at row index.
            ComposeElement element=(ComposeElement)doc.getSection(offset);
            // 中间按下回车，生成新的一段
            int paraRow=element.getEndParaRow(doc)-1;
            int index=p.getSelectionStart();
            int colTemp=PModelUtil.getElemCol(p,element);
            SimpleAttributeSet attrs=new SimpleAttributeSet(element.getAttributes(),doc);
            attrs.removeAttr(-362);
            Paragraph pp=doc.getParagraph(offset);
            // A break at offset 0 or at the very start of a paragraph that still has text pushes
            // the whole paragraph down, so a new section is created before the current one instead
            // of after it.
            if ((offset==0 || offset==pp.getStartOffset(doc)) && para.getLength(doc)>1){
                // 如果此位置已经按了回车键或在文档的第一个位置则生成新的一节
                element.setStartParaRow(paraRow);
                element.setEndParaRow(paraRow+1);
                // The new section covers the row just before paraRow, while the current section is
                // narrowed to the single row paraRow.
                para=WpTextUtils.insertElementWithAttrs(doc,attrs,paraRow-1,paraRow);
                AuxSheetUtil.setSheetValues(doc,doc.getSysSheet(),index,colTemp,0,new Object[]{para});
                doc.fireUndoableEditUpdate(new ParaRowUndo((PresentationModel)ColorHelper.getModel(doc),(ComposeElement)para,colTemp));
                // The slide for the new section is inserted at col, so the original slide shifts
                // to col+1, which is the one then adjusted.
                PModelUtil.insertOneSlide(p,col,false);
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col+1,false));
                PModelUtil.adjustSlideDoc(col+1,p);
            }else{
                // Otherwise the paragraph is split: the current section ends before paraRow and
                // the new section, covering paraRow, goes into the next column.
                colTemp=colTemp+1;
                element.setEndParaRow(paraRow);
                para=WpTextUtils.insertElementWithAttrs(doc,attrs,paraRow,paraRow+1);
                AuxSheetUtil.setSheetValues(doc,doc.getSysSheet(),index,colTemp,0,new Object[]{para});
                doc.fireUndoableEditUpdate(new ParaRowUndo((PresentationModel)ColorHelper.getModel(doc),(ComposeElement)para,colTemp));
                PModelUtil.adjustSlideDoc(col,p);
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col,false));
                PModelUtil.insertOneSlide(p,col+1,false);
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col+1,false));
                // 相邻两个元素的首段都不是一级段落时，将后一个元素并入前一个
                colTemp++;
                // Traced from the original column c: the new section sits at c+1, e1 is read at
                // c+2 and e2 at c+3, the two sections following the new one.
                ComposeElement e1=(ComposeElement) AuxSheetUtil.getSheetElement(doc.getSysSheet(),index,colTemp++);
                ComposeElement e2=(ComposeElement) AuxSheetUtil.getSheetElement(doc.getSysSheet(),index,colTemp);
                if (e1!=null && e2!=null){
                    Paragraph paragraph1=AuxSheetUtil.getSheetElement(doc.getSysSheet(),e1.getStartParaRow(doc),0);
                    Paragraph paragraph2=AuxSheetUtil.getSheetElement(doc.getSysSheet(),e2.getStartParaRow(doc),0);
                    // When neither e1 nor e2 starts with a top-level paragraph, e2 is merged into
                    // e1: e1's end row is extended to e2's, and the sheet entry at e2's column is
                    // rewritten with a count of 1 and no values.
                    if (asMgr.getParaLevel(paragraph1)> 0 && asMgr.getParaLevel(paragraph2)>0){
                        doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc,paragraph2.getStartOffset(doc),e2.getLength(doc),new int[]{e2.getStartParaRow(doc)},new int[]{e2.getEndParaRow(doc)},new int[]{e2.getAttrsID()},new int[]{e1.getStartParaRow(doc),e1.getEndParaRow(doc)},colTemp,true, true,false));
                        e1.setEndParaRow(e2.getEndParaRow(doc));
                        AuxSheetUtil.setSheetValues(doc,doc.getSysSheet(),index, colTemp, 1, new Object[0]);
                    }
                }
                PModelUtil.adjustSlideDoc(col+1,p);
            }
           // Slide numbers are renumbered from col+1, the first slide whose position can have
           // changed.
           PUtilities.changeSlideNo(p,col+1);
        }else if (level==0 && (s.indexOf(10)!=-1 || s.indexOf(13)!=-1)){ // 输入的是一段内容或一段内容中含有回车
            // Number of slides still missing; e.g. 5 top-level paragraphs after the paste against
            // 3 slides gives 2 sections and slides to create. Zero or less makes both loops below
            // do nothing.
            int pageIncrement=TextUtils2.countTopLevelParagraphs(doc)- p.getSlideCount();
            int col=p.getCurrentIndex();
            Slide slide=p.getSlide(col);
            MasterPage attr=null;
            if (slide!=null){
                attr=slide.isAutoFitWidth();
            }else{
                attr=p.getMasterAt(0);
            }
            SimpleAttributeSet paraAttr=new SimpleAttributeSet();
            int paraStyle=p.getPStyleInstance().getStyleIndex(PStyle.SLIDESTYLE + String.valueOf(0),attr);
            asMgr.setBasedStyle(paraAttr,paraStyle);
            // The slide paragraph style is applied over the inserted range, excluding its last
            // character.
            PModelUtil.setParaAttributeReplace(doc, offset, s.length()-1, paraAttr);
            doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col,false));
            ComposeElement can=(ComposeElement)doc.getSection(offset);
            Paragraph pp=doc.getParagraph(s.length()+offset);
            // True when the inserted text ends exactly at the start of a paragraph that still has
            // content, so the new top-level paragraphs come before the current section's remaining
            // text.
            if (s.length()+offset==pp.getStartOffset(doc) && pp.getLength(doc)>1){
                // 输入的是一段中间有回车，最后没有回车
                int paraRow=can.getStartParaRow(doc);
                // The current section's start moves down by pageIncrement rows; the freed rows
                // become new sections placed in front of it.
                can.setStartParaRow(paraRow+pageIncrement);
                int element=PModelUtil.getElemCol(p,can);
                int index=p.getSelectionStart();
                for (int i=0;i<pageIncrement;i++){
                    // New sections take the current section's attributes and fill consecutive
                    // sheet columns starting at the current section's own column.
                    Paragraph created= WpTextUtils.insertElementWithAttrs(doc,can.getAttributes(),paraRow+i,paraRow+i+1);
                    AuxSheetUtil.setSheetValues(doc,doc.getSysSheet(),index,element,0,new Object[]{created});
                    doc.fireUndoableEditUpdate(new ParaRowUndo((PresentationModel)ColorHelper.getModel(doc),(ComposeElement)created,element));
                    // 创建新的段落后，也需要创建新的页
                    element++;

                }
                int oldCount=p.getCurrentIndex();
                // New slides are inserted at col, ahead of the slide that keeps the original
                // section, and the neighbours col-1 and col+pageIncrement are refreshed too.
                PModelUtil.insertSlides(p, col, pageIncrement, false);
                PModelUtil.adjustSlideDoc(col-1,p);
                PModelUtil.adjustSlideDoc(col,p);
                PModelUtil.adjustSlideDoc(col+pageIncrement,p);
                doc.fireUndoableEditUpdate(new SlideNoEdit(p,oldCount,true));
                for (int i=0;i<pageIncrement;i++){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col+i,false));
                }
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col-1,false));
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col+pageIncrement,false));
            }else{
                // 输入最后有回车
                int paraRow=can.getEndParaRow(doc)-pageIncrement;
                // Here the current section keeps its start but gives up its last pageIncrement
                // rows to new sections after it.
                can.setEndParaRow(paraRow);
                PModelUtil.adjustSlideDoc(col,p);
                int element=PModelUtil.getElemCol(p,can);
                int index=p.getSelectionStart();
                for (int i=0;i<pageIncrement;i++){
                    Paragraph created = WpTextUtils.insertElementWithAttrs(doc,can.getAttributes(),paraRow+i,paraRow+i+1);
                    // The column is advanced before storing, so new sections go after the current
                    // section's column.
                    element++;
                    AuxSheetUtil.setSheetValues(doc,doc.getSysSheet(),index,element,0,new Object[]{created});
                    doc.fireUndoableEditUpdate(new ParaRowUndo((PresentationModel)ColorHelper.getModel(doc),(ComposeElement)created,element));
                }
                int oldCount=p.getCurrentIndex();
                // Slides for the new sections start at col+1, after the current slide.
                PModelUtil.insertSlides(p, col + 1, pageIncrement, false);
                PModelUtil.adjustSlideDoc(col-1,p);
                PModelUtil.adjustSlideDoc(col,p);
                PModelUtil.adjustSlideDoc(col+pageIncrement,p);
                doc.fireUndoableEditUpdate(new SlideNoEdit(p,oldCount,true));
                for (int i=0;i<pageIncrement;i++){
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col+i+1,false));
                }
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col-1,false));
                doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,col,false));
                doc.fireUndoableEditUpdate(new SlideNoEdit(p,col-1,false));
            }
            // Renumbering begins at the last slide affected by the insertion.
            PUtilities.changeSlideNo(p,col+pageIncrement);
        }
        // The offset is returned unchanged in every case.
        return offset;
    }

    @Override
    public void insertString(long offset, String string, AttributeSet2 attributes, AttributeSet2 replacedAttr, int actionType) {
        // Replacement attributes and action type are ignored; the work is the same as a plain
        // insertion.
        insertString(offset, string, attributes);
    }

    @Override
    public void insertString(long offset, String[] strings, String string, AttributeSet2[] attributes) {
        // Only the joined string is used; the three-argument method never reads its attribute
        // argument, so passing null is harmless there.
        insertString(offset, string, null);
    }

    @Override
    public boolean isInterrupted() {
        return false;
    }

    @Override
    public void moveShapeLeaf(long startOffset, long endOffset) {
    }

    @Override
    public void paste(long offset, ClipItem clip) {
    }

    @Override
    public void remove(long offset, long length) {
        // Only removals in the main text story are handled here, as POutlineAccess.removeSlide checks.
        if (WpTextUtils.getAreaIndex(offset) != 0) return;
        // Whatever was removed, the first paragraph of the outline is checked, because a removal
        // can leave a lower-level paragraph at the top.
        Paragraph para=doc.getParagraph(0);
        // 首段若不是一级段落，则将其样式改回所在样式组的第一个样式
        PresentationModel p=(PresentationModel)ColorHelper.getModel(doc);
        int level=doc.getAttributeStyleManager().getParaLevel(para.getAttributes());
        if (level>0){
            int styleNo = doc.getAttributeStyleManager().getBasedStyle(para.getAttributes());
            // Rounds the style number down to the start of its 18-entry group; e.g. style 40 gives
            // 40 - 4 = 36, the group's first style.
            int styleBase =styleNo - styleNo % 18;
            SimpleAttributeSet attr2 = new SimpleAttributeSet();
            doc.getAttributeStyleManager().setBasedStyle(attr2, styleBase);
            ((WPDocument)doc).setParagraphAttributes(0,1L,attr2); // choice: same twin as line 103
            PModelUtil.adjustSlideDoc(0,p);
        }
        // 刷新记录改变内容的页
        ArrayList slideChanged=doc.getTrackerState();
        // Tracker state lists slide indices (as Integer) whose text changed; each is re-laid out
        // and all of them share one SlideAdjustEdit.
        if (slideChanged != null){
            int size=slideChanged.size();
            int[] page=new int[size];
            for (int i=0;i<size;i++){
                int pageNo=(Integer) slideChanged.get(i);
                PModelUtil.adjustSlideDoc(pageNo,p);
                page[i]=pageNo;
            }
            doc.fireUndoableEditUpdate(new SlideAdjustEdit(p,page,false));
            // Clearing the list keeps the next removal from refreshing the same slides again.
            slideChanged.clear();
        }
    }

    public void removeShapeLeaf(long offset) {
    }

    @Override
    public void removeShapeLeaf(long startOffset, long length) {
    }

    @Override
    public void setDocAttributes(AttributeSet2 set) {
    }

    @Override
    public void setInterrupted(boolean b) {
    }

    @Override
    public void setLeafAttributes(long offset, long length, AttributeSet2 attr) {
    }

    @Override
    public void setLeafStyle(long offset, long length, int styleNo) {
    }

    @Override
    public void setParagraphAttributes(long offset, int length, int rowCount, AttributeSet2 attr) {
    }

    @Override
    public void setParagraphAttributes(long startOffset, long endOffset, AttributeSet2 attr) {
    }

    @Override
    public void setParagraphStyle(long offset, long length, int styleNo) {
    }

    @Override
    public void setSectionAttributes(long startOffset, long endOffset, AttributeSet2 attr) {
    }
}
