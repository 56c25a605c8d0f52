/*
 * Describes one border edge of a cell: width, thickness, color with its palette index, a 5-bit
 * pattern and a shadow flag. A border can be filled from explicit arguments, from a packed int
 * (the int constructor, or create with a pooled instance), or from a 7-byte record through
 * readFrom. reset zeroes a border, matches compares two borders field by field, and clone gives a
 * shallow copy.
 */
package emo.fc.d.charfmt;

import com.android.a.a.g;
import emo.fc.convert.ShapeUtil;

public class CellBorder implements Cloneable {
    public boolean dirty;
    public float width;
    public short thickness;
    public g color;
    public short colorIndex;
    public byte pattern;
    public boolean shadow;

    public CellBorder(float f, int n, g colorValue) {
        this.width = f;
        this.thickness = (short)n;
        this.color = colorValue;
    }

    // Packed layout: width, thickness and palette index in the low three bytes, 5-bit pattern and shadow bit above.
    public CellBorder(int n) {
        // Example: n = 0x21030201 gives width 1, thickness 2 and colorIndex 3; the top byte 0x21
        // gives pattern 0x21 & 31 = 1, and shadow is true because bit 29 is bit 5 of that byte.
        this.width = (short)(n & 255);
        this.thickness = (short)((n >> 8) & 255);
        this.colorIndex = (short)((n >> 16) & 255);
        // The mask keeps colorIndex in 0-255, so only the upper bound can fail; an index past the
        // palette leaves color null.
        if (this.colorIndex >= 0 && this.colorIndex < DocFormatConstants.colorPalette.length) {
            this.color = DocFormatConstants.colorPalette[this.colorIndex];
        }
        this.pattern = (byte)((n >> 24) & 31);
        this.shadow = (n >> 29 & 1) == 1;
    }

    public static CellBorder create(int n, BorderPool pool) {
        CellBorder border = pool.obtainSegment();
        border.width = (short)(n & 255);
        border.thickness = (short)((n >> 8) & 255);
        border.colorIndex = (short)((n >> 16) & 255);
        // Unlike the constructor, an index past the palette leaves the pooled object's color as it
        // was rather than setting it to null.
        if (border.colorIndex >= 0 && border.colorIndex < DocFormatConstants.colorPalette.length) {
            border.color = DocFormatConstants.colorPalette[border.colorIndex];
        }
        border.pattern = (byte)((n >> 24) & 31);
        border.shadow = (n >> 29 & 1) == 1;
        return border;
    }

    // Bytes 0-2 hold RGB, a non-zero byte 3 means no color.
    public static CellBorder readFrom(byte[] data, int n, BorderPool pool) {
        try {
            CellBorder border = pool.obtainSegment();
            if (data[n + 3] != 0) {
                border.color = null;
            }
            else {
                border.color = new g(data[n] & 255, data[n + 1] & 255, data[n + 2] & 255);
            }
            border.width = data[n + 4];
            border.thickness = (short)data[n + 5];
            // n is moved to the seventh byte here, so the next line reads that same byte: its low
            // five bits are the pattern and bit 5 is the shadow. This path never sets colorIndex.
            border.pattern = (byte)(data[n += 6] & 31);
            border.shadow = (data[n] & 1 << 5) != 0;
            return border;
        }
        catch (Exception exception) {
            ShapeUtil.logException(exception);
            return new CellBorder(0);
        }
    }

    public void reset() {
        this.width = 0.0f;
        this.thickness = 0;
        this.colorIndex = 0;
        this.pattern = 0;
        this.shadow = false;
        this.color = null;
        this.dirty = false;
    }

    public boolean matches(CellBorder other) {
        if (other == null) {
            return false;
        }
        if (this.shadow != other.shadow) {
            return false;
        }
        if (this.pattern != other.pattern) {
            return false;
        }
        if (this.thickness != other.thickness) {
            return false;
        }
        if (this.width != other.width) {
            return false;
        }
        if (this.colorIndex != other.colorIndex) {
            return false;
        }
        // Colors count as equal when both are null or each equals the other; dirty is not part of
        // the comparison.
        if (this.color == null || this.color.equals(other.color)) return other.color == null || other.color.equals(this.color);
        return false;
    }

    @Override
    public Object clone() {
        try {
            return (CellBorder)super.clone();
        }
        catch (CloneNotSupportedException e) {
            ShapeUtil.logException(e);
            return new CellBorder(0);
        }
    }
}
