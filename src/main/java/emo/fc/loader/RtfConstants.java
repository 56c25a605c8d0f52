/*
 * Declares the lookup tables used when reading RTF: control words, table style names, field names,
 * pattern names and image file extensions, all as interface fields, which Java makes implicitly
 * public, static and final. Most tables are plain keyword lists whose only structure is their
 * order. Several come in parallel pairs where one index names the same thing in two spellings,
 * such as the ch-prefixed and bare pattern tables and the document-level and section-level
 * footnote words. The first two pattern tables hold fifty entries each, forty-eight names in rows
 * of eight followed by "0" and "10000". The last two also hold fifty each, many of them empty
 * strings, and entry i of one is entry i of the other with "ch" added. Only the cell vertical
 * alignment, row padding, cell padding and row alignment tables store their words with a leading
 * backslash; every other table stores them without one, so the two groups do not hold words in the
 * same form.
 */
package emo.fc.loader;

/**
 * RTF读取的文本常量。除了关键字，还有一些支持的字符列表等。
 */
public interface RtfConstants
{
   /**
    * 支持的表格样式名称列表
    */
   String[] tableStyleNames = {
      "Table Theme",
      "Table Colorful 1",
      "Table Colorful 2",
      "Table Colorful 3",
      "Table Elegant",
      "Table Classic 1",
      "Table Classic 2",
      "Table Classic 3",
      "Table Classic 4",
      "Table Simple 1",
      "Table Simple 2",
      "Table Simple 3",
      "Table List 1",
      "Table List 2",
      "Table List 3",
      "Table List 4",
      "Table List 5",
      "Table List 6",
      "Table List 7",
      "Table Contemporary",
      "Normal Table",
      "Table Columns 1",
      "Table Columns 2",
      "Table Columns 3",
      "Table Grid 1",
      "Table Grid 2",
      "Table Grid 3",
      "Table Grid 4",
      "Table Grid 5",
      "Table Grid 6",
      "Table Grid 7",
      "Table Grid 8",
      "Table Professional"
   };
   
   /**
    * 支持的段落对齐键字列表
    */
   String[] paragraphAlignments = {"ql", "qc", "qr", "qj", "qd"};
   
   /**
    * 支持的字体对齐方式关键字列表
    */
   String[] fontAlignments = {"fahang", "facenter", "faroman", "favar", "faauto"};
  
   /**
    * 支持的下划线键字列表
    */
   String[] underlineStyles = {
      "ulnone", "ulw", "ul", "uldb", "ulth",
      "uld", "ulthd", "uldash", "ulthdash", "ulldash",
      "ulthldash", "uldashd", "ulthdashd", "uldashdd",
      "ulthdashdd", "ulwave", "ulhwave", "ululdbwave"
   };
   
   /**
    * 支持的脚注位置列表
    */
   String[] footnotePositions = {"ftnbj", "ftntj"};
   /**
    * These are the section-level forms of the footnote position words, index for index with
    * footnotePositions: sftnbj pairs with ftnbj at index 0, and sftntj pairs with ftntj at index
    * 1.
    */
   String[] sectionFootnotePositions = {"sftnbj", "sftntj"};
  
   /**
    * Endnote placement keywords.
    */
   String[] endnoteKinds = {"aendnotes", "aenddoc"};
  
