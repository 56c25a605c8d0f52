package emo.fc.oox.xlsx;

import emo.style.TextStyle;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontNameUtil;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.OoxConstants;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.book.model.TableCursor;
import emo.ss.model.ModelRun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;

public class SSToXLSX extends ExportContext {

    /**
     * 工作表
     */
    private SheetView sheet;

    /**
     * 存储boder属性列表
     */
    private Vector<TextStyle> borderAttrVec;
    /**
     * 存储fill属性列表
     */
    private Vector<TextStyle> fillAttrVec;

    /**
     * 存储font属性列表
     */
    private Vector<TextStyle> fontAttrVec;

    private IntHashtable2 cellAttrHash;

    /**
     * 有cond fomat的单元格样式，作为dxfs使用
     */
    private Vector<Integer> cfStyleRefVec;

    /**
     * 存储num属性列表
     */
    protected Vector<TextStyle> numAttrVec;
    private Vector<String[]> filterNames;

    private String xlFolder;

    private TextStyle defaultAttr;
    private boolean hasDoubleFontAttr;
    private Workbook workBook;
    private TableCursor libSet;


    /**
     * Returns dataValidation attributes only when the record for activeCell covers exactly the
     * given selection. Returns null when there is no record, the ranges differ, the level is
     * outside 0..7, or any exception occurs (it is logged).
     */
    private Hashtable<String, String> processValidation(int activeCell, ModelRun actSelection) {
        try {
            Object[] meta = auxSheet.getRecord(activeCell);
            if (meta == null || meta.length <= 0) return null;
            // Meta slots 1 to 4 hold start row, start column, end row and end column, and slot 5
            // holds the id of the validation record.
            int startRow = (Integer)meta[1];
            int endRow = (Integer)meta[3];
            int startCol = (Integer)meta[2];
            int endCol = (Integer)meta[4];
            int selStartRow = actSelection.getStartRow();
            int selEndRow = actSelection.getEndRow();
            int selStartCol = actSelection.getStartColumn();
            int selEndCol = actSelection.getEndColumn();
            if(!(endCol == selEndCol && startCol == selStartCol && startRow == selStartRow && endRow == selEndRow)) return null;
            Object[] valInfo = auxSheet.getRecord(Integer.parseInt(meta[5].toString()));
            int levelIndex = (int)valInfo[2];
            // levelIndex indexes OPERATORS below, so values outside 0..7 are rejected first.
            if(levelIndex < 0 || levelIndex > 7) return null;
            Hashtable<String, String> attrMap = new Hashtable<String, String>();
            String sqRef = ColorUtil.toAreaRef(startRow, startCol, endRow, endCol);
            attrMap.put("sqref", sqRef);
            int style = (int)valInfo[1];
            if (style <= 7 || style > 0) {
                attrMap.put("type", OoxConstants.VALIDATION_TYPES[style]);
            }
            // No operator is written for type 3, for type 0, or for level 0.
            if (style == 3 || style == 0 || levelIndex == 0) {
            } else {
                attrMap.put("operator", OoxConstants.OPERATORS[levelIndex]);
            }
            Object forString1 = valInfo[3];
            String formula1 = "";
            if(forString1 != null){
                if(style == 3) {
                    formula1 = processOperator(forString1, 0, 0, true);
                    // For the list type, a formula1 that does not start with '=' is a literal list
                    // and is wrapped in double quotes, so a,b is written as "a,b".
                    if(formula1.charAt(0) != '=') formula1 ="\"" + formula1 + "\"";
                } else {
                    formula1 = processOperator(forString1, 0, 0, true);
                }
                attrMap.put("formula1", formula1);
            }
            Object forString2 = valInfo[4];
            if(forString2 != null){
                String formula2 = processOperator(forString2, 0, 0, true);
                attrMap.put("formula2", formula2);
            }

            // A missing flag counts as allowing blanks.
            if(valInfo[5] == null || (valInfo[5] != null  && (boolean)valInfo[5])) {
                attrMap.put("allowBlank", "1");
            }

            if(style == 3) {
                if ((valInfo[6] != null && !(boolean)valInfo[6])) {
                    // showDropDown is written only when the stored flag is false, so the stored
                    // value is the inverse of the attribute.
                    attrMap.put("showDropDown", "1");
                }
            }

            // When slot 7 is null, showInputMessage still defaults to 1. Title and prompt are
            // written only when non-empty.
            if(valInfo[7] != null) {
                String promptTitle = valInfo[8] != null ? valInfo[8].toString() : "";
                String prompt = valInfo[9] != null ? valInfo[9].toString() : "";
                if ((boolean) valInfo[7]) {
                    attrMap.put("showInputMessage", "1");
                }
                if (promptTitle.length() > 0) {
                    attrMap.put("promptTitle", promptTitle);
                }
                if (prompt.length() > 0) {
                    attrMap.put("prompt", prompt);
                }
            } else {
                attrMap.put("showInputMessage", "1");
            }

            // The same rule applies to the error message. errorStyle is left out when it equals
            // the first entry of ERROR_STYLES.
            if(valInfo[10] != null) {
                String errorStyle = OoxConstants.ERROR_STYLES[(int)valInfo[11]];
                String errorTitle = valInfo[12] != null ? valInfo[12].toString() : "";
                String error = valInfo[13] != null ? valInfo[13].toString() : "";
                if ((boolean) valInfo[10]) {
                    attrMap.put("showErrorMessage", "1");
                }
                if (!errorStyle.equals(OoxConstants.ERROR_STYLES[0])) {
                    attrMap.put("errorStyle", errorStyle);
                }
                if (errorTitle.length() > 0) {
                    attrMap.put("errorTitle", errorTitle);
                }
                if (error.length() > 0) {
                    attrMap.put("error", error);
                }
            } else {
                attrMap.put("showErrorMessage", "1");
            }
            return attrMap;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
    }

    /**
     * Child elements are written in the order the SpreadsheetML workbook schema requires. Moving a
     * writer changes the element order in workbook.xml.
     */
    private void processWorkBook() throws IOException {
        Document doc = DocumentHelper.createDocument();
        Element workbook = doc.addElement("workbook", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        workbook.add(this.relNameSpace);
        writeFileVersion(workbook);
        writeFileSharing(workbook);
        writeWorkBookPr(workbook);
        writeWorkbookProtection(workbook);
        writeBookViews(workbook);
        processSheets(workbook);
        writeDefinedNames(workbook);
        writeCalcPr(workbook);
        writePivotCaches(workbook);
        createXmlFile(this.xlFolder + File.separator + "workbook.xml", doc);

        // A .xltx target is registered with the template content type, any other name with the
        // workbook type.
        contentType.addAlt("/xl/workbook.xml",
                fileName.toLowerCase().endsWith(".xltx")
                        ? "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml"
                        : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml");
        this.rootRelShip.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument",
                "xl/workbook.xml", null);
    }

    /**
     * Splits text into consecutive runs that share the same isAsianChar result. Classes X X Y X
     * give three pieces. Empty text returns a list holding the empty string itself.
     */
    private ArrayList<String> splitText(String text) {
        int length = text.length();
        ArrayList<String> textList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        boolean isAsiaChar = false;
        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);
            // Characters 0xF020 to 0xF0FF are shifted down by 0xF000 before both the test and the
            // append, so 0xF041 is emitted as 'A'.
            if (c >= 0xf020 && c <= 0xf0ff) c -= 0xf000;
            if (i == 0) isAsiaChar = FontNameUtil.isAsianChar(c);
            else {
                boolean asiaChar = FontNameUtil.isAsianChar(c);
                if (asiaChar != isAsiaChar) {
                    // 大类型不同，需要分组
                    textList.add(sb.toString());
                    sb.setLength(0);
                    sb.append(c);
                    isAsiaChar = asiaChar;
                    continue;
                }
            }
            sb.append(c);
        }
        if (sb.length() > 0) {
            textList.add(sb.toString());
            sb.setLength(0);
        }
        if (textList.size() == 0) textList.add(text);
        return  textList;
    }

