package emo.fc.d.charfmt;

import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Paragraph;
import emo.commonkit.ChartAttributes;
import emo.display.view.unit.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.fc.para.IdAllocator;
import emo.simpletext.attr.list.ListDefinition;
import emo.simpletext.attr.list.ListLevel;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.FormulaException;
import emo.style.IntArrayList;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 把二进制文档流读入 {@link WPDocument} 的构建器。
 */
public class BorderPool implements Builder {
    protected int firstRowIndex;
    protected int colCount;
    protected int columnIndex;
    public WPDocument document;
    public DoorsRecord position;
    protected DoorsRecord anchor;
    protected AttributeTable context;
    protected AttributeStyleManager alignModel;
    protected IdAllocator cpConverter;
    protected int reserved;
    protected String[] cellTexts;
    public boolean hasHeader;
    public IntArrayList headerStyle;
    public Vector<Byte> primaryBytes;
    public Vector<Byte> backupBytes;
    protected String[] columnTitles;
    protected String[] itemAuthors;
    protected long[] blockStarts;
    protected long[] blockEnds;
    protected Vector<Long> blockOrder;
    protected Vector<Long> colWidths;
    protected LayoutSettings settings;
    protected int[] bandIndices;
    private DataStream bitStream;
    private DataStream formatB;
    private FieldConverter currentLine;
    private RunBuilder currentSpan;
    private short blockSize;
    protected float[] charWidths;
    protected float[] colRatios;
    protected IntArrayList autoShapeIndex;
    protected HashMap<Integer, Float> floatMap;
    protected boolean[] bookmarkFlags;
    protected WordDocumentReader contextReader;
    private int nextElement;
    private ArrayList<EditableObject> floatingObjects;
    private boolean finished;
    private TextStyle currentStyle;
    private boolean headerFlag;
    protected LineBuilder lineBuilder;
    private boolean dataReady;
    private byte[] buffer;
    private int[] dataInts;
    private int[] dataIntsAlt;
    private int[] dataIntsMore;
    protected int[] arrayIndex;
    protected int currentHeight;
    protected int rowIndex;
    protected int colIndex;
    protected int lineIndex2;
    protected int bodyIndex;
    protected int charIndex;
    protected int breakIndex2;
    protected int anchorCount;
    protected int leftPageIndex;
    protected int colCount2;
    protected int colCursor;
    protected int baseLevel;
    private boolean defaultVisible = true;

    protected int currentAttr = 251;
    private int currentRow = 251;
    private DocReadUtility.PendingEdit cache2 = new DocReadUtility.PendingEdit();

    private int bitPos = 0;
    private int bitValue = 0;

