package emo.fc.d.charfmt;

import com.android.a.a.g;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.CellUtil;
import emo.i.build.DataStream;
import emo.resource.label.MiscLabels;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.AttributeTextBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class FieldConverter {
    private TextSegment currentEntry;
    public TextProps fieldState;
    public emo.fc.doc.model.FrameProps pendingRun; // choice: the pending frame (BorderPool hands it to CellUtil.buildFrameAttrs/applyParagraphLayout)
    /** Frame properties that BorderPool takes over as its current frame when a header starts. */
    public emo.fc.doc.model.FrameProps textStyle; // choice: typed as the frame, as BorderPool.currentStyle is
    public boolean pendingBreak;
    public boolean lastBreak;
    public int startOffset;
    public int endOffset;
    public int runLength;
    public SimpleAttributeSet attributes;
    public Vector<RunBuilder> runs;
    protected int mode;
    private int offset;
    private int listIndex;
    private long position;
    private RunBuilder currentRun;
    private SheetOptions currentField;
    private boolean initialized;
    private DataStream reader;
    BorderPool context;

    public FieldConverter(BorderPool context) {
        this.attributes = new SimpleAttributeSet(DefaultAttrs.DEFAULT_ATTRS);
        this.runs = new Vector<>(7);
        this.context = context;
    }

    // choice: at a field mark (0x13/0x14/0x15, not emitted by RunBuilder) the same tables as RunBuilder.shiftRanges/shiftBookmarks move: the bookmarks (hasBookmarks, bookmarkCount, bookmarkStarts/annotationEnds with bookmarkHasName/bookmarkHasEnd, annotationKinds the story kind) in every story, the main-text comment ranges (flagEnabled, blockStarts/blockEnds with their valid flags) in story 0; currentHeight is the story's first CP in the document CP space (MS-DOC: main, footnote, header, comment, endnote, text box stories in turn), the base BorderPool sets before each story's pass and advances by runLength after each layoutRuns
    private void updateBookmarkEnds() {
        if (this.context.hasBookmarks) {
            int pos = this.context.currentHeight + this.runLength;
            for (int i = 0; i < this.context.bookmarkCount; ++i) {
                if (!this.context.bookmarkHasName[i] && pos == this.context.bookmarkStarts[i]) {
                    this.context.annotationKinds[i] = this.mode;
                    this.context.bookmarkHasName[i] = true;
                    this.context.bookmarkStarts[i] = this.position;
                }
                if (this.context.bookmarkHasEnd[i] || pos != this.context.annotationEnds[i]) continue;
                this.context.bookmarkHasEnd[i] = true;
                this.context.annotationEnds[i] = this.position;
            }
        }
        if (this.context.secondaryEnabled) {
            int pos = this.context.currentHeight + this.runLength;
            for (int i = 0; i < this.context.secondary.itemCount; ++i) {
                if (!this.context.secondary.startDone[i] && pos == this.context.secondary.startPos[i]) {
                    this.context.secondary.startDone[i] = true;
                    this.context.secondary.startPos[i] = this.position;
                }
                if (this.context.secondary.endDone[i] || pos != this.context.secondary.endPos[i]) continue;
                this.context.secondary.endDone[i] = true;
                this.context.secondary.endPos[i] = this.position;
            }
        }
    }

    private void updateBookmarkRanges() {
        int pos = this.context.currentHeight + this.runLength;
        int length = this.context.blockStarts.length;
        for (int i = 0; i < length; ++i) {
            if (!this.context.blockStartValid[i] && pos == this.context.blockStarts[i]) {
                this.context.blockStarts[i] = this.position;
                this.context.blockStartValid[i] = true;
            }
            if (this.context.blockEndValid[i] || pos != this.context.blockEnds[i]) continue;
            this.context.blockEnds[i] = this.position - 1L;
            this.context.blockEndValid[i] = true;
        }
    }

    private void insertPendingShapes() {
        this.context.pendingShapesFlag = false;
        if (this.context.pendingShapes == null) {
            return;
        }
        int size = this.context.pendingShapes.size();
        for (int i = 0; i < size; ++i) {
            EditableObject shape = this.context.pendingShapes.removeFirst();
            if (shape == null) continue;
            int shapeId = shape.getShapeId();
            if (shapeId <= -1) continue;
            RunBuilder run = context.newTextRun();
            if (currentRun.model != null) {
                run.model = currentRun.model.copy();
            }
            this.context.alignModel.setAutoshape(run.model, shapeId);
            run.text = new char[]{'\b'};
            run.textLength = 1;
            this.runs.add(this.listIndex++, run);
            int positionId = this.context.cpConverter.allocate(this.position, true);
            shape.setPositionID(positionId);
            int objectType = shape.getObjectType();
            if (objectType == 22 || objectType == 21) {
                ShapeUtil.setPositionRecursive(shape, positionId);
            }
            this.position += 1L;
        }
        this.context.pendingShapes.clear();
    }

    private void pushRevision() {
        if (this.context.revisions == null) {
            this.context.revisions = new ArrayList();
        }
        if (AttributeTextBuilder.hasAttribute(currentRun.model, 16042)) {
            this.context.revisions.add(this.context.alignModel.getRevision(currentRun.model));
        } else {
            this.context.revisions.add(null);
        }
    }

    private void popRevision() {
        int size = this.context.revisions != null ? this.context.revisions.size() : 0;
        if (size > 0) {
            this.context.alignModel.setRevision(currentRun.model, (int[])this.context.revisions.get(size - 1));
        }
    }

    private void captureFieldState() {
        if (this.context.fieldDepth > 0 && (this.currentField = (SheetOptions)this.context.pendingObjects.elementAt(this.context.fieldDepth - 1)).index == 20 && (this.currentField.startCol == 2 || this.currentField.startCol == 95 || this.currentField.startCol == 58 || this.currentField.startCol == 87)) {
            if (this.currentField.startCol == 58 || this.currentField.startCol == 87) {
                currentRun.shapePending = true;
            }
            currentRun.pendingType = this.currentField.startCol;
            currentRun.lineOffset = this.currentField.level;
        }
    }

    private RunBuilder appendText(String text) {
        RunBuilder run = ((this.currentField.shapes.size() > 0 ? (RunBuilder)this.currentField.shapes.elementAt(0) : currentRun)).copy();
        run.text = text.toCharArray();
        run.textLength = text.length();
        run.byteCount = run.textLength;
        this.runs.add(this.listIndex++, run);
        this.position += (long)run.textLength;
        return run;
    }

    private void handleFieldBoundary(int kind) {
        if (kind == 0) {
            this.currentEntry = new TextSegment();
            this.currentEntry.setAuxFlag(false);
            this.currentEntry.setLowFlags(this.currentField.startRow);
            this.context.attrList.add(this.currentEntry);
            this.context.attrMap.put(this.currentEntry, this.currentField); // choice: the field stacks of the story are the four lists beginBlock makes or clears with the story's PlcFld (pendingObjects the open fields, attrList the open segments, attrMap segment -> field) and attrs the outermost segments, which beginBlock keeps across stories and sortAndLinkElements links into the document
            this.currentEntry.setIndex(this.context.segmentCounter);
            this.context.anchor.setValue(64, this.context.segmentCounter++, this.currentEntry);
            this.currentEntry.setStartPosition(this.context.cpConverter.allocate(this.currentField.createdTime, true));
            if (this.context.attrList.size() == 1) {
                this.context.attrs.addElement(this.currentEntry);
            } else {
                this.linkNestedEntry();
            }
        } else if (kind == 1) {
            this.currentEntry = peekEntry();
            if (this.currentEntry != null) {
                this.currentEntry.setBodyPosition(this.context.cpConverter.allocate(1L + this.currentField.modifiedTime, false));
            }
        } else if (kind == 2) {
            this.currentEntry = peekEntry();
            if (this.currentEntry != null) {
                this.currentEntry.setSpanFlag(this.currentField.locked);
                this.currentEntry.setEndPosition(this.context.cpConverter.allocate(1L + this.currentField.accessTime, false));
            }
        }
    }

    private void markHyperlinkRun(RunBuilder run) {
        if (this.context.currentLink != null && this.context.alignModel.getAutoshape(run.model) == -2 && this.context.alignModel.getParaSpecialType(this.attributes) != -48) {
            AttributeTextBuilder.setAttribute(run.model, 32728, this.context.hyperlinkCounter - 1);
        }
    }

    private void setFieldRunFlags(RunBuilder run, int kind) {
        this.context.alignModel.setIsField(run.model, true);
        if (kind == 0 || this.hasOuterFormField()) {
            this.context.alignModel.setFieldHidden(run.model, true);
        }
    }

    private void appendFieldRun(RunBuilder run, int kind, char[] chars) {
        this.setFieldRunFlags(run, kind);
        run.text = chars;
        run.textLength = chars.length;
        run.byteCount = run.textLength;
        this.runs.add(this.listIndex++, run);
        this.markHyperlinkRun(run);
        this.position += (long)run.textLength;
    }

    private void appendInstructionText(String text, int offset) {
        try {
            int open = text.indexOf("(");
            if (open >= 0) {
                text = text.substring(open + 1);
                offset += open + 1;
            }
            int close = text.lastIndexOf(")");
            if (close > 0) {
                text = text.substring(0, close);
            }
            if (text.length() < 1) {
                return;
            }
            RunBuilder run = this.appendText(text);
            int size = this.currentField.shapes.size();
            int runStart = 0;
            int i = 0;
            while (i < size) {
                RunBuilder source = (RunBuilder)this.currentField.shapes.elementAt(i);
                if (offset >= runStart && offset < runStart + source.textLength) {
                    run.model = source.model;
                    break;
                }
                runStart += source.textLength;
                ++i;
            }
            if (this.isWithinFieldResult()) {
                this.context.alignModel.setIsField(run.model, true);
            }
            this.markHyperlinkRun(run);
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void appendCheckboxRun(String text, boolean checked, int size) {
        this.currentField.modifiedTime = this.position;
        this.currentField.index = 20;
        this.handleFieldBoundary(1);
        RunBuilder first = this.currentRun.copy();
        this.setFieldRunFlags(first, 0);
        first.text = DocFormatConstants.verticalBar;
        first.textLength = 1;
        first.byteCount = 1;
        this.runs.add(this.listIndex++, first);
        this.markHyperlinkRun(first);
        RunBuilder second = this.currentRun.copy();
        this.setFieldRunFlags(second, 1);
        if (checked) {
            second.text = text.toCharArray();
            this.context.alignModel.setReplaceFontName(second.model, "Wingdings 2");
            if (size != -1) {
                this.context.alignModel.setFontSize(second.model, size);
            }
        } else {
            second.text = DocFormatConstants.space;
            this.context.alignModel.setHidden(second.model, true);
        }
        second.textLength = 1;
        second.byteCount = 1;
        this.runs.add(this.listIndex++, second);
        this.markHyperlinkRun(second);
        this.position += 2L;
    }

    private boolean shouldProcessField(SheetOptions field) {
        switch (field.startRow) {
            case 62: 
            case 69: 
            case 107: {
                return false;
            }
            case 66: {
                if (!this.context.nestedFlag) return false;
                return true;
            }
        }
        return true;
    }

    private char[] stripFieldChars(char[] chars) {
        int length = chars.length;
        if (length < 1) {
            return chars;
        }
        GrowableCharBuffer buffer = new GrowableCharBuffer(length);
        int i = 0;
        while (i < length) {
            char c = chars[i];
            if (c != '\u0001') {
                buffer.append(c);
            }
            ++i;
        }
        return buffer.toCharArray();
    }

    private String readDataString(int index) {
        try {
            int limit = this.reader.readVersion();
            if (index >= limit) {
                return null;
            }
            this.reader.setFlags(index);
            int length = this.reader.readUnsignedByte();
            if (length > limit) {
                return null;
            }
            if ((length -= 69) > 0 && index + 69 <= limit) {
                this.reader.setFlags(index + 69);
                FileLink link = this.readHyperlinkInfo(0, length, this.reader);
                if (link != null) {
                    return link.getPath();
                }
                return null;
            }
        }
        catch (Exception exception) {
            // unreadable link data yields no path
        }
        return null;
    }

    private void splitRunsAtStarts(int index) {
        int rowIndex = this.context.rowIndex;
        if (rowIndex >= this.context.secondary.rowCount) {
            return;
        }
        int i = 0;
        while (i < this.runs.size()) {
            this.currentRun = this.runs.elementAt(i);
            int pos = (int)this.context.secondary.rowBreaks[rowIndex];
            if (pos >= index && pos < index + this.currentRun.textLength) {
                ++rowIndex;
                if (pos > index) {
                    RunBuilder split = this.currentRun.copy();
                    int inner = pos - index;
                    split.start = this.currentRun.start + (this.currentRun.singleByte ? inner : inner * 2);
                    split.textLength = this.currentRun.textLength - inner;
                    split.byteCount = this.currentRun.byteCount - inner;
                    this.runs.add(++i, split);
                    this.currentRun.textLength = inner;
                    this.currentRun.end = split.start;
                    this.currentRun.byteCount = inner;
                    index += inner;
                }
                if (rowIndex >= this.context.secondary.rowCount) break;
                continue;
            }
            index += this.currentRun.textLength;
            ++i;
        }
    }

    private void splitRunsAtEnds(int index) {
        int colIndex = this.context.colIndex;
        if (colIndex >= this.context.secondary.colCount) {
            return;
        }
        int i = 0;
        while (i < this.runs.size()) {
            this.currentRun = this.runs.elementAt(i);
            int pos = (int)this.context.secondary.colBreaks[colIndex];
            if (pos >= index && pos < index + this.currentRun.textLength) {
                ++colIndex;
                if (pos > index) {
                    RunBuilder split = this.currentRun.copy();
                    int inner = pos - index;
                    split.start = this.currentRun.start + (this.currentRun.singleByte ? inner : inner * 2);
                    split.textLength = this.currentRun.textLength - inner;
                    split.byteCount = this.currentRun.byteCount - inner;
                    this.runs.add(++i, split);
                    this.currentRun.textLength = inner;
                    this.currentRun.end = split.start;
                    this.currentRun.byteCount = inner;
                    index += inner;
                }
                if (colIndex >= this.context.secondary.colCount) break;
                continue;
            }
            index += this.currentRun.textLength;
            ++i;
        }
    }

    private boolean acceptRun() {
        if (this.currentRun.textLength == 0) {
            return false;
        }
        if (this.context.fieldDepth > 0) {
            this.currentField = this.context.pendingObjects.elementAt(this.context.fieldDepth - 1);
            if (this.currentField.visible && this.shouldProcessField(this.currentField)) {
                if (this.currentField.index == 19) {
                    this.setFieldRunFlags(this.currentRun, 0);
                    if (this.currentField.startRow == 66 || this.currentField.startRow == 71 || this.currentField.startRow == 73 || this.currentField.startRow == 70) {
                        this.currentRun.text = this.stripFieldChars(this.currentRun.text);
                        this.currentRun.textLength = this.currentRun.text.length;
                        if (this.currentRun.textLength < 1) return false;
                    }
                    if (this.currentField.startRow == 86) {
                        this.currentField.title = this.currentField.title.concat(new String(this.currentRun.text));
                    } else if (this.currentField.startRow == 131 || this.currentField.startRow == 132 || this.currentField.startRow == 133 || this.currentField.startRow == 134) {
                        this.currentField.shapes.addElement(this.currentRun);
                        if (this.currentRun.byteCount == 1 && this.currentRun.text[0] == '\u0001') {
                            this.currentField.zoom = this.currentRun.objectIndex;
                            return false;
                        }
                    }
                } else {
                    this.setFieldRunFlags(this.currentRun, 1);
                    if (this.context.nestedFlag && (this.currentField.startRow == 66 || this.currentField.startRow == 71 || this.currentField.startRow == 73)) {
                        int styleId;
                        short[] style;
                        if (AttributeTextBuilder.hasAttribute(this.currentRun.model, -307, this.context.document) && (style = this.context.alignModel.getStyle(styleId = this.context.alignModel.getBasedStyle(this.currentRun.model))) != null && this.context.alignModel.getStyleID(style) == 85) {
                            this.currentRun.model.removeAttr(-307);
                        }
                    } else if (this.currentField.startRow == 132 || this.currentField.startRow == 133) {
                        return false;
                    }
                }
            } else {
                if (this.currentField.index == 19) {
                    if (this.currentField.visible && !this.shouldProcessField(this.currentField)) {
                        this.currentField.title = this.currentField.title.concat(new String(this.currentRun.text));
                        this.currentField.shapes.addElement(this.currentRun);
                        if (this.currentField.startRow == 66) {
                            for (int i = 0; i < this.currentRun.textLength; ++i) {
                                if (this.currentRun.text[i] != '\u0001') continue;
                                this.currentField.zoom = this.currentRun.objectIndex;
                            }
                        }
                    } else if (this.currentField.startCol == 57) {
                        this.currentField.title = this.currentField.title.concat(new String(this.currentRun.text));
                        this.currentField.shapes.addElement(this.currentRun);
                    }
                    return false;
                }
                if (this.currentField.index == 20 && (this.currentField.startRow == 107 || this.currentField.startRow == 62 || this.currentField.grouped)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void addTabLeader() {
        try {
            if (this.context.fieldDepth > 0) {
                int leader = 1;
                if ((this.currentField = this.context.pendingObjects.elementAt(this.context.fieldDepth - 1)).startRow == 86) {
                    short[] tabset = this.context.alignModel.getTabset(this.attributes);
                    if (tabset != null) {
                        int size = AttributeUtils.countAttrs(tabset);
                        float maxPos = -1.0f;
                        for (int i = 0; i < size; ++i) {
                            float pos = AttributeUtils.getFloatAttr(tabset, i);
                            if (!(pos > maxPos)) continue;
                            leader = AttributeTextBuilder.getHighByteAttr(tabset, i);
                            maxPos = pos;
                        }
                    }
                    if (leader == 0) {
                        return;
                    }
                    String leaderStr = this.currentField.title.endsWith(" ") ? "\\l \"" : " \\l \"";
                    leaderStr = leaderStr + String.valueOf(leader) + "\"";
                    RunBuilder run = this.appendText(leaderStr);
                    this.setFieldRunFlags(run, 0);
                }
            }
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private boolean beginField() {
        ++this.context.fieldDepth;
        this.currentField = new SheetOptions();
        this.currentField.startCol = this.context.backupBytes.elementAt(this.context.lineIndex).byteValue();
        this.currentField.index = 19;
        this.currentField.createdTime = this.position;
        this.context.pendingObjects.addElement(this.currentField);
        int code = -1;
        if (this.currentField.startCol == 33 && this.mode == 3 && (this.position & 0xffffffffL) == this.context.pendingPos) {
            this.context.pendingPos = -1;
        } else {
            code = CellUtil.mapFieldIdToCode(this.currentField.startCol);
        }
        if (code != -1) {
            this.currentField.startRow = code;
            this.currentField.visible = true;
        }
        if (this.currentField.visible && this.shouldProcessField(this.currentField)) {
            this.handleFieldBoundary(0);
            if (this.currentField.startRow == 86) {
                this.context.nestedFlag = true;
                ++this.context.nestedCount;
            }
            return true;
        }
        return false;
    }

    private boolean hasOuterFormField() {
        if (this.context.fieldDepth > 1) {
            int last = this.context.fieldDepth - 1;
            for (int i = 0; i < last; ++i) {
                SheetOptions field = this.context.pendingObjects.elementAt(i);
                if (field.index != 19 || field.startRow != 131 && field.startRow != 60) continue;
                return true;
            }
        }
        return false;
    }

    private boolean isWithinFieldResult() {
        if (this.context.fieldDepth > 0) {
            int last = this.context.pendingObjects.size() - 1;
            for (int i = 0; i < last; ++i) {
                SheetOptions field = this.context.pendingObjects.elementAt(i);
                if (field.index == 19) {
                    return false;
                }
                if (field.index != 20 || !field.visible || !this.shouldProcessField(field)) continue;
                return true;
            }
        }
        return false;
    }

    private boolean beginFieldResult() {
        if (this.context.fieldDepth > 0) {
            this.currentField = this.context.pendingObjects.elementAt(this.context.fieldDepth - 1);
            this.currentField.index = 20;
            this.currentField.modifiedTime = this.position;
            this.currentField.level = this.currentRun.objectIndex;
            if (this.currentField.visible && this.shouldProcessField(this.currentField)) {
                this.handleFieldBoundary(1);
                return true;
            }
            if (!this.context.nestedFlag && this.currentField.startRow == 66) {
                this.parseHyperlinkField();
            }
        }
        return false;
    }

    private boolean endField() {
        if (this.context.fieldDepth > 0) {
            this.currentField = this.context.pendingObjects.elementAt(--this.context.fieldDepth);
            byte code = this.context.backupBytes.elementAt(this.context.lineIndex).byteValue();
            this.currentField.locked = (byte)(code >> 4 & 1) == 1;
            if (this.currentField.visible) {
                if (this.shouldProcessField(this.currentField)) {
                    // choice: isBoundaryCode read as isNumberedFieldType, as the twin close in html WriterParser (132/133 branches)
                    if (this.currentField.index == 19 && !CellUtil.isNumberedFieldType(this.currentField.startRow)) {
                        if (this.currentField.startRow == 132) {
                            this.parseCheckBoxField();
                        } else if (this.currentField.startRow == 133) {
                            this.parseDropDownField();
                        } else {
                            this.appendCheckboxRun(null, false, 10);
                        }
                    } else if ((this.currentField.startRow == 55 || this.currentField.startRow == 98) && this.currentField.index == 20 && this.position == 1L + this.currentField.modifiedTime) {
                        RunBuilder run = this.currentRun.copy();
                        this.setFieldRunFlags(run, 1);
                        run.text = DocFormatConstants.space;
                        run.textLength = 1;
                        run.byteCount = 1;
                        this.runs.add(this.listIndex++, run);
                        this.position += 1L;
                        this.markHyperlinkRun(run);
                    }
                    this.currentField.accessTime = this.position;
                    this.handleFieldBoundary(2);
                    if (this.currentField.startRow == 86) {
                        --this.context.nestedCount;
                        if (this.context.nestedCount <= 0) {
                            this.context.nestedFlag = false;
                        }
                    } else if (this.currentField.startRow == 131) {
                        this.parseTextFormField();
                    } else if (this.currentField.startRow == 134) {
                        this.parseAddinData();
                    }
                    this.popEntry();
                    this.popField();
                    return true;
                }
                if (this.currentField.startRow == 62) {
                    this.dispatchField();
                } else if (this.currentField.startRow == 69) {
                    this.parseOleLink();
                } else if (this.currentField.startRow == 107) {
                    this.parseMacroButton();
                } else if (!this.context.nestedFlag && this.currentField.startRow == 66) {
                    this.removeHyperlink();
                }
            } else if (this.currentField.startCol == 57) {
                this.parseSymbolField();
            }
            this.popField();
        }
        return false;
    }

    private void linkNestedEntry() {
        if (this.context.attrList.size() > 1) {
            int size = this.context.attrList.size();
            TextSegment parent = this.context.attrList.elementAt(size - 2);
            SheetOptions parentField = this.context.attrMap.get(parent);
            if (parent != null && parentField != null && this.currentField.createdTime > parentField.createdTime && parentField.accessTime == -1L) {
                TextSegment sibling;
                if (parent.getFirstChild(this.context.document) != null) {
                    for (sibling = parent.getFirstChild(this.context.document); sibling.getNext(this.context.document) != null; sibling = sibling.getNext(this.context.document)) {
                    }
                    sibling.setNext(this.currentEntry);
                    this.currentEntry.setPrev(sibling);
                } else {
                    parent.setFirstChild(this.currentEntry);
                    this.currentEntry.setParent(parent);
                }
            }
        }
    }

    private void popEntry() {
        int size = this.context.attrList.size();
        if (size > 0) {
            this.context.attrList.removeElementAt(size - 1);
        }
    }

    private void popField() {
        this.context.pendingObjects.removeElementAt(this.context.fieldDepth);
        this.currentField = this.context.fieldDepth > 0 ? this.context.pendingObjects.elementAt(this.context.fieldDepth - 1) : null;
    }

    private TextSegment peekEntry() {
        int size = this.context.attrList.size();
        if (size > 0) {
            return this.context.attrList.elementAt(size - 1);
        }
        return null;
    }

    private void dispatchField() {
        if (this.currentField.title.trim().toUpperCase().startsWith("EQ \\*")) {
            this.parseEquationField();
        } else {
            this.parseEquationArgs();
        }
    }

    private void parseEquationField() {
        try {
            String str = this.currentField.title;
            int alignCode = 1;
            float pointSize = 10.0f;
            String fontName = "";
            int jcIdx = str.indexOf("jc");
            if (jcIdx > 0) {
                str = str.substring(jcIdx + "jc".length());
                jcIdx = str.indexOf(" ");
                if (jcIdx > 0) {
                    alignCode = NumberParser2.parseInt(str.substring(0, jcIdx).trim());
                    str = str.substring(jcIdx + 1);
                } else {
                    int jc2 = str.indexOf("\\");
                    if (jc2 > 0) {
                        alignCode = NumberParser2.parseInt(str.substring(0, jc2).trim());
                        str = str.substring(jc2 + 1);
                    }
                }
                alignCode = alignCode == 3 || alignCode == 4 ? alignCode - 2 : 0;
            }
            int fontIdx = str.indexOf("Font:");
            if (fontIdx > 0) {
                str = str.substring(fontIdx + 5);
                fontIdx = str.indexOf("\"");
                if (fontIdx > 0) {
                    fontName = str.substring(0, fontIdx);
                    str = str.substring(fontIdx + 1);
                } else {
                    int fc2 = str.indexOf("\\");
                    if (fc2 > 0) {
                        fontName = str.substring(0, fc2).trim();
                        str = str.substring(fc2 + 1);
                    }
                }
            }
            int hpsIdx = str.indexOf("hps");
            if (hpsIdx > 0) {
                str = str.substring(hpsIdx + "hps".length());
                hpsIdx = str.indexOf(" ");
                if (hpsIdx > 0) {
                    pointSize = NumberParser2.parseFloat(str.substring(0, hpsIdx).trim());
                    pointSize /= 2.0f;
                    str = str.substring(hpsIdx + 1);
                } else {
                    int hps2 = str.indexOf("\\");
                    if (hps2 > 0) {
                        pointSize = NumberParser2.parseFloat(str.substring(0, hps2).trim());
                        pointSize /= 2.0f;
                        str = str.substring(hps2 + 1);
                    }
                }
            }
            float upValue = 1.0f;
            int upIdx = str.indexOf("up");
            if (upIdx > 0) {
                str = str.substring(upIdx + "up".length());
                upIdx = str.indexOf("(");
                if (upIdx > 0) {
                    upValue = NumberParser2.parseFloat(str.substring(0, upIdx).trim());
                }
            }
            String fLetter = "";
            int fromIdx = str.lastIndexOf("(");
            if (fromIdx > 0) {
                str = str.substring(fromIdx + 1);
                fromIdx = str.indexOf(")");
                if (fromIdx > 0) {
                    fLetter = str.substring(0, fromIdx).trim();
                }
            }
            String hStr = "";
            int hIdx = str.indexOf(",");
            if (hIdx > 0) {
                String tmp = str.substring(hIdx + 1);
                int toIdx = tmp.indexOf(")");
                if (toIdx > 0) {
                    hStr = tmp.substring(0, toIdx);
                }
            } else {
                hIdx = str.indexOf(";");
                if (hIdx > 0) {
                    String tmp = str.substring(hIdx + 1);
                    int toIdx = tmp.indexOf(")");
                    if (toIdx > 0) {
                        hStr = tmp.substring(0, toIdx);
                    }
                }
            }
            if (hStr.length() < 1) {
                return;
            }
            int fLength = fLetter.length();
            int fontId = 0;
            if (fLength > 0) {
                char fontIdChar = fLetter.charAt(fLength - 1);
                boolean isNumber = false;
                if (Character.isDigit(fontIdChar)) {
                    isNumber = true;
                    fontId = fontIdChar - 48;
                    if (fontId < 0 || fontId > 4) {
                        fontId = 0;
                    }
                }
                if (!isNumber) {
                    int len = DocFormatConstants.accentedVowels.length;
                    for (int k = 0; k < fLength; ++k) {
                        for (int kk = 0; kk < len; ++kk) {
                            if (fLetter.charAt(k) != DocFormatConstants.accentedVowels[kk]) continue;
                            fontId = kk % 4 + 1;
                        }
                    }
                }
            }
            SimpleAttributeSet model = null;
            int hIdxField = this.currentField.title.lastIndexOf(hStr);
            if (hIdxField > 0) {
                int size = this.currentField.shapes.size();
                if (size > 0) {
                    int runStart = 0;
                    for (int i = 0; i < size; ++i) {
                        RunBuilder run = (RunBuilder)this.currentField.shapes.elementAt(i);
                        if (hIdxField >= runStart && hIdxField < runStart + run.textLength) {
                            model = run.model;
                            break;
                        }
                        runStart += run.textLength;
                    }
                }
            }
            int fColor = 0;
            int fIdx = this.currentField.title.indexOf(fLetter);
            if (fIdx > 0) {
                int size = this.currentField.shapes.size();
                if (size > 0) {
                    int runStart = 0;
                    for (int i = 0; i < size; ++i) {
                        RunBuilder run = (RunBuilder)this.currentField.shapes.elementAt(i);
                        if (fIdx >= runStart && fIdx < runStart + run.textLength) {
                            com.android.a.a.g color = this.context.alignModel.getFontColor(run.model);
                            if (color != null) {
                                com.android.a.a.g fieldColor = model != null ? this.context.alignModel.getFontColor(model) : null;
                                if (fieldColor == null || !color.equals(fieldColor)) {
                                    fColor = this.context.alignModel.getFontColorRGB(run.model);
                                } else {
                                    fColor = Integer.MIN_VALUE;
                                }
                            } else {
                                fColor = Integer.MIN_VALUE;
                            }
                            break;
                        }
                        runStart += run.textLength;
                    }
                }
            }
            RunBuilder run = this.appendText(hStr);
            if (fLetter.length() < 1) {
                return;
            }
            if (model != null) {
                run.model = model;
            }
            float rise = upValue - this.context.alignModel.getFontSize(run.model, this.attributes) + 1.0f;
            TextRun textRun = new TextRun();
            textRun.setStyleIndex(alignCode);
            textRun.setSize(rise);
            textRun.setText(fLetter);
            textRun.setFontId(fontId);
            textRun.applyAttributes(this.context.document, fontName, pointSize, fColor);
            this.context.anchor.setValue(33, this.context.fieldCounter++, textRun);
            AttributeTextBuilder.setAttribute(run.model, 32733, this.context.fieldCounter - 1);
            if (this.isWithinFieldResult()) {
                this.context.alignModel.setIsField(run.model, true);
            }
            this.markHyperlinkRun(run);
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void parseEquationArgs() {
        try {
            String title = this.currentField.title;
            String tag = "";
            int openIdx = title.indexOf("(");
            int commaIdx = title.indexOf(",");
            int closeIdx = title.lastIndexOf(")");
            if (openIdx > 0 && commaIdx > openIdx && closeIdx > commaIdx) {
                int firstStart = openIdx + 1;
                String tagSeg = title.substring(firstStart, commaIdx);
                int labelStart = commaIdx + 1;
                String labelSeg = title.substring(labelStart, closeIdx);
                int segCount = this.countChar(',', title);
                if (segCount != 1) {
                    this.appendInstructionText(tagSeg, firstStart);
                    int comma2;
                    while ((comma2 = labelSeg.indexOf(",")) >= 0) {
                        this.appendInstructionText(labelSeg.substring(0, comma2), labelStart);
                        labelStart += ++comma2;
                        labelSeg = labelSeg.substring(comma2);
                    }
                    this.appendInstructionText(labelSeg, labelStart);
                    return;
                }
                int upIdx = title.indexOf("\\up");
                if (upIdx > 0) {
                    float fsize = 10.5f;
                    SimpleAttributeSet upModel = null;
                    int tOpen2 = tagSeg.indexOf("(");
                    int tClose2 = tagSeg.indexOf(")");
                    int lOpen2 = labelSeg.indexOf("(");
                    int lClose2 = labelSeg.indexOf(")");
                    int aboveLength = 0;
                    boolean hasTagParens = tOpen2 > 0 && tClose2 > tOpen2;
                    if (hasTagParens) {
                        int upPos = tagSeg.indexOf("\\up");
                        int szIdx = upPos + 3;
                        if (szIdx < tOpen2) {
                            fsize = NumberParser2.parseInt(tagSeg.substring(szIdx, tOpen2).trim(), 10);
                        }
                        tag = tagSeg.substring(tOpen2 + 1, tClose2);
                        aboveLength = tClose2 - tOpen2 - 1;
                        int size = this.currentField.shapes.size();
                        if (size > 0) {
                            int runStart = 0;
                            int idx = firstStart + (tOpen2 + 1);
                            int i = 0;
                            while (i < size) {
                                RunBuilder run = (RunBuilder)this.currentField.shapes.elementAt(i);
                                if (idx >= runStart && idx < runStart + run.textLength) {
                                    upModel = run.model;
                                    break;
                                }
                                runStart += run.textLength;
                                ++i;
                            }
                        }
                    }
                    if (lOpen2 > 0 && lClose2 > lOpen2) {
                        tag = tag + labelSeg.substring(lOpen2 + 1, lClose2);
                    } else if (labelSeg.length() > 0) {
                        tag = tag + labelSeg;
                    }
                    if (aboveLength == 0) {
                        aboveLength = tag.length();
                    }
                    if (tag.length() <= 0) {
                        return;
                    }
                    RunBuilder run = this.appendText(tag);
                    if (upModel != null) {
                        run.model = upModel;
                        fsize = this.context.alignModel.getFontSize(run.model, this.attributes);
                    } else {
                        this.context.alignModel.setFontSize(run.model, fsize);
                    }
                    this.context.alignModel.setIsUnitedChar(run.model, true);
                    char tc = tag.charAt(0);
                    String upUnitedFontName = FontNameUtil.isAsianChar(tc, false) ? this.context.alignModel.getAsiaNameForFC(run.model, this.attributes) : this.context.alignModel.getLatinNameForFC(run.model, this.attributes);
                    this.context.alignModel.setUnitedAsiaFontName(run.model, upUnitedFontName);
                    this.context.alignModel.setUnitedLatinFontName(run.model, upUnitedFontName);
                    this.context.alignModel.setUnitedCharFontSize(run.model, fsize);
                    this.context.alignModel.setUnitedCharAboveLength(run.model, aboveLength);
                    this.context.alignModel.setUnitedCharZoom(run.model, this.context.alignModel.getCharZoom(run.model, this.attributes));
                    if (this.isWithinFieldResult()) {
                        this.context.alignModel.setIsField(run.model, true);
                    }
                    this.markHyperlinkRun(run);
                    return;
                }
                int acIdx = title.indexOf("\\ac");
                int adIdx = title.indexOf("\\ad");
                if (acIdx > 0 || adIdx > 0) {
                    int segIdx;
                    int tmpIdx;
                    if (CellUtil.isRightToLeft(tagSeg)) {
                        tmpIdx = firstStart;
                        firstStart = labelStart;
                        labelStart = tmpIdx;
                        String tmpSeg = tagSeg;
                        tagSeg = labelSeg;
                        labelSeg = tmpSeg;
                    }
                    if (tagSeg.length() <= 0) {
                        return;
                    }
                    RunBuilder tagRun = this.appendText(tagSeg);
                    int styleVal = 1;
                    float fontSize = 10.5f;
                    int leftIdx = firstStart;
                    int size = this.currentField.shapes.size();
                    if (size > 0) {
                        int runStart = 0;
                        segIdx = 0;
                        while (segIdx < size) {
                            RunBuilder run = (RunBuilder)this.currentField.shapes.elementAt(segIdx);
                            if (leftIdx >= runStart && leftIdx < runStart + run.textLength) {
                                tagRun.model = run.model;
                                break;
                            }
                            runStart += run.textLength;
                            ++segIdx;
                        }
                        runStart = 0;
                        leftIdx = labelStart;
                        segIdx = 0;
                        while (segIdx < size) {
                            RunBuilder run = (RunBuilder)this.currentField.shapes.elementAt(segIdx);
                            if (leftIdx >= runStart && leftIdx < runStart + run.textLength) {
                                styleVal = AttributeTextBuilder.hasAttribute(run.model, -292, this.context.document) && this.context.alignModel.getCharPositionType(run.model) == 2 ? 2 : 1;
                                fontSize = this.context.alignModel.getFontSize(run.model, this.attributes);
                                break;
                            }
                            runStart += run.textLength;
                            ++segIdx;
                        }
                    }
                    float originFontSize = this.context.alignModel.getFontSize(tagRun.model, this.attributes);
                    if (styleVal == 1) {
                        this.context.alignModel.setFontSize(tagRun.model, fontSize);
                    }
                    this.context.alignModel.setCircledCharStyle(tagRun.model, styleVal);
                    this.context.alignModel.setCircle(tagRun.model, labelSeg);
                    this.context.alignModel.setCircleSize(tagRun.model, fontSize / originFontSize);
                    if (this.isWithinFieldResult()) {
                        this.context.alignModel.setIsField(tagRun.model, true);
                    }
                    this.markHyperlinkRun(tagRun);
                    return;
                }
                int spaceIdx = tagSeg.indexOf("\\");
                int tOpen3 = tagSeg.indexOf("(");
                boolean hasBackslash = spaceIdx >= 0 && tOpen3 > spaceIdx;
                tag = (hasBackslash ? tagSeg.substring(tOpen3 + 1) : tagSeg) + labelSeg;
            } else {
                if (openIdx <= 0 || closeIdx <= openIdx) {
                    return;
                }
                tag = title.substring(openIdx + 1, closeIdx);
                if (tag.length() <= 0) {
                    return;
                }
            }
            this.appendText(tag);
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void parseMacroButton() {
        try {
            int size = this.currentField.shapes.size();
            if (size > 0) {
                Vector<RunBuilder> list = new Vector<RunBuilder>();
                String title = "";
                for (int i = 0; i < size; ++i) {
                    RunBuilder run = (RunBuilder)this.currentField.shapes.elementAt(i);
                    String str = new String(run.text);
                    title = title + str;
                }
                int macroIdx = title.toUpperCase().indexOf("MACROBUTTON");
                if (macroIdx >= 0) {
                    macroIdx += 11;
                    String info = title.substring(macroIdx);
                    int gap = 0;
                    while (gap < info.length() && info.charAt(gap) == ' ') {
                        ++gap;
                    }
                    int nameStart = macroIdx + gap;
                    info = info.trim();
                    int firstSpace = info.indexOf(" ");
                    int endIdx;
                    if (firstSpace < 0) {
                        endIdx = nameStart + info.length();
                    } else {
                        firstSpace += " ".length();
                        endIdx = nameStart + firstSpace;
                        if (info.substring(firstSpace).startsWith("\\* MERGEFORMAT")) {
                            endIdx += "\\* MERGEFORMAT".length();
                        }
                    }
                    int textIdx = 0;
                    boolean first = true;
                    for (int i = 0; i < size; ++i) {
                        RunBuilder run = (RunBuilder)this.currentField.shapes.elementAt(i);
                        String text = new String(run.text);
                        if ((textIdx += run.textLength) <= endIdx) continue;
                        if (first) {
                            int over = textIdx - endIdx;
                            String runStr = text.substring(run.textLength - over);
                            int j = 0;
                            while (runStr.charAt(j) == ' ' && ++j < over) {
                            }
                            String remain = runStr.substring(j);
                            if (remain.length() > 0 && !remain.trim().equalsIgnoreCase("\\* MERGEFORMAT")) {
                                run.text = remain.toCharArray();
                                run.textLength = remain.length();
                                run.byteCount = run.textLength;
                                list.add(run);
                            }
                            first = false;
                            continue;
                        }
                        list.add(run);
                    }
                    StringBuffer lblBuf = new StringBuffer();
                    Vector<RunBuilder> runList = new Vector<RunBuilder>();
                    int listSize = list.size();
                    for (int i = 0; i < listSize; ++i) {
                        RunBuilder run = (RunBuilder)list.elementAt(i);
                        String s = new String(run.text);
                        if (i == 0 && s.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                            run.text = s.substring("\\* MERGEFORMAT".length()).trim().toCharArray();
                            run.textLength = run.text.length;
                            if (run.textLength <= 0) continue;
                            run.byteCount = run.textLength;
                        }
                        runList.add(run);
                        lblBuf.append(new String(run.text));
                    }
                    if (runList.size() == 0) {
                        return;
                    }
                    // rebuild the macro button as a CUSTOM field around its display text
                    this.currentField.createdTime = this.position;
                    this.currentField.index = 19;
                    this.currentField.startRow = 126;
                    this.handleFieldBoundary(0);
                    RunBuilder braceRun = this.currentRun.copy();
                    this.appendFieldRun(braceRun, 0, DocFormatConstants.openBrace);
                    String label = "CUSTOM \"" + lblBuf + "\" " + "\\* MERGEFORMAT";
                    braceRun = this.currentRun.copy();
                    this.appendFieldRun(braceRun, 0, label.toCharArray());
                    this.currentField.modifiedTime = this.position;
                    this.currentField.index = 20;
                    this.handleFieldBoundary(1);
                    braceRun = this.currentRun.copy();
                    this.appendFieldRun(braceRun, 0, DocFormatConstants.verticalBar);
                    RunBuilder llRun = (RunBuilder)runList.elementAt(0);
                    this.appendFieldRun(llRun, 1, lblBuf.toString().toCharArray());
                    this.currentField.accessTime = this.position;
                    this.currentField.index = 21;
                    this.handleFieldBoundary(2);
                    braceRun = this.currentRun.copy();
                    this.appendFieldRun(braceRun, 0, DocFormatConstants.closeBrace);
                    this.popEntry();
                }
            }
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void parseCheckBoxField() {
        try {
            this.currentEntry = this.peekEntry();
            FormFieldHandler formHandler = (FormFieldHandler)this.context.document.getHandler(25);
            if (this.currentField.zoom >= 0 && this.currentEntry != null && formHandler != null) {
                int fieldStart = this.currentField.zoom;
                int limit = this.reader.readVersion();
                if (fieldStart + 4 >= limit) {
                    return;
                }
                this.reader.setFlags(fieldStart);
                if (fieldStart + this.reader.readUnsignedByte() > limit) {
                    return;
                }
                fieldStart = this.reader.available();
                int flagsOffset = fieldStart + this.reader.readUnsignedByte();
                if (flagsOffset >= limit) {
                    return;
                }
                this.reader.setFlags(flagsOffset);
                int flags = this.reader.readInt();
                boolean autoFlag = (flags >>> 10 & 1) == 0;
                formHandler.setAuto(this.currentEntry, autoFlag);
                boolean checkedFlag = (flags & 127) == 5;
                boolean enabledFlag = (flags >>> 9 & 1) != 1;
                formHandler.setEnabled(this.currentEntry, enabledFlag);
                boolean calcOnExit = (flags >>> 14 & 1) == 1;
                formHandler.setCalculateOnExit(this.currentEntry, calcOnExit);
                this.reader.truncate(2);
                int exactValue = this.reader.readInt() / 2;
                formHandler.setExactlyValue(this.currentEntry, exactValue);
                short bookmarkLen = this.reader.readShort();
                if (bookmarkLen > 0) {
                    byte[] bookmarkBytes = new byte[bookmarkLen *= 2];
                    this.reader.readBytes(bookmarkBytes, 0, bookmarkLen);
                    String bookmarkName = new String(bookmarkBytes, "utf-16le");
                    formHandler.setFormBookmark(this.currentEntry, bookmarkName);
                }
                this.reader.truncate(2);
                short stateVal = this.reader.readShort();
                boolean isChecked = stateVal == 1 ? true : checkedFlag;
                formHandler.setChecked(this.currentEntry, isChecked);
                short skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                short helpLen = this.reader.readShort();
                if (helpLen > 0) {
                    byte[] helpBytes = new byte[helpLen *= 2];
                    this.reader.readBytes(helpBytes, 0, helpLen);
                    String helpText = new String(helpBytes, "utf-16le");
                    formHandler.setHelpText(this.currentEntry, helpText);
                }
                this.appendCheckboxRun("", false, 10);
                this.currentField.comments.clear();
            }
        }
        catch (Exception e) {
        }
    }

    private void parseAddinData() {
        try {
            this.currentEntry = this.peekEntry();
            FieldHandler fieldHandler = (FieldHandler)this.context.document.getHandler(4);
            if (this.currentField.zoom >= 0 && this.currentEntry != null && fieldHandler != null) {
                int fieldStart = this.currentField.zoom;
                int limit = this.reader.readVersion();
                if (fieldStart + 4 >= limit) {
                    return;
                }
                this.reader.setFlags(fieldStart);
                int fieldLen = this.reader.readUnsignedByte();
                if (fieldStart + fieldLen > limit) {
                    return;
                }
                int headerLen = this.reader.readUnsignedByte();
                if (headerLen >= fieldLen) {
                    return;
                }
                this.reader.setFlags(fieldStart + headerLen);
                int dataLen = fieldLen - headerLen;
                byte[] dataBytes = new byte[dataLen];
                this.reader.readBytes(dataBytes, 0, dataLen);
                String dataStr = new String(dataBytes, "utf-16le");
                fieldHandler.setAddinData(this.currentEntry, dataStr);
                this.currentField.comments.clear();
            }
        }
        catch (Exception e) {
        }
    }

    private void parseTextFormField() {
        try {
            this.currentEntry = this.peekEntry();
            FormFieldHandler formHandler = (FormFieldHandler)this.context.document.getHandler(25);
            if (this.currentField.zoom >= 0 && this.currentEntry != null && formHandler != null) {
                int fieldStart = this.currentField.zoom;
                int limit = this.reader.readVersion();
                if (fieldStart + 4 >= limit) {
                    return;
                }
                this.reader.setFlags(fieldStart);
                fieldStart += this.reader.readUnsignedByte();
                if (fieldStart > limit) {
                    return;
                }
                fieldStart = this.reader.available();
                int xStartField = fieldStart + this.reader.readUnsignedByte();
                if (xStartField >= limit) {
                    return;
                }
                this.reader.setFlags(xStartField);
                int flags = this.reader.readInt();
                boolean enabledFlag = (flags >>> 9 & 1) != 1;
                formHandler.setEnabled(this.currentEntry, enabledFlag);
                xStartField = flags >>> 14 & 1;
                formHandler.setCalculateOnExit(this.currentEntry, xStartField == 1);
                int formType = flags >>> 11 & 7;
                formHandler.setFormType(this.currentEntry, formType);
                int maxLenRaw = this.reader.readShort();
                if (maxLenRaw == 0) {
                    maxLenRaw = Integer.MAX_VALUE;
                }
                formHandler.setMaxLen(this.currentEntry, maxLenRaw);
                this.reader.truncate(2);
                short bookmarkLen = this.reader.readShort();
                if (bookmarkLen > 0) {
                    byte[] bookmarkBytes = new byte[bookmarkLen *= 2];
                    this.reader.readBytes(bookmarkBytes, 0, bookmarkLen);
                    String bookmarkName = new String(bookmarkBytes, "utf-16le");
                    formHandler.setFormBookmark(this.currentEntry, bookmarkName);
                }
                this.reader.truncate(2);
                short defaultLen = this.reader.readShort();
                if (defaultLen > 0) {
                    byte[] defaultBytes = new byte[defaultLen *= 2];
                    this.reader.readBytes(defaultBytes, 0, defaultLen);
                    String defaultText = new String(defaultBytes, "utf-16le");
                    formHandler.setDefaultText(this.currentEntry, defaultText);
                }
                this.reader.truncate(2);
                short formatLen = this.reader.readShort();
                if (formatLen > 0) {
                    byte[] formatBytes = new byte[formatLen *= 2];
                    this.reader.readBytes(formatBytes, 0, formatLen);
                    String formatStr = new String(formatBytes, "utf-16le");
                    int formatVal = CellUtil.indexOfFieldArg(formType, formatStr);
                    formHandler.setTextFormFormat(this.currentEntry, formatVal);
                } else {
                    formHandler.setTextFormFormat(this.currentEntry, -1);
                }
                this.reader.truncate(2);
                short skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                short helpLen = this.reader.readShort();
                if (helpLen > 0) {
                    byte[] helpBytes = new byte[helpLen *= 2];
                    this.reader.readBytes(helpBytes, 0, helpLen);
                    String helpText = new String(helpBytes, "utf-16le");
                    formHandler.setHelpText(this.currentEntry, helpText);
                }
                this.currentField.comments.clear();
            }
        }
        catch (Exception e) {
        }
    }

    private void parseDropDownField() {
        try {
            this.currentEntry = this.peekEntry();
            FormFieldHandler formHandler = (FormFieldHandler)this.context.document.getHandler(25);
            if (this.currentField.zoom >= 0 && this.currentEntry != null && formHandler != null) {
                int k;
                int fieldStart = this.currentField.zoom;
                int limit = this.reader.readVersion();
                if (fieldStart + 4 >= limit) {
                    return;
                }
                this.reader.setFlags(fieldStart);
                fieldStart += this.reader.readUnsignedByte();
                if (fieldStart > limit) {
                    return;
                }
                fieldStart = this.reader.available();
                int xStartField = fieldStart + this.reader.readUnsignedByte();
                if (xStartField >= limit) {
                    return;
                }
                this.reader.setFlags(xStartField);
                int flags = this.reader.readInt();
                int enabledFlag = flags >>> 9 & 1;
                formHandler.setEnabled(this.currentEntry, enabledFlag != 1);
                xStartField = flags >>> 14 & 1;
                formHandler.setCalculateOnExit(this.currentEntry, xStartField == 1);
                short skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                short bookmarkLen = this.reader.readShort();
                if (bookmarkLen > 0) {
                    byte[] bookmarkBytes = new byte[bookmarkLen *= 2];
                    this.reader.readBytes(bookmarkBytes, 0, bookmarkLen);
                    String bookmarkName = new String(bookmarkBytes, "utf-16le");
                    formHandler.setFormBookmark(this.currentEntry, bookmarkName);
                }
                this.reader.truncate(2);
                this.reader.truncate(2);
                skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                short helpLen = this.reader.readShort();
                if (helpLen > 0) {
                    byte[] helpBytes = new byte[helpLen *= 2];
                    this.reader.readBytes(helpBytes, 0, helpLen);
                    String helpText = new String(helpBytes, "utf-16le");
                    formHandler.setHelpText(this.currentEntry, helpText);
                }
                this.reader.truncate(2);
                skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                skipLen = this.reader.readShort();
                if (skipLen > 0) {
                    this.reader.truncate(skipLen * 2);
                }
                this.reader.truncate(2);
                this.reader.truncate(2);
                int itemCount = this.reader.readUnsignedByte();
                if (itemCount < 0) {
                    return;
                }
                fieldStart = this.reader.available();
                String[] items = new String[itemCount];
                for (k = 0; k < itemCount; ++k) {
                    xStartField = fieldStart + 2;
                    if (xStartField >= limit) {
                        break;
                    }
                    this.reader.setFlags(fieldStart);
                    short itemLen = this.reader.readShort();
                    fieldStart = xStartField + itemLen * 2;
                    if (fieldStart > limit) {
                        return;
                    }
                    if (itemLen > 0) {
                        byte[] itemBytes = new byte[itemLen *= 2];
                        this.reader.readBytes(itemBytes, 0, itemLen);
                        String itemText = new String(itemBytes, "utf-16le");
                        items[k] = itemText;
                        continue;
                    }
                    items[k] = " ";
                }
                k = flags & 255;
                int x = k - 2;
                int selectedVal = x % 4 != 0 ? 0 : (k >= 130 ? (k - 130) / 4 : x / 4);
                if (selectedVal < 0 || selectedVal >= itemCount) {
                    selectedVal = 0;
                }
                formHandler.setDropDownItems(this.currentEntry, items);
                formHandler.setDropDownFormFillingVal(this.currentEntry, selectedVal);
                this.appendCheckboxRun("", false, 10);
                this.currentField.comments.clear();
            }
        }
        catch (Exception e) {
        }
    }

    private void parseSymbolField() {
        try {
            if (this.currentField.shapes.size() < 1) {
                return;
            }
            String title = this.currentField.title;
            int key = "SYMBOL ".length();
            int keyIdx = title.toUpperCase().indexOf("SYMBOL ");
            if (keyIdx < 0) {
                return;
            }
            String codeStr = "";
            String fontStr = "";
            String sizeStr = "";
            String rest = title.substring(keyIdx + key);
            int sepIdx = rest.indexOf("\\");
            if (sepIdx > 0) {
                int fIdx;
                int sIdx;
                codeStr = rest.substring(0, sepIdx).trim();
                String subSeg = rest.substring(sepIdx);
                fIdx = subSeg.indexOf("\\f");
                String fontSeg = "";
                if (fIdx >= 0) {
                    fontSeg = subSeg.substring(fIdx + 2).trim();
                    fIdx = fontSeg.indexOf("\\");
                    if (fIdx > 0) {
                        fontSeg = fontSeg.substring(0, fIdx).trim();
                    }
                    if (fontSeg.startsWith("\"")) {
                        fontSeg = fontSeg.substring(1).trim();
                    }
                    if (fontSeg.endsWith("\"")) {
                        fontSeg = fontSeg.substring(0, fontSeg.length() - 1).trim();
                    }
                }
                sizeStr = "";
                sIdx = subSeg.indexOf("\\s");
                if (sIdx >= 0) {
                    sizeStr = subSeg.substring(sIdx + 2).trim();
                    sIdx = sizeStr.indexOf("\\");
                    if (sIdx > 0) {
                        sizeStr = sizeStr.substring(0, sIdx).trim();
                    }
                }
                fontStr = fontSeg;
            } else {
                codeStr = rest.trim();
            }
            if (codeStr.length() <= 0) {
                return;
            }
            int code = NumberParser2.parseInt(codeStr, 0);
            if (code <= 0) {
                return;
            }
            // symbol fonts map their glyphs into the private use area
            if (code >= 32 && code <= 255 && fontStr.length() > 0 && FontNameUtil.isSymbolFont(fontStr)) {
                code += 61440;
            }
            char ch = (char)code;
            RunBuilder run = this.appendText(String.valueOf(ch));
            if (fontStr.length() > 0) {
                this.context.alignModel.setReplaceFontName(run.model, fontStr);
            }
            if (sizeStr.length() > 0) {
                float pointSize = NumberParser2.parseFloat(sizeStr);
                this.context.alignModel.setFontSize(run.model, pointSize);
            }
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void parseOleLink() {
        try {
            if (this.currentField.title.toLowerCase().indexOf("word.document") < 0) {
                return;
            }
            int aIdx2 = this.currentField.title.lastIndexOf("\\a");
            if (aIdx2 < 0) {
                return;
            }
            String linkStr = this.currentField.title.substring(0, aIdx2).trim();
            String bakStr = this.currentField.title.substring(aIdx2).trim().toLowerCase();
            int refType;
            if (bakStr.indexOf("\\r") >= 0) {
                refType = 1;
            } else {
                if (bakStr.indexOf("\\t") < 0 && bakStr.indexOf("\\h") < 0) {
                    return;
                }
                refType = 0;
            }
            int aIdx = linkStr.toUpperCase().lastIndexOf("OLE_LINK");
            if (aIdx <= -1) {
                return;
            }
            String oleStr = linkStr.substring(aIdx);
            if (oleStr.endsWith("\"")) {
                oleStr = oleStr.substring(0, oleStr.length() - 1);
            }
            if (this.context.bookmarkLabels == null || this.context.bookmarkStartOffsets == null || this.context.bookmarkEndOffsets == null || this.context.cacheC == null || this.context.bookmarkBits == null) {
                this.context.bookmarkLabels = new Vector();
                this.context.bookmarkStartOffsets = new Vector();
                this.context.bookmarkEndOffsets = new Vector();
                this.context.cacheC = new IntArrayList();
                this.context.bookmarkBits = new IntArrayList();
            }
            this.context.bookmarkLabels.addElement(oleStr); // choice: a paste link (an OLE_LINK bookmark named by a field) goes to the five lists buildPasteLinks reads in step (name, field start, position, link type, and the level markBookmarks sets from -1), which nothing else fills
            this.context.bookmarkStartOffsets.addElement(this.currentField.createdTime);
            this.context.bookmarkEndOffsets.addElement(this.position);
            this.context.cacheC.append(refType);
            this.context.bookmarkBits.append(-1);
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
            if (this.context.bookmarkLabels != null) {
                this.context.bookmarkLabels.clear();
                this.context.bookmarkStartOffsets.clear();
                this.context.bookmarkEndOffsets.clear();
                this.context.cacheC.dispose();
                this.context.bookmarkBits.dispose();
            }
        }
    }

    private void parseHyperlinkField() {
        try {
            String linkStr = this.currentField.title.trim();
            if (linkStr.toUpperCase().indexOf("HYPERLINK ") < 0) {
                return;
            }
            linkStr = linkStr.substring("HYPERLINK ".length()).trim();
            if (linkStr.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                if (linkStr.length() <= 16) {
                    return;
                }
                linkStr = linkStr.substring(0, linkStr.length() - "\\* MERGEFORMAT".length()).trim();
            }
            // stays 3 for mail addresses
            int linkType2 = 3;
            if (linkStr.length() < 3) {
                return;
            }
            String tFlags = "";
            int oIdx = linkStr.indexOf("\\o");
            if (oIdx > 0 && linkStr.charAt(oIdx - 1) == ' ') {
                tFlags = linkStr.substring(oIdx + 2, linkStr.length()).trim();
                linkStr = linkStr.substring(0, oIdx).trim();
            }
            int tIdx = linkStr.indexOf("\\t");
            if (tIdx >= 0) {
                linkStr = linkStr.substring(0, tIdx).trim();
            }
            boolean gotoMode = false;
            if (linkStr.startsWith("\\l")) {
                linkStr = linkStr.substring(2);
                linkStr = linkStr.trim();
                gotoMode = true;
            } else {
                int lIdx = linkStr.indexOf(" \\l");
                if (lIdx > 0 && linkStr.indexOf(":") < 0) {
                    linkStr = linkStr.substring(lIdx + 3);
                    linkStr = linkStr.trim();
                    gotoMode = true;
                }
            }
            if (linkStr.startsWith("\"")) {
                linkStr = linkStr.substring(1);
                linkStr = linkStr.trim();
            }
            if (linkStr.endsWith("\"")) {
                linkStr = linkStr.substring(0, linkStr.length() - 1);
                linkStr = linkStr.trim();
            }
            if (gotoMode) {
                int quIdx = linkStr.indexOf("\"");
                if (quIdx > 0) {
                    linkStr = linkStr.substring(0, quIdx).trim();
                }
                if ((quIdx = linkStr.indexOf(" ")) > 0 && !linkStr.startsWith("_")) {
                    linkStr = linkStr.substring(0, quIdx).trim();
                }
                if (linkStr.toUpperCase().startsWith("OLE_LINK")) {
                    if (this.context.oleLinkNames == null) {
                        this.context.oleLinkNames = new Vector();
                    }
                    this.context.oleLinkNames.addElement(linkStr);
                }
                linkType2 = 1;
            } else if (linkStr.indexOf("mailto:") < 0) {
                boolean isSuccess = false;
                if (this.currentField.zoom != -1) {
                    String str = this.readDataString(this.currentField.zoom);
                    if (str != null && str.length() > 0) {
                        linkStr = str;
                        isSuccess = true;
                    }
                }
                if (!isSuccess) {
                    if (linkStr.endsWith("\"")) {
                        linkStr = linkStr.substring(0, linkStr.length() - 1);
                        linkStr = linkStr.trim();
                    }
                    char[] text1 = linkStr.toCharArray();
                    int textLen = text1.length;
                    int i = 0;
                    StringBuffer strBuf = new StringBuffer();
                    while (i < textLen) {
                        // a quoted \l switch inside the address marks the anchor
                        if (i + 5 < textLen && text1[i] == '\"' && text1[i + 1] == 32 && text1[i + 2] == 92 && text1[i + 3] == 108 && text1[i + 4] == 32 && text1[i + 5] == '\"') {
                            strBuf.append('#');
                            i += 6;
                            continue;
                        }
                        strBuf.append(text1[i]);
                        ++i;
                    }
                    linkStr = strBuf.toString();
                    String linkStrTmp = linkStr.toLowerCase();
                    if (linkStrTmp.startsWith("file:///")) {
                        linkStr = linkStr.substring("file:///".length()).replaceAll("%20", " ");
                    } else if (linkStrTmp.startsWith("file:/") || linkStrTmp.startsWith("file:\\")) {
                        linkStr = linkStr.substring("file:/".length());
                    }
                    if (linkStrTmp.indexOf(92) >= 0 && !linkStrTmp.startsWith("http://")) {
                        StringBuffer fPath = new StringBuffer();
                        char[] dumpStr = linkStr.toCharArray();
                        int k = 0;
                        int dumpLength = dumpStr.length;
                        while (k < dumpLength - 1) {
                            fPath.append(dumpStr[k]);
                            if (dumpStr[k] == '\\' && dumpStr[k + 1] == '\\') {
                                // keep one backslash of a doubled pair
                                k += 2;
                                continue;
                            }
                            if (k == dumpLength - 2) {
                                fPath.append(dumpStr[dumpLength - 1]);
                            }
                            ++k;
                        }
                        linkStr = fPath.toString();
                    }
                }
                linkType2 = 0;
            }
            if (tFlags.length() > 0) {
                int theTipLength;
                if (tFlags.startsWith("\"")) {
                    tFlags = tFlags.substring(1);
                }
                if ((theTipLength = tFlags.length()) >= 3) {
                    int i;
                    StringBuffer tipText = new StringBuffer();
                    char[] text2 = tFlags.toCharArray();
                    int textLength = text2.length;
                    for (i = 0; i < textLength - 1; ++i) {
                        if (text2[i] == 92 && (text2[i + 1] == '\"' || text2[i + 1] == 92 || text2[i + 1] == '\'')) {
                            ++i;
                        }
                        tipText.append(text2[i]);
                        if (i != textLength - 2 || text2[textLength - 1] == '\"') continue;
                        tipText.append(text2[textLength - 1]);
                    }
                    tFlags = tipText.toString();
                } else if (tFlags.endsWith("\"")) {
                    tFlags = tFlags.substring(0, theTipLength - 1);
                }
            }
            this.context.currentLink = new FileLink();
            this.context.currentLink.setDocument(this.context.position);
            if (gotoMode) {
                if (linkStr.equalsIgnoreCase("_Top")) {
                    this.context.currentLink.resetWidth(0);
                    this.context.currentLink.setWidth(0);
                    this.context.currentLink.setTooltip(linkStr);
                    linkStr = MiscLabels.TOP_DOCUMENT;
                } else if (linkStr.startsWith("_")) {
                    if (linkStr.toUpperCase().startsWith("_HLK")) {
                        linkStr = "_Hlk" + linkStr.substring("_HLK".length());
                    }
                    this.context.currentLink.resetWidth(1);
                    this.context.currentLink.setWidth(1);
                    this.context.currentLink.setTooltip(linkStr);
                    linkStr = linkStr.substring(1);
                } else {
                    this.context.currentLink.resetWidth(2);
                    this.context.currentLink.setWidth(2);
                    this.context.currentLink.setTooltip(linkStr);
                }
                this.context.currentLink.setMode(1);
                if (this.context.pendingDocName.length() > 0) {
                    String label = this.context.pendingDocName;
                    int pIdx = label.indexOf(".");
                    if (pIdx > 0) {
                        label = label.substring(0, pIdx);
                    }
                    this.context.currentLink.setLabel(label);
                    this.context.pendingDocName = "";
                }
            }
            this.context.currentLink.setFlags(this.context.position.getFlags());
            this.context.currentLink.setTypeAndPath(linkType2, linkStr);
            if (tFlags.length() > 0) {
                this.context.currentLink.setDisplayName(tFlags);
            }
            if (!gotoMode) {
                this.context.currentLink.setLocked(true);
            }
            this.context.currentLink.setVisible(true);
            this.context.hyperlinkCounter = this.context.anchor.nextId(30); // choice: as the DOCX twin FieldCodeConverter.addHyperlink: the link's document is the opened record (position, docWriter there) and its table-30 slot is on the main sheet (anchor, docModel there)
            this.context.anchor.setValue(30, this.context.hyperlinkCounter++, this.context.currentLink);
            if (this.context.linkStack == null || this.context.linkIndices == null) {
                this.context.linkStack = new Vector();
                this.context.linkIndices = new IntArrayList();
            }
            this.context.linkStack.add(this.context.currentLink);
            this.context.linkIndices.add(this.context.hyperlinkCounter);
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
            this.context.currentLink = null;
        }
    }

    private void removeHyperlink() {
        try {
            if (this.context.linkStack == null) {
                return;
            }
            int linkIdx = this.context.linkStack.size();
            if (linkIdx > 0) {
                this.context.linkStack.removeElementAt(--linkIdx);
                this.context.linkIndices.removeAt(linkIdx);
                if (linkIdx > 0) {
                    this.context.currentLink = (FileLink)this.context.linkStack.elementAt(--linkIdx);
                    this.context.hyperlinkCounter = this.context.linkIndices.get(linkIdx);
                    return;
                }
            }
            this.context.currentLink = null;
        }
        catch (Exception e) {
            this.context.currentLink = null;
        }
    }

    protected int totalLength() {
        this.adjustRunExtents();
        int size = this.runs.size();
        int length = 0;
        int i = 0;
        while (i < size) {
            RunBuilder run = this.runs.elementAt(i);
            length += run.byteCount;
            ++i;
        }
        return length;
    }

    public int countChar(char ch, String str) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        int length = str.length();
        int count = 0;
        int i = 0;
        while (i < length) {
            if (ch == str.charAt(i)) {
                ++count;
            }
            ++i;
        }
        return count;
    }

    public FileLink readHyperlinkInfo(int type, int size, DataStream reader) {
        return readHyperlinkInfo(type, size, reader, this.context.position, this.context.pendingDocName);
    }

    /**
     * Reads a hyperlink object (class id, version, flags, then the optional display name, moniker,
     * location) of size bytes, as Word's field data and a drawing's pihlShape property hold it.
     * Types 0 and 1 read a go-to link; any other type resolves a location link against host and
     * the pending document name docName.
     */
    public static FileLink readHyperlinkInfo(int type, int size, DataStream reader, DoorsRecord host, String docName) {
        try {
            reader.truncate(20);
            int offset = 24;
            int flagsLow = reader.readUnsignedByte();
            int descFlags = flagsLow & 0x14;
            if (descFlags != 0) {
                int len = reader.readUnsignedByte();
                if (size - len - 28 >= 0) {
                    int skip = len * 2;
                    reader.truncate(skip);
                    offset = skip + 28;
                } else {
                    offset = 28;
                }
            }
            String link;
            int linkType;
            // targetFrameName precedes the moniker whichever form the moniker takes (MS-OSHARED 2.3.7.1)
            if ((flagsLow & 0x80) == 128) {
                int len = reader.readUnsignedByte();
                offset += 4;
                if (size - len - offset >= 0) {
                    int skip = len * 2;
                    reader.truncate(skip);
                    offset += skip;
                }
            }
            if ((flagsLow & 0x100) != 0) {
                int len = reader.readUnsignedByte();
                offset += 4;
                if (size - len - offset >= 0) {
                    link = reader.readStringAt(len - 1, 1);
                    reader.truncate(2);
                    offset += len * 2;
                } else {
                    link = null;
                }
                linkType = 0;
            } else if ((flagsLow & 1) != 0) {
                int moniker = reader.readUnsignedByte();
                offset += 4;
                if (moniker == 2045430240) {
                    reader.truncate(12);
                    int byteLen = reader.readUnsignedByte();
                    offset += 16;
                    if (size - byteLen - offset >= 0) {
                        int start = reader.available();
                        int num = byteLen / 2 - 1;
                        StringBuffer strBufTmp = new StringBuffer(num);
                        for (int k = 0; k < num; ++k) {
                            char ch = reader.readChar();
                            if (ch == '\u0000') break;
                            strBufTmp.append(ch);
                        }
                        link = strBufTmp.toString();
                        reader.setFlags(start + byteLen);
                        offset += byteLen;
                    } else {
                        link = null;
                    }
                } else {
                    if (moniker != 771) {
                        return null;
                    }
                    reader.truncate(12);
                    int num = reader.readInt();
                    if (num > size) {
                        return null;
                    }
                    StringBuffer buf;
                    if (num > 0) {
                        buf = new StringBuffer();
                        while (num > 0) {
                            buf.append("..");
                            buf.append(File.separator);
                            --num;
                        }
                    } else {
                        buf = null;
                    }
                    int len = reader.readUnsignedByte();
                    offset += 18;
                    if (size - len - offset >= 0) {
                        link = reader.readStringAt(len - 1, 0);
                        if (buf != null) {
                            link = buf.toString().concat(link);
                        }
                        reader.truncate(25);
                        offset += len + 28;
                        String unicodeLink;
                        if (reader.readUnsignedByte() != 0) {
                            int byteLen = reader.readUnsignedByte();
                            offset += 4;
                            if (size - byteLen - offset >= 0) {
                                int charLen = byteLen / 2;
                                if (charLen > 0) {
                                    reader.truncate(2);
                                    unicodeLink = reader.readStringAt(charLen, 1);
                                    if (buf != null) {
                                        unicodeLink = buf.toString().concat(unicodeLink);
                                    }
                                    offset += charLen * 2 + 2;
                                } else {
                                    unicodeLink = null;
                                }
                            } else {
                                unicodeLink = null;
                            }
                        } else {
                            unicodeLink = null;
                        }
                        if (unicodeLink != null || link == null) {
                            link = unicodeLink;
                        }
                    } else {
                        link = null;
                    }
                }
                if (link != null && link.indexOf("mailto:") >= 0) {
                    linkType = 3;
                } else {
                    linkType = 0;
                }
            } else {
                link = null;
                linkType = 0;
            }
            if ((flagsLow & 8) != 0) {
                int len = reader.readUnsignedByte();
                offset += 4;
                if (size - len - offset >= 0) {
                    String anchor = reader.readStringAt(len - 1, 1);
                    if (link != null && anchor != null) {
                        link = link + "#" + anchor;
                    } else if (link == null && anchor != null) {
                        link = anchor;
                    }
                    reader.truncate(2);
                    linkType = 1;
                }
            }
            FileLink fileLink = new FileLink();
            boolean gotoMode = type == 1 || type == 0;
            fileLink.setDocument(host);
            if (!gotoMode && linkType == 1) {
                if (link.equalsIgnoreCase("_Top")) {
                    fileLink.resetWidth(0);
                    fileLink.setWidth(0);
                    fileLink.setTooltip(link);
                    link = MiscLabels.TOP_DOCUMENT;
                } else if (link.startsWith("_")) {
                    fileLink.resetWidth(1);
                    fileLink.setWidth(1);
                    fileLink.setTooltip(link);
                    link = link.substring(1);
                } else {
                    fileLink.resetWidth(2);
                    fileLink.setWidth(2);
                    fileLink.setTooltip(link);
                }
                String tLabel = docName;
                int pIdx = tLabel.lastIndexOf(".");
                fileLink.setLabel(pIdx > 0 ? tLabel.substring(0, pIdx) : tLabel);
            }
            fileLink.setTypeAndPath(linkType, link);
            if (!gotoMode) {
                if (linkType == 1) {
                    fileLink.setFlags(host.getFlags());
                } else {
                    fileLink.setLocked(true);
                }
                fileLink.setMode(1);
            }
            return fileLink;
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean layoutRuns(DataStream reader, DataStream keys, int mode, long position, int offset) {
        int size;
        RunBuilder run;
        try {
            this.adjustRunExtents();
            if (mode == 0) {
                if (this.context.splitStartsEnabled) {
                    this.splitRunsAtStarts(offset);
                }
                if (this.context.splitEndsEnabled) {
                    this.splitRunsAtEnds(offset);
                }
            }
            this.reader = keys;
            this.mode = mode;
            this.position = position;
            this.offset = offset;
            if (this.context.hasHeader) { // choice: the story's field marks as beginBlock reads them (MS-DOC PlcFld through readFieldPositions): hasHeader says the story has marks, primaryBytes holds each mark's fldch character (19 begin, 20 separator, 21 end), backupBytes its second byte (flt at a begin, the flags with fLocked at an end), and lineIndex, which beginBlock sets back to 0 with them, is the cursor over the marks
                this.listIndex = 0;
                while (this.listIndex < this.runs.size()) {
                    this.currentRun = this.runs.elementAt(this.listIndex);
                    if (this.currentRun.textLength == 0) {
                        this.runs.removeElementAt(this.listIndex);
                        continue;
                    }
                    int segStart = this.context.headerStyle.get(this.context.lineIndex); // choice: the field character positions (PLCFFLD CPs) are BorderPool.headerStyle, which beginBlock fills through readFieldPositions; it holds one entry more than the field marks
                    if (this.offset == segStart) {
                        if (this.currentRun.textLength > 1) {
                            run = this.currentRun.copy();
                            run.start = this.currentRun.start + (this.currentRun.singleByte ? 1 : 2);
                            run.textLength = this.currentRun.textLength - 1;
                            run.byteCount = this.currentRun.byteCount - 1;
                            this.runs.add(this.listIndex + 1, run);
                            this.currentRun.textLength = 1;
                            this.currentRun.end = run.start;
                            this.currentRun.byteCount = 1;
                        }
                        byte code = this.context.primaryBytes.elementAt(this.context.lineIndex);
                        if (code == 19) {
                            this.updateBookmarkEnds();
                            if (mode == 0 && this.context.flagEnabled) {
                                this.updateBookmarkRanges();
                            }
                            if (!this.beginField()) {
                                this.runs.removeElementAt(this.listIndex);
                            } else {
                                this.currentRun.model.removeAttr(-294);
                                this.setFieldRunFlags(this.currentRun, 0);
                                this.pushRevision();
                                this.currentRun.text = DocFormatConstants.openBrace;
                                ++this.listIndex;
                                this.position += 1L;
                                this.markHyperlinkRun(this.currentRun);
                            }
                        } else if (code == 20) {
                            this.addTabLeader();
                            this.updateBookmarkEnds();
                            if (mode == 0 && this.context.flagEnabled) {
                                this.updateBookmarkRanges();
                            }
                            if (!this.beginFieldResult()) {
                                this.runs.removeElementAt(this.listIndex);
                            } else {
                                this.currentRun.model.removeAttr(-294);
                                this.popRevision();
                                this.setFieldRunFlags(this.currentRun, 0);
                                this.currentRun.text = DocFormatConstants.verticalBar;
                                ++this.listIndex;
                                this.position += 1L;
                                this.markHyperlinkRun(this.currentRun);
                            }
                        } else if (code == 21) {
                            this.updateBookmarkEnds();
                            if (mode == 0 && this.context.flagEnabled) {
                                this.updateBookmarkRanges();
                            }
                            if (!this.endField()) {
                                this.runs.removeElementAt(this.listIndex);
                            } else {
                                this.currentRun.model.removeAttr(-294);
                                this.popRevision();
                                this.setFieldRunFlags(this.currentRun, 0);
                                this.currentRun.text = DocFormatConstants.closeBrace;
                                ++this.listIndex;
                                this.position += 1L;
                                this.markHyperlinkRun(this.currentRun);
                            }
                        }
                        ++this.offset;
                        ++this.runLength;
                        ++this.context.lineIndex;
                        if (this.context.lineIndex == this.context.headerStyle.size() - 1) {
                            // last field mark reached: close every field still open
                            this.context.hasHeader = false;
                            int size2 = this.context.attrList.size();
                            if (size2 > 0) {
                                int i = size2 - 1;
                                while (i >= 0) {
                                    this.currentEntry = this.context.attrList.elementAt(i);
                                    this.currentField = this.context.attrMap.get(this.currentEntry);
                                    if (this.currentField.index == 19) {
                                        this.appendCheckboxRun(null, false, 10);
                                    }
                                    this.currentField.accessTime = this.position;
                                    this.handleFieldBoundary(2);
                                    run = this.currentRun.copy();
                                    this.setFieldRunFlags(run, 0);
                                    run.text = DocFormatConstants.closeBrace;
                                    run.textLength = 1;
                                    run.byteCount = 1;
                                    this.runs.add(this.listIndex++, run);
                                    this.context.attrList.removeElementAt(i);
                                    --i;
                                }
                                this.context.pendingObjects.removeAllElements();
                                this.context.fieldDepth = 0;
                            }
                        }
                        continue;
                    }
                    if (this.offset < segStart) {
                        if (this.offset + this.currentRun.textLength <= segStart) {
                            this.captureFieldState();
                            this.currentRun.emitRun(reader, keys, this.offset, this.position, mode, this.context.currentHeight + this.runLength, this);
                            if (!this.acceptRun()) {
                                this.runs.removeElementAt(this.listIndex);
                            } else {
                                ++this.listIndex;
                                this.position += (long)this.currentRun.textLength;
                                this.markHyperlinkRun(this.currentRun);
                            }
                        } else {
                            run = this.currentRun.copy();
                            this.currentRun.end = this.currentRun.start + (segStart - this.offset << (this.currentRun.singleByte ? 0 : 1));
                            this.currentRun.textLength = this.currentRun.singleByte ? this.currentRun.end - this.currentRun.start : (this.currentRun.end - this.currentRun.start) / 2;
                            this.currentRun.byteCount = this.currentRun.textLength;
                            run.start = this.currentRun.end;
                            run.textLength = run.singleByte ? run.end - run.start : (run.end - run.start) / 2;
                            run.byteCount = run.textLength;
                            this.runs.add(this.listIndex + 1, run);
                            this.captureFieldState();
                            this.currentRun.emitRun(reader, keys, this.offset, this.position, mode, this.context.currentHeight + this.runLength, this);
                            if (!this.acceptRun()) {
                                this.runs.removeElementAt(this.listIndex);
                            } else {
                                ++this.listIndex;
                                this.position += (long)this.currentRun.textLength;
                                this.markHyperlinkRun(this.currentRun);
                            }
                        }
                        this.offset += this.currentRun.byteCount;
                        this.runLength += this.currentRun.byteCount;
                        if (!this.context.pendingShapesFlag) continue;
                        this.insertPendingShapes();
                        continue;
                    }
                    if (this.context.lineIndex < this.context.headerStyle.size() - 1) {
                        int theStart = this.context.headerStyle.get(++this.context.lineIndex);
                        if (this.offset + this.currentRun.textLength > theStart && theStart > this.offset) {
                            run = this.currentRun.copy();
                            this.currentRun.end = this.currentRun.start + (theStart - this.offset << (this.currentRun.singleByte ? 0 : 1));
                            this.currentRun.textLength = this.currentRun.singleByte ? this.currentRun.end - this.currentRun.start : (this.currentRun.end - this.currentRun.start) / 2;
                            this.currentRun.byteCount = this.currentRun.textLength;
                            run.start = this.currentRun.end;
                            run.textLength = run.singleByte ? run.end - run.start : (run.end - run.start) / 2;
                            run.byteCount = run.textLength;
                            this.runs.add(this.listIndex + 1, run);
                        }
                    }
                    this.currentRun.emitRun(reader, keys, this.offset, this.position, mode, this.context.currentHeight + this.runLength, this);
                    if (this.currentRun.textLength > 0) {
                        ++this.listIndex;
                        this.position += (long)this.currentRun.textLength;
                    } else {
                        this.runs.remove(this.listIndex);
                    }
                    this.offset += this.currentRun.byteCount;
                    this.runLength += this.currentRun.byteCount;
                }
            } else {
                this.listIndex = 0;
                while (this.listIndex < this.runs.size()) {
                    this.currentRun = this.runs.elementAt(this.listIndex);
                    this.currentRun.emitRun(reader, keys, this.offset, this.position, mode, this.context.currentHeight + this.runLength, this);
                    if (this.currentRun.textLength > 0) {
                        ++this.listIndex;
                        this.position += (long)this.currentRun.textLength;
                    } else {
                        this.runs.remove(this.listIndex);
                    }
                    this.offset += this.currentRun.byteCount;
                    this.runLength += this.currentRun.byteCount;
                    if (!this.context.pendingShapesFlag) continue;
                    this.insertPendingShapes();
                }
            }
            if ((size = this.runs.size()) == 0) {
                return false;
            }
            this.currentRun = this.runs.elementAt(size - 1);
            char ch = this.currentRun.text[this.currentRun.textLength - 1];
            if (ch == '\n' || ch == '\f' || ch == '\u000f' || ch == '\u0007') return true;
            // the paragraph has no end mark yet: append one
            this.currentRun = this.context.newTextRun();
            this.currentRun.text = new char[]{'\n'};
            this.currentRun.textLength = 1;
            this.currentRun.byteCount = 1;
            this.position += 1L;
            this.runs.addElement(this.currentRun);
            if (this.lastBreak || !this.pendingBreak || this.pendingRun == null) return true;
            this.pendingRun.paragraphEnded = true;
            return true;
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
            this.runLength = 0;
            size = this.runs.size();
            int i = 0;
            while (i < size) {
                run = this.runs.elementAt(i);
                this.runLength += run.byteCount;
                ++i;
            }
            this.runs.clear();
            return false;
        }
    }

    protected boolean adjustRunExtents() {
        if (!this.initialized) {
            this.initialized = true;
            if (this.context.settings.flagBit2) { // choice: FIB fComplex, as the pieces' complex/segmented tests: layoutSegments builds the runs piece by piece; the FKP pass (loadRowBlock) needs the clipping below
                int i = 0;
                while (i < this.runs.size()) {
                    this.currentRun = this.runs.elementAt(i);
                    if (this.currentRun.start < this.currentRun.end) {
                        this.currentRun.textLength = this.currentRun.singleByte ? this.currentRun.end - this.currentRun.start : (this.currentRun.end - this.currentRun.start) / 2;
                        this.currentRun.byteCount = this.currentRun.textLength;
                    } else {
                        this.runs.remove(i--);
                    }
                    ++i;
                }
            } else {
                ChunkData[] ranges = this.context.blockStyles; // choice: the piece table (getEntries), typed OffsetAware[] in first-commit piece BorderPool.8
                outer:
                for (int i = 0; i < this.runs.size(); ++i) {
                    this.currentRun = this.runs.elementAt(i);
                    if (this.currentRun.start < this.currentRun.end) {
                        if (this.context.flagE && this.currentRun.end - this.currentRun.start == 1 && i + 1 < this.runs.size()) { // choice: flagE = isSingleColumn, all pieces 2-byte, so a 1-byte run is half a character
                            RunBuilder rightRun = this.runs.elementAt(i + 1);
                            if (rightRun.end - rightRun.start == 1) {
                                ++this.currentRun.end;
                                this.currentRun.singleByte = false;
                                this.currentRun.textLength = 1;
                                this.currentRun.byteCount = this.currentRun.textLength;
                                this.runs.removeElementAt(i + 1);
                                continue;
                            }
                        }
                        do {
                            if (this.context.rangeIndex >= ranges.length) {
                                return false;
                            }
                            if (this.currentRun.start <= ranges[this.context.rangeIndex].start) {
                                if (this.currentRun.end <= ranges[this.context.rangeIndex].start) {
                                    break;
                                }
                                this.currentRun.start = ranges[this.context.rangeIndex].start;
                            }
                            if (this.currentRun.end < ranges[this.context.rangeIndex].end) {
                                this.currentRun.singleByte = ranges[this.context.rangeIndex].compressed;
                                this.currentRun.textLength = this.currentRun.singleByte ? this.currentRun.end - this.currentRun.start : (this.currentRun.end - this.currentRun.start) / 2;
                                this.currentRun.byteCount = this.currentRun.textLength;
                                continue outer;
                            }
                            if (this.currentRun.end == ranges[this.context.rangeIndex].end) {
                                this.currentRun.singleByte = ranges[this.context.rangeIndex].compressed;
                                this.currentRun.textLength = this.currentRun.singleByte ? this.currentRun.end - this.currentRun.start : (this.currentRun.end - this.currentRun.start) / 2;
                                this.currentRun.byteCount = this.currentRun.textLength;
                                ++this.context.rangeIndex;
                                continue outer;
                            }
                            // the run crosses a range end: split off the part inside the range
                            RunBuilder leftRun = this.currentRun.copy();
                            leftRun.end = ranges[this.context.rangeIndex].end;
                            if (leftRun.end > leftRun.start) {
                                leftRun.singleByte = ranges[this.context.rangeIndex].compressed;
                                leftRun.textLength = leftRun.singleByte ? leftRun.end - leftRun.start : (leftRun.end - leftRun.start) / 2;
                                leftRun.byteCount = leftRun.textLength;
                                this.runs.insertElementAt(leftRun, i++);
                            }
                            if (this.context.rangeIndex + 1 == this.context.blockStyles.length) break;
                            this.currentRun.start = this.context.blockStyles[++this.context.rangeIndex].start;
                        } while (this.currentRun.start != this.currentRun.end);
                        this.runs.removeElementAt(i--);
                        continue;
                    }
                    this.runs.remove(i--);
                }
            }
        }
        return true;
    }

    protected void reset() {
        this.listIndex = 0;
        this.currentRun = null;
        this.attributes.setAttributes(DefaultAttrs.DEFAULT_ATTRS); // choice: clear back to the defaults = setAttributes(short[]), the written member that replaces the array
        if (this.runs != null) {
            this.context.recycleParagraphs(this.runs);
            this.runs.clear();
        }
        this.startOffset = 0;
        this.endOffset = 0;
        this.runLength = 0;
        this.mode = 0;
        this.offset = 0;
        this.position = 0L;
        this.currentField = null;
        this.currentEntry = null;
        this.initialized = false;
        this.pendingRun = null;
        this.pendingBreak = false;
        this.lastBreak = false;
        this.fieldState = null;
        this.complete = false;
    }

    /**
     * The row definition of a table row end line (MS-DOC sprmTDefTable, set by LineBuilder): the
     * cell edges (rgdxaCenter, twips) and each cell's vertical merge flags. BorderPool lines up
     * the edges of consecutive rows with it (buildColumnBoundaries); null for other lines.
     */
    public RowInfo rowInfo;

    /** Cell edges and merge flags of one table row (see rowInfo). */
    public static class RowInfo {
        /** The cell edges, one more than the cells (TDefTableOperand rgdxaCenter). */
        public short[] cellPositions;
        /** The merge flags of each cell (TC80 fVertMerge/fVertRestart). */
        public CellMerge[] cellFlags;
        /** 1 once BorderPool had to space the edges itself because they were out of order. */
        public int layoutMode;
    }

    /**
     * Set once BorderPool has taken the line into its pending table block (elementsBuffer, in
     * advanceSegment): the line is then held there, so the reader takes a fresh node for the next
     * line instead of resetting this one (composeStep). reset() clears it.
     */
    public boolean complete;
}
