/*
 * Groups fixed lookup tables as interface constants, each implicitly public static final, so an
 * implementing class can read them by simple name. Most tables turn a small integer code into a
 * keyword through the array index, and several number their entries in trailing comments.
 * colorNames and colorHexValues are parallel arrays that are read together at the same index.
 * Entries left as empty strings hold the places of unused codes, so later codes keep their
 * positions; for example, index 13 of placeholderTypes still gives title.
 */
package emo.fc.html;

public interface PresetTables {

    /**
     * Eight entries at indices 0 to 7, so schemeBackground is code 0, schemeHyperlink is 6 and
     * schemeFollowed is 7.
     */
    String[] schemeColorNames = {"schemeBackground", "schemeText", "schemeShadow", "schemeTitle", "schemeFill", "schemeAccent", "schemeHyperlink", "schemeFollowed"};

    /**
     * Eight view keywords at indices 0 to 7; for example, code 3 gives slideSorter and code 7
     * gives handout.
     */
    String[] viewTypeNames = {"slideView", "outline", "notes", "slideSorter", "slideMaster", "titleMaster", "notesMaster", "handout"};

    /**
     * Thirteen direction keywords at indices 0 to 12. The eight compass forms come first, then
     * horizontal at 8, vertical at 9, in at 10, out at 11 and toBlack at 12.
     */
    String[] transitionDirections = {"left", "up", "right", "down", "leftUp", "rightUp", "leftDown", "rightDown", "horizontal", "vertical", "in", "out", "toBlack"};

    /**
     * Six suffixes: .t at index 0, a plain .b at 1, and the numbered .b1 to .b4 at 2 to 5, so
     * index 2 gives .b1 rather than .b2.
     */
    String[] borderSuffixes = {".t", ".b", ".b1", ".b2", ".b3", ".b4"};

    /**
     * Five suffixes: a plain .n at index 0, then .n1 to .n4 at 1 to 4. hBorderSuffixes,
     * qBorderSuffixes and oSuffixes below follow the same five-entry pattern.
     */
    String[] nSuffixes = {".n", ".n1", ".n2", ".n3", ".n4"};

    /**
     * Same six-entry layout as borderSuffixes with c added after the dot: .ct at 0, .cb at 1, and
     * .cb1 to .cb4 at 2 to 5.
     */
    String[] cellBorderSuffixes = {".ct", ".cb", ".cb1", ".cb2", ".cb3", ".cb4"};

    String[] hBorderSuffixes = {".hb", ".hb1", ".hb2", ".hb3", ".hb4"};

    String[] qBorderSuffixes = {".qb", ".qb1", ".qb2", ".qb3", ".qb4"};

    String[] oSuffixes = {".o", ".o1", ".o2", ".o3", ".o4"};

    /**
     * Twenty-three effect keywords in which the code is the index, so 6 gives dissolve and 22
     * gives random. Several names also appear in advanceTransitions at different indices; for
     * example, blinds is 0 here but 2 there.
     */
    String[] transitionEffects = {
            "blinds",        //0
            "zoom",          //1
            "checker",       //2
            "comb",          //3
            "cover",         //4
            "cut",           //5
            "dissolve",      //6
            "alphafade",    //7
            "fade",         //8
            "newsflash",     //9
            "push",          //10
            "randomBar",        //11
            "circle",     //12
            "diamond",    //13
            "plus",       //14
            "splitIn",       //15
            "splitOut",      //16
            "strips",        //17
            "pull",       //18
            "wedge",        //19
            "wheel",       //20
            "wipe",        //21
            "random"     //22
    };

