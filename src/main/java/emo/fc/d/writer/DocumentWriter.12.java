package emo.fc.d.writer;

import emo.commonkit.FileFormatUtil;
import emo.fc.convert.SoundExContext;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;
import java.util.Vector;

public class DocumentWriter implements BuildStore {

    private RecordWriter recordWriter;
    private RecordWriter recordWriter2;
    private int baseIndex;
    private PresentationModel model;
    private SoundExContext byteStream;
    private boolean hasExtras;
    private BackgroundSettings background;
    private SelectableShapes animations;
    public IntArrayList context2;
    public Vector slides;
    public boolean dirty;
    public int count;

    /**
     * Writes one fixed-size entry per slide inside a single enclosing record whose start offset is
     * taken first, so finishRecord can close the whole group.
     */
    private void writeFlagRecord(int p_total_slides) throws IOException {

        int p_page_number = this.model.getPage();

        int v_start_offset = this.recordWriter.getPosition();

        this.recordWriter.writeHeader(2, 15, 4080, 0);

        // The first slide's id is the page number plus this base. The base grows by one when
        // background or extras exist and by one more when animations exist. Example: page 3,
        // baseIndex 0, background set, no animations gives a base of 3, so slides 0 and 1 get 6
        // and 7.
        int v_base = 2 + this.baseIndex;
        if (this.background != null || this.hasExtras)
            v_base++;
        if (this.animations != null)
            v_base++;

        // With zero slides only the empty enclosing record is written and closed.
        for (int v_affix = 0; v_affix < p_total_slides; v_affix++) {
            // The declared length 20 equals the five ints written below; adding or removing a
            // field means changing it.
            this.recordWriter.writeHeader(0, 0, 1011, 20);
            this.recordWriter.writeInt(p_page_number + v_affix + v_base);
            this.recordWriter.writeInt(0);
            this.recordWriter.writeInt(0);
            // The fourth field is the slide's position offset by 256, so the first slide writes
            // 256.
            this.recordWriter.writeInt(v_affix + 256);
            this.recordWriter.writeInt(0);
        }
        this.recordWriter.finishRecord(v_start_offset);
    }

    /**
     * Writes a single short record to the second writer with no enclosing start offset and no
     * finishRecord call.
     */
    private void writePairRecord(int p_category, int p_key) {

        // The declared length 5 must stay in step with the char and int written after it.
        this.recordWriter2.writeHeader(p_category, 0, 61762, 5);
        this.recordWriter2.writeChar(2);
        this.recordWriter2.writeInt(p_key);
    }

    /**
     * Writes a header with a fixed length of 60 and then the image header from the shared header
     * bytes, starting at index 0 with 18 as the count passed along.
     */
    private void writeEnd(RecordWriter p_record_writer) {

        p_record_writer.writeHeader(1, 15, 1043, 60);
        writeImageHeader(this.model.getDocument7(), this.header, 0, 18, p_record_writer);
    }

    /**
     * Copies the shape collection stream into the given stream, but only when the shape counter is
     * non-zero; with zero shapes nothing is written at all.
     */
    private void writeFrameRecord(DataStream p_data_stream) throws IOException {

        int v_rule_count = this.byteStream.getShapeCounter();
        if (v_rule_count == 0)
            return;

        int v_start_offset = this.recordWriter.getPosition();

        DataStream v_data_stream = this.byteStream.getCollectionFile();

        // The collection stream is patched in place before it is copied, so the copied bytes carry
        // the adjusted value at offset 4 and the shape count at offset 16.
        v_data_stream.writeShortAt(4, v_data_stream.readVersion() - 8);
        v_data_stream.writeShortAt(16, v_rule_count);
        // Source flags are reset to 0 and the target's flags set to its own readVersion before the
        // transfer, which then moves readVersion bytes of the source.
        v_data_stream.setFlags(0);

        p_data_stream.setFlags(p_data_stream.readVersion());
        FileFormatUtil.transferBytes(v_data_stream, p_data_stream, v_data_stream.readVersion());
        this.recordWriter.finishRecord(v_start_offset);
    }

    /**
     * Builds three nested records on the second writer, with the page data innermost.
     */
    private void writeLayers(ShapeGroup2 p_user_info) throws IOException {

        int v_start_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 5000, 0);

