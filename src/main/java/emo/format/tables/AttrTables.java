/*
 * Shared constant tables: integer code lists, property-name lists, caret tokens, character sets
 * and g values, all created once when the interface is first initialized. The array fields are
 * final references, but any caller can still change their contents, and every class that uses them
 * sees the change.
 */
package emo.format.tables;

import com.android.a.a.g;

public interface AttrTables {
   /**
    * Zero-length arrays that can be returned for empty results without allocating.
    */
   int[] emptyInts = new int[0];
   long[] emptyLongs = new long[0];
   char[] EMPTY_CHARS = new char[0];
   int[] numberFormatCodes = new int[]{
           -306, -305, -304, -303,
           106, 107, 108,
           -302, -301, -300, -299, -298, -297, -296, -295, -294, -293, -292, -290, -289, -288,
           51, 62, -286, -284, -283, 150, -279, 109, 151, -15, -616, 187
   };
   /**
    * Repeats numberFormatCodes but leaves out -289, -616 and 187 and appends fifteen further
    * codes.
    */
   int[] fieldCodes = new int[]{
           -306, -305, -304, -303,
           106, 107, 108,
           -302, -301, -300, -299, -298, -297, -296, -295, -294, -293, -292, -290, -288,
           51, 62, -286, -284, -283, 150, -279, 109, 151, -15,
           -266, -7, 152, -6, -141, -272, -278, -277, 127, 111, 110, -276, -275, -274, -273
   };
   int[] symbolCodes = new int[]{
           -329, -328, -327, -326, -325, -324, -323, -322, -321, -320, -319, -318, -317,
           47, 48, 49, 50, 145, -309, -308,
           153, 154, -54, -10, 151, -15, -312
   };
   /**
    * Same as symbolCodes without -320 and -319, with -53, -52, -314 and -48 appended.
    */
   int[] symbolCodes2 = new int[]{
           -329, -328, -327, -326, -325, -324, -323, -322, -321, -318, -317,
           47, 48, 49, 50, 145, -309, -308,
           153, 154, -54, -10, 151, -15, -312, -53, -52, -314, -48
   };
   /**
    * All five of these codes also appear in symbolCodes.
    */
   int[] alignCodes = new int[]{-329, -327, -326, -325, -320};
   /**
    * 23 names, in alphabetical order.
    */
   String[] documentPropertyNames = new String[]{
           "Author", "Bytes", "Category", "Characters", "CharactersWithSpaces", "Comments",
           "Company", "CreateTime", "KeyWords", "LastPrinted", "LastSavedBy", "LastSavedTime",
           "Lines", "Manager", "NameofApplication", "Pages", "Paragraphs", "RevisionNumber",
           "Subject", "Template", "Title", "TotalEditingTime", "Words"
   };
   /**
    * 15 names, also alphabetical; some match documentPropertyNames only with different spelling or
    * case, such as Keywords and KeyWords.
    */
   String[] summaryPropertyNames = new String[]{
           "Author", "Comments", "CreateDate", "EditTime", "FileName", "FileSize",
           "Keywords", "LastSavedBy", "NumChars", "NumPages", "NumWords", "PrintDate",
           "Subject", "Template", "Title"
   };
   int[] sectionCodes = new int[]{2, 21, 22, 24, 25};
   int[] sectionCodes2 = new int[]{5, 8, 17, 18, 19, 20, 21, 22};
   int[] pageCodes = new int[]{12};
   String[] wordEscapes = new String[]{
           "^p", "^t", "^?", "^#", "^$", "^^", "^%", "^v", "^n",
           "^i", "^+", "^=", "^e", "^d", "^f", "^g", "^o", "^u",
           "^l", "^m", "^s", "^b", "^w"
   };
   g shadowColor = new g(153, 153, 153);
   String[] specialTokens = new String[]{
           "?", "[-]", "<", ">", "[!]", "{,}", "*", "@",
           "^t", "^^", "^n", "^i", "^+", "^=", "^g", "^o", "^u", "^l", "^s"
   };
   String[] controlTokens = new String[]{
           "^p", "^t", "^^", "^%", "^v", "^c", "^n", "^i", "^+", "^=", "^&", "^l", "^m", "^s"
   };
   /**
    * Holds only space and carriage return; tab and line feed are not included.
    */
   char[] whitespaceChars = new char[]{' ', '\r'};
   /**
    * Read once at interface initialization, so ConstantTable.values must already have at least
    * eight rows at that point.
    */
   int maxLevel = emo.autosave.ConstantTable.values[7][0]; // choice: the same ConstantTable whose values[n][0] rows app.doors (CellGrid) reads
   /**
    * A second zero-length array, a different instance from EMPTY_CHARS, so comparing the two by
    * identity gives false.
    */
   char[] emptyChars = new char[0];
   g[] palette = new g[]{
           new g(255, 0, 0), new g(0, 0, 255),
           new g(0, 255, 0), new g(128, 0, 128),
           new g(128, 128, 0), new g(0, 128, 128),
           new g(255, 255, 0), new g(128, 128, 128)
   };
   /**
    * 19 entries: thirteen static values of g, followed by six built from components.
    */
   g[] highlightPalette = new g[]{
           g.j, g.z, g.x, g.h_3,
           g.f, g.t, g.d, g.v,
           g.p, g.n, g.l, g.a,
           g.r, new g(0, 0, 128), new g(0, 128, 128),
           new g(0, 128, 0), new g(128, 0, 128),
           new g(128, 0, 0), new g(128, 128, 0)
   };
}
