/*
 * Static helpers that choose font names for text that is typed or inserted into a document, plus a
 * table of paired punctuation. replaceWithFont writes a chosen font into a new attribute set and
 * replaces the selection with it. applyFontFallback looks at the first character of inserted text
 * and swaps in a font that can display it. The two share the replacingSelection flag:
 * replaceWithFont sets it around its replaceSelection call, and applyFontFallback returns at once
 * while it is set. applyNamedFont and setNameOverride set the nameOverride flag.
 */
package emo.commonkit.font;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;

public class FontNameUtil2 {
    /**
     * In this class it is set true by applyNamedFont and set to any value by setNameOverride.
     */
    public static boolean nameOverride = false;

    /**
     * True only while replaceWithFont's replaceSelection call runs; applyFontFallback does nothing
     * while it is set.
     */
    public static boolean replacingSelection = false;

    /**
     * Maps a single punctuation character to the string to insert. Opening brackets and quotes
     * become a pair, and for quotes, parentheses and braces the left flag reverses the order: “
     * gives “” when left is false and ”“ when it is true. Some full-width marks map to themselves.
     * Any other character, a longer string or null is returned unchanged.
     */
    public static String getPairedPunctuation(String s, boolean left) {
        if (s != null && s.length() == 1) {
            switch (s.charAt(0)) {
                case 0x300A:  // 《
                    s = "《》";
                    break;
                case 0x2018:  // ‘
                    s = left ? "’‘" : "‘’";
                    break;
                case 0x201C:  // “
                    s = left ? "”“" : "“”";
                    break;
                case 0xFF0C:  // ，
                    s = "，";
                    break;
                case 0x3002:  // 。
                    s = "。";
                    break;
                case 0xFF1F:  // ？
                    s = "？";
                    break;
                case 0xFF01:  // ！
                    s = "！";
                    break;
                case 0xFF1A:  // ：
                    s = "：";
                    break;
                case 0xFFEB:  // ￫
                    s = "；";
                    break;
                case 0xFF08:
                    s = "（）";
                    if (left) s = "）（";
                    break;
                case 0xFF5B:  // ｛
                    s = "｛｝";
                    if (left) s = "｝｛";
                    break;
                case 0x3010:  // 【
                    s = "【】";
                    break;
                case 0x3014:  // 〔
                    s = "〔〕";
                    break;
                case 0x3016:  // 〖
                    s = "〖〗";
                    break;
                default:
                    break;
            }
        }
        return s;
    }

    public static void applyFontFallback(Document2 doc, AttributeSet2 attrs, String text) {
        // Only the first character of the text drives the choice, and the attribute set is changed
        // in place. Nothing happens for null or empty text, null attributes, attributes that are
        // not a SimpleAttributeSet, or while replacingSelection is set.
        if (replacingSelection || text == null || text.length() == 0 || attrs == null) return;
        if (!(attrs instanceof SimpleAttributeSet)) return;

        STAttrStyleManager mgr = doc.getAttributeStyleManager();

        char ch0 = text.charAt(0);
        int bi = mgr.getBoldItalicType(attrs);
        // For an East Asian character, special scripts first get the default far-east flag and
        // have the East Asian font copied into the Latin name. If the East Asian font then can't
        // display the character in the current bold/italic type, the fallback is Batang for Asian
        // or Arabic characters, the extended Song font for punctuation, and theme font 0
        // otherwise.
        if (FontNameUtil.isAsianChar(ch0, true)) {
            String eastAsianFont = mgr.getAsiaName(attrs);
            if (FontNameUtil.isSpecialScript(ch0)) {
                SimpleAttributeSet sattrs = (SimpleAttributeSet) attrs;
                mgr.setFarEastScript(sattrs, FontNameUtil.defaultFarEast);
                mgr.setLatinName(sattrs, eastAsianFont);
            }
            if (!FontFileParseKit.canDisplay(eastAsianFont, bi, ch0)) {
                if (FontNameUtil.isAsianChar(ch0) || FontNameUtil.isArabicChar(ch0)) {
                    SimpleAttributeSet sattrs = (SimpleAttributeSet) attrs;
                    mgr.setAsiaName(sattrs, "Batang");
                } else {
                    if (FontNameUtil.isPunctuation(ch0)) {
                        SimpleAttributeSet sattrs = (SimpleAttributeSet) attrs;
                        mgr.setAsiaName(sattrs, FontConstants.simplifiedSongExtendedFont);
                        mgr.setLatinName(sattrs, FontConstants.simplifiedSongExtendedFont);
                        mgr.setFarEastScript(sattrs, FontNameUtil.defaultFarEast);
                    } else {
                        SimpleAttributeSet sattrs = (SimpleAttributeSet) attrs;
                        mgr.setAsiaName(sattrs, ThemeColors.fontNames[0]);
                    }
                }
            }
        } else {
            // A non-Asian character keeps its Latin font when that font can display it; otherwise
            // theme font 2 replaces it. Symbol fonts take a separate branch and skip the display
            // check.
            String latinFont = mgr.getLatinName(attrs);
            if (FontNameUtil.isSymbolFont(latinFont)) {
                char ch = (char) (ch0 & 0xFF);
                if (ch > 0xFF) {
                    SimpleAttributeSet sattrs = (SimpleAttributeSet) attrs;
                    mgr.setLatinName(sattrs, ThemeColors.fontNames[2]);
                }
            } else {
                if (!FontFileParseKit.canDisplay(latinFont, bi, ch0)) {
                    SimpleAttributeSet sattrs = (SimpleAttributeSet) attrs;
                    mgr.setLatinName(sattrs, ThemeColors.fontNames[2]);
                }
            }
        }
        // Text typed as far-east then either gets its Latin name copied into the complex-script
        // name, for complex content types, or gets the default far-east flag.
        if (FontNameUtil.isFarEastTyped(text, 0)) {
            if (ContentTypeUtil.isComplexContentType(doc.getContentType())) {
                String name = mgr.getLatinName(attrs);
                mgr.setComplexTextName((SimpleAttributeSet) attrs, name);
            } else {
                mgr.setFarEastScript((SimpleAttributeSet) attrs, FontNameUtil.defaultFarEast);
            }
        }
    }

