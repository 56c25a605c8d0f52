/*
 * Turns theme font references such as "+mj-lt" or "minorEastAsia" into concrete font names. Three
 * source fields hold a language tag or font value for the ASCII, East Asian and bidi slots; they
 * are filled by setLanguages, loadFromXml or the setters. getThemeFont picks a script type for the
 * reference, maps a locale tag to a script code with mapLocaleToScript, and asks the
 * FontNameMapper for a typeface, with fixed fallbacks when it finds none. Each result is cached
 * per reference until setFontMapper, setLanguages or loadFromXml clears the cache. saveFonts and
 * restoreFonts snapshot and restore the three source fields.
 */
package emo.fc.ooxml;

import emo.ebeans.ThemeColors;
import emo.fc.html.StyleParser;

import org.dom4j.Element;

public class ThemeFonts {
    /**
     * The source fields hold either language tags from setLanguages or attribute values from
     * loadFromXml; getThemeFont reads asciiFont for the HAnsi slots, eastAsiaFont for East Asia
     * and bidiFont for Bidi.
     */
    private String asciiFont;
    private String eastAsiaFont;
    private String bidiFont;

    /**
     * Lazily filled results of getThemeFont, one per reference and major/minor pair; null means
     * not yet computed.
     */
    private String resolvedMajorAscii;
    private String resolvedMinorAscii;
    private String resolvedMajorBidi;
    private String resolvedMinorBidi;
    private String resolvedMajorHAnsi;
    private String resolvedMinorHAnsi;
    private String resolvedMajorEastAsia;
    private String resolvedMinorEastAsia;

    private FontNameMapper fontMapper;
    /**
     * Snapshot written by saveFonts and copied back by restoreFonts.
     */
    private String savedAsciiFont;
    private String savedEastAsiaFont;
    private String savedBidiFont;

    /**
     * Matching ignores case, so "zh-tw" gives "Hant"; unknown tags come back unchanged and reach
     * the mapper as names. With scriptType 1, "EN-US" skips the "latin" branch and is returned as
     * is.
     */
    private String mapLocaleToScript(String locale, int scriptType) {
        if (scriptType != 1 && "EN-US".equalsIgnoreCase(locale)) {
            return "latin";
        } else if ("ZH-CN".equalsIgnoreCase(locale)) {
            return "Hans";
        } else if ("ZH-TW".equalsIgnoreCase(locale)) {
            return "Hant";
        } else if ("ja-JP".equalsIgnoreCase(locale)) {
            return "Jpan";
        } else if ("ar-SA".equalsIgnoreCase(locale)) {
            return "Arab";
        }
        return locale;
    }

    /**
     * scriptType -1, used by the Ascii slots, skips locale mapping and passes the tag straight on.
     * A null tag becomes "Hans" for 1 or "Arab" for 2; for 0 it stays null and
     * ThemeColors.fontNames[2] is returned without asking the mapper. The explicit flag reaches
     * mapFontName as its major argument.
     */
    private String resolveTypeface(String typeface, int scriptType, boolean explicit) {
        if (scriptType != -1) {
            if (typeface == null) {
                typeface = scriptType == 1 ? "Hans" : (scriptType == 2 ? "Arab" : null);
            } else {
                typeface = mapLocaleToScript(typeface, scriptType);
            }
            if (typeface == null) {
                return ThemeColors.fontNames[2];
            }
        }
        return mapFontName(typeface, scriptType, explicit);
    }

    /**
     * East Asian lookups that fail retry with the key "ea". A null lookup, or a missing mapper, is
     * replaced by a fallback: the fixed literal for 1, ThemeColors.fontNames[1] for 2, otherwise
     * ThemeColors.fontNames[2].
     */
    private String mapFontName(String fontName, int scriptType, boolean major) {
        if (this.fontMapper != null) {
            fontName = this.fontMapper.getTypeface(fontName, major);
            if (fontName == null && scriptType == 1) {
                fontName = this.fontMapper.getTypeface("ea", major);
            }
        }
        if (fontName == null || this.fontMapper == null) {
            fontName = scriptType == 1 ? "\u5b8b\u4f53" : (scriptType == 2 ? ThemeColors.fontNames[1] : ThemeColors.fontNames[2]);
        }
        return fontName;
    }

    /**
     * Called after inputs change so the next getThemeFont call recomputes every slot.
     */
    private void clearResolvedCache() {
    	this.resolvedMajorAscii = null;
    			this.resolvedMinorAscii = null;
    			this.resolvedMajorBidi =  null;
    			this.resolvedMinorBidi =  null;
    			this.resolvedMajorHAnsi = null;
    			this.resolvedMinorHAnsi =null;
    			this.resolvedMajorEastAsia = null;
    			this.resolvedMinorEastAsia = null;
    }

