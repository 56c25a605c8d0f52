package emo.wp.common.dialog;

import emo.commonkit.MeasureUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Reads the page setup of a word document in the form the page-setup action
 * (ActionManager.pageSetup) takes back.
 */
public class PageSetupUtil {

    /**
     * The page of the section holding the caret as {paper width, paper height, top, bottom, left,
     * right margin}, in centimetres (pageSetup converts them back to points).
     */
    public static float[] getPageMargins(STWord word) {
        Document2 doc = word.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        Paragraph section = doc.getSection(word.getCaret().getCaretOffset());
        if (section == null) {
            section = doc.getSectionElement(0);
        }
        AttributeSet2 as = section == null ? null : section.getAttributes();
        short[] paper = as == null ? null : sm.getSectionPaper(as);
        short[] margin = as == null ? null : sm.getSectionMargin(as);
        // An empty array reads as the defaults, as the getters do for null.
        if (paper != null && paper.length == 0) {
            paper = null;
        }
        if (margin != null && margin.length == 0) {
            margin = null;
        }
        return new float[]{
                MeasureUtil.toUnit(sm.getPaperWidth(paper), 1),
                MeasureUtil.toUnit(sm.getPaperHeight(paper), 1),
                MeasureUtil.toUnit(sm.getAboveMargin(margin), 1),
                MeasureUtil.toUnit(sm.getBelowMargin(margin), 1),
                MeasureUtil.toUnit(sm.getLeftMargin(margin), 1),
                MeasureUtil.toUnit(sm.getRightMargin(margin), 1)
        };
    }
}
