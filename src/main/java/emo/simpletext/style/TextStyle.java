/*
 * Holds one list level's numbering or bullet settings (number type, alignment, three indents,
 * bullet characters, picture path and style references) and turns them into a byte record. The
 * comparison helpers decide whether two levels match, with different sets of fields. getBytes
 * brackets its writes with adjustBeforeSave and adjustAfterSave: for a dynamic, grouped level that
 * may be saved, the path is first moved into source through Delimiters and cleared, then restored
 * from backup. getPath derives the path from source on demand and caches it, so even the
 * comparisons can change the path field. Cloning deep-copies the arrays and, between records,
 * remaps ranges and style ids.
 */
package emo.simpletext.style;

import emo.api.LabelProvider;
import emo.commonkit.MeasureUtil;
import emo.commonkit.NumberUtil;
import emo.commonkit.ZlibFileCodec;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.codec.Delimiters;
import emo.doors.settings.AppSettings;
import emo.resource.format.BulletStrings;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.table.TableHelper;
import app.ui.widget.ListConstants;
import emo.wp.model.AttributeTextBuilder;

import java.io.IOException;

public class TextStyle implements DoorsObject, LabelProvider {
    /**
     * The four transient strings are never written by getBytes; isSameAs compares them, and their
     * setters store an empty string as null.
     */
    transient String name;
    transient String label;
    transient String caption;
    transient String description;
    private byte type = -1;
    private byte spacingMode;
    private byte marker;
    /**
     * The low two bits hold the kind (getKind/setKind) and bit 2 holds the flagged mark;
     * buildDescription checks the whole byte against zero.
     */
    private byte bitFlags;
    private byte[] dataBytes;
    private char[] chars;
    private short[] ranges;
    private short[] styleIds;
    private int level;
    private int sequence = -1;
    private int leftIndent;
    private int rightIndent;
    private int firstLineIndent;
    private boolean wrapped;
    private boolean locked;
    private int count = -1;
    private boolean dynamic;
    private boolean grouped;
    private String source;
    private String path;
    private boolean noSave;
    /**
     * Path saved by adjustBeforeSave when it matched source, so that adjustAfterSave can put it
     * back; nothing clears it afterwards.
     */
    private transient String backup;

    /**
     * A new level starts at level 1, with type, sequence and count at -1.
     */
    public TextStyle() {
        this.level = 1;
    }

    public TextStyle(int level) {
        this.level = level;
    }

    /**
     * Compares type, bitFlags, level, dynamic, grouped, count, data bytes, path, characters,
     * ranges and style ids; spacing mode, sequence, wrapped, locked, marker and the indents are
     * not compared. Because getPath is called on both styles, it may resolve or extract a path as
     * a side effect.
     */
    public static boolean isSameAttributes(TextStyle a, TextStyle b) {
        if (a.type != b.type || a.bitFlags != b.bitFlags || a.level != b.level || a.dynamic != b.dynamic
                || a.grouped != b.grouped || a.count != b.count) {
            return false;
        }
        if (!equalValues(a.dataBytes, b.dataBytes)) {
            return false;
        }
        if (!equalValues(a.getPath(), b.getPath())) {
            return false;
        }
        if (!equalValues(a.chars, b.chars)) {
            return false;
        }
        if (!AttributeUtils.equalArrays(a.ranges, b.ranges)) {
            return false;
        }
        if (!AttributeUtils.equalArrays(a.styleIds, b.styleIds)) {
            return false;
        }
        return true;
    }

    /**
     * Both null chars go straight to isSameCore; non-null chars of equal length are compared one
     * by one first; one null or different lengths give false. When chars is non-null, a.dataBytes
     * must be non-null and non-empty, since its first byte picks the skipped position; only a's
     * data bytes are read for that.
     */
    public static boolean isSameAttributesWith(TextStyle a, TextStyle b, boolean e) {
        if (a.chars == null && b.chars == null) {
            return isSameCore(a, b, e);
        }
        if (a.chars != null && b.chars != null && a.chars.length == b.chars.length) {
            // the character at the position given by dataBytes[0] is not compared
            for (int i = 0; i < a.chars.length; i++) {
                // The skipped index is dataBytes[0] - 1: with dataBytes[0] = 2, index 1 may differ
                // and the styles still match; with dataBytes[0] = 0 the index is -1 and every
                // character counts.
                if (i != a.dataBytes[0] - 1 && a.chars[i] != b.chars[i]) {
                    return false;
                }
            }
            return isSameCore(a, b, e);
        }
        return false;
    }

