/*
 * Finds TrueType and OpenType font files, reads each face's family name, style and code page bits,
 * and keeps static caches that map family names to font files and to metrics read from their
 * tables. parse scans the fonts directory once and hands every file to parseSingleTrueType, which
 * splits a collection into faces and calls parseFontFile for each, filling userFontNames,
 * familyCache and codepage1Cache. getFontFilePath, getTable, getUnitPerEm, getWinMetrics and
 * getHeight then resolve a family to its file, read tables on demand and memoise results in maps
 * that clearMapInfo empties. The name lists are built lazily from userFontNames and fixed default
 * families, so their content depends on parse having run before their first use. buildFontCache,
 * readFontCache and writeFontCache persist the family-to-file map as a Properties file.
 */
package emo.commonkit.font;

import emo.ebeans.ThemeColors;
import emo.system.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class FontFileParseKit
{
    /**
     * Maps a family name, possibly carrying a style suffix or marker, to its font file path;
     * parseSingleTrueType and readFontCache fill it, and getFontFilePath and isLinkFont read it.
     */
    public static Properties familyCache = new Properties();
    /**
     * Maps each parsed family to the decimal string of its 32-bit code page range 1, as returned
     * by parseFontFile; buildFontCache writes it to its own file.
     */
    private static Properties codepage1Cache = new Properties();
    /**
     * -1 means unset: getDefaultLanguageID turns it into 2052 on first use, and any value assigned
     * here changes every language-dependent lookup, such as findFamily, getRealFamily and
     * isWrongFont.
     */
    public static int DEFAULT_LANGUAGE_ID = -1;
    
    public static int DEFAULT_OS_VERSION = -1;
    
    /**
     * getHeight uses these with 256 units per em; because 220 + 36 is exactly 256,
     * calculateInternalLeading returns 0 for them. getWinMetrics falls back to the same pair.
     */
    public static int ASCENT = 220, DESCENT = 36;
    
    /**
     * Receives one family name per parsed face, in scan order; a family found in two files, or a
     * directory scanned twice, appears more than once here.
     */
    public static Vector<String> userFontNames = new Vector<String>();
    
    /**
     * Set by parse before it scans, so later calls return at once; set it back to false to force a
     * rescan.
     */
    public static boolean initOnlyOne = false;

    /**
     * Written by initSystemFontPath and compared by isLinkFont, which dereferences it, so
     * initSystemFontPath must run before isLinkFont meets a cached family.
     */
    public static String SYSTEMFONT_PATH;
    public static String CODEPAGE1_CACHE_PATH;
    
    /**
     * initFontFamily appends these names to allName after the parsed user fonts, skipping any
     * already present.
     */
    public static String[] DEFAULT_FAMILY = new String[]{"Droid Sans", "Droid Sans Mono", "Droid Serif", "Droid Sans Fallback"};
    public static String[] DEFAULT_FAMILY2 = new String[]{"\u65b9\u6b63\u6977\u4f53_GB18030",
            "\u65b9\u6b63\u5c0f\u6807\u5b8b\u7b80\u4f53", "\u65b9\u6b63\u4eff\u5b8b\u7b80\u4f53",
            "\u65b9\u6b63\u9ed1\u4f53\u7b80\u4f53"};
    /**
     * Same four names as DEFAULT_FAMILY; getSystemFonts hard-codes 4 as its length, so the two
     * must change together.
     */
    private static String[] MDEFAULT_FAMILY = {"Droid Sans", "Droid Sans Mono", "Droid Serif", "Droid Sans Fallback"};
    
    /**
     * Full family list, empty until getAllFontName calls initFontFamily; getArabicName and
     * getAsianLatinName filter it.
     */
    public static Vector<String> allName = new Vector<String>(20);
    public static Vector<String> latinName = new Vector<String>(20);
    /**
     * The language-specific vectors stay null until their getter first runs; each then holds a
     * cached filter result that is recomputed only while it is empty.
     */
    public static Vector<String> arabicName;
    public static Vector<String> asianName = new Vector<String>(10);
    public static Vector<String> asianLatinName = new Vector<String>(10);
    public static Vector<String> chineseName;
    public static Vector<String> big5Name;
    public static Vector<String> japaneseName;
    public static Vector<String> koreanName;
    public static Vector<String> onlyLatin = new Vector<String>(10);
    
    
    public static Hashtable<KerningKey, Float> kerningValueTable;
    private static transient KerningKey kerningKey = new KerningKey(null, 0, '\uffff', '\uffff');
    public static String LANGUAGE = "Language"+'\ufffa';
    public static String FONTFILE_CONUTS = "FileCounts"+'\ufffb';
    
    /**
     * Memo for isSymbolFont keyed by family; clearMapInfo leaves it untouched, so an answer lasts
     * until the class is reloaded.
     */
    private static HashMap<String, Boolean> symbolFontMap = new HashMap<String, Boolean>();
    public static Hashtable<String, float[]> scriptTable;
    
    public static float[] DEFAULT_LATIN_SCRIPT, DEFAULT_ASIAN_SCRIPT;
    
    public static float[] SCRIPT;
    
    /**
     * Per-family memo maps created on first use by getUnitPerEm and getWinMetrics and emptied by
     * clearMapInfo; both store default values too, so a family without readable tables is not
     * reopened on each call.
     */
    private static HashMap<String, Integer> unitPerEmMap;
    private static HashMap<String, int[]> winMetricsMap;
    private static HashMap<String, int[]> gaspRangeMaxPPEMMap;
    public static HashMap<String, ArrayList> kernInfoMap;
    public static HashMap<String, Boolean> initKernTableFlag;
    
    public static ArrayList<String> scriptTypeFont;
    /**
     * Mask 0x6000 selects bits 13 and 14 of unicode range 1; isArabicFont reports a match when
     * either bit is set.
     */
    private static int ARABIC_FONT = 24576;
    /**
     * Bit 0 of code page range 1, the same bit getAvailableCharSet turns into charset 0.
     */
    private static int ASIAN_LATIN_INT = 1;
    
    public static HashMap<String, ArrayList> cmapInfoMap;
    
    /**
     * Unlike cmapInfoMap, this map is not emptied by clearMapInfo.
     */
    public static HashMap<String, ArrayList> cmapCode = new HashMap<String, ArrayList>();
    
    /**
     * Private constructor: the class is used through its static members and cannot be instantiated
     * from outside.
     */
    private FontFileParseKit()
    {
    }
    
    private static void addLinuxFonts(ArrayList<String> fontList, String linuxFontPath)
    {
        String[] allFiles = new File(linuxFontPath).list();
        
        allFiles = filterNotTrueType(allFiles);
        
        if (allFiles != null)
        {
            for (int i = 0, count = allFiles.length; i < count; i++)
            {
                fontList.add(linuxFontPath + File.separator + allFiles[i]);
            }
        }
    }
    
    private static String[] addLinuxLinkFonts()
    {
        return null;
    }
    
    /**
     * Runs parseFontFiles, then stores familyCache into target1 and codepage1Cache into target2 as
     * Properties files; any exception is swallowed, so a failure while writing target1 leaves
     * target2 unwritten and the caller gets no signal.
     */
    public static void buildFontCache(String target1, String target2)
    {
        parseFontFiles();
        
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(target1);
            familyCache.store(out, null);
            out.flush();
            out.close();
            // The first stream is closed before the second file is opened, so at most one output
            // stream is open at any time.
            out = new FileOutputStream(target2);
            codepage1Cache.store(out, null);
            out.flush();
            out.close();
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Returns the extra line spacing, in pixels at the given dpi, that winAscent plus winDescent
     * adds beyond one em. With pointSize 12, dpi 96, ascent 1900, descent 500 and unitPerEm 2048,
     * value is 2400 and leading 352, giving 12 * 96 * 352 / (2400 * 72), about 2.35.
     */
    public static float calculateInternalLeading(float pointSize, int winAscent, int winDescent, int dpi, int unitPerEm)
    {
        // A sum below one em is raised to one em, so that case yields a leading of 0 instead of a
        // negative amount.
        int value = winAscent + winDescent;
        if (value < unitPerEm)
        {
            value = unitPerEm;
        }
        
        int leading = value - unitPerEm;
        if (leading < 0)
        {
            leading = 0;
        }
        
        // pointSize * dpi / 72 is the font size in pixels; multiplying it by leading / value
        // scales that size by the leading's share of the whole ascent-plus-descent height.
        return (float) (pointSize * dpi * leading / (value * 72.0));
    }
    
    public static boolean canDisplay()
    {
        return true;
    }
    
    public static boolean canDisplay(String familyName, int fontStyle, char c)
    {
        return true;
    }
    
    /**
     * Empties the six table-derived memo maps so the next lookups reread the font files;
     * familyCache, symbolFontMap, cmapCode and the name vectors keep their contents.
     */
    public static void clearMapInfo()
    {
        if (gaspRangeMaxPPEMMap != null)
        {
            gaspRangeMaxPPEMMap.clear();
        }
        
        if (unitPerEmMap != null)
        {
            unitPerEmMap.clear();
        }
        
        if (winMetricsMap != null)
        {
            winMetricsMap.clear();
        }
        
        if (kernInfoMap != null)
        {
            kernInfoMap.clear();
        }
        
        if (cmapInfoMap != null)
        {
            cmapInfoMap.clear();
        }
        
        if (initKernTableFlag != null)
        {
            initKernTableFlag.clear();
        }
        
    }
    
    /**
     * Keeps the entries whose lower-cased name has a font extension and is not on the unsupported
     * list, returning the original spellings in input order; null or empty input, or no match,
     * gives null rather than an empty array.
     */
    public static String[] filterNotTrueType(String[] files)
    {
        if (files == null || files.length == 0)
        {
            return null;
        }
        
        ArrayList fonts = new ArrayList();
        for (int i = 0, length = files.length; i < length; i++)
        {
            // The lower-cased copy is used only for the tests, so ".TTF" passes isTrueTypeFont
            // while the stored name keeps its case.
            String lowerCase = files[i].toLowerCase();
            if (isTrueTypeFont(lowerCase) && !isUnsupportFont(lowerCase))
            {
                fonts.add(files[i]);
            }
        }
        
        if (fonts.size() > 0)
        {
            return (String[]) fonts.toArray(new String[0]);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Tries the default language first, then 1033, then 2052, then the shared -1 key that
     * parseFontFile uses for other languages; null when nameMap holds none of these keys.
     */
    private static String findFamily(HashMap<Integer, String> nameMap)
    {
        String family = nameMap.get(getDefaultLanguageID());
        
        if (family == null)
        {
            family = nameMap.get(1033);
            if (family == null)
            {
                family = nameMap.get(2052);
            }
            if (family == null)
            {
                family = nameMap.get(-1);
            }
        }
        
        return family;
    }
    
    /**
     * Returns getSystemFontFamily's names, in the same order, minus those isWrongFont matches for
     * the current default language.
     */
    public static String[] getAllFamilyExcludeWrong()
    {
        String[] cacheFonts = getSystemFontFamily();
        Vector<String> allValues = new Vector<String>(100);
        
        for (String key : cacheFonts)
        {
            if (!isWrongFont(key))
            {
                allValues.add(key);
            }
        }
        
        return allValues.toArray(new java.lang.String[0]);
    }
    
    /**
     * Builds allName on the first call that finds it empty; parse must already have filled
     * userFontNames, because once allName holds the defaults it is never rebuilt.
     */
    public static Vector<String> getAllFontName()
    {
        if (allName.size() == 0)
        {
            initFontFamily();
        }
        
        return allName;
        
    }
    
    /**
     * Filters allName through isArabicFont, so getAllFontName should have populated allName first;
     * an empty result is computed again on every call.
     */
    public static Vector getArabicName()
    {
        if (arabicName == null)
        {
            arabicName = new Vector<String>(40);
        }
        // Emptiness is the only cache test, so a family list that yields no Arabic font is
        // rescanned on each call.
        if (arabicName.size() == 0)
        {
            String name;
            
            int allSize = allName.size();
            for (int i = 0; i < allSize; i++)
            {
                name = allName.get(i);
                if (isArabicFont(name))
                {
                    arabicName.add(name);
                }
            }
        }
        return arabicName;
    }
    
    /**
     * Same lazy filter as getArabicName but on code page bit 0, again over allName.
     */
    public static Vector<String> getAsianLatinName()
    {
        if (asianLatinName.size() == 0)
        {
            String name;
            
            int allSize = allName.size();
            for (int i = 0; i < allSize; i++)
            {
                name = allName.get(i);
                if (isAsianLatinFont(name))
                {
                    asianLatinName.add(name);
                }
            }
        }
        return asianLatinName;
    }
    
    /**
     * Seeds asianName with one fallback family when empty; it is the source list for the Chinese,
     * Japanese, Korean and Big5 filters and for the two-argument isCJKFont.
     */
    public static Vector<String> getAsianName()
    {
        if (asianName.size() == 0)
        {
            asianName.add("Droid Sans Fallback");
        }
        return asianName;
    }
    
    /**
     * Turns bits of the family's code page range 1 into charset numbers in the fixed order of the
     * tests below, not bit order. For example 0x00040001 gives [0, 134], and 0x80000020 gives [2,
     * 177].
     */
    public static int[] getAvailableCharSet(String familyName)
    {
        ArrayList array = new ArrayList();
        int codePage1 = getCodePage1(familyName, 0);
        // A font that reports no code page bits at all is treated as supporting charset 0 only.
        if (codePage1 == 0)
        {
            array.add(new Integer(0));
        }
        else
        {
            if ((codePage1 & 1) != 0)
            {
                array.add(new Integer(0));
            }
            if ((codePage1 & 0x80000000) != 0)
            {
                array.add(new Integer(2));
            }
            if ((codePage1 & 0x20000000) != 0)
            {
                array.add(new Integer(77));
            }
            if ((codePage1 & 0x20000) != 0)
            {
                array.add(new Integer(128));
            }
            if ((codePage1 & 0x40000) != 0)
            {
                array.add(new Integer(134));
            }
            if ((codePage1 & 0x100000) != 0)
            {
                array.add(new Integer(136));
            }
            if ((codePage1 & 0x40000000) != 0)
            {
                array.add(new Integer(255));
            }
            if ((codePage1 & 0x20) != 0)
            {
                array.add(new Integer(177));
            }
            if ((codePage1 & 0x40) != 0)
            {
                array.add(new Integer(178));
            }
            if ((codePage1 & 0x8) != 0)
            {
                array.add(new Integer(161));
            }
            if ((codePage1 & 0x10) != 0)
            {
                array.add(new Integer(162));
            }
            if ((codePage1 & 0x2) != 0)
            {
                array.add(new Integer(238));
            }
        }
        
        // The boxed list is copied into an int array by auto-unboxing; the result is never null.
        Integer[] result = (Integer[]) array.toArray(new Integer[0]);
        int[] charSet = new int[result.length];
        for (int i = 0; i < result.length; i++)
        {
            charSet[i] = result[i];
        }
        return charSet;
    }
    

    /**
     * Filters getAsianName through isBig5Font, sorts the matches with CodePageComparator and
     * caches them; an empty result is rebuilt on the next call.
     */
    public static Vector<String> getBig5Font()
    {
        if (big5Name == null)
        {
            big5Name = new Vector<String>();
        }
        
        if (big5Name.size() == 0)
        {
            String name;
            Vector names = getAsianName();
            for (int i = 0, size = names.size(); i < size; i++)
            {
                name = (String) names.get(i);
                if (isBig5Font(name))
                {
                    {
                        big5Name.add(name);
                    }
                }
            }
            Collections.sort(big5Name, new CodePageComparator());
        }
        
        return big5Name;
    }
    
    /**
     * One available charset is returned as is; with several, the system charset wins when present
     * and 0 is used otherwise. For [0, 134] and a system charset of 134 the result is 134; for a
     * system charset of 177 it is 0.
     */
    public static int getCharSet(String familyName)
    {
        int[] availCharset = getAvailableCharSet(familyName);
        if (availCharset == null || availCharset.length == 0)
        {
            return 0;
        }
        else if (availCharset.length == 1)
        {
            return availCharset[0];
        }
        else
        {
            int systemCharSet = getSystemCharSet();
            for (int i = 0; i < availCharset.length; i++)
            {
                if (availCharset[i] == systemCharSet)
                {
                    return systemCharSet;
                }
            }
            
            return 0;
        }
    }
    
    /**
     * Filters getAsianName through isChineseFont and caches the result until it is empty again.
     */
    public static Vector<String> getChineseFont()
    {
        if (chineseName == null)
        {
            chineseName = new Vector<String>(10);
        }
        if (chineseName.size() == 0)
        {
            String name;
            Vector names = getAsianName();
            for (int i = 0, size = names.size(); i < size; i++)
            {
                name = (String) names.get(i);
                if (isChineseFont(name))
                {
                    {
                        chineseName.add(name);
                    }
                }
            }
        }
        return chineseName;
    }
    
    public static ArrayList getCmapStartCode(String familyName, int style)
    {
        return null;
    }
    
    public static int[] getCodePage(String familyName, int style)
    {
        return null;
    }
    
    public static int getCodePage1(String familyName, int style)
    {
        return 0;
    }
    
    /**
     * Language 1041 gets one fixed family name; every other default language gets the other one.
     */
    public static String getDefaultAsianName()
    {
        if (getDefaultLanguageID() == 1041)
        {
            return "Evermore Song";
        }
        return "\u6c38\u4e2d\u5b8b\u4f53";
    }

    private static float getDefaultKerning(char pre, char next)
    {
        switch (pre)
        {
            case '1':
                switch (next)
                {
                    case '1':
                        return -0.037109375f;
                }
                break;
            case 'F':
                switch (next)
                {
                    case 'A':
                        return -0.07421875f;
                }
                break;
            case 'P':
                switch (next)
                {
                    case 'A':
                        return -0.091796875f;
                }
                break;
            case 'T':
                switch (next)
                {
                    case 'A':
                        return -0.080078125f;
                        
                    case 'w':
                    case 'y':
                    case 'a':
                    case 'c':
                    case 'e':
                    case 'o':
                        return -0.06982422f;
                    case 'r':
                    case 'u':
                    case 'i':
                        return -0.03515625f;
                    case 's':
                        return -0.06982422f;
                }
                break;
            case 'Y':
                switch (next)
                {
                    case 'A':
                        return -0.110839844f;
                        
                    case 'a':
                    case 'e':
                        return -0.100097656f;
                    case 'v':
                        return -0.100097656f;
                    case 'o':
                        return -0.100097656f;
                    case 'u':
                        return -0.110839844f;
                        
                    case 'p':
                        return -0.091796875f;
                        
                    case 'q':
                        return -0.110839844f;
                        
                    case 'i':
                        return -0.05517578f;
                }
                break;
            
            case 'R':
                switch (next)
                {
                    case 'y':
                        return -0.040039062f;
                        
                    case 'T':
                        return -0.060058594f;
                        
                    case 'Y':
                        return -0.05517578f;
                        
                    case 'W':
                        return -0.05517578f;
                        
                    case 'V':
                        return -0.080078125f;
                }
                break;
            
            case 'L':
                switch (next)
                {
                    case 'y':
                        return -0.05517578f;
                        
                    case 'T':
                        return -0.091796875f;
                        
                    case 'Y':
                        return -0.100097656f;
                        
                    case 'W':
                        return -0.07421875f;
                        
                    case 'V':
                        return -0.091796875f;
                }
                break;
            
            case 'f':
                switch (next)
                {
                    case 'f':
                        return -0.017f;
                }
                break;
            
            case 'V':
                switch (next)
                {
                    case 'i':
                        return -0.060058594f;
                        
                    case 'y':
                        return -0.110839844f;
                        
                    case 'a':
                        return -0.110839844f;
                        
                    case 'A':
                        return -0.12890625f;
                        
                    case 'r':
                        return -0.060058594f;
                        
                    case 'u':
                        return -0.060058594f;
                        
                    case 'o':
                        return -0.12890625f;
                        
                    case 'e':
                        return -0.110839844f;
                }
                break;
            
            case 'W':
                switch (next)
                {
                    case 'A':
                        return -0.110839844f;
                        
                    case 'r':
                        return -0.040039062f;
                        
                    case 'o':
                        return -0.080078125f;
                        
                    case 'y':
                        return -0.060058594f;
                        
                    case 'a':
                        return -0.080078125f;
                        
                    case 'i':
                        return -0.040039062f;
                        
                    case 'u':
                        return -0.040039062f;
                        
                    case 'e':
                        return -0.080078125f;
                }
                break;
            
            case 'w':
                switch (next)
                {
                    case '.':
                        return -0.064941406f;
                }
                break;
            
            case 'A':
                switch (next)
                {
                    case 'T':
                        return -0.110839844f;
                        
                    case 'Y':
                        return -0.091796875f;
                        
                    case 'y':
                        return -0.091796875f;
                        
                    case 'V':
                        return -0.12890625f;
                        
                    case 'W':
                        return -0.080078125f;
                        
                    case 'v':
                        return -0.07421875f;
                        
                    case 'w':
                        return -0.091796875f;
                }
                break;
        }
        return 0f;
    }
    
    /**
     * Lazily turns the -1 sentinel into 2052; any value other than -1 set beforehand is returned
     * unchanged.
     */
    public static int getDefaultLanguageID()
    {
        if (DEFAULT_LANGUAGE_ID == -1)
        {
            DEFAULT_LANGUAGE_ID = 2052;
        }
        return DEFAULT_LANGUAGE_ID;
    }
    
    public static String getFamilyAccordLanguage(String fontFamily, int langId)
    {
        return fontFamily;
    }
    
    // family names are matched by their String.hashCode()
    public static int getFamilyIndex(String nameFamily)
    {
        // Unknown names return -1, any two names with the same hash share one index, and a null
        // name throws NullPointerException.
        switch(nameFamily.hashCode())
        {
        	case 746792:
        		return 4;
        	case 63529059:
        		return 3;
        	case 499763907:
        		return 1;
        	case 845309149:
        		return 2;
        	case 845843031:
        		return 5;
        	case 1314751725:
        		return 6;
        	case 480737223:
        		return 9;
        	case -1803656776:
        		return 8;
        	case -1354265583:
        		return 7;
        	default:
        		return -1;
        }
    }
    
    public static String getFontFileAbsolutePath(com.android.a.a.k familySpec)
    {
        return getFontFilePath(familySpec.b(), familySpec.j());
    }
    
    public static String getFontFileAbsolutePath(String familyName)
    {
        return getFontFilePath(familyName);
    }
    
    private static String getFontFilePath(String familyName)
    {
        return familyCache.getProperty(familyName);
    }
    
    // styled variants are cached under the family name plus a style marker
    public static String getFontFilePath(String familyName, int spec)
    {
        // Style 0 skips the styled lookup and reads the plain family entry directly.
        if (spec != 0)
        {
            String fontName;
            switch (spec)
            {
                // Styles 1 and 2 append a marker character, and style 3 appends "Italic" with no
                // space, so family "Foo" with style 3 looks up "FooItalic".
                case 1:
                    fontName = familyName.concat(String.valueOf('\ufffc'));
                    break;
                case 2:
                    fontName = familyName.concat(String.valueOf('\ufffd'));
                    break;
                case 3:
                    fontName = familyName.concat("Italic");
                    break;
                default:
                    fontName = null;
                    break;
            }
            // Without a styled entry the plain family's path is returned instead, so the result is
            // null only when the family itself is not cached either.
            String path = familyCache.getProperty(fontName);
            if (path != null)
            {
                return path;
            }
        }
        return familyCache.getProperty(familyName);
    }
    
    /**
     * Because getFontFilePath falls back to the plain family entry, the requested style is
     * returned whenever either the styled or the plain entry is cached, and 0 only when neither
     * is.
     */
    public static int getFontFileStyle(com.android.a.a.k familySpec)
    {
        String familyName = familySpec.b();
        int style = familySpec.j();
        String filePath = getFontFilePath(familyName, style);
        return filePath == null ? 0 : style;
    }
    
    public static int[] getGaspRangeMaxPPEM(String familyName)
    {
        return null;
    }
    
    // drops up to half of the entries once the table holds 128 of them
    private static Hashtable getHashTable(Hashtable table)
    {
        if (table.size() == 0x80)
        {
            Enumeration keys = table.keys();
            for (int i = 0x40; i > 0 && keys.hasMoreElements(); i--)
            {
                table.remove(keys.nextElement());
            }
        }
        return table;
    }
    
    /**
     * Reads the head table of the family's plain (style 0) file through getTable, which opens the
     * file on each call; null when no path is cached or reading fails.
     */
    public static HeadTable getHeadTable(String familyName)
    {
        FontTable table = getTable("head", familyName, 0);
        if (table != null)
        {
            return (HeadTable) table;
        }
        
        return null;
    }
    
    /**
     * Returns a line height in points. At a dpiScaleX of 0 or 1, three listed family codes and
     * special families use a formula built on calculateInternalLeading; everything else, or a
     * special family without win metrics, uses the ascent, descent and leading from fm.
     */
    public static float getHeight(String familyName, boolean isSpecialFamily, int nameFamily, float fontSize, ScaledFontMetrics fm, emo.simpletext.layout.CharStyle style)
    {
        if (ThemeColors.dpiScaleX == 0 || ThemeColors.dpiScaleX == 1)
        {
            // With ASCENT and DESCENT the internal leading is 0, so the height is fontSize *
            // 1.7266667 * 72 / 96, about 1.295 * fontSize and independent of dpi; fontSize 12
            // gives about 15.54 points.
            if (nameFamily == 845309149 || nameFamily == 746792 || nameFamily == -1954967734)
            {
                float internalLeading = calculateInternalLeading(fontSize, ASCENT, DESCENT, emo.commonkit.MeasureUtil.screenDpi, 256);
                return (((float) fontSize * 1.7266667f * emo.commonkit.MeasureUtil.screenDpi / 96f) + internalLeading * 1.5f) * 72f / (float) emo.commonkit.MeasureUtil.screenDpi;
            }
            if (isSpecialFamily)
            {
                // On a cache miss getWinMetrics builds a two-element pair, using 220 and 36 when
                // the OS/2 table cannot be read.
                int[] winMetrics = getWinMetrics(familyName);
                if (winMetrics != null)
                {
                    int winAscent = winMetrics[0];
                    int winDescent = winMetrics[1];
                    int unitPerEm = getUnitPerEm(familyName);
                    float internalLeading = calculateInternalLeading(fontSize, winAscent, winDescent, emo.commonkit.MeasureUtil.screenDpi, unitPerEm);
                    
                    // Fonts with 1000 units per em weight the internal leading by 1.58 and all
                    // others by 1.7; multiplying by 72 / dpi converts the pixel sum back to
                    // points.
                    return (((float) fontSize * 1.7266667f * emo.commonkit.MeasureUtil.screenDpi / 96f) + internalLeading * ((unitPerEm == 1000) ? 1.58f : 1.7f)) * 72f / (float) emo.commonkit.MeasureUtil.screenDpi;
                }
            }
        }
        // fm supplies the metrics for every case the formulas above do not handle.
        return fm.getSafeAscent(style) + fm.getSafeDescent(style) + fm.getLeadingFor(style);
    }

    /**
     * Filters getAsianName through isJapaneseFont and caches the matches until the vector is empty
     * again.
     */
    public static Vector<String> getJapaneseName()
    {
        if (japaneseName == null)
        {
            japaneseName = new Vector<String>(20);
        }
        if (japaneseName.size() == 0)
        {
            String name;
            Vector names = getAsianName();
            for (int i = 0, size = names.size(); i < size; i++)
            {
                name = (String) names.get(i);
                if (isJapaneseFont(name))
                {
                    {
                        japaneseName.add(name);
                    }
                }
            }
        }
        return japaneseName;
        
    }
    
    public static float getKerning(String fontName, int fontStyle, float pointSize, char _pre_, char _next_)
    {
        return 0f;
    }
    
    /**
     * Filters getAsianName through isKoreanFont, with the same cache-while-non-empty rule as the
     * other language lists.
     */
    public static Vector<String> getKoreanFont()
    {
        if (koreanName == null)
        {
            koreanName = new Vector<String>();
        }
        if (koreanName.size() == 0)
        {
            String name;
            Vector names = getAsianName();
            for (int i = 0, size = names.size(); i < size; i++)
            {
                name = (String) names.get(i);
                if (isKoreanFont(name))
                {
                    {
                        koreanName.add(name);
                    }
                }
            }
        }
        return koreanName;
        
    }
    
    /**
     * Seeds latinName with the three default Latin families the first time it is empty; families
     * found by parse are not added here.
     */
    public static Vector<String> getLatinName()
    {
        if (latinName.size() == 0)
        {
            latinName.add("Droid Sans");
            latinName.add("Droid Sans Mono");
            latinName.add("Droid Serif");
        }
        return latinName;
    }
    
    /**
     * Returns a File for the cached path only when isLinkFont says the family lives outside the
     * system font directory; otherwise null.
     */
    public static File getLinkFontFile(String familyName)
    {
        if (isLinkFont(familyName))
        {
            return new File(familyCache.getProperty(familyName));
        }
        return null;
    }
    
    private static String[] getLinuxFontPath(String path)
    {
        ArrayList temp = new ArrayList();
        
        StringTokenizer tokenizer = new StringTokenizer(path,
                                                        System.getProperty("path.separator"));
        while (tokenizer.hasMoreTokens())
        {
            String temppath = tokenizer.nextToken();
            File tempFile = new File(temppath);
            if (tempFile.isDirectory())
            {
                temp.add(temppath);
            }
        }
        
        return (String[]) temp.toArray(new String[temp.size()]);
    }
    
    /**
     * Returns one of 0, 65536, 131072, 262144 or 1048576, single bits 16, 17, 18 or 20, chosen
     * from the family's gasp range upper limits. An array of length 2, or of length 1 holding
     * anything but 0xFFFF, returns 0.
     */
    public static int getNeedAntiAliasingFontType(String familyName)
    {
        int result = 0;
        int[] gaspRangeMaxPPEM = getGaspRangeMaxPPEM(familyName);
        
        // No gasp data at all gives bit 17.
        if (gaspRangeMaxPPEM == null)
        {
            result = 131072;
        }
        else if (gaspRangeMaxPPEM.length == 1 && gaspRangeMaxPPEM[0] == 0xFFFF)
        {
            // A single range that ends at 0xFFFF gives bit 20.
            result = 1048576;
        }
        else if (gaspRangeMaxPPEM != null && gaspRangeMaxPPEM.length > 2)
        {
            // With more than two ranges the second range's limit decides: CJK fonts below 24 get
            // bit 16, so [8, 23, 65535] gives 65536.
            if (isCJKFont(familyName))
            {
                if (gaspRangeMaxPPEM.length == 2)
                {
                    if (gaspRangeMaxPPEM[0] < 24)
                    {
                        result = 65536;
                    }
                }
                else
                {
                    if (gaspRangeMaxPPEM[1] < 24)
                    {
                        result = 65536;
                    }
                }
            }
            else
            {
                // Non-CJK fonts whose second limit is 17 or less get bit 18: [8, 17, 65535] gives
                // 262144, while [8, 20, 65535] gives 0.
                if (gaspRangeMaxPPEM[1] <= 17)
                {
                    result = 262144;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Opens the file for the given style through getTable and casts the OS/2 result; null when the
     * file or table cannot be read.
     */
    public static Os2Table getOS2Table(String familyName, int style)
    {
        FontTable table = getTable("OS/2", familyName, style);
        if (table != null)
        {
            return (Os2Table) table;
        }
        return null;
    }
    
    public static Vector getOnlyLatinName()
    {
        if (onlyLatin.size() == 0)
        {
            getLatinName();
        }
        return onlyLatin;
    }
    
    public static byte[] getPanose(String familyName, int style)
    {
        return null;
    }
    
    public static String getRealFamily(String familyName)
    {
        return getRealFamily(familyName, 0);
    }
    
    // maps a family name (by its hashCode) to the name used for the current language
    public static String getRealFamily(String familyName, int fontStyle)
    {
        // Null maps to the empty string instead of throwing.
        if (familyName == null)
        {
            return "";
        }
        // Languages 2052, 1028, 1041 and 1033 each have their own hash-code switch, and an
        // unmatched hash returns the name unchanged; any other language goes through
        // getFamilyAccordLanguage, which also returns it unchanged. fontStyle does not affect the
        // result.
        int langId = getDefaultLanguageID();
        if (langId == 2052)
        {
            switch (familyName.hashCode())
            {
                case -2136873851:
                    return "MS PMincho";
                    
                case -1954967734:
                    return "\u6c38\u4e2d\u5b8b\u4f53";
                    
                case -1818458411:
                    return "\u9ed1\u4f53";
                    
                case -1818447339:
                    return "\u5b8b\u4f53";
                    
                case -961272251:
                    return "MS PGothic";
                    
                case -489091675:
                    return "\u6c38\u4e2d\u7c97\u9ed1";
                    
                case -478716361:
                    return "\u6c38\u4e2d\u9ed1\u4f53";
                    
                case 26978326:
                    return "DFKai-SB";
                    
                case 31647670:
                    return "MingLiU";
                    
                case 807166982:
                    return "PMingLiU";
                    
                case 845411899:
                    return "Evermore Ming";
                    
                case 888093769:
                    return "MS Gothic";
                    
                case 2146610057:
                    return "MS Mincho";
                    
                default:
                    return familyName;
            }
        }
        else if (langId == 1028)
        {
            switch (familyName.hashCode())
            {
                case -1955152246:
                    return "\u6c38\u4e2d\u660e\u9ad4";
                    
                case -1807291477:
                    return "\u6a19\u6977\u9ad4";
                    
                case 746792:
                    return "SimSun";
                    
                case 1280674:
                    return "SimHei";
                    
                case 31647670:
                    return "\u7d30\u660e\u9ad4";
                    
                case 807166982:
                    return "\u65b0\u7d30\u660e\u9ad4";
                    
                case 845309149:
                    return "Evermore Song";
                    
                case 845591759:
                    return "Evermore CuHei";
                    
                case 845843031:
                    return "Evermore Hei";
                    
                default:
                    return familyName;
            }
        }
        else if (langId == 1041)
        {
            switch (familyName.hashCode())
            {
                case -1881557140:
                    return "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af";
                    
                case -1715506930:
                    return "\uff2d\uff33 \uff30\u660e\u671d";
                    
                case 746792:
                    return "SimSun";
                    
                case 1280674:
                    return "SimHei";
                    
                case 845309149:
                    return "Evermore Song";
                    
                case 845591759:
                    return "Evermore CuHei";
                    
                case 845843031:
                    return "Evermore Hei";
                    
                case 1824433394:
                    return "\uff2d\uff33 \u660e\u671d";
                    
                default:
                    return familyName;
            }
        }
        else if (langId == 1033)
        {
            switch (familyName.hashCode())
            {
                case 746792:
                    return "SimSun";
                case 1216112:
                    return "LiSu";
                case 1280674:
                    return "SimHei";
                case 661251572:
                    return "STHupo";
                case 845309149:
                	return "Evermore Song";
                case 845843031:
                	return "Evermore Hei";
                default:
                    return familyName;
            }
        }
        
        return getFamilyAccordLanguage(familyName, langId);
    }
    
    /**
     * Returns one of two shared four-value arrays, the Asian one for CJK families and the Latin
     * one otherwise; style does not affect the choice.
     */
    public static float[] getScriptData(String familyName, int style)
    {
        if (DEFAULT_LATIN_SCRIPT == null)
        {
            DEFAULT_LATIN_SCRIPT = new float[]{0.71f, 0.14f, 0.71f, 0.3f};
        }
        
        if (DEFAULT_ASIAN_SCRIPT == null)
        {
            DEFAULT_ASIAN_SCRIPT = new float[]{0.55f, 0.0625f, 0.55f, 0.5f};
        }
        
        // Uses the one-argument isCJKFont, which tests the name itself rather than membership in
        // asianName.
        if (isCJKFont(familyName))
        {
            SCRIPT = DEFAULT_ASIAN_SCRIPT;
        }
        else
        {
            SCRIPT = DEFAULT_LATIN_SCRIPT;
        }
        
        // The shared array is returned and also left in SCRIPT, so writing to it alters the
        // defaults for every later caller.
        return SCRIPT;
    }

    /**
     * Built once: the null test means an empty list is kept for good, and later changes to
     * latinName are not seen. A Latin family is included when the first byte of its panose is 3; a
     * null panose leaves it out.
     */
    public static ArrayList<String> getScriptTypeFont()
    {
        Vector<String> tempLatin = getLatinName();
        if (scriptTypeFont == null)
        {
            scriptTypeFont = new ArrayList<String>();
            for (String name : tempLatin)
            {
                byte[] panose = getPanose(name,0);
                if (panose != null && panose[0] == 3)
                {
                    scriptTypeFont.add(name);
                }
            }
        }

        return scriptTypeFont;
    }
    
    private static int getSystemCharSet()
    {
        return 0;
    }
    
    /**
     * Concatenates asianName and onlyLatin into a new array, Asian names first: with a Asian and b
     * Latin names the result has a + b entries and the Latin ones start at index a.
     */
    public static String[] getSystemFontFamily()
    {
        Vector asianNames = getAsianName();
        Vector latinNames = getOnlyLatinName();
        
        String[] asianSystemFonts = (String[]) asianNames.toArray(new String[0]);
        String[] latinSystemFonts = (String[]) latinNames.toArray(new String[0]);
        
        int asianFontCount = asianSystemFonts.length, latinFontCount = latinSystemFonts.length;
        String[] fontFamily = new String[asianFontCount + latinFontCount];
        System.arraycopy(asianSystemFonts, 0, fontFamily, 0, asianFontCount);
        System.arraycopy(latinSystemFonts, 0, fontFamily, asianFontCount, latinFontCount);
        return fontFamily;
    }
    
    /**
     * The literal 4 stands for MDEFAULT_FAMILY's length: with two user fonts the result is the
     * four defaults followed by userFontNames[0] and userFontNames[1].
     */
    public static String[] getSystemFonts()
    {
        int count = MDEFAULT_FAMILY.length + userFontNames.size();
        String[] temp = new String[count];
        for(int i=0;i<count;i++)
        {
            if(i<4)
                temp[i] = MDEFAULT_FAMILY[i];
            else
                temp[i] = userFontNames.get(i-4);
        }
        return temp;
        
    }
    
    /**
     * Opens the family's file for the style through a new FontFileReader on every call, which is
     * why the metric getters memoise; a missing path or an IOException gives null.
     */
    public static FontTable getTable(String tag, String familyName, int style)
    {
        String fontPath = getFontFilePath(familyName, style);
        if (fontPath == null)
        {
            return null;
        }
        
        FontTable table = null;
        try
        {
            FontFileReader fileReader = new FontFileReader(fontPath);
            TrueTypeReader[] res = fileReader.getTables();
            if (res != null)
            {
                // The table comes from the first reader that getTables returns; the others are
                // ignored.
                table = res[0].getTable(tag);
            }
        }
        catch (IOException e)
        {
        }
        
        return table;
    }
    
    public static int[] getUnicodeRange(String familyName, int style)
    {
        return null;
    }
    
    public static int getUnicodeRange1(String familyName, int style)
    {
        return 0;
    }

    /**
     * A FontMetrics registered under the name takes precedence and its getFlags value is returned
     * directly. Otherwise the head table's unitsPerEm is read once per family and memoised until
     * clearMapInfo.
     */
    public static int getUnitPerEm(String familyName)
    {
        FontMetrics fontMetrics = FontMetrics.forFontName(familyName);
        if (fontMetrics != null)
        {
            return fontMetrics.getFlags();
        }

        if (unitPerEmMap == null)
        {
            unitPerEmMap = new HashMap<String, Integer>();
        }

        Integer value = unitPerEmMap.get(familyName);
        if (value == null)
        {
            HeadTable head = getHeadTable(familyName);
            if (head != null)
            {
                value = head.getUnitsPerEm();
                unitPerEmMap.put(familyName, value);
            }
            else
            {
                // 256 is cached as well, so a family whose head table cannot be read is not
                // reopened on later calls.
                value = 256;
                unitPerEmMap.put(familyName, value);
            }
        }

        return value;
    }
    
    /**
     * A FontMetrics registered under the name answers through getSpacing; otherwise an ascent and
     * descent pair from the OS/2 table is built once per family and memoised.
     */
    public static int[] getWinMetrics(String familyName)
    {
        FontMetrics fontMetrics = FontMetrics.forFontName(familyName);
        if (fontMetrics != null)
        {
            return fontMetrics.getSpacing();
        }
        
        if (winMetricsMap == null)
        {
            winMetricsMap = new HashMap<String, int[]>();
        }
        
        int[] metrics = winMetricsMap.get(familyName);
        if (metrics == null)
        {
            Os2Table os2 = getOS2Table(familyName, 0);
            metrics = new int[2];
            if (os2 != null)
            {
                // The OS/2 reader's typo fields are read at table offsets 74 and 76, usWinAscent and usWinDescent.
                metrics[0] = os2.getTypoAscender();
                metrics[1] = os2.getTypoDescender();
            }
            else
            {
                // The fallback pair equals ASCENT and DESCENT, giving zero internal leading at 256
                // units per em.
                metrics[0] = 220;
                metrics[1] = 36;
            }
            winMetricsMap.put(familyName, metrics);
        }
        // The cached array itself is returned, so a caller writing into it changes the value every
        // later call sees.
        return metrics;
    }
    
    /**
     * Appends all parsed user fonts, duplicates included, then the default families not yet
     * present; calling it twice appends the user fonts again, which getAllFontName avoids by
     * calling it only while allName is empty.
     */
    public static void initFontFamily()
    {
        allName.addAll(userFontNames);
        for(String temp:DEFAULT_FAMILY)
        {
            if(!allName.contains(temp))
                allName.add(temp);
        }
    }
    
    /**
     * Keeps the text before the last separator minus one more character, the same trimming
     * isLinkFont applies to cached paths: "/a/fonts/x.ttf" gives "/a/font". The path must contain
     * a separator after its first character, or substring throws.
     */
    public static void initSystemFontPath(String path)
    {
        SYSTEMFONT_PATH = path.substring(0,path.lastIndexOf(File.separator)-1);
    }
    
    private static boolean isAddFont(String[] allfamily, java.lang.String[] allPathFonts)
    {
        Collection<Object> values = familyCache.values();
        if (allfamily != null)
        {
            for (int i = 0; i < allfamily.length; i++)
            {
                if (!values.contains(allfamily[i]))
                {
                    return true;
                }
            }
        }
        if (allPathFonts != null)
        {
            for (int i = 0; i < allPathFonts.length; i++)
            {
                if (!values.contains(allPathFonts[i]))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Matches nameFamily against nine constants; eight of them are exactly the set
     * isChangeChar4VerticalFont accepts, and the ninth is 368277672.
     */
    public static boolean isAddSpecialHeightFont(int nameFamily)
    {
        switch(nameFamily)
        {
        	case -2136873851:
        	case -1881557140:
        	case -1715506930:
        	case -961272251:
        	case 368277672:
        	case 888093769:
        	case 1658383184:
        	case 1824433394:
        	case 2146610057:
        		return true;
        	default:
        		return false;
        }
    }
    
    /**
     * True when either bit of the 0x6000 mask is set in unicode range 1.
     */
    public static boolean isArabicFont(String familyName)
    {
        return (getUnicodeRange1(familyName, 0) & ARABIC_FONT) != 0;
    }
    
    /**
     * A family counts as Asian when FontNameUtil recognises its name, when it is one of two fixed
     * names, or when FontMetrics reports it as proportional.
     */
    private static boolean isAsianFont(String familyName)
    {
        return FontNameUtil.isAsianName(familyName)||familyName.equals("Droid Sans Fallback")||familyName.equals("PMingLiu")||FontMetrics.isProportionalFont(familyName);
    }

    /**
     * Tests bit 0 of code page range 1 only.
     */
    public static boolean isAsianLatinFont(String familyName)
    {
        return (getCodePage1(familyName, 0) & ASIAN_LATIN_INT) != 0;
    }

    /**
     * The nibble holding bits 20 to 23 must equal 1, so 0x100000 matches but 0x300000 does not;
     * this is the bit getAvailableCharSet turns into charset 136.
     */
    public static boolean isBig5Font(String familyName)
    {
        return (getCodePage1(familyName, 0) >> 20 & 0x0000000F) == 1;
    }
    
    /**
     * With forceColor2Black, a name starting with a control character or a character above 0x7F
     * counts, and the name must not be empty; otherwise only "Lucida Sans" counts, and the name
     * must not be null. nameType is not consulted.
     */
    public static boolean isBigCharSetFont(String familyName, int nameType, boolean forceColor2Black)
    {
        if (forceColor2Black)
        {
            if (familyName != null&&( familyName.charAt(0) < ' ' || familyName.charAt(0) > '\177'))
            {
                return true;
            }
        }
        else
        {
            if (familyName.equals("Lucida Sans"))
            {
                return true;
            }

        }
        return false;
    }

    /**
     * Exact match ignoring case, so "Bold Italic" is false here, which leaves it for
     * parseFontFile's third style test.
     */
    public static boolean isBold(String fontName)
    {
        if (fontName.equalsIgnoreCase("Bold") ||fontName.equalsIgnoreCase("Demibold Roman"))
        {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-insensitive match against three compound style names.
     */
    public static boolean isBoldItalic(String fontName)
    {
        if (fontName.equalsIgnoreCase("Bold Italic") ||fontName.equalsIgnoreCase("Demibold Italic") ||fontName.equalsIgnoreCase("Bold Oblique"))
        {
            return true;
        }
        return false;
    }

    /**
     * Decides by the family name, through isAsianFont.
     */
    public static boolean isCJKFont(String familyName)
    {
        return isAsianFont(familyName);
    }
    
    /**
     * Decides by membership in asianName, which getAsianName seeds, so this overload can disagree
     * with the name-based one; style is not consulted.
     */
    public static boolean isCJKFont(String familyName, int style)
    {
        return asianName.contains(familyName);
    }
    
    /**
     * Matches the same constants as isAddSpecialHeightFont except 368277672.
     */
    public static boolean isChangeChar4VerticalFont(int nameFamily)
    {
        switch(nameFamily)
        {
        		case -2136873851:
        		case -1881557140:
        		case -1715506930:
        		case -961272251:
        		case 888093769:
        		case 1658383184:
        		case 1824433394:
        		case 2146610057:
        			return true;
        		default:
        			return false;
        }
    }
    
    public static boolean isChangeFont(String fontName)
    {
        return false;
    }

    /**
     * Bits 16 to 19 must equal exactly 4, that is bit 18 alone, the bit getAvailableCharSet turns
     * into charset 134.
     */
    public static boolean isChineseFont(String familyName)
    {
        return (getCodePage1(familyName, 0) >> 16 & 0x0000000F) == 4;
    }
    
    public static boolean isDefaultCJKFont(String familyName)
    {
        return false;
    }

    private static boolean isDelFont(String[] allPathFonts, String[] allfamily)
    {
        String[] objs = familyCache.values().toArray(new String[0]);

        ArrayList temp = new ArrayList(allPathFonts.length + allfamily.length);
        for (String key:allPathFonts)
        {
            temp.add(key);
        }

        for (String key:allfamily)
        {
            temp.add(key);
        }

        fori: for (String key:objs)
        {
            if (temp.contains(key))
            {
                continue fori;
            }
            else
            {
                return true;
            }

        }

        return false;

    }

    private static boolean isInArea(char id, int start4Fill, int end4Fill)
    {
        return id >= start4Fill && id <= end4Fill;
    }

    /**
     * "Oblique" counts as italic too; compound names such as "Bold Italic" do not.
     */
    public static boolean isItalic(String fontName)
    {
        if (fontName.equalsIgnoreCase("Italic") ||fontName.equalsIgnoreCase("Oblique"))
        {
            return true;
        }
        return false;
    }

    public static boolean isJDKAbove5()
    {
        return true;
    }

    /**
     * Bits 16 to 19 must equal exactly 2, that is bit 17 alone, which getAvailableCharSet turns
     * into charset 128.
     */
    public static boolean isJapaneseFont(String familyName)
    {
        return (getCodePage1(familyName, 0) >> 16 & 0x0000000F) == 2;
    }

    /**
     * Bits 16 to 19 must equal exactly 8, that is bit 19 alone.
     */
    public static boolean isKoreanFont(String familyName)
    {
        return (getCodePage1(familyName, 0) >> 16 & 0x0000000F) == 8;
    }

    public static boolean isLatinFont(String fontName)
    {

        return false;

    }

    /**
     * A family is linked when its cached file lies outside SYSTEMFONT_PATH, compared after the
     * same trimming that initSystemFontPath applies.
     */
    public static boolean isLinkFont(String familyName)
    {
        // At a dpiScaleX of exactly 1 no family is treated as linked.
        if(ThemeColors.dpiScaleX==1)
            return false;
        
        if(familyName==null)
            return false;
        
        // One family hash code is exempt and never counts as linked.
        switch (familyName.hashCode())
        {
            case 2046749032:
                return false;
        }
        
        String key = familyCache.getProperty(familyName);
        if(key==null)
            return false;
        
        int index = key.lastIndexOf(File.separator);
        // A separator missing or among the first two characters returns false before substring(0,
        // index - 1) could throw or yield an empty directory.
        if(index<=1)
            return false;
        
        // "/a/fonts/x.ttf" trims to "/a/font", so it counts as a system font when
        // initSystemFontPath was given a path inside /a/fonts.
        return !SYSTEMFONT_PATH.equals(key.substring(0,index-1));
    }
    
    public static boolean isRegular(String fontName)
    {
        if (fontName.equalsIgnoreCase("Regular") ||fontName.equalsIgnoreCase("Oblique"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * The top bit of code page range 1, which makes the int negative, marks a symbol font; the
     * answer is memoised per family, a null name included, and never recomputed.
     */
    public static boolean isSymbolFont(String familyName)
    {
        Boolean fontValue = symbolFontMap.get(familyName);
        if (fontValue == null)
        {
            if ((getCodePage1(familyName, 0) & 0x80000000) != 0)
            {
                symbolFontMap.put(familyName, true);
                fontValue = true;
            }
            else
            {
                symbolFontMap.put(familyName, false);
                fontValue = false;
            }
        }
        
        return fontValue;
    }
    
    /**
     * Checks only the extension and is case-sensitive; filterNotTrueType lower-cases names first,
     * so ".TTF" matches there.
     */
    public static boolean isTrueTypeFont(String fontPath)
    {
        return fontPath.endsWith(".ttc") || fontPath.endsWith(".ttf") || fontPath.endsWith(".tte") || fontPath.endsWith(".otf");
    }
    
    public static boolean isUnsupportFont(String fontPath)
    {
        return fontPath.endsWith("aakar-medium.ttf") || fontPath.endsWith("padmaa-Bold.0.6.ttf") || fontPath.endsWith("padmaa-Medium-0.5.ttf") || fontPath.endsWith("rafika__.ttf") || fontPath.endsWith("Rekha-medium.ttf") || fontPath.endsWith("lohit_bn.ttf") || fontPath.endsWith("lohit_gu.ttf") || fontPath.endsWith("lohit_hi.ttf") || fontPath.endsWith("lohit_pa.ttf") || fontPath.endsWith("lohit_ta.ttf");
    }
    
    /**
     * Compares the name's hash against one set of four constants when the default language is 2052
     * and another set of four otherwise; a null name throws.
     */
    public static boolean isWrongFont(String familyName)
    {
        int languageId = getDefaultLanguageID();
        int hashCode = familyName.hashCode();
        if (languageId == 2052)
        {
            switch (hashCode)
            {
                case 1896906361:
                case 1897002805:
                case 1897113289:
                case 1897536687:
                    return true;
                default:
                    return false;
            }
        }
        switch (hashCode)
        {
            case 2059834360:
            case 2059894347:
            case 2059983813:
            case 2060222604:
                return true;
            default:
                return false;
        }
        
    }
    
    /**
     * Exactly three arguments are required, otherwise it exits with status 1; only the first two
     * are used, as the family cache and code page cache output files.
     */
    public static void main(String[] args)
    {
        if (args.length != 3)
        {
            System.exit(1);
        }
        try
        {
            java.lang.String string = args[0];
            String string2 = args[1];
            buildFontCache(string, string2);
        }
        catch (Exception e)
        {
            System.out.println("Error!!!");
            System.exit(1);
        }
    }
    
    /**
     * Scans StoragePaths.fontsDir at most once while initOnlyOne stays true, parsing every file
     * found into the static caches.
     */
    public static void parse()
    {
        if (initOnlyOne)
        {
            return;
        }
        
        // The flag is set before scanning, so a missing directory or a scan with no usable fonts
        // is not retried; a rescan after resetting it appends to userFontNames again.
        initOnlyOne = true;

        File fontDir = new File(StoragePaths.fontsDir);
        if(fontDir.exists())
        {
            File[] fonts = fontDir.listFiles();
            if(fonts!=null)
            {
                String[] allPathFonts = new String[fonts.length];
                for(int i=0;i<fonts.length;i++)
                {
                    allPathFonts[i]=fonts[i].getAbsolutePath();
                }
                // Every file in the directory is passed, whatever its extension; errors are
                // handled per file by passFontFiles4Linux.
                passFontFiles4Linux(allPathFonts, false);
            }
        }
    }
    
    /**
     * Reads one face's table directory starting at pos and returns {family with optional style
     * suffix, code page range 1 as a decimal string}, or null when no family name is found. The
     * name and OS/2 tables are always read through in, whichever mode is used for the directory.
     */
    public static String[] parseFontFile(RandomAccessFile in, byte[] buf,
            int pos, boolean useIO) throws IOException
    {
        short numTables;
        int tablePos;
        
        // In useIO mode, used for faces of a collection, the directory is read from the file:
        // numTables sits 4 bytes past pos and the entries start 12 bytes past it.
        if (useIO)
        {
            in.seek(pos + 4);
            numTables = in.readShort();
            tablePos = pos + 12;
            
            in.seek(tablePos);
        }
        else
        {
            // Otherwise the directory is decoded from buf, which holds the file's first 1024
            // bytes: the 12-byte header plus at most 63 16-byte entries.
            numTables = toShort(buf[pos + 4], buf[pos + 4 + 1]);
            tablePos = pos + 4 + 2 + 6;
        }
        
        int codePageCharset1 = 0;
        // read position shared by the OS/2 code page read and the name table records
        int ptr = 0;
        boolean getInfomation = false, getOS2 = false;
        HashMap<Integer, String> nameMap = new HashMap<Integer, String>();
        HashMap<Integer, String> retryNameMap = new HashMap<Integer, String>();
        String family = null, retryName = null, validateName = null, attryName = null;
        // Scanning stops as soon as both the name and OS/2 tables have been handled, so later
        // directory entries are not read.
        for (int i = 0; i < numTables && (!getInfomation || !getOS2); i++)
        {
            byte[] idByte;
            int offSet2Table;
            int tableLength;
            
            String tableId;
            long curPos;
            if (useIO)
            {
                // Each 16-byte entry is tag, checksum (skipped), offset and length; in useIO mode
                // the file pointer walks the directory entry by entry.
                idByte = new byte[4];
                in.read(idByte, 0, 4);
                tableId = new String(idByte);
                
                in.skipBytes(4);
                
                offSet2Table = in.readInt();
                
                tableLength = in.readInt();
                curPos = in.getFilePointer();
            }
            else
            {
                // The 8-byte step skips the tag and the checksum, leaving tablePos on the offset
                // field.
                tableId = new String(buf, tablePos, 4);
                tablePos += 8;
                
                offSet2Table = toInt(buf[tablePos++], buf[tablePos++],
                                     buf[tablePos++], buf[tablePos++]);
                
                tableLength = toInt(buf[tablePos++], buf[tablePos++],
                                    buf[tablePos++], buf[tablePos++]);
                
                curPos = tablePos;
            }
            
            if (tableId.equalsIgnoreCase("OS/2"))
            {
                // ulCodePageRange1 lies at offset 78 of the OS/2 table
                in.seek(offSet2Table + 0x4E);
                byte[] codePageBytes = new byte[4];
                in.read(codePageBytes);
                
                // Restoring the pointer to curPos is what lets useIO mode read the next directory
                // entry from the right place.
                in.seek(curPos);
                
                if (ptr < 0x4E)
                {
                    codePageCharset1 = toInt(codePageBytes[ptr++],
                                             codePageBytes[ptr++], codePageBytes[ptr++],
                                             codePageBytes[ptr++]);
                }
                
                getOS2 = true;
            }
            
            if (tableId.equalsIgnoreCase("name"))
            {
                
                // The long arithmetic keeps offset plus length from overflowing: an offset of 1000
                // and a length of 200 in an 1100-byte file give 1200 and throw.
                if (tableLength < 0 || offSet2Table < 0
                        || (long) offSet2Table + tableLength > in.length())
                {
                    throw new IOException("Invalid name table bounds");
                }
                
                // The whole name table is loaded into memory, and the pointer is then returned to
                // the directory.
                byte[] nameTable = new byte[tableLength];
                
                in.seek(offSet2Table);
                in.read(nameTable, 0, tableLength);

                in.seek(curPos);
                
                // nRecord is the record count at bytes 2–3 and nStart the string storage offset at
                // bytes 4–5, both relative to the table start and read as signed shorts.
                int nRecord = toShort(nameTable[2], nameTable[3]);
                int nStart = toShort(nameTable[4], nameTable[5]);
                int nOffset = 6;
                ptr = nOffset;
                
                for (int i1 = 0; i1 < nRecord; i1++)
                {
                    // Records start at byte 6 and are 12 bytes each; skipping 2 bytes first makes
                    // nPlatformID hold each record's second field (the encoding ID in the standard
                    // record layout), followed by language, name ID, length and string offset,
                    // which leaves nOffset at the next record's start.
                    nOffset += 2;
                    int nPlatformID = toShort(nameTable[nOffset++],
                                              nameTable[nOffset++]);
                    
                    int nLanguageID = toShort(nameTable[nOffset++],
                                              nameTable[nOffset++]);
                    
                    int nNameID = toShort(nameTable[nOffset++],
                                          nameTable[nOffset++]);
                    
                    int nNameLength = toShort(nameTable[nOffset++],
                                              nameTable[nOffset++]);
                    
                    int nNameOffset = toShort(nameTable[nOffset++],
                                              nameTable[nOffset++]) + nStart;
                    
                    // Because toShort is signed, a string offset of 0x8000 or more can make the
                    // sum negative; the scan then stops and keeps the names gathered so far.
                    if (nNameOffset < 0)
                    {
                        ptr = nNameOffset;
                        break;
                    }
                    
                    // Name ID 1 records give family names, stored in nameMap by language; name ID
                    // 2 records give the subfamily string that later selects a style suffix.
                    if (nNameID == 1)
                    {
                        // For language 2052, a value of 1 decodes as UTF-16BE, and a value of 3
                        // drops zero bytes and decodes with the default charset.
                        if (nLanguageID == 2052)
                        {
                            if (nPlatformID == 1)
                            {
                                byte[] text = new byte[nNameLength];
                                for (int k = 0; k < nNameLength; k++)
                                {
                                    text[k] = nameTable[nNameOffset++];
                                }
                                
                                family = new String(text, "UTF-16BE");
                            }
                            else if (nPlatformID == 3)
                            {
                                byte[] text = new byte[nNameLength];
                                int flag = 0;
                                for (int k = 0; k < nNameLength; k++)
                                {
                                    byte b = nameTable[nNameOffset++];
                                    if ((b & 0xFF) != 0)
                                    {
                                        text[flag++] = b;
                                    }
                                }
                                
                                byte[] nText = new byte[flag];
                                System.arraycopy(text, 0, nText, 0, flag);
                                
                                // Only a string whose first kept byte has its high bit set is
                                // accepted from this branch.
                                if (nNameLength > 0 && text[0] < 0)
                                {
                                    family = new String(nText);
                                }
                            }
                            
                            if (family != null)
                            {
                                nameMap.put(nLanguageID, family);
                            }
                        }
                        else if (nLanguageID == 1033)
                        {
                            // For language 1033, values 0 and 1 both decode as UTF-16BE;
                            // findFamily tries this entry second.
                            if (nPlatformID == 0)
                            {
                                byte[] text = new byte[nNameLength];
                                for (int k = 0; k < nNameLength; k++)
                                {
                                    text[k] = nameTable[nNameOffset++];
                                }
                                
                                family = new String(text, "UTF-16BE");
                            }
                            else if (nPlatformID == 1)
                            {
                                byte[] text = new byte[nNameLength];
                                int flag = 0;
                                for (int k = 0; k < nNameLength; k++)
                                {
                                    byte b = nameTable[nNameOffset++];
                                    text[flag++] = b;
                                }
                                // Charset names are case-insensitive, so "utf-16be" is the same
                                // decoder as "UTF-16BE".
                                family = new String(text, "utf-16be");
                            }
                            
                            nameMap.put(nLanguageID, family);
                        }
                        else if (nLanguageID == 1028 && nPlatformID == 4)
                        {
                            // For language 1028 with a value of 4, zero bytes are dropped and the
                            // rest decodes as BIG5.
                            byte[] text = new byte[nNameLength];
                            int flag = 0;
                            for (int k = 0; k < nNameLength; k++)
                            {
                                byte b = nameTable[nNameOffset++];
                                if ((b & 0xFF) != 0)
                                {
                                    text[flag++] = b;
                                }
                            }
                            byte[] nText = new byte[flag];
                            System.arraycopy(text, 0, nText, 0, flag);
                            
                            family = new String(nText, "BIG5");
                            nameMap.put(nLanguageID, family);
                        }
                        else if (nLanguageID == 1042 && nPlatformID == 1)
                        {
                            byte[] text = new byte[nNameLength];
                            for (int k = 0; k < nNameLength; k++)
                            {
                                text[k] = nameTable[nNameOffset++];
                            }
                            
                            // The UTF-16 decoder honours a leading byte-order mark and otherwise
                            // reads big-endian.
                            family = new String(text, "UTF-16");
                            nameMap.put(nLanguageID, family);
                        }
                        else if (nLanguageID == 0 && nPlatformID == 0)
                        {
                            // For language 0 with a value of 0, dropping zero bytes turns two-byte
                            // ASCII text into one byte per character before decoding with the
                            // default charset.
                            byte[] text = new byte[nNameLength];
                            int flag = 0;
                            for (int k = 0; k < nNameLength; k++)
                            {
                                byte b = nameTable[nNameOffset++];
                                if ((b & 0xFF) != 0)
                                {
                                    text[flag++] = b;
                                }
                            }
                            
                            byte[] nText = new byte[flag];
                            System.arraycopy(text, 0, nText, 0, flag);
                            
                            family = new String(nText);
                            
                            nameMap.put(nLanguageID, family);
                        }
                        else
                        {
                            byte[] text = new byte[nNameLength];
                            for (int k = 0; k < nNameLength; k++)
                            {
                                text[k] = nameTable[nNameOffset++];
                            }
                            
                            family = new String(text, "UTF-16BE");
                            Integer lang = nLanguageID;
                            // Only the default language keeps its own key; every other language
                            // shares key -1, so the last such record wins and findFamily uses it
                            // as its final fallback.
                            if (lang == getDefaultLanguageID())
                            {
                                nameMap.put(lang, family);
                            }
                            else
                            {
                                nameMap.put(-1, family);
                            }
                        }
                    }
                    else if (nNameID == 2)
                    {
                        if (nLanguageID == 2052)
                        {
                            String style = null;
                            if (nPlatformID == 1)
                            {
                                byte[] text = new byte[nNameLength];
                                for (int k = 0; k < nNameLength; k++)
                                {
                                    text[k] = nameTable[nNameOffset++];
                                }
                                
                                style = new String(text, "UTF-16BE");
                            }
                            else if (nPlatformID == 3)
                            {
                                byte[] text = new byte[nNameLength];
                                int flag = 0;
                                for (int k = 0; k < nNameLength; k++)
                                {
                                    byte b = nameTable[nNameOffset++];
                                    if ((b & 0xFF) != 0)
                                    {
                                        text[flag++] = b;
                                    }
                                }
                                
                                byte[] nText = new byte[flag];
                                System.arraycopy(text, 0, nText, 0, flag);
                                
                                style = new String(nText);
                            }
                            
                            retryNameMap.put(nLanguageID, style);
                        }
                        else if (nLanguageID == 1033)
                        {
                            String style = null;
                            
                            // For language 1033 a value of 0 decodes the subfamily as UTF-16BE and
                            // also records it in attryName, the second choice for the style.
                            if (nPlatformID == 0)
                            {
                                byte[] text = new byte[nNameLength];
                                for (int k = 0; k < nNameLength; k++)
                                {
                                    text[k] = nameTable[nNameOffset++];
                                }
                                
                                style = new String(text, "UTF-16BE");
                                attryName = style;
                            }
                            else if (nPlatformID == 1)
                            {
                                // A first byte with its high bit set marks single-byte text: zeros
                                // are dropped and the rest decodes with the default charset,
                                // without touching attryName.
                                if (nameTable[nNameOffset] < 0)
                                {
                                    byte[] text = new byte[nNameLength];
                                    int flag = 0;
                                    for (int k = 0; k < nNameLength; k++)
                                    {
                                        byte b = nameTable[nNameOffset++];
                                        if ((b & 0xFF) != 0)
                                        {
                                            text[flag++] = b;
                                        }
                                    }
                                    
                                    byte[] nText = new byte[flag];
                                    System.arraycopy(text, 0, nText, 0, flag);
                                    
                                    style = new String(nText);
                                }
                                else
                                {
                                    // Otherwise the text is taken to be ASCII with a zero before
                                    // each character: a length of 8 holding four such characters
                                    // keeps four bytes, exactly filling the half-size buffer.
                                    byte[] text = new byte[nNameLength / 2];
                                    int flag = 0;
                                    for (int k = 0; k < nNameLength; k++)
                                    {
                                        byte b = nameTable[nNameOffset++];
                                        if ((b & 0xFF) != 0)
                                        {
                                            text[flag++] = b;
                                        }
                                    }
                                    
                                    style = new String(text);
                                    attryName = style;
                                }
                            }
                            
                            // retryName, the first choice for the style, comes from this language
                            // only when it is the default language.
                            if (nLanguageID == getDefaultLanguageID())
                            {
                                retryName = style;
                            }
                        }
                        else if (nLanguageID == 1028 && nPlatformID == 4)
                        {
                            byte[] text = new byte[nNameLength];
                            int flag = 0;
                            for (int k = 0; k < nNameLength; k++)
                            {
                                byte b = nameTable[nNameOffset++];
                                if ((b & 0xFF) != 0)
                                {
                                    text[flag++] = b;
                                }
                            }
                            byte[] nText = new byte[flag];
                            System.arraycopy(text, 0, nText, 0, flag);
                            
                            String style = new String(nText, "BIG5");
                            if (nLanguageID == getDefaultLanguageID())
                            {
                                retryName = style;
                            }
                        }
                        else if (nLanguageID == 1042 && nPlatformID == 1)
                        {
                            byte[] text = new byte[nNameLength];
                            for (int k = 0; k < nNameLength; k++)
                            {
                                text[k] = nameTable[nNameOffset++];
                            }
                            
                            String style = new String(text, "UTF-16");
                            if (nLanguageID == getDefaultLanguageID())
                            {
                                retryName = style;
                            }
                        }
                        else if (nLanguageID == 0 && nPlatformID == 0)
                        {
                            byte[] text = new byte[nNameLength];
                            int flag = 0;
                            for (int k = 0; k < nNameLength; k++)
                            {
                                byte b = nameTable[nNameOffset++];
                                if ((b & 0xFF) != 0)
                                {
                                    text[flag++] = b;
                                }
                            }
                            
                            byte[] nText = new byte[flag];
                            System.arraycopy(text, 0, nText, 0, flag);
                            
                            String style = new String(nText);
                            
                            if (nLanguageID == getDefaultLanguageID())
                            {
                                retryName = style;
                            }
                        }
                        else
                        {
                            // For any other language, the default language's subfamily becomes
                            // retryName, and other languages leave the last one read in
                            // validateName.
                            byte[] text = new byte[nNameLength];
                            for (int k = 0; k < nNameLength; k++)
                            {
                                text[k] = nameTable[nNameOffset++];
                            }
                            
                            String style = new String(text, "UTF-16BE");
                            
                            if (nLanguageID != getDefaultLanguageID())
                            {
                                validateName = style;
                            }
                            else
                            {
                                retryName = style;
                            }
                        }
                    }
                    
                    ptr = nOffset;
                }
                
                getInfomation = true;
            }
        }
        
        // findFamily replaces whatever family held after the scan with the best nameMap entry; a
        // face without a usable name-ID-1 record yields null here.
        family = findFamily(nameMap);
        
        if (family != null)
        {
            // The style string is taken from retryName, then attryName, then validateName, in that
            // order.
            if (retryName == null)
            {
                if (attryName != null)
                {
                    retryName = attryName;
                }
                else if (validateName != null)
                {
                    retryName = validateName;
                }
            }
            
            // "Oblique" appends " Italic", "Bold" appends " Bold" and "Bold Italic" appends " Bold
            // Italic"; "Regular" or an unknown style adds nothing.
            if (retryName != null)
            {
                if (isItalic(retryName))
                {
                    family += " " + "Italic";
                }
                else if (isBold(retryName))
                {
                    family += " " + "Bold";
                }
                else if (isBoldItalic(retryName))
                {
                    family += " " + "Bold Italic";
                }
            }

            // The code page goes out as a signed decimal string, so 0x80000001 becomes
            // "-2147483647".
            return new String[] {family, String.valueOf(codePageCharset1)};
        }
        else
        {
            return null;
        }

    }
    
    private static void parseFontFiles()
    {
    }

    /**
     * Files are parsed one at a time, and any exception from one file is discarded so the
     * remaining files are still scanned.
     */
    private static void passFontFiles4Linux(String[] allPathFonts, boolean linkFromCloud)
    {
        {
            int length = allPathFonts.length;
            for (int i = 0; i < length; i++)
            {
                try
                {
                    parseSingleTrueType(allPathFonts[i], linkFromCloud);
                }
                catch (IOException e)
                {
                } catch (Exception e)
                {
                	
                }
            }
            
        }
    }

    private static void passFontFiles4Windows(String[] allPathFonts, boolean linkFromCloud)
    {
        int length = allPathFonts.length;
        for (int i = 0; i < length; i++)
        {
            try
            {
                parseSingleTrueType(allPathFonts[i], linkFromCloud);
            }
            catch (IOException e)
            {
            }catch (Exception e)
            {
            }
        }
    }

    /**
     * Loads only into an empty familyCache, so existing entries are never merged or refreshed;
     * failures are ignored.
     */
    public static void readFontCache(String cacheFileName)
    {
        if (familyCache.size() == 0)
        {
            try
            {
                FileInputStream in = new FileInputStream(cacheFileName);
                familyCache.load(in);
                in.close();
            }
            catch (Exception ex)
            {
            }
        }
    }
    
    /**
     * Clearing both caches first drops entries for fonts that have since disappeared;
     * userFontNames is not cleared.
     */
    public static void rebuildFontCache(String target1, String target2)
    {
        familyCache.clear();
        codepage1Cache.clear();
        buildFontCache(target1, target2);
    }
    
    /**
     * Big-endian: bytes 00 01 00 02 give 65538; each byte is masked to stop sign extension, and a
     * first byte of 0x80 or more yields a negative int.
     */
    public static int toInt(byte a, byte b, byte c, byte d)
    {
        return ((a & 0xFF) << 24) + ((b & 0xFF) << 16) + ((c & 0xFF) << 8) + (d & 0xFF);
    }

    /**
     * Big-endian and signed: bytes FF FE give -2, so any value from 0x8000 up comes out negative.
     */
    public static short toShort(byte a, byte b)
    {
        return (short) ((a & 0xFF) << 8 | (b & 0xFF));
    }
    
    /**
     * Writes familyCache alone, with the default language ID as the header comment
     * Properties.store writes.
     */
    public static void writeFontCache(String target)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(target);
            familyCache.store(out, String.valueOf(getDefaultLanguageID()));
            out.flush();
            out.close();
        }
        catch (Exception ex)
        {
        }
    }
    

    /**
     * Parses one file, which may hold a single font or a collection, and records every face that
     * yields a family name in userFontNames, familyCache and codepage1Cache.
     */
    public static void parseSingleTrueType(String filePath, boolean linkFromCloud) throws IOException
    {
        int[] offset = {0};
        RandomAccessFile in = new RandomAccessFile(filePath, "r");
        
        byte[] tempByte = new byte[4];
        byte[] buf = null;
        
        // The first four bytes decide the layout: the "ttcf" tag marks a collection.
        in.read(tempByte, 0, 4);
        
        String result = new String(tempByte);
        boolean ttc = false;
        // a TrueType collection lists the offsets of its fonts in the header
        if (result.equalsIgnoreCase("ttcf"))
        {
            // Skips the collection version so the next int read is the face count.
            in.skipBytes(4);
            int size = in.readInt();
            // A count of 3 needs 12 bytes after the header; the check stops a corrupt or negative
            // count from allocating a huge offset array.
            if (size < 0 || (long) size * 4 > in.length() - in.getFilePointer())
            {
                in.close();
                throw new IOException("Invalid font collection header");
            }
            offset = new int[size];
            for (int i = 0; i < offset.length; i++)
            {
                offset[i] = in.readInt();
            }
            ttc = true;
        }
        else
        {
            // A single font's first kilobyte is buffered so parseFontFile can decode its directory
            // without seeking; its offset array stays {0}.
            in.seek(0);
            buf = new byte[1024];
            in.read(buf, 0, buf.length);
        }
        
        int seek = 1;
        if (ttc)
        {
            seek = offset.length;
        }
        
        for (int m = 0; m < seek; m++)
        {
            // useIO is true exactly for collections, and buf is null in that case.
            String[] info = parseFontFile(in, buf, offset[m], ttc);
            if (info != null)
            {
                // A family already cached keeps its entry in userFontNames while its path and code
                // page are overwritten by this file's values.
                userFontNames.add(info[0]);
                familyCache.put(info[0], filePath);
                codepage1Cache.put(info[0], info[1]);
            }
        }
        
        in.close();
    }
    
    /**
     * Hash key combining a text, an index and a character pair; equals and hashCode both use all
     * four fields, so equal keys hash equally.
     */
    public static class KerningKey implements Serializable
    {
        String text;
        int index;
        char first;
        char second;
        
        public KerningKey(String text, int index, char pre, char next)
        {
            set(text, index, pre, next);
        }
        
        /**
         * Keys are mutable through set, so a key must not be changed while it sits in a hash table
         * such as kerningValueTable, or lookups would use a stale bucket.
         */
        protected void set(String text, int index, char pre, char next)
        {
            this.text = text;
            this.index = index;
            this.first = pre;
            this.second = next;
        }
        
        @Override
        public boolean equals(Object var)
        {
            if (var == this)
            {
                return true;
            }
            if (!(var instanceof KerningKey))
            {
                return false;
            }
            KerningKey other = (KerningKey) var;
            // text is compared with equals, so it must be non-null on the key being compared.
            boolean comp = text.equals(other.text) && index == other.index && first == other.first && second == other.second;
            return comp;
        }
        
        /**
         * For text "a" (hash 97), index 0, first 'T' and second 'A': ((97 ^ 0) * 31 + 84) * 31 +
         * 65 = 95886.
         */
        @Override
        public int hashCode()
        {
            return ((text.hashCode() ^ index) * 31 + first) * 31 + second;
        }
        
    }
    
    /**
     * Orders strings by their GB2312 bytes rather than by their UTF-16 characters.
     */
    public static class GbComparator implements Comparator
    {
        public int compareByGb(String pyo1, String pyo2)
        {
            try
            {
                // ISO-8859-1 maps each byte to the character of the same unsigned value, so
                // compareTo compares the raw GB2312 bytes one by one, a shorter prefix first.
                String modiPyo1 = new String((pyo1).getBytes("GB2312"), "ISO-8859-1");
                String modiPyo2 = new String((pyo2).getBytes("GB2312"), "ISO-8859-1");
                
                return modiPyo1.compareTo(modiPyo2);
            }
            catch (UnsupportedEncodingException e)
            {
                
                // When GB2312 is unavailable, the natural String order is used instead.
                return pyo1.compareTo(pyo2);
            }
        }
        
        @Override
        public int compare(Object arg0, Object arg1)
        {
            String gb1 = (String) arg0;
            String gb2 = (String) arg1;
            
            return compareByGb(gb1, gb2);
        }
    }
    
    /**
     * Orders font names by a value computed from both fonts' code page range 1 and masked to its
     * low 20 bits; getBig5Font sorts with it.
     */
    public static class CodePageComparator implements Comparator
    {
        public int compareByCodePage(String fontName1, String fontName2)
        {
            final int full = 0XFFFFF;
            return full - getCodePage1(fontName1, 0) & getCodePage1(fontName2, 0) & full;
        }
        
        @Override
        public int compare(Object arg0, Object arg1)
        {
            String font1 = (String) arg0;
            String font2 = (String) arg1;
            
            return compareByCodePage(font1, font2);
        }
    }
}
