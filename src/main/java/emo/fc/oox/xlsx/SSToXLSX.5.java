package emo.fc.oox.xlsx;

import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.ShapeWriter2;
import emo.ss.model.MergeRange;
import emo.ss.style.StyleRecord;
import emo.ss.style.StylesManager;
import emo.style.TextStyle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;

public class SSToXLSX extends ExportContext {

	private IntHashtable2
	cellAttrHash,
	cellAttrIndexHash;
	private Vector<TextStyle> cellStyleAttrVec;
	private SheetView sheet;
	private Workbook workBook;
	private Vector<Integer> cfStyleRefVec;
	private Vector<String[]> filterNames;
	public ShapeWriter2 xlsShape;
	/**
	 * 字符宽度，用于把列宽换算为字符数
	 */
	private int charWith ;


    /**
     * 写入分页符
     * @param sheetElement
     * @param obj
     * @param isRow 为true时，表示写入横向分页符，否则写入纵向分页符
     */
    private void writeBreak(Element sheetElement, Object obj, boolean isRow) {
        int[] rowBreaks;
        if(obj != null && obj instanceof int[]) {
            rowBreaks = (int[])obj;
            int count = rowBreaks.length;
            if(count > 0) {
                Element rowBrEle = sheetElement.addElement(isRow ? "rowBreaks" : "colBreaks");
                // Every brk is written with man="1", so the manual count always equals the total.
                rowBrEle.addAttribute("count", String.valueOf(count));
                rowBrEle.addAttribute("manualBreakCount", String.valueOf(count));
                // A row break spans every column, so its max is the last column index 16383. A
                // column break spans every row, up to 1048575. These are the SpreadsheetML sheet
                // limits less one.
                int c = isRow ? 16383 : 1048575;
                for(int k = 0; k < count; k++) {
                    Element brkEle = rowBrEle.addElement("brk");
                    brkEle.addAttribute("id", String.valueOf(rowBreaks[k]));
                    brkEle.addAttribute("max", String.valueOf(c));
                    brkEle.addAttribute("man", "1");
                }
            }
        }
    }

    /**
     * 写入公式相关的设置
     * @param wrapEle
     */
    private void writeCalcPr(Element wrapEle) {
        Element calcPr = null;

        Object isPrec = this.iBinder.getSetting(600001, 10, 2);
        boolean fullPrecision = false;
        if (isPrec != null && isPrec instanceof Boolean) {
            if ((Boolean) (isPrec)) {
                fullPrecision = true;
            }
        }
        if (fullPrecision) {
            // fullPrecision="0" is written only when the setting is a Boolean true. Any other
            // value leaves it out.
            calcPr = createChildElement(wrapEle, null, "calcPr");
            calcPr.addAttribute("fullPrecision", "0");
        }
        Object obj = workBook.getDoorsUnit(0, 1, 7);
        if (obj != null && obj instanceof Integer) {
            int tmp = (Integer) obj;
            // 1 writes manual and 2 writes autoNoTable. Any other value writes no calcMode, which
            // readers take as automatic.
            if (tmp == 1) {
                calcPr = createChildElement(wrapEle, calcPr, "calcPr");
                calcPr.addAttribute("calcMode", "manual");
            } else if (tmp == 2) {
                calcPr = createChildElement(wrapEle, calcPr, "calcPr");
                calcPr.addAttribute("calcMode", "autoNoTable");                 // 自动排除模拟运算表
            }
        }
        // calcOnSave="0" is written whenever telemetry is not allowed, whatever the other settings
        // are.
        if (!AppSettings.isTelemetryAllowed()) {
            calcPr = createChildElement(wrapEle, calcPr, "calcPr");
            calcPr.addAttribute("calcOnSave", "0");
        }
        Object a1R1C1Args = workBook.getDoorsUnit(0, 1, 6);
        if (a1R1C1Args != null && a1R1C1Args instanceof Boolean) {
            Boolean args = (Boolean) a1R1C1Args;
            // R1C1 is written only for a Boolean true. Otherwise the A1 default applies.
            if (args) {
                calcPr = createChildElement(wrapEle, calcPr, "calcPr");
                calcPr.addAttribute("refMode", "R1C1");
            }
        }
    }

