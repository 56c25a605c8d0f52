package emo.simpletext.model;

import java.util.Arrays;

/**
 * Which attributes the fill*AttrForView methods of STAttrStyleManager read from the document.
 * A field that is on reads the stored attribute; one that is off uses the default value. A new
 * filter has every field on.
 */
public class TextModel implements Cloneable {

    public boolean alignType = true;
    public boolean allowEnglishNewLineInWord = true;
    public boolean autoFitChineseEnglishSpace = true;
    public boolean autoFitChineseNumberSpace = true;
    public boolean autoFitRightIndentToGrid = true;
    public boolean bindingLine = true;
    public boolean bindingLinePosition = true;
    public boolean bottomMargin = true;
    public boolean columnArea = true;
    public boolean columnAreaAlign = true;
    public boolean columnAreaOption = true;
    public boolean columnCount = true;
    public boolean columnSplit = true;
    public boolean columnSplitWidth = true;
    public boolean columnType = true;
    public boolean controlStartEndChar = true;
    public boolean differentFirstPage = true;
    public boolean direction = true;
    public boolean endnoteColumn = true;
    public boolean footerSpace = true;
    // choice: a force, not a gate (no first-commit writer sets it), so off like forceFitText.
    public boolean forceParaSnapToGrid;
    public boolean gridType = true;
    public boolean hasLeftIndent = true;
    public boolean hasList = true;
    public boolean hasRightIndent = true;
    public boolean hasSpecialIndentType = true;
    public boolean hasSpecialIndentValue = true;
    public boolean headerSpace = true;
    public boolean imposeColumn = true;
    public boolean inSamePageWithNextPara = true;
    public boolean isolatedParaControl = true;
    public boolean leftIndent = true;
    public boolean leftMargin = true;
    public boolean lineCharCount = true;
    public boolean lineCharSpan = true;
    public boolean lineSpace = true;
    public boolean lineSpaceType = true;
    public boolean lineStartPunctuationCompress = true;
    public boolean marginDirection = true;
    public boolean multiPageType = true;
    public boolean newPageBeforePara = true;
    public boolean noDispartWord = true;
    public boolean noLineNumber = true;
    public boolean noNewPageInPara = true;
    public boolean oddEvenPage = true;
    public boolean pageLineCount = true;
    public boolean pageLineSpan = true;
    public boolean paperHeight = true;
    public boolean paperWidth = true;
    public boolean paraAlign = true;
    public boolean paraBorder = true;
    public boolean paraDirection = true;
    public boolean paraShading = true;
    public boolean paraSnapToGrid = true;
    public boolean punctuationOverflow = true;
    public boolean rightIndent = true;
    public boolean rightMargin = true;
    public boolean sectionBorder = true;
    public boolean sectionStart = true;
    public boolean sectionTitlePosition = true;
    public boolean spaceAfter = true;
    public boolean spaceBefore = true;
    public boolean spaceBetweenText = true;
    public boolean specialIndentType = true;
    public boolean specialIndentValue = true;
    public boolean splitColumn = true;
    public boolean tabs = true;
    public boolean textDirection = true;
    public boolean topMargin = true;
    public boolean useCompressPunctuationSpace = true;
    public boolean useDocTab = true;
    public boolean useEnglishPunctuationSpace = true;
    public boolean useSyllableBreak = true;
    public boolean volumePageCount = true;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Copies every field of the given filter into this one (a layout saves the filter flags of
     * its context before a fragment and puts them back afterwards).
     */
    public void copyFrom(TextModel other) {
        if (other == null || other == this) {
            return;
        }
        for (java.lang.reflect.Field field : TextModel.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                throw new InternalError(e.toString());
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof TextModel
                && Arrays.equals(flags(), ((TextModel) object).flags());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(flags());
    }

    private boolean[] flags() {
        return new boolean[] {
                alignType, allowEnglishNewLineInWord, autoFitChineseEnglishSpace,
                autoFitChineseNumberSpace, autoFitRightIndentToGrid, bindingLine, bindingLinePosition, bottomMargin,
                columnArea, columnAreaAlign, columnAreaOption, columnCount, columnSplit,
                columnSplitWidth, columnType, controlStartEndChar, differentFirstPage, direction,
                endnoteColumn, footerSpace, forceParaSnapToGrid, gridType, hasLeftIndent,
                hasList, hasRightIndent, hasSpecialIndentType, hasSpecialIndentValue, headerSpace,
                imposeColumn, inSamePageWithNextPara, isolatedParaControl,
                leftIndent, leftMargin, lineCharCount, lineCharSpan, lineSpace, lineSpaceType,
                lineStartPunctuationCompress, marginDirection, multiPageType, newPageBeforePara,
                noDispartWord, noLineNumber, noNewPageInPara, oddEvenPage, pageLineCount,
                pageLineSpan, paperHeight, paperWidth, paraAlign, paraBorder, paraDirection,
                paraShading, paraSnapToGrid, punctuationOverflow, rightIndent, rightMargin, sectionBorder,
                sectionStart, sectionTitlePosition, spaceAfter, spaceBefore, spaceBetweenText,
                specialIndentType, specialIndentValue, splitColumn, tabs,
                textDirection, topMargin, useCompressPunctuationSpace, useDocTab,
                useEnglishPunctuationSpace, useSyllableBreak, volumePageCount
        };
    }

    /** Content type of the object the text belongs to (23 table cell text, 27 chart text ...). */
    public int contentKind;

    // ---- character attributes the filter lets through (the word processor's fill of CharStyle)
    public boolean useAutoSpaceFontSize = true;
    public boolean useCaps = true;
    public boolean useCharPosition = true;
    public boolean useCharSpacing = true;
    public boolean useCharZoom = true;
    public boolean useDecorateFlag = true;
    public boolean useDecorateType = true;
    public boolean useEmphasisMark = true;
    public boolean useField = true;
    public boolean useFieldHidden = true;
    public boolean useFontSize = true;
    public boolean useHidden = true;
    public boolean useScript = true;
    public boolean useStrike = true;
    public boolean useTarget = true;
    public boolean useUnderlineColor = true;
    public boolean useUnderlineType = true;

    // ---- what a text run asks of the filled attributes (TextRun's list-level steps read the use*
    // flags above for the same keys; -289 allowEffect is a gate there, not the forceFitText force)
    public boolean allowEffect = true;
    /** Revision marks of inserts and deletes (types 1 and 2) are not shown. */
    public boolean hideRevision;
    public boolean showHighlight = true;
    /** The list (bullet) font is used for the run. */
    public boolean useListFont;
    /** Font sizes above maxFontSize are clamped when set. */
    public boolean limitFontSize;
    public float maxFontSize;
    /** Text is fitted into its width whatever the run says. */
    public boolean forceFitText;

    /** The text is body text (not a text box, chart or table label). */
    public boolean bodyText;
    /** Run borders are not drawn. */
    public boolean skipBorder;

    // ---- document grid handling of the page being laid out (BasePageLayouter.fillSectionStyle)
    public boolean handleColumns;
    public boolean columnLines;
    public boolean columnSpacing;
    public boolean alignBaseline = true;
    public boolean alignPictures = true;
    public boolean alignShapes = true;
    public boolean alignFrames = true;
    public boolean alignTables = true;
    // choice: also the flag the three cell-paragraph fills (BasePageLayouter, CellMetrics,
    // FrameLayoutEngine) force on around fillParaAttrForView and put back (first-commit lockFlag, vacuous).
    public boolean allowTableSplit = true;
    /** Column offset of the document grid. */
    public float columnOffset;
    // Switches that RevisionLayoutHelper.resetAttributes sets as a block, under these names
    // (first-commit RevisionLayoutHelper), before a comment balloon is laid out; option47 ends the block.
    public boolean option01, option02, option03, option04, option05, option06, option07, option08;
    public boolean option09, option10, option11, option12, option13, option14, option15, option16;
    public boolean option17, option18, option19, option20, option21, option22, option23, option24;
    public boolean option25, option26, option27, option28, option29, option30, option31, option32;
    public boolean option33, option34, option35, option36, option37, option38, option39, option40;
    public boolean option41, option42, option43, option44, option45, option46;
    public boolean option47;

    // Switches of the line layout itself, which a cell layout turns off for a fragment and then
    // puts back: adjusting the lines of a page, widow and orphan control, snapping lines to the
    // document grid, and a fixed layout that does not grow its frame.
    public boolean adjustLines = true;
    public boolean widowControl = true;
    public boolean snapToGrid = true;
    public boolean fixedLayout;

    // Flags set as a block by TextUtils2.initPageSettings and CellMetrics.resetBorderDefaults under
    // these names (first-commit TextUtils2).
    // choice: CellMetrics' letter fields a, A, aa, aA are these optionA, optionUpperA, optionAa, optionAA.
    public boolean optionA, optionB, optionC, optionD, optionE, optionF, optionG, optionH, optionI;
    public boolean optionJ, optionK, optionL, optionM, optionN, optionO, optionP, optionR, optionS;
    public boolean optionT, optionU, optionV, optionY, optionZ, optionUpperA, optionUpperB;
    public boolean optionUpperC, optionUpperD, optionUpperE, optionUpperF, optionUpperG;
    public boolean optionUpperH, optionUpperI, optionUpperJ, optionUpperK, optionUpperM;
    public boolean optionUpperN, optionUpperO, optionUpperP, optionUpperQ, optionUpperR;
    public boolean optionUpperS, optionUpperT, optionUpperU, optionUpperV, optionUpperW;
    public boolean optionUpperX, optionUpperY, optionUpperZ, optionAa, optionAb, optionAc;
    public boolean optionAd, optionAe, optionAf, optionAg, optionAh, optionAi, optionAj, optionAk;
    public boolean optionAl, optionAm, optionAn, optionAo, optionAp, optionAq, optionAr, optionAs;
    public boolean optionAt, optionAu, optionAv, optionAw, optionAx, optionAy, optionAz, optionAA;
    public boolean optionAB, optionAC, optionAD, optionAE, optionAF, optionAG, optionAH, optionAI;
    public boolean optionAJ, optionAK, optionAL, optionAM, optionAN, optionAO, optionAP, optionAQ;
    public boolean optionAR, optionAS;
    /** The content type the flags were set for (initPageSettings' type). */
    public int optionAT;
}
