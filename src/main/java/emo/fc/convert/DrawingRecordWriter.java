/*
 * Converts a sheet's shapes into drawing record streams held in temporary storage files. setSheet
 * must run first: it binds the sheet, opens the output drawingStream and resets the open-record
 * state (pendingRecordPos, chunkLength). writeShapeRecords, writeContainer and writeChunks share
 * that state while they split StreamWriter output into length-patched records of bounded size.
 * writeDrawing gathers cell-bound objects plus one shape per column span of the sheet's auto
 * status range and passes them to writeShapes. writeShapes serializes and splits them, appends the
 * shape index list and one record per pending shape, then clears per-shape table entries.
 * writeDrawingGroup separately splits a group stream into a caller's stream, and release drops
 * held streams and maps.
 */
package emo.fc.convert;

import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FileFormatUtil;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.PropertyWriter;
import emo.drawing.shape.ShapeObject;
import emo.fc.compound.DirEntry;
import emo.fc.biff.StringEncoder;
import emo.fc.para.FileUtil2;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.DoorRecord;
import emo.style.IntArrayList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DrawingRecordWriter {
    /**
     * Position in drawingStream where the open record's length is written back by writeIntAt; -1
     * means no record is open, and writeContainer only flushes when it is above 0.
     */
    private int pendingRecordPos = -1;
    /**
     * Bytes already copied into the open record; writeChunks subtracts it from the requested
     * length so those bytes are not copied twice, and every flush resets it to 0.
     */
    private int chunkLength;
    private DirEntry context;
    private SoundExContext host;
    /**
     * The caller's vector from writeDrawing; writeShapes empties it and sets it to null when done.
     */
    private Vector<EditableObject> shapes;
    /**
     * Looked up by object id in writeShapeIds; while null, every object falls back to its own
     * index from shapeIndexes.
     */
    private HashMap<Integer, EditableObject> shapeById;
    /**
     * Created on the first non-empty writeShapes call and reused afterwards through setState and
     * reset.
     */
    private StreamWriter recordBuilder;
    private SheetView sheet;
    private StringEncoder options;
    /**
     * Output of the split records, opened by setSheet; writeShapes, writeScaledShapes and
     * writeShapeIds all append to it.
     */
    private DataStream drawingStream;
    /**
     * Object-to-index map from the last StreamWriter run.
     */
    private HashMap<EditableObject, Integer> shapeIndexes;

    public DrawingRecordWriter(DirEntry context, SoundExContext soundexHost, StringEncoder readOnly) {
        this.context = context;
        host = soundexHost;
        options = readOnly;
    }

    /**
     * Returns -1 both before any run and for unmapped objects, which callers treat as no index.
     */
    private int lookupShapeIndex(EditableObject object) {
        if (shapeIndexes == null) return -1;
        Integer v = shapeIndexes.get(object);
        return null != v ? v : -1;
    }

    // Writes data from a stream, handling chunk size limits
    private void writeChunks(DataStream source, int offset, int length, boolean flag) throws IOException {
        // A set flag counts 8 fewer bytes than requested, shortening the copy in both branches.
        if (flag) {
            length -= 8;
        }

        // type only counts the full pieces written in the loop below.
        int type = 0;
        source.setFlags(offset);

        // length includes the chunkLength bytes already in the open record, so only the difference
        // is copied and the patched total is length. Example: chunkLength 16 and length 124 copy
        // 108 bytes and patch 124.
        if (length <= 0x2020) {
            // If the length is less than or equal to 0x2020, directly transfer the bytes
            FileFormatUtil.transferBytes(source, drawingStream, length - chunkLength);
            chunkLength += length - chunkLength;
            drawingStream.writeIntAt(pendingRecordPos, chunkLength);
            pendingRecordPos = -1;
            chunkLength = 0;
        } else {
            // If the length exceeds 0x2020, handle it by splitting into chunks
            FileFormatUtil.transferBytes(source, drawingStream, 0x2018 - chunkLength);
            // The first piece is capped at 0x2018, 8 less than the 0x2020 pieces that follow.
            // Example: length 20000 with chunkLength 100 copies 8116 bytes, leaving 11784, which
            // gives one full 0x2020 piece and a 3560-byte tail.
            offset += 0x2018 - chunkLength;
            drawingStream.writeIntAt(pendingRecordPos, 0x2018);
            pendingRecordPos = -1;
            chunkLength = 0;
            int remainingLength = length - 0x2018;

            // Process the remaining bytes in chunks of 0x2020
            int count = remainingLength / 0x2020;
            while (type < count) {
                // Each further piece is preceded by 0x3C and its byte count, so no length is
                // patched afterwards.
                drawingStream.seek(0x3C);
                drawingStream.seek(0x2020);

                source.setFlags(offset);
                FileFormatUtil.transferBytes(source, drawingStream, 0x2020);

                offset += 0x2020;
                type++;
            }

            // Handle remaining bytes that are not chunked fully
            int remainder = remainingLength % 0x2020;
            // A tail of zero bytes emits nothing.
            if (remainder > 0) {
                drawingStream.seek(0x3C);
                drawingStream.seek(remainder);

                source.setFlags(offset);
                FileFormatUtil.transferBytes(source, drawingStream, remainder);
            }
        }
    }

    // Writes shape records to the drawing stream
    private void writeShapeRecords(DataStream stream, DataStream dataStream, IntHashtable2 v) throws IOException {
        // Record type 0xEC; its length placeholder is filled in later
        drawingStream.seek(0xEC);
        // The length of this first 0xEC record is patched later by writeChunks or writeContainer
        // through pendingRecordPos.
        pendingRecordPos = drawingStream.available();
        drawingStream.setMark(2);
        // Reads the outermost header from the start of the serialization; the sequence
        // truncate(2), readInt, readUnsignedByte yields the record type, then its body length, and
        // is repeated for every child below.
        stream.setFlags(0);
        stream.truncate(2);
        int type = stream.readInt();
        // Anything other than an outer 0xF002 record leaves only the opened 0xEC header in
        // drawingStream.
        if (type != 0xF002) return;
        // remainingLength counts the outer body bytes not yet walked; each child subtracts its
        // 8-byte header and its body.
        int remainingLength = stream.readUnsignedByte();
        int value = 0;
        int offset = 0;
        boolean complete = false;

        while (!complete) {
            switch (type) {
                case 0xF002:
                    // Only the outer 8-byte header is copied; the stream then sits at the first
                    // child, which is why this type is not stepped over below.
                    stream.setFlags(value);
                    FileFormatUtil.transferBytes(stream, drawingStream, 8);
                    chunkLength += 8;
                    break;
                case 0xF003:
                    // A 0xF003 child adds its 8-byte header here, and writeContainer walks and
                    // splits its children, opening new 0xEC records as needed.
                    stream.setFlags(value);
                    FileFormatUtil.transferBytes(stream, drawingStream, 8);
                    chunkLength += 8;
                    writeContainer(true, offset, stream, dataStream, v);
                    break;
                case 0xF005:
                    // A 0xF005 child becomes its own 0xEC record, whose length offset + 8 is known
                    // up front, so chunkLength is left unchanged.
                    drawingStream.seek(0xEC);
                    drawingStream.seek(offset + 8);
                    stream.setFlags(value);
                    FileFormatUtil.transferBytes(stream, drawingStream, offset + 8);
                    break;
                case 0xF008:
                    stream.setFlags(value);
                    FileFormatUtil.transferBytes(stream, drawingStream, offset + 8);
                    chunkLength += offset + 8;
                    break;
            }

            // Unlisted child types are skipped without copying; every child is stepped over to its
            // end, because the copies and writeContainer leave the stream elsewhere.
            if (type != 0xF002) {
                stream.setFlags(value + 8 + offset);
                remainingLength -= offset;
            }

            // Fewer than 8 bytes cannot hold another header. Example: an outer body of 100 bytes
            // with children of 20 and 64 bytes ends at 100 - 8 - 20 - 8 - 64 = 0.
            if (remainingLength < 8) {
                complete = true;
            } else {
                value = stream.available();
                stream.truncate(2);
                type = stream.readInt();
                offset = stream.readUnsignedByte();
                remainingLength -= 8;
            }
        }
    }

    // Writes a block of sheet data from one data stream to another
    private void writeSheetBlock(DataStream stream, DataStream dataStream, boolean flag) {
        int read; // Bytes per chunk
        int pos;
        int var;
        // flag picks the piece layout: 8210 data bytes with 14 extra counted, or 8224 with none;
        // in both cases var + read is 8224, the value given to seek for each full piece.
        if (flag) {
            read = 8216 - 6;
            pos = 18504 + 7616;
            var = 14;
        } else {
            read = 8232 - 8;
            pos = 60160;
            var = 0;
        }

        int sum = stream.readVersion(); // Total number of bytes to write
        int iterations = sum / read; // Number of full chunks

        // Data shorter than one piece becomes a single piece sized var + sum; in flag mode
        // setPosition(26120), setMark(10) and setPosition(512) precede the data, as for every
        // piece below.
        if (iterations == 0) {
            if (flag) {
                dataStream.setPosition(pos);
                dataStream.seek(var + sum);
                stream.setFlags(0);
                dataStream.setPosition(26120);
                dataStream.setMark(10);
                dataStream.setPosition(512);
                FileFormatUtil.transferBytes(stream, dataStream, stream.readVersion());
            } else {
                dataStream.setPosition(pos);
                dataStream.seek(sum);
                stream.setFlags(0);
                FileFormatUtil.transferBytes(stream, dataStream, stream.readVersion());
            }
        } else {
            // Write in segments
            for (int i = 0; i < iterations; ++i) {
                // Unflagged, only the first two pieces use pos and later ones use 15360. Example:
                // sum 20000 with read 8224 gives two full pieces at pos and a 1552-byte tail at
                // 15360.
                if (i < 2 || flag) {
                    dataStream.setPosition(pos);
                } else {
                    dataStream.setPosition(15360);
                }
                dataStream.seek(8224);
                stream.setFlags(read * i);

                if (flag) {
                    dataStream.setPosition(26120);
                    dataStream.setMark(10);
                    dataStream.setPosition(512);
                }
                FileFormatUtil.transferBytes(stream, dataStream, read);
            }

            // The tail piece is always written, even when remain is 0; with iterations == 1 it is
            // the second piece and so still uses pos.
            int remain = sum % read;
            stream.setFlags(read * iterations);

            if (flag) {
                dataStream.setPosition(pos);
            } else if (iterations == 1) {
                dataStream.setPosition(pos);
            } else {
                dataStream.setPosition(15360);
            }
            dataStream.seek(var + remain);

            if (flag) {
                dataStream.setPosition(26120);
                dataStream.setMark(10);
                dataStream.setPosition(512);
            }
            FileFormatUtil.transferBytes(stream, dataStream, remain);
        }
        stream.reset();
    }

    // Writes data for a container shape by processing shape records
    private void writeContainer(boolean flag, int offset, DataStream dataStream, DataStream dataSteam, IntHashtable2 v) throws IOException {
        // offset is the container's body length and the stream sits at its first child;
        // remainingLength is that length minus the first child's header and body.
        int pos = dataStream.available();
        dataStream.truncate(2);
        int type = dataStream.readInt();

        int length = dataStream.readUnsignedByte();
        int remainingLength = offset - 8 - length;
        int shapeCount = 0;
        boolean complete = false;

        while (!complete) {
            switch (type) {
                // The child that continues the open record is index 1 for the top-level call
                // (index 0 went into the record already opened) and index 0 for nested calls;
                // shapeCount counts only 0xF003 and 0xF004 children.
                case 0xF003:
                    // Start a new 0xEC record for this group unless it continues the current one
                    if (!(flag && shapeCount == 1 || !flag && shapeCount == 0)) {
                        // Write back the length of the pending record first
                        if (pendingRecordPos > 0) {
                            drawingStream.writeIntAt(pendingRecordPos, chunkLength);
                            pendingRecordPos = -1;
                            chunkLength = 0;
                        }
                        drawingStream.seek(0xEC);
                        pendingRecordPos = drawingStream.available(); // Temporarily take this place, then write back
                        drawingStream.setMark(2);
                    }
                    // The group's 8-byte header joins the open record before its own children are
                    // walked recursively with flag false.
                    dataStream.setFlags(pos);
                    FileFormatUtil.transferBytes(dataStream, drawingStream, 8);
                    chunkLength += 8;
                    writeContainer(false, length, dataStream, dataSteam, v);
                    shapeCount++;
                    // Jumps to the child's end wherever the recursive walk stopped.
                    dataStream.setFlags(pos + 8 + length);
                    break;
                case 0xF004: {
                    // containsClientData moves the stream, so the position is restored to just
                    // after this shape's header.
                    boolean contains = containsClientData(dataStream, length);
                    dataStream.setFlags(pos + 8);
                    // The first child of a top-level call goes whole into the 0xEC record that
                    // writeShapeRecords already opened, leaving it open.
                    if (flag && shapeCount == 0) {
                        dataStream.setFlags(pos);
                        FileFormatUtil.transferBytes(dataStream, drawingStream, length + 8);
                        chunkLength += length + 8;
                    } else {
                        int recordLength;
                        // A continuing child adds the open record's bytes to its own, so
                        // writeChunks copies only length + 8 new bytes and patches the combined
                        // total. Example: chunkLength 16 and a 100-byte body give recordLength
                        // 124.
                        if (flag && shapeCount == 1 || !flag && shapeCount == 0) {
                            recordLength = chunkLength + length + 8;
                        } else {
                            // Otherwise any open record is closed with its current length, and a
                            // fresh 0xEC record holds this child alone.
                            if (pendingRecordPos > 0) {
                                drawingStream.writeIntAt(pendingRecordPos, chunkLength);
                                pendingRecordPos = -1;
                                chunkLength = 0;
                            }
                            drawingStream.seek(0xEC);
                            // Temporarily take this place, then write back
                            pendingRecordPos = drawingStream.available();
                            drawingStream.setMark(2);
                            recordLength = length + 8;
                        }
                        // writeChunks always closes the record, so the next child finds
                        // pendingRecordPos at -1.
                        writeChunks(dataStream, pos, recordLength, contains);
                    }
                    // v is keyed by the end offset of each 0xF004 record in the source; an entry
                    // with a non-negative start names a span of iArray[1] bytes in the second
                    // stream, appended right after the record and not added to chunkLength.
                    int index = pos + 8 + length;
                    int[] iArray = (int[]) v.get(index);
                    if (iArray != null && iArray[0] >= 0) {
                        dataSteam.setFlags(iArray[0]);
                        FileFormatUtil.transferBytes(dataSteam, drawingStream, iArray[1]);
                    }
                    shapeCount++;
                    dataStream.setFlags(index);
                    break;
                }
                default: {
                    // Other child types are copied whole and counted in chunkLength, but do not
                    // advance shapeCount.
                    dataStream.setFlags(pos);
                    FileFormatUtil.transferBytes(dataStream, drawingStream, length + 8);
                    dataStream.setFlags(pos + 8 + length);
                    chunkLength += length + 8;
                    break;
                }
            }
            // Stops when the children's headers and bodies have used up the container's length,
            // e.g. a 100-byte body with children of 20 and 64 bytes: 100 - 28 = 72, then 72 - 72 =
            // 0.
            if (remainingLength <= 0) {
                complete = true;
                continue;
            }
            pos = dataStream.available();
            dataStream.truncate(2);
            type = dataStream.readInt();
            length = dataStream.readUnsignedByte();
            remainingLength -= 8;
            remainingLength -= length;
        }
    }

    // Writes shape IDs to the drawing stream
    private void writeShapeIds(EditableObject[] fcObjects) {
        if (null == fcObjects) return;
        int objects = fcObjects.length;
        if (objects <= 0) return;

        // The byte count given to seek is 20 plus 4 per object, capped at 8224 once there are more
        // than 2052 objects.
        drawingStream.setPosition(60672);
        drawingStream.seek(objects > 513 * 4 ? 8224 : objects * 4 + 16 + 4); // Size
        ShapeUtil.writeRecord(0xF119, 0, 8 + objects * 4 + 4, drawingStream); // choice: MS-ODRAW 2.2.33 OfficeArtFDGSL rh.recType MUST be 0xF119 (0xF129 is the PPT TimeModifier atom); RecordParser reads this record under 0xF119
        drawingStream.skip(objects);
        drawingStream.setLimit(0);
        EditableObject o = null;
        int previous = -1;

        for (int i = 0; i < objects; ++i) {
            // A mapped id replaces the object: the first object's mapping supplies the index, also
            // kept in previous, while later mapped objects write nothing.
            if (shapeById != null) o = shapeById.get(fcObjects[i].getObjectId());
            int current;
            // Unmapped objects, and all objects while shapeById is null, use their own index; -1
            // means no entry and nothing is written.
            if (o == null) current = lookupShapeIndex(fcObjects[i]);
            else if (i == 0) previous = current = lookupShapeIndex(o);
            else current = -1;
            if (current != -1) drawingStream.skip(current);
            // A new piece starts at i = 2051, 4108, 6164 and every 2056 objects after, sized 4
            // bytes per remaining object up to 8224. Example: 5000 objects give 8224 at i = 2051
            // (2949 left) and 3568 at i = 4108 (892 left).
            if (i == 2051 || i > 4107 && (i - 2052) % 2056 == 0) {
                drawingStream.setPosition(15360);
                int rest = objects - i;
                drawingStream.seek(rest > 2056 ? 8224 : rest * 4);
            }
        }
        // The first object's index is written once more at the end, reused from the first
        // iteration when its id was mapped.
        if (previous == -1) previous = lookupShapeIndex(fcObjects[0]);
        drawingStream.skip(previous);
    }

    // Method to determine if a container shape includes a ClientData record
    private boolean containsClientData(DataStream dataStream, int length) {
        boolean containsClientData = false;
        int pos = dataStream.available(); // Position of the current record
        dataStream.truncate(2);
        int type = dataStream.readInt();
        int v = dataStream.readUnsignedByte();
        // remainingLength covers the children after the first; each further header and body is
        // subtracted.
        int remainingLength = length - 8 - v;

        boolean complete = false;

        while (!complete) {
            // On a 0xF00D match the stream is left just past that child and the scan ends early;
            // callers reposition afterwards.
            if (type == 0xF00D) {
                pos += 8;
                dataStream.setFlags(pos + v);
                containsClientData = true;
                complete = true;
                continue;
            }

            // Without a match the stream steps to the child's end; once the shape's length is used
            // up the scan returns false.
            dataStream.setFlags(pos + 8 + v);
            if (remainingLength <= 0) {
                complete = true;
                continue;
            }

            pos = dataStream.available();
            dataStream.truncate(2);
            type = dataStream.readInt();
            v = dataStream.readUnsignedByte();
            remainingLength = remainingLength - 8 - v;
        }

        return containsClientData;
    }

    // Exclusive end column per selected column; a merged range fills only the slot of its last column
    private int[] computeColumnSpans(SheetView sheetView, AutoStatusHolder autoStatusHolder) {
        Vector<CellRange> sel_regions;
        CellRange sel_region;
        int n = 0;
        boolean merged = false;
        int selrow = autoStatusHolder.getRow();
        int beginCol = autoStatusHolder.getStartCol();
        int endCol = autoStatusHolder.getEndCol();
        int totalSel = endCol - beginCol + 1;
        // One slot per column from beginCol to endCol; slots passed over by a merged range keep 0.
        int[] boundaries = new int[totalSel];
        sel_regions = sheetView.getMergedRanges();
        int size = sel_regions == null ? 0 : sel_regions.size();
        // Without merged ranges each slot holds its column plus one, e.g. columns 2..4 give [3, 4,
        // 5].
        if (size == 0) {
            for (int i = 0; i < totalSel; ++i) {
                boundaries[i] = beginCol + i + 1;
            }
        } else {
            int index = 0;
            int col = beginCol;
            while (col <= endCol) {
                merged = false;
                for (index = 0; index < size; ++index) {
                    sel_region = sel_regions.get(index);
                    // Only the first merged range containing the row at col is used; col jumps to
                    // its end column, and ++col resumes after it.
                    merged = sel_region.contains(selrow, col);
                    if (!merged) continue;
                    col = sel_region.getEndColumn();
                    // A range ending past endCol fills the last slot. Example: columns 2..6 with a
                    // merge over 3..4 give [3, 0, 5, 6, 7].
                    int slot = col > endCol ? totalSel - 1 : col - beginCol;
                    boundaries[slot] = col + 1;
                    n = slot + 1;
                    break;
                }
                if (!merged) {
                    // n is the next free slot; after a merge it continues right after that merge's
                    // slot.
                    boundaries[n] = col + 1;
                    ++n;
                }
                ++col;
            }
        }
        return boundaries;
    }

    private EditableObject[] mergeShapes(EditableObject[] object2s, Vector<EditableObject> img) {
        AutoStatusHolder eib = sheet.getAutoStatus(); // choice: the holder of the sheet's auto filter (operators per column, start/end columns), as RangeMover reads it with getAutoStatus
        // Shapes are added only when the status range fits rows up to 65535 and columns up to 255;
        // they are appended to the caller's img vector.
        if (eib != null && eib.getEndRow() <= 65535 && eib.getEndCol() <= 255) {
            boolean linked = false;
            boolean multi = false;
            int row = eib.getRow();
            int col = eib.getStartCol();
            int[] cols = computeColumnSpans(sheet, eib);
            int nc = cols.length;
            int mulSt = 0;
            for (int j = 0; j < nc; ++j) {
                // A 0 slot gives ec -1; the first such index is kept in mulSt so the next real
                // slot's shape starts there. Example: startCol 2 and spans [3, 0, 5, 6, 7] give
                // shapes over columns 2..3, then 3..5.
                int ec = cols[j] - 1;
                int op = eib.getOperator(j);
                // A non-zero operator on any slot, skipped ones included, marks the next shape
                // created as linked.
                if (op != 0) {
                    linked = true;
                }
                if (ec == -1) {
                    if (!multi) {
                        multi = true;
                        mulSt = j;
                    }
                    continue;
                }
                EditableObject floatingShape = new ShapeObject(sheet.self(), -1, 201, null, null);
                if (multi) {
                    floatingShape.setStartColumn(col + mulSt);
                    multi = false;
                } else {
                    floatingShape.setStartColumn(ec);
                }
                // Each shape covers one row, from its start column to ec + 1.
                floatingShape.setStartRow(row);
                floatingShape.setEndColumn(ec + 1);
                floatingShape.setEndRow(row + 1);
                floatingShape.setFlagCode(-5321);
                if (linked) {
                    floatingShape.setLinked(null, true);
                    linked = false;
                }
                img.addElement(floatingShape);
            }
        }
        // Objects past row 65535 or column 255 are dropped; the result lists img's entries first,
        // then the kept objects in their given order.
        Vector<EditableObject> vector = new Vector<EditableObject>();
        for (EditableObject editableObject : object2s) {
            if (editableObject.getFirstRow() > 65535 || editableObject.getFirstColumn() > 255) continue;
            vector.add(editableObject);
        }
        int size = vector.size();
        int imgSize = img.size();
        EditableObject[] objects = new EditableObject[size + imgSize];
        img.toArray(objects);
        for (int i2 = 0; i2 < size; ++i2) {
            objects[imgSize + i2] = vector.get(i2);
        }
        return objects;
    }

    public DataStream writeDrawing(Vector<EditableObject> vector, Hashtable<EditableObject, DoorRecord> hashtable) throws IOException {
        EditableObject[] objects;
        shapes = vector;
        ((AutoShapeManager) sheet.getShapeManager()).collectCellObjects();
        DoorsRecord Doors = sheet.self();
        // Ids are looked up one by one in table 49; a content type 10 object is kept only if its
        // anchor cell has a valid index under 32716 or 32709.
        int[] idsRecord = (int[]) sheet.self().getRaw(201, 43);
        if (null != idsRecord) {
            int size = idsRecord.length;
            ArrayList<EditableObject> vector1 = new ArrayList<EditableObject>();
            for (int i = 0; i < size; ++i) {
                EditableObject fcObject = (EditableObject) Doors.getObject(49, idsRecord[i]);
                boolean tcn = true;
                if (fcObject != null && fcObject.getContentType() == 10) {
                    CellAttribute attr = sheet.getCellAttribute(fcObject.getFirstRow(), fcObject.getFirstColumn());
                    if (attr == null || !CellTextUtil.isValidIndex(attr.getExtAttrValue(32716)) && !CellTextUtil.isValidIndex(attr.getExtAttrValue(32709))) { // choice: an int index under 32716/32709 is tested with isValidIndex, as first-commit StyleAttrCache:526 and FillOperation:688
                        tcn = false;
                    }
                }
                if (!tcn) continue;
                vector1.add(fcObject);
            }
            if (vector1.size() > 0) {
                objects = new EditableObject[vector1.size()];
                objects = vector1.toArray(objects);
            } else {
                objects = null;
            }
        } else {
            objects = null;
        }
        // vector serves both as shapes and as mergeShapes' img, so shapes added there are also
        // cleaned up by writeShapes.
        objects = objects == null ? new EditableObject[]{} : objects;
        return writeShapes(false, mergeShapes(objects, vector), hashtable);
    }

    public DataStream writeShapes(boolean flag, EditableObject[] fcObjects, Hashtable<EditableObject, DoorRecord> hashtable) throws IOException {
        DataStream drawing;
        // An empty array writes nothing, runs only the cleanup below and returns drawingStream
        // unchanged.
        if (fcObjects.length != 0) {
            if (recordBuilder == null) {
                recordBuilder = new StreamWriter((byte) 1, host);
                recordBuilder.setStyleTable(options);
            } else {
                recordBuilder.setState((byte) 1, host);
                recordBuilder.reset();
            }

            // The side stream and the IntHashtable2 go to init and are read later by
            // writeContainer to append per-shape spans.
            DataStream dataStream = FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir(
                    "otherStream.txt")), "rw", false);

            IntHashtable2 v = new IntHashtable2(20);


            recordBuilder.init(sheet, dataStream, v, context, hashtable, flag);


            drawing = FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir(
                    "dgcStream.txt")), "rw", false);

            // Writing shapes
            ShapeUtil.writeRecord(61442, 15, 0, drawing);
            recordBuilder.write(fcObjects, false, drawing);
            shapeIndexes = recordBuilder.getShapeIndexMap();

            drawing.writeShortAt(4, drawing.readCount() - 8);

            // With flag set the unsplit serialization is returned directly, skipping the split,
            // the index list, the pending-shape records and the cleanup.
            if (flag) return drawing;

            writeShapeRecords(drawing, dataStream, v);
            drawing.reset();
            dataStream.reset();
            EditableObject[] fl = ((AutoShapeManager) sheet.getShapeManager()).getFloatingObjects();

            // The index list relies on shapeIndexes from this run, so it must follow
            // getShapeIndexMap.
            writeShapeIds(fl);
            Vector<EditableObject> pes = recordBuilder.getPendingShapes();
            if (pes != null) {
                IntArrayList pea = recordBuilder.getTimingInfo();
                // pes and the timing list are paired by position, so pea needs an entry for each
                // pending shape.
                int count = pes.size();

                for (int i = 0; i < count; i++) {
                    EditableObject no = pes.get(i);
                    if (no.getFirstRow() <= 65535 && no.getFirstColumn() <= 255) {

                        // length is taken before the 2-byte mark, so available() - length - 2
                        // counts only the bytes written after it; e.g. 30 bytes of fields and name
                        // patch 30.
                        drawingStream.setPosition(7168);
                        int length = drawingStream.available();
                        drawingStream.setMark(2);
                        drawingStream.seek(no.getFirstRow());
                        drawingStream.seek(no.getFirstColumn());
                        drawingStream.seek(no.getLeftMargin() == 1 ? 2 : 0);
                        drawingStream.seek(pea.get(i));
                        // A null or empty name is written as a single space with length 1.
                        String sn = PropertyWriter.getStringProperty(sheet.getName());
                        if (sn != null && sn.length() != 0) {
                            drawingStream.seek(sn.length());
                            drawingStream.writeInt(1);
                            drawingStream.writeString(sn);
                        } else {
                            drawingStream.seek(1);
                            drawingStream.writeInt(1);
                            drawingStream.writeString(" ");
                        }
                        drawingStream.writeIntAt(length, drawingStream.available() - length - 2);
                    }
                }
            }
        }


        // Clears each shape's entries in tables 26 and 48 of its sheet record, skipping negative
        // and Integer.MAX_VALUE indices, then empties and drops shapes and shapeById.
        if (shapes != null) {
            int size = shapes.size();
            while (--size >= 0) {
                EditableObject no = this.shapes.get(size);
                DoorsRecord Doors = no.getSheetRef();
                int n1 = no.getSharedAttrIndex2();
                if (n1 >= 0 && n1 != Integer.MAX_VALUE) {
                    Doors.setValue(26, n1, null);
                }

                n1 = no.getContentIndex();
                if (n1 >= 0 && n1 != Integer.MAX_VALUE) {
                    Doors.setValue(48, n1, null);
                }
            }
            if (null != shapeById) {
                shapeById.clear();
                shapeById = null;
            }
            if (null != shapes) {
                shapes.clear();
                shapes = null;
            }
        }
        // Returns the field opened by setSheet, not the local drawing stream.
        return drawingStream;
    }

    public DataStream writeScaledShapes(EditableObject[] fcObjects, float scaleX, float scaleY, byte pageOrientation) throws IOException {
        if (fcObjects.length != 0) {

            // A fresh StreamWriter without a door record table is used per call, leaving
            // recordBuilder untouched.
            StreamWriter streamWriter = new StreamWriter((byte) 1, host);
            streamWriter.setStyleTable(options);

            DataStream otherStream = FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir("otherStream.txt")),
                    "rw", false);

            IntHashtable2 recordMap = new IntHashtable2(20);
            streamWriter.init(sheet, otherStream, recordMap, context, null, false);

            // This local shadows the field: serialization goes to the local stream, and
            // writeShapeRecords splits it into the field, which is returned.
            DataStream drawingStream = FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir(
                    "dgcStream.txt")), "rw", false);

            ShapeUtil.writeRecord(61442, 15, 0, drawingStream);

            streamWriter.defaultType = pageOrientation;
            streamWriter.offsetX = scaleX;
            streamWriter.offsetY = scaleY;
            streamWriter.write(fcObjects, false, drawingStream);

            // Replaces shapeIndexes with this run's map, though no index list or pending-shape
            // records are written here.
            this.shapeIndexes = streamWriter.getShapeIndexMap();
            drawingStream.writeShortAt(4, drawingStream.readCount() - 8);
            writeShapeRecords(drawingStream, otherStream, recordMap);
            drawingStream.reset();
            otherStream.reset();

        }
        return this.drawingStream;
    }

    /**
     * Leaves sheet null, so setSheet must run again before any write.
     */
    public void release() {
        if (null != host) {
            host.release();
        }

        if (null != shapeIndexes) {
            shapeIndexes.clear();
            shapeIndexes = null;
        }
        sheet = null;
        if (drawingStream != null) {
            // drawingStream is cleared only when reset succeeds; a failure is logged and the
            // reference kept.
            try {
                drawingStream.reset();
                drawingStream = null;
            } catch (Exception inner) {
                ShapeUtil.logException(inner);
            }
        }

        recordBuilder = null;
    }

    public void writeDrawingGroup(DataStream dataStream, boolean flag) throws IOException {
        IntArrayList colorTable = host.getColorTable();
        // Nothing is written without colors; otherwise the group's length short at offset 4 is set
        // to its size minus 8, and writeSheetBlock splits it into dataStream using flag's layout.
        if (colorTable != null && colorTable.size() != 0) {
            DataStream drawingGroup = FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir("drawingGroup" +
                    ".txt")), "rw", false);

            ShapeUtil.writeRecord(61440, 15, 0, drawingGroup);
            new DrawingState(drawingGroup, host).write((byte) 1);
            drawingGroup.writeShortAt(4, drawingGroup.available() - 8);
            writeSheetBlock(drawingGroup, dataStream, flag);
        }
    }

    public void setSheet(SheetView sheetView) {
        this.sheet = sheetView;
        // Each call opens a fresh output storage and drops the previous run's indices and open
        // record, so it must precede every write method.
        this.drawingStream = FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir("msoDrawing.txt")), "rw",
                false);

        if (this.shapeIndexes != null) {
            this.shapeIndexes.clear();
            this.shapeIndexes = null;
        }

        pendingRecordPos = -1;
        chunkLength = 0;
    }
}
