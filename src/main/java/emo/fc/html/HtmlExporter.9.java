package emo.fc.html;

import emo.api.model.Workbook;
import emo.api.text.element.Paragraph;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {
    private int fieldDepth;
    private Vector<Long> beginPositions;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private boolean hasBookmarks;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds2;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds3;
    private Vector<String> bookmarkNames2;
    private Vector<String> fieldStrings;
    private int fieldDepth2;
    private Vector<Long> annotationStarts;
    private Vector<Long> annotationEnds;
    private IntArrayList annotationIds;
    private IntArrayList bookmarkIndex;
    private TreeSet<Long> bookmarkSet;
    private Vector<String> fieldTextParts;
    private Element bodyElement;
    private int maxStyleIndex;
    private ParaState currentField;
    private Hashtable<Long, TextSegment> charStyleByPos;
    private Vector<ParaState> fieldStack;
    private boolean hasFieldSupport;
    private boolean floatingObject;
    private boolean commentsActive;
    private Element headElement;
    private boolean noStyles;
    private WPDocument document;
    private DoorsRecord bodyDoor;
    private DoorsRecord attributeModel;
    private Workbook book;
    private AttributeStyleManager formatter;
    private HtmlNamespaces namespaces;
    private long rangeEnd;
    private CharStyleConverter exportState;
    private long lastCharPos = -1L;
    
    private void writeRefFieldData(Element refFieldElement) {
        try {
            int depth = this.fieldDepth2;
            if (depth > 0) {
                ParaState state = this.fieldStack.elementAt(depth - 1);
                // Only field types 71 and 73 are written; for every other type, and for an
                // instruction that starts with neither keyword, the instruction is still cleared.
                if (state.fieldType == 71 || state.fieldType == 73) {
                    String s = state.instruction.trim();
                    String rest;
                    if (s.toUpperCase().startsWith("PAGEREF")) {
                        rest = s.substring(7);
                    } else {
                        if (!s.toUpperCase().startsWith("REF")) {
                            state.instruction = "";
                            return;
                        }
                        rest = s.substring(3);
                    }
                    // A switch must follow the bookmark name at an index above zero; an
                    // instruction with no switch, or with the switch right after the keyword,
                    // writes no data element.
                    int pos = rest.indexOf("\\");
                    if (pos > 0) {
                        String refName = rest.substring(0, pos).trim();
                        if (refName.startsWith("\"")) {
                            refName = refName.substring(1);
                        }
                        if (refName.endsWith("\"")) {
                            refName = refName.substring(0, refName.length() - 1);
                        }
                        if (refName.length() > 0) {
                            Element dataEl = refFieldElement
                                .addIFComment("[if gte mso 9]")
                                .addElement("xml")
                                .addElement(new QName("data", this.namespaces.wordNs));
                            // Header bytes, then the bookmark name as UTF-16LE, all hex-encoded
                            StringBuffer hex = new StringBuffer();
                            int hlen = DocFormatConstants.refFieldHeader.length;
                            for (int i = 0; i < hlen; i++) {
                                hex.append(this.padTwoDigits(Integer.toHexString(DocFormatConstants.refFieldHeader[i])));
                            }
                            int nlen = refName.length();
                            // Byte count of the name plus one, written as a single hex byte; a
                            // name of 255 or more characters gives more than two digits and shifts
                            // the layout. Example: "Ref1" writes 05 then 000000.
                            hex.append(this.padTwoDigits(Integer.toHexString(nlen + 1)));
                            hex.append("000000");
                            for (int i = 0; i < nlen; i++) {
                                // Only the low byte of each character is written, with 00 as the
                                // high byte, so characters above 0xFF come out as more than two
                                // hex digits and break the layout.
                                int c = refName.charAt(i);
                                hex.append(this.padTwoDigits(Integer.toHexString(c)));
                                hex.append("00");
                            }
                            // Two zero bytes end the UTF-16LE name.
                            hex.append("0000");
                            dataEl.addText(hex.toString().toUpperCase(), false);
                        }
                    }
                }
                // Clearing the instruction stops the same field from being written twice.
                state.instruction = "";
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
    
    private void writeTextFormField(Element parentEl, Paragraph para, long charPos) {
        try {
            TextSegment style = this.charStyleByPos.get(charPos);
            FormFieldHandler formFieldHandler = (FormFieldHandler)this.document.getHandler(25);
            // Nothing is written when the position has no character style or the document has no
            // handler 25.
            if (style == null || formFieldHandler == null) return;
            
            StringBuffer fbuf = new StringBuffer();
            fbuf.append("FFFFFFFF");
            // Start with flag word 613 (0x265) for automatic fields and 1637 (0x665) otherwise,
            // then set or clear the bits for enabled (512), calculate-on-exit (16384) and help
            // text (256).
            int val = 613;
            if (!formFieldHandler.isAuto(style)) {
                val = 1637;
            }
            if (formFieldHandler.isEnabled(style)) {
                // 65023 is 0xFDFF, so this clears only bit 9 (512), the disabled bit.
                val &= 65023;
            } else {
                val |= 512;
            }
            if (formFieldHandler.isCalculateOnExit(style)) {
                val |= 16384;
            } else {
                // 49151 is 0xBFFF, so this clears only bit 14 (16384).
                val &= 49151;
            }
            String helpText = formFieldHandler.getHelpText(style);
            if (StyleParser.hasText(helpText)) {
                val |= 256;
            }
            // Written little-endian: low byte first, then high byte. padTwoDigits is called on the
            // whole value, so a low byte above 0xFF has to be masked by the caller or the output
            // gains digits.
            fbuf.append(this.padTwoDigits(Integer.toHexString(val)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(val >> 8 & 255)));
            fbuf.append("0000");
            // The value is doubled before writing. Example: 10 becomes 20, written as 14 00.
            int maxLen = formFieldHandler.getExactlyValue(style) * 2;
            fbuf.append(this.padTwoDigits(Integer.toHexString(maxLen)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(maxLen >> 8 & 255)));
            String bookmark = formFieldHandler.getFormBookmark(style);
            if (bookmark == null) {
                bookmark = "";
            }
            int bookmarkLen = bookmark.length();
            // Length fields count characters, not bytes; each character then takes two bytes, low
            // byte first.
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen >> 8 & 255)));
            for (int i = 0; i < bookmarkLen; i++) {
                char ch = bookmark.charAt(i);
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
            }
            fbuf.append("0000");
            // The checked state takes one byte, padded by zeros to four bytes.
            fbuf.append(this.padTwoDigits(Integer.toHexString(formFieldHandler.isChecked(style) ? 1 : 0)));
            fbuf.append("000000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            if (StyleParser.hasText(helpText)) {
                int len = helpText.length();
                fbuf.append(this.padTwoDigits(Integer.toHexString(len)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(len >> 8 & 255)));
                for (int j = 0; j < len; j++) {
                    char ch = helpText.charAt(j);
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
                }
            } else {
                fbuf.append("0000");
            }
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            // The data element goes into a new paragraph element, not into parentEl itself.
            Element pEl = this.addParagraphElement(parentEl, para.getAttributes(), false);
            Element xmlEl = pEl.addIFComment("[if gte mso 9]")
                .addElement("xml")
                .addElement(new QName("data", this.namespaces.wordNs));
            xmlEl.addText(fbuf.toString().toUpperCase(), false);
        } catch (Exception e) {
            // empty
        }
    }
    
    private void writeFieldText2(Element el, Paragraph para, long startPos, String text) {
        long endPos = startPos + text.length();
        // When splitting yields fewer than two parts, the whole text is added as one more part, so
        // writeTextLines always gets at least one part. The list is cleared afterwards so the
        // parts are not reused by the next call.
        this.fieldTextParts = CellUtil.splitAtPositions(text, startPos, endPos, this.bookmarkSet);
        if (this.fieldTextParts == null) {
            this.fieldTextParts = new Vector<String>();
        }
        if (this.fieldTextParts.size() < 2) {
            this.fieldTextParts.addElement(text);
        }
        this.updateBookmarkFlag();
        this.writeTextLines(el, para, startPos, endPos);
        this.fieldTextParts.clear();
    }
    
    private boolean isInsideField() {
        int depth = this.fieldDepth2;
        if (depth > 0) {
            this.currentField = this.fieldStack.elementAt(depth - 1);
            if (CellUtil.isLinkField(this.currentField.fieldType)) {
                if (this.fieldDepth2 == 1) {
                    return true;
                }
                // A nested link field counts as inside a field only if some enclosing field on the
                // stack has mark character 20, the field separator; a link field at depth 1 always
                // counts.
                for (int i = 0; i < this.fieldDepth2 - 1; i++) {
                    int id = this.fieldStack.elementAt(i).markChar;
                    if (id == 20) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    private void resetFieldLists() {
        this.beginPositions = new Vector<Long>();
        this.bookmarkEnds = new Vector<Long>();
        this.bookmarkNames = new Vector<String>();
        this.bookmarkStarts = new Vector<Long>();
        this.bookmarkEnds2 = new Vector<Long>();
        this.bookmarkNames2 = new Vector<String>();
        this.bookmarkStarts2 = new Vector<Long>();
        this.bookmarkEnds3 = new Vector<Long>();
        // The lists have to be replaced before collectBookmarks refills them.
        this.collectBookmarks(63);
    }
    
    private void writeFieldBegin(Element el) {
        Element span = el.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-begin");
        span.add(new CompoundAttribute("style", style));
    }
    
    private void writeDropDownFormField(Element parentEl, Paragraph para, long charPos) {
        try {
            TextSegment style = this.charStyleByPos.get(charPos);
            FormFieldHandler formFieldHandler = (FormFieldHandler)this.document.getHandler(25);
            if (style == null || formFieldHandler == null) return;
            
            StringBuffer fbuf = new StringBuffer();
            fbuf.append("FFFFFFFF");
            int val;
            if (formFieldHandler.isEnabled(style)) {
                // 49152 is 0xC000 and 49664 is 0xC200; the disabled case also has bit 9 set.
                val = 49152;
            } else {
                val = 49664;
            }
            if (formFieldHandler.isCalculateOnExit(style)) {
                val |= 16384;
            } else {
                val &= 49151;
            }
            int listVal = formFieldHandler.getDropDownFormFillingVal(style);
            // only the low byte carries the selected-item value
            val = val | (listVal * 4 + 130 & 255);
            String helpText = formFieldHandler.getHelpText(style);
            if (StyleParser.hasText(helpText)) {
                val |= 256;
            }
            fbuf.append(this.padTwoDigits(Integer.toHexString(val)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(val >> 8 & 255)));
            fbuf.append("0000");
            fbuf.append("0000");
            String bookmark = formFieldHandler.getFormBookmark(style);
            if (bookmark == null) {
                bookmark = "";
            }
            int bookmarkLen = bookmark.length();
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen >> 8 & 255)));
            for (int i = 0; i < bookmarkLen; i++) {
                char ch = bookmark.charAt(i);
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
            }
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            if (StyleParser.hasText(helpText)) {
                int len = helpText.length();
                fbuf.append(this.padTwoDigits(Integer.toHexString(len)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(len >> 8 & 255)));
                for (int j = 0; j < len; j++) {
                    char ch = helpText.charAt(j);
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
                }
            } else {
                fbuf.append("0000");
            }
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            String[] items = formFieldHandler.getDropDownItems(style);
            int itemCount = items != null ? items.length : 0;
            // Item list header: FFFF, then the item count as one byte padded to four bytes, then
            // four zero bytes.
            fbuf.append("FFFF");
            fbuf.append(this.padTwoDigits(Integer.toHexString(itemCount)));
            fbuf.append("00");
            fbuf.append("0000");
            for (int k = 0; k < itemCount; k++) {
                String item = items[k];
                // A null item is written as a single space, so it still takes a length and one
                // character.
                if (item == null) {
                    item = " ";
                }
                int itemLen = item.length();
                if (itemLen > 0) {
                    fbuf.append(this.padTwoDigits(Integer.toHexString(itemLen)));
                    fbuf.append(this.padTwoDigits(Integer.toHexString(itemLen >> 8 & 255)));
                    for (int l = 0; l < itemLen; l++) {
                        char ch = item.charAt(l);
                        fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                        fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
                    }
                } else {
                    // An empty item writes a zero length and no characters.
                    fbuf.append("0000");
                }
            }
            Element pEl = this.addParagraphElement(parentEl, para.getAttributes(), false);
            Element xmlEl = pEl.addIFComment("[if gte mso 9]")
                .addElement("xml")
                .addElement(new QName("data", this.namespaces.wordNs));
            xmlEl.addText(fbuf.toString().toUpperCase(), false);
        } catch (Exception e) {
            // empty
        }
    }
    
    private void detectFieldSupport() {
        if (this.attributeModel.getInt(86) > 0) {
            this.hasFieldSupport = true;
        }
        // Unlike field support, which needs a value above zero, zero counts here; only a negative
        // value leaves floatingObject unset.
        if (this.attributeModel.getInt(91) >= 0) {
            this.floatingObject = true;
        }
    }
    
    private void writeFieldSeparator(Element el) {
        Element span = el.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-separator");
        span.add(new CompoundAttribute("style", style));
    }
    
    private void writeFieldStrings(Element el, Paragraph para, long startPos) {
        int size = this.fieldStrings.size();
        long pos = startPos;
        for (int i = 0; i < size; i++) {
            String str = this.fieldStrings.elementAt(i);
            long endPos = pos + str.length();
            Element container = el;
            // Each string gets its own bookmark spans over its range; positions move forward by
            // the string length, so each string covers the range after the one before it.
            if (this.hasBookmarks) {
                container = this.addBookmarkSpans(el, pos, endPos);
            }
            this.writeTextRun(container, para, pos, str);
            pos = endPos;
        }
    }
    
    private void updateBookmarkFlag() {
        if (this.bookmarkSet.size() == 0) {
            // With no bookmark positions left, commentsActive is turned off.
            this.commentsActive = false;
        }
    }
    
    private void writeFieldEnd(Element el) {
        Element span = el.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-end");
        span.add(new CompoundAttribute("style", style));
    }
    
    private void flushPendingFields(Element el, Paragraph para, long charPos) {
        // Comment references are written before the paragraph element is added, and anchors after
        // it.
        this.writeCommentRefs(el, charPos);
        this.addCommentReferences(el, charPos, charPos);
        Element pEl = this.addParagraphElement(el, para.getAttributes(), false);
        this.writeAnnotationAnchors(pEl, charPos);
        int size = this.annotationEnds.size();
        // Pending annotation ends and their ids are moved to the start lists at the same index,
        // keeping the two lists aligned, and then cleared.
        for (int i = 0; i < size; i++) {
            this.annotationStarts.addElement(this.annotationEnds.get(i));
            this.bookmarkIndex.append(this.annotationIds.at(i));
        }
        this.annotationEnds.clear();
        this.annotationIds.clear();
        this.updateBookmarkFlag();
    }
    
    private void writeStyleSheet() {
        int[] activeIds = (int[])this.bodyDoor.getObject(19, 4);
        // A missing or empty active-style list writes no STYLE element and sets noStyles.
        if (activeIds == null || activeIds.length == 0) {
            this.noStyles = true;
            return;
        }
        Element styleEl = this.headElement.addElement("STYLE");
        this.bodyElement = styleEl.addIFComment("");
        String[] catalog = (String[])this.attributeModel.getObject(50, 0);
        int activeCount = activeIds.length;
        int catalogSize = catalog.length;
        for (int i = 0; i < activeCount; i++) {
            // Ids at or beyond the catalog size are ignored when looking for the highest index.
            if (activeIds[i] < catalogSize && this.maxStyleIndex < activeIds[i]) {
                this.maxStyleIndex = activeIds[i];
            }
        }
        // maxStyleIndex is raised by one so that it becomes a count, and index maxStyleIndex fits
        // into renderFlags.
        byte[] renderFlags = new byte[++this.maxStyleIndex];
        // The hash table is sized at about 4/3 of the style count. Example: 30 styles give 40/3+1
        // = 14.
        int tableSize = (this.maxStyleIndex << 2) / 3 + 1;
        this.exportState.elementPool = new IntHashtable2(tableSize);
        IntHashtable2 hashTable = new IntHashtable2(tableSize);
        short[] headingAttrs = null;
        for (int i = 0; i < activeCount; i++) {
            short[] attrs = (short[])this.attributeModel.getObject(50, activeIds[i] + 2);
            // If more than one style has style id 94, the last one wins.
            if (this.formatter.getStyleID(attrs) == 94) {
                headingAttrs = attrs;
            }
        }
        // Styles are written in ascending id order whatever order the active list has; an id in
        // the list twice is written twice.
        for (int i = 0; i < this.maxStyleIndex; i++) {
            for (int j = 0; j < activeCount; j++) {
                if (i == activeIds[j]) {
                    this.writeStyle(i, renderFlags, catalog, hashTable, headingAttrs);
                }
            }
        }
        this.writeListStyles();
    }
    
    private void writeMacroOrCheckbox(Element el) {
        try {
            int depth = this.fieldDepth2;
            if (depth > 0) {
                this.currentField = this.fieldStack.elementAt(depth - 1);
                if (this.currentField.fieldType == 126 && this.currentField.resultTexts.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    int size = this.currentField.resultTexts.size();
                    for (int i = 0; i < size; i++) {
                        sb.append(this.currentField.resultTexts.elementAt(i));
                    }
                    String fieldText = "MACROBUTTON emptymacro " + sb.toString();
                    // No-break spaces are replaced by en spaces in the macro button text.
                    fieldText = fieldText.replace('\u00a0', '\u2002');
                    Element ifEl = el.addIFComment("[if supportFields]");
                    Element pEl = this.addParagraphElement(ifEl, this.currentField.attributeSets.elementAt(0), false);
                    this.writeFieldBegin(pEl);
                    pEl.addText(fieldText);
                } else if (this.currentField.fieldType == 124 && this.currentField.resultTexts.size() > 0) {
                    Element ifEl = el.addIFComment("[if supportFields]");
                    Element pEl = this.addParagraphElement(ifEl, this.currentField.attributeSets.elementAt(0), false);
                    this.writeFieldBegin(pEl);
                    pEl.addText("FORMCHECKBOX");
                    Element checkboxPEl = this.addParagraphElement(el, this.currentField.attributeSets.elementAt(0), false);
                    Element xmlEl = checkboxPEl.addIFComment("[if gte mso 9]")
                        .addElement("xml")
                        .addElement(new QName("data", this.namespaces.wordNs));
                    float fontSize = this.formatter.getFontSize(this.currentField.attributeSets.elementAt(0), this.exportState.charAttributes);
                    if (fontSize > 0.0f) {
                        int sizeBytes = (int)(fontSize * 2.0f);
                        // PresetTables.flagBytes is a shared array that is changed in place. The
                        // size is doubled before being stored in bytes 8 and 9, low byte first,
                        // and stays there for later calls whenever fontSize is not positive.
                        PresetTables.flagBytes[8] = (byte)sizeBytes;
                        PresetTables.flagBytes[9] = (byte)(sizeBytes >>> 8);
                    }
                    String charStr = this.currentField.resultTexts.elementAt(0);
                    // The first result character, 61522 (0xF052), sets byte 14 to 1, the checked
                    // state.
                    if (charStr.charAt(0) == 61522) {
                        PresetTables.flagBytes[14] = 1;
                    } else {
                        PresetTables.flagBytes[14] = 0;
                    }
                    StringBuffer sb = new StringBuffer();
                    int flagLen = PresetTables.flagBytes.length;
                    for (int i = 0; i < flagLen; i++) {
                        // Negative bytes widen to ints with sign extension, so bytes at or above
                        // 0x80 come out as eight hex digits.
                        sb.append(this.padTwoDigits(Integer.toHexString(PresetTables.flagBytes[i])));
                    }
                    xmlEl.addText(sb.toString().toUpperCase(), false);
                }
            }
        } catch (Exception e) {
            // empty
        }
    }
    
    private Element addHyperlinkAnchor(Element container) {
        String fieldInstruction = this.currentField.instruction;
        String href = "#";
        // The bookmark is taken only when \l comes after index 0. Everything after it, with the
        // quotes removed, becomes the fragment; with no bookmark the href is just "#".
        int lPos = fieldInstruction.indexOf("\\l");
        if (lPos > 0) {
            String bookmark = fieldInstruction.substring(lPos + 2).trim();
            if (bookmark.startsWith("\"")) {
                bookmark = bookmark.substring(1);
            }
            if (bookmark.endsWith("\"")) {
                bookmark = bookmark.substring(0, bookmark.length() - 1);
            }
            href = "#" + bookmark;
        }
        Element anchor = container.addElement("a");
        anchor.addAttribute("href", href);
        return anchor;
    }
}
