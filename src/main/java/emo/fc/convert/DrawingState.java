/*
 * Writes a drawing section into a DataStream from the color table, data blocks and entries held by
 * a SoundExContext, with the output shaped by a mode byte. write stores the mode and then runs
 * four writers in a fixed order: the slide-data record, then either full sound entries (mode 1) or
 * bare data blocks (other modes), then theme values, then a palette record. Record sizes are not
 * known in advance, so a header is written first and its length is patched in afterwards. That
 * uses positions read from available() and writeShortAt.
 */
package emo.fc.convert;

import emo.commonkit.FileFormatUtil;
import emo.commonkit.ImageFileHelper;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;

import java.io.IOException;
import java.util.ArrayList;

public class DrawingState {

    private DataStream stream;
    private SoundExContext context;
    /**
     * Set only by write, and read by every private writer, so those writers must not run before
     * write has stored it.
     */
    private byte mode;

    public DrawingState(DataStream dataStream, SoundExContext layout2) {
        this.stream = dataStream;
        this.context = layout2;
    }

    private void writeSlideData() throws IOException {
        int startPos = stream.available();
        ShapeUtil.writeRecord(0xf006, 0, 0, stream);
        int colorCount = context.getColorTable().size();
        int offset = computeBaseOffset();
        stream.skip(offset);
        // Remembered so the count written on the next lines can be overwritten once mode 1 has
        // added chunks.
        int savedPos = stream.available();
        // Starts at one more than the number of colors and grows by one for each extra 1024 chunk
        // in mode 1.
        int extraRecords = colorCount + 1;
        stream.skip(extraRecords);
        int totalOffset = computeSlotSum();
        stream.skip(totalOffset);
        stream.skip(colorCount);

        if (mode == 1) {
            for (int i = 0; i < colorCount; ++i) {
                stream.skip(i + 1);
                int colorVal = context.getColorTable().get(i);
                // Uses a strict comparison: 2500 gives two 1024 chunks and then 452, while 2048
                // gives one chunk and then 1024, and exactly 1024 gives no chunk.
                if (colorVal > 1024) {
                    // values above 1024 are written as several 1024-sized chunks
                    while (colorVal > 1024) {
                        stream.skip(1024);
                        colorVal -= 1024;
                        stream.skip(i + 1);
                        ++extraRecords;
                    }
                }
                stream.skip(colorVal);
            }
            if (extraRecords != colorCount + 1) {
                // go back and patch the record count written earlier
                int currentPos = stream.available();
                stream.setFlags(savedPos);
                stream.skip(extraRecords);
                stream.setFlags(currentPos);
            }
        } else {
            for (int i = 0; i < colorCount; ++i) {
                stream.skip(i + 1);
                int colorVal = context.getColorTable().get(i);
                stream.skip(colorVal);
            }
        }

        int recordEnd = stream.available();
        // The patched length leaves out eight header bytes: a start of 100 and an end of 160 write
        // 52 at position 104.
        int recordSize = recordEnd - startPos;
        int recordOffset = startPos + 4;
        stream.writeShortAt(recordOffset, recordSize - 8);
    }

    private void writeThemeColors() {
        // Any mode other than 1 or 3 writes nothing here.
        if (mode == 3) {
            stream.setLimit(0x63000BF0);
            stream.skip(0x24);
            stream.seek(0x181);
            stream.setLimit(0x04000008);
            stream.seek(0x183);
            stream.setLimit(8);
            stream.seek(0x1BF);
            stream.setLimit(0x10001000);
            stream.seek(0x1C0);
            stream.setLimit(0x01000008);
            stream.seek(0x1FF);
            stream.setLimit(0x08000800);
            stream.seek(0x201);
            stream.setLimit(0x02000008);
        } else if (mode == 1) {
            stream.setLimit(0x33000BF0);
            stream.skip(0x12);
            stream.seek(0xBF);
            stream.setLimit(0x08000800);
            stream.seek(0x181);
            stream.setLimit(0x41000008);
            stream.seek(0x1C0);
            stream.setLimit(0x40000008);
        }
    }

