package emo.fc.d.charfmt;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.build.DataStream;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.commonkit.MeasureUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.FileUtil2;
import emo.fc.convert.FileContext;
import emo.fc.convert.OleEmbedExtractor;
import emo.fc.convert.PictureHeader;
import emo.fc.convert.ShapeParser;
import emo.fc.convert.ShapeUtil;
import emo.drawing.shape.ShapeObject;
import emo.ole.embed.EmbeddedPicture;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AuxSheetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class RunBuilder implements Cloneable {

    // ========== 核心引用（来自 context ）==========
    BorderPool context;

    // ========== 文本内容 ==========
    public char[] text;
    public int start;      // 数据流中的起始偏移
    public int end;        // 数据流中的结束偏移
    public int textLength;
    public int byteCount;

    // ========== 数据提取 ==========
    public SimpleAttributeSet model;  // 样式属性

    // ========== 模式值 ==========
    protected boolean singleByte;
    protected boolean hidden;
    protected boolean symbolMode;
    protected char symbolChar;

    // ========== 对象引用 ==========
    protected int objectIndex;
    protected boolean shapePending;
    protected int pendingType;

    // ========== 偏移 ==========
    protected int lineOffset;

    // ========== 标记 ==========
    protected boolean marked;
    protected int depth;
    protected int refCount;

    // ========== 构造 ==========

    // 构造函数
    public RunBuilder(BorderPool ctx) {
        context = ctx;
        model = ctx.obtainAttributes(); // choice: the default attributes are a fresh set from the pool (obtainAttributes)
    }

    @Override
    public Object clone() { return copy(); }

    /** 复制当前对象（不含文本内容） */
    public RunBuilder copy() {
        RunBuilder copy = context.newTextRun();
        copy.start = start;
        copy.end = end;
        copy.textLength = textLength;
        copy.byteCount = byteCount;
        copy.singleByte = singleByte;
        copy.hidden = hidden;
        copy.symbolMode = symbolMode;
        copy.symbolChar = symbolChar;
        copy.objectIndex = objectIndex;
        copy.shapePending = shapePending;
        copy.pendingType = pendingType;
        copy.lineOffset = lineOffset;
        copy.marked = marked;
        copy.depth = depth;
        copy.refCount = refCount;
        if (refCount != 0) {
            context.refCountTotal++;
        }
        if (model != null) {
            short[] saveSrc = model.getAttributes(context.document);
            if (saveSrc.length > 0) {
                short[] saveCopy = new short[saveSrc.length];
                System.arraycopy(saveSrc, 0, saveCopy, 0, saveSrc.length);
                saveSrc = saveCopy;
            }
            copy.model.setAttributes(saveSrc);
        }
        return copy;
    }

    // 查找分栏索引
    private int findSegment(int pos) {
        if (context.segmentStarts == null) return 0;
        int n = context.segmentStarts.length;
        for (int i = 0; i < n; i++) {
            if (pos < context.segmentStarts[i]) {
                return i - 1;
            }
        }
        return 0;
    }

    // 创建对象
    /** 创建内嵌对象：解析 OLE 嵌入数据，构建图形对象或 EmbeddedPicture */
    private EditableObject createShape(DataStream input, int objectType) throws IOException {
        EmbeddedPicture picture;
        OleEmbedExtractor oleReader = context.getPositionCache();
        if (objectType == 87) {
            oleReader.parseNames = true;
        }
        String imgPath = oleReader.extractEmbedding(context.context2, this.lineOffset, 4);
        String imgSrc = oleReader.getPictPath();
        PictureHeader picHeader = null;
        EditableObject document = null;
        if (this.objectIndex < input.readVersion()) {
            picHeader = new PictureHeader(this.objectIndex, input);
            if (context.shapeParser == null) {
                context.shapeParser = new ShapeParser(null, null, null, input, context.anchor, context.document, context.getSizeCache());
            }
            document = context.shapeParser.parseShape(picHeader, true, this.lineOffset);
        } else {
            picHeader = oleReader.getPicture();
            picture = new EmbeddedPicture();
            picture.setDoorsRecord(context.anchor);
            picture.setSourcePath(imgSrc, false);
            document = new ShapeObject(context.anchor, picture, 75, null, null);
            document.setEmbedded(true);
            float[] picRect = new float[4];
            if (picHeader != null) {
                if (picHeader.getWidth() != 0.0f && picHeader.getHeight() != 0.0f) {
                    picRect[2] = (picHeader.getWidth() * picHeader.getLeft()) / 100.0f;
                    picRect[3] = (picHeader.getHeight() * picHeader.getTop()) / 100.0f;
                } else {
                    picRect[2] = picHeader.getLeft();
                    picRect[3] = picHeader.getTop();
                }
                if (picHeader.attributes != null) {
                    context.charConverter.applyPicture(picHeader.attributes, this.model, null);
                }
            }
            document.setBounds(0.0f, 0.0f, (picRect[2] - picRect[0]) * MeasureUtil.pixelsPerPoint, (picRect[3] - picRect[1]) * MeasureUtil.pixelsPerPoint);
            document.setLayoutType((byte) 6);
            int shapeId = AuxSheetUtil.getCount(context.anchor, 49);
            document.setCoordinateState((byte) 1);
            context.anchor.setValue(49, shapeId, document);
            document.setRotationAngle(shapeId);
        }
        if (document != null) {
            SolidObjectEditor content = document.getContentObject();
            int contentType = document.getContentType();
            if (contentType == 15 || contentType == 27 || contentType == 22) {
                String oleReader2 = context.getPositionCache().extractEmbedding(context.context2, this.lineOffset, -4);
                if (context.objectLinks == null) {
                    context.objectLinks = new Vector<>();
                }
                context.objectLinks.add(oleReader2);
                context.objectLinks.add(document);
                context.objectLinks.add(Integer.valueOf(document.getObjectId()));
            } else if (content instanceof EmbeddedPicture) {
                picture = (EmbeddedPicture) content;
                picture.setFilePath(imgPath);
                if (objectType == 87) {
                    picture.setLinked(true);
                }
                picture.setMode(oleReader.getStreamSize());
            }
            context.alignModel.setAutoshape(this.model, document.getAttrValue());
            if (document.getBoundEditor() == null) {
                ((WPShapeMediator) context.document.getHandler(2)).addLayer(document.getAttrValue());
            }
        }
        oleReader.parseNames = false;
        oleReader.clsid = null;
        return document;
    }

    // 注释处理
    // choice: a footnote reference takes the footnote tables readPrimaryTable loads (PlcffndRef: stamps the reference CPs, rowHeights each FRD, nonzero for an auto-numbered note) and counts in anchorCount, up to which the footnote passes of BorderPool (distributeItems, renderPage, the removal shift) read stamps as text positions; an endnote takes readSecondaryTable's stampsF/flags and counts in colCount2
    private void applyNote(int fileOffset, long delta) {
        context.alignModel.setNoteType(this.model, 2);
        context.alignModel.setNoteTextType(this.model, context.contextReader.rowHeights[context.anchorCount] != 0 ? 1 : 2);
        context.contextReader.stamps[context.anchorCount] += delta - fileOffset;
        context.anchorCount++;
    }

    private void applyEndnote(int fileOffset, long delta) {
        context.alignModel.setNoteType(this.model, 1);
        context.alignModel.setNoteTextType(this.model, context.contextReader.flags[context.colCount2] == 0 ? 2 : 1);
        context.contextReader.stampsF[context.colCount2] += delta - fileOffset;
        context.colCount2++;
    }

    // choice: the bookmarks (readBookmarks, loaded by loadBullets when hasBookmarks): bookmarkStarts/annotationEnds are shifted into text positions once, bookmarkHasName/bookmarkHasEnd record that the start/end was met, annotationKinds its story kind, as the bookmark passes (collectBookmarks, the kind-5 reset, the removal shift) read them
    private void shiftRanges(int fileOffset, long delta, int nestingDepth) {
        long runEnd = textLength + fileOffset;
        for (int i = 0; i < context.bookmarkCount; i++) {
            if (!context.bookmarkHasName[i] && context.bookmarkStarts[i] >= fileOffset && context.bookmarkStarts[i] < runEnd) {
                context.annotationKinds[i] = nestingDepth;
                context.bookmarkHasName[i] = true;
                context.bookmarkStarts[i] = (context.bookmarkStarts[i] + delta) - fileOffset;
            }
            if (!context.bookmarkHasEnd[i] && context.annotationEnds[i] >= fileOffset && context.annotationEnds[i] < runEnd) {
                context.bookmarkHasEnd[i] = true;
                context.annotationEnds[i] = (context.annotationEnds[i] + delta) - fileOffset;
            }
        }
    }

    private void shiftFrames(int fileOffset, long delta) {
        long runEnd = textLength + fileOffset;
        for (int i = 0; i < context.noteTable.bookmarkCount; i++) {
            if (!context.noteTable.bookmarkStartDone[i] && context.noteTable.bookmarkStarts[i] >= fileOffset && context.noteTable.bookmarkStarts[i] < runEnd) {
                context.noteTable.bookmarkStartDone[i] = true;
                context.noteTable.bookmarkStarts[i] += delta - fileOffset;
            }
            if (!context.noteTable.bookmarkEndDone[i] && context.noteTable.bookmarkEnds[i] >= fileOffset && context.noteTable.bookmarkEnds[i] < runEnd) {
                context.noteTable.bookmarkEndDone[i] = true;
                context.noteTable.bookmarkEnds[i] += delta - fileOffset;
            }
        }
    }

    // choice: the comment ranges of the main text (readRangeStarts/readRangeEnds, PlcfAtnBkf/PlcfAtnBkl): blockStarts/blockEnds are shifted once and blockStartValid/blockEndValid record it, as the kind-0 removal shift (only valid entries move) and the comment pass read them
    private void shiftBookmarks(int fileOffset, long delta) {
        long runEnd = textLength + fileOffset;
        int n = context.blockStarts.length;
        for (int i = 0; i < n; i++) {
            if (!context.blockStartValid[i] && context.blockStarts[i] >= fileOffset && context.blockStarts[i] < runEnd) {
                context.blockStarts[i] = (context.blockStarts[i] + delta) - fileOffset;
                context.blockStartValid[i] = true;
            }
            if (!context.blockEndValid[i] && context.blockEnds[i] >= fileOffset && context.blockEnds[i] < runEnd) {
                context.blockEnds[i] = (context.blockEnds[i] + delta) - fileOffset;
                context.blockEndValid[i] = true;
            }
        }
    }

    private void recordShiftedLabels(int fileOffset, long delta) {
        long runEnd = textLength + fileOffset;
        int n = context.noteTable.labelKeys.length;
        for (int i = 0; i < n; i++) {
            if (!context.noteTable.labelDone[i]) {
                if (context.noteTable.labelPositions[i] > runEnd) {
                    return;
                } else if (context.noteTable.labelPositions[i] >= fileOffset && context.noteTable.labelPositions[i] < runEnd) {
                    long shiftedPosition = (context.noteTable.labelPositions[i] + delta) - fileOffset;
                    if (context.labelPositionsMap == null) {
                        context.labelPositionsMap = new Hashtable<>();
                    }
                    context.labelPositionsMap.put(context.noteTable.labelKeys[i], shiftedPosition);
                    context.noteTable.labelDone[i] = true;
                }
            }
        }
    }

    private void recordShiftedMarks(int fileOffset, long delta) {
        long runEnd = textLength + fileOffset;
        int n = context.noteTable.markKeys.length;
        for (int i = 0; i < n; i++) {
            if (!context.noteTable.markDone[i]) {
                if (context.noteTable.markPositions[i] > runEnd) {
                    return;
                } else if (context.noteTable.markPositions[i] >= fileOffset && context.noteTable.markPositions[i] < runEnd) {
                    long shiftedPosition = (context.noteTable.markPositions[i] + delta) - fileOffset;
                    if (context.markPositionsMap == null) {
                        context.markPositionsMap = new Hashtable<>();
                    }
                    context.markPositionsMap.put(context.noteTable.markKeys[i], shiftedPosition);
                    context.noteTable.markDone[i] = true;
                }
            }
        }
    }

    // ========== 核心方法 ==========
    /**
     * 从数据流读取本段的原始字节并转换为字符数组。
     * 流程：读取原始字节 → 修正脚注/尾注等位置 → 分类字符（普通/符号/对象占位符等）→ 写入字符数组。
     * @param fileStream 主数据流
     * @param binaryStream 嵌入对象数据流
     * @param runStartOffset 本段文本起始位置
     * @param delta 位置修正量
     * @param offset 文本所属部分的类型（0 为正文）
     * @param fileOffset 本段字符的起始序号
     * @param builder 关联的段落属性构建器
     * @return 是否成功读取（false 表示读取异常）
     */
    public boolean emitRun(DataStream fileStream, DataStream binaryStream,
                        int runStartOffset, long delta,
                        int offset, int fileOffset, FieldConverter builder) {
        try {
            // 读取方法未声明 IOException，此处保持捕获分支有效
            if (false) {
                throw (IOException) null;
            }
            int rawLength = this.end - this.start;
            if (rawLength < 0) {
                this.text = new char[0];
                this.textLength = 0;
                return false;
            }
            if (context.rawBytes == null || context.rawBytes.length < rawLength) {
                context.rawBytes = new byte[rawLength];
            }

            fileStream.setFlags(this.start);
            fileStream.readBytes(context.rawBytes, 0, rawLength);

            if (context.hasBookmarks) {
                shiftRanges(fileOffset, delta, offset);
            }
            if (context.trackNotes) {
                shiftFrames(fileOffset, delta);
            }

            // 脚注/尾注偏移校正
            if (offset == 0) {
                if (context.flagEnabled) {
                    shiftBookmarks(runStartOffset, delta);
                }
                if (context.noteTable.hasFieldNotes) {
                    recordShiftedLabels(runStartOffset, delta);
                }
                if (context.columnsEnabled && context.anchorCount < context.contextReader.rowCount
                    && runStartOffset == context.contextReader.stamps[context.anchorCount]) {
                    applyNote(runStartOffset, delta);
                }
                if (context.hasEndOffsets && context.colCount2 < context.contextReader.flagCount
                    && runStartOffset == context.contextReader.stampsF[context.colCount2]) {
                    applyEndnote(runStartOffset, delta);
                }
            } else if (offset == 2 && context.noteTable.hasPageBreaks) {
                recordShiftedMarks(runStartOffset, delta);
            }

            // 分支1：单字节模式（ANSI编码）
            if (this.singleByte) {
                int charCount = Math.min(this.byteCount, rawLength);
                for (int i = 0; i < charCount; i++) {
                    if (!this.hidden && context.rawBytes[i] != 8) {
                        char outputChar;
                        if (this.symbolMode) {
                            outputChar = context.rawBytes[i] == 40 ? this.symbolChar : (char) context.rawBytes[i];
                        } else if (context.rawBytes[i] == 13) {
                            outputChar = '\n';
                        } else if (context.rawBytes[i] == 12 && !context.charConverter.isSpaceAt(fileOffset + i)) {
                            outputChar = 15;
                        } else {
                            outputChar = context.rawBytes[i] < 0 ? context.charConverter.convertByte(context.rawBytes[i]) : (char) context.rawBytes[i];
                        }
                        context.textBuffer.append(outputChar);
                    } else {
                        emitChar(context.textBuffer, (char) context.rawBytes[i], binaryStream, runStartOffset, delta, offset, i, builder);
                    }
                }
            } else {
                // 分支2：Unicode模式（双字节字符）
                int byteIndex = 0;
                int doubleByteCount = (int) Math.min(this.byteCount * 2L, (long) (rawLength & ~1));
                while (byteIndex < doubleByteCount) {
                    char outputChar = FileUtil2.toChar(context.rawBytes[byteIndex++], context.rawBytes[byteIndex++]);
                    if (this.hidden || outputChar == 8) {
                        emitChar(context.textBuffer, outputChar, binaryStream, runStartOffset, delta, offset, (byteIndex / 2) - 1, builder);
                    } else {
                        if (this.symbolMode) {
                            if (outputChar == 40) {
                                outputChar = this.symbolChar;
                            }
                        } else if (outputChar == 13) {
                            outputChar = '\n';
                        } else if (outputChar == 12 && !context.charConverter.isSpaceAt((fileOffset + (byteIndex / 2)) - 1)) {
                            outputChar = 15;
                        }
                        context.textBuffer.append(outputChar);
                    }
                }
            }

            this.textLength = context.textBuffer.length();
            this.text = context.textBuffer.toCharArray();
            context.textBuffer.clear();
            return true;
        } catch (IOException exception) {
            ShapeUtil.logException(exception);
            this.text = new char[0];
            this.textLength = 0;
            return false;
        }
    }

    /** 重置所有字段到默认值 */
    protected void reset() {
        this.model = context.obtainAttributes();
        this.text = null;
        this.start = 0;
        this.end = 0;
        this.textLength = 0;
        this.byteCount = 0;
        this.singleByte = false;
        this.hidden = false;
        this.symbolMode = false;
        this.symbolChar = '\u0000';
        this.objectIndex = 0;
        this.shapePending = false;
        this.pendingType = 0;
        this.lineOffset = 0;
        this.marked = false;
        this.depth = 0;
        this.refCount = 0;
    }

    /**
     * 处理特殊控制字符和嵌入对象字符。
     * 逻辑：
     *   0x13/0x14/0x15 → 域嵌套占位符 {, |, }
     *   0x05 → 批注锚定
     *   0x08 → 对象/图片引用，查找已有的 EditableObject
     *   0x01 → 嵌入对象，解析并创建 EditableObject
     *   0x02 → 脚注/尾注引用标记
     */
    private void emitChar(GrowableCharBuffer textBuffer, char ch, DataStream binaryStream,
                        int runStartOffset, long delta, int offset, int runIndex, FieldConverter builder) {
        if (ch != '\u0001') {
            if (ch != '\u0002') {
                if (ch == '\u0005') {
                    // choice: the comment reference marks of the main text go to the comment lists BorderPool.initLeftLayer creates when a comment story exists (flagEnabled): blockOrder the mark positions and blockFlags a 0 each, the "not yet shifted" flag the removal pass tests (blockFlags.at(i) == 0) before it moves a blockOrder entry
                    if (context.flagEnabled && offset == 0) {
                        context.blockOrder.addElement(delta + runIndex);
                        context.blockFlags.append(0);
                        context.alignModel.setCommentHidden(this.model, true);
                        textBuffer.append('\u0007');
                    }
                    return;
                }
                if (ch == '\b') {
                    int type = this.pendingType;
                    if (type != 2 && type != 95 && type != 58 && this.shapePending) {
                        return;
                    }
                    Hashtable<Integer, Integer> idMap;
                    Integer shapeKey;
                    if (offset == 0 && context.shapeIdMapA != null) {
                        idMap = context.shapeIdMapA;
                        shapeKey = idMap.get(runStartOffset + runIndex);
                    } else if (offset != 2 || context.shapeIdMapB == null) {
                        shapeKey = null;
                    } else {
                        idMap = context.shapeIdMapB;
                        shapeKey = idMap.get(runStartOffset + runIndex);
                    }
                    FileContext idList = context.getSizeCache();
                    if (shapeKey != null && idList.getIdList() != null) {
                        EditableObject tempField = idList.getItemById(shapeKey);
                        if (tempField != null) {
                            if (this.pendingType == 95) {
                                tempField.setGrouped(true);
                            }
                            if (runIndex > 0) {
                                context.hasLinkedShapes = true;
                                if (context.pendingShapes == null) {
                                    context.pendingShapes = new LinkedList<>();
                                }
                                context.pendingShapes.addLast(tempField);
                                return;
                            }
                            int attrValue = tempField.getAttrValue();
                            if (attrValue > -1) {
                                context.alignModel.setAutoshape(this.model, attrValue);
                                textBuffer.append('\b');
                                int positionId = context.cpConverter.allocate(delta + runIndex, true);
                                tempField.setPositionID(positionId);
                                int contentType = tempField.getContentType();
                                if (contentType != 22 && contentType != 21) {
                                    return;
                                }
                                ShapeUtil.setPositionRecursive(tempField, positionId);
                            }
                            return;
                        }
                    }
                    return;
                }
                String placeholder;
                switch (ch) {
                    case '\u0013':
                        placeholder = "{";
                        textBuffer.append(placeholder);
                        return;
                    case '\u0014':
                        placeholder = "|";
                        textBuffer.append(placeholder);
                        return;
                    case '\u0015':
                        placeholder = "}";
                        textBuffer.append(placeholder);
                        return;
                    default:
                        break;
                }
            } else {
                if (offset != 1) {
                    if (offset == 4) {
                        context.alignModel.setNoteType(this.model, 1);
                    } else if (context.alignModel.getNoteType(this.model) == 0) {
                        context.alignModel.setNoteType(this.model, 2);
                    }
                } else {
                    context.alignModel.setNoteType(this.model, 2);
                }
                context.alignModel.setNoteTextType(this.model, 1);
            }
            textBuffer.append(ch);
        } else {
            EditableObject tempShape;
            // 1 表示对象落在隐藏区间内，已被移除
            int hiddenFlag;
            try {
                if (!this.shapePending) {
                    if (binaryStream == null) {
                        textBuffer.append(ch);
                        return;
                    }
                    PictureHeader tempHeader;
                    if (this.objectIndex < binaryStream.readVersion()) {
                        tempHeader = new PictureHeader(this.objectIndex, binaryStream);
                    } else {
                        tempHeader = null;
                    }
                    if (context.shapeParser == null) {
                        context.shapeParser = new ShapeParser(null, null, null, binaryStream, context.anchor, context.document, context.getSizeCache());
                    }
                    if (tempHeader != null) {
                        tempShape = context.shapeParser.parseShape(tempHeader, false, -1);
                        if (tempShape != null && context.currentLink != null) {
                            tempShape.setSheetAttr(context.hyperlinkCounter - 1); // choice: the open hyperlink and its table-30 slot, as FieldConverter:197 stores key 32728 (setSheetAttr) for runs and DocxTableReader for shapes
                        }
                    } else {
                        tempShape = null;
                    }
                    if (context.shapeParser.isClipped()) {
                        float scale = context.shapeParser.getScaleFactor();
                        if (scale != 0.0f) {
                            float[] widths = context.paraWidths;
                            float defaultWidth = 415.35f;
                            if (widths == null) {
                                context.paraWidths = new float[1];
                                context.paraWidths[0] = 415.35f;
                            }
                            float s0;
                            EditableObject refShape;
                            switch (offset) {
                                case 0: {
                                    int segIdx = findSegment(runStartOffset);
                                    float segWidth;
                                    if (segIdx >= 0 && context.paraWidths.length > segIdx) {
                                        segWidth = context.paraWidths[segIdx];
                                    } else {
                                        segWidth = context.paraWidths[0];
                                    }
                                    float leftIndent = context.alignModel.getParaLeftIndent(builder.attributes);
                                    if (leftIndent != 0.0f) {
                                        segWidth -= context.alignModel.isParaLeftIndentByChar(builder.attributes) ? leftIndent * context.charConverter.getScale()
                                                : leftIndent;
                                    }
                                    float rightIndent = context.alignModel.getParaRightIndent(builder.attributes);
                                    if (rightIndent != 0.0f) {
                                        segWidth -= context.alignModel.isParaRightIndentByChar(builder.attributes) ? rightIndent * context.charConverter.getScale()
                                                : rightIndent;
                                    }
                                    if (context.alignModel.getParaSpecialIndentType(builder.attributes) == 2) {
                                        float specialIndent = context.alignModel.getParaSpecialIndentValue(builder.attributes);
                                        if (specialIndent != 0.0f) {
                                            segWidth -= context.alignModel.isParaSpecialIndentByChar(builder.attributes)
                                                    ? specialIndent * context.charConverter.getScaleFor(builder.attributes)
                                                    : specialIndent;
                                        }
                                    }
                                    s0 = (!(segWidth <= 0.0f) ? segWidth : defaultWidth) * MeasureUtil.pixelsPerPoint;
                                    break;
                                }
                                case 1:
                                case 2:
                                case 4:
                                    if (context.paraWidths[0] <= 0.0f) {
                                        context.paraWidths[0] = 415.35f;
                                    }
                                    s0 = context.paraWidths[0] * MeasureUtil.pixelsPerPoint;
                                    break;
                                case 3:
                                    s0 = MeasureUtil.pixelsPerPoint * 48.0f;
                                    break;
                                case 5:
                                    refShape = context.frozenRows < context.cacheE.size() ? context.getSizeCache().getItemById(Integer.valueOf(context.cacheE.get(context.frozenRows))) : null; // choice: the text box's shape id (FTXBXS lid, WordDocumentReader.readRanges) at the box index, guarded as BorderPool composeStep case 5 looks it up
                                    if (refShape != null) {
                                        s0 = refShape.getWidth();
                                        break;
                                    }
                                    s0 = 0.0f;
                                    break;
                                case 6:
                                    refShape = context.endRow < context.cacheF.size() ? context.getSizeCache().getItemById(Integer.valueOf(context.cacheF.get(context.endRow))) : null; // choice: the header text box twin (readAltRanges, composeStep case 6)
                                    if (refShape != null) {
                                        s0 = refShape.getWidth();
                                        break;
                                    }
                                    s0 = 0.0f;
                                    break;
                                default:
                                    s0 = context.paraWidths[0];
                                    break;
                            }
                            if (tempShape != null) {
                                tempShape.resize(s0 * scale / 100.0f, tempShape.getHeight());
                                if (builder.pendingBreak) {
                                    int a3 = tempShape.getAttrValue();
                                    if (context.shapeIdList == null) {
                                        context.shapeIdList = new IntArrayList();
                                        context.shapeWidthMap = new HashMap<>();
                                    }
                                    context.shapeIdList.add(a3);
                                    context.shapeWidthMap.put(a3, scale);
                                }
                            }
                        }
                        if (builder.runLength < 1) {
                            int wa = context.shapeParser.getGroupIndex();
                            context.alignModel.setParaAlignType(builder.attributes, wa);
                        }
                    }
                    if (tempShape != null) {
                        if (offset != 0 && offset != 2 && tempShape.getContentType() == 1) {
                            return;
                        }
                        // choice: the hidden pictures of the _PictureBullets bookmark fill the picture bullet slots loadBullets sets up (converted, pictureBulletStart, colWidthTwips the bookmark's end, cellTexts sized end - start), the four fields the first-commit pieces declare together as the picture bookmark's start and end pos; resolveStringValues reads cellTexts
                        int position;
                        if (context.converted && (position = runStartOffset + runIndex) >= context.pictureBulletStart && position < context.colWidthTwips
                                && context.cellTexts != null && context.alignModel.isHidden(this.model)) {
                            if (!context.hiddenStarted) {
                                context.hiddenStarted = true;
                                context.pictureBulletStart = position;
                            }
                            SolidObjectEditor b1 = tempShape.getContentObject();
                            if (b1 instanceof PictureObject) {
                                context.cellTexts[position - context.pictureBulletStart] = ((PictureObject) b1).getPath(); // choice: resolveStringValues hands this slot to the level style's setPath, so it holds the picture's path
                            }
                            int bw = tempShape.getAttrValue();
                            if (bw > -1) {
                                tempShape.clear(context.anchor, 49, bw);
                                context.anchor.setObject(49, bw, null); // choice: after clear(record, 49, slot) the shape's row-49 slot is emptied, as the first-commit ShapeObject (record.setObject(49, id, null)) and UndoRemoveEdit do
                            }
                            hiddenFlag = 1;
                        } else {
                            hiddenFlag = 0;
                        }
                        if (hiddenFlag == 0) {
                            if (runIndex > 0) {
                                this.pendingType = 0;
                                context.hasLinkedShapes = true;
                                if (context.pendingShapes == null) {
                                    context.pendingShapes = new LinkedList<>();
                                }
                                context.pendingShapes.addLast(tempShape);
                                if (tempShape.getBoundEditor() == null) {
                                    ((WPShapeMediator) context.document.getHandler(2)).addLayer(tempShape.getAttrValue());
                                }
                                return;
                            }
                            int bs = tempShape.getAttrValue();
                            context.alignModel.setAutoshape(this.model, bs);
                            if (tempShape.getBoundEditor() == null) {
                                ((WPShapeMediator) context.document.getHandler(2)).addLayer(bs);
                            }
                        }
                    } else {
                        int type = this.pendingType;
                        if (type == 2 || type == 95) {
                            return;
                        }
                        hiddenFlag = 0;
                    }
                } else {
                    int type = this.pendingType;
                    if (type == 58 || type == 87) {
                        Integer shapeKey;
                        if (offset == 5) {
                            shapeKey = context.frozenRows < context.cacheE.size() ? context.cacheE.get(context.frozenRows) : null;
                        } else if (offset != 6) {
                            shapeKey = null;
                        } else {
                            shapeKey = context.endRow < context.cacheF.size() ? context.cacheF.get(context.endRow) : null;
                        }
                        if (shapeKey != null) {
                            EditableObject linkedShape = context.getSizeCache().getItemById(shapeKey);
                            if (linkedShape != null) {
                                linkedShape.getContentObject();
                                if (context.currentLink != null) {
                                    linkedShape.setSheetAttr(context.hyperlinkCounter - 1); // choice: the open hyperlink and its table-30 slot, as FieldConverter:197 stores key 32728 (setSheetAttr) for runs and DocxTableReader for shapes
                                }
                                int shapeType = linkedShape.getContentType();
                                if (shapeType != 15 && shapeType != 27 && shapeType != 22) {
                                    if (binaryStream != null) {
                                        tempShape = createShape(binaryStream, this.pendingType);
                                    } else {
                                        tempShape = null;
                                    }
                                } else {
                                    String updateTabBarWidth = context.getPositionCache().extractEmbedding(context.context2, this.lineOffset, -4);
                                    if (context.objectLinks == null) {
                                        context.objectLinks = new Vector<>();
                                    }
                                    context.objectLinks.add(updateTabBarWidth);
                                    context.objectLinks.add(linkedShape);
                                    context.objectLinks.add(shapeKey);
                                    tempShape = null;
                                }
                            } else {
                                tempShape = null;
                            }
                        } else if (binaryStream != null) {
                            tempShape = createShape(binaryStream, this.pendingType);
                            if (tempShape != null) {
                                if (context.currentLink != null) {
                                    tempShape.setSheetAttr(context.hyperlinkCounter - 1); // choice: the open hyperlink and its table-30 slot, as FieldConverter:197 stores key 32728 (setSheetAttr) for runs and DocxTableReader for shapes
                                }
                                if (tempShape.getContentType() == 15) {
                                    context.alignModel.setCharPosition(this.model, 0.0f);
                                }
                            }
                        } else {
                            tempShape = null;
                        }
                    } else {
                        tempShape = null;
                    }
                    this.shapePending = false;
                    hiddenFlag = 0;
                }
            } catch (Exception e) {
                ShapeUtil.logException(e);
                this.pendingType = 0;
                return;
            }
            this.pendingType = 0;
            if (hiddenFlag == 0) {
                if (tempShape != null) {
                    textBuffer.append('\b');
                    int idx = context.cpConverter.allocate(delta + runIndex, true);
                    tempShape.setPositionID(idx);
                    int contentType = tempShape.getContentType();
                    if (contentType == 22 || contentType == 21) {
                        ShapeUtil.setPositionRecursive(tempShape, idx);
                    }
                } else {
                    textBuffer.append(ch);
                }
            }
        }
    }
}
