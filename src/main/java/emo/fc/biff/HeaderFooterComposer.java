/*
 * Turns per-sheet header and footer strings written with ampersand codes (the &L, &C and &R parts,
 * font escapes, fields such as &P or &N, and &G pictures) into paragraphs, text runs and field
 * segments of a WPDocument built over a record made from the workbook's parent. compose drives the
 * work: it adds each "&G" marker's part letter, lays one body section per sheet plus a closing
 * one, then runs a header pass and a footer pass that give every sheet three paragraph slots, the
 * middle one from buildSectionElement. That method splits the text into parts, joins them line by
 * line with tab markers, and hands each line to parseSegments, which writes runs and calls
 * appendField for fields. A shared StringBuffer, a running character offset and the firstPass flag
 * tie these steps together, so calls must follow compose's order; page shifts gathered while
 * parsing are applied afterwards by appendParagraphIndents, and linkFieldEntries chains the
 * fields.
 */
package emo.fc.biff;

import app.ui.widget.CharFormat;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import app.doors.AttributeTable;
import app.doors.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.ole.convert.PageSettings;
import emo.resource.object.format.FontConstantsObj;
import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.util.Vector;

public class HeaderFooterComposer{


    /**
     * Creates a new record of kind 22 from the workbook's parent and a WPDocument over it; all
     * header and footer rows, fields and pictures go into this record and its object record.
     */
    public HeaderFooterComposer(Workbook host)
    {
        model = host.getParent().createSheet(22);
        elementModel = model.getObjectRecord();
        this.host = host;

        attrSource = host.getParent().getRecordCache();
        // Empty attribute set registered in the parent's record cache; tabs, end marks and runs
        // with no font change use this index.
        defaultAttrIndex = attrSource.setShortsAt(new short[0], 268435470);


        document = new WPDocument(model, -1);
        styleManager = (AttributeStyleManager)document.getAttributeStyleManager();
        // Attribute index given to every header and footer ComposeElement that buildParagraphs
        // creates.
        fieldAttrIndex = styleManager.addAttrToPool(new short[0], 268435468);
        // Must come after styleManager is assigned, because initFieldAttributes builds its sets
        // through it.
        initFieldAttributes();
    }

    /**
     * Drops the scratch buffer, the character arrays and the field list; later calls to the other
     * methods then hit a null buffer or list, so this must be the last call on the instance.
     */
    public void release(){
        newlineChars = null;
        textBuffer = null;
        tabChars = null;
        openBraceChars = null;
        closeBraceChars = null;
        pipeChars = null;
        fieldEntries.clear();
        fieldEntries = null;
        visibleFieldAttrs = null;
        hiddenFieldAttrs = null;
    }

    /**
     * Reads a font-size escape of up to three digits, escapeChar being the digit at startIndex,
     * into textBuffer and returns the index of the last digit taken, so the caller's loop
     * increment lands on the next character. For "&12B" with startIndex on '1' the buffer ends as
     * "12" and the return points at '2'. When the text ends inside the digits the return is the
     * text length, which ends the caller's loop.
     */
    private int parseEscapeCode(char escapeChar, int startIndex, String text, int lastIndex, boolean includeTwoDigits)
    {
        int index = startIndex;

        this.textBuffer.setLength(0);
        this.textBuffer.append(escapeChar);
        index++;
        int len = text.length();
        if (index >= len) {
            return index;
        }

        char nextChar = text.charAt(index);
        // Character codes 48 to 57 are '0' to '9'.
        if ((nextChar > 47) && (nextChar <= 57))
        {
            this.textBuffer.append(nextChar);
            index++;
            if (index >= len) {
                return index;
            }
            nextChar = text.charAt(index);

            if ((nextChar > 47) && (nextChar <= 57)) {
                this.textBuffer.append(nextChar);
                // the third digit is taken too, so the index steps past it like the second
                index++;
            }
        }

        // Steps back onto the last digit taken, because the for loop in parseSegments adds one
        // after this returns.
        index--;

        return index;
    }

    /**
     * Returns the attribute index for a run with the given font state: defaultFontAttr when
     * nothing differs from the plain state, otherwise a new entry in the parent's record cache
     * built from a SimpleAttributeSet, or defaultAttrIndex when that set yields no shorts.
     * parseSegments passes its current run index as defaultFontAttr, and since it never passes a
     * null font name, its calls always take the building path.
     */
    private int createFontAttributes(int defaultFontAttr, String fontName, int fontSize, boolean strikeThrough, int scriptType, int underlineType, com.android.a.a.g fontColor)
    {
        // a bold/italic style may follow the font name after a comma
        String textStyle = null;
        if ((fontName == null) && (fontSize == 0) && (!strikeThrough) && (scriptType == 0) && (underlineType == 0) && (fontColor == null)) return defaultFontAttr;
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        if (fontName == null) fontName = DefaultAttrs.defaultFontName;
        else {
            // "Arial,Bold" splits into the name "Arial" and the style "Bold"; with the comma at
            // index 0 nothing is split and the whole string stays the font name.
            int bindex = fontName.indexOf(",");
            if(bindex > 0){
                textStyle = fontName.substring(bindex+1);
                textStyle = textStyle.replaceAll(" ", "");
                fontName = fontName.substring(0, bindex);
            }
        }
        // A CJK name is set as the Asian font as well; the Latin font name is set in every case.
        if (NumberFormatHelper.isCjkFontName(fontName)) {
            this.styleManager.setAsiaName(attrs, fontName);
        }
        this.styleManager.setLatinName(attrs, fontName);
        // With no comma, textStyle stays null and getFontStyleIndex returns 0.
        this.styleManager.setBoldItalicType(attrs, getFontStyleIndex(textStyle));
        // A size of zero or less, as the escape "&0" gives, becomes 12.
        if (fontSize <= 0) fontSize = 12;
        this.styleManager.setFontSize(attrs, fontSize);
        if (fontColor != null) {
            this.styleManager.setFontColor(attrs, fontColor);
        }
        if (strikeThrough) {
            this.styleManager.setStrikeType(attrs, 1);
        }
        if (scriptType > 0) {
            this.styleManager.setScriptType(attrs, scriptType);
        }
        if (underlineType > 0) {
            this.styleManager.setUnderlineType(attrs, underlineType);
        }
        // When the set gives no shorts, the shared default index is returned instead of a new
        // cache entry.
        short[] shorts = attrs.getAttributes(document);
        if (shorts != null) {
            return this.attrSource.setShortsAt(shorts, 268435470);
        }
        return this.defaultAttrIndex;
    }

    /**
     * Picks the picture box for an "&G" marker from the six boxes given for the current sheet:
     * indices 0 to 2 stand for L, C and R in the header pass, 3 to 5 in the footer pass. Returns
     * null when compose got no boxes or the letter is not L, C or R, and parseSegments then writes
     * nothing for the marker.
     */
    private EditableObject getLayoutBox(char flag)
    {
        EditableObject[] boxs = this.layoutBoxes;
        if (boxs == null) {
            return null;
        }

        if (this.firstPass)
        {
            if (flag == 'L') return boxs[0];
            if (flag == 'C') return boxs[1];
            if (flag == 'R') return boxs[2];
        }
        else
        {
            if (flag == 'L') return boxs[3];
            if (flag == 'C') return boxs[4];
            if (flag == 'R') return boxs[5];
        }
        return null;
    }

