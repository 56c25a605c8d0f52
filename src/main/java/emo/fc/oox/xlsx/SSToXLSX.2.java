package emo.fc.oox.xlsx;

import emo.book.model.Host;
import emo.book.model.ValueWrapper;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.OoxConstants;
import emo.ss.model.MergeRange;
import emo.sheet.data.Formula;
import emo.style.TextStyle;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public class SSToXLSX extends ExportContext {

    private Host libSet;
    protected Vector<TextStyle> numAttrVec;
    private Vector<Integer> cfStyleRefVec;
    private Vector<TextStyle> cftNumAttrVec;
    private Vector<TextStyle> fillAttrVec;
    private Vector<TextStyle> fontAttrVec;
    private Namespace x14Namespace;
    private Hashtable<String, Object[]> extConditionFormatting;
    private Hashtable<String, Integer> strHash;


    /**
     * Linear scan using ColorUtil's fill comparison, not reference identity. The same applies to
     * the font and number-format checks below.
     */
    private boolean isExistFillAttr(TextStyle attr) {
        int size = fillAttrVec.size();
        for (int i = 0; i < size; i++) {
            if (ColorUtil.isSameFill(attr, (TextStyle) fillAttrVec.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean isExistFontAttr(TextStyle attr) {
        int size = fontAttrVec.size();
        for (int i = 0; i < size; i++) {
            if (ColorUtil.isSameFont(attr, (TextStyle) fontAttrVec.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean isExistNumAttr(TextStyle attr) {
        int size = numAttrVec.size();
        for (int i = 0; i < size; i++) {
            if (ColorUtil.isSameNumFormat(attr, (TextStyle) numAttrVec.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any entry listed under attribute (210, 16) has row index i in slot 5. Entries with
     * fewer than six slots are ignored.
     */
    private boolean isListRow(int i, DoorsRecord ss) {
        Object obj = ss.getAttribute(210, 16);
        if (obj != null && (obj instanceof int[])) {
            int[] iArr = (int[]) obj;
            int rc = iArr.length;
            if (rc > 0) {
                for (int index = 0; index < rc; index++) {
                    Object[] objArr = ss.getEntry(iArr[index]);
                    if (objArr.length > 5 && ((Number) objArr[5]).intValue() == i) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null table means no strings are shared yet.
     */
    private boolean isSharedString(String str) {
        if (this.strHash == null) return false;

        if (this.strHash.containsKey(str)) {
            return true;
        }
        return false;
    }

    /**
     * Space, line feed, carriage return and form feed.
     */
    private boolean isSpecialChar(char ch) {
        return ch == 32 || ch == 10 || ch == 13 || ch == 12;
    }

    /**
     * Returns a pair of codes for ops 1 to 12 and null for any other value. The first code repeats
     * for ops 7–12 while the second code steps from 1 to 3.
     */
    private int[] judgeEIOOperatorToMS(int op) {
        switch (op) {
            case 1:
                return new int[]{2, 0};
            case 2:
                return new int[]{3, 0};
            case 3:
                return new int[]{4, 0};
            case 4:
                return new int[]{6, 0};
            case 5:
                return new int[]{5, 0};
            case 6:
                return new int[]{7, 0};
            case 7:
                return new int[]{2, 1};
            case 8:
                return new int[]{3, 1};
            case 9:
                return new int[]{2, 2};
            case 10:
                return new int[]{3, 2};
            case 11:
                return new int[]{2, 3};
            case 12:
                return new int[]{3, 3};
            default:
                return null;
        }
    }

    /**
     * Returns null for any type outside 1 to 10.
     */
    private String judgeFunName(int type) {
        switch (type) {
            case 1:
                return "count";
            case 2:
                return "average";
            case 3:
                return "max";
            case 4:
                return "min";
            case 5:
                return "product";
            case 6:
                return "countNums";
            case 7:
                return "stdDev";
            case 8:
                return "stdDevp";
            case 9:
                return "var";
            case 10:
                return "varP";
            default:
                return null;
        }
    }


    /**
     * Only the top-left cell of an array range gets an f element of type "array" whose ref spans
     * the whole range. Other cells in the range get nothing here. Errors are logged, and the cell
     * is left without a formula.
     */
    private void processArrayFormula(int readRow, int readCol, ValueWrapper vw, Element c) {
        try {
            // With no array ranges registered there is nothing to match.
            int isExist = auxSheet.getCount(213);
            if (isExist == 0) {
                return;
            }
            CellRange[] cellRange = new CellRange[isExist];
            boolean b = false;
            CellRange range = null;
            Object[] objs = auxSheet.getObjects(213);
            for (int i = isExist - 1; i >= 0; --i) {
                cellRange[i] = (CellRange) objs[i];
            }

            // find the array range whose top-left cell is the current cell
            for (int i = isExist - 1; i >= 0; --i) {
                range = cellRange[i];
                if (range != null) {
                    if (readRow == range.r0() && readCol == range.c0()) {
                        b = true;
                        break;
                    }
                }
            }
            if (b) {
                Element f = c.addElement("f");
                f.addAttribute("t", "array");
                this.addText(f, this.processOperator(vw, readRow, readCol));
                f.addAttribute("ref", ColorUtil.toRangeRef(range.r0(), range.c0(), range.r1(), range.c1()));
            }

        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }


    /**
     * Writes one dxf element for each distinct style ref used by type 11 or 12 entries in rows
     * that are not list rows.
     */
    private void processAutoFilterStyle(Element table, DoorsRecord ss) {
        Object obj = ss.getAttribute(210, 9);
        if (obj != null && (obj instanceof int[])) {
            int[] mr = (int[]) obj;
            int mrSize = mr.length;

            for (int r = 0; r < mrSize; r++) {
                if (!isListRow(mr[r], ss)) {
                    Object[] objs = ss.getEntry(mr[r]);

                    if (objs != null) {

                        int[] typeArr = (int[]) objs[1];
                        int[] ridArr = (int[]) objs[2];

                        int size = typeArr.length;


                        for (int k = 0; k < size; k++) {
                            if (typeArr[k] == 11 || typeArr[k] == 12) {
                                Object[] cfObjs = ss.getEntry(ridArr[k]);
                                // A missing visibility flag counts as false, and a missing style
                                // ref as -1, which writes no dxf.
                                boolean visible = cfObjs[10] != null ? ((Boolean) cfObjs[10]).booleanValue() : false;
                                int sref = cfObjs[18] != null ? ((Integer) cfObjs[18]).intValue() : -1;

                                if (sref > -1) {
                                    if (cfStyleRefVec == null) {
                                        cfStyleRefVec = new Vector<Integer>();
                                    }

                                    if (cftNumAttrVec == null) {
                                        cftNumAttrVec = new Vector<TextStyle>();
                                    }


                                    // Each style ref produces at most one dxf element. The ref is
                                    // recorded only after its dxf is written, which keeps list
                                    // position and dxf order aligned for processCF.
                                    if (cfStyleRefVec.indexOf(Integer.valueOf(sref)) < 0 && (libSet.getStyle(sref)) != null) {
                                        writeDXFFillFormat(table.addElement("dxf"), libSet.getStyle(sref),
                                                typeArr[k], visible);

                                        cfStyleRefVec.add(Integer.valueOf(sref));
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
    }


    /**
     * Writes the conditional format rules listed in slot 5 of the aux object for the given range.
     * Any exception is logged and swallowed, so elements already added stay in the output.
     */
    private void processCF(Element worksheet, int type, String referText, MergeRange mr) {
        try {
            Object[] cf = auxSheet.getObjects(type);
            int size = ((int[]) cf[5]).length;
            Element conditionalFormatting = null;
            int anchorRow = mr.getStartRow();
            int anchorCol = mr.getStartColumn();
            String sqref = ColorUtil.toRangeRef(anchorRow, anchorCol, mr.getEndRow(), mr.getEndColumn());

            String formuraTemp = null;

            int[] priority = new int[size];
            int priori = 1;

            for (int i = 0; i < size; i++) {
                Object[] cfObjs = auxSheet.getObjects(((int[]) cf[5])[i]);

                // Each rule's priority is 1 plus the number of sibling rules whose slot 6 value is
                // larger, so the largest stored value gets priority 1. For stored values 5, 3 and
                // 9, the priorities are 2, 3 and 1. Equal values share the same number.
                priority[i] = 1;


                if ((cfObjs.length > 6) && cfObjs[6] != null && size > 1) {
                    for (int j = 0; j < size; j++) {
                        Object[] objs = auxSheet.getObjects(((int[]) cf[5])[j]);
                        if ((objs.length > 6) && objs[6] != null && ((Integer) cfObjs[6]).intValue() < ((Integer) objs[6]).intValue()) {
                            priority[i]++;
                        }
                    }
                }

                String type2 = getConditionType(cfObjs);

                // iconSet rules are written only through extConditionFormatting, keyed with the
                // target range. The continue skips the cfRule, priority and dxfId steps, so a
                // range whose rules are all iconSet gets no conditionalFormatting element.
                if ("iconSet".equalsIgnoreCase(type2)) {

                    if (extConditionFormatting == null) {
                        extConditionFormatting = new Hashtable<String, Object[]>();
                    }

                    String idStr = null;

                    // Draws new ids until one is not yet a key, so entries in
                    // extConditionFormatting are never overwritten.
                    do {
                        idStr = createRandomID();
                    }
                    while (extConditionFormatting.get(idStr) != null);

                    extConditionFormatting.put(createRandomID(), new Object[]{sqref, cfObjs});
                    continue;
                }


                // Created lazily on the first rule that needs a cfRule, so one call writes at most
                // one conditionalFormatting element for the whole merge range.
                if (conditionalFormatting == null) {
                    conditionalFormatting = worksheet.addElement("conditionalFormatting");
                    conditionalFormatting.addAttribute("sqref", sqref);
                }

                Element cfRule = conditionalFormatting.addElement("cfRule");

                cfRule.addAttribute("type", type2);

                if ((cfObjs.length > 7) && cfObjs[7] instanceof Boolean && ((Boolean) cfObjs[7]).booleanValue()) {
                    cfRule
                            .addAttribute("stopIfTrue", "1");
                }

                if ((cfObjs.length > 6) && (cfObjs[6] instanceof Integer)) {
                    // With one rule the stored value is written as is. With several rules the rank
                    // computed above is used instead.
                    priori = (size > 1) ? priority[i] : ((Integer) cfObjs[6]).intValue();
                } else {
                    // A rule with no stored priority continues one past the last written value.
                    // Because priori starts at 1, the first such rule gets 2.
                    priori++;
                }

                cfRule.addAttribute("priority", String.valueOf(priori));


                if ("cellIs".equals(type2) || "expression".equals(type2)) {
                    int op = (cfObjs[2] != null) ? ((Integer) cfObjs[2]).intValue() : 0;

                    // Negative operator codes are clamped to 0 so the CF_OPERATORS lookup never
                    // uses a negative index.
                    if (op < 0) {
                        op = 0;
                    }
                    cfRule.addAttribute("operator", OoxConstants.CF_OPERATORS[op]);

                    Element formula = cfRule.addElement("formula");
                    processOperator(formula, cfObjs[3]);

                    // A second formula is added only when slot 4 is present, for operators that
                    // take two bounds.
                    if (cfObjs[4] != null) {
                        formula = cfRule.addElement("formula");
                        processOperator(formula, cfObjs[4]);
                    }
                } else if ("top10".equals(type2)) {
                    // Code 9 means bottom, code 10 means percent, and code 11 sets both.
                    if ((cfObjs[2] instanceof Integer) && (((Integer) cfObjs[2]).intValue() == 9 || ((Integer) cfObjs[2]).intValue() == 11)) {
                        cfRule.addAttribute("bottom", "1");
                    }
                    if ((cfObjs[2] instanceof Integer) && (((Integer) cfObjs[2]).intValue() == 10 || ((Integer) cfObjs[2]).intValue() == 11)) {
                        cfRule.addAttribute("percent", "1");
                    }


                    // Defaults to a rank of 10 when no integer rank is stored.
                    cfRule.addAttribute("rank", (cfObjs[3] instanceof Integer) ? ((Integer) cfObjs[3]).toString() : String.valueOf(10));
                } else if ("aboveAverage".equals(type2)) {
                    if (cfObjs[2] instanceof Integer) {
                        // Codes not listed here write no attributes and keep the default
                        // above-average rule. Cases 19 and 21 fall through on purpose: they add
                        // aboveAverage="0" and then the stdDev of 18 or 20.
                        switch (((Integer) cfObjs[2]).intValue()) {
                            case 13:
                                cfRule.addAttribute("aboveAverage", "0");
                                break;
                            case 14:
                                cfRule.addAttribute("equalAverage", "1");
                                break;
                            case 15:
                                cfRule.addAttribute("aboveAverage", "0");
                                cfRule.addAttribute("equalAverage", "1");
                                break;
                            case 16:
                                cfRule.addAttribute("stdDev", "1");
                                break;
                            case 17:
                                cfRule.addAttribute("aboveAverage", "0");
                                cfRule.addAttribute("stdDev", "1");
                                break;
                            case 19:
                                cfRule.addAttribute("aboveAverage", "0");
                            case 18:
                                cfRule.addAttribute("stdDev", "2");
                                break;
                            case 21:
                                cfRule.addAttribute("aboveAverage", "0");
                            case 20:
                                cfRule.addAttribute("stdDev", "3");
                                break;
                        }

                    }
                } else if ("containsErrors".equals(type2)) {
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("ISERROR(");
                    // The formula refers to the single top-left cell of the range; the rule is
                    // evaluated relative to that cell for every other cell.
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(")");
                    formula.addText(formulaStr.toString());
                } else if ("notContainsErrors".equals(type2)) {
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("NOT(ISERROR(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))");
                    formula.addText(formulaStr.toString());
                } else if ("containsBlanks".equals(type2)) {
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("LEN(TRIM(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))=0");
                    formula.addText(formulaStr.toString());
                } else if ("notContainsBlanks".equals(type2)) {
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("LEN(TRIM(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))>0");
                    formula.addText(formulaStr.toString());
                } else if ("timePeriod".equals(type2)) {
                    int op = (cfObjs[2] instanceof Integer) ? ((Integer) cfObjs[2]).intValue() : -1;
                    String a1ID = ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol);

                    // FLOOR(x, 1) drops the time-of-day fraction so that only whole days are
                    // compared. An op value not listed below writes neither a timePeriod attribute
                    // nor a formula.
                    if (op == 27) {
                        cfRule.addAttribute("timePeriod", "today");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(", 1)=TODAY()");
                        formula.setText(formulaStr.toString());
                    } else if (op == 26) {
                        cfRule.addAttribute("timePeriod", "yesterday");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(", 1)=TODAY()-1");
                        formula.setText(formulaStr.toString());
                    } else if (op == 28) {
                        cfRule.addAttribute("timePeriod", "tomorrow");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(", 1)=TODAY()+1");
                        formula.setText(formulaStr.toString());
                    } else if (op == 29) {
                        // Covers today and the six days before it. If TODAY() is 100, days 94
                        // through 100 match.
                        cfRule.addAttribute("timePeriod", "last7Days");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(TODAY()-FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",1)<=6,FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",1)<=TODAY())");
                        formula.setText(formulaStr.toString());
                    } else if (op == 30) {
                        // If WEEKDAY(TODAY()) is 4, the cell matches dates 4 to 10 days before
                        // today.
                        cfRule.addAttribute("timePeriod", "lastWeek");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(TODAY()-ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)>=(WEEKDAY(TODAY())),TODAY()-ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)<(WEEKDAY(TODAY())+7))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 31) {
                        // If WEEKDAY(TODAY()) is 4, the cell matches up to 3 days back and up to 3
                        // days ahead.
                        cfRule.addAttribute("timePeriod", "thisWeek");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(TODAY()-ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)<=WEEKDAY(TODAY())-1,ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)-TODAY()<=7-WEEKDAY(TODAY()))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 32) {
                        // If WEEKDAY(TODAY()) is 4, the cell matches dates 4 to 10 days after
                        // today.
                        cfRule.addAttribute("timePeriod", "nextWeek");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)-TODAY()>(7-WEEKDAY(TODAY())),ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)-TODAY()<(15-WEEKDAY(TODAY())))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 33) {
                        cfRule.addAttribute("timePeriod", "lastMonth");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        // Both month and year are compared so that a January today matches
                        // December of the previous year.
                        formulaStr.append("AND(MONTH(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=MONTH(EDATE(TODAY(),0-1)),YEAR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=YEAR(EDATE(TODAY(),0-1)))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 34) {
                        cfRule.addAttribute("timePeriod", "thisMonth");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(MONTH(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=MONTH(TODAY()),YEAR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=YEAR(TODAY()))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 35) {
                        cfRule.addAttribute("timePeriod", "nextMonth");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(MONTH(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=MONTH(EDATE(TODAY(),0+1)),YEAR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=YEAR(EDATE(TODAY(),0+1)))");
                        formula.setText(formulaStr.toString());
                    }
                } else if ("colorScale".equalsIgnoreCase(type2)) {
                    Element colorScale = cfRule.addElement("colorScale");

                    // Slot 8 equal to 1 adds a middle point. All cfvo elements are written before
                    // any color element, and the number of colors always equals the number of cfvo
                    // elements.
                    int op = (cfObjs[8] instanceof Integer) ? ((Integer) cfObjs[8]).intValue() : -1;


                    Element minEle = colorScale.addElement("cfvo");
                    // A null value type means the point is the range minimum and takes no val
                    // attribute.
                    formuraTemp = getCellValueType(((Integer) cfObjs[1]).intValue(), ((Integer) cfObjs[2]).intValue());

                    minEle.addAttribute("type",
                            (formuraTemp == null) ? "min" : formuraTemp);

                    if (formuraTemp != null) {
                        minEle.addAttribute("val", processOperator(cfObjs[3]));
                    }


                    if (op == 1) {
                        Element midEle = colorScale.addElement("cfvo");
                        formuraTemp = getCellValueType(((Integer) cfObjs[11]).intValue(), ((Integer) cfObjs[12]).intValue());

                        midEle.addAttribute("type",
                                (formuraTemp == null) ? "min" : formuraTemp);


                        if (formuraTemp != null) {
                            midEle.addAttribute("val", processOperator(cfObjs[4]));
                        }
                    }

                    Element maxEle = colorScale.addElement("cfvo");
                    formuraTemp = getCellValueType(((Integer) cfObjs[14]).intValue(), ((Integer) cfObjs[15]).intValue());
                    // a formula maximum is always written with the "formula" type
                    if (cfObjs[16] instanceof Formula) {
                        formuraTemp = "formula";
                    }
                    maxEle.addAttribute("type",
                            (formuraTemp == null) ? "max" : formuraTemp);


                    if (formuraTemp != null) {
                        maxEle.addAttribute("val", processOperator(cfObjs[16]));
                    }

                    Element minColor = colorScale.addElement("color");
                    minColor.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[10]).intValue()));

                    if (op == 1) {
                        Element midColor = colorScale.addElement("color");
                        midColor.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[13]).intValue()));
                    }

                    Element maxColor = colorScale.addElement("color");
                    maxColor.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[17]).intValue()));
                } else if ("containsText".equalsIgnoreCase(type2)) {
                    // SEARCH is case-insensitive and fails when the text is absent, so
                    // NOT(ISERROR(...)) is true only when the text occurs.
                    cfRule.addAttribute("operator", "containsText");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("NOT(ISERROR(SEARCH(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\", ");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(")))");
                    formula.setText(formulaStr.toString());

                } else if ("notContains".equalsIgnoreCase(type2)) {
                    cfRule.addAttribute("operator", "notContainsText");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("ISERROR(SEARCH(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\", ");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))");
                    formula.setText(formulaStr.toString());
                } else if ("beginsWith".equalsIgnoreCase(type2)) {
                    cfRule.addAttribute("operator", "beginsWith");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    // The cell matches when its first LEN(text) characters equal the text.
                    formulaStr.append("LEFT(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(",LEN(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"))=\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"");
                    formula.setText(formulaStr.toString());
                } else if ("endsWith".equalsIgnoreCase(type2)) {
                    cfRule.addAttribute("operator", "endsWith");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("RIGHT(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(",LEN(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"))=\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"");
                    formula.setText(formulaStr.toString());
                } else if ("dataBar".equalsIgnoreCase(type2)) {
                    Element dataBar = cfRule.addElement("dataBar");

                    // showValue is written only to hide the value. Any other value in slot 12
                    // keeps the default of showing it.
                    if (((Integer) cfObjs[12]).intValue() == 0) {
                        dataBar.addAttribute("showValue", "0");
                    }

                    Element cfvo1 = dataBar.addElement("cfvo");
                    cfvo1.addAttribute("type", "min");
                    Element cfvo2 = dataBar.addElement("cfvo");
                    cfvo2.addAttribute("type", "max");
                    Element color = dataBar.addElement("color");
                    color.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[14]).intValue()));
                    // The namespace is created once and reused for every dataBar extension written
                    // by this exporter.
                    if (x14Namespace == null) {
                        x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
                    }

                    // The x14:id written here is the same key stored in extConditionFormatting,
                    // which ties this dataBar to its extension entry. The continue skips the dxfId
                    // lookup.
                    Element cfExt = cfRule.addElement("extLst").addElement("ext");
                    cfExt.add(x14Namespace);
                    cfExt.addAttribute("uri", "{B025F937-C7B1-47D3-B67F-A62EFF666E3E}");
                    if (extConditionFormatting == null) {
                        extConditionFormatting = new Hashtable<String, Object[]>();
                    }

                    String idStr = null;

                    do {
                        idStr = createRandomID();
                    }
                    while (extConditionFormatting.get(idStr) != null);

                    Element name = cfExt.addElement(new QName("id", x14Namespace));
                    name.setText(idStr);

                    extConditionFormatting.put(idStr, new Object[]{sqref, cfObjs});
                    continue;
                }

                // dxfId is the position of sref in cfStyleRefVec. That equals the dxf element's
                // index only while refs are appended in the same order their dxf elements are
                // written, as processAutoFilterStyle does. A ref that is not in the vector leaves
                // the rule without a dxfId.
                int sref = (cfObjs[5] != null) ? ((Integer) cfObjs[5]).intValue() : -1;

                if (sref > -1 && this.cfStyleRefVec != null) {
                    int stylePos = this.cfStyleRefVec.indexOf(Integer.valueOf(sref));
                    if (stylePos >= 0) {
                        cfRule.addAttribute("dxfId", String.valueOf(stylePos));
                    }
                }

            }

        } catch (Exception e10) {
            ShapeUtil.logException(e10);
        }
    }

}
