package emo.fc.ooxml;

/**
 * Value tables of the Office Open XML formats. Each table lists the values of an attribute in
 * the order of the codes that the readers and writers use for them, so a code is the index of
 * its value.
 */
public interface OoxConstants {

    /** Hex digits of colour values. */
    char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /** Automatic numbering schemes of DrawingML bullets (buAutoNum type). */
    String[] AUTO_NUMBER_TYPES = { "alphaLcParenBoth", "alphaUcParenBoth", "alphaLcParenR",
            "alphaUcParenR", "alphaLcPeriod", "alphaUcPeriod", "arabicParenBoth", "arabicParenR",
            "arabicPeriod", "arabicPlain", "romanLcParenBoth", "romanUcParenBoth", "romanLcParenR",
            "romanUcParenR", "romanLcPeriod", "romanUcPeriod", "circleNumDbPlain",
            "circleNumWdBlackPlain", "circleNumWdWhitePlain", "arabicDbPeriod", "arabicDbPlain",
            "ea1ChsPeriod", "ea1ChsPlain", "ea1ChtPeriod", "ea1ChtPlain", "ea1JpnChsDbPeriod",
            "ea1JpnKorPlain", "ea1JpnKorPeriod", "arabic1Minus", "arabic2Minus", "hebrew2Minus",
            "thaiAlphaPeriod", "thaiAlphaParenR", "thaiAlphaParenBoth", "thaiNumPeriod",
            "thaiNumParenR", "thaiNumParenBoth", "hindiAlphaPeriod", "hindiNumPeriod",
            "hindiNumParenR", "hindiAlpha1Period" };

    /** The numbering schemes that list levels are written with: the same table. */
    String[] indexLevel = AUTO_NUMBER_TYPES;

    /** Compound line kinds (ln cmpd), by compound type code 0 to 4. */
    String[] COMPOUND_TYPES = { "sng", "dbl", "thickThin", "thinThick", "tri" };

    /** Preset dash names for codes 0 to 7, in the order of ShapeParser.getPenDashName and parsePenDash. */
    String[] DASH_PRESETS = { "solid", "sysDot", "sysDash", "dash", "dashDot", "lgDash", "lgDashDot",
            "lgDashDotDot" };

    /**
     * Line end kinds (headEnd/tailEnd type), by the shape's arrow type code 1 to 5 (1 triangle,
     * 2 open, 3 stealth, 4 diamond, 5 oval, as VmlShapeWriter.setArrowType and UofConstants.windowModes).
     */
    String[] ARROW_TYPES = { "triangle", "arrow", "stealth", "diamond", "oval" };

    /**
     * Text directions of a body (bodyPr vert), by text layout code 0 to 4 (the MS-ODRAW
     * txflTextFlow codes, as VmlShapeWriter names them): 0 horizontal, 1 top to bottom East Asian
     * (vertical-ideographic), 2 bottom to top, 3 all text turned 90 (vertical). Code 4 (horizontal
     * East Asian) keeps eaVert, which ShapeWriter marks with normalEastAsianFlow.
     */
    String[] VERT_TYPES = { "horz", "eaVert", "vert270", "vert", "eaVert",
            "wordArtVert", "mongolianVert", "wordArtVertRtl" };

    /** Text wrapping of a body (bodyPr wrap): none, or wrapped at the shape's edge. */
    String[] WRAP_TYPES = { "none", "square" };

    /** Vertical anchors of a body (bodyPr anchor), in name order. */
    String[] ANCHOR_TYPES = { "b", "ctr", "dist", "just", "t" };

    /** Data validation types, by validation type code 0 to 7. */
    String[] VALIDATION_TYPES = { "none", "whole", "decimal", "list", "date", "time",
            "textLength", "custom" };

    /** Data validation error styles, by error style code; the first is the default. */
    String[] ERROR_STYLES = { "stop", "warning", "information" };

    /** Comparison operators of data validations and filters, by operator code 0 to 7. */
    String[] OPERATORS = { "between", "notBetween", "equal", "notEqual", "greaterThan",
            "lessThan", "greaterThanOrEqual", "lessThanOrEqual" };