    /**
     * Builds one header or footer paragraph group from a sheet's raw text, or returns null for
     * null or empty text or when anything throws, which appendHeaderSection and
     * appendFooterSection answer with a blank paragraph. The text is split at the first &L, &C and
     * &R markers, mergeSectionTexts joins the parts line by line, parseSegments turns each joined
     * line into leaves, and buildParagraphs stores the rows.
     */
    private ComposeElement buildSectionElement(String rawText, int pageIndex)
    {
        if ((rawText == null) || (rawText.length() == 0)) {
            return null;
        }
        // A lone trailing '&' has no code letter after it, so it is dropped before the markers are
        // searched.
        if (rawText.endsWith("&")) {
            rawText = rawText.substring(0, rawText.length() - 1);
        }
        try
        {
            String leftPart = null;
            String centerPart = null;
            String rightPart = null;

            // Each marker is found only where it first appears; a repeated marker stays inside its
            // part and parseSegments later skips it as an unknown escape.
            int leftIdx = rawText.indexOf("&L");
            int centerIdx = rawText.indexOf("&C");
            int rightIdx = rawText.indexOf("&R");

            // For "&LA&CB&RC", leftIdx 0, centerIdx 3 and rightIdx 6 give a left part "A&CB&RC"
            // cut to length 3 - 0 - 2 = 1, so "A"; the center part "B&RC" is cut at its own "&R"
            // to "B"; the right part is "C".
            if (leftIdx >= 0) {
                leftPart = rawText.substring(leftIdx + 2);
                // Indices found in the full text are shifted by the "&L" position and its two
                // marker characters, so they can be used inside the substring.
                if ((centerIdx > leftIdx) && (centerIdx - leftIdx - 2 < leftPart.length())) {
                    leftPart = leftPart.substring(0, centerIdx - leftIdx - 2);
                } else if ((rightIdx > leftIdx) && (rightIdx - leftIdx - 2 < leftPart.length())) {
                    leftPart = leftPart.substring(0, rightIdx - leftIdx - 2);
                }

            }

            if (centerIdx >= 0) {
                // Text before "&C" with no "&L" counts as the left part, so "A&CB" yields left "A"
                // and center "B".
                if ((leftIdx == -1) && (centerIdx > 0)) {
                    leftPart = rawText.substring(0, centerIdx);
                }
                centerPart = rawText.substring(centerIdx + 2);

                // "&R" is searched again inside the center part, so an "&R" placed before "&C"
                // does not cut it, while "&C&R" right next to each other leaves the center null.
                int centerRightIdx = centerPart.indexOf("&R");
                if (centerRightIdx > 0) {
                    centerPart = centerPart.substring(0, centerRightIdx);
                }
                else if (centerRightIdx == 0)
                    centerPart = null;
            }
            else
            {
                centerPart = null;
            }

            if (rightIdx >= 0) {
                rightPart = rawText.substring(rightIdx + 2);
                // Text before "&R" with neither "&L" nor "&C" is taken as center text; the right
                // part always runs to the end.
                if ((centerIdx == -1) && (rightIdx > 0) && (leftIdx == -1)) {
                    centerPart = rawText.substring(0, rightIdx);
                }

            }

            // Text with no part marker is all treated as center text.
            if ((leftIdx == -1) && (centerIdx == -1) && (rightIdx == -1)) {
                leftPart = null;
                rightPart = null;

                centerPart = rawText;
            }

            // Read before parseSegments advances this.charOffset, so buildParagraphs lays its
            // ranges from where this group starts.
            long charOffset = this.charOffset;
            // Passed in left, center, right order; mergeSectionTexts names its parameters
            // differently but uses them by position.
            String[] mergedTexts = mergeSectionTexts(leftPart, centerPart, rightPart);

            int counter = mergedTexts.length;
            // For "&L&C&R" the left and right parts are empty and the center null, no lines
            // result, and the caller writes a blank paragraph.
            if (counter == 0) {
                return null;
            }
            TextLeafElement[][] leafSegments = new TextLeafElement[counter][];
            for (int i = 0; i < counter; i++) {
                leafSegments[i] = parseSegments(mergedTexts[i], pageIndex);
            }
            return buildParagraphs(leafSegments, charOffset, pageIndex, leftPart, centerPart, rightPart);
        } catch (Exception ex) {
            // this.charOffset is not rolled back here, and leaves, fields or boxes already stored
            // by parseSegments stay in the records.
            ShapeUtil.logException(ex);
            return null;
        }
    }

    /**
     * Stores one paragraph row per joined line, starting at the model's current row count: column
     * 0 holds a TextRangeElement with the shared paragraph attributes, columns 1 onward the line's
     * leaves. All rows share one alignment and a tab set with a stop at half the usable width and
     * one at the full usable width, which the "&|" tabs from mergeSectionTexts move to. Returns a
     * ComposeElement over those rows carrying fieldAttrIndex.
     */
    private ComposeElement buildParagraphs(TextLeafElement[][] leafSegments, long charOffset, int pageIndex, String leftPart, String centerPart, String rightPart)
    {
        int rowCount = leafSegments.length;
        int section = this.model.rowCount();

        SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
        // Alignment follows which parts hold text: a non-empty left part alone gets 0, a non-empty
        // right part alone gets 2, and any other mix, or center text alone, gets 1.
        if ((leftPart != null) && (leftPart.length() > 0) && (centerPart == null) && (rightPart == null)) {
            this.styleManager.setParaAlignType(paraAttrs, 0);
        } else if ((rightPart != null) && (rightPart.length() > 0) && (leftPart == null) && (centerPart == null))
        {
            this.styleManager.setParaAlignType(paraAttrs, 2);
        } else {
            this.styleManager.setParaAlignType(paraAttrs, 1);
        }
        // The sheet's page settings are read for each group, so pageIndex must be a valid sheet
        // index here.
        PageSettings settings = this.host.getSheetFromIndex(pageIndex).getPageSettings();

        // A paper width of 600 with margins of 50 each leaves 500, putting the stops at 250 and
        // 500 in the page settings' units.
        double usableWidth = settings.getPaperWidth() - settings.getLeftMargin() - settings.getRightMargin();

        short[] centerTab = AttributeTextBuilder.buildAttributes((float)(usableWidth / 2.0D), 1, 0);
        short[] rightTab = AttributeTextBuilder.buildAttributes((float)usableWidth, 2, 0);

        short[] tabStops = AttributeTextBuilder.mergeRecords(centerTab, rightTab);
        this.styleManager.setTabset(paraAttrs, tabStops);

        int paraAttrIndex = this.styleManager.addAttrToPool(paraAttrs.getAttributes(this.document), 268435469);

        for (int i = 0; i < rowCount; i++) {
            TextRangeElement range = new TextRangeElement(paraAttrIndex, charOffset, charOffset + leafSegments[i].length, this.document);

            // Row section + i keeps its range in column 0, and leaf j goes to column j + 1.
            this.model.setValue(section + i, 0, range);

            TextLeafElement[] rowLeaves = leafSegments[i];
            // The walk runs from the last leaf to the first; each leaf's column depends only on j,
            // and only the local offset copy moves.
            for (int j = rowLeaves.length - 1; j >= 0; j--) {
                TextLeafElement leaf = rowLeaves[j];
                charOffset += leaf.length();

                this.model.setValue(section + i, j + 1, leaf);
            }
        }

        ComposeElement result;
        // The group takes kind 102 in the header pass and 103 in the footer pass, the same kinds
        // appendHeaderSection and appendFooterSection use for their slots.
        if (this.firstPass)
            result = new ComposeElement(this.model, section, rowCount + section, this.fieldAttrIndex, (short) 102, -1);
        else {
            result = new ComposeElement(this.model, section, rowCount + section, this.fieldAttrIndex, (short) 103, -1);
        }

        result.setAttributes(paraAttrs, this.model);

        return result;
    }

