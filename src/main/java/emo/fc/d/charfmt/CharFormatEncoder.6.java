package emo.fc.d.charfmt;

import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import app.table.model.TableModel;
import emo.commonkit.font.FontDescriptor;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.style.CellStyle;
import emo.wp.model.PageSetup;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class CharFormatEncoder {

    /** Scratch page that writeHeader fills and writes out; its last byte holds the entry count. */
    private byte[] buffer;

    /**
     * Encoded record groups of the current run, one slot per group (14 slots).
     */
    protected byte[][] bytePages;

    /** Total byte count of the groups held in bytePages. */
    protected int depth;

    /** Saved record groups of enclosing levels. */
    protected Stack<byte[][]> bufferStack;

    /** Saved depth values of enclosing levels. */
    protected Stack<Integer> indexStack;

    private emo.style.IntArrayList endPositions;
    private emo.style.IntArrayList sizePositions;
    private emo.style.IntArrayList auxTable;

    private Vector<String> fontNames;
    private Vector<FontDescriptor> fontList;

    private BinaryWriter writer;
    private TableWriter context;
    private DoorsDocument doorsHelper;

    protected PageSetup docModel;

    /**
     * Returns 0 for a null or empty name; otherwise the name's position in fontNames, adding it
     * and its descriptor on first use so both vectors keep the same order.
     */
    public int registerFont(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        int index = -1;
        if (!fontNames.contains(name)) {
            fontNames.addElement(name);
            FontDescriptor desc = emo.fc.para.CellUtil.getFontDescriptor(doorsHelper, name);
            fontList.addElement(desc);
            index = fontNames.size() - 1;
        } else {
            index = fontNames.indexOf(name);
        }
        return index;
    }

    /** Writes a 32-bit little-endian integer at pos and returns the next position. */
    protected int writeInt(byte[] buf, int pos, int value) {
        buf[pos++] = (byte) ((value >>> 0) & 0xFF);
        buf[pos++] = (byte) ((value >>> 8) & 0xFF);
        buf[pos++] = (byte) ((value >>> 16) & 0xFF);
        buf[pos++] = (byte) ((value >>> 24) & 0xFF);
        return pos;
    }

    /** Writes a UTF-16LE string (2 bytes per char) at pos and returns the next position. */
    protected int writeString(byte[] buf, int pos, String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            buf[pos++] = (byte) c;
            buf[pos++] = (byte) (c >>> 8);
        }
        return pos;
    }



    /**
     * Copies the entire source array into dst at pos and returns the next position.
     */
    protected int writeBytes(byte[] dst, int pos, byte[] src) {
        return writeBytes(dst, pos, src, src.length);
    }

    /**
     * Copies length bytes from src into dst starting at srcOffset 0, writing at dst pos.
     */
    protected int writeBytes(byte[] dst, int pos, byte[] src, int length) {
        return writeBytes(dst, pos, src, 0, length);
    }

    /**
     * Copies length bytes from src starting at srcOffset into dst at pos and returns the next position.
     */
    protected int writeBytes(byte[] dst, int pos, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dst, pos, length);
        return pos + length;
    }


    /**
     * Writes the end positions and the size entries into the buffer, stores the entry count
     * in its last byte and writes the buffer out.
     */
    protected void writeHeader() {
        int i, loc;
        int cnt = endPositions.size();

        // offset table
        loc = 4;
        for (i = 0; i < cnt; ++i) {
            loc = writeInt(buffer, loc, endPositions.at(i));
        }
        for (i = 0; i < cnt; ++i) {
            loc = putByte(buffer, loc, sizePositions.at(i));
        }

        // The count always goes in the last byte, so cnt must fit in one byte and the entries must
        // end before byte 511.
        loc = 511;
        loc = putByte(buffer, loc, cnt);

        // An IOException here is swallowed, so the caller gets no sign the page was not written.
        try {
            writer.charStream.write(buffer);
        } catch (IOException e) {
            // write failures are ignored
        }
    }


    /**
     * Builds the record groups of one run into bytePages and updates depth.
     *
     * <p>When the writer's level is above one, the previous groups and depth are saved
     * on {@link #bufferStack} and {@link #indexStack} first.</p>
     *
     * @param boundary    four values; equal values share one record
     * @param row         cursor used to look up the style
     * @param sheet       view that gives the column for the style lookup
     * @param dex         record holding the attributes read here
     * @param model       shape model with position and alignment info
     */
    protected void appendRecords(int dir, int revision, int[] boundary, TableCursor row,
            SheetView sheet, DoorsRecord dex, TableModel model, boolean topOffset, Integer index,
            boolean bzFlag, int slotCount) {
        // Above level one the enclosing run's groups and depth are saved, because bytePages and
        // depth are replaced just below.
        if (context.level > 1) {
            if (bufferStack == null) {
                bufferStack = new Stack();
            }
            bufferStack.push(bytePages);
            if (indexStack == null) {
                indexStack = new Stack();
            }
            indexStack.push(depth);
        }

        // 14 record groups
        bytePages = new byte[14][];
        depth = 0;

        // store frame flags
        {
            byte[] tlp = null;
            int[] fp = (int[]) dex.getAttribute(203, 7);
            if (fp != null && fp.length == 5 && fp[0] > 0) {
                tlp = new byte[1 + 4 + 1];
                int state = 0;
                // Indices outside indexMapB leave the base state at zero; the four fixed bits
                // below are always set.
                if (fp[0] < DocFormatConstants.indexMapB.length) {
                    state = DocFormatConstants.indexMapB[fp[0]];
                }
                if (fp[1] == 2) {
                    state |= 2097152;
                }
                if (fp[2] == 2) {
                    state |= 4194304;
                }
                if (fp[3] == 2) {
                    state |= 8388608;
                }
                if (fp[4] == 2) {
                    state |= 16777216;
                }
                state |= 65536;
                state |= 131072;
                state |= 262144;
                state |= 524288;
                // Layout is a 2-byte code followed by the 4-byte state, filling all 6 bytes.
                writeInt(tlp, putShort(tlp, 0, 0x740A), state);
                bytePages[0] = tlp;
                depth += tlp.length;
            }
        }
        if (index != null && (index.intValue() > 0 || index.intValue() == -1)) {
            byte[] indentBytes = new byte[3 + 3 + 3];
            int loc = 0;
            loc = putShort(indentBytes, loc, 0xD633);
            loc = putByte(indentBytes, loc, 6);
            loc = putByte(indentBytes, loc, 0);
            loc = putByte(indentBytes, loc, 1);
            loc = putByte(indentBytes, loc, 15);
            loc = putByte(indentBytes, loc, 3);
            // -1 writes a zero indent; a positive value is converted, then divided by 100 and
            // truncated.
            float indInch = index.intValue() == -1 ? 0.0f : emo.fc.para.CellUtil.convertLength(index.intValue()) / 50.0f / 2.0f;
            loc = putShort(indentBytes, loc, (int) indInch);
            bytePages[1] = indentBytes;
            depth += indentBytes.length;
        }

        Integer ng = (Integer) dex.getAttribute(203, 6);
        // A missing value (null) is treated like 1, so the three-byte record is written in both
        // cases.
        if (ng == null || ng.intValue() == 1) {
            byte[] lang = new byte[3];
            int L = 0;
            L = putShort(lang, L, 0x3615);
            L = putByte(lang, L, 1);
            bytePages[2] = lang;
            depth += lang.length;
        }

        // store text parameter
        byte[] col0 = new byte[3 + 1];
        int loc0 = 0;
        loc0 = putShort(col0, loc0, 0x9602);
        loc0 = putShort(col0, loc0, slotCount);
        bytePages[3] = col0;
        depth += col0.length;

        byte[] grid = new byte[4];
        // equal boundary values share one record, flagged by a bit mask
        byte[] other = new byte[36];
        int extend = 0;
        for (int i = 0; i < 4; i++) {
            // grid marks indices already folded into an earlier record, so each distinct value is
            // encoded once and other (36 bytes) holds at most four 9-byte records.
            if (grid[i] == 0) {
                int flag = 0;
                int size = 0;
                // Each boundary index i owns bit 2^i; indices whose value equals boundary[i] add
                // their bits, e.g. boundary {100,100,200,100} gives one record with flag 11 (bits
                // 0, 1 and 3) and one with flag 4.
                flag += (int) Math.pow(2.0f, i);
                for (int j = i + 1; j < 4; j++) {
                    if (boundary[j] == boundary[i]) {
                        flag += (int) Math.pow(2.0f, j);
                        grid[j] = 1;
                    }
                }
                byte[] table = new byte[3 + 6];
                int width = 0;
                width = putShort(table, width, 0xD634);
                width = putByte(table, width, 6);
                width = putByte(table, width, 0);
                width = putByte(table, width, 1);
                width = putByte(table, width, flag);
                width = putByte(table, width, 3);
                // Boundary values are divided by 50 and rounded, e.g. 1025 becomes 21.
                size = Math.round((float) boundary[i] / 50.0f);
                width = putShort(table, width, size);

                extend = writeBytes(other, extend, table);
            }
        }
        // Only the filled part of other is kept, so bytePages[4] is 9, 18, 27 or 36 bytes long.
        byte[] packed = new byte[extend];
        System.arraycopy(other, 0, packed, 0, extend);
        bytePages[4] = packed;
        depth += packed.length;

        byte[] border = new byte[3 + 2];
        int border2 = 0;
        border2 = putShort(border, border2, 0xF614);
        Integer bt = (Integer) dex.getAttribute(203, 5);
        if (bt != null && bt.intValue() > 0) {
            int imod = bt.intValue();
            Object o7 = dex.getAttribute(203, 8);
            int value = 0;
            if (o7 != null) {
                int flag = ((Integer) o7).intValue();
                if (flag == 1) {
                    // With flag 1 the value is scaled by 50/1000 and capped at 30000, e.g. 2000
                    // gives 100; the type byte 2 marks this form.
                    value = Math.round(imod * 50 / 1000.0f);
                    if (value > 30000) {
                        value = 30000;
                    }
                    border2 = putByte(border, border2, 2);
                } else {
                    // Otherwise the converted length is divided by 50 and capped at 31680, with
                    // type byte 3.
                    value = Math.round(emo.fc.para.CellUtil.convertLength(imod) / 50.0f);
                    if (value > 31680) {
                        value = 31680;
                    }
                    border2 = putByte(border, border2, 3);
                }
            } else {
                value = Math.round(emo.fc.para.CellUtil.convertLength(imod) / 50.0f);
                if (value > 31680) {
                    value = 31680;
                }
                border2 = putByte(border, border2, 3);
            }
            border2 = putShort(border, border2, value);
        } else {
            // No positive value gives type byte 1 with a zero value.
            border2 = putByte(border, border2, 1);
            border2 = putShort(border, border2, 0);
        }
        bytePages[5] = border;
        depth += border.length;
        byte[] align = new byte[3 + 2];
        int align2 = 0;
        align2 = putShort(align, align2, 0xF661);
        align2 = putByte(align, align2, 3);
        // dir is written only for revision 0 without topOffset or revision 2 with topOffset;
        // otherwise the last two bytes stay zero.
        if (revision == 0 && !topOffset || revision == 2 && topOffset) {
            align2 = putShort(align, align2, dir);
        }
        bytePages[6] = align;
        depth += align.length;

        if (bzFlag && Integer.valueOf(1).equals(dex.getAttribute(203, 11))) {
            float width;
            float height;

            width = model.getLevelLeft();
            height = model.getLevelUp();

            // Record size is 11 bytes plus 4 for each positive left or up level, matching the
            // optional 0x9410 and 0x9411 entries.
            int n = 11 + (width > 0 ? 4 : 0) + (height > 0 ? 4 : 0);
            byte[] values = new byte[n];

            // At level one other is reused for a parallel group with different codes; its size
            // equals values, since each entry has the same length.
            if (context.level == 1) {
                other = new byte[n];
                extend = 0;
            }

            int rotate = model.getHorAlignTo();
            // The horizontal alignment value is shifted by one modulo 3 before it is packed into
            // the anchor bits.
            rotate = (rotate + 1) % 3;

            byte b3 = (byte) ((rotate) & 0x000000FF);
            byte b4 = (byte) (model.getVerAlignTo() & 0x000000FF);
            int loc = 0;
            {
                loc = putShort(values, loc, 0x360D);
                // horizontal and vertical anchor bits
                int state = (b3 << 6) | (b4 << 4);
                loc = putByte(values, loc, state);

                if (context.level == 1) {
                    extend = putShort(other, extend, 0x261B);
                    extend = putByte(other, extend, state);
                }
            }

            byte b6 = model.getHorAlignType();

            int value = 0;
            if (b6 == 1) {
                value = 65532;
            } else if (b6 == 2) {
                value = 65528;
            } else if (b6 == 3) {
                value = 65524;
            } else if (b6 == 4) {
                value = 65520;
            } else if (b6 == -1) {
                // For alignment type -1 the X position is written in point-scale units plus one.
                value = Math.round(model.getX() / DocFormatConstants.pointScale + 1);
            }
            {
                loc = putShort(values, loc, 0x940E);
                loc = putShort(values, loc, value);
                if (context.level == 1) {
                    extend = putShort(other, extend, 0x8418);
                    extend = putShort(other, extend, value);
                }
            }

            b6 = model.getVerAlignType();

            value = 0;
            // A vertical anchor of 2 forces the explicit Y position, whatever the alignment type.
            if (b6 == -1 || b4 == 2) {
                value = Math.round(model.getY() / DocFormatConstants.pointScale + 1);
            } else if (b6 == 0) {
                value = 65532;
            } else if (b6 == 1) {
                value = 65528;
            } else if (b6 == 2) {
                value = 65524;
            } else if (b6 == 3) {
                value = 65520;
            } else if (b6 == 4) {
                value = 65516;
            } else {
                value = 65532;
            }

            {
                loc = putShort(values, loc, 0x940F);
                loc = putShort(values, loc, value);

                if (context.level == 1) {
                    extend = putShort(other, extend, 0x8419);
                    extend = putShort(other, extend, value);
                }
            }

            if (width > 0) {
                loc = putShort(values, loc, 0x9410);
                loc = putShort(values, loc, Math.round(width / DocFormatConstants.pointScale));
                if (context.level == 1) {
                    extend = putShort(other, extend, 0x842F);
                    extend = putShort(other, extend, Math.round(width / DocFormatConstants.pointScale));
                }
            }
            if (height > 0) {
                loc = putShort(values, loc, 0x9411);
                loc = putShort(values, loc, Math.round(height / DocFormatConstants.pointScale));
                if (context.level == 1) {
                    extend = putShort(other, extend, 0x842E);
                    extend = putShort(other, extend, Math.round(height / DocFormatConstants.pointScale));
                }
            }
            bytePages[7] = values;
            depth += values.length;
            if (context.level == 1) {
                // bytePages[10] is stored without adding to depth.
                bytePages[10] = other;
            }

            width = model.getLevelRight();
            height = model.getLevelDown();

            // The right and down levels get their own group, created only when at least one is
            // positive.
            extend = (width > 0 ? 4 : 0) + (height > 0 ? 4 : 0);
            if (extend > 0) {
                other = new byte[extend];
                loc = 0;
                if (width > 0) {
                    loc = putShort(other, loc, 0x941E);
                    loc = putShort(other, loc, Math.round(width / DocFormatConstants.pointScale));
                }
                if (height > 0) {
                    loc = putShort(other, loc, 0x941F);
                    loc = putShort(other, loc, Math.round(height / DocFormatConstants.pointScale));
                }
                bytePages[8] = other;
                depth += other.length;
            }
            // The fixed 3-byte record is added only when overlap is not allowed.
            if (!model.isAllowOverlap()) {
                bytePages[9] = new byte[]{0x65, 0x34, 0x01};
                depth += 3;
            }
        }

        // two record groups built from the cell style
        CellStyle style = row.cellAt(sheet.getActiveColumn());
        byte[][] style2 = buildRevisionBytes(style, dex);
        if (style2 != null) {
            bytePages[11] = (byte[]) style2[0];
            depth += bytePages[11].length;
            bytePages[12] = (byte[]) style2[1];
            depth += bytePages[12].length;
        }

        if (style != null && style.hasTabs && style.tabs != 0) {
            if (emo.commonkit.FillAttrKit.contains(context.attributes, 0x10000017, style.tabs)) {
                if (emo.commonkit.FillAttrKit.getKind(context.attributes, 0x10000017, style.tabs) == 2) {
                    byte[] bytes = new byte[3 + 10];
                    int loc = 0;
                    loc = putShort(bytes, loc, 0xD660);
                    loc = putByte(bytes, loc, 10);

                    com.android.a.a.g textClr = emo.commonkit.FillAttrKit.getForeColor(context.attributes, 0x10000017, style.tabs);
                    com.android.a.a.g bgClr = emo.commonkit.FillAttrKit.getBackColor(context.attributes, 0x10000017, style.tabs);
                    int face = emo.commonkit.FillAttrKit.getFace(context.attributes, 0x10000017, style.tabs);
                    // A face of -1 means nothing is stored in bytePages[13].
                    if (face != -1) {

                        // A missing color is written as 0,0,0 with 255 in the fourth byte; a
                        // present color gets 0 there.
                        if (textClr == null) {
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 255);
                        } else {
                            loc = putByte(bytes, loc, textClr.c());
                            loc = putByte(bytes, loc, textClr.e());
                            loc = putByte(bytes, loc, textClr.f());
                            loc = putByte(bytes, loc, 0);
                        }

                        if (bgClr == null) {
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 255);
                        } else {
                            loc = putByte(bytes, loc, bgClr.c());
                            loc = putByte(bytes, loc, bgClr.e());
                            loc = putByte(bytes, loc, bgClr.f());
                            loc = putByte(bytes, loc, 0);
                        }
                        loc = putShort(bytes, loc, mapFontCode(face));

                        bytePages[13] = bytes;
                        depth += bytes.length;
                    }
                }
            }
        }
    }


}