    /**
     * Collects cell attributes 1..max into cellAttrHash and deduplicates them into the font,
     * border and fill lists. An attribute goes into the number list only when it has a number
     * format.
     */
    private void storeAttr() {
        int maxAttrIndex = sharedAttrLib.getAttrCount(268435484);
        // Capacity example: 300 attributes give 300 * 4 / 3 + 1 = 401.
        cellAttrHash = maxAttrIndex == 0 ? new IntHashtable2() : new IntHashtable2(maxAttrIndex * 4 / 3 + 1);
        addDefualtAttr();
        for (int i = 1; i <= maxAttrIndex; ++i) {
            if (sharedAttrLib.getAttr(268435484, i) == null) continue;
            TextStyle attr = libSet.getCellAttr(i);
            if (attr == null) continue;
            cellAttrHash.put(i, attr);
            if(ColorUtil.hasCellStyle(attr) && !isExistCellStyleAttr(attr)) addCellStyleAttr(attr);
            if(ColorUtil.hasNumFormat(attr) && !isExistNumAttr(attr)) numAttrVec.add(attr);
            if(!isExistFontAttr(attr)) fontAttrVec.add(attr);
            if(!isExistBorderAttr(attr)) borderAttrVec.add(attr);
            if(!isExistFillAttr(attr)) fillAttrVec.add(attr);
        }
        // A default attribute with a font name adds a clone to fontAttrVec, stores it under key
        // maxAttrIndex and sets hasDoubleFontAttr.
        if(defaultAttr.hasFontName){
            hasDoubleFontAttr = true;
            TextStyle attr = (TextStyle) defaultAttr.clone();
            fontAttrVec.add(attr);
            cellAttrHash.put(maxAttrIndex, attr);
        }
    }