    /**
     * 写入单元格属性：
     * @param cellEle
     * @param attr
     * @param row
     * @param col
     */
    private void writeCellAttr(Element cellEle, CellAttribute attr, int row, int col) {
        int attrIndex;
        cellEle.addAttribute("r", ColorUtil.toCellRef(row, col));
        attrIndex = attr.getAttrIndex();

        if (attrIndex < 0) {
            // -2 means the cell takes no style at all. Any other negative index falls back to the
            // column's attribute.
            if (attrIndex != -2) {
                attrIndex = sheet.getColumnAttrIndex(col);
                if (attrIndex >= 0) {
                    cellEle.addAttribute("s", String.valueOf(this.cellAttrIndexHash.get(attrIndex)));
                }
            }
        } else {
            cellEle.addAttribute("s", String.valueOf(this.cellAttrIndexHash.get(attrIndex)));
        }
        processHyperLink(attr, row, col);
        // The last argument is true when neither the cell nor its column supplied a style; for -2
        // the column is not consulted.
        processCellValue(attr.getCellValue(), attr, cellEle, row, col, attrIndex < 0);
    }

    /**
     * 写入单一样式节点：cellStyles下面的子节点
     * @param wrapEle
     * @param name
     * @param xfId
     * @param builtinId
     */
    private void writeCellStyle(Element wrapEle, String name, int xfId, int builtinId) {
        Element styEle = wrapEle.addElement("cellStyle");
        styEle.addAttribute("name", name);
        styEle.addAttribute("xfId", String.valueOf(xfId));
        // A negative builtinId leaves the attribute out.
        if(builtinId >= 0)
            styEle.addAttribute("builtinId", String.valueOf(builtinId));
    }

    /**
     * 写入 cellStyleXfs 节点
     * @param wbEle 	父节点
     */
    private void writeCellStyleXfs(Element wbEle) {
        Element wrapEle = wbEle.addElement("cellStyleXfs");
        Vector<TextStyle> cellStyleAttrs = cellStyleAttrVec;
        if (cellStyleAttrs != null && cellStyleAttrs.size() > 0) {
            StylesManager sm = (StylesManager)workBook.getFunction(1);
            int count = cellStyleAttrs.size();
            Object obj;
            wrapEle.addAttribute("count", String.valueOf(count));
            for(int index = 0; index < count; index++){
                // One xf is added per entry even when the lookup finds no TextStyle, so the i-th
                // xf stays the one that xfId i in writeCellStyles points at.
                Element ele = wrapEle.addElement("xf");
                obj = cellAttrHash.get(sm.getAttrIndex(cellStyleAttrVec.get(index).outlineLevel));
                if(obj != null && obj instanceof TextStyle) {
                    writeXFFormat(ele, (TextStyle)obj);
                }
            }
        } else {
            //不存在单元格样式，补充一条默认的单元格样式
            wrapEle.addAttribute("count", "1");
            // Pairs with the single "常规" style that writeCellStyles writes with xfId 0 when there
            // are no cell styles.
            writeDefaultCellStyleXF(wrapEle);
        }
    }

    /**
     * 写入单元格样式节点，cellStyles及其子节点
     * @param wbEle 父节点
     */
    private Element writeCellStyles(Element wbEle) {
        Element wrapEle = wbEle.addElement("cellStyles");
        int i = 0, count = (cellStyleAttrVec == null ? 0:cellStyleAttrVec.size());
        StyleRecord record;
        if(count == 0) {
            //不存在单元格样式时写入默认的“常规”样式
            wrapEle.addAttribute("count", "1");
            writeCellStyle(wrapEle, "常规", 0, 0);
        } else {
            wrapEle.addAttribute("count", String.valueOf(count));
            StylesManager sm = (StylesManager)workBook.getFunction(1);
            for(; i < count; i++) {
                record = sm.getStyleFromIndex(cellStyleAttrVec.get(i).outlineLevel);
                if(record != null)
                    writeCellStyle(wrapEle, record.getName(), i, record.getIndex());
            }
        }
        return wrapEle;
    }