    /**
     * Null equals only null. When a is a byte[] or char[], b is cast to the same array type and
     * compared element by element, so b must be of that type. Any other value falls back to
     * equals, as for the path strings.
     */
    public static boolean equalValues(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else if (a instanceof byte[]) {
            byte[] s = (byte[]) a;
            byte[] t = (byte[]) b;
            if (s.length != t.length) {
                return false;
            }
            for (int i = 0; i < s.length; i++) {
                if (s[i] != t[i]) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof char[]) {
            char[] s = (char[]) a;
            char[] t = (char[]) b;
            if (s.length != t.length) {
                return false;
            }
            for (int i = 0; i < s.length; i++) {
                if (s[i] != t[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Adds spacing mode, sequence and wrapped to the checks of isSameAttributes but leaves out
     * level and characters. The flag e adds locked and marker.
     */
    private static boolean isSameCore(TextStyle a, TextStyle b, boolean e) {
        if (a.type != b.type || a.spacingMode != b.spacingMode || a.bitFlags != b.bitFlags || a.sequence != b.sequence
                || a.wrapped != b.wrapped || a.dynamic != b.dynamic || a.grouped != b.grouped || a.count != b.count) {
            return false;
        }
        if (e && (a.locked != b.locked || a.marker != b.marker)) {
            return false;
        }
        if (!equalValues(a.dataBytes, b.dataBytes)) {
            return false;
        }
        if (!equalValues(a.getPath(), b.getPath())) {
            return false;
        }
        if (!AttributeUtils.equalArrays(a.ranges, b.ranges)) {
            return false;
        }
        if (!AttributeUtils.equalArrays(a.styleIds, b.styleIds)) {
            return false;
        }
        return true;
    }

    public String getLabel() {
        return this.label;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getDescription() {
        return this.description;
    }

    public int getLevel() {
        return level;
    }

    protected DoorsRecord resolveView(DoorsRecord record) {
        return record.getView();
    }

    /**
     * Builds a description of the form " + label: value" from the BulletStrings labels. The number
     * segment appears only when the type is not 127 and savedChangeMode is non-zero. A bullet
     * (type 23) shows "bulleted" there and skips the start and alignment segments. spacingMode
     * indexes alignLabels directly, so it must lie within that array.
     */
    public String buildDescription(byte styleType, int savedChangeMode) {
        boolean isNone = this.type == 127;
        boolean isBullet = this.type == 23;
        StringBuffer readable = new StringBuffer();

        if (!isNone && savedChangeMode != 0) {
            readable.append(" + ");
            readable.append(BulletStrings.numStyleLeft);
            readable.append(": ");
            readable.append(isBullet ? BulletStrings.bulleted : TableHelper.getNumberFormatSample(this.type));
        }
        if (!isBullet) {
            readable.append(" + ");
            readable.append(BulletStrings.startAtLeft);
            readable.append(": ");
            readable.append(this.level);
            readable.append(" + ");
            readable.append(BulletStrings.alignLeft);
            readable.append(": ");
            readable.append(ListConstants.alignLabels[this.spacingMode]);

        }
        // Debug mode uses the default unit name; otherwise the unit of the theme index is used for
        // both the name and the conversion.
        boolean debug = AppSettings.isDebugMode();
        int index = AppSettings.getThemeIndex();
        String unit = debug ? MeasureUtil.getDefaultUnitName() : MeasureUtil.getUnitName(index);
        float points;
        readable.append(" + ");
        readable.append(BulletStrings.alignPosLeft);
        readable.append(": ");
        // Each indent goes from twentieths to points; zero prints "0". Debug prints the points
        // times a fixed factor rounded half up, so 360 twentieths = 18 points prints (int)(24.0004
        // + 0.5) = 24. Otherwise the points are converted to the theme unit and shown with two
        // decimals.
        points = MeasureUtil.twentiethsToPoints(this.leftIndent);
        if (points == 0) {
            readable.append(0);
        } else if (debug) {
            readable.append((int) (points * 1.3333536F + 0.5));
        } else {
            readable.append(MeasureUtil.formatTwoDecimals((float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(points, index), 2)));
        }
        readable.append(unit);
        readable.append(" + ");
        readable.append(BulletStrings.tabFollowLeft);
        readable.append(": ");
        // The tab after the number is shown only while bitFlags is zero; any kind bit or the
        // flagged bit makes it print 0.
        points = this.bitFlags == 0 ? MeasureUtil.twentiethsToPoints(this.firstLineIndent) : 0;
        if (points == 0) {
            readable.append(0);
        } else if (debug) {
            readable.append((int) (points * 1.3333536F + 0.5));
        } else {
            readable.append(MeasureUtil.formatTwoDecimals((float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(points, index), 2)));
        }
        readable.append(unit);
        readable.append(" + ");
        readable.append(BulletStrings.indentLeft);
        readable.append(": ");
        points = MeasureUtil.twentiethsToPoints(this.rightIndent);
        if (points == 0) {
            readable.append(0);
        } else if (debug) {
            readable.append((int) (points * 1.3333536F + 0.5));
        } else {
            readable.append(MeasureUtil.formatTwoDecimals((float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(points, index), 2)));
        }
        readable.append(unit);
        return readable.toString();
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * The float overload takes points and stores whole twentieths; the int overload stores its
     * value unchanged.
     */
    public void setFirstLineIndent(float indent) {
        this.firstLineIndent = MeasureUtil.toTwentiethsInt(indent);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setNoSave(boolean noSaved) {
        this.noSave = noSaved;
    }

    public void setDataBytes(byte[] bytes) {
        this.dataBytes = bytes;
    }

    public void setChars(char[] chars) {
        this.chars = chars;
    }

    public void setRanges(short[] ranges) {
        this.ranges = ranges;
    }

    /**
     * Names compare with null and empty strings treated alike, because the setters store "" as
     * null. Level is checked here because isSameCore does not compare it.
     */
    public boolean isSameAs(TextStyle a, boolean e) {
        if (!equalValues(name, a.name) || !equalValues(label, a.label)
                || !equalValues(caption, a.caption) || !equalValues(description, a.description)) {
            return false;
        }
        if (this.level != a.level) {
            return false;
        }
        return isSameAttributesWith(this, a, e);
    }

    @Override
    public void adjustAfterOpen(DoorsRecord record, int i, int i1) {
        // Runs only for a saveable, dynamic, grouped level: it joins source with path, registers
        // the joined name with the record, and then fills a missing path from it.
        if (!this.noSave && this.dynamic && this.grouped) {
            source = Delimiters.joinPath(source, this.path);

            Delimiters.register(source, record);

            if (this.path == null) this.path = Delimiters.resolveName(source, this.path);

        }
    }

    @Override
    public void adjustAfterSave(DoorsRecord record, int i, int i1) {
        // Puts the pre-save path back when backup still refers to the same file as source. Paths
        // set by adjustBeforeSave stay otherwise.
        if (Delimiters.samePath(source, backup)) {
            path = backup;
        }
    }

    @Override
    public void adjustBeforeSave(DoorsRecord record, int i, int i1) {
        // The path is resolved before the comparison so that backup can capture it. Source is then
        // rewritten with resolveImageOrSkip, and path is cleared so the next getPath derives it
        // from the new source.
        if (!this.noSave && this.dynamic && this.grouped) {
            if (this.path == null) this.path = Delimiters.resolveName(source, this.path);
            if (Delimiters.samePath(source, path)) {
                backup = path;
            }
            source = Delimiters.resolveImageOrSkip(source, path, false, record);

            path = null;
        }
    }

    /** The source file name of a picture bullet, shown with its label. */
    @Override
    public String getSecondaryLabel() {
        return getSource();
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getPath() {
        // Without a source the stored path is returned. A path ending in "emz" is first extracted
        // to a sibling ending in "f", e.g. "pic.emz" becomes "pic.emf". The field changes only
        // when extraction reports success; an IOException leaves it as it was.
        if (source == null) {
            // a compressed .emz/.wmz file is replaced by its extracted counterpart ending in "f"
            if (path != null && (path.endsWith(".emz") || path.endsWith("wmz"))) {
                String emz = path.substring(0, path.lastIndexOf('z')) + 'f';
                try {
                    if (ZlibFileCodec.extractEofFile(path, emz)) {
                        path = emz;
                    }
                } catch (IOException ignored) {
                }
            }
            return path;
        }
        // With a source, a missing path is resolved once and cached. Grouped levels whose source
        // is a .emf or .wmf file are always re-resolved to a file.
        if (path == null) {
            this.path = Delimiters.resolveName(source, this.path);
        }
        if (isGrouped()) {
            if (this.source != null && (this.source.endsWith(".emf") || this.source.endsWith(".wmf"))) {
                this.path = Delimiters.resolveFile(this.source, path);
            }
        }
        return this.path;
    }

    public byte getType() {
        return this.type;
    }

    public void setSpacingMode(byte typeSpacing) {
        this.spacingMode = typeSpacing;
    }

    public void setLeftIndentValue(float value) {
        this.leftIndent = MeasureUtil.toTwentiethsInt(value);
    }

    public void setSequence(int numbering) {
        this.sequence = numbering;
    }

    public void setName(String name) {
        // Storing "" as null keeps isSameAs from telling an empty name apart from no name.
        this.name = name == null || name.equals("") ? null : name;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public final void setStyleIds(short[] vs) {
        this.styleIds = vs;
    }

    public byte getSpacingMode() {
        return this.spacingMode;
    }

    public void setMarker(byte b) {
        marker = b;
    }

    public void setRightIndentValue(float indentRight) {
        this.rightIndent = MeasureUtil.toTwentiethsInt(indentRight);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label == null || label.equals("") ? null : label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void clear(DoorsRecord record, int i, int i1) {
        // Clears data bytes, characters and style ids but keeps ranges; reset clears all four.
        dataBytes = null;
        chars = null;
        styleIds = null;
    }

    @Override
    public DoorsObject clone(DoorsRecord from, int i, DoorsRecord to, int i1, int i2) {
        // Starts from a deep copy. When the records have different models, the ranges are stored
        // in the source string table, merged into the target table and read back under the same
        // key, so the copy refers to the target's entries.
        TextStyle ts = (TextStyle) clone();

        if (from.getModel() != to.getModel()) {
            short[] fs = getRanges();
            AttributeTable mt = from.getModel()
                    .getStrings();
            AttributeTable tt = to.getModel()
                    .getStrings();
            // carry the ranges over from the source table into the target table
            ts.setRanges(tt.getShorts(268435470,
                    AttributeTable.mergeAtRange(mt, tt, 268435470, mt.setShortsAt(fs, 268435470), from.getSheetIndex(), i2)));
        }
        // With flag 3 the style ids are left as copied; otherwise adjustRefs maps them from the
        // source view to the target view.
        if (DoorsBaseObject.getFlag(i2) == 3) {
            return ts;
        }
        if (styleIds != null) {
            ts.styleIds = CellRangeUtils.adjustRefs(styleIds, resolveView(from), resolveView(to), i2);
        }
        return ts;
    }

    @Override
    public Object clone() {
        TextStyle ss;
        try {
            ss = (TextStyle) super.clone();
            if (dataBytes != null) {
                ss.dataBytes = dataBytes.clone();
            }
            if (chars != null) {
                ss.chars = chars.clone();
            }
            if (ranges != null) {
                ss.ranges = ranges.clone();
            }
            if (styleIds != null) {
                ss.styleIds = styleIds.clone();
            }
        } catch (CloneNotSupportedException e) {
            ss = new TextStyle();
        }

        return ss;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setKind(byte b) {
        // Keeps bit 2 and replaces the low two bits with those of b, clearing every other bit.
        // Example: bitFlags 0x07 with b = 1 gives 0x04 + 0x01 = 0x05.
        this.bitFlags = (byte) ((this.bitFlags & 0x04) + (0x03 & b));
    }

    public void setLeftIndent(int leftIndent) {
        this.leftIndent = leftIndent;
    }

    public void setCaption(String caption) {
        this.caption = caption == null || caption.equals("") ? null : caption;
    }

    public void setFlagged(boolean flagged) {
        // This is the same bit 2 that setKind preserves.
        this.bitFlags = (byte) TextLayoutUtil.setBit(this.bitFlags, 2, flagged);
    }

    public void setRightIndent(int rightIndent) {
        this.rightIndent = rightIndent;
    }

    public void setDescription(String description) {
        this.description = description == null || description.equals("") ? null : description;
    }

    public void setDynamic(boolean b) {
        this.dynamic = b;
    }

    public boolean isWrapped() {
        return this.wrapped;
    }

    public void setFirstLineIndent(int firstLineIndent) {
        this.firstLineIndent = firstLineIndent;
    }

    public void setGrouped(boolean b) {
        this.grouped = b;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public byte getMarker() {
        return marker;
    }

    public void setIntValue(int x) {
        // The builder returns the style id array with the value set under key 16562; that array
        // replaces styleIds. getIntValue reads the value back.
        setStyleIds(AttributeTextBuilder.setIntValue(getStyleIds(), 16562, x));
    }

    @Override
    public byte[] getBytes(DoorsRecord record, int i) {
        // Record layout: style id bytes, then type, spacing mode, marker and bit flags as single
        // bytes, raw data bytes, level, sequence, encoded ranges, the three indents, four booleans
        // as ints, path, count, noSave, characters and source. Null optional parts are simply left
        // out here, with no marker.
        adjustBeforeSave(null, -1, -1);
        ByteBuf buf = new ByteBuf();
        byte[] bytes;
        if ((bytes = CellRangeUtils.toBytes(styleIds, record, i)) != null) {
            buf.writeBytes(bytes);
        }
        buf.reserve(1);
        buf.buffer[buf.size - 1] = type;
        buf.reserve(1);
        buf.buffer[buf.size - 1] = spacingMode;
        buf.reserve(1);
        buf.buffer[buf.size - 1] = marker;
        buf.reserve(1);
        buf.buffer[buf.size - 1] = this.bitFlags;
        if (this.dataBytes != null) {
            buf.writeBytes(this.dataBytes);
        }
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, level);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, sequence);
        bytes = ArrayCodec.encodeShorts(ranges);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, leftIndent);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, rightIndent);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, firstLineIndent);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.wrapped ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, locked ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, dynamic ? 1 : 0);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, grouped ? 1 : 0);
        // adjustBeforeSave has just cleared path for dynamic grouped levels, so this getPath
        // derives the saved path from the rewritten source.
        String source = this.getPath();
        if (source != null) {
            buf.writeBytes(ArrayCodec.encodeString(source));
        }
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, count);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.noSave ? 1 : 0);
        bytes = ArrayCodec.encodeChars(chars);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }

        // This is the source field, written after the characters; the local variable above holds
        // the path.
        if (this.source != null) {
            buf.writeBytes(ArrayCodec.encodeString(this.source));
        }
        // Runs after the writes so that the path is restored for in-memory use once the bytes are
        // built.
        adjustAfterSave(null, -1, -1);
        return buf.toByteArray();

    }

    @Override
    public int getDoorsObjectType() {
        return 3866624;
    }

    @Override
    public int getInternalType() {
        return 3866624;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    public byte[] getDataBytes() {
        return this.dataBytes;
    }

    public boolean isFlagged() {
        return TextLayoutUtil.isBitSet(bitFlags, 2);
    }

    public byte getKind() {
        return (byte) (this.bitFlags & 0x03);
    }

    public short[] getRanges() {
        return this.ranges;
    }

    public int getCount() {
        return this.count;
    }

    public float getFirstLineIndentValue() {
        return MeasureUtil.twentiethsToPoints(firstLineIndent);
    }

    public float getLeftIndentValue() {
        return MeasureUtil.twentiethsToPoints(leftIndent);
    }

    public float getRightIndentValue() {
        return MeasureUtil.twentiethsToPoints(rightIndent);
    }

    public int getLeftIndent() {
        return this.leftIndent;
    }

    public int getRightIndent() {
        return this.rightIndent;
    }

    public int getFirstLineIndent() {
        return this.firstLineIndent;
    }


    @Override
    public void prepareMove(DoorsRecord doorsRecord, int i, DoorsRecord doorsRecord1, int i1, int i2, int i3) {

    }

    public char[] getChars() {
        // Returns an empty array rather than null, so hasChars is the way to tell that no
        // characters are set. The array returned is the field itself, while getBulletChars returns
        // a copy.
        return chars == null ? "".toCharArray() : chars;
    }

    public boolean hasChars() {
        return chars != null;
    }

    public boolean isDynamic() {
        return this.dynamic;
    }

    public boolean isGrouped() {
        return this.grouped;
    }

    /**
     * Unlike clear, this also drops the ranges.
     */
    public void reset() {
        this.dataBytes = null;
        this.ranges = null;
        this.chars = null;
        this.styleIds = null;
    }

    public final short[] getStyleIds() {
        return this.styleIds;
    }

    public int getIntValue() {
        // A missing value comes back as Integer.MIN_VALUE and is reported as -1.
        int value = AttributeTextBuilder.getIntValue(getStyleIds(), 16562);
        if (value != Integer.MIN_VALUE) {
            return value;
        }
        return -1;
    }

    public String getName() {
        return this.name;
    }

    // ---- The list level as the readers and writers of document formats see it.

    /** The numbering type (-1 none, 23 a bullet character, others the number formats). */
    public int getNumberType() {
        return type;
    }

    /** The bullet's characters (a copy), or null. */
    public char[] getBulletChars() {
        return chars == null ? null : chars.clone();
    }

    /** Whether the level shows a picture instead of characters or a number. */
    public boolean isPictureBullet() {
        // getPath may resolve the path from source or extract a compressed file while answering.
        return getPath() != null;
    }

    /** Whether the picture path is absolute rather than relative to the document. */
    public boolean isAbsolutePath() {
        String p = getPath();
        // Absolute means a leading "/" or a drive letter before a colon, e.g. "C:\\pics\\b.emf";
        // "pics/b.emf" is relative.
        return p != null && (p.startsWith("/") || (p.length() > 1 && p.charAt(1) == ':'));
    }

    /**
     * Size of the bullet relative to the text, in percent; -1 when the text size is used.
     * choice: stored in count, the first-commit field of that value (saved with the style; the
     * HTML reader ColorRegistry sets it from the bullet's font-size percent, RecordReader.load
     * sets 100 on the PPT bullets read without a size, PListHandler scales by it).
     */
    public int getSizePercent() {
        return count;
    }

    public void setSizePercent(int percent) {
        this.count = percent;
    }

    /**
     * Whether the number or bullet is drawn in its own font (attribute 106) rather than the text's.
     * choice: kept in memory only, not in the saved bytes; true until a reader turns it off.
     */
    private boolean useBulletFont = true;

    public boolean isUseBulletFont() {
        return useBulletFont;
    }

    public void setUseBulletFont(boolean use) {
        this.useBulletFont = use;
    }

    /**
     * The bullet's size in percent of the text size, -1 when none is set (the first-commit callers
     * in TextRun take -1 as 100 and scale by the value / 100).
     */
    public float getFontScale() {
        // Returns count unchanged as a float, not divided by 100.
        return count;
    }

    // ---- the list level's names in the list handlers: setTextIndent sets the first line indent
    // (NumberStyleFactory's use); as buildDescription shows, the left indent is the number position
    // ("Aligned at"), the first line indent the tab after the number ("Tab after") and the right
    // indent the text indent ("Indent at") (all in twentieths of a point); the paragraph style id is
    // record value 16562 and its name the name.

    public void setTextIndent(int indent) {
        // indent is an int, so this calls the overload that stores twentieths as given, with no
        // conversion.
        setFirstLineIndent(indent);
    }

    /** Whether the three indents equal those of other; withTab false leaves the tab out. */
    public boolean indentEquals(TextStyle other, boolean withTab) {
        // A null level never matches. With withTab false, two levels that differ only in the first
        // line indent are equal.
        if (other == null) {
            return false;
        }
        return getRightIndent() == other.getRightIndent() && getLeftIndent() == other.getLeftIndent()
                && (!withTab || getFirstLineIndent() == other.getFirstLineIndent());
    }

    /**
     * Index of the level's paragraph style name in the copied style table (536870966), -1 for none;
     * the list paste (ListHandler) sets it when it moves a level between documents.
     * choice: kept in memory only, not in the saved bytes, like useBulletFont.
     */
    private int styleNameId = -1;

    public int getStyleNameId() {
        return styleNameId;
    }

    public void setStyleNameId(int styleNameId) {
        this.styleNameId = styleNameId;
    }

    /**
     * Whether the level belongs to a multi-level list (the list paste in ListHandler sets it for
     * the levels other than 0 that it rewrites). choice: kept in memory only, like styleNameId.
     */
    private boolean multiLevel;

    public void setMultiLevel(boolean multiLevel) {
        this.multiLevel = multiLevel;
    }
}