    //解析对齐相关,包括垂直，水平对齐，文本旋转等相关
    private void writeAlignment(Element elmXF, TextStyle arrAttr){
        // aliElem starts null and is passed through each writer. It stays null only if none of
        // them produced an alignment element.
        Element aliElem = null;

        //水平对齐.
        aliElem = this.writeHorAlign(elmXF, aliElem, arrAttr);

        //垂直对齐
        aliElem = this.writeVerAlign(elmXF, aliElem, arrAttr);

        aliElem = this.writeJustifyLastLine(elmXF, aliElem, arrAttr);

        //缩进
        aliElem = this.writeIndent(elmXF, aliElem, arrAttr);

        //自动换行
        aliElem = this.writeWrap(elmXF, aliElem, arrAttr);

        //单元格适应
        aliElem = this.writeFit(elmXF, aliElem, arrAttr);

        //旋转度
        aliElem = this.writeDegree(elmXF, aliElem, arrAttr);
        //如果有特殊格式  则需确保该元素添加
        if(aliElem != null || arrAttr.textDirection == 2){
            elmXF.addAttribute("applyAlignment", "1");
        }
    }



    /**
     * Reads the filter row ids from auxiliary record (210, 9) and skips list rows. Each filter is
     * also kept in filterNames as {"DataBase", sheet index, Sheet!range}.
     */
    private void writeAutoFilter(Element sheetElement) {
        Object obj = auxSheet.getValue(210, 9);
        if(obj == null || !(obj instanceof int[])) return;
        int[] rowArr = (int[]) obj;
        int length = rowArr.length;
        for (int i = 0; i < length; ++i) {
            int rowIndex = rowArr[i];
            if(isListRow(rowIndex, auxSheet)) continue;
            Object[] filterInfo = auxSheet.getRowData(rowIndex);
            if(filterInfo == null) continue;
            String range = ColorUtil.toRangeRef((CellRange) filterInfo[0]);
            if(filterNames == null) filterNames = new Vector<String[]>();
            String[] filterInfoArr = new String[]{"DataBase",String.valueOf(workBook.getSheetIndex(sheet.getSheetId())),sheet.getSheetName().concat("!").concat(range)};
            filterNames.add(filterInfoArr);
            Element filter = sheetElement.addElement("autoFilter");
            filter.addAttribute("ref", range);
            int[] colFilters = (int[]) filterInfo[1];
            int[] idsFlag = (int[]) filterInfo[2];
            int len = colFilters.length;
            for (int j = 0; j < len; j++) {
                // A zero filter type means the column is unfiltered. colId is the zero-based
                // position inside the range.
                if (colFilters[j] == 0) continue;
                Element filterCol = filter.addElement("filterColumn");
                filterCol.addAttribute("colId", String.valueOf(j));
                Object[] info = auxSheet.getRowData((int) idsFlag[j]);
                int filterType = colFilters[j];
                switch (filterType) {
                    case 8:
                        filterCol.addElement("filters").addAttribute("blank", "1");
                        createChildElement(filterCol, null, "filters");
                        break;
                    case 10:
                        Element values = null;
                        // The blank flag comes first. An explicit value array in slot 12 is used
                        // before the single value in slot 4.
                        if(info.length > 11 && info[11] != null &&  (boolean)info[11]) {
                            values = filterCol.addElement("filters");
                            values.addAttribute("blank", "1");
                        }
                        if(info.length > 12 && info[12] != null &&  info[12] instanceof String[]){
                            String[] valList = (String[])info[12];
                            if(values == null) values = filterCol.addElement("filters");
                            for(int k=0;k<valList.length; k++) {
                                Element fi = values.addElement("filter");
                                fi.addAttribute("val", valList[k]);
                            }
                        } else if(info.length > 4 && info[4] != null &&  ((String)info[4]).length() > 0){
                            if(values == null) values = filterCol.addElement("filters");
                            Element fi = values.addElement("filter");
                            fi.addAttribute("val", String.valueOf(info[4]));
                        }
                        createChildElement(filterCol, values, "filters");
                        break;
                    case 5:
                    case 2:
                    case 6:
                    case 3:
                        Element top10 = null;
                        top10 = filterCol.addElement("top10");
                        // Types 2 and 3 mark bottom items, and types 6 and 3 mark percent. So 5 is
                        // top items, 2 is bottom items, 6 is top percent and 3 is bottom percent.
                        if (filterType == 2 || filterType == 3) {
                            top10.addAttribute("top", "0");
                        }
                        if (filterType == 6 || filterType == 3) {
                            top10.addAttribute("percent", "1");
                        }
                        top10.addAttribute("val", String.valueOf(info[1]));
                        createChildElement(filterCol, top10, "filters");
                        break;
                    case 9:
                        Element cFt = null;
                        cFt = filterCol.addElement("customFilters");
                        Element flt = cFt.addElement("customFilter");
                        flt.addAttribute("operator", OoxConstants.OPERATORS[3]);
                        flt.addAttribute("val", "");
                        createChildElement(filterCol, cFt, "filters");
                        break;
                    case 15:
                    case 1:
                    case 4:
                        Element cFts = null;
                        if((info[5] != null && (boolean)info[5])){
                            cFts = createChildElement(filterCol, cFts, "customFilters");
                            cFts.addAttribute("and", "1");
                        }
                        if(info.length > 4 && info[4] != null){
                            String val = String.valueOf(info[4]);
                            int[] operatorNameList = judgeEIOOperatorToMS((int) info[3]);
                            // An operator that cannot be mapped removes the whole filterColumn;
                            // the break leaves the switch, so no filters child is created for it.
                            if(operatorNameList == null){
                                filter.remove(filterCol);
                                break;
                            }
                            cFts = createChildElement(filterCol, cFts, "customFilters");
                            Element fi = cFts.addElement("customFilter");
                            // Operator slot 2 is written with no operator attribute.
                            if(operatorNameList[0] != 2){
                                fi.addAttribute("operator", OoxConstants.OPERATORS[operatorNameList[0]]);
                            }
                            // The second mapped value adds wildcards: 3 gives *v*, 1 gives v*, 2
                            // gives *v. For example, ab with 3 becomes *ab*.
                            if(operatorNameList[1] == 3){
                                val = "*" + val + "*";
                            }else if(operatorNameList[1] == 1) {
                                val = val + "*";
                            } else if(operatorNameList[1] == 2) {
                                val = "*" + val;
                            }
                            fi.addAttribute("val", String.valueOf(val));
                        }
                        if(info.length > 7 && info[7] != null && (info[7] instanceof String)){
                            String val = "";
                            if(String.valueOf(info[7]).length() > 0) {
                                cFts = createChildElement(filterCol, cFts, "customFilters");
                                int[] operatorNameList = judgeEIOOperatorToMS((int) info[6]);
                                if(operatorNameList == null){
                                    filter.remove(filterCol);
                                    break;
                                }
                                Element fi = cFts.addElement("customFilter");
                                if(operatorNameList[0]!=2){
                                    fi.addAttribute("operator", OoxConstants.OPERATORS[operatorNameList[0]]);
                                }
                                val = String.valueOf(info[7]);
                                if(operatorNameList[1] == 3){
                                    val = "*" + val + "*";
                                } else if(operatorNameList[1] == 1) {
                                    val = val + "*";
                                } else if(operatorNameList[1] == 2) {
                                    val = "*" + val;
                                }
                                fi.addAttribute("val", String.valueOf(val));
                            }
                        }
                        createChildElement(filterCol, cFts, "filters");
                        break;
                    case 11:
                    case 12:
                        Element modeFilter = filterCol.addElement("colorFilter");
                        // dxfId is the position of the style ref in cfStyleRefVec. A missing or
                        // unmatched ref leaves dxfId out, and records with 18 or fewer slots get
                        // dxfId 0.
                        if(info.length > 18){
                            int styleRefIndex = info[18] != null ? (int)info[18] : -1;
                            if(styleRefIndex > -1 && this.cfStyleRefVec != null){
                                int index = this.cfStyleRefVec.indexOf(styleRefIndex);
                                if(index >= 0){
                                    modeFilter.addAttribute("dxfId", String.valueOf(index));
                                }
                            }
                        } else {
                            modeFilter.addAttribute("dxfId", String.valueOf(0));
                        }
                        // Type 12 adds cellColor=0, type 11 does not.
                        if(filterType == 12) {
                            modeFilter.addAttribute("cellColor", "0");
                        }
                        createChildElement(filterCol, modeFilter, "filters");
                        break;
                    case 13:
                        // Types 13 and 14 are above and below average. val is written only when
                        // slot 4 is set.
                        Element  dateFilter = filterCol.addElement("dynamicFilter");
                        dateFilter.addAttribute("type", "aboveAverage");
                        if(info[4] != null) {
                            dateFilter.addAttribute("val", String.valueOf(info[4]));
                        }
                        createChildElement(filterCol, dateFilter, "filters");
                        break;
                    case 14:
                        Element  dateFilter2 = filterCol.addElement("dynamicFilter");
                        dateFilter2.addAttribute("type", "belowAverage");
                        if(info[4] != null) {
                            dateFilter2.addAttribute("val", String.valueOf(info[4]));
                        }
                        createChildElement(filterCol, dateFilter2, "filters");
                        break;
                    default:
                        createChildElement(filterCol, null, "filters");
                        break;
                }
            }
        }
    }

