package emo.simpletext.model;

import app.doors.AttributeTable;
import emo.base.format.FontFormat;

/**
 * Turns a font read by a chart importer (a FontFormat whose flags say which values were read)
 * into character attributes. getFontIndex adds them to the attribute table as the character
 * style that charts keep as their font attribute (10): the set values go through a text style
 * manager the way ChartXmlLoader's buildCharStyle writes a FontFormat, and the attributes are
 * added under category 268435470 as AttributeUtils.getStyleIndex adds a FormatAttributes.
 */
public final class FontIndexer {

    /** Shared text style manager, created on first use and re-pointed at the table on each call. */
    private static STAttrStyleManager styleManager;

    private FontIndexer() {
    }

    /**
     * Adds the font's set values to table as a character style and returns its index.
     */
    public static int getFontIndex(FontFormat font, AttributeTable table) {
        if (styleManager == null) {
            styleManager = new STAttrStyleManager(null, -1);
        }
        styleManager.setLib(table);
        SimpleAttributeSet attr = new SimpleAttributeSet();
        applyFont(styleManager, attr, font);
        return table.addAttributes(attr.getAttributes(null), 268435470);
    }

    /**
     * Writes the values that font marks as set into attr through manager (names, size, bold and
     * italic from the style bits, strike, colour, underline and its colour, super/subscript).
     */
    public static void applyFont(STAttrStyleManager manager, SimpleAttributeSet attr, FontFormat font) {
        if (font == null) {
            return;
        }
        if (font.hasAsiaName()) {
            manager.setAsiaName(attr, font.getAsiaName());
        }
        if (font.hasLatinName()) {
            manager.setLatinName(attr, font.getLatinName());
        }
        if (font.hasFontSize()) {
            manager.setFontSize(attr, font.getFontSize());
        }
        if (font.hasStyle()) {
            byte style = font.getStyle();
            if ((style & 0x1) == 1) {
                manager.setBold(attr, true);
            }
            if ((style & 0x2) == 2) {
                manager.setItalic(attr, true);
            }
        }
        if (font.hasStrike()) {
            manager.setStrikeType(attr, 1);
        }
        if (font.hasColor()) {
            manager.setFontColor(attr, font.getColor());
        }
        if (font.hasUnderline()) {
            manager.setUnderlineType(attr, font.getUnderline());
        }
        if (font.hasUnderlineColor()) {
            manager.setUnderlineColor(attr, font.getUnderlineColor());
        }
        if (font.hasSuperscript()) {
            manager.setScriptType(attr, 1);
        }
        if (font.hasSubscript()) {
            manager.setScriptType(attr, 2);
        }
    }
}
