/*
 * Reads the drawing records of a binary word-processing stream and turns the shape and picture
 * records it finds into editable shape objects. parseBlock walks the drawing container in
 * dataStream, loads an index table of anchor entries for each sub-container and hands the records
 * to a shared RecordParser. parseShape starts at a picture header's offset in bodyStream, collects
 * an optional name string and inline pictures, then builds a shape either from a temporary picture
 * file or through the RecordParser. Both paths reuse the one tableReader, re-initialising it each
 * time. The last parseShape call leaves its clipping results for isClipped, getScaleFactor and
 * getGroupIndex to return.
 */
package emo.fc.convert;

import emo.commonkit.FileFormatUtil;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.d.charfmt.FileHeader;
import emo.fc.io.TempFileUtil;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.ole.embed.EmbeddedPicture;
import emo.style.PictureObject;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShapeParser {
    /**
     * Shared loading context; the constructor binds the host's attribute table and owner into it,
     * and release resets it.
     */
    private FileContext loaderContext;
    private FileHeader owner;
    private DataStream dataStream;
    private DataStream headerStream;
    private DataStream bodyStream;
    private DoorsRecord host;
    /**
     * Anchor entries of the current sub-container keyed by their left value; rebuilt by
     * loadEntries and replaced on every parseRecord call.
     */
    private HashMap<Integer, RecordHeader> entries;
    /**
     * Parser reused across parseRecord and parseShape calls; created on first use and
     * re-initialised, with a different mode byte, on later ones.
     */
    private RecordParser tableReader;
    private WPDocument document;
    /**
     * Set only when the last shape's style hides overflow; reset at the start of each shape that
     * passes the picture check.
     */
    private boolean clipped;
    private float scaleFactor;
    private com.android.a.a.g pattern;
    private int groupIndex;

    /**
     * The three streams have separate roles: header offsets come from owner, drawing records from
     * streamB, picture data from streamC, and headerStream is passed to the drawing reader.
     */
    public ShapeParser(FileHeader ownerA, DataStream dataStreamA, DataStream streamB, DataStream streamC, DoorsRecord doorsRecordD, WPDocument documentE, FileContext contextF) {
        owner = ownerA;
        headerStream = dataStreamA;
        dataStream = streamB;
        bodyStream = streamC;
        host = doorsRecordD;
        document = documentE;
        loaderContext = contextF;
        contextF.bindStream(doorsRecordD.getContainer().getAttributeTable()); // choice: FileContext's one AttributeTable binding with the document's record cache, as twin ObjectReader:143; getSettings on a DoorsRecord is that table (twin RecordDecoder:100)
        contextF.host = ownerA;
    }

    /**
     * 解析RecordHeader的主函数
     */
    private int parseRecord(int offset, boolean flag) throws IOException {
        // 加载一个索引表
        loadEntries(flag);
        // 创建F表的解析器,如果为空则创建一个
        RecordParser recordparser = tableReader;
        // Creates the parser on first use; later calls reset it and rebind it to dataStream with
        // mode 2.
        if (recordparser == null) {
            tableReader = new RecordParser(dataStream, (byte) 2, host, document, loaderContext);
        } else {
            recordparser.reset();
            tableReader.initWithDocument(dataStream, (byte) 2, host, document, loaderContext);
        }
        // 记录长度
        int i = dataStream.readUnsignedByte();
        // 当前地址的下标
        int flags = dataStream.available();
        dataStream.setFlags(flags - 8);
        // 设置索引表
        tableReader.setPageIndex(entries);
        // 开始主解析
        tableReader.parseRecords();
        // 重置地址
        dataStream.setFlags(flags + i);
        // Subtracts this record's header and body from the caller's remaining byte count; for
        // example, 100 remaining with a 40-byte body leaves 52.
        return offset - (i + 8);
    }

    /**
     * 加载索引表
     */
    private void loadEntries(boolean flag) {
        // The current position is saved and restored at the end, so loading the table never moves
        // the main reading position.
        int flags = dataStream.available();
        int startAddress = 0;
        int endAddress = 0;
        if (flag) {
             startAddress = owner.at482; // choice: FIB fcPlcSpaHdr/lcb at 482/486 (MS-DOC; 30 = 4 + FSPA 26)
             endAddress = owner.at486;
        } else {
             startAddress = owner.at474; // choice: FIB fcPlcSpaMom/lcb at 474/478 (MS-DOC)
             endAddress = owner.at478;
        }
        // 计算索引的个数
        int entryCount = (endAddress - 4) / 30;
        if (entryCount > 0) {
            // 重置地址
            dataStream.setFlags(startAddress);
            // 向后跳过
            dataStream.truncate((entryCount + 1) * 4);
            // Capacity equals the entry count with load factor 1.0, so the map is filled without
            // resizing.
            entries = new HashMap<Integer, RecordHeader>(entryCount, 1.0F);
            // 开始逐个记录解析
            for (int i = 0; i < entryCount; ++i) {
                // 创建对象
                RecordHeader recordHeader = new RecordHeader();
                // 下面采用依次读取
                recordHeader.left = dataStream.readUnsignedByte(); // choice: the five ints fill left..size in order (left is the shape id; RecordParser reads getTop..getSize as the bounds)
                recordHeader.top = dataStream.readUnsignedByte();
                recordHeader.right = dataStream.readUnsignedByte();
                recordHeader.bottom = dataStream.readUnsignedByte();
                recordHeader.size = dataStream.readUnsignedByte();
                recordHeader.flags = dataStream.readChar();
                // Skips the remaining bytes of the entry so the next read starts on the following
                // entry.
                dataStream.truncate(4);
                // Entries with the same left value overwrite each other, keeping the last one
                // read.
                entries.put(recordHeader.getLeft(), recordHeader);
            }
        }
        dataStream.setFlags(flags);
    }

    /**
     * 读取图片并检查是否存在
     */
    private boolean checkPictureFlag() {
        // The start position is restored on every exit, so the check leaves bodyStream where
        // parseShape put it.
        int start = bodyStream.available();
        if (bodyStream.available() < bodyStream.readVersion()) {
            bodyStream.truncate(2);
            // Only a record of type 61444 is searched; its length bounds the loop over the nested
            // records below.
            if (bodyStream.readInt() == 61444) {
                int off = bodyStream.readUnsignedByte();
                do {
                    bodyStream.truncate(2);
                    int type = bodyStream.readInt();
                    int length = bodyStream.readUnsignedByte();
                    // Each nested record uses up its 8-byte header plus its body from the
                    // remaining container length; the loop ends once nothing is left.
                    off -= 8;
                    off -= length;
                    if (type == 61730) {
                        // Steps back over the header just read to re-read its first field, whose
                        // bits 4 to 15 give the property count.
                        bodyStream.setFlags(bodyStream.available() - 8);
                        int count = (bodyStream.readInt() & 0xfff0) >> 4;
                        bodyStream.truncate(6);
                        for (int i = 0; i < count; i++) {
                            if ((bodyStream.readInt() & 0x3fff) == 1343) {
                                int size = bodyStream.readUnsignedByte();
                                length -= 6;
                                if (ShapeUtil.isInRange(size, 1343, 1343, true)) {
                                    // Skips the rest of this record and of the container to check
                                    // whether a record of type 61447 follows; if one does, the
                                    // loop exits and false is returned.
                                    bodyStream.truncate(length + off);
                                    bodyStream.truncate(2);
                                    if (bodyStream.available() < bodyStream.readVersion() && bodyStream.readInt() == 61447) {
                                        break;
                                    }
                                    bodyStream.setFlags(start);
                                    return ShapeUtil.isInRange(size, 1343, 1343, false);
                                }
                            } else {
                                // A property whose id does not match is skipped without reading
                                // its value.
                                bodyStream.truncate(4);
                                length -= 6;
                            }
                        }
                        break;
                    }
                    bodyStream.truncate(length);
                } while (off > 0);
            }
        }
        bodyStream.setFlags(start);
        return false;
    }


    public EditableObject parseShape(PictureHeader pictureHeader, boolean z, int i) throws IOException {
        int index = pictureHeader.getIndex();
        // An index beyond the end of the stream yields null without reading anything.
        if (index <= bodyStream.readVersion()) {
            bodyStream.setFlags(index);
            int size = bodyStream.readUnsignedByte();
            // Moves past the fixed 68-byte part of the header; record scanning starts there and
            // the shape region ends at index + size.
            bodyStream.setFlags(index + 0x44);
            boolean flag1 = checkPictureFlag();
            // With z false, a positive picture check makes the whole shape be skipped and null
            // returned.
            if (z || !flag1) {
                ArrayList<Object> arrayList = new ArrayList<>(1);
                EditableObject shapeObject = null;
                int mark = 0;
                while (true) {
                    int available = bodyStream.available();
                    int end = index + size;
                    // Scanning stops at the end of the shape region or when fewer than 4 bytes
                    // remain in the stream.
                    if (available >= end || bodyStream.available() >= bodyStream.readVersion() - 4) break;
                    int m = bodyStream.available();
                    bodyStream.truncate(2);
                    int flags = bodyStream.readInt();
                    // Anything other than a record of type 61444 is first tried as a
                    // length-prefixed name followed by such a record.
                    if (flags != 61444) {
                        bodyStream.setFlags(m);
                        int length = bodyStream.readStatus(); // choice: cchPicName, the one unsigned byte before stPicName when mfpf.mm is MM_SHAPEFILE (MS-DOC 2.9.192 PICFAndOfficeArtData); the text cap below is size - 68 (PICF) - 1 (this byte)
                        int n = bodyStream.available();
                        bodyStream.truncate(length);
                        bodyStream.truncate(2);
                        if (bodyStream.available() >= bodyStream.readVersion() || bodyStream.available() + 2 >= bodyStream.readVersion()) {
                            break;
                        }
                        flags = bodyStream.readInt();
                        if (flags == 61444) {
                            bodyStream.setFlags(n);
                            // Limits the name to the region after the 68-byte header and its
                            // length byte, and to the bytes left in the stream.
                            int maxLength = Math.min(size - 69, bodyStream.readVersion() - bodyStream.available());
                            if (length > maxLength) {
                                length = maxLength;
                            }
                            if (length > 0) {
                                byte[] bytes = new byte[length];
                                bodyStream.readBytes(bytes, 0, length);
                                String text = new String(bytes, 0, length);
                                // A name ending in a backslash that does not start with http or
                                // ftp is replaced by the placeholder text null_text.
                                if (text.length() > 0 && !text.toLowerCase().startsWith("http") && !text.toLowerCase().startsWith("ftp") && text.endsWith("\\")) {
                                    text = "null_text";
                                }

                                arrayList.add(text);
                                bodyStream.truncate(4);
                            }
                        } else {
                            // No record of type 61444 follows, so the name reading is undone and
                            // the type at m is read normally.
                            bodyStream.setFlags(m);
                            bodyStream.truncate(2);
                            flags = bodyStream.readInt();
                        }
                    }

                    int recordLength = bodyStream.readUnsignedByte();
                    // Type 9 is copied as a whole into a temporary .wmf file and becomes the shape
                    // directly, without the RecordParser.
                    if (flags == 9) {
                        DataStream tempStream = null;

                        try {
                            // Steps back over the 8-byte header so the copy of size - 68 bytes
                            // begins at the header start.
                            bodyStream.setFlags(bodyStream.available() - 8);
                            String tempPath = TempFileUtil.createTempPathInFcDir(".wmf");
                            tempStream = TempFileUtil.openStorage(tempPath, "rw", false);
                            FileFormatUtil.transferBytes(bodyStream, tempStream, size - 68);
                            if (z) {
                                EmbeddedPicture embeddedPicture = new EmbeddedPicture();
                                embeddedPicture.setDoorsRecord(host);
                                embeddedPicture.setSourcePath(tempPath, false);
                                shapeObject = new ShapeObject(host, embeddedPicture, 75, null, null);
                            } else {
                                PictureObject picObj = new PictureObject(tempPath);
                                picObj.setDoorsRecord(host);
                                shapeObject = new ShapeObject(host, picObj, 75, null, null);
                            }

                            shapeObject.setVisibleFlag(true);
                        } catch (Exception ex) {
                            // 读取失败时跳过该图片
                        } finally {
                            if (tempStream != null) {
                                tempStream.mark();
                            }

                            // Seeking to the region end in finally ends the scan after this
                            // picture, whether or not the copy succeeded.
                            bodyStream.setFlags(end);
                        }
                    } else if (flags == 61444) {
                        // Remembers where the body of the last record of type 61444 starts, so the
                        // RecordParser can be pointed at it after the scan.
                        mark = bodyStream.available();
                        bodyStream.truncate(recordLength);
                    } else if (flags == 61447) {
                        int position = bodyStream.available();
                        Object picture = DrawingReader.readPicture(bodyStream, null, recordLength, true, loaderContext);
                        arrayList.add(picture);
                        // Positions after the picture body by its declared length rather than by
                        // what readPicture consumed.
                        bodyStream.setFlags(position + recordLength);
                    } else if (mark == 0 && bodyStream.available() < end) {
                        // Without a record of type 61444 yet, steps back over the header, skips a
                        // name and checks whether one follows. If not, the scan jumps to the
                        // region end.
                        bodyStream.setFlags(bodyStream.available() - 8);
                        bodyStream.truncate(bodyStream.readStatus()); // choice: skips cchPicName and stPicName as the name branch above does
                        if (bodyStream.available() < end) {
                            bodyStream.truncate(2);
                            if (bodyStream.readInt() == 61444) {
                                bodyStream.setFlags(bodyStream.available() - 4);
                            } else {
                                bodyStream.setFlags(end);
                            }
                        }
                    }
                }
                if (mark != 0) {
                    // Goes back to the length field of the remembered header, which is then read
                    // again as the argument to parseRecord.
                    bodyStream.setFlags(mark - 4);
                    if (tableReader == null) {
                        tableReader = new RecordParser(bodyStream, (byte) 102, host, document, loaderContext);
                    } else {
                        tableReader.reset();
                        tableReader.initWithDocument(bodyStream, (byte) 102, host, document, loaderContext);
                    }

                    // The collected names and pictures become the parser's items, so the records
                    // it reads can refer to them.
                    tableReader.setItems(arrayList, i, pictureHeader);
                    tableReader.parseRecord(bodyStream.readUnsignedByte(), null, z);
                    shapeObject = tableReader.getGraphicObject();
                }

                clipped = false;
                if (shapeObject != null) {
                    float[] corners = new float[4];
                    // A zero scale on either axis means the margins are used alone. For example,
                    // marginX 7200 gives a width of 72, while scaleX 50 with the same margin gives
                    // 3600.
                    if (pictureHeader.getScaleX() == 0.0F || pictureHeader.getScaleY() == 0.0F) {
                        corners[2] = pictureHeader.getMarginX() / 100.0F;
                        corners[3] = pictureHeader.getMarginY() / 100.0F;
                    } else {
                        corners[2] = pictureHeader.getScaleX() * pictureHeader.getMarginX() / 100.0F;
                        corners[3] = pictureHeader.getScaleY() * pictureHeader.getMarginY() / 100.0F;
                    }

                    if (mark != 0) {
                        ShapeStyle shapeStyle = tableReader.getResult();
                        if (shapeStyle != null) {
                            // A positive picture check combined with a centered style drops the
                            // shape when z is false.
                            if (flag1 && shapeStyle.centered && !z) {
                                return null;
                            }

                            if (shapeStyle.overflowHidden) {
                                clipped = true;
                                scaleFactor = shapeStyle.spacingBefore;
                                groupIndex = shapeStyle.spacingAfter;
                                float cropTop = shapeStyle.ruleWidth; // dxWidthHR, as the RTF twin's widthScale
                                // When both values are zero, the scale factor falls back to 100.
                                // In that case the width becomes zero and the height is taken from
                                // ruleHeight.
                                if (scaleFactor == 0.0F && cropTop == 0.0F) {
                                    scaleFactor = 100.0F;
                                }

                                corners[2] = cropTop;
                                corners[3] = shapeStyle.ruleHeight;
                            } else if (shapeStyle.outlineColor != null) {
                                pattern = shapeStyle.outlineColor;
                            }
                        }
                    }

                    float angle = shapeObject.getFloatAttr();
                    // Angles in [45, 135) or [225, 315) have their size values passed through
                    // ShapeUtil.scaleRange before the bounds are set.
                    boolean inFirstRange = angle >= 45.0F && angle < 135.0F;
                    boolean inSecondRange = angle >= 225.0F && angle < 315.0F;
                    if (inFirstRange | inSecondRange) {
                        corners = ShapeUtil.scaleRange(corners);
                    }

                    // corners[0] and corners[1] start at zero, so the size in points is the
                    // difference of the corners, converted with MeasureUtil.pixelsPerPoint.
                    shapeObject.setBounds(0.0F, 0.0F, (corners[2] - corners[0]) * MeasureUtil.pixelsPerPoint, (corners[3] - corners[1]) * MeasureUtil.pixelsPerPoint, true);
                    shapeObject.setLayoutType((byte) 6);
                    // The count is read before the object is added, so the new object's id equals
                    // its position in auxiliary sheet 49.
                    int auxIndex = AuxSheetUtil.getCount(host, 49);
                    shapeObject.setCoordinateState((byte) 1);
                    AuxSheetUtil.addObject(document, host, 49, auxIndex, shapeObject);
                    shapeObject.setId(auxIndex);
                }

                return shapeObject;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 解析Block
     */
    public void parseBlock() throws IOException {
        // k is the container's remaining byte count, reduced by each record read below.
        int k = owner.at558;    // 剩余字节数 choice: FIB fcDggInfo/lcb at 554/558 (MS-DOC)
        int offset = owner.at554;
        dataStream.setFlags(offset);  // 设置重新指向的位置
        // Skips the first 2 header bytes so that readInt returns the record type.
        dataStream.truncate(2);
        int i = dataStream.readInt();
        if (i == 61440) {
            int j = dataStream.readUnsignedByte();
            new DrawingReader().readRecords(dataStream, headerStream, j, loaderContext.getObjects(), loaderContext); // choice: the 61440 drawing-group container is read as in the first-commit twin DrawingReader.readDrawing (type 61440, size byte, then readRecords(.., size, context.getObjects(), context)); the instance call and the container fit readRecords, not the static blip reader
            // Removes the container's header and body from the remaining count before the
            // sub-containers are walked.
            k -= j + 8;
            while (true) {
                // Each sub-container is preceded by one byte; a value of 1 selects the second
                // index table in loadEntries.
                byte type = dataStream.readByte();
                k -= 1;
                if (k > 0) {
                    dataStream.truncate(2);
                    int flags = dataStream.readInt();
                    if (flags == 61442) {
                        boolean flag = type == 1;
                        // parseRecord returns the updated remaining count; the loop ends when it
                        // is used up or a record is not of type 61442.
                        k = parseRecord(k, flag);
                        if (k > 0) continue;
                        break;
                    }
                }
                break;
            }
        } else {
            int flags = dataStream.available();
            // Without the expected container type, the position is moved back 2 bytes.
            dataStream.setFlags(flags - 2);
        }
    }

    /**
     * Reflects only the latest parseShape call that reached its shape setup.
     */
    public boolean isClipped() {
        return clipped;
    }
    /**
     * Keeps its value from the last clipped shape, since only a clipped shape updates it.
     */
    public int getGroupIndex() {
        return groupIndex;
    }
    
    public float getScaleFactor() {
        return scaleFactor;
    }

    // 释放资源
    public void release() {
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        if (tableReader != null) {
            tableReader.release();
            tableReader = null;
        }
        if (loaderContext != null) {
            loaderContext.reset();
            loaderContext = null;
        }
    }
}