   /**
    *  String[] of "ftnrstcont", "ftnrestart", or "ftnrstpg"
    *
    * "ftnrstcont" -- Footnote numbering continuous; no restart;
    * "ftnrestart" -- Footnote numbering restarts (to 1) at beginning of
    * section; or
    * "ftnrstpg"   -- Footnote number restarts at each page.
    */
   String[] footnoteRestartTypes = {"ftnrstcont", "ftnrestart", "ftnrstpg"};
   /**
    * This is the section-level counterpart of footnoteRestartTypes, with each word carrying an
    * added "s" and kept in the same order. Index 0 is continuous numbering, index 1 restarts at
    * each section and index 2 restarts at each page.
    */
   String[] sectionFootnoteRestarts = {"sftnrstcont", "sftnrestart", "sftnrstpg"};
   /**
    * In RTF the aftn words apply to endnote numbering. This table has only the continuous and
    * restart-per-section forms, so it has two entries where footnoteRestartTypes has three, and
    * there is no page-restart word at index 2.
    */
   String[] autoFootnoteRestarts = {"aftnrstcont", "aftnrestart"};
   /**
    * This is the section-level form of autoFootnoteRestarts, in the same order: index 0 is
    * continuous and index 1 restarts at each section.
    */
   String[] sectionAutoFootnoteRestarts = {"saftnrstcont", "saftnrestart"};

   /**
    * Section break types
    *
    * "sbkpage"   -- "New Page" Section Break
    * "sbknone"   -- "Continuous" Section Break
    * "sbkeven"   -- "Even Page" Section Break
    * "sbkodd"    -- "Odd Page" Section Break
    * "sbkcol"    -- "New Column" Section Break
    */
   String[] sectionBreakTypes = {"sbkpage", "sbknone", "sbkeven", "sbkodd", "sbkcol"};
   
   /**
    *  String[] of "lineppage", "linerestart", or "linecont"
    * 
    * "lineppage"  -- Restart line numbering on each page.
    * "linerestart" -- Restart line numbering for each section.
    * "linecont"   -- Continuous line numbering (default).
    */
   String[] lineNumberRestarts = {"lineppage", "linerestart", "linecont"};
  
   /**
    * In RTF these four words set how a section lays out its document grid, meaning lines per page
    * and characters per line. The first word is the default state, and the others specify lines
    * only, both lines and characters, or a grid kind chosen by a numeric parameter.
    */
   String[] sectionColumnLayouts =
   {
      "sectdefaultcl",
      "sectspecifyl",
      "sectspecifycl",
      "sectspecifygenN"
   };
   
   /**
    * Book fold printing
    */
   String[] bookFoldModes = {"", "margmirror", "twoonone", "bookfold", "bookfoldrev"};

   /**
    * 页码与章节号之间的分隔符关键字
    */
   String[] pageNumberAlignments =
   {
      "pgnhnsh", "pgnhnsp", "pgnhnsc", "pgnhnsm", "pgnhnsn"
   };
   
   /**
    * 水平框架参考
    */
   String[] horizontalFrameRefs = {"phmrg", "phpg"};
   
   /**
    * 水平位置
    */
   String[] horizontalPositions = {"posxr", "posxc", "posxi", "posxo"};
   /**
    * Vertical frame references
    */
   String[] verticalFrameRefs = {"pvmrg", "pvpg", "pvpara"};
   
   /**
    * 垂直位置
    */
   String[] verticalPositions = {"posyt", "posyb", "posyc", "posyin", "posyout"};
   
   /**
    * 框架text方位。
    */
   String[] frameTextDirections =
   {
      "frmtxtbrlv", "frmtxbtlr", "frmtxtbrl", "frmtxlrtbv"
   };
   
   /**
    * 单元格垂直对齐
    */
   String[] cellVerticalAlignments =
   {
      "\\clvertalt", "\\clvertalc", "\\clvertalb"
   };
   
   /**
    * 表格行填充
    */
   String[] tableRowPaddings = {"\\trpaddt", "\\trpaddl", "\\trpaddb", "\\trpaddr"};
   
   /**
    * 表格行填充格式
    */
   String[] tableRowPaddingFormats =
   {
      "\\trpaddft", "\\trpaddfl", "\\trpaddfb", "\\trpaddfr"
   };
   
   /**
    * 表格行的单元格填充
    */
   String[] cellPaddings =
   {
      "\\clpadt", "\\clpadl", "\\clpadb", "\\clpadr"
   };
   