    public static void replaceWithFont(STWord tc, String fontName, String text, long offset, long newOffset, boolean setRange) {
        // Stops view events and starts a compound edit before any attribute work, and resumes view
        // events only after the replacement text is inserted.
        tc.stopViewEvent();
        tc.initActiveCompoundEdit();
        Document2 doc = tc.getDocument();
        STAttrStyleManager mgr = doc.getAttributeStyleManager();

        SimpleAttributeSet inputAttrs = new SimpleAttributeSet(tc.getInputAttributes(), doc);
        if (FontNameUtil.isSymbolFont(fontName)) {
            char[] chars = text.toCharArray();
            int pos = 0;
            boolean bMod = false;
            for (int len = chars.length; pos < len; pos++) {
                // Shifting right by 12 gives zero exactly for characters below U+1000. Those are
                // moved into the U+F000 block, so 'A' (0x41) becomes 0xF041, and characters at or
                // above U+1000 are left as they are.
                int c = (int) chars[pos] >> 12;
                if (c == 0) { // below U+1000
                    chars[pos] += 0xF000;
                    bMod = true;
                }
            }
            if (bMod) {
                text = new String(chars);
            }
            // Symbol fonts are recorded as the replace font name, and the far-east flag is
            // cleared.
            mgr.setReplaceFontName((SimpleAttributeSet) inputAttrs, fontName);
            mgr.setFarEastScript((SimpleAttributeSet) inputAttrs, false);
        } else {
            if (fontName != null && fontName.length() > 0) {
                char ch = text.charAt(0);
                // 替换字体时，个别字体名需要特殊处理
                if (FontNameUtil.evermoreEnabled) {
                    if (fontName.equals("Evermore Song")) {
                        fontName = "Yozo Song";
                    }
                } else {
                    if (fontName.equals("永中宋体")) {
                        fontName = "宋体";
                    } else if (fontName.equals("Yozo Song")) {
                        fontName = "SimSun";
                    }
                }
                // A CJK font is set as both the Asian and Latin name only if it can display the
                // first character with style argument 0; otherwise 宋体 is used. A non-CJK font sets
                // only the Latin name, with the far-east flag off.
                if (FontFileParseKit.isCJKFont(fontName)) {
                    String f = "宋体";
                    if (FontFileParseKit.canDisplay(fontName, 0, ch)) {
                        f = fontName;
                    }
                    mgr.setFarEastScript((SimpleAttributeSet) inputAttrs, true);
                    mgr.setAsiaName((SimpleAttributeSet) inputAttrs, f);
                    mgr.setLatinName((SimpleAttributeSet) inputAttrs, f);
                } else {
                    mgr.setFarEastScript((SimpleAttributeSet) inputAttrs, false);
                    mgr.setLatinName((SimpleAttributeSet) inputAttrs, fontName);
                }
                // A first character in a complex script also gets the simplified Song font as its
                // complex-text name.
                if (FontNameUtil.isComplexScript(ch)) {
                    mgr.setComplexTextName((SimpleAttributeSet) inputAttrs, FontConstants.simplifiedSongFont);
                }
            } else {
                // A null or empty font name resets the Asian and Latin names to theme fonts 0 and
                // 2.
                mgr.setAsiaName((SimpleAttributeSet) inputAttrs, ThemeColors.fontNames[0]);
                mgr.setLatinName((SimpleAttributeSet) inputAttrs, ThemeColors.fontNames[2]);
            }
        }
        replacingSelection = true;
        tc.replaceSelection(text, offset, newOffset, inputAttrs);
        replacingSelection = false;

        tc.startViewEvent();
    }

    public static void setAllFontNames(STAttrStyleManager mgr, SimpleAttributeSet inputAttrs, String usrFontName) {
        // Puts one user font into the Latin, Asian and replace names, but always uses theme font 2
        // for complex text.
        mgr.setLatinName(inputAttrs, usrFontName);
        mgr.setAsiaName(inputAttrs, usrFontName);
        mgr.setComplexTextName(inputAttrs, ThemeColors.fontNames[2]);
        mgr.setReplaceFontName(inputAttrs, usrFontName);
    }

    public static void applyNamedFont(String fontName, STWord tc,
                                      SimpleAttributeSet inputAttrs, long[] path) {
        // Names absent from FontNameUtil.knownFontNames are ignored and leave nameOverride
        // unchanged. CJK fonts set the Asian and Latin names with the far-east flag on; other
        // fonts set the Latin and complex-text names with it off.
        if (!FontNameUtil.knownFontNames.contains(fontName)) {
            return;
        }
        Document2 doc = tc.getDocument();
        STAttrStyleManager mgr = doc.getAttributeStyleManager();
        if (FontFileParseKit.isCJKFont(fontName)) {
            mgr.setAsiaName(inputAttrs, fontName);
            mgr.setLatinName(inputAttrs, fontName);
            mgr.setFarEastScript(inputAttrs, true);
        } else {
            mgr.setLatinName(inputAttrs, fontName);
            mgr.setComplexTextName(inputAttrs, fontName);
            mgr.setFarEastScript(inputAttrs, false);
        }
        nameOverride = true;
    }

    public static void setNameOverride(boolean nameOverride) {
        FontNameUtil2.nameOverride = nameOverride;
    }
}
