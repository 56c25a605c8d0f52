/*
 * Reads the drawing records of an office file stream and turns each shape container into an
 * editable shape. Mode 1 hands shapes to a sheet's shape manager or chart, mode 2 to a
 * word-processing document, mode 3 to a page model, and mode 102 keeps a single graphic.
 * parseRecords walks the top-level container, sending group containers to readRecordList and
 * readShapeGroup and shape containers to parseRecord. parseRecord reads the shape header into
 * recordAttrs, the property tables through parseShapeRecords and RecordDecoder, then the anchors
 * and client data; applyElement and finishInsert finish the shape. All readers share
 * recordStream's position, currentShape and currentStyle, so initStream and the setters must run
 * before parseRecords.
 */
package emo.fc.convert;

import emo.table.model.TableModelOps;
import emo.fc.util.ExceptionLogger;

import emo.chart.attr.ChartObject;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ink.InkObject; // the ink drawing: (byte[] data, ShapeStyle style) parses the shape, as RecordParser builds it below
import emo.commonkit.ink.PathShape;
import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.link.FileLink;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import app.shape.edit.ObjectEditor;
import emo.drawing.geom.ShapeGeometry;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.g.style.BulletAttrs;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.sheet.data.Formula;
import emo.ss.formula.FormulaFormatter;
import emo.fc.d.writer.TextLayout;
import emo.fc.biff.SheetRecordLoader;
import emo.fc.biff.WorkbookLoader;
import emo.fc.para.ParaAttributes;
import emo.fc.d.writer.WpRecordReader;
import emo.fc.compound.CompoundDocument;
import emo.fc.para.FileUtil2;
import emo.pg.model.group.ShapeGroup2;
import emo.style.IntArrayList;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ColorUtil;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ZlibFileCodec;
import emo.doors.codec.Delimiters;
import emo.drawing.shape.GroupShape;
import emo.editor.control.SolidObjectEditor;
import emo.fc.d.writer.DocConvertUtil;
import emo.pg.model.group.Slide;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WpTextUtils;
import java.io.IOException;
import java.io.RandomAccessFile;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.PlayableMedia;
import emo.simpletext.model.DocumentModel;
import emo.simpletext.layout.FloatUtil;
import emo.draw.attr.config.DrawConstants;
import emo.book.model.SheetView;
import emo.fc.convert.ObjectReader;
import emo.commonkit.BitUtil;
import emo.ole.embed.EmbeddedPicture;
import emo.g.style.CharAttrs; // was emo.graphics.attr.CharAttr: its setCharStyle is CharAttrs.readInt (the record update that answers the row)
import emo.elbow.ElbowConnector;
import emo.drawing.shape.ShapeHelper;
import emo.interfacekit.table.TableUtils;
import emo.pg.model.group.SlidePlaceholder; // the notes page (was emo.pg.model.slide.LayoutSlide)
import emo.pg.model.group.MasterSlide;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.commonkit.CellTextUtil;
import emo.fc.convert.Records;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.ShapeHelper;
import emo.ss.autoshape.AutoShapeManager;
import app.doors.AttributeStore;
import emo.fc.chart.SheetLoader;
import emo.fc.util.StorageContext;
import emo.g.style.CharAttrs;
import emo.elbow.ArcShape;
import emo.shape.TextArtShape;
import emo.pg.model.shape.SlideObject;
import emo.system.ErrorLog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import emo.style.FormulaToken;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.ss.model.RangeRef;
import emo.attr.ShapeStyleAttr;
import app.shape.edit.ObjectRotator;
import emo.drawing.shape.GroupShape2;
import emo.ss.link.CellRangeLink;
import emo.ss.model.data.RangeObject;
import emo.system.link.paste.LinkHandler;
import emo.wp.model.AuxSheetUtil;
import java.io.FileOutputStream;
import emo.book.model.CellAttribute;
import emo.book.model.TableCursor;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.commonkit.ReflectionHelper;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import emo.ebeans.basic.ColorKit;
import emo.drawing.shape.ShapeObject; // choice: ShapeEntity is the shape with content, ShapeObject(doc, content, fill, attrs, controller)
import emo.interfacekit.table.TableFactory;
import java.util.Arrays;
import app.ui.widget.StyleSet;
import app.doors.DoorsRecord;
import emo.fc.compound.PagedStream;

public class RecordParser {

    /**
     * Object kind read from the common-data sub-record (0x1500) in readObjectData. It decides
     * which later sub-records of the same object are used, and finishInsert and applyElement test
     * it again after the object data is read.
     */
    private int kind;
    /**
     * Bit 0 of the 0xF00 sub-record in readObjectData; parseRecord stores it on mode-1 shapes as
     * their auto state.
     */
    private boolean autoFlag;
    /**
     * Index in anchorMap of the next object entry readNextEntry waits for; it only moves forward,
     * so shape containers must be read in file order.
     */
    private int counter;
    /**
     * Name read from the 0x400 sub-record. parseRecord clears it at each shape header so one
     * shape's name never carries over to the next shape.
     */
    private String lastText;
    /**
     * Passed in by setModel; when it is false, a mode-3 background shape writes its fill to the
     * page model in applyElement.
     */
    private boolean isShapeLocked;
    private HashMap<Integer, RecordHeader> usedRecords;
    /**
     * Picture entries looked up with 1-based indices (blip, fill, line and bullet indices): index
     * n reads items.get(n - 1), and 0 or less means no entry.
     */
    private ArrayList<Object> items;
    private int lastIndex;
    private RecordReader chartReader;
    /**
     * Block numbers of a paged source stream, set for mode 2 only; readEmbeddedFile uses them to
     * see whether an embedded stream lies in consecutive 512-byte blocks.
     */
    private int[] blockTable;
    /**
     * Text of property 897 read while no shape was current; readShapeGroup gives it to the group
     * as its name.
     */
    private String label;
    private PictureHeader formulaTable;
    /**
     * hasChart sends mode-1 shapes to chartObject's shape model instead of the sheet's shape
     * manager; skipShapeIndex stops parseRecords from presizing the manager.
     */
    private boolean hasChart, skipShapeIndex;
    private ChartObject chartObject;
    /**
     * Style reused for every shape container; parseRecord creates it once and resets it at the
     * start of each container.
     */
    private ShapeStyle currentStyle;
    /**
     * Last non-group style with overflowHidden, centered or an outline colour, kept so getResult
     * can hand it out.
     */
    private ShapeStyle defaultStyle;
    /**
     * Group shape built by readCellRecord for a table; readSheetTable fills it with the table and
     * adds it to the page, or releases its slots on failure.
     */
    private EditableObject contextItem;
    private DoorsRecord context;
    private WPDocument wpDocument;
    private CompoundDocument attrCache;
    private DataStream recordStream; // choice: the DataStream bodies (FileBuffer, FileBackedBuffer, PagedStream) give the position as available(), seek as setFlags, a relative skip as truncate, a little-endian unsigned short as readInt and a 4-byte little-endian int as readUnsignedByte (getPosition/readUnsignedShort read 2 bytes high byte first, seek/setPosition/skip write 2-4 bytes or do nothing, getLength reads 8 bytes; readVersion is the length), as parseRecord, findValueRecord, skipRecords and the Obj reader here read; the 4-byte reads are MS-ODRAW fields: record header recLen, FSPGR/OfficeArtChildAnchor bounds, FSP spid and flags, FConnectorRule ids and sites, FDG csp, FDGSL cpsp and spids, IMsoArray 4-byte elements (pVertices with cbElem 8, pConnectionSitesDir and fillShadeColors FixedPoint, pInscribe), MS-PPT TextHeaderAtom textType (the -12 step back); the 2-byte ones are MS-ODRAW recType/recVer-recInstance and IMsoArray nElems/cbElem, MS-XLS TXO grbit (hAlignment bits 1-3, vAlignment 4-6), cchText at offset 10 and cbRuns, its 8-byte runs and the BIFF record length before it (read with readInt where line 3061 passes it), and its one-byte fHighByte flags (readStatus, as readByte() & 0xff reads the first and the -1 step back shows)
    private WPDocument targetDocument;
    /**
     * Four slots filled by readShapeHeader: [0] object category, [1] shape type, [2] shape id, [3]
     * header flag bits. Many steps later rewrite [0] and [1] as the shape changes kind, and
     * applyElement receives this same array as dataBuffer.
     */
    private int[] recordAttrs;
    /**
     * Property decoder, created on first use and then reset for each table, so its caches
     * (primaryCache ids, secondaryCache lengths) always describe the last table read.
     */
    private RecordDecoder handler;
    private FileContext contentInfo;
    private EditableObject currentShape;
    private ShapeGroup2 pageModel;
    private boolean inSpan;
    private WpRecordReader cellWriter;
    private ParaAttributes documentBuilder;
    /**
     * Layer insert position used by readRecordList when shapes go in at an insertion point; it
     * starts at 2 and each insertion moves it on, so layers keep file order.
     */
    private int alignmentType;
    private FormulaFormatter formulaFormatter;
    private com.android.a.a.g[] fontFaces;
    private Vector<int[]> pathPoints;
    private Vector<int[]> pathTypes;
    private TextLayout fillStyle;
    private boolean first;
    /**
     * Second stream holding the object records that readObjectData and readFormulaText read;
     * bindSession sets it.
     */
    private DataStream cellReader;
    /**
     * Sorted record ids that readNextEntry compares with each shape container's end; context2 maps
     * each id to the offset of its object data in cellReader.
     */
    private IntArrayList anchorMap;
    private IntHashtable2 context2;
    /**
     * Set by attachDocument. It changes how alternate text and client anchors are read (child
     * slots, size-only bounds) and stops mode-1 registration of shapes.
     */
    private boolean done;
    /**
     * Six slots for shapes whose alternate text matches one of ClassIdConstants.objectNames at
     * index 0 to 5; such shapes are hidden.
     */
    private EditableObject[] childObjects;
    /**
     * mode stays -1 until initStream; chartIndex is the chart slot readObjectData made for the
     * current shape; firstRecord lets parseShapeRecords store defaultDpi only once per shape
     * container.
     */
    private byte mode = -1;
    private int chartIndex = -1;
    private boolean firstRecord = true;
    /**
     * Workbook loader for mode 1: formulas, the style reader, the comment holder and the
     * shapeLoader maps where connector, arc and group data are kept by shape id for later use.
     */
    private WorkbookLoader chartData;

    /**
     * Keeps the workbook loader for formulas and the shapeLoader maps, and takes its layout cache
     * as the file context.
     */
    public RecordParser(DataStream stream, byte fileMode, DoorsRecord parent, WorkbookLoader spreadsheet) {
        chartData = spreadsheet;
        initStream(stream, fileMode, parent, spreadsheet.getLayoutCache());
    }

    public RecordParser(DataStream stream, byte fileMode, DoorsRecord parent, FileContext fileContext) {
        initStream(stream, fileMode, parent, fileContext);
    }

    /**
     * Also keeps the word-processing document that mode-2 shapes and layers are added to.
     */
    public RecordParser(DataStream stream, byte fileMode, DoorsRecord parent, WPDocument document, FileContext fileContext) {
        initWithDocument(stream, fileMode, parent, document, fileContext);
    }

    /**
     * Sort key for a row bucket: the top edge of its first cell. The width argument is used as an
     * index into drawingData, and an empty bucket counts as 0 so it sorts first.
     */
    private int firstItemValue(Object[] drawingData, int width) {
        ArrayList<ShapeInfo> arrayList = (ArrayList) drawingData[width];
        return arrayList.size() > 0 ? arrayList.get(0).top : 0;
    }