    /**
     * Diagram point types: points of type code n (1 to 6) have the value at n - 1; a point
     * without a type is a node.
     */
    String[] POINT_TYPES = { "doc", "node", "parTrans", "sibTrans", "pres", "asst" };

    /** Diagram connection types; the first is the default. */
    String[] CXN_TYPES = { "parOf", "presOf", "presParOf", "unknownRelationship" };

    /** Floats that a line break clears, by clear code 0 to 3 (0 clears none). */
    String[] clearValues = { "none", "left", "right", "all" };

    /** The clear values of line breaks that are read: the same table. */
    String[] BREAK_CLEAR_VALUES = clearValues;

    /** Variant types of dates in custom document properties; dates are written as the last. */
    String[] dateTypeNames = { "date", "filetime" };

    /** The date variant types that are read: the same table. */
    String[] DATE_TYPES = dateTypeNames;

    /**
     * Numeric variant types of custom document properties; integers are written as i4 and
     * decimals as r8.
     */
    String[] typeNames = { "i1", "i2", "i4", "i8", "int", "ui1", "ui2", "ui4", "ui8", "uint",
            "r4", "r8", "decimal" };

    /** The numeric variant types that are read: the same table. */
    String[] NUMBER_TYPES = typeNames;

    /** Variant types of text in custom document properties; text is written as the last. */
    String[] defaultTypeNames = { "lpstr", "lpwstr" };

    /** Chapter separators of page numbers; a separator code is its index plus one (hyphen, absent, is 0). */
    String[] chapterSeparators = { "period", "colon", "emDash", "enDash" };

    /**
     * Settings elements of the multiple pages mode, by mode code 1 to 4 (normal pages, code 0,
     * have no element).
     */
    String[] gutterModes = { "", "mirrorMargins", "printTwoOnOne", "bookFoldPrinting",
            "bookFoldRevPrinting" };

    /** The multiple pages modes that styles read: the same table. */
    String[] layoutModes = gutterModes;

    /** The multiple pages modes that the document reader reads: the same table. */
    String[] foldModeNames = gutterModes;

    /** Strikethrough kinds of text runs (rPr strike), by strike code 0 (none) to 2 (double). */
    String[] STRIKE_TYPES = { "noStrike", "sngStrike", "dblStrike" };

    /** Capitals of text runs (rPr cap), by caps code 0 (none), 1 (small) and 2 (all). */
    String[] CAPS_TYPES = { "none", "small", "all" };

    /**
     * Diagram layout algorithms (alg type), in name order; an algorithm code is its index plus
     * one.
     */
    String[] layoutTypes = { "composite", "conn", "cycle", "hierChild", "hierRoot", "lin", "pyra",
            "snake", "sp", "tx" };

    /**
     * DrawingML text warp presets (prstTxWarp) in the order of the WordArt types 1 to 40, which
     * follow the binary format's WordArt shape types 136 to 175 (plain text first; types 19 and 20
     * are the can shapes 174 and 175, 39 and 40 the cascades 154 and 155, as RecordParser,
     * ShapeContext and TextArtShape.applyPresetShape map them; textNoShape has no WordArt type).
     */
    String[] textWarpPresets = { "textPlain", "textStop", "textTriangle", "textTriangleInverted",
            "textChevron", "textChevronInverted", "textRingInside", "textRingOutside", "textArchUp",
            "textArchDown", "textCircle", "textButton", "textArchUpPour", "textArchDownPour",
            "textCirclePour", "textButtonPour", "textCurveUp", "textCurveDown", "textCanUp",
            "textCanDown", "textWave1", "textWave2", "textDoubleWave1", "textWave4",
            "textInflate", "textDeflate", "textInflateBottom", "textDeflateBottom", "textInflateTop",
            "textDeflateTop", "textDeflateInflate", "textDeflateInflateDeflate", "textFadeRight",
            "textFadeLeft", "textFadeUp", "textFadeDown", "textSlantUp", "textSlantDown", "textCascadeUp",
            "textCascadeDown" };