   /**
    * 单元格填充格式
    */
   String[] cellPaddingFormats =
   {
      "\\clpadft", "\\clpadfl", "\\clpadfb", "\\clpadfr"
   };
   
   /**
    * Table row alignment key words
    */
   String[] tableRowAlignments = {"\\trql", "\\trqc", "\\trqr"};
   
   /**
    * 边框线型风格
    */
   String[] borderStyles =
   {
      "brdrs",
      "brdrdot",
      "brdrdashsm",
      "brdrdash",
      "brdrdashd",
      "brdrdashdd",
      "brdrdb",
      "brdrtriple", 
      
      "brdrtnthsg",
      "brdrthtnsg",
      "brdrtnthtnsg",
      "brdrtnthmg",
      "brdrthtnmg",
      "brdrtnthtnmg",
       
      "brdrtnthlg",
      "brdrthtnlg",
      "brdrtnthtnlg",
      
      "brdrwavy", "brdrwavydb", "brdrdashdotstr", "brdremboss", "brdrengrave", "brdroutset", "brdrinset"
   };

   /**
    * 阴影
    */
   String[] shadingKeywords =
   {
      "chshdng", "chcfpat", "chcbpat"
   };
   /**
    * This table runs parallel to shadingKeywords, index by index. chshdng pairs with shading,
    * chcfpat with cfpat and chcbpat with cbpat, so a position found in one table names the
    * matching entry in the other.
    */
   String[] shadingAttributes = {"shading", "cfpat", "cbpat"};

   //  SUPPORTED COLOR PATTERNS
   
   /**
    * 图案名称（带ch前缀）
    */
   String[] patternNameKeys = {
      "500",   "5000", "chbgfdiag", "chbgvert",  "chDashedDownwardDiagonal",  
      "chZigZag",               "chHoneycomb",        "chbgcross",
      
      "1000",  "6000", "chbgbdiag", "chbghoriz", "chDashedUpwardDiagonal",    
      "chWave",  "chDottedGrid",                      "chLargeGrid",
      
      "2000",  "7000", "chbgdkfdiag", "chNarrowVertical", "chDashedHorizontal",
      "chDiagonalUpBrick", "chDottedDiamond",        "chbgdkcross",
      
      "2500",  "7500", "chbgdkbdiag", "chNarrowHorizontal", "chDashedVertical" ,
      "chHorizontalBrick", "chHollowOut",                "chLargeCheckerBoard",
      
      "3000",  "8000", "chWideDownwardDiagonal", "chbgdkvert", "chSmallConfetti",
      "chDiagonalDownBrick",  "chbgdkdcross", "chOutlinedDiamond",
      
      "4000",  "9000", "chWideUpwardDiagonal", "chbgdkhoriz", "chLargeConfetti",
      "chPlaid", "chSphere", "chSolidDiamond",
      
      "0", "10000"
   };
  
   // Pattern names without the ch prefix
   String[] patternNames = {
      "500",  "5000",  "bgfdiag",         "bgvert",  "DashedDownwardDiagonal",
      "ZigZag",           "Honeycomb",           "bgcross",
      
      "1000",  "6000",  "bgbdiag",         "bghoriz",         "DashedUpwardDiagonal",
      "Wave",             "DottedGrid",          "LargeGrid",
      
      "2000",  "7000",  "bgdkfdiag",       "NarrowVertical",  "DashedHorizontal",
      "DiagonalUpBrick",  "DottedDiamond",       "bgdkcross",
      
      "2500",  "7500",  "bgdkbdiag",       "NarrowHorizontal" , "DashedVertical",
      "HorizontalBrick",  "HollowOut",           "LargeCheckerBoard",
      
      "3000",  "8000",  "WideDownwardDiagonal", "bgdkvert",  "SmallConfetti",
      "DiagonalDownBrick","bgdkdcross", "OutlinedDiamond",
      
      "4000",  "9000",  "WideUpwardDiagonal", "bgdkhoriz", "LargeConfetti",
      "Plaid",            "Sphere",              "SolidDiamond",
      
      "0",  "10000"
    };
  