    private void loadRowBlock(int startIndex, int limit, ArrayList<FieldConverter> list) {
        if (!settings.segmented) {
            int[] columnMap = contextReader.getColumnMap();
            this.bitStream.seek(columnMap[startIndex] * this.blockSize);
            this.bitStream.read(this.buffer, 0, this.blockSize);
            initBitReader(this.buffer);
            this.bitPos = 4;
            int firstIndex = 0;
            // 找到第一个大于 limit 的偏移
            while (true) {
                if (firstIndex >= this.bitValue) {
                    firstIndex = 0;
                    break;
                } else if (FileUtil2.toInt(this.buffer[this.bitPos++], this.buffer[this.bitPos++], this.buffer[this.bitPos++], this.buffer[this.bitPos++]) > limit) {
                    break;
                } else {
                    firstIndex++;
                }
            }
            int pos4 = this.bitPos - 8;
            RunBuilder span = this.currentSpan;
            byte[] buf = this.buffer;
            int p1 = pos4 + 1;
            this.bitPos = p1;
            int p2 = p1 + 1;
            this.bitPos = p2;
            byte b1 = buf[pos4];
            int p3 = p2 + 1;
            this.bitPos = p3;
            byte b2 = buf[p1];
            byte b3 = buf[p2];
            this.bitPos = p3 + 1;
            span.start = FileUtil2.toInt(b1, b2, b3, buf[p3]);
            int[] columnOffsets = this.contextReader.getColumnOffsets();
            int length = columnMap.length;
            int listIndex = 0;
            for (; startIndex < length; startIndex++) {
                for (int col = firstIndex; col < this.bitValue; col++) {
                    RunBuilder span1 = this.currentSpan;
                    byte[] buf1 = this.buffer;
                    int pos5 = this.bitPos;
                    int q1 = pos5 + 1;
                    this.bitPos = q1;
                    int q2 = q1 + 1;
                    this.bitPos = q2;
                    byte b4 = buf1[pos5];
                    int q3 = q2 + 1;
                    this.bitPos = q3;
                    byte b5 = buf1[q1];
                    byte b6 = buf1[q2];
                    this.bitPos = q3 + 1;
                    span1.end = FileUtil2.toInt(b4, b5, b6, buf1[q3]);
                    if (this.currentSpan.end < this.currentSpan.start) {
                        this.currentSpan.end = columnOffsets[columnOffsets.length - 1];
                    } else if (this.currentSpan.end == this.currentSpan.start) {
                        RunBuilder span2 = this.currentSpan;
                        span2.start = span2.end;
                        RunBuilder span3 = this.currentSpan;
                        byte[] buf2 = this.buffer;
                        int pos6 = this.bitPos;
                        int q4 = pos6 + 1;
                        this.bitPos = q4;
                        int q5 = q4 + 1;
                        this.bitPos = q5;
                        byte b7 = buf2[pos6];
                        int q6 = q5 + 1;
                        this.bitPos = q6;
                        byte b8 = buf2[q4];
                        byte b9 = buf2[q5];
                        this.bitPos = q6 + 1;
                        span3.end = FileUtil2.toInt(b7, b8, b9, buf2[q6]);
                        continue;
                    }
                    byte[] buf3 = this.buffer;
                    int tex = (buf3[(this.bitValue + 1) * 4 + col] + 256) % 256 * 2;
                    if (tex > 0 && tex < 510) {
                        this.lineBuilder.applyRunProperties(buf3, tex, this.currentSpan, this.currentLine.paraAttrs);
                    }
                    int endValue = this.currentSpan.end;
                    listIndex = addItem(list, listIndex, this.currentSpan);
                    if (listIndex >= list.size()) {
                        return;
                    }
                    this.currentSpan = null;
                    this.currentSpan = newTextRun();
                    this.currentSpan.start = endValue;
                }
                if (startIndex < length - 1) {
                    this.bitStream.seek(columnMap[startIndex + 1] * this.blockSize);
                    this.bitStream.read(this.buffer, 0, this.blockSize);
                    initBitReader(this.buffer);
                    RunBuilder span4 = this.currentSpan;
                    byte[] buf4 = this.buffer;
                    int r1 = 0 + 1;
                    this.bitPos = r1;
                    int r2 = r1 + 1;
                    this.bitPos = r2;
                    byte b10 = buf4[0];
                    int r3 = r2 + 1;
                    this.bitPos = r3;
                    byte b11 = buf4[r1];
                    byte b12 = buf4[r2];
                    this.bitPos = r3 + 1;
                    span4.start = FileUtil2.toInt(b10, b11, b12, buf4[r3]);
                    firstIndex = 0;
                }
            }
        }
    }

