/*
 * Holds up to twelve scheme colours as packed ints and hands them out as g objects built by
 * ConstantPool.colorFromArgbInt, filling slots 8 to 11 with fixed accent defaults when a scheme
 * stores fewer values. createScheme builds one of twelve preset twelve-slot schemes by calling
 * setColor for slots 0 to 7 and then fillAccents, while createBasic builds a three-value scheme.
 * getColor(int) is the single lookup that getColorAt, equals and the name-based getColor all go
 * through. getColors builds its array from colorValues on each call, and clone gives the copy its
 * own value array and no cache.
 */
package emo.style2;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;
import app.doors.DoorsBaseObject;
import app.doors.Disposable;
import app.doors.Host;

public final class ColorScheme extends DoorsBaseObject implements Disposable {
    /**
     * Each entry is built by getColors from colorValues or getDefaultColor; clone sets it to null,
     * so it never carries values that colorValues does not.
     */
    private transient g[] colorCache;
    /**
     * One packed int per slot, from value.d() in setColor; slots never set hold 0, and its length,
     * not size, decides which slots are stored, e.g. 3 for createBasic.
     */
    private int[] colorValues;
    /**
     * Slot bound used by getColor, setColor and equals; neither constructor changes it, so it
     * stays 12 even when colorValues has only 3 entries.
     */
    private int size = 12;

    /**
     * Twelve stored slots, all 0 until setColor fills them.
     */
    public ColorScheme() {
        this.colorValues = new int[this.size];
    }

    /**
     * Only the stored array gets the given length; size stays 12, so getColor falls back to
     * getDefaultColor for slots at or past this length.
     */
    public ColorScheme(int size) {
        this.colorValues = new int[size];
    }

    public g[] getColors() {
        // Every array built below has at most 12 entries, so this check holds on each call and the
        // array is rebuilt from colorValues each time; setColor changes therefore show up without
        // clearing the cache.
        if (this.colorCache == null || this.colorCache.length <= 12) {
            int cn = this.colorValues.length;
            int i;
            // a three-color scheme keeps only its own colors; others are padded with defaults
            if (cn == 3) {
                this.colorCache = new g[cn];
                for (i = 0; i < cn; i++) {
                    this.colorCache[i] = ConstantPool.colorFromArgbInt(this.colorValues[i]);
                }
            } else {
                // Slots past the stored values take getDefaultColor, which is non-null only for 8
                // to 11: with 5 stored values, entries 5 to 7 are null and 8 to 11 hold the accent
                // defaults.
                this.colorCache = new g[size];
                for (i = 0; i < size; i++) {
                    if (i >= cn) {
                        this.colorCache[i] = getDefaultColor(i);
                    } else {
                        this.colorCache[i] = ConstantPool.colorFromArgbInt(this.colorValues[i]);
                    }
                }
            }
        }
        return this.colorCache;
    }

    public g getColorAt(int index) {
        // Same result as getColor(index), including null outside 0 to 11.
        return getColor(index);
    }

    public g getColor(int index) {
        // The range check uses size, not the stored length, so index 12 or -1 gives null even for
        // a twelve-value scheme.
        if (size <= index || index < 0) {
            return null;
        }
        // A three-value scheme asked for index 9 returns the default built from 128, 100, 162;
        // asked for index 5 it returns null, because getDefaultColor covers only 8 to 11.
        if (index >= this.colorValues.length) {
            return getDefaultColor(index);
        }
        return ConstantPool.colorFromArgbInt(this.colorValues[index]);
    }

    public boolean setColor(int index, g value) {
        // Returns false and stores nothing for a null value or an index outside 0 to size-1.
        if (value == null || index < 0 || index > this.size - 1) {
            return false;
        }
        // Only the int from value.d() is kept, not the passed object; reads turn it back into a
        // new g through ConstantPool.colorFromArgbInt.
        this.colorValues[index] = value.d();
        return true;
    }

    public g getDefaultColor(int index) {
        int r, g, b;
        // Fallback for slots past the stored values; the four RGB triples are the ones fillAccents
        // writes, so a short scheme and a preset scheme agree on slots 8 to 11, and any other
        // index gives null.
        switch (index) {
            case 8:
                r = 155;
                g = 187;
                b = 89;
                break;
            case 9:
                r = 128;
                g = 100;
                b = 162;
                break;
            case 10:
                r = 75;
                g = 172;
                b = 198;
                break;
            case 11:
                r = 247;
                g = 150;
                b = 70;
                break;
            default:
                return null;
        }
        return ConstantPool.colorFromRgb(r, g, b);
    }

    public static ColorScheme[] createAll() {
        // Index i holds createScheme(i); all twelve types are in range, so no entry is null.
        ColorScheme[] schemes = new ColorScheme[12];
        for (int i = 0; i < 12; i++) {
            schemes[i] = createScheme(i);
        }
        return schemes;
    }

