package emo.fc.convert;

import emo.chart.attr.ChartObject;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ink.InkDrawing;
import emo.commonkit.ink.PathShape;
import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.link.FileLink;
import emo.doc.attr.consts.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import app.shape.edit.ObjectEditor;
import emo.drawing.elbow.ShapeGeometry;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.g.style.BulletAttrs;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.formula.Formula;
import emo.editor.formula.FormulaFormatter;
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

public class RecordParser {

    private int kind;
    private boolean autoFlag;
    private boolean hasSheetLink;
    private int counter;
    private String lastText;
    private boolean isShapeLocked;
    private HashMap<Integer, RecordHeader> usedRecords;
    private ArrayList<Object> items;
    private int lastIndex;
    private RecordReader chartReader;
    private int[] blockTable;
    private String label;
    private PictureHeader formulaTable;
    private boolean hasChart;
    private ChartObject chartObject;
    private ShapeStyle currentStyle;
    private ShapeStyle defaultStyle;
    private EditableObject contextItem;
    private DoorsRecord context;
    private WPDocument wpDocument;
    private CompoundDocument attrCache;
    private DataStream recordStream;
    private WPDocument targetDocument;
    private int[] recordAttrs;
    private RecordDecoder handler;
    private FileContext contentInfo;
    private EditableObject currentShape;
    private ShapeGroup2 pageModel;
    private boolean inSpan;
    private WpRecordReader cellWriter;
    private ParaAttributes documentBuilder;
    private int alignmentType;
    private FormulaFormatter formulaFormatter;
    private com.android.a.a.g[] fontFaces;
    private Vector<int[]> pathPoints;
    private Vector<int[]> pathTypes;
    private TextLayout fillStyle;
    private boolean first;
    private DataStream cellReader;
    private IntArrayList anchorMap;
    private IntHashtable2 context2;
    private boolean done;
    private EditableObject[] childObjects;
    private byte mode = -1;
    private int chartIndex = -1;
    private boolean firstRecord = true;
    private WorkbookLoader chartData;

    public RecordParser(DataStream stream, byte fileMode, DoorsRecord parent, WorkbookLoader spreadsheet) {
        chartData = spreadsheet;
        initStream(stream, fileMode, parent, spreadsheet.getLayoutCache());
    }

    public RecordParser(DataStream stream, byte fileMode, DoorsRecord parent, FileContext fileContext) {
        initStream(stream, fileMode, parent, fileContext);
    }

    public RecordParser(DataStream stream, byte fileMode, DoorsRecord parent, WPDocument document, FileContext fileContext) {
        initWithDocument(stream, fileMode, parent, document, fileContext);
    }

    /**
     * Returns the firstRow of the first entry in the list at that slot, or 0 when the list is
     * empty.
     */
    private int firstItemValue(Object[] drawingData, int width) {
        ArrayList<ShapeInfo> arrayList = (ArrayList) drawingData[width];
        return arrayList.size() > 0 ? arrayList.get(0).firstRow : 0;
    }