    /**
     * Parallel to colorHexValues. Both hold 98 entries, and the name at index i takes its colour
     * from index i of that array: 0 aqua is #00FFFF, 2 auto is #000000, the same as 3 black, and 4
     * blue is #0000FF. Adding or removing a name without making the same change there shifts every
     * later pair. darkred appears twice, at 15 and at 21, so that name does not single out one
     * index.
     */
    String[] colorNames = {
            "aqua", "aquamarine", "auto", "black", "blue",
            "blue-gray", "blueviolet", "brown", "brightgreen", "cadetblue",
            "cornflowerblue", "chartreuse", "dodgerblue", "darkblue", "darkcyan",
            "darkred", "darkgray", "darkgreen", "darkmagenta", "darkseagreen",
            "darkolivegreen", "darkred", "darkteal", "darkturquoise", "darkyellow",
            "darkslategray", "darkslateblue", "darkviolet", "deepskyblue", "dimgray",
            "fuchsia", "gold", "gray", "gray-25%", "gray-40%",
            "gray-50%", "gray-80%", "green", "greenyellow", "indigo",
            "lavender", "lawngreen", "lightblue", "lightorange", "lightgreen",
            "lightseagreen", "lightskyblue", "lightslategray", "lightyellow", "lightturquoise",
            "lime", "limegreen", "maroon", "midnightblue", "mediumblue",
            "mediumaquamarine", "mediumpurple", "mediumseagreen", "mediumspringgreen", "mediumturquoise",
            "mediumslateblue", "navy", "olive", "olivegreen", "orange",
            "paleblue", "palegreen", "paleturquoise", "purple", "pink",
            "plum", "red", "rose", "royalblue", "seagreen",
            "springgreen", "sienna", "silver", "skyblue", "slateblue",
            "slategray", "steelblue", "tan", "teal", "turquoise",
            "violet", "white", "yellow", "yellowgreen",
            "deeppink", "darkorchid", "crimson", "khaki", "salmon",
            "magenta", "cornsilk", "gainsboro", "peachpuff"
    };

    /**
     * Mostly uppercase six-digit hex with a leading #. Index 50, lime, is written in lowercase as
     * #00ff00, so a case-sensitive comparison will not match it to #00FF00 at index 8.
     */
    String[] colorHexValues = {
            "#00FFFF", "#7FFFD4", "#000000", "#000000", "#0000FF",
            "#666699", "#8A2BE2", "#A52A2A", "#00FF00", "#5F9EA0",
            "#6495ED", "#7FFF00", "#1E90FF", "#00008B", "#008B8B",
            "#8B0000", "#A9A9A9", "#006400", "#8B008B", "#8FBC8B",
            "#556B2F", "#800000", "#003366", "#00CED1", "#808000",
            "#2F4F4F", "#483D8B", "#9400D3", "#00BFFF", "#696969",
            "#FF00FF", "#FFCC00", "#808080", "#C0C0C0", "#969696",
            "#808080", "#333333", "#008000", "#ADFF2F", "#4B0082",
            "#CC99FF", "#7CFC00", "#ADD8E6", "#FF9900", "#90EE90",
            "#20B2AA", "#87CEFA", "#778899", "#FFFFE0", "#CCFFFF",
            "#00ff00", "#32CD32", "#800000", "#191970", "#0000CD",
            "#66CDAA", "#9370DB", "#3CB371", "#00FA9A", "#48D1CC",
            "#7B68EE", "#000080", "#808000", "#333300", "#FF6600",
            "#99CCFF", "#98FB98", "#AFEEEE", "#800080", "#FF00FF",
            "#993366", "#FF0000", "#FF99CC", "#4169E1", "#2E8B57",
            "#00FF7F", "#A0522D", "#C0C0C0", "#87CEEB", "#6A5ACD",
            "#708090", "#4682B4", "#FFCC99", "#008080", "#40E0D0",
            "#800080", "#FFFFFF", "#FFFF00", "#9ACD32", "#FF1493",
            "#9932CC", "#DC143C", "#F0E68C", "#FA8072", "#FF00FF",
            "#FFF8DC", "#DCDCDC", "#FFDAB9"
    };

    /**
     * Twenty-five slots at indices 0 to 24. Indices 0 to 5, 10 and 12 hold empty strings, so the
     * named codes keep their numbers and index 11 gives slideImage. An unused code gives an empty
     * string, not null.
     */
    String[] placeholderTypes = {
            "",            //0
            "",
            "",
            "",
            "",
            "",
            "dateTime",    //6
            "slideNumber",    //7
            "footer",        //8
            "header", //9
            "",
            "slideImage",
            "",
            "title",    //13
            "body",        //14
            "centerTitle",    //15
            "subTitle", //16
            "verticalTitle", //17
            "verticalBody", //18
            "object",    //19
            "graph",    //20
            "table",    //21
            "clipart",    //22
            "orgchart", //23
            "media"    //24
    };