    private void writeBoderAttrs(Element styGroup) {
        int attrNum = borderAttrVec.size();
        // No borders element is written when the list is empty. count always equals the list size.
        if(attrNum == 0) return;
        Element borders = styGroup.addElement("borders");
        borders.addAttribute("count", String.valueOf(attrNum));
        for (int i = 0; i < attrNum; ++i) {
            Element border = borders.addElement("border");
            writeBorderFormat(border, borderAttrVec.get(i), true);
        }
    }

    private void writeBookView(Element views, int[] workBookOtherOpt, Object[] activeSheet){
        Element rateElinit = views.addElement("workbookView");
        // Stored window values are scaled by fixed factors, so a width of 1000 is written as
        // 15040.
        rateElinit.addAttribute("xWindow",String.valueOf((int)(workBookOtherOpt[2]*15.02)));
        rateElinit.addAttribute("yWindow",String.valueOf((int)(workBookOtherOpt[3]*15.45)));
        rateElinit.addAttribute("windowWidth",String.valueOf((int)(workBookOtherOpt[4]*15.04)));
        rateElinit.addAttribute("windowHeight",String.valueOf((int)(workBookOtherOpt[5]*15.45)));
        // Option 5 or 4 hides the window, and option 2 minimizes it.
        if (workBookOtherOpt[1] == 5 || workBookOtherOpt[1] == 4) {
            rateElinit.addAttribute("visibility", "hidden");
        }
        if(workBookOtherOpt[1] == 2) rateElinit.addAttribute("minimized", "true");
        // activeTab is the sheet's position in the sheet vector, not its id. An id that does not
        // match falls back to 0.
        if(activeSheet[0] != null && activeSheet[0] instanceof Integer) {
            int sheetId = (int)activeSheet[0];
            int activeTab = 0;
            Vector<SheetView> sheetVector = workBook.getSheetVector();
            int size = sheetVector.size();
            for (int i = 0; i < size; ++i) {
                if(sheetVector.get(i).getSheetId() == sheetId){
                    activeTab = i;
                    break;
                }
            }
            rateElinit.addAttribute("activeTab", String.valueOf(activeTab));
        }
        if(activeSheet[1] != null && activeSheet[1] instanceof Boolean && !((boolean)activeSheet[1]))
            rateElinit.addAttribute("showHorizontalScroll", "false");
        if(activeSheet[2] != null && activeSheet[2] instanceof Boolean && !((boolean)activeSheet[2]))
            rateElinit.addAttribute("showVerticalScroll", "false");
        if(activeSheet[3] != null && activeSheet[3] instanceof Boolean && !((boolean)activeSheet[3]))
            rateElinit.addAttribute("showSheetTabs", "false");

        if(activeSheet[4] != null && activeSheet[4] instanceof Integer) {
            int value = (int)activeSheet[4];
            // firstSheet is written only for 1..count-1.
            if(value > 0 && value < workBook.getSheetCount())
                rateElinit.addAttribute("firstSheet", String.valueOf(value));
        }
        if(activeSheet[5]!=null){
            double zoomRate = 0;
            if(activeSheet[5] instanceof Double){
                zoomRate = (double)activeSheet[5];
            }
            // tabRatio is written per thousand, so 0.6 becomes 600. A non-Double or non-positive
            // value becomes 500.
            if(zoomRate <= 0){
                zoomRate = 0.5;
            }
            rateElinit.addAttribute("tabRatio",String.valueOf((int)(zoomRate*1000)));
        }
    }