    /**
     * Word field pictures of the date and time fields (datetime1 to datetime13) of a Chinese
     * (PRC, LCID 2052) text, as ComposeBuilder.insertNumberField indexes them: the same pictures,
     * in the same order, as BlockView.applyDateFormat also reads them for that language;
     * entries 8 to 11 are times only.
     */
    String[] lcid2052Labels = { "yyyy-M-d", "yyyy\u5e74M\u6708d\u65e5", "yyyy\u5e74M\u6708d\u65e5aaaa",
            "yyyy/M/d", "yyyy\u5e74M\u6708", "yy.M.d", "yyyy\u5e74M\u6708d\u65e5H\u65f6mm\u5206",
            "yyyy\u5e74M\u6708d\u65e5aaaah\u65f6mm\u5206s\u79d2", "HH:mm", "HH:mm:ss",
            "\u4e0a\u5348/\u4e0b\u5348h\u65f6m\u5206", "\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206ss\u79d2" };

    /**
     * The same for a Chinese (Taiwan, LCID 1028) text, as BlockView.applyDateFormat also reads them;
     * entries 5 to 8 are times only.
     */
    String[] lcid1028Labels = { "yyyy/M/d", "yyyy\u5e74M\u6708d\u65e5", "yyyy\u5e74M\u6708d\u65e5aaaa",
            "[DBNum1]yyyy\u5e74M\u6708d\u65e5", "[DBNum1]yyyy\u5e74M\u6708d\u65e5aaaa", "HH:mm", "HH:mm:ss",
            "\"HH:mm \u4e0a\u5348/\u4e0b\u5348\"", "\"HH:mm:ss \u4e0a\u5348/\u4e0b\u5348\"" };

    /**
     * The same for a Japanese (LCID 1041) text, as BlockView.applyDateFormat also reads them; entries
     * 8 to 12 are times only.
     */
    String[] lcid1041Labels = { "\"[$-411]yyyy/m/d\"", "\"[$-411]yyyy\u5e74m\u6708d\u65e5(aaa)\"",
            "\"[$-411]ggge\u5e74m\u6708d\u65e5\"", "\"[$-411]yyyy\u5e74m\u6708d\u65e5\"", "\"[$-411]yyyy/m/d\"",
            "\"[$-411]ggge\u5e74m\u6708\"", "\"[$-411]gggE\u5e74O\u6708A\u65e5\"",
            "\"[$-411]yy/m/d h\u6642m\u5206\"", "\"[$-411]yy/m/d h\u6642m\u5206s\u79d2\"", "\"HH:mm\"",
            "\"HH:mm:ss\"", "\"[$-411]h\u6642m\u5206\"", "\"[$-411]h\u6642m\u5206s\u79d2\"" };

    /**
     * The same for any other language, the English (United States, LCID 1033) pictures that
     * BlockView.applyDateFormat also reads; entries 9 to 12 are times only.
     */
    String[] defaultLabels = { "M/d/yyyy", "\"dddd, MMMM dd, yyyy\"", "\"d MMMM yyyy\"",
            "\"MMMM d, yyyy\"", "d-MMMM-yy", "\"MMMM yy\"", "MMMM-yy", "\"M/d/yyyy h:mm AM/PM\"",
            "\"M/d/yyyy h:mm:ss AM/PM\"", "HH:mm", "HH:mm:ss", "\"h:mm AM/PM\"", "\"h:mm:ss AM/PM\"" };

    /**
     * Cell fill patterns of SpreadsheetML (patternFill patternType), by the binary sheet format's
     * fill pattern code 0 to 18 (the order ChartParser maps onto the pattern codes).
     */
    String[] patternTypes = { "none", "solid", "mediumGray", "darkGray", "lightGray",
            "darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis",
            "lightHorizontal", "lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis",
            "gray125", "gray0625" };

