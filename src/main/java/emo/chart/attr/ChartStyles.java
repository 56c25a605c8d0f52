/*
 * Converts between three forms of a chart's preset style and applies a chosen preset to a chart
 * record. The three forms are a zero-based position in the chart's style list, a one-based style
 * number and a stored style code. applyChartStyle reads the chart type and subtype from a packed
 * attribute and turns the position into a style number with nextStateCode. It then resets series
 * and bar settings through resetChartItems, stores the code from getStyleCode and runs the branch
 * for that style number and chart type. getChartTypeIndex goes the other way, passing a stored
 * code through getStyleIndex and subtracting one. The three lookup methods must agree for each
 * type and subtype, since nothing else ties them together; the class keeps no state of its own and
 * works only on the attributes it is handed.
 */
package emo.chart.attr;

import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import app.doors.DoorsRecord;

/**
 * Every member is static and there are no fields, so all effects of a call land in the DoorsRecord
 * or VChart passed in, and the private helpers below are only reached through applyChartStyle.
 */
public class ChartStyles
{
    /**
     * Looks up the stored code for a chart type, subtype and one-based style number, with one
     * hand-written switch per type and subtype group. Any input that matches no case ends at the
     * final return of 201. That covers style number 0, negative numbers, numbers past the end of a
     * table and types with no table. For example getStyleCode(0, 0, 2) gives 202, and
     * getStyleCode(0, 0, 1) has no case and also gives 201.
     */
    private static int getStyleCode(final int chartType, final int chartSubType, final int styleNumber) {
        // Chart type 0 and the special types 10 to 12 (any subtype except 3, 4 or 5) share this
        // branch, and the inner tests choose a table by subtype. A special type whose subtype is
        // not 0, 1, 2 or 6 passes this test but matches none of the inner ones, so it gets 201.
        if (chartType == 0 || isSpecialChartType(chartType, chartSubType)) {
            // Type 0 with subtype 0 lists style numbers 2 to 15 only. Style 1 is left to the
            // default 201, and getStyleIndex lists 201 as position 1 for this subtype, so the
            // round trip still holds. The codes are not in style order near the end: 13 gives 215,
            // 14 gives 340 and 15 gives 214.
            if (chartType == 0 && chartSubType == 0) {
                switch (styleNumber) {
                    case 2: {
                        return 202;
                    }
                    case 3: {
                        return 203;
                    }
                    case 4: {
                        return 205;
                    }
                    case 5: {
                        return 206;
                    }
                    case 6: {
                        return 207;
                    }
                    case 7: {
                        return 208;
                    }
                    case 8: {
                        return 209;
                    }
                    case 9: {
                        return 210;
                    }
                    case 10: {
                        return 211;
                    }
                    case 11: {
                        return 212;
                    }
                    case 12: {
                        return 213;
                    }
                    case 13: {
                        return 215;
                    }
                    case 14: {
                        return 340;
                    }
                    case 15: {
                        return 214;
                    }
                }
            }
            else if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                switch (styleNumber) {
                    case 1: {
                        return 297;
                    }
                    case 2: {
                        return 298;
                    }
                    case 3: {
                        return 299;
                    }
                    case 4: {
                        return 300;
                    }
                    case 5: {
                        return 301;
                    }
                    case 6: {
                        return 302;
                    }
                    case 7: {
                        return 303;
                    }
                    case 8: {
                        return 304;
                    }
                    case 9: {
                        return 305;
                    }
                    case 10: {
                        return 306;
                    }
                    case 11: {
                        return 348;
                    }
                }
            }
            else if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                switch (styleNumber) {
                    case 1: {
                        return 286;
                    }
                    case 2: {
                        return 287;
                    }
                    case 3: {
                        return 288;
                    }
                    case 4: {
                        return 289;
                    }
                    case 5: {
                        return 290;
                    }
                    case 6: {
                        return 291;
                    }
                    case 7: {
                        return 292;
                    }
                    case 8: {
                        return 293;
                    }
                    case 9: {
                        return 294;
                    }
                    case 10: {
                        return 296;
                    }
                    case 11: {
                        return 347;
                    }
                    case 12: {
                        return 295;
                    }
                }
            }
            else if ((chartType == 0 && (chartSubType == 4 || chartSubType == 5)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                switch (styleNumber) {
                    case 1: {
                        return 286;
                    }
                    case 2: {
                        return 299;
                    }
                    case 3: {
                        return 310;
                    }
                    case 4: {
                        return 289;
                    }
                    case 5: {
                        return 290;
                    }
                    case 6: {
                        return 294;
                    }
                    case 7: {
                        return 296;
                    }
                    case 8: {
                        return 347;
                    }
                }
            }
        }
        else if (chartType == 1 || isBarLikeChartType(chartType, chartSubType)) {
            // Subtype 0 of type 1 has thirteen styles: 216 to 225 for styles 1 to 10, then 339,
            // 341 and 226. getStyleIndex tests 339 and 341 before its switch and keeps 226 inside
            // it, so all three read back as positions 11, 12 and 13.
            if (chartSubType == 0) {
                switch (styleNumber) {
                    case 1: {
                        return 216;
                    }
                    case 2: {
                        return 217;
                    }
                    case 3: {
                        return 218;
                    }
                    case 4: {
                        return 219;
                    }
                    case 5: {
                        return 220;
                    }
                    case 6: {
                        return 221;
                    }
                    case 7: {
                        return 222;
                    }
                    case 8: {
                        return 223;
                    }
                    case 9: {
                        return 224;
                    }
                    case 10: {
                        return 225;
                    }
                    case 11: {
                        return 339;
                    }
                    case 12: {
                        return 341;
                    }
                    case 13: {
                        return 226;
                    }
                }
            }
            else if (chartSubType == 1 || chartSubType == 2) {
                switch (styleNumber) {
                    case 1: {
                        return 297;
                    }
                    case 2: {
                        return 298;
                    }
                    case 3: {
                        return 299;
                    }
                    case 4: {
                        return 300;
                    }
                    case 5: {
                        return 301;
                    }
                    case 6: {
                        return 302;
                    }
                    case 7: {
                        return 303;
                    }
                    case 8: {
                        return 304;
                    }
                    case 9: {
                        return 305;
                    }
                    case 10: {
                        return 306;
                    }
                    case 11: {
                        return 348;
                    }
                }
            }
            else if (chartSubType == 3) {
                switch (styleNumber) {
                    case 1: {
                        return 286;
                    }
                    case 2: {
                        return 287;
                    }
                    case 3: {
                        return 288;
                    }
                    case 4: {
                        return 289;
                    }
                    case 5: {
                        return 290;
                    }
                    case 6: {
                        return 291;
                    }
                    case 7: {
                        return 292;
                    }
                    case 8: {
                        return 293;
                    }
                    case 9: {
                        return 294;
                    }
                    case 10: {
                        return 296;
                    }
                    case 11: {
                        return 347;
                    }
                    case 12: {
                        return 295;
                    }
                }
            }
            else if (chartSubType == 4 || chartSubType == 5) {
                switch (styleNumber) {
                    case 1: {
                        return 286;
                    }
                    case 2: {
                        return 299;
                    }
                    case 3: {
                        return 310;
                    }
                    case 4: {
                        return 289;
                    }
                    case 5: {
                        return 290;
                    }
                    case 6: {
                        return 294;
                    }
                    case 7: {
                        return 296;
                    }
                    case 8: {
                        return 347;
                    }
                }
            }
        }
        else {
            // Types 10 to 12 never get here, because each of their subtypes makes them either
            // special or bar-like. This else therefore holds types 2 to 9, 13 and any other value;
            // a type with no branch below, such as 14, ends at 201.
            if (chartType == 2) {
                // Every type 2 subtype below 6, negative ones included, uses this fifteen-entry
                // list. The order is uneven: style 3 gives 230, style 14 gives 229 and style 12
                // gives 332. For that reason nextStateCode uses explicit tables rather than
                // counting for this type, and subtypes below 3 see a different subset than 3 to 5.
                if (chartSubType < 6) {
                    switch (styleNumber) {
                        case 1: {
                            return 227;
                        }
                        case 2: {
                            return 228;
                        }
                        case 3: {
                            return 230;
                        }
                        case 4: {
                            return 231;
                        }
                        case 5: {
                            return 232;
                        }
                        case 6: {
                            return 233;
                        }
                        case 7: {
                            return 234;
                        }
                        case 8: {
                            return 235;
                        }
                        case 9: {
                            return 236;
                        }
                        case 10: {
                            return 237;
                        }
                        case 11: {
                            return 239;
                        }
                        case 12: {
                            return 332;
                        }
                        case 13: {
                            return 342;
                        }
                        case 14: {
                            return 229;
                        }
                        case 15: {
                            return 238;
                        }
                    }
                }
                else if (chartSubType == 6) {
                    switch (styleNumber) {
                        case 1: {
                            return 307;
                        }
                        case 2: {
                            return 311;
                        }
                        case 3: {
                            return 308;
                        }
                        case 4: {
                            return 309;
                        }
                    }
                }
            }
            else if (chartType == 3) {
                if (chartSubType == 0 || chartSubType == 4) {
                    switch (styleNumber) {
                        case 1: {
                            return 251;
                        }
                        case 2: {
                            return 252;
                        }
                        case 3: {
                            return 253;
                        }
                        case 4: {
                            return 254;
                        }
                        case 5: {
                            return 255;
                        }
                        case 6: {
                            return 256;
                        }
                        case 7: {
                            return 257;
                        }
                        case 8: {
                            return 258;
                        }
                        case 9: {
                            return 259;
                        }
                        case 10: {
                            return 260;
                        }
                        case 11: {
                            return 261;
                        }
                        case 12: {
                            return 344;
                        }
                    }
                }
                else if (chartSubType == 2 || chartSubType == 5) {
                    switch (styleNumber) {
                        case 1: {
                            return 333;
                        }
                        case 2: {
                            return 252;
                        }
                        case 3: {
                            return 334;
                        }
                        case 4: {
                            return 335;
                        }
                        case 5: {
                            return 336;
                        }
                        case 6: {
                            return 337;
                        }
                        case 7: {
                            return 338;
                        }
                        case 8: {
                            return 258;
                        }
                        case 9: {
                            return 259;
                        }
                        case 10: {
                            return 260;
                        }
                        case 11: {
                            return 261;
                        }
                        case 12: {
                            return 344;
                        }
                    }
                }
                else if (chartSubType == 1 || chartSubType == 3) {
                    switch (styleNumber) {
                        case 1: {
                            return 262;
                        }
                        case 2: {
                            return 263;
                        }
                        case 3: {
                            return 264;
                        }
                        case 4: {
                            return 265;
                        }
                        case 5: {
                            return 266;
                        }
                        case 6: {
                            return 267;
                        }
                        case 7: {
                            return 268;
                        }
                        case 8: {
                            return 259;
                        }
                        case 9: {
                            return 261;
                        }
                        case 10: {
                            return 345;
                        }
                    }
                }
            }
            else if (chartType == 4) {
                switch (styleNumber) {
                    case 1: {
                        return 240;
                    }
                    case 2: {
                        return 241;
                    }
                    case 3: {
                        return 242;
                    }
                    case 4: {
                        return 243;
                    }
                    case 5: {
                        return 244;
                    }
                    case 6: {
                        return 245;
                    }
                    case 7: {
                        return 246;
                    }
                    case 8: {
                        return 248;
                    }
                    case 9: {
                        return 249;
                    }
                    case 10: {
                        return 250;
                    }
                    case 11: {
                        return 343;
                    }
                    case 12: {
                        return 247;
                    }
                }
            }
            else if (chartType == 5) {
                if (chartSubType >= 0 && chartSubType < 3) {
                    switch (styleNumber) {
                        case 1: {
                            return 276;
                        }
                        case 2: {
                            return 277;
                        }
                        case 3: {
                            return 278;
                        }
                        case 4: {
                            return 279;
                        }
                        case 5: {
                            return 280;
                        }
                        case 6: {
                            return 281;
                        }
                        case 7: {
                            return 282;
                        }
                        case 8: {
                            return 283;
                        }
                        case 9: {
                            return 284;
                        }
                        case 10: {
                            return 346;
                        }
                        case 11: {
                            return 285;
                        }
                    }
                }
                else if (chartSubType >= 3 && chartSubType < 6) {
                    switch (styleNumber) {
                        case 1: {
                            return 276;
                        }
                        case 2: {
                            return 312;
                        }
                        case 3: {
                            return 313;
                        }
                        case 4: {
                            return 314;
                        }
                        case 5: {
                            return 280;
                        }
                        case 6: {
                            return 281;
                        }
                        case 7: {
                            return 282;
                        }
                        case 8: {
                            return 315;
                        }
                        case 9: {
                            return 350;
                        }
                        case 10: {
                            return 316;
                        }
                    }
                }
            }
            else if (chartType == 6) {
                switch (styleNumber) {
                    case 1: {
                        return 251;
                    }
                    case 2: {
                        return 252;
                    }
                    case 3: {
                        return 253;
                    }
                    case 4: {
                        return 254;
                    }
                    case 5: {
                        return 255;
                    }
                    case 6: {
                        return 256;
                    }
                    case 7: {
                        return 257;
                    }
                    case 8: {
                        return 258;
                    }
                    case 9: {
                        return 261;
                    }
                    case 10: {
                        return 260;
                    }
                }
            }
            else if (chartType == 7) {
                switch (styleNumber) {
                    case 1: {
                        return 317;
                    }
                    case 2: {
                        return 318;
                    }
                    case 3: {
                        return 206;
                    }
                    case 4: {
                        return 319;
                    }
                    case 5: {
                        return 320;
                    }
                    case 6: {
                        return 207;
                    }
                    case 7: {
                        return 321;
                    }
                    case 8: {
                        return 351;
                    }
                }
            }
            else if (chartType == 8) {
                if (chartSubType == 0) {
                    switch (styleNumber) {
                        case 1: {
                            return 269;
                        }
                        case 2: {
                            return 270;
                        }
                        case 3: {
                            return 271;
                        }
                        case 4: {
                            return 272;
                        }
                        case 5: {
                            return 246;
                        }
                        case 6: {
                            return 242;
                        }
                        case 7: {
                            return 273;
                        }
                        case 8: {
                            return 248;
                        }
                        case 9: {
                            return 274;
                        }
                        case 10: {
                            return 343;
                        }
                        case 11: {
                            return 275;
                        }
                    }
                }
                else if (chartSubType == 1) {
                    switch (styleNumber) {
                        case 1: {
                            return 269;
                        }
                        case 2: {
                            return 270;
                        }
                        case 3: {
                            return 272;
                        }
                        case 4: {
                            return 246;
                        }
                        case 5: {
                            return 242;
                        }
                        case 6: {
                            return 273;
                        }
                        case 7: {
                            return 248;
                        }
                        case 8: {
                            return 343;
                        }
                        case 9: {
                            return 275;
                        }
                    }
                }
            }
            else if (chartType == 9) {
                switch (styleNumber) {
                    case 1: {
                        return 322;
                    }
                    case 2: {
                        return 323;
                    }
                    case 3: {
                        return 324;
                    }
                    case 4: {
                        return 325;
                    }
                    case 5: {
                        return 326;
                    }
                    case 6: {
                        return 327;
                    }
                    case 7: {
                        return 328;
                    }
                    case 8: {
                        return 329;
                    }
                    case 9: {
                        return 330;
                    }
                    case 10: {
                        return 331;
                    }
                    case 11: {
                        return 352;
                    }
                }
            }
            else if (chartType == 13) {
                if (styleNumber == 2) {
                    return 206;
                }
                if (styleNumber == 3) {
                    return 207;
                }
                if (styleNumber == 4) {
                    return 209;
                }
            }
        }
        // Reached by every combination with no table entry. getStyleIndex maps 201 back to
        // position 1 only for type 0 subtype 0 and type 13. For any other type 201 reads back as
        // 0, which getChartTypeIndex turns into -1.
        return 201;
    }

    /**
     * Inverse of getStyleCode: given a stored code it returns the one-based position of that style
     * in the chart's list, or 0 when the code is not listed. Position and style number differ
     * whenever nextStateCode skips numbers. For type 2 subtype 0, code 230 is style 3 but second
     * in the list, so it returns 2. The branch tests copy those of getStyleCode and must change
     * with them.
     */
    private static int getStyleIndex(final int chartType, final int chartSubType, final int styleCode) {
        if (chartType == 0 || isSpecialChartType(chartType, chartSubType)) {
            if (chartType == 0 && chartSubType == 0) {
                // Code 340, style 14, is tested before the switch and returns 14. For this subtype
                // position and style number are the same throughout, since nextStateCode simply
                // adds 1; for example 214 (style 15) returns 15 and 215 (style 13) returns 13.
                if (styleCode == 340) {
                    return 14;
                }
                switch (styleCode) {
                    // 201 is listed because getStyleCode returns it for style 1 of this subtype,
                    // so a chart showing the first style reads back as position 1 and list index
                    // 0.
                    case 201: {
                        return 1;
                    }
                    case 202: {
                        return 2;
                    }
                    case 203: {
                        return 3;
                    }
                    // The nested switch in the default arm just continues the lookup over 205 to
                    // 215. A code matched by neither switch hits the breaks and ends at the final
                    // return of 0.
                    default: {
                        switch (styleCode) {
                            case 205: {
                                return 4;
                            }
                            case 206: {
                                return 5;
                            }
                            case 207: {
                                return 6;
                            }
                            case 208: {
                                return 7;
                            }
                            case 209: {
                                return 8;
                            }
                            case 210: {
                                return 9;
                            }
                            case 211: {
                                return 10;
                            }
                            case 212: {
                                return 11;
                            }
                            case 213: {
                                return 12;
                            }
                            case 214: {
                                return 15;
                            }
                            case 215: {
                                return 13;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            else if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                // Positions equal style numbers here: 297 to 306 give 1 to 10, and 348, checked
                // first, gives 11.
                if (styleCode == 348) {
                    return 11;
                }
                switch (styleCode) {
                    case 297: {
                        return 1;
                    }
                    case 298: {
                        return 2;
                    }
                    case 299: {
                        return 3;
                    }
                    case 300: {
                        return 4;
                    }
                    case 301: {
                        return 5;
                    }
                    case 302: {
                        return 6;
                    }
                    case 303: {
                        return 7;
                    }
                    case 304: {
                        return 8;
                    }
                    case 305: {
                        return 9;
                    }
                    case 306: {
                        return 10;
                    }
                }
            }
            else if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                // Styles 8 to 11 sit at positions 7 to 10, one less than their numbers, because
                // nextStateCode adds 2 from position 6 on for this group and so never picks style
                // 7 (292). Example: 293 is style 8 and returns 7. getChartTypeIndex turns that
                // into index 6, and nextStateCode maps 6 back to 6 + 2 = 8.
                if (styleCode == 293) {
                    return 7;
                }
                if (styleCode == 294) {
                    return 8;
                }
                if (styleCode == 296) {
                    return 9;
                }
                if (styleCode == 347) {
                    return 10;
                }
                // Codes 286 to 291 are styles 1 to 6, where positions and style numbers still
                // match.
                switch (styleCode) {
                    case 286: {
                        return 1;
                    }
                    case 287: {
                        return 2;
                    }
                    case 288: {
                        return 3;
                    }
                    case 289: {
                        return 4;
                    }
                    case 290: {
                        return 5;
                    }
                    case 291: {
                        return 6;
                    }
                }
            }
            else if ((chartType == 0 && (chartSubType == 4 || chartSubType == 5)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                // All eight codes appear in the same order as getStyleCode's list for this group,
                // so position equals style number. For example 310 returns 3 and 347 returns 8.
                switch (styleCode) {
                    case 286: {
                        return 1;
                    }
                    case 299: {
                        return 2;
                    }
                    case 310: {
                        return 3;
                    }
                    case 289: {
                        return 4;
                    }
                    case 290: {
                        return 5;
                    }
                    case 294: {
                        return 6;
                    }
                    case 296: {
                        return 7;
                    }
                    case 347: {
                        return 8;
                    }
                }
            }
        }
        else if (chartType == 1 || isBarLikeChartType(chartType, chartSubType)) {
            if (chartSubType == 0) {
                // 339 and 341 (styles 11 and 12) are tested first. 226, style 13, stays in the
                // switch and returns 13, so all thirteen styles of subtype 0 keep position equal
                // to style number.
                if (styleCode == 339) {
                    return 11;
                }
                if (styleCode == 341) {
                    return 12;
                }
                switch (styleCode) {
                    case 216: {
                        return 1;
                    }
                    case 217: {
                        return 2;
                    }
                    case 218: {
                        return 3;
                    }
                    case 219: {
                        return 4;
                    }
                    case 220: {
                        return 5;
                    }
                    case 221: {
                        return 6;
                    }
                    case 222: {
                        return 7;
                    }
                    case 223: {
                        return 8;
                    }
                    case 224: {
                        return 9;
                    }
                    case 225: {
                        return 10;
                    }
                    case 226: {
                        return 13;
                    }
                }
            }
            else if (chartSubType == 1 || chartSubType == 2) {
                // Same mapping as type 0 subtypes 1 and 2: codes 297 to 306 give positions 1 to 10
                // and 348 gives 11.
                if (styleCode == 348) {
                    return 11;
                }
                switch (styleCode) {
                    case 297: {
                        return 1;
                    }
                    case 298: {
                        return 2;
                    }
                    case 299: {
                        return 3;
                    }
                    case 300: {
                        return 4;
                    }
                    case 301: {
                        return 5;
                    }
                    case 302: {
                        return 6;
                    }
                    case 303: {
                        return 7;
                    }
                    case 304: {
                        return 8;
                    }
                    case 305: {
                        return 9;
                    }
                    case 306: {
                        return 10;
                    }
                }
            }
            else if (chartSubType == 3) {
                // Here styles 9, 10 and 11 (294, 296, 347) become positions 7, 8 and 9, two below
                // their numbers, because nextStateCode adds 3 from position 6 on and so skips
                // styles 7 and 8. Example: list index 6 maps to style 9, code 294. That code
                // returns 7, and getChartTypeIndex gives 7 - 1 = 6 again.
                if (styleCode == 294) {
                    return 7;
                }
                if (styleCode == 296) {
                    return 8;
                }
                if (styleCode == 347) {
                    return 9;
                }
                // Styles 1 to 6 (286 to 291) keep their numbers as positions.
                switch (styleCode) {
                    case 286: {
                        return 1;
                    }
                    case 287: {
                        return 2;
                    }
                    case 288: {
                        return 3;
                    }
                    case 289: {
                        return 4;
                    }
                    case 290: {
                        return 5;
                    }
                    case 291: {
                        return 6;
                    }
                }
            }
            else if (chartSubType == 4 || chartSubType == 5) {
                // A chain of ifs giving the same mapping as the eight-entry switch used for type 0
                // subtypes 4 and 5. The codes are all different, so the order of the tests does
                // not change the result.
                if (styleCode == 286) {
                    return 1;
                }
                if (styleCode == 294) {
                    return 6;
                }
                if (styleCode == 296) {
                    return 7;
                }
                if (styleCode == 299) {
                    return 2;
                }
                if (styleCode == 310) {
                    return 3;
                }
                if (styleCode == 347) {
                    return 8;
                }
                if (styleCode == 289) {
                    return 4;
                }
                if (styleCode == 290) {
                    return 5;
                }
            }
        }
        else {
            // Types 2 and above that are neither special nor bar-like, each tested by its own
            // branch as in getStyleCode.
            if (chartType == 2) {
                // Subtypes below 3 have ten positions: 227 is 1, 230 to 233 are 2 to 5, 235 to 237
                // are 6 to 8, 342 is 9 and 229 is 10. These are styles 1, 3 to 6, 8 to 10, 13 and
                // 14, the same set nextStateCode lists for these subtypes.
                if (chartSubType < 3) {
                    if (styleCode == 227) {
                        return 1;
                    }
                    if (styleCode == 342) {
                        return 9;
                    }
                    switch (styleCode) {
                        case 229: {
                            return 10;
                        }
                        case 230: {
                            return 2;
                        }
                        case 231: {
                            return 3;
                        }
                        case 232: {
                            return 4;
                        }
                        case 233: {
                            return 5;
                        }
                        case 235: {
                            return 6;
                        }
                        case 236: {
                            return 7;
                        }
                        case 237: {
                            return 8;
                        }
                    }
                }
                // No return separates this test from the one above, so a subtype below 3 whose
                // code is not in the first list is checked here too. For subtypes 3 to 5 the five
                // positions are 332, 228, 234, 239 and 238, the codes of styles 12, 2, 7, 11 and
                // 15. Example: subtype 4 with 239 returns 4, and index 3 maps back to style 11.
                if (chartSubType < 6) {
                    if (styleCode == 228) {
                        return 2;
                    }
                    if (styleCode == 234) {
                        return 3;
                    }
                    if (styleCode == 332) {
                        return 1;
                    }
                    if (styleCode == 238) {
                        return 5;
                    }
                    if (styleCode == 239) {
                        return 4;
                    }
                }
                else if (chartSubType == 6) {
                    switch (styleCode) {
                        case 307: {
                            return 1;
                        }
                        case 309: {
                            return 4;
                        }
                        case 308: {
                            return 3;
                        }
                        case 311: {
                            return 2;
                        }
                    }
                }
            }
            else if (chartType == 3) {
                // Subtypes 0 and 4: 251 to 261 are positions 1 to 11 and 344, tested first, is 12.
                if (chartSubType == 0 || chartSubType == 4) {
                    if (styleCode == 344) {
                        return 12;
                    }
                    switch (styleCode) {
                        case 251: {
                            return 1;
                        }
                        case 252: {
                            return 2;
                        }
                        case 253: {
                            return 3;
                        }
                        case 254: {
                            return 4;
                        }
                        case 255: {
                            return 5;
                        }
                        case 256: {
                            return 6;
                        }
                        case 257: {
                            return 7;
                        }
                        case 258: {
                            return 8;
                        }
                        case 259: {
                            return 9;
                        }
                        case 260: {
                            return 10;
                        }
                        case 261: {
                            return 11;
                        }
                    }
                }
                else if (chartSubType == 2 || chartSubType == 5) {
                    // The codes shared with subtypes 0 and 4 (252, 258 to 261 and 344) keep the
                    // same positions here. 333 to 338 fill positions 1 and 3 to 7 through the
                    // nested switch in the default arm.
                    if (styleCode == 252) {
                        return 2;
                    }
                    if (styleCode == 344) {
                        return 12;
                    }
                    switch (styleCode) {
                        case 258: {
                            return 8;
                        }
                        case 259: {
                            return 9;
                        }
                        case 260: {
                            return 10;
                        }
                        case 261: {
                            return 11;
                        }
                        default: {
                            switch (styleCode) {
                                case 337: {
                                    return 6;
                                }
                                case 338: {
                                    return 7;
                                }
                                case 333: {
                                    return 1;
                                }
                                case 334: {
                                    return 3;
                                }
                                case 335: {
                                    return 4;
                                }
                                case 336: {
                                    return 5;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                else if (chartSubType == 1 || chartSubType == 3) {
                    // Subtypes 1 and 3: 262 to 268 are positions 1 to 7, then 259, 261 and 345 are
                    // 8, 9 and 10, following getStyleCode's order rather than the other type 3
                    // groups.
                    if (styleCode == 259) {
                        return 8;
                    }
                    if (styleCode == 345) {
                        return 10;
                    }
                    switch (styleCode) {
                        case 261: {
                            return 9;
                        }
                        case 262: {
                            return 1;
                        }
                        case 263: {
                            return 2;
                        }
                        case 264: {
                            return 3;
                        }
                        case 265: {
                            return 4;
                        }
                        case 266: {
                            return 5;
                        }
                        case 267: {
                            return 6;
                        }
                        case 268: {
                            return 7;
                        }
                    }
                }
            }
            else if (chartType == 4) {
                // Type 4 returns 343 as position 11 and 247 as position 12, matching
                // getStyleCode's styles 11 and 12. 248 to 250 therefore take positions 8 to 10
                // even though 247 sorts before them.
                if (styleCode == 343) {
                    return 11;
                }
                switch (styleCode) {
                    case 240: {
                        return 1;
                    }
                    case 241: {
                        return 2;
                    }
                    case 242: {
                        return 3;
                    }
                    case 243: {
                        return 4;
                    }
                    case 244: {
                        return 5;
                    }
                    case 245: {
                        return 6;
                    }
                    case 246: {
                        return 7;
                    }
                    case 247: {
                        return 12;
                    }
                    case 248: {
                        return 8;
                    }
                    case 249: {
                        return 9;
                    }
                    case 250: {
                        return 10;
                    }
                }
            }
            else if (chartType == 5) {
                // Subtypes 0 to 2 of type 5: 276 to 284 are positions 1 to 9, 346 is 10 and 285 is
                // 11, as in getStyleCode.
                if (chartSubType >= 0 && chartSubType < 3) {
                    if (styleCode == 346) {
                        return 10;
                    }
                    switch (styleCode) {
                        case 276: {
                            return 1;
                        }
                        case 277: {
                            return 2;
                        }
                        case 278: {
                            return 3;
                        }
                        case 279: {
                            return 4;
                        }
                        case 280: {
                            return 5;
                        }
                        case 281: {
                            return 6;
                        }
                        case 282: {
                            return 7;
                        }
                        case 283: {
                            return 8;
                        }
                        case 284: {
                            return 9;
                        }
                        case 285: {
                            return 11;
                        }
                    }
                }
                else if (chartSubType >= 3 && chartSubType < 6) {
                    // Subtypes 3 to 5: 276, then 312 to 314, 280 to 282 and 315 fill positions 1
                    // to 8, and 350 is 9, each equal to its style number in getStyleCode.
                    if (styleCode == 276) {
                        return 1;
                    }
                    if (styleCode == 350) {
                        return 9;
                    }
                    switch (styleCode) {
                        case 280: {
                            return 5;
                        }
                        case 281: {
                            return 6;
                        }
                        case 282: {
                            return 7;
                        }
                        default: {
                            switch (styleCode) {
                                case 312: {
                                    return 2;
                                }
                                case 313: {
                                    return 3;
                                }
                                case 314: {
                                    return 4;
                                }
                                case 315: {
                                    return 8;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
            else if (chartType == 6) {
                // Type 6 keeps the swapped tail of getStyleCode: 261 returns 9 and 260 returns 10.
                // The type 3 codes 251 to 258 take positions 1 to 8 regardless of subtype.
                switch (styleCode) {
                    case 260: {
                        return 10;
                    }
                    case 261: {
                        return 9;
                    }
                    case 251: {
                        return 1;
                    }
                    case 252: {
                        return 2;
                    }
                    case 253: {
                        return 3;
                    }
                    case 254: {
                        return 4;
                    }
                    case 255: {
                        return 5;
                    }
                    case 256: {
                        return 6;
                    }
                    case 257: {
                        return 7;
                    }
                    case 258: {
                        return 8;
                    }
                }
            }
            else if (chartType == 7) {
                // Type 7 finds the shared codes 206 and 207 at positions 3 and 6 and 351 at 8. Its
                // own codes fill the rest in getStyleCode's order.
                if (styleCode == 206) {
                    return 3;
                }
                if (styleCode == 207) {
                    return 6;
                }
                if (styleCode == 351) {
                    return 8;
                }
                switch (styleCode) {
                    case 317: {
                        return 1;
                    }
                    case 318: {
                        return 2;
                    }
                    case 319: {
                        return 4;
                    }
                    case 320: {
                        return 5;
                    }
                    case 321: {
                        return 7;
                    }
                }
            }
            else if (chartType == 8) {
                // Type 8 subtype 0 places the codes borrowed from type 4 (246, 242, 248 and 343)
                // at positions 5, 6, 8 and 10. Type 4 gives them 7, 3, 8 and 11, so the chart type
                // decides the result.
                if (chartSubType == 0) {
                    if (styleCode == 242) {
                        return 6;
                    }
                    if (styleCode == 246) {
                        return 5;
                    }
                    if (styleCode == 248) {
                        return 8;
                    }
                    if (styleCode == 343) {
                        return 10;
                    }
                    switch (styleCode) {
                        case 269: {
                            return 1;
                        }
                        case 270: {
                            return 2;
                        }
                        case 271: {
                            return 3;
                        }
                        case 272: {
                            return 4;
                        }
                        case 273: {
                            return 7;
                        }
                        case 274: {
                            return 9;
                        }
                        case 275: {
                            return 11;
                        }
                    }
                }
                else if (chartSubType == 1) {
                    // Subtype 1 lists three codes, matching the three positions nextStateCode maps
                    // for it: 269 is 1, 272 is 2 and 273 is 3.
                    if (styleCode == 269) {
                        return 1;
                    }
                    if (styleCode == 272) {
                        return 2;
                    }
                    if (styleCode == 273) {
                        return 3;
                    }
                }
            }
            else if (chartType == 9) {
                // Type 9: 322 to 331 are positions 1 to 10 and 352, checked first, is 11.
                if (styleCode == 352) {
                    return 11;
                }
                switch (styleCode) {
                    case 322: {
                        return 1;
                    }
                    case 323: {
                        return 2;
                    }
                    case 324: {
                        return 3;
                    }
                    case 325: {
                        return 4;
                    }
                    case 326: {
                        return 5;
                    }
                    case 327: {
                        return 6;
                    }
                    case 328: {
                        return 7;
                    }
                    case 329: {
                        return 8;
                    }
                    case 330: {
                        return 9;
                    }
                    case 331: {
                        return 10;
                    }
                }
            }
            else if (chartType == 13) {
                // Type 13 accepts 201 as position 1 because getStyleCode has no explicit code for
                // its style 1. 206, 207 and 209 then give 2, 3 and 4.
                if (styleCode == 201) {
                    return 1;
                }
                if (styleCode == 209) {
                    return 4;
                }
                if (styleCode == 206) {
                    return 2;
                }
                if (styleCode == 207) {
                    return 3;
                }
            }
        }
        // 0 means the code is not in the chart's list or the type has no list. That includes a
        // special type with a subtype outside 0, 1, 2 and 6, and a type with no branch such as 14.
        return 0;
    }

    /**
     * Gives the zero-based position of the chart's stored style, the same form applyChartStyle
     * takes as styleIndex. getStyleIndex's one-based result is reduced by 1, so an unknown code
     * (0) and a null chart both yield -1. Example: type 0, subtype 0 and code 202 give 2 - 1 = 1.
     */
    public static int getChartTypeIndex(final VChart vChart) {
        if (vChart != null) {
            // Type and subtype come from the VChart getters here, while applyChartStyle unpacks
            // them from a record attribute. The code reaches getStyleIndex through
            // AttrHelper.getAttr16630 with the chart's sheet and index.
            return getStyleIndex(vChart.getChartType(), vChart.getChartSubType(), AttrHelper.getAttr16630(vChart.isheet, vChart.chartIndex)) - 1;
        }
        return -1;
    }

    /**
     * First step of applyChartStyle. It writes 4 to attribute -134 under 196608 and 31, then calls
     * applyChartAttr with id 31 and true on the chart itself, on every series and on every bar.
     * setSeriesStyleFlags later ORs more bits into the same -134 value, so the 4 written here is
     * the base those bits are added to.
     */
    private static void resetChartItems(final DoorsRecord doorsRecord, final int chartIndex) {
        // Both index arrays are read before any write, so the loops visit the series and bars
        // present when the call began. A null array skips its loop, and an empty one does nothing.
        final int[] barIndexes = ChartEditUtil.getBarIndexes(doorsRecord, chartIndex);
        final int[] seriesIndexes = ChartEditUtil.getSeriesIndexes(doorsRecord, chartIndex);
        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 31, -134, 4);
        // The chart-level call passes -1 in both index slots. The loops pass each series or bar
        // index in the first slot and -1 in the second, using 655360 for series and 327680 for
        // bars.
        ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 196608, -1, -1, 31, true);
        if (seriesIndexes != null) {
            for (int length = seriesIndexes.length, i = 0; i < length; ++i) {
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 655360, seriesIndexes[i], -1, 31, true);
            }
        }
        if (barIndexes != null) {
            for (int length2 = barIndexes.length, j = 0; j < length2; ++j) {
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 327680, barIndexes[j], -1, 31, true);
            }
        }
    }

    // Maps a position in the style list of a chart type to its style number.
    private static int nextStateCode(final int chartType, final int chartSubType, final int styleIndex) {
        // For type 0 with subtype 3 or 6 and the special types with subtype 0 or 6, style 7 is
        // skipped. Positions 0 to 5 become styles 1 to 6, and from position 6 on 2 is added, so
        // position 6 gives 8 and position 10 gives 12.
        if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
            return (styleIndex > 5) ? (styleIndex + 2) : (styleIndex + 1);
        }
        // Irregular lists exist only for types that are neither type 1 nor bar-like. Those two go
        // to the subtype 3 rule or to plain position + 1 at the end.
        if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
            if (chartType == 2) {
                // Type 2 subtypes below 3 pick styles 1, 3, 4, 5, 6, 8, 9, 10, 13 and 14 for
                // positions 0 to 9. They leave 2, 7, 11, 12 and 15 to the subtype 3 to 5 list. A
                // position above 9 matches no case and falls to position + 1.
                if (chartSubType < 3) {
                    switch (styleIndex) {
                        case 0: {
                            return 1;
                        }
                        case 1: {
                            return 3;
                        }
                        case 2: {
                            return 4;
                        }
                        case 3: {
                            return 5;
                        }
                        case 4: {
                            return 6;
                        }
                        case 5: {
                            return 8;
                        }
                        case 6: {
                            return 9;
                        }
                        case 7: {
                            return 10;
                        }
                        case 8: {
                            return 13;
                        }
                        case 9: {
                            return 14;
                        }
                    }
                }
                else if (chartSubType < 6) {
                    // Subtypes 3 to 5 get the five styles the lower subtypes leave out, in the
                    // order 12, 2, 7, 11, 15. Subtype 6 and above skip this test and use position
                    // + 1, so positions 0 to 3 give styles 1 to 4.
                    if (styleIndex == 0) {
                        return 12;
                    }
                    if (styleIndex == 1) {
                        return 2;
                    }
                    if (styleIndex == 2) {
                        return 7;
                    }
                    if (styleIndex == 3) {
                        return 11;
                    }
                    if (styleIndex == 4) {
                        return 15;
                    }
                }
            }
            else if (chartType == 8 && chartSubType == 1) {
                // Type 8 subtype 1 maps positions 0, 1 and 2 to styles 1, 3 and 6, whose codes
                // 269, 272 and 273 are the only ones getStyleIndex lists for it. Later positions
                // fall through to position + 1.
                if (styleIndex == 0) {
                    return 1;
                }
                if (styleIndex == 1) {
                    return 3;
                }
                if (styleIndex == 2) {
                    return 6;
                }
            }
        }
        else if (chartSubType == 3) {
            // Type 1 or bar-like subtype 3 skips styles 7 and 8: position 6 becomes 9 and position
            // 8 becomes 11, while positions 0 to 5 still add 1.
            return (styleIndex > 5) ? (styleIndex + 3) : (styleIndex + 1);
        }
        // Every other case counts up from 1, so for type 4 position 0 is style 1 and position 11
        // is style 12. A negative position gives a style of 0 or below. getStyleCode answers that
        // with 201, and applyChartStyle's switch matches no case for it.
        return styleIndex + 1;
    }

    /**
     * Types 10, 11 and 12 with subtype 3, 4 or 5 are handled like chart type 1 throughout the
     * class, keeping their own subtype number.
     */
    private static boolean isBarLikeChartType(final int chartType, final int chartSubType) {
        return (chartType == 10 || chartType == 11 || chartType == 12) && chartSubType >= 3 && chartSubType <= 5;
    }

    /**
     * Types 10, 11 and 12 with any other subtype are handled like chart type 0. Together with
     * isBarLikeChartType this puts every subtype of these three types into exactly one of the two
     * groups.
     */
    private static boolean isSpecialChartType(final int chartType, final int chartSubType) {
        return (chartType == 10 || chartType == 11 || chartType == 12) && chartSubType != 3 && chartSubType != 4 && chartSubType != 5;
    }

    /**
     * Applies the preset style at the given list position to the chart, adjusting
     * legend, markers, series flags and layout according to the chart's type.
     */
    public static void applyChartStyle(final DoorsRecord doorsRecord, final int chartIndex, final int styleIndex) {
        // Type and subtype are packed into one attribute, the type in the high 16 bits and the
        // subtype in the low 16. Example: 0x00030005 gives type 3 and subtype 5. The shift keeps
        // the sign, so a value with its top bit set yields a negative type that no branch matches.
        final int intAttrNoDefault = AttrHelper.getIntAttrNoDefault(doorsRecord, chartIndex, 196608, 16209);
        final int chartType = intAttrNoDefault >> 16;
        final int chartSubType = intAttrNoDefault & 0xFFFF;
        // The position becomes a style number before anything is written. That number selects both
        // the stored code and the switch case, so the code and the attribute changes always belong
        // to the same style.
        final int nextStateCode = nextStateCode(chartType, chartSubType, styleIndex);
        // The reset runs before the style's own writes so that the series, bar and -134 changes
        // below land on reset values. setSeriesStyleFlags ORs into the -134 value written there,
        // so running it earlier would let the reset overwrite its bits.
        resetChartItems(doorsRecord, chartIndex);
        // Bit 5 of -197 is set for every style. Several branches clear it again after calling
        // setSeriesStyleFlags, so its final state depends on the branch taken.
        AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), true, 5));
        // The code from getStyleCode is stored under 16630 for the chart. An unlisted style number
        // stores 201 here while the switch below may still make changes for that number.
        AttrHelper.setAttrF(doorsRecord, chartIndex, 196608, 16630, getStyleCode(chartType, chartSubType, nextStateCode));
        // Element 1 of -190 is set to 40 before the switch. setMarkerFlags, setStyleFlags and the
        // end of the switch then read this element back and change its bit 1 or bit 6.
        AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 1, -190, 40);
        // Each case is one style number and repeats the chart-type tests inside. Changing how a
        // type is grouped therefore means editing every case. Most branches end with return, but
        // some leave their if chains and run a shared tail at the end of the case.
        switch (nextStateCode) {
            case 1:
                // Types that are neither 0 nor special come here. The inner test then separates
                // type 1 and bar-like types from the rest, mirroring the grouping in getStyleCode.
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                // Type 2 below subtype 6 gets a legend at 1 and element 1 bit 1.
                                // setLegendVisibleFlag writes only when bit 3 of -197 is already
                                // set, so on a chart without it only the marker change takes
                                // effect.
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                return;
                            }
                            // Subtype 6 also aligns elements 0 and 4 through setLabelAlignment
                            // with alignment 1.
                            if (chartSubType == 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            }
                            return;
                        }
                        // Type 3 accepts subtypes 0 to 5 and calls setAxisVisibleFlag, which sets
                        // bit 3 of -197 itself before writing position 1. The legend helper used
                        // by the other types only writes when that bit is already on.
                        if (chartType == 3) {
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5 && chartSubType != 1 && chartSubType != 3) {
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        // Type 4 passes true for both marker arguments, giving element 0 bit 1
                        // false as well as element 1 bit 1 true.
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        // Type 5 below subtype 3 aligns element 0 only. Subtypes 3 and above also
                        // align element 4 and call setStyleFlagsAxis with false and 15, not the
                        // true and 0 used by the bar and special groups.
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                return;
                            }
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                            setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        // Type 6 writes 75 to -130 after placing the axis; style 2 writes 70 there
                        // instead.
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -130, 75);
                            return;
                        }
                        // Type 7 places the legend at 3, so setLegendVisibleFlag writes 0 to
                        // 16225, the same as for position 1.
                        if (chartType == 7) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        // Type 8 acts only for subtypes 0 and 1, the two with lists in
                        // getStyleCode, and other subtypes return untouched.
                        if (chartType == 8) {
                            if (chartSubType == 0 || chartSubType == 1) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        // Type 9 adds setLegendFlags only for subtypes above 1, changing element 3
                        // bit 1. Subtypes 0 and 1 get just the legend and marker change.
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                            return;
                        }
                        // Type 13 style 1 matches type 2; its stored code is the default 201.
                        if (chartType == 13) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                        }
                        return;
                    }
                    // Type 1 subtype 0 writes -132 and -133 directly, here 0 and 182; each style
                    // of this subtype has its own pair.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 182);
                        return;
                    }
                    // Subtypes 1 and 2 need only the legend and element 1 bit 1.
                    if (chartSubType == 1 || chartSubType == 2) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        return;
                    }
                    // Subtype 3, plain or bar-like, adds setStyleFlagsAxis with 20, 15, true and
                    // 0, the most common argument set in this switch.
                    if (chartSubType == 3) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        return;
                    }
                    // Subtypes 4 and 5 write 50 to -379 after the axis call. setStyleFlagsAxis
                    // writes -380, -381, -69 and -103 but never -379, so the two writes do not
                    // overlap.
                    if (chartSubType == 4 || chartSubType == 5) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                    }
                    return;
                }
                // Type 0 subtype 0 writes -27 and 219 to -132 and -133, while type 1 subtype 0
                // above writes 0 and 182 for the same style.
                if (chartType == 0 && chartSubType == 0) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -27);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 219);
                    return;
                }
                // Type 0 subtypes 1 and 2 match their type 1 counterparts above.
                if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    return;
                }
                // All four groups that use setStyleFlagsAxis get the same result for style 1. A
                // special type whose subtype is in none of them keeps only the writes made before
                // the switch.
                if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6))
                        || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))
                        || (chartType == 0 && (chartSubType == 4 || chartSubType == 5))
                        || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                }
                return;
            // Style 2 is where several branches call setSeriesStyleFlags and then clear bit 5 of
            // -197 that was set before the switch.
            case 2:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                // The last argument 4 is ORed into -134. If it still holds the 4
                                // written by resetChartItems, 4 | 4 leaves it at 4, whereas 8
                                // would give 12.
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                                AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                                return;
                            }
                            // Subtype 6 gets the legend and element 1 bit 1 but no label
                            // alignment, unlike style 1.
                            if (chartSubType == 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                            }
                            return;
                        }
                        // Type 3 subtypes 0, 2, 4 and 5 only show the axis at 3. Subtypes 1 and 3
                        // clear the axis bit, set each series' 16577 to 1, OR 2 into -134 and
                        // write 50 to -381.
                        if (chartType == 3) {
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5) {
                                if (chartSubType != 1 && chartSubType != 3) {
                                    return;
                                }
                                // Passing false makes setAxisVisibleFlag clear bit 3 of -197 and
                                // skip the position writes. Any later setLegendVisibleFlag call on
                                // this chart then writes nothing until the bit is set again.
                                setAxisVisibleFlag(doorsRecord, chartIndex, 3, false);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 1, 2);
                                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -381, 50);
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 3, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        // Type 4 moves the legend to 3 but keeps the same marker arguments as
                        // style 1.
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        // Type 5 below subtype 3 writes 1 to -122. The same write appears for type
                        // 2 in styles 3, 14 and 15 and for type 5 in style 11.
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -122, 1);
                                return;
                            }
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        // Type 6 writes 70 to -130, where styles 1, 4, 5 and 7 write 75.
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 3, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -130, 70);
                            return;
                        }
                        if (chartType == 7) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        // Type 8 places the legend only, leaving marker bits as they were.
                        if (chartType == 8) {
                            if (chartSubType == 0 || chartSubType == 1) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            }
                            return;
                        }
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                            return;
                        }
                        if (chartType == 13) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                        }
                        return;
                    }
                    // Type 1 subtype 0 writes -48 and 227 without touching marker bits. Style 9
                    // repeats the same pair for this subtype.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -48);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 227);
                        return;
                    }
                    // Type 1 subtypes 1 and 2 leave this block without returning and run the
                    // shared tail at the end of the case.
                    if (chartSubType != 1 && chartSubType != 2) {
                        // Subtype 3 calls setStyleFlagsAxis with 0, 10, false and 45, then writes
                        // 160 to -133 and 0 to -117. setMarkerFlags with two false values passes
                        // only false to setStyleFlags and so writes nothing.
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, false);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 0, 10, false, 45);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 160);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -117, 0);
                            return;
                        }
                        if (chartSubType != 4 && chartSubType != 5) {
                            return;
                        }
                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                        return;
                    }
                }
                else {
                    // Type 0 subtype 0 is the only style 2 branch that passes true and 90 to
                    // setSeriesStyleFlags. Each series therefore gets 90 written to -255 and 0 to
                    // -256 under 26, while 16577 is not rewritten because the b2 argument is
                    // false.
                    if (chartType == 0 && chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                        setMarkerFlags(doorsRecord, chartIndex, true, false);
                        setSeriesStyleFlags(doorsRecord, chartIndex, true, 90, false, 0, 4);
                        AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -90);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 444);
                        return;
                    }
                    // Type 0 subtypes 1 and 2 skip this block and fall to the shared tail together
                    // with type 1 subtypes 1 and 2.
                    if (chartType != 0 || (chartSubType != 1 && chartSubType != 2)) {
                        // Type 0 subtype 3 or 6 and special subtype 0 or 6 get the same settings
                        // as type 1 subtype 3 above.
                        if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, false);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 0, 10, false, 45);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 160);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -117, 0);
                            return;
                        }
                        if ((chartType == 0 && (chartSubType == 4 || chartSubType == 5)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                }
                // Shared tail for types 0 and 1 with subtype 1 or 2. It sets the legend at 3 and
                // passes true for element 0 only. Series flags get no per-series values and 4 for
                // -134. Then bit 5 is cleared and 100 and 79 are written to -132 and -133.
                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                setMarkerFlags(doorsRecord, chartIndex, true, false);
                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 100);
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 79);
                return;
            case 3:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                // Type 2 below subtype 6 places the legend and writes 1 to -122,
                                // leaving marker bits unchanged.
                                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -122, 1);
                                return;
                            }
                            if (chartSubType == 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            }
                            return;
                        }
                        // Type 3 subtypes 1 and 3 return inside. Subtypes 0, 2, 4 and 5 skip the
                        // if body, and because the else belongs to the type 3 test they drop to
                        // the shared tail after it, the same one type 6 reaches.
                        if (chartType == 3) {
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5) {
                                if (chartSubType != 1 && chartSubType != 3) {
                                    return;
                                }
                                setAxisVisibleFlag(doorsRecord, chartIndex, 4, true);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 8);
                                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -381, 50);
                                return;
                            }
                        }
                        else {
                            if (chartType == 4) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                                return;
                            }
                            if (chartType == 5) {
                                if (chartSubType < 3) {
                                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                                    return;
                                }
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                                setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                                return;
                            }
                            // Type 6 is the only type here that leaves the else without returning,
                            // so it too runs the shared tail below.
                            if (chartType != 6) {
                                if (chartType == 7) {
                                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                                    return;
                                }
                                if (chartType == 8) {
                                    // Type 8 subtype 0 puts the legend at 3 and passes true for
                                    // both marker arguments. Subtype 1 instead changes series
                                    // flags without marker changes.
                                    if (chartSubType == 0) {
                                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                        setMarkerFlags(doorsRecord, chartIndex, true, true);
                                        return;
                                    }
                                    if (chartSubType == 1) {
                                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                        setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                                    }
                                    return;
                                }
                                if (chartType == 9) {
                                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                                    if (chartSubType > 1) {
                                        setLegendFlags(doorsRecord, chartIndex, true, false);
                                    }
                                    return;
                                }
                                if (chartType == 13) {
                                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                                }
                                return;
                            }
                        }
                        // Shared tail for type 3 subtypes 0, 2, 4 and 5 and for type 6. It places
                        // the axis at 4, sets each series' 16577 to 3 and ORs 8 into -134, so a
                        // -134 still holding 4 from the reset becomes 12.
                        setAxisVisibleFlag(doorsRecord, chartIndex, 4, true);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 8);
                        return;
                    }
                    // Type 1 subtype 0 sets each series' 16577 to 1, clears bit 5 and writes 0 and
                    // 65 to -132 and -133.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 1, 4);
                        AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 65);
                        return;
                    }
                    if (chartSubType != 1 && chartSubType != 2) {
                        // Subtype 3 calls setStyleFlagsAxis with 0, 0, false and 65 and then
                        // writes -379 = 300. The matching branch for type 0 and special types
                        // below writes 150 to -379.
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 0, 0, false, 65);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 65);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -117, 150);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 300);
                            return;
                        }
                        if (chartSubType != 4 && chartSubType != 5) {
                            return;
                        }
                        // Subtypes 4 and 5 give element 0 bit 1 false through setMarkerFlags(true,
                        // false), change series flags with 4 and clear bit 5. -133 gets 79 and
                        // -379 gets 50.
                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                        setMarkerFlags(doorsRecord, chartIndex, true, false);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                        AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 79);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                        return;
                    }
                    // Type 1 subtypes 1 and 2 come here after the subtype 3, 4 and 5 tests fail.
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    return;
                }
                // Type 0 subtype 0 writes only the legend position and the -132, -133 pair (-22
                // and 164); style 10 uses -35 and 164.
                if (chartType == 0 && chartSubType == 0) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -22);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 164);
                    return;
                }
                if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    return;
                }
                // This group repeats the type 1 subtype 3 settings of style 3 except for -379,
                // which gets 150 instead of 300.
                if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 0, 0, false, 65);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 65);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -117, 150);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 150);
                    return;
                }
                // Type 0 subtype 4 or 5 and special subtype 1 or 2 match type 1 subtypes 4 and 5,
                // minus the -379 write.
                if ((chartType == 0 && (chartSubType == 4 || chartSubType == 5)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    setMarkerFlags(doorsRecord, chartIndex, true, false);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                    setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                    AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 79);
                }
                return;
            case 4:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                return;
                            }
                            if (chartSubType == 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            }
                            return;
                        }
                        if (chartType == 3) {
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5 && chartSubType != 1 && chartSubType != 3) {
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            // Type 4 calls setStyleFlags directly with true for the first, second,
                            // fourth and fifth flags. Element 0 bit 1 is given false, while
                            // element 0 bit 6 and element 1 bits 1 and 6 are given true.
                            setStyleFlags(doorsRecord, chartIndex, true, true, false, true, true, false);
                            return;
                        }
                        // Type 5 subtypes 3 and up add the axis settings with false and 15 but no
                        // label alignment in this style.
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                return;
                            }
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -130, 75);
                            return;
                        }
                        if (chartType == 7) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 8) {
                            // Type 8 subtype 0 places the legend and sets each series' 16577 to 3
                            // with no marker change. Subtype 1 instead sets both marker bits.
                            if (chartSubType == 0) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                                return;
                            }
                            if (chartSubType == 1) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                            return;
                        }
                        if (chartType == 13) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                        }
                        return;
                    }
                    // Type 1 subtype 0 writes 0 and 100 to -132 and -133; style 5 writes the same
                    // pair.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 100);
                        return;
                    }
                    if (chartSubType != 1 && chartSubType != 2) {
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                            return;
                        }
                        if (chartSubType != 4 && chartSubType != 5) {
                            return;
                        }
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                        return;
                    }
                }
                else {
                    // Type 0 subtype 0 passes true, 0, true and 1 to setSeriesStyleFlags. Each
                    // series gets 0 in -255 and -256 and 1 in 16577, and bit 5 is then cleared.
                    if (chartType == 0 && chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setSeriesStyleFlags(doorsRecord, chartIndex, true, 0, true, 1, 4);
                        AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 65);
                        return;
                    }
                    // Type 0 subtypes 1 and 2 fall to the shared tail, and the four axis groups
                    // get the common style 1 settings.
                    if (chartType != 0 || (chartSubType != 1 && chartSubType != 2)) {
                        if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6))
                                || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))
                                || (chartType == 0 && (chartSubType == 4 || chartSubType == 5))
                                || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                }
                // Shared tail for types 0 and 1 with subtype 1 or 2. It sets the legend at 1 and
                // element 1 bit 1, changes series flags with 4 and clears bit 5, with no -132 or
                // -133 write.
                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                setMarkerFlags(doorsRecord, chartIndex, false, true);
                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                return;
            case 5:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                // Type 2 below subtype 6 gives element 0 bit 1 false and element 1
                                // bit 1, element 0 bit 6 and element 1 bit 1 true. Element 1 is
                                // therefore read and written twice in one call.
                                setStyleFlags(doorsRecord, chartIndex, true, true, false, true, false, false);
                                return;
                            }
                            if (chartSubType == 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            }
                            return;
                        }
                        if (chartType == 3) {
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5 && chartSubType != 1 && chartSubType != 3) {
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                return;
                            }
                            // Type 5 subtypes 3 to 5 align only element 0 here, where style 1 also
                            // aligns element 4.
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -130, 75);
                            return;
                        }
                        if (chartType == 7) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 8) {
                            if (chartSubType == 0 || chartSubType == 1) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        // Type 9 follows the same pattern as styles 1 to 4.
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                        }
                        return;
                    }
                    // Type 1 subtype 0 uses 0 and 100 for -132 and -133, as in style 4.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 100);
                        return;
                    }
                    if (chartSubType != 1 && chartSubType != 2) {
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                            return;
                        }
                        if (chartSubType != 4 && chartSubType != 5) {
                            return;
                        }
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                        return;
                    }
                    // Type 1 subtypes 1 and 2 get the legend at 1 and element 1 bit 1.
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    return;
                }
                // Type 0 subtype 0 writes -24 and 100. Styles 6, 8 and 14 use the same pair for
                // this subtype.
                if (chartType == 0 && chartSubType == 0) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -24);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 100);
                    return;
                }
                if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    return;
                }
                if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6))
                        || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))
                        || (chartType == 0 && (chartSubType == 4 || chartSubType == 5))
                        || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                }
                return;
            case 6:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                            }
                            return;
                        }
                        // Each type 3 subtype is in only one of the groups 0/4, 2/5 and 1/3, and
                        // all three bodies are the same. The final test returns early for the
                        // first two groups after their body has run.
                        if (chartType == 3) {
                            if (chartSubType == 0 || chartSubType == 4) {
                                setAxisVisibleFlag(doorsRecord, chartIndex, 4, true);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                            }
                            if (chartSubType == 2 || chartSubType == 5) {
                                setAxisVisibleFlag(doorsRecord, chartIndex, 4, true);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                            }
                            if (chartSubType != 1 && chartSubType != 3) {
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 4, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        // Type 4 places the legend at 3 and passes true for both marker arguments.
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                return;
                            }
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                            setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        // Type 6 places the axis at 4 and writes 70 to -130.
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 4, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -130, 70);
                            return;
                        }
                        if (chartType == 7) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 8) {
                            if (chartSubType == 0) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                                return;
                            }
                            // Type 8 subtype 1 adds series flags with 16577 set to 3 and -134 ORed
                            // with 4.
                            if (chartSubType == 1) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                            }
                            return;
                        }
                        // Type 9 passes true for both marker arguments in this style, so element 0
                        // bit 1 is also given false.
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                        }
                        return;
                    }
                    // Type 1 subtype 0 sets both marker bits and writes 0 and 247 to -132 and
                    // -133.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, true, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 247);
                        return;
                    }
                    if (chartSubType == 1 || chartSubType == 2) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        return;
                    }
                    // Subtype 3, plain or bar-like, leaves this block and runs the shared tail at
                    // the end of the case.
                    if (chartSubType != 3) {
                        if (chartSubType != 4 && chartSubType != 5) {
                            return;
                        }
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                        return;
                    }
                }
                else {
                    if (chartType == 0 && chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -24);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 100);
                        return;
                    }
                    if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        return;
                    }
                    // Type 0 subtype 3 or 6 and special subtype 0 or 6 skip this block and also
                    // reach the shared tail. Subtypes 4 and 5 and special subtypes 1 and 2 get the
                    // common axis settings instead.
                    if ((chartType != 0 || (chartSubType != 3 && chartSubType != 6))
                            && (!isSpecialChartType(chartType, chartSubType) || (chartSubType != 0 && chartSubType != 6))) {
                        if ((chartType == 0 && (chartSubType == 4 || chartSubType == 5)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                }
                // Shared tail for the groups using the twelve-entry 286 list: type 0 subtype 3 or
                // 6, special subtype 0 or 6, and type 1 or bar-like subtype 3. It sets the legend
                // at 3, the axis settings and series flags with 4, clears bit 5, and writes 84 to
                // -133 and 53 to -117.
                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 84);
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -117, 53);
                return;
            case 7:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                // Type 2 below subtype 6 sets each series' 16577 to 3 and clears
                                // bit 5, with no marker change.
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                                AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                            }
                            return;
                        }
                        // All three type 3 groups get the axis at 1 and element 1 bit 1, through
                        // the same three if blocks as style 6.
                        if (chartType == 3) {
                            if (chartSubType == 0 || chartSubType == 4) {
                                setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                            }
                            if (chartSubType == 2 || chartSubType == 5) {
                                setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                            }
                            if (chartSubType != 1 && chartSubType != 3) {
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                                return;
                            }
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            // Type 5 subtypes 3 and up call setStyleFlags with the first three
                            // flags true. Element 0 bit 1 is given false and elements 1 and 4 bit
                            // 1 are given true.
                            setStyleFlags(doorsRecord, chartIndex, true, true, true, false, false, false);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -130, 75);
                            return;
                        }
                        if (chartType == 7) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 8) {
                            // Type 8 subtype 0 sets both marker bits and changes series flags with
                            // 3 and 4. Subtype 1 only sets the marker bits.
                            if (chartSubType == 0) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                                return;
                            }
                            if (chartSubType == 1) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                        }
                        return;
                    }
                    // Type 1 subtype 0 writes -20 and 115 to -132 and -133; style 12 repeats this
                    // pair for the same subtype.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -20);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 115);
                        return;
                    }
                    if (chartSubType != 1 && chartSubType != 2) {
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                            return;
                        }
                        if (chartSubType != 4 && chartSubType != 5) {
                            return;
                        }
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        // Subtypes 4 and 5 give element 1 bits 1 and 6 true through setStyleFlags
                        // and then write 50 to -379 after the axis call.
                        setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                        return;
                    }
                    // Type 1 subtypes 1 and 2 set both marker bits in style 7.
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, true, true);
                    return;
                }
                // Type 0 subtype 0 sets both marker bits and writes -43 and 267 to -132 and -133.
                if (chartType == 0 && chartSubType == 0) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, true, true);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -43);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 267);
                    return;
                }
                if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, true, true);
                    return;
                }
                if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                    return;
                }
                // Type 0 subtype 4 or 5 and special subtype 1 or 2 use the same setStyleFlags
                // pattern as type 1 subtypes 4 and 5, without the -379 write.
                if ((chartType == 0 && (chartSubType == 4 || chartSubType == 5)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                }
                return;
            case 8:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                // Type 2 below subtype 6 puts the legend at 3 and gives element 1
                                // bits 1 and 6 true.
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                            }
                            return;
                        }
                        if (chartType == 3) {
                            // Type 3 subtypes 1 and 3 clear the axis bit and set each series'
                            // 16577 to 0, ORing 2 into -134. Subtypes 0, 2, 4 and 5 show the axis
                            // at 3 and use 1 and 8.
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5) {
                                if (chartSubType != 1 && chartSubType != 3) {
                                    return;
                                }
                                setAxisVisibleFlag(doorsRecord, chartIndex, 3, false);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 0, 2);
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 3, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 1, 8);
                            return;
                        }
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                return;
                            }
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                            setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 3, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            // Type 6 sets each series' 16577 to 3 and ORs 8 into -134, so a -134
                            // still holding 4 from the reset becomes 12.
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 8);
                            return;
                        }
                        if (chartType == 7) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 8) {
                            if (chartSubType == 0 || chartSubType == 1) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                        }
                        return;
                    }
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        // Type 1 subtype 0 writes -58 and 326 to -132 and -133.
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -58);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 326);
                        return;
                    }
                    if (chartSubType == 1 || chartSubType == 2) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        return;
                    }
                    // Subtype 3 leaves the block and runs the shared tail; subtypes 4 and 5 add
                    // the -379 write.
                    if (chartSubType != 3) {
                        if (chartSubType != 4 && chartSubType != 5) {
                            return;
                        }
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -379, 50);
                        return;
                    }
                }
                else {
                    if (chartType == 0 && chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -24);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 100);
                        return;
                    }
                    if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        return;
                    }
                    // Type 0 subtype 3 or 6 and special subtype 0 or 6 reach the shared tail as
                    // well.
                    if ((chartType != 0 || (chartSubType != 3 && chartSubType != 6))
                            && (!isSpecialChartType(chartType, chartSubType) || (chartSubType != 0 && chartSubType != 6))) {
                        if ((chartType == 0 && (chartSubType == 4 || chartSubType == 5)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 1 || chartSubType == 2))) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                }
                // Shared tail for the same groups as in style 6. It sets the legend at 1, element
                // 1 bit 1 and the common axis settings, then 150 to -133 and 0 to -117.
                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                setMarkerFlags(doorsRecord, chartIndex, false, true);
                setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 150);
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -117, 0);
                return;
            case 9:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        if (chartType == 3) {
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5) {
                                if (chartSubType != 1 && chartSubType != 3) {
                                    return;
                                }
                                // Type 3 subtypes 1 and 3 show the axis at 1, set each series'
                                // 16577 to 1, OR 8 into -134 and write 50 to -381.
                                setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 1, 8);
                                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -381, 50);
                                return;
                            }
                            // The other type 3 subtypes pass position 1 with false.
                            // setAxisVisibleFlag then only clears bit 3 of -197, and the position
                            // is not written.
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, false);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 0, 2);
                            return;
                        }
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        if (chartType == 5) {
                            // Type 5 below subtype 3 changes series flags without per-series
                            // values and with 4 for -134, and leaves bit 5 set.
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                return;
                            }
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                            setLabelAlignment(doorsRecord, chartIndex, 4, 1);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, false, 15);
                            return;
                        }
                        if (chartType == 6) {
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 8);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -130, 70);
                            return;
                        }
                        // Type 8 subtype 0 puts the legend at 3 with both marker bits. Every other
                        // subtype, not only 1, gets both marker bits and series flags with 3 and
                        // 4.
                        if (chartType == 8) {
                            if (chartSubType == 0) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                                return;
                            }
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                            return;
                        }
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        }
                        return;
                    }
                    // Type 1 subtype 0 writes -48 and 227, the same pair as style 2.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -48);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 227);
                        return;
                    }
                    // Only subtype 3 gets settings here; subtypes 4 and 5 of type 1 or a bar-like
                    // type return with only the writes made before the switch.
                    if (chartSubType != 1 && chartSubType != 2) {
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                }
                else {
                    if (chartType == 0 && chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -70);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 355);
                        return;
                    }
                    // Type 0 subtypes 1 and 2 fall to the shared tail. Type 0 subtype 3 or 6 and
                    // special subtype 0 or 6 get the common axis settings.
                    if (chartType != 0 || (chartSubType != 1 && chartSubType != 2)) {
                        if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                }
                // Shared tail for types 0 and 1 with subtype 1 or 2: the legend at 1, element 1
                // bit 1, and 100 and 50 written to -132 and -133.
                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                setMarkerFlags(doorsRecord, chartIndex, false, true);
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 100);
                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 50);
                return;
            case 10:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        if (chartType == 3) {
                            // Type 3 subtypes 0, 4, 2 and 5 clear the axis bit and set each
                            // series' 16577 to 1, ORing 10 into -134, so 4 becomes 14 if the reset
                            // value remains. Subtypes 1 and 3 instead show the axis at 1.
                            if (chartSubType != 0 && chartSubType != 4) {
                                if (chartSubType == 2 || chartSubType == 5) {
                                    setAxisVisibleFlag(doorsRecord, chartIndex, 1, false);
                                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                                    setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 1, 10);
                                }
                            }
                            else {
                                setAxisVisibleFlag(doorsRecord, chartIndex, 1, false);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 1, 10);
                            }
                            if (chartSubType != 1 && chartSubType != 3) {
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            return;
                        }
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        if (chartType == 5) {
                            if (chartSubType < 3) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, false, true);
                                setLabelAlignment(doorsRecord, chartIndex, 0, 1);
                                return;
                            }
                            // Type 5 subtypes 3 and up only change series flags here, with no
                            // legend, marker or axis writes.
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                            return;
                        }
                        if (chartType == 6) {
                            // Type 6 clears the axis bit and sets each series' 16577 to 3, ORing
                            // 10 into -134.
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, false);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 10);
                            return;
                        }
                        if (chartType == 8) {
                            if (chartSubType == 0) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                                setMarkerFlags(doorsRecord, chartIndex, true, true);
                            }
                            return;
                        }
                        // Type 9 puts the legend at 3 and gives element 1 bits 1 and 6 true.
                        // Subtypes above 1 also give element 3 bits 1 and 6 true through
                        // setLegendFlags(true, true).
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                            setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, true);
                            }
                        }
                        return;
                    }
                    // Type 1 subtype 0 writes 0 and 269 to -132 and -133 and gives element 1 bits
                    // 1 and 6 true.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                        setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 269);
                        return;
                    }
                    if (chartSubType != 1 && chartSubType != 2) {
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                    return;
                }
                // Type 0 subtype 0 places the legend at 3 and writes -35 and 164 without marker
                // changes.
                if (chartType == 0 && chartSubType == 0) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -35);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 164);
                    return;
                }
                if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                    return;
                }
                // Only the twelve-entry 286-list group gets settings here. Type 0 subtype 4 or 5
                // and special subtype 1 or 2, whose list has eight entries, keep only the writes
                // made before the switch.
                if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                }
                return;
            case 11:
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType != 1 && !isBarLikeChartType(chartType, chartSubType)) {
                        if (chartType == 2) {
                            if (chartSubType < 6) {
                                setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                                setMarkerFlags(doorsRecord, chartIndex, true, false);
                            }
                            return;
                        }
                        // Type 3 subtypes 0, 4, 2 and 5 show the axis at 1, set each series' 16577
                        // to 1 and OR 8 into -134. Subtypes 1 and 3 return unchanged.
                        if (chartType == 3) {
                            if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5) {
                                return;
                            }
                            setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 1, 8);
                            return;
                        }
                        if (chartType == 4) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            return;
                        }
                        if (chartType == 5) {
                            // Type 5 below subtype 3 changes series flags, clears bit 5 and writes
                            // 1 to -122 without placing the legend.
                            if (chartSubType < 3) {
                                setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, false, 0, 4);
                                AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                                AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -122, 1);
                            }
                            return;
                        }
                        // Type 8 of any subtype sets both marker bits and changes series flags
                        // with 3 and 4.
                        if (chartType == 8) {
                            setMarkerFlags(doorsRecord, chartIndex, true, true);
                            setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                            return;
                        }
                        if (chartType == 9) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            if (chartSubType > 1) {
                                setLegendFlags(doorsRecord, chartIndex, true, false);
                            }
                        }
                        return;
                    }
                    // Type 1 subtype 0 puts the legend at 3, sets both marker bits and writes -50
                    // and 182.
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                        setMarkerFlags(doorsRecord, chartIndex, true, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -50);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 182);
                        return;
                    }
                    if (chartSubType != 1 && chartSubType != 2) {
                        if (chartSubType == 3) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                        }
                        return;
                    }
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    return;
                }
                // Type 0 subtype 0 gives element 1 bits 1 and 6 true and writes 0 and 199 to -132
                // and -133.
                if (chartType == 0 && chartSubType == 0) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    setStyleFlags(doorsRecord, chartIndex, false, true, false, false, true, false);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 0);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 199);
                    return;
                }
                if (chartType == 0 && (chartSubType == 1 || chartSubType == 2)) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    return;
                }
                // Only the twelve-entry group gets the axis settings; type 0 subtype 4 or 5 and
                // special subtype 1 or 2 are left as they are.
                if ((chartType == 0 && (chartSubType == 3 || chartSubType == 6)) || (isSpecialChartType(chartType, chartSubType) && (chartSubType == 0 || chartSubType == 6))) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                    setStyleFlagsAxis(doorsRecord, chartIndex, 20, 15, true, 0);
                }
                return;
            case 12:
                // Style 12 is handled for type 1 subtype 0, type 2 below subtype 6, type 3
                // subtypes 0, 2, 4 and 5, type 4 and type 0 subtype 0. Every other type keeps only
                // the writes made before the switch.
                if (chartType != 0 && !isSpecialChartType(chartType, chartSubType)) {
                    if (chartType == 1) {
                        if (chartSubType == 0) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -20);
                            AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 115);
                        }
                        return;
                    }
                    if (chartType == 2) {
                        if (chartSubType < 6) {
                            setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                            setMarkerFlags(doorsRecord, chartIndex, false, true);
                        }
                        return;
                    }
                    if (chartType == 3) {
                        if (chartSubType != 0 && chartSubType != 4 && chartSubType != 2 && chartSubType != 5) {
                            return;
                        }
                        setAxisVisibleFlag(doorsRecord, chartIndex, 1, true);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        return;
                    }
                    if (chartType == 4) {
                        // Type 4 gets only both marker bits, with no legend write.
                        setMarkerFlags(doorsRecord, chartIndex, true, true);
                    }
                    return;
                }
                if (chartType == 0 && chartSubType == 0) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 3);
                    setMarkerFlags(doorsRecord, chartIndex, true, true);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -40);
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 315);
                }
                return;
            case 13:
                // Type 0 subtype 0 writes 25 and 80 to -132 and -133, the only positive first
                // value among this subtype's styles.
                if (chartType == 0) {
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, 25);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 80);
                    }
                    return;
                }
                // Type 1 subtype 0 changes only element 1 bit 1 and writes -20 and 269, with no
                // legend write.
                if (chartType == 1) {
                    if (chartSubType == 0) {
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -20);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 269);
                    }
                    return;
                }
                // Type 2 style 13 is reached from position 8 for subtypes below 3.
                if (chartType == 2 && chartSubType < 6) {
                    setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                    setMarkerFlags(doorsRecord, chartIndex, false, true);
                }
                return;
            case 14:
                // Type 0 subtype 0 repeats style 5's settings and the -24, 100 pair.
                if (chartType == 0) {
                    if (chartSubType == 0) {
                        setLegendVisibleFlag(doorsRecord, chartIndex, 1);
                        setMarkerFlags(doorsRecord, chartIndex, false, true);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -24);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 100);
                    }
                    return;
                }
                // Type 2 style 14, reached from position 9 for subtypes below 3, only writes 1 to
                // -122.
                if (chartType == 2 && chartSubType < 6) {
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -122, 1);
                }
                return;
            case 15:
                // Type 0 subtype 0 gives element 0 bit 1 false through setMarkerFlags(true, false)
                // and writes -20 and 269.
                if (chartType == 0) {
                    if (chartSubType == 0) {
                        setMarkerFlags(doorsRecord, chartIndex, true, false);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -132, -20);
                        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -133, 269);
                    }
                    return;
                }
                // Type 2 style 15, reached from position 4 for subtypes 3 to 5, sets each series'
                // 16577 to 3, clears bit 5 and writes 1 to -122.
                if (chartType == 2 && chartSubType < 6) {
                    setSeriesStyleFlags(doorsRecord, chartIndex, false, 0, true, 3, 4);
                    AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), false, 5));
                    AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -122, 1);
                }
                return;
            // Style numbers outside 1 to 15 make no writes beyond those done before the switch.
            default:
                return;
        }
    }

    /**
     * Changes bits 4 to 7 of -189 for one element, passing alignment == 0 for bit 4 up to
     * alignment == 3 for bit 7, so exactly one of the four setFlagBit calls gets true. Example:
     * alignment 1 gives false, true, false, false for bits 4, 5, 6 and 7. Values outside 0 to 3
     * skip the write, and callers here always pass element 0 or 4 with alignment 1.
     */
    private static void setLabelAlignment(final DoorsRecord doorsRecord, final int chartIndex, final int element, final int alignment) {
        if (alignment >= 0 && alignment <= 3) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, element, -189, AttrHelper.setFlagBit(AttrHelper.setFlagBit(AttrHelper.setFlagBit(AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, element, -189), alignment == 0, 4), alignment == 1, 5), alignment == 2, 6), alignment == 3, 7));
        }
    }

    /**
     * Changes bit 1 and bit 6 of -190 on elements 0, 1 and 4, with one read and write per true
     * argument. A false argument leaves its bit alone rather than clearing it. b is the odd one
     * out: it gives element 0 bit 1 false, while b2 and b3 give bit 1 true for elements 1 and 4,
     * and b4 to b6 give bit 6 true for elements 0, 1 and 4.
     */
    private static void setStyleFlags(final DoorsRecord doorsRecord, final int chartIndex, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6) {
        if (b) {
            // Each write rereads the element through getIntAttrDThird. When two true arguments
            // touch the same element, as b and b4 do for element 0, the second change builds on
            // the first only if that read returns the value just stored.
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 0, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 0, -190), false, 1));
        }
        if (b2) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 1, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 1, -190), true, 1));
        }
        if (b3) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 4, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 4, -190), true, 1));
        }
        if (b4) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 0, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 0, -190), true, 6));
        }
        if (b5) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 1, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 1, -190), true, 6));
        }
        if (b6) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 4, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 4, -190), true, 6));
        }
    }

    /**
     * Writes the position to 16220, and a companion value to 16225, only when bit 3 of -197 is
     * already set; otherwise the call does nothing. Positions 1 and 3 pair with 0 and any other
     * position with 1, and this class passes only 1 and 3.
     */
    private static void setLegendVisibleFlag(final DoorsRecord doorsRecord, final int chartIndex, final int position) {
        if (AttrHelper.testBit(AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197), 3)) {
            AttrHelper.setAttrF(doorsRecord, chartIndex, 458752, 16220, position);
            if (position == 1 || position == 3) {
                AttrHelper.setAttrF(doorsRecord, chartIndex, 458752, 16225, 0);
            }
            else {
                AttrHelper.setAttrF(doorsRecord, chartIndex, 458752, 16225, 1);
            }
        }
    }

    /**
     * Gives element 3 the same bit 1 and bit 6 changes that setStyleFlags gives elements 0, 1 and
     * 4. It is called only from the type 9 branches and only for subtypes above 1.
     */
    private static void setLegendFlags(final DoorsRecord doorsRecord, final int chartIndex, final boolean b, final boolean b2) {
        if (b) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 3, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 3, -190), true, 1));
        }
        if (b2) {
            AttrHelper.setIntAttrWithIndex(doorsRecord, chartIndex, 131072, 3, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(doorsRecord, chartIndex, 131072, 3, -190), true, 6));
        }
    }

    /**
     * Unlike setLegendVisibleFlag, this writes bit 3 of -197 itself. With true it sets the bit and
     * then writes the position exactly as setLegendVisibleFlag would; with false it only clears
     * the bit and leaves 16220 and 16225 untouched. The position-to-16225 rule appears in both
     * methods and must stay the same in each.
     */
    private static void setAxisVisibleFlag(final DoorsRecord doorsRecord, final int chartIndex, final int position, final boolean b) {
        // -197 is read once before either branch, so the bit change starts from the value present
        // on entry, including bit 5 set earlier by applyChartStyle.
        final int intAttr = AttrHelper.getIntAttr(doorsRecord, chartIndex, 196608, -197);
        if (b) {
            AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(intAttr, true, 3));
            AttrHelper.setAttrF(doorsRecord, chartIndex, 458752, 16220, position);
            if (position == 1 || position == 3) {
                AttrHelper.setAttrF(doorsRecord, chartIndex, 458752, 16225, 0);
            }
            else {
                AttrHelper.setAttrF(doorsRecord, chartIndex, 458752, 16225, 1);
            }
        }
        else {
            AttrHelper.setIntAttrDefault(doorsRecord, chartIndex, 196608, -197, AttrHelper.setFlagBit(intAttr, false, 3));
        }
    }

    /**
     * Writes n2, n3 and n4 to -380, -381 and -69, then changes bit 1 of -103 according to b.
     * Callers pass 20, 15, true, 0 for the bar and special groups, 20, 15, false, 15 for type 5,
     * and 0, 10, false, 45 or 0, 0, false, 65 for some subtype 3 styles.
     */
    private static void setStyleFlagsAxis(final DoorsRecord doorsRecord, final int chartIndex, final int n2, final int n3, final boolean b, final int n4) {
        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -380, n2);
        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -381, n3);
        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -69, n4);
        final int intAttrFlag = AttrHelper.getIntAttrAltFlag(doorsRecord, chartIndex, 196608, 58, -103, false);
        // When the read of -103 returns Integer.MAX_VALUE, 1 replaces it before the bit change, so
        // the stored result is built from 1 rather than from that value.
        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 58, -103, AttrHelper.setFlagBit((intAttrFlag == Integer.MAX_VALUE) ? 1 : intAttrFlag, b, 1));
    }

    /**
     * For each series it applies ids 16577, 16447 and 16448 with false. When b is set it writes n2
     * to -255 and 0 to -256 under 26, and when b2 is set it writes n3 to 16577. Bars get only the
     * three applies. Last, n4 is ORed into -134. Example: n4 8 with -134 still at 4 gives 12.
     */
    private static void setSeriesStyleFlags(final DoorsRecord doorsRecord, final int chartIndex, final boolean b, final int n2, final boolean b2, final int n3, final int n4) {
        // The index arrays are fetched again here rather than passed in, and a null array skips
        // its loop just as in resetChartItems.
        final int[] seriesIndexes = ChartEditUtil.getSeriesIndexes(doorsRecord, chartIndex);
        final int[] barIndexes = ChartEditUtil.getBarIndexes(doorsRecord, chartIndex);
        if (seriesIndexes != null) {
            for (int length = seriesIndexes.length, i = 0; i < length; ++i) {
                // The apply for 16577 comes before the n3 write to the same id in this iteration,
                // so n3 is the last value written for that series.
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 655360, seriesIndexes[i], -1, 16577, false);
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 655360, seriesIndexes[i], -1, 16447, false);
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 655360, seriesIndexes[i], -1, 16448, false);
                if (b) {
                    AttrHelper.setIntAttrTwo(doorsRecord, chartIndex, 655360, seriesIndexes[i], 26, -255, n2);
                    AttrHelper.setIntAttrTwo(doorsRecord, chartIndex, 655360, seriesIndexes[i], 26, -256, 0);
                }
                if (b2) {
                    AttrHelper.setAttrFFull(doorsRecord, chartIndex, 655360, seriesIndexes[i], 16577, n3);
                }
            }
        }
        if (barIndexes != null) {
            for (int length2 = barIndexes.length, j = 0; j < length2; ++j) {
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 327680, barIndexes[j], -1, 16577, false);
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 327680, barIndexes[j], -1, 16447, false);
                ChartEditUtil.applyChartAttr(doorsRecord, chartIndex, 327680, barIndexes[j], -1, 16448, false);
            }
        }
        // OR can only add bits, so no style can remove through this call the 4 that
        // resetChartItems wrote to -134.
        AttrHelper.setIntAttrEx(doorsRecord, chartIndex, 196608, 31, -134, AttrHelper.getIntAttrAlt(doorsRecord, chartIndex, 196608, 31, -134) | n4);
    }

    /**
     * Shortcut for setStyleFlags that touches only bit 1 of elements 0 and 1: b gives element 0
     * false and b2 gives element 1 true. setMarkerFlags(false, false) writes nothing, and most
     * branches pass false and true, changing element 1 alone.
     */
    private static void setMarkerFlags(final DoorsRecord doorsRecord, final int chartIndex, final boolean b, final boolean b2) {
        setStyleFlags(doorsRecord, chartIndex, b, b2, false, false, false, false);
    }
}
