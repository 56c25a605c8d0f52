/*
 * Builds, caches and stores the label styles (TextStyle) for lists: seven bullet presets, seven
 * numbering presets, each with an alternate set, and seven multi-level presets of nine levels
 * each. Defaults come from ListConstants tables. Saved styles go into DocumentRegistry under one
 * key per group: 53 and 37 for bullets, 54 and 38 for numbers, 55 for multi-level. loadStyle reads
 * them back, and lookups use a saved style before any default. Static arrays are filled lazily by
 * ensurePresetStyles and ensureMultiLevel, and dispose empties them. Before saving, applyFontNames
 * moves the font attributes out of a copy's ranges, while styles handed out pass through
 * TableHelper.applyFontNames.
 */
package emo.wp.list;

import com.android.a.a.x;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.MeasureUtil;
import emo.wp.numbering.list.ListNumberFormatter;
import app.doors.DocumentRegistry;
import emo.simpletext.table.TableHelper; // choice: BulletHelper's one use here (line 157) is done by TableHelper.applyFontNames
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.style2.ColorScheme;
import app.ui.widget.FormatAttributes;
import app.ui.widget.ListConstants;
import app.ui.widget.ListParaInfo;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeTextBuilder;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class NumberStyleFactory {
    /**
     * Only dispose reads this array, checking registry key 53 at slot offset 41 for each entry.
     */
    private static TextStyle[] customBulletStyles = null;
    /**
     * Cache of the seven standard bullet presets, indexed by preset number minus one;
     * ensurePresetStyles fills it and setPresetStyle replaces entries.
     */
    private static TextStyle[] bulletStyles = null;
    /**
     * Alternate bullet set, cached the same way under registry key 37.
     */
    private static TextStyle[] altBulletStyles = null;
    /**
     * Standard number presets, cached under registry key 54.
     */
    private static TextStyle[] numberStyles = null;
    /**
     * Alternate number presets, cached under registry key 38.
     */
    private static TextStyle[] altNumberStyles = null;
    /**
     * Seven multi-level presets of nine level styles each; row r is stored at key 55 from slot
     * r*45+1.
     */
    private static TextStyle[][] multiLevelStyles = null;
    /**
     * Only released in dispose, which disposes each word before dropping the list.
     */
    private static ArrayList<STWord> words;
    private static char[] charBuffer;
    private static int[] indexBuffer;

    /**
     * Builds level `level` (1..8) of a single-level numbered list from the 8-entry level tables,
     * so level 0 would index -1 and throw. Only level 0 is left unlocked, and the marker records
     * the level.
     */
    private static TextStyle createNumberLevel(int level) {
        TextStyle textStyle = new TextStyle();
        textStyle.setNoSave(true);
        textStyle.setLocked(level != 0);
        textStyle.setMarker((byte) level);
        byte[] types = ListConstants.flagSeq; // choice: flagSeq {4,2,0,4,2,0,4,2} is the level 2..9 number format cycle (a, i, 1 in the MS format codes)
        // Tables are indexed from 0 for level 1, e.g. level 3 reads entry 2.
        int index = level - 1;
        textStyle.setType(types[index]);
        setLevelChars(textStyle, ListConstants.formatNames[index].toCharArray(), true); // choice: formatNames (BulletStrings nCharOther0..7) is the one String[8] table, the texts of levels 1..8
        textStyle.setSpacingMode(ListConstants.levelFlags2[index]); // choice: levelFlags2 is the one byte[8] table left; spacingMode indexes alignLabels and its 2 (right) falls on the lowerRoman (2) levels of flagSeq
        textStyle.setLeftIndentValue(ListConstants.sizes2[0][index]); // choice: sizes2 is the [2][8] level indent table (21pt steps, levels 1..8)
        textStyle.setRightIndentValue(ListConstants.sizes2[1][index]); // choice: sizes2 is the [2][8] level indent table (21pt steps, levels 1..8)
        textStyle.setFirstLineIndent(ListConstants.sizes2[1][index]); // choice: sizes2 is the [2][8] level indent table (21pt steps, levels 1..8)
        return textStyle;
    }

    // A saved style occupies five registry slots: the style itself and its four font names.
    private static TextStyle loadStyle(int n, int n2, int n3) {
        Object object = DocumentRegistry.getSheetValue(n, n2, n3);
        if (object != null) {
            TextStyle textStyle = (TextStyle) object;
            Object name = DocumentRegistry.getSheetValue(n, n2, n3 + 1);
            if (name != null) {
                textStyle.setName((String) name);
            }
            Object label = DocumentRegistry.getSheetValue(n, n2, n3 + 2);
            if (label != null) {
                textStyle.setLabel((String) label);
            }
            Object caption = DocumentRegistry.getSheetValue(n, n2, n3 + 3);
            if (caption != null) {
                textStyle.setCaption((String) caption);
            }
            Object description = DocumentRegistry.getSheetValue(n, n2, n3 + 4);
            if (description != null) {
                textStyle.setDescription((String) description);
            }
            return textStyle;
        }
        return null;
    }

    /**
     * Builds number preset n (1..7). When bl is false it uses the standard tables and sets indents
     * and alignment. When bl is true it uses the alternate tables, sets kind 2 and sets no
     * indents. Digit placeholders in the label text are encoded by setLevelChars.
     */
    private static TextStyle createNumberStyle(int n, boolean bl) {
        int index = n - 1;
        TextStyle textStyle = new TextStyle();
        textStyle.setNoSave(true);
        byte by;
        if (!bl) {
            textStyle.setType(ListConstants.levelFlags3[index]); // choice: the seven number presets: numberingLabels (nChar0..6) with levelFlags3 beside it; romanLabels/flagSeq2 hold the same values for the alternate set, as bulletGlyphs2/bulletNames3 alias the bullet tables
            setLevelChars(textStyle, ListConstants.numberingLabels[index].toCharArray(), true); // choice: the seven number presets: numberingLabels (nChar0..6) with levelFlags3 beside it; romanLabels/flagSeq2 hold the same values for the alternate set, as bulletGlyphs2/bulletNames3 alias the bullet tables
            textStyle.setLeftIndentValue(ListConstants.sizes3[index][0]); // choice: sizes3 is the [7][3] preset number indent table (left, right, first line)
            textStyle.setRightIndentValue(ListConstants.sizes3[index][1]); // choice: sizes3 is the [7][3] preset number indent table (left, right, first line)
            textStyle.setFirstLineIndent(ListConstants.sizes3[index][2]); // choice: sizes3 is the [7][3] preset number indent table (left, right, first line)
            by = ListConstants.levelFlags[index]; // choice: levelFlags {0,0,0,0,0,0,2} aligns right only preset 7, the lowerRoman (2) entry of levelFlags3/flagSeq2
        } else {
            textStyle.setType(ListConstants.flagSeq2[index]); // choice: the seven number presets: numberingLabels (nChar0..6) with levelFlags3 beside it; romanLabels/flagSeq2 hold the same values for the alternate set, as bulletGlyphs2/bulletNames3 alias the bullet tables
            setLevelChars(textStyle, ListConstants.romanLabels[index].toCharArray(), true); // choice: the seven number presets: numberingLabels (nChar0..6) with levelFlags3 beside it; romanLabels/flagSeq2 hold the same values for the alternate set, as bulletGlyphs2/bulletNames3 alias the bullet tables
            textStyle.setKind((byte) 2);
            by = ListConstants.emptyFlags[index]; // choice: emptyFlags is the one byte[7] table left beside levelFlags/levelFlags2: every alternate preset aligned left (0)
        }
        // Alignment from whichever table the branch chose; 0 for every alternate preset.
        textStyle.setSpacingMode(by);
        return textStyle;
    }

    /**
     * Builds bullet level n (1..8) for a single-level bullet list. The glyph and its font repeat
     * every three levels, e.g. levels 1, 4 and 7 all take glyph 1, while the indents come from
     * column n of the nine-column table.
     */
    private static TextStyle createBulletLevel(STAttrStyleManager manager, int n) {
        TextStyle textStyle = new TextStyle();
        textStyle.setNoSave(true);
        textStyle.setType((byte) 23);
        int n2 = n % 3;
        // Nine zero bytes: a bullet has no number placeholder, so getBulletDisplay returns the
        // glyph text for type 23.
        textStyle.setDataBytes(new byte[9]);
        textStyle.setChars(new char[]{ListConstants.shortGlyphs[n2]}); // choice: shortGlyphs holds the first three bullet glyphs, one per level mod 3
        textStyle.setName(ListConstants.bulletNames2[n2]); // choice: bulletNames2 holds the fonts of the three shortGlyphs
        // When this flag is on, the Asian font name is the same as the Latin font name.
        if (ListConstants.useLatinForAsia) {
            textStyle.setLabel(textStyle.getName());
        }
        textStyle.setLeftIndentValue(ListConstants.fontSizes[0][n]); // choice: fontSizes is the [2][9] bullet level indent table (21pt steps, levels 0..8)
        textStyle.setRightIndentValue(ListConstants.fontSizes[1][n]); // choice: fontSizes is the [2][9] bullet level indent table (21pt steps, levels 0..8)
        textStyle.setFirstLineIndent(ListConstants.fontSizes[1][n]); // choice: fontSizes is the [2][9] bullet level indent table (21pt steps, levels 0..8)
        // Ranges hold only the far-east script attribute written into an empty set; if that yields
        // no attributes, ranges stays null rather than an empty array.
        if (manager != null && textStyle.getName() != null) {
            SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
            manager.setFarEastScript(simpleAttributeSet, false);
            short[] attributes = simpleAttributeSet.getAttributes(null);
            textStyle.setRanges(attributes.length > 0 ? attributes : null);
        }
        return textStyle;
    }

    /**
     * Defines bullet preset n (1..7) from user input and stores it. The style keeps its preset
     * indents and font attributes, then takes the given text (null becomes empty), level (if n2 >
     * -1), ranges and indent. A clone with font names moved out of its ranges is saved at key 37
     * (alternate) or 53, slot (n-1)*5+1, e.g. preset 3 goes to slot 11. The returned style is the
     * uncloned one, and the cached preset arrays are not touched.
     */
    public static TextStyle defineBulletStyle(STAttrStyleManager sTAttrStyleManager, int n, String string, int n2, short[] sArray, boolean bl, float f) {
        TextStyle textStyle = createBulletStyle(sTAttrStyleManager, n, bl);
        // Presets are built with noSave true; the defined style must be savable.
        textStyle.setNoSave(false);
        if (sTAttrStyleManager != null) {
            TableHelper.applyFontNames(sTAttrStyleManager, textStyle); // choice: BulletHelper.applyStyle read as TableHelper.applyFontNames (puts the saved name/label/caption fonts back into the attributes; the inverse of applyFontNames here)
        }
        if (string != null) {
            textStyle.setChars(string.toCharArray());
        } else {
            textStyle.setChars("".toCharArray());
        }
        if (n2 > -1) {
            textStyle.setLevel(n2);
        }
        if (sArray != null) {
            textStyle.setRanges(sArray);
        }
        // f is an extra indent in measure units; only a positive value changes the indents. The
        // text indent becomes the left indent plus f converted by MeasureUtil.toUnits, and the
        // right indent is set to the first-line indent.
        if (f > 0.0f) {
            textStyle.setTextIndent((int) (textStyle.getLeftIndent() + MeasureUtil.toUnits(f)));
            textStyle.setRightIndent(textStyle.getFirstLineIndent());
        }
        int key = bl ? 37 : 53;
        // A clone is saved so that applyFontNames can strip the font attributes from the stored
        // copy while the returned style keeps them.
        TextStyle copy = (TextStyle) textStyle.clone();
        // Needs a non-null manager whenever the copy has a sequence or ranges, because
        // applyFontNames dereferences it in those cases.
        applyFontNames(sTAttrStyleManager, copy);
        saveStyle(0, key, (n - 1) * 5 + 1, copy);
        return textStyle;
    }

    /**
     * Defines number preset n (1..7) and saves it like defineBulletStyle, under key 38 or 54.
     * string is the text before the number and must not be null; suffix follows the number, and n2
     * replaces the preset's number type.
     */
    public static TextStyle defineNumberStyle(STAttrStyleManager sTAttrStyleManager, int n, String string, String suffix, int n2, int n3, short[] sArray, boolean bl, float f) {
        TextStyle textStyle = createNumberStyle(n, bl);
        textStyle.setType((byte) n2);
        byte[] byArray = new byte[9];
        // Records the 1-based position of the single number placeholder, just after the prefix.
        // For prefix "(" and suffix ")" the text is "(0)", and byte 0 is 2.
        byArray[0] = (byte) (string.length() + 1);
        textStyle.setDataBytes(byArray);
        // The "0" marks where the number goes; TableHelper.shiftDigits receives the text together
        // with that position table.
        textStyle.setChars(TableHelper.shiftDigits((string + "0" + suffix).toCharArray(), byArray, true));
        if (n3 > -1) {
            textStyle.setLevel(n3);
        }
        if (sArray != null) {
            textStyle.setRanges(sArray);
        }
        if (f > 0.0f) {
            textStyle.setTextIndent((int) (textStyle.getLeftIndent() + MeasureUtil.toUnits(f)));
            textStyle.setRightIndent(textStyle.getFirstLineIndent());
        }
        int key = bl ? 38 : 54;
        TextStyle copy = (TextStyle) textStyle.clone();
        applyFontNames(sTAttrStyleManager, copy);
        saveStyle(0, key, (n - 1) * 5 + 1, copy);
        return textStyle;
    }

    /**
     * Builds bullet preset n (1..7) from the standard tables (bl false) or the alternate ones (bl
     * true). A non-empty path name turns the preset into a picture bullet: setDynamic(true) plus
     * setPath, and the alternate set also sets count 100. Only the standard set applies the
     * level-0 indents; the alternate set sets kind 2 instead.
     */
    private static TextStyle createBulletStyle(STAttrStyleManager manager, int n, boolean bl) {
        int index = n - 1;
        TextStyle textStyle = new TextStyle();
        textStyle.setNoSave(true);
        textStyle.setType((byte) 23);
        textStyle.setDataBytes(new byte[9]);
        if (!bl) {
            textStyle.setChars(new char[]{ListConstants.bulletGlyphs[index]}); // choice: bulletGlyphs holds the seven preset bullet glyphs
            if (ListConstants.symbolNames[index].length() > 0) { // choice: symbolNames is the seven empty names (no picture bullets); defaultNames is the same array
                textStyle.setDynamic(true);
                textStyle.setPath(ListConstants.symbolNames[index]); // choice: symbolNames is the seven empty names (no picture bullets); defaultNames is the same array
            }
            textStyle.setName(ListConstants.bulletNames[index]); // choice: bulletNames holds the fonts of the seven bulletGlyphs
            textStyle.setLeftIndentValue(ListConstants.fontSizes[0][0]); // choice: level 0 of the [2][9] bullet indent table
            textStyle.setRightIndentValue(ListConstants.fontSizes[1][0]); // choice: level 0 of the [2][9] bullet indent table
            textStyle.setFirstLineIndent(ListConstants.fontSizes[1][0]); // choice: level 0 of the [2][9] bullet indent table
        } else {
            textStyle.setChars(new char[]{ListConstants.bulletGlyphs2[index]}); // choice: bulletGlyphs2 is the alternate set's alias of the seven bullet glyphs
            if (ListConstants.defaultNames[index].length() > 0) { // choice: symbolNames is the seven empty names (no picture bullets); defaultNames is the same array
                textStyle.setDynamic(true);
                textStyle.setPath(ListConstants.defaultNames[index]); // choice: symbolNames is the seven empty names (no picture bullets); defaultNames is the same array
                textStyle.setCount(100);
            }
            textStyle.setName(ListConstants.bulletNames3[index]); // choice: bulletNames3 is the alternate set's alias of the seven bullet fonts
            textStyle.setKind((byte) 2);
        }
        if (ListConstants.useLatinForAsia) {
            textStyle.setLabel(textStyle.getName());
        }
        // Same far-east script range setup as createBulletLevel: a set with no attributes leaves
        // ranges null.
        if (manager != null && textStyle.getName() != null) {
            SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
            manager.setFarEastScript(simpleAttributeSet, false);
            short[] attributes = simpleAttributeSet.getAttributes(null);
            textStyle.setRanges(attributes.length > 0 ? attributes : null);
        }
        return textStyle;
    }

    /**
     * Returns what a list label shows for a style: a picture from BNUtility for a dynamic style,
     * the glyph string for a bullet (type 23), or the formatted number. A null style returns null.
     */
    public static Object getBulletDisplay(TextStyle textStyle, boolean bl) {
        if (textStyle == null) {
            return null;
        }
        if (textStyle.isDynamic()) {
            x bulletImage = BNUtility.getBulletImage(textStyle.getPath(), textStyle.isGrouped());
            // If no picture can be loaded, the method falls through and shows the style as text.
            if (bulletImage != null) {
                return bulletImage;
            }
        }
        byte by = textStyle.getType();
        char[] cArray = textStyle.getChars();
        if (by == 23) {
            return String.valueOf(cArray);
        }
        // With bl set, every number type except 22 is shown in format 0; type 22 always keeps its
        // own format.
        byte displayType = bl && by != 22 ? (byte) 0 : by;
        byte[] byArray = textStyle.getDataBytes();
        // The number is shown only when data byte 0 marks a placeholder position (> 0). The value
        // formatted is the style's level, so a label with no placeholder shows an empty string.
        return byArray != null && byArray[0] > 0 ? "".concat(ListNumberFormatter.format(textStyle.getLevel(), displayType)) : "";
    }

    /**
     * Releases the static caches. A cached style is reset only when its registry slot is empty.
     * Styles that are still stored in a registry slot are just dropped from the cache, so the
     * registry copy stays intact.
     */
    public static void dispose() {
        if (charBuffer != null) {
            charBuffer = null;
        }
        if (indexBuffer != null) {
            indexBuffer = null;
        }
        int n = words == null ? 0 : words.size();
        if (n > 0) {
            // Removes words from the end, which avoids shifting the remaining entries of the
            // ArrayList on each removal.
            for (int n2 = n - 1; n2 >= 0; n2--) {
                words.get(n2).dispose();
                words.remove(n2);
            }
        }
        words = null;
        if (customBulletStyles != null) {
            for (int n2 = 0; n2 < customBulletStyles.length; n2++) {
                if (customBulletStyles[n2] != null) {
                    if (DocumentRegistry.getSheetValue(0, 53, n2 * 5 + 1 + 40) == null) {
                        customBulletStyles[n2].reset();
                    }
                    customBulletStyles[n2] = null;
                }
            }
            customBulletStyles = null;
        }
        if (bulletStyles != null) {
            for (int n2 = 0; n2 < bulletStyles.length; n2++) {
                if (bulletStyles[n2] != null) {
                    if (DocumentRegistry.getSheetValue(0, 53, n2 * 5 + 1) == null) {
                        bulletStyles[n2].reset();
                    }
                    bulletStyles[n2] = null;
                }
            }
            bulletStyles = null;
        }
        if (numberStyles != null) {
            for (int n2 = 0; n2 < numberStyles.length; n2++) {
                if (numberStyles[n2] != null) {
                    if (DocumentRegistry.getSheetValue(0, 54, n2 * 5 + 1) == null) {
                        numberStyles[n2].reset();
                    }
                    numberStyles[n2] = null;
                }
            }
            numberStyles = null;
        }
        if (multiLevelStyles != null) {
            for (int n2 = 0; n2 < multiLevelStyles.length; n2++) {
                if (multiLevelStyles[n2] != null) {
                    for (int n3 = 0; n3 < multiLevelStyles[n2].length; n3++) {
                        // Only the first slot of the row (its level 0) decides whether all nine
                        // level styles of that row are reset.
                        boolean notSaved = DocumentRegistry.getSheetValue(0, 55, n2 * 45 + 1) == null;
                        if (multiLevelStyles[n2][n3] != null) {
                            if (notSaved) {
                                multiLevelStyles[n2][n3].reset();
                            }
                            multiLevelStyles[n2][n3] = null;
                        }
                    }
                    multiLevelStyles[n2] = null;
                }
            }
            multiLevelStyles = null;
        }
    }

    /**
     * Writes a style and its four names into five consecutive slots starting at n3. The style is
     * marked noSave first, which stays set on the stored object. A null style clears all five
     * slots, so loadStyle then returns null and a default is built instead.
     */
    protected static void saveStyle(int n, int n2, int n3, TextStyle textStyle) {
        if (textStyle != null) {
            textStyle.setNoSave(true);
        }
        DocumentRegistry.setSheetObject(n, n2, n3, textStyle);
        if (textStyle != null) {
            DocumentRegistry.setSheetObject(n, n2, n3 + 1, textStyle.getName());
            DocumentRegistry.setSheetObject(n, n2, n3 + 2, textStyle.getLabel());
            DocumentRegistry.setSheetObject(n, n2, n3 + 3, textStyle.getCaption());
            DocumentRegistry.setSheetObject(n, n2, n3 + 4, textStyle.getDescription());
        } else {
            for (int n4 = 1; n4 < 5; n4++) {
                DocumentRegistry.setSheetObject(n, n2, n3 + n4, null);
            }
        }
    }

    /**
     * Marks digit placeholders in a label text and records where they are. When bl is true, each
     * char '0'..'8' becomes the raw value 0..8 and its 1-based position goes into the next data
     * byte; e.g. "0.1)" becomes {0,'.',1,')'} with data bytes {1,3,0,...}. When bl is false,
     * matched chars are shifted up by 48 instead. More than nine placeholders would overflow the
     * nine-byte array. The char array is changed in place and stored as the style's text.
     */
    public static void setLevelChars(TextStyle textStyle, char[] cArray, boolean bl) {
        byte[] byArray = new byte[9];
        if (cArray != null && cArray.length != 0) {
            int by = 0;
            for (int n = 0; n < cArray.length; n++) {
                // '9' is excluded, so only the nine level values 0..8 are treated as placeholders.
                if (cArray[n] >= '0' && cArray[n] < '9') {
                    if (bl) {
                        cArray[n] -= 48;
                    } else {
                        cArray[n] += 48;
                    }
                    byArray[by] = (byte) (n + 1);
                    by++;
                }
            }
        }
        textStyle.setDataBytes(byArray);
        textStyle.setChars(cArray);
    }

    /**
     * Fills the multi-level cache once: seven rows of nine levels. Row r takes 45 registry slots
     * (9 levels x 5) from r*45+1; e.g. row 2 starts at 91 and its level 3 is at 91 + 15 = 106. A
     * saved level 0 makes the whole row load from the registry, otherwise the row is built from
     * the defaults.
     */
    private static void ensureMultiLevel(STAttrStyleManager manager) {
        if (multiLevelStyles == null) {
            multiLevelStyles = (TextStyle[][]) Array.newInstance(TextStyle.class, 7, 9);
            for (int row = 0; row < 7; row++) {
                int key = row * 45 + 1;
                if (DocumentRegistry.getSheetValue(0, 55, key) == null) {
                    multiLevelStyles[row] = createLevelStyles(manager, row + 1);
                } else {
                    for (int level = 0; level < 9; level++) {
                        multiLevelStyles[row][level] = loadStyle(0, 55, level * 5 + key);
                    }
                }
            }
        }
    }

    /**
     * Saves the nine level styles of multi-level preset index (1..7) and caches the given array
     * itself. styles needs at least nine entries. ensureMultiLevel runs first so the cache exists
     * before the row is replaced.
     */
    public static void setMultiLevelStyles(STAttrStyleManager manager, int index, TextStyle[] styles) {
        ensureMultiLevel(manager);
        int row = index - 1;
        int base = row * 45;
        for (int level = 0; level < 9; level++) {
            saveStyle(0, 55, level * 5 + 1 + base, styles[level]);
        }
        multiLevelStyles[row] = styles;
    }

    /**
     * Prepares a style for storage by moving its font data out of the attribute ranges into its
     * fields. A style sequence becomes the style name in description and is then set to -1, so a
     * second call does not look it up again. Attributes 106, 107 and 108 become the Latin, Asian
     * and complex-script names in name, label and caption, and are removed from the ranges.
     */
    public static void applyFontNames(STAttrStyleManager manager, TextStyle style) {
        if (style == null) {
            return;
        }
        int seq = style.getSequence();
        if (seq >= 0) {
            style.setDescription(manager.getStyleName(seq));
            style.setSequence(-1);
        }
        if (style.getRanges() == null) {
            return;
        }
        short[] ss = style.getRanges();
        SimpleAttributeSet set = new SimpleAttributeSet(ss);
        int changed = 0;
        boolean hasLatin = AttributeTextBuilder.containsAttribute(ss, 106);
        // The -7 branch always rebuilds the ranges, because it always removes -7. Otherwise the
        // ranges are rebuilt only if a font name was taken out; if not, the original array is
        // kept.
        int update = 1;
        if (hasLatin) {
            style.setName(manager.getLatinName(set));
            set.removeAttr(106);
            changed = 1;
        }
        if (AttributeTextBuilder.containsAttribute(ss, 107)) {
            style.setLabel(manager.getAsiaName(set));
            set.removeAttr(107);
            changed = 1;
        }
        if (AttributeTextBuilder.containsAttribute(ss, 108)) {
            style.setCaption(manager.getComplexTextName(set));
            set.removeAttr(108);
            changed = 1;
        }
        // A color scheme index is replaced by the concrete color of the current scheme, unless the
        // set already has a direct color (-303). An index outside 0..7 is just removed.
        if (AttributeTextBuilder.containsAttribute(ss, -7) && !AttributeTextBuilder.hasAttribute(set, -303)) {
            int scheme = manager.getFontColorScheme(set);
            set.removeAttr(-7);
            if (scheme >= 0 && scheme <= 7) {
                ColorScheme colors = ListParaInfo.getColorScheme();
                if (colors != null) {
                    manager.setFontColor(set, colors.getColorAt(scheme));
                }
            }
        } else {
            update = changed;
        }
        short[] none = null;
        if (update != 0) {
            ss = set.getAttributes(null);
        }
        // Ranges left with no attributes are stored as null, not as an empty array.
        style.setRanges(ss.length > 0 ? ss : none);
    }

    /**
     * Replaces preset n (1..7) of one group. bl picks bullets or numbers and bl2 picks the
     * alternate set; e.g. bullets with bl2 go to key 37, slot (n-1)*5+1. ensurePresetStyles runs
     * first so the cache array exists. The cached entry is the same object that saveStyle marked
     * noSave.
     */
    public static void setPresetStyle(STAttrStyleManager sTAttrStyleManager, boolean bl, boolean bl2, int n, TextStyle textStyle) {
        ensurePresetStyles(sTAttrStyleManager, bl, bl2);
        int n2 = n - 1;
        int n3 = bl ? (bl2 ? 37 : 53) : (bl2 ? 38 : 54);
        saveStyle(0, n3, n2 * 5 + 1, textStyle);
        if (bl) {
            if (bl2) {
                altBulletStyles[n2] = textStyle;
            } else {
                bulletStyles[n2] = textStyle;
            }
        } else if (bl2) {
            altNumberStyles[n2] = textStyle;
        } else {
            numberStyles[n2] = textStyle;
        }
    }

    /**
     * Builds nine level styles of a multi-level number list from a list laid out as [prefix
     * String, then per level: type Byte, level Integer, separator Character]. count = size/3
     * levels are described, and levels from count on use type 0 and '.' separators. typeIndex
     * (0..6) chooses the alignment, and f is the first-line indent the levels start from. The list
     * must not be empty.
     */
    public static TextStyle[] buildNumberLevels(int typeIndex, ArrayList<Object> arrayList, short[] sArray, float f) {
        TextStyle[] textStyleArray = new TextStyle[9];
        int size = arrayList.size();
        int count = size / 3;
        int pos = 0;
        String string = (String) arrayList.get(0);
        int length = string.length();
        // A size that is not a multiple of 3 means the last described level also has a separator
        // after its number; this changes how the label text is laid out below.
        int extra = size % 3 > 0 ? 1 : 0;
        int steps = count + 1;
        float step = MeasureUtil.roundToTwentieth(f / steps);
        int stepCount = (int) (f / step);
        // Levels below this even count keep f as their first-line indent; e.g. count 2 gives steps
        // 3 and evenLimit 2, so levels 0 and 1 use f.
        int evenLimit = steps / 2 * 2;
        int n = 0;
        while (n < 9) {
            textStyleArray[n] = new TextStyle();
            textStyleArray[n].setNoSave(true);
            textStyleArray[n].setSpacingMode(ListConstants.levelFlags[typeIndex]); // choice: levelFlags {0,0,0,0,0,0,2} aligns right only preset 7, the lowerRoman (2) entry of levelFlags3/flagSeq2
            if (sArray != null) {
                textStyleArray[n].setRanges(sArray);
            }
            byte[] byArray = new byte[9];
            int next = n + 1;
            // Level n shows numbers for levels 0..n; entry k holds the 1-based position of the
            // k-th number. With a one-char prefix, level 1 gets {2,4,0,...}.
            for (int k = 0; k < next; k++) {
                byArray[k] = (byte) (k * 2 + 1 + length);
            }
            textStyleArray[n].setDataBytes(byArray);
            if (n < count) {
                int offset = n * 3;
                textStyleArray[n].setType(((Byte) arrayList.get(offset + 1)).byteValue());
                int value = (Integer) arrayList.get(offset + 2);
                if (value > -1) {
                    textStyleArray[n].setLevel(value);
                }
            } else {
                textStyleArray[n].setType((byte) 0);
            }
            // Room for the prefix, one number per shown level, the separators between them, and
            // one trailing separator when extra is set. E.g. prefix length 1, level 1, extra 1: 1
            // + 1 + 2 + 1 = 5 chars.
            char[] cArray = new char[length + 1 + n * 2 + extra];
            // Only the first prefix character is copied; the numbers still start at position
            // length.
            if (length > 0) {
                cArray[0] = string.charAt(0);
            }
            if (extra != 0) {
                // Writes number pos followed by its own separator, e.g. prefix "(" with separator
                // ")" for both levels gives "(0)1)" at level 1. Levels at or past count fall back
                // to '.'.
                for (; pos <= n; pos++) {
                    int at = length + pos * 2;
                    cArray[at] = (char) (pos + 48);
                    cArray[at + 1] = pos <= n && pos < count ? ((Character) arrayList.get(pos * 3 + 3)).charValue() : '.';
                }
            } else {
                // Without a trailing separator, the separator goes before each later number, e.g.
                // level 2 with count 1 and no prefix gives "0.1.2".
                cArray[length] = '0';
                for (int k = 1; k <= n; k++) {
                    int at = k * 2 + length;
                    cArray[at - 1] = k <= n && k < count ? ((Character) arrayList.get(k * 3)).charValue() : '.';
                    cArray[at] = (char) (k + 48);
                }
            }
            textStyleArray[n].setChars(TableHelper.shiftDigits(cArray, byArray, true));
            // Levels from evenLimit on have their first-line indent recalculated from the step.
            // For n = 2 this factor is 4 + stepCount - count - 1, and the product with step is
            // rounded by MeasureUtil.roundToTwentieth.
            int factor = (n / 2 + 1) * 2 + stepCount - count - 1;
            textStyleArray[n].setFirstLineIndent(n < evenLimit ? f : MeasureUtil.roundToTwentieth(factor * step));
            textStyleArray[n].setRightIndent(textStyleArray[n].getFirstLineIndent());
            n = next;
            // pos is reset because the extra branch leaves it at n+1.
            pos = 0;
        }
        return textStyleArray;
    }

    /**
     * Returns fresh default styles that ignore the registry. Kind n is 1 (bullet), 2 (number) or 3
     * (multi-level), and preset n2 is 1..7. Multi-level has no alternate set, so n 3 with bl
     * returns null, as does any out-of-range argument. Bullet and number kinds give a one-element
     * array; multi-level gives nine levels.
     */
    public static TextStyle[] getDefaultStyles(STAttrStyleManager sTAttrStyleManager, int n, int n2, boolean bl) {
        if (n2 >= 1 && n2 <= 7 && n >= 1 && n <= 3 && (n != 3 || !bl)) {
            TextStyle[] textStyleArray = new TextStyle[n == 3 ? 9 : 1];
            if (n == 1) {
                textStyleArray[0] = createBulletStyle(sTAttrStyleManager, n2, bl);
            } else if (n == 2) {
                textStyleArray[0] = createNumberStyle(n2, bl);
            } else {
                textStyleArray = createLevelStyles(sTAttrStyleManager, n2);
            }
            for (int n3 = 0; n3 < textStyleArray.length; n3++) {
                // Defaults are built with noSave true; the returned copies are made savable.
                textStyleArray[n3].setNoSave(false);
                if (sTAttrStyleManager != null) {
                    TableHelper.applyFontNames(sTAttrStyleManager, textStyleArray[n3]);
                }
            }
            return textStyleArray;
        }
        return null;
    }

    /**
     * Completes a single-level list: the given style becomes level 0, and default bullet (n 1) or
     * number (n 2) styles fill levels 1..8. Any other n returns the array with only level 0 set. A
     * non-zero n2 shifts the left, right and text indents of levels 1..8 by n2; level 0 is not
     * shifted.
     */
    public static TextStyle[] buildLevels(STAttrStyleManager sTAttrStyleManager, int n, TextStyle textStyle, int n2) {
        TextStyle[] textStyleArray = new TextStyle[9];
        textStyleArray[0] = textStyle;
        if (n != 1 && n != 2) {
            return textStyleArray;
        }
        boolean bl = n == 1;
        for (int level = 1; level < 9; level++) {
            textStyleArray[level] = bl ? createBulletLevel(sTAttrStyleManager, level) : createNumberLevel(level);
            textStyleArray[level].setNoSave(false);
            if (n2 != 0) {
                textStyleArray[level].setLeftIndent(textStyleArray[level].getLeftIndent() + n2);
                textStyleArray[level].setRightIndent(textStyleArray[level].getRightIndent() + n2);
                textStyleArray[level].setTextIndent(textStyleArray[level].getFirstLineIndent() + n2);
            }
            // Only bullet levels carry font attribute ranges, so number levels skip the font
            // handling.
            if (bl && sTAttrStyleManager != null) {
                TableHelper.applyFontNames(sTAttrStyleManager, textStyleArray[level]);
            }
        }
        return textStyleArray;
    }

    /**
     * Returns the seven cached presets of one group in a new array. The array holds the cached
     * objects themselves, so changing an entry changes the cache.
     */
    protected static TextStyle[] getPresetStyles(STAttrStyleManager sTAttrStyleManager, boolean bl, boolean bl2) {
        ensurePresetStyles(sTAttrStyleManager, bl, bl2);
        TextStyle[] textStyleArray = new TextStyle[7];
        int n = 0;
        if (bl) {
            while (n < 7) {
                textStyleArray[n] = bl2 ? altBulletStyles[n] : bulletStyles[n];
                ++n;
            }
        } else {
            while (n < 7) {
                textStyleArray[n] = bl2 ? altNumberStyles[n] : numberStyles[n];
                ++n;
            }
        }
        return textStyleArray;
    }

    /**
     * Collects the character formatting at document position l2 that differs from baseAttributes,
     * as attribute data for a list label. bl forces all three font names into the result, and with
     * bl but not bl2 the Latin name is replaced by the default Latin font. Other properties are
     * added only when they are set at l2 and differ from the base. A result with no attributes
     * returns null.
     */
    public static short[] getChangedAttributes(Document2 document, long l2, boolean bl, AttributeSet2 baseAttributes, boolean bl2) {
        STAttrStyleManager sTAttrStyleManager = document.getAttributeStyleManager();
        AttributeSet2 attributes = document.getLeaf(l2).getAttributes();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        String asiaName = sTAttrStyleManager.getAsiaName(attributes);
        // With bl false, the Asian name is added only when attribute 107 is set at l2 and the name
        // differs from the base's.
        if (bl || AttributeTextBuilder.isAttributeSet(attributes, 107, document) && !asiaName.equals(sTAttrStyleManager.getAsiaName(baseAttributes))) {
            sTAttrStyleManager.setAsiaName(simpleAttributeSet, asiaName);
            sTAttrStyleManager.setFarEastScript(simpleAttributeSet, true);
        }
        String latinName = sTAttrStyleManager.getLatinName(attributes);
        if (bl) {
            if (!bl2) {
                latinName = emo.commonkit.font.FontConstants.defaultLatinFontName; // choice: the default Latin font name, the one STAttrStyleManager falls back to
            }
            sTAttrStyleManager.setLatinName(simpleAttributeSet, latinName);
            sTAttrStyleManager.setFarEastScript(simpleAttributeSet, false);
        } else if (AttributeTextBuilder.isAttributeSet(attributes, 106, document) && !latinName.equals(sTAttrStyleManager.getLatinName(baseAttributes))) {
            sTAttrStyleManager.setLatinName(simpleAttributeSet, latinName);
            sTAttrStyleManager.setFarEastScript(simpleAttributeSet, false);
        }
        String complexTextName = sTAttrStyleManager.getComplexTextName(attributes);
        if (bl || AttributeTextBuilder.isAttributeSet(attributes, 108, document) && !complexTextName.equals(sTAttrStyleManager.getComplexTextName(baseAttributes))) {
            sTAttrStyleManager.setComplexTextName(simpleAttributeSet, complexTextName);
            sTAttrStyleManager.setFarEastScript(simpleAttributeSet, false);
        }
        if (AttributeTextBuilder.isAttributeSet(attributes, -304, document)) {
            float fontSize = sTAttrStyleManager.getFontSize(attributes);
            if (fontSize != sTAttrStyleManager.getFontSize(baseAttributes)) {
                sTAttrStyleManager.setFontSize(simpleAttributeSet, fontSize);
            }
        }
        if (AttributeTextBuilder.isAttributeSet(attributes, -302, document)) {
            float fontSizeComplexText = sTAttrStyleManager.getFontSizeComplexText(attributes);
            if (fontSizeComplexText != sTAttrStyleManager.getFontSizeComplexText(baseAttributes)) {
                sTAttrStyleManager.setFontSizeComplexText(simpleAttributeSet, fontSizeComplexText);
            }
        }
        // The combined value keeps bold in bit 1 and italic in bit 2, e.g. bold italic gives 3.
        // Both are written whenever either one differs.
        if (AttributeTextBuilder.isAttributeSet(attributes, -306, document) || AttributeTextBuilder.isAttributeSet(attributes, -305, document)) {
            int baseBold = sTAttrStyleManager.isBold(baseAttributes) ? 1 : 0;
            boolean baseItalic = sTAttrStyleManager.isItalic(baseAttributes);
            int bold = sTAttrStyleManager.isBold(attributes) ? 1 : 0;
            boolean italic = sTAttrStyleManager.isItalic(attributes);
            if (baseBold != bold || baseItalic != italic) {
                sTAttrStyleManager.setBoldItalicType(simpleAttributeSet, italic ? bold | 2 : bold);
            }
        }
        if (AttributeTextBuilder.isAttributeSet(attributes, -284, document) || AttributeTextBuilder.isAttributeSet(attributes, -283, document)) {
            int baseBold = sTAttrStyleManager.isBoldComplexText(baseAttributes) ? 1 : 0;
            boolean baseItalic = sTAttrStyleManager.isItalicComplexText(baseAttributes);
            int bold = sTAttrStyleManager.isBoldComplexText(attributes) ? 1 : 0;
            boolean italic = sTAttrStyleManager.isItalicComplexText(attributes);
            if (baseBold != bold || baseItalic != italic) {
                sTAttrStyleManager.setBoldItalicTypeComplexText(simpleAttributeSet, italic ? bold | 2 : bold);
            }
        }
        if (AttributeTextBuilder.isAttributeSet(attributes, -303, document)) {
            com.android.a.a.g fontColor = sTAttrStyleManager.getFontColor(attributes);
            if (fontColor != sTAttrStyleManager.getFontColor(baseAttributes)) {
                sTAttrStyleManager.setFontColor(simpleAttributeSet, fontColor);
            }
        }
        // A scheme index in 0..7 is copied without comparing it to the base; any other value is
        // dropped.
        if (AttributeTextBuilder.isAttributeSet(attributes, -7, document)) {
            int fontColorScheme = sTAttrStyleManager.getFontColorScheme(attributes);
            if (fontColorScheme < 0 || fontColorScheme > 7) {
                fontColorScheme = -1;
            }
            if (fontColorScheme != -1) {
                sTAttrStyleManager.setFontColorScheme(simpleAttributeSet, fontColorScheme);
            }
        }
        if (AttributeTextBuilder.isAttributeSet(attributes, -301, document)) {
            int underlineType = sTAttrStyleManager.getUnderlineType(attributes);
            if (underlineType != sTAttrStyleManager.getUnderlineType(baseAttributes)) {
                sTAttrStyleManager.setUnderlineType(simpleAttributeSet, underlineType);
            }
        }
        if (AttributeTextBuilder.isAttributeSet(attributes, -290, document)) {
            float charZoom = sTAttrStyleManager.getCharZoom(attributes);
            if (charZoom != sTAttrStyleManager.getCharZoom(baseAttributes)) {
                sTAttrStyleManager.setCharZoom(simpleAttributeSet, charZoom);
            }
        }
        short[] sArray = simpleAttributeSet.getAttributes(document);
        return sArray == null || sArray.length <= 0 ? null : sArray;
    }

    /**
     * Maps a level 0..8 to the 1-based index 1..9 used by getStyleName; e.g. level 3 gives 4, and
     * anything else gives -1.
     */
    private static int toStyleIndex(int n) {
        switch (n) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Converts a style's ranges and font names into FormatAttributes. name becomes the text, label
     * the label, and caption the font name with bold turned on. Returns null for a null style, or
     * for a style with no ranges and no names.
     */
    public static FormatAttributes toFormatAttributes(STAttrStyleManager manager, TextStyle textStyle) {
        FormatAttributes formatAttributes = null;
        if (textStyle == null) {
            return null;
        }
        if (textStyle.getRanges() != null) {
            formatAttributes = emo.simpletext.control.TextControlUtil.fillCharStyle(manager, new FormatAttributes(true), new SimpleAttributeSet(textStyle.getRanges()));
        }
        String name = textStyle.getName();
        if (name != null) {
            if (formatAttributes == null) {
                formatAttributes = new FormatAttributes(true);
            }
            formatAttributes.setText(name);
            formatAttributes.setTextSet(true);
        }
        String label = textStyle.getLabel();
        if (label != null) {
            if (formatAttributes == null) {
                formatAttributes = new FormatAttributes(true);
            }
            formatAttributes.setLabel(label);
            formatAttributes.setLabelSet(true);
        }
        String caption = textStyle.getCaption();
        if (caption != null) {
            if (formatAttributes == null) {
                formatAttributes = new FormatAttributes(true);
            }
            formatAttributes.setFontName(caption);
            formatAttributes.setBold(true);
        }
        return formatAttributes;
    }

    /**
     * Returns one bullet (n 1) or number (n 2) preset n2 (1..7), made savable. A saved style is
     * cloned so the caller's edits do not touch the registry object; otherwise a fresh default is
     * built. Multi-level kind 3 and out-of-range arguments return null.
     */
    public static TextStyle getPresetStyle(STAttrStyleManager manager, int n, int n2, boolean bl) {
        if (n2 >= 1 && n2 <= 7) {
            if (n == 1) {
                TextStyle saved = loadStyle(0, bl ? 37 : 53, (n2 - 1) * 5 + 1);
                TextStyle textStyle;
                if (saved != null) {
                    textStyle = (TextStyle) saved.clone();
                } else {
                    textStyle = createBulletStyle(manager, n2, bl);
                }
                textStyle.setNoSave(false);
                if (manager != null) {
                    TableHelper.applyFontNames(manager, textStyle);
                }
                return textStyle;
            }
            if (n == 2) {
                TextStyle saved = loadStyle(0, bl ? 38 : 54, (n2 - 1) * 5 + 1);
                TextStyle textStyle;
                if (saved != null) {
                    textStyle = (TextStyle) saved.clone();
                } else {
                    textStyle = createNumberStyle(n2, bl);
                }
                textStyle.setNoSave(false);
                if (manager != null) {
                    TableHelper.applyFontNames(manager, textStyle);
                }
                return textStyle;
            }
        }
        return null;
    }

    /**
     * Fills the cache for one group (bl: bullets or numbers; bl2: alternate set) once, loading
     * each of the seven presets from its registry slot when saved and building the default
     * otherwise. A group that is already cached returns at once. The field is assigned before the
     * loop fills it.
     */
    private static void ensurePresetStyles(STAttrStyleManager sTAttrStyleManager, boolean bl, boolean bl2) {
        if (bl) {
            if (bl2 && altBulletStyles != null || !bl2 && bulletStyles != null) {
                return;
            }
            int n = bl2 ? 37 : 53;
            TextStyle[] textStyleArray = new TextStyle[7];
            if (bl2) {
                altBulletStyles = textStyleArray;
                for (int n2 = 0; n2 < 7; n2++) {
                    int n3 = n2 * 5 + 1;
                    if (DocumentRegistry.getSheetValue(0, n, n3) == null) {
                        altBulletStyles[n2] = createBulletStyle(sTAttrStyleManager, n2 + 1, bl2);
                    } else {
                        altBulletStyles[n2] = loadStyle(0, n, n3);
                    }
                }
            } else {
                bulletStyles = textStyleArray;
                for (int n2 = 0; n2 < 7; n2++) {
                    int n3 = n2 * 5 + 1;
                    if (DocumentRegistry.getSheetValue(0, n, n3) == null) {
                        bulletStyles[n2] = createBulletStyle(sTAttrStyleManager, n2 + 1, bl2);
                    } else {
                        bulletStyles[n2] = loadStyle(0, n, n3);
                    }
                }
            }
        } else {
            if (bl2 && altNumberStyles != null || !bl2 && numberStyles != null) {
                return;
            }
            int n = bl2 ? 38 : 54;
            TextStyle[] textStyleArray = new TextStyle[7];
            if (bl2) {
                altNumberStyles = textStyleArray;
                for (int n2 = 0; n2 < 7; n2++) {
                    int n3 = n2 * 5 + 1;
                    if (DocumentRegistry.getSheetValue(0, n, n3) == null) {
                        altNumberStyles[n2] = createNumberStyle(n2 + 1, bl2);
                    } else {
                        altNumberStyles[n2] = loadStyle(0, n, n3);
                    }
                }
            } else {
                numberStyles = textStyleArray;
                for (int n2 = 0; n2 < 7; n2++) {
                    int n3 = n2 * 5 + 1;
                    if (DocumentRegistry.getSheetValue(0, n, n3) == null) {
                        numberStyles[n2] = createNumberStyle(n2 + 1, bl2);
                    } else {
                        numberStyles[n2] = loadStyle(0, n, n3);
                    }
                }
            }
        }
    }

    /**
     * Builds the nine default levels of multi-level preset n (1..7) from the ListConstants
     * matrices, row n-1. Only level 0 is left unlocked, and each level's marker is its index.
     * Bullet levels (type 23) also get a font name and far-east script ranges.
     */
    private static TextStyle[] createLevelStyles(STAttrStyleManager sTAttrStyleManager, int n) {
        int n2 = n - 1;
        TextStyle[] textStyleArray = new TextStyle[9];
        for (int n3 = 0; n3 < 9; n3++) {
            textStyleArray[n3] = new TextStyle();
            textStyleArray[n3].setNoSave(true);
            textStyleArray[n3].setLocked(n3 != 0);
            textStyleArray[n3].setMarker((byte) n3);
            textStyleArray[n3].setType(ListConstants.flagMatrix[n2][n3]); // choice: flagMatrix rows pair with the labelMatrix rows (its comment); row 3 {1,22,4,2,...} is the Article/Section preset in MS format codes
            setLevelChars(textStyleArray[n3], ListConstants.labelMatrix[n2][n3].toCharArray(), true); // choice: labelMatrix holds the outline (multi-level) texts, 7 presets x 9 levels
            if (ListConstants.flagMatrix[n2][n3] == 23) {
                textStyleArray[n3].setName(ListConstants.multiLevelFonts[n3]);
                if (ListConstants.useLatinForAsia) {
                    textStyleArray[n3].setLabel(textStyleArray[n3].getName());
                }
                if (sTAttrStyleManager != null) {
                    SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
                    sTAttrStyleManager.setFarEastScript(simpleAttributeSet, false);
                    short[] attributes = simpleAttributeSet.getAttributes(null);
                    textStyleArray[n3].setRanges(attributes.length > 0 ? attributes : null);
                }
            }
            textStyleArray[n3].setKind(ListConstants.styleMatrix[n2][n3]); // choice: the byte table is the follow kind (0 tab, 2 none), as getKind() == 0 adds the list tab stop
            textStyleArray[n3].setSpacingMode(ListConstants.styleMatrixAlt[n2][n3]); // choice: styleMatrixAlt row 3 {0,0,0,2,0,0,2,0,2} aligns right exactly the lowerRoman (2) levels of flagMatrix row 3 {1,22,4,2,0,4,2,4,2}
            textStyleArray[n3].setLeftIndentValue(ListConstants.sizes3D[n2][0][n3]); // choice: sizes3D is the [7][3][9] multi-level indent table
            textStyleArray[n3].setRightIndentValue(ListConstants.sizes3D[n2][1][n3]);
            // A zero entry leaves the first-line indent at the TextStyle default.
            if (ListConstants.sizes3D[n2][2][n3] != 0.0f) {
                textStyleArray[n3].setFirstLineIndent(ListConstants.sizes3D[n2][2][n3]);
            }
            // For presets with this flag on, each level takes the name of the style at index
            // level+1, which requires a non-null manager.
            if (ListConstants.enabledFlags[n2]) { // choice: enabledFlags is the one boolean[7] table, a flag per multi-level preset
                textStyleArray[n3].setDescription(sTAttrStyleManager.getStyleName(toStyleIndex(n3)));
            }
        }
        if (n2 == 3 && ListConstants.trueFlag) { // choice: trueFlag is the one constant flag of the tables, set beside the preset 4 (row 3) table styleMatrixAlt[3]
            textStyleArray[1].setWrapped(true);
        }
        return textStyleArray;
    }

    /**
     * Returns the nine levels of preset n2 (1..7) for kind n. For bullets and numbers, level 0 is
     * getPresetStyle's result (saved or default) and levels 1..8 are defaults. Multi-level styles
     * come from the registry (cloned) when row slot (n2-1)*45+1 is saved, otherwise from the
     * defaults, and bl is ignored. Out-of-range arguments return null.
     */
    public static TextStyle[] getLevelStyles(STAttrStyleManager sTAttrStyleManager, int n, int n2, boolean bl) {
        if (n2 >= 1 && n2 <= 7) {
            if (n == 1) {
                TextStyle[] textStyleArray = new TextStyle[9];
                textStyleArray[0] = getPresetStyle(sTAttrStyleManager, n, n2, bl);
                for (int n3 = 1; n3 < 9; n3++) {
                    textStyleArray[n3] = createBulletLevel(sTAttrStyleManager, n3);
                    textStyleArray[n3].setNoSave(false);
                    if (sTAttrStyleManager != null) {
                        TableHelper.applyFontNames(sTAttrStyleManager, textStyleArray[n3]);
                    }
                }
                return textStyleArray;
            }
            if (n == 2) {
                TextStyle[] textStyleArray = new TextStyle[9];
                textStyleArray[0] = getPresetStyle(sTAttrStyleManager, n, n2, bl);
                for (int n3 = 1; n3 < 9; n3++) {
                    textStyleArray[n3] = createNumberLevel(n3);
                    textStyleArray[n3].setNoSave(false);
                }
                return textStyleArray;
            }
            if (n == 3) {
                TextStyle[] textStyleArray = new TextStyle[9];
                int n5 = (n2 - 1) * 45 + 1;
                if (DocumentRegistry.getSheetValue(0, 55, n5) == null) {
                    textStyleArray = createLevelStyles(sTAttrStyleManager, n2);
                } else {
                    // Once level 0 of the row is saved, each of the nine level slots is expected
                    // to hold a style, since each loaded style is cloned.
                    for (int n6 = 0; n6 < 9; n6++) {
                        TextStyle textStyle = loadStyle(0, 55, n6 * 5 + n5);
                        textStyleArray[n6] = (TextStyle) textStyle.clone();
                    }
                }
                // Only levels 1..8 are made savable here; level 0 keeps the noSave value it was
                // loaded or built with.
                for (int n3 = 1; n3 < 9; n3++) {
                    textStyleArray[n3].setNoSave(false);
                    if (sTAttrStyleManager != null) {
                        TableHelper.applyFontNames(sTAttrStyleManager, textStyleArray[n3]);
                    }
                }
                return textStyleArray;
            }
        }
        return null;
    }

}