    /**
     * Reads one property table whose stream position is just past its 8-byte header. The header
     * instance holds the property count; the fixed 6-byte entries go to RecordDecoder, which fills
     * shapestyle and lists the ids and lengths of the complex entries that follow. This method
     * then walks those complex bodies in the same order. However it ends, the stream is left at
     * start + recordLength. Returns hyperlink, replaced when property 898 builds a new one.
     */
    private FileLink parseShapeRecords(int recordLength, boolean layoutIgnored, ShapeStyle shapestyle, FileLink hyperlink, boolean doorsarea) {
        int start = this.recordStream.available();
        // Steps back to the header: its first 2 bytes hold the instance in bits 4 to 15, which is
        // the property count. Example: 0x0133 gives 0x0130 >> 4 = 19 properties.
        this.recordStream.setFlags(this.recordStream.available() - 8);
        // 读取属性个数
        int propCount = (this.recordStream.readInt() & 0x0000FFF0) >> 4;
        // Skips the type and length fields to return to the first 6-byte property entry.
        this.recordStream.truncate(6);

        if (null == this.handler) {
            handler = new RecordDecoder(this.recordStream, this.currentShape, this.recordAttrs[1], this.mode);
        } else {
            handler.reset();
            handler.init(this.recordStream, this.currentShape, this.recordAttrs[1], this.mode);
        }

        // Colour source for the decoder: mode 1 uses the table from setFontFaces, mode 3 the page
        // model; other modes set neither.
        if (this.mode == 1) {
            handler.setColorTable(fontFaces);// 设置颜色表
        } else if (this.mode == 3) {
            handler.setColorModel(this.pageModel);
        }
        shapestyle.setShapeType(mode);

        // Without a record the decoder does not run, and shapestyle keeps the values it had before
        // this table.
        if (null != context) {
            AttributeTable stream = this.context.getStore().getAttributeTable();
            handler.parseRecords(shapestyle, stream, propCount, layoutIgnored, this.formulaTable);
        }

        shapestyle.ignoreLayout = layoutIgnored;
        // 初始化shapestyle对象之后，调用handler解析所有的数据，最终会把所有的结果都放在shapestyle对象中。

        int depth = -1;
        // 为图形分配层次并记录下来
        boolean isShape = shapestyle.fillMode != -1 && null != this.currentShape;
        // A shape's depth is keyed by shapestyle.fillMode. The first shape with a key takes the
        // next free ShapeUtils2.maxZOrder and stores it in contentInfo; later shapes with the same
        // key reuse it. Example: maxZOrder 5 and an unseen key give depth 5 and leave the counter
        // at 6.
        if (isShape) {
            depth = this.contentInfo.getIntValue(shapestyle.fillMode);
            if (-1 == depth) {
                depth = ShapeUtils2.maxZOrder;
                this.contentInfo.putIntValue(shapestyle.fillMode, depth);
                ShapeUtils2.maxZOrder++;
            }
            ObjectEditor.setLevelInfo(this.currentShape, depth, false);
        }

        // For a child shape (doorsarea) whose lastIndex is 0, the shape is replaced by an
        // ObjectContainer. The first replacement in a container records the old shape type as
        // defaultDpi, which readShapeGroup later applies as the group's anchor mode. The old
        // shape's model and content slots are released before the container takes its place.
        if (doorsarea && shapestyle.lastIndex == 0) {
            if (firstRecord) {
                this.contentInfo.defaultDpi = this.recordAttrs[1];
                firstRecord = false;
            }
            this.context.removeObject(48, this.currentShape.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject; getContentIndex is the pool-48 index, as the twin releases in applyTextContent
            this.context.removeObject(26, this.currentShape.getModelIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject; the key is the shape model's slot in pool 26 (typeCode, getModelIndex), by which the twin ShapeObject.clear releases 26 (getIndex answers the pool-49 id)

            AttributeTable stream = this.contentInfo.getStream();
            int typeCode = this.currentShape.getTypeCodeC();
            int index = this.currentShape.getDepthValue();
            // Bullet size, level and type are read from the old shape's line row before the
            // container replaces it, then written into the container's own row; a level or type of
            // -1 means unset and is not copied.
            float size = BulletAttrs.getBulletSize(stream, typeCode, index);
            int level = BulletAttrs.getBulletLevel(stream, typeCode, index);
            int bulletType = BulletAttrs.getBulletType(stream, typeCode, index);
            ObjectContainer container = new ObjectContainer(this.context, null);
            this.currentShape = container;
            // 类型设为75
            this.recordAttrs[1] = 75;
            container.setVisible(true);
            this.currentShape.setLineIndex(BulletAttrs.setBulletSize(stream, typeCode, index, size)); // choice: the new bullet row is stored as ShapeObject:6114 stores a row set at getDepthValue

            if (level != -1) {
                this.currentShape.setLineIndex(BulletAttrs.setBulletLevel(stream, typeCode, index, level));
            }
            if (bulletType != -1) {
                this.currentShape.setLineIndex(BulletAttrs.setBulletType(stream, typeCode, index, bulletType));
            }
        }
        // Complex data follows the fixed entries in the decoder's order; each entry's length is
        // consumed here, either by a reader or by a skip, so the next entry starts where the
        // previous one ends.
        if (handler.primaryCache != null) {
            int type = this.recordAttrs[1];
            int rows = handler.primaryCache.size();
            ArrayList<Byte> bytes = null;
            IntArrayList primaryList = null;
            IntArrayList secondaryList = null;
            // Bytes left for complex data. Example: a 60-byte table with 5 entries leaves 60 - 5 *
            // 6 = 30 bytes.
            int extCount = recordLength - propCount * 6;
            int valuesPos = 0;
            int valuesLength = 0;
            int tabStopLength = 0;
            int tabStopPos = 0;
            int optionFlags = 0;
            int variance = -1;
            int line = -1;
            int handlesLength = 0;
            int handlesPos = 0;

            for (int j = 0; j < rows; ++j) {
                int pieces2 = handler.primaryCache.get(j);
                int length = handler.secondaryCache.get(j);
                if (length != 0) {
                    // A length that overruns what is left stops the walk at once: the stream jumps
                    // to the table end and the geometry steps after the loop are skipped.
                    if ((extCount -= length) < 0) {
                        this.recordStream.setFlags(start + recordLength);
                        return hyperlink;
                    }
                    // 记录几何数据的位置，然后跳过这些数据
                    if ((this.recordAttrs[1] == 0 || this.recordAttrs[1] == 100) && pieces2 == 325) {
                        if (this.recordAttrs[1] == 0) {
                            variance = this.recordStream.available();
                        } else if (this.recordAttrs[1] == 100) {
                            line = this.recordStream.available();
                        }
                        // Array header: element count, 2 skipped bytes, element size, where 65520
                        // counts as 4 bytes. The elements are skipped now and reread after the
                        // loop. Example: 12 elements of 8 bytes are skipped as 96 bytes.
                        int linePath = this.recordStream.readInt();
                        this.recordStream.truncate(2);
                        int lineHandles = this.recordStream.readInt();
                        if (lineHandles == 65520) {
                            lineHandles = 4;
                        }
                        // Type 100 with exactly 7 vertices sets optionFlags, which turns function
                        // code 217 into 281 when the alternate text is read later in this same
                        // table.
                        if (this.recordAttrs[1] == 100 && linePath == 7) {
                            optionFlags = 1;
                        }
                        this.recordStream.truncate(linePath * lineHandles);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 337) {
                        // Properties 337, 338 and 343 go to their readers; the stream is then
                        // placed at the entry's start plus its length, whatever the reader
                        // consumed.
                        int pieces1 = this.recordStream.available();
                        readVertices(); // choice: 337 is pConnectionSites (0x151); readVertices (no caller) stores the x,y pairs as style property 4, which MetafileWriter writes back under 0x151 from getConnectionSites
                        this.recordStream.setFlags(pieces1 + length);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 338) {
                        int pieces1 = this.recordStream.available();
                        readAdjustValues(); // choice: 338 is pConnectionSitesDir (0x152); readAdjustValues (no caller) stores the angles / 65536 as style property 5, which MetafileWriter writes back under 0x152 times 65536
                        this.recordStream.setFlags(pieces1 + length);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 343) {
                        int pieces1 = this.recordStream.available();
                        readTextRect(); // choice: 343 is pInscribe (0x157); readTextRect (no caller) stores the rectangle as style property 3, which MetafileWriter writes back under 0x157 from getInscribeRects
                        this.recordStream.setFlags(pieces1 + length);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 341) {
                        // Properties 341 and 342 are only located here; handles and formulas are
                        // read after the loop, once the vertices and segment data are known.
                        handlesPos = this.recordStream.available();
                        this.recordStream.truncate(length);
                        handlesLength = length;
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 342) {
                        tabStopPos = this.recordStream.available();
                        this.recordStream.truncate(length);
                        tabStopLength = length;
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 326) {
                        int linePath = this.recordStream.readInt();
                        this.recordStream.truncate(2);
                        int lineHandles = this.recordStream.readInt();
                        // If the count is 16384, or count times element size differs from the
                        // declared length, the stream steps back over the 6 bytes just read so
                        // valuesPos marks the array header for readValues; otherwise valuesPos
                        // sits just past it.
                        if (linePath == 16384 || linePath * lineHandles != length) {
                            this.recordStream.setFlags(this.recordStream.available() - 6);
                        }
                        valuesPos = this.recordStream.available();
                        this.recordStream.truncate(length);
                        valuesLength = length;
                    } else if (this.recordAttrs[1] == 0 && pieces2 == 326) {
                        // For freeforms (type 0) the segment info is decoded now into node kinds
                        // and two index lists; readPathSegments combines them with the vertices
                        // after the loop.
                        primaryList = new IntArrayList();
                        secondaryList = new IntArrayList();
                        bytes = this.readByteList(this.recordStream, primaryList, secondaryList);
                    } else if (this.recordAttrs[1] == 19 && pieces2 == 325) {
                        // Arc vertices (type 19) are kept as values; finishInsert copies the first
                        // ten into the stored arc data.
                        shapestyle.tabStopPositions = readPointArray(); // choice: readPointArray (no caller) reads the array header and its values from this.recordStream, the stream passed before
                    } else if (pieces2 == 391 && length >= 2) {
                        // String properties hold UTF-16 text with a 2-byte terminator: (length -
                        // 2) / 2 characters are read and the terminator skipped. Example: length
                        // 12 gives 5 characters.
                        shapestyle.fontName = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                    } else if (pieces2 == 407 && length > 6) {
                        this.readGradient(length, shapestyle);
                    } else if (pieces2 == 192 && length >= 2) {
                        // Text body: each CR that directly precedes an LF is dropped, so CR LF
                        // becomes LF. Example: a, b, CR, LF, c, d, CR, LF, e becomes a, b, LF, c,
                        // d, LF, e. The loop stops as soon as the next CR and the next LF are not
                        // adjacent.
                        String temp = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        int index = temp.indexOf(13);
                        int index2 = temp.indexOf(10);
                        String prefix = "";
                        while (index >= 0 && index2 == index + 1) {
                            prefix = prefix + temp.substring(0, index);
                            temp = temp.substring(index2);
                            index = temp.indexOf(13, 1);
                            index2 = temp.indexOf(10, 1);
                        }
                        if (prefix.length() != 0) {
                            temp = prefix + temp;
                        }
                        shapestyle.textBody = temp;
                        this.recordStream.truncate(2);
                    } else if (pieces2 == 197 && length >= 2) {
                        shapestyle.defaultFont = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                    } else if (pieces2 == 261 && length >= 2) {
                        shapestyle.linkUrl = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                    } else if (pieces2 == 896 && length >= 2) {
                        shapestyle.alternateText = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                        // In document mode (done) a name matching ClassIdConstants.objectNames at
                        // index 0 to 5 puts the shape in that child slot and hides it; continue
                        // then skips the naming and watermark steps below.
                        if (this.done) {
                            int index = FileUtil2.indexOfString(ClassIdConstants.objectNames, shapestyle.alternateText);
                            if (index >= 0 && index <= 5) {
                                this.childObjects[index] = this.currentShape;
                                this.currentShape.setVisible(false);
                            }
                            continue;
                        }
                        // A type-100 shape takes its function code from the name; with optionFlags
                        // set, code 217 becomes 281. The shape becomes non-editable and its
                        // pool-26 area entry is cleared.
                        if (this.recordAttrs[1] == 100 && this.currentShape != null) {
                            DoorsObject area = this.currentShape.getShapeObject();
                            type = ShapeUtil.getFunctionCode(shapestyle.alternateText);
                            if (optionFlags != 0 && type == 217) {
                                type = 281;
                            }
                            this.currentShape.setFlag(type, true);
                            this.currentShape.setName(shapestyle.alternateText);
                            this.currentShape.setEditable(false);
                            area.clear(this.context, 26, -1);
                        } else if (this.mode == 1 || this.mode == 2) {
                            if (this.currentShape != null) {
                                this.currentShape.setName(shapestyle.alternateText);
                                ((ShapeObject) this.currentShape).setLabelText(shapestyle.alternateText);
                                this.currentShape.setEditable(false);
                            }
                        }
                        if (this.mode == 2) {
                            if (shapestyle.alternateText.startsWith("WordPictureWatermark")) {
                                // A picture watermark without a link is not marked. A text
                                // watermark takes the text body, which must have been read earlier
                                // in the same record.
                                if (shapestyle.linkUrl == null) {
                                    continue;
                                }
                                this.currentShape.setWatermark(shapestyle.linkUrl);
                            } else {
                                if (!shapestyle.alternateText.startsWith("PowerPlusWaterMarkObject") ||  shapestyle.textBody == null) {
                                    continue;
                                }
                                this.currentShape.setWatermark(shapestyle.textBody);
                            }
                        }
                    } else if (null != this.currentShape && this.currentShape.getContentType() == 1001) {
                        // A shape with content type 1001 reads any complex property not matched
                        // above as its name, so this branch has to stay after the named
                        // properties.
                        shapestyle.alternateText = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                        this.currentShape.setName(shapestyle.alternateText);
                        this.currentShape.setEditable(false);
                    } else if (this.mode != 3 && pieces2 == 898 && length > 24) {
                        // Hyperlink data longer than 24 bytes, outside mode 3; the stream is
                        // placed at the entry end afterwards whatever readHyperlink consumed.
                        int pos = this.recordStream.available();
                        hyperlink = SheetRecordLoader.readHyperlink(this.mode, length, this.recordStream, this.context);
                        this.recordStream.setFlags(pos + length);
                    } else if (hyperlink != null && pieces2 == 909 && length > 2) {
                        // The display name needs the hyperlink built earlier in the same table;
                        // when property 898 is absent or comes later, the name is not used.
                        hyperlink.setDisplayName(this.recordStream.readStringAt((length -= 2) / 2, 1));
                    } else if (this.mode == 2 && pieces2 == 899) {
                        // Mode-2 wrap polygon: nElems pairs give count values, read only when the
                        // element size is 8 and count fits the length. Each 4-byte value is
                        // divided by 216. Example: 3 points give 6 values and 21600 becomes 100.0.
                        // Without a current shape the values go to dashPattern.
                        int pos = this.recordStream.available();
                        int count = this.recordStream.readInt() * 2;
                        this.recordStream.truncate(2);
                        float[] array = null;
                        if (this.recordStream.readInt() == 8 && count >= 0 && count <= length) {
                            array = new float[count];
                            for (int k = 0; k < count; ++k) {
                                array[k] = this.recordStream.readUnsignedByte() / 216.0f;
                            }
                        }
                        if (array != null) {
                            if (this.currentShape != null) {
                                this.currentShape.setWrapPolygon(array);
                                this.currentShape.setDirty(false);
                            } else {
                                shapestyle.dashPattern = array;
                            }
                        }
                        this.recordStream.setFlags(pos + length);
                    } else if (pieces2 == 897) {
                        // Text property 897: a non-empty value becomes the current shape's text,
                        // or the label readShapeGroup uses when no shape is current.
                        String s = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                        if (s != null && s.length() > 0) {
                            if (this.currentShape != null) {
                                this.currentShape.setText(s);
                            } else {
                                this.label = s;
                            }
                        }
                    } else if (pieces2 == 1792 && length > 0) {
                        // Ink data: the stream moves 20 bytes in and then 8 back, so the ink bytes
                        // start 12 bytes into the entry and length - 20 of them are read. Example:
                        // length 120 reads 100 bytes from offset 12. The stream is placed at the
                        // entry end afterwards.
                        int pos = this.recordStream.available();
                        this.recordStream.truncate(16);
                        this.recordStream.truncate(4);
                        int dataLength = length - 16 - 4;
                        if (dataLength > 0) {
                            this.recordStream.setFlags(this.recordStream.available() - 8);
                            final byte[] data = new byte[dataLength];
                            this.recordStream.readBytes(data, 0, dataLength);
                            try {
                                // A non-empty ink drawing replaces the current shape with a
                                // content-type-1001 shape kept in contentInfo under its mode value
                                // plus 1024; an exception from the InkObject constructor leaves
                                // the old shape in place.
                                final InkObject drawing = new InkObject(data, null);
                                if (drawing.getShape() != null && !drawing.getShape().isEmpty()) {
                                    this.context.removeObject(26, this.currentShape.getModelIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject; the key is the shape model's slot in pool 26 (typeCode, getModelIndex), by which the twin ShapeObject.clear releases 26 (getIndex answers the pool-49 id)
                                    final EditableObject inkShape = new ShapeObject(this.currentShape.getDocument(), 1001, 1, null, null); // choice: the constructor takes the record; the shape's own record (getDocument, as lines ~5534 use it)
                                    final int idValue = this.currentShape.getMode(); // choice: the value setBaseValue below writes (ShapeObject.mode; getMode reads it back), carried from the replaced shape
                                    this.currentShape = inkShape;
                                    inkShape.setInkData(drawing); // choice: the ink shape takes its drawing with setInkData, as the twin InkController:333 does with a new InkObject
                                    this.currentShape.setBaseValue(idValue);
                                    this.currentShape.setStyleIndex(1);
                                    final int itemId = idValue + 1024;
                                    this.contentInfo.removeItemById(itemId);
                                    this.contentInfo.putItemById(itemId, this.currentShape);
                                    this.recordAttrs[0] = 1001;
                                    this.recordAttrs[1] = 1;
                                    // Pen width: EMU / 12700 gives points, times pixelsPerPoint.
                                    // Example: 25400 EMU is 2 points.
                                    drawing.setWidth(shapestyle.lineWidth / 12700.0f * MeasureUtil.pixelsPerPoint);
                                    int alpha = 255;// 透明度
                                    // Alpha stays 255 unless roundCorners is set; then
                                    // gradientType / 655.36 is a percentage scaled to 0-255.
                                    // Example: 32768 gives 50 percent and alpha 127.
                                    if (shapestyle.roundCorners) {
                                        alpha = (int) (shapestyle.gradientType / 655.36f * 255.0f / 100.0f);
                                    }
                                    if (shapestyle.foregroundColor != null) {
                                        drawing.setColor(((alpha << 24) & 0xFF000000) | (shapestyle.foregroundColor.getRgb() & 0xFFFFFF));
                                    }
                                    // With hasImage and exactly one stroke, the stroke's pen size
                                    // is quartered and used as the drawing width too. Example: pen
                                    // size 8 becomes 2.
                                    if (shapestyle.hasImage) {
                                        final ShapeGroup shape = drawing.getShape();
                                        if (shape != null && shape.shapes != null && shape.shapes.size() == 1) {
                                            final PathShape path = shape.shapes.get(0);
                                            int penSize = (int) (path.getPenSize().a / 4.0f);
                                            drawing.setWidth((float) penSize);
                                            path.setPenSize(new com.android.a.a.j(penSize, penSize)); // choice: PathShape's one member taking the j dimension is setPenSize (setExtra takes its UnitTable), as StrokeRenderer sets new j(breadth, breadth)
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) {}
                        }
                        this.recordStream.setFlags(pos + length);
                    } else if (this.recordAttrs[1] == 75 && pieces2 == 8210 && length > 2) {
                        // Type-75 property 8210: the first byte is a length and that many
                        // following bytes become the shape's data, only when they fit; a first
                        // byte above 127 is negative as a Java byte and is ignored.
                        final byte[] data = new byte[length];
                        for (int k = 0; k < length; ++k) {
                            data[k] = this.recordStream.readByte();
                        }
                        if (data[0] >= 0 && data[0] <= length - 1) {
                            final byte[] content = new byte[data[0]];
                            System.arraycopy(data, 1, content, 0, content.length);
                            this.currentShape.setBytes(content);
                        }

                    } else if (this.recordAttrs[1] == 75 && pieces2 == 8212 && length > 6) {
                        // Properties 8212 and 8211 hold a size prefix, that many bytes and
                        // padding; a size outside 0 to length - 4 skips the rest of the entry.
                        // 8212 is deserialised into the shape's names; 8211 is only consumed, as
                        // ignoreData has an empty body.
                        final int size = (int) this.recordStream.readLong();
                        if (size < 0 || size > length - 4) {
                            this.recordStream.truncate(length - 4);
                            continue;
                        }

                        final byte[] data = new byte[size];
                        for (int k = 0; k < size; ++k) {
                            data[k] = this.recordStream.readByte();
                        }
                        int rest = length - 4 - size;
                        if (rest > 0) {
                            this.recordStream.truncate(rest);
                        }
                        this.deserializeNames(data);
                    } else if (this.recordAttrs[1] == 75 && pieces2 == 8211 && length > 6) {
                        final int size = (int) this.recordStream.readLong();
                        if (size < 0 || size > length - 4) {
                            this.recordStream.truncate(length - 4);
                            continue;
                        }

                        final byte[] data = new byte[size];
                        for (int k = 0; k < size; ++k) {
                            data[k] = this.recordStream.readByte();
                        }
                        int rest = length - 4 - size;
                        if (rest > 0) {
                            this.recordStream.truncate(rest);
                        }
                        this.ignoreData(data);
                    } else {
                        // Unrecognised complex data is skipped by its length so the next entry
                        // stays aligned.
                        this.recordStream.truncate(length);
                    }
                }
            }
            // The freeform path is read from the saved vertex position once all properties,
            // including the segment info, are known; shapes with hasImage skip it. The position is
            // restored so the table end is still reached afterwards.
            if (variance != -1 && !shapestyle.hasImage) {
                int pos = this.recordStream.available();
                this.recordStream.setFlags(variance);
                readPathSegments(bytes, shapestyle, primaryList, secondaryList);
                this.recordStream.setFlags(pos);
            }
            // Type 100 custom geometry: vertices, segment info, formulas and handles located in
            // the loop are read now and turned into the geometry's path text.
            if (type == 100 && line != -1) {
                if (shapestyle.alternateText == null) {
                    this.currentShape.setName("object");
                    this.currentShape.setEditable(false);
                }
                this.recordStream.setFlags(line);
                final int[] calloutTabStops = this.readPointArray(); // choice: the stream is set back to the pVertices array (325) recorded above; readPointArray reads that array header and its x,y values, as at the shape-19 vertices below, and readValues sizes its default segments from the 2n values
                this.recordStream.setFlags(valuesPos);
                final int[] values = this.readValues(calloutTabStops, valuesLength);
                if (calloutTabStops != null && values != null) {
                    final emo.elbow.ShapeObject geometry = this.currentShape.getShape();
                    final StringBuffer sb = new StringBuffer();
                    // The geometry size is tabStopCount minus leftSpacing by tabStopIndex minus
                    // topSpacing, with 21600 used for a non-positive size. Example: leftSpacing 0,
                    // tabStopCount 43200 and an empty height give "43200,21600".
                    final int width = shapestyle.tabStopCount - shapestyle.leftSpacing;
                    int height = shapestyle.tabStopIndex - shapestyle.topSpacing;
                    if (height <= 0) {
                        height = 21600;
                    }
                    sb.append((width <= 0) ? 21600 : width).append(",").append(height);
                    geometry.setPrimaryText(sb.toString());
                    sb.setLength(0);
                    // The secondary text is the rectangle's origin, leftSpacing,topSpacing.
                    sb.append(shapestyle.leftSpacing).append(",").append(shapestyle.topSpacing);
                    geometry.setSecondaryText(sb.toString());
                    // Formulas are read only when property 342 was present in the table.
                    if (tabStopLength > 0) {
                        this.recordStream.setFlags(tabStopPos);
                        readPathSegments(shapestyle, geometry);
                    }
                    sb.setLength(0);
                    // A null path falls back to a plain rectangle; one particular
                    // rectangle-with-inner-box path is replaced by the same path with @0 and @1
                    // swapped.
                    String path = ShapeUtil.buildPathString(sb, calloutTabStops, values);
                    if (path == null) {
                        path = "m0,0l0,21600,21600,21600,21600,0xe";
                    }
                    if (path.equals("m0,0l0,21600,21600,21600,21600,0xm@0@0l@0@2@1@2@1@0xe")) {
                        path = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
                    }
                    geometry.setTitle(path);
                    // Handles are read last; an exception while building them is dropped, so the
                    // shape keeps its path.
                    if (handlesLength > 0) {
                        this.recordStream.setFlags(handlesPos);
                        sb.setLength(0);
                        try {
                            this.writeHandles(sb, geometry);
                        }
                        catch (Exception ex2) {}
                    }
                }
            }
        }
        // Both exits leave the stream at the table end.
        this.recordStream.setFlags(start + recordLength);
        return hyperlink;
    }

    // 按匹配方式在列表中查找与给定区域相邻或相同的图形信息
    private ShapeInfo findShapeInfo(ArrayList<ShapeInfo> list, ShapeInfo info, int matchType) {
        // Returns the first match in list order, so when two lines touch the same edge the one
        // read earlier wins.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ShapeInfo other = list.get(i);
            // Types 1 to 4 match an area contained in or bordering another along a shared column
            // or row edge. Type 5 matches an identical unmarked area and type 6 an identical
            // marked one. Any other value never matches.
            // choice: "marked" is the vertical flip of the diagonal line shape (types 5 and 6 are the two cell diagonals; an up-sloping line is stored flipped vertically), one of the two flips readCellRecord keeps
            if (matchType == 1 ? info.left == other.left && info.top >= other.top && info.bottom <= other.bottom
                    : matchType == 2 ? info.top == other.top && info.left >= other.left && info.right <= other.right
                    : matchType == 3 ? info.right == other.left && info.top >= other.top && info.bottom <= other.bottom
                    : matchType == 4 ? info.bottom == other.top && info.left >= other.left && info.right <= other.right
                    : matchType == 5 ? !other.flipV && info.left == other.left && info.right == other.right
                            && info.top == other.top && info.bottom == other.bottom
                    : matchType == 6 && other.flipV && info.left == other.left && info.right == other.right
                            && info.top == other.top && info.bottom == other.bottom) {
                return other;
            }
        }
        return null;
    }

    // 读取公式索引并返回公式文本，结束后定位到 start + length
    private String readFormulaText(int length, int start) {
        // Reads a 2-byte formula index and skips 4 bytes, then formats that workbook formula at
        // row 0, column 0. A missing formula gives null and places the reader 6 bytes past pos;
        // the texts "=null" and "=*REF!" also give null. Unless index or start is -1, finally then
        // moves the reader to start + length, overriding the 6-byte step; callers pass -1, -1 to
        // keep reading right after the 6 bytes.
        int pos = cellReader.available();
        short index = cellReader.readShort();
        cellReader.truncate(4);
        try {
            Formula formula = chartData.formulas.getFormula(index);
            if (formula == null) {
                cellReader.setFlags(pos + 6);
                return null;
            }
            String text = formulaFormatter.format(formula, 0, 0);
            if ("=null".equals(text) || "=*REF!".equals(text)) {
                return null;
            }
            return text;
        } catch (Exception e) {
            // Formatting errors give null rather than breaking off the object read.
            return null;
        } finally {
            if (index != -1 && start != -1) {
                cellReader.setFlags(start + length);
            }
        }
    }
	/**
	 * Sheet view given by setBook; transformShape does nothing without it, and readObjectData
	 * checks it before reading a linked name.
	 */
	private SheetView appContext;

	/**
	 * Extracts the embedded data stream of the record at sectionOffset and returns a path for it,
	 * or null. After the 4-byte length (less the 4-byte size field it then skips), the data is
	 * referenced in place in the source file, inflated from there, or copied to a temporary file.
	 */
	private String readEmbeddedFile(int sectionOffset, boolean compressed) throws IOException {
		recordStream.setFlags(sectionOffset + 4); // 指向record的信息部分
		int fileSize = recordStream.readUnsignedByte() - 4; // choice: the record header's 4-byte recLen (MS-PPT ExOleObjStg: rh, then the 4-byte decompressedSize skipped below), read as readRecordList reads recLen
		recordStream.truncate(4);
		int pos = recordStream.available();
		// Block arithmetic for 512-byte blocks. Example: position 1300 and 1000 bytes give block
		// 2, offset 276 and blockates (1000 + 276 + 511) / 512 - 1 = 2.
		int blockNo = pos / 512; // 数据流在第几个数据块
		int start = pos % 512; // 本数据流在第一个数据块的偏移量
		int blockates = (fileSize + start + 511) / 512 - 1;
		// A block range outside blockTable gives null instead of an array error.
		if (blockTable != null && (blockNo >= blockTable.length || blockNo + blockates - 1 < 0
				|| blockNo + blockates - 1 >= blockTable.length)) {
			return null;
		}
		// When the first block and the one blockates - 1 later hold consecutive numbers, the data
		// is used where it lies in the file: block b starts at b * 512 + 512, the + 512 passing
		// over the file's first block.
		if (blockTable != null && blockTable[blockNo] == blockTable[blockNo + blockates - 1] - blockates + 1) {
			// 在连续位置，直接使用文件中的位置
			if (cellWriter.context.file == null) {
				return null;
			}
			int startLocation = blockTable[blockNo] * 512 + 512 + start;
			// The in-place form is a path string joining the source file, the start location and
			// the size with Delimiters.SEPARATOR, ending in .ezf.
			String tempFileName = cellWriter.context.file.getAbsolutePath() + Delimiters.SEPARATOR + startLocation
					+ Delimiters.SEPARATOR + fileSize;
			// Compressed data is inflated from the source file into a new .eof temporary file; an
			// exception or a failed inflate gives null, and both files are closed in every case.
			if (compressed) {
				String path = FileUtil2.createTempPath(".eof");
				RandomAccessFile in = null;
				RandomAccessFile out = null;
				boolean inflated;
				try {
					in = new RandomAccessFile(cellWriter.context.file, "r");
					in.seek(startLocation);
					out = new RandomAccessFile(path, "rw");
					inflated = ZlibFileCodec.inflateInto(in, out, fileSize);
				} catch (Exception ex) {
					return null;
				} finally {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
				return inflated ? path : null;
			}
			return tempFileName + ".ezf";
		}
		// Otherwise the bytes are copied from recordStream into a new .ezf temporary file,
		// converted with toEofPath when compressed.
		String tempFileName = FileUtil2.createTempPath(".ezf");
		DataStream os = FileUtil2.openStorage(tempFileName, "rw", false);
		FileFormatUtil.transferBytes(recordStream, os, fileSize);
		os.close();
		return compressed ? ZlibFileCodec.toEofPath(tempFileName) : tempFileName;
	}

	/**
	 * Reads a text-object record from recordStream: tint steps from its flags, then the text and
	 * its font runs from the records that follow. With textShape null it returns the plain text
	 * plus a trailing CR; with a shape it builds document elements in context, attaches them to
	 * the shape and returns null. It also returns null when there is no text or no text element.
	 */
	private String readTextBox(TextObject textShape, int streamLength) {
		int sidbStart = this.recordStream.available();
		long flag = this.recordStream.readInt();
		// Two 3-bit fields (bits 1-3 and 4-6) become tint steps: 0 stays 0, 1 to 4 drop by one,
		// larger values become 4. Example: 3 gives 2 and 6 gives 4.
		int leftSkip = FileUtil2.extractBits(1, 3, flag);
		int rightSkip = FileUtil2.extractBits(4, 3, flag);
		if (leftSkip > 4) {
			leftSkip = 4;
		} else if (leftSkip > 0) {
			leftSkip = leftSkip - 1;
		}
		if (rightSkip > 4) {
			rightSkip = 4;
		} else if (rightSkip > 0) {
			rightSkip = rightSkip - 1;
		}
		// Both steps adjust the shape's fill colour: setTint first, then setTint2 on its result.
		int fillColor = currentShape.getFillColor();
		int colorIndex = currentShape.getColorIndex();
		int color = ChartAttributes.setTint(contentInfo.getStream(), colorIndex, fillColor, leftSkip); // choice: the FileContext's one AttributeTable (bindStream), where the shape attributes live, as line 254 reads it
		color = ChartAttributes.setTint2(contentInfo.getStream(), colorIndex, color, rightSkip); // choice: as line 828
		currentShape.setFillColor(color);
		this.recordStream.truncate(8);
		// Text length in characters and run data length in bytes; the stream then moves to the
		// record end, where the text continues.
		int byteLen = this.recordStream.readInt();
		int attrLen = this.recordStream.readInt();
		this.recordStream.setFlags(sidbStart + streamLength);
		// No text: the stream steps back 2 bytes to reread the record length so skipArrayData can
		// pass over the empty text and runs.
		if (byteLen == 0) {
			this.recordStream.setFlags(sidbStart - 2);
			this.skipArrayData(this.recordStream.readInt());
			return null;
		}
		int type;
		StringBuffer buf = new StringBuffer();
		// The first byte after the record is the encoding flag; 1 means two bytes a character.
		int ptxtFlag = this.recordStream.readByte() & 0xff;
		if (ptxtFlag == 1) {
			// A segment holds 4111 characters when the flag marks 16-bit text (fHighByte 1, two
			// bytes a character) and 8223 otherwise. Every further segment starts with its own flag byte.
			type = 4111;
		} else {
			type = 8223;
		}

		// 文本被分成多段存放，每段前有一个压缩标志字节
		if (byteLen > type) {
			// Each full segment is read with its own flag, and the next segment's flag byte is
			// read before the loop tests again. Example: 9000 8-bit characters read 8223, then 777
			// more.
			while (byteLen > type) {
				buf.append(this.recordStream.readString(type, ptxtFlag));
				byteLen -= type;
				ptxtFlag = this.recordStream.readStatus();
				if (ptxtFlag == 1) {
					type = 4111;
				} else {
					type = 8223;
				}
			}
			// After the loop the last flag is read again from one byte back, so the final read
			// uses the flag of its own segment.
			recordStream.setFlags(recordStream.available() - 1);
			ptxtFlag = recordStream.readStatus();
		}
		buf.append(this.recordStream.readString(byteLen, ptxtFlag));
		// A CR ends the text; the last font run is stretched below to include it.
		buf.append('\r');
		String bufStr = buf.toString();
		if (bufStr == null || bufStr.length() == 0) {
			this.recordStream.truncate(attrLen);
			return null;
		}
		int len = bufStr.length();
		int position = this.recordStream.available();
		// The document and its paragraph builder are made once and reused for every later text
		// box.
		if (wpDocument == null) {
			wpDocument = new WPDocument(context, 12);
			if (this.documentBuilder == null) {
				this.documentBuilder = new ParaAttributes(36);
			}
			this.documentBuilder.init(wpDocument, this.appContext.getModel().getSharedAttrLib(), context.getSheetIndex(), 0); // choice: init's third argument is the record id (docId), as twin StyleParser:115 passes docWriter.getId()
		}
		Vector<Object> process = new Vector<>();
		// The first element covers one character at offset 0, so at least one text element must
		// follow it or the text is dropped.
		process.addElement(WpTextUtils.insertElementWithAttrs(wpDocument, null, 0L, 1L)); // choice: createElement(doc, attr, start, length) is insertElementWithAttrs

		// Runs are 8 bytes: start character, font index and 4 skipped bytes. A font applies from
		// its run's start to the next run, so each element is written when the next run begins,
		// using the font kept in pendingAttr. A start of len - 1 moves to len so the trailing CR
		// joins the last element. Example: "Hello" with runs at 0 and 5 gives len 6, and the
		// second run writes "Hello" plus CR with the first run's font.
		int attrs = attrLen / 8;
		int lastWrote = 0;
		boolean hasWrote = false;
		int pendingAttr = 0;
		for (int i = 0; i < attrs; i++) {
			int atStart = this.recordStream.readInt();
			int atLen = this.recordStream.readInt();
			this.recordStream.truncate(4);
			if (lastWrote < len) {
				if (atStart > len) {
					atStart = len;
				}
				// A first run that starts after 0 writes its leading text with its own font,
				// because no font is pending yet.
				if (atStart != 0 && atStart > lastWrote) {
					if (atStart == len - 1) {
						atStart = atStart + 1;
					}
					this.chartData.fillStyle(hasWrote ? pendingAttr : atLen, this.documentBuilder, true); // choice: the workbook loader's font-record fill, the name first-commit StyleHandler:155 calls
					process.addElement(WpTextUtils.createTextElement(wpDocument, this.documentBuilder.toModel(),
							bufStr.substring(lastWrote, atStart).toCharArray()));
					if (hasWrote) {
						pendingAttr = atLen;
					}
					lastWrote = atStart;
				} else {
					pendingAttr = atLen;
					hasWrote = true;
				}
			}
		}
		// The reader is placed after all runs, whatever the loop consumed.
		this.recordStream.setFlags(position + attrLen);
		if (process.size() < 2) {
			return null;
		}
		if (textShape == null) {
			return bufStr;
		}
		// Elements go to rows of context from its current row count, moved to 251 when the count
		// is below 250; one compose element spans that row and becomes the shape's editing range.
		int currentOffset = context.getRowCount();
		if (currentOffset < 250) {
			currentOffset = 251;
		}
		int size = process.size();
		for (int i = 0; i < size; i++) {
			context.setValue(currentOffset, i, process.get(i));
		}
		int attr = wpDocument.getAttributeStyleManager().createElementAttrs(-1, 268435468);
		ComposeElement composeElement = new ComposeElement(context, currentOffset, currentOffset + 1, attr, (short) 350);
		composeElement.setDataByPointer(wpDocument, context);
		textShape.setEditingRange(composeElement, null);
		textShape.changeSSTextBoxAtt();
		return null;
	}

	/**
	 * Walks the children of a group container, dispatching nested groups (61443) and shape
	 * containers (61444) and skipping the rest. Each header is 8 bytes: 2 skipped, a 2-byte type
	 * and a 4-byte length. The loop stops when the declared length is used up or when what is left
	 * exceeds the value available() returns.
	 */
	private void readRecordList(int streamLength) throws IOException {
		int reserveSize = streamLength; // 数据流的长度
		do {
			recordStream.truncate(2);
			int recordId = recordStream.readInt();
			int recordSize = recordStream.readUnsignedByte();
			reserveSize -= 8;
			reserveSize -= recordSize;
			switch (recordId) {
			case 61443: {
				// In mode 3 a group whose first shape carries table properties is tried as a table
				// first. The document is made non-editable during the attempt and restored
				// afterwards; a failed attempt rewinds so the group is read as plain shapes.
				if (mode == 3) {
					int pos = recordStream.available();
					if (hasEmbeddedPicture()) {
						currentShape = null;
						boolean editable = cellWriter.document.isEditable();
						cellWriter.document.setEditable(false);
						boolean useByString;
						try {
							useByString = readSheetTable(recordSize);
						} catch (Exception e) {
							ShapeUtil.logException(e);
							useByString = false;
						}
						cellWriter.document.setEditable(editable);
						cellWriter.reset(false, null, null);
						if (useByString) {
							recordStream.setFlags(pos + recordSize);
							break;
						}
					}
					recordStream.setFlags(pos);
				}
				GroupShape group = readShapeGroup(recordSize, new Bounds(), false);
				if (group != null && mode == 2) {
					// With insertLayers set and an insertion point, layers go in at alignmentType
					// and the index moves on, so several groups keep their file order; without an
					// insertion point they are appended.
					if (currentStyle.insertLayers) {
						if (contentInfo.getInsertionPoint() == null) {
							((WPShapeMediator) targetDocument.getHandler(2)).addLayer(group.getLayer());
						} else {
							((WPShapeMediator) targetDocument.getHandler(2)).insertLayer(alignmentType, group.getLayer());
						}
						alignmentType++;
					} else {
						((WPShapeMediator) targetDocument.getHandler(2)).addLayer(group.getLayer());
					}
					contentInfo.addToIdList(Integer.valueOf(group.getId()));
				}
				break;
			}
			case 61444:
				parseRecord(recordSize, null, false); // choice: parseRecord is the shape-container (0xF004) reader readShapeGroup uses
				if (mode == 2) {
					EditableObject shape = currentShape;
					// A type-100 shape in state 1 gets no layer.
					if (shape != null && (shape.getType() != 100 || currentShape.getState() != 1)) {
						if (currentStyle.insertLayers) {
							if (contentInfo.getInsertionPoint() == null) {
								((WPShapeMediator) targetDocument.getHandler(2)).addLayer(currentShape.getLayer());
							} else {
								((WPShapeMediator) targetDocument.getHandler(2)).insertLayer(alignmentType,
										currentShape.getLayer());
							}
							alignmentType++;
						} else {
							((WPShapeMediator) targetDocument.getHandler(2)).addLayer(currentShape.getLayer());
						}
						contentInfo.addToIdList(Integer.valueOf(currentShape.getId()));
					}
				}
				break;
			default:
				recordStream.truncate(recordSize);
				break;
			}
		} while (reserveSize > 0 && reserveSize <= recordStream.available());
		// In mode 3 the animations read for this page's shapes are grouped once all shapes exist.
		if (mode == 3) {
			cellWriter.context.buildShapeGroups(contentInfo, context); // choice: PptDocument.buildShapeGroups(FileContext, DoorsRecord) groups the animations read for the shapes of contentInfo, as ColorRegistry calls it after its shapes
		}
	}

	/**
	 * Reads an array of 8-byte colour stops: red, green, blue, a skipped byte and a 4-byte
	 * position divided by 65536. The count is capped by what fits in recordLength - 6; an element
	 * size of 0 or a count of 0 stores nothing. The stream always ends at start + recordLength.
	 */
	private void readGradient(int recordLength, ShapeStyle style) {
		int start = recordStream.available();
		int count = recordStream.readInt();
		recordStream.truncate(2);
		int entrySize = recordStream.readInt();
		if (entrySize == 0) {
			recordStream.setFlags(start + recordLength);
			return;
		}
		int maxCount = (recordLength - 6) / entrySize;
		if (maxCount < count) {
			count = maxCount;
		}
		if (count <= 0) {
			recordStream.setFlags(start + recordLength);
			return;
		}
		com.android.a.a.g[] colors = new com.android.a.a.g[count];
		// count stops give count - 1 gaps. Example: positions 0, 32768 and 65536 read as 0, 0.5
		// and 1.0 and give gaps 0.5 and 0.5.
		float[] positions = new float[count - 1];
		float previous = 0.0F;
		for (int index = 0; index < count; index++) {
			colors[index] = ConstantPool.colorFromRgb(recordStream.readByte(), recordStream.readByte(), recordStream.readByte());
			recordStream.truncate(1);
			float current = recordStream.readUnsignedByte() / 65536.0F;
			// 保存相邻两个颜色之间的间隔
			if (index != 0) {
				positions[index - 1] = current - previous;
			}
			previous = current;
		}
		recordStream.setFlags(start + recordLength);
		style.gradientColors = colors;
		style.gradientPositions = positions;
	}

	/**
	 * Handles the text part of a shape's text box in mode 3, or of a table cell when targetShape
	 * is null. It reads an 8-byte header, accepts only types 3998 and 3999, then reads the 4-byte
	 * text kind (rType) and combines it with the placeholder id to choose text type, anchor, level
	 * and text object. The text is read at once, queued in cellWriter.pendingLayouts, or read as a
	 * continuation. The stream ends at recordEnd, except when the shape is turned into a plain
	 * shape, where the caller repositions it.
	 */
	private void readStyleRecord(int recordEnd, EditableObject targetShape) {
		this.recordStream.truncate(2);
		int recordType = this.recordStream.readInt();
		this.recordStream.truncate(4);
		int layout = this.pageModel.getLayoutKind(); // choice: getLayoutKind is the page kind (0 slide, 1 TitleSlide, 5 SlidePlaceholder, the notes page that binds its slide), the values tested here

		int shapeId;
		if (targetShape != null) {
			shapeId = targetShape.getPlaceholderType();
		} else {
			shapeId = 0;
		}
		// 只处理 3998 和 3999 两种记录
		if (recordType != 3998 && recordType != 3999) {
			this.recordStream.setFlags(recordEnd);
			return;
		}
		int rType = this.recordStream.readUnsignedByte();
		int order;
		boolean title;
		if (recordType == 3998) {
			// With type 3998, kinds 0 and 1 are swapped for the placeholder ids listed; order
			// keeps the kind as read and later sorts queued layouts.
			if (rType == 0 && (shapeId == 14 || shapeId == 16 || shapeId == 18)) {
				order = rType;
				rType = 1;
			} else if (rType == 1 && (shapeId == 15 || shapeId == 13 || shapeId == 17)) {
				order = rType;
				rType = 0;
			} else {
				// Any other kind on layout 0 or 1 turns the shape into a plain shape: its content
				// slot is released and the method returns before any text is read.
				if ((layout == 1 || layout == 0) && targetShape != null) {
					this.context.removeObject(48, targetShape.getContentIndex()); // the pool-48 content slot (bindContent's index)
					targetShape.setContentIndex(-1);
					targetShape.setFlag(1, true);
					targetShape.setObjectKind(1);
					targetShape.setPlaceholderType(0);
					return;
				}
				order = rType;
			}
			title = false;
		} else if ((shapeId == -1 || shapeId == 0 || shapeId == Integer.MAX_VALUE)
				&& (shapeId == 13 && rType == 4 || rType != 4)) {
			// Type 3999 on a shape without a placeholder id (-1, 0 or Integer.MAX_VALUE): since
			// shapeId cannot be 13 here, the test comes down to rType != 4. Kinds 0, 1 and 5 to 8
			// become title text with a layout hint and a new id; other kinds keep title false.
			order = -1;
			title = true;
			if (rType == 6) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-6);
				}
				shapeId = 15;
			} else if (rType == 5) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-5);
				}
				shapeId = 16;
			} else if (rType == 0) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-2);
				}
				shapeId = 13;
			} else if (rType == 1) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-3);
				}
				shapeId = 14;
			} else if (rType == 7) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-7);
				}
				shapeId = 14;
			} else if (rType == 8) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-8);
				}
				shapeId = 14;
			} else {
				title = false;
			}
		} else if (shapeId == 13 && rType == 4) {
			// Placeholder 13 with kind 4 loses its placeholder id and is read as ordinary text.
			if (targetShape != null) {
				targetShape.setPlaceholderType(0);
			}
			shapeId = 0;
			order = -1;
			title = false;
		} else if (shapeId != 0 || rType != 2) {
			order = -1;
			title = false;
		} else {
			if (targetShape != null) {
				targetShape.setLayoutHint(-4);
			}
			order = -1;
			title = false;
		}

		int anchor;
		// Anchor: kinds 0 and 6 give 0, kinds 1, 5, 7 and 8 give 2, kind 4 gives 1; other kinds
		// take it from the placeholder id, with 1 as the default.
		switch (rType) {
		case 0:
		case 6:
			anchor = 0;
			break;
		case 1:
		case 5:
		case 7:
		case 8:
			anchor = 2;
			break;
		case 4:
			anchor = 1;
			break;
		default:
			if (shapeId == 13 || shapeId == 15 || shapeId == 17 || shapeId == 3 || shapeId == 1) {
				anchor = 0;
			} else if (shapeId == 14 || shapeId == 16 || shapeId == 18 || shapeId == 2 || shapeId == 10) {
				anchor = 2;
			} else {
				anchor = 1;
			}
			break;
		}
		int textType = mapTypeCode(shapeId, rType);
		int level = categoryOf(shapeId, rType); // choice: the second placeholder-id mapping beside mapTypeCode; categoryOf (first-commit RecordParser.5:679, no caller) maps the same ids (1-3, 5, 10, 12-19, 42, 49) with the text kind as second key
		// For type 3999 a title shape uses id 0 from here on, and id 13 with kind 4 takes text
		// type 4.
		if (recordType == 3999) {
			if (title) {
				shapeId = 0;
			}
			if (shapeId == 13 && rType == 4) {
				textType = 4;
			}
		}

		// Placeholder 21: the records up to recordEnd are scanned for type 4008 or 4000; finding
		// one makes the shape kind 7 with id 14. The scan always returns to where it started so
		// the text header is read next.
		if (shapeId == 21) {
			int savedPos = this.recordStream.available();
			while (true) {
				this.recordStream.truncate(2);
				int rTyp = this.recordStream.readInt();
				int size = this.recordStream.readUnsignedByte();
				if (rTyp != 4008 && rTyp != 4000) {
					this.recordStream.truncate(size);
					if (this.recordStream.available() <= recordEnd) {
						continue;
					}
				} else {
					targetShape.setObjectKind(7);
					targetShape.setPlaceholderType(14);
					shapeId = 14;
				}
				this.recordStream.setFlags(savedPos);
				break;
			}
		}

		TextObject textobj;
		// A text object is used only for shapes that pass isSimpleShape and whose id is not 20 to
		// 24. An existing TextObject is reused; otherwise the old content slot is released and a
		// new editor installed. A target shape without a text object skips the record.
		if (shapeId != 20 && shapeId != 22 && shapeId != 21 && shapeId != 24 && shapeId != 23 && targetShape != null
				&& ShapeUtils.isSimpleShape(targetShape)) { // choice: the text-holding shape test that FindNavigator and ApplyAttrToShape make before they use a shape's text
			SolidObjectEditor obj = targetShape.getEditor();
			if (obj instanceof TextObject) {
				textobj = (TextObject) obj;
				textobj.setEditorType(14);
			} else {
				textobj = new TextObject(targetShape.getDocument(), 14);
				targetShape.getDocument().removeObject(48, targetShape.getContentIndex());
				targetShape.setEditor(textobj);
			}
		} else {
			textobj = null;
		}
		if (textobj == null && targetShape != null) {
			this.recordStream.setFlags(recordEnd);
			return;
		}

		TextObject object = null;
		boolean isHasToAdd = false;
		boolean isNext = false;
		int extent = -1;
		// isHasToAdd queues the layout (type 3998 on layout 4 with a placeholder id); isNext reads
		// the text as a continuation of the previous text; with neither the text is read at once.
		switch (rType) {
		case 0:
			object = textobj;
			if (layout == 4 && shapeId > 0) {
				if (recordType == 3998) {
					isHasToAdd = true;
				} else {
					isNext = true;
				}
			}
			break;
		case 1:
			object = textobj;
			if (layout == 4 && shapeId > 0) {
				if (recordType == 3998) {
					isHasToAdd = true;
					// A placeholder size byte of 1 from the client data (lastOpcode) switches to
					// text type 5, level 7 and mask 16; kind 2 uses mask 32 when it is 1, or when
					// it is 0 on id 14. lastOpcode is cleared at the end, so it only affects this
					// record.
					if (clientDataReader.lastOpcode == 1 && shapeId != 16) { // choice: this piece's chartReader (never set) is clientDataReader, the RecordReader in the same slot (after items/recordIndex, before label) that reads the client data (61457)
						extent = 16;
						level = 7;
						textType = 5;
					}
				} else {
					isNext = true;
				}
			}
			break;
		case 2:
			object = textobj;
			if (recordType == 3998 && layout == 4 && shapeId > 0) {
				isHasToAdd = true;
				if (clientDataReader.lastOpcode == 1 || clientDataReader.lastOpcode == 0 && shapeId == 14) {
					extent = 32;
					level = 7;
					textType = 5;
				}
			}
			break;
		case 4:
			if (targetShape != null) {
				targetShape.setLayoutHint(-1);
			}
			object = textobj;
			break;
		case 5:
			object = textobj;
			if (recordType == 3999 && shapeId > 0) {
				isNext = layout == 4;
				textType = 1;
			}
			break;
		case 6:
			object = textobj;
			if (layout == 4 && shapeId > 0) {
				isNext = true;
			}
			break;
		case 7:
			object = textobj;
			if (recordType == 3999 && shapeId > 0) {
				isNext = layout == 4 && targetShape != null && targetShape.getPlaceholderType() == 14;
				anchor = 2;
				textType = 5;
			}
			break;
		case 8:
			object = textobj;
			if (recordType == 3999) {
				textType = 6;
			}
			break;
		default:
			break;
		}
		// Unless the layout is queued, the stream steps back 12 bytes (the 8-byte header and the
		// 4-byte kind) so readText starts at the text header.
		if (!isHasToAdd) {
			this.recordStream.setFlags(this.recordStream.available() - 12);
		}
		// Placeholder 19 never continues earlier text.
		if (isNext && shapeId == 19) {
			isNext = false;
		}

		// With no text object the layout is still applied when there is no target shape at all,
		// the table-cell case.
		boolean apply;
		if (object != null) {
			object.setDefaultTextType(DocConvertUtil.mapKindCode(shapeId));
			if (anchor == 0) {
				object.setEditorType(9);
			} else if (anchor == 2) {
				object.setEditorType(10);
			}
			apply = true;
		} else {
			apply = targetShape == null;
		}
		if (apply) {
			if (!isHasToAdd) {
				// fillStyle is reused between calls; reset clears the previous shape's values
				// first.
				if (this.fillStyle == null) {
					this.fillStyle = new TextLayout();
				} else {
					this.fillStyle.reset();
				}
				this.fillStyle.setTextType(textType);
				this.fillStyle.setAnchor(anchor);
				this.fillStyle.setLevel(level);
				this.fillStyle.setTextObject(object);
				this.fillStyle.setMask(extent);
				this.fillStyle.setShapeType(shapeId);
				this.fillStyle.setPageLayout(layout);
			}
			// Ids 1, 2, 3 and 10 mark their text unless the kind is 4.
			this.cellWriter.setIncludeMark(rType != 4 && (shapeId == 2 || shapeId == 10 || shapeId == 1 || shapeId == 3));

			if (isHasToAdd) {
				TextLayout temp = new TextLayout();
				temp.setTextType(textType);
				temp.setAnchor(anchor);
				temp.setLevel(level);
				temp.setTextObject(object);
				temp.setMask(extent);
				temp.setShapeType(shapeId);
				temp.setPageLayout(layout);
				temp.setOrder(order);
				if (shapeId == 14 || shapeId == 16 || shapeId == 18) {
					int type = DocConvertUtil.updateFieldIndex(targetShape, true);
					if (type == 1 || type == 2) {
						temp.setFieldType(type);
					}
				}
				// Queued layouts stay sorted by order: a new one goes after the last entry whose
				// order is not larger, or first when all are larger; order -1 appends. Example:
				// orders 0 and 2 with a new 1 give 0, 1, 2.
				if (this.cellWriter.pendingLayouts == null) { // choice: the queued outline-text layouts are the list StyleLoader.readItemsUntil takes in order (pendingLayouts)
					this.cellWriter.pendingLayouts = new Vector<>();
					this.cellWriter.pendingLayouts.add(temp);
				} else {
					// 按顺序号插入
					int len = this.cellWriter.pendingLayouts.size();
					if (len > 0 && order > -1) {
						for (int i = len - 1; i >= 0; i--) {
							if (order >= this.cellWriter.pendingLayouts.get(i).getOrder()) {
								this.cellWriter.pendingLayouts.add(i + 1, temp);
								break;
							}
							if (i == 0) {
								this.cellWriter.pendingLayouts.add(0, temp);
							}
						}
					} else {
						this.cellWriter.pendingLayouts.add(temp);
					}
				}
				if (anchor == 2) {
					this.cellWriter.forceFlag = true;
				}

				// If text bytes remain before recordEnd, the queued layout is also applied now and
				// the writer is told where the record ends.
				if (recordStream.available() < recordEnd) {
					this.cellWriter.setLayout(temp); // choice: setLayout, the name StyleLoader uses for the layout whose text is read next
					this.cellWriter.applyLayout();
					this.cellWriter.setEndOffset(recordEnd);
				}
			} else if (isNext && (!this.cellWriter.forceFlag && anchor == 2 || anchor == 0)) {
				// A continuation is read only for anchor 0, or for anchor 2 while forceFlag is
				// unset; an anchor-2 read sets forceFlag, which keeps later anchor-2 text from
				// continuing.
				this.cellWriter.setContinued(true);
				if (shapeId == 14 || shapeId == 16 || shapeId == 18) {
					int type = DocConvertUtil.updateFieldIndex(targetShape, true);
					if (targetShape != null && type == -1) {
						targetShape.setFieldFlag(1);
					}
				}
				this.cellWriter.setLayout(this.fillStyle);
				this.cellWriter.readText(recordEnd, false); // choice: readText reads the text from the text header atom 12 bytes back, as StyleLoader.applyParaFlags calls it after the same seek
				if (anchor == 2) {
					this.cellWriter.forceFlag = true;
				}
				if (targetShape != null && targetShape.getLayoutHint() >= 0) {
					targetShape.setLayoutHint(-1);
				}
			} else {
				if (shapeId == 14 || shapeId == 16 || shapeId == 18) {
					DocConvertUtil.updateFieldIndex(targetShape, false);
				}
				this.cellWriter.setContinued(false);
				this.cellWriter.setLayout(this.fillStyle);
				this.cellWriter.readText(recordEnd, false);
				// On a notes page (layout kind 5), placeholder 12 hands its text element and text
				// type to the page's slide.
				if (shapeId == 12 && this.pageModel.getLayoutKind() == 5) {
					Slide slide = ((SlidePlaceholder) this.pageModel).getSlide(); // choice: layout kind 5 is the notes page, whose slide DocFormatWriter.writeDocument reads so for type 5
					if (slide != null) {
						slide.setComposeElement(this.cellWriter.composeElement);
						slide.setTextType(this.fillStyle.getTextType());
					}
				}
			}
		}

		this.recordStream.setFlags(recordEnd);
		RecordReader reader = this.clientDataReader;
		if (reader != null) {
			reader.lastOpcode = -1; // choice: state is the placeholder size byte RecordReader keeps as lastOpcode (record 3011), -1 for none
		}
	}

    /**
     * Set by setItems; resolveLink in mode 102 needs it to differ from -1 before it retypes a
     * type-201 shape that has no OLE id.
     */
    private int bookmark;

    /**
     * Set true by parseRecord before readObjectData; a list sub-record can clear it, and
     * parseRecord then drops the shape.
     */
    private boolean inline;

    /**
     * Chooses between the two fixed line colours for mode-1 shapes of kind 19 in applyElement.
     */
    private boolean useAltTextColor;

    private boolean hasText;

    private ObjectReader objectReader;

    private int objectType;

    private boolean modified;

    private DocumentModel documentModel;

    private boolean groupStarted;

    private void applyConnectorBounds(int spliceNumber, float[] bounds, int[] dataBuffer, boolean keepGeometry)
    {
        // The current shape must wrap an ElbowConnector or the cast throws. The connector's
        // edges are copied from the wrapper's left, top and right edges.
        ElbowConnector connector = (ElbowConnector)this.currentShape.getShape();
        connector.setMirrored2(true);
        connector.setStartX(this.currentShape.getX());
        connector.setStartY(this.currentShape.getY());
        connector.setEndX(this.currentShape.getValueZ());
        // In mode 1 without keepGeometry the geometry data is stored by shape id in
        // shapeLoader.shapeCache instead of being applied now.
        if (!keepGeometry && this.mode == 1) {
            // store the record by shape id instead of applying it here
            WorkbookLoader loader = this.chartData;
            if (loader != null) {
                if (loader.shapeLoader.shapeCache == null) {
                    this.chartData.shapeLoader.shapeCache = new HashMap<>();
                }
                this.chartData.shapeLoader.shapeCache.put(this.currentShape.getId(), dataBuffer);
            }
        } else {
            // A zero width or height is widened by 0.05 points in pixels, so the connector box is
            // never empty.
            float minSize = MeasureUtil.pixelsPerPoint * 0.05F;
            if (bounds[0] == bounds[2]) {
                bounds[2] += minSize;
            }
            if (bounds[1] == bounds[3]) {
                bounds[3] += minSize;
            }
            connector.setTopLeft(bounds[0], bounds[1]);
            connector.setBottomRight(bounds[2], bounds[3]);
            ShapeUtil.applyConnectorType(connector, spliceNumber, dataBuffer, bounds[0], bounds[1], bounds[2], bounds[3]); // choice: the saved adjust values placed on the connector, as ShapeUtil.layoutObject does for cached connectors

            // commitTo writes the connector back onto the shape once its type and geometry data
            // are placed.
            connector.commitTo(this.currentShape);
        }
    }

    /**
     * Maps a border description onto one of six TextStyle border slots; the side numbers 1 to 6
     * choose the slot and any other side changes nothing. With no resources the slot is marked
     * visible, with type -2, width 0 and a null color.
     */
    // choice: the callers pass the border line shape that findShapeInfo finds (a ShapeInfo); its line
    // values are the ones ShapeInfo.toString names: lineWidth, lineColor = foregroundColor (prop 448),
    // lineStyle = arrowStyle (prop 462, the dashing); visible is the line-on flag hasTextEffect (prop 511, fLine)
    private void applyBorderSide(TextStyle style,
								 ShapeInfo resources,
								 int side)
	{
        int borderType = -2;
        float width = 0;

        boolean visible = true;
        com.android.a.a.g color = null;
        int lineStyle;
        if (resources != null) {
            visible = resources.lineInfo.hasTextEffect;
            // Width in points from EMU. Example: 9525 EMU gives 0.75.
            width = resources.lineInfo.lineWidth / 12700.0F;
            color = resources.lineInfo.foregroundColor;

            lineStyle = resources.lineInfo.arrowStyle;
            // Line style mapping: 0 gives 0; 2 and 5 give 1; 1, 6 and 7 give 3; 3 and 8 give 4; 4
            // and 9 give 5; others give -2. A hidden line forces -2 but keeps its width and
            // colour.
            if (lineStyle == 0) {
                borderType = 0;
            } else if ((lineStyle == 2) || (lineStyle == 5)) {
                borderType = 1;
            } else if ((lineStyle == 1) || (lineStyle == 6) || (lineStyle == 7)) {
                borderType = 3;
            } else if ((lineStyle == 3) || (lineStyle == 8)) {
                borderType = 4;
            } else if ((lineStyle == 4) || (lineStyle == 9)) {
                borderType = 5;
            } else {
                borderType = -2;
            }
            if (!visible) {
                borderType = -2;
            }
        }
        // Side 1 fills the flagTwo slot and side 2 the flagOne slot; sides 3 to 6 match their
        // names.
        if (side == 1) {
            style.hasFlagTwo = visible;
            style.flagTwoIndex = borderType;
            style.flagTwoRatio = width;
            style.flagTwoColor = color;
        } else if (side == 2) {
            style.hasFlagOne = visible;
            style.flagOneIndex = borderType;
            style.flagOneRatio = width;
            style.flagOneColor = color;
        } else if (side == 3) {
            style.hasFlagThree = visible;
            style.flagThreeIndex = borderType;
            style.flagThreeRatio = width;
            style.flagThreeColor = color;
        } else if (side == 4) {
            style.hasFlagFour = visible;
            style.flagFourIndex = borderType;
            style.flagFourRatio = width;
            style.flagFourColor = color;
        } else if (side == 5) {
            style.hasFlagFive = visible;
            style.flagFiveIndex = borderType;
            style.flagFiveRatio = width;
            style.flagFiveColor = color;
        } else if (side == 6) {
            style.hasFlagSix = visible;
            style.flagSixIndex = borderType;
            style.flagSixRatio = width;
            style.flagSixColor = color;
        }
	}

    /**
     * Copies a cell shape's text layout into the cell style and sheet: text direction and type
     * from frameMode, keep-together, the hidden flag, four spacing values, a charset and the
     * bullet fill, then the column width.
     */
    private void applyCellLayout(TextStyle style, ExportResources resources, SheetView sheetView, int row, int col, AttributeTable attrs, float widthRatio) {
        int type = 0;
        int direction = 0;
        // frameMode 1 gives direction 1; 2 and 7 direction 2; 3 and 8 type 1; 4 direction 1 with
        // type 1; 5 and 9 direction 2 with type 1; other values set neither.
        switch (resources.layout.frameMode) {
            case 1: 
                direction = 1;
                type = 0;
                break;
            case 2: 
            case 7: 
                direction = 2;
                type = 0;
                break;
            case 3: 
            case 8: 
                direction = 0;
                type = 1;
                break;
            case 4: 
                direction = 1;
                type = 1;
                break;
            case 5: 
            case 9: 
                direction = 2;
                type = 1;
        }
        if (direction > 0) {
            style.hasTextDirection = true;
            style.textDirection = direction;
        }
        if (type > 0) {
            style.hasType = true;
            style.type = type;
        }
        // Only keepTogetherMode 2 clears keepTogether; every other value sets it.
        if (resources.layout.keepTogetherMode == 2) {
            style.keepTogether = false;
        } else {
            style.keepTogether = true;
        }
        style.hasKeepTogether = true;

        if (resources.layout.hidden) {
            style.hidden = true;
        } else {
            style.hidden = false;
        }
        style.hasHideFlag = true;

        sheetView.setExtAttr(row, col, 16267, 0);

        style.hasKerning = true;
        // EMU times 1000 / 12700 gives thousandths of a point. Example: 6350 EMU gives 500.
        style.kerning =  (int)(resources.layout.kerningEmu * 1000.0F / 12700.0F);
        style.hasRotation = true;
        style.rotation =  (int)(resources.layout.rotationEmu * 1000.0F / 12700.0F);
        style.hasOffset = true;
        style.offset =  (int)(resources.layout.offsetEmu * 1000.0F / 12700.0F);
        style.hasScale = true;
        style.scale =  (int)(resources.layout.scaleEmu * 1000.0F / 12700.0F);

        int charset = 0;
        // alignmentType 1 to 5 is kept as the charset; anything else, including -1, gives 0.
        if (resources.layout.alignmentType != -1) {
            if (resources.layout.alignmentType == 1) {
                charset = 1;
            } else if (resources.layout.alignmentType == 2) {
                charset = 2;
            } else if (resources.layout.alignmentType == 3) {
                charset = 3;
            } else if (resources.layout.alignmentType == 4) {
                charset = 4;
            } else if (resources.layout.alignmentType == 5) {
                charset = 5;
            } else {
                charset = 0;
            }
        }
        style.hasCharset = true;
        style.charset = charset;

        if (resources.layout.hasBullet) {
            style.hasTabs = true;
            int fill;
            // Bullet type 0 with a colour code other than -1 and outside 32441 to 33095 builds a
            // colour fill; a code of 0 means 100, others go through toPercent.
            if ((resources.layout.bulletType == 0) && (resources.layout.bulletColorCode != -1) && ((resources.layout.bulletColorCode > 33095) || (resources.layout.bulletColorCode < 32441))) {
                com.android.a.a.g defaultColor = com.android.a.a.g.c;
                fill = resources.layout.bulletColorCode == 0 ? 100 : ShapeUtil.toPercent(resources.layout.bulletColorCode); // choice: decodeScale is ShapeUtil.toPercent (the fc.convert RecordUtil helpers live in ShapeUtil, as packColor), the same -1/0/other transparency step as the twin ShapeStyle fill passage

                fill = FillAttrKit.buildFillWithMode(attrs, 268435479, -1, false, -1, resources.layout.bulletColor != null ? resources.layout.bulletColor : defaultColor, fill);

                style.tabs = fill;
            }
            else if ((resources.layout.bulletType >= 5) && (resources.layout.bulletType <= 7)) {
                // Types 5 to 7: code -1 becomes 0, 0 becomes 100, others go through toPercent; the
                // font and style indices are cleared before the fill is built.
                if (resources.layout.bulletColorCode == -1) {
                    resources.layout.bulletColorCode = 0;
                } else if (resources.layout.bulletColorCode == 0) {
                    resources.layout.bulletColorCode = 100;
                } else {
                    resources.layout.bulletColorCode = ShapeUtil.toPercent(resources.layout.bulletColorCode); // choice: the twin ShapeStyle fill passage (-1 -> 0, 0 -> 100, else ShapeUtil.toPercent)
                }
                resources.layout.bulletFontIndex = -1;
                resources.layout.bulletStyleIndex = -1;
                fill = resources.layout.buildBulletFill(attrs, 268435479, resources.layout.bulletColor, resources.layout.bulletColor2);

                style.tabs = fill;
            }
            else if (resources.layout.bulletType == 2) {
                // Type 2 takes its picture from items with the 1-based bulletItemIndex.
                fill = resources.layout.buildPictureBulletFill(268435479, this.contextItem.getTypeCode(), this.items.get(resources.layout.bulletItemIndex - 1), attrs, this.contextItem, resources.layout.bulletColor, resources.layout.bulletColor2);

                style.tabs = fill;
            } else if (resources.layout.bulletType == 9) {
                // Type 9 gets no fill, in mode 3 only.
                if (this.mode == 3) {
                    fill = FillAttrKit.setNoFill(attrs, this.contextItem.getTypeCode(), 268435479, true);

                    style.tabs = fill;
                }
            } else {
                int colorId = 0;
                // Type 1: an Integer item picks an entry of bulletColorIds, with 41 used for
                // indices outside 0 to 47; colorId 0 chooses the first colour, any other the
                // second.
                if (resources.layout.bulletType == 1) {
                    Object item = null;
                    if ((resources.layout.bulletItemIndex > 0) && (this.items != null) && (this.items.size() >= resources.layout.bulletItemIndex)) {
                        item = this.items.get(resources.layout.bulletItemIndex - 1);
                    }
                    if ((item instanceof Integer)) {
                        int index = ((Integer)item).intValue();
                        if ((index < 0) || (index > 47)) {
                            index = 41;
                        }
                        colorId = DrawConstants.bulletColorIds[index];
                    }
                }
                com.android.a.a.g color = com.android.a.a.g.c;
                com.android.a.a.g color2 = com.android.a.a.g.c;
                color = resources.layout.bulletColor != null ? resources.layout.bulletColor : color;
                color2 = resources.layout.bulletColor2 != null ? resources.layout.bulletColor2 : color2;
                com.android.a.a.g color3 = colorId == 0 ? color : color2;
                // A code inside 32441 to 33095 also sets cell attribute 16609 to 1.
                if ((resources.layout.bulletColorCode >= 32441) && (resources.layout.bulletColorCode <= 33095))
                {

                    TableUtils.setCellAttr(sheetView, row, col, 16609, 1);
                }

                fill = FillAttrKit.buildColorFill(attrs, 268435479, -1, colorId, -1, color, -1, color3, 0);

                style.tabs = fill;
            }
        }
        // Column width: widthEmu / emuPerPoint rounded to three decimals, times 1000 and
        // widthRatio.
        TableUtils.setCellAttr(sheetView, row, col, 16265, (int)(TableUtils.round3(resources.widthEmu / DrawConstants.emuPerPoint) * 1000.0F * widthRatio));

    }

    /**
     * Inserts value into an ascending list unless it is already there. Example: [10, 30] with 20
     * gives [10, 20, 30]; 30 changes nothing; 40 is appended.
     */
    private void insertSorted(IntArrayList values, int value)
    {
        int index = 0;
        boolean found = false;
        int size = values.size();
        while ((index < size) && (!found)) {
            int current = values.at(index);
            if (value == current) {
                found = true;//检测向量中是否重复存在j
            } else if (value < current) {
                values.insert(value, index);
                found = true;
            }
            index++;
        }
        if (!found) {
            values.add(value);
        }
    }

    /**
     * Reads the guide formula array: a count, 4 skipped header bytes, then entries of an operator
     * and three operands, each written as "op a b c" and added to the shape. The adjust values
     * other than -1 are then joined with a trailing comma. Example: 5400, -1, 10800 give
     * "5400,10800,". A count below 1 returns before either step.
     */
    private void readPathSegments(ShapeStyle record, emo.elbow.ShapeObject shape)
	{
		int count = this.recordStream.readInt();
		if (count < 1) {
			return;
		}
	
	    StringBuffer buffer = new StringBuffer();
	    int skip = 4;

	    this.recordStream.truncate(skip);
	
	    ArrayList<String> segments = new ArrayList<String>();
	  
	    for (int m = 0; m < count; m++) {
	        buffer.setLength(0);
	        buffer.append(ShapeUtil.getOperatorName(this.recordStream.readInt())); // choice: the guide formula operator and operands, as EmbeddedObjectLoader.writeMatrixItems writes the same record
	
	        buffer.append(" ");
	        buffer.append(ShapeUtil.getOperandName(this.recordStream.readInt()));
	
	        buffer.append(" ");
	        buffer.append(ShapeUtil.getOperandName(this.recordStream.readInt()));
	
	        buffer.append(" ");
	        buffer.append(ShapeUtil.getOperandName(this.recordStream.readInt()));
	    
	        segments.add(buffer.toString());
	    }
	    
	    shape.appendSegments(segments.toArray(new String[segments.size()]), true);
	    
	    int[] adjustValues = record.tabStops;
	
	    if (adjustValues != null) {
	        buffer.setLength(0);
	
	        int length = adjustValues.length;
	
	        for (int n = 0; n < length; n++) {
	            if (adjustValues[n] != -1) {
		            buffer.append(adjustValues[n]);
		
		            buffer.append(",");
	            }
	        }
	        if (buffer.length() > 0) {
	            shape.setAdjustmentString(buffer.toString());
	        }
	    }
	}

    /**
     * Puts a picture into the current shape. The source is the first entry of items in mode 102
     * (the second when the first path has no picture metadata) or the 1-based blipIndex; a String
     * is a path and an Object[] a path with two sizes. OLE objects (verticalAlignment set) first
     * become EmbeddedPicture content. Only PictureObject content then gets its path through
     * writeImage.
     */
    private void applyTextContent(ShapeStyle pendingShape, int[] dataBuffer, int localPicIdx) throws IOException {
        Object source = null;
        String path = "null_text";
        float firstSize = -1.0F;
        float secondSize = -1.0F;
    	if ((this.mode == 102) && (this.items != null) && (this.items.size() > 0)) {
            source = this.items.get(0);
            if ((source instanceof String)) {
                path = (String)source;
                if ((PictureUtil.getPictureService().getMetedata(path) == null) && (this.items.size() > 1)) {
                    source = this.items.get(1);
                }
            }
        }
        else if (((pendingShape.blipIndex > 0) && (this.items != null) && (this.items.size() >= pendingShape.blipIndex))) {
            source = this.items.get(pendingShape.blipIndex - 1);
        }
 
        if ((source instanceof String)) {
            path = (String)source;
        } else if ((source instanceof Object[])) {
            Object[] values = (Object[])source;
            path = (String)values[0];
            // The array form holds the path followed by the x and y sizes (ptSize / 9507.126, as
            // PictureWriter writes them); writeImage takes the y size first.
            firstSize = ((Float)values[1]).floatValue();
            secondSize = ((Float)values[2]).floatValue();
        }

        if (pendingShape.verticalAlignment != -1) { // choice: the OLE object id (prop 267, pictureId, kept as verticalAlignment), as resolveLink tests singleFill.verticalAlignment != -1 before the same OLE table lookup (recordCache -> persist directory)
            // Mode 3 with an OLE index: the table entry gives a persist id, the persist directory
            // its offset and readEmbeddedFile the file. The object stays linked only for subtype 0
            // on a type-201 shape; otherwise the type becomes 75. The stream is restored because
            // readEmbeddedFile seeks.
            if ((this.mode == 3) && (localPicIdx != -1))
            {
                this.cellWriter.context.setRecordIndex(this.cellWriter.context.shapeCache.size() - 1); // choice: the persist directory and its record index, as the twin StyleLoader:1427
                int[] linkInfo = null;
                if (this.cellWriter.context.recordCache != null) { // choice: the OLE object table (exObjId -> {subtype, persist id, header}) and the persist directory of the document, as resolveLink reads them (recordCache, shapeCache)
                    linkInfo = (int[])this.cellWriter.context.recordCache.get(localPicIdx);
                }
                if (linkInfo != null) {
                    int savedPosition = this.recordStream.available();
                    String filePath = null;
                    Integer fileIndex = (Integer)this.cellWriter.context.shapeCache.get(linkInfo[1]);
                    if (fileIndex != null)
                    {
                        filePath = readEmbeddedFile(fileIndex.intValue(), false);
                    }
                    EmbeddedPicture picture;
                    if (this.currentShape.getKind() == 17) {
                        picture = (EmbeddedPicture)this.currentShape.getContentObject();
                        picture.setMode(linkInfo[2]);
                    } else {
                        this.context.removeObject(48, this.currentShape.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject

                        picture = new EmbeddedPicture();
                        this.currentShape.setEditor(picture);
                    }
                    picture.setFilePath(filePath);
                    if ((linkInfo[0] == 0) && (dataBuffer[1] == 201)) {
                        picture.setLinked(true);
                    } else {
                        dataBuffer[1] = 75;
                    }
                    dataBuffer[0] = 17;
                    this.recordStream.setFlags(savedPosition);
                } else if (dataBuffer[0] == 17) {
                    // Without a table entry, a shape already marked 17 reverts to a plain picture.
                    this.context.removeObject(48, this.currentShape.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject

                    this.currentShape.setEditor(new PictureObject());

                    dataBuffer[0] = 0;
                }
            } else if ((this.mode == 2) && (this.currentShape.getKind() != 17) && (dataBuffer[1] != 201)) {

                // Mode 2 turns non-embedded, non-201 shapes with an OLE id into embedded pictures.
                this.context.removeObject(48, this.currentShape.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject

                this.currentShape.setEditor(new EmbeddedPicture());

                dataBuffer[1] = 75;
                dataBuffer[0] = 17;
            }
        }

        SolidObjectEditor content = this.currentShape.getContentObject();
        if (!(content instanceof PictureObject)) {
            return;
        }
        PictureObject pictureObject = (PictureObject)content;
        pictureObject.setDoorsRecord(this.context);
        // Mode-3 placeholders 22 and 24 with no path keep an empty picture.
        if ((this.mode == 3) && ("null_text".equals(path))) {
            int shapeCode = this.currentShape.getPlaceholderType(); // choice: the shape code is the placeholder id (13 title ... 22 clip art, 24 media) that setPlaceholderType stores
            if ((shapeCode == 22) || (shapeCode == 24)) {
                return;
            }
        }
        if (this.currentShape.getKind() == 17) {
            ((EmbeddedPicture)pictureObject).setSourcePath(path, false);
        }

        pendingShape.writeImage(pictureObject, path, secondSize, firstSize); // choice: ShapeStyle.writeImage is the member that sets the picture path
    }

    /**
     * Applies the decoded style to the current shape after its container is read, in this order:
     * link resolution (which may end here), master or layout attributes in mode 3, text frame,
     * callout values, picture content, fill, shadow, layout, line, arrows, adjust values and
     * playing media. dataBuffer is recordAttrs, so [0] and [1] change when the shape turns into a
     * picture; isLine is true when a text-box record was read; picIdx is what
     * clientDataReader.readRecords returned.
     */
    private void applyElement(ShapeStyle pendingShape, int[] dataBuffer, boolean isLine, int picIdx) throws IOException {
    	if ((this.context == null) || (this.currentShape == null) || (this.currentShape.getKind() == 3)) {
            return;
        }
        if (this.context.getModel() == null) {
            return;
        }
        AttributeTable attrs = this.context.getModel().getRecordCache();

        // A resolved link replaces or clears the shape, so nothing else is applied to it.
        if ((pendingShape.linkIndex != -1) && 
        	(resolveLink(pendingShape, dataBuffer))) {
        	return;
        }
        boolean fromReference = false;
        // Mode-3 shapes with a master id or the master bit take their attributes from the master
        // shape, or from the master or layout page, while keeping their own bullets and rotation.
        if ((this.mode == 3) && (((pendingShape.connectorStyle != -1) || (BitUtil.isBitSet(dataBuffer[3], 5))))) { // choice: the master shape id is hspMaster (MS-ODRAW 0x0301 = 769), which RecordDecoder reads into connectorStyle; bit 5 of the FSP flags is fHaveMaster, the same master
            int typeCode = this.currentShape.getTypeCodeC();
            int lineIndex = this.currentShape.getDepthValue();

            float bulletSize = BulletAttrs.getBulletSize(attrs, typeCode, lineIndex);
            int bulletLevel = BulletAttrs.getBulletLevel(attrs, typeCode, lineIndex);
            int bulletType = BulletAttrs.getBulletType(attrs, typeCode, lineIndex);

            float fontScale = this.currentShape.getFloatAttr(); // choice: the rotation (-457) RecordDecoder sets with setAngle, kept across the shared-row (slot 4) copy below
            EditableObject reference = this.contentInfo.getItemById(pendingShape.connectorStyle); // choice: the shapes are kept by their FSP spid with putItemById (parseRecord); nothing fills the key map getItemByKey reads
            if (reference != null) {
                // take over the attributes of the referenced shape
                if (!BitUtil.isBitSet(dataBuffer[3], 5)) {
                    // Without the master bit the five rows are zeroed before the reference's seven
                    // rows are copied.
                    this.currentShape.setLineIndex(0); // choice: the line row attrY (getDepthValue), the row the bullet values are read from above and stored back to below
                    this.currentShape.setLineFillIndex(0); // choice: the line fill row (getAuxType), which slot 6 below and the line step store with setLineFillIndex
                    this.currentShape.setRotationIndex(0); // choice: setSpacingAttr is the index set from the key-13 record (see the media step below), setRotationIndex as in the first-commit ShapeObject twin
                    this.currentShape.setTopIndex(0); // choice: setRotAttr is the row left over, slot 3 (getTopIndex); this file sets the fill row with setFillAttr
                    this.currentShape.setCheckedState(0); // RecordParser.3's setShadowAttr is the getIndexF row (see the zero box below)
                }
                int[] sharedAttrs = new int[7];
                sharedAttrs[0] = reference.getLevelValue(); // choice: each slot is read with the row getter applyAttrs merges that slot into
                sharedAttrs[1] = reference.getDepthValue();
                sharedAttrs[2] = reference.getBottomIndex();
                sharedAttrs[3] = reference.getTopIndex();
                sharedAttrs[4] = reference.getSharedAttrIndex();
                sharedAttrs[5] = reference.getCheckedState();
                sharedAttrs[6] = reference.getAuxType();
                this.currentShape.applyAttrs(sharedAttrs, null);
                fromReference = true;
            } else {
                // No master shape: placeholders 13, 15 and 17 take the master's shape ids; 14, 16
                // and 18 (and 22 on zoom 4) its text ids; 11 and 12 the layout's; others fall back
                // to the default rows.
                int shapeCode = this.currentShape.getPlaceholderType(); // choice: the placeholder id, as at the text check above
                int[] layoutAttrs = null;
                if ((shapeCode == 15) || (shapeCode == 13) || (shapeCode == 17)) {
                    if (((MasterSlide)this.pageModel).getMaster() != null) {
                        layoutAttrs = ((MasterSlide)this.pageModel).getMaster().getShapeIds();
                    }
                } else if ((shapeCode == 16) || (shapeCode == 14) || (shapeCode == 18) || (((shapeCode == 22) && (this.pageModel.getZoom() == 4)))) {
                    if (((MasterSlide)this.pageModel).getMaster() != null) {
                        layoutAttrs = ((MasterSlide)this.pageModel).getMaster().getTextIds();
                    }
                } else if (shapeCode == 11) {
                    if (((SlidePlaceholder)this.pageModel).getLayout() != null) {
                        layoutAttrs = ((SlidePlaceholder)this.pageModel).getLayout().getShapeIds();
                    }
                } else if ((shapeCode == 12) && 
                        (((SlidePlaceholder)this.pageModel).getLayout() != null)) {
                    layoutAttrs = ((SlidePlaceholder)this.pageModel).getLayout().getTextIds();
                }
                if (layoutAttrs == null) {
                    applyShapeFormat(this.currentShape, false, false); // choice: without layout attributes the shape takes the file's default attribute indices (the seven applyAttrs would set), as applyShapeFormat(obj, false, false) gives new shapes
                } else {
                    this.currentShape.applyAttrs(layoutAttrs, null);
                }
            }
            int lineAttr = this.currentShape.getDepthValue();
            // bulletSize -1 means unset; adding 1 and testing above 0.001 skips only it. Example:
            // 18 is written back, -1 is not.
            if (bulletSize + 1.0 > 0.001D) {
                lineAttr = BulletAttrs.setBulletSize(attrs, typeCode, lineAttr, bulletSize);
            }
            if (bulletLevel != -1) {
                lineAttr = BulletAttrs.setBulletLevel(attrs, typeCode, lineAttr, bulletLevel);
            }
            if (bulletType != -1) {
                lineAttr = BulletAttrs.setBulletType(attrs, typeCode, lineAttr, bulletType);
            }
            this.currentShape.setLineIndex(lineAttr); // choice: built from getDepthValue (attrY) in the line column getTypeCodeC, so stored back with setLineIndex

            if ((fontScale != 0.0F) && (FloatUtil.isValidFloat(fontScale))) {
                this.currentShape.setAngle(fontScale);
            }
        }

        // The text frame is applied when a text-box record was read, the frame is marked
        // (anchorIndex, or styleCode) and flag bit 0 is clear.
        if (((pendingShape.anchorIndex != -1) || ((pendingShape.styleCode != -1) && (isLine))) && (!BitUtil.isBitSet(dataBuffer[3], 0)) && (isLine)) { // choice: the text-frame marker RecordDecoder sets from lTxid (128) and the text props 129-135/191, tested as the twin EmbeddedObjectLoader does before the same step
            pendingShape.applyFrame(this.currentShape, attrs, fromReference, this.contentInfo); // choice: the twin EmbeddedObjectLoader applies the text frame (insets, anchor) under the same anchorIndex test with the same four arguments through applyFrame
        } else if ((this.mode == 2) && 
                (pendingShape.anchorIndex != -1) && (!BitUtil.isBitSet(dataBuffer[3], 0)) && (!isLine) && 
                (dataBuffer[1] == 202) && 
                (this.currentShape != null) && (pendingShape.leftInsetEmu == 0.0F) && (pendingShape.topInsetEmu == 0.0F) && (pendingShape.rightInsetEmu == 0.0F) && (pendingShape.bottomInsetEmu == 0.0F)) // choice: the four zero tests are the text insets (props 129-132) that the zero box below mirrors
        {
            // In mode 2, a type-202 text box with a marked frame but no text-box record, whose
            // four insets are all zero, gets a zero box directly.
            int shadowAttr = ChartAttributes.setBox(this.currentShape.getAttributes(), this.currentShape.getTypeCodeF(), this.currentShape.getCheckedState(), 0.0F, 0.0F, 0.0F, 0.0F);

            this.currentShape.setCheckedState(shadowAttr); // first-commit RecordParser.3 pairs this setter with getIndexF (getCheckedState), as ShapeRecordReader stores setBox
        }

        if ((this.mode == 2) && 
                (ShapeHelper.isGraphicTypeChecked(dataBuffer[1], false, false)))
        {
            if (pendingShape.hidden) { // choice: the callout flag RecordDecoder sets with props 832-837, tested under the same callout-type check in the twin EmbeddedObjectLoader:1244
                pendingShape.applyParagraphFormat(this.currentShape); // choice: props 832-837/895 are the callout values (RecordDecoder sets hidden with them); applyParagraphFormat moves them onto the Connector2 model that MetafileWriter.writeParagraphProps writes back under the same callout-type test
            }
        }

        // Text art (category 2) always gets its frame.
        if (dataBuffer[0] == 2) {
            pendingShape.applyFrame(this.currentShape, attrs, fromReference, this.contentInfo); // choice: the written form takes the same table, reference flag and context as applyShape above
        }

        // Pictures (categories 0, 17 and 6) and mode-3 type 201 load picture content; other shapes
        // with a blip index within items become type-75 picture frames first and then load it.
        if ((dataBuffer[0] == 0) || (dataBuffer[0] == 17) || (dataBuffer[0] == 6) || (((this.mode == 3) && (dataBuffer[1] == 201)))) {
            this.applyTextContent(pendingShape, dataBuffer, picIdx);
        } else if ((dataBuffer[0] != 1001) && 

                (pendingShape.blipIndex > 0)) {
        			if (this.items != null) {
                		if ( (this.items.size() >= pendingShape.blipIndex)) {
                        this.context.removeObject(48, this.currentShape.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject

                        this.currentShape.setEditor(new PictureObject());

                        dataBuffer[1] = 75;
                        dataBuffer[0] = 0;
                        this.currentShape.setObjectType(dataBuffer[0]); // choice: slot 0 of the record attributes is the object type, as the twin at the embedded-picture fallback sets setObjectType(0) with recordAttrs[0] = 0
                        this.currentShape.setShapeType(75, true); // choice: slot 1 is the shape type (75 the picture frame), set with setShapeType(int, boolean)
                        applyTextContent(pendingShape, dataBuffer, picIdx);

                    }
                }
            }

        	if (this.mode == 102) {
        		if ((pendingShape.dashStyle > 1) && (this.items != null) ) {
        			// In mode 102, a fill picture index above 1 is pinned to item 1 for frames and to
        			// item 2 for picture kinds.
        			if (dataBuffer[0] == 2)
        			pendingShape.dashStyle = 1;
        			else if ((dataBuffer[0] == 0)||(dataBuffer[0] == 17) )
        			pendingShape.dashStyle = 2;
        		} 
        	}

        Object fillSource = null;
        // dashStyle is a 1-based index into items. Any value out of range leaves fillSource
        // null.
        if ((pendingShape.dashStyle > 0) && (this.items != null) && (this.items.size() >= pendingShape.dashStyle)) {
            fillSource = this.items.get(pendingShape.dashStyle - 1); // choice: fillBlip (MS-ODRAW 0x0186 = 390, the 1-based BLIP index of a picture/texture fill), which RecordDecoder keeps in dashStyle; 388 (gradientTransparency) is fillBackOpacity; the chart reader TextStyleConverter also takes its fill picture from 390
        }
        if (((this.mode == 3) || (this.mode == 2)) && (pendingShape.ignoreLayout)) { // choice: the background shape (fBackground, FSP flag bit 10 and prop 831 bit 0), which parseShapeRecords and RecordDecoder keep in ignoreLayout; its fill is the page's
            // A background shape's fill goes to the page in mode 3 (unless the page keeps the
            // master background) or to the document attributes in mode 2, not to the shape.
            if (this.mode == 3) {
                if (!this.isShapeLocked) { // choice: isShapeLocked is SlideAtom fMasterBackground (StyleLoader bit 2 -> ObjectReader.readEntry -> setModel): a slide that takes the master's background keeps it; first-commit fragments RecordParser.3:75 and RecordParser.9:40 hold this flag in the same slot after pageModel
                    this.pageModel.setShapeType(pendingShape.render(this.pageModel.getScrollY(), 268435479, fillSource, this.pageModel.getDocument7(), null, null, null)); // choice: first-commit RecordParser.3:745 pair (getScrollY reads slot 19 that setShapeType writes)
                }
            } else if (this.mode == 2) {
                int docAttrs = attrs.setInt(268435467, this.targetDocument.getAttrsID(), 61,
                		pendingShape.render(this.currentShape.getFillAttr(), this.currentShape.getTypeCodeB(), fillSource, attrs, this.currentShape, null, null, true)); // choice: the fill row and its column, as the RTF twin applyWatermark passes them

                this.targetDocument.setAttrsID(docAttrs);
            }
        } else if (fromReference && !pendingShape.sameShape) { // choice: fFilled (MS-ODRAW Fill Style Boolean Properties 0x01BF, bit 4 = 443), which RecordDecoder copies into sameShape in mode 3 only (the only mode with a master); a shape with a master renders its own fill only when its record turns it on
            // choice: hideAll is the use bit of fFilled (RecordDecoder 447): a record that sets fFilled off turns the
            // master's fill off; without the bit the fill copied from the master stays
            if (fromReference && !pendingShape.skipFillA && pendingShape.hideAll
                    || fromReference && !pendingShape.skipLineA && !pendingShape.skipShadowA && pendingShape.hideAll
                    || fromReference && pendingShape.hideAll) {
                // Every clause needs fromReference and hideAll, and the last needs nothing more,
                // so hideAll decides: the master's fill is switched off.
                int fillAttr = FillAttrKit.setFillFlag(this.currentShape.getAttributes(), this.currentShape.getTypeCodeB(), this.currentShape.getFillAttr(), false);

                this.currentShape.setFillAttr(fillAttr);
            }
        } else {
            // Own fill: render builds the fill row from the decoded values and fillSource.
            int fillAttr = pendingShape.render(this.currentShape.getFillAttr(), this.currentShape.getTypeCodeB(), fillSource, attrs, this.currentShape, null, null); // choice: the row setFillAttr stores, as the RTF twin EmbeddedObjectLoader reads it for the same render

            this.currentShape.setFillAttr(fillAttr);
        }
        // choice: the shadow step runs for a shape whose record carries the shadow properties (RecordDecoder
        // marks any of 0x0200-0x023F in flipNoRotate, clearing it only for the mode-3 scheme shadow colour)
        // with fShadow on (Shadow Style Boolean Properties 0x023F bit 1, 575 -> hasEffect)
        if ((!fromReference && (this.mode == 3) && (pendingShape.hasEffect) && (pendingShape.flipNoRotate)) || ((pendingShape.hasEffect) && (pendingShape.flipNoRotate)))
        {
            // Both clauses need hasEffect and flipNoRotate, so those two decide whether the shadow
            // is applied.
            pendingShape.applyShadowEffect(this.currentShape, attrs); // choice: the shadow is the effect ShapeStyle applies with (shape, attrs)
        }
        if (pendingShape.applyTextFlag)
        {

            pendingShape.applyLayout(this.currentShape, attrs, fromReference); // choice: the only (shape, table, flag) step of ShapeStyle, uncalled otherwise; its flag patches a master's shadow as applyFrame's does
        }
        if (!pendingShape.ignoreLayout) { // choice: fBackground, as above
            // Lines: type 201 has its line switched off; mode-1 kind 19 takes one of two fixed
            // colours; other shapes get the decoded line unless they have a master and no line use
            // bit.
            if (dataBuffer[1] == 201) {
                int textAttr = FillAttrKit.setFillFlag(attrs, this.currentShape.getTypeCodeB(), this.currentShape.getAuxType(), false); // choice: getAuxType (attrC) is a row of the fill column getTypeCodeB, as ShapeObject pairs them (first-commit updateCellStyle, isFillTransparent)

                this.currentShape.setLineFillIndex(textAttr); // choice: the getTypeCodeB/getAuxType row is stored back with setLineFillIndex, as ShapeObject does
            } else if ((this.mode == 1) && (this.kind == 19)) {
                int textAttr = 0;
                if (this.useAltTextColor) {
                    textAttr = FillAttrKit.setFillColor(attrs, this.currentShape.getTypeCodeB(), this.currentShape.getAuxType(), com.android.a.a.g.k);

                } else {
                    textAttr = FillAttrKit.setFillColor(attrs, this.currentShape.getTypeCodeB(), this.currentShape.getAuxType(), com.android.a.a.g.c);

                }
                this.currentShape.setLineFillIndex(textAttr);
            } else if ((!fromReference) || (pendingShape.hideOutline)) // choice: a shape with a master takes its own line step only when its record carries fUsefLine (MS-ODRAW Line Style Boolean Properties 0x01FF, use bit of fLine = 508), which RecordDecoder marks in hideOutline
            {
                // A pattern line takes its colour index from the Integer at the 1-based
                // shadowDistance in items; anything else gives 0.
                Object value;
                int colorIndex;
                // shadowDistance is checked against the item count, but this line assumes items is not
                // null.
                // choice: lineType (MS-ODRAW 0x01C4, 1 = pattern) is kept in fillType and lineFillBlip (0x01C5, the 1-based blip index) in shadowDistance by RecordDecoder (452, 453); the twin RTF reader keeps lineType in fillType too
                if ((pendingShape.fillType == 1) && (pendingShape.shadowDistance > 0) && (this.items.size() >= pendingShape.shadowDistance)
                        && ((value = this.items.get(pendingShape.shadowDistance - 1)) instanceof Integer)) {
                    colorIndex = ((Integer)value).intValue();
                } else {
                    colorIndex = 0;
                }

                if (this.mode == 102) {
                    if ((pendingShape.hasTextEffect) && (pendingShape.foregroundColor == null)) // choice: fLine (508) and lineColor (448), which RecordDecoder and the twin RTF reader keep in hasTextEffect and foregroundColor; a drawn line without a colour takes the default (MS-ODRAW lineColor default black)
                    {
                        // choice: the MS-ODRAW lineColor (0x01C0) default, black; defaultColor holds shadowColor (0x0201, RecordDecoder case 513), not a line colour
                        pendingShape.foregroundColor = ConstantPool.paletteBlack;

                    }

                }
                pendingShape.applyFlagElement(this.currentShape, colorIndex, attrs, fromReference);
            }
        }

        pendingShape.applyLineStyle(this.currentShape); // choice: the tail step is the head and tail arrows ShapeStyle applies last
        if (pendingShape.resetFlag) {
            this.currentShape.setMode(1);
        }
        // Adjust values other than -1 go to the geometry by position; on type 95 the second is
        // capped at 10800. Example: 15000 becomes 10800.
        int[] adjustValues = pendingShape.tabStops;
        if (adjustValues != null) {
            emo.elbow.ShapeObject shape = this.currentShape.getShape();
            if (shape != null) {
                int length = adjustValues.length;
                for (int m = 0; m < length; m++) {
                    if (adjustValues[m] != -1) {
                        if (this.currentShape.getShapeType() == 95) { // choice: the shape type; 95 is the block arc, whose second adjust value (thickness) is capped at 10800
                            if ((m == 1) && (adjustValues[m] > 10800))
                            {

                                adjustValues[m] = 10800;
                            }
                        }

                        shape.setAdjustValue(m, adjustValues[m]);
                    }
                }
            }
        }

        // A playing media shape in mode 3 gets its line switched off and a new rotation row.
        if (this.mode == 3) {
            if (((this.currentShape != null) && (this.currentShape.getKind() == 6))) {
                SolidObjectEditor content = this.currentShape.getContentObject();
                if (((content != null) && ((content instanceof PlayableMedia)) && (((PlayableMedia)content).isPlaying()))) {
                    AttributeTable shapeAttrs = this.currentShape.getAttributes();
                    int textAttr = FillAttrKit.setFillFlag(shapeAttrs, this.currentShape.getTypeCodeB(), this.currentShape.getAuxType(), false);

                    this.currentShape.setLineFillIndex(textAttr);

                    int spacingAttr = CharAttrs.readInt(shapeAttrs, this.currentShape.getTypeCodeE(), this.currentShape.getBottomIndex(), 13, -2, -2); // choice: the first-commit twin PresentationController (playing media: fill flag, then CharAttrs.a(attrs, typeCodeE, bottomIndex, 13, -2, -2)) makes this same call, joined there to CharAttrs.readInt

                    this.currentShape.setRotationIndex(spacingAttr); // choice: the first-commit twins ShapeObject (rot = CharAttrs.readInt(table, getTypeCodeE(), getBottomIndex(), 13, -2, -2); setRotationIndex(rot)) and PresentationController keep this row with setRotationIndex
                }

            }

        }

    }
    /**
     * Position records by shape id from setPageIndex, read by applyPresetShape and readShapeGroup
     * in mode 2.
     */
    private HashMap<Integer, RecordHeader> entries;

    /**
     * Reads a group's coordinate rectangle (four 4-byte values) into the anchor fields. Mode 3
     * divides by coordinateDivisor and swaps reversed edges, mode 2 multiplies by
     * coordinateFactor, mode 1 keeps the raw values; other modes read nothing.
     */
    private void readBounds(Bounds bounds) {
        if (mode == 3) {
            bounds.anchorLeft = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bounds.anchorTop = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bounds.anchorRight = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bounds.anchorBottom = recordStream.readUnsignedByte() / Records.coordinateDivisor;

            if (bounds.anchorLeft > bounds.anchorRight) {
                float c = bounds.anchorLeft;
                bounds.anchorLeft = bounds.anchorRight;
                bounds.anchorRight = c;
            }
            if (bounds.anchorTop > bounds.anchorBottom) {
                float d = bounds.anchorTop;
                bounds.anchorTop = bounds.anchorBottom;
                bounds.anchorBottom = d;
            }
        } else if (mode == 2) {
            bounds.anchorLeft = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bounds.anchorTop = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bounds.anchorRight = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bounds.anchorBottom = recordStream.readUnsignedByte() * Records.coordinateFactor;
        } else if (mode == 1) {
            bounds.anchorLeft = recordStream.readUnsignedByte();
            bounds.anchorTop = recordStream.readUnsignedByte();
            bounds.anchorRight = recordStream.readUnsignedByte();
            bounds.anchorBottom = recordStream.readUnsignedByte();
        }
    }

    /**
     * Reads an anchor rectangle of four 2-byte values (size 8), or four 2-byte values each
     * followed by 2 skipped bytes (size 16), divided by coordinateDivisor; other sizes are
     * skipped. The first value read is stored as the top (bounds.top) and the second as the left.
     * Without bounds the values go straight to element.
     */
    private void readPadding(Bounds bounds, int size, EditableObject element) {
        float top;
        float left;
        float right;
        float bottom;

        if (size == 8) {
            left = recordStream.readShort() / Records.coordinateDivisor;
            top = recordStream.readShort() / Records.coordinateDivisor;
            right = recordStream.readShort() / Records.coordinateDivisor;
            bottom = recordStream.readShort() / Records.coordinateDivisor;
        } else if (size == 16) {
            left = recordStream.readShort() / Records.coordinateDivisor; // RectStruct: top, left, right, bottom, as the 8-byte SmallRectStruct above
            recordStream.truncate(2);
            top = recordStream.readShort() / Records.coordinateDivisor;
            recordStream.truncate(2);
            right = recordStream.readShort() / Records.coordinateDivisor;
            recordStream.truncate(2);
            bottom = recordStream.readShort() / Records.coordinateDivisor;
            recordStream.truncate(2);
        } else {
            recordStream.truncate(size);
            return;
        }

        if (bounds != null) {
            bounds.left = top;
            bounds.top = left;
            bounds.right = right;
            bounds.bottom = bottom;
        } else {
            element.setBounds(top, left, right, bottom, true);
        }
    }

    /**
     * Reads a child anchor of four 4-byte values, the first being the left edge (bounds.left);
     * scaling by mode follows readBounds. In mode 3, shape types 20, 1 and 0 with reversed edges
     * are flipped and the edges swapped. With ignoreFlip and bounds the values go to bounds
     * (swapped without flags in mode 3); otherwise to the current shape.
     */
    private void readFrame(Bounds bounds, boolean ignoreFlip) {
        float top;
        float left;
        float right;
        float bottom;

        if (mode == 2) {
            top = recordStream.readUnsignedByte() * Records.coordinateFactor;
            left = recordStream.readUnsignedByte() * Records.coordinateFactor;
            right = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bottom = recordStream.readUnsignedByte() * Records.coordinateFactor;
        } else if (mode == 1) {
            top = recordStream.readUnsignedByte();
            left = recordStream.readUnsignedByte();
            right = recordStream.readUnsignedByte();
            bottom = recordStream.readUnsignedByte();
        } else if (mode == 3) {
            top = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            left = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            right = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bottom = recordStream.readUnsignedByte() / Records.coordinateDivisor;

            if (!ignoreFlip && currentShape != null) {
                int eid = currentShape.getShapeType();
                if (eid == 20 || eid == 1 || eid == 0) {
                    if (top > right) {
                        currentShape.setFlipX(true);
                        float t = top;
                        top = right;
                        right = t;
                    }
                    if (left > bottom) {
                        currentShape.setFlipY(true);
                        float b = left;
                        left = bottom;
                        bottom = b;
                    }
                }
            }
        } else {
            top = 0;
            left = 0;
            right = 0;
            bottom = 0;
        }

        if (ignoreFlip && bounds != null) {
            if (mode == 3) {
                if (top > right) {
                    float maxX = top;
                    top = right;
                    right = maxX;
                }
                if (left > bottom) {
                    float fy = left;
                    left = bottom;
                    bottom = fy;
                }
            }
            bounds.left = top;
            bounds.top = left;
            bounds.right = right;
            bounds.bottom = bottom;
        } else {
            // Mode-1 shapes outside a chart have their start cell reset to 0,0.
            if (mode == 1 && currentShape != null && !hasChart) {
                currentShape.setStartColumn(0);
                currentShape.setStartRow(0);
            }

            if (currentShape != null) {
                // Object type 21 keeps its bounds unchanged.
                if (currentShape.getObjectType() == 21) {
                    return;
                }

                // A freeform's path points are rescaled to the new bounds before the bounds are
                // set.
                if (currentShape.getShapeType() == 0 && currentShape.getShapeData() != null && currentStyle != null) {
                    scalePathPoints((AnimationObject) currentShape.getShapeData(), top, left, right, bottom,
                            currentStyle.leftSpacing, currentStyle.topSpacing,
                            currentStyle.tabStopCount, currentStyle.tabStopIndex);
                }
                currentShape.setBounds(top, left, right, bottom, true);
            }
        }
    }

    /**
     * Maps path points from the geometry rectangle (sx, sy)-(tx, ty) into the shape bounds.
     * Example: geometry 0 to 21600 wide and bounds 100 to 200 put x 10800 at 100 + 10800 * 100 /
     * 21600 = 150. Nothing changes when tx or ty is 0, when the rectangle has no width or height,
     * or when both sizes equal the values the cached rectangle reports; near-zero sizes are raised
     * to 0.001 so no division is by zero.
     */
    private void scalePathPoints(AnimationObject callout,
                                 float left,
                                 float top,
                                 float right,
                                 float bottom,
                                 int sx,
                                 int sy,
                                 int tx,
                                 int ty) {
        if (tx == 0 || ty == 0) {
            return;
        }

        int dw = tx - sx;
        int vy = ty - sy;
        if (dw == 0 || vy == 0) {
            return;
        }

        if (callout.getBounds() == null) {
            callout.initBounds();
        }
        com.android.a.a.d.p geo = callout.getBounds();
        if (dw != geo.d() || vy != geo.c()) {
            float argm = right - left;
            if (!(Math.abs(argm) > 0.001f)) {
                argm = 0.001f;
            }

            float argn;
            if (Math.abs(dw) < 0.001f) {
                argn = 0.001f;
            } else {
                argn = dw;
            }
            float argo = argm / argn;

            argm = bottom - top;
            if (!(Math.abs(argm) > 0.001f)) {
                argm = 0.001f;
            }

            float argb;
            if (Math.abs(vy) < 0.001f) {
                argb = 0.001f;
            } else {
                argb = vy;
            }
            float size = argm / argb;
            float[] points = callout.getPathPoints();
            if (points != null) {
                for (int index = 0; index < points.length; index += 2) {
                    float x = points[index];
                    points[index] = left + (x - sx) * argo;
                    points[index + 1] = top + (points[index + 1] - sy) * size;
                }
            }
            // A new rectangle built from the bounds replaces the path cache.
            com.android.a.a.d.p rect = new com.android.a.a.d.p.b();
            rect.b(left, top, right - left, bottom - top);
            callout.setPathCache(rect);
        }
    }

    /**
     * Turns two sheet positions into the shape's start and end cells; locateCell returns row,
     * column and the x and y offsets in that order.
     */
    private void transformShape(EditableObject shape, float margin, float bottom, float h, float v) {
        if (appContext == null) {
            return;
        }

        float[] values = CellTextUtil.locateCell(appContext, margin, bottom);
        shape.setStartColumn((int) values[1]);
        shape.setStartRow((int) values[0]);
        shape.setStartXOffset(values[2]);
        shape.setStartYOffset(values[3]);
        values = CellTextUtil.locateCell(appContext, h, v);
        shape.setEndColumn((int) values[1]);
        shape.setEndRow((int) values[0]);
        shape.setEndXOffset(values[2]);
        shape.setEndYOffset(values[3]);
    }

    /**
     * Writes a mode-2 position record into the shape's extra attributes: text placement and
     * alignment (overridden by the style's cache values), position kinds, lock flag, wrap kind
     * from the depth byte, and four distances in pixels.
     */
    private void applyStyle(EditableObject object, RecordHeader header, ShapeStyle style, boolean doorfishEmbedded) {
        if (header == null) {
            return;
        }
        byte textPlacement = header.getUnits(),
                textAlign = header.getAlignment();
        if (style != null) {
            // Placement 1 without a style value becomes 2 for embedded shapes that are hidden or
            // of type 20.
            if ((textPlacement == 1 && style.cacheIndex2 == -1 && doorfishEmbedded && header.isHidden())
                    || (textPlacement == 1 && style.cacheIndex2 == -1 && doorfishEmbedded && object.getShapeType() == 20)) {
                textPlacement = 2;
            }

            // Host value 164 also turns placement 1 and alignment 1 into 2 when the style has no
            // value of its own.
            if (contentInfo.host.at152 == 164) {
                if (textPlacement == 1 && style.cacheIndex2 == -1) {
                    textPlacement = 2;
                } else if (style.cacheIndex2 != -1) {
                    textPlacement = (byte) style.cacheIndex2;
                }

                if (textAlign == 1 && style.cacheIndex4 == -1) {
                    textAlign = 2;
                } else if (style.cacheIndex4 != -1) {
                    textAlign = (byte) style.cacheIndex4;
                }
            } else {
                if (style.cacheIndex2 != -1) {
                    textPlacement = (byte) style.cacheIndex2;
                }
                if (style.cacheIndex4 != -1) {
                    textAlign = (byte) style.cacheIndex4;
                }
            }
        }
        short[] values = ShapeUtil.growOthers(object, 10);
        // cacheIndex1 and cacheIndex3 are stored less one; 0 or less gives -1.
        values = ShapeUtil.scaleShortArray(values, 16297,
                style != null && style.cacheIndex1 > 0 ? style.cacheIndex1 - 1 : -1);
        values = ShapeUtil.scaleShortArray(values, 16299,
                style != null && style.cacheIndex3 > 0 ? style.cacheIndex3 - 1 : -1);

        values = ShapeUtil.scaleShortArray(values, 16298, textPlacement);
        values = ShapeUtil.scaleShortArray(values, 16300, textAlign);
        // Alignments 0 and 1 store false under 16301; all others store true.
        boolean alignRight = textAlign == 0 || textAlign == 1;
        values = alignRight ? ShapeUtil.putBooleanAttr(values, 16301, false) :
                ShapeUtil.putBooleanAttr(values, 16301, true);
        values = ShapeUtil.scaleShortArray(values, 16306, header.getLevel());
        values = ShapeUtil.putBooleanAttr(values, 16302, header.isLocked());
        byte bevelType = header.getDepth();
        // Depth byte: 0 and 2 give 0, 1 gives 3, 3 gives 4 or 5 by autoFit (6 when
        // overrideAspectLock meets a locked header, which then clears the lock), 4 gives 1, 5
        // gives 2, others 5. Extended shapes of object type 20000 or more always take 5 for depth
        // 3.
        switch (bevelType) {
            case 0:
                values = ShapeUtil.scaleShortArray(values, 16305, 0);
                break;
            case 1:
                values = ShapeUtil.scaleShortArray(values, 16305, 3);
                break;
            case 2:
                values = ShapeUtil.scaleShortArray(values, 16305, 0);
                break;
            case 3:
                int hostHeight = style != null && style.autoFit ? 4 : 5; // choice: autoFit is the fBehindDocument bit (0x03BF bit 5, RecordDecoder case 959) that EmbeddedObjectLoader:1301 passes to applyShapeWrap for the same 4 (behind) / 5 (in front) choice
                if (style != null && style.overrideAspectLock && header.isLocked()) {
                    hostHeight = 6;
                    values = ShapeUtil.putBooleanAttr(values, 16302, false);
                }
                values = ShapeUtil.scaleShortArray(values, 16305,
                        object.getObjectType() < 20000 || !object.isExtendedShape() ? hostHeight : 5);
                break;
            case 4:
                values = ShapeUtil.scaleShortArray(values, 16305, 1);
                break;
            case 5:
                values = ShapeUtil.scaleShortArray(values, 16305, 2);
                break;
            default:
                values = ShapeUtil.scaleShortArray(values, 16305, 5);
                break;
        }
        values = contentInfo.host.at152 == 164 || contentInfo.host.at152 == 108 ?
                ShapeUtil.putBooleanAttr(values, 16304, true) :
                ShapeUtil.putBooleanAttr(values, 16304, false);
        boolean suppress = true;
        values = ShapeUtil.putBooleanAttr(values, 16303, suppress);
        ShapeUtil.setShapeOthers(object, values);

        if (style != null) {
            object.setTableLayout(style.isPrintable);
            object.setAllowOverlap(style.isSelectable);
            values = ShapeUtil.growOthers(object, 4);
            // EMU values converted to pixels
            float defaultWidth = (style.markerWidth / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16309, defaultWidth);
            float defaultHeight = (style.markerHeight / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16310, defaultHeight);
            float lineCap = (style.lineCap / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16307, lineCap);
            float lineJoin = (style.lineJoin / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16308, lineJoin);
            ShapeUtil.setShapeOthers(object, values);
        }
    }

    /**
     * Hands a finished mode-1 shape to the sheet's shape manager; charts (type 3) are skipped, as
     * finishInsert has already placed them.
     */
    private void refreshShape(EditableObject shape, boolean reset) {
        if (shape != null) {
            if (shape.getObjectType() == 3) {
                return;
            }
            ((AutoShapeManager) appContext.getShapeManager()).deleteObject(shape, false);
        }
    }

    /**
     * Gives a new shape its default attribute rows. Controls and charts keep theirs; in mode 3 a
     * shape createObject reported (w) takes createDefaultAttrs; in mode 1 types 27 and 15 keep
     * theirs after the legacy flag. Otherwise the seven row ids of contentInfo are used when its
     * picture id is above 0.
     */
    private void applyShapeFormat(EditableObject object, boolean w, boolean isControl) {
        if (object == null) {
            return;
        }

        if (isControl || object.getObjectType() == 3) {
            return;
        }

        if (mode == 3) {
            if (w) {
                object.setShapeAttributes(ShapeHelper.createDefaultAttrs(contentInfo.getStream())); // choice: the int[] of default attribute rows goes to setShapeAttributes, as the first-commit BackgroundSettings:192 passes its createDefaultAttrs ids (setAttributes takes a ShapeStyle)
                return;
            }
        } else if (mode == 1) {
            object.setLegacyFormat(true);
            int eid = object.getObjectType();
            if (eid == 27 || eid == 15) {
                return;
            }
        }

        int pictureId = contentInfo.getPictureId();
        if (pictureId > 0) {
            object.setFillAttr(pictureId);
            object.setLineIndex(contentInfo.getWidthId());
            object.setLineFillIndex(contentInfo.getHeightId());
            object.setShadowIndex(contentInfo.getColorId());
            object.setEffectAttr(contentInfo.getStyleId());
            object.setCheckedState(contentInfo.getTextId());
            object.setSharedAttrIndex2(contentInfo.getMarkId());
        }
    }

    /**
     * Reads handle records into "<v:h ...>" strings for the geometry: a count, 4 skipped header
     * bytes, then 36-byte entries of a 4-byte flag and eight 4-byte values. Flags 8200 and 36
     * write position plus polar or switch, then a range; other flags write position, a polar pair
     * (omitted when both values are 0), xrange and yrange. Values pass through getAlignName.
     */
    private void writeHandles(StringBuffer handle, emo.elbow.ShapeObject shape) {
        int count = recordStream.readInt();
        if (count <= 0) {
            return;
        }

        String[] handles = new String[count];

        recordStream.truncate(4);
        for (int i = 0; i < count; i++) {
            int type;

            type = recordStream.readUnsignedByte();
            if (type == 8200) {
                handle.setLength(0);
                handle.append("<v:h ");
                handle.append("position=\"");
                //xy
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //polar
                handle.append("polar=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //radiusrange
                handle.append("radiusrange=\"");
            } else if (type == 36) {
                handle.setLength(0);
                handle.append("<v:h ");
                handle.append("position=\"");
                //xy
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //switch
                handle.append("switch=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //xrange
                handle.append("xrange=\"");
            } else {
                handle.setLength(0);
                handle.append("<v:h ");
                handle.append("position=\"");
                //xy
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //polar
                int x = recordStream.readUnsignedByte();
                int y = recordStream.readUnsignedByte();
                if (x != 0 || y != 0) {
                    handle.append("polar=\"");
                    handle.append(ShapeUtil.getAlignName(x));
                    handle.append(",");
                    handle.append(ShapeUtil.getAlignName(y));
                    handle.append("\" ");
                }
                //xrange
                handle.append("xrange=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //yrange
                handle.append("yrange=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\"/>");
                handles[i] = handle.toString();
                continue;
            }
            handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
            handle.append(",");
            handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
            handle.append("\" ");
            recordStream.truncate(8);
            handles[i] = handle.toString();
        }
        shape.setSegmentTexts(handles, true);
    }

    /**
     * Reads the freeform vertices at the saved position and builds the path. Without segment info,
     * columnCount 0 or 1 gives one node of kind 0 per vertex, 2 or 3 gives (n + 2) / 3 nodes: 1
     * first, 2 last, 3 between. Example: 7 vertices give 1, 3, 2. The lists are cleared afterwards
     * because they serve only this shape.
     */
    private void readPathSegments(ArrayList<Byte> segmentTypes, ShapeStyle shapeStyle, IntArrayList xNumbers, IntArrayList yNumbers) {
        AnimationObject object = (AnimationObject) currentShape.getShapeData();
        int verbCount = recordStream.readInt();
        recordStream.truncate(2);

        int type = recordStream.readInt();
        if (type == 0xFFF0) {
            type = 4;
        }

        if (yNumbers == null) {
            yNumbers = new IntArrayList();
        }
        if (segmentTypes == null || segmentTypes.size() == 0) {
            switch (shapeStyle.columnCount) {
                case 0:
                case 1:
                    segmentTypes = new ArrayList<>(verbCount);
                    for (int i = 0; i < verbCount; i++) {
                        segmentTypes.add((byte) 0);
                        yNumbers.add(0);
                    }
                    break;
                case 2:
                case 3:
                    verbCount = (verbCount + 2) / 3;
                    segmentTypes = new ArrayList<>(verbCount);
                    for (int i = 0; i < verbCount; i++) {
                        if (i == 0) {
                            segmentTypes.add((byte) 1);
                        } else if (i + 1 == verbCount) {
                            segmentTypes.add((byte) 2);
                        } else {
                            segmentTypes.add((byte) 3);
                        }
                        yNumbers.add(0);
                    }
                    break;
            }
        }

        ShapeUtil.readPathBytes(recordStream, segmentTypes, xNumbers, yNumbers, object, type, inSpan); // choice: the vertex read of the freeform path (type 0xFFF0 read as 4, as readPathBytes takes it)

        segmentTypes.clear();
        if (xNumbers != null) {
            xNumbers.clear();
        }
        yNumbers.clear();
        object.setPathType(0); // choice: the first-commit twin ShapeRecordReader.readPolygon ends the same vertex read with path.setPathType(0)
    }

    /**
     * Keeps a row's cells ordered by left edge; a cell with an equal edge goes after the existing
     * ones.
     */
    private void insertSorted(ArrayList<ShapeInfo> infos, ShapeInfo info) {
        int size = infos.size();
        if (size == 0) {
            infos.add(info);
            return;
        }

        for (int i = 0; i < size; i++) {
            if (info.left < infos.get(i).left) { // choice: the cells of a row in left-edge order, the order the table build walks them (info.left == textEdges[c], pos++)
                infos.add(i, info);
                break;
            } else if (i == size - 1) {
                infos.add(info);
            }
        }
    }

    /**
     * Mode-2 shapes take their position from the record for their shape id. A shape without a
     * record is dropped: its model slot is released and currentShape set to null. The header's
     * getTop, getRight, getBottom and getSize values, times coordinateFactor, go to setBounds in
     * that order, or into bounds when ignore is set.
     */
    private void applyPresetShape(boolean ignore, Bounds bounds, int shapeType, ShapeStyle shapeStyle,
                                  boolean doorfishEmbedded) {
        if (entries != null) {
            RecordHeader header = entries.get(shapeType);
            float top;
            float left;
            float right;
            float bottom;

            if (header == null) {
                if (currentShape != null) {
                    context.removeObject(26, currentShape.getModelIndex()); // choice: the dropped shape's model slot in pool 26 (typeCode, getModelIndex), as the twin ShapeObject.clear releases 26; getObjectId is the pool-49 id, which a mode-2 shape gets only later (setObjectIndex)
                    currentShape = null;
                }
                return;
            }

            top = header.getTop() * Records.coordinateFactor;
            left = header.getRight() * Records.coordinateFactor;
            right = header.getBottom() * Records.coordinateFactor;
            bottom = header.getSize() * Records.coordinateFactor;

            if (ignore && bounds != null) {
                bounds.left = top;
                bounds.top = left;
                bounds.right = right;
                bounds.bottom = bottom;
            } else {
                applyStyle(currentShape, header, shapeStyle, doorfishEmbedded);
                currentShape.setBounds(top, left, right, bottom, true);
            }
        }
    }

    /**
     * Reads a client anchor. Mode 1 in a chart: 2 skipped bytes and four 4-byte values stored as
     * fractions of 4000; in document mode (done) only a width and height; otherwise flags followed
     * by four integers and four offsets. Mode 3 reads a rectangle of size 8 or 16 with flips;
     * other sizes and modes are skipped.
     */
    private void readCoordinates(boolean ignoreAlign, Bounds bounds, int size, EditableObject element, ShapeInfo info) {
        float top;
        float left;
        float right;
        float bottom;

        if (mode == 1) {
            if (hasChart) {
                recordStream.truncate(2);
                top = recordStream.readUnsignedByte();
                left = recordStream.readUnsignedByte();
                right = recordStream.readUnsignedByte();
                bottom = recordStream.readUnsignedByte();

                if (ignoreAlign && bounds != null) {
                    bounds.left = top;
                    bounds.top = left;
                    bounds.right = right;
                    bounds.bottom = bottom;
                } else {
                    element.setStartXOffset(top / 4000.0f);
                    element.setStartYOffset(left / 4000.0f);
                    element.setEndXOffset(right / 4000.0f);
                    element.setEndYOffset(bottom / 4000.0f);
                }
            } else if (done) {
                element.setBounds(0, 0, recordStream.readLong(), recordStream.readLong(), true);
            } else {
                int reserved1 = recordStream.readInt();
                int rotateFrame = recordStream.readInt();
                float sweepFrame = recordStream.readShort();
                int filterType = recordStream.readInt();
                float imageOpacity = recordStream.readShort();
                int adjustX = recordStream.readInt();
                float adjustY = recordStream.readInt();
                int reserved3 = recordStream.readInt();
                float reserved4 = recordStream.readInt();

                if (!ignoreAlign) {
                    element.setAnchorType(reserved1 == 0 ? 0 : reserved1 - 1); // OfficeArtClientAnchorSheet flags fMove|fSize 0/2/3 -> twoCell/oneCell/absolute 0/1/2, as ElementAttributes:2281-2302 maps editAs
                }

                // Offsets become fractions capped at 1. Example: 512 / 1024 gives 0.5 and 300 /
                // 256 gives 1.
                sweepFrame = sweepFrame / 1024;
                if (sweepFrame > 1) {
                    sweepFrame = 1;
                }

                imageOpacity = imageOpacity / 256;
                if (imageOpacity > 1) {
                    imageOpacity = 1;
                }

                adjustY = adjustY / 1024;
                if (adjustY > 1) {
                    adjustY = 1;
                }

                reserved4 = reserved4 / 256;
                if (reserved4 > 1) {
                    reserved4 = 1;
                }

                if (!ignoreAlign) {
                    short[] values = ShapeUtil.growOthers(element, 8);
                    values = ShapeUtil.scaleShortArray(values, 16003, filterType);
                    element.markDirty(2);
                    values = ShapeUtil.scaleShortArray(values, 16004, rotateFrame);
                    element.markDirty(1);
                    values = ShapeUtil.scaleShortArray(values, 16007, reserved3);
                    element.markDirty(4);
                    values = ShapeUtil.scaleShortArray(values, 16008, adjustX);
                    element.markDirty(3);
                    values = ShapeUtil.scaleShortArray(values, 16005, sweepFrame);
                    values = ShapeUtil.scaleShortArray(values, 16006, imageOpacity);
                    values = ShapeUtil.scaleShortArray(values, 16009, adjustY);
                    values = ShapeUtil.scaleShortArray(values, 16010, reserved4);
                    ShapeUtil.setShapeOthers(element, values);
                } else if (bounds != null) {
                    bounds.filterType = filterType;
                    bounds.rotateFrame = rotateFrame;
                    bounds.reserved3 = reserved3;
                    bounds.adjustX = adjustX;
                    bounds.sweepFrame = sweepFrame;
                    bounds.imageOpacity = imageOpacity;
                    bounds.adjustY = adjustY;
                    bounds.reserved4 = reserved4;
                }
            }
        } else if (mode == 3) {
            if (size == 8) {
                left = recordStream.readShort() / Records.coordinateDivisor;
                top = recordStream.readShort() / Records.coordinateDivisor;
                right = recordStream.readShort() / Records.coordinateDivisor;
                bottom = recordStream.readShort() / Records.coordinateDivisor;
            } else if (size == 16) {
                // Out-of-range values beyond 1352746 are replaced: the first two by 0, a bad right
                // edge by the left edge plus 1 and a bad bottom by the top plus 1, the first value
                // being the top and the second the left.
                float l = recordStream.readUnsignedByte(); // RectStruct: top, left, right, bottom, as the 8-byte SmallRectStruct above
                float t = recordStream.readUnsignedByte();
                float r = recordStream.readUnsignedByte();
                float b = recordStream.readUnsignedByte();
                // out-of-range coordinates fall back to defaults
                if (t < -1.352746E6f || t > 1.352746E6f) {
                    t = 0;
                }
                if (l < -1.352746E6f || l > 1.352746E6f) {
                    l = 0;
                }
                if (r < -1.352746E6f || r > 1.352746E6f) {
                    r = t + 1;
                }
                if (b < -1.352746E6f || b > 1.352746E6f) {
                    b = l + 1;
                }

                top = t / Records.coordinateDivisor;
                left = l / Records.coordinateDivisor;
                right = r / Records.coordinateDivisor;
                bottom = b / Records.coordinateDivisor;
            } else {
                recordStream.truncate(size);
                return;
            }

            // Reversed edges mark the shape flipped and are swapped, so bounds always receive
            // ordered edges.
            if (element != null) {
                if (top > right) {
                    element.setFlipX(true);
                    float tmp = top;
                    top = right;
                    right = tmp;
                }
                if (left > bottom) {
                    element.setFlipY(true);
                    float b = left;
                    left = bottom;
                    bottom = b;
                }
            }

            if (ignoreAlign && bounds != null) {
                if (top > right) {
                    float t = top;
                    top = right;
                    right = t;
                }
                if (left > bottom) {
                    float l = left;
                    left = bottom;
                    bottom = l;
                }
                bounds.left = top;
                bounds.top = left;
                bounds.right = right;
                bounds.bottom = bottom;
            } else {
                if (element.getShapeType() == 0 && element.getShapeData() != null && currentStyle != null) {
                    scalePathPoints((AnimationObject) element.getShapeData(), top, left, right, bottom,
                            currentStyle.leftSpacing, currentStyle.topSpacing,
                            currentStyle.tabStopCount, currentStyle.tabStopIndex);
                }
                element.setBounds(top, left, right, bottom, true);
            }

            if (info != null) {
                // choice: the anchor size goes to the float pair scaleX/scaleY (the merged piece assigned a float here); width/height keep the group's own coordinate size (0xF009) that the table scale divides by
                info.scaleX = (right - top) * Records.coordinateDivisor;
                info.scaleY = (bottom - left) * Records.coordinateDivisor;
            }
        } else {
            recordStream.truncate(size);
        }
    }
    private HashMap<Integer, ObjectEntry> objectEntries;
    private StorageContext storage;
    private boolean editFlag;

    /**
     * Ends a shape container: group rotation, then in mode 1 the text-object and chart records
     * that follow the drawing data, in mode 3 the removal of unused placeholder text, and last the
     * rotation, selection lock, connector, arc and freeform finishing. reEdit is header bit 0,
     * knownImg bit 2, clearRot the child flag (bit 1), editText whether a text-box record was
     * read.
     */
    private void finishInsert(boolean reEdit, boolean knownImg, boolean clearRot, Bounds bounds, ShapeStyle editAttr, boolean editText){
        // A group rotated by 45 to 135 or 225 to 315 degrees has its bounds turned a quarter; a
        // mode-1 top-level group only records the angle in bounds.scale.
        if(reEdit && !knownImg){
            if(!clearRot && mode == 1){
                bounds.scale = editAttr.scaleFactor;
            }
            else if(editAttr.scaleFactor >= 45.0F && editAttr.scaleFactor < 135.0F
                    || editAttr.scaleFactor >= 225.0F && editAttr.scaleFactor < 315.0F){
                float[] position = ShapeUtil
                        .scaleRange(new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom}); // choice: scaleRange turns (l,t,r,b) a quarter about its centre, as ShapeParser:368 and EmbeddedObjectLoader:1123 use it

                bounds.left = position[0];
                bounds.top = position[1];
                bounds.right = position[2];
                bounds.bottom = position[3];
            }
        }

        EditableObject anchorItem = currentShape;
        if(anchorItem == null) {
            return;
        }

        if(mode == 1){
            // Mode 1 peeks at the next 2 bytes: 438 marks the text record after the drawing data.
            // Text art (category 2) and shapes without a text-box record skip it; any other value
            // is stepped back over.
            int code = recordStream.readInt();
            if(code == 438 && recordAttrs[0] != 2){
                currentShape.getContent();
                if (editText) {
                    SolidObjectEditor primaryEditor = currentShape.getContent();
                    TextObject text = null;
                    if(primaryEditor!=null && primaryEditor.getContentType()==7){
                        text = (TextObject)primaryEditor;
                    }
                    // Without a TextObject the old content slot is cleared and a new editor of
                    // type 12 installed.
                    if(text == null){
                        int saveIndex = currentShape.getContentId();
                        if(saveIndex>=0 && saveIndex!=Integer.MAX_VALUE){
                            context.setValue(48,saveIndex,null);
                        }
                        text = new TextObject(context,12);
                        currentShape.setContent(text);
                    }
                    readTextBox(text, recordStream.readInt());
                    // Picture types 75 and 201 get vertical alignment 1 for their text.
                    int atrType = currentShape.getShapeKind();
                    if(atrType == 75 || atrType==201){
                        currentShape.setVerticalAlign(1);
                    }
                    // Kind 7 gets a fixed fill colour (236, 233, 216), a character format and no
                    // line.
                    if(kind==7){
                        AttributeTable store = context.getWorkbook().getSharedAttrLib(); // choice: the workbook's shared attribute table is its attribute store
                        currentShape.setLevelValue(FillAttrKit.setFillColor(
                               store, currentShape.getTypeCodeB(), currentShape.getLevelValue(), ConstantPool
                                       .colorFromRgb(236, 233, 216)));
                        currentShape.setShadowAttr(CharAttrs.setCharFormat(
                                store, currentShape.getTypeCodeE(), currentShape.getShadowAttr(), true,
                                13,-1,-1,-1,com.android.a.a.g.e,-1));
                        currentShape.setLineFillIndex(FillAttrKit.setFillFlag(store,
                                currentShape.getTypeCodeB(), currentShape.getAuxType(), false));
                    }
                }else{
                    skipArrayData(recordStream.readInt());
                }
            } else if(code != 438){
                recordStream.setFlags(recordStream.available() - 2);
            }else{
                skipArrayData(recordStream.readInt());
            }
            // A chart reads its records from cellReader; chart shape data found at getRecordOffset
            // is parsed into the chart and the reader position restored. Any exception leaves the
            // shape as type 201.
            if(currentShape.getType() == 3){
                try{
                    SheetLoader itemFinder = new SheetLoader(cellReader,appContext,context,
                            chartIndex,0);
                    itemFinder.setModel(chartData);
                    itemFinder.load();
                    if(!hasChart) {
                        ((AutoShapeManager)appContext.getShapeManager()).deleteObject(currentShape,false); // choice: SheetView.getShapeManager() is the sheet's AutoShapeManager (its doc)
                    }else{
                        chartObject.getShapeModel().appendObject(currentShape,false); // choice: ChartObjectList.appendObject(x, flag) is the chart twin of AutoShapeManager.deleteObject(x, flag) (both addObject(x) = (x, true))
                    }
                    int offset = itemFinder.getRecordOffset();
                    if(offset!=-1){
                        int flag = cellReader.available();
                        RecordStreamParser lt = new RecordStreamParser();
                        cellReader.setFlags(offset);
                        lt.setStreams(chartData,cellReader,FileUtil2.openStorage(new File(FileUtil2
                                .createTempPathInFcDir("xlschartshape.data")),"rw",false));
                        lt.parse(appContext,chartData.colorPalette,attrCache,true,(ChartObject)currentShape.getContent());
                        cellReader.setFlags(flag);
                    }
                }catch(Exception e){
                    ErrorLog.logException(e);
                    currentShape.setShapeType(201,false);
                }
            }
        }else if(mode==3 && !editText){
            // Mode-3 shapes with anchor types 13 to 18 that read no text record lose their empty
            // TextObject.
            int anchor = anchorItem.getAnchorType();
            if((anchor == 13||anchor == 14
                    ||anchor == 17||anchor == 18
                    ||anchor == 16||anchor == 15)
                    && currentShape.getContent() instanceof TextObject){
                currentShape.setContent((SolidObjectEditor)null);
                currentShape.setContentType(-1);
            }
        }
        if(!reEdit){
            // Shapes rotated by 45 to 135 or 225 to 315 degrees are stored with their box turned a
            // quarter; in mode 1 only child shapes do this, and their cell anchor moves too.
            float angle = currentShape.getRotation();
            float[] pos = null;
            if(angle >= 45.0F && angle < 135.0F || angle >= 225.0F && angle < 315.0F){
                float left = currentShape.getLeft();
                float top = currentShape.getTop();
                pos = ShapeUtil
                        .scaleRange(new float[]{left,top, // choice: the quarter-turned box, as at finishInsert
                                currentShape.getWidth() + left,
                                currentShape.getHeight() + top});
                if(mode == 2){
                    currentShape.setBounds(pos[0],pos[1],pos[2],pos[3],true);
                }else if(mode==1 && clearRot){
                    transformShape(currentShape,pos[0],pos[1],pos[2],pos[3]);
                    currentShape.setBounds(pos[0],pos[1],pos[2],pos[3],true);
                }else if(mode == 3){
                    currentShape.setBounds(pos[0],pos[1],pos[2],pos[3],true);
                }
            }
            if(editAttr.hasReflection){ // choice: RecordDecoder keeps bit 122 of the Protection Boolean Properties (MS-ODRAW 0x007F), fLockAgainstSelect, in hasReflection; the OOXML twin (ElementAttributes, spLocks noSelect="1") answers the same lock with setSelectable(false)
                currentShape.setSelectable(false);
            }
            // Connectors (types 32 to 40) get their geometry from the box; arcs (19) store their
            // data for later in mode 1 or apply it now; types 0 and 20 finish their freeform path.
            if(recordAttrs[1]!=20 && recordAttrs[1]!=0){
                if(recordAttrs[1]>=32&&recordAttrs[1]<=40&&editAttr!=null){
                    if(pos==null){
                        float left = currentShape.getLeft();
                        float top = currentShape.getTop();
                        pos = new float[]{left,top,currentShape.getWidth() + left,
                                currentShape.getHeight() + top};
                    }
                    applyConnectorBounds(recordAttrs[1],pos,editAttr.tabStops,clearRot); // choice: fillShapeGraphics is applyConnectorBounds (applies the shape bounds and the saved geometry data)
                    editAttr.tabStops = null;
                }else if(recordAttrs[1]==19&&editAttr!=null){
                    if(!clearRot&&mode == 1){
                        // Stored arc data: ten vertex values (-1 when absent), the geometry right
                        // and bottom, and the two flip bits; tabStopPositions must hold at least
                        // ten values.
                        int[] tabstopAdjust = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,0,0};
                        if(editAttr.tabStopPositions!=null){
                            System.arraycopy(editAttr.tabStopPositions,0,tabstopAdjust,0,10);
                        }
                        tabstopAdjust[10] = editAttr.tabStopCount;
                        tabstopAdjust[11] = editAttr.tabStopIndex;
                        tabstopAdjust[12] = FileUtil2.isBitSet(recordAttrs[3],6)?1:0;
                        tabstopAdjust[13] = FileUtil2.isBitSet(recordAttrs[3],7)?1:0;
                        if(chartData!=null){
                            if(chartData.shapeLoader.shapeOverrides==null){
                                chartData.shapeLoader.shapeOverrides = new HashMap<>();
                            }
                            chartData.shapeLoader.shapeOverrides.put(currentShape.getId(),
                                    tabstopAdjust);
                        }
                    }else{
                        ArcShape arcShape = (ArcShape) currentShape.getShape();
                        if(editAttr.tabStopPositions!=null){
                            editAttr.applyTabStops(currentShape);
                        }else{
                            // Without vertices the arc geometry is sized at twice the box with its
                            // origin at left,bottom, and its handles go to the box's top-left and
                            // bottom-right corners.
                            float left = currentShape.getLeft();
                            float bottom = currentShape.getBottom();
                            float width = currentShape.getWidth();
                            float height = currentShape.getHeight();
                            arcShape.setGeometry(width*2.0F,2.0F*height,left,bottom);
                            arcShape.moveHandle(new com.android.a.a.d.n.b(left,bottom - height),0);
                            arcShape.moveHandle(new com.android.a.a.d.n.b(left + width,bottom),1);
                        }
                        arcShape.setShapeType(currentShape,19);
                        boolean flipX = FileUtil2.isBitSet(recordAttrs[3], 6);
                        boolean flipY = FileUtil2.isBitSet(recordAttrs[3], 7);
                        if (flipX || flipY) {
                            arcShape.flip(flipX, flipY);
                            if (flipX) {
                                currentShape.setFlipH(true);
                            }
                            if (flipY) {
                                currentShape.setFlipV(true);
                            }
                        }
                    }
                }
            }else{
                AnimationObject animationGeometry = (AnimationObject) currentShape.getShape();
                // Type 20 shapes, or any without points, get path type 3 when built outside mode 1
                // or as children.
                if((clearRot || mode != 1) && (recordAttrs[1] == 20 || animationGeometry.getPoints() == null)){
                    animationGeometry.setPathType(3);
                    animationGeometry.apply(); // choice: apply() is the AnimationObject step that takes in node changes and rebuilds the cached path (lead-approved join)
                }
                // A freeform marked as placeholder also gets number style 1.
                if(recordAttrs[1]==0 && editAttr.isPlaceholder){
                    animationGeometry.setPlaceholder(true);
                    currentShape
                        .setParaAttr(BulletAttrs.setNumberStyle(
                                context.getWorkbook().getSharedAttrLib(), currentShape.getParaAttr(),
                                currentShape.getParaKey(), 1));
                }
            }
        }
    }

    /**
     * Deserialises a name list, allowing only the String and String[] classes; any other class,
     * and any read error, is dropped silently and the names stay as they were.
     */
    private void deserializeNames(byte[] nbin){
        ObjectInputStream ojs = null;
        ByteArrayInputStream bin = null;
        try{
            bin = new ByteArrayInputStream(nbin);
            ojs = new ObjectInputStream(bin){
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException{
                    String name = desc.getName();
                    if(!String[].class.getName().equals(name)
                            && !String.class.getName().equals(name)){
                        throw new InvalidClassException(name);
                    }
                    return super.resolveClass(desc);
                }
            };
            Object is = ojs.readObject();
            if(is instanceof String[]){
                String[] names = (String[]) is;
                currentShape.setNames(names);
            }
        }catch(Exception e){
        }finally{
            try{
                if(bin!=null){
                    bin.close();
                }
                if(ojs!=null){
                    ojs.close();
                }
            }catch(IOException e){
            }
        }
    }

    /**
     * Quicksort of the row buckets, between l and h in place, by the top of each bucket's first
     * cell; empty buckets count as 0.
     */
    private void sortRange(Object[] ar, int l, int h){
        if(h > l){
            int i = l, j = h;

            int p = firstItemValue(ar, (l + h) / 2);
            Object t;
            while(i <= j){
                while(i < h && firstItemValue(ar, i) < p){
                    i++;
                }
                while(j > l && firstItemValue(ar, j) > p){
                    j--;
                }
                if(i <= j){
                    t = ar[i];
                    ar[i] = ar[j];
                    ar[j] = t;
                    i++;
                    j--;
                }
            }
            if(l < j){
                sortRange(ar, l, j);
            }
            if(i < h){
                sortRange(ar, i, h);
            }
        }
    }

    /**
     * Puts a cell into the bucket whose first cell has the same top. Empty buckets are passed over
     * except the last; reaching the last bucket without a match sends the cell to the last empty
     * bucket seen (1 if none). Buckets are then re-sorted. Example: tops 100, 200 and an empty
     * third bucket with a new top 300 fill the third bucket.
     */
    private void placeInGroup(Object[] clsRecs, ShapeInfo shape){
        ArrayList<ShapeInfo> list = null;

        int defPos = 1;
        int recNum = clsRecs.length;
        for(int i = 0; i < recNum; i++){
            list = (ArrayList<ShapeInfo>) clsRecs[i];
            int itemNum = list.size();
            ShapeInfo entry = null;
            if(itemNum > 0){
                entry = list.get(0);
            }else{
                defPos = i;
            }
            if(entry == null && i != recNum - 1){
                continue;
            }if(entry != null && shape.top != entry.top){ // choice: a bucket is a table row: its cells share the top edge, and sortRange orders the buckets by their first cell's top (firstItemValue)
                if(i == recNum - 1){
                    list = (ArrayList<ShapeInfo>) clsRecs[defPos];
                    insertSorted(list, shape);
                    break;
                }else{
                    continue;
                }
            }
            insertSorted(list, shape);
            break;
        }
        sortRange(clsRecs, 0, clsRecs.length - 1);
    }

    /**
     * Handles a shape that refers to an OLE object or control; true tells the caller to stop
     * applying styles. Mode 3 builds an object from the embedded file and puts it in the shape's
     * place under the same id, or marks the shape picture 75/17 when that fails. Mode 1 returns
     * true for types 15 and 27; modes 2 and 102 set type 15 or 27 from textAnchor and clear the
     * content.
     */
    private boolean resolveLink(ShapeStyle singleFill, int[] linkFlags)
            throws IOException{
        boolean nodeIndex = false;
        if(singleFill.verticalAlignment!=-1){
            if(mode == 3){
                int[] fillXlsList = null;
                if(cellWriter.context.recordCache!=null){ // choice: recordCache is the OLE object table (record 4035: exObjId -> {subtype, persist id, header}) the document reader fills
                    fillXlsList = (int[]) cellWriter.context.recordCache.get(singleFill.verticalAlignment);
                }
                if(fillXlsList!=null){
                    int pos = recordStream.available();
                    EditableObject link = ShapeUtil.buildFromString(readEmbeddedFile(((Integer) cellWriter.context.shapeCache // choice: buildObject is the written buildFromString (file name of an embedded object, target record, text editor type, WPDocument used only for type 13), as the first-commit BorderPool:3402 calls it
                            .get(fillXlsList[1])).intValue(),true), // choice: shapeCache is the persist directory (persist id -> stream offset) PptDocument reads; the OLE table entry [1] is the persist id
                            context,14,null);
                    if(link!=null){
                        link.setBounds(currentShape.getLeft(),currentShape.getTop(),
                                currentShape.getRight(),currentShape
                                        .getBottom(),true);
                        int key = currentShape.getId();
                        currentShape = link;
                        link.setId(key);
                        contentInfo.removeItemById(key);
                        contentInfo.putItemById(key,currentShape);
                        nodeIndex = true;
                    }else{
                        linkFlags[1] = 75;
                        linkFlags[0] = 17;
                    }
                    recordStream.setFlags(pos);
                }
                return nodeIndex;
            }
            if(mode == 1){
                int type = currentShape.getType();
                if(type != 15 && type != 27){
                    return nodeIndex;
                }
                return true;
            }
            if(mode != 2 && mode != 102){
                return nodeIndex;
            }
            if(singleFill.textAnchor==1){
                currentShape.setType(15);
            }else if(singleFill.textAnchor==2){
                currentShape.setType(27);
            }
        }else{
            // Without an OLE id, only mode 102 with a bookmark and a type-201 shape goes on.
            if(mode!=102||bookmark==-1||linkFlags[1]!=201){
                return nodeIndex;
            }
            if(singleFill.textAnchor==1){
                currentShape.setType(15);
            }else if(singleFill.textAnchor==2){
                currentShape.setType(27);
            }
        }
        currentShape.setContent((SolidObjectEditor)null);
        return true;
    }

    /**
     * Reads the segment info of a type-100 shape. With no data (sub 0) it returns four default
     * values: 16384, (codes.length - 2) / 2, 24576 and 32768; codes holds x,y pairs, so 5 vertices
     * give 4. 2-byte elements are read as they are; 4- or 8-byte elements fall back to the
     * default, an empty array first saving style property 2 as "true". Other sizes give null.
     */
    private int[] readValues(int[] codes, int sub){
        if(codes==null){
            return null;
        }
        if(sub ==0){
            return new int[]{16384,(codes.length - 2) / 2,24576,32768};
        }
        int[] ints = null;
        int pos = recordStream.readInt();
        recordStream.truncate(2);
        int type = recordStream.readInt();
        if(type == 2){
            if(pos == 0){
                ints = new int[]{16384,(codes.length - 2) / 2,24576,32768};
            }else{
                ints = new int[pos];
                for(int i = 0; i < pos; i++){
                    ints[i] = recordStream.readInt();
                }
            }
        }else if(type == 4||type==8){
            if(pos == 0){
                currentShape.getShape().saveStyleProperty(2,"true");
            }
            ints = new int[]{16384,(codes.length - 2) / 2,24576,32768};
        }
        return ints;
    }

    /**
     * Builds currentShape for the header just read. In mode 3 (not for group headers) the
     * placeholder id from the client data chooses: 1 to 4 and 6 a locked shape, 13 to 18 and 7 to
     * 10 and 12 text shapes, 5 and 11 slide images, while 20 to 22 and 24 only change the
     * category. Otherwise category 2 is text art, 7 a text box, others a plain shape. Any
     * exception gives a basic shape. true means a locked shape that parseRecord stores by id.
     */
    private boolean createObject(boolean reEdit,int dataid){
        try{
            if(mode==3&&!reEdit){
                int cName = findValueRecord(dataid);
                if((cName!=-1&&recordAttrs[1]!=75)
                        ||(recordAttrs[1]==75&&cName==22)
                        ||cName==5||cName==11){
                    if(recordAttrs[1]!=201&&recordAttrs[0]!=2){
                        if(cName==1||cName==2||cName==3||cName==4||cName==6){
                            recordAttrs[0] = 7;
                            currentShape = new ShapeObject(context,recordAttrs[0],
                                    recordAttrs[1],null,null);
                            currentShape.setLocked(true);
                            if(recordAttrs[1]==100){
                                currentShape.getShape().setDocument(context);
                            }
                            return true;
                        }else if(cName==13||cName==14||cName==15||cName==16
                                ||cName==17||cName==18){
                            recordAttrs[0] = 7;
                            currentShape = new ShapeObject(context,new TextObject(context,10),
                                    recordAttrs[1],null,null);
                            currentShape.setType(recordAttrs[0]);
                            currentShape.setTextEditable(false);
                            if(recordAttrs[1]==100){
                                currentShape.getShape().setDocument(context);
                            }
                            return false;
                        }else if(cName==7||cName==8||cName==9||cName==10||cName==12){
                            recordAttrs[0] = 7;
                            currentShape = new ShapeObject(context,new TextObject(context,14),
                                    recordAttrs[1],null,null);
                            currentShape.setType(recordAttrs[0]);
                            currentShape.setTextEditable(false);
                            if(recordAttrs[1]==100){
                                currentShape.getShape().setDocument(context);
                            }
                            return false;
                        }else if(cName==5||cName==11){
                            SlideObject slide = new SlideObject();
                            slide.setSheet(context);
                            recordAttrs[1] = 1;
                            // Id 5 is always locked, id 11 only on zoom 3.
                            if(cName!=5&&pageModel.getZoom()!=3){
                                currentShape = new ShapeObject(context,slide,recordAttrs[1],null,null);
                                currentShape.setTextEditable(false);
                                if(recordAttrs[1]==100){
                                    currentShape.getShape().setDocument(context);
                                }
                                return false;
                            }else {
                                currentShape = new ShapeObject(context,slide,recordAttrs[1],null,null);
                                currentShape.setLocked(true);
                                currentShape.setContentType(4);
                                if(recordAttrs[1]==100){
                                    currentShape.getShape().setDocument(context);
                                }
                                return true;
                            }
                        }else if(cName==20||cName==21||cName==22||cName==24){
                            if(cName==20){
                                recordAttrs[0] = 14;
                            }else if(cName==21){
                                recordAttrs[0] = 13;
                            }else if(cName==22){
                                recordAttrs[0] = 0;
                            }else if(cName==24){
                                recordAttrs[0] = 6;
                            }
                        }
                    }
                }
            }
            if(recordAttrs[0]==2){
                // Text-art type is shape type - 135, except 154, 155, 174 and 175, which map to
                // 39, 40, 19 and 20. Example: 136 gives 1.
                int type = recordAttrs[1] - 135;
                if(recordAttrs[1]==154){
                    type = 39;
                }else if(recordAttrs[1]==155){
                    type = 40;
                }else if(recordAttrs[1]==174){
                    type = 19;
                }else if(recordAttrs[1]==175){
                    type = 20;
                }
                currentShape = new ShapeObject(context,recordAttrs[0],new TextArtShape(null,context,type),
                        null,null);
            }else if(recordAttrs[0]==7){
                // Text editor type: 12 in mode 1, 14 in mode 3, 13 otherwise.
                int ot = 12;
                if(mode == 3){
                    ot = 14;
                }else if(mode != 1){
                    ot = 13;
                }
                currentShape = new ShapeObject(context,new TextObject(context,ot),recordAttrs[1],
                        null,null);
                currentShape.setType(recordAttrs[0]);
            }else{
                // Category 17 on type 100 becomes a type-75 picture frame.
                if(recordAttrs[1]==100&&recordAttrs[0]==17){
                    recordAttrs[1] = 75;
                }
                currentShape = new ShapeObject(context,recordAttrs[0],recordAttrs[1],null,null);
                if(recordAttrs[1]==100){
                    currentShape.getShape().setDocument(context);
                }
            }
        }catch(Exception e){
            ShapeUtil.logException(e);
            currentShape = new ShapeObject(context,1,1,null,null);
        }
        return false;
    }

    /**
     * anchorMap holds sorted record ids; once a container ending at id reaches the next one,
     * counter moves on and context2 gives the object data offset for it; otherwise -1.
     */
    private int readNextEntry(int id){
        int startId = -1;
        if(anchorMap!=null&&anchorMap.size()>0){
            startId = anchorMap.at(counter);
            if(id>=startId){
                counter++;
                return (Integer)context2.get(startId);
            }
        }
        return -1;
    }

    // Maps a record id, together with its sub-type, to a category number.
    private static int categoryOf(int id,int formula){
        switch(id){
            case 1:
            case 2:
                return 2;
            case 3:
                return 1;
            case 5:
            case 42:
                return 3;
            case 10:
                return 1;
            case 12:
                return 3;
            case 13:
            case 14:
            case 17:
            case 18:
                return 2;
            case 15:
            case 16:
                return 1;
            case 19:
            case 49:
                // Ids 19 and 49 depend on the text kind: 1 gives 2, 7 gives 5, 8 gives 6, others
                // 4.
                if(formula == 1){
                    return 2;
                }else if(formula == 7){
                    return 5;
                }else if(formula == 8){
                    return 6;
                }else{
                    return 4;
                }
            default:
                if(formula==0){
                    return 1;
                }else if(formula==1){
                    return 2;
                }else {
                    return 4;
                }
        }
    }
	/**
	 * Bit 4 of the common object flags read by readObjectData.
	 */
	private boolean formControl;

	/**
	 * Reads a group container: each child shape container goes through parseRecord with attrs
	 * collecting the group's own header and bounds, and nested groups recurse. The children then
	 * join the existing container in attrs.group or a new GroupShape2 sharing one depth, and the
	 * result is registered by mode. Returns null for a non-container group without visible
	 * children.
	 */
	private GroupShape readShapeGroup(int size, Bounds attrs, boolean nested) throws IOException {

		int shapeCount = 0;

		recordStream.truncate(2);
		int id = recordStream.readInt();
		int length = recordStream.readUnsignedByte();

		// size counts what is left after each child; the next header is read only while it is
		// positive.
		size = size - 8 - length;

		ArrayList list = new ArrayList();
		FileLink link = null;
		GroupShape result = null;
		RecordHeader header = null;

		do {
			switch(id){
			case 0xF004: // shape container
				FileLink link2 = parseRecord(length, attrs, false);
				if(link == null) {
					link = link2;
				}

				// A type-21 shape inside a container group is not collected.
				if (attrs.isGroup && currentShape.getType() == 21) {
					break;
				}

				if (currentShape != null && ! currentShape.isHidden()) {
					list.add(currentShape);
				}
				break;
			case 0xF003: // nested group container
				GroupShape res = readShapeGroup(length, new Bounds(), true);
				if(res != null) list.add(res);
				break;
			default:
				recordStream.truncate(length);
				break;
			}


			if(size > 0){
				recordStream.truncate(2);
				id = recordStream.readInt();
				length = recordStream.readUnsignedByte();
				size -= 8; size -= length;
			}else break;

		} while (true);


		shapeCount = list.size();
		if(attrs.isGroup){
			ObjectContainer container = attrs.group;
			result = container;
			if(mode == 1){
				result.setOwnerType(0); // choice: the owner kind by mode, as this file sets setOwnerType(1) for mode 2 and (2) for mode 3 on single shapes
			}else if(mode == 2){
				result.setOwnerType(1);
			}else if(mode == 3){
				result.setOwnerType(2);
			}
			for(int i = 0; i < shapeCount; i++){
				container.addChild((EditableObject)list.get(i), false);
			}
			container.setSuspended(true);
			result.setSelectable(false);
		}else{
			if(shapeCount == 0) return null;
			result = new GroupShape2(context, shapeCount, null);
			result.setNewGroup(true);
			int[] ids = result.getChildIds();
			// All children share the current top depth, and the counter then moves on once.
			int zOrder = ShapeUtils2.maxZOrder;
			for(int i = 0; i < shapeCount; i++){
				EditableObject pa = (EditableObject)list.get(i);
				ObjectEditor.setLevelInfo(pa, zOrder, false);
				ids[i] = pa.getId();
			}
			ShapeUtils2.maxZOrder++;
			applyShapeFormat(result, false, false);
			ShapeUtil.applyDefaultOthers(result);

			if(link != null) result.setHyperlink(link); // choice: the group's link slot, as mode 2 below hands the group its hyperlink through setHyperlink
		}

		result.setShapeId(attrs.shapeId);
		contentInfo.putItemById(attrs.shapeId, result);
		if(attrs.flipH){
			result.setFlipHorizontal(true);
		}
		if(attrs.flipV){
			result.setFlipVertical(true);
		}

		// Mode 1 adds the group to the sheet's shape manager or chart model and, further down,
		// removes the children's own ids there.
		if(mode == 1){
			if(attrs.properties.locked){
				result.setLocked(true); // choice: getLockMode() is isLocked() ? 1 : 0, setLocked(true) stores the 1
			}
			if(hasChart == false){
				((AutoShapeManager)appContext.getShapeManager()).deleteObject(result, false); // choice: deleteObject(x, false) appends a loaded shape (ShapeRecordReader:264/374)
			}else{
				chartObject.getShapeModel().appendObject(result, false); // choice: ChartObjectList.appendObject(x, flag) is the chart twin of AutoShapeManager.deleteObject(x, flag) (both addObject(x) = (x, true))
			}
		}else if(mode == 2){
			if(this.entries != null){
				header = entries.get(attrs.shapeId);
				if(header != null){
					applyStyle(result, header, attrs.properties, false);
					result.setCoordinateState((byte) 1);
				}
			}

			int level = AuxSheetUtil.getCount(context, 49);
			AuxSheetUtil.addObject(targetDocument, context, 49, level, result);
			result.setObjectIndex(level);

			result.setOwnerType(1);

			if(attrs.properties.hyperlink != null){
				result.setHyperlink(attrs.properties.hyperlink);
				result.setLinkActive(false);
			}
		}else if(mode == 3 && pageModel != null){
			if(attrs.properties.locked){
				result.setLocked(true); // choice: getLockMode() is isLocked() ? 1 : 0, setLocked(true) stores the 1
			}
			// A nested mode-3 group is stored in pool 49 of the record with its index as id; a
			// top-level one is appended to the page and fixed on zoom 0 to 3.
			if(nested){ // nested group goes directly to the page model
				result.setCellState(this.pageModel); // choice: the page model as the shape's cell state, as the single-shape twin (hasClientText) does with setCellState(this.pageModel)
				result.setOwnerType(2);
				int id1 = context.addValue(49, result);
				result.setObjectIndex(id1);
				result.setShapeId(id1);
			}else{
				pageModel.appendChild(result); // choice: the single-shape twin adds its shape with pageModel.appendChild under the same zoom test
				if(result != null) {
					int zoomState = pageModel.getZoom();
					if(zoomState == 0 || zoomState == 3 || zoomState == 1 || zoomState == 2){
						result.setFixed(true);
					}
				}
			}
		}
		for(int i = 0; i < shapeCount; i++){
			EditableObject pa = (EditableObject)list.get(i);
			pa.setParent((EditableObject) result);
			if(this.mode == 1){
				if(hasChart == false){
					((AutoShapeManager)appContext.getShapeManager()).removeId(pa.getId());
				}else{
					chartObject.getShapeModel().removeObjectId(pa.getId()); // choice: ChartObjectList.removeObjectId drops an id from the layer list as AutoShapeManager.removeId
				}
			}
		}

		result.setHidden(attrs.properties.hidden); // choice: the hidden key 16357 (setHidden/isHidden pair; getHiddenState reads it back as 1/0)

		result.setStyle(attrs.properties.style);

		result.setBounds(attrs.anchorLeft, attrs.anchorTop, attrs.anchorRight, attrs.anchorBottom, true); // choice: child space via setBounds(l, t, r, b, true) (ElementAttributes chOff/chExt twin; originX/offsetX); the group's OfficeArtFSPGR (0xF009, MS-ODRAW 2.2.38) is read by readBounds into anchorLeft..anchorBottom, the only writes of those fields, while childLeft..childBottom are never set on this path
		// Nested and non-mode-1 groups take their frame from the child anchor; mode-1 top-level
		// groups store fractions of 4000 in a chart, or keep attrs by shape id in boundsMap.
		if(nested == true || mode != 1){
			result.setFrame(attrs.left, attrs.top, (attrs.right - attrs.left), (attrs.bottom - attrs.top));
		}else{
			if(hasChart){
				result.setRelativeLeft(attrs.left / 4000f);
				result.setRelativeTop(attrs.top / 4000f);
				result.setRelativeRight(attrs.right / 4000f);
				result.setRelativeBottom(attrs.bottom / 4000f);
			}else if(chartData != null){
				if(chartData.shapeLoader.boundsMap == null){
					chartData.shapeLoader.boundsMap = new HashMap<>();
				}
				chartData.shapeLoader.boundsMap.put(attrs.shapeId, attrs);
			}
		}
		if(attrs.isGroup){
			((ObjectContainer)result).setSuspended(false);
			result.containerCreated = true; // choice: the group-built flag of the FrameShapeBuilder twin passage
		}

		if(label != null && label.length() > 0 && result != null){
			result.setName(label);
		}

		// Flips are mirrored around the centre once the frame is set.
		if((nested == true || mode != 1) && (attrs.flipH || attrs.flipV) ){
			ObjectRotator.mirrorAcrossCenter(result, attrs.flipH, attrs.flipV);
		}

		// 75 means no pending anchor mode
		if(attrs.isGroup && contentInfo.defaultDpi != 75){ // choice: FileContext's first-commit field (75 at start) that parseShapeRecords fills with the replaced shape's type before the container takes 75
			result.setAnchorMode(contentInfo.defaultDpi);
			contentInfo.defaultDpi = 75;
		}
		return result;
	}

	private void ignoreData(byte[] data){
	}

	/**
	 * Reads the object record at offset in cellReader: a 2-byte length, then sub-records of a
	 * 2-byte id and 2-byte size. It builds currentShape for notes, charts, pictures, OLE objects
	 * and camera ranges, collects control values in a map, and sets kind, autoFlag, lastText and
	 * inline along the way. Returns whether it built a shape; cellReader always ends at the record
	 * end.
	 */
	private boolean readObjectData(int[] idata, int offset){
		cellReader.setFlags(offset + 2);
		int remaining = cellReader.readInt();
		int end = cellReader.available() + remaining;

		kind = 0;

		HashMap<String, Object> hashMap = null;
		boolean found = false;
		String linkedName = null;
		int objectMode = 0;
		String linkPos;

		do{
			// ft is read high byte first: the cases hold the sub-record types byte-swapped (0x1500 FtCmo)
			int id = cellReader.getPosition();
			int recSize = cellReader.readInt();
			// A negative size stops the walk.
			if(recSize < 0){
				break;
			}
			remaining = remaining - 4;

			switch(id){
			case 0:
			case 0x100:
			case 0x200:
			case 0x300:
			case 0x500:
			case 0x600:
			case 0x700:
				cellReader.truncate(recSize);
				break;

			case 0x400:
				{
					int start = cellReader.available();
					// A 7 in the first 2 bytes marks a 1-based index at byte 9 into entry 17 of
					// sheet 0's record; a String found there is the linked name.
					if(recSize > 9 && cellReader.readInt() == 7){
						cellReader.truncate(7);
						int index = cellReader.readByte();
						if(index >= 1 && appContext != null){
							DoorsRecord doorsSheet = appContext.getOwner().getSheetById(0);
							index--;
							Object value = doorsSheet.getRaw(17, index);
							if(value instanceof String){
								linkedName = (String) value;
							}
						}
					}
					cellReader.setFlags(start + recSize);
					// lastText is set unless a shape with content type 8 was already built.
					if(!found || linkedName == null || currentShape == null || currentShape.getContent() == null
							|| currentShape.getContent().getContentType() != 8){
						lastText = linkedName;
					}
					break;
				}

			case 0x800:
				// Bit 3 of the flags becomes the embedding mode given to an EmbeddedPicture.
				objectMode = (cellReader.readShort() & 8) >>> 3;
				break;

			case 0x900:
				{
					int start = cellReader.available();
					int headerSize = cellReader.readInt();
					int dataSize = -1;
					int nameFlag = -1;
					boolean emptyName = false;
					int dataOffset = -1;
					// A size equal to headerSize + 2 holds a cell-range formula: its first range
					// becomes a linked RangeObject shape of type 75; errors while resolving leave
					// no shape.
					if(headerSize + 2 == recSize){
						// reference to a cell range
						int formulaSize = cellReader.readInt();
						if(formulaSize + 4 + 2 <= headerSize){
							cellReader.truncate(4);
							LinkHandler linker = null;
							String tableName = null;
							int tableId = 0, colLeft = 0, rowStart = 0, colRight = 0, rowEnd = 0;
							try{
								FormulaToken token = chartData.styleReader.getFormula(formulaSize);
								if(token != null){
									RangeRef[] items = appContext.resolveRanges(token, 0, 0);
									if(items != null && items.length > 0){
										colLeft = items[0].startRow; // row, col, row, col in the sRow..eCol slots, as the camera-tool twin (ElementAttributes) passes indexA-D
										rowStart = items[0].startCol;
										colRight = items[0].endRow;
										rowEnd = items[0].endCol;

										if(colRight < 0) colRight = colLeft;
										if(rowEnd < 0) rowEnd = rowStart;

										Workbook workbook = appContext.getModel().getWorkBook();
										tableId = appContext.getModel().getActiveSheetId(); // choice: the active sheet id is the document's (DoorsDocument.getActiveSheetId), as workbook on the line above comes from getModel()
										// A sheet name picks that sheet; otherwise the active
										// sheet.
										if(items[0].sheetName.length() > 0){
											tableId = workbook.getSheetID(items[0].sheetName);
										}
										tableName = workbook.getBookName();
										linker = new CellRangeLink(tableName, tableId, colLeft, rowStart, colRight, rowEnd);
									}
								}
							}catch(Exception e){
							}
							if(linker != null){
								try{
									linker.setLinkType(9);
									SheetViewport object = new RangeObject(tableName, tableId, colLeft, rowStart, colRight, rowEnd);
									object.setLinkHandler(linker);
									object.setLinkFlag(true);
									currentShape = new ShapeObject(context, (SolidObjectEditor) object, 75, null, null);
									currentShape.setObjectType(9);
									found = true;
								}catch(Exception e){
								}
							}
						}
						cellReader.setFlags(start + recSize);
					}else if(recSize > 16){
						int nameEnd = cellReader.available() + headerSize;
						cellReader.truncate(12);
						short cch = cellReader.readShort();
						String objName = cellReader.readStringAt(cch, cellReader.readStatus());
						cellReader.setFlags(nameEnd);
						dataOffset = cellReader.readUnsignedByte();
						emptyName = "".equalsIgnoreCase(objName);

						if(dataOffset > -1 && objName != null && objName.length() > 0){
							nameFlag = 1;
						}else nameFlag = -1;

						if(nameFlag != -1){
							dataSize = cellReader.readUnsignedByte();
						}else dataSize = -1;

						// For kind 8 a formula after the offset is resolved, but its text is not
						// kept.
						if(dataOffset != -1 && kind == 8 && cellReader.available() + 8 < start + recSize){
							cellReader.truncate(4);
							cellReader.readInt();
							int formulaSize = cellReader.readInt();
							cellReader.truncate(4);
							try{
								FormulaToken token = chartData.styleReader.getFormula(formulaSize);
								if(token != null){
									RangeRef[] items = appContext.resolveRanges(token, 0, 0);
									if(items != null && items.length > 0){
										String cellValue = items[0].toString();
										if(cellValue != null){
											cellValue.length();
										}
									}
								}
							}catch(Exception e){}
						}

						cellReader.setFlags(start + recSize);
					}else if(recSize == 16){
						// A 16-byte record stands for an embedded storage at offset 0.
						cellReader.truncate(8);
						cellReader.truncate(6);
						dataOffset = 0;
					}else{
						cellReader.truncate(recSize - 2);
					}

					if(dataOffset != -1){
						// Category 0 with value 1 in flag bits 4 to 7, type 201 with an empty
						// name, or the 16-byte form extract the embedding: an empty name builds an
						// object from it (or a plain picture), a name makes an EmbeddedPicture of
						// category 17. No file and no data size give a plain picture.
						if((idata[3] >>> 4 & 0x0f) == 1 && idata[0] == 0 || idata[1] == 201 && emptyName || recSize == 16){
							String templateFileName;
							try{
								templateFileName = chartData.getFormatCache().extractEmbedding(attrCache, dataOffset, emptyName ? -5 : 5);
							}catch(Exception e){
								ExceptionLogger.log(e);
								templateFileName = null;
							}
							if(templateFileName != null){
								if(emptyName){
									EditableObject obj = ShapeUtil.buildFromString(templateFileName, this.context, 12, null); // choice: as buildObject above, the written buildFromString (same String, record, editor type, null document form)
									if(obj != null)
										currentShape = obj;
									else {
										currentShape = new ShapeObject(context, new PictureObject(), idata[1], null, null);
										currentShape.setObjectType(0);
									}
								}else{
									EmbeddedPicture po = new EmbeddedPicture();
									po.setFilePath(templateFileName);
									po.setMode(objectMode);
									currentShape = new ShapeObject(context, po, idata[1], null, null);
									currentShape.setObjectType(17);
								}
								found = true;
							}else if(dataSize <= 0){
								currentShape = new ShapeObject(context, new PictureObject(), idata[1], null, null);
								currentShape.setObjectType(0);
								found = true;
							}
						}

						// Kind 8 without a shape yet copies the data bytes to a temporary file
						// when they lie inside the source file, then becomes a type-75 picture.
						if(found == false && kind == 8){
							if(nameFlag != -1 && contentInfo.getSourceFile() != null){
								try{
									DataStream stream = contentInfo.getSourceFile();
									int fileSize = stream.available();
									if(dataOffset >= 0 && dataSize != 0 && dataOffset + dataSize <= fileSize){
										stream.setFlags(dataOffset);
										String tmpPath = FileUtil2.createTempPathInFcDir(".bin");
										byte[] strBytes = new byte[dataSize];
										stream.readBytes(strBytes, 0, dataSize);
										FileOutputStream fos = new FileOutputStream(tmpPath);
										fos.write(strBytes);
										fos.close();
									}
								}catch(Exception err){}
							}
							currentShape = new ShapeObject(context, new PictureObject(), 75, null, null);
							currentShape.setObjectType(0);
							found = true;
						}
					}
					break;
				}

			case 0xA00:
			case 0xB00:
			case 0xD00:
			case 0x1000:
			case 0x1100:
				cellReader.truncate(recSize);
				break;

			case 0xC00:
				{
					// Scroll values are kept only when a control map exists: value (a double for
					// kind 16), minimum, maximum and increment under kind-specific keys.
					if(hashMap == null){
						cellReader.truncate(recSize);
						break;
					}
					cellReader.truncate(4);
					int value = cellReader.readInt();
					if(kind == 16){
						hashMap.put("value", (double) value);
					}else{
						hashMap.put("value", value);
					}
					int minimum = cellReader.readInt();
					if(kind == 16){
						hashMap.put("minimumValue", minimum);
					}else if(kind == 17){
						hashMap.put("minimum", minimum);
					}
					int maximum = cellReader.readInt();
					if(kind == 16){
						hashMap.put("maximumValue", maximum);
					}else if(kind == 17){
						hashMap.put("maximum", maximum);
					}
					int increment = cellReader.readInt();
					if(kind == 16){
						hashMap.put("increment", increment);
					}else if(kind == 17){
						hashMap.put("unitIncrement", increment);
					}
					cellReader.truncate(recSize - 12);
					break;
				}

			case 0xE00:
				// Only kinds 16, 17, 18 and 20 read a linked cell here.
				if(kind != 16 && kind != 17 && kind != 18 && kind != 20){
					cellReader.truncate(recSize);
					break;
				}
				linkPos = readFormulaText(recSize, cellReader.available());
				if(hashMap != null && linkPos != null)
					hashMap.put("linkedCell", linkPos);
				break;

			case 0xF00:
				cellReader.truncate(4);
				autoFlag = (cellReader.readShort() & 1) != 0;
				cellReader.truncate(recSize - 6);
				break;

			case 0x1200:
				if(kind != 11 && kind != 12){
					cellReader.truncate(recSize);
					break;
				}
				// Kinds 11 and 12 read a selected flag: 0 is false, anything else true.
				if(cellReader.readShort() == 0){
					if(hashMap != null) hashMap.put("selected", Boolean.FALSE);
				}else if(hashMap != null) hashMap.put("selected", Boolean.TRUE);
				cellReader.truncate(recSize - 2);
				break;

			case 0x1300:
				{
					// List data: kind 20 reads a fill range and a row count, kind 18 a fill range
					// and a selection mode from bits 4 and up; others skip 14 bytes. A kind-20
					// list with a set flag byte and no fill range clears inline, which drops the
					// shape in parseRecord.
					cellReader.truncate(2);
					if(kind == 20){
						String fillRange = readFormulaText(-1, -1);
						cellReader.truncate(2);
						if(cellReader.readByte() != 0 && fillRange == null){
							inline = false;
						}
						String rowCount = Integer.toString(cellReader.readShort());
						if(hashMap != null){
							if(fillRange != null)
								hashMap.put("listFillRange", fillRange);
							if(rowCount != null)
								hashMap.put("maximumRowCount", rowCount);
						}
					}else if(kind == 18){
						String fillRange = readFormulaText(-1, -1);
						if(fillRange != null){
							cellReader.truncate(5);
						}else{
							cellReader.setFlags(cellReader.available() - 2);
						}
						short flags = cellReader.readShort();
						if(hashMap != null){
							if(fillRange != null)
								hashMap.put("listFillRange", fillRange);
							hashMap.put("selectionMode", (0xffff & flags) >> 4);
						}
					}else{
						cellReader.truncate(14);
					}
					// this record ends the object data
					remaining = -1;
					continue;
				}

			case 0x1400:
				linkPos = readFormulaText(recSize, cellReader.available());
				if(hashMap != null && linkPos != null)
					hashMap.put("linkedCell", linkPos);
				break;

			case 0x1500:
				{
					int start = cellReader.available();
					kind = cellReader.readInt();
					int objectId = cellReader.readInt();
					formControl = (0x10 & cellReader.readInt()) != 0;

					if(kind == 25){
						if(idata[1] == 202)
							idata[1] = 1;
						currentShape = new ShapeObject(context, 10, idata[1], null, null);
						if(chartData.commentHolder != null){
							if(chartData.commentHolder.shapeMap == null){
								chartData.commentHolder.shapeMap = new HashMap<>();
								chartData.commentHolder.shapeList = new Vector<>();
							}
							chartData.commentHolder.shapeMap.put(objectId, currentShape);
							chartData.commentHolder.shapeList.add(currentShape);
						}
						found = true;
					}else if(kind == 5){
						chartIndex = context.addObjects(new ShapeStyleAttr[]{});
						currentShape = new ShapeObject(context, new ChartObject(context, chartIndex), 1, null, null);
						currentShape.setObjectType(3);
						if(idata[0] == 0)
							idata[0] = 1;
						found = true;
					}else if(kind == 20){
						hashMap = new HashMap<>();
						hashMap.put("name", "ComboBox");
						hashMap.put("formMode", true);
					}
					cellReader.setFlags(start + recSize);
					break;
				}

			default:
				cellReader.setFlags(cellReader.available() - 4);
				break;
			}
			remaining = remaining - recSize;
		}while(remaining >= 0);

		cellReader.setFlags(end);

		return found;
	}

	private int findValueRecord(int length){
		int id = recordStream.available();// record start offset
		while(length > 0){
			int headerSize = recordStream.readInt();
			int val = recordStream.readInt();
			int recSize = recordStream.readUnsignedByte();
			length = length - 8;

			if(val == 3011){
				recordStream.truncate(4);
				int val1 = recordStream.readStatus();
				recordStream.setFlags(id);
				return val1;
			}
			if((headerSize & 0x0f) != 0x0f){// container records are entered, others skipped
				length = length - recSize;
				recordStream.truncate(recSize);
			}
		}
		recordStream.setFlags(id);
		return -1;
	}

	private static int mapTypeCode(int msVal, int msValType){
		switch(msVal){
		case 3:
			return 6;
		case 10:
			return 5;
		case 42:
			return 2;
		case 12:
			return 2;
		case 13:
		case 17:
			return 0;
		case 14:
		case 18:
			return 1;
		case 15:
			return 6;
		case 16:
			return 5;
		case 19:
		case 49:
			return msValType;
		}
		if(msValType == 0)
			return 0;
		else if(msValType == 1)
			return 1;
		return 4;
	}

	private void skipRecords(int len){
		if(recordStream.available() >= recordStream.readVersion())
			return;

		int lastPos  = recordStream.available() + len;
		int id = -1;
		int headerSize = -1;
		do{
			recordStream.truncate(2);
			id = recordStream.readInt();
			headerSize = recordStream.readUnsignedByte();
			len -= (headerSize + 8);
			if(id != 0xF012){
				recordStream.truncate(headerSize);
			}else{
				readConnectorRule(); // choice: 0xF012 is the connector rule inside the solver container 0xF005; readConnectorRule (no other caller) reads its rule id, shape ids and sites
			}
		}while(len > 0);

		recordStream.setFlags(lastPos);
	} 

	private RecordReader clientDataReader; // the client-data reader, as line 5582 creates it (was ClientDataReader) 

	private RecordHelper recordHelper; 

	private EditableObject currentObject; 

	private void skipArrayData(int recordLen) {

		int start = recordStream.available();

		recordStream.truncate(10); 

		int countA = recordStream.readInt();
		int countB = recordStream.readInt();

		recordStream.setFlags(start + recordLen);

		if (countA > 0) {

			int flag = recordStream.readByte() & 0xff;

			// largest block the characters may take before they continue in the next block
			int limit; 

			if (flag == 1) {

				limit = 8222;

			} else {

				limit = 8223;
			}

			if (countA * (flag + 1) > limit) {

				recordStream.setFlags(recordStream.available() - 1);

				int totalBytes = countA * (flag + 1);

				while (totalBytes > limit) {

					recordStream.truncate(limit + 1);
					totalBytes -= limit;
				}

				recordStream.truncate(totalBytes + 1);

			} else {

				recordStream.truncate(countA * (flag + 1));
			}
		}

		if (countB > 0) { 

			recordStream.truncate(countB);
		}
	}

	private boolean readSheetTable(int recordLen) {

		contextItem = null;

		recordStream.truncate(2); 
		
		int recType = recordStream.readInt();
		int skipLen = recordStream.readUnsignedByte();

		recordLen -= 8; 

		if (recType != 0xf004) { 

			recordStream.truncate(skipLen);
			return false;
		}

		recordLen -= skipLen;

		ShapeInfo groupInfo = readCellRecord(skipLen); 

		// every row needs at least one cell record of 8 or more bytes in the remaining data
		if (groupInfo.segmentCount <= 0 || groupInfo.segmentCount > recordLen / 8 + 1) { 

			if (contextItem != null) {

				DoorsRecord record = contextItem.getRecord();
				int val = contextItem.getModelIndex(); // choice: the shape model's slot in pool 26 (typeCode, set by registerObject(26, ...)); ShapeObject.clear releases 26 at the same getModelIndex

				if (val >= 0 && val != Integer.MAX_VALUE) {

					record.setObject(0x1a, val, null);
				}

				val = contextItem.getContentId(); // choice: the slot of the content object (the TextObject the group shape was built with) in pool 48 (0x30), which bindContent stores; the twin ShapeObject.clear releases 48 by getContentId (getShapeAttrIndex is the text box attribute row)

				if (val >= 0 && val != Integer.MAX_VALUE) {

					record.setObject(0x30, val, null);
				}

				contextItem = null;
			}

			return false; 
		}

		ArrayList infos = new ArrayList(); 

		int segmentCount = groupInfo.segmentCount; 

		Object[] buckets = new Object[segmentCount]; 

		for (int bi = 0; bi < groupInfo.segmentCount; ++bi) {

			buckets[bi] = new ArrayList(); 
		}

		ArrayList<ShapeInfo> zeroWidth = new ArrayList<ShapeInfo>(); 
		ArrayList<ShapeInfo> zeroHeight = new ArrayList<ShapeInfo>(); 
		ArrayList<ShapeInfo> others = new ArrayList<ShapeInfo>(); 

		DoorsDocument doc = context.getDocument();
		Workbook workbook = doc.getWorkBook(); 

		if (workbook == null) { 

			workbook = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[] { doc });
			doc.setWorkBook(workbook);
		}

		SheetView sheet = workbook.addFTSheet(); 
		DoorsRecord record = sheet.getRecord();
		int sheetId = sheet.getSheetId(); 

		TableModel tableModel = TableFactory.createTableModel(); 
		
		tableModel.setStartRow(0); 
		tableModel.setStartCol(0); 
		tableModel.setSheetID(sheetId); 

		int savedIndex = context.addObject(89, tableModel); 

		cellWriter.startEditing(true, record, (TextObject) contextItem.getDataObject()); // choice: the cell text is read by the text-record reader (cellWriter: readUntil, context, as at 1435), not the property decoder

		IntArrayList offsets = new IntArrayList();
		do {

			recordStream.truncate(2);

			recType = recordStream.readInt();
			skipLen = recordStream.readUnsignedByte();
			recordLen -= 8;

			if (recType != 0xf004) { 

				recordStream.truncate(skipLen);
				break;
			}

			recordLen -= skipLen;

			ShapeInfo info = readCellRecord(skipLen); 

			if (info != null) {

				infos.add(info); 

				if (info.shapeType == 1) { 

					placeInGroup(buckets, info); 

					insertSorted(offsets, info.left);
					insertSorted(offsets, info.right);
				} else if (info.shapeType == 0x14) { 

					if (info.width == 0) {

						zeroWidth.add(info); 

					} else if (info.height == 0) {

						zeroHeight.add(info); 

					} else {

						others.add(info); 
					}
				}
			}
		} while (recordLen > 0); 

		if (contextItem == null) { 
			
			infos.clear(); 
			zeroWidth.clear();
			zeroHeight.clear();
			others.clear();
			
			context.removeObject(89, savedIndex); 
			
			return false;
		}

		AttributeTable attrs = contextItem.getAttributeTable();
		int chartType = contextItem.getTypeCodeF();

		// choice: the text frame row as ShapeRecordReader:1137; keys as ChartAttributes' text box comment
		int shapeSize = ChartAttributes.setSize(attrs, chartType, 
			ChartAttributes.setSpacing(attrs, chartType, 
			ChartAttributes.setGap(attrs, chartType, 
			ChartAttributes.setOffset(attrs, chartType, 
			ChartAttributes.setEnabled(attrs, chartType, // choice: -424, the third boolean frame key ShapeStyle.applyFrame sets
			ChartAttributes.setVisible(attrs, chartType, 
			ChartAttributes.setMode(attrs, chartType, contextItem.getCheckedState(), true), true), false), 1.0f), 1.0f), 1.0f), 1.0f);

		contextItem.setTable(true); 
		contextItem.setCheckedState(shapeSize); 
		
		int fillFlags = FillAttrKit.setFillFlag(attrs, contextItem.getTypeCodeB(), contextItem.getLevelValue(), false); // choice: first-commit twin RecordParser.8:379-383 sets fill and line index flags with FillAttrKit.setFillFlag(table, set, index, false)
		contextItem.setLevelValue(fillFlags); 
		int lineFlags = FillAttrKit.setFillFlag(attrs, contextItem.getTypeCodeB(), contextItem.getAuxType(), false);
		contextItem.setLineFillIndex(lineFlags); 

		Vector<CellRange> spans = new Vector<CellRange>(); 

		TableCursor cursor = workbook.getLibSet();

		int[] colEdges = new int[segmentCount + 1]; 

		for (int bi = 0; bi < segmentCount; ++bi) {

			ArrayList bucket = (ArrayList) buckets[bi];

			if (bucket.size() <= 0) { 

				infos.clear(); 
				zeroWidth.clear();
				zeroHeight.clear();
				others.clear();
				
				context.removeObject(89, savedIndex); 
				
				return false;
			}

			colEdges[bi] = ((ShapeInfo) bucket.get(0)).top; 

			int bucketSize = bucket.size();

			for (int bj = 0; bj < bucketSize; ++bj) {

				if (colEdges[bi] > ((ShapeInfo) bucket.get(bj)).top) {

					colEdges[bi] = ((ShapeInfo) bucket.get(bj)).top;
				}
			}
		}

		colEdges[segmentCount] = ((ShapeInfo) ((ArrayList) buckets[segmentCount - 1]).get(0)).bottom;

		float scaleX = groupInfo.scaleX / groupInfo.width; // choice: anchor size (readCoordinates) over the group coordinate size (0xF009)
		float scaleY = groupInfo.scaleY / groupInfo.height;

		int b = 0; 

		while (b < segmentCount) {

			TableModelOps.setRowAttribute(sheet, b, 0x3f8d, 1); 
			TableModelOps.setRowAttribute(sheet, b, 0x3f84, (int) (TableUtils.round3((colEdges[b + 1] - colEdges[b]) / ClassIdConstants.UNIT_SCALE) * 1000.0f * scaleY));
			b++;
		}

		int[] textEdges = offsets.toArray();
		int textCols = textEdges.length - 1;
		// one more column than there are gaps between the edges
		int colCount = textCols + 1;

		sheet.setCell(segmentCount, colCount, (CellAttribute) null, 1024);

		tableModel.setEndRow(segmentCount - 1); 
		tableModel.setEndCol(textCols);

		b = 0;

		while (b < textCols) {

			sheet.setColumnAttribute(b, 0x3f87, (int) (TableUtils.round3((textEdges[b + 1] - textEdges[b]) / ClassIdConstants.UNIT_SCALE) * 1000.0f * scaleX));
			b++;
		}

		TextStyle style = new TextStyle(); 

		style.resetAll();

		style.setIndexedValue(1, -2); 
		style.setIndexedValue(2, -2);
		style.setIndexedValue(3, -2);
		style.setIndexedValue(4, -2);
		style.setIndexedValue(5, -2);
		style.setIndexedValue(6, -2);

		sheet.setDefaultAttrIndex(cursor.indexOf(style)); 

		record.setAttribute(0xcb, 18, 0);
		record.setAttribute(0xcb, 19, ColorKit.defaultColor());
		record.setAttribute(0xcb, 20, 0.5f);

		record.setAttribute(0xcb, 21, 0);
		record.setAttribute(0xcb, 22, ColorKit.defaultColor());
		record.setAttribute(0xcb, 23, 0.5f);

		int lastCell = -1;
		for (int r = 0; r < segmentCount; ++r) {

			ArrayList bucket = (ArrayList) buckets[r]; 
			int bucketSize = bucket.size(); 

			int pos = 0; 

			for (int c = 0; c < colCount; ++c) { 

				int cellStyle; 

				int col;

				CellAttribute cellAttr = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");

				if (c != textCols) { 

					sheet.putCell(r, c, cellAttr); 
					
					int spanCount = spans.size();
					boolean spanFound = false; 

					for (int i = 0; i < spanCount; ++i) {

						CellRange cellRange = spans.elementAt(i);

						if (r >= cellRange.getStartRow() && r <= cellRange.getEndRow() && c >= cellRange.getStartColumn() && c <= cellRange.getEndColumn()) {

							lastCell = sheet.getCellAttrIndex(cellRange.getStartRow(), cellRange.getStartColumn());
							spanFound = true;
							break;
						}
					}

					ShapeInfo info = null;

					if (!spanFound && pos < bucketSize) {

						info = (ShapeInfo) bucket.get(pos);

						if (info.left == textEdges[c]) {

							++pos;
						} else {

							info = null;
						}
					}

					if (info == null) { 

						sheet.setCellAttrIndex(r, c, lastCell, 1024); // choice: writes back the style index read with getCellAttrIndex (:4634), the get/set pair of SheetView
						col = c;
						cellStyle = -1;
						lastCell = -1;

					} else {

						if (info.blockStart != -1) {

							recordStream.setFlags(info.blockStart);
							cellWriter.readText(info.blockEnd, false); 
							info.styleIndex = cellWriter.getElementIndex(); 
						}

						cellStyle = info.styleIndex; 

						int spanHeight = colEdges[r + 1] - colEdges[r];

						int rowSpan = 0;

						if (info.height > spanHeight) {

							int heightLeft = info.height;

							for (int next = r; next < segmentCount; ++next) {

								heightLeft -= colEdges[next + 1] - colEdges[next];
								++rowSpan;

								if (heightLeft <= 0) {

									--rowSpan;
									break;
								}
							}
						}

						int colSpan = 0; 

						// the cell goes to the column whose left edge matches the shape
						col = c;

						for (int i = 0; i < textCols; ++i) {

							if (info.left == textEdges[i]) {

								col = i;

								int spanStep = textEdges[i + 1] - textEdges[i];

								if (info.width > spanStep) {

									int widthLeft = info.width;

									for (int next = i; next < textCols; ++next) {

										widthLeft -= textEdges[next + 1] - textEdges[next];
										++colSpan;

										if (widthLeft <= 0) {

											--colSpan;
											break;
										}
									}
								}
								break;
							}
						}

						style.resetAll();

						if (rowSpan != 0 || colSpan != 0) {

							spans.add(new CellRange(r, col, r + rowSpan, col + colSpan));
							style.hasIndent = true; 

							style.indent = true; 
						}

						ShapeInfo currentInfo = info;

						applyCellLayout(style, info, sheet, r, col, attrs, scaleX); // choice: the cell step beside applyBorderSide takes the same cell info; applyCellLayout (first-commit RecordParser.3:214, no caller) has this argument list and sets the cell style and column width (times the width scale)
						applyBorderSide(style, findShapeInfo(zeroWidth, currentInfo, 1), 1);
						applyBorderSide(style, findShapeInfo(zeroHeight, currentInfo, 2), 2);
						applyBorderSide(style, findShapeInfo(zeroWidth, currentInfo, 3), 3);
						applyBorderSide(style, findShapeInfo(zeroHeight, currentInfo, 4), 4);
						applyBorderSide(style, findShapeInfo(others, currentInfo, 5), 5);
						applyBorderSide(style, findShapeInfo(others, currentInfo, 6), 6);

						sheet.setCellAttrIndex(r, col, cursor.indexOf(style), 1024); // choice: the cell's style index in getLibSet(), as at :4657 (getOwnCellStyle reads it with getLibSet().cellAt)
					}

				} else {

					sheet.setCell(r, textCols, cellAttr, 1024);

					cellWriter.appendEmpty(); 
					cellStyle = cellWriter.getElementIndex(); 
					col = textCols;
				}

				if (cellStyle != -1) {

					sheet.setCellInfo(r, col, 0x7fc4, cellStyle); // choice: setCellInfo stores an int under the cell's extended key (setExtAttr); SheetView.readValue reads key 32708 as the text element index
				}
			}
		}

		cellWriter.endEditing(savedIndex); 

		sheet.setMergeRanges(spans); 

		TableUtils.registerTable(cellWriter.document, tableModel); // choice: the table readers end a built table with registerTable(document, model) (TableFrameReader:206, DocxTableReader); cellWriter.document is the WPDocument the cell text is built in

		for (int r = 0; r < segmentCount; ++r) { 

			ArrayList bucket = (ArrayList) buckets[r];
			int bucketSize = bucket.size();

			for (int pos = 0; pos < bucketSize; ++pos) {

				ShapeInfo info = (ShapeInfo) bucket.get(pos);

				if (info.extraStart != -1) { 

					recordStream.setFlags(info.extraStart);

					DocConvertUtil.readHeader(recordStream, cellWriter.context.header); // choice: the record header array of the document, as ShapeRecordParser reads into context.header

					if (cellWriter.context.header[1] == 0x1388) {

						DocConvertUtil.readHeader(recordStream, cellWriter.context.header);

						if (cellWriter.context.header[1] == 0x138a) {

							DocConvertUtil.readHeader(recordStream, cellWriter.context.header);

							if (cellWriter.context.header[1] == 0xfba) {

								recordStream.truncate(cellWriter.context.header[2]);

								DocConvertUtil.readHeader(recordStream, cellWriter.context.header);

								if (cellWriter.context.header[1] == 0x138b) { 

									cellWriter.readNumberingTable(); // choice: the data blob (5003) of the cell's "___PPT9" tag is the StyleTextProp9Atom that RecordReader.readRecords reads with readNumberingTable for a shape's client data (one job, one name)
								}
							}
						}
					}

					recordStream.setFlags(info.extraEnd);
				}

				if (info.blockStart != -1) { 

					cellWriter.setElement((ComposeElement) record.getObject(23, info.styleIndex));
					recordStream.setFlags(info.blockStart);

					readStyleRecord(info.blockEnd, (EditableObject) null); 
				}
			}
		}

		TableAttributes tableAttr = tableModel.getTableAttr();

		if (tableAttr == null) { 

			tableAttr = tableModel.createTableAttr();
		}

		tableAttr.setAutoFit(false); // choice: the auto-size flag of TableAttributes is the setAutoFit/isAutoFit pair, cleared as TableModelOps.setUniformSize does for a table of fixed sizes
		tableModel.setTableAttr(tableAttr); 

		pageModel.addObject(contextItem);

		int zoom = pageModel.getType(); 
		
		if (zoom == 0 || zoom == 3 || zoom == 1 || zoom == 2) { 

			contextItem.setAutoFit(true); 
		}

		infos.clear(); 
		zeroWidth.clear();
		zeroHeight.clear();
		others.clear();

		contentInfo.putItemById(groupInfo.shapeId, contextItem); 

		return true;
	}

	private ShapeInfo readCellRecord(int recordLen) {

		int start = recordStream.available() + recordLen; 

		recordStream.truncate(2); 
		int recType = recordStream.readInt();
		int recSize = recordStream.readUnsignedByte();

		recordLen -= 8;

		ShapeInfo groupInfo = new ShapeInfo(); 
		ShapeStyle shapeStyle = new ShapeStyle(); 

		shapeStyle.reset(); 
		shapeStyle.setShapeType(mode); // choice: ShapeStyle keeps the reader mode (1, 2, 3, 4, 102) as its shapeType, as EmbeddedObjectLoader sets 4 
		groupInfo.lineInfo = shapeStyle; 

		firstRecord = true; 

		boolean isGroup = false; 

		while (recordLen > 0) {

			switch (recType) {

			case 0xf009:
			case 0xf00f: { 

				recordLen -= recSize;

				groupInfo.left = recordStream.readUnsignedByte();
				groupInfo.top = recordStream.readUnsignedByte();
				groupInfo.right = recordStream.readUnsignedByte();
				groupInfo.bottom = recordStream.readUnsignedByte();

				groupInfo.width = groupInfo.right - groupInfo.left;
				groupInfo.height = groupInfo.bottom - groupInfo.top;

				break;
				}
				
			case 0xf00a: { 

				recordLen -= recSize;

				readShapeHeader();

				isGroup = BitUtil.isBitSet(recordAttrs[3], 0);
				boolean isChild = BitUtil.isBitSet(recordAttrs[3], 1);

				groupInfo.shapeType = recordAttrs[1];
				groupInfo.shapeId = recordAttrs[2];

				if (isGroup) {

					DoorsRecord owner = context;

					contextItem = new ShapeObject(owner, new TextObject(owner, 14), 1, null, null);
					contextItem.setGrouped(true); // choice: setGrouped is the group flag isGrouped reads (ChartUtils.chartLabel: a grouped object holds the selectable ones); the record's fGroup bit
					contextItem.setShapeId(recordAttrs[2]);

					applyShapeFormat(contextItem, false, false);
					ShapeUtil.applyDefaultOthers(contextItem); // choice: initShape is applyDefaultOthers: ShapeRecordReader follows applyDefaults with applyDefaultOthers where BiffWorkbookReader called initShape

					contextItem.setLoading(true);
					contextItem.setFixed(true);

				} else if (isChild) {

					groupInfo.flipH = BitUtil.isBitSet(recordAttrs[3], 6); // choice: ShapeInfo keeps the flips as flipH/flipV, which the shape build reads
					groupInfo.flipV = BitUtil.isBitSet(recordAttrs[3], 7);
				}

				break;
				}
				
			case 0xf00b:
			case 0xf122: { 

				recordLen -= recSize;

				parseShapeRecords(recSize, false, shapeStyle, null, false);

				if (groupInfo.shapeType == 0 && shapeStyle.shadeIndex > 0) { // choice: tableRowProperties (0x03A0 = 928) size and tableProperties (0x039F = 927) as RecordDecoder stores them (shadeIndex, scriptIndex)

					// the array holds a 6-byte header followed by 4-byte entries
					groupInfo.segmentCount = (shapeStyle.shadeIndex - 6) / 4;

					if (shapeStyle.scriptIndex == 3) {

						if (contextItem != null) {

							contextItem.setYPos(21); // choice: the table-style mark (key 16293) that StreamWriter reads back with getPathCount; the pair had no other callers
						}
					}
				}

				break;
				}
				
			case 0xf00d: { 

				recordLen -= recSize;

				groupInfo.blockStart = recordStream.available();
				groupInfo.blockEnd = groupInfo.blockStart + recSize;

				recordStream.truncate(recSize);

				break;
				}
				
			case 0xf010: { 

				recordLen -= recSize;

				if (isGroup && contextItem != null) {

					readCoordinates(false, null, recSize, contextItem, groupInfo);

				} else {

					recordStream.truncate(recSize);
				}

				break;
				}
				
			case 0xf011: { 

				recordLen -= recSize;

				int end = recordStream.available() + recSize;

				if (isGroup) {

					if (clientDataReader == null) {

						clientDataReader = new RecordReader(recordStream);

					} else {

						clientDataReader.attach(recordStream);
					}

					if (groupInfo.segmentCount > 0) {

						clientDataReader.readRecords(pageModel, cellWriter, contextItem, recordAttrs, recSize, items, shapeStyle);
					}

				} else {

					groupInfo.extraStart = recordStream.available();
					groupInfo.extraEnd = groupInfo.blockStart + recSize;
				}

				recordStream.setFlags(end);

				break;
				}

			default: {

				recordLen -= recSize;
				recordStream.truncate(recSize);

				break;
				}
			}

			recordStream.truncate(2);
			recType = recordStream.readInt();
			recSize = recordStream.readUnsignedByte();
			recordLen -= 8;
		}

		recordStream.setFlags(start);

		return groupInfo; 
	}

	private void readShapeHeader() {

		// steps back to the record header to take the shape type from its instance field
		recordStream.setFlags(recordStream.available() - 8); 

		int shapeType = (recordStream.readInt() & 0xfff0) >> 4;

		if (shapeType == 0x12) { 

			shapeType = 59;
		} else if (shapeType == 0x18) {

			shapeType = 136;
		}

		if (recordAttrs == null) {

			recordAttrs = new int[4]; 

		} else {

			Arrays.fill(recordAttrs, 0);
		}

		recordAttrs[0] = ShapeUtil.getOperandCount(shapeType, mode); // choice: the written shape-type-to-object-category map (75 picture 0, 136-175 text art 2, 202 text box 7, 201 by file mode, else 1), as the first-commit EmbeddedObjectLoader:920 calls it with its mode 4; the categories 2 and 7 are what recordAttrs[0] is tested for below

		if (mode == 3 && shapeType >= 700) { 

			shapeType = 1;
		}

		recordAttrs[1] = shapeType;

		recordStream.truncate(2); 
		recordStream.truncate(4); 

		recordAttrs[2] = recordStream.readUnsignedByte();
		recordAttrs[3] = recordStream.readUnsignedByte();
	}

	private void readConnectorRule() {

		recordStream.truncate(4); 

		int leftId = recordStream.readUnsignedByte(); 
		int rightId = recordStream.readUnsignedByte(); 
		int shapeId = recordStream.readUnsignedByte(); 
		int startVal = recordStream.readUnsignedByte(); 
		int endVal = recordStream.readUnsignedByte(); 

		EditableObject shape = contentInfo.getItemById(shapeId); 

		if (shape == null) { 

			return;
		}

		emo.elbow.ShapeObject baseShape = shape.getShape(); 

		if (baseShape == null) { 

			return;
		}

		int type = baseShape.getShapeType();

		if (type < 0x20 || type > 0x28) { 

			return;
		}

		EditableObject leftShape = contentInfo.getItemById(leftId); 
		EditableObject rightShape = contentInfo.getItemById(rightId); 

		Object pathData = shape.getPathData();

		if (pathData == null && mode == 1) { 

			if (chartData != null) {

				if (chartData.shapeLoader.fontNames == null) {

					chartData.shapeLoader.fontNames = new HashMap<>();
				}

				chartData.shapeLoader.fontNames.put(shape.getId(), new int[] { leftShape == null ? -1 : leftShape.getIndex(), rightShape == null ? -1 : rightShape.getIndex(), startVal, endVal });
			}
			
		} else {

			ElbowConnector connector = (ElbowConnector) baseShape;

			if (leftShape == null) {

				connector.setStartShapeAndUpdate(shape, null, false);

			} else {

				emo.elbow.ShapeObject leftBase = leftShape.getShape();

				int leftType = leftShape.getObjectType();

				boolean setLeft = false; 

				if (leftType == 0 || leftType == 0x14) { 

					if (leftBase instanceof AnimationObject) { 

						if (startVal + 1 > ((AnimationObject) leftBase).getNodeCount()) { // choice: a freeform's connection sites are its nodes; getNodeCount is otherwise uncalled

							connector.setStartShapeAndUpdate(shape, null, false);
							setLeft = true;
						}
					}
				}

				if (!setLeft) { 

					connector.setStartShapeAndUpdate(shape, leftShape, false);
				}
			}

			connector.setEndShapeAndUpdate(shape, rightShape, false);

			if (startVal == -1 && leftShape != null) { 

				connector.setStartShapeAndUpdate(shape, null, false);

			} else {

				connector.setStartPointIndex(startVal);
			}

			if (endVal == -1 && rightShape != null) {

				connector.setEndShapeAndUpdate(shape, null, false);

			} else {

				connector.setEndPointIndex(endVal);
			}
		}
	}

	private void readAdjustValues() {

		StringBuffer text = new StringBuffer();
		int count = recordStream.readInt(); 

		recordStream.truncate(4); 

		for (int k = 0; k < count; k++) {

			text.append(","); 
			text.append(recordStream.readUnsignedByte() / 65536); 
		}

		if (text.length() > 1) {

			currentShape.getShape().saveStyleProperty(5, text.substring(1).toString());  // choice: piece 7's currentObject (never set) sits between contentInfo and pageModel, the slot of currentShape in the main and pieces 2 and 8 field lists
		}
	}

	private void readVertices() {

		StringBuffer text = new StringBuffer();
		int count = recordStream.readInt(); 

		recordStream.truncate(4); 

		for (int k = 0; k < count * 2; k += 2) {

			int value = recordStream.readUnsignedByte(); 

			// a high word of 0x8000 marks a reference instead of a plain value
			if ((value >> 16 & 0xffff) == 0x8000) { 
				
				value -= 0x80000000;
				text.append(";@");
				
			} else {
				
				text.append(";");
			}
			
			text.append(value); 

			value = recordStream.readUnsignedByte(); 

			if ((value >> 16 & 0xffff) == 0x8000) { 
				
				value -= 0x80000000;
				text.append(",@");
				
			} else {
				
				text.append(",");
			}

			text.append(value); 
		}

		if (text.length() > 1) {

			currentShape.getShape().saveStyleProperty(4, text.substring(1).toString()); 
		}
	}

	private void readTextRect() {

		StringBuffer text = new StringBuffer();
		recordStream.truncate(6);

		for (int k = 0; k < 4; k++) {

			int value = recordStream.readUnsignedByte();

			if ((value >> 16 & 0xffff) == 0x8000) { 

				value -= 0x80000000;
				text.append(",@");

			} else {

				text.append(",");
			}

			text.append(value);
		}

		if (text.length() > 1) {

			currentShape.getShape().saveStyleProperty(3, text.substring(1).toString());
		}
	}

	private int[] readPointArray() {

		int total = recordStream.readInt(); 

		total *= 2; 

		recordStream.truncate(2); 

		int elemSize = recordStream.readInt();

		int width = elemSize == 0xfff0 ? 4 : elemSize; 

		int[] values = new int[total]; 

		int idx = 0; 

		if (width == 4) { 

			for (; idx < total; idx++) {

				values[idx] = recordStream.readInt(); 
			}

		} else { 

			for (; idx < total; idx++) { 

				values[idx] = recordStream.readUnsignedByte(); 
			}
		}

		return values; 
	}
	
	private void readShapeIds() {

		int count = recordStream.readUnsignedByte();
		recordStream.truncate(4);

		for (int idx = 0; idx < count; idx++) {

			int shapeId = recordStream.readUnsignedByte();
			EditableObject shape = contentInfo.getItemById(shapeId);

			if (shape != null) {
				
				shape.activate(null, true); 

				if (shape.getKind() == 3) { 
					
					((ChartObject) shape.getDataObject()).setChanged(true); 
				}
			}
		}
	}
    private int recordIndex;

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
        this.currentStyle.setDefaultColors(); // choice: the init step is the default line colours and style id ShapeStyle sets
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
                    this.readShapeHeader(); // choice: the FSP record 0xF00A (61450) is read by readShapeHeader into recordAttrs, whose [3] flags are tested next, as first-commit RecordParser.7:674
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
                            this.currentShape = new ShapeObject(this.context, new PictureObject(), 75, null, null); // choice: the type-75 picture shape is built on a PictureObject, as the twins RecordParser:4050 and ShapeRecordReader:333 do (no emo.style.StyleSet editor is written)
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
                            created = this.createObject(hasTextBody || hasRecordDesc, remaining);
                            if (created) {
                                this.contentInfo.putItemById(this.recordAttrs[2], this.currentShape); // choice: the shape is kept under its record id
                            }
                        } else {
                            created = false;
                        }
                        if (this.currentShape != null && (shapeType == 0 || shapeType == 20)) {
                            this.currentShape.getGeometry().setDocument(this.context); // choice: the twin ShapeRecordReader.readShape gives the types 20 and 0 their record with getGeometry().attach (now setDocument)
                        }
                        this.currentShape.setLoading(true);
                        this.applyShapeFormat(this.currentShape, created, FileUtil2.isBitSet(this.recordAttrs[3], 5));
                        ShapeUtil.applyDefaultOthers(this.currentShape); // choice: the first-commit twin passage (readShapeGroup: applyShapeFormat(result, false, false) then ShapeUtil.applyDefaultOthers(result)) follows applyShapeFormat with the shape's default flags
                        if (this.recordAttrs[0] == 0 || this.recordAttrs[1] == 75 || this.recordAttrs[1] == 201) {
                            this.currentStyle.isEnabledRender = false; // choice: fFilled off for pictures, as the twin EmbeddedObjectLoader constructor turns isEnabledRender (and hasTextEffect) off for a picture; render reads fFilled there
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
                            this.contentInfo.putItemById(this.recordAttrs[2], this.currentShape);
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
                        this.currentShape.setLoading(true);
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
                                this.currentShape.getDocument().removeObject(48, this.currentShape.getDataIndex()); // choice: the shape's own record releases entry 48, as first-commit RecordParser.2:577 getDocument().removeData(48, ...) and .8:279 this.context.deleteEntry (now removeObject)
                            }
                        }
                        if (!hasTextBody && this.recordAttrs[1] != 75 && this.recordAttrs[1] != 201) {
                            if (styleFlag == 19 && !(this.currentShape.getContent() instanceof TextObject)) {
                                this.context.removeObject(48, this.currentShape.getDataIndex());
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
                        this.currentShape.getDocument().removeObject(48, this.currentShape.getDataIndex()); // choice: the shape's own record releases entry 48, as first-commit RecordParser.2:577 getDocument().removeData(48, ...) and .8:279 this.context.deleteEntry (now removeObject)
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
                            this.clientDataReader.attach(this.recordStream);
                        }
                        slideIndex = this.clientDataReader.readRecords(this.pageModel, this.cellWriter, this.currentShape,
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
            this.currentShape.setHyperlink(pictureResult);
        }
        if (!rewound) {
            this.recordStream.setFlags(recordEnd + recordLen);
        }
        if (this.mode == 1 && this.recordAttrs[0] == 0 && this.currentStyle.pageIndex == -1) {
            if (!(this.currentShape instanceof ObjectContainer)) {
                this.context.removeObject(48, this.currentShape.getDataIndex());
                this.currentShape.setContent(new TextObject(this.context, 12));
                this.recordAttrs[1] = 202;
                this.recordAttrs[0] = 7;
                this.currentShape.setObjectType(this.recordAttrs[0]);
                this.currentShape.setShapeType(this.recordAttrs[1], true);
            }
        }
        if (this.handler != null && !hasTextBody && this.recordAttrs != null) {
            this.applyElement(this.currentStyle, this.recordAttrs, parsed, slideIndex);
        } else if (this.currentShape != null && ShapeUtil.hasTextType(this.currentShape)) {
            if (this.mode == 3) {
                this.applyShapeFormat(this.currentShape, false, false);
            }
            this.currentShape.setLevelValue(FillAttrKit.setFillFlag(this.context.getModel().getStyleTable(),
                    this.currentShape.getTypeCodeB(), this.currentShape.getLevelValue(), false));
        }
        if (this.currentShape != null && (this.currentShape.getType() == 1001 || hasDefaultFill)) {
            this.currentShape.setLevelValue(FillAttrKit.setFillFlag(this.context.getModel().getStyleTable(),
                    this.currentShape.getTypeCodeB(), this.currentShape.getLevelValue(), false));
            this.currentShape.setLineFillIndex(FillAttrKit.setFillFlag(this.context.getModel().getStyleTable(),
                    this.currentShape.getTypeCodeB(), this.currentShape.getAuxType(), false));
            if (!hasDefaultFill) {
                this.currentShape.setDefaultFill(false);
            }
        }
        if (this.mode == 2 && !noCommit && (hasRecordDesc || !hasGpx && !hasClientText)) {
            this.applyPresetShape(hasRecordDesc, frameHint, this.recordAttrs[2], this.currentStyle, hasTextRecord);
        }
        this.finishInsert(hasTextBody, hasGpx, hasClientText, frameHint, this.currentStyle, parsed);
        if ((this.mode == 2 || this.mode == 102) && this.currentShape != null) {
            this.currentShape.setWidth(this.currentShape.getWidthValue()); // choice: the same step as the first-commit twin ElementLoader.linkPendingShapes (setWidth(getWidthValue()), setHeight(getHeightValue()))
            this.currentShape.setHeight(this.currentShape.getHeightValue());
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
                        this.currentShape.setHidden(true);
                    }
                    if (!this.hasChart) {
                        this.refreshShape(this.currentShape, hasClientText);
                    } else if (this.currentShape.getType() != 3) {
                        this.chartObject.getShapeModel().appendObject(this.currentShape, false); // choice: ChartObjectList.appendObject(x, flag) is the chart twin of AutoShapeManager.deleteObject(x, flag) (both addObject(x) = (x, true))
                    }
                }
            } else if (this.mode == 2 && !noCommit && !skipHeader) {
                if (this.currentStyle.hidden) {
                    this.currentShape.setHidden(true);
                }
                this.currentShape.setCoordinateState((byte) 1);
                int gpx = AuxSheetUtil.getCount(this.context, 49);
                AuxSheetUtil.addObject(this.targetDocument, this.context, 49, gpx, this.currentShape);
                this.currentShape.setObjectIndex(gpx);
                this.currentShape.setOwnerType(1);
            } else if (this.mode == 3 && !noCommit) {
                if (this.pageModel != null) {
                    if (this.currentStyle.hidden) {
                        this.currentShape.setHidden(true);
                    }
                    if (hasClientText) {
                        this.currentShape.setCellState(this.pageModel);
                        this.currentShape.setOwnerType(2);
                        int number = this.context.addValue(49, this.currentShape);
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
                int gpeTrailing = this.currentShape.getModelIndex(); // choice: the pool-26 key of the uncommitted shape, its model slot (typeCode), as removeObject(26, ...) in applyPresetShape and the twin ShapeObject.clear release 26
                if (gpeTrailing >= 0 && gpeTrailing != Integer.MAX_VALUE) {
                    this.context.setValue(26, gpeTrailing, null);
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
                    int alignCode = ShapeUtil.getArrowIndex(shapeType); // choice: the one ShapeUtil member over these escape codes (0xA300-0xB300): corner 3, smooth 2, symmetric 1, else 0, the node kind of each segment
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
        this.kind = 0; // piece 8's contentParts: the first slot, before autoFlag and lastText (first-commit RecordParser.8:29, RecordParser:40)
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
    private DataStream st;

    public void initStream(DataStream st, byte mode, DoorsRecord context, FileContext contentInfo) {
        this.recordStream = st; // the stream every reader of this parser reads (the piece that held initStream named it st)
        this.mode = mode;
        this.context = context;
        this.contentInfo = contentInfo;

        items = contentInfo.getObjects(); // choice: the blip-store pictures DrawingReader.readRecords puts in getObjects, indexed by pictureIndex
        if (mode == 2 && st instanceof PagedStream) {
            this.blockTable = ((PagedStream) st).getBlockTable();
        }
        this.alignmentType = 2;
    }

    public void initWithDocument(DataStream st, byte mode, DoorsRecord context, WPDocument doc, FileContext contentInfo) {
        this.initStream(st, mode, context, contentInfo);
        this.targetDocument = doc;
    }

    public void bindSession(DataStream dataSt2, IntArrayList ial, IntHashtable2 syncTable) {
        this.cellReader = dataSt2;
        this.anchorMap = ial;
        this.context2 = syncTable;
    }

    public void setBook(SheetView v, CompoundDocument doc2, boolean b, ChartObject obj) {
        this.appContext = v;
        this.context = v.getDoors(); // choice: the sheet's record, as first-commit ShapeRecordReader.readShapes takes owner.getDoors()
        this.attrCache = doc2;
        this.hasChart = b;
        chartObject = obj;
    }

    // choice: setModel, the name first-commit ObjectReader.readEntry calls (was setPageModel, no other caller)
    public void setModel(ShapeGroup2 pageModel, boolean isShapeLocked, WpRecordReader writer) {
        this.pageModel = pageModel;
        this.isShapeLocked = isShapeLocked;
        this.cellWriter = writer;
        cellWriter.settings.readMode = 1;
    }

    public void setItems(ArrayList<Object> items, int bookmark, PictureHeader fparser) { // choice: formulaTable is the PictureHeader field (first-commit RecordParser.java:52) that parseRecords takes; ShapeParser passes its PictureHeader
        this.items = items;
        this.bookmark = bookmark;
        this.formulaTable = fparser;
    }

    public void setPageIndex(HashMap<Integer, RecordHeader> entries) {
        this.entries = entries;
    }

    /**
     * A null array falls back to FileUtil2.codeTable, so fontFaces is never null after this call.
     */
    public void setFontFaces(com.android.a.a.g[] fc) {
        this.fontFaces = fc;
        if (fontFaces == null) {
            this.fontFaces = FileUtil2.codeTable; // choice: the default colour table, as SheetLoader falls back to it
        }
    }

    public int[] readSelection(DataStream st) {
        st.skip(4);
        short tag = st.readShort();
        int[] rcc = null;
        int i = 0;
        if (tag > 0) {
            rcc = new int[10];
            for (; i < 8; i++) {
                rcc[i] = st.readInt();
            }
            st.skip(32);
            rcc[8] = st.readInt();
            rcc[9] = st.readInt();
        } else if (tag == -16) {
            rcc = new int[10];
            for (; i < 8; i++) {
                rcc[i] = st.readShort();
            }
            st.skip(16);
            rcc[8] = st.readShort();
            rcc[9] = st.readShort();
        }
        return rcc;
    }

    public void parseRecords() throws IOException {
        DataStream st = this.recordStream;
        int off = st.available();
        st.truncate(2);
        int id = st.readInt();
        if (id != 0xF002) {//终止
            st.setFlags(off);
            return;
        }
        int size = st.readUnsignedByte();
        int end = this.mode == 1 ? (int) st.readVersion() - 8 : size;

        // 逐条读取记录，直到超出范围
        while (true) {
            switch (id) {
                case 0xF002:
                    break;
                case 0xF003:
                    readRecordList(size);
                    break;
                case 0xF004:
                    parseRecord(size, null, false); // choice: the shape-container (0xF004) reader, as in readShapeGroup
                    break;
                case 0xF005:
                    skipRecords(size);
                    break;
                case 0xF008: {
                    int shapeID = st.readUnsignedByte();
                    if (size > 4) {
                        st.truncate(size - 4);
                    }
                    if (mode == 1 && !skipShapeIndex && !hasChart) {
                        // The record's shape count includes the group shape itself, so its children take one slot
                        // fewer. A count of zero leaves the slots as they are.
                        if (shapeID > 0) {
                            ((AutoShapeManager) appContext.getShapeManager()).setCapacity(shapeID - 1); // choice: presizes the id slots as the mode-3 branch presizes the page's with setEmptySize
                        }
                    } else if (mode == 3 && shapeID > 0) {
                        pageModel.setEmptySize(shapeID - 1); // choice: the uncalled first-commit ShapeGroup2.setEmptySize presizes the slots appendChild fills
                    }
                    break;
                }
                case 0xF119:
                    readShapeIds(); // choice: 0xF119 is the drawing selection record (shape id count, selection kind, shape ids); readShapeIds reads that layout and has no other caller
                    break;
                default:
                    st.truncate(size);
                    break;
            }
            if ((st.available() - off) >= end || size > st.readVersion()
                    || st.available() >= st.readVersion()) {
                break;
            }
            st.truncate(2);
            id = st.readInt();
            size = st.readUnsignedByte();
            if (size < 0) {
                break;
            }
        }

        if (mode == 1) {
            wpDocument = null;
        }
    }

    public EditableObject getGraphicObject() {
        return mode == 102 ? currentShape : null;
    }

    public ShapeStyle getResult() {
        return defaultStyle;
    }

    protected EditableObject[] getChildObjects() {
        return childObjects;
    }

    public void release() {
        pageModel = null;
        fontFaces = null;
        if (anchorMap != null) {
            anchorMap.dispose();
            anchorMap = null;
        }
        if (context2 != null) {
            context2.clear();
            context2 = null;
        }
        if (handler != null) {
            handler.dispose();
            handler = null;
        }
        if (chartReader != null) {
            chartReader = null;
        }
    }
}
