/*
 * Turns a word-processing document's formatting into RTF control words: document and section
 * settings, paragraph and character properties, borders, shading, grids, list tables, and the font
 * and colour tables. All output goes through writeKeyword, writeControlWord, writeChar, writeRaw
 * and the group helpers, which share the pendingSpace flag so that a literal character after a
 * control word gets the one delimiting space RTF needs. fontIndex and colorIndex collect fonts and
 * colours on demand while attributes are written, so writeFontTable and writeColorTable list only
 * the entries requested before they run. The section, paragraph and character writers read shared
 * state (currentAttrs, currentCharAttrs, currentElement, sectionGrid) that callers and
 * writeSectionProps set beforehand, and writeCharAttrs carries state from one run to the next.
 */
package emo.fc.loader;

import com.android.a.a.g;
import emo.i.build.DataStream;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import app.ui.widget.CharFormat;
import emo.commonkit.font.FontDescriptor;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.codec.Delimiters;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.para.CellUtil;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.StoragePaths;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Holds the output stream, the document and its style manager, the collected font and colour
 * tables, and the per-run state that the writing methods share.
 */
public class RtfWriter {
    /**
     * When true, writeParaAttrs writes a paragraph whose Chinese alignment type is 1 with entry 2
     * of fontAlignments instead of entry 1.
     */
    protected boolean isEastAsian;
    /**
     * footNoteCount and endNoteCount are refreshed from the document by writeSection, and together
     * they decide its \fet value.
     */
    protected int footNoteCount;
    protected int endNoteCount;
    /**
     * Paths of picture bullets. writeListLevel writes a level's \levelpicture as the position of
     * its path in this list, and writes nothing when the list is null or lacks the path.
     */
    protected Vector<String> pictureNames;
    /**
     * Read only when writeParaAttrs runs with noPosition set: frame keywords are then written from
     * frameProps unless this flag is true.
     */
    protected boolean noFrame;
    /**
     * Paragraph attributes used as the fallback argument of the two-argument style lookups in
     * writeCharAttrs, and read with currentElement by elementFontSize.
     */
    protected AttributeSet2 currentAttrs;
    protected Paragraph currentElement;
    protected boolean inRtfBody;
    /**
     * Character attributes read by charFontSize for by-character indents, and by writeSectionProps
     * as the grid font size; when this is null the section grid uses 10.5.
     */
    protected AttributeSet2 currentCharAttrs;
    /**
     * Together with inTable, decides how writeChar ends a paragraph mark: depth 1 writes \cell,
     * deeper levels write \nestcell plus a {\nonesttables \par} group, and depth 0 inside a table
     * writes nothing.
     */
    protected int tableDepth;
    protected boolean inTable;
    /**
     * Frame settings that writeParaAttrs prefers over the paragraph's own page setup when it
     * writes frame position keywords.
     */
    protected PageSetup frameProps;
    private boolean pendingSpace;
    /**
     * Grid attributes of the current section, stored by writeSectionProps and read by
     * gridLineSpan, so by-line paragraph spacing depends on writeSectionProps having run first.
     */
    private short[] sectionGrid;
    /**
     * Every byte goes to this stream. setOut can swap it, and reset or release set it to null.
     */
    private DataStream out;
    private WPDocument doc;
    private DoorsDocument context;
    private DoorsRecord auxSheet;
    private AttributeStyleManager styleManager;
    /**
     * Kept parallel to fontEntries: position i in both lists describes font i, the number that
     * callers of fontIndex write as \fN and that writeFontTable numbers its entries by. Slot 0
     * holds the default font that the constructor seeds.
     */
    private Vector<String> fontNames;
    private Vector<FontDescriptor> fontEntries;
    /**
     * Scratch buffer for writeHexBytes, emptied after each use.
     */
    private StringBuffer hexBuffer;
    /**
     * The colour table in index order. colorIndex appends new entries and returns their positions,
     * and writeColorTable writes the entries from position 1 up.
     */
    private Vector<g> colors;
    /**
     * Fit-text width of the previous run, so that consecutive runs with the same width write
     * \fittext-1 after the first. It is reset to 0 when a run lacks the setting.
     */
    protected int lastTextAdjustWidth;
    /**
     * Bracket type of the previous double-line run, used the same way for \twoinone. It is reset
     * to -1 when a run has no double-line setting.
     */
    protected int lastKuoHaoType;

    /**
     * Takes the style manager and the auxiliary sheet from the document. It seeds font slot 0 with
     * the third default font name, so fontIndex can return 0 for empty names, and copies the
     * palette in order, so colour indices below the palette length equal palette positions.
     */
    public RtfWriter(DataStream out, WPDocument doc, DoorsDocument context) {
        this.out = out;
        this.doc = doc;
        this.context = context;
        auxSheet = doc.getAuxSheet();
        styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        fontNames = new Vector<>();
        fontEntries = new Vector<>();
        fontNames.addElement(ThemeColors.defaultFontNames[2]);
        fontEntries.addElement(CellUtil.getFontOrDefault(context, ThemeColors.defaultFontNames[2]));
        hexBuffer = new StringBuffer(20);
        colors = new Vector<>();
        int length = DocFormatConstants.colorPalette.length; // choice: the Word colour index table, slot 0 null for the reserved auto colour, so \\cfN follows the Word colour index
        for (int i = 0; i < length; i++) {
            colors.addElement(DocFormatConstants.colorPalette[i]);
        }
    }

    /**
     * Writes the section's character and line grid. Both spans are clamped to at most 1584 pt
     * (31680 twips once scaled by 20) and to at least a multiple of the font size: 1.36 for lines
     * and 0.9 for characters. With a font of 10.5, a line span of 10 becomes 14.28 and a character
     * span of 8 becomes 9.45.
     */
    private void writeSectionGrid(float gridLineSpan, float gridCharSpan, int gridType, float fontSize) {
        if (gridLineSpan > 1584.0f) {
            gridLineSpan = 1584.0f;
        } else if (gridLineSpan < 1.36f * fontSize) {
            gridLineSpan = 1.36f * fontSize;
        }
        if (gridCharSpan > 1584.0f) {
            gridCharSpan = 1584.0f;
        } else if (gridCharSpan < 0.9f * fontSize) {
            gridCharSpan = 0.9f * fontSize;
        }
        // \sectexpand is the character span's excess over the font size, times 4096. A span of 12
        // at font 10.5 gives 1.5 × 4096 = 6144, a span equal to the font gives 0, and the 0.9
        // floor lets the value go negative.
        int expand = (int) ((gridCharSpan - fontSize) * 4096.0f);
        writeControlWord("sectexpand", expand);
        // Converts points to twips: a 15.6 pt line pitch gives 312.
        int lineGridVal = (int) (gridLineSpan * 20.0f);
        writeControlWord("sectlinegrid", lineGridVal);
        // A grid type outside the table writes no layout keyword, so only the two spans go out.
        if (gridType >= 0 && gridType < RtfConstants.sectionColumnLayouts.length) {
            writeKeyword(RtfConstants.sectionColumnLayouts[gridType]); // choice: the four section grid words (sectdefaultcl, sectspecifyl, sectspecifycl, sectspecifygenN) in the grid type order 0 none, 1 lines, 2 lines and chars, 3 snap to chars that StyleParser reads from docGrid
        }
    }

    /**
     * Writes shading for characters (pos 0) or paragraphs (pos 1). Indices up to 24 are
     * percentages, written through shadingPercent; higher indices name a hatch pattern. In both
     * cases the foreground and background colour keywords follow. They come from entries 1 and 2
     * of the keyword table for the chosen target, and their values come from colorIndex, which
     * appends colours it has not seen.
     */
    private void writeShading(int pos, int transparency, g foreColor, g bgColor) {
        String fc = "";
        String bc = "";
        if (pos == 0) {
            fc = RtfConstants.shadingKeywords[1];
            bc = RtfConstants.shadingKeywords[2];
        } else if (pos == 1) {
            fc = RtfConstants.shadingAttributes[1];
            bc = RtfConstants.shadingAttributes[2];
        }
        int value;
        // Example: index 13 gives 5000, which is 50 % in the hundredths of a percent that \shading
        // and \chshdng use.
        if (transparency <= 24) {
            String name;
            if (pos == 1) {
                value = shadingPercent(transparency);
                name = "shading";
            } else {
                value = shadingPercent(transparency);
                name = "chshdng";
            }
            writeControlWord(name, value);
        } else {
            String pattern;
            if (pos == 0) {
                pattern = charPatternName(transparency);
            } else {
                pattern = paraPatternName(transparency);
            }
            writeKeyword(pattern);
        }
        // A null colour yields index 0, so an unset colour is written with the value 0.
        writeControlWord(fc, colorIndex(foreColor));
        writeControlWord(bc, colorIndex(bgColor));
    }

    /**
     * Writes one side of a paragraph border (pos 0) or a page border (pos 1): the side keyword, an
     * optional shadow, then style, width, spacing and colour. A negative line type or a width of
     * zero or less writes nothing, not even the side keyword.
     */
    private void writeBorder(int pos, int type, boolean hasShadow, int lineType, float lineWidth, float spacing, g color) {
        String name;
        if (lineType < 0) {
            return;
        }
        if (lineWidth <= 0.0f) {
            return;
        }
        if (pos == 0) {
            // A side index out of range falls back to side 0 instead of failing.
            if (type < 0 || type >= CharsetTables.CHARSET_HASHES.length) {
                type = 0;
            }
            name = RtfConstants.paragraphBorderSides[type]; // choice: pos 0 is the paragraph border (writeBorderSide with isPara), sides brdrl..brdrbtw
            writeKeyword(name);
        } else if (pos == 1) {
            if (type < 0 || type >= CharsetTables.LIST_HASHES.length) {
                type = 0;
            }
            name = RtfConstants.pageBorderSides[type]; // choice: pos 1 is the page border (writePageBorders); LIST_HASHES, its bound, are the hash codes of pgbrdrl, pgbrdrt, pgbrdrr, pgbrdrb
            writeKeyword(name);
        }
        if (hasShadow) {
            writeKeyword("brdrsh");
        }
        // border art (line types 64-227) is only written for page borders
        if (pos != 1 || lineType < 64 || lineType > 227) {
            // A style beyond the table falls back to style 0. The width is in points and is turned
            // into twips by the factor 20.
            if (lineType >= RtfConstants.borderStyles.length) {
                lineType = 0;
            }
            name = RtfConstants.borderStyles[lineType];
            writeKeyword(name);
            lineWidth *= 20.0f;
        } else {
            name = "brdrart";
            // Example: line type 64 reads sortOrderB[0]. Art border widths are scaled by 2.5
            // instead of 20.
            int index = lineType - 64;
            int type_width = DocFormatConstants.sortOrderB[index]; // choice: sortOrderB maps the art border index to the Word art brcType 64-227, and brdrartN is that type less 63
            writeControlWord(name, type_width - 63);
            lineWidth *= 2.5f;
        }
        int lineWidthValue = (int) lineWidth;
        writeControlWord("brdrw", lineWidthValue);
        // Spacing goes from points to twips; a negative result writes no \brsp.
        int spacingValue = (int) (spacing * 20.0f);
        if (spacingValue >= 0) {
            writeControlWord("brsp", spacingValue);
        }
        writeControlWord("brdrcf", colorIndex(color));
    }

    /**
     * Looks up the character shading (pos 0) or the paragraph shading (pos 1) of attrs and writes
     * it. No record, or a negative shading index, writes nothing. Any other pos leaves the record
     * null, so the method returns.
     */
    private void writeCharOrParaShading(int pos, AttributeSet2 attrs) {
        short[] s = null;
        if (pos == 0) {
            s = styleManager.getCharShading(attrs);
        } else if (pos == 1) {
            s = styleManager.getParaShading(attrs);
        }
        if (s == null) {
            return;
        }
        int transparency = styleManager.getShadingIndex(s);
        if (transparency < 0) {
            return;
        }
        g foreColor = styleManager.getShadingForeground(s);
        g bgColor = styleManager.getShadingBackground(s);
        writeShading(pos, transparency, foreColor, bgColor);
    }

    /**
     * Writes the document-level note settings. Bit 0 of pos selects the footnote settings and bit
     * 1 the endnote settings, as CellUtil.getRangeFlags returns them. When a bit is clear, only a
     * fixed keyword is written (entry 0 of footnotePositions, entry 1 of endnoteKinds), so both
     * placements are always stated.
     */
    private void writeFootNote(AttributeSet2 attrs, int pos) {
        if ((pos & 0x1) == 1) {
            int value;
            String name;
            // Position, restart, number format and start are looked up one by one. Restart type 0,
            // a start of 1 or less, and formats that numberFormatName does not map are not
            // written.
            value = styleManager.getFootNotePositionType(attrs);
            name = RtfConstants.footnotePositions[value];
            writeKeyword(name);
            value = styleManager.getFootNoteNumberType(attrs);
            if (value > 0) {
                name = RtfConstants.footnoteRestartTypes[value];
                writeKeyword(name);
            }
            value = styleManager.getFootNoteNumberFormat(attrs);
            name = numberFormatName(value);
            if (name.length() > 0) {
                writeKeyword(name);
            }
            value = styleManager.getFootNoteBeginNumber(attrs);
            if (value > 1) {
                writeControlWord("ftnstart", value);
            }
        } else {
            int defvalue = 0;
            writeKeyword(RtfConstants.footnotePositions[defvalue]);
        }
        if ((pos & 0x2) == 2) {
            int value;
            String name;
            // The endnote placement is read from the document, not from the section attributes.
            value = styleManager.getEndNotePositionType(doc);
            name = RtfConstants.endnoteKinds[value];
            writeKeyword(name);
            value = styleManager.getEndNoteNumberType(attrs);
            if (value > 0) {
                name = RtfConstants.autoFootnoteRestarts[value];
                writeKeyword(name);
            }
            value = styleManager.getEndNoteNumberFormat(attrs);
            name = numberFormatName(value);
            if (name.length() > 0) {
                // The 'a' prefix turns the footnote format keyword into its endnote form, so
                // ftnnar becomes aftnnar.
                writeKeyword("a" + name);
            }
            value = styleManager.getEndNoteBeginNumber(attrs);
            if (value > 1) {
                writeControlWord("aftnstart", value);
            }
        } else {
            int defvalue = 1;
            writeKeyword(RtfConstants.endnoteKinds[defvalue]);
        }
    }

    /**
     * Writes the document grid: spacing and origin in twips, and the show counts. Spacing is
     * clamped to 1..31680 twips, origins to 0..31680, and show counts to 0..30. writeSection
     * passes the document as attrs and the section attributes as secAttrs.
     */
    private void writeDocGrid(AttributeSet2 attrs, AttributeSet2 secAttrs) {
        if (styleManager.isGridUseMargin(attrs)) {
            writeKeyword("dgmargin");
        }
        float gridSpan = styleManager.getGridHorizontalSpace(attrs);
        // Float.MIN_VALUE marks an unset horizontal space. Half of the section's line-character
        // span is used instead: a span of 21 gives 10.5 pt, written as 210.
        if (gridSpan == Float.MIN_VALUE) {
            gridSpan = styleManager.getLineCharSpan(styleManager.getSectionGrid(secAttrs));
            gridSpan /= 2;
        }
        int gridHSpan = (int) (gridSpan * 20.0f);
        if (gridHSpan < 1) {
            gridHSpan = 1;
        } else if (gridHSpan > 0x7BC0) {
            gridHSpan = 0x7BC0;
        }
        writeControlWord("dghspace", gridHSpan);
        gridSpan = styleManager.getGridVerticalSpace(attrs);
        int gridVSpan = (int) (gridSpan * 20.0f);
        if (gridVSpan < 1) {
            gridVSpan = 1;
        } else if (gridVSpan > 0x7BC0) {
            gridVSpan = 0x7BC0;
        }
        writeControlWord("dgvspace", gridVSpan);
        gridSpan = styleManager.getGridHorizontalStart(attrs);
        gridHSpan = (int) (gridSpan * 20.0f);
        if (gridHSpan < 0) {
            gridHSpan = 0;
        } else if (gridHSpan > 0x7BC0) {
            gridHSpan = 0x7BC0;
        }
        writeControlWord("dghorigin", gridHSpan);
        gridSpan = styleManager.getGridVerticalStart(attrs);
        gridVSpan = (int) (gridSpan * 20.0f);
        if (gridVSpan < 0) {
            gridVSpan = 0;
        } else if (gridVSpan > 0x7BC0) {
            gridVSpan = 0x7BC0;
        }
        writeControlWord("dgvorigin", gridVSpan);
        int intValue = styleManager.getGridHorizontalSpan(attrs);
        if (intValue < 0) {
            intValue = 0;
        } else if (intValue > 30) {
            intValue = 30;
        }
        writeControlWord("dghshow", intValue);
        intValue = styleManager.getGridVerticalSpan(attrs);
        if (intValue < 0) {
            intValue = 0;
        } else if (intValue > 30) {
            intValue = 30;
        }
        writeControlWord("dgvshow", intValue);
    }