    /**
     * 写入监视的单元格：cellWatches节点
     * @param ele
     */
    private void writeCellWatches(Element ele) {
        long[] watches;
        Object obj = auxSheet.getValue(202, 11);
        if(obj != null && obj instanceof long[]) {
            watches = (long[])obj;
            int count = watches.length;
            if(count > 0) {
                Element wrapEle = ele.addElement("cellWatches");
                for(int i = 0; i < count; i++){
                    // 高32位为行，低32位为列
                    wrapEle.addElement("cellWatch").addAttribute("r",
                            ColorUtil.toCellRef((int)(watches[i] >> 32), (int)(watches[i])));
                }
            }
        }
    }

    /**
     * 写入cellXfs节点，记录单元格的自定义样式，包括边框、填充、字体、数字格式、对齐等
     * @param wbEle 	父节点
     */
    private void writeCellXfs(Element wbEle) {
        Object [] objs = cellAttrHash.values();
        int count = objs.length;
        // With no cell attributes neither cellXfs nor cellStyles is written, and cellAttrIndexHash
        // is not rebuilt.
        if(count == 0)	return;
        Element wrapEle = wbEle.addElement("cellXfs");
        // cellStyles is added right after cellXfs so the two keep the styleSheet element order
        // SpreadsheetML expects.
        Element cellStylesEle = writeCellStyles(wbEle);
        wrapEle.addAttribute("count", String.valueOf(count));
        // Sized to keep the table under three-quarters full, e.g. 30 styles give a capacity of 41.
        cellAttrIndexHash = new IntHashtable2(count * 4 / 3 + 1);
        int []keys = cellAttrHash.keys();
        for(int index = 0; index < count; index++) {
            Element ele = wrapEle.addElement("xf");
            // The xf's position in cellXfs becomes the style id for attribute key keys[index].
            // writeCellAttr and writeColAttr write this position as the "s" and "style" values, so
            // this must run before any cell or column is written.
            cellAttrIndexHash.put(keys[index], index);
            writeXFFormat(cellStylesEle, ele, (TextStyle)objs[index]);
        }
    }