    private void writeSoundEntries() throws IOException {
        ArrayList<byte[]> dataBlocks = context.getDataBlocks();
        ArrayList<Object[]> entries = context.getEntries();
        int entryCount = dataBlocks.size();
        // With no data blocks, nothing is written and neither list is cleared.
        if (entryCount > 0) {
            int startPos = stream.available();
            // The second field packs the count above four low bits set to 15, so three entries
            // give 63.
            ShapeUtil.writeRecord(0xF001, (entryCount << 4) + 15, 0, stream);

            for (int i = 0; i < entryCount; ++i) {
                int entryStart = stream.available();
                stream.writeBytes(dataBlocks.get(i));
                // entries is indexed in step with dataBlocks, so it must hold at least as many
                // items.
                Object[] entryInfo = entries.get(i);
                stream.writeBytes((byte[]) entryInfo[0]);
                if (entryInfo[1] != null) {
                    // The third element picks the payload source: 0 copies from opened storage,
                    // while 1 and 2 pass the second element to readImageData with 0 or 3. Any
                    // other value adds no payload.
                    if (entryInfo[2].equals(0)) {
                        DataStream dataStream = FileUtil2.openStorage((String) entryInfo[1], "r", 2048, false);
                        dataStream.setFlags(0);
                        FileFormatUtil.transferBytes(dataStream, stream, dataStream.readCount());
                        dataStream.mark();
                    } else if (entryInfo[2].equals(1)) {
                        ImageFileHelper.readImageData(entryInfo[1], stream, 0);
                    } else if (entryInfo[2].equals(2)) {
                        ImageFileHelper.readImageData(entryInfo[1], stream, 3);
                    }
                }

                int entryEnd = stream.available();
                int entrySize = entryEnd - entryStart;
                int sizeOffset = entryStart + 4;
                stream.writeShortAt(sizeOffset, entrySize - 8);
            }

            int totalSize = stream.available() - startPos;
            stream.writeShortAt(startPos + 4, totalSize - 8);
            // Both lists are emptied so that a later write does not emit the same entries again.
            dataBlocks.clear();
            entries.clear();
        }
    }

    private void writeSoundBlocks() {
        ArrayList<byte[]> dataBlocks = context.getDataBlocks();
        int count = dataBlocks.size();
        if (count > 0) {
            // The declared length assumes 44 bytes per block, so two blocks give 88, and only
            // dataBlocks is cleared.
            ShapeUtil.writeRecord(0xF001, (count << 4) + 15, count * 44, stream);
            for (int i = 0; i < count; ++i) {
                stream.writeBytes(dataBlocks.get(i));
            }
            dataBlocks.clear();
        }
    }

    private void writeDefaultPalette() {
        ShapeUtil.writeRecord(0xF11E, 0x40, 0x10, stream);
        // Only the three middle values depend on the mode; modes other than 1 and 3 use the final
        // set, and the last value is always the same.
        if (mode == 3) {
            stream.skip(0x08000004);
            stream.skip(0x08000001);
            stream.skip(0x08000002);
        } else if (mode == 1) {
            stream.skip(0x0800000D);
            stream.skip(0x0800000C);
            stream.skip(0x08000017);
        } else {
            stream.skip(0xFFFF);
            stream.skip(0xFF0000);
            stream.skip(0x808080);
        }
        stream.skip(0x100000F7);
    }

    /**
     * Sums each color value minus one, so a table of [3, 5] gives 6 and an empty table gives 0.
     */
    private int computeSlotSum() {
        int totalSlots = 0;
        int colorCount = context.getColorTable().size();
        for (int i = 0; i < colorCount; ++i) {
            totalSlots += context.getColorTable().get(i) - 1;
        }
        return totalSlots;
    }

    private int computeBaseOffset() {
        int lastIndex = context.getColorTable().size() - 1;
        if (lastIndex >= 0) {
            int base;
            // Mode 2 rounds down to a multiple of 1024 and adds 1026, so 2500 gives 3074; other
            // modes use the value itself. Either result is added to getVersion(), and an empty
            // table gives 1024.
            if (mode == 2) {
                int colorValue = context.getColorTable().get(lastIndex);
                base = 1024 + (colorValue / 1024) * 1024 + 2;
            } else {
                base = context.getColorTable().get(lastIndex);
            }
            return context.getVersion() + base;
        }
        return 1024;
    }

    public void write(byte b) throws IOException {
        mode = b;
        writeSlideData();
        if (mode == 1) {
            writeSoundEntries();
        } else {
            writeSoundBlocks();
        }
        writeThemeColors();
        writeDefaultPalette();
    }
}