    /**
     * Preset patterns (pattFill prst) by pattern code 0 to 47, the codes TexturePatterns draws:
     * the 8 by 6 pattern grid read row by row, with the percentages down its first two columns
     * (code 0 pct5, 8 pct10, ..., 1 pct50, ..., 41 pct90; TexturePatterns.mapIndexToCode gives
     * the same places to the percentages, and its tiles the same kinds to the other codes).
     */
    String[] PATTERN_PRESETS = {
            "pct5", "pct50", "ltDnDiag", "ltVert", "dashDnDiag", "zigZag", "divot", "smGrid",
            "pct10", "pct60", "ltUpDiag", "ltHorz", "dashUpDiag", "wave", "dotGrid", "lgGrid",
            "pct20", "pct70", "dkDnDiag", "narVert", "dashHorz", "diagBrick", "dotDmnd", "smCheck",
            "pct25", "pct75", "dkUpDiag", "narHorz", "dashVert", "horzBrick", "shingle", "lgCheck",
            "pct30", "pct80", "wdDnDiag", "dkVert", "smConfetti", "weave", "trellis", "openDmnd",
            "pct40", "pct90", "wdUpDiag", "dkHorz", "lgConfetti", "plaid", "sphere", "solidDmnd" };

    /**
     * DrawingML preset geometries (prstGeom prst) of the binary format's shape types 0 to 23, at
     * the type's index (ShapeWriter.writeGeometry); null where the type has no preset of its own
     * (0 not primitive, 14 thick arrow, 17 balloon, 18 seal), which is written as a rectangle.
     */
    String[] PRESET_SHAPES = { null, "rect", "roundRect", "ellipse", "diamond", "triangle",
            "rtTriangle", "parallelogram", "trapezoid", "hexagon", "octagon", "plus", "star5",
            "rightArrow", null, "homePlate", "cube", null, null, "arc", "line", "plaque", "can",
            "donut" };

    /**
     * DrawingML preset geometries of the binary format's shape types 32 (connectors) to 135 (the
     * last flowchart shape), at the type minus 32; null where the type has no preset (75 picture
     * frame, 100 notched circular arrow).
     */
    String[] PRESET_SHAPES_32 = { "straightConnector1", "bentConnector2", "bentConnector3",
            "bentConnector4", "bentConnector5", "curvedConnector2", "curvedConnector3",
            "curvedConnector4", "curvedConnector5", "callout1", "callout2", "callout3",
            "accentCallout1", "accentCallout2", "accentCallout3", "borderCallout1", "borderCallout2",
            "borderCallout3", "accentBorderCallout1", "accentBorderCallout2", "accentBorderCallout3",
            "ribbon", "ribbon2", "chevron", "pentagon", "noSmoking", "star8", "star16", "star32",
            "wedgeRectCallout", "wedgeRoundRectCallout", "wedgeEllipseCallout", "wave",
            "foldedCorner", "leftArrow", "downArrow", "upArrow", "leftRightArrow", "upDownArrow",
            "irregularSeal1", "irregularSeal2", "lightningBolt", "heart", null, "quadArrow",
            "leftArrowCallout", "rightArrowCallout", "upArrowCallout", "downArrowCallout",
            "leftRightArrowCallout", "upDownArrowCallout", "quadArrowCallout", "bevel", "leftBracket",
            "rightBracket", "leftBrace", "rightBrace", "leftUpArrow", "bentUpArrow", "bentArrow",
            "star24", "stripedRightArrow", "notchedRightArrow", "blockArc", "smileyFace",
            "verticalScroll", "horizontalScroll", "circularArrow", null, "uturnArrow",
            "curvedRightArrow", "curvedLeftArrow", "curvedUpArrow", "curvedDownArrow", "cloudCallout",
            "ellipseRibbon", "ellipseRibbon2", "flowChartProcess", "flowChartDecision",
            "flowChartInputOutput", "flowChartPredefinedProcess", "flowChartInternalStorage",
            "flowChartDocument", "flowChartMultidocument", "flowChartTerminator",
            "flowChartPreparation", "flowChartManualInput", "flowChartManualOperation",
            "flowChartConnector", "flowChartPunchedCard", "flowChartPunchedTape",
            "flowChartSummingJunction", "flowChartOr", "flowChartCollate", "flowChartSort",
            "flowChartExtract", "flowChartMerge", "flowChartOfflineStorage", "flowChartOnlineStorage",
            "flowChartMagneticTape", "flowChartMagneticDisk", "flowChartMagneticDrum",
            "flowChartDisplay", "flowChartDelay" };