    /**
     * 写入 col 及其相关节点
     * @param ele 	workSheet节点
     * @param maxRow
     * @param colGroups
     */
    private void writeColAttr(Element ele, int maxRow, int [] colGroups) {
        CellStyle cellStyle;
        Element wrapEle = null, tmp;
        int width, defaultWidth, attrIndex;
        int nextIndex, ids;

        int maxCol = Math.max(maxRow, getMaxCol());
        int defAttr = sheet.getDefaultColumnAttr();
        if (defAttr >= 0) {
            /**设置了默认列属性(即设置了整列的属性), 在以下的列属性代码中必须考虑表格中所有列*/
            maxCol = 16383;
            int c = 0;
            while (c <= maxCol) {
                if (sheet.getColumnAttrIndex(c) < 0){
                    sheet.setColumnAttr(c, defAttr, 2);
                }
                c++;
            }
        }
        defaultWidth = sheet.getDefaultColumnWidth();//默认列宽
        for (int col = 0; col < maxCol;) {
            cellStyle = sheet.getColumn(col);
            attrIndex = getColAttrIndex(col);
            // nextIndex is the number of columns from here that share this column's attributes.
            // col advances by it, so it must be at least 1 or the loop never ends.
            nextIndex = getSameColAttrCount(cellStyle, attrIndex, col, maxCol);

            width = sheet.getColumnWidth(col);
            if (width >= 0) {
                // Each attribute below passes tmp on, so width, style, outline level and hidden
                // describe the same run of columns.
                wrapEle = createChildElement(ele, wrapEle, "cols");
                tmp = createColElement(wrapEle, null, col, nextIndex);
                // Width is stored in charWith units and written as characters, e.g. 72 with
                // charWith 8 gives 9.0. charWith must be set before this runs.
                tmp.addAttribute("width", String.valueOf((double)width/charWith));
                // customWidth is flagged only when the width differs from the sheet default.
                if (width != defaultWidth) {
                    tmp.addAttribute("customWidth", "1");
                }
            } else {
                tmp = null;
            }
            if (attrIndex >= 0) {
                wrapEle = createChildElement(ele, wrapEle, "cols");
                tmp = createColElement(wrapEle, tmp, col, nextIndex);
                tmp.addAttribute("style", String.valueOf(this.cellAttrIndexHash.get(attrIndex)));
            }
            if (cellStyle != null) {
                // The outline level comes from colGroups only when the column has a CellStyle and
                // colGroups reaches this index. Otherwise it counts as 0 and is not written.
                ids = colGroups == null || colGroups.length <= col ? 0 : colGroups[col];
                if (ids > 0) {
                    wrapEle = createChildElement(ele, wrapEle, "cols");
                    tmp = createColElement(wrapEle, tmp, col, nextIndex);
                    tmp.addAttribute("outlineLevel", String.valueOf(ids));
                }
            }
            if (sheet.isColumnHidden(col)) {
                wrapEle = createChildElement(ele, wrapEle, "cols");
                tmp = createColElement(wrapEle, tmp, col, nextIndex);
                tmp.addAttribute("hidden", "1");
            }

            col += nextIndex;
        }
    }

