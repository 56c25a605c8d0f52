/*
 * Reads and writes attributes kept in a DoorsRecord's object lists, where slot 0 of list x is a
 * ShapeStyleAttr whose private keys give the list index of each category's attribute holders. A
 * read maps the category to its list with findAttrIndex and finds the holder by binary search on
 * its value, or takes slot 0. It then takes the value from the document's shared AttributeTable or
 * from the holder's private store, falling back to defaultValue or defaultFloat and clamping ints.
 * A write finds or creates the holder the same way and stores the value. It then puts the holder
 * back in place, inserts it at the search's insertion point, or adds a new list registered on the
 * style object.
 */
package emo.commonkit;

import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.attr.DefaultOptionAttr;
import emo.attr.FlagAttr;
import emo.attr.LayerAttr;
import emo.attr.LinkAttr;
import emo.attr.LinkIndexAttr;
import emo.attr.OffsetAttr;
import emo.attr.OpacityAttr;
import emo.attr.PlaceholderAttr;
import emo.attr.RotationAttr;
import emo.attr.ScaleAttr;
import emo.attr.ShapeStyleAttr;
import app.ui.widget.FormatAttributes;
import app.doors.AttributeTable;
import app.doors.CellIndexList;
import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.simpletext.model.AttributeUtils;

import java.util.ArrayList;

/**
 * AttrHelper：对象属性读写的静态工具类。
 *
 * 1) 缺省值表（defaultValue / defaultFloat）：属性不存在时返回的默认常量；
 * 2) 读取（getIntAttr* / getFloatAttr* / getTextAttr* / getDoubleAttr）：
 *    按属性类别 intTp 在 DoorsRecord 中找到对应属性列表，再从共享属性表或私有属性中取值；
 * 3) 写入（setIntAttr* / setFloatAttr* / setStringAttr* / apply*Attr）：
 *    把新值写入共享属性表或私有属性，并把新建的属性对象挂回记录；
 * 另有一批数组与位运算辅助方法。
 */
public class AttrHelper {