    /**
     * DrawingML preset geometries of the binary format's shape types 176 to 188, at the type
     * minus 176 (the 90 degree callouts are the one-segment callouts).
     */
    String[] PRESET_SHAPES_176 = { "flowChartAlternateProcess", "flowChartOffpageConnector",
            "callout1", "accentCallout1", "borderCallout1", "accentBorderCallout1",
            "leftRightUpArrow", "sun", "moon", "bracketPair", "bracePair", "star4", "doubleWave" };

    /**
     * DrawingML preset geometries (ECMA-376 Part 1, 20.1.10.56 ST_ShapeType) of the shape types
     * 700 to 728, at the type minus 700: the math shapes (PopupConstantsObj.FORMULA_SHAPE) and
     * the 2007 shapes (PopupConstantsObj.NEW_SHAPES, from 706). 729 (swooshArrow) is tested by
     * its callers after this table. The adjust steps agree: ShapeWriter.writeAvList names the
     * single adjust of 700-702 and 712 "adj1" (mathPlus, mathMinus, mathMultiply, frame), skips
     * 706-708 (heptagon, decagon, dodecagon have none) and adds hf 115470 for 724 (star6).
     */
    String[] PRESET_SHAPES_700 = { "mathPlus", "mathMinus", "mathMultiply", "mathDivide",
            "mathEqual", "mathNotEqual", "heptagon", "decagon", "dodecagon", "pie", "chord",
            "teardrop", "frame", "halfFrame", "corner", "diagStripe", "snip1Rect", "snip2SameRect",
            "snip2DiagRect", "snipRoundRect", "round1Rect", "round2SameRect", "round2DiagRect",
            "trapezoid", "star6", "star7", "star10", "star12", "cloud" };

    /**
     * Slide transition elements (p:transition children), in the order the presentation importer
     * tests them: fade, cut and dissolve first, random last.
     */
    String[] TRANSITION_NAMES = { "fade", "cut", "dissolve", "wipe", "wedge", "pull", "zoom", "wheel",
            "split", "strips", "circle", "diamond", "plus", "newsflash", "push", "cover", "blinds",
            "checker", "comb", "randomBar", "random" };

    /**
     * Transition directions (dir): down, left, right, up, the four diagonals, and "in" for zoom
     * and split.
     */
    String[] TRANSITION_DIRECTIONS = { "d", "l", "r", "u", "ld", "lu", "rd", "ru", "in" };

    /**
     * Named text colors (ST_HighlightColor), in lower case as the lookups compare them; each has
     * its six-digit RGB in colorValues at the same index.
     */
    String[] colorNames = { "black", "blue", "cyan", "green", "magenta", "red", "yellow", "white",
            "darkblue", "darkcyan", "darkgreen", "darkmagenta", "darkred", "darkyellow", "darkgray",
            "lightgray" };

    /** RGB of the named colors in colorNames. */
    String[] colorValues = { "000000", "0000FF", "00FFFF", "00FF00", "FF00FF", "FF0000", "FFFF00",
            "FFFFFF", "000080", "008080", "008000", "800080", "800000", "808000", "808080", "C0C0C0" };

    /**
     * Underline kinds in the order of the underline type codes (0 none, 1 words only, 2 single,
     * 3 double, 4 heavy ... 17 double wave): DrawingML ST_TextUnderlineType names (a:rPr u).
     */
    String[] TEXT_UNDERLINE_TYPES = { "none", "words", "sng", "dbl", "heavy", "dotted", "dottedHeavy",
            "dash", "dashHeavy", "dashLong", "dashLongHeavy", "dotDash", "dotDashHeavy", "dotDotDash",
            "dotDotDashHeavy", "wavy", "wavyHeavy", "wavyDbl" };

    /** The same underline codes as WordprocessingML ST_Underline names (w:u val). */
    String[] underlineTypes = { "none", "words", "single", "double", "thick", "dotted", "dottedHeavy",
            "dash", "dashedHeavy", "dashLong", "dashLongHeavy", "dotDash", "dashDotHeavy", "dotDotDash",
            "dashDotDotHeavy", "wave", "wavyHeavy", "wavyDouble" };