    /**
     * Four connector keywords; for codes 1 to 3, the code equals the segment count spelled out in
     * the keyword.
     */
    String[] connectorTypes = {
            "rightAngle",        //0 直角
            "oneSegment",    //1 线段直线
            "twoSegment",    //2 一次折线
            "threeSegment"        //3 二次折线
    };

    /**
     * Five capitalised alignment keywords; for example, code 1 gives Center and code 4 gives
     * Distributed.
     */
    String[] horizontalAlignments = {
            "Left", "Center", "Right", "Justify", "Distributed"
    };

    /**
     * Same five-slot order as horizontalAlignments, with Top and Bottom at 0 and 2 in place of
     * Left and Right. Center, Justify and Distributed therefore share indices 1, 3 and 4 in both
     * tables.
     */
    String[] verticalAlignments = {
            "Top", "Center", "Bottom", "Justify", "Distributed"
    };

    /**
     * Nine entries. Index 0 holds the literal NONE, indices 1 to 5 are dash patterns, and 6 to 8
     * give Grey50, Grey75 and Grey25 in that order.
     */
    String[] lineDashStyles = {
            "NONE",       //0
            "Solid",      //1 实线
            "Dash",       //2 画线
            "Dot",        //3 点
            "DashDot",    //4 点画线
            "DashDotDot", //5 双点画线
            "Grey50",
            "Grey75",
            "Grey25"
    };

    /**
     * Index 0 is empty, so codes 1 to 4 give Hairline, Narrow, Medium and Wide, and a code of 0
     * gives an empty string.
     */
    String[] lineWidths = {"", "Hairline", "Narrow", "Medium", "Wide"};
    /**
     * Six entries with an empty string at index 0, so codes 1 to 5 give Circle, Square, Triangle,
     * Diamond and X.
     */
    String[] arrowheadTypes = {
            "",      //0
            "Circle",   //圆
            "Square",         //正方形
            "Triangle",        //三角形

            "Diamond", //菱形
            "X"        //X
    };

    /**
     * Six trendline keywords; Linear comes last at index 5, not first.
     */
    String[] trendlineTypes = {
            "Polynomial",        //0  多项式
            "Exponential",    //1  指数
            "Logarithmic",    //2  对数
            "Power",        //3  幂
            "MovingAverage",//4  移动平均
            "Linear"            //5  线性
    };

    /**
     * Six alignment values: stretch-justify at 0, center at 1, left at 2, right at 3, justify at 4
     * and letter-justify at 5.
     */
    String[] textAlignments = {"stretch-justify", "center", "left", "right", "justify", "letter-justify"};

    /**
     * Eighteen styles at indices 0 to 17, with none at 0. Most heavy forms come right after their
     * light form, for example 5 dotted then 6 dotted-heavy, and 7 dash then 8 dashed-heavy.
     */
    String[] underlineStyles = {
            "none",        //0
            "words",        //1
            "single",        //2
            "double",        //3
            "thick",        //4
            "dotted",        //5
            "dotted-heavy",    //6
            "dash",    //7
            "dashed-heavy", //8
            "dash-long", //9
            "dash-long-heavy",//10
            "dot-dash",        //11
            "dash-dot-heavy",    //12
            "dot-dot-dash", //13
            "dash-dot-dot-heavy",//14
            "wave",        //15
            "wavy-heavy",    //16
            "wavy-double"    //17
    };
    /**
     * Array of length one that holds only the line-feed character.
     */
    char[] lineSeparator = {'\n'};
    /**
     * Nineteen keywords at indices 0 to 18, numbered apart from transitionEffects; for example,
     * zoom is 3 here but 1 there. A code must therefore be read against the table it belongs to.
     */
    String[] advanceTransitions = {
            "cut",          //0
            "fly",          //1
            "blinds",       //2
            "zoom",         //3
            "checker",      //4
            "crawl",        //5
            "dissolve",        //6
            "flash",        //7
            "peek",         //8
            "randomBar",       //9
            "spiral",       //10
            "splitIn",         //11
            "splitOut",        //12
            "stretch",      //13
            "strips",          //14
            "rotate",       //15
            "wipe",         //16
            "zoomFly",      //17
            "random"        //18
    };