    /**
     * Exact, case-sensitive match: "zh-cn" is not treated as East Asian here, although
     * mapLocaleToScript would accept it.
     */
    private boolean isEastAsianLang(String lang) {
        return "zh-CN".equals(lang) || "zh-TW".equals(lang) || "ja-JP".equals(lang) || "ko-KR".equals(lang) 
                || "zh-HK".equals(lang) || "zh-MO".equals(lang) || "zh-SG".equals(lang) || "ii-CN".equals(lang);
    }

    /**
     * Same exact matching; tags outside this list are handled as ASCII by setLanguages.
     */
    private boolean isComplexScriptLang(String lang) {
        return "ar-DZ".equals(lang) || "ar-AE".equals(lang) || "ar-OM".equals(lang) || "ar-EG".equals(lang) 
                || "ar-BH".equals(lang) || "ar-QA".equals(lang) || "ar-KW".equals(lang) || "ar-LB".equals(lang) 
                || "ar-LY".equals(lang) || "ar-MA".equals(lang) || "ar-SA".equals(lang) || "ar-TN".equals(lang) 
                || "ar-SY".equals(lang) || "ar-YE".equals(lang) || "ar-IQ".equals(lang) || "ar-JO".equals(lang) 
                || "as-IN".equals(lang) || "or-IN".equals(lang) || "tzm-Arab-MA".equals(lang) || "fa-IR".equals(lang) 
                || "bo-CN".equals(lang) || "prs-AF".equals(lang) || "sa-IN".equals(lang) || "km-KH".equals(lang) 
                || "syr-SY".equals(lang) || "ks-Deva".equals(lang) || "ks-Arab".equals(lang) || "kok-IN".equals(lang) 
                || "lo-LA".equals(lang) || "dv-MV".equals(lang) || "mr-IN".equals(lang) || "ml-IN".equals(lang) 
                || "mni-IN".equals(lang) || "mn-Mong-CN".equals(lang) || "bn-BD".equals(lang) || "bn-IN".equals(lang) 
                || "my-MM".equals(lang) || "ne-NP".equals(lang) || "ne-IN".equals(lang) || "pa-IN".equals(lang) 
                | "pa-PK".equals(lang) || "ps-AF".equals(lang) || "si-LK".equals(lang) || "te-IN".equals(lang) 
                || "ta-IN".equals(lang) || "th-TH".equals(lang) || "ug-CN".equals(lang) || "ur-PK".equals(lang) 
                || "he-IL".equals(lang) || "sd-Arab-PK".equals(lang) || "sd-Deva-IN".equals(lang) || "yi-Hebr".equals(lang) 
                || "hi-IN".equals(lang);
    }

    /**
     * Long names and "+mj-"/"+mn-" forms match case-insensitively; major or minor sets the mapper
     * flag. Example: "+mj-ea" with eastAsiaFont "zh-CN" maps to "Hans", then getTypeface("Hans",
     * true), then "ea", then the literal fallback. Unknown names return null, and a null name
     * throws NullPointerException.
     */
    public String getThemeFont(String themeFontName) {
        String result;

        if (themeFontName.equalsIgnoreCase("majorAscii") || themeFontName.equalsIgnoreCase("+mj-lt")) {
            if (this.resolvedMajorAscii == null) {
                this.resolvedMajorAscii = resolveTypeface("latin", -1, true);
            }
            result = this.resolvedMajorAscii;
        } else if (themeFontName.equalsIgnoreCase("minorAscii") || themeFontName.equalsIgnoreCase("+mn-lt")) {
            if (this.resolvedMinorAscii == null) {
                this.resolvedMinorAscii = resolveTypeface("latin", -1, false);
            }
            result = this.resolvedMinorAscii;
        } else if (themeFontName.equalsIgnoreCase("majorEastAsia") || themeFontName.equalsIgnoreCase("+mj-ea")) {
            if (this.resolvedMajorEastAsia == null) {
                this.resolvedMajorEastAsia = resolveTypeface(this.eastAsiaFont, 1, true);
            }
            result = this.resolvedMajorEastAsia;
        } else if (themeFontName.equalsIgnoreCase("minorEastAsia") || themeFontName.equalsIgnoreCase("+mn-ea")) {
            if (this.resolvedMinorEastAsia == null) {
                this.resolvedMinorEastAsia = resolveTypeface(this.eastAsiaFont, 1, false);
            }
            result = this.resolvedMinorEastAsia;
        } else if (themeFontName.equalsIgnoreCase("majorHAnsi") || themeFontName.equalsIgnoreCase("+mj-cs")) {
            if (this.resolvedMajorHAnsi == null) {
                this.resolvedMajorHAnsi = resolveTypeface(this.asciiFont, 0, true);
            }
            result = this.resolvedMajorHAnsi;
        } else if (themeFontName.equalsIgnoreCase("minorHAnsi") || themeFontName.equalsIgnoreCase("+mn-cs")) {
            if (this.resolvedMinorHAnsi == null) {
                this.resolvedMinorHAnsi = resolveTypeface(this.asciiFont, 0, false);
            }
            result = this.resolvedMinorHAnsi;
        } else if (themeFontName.equalsIgnoreCase("majorBidi")) {
            if (this.resolvedMajorBidi == null) {
                this.resolvedMajorBidi = resolveTypeface(this.bidiFont, 2, true);
            }
            result = this.resolvedMajorBidi;
        } else if (themeFontName.equalsIgnoreCase("minorBidi")) {
            if (this.resolvedMinorBidi == null) {
                this.resolvedMinorBidi = resolveTypeface(this.bidiFont, 2, false);
            }
            result = this.resolvedMinorBidi;
        } else {
            result = null;
        }

        return result;
    }