    private FileLink parseShapeRecords(int recordLength, boolean layoutIgnored, ShapeStyle shapestyle, FileLink hyperlink, boolean doorsarea) {
        int start = this.recordStream.available();
        // Steps back 8 bytes to re-read the record header. Every return path later repositions the
        // stream to start + recordLength.
        this.recordStream.setFlags(this.recordStream.available() - 8);
        // 读取属性个数
        int propCount = (this.recordStream.readInt() & 0x0000FFF0) >> 4;
        this.recordStream.truncate(6);

        // One decoder is created on first use and then reset and reinitialised for each later
        // record, so no state carries over between shapes.
        if (null == this.handler) {
            handler = new RecordDecoder(this.recordStream, this.currentShape, this.recordAttrs[1], this.mode);
        } else {
            handler.reset();
            handler.init(this.recordStream, this.currentShape, this.recordAttrs[1], this.mode);
        }

        // Mode 1 decodes colours through the font-face table and mode 3 through the page model.
        // Any other mode sets no colour source.
        if (this.mode == 1) {
            handler.setColorTable(fontFaces);// 设置颜色表
        } else if (this.mode == 3) {
            handler.setColorModel(this.pageModel);
        }
        shapestyle.setShapeType(mode);

        // Without a context no properties are parsed, and shapestyle keeps whatever values it
        // already had.
        if (null != context) {
            AttributeTable stream = this.context.getStore().getAttributeTable();
            handler.parseRecords(shapestyle, stream, propCount, layoutIgnored, this.formulaTable);
        }

        shapestyle.ignoreLayout = layoutIgnored;
        // 初始化shapestyle对象之后，调用handler解析所有的数据，最终会把所有的结果都放在shapestyle对象中。

        int depth = -1;
        // 为图形分配层次并记录下来
        boolean isShape = shapestyle.fillMode != -1 && null != this.currentShape;
        // Shapes that share the same fillMode key share one depth. A key seen for the first time
        // takes the current ShapeUtils2.maxZOrder, which is then incremented so the next new key
        // stacks above it.
        if (isShape) {
            depth = this.contentInfo.getIntValue(shapestyle.fillMode);
            if (-1 == depth) {
                depth = ShapeUtils2.maxZOrder;
                this.contentInfo.putIntValue(shapestyle.fillMode, depth);
                ShapeUtils2.maxZOrder++;
            }
            ObjectEditor.setLevelInfo(this.currentShape, depth, false);
        }

        if (doorsarea && shapestyle.lastIndex == 0) {
            // The default dpi is taken only from the first record that reaches this branch. Later
            // records leave it unchanged.
            if (firstRecord) {
                this.contentInfo.defaultDpi = this.recordAttrs[1];
                firstRecord = false;
            }
            this.context.setProperty(48, this.currentShape.getStyleKey());
            this.context.setProperty(26, this.currentShape.getIndex());

            AttributeTable stream = this.contentInfo.getStream();
            int typeCode = this.currentShape.getTypeCodeC();
            int index = this.currentShape.getDepthValue();
            float size = BulletAttrs.getBulletSize(stream, typeCode, index);
            int level = BulletAttrs.getBulletLevel(stream, typeCode, index);
            int bulletType = BulletAttrs.getBulletType(stream, typeCode, index);
            // From here on currentShape is the new container, not the shape that was passed in.
            // The bullet values above are read from the old shape before it is replaced.
            ObjectContainer container = new ObjectContainer(this.context, null);
            this.currentShape = container;
            // 类型设为75
            this.recordAttrs[1] = 75;
            container.setVisible(true);
            this.currentShape.addBullet(BulletAttrs.setBulletType(stream, typeCode, index, size));

            if (level != -1) {
                this.currentShape.addBullet(BulletAttrs.setBulletLevel(stream, typeCode, index, level));
            }
            if (bulletType != -1) {
                this.currentShape.addBullet(BulletAttrs.setBulletType(stream, typeCode, index, bulletType));
            }
        }
        if (handler.primaryCache != null) {
            int type = this.recordAttrs[1];
            int rows = handler.primaryCache.size();
            ArrayList<Byte> bytes = null;
            IntArrayList primaryList = null;
            IntArrayList secondaryList = null;
            // Each simple property takes 6 bytes, and the rest of the record holds variable-length
            // data. For example, recordLength 100 with 10 properties leaves 40 bytes. If one entry
            // claims more than remains, parsing stops and the stream jumps to the end of the
            // record.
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
                        int linePath = this.recordStream.readInt();
                        this.recordStream.truncate(2);
                        int lineHandles = this.recordStream.readInt();
                        // A size field of 65520 is read as 4-byte elements, so the skip below is
                        // element count times element size.
                        if (lineHandles == 65520) {
                            lineHandles = 4;
                        }
                        // For type 100, a linePath value of 7 sets optionFlags. This later changes
                        // a function code of 217 into 281.
                        if (this.recordAttrs[1] == 100 && linePath == 7) {
                            optionFlags = 1;
                        }
                        this.recordStream.truncate(linePath * lineHandles);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 337) {
                        int pieces1 = this.recordStream.available();
                        readSeriesPairs();
                        // Each of these readers may stop anywhere inside its block, so the
                        // position is reset to exactly pos + length afterwards.
                        this.recordStream.setFlags(pieces1 + length);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 338) {
                        int pieces1 = this.recordStream.available();
                        readRowHeights();
                        this.recordStream.setFlags(pieces1 + length);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 343) {
                        int pieces1 = this.recordStream.available();
                        readStyleList();
                        this.recordStream.setFlags(pieces1 + length);
                    } else if (this.recordAttrs[1] == 100 && pieces2 == 341) {
                        // Handles and tab stops are only located here and skipped. They are
                        // written after the path has been built.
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
                        // If the header is flagged (16384) or its count times size does not equal
                        // the block length, the stream steps back 6 bytes. In that case the values
                        // start at the block start and the bytes are not treated as a header.
                        if (linePath == 16384 || linePath * lineHandles != length) {
                            this.recordStream.setFlags(this.recordStream.available() - 6);
                        }
                        valuesPos = this.recordStream.available();
                        this.recordStream.truncate(length);
                        valuesLength = length;
                    } else if (this.recordAttrs[1] == 0 && pieces2 == 326) {
                        primaryList = new IntArrayList();
                        secondaryList = new IntArrayList();
                        bytes = this.readByteList(this.recordStream, primaryList, secondaryList);
                    } else if (this.recordAttrs[1] == 19 && pieces2 == 325) {
                        shapestyle.tabStopPositions = readDataArray(this.recordStream);
                    } else if (pieces2 == 391 && length >= 2) {
                        // String lengths include a 2-byte terminator. For example, length 10 gives
                        // (10 − 2) / 2 = 4 UTF-16 characters, and the terminator is then skipped.
                        shapestyle.fontName = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                    } else if (pieces2 == 407 && length > 6) {
                        this.readGradientStops(length, shapestyle);
                    } else if (pieces2 == 192 && length >= 2) {
                        String temp = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        int index = temp.indexOf(13);
                        int index2 = temp.indexOf(10);
                        String prefix = "";
                        // Drops the CR of each CR LF pair. For example, "a\r\nb" becomes prefix
                        // "a" with rest "\nb", giving "a\nb". Searching from index 1 skips the LF
                        // that is kept at the start of temp.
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
                        // In done mode, a name that matches one of the first six object names
                        // stores the shape in that slot and hides it. The rest of this entry's
                        // handling is skipped.
                        if (this.done) {
                            int index = FileUtil2.indexOfString(ClassIdConstants.objectNames, shapestyle.alternateText);
                            if (index >= 0 && index <= 5) {
                                this.childObjects[index] = this.currentShape;
                                this.currentShape.setVisible(false);
                            }
                            continue;
                        }
                        if (this.recordAttrs[1] == 100 && this.currentShape != null) {
                            DoorsObject area = this.currentShape.getShapeObject();
                            type = ShapeUtil.getFunctionCode(shapestyle.alternateText);
                            // optionFlags comes from an earlier 325 entry, so its effect depends
                            // on 325 appearing before 896 in the record.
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
                                ((ShapeObject) this.currentShape).setTitle(shapestyle.alternateText);
                                this.currentShape.setEditable(false);
                            }
                        }
                        if (this.mode == 2) {
                            if (shapestyle.alternateText.startsWith("WordPictureWatermark")) {
                                // A picture watermark without a link keeps no alt text. A text
                                // watermark takes the text body, which must have been read earlier
                                // in the same record.
                                if (shapestyle.linkUrl == null) {
                                    continue;
                                }
                                this.currentShape.setAltText(shapestyle.linkUrl);
                            } else {
                                if (!shapestyle.alternateText.startsWith("PowerPlusWaterMarkObject") ||  shapestyle.textBody == null) {
                                    continue;
                                }
                                this.currentShape.setAltText(shapestyle.textBody);
                            }
                        }
                    } else if (null != this.currentShape && this.currentShape.getContentType() == 1001) {
                        shapestyle.alternateText = this.recordStream.readStringAt((length -= 2) / 2, 1);
                        this.recordStream.truncate(2);
                        this.currentShape.setName(shapestyle.alternateText);
                        this.currentShape.setEditable(false);
                    } else if (this.mode != 3 && pieces2 == 898 && length > 24) {
                        int pos = this.recordStream.available();
                        hyperlink = SheetRecordLoader.readHyperlink(this.mode, length, this.recordStream, this.context);
                        this.recordStream.setFlags(pos + length);
                    } else if (hyperlink != null && pieces2 == 909 && length > 2) {
                        hyperlink.setDisplayName(this.recordStream.readStringAt((length -= 2) / 2, 1));
                    } else if (this.mode == 2 && pieces2 == 899) {
                        int pos = this.recordStream.available();
                        int count = this.recordStream.readInt() * 2;
                        this.recordStream.truncate(2);
                        float[] array = null;
                        // The dash array is kept only when the element size is 8 and the count
                        // lies between 0 and length. Each byte is divided by 216, so 108 gives
                        // 0.5.
                        if (this.recordStream.readInt() == 8 && count >= 0 && count <= length) {
                            array = new float[count];
                            for (int k = 0; k < count; ++k) {
                                array[k] = this.recordStream.readUnsignedByte() / 216.0f;
                            }
                        }
                        // With no current shape, the pattern is kept on the style instead.
                        if (array != null) {
                            if (this.currentShape != null) {
                                this.currentShape.setFloats(array);
                                this.currentShape.setDirty(false);
                            } else {
                                shapestyle.dashPattern = array;
                            }
                        }
                        this.recordStream.setFlags(pos + length);
                    } else if (pieces2 == 897) {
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
                        int pos = this.recordStream.available();
                        this.recordStream.truncate(16);
                        this.recordStream.truncate(4);
                        // 20 header bytes are skipped, and then the read steps back 8 bytes. The
                        // number of bytes read is still length minus 20.
                        int dataLength = length - 16 - 4;
                        if (dataLength > 0) {
                            this.recordStream.setFlags(this.recordStream.available() - 8);
                            final byte[] data = new byte[dataLength];
                            this.recordStream.readBytes(data, 0, dataLength);
                            // Any failure while building the ink drawing is ignored and the
                            // original shape stays in place. The stream is repositioned below
                            // either way.
                            try {
                                final InkDrawing drawing = new InkDrawing(data, null);
                                if (drawing.getShape() != null && !drawing.getShape().isEmpty()) {
                                    this.context.setProperty(26, this.currentShape.getIndex());
                                    final EditableObject inkShape = new ShapeObject(this.currentShape.getParentId(), 1001, 1, null, null);
                                    final int idValue = this.currentShape.getIdValue();
                                    this.currentShape = inkShape;
                                    inkShape.setShapeData(drawing);
                                    this.currentShape.setBaseValue(idValue);
                                    this.currentShape.setStyleIndex(1);
                                    // The ink shape is registered under the base id plus 1024. Any
                                    // existing item with that id is removed first so the id maps
                                    // to exactly one shape.
                                    final int itemId = idValue + 1024;
                                    this.contentInfo.removeItemById(itemId);
                                    this.contentInfo.putItemById(itemId, this.currentShape);
                                    this.recordAttrs[0] = 1001;
                                    this.recordAttrs[1] = 1;
                                    // The line width is in EMU, with 12700 EMU per point. For
                                    // example, 25400 EMU is 2 pt, which is then converted to
                                    // pixels.
                                    drawing.setWidth(shapestyle.lineWidth / 12700.0f * MeasureUtil.pixelsPerPoint);
                                    int alpha = 255;// 透明度
                                    if (shapestyle.roundCorners) {
                                        // gradientType / 655.36 gives a percent of 65536, which is
                                        // then scaled to 0–255. For example, 32768 gives 50%,
                                        // which is alpha 127.
                                        alpha = (int) (shapestyle.gradientType / 655.36f * 255.0f / 100.0f);
                                    }
                                    if (shapestyle.foregroundColor != null) {
                                        // Alpha fills the top byte and the colour supplies only
                                        // the low 24 bits of RGB.
                                        drawing.setColor(((alpha << 24) & 0xFF000000) | (shapestyle.foregroundColor.getRgb() & 0xFFFFFF));
                                    }
                                    if (shapestyle.hasImage) {
                                        final ShapeGroup shape = drawing.getShape();
                                        if (shape != null && shape.shapes != null && shape.shapes.size() == 1) {
                                            final PathShape path = shape.shapes.get(0);
                                            // Only a single-path drawing has its pen size reduced
                                            // to a quarter and used as both the width and the
                                            // extra size.
                                            int penSize = (int) (path.getPenSize().a / 4.0f);
                                            drawing.setWidth((float) penSize);
                                            path.setExtra(new com.android.a.a.j(penSize, penSize));
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) {}
                        }
                        this.recordStream.setFlags(pos + length);
                    } else if (this.recordAttrs[1] == 75 && pieces2 == 8210 && length > 2) {
                        final byte[] data = new byte[length];
                        for (int k = 0; k < length; ++k) {
                            data[k] = this.recordStream.readByte();
                        }
                        // The first byte is a length prefix and must fit inside the rest of the
                        // buffer. A negative or oversized prefix leaves the shape unchanged.
                        if (data[0] >= 0 && data[0] <= length - 1) {
                            final byte[] content = new byte[data[0]];
                            System.arraycopy(data, 1, content, 0, content.length);
                            this.currentShape.setBytes(content);
                        }

                    } else if (this.recordAttrs[1] == 75 && pieces2 == 8212 && length > 6) {
                        final int size = (int) this.recordStream.readLong();
                        // A size that is negative or larger than the payload causes the whole
                        // payload to be skipped. Any bytes left after size are skipped as well, so
                        // the stream ends at the end of the block.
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
                        this.recordStream.truncate(length);
                    }
                }
            }
            // The geometry is read from its saved position using the lists gathered from 326. The
            // stream position is restored afterwards. When an image is present, this step is
            // skipped.
            if (variance != -1 && !shapestyle.hasImage) {
                int pos = this.recordStream.available();
                this.recordStream.setFlags(variance);
                readPathSegments(bytes, shapestyle, primaryList, secondaryList);
                this.recordStream.setFlags(pos);
            }
            // This runs only when type is still 100, so a function code assigned from the name
            // turns it off.
            if (type == 100 && line != -1) {
                if (shapestyle.alternateText == null) {
                    this.currentShape.setName("object");
                    this.currentShape.setEditable(false);
                }
                this.recordStream.setFlags(line);
                final int[] calloutTabStops = this.readIntArray();
                this.recordStream.setFlags(valuesPos);
                final int[] values = this.readValues(calloutTabStops, valuesLength);
                if (calloutTabStops != null && values != null) {
                    final ShapeGeometry geometry = this.currentShape.getShapeObject();
                    final StringBuffer sb = new StringBuffer();
                    final int width = shapestyle.tabStopCount - shapestyle.leftSpacing;
                    int height = shapestyle.tabStopIndex - shapestyle.topSpacing;
                    // Non-positive extents fall back to a 21600 by 21600 coordinate space. For
                    // example, width 0 with height 500 gives "21600,500".
                    if (height <= 0) {
                        height = 21600;
                    }
                    sb.append((width <= 0) ? 21600 : width).append(",").append(height);
                    geometry.setPrimaryText(sb.toString());
                    sb.setLength(0);
                    sb.append(shapestyle.leftSpacing).append(",").append(shapestyle.topSpacing);
                    geometry.setSecondaryText(sb.toString());
                    if (tabStopLength > 0) {
                        this.recordStream.setFlags(tabStopPos);
                        writeTabStopData(shapestyle, geometry);
                    }
                    sb.setLength(0);
                    String path = ShapeUtil.buildPathString(sb, calloutTabStops, values);
                    // When no path can be built, a full-frame rectangle in 21600 units is used.
                    if (path == null) {
                        path = "m0,0l0,21600,21600,21600,21600,0xe";
                    }
                    // This exact path string has its @0 and @1 references swapped in the inner
                    // rectangle.
                    if (path.equals("m0,0l0,21600,21600,21600,21600,0xm@0@0l@0@2@1@2@1@0xe")) {
                        path = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
                    }
                    geometry.setTitle(path);
                    if (handlesLength > 0) {
                        this.recordStream.setFlags(handlesPos);
                        sb.setLength(0);
                        // Errors while writing handles are ignored, so the path and title already
                        // set are kept.
                        try {
                            this.writeHandles(sb, geometry);
                        }
                        catch (Exception ex2) {}
                    }
                }
            }
        }
        // Always leaves the stream at the end of this record, whatever the entries consumed.
        this.recordStream.setFlags(start + recordLength);
        return hyperlink;
    }

    // 按匹配方式在列表中查找与给定区域相邻或相同的图形信息
    private ShapeInfo findShapeInfo(ArrayList<ShapeInfo> list, ShapeInfo info, int matchType) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ShapeInfo other = list.get(i);
            // Types 1 to 4 match an area contained in or bordering another along a shared column
            // or row edge. Type 5 matches an identical unmarked area and type 6 an identical
            // marked one. Any other value never matches.
            if (matchType == 1 ? info.firstCol == other.firstCol && info.firstRow >= other.firstRow && info.lastRow <= other.lastRow
                    : matchType == 2 ? info.firstRow == other.firstRow && info.firstCol >= other.firstCol && info.lastCol <= other.lastCol
                    : matchType == 3 ? info.lastCol == other.firstCol && info.firstRow >= other.firstRow && info.lastRow <= other.lastRow
                    : matchType == 4 ? info.lastRow == other.firstRow && info.firstCol >= other.firstCol && info.lastCol <= other.lastCol
                    : matchType == 5 ? !other.marked && info.firstCol == other.firstCol && info.lastCol == other.lastCol
                            && info.firstRow == other.firstRow && info.lastRow == other.lastRow
                    : matchType == 6 && other.marked && info.firstCol == other.firstCol && info.lastCol == other.lastCol
                            && info.firstRow == other.firstRow && info.lastRow == other.lastRow) {
                return other;
            }
        }
        return null;
    }

    // 读取公式索引并返回公式文本，结束后定位到 start + length
    private String readFormulaText(int length, int start) {
        // Returns null when the formula is missing, formats to "=null" or "=*REF!", or formatting
        // throws.
        int pos = cellReader.available();
        short index = cellReader.readShort();
        cellReader.truncate(4);
        try {
            Formula formula = chartData.formulas.getFormula(index);
            if (formula == null) {
                // A missing formula rewinds to 6 bytes after the index. The finally block may
                // still move the stream to start + length afterwards.
                cellReader.setFlags(pos + 6);
                return null;
            }
            String text = formulaFormatter.format(formula, 0, 0);
            if ("=null".equals(text) || "=*REF!".equals(text)) {
                return null;
            }
            return text;
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is repositioned to start + length only when both the index and start are
            // not -1. Otherwise it stays wherever reading stopped.
            if (index != -1 && start != -1) {
                cellReader.setFlags(start + length);
            }
        }
    }
}
