package emo.fc.export2;

import com.android.a.a.g;

import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.api.text.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.LayoutSettings;
import emo.fc.export.UofConstants;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.CellUtil;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public abstract class AbstractUofWriter {
    protected boolean hasRevisions;
    protected Vector<Long> insertIds;
    protected Vector<Long> deleteIds;
    protected boolean formatPending;
    protected Vector<Long> formatEndOffsets;
    protected Vector<Long> formatStartOffsets;
    private int mIndex;
    private LayoutSettings currentEntry;
    private Vector<LayoutSettings> entryStack;
    private boolean hyperlinkPending;
    private int[] currentRevisionIds;
    private boolean autoColorUnderline;
    private AttributeSet2 currentAttributes;
    private boolean hasBorder;
    private boolean hasShading;
    public String currentFile;
    protected IntHashtable2 intTable;
    public boolean overlapAllowed;
    protected Vector<Long> groupEndOffsets;
    protected Vector<Long> groupStartOffsets;
    private int footnoteMode;
    private int sentenceCount;
    private int currentLevel;
    private int activeRevisionCount;
    private Vector<int[]> revisionRanges;
    private IntArrayList elementWriter;
    private GrowableCharBuffer charBuffer;
    private boolean groupPending;
    private TreeSet<Long> sortedOffsets;
    public Document2 layoutContext;
    public STAttrStyleManager styleManager;
    public Namespace docNamespace;
    public Namespace colorNamespace;
    public int exportMode;
    public AttributeTable attributeStore;

    private void writeRun(Element parent, AttributeSet2 para, long offset, String text) {
        // Pinyin, circled and united characters are written as equation fields, and any open
        // revision range is closed first; plain text goes through the normal run writer.
        if (this.styleManager.getPinYin(para) != null) {
            writeRevisionEnd(parent, offset);
            writePinYin(parent, para, text);
            return;
        }
        int circledStyle = this.styleManager.getCircledCharStyle(para);
        if (circledStyle > 0) {
            writeRevisionEnd(parent, offset);
            writeEquation(parent, para, text, 0);
        } else if (this.styleManager.isUnitedChar(para)) {
            writeRevisionEnd(parent, offset);
            writeEquation(parent, para, text, 1);
        } else {
            writeTextRun(parent, para, offset, text);
        }
    }

    private void writePinYin(Element parent, AttributeSet2 para, String text) {
        TextRun textRun;
        try {
            textRun = this.styleManager.getPinYin(para);
            String pinYinContent = textRun.getTextString();
            int alignment = textRun.getStyleIndex();
            float offset = textRun.getRawSize();
            g txtColor = textRun.getColor(this.attributeStore);
            // When the ruby run has no color of its own, it takes the font color of the base text.
            if (txtColor == null) {
                AttributeSet2 attrs = this.currentAttributes;
                if (attrs != null) {
                    txtColor = this.styleManager.getFontColor(para, attrs);
                } else {
                    txtColor = this.styleManager.getFontColor(para);
                }
            }
            String fontName = textRun.getFontName(this.attributeStore);
            float fontSize = textRun.getSpacing(this.attributeStore);
            // The equation field code overlays the ruby text over the base text; jc is 0 for
            // alignment 0 and alignment + 2 otherwise, hps is twice the ruby font size, and the
            // raise is base font size plus offset minus one, e.g. size 12 and offset 3 give 14.
            StringBuffer code = new StringBuffer().append("EQ \\").append("* jc").append(alignment == 0 ? 0 : alignment + 2).append(" \\* \"").append("Font:").append(fontName).append("\"").append(" \\* hps").append((int) (2.0f * fontSize)).append(" \\o\\ad(\\s\\up ").append((int) ((this.styleManager.getFontSize(para, this.currentAttributes) + offset) - 1.0f)).append("(");
            writeDomainStart(parent, "Eq", false);
            Element fieldCode = addFieldCodeContainer(parent);
            // The field code is written as three sentences: the code head, the ruby text with its
            // own color, and a trailer that closes the overlay around the base text.
            Element lead = fieldCode.addElement(new QName("句_419D", this.docNamespace));
            this.sentenceCount++;
            writeRevisionMark(lead, para);
            addTextElement(lead, code.toString());
            Element ruby = fieldCode.addElement(new QName("句_419D", this.docNamespace));
            this.sentenceCount++;
            SimpleAttributeSet rubyAttrs = new SimpleAttributeSet(para, this.layoutContext);
            this.styleManager.setFontColor(rubyAttrs, txtColor);
            // In mode 2 the color scheme is cleared so the explicit ruby color is the one that
            // applies.
            if (this.exportMode == 2) {
                this.styleManager.setFontColorScheme(rubyAttrs, -1);
            }
            writeRevisionMark(ruby, rubyAttrs);
            addTextElement(ruby, pinYinContent);
            String trailer = ")," + text + ")";
            Element tail = fieldCode.addElement(new QName("句_419D", this.docNamespace));
            this.sentenceCount++;
            writeRevisionMark(tail, para);
            addTextElement(tail, trailer);
            addFieldEnd(parent);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    // Writes the code of the innermost open field, or its hyperlink when one is pending.
    private void writeTopFieldCode(Element parent, Paragraph para, long offset) {
        int depth = this.mIndex;
        // mIndex counts the open fields; the innermost one sits at mIndex - 1 and becomes
        // currentEntry.
        if (depth > 0) {
            Vector<LayoutSettings> stack = this.entryStack;
            depth--;
            if (CellUtil.hasFieldCode((this.currentEntry = stack.elementAt(depth)).fieldType)) {
                String code = normalizeFieldCode(this.currentEntry.fieldCode);
                if (code.length() > 0) {
                    // The code is written so that it ends at offset, so its start is moved back by
                    // the code length.
                    writeRun(parent, (AttributeSet2) para, offset - code.length(), code);
                }
            } else if (this.hyperlinkPending && this.currentEntry.fieldType == 66) {
                writeHyperlink();
            }
        }
    }

    private void writeText(Element parent, String text) {
        QName name;
        boolean autoColorHit = false;
        int len = text.length();
        int spaceRun = 0;
        int idx = 0;
        while (idx < len) {
            char ch = text.charAt(idx);
            // A trailing paragraph mark is not written as text
            if (this.hasBorder && idx == len - 1 && (ch == '\n' || ch == '\r' || ch == '\f')) {
                if (this.exportMode == 2 && this.hasShading && this.autoColorUnderline) {
                    autoColorHit = true;
                }
                break;
            }
            // Character 7 is dropped without output.
            if (ch != 7) {
                // Spaces are counted and written as one space element when a different character
                // follows or the text ends.
                if (ch == ' ') {
                    flushNumbering(parent);
                    spaceRun++;
                } else if (ch == '\t') {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushNumbering(parent);
                    }
                    name = new QName("制表符_415E", this.docNamespace);
                    parent.addElement(name);
                } else if (ch == 11) {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushNumbering(parent);
                    }
                    name = new QName("换行符_415F", this.docNamespace);
                    parent.addElement(name);
                } else if (ch == 14) {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushNumbering(parent);
                    }
                    name = new QName("分栏符_4160", this.docNamespace);
                    parent.addElement(name);
                } else if (ch == 15) {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushNumbering(parent);
                    }
                    name = new QName("分页符_4163", this.docNamespace);
                    parent.addElement(name);
                } else if (ch < ' ' && ch >= 0) {
                    name = new QName("转义序列_4250", this.docNamespace);
                    Element esc = parent.addElement(name);
                    esc.addAttribute("值_4251", Integer.toString(ch));
                } else {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    }
                    this.charBuffer.append(ch);
                }
            }
            idx++;
        }
        // A trailing space run is flushed here; otherwise pending numbering is flushed so the text
        // ends in a consistent state.
        if (spaceRun > 0) {
            addSpaceElement(parent, spaceRun);
        } else {
            flushNumbering(parent);
        }
        // After the range closes, its file name and revision ids are cleared so the next range
        // starts fresh.
        if (autoColorHit) {
            writeRangeEnd(parent, true, this.currentFile);
            this.autoColorUnderline = false;
            this.currentFile = null;
            this.currentRevisionIds = null;
        }
    }

    // Splits the text at every marked offset inside it and writes each piece.
    private void writeTextWithMarks(Element parent, String text, long start) {
        long end = text.length() + start;
        // The set is shared across calls, so it must be cleared before collecting this text's
        // marks.
        this.sortedOffsets.clear();
        int total = 0;
        if (this.hasRevisions) {
            int size = this.deleteIds.size();
            for (int i = 0; i < size; i++) {
                long mark = this.deleteIds.get(i).longValue();
                // Only marks strictly inside (start, end) split the text; a mark at either edge
                // would give an empty piece.
                if (mark > start && mark < end && !this.sortedOffsets.contains(mark)) {
                    this.sortedOffsets.add(mark);
                    total++;
                }
            }
            int size2 = this.insertIds.size();
            for (int i2 = 0; i2 < size2; i2++) {
                long mark2 = this.insertIds.get(i2).longValue();
                if (mark2 > start && mark2 < end && !this.sortedOffsets.contains(mark2)) {
                    this.sortedOffsets.add(mark2);
                    total++;
                }
            }
        }
        if (this.groupPending) {
            int size3 = this.groupStartOffsets.size();
            for (int i3 = 0; i3 < size3; i3++) {
                long mark3 = this.groupStartOffsets.get(i3).longValue();
                if (mark3 > start && mark3 < end && !this.sortedOffsets.contains(mark3)) {
                    this.sortedOffsets.add(mark3);
                    total++;
                }
            }
            int size4 = this.groupEndOffsets.size();
            for (int i4 = 0; i4 < size4; i4++) {
                long mark4 = this.groupEndOffsets.get(i4).longValue();
                if (mark4 > start && mark4 < end && !this.sortedOffsets.contains(mark4)) {
                    this.sortedOffsets.add(mark4);
                    total++;
                }
            }
        }
        if (this.formatPending) {
            int size5 = this.formatStartOffsets.size();
            for (int i5 = 0; i5 < size5; i5++) {
                long mark5 = this.formatStartOffsets.get(i5).longValue();
                if (mark5 > start && mark5 < end && !this.sortedOffsets.contains(mark5)) {
                    this.sortedOffsets.add(mark5);
                    total++;
                }
            }
            int size6 = this.formatEndOffsets.size();
            for (int i6 = 0; i6 < size6; i6++) {
                long mark6 = this.formatEndOffsets.get(i6).longValue();
                if (mark6 > start && mark6 < end && !this.sortedOffsets.contains(mark6)) {
                    this.sortedOffsets.add(mark6);
                    total++;
                }
            }
        }
        // With no inner marks the whole text is written as one piece, except in mode 2 with
        // overlap allowed, where nothing is written.
        if (total <= 0) {
            if (this.exportMode == 2 && this.overlapAllowed) {
                return;
            }
            writeRevisionEnd(parent, start);
            writeText(parent, text);
            return;
        }
        // Border handling is switched off while the inner pieces are written so only the final
        // piece can drop a trailing paragraph mark; the flag is restored before that last piece.
        boolean span = this.hasBorder;
        this.hasBorder = false;
        Long[] longs = this.sortedOffsets.toArray(new Long[total]);
        int nextIdx = 0;
        int ti = 0;
        while (ti < total) {
            // Each segment runs from the previous mark to this one, e.g. start 100, marks {103,
            // 107} and text length 10 give pieces of 3, 4 and 3 chars.
            int segLen = (int) (longs[ti] - start);
            writeRevisionEnd(parent, start);
            int nextMark = nextIdx + segLen;
            writeText(parent, text.substring(nextIdx, nextMark));
            start += segLen;
            ti++;
            nextIdx = nextMark;
        }
        this.hasBorder = span;
        writeRevisionEnd(parent, start);
        text = text.substring(nextIdx);
        writeText(parent, text);
    }

    private void writeNoteRuns(Element parent, String text, long start, AttributeSet2 parentParaAttrs, boolean isFootNote) {
        int textLen = text.length();
        // Only mode 0 replaces a note reference with the full footnote or endnote body; other
        // modes write just the reference text or symbol.
        boolean mergeRuns = this.footnoteMode == 0;
        int textAttr = this.styleManager.getNoteTextType(parentParaAttrs);
        int idx = CellUtil.getNoteRunLength(this.layoutContext, textAttr, start, textLen, isFootNote);
        // Stops when the note run length is zero, negative or larger than what remains, so a bad
        // length cannot read past the text.
        while (textLen > 0 && idx > 0 && idx <= textLen) {
            long runLen = idx;
            String sub = this.layoutContext.getTextString(start, runLen);
            writeRevisionEnd(parent, start);
            if (mergeRuns) {
                Paragraph bodyPara;
                if (isFootNote) {
                    bodyPara = this.layoutContext.getFootNote(start);
                } else {
                    bodyPara = this.layoutContext.getEndNote(start);
                }
                if (bodyPara != null) {
                    Element refElem;
                    int resType;
                    if (isFootNote) {
                        refElem = parent.addElement(new QName("脚注_4159", this.docNamespace));
                        resType = 3;
                    } else {
                        refElem = parent.addElement(new QName("尾注_415A", this.docNamespace));
                        resType = 4;
                    }
                    exportComposeElement(refElem, (ComposeElement) bodyPara, resType, null);
                    // Text type 1 has no visible citation text, so the citation attribute is left
                    // off and a bare citation symbol stands in for it.
                    if (textAttr != 1) {
                        refElem.addAttribute("引文体_4157", sub);
                    }
                } else if (textAttr != 1) {
                    writeTextWithMarks(parent, sub, start);
                } else {
                    parent.addElement(new QName("引文符号_4164", this.docNamespace));
                }
            } else if (textAttr != 1) {
                writeTextWithMarks(parent, sub, start);
            } else {
                parent.addElement(new QName("引文符号_4164", this.docNamespace));
            }
            start += runLen;
            textLen -= idx;
            idx = CellUtil.getNoteRunLength(this.layoutContext, textAttr, start, textLen, isFootNote);
        }
    }

    private void writeRangeStart(Element parent, String handle, String skName, String title) {
        Element rs = wrapInSentence(parent).addElement(new QName("区域开始_4165", this.docNamespace));
        rs.addAttribute("标识符_4100", handle);
        if (skName != null) {
            rs.addAttribute("名称_4166", skName);
        }
        rs.addAttribute("类型_413B", title);
    }

    private void writeDomainStart(Element element, String type, boolean locked) {
        Element domainStart = element.addElement(new QName("域开始_419E", this.docNamespace));
        domainStart.addAttribute("类型_416E", type);
        String[] values = UofConstants.BOOLEAN_VALUES;
        domainStart.addAttribute("是否锁定_416F", locked ? values[1] : values[0]);
    }

    private void writeRangeEnd(Element parent, boolean flag, String type) {
        if (flag) {
            addLinkForRange(this.currentRevisionIds);
        }
        wrapInSentence(parent).addElement(new QName("区域结束_4167", this.docNamespace))
                .addAttribute("标识符引用_4168", type);
    }

    // Closes open revisions missing from revArray and opens the new insert/delete ones.
    private void writeRevisions(Element el, int[] revArray) {
        int revCount = this.styleManager.getRevisionCount(revArray);
        IntArrayList keepIndices = new IntArrayList();
        int stackSize = this.activeRevisionCount;
        if (stackSize > 0) {
            // Walks the open revisions from newest to oldest so removing index si does not shift
            // the ones still to visit.
            int si = stackSize - 1;
            while (true) {
                if (si < 0) {
                    break;
                }
                int[] stored = this.revisionRanges.get(si);
                int ei = revCount - 1;
                boolean kept = false;
                while (true) {
                    if (ei >= 0) {
                        // An open revision is kept when any four-int group in revArray matches it;
                        // the matched group index is remembered so it is not opened again.
                        if (matchesQuadAt(stored, revArray, ei)) {
                            keepIndices.add(ei);
                            kept = true;
                            break;
                        }
                        ei--;
                    } else {
                        break;
                    }
                }
                if (!kept) {
                    // A revision no longer present is closed, and its saved level is taken from
                    // the writer list at the same index so both lists stay aligned with
                    // revisionRanges.
                    int p = this.elementWriter.take(si);
                    addRevisionEnd(el, p);
                    this.revisionRanges.removeElementAt(si);
                    this.activeRevisionCount--;
                }
                si--;
            }
        }
        for (int ri = revCount - 1; ri >= 0; ri--) {
            if (!keepIndices.contains(ri)) {
                int typeCode = this.styleManager.getRevisionType(revArray, ri);
                // Only revision types 1 and 2 open a new range; other types are skipped here.
                if (typeCode == 2 || typeCode == 1) {
                    // Each revision takes four ints in revArray, so revision ri starts at slot ri
                    // * 4, e.g. ri 2 starts at slot 8.
                    int startSlot = ri * 4;
                    int xh = revArray[startSlot];
                    String timestamp = CellUtil.formatRevisionTime(this.styleManager.getRevisionTime(revArray, ri));
                    writeRevisionStart(el, xh, timestamp, typeCode);
                    this.elementWriter.add(this.currentLevel);
                    // A copy of the four ints is stored so a later call can compare against it.
                    int[] entry = {revArray[startSlot], revArray[startSlot + 1], revArray[startSlot + 2], revArray[startSlot + 3]};
                    this.revisionRanges.add(entry);
                    this.activeRevisionCount++;
                }
            }
        }
    }
}