    /**
     * Twenty-four entries. Indices 22 and 23 repeat the strings at 15 and 14, thickThinLarge and
     * thinThickLarge, so each of those names occurs at two indices.
     */
    String[] compoundLineStyles = {
            "single",            //0
            "dot",            //1
            "dashedSmall",    //2
            "dash",            //3
            "dotDash",        //4
            "dashDotDot",    //5
            "double",            //6
            "triple",            //7
            "thinThickSmall",    //8
            "thickThinSmall",    //9
            "thickBetweenThinSmall",        //10
            "thinThick",        //11
            "thickThin",        //12
            "thickBetweenThin",  //13
            "thinThickLarge",    //14
            "thickThinLarge",    //15
            "thickBetweenThinLarge",        //16
            "wave",                //17
            "doubleWave",        //18
            "dashDotStroked",     //19
            "threeDEmboss",    //20
            "threeDEngrave",    //21
            "thickThinLarge",
            "thinThickLarge"

    };

    /**
     * Twenty entries. Indices 0 and 1 are bracketed labels, not file names, and every entry from
     * index 2 on is a .wav file name; for example, 8 gives ClangingMetal.wav and 19 gives
     * Camera.wav.
     */
    String[] soundFileNames = {
            "[No Sound]",        //0
            "[Stop Previous Sound]", //1
            "Ding.wav",        //2
            "Explosion.wav",    //3
            "Drumroll.wav",        //4
            "CashRegister.wav",    //5
            "Chime.wav",    //6
            "Laser.wav",    //7
            "ClangingMetal.wav", "Caution.wav", "MetalPress.wav", "Ding2.wav", "Horn.wav",
            "Horn2.wav", "Horn3.wav", "Bubble.wav", "Gun.wav", "ScreechingBreaks.wav", "Applause.wav",
            "Camera.wav"
    };