    private void writeBookViews(Element workBook) {
        Element books = workBook.addElement("bookViews");
        DoorsRecord doors = this.workBook.getDoorsSheet(600001);
        Object obj = doors.getValue(5, 1);
        int maxDisplayCount = 1;
        if(obj instanceof Integer) maxDisplayCount = (int)obj;
        // A missing or non-positive view count is treated as 1.
        if(maxDisplayCount < 1) maxDisplayCount = 1;
        int[] allSheets = (int[]) this.workBook.getDoorsSheet(0).getValue(11, 1);
        if(allSheets != null) {
            int len = allSheets.length;
            int visibleCount = 0;
            for(int i=0; i<len; i++) {
                int sheetId = allSheets[i];
                Object[] sheetObj = this.workBook.getDoorsRowObject(0, sheetId);
                if (sheetObj == null || CellTextUtil.getSpecialIdType((int)sheetObj[0]) != 0) continue;
                maxDisplayCount--;
                // With a limit of N, at most N views are written. Sheets with a special id type
                // are skipped and use no slot, and visibleCount still advances when a row's
                // options are null.
                if(maxDisplayCount < 0) {
                    break;
                }
                // View options for the k-th counted sheet are read from row k + 2 of record 5.
                int[] workBookOtherOpt = (int[]) doors.getValue(5, visibleCount + 2);
                visibleCount++;
                if (workBookOtherOpt != null) {
                    writeBookView(books, workBookOtherOpt, sheetObj);
                }
            }
        } else {
            // Used only when there is no sheet list: a single view with fixed position and size.
            Element others = books.addElement("workbookView");
            others.addAttribute("xWindow","120");
            others.addAttribute("yWindow", "30");
            others.addAttribute("windowWidth","14955");
            others.addAttribute("windowHeight","4590");

        }
    }