    /**
     * WordprocessingML border styles (ST_Border) in the order of the border line type codes
     * (0 single ... 23 inset), the order of the first commit's Word XML table
     * Constants2.borderStyleNames and RTF table RtfConstants.borderStyles; "none" and "nil" are
     * tested by the readers before the lookup.
     */
    String[] borderStyles = { "single", "dotted", "dashSmallGap", "dashed", "dotDash", "dotDotDash",
            "double", "triple", "thinThickSmallGap", "thickThinSmallGap", "thinThickThinSmallGap",
            "thinThickMediumGap", "thickThinMediumGap", "thinThickThinMediumGap", "thinThickLargeGap",
            "thickThinLargeGap", "thinThickThinLargeGap", "wave", "doubleWave", "dashDotStroked",
            "threeDEmboss", "threeDEngrave", "outset", "inset" };

    /**
     * The art page borders (ST_Border), whose line type code is 64 plus the index, in the order
     * of the first commit's clip art border table PresetTables.clipartNames.
     */
    String[] borderStylesExtra = {
            "apples", "mapleMuffins", "cakeSlice", "candyCorn", "iceCreamCones", "champagneBottle",
            "partyGlass", "christmasTree", "trees", "palmsColor", "balloons3Colors",
            "balloonsHotAir", "partyFavor", "confettiStreamers", "hearts", "heartBalloon",
            "stars3d", "starsShadowed", "stars", "sun", "earth2", "earth1", "peopleHats",
            "sombrero", "pencils", "packages", "clocks", "firecrackers", "rings", "mapPins",
            "confetti", "creaturesButterfly", "creaturesLadyBug", "creaturesFish", "birdsFlight",
            "scaredCat", "bats", "flowersRoses", "flowersRedRose", "poinsettias", "holly",
            "flowersTiny", "flowersPansy", "flowersModern2", "flowersModern1", "whiteFlowers",
            "vine", "flowersDaisies", "flowersBlockPrint", "decoArchColor", "fans", "film",
            "lightning1", "compass", "doubleD", "classicalWave", "shadowedSquares",
            "twistedLines1", "waveline", "quadrants", "checkedBarColor", "swirligig",
            "pushPinNote1", "pushPinNote2", "pumpkin1", "eggsBlack", "cup", "heartGray",
            "gingerbreadMan", "babyPacifier", "babyRattle", "cabins", "houseFunky", "starsBlack",
            "snowflakes", "snowflakeFancy", "skyrocket", "seattle", "musicNotes", "palmsBlack",
            "mapleLeaf", "paperClips", "shorebirdTracks", "people", "peopleWaving",
            "eclipsingSquares2", "hypnotic", "diamondsGray", "decoArch", "decoBlocks",
            "circlesLines", "papyrus", "woodwork", "weavingBraid", "weavingRibbon",
            "weavingAngles", "archedScallops", "safari", "celticKnotwork", "crazyMaze",
            "eclipsingSquares1", "birds", "flowersTeacup", "northwest", "southwest", "tribal6",
            "tribal4", "tribal3", "tribal2", "tribal5", "xIllusions", "zanyTriangles", "pyramids",
            "pyramidsAbove", "confettiGrays", "confettiOutline", "confettiWhite", "mosaic",
            "lightning2", "heebieJeebies", "lightBulb", "gradient", "triangleParty",
            "twistedLines2", "moons", "ovals", "doubleDiamonds", "chainLink", "triangles",
            "tribal1", "marqueeToothed", "sharksTeeth", "sawtooth", "sawtoothGray", "postageStamp",
            "weavingStrips", "zigZag", "crossStitch", "gems", "circlesRectangles",
            "cornerTriangles", "creaturesInsects", "zigZagStitch", "checkered", "checkedBarBlack",
            "marquee", "basicWhiteDots", "basicWideMidline", "basicWideOutline", "basicWideInline",
            "basicThinLines", "basicWhiteDashes", "basicWhiteSquares", "basicBlackSquares",
            "basicBlackDashes", "basicBlackDots", "starsTop", "certificateBanner", "handmade1",
            "handmade2", "tornPaper", "tornPaperBlack", "couponCutoutDashes", "couponCutoutDots" };

