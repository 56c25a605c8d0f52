/*
 * Pulls a run of records out of an input record stream, copying the wanted ones into an output
 * stream and skipping the rest, then hands the output to a RecordParser. parse walks records by id
 * and length until an unexpected id, noting where each 93 record sat in both streams, and leaves
 * the input at the record that stopped it. setStreams must come first. finish releases the parser
 * and output, while release only drops the streams and tables.
 */
package emo.fc.convert;

import emo.chart.attr.ChartObject;
import emo.commonkit.FileFormatUtil;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.fc.compound.CompoundDocument;
import emo.fc.biff.WorkbookLoader;
import emo.style.IntArrayList;
import emo.system.ErrorLog;

import java.io.IOException;

public class RecordStreamParser
{
    private RecordParser parser;

    private DataStream output, input;
    
    private IntArrayList idTracker;
    private IntHashtable2 offsets;

    private WorkbookLoader reader;

    /**
     * The parser is built once with the font palette and re-initialised on the same output
     * afterwards; any exception is logged, so parse returns normally.
     */
    private void runParser(SheetView r, com.android.a.a.g[] fontPalette, CompoundDocument parent, boolean isEnd, ChartObject chartContext) {
        try {
            // Rewinds output to its start so the parser reads what was just copied.
            output.setFlags(0);

            if (parser == null) {
                parser = new RecordParser(output, (byte) 1, null, reader);
                parser.setFontFaces(fontPalette);
            } else {
               parser.reset();
               parser.initStream(output, (byte) 1, null, reader.getLayoutCache());
            }

            parser.setBook(r, parent, isEnd, chartContext);
            parser.bindSession(input, idTracker, offsets);
            parser.parseRecords();
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }

    public void release() {
        input = null;
        if (output != null) {
            output.mark();
            output = null;
        }
        if (idTracker != null) {
            idTracker.clear();
            idTracker = null;
        }
        if (offsets != null) {
            offsets.clear();
            offsets = null;
        }
    }

    public void setStreams(WorkbookLoader reader, DataStream inputStream, DataStream outputStream) {
        this.reader = reader;
        this.input = inputStream;
        this.output = outputStream;
    }

    public void parse(SheetView r, com.android.a.a.g[] fontPalette, CompoundDocument parent, boolean isEnd, ChartObject chartContext) {
        // A record header is a 2-byte id and a 2-byte length, as the 4-byte rewind in case 438
        // shows; stepping back 2 makes the first readInt read the id ending at the current
        // position.
        int limit = input.available() - 2;
        input.setFlags(limit);

        int id = input.readInt(), length = input.readInt();
        // Input that does not start with a 236 record is left alone: nothing is copied and the
        // parser never runs.
        if (id != 236) {
            return;
        }

        idTracker = new IntArrayList();
        this.offsets = new IntHashtable2(20);

        // ignore is on from a 2057 record until a 10 record, dropping everything between them;
        // span counts the bytes of 60 records still to be skipped after a 127 record.
        boolean isOk = true, ignore = false;
        int span = 0;

        while (isOk) {
            switch (id) {
                case 60:
                    // While span is positive, the 60 record is skipped and its length deducted
                    // from span.
                    if (span > 0) {
                        span -= length;

                        input.truncate(length);
                    } else {
                        if (!ignore) {
                            FileFormatUtil.transferBytes(input, output, length);
                        } else {
                            input.truncate(length);
                        }
                    }

                    break;
                case 438:
                    if (!ignore) {
                        // 回退四个字节，连同记录头一起复制
                        input.setFlags(input.available() - 4);
                        length += 4;

                        FileFormatUtil.transferBytes(input, output, length);
                    } else {
                        input.truncate(length);
                    }

                    break;
                case 236:
                    if (!ignore) {
                        FileFormatUtil.transferBytes(input, output, length);
                    } else {
                        input.truncate(length);
                    }

                    break;
                // Not copied: the output position where the next copied record will land goes into
                // idTracker and is mapped to the input position of this record's header, 4 bytes
                // back.
                case 93:
                    if (!ignore) {
                        int record = output.available();
                        idTracker.add(record);

                        limit = input.available() - 4;
                        offsets.put(record, Integer.valueOf(limit));
                    }

                    input.truncate(length);
                    break;
                case 237:
                    if (!ignore) {
                        FileFormatUtil.transferBytes(input, output, length);
                    } else {
                        input.truncate(length);
                    }

                    break;
                case 127:
                    // After skipping 4 bytes, one byte is read, and span becomes that byte minus
                    // length plus 8. With byte 200 and length 100, span is 108, so the next 108
                    // bytes of 60 records are skipped.
                    input.truncate(4);

                    int free = input.readUnsignedByte() - length + 8;
                    span = free;
                    length -= 8;

                    input.truncate(length);

                    break;
                case 10:
                    ignore = false;
                    break;
                case 2057:
                    ignore = true;
                    input.truncate(length);

                    break;
                // An unknown id ends the walk, unless ignore is on; then it is skipped like the
                // others.
                default:
                    if (!ignore) {
                        isOk = false;
                    } else {
                        input.truncate(length);
                    }

                    break;
            }

            // The header after the stopping record is still read here, which is why the end steps
            // back 8.
            id = input.readInt();
            length = input.readInt();
        }

        // Steps back over the two headers read last, so the input sits at the start of the record
        // that ended the walk.
        limit = input.available() - 8;
        input.setFlags(limit);

        runParser(r, fontPalette, parent, isEnd, chartContext);

        // With isEnd the output is reset and dropped, so any further parsing needs setStreams
        // again.
        if (isEnd) {
            if (output != null) {
                output.reset();

                output = null;
            }
        }
    }

    public EditableObject[] parseShapes(com.android.a.a.g[] fontPalette, int length, DoorsRecord thisDoc) throws IOException {
        // The first 14 bytes are skipped and the remaining length - 14 are copied; for length 114
        // that is 100 bytes.
        input.truncate(14);

        FileFormatUtil.transferBytes(input, output, length - 14);
        output.setFlags(0);

        if (parser == null) {
            parser = new RecordParser(output, (byte) 1, thisDoc, reader);
            parser.setFontFaces(fontPalette);
        } else {
            parser.reset();
            parser.initStream(output, (byte) 1, null, reader.getLayoutCache());
        }

        // On reuse initStream gets no document, so it is attached here on both paths.
        parser.attachDocument(thisDoc);
        parser.parseRecords();

        return parser.getChildObjects();
    }

    public void finish() {
        if (parser != null) {
            parser.release();
            parser = null;
        }

        if (output != null) {
            output.reset();

            output = null;
        }
    }
}