    private void renderPage(int pageIndex, boolean dataReady) {
        if (!finished) {
            this.dataReady = dataReady;
            if (!settings.segmented) {
                fillLines(pageIndex);
                flushPending();
                int k;
                if (this.dataInts != null) {
                    for (k = this.leftPageIndex; k < this.anchorCount; ++k) {
                        int c = this.cpConverter.mapOffset(this.contextReader.stamps[k], true);
                        Paragraph temp = WpTextUtils.createParagraph(this.document, this.dataInts[k], this.dataInts[k + 1], c);
                        this.insertText2(temp, k, this.position);
                    }

                    this.leftPageIndex = this.anchorCount;
                }

                if (this.dataIntsAlt != null) {
                    for (k = this.colCursor; k < this.colCount2; ++k) {
                        int c = this.cpConverter.mapOffset(this.contextReader.stampsF[k], true);
                        Paragraph temp = WpTextUtils.createParagraph(this.document, this.dataIntsAlt[k], this.dataIntsAlt[k + 1], c);
                        this.addShapeObject(temp, k, this.position);
                    }

                    this.colCursor = this.colCount2;
                }

                if (this.dataIntsMore != null) {
                    for (k = this.nextElement; k < this.blockOrder.size(); k++) {
                        ComposeElement element = new ComposeElement(this.anchor, this.dataIntsMore[k], this.dataIntsMore[k + 1], 0, (short) 350);
                        this.anchor.addElement(23, element);
                        long start = this.blockStarts[k];
                        long end2 = this.blockEnds[k];
                        int startRow;
                        int endRow;
                        if (start > end2) {
                            endRow = this.cpConverter.mapOffset(end2, false);
                            startRow = this.cpConverter.mapOffset(start, false);
                        } else {
                            endRow = this.cpConverter.mapOffset(start, false);
                            startRow = this.cpConverter.mapOffset(end2, false);
                        }

                        ShapeObject shape = new ShapeObject(this.anchor, 23, 504, null, null);
                        shape.setTextBox(true);
                        shape.setLocked2(true);
                        shape.setFixedPosition(true);
                        shape.setIndexValue(1);
                        SolidObjectEditor editor = shape.getContentObject();
                        TextObject object;
                        if (editor != null && editor instanceof TextObject) {
                            object = (TextObject) editor;
                            object.setEditingRange(element, null);
                        } else {
                            object = new TextObject(element, null, this.context, this.anchor, 13);
                            shape.setTarget(object);
                        }
                        object.setEditorType(13);
                        object.setInitCaretPosition(0L);

                        FileContext fileContext = this.getSizeCache();
                        int layer = fileContext.getLayer();
                        if (layer > 0) {
                            shape.setLayer(layer);
                            shape.setGroupIndex3(fileContext.getGroupIndex3());
                            shape.setLayerIndex2(fileContext.getLayerIndex2());
                            shape.setRotationIndex(fileContext.getRotationIndex());
                            shape.setOrderIndex(fileContext.getOrderIndex());
                            shape.setGroupIndex(fileContext.getGroupIndex());
                            shape.setSharedAttrIndex2(fileContext.getSharedAttrIndex2());
                        }

                        shape.setStartIndex(endRow);
                        shape.setEndIndex(startRow);
                        shape.setAttribute(k < this.colWidths.size() ? this.colWidths.elementAt(k) : System.currentTimeMillis());
                        String ownerName = k < this.itemAuthors.length ? this.itemAuthors[k] : "Unknown";
                        int authorIndex = this.document.getAuthors().getIndex(ownerName);
                        shape.setParentId(-1);
                        shape.setAuthorIndex(authorIndex);
                        String title = this.columnTitles != null && this.columnTitles.length > k ? this.columnTitles[k] : "";
                        if (title == null) {
                            title = "";
                        }

                        shape.setOwner(title);
                        float width = 80.0F;
                        if (this.colRatios != null) {
                            int column = this.columnForOffset(end2);
                            if (this.colRatios.length > column && column >= 0) {
                                width = this.colRatios[column];
                            }
                        }
                        shape.resize(width, 17.0F);
                        int lineStyle = shape.getBorderStyle();
                        int fillStyle = shape.getFillStyle();
                        int mode = ChartAttributes.setMode(this.context, fillStyle, lineStyle, true);
                        int visible = ChartAttributes.setVisible(this.context, fillStyle, mode, true);
                        shape.setGroupIndex(visible);
                        shape.setRotationAngle(k);
                        byte layoutType = shape.getLayoutType();
                        if (layoutType == 4 || layoutType == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList<>();
                            }

                            this.floatingObjects.add(shape);
                        } else {
                            shape.setAp(true);
                        }

                        this.anchor.setItem(65, k, shape);
                        this.currentAttr = this.currentRow = element.getEndRow() + 1;
                    }
                    this.nextElement = this.blockOrder.size();
                }
            } else {
                if (this.currentHeight < this.bodyIndex) {
                    this.defaultVisible = true;
                }
                try {
                    layoutSegments(pageIndex);
                } catch (FormulaException ex) {
                    ex.printStackTrace();
                }
            }
            flushLayout(true);
        }
    }

    private void loadStyles(IntArrayList styleIndexes) {
        if (this.settings.listTableSize > 0) {
            int i;
            this.formatB.seek(this.settings.listTableOffset);
            int count = this.formatB.readInt();
            if (count < 0 || count > (this.settings.listTableSize - 4L) / 16) {
                count = 0;
            }
            this.bandIndices = new int[count];
            this.lineBuilder.listCount = count;
            int[] keys = new int[count];
            int[] values = new int[count];
            IntArrayList extra = new IntArrayList();
            for (i = 0; i < count; i++) {
                values[i] = this.formatB.readInt();
                this.bandIndices[i] = styleIndexes.indexOf(values[i]);
                this.formatB.skip(4);
                int count2 = this.formatB.readInt();
                if (count2 != 0) {
                    extra.add(count2);
                }
                keys[i] = this.formatB.readByte();
                this.formatB.skip(3);
            }
            int base = styleIndexes.size();
            int idx = 0;
            while (idx < count) {
                try {
                    this.formatB.skip(4);
                    int keyCount = keys[idx];
                    if (keyCount >= 1 && keyCount <= 9) {
                        int value;
                        ListDefinition row = null;
                        int bandIndex = this.bandIndices[idx];
                        if (bandIndex != -1) {
                            row = (ListDefinition) this.anchor.getItem(52, bandIndex);
                            if (row != null) {
                                row = (ListDefinition) row.clone();
                                row.setIndex(bandIndex);
                            } else {
                                bandIndex = -1;
                            }
                        }
                        if (row == null) {
                            row = new ListDefinition();
                            row.setListId(values[idx]);
                            if (keyCount == 1) {
                                row.setSimple(true);
                                row.setType((byte) 4);
                            }
                        }
                        this.anchor.setItem(52, base, row);
                        int offsetA;
                        this.bandIndices[idx] = base;
                        i = 0;
                        while (i < keyCount) {
                            offsetA = this.formatB.readInt();
                            value = this.formatB.readInt();
                            byte kind = (byte) (value & 15);
                            boolean flagA = (value & 16) != 0;
                            boolean flagB = (value & 32) != 0;
                            ListLevel c;
                            if (flagB) {
                                c = this.readParagraph(keyCount, true, kind);
                            } else if (bandIndex != -1) {
                                c = (ListLevel) this.anchor.getItem(kind + 53, bandIndex);
                                if (c != null) {
                                    c = (ListLevel) c.clone();
                                }
                            } else {
                                c = CellUtil.createLevel();
                            }

                            if (flagA) {
                                if (!flagB && c != null) {
                                    c.setStartAt(offsetA);
                                }

                                if (bandIndex != -1 && !row.hasOverride()) {
                                    row.setOverride(true);
                                }
                            }

                            this.anchor.setItem(kind + 53, base, c);
                            i++;
                        }
                        base++;
                    }
                    idx++;
                } catch (Exception ex) {
                    ShapeUtil.logError(ex);
                    break;
                }
            }
            this.bookmarkFlags = new boolean[base];
        }
    }

    private void applyAutoShapes(DoorsRecord target, int index, TextProps props, CellFormat format, int width) {
        this.finishLine();
        if (this.headerFlag) {
            this.headerFlag = false;
            this.currentStyle = this.currentLine.textStyle;
        }
        int size = this.currentLine.runs.size();
        this.equalizeWidths(size);
        Object[] objs = new Object[size + 1];
        int k = 0;
        int total = 0;
        while (k < size) {
            RunBuilder run = this.currentLine.runs.elementAt(k);
            total += run.textLength;
            int autoshape = this.alignModel.getAutoshape(run.model);
            if (autoshape >= 0 && this.autoShapeIndex != null && this.autoShapeIndex.size() > 0) {
                if (this.autoShapeIndex.remove(autoshape)) {
                    int styleWidth = format.numberFormatIndex >= 0 ? format.numberFormatIndex : props.langIndex;
                    int borderWidth = format.borderIndex >= 0 ? format.borderIndex : props.highlightIndex;
                    int shift = width - styleWidth - borderWidth;
                    float floatValue = this.floatMap.get(autoshape).floatValue();
                    EditableObject shapeObj = (EditableObject) this.anchor.getItem(49, autoshape);
                    shapeObj.resize(shift * ClassIdConstants.UNIT_SCALE * floatValue / 100.0F, shapeObj.getHeight());
                }
            }

            Paragraph para = WpTextUtils.createFooterParagraph(this.document, run.model, run.text);
            k++;
            objs[k] = para;
        }
        objs[0] = WpTextUtils.createParagraphMark(this.document, this.currentLine.paraAttrs, total, 0L);
        target.insertRows(index, objs);
    }

    private void addTextBlock(ChunkData chunk, SimpleAttributeSet attrs) {
        byte[] bs = null;
        if (chunk.pooled && chunk.poolIndex < this.contextReader.propertyPool.size()) {
            bs = this.contextReader.propertyPool.get(chunk.poolIndex);
        } else {
            bs = chunk.data;
        }
        if (bs == null) {
            return;
        }
        lineBuilder.applyParagraphProperties(bs, attrs, this.contextReader.styleSheet);
    }

    private void addShapeObject(Paragraph paragraph, int index, DoorsRecord doorsRecord) {
        if (this.dataReady) {
            this.cache2.putParagraph(paragraph, index);
        } else {
            doorsRecord.setItem(105, index, paragraph);
        }
    }

    private void parseCharStyle(ListLevel style, byte[] bytes) {
        try {
            int length = bytes.length;
            int i = 0;
            short blockWidth = 0;
            short left = 0;
            while (i < length) {
                int next = i + 1;
                byte first = bytes[i];
                int pos = next + 1;
                char code = FileUtil2.toChar(first, bytes[next]);
                byte b2;
                byte b3;
                byte b4;
                byte b5;
                switch (code) {
                    case '\u840f': {
                        int p = pos + 1;
                        b4 = bytes[pos];
                        i = p + 1;
                        b5 = bytes[p];
                        break;
                    }
                    case '\u8411': {
                        int p = pos + 1;
                        b2 = bytes[pos];
                        i = p + 1;
                        b3 = bytes[p];
                        blockWidth = FileUtil2.toShort(b2, b3);
                        continue;
                    }
                    case '\u845e': {
                        int p = pos + 1;
                        b4 = bytes[pos];
                        i = p + 1;
                        b5 = bytes[p];
                        break;
                    }
                    case '\u8460': {
                        int p = pos + 1;
                        b2 = bytes[pos];
                        i = p + 1;
                        b3 = bytes[p];
                        blockWidth = FileUtil2.toShort(b2, b3);
                        continue;
                    }
                    case '\uc60d':
                    case '\uc615': {
                        style.setFlagged(false);
                        int p = pos + 1;
                        int size = bytes[pos] & 0xff;
                        int tabPos = p + 1 + bytes[p] * 2 + 1;
                        if (tabPos < bytes.length - 1) {
                            byte b6 = bytes[tabPos];
                            tabPos++;
                            style.setFirstLineIndent(FileUtil2.toShort(b6, bytes[tabPos]));
                        }
                        i = p + size;
                        continue;
                    }
                    default:
                        i = this.lineBuilder.skipProperty(code, bytes, pos) + pos;
                        continue;
                }
                left = FileUtil2.toShort(b4, b5);
            }

            style.setRightIndent(left);
            style.setLeftIndent(blockWidth + left);
        } catch (Exception ex) {
            // 属性数据损坏时忽略
        }
    }

    private void insertSegment(WPDocument document, Paragraph[] paragraphs2, int insertIndex, DoorsRecord doorsRecord, long offset, long leftPara, Paragraph lineParas) {
        long areaStartOffset = document.getAreaStartOffset(offset);
        if (areaStartOffset == 0L) {
            int k;
            if (this.dataInts != null) {
                for (k = 0; k < this.dataInts.length; ++k) {
                    ++this.dataInts[k];
                }
            }

            if (this.dataIntsAlt != null) {
                for (k = 0; k < this.dataIntsAlt.length; ++k) {
                    ++this.dataIntsAlt[k];
                }
            }

            if (this.dataReady && doorsRecord.getRoot() == doorsRecord) {
                this.cache2.insertParagraphs(document, doorsRecord, lineParas, paragraphs2, offset, leftPara, insertIndex);
            } else {
                doorsRecord.removeRows(insertIndex, 1);
                doorsRecord.insertRows(insertIndex, paragraphs2);
                DocReadUtility.shiftParaRows(document, 1, offset);
            }
        } else {
            doorsRecord.insertRows(insertIndex, paragraphs2);
        }
    }
}
