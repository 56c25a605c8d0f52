package emo.fc.d.writer;

import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import emo.drawing.shape.NoteEntry;
import emo.fc.para.FileUtil2;
import emo.pg.index.ObjectIndex;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes document, slide-note and shape records through two record writers; one writes the main
 * record stream, the other writes per-slide and shape records.
 */
public class DocumentWriter implements BuildStore {
    private RecordWriter recordWriter;
    public IntArrayList context2;
    public DocFormatWriter context3;
    private DoorsRecord document;
    public int count;
    private PresentationModel model;
    private RecordWriter recordWriter2;
    public boolean dirty;
    byte[] header = new byte[] { 96, -13, 13, 48, 44, -34, 18, 0, 0, 0, 0, 0,
            92, 54, -64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };


    // Packs the group's boolean states into a bit field (1, 2, 4).
    private int packFlags(ShapeGroup2 group) {
        int flags = 0;
        if(!group.getPrevWord()) {
            // Bit 1 is set when getPrevWord is false, so it stores the negated value. The flags
            // are distinct bits, so incrementing from zero equals OR 1.
            ++flags;
        }

        if(group.isFlipped()) {
            flags |= 2;
        }

        if(group.isMirrored()) {
            flags |= 4;
        }

        return flags;
    }

    // Writes the entries of the given slide inside a "___PPT10" tagged container.
    // Returns the start positions of the three outer records, or null when there is nothing to write.
    private IntArrayList buildSlideRecords(int slideIndex) throws IOException {
        ObjectIndex objectIndex = this.model.getObjectIndex();
        if(objectIndex == null) {
            return null;
        } else {
            Hashtable entries = (Hashtable)objectIndex.getPageTable().get(slideIndex);
            // A missing or empty table for the slide writes nothing, so no empty containers
            // appear.
            if(entries != null && entries.size() > 0) {
                IntArrayList positions = new IntArrayList();
                int outerStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5000, 0);
                int tagStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5002, 0);
                this.recordWriter2.writeTextAt(0, "___PPT10");
                int dataStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5003, 0);
                Calendar calendar = Calendar.getInstance();

                for(int i = 0; i < entries.size(); ++i) {
                    // Entries are looked up by keys 0 to size-1. If a key in that range is
                    // missing, the Integer cast gets null and unboxing throws.
                    NoteEntry entry = (NoteEntry)this.document.getObject(151, ((Integer)entries.get(Integer.valueOf(i))).intValue());
                    int entryStart = this.recordWriter2.getPosition();
                    this.recordWriter2.writeHeader(0, 15, 12000, 0);
                    this.recordWriter2.writeTextAt(0, entry.getName());
                    String note = entry.getNote();
                    // An empty note field is left out rather than written as empty text.
                    if(note != null) {
                        this.recordWriter2.writeTextAt(1, note);
                    }

                    this.recordWriter2.writeTextAt(2, entry.getTag());
                    // The fixed length of 28 covers one int, eight words and two ints: 4 + 16 + 8
                    // bytes.
                    this.recordWriter2.writeHeader(0, 0, 12001, 28);
                    // The stored order is 0-based, but it is written 1-based.
                    this.recordWriter2.writeInt(entry.getOrder() + 1);
                    calendar.setTime(new Date(entry.getTime()));
                    // Calendar fields are written as 16-bit words: month is shifted from 0-based
                    // to 1-based, and day of week from 1-based (Sunday = 1) to 0-based.
                    this.recordWriter2.writeWord(calendar.get(1));
                    this.recordWriter2.writeWord(calendar.get(2) + 1);
                    this.recordWriter2.writeWord(calendar.get(7) - 1);
                    this.recordWriter2.writeWord(calendar.get(5));
                    this.recordWriter2.writeWord(calendar.get(11));
                    this.recordWriter2.writeWord(calendar.get(12));
                    this.recordWriter2.writeWord(calendar.get(13));
                    this.recordWriter2.writeWord(calendar.get(14));
                    // Converts screen pixels to master units at 576 per inch, e.g. 96 pixels at 96
                    // dpi give 576.
                    this.recordWriter2.writeInt((int)(entry.getPosX() / MeasureUtil.screenDpi * 576.0F));
                    this.recordWriter2.writeInt((int)(entry.getPosY() / MeasureUtil.screenDpi * 576.0F));
                    this.recordWriter2.finishRecord(entryStart);
                }