        int v_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 5002, 0);
        // The tag text is written as part of the middle record, before the innermost record opens.
        this.recordWriter2.writeTextAt(0, "___PPT10");

        int v_file_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 5003, 0);

        writePage(p_user_info);

        // Records are closed innermost first; closing them in another order would pair each
        // finishRecord with the wrong start offset.
        this.recordWriter2.finishRecord(v_file_offset);
        this.recordWriter2.finishRecord(v_offset);

        this.recordWriter2.finishRecord(v_start_offset);
    }

    // Maps the effect type, preset and direction to a transition name record.
    private void writeImageShape(ShapeGroup2 p_user_info, TextAnimation p_info) throws IOException {

        // Sixteen bytes of fixed data follow the leading int and alignment; the byte at index 12
        // is set to 1 only for effect types 1 and 2.
        byte[] v_data = new byte[16];
        int v_start_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeInt(-248709105);
        this.recordWriter2.writeAlign(4);

        int v_type = p_info.getEffectType();
        int v_sub_type = p_info.getPresetIndex();
        int v_flag = p_info.getCurrentFlag();

        v_data[2] = 54;
        v_data[3] = -15;
        v_data[4] = 8;
        v_data[8] = 3;
        if (v_type == 1 || v_type == 2)
            v_data[16 - 4] = 1;
        this.recordWriter2.writeBytes(v_data);

        // For type 1 a name is written only for preset 16; any other preset writes no name record.
        if (v_type == 1) {
            if (v_sub_type == 16)
                writeTextRecord(1, "fade");
        } else if (v_type == 0) {
            // The preset numbers for types 0 and 2 differ for the same name, for example dissolve
            // is 17 here and 16 for type 2, so the two switches cannot be merged.
            String v_mode = "wipe(down)";
            switch (v_sub_type) {
                case 0:
                    // When the flag is outside the listed values the switch is left without
                    // writing a name. The default value of v_mode is never written on its own.
                    if (v_flag == 0)
                        v_mode = "blinds(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "blinds(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 17:
                    v_mode = "dissolve";
                    writeTextRecord(1, v_mode);
                    break;
                case 4:
                    if (v_flag == 0)
                        v_mode = "box(in)";
                    else if (v_flag == 1)
                        v_mode = "box(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 11:
                    if (v_flag == 0)
                        v_mode = "slide(fromBottom)";
                    else if (v_flag == 1)
                        v_mode = "slide(fromLeft)";
                    else if (v_flag == 2)
                        v_mode = "slide(fromRight)";
                    else if (v_flag == 3)
                        v_mode = "slide(fromTop)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 9:
                    if (v_flag == 0)
                        v_mode = "barn(inHorizontal)";
                    else if (v_flag == 1)
                        v_mode = "barn(outHorizontal)";
                    else if (v_flag == 2)
                        v_mode = "barn(inVertical)";
                    else if (v_flag == 3)
                        v_mode = "barn(outVertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 18:
                    if (v_flag == 0)
                        v_mode = "circle(in)";
                    else if (v_flag == 1)
                        v_mode = "circle(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 40:
                case 20:
                case 24:
                case 46:
                case 19:
                case 33:
                case 26:
                case 21:
                case 34:
                case 28:
                case 37:
                case 31:
                case 30:
                case 41:
                case 38:
                case 45:
                case 47:
                case 22:
                case 23:
                case 27:
                case 36:
                case 50:
                    v_mode = "fade";
                    writeTextRecord(1, v_mode);
                    break;
                case 1:
                    if (v_flag == 0)
                        v_mode = "wipe(down)";
                    else if (v_flag == 1)
                        v_mode = "wipe(left)";
                    else if (v_flag == 2)
                        v_mode = "wipe(right)";
                    else if (v_flag == 3)
                        v_mode = "wipe(up)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                // Preset 25 of type 0 always writes wipe(right) regardless of the flag, and it
                // also takes the special attribute path below.
                case 25:
                    v_mode = "wipe(right)";
                    writeTextRecord(1, v_mode);
                    break;
                case 6:
                    if (v_flag == 0)
                        v_mode = "strips(downLeft)";
                    else if (v_flag == 1)
                        v_mode = "strips(upLeft)";
                    else if (v_flag == 2)
                        v_mode = "strips(downRight)";
                    else if (v_flag == 3)
                        v_mode = "strips(upRight)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 7:
                    if (v_flag == 0)
                        v_mode = "diamond(in)";
                    else if (v_flag == 1)
                        v_mode = "diamond(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 15:
                    if (v_flag == 0)
                        v_mode = "randombar(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "randombar(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 35:
                    v_mode = "wipe(down)";
                    writeTextRecord(1, v_mode);
                    break;
                case 14:
                    if (v_flag == 0)
                        v_mode = "plus(in)";
                    else if (v_flag == 1)
                        v_mode = "plus(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 8:
                    if (v_flag == 0)
                        v_mode = "wheel(1)";
                    else if (v_flag == 1)
                        v_mode = "wheel(2)";
                    else if (v_flag == 2)
                        v_mode = "wheel(3)";
                    else if (v_flag == 3)
                        v_mode = "wheel(4)";
                    else if (v_flag == 4)
                        v_mode = "wheel(8)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 10:
                    if (v_flag == 0)
                        v_mode = "checkerboard(across)";
                    else if (v_flag == 1)
                        v_mode = "checkerboard(down)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 13:
                    v_mode = "wedge";
                    writeTextRecord(1, v_mode);
                    break;
            }
        } else if (v_type == 2) {
            // Presets not listed here, including unknown ones, write no name record.
            String v_mode = "wipe(down)";
            switch (v_sub_type) {
                case 19:
                case 20:
                case 21:
                case 27:
                case 46:
                case 30:
                case 33:
                case 25:
                case 28:
                case 34:
                case 36:
                case 24:
                case 41:
                case 50:
                case 22:
                case 37:
                case 31:
                case 40:
                case 26:
                case 38:
                case 45:
                case 48:
                    v_mode = "fade";
                    writeTextRecord(1, v_mode);
                    break;
                case 0:
                    if (v_flag == 0)
                        v_mode = "blinds(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "blinds(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 16:
                    v_mode = "dissolve";
                    writeTextRecord(1, v_mode);
                    break;
                case 3:
                    if (v_flag == 0)
                        v_mode = "box(in)";
                    else if (v_flag == 1)
                        v_mode = "box(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 10:
                    if (v_flag == 0)
                        v_mode = "slide(fromBottom)";
                    else if (v_flag == 1)
                        v_mode = "slide(fromLeft)";
                    else if (v_flag == 2)
                        v_mode = "slide(fromRight)";
                    else if (v_flag == 3)
                        v_mode = "slide(fromTop)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 8:
                    if (v_flag == 0)
                        v_mode = "barn(inHorizontal)";
                    else if (v_flag == 1)
                        v_mode = "barn(outHorizontal)";
                    else if (v_flag == 2)
                        v_mode = "barn(inVertical)";
                    else if (v_flag == 3)
                        v_mode = "barn(outVertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 18:
                    if (v_flag == 0)
                        v_mode = "circle(in)";
                    else if (v_flag == 1)
                        v_mode = "circle(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 1:
                    if (v_flag == 0)
                        v_mode = "wipe(down)";
                    else if (v_flag == 1)
                        v_mode = "wipe(left)";
                    else if (v_flag == 2)
                        v_mode = "wipe(right)";
                    else if (v_flag == 3)
                        v_mode = "wipe(up)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 5:
                    if (v_flag == 0)
                        v_mode = "strips(downLeft)";
                    else if (v_flag == 1)
                        v_mode = "strips(upLeft)";
                    else if (v_flag == 2)
                        v_mode = "strips(downRight)";
                    else if (v_flag == 3)
                        v_mode = "strips(upRight)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 6:
                    if (v_flag == 0)
                        v_mode = "diamond(in)";
                    else if (v_flag == 1)
                        v_mode = "diamond(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 14:
                    if (v_flag == 0)
                        v_mode = "randombar(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "randombar(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 35:
                    v_mode = "wipe(down)";
                    writeTextRecord(1, v_mode);
                    break;
                case 13:
                    if (v_flag == 0)
                        v_mode = "plus(in)";
                    else if (v_flag == 1)
                        v_mode = "plus(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 7:
                    if (v_flag == 0)
                        v_mode = "wheel(1)";
                    else if (v_flag == 1)
                        v_mode = "wheel(2)";
                    else if (v_flag == 2)
                        v_mode = "wheel(3)";
                    else if (v_flag == 3)
                        v_mode = "wheel(4)";
                    else if (v_flag == 4)
                        v_mode = "wheel(8)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 9:
                    if (v_flag == 0)
                        v_mode = "checkerboard(across)";
                    else if (v_flag == 1)
                        v_mode = "checkerboard(down)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 12:
                    v_mode = "wedge";
                    writeTextRecord(1, v_mode);
                    break;
            }
        }
        // Type 0 with preset 25 passes a fixed attribute byte block to writeStringEntry; every
        // other combination goes through writeLayoutEntry instead.
        if (v_type == 0 && v_sub_type == 25) {
            byte[] v_attrs = new byte[]{15, 0, 61, -15, 45, 0, 0, 0, 16, 0, 66, -15, 37, 0, 0, 0, 3, 103, 0, 114, 0,
                    97, 0, 100, 0, 105, 0, 101, 0, 110, 0, 116, 0, 83, 0, 105, 0, 122, 0, 101, 0, 58, 0, 32, 0, 48, 0,
                    46, 0, 49, 0, 0, 0};
            writeStringEntry(p_user_info, p_info, 0, null, v_attrs);
        } else
            writeLayoutEntry(p_user_info, p_info, 0, true, null);
        // Closes the record opened at the start of this method, after the name and entry records
        // have been written inside it.
        this.recordWriter2.finishRecord(v_start_offset);
    }
    /**
     * Fixed bytes that writeEnd passes to writeImageHeader.
     */
    byte[] header = { 96, -13, 13, 48, 44, -34, 18, 0, 0, 0, 0, 0, 92, 54, -64, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
