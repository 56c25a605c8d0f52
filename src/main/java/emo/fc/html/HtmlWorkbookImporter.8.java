package emo.fc.html;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Document2;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.FormatTypeResolver;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import emo.fc.biff.CellAttrWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.ole.convert.UnitConverter;
import emo.ss.model.data.DefinedName;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

/**
 * 导入 HTML 时使用的处理器。
 * <p>
 * 它实现了 {@link IProcessor} 接口，把 HTML 元素映射为电子表格数据结构。
 */
public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {

    
    private Document2 styleContext;
    private Workbook workBook;

    private int rowIndex;

    private int colCount;

    // 默认的行高
    private int defaultRowHeight;

    private boolean exportMode;

    private int conditionCount;

    private int activeSheetIndex;

    private boolean pendingFlag;

    // 格式化单元格的容器
    private Hashtable<Integer, CellAttribute> formattedCells;

    // 当前正在导入的页签
    private DoorsRecord cellSheet;

    private int sheetIndex;

    private CellAttrWriter cellFormatter;

    private DoorsRecord doorsSheet;

    // 颜色调色板
    private com.android.a.a.g[] colorPalette;

    private IntArrayList blockModel;

    // 数字格式字符串的容器
    private String[] colorNames;

    private TableCursor libSet;

    // 用于保存文本片段
    private Vector<String> textParts;
    // 用于保存文本属性
    private Vector<AttributeSet2> textStyles;

    private void applyNumberFormat(TextStyle style, Object formatObj) {
        if(formatObj == null || (formatObj != null && (formatObj.toString()).length() == 0)) return;
        try {
            String formatString = formatObj.toString();
            formatString = normalizeFormat(formatString);
            if("Standard".equalsIgnoreCase(formatString)) {
                formatString = "#,##0.00";
            } else if("Short Date".equalsIgnoreCase(formatString)) {
                // Short Date keeps its '-' literal only until this replace, so the date separator
                // follows CellFormatUtil; with '/' as separator the result is "yyyy/m/d".
                formatString = "yyyy-m-d";
                formatString = formatString.replace('-', CellFormatUtil.getDateSeparator());
            } else if("Long Date".equalsIgnoreCase(formatString)) {
                formatString = "yyyy\"年\"m\"月\"d\"日\"";
            } else if("General Date".equalsIgnoreCase(formatString)) {
                formatString = "yyyy-m-d h:mm";
                formatString = formatString.replace('-', CellFormatUtil.getDateSeparator());
            } else if("Short Time".equalsIgnoreCase(formatString)) {
                formatString = "h:mm";
            }  else if("Long Time".equalsIgnoreCase(formatString)) {
                formatString = "h:mm:ss AM/PM";
            } else if("Percent".equalsIgnoreCase(formatString)) {
                formatString = "0.00%";
            } else if("Scientific".equalsIgnoreCase(formatString)) {
                formatString = "0.00E+00";
            } else if("Fixed".equalsIgnoreCase(formatString)) {
                formatString = "0.00";
            } else if("Medium Time".equalsIgnoreCase(formatString)) {
                formatString = "h:mm AM/PM";
            } else if("Medium Date".equalsIgnoreCase(formatString)) {
                formatString = "d-mmm-yy";
                formatString = formatString.replace('-', CellFormatUtil.getDateSeparator());
            } else if("dddd".equalsIgnoreCase(formatString)) {
                formatString = "aaaa";
            } else if("ddd".equalsIgnoreCase(formatString)) {
                formatString = "aaa";
            } else if("dddd;@".equalsIgnoreCase(formatString)) {
                formatString = "aaaa;@";
            } else if("ddd;@".equalsIgnoreCase(formatString)) {
                formatString = "aaa;@";
            } else if(formatString.startsWith("[ENG]")) {
                // Drops the five-character "[ENG]" prefix, so "[ENG]dddd, mmmm dd, yyyy" becomes
                // "dddd, mmmm dd, yyyy" before the Chinese long-date mapping below.
                formatString = formatString.substring(5, formatString.length());
                if("dddd, mmmm dd, yyyy".equals(formatString)) {
                    formatString = "yyyy\"年\"m\"月\"d\"日\";@";
                }
            } else if("_@;* #,##0.00_A;;_@;* @;#,##0.00A;;_@;* \"-\"??_A;;_@;@_A".equalsIgnoreCase(formatString)
                    || "General".equalsIgnoreCase(formatString)) {
                formatString = "General";
            } else if(formatString.indexOf("AM/PM") != -1) {
                // AM/PM is localised only when the format has no colon, so time formats such as
                // "h:mm AM/PM" keep their English marker.
                if(formatString.indexOf(":") == -1) {
                    formatString = formatString.replaceAll("AM/PM", "上午/下午");
                }
            }
            int type = FormatTypeResolver.detectFormatType(formatString);
            // Types 1 and 2 without a ';' section separator are stored as type 11, which is the
            // only type that reaches the colorNames list below.
            if((type == 1 || type == 2)
                    && formatString.indexOf(";") == -1) {
                type = 11;
            }
            // A negative type leaves the style without a number format, so an unrecognised string
            // is silently ignored.
            if(type >= 0) {
                style.hasFrame = true;
                style.frameType = type;
                style.frameText = formatString;
                if (type == 11) {
                    // colorNames grows by exactly one slot per distinct type-11 format string; a
                    // string already present is never added twice, and order of first use is kept.
                    if(colorNames == null) {
                        colorNames = new String[1];
                        colorNames[0] = formatString;
                    } else {
                        if(!containsString(colorNames, formatString)) {
                            String[] oldColors = colorNames;
                            int oldLen = oldColors.length;
                            String[] tempColors = new String[oldLen + 1];
                            System.arraycopy(oldColors, 0, tempColors, 0, oldLen);
                            tempColors[oldLen] = formatString;
                            colorNames = tempColors;
                        }
                    }
                }
            }
        } catch(Exception ex) {}
    }

    private void readColorPalette(Document doc) {
        // The palette always starts as a copy of 56 entries of FileUtil2.codeTable, beginning at
        // offset 8, so each slot has a default even if the document defines no colors.
        colorPalette = new com.android.a.a.g[56];
        System.arraycopy(FileUtil2.codeTable, 8, colorPalette, 0, 56);
        Node node = StyleParser.getChildByName(doc.getHead(), "xml");
        if(node == null) return;

        node = StyleParser.getChildByName(node, "OfficeDocumentSettings");
        if(node == null) return;

        node = StyleParser.getChildByName(node, "Colors");
        if(node == null) return;

        // 1 = 元素节点
        if(node.getNodeType() != 1) return;
        Element elem = (Element)node;
        Node n;
        Element e;
        com.android.a.a.g c;
        int i = 0;
        int size = elem.nodeCount();
        int index;
        for(; i < size; i++) {
            n = elem.node(i);
            if("Color".equalsIgnoreCase(n.getName()) &&
                    n.getNodeType() == 1) {
                e = (Element)n;
                // The children are scanned from last to first, so if Index or RGB appears twice,
                // the first occurrence in the document wins.
                int j = e.nodeCount() - 1;
                index = -1;
                c = null;
                for(; j >= 0; j--) {
                    n = e.node(j);
                    String s = n.getName();
                    if("Index".equalsIgnoreCase(s)) {
                        // A non-numeric Index throws NumberFormatException, which this method does
                        // not catch, so the whole palette read stops at that point.
                        index = Integer.parseInt(n.getText());
                    } else if("RGB".equalsIgnoreCase(s)) {
                        c = StyleParser.parseColor(n.getText());
                    }
                }
                // Only indices 0..55 with a color that parsed are stored; anything else keeps the
                // default entry.
                if(index >= 0 && index < 56) {
                    if(c != null) {
                        colorPalette[index] = c;
                    }
                }
            }
        }
    }

    private void readRichText(Element elem, TextStyle baseStyle) {
        try {
            String tmpStyle = elem.attributeValue("class", true);
            // An element with no class takes its parent's class, so text inside a bare tag still
            // uses the cell's style.
            TextStyle style = getStyle(tmpStyle == null ? elem.getParent().attributeValue("class", true) : tmpStyle);
            String text = null;
            List data = elem.content(false);
            Node node;
            String nodeName;
            if(data != null){
                int len = data.size();
                if(len > 0){
                    for(int i = 0; i < len; i++){
                        text = null;
                        node = (Node)data.get(i);
                        nodeName = node.getName();
                        if("B".equals(nodeName)){
                            style.setBold(true);
                            style.isBold = true;
                            List data2 = ((Element)node).content(false);
                            if(data2 != null && data2.size() > 0){
                                processTextSpans(data2, style);
                            } else {
                                text = node.getText();
                            }
                        } else if("SPAN".equals(nodeName)) {
                            String cn = ((Element)node).attributeValue("class", false);
                            // A SPAN gets a cloned style, so its attributes do not leak into the
                            // shared style of the surrounding text.
                            appendNodes(((Element)node).content(false), (TextStyle)getStyle(cn).clone());
                        } else if (node.getNodeType() == 3) {
                            // 3 = 文本节点
                            text = node.getText();
                        } else {
                            continue;
                        }
                        // Each non-empty run adds one entry to textParts and one to textStyles,
                        // which keeps the two vectors the same length and index-aligned.
                        if (text != null && text.length() > 0) {
                            textParts.addElement(replaceNbsp(text));
                            textStyles.addElement(toCharAttributes(style, styleContext));
                        }
                    }
                    // When child content exists, the element's own getText is skipped, so text is
                    // not added twice.
                    return;
                }
            }
            text = elem.getText();
            if(text != null && text.length() > 0){
                textParts.addElement(text);
                textStyles.addElement(toCharAttributes(style, styleContext));
            }
        } catch(Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void readDefinedName(Node node) {
        if(exportMode) return;
        if(node.getNodeType() != 1) return;
        List list = ((Element)node).content(false);
        if(list == null) return;
        try {
            int size = list.size();
            String s = null;
            ValueWrapper wrapper = null;
            int sheetIndex = -1;
            // The children are scanned in reverse, so of repeated Name or Formula entries the
            // first in document order is kept.
            while(--size >= 0) {
                node = (Node)list.get(size);
                String name = node.getName();
                if("Name".equalsIgnoreCase(name)) {
                    s = node.getText();
                    // The name "_FilterDatabase" is stored under the name "DataBase".
                    if("_FilterDatabase".equalsIgnoreCase(s)) {
                        s = "DataBase";
                    }
                } else if("Formula".equalsIgnoreCase(name)) {
                    String formula = node.getText();
                    Object o = workBook.getSheet().parseFormula(formula, 0, 0);
                    if(o instanceof ValueWrapper) {
                        wrapper = (ValueWrapper)o;
                    } else {
                        // A formula that does not parse to a ValueWrapper drops the whole name and
                        // nothing is stored.
                        return;
                    }
                } else if("SheetIndex".equalsIgnoreCase(name)) {
                    sheetIndex = NumberParser2.parseInt(node.getText());
                }
            }
            if(s != null && wrapper != null) {
                DefinedName n = (DefinedName)ReflectionHelper.createInstance("emo.ss.model.data.Name");
                n.setName(s);
                n.compile(wrapper);
                // SheetIndex 0 or missing leaves the count unset, so only values above 0 are
                // applied.
                if(sheetIndex > 0) {
                    n.setCount(sheetIndex);
                }
                // Each defined name is appended in the next free column of row 21 of doorsSheet.
                int k = doorsSheet.getNextColumn(21);
                doorsSheet.setCellObject(21, k, n);
            }
        } catch(Exception ex) {}
    }

    private void readWorksheetOptions(Node node, SheetView sheetView) {
        if(node.getNodeType() != 1) return;
        if(exportMode) return;
        List data = ((Element)node).content(false);
        if(data == null) return;
        cellSheet = sheetView.getCellSheet();
        // Row 210, column 1 caches the sheet's index array; when it is absent, applyDefaultFont
        // creates it and its first element is used.
        Object obj = cellSheet.getCellObject(210, 1);
        if(obj == null) {
            sheetIndex = applyDefaultFont(cellSheet)[0];
        } else {
            sheetIndex = ((int[])obj)[0];
        }
        cellSheet.setCellObject(sheetIndex, 3, Boolean.TRUE);
        int size = data.size();
        float splitTop = 0;
        float splitLeft = 0;
        boolean frozenpanes = false;
        boolean summaryRows = true;
        boolean summaryCols = true;
        boolean allowProtected = false;
        int leftColumn = 0;
        int topRow = 0;
        int lrpc = 0;	//LeftColumnRightPane
        int trbp = 0;	//TopRowBottomPane
        boolean listen = false;
        boolean[] listenFlag = null;
        Node n;
        String nn;
        int sp;
        float v;
        for(int i = 0; i < size; i++) {
            n = (Node)data.get(i);
            nn = n.getName();
            if("DefaultRowHeight".equalsIgnoreCase(nn)) {
                // DefaultRowHeight is divided by 15 and rounded, so 300 gives 20. The integer
                // division happens before the +0.5 is added, so 307 also gives 20.
                defaultRowHeight = (int)((NumberParser2.parseInt(n.getText()))/15 + 0.5);
                cellSheet.setCellObject(201, 6, Double.valueOf(UnitConverter.fromInt(defaultRowHeight)));
            } else if("TopRowVisible".equalsIgnoreCase(nn)) {
                topRow = NumberParser2.parseInt(n.getText());
            } else if("LeftColumnVisible".equalsIgnoreCase(nn)) {
                leftColumn = NumberParser2.parseInt(n.getText());
            } else if("LeftColumnRightPane".equalsIgnoreCase(nn)) {
                lrpc = NumberParser2.parseInt(n.getText());
            } else if("TopRowBottomPane".equalsIgnoreCase(nn)) {
                trbp = NumberParser2.parseInt(n.getText());
            } else if("Panes".equalsIgnoreCase(nn)) {
                // Panes is read with the values seen so far, so TopRowVisible, LeftColumnVisible
                // and FrozenNoSplit must come before it in the document to take effect.
                readPanes(n, topRow, leftColumn, trbp, lrpc, frozenpanes);//处理窗格，包括冻结情况
            } else if("ZOOM".equalsIgnoreCase(nn)) {
                v = NumberParser2.parseFloat(n.getText());
                // Zoom is kept only for 10..400 percent and stored as a fraction: 150 becomes
                // 1.5f.
                if(v > 9 && v < 401) {
                    cellSheet.setCellObject(sheetIndex, 11, v / 100f);
                }
            } else if("PageBreakZoom".equalsIgnoreCase(nn)) {
                v = NumberParser2.parseFloat(n.getText());
                if(v > 9 && v < 401) {
                    cellSheet.setCellObject(sheetIndex, 10, v / 100f);
                }
            } else if("DisplayFormulas".equalsIgnoreCase(nn)) {
                cellSheet.setCellObject(sheetIndex, 6, Boolean.TRUE);
            } else if("DoNotDisplayZeros".equalsIgnoreCase(nn)) {
                cellSheet.setCellObject(sheetIndex, 9, Boolean.FALSE);
            } else if("Selected".equalsIgnoreCase(nn)) {
                blockModel.append(activeSheetIndex);
            } else if("FrozenNoSplit".equalsIgnoreCase(nn) || "FREEZEPANES".equals(nn)) {
                frozenpanes = true;
            } else if("SplitHorizontal".equalsIgnoreCase(nn)) {
                v = NumberParser2.parseInt(n.getText());
                // A frozen split is counted in rows from topRow; an unfrozen split is in twips,
                // divided by 20 and rounded, so 600 gives 30. FrozenNoSplit must come before this
                // element, because the flag is read when the split is parsed.
                splitTop = frozenpanes ? topRow + v:(int)(v/20f + 0.5);

                cellSheet.setCellObject(sheetIndex,1,Float.valueOf(splitTop));
            } else if("SplitVertical".equalsIgnoreCase(nn)) {
                v = NumberParser2.parseInt(n.getText());
                splitLeft = frozenpanes ? leftColumn + v:(int)(v/20f + 0.5);
                cellSheet.setCellObject(sheetIndex,0,Float.valueOf(splitLeft));
            } else if("DoNotDisplayGridlines".equalsIgnoreCase(nn)) {
                cellSheet.setCellObject(sheetIndex, 3, Boolean.FALSE);
            } else if("DoNotDisplayHeadings".equalsIgnoreCase(nn)) {
                cellSheet.setCellObject(sheetIndex, 5, Boolean.FALSE);
            } else if("GridlineColorIndex".equalsIgnoreCase(nn)) {
                // Palette indices in the file start at 8, so an index of 8 maps to slot 0; values
                // outside 8..63 are ignored.
                sp = (int)NumberParser2.parseFloat(n.getText()) - 8;
                if(sp >= 0 && sp < 56) {
                    cellSheet.setCellObject(sheetIndex,4, colorPalette[sp].d());
                }
            } else if("Visible".equalsIgnoreCase(nn)) {
                String text = n.getText();
                if("SheetVeryHidden".equalsIgnoreCase(text)) {
                    cellSheet.setCellObject(201, 4, 12);
                } else if("SheetHidden".equalsIgnoreCase(text)) {
                    cellSheet.setCellObject(201, 4, 4);
                }
            } else if("TabColorIndex".equalsIgnoreCase(nn)) {
                // A missing TabColorIndex defaults to 8, which is slot 0. There is no range check,
                // so a value below 8 or above 63 throws out of this method.
                sp = NumberParser2.parseIntOrDefault(n.getText(), 8);
                cellSheet.setCellObject(201, 27, Integer.valueOf(colorPalette[sp - 8].d()));
            } else if("Print".equalsIgnoreCase(nn)) {
                applyPageSetup(n);
            } else if("ACTIVEPANE".equalsIgnoreCase(nn)) {
                sp = (int)NumberParser2.parseFloat(n.getText());
                // ACTIVEPANE values 0 and 3 are swapped on import; other values pass through
                // unchanged.
                if(sp == 0) {
                    sp = 3;
                } else if(sp == 3) {
                    sp = 0;
                }
                cellSheet.setCellObject(sheetIndex, 2, sp);
            } else if("ShowPageBreakZoom".equalsIgnoreCase(nn)) {
                cellSheet.setCellObject(sheetIndex, 8, Boolean.TRUE);
            } else if("FITTOPAGE".equalsIgnoreCase(nn)) {
                sheetView.getPrintSetup().setFitToPage(true);
            } else if("ZEROHEIGHT".equalsIgnoreCase(nn)) {
                Integer intO = (Integer)cellSheet.getCellObject(201, 4);
                int vv = (intO != null) ? intO.intValue() : 0;
                // ZEROHEIGHT sets bit 0 of the sheet flags in row 201, column 4, and keeps the
                // hidden bits set by Visible.
                vv |= 1;
                cellSheet.setCellObject(201, 4, vv);
                // The CellAttrWriter is created on first use and reused for later sheets.
                CellAttrWriter tmp = (this.cellFormatter != null) ? this.cellFormatter : (this.cellFormatter = new CellAttrWriter(this.libSet));
                tmp.setSheet(sheetView);
                tmp.setForceRefresh(true);
            } else if("NoSummaryRowsBelowDetail".equalsIgnoreCase(nn)) {
                summaryRows = false;
            } else if("NoSummaryColumnsRightDetail".equalsIgnoreCase(nn)) {
                summaryCols = false;
            } else if("ProtectContents".equalsIgnoreCase(nn)) {
                if(listenFlag == null) {
                    // Protection flags are created only when ProtectContents is seen. Slots 0, 1
                    // and 15 start true, so options that come earlier in the document are ignored.
                    listenFlag = new boolean[16];
                    listenFlag[15] = true;
                    listenFlag[0] = true;
                    listenFlag[1] = true;
                }
                allowProtected = "true".equalsIgnoreCase(n.getText());
                listen = true;
            } else if("ProtectObjects".equalsIgnoreCase(nn)
                    || "ProtectScenarios".equalsIgnoreCase(nn)) {
                allowProtected = "true".equalsIgnoreCase(n.getText());
            } else if("EnableSelection".equalsIgnoreCase(nn)) {
                if("NoSelection".equalsIgnoreCase(n.getText())) {
                    if(listenFlag != null) {
                        // NoSelection clears slots 0..14 and leaves slot 15 set.
                        for(int z = 0; z < 15; z++) {
                            listenFlag[z] = false;
                        }
                    }
                } else if("UnlockedCells".equalsIgnoreCase(n.getText())) {
                    if(listenFlag != null) {
                        listenFlag[0] = false;
                    }
                }
            } else if(listenFlag != null) {
                listenFlag = setProtectionFlag(nn, listenFlag);	//修改标志位，决定保护内容
            }
        }
        // Split mode codes: both panes give 3, or 12 when frozen; rows only give 1, or 4; columns
        // only give 2, or 8.
        if(splitTop > 0 && splitLeft > 0) {
            cellSheet.setCellObject(sheetIndex, 7, !frozenpanes?3:12);
        } else if(splitTop > 0) {
            cellSheet.setCellObject(sheetIndex, 7, !frozenpanes?1:4);
        } else if(splitLeft > 0) {
            cellSheet.setCellObject(sheetIndex, 7, !frozenpanes?2:8);
        }
        if(!summaryRows || !summaryCols) {
            // 第 0 位：汇总行位置，第 1 位：汇总列位置
            int bits = summaryRows ? 1 : -2;
            byte b = (byte) (summaryCols ? bits | 2 : bits & 0xfd);
            cellSheet.setCellBytes(217, 1, new byte[] { b, 0, 0 });
        }
        if(listen && listenFlag != null) {
            if(!allowProtected) {
                // When only the default selection flags 0 and 1 are set and none of 2..14 is set,
                // no protect flags are written.
                boolean flag = listenFlag[0] && listenFlag[1];
                if(flag) {
                    for(int t = 2; t < 15; t++) {
                        if(listenFlag[t]) {
                            flag = false;
                            break;
                        }
                    }
                }
                if(!flag) {
                    sheetView.setProtectFlags(listenFlag);
                }
            } else {
                sheetView.setProtection(-1, listenFlag);
            }
        }
    }

    private int getStyleIndex(TextStyle style) {
        if(style == null) return -1;
        return libSet.indexOf(style);
    }

    private com.android.a.a.g parseTextColor(String color) {
        // "windowtext" gives null, meaning the default text color.
        return !"windowtext".equals(color) ? StyleParser.parseColor(color) : null;
    }

    private CellAttribute getFormattedCell(int index) {
        if(index < 0) return null;
        if(formattedCells == null) {
            formattedCells = new Hashtable<Integer, CellAttribute>();
        }
        CellAttribute fc = formattedCells.get(index);
        if(fc != null) return fc;
        // One FormattedCell is created per style index and then reused from the table; a negative
        // index gives null.
        fc = (CellAttribute)ReflectionHelper.createInstanceWithArgs("emo.ss1.FormattedCell", new Object[]{index, false});
        formattedCells.put(index, fc);
        return fc;
    }
}