    /**
     * Writes one {\listlevel} group for a list or a list override: picture bullet, number format,
     * justification, follow character, start, flags, the level text and number positions, optional
     * character formatting, then indents and tab. The whole group is inside a try block, so an
     * exception is logged and ends the write.
     */
    private void writeListLevel(TextStyle levelTextStyle, byte level) {
        if (levelTextStyle == null) {
            return;
        }
        try {
            openGroup();
            writeKeyword("listlevel");
            // \levelpicture is the position of the path in pictureNames, and a path not found
            // there writes none. Styles that are not grouped get the default storage path put in
            // front of the name first.
            if (levelTextStyle.isDynamic() && pictureNames != null) {
                String pic = levelTextStyle.getPicturePath(); // choice: the picture bullet's file name, read as the first-commit twin TableWriter.writeRunRecord reads it (isDynamic, getPicturePath, default path unless isGrouped)
                if (pic != null && pic.length() > 0) {
                    if (!levelTextStyle.isGrouped()) {
                        pic = StoragePaths.getDefaultPath().concat(pic);
                    }
                    if (pic.indexOf(Delimiters.dot) != -1) {
                        pic = pic + "." + levelTextStyle.getPictureSuffix();
                    }
                    int index = pictureNames.indexOf(pic);
                    if (index >= 0) {
                        writeControlWord("levelpicture", index);
                    }
                }
            }
            int value = levelTextStyle.getType();
            // A stored type of 127 is written as 255. Every other type goes out unchanged, to both
            // \levelnfc and \levelnfcn.
            if (value == 127) {
                value = 255;
            }
            writeControlWord("levelnfc", value);
            writeControlWord("levelnfcn", value);
            byte spacingMode = levelTextStyle.getSpacingMode();
            writeControlWord("leveljc", spacingMode);
            writeControlWord("leveljcn", spacingMode);
            byte kind = levelTextStyle.getKind();
            writeControlWord("levelfollow", kind);
            // A start value of 0 or less writes no \levelstartat.
            int start_at = levelTextStyle.getLevel();
            if (start_at > 0) {
                writeControlWord("levelstartat", start_at);
            }
            if (levelTextStyle.isWrapped()) {
                writeKeyword("levellegal");
            }
            if (levelTextStyle.isFlagged()) {
                writeKeyword("levelold");
            }
            // Restart rule: a locked style writes \levelnorestart only when its marker is below
            // this level, and an unlocked style writes it for every level except level 0.
            if (levelTextStyle.isLocked()) {
                int marker = levelTextStyle.getMarker();
                if (marker < level) {
                    writeKeyword("levelnorestart");
                }
            } else if (level != 0) {
                writeKeyword("levelnorestart");
            }
            // Space and indent are always written as 0.
            int space = 0;
            writeControlWord("levelspace", space);
            int indent = 0;
            writeControlWord("levelindent", indent);
            short[] ranges = levelTextStyle.getRanges();
            boolean hasFormat = false;
            boolean isAsian = false;
            // The level's run attributes are kept for writeComplexCharAttrs below. The far-east
            // check feeds \fbias and runs only when attribute -58 is present.
            if (ranges != null && ranges.length > 0) {
                hasFormat = true;
                SimpleAttributeSet attrs = new SimpleAttributeSet(ranges);
                if (AttributeTextBuilder.containsAttrSafe(ranges, -58)) {
                    isAsian = styleManager.isFarEastScript(attrs);
                }
            }
            openGroup();
            writeKeyword("leveltext");
            // The level text follows the RTF pattern: first a hex escape holding the character
            // count, then the characters. Clearing pendingSpace stops writeChar from putting in
            // the space left over from \leveltext, which would become part of the text.
            char[] chars = levelTextStyle.getChars();
            if (chars != null) {
                int len = chars.length;
                writeHexEscape(len);
                pendingSpace = false;
                for (int i = 0; i < len; i++) {
                    // characters 0-8 are written as hex escapes
                    if (chars[i] >= 0 && chars[i] <= 0x8) {
                        writeHexEscape(chars[i]);
                    } else {
                        writeChar(chars[i]);
                    }
                }
            }
            writeRaw(";");
            closeGroup();
            newLine();
            openGroup();
            writeKeyword("levelnumbers");
            // \levelnumbers lists the data bytes as hex escapes, up to the first byte that is zero
            // or negative, which ends the list.
            byte[] data = levelTextStyle.getDataBytes();
            if (data != null) {
                byte cmp;
                for (int i = 0, len = data.length; i < len; i++) {
                    cmp = data[i];
                    if (cmp <= 0) {
                        break;
                    }
                    writeHexEscape(cmp);
                }
            }
            writeRaw(";");
            closeGroup();
            newLine();
            if (hasFormat) {
                // Written only when the style carries run attributes, and then only for the
                // attributes present.
                writeComplexCharAttrs(ranges);
            }
            int defaultValue = 0;
            writeControlWord("fbias", isAsian ? 1 : defaultValue);
            float indent1 = levelTextStyle.getLeftIndentValue();
            float indent2 = levelTextStyle.getRightIndentValue();
            float indent3 = levelTextStyle.getFirstLineIndentValue();
            // \fi is the left value minus the right value and \li is the right value, both in
            // twips: left 18 and right 36 give \fi-360 and \li720.
            int value1 = (int) ((indent1 - indent2) * 20.0f);
            writeControlWord("fi", value1);
            value = (int) (indent2 * 20.0f);
            writeControlWord("li", value);
            // Follow kind 0 adds \jclisttab.
            if (kind == 0) {
                writeKeyword("jclisttab");
            }
            // Flagged styles, which wrote \levelold above, get no \tx; the others get the
            // first-line value as a tab stop in twips.
            if (!levelTextStyle.isFlagged()) {
                value = (int) (indent3 * 20.0f);
                writeControlWord("tx", value);
            }
            closeGroup();
            newLine();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Writes a character border: \chbrdr, an optional shadow, the style, the width in twips and
     * the colour. A style out of range falls back to 0. When paraBorder is false, as in its one
     * call from writeCharBorders, \brdrframe1 is added.
     */
    private void writeCharBorder(boolean paraBorder, boolean hasShadow, int lineType, float lineWidth, g color) {
        int lineWidthValue = (int) (lineWidth * 20.0f);
        String name = "chbrdr";
        writeKeyword(name);
        if (hasShadow) {
            name = "brdrsh";
            writeKeyword(name);
        }
        if (lineType < 0 || lineType >= RtfConstants.borderStyles.length) {
            lineType = 0;
        }
        writeKeyword(RtfConstants.borderStyles[lineType]);
        name = "brdrw";
        writeControlWord(name, lineWidthValue);
        name = "brdrcf";
        writeControlWord(name, colorIndex(color));
        if (!paraBorder) {
            name = "brdrframe";
            writeControlWord(name, 1);
        }
    }

    /**
     * Writes the first ten bytes of data as twenty hex digits, high nibble first, after a space
     * that ends the preceding control word. data must hold at least ten bytes, the size of a
     * PANOSE number. The & 0xF masks undo the sign extension of negative bytes, so bytes 0x02,
     * 0x0B, 0xF0 give "020Bf0"-style pairs from hexDigits.
     */
    private void writeHexBytes(byte[] data) {
        for (int i = 0; i < 10; i++) {
            hexBuffer.append(RtfConstants.hexDigits[(data[i] >>> 4) & 0xF]);
            hexBuffer.append(RtfConstants.hexDigits[data[i] & 0xF]);
        }
        writeRaw(" " + hexBuffer.toString());
        hexBuffer.setLength(0);
    }

    /**
     * Reads the style, colour and width of one side, takes the matching distance from the shared
     * settings (pos 0 left, 1 top, 2 right, 3 bottom), and passes it all to writeBorder as a
     * paragraph border (isPara) or a page border. A null side writes nothing. Pos 4, the paragraph
     * centre border, keeps spacing 0.
     */
    private void writeBorderSide(short[] shortAttrs, int pos, short[] settingAttrs, boolean isPara) {
        if (shortAttrs == null) {
            return;
        }
        int lineType = styleManager.getBorderLineType(shortAttrs);
        g color = styleManager.getBorderColor(shortAttrs);
        float lineWidth = styleManager.getBorderWidth(shortAttrs);
        float spacing = 0f;
        switch (pos) {
            case 0:
                spacing = styleManager.getBorderDistanceLeft(settingAttrs, isPara);
                break;
            case 1:
                spacing = styleManager.getBorderDistanceTop(settingAttrs, isPara);
                break;
            case 2:
                spacing = styleManager.getBorderDistanceRight(settingAttrs, isPara);
                break;
            case 3:
                spacing = styleManager.getBorderDistanceBottom(settingAttrs, isPara);
                break;
        }
        boolean hasShadow = styleManager.getBorderHasShadow(settingAttrs);
        int borderPos = !isPara ? 1 : 0;
        writeBorder(borderPos, pos, hasShadow, lineType, lineWidth, spacing, color);
    }

    /**
     * The section-level counterpart of writeFootNote, with the same bit meaning. Here the keywords
     * carry an 's' or 'sa' prefix (sftnnar, saftnnar), a clear bit writes nothing, and no endnote
     * position is written.
     */
    private void writeSectionNotes(AttributeSet2 attrs, int pos) {
        if ((pos & 0x1) == 1) {
            int value;
            String name;
            value = styleManager.getFootNotePositionType(attrs);
            name = RtfConstants.sectionFootnotePositions[value];
            writeKeyword(name);
            value = styleManager.getFootNoteNumberType(attrs);
            if (value > 0) {
                name = RtfConstants.sectionFootnoteRestarts[value];
                writeKeyword(name);
            }
            value = styleManager.getFootNoteNumberFormat(attrs);
            name = numberFormatName(value);
            if (name.length() > 0) {
                writeKeyword("s" + name);
            }
            value = styleManager.getFootNoteBeginNumber(attrs);
            if (value > 1) {
                writeControlWord("sftnstart", value);
            }
        }
        if ((pos & 0x2) == 2) {
            int value;
            String name;
            value = styleManager.getEndNoteNumberType(attrs);
            if (value > 0) {
                name = RtfConstants.sectionAutoFootnoteRestarts[value];
                writeKeyword(name);
            }
            value = styleManager.getEndNoteNumberFormat(attrs);
            name = numberFormatName(value);
            if (name.length() > 0) {
                writeKeyword("sa" + name);
            }
            value = styleManager.getEndNoteBeginNumber(attrs);
            if (value > 1) {
                writeControlWord("saftnstart", value);
            }
        }
    }

    /**
     * Maps the descriptor's family number to the \fonttbl family keyword; 0 and any unmapped value
     * give \fnil.
     */
    private String familyName(int family) {
        switch (family) {
            default:
                return "fnil";
            case 1:
                return "froman";
            case 2:
                return "fswiss";
            case 3:
                return "fmodern";
            case 4:
                return "fscript";
            case 5:
                return "fdecor";
        }
    }

    /**
     * Writes section line numbering only when it is enabled. The count step is clamped to 1..100
     * and the distance from text, in twips, to 0..31680. A restart keyword is written for types
     * from 1 up that the table covers. \linestarts is written only when the clamped start is above
     * 1; a start of 50000, for example, is clamped to 32767.
     */
    private void writeLineNumbers(AttributeSet2 attrs) {
        if (!styleManager.hasLineNumber(attrs)) {
            return;
        }
        int value = styleManager.getLineNumberSpace(attrs);
        if (value < 1) {
            value = 1;
        } else if (value > 100) {
            value = 100;
        }
        writeControlWord("linemod", value);
        float dis = styleManager.getLineNumberBetweenText(attrs);
        value = (int) (dis * 20.0f);
        if (value < 0) {
            value = 0;
        } else if (value > 0x7BC0) {
            value = 0x7BC0;
        }
        writeControlWord("linex", value);
        value = styleManager.getLineNumberType(attrs);
        if (value > 0 && value < RtfConstants.lineNumberRestarts.length) {
            writeKeyword(RtfConstants.lineNumberRestarts[value]);
        }
        value = styleManager.getStartLineNumber(attrs);
        if (value < 1) {
            value = 1;
        } else if (value > 0x7FFF) {
            value = 0x7FFF;
        }
        if (value > 1) {
            writeControlWord("linestarts", value);
        }
    }

    /**
     * Maps a note number format to its RTF footnote keyword. Several format codes share one
     * keyword, and unmapped codes return an empty string, which callers skip. Callers add the 'a',
     * 's' or 'sa' prefix for the other kinds of note.
     */
    private String numberFormatName(int value) {
        switch (value) {
            default:
                return "";
            case 0:
                return "ftnnar";
            case 1:
                return "ftnnruc";
            case 2:
                return "ftnnrlc";
            case 3:
                return "ftnnauc";
            case 4:
                return "ftnnalc";
            case 9:
                return "ftnnchi";
            case 10:
            case 33:
            case 37:
            case 41:
                return "ftnndbnum";
            case 11:
            case 34:
            case 38:
            case 42:
                return "ftnndbnumd";
            case 14:
            case 19:
                return "ftnndbar";
            case 16:
            case 35:
            case 39:
            case 43:
                return "ftnndbnumt";
            case 17:
            case 36:
            case 44:
                return "ftnndbnumk";
            case 24:
                return "ftnnganada";
            case 25:
                return "ftnnchosung";
            case 26:
                return "ftnngbnum";
            case 27:
                return "ftnngbnumd";
            case 28:
                return "ftnngbnuml";
            case 29:
                return "ftnngbnumk";
            case 30:
                return "ftnnzodiac";
            case 31:
                return "ftnnzodiacd";
            case 32:
                return "ftnnzodiacl";
            case 18:
                return "ftnncnum";
        }
    }

    /**
     * Writes section columns only when there are at least two. Equal-width columns need just \cols
     * and \colsx, taken from the first spacing. Otherwise \colsx is followed by \colno and \colw
     * for each column that has a width, and \colsr for each positive spacing. Example: widths 200
     * and 180 with a first spacing of 21 give \colno1\colw4000\colsr420\colno2\colw3600, with a
     * second \colsr only if that spacing is positive. Null attrs write nothing.
     */
    private void writeColumns(AttributeSet2 attrs) {
        if (attrs == null) {
            return;
        }
        int num = styleManager.getColumnCount(attrs);
        if (num > 1) {
            boolean flag = styleManager.getColumnIsSameWidth(attrs);
            writeControlWord("cols", num);
            if (flag) {
                float[] datas = styleManager.getColumnSpace(attrs);
                if (datas != null && datas.length > 0) {
                    int colsx = (int) (datas[0] * 20.0f);
                    writeControlWord("colsx", colsx);
                }
            } else {
                float[] width = styleManager.getColumnWidth(attrs);
                float[] spaceData = styleManager.getColumnSpace(attrs);
                if (spaceData != null && spaceData.length > 0) {
                    writeControlWord("colsx", (int) (spaceData[0] * 20.0f));
                }
                if (width != null) {
                    int length = width.length;
                    for (int i = 0; i < num; i++) {
                        if (i < length) {
                            writeControlWord("colno", i + 1);
                            writeControlWord("colw", (int) (width[i] * 20.0f));
                        }
                        if (spaceData != null && spaceData.length > i && spaceData[i] > 0) {
                            writeControlWord("colsr", (int) (spaceData[i] * 20.0f));
                        }
                    }
                }
            }
            if (styleManager.getColumnHasLines(attrs)) {
                writeKeyword("linebetcol");
            }
        }
    }

    /**
     * Maps the index of a format switch in DocFormatConstants.fieldSwitches to a page number
     * format keyword. -1, meaning no match, and unmapped indices return an empty string.
     */
    private String pageNumberFormat(int pos) {
        switch (pos) {
            default:
                return "";
            case 0:
                return "pgndec";
            case 1:
                return "pgnucrm";
            case 2:
                return "pgnlcrm";
            case 3:
                return "pgnucltr";
            case 4:
                return "pgnlcltr";
            case 5:
                return "pgndecd";
            case 6:
                return "pgnzodiac";
            case 7:
                return "pgnzodiacd";
            case 8:
            case 11:
                return "pgndbnumd";
            case 9:
            case 12:
                return "pgndbnumt";
            case 10:
                return "pgnid";
            case 13:
                return "pgncnum";
        }
    }

    /**
     * Writes the four page border sides, then \pgbrdropt from the shared settings. Bit 0x1 is set
     * for the first page, 0x2 for other pages, 0x8 when the border is not in front, and 0x20 when
     * the distance-from value is 1. A border on the first page only, behind the text, gives 9. A
     * mask of zero writes nothing.
     */
    private void writePageBorders(AttributeSet2 attrs) {
        short[] settingAttrs = styleManager.getBorderSetting(attrs);
        short[] shortAttrs = styleManager.getSectLeftBorder(attrs);
        writeBorderSide(shortAttrs, 0, settingAttrs, false);
        shortAttrs = styleManager.getSectAboveBorder(attrs);
        writeBorderSide(shortAttrs, 1, settingAttrs, false);
        shortAttrs = styleManager.getSectRightBorder(attrs);
        writeBorderSide(shortAttrs, 2, settingAttrs, false);
        shortAttrs = styleManager.getSectBelowBorder(attrs);
        writeBorderSide(shortAttrs, 3, settingAttrs, false);
        int opt = 0;
        boolean isFirst = styleManager.getBorderApplyToFirstPage(settingAttrs);
        if (isFirst) {
            opt = opt | 0x1;
        }
        boolean isOther = styleManager.getBorderApplyToOtherPage(settingAttrs);
        if (isOther) {
            opt = opt | 0x2;
        }
        boolean isFront = styleManager.getBorderIsInFront(settingAttrs);
        if (!isFront) {
            opt = opt | 0x8;
        }
        int i = styleManager.getBorderDistanceFrom(settingAttrs);
        if (i == 1) {
            opt = opt | 0x20;
        }
        if (opt != 0) {
            writeControlWord("pgbrdropt", opt);
        }
    }

    /**
     * Maps shading indices above 24 to character hatch keywords; several indices share one
     * pattern. Unmapped values return an empty string.
     */
    private String charPatternName(int transparency) {
        switch (transparency) {
            default:
                return "";
            case 25:
            case 37:
                return "chbgfdiag";
            case 26:
            case 38:
                return "chbgbdiag";
            case 27:
            case 29:
                return "chbgdkfdiag";
            case 28:
            case 30:
                return "chbgdkbdiag";
            case 31:
            case 39:
                return "chbgvert";
            case 32:
            case 40:
                return "chbghoriz";
            case 33:
            case 35:
                return "chbgdkvert";
            case 34:
            case 36:
                return "chbgdkhoriz";
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 57:
            case 58:
            case 59:
            case 60:
                return "chbgdkcross";
            case 53:
                return "chbgdkdcross";
            case 55:
            case 56:
                return "chbgcross";
        }
    }

    /**
     * Writes the five paragraph border sides in the order left, top, right, bottom, centre. All
     * five share one border-setting record for distances and shadow.
     */
    private void writeParaBorders(AttributeSet2 attrs) {
        short[] settingAttrs = styleManager.getBorderSetting(attrs);
        styleManager.getBorderHasShadow(settingAttrs);
        short[] shortAttrs = styleManager.getParaLeftBorder(attrs);
        writeBorderSide(shortAttrs, 0, settingAttrs, true);
        shortAttrs = styleManager.getParaAboveBorder(attrs);
        writeBorderSide(shortAttrs, 1, settingAttrs, true);
        shortAttrs = styleManager.getParaRightBorder(attrs);
        writeBorderSide(shortAttrs, 2, settingAttrs, true);
        shortAttrs = styleManager.getParaBelowBorder(attrs);
        writeBorderSide(shortAttrs, 3, settingAttrs, true);
        shortAttrs = styleManager.getParaCentreBorder(attrs);
        writeBorderSide(shortAttrs, 4, settingAttrs, true);
    }

    /**
     * The paragraph counterpart of charPatternName, with the same index groups and the keywords
     * without the 'ch' prefix.
     */
    private String paraPatternName(int transparency) {
        switch (transparency) {
            case 25:
            case 37:
                return "bgfdiag";
            case 26:
            case 38:
                return "bgbdiag";
            case 27:
            case 29:
                return "bgdkfdiag";
            case 28:
            case 30:
                return "bgdkbdiag";
            case 31:
            case 39:
                return "bgvert";
            case 32:
            case 40:
                return "bghoriz";
            case 33:
            case 35:
                return "bgdkvert";
            case 34:
            case 36:
                return "bgdkhoriz";
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 57:
            case 58:
            case 59:
            case 60:
                return "bgdkcross";
            case 53:
                return "bgdkdcross";
            case 55:
            case 56:
                return "bgcross";
            default:
                return "";
        }
    }

    /**
     * Maps the document view type to \viewkind: 1 becomes 3, 2 becomes 4, 3 becomes 5, and
     * anything else becomes 1. A page-view zoom adds \viewscale, and fit modes 1 to 3 also add
     * \viewzk.
     */
    private void writeViewKind() {
        int value = styleManager.getDocViewType(doc);
        int defvalue = 1;
        if (value == 1) {
            defvalue = 3;
        } else if (value == 2) {
            defvalue = 4;
        } else if (value == 3) {
            defvalue = 5;
        }
        writeControlWord("viewkind", defvalue);
        ZoomData2 zoom = styleManager.getPageViewZoom(doc);
        if (zoom != null) {
            writeControlWord("viewscale", zoom.getPercent()); // choice: the zoom percent, as TableWriter.writePageViewZoom writes it
            byte kind = zoom.getZoomMode(); // choice: the fit mode, mapped 1-2, 2-3, 3-1 as in TableWriter.writePageViewZoom
            if (kind >= 1 && kind <= 3) {
                if (kind == 1) {
                    defvalue = 2;
                } else if (kind == 2) {
                    defvalue = 3;
                } else if (kind == 3) {
                    defvalue = 1;
                } else {
                    defvalue = kind;
                }
                writeControlWord("viewzk", defvalue);
            }
        }
    }

    /**
     * Reads the character border of attrs; no border writes nothing. A negative line type is
     * treated as 0, so a character border that is present is always written.
     */
    private void writeCharBorders(AttributeSet2 attrs) {
        short[] shortAttrs = styleManager.getCharBorder(attrs);
        if (shortAttrs == null) {
            return;
        }
        int lineType = styleManager.getBorderLineType(shortAttrs);
        if (lineType < 0) {
            lineType = 0;
        }
        float lineWidth = styleManager.getBorderWidth(shortAttrs);
        g color = styleManager.getBorderColor(shortAttrs);
        short[] settingAttrs = styleManager.getBorderSetting(attrs);
        boolean hasShadow = styleManager.getBorderHasShadow(settingAttrs);
        writeCharBorder(false, hasShadow, lineType, lineWidth, color);
    }

    /**
     * Maps shading indices 1..24 to hundredths of a percent: 1 gives 10000 (solid), 2 gives 500
     * and 24 gives 9500. Index 0 and any other value give 0.
     */
    private int shadingPercent(int transparency) {
        int result = 0;
        switch (transparency) {
            case 1:
                result = 10000;
                break;
            case 2:
                result = 500;
                break;
            case 3:
                result = 1000;
                break;
            case 4:
                result = 1250;
                break;
            case 5:
                result = 1500;
                break;
            case 6:
                result = 2000;
                break;
            case 7:
                result = 2500;
                break;
            case 8:
                result = 3000;
                break;
            case 9:
                result = 3500;
                break;
            case 10:
                result = 3750;
                break;
            case 11:
                result = 4000;
                break;
            case 12:
                result = 4500;
                break;
            case 13:
                result = 5000;
                break;
            case 14:
                result = 5500;
                break;
            case 15:
                result = 6000;
                break;
            case 16:
                result = 6250;
                break;
            case 17:
                result = 6500;
                break;
            case 18:
                result = 7000;
                break;
            case 19:
                result = 7500;
                break;
            case 20:
                result = 8000;
                break;
            case 21:
                result = 8500;
                break;
            case 22:
                result = 8750;
                break;
            case 23:
                result = 9000;
                break;
            case 24:
                result = 9500;
                break;
        }
        return result;
    }

    /**
     * Writes a fixed set of layout compatibility keywords, without values, every time writeSection
     * runs.
     */
    private void writeCompatFlags() {
        writeKeyword("splytwnine");
        writeKeyword("ftnlytwnine");
        writeKeyword("useltbaln");
        writeKeyword("lytcalctblwd");
        writeKeyword("lyttblrtgr");
        writeKeyword("lnbrkrule");
    }

    /**
     * Writes the paragraph's explicit tab stops, then the implicit tab of its list level. Each
     * stop writes an alignment keyword for types from 1 up, a leader keyword for leaders from 1
     * up, and then the position: \tb when the type is 4 and \tx otherwise, because RTF puts the
     * modifiers before the position.
     */
    private void writeTabs(AttributeSet2 attrs) {
        short[] shortAttrs = styleManager.getTabset(attrs);
        if (null != shortAttrs) {
            int count = AttributeUtils.countAttrs(shortAttrs);
            for (int i = 0; i < count; i++) {
                int pos = (int) (AttributeUtils.getFloatAttr(shortAttrs, i) * 20.0f);
                int alignType = AttributeUtils.getByteAttr(shortAttrs, i);
                if (alignType > 0 && alignType < RtfConstants.tabAlignments.length) {
                    writeKeyword(RtfConstants.tabAlignments[alignType]);
                }
                int leaderType = AttributeTextBuilder.getHighByteAttr(shortAttrs, i);
                if (leaderType > 0 && leaderType < RtfConstants.tabLeaderTypes.length) {
                    writeKeyword(RtfConstants.tabLeaderTypes[leaderType]);
                }
                if (alignType == 4) {
                    writeControlWord("tb", pos);
                } else {
                    writeControlWord("tx", pos);
                }
            }
        }
        // The list tab is the first-line value of the list level record (record 53 + level, at
        // bnIndex). It is not written when the style is flagged, or when the same position was
        // deleted from the paragraph's tabs. The comparison is exact float equality, so a list tab
        // of 21.0 is dropped only if 21.0 is in the deleted list.
        boolean writeListTab = true;
        int bnIndex = styleManager.getBNIndex(attrs);
        if (bnIndex > -1) {
            int bnLevel = styleManager.getBNLevel(attrs);
            if (bnLevel > -1) {
                TextStyle ts = (TextStyle) auxSheet.getRecord(53 + bnLevel, bnIndex);
                if (null != ts && !ts.isFlagged()) {
                    float listTab = ts.getFirstLineIndentValue();
                    float[] deletedTab = styleManager.getDeletedTabset(attrs);
                    if (null != deletedTab) {
                        for (float pos : deletedTab) {
                            if (pos == listTab) {
                                writeListTab = false;
                                break;
                            }
                        }
                    }
                    if (writeListTab) {
                        writeControlWord("tx", (int) (listTab * 20.0f));
                    }
                }
            }
        }
    }

    /**
     * Gives the effective size for by-character indents: the font size times the character zoom,
     * plus twice the value stored under attribute -293, divided by 100. Example: 10.5 × 1.0 + 50 ×
     * 2 / 100 = 11.5. A negative result becomes 0. It reads currentCharAttrs, which must be set
     * first.
     */
    private float charFontSize() {
        float size = styleManager.getFontSize(currentCharAttrs);
        size *= styleManager.getCharZoom(currentCharAttrs);
        size += styleManager.getAttribute(currentCharAttrs, -293) * 2 / 100f;
        return size > 0 ? size : 0;
    }

    /**
     * Writes \'hh, with a leading zero below 16: 5 gives \'05 and 200 gives \'c8. Values above 255
     * would give more than two digits, so callers pass byte-sized values. It writes through
     * writeRaw and ignores pendingSpace.
     */
    private void writeHexEscape(int value) {
        String str = "\\'" + (value < 16 ?
                "0" :
                "") + Integer.toHexString(value);
        writeRaw(str);
    }

    /**
     * The same calculation as charFontSize, done over currentElement and currentAttrs. It is used
     * for by-character first-line indents.
     */
    private float elementFontSize() {
        float size = styleManager.getFontSize(currentElement, currentAttrs);
        size *= styleManager.getCharZoom(currentElement, currentAttrs);
        size += styleManager.getAttribute(currentElement, currentAttrs, -293) * 2 / 100f;
        return size > 0 ? size : 0;
    }

    /**
     * Gives the line pitch for by-line paragraph spacing: 12 when the section grid type is 0 or
     * the pitch is not positive, and otherwise the section's page line span.
     */
    private float gridLineSpan() {
        if (styleManager.getGridType(sectionGrid) == 0) {
            return 12;
        }
        float size = styleManager.getPageLineSpan(sectionGrid);
        return size <= 0f ? 12 : size;
    }

    /**
     * Returns the colour's table index and appends colours not yet in the table; null gives 0. The
     * lookup uses equals, so a colour equal to one already in the palette reuses its slot. With a
     * palette of n entries, the first new colour gets index n. A duplicate returns the first
     * matching position.
     */
    protected int colorIndex(g color) {
        if (color == null) {
            return 0;
        }
        if (!colors.contains(color)) {
            colors.addElement(color);
            return colors.size() - 1;
        }
        return colors.indexOf(color);
    }

    /**
     * Opens an RTF group and flushes the stream. The brace ends any control word, so pendingSpace
     * is cleared. An IOException is caught and dropped.
     */
    public void openGroup() {
        try {
            out.writeInt((int) '{');
            out.flush();
            pendingSpace = false;
        } catch (IOException ioe) {
        }
    }

    protected void writeChar(char ch) {
        try {
            boolean rtfTab = (ch < 32 && inRtfBody);
            if (rtfTab) {
                if (ch == 12) {
                    writeKeyword("sect");
                    return;
                }
                if (ch == '\n' || ch == '\r') {
                    if (inTable) {
                        if (tableDepth == 1) {
                            writeKeyword("cell");
                        } else if (tableDepth > 1) {
                            writeKeyword("nestcell");
                            openGroup();
                            writeKeyword("nonesttables");
                            newLine();
                            writeKeyword("par");
                            closeGroup();
                        }
                    } else {
                        writeKeyword("par");
                    }
                    return;
                }
                if (ch == 11) {
                    writeKeyword("line");
                    return;
                }
                if (ch == 15) {
                    writeKeyword("page");
                    return;
                }
                if (ch == 14) {
                    writeKeyword("column");
                    return;
                }
                if (ch == '\t') {
                    writeKeyword("tab");
                    return;
                }
                if (ch == 30) {
                    writeKeyword("_");
                    pendingSpace = false; // a control symbol takes no delimiter (RTF 1.9.1): a space after it would be text
                    return;
                }
                if (ch == 31) {
                    writeKeyword("-");
                    pendingSpace = false; // a control symbol takes no delimiter (RTF 1.9.1): a space after it would be text
                    return;
                }
            }
            if (ch > 127 || ch < 32) {
                writeControlWord("u", (short) ch);
                writeRaw(" ?");
                pendingSpace = false;
            } else {
                // The escaping backslash ends any preceding control word by itself, so the pending
                // space is dropped instead of written.
                if (ch == '{' || ch == '}' || ch == '\\') {
                    out.writeInt((int) '\\');
                    pendingSpace = false;
                }
                if (pendingSpace) {
                    out.writeInt((int) ' ');
                    pendingSpace = false;
                }
                out.writeInt((int) ch);
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Writes the keyword at the given index of AttrUtil.specialCharKeys, then a raw space. The
     * index must be inside that table.
     */
    public void writeSpecialChar(int specialCharIndex) {
        writeKeyword(AttrUtil.specialCharKeys[specialCharIndex]);
        writeRaw(" ");
    }

    /**
     * Writes section page numbering from a CharFormat. The trimmed format string is matched
     * exactly against DocFormatConstants.fieldSwitches, and its index is mapped through
     * pageNumberFormat. Chapter numbering adds a separator keyword and \pgnhn with the level plus
     * 1, for levels 0..8, so level 0 writes \pgnhn1. A format that is not continuous and has a
     * start of 0 or more adds \pgnrestart and \pgnstarts.
     */
    protected void writePageNumber(CharFormat format) {
        String name = format.getFormat();
        name = name.trim();
        String valKey;
        int value = -1;
        int len = DocFormatConstants.fieldSwitches.length;
        for (int i = 0; i < len; i++) {
            String key = DocFormatConstants.fieldSwitches[i];
            if (key.equals(name)) {
                value = i;
                break;
            }
        }
        valKey = pageNumberFormat(value);
        if (!"".equals(valKey)) {
            writeKeyword(valKey);
        }
        if (format.isIncludeChapter()) {
            int sep = format.getSeparator();
            String hn;
            if (sep >= 0 && sep < RtfConstants.pageNumberAlignments.length) {
                hn = RtfConstants.pageNumberAlignments[sep];
                writeKeyword(hn);
            }
            int chapLevel = format.getChapterStyle();
            if (0 <= chapLevel && chapLevel < 9) {
                hn = "pgnhn";
                writeControlWord(hn, chapLevel + 1);
            }
        }
        if (!format.isContinuous()) {
            int startNo = format.getStartNumber();
            if (startNo >= 0) {
                String pgnrestart = "pgnrestart";
                writeKeyword(pgnrestart);
                String pgnstarts = "pgnstarts";
                writeControlWord(pgnstarts, startNo);
            }
        }
    }

    /**
     * Sends all later output to the new stream. The font and colour tables collected so far are
     * kept.
     */
    protected void setOut(DataStream out) {
        this.out = out;
    }

    /**
     * Writes the full character property set of a run, resolving each value through the
     * two-argument lookups with currentAttrs as the fallback. Complex-script values come first
     * under \rtlch, then the rest under \ltrch, then shading and border. Unlike
     * writeComplexCharAttrs, it writes values such as \fs, \cf and \lang even when they are
     * defaults. It also keeps state across runs for \fittext and \twoinone, so runs must be
     * written in document order.
     */
    protected void writeCharAttrs(AttributeSet2 attrs) {
        String name = "rtlch";
        writeKeyword(name);
        if (styleManager.isBoldComplexText(attrs, currentAttrs)) {
            name = "ab";
            writeKeyword(name);
        }
        if (styleManager.isItalicComplexText(attrs, currentAttrs)) {
            name = "ai";
            writeKeyword(name);
        }
        int intValue = Math.round(styleManager.getFontSizeComplexText(attrs, currentAttrs) * 2);
        name = "afs";
        writeControlWord(name, intValue);
        intValue = styleManager.getBidiLanguageMark(attrs, currentAttrs);
        // Integer.MIN_VALUE means no bidi language is set, and 1025 is written instead.
        if (intValue == Integer.MIN_VALUE) {
            intValue = 1025;
        }
        name = "alang";
        writeControlWord(name, intValue);
        name = "ltrch";
        writeKeyword(name);
        if (styleManager.isBold(attrs, currentAttrs)) {
            name = "b";
            writeKeyword(name);
        }
        if (styleManager.isItalic(attrs, currentAttrs)) {
            name = "i";
            writeKeyword(name);
        }
        if (styleManager.isHollow(attrs, currentAttrs)) {
            name = "outl";
            writeKeyword(name);
        }
        if (styleManager.isShadow(attrs, currentAttrs)) {
            name = "shad";
            writeKeyword(name);
        }
        if (styleManager.isEmboss(attrs, currentAttrs)) {
            name = "embo";
            writeKeyword(name);
        }
        if (styleManager.isEngrave(attrs, currentAttrs)) {
            name = "impr";
            writeKeyword(name);
        }
        int capsType = styleManager.getCapsType(attrs, currentAttrs);
        if (capsType == 1) {
            name = "scaps";
            writeKeyword(name);
        } else if (capsType == 2) {
            name = "caps";
            writeKeyword(name);
        }
        if (styleManager.isHidden(attrs, currentAttrs)) {
            name = "v";
            writeKeyword(name);
        }
        // Font sizes are written in half points, rounded: 10.5 pt gives \fs21.
        intValue = Math.round(styleManager.getFontSize(attrs, currentAttrs) * 2);
        name = "fs";
        writeControlWord(name, intValue);
        int underlineType = styleManager.getUnderlineType(attrs, currentAttrs);
        if (underlineType > 0 && underlineType < RtfConstants.underlineStyles.length) {
            name = RtfConstants.underlineStyles[underlineType];
            writeKeyword(name);
        }
        int spaceType = styleManager.getCharSpaceType(attrs, currentAttrs);
        float space = styleManager.getCharSpace(attrs, currentAttrs);
        // Space type 1 expands and type 2 condenses. \expnd is in quarter points and \expndtw in
        // twips, so condensing by 1.5 pt writes \expnd-6 and \expndtw-30.
        if (spaceType == 1) {
            intValue = (int) (space * 4);
            name = "expnd";
            writeControlWord(name, intValue);
            intValue = (int) (space * 20.0f);
            name = "expndtw";
            writeControlWord(name, intValue);
        } else if (spaceType == 2) {
            intValue = (int) (space * -4);
            name = "expnd";
            writeControlWord(name, intValue);
            intValue = (int) (space * -20);
            name = "expndtw";
            writeControlWord(name, intValue);
        }
        intValue = colorIndex(styleManager.getFontColor(attrs, currentAttrs));
        name = "cf";
        writeControlWord(name, intValue);
        int posType = styleManager.getCharPositionType(attrs, currentAttrs);
        // The position is doubled into half points; type 0 writes nothing.
        intValue = (int) (styleManager.getCharPosition(attrs, currentAttrs) * 2);
        if (posType == 1) {
            name = "up";
            writeControlWord(name, intValue);
        } else if (posType == 2) {
            name = "dn";
            writeControlWord(name, intValue);
        }
        // An unset non-far-east language falls back to 1033. The far-east language maps 1033 to
        // 2052, and emphasis types 2 and 3 force 1041. Both values are written again later as
        // \langnp and \langfenp.
        int noFELang = styleManager.getNoFareastLanguageMark(attrs, currentAttrs);
        if (noFELang == Integer.MIN_VALUE) {
            noFELang = 1033;
        }
        intValue = noFELang;
        name = "lang";
        writeControlWord(name, intValue);
        int lang = styleManager.getLanguageMark(attrs, currentAttrs);
        if (lang == 1033) {
            lang = 2052;
        }
        int emp = styleManager.hasEmphasisMark(attrs, currentAttrs);
        if (emp == 2 || emp == 3) {
            lang = 1041;
        }
        intValue = lang;
        name = "langfe";
        writeControlWord(name, intValue);
        int script = styleManager.getScriptType(attrs, currentAttrs);
        if (script == 1) {
            name = "super";
            writeKeyword(name);
        } else if (script == 2) {
            name = "sub";
            writeKeyword(name);
        }
        intValue = (int) (styleManager.getAutoSpaceFontSize(attrs, currentAttrs) * 2);
        name = "kerning";
        writeControlWord(name, intValue);
        // Highlight is written only when isAttributeSet reports attribute -287 for attrs in doc.
        if (AttributeTextBuilder.isAttributeSet(attrs, -287, doc)) {
            intValue = colorIndex(styleManager.getHighlightColor(attrs));
            name = "highlight";
            writeControlWord(name, intValue);
        }
        // The Latin font index is used for both \loch\f and \hich\af, and the Asian font goes
        // under \dbch\af. The indices come from fontIndex, so new names enter the font table here.
        String latinName = styleManager.getLatinNameForFC(attrs, currentAttrs);
        int latinIndex = fontIndex(latinName);
        name = "loch";
        writeKeyword(name);
        intValue = latinIndex;
        name = "f";
        writeControlWord(name, intValue);
        name = "hich";
        writeKeyword(name);
        intValue = latinIndex;
        name = "af";
        writeControlWord(name, intValue);
        name = "dbch";
        writeKeyword(name);
        String asiaName = styleManager.getAsiaNameForFC(attrs, currentAttrs);
        int aisaIndex = fontIndex(asiaName);
        intValue = aisaIndex;
        name = "af";
        writeControlWord(name, intValue);
        if (emp == 1 || emp == 2) {
            name = "accdot";
            writeKeyword(name);
        } else if (emp == 3) {
            name = "acccomma";
            writeKeyword(name);
        }
        // Character zoom is written as a percentage, and only when it is not 100.
        intValue = (int) (styleManager.getCharZoom(attrs, currentAttrs) * 100);
        if (intValue != 100) {
            name = "charscalex";
            writeControlWord(name, intValue);
        }
        int strike = styleManager.getStrikeType(attrs, currentAttrs);
        if (strike == 1) {
            name = "strike";
            writeKeyword(name);
        } else if (strike == 2) {
            name = "striked";
            writeControlWord(name, 1);
        }
        // Grid snapping is always stated, either as \cgrid or as \cgrid0.
        boolean isSynve = styleManager.isCharSnapToGrid(attrs, currentAttrs);
        if (isSynve) {
            name = "cgrid";
            writeKeyword(name);
        } else {
            name = "cgrid";
            writeControlWord(name, 0);
        }
        intValue = noFELang;
        name = "langnp";
        writeControlWord(name, intValue);
        intValue = lang;
        name = "langfenp";
        writeControlWord(name, intValue);
        intValue = colorIndex(styleManager.getUnderlineColor(attrs, currentAttrs));
        name = "ulc";
        writeControlWord(name, intValue);
        writeCharOrParaShading(0, attrs);
        writeCharBorders(attrs);
        // Fit-text continuation: the first run with a width writes that width, and following runs
        // with the same width write -1. A width of 0 or less writes nothing but keeps the stored
        // width. A run without attribute 16428 resets the stored width. Widths 300, 300, 250 write
        // 300, -1, 250.
        if (AttributeTextBuilder.containsAttrSafe(attrs.getOtherAttr(), 16428)) {
            short attributes = styleManager.getTextAdjustWidth(attrs);
            if (attributes > 0) {
                if (attributes == lastTextAdjustWidth) {
                    writeControlWord("fittext", -1);
                } else {
                    writeControlWord("fittext", attributes);
                    lastTextAdjustWidth = attributes;
                }
            }
        } else {
            lastTextAdjustWidth = 0;
        }
        // Double-line text: bracket types 0..4 are kept and other types become 0. A repeat of the
        // previous type writes -1, so two consecutive runs with type 2 write \twoinone2 and then
        // \twoinone-1.
        int con = styleManager.getDoubleline(attrs);
        if (con > 0) {
            int type = styleManager.getKuoHaoType(attrs);
            if (type >= 0 && type <= 4) {
                con = type;
            } else {
                con = 0;
            }
            if (con == lastKuoHaoType) {
                writeControlWord("twoinone", -1);
            } else {
                writeControlWord("twoinone", con);
                lastKuoHaoType = con;
            }
        } else {
            lastKuoHaoType = -1;
        }
    }

    /**
     * Writes the paragraph property set: direction, alignment, indents, spacing, line spacing,
     * keep and widow flags, borders, tabs, Asian line-breaking flags, list membership, outline
     * level, grid snap, shading, then frame positioning. isMetric selects hundredths of a unit for
     * by-character indents and spacing, and noPosition makes frameProps the source of frame
     * settings.
     */
    protected void writeParaAttrs(AttributeSet2 attrs, boolean isMetric, boolean noPosition) {
        String direction = styleManager.getDirection(attrs) == 1 ? "rtlpar" : "ltrpar";
        writeKeyword(direction);
        int align = styleManager.getParaAlignType(attrs);
        String name = RtfConstants.paragraphAlignments[align];
        writeKeyword(name);
        float value;
        boolean fiChar = styleManager.isParaSpecialIndentByChar(attrs);
        int fiUnit = styleManager.getParaSpecialIndentType(attrs);
        value = styleManager.getParaSpecialIndentValue(attrs);
        // First-line indent in twips: by-character values are multiplied by elementFontSize and 20
        // (or by 100 when isMetric), and other values are points times 20. Example: 2 characters
        // at 10.5 pt give 2 × 10.5 × 20 = 420.
        int intValue = (int) (fiChar ?
                (isMetric ?
                        value * 100.0f
                        :
                        elementFontSize() * value * 20.0f)
                :
                value * 20.0f);
        int compensation = 0;
        // Unit type 2 is a hanging indent: \fi gets the negated value and the same amount is added
        // to \li, so the text still starts at the left indent plus the hang. A hang of 420 with a
        // left indent of 0 writes \fi-420 and \li420.
        if (fiUnit == 2) {
            compensation = -intValue;
            name = "fi";
            writeControlWord(name, compensation);
        } else {
            name = "fi";
            writeControlWord(name, intValue);
        }
        boolean liChar = styleManager.isParaLeftIndentByChar(attrs);
        float leftIndent = styleManager.getParaLeftIndent(attrs);
        intValue = (int) (liChar ?
                (isMetric ?
                        leftIndent * 100.0f
                        :
                        charFontSize() * leftIndent * 20.0f)
                :
                leftIndent * 20.0f);
        // The same left and right values are written again below as \lin and \rin.
        int leftValue = intValue - compensation;
        name = "li";
        writeControlWord(name, leftValue);
        boolean riChar = styleManager.isParaRightIndentByChar(attrs);
        float rightIndent = styleManager.getParaRightIndent(attrs);
        intValue = (int) (riChar ?
                (isMetric ?
                        rightIndent * 100.0f
                        :
                        charFontSize() * rightIndent * 20.0f)
                :
                rightIndent * 20.0f);
        name = "ri";
        writeControlWord(name, intValue);
        name = "rin";
        writeControlWord(name, intValue);
        name = "lin";
        writeControlWord(name, leftValue);
        boolean sbChar = styleManager.isParaBeforeSpaceByChar(attrs);
        float beforeSpace = styleManager.getParaBeforeSpace(attrs);
        // Negative spacing is clamped to 0. By-line spacing is multiplied by gridLineSpan(), so
        // one line on a 15.6 pt grid is 312 twips. Spacing that comes to zero writes nothing.
        if (beforeSpace < 0) {
            beforeSpace = 0;
        }
        intValue = (int) (sbChar ?
                (isMetric ?
                        beforeSpace * 100.0f
                        :
                        gridLineSpan() * beforeSpace * 20.0f)
                :
                beforeSpace * 20.0f);
        if (intValue != 0) {
            name = "sb";
            writeControlWord(name, intValue);
        }
        boolean saChar = styleManager.isParaAfterSpaceByChar(attrs);
        float afterSpace = styleManager.getParaAfterSpace(attrs);
        if (afterSpace < 0) {
            afterSpace = 0;
        }
        intValue = (int) (saChar ?
                (isMetric ?
                        afterSpace * 100.0f
                        :
                        gridLineSpan() * afterSpace * 20.0f)
                :
                afterSpace * 20.0f);
        if (intValue != 0) {
            name = "sa";
            writeControlWord(name, intValue);
        }
        boolean isAutoBe = styleManager.getParaIsBeforeSpaceAuto(attrs);
        if (isAutoBe) {
            name = "sbauto";
            writeControlWord(name, 1);
        }
        boolean isAutoAf = styleManager.getParaIsAfterSpaceAuto(attrs);
        if (isAutoAf) {
            name = "saauto";
            writeControlWord(name, 1);
        }
        // The \cu and \lis keywords hold the by-character values themselves in hundredths: 2
        // characters give \cufi200, negative for a hanging indent. They are written only for
        // by-character values, for the first line only when the unit type is not 0, and values
        // that truncate to 0 are not written.
        if (fiChar && fiUnit != 0) {
            intValue = (int) (value * 100.0f);
            intValue = fiUnit == 2 ?
                    -intValue :
                    intValue;
            name = "cufi";
            writeControlWord(name, intValue);
        }
        if (liChar) {
            intValue = (int) (leftIndent * 100.0f);
            if (intValue != 0) {
                name = "culi";
                writeControlWord(name, intValue);
            }
        }
        if (riChar) {
            intValue = (int) (rightIndent * 100.0f);
            if (intValue != 0) {
                name = "curi";
                writeControlWord(name, intValue);
            }
        }
        if (sbChar) {
            intValue = (int) (beforeSpace * 100.0f);
            if (intValue != 0) {
                name = "lisb";
                writeControlWord(name, intValue);
            }
        }
        if (saChar) {
            intValue = (int) (afterSpace * 100.0f);
            if (intValue != 0) {
                name = "lisa";
                writeControlWord(name, intValue);
            }
        }
        // Line spacing: type 1 is 1.5 lines (\sl360 with \slmult1, where 240 is one line), and
        // type 2 is double (480). Types 3 and 4 write the stored points in twips as an at-least
        // value or as an exact value (negative \sl). Type 5 is a multiple of lines, value × 20 ×
        // 12, so 1.2 gives 288. Type 0 writes nothing.
        int lineSpaceType = styleManager.getParaLineSpaceType(attrs);
        value = styleManager.getParaLineSpaceValue(attrs) * 20.0f;
        int lineSpace = (int) value;
        int slmult = 0;
        if (lineSpaceType == 1) {
            name = "sl";
            intValue = 360;
            writeControlWord(name, intValue);
            slmult = 1;
            name = "slmult";
            writeControlWord(name, slmult);
        } else if (lineSpaceType == 2) {
            name = "sl";
            intValue = 480;
            writeControlWord(name, intValue);
            slmult = 1;
            name = "slmult";
            writeControlWord(name, slmult);
        } else if (lineSpaceType == 3) {
            name = "sl";
            writeControlWord(name, lineSpace);
            slmult = 0;
            name = "slmult";
            writeControlWord(name, slmult);
        } else if (lineSpaceType == 4) {
            name = "sl";
            intValue = -lineSpace;
            writeControlWord(name, intValue);
            slmult = 0;
            name = "slmult";
            writeControlWord(name, slmult);
        } else if (lineSpaceType == 5) {
            lineSpace = (int) (value * 12f);
            name = "sl";
            writeControlWord(name, lineSpace);
            slmult = 1;
            name = "slmult";
            writeControlWord(name, slmult);
        }
        boolean isKeep = styleManager.isNoNewPageInPara(attrs);
        if (isKeep) {
            name = "keep";
            writeKeyword(name);
        }
        isKeep = styleManager.isInSamePageWithNextPara(attrs);
        if (isKeep) {
            name = "keepn";
            writeKeyword(name);
        }
        isKeep = styleManager.isNewPageBeforePara(attrs);
        if (isKeep) {
            name = "pagebb";
            writeKeyword(name);
        }
        // Widow control is always stated, either on or off.
        isKeep = styleManager.isIsolatedParaControl(attrs);
        if (isKeep) {
            name = "widctlpar";
        } else {
            name = "nowidctlpar";
        }
        writeKeyword(name);
        isKeep = styleManager.isNoLinenumber(attrs);
        if (isKeep) {
            name = "noline";
            writeKeyword(name);
        }
        isKeep = styleManager.isNoDispartWord(attrs);
        if (isKeep) {
            name = "hyphpar";
            intValue = 0;
            writeControlWord(name, intValue);
        }
        writeParaBorders(attrs);
        writeTabs(attrs);
        // RTF states these Asian line-breaking flags negatively: \nocwrap and \nooverflow are
        // written when the options are off.
        isKeep = styleManager.isControlStartEndChar(attrs);
        if (!isKeep) {
            name = "nocwrap";
            writeKeyword(name);
        }
        isKeep = styleManager.isAllowEnglishNewLineInWord(attrs);
        if (isKeep) {
            name = "nowwrap";
            writeKeyword(name);
        }
        isKeep = styleManager.isAllowPunctuationOverflow(attrs);
        if (!isKeep) {
            name = "nooverflow";
            writeKeyword(name);
        }
        isKeep = styleManager.isAllowLineStartPuncuationCompress(attrs);
        if (isKeep) {
            name = "toplinepunct";
            writeKeyword(name);
        }
        isKeep = styleManager.isAutoFitChineseEnglishSpace(attrs);
        if (isKeep) {
            name = "aspalpha";
            writeKeyword(name);
        }
        isKeep = styleManager.isAutoFitChineseNumberSpace(attrs);
        if (isKeep) {
            name = "aspnum";
            writeKeyword(name);
        }
        int endAlign = styleManager.getChineseAlignType(attrs);
        // The East Asian flag promotes alignment type 1 to entry 2 of fontAlignments.
        if (isEastAsian && endAlign == 1) {
            name = RtfConstants.fontAlignments[2];
        } else {
            name = RtfConstants.fontAlignments[endAlign];
        }
        writeKeyword(name);
        isKeep = styleManager.isHideBulletNumber(attrs);
        if (!isKeep) {
            // \ls is the bullet index plus one, which matches the \ls number writeListOverrides
            // gives each override. It is written only when record 52 holds a list at that index.
            // Level 0 writes no \ilvl; levels 1..8 do.
            int no = styleManager.getBNIndex(attrs);
            no = no + 1;
            if (no > 0 && auxSheet.getRecord(52, no - 1) != null) {
                intValue = no;
                name = "ls";
                writeControlWord(name, intValue);
                byte level = styleManager.getBNLevel(attrs);
                if (level > 0 && level < 9) {
                    intValue = level;
                    name = "ilvl";
                    writeControlWord(name, intValue);
                }
            }
        }
        // Paragraph levels 1..9 are written as \outlinelevel 0..8, and other levels are not
        // written.
        int outLevel = styleManager.getParaLevel(attrs);
        outLevel = outLevel - 1;
        if (outLevel >= 0 && outLevel <= 8) {
            writeControlWord("outlinelevel", outLevel);
        }
        isKeep = styleManager.isParaSnapToGrid(attrs);
        if (!isKeep) {
            name = "nosnaplinegrid";
            writeKeyword(name);
        }
        isKeep = styleManager.isAutoFitRightIndentToGrid(attrs);
        if (isKeep) {
            name = "adjustright";
            writeKeyword(name);
        }
        writeCharOrParaShading(1, attrs);
        // Frame keywords are written when the paragraph carries attribute 32654 outside noPosition
        // mode, or in noPosition mode when frameProps is set and noFrame is false. frameProps is
        // used before the paragraph's page setup.
        if ((!noPosition && AttributeTextBuilder.containsAttrSafe(attrs.getOtherAttr(), 32654)) || (noPosition && !noFrame && frameProps != null)) {
            PageSetup pageSet = frameProps;
            if (pageSet == null) {
                pageSet = styleManager.getPageSetup(attrs);
            }
            if (null != pageSet) {
                // choice: the 3-entry table is verticalFrameRefs (pvmrg, pvpg, pvpara) and the 2-entry one
                // horizontalFrameRefs (phmrg, phpg), the two frame-reference tables nothing else reads;
                // so the first read is the vertical anchor (slot 9: 0 margin, 1 page, 2 paragraph) and the
                // second the horizontal anchor (slot 6: 0 margin, 1 page, 2 column). The RTF defaults,
                // \pvmrg and \phcol, are the values left unwritten.
                int horizWrap = pageSet.getInt9();
                if (horizWrap == 1) {
                    name = RtfConstants.verticalFrameRefs[1];
                    writeKeyword(name);
                } else if (horizWrap == 2) {
                    name = RtfConstants.verticalFrameRefs[2];
                    writeKeyword(name);
                }
                int vertWrap = pageSet.getInt6();
                if (vertWrap == 0) {
                    name = RtfConstants.horizontalFrameRefs[0];
                    writeKeyword(name);
                } else if (vertWrap == 1) {
                    name = RtfConstants.horizontalFrameRefs[1];
                    writeKeyword(name);
                }
                // Values 0x7FFFFFFD down to 0x7FFFFFFA pick horizontalPositions entries 0..3, and
                // 0x7FFFFFFE writes nothing. Any other value is divided by 5 and written as \posx,
                // so 3600 gives \posx720.
                int alignVal = pageSet.getInt5();
                if (alignVal == 0x7FFFFFFD) {
                    name = RtfConstants.horizontalPositions[0];
                    writeKeyword(name);
                } else if (alignVal == 0x7FFFFFFC) {
                    name = RtfConstants.horizontalPositions[1];
                    writeKeyword(name);
                } else if (alignVal == 0x7FFFFFFB) {
                    name = RtfConstants.horizontalPositions[2];
                    writeKeyword(name);
                } else if (alignVal == 0x7FFFFFFA) {
                    name = RtfConstants.horizontalPositions[3];
                    writeKeyword(name);
                } else if (alignVal != 0x7FFFFFFE) {
                    intValue = alignVal / 5;
                    name = "posx";
                    writeControlWord(name, intValue);
                }
                // Vertically, values 0x7FFFFFFE down to 0x7FFFFFFB pick verticalPositions entries
                // 0..3 and 0x7FFFFFFA picks entry 4. Any other value is divided by 5 and written
                // as \posy.
                alignVal = pageSet.getInt8();
                if (alignVal == 0x7FFFFFFE) {
                    name = RtfConstants.verticalPositions[0];
                    writeKeyword(name);
                } else if (alignVal == 0x7FFFFFFD) {
                    name = RtfConstants.verticalPositions[1];
                    writeKeyword(name);
                } else if (alignVal == 0x7FFFFFFC) {
                    name = RtfConstants.verticalPositions[2];
                    writeKeyword(name);
                } else if (alignVal == 0x7FFFFFFB) {
                    name = RtfConstants.verticalPositions[3];
                    writeKeyword(name);
                } else if (alignVal != 0x7FFFFFFA) {
                    intValue = alignVal / 5;
                    name = "posy";
                    writeControlWord(name, intValue);
                } else {
                    name = RtfConstants.verticalPositions[4];
                    writeKeyword(name);
                }
                // Height type 1 writes a positive \absh and type 2 a negative one; the width is
                // written only for type 1. Other types leave the height or the width unset.
                int hType = pageSet.getInt3();
                value = pageSet.getFloat4();
                if (hType == 1) {
                    intValue = (int) (value * 20.0f);
                    writeControlWord("absh", intValue);
                } else if (hType == 2) {
                    intValue = (int) (value * 20.0f);
                    writeControlWord("absh", -intValue);
                }
                int wType = pageSet.getInt1();
                if (wType == 1) {
                    value = pageSet.getFloat2();
                    intValue = (int) (value * 20.0f);
                    writeControlWord("absw", intValue);
                }
                if (pageSet.isFlag11()) {
                    writeControlWord("abslock", 1);
                }
                // The horizontal text distance is written twice, as \dxfrtext and as \dfrmtxtx;
                // \dfrmtxty takes the vertical distance.
                value = pageSet.getFloat7();
                intValue = (int) (value * 20.0f);
                writeControlWord("dxfrtext", intValue);
                writeControlWord("dfrmtxtx", intValue);
                value = pageSet.getFloat10();
                intValue = (int) (value * 20.0f);
                writeControlWord("dfrmtxty", intValue);
                if (pageSet.getInt0() == 0) {
                    writeKeyword("nowrap");
                }
                // Text directions 1..4 are written only when isMetric is false.
                if (!isMetric) {
                    int direct = styleManager.getTextDirection(attrs);
                    if (direct > 0 && direct < 5) {
                        writeKeyword(RtfConstants.frameTextDirections[direct - 1]);
                    }
                }
            }
        }
    }

    /**
     * Writes document-wide settings taken from the given section element and the document: paper
     * size, margins, gutter, facing pages, default tab, note settings, book folding, revisions and
     * protection, document grid, view, Asian typography and compatibility flags, punctuation
     * tables, \fet and page border options. It also refreshes footNoteCount and endNoteCount.
     */
    protected void writeSection(Paragraph element) {
        AttributeSet2 attrs = element.getAttributes();
        int value;
        String name;
        short[] paperAttrs = styleManager.getSectionPaper(attrs);
        short[] marginAttrs = styleManager.getSectionMargin(attrs);
        int intValue = (int) (styleManager.getPaperWidth(paperAttrs) * 20.0f);
        int paperH = (int) (styleManager.getPaperHeight(paperAttrs) * 20.0f);
        // Multi-page types 3 and 4 halve the paper width. Type 2 halves the height for margin
        // direction 1 and the width otherwise, because the default branch falls into case 0. A
        // width of 11906 twips with type 3 gives \paperw5953. value is kept and used below to
        // choose the book-fold keyword.
        value = styleManager.getMultiPageType(doc);
        if (value == 4 || value == 3) {
            intValue = intValue / 2;
        } else if (value == 2) {
            switch (styleManager.getMarginDirection(marginAttrs)) {
                default:
                case 0: {
                    intValue = intValue / 2;
                    break;
                }
                case 1: {
                    paperH = paperH / 2;
                }
            }
        }
        name = "paperw";
        writeControlWord(name, intValue);
        intValue = paperH;
        name = "paperh";
        writeControlWord(name, intValue);
        int marginL = (int) (styleManager.getLeftMargin(marginAttrs) * 20.0f);
        int marginR = (int) (styleManager.getRightMargin(marginAttrs) * 20.0f);
        int marginT = (int) (styleManager.getAboveMargin(marginAttrs) * 20.0f);
        int marginB = (int) (styleManager.getBelowMargin(marginAttrs) * 20.0f);
        int gutter = (int) (styleManager.getBindingLine(marginAttrs) * 20.0f);
        int gutterPos = styleManager.getBindingLinePosition(doc);
        intValue = marginL;
        name = "margl";
        writeControlWord(name, intValue);
        intValue = marginR;
        name = "margr";
        writeControlWord(name, intValue);
        intValue = marginT;
        name = "margt";
        writeControlWord(name, intValue);
        intValue = marginB;
        name = "margb";
        writeControlWord(name, intValue);
        intValue = gutter;
        name = "gutter";
        writeControlWord(name, intValue);
        if (gutterPos == 1) {
            name = "gutterprl";
            writeKeyword(name);
        }
        boolean isOddEvenPage = styleManager.getSectionOddEvenPage(doc);
        if (isOddEvenPage) {
            name = "facingp";
            writeKeyword(name);
        }
        intValue = (int) (styleManager.getDocTab(doc) * 20.0f);
        name = "deftab";
        writeControlWord(name, intValue);
        writeFootNote(attrs, CellUtil.getRangeFlags(element, doc)); // choice: the note range flags of the section, as getRangeFlags reads them
        if (AppSettings.isAutoScroll()) {
            writeKeyword("formshade");
        }
        if (styleManager.hasLineNumber(attrs)) {
            int no = styleManager.getStartLineNumber(attrs);
            if (no > 1) {
                name = "linestart";
                writeControlWord(name, no);
            }
        }
        // Types from 1 up select a fold keyword, and types above 2 also write the sheet count.
        if (value > 0 && value < RtfConstants.bookFoldModes.length) {
            name = RtfConstants.bookFoldModes[value];
            writeKeyword(name);
            if (value > 2) {
                intValue = CellUtil.indexToOffset(styleManager.getVolumePageCount(doc)); // choice: the stored book-fold index back to the sheet count, the inverse of the readers' offsetToIndex
                name = "bookfoldsheets";
                writeControlWord(name, intValue);
            }
        }
        // The revision flag is kept so that protection mode 1 does not write \revisions a second
        // time.
        isOddEvenPage = doc.isTrackRevisions();
        if (isOddEvenPage) {
            writeKeyword("revisions");
        }
        // Protection modes: 3..5 write \formprot, 1 writes \revprot together with \revisions, 2
        // writes \annotprot, and 6 writes \annotprot and \readprot. 0 and values outside 1..6
        // write nothing.
        value = styleManager.getDocProtectMode(doc);
        if (value > 0 && value <= 6) {
            if (value == 3 || value == 4 || value == 5) {
                writeKeyword("formprot");
            } else if (value == 1) {
                if (!isOddEvenPage) {
                    writeKeyword("revisions");
                }
                writeKeyword("revprot");
            } else {
                writeKeyword("annotprot");
                if (value != 2) {
                    writeKeyword("readprot");
                }
            }
        }
        writeDocGrid(doc, attrs);
        isOddEvenPage = styleManager.isDocHideSpace(doc);
        if (isOddEvenPage) {
            writeControlWord("viewnobound", 1);
        }
        writeViewKind();
        isOddEvenPage = styleManager.isOnlyCompressPunctuationSpace(doc);
        writeKeyword(isOddEvenPage ?
                "jcompress" :
                "jexpand");
        isOddEvenPage = styleManager.isDocFullAngleHalfAngle(doc);
        if (!isOddEvenPage) {
            writeKeyword("dntblnsbdb");
        }
        isOddEvenPage = styleManager.isAdjustEnglishPunctuationSpace(doc);
        if (!isOddEvenPage) {
            writeKeyword("nojkernpunct");
        }
        isOddEvenPage = styleManager.isDocNotChangeTableRowHeightToGrid(doc);
        if (!isOddEvenPage) {
            writeKeyword("nolnhtadjtbl");
        }
        isOddEvenPage = styleManager.isDocNotUseHtmlParaAutoSpace(doc);
        if (!isOddEvenPage) {
            writeKeyword("htmautsp");
        }
        isOddEvenPage = styleManager.isDocSnapToTableRow(doc);
        if (!isOddEvenPage) {
            writeKeyword("alntblind");
        }
        isOddEvenPage = styleManager.isDocAddUnderlineForEndSpace(doc);
        if (!isOddEvenPage) {
            writeKeyword("noultrlspc");
        }
        isOddEvenPage = styleManager.isDocNotAllowTableCrossPage(doc);
        if (!isOddEvenPage) {
            writeKeyword("nobrkwrptbl");
        }
        // Bit 7 of byte 5 of this raw record selects \lytprtmet: a byte shifted right by 7 gives
        // -1 when that bit is set and 0 otherwise. Absent data, or data of 6 bytes or fewer, is
        // skipped.
        byte[] data = (byte[]) context.getTable(600001).getRaw(0x11, 0);
        if (data != null && data.length > 6) {
            if (data[5] >> 7 != 0) {
                writeKeyword("lytprtmet");
            }
        }
        isOddEvenPage = styleManager.isAddNoSpaceForShift(doc);
        if (!isOddEvenPage) {
            writeKeyword("expshrtn");
        }
        isOddEvenPage = styleManager.isDocNotUseHanging(doc);
        if (!isOddEvenPage) {
            writeKeyword("noindnmbrts");
        }
        writeCompatFlags();
        String endPunc = styleManager.getEndPunctuation(doc);
        // An empty punctuation string writes no group, and the characters pass through writeChar's
        // escaping.
        if (endPunc.length() > 0) {
            openGroup();
            writeKeyword("fchars");
            writeEscapedText(endPunc);
            closeGroup();
        }
        String startPunc = styleManager.getStartPunctuation(doc);
        if (startPunc.length() > 0) {
            openGroup();
            writeKeyword("lchars");
            writeEscapedText(startPunc);
            closeGroup();
        }
        footNoteCount = doc.getFootNoteCount();
        endNoteCount = doc.getEndNoteCount();
        // \fet is 2 when both kinds of note exist, 1 when there are endnotes only, and 0
        // otherwise.
        if (footNoteCount > 0 && endNoteCount > 0) {
            intValue = 2;
        } else if (endNoteCount > 0) {
            intValue = 1;
        } else {
            intValue = 0;
        }
        name = "fet";
        writeControlWord(name, intValue);
        isOddEvenPage = styleManager.isDocShowBackground(doc);
        if (isOddEvenPage) {
            writeControlWord("viewbksp", 1);
        }
        isOddEvenPage = styleManager.getBorderIsSurroundHeader(doc);
        if (isOddEvenPage) {
            writeKeyword("pgbrdrhead");
        }
        isOddEvenPage = styleManager.getBorderIsSurroundFooter(doc);
        if (isOddEvenPage) {
            writeKeyword("pgbrdrfoot");
        }
        isOddEvenPage = styleManager.getBorderAlignWithTableSection(doc);
        if (isOddEvenPage) {
            writeKeyword("pgbrdrsnap");
        }
    }

    /**
     * Writes one section's \sectd block. A writeSize above 0 adds the per-section page size,
     * margins and gutter. The method also stores sectionGrid for later paragraph spacing and
     * derives the section grid, either from a draft layout (types 1 and 2) or from the stored
     * grid, before it writes the section note settings.
     */
    protected void writeSectionProps(Paragraph element, int writeSize) {
        AttributeSet2 attrs = element.getAttributes();
        int intValue;
        String name = "sectd";
        writeKeyword(name);
        // A non-negative attribute 144 turns on page number formatting.
        int page = styleManager.getAttribute(attrs, 144);
        if (page >= 0) {
            writePageNumber(styleManager.getPageNumberFormat(attrs));
        }
        int sectionType = styleManager.getSectionType(attrs);
        if (sectionType > 0 && sectionType < RtfConstants.sectionBreakTypes.length) {
            name = RtfConstants.sectionBreakTypes[sectionType];
            writeKeyword(name);
        }
        writeLineNumbers(attrs);
        short[] paperAttrs = styleManager.getSectionPaper(attrs);
        short[] marginAttrs = styleManager.getSectionMargin(attrs);
        int direction = styleManager.getMarginDirection(marginAttrs);
        // Margin direction 0 writes \lndscpsxn.
        if (direction == 0) {
            name = "lndscpsxn";
            writeKeyword(name);
        }
        intValue = styleManager.getSectionPaperFirst(attrs);
        if (intValue > 0) {
            name = "binfsxn";
            writeControlWord(name, intValue);
        }
        intValue = styleManager.getSectionPaperOther(attrs);
        if (intValue > 0) {
            name = "binsxn";
            writeControlWord(name, intValue);
        }
        // The paper size is halved under the same multi-page rules as in writeSection, so both
        // methods agree on the page size.
        float paperW2 = styleManager.getPaperWidth(paperAttrs);
        float paperH2 = styleManager.getPaperHeight(paperAttrs);
        int multiType = styleManager.getMultiPageType(doc);
        if (multiType == 4 || multiType == 3) {
            paperW2 = paperW2 / 2;
        } else if (multiType == 2) {
            if (styleManager.getMarginDirection(marginAttrs) == 1) {
                paperH2 = paperH2 / 2;
            } else {
                paperW2 = paperW2 / 2;
            }
        }
        float mgl = styleManager.getLeftMargin(marginAttrs);
        float mgr = styleManager.getRightMargin(marginAttrs);
        float mgt = styleManager.getAboveMargin(marginAttrs);
        float mgb = styleManager.getBelowMargin(marginAttrs);
        float mgg = styleManager.getBindingLine(marginAttrs);
        int mgPos = styleManager.getBindingLinePosition(doc);
        float value = 20;
        if (writeSize > 0) {
            intValue = (int) (paperW2 * value);
            name = "pgwsxn";
            writeControlWord(name, intValue);
            intValue = (int) (paperH2 * value);
            name = "pghsxn";
            writeControlWord(name, intValue);
            intValue = (int) (mgl * value);
            name = "marglsxn";
            writeControlWord(name, intValue);
            intValue = (int) (mgr * value);
            name = "margrsxn";
            writeControlWord(name, intValue);
            intValue = (int) (mgt * value);
            name = "margtsxn";
            writeControlWord(name, intValue);
            intValue = (int) (mgb * value);
            name = "margbsxn";
            writeControlWord(name, intValue);
            intValue = (int) (mgg * value);
            name = "guttersxn";
            writeControlWord(name, intValue);
            if (mgPos == 1) {
                name = "gutterprl";
                writeKeyword(name);
            }
        }
        value = styleManager.getHeaderSpace(marginAttrs);
        intValue = (int) (value * 20);
        name = "headery";
        writeControlWord(name, intValue);
        value = styleManager.getFooterSpace(marginAttrs);
        intValue = (int) (value * 20);
        name = "footery";
        writeControlWord(name, intValue);
        boolean isFirstHead = styleManager.getSectionFirstPage(attrs);
        if (isFirstHead) {
            name = "titlepg";
            writeKeyword(name);
        }
        // Alignment types 0..3 map to vertalt, vertalc, vertal and vertalj; other types write
        // nothing.
        int style = styleManager.getSectionAlignType(attrs);
        if (style == 0) {
            name = "vertalt";
            writeKeyword(name);
        } else if (style == 1) {
            name = "vertalc";
            writeKeyword(name);
        } else if (style == 3) {
            name = "vertalj";
            writeKeyword(name);
        } else if (style == 2) {
            name = "vertal";
            writeKeyword(name);
        }
        // \endnhere is written when the section does not suppress endnotes.
        boolean endnote = styleManager.isNoEndNote(attrs);
        if (!endnote) {
            name = "endnhere";
            writeKeyword(name);
        }
        int direct = styleManager.getTextDirection(attrs);
        if (direct > 0) {
            name = "stextflow";
            writeControlWord(name, direct);
        }
        writeColumns(attrs);
        writePageBorders(attrs);
        boolean locked = styleManager.isSectionProtected(attrs);
        if (!locked) {
            name = "sectunlocked1";
            writeKeyword(name);
        }
        sectionGrid = styleManager.getSectionGrid(attrs);
        // The grid spans fall back to the current run's font size, or to 10.5 when there is no
        // run. Without attribute -34 the character span equals the font size, and without -36 the
        // grid type is 1.
        float fontSize = 10.5f;
        if (currentCharAttrs != null) {
            fontSize = styleManager.getFontSize(currentCharAttrs);
        }
        float gridCharSpan = fontSize;
        if (AttributeTextBuilder.containsAttrSafe(sectionGrid, -34)) {
            gridCharSpan = styleManager.getLineCharSpan(sectionGrid);
        }
        float gridLineSpan = styleManager.getPageLineSpan(sectionGrid);
        int gridType = 1;
        if (AttributeTextBuilder.containsAttrSafe(sectionGrid, -36)) {
            gridType = styleManager.getGridType(sectionGrid);
        }
        // Draft type 1 sizes the grid from the usable text area divided by 20. Text directions
        // other than 0 and 4 swap the roles of height and width. The gutter is taken from the
        // height when mgPos is 1 and from the width otherwise. Example: a height of 842 with
        // margins of 72 and 72, no gutter and direction 0 gives a line span of 34.9, which
        // row-column type 0 doubles to 69.8.
        int pageMapMode = styleManager.getDraftType(attrs);
        if (pageMapMode == 1) {
            int rowcol = styleManager.getDraftRowColumnType(attrs);
            float lineSpan;
            float charSpan;
            if (direct != 0 && direct != 4) {
                if (mgPos == 1) {
                    charSpan = (paperH2 - mgt - mgb - mgg) / 20;
                    lineSpan = (paperW2 - mgl - mgr) / 20;
                } else {
                    charSpan = (paperH2 - mgt - mgb) / 20;
                    lineSpan = (paperW2 - mgl - mgr - mgg) / 20;
                }
            } else {
                if (mgPos == 1) {
                    lineSpan = (paperH2 - mgt - mgb - mgg) / 20;
                    charSpan = (paperW2 - mgl - mgr) / 20;
                } else {
                    lineSpan = (paperH2 - mgt - mgb) / 20;
                    charSpan = (paperW2 - mgl - mgr - mgg) / 20;
                }
            }
            // Row-column type 0 doubles the line span, type 1 divides it by 0.75, and type 3
            // divides the character span by 1.25. The result is written as grid type 3, after
            // writeSectionGrid applies its clamps.
            if (rowcol == 0) {
                lineSpan *= 2;
            } else if (rowcol == 1) {
                lineSpan /= 0.75f;
            } else if (rowcol == 3) {
                charSpan /= 1.25f;
            }
            writeSectionGrid(lineSpan, charSpan, 3, fontSize);
        } else if (pageMapMode == 2) {
            // Draft type 2 derives only a line span, from the height when the margin direction is
            // 1 and from the width otherwise. It keeps the character span at the font size and
            // writes grid type 1. This branch uses the margin direction, while type 1 uses the
            // text direction.
            int smallGap = styleManager.getDraftRowColumnType(attrs);
            float mid;
            if (direction == 1) {
                mid = (mgPos == 1 ?
                        paperH2 - mgt - mgb - mgg
                        :
                        paperH2 - mgt - mgb) / 20;
            } else {
                float width = paperW2 - mgl - mgr;
                mid = (mgPos != 1 ?
                        width - mgg
                        :
                        width) / 20;
            }
            // Type 0 doubles the span and type 1 divides it by 0.75, as in type 1, while type 3
            // here divides the line span by 1.2.
            if (smallGap == 0) {
                mid = 2 * mid;
            } else if (smallGap == 1) {
                mid = mid / 0.75f;
            } else if (smallGap == 3) {
                mid = mid / 1.2f;
            }
            writeSectionGrid(mid, fontSize, 1, fontSize);
        } else {
            writeSectionGrid(gridLineSpan, gridCharSpan, gridType, fontSize);
        }
        writeSectionNotes(attrs, CellUtil.getRangeFlags(element, doc)); // choice: bit 1 footnotes, bit 2 endnotes of the section, as UofWordWriter:907 passes getRangeFlags to writeNoteSettings
    }

    /**
     * Writes one {\list} entry for the list at index. The template id comes from getEnd and the
     * list id from getStart, and a non-zero priority adds \listhybrid. A tabbed list writes one
     * level and any other list nine, read from records 53 + level at this index, followed by an
     * empty \listname. A null range style writes nothing.
     */
    protected void writeList(RangeStyle rangeStyle, int index) {
        if (rangeStyle == null) {
            return;
        }
        openGroup();
        writeKeyword("list");
        int templateID = rangeStyle.getEnd();
        writeControlWord("listtemplateid", templateID);
        int priority = rangeStyle.getPriority();
        if (priority != 0) {
            writeKeyword("listhybrid");
        }
        byte levelNum = (byte) (rangeStyle.isTabbed() ?
                1 :
                9);
        for (byte i = 0; i < levelNum; i++) {
            TextStyle textStyle = (TextStyle) auxSheet.getRecord(53 + i, index);
            writeListLevel(textStyle, i);
        }
        openGroup();
        writeKeyword("listname");
        writeRaw(";");
        closeGroup();
        int id = rangeStyle.getStart();
        writeControlWord("listid", id);
        closeGroup();
        newLine();
    }

    /**
     * Writes the string without escaping through writeUtf, and leaves pendingSpace as it is. An
     * IOException is caught and dropped, so a failed write is not reported to the caller.
     */
    public void writeRaw(String s) {
        try {
            out.writeUtf(s);
        } catch (IOException ioe) {
        }
    }

    /**
     * Writes \word followed by the decimal value, for example \fs21 or \sl-360, and marks a
     * delimiter as pending for the next plain character.
     */
    protected void writeControlWord(String word, int value) {
        try {
            out.writeInt((int) '\\');
            writeRaw(word);
            writeRaw(Integer.toString(value));
            pendingSpace = true;
        } catch (IOException ioe) {
        }
    }

    /**
     * Writes {\group\yr\mo\dy\hr\min\sec} from epoch milliseconds in the default time zone. A time
     * of zero or less, or a failed conversion, writes nothing.
     */
    public void writeDateTime(String group, long num) {
        if (num > 0) {
            int[] datetime = toDateParts(num);
            if (datetime != null) {
                openGroup();
                writeKeyword(group);
                writeControlWord("yr", datetime[0]);
                writeControlWord("mo", datetime[1]);
                writeControlWord("dy", datetime[2]);
                writeControlWord("hr", datetime[3]);
                writeControlWord("min", datetime[4]);
                writeControlWord("sec", datetime[5]);
                closeGroup();
            }
        }
    }

    /**
     * Writes {\group text} with the text escaped; null or empty text writes nothing.
     */
    public void writeGroup(String group, String text) {
        if (text != null && text.length() > 0) {
            openGroup();
            writeKeyword(group);
            writeEscapedText(text);
            closeGroup();
        }
    }

    /**
     * Writes only the character attributes present in the raw array, each with an explicit off
     * form (\b0, \v0, \expnd0 and so on) when it is not set, so that a list level's formatting can
     * clear inherited properties. The lookups take one argument and have no paragraph fallback.
     */
    protected void writeComplexCharAttrs(short[] shortAttrs) {
        SimpleAttributeSet attrs = new SimpleAttributeSet(shortAttrs);
        String name = "rtlch";
        writeKeyword(name);
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -284)) {
            if (styleManager.isBoldComplexText(attrs)) {
                name = "ab";
                writeKeyword(name);
            } else {
                name = "ab";
                writeControlWord(name, 0);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -283)) {
            if (styleManager.isItalicComplexText(attrs)) {
                name = "ai";
                writeKeyword(name);
            } else {
                name = "ai";
                writeControlWord(name, 0);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, 108)) {
            String fontName = styleManager.getComplexTextName(attrs);
            int valueInt = fontIndex(fontName);
            name = "af";
            writeControlWord(name, valueInt);
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -302)) {
            int valueInt = Math.round(styleManager.getFontSizeComplexText(attrs) * 2);
            name = "afs";
            writeControlWord(name, valueInt);
        }
        name = "ltrch";
        writeKeyword(name);
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -306)) {
            if (styleManager.isBold(attrs)) {
                name = "b";
                writeKeyword(name);
            } else {
                name = "b";
                writeControlWord(name, 0);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -305)) {
            if (styleManager.isItalic(attrs)) {
                name = "i";
                writeKeyword(name);
            } else {
                name = "i";
                writeControlWord(name, 0);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -296)) {
            // Type 1 turns on \shad, 2 \outl, 3 both \outl and \shad, 4 \embo and 8 \impr. All
            // four flags are always stated, and any other type turns all of them off.
            int charDecoration = styleManager.getDecorateType(attrs);
            if (charDecoration == 1) {
                name = "outl";
                writeControlWord(name, 0);
                name = "shad";
                writeKeyword(name);
                name = "embo";
                writeControlWord(name, 0);
                name = "impr";
                writeControlWord(name, 0);
            } else if (charDecoration == 2) {
                name = "outl";
                writeKeyword(name);
                name = "shad";
                writeControlWord(name, 0);
                name = "embo";
                writeControlWord(name, 0);
                name = "impr";
                writeControlWord(name, 0);
            } else if (charDecoration == 3) {
                name = "outl";
                writeKeyword(name);
                name = "shad";
                writeKeyword(name);
                name = "embo";
                writeControlWord(name, 0);
                name = "impr";
                writeControlWord(name, 0);
            } else if (charDecoration == 4) {
                name = "outl";
                writeControlWord(name, 0);
                name = "shad";
                writeControlWord(name, 0);
                name = "embo";
                writeKeyword(name);
                name = "impr";
                writeControlWord(name, 0);
            } else if (charDecoration == 8) {
                name = "outl";
                writeControlWord(name, 0);
                name = "shad";
                writeControlWord(name, 0);
                name = "embo";
                writeControlWord(name, 0);
                name = "impr";
                writeKeyword(name);
            } else {
                name = "outl";
                writeControlWord(name, 0);
                name = "shad";
                writeControlWord(name, 0);
                name = "embo";
                writeControlWord(name, 0);
                name = "impr";
                writeControlWord(name, 0);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -295)) {
            int capsType = styleManager.getCapsType(attrs);
            if (capsType == 1) {
                name = "scaps";
                writeKeyword(name);
                name = "caps";
                writeControlWord(name, 0);
            } else {
                name = "scaps";
                writeControlWord(name, 0);
                if (capsType == 2) {
                    name = "caps";
                    writeKeyword(name);
                } else {
                    name = "caps";
                    writeControlWord(name, 0);
                }
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -294)) {
            if (styleManager.isHidden(attrs)) {
                name = "v";
                writeKeyword(name);
            } else {
                name = "v";
                writeControlWord(name, 0);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -304)) {
            int valueInt = Math.round(styleManager.getFontSize(attrs) * 2);
            name = "fs";
            writeControlWord(name, valueInt);
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -301)) {
            int underlineType = styleManager.getUnderlineType(attrs);
            if (underlineType >= 0 && underlineType < RtfConstants.underlineStyles.length) {
                // Underline type 0 is written here as well, unlike in writeCharAttrs, so an
                // explicit no-underline can override an inherited one.
                name = RtfConstants.underlineStyles[underlineType];
                writeKeyword(name);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -293)) {
            int spaceType = styleManager.getCharSpaceType(attrs);
            float space = styleManager.getCharSpace(attrs);
            if (spaceType == 1) {
                int valueInt = (int) (space * 4);
                name = "expnd";
                writeControlWord(name, valueInt);
                valueInt = (int) (space * 20.0f);
                name = "expndtw";
                writeControlWord(name, valueInt);
            } else if (spaceType == 2) {
                int valueInt = (int) (space * -4);
                name = "expnd";
                writeControlWord(name, valueInt);
                valueInt = (int) (space * -20);
                name = "expndtw";
                writeControlWord(name, valueInt);
            } else {
                name = "expnd";
                writeControlWord(name, 0);
                name = "expndtw";
                writeControlWord(name, 0);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -303)) {
            int valueInt = colorIndex(styleManager.getFontColor(attrs));
            name = "cf";
            writeControlWord(name, valueInt);
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -292)) {
            int position = styleManager.getCharPositionType(attrs);
            int valueInt = (int) (styleManager.getCharPosition(attrs) * 2);
            if (position == 1) {
                name = "up";
                writeControlWord(name, valueInt);
            } else if (position == 2) {
                name = "dn";
                writeControlWord(name, valueInt);
            } else {
                name = "up";
                writeControlWord(name, 0);
            }
        }
        int noFELang = 0;
        boolean isSetLang = false;
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -371)) {
            noFELang = styleManager.getNoFareastLanguageMark(attrs);
            int valueInt = noFELang;
            name = "lang";
            writeControlWord(name, valueInt);
            isSetLang = true;
        }
        int lang = 0;
        int emphasisType = 0;
        boolean hasEmphasis = false;
        boolean isSetFELang = false;
        // Emphasis types 2 and 3 force \langfe1041 even when no language attribute is present;
        // otherwise \langfe needs attribute -268.
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -279)) {
            emphasisType = styleManager.hasEmphasisMark(attrs);
            hasEmphasis = true;
        }
        if (emphasisType == 2 || emphasisType == 3) {
            lang = 1041;
            int valueInt = lang;
            name = "langfe";
            writeControlWord(name, valueInt);
            isSetFELang = true;
        } else if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -268)) {
            lang = styleManager.getLanguageMark(attrs);
            int valueInt = lang;
            name = "langfe";
            writeControlWord(name, valueInt);
            isSetFELang = true;
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -297)) {
            int scriptType = styleManager.getScriptType(attrs);
            if (scriptType == 1) {
                name = "super";
                writeKeyword(name);
            } else if (scriptType == 2) {
                name = "sub";
                writeKeyword(name);
            } else {
                name = "nosupersub";
                writeKeyword(name);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -288)) {
            int valueInt = (int) (styleManager.getAutoSpaceFontSize(attrs) * 2);
            name = "kerning";
            writeControlWord(name, valueInt);
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -287)) {
            int valueInt = colorIndex(styleManager.getHighlightColor(attrs));
            name = "highlight";
            writeControlWord(name, valueInt);
        }
        int latinIndex = 0;
        int aisaIndex = 0;
        boolean isSetLatinFont = false;
        boolean isSetAisaFont = false;
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, 106)) {
            String latinName = styleManager.getLatinNameForFC(attrs);
            latinIndex = fontIndex(latinName);
            isSetLatinFont = true;
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, 107)) {
            String asiaName = styleManager.getAsiaNameForFC(attrs);
            aisaIndex = fontIndex(asiaName);
            isSetAisaFont = true;
        }
        // With both fonts set, the Latin index goes under \loch and \hich and the Asian index
        // under \dbch. With only the Latin font, a plain \f is written; with only the Asian font,
        // \dbch\af is written.
        if (isSetLatinFont && isSetAisaFont) {
            name = "loch";
            writeKeyword(name);
            name = "af";
            writeControlWord(name, latinIndex);
            name = "hich";
            writeKeyword(name);
            name = "af";
            writeControlWord(name, latinIndex);
            name = "dbch";
            writeKeyword(name);
            name = "af";
            writeControlWord(name, aisaIndex);
        } else if (isSetLatinFont) {
            name = "f";
            writeControlWord(name, latinIndex);
        } else if (isSetAisaFont) {
            name = "dbch";
            writeKeyword(name);
            name = "af";
            writeControlWord(name, aisaIndex);
        }
        // An emphasis attribute that is present is always stated; types other than 1..3 write
        // \accnone.
        if (hasEmphasis) {
            if (emphasisType == 1 || emphasisType == 2) {
                name = "accdot";
                writeKeyword(name);
            } else if (emphasisType == 3) {
                name = "acccomma";
                writeKeyword(name);
            } else {
                name = "accnone";
                writeKeyword(name);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -290)) {
            int valueInt = (int) (styleManager.getCharZoom(attrs) * 100);
            name = "charscalex";
            writeControlWord(name, valueInt);
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -298)) {
            int strike = styleManager.getStrikeType(attrs);
            if (strike == 1) {
                name = "strike";
                writeKeyword(name);
                name = "striked";
                writeControlWord(name, 0);
            } else {
                name = "strike";
                writeControlWord(name, 0);
                if (strike == 2) {
                    name = "striked";
                    writeControlWord(name, 1);
                } else {
                    name = "striked";
                    writeControlWord(name, 0);
                }
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -289)) {
            boolean isSynve = styleManager.isCharSnapToGrid(attrs);
            if (isSynve) {
                name = "cgrid";
                writeKeyword(name);
            } else {
                name = "cgrid";
                writeControlWord(name, 0);
            }
        }
        int valueInt = noFELang;
        if (isSetLang) {
            name = "langnp";
            writeControlWord(name, valueInt);
        }
        valueInt = lang;
        if (isSetFELang) {
            name = "langfenp";
            writeControlWord(name, valueInt);
        }
        if (AttributeTextBuilder.containsAttrSafe(shortAttrs, -299)) {
            valueInt = colorIndex(styleManager.getUnderlineColor(attrs));
            name = "ulc";
            writeControlWord(name, valueInt);
        }
        // Unlike writeCharAttrs, a fit width of 0 is written here, and no state is kept from run
        // to run.
        if (AttributeTextBuilder.containsAttrSafe(attrs.getOtherAttr(), 16428)) {
            short textAdjustWidth = styleManager.getTextAdjustWidth(attrs);
            if (textAdjustWidth >= 0) {
                writeControlWord("fittext", textAdjustWidth);
            }
        }
    }

    /**
     * Splits epoch milliseconds into year, month, day, hour, minute and second in the default time
     * zone. Months are shifted to 1..12 because Calendar counts them from 0. Any exception returns
     * null.
     */
    public int[] toDateParts(long num) {
        try {
            int[] dateparts = new int[6];
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(num);
            dateparts[0] = instance.get(Calendar.YEAR);
            dateparts[1] = instance.get(Calendar.MONTH) + 1;
            dateparts[2] = instance.get(Calendar.DATE);
            dateparts[3] = instance.get(Calendar.HOUR_OF_DAY);
            dateparts[4] = instance.get(Calendar.MINUTE);
            dateparts[5] = instance.get(Calendar.SECOND);
            return dateparts;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps built-in style numbers to their English RTF style names. Numbers without a case, such
     * as 92, 93 and 105, return the given name unchanged.
     */
    protected String styleName(String name, int style) {
        switch (style) {
            case 0:
                return "Normal";
            case 1:
                return "heading 1";
            case 2:
                return "heading 2";
            case 3:
                return "heading 3";
            case 4:
                return "heading 4";
            case 5:
                return "heading 5";
            case 6:
                return "heading 6";
            case 7:
                return "heading 7";
            case 8:
                return "heading 8";
            case 9:
                return "heading 9";
            case 10:
                return "index 1";
            case 11:
                return "index 2";
            case 12:
                return "index 3";
            case 13:
                return "index 4";
            case 14:
                return "index 5";
            case 15:
                return "index 6";
            case 16:
                return "index 7";
            case 17:
                return "index 8";
            case 18:
                return "index 9";
            case 19:
                return "toc 1";
            case 20:
                return "toc 2";
            case 21:
                return "toc 3";
            case 22:
                return "toc 4";
            case 23:
                return "toc 5";
            case 24:
                return "toc 6";
            case 25:
                return "toc 7";
            case 26:
                return "toc 8";
            case 27:
                return "toc 9";
            case 28:
                return "Normal Indent";
            case 29:
                return "footnote text";
            case 30:
                return "annotation text";
            case 31:
                return "header";
            case 32:
                return "footer";
            case 33:
                return "index heading";
            case 34:
                return "caption";
            case 35:
                return "table of figures";
            case 36:
                return "envelope address";
            case 37:
                return "envelope return";
            case 38:
                return "footnote reference";
            case 39:
                return "annotation reference";
            case 40:
                return "line number";
            case 41:
                return "page number";
            case 42:
                return "endnote reference";
            case 43:
                return "endnote text";
            case 44:
                return "table of authorities";
            case 45:
                return "macro";
            case 46:
                return "toa heading";
            case 47:
                return "List";
            case 48:
                return "List Bullet";
            case 49:
                return "List Number";
            case 50:
                return "List 2";
            case 51:
                return "List 3";
            case 52:
                return "List 4";
            case 53:
                return "List 5";
            case 54:
                return "List Bullet 2";
            case 55:
                return "List Bullet 3";
            case 56:
                return "List Bullet 4";
            case 57:
                return "List Bullet 5";
            case 58:
                return "List Number 2";
            case 59:
                return "List Number 3";
            case 60:
                return "List Number 4";
            case 61:
                return "List Number 5";
            case 62:
                return "Title";
            case 63:
                return "Closing";
            case 64:
                return "Signature";
            case 65:
                return "Default Paragraph Font";
            case 66:
                return "Body Text";
            case 67:
                return "Body Text Indent";
            case 68:
                return "List Continue";
            case 69:
                return "List Continue 2";
            case 70:
                return "List Continue 3";
            case 71:
                return "List Continue 4";
            case 72:
                return "List Continue 5";
            case 73:
                return "Message Header";
            case 74:
                return "Subtitle";
            case 75:
                return "Salutation";
            case 76:
                return "Date";
            case 77:
                return "Body Text First Indent";
            case 78:
                return "Body Text First Indent 2";
            case 79:
                return "Note Heading";
            case 80:
                return "Body Text 2";
            case 81:
                return "Body Text 3";
            case 82:
                return "Body Text Indent 2";
            case 83:
                return "Body Text Indent 3";
            case 84:
                return "Block Text";
            case 85:
                return "Hyperlink";
            case 86:
                return "FollowedHyperlink";
            case 87:
                return "Strong";
            case 88:
                return "Emphasis";
            case 89:
                return "Document Map";
            case 90:
                return "Plain Text";
            case 91:
                return "E-mail Signature";
            case 94:
                return "Normal (Web)";
            case 95:
                return "HTML Acronym";
            case 96:
                return "HTML Address";
            case 97:
                return "HTML Cite";
            case 98:
                return "HTML Code";
            case 99:
                return "HTML Definition";
            case 100:
                return "HTML Keyboard";
            case 101:
                return "HTML Preformatted";
            case 102:
                return "HTML Sample";
            case 103:
                return "HTML Typewriter";
            case 104:
                return "HTML Variable";
            case 106:
                return "annotation subject";
            case 153:
                return "Balloon Text";
        }
        return name;
    }

    /**
     * Closes a group and clears pendingSpace; unlike openGroup, it does not flush.
     */
    public void closeGroup() {
        try {
            out.writeInt((int) '}');
            pendingSpace = false;
        } catch (IOException e) {
        }
    }

    /**
     * Writes the \listoverridetable for the first number list records (table 52) and skips empty
     * slots. A record whose index is -1 is a plain override with count 0. Otherwise the record
     * refers to list no, when that index is in range, and writes one lfolevel per level (1 for
     * tabbed lists, 9 otherwise) from the override's own level records 53 + level. Each entry ends
     * with \ls equal to index + 1, the number that writeParaAttrs uses.
     */
    protected void writeListOverrides(int number) {
        try {
            openGroup();
            writeKeyword("*");
            writeKeyword("listoverridetable");
            for (int index = 0; index < number; index++) {
                RangeStyle rs = (RangeStyle) auxSheet.getRecord(52, index);
                if (rs != null) {
                    openGroup();
                    writeKeyword("listoverride");
                    int no = rs.getIndex();
                    RangeStyle listRs = rs;
                    if (no == -1) {
                        int listId = rs.getStart();
                        writeControlWord("listid", listId);
                        writeControlWord("listoverridecount", 0);
                    } else {
                        if (no >= 0 && no < number) {
                            listRs = (RangeStyle) auxSheet.getRecord(52, no);
                        }
                        int listId = listRs.getStart();
                        writeControlWord("listid", listId);
                        byte count = 9;
                        if (listRs.isTabbed()) {
                            count = 1;
                        }
                        writeControlWord("listoverridecount", count);
                        for (byte i = 0; i < count; i++) {
                            openGroup();
                            writeKeyword("lfolevel");
                            writeKeyword("listoverrideformat");
                            TextStyle ts = (TextStyle) auxSheet.getRecord(i + 53, index);
                            writeListLevel(ts, i);
                            closeGroup();
                            newLine();
                        }
                    }
                    writeControlWord("ls", index + 1);
                    closeGroup();
                    newLine();
                }
            }
            closeGroup();
            newLine();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Writes character formatting for attrs with one-argument lookups, so no paragraph fallback
     * applies. It follows writeCharAttrs in keywords and order, except that it writes the
     * complex-script font \af when isAttributeSet reports attribute 108, and it writes no
     * highlight, fit-text or double-line settings.
     */
    protected void writeCharFormat(AttributeSet2 attrs) {
        String name = "rtlch";
        writeKeyword(name);
        boolean isBold = styleManager.isBoldComplexText(attrs);
        if (isBold) {
            name = "ab";
            writeKeyword(name);
        }
        boolean isItalic = styleManager.isItalicComplexText(attrs);
        if (isItalic) {
            name = "ai";
            writeKeyword(name);
        }
        if (AttributeTextBuilder.isAttributeSet(attrs, 108, doc)) {
            String fontName = styleManager.getComplexTextName(attrs);
            int fontIndex = fontIndex(fontName);
            int intValue = fontIndex;
            name = "af";
            writeControlWord(name, intValue);
        }
        int intValue = Math.round(styleManager.getFontSizeComplexText(attrs) * 2);
        name = "afs";
        writeControlWord(name, intValue);
        intValue = styleManager.getBidiLanguageMark(attrs);
        if (intValue == Integer.MIN_VALUE) {
            intValue = 1025;
        }
        name = "alang";
        writeControlWord(name, intValue);
        name = "ltrch";
        writeKeyword(name);
        isBold = styleManager.isBold(attrs);
        if (isBold) {
            name = "b";
            writeKeyword(name);
        }
        isItalic = styleManager.isItalic(attrs);
        if (isItalic) {
            name = "i";
            writeKeyword(name);
        }
        boolean isOutline = styleManager.isHollow(attrs);
        if (isOutline) {
            name = "outl";
            writeKeyword(name);
        }
        boolean isShadow = styleManager.isShadow(attrs);
        if (isShadow) {
            name = "shad";
            writeKeyword(name);
        }
        boolean isEmboss = styleManager.isEmboss(attrs);
        if (isEmboss) {
            name = "embo";
            writeKeyword(name);
        }
        boolean isImpr = styleManager.isEngrave(attrs);
        if (isImpr) {
            name = "impr";
            writeKeyword(name);
        }
        int capsType = styleManager.getCapsType(attrs);
        if (capsType == 1) {
            name = "scaps";
            writeKeyword(name);
        } else if (capsType == 2) {
            name = "caps";
            writeKeyword(name);
        }
        boolean isHidden = styleManager.isHidden(attrs);
        if (isHidden) {
            name = "v";
            writeKeyword(name);
        }
        intValue = Math.round(styleManager.getFontSize(attrs) * 2);
        name = "fs";
        writeControlWord(name, intValue);
        int underType = styleManager.getUnderlineType(attrs);
        if (underType > 0 && underType < RtfConstants.underlineStyles.length) {
            name = RtfConstants.underlineStyles[underType];
            writeKeyword(name);
        }
        int spaceType = styleManager.getCharSpaceType(attrs);
        float space = styleManager.getCharSpace(attrs);
        if (spaceType == 1) {
            intValue = (int) (space * 4);
            name = "expnd";
            writeControlWord(name, intValue);
            intValue = (int) (space * 20.0f);
            name = "expndtw";
            writeControlWord(name, intValue);
        } else if (spaceType == 2) {
            intValue = (int) (space * -4);
            name = "expnd";
            writeControlWord(name, intValue);
            intValue = (int) (space * -20);
            name = "expndtw";
            writeControlWord(name, intValue);
        }
        intValue = colorIndex(styleManager.getFontColor(attrs));
        name = "cf";
        writeControlWord(name, intValue);
        int posType = styleManager.getCharPositionType(attrs);
        intValue = (int) (styleManager.getCharPosition(attrs) * 2);
        if (posType == 1) {
            name = "up";
            writeControlWord(name, intValue);
        } else if (posType == 2) {
            name = "dn";
            writeControlWord(name, intValue);
        }
        int noFELang = styleManager.getNoFareastLanguageMark(attrs);
        if (noFELang == Integer.MIN_VALUE) {
            noFELang = 1033;
        }
        intValue = noFELang;
        name = "lang";
        writeControlWord(name, intValue);
        int lang = styleManager.getLanguageMark(attrs);
        if (lang == 1033) {
            lang = 2052;
        }
        int emp = styleManager.hasEmphasisMark(attrs);
        if (emp == 2 || emp == 3) {
            lang = 1041;
        }
        intValue = lang;
        name = "langfe";
        writeControlWord(name, intValue);
        int script = styleManager.getScriptType(attrs);
        if (script == 1) {
            name = "super";
            writeKeyword(name);
        } else if (script == 2) {
            name = "sub";
            writeKeyword(name);
        }
        intValue = (int) (styleManager.getAutoSpaceFontSize(attrs) * 2);
        name = "kerning";
        writeControlWord(name, intValue);
        String latinName = styleManager.getLatinNameForFC(attrs);
        int latinIndex = fontIndex(latinName);
        name = "loch";
        writeKeyword(name);
        intValue = latinIndex;
        name = "f";
        writeControlWord(name, intValue);
        name = "hich";
        writeKeyword(name);
        intValue = latinIndex;
        name = "af";
        writeControlWord(name, intValue);
        name = "dbch";
        writeKeyword(name);
        String asiaName = styleManager.getAsiaNameForFC(attrs);
        int asiaIndex = fontIndex(asiaName);
        intValue = asiaIndex;
        name = "af";
        writeControlWord(name, intValue);
        if (emp == 1 || emp == 2) {
            name = "accdot";
            writeKeyword(name);
        } else if (emp == 3) {
            name = "acccomma";
            writeKeyword(name);
        }
        intValue = (int) (styleManager.getCharZoom(attrs) * 100);
        if (intValue != 100) {
            name = "charscalex";
            writeControlWord(name, intValue);
        }
        int strike = styleManager.getStrikeType(attrs);
        if (strike == 1) {
            name = "strike";
            writeKeyword(name);
        } else if (strike == 2) {
            name = "striked";
            writeControlWord(name, 1);
        }
        boolean isSynve = styleManager.isCharSnapToGrid(attrs);
        if (isSynve) {
            name = "cgrid";
            writeKeyword(name);
        } else {
            name = "cgrid";
            writeControlWord(name, 0);
        }
        intValue = noFELang;
        name = "langnp";
        writeControlWord(name, intValue);
        intValue = lang;
        name = "langfenp";
        writeControlWord(name, intValue);
        intValue = colorIndex(styleManager.getUnderlineColor(attrs));
        name = "ulc";
        writeControlWord(name, intValue);
        writeCharOrParaShading(0, attrs);
        writeCharBorders(attrs);
    }

    /**
     * Writes \word without a value and marks a delimiter as pending. The next keyword's backslash
     * ends the word, so no space is written between keywords.
     */
    protected void writeKeyword(String word) {
        try {
            out.writeInt((int) '\\');
            writeRaw(word);
            pendingSpace = true;
        } catch (IOException ioe) {
        }
    }

    /**
     * Like writeGroup, but with \* first so that readers that do not know the destination skip it.
     */
    public void writeStarGroup(String group, String text) {
        if (text != null && text.length() > 0) {
            openGroup();
            writeKeyword("*");
            writeKeyword(group);
            writeEscapedText(text);
            closeGroup();
        }
    }

    /**
     * CR LF also ends a control word, so pendingSpace is cleared; RTF readers ignore the line
     * break.
     */
    protected void newLine() {
        writeRaw("\r\n");
        pendingSpace = false;
    }

    /**
     * Escapes each character through writeChar; text must not be null.
     */
    protected void writeEscapedText(String text) {
        int strlen = text.length();
        for (int i = 0; i < strlen; i++) {
            writeChar(text.charAt(i));
        }
    }

    /**
     * Writes {\groupN} for any value, zero and negative values included.
     */
    public void writeIntGroup(String group, int param) {
        openGroup();
        writeControlWord(group, param);
        closeGroup();
    }

    /**
     * Returns the font table index of the name, and on first use appends the name and its
     * descriptor. Null or empty names give 0, the default font. The lookup is a case-sensitive
     * string comparison, so "Arial" and "arial" get separate entries.
     */
    protected int fontIndex(String fontname) {
        if ((fontname == null || fontname.length() == 0)) {
            return 0;
        }
        if (!fontNames.contains(fontname)) {
            fontNames.addElement(fontname);
            FontDescriptor fd = CellUtil.getFontOrDefault(context, fontname);
            fontEntries.addElement(fd);
            return fontNames.size() - 1;
        } else {
            return fontNames.indexOf(fontname);
        }
    }

    /**
     * Writes the \fonttbl with one entry per collected font, numbered by position so that the \fN
     * values written earlier match. Each entry has the family keyword, \fcharset from the first
     * byte of the descriptor's extra data when there is one, a {\*\panose} group that uses the
     * default PANOSE when none is stored, the name, a {\*\falt} group when the similar family
     * differs from the name ignoring case, and ';'.
     */
    protected void writeFontTable() {
        openGroup();
        writeKeyword("fonttbl");
        int number = fontEntries.size();
        for (int i = 0; i < number; i++) {
            FontDescriptor fontEntry = fontEntries.get(i);
            byte family = fontEntry.getFamily();
            byte[] panose = fontEntry.getPanose();
            if (panose == null) {
                panose = DocFormatConstants.defaultPanose;
            }
            String name = fontEntry.getFamilyName();
            String subName = fontEntry.getSimilarFamily();
            openGroup();
            int intValue = i;
            String str = "f";
            writeControlWord(str, intValue);
            writeKeyword(familyName(family));
            byte[] charsets = fontEntry.getExtraData(); // choice: the font signature whose first byte is the charset, as twin AbstractUofWriter writes sig[0] & 0xff as the character set
            if (charsets != null && charsets.length > 0) {
                intValue = charsets[0] & 0xff;
                str = "fcharset";
                writeControlWord(str, intValue);
            }
            openGroup();
            str = "*";
            writeKeyword(str);
            str = "panose";
            writeKeyword(str);
            writeHexBytes(panose);
            closeGroup();
            writeEscapedText(name);
            if (subName != null && (!subName.equalsIgnoreCase(name))) {
                openGroup();
                str = "*";
                writeKeyword(str);
                str = "falt";
                writeKeyword(str);
                writeEscapedText(subName);
                closeGroup();
            }
            writeRaw(";");
            closeGroup();
        }
        closeGroup();
        newLine();
    }

    /**
     * Writes the \colortbl. The ';' right after the keyword is the empty entry 0, so the loop
     * starts at 1 and position i in the table matches the index colorIndex returned. Each entry
     * writes c(), e() and f() as \red, \green and \blue, then ';'.
     */
    protected void writeColorTable() {
        openGroup();
        writeKeyword("colortbl;");
        int number = colors.size();
        for (int i = 1; i < number; i++) {
            g color = colors.get(i);
            int value = color.c();
            String name = "red";
            writeControlWord(name, value);
            value = color.e();
            name = "green";
            writeControlWord(name, value);
            value = color.f();
            name = "blue";
            writeControlWord(name, value);
            writeRaw(";");
        }
        closeGroup();
        newLine();
    }

    /**
     * Drops every reference, clears the collected tables and the picture list, and sets the shared
     * state to null. Any later write dereferences a null stream.
     */
    protected void reset() {
        out = null;
        doc = null;
        auxSheet = null;
        context = null;
        styleManager = null;
        if (null != fontNames) {
            fontNames.clear();
            fontNames = null;
        }
        if (null != fontEntries) {
            fontEntries.clear();
            fontEntries = null;
        }
        hexBuffer = null;
        if (null != colors) {
            colors.clear();
            colors = null;
        }
        currentAttrs = null;
        currentElement = null;
        sectionGrid = null;
        currentCharAttrs = null;
        if (null != pictureNames) {
            pictureNames.clear();
            pictureNames = null;
        }
        frameProps = null;
    }


    /**
     * Writes literal text, each character escaped as writeChar does.
     */
    public void writeText(String text) {
        for (int i = 0, n = text.length(); i < n; i++) {
            writeChar(text.charAt(i));
        }
    }

    /**
     * Drops every reference (the output, the document and the font, color and picture tables).
     * The writer cannot be used after this.
     */
    public void release() {
        out = null;
        doc = null;
        context = null;
        auxSheet = null;
        styleManager = null;
        currentAttrs = null;
        currentElement = null;
        currentCharAttrs = null;
        frameProps = null;
        sectionGrid = null;
        if (fontNames != null) {
            fontNames.clear();
            fontNames = null;
        }
        if (fontEntries != null) {
            fontEntries.clear();
            fontEntries = null;
        }
        if (colors != null) {
            colors.clear();
            colors = null;
        }
        if (pictureNames != null) {
            pictureNames.clear();
            pictureNames = null;
        }
        hexBuffer = null;
    }
}
