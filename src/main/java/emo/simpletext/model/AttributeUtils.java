package emo.simpletext.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import app.ui.widget.FormatAttributes;
import emo.commonkit.MeasureUtil;
import emo.format.tables.AttrTables;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import emo.doors.settings.AppSettings;
import emo.interfacekit.lookup.PackedTable;
import emo.resource.label.ResourceStrings;
import emo.simpletext.control.CharStyleWriter;
import emo.simpletext.control.TextControlUtil;

import java.util.ArrayList;

public class AttributeUtils {
    private static STAttrStyleManager textStyleManager = null;
    private static STAttrStyleManager sheetStyleManager = null;

    /**
     * Returns a per-key width for the listed attribute keys. Every other key gets 8.
     */
    public static int getTypeSize(int attr) {
        switch (attr) {
            case -365:
            case 16043:
                return 2;
            case -320:
            case -396:
                return 3;
            case -319:
            case -318:
                return 6;
            case -296:
            case 16040:
                return 4;
            case -361:
            case -359:
                return 3;
        }
        return 8;
    }

    /**
     * Returns the built-in default for attribute key attr under object type type.
     * Integer.MIN_VALUE means there is no default for this key. Types 0 to 3, 23 and 25 use the
     * table at the end. Type 27 and types 6 and 15 to 18 use the block after the switch. Keys -47
     * to -44 in type 7 depend on MeasureUtil.pixelsPerPoint at call time.
     */
    public static int getDefaultAttrValue(int attr, int type) {
        if (type != 0 && type != 1 && type != 2 && type != 3 && type != 23 && type != 25) {
            if (type != 27) {
                switch (type) {
                    case 6:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        break;
                    case 7:
                        if (attr != -406) {
                            if (attr != -405 && attr != -1 && attr != -8) {
                                if (attr != -358) {
                                    if (attr != -357) {
                                        if (attr != -309 && attr != -308) {
                                            switch (attr) {
                                                case -467:
                                                case -466:
                                                case -465:
                                                case -464:
                                                case -463:
                                                case -461:
                                                    return 0;
                                                case -462:
                                                    break;
                                                default:
                                                    switch (attr) {
                                                        case -402:
                                                        case -399:
                                                            return 1;
                                                        case -401:
                                                            return 0;
                                                        case -400:
                                                            break;
                                                        case -398:
                                                        case -397:
                                                            return 2;
                                                        case -396:
                                                        case -395:
                                                        case -394:
                                                            return 0;
                                                        default:
                                                            switch (attr) {
                                                                case -392:
                                                                case -391:
                                                                    return 1;
                                                                case -390:
                                                                    return 0;
                                                                default:
                                                                    switch (attr) {
                                                                        case -388:
                                                                            return 0;
                                                                        case -360:
                                                                        case -289:
                                                                        case -39:
                                                                        case -22:
                                                                        case -18:
                                                                            return 1;
                                                                        case -333:
                                                                            return 1;
                                                                        case -329:
                                                                        case -328:
                                                                        case -327:
                                                                        case -326:
                                                                        case -325:
                                                                        case -324:
                                                                        case -323:
                                                                        case -322:
                                                                        case -321:
                                                                        case -319:
                                                                        case -306:
                                                                        case -305:
                                                                        case -301:
                                                                        case -298:
                                                                        case -297:
                                                                        case -296:
                                                                        case -295:
                                                                        case -294:
                                                                        case -293:
                                                                        case -292:
                                                                        case -284:
                                                                        case -283:
                                                                        case 16040:
                                                                        case 16043:
                                                                            break;
                                                                        case -320:
                                                                            return 6;
                                                                        case -318:
                                                                        case -65:
                                                                        case -56:
                                                                            return 1;
                                                                        case -317:
                                                                            return 4;
                                                                        case -304:
                                                                        case -302:
                                                                            return 12000;
                                                                        case -303:
                                                                        case -299:
                                                                        case -229:
                                                                        case -212:
                                                                        case -204:
                                                                            return -2147483647;
                                                                        case -290:
                                                                            return 100;
                                                                        case -288:
                                                                        case -32:
                                                                        case -20:
                                                                        case -19:
                                                                            return 0;
                                                                        case -279:
                                                                        case -272:
                                                                        case -265:
                                                                        case -50:
                                                                        case -43:
                                                                        case -38:
                                                                        case -37:
                                                                        case -36:
                                                                        case -28:
                                                                        case -27:
                                                                        case -21:
                                                                        case -17:
                                                                        case -16:
                                                                        case -1:
                                                                        case 16369:
                                                                        case 16370:
                                                                            return 0;
                                                                        case -275:
                                                                            return 100;
                                                                        case -268:
                                                                            return 1033;
                                                                        case -145:
                                                                        case -144:
                                                                            return 0;
                                                                        case -47:
                                                                        case -46:
                                                                            // Scaled by screen density. For example, with
                                                                            // pixelsPerPoint 2.0 this gives 50.
                                                                            return (int) (100.0F / MeasureUtil.pixelsPerPoint);
                                                                        case -45:
                                                                            return (int) (300.0F / MeasureUtil.pixelsPerPoint);
                                                                        case -44:
                                                                            return (int) (400.0F / MeasureUtil.pixelsPerPoint);
                                                                        case -42:
                                                                        case -41:
                                                                        case -40:
                                                                        case -35:
                                                                        case -34:
                                                                        case -33:
                                                                            return 0;
                                                                        case -31:
                                                                            return 9;
                                                                        case -30:
                                                                        case -29:
                                                                            return Integer.MAX_VALUE;
                                                                        case -26:
                                                                        case -25:
                                                                        case -24:
                                                                        case -23:
                                                                            return 24;
                                                                        case -11:
                                                                            return 1430;
                                                                        default:
                                                                            switch (attr) {
                                                                                case -376:
                                                                                case -375:
                                                                                    return 0;
                                                                                case -374:
                                                                                    return 1;
                                                                                case -373:
                                                                                    return 1;
                                                                                case -372:
                                                                                    return 0;
                                                                                default:
                                                                                    switch (attr) {
                                                                                        case -365:
                                                                                            return 0;
                                                                                        case -364:
                                                                                            return 1;
                                                                                        case -363:
                                                                                            return 0;
                                                                                        case -362:
                                                                                            return 0;
                                                                                        default:
                                                                                            switch (attr) {
                                                                                                case -351:
                                                                                                case -349:
                                                                                                case -347:
                                                                                                    return 0;
                                                                                                case -350:
                                                                                                case -348:
                                                                                                    return 1;
                                                                                                default:
                                                                                                    return Integer.MIN_VALUE;
                                                                                            }
                                                                                    }
                                                                            }
                                                                    }
                                                                    return 0;
                                                            }
                                                    }
                                                    return (int) (100.0F / MeasureUtil.pixelsPerPoint);
                                            }
                                            return 100;
                                        }
                                        return 0;
                                    }
                                    return 5;
                                }
                                return 1;
                            }
                            return 0;
                        }
                        return 2100;
                    case 8:
                    case 9:
                    case 11:
                        if (attr != -1) {
                            if (attr == -8) {
                                return 0;
                            }
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -406:
                                                        if (type == 11) {
                                                            return 2700;
                                                        }
                                                        return 7200;
                                                    case -405:
                                                    case -396:
                                                    case -395:
                                                    case -394:
                                                    case -279:
                                                    case -272:
                                                    case -265:
                                                    case -145:
                                                    case -144:
                                                    case -50:
                                                    case -43:
                                                    case -38:
                                                    case -37:
                                                    case -36:
                                                    case -28:
                                                    case -27:
                                                    case -21:
                                                    case -17:
                                                    case -16:
                                                    case 16369:
                                                    case 16370:
                                                        return 0;
                                                    case -404:
                                                    case -403:
                                                    case -401:
                                                        return 0;
                                                    case -402:
                                                    case -399:
                                                    case -360:
                                                    case -289:
                                                    case -39:
                                                    case -22:
                                                    case -18:
                                                    case -1:
                                                        return 1;
                                                    case -400:
                                                    case -47:
                                                        return 360;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -388:
                                                    case -288:
                                                    case -32:
                                                        return 0;
                                                    case -299:
                                                    case -229:
                                                    case -212:
                                                    case -204:
                                                        return -2147483647;
                                                    case -298:
                                                    case -297:
                                                    case -296:
                                                    case -295:
                                                    case -294:
                                                    case -293:
                                                    case -292:
                                                    case -284:
                                                    case -283:
                                                    case 16040:
                                                    case 16043:
                                                        return 0;
                                                    case -290:
                                                        return 100;
                                                    case -275:
                                                        return 100;
                                                    case -268:
                                                        return 1033;
                                                    case -65:
                                                    case -58:
                                                    case -56:
                                                        return 1;
                                                    case -46:
                                                        return 360;
                                                    case -45:
                                                    case -44:
                                                        return 720;
                                                    case -42:
                                                    case -41:
                                                    case -40:
                                                    case -35:
                                                    case -34:
                                                    case -33:
                                                    case -20:
                                                    case -19:
                                                        break;
                                                    case -31:
                                                        return 9;
                                                    case -30:
                                                    case -29:
                                                        return Integer.MAX_VALUE;
                                                    case -26:
                                                    case -25:
                                                    case -24:
                                                    case -23:
                                                        return 24;
                                                    case -11:
                                                        return 1430;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -376:
                                                                    case -375:
                                                                        return 0;
                                                                    case -374:
                                                                    case -373:
                                                                        return 1;
                                                                    case -372:
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -365:
                                                                                return 0;
                                                                            case -364:
                                                                                return 1;
                                                                            case -363:
                                                                                break;
                                                                            case -362:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -351:
                                                                                    case -349:
                                                                                    case -347:
                                                                                        return 0;
                                                                                    case -350:
                                                                                    case -348:
                                                                                        return 1;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -329:
                                                                                                return 0;
                                                                                            case -328:
                                                                                            case -327:
                                                                                            case -326:
                                                                                            case -325:
                                                                                            case -324:
                                                                                            case -323:
                                                                                            case -322:
                                                                                            case -321:
                                                                                            case -319:
                                                                                                return 0;
                                                                                            case -320:
                                                                                                return 6;
                                                                                            case -318:
                                                                                                return 1;
                                                                                            case -317:
                                                                                                return 2;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -306:
                                                                                                    case -305:
                                                                                                    case -301:
                                                                                                        return 0;
                                                                                                    case -304:
                                                                                                    case -302:
                                                                                                        return 12000;
                                                                                                    case -303:
                                                                                                        return -2147483647;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                        return 0;
                                                                }
                                                        }
                                                }
                                                return 0;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 1;
                    case 10:
                    case 14:
                        if (attr != -1) {
                            if (attr == -8) {
                                return 0;
                            }
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -406:
                                                        return 7200;
                                                    case -405:
                                                    case -395:
                                                    case -394:
                                                    case -279:
                                                    case -272:
                                                    case -265:
                                                    case -145:
                                                    case -144:
                                                    case -50:
                                                    case -43:
                                                    case -38:
                                                    case -37:
                                                    case -36:
                                                    case -28:
                                                    case -27:
                                                    case -21:
                                                    case -17:
                                                    case -16:
                                                    case 16369:
                                                    case 16370:
                                                        return 0;
                                                    case -404:
                                                    case -403:
                                                    case -401:
                                                    case -400:
                                                    case -47:
                                                        return 0;
                                                    case -402:
                                                    case -399:
                                                    case -360:
                                                    case -289:
                                                    case -39:
                                                    case -22:
                                                    case -18:
                                                    case -1:
                                                        return 1;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -396:
                                                    case -388:
                                                    case -288:
                                                    case -32:
                                                    case -20:
                                                    case -19:
                                                        return 0;
                                                    case -299:
                                                    case -229:
                                                    case -212:
                                                    case -204:
                                                        return -2147483647;
                                                    case -298:
                                                    case -297:
                                                    case -296:
                                                    case -295:
                                                    case -294:
                                                    case -293:
                                                    case -292:
                                                    case -284:
                                                    case -283:
                                                    case 16040:
                                                    case 16043:
                                                        return 0;
                                                    case -290:
                                                        return 100;
                                                    case -275:
                                                        return 100;
                                                    case -268:
                                                        return 1033;
                                                    case -65:
                                                    case -58:
                                                    case -56:
                                                        break;
                                                    case -46:
                                                    case -45:
                                                    case -44:
                                                    case -42:
                                                    case -41:
                                                    case -40:
                                                    case -35:
                                                    case -34:
                                                    case -33:
                                                        return 0;
                                                    case -31:
                                                        return 9;
                                                    case -30:
                                                    case -29:
                                                        return Integer.MAX_VALUE;
                                                    case -26:
                                                    case -25:
                                                    case -24:
                                                    case -23:
                                                        return 24;
                                                    case -11:
                                                        return 1430;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -376:
                                                                    case -375:
                                                                        return 0;
                                                                    case -374:
                                                                    case -373:
                                                                        return 1;
                                                                    case -372:
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -365:
                                                                                return 0;
                                                                            case -364:
                                                                                return 1;
                                                                            case -363:
                                                                                break;
                                                                            case -362:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -351:
                                                                                    case -349:
                                                                                    case -347:
                                                                                        return 0;
                                                                                    case -350:
                                                                                    case -348:
                                                                                        return 1;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -329:
                                                                                                return 0;
                                                                                            case -328:
                                                                                            case -327:
                                                                                            case -326:
                                                                                            case -325:
                                                                                            case -324:
                                                                                            case -323:
                                                                                            case -322:
                                                                                            case -321:
                                                                                            case -319:
                                                                                                return 0;
                                                                                            case -320:
                                                                                                return 6;
                                                                                            case -318:
                                                                                                return 1;
                                                                                            case -317:
                                                                                                return 2;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -306:
                                                                                                    case -305:
                                                                                                    case -301:
                                                                                                        return 0;
                                                                                                    case -304:
                                                                                                    case -302:
                                                                                                        return 12000;
                                                                                                    case -303:
                                                                                                        return -2147483647;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                        return 0;
                                                                }
                                                        }
                                                }
                                                return 1;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 1;
                    case 12:
                        if (attr != -1 && attr != -8) {
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -406:
                                                        return 2100;
                                                    case -405:
                                                    case -395:
                                                    case -394:
                                                    case -279:
                                                    case -272:
                                                    case -265:
                                                    case -145:
                                                    case -144:
                                                    case -50:
                                                    case -43:
                                                    case -38:
                                                    case -37:
                                                    case -36:
                                                    case -28:
                                                    case -27:
                                                    case -21:
                                                    case -17:
                                                    case -16:
                                                    case 16369:
                                                    case 16370:
                                                        return 0;
                                                    case -404:
                                                    case -403:
                                                    case -401:
                                                    case -400:
                                                    case -47:
                                                        return 0;
                                                    case -402:
                                                    case -399:
                                                    case -360:
                                                    case -289:
                                                    case -65:
                                                    case -56:
                                                    case -39:
                                                    case -22:
                                                    case -18:
                                                        return 1;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -396:
                                                        // Unreachable in this branch, since type is 12 here,
                                                        // so this always returns 0.
                                                        if (type == 13) {
                                                            return 3;
                                                        }
                                                        return 0;
                                                    case -388:
                                                    case -45:
                                                    case -44:
                                                        return 0;
                                                    case -299:
                                                    case -229:
                                                    case -212:
                                                    case -204:
                                                        return -2147483647;
                                                    case -298:
                                                    case -297:
                                                    case -296:
                                                    case -295:
                                                    case -294:
                                                    case -293:
                                                    case -292:
                                                    case -284:
                                                    case -283:
                                                    case 16040:
                                                    case 16043:
                                                        break;
                                                    case -290:
                                                        return 100;
                                                    case -288:
                                                    case -32:
                                                    case -20:
                                                    case -19:
                                                        return 0;
                                                    case -275:
                                                        return 100;
                                                    case -268:
                                                        return 1033;
                                                    case -46:
                                                    case -42:
                                                    case -41:
                                                    case -40:
                                                    case -35:
                                                    case -34:
                                                    case -33:
                                                        return 0;
                                                    case -31:
                                                        return 9;
                                                    case -30:
                                                    case -29:
                                                        return Integer.MAX_VALUE;
                                                    case -26:
                                                    case -25:
                                                    case -24:
                                                    case -23:
                                                        return 24;
                                                    case -11:
                                                        return 1430;
                                                    case -1:
                                                        return 0;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -376:
                                                                    case -375:
                                                                        return 0;
                                                                    case -374:
                                                                    case -373:
                                                                        return 1;
                                                                    case -372:
                                                                        if (type == 13) {
                                                                            return 1;
                                                                        }
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -365:
                                                                                return 0;
                                                                            case -364:
                                                                                return 1;
                                                                            case -363:
                                                                                break;
                                                                            case -362:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -351:
                                                                                    case -349:
                                                                                    case -347:
                                                                                        return 0;
                                                                                    case -350:
                                                                                    case -348:
                                                                                        return 1;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -329:
                                                                                                return 0;
                                                                                            case -328:
                                                                                            case -327:
                                                                                            case -326:
                                                                                            case -325:
                                                                                            case -324:
                                                                                            case -323:
                                                                                            case -322:
                                                                                            case -321:
                                                                                            case -319:
                                                                                                return 0;
                                                                                            case -320:
                                                                                                return 6;
                                                                                            case -318:
                                                                                                if (type == 13) {
                                                                                                    return 53;
                                                                                                }
                                                                                                return 1;
                                                                                            case -317:
                                                                                                return 4;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -306:
                                                                                                    case -305:
                                                                                                    case -301:
                                                                                                        return 0;
                                                                                                    case -304:
                                                                                                    case -302:
                                                                                                        return 10500;
                                                                                                    case -303:
                                                                                                        return -2147483647;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                        return 0;
                                                                }
                                                        }
                                                }
                                                return 0;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                            return 1;
                        }
                        return 0;
                    case 13:
                        if (attr != -1) {
                            if (attr == -8) {
                                return 0;
                            }
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -406:
                                                        return 2100;
                                                    case -405:
                                                    case -395:
                                                    case -394:
                                                    case -279:
                                                    case -272:
                                                    case -265:
                                                    case -145:
                                                    case -144:
                                                    case -50:
                                                    case -43:
                                                    case -38:
                                                    case -37:
                                                    case -36:
                                                    case -28:
                                                    case -27:
                                                    case -21:
                                                    case -17:
                                                    case -16:
                                                    case 16369:
                                                    case 16370:
                                                        return 0;
                                                    case -404:
                                                    case -403:
                                                    case -401:
                                                        return 0;
                                                    case -402:
                                                    case -399:
                                                    case -360:
                                                    case -289:
                                                    case -65:
                                                    case -56:
                                                    case -39:
                                                    case -22:
                                                    case -18:
                                                    case -1:
                                                        return 1;
                                                    case -400:
                                                    case -47:
                                                        return 360;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -396:
                                                        if (type == 13) {
                                                            return 3;
                                                        }
                                                        return 0;
                                                    case -388:
                                                        return 0;
                                                    case -299:
                                                    case -229:
                                                    case -212:
                                                    case -204:
                                                        return -2147483647;
                                                    case -298:
                                                    case -297:
                                                    case -296:
                                                    case -295:
                                                    case -294:
                                                    case -293:
                                                    case -292:
                                                    case -284:
                                                    case -283:
                                                    case 16040:
                                                    case 16043:
                                                        break;
                                                    case -290:
                                                        return 100;
                                                    case -288:
                                                    case -20:
                                                    case -19:
                                                        return 0;
                                                    case -275:
                                                        return 100;
                                                    case -268:
                                                        return 1033;
                                                    case -46:
                                                        return 360;
                                                    case -45:
                                                    case -44:
                                                        return 720;
                                                    case -42:
                                                    case -41:
                                                    case -40:
                                                    case -35:
                                                    case -34:
                                                    case -33:
                                                        return 0;
                                                    case -31:
                                                        return 9;
                                                    case -30:
                                                        return 59535;
                                                    case -29:
                                                        return 84195;
                                                    case -26:
                                                    case -25:
                                                    case -24:
                                                    case -23:
                                                        return 24;
                                                    case -11:
                                                        return 1430;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -376:
                                                                    case -375:
                                                                        return 0;
                                                                    case -374:
                                                                    case -373:
                                                                        return 1;
                                                                    case -372:
                                                                        if (type == 13) {
                                                                            return 1;
                                                                        }
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -365:
                                                                                return 0;
                                                                            case -364:
                                                                                return 1;
                                                                            case -363:
                                                                                break;
                                                                            case -362:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -351:
                                                                                    case -349:
                                                                                    case -347:
                                                                                        return 0;
                                                                                    case -350:
                                                                                    case -348:
                                                                                        return 1;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -329:
                                                                                                return 0;
                                                                                            case -328:
                                                                                            case -327:
                                                                                            case -326:
                                                                                            case -325:
                                                                                            case -324:
                                                                                            case -323:
                                                                                            case -322:
                                                                                            case -321:
                                                                                            case -319:
                                                                                                return 0;
                                                                                            case -320:
                                                                                                return 6;
                                                                                            case -318:
                                                                                                if (type == 13) {
                                                                                                    return 53;
                                                                                                }
                                                                                                return 1;
                                                                                            case -317:
                                                                                                return 4;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -306:
                                                                                                    case -305:
                                                                                                    case -301:
                                                                                                        return 0;
                                                                                                    case -304:
                                                                                                    case -302:
                                                                                                        return 10500;
                                                                                                    case -303:
                                                                                                        return -2147483647;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                        return 0;
                                                                }
                                                        }
                                                }
                                                return 0;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 1;
                    case 19:
                        if (attr != -406) {
                            if (attr != -405) {
                                if (attr != -1) {
                                    if (attr == -8) {
                                        return 0;
                                    }
                                    if (attr != -358) {
                                        if (attr != -357) {
                                            if (attr != -309 && attr != -308) {
                                                switch (attr) {
                                                    case -467:
                                                    case -466:
                                                    case -465:
                                                    case -464:
                                                    case -463:
                                                    case -461:
                                                        return 0;
                                                    case -462:
                                                        break;
                                                    default:
                                                        switch (attr) {
                                                            case -402:
                                                            case -399:
                                                                return 1;
                                                            case -401:
                                                            case -400:
                                                                break;
                                                            case -398:
                                                            case -397:
                                                                return 2;
                                                            case -396:
                                                            case -395:
                                                            case -394:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -392:
                                                                    case -391:
                                                                        return 1;
                                                                    case -390:
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -388:
                                                                            case -47:
                                                                                return 0;
                                                                            case -360:
                                                                            case -289:
                                                                            case -39:
                                                                            case -22:
                                                                            case -18:
                                                                            case -1:
                                                                                return 1;
                                                                            case -329:
                                                                            case -328:
                                                                            case -327:
                                                                            case -326:
                                                                            case -325:
                                                                            case -324:
                                                                            case -323:
                                                                            case -322:
                                                                            case -321:
                                                                            case -319:
                                                                            case -306:
                                                                            case -305:
                                                                            case -301:
                                                                            case -298:
                                                                            case -297:
                                                                            case -296:
                                                                            case -295:
                                                                            case -294:
                                                                            case -293:
                                                                            case -292:
                                                                            case -284:
                                                                            case -283:
                                                                            case 16040:
                                                                            case 16043:
                                                                                return 0;
                                                                            case -320:
                                                                                return 6;
                                                                            case -318:
                                                                            case -65:
                                                                            case -56:
                                                                                return 1;
                                                                            case -317:
                                                                                return 4;
                                                                            case -304:
                                                                            case -302:
                                                                                return 12000;
                                                                            case -303:
                                                                            case -299:
                                                                            case -229:
                                                                            case -212:
                                                                            case -204:
                                                                                return -2147483647;
                                                                            case -290:
                                                                                return 100;
                                                                            case -288:
                                                                            case -32:
                                                                            case -20:
                                                                            case -19:
                                                                                break;
                                                                            case -279:
                                                                            case -272:
                                                                            case -265:
                                                                            case -50:
                                                                            case -43:
                                                                            case -38:
                                                                            case -37:
                                                                            case -36:
                                                                            case -28:
                                                                            case -27:
                                                                            case -21:
                                                                            case -17:
                                                                            case -16:
                                                                            case 16369:
                                                                            case 16370:
                                                                                return 0;
                                                                            case -275:
                                                                                return 100;
                                                                            case -268:
                                                                                return 1033;
                                                                            case -145:
                                                                            case -144:
                                                                                return 0;
                                                                            case -46:
                                                                            case -45:
                                                                            case -44:
                                                                            case -42:
                                                                            case -41:
                                                                            case -40:
                                                                            case -35:
                                                                            case -34:
                                                                            case -33:
                                                                                return 0;
                                                                            case -31:
                                                                                return 9;
                                                                            case -30:
                                                                            case -29:
                                                                                return Integer.MAX_VALUE;
                                                                            case -26:
                                                                            case -25:
                                                                            case -24:
                                                                            case -23:
                                                                                return 24;
                                                                            case -11:
                                                                                return 1430;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -376:
                                                                                    case -375:
                                                                                        return 0;
                                                                                    case -374:
                                                                                    case -373:
                                                                                        return 1;
                                                                                    case -372:
                                                                                        return 0;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -365:
                                                                                            case -362:
                                                                                                return 0;
                                                                                            case -364:
                                                                                                return 1;
                                                                                            case -363:
                                                                                                return 0;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -351:
                                                                                                    case -349:
                                                                                                    case -347:
                                                                                                        return 0;
                                                                                                    case -350:
                                                                                                    case -348:
                                                                                                        return 1;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                        return 0;
                                                                }
                                                        }
                                                        return 0;
                                                }
                                                return 100;
                                            }
                                            return 0;
                                        }
                                        return 5;
                                    }
                                }
                                return 1;
                            }
                            return 0;
                        }
                        return 2100;
                    default:
                        if (attr != -1) {
                            if (attr == -8) {
                                return 0;
                            }
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -406:
                                                        return 2100;
                                                    case -405:
                                                    case -396:
                                                    case -395:
                                                    case -394:
                                                    case -279:
                                                    case -272:
                                                    case -265:
                                                    case -145:
                                                    case -144:
                                                    case -50:
                                                    case -43:
                                                    case -38:
                                                    case -37:
                                                    case -36:
                                                    case -28:
                                                    case -27:
                                                    case -21:
                                                    case -17:
                                                    case -16:
                                                    case 16369:
                                                    case 16370:
                                                        return 0;
                                                    case -404:
                                                    case -403:
                                                    case -401:
                                                        return 0;
                                                    case -402:
                                                    case -399:
                                                    case -360:
                                                    case -289:
                                                    case -39:
                                                    case -22:
                                                    case -18:
                                                    case -1:
                                                        return 1;
                                                    case -400:
                                                    case -47:
                                                        return 360;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -388:
                                                    case -288:
                                                    case -32:
                                                    case -20:
                                                    case -19:
                                                        return 0;
                                                    case -299:
                                                    case -229:
                                                    case -212:
                                                    case -204:
                                                        return -2147483647;
                                                    case -298:
                                                    case -297:
                                                    case -296:
                                                    case -295:
                                                    case -294:
                                                    case -293:
                                                    case -292:
                                                    case -284:
                                                    case -283:
                                                    case 16040:
                                                    case 16043:
                                                        return 0;
                                                    case -290:
                                                        return 100;
                                                    case -275:
                                                        return 100;
                                                    case -268:
                                                        return 1033;
                                                    case -65:
                                                    case -56:
                                                        return 1;
                                                    case -46:
                                                        return 360;
                                                    case -45:
                                                    case -44:
                                                        return 720;
                                                    case -42:
                                                    case -41:
                                                    case -40:
                                                    case -35:
                                                    case -34:
                                                    case -33:
                                                        break;
                                                    case -31:
                                                        return 9;
                                                    case -30:
                                                    case -29:
                                                        return Integer.MAX_VALUE;
                                                    case -26:
                                                    case -25:
                                                    case -24:
                                                    case -23:
                                                        return 24;
                                                    case -11:
                                                        return 1430;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -376:
                                                                    case -375:
                                                                        return 0;
                                                                    case -374:
                                                                    case -373:
                                                                        return 1;
                                                                    case -372:
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -365:
                                                                                return 0;
                                                                            case -364:
                                                                                return 1;
                                                                            case -363:
                                                                                break;
                                                                            case -362:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -351:
                                                                                    case -349:
                                                                                    case -347:
                                                                                        return 0;
                                                                                    case -350:
                                                                                    case -348:
                                                                                        return 1;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -329:
                                                                                                return 0;
                                                                                            case -328:
                                                                                            case -327:
                                                                                            case -326:
                                                                                            case -325:
                                                                                            case -324:
                                                                                            case -323:
                                                                                            case -322:
                                                                                            case -321:
                                                                                            case -319:
                                                                                                return 0;
                                                                                            case -320:
                                                                                                return 6;
                                                                                            case -318:
                                                                                                return 1;
                                                                                            case -317:
                                                                                                return 4;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -306:
                                                                                                    case -305:
                                                                                                    case -301:
                                                                                                        return 0;
                                                                                                    case -304:
                                                                                                    case -302:
                                                                                                        return 12000;
                                                                                                    case -303:
                                                                                                        return -2147483647;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                        return 0;
                                                                }
                                                        }
                                                }
                                                return 0;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 1;
                }
            }
            // Shared by type 27 and types 6 and 15 to 18.
            if (attr != -406) {
                if (attr != -405) {
                    if (attr != -1) {
                        if (attr == -8) {
                            return 0;
                        }
                        if (attr != -358) {
                            if (attr != -357) {
                                if (attr != -309 && attr != -308) {
                                    switch (attr) {
                                        case -467:
                                        case -466:
                                        case -465:
                                        case -464:
                                        case -463:
                                        case -461:
                                            return 0;
                                        case -462:
                                            break;
                                        default:
                                            switch (attr) {
                                                case -402:
                                                case -399:
                                                    return 1;
                                                case -401:
                                                case -400:
                                                    break;
                                                case -398:
                                                case -397:
                                                    return 2;
                                                case -396:
                                                case -395:
                                                case -394:
                                                    return 0;
                                                default:
                                                    switch (attr) {
                                                        case -392:
                                                        case -391:
                                                            return 1;
                                                        case -390:
                                                            return 0;
                                                        default:
                                                            switch (attr) {
                                                                case -388:
                                                                case -329:
                                                                case -328:
                                                                case -327:
                                                                case -326:
                                                                case -325:
                                                                case -324:
                                                                case -323:
                                                                case -322:
                                                                case -321:
                                                                case -319:
                                                                case -306:
                                                                case -305:
                                                                case -301:
                                                                case -298:
                                                                case -297:
                                                                case -296:
                                                                case -295:
                                                                case -294:
                                                                case -293:
                                                                case -292:
                                                                case -284:
                                                                case -283:
                                                                case -41:
                                                                case 16040:
                                                                case 16043:
                                                                    return 0;
                                                                case -360:
                                                                case -289:
                                                                case -39:
                                                                case -22:
                                                                case -18:
                                                                case -1:
                                                                    return 1;
                                                                case -320:
                                                                    return 6;
                                                                case -318:
                                                                case -65:
                                                                case -56:
                                                                    return 1;
                                                                case -317:
                                                                    return 4;
                                                                case -304:
                                                                case -302:
                                                                    return 12000;
                                                                case -303:
                                                                case -299:
                                                                case -229:
                                                                case -212:
                                                                case -204:
                                                                    return -2147483647;
                                                                case -290:
                                                                    return 100;
                                                                case -288:
                                                                case -279:
                                                                case -272:
                                                                case -265:
                                                                case -50:
                                                                case -43:
                                                                case -38:
                                                                case -37:
                                                                case -36:
                                                                case -28:
                                                                case -27:
                                                                case -21:
                                                                case -17:
                                                                case -16:
                                                                case 16369:
                                                                case 16370:
                                                                    return 0;
                                                                case -275:
                                                                    return 100;
                                                                case -268:
                                                                    return 1033;
                                                                case -145:
                                                                case -144:
                                                                    return 0;
                                                                case -58:
                                                                    return 1;
                                                                case -47:
                                                                    return 0;
                                                                case -46:
                                                                case -45:
                                                                case -44:
                                                                case -42:
                                                                case -40:
                                                                case -35:
                                                                case -34:
                                                                case -33:
                                                                case -32:
                                                                case -20:
                                                                case -19:
                                                                    break;
                                                                case -31:
                                                                    return 9;
                                                                case -30:
                                                                case -29:
                                                                    return Integer.MAX_VALUE;
                                                                case -26:
                                                                case -25:
                                                                case -24:
                                                                case -23:
                                                                    return 24;
                                                                case -11:
                                                                    return 1430;
                                                                default:
                                                                    switch (attr) {
                                                                        case -376:
                                                                        case -375:
                                                                            return 0;
                                                                        case -374:
                                                                        case -373:
                                                                            return 1;
                                                                        case -372:
                                                                            return 0;
                                                                        default:
                                                                            switch (attr) {
                                                                                case -365:
                                                                                case -363:
                                                                                    return 0;
                                                                                case -364:
                                                                                    return 1;
                                                                                case -362:
                                                                                    return 0;
                                                                                default:
                                                                                    switch (attr) {
                                                                                        case -351:
                                                                                        case -349:
                                                                                        case -347:
                                                                                            return 0;
                                                                                        case -350:
                                                                                        case -348:
                                                                                            return 1;
                                                                                        default:
                                                                                            return Integer.MIN_VALUE;
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                            return 0;
                                                    }
                                            }
                                            return 0;
                                    }
                                    return 100;
                                }
                                return 0;
                            }
                            return 5;
                        }
                    }
                    return 1;
                }
                return 0;
            }
            return 2100;
        }
        // Types 0 to 3, 23 and 25.
        if (attr != -1) {
            if (attr != -2 && attr != -8) {
                if (attr != -483 && attr != -482) {
                    if (attr != -406) {
                        if (attr != -405) {
                            if (attr != -386) {
                                if (attr != -385) {
                                    switch (attr) {
                                        case -486:
                                        case -145:
                                        case -144:
                                        case -142:
                                            return 0;
                                        case -402:
                                        case -399:
                                        case -289:
                                        case -65:
                                        case -56:
                                        case -39:
                                        case -22:
                                        case -18:
                                        case -1:
                                            return 1;
                                        case -401:
                                        case -45:
                                        case -44:
                                            return 9000;
                                        case -400:
                                        case -47:
                                            return 7200;
                                        case -398:
                                        case -397:
                                            return 2;
                                        case -396:
                                            return 3;
                                        case -395:
                                        case -394:
                                        case -388:
                                        case -382:
                                        case -309:
                                        case -308:
                                        case -279:
                                        case -272:
                                        case -265:
                                        case -50:
                                        case -43:
                                        case -38:
                                        case -37:
                                        case -28:
                                        case -27:
                                        case -21:
                                        case -17:
                                        case -16:
                                        case 16369:
                                        case 16370:
                                            return 0;
                                        case -329:
                                        case -328:
                                        case -327:
                                        case -326:
                                        case -325:
                                        case -324:
                                        case -323:
                                        case -322:
                                        case -321:
                                        case -306:
                                        case -305:
                                        case -301:
                                        case -298:
                                        case -297:
                                        case -296:
                                        case -295:
                                        case -294:
                                        case -293:
                                        case -292:
                                        case -284:
                                        case -283:
                                        case -282:
                                        case 16040:
                                        case 16043:
                                            return 0;
                                        case -320:
                                            return 6;
                                        case -319:
                                            return 1;
                                        case -318:
                                            return 53;
                                        case -317:
                                            return 4;
                                        case -304:
                                            return 10000;
                                        case -303:
                                        case -299:
                                        case -229:
                                        case -212:
                                        case -204:
                                            return -2147483647;
                                        case -302:
                                            return 14000;
                                        case -290:
                                        case -24:
                                        case -23:
                                            return 100;
                                        case -288:
                                            return 0;
                                        case -275:
                                            break;
                                        case -268:
                                            return 1033;
                                        case -46:
                                            return 7200;
                                        case -42:
                                            return 0;
                                        case -41:
                                            return 4255;
                                        case -40:
                                            return 4960;
                                        case -36:
                                            return 1;
                                        case -35:
                                            return 34;
                                        case -33:
                                            return 42;
                                        case -31:
                                            return 9;
                                        case -30:
                                            return 59535;
                                        case -29:
                                            return 84195;
                                        case -26:
                                        case -25:
                                            return 400;
                                        case -20:
                                        case -19:
                                            return 0;
                                        case -11:
                                            return 1430;
                                        default:
                                            switch (attr) {
                                                case -467:
                                                case -466:
                                                case -465:
                                                case -464:
                                                case -463:
                                                case -461:
                                                    return 0;
                                                case -462:
                                                    return 100;
                                                default:
                                                    switch (attr) {
                                                        case -392:
                                                        case -391:
                                                            return 1;
                                                        case -390:
                                                            return 0;
                                                        default:
                                                            switch (attr) {
                                                                case -376:
                                                                case -375:
                                                                case -374:
                                                                    return 0;
                                                                case -373:
                                                                    return 1;
                                                                case -372:
                                                                    return 1;
                                                                default:
                                                                    switch (attr) {
                                                                        case -365:
                                                                        case -363:
                                                                        case -362:
                                                                            return 0;
                                                                        case -364:
                                                                        case -360:
                                                                        case -358:
                                                                            return 1;
                                                                        case -361:
                                                                            return 0;
                                                                        case -359:
                                                                            return 9;
                                                                        case -357:
                                                                            return 5;
                                                                        default:
                                                                            switch (attr) {
                                                                                case -351:
                                                                                case -349:
                                                                                case -347:
                                                                                    return 0;
                                                                                case -350:
                                                                                case -348:
                                                                                    return 1;
                                                                                default:
                                                                                    switch (attr) {
                                                                                        case -333:
                                                                                            return 0;
                                                                                        case -332:
                                                                                            return 0;
                                                                                        case -331:
                                                                                            return 2;
                                                                                        default:
                                                                                            return Integer.MIN_VALUE;
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                                    return 100;
                                }
                                return 2;
                            }
                            return 0;
                        }
                        return 1;
                    }
                    return 2100;
                }
                return 1;
            }
            return 0;
        }
        return 1;
    }

    /**
     * Applies value to bit using the same mask layout as setBitRangeCheck. For each i below offset
     * whose flag bit (i+offset) is set in value, bit i is copied from value and the flag bit is
     * set in the result. Bits without their flag are left untouched.
     */
    public static int setBitRange(int bit, int value, int offset) {
        for (int i = 0; i < offset; ++i) {
            int attrMask = 1 << (i + offset);
            if ((value & attrMask) != attrMask) continue;
            int activeMask = 1 << i;
            // Integer.MAX_VALUE - activeMask clears bit i, but it also always clears the sign bit
            // of the result.
            bit = ((value & activeMask) == activeMask ? bit | activeMask : bit & Integer.MAX_VALUE - activeMask) | attrMask;
        }
        return bit;
    }

    /**
     * Sheet version of getDefaultAttrValue. It also covers type 28, and some keys depend on the
     * document. A null document is accepted where it is checked.
     */
    public static int getDefaultValueForSheet(int attr, int type, Document2 document) {
        if (type != 0 && type != 2 && type != 1 && type != 3 && type != 23 && type != 25 && type != 28) {
            if (type == 7) {
                if (attr != -406) {
                    if (attr != -405 && attr != -1) {
                        if (attr != -8) {
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -402:
                                                    case -399:
                                                        return 1;
                                                    case -401:
                                                        return 0;
                                                    case -400:
                                                        break;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -396:
                                                    case -395:
                                                    case -394:
                                                        return 0;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -388:
                                                                        return 0;
                                                                    case -360:
                                                                    case -289:
                                                                    case -39:
                                                                    case -22:
                                                                    case -18:
                                                                        return 1;
                                                                    case -333:
                                                                        return 1;
                                                                    case -329:
                                                                    case -328:
                                                                    case -327:
                                                                    case -326:
                                                                    case -325:
                                                                    case -324:
                                                                    case -323:
                                                                    case -322:
                                                                    case -321:
                                                                    case -319:
                                                                    case -306:
                                                                    case -305:
                                                                    case -301:
                                                                    case -298:
                                                                    case -297:
                                                                    case -296:
                                                                    case -295:
                                                                    case -294:
                                                                    case -293:
                                                                    case -292:
                                                                    case -284:
                                                                    case -283:
                                                                    case 16040:
                                                                    case 16043:
                                                                        break;
                                                                    case -320:
                                                                        return 6;
                                                                    case -318:
                                                                    case -65:
                                                                    case -56:
                                                                        return 1;
                                                                    case -317:
                                                                        return 4;
                                                                    case -304:
                                                                    case -302:
                                                                        return 12000;
                                                                    case -303:
                                                                    case -299:
                                                                    case -229:
                                                                    case -212:
                                                                    case -204:
                                                                        return -2147483647;
                                                                    case -290:
                                                                        return 100;
                                                                    case -288:
                                                                    case -32:
                                                                    case -20:
                                                                    case -19:
                                                                        return 0;
                                                                    case -279:
                                                                    case -272:
                                                                    case -265:
                                                                    case -50:
                                                                    case -43:
                                                                    case -38:
                                                                    case -37:
                                                                    case -36:
                                                                    case -28:
                                                                    case -27:
                                                                    case -21:
                                                                    case -17:
                                                                    case -16:
                                                                    case -1:
                                                                    case 16369:
                                                                    case 16370:
                                                                        return 0;
                                                                    case -275:
                                                                        return 100;
                                                                    case -268:
                                                                        return 1033;
                                                                    case -145:
                                                                    case -144:
                                                                        return 0;
                                                                    case -47:
                                                                    case -46:
                                                                        return (int) (100.0F / MeasureUtil.pixelsPerPoint);
                                                                    case -45:
                                                                        return (int) (300.0F / MeasureUtil.pixelsPerPoint);
                                                                    case -44:
                                                                        return (int) (400.0F / MeasureUtil.pixelsPerPoint);
                                                                    case -42:
                                                                        if (isDefaultSheet(document)) {
                                                                            return 2;
                                                                        }
                                                                        return 0;
                                                                    case -41:
                                                                    case -40:
                                                                    case -35:
                                                                    case -34:
                                                                    case -33:
                                                                        return 0;
                                                                    case -31:
                                                                        return 9;
                                                                    case -30:
                                                                    case -29:
                                                                        return Integer.MAX_VALUE;
                                                                    case -26:
                                                                    case -25:
                                                                    case -24:
                                                                    case -23:
                                                                        return 24;
                                                                    case -11:
                                                                        return 1430;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -376:
                                                                            case -375:
                                                                                return 0;
                                                                            case -374:
                                                                                return 1;
                                                                            case -373:
                                                                                return 1;
                                                                            case -372:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -365:
                                                                                        return 0;
                                                                                    case -364:
                                                                                        return 1;
                                                                                    case -363:
                                                                                        return 0;
                                                                                    case -362:
                                                                                        return 0;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -351:
                                                                                            case -349:
                                                                                            case -347:
                                                                                                return 0;
                                                                                            case -350:
                                                                                            case -348:
                                                                                                return 1;
                                                                                            default:
                                                                                                return Integer.MIN_VALUE;
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                                return 0;
                                                        }
                                                }
                                                return (int) (100.0F / MeasureUtil.pixelsPerPoint);
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                            return 1;
                        }
                        if (isDefaultSheet(document)) {
                            return 1;
                        }
                    }
                    return 0;
                }
                return 2100;
            }
            if (type == 19) {
                if (attr != -406) {
                    if (attr != -405) {
                        if (attr != -1) {
                            if (attr == -8) {
                                if (isDefaultSheet(document)) {
                                    return 1;
                                }
                                return 0;
                            }
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -402:
                                                    case -399:
                                                        return 1;
                                                    case -401:
                                                    case -400:
                                                        break;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -396:
                                                    case -395:
                                                    case -394:
                                                        return 0;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -388:
                                                                    case -47:
                                                                        return 0;
                                                                    case -360:
                                                                    case -289:
                                                                    case -39:
                                                                    case -22:
                                                                    case -18:
                                                                    case -1:
                                                                        return 1;
                                                                    case -329:
                                                                    case -328:
                                                                    case -327:
                                                                    case -326:
                                                                    case -325:
                                                                    case -324:
                                                                    case -323:
                                                                    case -322:
                                                                    case -321:
                                                                    case -319:
                                                                    case -306:
                                                                    case -305:
                                                                    case -301:
                                                                    case -298:
                                                                    case -297:
                                                                    case -296:
                                                                    case -295:
                                                                    case -294:
                                                                    case -293:
                                                                    case -292:
                                                                    case -284:
                                                                    case -283:
                                                                    case 16040:
                                                                    case 16043:
                                                                        return 0;
                                                                    case -320:
                                                                        return 6;
                                                                    case -318:
                                                                    case -65:
                                                                    case -56:
                                                                        return 1;
                                                                    case -317:
                                                                        return 4;
                                                                    case -304:
                                                                    case -302:
                                                                        return 12000;
                                                                    case -303:
                                                                    case -299:
                                                                    case -229:
                                                                    case -212:
                                                                    case -204:
                                                                        return -2147483647;
                                                                    case -290:
                                                                        return 100;
                                                                    case -288:
                                                                    case -32:
                                                                    case -20:
                                                                    case -19:
                                                                        break;
                                                                    case -279:
                                                                    case -272:
                                                                    case -265:
                                                                    case -50:
                                                                    case -43:
                                                                    case -38:
                                                                    case -37:
                                                                    case -36:
                                                                    case -28:
                                                                    case -27:
                                                                    case -21:
                                                                    case -17:
                                                                    case -16:
                                                                    case 16369:
                                                                    case 16370:
                                                                        return 0;
                                                                    case -275:
                                                                        return 100;
                                                                    case -268:
                                                                        return 1033;
                                                                    case -145:
                                                                    case -144:
                                                                        return 0;
                                                                    case -42:
                                                                        if (isDefaultSheet(document)) {
                                                                            return 2;
                                                                        }
                                                                    // Falls through from -42 to return 0 when the sheet
                                                                    // is not the default one.
                                                                    case -46:
                                                                    case -45:
                                                                    case -44:
                                                                        return 0;
                                                                    case -41:
                                                                    case -40:
                                                                    case -35:
                                                                    case -34:
                                                                    case -33:
                                                                        return 0;
                                                                    case -31:
                                                                        return 9;
                                                                    case -30:
                                                                    case -29:
                                                                        return Integer.MAX_VALUE;
                                                                    case -26:
                                                                    case -25:
                                                                    case -24:
                                                                    case -23:
                                                                        return 24;
                                                                    case -11:
                                                                        return 1430;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -376:
                                                                            case -375:
                                                                                return 0;
                                                                            case -374:
                                                                            case -373:
                                                                                return 1;
                                                                            case -372:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -365:
                                                                                    case -362:
                                                                                        return 0;
                                                                                    case -364:
                                                                                        return 1;
                                                                                    case -363:
                                                                                        return 0;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -351:
                                                                                            case -349:
                                                                                            case -347:
                                                                                                return 0;
                                                                                            case -350:
                                                                                            case -348:
                                                                                                return 1;
                                                                                            default:
                                                                                                return Integer.MIN_VALUE;
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                                return 0;
                                                        }
                                                }
                                                return 0;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 1;
                    }
                    return 0;
                }
                return 2100;
            }
            if (type != 6 && type != 15 && type != 16 && type != 17 && type != 18) {
                if (type == 13) {
                    if (attr != -1) {
                        if (attr == -8) {
                            if (isDefaultSheet(document)) {
                                return 1;
                            }
                            return 0;
                        }
                        if (attr != -358) {
                            if (attr != -357) {
                                if (attr != -309 && attr != -308) {
                                    switch (attr) {
                                        case -467:
                                        case -466:
                                        case -465:
                                        case -464:
                                        case -463:
                                        case -461:
                                            return 0;
                                        case -462:
                                            break;
                                        default:
                                            switch (attr) {
                                                case -406:
                                                    return 2100;
                                                case -405:
                                                case -395:
                                                case -394:
                                                case -279:
                                                case -272:
                                                case -265:
                                                case -145:
                                                case -144:
                                                case -50:
                                                case -43:
                                                case -38:
                                                case -37:
                                                case -36:
                                                case -28:
                                                case -27:
                                                case -21:
                                                case -17:
                                                case -16:
                                                case 16369:
                                                case 16370:
                                                    return 0;
                                                case -404:
                                                case -403:
                                                case -401:
                                                    return 0;
                                                case -402:
                                                case -399:
                                                case -360:
                                                case -289:
                                                case -65:
                                                case -56:
                                                case -39:
                                                case -22:
                                                case -18:
                                                case -1:
                                                    return 1;
                                                case -400:
                                                case -47:
                                                    return 360;
                                                case -398:
                                                case -397:
                                                    return 2;
                                                case -396:
                                                    if (type == 13) {
                                                        return 3;
                                                    }
                                                    return 0;
                                                case -388:
                                                    return 0;
                                                case -299:
                                                case -229:
                                                case -212:
                                                case -204:
                                                    return -2147483647;
                                                case -298:
                                                case -297:
                                                case -296:
                                                case -295:
                                                case -294:
                                                case -293:
                                                case -292:
                                                case -284:
                                                case -283:
                                                case 16040:
                                                case 16043:
                                                    break;
                                                case -290:
                                                    return 100;
                                                case -288:
                                                case -20:
                                                case -19:
                                                    return 0;
                                                case -275:
                                                    return 100;
                                                case -268:
                                                    return 1033;
                                                case -46:
                                                    return 360;
                                                case -45:
                                                case -44:
                                                    return 720;
                                                case -42:
                                                    if (isDefaultSheet(document)) {
                                                        return 2;
                                                    }
                                                    return 0;
                                                case -41:
                                                case -40:
                                                case -35:
                                                case -34:
                                                case -33:
                                                    return 0;
                                                case -31:
                                                    return 9;
                                                case -30:
                                                    return 59535;
                                                case -29:
                                                    return 84195;
                                                case -26:
                                                case -25:
                                                case -24:
                                                case -23:
                                                    return 24;
                                                case -11:
                                                    return 1430;
                                                default:
                                                    switch (attr) {
                                                        case -392:
                                                        case -391:
                                                            return 1;
                                                        case -390:
                                                            return 0;
                                                        default:
                                                            switch (attr) {
                                                                case -376:
                                                                case -375:
                                                                    return 0;
                                                                case -374:
                                                                case -373:
                                                                    return 1;
                                                                case -372:
                                                                    if (type == 13) {
                                                                        return 1;
                                                                    }
                                                                    return 0;
                                                                default:
                                                                    switch (attr) {
                                                                        case -365:
                                                                            return 0;
                                                                        case -364:
                                                                            return 1;
                                                                        case -363:
                                                                            return 0;
                                                                        case -362:
                                                                            return 0;
                                                                        default:
                                                                            switch (attr) {
                                                                                case -351:
                                                                                case -349:
                                                                                case -347:
                                                                                    return 0;
                                                                                case -350:
                                                                                case -348:
                                                                                    return 1;
                                                                                default:
                                                                                    switch (attr) {
                                                                                        case -329:
                                                                                            if (isDefaultSheet(document)) {
                                                                                                return 2;
                                                                                            }
                                                                                            return 0;
                                                                                        case -328:
                                                                                        case -327:
                                                                                        case -326:
                                                                                        case -325:
                                                                                        case -324:
                                                                                        case -323:
                                                                                        case -322:
                                                                                        case -321:
                                                                                        case -319:
                                                                                            return 0;
                                                                                        case -320:
                                                                                            return 6;
                                                                                        case -318:
                                                                                            if (type == 13) {
                                                                                                return 53;
                                                                                            }
                                                                                            return 1;
                                                                                        case -317:
                                                                                            return 4;
                                                                                        default:
                                                                                            switch (attr) {
                                                                                                case -306:
                                                                                                case -305:
                                                                                                case -301:
                                                                                                    return 0;
                                                                                                case -304:
                                                                                                case -302:
                                                                                                    return 10500;
                                                                                                case -303:
                                                                                                    return -2147483647;
                                                                                                default:
                                                                                                    return Integer.MIN_VALUE;
                                                                                            }
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                    }
                                            }
                                            return 0;
                                    }
                                    return 100;
                                }
                                return 0;
                            }
                            return 5;
                        }
                    }
                    return 1;
                }
                if (type == 12) {
                    if (attr != -1) {
                        if (attr != -8) {
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -406:
                                                        return 2100;
                                                    case -405:
                                                    case -395:
                                                    case -394:
                                                    case -279:
                                                    case -272:
                                                    case -265:
                                                    case -145:
                                                    case -144:
                                                    case -50:
                                                    case -43:
                                                    case -38:
                                                    case -37:
                                                    case -36:
                                                    case -28:
                                                    case -27:
                                                    case -21:
                                                    case -17:
                                                    case -16:
                                                    case 16369:
                                                    case 16370:
                                                        return 0;
                                                    case -404:
                                                    case -403:
                                                    case -401:
                                                    case -400:
                                                    case -47:
                                                        return 0;
                                                    case -402:
                                                    case -399:
                                                    case -360:
                                                    case -289:
                                                    case -65:
                                                    case -56:
                                                    case -39:
                                                    case -22:
                                                    case -18:
                                                        return 1;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -396:
                                                        if (type == 13) {
                                                            return 3;
                                                        }
                                                        return 0;
                                                    case -388:
                                                    case -45:
                                                    case -44:
                                                        return 0;
                                                    case -299:
                                                    case -229:
                                                    case -212:
                                                    case -204:
                                                        return -2147483647;
                                                    case -298:
                                                    case -297:
                                                    case -296:
                                                    case -295:
                                                    case -294:
                                                    case -293:
                                                    case -292:
                                                    case -284:
                                                    case -283:
                                                    case 16040:
                                                    case 16043:
                                                        break;
                                                    case -290:
                                                        return 100;
                                                    case -288:
                                                    case -32:
                                                    case -20:
                                                    case -19:
                                                        return 0;
                                                    case -275:
                                                        return 100;
                                                    case -268:
                                                        return 1033;
                                                    case -42:
                                                        if (isDefaultSheet(document)) {
                                                            return 2;
                                                        }
                                                    case -46:
                                                        return 0;
                                                    case -41:
                                                    case -40:
                                                    case -35:
                                                    case -34:
                                                    case -33:
                                                        return 0;
                                                    case -31:
                                                        return 9;
                                                    case -30:
                                                    case -29:
                                                        return Integer.MAX_VALUE;
                                                    case -26:
                                                    case -25:
                                                    case -24:
                                                    case -23:
                                                        return 24;
                                                    case -11:
                                                        return 1430;
                                                    case -1:
                                                        return 0;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -376:
                                                                    case -375:
                                                                        return 0;
                                                                    case -374:
                                                                    case -373:
                                                                        return 1;
                                                                    case -372:
                                                                        if (type == 13) {
                                                                            return 1;
                                                                        }
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -365:
                                                                                return 0;
                                                                            case -364:
                                                                                return 1;
                                                                            case -363:
                                                                                return 0;
                                                                            case -362:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -351:
                                                                                    case -349:
                                                                                    case -347:
                                                                                        return 0;
                                                                                    case -350:
                                                                                    case -348:
                                                                                        return 1;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -329:
                                                                                                if (isDefaultSheet(document)) {
                                                                                                    return 2;
                                                                                                }
                                                                                                return 0;
                                                                                            case -328:
                                                                                            case -327:
                                                                                            case -326:
                                                                                            case -325:
                                                                                            case -324:
                                                                                            case -323:
                                                                                            case -322:
                                                                                            case -321:
                                                                                            case -319:
                                                                                                return 0;
                                                                                            case -320:
                                                                                                return 6;
                                                                                            case -318:
                                                                                                if (type == 13) {
                                                                                                    return 53;
                                                                                                }
                                                                                                return 1;
                                                                                            case -317:
                                                                                                return 4;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -306:
                                                                                                    case -305:
                                                                                                    case -301:
                                                                                                        return 0;
                                                                                                    case -304:
                                                                                                    case -302:
                                                                                                        return 10500;
                                                                                                    case -303:
                                                                                                        return -2147483647;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                                return 0;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                            return 1;
                        }
                        if (isDefaultSheet(document)) {
                            return 1;
                        }
                    }
                    return 0;
                }
                if (type != 14 && type != 10) {
                    if (type != 11 && type != 8 && type != 9) {
                        if (attr != -1) {
                            if (attr == -8) {
                                return 0;
                            }
                            if (attr != -358) {
                                if (attr != -357) {
                                    if (attr != -309 && attr != -308) {
                                        switch (attr) {
                                            case -467:
                                            case -466:
                                            case -465:
                                            case -464:
                                            case -463:
                                            case -461:
                                                return 0;
                                            case -462:
                                                break;
                                            default:
                                                switch (attr) {
                                                    case -406:
                                                        return 2100;
                                                    case -405:
                                                    case -396:
                                                    case -395:
                                                    case -394:
                                                    case -279:
                                                    case -272:
                                                    case -265:
                                                    case -145:
                                                    case -144:
                                                    case -50:
                                                    case -43:
                                                    case -38:
                                                    case -37:
                                                    case -36:
                                                    case -28:
                                                    case -27:
                                                    case -21:
                                                    case -17:
                                                    case -16:
                                                    case 16369:
                                                    case 16370:
                                                        return 0;
                                                    case -404:
                                                    case -403:
                                                    case -401:
                                                        return 0;
                                                    case -402:
                                                    case -399:
                                                    case -360:
                                                    case -289:
                                                    case -39:
                                                    case -22:
                                                    case -18:
                                                    case -1:
                                                        return 1;
                                                    case -400:
                                                    case -47:
                                                        return 360;
                                                    case -398:
                                                    case -397:
                                                        return 2;
                                                    case -388:
                                                    case -288:
                                                    case -32:
                                                    case -20:
                                                    case -19:
                                                        return 0;
                                                    case -299:
                                                    case -229:
                                                    case -212:
                                                    case -204:
                                                        return -2147483647;
                                                    case -298:
                                                    case -297:
                                                    case -296:
                                                    case -295:
                                                    case -294:
                                                    case -293:
                                                    case -292:
                                                    case -284:
                                                    case -283:
                                                    case 16040:
                                                    case 16043:
                                                        return 0;
                                                    case -290:
                                                        return 100;
                                                    case -275:
                                                        return 100;
                                                    case -268:
                                                        return 1033;
                                                    case -65:
                                                    case -56:
                                                        return 1;
                                                    case -46:
                                                        return 360;
                                                    case -45:
                                                    case -44:
                                                        return 720;
                                                    case -42:
                                                        if (isDefaultSheet(document)) {
                                                            return 2;
                                                        }
                                                        return 0;
                                                    case -41:
                                                    case -40:
                                                    case -35:
                                                    case -34:
                                                    case -33:
                                                        break;
                                                    case -31:
                                                        return 9;
                                                    case -30:
                                                    case -29:
                                                        return Integer.MAX_VALUE;
                                                    case -26:
                                                    case -25:
                                                    case -24:
                                                    case -23:
                                                        return 24;
                                                    case -11:
                                                        return 1430;
                                                    default:
                                                        switch (attr) {
                                                            case -392:
                                                            case -391:
                                                                return 1;
                                                            case -390:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -376:
                                                                    case -375:
                                                                        return 0;
                                                                    case -374:
                                                                    case -373:
                                                                        return 1;
                                                                    case -372:
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -365:
                                                                                return 0;
                                                                            case -364:
                                                                                return 1;
                                                                            case -363:
                                                                                return 0;
                                                                            case -362:
                                                                                return 0;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -351:
                                                                                    case -349:
                                                                                    case -347:
                                                                                        return 0;
                                                                                    case -350:
                                                                                    case -348:
                                                                                        return 1;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -329:
                                                                                                if (isDefaultSheet(document)) {
                                                                                                    return 2;
                                                                                                }
                                                                                                return 0;
                                                                                            case -328:
                                                                                            case -327:
                                                                                            case -326:
                                                                                            case -325:
                                                                                            case -324:
                                                                                            case -323:
                                                                                            case -322:
                                                                                            case -321:
                                                                                            case -319:
                                                                                                return 0;
                                                                                            case -320:
                                                                                                return 6;
                                                                                            case -318:
                                                                                                return 1;
                                                                                            case -317:
                                                                                                return 4;
                                                                                            default:
                                                                                                switch (attr) {
                                                                                                    case -306:
                                                                                                    case -305:
                                                                                                    case -301:
                                                                                                        return 0;
                                                                                                    case -304:
                                                                                                    case -302:
                                                                                                        return 12000;
                                                                                                    case -303:
                                                                                                        return -2147483647;
                                                                                                    default:
                                                                                                        return Integer.MIN_VALUE;
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                                return 0;
                                        }
                                        return 100;
                                    }
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 1;
                    }
                    if (attr != -1) {
                        if (attr == -8) {
                            if (isDefaultSheet(document)) {
                                return 1;
                            }
                            return 0;
                        }
                        if (attr != -358) {
                            if (attr != -357) {
                                if (attr != -309 && attr != -308) {
                                    switch (attr) {
                                        case -467:
                                        case -466:
                                        case -465:
                                        case -464:
                                        case -463:
                                        case -461:
                                            return 0;
                                        case -462:
                                            break;
                                        default:
                                            switch (attr) {
                                                case -406:
                                                    if (type == 11) {
                                                        return 2700;
                                                    }
                                                    return 7200;
                                                case -405:
                                                case -396:
                                                case -395:
                                                case -394:
                                                case -279:
                                                case -272:
                                                case -265:
                                                case -145:
                                                case -144:
                                                case -50:
                                                case -43:
                                                case -38:
                                                case -37:
                                                case -36:
                                                case -28:
                                                case -27:
                                                case -21:
                                                case -17:
                                                case -16:
                                                case 16369:
                                                case 16370:
                                                    return 0;
                                                case -404:
                                                case -403:
                                                case -401:
                                                    return 0;
                                                case -402:
                                                case -399:
                                                case -360:
                                                case -289:
                                                case -39:
                                                case -22:
                                                case -18:
                                                case -1:
                                                    return 1;
                                                case -400:
                                                case -47:
                                                    return 360;
                                                case -398:
                                                case -397:
                                                    return 2;
                                                case -388:
                                                case -288:
                                                case -32:
                                                    return 0;
                                                case -299:
                                                case -229:
                                                case -212:
                                                case -204:
                                                    return -2147483647;
                                                case -298:
                                                case -297:
                                                case -296:
                                                case -295:
                                                case -294:
                                                case -293:
                                                case -292:
                                                case -284:
                                                case -283:
                                                case 16040:
                                                case 16043:
                                                    return 0;
                                                case -290:
                                                    return 100;
                                                case -275:
                                                    return 100;
                                                case -268:
                                                    return 1033;
                                                case -65:
                                                case -58:
                                                case -56:
                                                    return 1;
                                                case -46:
                                                    return 360;
                                                case -45:
                                                case -44:
                                                    return 720;
                                                case -42:
                                                    if (isDefaultSheet(document)) {
                                                        return 2;
                                                    }
                                                    return 0;
                                                case -41:
                                                case -40:
                                                case -35:
                                                case -34:
                                                case -33:
                                                case -20:
                                                case -19:
                                                    break;
                                                case -31:
                                                    return 9;
                                                case -30:
                                                case -29:
                                                    return Integer.MAX_VALUE;
                                                case -26:
                                                case -25:
                                                case -24:
                                                case -23:
                                                    return 24;
                                                case -11:
                                                    return 1430;
                                                default:
                                                    switch (attr) {
                                                        case -392:
                                                        case -391:
                                                            return 1;
                                                        case -390:
                                                            return 0;
                                                        default:
                                                            switch (attr) {
                                                                case -376:
                                                                case -375:
                                                                    return 0;
                                                                case -374:
                                                                case -373:
                                                                    return 1;
                                                                case -372:
                                                                    return 0;
                                                                default:
                                                                    switch (attr) {
                                                                        case -365:
                                                                            return 0;
                                                                        case -364:
                                                                            return 1;
                                                                        case -363:
                                                                            return 0;
                                                                        case -362:
                                                                            return 0;
                                                                        default:
                                                                            switch (attr) {
                                                                                case -351:
                                                                                case -349:
                                                                                case -347:
                                                                                    return 0;
                                                                                case -350:
                                                                                case -348:
                                                                                    return 1;
                                                                                default:
                                                                                    switch (attr) {
                                                                                        case -329:
                                                                                            if (isDefaultSheet(document)) {
                                                                                                return 2;
                                                                                            }
                                                                                            return 0;
                                                                                        case -328:
                                                                                        case -327:
                                                                                        case -326:
                                                                                        case -325:
                                                                                        case -324:
                                                                                        case -323:
                                                                                        case -322:
                                                                                        case -321:
                                                                                        case -319:
                                                                                            return 0;
                                                                                        case -320:
                                                                                            return 6;
                                                                                        case -318:
                                                                                            return 1;
                                                                                        case -317:
                                                                                            return 2;
                                                                                        default:
                                                                                            switch (attr) {
                                                                                                case -306:
                                                                                                case -305:
                                                                                                case -301:
                                                                                                    return 0;
                                                                                                case -304:
                                                                                                case -302:
                                                                                                    return 12000;
                                                                                                case -303:
                                                                                                    return -2147483647;
                                                                                                default:
                                                                                                    return Integer.MIN_VALUE;
                                                                                            }
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                    }
                                            }
                                            return 0;
                                    }
                                    return 100;
                                }
                                return 0;
                            }
                            return 5;
                        }
                    }
                    return 1;
                }
                if (attr != -1) {
                    if (attr == -8) {
                        if (isDefaultSheet(document)) {
                            return 1;
                        }
                        return 0;
                    }
                    if (attr != -358) {
                        if (attr != -357) {
                            if (attr != -309 && attr != -308) {
                                switch (attr) {
                                    case -467:
                                    case -466:
                                    case -465:
                                    case -464:
                                    case -463:
                                    case -461:
                                        return 0;
                                    case -462:
                                        break;
                                    default:
                                        switch (attr) {
                                            case -406:
                                                return 7200;
                                            case -405:
                                            case -395:
                                            case -394:
                                            case -279:
                                            case -272:
                                            case -265:
                                            case -145:
                                            case -144:
                                            case -50:
                                            case -43:
                                            case -38:
                                            case -37:
                                            case -36:
                                            case -28:
                                            case -27:
                                            case -21:
                                            case -17:
                                            case -16:
                                            case 16369:
                                            case 16370:
                                                return 0;
                                            case -404:
                                            case -403:
                                            case -401:
                                            case -400:
                                            case -47:
                                                return 0;
                                            case -402:
                                            case -399:
                                            case -360:
                                            case -289:
                                            case -39:
                                            case -22:
                                            case -18:
                                            case -1:
                                                return 1;
                                            case -398:
                                            case -397:
                                                return 2;
                                            case -396:
                                            case -388:
                                            case -288:
                                            case -32:
                                            case -20:
                                            case -19:
                                                return 0;
                                            case -299:
                                            case -229:
                                            case -212:
                                            case -204:
                                                return -2147483647;
                                            case -298:
                                            case -297:
                                            case -296:
                                            case -295:
                                            case -294:
                                            case -293:
                                            case -292:
                                            case -284:
                                            case -283:
                                            case 16040:
                                            case 16043:
                                                return 0;
                                            case -290:
                                                return 100;
                                            case -275:
                                                return 100;
                                            case -268:
                                                return 1033;
                                            case -65:
                                            case -58:
                                            case -56:
                                                break;
                                            case -42:
                                                if (isDefaultSheet(document)) {
                                                    return 2;
                                                }
                                            case -46:
                                            case -45:
                                            case -44:
                                                return 0;
                                            case -41:
                                            case -40:
                                            case -35:
                                            case -34:
                                            case -33:
                                                return 0;
                                            case -31:
                                                return 9;
                                            case -30:
                                            case -29:
                                                return Integer.MAX_VALUE;
                                            case -26:
                                            case -25:
                                            case -24:
                                            case -23:
                                                return 24;
                                            case -11:
                                                return 1430;
                                            default:
                                                switch (attr) {
                                                    case -392:
                                                    case -391:
                                                        return 1;
                                                    case -390:
                                                        return 0;
                                                    default:
                                                        switch (attr) {
                                                            case -376:
                                                            case -375:
                                                                return 0;
                                                            case -374:
                                                            case -373:
                                                                return 1;
                                                            case -372:
                                                                return 0;
                                                            default:
                                                                switch (attr) {
                                                                    case -365:
                                                                        return 0;
                                                                    case -364:
                                                                        return 1;
                                                                    case -363:
                                                                        return 0;
                                                                    case -362:
                                                                        return 0;
                                                                    default:
                                                                        switch (attr) {
                                                                            case -351:
                                                                            case -349:
                                                                            case -347:
                                                                                return 0;
                                                                            case -350:
                                                                            case -348:
                                                                                return 1;
                                                                            default:
                                                                                switch (attr) {
                                                                                    case -329:
                                                                                        if (isDefaultSheet(document)) {
                                                                                            return 2;
                                                                                        }
                                                                                        return 0;
                                                                                    case -328:
                                                                                    case -327:
                                                                                    case -326:
                                                                                    case -325:
                                                                                    case -324:
                                                                                    case -323:
                                                                                    case -322:
                                                                                    case -321:
                                                                                    case -319:
                                                                                        return 0;
                                                                                    case -320:
                                                                                        return 6;
                                                                                    case -318:
                                                                                        return 1;
                                                                                    case -317:
                                                                                        return 2;
                                                                                    default:
                                                                                        switch (attr) {
                                                                                            case -306:
                                                                                            case -305:
                                                                                            case -301:
                                                                                                return 0;
                                                                                            case -304:
                                                                                            case -302:
                                                                                                return 12000;
                                                                                            case -303:
                                                                                                return -2147483647;
                                                                                            default:
                                                                                                return Integer.MIN_VALUE;
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                        return 1;
                                }
                                return 100;
                            }
                            return 0;
                        }
                        return 5;
                    }
                }
                return 1;
            }
            if (attr != -406) {
                if (attr != -405) {
                    if (attr != -1) {
                        if (attr == -8) {
                            return 0;
                        }
                        if (attr != -358) {
                            if (attr != -357) {
                                if (attr != -309 && attr != -308) {
                                    switch (attr) {
                                        case -467:
                                        case -466:
                                        case -465:
                                        case -464:
                                        case -463:
                                        case -461:
                                            return 0;
                                        case -462:
                                            break;
                                        default:
                                            switch (attr) {
                                                case -402:
                                                case -399:
                                                    return 1;
                                                case -401:
                                                case -400:
                                                    break;
                                                case -398:
                                                case -397:
                                                    return 2;
                                                case -396:
                                                case -395:
                                                case -394:
                                                    return 0;
                                                default:
                                                    switch (attr) {
                                                        case -392:
                                                        case -391:
                                                            return 1;
                                                        case -390:
                                                            return 0;
                                                        default:
                                                            switch (attr) {
                                                                case -388:
                                                                case -329:
                                                                case -328:
                                                                case -327:
                                                                case -326:
                                                                case -325:
                                                                case -324:
                                                                case -323:
                                                                case -322:
                                                                case -321:
                                                                case -319:
                                                                case -306:
                                                                case -305:
                                                                case -301:
                                                                case -298:
                                                                case -297:
                                                                case -296:
                                                                case -295:
                                                                case -294:
                                                                case -293:
                                                                case -292:
                                                                case -284:
                                                                case -283:
                                                                case -41:
                                                                case 16040:
                                                                case 16043:
                                                                    return 0;
                                                                case -360:
                                                                case -289:
                                                                case -39:
                                                                case -22:
                                                                case -18:
                                                                case -1:
                                                                    return 1;
                                                                case -320:
                                                                    return 6;
                                                                case -318:
                                                                case -65:
                                                                case -56:
                                                                    return 1;
                                                                case -317:
                                                                    return 4;
                                                                case -304:
                                                                case -302:
                                                                    return 12000;
                                                                case -303:
                                                                case -299:
                                                                case -229:
                                                                case -212:
                                                                case -204:
                                                                    return -2147483647;
                                                                case -290:
                                                                    return 100;
                                                                case -288:
                                                                case -279:
                                                                case -272:
                                                                case -265:
                                                                case -50:
                                                                case -43:
                                                                case -38:
                                                                case -37:
                                                                case -36:
                                                                case -28:
                                                                case -27:
                                                                case -21:
                                                                case -17:
                                                                case -16:
                                                                case 16369:
                                                                case 16370:
                                                                    return 0;
                                                                case -275:
                                                                    return 100;
                                                                case -268:
                                                                    return 1033;
                                                                case -145:
                                                                case -144:
                                                                    return 0;
                                                                case -58:
                                                                    return 1;
                                                                case -47:
                                                                    return 0;
                                                                case -46:
                                                                case -45:
                                                                case -44:
                                                                case -42:
                                                                case -40:
                                                                case -35:
                                                                case -34:
                                                                case -33:
                                                                case -32:
                                                                case -20:
                                                                case -19:
                                                                    break;
                                                                case -31:
                                                                    return 9;
                                                                case -30:
                                                                case -29:
                                                                    return Integer.MAX_VALUE;
                                                                case -26:
                                                                case -25:
                                                                case -24:
                                                                case -23:
                                                                    return 24;
                                                                case -11:
                                                                    return 1430;
                                                                default:
                                                                    switch (attr) {
                                                                        case -376:
                                                                        case -375:
                                                                            return 0;
                                                                        case -374:
                                                                        case -373:
                                                                            return 1;
                                                                        case -372:
                                                                            return 0;
                                                                        default:
                                                                            switch (attr) {
                                                                                case -365:
                                                                                case -363:
                                                                                    return 0;
                                                                                case -364:
                                                                                    return 1;
                                                                                case -362:
                                                                                    return 0;
                                                                                default:
                                                                                    switch (attr) {
                                                                                        case -351:
                                                                                        case -349:
                                                                                        case -347:
                                                                                            return 0;
                                                                                        case -350:
                                                                                        case -348:
                                                                                            return 1;
                                                                                        default:
                                                                                            return Integer.MIN_VALUE;
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                            return 0;
                                                    }
                                            }
                                            return 0;
                                    }
                                    return 100;
                                }
                                return 0;
                            }
                            return 5;
                        }
                    }
                    return 1;
                }
                return 0;
            }
            return 2100;
        }
        if (attr != -1) {
            if (attr != -2) {
                if (attr != -8) {
                    if (attr != -386) {
                        if (attr != -385) {
                            switch (attr) {
                                case -486:
                                case -145:
                                case -144:
                                case -142:
                                    return 0;
                                case -406:
                                    return 2100;
                                case -405:
                                case -36:
                                    return 1;
                                case -404:
                                    // A null document gives MIN_VALUE. A non-null one must have a
                                    // system sheet.
                                    if (document != null && document.getSysSheet().getSheetType() == 3) {
                                        return 900;
                                    }
                                    return Integer.MIN_VALUE;
                                case -403:
                                    if (document != null && document.getSysSheet().getSheetType() == 3) {
                                        return 900;
                                    }
                                    return Integer.MIN_VALUE;
                                case -402:
                                case -399:
                                case -289:
                                case -65:
                                case -56:
                                case -39:
                                case -22:
                                case -18:
                                case -1:
                                    return 1;
                                case -401:
                                    if (document != null && document.getSysSheet().getSheetType() == 3) {
                                        return 0;
                                    }
                                    return 9000;
                                case -400:
                                    if (document != null && document.getSysSheet().getSheetType() == 3) {
                                        return 0;
                                    }
                                    return 7200;
                                case -398:
                                case -397:
                                    return 1;
                                case -396:
                                    return 3;
                                case -395:
                                case -394:
                                case -388:
                                case -382:
                                case -309:
                                case -308:
                                case -279:
                                case -272:
                                case -265:
                                case -50:
                                case -43:
                                case -38:
                                case -37:
                                case -28:
                                case -27:
                                case -21:
                                case -17:
                                case -16:
                                case 16369:
                                case 16370:
                                    return 0;
                                case -306:
                                case -305:
                                case -301:
                                case -298:
                                case -297:
                                case -296:
                                case -295:
                                case -294:
                                case -293:
                                case -292:
                                case -284:
                                case -283:
                                case -282:
                                case 16040:
                                case 16043:
                                    return 0;
                                case -304:
                                    return 10000;
                                case -303:
                                case -299:
                                case -229:
                                case -212:
                                case -204:
                                    return -2147483647;
                                case -302:
                                    return 14000;
                                case -290:
                                case -24:
                                case -23:
                                    return 100;
                                case -288:
                                    return 0;
                                case -275:
                                    break;
                                case -268:
                                    return 1033;
                                case -51:
                                    return 1;
                                case -47:
                                    return 7200;
                                case -46:
                                    return 7200;
                                case -45:
                                case -44:
                                    return 9000;
                                case -42:
                                    if (isDefaultSheet(document)) {
                                        return 2;
                                    }
                                    return 0;
                                case -41:
                                    return 4255;
                                case -40:
                                    return 4960;
                                case -35:
                                    return 34;
                                case -33:
                                    return 42;
                                case -31:
                                    return 9;
                                case -30:
                                    return 59535;
                                case -29:
                                    return 84195;
                                case -26:
                                case -25:
                                    return 400;
                                case -20:
                                case -19:
                                    return 0;
                                case -11:
                                    return 1430;
                                default:
                                    switch (attr) {
                                        case -484:
                                            if (document != null && document.getSysSheet().getSheetType() == 3) {
                                                // The default follows the global option flag, so it
                                                // can change between calls.
                                                if (AppSettings.getOptionFlag() == 1) {
                                                    return 1;
                                                }
                                                return 0;
                                            }
                                            return Integer.MIN_VALUE;
                                        case -483:
                                        case -482:
                                            return 1;
                                        default:
                                            switch (attr) {
                                                case -467:
                                                case -466:
                                                case -465:
                                                case -464:
                                                case -463:
                                                case -461:
                                                    return 0;
                                                case -462:
                                                    return 100;
                                                default:
                                                    switch (attr) {
                                                        case -392:
                                                        case -391:
                                                            return 1;
                                                        case -390:
                                                            return 0;
                                                        default:
                                                            switch (attr) {
                                                                case -376:
                                                                case -375:
                                                                case -374:
                                                                    return 0;
                                                                case -373:
                                                                    return 1;
                                                                case -372:
                                                                    return 1;
                                                                default:
                                                                    switch (attr) {
                                                                        case -365:
                                                                        case -363:
                                                                        case -362:
                                                                            return 0;
                                                                        case -364:
                                                                        case -360:
                                                                        case -358:
                                                                            return 1;
                                                                        case -361:
                                                                            return 0;
                                                                        case -359:
                                                                            return 9;
                                                                        case -357:
                                                                            return 5;
                                                                        default:
                                                                            switch (attr) {
                                                                                case -351:
                                                                                case -349:
                                                                                case -347:
                                                                                    return 0;
                                                                                case -350:
                                                                                case -348:
                                                                                    return 1;
                                                                                default:
                                                                                    switch (attr) {
                                                                                        case -333:
                                                                                            break;
                                                                                        case -332:
                                                                                            return 0;
                                                                                        case -331:
                                                                                            return 2;
                                                                                        default:
                                                                                            switch (attr) {
                                                                                                case -329:
                                                                                                    if (isDefaultSheet(document)) {
                                                                                                        return 2;
                                                                                                    }
                                                                                                    return 0;
                                                                                                case -328:
                                                                                                case -327:
                                                                                                case -326:
                                                                                                case -325:
                                                                                                case -324:
                                                                                                case -323:
                                                                                                case -322:
                                                                                                case -321:
                                                                                                    return 0;
                                                                                                case -320:
                                                                                                    return 6;
                                                                                                case -319:
                                                                                                    return 1;
                                                                                                case -318:
                                                                                                    return 53;
                                                                                                case -317:
                                                                                                    return 4;
                                                                                                default:
                                                                                                    return Integer.MIN_VALUE;
                                                                                            }
                                                                                    }
                                                                                    return 0;
                                                                            }
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                            }
                            return 100;
                        }
                        return 2;
                    }
                    return 0;
                }
                if (isDefaultSheet(document)) {
                    return 1;
                }
            }
            return 0;
        }
        return 1;
    }

    /**
     * Converts a FormatAttributes into attributes and adds them to the table under category
     * 268435470, returning the new index. The text manager is shared and created lazily. It is
     * re-pointed at table on every call, so concurrent callers with different tables would
     * interfere.
     */
    public static int getStyleIndex(FormatAttributes style, AttributeTable table) {
        if (AttributeUtils.textStyleManager == null) {
            AttributeUtils.textStyleManager = new STAttrStyleManager(null, -1);
        }
        AttributeUtils.textStyleManager.setLib(table);
        SimpleAttributeSet set = new SimpleAttributeSet();
        return table.addAttributes(CharStyleWriter.toAttributeSet(AttributeUtils.textStyleManager, set, style).getAttributes(null), 268435470);
    }

    /**
     * Uses the object's shared attribute index unless key is 2 or 3 and the object's extra triples
     * hold key 16362. In that case the packed value of that triple is returned instead. Keys 0 and
     * 1 never look at the extra triples.
     */
    public static int getSharedOrOtherAttr(DoorsBaseObject obj, int key) {
        short[] attrs;
        int attr = obj.getSharedAttrIndex();
        if (key != 0 && key != 1 && (attrs = obj.getOthers()) != null) {
            for (int i = 0; i < attrs.length; i += 3) {
                // Only keys 2 and 3 can use the override. Any other key runs the loop and then
                // falls back to the shared index.
                if (attrs[i] != 16362 || key != 2 && key != 3) continue;
                return AttributeUtils.packToInt(attrs[i + 1], attrs[i + 2]);
            }
        }
        return attr;
    }

    /**
     * Joins two shorts into one int, with num1 as the high half. num2 is masked so its sign does
     * not spill into the high half. For example, (1, -1) gives 0x0001FFFF = 131071.
     */
    public static int packToInt(short num1, short num2) {
        return num1 << 16 | num2 & 0xFFFF;
    }

    /**
     * Returns MIN_VALUE for a null or empty array, since findAttrValue cannot accept null.
     */
    public static int getAttrValue(short[] attrs, int key) {
        if (attrs == null || attrs.length == 0) {
            return Integer.MIN_VALUE;
        }
        return AttributeUtils.findAttrValue(attrs, key);
    }

    /**
     * Builds a fresh FormatAttributes from the style stored at styleIndex in category 268435470.
     * Every "set" flag is enabled first so that fillCharStyle writes all fields.
     */
    public static FormatAttributes createStyleByIndex(int styleIndex, AttributeTable lib) {
        if (AttributeUtils.sheetStyleManager == null) {
            AttributeUtils.sheetStyleManager = new STAttrStyleManager(null, 19);
        }
        AttributeUtils.sheetStyleManager.setLib(lib);
        FormatAttributes temp = new FormatAttributes();
        AttributeUtils.enableAllFlags(temp);
        SimpleAttributeSet styleAttrs = new SimpleAttributeSet();
        styleAttrs.setAttributes(lib.getShorts(268435470, styleIndex));
        return TextControlUtil.fillCharStyle(AttributeUtils.sheetStyleManager, temp, styleAttrs);
    }

    /**
     * Same as createStyleByIndex, but it fills into instead, creating one when into is null. The
     * shared sheet manager is re-pointed at lib on each call.
     */
    public static FormatAttributes buildStyleInto(int styleIndex, AttributeTable lib, FormatAttributes into) {
        if (into == null) {
            into = new FormatAttributes();
        }
        if (AttributeUtils.sheetStyleManager == null) {
            AttributeUtils.sheetStyleManager = new STAttrStyleManager(null, 19);
        }
        AttributeUtils.sheetStyleManager.setLib(lib);
        AttributeUtils.enableAllFlags(into);
        SimpleAttributeSet styleAttrs = new SimpleAttributeSet();
        styleAttrs.setAttributes(lib.getShorts(268435470, styleIndex));
        return TextControlUtil.fillCharStyle(AttributeUtils.sheetStyleManager, into, styleAttrs);
    }

    /**
     * Releases both shared managers and nulls the fields, so the next style call creates new
     * managers.
     */
    public static void disposeStyleManagers() {
        STAttrStyleManager manager = AttributeUtils.textStyleManager;
        if (manager != null) {
            manager.dispose();
            AttributeUtils.textStyleManager = null;
        }
        manager = AttributeUtils.sheetStyleManager;
        if (manager != null) {
            manager.dispose();
            AttributeUtils.sheetStyleManager = null;
        }
    }

    public static void enableAllFlags(FormatAttributes attrs) {
        attrs.setLabelSet(true);
        attrs.setTextSet(true);
        attrs.setAlignmentSet(true);
        attrs.setPointSizeSet(true);
        attrs.setFontColorSet(true);
        attrs.setBackColorSet(true);
        attrs.setWidthSet(true);
        attrs.setLineStyleSet(true);
        attrs.setFillStyleSet(true);
        attrs.setShadowTypeSet(true);
        attrs.setOutlineStyleSet(true);
        attrs.setAlignStyleSet(true);
        attrs.setFrameStyleSet(true);
        attrs.setWrapStyleSet(true);
        attrs.setTabStyleSet(true);
        attrs.setBulletStyleSet(true);
        attrs.setNumberStyleSet(true);
        attrs.setIndentStyleSet(true);
        attrs.setLeftIndentSet(true);
        attrs.setTabCountSet(true);
        attrs.setRightIndentSet(true);
        attrs.setLineCountSet(true);
        attrs.setFirstLineIndentSet(true);
    }

    /**
     * Writes one key into the set. setAttr may return a new array, so the result is stored back
     * into the set.
     */
    public static void setAttrValue(SimpleAttributeSet attr, int key, int value) {
        attr.setAttributes(AttributeUtils.setAttr(attr.getAttributes(null), key, value));
    }

    /**
     * Overlays newAttr, resolved against doc, onto this set. MIN_VALUE entries in newAttr leave
     * existing values unchanged.
     */
    public static void applyAttributes(SimpleAttributeSet attr, AttributeSet2 newAttr, Document2 doc) {
        attr.setAttributes(AttributeUtils.mergeAttrArray(attr.getAttributes(null), newAttr.getAttributes(doc)));
    }

    public static void mergeAttributes(SimpleAttributeSet attr, SimpleAttributeSet newAttr) {
        attr.setAttributes(AttributeUtils.mergeAttrArray(attr.getAttributes(null), newAttr.getAttributes(null)));
    }

    /**
     * Tests whether any bit of value is set in the packed value of the first triple keyed by
     * index. An absent key gives false. The attribute array returned must not be null.
     */
    public static boolean hasAttrFlags(AttributeSet2 attrSet, int index, int value, Document2 doc) {
        short[] attrs = attrSet.getAttributes(doc);
        for (int i = 0; i < attrs.length; i += 3) {
            if (attrs[i] != index) continue;
            return (AttributeUtils.packToInt(attrs[i + 1], attrs[i + 2]) & value) != 0;
        }
        return false;
    }

    public static boolean containsAttr(AttributeSet2 attrSet, int attrIndex, Document2 doc) {
        return AttributeUtils.containsAttrKey(attrSet.getAttributes(doc), attrIndex);
    }

    /**
     * Always false in this code. Every isDefaultSheet branch in the default tables therefore takes
     * its non-default value.
     */
    public static boolean isDefaultSheet(Document2 book) {
        return false;
    }

    public static boolean hasAttrInSheet(SimpleAttributeSet sset, int attr) {
        return AttributeUtils.containsAttrKey(sset.getAttributes(null), attr);
    }

    /**
     * Same test as hasAttrFlags on a raw array. A null array gives false.
     */
    public static boolean hasAttrMask(short[] attrs, int attrIndex, int key) {
        if (attrs == null) {
            return false;
        }
        for (int i = 0; i < attrs.length; i += 3) {
            if (attrs[i] != attrIndex) continue;
            return (AttributeUtils.packToInt(attrs[i + 1], attrs[i + 2]) & key) != 0;
        }
        return false;
    }

    /**
     * Shallow copy of the array. Null gives null.
     */
    public static short[] copyAttributes(short[] attrs) {
        if (attrs == null) {
            return null;
        }
        short[] newAttrs = new short[attrs.length];
        System.arraycopy(attrs, 0, newAttrs, 0, attrs.length);
        return newAttrs;
    }

    /**
     * Overlays each triple of arr2 onto a copy of arr1 via setAttr. arr1 itself is never modified.
     * Entries of arr2 whose packed value is Integer.MIN_VALUE ("unset") are skipped. If arr2 is
     * null or holds less than one triple, arr1 is returned as is. Otherwise arr1 must not be null.
     */
    public static short[] mergeAttrArray(short[] arr1, short[] arr2) {
        if (arr2 == null || arr2.length < 3) {
            return arr1;
        }
        short[] arr = new short[arr1.length];
        System.arraycopy(arr1, 0, arr, 0, arr.length);
        for (int i = 0; i < arr2.length; i += 3) {
            int attr = arr2[i];
            int value = PackedTable.pack(arr2[i + 1], arr2[i + 2]);
            if (value == Integer.MIN_VALUE) continue;
            arr = AttributeUtils.setAttr(arr, attr, value);
        }
        return arr;
    }

    /**
     * Builds a sorted triple array of every key whose value differs between arr1 and arr2,
     * including keys present in only one of them. The value stored for each key comes from the
     * document's style manager, resolved against arr1 and arr3. A null arr1 yields null, and an
     * empty or null arr2 yields arr1 unchanged. doc must be non-null whenever a difference exists.
     */
    public static short[] diffAttributes(short[] arr1, short[] arr2, short[] arr3, Document2 doc) {
        int k;
        int j;
        int key;
        if (arr1 == null) {
            return null;
        }
        if (arr2 == null || arr2.length == 0) {
            return arr1;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (j = 0; j < arr1.length; j += 3) {
            key = arr1[j];
            // A key missing from arr2 reads as MIN_VALUE. So it is counted as different unless
            // arr1 itself holds MIN_VALUE for it.
            if (AttributeUtils.packToInt(arr1[j + 1], arr1[j + 2]) == AttributeUtils.getAttrValue(arr2, key)) continue;
            list.add(new Integer(key));
        }
        for (j = 0; j < arr2.length; j += 3) {
            key = arr2[j];
            int value = AttributeUtils.packToInt(arr2[j + 1], arr2[j + 2]);
            if (AttributeUtils.getAttrValue(arr1, key) == value) continue;
            boolean flag = false;
            int client = list.size();
            // Skips keys already recorded from the first pass so that no key appears twice in the
            // result.
            for (k = 0; k < client; ++k) {
                if ((Integer) list.get(k) != key) continue;
                flag = true;
            }
            if (flag) continue;
            list.add(new Integer(key));
        }
        int count = list.size() * 3;
        short[] result = new short[count];
        int client = list.size();
        for (k = 0; k < client; ++k) {
            key = (Integer) list.get(k);
            result[k * 3] = (short) key;
            AttributeUtils.setShortAt(result, k * 3 + 1, doc.getAttributeStyleManager().getAttribute(arr1, arr3, key));
        }
        if (count > 0) {
            // insertion sort of the triples by attribute key
            short[] values = new short[count];
            for (k = 0; k < count; ++k) {
                // Short.MIN_VALUE marks an empty slot. A real key equal to Short.MIN_VALUE would
                // be mistaken for an empty slot.
                values[k] = Short.MIN_VALUE;
            }
            for (k = 0; k < count; k += 3) {
                short code = result[k];
                j = 0;
                while (j < count) {
                    if (values[j] == Short.MIN_VALUE) {
                        values[j] = code;
                        values[j + 1] = result[k + 1];
                        values[j + 2] = result[k + 2];
                        break;
                    }
                    if (code < values[j]) {
                        // Shifts the tail right by one triple to open the slot. The last triple
                        // falls off, which is harmless because the array is sized for exactly
                        // count/3 entries.
                        System.arraycopy(values, j, values, j + 3, count - (j + 3));
                        values[j] = code;
                        values[j + 1] = result[k + 1];
                        values[j + 2] = result[k + 2];
                        break;
                    }
                    j += 3;
                }
            }
            result = values;
        }
        return result;
    }

    /**
     * Checks bit against the masked entries in value. The upper offset bits of value say which of
     * the lower offset bits are specified. Returns -1 on the first specified bit that disagrees
     * with bit, 0 if all specified bits agree but some bit is unspecified, and 1 if every bit is
     * specified and agrees. For example, offset=2, value=0b1101, bit=0b01 gives 1.
     */
    public static int setBitRangeCheck(int bit, int value, int offset) {
        int ret = 1;
        for (int i = 0; i < offset; ++i) {
            int attrMask = 1 << (i + offset);
            if ((value & attrMask) == attrMask) {
                int activeMask = 1 << i;
                if ((bit & activeMask) != (value & activeMask)) return -1;
                continue;
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns the style index for id 85 and creates it on first use with underline type 2, a font
     * color and based and follow style 10. If cell (50, 87) of the aux sheet is empty, the
     * attributes, tagged with key -271 = 85, go into that cell and 85 is returned. Otherwise the
     * style is registered through addStyle.
     */
    public static int getUnderlineStyleId(Document2 document2) {
        STAttrStyleManager attractStyle = document2.getAttributeStyleManager();
        if (attractStyle.getStyleByID(85) != null) {
            return attractStyle.getStyleIndexByID(85);
        }
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        attractStyle.setUnderlineType(simpleAttributeSet, 2);
        attractStyle.setFontColor(simpleAttributeSet, com.android.a.a.g.z);
        attractStyle.setBasedStyle(simpleAttributeSet, 10);
        attractStyle.setFollowStyle(simpleAttributeSet, 10);
        if (CodeClassifier.getValue(document2.getAuxSheet(), 50, 87) == null) {
            AttributeUtils.setAttrValue(simpleAttributeSet, -271, 85);
            CodeClassifier.setRangeValue(document2, document2.getAuxSheet(), 50, 87, simpleAttributeSet.getAttributes(document2));
            return 85;
        }
        return attractStyle.addStyle(simpleAttributeSet.getAttributes(null), ResourceStrings.styleNameEng103, 0, 85);
    }

    /**
     * Compares two attribute sets by their raw arrays, element by element, so the triples must be
     * in the same order. Neither array may be null.
     */
    public static boolean sameAttributes(SimpleAttributeSet attrs1, SimpleAttributeSet attrs2) {
        short[] arr1 = attrs1.getAttributes(null);
        short[] arr2 = attrs2.getAttributes(null);
        if (arr1.length != arr2.length) {
            return false;
        }
        for (int i = 0; i < arr1.length; ++i) {
            if (arr1[i] == arr2[i]) continue;
            return false;
        }
        return true;
    }

    /**
     * True when every key in src appears in AttrTables.excludedAttrs. An empty array is vacuously
     * true, and null is false.
     */
    public static boolean isExcludedAttrs(short[] src) {
        if (src == null) {
            return false;
        }
        int i = 0;
        while (i < src.length) {
            int j = 0;
            while (j < AttrTables.excludedAttrs.length && src[i] != AttrTables.excludedAttrs[j]) {
                ++j;
            }
            if (j >= AttrTables.excludedAttrs.length) {
                return false;
            }
            i += 3;
        }
        return true;
    }

    /**
     * Element-wise equality that treats two nulls as equal and one null as unequal.
     */
    public static boolean equalArrays(short[] arr1, short[] arr2) {
        if (arr1 == null && arr2 == null) {
            return true;
        }
        if (arr1 == null || arr2 == null) {
            return false;
        }
        int len = arr1.length;
        if (len != arr2.length) {
            return false;
        }
        for (int i = 0; i < len; ++i) {
            if (arr1[i] == arr2[i]) continue;
            return false;
        }
        return true;
    }

    /**
     * Returns a copy without the first triple whose key matches. If nothing matches, or the array
     * is null or empty, the same reference comes back unchanged.
     */
    public static short[] removeAttr(short[] arr, int key) {
        if (arr == null || arr.length == 0) {
            return arr;
        }
        for (int i = 0; i < arr.length; i += 3) {
            if (arr[i] != key) continue;
            short[] newArr = new short[arr.length - 3];
            System.arraycopy(arr, 0, newArr, 0, i);
            System.arraycopy(arr, i + 3, newArr, i, arr.length - 3 - i);
            return newArr;
        }
        return arr;
    }

    /**
     * Sets key to value and keeps the triples sorted ascending by key, which the binary searches
     * depend on. An existing key is overwritten in place and the same array is returned, so
     * callers must always use the return value. A new key gets a new array three shorts longer,
     * with the triple inserted before the first larger key. A null array yields a single-triple
     * array.
     */
    public static short[] setAttr(short[] arr, int key, int value) {
        if (arr == null) {
            short[] newArr = new short[3];
            newArr[0] = (short) key;
            AttributeUtils.setShortAt(newArr, 1, value);
            return newArr;
        }
        for (int i = 0; i < arr.length; i += 3) {
            if (arr[i] == key) {
                AttributeUtils.setShortAt(arr, i + 1, value);
                return arr;
            }
            // Keys are still smaller than the new one here, so keep scanning. The first larger key
            // marks the insertion point.
            if (arr[i] <= key) continue;
            short[] newArr = new short[arr.length + 3];
            System.arraycopy(arr, 0, newArr, 0, i);
            newArr[i] = (short) key;
            AttributeUtils.setShortAt(newArr, i + 1, value);
            System.arraycopy(arr, i, newArr, i + 3, arr.length - i);
            return newArr;
        }
        // Every existing key is smaller than the new one, so it is appended at the end.
        short[] newArr = new short[arr.length + 3];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        newArr[arr.length] = (short) key;
        AttributeUtils.setShortAt(newArr, arr.length + 1, value);
        return newArr;
    }

    /**
     * Same as getUnderlineStyleId for id 86 and cell (50, 88), but with font color (128, 0, 128).
     */
    public static int getColoredStyleId(Document2 document2) {
        STAttrStyleManager attractStyle = document2.getAttributeStyleManager();
        if (attractStyle.getStyleByID(86) != null) {
            return attractStyle.getStyleIndexByID(86);
        }
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        attractStyle.setUnderlineType(simpleAttributeSet, 2);
        attractStyle.setFontColor(simpleAttributeSet, new com.android.a.a.g(128, 0, 128));
        attractStyle.setBasedStyle(simpleAttributeSet, 10);
        attractStyle.setFollowStyle(simpleAttributeSet, 10);
        if (CodeClassifier.getValue(document2.getAuxSheet(), 50, 88) == null) {
            AttributeUtils.setAttrValue(simpleAttributeSet, -271, 86);
            CodeClassifier.setRangeValue(document2, document2.getAuxSheet(), 50, 88, simpleAttributeSet.getAttributes(document2));
            return 86;
        }
        return attractStyle.addStyle(simpleAttributeSet.getAttributes(null), ResourceStrings.styleNameEng103, 0, 86);
    }

    /**
     * Number of triples. A null array gives 0.
     */
    public static int countAttrs(short[] attrs) {
        if (attrs == null) {
            return 0;
        }
        return attrs.length / 3;
    }

    /**
     * Looks up the packed value stored under key in an attribute array of (key, high, low) short
     * triples. Returns Integer.MIN_VALUE when the key is absent, so callers use MIN_VALUE as "not
     * set". Arrays of fewer than four triples are scanned linearly; larger ones must be sorted
     * ascending by key for the binary search to work.
     */
    protected static final int findAttrValue(short[] attrs, int key) {
        int low = 0;
        int len = attrs.length;
        if (len < 12) {
            for (int i = 0; i < len; i += 3) {
                if (attrs[i] != key) continue;
                return AttributeUtils.packToInt(attrs[i + 1], attrs[i + 2]);
            }
            return Integer.MIN_VALUE;
        }
        // binary search over the sorted triples
        --len;
        while (low <= len) {
            int iKey;
            // Rounds the midpoint down to the start of a triple. For example, low=0 and len=17
            // give 17/6*3 = 6, the key slot of the third triple. Key slots are multiples of 3, so
            // the search never lands on a value slot.
            int middle = (low + len) / 6 * 3;
            if ((iKey = attrs[middle]) < key) {
                low = middle + 3;
                continue;
            }
            if (iKey > key) {
                len = middle - 3;
                continue;
            }
            return AttributeUtils.packToInt(attrs[middle + 1], attrs[middle + 2]);
        }
        return Integer.MIN_VALUE;
    }

    public static void setShortAt(short[] array, int off, int value) {
        CellRangeUtils.setInt(array, off, value);
    }

    /**
     * Same overlay as mergeAttrArray, except only keys from -304 to 32715 inclusive are copied
     * from arr2. Other keys are dropped, and MIN_VALUE values are not filtered out.
     */
    public static short[] mergeSortedAttrs(short[] arr1, short[] arr2) {
        if (arr2 == null || arr2.length < 3) {
            return arr1;
        }
        short[] arr = new short[arr1.length];
        System.arraycopy(arr1, 0, arr, 0, arr.length);
        for (int i = 0; i < arr2.length; i += 3) {
            short code = arr2[i];
            int value = AttributeUtils.packToInt(arr2[i + 1], arr2[i + 2]);
            if (code >= -304 && code <= 32715) {
                arr = AttributeUtils.setAttr(arr, code, value);
            }
        }
        return arr;
    }

    public static boolean containsAttrSafe(short[] attrs, int code) {
        if (attrs == null) {
            return false;
        }
        return AttributeUtils.containsAttrKey(attrs, code);
    }

    /**
     * Overlays keys from -329 to 16046 inclusive from arr2. Unlike mergeSortedAttrs, a null arr1
     * is accepted and treated as empty.
     */
    public static short[] mergeAttrRange(short[] arr1, short[] arr2) {
        if (arr2 == null || arr2.length < 3) {
            return arr1;
        }
        int size = 0;
        if (arr1 != null) {
            size = arr1.length;
        }
        short[] arr = new short[size];
        if (size > 0) {
            System.arraycopy(arr1, 0, arr, 0, arr1.length);
        }
        for (int i = 0; i < arr2.length; i += 3) {
            short code = arr2[i];
            int value = AttributeUtils.packToInt(arr2[i + 1], arr2[i + 2]);
            if (code >= -329 && code <= 16046) {
                arr = AttributeUtils.setAttr(arr, code, value);
            }
        }
        return arr;
    }

    /**
     * Reports whether key appears as a key slot. It uses the same triple layout and sortedness
     * rule as findAttrValue: at least four triples must be sorted, or the binary search can miss
     * keys.
     */
    protected static final boolean containsAttrKey(short[] attrs, int key) {
        if (attrs == null) {
            return false;
        }
        if (attrs.length < 12) {
            for (int i = 0; i < attrs.length; i += 3) {
                if (attrs[i] == key) return true;
            }
            return false;
        }
        // binary search over the sorted triples
        int low = 0;
        int len = attrs.length - 1;
        while (low <= len) {
            int iKey;
            int middle = (low + len) / 6 * 3;
            if ((iKey = attrs[middle]) < key) {
                low = middle + 3;
                continue;
            }
            // At this point iKey >= key, so this test is true only when iKey == key.
            if (iKey <= key) {
                return true;
            }
            len = middle - 3;
        }
        return false;
    }

    /**
     * Element-wise equality. Unlike equalArrays, both arguments must be non-null.
     */
    public static boolean equalAttrs(short[] attrs1, short[] attrs2) {
        if (attrs1.length != attrs2.length) {
            return false;
        }
        for (int i = 0; i < attrs1.length; ++i) {
            if (attrs1[i] == attrs2[i]) continue;
            return false;
        }
        return true;
    }

    /**
     * Reads the index-th triple starting at its key slot, not its value slots, and scales the
     * result by 1/100. For example, shorts (0, 250) give 2.5.
     */
    public static float getFloatAttr(short[] arr, int index) {
        int offset = index * 3;
        return AttributeUtils.packToInt(arr[offset], arr[offset + 1]) / 100.0F;
    }

    /**
     * Same diff as diffAttributes, but each key takes its value from arr1. Where arr1 lacks the
     * key, it falls back to getDefaultAttrValue with type 0 instead of consulting a style manager,
     * so no document is needed.
     */
    public static short[] diffAttributesWithDefault(short[] arr1, short[] arr2) {
        int k;
        int j;
        int key;
        if (arr1 == null) {
            return null;
        }
        if (arr2 == null || arr2.length == 0) {
            return arr1;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (j = 0; j < arr1.length; j += 3) {
            key = arr1[j];
            if (AttributeUtils.packToInt(arr1[j + 1], arr1[j + 2]) == AttributeUtils.getAttrValue(arr2, key)) continue;
            list.add(new Integer(key));
        }
        for (j = 0; j < arr2.length; j += 3) {
            key = arr2[j];
            int value = AttributeUtils.packToInt(arr2[j + 1], arr2[j + 2]);
            if (AttributeUtils.getAttrValue(arr1, key) == value) continue;
            boolean flag = false;
            int client = list.size();
            for (k = 0; k < client; ++k) {
                if ((Integer) list.get(k) != key) continue;
                flag = true;
            }
            if (flag) continue;
            list.add(new Integer(key));
        }
        int count = list.size() * 3;
        short[] result = new short[count];
        int client = list.size();
        for (k = 0; k < client; ++k) {
            key = (Integer) list.get(k);
            result[k * 3] = (short) key;
            int value = AttributeUtils.getAttrValue(arr1, key);
            if (value == Integer.MIN_VALUE) {
                value = AttributeUtils.getDefaultAttrValue(key, 0);
            }
            AttributeUtils.setShortAt(result, k * 3 + 1, value);
        }
        if (count > 0) {
            // insertion sort of the triples by attribute key
            short[] values = new short[count];
            for (k = 0; k < count; ++k) {
                values[k] = Short.MIN_VALUE;
            }
            for (k = 0; k < count; k += 3) {
                short code = result[k];
                j = 0;
                while (j < count) {
                    if (values[j] == Short.MIN_VALUE) {
                        values[j] = code;
                        values[j + 1] = result[k + 1];
                        values[j + 2] = result[k + 2];
                        break;
                    }
                    if (code < values[j]) {
                        System.arraycopy(values, j, values, j + 3, count - (j + 3));
                        values[j] = code;
                        values[j + 1] = result[k + 1];
                        values[j + 2] = result[k + 2];
                        break;
                    }
                    j += 3;
                }
            }
            result = values;
        }
        return result;
    }

    /**
     * Returns the low byte of the index-th triple's low value short, always between 0 and 255.
     */
    public static int getByteAttr(short[] arr, int index) {
        return arr[index * 3 + 2] & 0xFF;
    }

    /**
     * Arithmetic shift: the result keeps the sign of the low value short. For example, 0xFF00
     * gives -1, not 255.
     */
    public static int getHighByteAttr(short[] arr, int index) {
        return arr[index * 3 + 2] >> 8;
    }

    /** Whether the element's own attributes in doc carry key. */
    public static boolean hasAttribute(AttributeSet2 attrSet, int key, Document2 doc) {
        return attrSet != null && containsAttrSafe(attrSet.getAttributes(doc), key);
    }

    /**
     * Number of stops of a tab set. A tab set holds one record of three shorts per stop: the
     * position in hundredths of a point over the first two, the alignment in the low byte and the
     * leader in the high byte of the third.
     */
    public static int getTabCount(short[] tabs) {
        return tabs == null ? 0 : tabs.length / 3;
    }

    /**
     * Whether paragraph attributes carry a special indent (key -325, first line or hanging), which
     * changes the line starts of every paragraph it is set on and so needs the wider change event.
     */
    public static boolean hasExtendedSpec(short[] attrs) {
        return containsAttrSafe(attrs, -325);
    }
}