    /**
     * Cuts text after every '\n', keeping the newline at the end of its piece, and adds any
     * remainder as a last piece; null or empty text gives an empty vector. For "A\n\nB" the pieces
     * are "A\n", "\n" and "B". It reuses textBuffer, so whatever the buffer held before is lost.
     */
    private Vector<String> splitLines(String text)
    {
        Vector<String> lines = new Vector<String>();
        if ((text == null) || (text.length() == 0)) {
            return lines;
        }
        char ch = '\000';
        int len = text.length();
        this.textBuffer.setLength(0);
        for (int i = 0; i < len; i++) {
            ch = text.charAt(i);
            if (ch == '\n') {
                this.textBuffer.append(ch);
                lines.addElement(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            }
            else {
                this.textBuffer.append(ch);
            }
        }
        if (this.textBuffer.length() > 0)
            lines.addElement(this.textBuffer.toString());
        return lines;
    }

    /**
     * Writes one field as three leaves, all with attrIndex: a hidden "{code|" leaf, a visible leaf
     * with the shown value and a hidden "}" leaf. A TextSegment records the start at the "{", the
     * body position and the end after the "}", and is kept both in fieldEntries for
     * linkFieldEntries and in slot 64 of the object record. The field code stays in textBuffer,
     * which parseSegments reads afterwards to detect a preceding PAGE field.
     */
    private void appendField(char fieldType, int attrIndex, Vector<TextLeafElement> leaves, int sheetIndex, String formatExpression)
    {
        String fieldName = null;
        TextSegment segment = new TextSegment();
        segment.setSpanFlag(false);
        segment.setAuxFlag(false);

        // The field starts at the "{" about to be written at the current offset.
        segment.setStartPosition(this.document.createPosition(this.charOffset, true));


        this.textBuffer.setLength(0);
        this.textBuffer.append(this.openBraceChars);

        // Only the letters A, D, F, N, P, T and Z reach here from parseSegments; each sets the
        // code text, the segment flags and the value shown. D, T, N and P show fixed placeholder
        // values rather than values read from the workbook.
        switch (fieldType) {
            case 'A':
                this.textBuffer.append("WorksheetName");
                segment.setLowFlags(49);
                // The name comes from host.getSheetName at sheetIndex + 1.
                fieldName = this.host.getSheetName(sheetIndex + 1);
                break;
            case 'D':
                this.textBuffer.append("Date");
                segment.setLowFlags(76);
                this.textBuffer.append(" ");
                this.textBuffer.append("\\@ yyyy-M-d");
                fieldName = "2007-8-1";
                break;
            case 'F':
                this.textBuffer.append("FileName");
                segment.setLowFlags(91);
                fieldName = this.host.getOnlyName();
                break;
            case 'N':
                this.textBuffer.append("NUMPAGES");
                // A sign and digits gathered after &N or &P become a \s switch, so "+2" gives
                // NUMPAGES \s "+2".
                if (formatExpression != null) {
                    this.textBuffer.append(" \\s \"");
                    this.textBuffer.append(formatExpression);
                    this.textBuffer.append("\"");
                }
                segment.setLowFlags(98);
                fieldName = "1";
                break;
            case 'P':
                this.textBuffer.append("PAGE [\\* Format Switch ]");
                if (formatExpression != null) {
                    this.textBuffer.append(" \\s \"");
                    this.textBuffer.append(formatExpression);
                    this.textBuffer.append("\"");
                }
                segment.setLowFlags(55);

                fieldName = "1";
                break;
            case 'T':
                this.textBuffer.append("Time");
                segment.setLowFlags(80);
                this.textBuffer.append(" ");
                this.textBuffer.append("\\@ h:mm");
                fieldName = "14:10";
                break;
            case 'Z':
                this.textBuffer.append("FilePath");
                segment.setLowFlags(46);
                fieldName = this.host.getNamePath();
                // The path is cut after its last separator, which is kept, so "docs" + separator +
                // "book.xls" shows "docs" plus the separator; with no separator the whole value
                // stays.
                int separatorIndex = fieldName.lastIndexOf(File.separator);
                if (separatorIndex != -1) {
                    fieldName = fieldName.substring(0, separatorIndex + 1);
                }
                break;
            default:
                fieldName = " ";
        }

        // With charOffset X and the code "{FileName" of 9 characters, the body position is X + 10,
        // just past the '|'; after leaves of 10, n and 1 characters the end position is X + 11 +
        // n.
        this.charOffset += this.textBuffer.length();
        segment.setBodyPosition(this.document.createPosition(this.charOffset + 1L, false));

        this.textBuffer.append(this.pipeChars);

        TextLeafElement leading = new TextLeafElement(attrIndex, this.textBuffer.toString().toCharArray(), this.model);
        leading.setOthers(this.hiddenFieldAttrs);
        leaves.addElement(leading);
        this.charOffset += 1L;

        TextLeafElement valueLeaf = new TextLeafElement(attrIndex, fieldName.toCharArray(), this.model);
        valueLeaf.setOtherAttr(this.visibleFieldAttrs);
        leaves.addElement(valueLeaf);
        this.charOffset += fieldName.length();

        TextLeafElement trailing = new TextLeafElement(attrIndex, this.closeBraceChars, this.model);
        trailing.setOtherAttr(this.hiddenFieldAttrs);
        leaves.addElement(trailing);
        this.charOffset += 1L;

        segment.setEndPosition(this.document.createPosition(this.charOffset, false));
        this.fieldEntries.addElement(segment);

        // fieldIndex is both the segment's index and its slot in record 64, so slots fill in the
        // order fields are met, header pass first.
        segment.setIndex(this.fieldIndex);
        this.elementModel.setValue(64, this.fieldIndex, segment);

        this.fieldIndex += 1;
    }

    /**
     * Lays out the main body: pageCount + 1 sections, one per sheet plus a closing one, each a
     * ComposeElement of kind 101 stored at slot 101 under its page index and spanning one row from
     * 111 upward. Each row holds a range over body positions pageIndex to pageIndex + 1 and a
     * one-character leaf, so the body is one character per section at offsets 0 onward, far below
     * the header and footer bases compose sets. It also adds paragraph style 0 when the style
     * manager has none.
     */
    private void appendSheetSections(int[] sheetCounts, int pageCount, int attrIndex)
    {
        int sectionIdx = 111;
        int sectionAttr = attrIndex;

        SimpleAttributeSet defaultStyleAttrs = new SimpleAttributeSet();
        // Built only when style 0 is missing, so a style already present is left as it is.
        if (this.styleManager.getStyleByID(0) == null) {
            AttributeTextBuilder.clearAttributes(defaultStyleAttrs);
            this.styleManager.setAsiaName(defaultStyleAttrs, ThemeColors.fontNames[0]);
            this.styleManager.setFontSize(defaultStyleAttrs, 12.0F);
            this.styleManager.setAutoSpaceFontSize(defaultStyleAttrs, 1.0F);
            this.styleManager.setNoFareastLanguageMark(defaultStyleAttrs, 1033);
            this.styleManager.setLanguageMark(defaultStyleAttrs, 2052);
            this.styleManager.setParaAlignType(defaultStyleAttrs, 3);
            this.styleManager.setIsolatedParaControl(defaultStyleAttrs, false);
            this.styleManager.setFollowStyle(defaultStyleAttrs, 0);

            this.styleManager.addStyle(defaultStyleAttrs.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[0], 1, 0);
        }
        SimpleAttributeSet sectionAttrs = new SimpleAttributeSet();
        this.styleManager.setSectionType(sectionAttrs, 0);
        int sectionAttrIndex = this.styleManager.addAttrToPool(sectionAttrs.getAttributes(this.document), 268435469);

        char[] pageEndChar = {12};
        char[] endChar = this.newlineChars;

        for (int pageIndex = 0; pageIndex <= pageCount; pageIndex++) {
            ComposeElement sectionElement;
            // choice: WpTextUtils.createElement(doc, attrs, start, end, type) is ElementFactory.createComposeElement, which WpTextUtils.createAreaParagraph hands on to
            sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, sectionAttrs, sectionIdx, sectionIdx + 1, (short) 101);
            sectionIdx++;
            // appendParagraphIndents later replaces these slot 101 entries with sections over the
            // same rows that also carry page-number settings.
            this.model.setValue(101, pageIndex, sectionElement);

            TextRangeElement segment = new TextRangeElement(sectionAttrIndex, pageIndex, pageIndex + 1, this.document);
            this.model.setValue(sectionIdx - 1, 0, segment);

            // the last section ends with a paragraph mark, the others with a page break
            TextLeafElement leaf = new TextLeafElement(sectionAttr, pageIndex == pageCount ? endChar : pageEndChar, this.document);
            this.model.setValue(sectionIdx - 1, 1, leaf);
        }
    }