    /**
     * 写入条件格式
     * @param wsEle
     */
    private void writeConditionalFormatting(Element wsEle){
        try {
            int[] ranges = (int[]) (this.auxSheet.getValue(210, 7));
            if (ranges != null && ranges.length > 0) {
                Vector<MergeRange> merges = this.sheet.getConditionalFormats();
                if (merges != null) {
                    int mcount = merges.size();
                    int prCount = ranges.length;
                    // Only as many rules are written as both lists can pair.
                    int rcount = Math.min(mcount, prCount);
                    for (int i = 0; i < rcount; i++) {
                        String name = sheet.getName();
                        this.processCF(wsEle, ranges[i], name, (MergeRange) merges.elementAt(i));
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 写入填充参数：dxf节点
     * @param fillEle
     * @param style
     * @param attr
     * @param defFill
     */
    private void writeDXFFillFormat(Element fillEle, TextStyle style, int attr, boolean defFill) {
        Element pFillEle = fillEle.addElement("fill");
        String color = null;
        if(style.hasTabStop()){
            if(defFill) {
                Element bgEle = pFillEle.addElement("patternFill");
                if(attr == 0xb) {
                    //无填充
                    bgEle.addAttribute("patternType", "none");
                    bgEle.addElement("fgColor").addAttribute("indexed", "64");
                } else if(attr == 0xc) {
                    //实心填充
                    bgEle.addAttribute("patternType", "solid");
                    bgEle.addElement("fgColor").addAttribute("auto", "1");
                } else {
                    // With defFill, only 0xb and 0xc produce a patternFill.
                    return;
                }
                bgEle.addElement("bgColor").addAttribute("indexed", "65");
            } else if (!this.xlsShape.writeFillEffect(this.sharedAttrLib, 268435479, style.tabs, pFillEle)) {
                //渐变填充或图片填充
                Element bgEle = pFillEle.addElement("patternFill");
                bgEle.addAttribute("patternType", "solid");
                // "FF" is put in front as the alpha byte of the ARGB colour.
                color = "FF" + ColorUtil.toHexColor((style.color).getRGB());
                bgEle.addElement("fgColor").addAttribute("rgb", color);
                bgEle.addElement("bgColor").addAttribute("indexed", "64");
            }
        } else {
            Element bgEle = pFillEle.addElement("patternFill");
            if(attr == 0xb) {
                //无填充
                bgEle.addAttribute("patternType", "none");
                bgEle.addElement("fgColor").addAttribute("indexed", "64");
            } else if(defFill || style.color == null) {
                bgEle.addAttribute("patternType", "solid");
                bgEle.addElement("fgColor").addAttribute("auto", "1");
            } else {
                //实心填充
                bgEle.addAttribute("patternType", "solid");
                color = "FF" + ColorUtil.toHexColor((style.color).getRGB());
                bgEle.addElement("fgColor").addAttribute("rgb", color);
                bgEle.addElement("bgColor").addAttribute("indexed", "64");
                // Returns early so a set colour keeps background indexed 64 and does not also get
                // 65.
                return;
            }
            bgEle.addElement("bgColor").addAttribute("indexed", "65");
        }
    }

    /**
     * 写入单元格样式，包括边框、填充、字体、数字格式
     * @param dxfsEle 	dxfs节点
     */
    private void writeDXFFormat(Element dxfsEle, TextStyle style) {
        if(style.hasFrame) {
            // The number format is written only when hasFrame is set. The fill needs a tab stop
            // and the border needs any flag.
            writeNumFormat(dxfsEle, style, false, null, true);
        }
        writeFontFormat(dxfsEle, style, false);
        if (style.hasTabStop()) {
            Element fillEle = dxfsEle.addElement("fill");
            writeFillFormat(fillEle, style, false);
        }
        if(style.hasAnyFlag()) {
            Element borderEle = dxfsEle.addElement("border");
            writeBorderFormat(borderEle, style, false);
        }
    }

    /**
     * 写入 dataConsolidate 节点
     * @param wsEle:
     * @param relations
     */
    private void writeDataConsolidate(Element wsEle, RelationResolver relations) {
        Object obj = this.auxSheet
                .getValue(221, 1);
        int count;
        if (obj == null){
            return;
        } else {
            // The value must be an Integer. A zero or negative count writes no dataConsolidate
            // element.
            count = (Integer) obj;
            if (count <= 0){
                return;
            }
            Element dataConEle = wsEle.addElement("dataConsolidate");
            String funName;
            obj = auxSheet.getValue(221, 2);
            int funArg = 0;
            if (obj != null) {
                funArg = (Integer) obj;
            }
            // funArg stays 0 when no function is stored. A null name leaves the function attribute
            // out.
            funName = judgeFunName(funArg);
            if (funName != null) {
                dataConEle.addAttribute("function", funName);
            }
            obj = auxSheet.getValue(221, 4);
            if (obj != null && (Boolean) obj) {
                dataConEle.addAttribute("leftLabels", "1");
            }
            obj = auxSheet.getValue(221, 3);
            if (obj != null && (Boolean) obj) {
                dataConEle.addAttribute("topLabels", "1");
            }
            obj = auxSheet.getValue(221, 5);
            if (obj != null && (Boolean) obj) {
                dataConEle.addAttribute("link", "1");
            }
            Element dataRefsEle = dataConEle.addElement("dataRefs");
            dataRefsEle.addAttribute("count", String.valueOf(count));
            int[] dataRefs = (int[])(auxSheet.getValue(210, 13));
            int dataRef;
            int len = dataRefs.length;
            for (int index = 0; index < len; index++) {
                dataRef = dataRefs[index];
                Element dataRefEle = dataRefsEle.addElement("dataRef");
                Object[] objs = auxSheet.getEntry(dataRef);
                // A reference is external when objs[2] is false. objs[4] true selects a named
                // reference instead of a cell area.
                boolean external = !((Boolean)(objs[2])).booleanValue();
                if (!(Boolean)(objs[4])) {
                    dataRefEle.addAttribute(
                            "ref",
                            ColorUtil.toAreaRef(((int[])(objs[0]))[0], ((int[])(objs[0]))[2],
                                    ((int[])(objs[0]))[1], ((int[])(objs[0]))[3])
                    );
                    if(objs[8] instanceof String)
                        dataRefEle.addAttribute("sheet", (String)objs[8]);
                } else {
                    dataRefEle.addAttribute("name", (String) (objs[5]));
                }
                if (external) {
                    String path = null;
                    // When objs[7] equals the workbook's own path, only objs[6] is the
                    // relationship target. Otherwise objs[7] is put in front of it.
                    if (this.workBook.getNamePath().equals(objs[7])) {
                        path = (String) (objs[6]);
                    } else {
                        path = objs[7] + (String) (objs[6]);
                    }
                    dataRefEle.addAttribute(new QName("id", relNameSpace), relations
                            .addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath",
                                    path, "External"));
                }
            }
        }

    }

    /**
     * 写入数据验证DataValidation节点
     * @param ele wsEle
     */
    private void writeDataValidates(Element ele) {
        Vector<Hashtable<String, String>> validateVector = processDataValidationList();
        int count = (validateVector == null ? 0 : validateVector.size());
        if(count == 0) 	return;
        Element wrapEle = ele.addElement("dataValidations");
        wrapEle.addAttribute("count", String.valueOf(count));
        String[] keys = {"formula2", "formula1"};
        for(int index = 0; index < count; index++) {
            Element dvEle = wrapEle.addElement("dataValidation");
            Hashtable<String, String> attrs = validateVector.get(index);
            Enumeration<String> keys1 = attrs.keys();
            String value;
            // Iterating backwards writes formula1 before formula2, as the child order of
            // dataValidation requires. Both are removed from the map so they are not also written
            // as attributes.
            for(int i = keys.length - 1; i >= 0; i--){
                value = attrs.get(keys[i]);
                if(value != null)
                    dvEle.addElement(keys[i]).setText(value);
                attrs.remove(keys[i]);
            }
            while (keys1.hasMoreElements()) {
                value = keys1.nextElement();
                dvEle.addAttribute(value, attrs.get(value));
            }
        }
    }

    /**
     * 写入默认的单元格样式参数：xfs节点
     * @param wrapEle 	cellStyleXfs节点
     */
    private void writeDefaultCellStyleXF(Element wrapEle) {
        Element xf = wrapEle.addElement("xf");
        xf.addAttribute("numFmtId", "0");	//常规，缺省
        xf.addAttribute("fontId", "0");
        xf.addAttribute("fillId", "0");
        xf.addAttribute("borderId", "0");
        xf.addElement("alignment").addAttribute("vertical", "center");	//垂直居中
    }

    /**
     * 写入自定义的名字：definedNames 节点
     * @param wbEle
     */
    private void writeDefinedNames(Element wbEle) {
        Vector<DocumentStore> singlePredates = workBook.getNamedVector();
        int count = (singlePredates == null ? 0 : singlePredates.size());
        DocumentStore predate;
        String attr, value;
        ValueWrapper relate;
        Element nameEle = null, ele;

        if(count > 0) {
            nameEle = wbEle.addElement("definedNames");
            for(int index = 0; index < count; index++) {
                predate = singlePredates.get(index);
                value = getDefineNameAttr(predate.getPath());
                // A name is skipped when it has no usable name, no header, or an empty formula
                // text.
                if(value == null)	continue;

                relate = predate.getHeader();
                if(relate == null)	continue;
                attr = processOperator(relate);
                if(attr != null && attr.length() > 0) {
                    ele = nameEle.addElement("definedName");
                    if(value.indexOf(":") >= 0) {
                        // Colons are stripped from the name, e.g. "a:b" becomes "ab".
                        value = value.replaceAll(":", "");
                    }
                    ele.addAttribute("name", value);
                    value = predate.getSignature();
                    if(value != null && value.length() > 0) {
                        ele.addAttribute("comment", value);
                    }
                    int sheetId = predate.getCount();
                    // localSheetId is written only for a positive count, converted to the sheet's
                    // index in the workbook.
                    if(sheetId > 0) {
                        ele.addAttribute("localSheetId", String.valueOf(workBook.getSheetIndex(sheetId)));
                    }
                    ele.addText(attr);
                }
            }
        }
        if(filterNames != null) {
            count = filterNames.size();
            String[] strs;
            for(int index = 0; index < count; index++) {
                strs = filterNames.elementAt(index);
                if(strs != null) {
                    // definedNames is created here if no ordinary name made one. Each entry holds
                    // the name, the local sheet id and the formula text, in that order, and is
                    // written hidden.
                    if(nameEle == null)		nameEle = wbEle.addElement("definedNames");
                    ele = nameEle.addElement("definedName");
                    ele.addAttribute("name", getDefineNameAttr(strs[0]));
                    ele.addAttribute("localSheetId", strs[1]);
                    ele.addAttribute("hidden", "1");
                    ele.addText(strs[2]);
                }
            }
        }
    }

    /**
     * 写入文字度数
     * @param align
     * @param ele
     * @param style
     */
    private Element writeDegree(Element align, Element ele, TextStyle style){
        int degree;
        if (style.snap) {
            degree = 255;//竖行拼排
        } else {
            // Negative angles map above 90, e.g. -30 becomes 120, since textRotation uses 91 to
            // 180 for text turned downward. 255 is the stacked vertical value.
            degree = style.leading < 0 ?  90 - style.leading : style.leading;
        }
        // Zero rotation writes nothing, so no alignment element is added here.
        if (degree > 0) {
            ele = createChildElement(align, ele, "alignment");
            ele.addAttribute("textRotation", String.valueOf(degree));
        }
        return ele;
    }

    /**
     * 写入表格维度：dimension节点，如：
     * <dimension ref="A1:D4"/>
     * @param wsEle	workSheet节点
     */
    private void writeDimension(Element wsEle) {
        Element demensionEle = wsEle.addElement("dimension");
        // Counts become last indexes. An empty sheet gives the single-cell range (0, 0, 0, 0).
        int maxRow = sheet.getRowCount() > 0 ? sheet.getRowCount() - 1 : 0;
        int maxCol = sheet.getColumnCount() > 0 ? sheet.getColumnCount() - 1 : 0;
        demensionEle.addAttribute("ref",
                ColorUtil.toRangeRef(new CellRange(0, 0, maxRow, maxCol)));
    }

    /**
     * 写入dxfs节点，此处SS导出Excel格式时为了理解起来容易，采用了三个不同的私有方法进行设置
     * @param wbEle 	父节点
     */
    private void writeDxfs(Element wbEle) {
        Element wrapEle = wbEle.addElement("dxfs");
        try {
            // Table styles come first, then for each sheet the conditional format, autofilter and
            // table filter styles. This order fixes each dxf's position.
            processTableStyles(wrapEle);
            Vector<SheetView> sheets = workBook.getSheetVector();
            int count = sheets.size();
            for (int index = 0; index < count; index++) {
                DoorsRecord rec = sheets.get(index).getAuxSheet();
                int[] ranges = (int[]) (rec.getValue(210, 7));
                if (ranges != null && ranges.length > 0) {
                    Vector<MergeRange> merges = sheets.get(index).getConditionalFormats();
                    if (merges != null) {
                        int mcount = ranges.length;
                        for (int i = 0; i < mcount; i++) {
                            if (i < merges.size()) {
                                // ranges[i] is paired with the i-th conditional format, and
                                // entries past the shorter list are dropped, as in
                                // writeConditionalFormatting.
                                processCFStyle(wrapEle, rec, ranges[i], (MergeRange) merges.elementAt(i));
                            }
                        }
                    }
                }

                processAutoFilterStyle(wrapEle, rec);
                processTableFilterStyle(wrapEle, rec);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        // The count comes from cfStyleRefVec, not from the children written. It is added even
        // after a logged exception stops the loop part-way.
        wrapEle.addAttribute("count", String.valueOf(cfStyleRefVec != null ? cfStyleRefVec.size() : 0));
    }
}