    /**
     * Sides are written in the order left, right, top, bottom, diagonal. Each side element is
     * added even when it has no line. flagTwo is left, flagThree is right, flagOne is top and
     * flagFour is bottom.
     */
    private void writeBorderFormat(Element border, TextStyle attr, boolean hasOther) {
        Element line1 = border.addElement("left");
        if (attr.hasFlagTwo && attr.flagTwoIndex >= 0) {
            writeLine(line1, attr.flagTwoIndex, attr.flagTwoRatio, attr.flagTwoColor);
        }
        Element line2 = border.addElement("right");
        if (attr.hasFlagThree && attr.flagThreeIndex >= 0) {
            writeLine(line2, attr.flagThreeIndex, attr.flagThreeRatio, attr.flagThreeColor);
        }
        Element line3 = border.addElement("top");
        if (attr.hasFlagOne && attr.flagOneIndex >= 0) {
            writeLine(line3, attr.flagOneIndex, attr.flagOneRatio, attr.flagOneColor);
        }
        Element line4 = border.addElement("bottom");
        if (attr.hasFlagFour && attr.flagFourIndex >= 0) {
            writeLine(line4, attr.flagFourIndex, attr.flagFourRatio, attr.flagFourColor);
        }
        // When hasOther is false, no diagonal element is written.
        if (! hasOther) return;
        Element line5 = border.addElement("diagonal");
        int flag = 0;
        if (attr.hasFlagFive && attr.flagFiveIndex >= 0) {
            border.addAttribute("diagonalDown", "1");
            this.writeLine(line5, attr.flagFiveIndex, attr.flagFiveRatio, attr.flagFiveColor);
            flag = 1;
        }
        if (attr.hasFlagSix && attr.flagSixIndex >= 0) {
            border.addAttribute("diagonalUp", "1");
            // There is only one diagonal element. When both diagonals are set, the down diagonal's
            // line is used for both.
            if (flag == 0) this.writeLine(line5, attr.flagSixIndex, attr.flagSixRatio, attr.flagSixColor);
        }
    }

    /**
     * Breaks from (201, 33) are written with true first, then those from (201, 32) with false.
     */
    private void writeBreak(Element bookElem) {
        this.writeBreak(bookElem, auxSheet.getValue(201, 33), true);
        this.writeBreak(bookElem, auxSheet.getValue(201, 32), false);
    }

}