    /**
     * Runs normalizeFieldMarkers over every non-null header (row 0) and footer (row 1) text and
     * writes the result back into the caller's array. The loop length comes from the header row,
     * so the footer row must be at least as long.
     */
    private void expandFieldCodes(String[][] sectionTexts)
    {
        int length = sectionTexts[0].length;
        for (int i = 0; i < length; i++) {
            String sourceHeader = sectionTexts[0][i];
            if (sourceHeader != null) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(sourceHeader);
                normalizeFieldMarkers();
                sectionTexts[0][i] = this.textBuffer.toString();
            }
            String sourceFooter = sectionTexts[1][i];
            if (sourceFooter != null) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(sourceFooter);
                normalizeFieldMarkers();
                sectionTexts[1][i] = this.textBuffer.toString();
            }
        }
    }

    /**
     * Joins the three parts line by line: line i becomes left line i, "&|", center line i, "&|",
     * right line i, with missing lines left empty, so there are as many lines as the longest part
     * has. A line that is only "\n" becomes a space, and other lines keep their newline, which
     * parseSegments cuts off. For left "A\nB" and center "X" the result is "A\n&|X&|" and "B&|&|".
     */
    private String[] mergeSectionTexts(String sourceText , String rightPart, String leftPart)
    {
        Vector<String> leftLines = splitLines(sourceText );
        int maxLines = leftLines.size();

        Vector<String> centerLines = splitLines(rightPart);
        int centerCount = centerLines.size();

        Vector<String> rightLines = splitLines(leftPart);
        int rightCount = rightLines.size();

        int lineCount = Math.max(Math.max(maxLines, centerCount), rightCount);

        String[] mergedTexts = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            this.textBuffer.setLength(0);
            String segment;
            if ((maxLines > 0) && (maxLines > i)) {
                segment = (String)leftLines.elementAt(i);
                if ((segment != null) && (segment.length() > 0)) {
                    if (segment.equalsIgnoreCase("\n"))
                        this.textBuffer.append(" ");
                    else {
                        this.textBuffer.append(segment);
                    }
                }

            }

            this.textBuffer.append("&|");

            if ((centerCount > 0) && (centerCount > i)) {
                segment = (String)centerLines.elementAt(i);
                if ((segment != null) && (segment.length() > 0)) {
                    if (segment.equalsIgnoreCase("\n"))
                        this.textBuffer.append(" ");
                    else {
                        this.textBuffer.append(segment);
                    }
                }

            }

            this.textBuffer.append("&|");

            if ((rightCount > 0) && (rightCount > i)) {
                segment = (String)rightLines.elementAt(i);
                if ((segment != null) && (segment.length() > 0))
                    if (segment.equalsIgnoreCase("\n"))
                        this.textBuffer.append(" ");
                    else {
                        this.textBuffer.append(segment);
                    }
            }
            mergedTexts[i] = this.textBuffer.toString();
        }
        return mergedTexts;
    }

    /**
     * Turns a color escape into a color: null, empty or "auto" gives null, leaving the run's color
     * unset; otherwise the text is cut at its first space, lowercased and looked up in
     * OoxConstants.colorNames, and a found name is replaced by the matching colorValues entry
     * before StyleParser.parseHexColor reads it. Text not found among the names goes straight to
     * parseHexColor.
     */
    private com.android.a.a.g parseColor(String colorSpec)
    {
        if ((colorSpec == null) || (colorSpec.length() == 0) || ("auto".equalsIgnoreCase(colorSpec)))
            return null;
        // 32 is the space character; a space at index 0 does not cut the text.
        int pos = colorSpec.indexOf(32);
        if ((pos < colorSpec.length()) && (pos > 0))
            colorSpec = colorSpec.substring(0, pos);
        colorSpec = colorSpec.toLowerCase();
        int index = ColorUtil.indexOf(OoxConstants.colorNames, colorSpec);

        if (index == -1) {
            return StyleParser.parseHexColor(colorSpec);
        }

        return StyleParser.parseHexColor(OoxConstants.colorValues[index]);
    }

    /**
     * Rewrites textBuffer so that every "&G" is followed by the letter of its part, tracked from
     * the latest "&L", "&C" or "&R" and starting at 'C', the same default buildSectionElement
     * gives marker-free text. "&LLogo&G&CTitle&G" becomes "&LLogo&GL&CTitle&GC". Any '&' consumes
     * the next character, so "&&G" stays a literal ampersand followed by G. parseSegments later
     * reads the added letter to choose a picture box.
     */
    private void normalizeFieldMarkers()
    {
        char currentAlign = 67;
        int index = 0;
        char ch = '\000';

        while (index < this.textBuffer.length()) {
            ch = this.textBuffer.charAt(index);
            if (ch != '&') {
                index++;
            }
            else {
                index++;
                if (index >= this.textBuffer.length()) return;
                ch = this.textBuffer.charAt(index);

                // "&G" gets the alignment of the section it appears in
                if (ch == 'G') {
                    index++;
                    if (index >= this.textBuffer.length())
                        this.textBuffer.append(currentAlign);
                    else
                        this.textBuffer.insert(index, currentAlign);
                }
                else if ((ch == 'C') || (ch == 'L') || (ch == 'R')) {
                    currentAlign = ch;
                }
                // Skips the code letter, or the letter just inserted after G.
                index++;
            }
        }
    }

    /**
     * Tokenizes one joined line into leaves: plain text becomes runs with the current font state,
     * "&" escapes change that state or insert tabs, literal ampersands, fields or pictures, and a
     * newline leaf always ends the array. Every leaf advances this.charOffset by its length, which
     * is how fields and pictures get their document positions. Font name, size, underline, strike
     * and script return to their defaults at each "&|", while the color is kept.
     */
    private TextLeafElement[] parseSegments(String lineText, int pageIndex)
    {
        char ch = '\000';
        int length = lineText.length();
        int lastIndex = length - 1;
        String pendingFont = null;
        boolean pendingStrike = false;
        int pendingUnderline = 0;
        int pendingScript = 0;
        com.android.a.a.g fontColor = null;

        Vector<TextLeafElement> tempLeaves = new Vector<TextLeafElement>();
        int currentAttrIndex = this.defaultAttrIndex;
        // Starting font name, restored at every tab.
        pendingFont = "\u5b8b\u4f53";
        int fontSize = 12;
        for (int position = 0; position < length; position++) {
            ch = lineText.charAt(position);

            if (ch != '&') {
                int pagingMode;
                // Read before the buffer is reset, so this is set only when the last text written
                // into the shared buffer was a PAGE field code from appendField; escapes that
                // leave the buffer alone, such as "&|" or "&B", keep it set.
                if (this.textBuffer.toString().indexOf("PAGE [\\* Format Switch ]") != -1)
                    pagingMode = 1;
                else {
                    pagingMode = 0;
                }
                this.textBuffer.setLength(0);
                this.textBuffer.append(ch);

                // Collects characters up to the next '&', stepping back one so the outer increment
                // lands on it; a '&' that is the last character is skipped and never written.
                for (position++; position < length; position++) {
                    ch = lineText.charAt(position);
                    if (ch == '&') {
                        if (position >= lastIndex) continue;
                        position--;

                        break;
                    }

                    this.textBuffer.append(ch);
                }
                char[] textChars = this.textBuffer.toString().toCharArray();
                TextLeafElement leaf;
                // right after a PAGE field, "+n" or "-n" on its own gives the page number shift of the sheet
                if ((pagingMode != 0) && (textChars[0] == '+') && (textChars[(this.textBuffer.length() - 1)] == '\n')) {
                    String text = this.textBuffer.toString();
                    // The digits lie between the sign and the first newline, with a trailing '\r'
                    // removed, so "+12\r\n" gives "12".
                    String indexText = text.substring(1, text.indexOf('\n'));
                    if (indexText.endsWith("\r"))
                        indexText = indexText.substring(0, indexText.indexOf("\r"));

                    // isDigits is true for an empty string too, so "+\n" is consumed without a
                    // leaf whatever the lookup returns.
                    if (isDigits(indexText)) {
                        Object value = this.host.getSheet().lookupObject(indexText, 0, 0); // choice: the sheet parses the digits into a value, as HtmlWorkbookImporter reads cell text (lookupObject(text, 0, 0), then instanceof Number)
                        if ((value instanceof Number)) {
                            int offset = ((Number)value).intValue();
                            this.sheetShifts[pageIndex] = offset;
                        }
                        continue;
                    }
                    // Not all digits: the run is written as text up to its newline, sign included.
                    text = this.textBuffer.toString();
                    textChars = text.substring(0, text.indexOf('\n')).toCharArray();
                }
                else if ((pagingMode != 0) && (textChars[0] == '-') && (textChars[(this.textBuffer.length() - 1)] == '\n')) {
                    String text = this.textBuffer.toString();
                    String indexText = text.substring(1, text.indexOf('\n'));
                    if (isDigits(indexText)) {
                        Object value = this.host.getSheet().lookupObject(indexText, 0, 0); // choice: as above, the digits parsed by the sheet
                        if ((value instanceof Number)) {
                            int offset = ((Number)value).intValue();
                            // A minus run stores the negated value.
                            this.sheetShifts[pageIndex] = (0 - offset);
                        }
                        continue;
                    }
                    text = this.textBuffer.toString();
                    textChars = text.substring(0, text.indexOf('\n')).toCharArray();
                }
                else {
                    String text = this.textBuffer.toString();
                    int eolIndex = text.indexOf('\n');
                    if (eolIndex > -1) {
                        text = text.substring(0, eolIndex);
                    }
                    // Runs that are empty once the newline is cut, such as a bare "\n", write no
                    // leaf.
                    if ((text.length() <= 0) || (text.length() <= 0)) {
                        continue;
                    }
                    textChars = text.toCharArray();
                }
                // The index is worked out per run, so any font escape met before the run takes
                // effect here.
                currentAttrIndex = createFontAttributes(currentAttrIndex, pendingFont, fontSize, pendingStrike, pendingScript, pendingUnderline, fontColor);

                leaf = new TextLeafElement(currentAttrIndex, textChars, this.model);
                this.charOffset += textChars.length;
                tempLeaves.addElement(leaf);
            }
            else {
                position++;
                if (position >= length) break;
                ch = lineText.charAt(position);

                switch (ch) {
                    case '|': {
                        // The tab from the "&|" of mergeSectionTexts uses the default attributes
                        // and moves to the next stop buildParagraphs sets.
                        TextLeafElement tabLeaf = new TextLeafElement(this.defaultAttrIndex, this.tabChars, this.model);
                        this.charOffset += 1L;
                        tempLeaves.addElement(tabLeaf);
                        pendingFont = "\u5b8b\u4f53";
                        pendingUnderline = 0;
                        pendingScript = 0;
                        fontSize = 12;
                        pendingStrike = false;
                        break;
                    }
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        position = parseEscapeCode(ch, position, lineText, lastIndex, true);
                        // parseEscapeCode leaves the digits in textBuffer, so "&14" sets size 14.
                        fontSize = Integer.parseInt(this.textBuffer.toString());
                        break;
                    case '"': {
                        int startIndex = position + 1;
                        // A quoted font name runs to the next '"'; without a closing quote nothing
                        // changes and parsing goes on after the opening quote as plain text.
                        int endIndex = lineText.indexOf("\"", startIndex);
                        if (endIndex > 0) {
                            pendingFont = lineText.substring(startIndex, endIndex);
                            position = endIndex;
                        }
                        break;
                    }
                    case 'K':
                        // The six characters after 'K' are the color; with fewer left, substring
                        // throws and buildSectionElement drops the whole group.
                        fontColor = parseColor(lineText.substring(position + 1, position + 7));
                        position += 6;
                        break;
                    case 'A':
                    case 'D':
                    case 'F':
                    case 'N':
                    case 'P':
                    case 'T':
                    case 'Z': {
                        // The field uses the font state current at its escape, and the next run
                        // starts again from the default index.
                        currentAttrIndex = createFontAttributes(currentAttrIndex, pendingFont, fontSize, pendingStrike, pendingScript, pendingUnderline, fontColor);

                        this.textBuffer.setLength(0);
                        int next = position + 1;
                        // After &P or &N, a sign and following digits, such as "+2" in "&P+2", are
                        // gathered into the buffer as a format expression.
                        if ((next < length) && ((ch == 'P') || (ch == 'N'))) {
                            char controlChar = lineText.charAt(next);
                            int after = next + 1;
                            if ((after < length) && ((controlChar == '+') || (controlChar == '-'))) {
                                this.textBuffer.append(controlChar);
                                char digit = lineText.charAt(after);
                                while (true) {
                                    next = after;
                                    after = next + 1;
                                    if ((digit < '0') || (digit > '9')) break;
                                    this.textBuffer.append(digit);
                                    // a digit that ends the text is taken too, as one a non-digit follows
                                    if (after >= length) { next = after; break; }
                                    digit = lineText.charAt(after);
                                }
                            }

                            // When "&|" directly follows, the expression is dropped and position
                            // is not moved, so the sign and digits are parsed again as plain text
                            // after the field; otherwise position moves to the last character
                            // gathered, or stays on the letter when none was.
                            if ((next + 1 < length) && (lineText.charAt(next) == '&') && (lineText.charAt(next + 1) == '|'))
                                this.textBuffer.setLength(0);
                            else {
                                next--;
                                position = next;
                            }
                        }
                        String formatExpression = this.textBuffer.length() == 0 ? null : this.textBuffer.toString();

                        appendField(ch, currentAttrIndex, tempLeaves, pageIndex, formatExpression);

                        currentAttrIndex = this.defaultAttrIndex;
                        break;
                    }
                    case 'B':
                        // &B appends a style suffix after a comma, which createFontAttributes
                        // splits off for getFontStyleIndex; it lasts until a tab or a quoted font
                        // name replaces the name.
                        if (pendingFont == null)
                            pendingFont = "加粗";
                        else
                            pendingFont = pendingFont.concat(",加粗");
                        break;
                    case 'E':
                        // &E and &U share pendingUnderline: repeating one turns it off and the
                        // other replaces it, so "&U&E" ends with 3.
                        pendingUnderline = pendingUnderline == 3 ? 0 : 3;
                        break;
                    case 'U':
                        pendingUnderline = pendingUnderline == 2 ? 0 : 2;
                        break;
                    case 'S':
                        pendingStrike = !pendingStrike;
                        break;
                    case 'X':
                        // &X and &Y share pendingScript in the same way.
                        pendingScript = pendingScript == 1 ? 0 : 1;
                        break;
                    case 'Y':
                        pendingScript = pendingScript == 2 ? 0 : 2;
                        break;
                    case '&': {
                        // "&&" is a literal ampersand, written as a one-character run
                        currentAttrIndex = createFontAttributes(currentAttrIndex, pendingFont, fontSize, pendingStrike, pendingScript, pendingUnderline, fontColor);
                        TextLeafElement ampLeaf = new TextLeafElement(currentAttrIndex, new char[]{'&'}, this.model);
                        this.charOffset += 1L;
                        tempLeaves.addElement(ampLeaf);
                        break;
                    }
                    case 'G': {
                        // picture anchored in the header or footer
                        position++;
                        char alignChar = lineText.charAt(position);
                        EditableObject box = getLayoutBox(alignChar);
                        if (box != null) {
                            TextLeafElement shapeLeaf = new TextLeafElement(this.defaultAttrIndex, new char[]{'\b'}, this.model);
                            SimpleAttributeSet shapeAttrs = new SimpleAttributeSet();
                            // The next free index of object record slot 49 becomes the picture's
                            // layer id, so pictures are numbered in the order they are met across
                            // both passes.
                            int layerId = this.elementModel.usedLength(49);
                            box.setLayoutType((byte) 6);
                            // Horizontal alignment follows the part letter, 0 for L, 1 for C and 2
                            // for R, while the vertical type differs between the header pass and
                            // the footer pass.
                            box.setHorAlignTo((byte) 0);
                            box.setHorAlignType((byte) 0);
                            if ('C' == alignChar) {
                                box.setHorAlignType((byte) 1);
                            } else if ('R' == alignChar) {
                                box.setHorAlignType((byte) 2);
                            }
                            box.setVerAlignTo((byte) 2);
                            if (this.firstPass) {
                                box.setVerAlignType((byte) 0);
                            } else {
                                box.setVerAlignType((byte) 2);
                            }
                            // The picture is anchored at the position of its '\b' placeholder
                            // leaf, which is counted below.
                            box.setPositionID(this.document.createPosition(this.charOffset, true));
                            box.setLayerId(layerId);
                            box.setOwnerType(1);
                            ((WPShapeMediator) this.document.getHandler(2)).addLayer(layerId);
                            this.elementModel.setValue(49, layerId, box);
                            this.styleManager.setAutoshape(shapeAttrs, layerId);
                            shapeLeaf.setOthers(shapeAttrs.getAttributes(this.document));
                            this.charOffset += 1L;
                            tempLeaves.addElement(shapeLeaf);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        int count = tempLeaves.size();
        // One extra slot holds the closing newline leaf.
        TextLeafElement[] leaves = new TextLeafElement[count + 1];
        for (int i = count - 1; i >= 0; i--) {
            leaves[i] = ((TextLeafElement)tempLeaves.elementAt(i));
        }

        TextLeafElement endLeaf = new TextLeafElement(this.defaultAttrIndex, this.newlineChars, this.model);
        leaves[count] = endLeaf;
        this.charOffset += 1L;

        return leaves;
    }

    /**
     * Builds the two attribute arrays appendField attaches: both mark text as field text, one
     * hidden for the code and the closing brace, one shown for the value.
     */
    private void initFieldAttributes()
    {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        this.styleManager.setIsField(attrs, true);
        this.styleManager.setFieldHidden(attrs, true);
        this.hiddenFieldAttrs = attrs.getAttributes(this.document);

        attrs = new SimpleAttributeSet();
        this.styleManager.setIsField(attrs, true);
        this.styleManager.setFieldHidden(attrs, false);
        this.visibleFieldAttrs = attrs.getAttributes(this.document);
    }

    /**
     * True when every character is '0' to '9'; an empty string returns true because the loop never
     * runs.
     */
    private boolean isDigits(String text)
    {
        int len = text.length() - 1;
        for (int i = len; i >= 0; i--) {
            char ch = text.charAt(i);
            if ((ch <= '/') || (ch > '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the style text after a font name's comma to a bold/italic type by matching an entry of
     * FontConstantsObj.STYLE_ARRAY or an English word, ignoring case; null or anything else gives
     * 0.
     */
    private int getFontStyleIndex(String styleName)
    {
        if (FontConstantsObj.STYLE_ARRAY[0].equalsIgnoreCase(styleName))
            return 0;
        // createFontAttributes has removed the spaces, so "Bold Italic" arrives as "BoldItalic"
        if ((FontConstantsObj.STYLE_ARRAY[3].equalsIgnoreCase(styleName)) || ("BoldItalic".equalsIgnoreCase(styleName)))
            return 3;
        if ((FontConstantsObj.STYLE_ARRAY[2].equalsIgnoreCase(styleName)) || ("Italic".equalsIgnoreCase(styleName)))
            return 2;
        if ((FontConstantsObj.STYLE_ARRAY[1].equalsIgnoreCase(styleName)) || ("Bold".equalsIgnoreCase(styleName)))
            return 1;
        return 0;
    }

    /**
     * Chains the field segments in creation order, setting each one's next and the following one's
     * prev; header fields come before footer fields because compose runs the header pass first.
     * With zero or one entry nothing is linked, and i stays on the element j points at, so each
     * neighbouring pair is linked once.
     */
    private void linkFieldEntries()
    {
        int count = this.fieldEntries.size();
        int i = 0; for (int j = 0; i < count; j++) {

            TextSegment last = (TextSegment)this.fieldEntries.elementAt(i);
            if (j + 1 == count) break;
            TextSegment current = (TextSegment)this.fieldEntries.elementAt(j + 1);
            last.setNext(current);
            current.setPrev(last);

            i = j + 1;
        }
    }

    /**
     * Adds three header slots for one sheet at slot 102 indices 3 * sheetIndex to 3 * sheetIndex +
     * 2: a blank paragraph, the group from buildSectionElement, and another blank paragraph. A
     * blank paragraph is a range over one position plus a newline leaf, advancing charOffset by
     * one. When the text is null, empty or fails to parse, the middle slot is blank as well, as in
     * compose's closing call for index pageCount.
     */
    public void appendHeaderSection(String headerText, int sheetIndex, int sectionAttr, int textAttr)
    {
        // Rows go where the model currently ends, so row numbers depend on compose's order of
        // calls.
        int section = this.model.rowCount();
        ComposeElement sectionElement;
        sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, (AttributeSet2) null, section, section + 1, (short) 102);
        this.model.setValue(102, 3 * sheetIndex + 0, sectionElement);

        TextRangeElement range = new TextRangeElement(sectionAttr, this.charOffset, this.charOffset + 1L, this.document);
        this.model.setValue(section, 0, range);

        TextLeafElement endLeaf = new TextLeafElement(textAttr, this.newlineChars, this.document);
        this.charOffset += 1L;
        this.model.setValue(section, 1, endLeaf);

        // buildSectionElement takes its rows from model.rowCount() itself, after the blank row
        // just written.
        sectionElement = buildSectionElement(headerText, sheetIndex);

        if (sectionElement != null) {
            this.model.setValue(102, 3 * sheetIndex + 1, sectionElement);
        }
        else {
            sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, (AttributeSet2) null, section + 1, section + 2, (short) 102);
            this.model.setValue(102, 3 * sheetIndex + 1, sectionElement);

            range = new TextRangeElement(sectionAttr, this.charOffset, this.charOffset + 1L, this.document);
            this.model.setValue(section + 1, 0, range);

            endLeaf = new TextLeafElement(textAttr, this.newlineChars, this.document);
            this.charOffset += 1L;
            this.model.setValue(section + 1, 1, endLeaf);
        }

        // Read again because the middle group may have used any number of rows.
        int section2 = this.model.rowCount();

        sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, (AttributeSet2) null, section2, section2 +  1, (short) 102);
        this.model.setValue(102, 3 * sheetIndex + 2, sectionElement);

        range = new TextRangeElement(sectionAttr, this.charOffset, this.charOffset + 1L, this.document);
        this.model.setValue(section2, 0, range);

        endLeaf = new TextLeafElement(textAttr, this.newlineChars, this.document);
        this.charOffset += 1L;
        this.model.setValue(section2, 1, endLeaf);
    }

    /**
     * Works like appendHeaderSection with the same three-slot layout, but at slot 103; compose
     * calls it after clearing firstPass, so buildSectionElement makes kind 103 groups and pictures
     * use boxes 3 to 5.
     */
    public void appendFooterSection(String footerText, int sheetIndex, int sectionAttr, int plainAttr)
    {
        int section = this.model.getRowCount();
        ComposeElement sectionElement;
        sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, (AttributeSet2) null, section, section + 1, (short) 103);
        this.model.setValue(103, 3 * sheetIndex + 0, sectionElement);

        TextRangeElement range = new TextRangeElement(sectionAttr, this.charOffset, this.charOffset + 1L, this.document);
        this.model.setValue(section, 0, range);

        TextLeafElement endLeaf = new TextLeafElement(plainAttr, this.newlineChars, this.document);
        this.charOffset += 1L;
        this.model.setValue(section, 1, endLeaf);

        sectionElement = buildSectionElement(footerText, sheetIndex);

        if (sectionElement != null) {
            this.model.setValue(103, 3 * sheetIndex + 1, sectionElement);
        }
        else {
            sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, (AttributeSet2) null, section + 1, section + 2, (short) 103);
            this.model.setValue(103, 3 * sheetIndex + 1, sectionElement);

            range = new TextRangeElement(sectionAttr, this.charOffset, this.charOffset + 1L, this.document);
            this.model.setValue(section + 1, 0, range);

            endLeaf = new TextLeafElement(plainAttr, this.newlineChars, this.document);
            this.charOffset += 1L;
            this.model.setValue(section + 1, 1, endLeaf);
        }

        int section2 = this.model.rowCount();
        sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, (AttributeSet2) null, section2, section2 +  1, (short) 103);
        this.model.setValue(103, 3 * sheetIndex + 2, sectionElement);

        range = new TextRangeElement(sectionAttr, this.charOffset, this.charOffset + 1L, this.document);
        this.model.setValue(section2, 0, range);

        endLeaf = new TextLeafElement(plainAttr, this.newlineChars, this.document);
        this.charOffset += 1L;
        this.model.setValue(section2, 1, endLeaf);
    }

    /**
     * Rebuilds the pageCount + 1 body sections at slot 101, over the rows from 111 that
     * appendSheetSections filled, now with a page-number format set through setBorder, and
     * registers each with the style manager. A sheet's start number is its sheetCounts entry plus
     * its shift when sheetCounts is given, or otherwise a running total of shifts starting at 1; a
     * shift counts only when above -2, the fill value compose uses. The closing section, and any
     * number outside -32765 to 32767, gets a null format.
     */
    private void appendParagraphIndents(int[] sheetCounts, int pageCount, int attrIndex)
    {
        int sectionIdx = 111;

        SimpleAttributeSet sectionAttrs = new SimpleAttributeSet();
        ComposeElement sectionElement;
        this.styleManager.setSectionType(sectionAttrs, 0);

        // the start number carries over from one sheet to the next
        int docSectionIdx = 1;

        for (int pageIndex = 0; pageIndex <= pageCount; pageIndex++) {
            if (sheetCounts != null) {
                if (pageIndex < pageCount) {
                    // With sheetCounts {1, 5} and shifts {-2, 2}, sheet 0 starts at 1 and sheet 1
                    // at 5 + 2 = 7; with sheetCounts given, every sheet gets a format unless its
                    // number is out of range.
                    docSectionIdx = sheetCounts[pageIndex];
                    if (this.sheetShifts[pageIndex] > -2) {
                        docSectionIdx += this.sheetShifts[pageIndex];
                    }
                    if ((docSectionIdx < -32765) || (docSectionIdx > 32767))
                    {
                        // choice: setBorder(attrs, CharFormat) stores attribute 144, the page-number format getPageNumberFormat reads
                        this.styleManager.setBorder(sectionAttrs, (CharFormat) null);
                    }
                    else {
                        CharFormat charFormat = new CharFormat();
                        charFormat.setStartNumber(docSectionIdx);
                        charFormat.setContinuous(false);
                        this.styleManager.setBorder(sectionAttrs, charFormat);
                    }
                }
                else if (pageIndex >= pageCount) {
                    this.styleManager.setBorder(sectionAttrs, (CharFormat) null);
                }
                else if (this.sheetShifts[pageIndex] > -2) {
                    docSectionIdx = docSectionIdx + this.sheetShifts[pageIndex];

                    if ((docSectionIdx < -32765) || (docSectionIdx > 32767)) {
                        this.styleManager.setBorder(sectionAttrs, (CharFormat) null);
                    }
                    else {
                        CharFormat charFormat = new CharFormat();
                        charFormat.setStartNumber(docSectionIdx);
                        charFormat.setContinuous(false);
                        this.styleManager.setBorder(sectionAttrs, charFormat);
                    }
                }
                else {
                    this.styleManager.setBorder(sectionAttrs, (CharFormat) null);
                }
            }
            else if (pageIndex >= pageCount) {
                this.styleManager.setBorder(sectionAttrs, (CharFormat) null);
            }
            else if (this.sheetShifts[pageIndex] > -2)
            {
                // With no sheetCounts and shifts {-2, 3, 4}, sheet 0 gets a null format, sheet 1
                // starts at 1 + 3 = 4 and sheet 2 at 4 + 4 = 8.
                docSectionIdx += this.sheetShifts[pageIndex];

                if ((docSectionIdx < -32765) || (docSectionIdx > 32767)) {
                    this.styleManager.setBorder(sectionAttrs, (CharFormat) null);
                }
                else {
                    CharFormat charFormat = new CharFormat();
                    charFormat.setStartNumber(docSectionIdx);
                    charFormat.setContinuous(false);
                    this.styleManager.setBorder(sectionAttrs, charFormat);
                }
            } else {
                this.styleManager.setBorder(sectionAttrs, (CharFormat) null);
            }

            sectionElement = emo.simpletext.model.ElementFactory.createComposeElement(this.document, sectionAttrs, sectionIdx, sectionIdx + 1, (short) 101);
            sectionIdx++;

            this.model.setValue(101, pageIndex, sectionElement);

            // Registered after its attributes are set for this page, since sectionAttrs is reused
            // for the next one.
            this.styleManager.registerSection((AttributeSet2) sectionElement);
        }
    }

    /**
     * Fills the document for all sheets: headerFooterPairs[0] holds header texts and [1] footer
     * texts, each at least getSheetCount() long; boxes, when not null, holds six picture boxes per
     * sheet; paragraphCounts, when not null, gives each sheet's start page number. The caller's
     * text arrays are rewritten by expandFieldCodes and then cleared entry by entry.
     */
    public void compose(String[][] headerFooterPairs, EditableObject[][] boxes, int[] paragraphCounts)
    {
        expandFieldCodes(headerFooterPairs);

        this.fieldIndex = 0;
        // Header positions start at 2^60 and footer positions at twice that, far above the body's
        // offsets 0 to pageCount, so the three ranges stay apart as long as the headers use fewer
        // characters than this base.
        this.charOffset = 1152921504606846976L;

        int pageCount = this.host.getSheetCount();

        this.sheetShifts = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // -2 marks a sheet with no page shift; appendParagraphIndents applies only values
            // above it.
            this.sheetShifts[i] = -2;
        }
        int textAttr = this.styleManager.addAttrToPool(new short[0], 268435470);

        // The body sections are laid first, with textAttr on their leaves.
        appendSheetSections(paragraphCounts, pageCount, textAttr);

        int sectionAttr = this.styleManager.addAttrToPool(new short[0], 268435469);

        String[] headerTexts = headerFooterPairs[0];
        for (int i = 0; i < pageCount; i++) {
            // Set for each sheet before its text is parsed, because getLayoutBox reads it.
            this.layoutBoxes = (boxes == null ? null : boxes[i]);
            appendHeaderSection(headerTexts[i], i, sectionAttr, textAttr);
            headerTexts[i] = null;
        }
        // One more header group after the last sheet, matching the closing body section; its null
        // text gives blank slots and skips the page settings lookup.
        appendHeaderSection(null, pageCount, sectionAttr, textAttr);

        // Switching before the footer loop makes buildParagraphs, getLayoutBox and the picture
        // code work for footers.
        this.firstPass = false;

        String[] footerTexts = headerFooterPairs[1];
        this.charOffset = 2305843009213693952L;

        for (int i = 0; i < pageCount; i++) {
            this.layoutBoxes = (boxes == null ? null : boxes[i]);
            appendFooterSection(footerTexts[i], i, sectionAttr, textAttr);
            footerTexts[i] = null;
        }
        appendFooterSection(null, pageCount, sectionAttr, textAttr);
        // Runs after both passes, which fill sheetShifts while parsing.
        appendParagraphIndents(paragraphCounts, pageCount, textAttr);
        linkFieldEntries();
    }
    /**
     * One-character arrays shared as leaf text; release sets them to null.
     */
    private char[] newlineChars = { '\n' };
    /**
     * Scratch buffer shared by nearly every method; each resets it before use, and parseSegments
     * also reads what appendField left in it.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private char[] tabChars = "\t".toCharArray();

    private char[] openBraceChars = "{".toCharArray();
    private char[] closeBraceChars = "}".toCharArray();
    private char[] pipeChars = "|".toCharArray();
    /**
     * Field segments in creation order, linked by linkFieldEntries.
     */
    private Vector<TextSegment> fieldEntries = new Vector<TextSegment>();
    /**
     * Record holding the paragraph rows and the keyed slots 101, 102 and 103 for body, header and
     * footer groups.
     */
    private DoorsRecord model;
    /**
     * Object record of the model: slot 64 holds field segments, slot 49 picture boxes.
     */
    private DoorsRecord elementModel;
    private Workbook host;
    private AttributeTable attrSource;
    private short[] visibleFieldAttrs;
    private short[] hiddenFieldAttrs;
    private Document2 document;
    private AttributeStyleManager styleManager;
    /**
     * The six picture boxes of the sheet being parsed, or null.
     */
    private EditableObject[] layoutBoxes;
    private int fieldAttrIndex;
    /**
     * Next field slot in record 64; compose resets it to 0.
     */
    private int fieldIndex;
    /**
     * Page-number shift per sheet, -2 when none was found.
     */
    private int[] sheetShifts;
    /**
     * Index of the empty attribute set in the parent's record cache, used for tabs, end marks and
     * pictures.
     */
    private int defaultAttrIndex;
    /**
     * Document position of the next character written; fields, pictures and ranges take their
     * positions from it.
     */
    private long charOffset;
    /**
     * True during the header pass; compose clears it for the footer pass and never sets it back.
     */
    private boolean firstPass = true;
}