    /**
     * 164 names at indices 0 to 163, as the trailing comments number them. A name inserted
     * anywhere but the end would shift the code of every later entry.
     */
    String[] clipartNames = {
            "apples", //0
            "maple-muffins",  //1
            "cake-slice", //2
            "candy-corn",   //3
            "ice-cream-cones",//4
            "champagne-bottle",//5
            "party-glass",   //6
            "christmas-tree",   //7
            "trees",     //8
            "palms-color", //9
            "balloons-3-colors",//10
            "balloons-hot-air",   //11
            "party-favor",     //12
            "confetti-streamers",   //13
            "hearts",     //14
            "heart-balloon",//15
            "stars-3d",     //16
            "stars-shadowed", //17
            "stars",    //18
            "sun",       //19
            "earth-2", //20
            "earth-1",//21
            "people-hats",   //22
            "sombrero",   //23
            "pencils", //24
            "packages",  //25
            "clocks",     //26
            "firecrackers",  //27
            "rings",   //28
            "map-pins",  //29
            "confetti",  //30
            "creatures-butterfly",//31
            "creatures-lady-bug",//32
            "creatures-fish",  //33
            "birds-flight",  //34
            "scared-cat", //35
            "bats",  //36
            "flowers-roses",    //37
            "flowers-red-rose",    //38
            "poinsettias",      //39
            "holly",//40
            "flowers-tiny",    //41
            "flowers-pansy", //42
            "flowers-modern-2", //43
            "flowers-modern-1", //44
            "white-flowers",    //45
            "vine",   //46
            "flowers-daisies", //47
            "flowers-block-print",    //48
            "deco-arch-color", //49
            "fans",  //50
            "film", //51
            "lightning-1",    // 52
            "compass",//53
            "double-d",//54
            "classical-wave",//55
            "shadowed-squares",//56
            "twisted-lines-1",//57
            "waveline",//58
            "quadrants",//59
            "checked-bar-color", //60
            "swirligig",    //61
            "push-pin-note-1",    //62
            "push-pin-note-2",    //63
            "pumpkin-1",    //64
            "eggs-black",     //65
            "cup",   //66
            "heart-gray", //67
            "gingerbread-man",//68
            "baby-pacifier",  //69
            "baby-rattle",    //70
            "cabins",    //71
            "house-funky",    //72
            "stars-black",     //73
            "snowflakes",    //74
            "snowflake-fancy",//75
            "skyrocket",    //76
            "seattle",    //77
            "music-notes",    //78
            "palms-black",     //79
            "maple-leaf",     //80
            "paper-clips",    //81
            "shorebird-tracks",//82
            "people",    //83
            "people-waving",  //84
            "eclipsing-squares-2",//85
            "hypnotic",    //86
            "diamonds-gray",  //87
            "deco-arch",    //88
            "deco-blocks",    //89
            "circles-lines",  //90
            "papyrus",    //91
            "woodwork",    //92
            "weaving-braid",  //93
            "weaving-ribbon", //94
            "weaving-angles", //95
            "arched-scallops",//96
            "safari",    //97
            "celtic-knotwork",//98
            "crazy-maze",     //99
            "eclipsing-squares-1",//100
            "birds",    //101
            "flowers-teacup", //102
            "northwest",   //103
            "southwest",   //104
            "tribal-6",      //105
            "tribal-4",      //106
            "tribal-3",      //107
            "tribal-2",      //108
            "tribal-5",      //109
            "x-illusions",    //110
            "zany-triangles", //111
            "pyramids",    //112
            "pyramids-above", //113
            "confetti-grays", //114
            "confetti-outline",//115
            "confetti-white", //116
            "mosaic",    //117
            "lightning-2",    //118
            "heebie-jeebies", //119
            "light-bulb",    //120
            "gradient",    //121
            "triangle-party", //122
            "twisted-lines-2",//123
            "moons",    //124
            "ovals",    //125
            "double-diamonds",//126
            "chain-link",     //127
            "triangles",    //128
            "tribal-1",    //129
            "marquee-toothed",//130
            "sharks-teeth",//131
            "sawtooth",//132
            "sawtooth-gray",  //133
            "postage-stamp",  //134
            "weaving-strips", //135
            "zig-zag",     //136
            "cross-stitch",   //137
            "gems",    //138
            "circles-rectangles", //139
            "corner-triangles",   //140
            "creatures-insects",  //141
            "zig-zag-stitch", //142
            "checkered",    //143
            "checked-bar-black",  //144
            "marquee",     //145
            "basic-white-dots",//146
            "basic-wide-midline", //147
            "basic-wide-outline", //148
            "basic-wide-inline",//149
            "basic-thin-lines",//150
            "basic-white-dashes", //151
            "basic-white-squares",//152
            "basic-black-squares",//153
            "basic-black-dashes", //154
            "basic-black-dots",        //155
            "stars-top",    //156
            "certificate-banner",  //157
            "handmade-1",     //158
            "handmade-2",     //159
            "torn-paper",     //160
            "torn-paper-black", //161
            "coupon-cutout-dashes",//162
            "coupon-cutout-dots"//163
    };

    byte[] flagBytes = {
            -0x1, -0x1, -0x1, -0x1, 0x65, 0x0, 0x0, 0x0,
            0x14, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0
    };

    /**
     * Fourteen six-digit hex colours written without the leading # that colorHexValues uses.
     */
    String[] hexColorCodes = {
            "B1BDE5",
            "A9C8FF",
            "FFABAB",
            "DDFFAB",
            "CEB6F2",
            "ADE8FF",
            "FFD6C1",
            "A8A59C",
            "2A5890",
            "952A27",
            "6F8E32",
            "583D79",
            "258099",
            "C2661A"
    };

    /**
     * Seven theme keys: tx2 at index 0 and accent1 to accent6 at 1 to 6.
     */
    String[] themeColorNames = {
            "tx2",
            "accent1",
            "accent2",
            "accent3",
            "accent4",
            "accent5",
            "accent6"
    };

    /**
     * Same seven slots as themeColorNames, except that index 0 holds bg2 instead of tx2; indices 1
     * to 6 are identical.
     */
    String[] colorSchemeKeys = {
            "bg2",
            "accent1",
            "accent2",
            "accent3",
            "accent4",
            "accent5",
            "accent6"
    };
}
