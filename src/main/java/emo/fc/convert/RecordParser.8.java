package emo.fc.convert;

import emo.chart.attr.ChartObject;
import emo.commonkit.FillAttrKit;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.fc.compound.CompoundDocument;
import emo.fc.d.writer.WpRecordReader;
import emo.fc.para.FileUtil2;
import emo.pg.model.group.ShapeGroup2;
import emo.style.IntArrayList;
import emo.style.StyleSet;
import app.wp.control.TextObject;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RecordParser {
    private int contentParts;
    private boolean autoFlag;
    private String lastText;
    private boolean inline;
    private HashMap<Integer, RecordHeader> entries;
    private ArrayList<Object> items;
    private int recordIndex;
    private RecordReader clientDataReader;
    private String label;
    private boolean inSpan;
    private ChartObject chartObject;
    private ShapeStyle currentStyle;
    private ShapeStyle defaultStyle;
    private DoorsRecord context;
    private WPDocument wpDocument;
    private DataStream recordStream;
    private WPDocument targetDocument;
    private int[] recordAttrs;
    private RecordDecoder handler;
    private FileContext contentInfo;
    private EditableObject currentShape;
    private ShapeGroup2 pageModel;
    private WpRecordReader wpReader;
    private int alignmentType;
    private SheetView appContext;
    private Vector<int[]> pathPoints;
    private Vector<int[]> pathTypes;
    private CompoundDocument attrCache;
    private boolean hasChart;
    private DataStream cellReader;
    private IntArrayList anchorMap;
    private IntHashtable2 context2;
    private boolean done;
    private EditableObject[] childObjects;
    private byte mode = -1;
    private int chartIndex = -1;
    private boolean firstRecord = true;

    private boolean hasEmbeddedPicture() {
        int posRecord = this.recordStream.available();
        this.recordStream.truncate(2);
        int type = this.recordStream.readInt();
        int size = this.recordStream.readUnsignedByte();
        boolean result = false;
        if (type == 61444) {
            while (size > 0) {
                int tmpVersion = this.recordStream.readInt();
                int bodyType = this.recordStream.readInt();
                int bodySize = this.recordStream.readUnsignedByte();
                size -= 8;
                if (bodyType == 61730) {
                    int count = (tmpVersion & 65520) >> 4;
                    for (int j = 0; j < count; j++) {
                        int sid = this.recordStream.readInt() & 16383;
                        if (sid != 927 && sid != 928) {
                            this.recordStream.truncate(4);
                        } else {
                            result = true;
                            break;
                        }
                    }
                    break;
                }
                if ((tmpVersion & 15) != 15) {
                    size -= bodySize;
                    this.recordStream.truncate(bodySize);
                }
            }
        }
        this.recordStream.setFlags(posRecord);
        return result;
    }

    public FileLink parseRecord(int recordLen, Bounds frameHint, boolean isGroup) throws IOException {
        int recordEnd = this.recordStream.available();
        this.recordStream.truncate(2);
        int recordType = this.recordStream.readInt();
        int bodyLen = this.recordStream.readUnsignedByte();
        int remaining = recordLen - 8 - bodyLen;
        this.firstRecord = true;
        if (this.currentStyle == null) {
            this.currentStyle = new ShapeStyle();
        } else {
            this.currentStyle.reset();
        }
        this.currentStyle.init();
        boolean hasTextBody = false;
        int slideIndex = -1;
        FileLink pictureResult = null;
        boolean hasClientText = false;
        boolean hasRecordDesc = false;
        boolean noCommit = false;
        boolean hasGpx = false;
        boolean frameParsed = false;
        boolean parsed = false;
        boolean hasDefaultFill = false;
        boolean hasTextRecord = false;
        boolean skipHeader = false;
        boolean rewound;
        while (true) {
            switch (recordType) {
                case 61449:
                    if (frameHint != null) {
                        this.readBounds(frameHint);
                    } else {
                        this.recordStream.truncate(bodyLen);
                    }
                    break;
                case 61450: {
                    this.readRecordHeader();
                    skipHeader = FileUtil2.isBitSet(this.recordAttrs[3], 3);
                    if (skipHeader) {
                        this.currentShape = null;
                        return null;
                    }
                    this.lastText = null;
                    boolean hasEmbedded;
                    if (this.mode == 1) {
                        int nextRecord = recordEnd + recordLen;
                        int foundRecord = this.readNextEntry(nextRecord);
                        if (foundRecord != -1) {
                            this.inline = true;
                            hasEmbedded = this.readObjectData(this.recordAttrs, foundRecord);
                            if (!this.inline) {
                                this.currentShape = null;
                                this.recordStream.setFlags(nextRecord);
                                return null;
                            }
                        } else {
                            hasEmbedded = false;
                        }
                        if (!hasEmbedded && this.recordAttrs[1] == 201) {
                            this.currentShape = new ShapeObject(this.context, new StyleSet(), 75, null, null);
                            this.currentShape.setObjectType(0);
                            this.recordAttrs[1] = 75;
                            this.recordAttrs[0] = 0;
                            hasEmbedded = true;
                        }
                    } else {
                        hasEmbedded = false;
                    }
                    hasTextBody = FileUtil2.isBitSet(this.recordAttrs[3], 0);
                    hasClientText = FileUtil2.isBitSet(this.recordAttrs[3], 1);
                    hasGpx = FileUtil2.isBitSet(this.recordAttrs[3], 2);
                    hasRecordDesc = hasTextBody && !hasClientText && !hasGpx;
                    noCommit = FileUtil2.isBitSet(this.recordAttrs[3], 10);
                    if (FileUtil2.isBitSet(this.recordAttrs[3], 4) || isGroup && this.recordAttrs[0] != 201) {
                        this.recordAttrs[0] = 17;
                    }
                    if (!hasTextBody) {
                        int shapeType = this.recordAttrs[1];
                        if (noCommit) {
                            shapeType = -1;
                        }
                        boolean created;
                        if (!hasEmbedded) {
                            created = this.createShape(hasTextBody || hasRecordDesc, remaining);
                            if (created) {
                                this.contentInfo.registerShape(this.recordAttrs[2], this.currentShape);
                            }
                        } else {
                            created = false;
                        }
                        if (this.currentShape != null && (shapeType == 0 || shapeType == 20)) {
                            this.currentShape.getAttributes().attach(this.context);
                        }
                        this.currentShape.setReading(true);
                        this.applyShapeFormat(this.currentShape, created, FileUtil2.isBitSet(this.recordAttrs[3], 5));
                        ShapeUtil.prepare(this.currentShape);
                        if (this.recordAttrs[0] == 0 || this.recordAttrs[1] == 75 || this.recordAttrs[1] == 201) {
                            this.currentStyle.filled = false;
                            this.currentStyle.lined = false;
                            this.currentStyle.pictureOnly = true;
                        }
                    } else if (!hasGpx) {
                        this.currentShape = null;
                        frameHint.shapeId = this.recordAttrs[2];
                        frameHint.flipH = FileUtil2.isBitSet(this.recordAttrs[3], 6);
                        frameHint.flipV = FileUtil2.isBitSet(this.recordAttrs[3], 7);
                    }
                    if (this.currentShape != null && !hasTextBody) {
                        if (this.mode != 102) {
                            this.contentInfo.putShape(this.recordAttrs[2], this.currentShape);
                        }
                        if (this.mode != 1 && (this.mode != 2 || this.recordAttrs[2] <= 1024)) {
                            this.currentShape.setShapeId(this.recordAttrs[2]);
                        } else {
                            this.currentShape.setShapeId(this.recordAttrs[2] - 1024);
                        }
                        if (this.mode == 1) {
                            this.currentShape.setAutoState(this.autoFlag ? 1 : 0);
                        }
                        if (this.recordAttrs[1] != 19) {
                            if (FileUtil2.isBitSet(this.recordAttrs[3], 6)) {
                                this.currentShape.setFlipH(true);
                            }
                            if (FileUtil2.isBitSet(this.recordAttrs[3], 7)) {
                                this.currentShape.setFlipV(true);
                            }
                        }
                    }
                    if (this.currentShape != null) {
                        this.currentShape.setLoaded(true);
                        this.currentShape.setImported(true);
                    }
                    break;
                }
                case 61730:
                    hasTextRecord = true;
                    // falls through
                case 61451:
                    pictureResult = this.parseShapeRecords(bodyLen, noCommit, this.currentStyle, pictureResult, hasClientText);
                    if (recordType == 61451 && this.mode == 2 && this.recordAttrs[1] == 100) {
                        if (this.handler != null && this.handler.primaryCache != null
                                && this.handler.primaryCache.size() == 6
                                && this.handler.primaryCache.at(0) == 325 && this.handler.secondaryCache.at(0) == 0
                                && this.handler.primaryCache.at(1) == 326 && this.handler.secondaryCache.at(1) == 0) {
                            hasDefaultFill = true;
                        }
                    }
                    break;
                case 61453: {
                    int oldFlags = this.recordStream.available() + bodyLen;
                    if (this.mode == 3 && this.currentShape != null) {
                        int styleFlag = this.currentShape.getContentType();
                        if (this.recordAttrs[1] == 75 && this.currentStyle.anchorIndex != -1 && (styleFlag == -1 || styleFlag == 0)) {
                            Object afterShape;
                            if (this.currentStyle.pageIndex > 0 && this.items != null && this.items.size() >= this.currentStyle.pageIndex) {
                                afterShape = this.items.get(this.currentStyle.pageIndex - 1);
                            } else {
                                afterShape = null;
                            }
                            String filePath;
                            if (afterShape instanceof String) {
                                filePath = (String) afterShape;
                            } else if (afterShape instanceof Object[]) {
                                filePath = (String) ((Object[]) afterShape)[0];
                            } else {
                                filePath = "null_text";
                            }
                            if (!new File(filePath).exists() && this.currentShape.getType() != 21) {
                                this.recordAttrs[0] = 1;
                                this.recordAttrs[1] = 1;
                                this.currentShape.setObjectType(this.recordAttrs[0]);
                                this.currentShape.setShapeType(this.recordAttrs[1]);
                                this.currentShape.getContext().deleteEntry(48, this.currentShape.getDataIndex());
                            }
                        }
                        if (!hasTextBody && this.recordAttrs[1] != 75 && this.recordAttrs[1] != 201) {
                            if (styleFlag == 19 && !(this.currentShape.getContent() instanceof TextObject)) {
                                this.context.deleteEntry(48, this.currentShape.getDataIndex());
                                this.currentShape.setContent(new TextObject(this.context, 14));
                                this.recordAttrs[0] = 1;
                            }
                            this.readStyleRecord(oldFlags, this.currentShape);
                        }
                    } else if (this.mode == 2 && this.recordAttrs[1] == 75 && this.currentStyle.anchorIndex != -1
                            && this.currentShape != null && this.currentStyle.pageIndex == -1) {
                        this.recordAttrs[0] = 1;
                        this.recordAttrs[1] = 1;
                        this.currentShape.setObjectType(this.recordAttrs[0]);
                        this.currentShape.setShapeType(this.recordAttrs[1]);
                        this.currentShape.getContext().deleteEntry(48, this.currentShape.getDataIndex());
                        this.currentShape.setSourceIndex(-1);
                    }
                    this.recordStream.setFlags(oldFlags);
                    parsed = true;
                    break;
                }
                case 61455:
                    if (hasClientText) {
                        this.readFrame(frameHint, hasTextBody);
                        frameParsed = true;
                    } else {
                        this.recordStream.truncate(bodyLen);
                    }
                    break;
                case 61456:
                    if (!hasRecordDesc && (hasGpx || hasTextBody || this.mode == 2)) {
                        if (hasClientText && !frameParsed && this.mode == 3) {
                            this.readPadding(frameHint, bodyLen, this.currentShape);
                            break;
                        }
                        this.recordStream.truncate(bodyLen);
                        break;
                    }
                    this.readCoordinates(hasRecordDesc, frameHint, bodyLen, this.currentShape, null);
                    break;
                case 61457: {
                    int end = this.recordStream.available() + bodyLen;
                    if (this.mode == 3) {
                        if (this.clientDataReader == null) {
                            this.clientDataReader = new RecordReader(this.recordStream);
                        } else {
                            this.clientDataReader.setStream(this.recordStream);
                        }
                        slideIndex = this.clientDataReader.read(this.pageModel, this.wpReader, this.currentShape,
                                this.recordAttrs, bodyLen, this.items, this.currentStyle);
                    }
                    this.recordStream.setFlags(end);
                    break;
                }
                default:
                    this.recordStream.truncate(bodyLen);
                    break;
            }
            if (remaining <= 0) {
                rewound = false;
                break;
            }
            if (this.mode == 1) {
                // a 438 record ends the shape here: step back so that it is read again by the caller
                if (this.recordStream.readInt() == 438) {
                    this.recordStream.setFlags(this.recordStream.available() - 2);
                    rewound = true;
                    break;
                }
            } else {
                this.recordStream.truncate(2);
            }
            recordType = this.recordStream.readInt();
            bodyLen = this.recordStream.readUnsignedByte();
            remaining -= 8;
            remaining -= bodyLen;
        }
        if (pictureResult != null && this.currentShape != null) {
            this.currentShape.setLink(pictureResult);
        }
        if (!rewound) {
            this.recordStream.setFlags(recordEnd + recordLen);
        }
        if (this.mode == 1 && this.recordAttrs[0] == 0 && this.currentStyle.pageIndex == -1) {
            if (!(this.currentShape instanceof ObjectContainer)) {
                this.context.deleteEntry(48, this.currentShape.getDataIndex());
                this.currentShape.setContent(new TextObject(this.context, 12));
                this.recordAttrs[1] = 202;
                this.recordAttrs[0] = 7;
                this.currentShape.setObjectType(this.recordAttrs[0]);
                this.currentShape.changeShapeType(this.recordAttrs[1], true);
            }
        }
        if (this.handler != null && !hasTextBody && this.recordAttrs != null) {
            this.applyElement(this.currentStyle, this.recordAttrs, parsed, slideIndex);
        } else if (this.currentShape != null && ShapeUtil.isTextObject(this.currentShape)) {
            if (this.mode == 3) {
                this.applyShapeFormat(this.currentShape, false, false);
            }
            this.currentShape.setFillIndex(FillAttrKit.setFillFlag(this.context.getModel().getStyleTable(),
                    this.currentShape.getAttributeSet(), this.currentShape.getFillIndex(), false));
        }
        if (this.currentShape != null && (this.currentShape.getType() == 1001 || hasDefaultFill)) {
            this.currentShape.setFillIndex(FillAttrKit.setFillFlag(this.context.getModel().getStyleTable(),
                    this.currentShape.getAttributeSet(), this.currentShape.getFillIndex(), false));
            this.currentShape.setLineIndex(FillAttrKit.setFillFlag(this.context.getModel().getStyleTable(),
                    this.currentShape.getAttributeSet(), this.currentShape.getLineIndex(), false));
            if (!hasDefaultFill) {
                this.currentShape.setDefaultFill(false);
            }
        }
        if (this.mode == 2 && !noCommit && (hasRecordDesc || !hasGpx && !hasClientText)) {
            this.applyPresetShape(hasRecordDesc, frameHint, this.recordAttrs[2], this.currentStyle, hasTextRecord);
        }
        this.finishInsert(hasTextBody, hasGpx, hasClientText, frameHint, this.currentStyle, parsed);
        if ((this.mode == 2 || this.mode == 102) && this.currentShape != null) {
            this.currentShape.setWidth(this.currentShape.getBaseWidth());
            this.currentShape.setHeight(this.currentShape.getBaseHeight());
        }
        if (this.currentShape != null && !hasTextBody) {
            if (hasClientText && this.currentStyle.anchorState == 0) {
                frameHint.deferred = true;
                frameHint.container = (ObjectContainer) this.currentShape;
                return null;
            }
            if (this.mode == 1) {
                if (!this.done) {
                    if (this.currentStyle.hidden) {
                        this.currentShape.setHiddenState(1);
                    }
                    if (!this.hasChart) {
                        this.refreshShape(this.currentShape, hasClientText);
                    } else if (this.currentShape.getType() != 3) {
                        this.chartObject.getShapeList().addShape(this.currentShape, false);
                    }
                }
            } else if (this.mode == 2 && !noCommit && !skipHeader) {
                if (this.currentStyle.hidden) {
                    this.currentShape.setHiddenState(1);
                }
                this.currentShape.setCoordinateState((byte) 1);
                int gpx = AuxSheetUtil.allocateIndex(this.context, 49);
                AuxSheetUtil.insert(this.targetDocument, this.context, 49, gpx, this.currentShape);
                this.currentShape.setObjectIndex(gpx);
                this.currentShape.setOwnerType(1);
            } else if (this.mode == 3 && !noCommit) {
                if (this.pageModel != null) {
                    if (this.currentStyle.hidden) {
                        this.currentShape.setHiddenState(1);
                    }
                    if (hasClientText) {
                        this.currentShape.setGroup(this.pageModel);
                        this.currentShape.setOwnerType(2);
                        int number = this.context.insertObject(49, this.currentShape);
                        this.currentShape.setObjectIndex(number);
                        this.currentShape.setShapeId(number);
                    } else {
                        this.pageModel.appendChild(this.currentShape);
                        if (this.currentShape != null) {
                            int zoom = this.pageModel.getZoom();
                            if (zoom == 0 || zoom == 3 || zoom == 1 || zoom == 2) {
                                this.currentShape.setFixed(true);
                            }
                        }
                    }
                }
            } else if (noCommit) {
                int gpeTrailing = this.currentShape.getBackgroundIndex();
                if (gpeTrailing >= 0 && gpeTrailing != Integer.MAX_VALUE) {
                    this.context.putEntry(26, gpeTrailing, null);
                }
            }
            if (this.currentStyle != null && this.currentStyle.lockMode != -1) {
                int flag = this.currentShape.getObjectId();
                if (this.recordAttrs[2] != this.currentStyle.lockMode) {
                    this.contentInfo.putStringValue(flag, String.valueOf(this.currentStyle.lockMode));
                }
            }
        }
        if (hasTextBody && !hasGpx) {
            frameHint.style = (ShapeStyle) this.currentStyle.clone();
        } else if (this.currentStyle.overflowHidden || this.currentStyle.centered || this.currentStyle.outlineColor != null) {
            this.defaultStyle = this.currentStyle;
        }
        if (!hasTextBody) {
            return null;
        }
        return pictureResult;
    }

    public ArrayList<Byte> readByteList(DataStream dataStream, IntArrayList startArr, IntArrayList pathIdxArr) {
        Byte fill = (byte) 0;
        this.inSpan = false;
        ArrayList<Byte> result = new ArrayList<>();
        int size = dataStream.readInt();
        dataStream.truncate(4);
        Byte endMark = (byte) 2;
        Byte startMark = (byte) 1;
        boolean isLine;
        if (size > 0) {
            isLine = (dataStream.readShort() & 65535) == 16385;
            dataStream.setFlags(dataStream.available() - 2);
        } else {
            isLine = false;
        }
        boolean hasCollapse = false;
        boolean isExMode = false;
        if (size > 2) {
            int first = dataStream.readShort() & 65535;
            int second = dataStream.readShort() & 65535;
            if (first == 44032 && second == 16384) {
                --size;
                dataStream.setFlags(dataStream.available() - 2);
                hasCollapse = true;
            } else {
                dataStream.setFlags(dataStream.available() - 4);
            }
        }
        boolean afterAlign = false;
        while (size > 0) {
            int shapeType = dataStream.readShort() & 65535;
            size--;
            if (isExMode) {
                if (shapeType != 16384) {
                    continue;
                }
                isExMode = false;
            }
            if (shapeType == 44032 && hasCollapse) {
                continue;
            }
            byte value = 3;
            switch (shapeType) {
                case 1: {
                    dataStream.setFlags(dataStream.available() - 4);
                    if ((dataStream.readShort() & 65535) == 16384) {
                        result.add(fill);
                        pathIdxArr.add(0);
                    }
                    dataStream.truncate(2);
                    result.add((dataStream.readShort() & 65535) == 8193 ? (byte) 1 : (byte) 0);
                    pathIdxArr.add(0);
                    dataStream.setFlags(dataStream.available() - 2);
                    break;
                }
                case 8193: {
                    dataStream.setFlags(dataStream.available() - 4);
                    int tmpByte = dataStream.readShort() & 65535;
                    if (tmpByte == 16384) {
                        result.add(startMark);
                        pathIdxArr.add(0);
                    } else if (tmpByte == 43520) {
                        dataStream.setFlags(dataStream.available() - 4);
                        if ((dataStream.readShort() & 65535) == 16384) {
                            result.add(startMark);
                            pathIdxArr.add(0);
                        }
                        dataStream.truncate(2);
                    }
                    dataStream.truncate(2);
                    int tmp = dataStream.readShort() & 65535;
                    if (tmp != 8193 && tmp != 32768 && tmp != 24577) {
                        if (tmp == 1) {
                            result.add(endMark);
                            pathIdxArr.add(0);
                        }
                    } else {
                        if (tmp == 32768 || tmp == 24577) {
                            value = 2;
                        }
                        result.add(value);
                        pathIdxArr.add(0);
                    }
                    dataStream.setFlags(dataStream.available() - 2);
                    break;
                }
                case 16384: {
                    int k = result.size();
                    if (k != 0) {
                        k--;
                        startArr.add(k);
                    }
                    break;
                }
                case 24577:
                    this.inSpan = true;
                    break;
                case 32768:
                    break;
                case 41728:
                case 44032:
                case 44288:
                case 44544:
                case 44800:
                case 45056:
                case 45312:
                case 45568:
                case 45824: {
                    int alignCode = ShapeUtil.getAlignCode(shapeType);
                    int pos = dataStream.available();
                    dataStream.setFlags(dataStream.available() - 4);
                    if (dataStream.readShort() == 16384 && startArr.size() > 0) {
                        dataStream.setFlags(dataStream.available() - 4);
                        if (dataStream.readShort() == 24577) {
                            dataStream.setFlags(dataStream.available() - 4);
                        }
                    } else {
                        dataStream.setFlags(dataStream.available() - 2);
                    }
                    byte flags;
                    if ((dataStream.readShort() & 61440) == 8192) {
                        flags = (byte) 2;
                    } else {
                        flags = 0;
                    }
                    dataStream.setFlags(pos);
                    short command = dataStream.readShort();
                    int kind = command & 61440;
                    if (kind == 8192) {
                        flags |= 1;
                    }
                    result.add(flags);
                    pathIdxArr.add(alignCode);
                    int count = command & 4095;
                    if (count > 1) {
                        int start;
                        if (kind == 0) {
                            int following = dataStream.readInt();
                            if (following == 44032 || following == 45056) {
                                count--;
                            }
                            dataStream.setFlags(dataStream.available() - 2);
                            value = flags;
                            start = 0;
                        } else if (kind == 8192) {
                            result.remove(result.size() - 1);
                            pathIdxArr.take(pathIdxArr.size() - 1);
                            if (result.size() == 0) {
                                result.add(startMark);
                                pathIdxArr.add(alignCode);
                                start = 1;
                            } else {
                                start = 0;
                            }
                        } else {
                            value = flags;
                            start = 0;
                        }
                        for (; start < count; start++) {
                            result.add(value);
                            pathIdxArr.add(alignCode);
                        }
                    } else if (command == 24577) {
                        this.inSpan = true;
                    } else if (command == 16384) {
                        int k = result.size();
                        if (k != 0) {
                            k--;
                            startArr.add(k);
                        }
                    } else if (command == 8193) {
                        if (dataStream.readShort() == 16384) {
                            result.add(endMark);
                        }
                        dataStream.setFlags(dataStream.available() - 2);
                    }
                    size--;
                    afterAlign = true;
                    continue;
                }
                default:
                    if (afterAlign) {
                        break;
                    }
                    if ((shapeType & 61440) == 8192) {
                        result.add(startMark);
                        pathIdxArr.add(0);
                        int dataLen = (shapeType & 4095) - 1;
                        for (int j = 0; j < dataLen; j++) {
                            result.add((byte) 3);
                            pathIdxArr.add(0);
                        }
                        result.add(endMark);
                        pathIdxArr.add(0);
                        break;
                    }
                    if (shapeType != 42244 && shapeType != 41732) {
                        if (shapeType == 43520) {
                            break;
                        }
                        if (shapeType == 43776) {
                            isExMode = true;
                            continue;
                        }
                        for (int j = 0; j < shapeType; j++) {
                            result.add(fill);
                            pathIdxArr.add(0);
                        }
                        break;
                    }
                    for (int j = 0; j < 4; j++) {
                        result.add((byte) -1);
                        pathIdxArr.add(0);
                    }
                    break;
            }
        }
        if (result.size() == 1) {
            if (result.get(0).byteValue() == 1) {
                result.add(endMark);
                pathIdxArr.add(pathIdxArr.at(0));
            } else {
                result.add(fill);
                pathIdxArr.add(0);
            }
        }
        if (isLine) {
            return null;
        }
        return result;
    }

    public void reset() {
        this.recordStream = null;
        this.mode = -1;
        this.context = null;
        this.currentShape = null;
        this.appContext = null;
        this.attrCache = null;
        this.hasChart = false;
        this.cellReader = null;
        this.chartIndex = -1;
        if (this.pathPoints != null) {
            this.pathPoints.clear();
            this.pathPoints = null;
        }
        if (this.pathTypes != null) {
            this.pathTypes.clear();
            this.pathTypes = null;
        }
        if (this.anchorMap != null) {
            this.anchorMap.clear();
            this.anchorMap = null;
        }
        if (this.context2 != null) {
            this.context2.clear();
            this.context2 = null;
        }
        if (this.childObjects != null) {
            this.childObjects = null;
        }
        this.done = false;
        this.contentParts = 0;
        this.autoFlag = false;
        this.pageModel = null;
        if (this.entries != null) {
            this.entries.clear();
            this.entries = null;
        }
        if (this.items != null) {
            if (this.mode == 102) {
                this.items.clear();
            }
            this.items = null;
        }
        this.defaultStyle = null;
        this.alignmentType = 2;
    }

    protected void attachDocument(DoorsRecord context) {
        this.done = true;
        this.context = context;
        this.childObjects = new EditableObject[6];
        this.items = this.contentInfo.getExtraObjects();
    }

}