    /**
     * Writes into a preset scheme the same four accent triples that getDefaultColor returns for
     * slots 8 to 11.
     */
    private static void fillAccents(ColorScheme scheme) {
        scheme.setColor(8, ConstantPool.colorFromRgb(155, 187, 89));
        scheme.setColor(9, ConstantPool.colorFromRgb(128, 100, 162));
        scheme.setColor(10, ConstantPool.colorFromRgb(75, 172, 198));
        scheme.setColor(11, ConstantPool.colorFromRgb(247, 150, 70));
    }

    public static ColorScheme createBasic() {
        // Three stored values, so getColors returns exactly these three entries, while getColor(8)
        // to getColor(11) still yield the accent defaults.
        ColorScheme colorScheme = new ColorScheme(3);
        colorScheme.setColor(0, ConstantPool.paletteOliveLight);
        colorScheme.setColor(1, ConstantPool.paletteDarkTeal);
        colorScheme.setColor(2, ConstantPool.paletteGreyShade);
        return colorScheme;
    }

    public static ColorScheme createScheme(int type) {
        // Types outside 0 to 11 give null rather than a scheme.
        if (type < 0 || type > 11) {
            return null;
        }
        // Twelve stored slots; each case below sets slots 0 to 7.
        ColorScheme colorScheme = new ColorScheme();
        switch (type) {
            case 0:
                colorScheme.setColor(0, ConstantPool.paletteWhite);
                colorScheme.setColor(1, ConstantPool.paletteBlack);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(128, 128, 128));
                colorScheme.setColor(3, ConstantPool.paletteBlack);
                colorScheme.setColor(4, ConstantPool.colorFromRgb(187, 224, 227));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(51, 51, 153));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(0, 153, 153));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(153, 204, 0));
                break;
            case 1:
                colorScheme.setColor(0, ConstantPool.paletteWhite);
                colorScheme.setColor(1, ConstantPool.paletteBlack);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(238, 236, 225));
                colorScheme.setColor(3, ConstantPool.colorFromRgb(31, 73, 125));
                colorScheme.setColor(4, ConstantPool.colorFromRgb(79, 129, 189));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(192, 80, 77));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(0, 0, 255));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(128, 0, 128));
                // Case 1 also sets slots 8 to 11 itself; fillAccents below writes the same values
                // again, so its result matches the other types.
                colorScheme.setColor(8, ConstantPool.colorFromRgb(155, 187, 89));
                colorScheme.setColor(9, ConstantPool.colorFromRgb(128, 100, 162));
                colorScheme.setColor(10, ConstantPool.colorFromRgb(75, 172, 198));
                colorScheme.setColor(11, ConstantPool.colorFromRgb(247, 150, 70));
                break;
            case 2:
                colorScheme.setColor(0, ConstantPool.paletteWhite);
                colorScheme.setColor(1, ConstantPool.paletteBlack);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(128, 128, 128));
                colorScheme.setColor(3, ConstantPool.paletteBlack);
                colorScheme.setColor(4, ConstantPool.colorFromRgb(153, 204, 255));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(204, 204, 255));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(51, 51, 204));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(175, 203, 255));
                break;
            case 3:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(222, 246, 241));
                colorScheme.setColor(1, ConstantPool.paletteBlack);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(150, 150, 150));
                colorScheme.setColor(3, ConstantPool.paletteBlack);
                colorScheme.setColor(4, ConstantPool.paletteWhite);
                colorScheme.setColor(5, ConstantPool.colorFromRgb(141, 198, 255));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(0, 102, 204));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(0, 168, 0));
                break;
            case 4:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(255, 255, 217));
                colorScheme.setColor(1, ConstantPool.paletteBlack);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(119, 119, 119));
                colorScheme.setColor(3, ConstantPool.paletteBlack);
                colorScheme.setColor(4, ConstantPool.paletteWhite);
                colorScheme.setColor(5, ConstantPool.colorFromRgb(51, 204, 204));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(255, 80, 80));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(255, 103, 0));
                break;
            case 5:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(0, 128, 128));
                colorScheme.setColor(1, ConstantPool.paletteWhite);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(0, 90, 88));
                colorScheme.setColor(3, ConstantPool.colorFromRgb(255, 255, 153));
                colorScheme.setColor(4, ConstantPool.colorFromRgb(0, 100, 98));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(109, 111, 199));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(0, 255, 255));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(0, 255, 0));
                break;
            case 6:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(128, 0, 0));
                colorScheme.setColor(1, ConstantPool.paletteWhite);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(92, 31, 0));
                colorScheme.setColor(3, ConstantPool.colorFromRgb(223, 210, 147));
                colorScheme.setColor(4, ConstantPool.colorFromRgb(204, 51, 0));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(190, 121, 96));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(255, 255, 153));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(211, 162, 25));
                break;
            case 7:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(0, 0, 153));
                colorScheme.setColor(1, ConstantPool.paletteWhite);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(0, 51, 102));
                colorScheme.setColor(3, ConstantPool.colorFromRgb(204, 255, 255));
                colorScheme.setColor(4, ConstantPool.colorFromRgb(51, 102, 204));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(0, 176, 0));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(102, 204, 255));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(255, 231, 1));
                break;
            case 8:
                colorScheme.setColor(0, ConstantPool.paletteBlack);
                colorScheme.setColor(1, ConstantPool.paletteWhite);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(51, 102, 153));
                colorScheme.setColor(3, ConstantPool.colorFromRgb(227, 235, 241));
                colorScheme.setColor(4, ConstantPool.colorFromRgb(0, 51, 153));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(70, 138, 75));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(102, 204, 255));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(240, 229, 0));
                break;
            case 9:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(104, 107, 93));
                colorScheme.setColor(1, ConstantPool.paletteWhite);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(119, 119, 119));
                colorScheme.setColor(3, ConstantPool.colorFromRgb(209, 209, 203));
                colorScheme.setColor(4, ConstantPool.colorFromRgb(144, 144, 130));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(128, 158, 168));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(255, 204, 102));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(233, 220, 185));
                break;
            case 10:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(102, 102, 153));
                colorScheme.setColor(1, ConstantPool.paletteWhite);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(62, 62, 92));
                colorScheme.setColor(3, ConstantPool.paletteWhite);
                colorScheme.setColor(4, ConstantPool.colorFromRgb(96, 89, 123));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(102, 102, 255));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(153, 204, 255));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(255, 255, 153));
                break;
            case 11:
                colorScheme.setColor(0, ConstantPool.colorFromRgb(82, 62, 38));
                colorScheme.setColor(1, ConstantPool.paletteWhite);
                colorScheme.setColor(2, ConstantPool.colorFromRgb(45, 32, 21));
                colorScheme.setColor(3, ConstantPool.colorFromRgb(223, 192, 241));
                colorScheme.setColor(4, ConstantPool.colorFromRgb(140, 123, 112));
                colorScheme.setColor(5, ConstantPool.colorFromRgb(143, 95, 47));
                colorScheme.setColor(6, ConstantPool.colorFromRgb(204, 180, 0));
                colorScheme.setColor(7, ConstantPool.colorFromRgb(140, 158, 160));
                break;
        }
        // Runs for every valid type after the switch, so slots 8 to 11 of every preset scheme hold
        // the accent defaults.
        fillAccents(colorScheme);
        return colorScheme;
    }

    public void dispose() {
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        boolean equals = false;
        // Compares slot by slot through getColor up to size, skipping slots where the other scheme
        // gives null; once one slot differs the result stays false. Two three-value schemes with
        // equal first colours compare equal: slots 3 to 7 are null for both and 8 to 11 are the
        // same defaults.
        if (obj != null && (obj instanceof ColorScheme)) {
            ColorScheme scheme = (ColorScheme) obj;
            equals = true;
            for (int i = 0; i < this.size; i++) {
                if (scheme.getColor(i) != null) {
                    if (equals && scheme.getColor(i).equals(getColor(i))) {
                        equals = true;
                    } else {
                        equals = false;
                    }
                }
            }
        }
        return equals;
    }

    public int getInternalType() {
        // Same constant as getDoorsObjectType.
        return 2490368;
    }

    public Object clone() {
        ColorScheme copy = (ColorScheme) super.clone();
        // The values are copied element by element, so a later setColor on either object leaves
        // the other unchanged.
        if (this.colorValues != null) {
            int[] temp = new int[this.colorValues.length];
            for (int i = 0; i < this.colorValues.length; i++) {
                temp[i] = this.colorValues[i];
            }
            copy.colorValues = temp;
        }
        // Dropping the cache makes the copy's getColors build its own array instead of sharing
        // this one.
        copy.colorCache = null;
        return copy;
    }

    @Override // app.doors.DoorsBaseObject
    public int getAttrType() {
        return -1;
    }

    @Override // app.doors.DoorsBaseObject
    public byte[] getBytes(app.doors.DoorsRecord pDoorsDocument, int nActionId) {
        return null;
    }

    @Override // app.doors.DoorsBaseObject
    public int getDoorsObjectType() {
        return 2490368;
    }

    /**
     * Scheme colour names (ECMA-376 clrScheme children) in slot order 0..11: hlink and folHlink
     * take 6 and 7 and accent3..6 take 8..11, as PptImporter.buildColorScheme fills the slots.
     */
    private static final String[] SLOT_NAMES = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2",
            "hlink", "folHlink", "accent3", "accent4", "accent5", "accent6" };

    /** The colour of the slot a scheme colour name (lt1, dk1, accent1, hlink ...) names; null for other names. */
    public g getColor(String name) {
        // The match ignores case and stops at the first hit, so "Accent1" gives slot 4; a null
        // name matches no entry and the method returns null.
        for (int i = 0; i < SLOT_NAMES.length; i++) {
            if (SLOT_NAMES[i].equalsIgnoreCase(name)) {
                return getColor(i);
            }
        }
        return null;
    }
}