    public void saveFonts() {
        this.savedAsciiFont = this.asciiFont;
        this.savedEastAsiaFont = this.eastAsiaFont;
        this.savedBidiFont = this.bidiFont;
    }

    /**
     * Cached names depend on the mapper, so they are cleared here.
     */
    public void setFontMapper(FontNameMapper mapper) {
        this.fontMapper = mapper;
        this.clearResolvedCache();
    }

    /**
     * Example: ("en-US", "zh-CN") sets asciiFont to "en-US" and eastAsiaFont to "zh-CN". When
     * lang1 is neither East Asian nor complex, a second tag of the same kind is ignored. A null
     * lang1 falls to the last branch and sets asciiFont to null.
     */
    public void setLanguages(String lang1, String lang2) {
    	// Sorts the two language tags into the East Asian, complex-script and ASCII slots
        if (this.isEastAsianLang(lang1)) {
        	this.eastAsiaFont = lang1;
            if (StyleParser.hasText(lang2)) {
            	if(this.isComplexScriptLang(lang2))
            		this.bidiFont = lang2;
            	else
            		this.asciiFont = lang2;
            }
        } else if (this.isComplexScriptLang(lang1)) {
        	this.bidiFont = lang1;
            if (StyleParser.hasText(lang2)) {
        		if(this.isEastAsianLang(lang2))
        			this.eastAsiaFont = lang2;
        		else this.asciiFont = lang2;
            }
        } else {
        	this.asciiFont = lang1;
            if (StyleParser.hasText(lang2)) {
                if (this.isEastAsianLang(lang2)) {
                	this.eastAsiaFont = lang2;
                } else if (this.isComplexScriptLang(lang2)) {
                	this.bidiFont = lang2;
                }
            }
        }

        this.clearResolvedCache();
    }

    /**
     * Reads the val, eastAsia and bidi attributes; each overwrites its field only when
     * StyleParser.hasText accepts it, so absent attributes keep earlier values.
     */
    public void loadFromXml(Element element) {
        String val = element.attributeValue("val");
        if (StyleParser.hasText(val)) {
            this.asciiFont = val;
        }

        String eastAsia = element.attributeValue("eastAsia");
        if (StyleParser.hasText(eastAsia)) {
            this.eastAsiaFont = eastAsia;
        }

        String bidi = element.attributeValue("bidi");
        if (StyleParser.hasText(bidi)) {
            this.bidiFont = bidi;
        }

        this.clearResolvedCache();
    }

    /**
     * Without an earlier saveFonts call, the saved fields are null, either from construction or
     * from reset, so all three inputs become null.
     */
    public void restoreFonts() {
        this.asciiFont = this.savedAsciiFont;
        this.eastAsiaFont = this.savedEastAsiaFont;
        this.bidiFont = this.savedBidiFont;
    }

    /**
     * The setters assign directly. Names already cached by getThemeFont stay until a method that
     * calls clearResolvedCache runs.
     */
    public void setAsciiFont(String font) {
        this.asciiFont = font;
    }

    /**
     * Clears inputs, cached results and the snapshot, but keeps fontMapper.
     */
    public void reset() {
        this.asciiFont = null;
        this.eastAsiaFont = null;
        this.bidiFont = null;
        this.resolvedMajorAscii = null;
        this.resolvedMinorAscii = null;
        this.resolvedMajorBidi = null;
        this.resolvedMinorBidi = null;
        this.resolvedMajorHAnsi = null;
        this.resolvedMinorHAnsi = null;
        this.resolvedMajorEastAsia = null;
        this.resolvedMinorEastAsia = null;
        this.savedAsciiFont = null;
        this.savedEastAsiaFont = null;
        this.savedBidiFont = null;
    }

    public void setEastAsiaFont(String font) {
        this.eastAsiaFont = font;
    }

    public void setBidiFont(String font) {
        this.bidiFont = font;
    }
}