                // Containers are closed innermost first, so each outer length includes the records
                // nested inside it.
                this.recordWriter2.finishRecord(dataStart);
                this.recordWriter2.finishRecord(tagStart);
                this.recordWriter2.finishRecord(outerStart);
                // The start positions are listed outermost first.
                positions.append(outerStart);
                positions.append(tagStart);
                positions.append(dataStart);
                return positions;
            } else {
                return null;
            }
        }
    }

    private void writeEnumRecord(int instance, int value) {
        // The length of 5 covers the one-byte marker plus the four-byte value.
        this.recordWriter2.writeHeader(instance, 0, 61762, 5);
        this.recordWriter2.writeChar(1);
        this.recordWriter2.writeInt(value);
    }

    private void writeDocumentInfo(RecordWriter writer) {
        writer.writeHeader(1, 15, 1031, 60);
        this.writeImageHeader(this.model.getCharSpacing(), this.header, 0, 18, writer);
    }

    // Builds the shape records in a temporary stream and appends it to the end of the target.
    private void writeFrameData(DataStream target) throws IOException {
        int start = this.recordWriter.getPosition();
        this.recordWriter.writeHeader(0, 15, 1010, 0);
        DataStream tempStream = FileUtil2.openStorage(FileUtil2.joinPath(FileUtil2.getFcDir(), "shapeEStream.txt"), "rw", false);
        RecordWriter tempWriter = new RecordWriter(tempStream);
        Vector bulletTypes = new Vector();
        this.context3.writeBulletTypes(tempWriter, 4, bulletTypes, -1);
        this.context3.writeFirstCharRule(this.recordWriter, true);
        this.writeNames();
        this.recordWriter.writeEndPage();
        this.recordWriter.writeBreak();
        this.recordWriter.writeHeader(0, 0, 4009, 10);
        this.recordWriter.writeBytes(new byte[]{7, 0, 0, 0, 2, 0});
        this.recordWriter.writeWord(2052);
        this.recordWriter.writeWord(0);
        tempStream.setFlags(0);
        target.setFlags(target.readVersion());
        // Shape data built in the temporary stream is copied after the target's current content,
        // so it is not interleaved with the main record being written.
        FileFormatUtil.transferBytes(tempStream, target, tempStream.readVersion());
        // The temporary stream is reset after the copy so later calls start empty.
        tempStream.reset();
        // Closing the record last lets its length cover everything written since the start was
        // taken.
        this.recordWriter.finishRecord(start);
    }

    private void writeShapeRecord(ShapeGroup2 group, TextAnimation animation) throws IOException {
        int start = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 61740, 0);
        this.recordWriter2.writeHeader(0, 0, 61749, 52);
        this.recordWriter2.writeInt(4);
        this.recordWriter2.writeAlign(32);
        // A highlight index of -1 means no indexed highlight; the colour is derived from the
        // timeline length and written as three components.
        if(animation.getHighlightIndex() == -1) {
            com.android.a.a.g color = new com.android.a.a.g(animation.getTimelineLength());
            this.recordWriter2.writeInt(0);
            this.recordWriter2.writeInt(color.c());
            this.recordWriter2.writeInt(color.e());
            this.recordWriter2.writeInt(color.f());
        } else {
            this.recordWriter2.writeInt(2);
            this.recordWriter2.writeInt(animation.getHighlightIndex());
            // The indexed branch pads to 8 instead of writing the three colour ints.
            this.recordWriter2.writeAlign(8);
        }

        this.writeVisibilityEntry(group, animation, true, 4);
        this.recordWriter2.finishRecord(start);
    }
}