    /**
     * WordprocessingML number formats (ST_NumberFormat) by number format code, the order of the
     * first commit's Word XML table Constants2.numberFormatNames (code 40 has no name).
     */
    String[] numberFormats = { "decimal", "upperRoman", "lowerRoman", "upperLetter", "lowerLetter",
            "ordinal", "cardinalText", "ordinalText", "hex", "chicago", "ideographDigital",
            "japaneseCounting", "aiueo", "iroha", "decimalFullWidth", "decimalHalfWidth",
            "japaneseLegal", "japaneseDigitalTenThousand", "decimalEnclosedCircle",
            "decimalFullWidth2", "aiueoFullWidth", "irohaFullWidth", "decimalZero", "bullet", "ganada",
            "chosung", "decimalEnclosedFullstop", "decimalEnclosedParen",
            "decimalEnclosedCircleChinese", "ideographEnclosedCircle", "ideographTraditional",
            "ideographZodiac", "ideographZodiacTraditional", "taiwaneseCounting",
            "ideographLegalTraditional", "taiwaneseCountingThousand", "taiwaneseDigital",
            "chineseCounting", "chineseLegalSimplified", "chineseCountingThousand", "", "koreanDigital",
            "koreanCounting", "koreanLegal", "koreanDigital2", "hebrew1", "arabicAlpha", "hebrew2",
            "arabicAbjad", "hindiVowels", "hindiConsonants", "hindiNumbers", "hindiCounting",
            "thaiLetters", "thaiNumbers", "thaiCounting", "vietnameseCounting", "numberInDash",
            "russianLower", "russianUpper" };

    /**
     * Page number formats by index of their field switch in DocFormatConstants.fieldSwitches
     * (Arabic, ROMAN, roman, ALPHABETIC, alphabetic, DBCHAR, ZODIAC1, ZODIAC2, CHINESENUM2,
     * CHINESENUM3, ArabicDash, DBNUM2, DBNUM3, GB3), the order of the first commit's
     * Constants2.numberFormatSubsetNames.
     */
    String[] pageNumberFormats = { "decimal", "upperRoman", "lowerRoman", "upperLetter",
            "lowerLetter", "decimalFullWidth", "ideographTraditional", "ideographZodiac",
            "chineseLegalSimplified", "chineseCountingThousand", "numberInDash", "japaneseCounting",
            "japaneseLegal", "decimalEnclosedFullstop" };

    /**
     * Shading patterns (w:shd val, ST_Shd) for the pattern codes 0 to 24: clear, solid and the
     * percent fills. The codes are the ones WmlPropertyReader.getShadingPattern reads back
     * (pctN gives (N + 4) / 5 + (N + 35) / 25); ColorUtil.patternName writes the rest by name.
     */
    String[] italicOn = { "clear", "solid", "pct5", "pct10", "pct12", "pct15", "pct20", "pct25",
            "pct30", "pct35", "pct37", "pct40", "pct45", "pct50", "pct55", "pct60", "pct62", "pct65",
            "pct70", "pct75", "pct80", "pct85", "pct87", "pct90", "pct95" };

    /**
     * Last views of a presentation (viewPr lastView, ST_ViewType) in the order of the view codes
     * 3, 5, 7, 8 and 9 that PptImporter.parseViewProps gives them: slide sorter, slide master,
     * handout, notes master and notes, the codes the HTML slide reader (ColorRegistry) sets for
     * the same views; the other views are the normal view, code 0.
     */
    String[] VIEW_NAMES = { "sldSorterView", "sldMasterView", "handoutView", "notesMasterView",
            "notesView" };

    /**
     * Text formats of a regular text box form field (w:textInput/w:format, ECMA-376 Part 1; the
     * FFData xstzTextFormat of the binary format), in the order of the case codes of
     * DocFormatConstants.sentenceCaseNames (upper, lower, first capital, title case). The half and
     * full width codes that follow there have no value in the standard and are not written.
     */
    String[] TEXT_FORMATS = { "Uppercase", "Lowercase", "First capital", "Title case" };
}