   // Pattern keys with the ch prefix
   String[] chinesePatternKeys = {
      "",           "",           "",            "",           "chbgfdiag",
      "chbgdcross", "chbgdcross", "",            "",           "",
      
      "",           "",           "chbgbdiag",   "chbghoriz",  "chbgcross",
      "chbgcross",  "",           "",            "",           "chbgdkvert",
      
      "chbghoriz",  "chbgbdiag",  "chbgdcross",  "",           "",     
      "",           "",           "chbgdkhoriz", "chbgvert",   "chbghoriz",
      
      "chbgdkcross","chbgdkdcross","",            "",           "chbgdkfdiag",
      "",           "chbgdcross", "chbgdcross",  "",           "chbgdcross",
      
      "",           "",           "chbgdkbdiag", "",           "chbgdkdcross",
      "chbgcross", "chbgdkdcross", "chbgcross",  "",           ""
   };
   
   // Pattern keys without the ch prefix
   String[] patternKeys = {
      "",     "",     "",     "",     "bgfdiag",
      "bgdcross", "bgdcross", "", "",     "",
      
      "",     "",     "bgbdiag", "bghoriz",  "bgcross",
      "bgcross",  "",         "", "",     "bgdkvert",
      
      "bghoriz",  "bgbdiag", "bgdcross",  "", "",
      "",     "",     "bgdkhoriz", "bgvert",   "bghoriz",
      
      "bgdkcross","bgdkdcross", "", "",             "bgdkfdiag",
      "",     "bgdcross",   "bgdcross","",   "bgdcross",
      
      "",     "",         "bgdkbdiag","", "bgdkdcross",
      "bgcross", "bgdkdcross", "bgcross", "", ""
   };

   
   /**
    * 段落边框识别符：左、上、右、下、段间。
    */
   String[] paragraphBorderSides =
   {
      "brdrl", "brdrt", "brdrr", "brdrb", "brdrbtw"
   };
   
   /**
    * 页面边框识别符：左、上、右、下。
    */
   
   String[] pageBorderSides =
   {
      "pgbrdrl", "pgbrdrt", "pgbrdrr", "pgbrdrb"
   };
   
   /**
    * 与文档信息相关的域的名字，以下这些字符串都是域名。
    */
   String[] documentInfoFields =
   {
      "AUTHOR",
      "FILENAME",
      "FILENAME \\p",
      "FILESIZE",
      "NUMCHARS",
      "NUMPAGES",
      "NUMWORDS",
      "TITLE",
      ""
   };
   
   /**
    * 用户全名的域名
    */
   String[] userNameField = {"USERNAME"};
   
   /**
    * 日期域名
    */
   String[] dateFields =
   {
      "CREATEDATE",
      "DATE",
      "EDITTIME",
      "PRINTDATE",
      "SAVEDATE",
      "TIME"
   };
   
   /**
    * 页眉页脚的关键字
    */
   String[] headerFooterKeywords =
   {
      "headerr", "headerl", "header", "headerf",
      "footerr", "footerl", "footer", "footerf",
   };
   
   /**
    * 制表符的前导符
    */
   String[] tabLeaderTypes = {"", "tldot", "tlhyph", "tlul", "tlmdot"};
   /**
    * 制表符对齐方式
    */
   String[] tabAlignments = {"", "tqc", "tqr", "tqdec"};
  
   /**
    * Hex digits.
    */
   char[] hexDigits =
   {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'a', 'b', 'c', 'd', 'e', 'f'
   };

   /**
    * These are the lowercase extensions for JPEG, PNG and the Windows metafile formats. wmz and
    * emz are the compressed forms of wmf and emf, which makes six entries in all.
    */
   String[] imageExtensions = {"jpg", "png", "wmf", "emf", "wmz", "emz"};
}