    /**
     * defaultValue：按属性码返回整型缺省值，没有缺省值时返回 -1。
     * raw 为 true 时查共享属性码，否则查私有属性码。
     */
    private static int defaultValue(int attr, boolean raw) {
        // res starts at -1, so a code missing from both tables reports -1. Callers such as
        // getIntAttrFull return that -1 as the value when applyAsPending is set.
        int res = -1;
        if (raw) {
            // Shared-table codes are negative. Several entries equal the fallback clampValue uses
            // for the same code: -381 gives 25, -379 gives 100 and -161 gives 5 in both places, so
            // a missing value and an out-of-range value read the same.
            switch (attr) {
                case -534:
                    res = 0;
                    break;
                case -533:
                    res = 100;
                    break;
                case -532:
                    res = 0;
                    break;
                case -460:
                    res = 1;
                    break;
                case -381:
                    res = 25;
                    break;
                case -380:
                    res = 18;
                    break;
                case -379:
                    res = 100;
                    break;
                case -259:
                case -258:
                    res = 1;
                    break;
                case -256:
                case -255:
                case -254:
                case -212:
                    res = 0;
                    break;
                case -211:
                    res = 1;
                    break;
                case -210:
                    res = 0;
                    break;
                case -199:
                    res = 9;
                    break;
                case -197:
                    res = 569;
                    break;
                case -196:
                case -194:
                    res = 0;
                    break;
                case -193:
                    res = 1;
                    break;
                case -192:
                    res = 15;
                    break;
                case -191:
                    res = 0;
                    break;
                case -190:
                    res = 56;
                    break;
                case -189:
                    res = 98577;
                    break;
                case -188:
                    res = 0;
                    break;
                case -187:
                    res = 11;
                    break;
                case -186:
                    res = 0;
                    break;
                case -185:
                    res = 9;
                    break;
                case -184:
                case -183:
                case -182:
                    res = 0;
                    break;
                case -181:
                case -180:
                    res = 1;
                    break;
                case -179:
                    res = 0;
                    break;
                case -175:
                    res = 1;
                    break;
                case -174:
                case -173:
                    res = 0;
                    break;
                case -172:
                    res = 11;
                    break;
                case -170:
                    res = 0;
                    break;
                case -168:
                case -167:
                    res = 2;
                    break;
                case -161:
                    res = 5;
                    break;
                case -154:
                case -149:
                    res = 1;
                    break;
                case -148:
                    res = 100;
                    break;
                case -140:
                    res = 65151;
                    break;
                case -139:
                    res = 1;
                    break;
                case -138:
                    res = 0;
                    break;
                case -136:
                case -135:
                    res = 1;
                    break;
                case -134:
                    res = 0;
                    break;
                case -133:
                    res = 150;
                    break;
                case -132:
                case -131:
                    res = 0;
                    break;
                case -130:
                    res = 50;
                    break;
                case -129:
                case -128:
                    res = 0;
                    break;
                case -127:
                    res = 100;
                    break;
                case -126:
                case -125:
                    res = 0;
                    break;
                case -124:
                    res = 1;
                    break;
                case -123:
                case -122:
                case -121:
                case -120:
                    res = 0;
                    break;
                case -119:
                    res = 100;
                    break;
                case -118:
                    res = 0;
                    break;
                case -117:
                    res = 150;
                    break;
                case -116:
                    res = 100;
                    break;
                case -115:
                    res = 1;
                    break;
                case -114:
                    res = 0;
                    break;
                case -113:
                    res = 75;
                    break;
                case -112:
                    res = 100;
                    break;
                case -111:
                    res = 0;
                    break;
                case -110:
                    res = 1;
                    break;
                case -109:
                    res = 0;
                    break;
                case -108:
                    res = 75;
                    break;
                case -107:
                    res = 10;
                    break;
                case -106:
                case -105:
                    res = 0;
                    break;
                default:
                    break;
            }
        } else {
            // Private-store codes are positive. The chained ifs and the nested switches below test
            // disjoint codes, so together they form one lookup and their order changes no result.
            if (attr == 16197) {
                res = 200;
            } else if (attr == 16198) {
                res = 120;
            } else if (attr == 16209) {
                res = 0;
            } else if (attr == 16220) {
                res = 4;
            } else if (attr == 16242 || attr == 16431 || attr == 16606 || attr == 16628) {
                res = 0;
            } else {
                switch (attr) {
                    case 16277:
                        res = 200;
                        break;
                    case 16278:
                        res = 120;
                        break;
                    case 16279:
                        res = 0;
                        break;
                    case 16280:
                    case 16281:
                    case 16282:
                        res = 1;
                        break;
                    default:
                        switch (attr) {
                            case 16286:
                            case 16287:
                            case 16288:
                            case 16289:
                                res = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
        return res;
    }

    /**
     * setFlagBit：按 b 置位或清除 val 的第 w 位。
     */
    public static int setFlagBit(int val, boolean b, int w) {
        // f is the mask 2^w; for example, w = 2 gives 4. Setting on val = 1 yields 5 and clearing
        // on val = 5 yields 1, which testBit(…, 2) then reports as true and false.
        int f = (int) Math.pow(2, w);
        if (b) {
            val |= f;
        } else {
            val &= ~f;
        }
        return val;
    }

    /**
     * countLevels：取 655360 类属性列表中属性 16242 的最大值加一；没有该列表时返回 -1。
     */
    public static int countLevels(DoorsRecord raw, int x) {
        // val is the 655360 list index. When the category has no list it is -1 or
        // Integer.MAX_VALUE, and both make the method return -1 below.
        int val = findAttrIndex(raw, x, 655360);
        if (val != -1 && val != Integer.MAX_VALUE) {
            Object[] r_attr = raw.getObjects(val);
            // Cuts the list at its first null so that rotation.getOthers() is only called on
            // filled slots.
            r_attr = AttrHelper.trimArray(r_attr);
            int max_levels = 0;
            for (Object onj : r_attr) {
                RotationAttr rotation = (RotationAttr) onj;
                // A holder whose key 16242 reads as Integer.MAX_VALUE counts as 0. Example:
                // holders with 0, 2 and no entry give max_levels 2, and the method returns 3.
                int jb = CellRangeUtils.lookupRef(rotation.getOthers(), 16242);
                if (jb == Integer.MAX_VALUE) {
                    jb = 0;
                }
                if (jb > max_levels) {
                    max_levels = jb;
                }
            }
            max_levels++;
            return max_levels;
        }
        return -1;
    }

    /**
     * findAttrIndex：从记录 x 的 ShapeStyleAttr 私有属性中取类别 intTp 对应属性列表的索引；
     * 未知类别返回 Integer.MAX_VALUE。
     */
    public static int findAttrIndex(DoorsRecord raw, int x, int intTp) {
        // Slot 0 of list x is cast to ShapeStyleAttr without a check, so x must name a list whose
        // first element is that style object.
        Object[] r_attr = raw.getObjects(x);
        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        int idx;
        // Each category maps to a fixed private key of the style object, and the list writers
        // register new lists under the same keys: 131072 with 16207, 851968 with 16206, 458752
        // with 16200 and so on. A key changed here must change in the writers too, or written
        // holders become unreachable. 196608 has no entry because its values live on the style
        // object itself, and callers skip this method for it.
        switch (intTp) {
            case 131072:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16207);
                break;
            case 458752:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16200);
                break;
            case 262144:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16199);
                break;
            case 524288:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16204);
                break;
            case 786432:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16202);
                break;
            case 720896:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16208);
                break;
            case 393216:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16201);
                break;
            case 655360:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16203);
                break;
            case 327680:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16205);
                break;
            case 851968:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16206);
                break;
            case 589824:
                idx = (int) CellRangeUtils.lookupRef(iiiss.getOthers(), 16210);
                break;
            default:
                idx = Integer.MAX_VALUE;
                break;
        }
        return idx;
    }


    /**
     * getIntAttr：从共享属性表读取整型属性，缺失时返回缺省值。
     */
    public static int getIntAttr(DoorsRecord raw, int x, int intTp, int attr_tp) {
        // Shared-table read (wantsFloat true) with holder key and sub key -1. It suits
        // single-object categories and 196608; for list categories binarySearchIndex is asked for
        // the holder with value -1.
        return AttrHelper.getIntAttrFull(raw, x, intTp, -1, -1, attr_tp, true, true);
    }


    /**
     * Passes every argument through. attr_tp selects the holder in a list category, attr_tp2 the
     * sub entry of the shared entry, intTp2 the attribute code, and r whether a miss yields the
     * default or Integer.MAX_VALUE.
     */
    public static int getIntAttrEx(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int intTp2, boolean r) {
        return AttrHelper.getIntAttrFull(raw, x, intTp, attr_tp, attr_tp2, intTp2, true, r);
    }


    /**
     * getIntAttrFull：读取整型属性。
     *   1) 类别不是 196608 时先用 findAttrIndex 找到属性列表；
     *   2) 按 attr_tp 在列表中二分查找属性对象（单对象类别直接取第 0 项）；
     *   3) wantsFloat 为 true 时从共享属性表读取，否则从对象的私有属性读取；
     *   4) 读取结果经 clampValue 校正；缺失时按 applyAsPending 返回缺省值或 Integer.MAX_VALUE。
     */
    public static int getIntAttrFull(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int intTp2,
                                     boolean wantsFloat, boolean applyAsPending) {
        // table is fetched up front because every wantsFloat branch of the switch reads from it.
        AttributeTable table = raw.getDocument().getRecordCache();
        Object[] r_attr = raw.getObjects(x);
        int res = Integer.MAX_VALUE;
        // No list at x means no style object. With applyAsPending the caller still gets the code's
        // default, otherwise Integer.MAX_VALUE.
        if (r_attr == null) {
            return applyAsPending ? defaultValue(intTp2, wantsFloat) : res;
        }
        // iiiss is only read in the 196608 branch, which takes the value from the style object
        // itself.
        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];

        // From here x changes meaning: for every category but 196608 it becomes the index of that
        // category's holder list, found through the style object's keys. For 196608 it keeps
        // naming the style object's own list.
        if (intTp != 196608) {
            x = AttrHelper.findAttrIndex(raw, x, intTp);
        }
        if (x == Integer.MAX_VALUE) {
            return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : res;
        }
        if (x != -1) {
            // 未处理的类别按 -1 交给 clampValue
            res = -1;
            switch (intTp) {
                case 131072:
                    Object[] sxindex = raw.getObjects(x);
                    // A negative result, including Integer.MIN_VALUE for "before the first
                    // holder", means no holder has value attr_tp. The miss is then reported as the
                    // default or Integer.MAX_VALUE, like a missing list.
                    int idx = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                    if (idx < 0) {
                        return applyAsPending ? defaultValue(intTp2, wantsFloat) : Integer.MAX_VALUE;
                    }

                    LinkIndexAttr recept = (LinkIndexAttr) sxindex[idx];
                    // With wantsFloat false the value comes from the holder's private key-value
                    // store under intTp2. With true it comes from the shared-table entry the
                    // holder's shared index points at.
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(recept.getOthers(), intTp2);
                        break;
                    }

                    // attr_tp2 picks a nested sub entry: getIntAt reads code intTp2 inside sub
                    // entry attr_tp2, while -1 reads intTp2 straight from the entry through
                    // getShortValue. Each category uses one table kind, here 268435495, and
                    // applyIntAttr writes that category with the same kind.
                    res = attr_tp2 != -1
                            ? table.getIntAt(268435495, recept.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435495, recept.getSharedAttrIndex(), intTp2);
                    break;
                case 655360:
                    Object[] attrs = raw.getObjects(x);
                    idx = AttrHelper.binarySearchIndex(attrs, intTp, attr_tp);
                    if (idx < 0) {
                        return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : Integer.MAX_VALUE;
                    }

                    RotationAttr ld = (RotationAttr) attrs[idx];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(ld.getOthers(), intTp2);
                        break;
                    }

                    res = attr_tp2 != -1
                            ? table.getIntAt(268435499, ld.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435499, ld.getSharedAttrIndex(), intTp2);
                    break;
                case 786432:
                    sxindex = raw.getObjects(x);
                    idx = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                    if (idx < 0) {
                        return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : Integer.MAX_VALUE;
                    }

                    OpacityAttr zIndexAttr = (OpacityAttr) sxindex[idx];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(zIndexAttr.getOthers(), intTp2);
                        break;
                    }

                    res = attr_tp2 != -1
                            ? table.getIntAt(268435496, zIndexAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435496, zIndexAttr.getSharedAttrIndex(), intTp2);
                    break;
                case 589824:
                    break;
                case 851968:
                    Object[] attr = raw.getObjects(x);
                    idx = AttrHelper.binarySearchIndex(attr, intTp, attr_tp);
                    if (idx < 0) {
                        return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : Integer.MAX_VALUE;
                    }

                    LayerAttr zIndexAttr2 = (LayerAttr) attr[idx];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(zIndexAttr2.getOthers(), intTp2);
                        break;
                    }

                    res = attr_tp2 != -1
                            ? table.getIntAt(268435502, zIndexAttr2.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435502, zIndexAttr2.getSharedAttrIndex(), intTp2);
                    break;
                case 458752:
                    sxindex = raw.getObjects(x);
                    // Single-object categories (458752, 262144 and 393216) keep their one holder
                    // in slot 0 of their list, so there is no search and attr_tp is ignored.
                    PlaceholderAttr idInTableAttr = (PlaceholderAttr) sxindex[0];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(idInTableAttr.getOthers(), intTp2);
                        break;
                    }
                    res = attr_tp2 != -1
                            ? table.getIntAt(268435497, idInTableAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435497, idInTableAttr.getSharedAttrIndex(), intTp2);
                    break;
                case 262144:
                    sxindex = raw.getObjects(x);
                    DefaultOptionAttr tableAttrAttr = (DefaultOptionAttr) sxindex[0];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(tableAttrAttr.getOthers(), intTp2);
                        break;
                    }
                    res = attr_tp2 != -1
                            ? table.getIntAt(268435493, tableAttrAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435493, tableAttrAttr.getSharedAttrIndex(), intTp2);
                    break;
                case 393216:
                    sxindex = raw.getObjects(x);
                    FlagAttr tableAttr = (FlagAttr) sxindex[0];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(tableAttr.getOthers(), intTp2);
                        break;
                    }
                    res = attr_tp2 != -1
                            ? table.getIntAt(268435494, tableAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435494, tableAttr.getSharedAttrIndex(), intTp2);
                    break;
                // For 196608 the style object carries the values itself, both in its private store
                // and through its own shared index under kind 268435492.
                case 196608:
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(iiiss.getOthers(), intTp2);
                        break;
                    }
                    res = attr_tp2 != -1
                            ? table.getIntAt(268435492, iiiss.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435492, iiiss.getSharedAttrIndex(), intTp2);
                    break;
                case 327680:
                    Object[] sx = raw.getObjects(x);
                    idx = AttrHelper.binarySearchIndex(sx, intTp, attr_tp);
                    if (idx < 0) {
                        return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : Integer.MAX_VALUE;
                    }

                    OffsetAttr zIndexAttr21 = (OffsetAttr) sx[idx];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(zIndexAttr21.getOthers(), intTp2);
                        break;
                    }

                    res = attr_tp2 != -1
                            ? table.getIntAt(268435501, zIndexAttr21.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435501, zIndexAttr21.getSharedAttrIndex(), intTp2);
                    break;
                case 524288:
                    sxindex = raw.getObjects(x);
                    idx = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                    if (idx < 0) {
                        return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : Integer.MAX_VALUE;
                    }

                    ScaleAttr schemeAttr = (ScaleAttr) sxindex[idx];
                    if (!wantsFloat) {
                        res = CellRangeUtils.lookupRef(schemeAttr.getOthers(), intTp2);
                        break;
                    }

                    res = attr_tp2 != -1
                            ? table.getIntAt(268435498, schemeAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                            : table.getShortValue(268435498, schemeAttr.getSharedAttrIndex(), intTp2);
                    break;
            }

            // Integer.MAX_VALUE from either store means the code is absent, so it gets the same
            // default-or-marker treatment as a missing holder. Only present values reach
            // clampValue.
            if (res == Integer.MAX_VALUE) {
                return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : res;
            }
            // Clamping applies to both stores. For example, a stored -381 value of 120 comes back
            // as 25.
            res = AttrHelper.clampValue(intTp2, res);
            return res;
        }

        return applyAsPending ? AttrHelper.defaultValue(intTp2, wantsFloat) : res;
    }

    /**
     * Here attr_tp becomes the sub key and attr_tp2 the code, with no holder key. f chooses
     * between the default and Integer.MAX_VALUE on a miss.
     */
    public static int getIntAttrAltFlag(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, boolean f) {
        return AttrHelper.getIntAttrFull(raw, x, intTp, -1, attr_tp, attr_tp2, true, f);
    }

    /**
     * findStringAttr：把字符串写入共享属性表，返回新的属性索引；失败返回 -1。
     */
    public static int findStringAttr(DoorsRecord raw, int x, int strTp, int idInTable, String str) {
        AttributeTable table = raw.getDocument().getRecordCache();
        // Arguments line up with the setObjectAt call in storeStringAttrInList: x takes the
        // table-kind position, strTp the entry index and idInTable the code. 536870966 is the
        // value kind every string read and write in this class uses.
        int index = table.setObjectAt(x, strTp, idInTable, str, 536870966);
        // Integer.MAX_VALUE is turned into -1, so callers test a single failure value.
        if (index == Integer.MAX_VALUE)
            index = -1;
        return index;
    }


    /**
     * Shared-table read with no holder key or sub key. idInTable is the attribute code, and
     * hasDefault picks between the default and Integer.MAX_VALUE on a miss.
     */
    public static int getIntAttrBool(DoorsRecord raw, int x, int intTp, int idInTable, boolean hasDefault) {
        return getIntAttrFull(raw, x, intTp, -1, -1, idInTable, true, hasDefault);
    }


    /**
     * applyStyleAttr：以空属性为基础生成一份格式属性（字号、对齐、颜色、样式），返回其共享属性索引。
     * 生成失败时返回基础属性索引。
     */
    public static int applyStyleAttr(DoorsRecord raw, int pointSize, int alignment, com.android.a.a.g iColor,
                                     int numberStyle) {

        // An empty short array registered as kind 268435470 gives a fresh entry with no attributes
        // for buildStyleInto to start from. Its index idx0 is also the fallback result.
        short[] shortArray = new short[0];
        AttributeTable attributeTable = raw.getDocument().getRecordCache();
        int idx0 = attributeTable.addData(shortArray, 268435470);
        int index;
        try {
            // Any exception from building, setting or indexing the format drops every requested
            // setting, and the bare entry idx0 is returned instead.
            FormatAttributes format = emo.simpletext.model.AttributeUtils
                    .buildStyleInto(idx0, raw.getDocument().getRecordCache(), new FormatAttributes());
            format.setPointSizeInt(pointSize);
            format.setAlignmentInt(alignment);
            if (iColor != null) {
                format.setBackColor(iColor);
            }
            // numberStyle 1 sets the number style and 2 the bullet style, both to 2. Any other
            // value sets neither.
            if (numberStyle == 1) {
                format.setNumberStyle((byte) 2);
            } else if (numberStyle == 2) {
                format.setBulletStyle((byte) 2);
            }
            AttributeUtils.enableAllFlags(format);
            // getStyleIndex runs after every setter and enableAllFlags, so the returned index
            // reflects all of them.
            index = emo.simpletext.model.AttributeUtils.getStyleIndex(format, raw.getDocument().getRecordCache());
        } catch (Exception e) {
            index = idx0;
        }
        return index;
    }


    /**
     * applyStyle：以字号 9、对齐 0 和给定颜色调用 applyStyleAttr。
     */
    public static int applyStyle(DoorsRecord raw, com.android.a.a.g iColor) {
        return applyStyleAttr(raw, 9, 0, iColor, 0);
    }

    /**
     * countNonNull：数组开头连续非空元素的个数。
     */
    public static int countNonNull(Object[] r_attr) {
        // null counts as empty. Counting stops at the first null, so [a, b, null, c] gives 2.
        // binarySearchIndex, insertElement and trimArray all take a list's length from here, so
        // anything after the first null is outside the list for them.
        if (r_attr == null) {
            return 0;
        }
        int idx = 0;
        int len = r_attr.length;
        for (int i = 0; i < len; i++) {
            if (r_attr[i] != null) {
                idx++;
            } else {
                return idx;
            }
        }
        return idx;
    }

    /**
     * binarySearchIndex：在按值有序的属性对象列表 r_attr 里二分查找 attr_tp；
     *   • attr_tp=-1 且 intTp 为单对象类别（458752/262144/393216）时返回 0；
     *   • 未找到时返回应插入位置的相反数，应插入到开头时返回 Integer.MIN_VALUE；
     *   • 不支持的类别返回 -1。
     */
    public static int binarySearchIndex(Object[] r_attr, int intTp, int attr_tp) {
        // For single-object categories a key of -1 means "the only holder", so slot 0 is returned
        // without looking at the list.
        if (attr_tp == -1 && (intTp == 458752 || intTp == 262144 || intTp == 393216)) {
            return 0;
        }
        int low = 0;
        int high = countNonNull(r_attr);
        if (high <= 0) {
            return 0;
        }
        high--;
        switch (intTp) {
            case 131072:
                while (low <= high) {
                    // Holders are ordered by getValue ascending. Example with values [2, 5, 9] and
                    // attr_tp 6: mid 1 (5 < 6) sets low to 2, mid 2 (9 > 6) sets high to 1, the
                    // loop ends and -2 is returned. insertElement later puts a new holder at slot
                    // 2.
                    int mid = (low + high) >> 1;
                    LinkIndexAttr midVal = (LinkIndexAttr) r_attr[mid];
                    if (midVal.getValue() > attr_tp) {
                        // An insertion point of 0 would come back as -0, which cannot be told
                        // apart from a match at slot 0. So "before the first holder" is reported
                        // as Integer.MIN_VALUE, which insertElement maps back to 0.
                        if (mid == 0) {
                            mid = Integer.MIN_VALUE;
                            return mid;
                        }
                        high = mid - 1;
                    } else if (midVal.getValue() >= attr_tp) {
                        return mid;
                    } else {
                        low = mid + 1;
                    }
                }
                return -1 * low;
            case 655360:
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    RotationAttr midVal = (RotationAttr) r_attr[mid];
                    if (midVal.getValue() > attr_tp) {
                        if (mid == 0) {
                            mid = Integer.MIN_VALUE;
                            return mid;
                        }
                        high = mid - 1;
                    } else if (midVal.getValue() >= attr_tp) {
                        return mid;
                    } else {
                        low = mid + 1;
                    }
                }
                return -1 * low;
            case 786432:
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    OpacityAttr midVal = (OpacityAttr) r_attr[mid];
                    if (midVal.getValue() > attr_tp) {
                        if (mid == 0) {
                            mid = Integer.MIN_VALUE;
                            return mid;
                        }
                        high = mid - 1;
                    } else if (midVal.getValue() >= attr_tp) {
                        return mid;
                    } else {
                        low = mid + 1;
                    }
                }
                return -1 * low;

            case 851968:
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    LayerAttr midVal = (LayerAttr) r_attr[mid];
                    if (midVal.getValue() > attr_tp) {
                        if (mid == 0) {
                            mid = Integer.MIN_VALUE;
                            return mid;
                        }
                        high = mid - 1;
                    } else if (midVal.getValue() >= attr_tp) {
                        return mid;
                    } else {
                        low = mid + 1;
                    }
                }
                return -1 * low;

            case 524288:
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    ScaleAttr midVal = (ScaleAttr) r_attr[mid];
                    if (midVal.getValue() > attr_tp) {
                        if (mid == 0) {
                            mid = Integer.MIN_VALUE;
                            return mid;
                        }
                        high = mid - 1;
                    } else if (midVal.getValue() >= attr_tp) {
                        return mid;
                    } else {
                        low = mid + 1;
                    }
                }
                return -1 * low;
            case 327680:
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    OffsetAttr midVal = (OffsetAttr) r_attr[mid];
                    if (midVal.getValue() > attr_tp) {
                        if (mid == 0) {
                            mid = Integer.MIN_VALUE;
                            return mid;
                        }
                        high = mid - 1;
                    } else if (midVal.getValue() >= attr_tp) {
                        return mid;
                    } else {
                        low = mid + 1;
                    }
                }
                return -1 * low;
            case 720896:
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    LinkAttr midVal = (LinkAttr) r_attr[mid];
                    if (midVal.getValue() > attr_tp) {
                        if (mid == 0) {
                            mid = Integer.MIN_VALUE;
                            return mid;
                        }
                        high = mid - 1;
                    } else if (midVal.getValue() >= attr_tp) {
                        return mid;
                    } else {
                        low = mid + 1;
                    }
                }
                return -1 * low;
            // Categories without a searchable list end here with -1: 196608, 589824, and
            // single-object categories asked with a key other than -1. Callers read any negative
            // result as not found.
            default:
                break;
        }
        return -1;
    }


    private static String nullText(int fmt) {
        // The result does not depend on fmt, so every missing-text path in getTextAttrFull and
        // getTextAttrF yields null.
        return null;
    }

    /**
     * collectMatchingAttrs：遍历文档中的记录，收集 48 号对象中所属记录与 raw 相同的 ChartElement。
     */
    public static ArrayList<ChartElement> collectMatchingAttrs(DoorsRecord raw) {
        // Scans every record whose id getSheetIds returns, so the cost grows with the number of
        // records in the document.
        DoorsDocument rsModel = raw.getDocument();
        ArrayList<ChartElement> arrayList = new ArrayList<ChartElement>();
        int[] rowArray = rsModel.getSheetIds();
        int len = rowArray.length;
        if (rowArray != null && len > 0) {
            for (int i = 0; i < len; i++) {
                DoorsRecord record = rsModel.getRecord(rowArray[i]);
                // Only records of kind 1 with subkind 0, 1 or 2 are scanned. A chart element
                // matches when its sheet data id equals raw's id. // choice: the subkind is the record mode (getMode), read beside getKind as StyleAttrCache does
                if (record != null && record.getKind() == 1
                        && (record.getMode() == 2 || record.getMode() == 1 || record.getMode() == 0)) {
                    // Object list 48 of each qualifying record is walked to its end rather than to
                    // its first null.
                    Object[] ect = record.getObjects(48);
                    if (ect != null) {
                        int iRow = ect.length;
                        for (int j = 0; j < iRow; j++) {
                            // Entries that are not ChartElement, or that have no sheet data, are
                            // skipped, so a null slot in the middle does not stop the scan.
                            if (ect[j] instanceof ChartElement && ((ChartElement) ect[j]).getSheetData() != null) {
                                if (((ChartElement) ect[j]).getSheetData().getSheetIndex() == raw.getSheetIndex()) {
                                    arrayList.add((ChartElement) ect[j]);
                                }
                            }
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * setFloatAttr：把浮点值写入私有属性。
     */
    public static void setFloatAttr(DoorsRecord raw, int x, int intTp, int attr_tp, float b) {
        // attr_tp is passed as the code, with holder key and sub key -1. The final false sends the
        // value to the private store.
        applyFloatAttr(raw, x, intTp, -1, -1, attr_tp, b, false);
    }


    /**
     * setIntAttrDefault：写入整型属性；属性码为 -229 时先写入 -231/-233/-232 三条相关属性。
     */
    public static void setIntAttrDefault(DoorsRecord raw, int x, int intTp, int attr_tp, int b) {

        // The three companions are written before attr_tp itself: -231 to the shared table with
        // -1, then -233 and -232 to the private store with 1 and 0. For 655360 with no list yet,
        // applyIntAttr lets the -231 write through despite its -1 value, so that write creates the
        // list the following writes find.
        if (attr_tp == -229) {
            applyIntAttr(raw, x, intTp, -1, -1, -231, -1, true);
            applyIntAttr(raw, x, intTp, -1, -1, -233, 1, false);
            applyIntAttr(raw, x, intTp, -1, -1, -232, 0, false);
        }
        applyIntAttr(raw, x, intTp, -1, -1, attr_tp, b, true);
    }

    /**
     * setDoubleAttr：把 double 值写入 131072 或 851968 类属性对象的共享属性，其余类别不处理。
     */
    public static void setDoubleAttr(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, double o) {
        // idx is the category's holder list, or -1 or Integer.MAX_VALUE when none is registered.
        // The switch finds or builds the holder and stores the Double, and the tail places the
        // holder in the record.
        AttributeTable table = raw.getDocument().getRecordCache();
        ShapeStyleAttr iiiss = (ShapeStyleAttr) raw.getObjects(x)[0];
        DoorsBaseObject tempAttrHolder;
        int idx = AttrHelper.findAttrIndex(raw, x, intTp);
        Object[] indexArray;
        int index;
        int attr_tp3;
        switch (intTp) {
            case 131072:
                if (idx != Integer.MAX_VALUE && idx != -1) {
                    indexArray = raw.getObjects(idx);
                    index = AttrHelper.binarySearchIndex(indexArray, 131072, attr_tp);
                    if (index >= 0) {
                        tempAttrHolder = (LinkIndexAttr) indexArray[index];
                    } else {
                        tempAttrHolder = new LinkIndexAttr(attr_tp);
                    }
                } else {
                    tempAttrHolder = new LinkIndexAttr(attr_tp);
                    indexArray = null;
                    index = -1;
                }
                // For 131072 the double is kept one step away. Code 29 of the holder's 268435495
                // entry holds an index into the 268435489 table, and the Double goes there under
                // attr_tp2. The new 268435489 index is then written back under 29, and
                // getDoubleAttr follows the same two steps.
                int attrIndex2 = table.setObjectAt(268435489,
                        table.getShortValue(268435495, tempAttrHolder.getSharedAttrIndex(), 29), attr_tp2, new Double(o),
                        536870973);
                // The holder is re-pointed at the index setInt returns, after replaceInt. Writing
                // the value without this step would leave the holder on its old entry.
                tempAttrHolder.setSharedAttrIndex(table,
                        table.replaceInt(-1, -1, -1, 268435495,
                                table.setInt(268435495, tempAttrHolder.getSharedAttrIndex(), 29, attrIndex2),
                                raw.getSheetIndex()),
                        raw.getSheetIndex(), raw.getSheetIndex());
                attr_tp3 = 16207;
                break;
            case 851968:
                if (idx != Integer.MAX_VALUE && idx != -1) {
                    indexArray = raw.getObjects(idx);
                    index = AttrHelper.binarySearchIndex(indexArray, intTp, attr_tp);
                    if (index < 0) {
                        tempAttrHolder = new LayerAttr(attr_tp);
                    } else {
                        tempAttrHolder = (LayerAttr) indexArray[index];
                    }
                } else {
                    tempAttrHolder = new LayerAttr(attr_tp);
                    indexArray = null;
                    index = -1;
                }
                // For 851968 the Double goes straight under attr_tp2 in the holder's own 268435502
                // entry, with no extra table.
                tempAttrHolder.setSharedAttrIndex(table,
                        table.replaceInt(-1, -1, -1, 268435502,
                                table.setObjectAt(268435502, tempAttrHolder.getSharedAttrIndex(), attr_tp2,
                                        new Double(o), 536870973),
                                raw.getSheetIndex()),
                        raw.getSheetIndex(), raw.getSheetIndex());
                attr_tp3 = 16206;
                break;
            default:
                return;
        }

        int newIndex;
        // A holder that was found goes back into its slot and the style object's key is left
        // alone. A new holder is inserted at the search's insertion point, or becomes a
        // one-element list. The list index that insertObjects or addObjects returns is then
        // registered on the style object under attr_tp3.
        if (idx != Integer.MAX_VALUE && idx != -1) {
            if (index >= 0) {
                raw.setObject(idx, index, tempAttrHolder);
                return;
            }
            newIndex = raw.insertObjects(idx, AttrHelper.insertElement(indexArray, index, tempAttrHolder));
        } else {
            newIndex = raw.addObjects(AttrHelper.insertElement(null, 0, tempAttrHolder));
        }
        iiiss.setOthers(CellRangeUtils.setIntKeep(iiiss.getOthers(), attr_tp3, newIndex, false));
    }

    /**
     * attr_tp selects the holder and idx is the code, with no sub key. The final false writes to
     * the private store.
     */
    public static void setFloatAttrEx(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, float b) {
        applyFloatAttr(raw, x, intTp, attr_tp, -1, idx, b, false);
    }

    /**
     * setIntAttrEx：写入整型属性；属性码为 -229 时先写入 -231/-233/-232 三条相关属性。
     */
    public static void setIntAttrEx(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, int b) {
        // attr_tp is passed as the sub key of the shared entry, not as the holder key, which stays
        // -1. As in setIntAttrDefault, -231 goes to the shared table and -233 and -232 to the
        // private store.
        if (idx == -229) {
            applyIntAttr(raw, x, intTp, -1, attr_tp, -231, -1, true);
            applyIntAttr(raw, x, intTp, -1, attr_tp, -233, 1, false);
            applyIntAttr(raw, x, intTp, -1, attr_tp, -232, 0, false);
        }
        applyIntAttr(raw, x, intTp, -1, attr_tp, idx, b, true);
    }

    /**
     * attr_tp is the holder key, idx the sub key and idx2 the code. The final true writes to the
     * shared table.
     */
    public static void setFloatAttrFull(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, int idx2, float b) {
        applyFloatAttr(raw, x, intTp, attr_tp, idx, idx2, b, true);
    }

    /**
     * applyFloatAttr：按类别 intTp 找到或新建属性对象，把浮点值写入共享属性（show_list 为 true）或私有属性。
     */
    private static void applyFloatAttr(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, int idx2, float b,
                                           boolean show_list) {
        // xindex becomes the category's list index, or stays x for 196608, whose values sit on the
        // style object.
        AttributeTable table = raw.getDocument().getRecordCache();
        ShapeStyleAttr iiiss = (ShapeStyleAttr) raw.getObjects(x)[0];
        int xindex = x;
        if (intTp != 196608) {
            xindex = AttrHelper.findAttrIndex(raw, x, intTp);
        }
        // index stays -1 and celt null when no list exists. The store helpers read listIndex to
        // detect that case and add a new list.
        int index = -1;
        Object[] celt = null;
        DoorsBaseObject docAttrHolder;
        int attrType;
        int attrIndex;
        switch (intTp) {
            case 131072:
                if (xindex != Integer.MAX_VALUE && xindex != -1) {
                    celt = raw.getObjects(xindex);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index >= 0) {
                        docAttrHolder = (LinkIndexAttr) celt[index];
                    } else {
                        docAttrHolder = new LinkIndexAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new LinkIndexAttr(attr_tp);
                }
                storeFloatAttrInList(raw, celt, docAttrHolder, iiiss, x, show_list, 268435495, idx, idx2, b, xindex,
                        index, 16207);
                return;
            case 196608:
                // The float write on the style object passes the new table index through
                // replaceInt before setSharedAttrIndex. The int writer for 196608 in applyIntAttr
                // skips that step.
                if (show_list) {
                    iiiss.setSharedAttrIndex(table,
                            table.replaceInt(-1, -1, -1, 268435492,
                                    idx != -1 ? table.setFloatAt(268435492, iiiss.getSharedAttrIndex(), idx, idx2, b)
                                    : table.setFloat(268435492, iiiss.getSharedAttrIndex(), idx2, b),
                                    raw.getSheetIndex()),
                            raw.getSheetIndex(), raw.getSheetIndex());
                } else {
                    iiiss.setOthers(CellRangeUtils.setFloatKeep(iiiss.getOthers(), idx2, b, false));
                }
                return;
            case 262144:
                // Single-object categories take slot 0 of an existing list or a new holder. They
                // leave the switch so that all three share the one storeFloatAttr call below, with
                // their own table kind and registry key.
                docAttrHolder = xindex != Integer.MAX_VALUE && xindex != -1
                        ? (DefaultOptionAttr) raw.getObjects(xindex)[0] : new DefaultOptionAttr();
                attrType = 268435493;
                attrIndex = 16199;
                break;
            case 327680:
                if (xindex != Integer.MAX_VALUE && xindex != -1) {
                    celt = raw.getObjects(xindex);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index >= 0) {
                        docAttrHolder = (OffsetAttr) celt[index];
                    } else {
                        docAttrHolder = new OffsetAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new OffsetAttr(attr_tp);
                }
                storeFloatAttrInList(raw, celt, docAttrHolder, iiiss, x, show_list, 268435501, idx, idx2, b, xindex,
                        index, 16205);
                return;
            case 393216:
                docAttrHolder = xindex != Integer.MAX_VALUE && xindex != -1
                        ? (FlagAttr) raw.getObjects(xindex)[0] : new FlagAttr();
                attrType = 268435494;
                attrIndex = 16201;
                break;
            case 458752:
                docAttrHolder = xindex != Integer.MAX_VALUE && xindex != -1
                        ? (PlaceholderAttr) raw.getObjects(xindex)[0] : new PlaceholderAttr();
                attrType = 268435497;
                attrIndex = 16200;
                break;
            case 524288:
                if (xindex != Integer.MAX_VALUE && xindex != -1) {
                    celt = raw.getObjects(xindex);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index >= 0) {
                        docAttrHolder = (ScaleAttr) celt[index];
                    } else {
                        docAttrHolder = new ScaleAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new ScaleAttr(attr_tp);
                }
                storeFloatAttrInList(raw, celt, docAttrHolder, iiiss, x, show_list, 268435498, idx, idx2, b, xindex,
                        index, 16204);
                return;
            case 655360:
                if (xindex != Integer.MAX_VALUE && xindex != -1) {
                    celt = raw.getObjects(xindex);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index >= 0) {
                        docAttrHolder = (RotationAttr) celt[index];
                    } else {
                        docAttrHolder = new RotationAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new RotationAttr(attr_tp);
                }
                storeFloatAttrInList(raw, celt, docAttrHolder, iiiss, x, show_list, 268435499, idx, idx2, b, xindex,
                        index, 16203);
                return;
            case 786432:
                if (xindex != Integer.MAX_VALUE && xindex != -1) {
                    celt = raw.getObjects(xindex);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index >= 0) {
                        docAttrHolder = (OpacityAttr) celt[index];
                    } else {
                        docAttrHolder = new OpacityAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new OpacityAttr(attr_tp);
                }
                storeFloatAttrInList(raw, celt, docAttrHolder, iiiss, x, show_list, 268435496, idx, idx2, b, xindex,
                        index, 16202);
                return;
            case 851968:
                if (xindex != Integer.MAX_VALUE && xindex != -1) {
                    celt = raw.getObjects(xindex);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index >= 0) {
                        docAttrHolder = (LayerAttr) celt[index];
                    } else {
                        docAttrHolder = new LayerAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new LayerAttr(attr_tp);
                }
                storeFloatAttrInList(raw, celt, docAttrHolder, iiiss, x, show_list, 268435502, idx, idx2, b, xindex,
                        index, 16206);
                return;
            default:
                return;
        }
        storeFloatAttr(raw, docAttrHolder, iiiss, x, show_list, attrType, idx, idx2, b, xindex, attrIndex);
    }

    /**
     * setIntAttrWithIndex：写入整型属性；属性码为 -229 时先写入 -231/-233/-232 三条相关属性。
     */
    public static void setIntAttrWithIndex(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, int b) {
        // attr_tp is the holder key and no sub key is used. The companions follow the same
        // shared/private split as setIntAttrDefault.
        if (idx == -229) {
            applyIntAttr(raw, x, intTp, attr_tp, -1, -231, -1, true);
            applyIntAttr(raw, x, intTp, attr_tp, -1, -233, 1, false);
            applyIntAttr(raw, x, intTp, attr_tp, -1, -232, 0, false);
        }
        applyIntAttr(raw, x, intTp, attr_tp, -1, idx, b, true);
    }

    /**
     * setIntAttrTwo：写入整型属性；属性码为 -229 时先写入 -231/-233/-232 三条相关属性（均写共享属性）。
     */
    public static void setIntAttrTwo(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int idx, int b) {
        if (idx == -229) {
            applyIntAttr(raw, x, intTp, attr_tp, attr_tp2, -231, -1, true);
            applyIntAttr(raw, x, intTp, attr_tp, attr_tp2, -233, 1, true);
            applyIntAttr(raw, x, intTp, attr_tp, attr_tp2, -232, 0, true);
        }
        applyIntAttr(raw, x, intTp, attr_tp, attr_tp2, idx, b, true);
    }

    /**
     * applyIntAttr：按类别 intTp 找到或新建属性对象，把整型值写入共享属性（show_list 为 true）或私有属性。
     * 655360 类在尚无属性列表时，只有属性码为 -231 或值不为 -1 才会新建。
     */
    public static void applyIntAttr(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int idx, int b,
                        boolean show_list) {
        AttributeTable table = raw.getDocument().getRecordCache();
        ShapeStyleAttr iiiss = (ShapeStyleAttr) raw.getObjects(x)[0];
        int idx2;
        // idx2 is the category's list index here, not a code. idx is the code and b the value.
        if (intTp != 196608) {
            idx2 = AttrHelper.findAttrIndex(raw, x, intTp);
        } else {
            idx2 = x;
        }
        int index = -1;
        Object[] celt = null;
        DoorsBaseObject doubleAttrHolder;
        int attr_tp3;
        int attr_tp4;
        switch (intTp) {
            case 131072:
                if (idx2 == Integer.MAX_VALUE || idx2 == -1) {
                    doubleAttrHolder = new LinkIndexAttr(attr_tp);
                } else {
                    celt = raw.getObjects(idx2);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index < 0) {
                        doubleAttrHolder = new LinkIndexAttr(attr_tp);
                    } else {
                        doubleAttrHolder = (LinkIndexAttr) celt[index];
                    }
                }
                // celt and index carry the list and the search result, so storeIntAttrInList can
                // replace, insert or add without searching again.
                storeIntAttrInList(raw, celt, doubleAttrHolder, iiiss, x, show_list, 268435495, attr_tp2, idx, b, idx2,
                        index, 16207);
                return;
            case 196608:
                if (show_list) {
                    // setSharedAttrIndex receives the result of setIntAt or setInt directly,
                    // without the replaceInt step the float and string writers use.
                    iiiss.setSharedAttrIndex(table,
                            attr_tp2 != -1 ? table.setIntAt(268435492, iiiss.getSharedAttrIndex(), attr_tp2, idx, b)
                            : table.setInt(268435492, iiiss.getSharedAttrIndex(), idx, b),
                            raw.getSheetIndex(), raw.getSheetIndex());
                } else {
                    iiiss.setOthers(CellRangeUtils.setIntKeep(iiiss.getOthers(), idx, b, false));
                }
                return;
            case 262144:
                doubleAttrHolder = idx2 != Integer.MAX_VALUE && idx2 != -1
                        ? (DefaultOptionAttr) raw.getObjects(idx2)[0] : new DefaultOptionAttr();
                attr_tp3 = 268435493;
                attr_tp4 = 16199;
                break;
            case 327680:
                if (idx2 == Integer.MAX_VALUE || idx2 == -1) {
                    doubleAttrHolder = new OffsetAttr(attr_tp);
                } else {
                    celt = raw.getObjects(idx2);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index < 0) {
                        doubleAttrHolder = new OffsetAttr(attr_tp);
                    } else {
                        doubleAttrHolder = (OffsetAttr) celt[index];
                    }
                }
                storeIntAttrInList(raw, celt, doubleAttrHolder, iiiss, x, show_list, 268435501, attr_tp2, idx, b, idx2,
                        index, 16205);
                return;
            case 393216:
                doubleAttrHolder = idx2 != Integer.MAX_VALUE && idx2 != -1
                        ? (FlagAttr) raw.getObjects(idx2)[0] : new FlagAttr();
                attr_tp3 = 268435494;
                attr_tp4 = 16201;
                break;
            case 458752:
                doubleAttrHolder = idx2 != Integer.MAX_VALUE && idx2 != -1
                        ? (PlaceholderAttr) raw.getObjects(idx2)[0] : new PlaceholderAttr();
                attr_tp3 = 268435497;
                attr_tp4 = 16200;
                break;
            case 524288:
                if (idx2 == Integer.MAX_VALUE || idx2 == -1) {
                    doubleAttrHolder = new ScaleAttr(attr_tp);
                } else {
                    celt = raw.getObjects(idx2);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index < 0) {
                        doubleAttrHolder = new ScaleAttr(attr_tp);
                    } else {
                        doubleAttrHolder = (ScaleAttr) celt[index];
                    }
                }
                storeIntAttrInList(raw, celt, doubleAttrHolder, iiiss, x, show_list, 268435498, attr_tp2, idx, b, idx2,
                        index, 16204);
                return;
            case 655360:
                // With no 655360 list yet, writing -1 under any code but -231 creates nothing and
                // returns. -231 is exempt so that the companion write for -229 in the setIntAttr
                // methods can create the list.
                if (idx2 == Integer.MAX_VALUE || idx2 == -1) {
                    if (idx != -231 && b == -1) {
                        return;
                    }
                    doubleAttrHolder = new RotationAttr(attr_tp);
                } else {
                    celt = raw.getObjects(idx2);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index < 0) {
                        doubleAttrHolder = new RotationAttr(attr_tp);
                    } else {
                        doubleAttrHolder = (RotationAttr) celt[index];
                    }
                }
                storeIntAttrInList(raw, celt, doubleAttrHolder, iiiss, x, show_list, 268435499, attr_tp2, idx, b, idx2,
                        index, 16203);
                return;
            case 786432:
                if (idx2 == Integer.MAX_VALUE || idx2 == -1) {
                    doubleAttrHolder = new OpacityAttr(attr_tp);
                } else {
                    celt = raw.getObjects(idx2);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index < 0) {
                        doubleAttrHolder = new OpacityAttr(attr_tp);
                    } else {
                        doubleAttrHolder = (OpacityAttr) celt[index];
                    }
                }
                storeIntAttrInList(raw, celt, doubleAttrHolder, iiiss, x, show_list, 268435496, attr_tp2, idx, b, idx2,
                        index, 16202);
                return;
            case 851968:
                if (idx2 == Integer.MAX_VALUE || idx2 == -1) {
                    doubleAttrHolder = new LayerAttr(attr_tp);
                } else {
                    celt = raw.getObjects(idx2);
                    index = AttrHelper.binarySearchIndex(celt, intTp, attr_tp);
                    if (index < 0) {
                        doubleAttrHolder = new LayerAttr(attr_tp);
                    } else {
                        doubleAttrHolder = (LayerAttr) celt[index];
                    }
                }
                storeIntAttrInList(raw, celt, doubleAttrHolder, iiiss, x, show_list, 268435502, attr_tp2, idx, b, idx2,
                        index, 16206);
                return;
            default:
                return;
        }
        storeIntAttr(raw, doubleAttrHolder, iiiss, x, show_list, attr_tp3, attr_tp2, idx, b, idx2, attr_tp4);
    }

    /**
     * attr_tp is the holder key, idx the sub key and idx2 the code. The write always goes to the
     * shared table.
     */
    public static void setStringAttr(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, int idx2, String b) {
        applyStringAttr(raw, x, intTp, attr_tp, idx, idx2, b, true);
    }

    /**
     * applyStringAttr：把字符串写入 196608、327680、655360、851968 类属性，其余类别不处理。
     * x 无效时直接返回。
     */
    private static void applyStringAttr(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, int idx2, String b,
                                        boolean show_list) {
        // x is checked before the style object is read. The int and float writers read
        // raw.getObjects(x)[0] without such a check.
        if (x == Integer.MAX_VALUE || x == -1) {
            return;
        }
        AttributeTable table = raw.getDocument().getRecordCache();
        ShapeStyleAttr iiiss = (ShapeStyleAttr) raw.getObjects(x)[0];
        DoorsBaseObject docAttrHolder;
        int idx3 = x;
        if (intTp != 196608) {
            idx3 = AttrHelper.findAttrIndex(raw, x, intTp);
        }
        Object[] cent = null;
        int xx = -1;
        switch (intTp) {
            case 196608:
                // Only the shared table is written for 196608; with show_list false the style
                // object is just stored back as it is.
                if (show_list) {
                    iiiss.setSharedAttrIndex(table,
                            table.replaceInt(-1, -1, -1, 268435492,
                                    idx != -1 ? table.setObject(268435492, iiiss.getSharedAttrIndex(), idx, idx2, b,
                                            536870966) : -1,
                                    raw.getSheetIndex()),
                            raw.getSheetIndex(), raw.getSheetIndex());
                }

                // iiiss goes back into slot 0 of list x after its shared index is updated.
                raw.setObject(x, 0, iiiss);
                return;
            case 327680:
                if (idx3 != Integer.MAX_VALUE && idx3 != -1) {
                    cent = raw.getObjects(idx3);
                    xx = AttrHelper.binarySearchIndex(cent, intTp, attr_tp);
                    if (xx >= 0) {
                        docAttrHolder = (OffsetAttr) cent[xx];
                    } else {
                        docAttrHolder = new OffsetAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new OffsetAttr(attr_tp);
                }
                storeStringAttrInList(raw, cent, docAttrHolder, iiiss, x, show_list, 268435501, idx, idx2, b, idx3, xx,
                        16205);
                return;
            case 655360:
                if (idx3 != Integer.MAX_VALUE && idx3 != -1) {
                    cent = raw.getObjects(idx3);
                    xx = AttrHelper.binarySearchIndex(cent, intTp, attr_tp);
                    if (xx >= 0) {
                        docAttrHolder = (RotationAttr) cent[xx];
                    } else {
                        docAttrHolder = new RotationAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new RotationAttr(attr_tp);
                }
                storeStringAttrInList(raw, cent, docAttrHolder, iiiss, x, show_list, 268435499, idx, idx2, b, idx3, xx,
                        16203);
                return;
            case 851968:
                if (idx3 != Integer.MAX_VALUE && idx3 != -1) {
                    cent = raw.getObjects(idx3);
                    xx = AttrHelper.binarySearchIndex(cent, intTp, attr_tp);
                    if (xx >= 0) {
                        docAttrHolder = (LayerAttr) cent[xx];
                    } else {
                        docAttrHolder = new LayerAttr(attr_tp);
                    }
                } else {
                    docAttrHolder = new LayerAttr(attr_tp);
                }
                storeStringAttrInList(raw, cent, docAttrHolder, iiiss, x, show_list, 268435502, idx, idx2, b, idx3, xx,
                        16206);
                return;
            default:
                return;
        }
    }


    /**
     * attr_tp is the sub key and idInTable the code, with no holder key.
     */
    public static void setStringAttrSimple(DoorsRecord raw, int x, int intTp, int attr_tp, int idInTable, String b) {
        applyStringAttr(raw, x, intTp, -1, attr_tp, idInTable, b, true);
    }

    /**
     * storeFloatAttr：把浮点值写入单对象类别的属性对象，并把对象写回记录；新对象的索引登记到 iiiss 的 key 上。
     */
    private static void storeFloatAttr(DoorsRecord raw, DoorsBaseObject holder, ShapeStyleAttr iiiss, int x,
                                       boolean show_list, int type, int sub, int code, float value, int listIndex,
                                       int key) {
        // With sub -1 the code is written directly in the holder's entry of kind type; otherwise
        // it goes inside sub entry sub. The new index then passes through replaceInt before the
        // holder takes it.
        if (show_list) {
            int sharedAttrIndex = holder.getSharedAttrIndex();
            AttributeTable table = raw.getDocument().getRecordCache();
            int attrIndex = sub != -1 ? table.setFloatAt(type, sharedAttrIndex, sub, code, value)
                    : table.setFloat(type, sharedAttrIndex, code, value);
            int copyIndex = raw.getDocument().getRecordCache().replaceInt(-1, -1, -1, type, attrIndex, raw.getSheetIndex());
            holder.setSharedAttrIndex(raw.getDocument().getRecordCache(), copyIndex, raw.getSheetIndex(), raw.getSheetIndex());
        } else {
            holder.setOthers(CellRangeUtils.setFloatKeep(holder.getOthers(), code, value, false));
        }
        // A valid listIndex means the holder came from slot 0 of that list, so it replaces slot 0.
        // Otherwise a one-element list is added and its index registered under key. For example, a
        // new PlaceholderAttr lands under 16200, so the next findAttrIndex(…, 458752) finds it.
        if (listIndex != Integer.MAX_VALUE && listIndex != -1) {
            raw.setObject(listIndex, 0, holder);
            return;
        }
        int newIndex = raw.addObjects(new DoorsBaseObject[]{holder});
        iiiss.setOthers(CellRangeUtils.setIntKeep(iiiss.getOthers(), key, newIndex, false));
    }

    /**
     * storeIntAttr：把整型值写入单对象类别的属性对象，并把对象写回记录；新对象的索引登记到 iiiss 的 key 上。
     */
    private static void storeIntAttr(DoorsRecord raw, DoorsBaseObject holder, ShapeStyleAttr iiiss, int x,
                                     boolean show_list, int type, int sub, int code, int value, int listIndex,
                                     int key) {
        // Placement works as in storeFloatAttr. The shared index is taken from setIntAt or setInt
        // as is, without replaceInt.
        if (show_list) {
            int sharedAttrIndex = holder.getSharedAttrIndex();
            AttributeTable table = raw.getDocument().getRecordCache();
            int attrIndex = sub != -1 ? table.setIntAt(type, sharedAttrIndex, sub, code, value)
                    : table.setInt(type, sharedAttrIndex, code, value);
            holder.setSharedAttrIndex(raw.getDocument().getRecordCache(), attrIndex, raw.getSheetIndex(), raw.getSheetIndex());
        } else {
            holder.setOthers(CellRangeUtils.setIntKeep(holder.getOthers(), code, value, false));
        }
        if (listIndex != Integer.MAX_VALUE && listIndex != -1) {
            raw.setObject(listIndex, 0, holder);
            return;
        }
        int newIndex = raw.addObjects(new DoorsBaseObject[]{holder});
        iiiss.setOthers(CellRangeUtils.setIntKeep(iiiss.getOthers(), key, newIndex, false));
    }

    /**
     * storeFloatAttrInList：把浮点值写入有序列表中的属性对象；对象不在列表中时按 pos 插入，
     * 列表不存在时新建列表并把其索引登记到 iiiss 的 key 上。
     */
    private static void storeFloatAttrInList(DoorsRecord raw, Object[] list, DoorsBaseObject holder,
                                             ShapeStyleAttr iiiss, int x, boolean show_list, int type, int sub,
                                             int code, float value, int listIndex, int pos, int key) {
        // The value is stored before the holder is placed, so the holder already carries its new
        // shared index or private entry when it lands in the list.
        if (show_list) {
            int sharedAttrIndex = holder.getSharedAttrIndex();
            AttributeTable table = raw.getDocument().getRecordCache();
            int attrIndex = sub != -1 ? table.setFloatAt(type, sharedAttrIndex, sub, code, value)
                    : table.setFloat(type, sharedAttrIndex, code, value);
            int copyIndex = raw.getDocument().getRecordCache().replaceInt(-1, -1, -1, type, attrIndex, raw.getSheetIndex());
            holder.setSharedAttrIndex(raw.getDocument().getRecordCache(), copyIndex, raw.getSheetIndex(), raw.getSheetIndex());
        } else {
            holder.setOthers(CellRangeUtils.setFloatKeep(holder.getOthers(), code, value, false));
        }
        int newIndex;
        // pos is the answer from binarySearchIndex. A non-negative pos replaces that slot. A
        // negative pos or Integer.MIN_VALUE inserts the holder there through insertElement, and
        // insertObjects swaps in the grown list; the index it returns is registered under key.
        if (listIndex != Integer.MAX_VALUE && listIndex != -1) {
            if (pos >= 0) {
                raw.setObject(listIndex, pos, holder);
                return;
            }
            newIndex = raw.insertObjects(listIndex, AttrHelper.insertElement(list, pos, holder));
        } else {
            newIndex = raw.addObjects(AttrHelper.insertElement(null, 0, holder));
        }
        iiiss.setOthers(CellRangeUtils.setIntKeep(iiiss.getOthers(), key, newIndex, false));
    }

    /**
     * storeIntAttrInList：同 storeFloatAttrInList，写入整型值。
     */
    private static void storeIntAttrInList(DoorsRecord raw, Object[] list, DoorsBaseObject holder,
                                           ShapeStyleAttr iiiss, int x, boolean show_list, int type, int sub,
                                           int code, int value, int listIndex, int pos, int key) {
        if (show_list) {
            int sharedAttrIndex = holder.getSharedAttrIndex();
            AttributeTable table = raw.getDocument().getRecordCache();
            int attrIndex = sub != -1 ? table.setIntAt(type, sharedAttrIndex, sub, code, value)
                    : table.setInt(type, sharedAttrIndex, code, value);
            holder.setSharedAttrIndex(raw.getDocument().getRecordCache(), attrIndex, raw.getSheetIndex(), raw.getSheetIndex());
        } else {
            holder.setOthers(CellRangeUtils.setIntKeep(holder.getOthers(), code, value, false));
        }
        int newIndex;
        if (listIndex != Integer.MAX_VALUE && listIndex != -1) {
            if (pos >= 0) {
                raw.setObject(listIndex, pos, holder);
                return;
            }
            newIndex = raw.insertObjects(listIndex, AttrHelper.insertElement(list, pos, holder));
        } else {
            newIndex = raw.addObjects(AttrHelper.insertElement(null, 0, holder));
        }
        iiiss.setOthers(CellRangeUtils.setIntKeep(iiiss.getOthers(), key, newIndex, false));
    }

    /**
     * storeStringAttrInList：同 storeFloatAttrInList，写入字符串；私有属性中只保存字符串在记录中的索引。
     */
    private static void storeStringAttrInList(DoorsRecord raw, Object[] list, DoorsBaseObject holder,
                                              ShapeStyleAttr iiiss, int x, boolean show_list, int type, int sub,
                                              int code, String value, int listIndex, int pos, int key) {
        if (show_list) {
            int sharedAttrIndex = holder.getSharedAttrIndex();
            AttributeTable table = raw.getDocument().getRecordCache();
            int attrIndex = sub != -1 ? table.setObject(type, sharedAttrIndex, sub, code, value, 536870966)
                    : table.setObjectAt(type, sharedAttrIndex, code, value, 536870966);
            int copyIndex = raw.getDocument().getRecordCache().replaceInt(-1, -1, -1, type, attrIndex, raw.getSheetIndex());
            holder.setSharedAttrIndex(raw.getDocument().getRecordCache(), copyIndex, raw.getSheetIndex(), raw.getSheetIndex());
        } else {
            // The private store keeps only the index that addString returns for the text in string
            // list 24, stored as an int under code. The private path in getTextAttrFull hands raw
            // to CellRangeUtils.getValue for the lookup.
            int stringIndex = raw.addString(24, value);
            holder.setOthers(CellRangeUtils.setIntKeep(holder.getOthers(), code, stringIndex, false));
        }
        int newIndex;
        if (listIndex != Integer.MAX_VALUE && listIndex != -1) {
            if (pos >= 0) {
                raw.setObject(listIndex, pos, holder);
                return;
            }
            newIndex = raw.insertObjects(listIndex, AttrHelper.insertElement(list, pos, holder));
        } else {
            newIndex = raw.addObjects(AttrHelper.insertElement(null, 0, holder));
        }
        iiiss.setOthers(CellRangeUtils.setIntKeep(iiiss.getOthers(), key, newIndex, false));
    }

    /**
     * testBit：与 setFlagBit 配对，测试 test 的第 bit 位。
     */
    public static boolean testBit(int test, int bit) {
        // Shifts the bit to position 0 and tests it. For example, test 6 (110) with bit 1 gives 3,
        // odd, so true; with bit 0 it gives 6, even, so false.
        return (test >> bit & 1) == 1;
    }


    /**
     * removeMinusOnes：删除数组中所有 -1；结果为空时返回 null。
     */
    public static int[] removeMinusOnes(int[] levels) {
        if (levels == null)
            return null;
        int size = levels.length;
        for (int i = 0; i < size; i++) {
            if (levels != null && levels.length != 0) {
                // After a removal the array is one shorter and the next element has moved to i, so
                // size is refreshed and i stepped back. Example: [3, -1, -1, 5] removes at slot 1
                // twice and ends as [3, 5]. An input that is empty or all -1 ends as null.
                if (levels[i] == -1) {
                    levels = removeAt(levels, i);
                    size = levels.length;
                    i--;
                }
            }
        }
        return levels.length == 0 ? null : levels;
    }


    /**
     * removeAt：返回删除第 i 个元素后的新数组；i 越界时返回原数组。
     */
    public static int[] removeAt(int[] obj, int i) {
        // Copies the elements before i, then those after it one place left. For example, [4, 7, 9]
        // with i 1 gives [4, 9]. A null array or an out-of-range i returns the input array itself.
        if (obj != null && i >= 0 && i < obj.length) {
            int[] obj2 = new int[obj.length - 1];
            for (int k = 0; k < i; k++) {
                obj2[k] = obj[k];
            }
            for (int k = i + 1; k < obj.length; k++) {
                obj2[k - 1] = obj[k];
            }
            return obj2;
        }
        return obj;
    }


    /**
     * getFieldArray：按记录的 CellIndexList 取出 49 号对象组成 EditableObject 数组；
     * scale 为 true 时把索引写回各对象。
     */
    public static EditableObject[] getFieldArray(DoorsRecord raw, int x, boolean scale) {
        // A missing record list or index list returns null before anything is allocated.
        CellIndexList celt = getIndexList(raw, x);
        if (celt == null) {
            return null;
        }
        int[] digiti = celt.getIndexes();
        int digits;
        EditableObject[] obj = null;
        if (digiti != null) {
            digits = digiti.length;
            if (digits > 0) {
                obj = new EditableObject[digits];
                for (int i = 0; i < digits; i++) {
                    // Each index names a slot of object list 49. A null slot leaves a null entry
                    // in obj, which is then handed to compactNonNull.
                    Object ind = raw.getObject(49, digiti[i]);
                    if (ind != null) {
                        obj[i] = (EditableObject) ind;
                        // With scale true each object gets its own slot number stored on it.
                        if (scale) {
                            obj[i].setIndex(digiti[i]);
                        }
                    }
                }
            }
        }
        obj = (EditableObject[]) CellTextUtil.compactNonNull(obj);
        return obj;
    }

    /**
     * removeElement：返回删除第 i 个元素后的新数组；数组只有一个元素或参数无效时返回 null。
     */
    public static Object[] removeElement(Object[] obj, int i) {
        // A one-element array gives null whatever i is, so null here also stands for an emptied
        // list. Example: [a, b, c] with i 0 gives [b, c].
        if (obj != null && i >= 0 && i <= obj.length) {
            if (obj.length == 1) {
                return null;
            }
            Object[] obj2 = new Object[obj.length - 1];
            System.arraycopy(obj, 0, obj2, 0, i);
            System.arraycopy(obj, (i + 1), obj2, i, obj.length - i - 1);
            return obj2;
        }
        return null;
    }

    /**
     * insertElement：把 addObj 插入到位置 i（负数取相反数，Integer.MIN_VALUE 视为 0），返回新数组；
     * 空数组时返回只含 addObj 的数组。
     */
    public static Object[] insertElement(Object[] obj, int i, Object addObj) {
        // Insertion points from binarySearchIndex arrive negative: Integer.MIN_VALUE stands for
        // slot 0, and any other negative i for slot -i.
        if (i == Integer.MIN_VALUE) {
            i = 0;
        }
        int idx = i;
        if (i < 0) {
            idx = -i;
        }
        // A null array with slot 0, or an empty array with any slot, yields a one-element array
        // holding addObj.
        if ((obj == null && idx == 0) || (obj != null && obj.length == 0)) {
            Object[] obj2 = new Object[1];
            obj2[0] = addObj;
            return obj2;
        }
        if (idx >= 0) {
            // The length comes from countNonNull, so a null tail is dropped and the result has
            // exactly len + 1 slots. Example: [2, 5, 9] with i -2 gives [2, 5, addObj, 9].
            int len = countNonNull(obj);
            Object[] obj2 = null;
            // When idx equals len, addObj is appended after the filled part.
            if (idx >= len) {
                obj2 = new Object[len + 1];
                System.arraycopy(obj, 0, obj2, 0, len);
                obj2[idx] = addObj;
            } else if (idx < len) {
                obj2 = new Object[len + 1];
                if (idx == 0) {
                    obj2[idx] = addObj;
                    System.arraycopy(obj, 0, obj2, idx + 1, len);
                } else {
                    System.arraycopy(obj, 0, obj2, 0, idx);
                    obj2[idx] = addObj;
                    System.arraycopy(obj, idx, obj2, idx + 1, obj2.length - idx - 1);
                }
            } else {
                return obj;
            }
            return obj2;
        }
        return obj;
    }

    /**
     * defaultFloat：按属性码返回浮点缺省值，没有缺省值时返回 -1。
     */
    private static float defaultFloat(int fmt, boolean fontStyle) {
        // fontStyle true selects shared-table codes and false private codes, as raw does in
        // defaultValue. Codes not listed give -1. Entries -130, -129 and -126 match the int
        // defaults defaultValue gives the same codes.
        float res = -1;
        if (fontStyle) {
            switch (fmt) {
                case -198:
                case -137:
                    res = 1;
                    break;
                case 141:
                case 142:
                case 143:
                case -126:
                    res = 0;
                    break;
                case -130:
                    res = 50;
                    break;
                case -129:
                    res = 0;
                    break;
                default:
                    break;
            }
        } else {
            switch (fmt) {
                case 16283:
                case 16284:
                case 16285:
                    res = 1;
                    break;

                default:
                    break;
            }
        }
        return res;
    }


    /**
     * getFloatAttrEx：读取浮点属性，流程同 getIntAttrFull；读取结果无效时返回缺省值。
     */
    private static float getFloatAttrEx(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int intTp2, boolean f) {
        Object[] r_attr;
        AttributeTable table = raw.getDocument().getRecordCache();
        r_attr = raw.getObjects(x);
        if (r_attr != null) {
            ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
            float res;
            // As in getIntAttrFull, x becomes the category's list index for every category but
            // 196608.
            if (intTp != 196608) {
                x = AttrHelper.findAttrIndex(raw, x, intTp);
            }
            if (x != Integer.MAX_VALUE && x != -1) {
                switch (intTp) {
                    case 131072:
                        Object[] sxindex = raw.getObjects(x);
                        int index = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                        // A missing holder returns the float default right away. Float reads never
                        // pass through clampValue.
                        if (index < 0) {
                            return defaultFloat(intTp2, f);
                        }
                        LinkIndexAttr recept = (LinkIndexAttr) sxindex[index];
                        // f false reads the holder's private store through
                        // CellRangeUtils.getFloat. f true reads its shared entry, inside sub entry
                        // attr_tp2 when that is not -1.
                        if (!f) {
                            res = CellRangeUtils.getFloat(recept.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435495, recept.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435495, recept.getSharedAttrIndex(), intTp2);
                        break;
                    case 655360:
                        Object[] attrs = raw.getObjects(x);
                        index = AttrHelper.binarySearchIndex(attrs, intTp, attr_tp);
                        if (index < 0) {
                            return defaultFloat(intTp2, f);
                        }
                        RotationAttr ld = (RotationAttr) attrs[index];
                        if (!f) {
                            res = CellRangeUtils.getFloat(ld.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435499, ld.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435499, ld.getSharedAttrIndex(), intTp2);
                        break;
                    case 786432:
                        sxindex = raw.getObjects(x);
                        index = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                        if (index < 0) {
                            return defaultFloat(intTp2, f);
                        }
                        OpacityAttr iOpacityAttr = (OpacityAttr) sxindex[index];
                        if (!f) {
                            res = CellRangeUtils.getFloat(iOpacityAttr.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435496, iOpacityAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435496, iOpacityAttr.getSharedAttrIndex(), intTp2);
                        break;
                    case 851968:
                        Object[] attr = raw.getObjects(x);
                        index = AttrHelper.binarySearchIndex(attr, intTp, attr_tp);
                        if (index < 0) {
                            return defaultFloat(intTp2, f);
                        }
                        LayerAttr iZIndexAttr = (LayerAttr) attr[index];
                        if (!f) {
                            res = CellRangeUtils.getFloat(iZIndexAttr.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435502, iZIndexAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435502, iZIndexAttr.getSharedAttrIndex(), intTp2);
                        break;
                    case 524288:
                        sxindex = raw.getObjects(x);
                        index = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                        if (index < 0) {
                            return defaultFloat(intTp2, f);
                        }

                        ScaleAttr schemeAttr = (ScaleAttr) sxindex[index];
                        if (!f) {
                            res = CellRangeUtils.getFloat(schemeAttr.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435498, schemeAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435498, schemeAttr.getSharedAttrIndex(), intTp2);
                        break;
                    case 393216:
                        sxindex = raw.getObjects(x);
                        FlagAttr idInTableAttr2 = (FlagAttr) sxindex[0];
                        if (!f) {
                            res = CellRangeUtils.getFloat(idInTableAttr2.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435494, idInTableAttr2.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435494, idInTableAttr2.getSharedAttrIndex(), intTp2);
                        break;
                    case 458752:
                        sxindex = raw.getObjects(x);
                        PlaceholderAttr idInTableAttr = (PlaceholderAttr) sxindex[0];
                        if (!f) {
                            res = CellRangeUtils.getFloat(idInTableAttr.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435497, idInTableAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435497, idInTableAttr.getSharedAttrIndex(), intTp2);
                        break;
                    case 262144:
                        sxindex = raw.getObjects(x);
                        DefaultOptionAttr tableAttrAttr = (DefaultOptionAttr) sxindex[0];
                        if (!f) {
                            res = CellRangeUtils.getFloat(tableAttrAttr.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435493, tableAttrAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435493, tableAttrAttr.getSharedAttrIndex(), intTp2);
                        break;
                    case 196608:
                        if (!f) {
                            res = CellRangeUtils.getFloat(iiiss.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435492, iiiss.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435492, iiiss.getSharedAttrIndex(), intTp2);
                        break;
                    case 327680:
                        Object[] sx = raw.getObjects(x);
                        index = AttrHelper.binarySearchIndex(sx, intTp, attr_tp);
                        if (index < 0) {
                            return defaultFloat(intTp2, f);
                        }
                        OffsetAttr iOffsetAttr = (OffsetAttr) sx[index];
                        if (!f) {
                            res = CellRangeUtils.getFloat(iOffsetAttr.getOthers(), intTp2);
                            break;
                        }
                        res = attr_tp2 != -1
                                ? table.getFloatAt(268435501, iOffsetAttr.getSharedAttrIndex(), attr_tp2, intTp2)
                                : table.getFloatValue(268435501, iOffsetAttr.getSharedAttrIndex(), intTp2);
                        break;
                    default:
                        // Categories without a branch, such as 589824 and 720896, give 0 before
                        // the validity check below.
                        res = 0;
                        break;
                }
                // Any value isValidFloat rejects, from either store, is replaced by defaultFloat
                // for intTp2.
                if (!CellRangeUtils.isValidFloat((float) res))
                    res = defaultFloat(intTp2, f);
                return res;
            }
            return defaultFloat(intTp2, f);
        }
        return defaultFloat(intTp2, f);
    }


    /**
     * clampValue：按属性码把值限制在合法范围内；超出范围时返回缺省值或保留低位。
     */
    public static int clampValue(int fmt, int val) {
        // Two kinds of correction are used. Range-checked codes fall back to one fixed value when
        // out of range, and bit-field codes keep only their low bits. Codes not listed return val
        // unchanged, Integer.MAX_VALUE included; getIntAttrFull and getIntAttrD filter that value
        // out before calling.
        switch (fmt) {
            case -460:
                if (val < 0 || val > 1) {
                    val = 1;
                }
                break;
            case -381:
                if (val < -90 || val > 90) {
                    val = 25;
                }
                break;
            case -380:
                if (val < 0 || val > 360) {
                    val = 18;
                }
                break;
            case -379:
                if (val < 20 || val > 2000) {
                    val = 100;
                }
                break;
            case -259:
                if (val < 0 || val > 4) {
                    val = 1;
                }
                break;
            case -258:
                if (val < 0 || val > 4) {
                    val = 1;
                }
                break;
            case -256:
                if (val < 0 || val > 1) {
                    val = 0;
                }
                break;
            case -255:
                if (val < -90 || val > 90) {
                    val = 0;
                }
                break;
            case -210:
                // Out-of-range values are pinned to the nearer end here: -3 becomes 0 and 7
                // becomes 2.
                if (val < 0) {
                    val = 0;
                } else if (val > 2) {
                    val = 2;
                }
                break;
            case -199:
                if (val > 15 || val < 0) {
                    // Keeps the low 4 bits. 37 (100101) becomes 5 (0101), and -1, whose bits are
                    // all ones, becomes 15.
                    int nVal = 0;
                    for (int i = 0; i < 4; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -197:
                if (val > 1023 || val < 0) {
                    int nVal = 0;
                    for (int i = 0; i < 9; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -196:
            case -194:
            case -191:
            case -188:
            case -186:
            case -184:
            case -183:
            case -174:
            case -173:
                // These codes share the range 0 to 2 and all fall back to 0.
                if (val < 0 || val > 2) {
                    val = 0;
                }
                break;
            case -192:
                if (val < 0 || val > 15) {
                    int nVal = 0;
                    for (int i = 0; i < 4; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -190:
                // Keeps the low 7 bits, so 200 (11001000) becomes 72 (1001000).
                if (val < 0 || val > 127) {
                    int nVal = 0;
                    for (int i = 0; i < 7; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -189:
                if (val < 0 || val > 100488) {
                    int nVal = 0;
                    for (int i = 0; i < 17; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -187:
                if (val < 0 || val > 15) {
                    int nVal = 0;
                    for (int i = 0; i < 4; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -185:
                if (val < 0 || val > 15) {
                    int nVal = 0;
                    for (int i = 0; i < 4; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -172:
                if (val < 0 || val > 127) {
                    int nVal = 0;
                    for (int i = 0; i < 8; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -170:
                if (val < 0 || val > 32) {
                    int nVal = 0;
                    for (int i = 0; i < 7; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -163:
                if (val < 0 || val > 2) {
                    val = 0;
                }
                break;
            case -162:
                if (val < 1 || val > 9) {
                    val = 1;
                }
                break;
            case -161:
                if (val < 2 || val > 32) {
                    val = 5;
                }
                break;
            case -155:
                if (val < 0 || val > 2) {
                    val = 0;
                }
                break;
            case -154:
                if (val < 1 || val > 8) {
                    val = 1;
                }
                break;
            case -153:
                if (val < 1 || val > 8) {
                    val = 1;
                }
                break;
            case -149:
                if (val < 0 || val > 1) {
                    val = 1;
                }
                break;
            case -148:
                if (val < 0 || val > 1000) {
                    val = 100;
                }
                break;
            case -140:
                if (val < 0 || val > 65535) {
                    int nVal = 0;
                    for (int i = 0; i < 11; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -135:
                if (val < 0 || val > 1) {
                    val = 1;
                }
                break;
            case -134:
                if (val < 0 || val > 31) {
                    int nVal = 0;
                    for (int i = 0; i < 7; i++) {
                        nVal |= ((1 << i) & val);
                    }
                    val = nVal;
                }
                break;
            case -133:
                if (val < 0 || val > 500) {
                    val = 150;
                }
                break;
            case -132:
                if (val < -100 || val > 100) {
                    val = 0;
                }
                break;
            case -130:
                if (val < 10 || val > 90) {
                    val = 50;
                }
                break;
            case -129:
                if (val < 0 || val > 360) {
                    val = 0;
                }
                break;
            case -126:
                if (val < 0 || val > 360) {
                    val = 0;
                }
                break;
            case -122:
                if (val < 0 || val > 1) {
                    val = 0;
                }
                break;
            case -121:
                if (val < 0 || val > 1) {
                    val = 0;
                }
                break;
            case -120:
                if (val < 0 || val > 1) {
                    val = 0;
                }
                break;
            case -119:
                if (val < 0 || val > 500) {
                    val = 100;
                }
                break;
            case -114:
                if (val < 0 || val > 2) {
                    val = 0;
                }
                break;
            default:
                break;
        }
        return val;

    }

    /**
     * getDefaultAttr：不带颜色调用 applyStyle。
     */
    public static int getDefaultAttr(DoorsRecord raw) {
        // Same as applyStyleAttr(raw, 9, 0, null, 0): no background color, and neither number nor
        // bullet style.
        return applyStyle(raw, null);
    }

    /**
     * getAttrOrDefault：先读 655360 类的私有属性 16243，缺失时读记录自身的私有属性 16209。
     */
    public static int getAttrOrDefault(DoorsRecord raw, int x, int intTp) {
        // Here intTp is the series holder's key, not a category. The last flag is false, so a
        // holder without 16243 yields Integer.MAX_VALUE instead of a default, and that value is
        // what triggers the fallback.
        int cell = AttrHelper.getIntAttrC(raw, x, 655360, intTp, 16243, false);
        if (cell == Integer.MAX_VALUE) {
            // The fallback reads with applyAsPending true, so a style object without 16209 gives
            // defaultValue(16209, false), which is 0.
            return AttrHelper.getIntAttrNoDefault(raw, x, 196608, 16209);
        }
        return cell;
    }


    /**
     * getIntAttrNoDefault：从私有属性读取整型属性，缺失时返回缺省值。
     */
    public static int getIntAttrNoDefault(DoorsRecord raw, int x, int intTp, int attr_tp) {
        // Reads the private store (wantsFloat false) with applyAsPending true. A miss returns the
        // private default for attr_tp, or -1 when none is listed.
        return AttrHelper.getIntAttrFull(raw, x, intTp, -1, -1, attr_tp, false, true);
    }

    public static int getIntAttrAlt(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2) {
        // attr_tp is the sub key and attr_tp2 the code, with no holder key. The read uses the
        // shared table with defaults.
        return AttrHelper.getIntAttrFull(raw, x, intTp, -1, attr_tp, attr_tp2, true, true);
    }

    public static int getIntAttrIndexed(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, boolean f) {
        // attr_tp is the holder key and attr_tp2 the code, read from the shared table. f picks
        // between the default and Integer.MAX_VALUE on a miss.
        return AttrHelper.getIntAttrFull(raw, x, intTp, attr_tp, -1, attr_tp2, true, f);
    }

    public static int getIntAttrFlag(DoorsRecord raw, int pos, int board, int tp, boolean hasDefault) {
        // board is the category and tp the code, read from the private store. hasDefault decides
        // what a miss returns.
        return getIntAttrFull(raw, pos, board, -1, -1, tp, false, hasDefault);
    }

    /**
     * getIndexList：取记录私有属性 32703 指向的 CellIndexList；记录不存在时返回 null。
     */
    public static CellIndexList getIndexList(DoorsRecord raw, int x) {
        // A missing list returns null before slot 0 is touched.
        Object[] r_attr = raw.getObjects(x);
        if (r_attr == null) {
            return null;
        }
        DoorsBaseObject attr = (DoorsBaseObject) r_attr[0];
        // Slot 0 is only read as a DoorsBaseObject. Its private key 32703 gives a slot in object
        // list 95, which is cast to CellIndexList.
        int ind = CellRangeUtils.lookupRef(attr.getOthers(), 32703);
        CellIndexList celt = (CellIndexList) raw.getObject(95, ind);
        return celt;
    }

    /**
     * pos is the holder key and attr_tp the code, with no sub key. The write goes to the shared
     * table.
     */
    public static void setStringAttrWithIndex(DoorsRecord raw, int x, int intTp, int pos, int attr_tp, String b) {
        applyStringAttr(raw, x, intTp, pos, -1, attr_tp, b, true);
    }

    /**
     * Changes the style object in place; no list slot is written back.
     */
    public static void setFlagAttr(DoorsRecord raw, int x, boolean b) {
        Object[] r_attr = raw.getObjects(x);
        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        iiiss.setShared(b);
    }

    /**
     * cleanArray：删除数组中所有 -1，同 removeMinusOnes。
     */
    public static int[] cleanArray(int[] level_property) {
        return AttrHelper.removeMinusOnes(level_property);
    }

    /**
     * trimArray：截去数组中第一个 null 及其后的元素；没有 null 时返回原数组。
     */
    public static Object[] trimArray(Object[] objs) {
        // [a, b, null, null] gives a new [a, b]. [a, null, c] gives [a], because everything after
        // the first null goes, c included.
        if (objs == null)
            return null;
        int len = countNonNull(objs);
        if (len == objs.length)
            return objs;
        Object[] objs2 = new Object[len];
        System.arraycopy(objs, 0, objs2, 0, len);
        return objs2;
    }

    public static float getFloatAttrDefault(DoorsRecord raw, int x, int intTp, int attr_tp) {
        // Private-store read with no holder key or sub key; attr_tp is the code.
        return AttrHelper.getFloatAttrEx(raw, x, intTp, -1, -1, attr_tp, false);
    }

    public static int getIntAttrB(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int idx) {
        // attr_tp is the holder key, attr_tp2 the sub key and idx the code. The read uses the
        // shared table and returns the default on a miss.
        return AttrHelper.getIntAttrFull(raw, x, intTp, attr_tp, attr_tp2, idx, true, true);
    }

    public static int getIntAttrC(DoorsRecord raw, int x, int intTp, int attr_tp, int idInTable, boolean b) {
        // attr_tp is the holder key and idInTable the code, read from the private store. b picks
        // between the default and Integer.MAX_VALUE on a miss.
        return AttrHelper.getIntAttrFull(raw, x, intTp, attr_tp, -1, idInTable, false, b);
    }

    /**
     * getIntAttrD：直接按共享属性索引 intTp 读取整型属性并校正；索引无效且 b 为 true 时返回缺省值。
     */
    public static int getIntAttrD(DoorsRecord raw, int x, int intTp, int attr_tp, boolean b) {
        // Unlike the list readers, x here is a table kind, intTp an entry index such as a holder's
        // shared index, and attr_tp the code.
        AttributeTable table = raw.getDocument().getRecordCache();
        int recept;
        if (intTp != Integer.MAX_VALUE && intTp != -1 || !b) {
            recept = table.getShortValue(x, intTp, attr_tp);
            if (recept == Integer.MAX_VALUE) {
                if (b) {
                    // A missing code becomes the shared default when b is set. Otherwise
                    // Integer.MAX_VALUE is returned without clamping.
                    recept = defaultValue(attr_tp, true);
                }

                return recept;
            }
            // Present values are clamped exactly as in getIntAttrFull.
            recept = clampValue(attr_tp, recept);
            return recept;
        }
        return defaultValue(attr_tp, true);
    }

    public static String getTextAttr(DoorsRecord raw, int x, int intTp, int attr_tp, int idInTable) {
        // attr_tp is the sub key and idInTable the code, with no holder key. The read uses the
        // shared table.
        return AttrHelper.getTextAttrFull(raw, x, intTp, -1, attr_tp, idInTable, true);
    }

    /**
     * getTextAttrFull：读取字符串属性，流程同 getIntAttrFull；值不是字符串时返回 null。
     */
    private static String getTextAttrFull(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int idInTable, boolean b) {
        Object value;
        AttributeTable table = raw.getDocument().getRecordCache();
        Object[] r_attr = raw.getObjects(x);
        if (r_attr == null)
            return nullText(idInTable);
        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        if (intTp != 196608) {
            x = AttrHelper.findAttrIndex(raw, x, intTp);
        }
        if (x != Integer.MAX_VALUE && x != -1) {
            switch (intTp) {
                case 131072:
                    Object[] sxindex = raw.getObjects(x);
                    int index = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                    if (index < 0)
                        return nullText(idInTable);
                    LinkIndexAttr recept = (LinkIndexAttr) sxindex[index];
                    // The private path hands raw to CellRangeUtils.getValue, matching
                    // storeStringAttrInList, which keeps only a string index in the private store.
                    if (!b) {
                        value = CellRangeUtils.getValue(recept.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435495, recept.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435495, recept.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 655360:
                    Object[] attrs = raw.getObjects(x);
                    index = AttrHelper.binarySearchIndex(attrs, intTp, attr_tp);
                    if (index < 0)
                        return nullText(idInTable);
                    RotationAttr ld = (RotationAttr) attrs[index];
                    if (!b) {
                        value = CellRangeUtils.getValue(ld.getOthers(), idInTable, raw);
                        break;
                    }

                    value = attr_tp2 != -1
                            ? table.getObject(268435499, ld.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435499, ld.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 786432:
                    sxindex = raw.getObjects(x);
                    index = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                    if (index < 0)
                        return nullText(idInTable);
                    OpacityAttr iOpacityAttr = (OpacityAttr) sxindex[index];
                    if (!b) {
                        value = CellRangeUtils.getValue(iOpacityAttr.getOthers(), idInTable, raw);
                        break;
                    }

                    value = attr_tp2 != -1
                            ? table.getObject(268435496, iOpacityAttr.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435496, iOpacityAttr.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 851968:
                    Object[] layerAttrs = raw.getObjects(x);
                    index = AttrHelper.binarySearchIndex(layerAttrs, intTp, attr_tp);
                    if (index < 0)
                        return nullText(idInTable);
                    LayerAttr iZIndexAttr = (LayerAttr) layerAttrs[index];
                    if (!b) {
                        value = CellRangeUtils.getValue(iZIndexAttr.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435502, iZIndexAttr.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435502, iZIndexAttr.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 524288:
                    sxindex = raw.getObjects(x);
                    index = AttrHelper.binarySearchIndex(sxindex, intTp, attr_tp);
                    if (index < 0)
                        return nullText(idInTable);
                    ScaleAttr schemeAttr = (ScaleAttr) sxindex[index];
                    if (!b) {
                        value = CellRangeUtils.getValue(schemeAttr.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435498, schemeAttr.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435498, schemeAttr.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 393216:
                    sxindex = raw.getObjects(x);
                    FlagAttr idInTableAttr2 = (FlagAttr) sxindex[0];
                    if (!b) {
                        value = CellRangeUtils.getValue(idInTableAttr2.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435494, idInTableAttr2.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435494, idInTableAttr2.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 458752:
                    sxindex = raw.getObjects(x);
                    PlaceholderAttr idInTableAttr = (PlaceholderAttr) sxindex[0];
                    if (!b) {
                        value = CellRangeUtils.getValue(idInTableAttr.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435497, idInTableAttr.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435497, idInTableAttr.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 262144:
                    sxindex = raw.getObjects(x);
                    DefaultOptionAttr tableAttrAttr = (DefaultOptionAttr) sxindex[0];
                    if (!b) {
                        value = CellRangeUtils.getValue(tableAttrAttr.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435493, tableAttrAttr.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435493, tableAttrAttr.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 196608:
                    if (!b) {
                        value = CellRangeUtils.getValue(iiiss.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435492, iiiss.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435492, iiiss.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                case 327680:
                    Object[] sx = raw.getObjects(x);
                    index = AttrHelper.binarySearchIndex(sx, intTp, attr_tp);
                    if (index < 0)
                        return nullText(idInTable);
                    OffsetAttr iOffsetAttr = (OffsetAttr) sx[index];
                    if (!b) {
                        value = CellRangeUtils.getValue(iOffsetAttr.getOthers(), idInTable, raw);
                        break;
                    }
                    value = attr_tp2 != -1
                            ? table.getObject(268435501, iOffsetAttr.getSharedAttrIndex(), attr_tp2, idInTable, 536870966)
                            : table.getNestedObject(268435501, iOffsetAttr.getSharedAttrIndex(), idInTable, 536870966);
                    break;

                default:
                    value = null;
                    break;
            }
            // A value of any other type reads as no text, just like null.
            if (value == null || !(value instanceof String))
                return null;
            return (String) value;
        }
        return nullText(idInTable);
    }


    public static void setFlagAttrSecond(DoorsRecord raw, int x, boolean b) {
        Object[] r_attr = raw.getObjects(x);
        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        iiiss.setVisible(b);
    }

    /**
     * With scale false, the objects' stored indexes are left as they are.
     */
    public static EditableObject[] getFieldArrayDefault(DoorsRecord raw, int x) {
        return AttrHelper.getFieldArray(raw, x, false);
    }

    /**
     * getAttrFlag196608：读取记录自身的私有属性 16431。
     */
    public static int getAttrFlag196608(DoorsRecord raw, int pos) {
        // A miss gives defaultValue(16431, false), which is 0.
        return AttrHelper.getIntAttrFull(raw, pos, 196608, -1, -1, 16431, false, true);
    }

    public static int getIntAttrDSecond(DoorsRecord raw, int x, int intTp, int attr_tp) {
        // With b true, an invalid entry index or a missing code yields the shared default.
        return AttrHelper.getIntAttrD(raw, x, intTp, attr_tp, true);
    }

    public static int getIntAttrDThird(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2) {
        // attr_tp is the holder key and attr_tp2 the code. The read uses the shared table and
        // returns the default on a miss.
        return AttrHelper.getIntAttrFull(raw, x, intTp, attr_tp, -1, attr_tp2, true, true);
    }

    public static String getTextAttrD(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2, int idInTable) {
        // attr_tp is the holder key, attr_tp2 the sub key and idInTable the code.
        return AttrHelper.getTextAttrFull(raw, x, intTp, attr_tp, attr_tp2, idInTable, true);
    }

    public static void setFlagAttrThird(DoorsRecord raw, int pos, boolean b) {
        Object[] r_attr = raw.getObjects(pos);
        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        iiiss.setEnabled(b);
    }

    /**
     * getFloatAttrE：直接按共享属性索引 intTp 读取浮点属性；索引无效或值无效时返回缺省值。
     */
    public static float getFloatAttrE(DoorsRecord raw, int x, int intTp, int attr_tp) {
        AttributeTable table = raw.getDocument().getRecordCache();
        // The shared defaults (fontStyle true) cover both an invalid entry index and a stored
        // value isValidFloat rejects.
        if (intTp != Integer.MAX_VALUE && intTp != -1) {
            float val = table.getFloatValue(x, intTp, attr_tp);
            if (!CellRangeUtils.isValidFloat((float) val))
                val = defaultFloat(attr_tp, true);
            return val;
        }
        return defaultFloat(attr_tp, true);
    }


    public static float getFloatAttrEFull(DoorsRecord raw, int x, int intTp, int attr_tp, int idx, int attr_tp2) {
        // attr_tp is the holder key, idx the sub key and attr_tp2 the code, read from the shared
        // table.
        return AttrHelper.getFloatAttrEx(raw, x, intTp, attr_tp, idx, attr_tp2, true);
    }

    /**
     * getAttr16432：读取记录自身的私有属性 16432。
     */
    public static int getAttr16432(DoorsRecord raw, int pos) {
        // 16432 is not in the private table of defaultValue, so a miss returns -1.
        return AttrHelper.getIntAttrFull(raw, pos, 196608, -1, -1, 16432, false, true);
    }

    public static String getTextAttrE(DoorsRecord raw, int x, int intTp, int attr_tp, int idInTable) {
        // attr_tp is the holder key and idInTable the code, with no sub key.
        return AttrHelper.getTextAttrFull(raw, x, intTp, attr_tp, -1, idInTable, true);
    }

    /**
     * countRows：统计 720896 类属性列表中未被 ChartUtils.isExcluded 排除的项数；没有列表时返回 -1。
     */
    public static int countRows(DoorsRecord raw, int x) {
        // Checked before the cast, so a record without list x gives -1 rather than failing.
        if (raw.getObjects(x) == null) {
            return -1;
        }
        Object[] r_attr = raw.getObjects(x);
        int rows = 0;
        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        // Key 16208 holds the index of the 720896 list, as in findAttrIndex.
        int ind = CellRangeUtils.lookupRef(iiiss.getOthers(), 16208);
        if (ind == Integer.MAX_VALUE || ind == -1)
            return -1;
        Object[] celt = raw.getObjects(ind);
        int len = countNonNull(celt);
        int[] celt2 = new int[len];
        // Entries for which ChartUtils.isChartRangeSelected holds are marked -1, and so is any
        // entry whose own value is -1. cleanArray drops them all, and if none remain the count
        // stays 0. Example: values 1, 2 and 3 with the second one selected give 2.
        for (int i = 0; i < len; i++) {
            LinkAttr attr = (LinkAttr) celt[i];
            if (ChartUtils.isChartRangeSelected(raw, x, attr)) {
                celt2[i] = -1;
            } else {
                celt2[i] = attr.getValue();
            }
        }
        celt2 = cleanArray(celt2);
        if (celt2 != null) {
            rows = celt2.length;
        }
        return rows;
    }

    /**
     * getTextAttrF：直接按共享属性索引 intTp 读取字符串属性。
     */
    public static String getTextAttrF(DoorsRecord raw, int x, int intTp, int attr_tp) {
        // As in getIntAttrD, x is a table kind and intTp an entry index.
        AttributeTable table = raw.getDocument().getRecordCache();
        if (intTp == Integer.MAX_VALUE || intTp == -1) {
            return nullText(attr_tp);
        }
        // The cast expects the nested object to be a String or null. A null result goes through
        // nullText and stays null.
        String str = (String) table.getNestedObject(x, intTp, attr_tp, 536870966);
        if (str == null) {
            str = nullText(attr_tp);
        }
        return str;
    }

    /**
     * setAttrF：把整型值写入私有属性。
     */
    public static void setAttrF(DoorsRecord raw, int pos, int attr_tp, int intTp, int idInTable) {
        // The parameters shift here: attr_tp is the category, intTp the code and idInTable the
        // value. The value is written to the private store with no holder key.
        applyIntAttr(raw, pos, attr_tp, -1, -1, intTp, idInTable, false);
    }


    public static void setAttrFFull(DoorsRecord raw, int pos, int intTp, int attr_tp, int attr_tp2, int idInTable) {
        // attr_tp is the holder key, attr_tp2 the code and idInTable the value. The value is
        // written to the private store.
        applyIntAttr(raw, pos, intTp, attr_tp, -1, attr_tp2, idInTable, false);
    }

    public static int getIntAttrG(DoorsRecord raw, int x, int intTp, int attr_tp, int idx) {
        // attr_tp is the holder key and idx the code. The read uses the private store and returns
        // the default on a miss.
        return AttrHelper.getIntAttrFull(raw, x, intTp, attr_tp, -1, idx, false, true);
    }

    public static boolean isFlagSet(DoorsRecord raw, int x) {
        Object[] r_attr = raw.getObjects(x);

        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        // Reads the bit setFlagAttr writes.
        return iiiss.getShared();
    }

    public static float getFloatAttrH(DoorsRecord raw, int x, int intTp, int attr_tp, int idx) {
        // attr_tp is the holder key and idx the code, read from the private store.
        return AttrHelper.getFloatAttrEx(raw, x, intTp, attr_tp, -1, idx, false);
    }

    public static boolean isFlagB(DoorsRecord raw, int x) {
        Object[] r_attr = raw.getObjects(x);

        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        // Reads the bit setFlagAttrSecond writes.
        return iiiss.getVisible();
    }

    /**
     * findAttrI：在共享属性表中写入整型值并返回新索引；属性码为 -229 时一并合并 -231/-233/-232 三条属性。
     * 失败返回 -1。
     */
    public static int findAttrI(DoorsRecord raw, int x, int intTp, int attr_tp, int idInTable) {
        AttributeTable table = raw.getDocument().getRecordCache();
        // The argument order matches findStringAttr: x takes the table-kind position, intTp the
        // entry index, attr_tp the code and idInTable the value.
        int idx = table.setInt(x, intTp, attr_tp, idInTable);
        if (attr_tp == -229) {
            // For -229, the same three companions the setIntAttr methods write are built in a new
            // three-short block. That block goes to removeShorts with x and idx, and its result
            // becomes the index returned.
            int extraIndex = table.allocShorts(3);
            table.setShortsAtX(extraIndex, -231, -1);
            table.setShortsAtX(extraIndex, -233, 1);
            table.setShortsAtX(extraIndex, -232, 0);
            idx = table.removeShorts(extraIndex, x, idx);
        }
        if (idx == Integer.MAX_VALUE) {
            return -1;
        }
        return idx;
    }


    public static boolean isFlagC(DoorsRecord raw, int x) {
        Object[] r_attr = raw.getObjects(x);

        ShapeStyleAttr iiiss = (ShapeStyleAttr) r_attr[0];
        // Reads the bit setFlagAttrThird writes.
        return iiiss.getEnabled();
    }


    /**
     * getDoubleAttr：从 131072 或 851968 类属性对象的共享属性中读取 double 值；读不到时返回 0。
     */
    public static double getDoubleAttr(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2) {
        AttributeTable table = raw.getDocument().getRecordCache();
        Object[] r_attr = raw.getObjects(x);
        // Unlike getIntAttrFull, findAttrIndex is called even for 196608, which it maps to
        // Integer.MAX_VALUE, so that category always reads 0.
        x = AttrHelper.findAttrIndex(raw, x, intTp);
        int index;
        if (x == Integer.MAX_VALUE || x == -1) {
            return 0;
        }

        Object val;
        switch (intTp) {
            case 131072:
                Object[] celt = raw.getObjects(x);
                int index2 = AttrHelper.binarySearchIndex(celt, 131072, attr_tp);
                if (index2 < 0) {
                    return 0;
                }
                LinkIndexAttr res = (LinkIndexAttr) celt[index2];
                // Follows the same indirection as setDoubleAttr. Code 29 of the holder's 268435495
                // entry gives the 268435489 entry, which holds the Double under attr_tp2.
                val = table.getNestedObject(268435489, table.getShortValue(268435495, res.getSharedAttrIndex(), 29), attr_tp2, 536870973);
                // Any value that is not a Double, null included, reads as 0.
                if (!(val instanceof Double))
                    return 0d;
                return (Double) val;
            case 851968:
                r_attr = raw.getObjects(x);
                index = AttrHelper.binarySearchIndex(r_attr, 851968, attr_tp);
                if (index < 0)
                    return 0;

                LayerAttr iZIndexAttr = (LayerAttr) r_attr[index];
                val = table.getNestedObject(268435502, iZIndexAttr.getSharedAttrIndex(), attr_tp2, 536870973);
                if (!(val instanceof Double))
                    return 0d;
                return (Double) val;
            default:
                break;
        }
        return 0;
    }

    /**
     * getAttr16629：读取记录自身的私有属性 16629。
     */
    public static int getAttr16629(DoorsRecord raw, int pos) {
        // 16629 is not in the private table of defaultValue, so a miss returns -1.
        return AttrHelper.getIntAttrFull(raw, pos, 196608, -1, -1, 16629, false, true);
    }

    /**
     * getAttr16630：读取记录自身的私有属性 16630。
     */
    public static int getAttr16630(DoorsRecord raw, int pos) {
        // 16630 is not in the private table of defaultValue, so a miss returns -1.
        return AttrHelper.getIntAttrFull(raw, pos, 196608, -1, -1, 16630, false, true);
    }

    // The forms the chart views and controls call (added for the chart part); each reads or
    // writes through the accessor above that takes the same arguments.

    /** A table kind (the shared-table ids start at 0x10000000) or a chart host index. */
    private static boolean isTableKind(int x) {
        // 0x10000000 is 268435456. Every table kind used in this class, from 268435470 up to
        // 536870973, is at or above it.
        return x >= 0x10000000;
    }

    /**
     * getAttr：x 为共享属性表类别（268435479 等）时按索引 intTp 读取属性 attr_tp，否则读图表 x 的整型属性。
     */
    public static int getAttr(DoorsRecord raw, int x, int intTp, int attr_tp) {
        // For a table kind, intTp is an entry index read with defaults through getIntAttrD.
        // Otherwise x is a list index and intTp a category, read from the shared table by
        // getIntAttr.
        return isTableKind(x) ? getIntAttrDSecond(raw, x, intTp, attr_tp) : getIntAttr(raw, x, intTp, attr_tp);
    }

    public static int getAttrValue(DoorsRecord raw, int x, int intTp, int attr_tp, boolean b) {
        // Same as getIntAttrD; b decides whether misses and invalid indexes give the shared
        // default.
        return getIntAttrD(raw, x, intTp, attr_tp, b);
    }

    public static int getAttrValue(DoorsRecord raw, int x, int intTp, int attr_tp, int attr_tp2) {
        // attr_tp is the holder key and attr_tp2 the code. The read uses the shared table and
        // returns the default on a miss.
        return getIntAttrDThird(raw, x, intTp, attr_tp, attr_tp2);
    }

    /**
     * 1 when the chart is a combination chart, 0 otherwise: some series of its first group carries
     * its own chart type (series attribute 16243, type and subtype packed as the chart type 16209
     * is; -1 keeps the chart's type) that differs from the chart's.
     */
    public static int getComboFlag(DoorsRecord raw, int chartIndex) {
        // No series list counts as not a combination chart.
        int[] series = emo.chart.attr.ChartEditUtil.getSeriesIndexes(raw, chartIndex, 0);
        if (series == null) {
            return 0;
        }
        // choice: no stored combination flag is known; the series' own types tell it
        int chartType = getIntAttrNoDefault(raw, chartIndex, 0x30000, 16209);
        for (int i = 0; i < series.length; i++) {
            // Series are read from the shared table with defaults. 16243 has no shared default, so
            // a series without it reads -1 and never marks the chart. Example: chart type 5 with
            // series types -1, 5 and 7 returns 1 at the third series.
            int seriesType = getIntAttrDThird(raw, chartIndex, 655360, series[i], 16243);
            if (seriesType != -1 && seriesType != chartType) {
                return 1;
            }
        }
        return 0;
    }

    /** Shared-table int attribute key of item id in category intTp, or its default (as getIntAttrIndexed). */
    public static int getItemAttr(DoorsRecord raw, int x, int intTp, int id, int key) {
        // id is the holder key and key the code; a miss gives the shared default.
        return getIntAttrIndexed(raw, x, intTp, id, key, true);
    }

    // ---- The chart's refresh flags, kept on its style record (ShapeStyleAttr): the layout flag is
    // its enabled bit (setFlagAttrThird/isFlagC), the data flag its visible bit
    // (setFlagAttrSecond/isFlagB), the shape (view) flag its shared bit (setFlagAttr/isFlagSet).

    /** Marks the chart x for re-reading its data and rebuilding its shapes. */
    public static void refreshChart(DoorsRecord raw, int x, boolean b) {
        // Only the visible and shared bits take b; the enabled bit is left as it is.
        setFlagAttrSecond(raw, x, b);
        setFlagAttr(raw, x, b);
    }

}
