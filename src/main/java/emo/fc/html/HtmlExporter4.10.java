package emo.fc.html;

import com.java.IntHashtable;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Document2;
import emo.book.text.model.Paragraph;
import emo.commonkit.ChartAttributes;
import emo.commonkit.font.FontNameUtil;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.STDocument;
import emo.simpletext.model.TextRangeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;

public class HtmlExporter4 {
    private IntHashtable attrIndexTable; // 合并区域中已占用的单元格标记
    private boolean showGridlines;
    private boolean displayFormulas;
    private int[] columnWidths; // 列宽数组
    private int[] columnWidths2;
    private boolean hasFontSize;
    private AttributeTable sharedAttrLib; // 共享属性库
    private boolean hasMerges;
    private Vector<CellRange> mergeRangeList; // 合并区域列表
    private Vector<TextStyle> fontAttrs;
    private Vector<TextStyle> styleList;
    private int counter;
    private CellRange[] cellRanges;
    private TextStyle defaultStyle;
    private int[] rowIndexes; // 要导出的行索引数组
    private int[] colIndexes; // 要导出的列索引数组
    private HashMap<Integer, com.android.a.a.g> colorByIndex;
    private TextStyle currentStyle;
    protected String fileExtension;
    protected SheetView sheet; // 当前工作表
    private IntHashtable2 attrCache = new IntHashtable2(20);
    private StringBuffer textBuffer = new StringBuffer();
    private StringBuffer buffer = new StringBuffer();
    protected int currentRow;   // 当前处理的行索引
    protected int colIndex; // 当前处理的列索引
    protected int rowSpan;  // 垂直合并（rowspan）
    protected int colSpan;  // 水平合并（colspan）
    private HashMap<com.android.a.a.g, String> colorNames = new HashMap<>();
    private com.android.a.a.g[] colorPalette = new com.android.a.a.g[56]; // 调色板
    private OutputFormat format; // HTML 输出格式
    private String exportName;
    private Workbook workbook; // 当前工作簿
    private TableCursor styleTable;
    private DoorsRecord sheetModel; // 当前 Sheet 模型
    private IntHashtable2 attrTable; // 按属性索引缓存的单元格样式
    private IntHashtable2 borderTable;
    private HtmlExporter3 namespaces;  // HTML 命名空间定义
    private IntArrayList commentIds;
    private IntHashtable2 commentIndex;
    private int commentCount;
    private VmlShapeWriter drawingWriter;
    private HashMap<Integer, IntArrayList[]> borderMap;
    private Document2 document;
    private STAttrStyleManager styleManager;
    private Vector<Integer> hiddenRows;
    private int indentLevel;

    public boolean exportHtml(String exportName, SheetView curSheet,
                              Vector<CellRange> rangeList, HtmlExporter3 exporter) {
        // 参数有效性检查
        if (curSheet == null || exportName == null) return false;

        try {
            FileOutputStream fos = new FileOutputStream(exportName);
            // 确保目标文件存在
            File file = new File(exportName);
            if (!file.exists()) return false;

            // 如果 rangeList 为空，则从工作表获取区域
            Vector<CellRange> ranges = (rangeList != null) ? rangeList : curSheet.getSelectedRanges();
            int[][] indicesPair = collectVisibleIndexes(ranges, curSheet);
            if (indicesPair == null) return false;
            rowIndexes = indicesPair[0];
            colIndexes = indicesPair[1];

            sheet = curSheet;
            namespaces = exporter;
            hasFontSize = false;

            Workbook wb = curSheet.getWorkbook();
            workbook = wb;
            styleTable = wb.getLibSet();
            sharedAttrLib = wb.getSharedAttrLib();
            sheetModel = curSheet.getRecord();

            initStyles();
            hasMerges = false;

            showGridlines = AppSettings.getDisplayZero2() == 0;
            displayFormulas = AppSettings.getDisplayFormulas2() == 0;
            document = new STDocument(curSheet.getRecord(), 7);
            styleManager = document.getAttributeStyleManager();

            Document doc = DocumentHelper.createDocument();
            exporter.addDocType(doc);

            // 基本结构
            Element htmlEl = doc.addElement(new QName("html", exporter.htmlNs));
            exporter.addNamespaces(htmlEl);
            Element headEl = htmlEl.addElement("head");

            Element meta1 = headEl.addElement("meta");
            meta1.addAttribute("http-equiv", "Content-Type");
            meta1.addAttribute("content", "text/html; charset=UTF-8", false);

            Element meta2 = headEl.addElement("meta");
            meta2.addAttribute("Name", "ProgId");
            meta2.addAttribute("content", "Excel.Sheet");

            // 链接资源
            String lastPathSep = File.separator;
            int sepIndex = exportName.lastIndexOf(lastPathSep);
            int dotIndex = exportName.lastIndexOf(".");
            int subIndex = sepIndex + 1;

            if (subIndex < dotIndex && subIndex > 0) {
                String root = "file:///";
                String name = exportName.substring(0, subIndex);
                String prefix = root.concat(name);

                Element link1 = headEl.addElement("link");
                link1.addAttribute("rel", "Edit-Time-Data");
                link1.addAttribute("href", prefix + "clip_editdata.mso");

                Element link2 = headEl.addElement("link");
                link2.addAttribute("rel", "OLE-Object-Data");
                link2.addAttribute("href", prefix + "clip_oledata.mso");
            }

            Element styleEl = headEl.addElement("style");

            String refFileName = FileUtil2.createTempPathInFcDir(".tmp");
            FileOutputStream fosRef = new FileOutputStream(refFileName);

            if (format == null) {
                format = new OutputFormat("  ", true);
                format.setEncoding("UTF-8");
            }

            HTMLWriter writer = new HTMLWriter(fosRef, format);
            Element body = htmlEl.addElement("body");
            body.addComment("StartFragment");
            writeChartObjects(ranges, curSheet, body);
            // 主表格容器
            Element table = body.addElement("table");
            table.addAttribute("STYLE", "BORDER-COLLAPSE: collapse");
            table.addAttribute("border", "0");
            table.addAttribute("cellspacing", "0");
            attrIndexTable = new IntHashtable();
            int rowCount = rowIndexes.length;
            int colCount = colIndexes.length;

            // 导出列宽
            int lastColIdx = colIndexes[colCount - 1];
            columnWidths = new int[lastColIdx + 1];
            for (int j = 0; j <= lastColIdx; j++) {
                columnWidths[j] = curSheet.getColumnWidth(j);
            }

            int totalPt = 0;
            for (int i = 0; i < colCount; i++) {
                Element col = table.addElement("col");
                int colWidthPt = curSheet.getColumnWidth(colIndexes[i]);
                if (colWidthPt <= 0) {
                    col.addAttribute("width", numberToString(0));
                } else {
                    col.addAttribute("width", numberToString(colWidthPt));
                    totalPt += colWidthPt;
                }
            }

            table.addAttribute("width", numberToString(totalPt));

            DoorsRecord record = curSheet.getRecord();
            int[] indices = (int[]) record.getAttribute(210, 7);
            int totalHpCells = 0;
            Vector hpCellVector = null;
            if (indices != null && indices.length > 0) {
                totalHpCells = indices.length;
                int vectorCapacity = totalHpCells * 4 / 3 + 1;
                hpCellVector = new Vector(vectorCapacity);
                for (int i = totalHpCells - 1; i >= 0; i--) {
                    int index = indices[i];
                    Object[] cloned = (Object[]) record.getObject(index).clone();
                    hpCellVector.addElement(cloned);
                }
            }

            Element row = table.addElement("tr");
            boolean hasFloatingObject = false;
            EditModel editModel = curSheet.getEditModel();
            if (editModel != null && editModel instanceof AutoShapeManager) {
                EditableObject[] objects = ((AutoShapeManager) editModel).getFloatingObjects();
                hasFloatingObject = objects != null && objects.length > 0;
            }

            int totalHeight = 0;

            for (int rIdx = 0; !hasFloatingObject && rIdx < rowCount; rIdx++) {
                int rIndex = rowIndexes[rIdx];    // 获取对应的全局行号
                currentRow = rIndex;    // 更新当前行游标
                int rowKey = rIndex * 100000; // 避免 key 冲突

                // 行高
                int rHeight = curSheet.getRowHeight(rowIndexes[rIdx]);
                row.addAttribute("height", numberToString(rHeight));
                totalHeight += rHeight;

                int rightColumn = curSheet.getLastColumn(-1);

                int rightHeight = curSheet.getLastColumn(currentRow);

                if (rightColumn < rightHeight) {
                    rightColumn = rightHeight;
                }

                int lastIndex = rightColumn - colIndexes[0] + 1;


                if (lastIndex > colIndexes.length) {
                    lastIndex = colIndexes.length;
                }


                for (int cIdx = 0; cIdx < lastIndex; cIdx++) {
                    int cIndex = colIndexes[cIdx];    // 获取对应列号
                    colIndex = cIndex;    // 更新当前列游标
                    int key = rowKey + cIndex;

                    if (attrIndexTable.get(key) != 0) continue;

                    rowSpan = 1;
                    colSpan = 1;

                    int attrId = curSheet.getCellAttrIndex(currentRow, colIndex);
                    // 查找合并区域（如有）
                    if (attrId >= 0) {
                        Object attrObj = attrTable.get(attrId);
                        TextStyle targetStyle = null;
                        if (attrObj == null) {
                            targetStyle = styleTable.rowAt(attrId);
                            attrTable.put(attrId, targetStyle.clone());
                        } else {
                            targetStyle = (TextStyle) attrObj;
                        }
                        if (targetStyle != null && targetStyle.indent) {

                            Vector<CellRange> drList = curSheet.getMergedRanges();
                            if (drList != null) {
                                mergeRangeList = (Vector<CellRange>) drList.clone();
                            }

                            int j = mergeRangeList == null ? -1 : mergeRangeList.size() - 1;

                            while (j >= 0) {
                                CellRange range = mergeRangeList.elementAt(j);

                                int startRow = range.getStartRow();
                                int startColumn = range.getStartColumn();
                                if (startRow == currentRow && startColumn == colIndex) {
                                    int endRow = range.getEndRow();
                                    while (endRow >= startRow) {
                                        int row1 = endRow * 100000;
                                        int endColumn = range.getEndColumn();
                                        while (endColumn >= startColumn) {
                                            attrIndexTable.put(row1 + endColumn, 2);
                                            endColumn--;
                                        }
                                        endRow--;
                                    }
                                    rowSpan = range.getEndRow() - currentRow + 1;
                                    colSpan = range.getEndColumn() - colIndex + 1;
                                }

                                j--;
                            }
                        }
                    }

                    Element cell = row.addElement("td");

                    writeCell(cell, -1, null, hpCellVector, -1, false);
                }


                writer.write(row, true);
                row.removeAllChild();

            }

            table.remove(row);
            table.addAttribute("height", numberToString(totalHeight));
            if (hasFloatingObject) {
                body.remove(table);
            }
            body.addComment("EndFragment");

            rowIndexes = null;
            colIndexes = null;

            writer.flush();
            writer.close();

            table.addText("#RefFile@noEncode" + refFileName);

            fosRef.close();
            writeStyles(styleEl);

            HTMLWriter docWriter = new HTMLWriter(fos, format);
            docWriter.write(doc);

            doc.clearContent();

            docWriter.close();
            fos.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    protected boolean writeShapeText(Element cell, EditableObject obj, SheetView sheetView) {
        SolidObjectEditor editor = obj.getEditor();
        Paragraph para;
        if (!(editor instanceof TextObject)) {
            return true;
        } else {
            ComposeElement elem = ((TextObject) editor).getRange();
            Document2 doc = ContentTypeUtil.getInstance().getTextEditor(sheetModel, 12).getDocument();
            int start = elem.getStartParaRow(doc);
            int end = elem.getEndParaRow(doc);
            Vector<Paragraph> ps = new Vector(2);
            TextRangeElement startElem = null;
            int k;
            int x;
            Object[] ret;
            int n;
            String text;
            if (end == start + 1) {
                ret = sheetModel.getParagraph(start);
                x = sheetModel.getElementCount(start) - 1;
                if (x < 1) {
                    return false;
                }

                if (x != 1) {
                    n = ret.length;
                    for (k = 1; k < n; ++k) {
                        if (ret[k] != null) {
                            ps.add((Paragraph) ret[k]);
                        }
                    }
                } else {
                    para = (Paragraph) ret[1];
                    text = para.getText();
                    if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                        return false;
                    }

                    ps.add((Paragraph) ret[1]);
                }

                startElem = (TextRangeElement) ret[0];
            } else if (end > start) {
                for (k = start; k < end; ++k) {
                    ret = sheetModel.getParagraph(k);
                    if (ret != null) {
                        if (startElem == null) {
                            startElem = (TextRangeElement) ret[0];
                        }

                        x = ret.length;
                        for (n = 1; n < x; ++n) {
                            if (ret[n] != null) {
                                ps.add((Paragraph) ret[n]);
                            }
                        }
                    }
                }
            }

            k = 0;
            x = 0;
            if (startElem != null) {
                if (AttributeTextBuilder.hasAttribute(startElem, -329, doc)) {
                    k = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaAlignType(startElem);
                }

                x = ChartAttributes.getTint2(obj.getShapeAttr(), obj.getTextAttr(), obj.getBodyAttr());
                if (k == 4) {
                    k = 7;
                }

                if (x == 4) {
                    x = 7;
                }
            }

            int shape = ChartAttributes.getLayout(obj.getShapeAttr(), obj.getTextAttr(), obj.getBodyAttr());
            if ((shape != 1 && shape != 3) || k == 3) {
                this.setCurrentLevel(k);
            } else {
                this.setCurrentLevel(3);
            }

            this.setPendingIndex(x);
            n = ps.size();

            for (int i = 0; i < n; ++i) {
                para = (Paragraph) ps.elementAt(i);
                AttributeSet2 attr = para.getAttributes();
                AttributeStyleManager mgr = (AttributeStyleManager) doc.getAttributeStyleManager();
                if (!mgr.isFieldHidden(attr)) {
                    text = para.getText();
                    if (text != null && text.length() != 0) {
                        String[] items = ShapeUtil.split(text);
                        if (items != null && items.length != 0) {
                            int len = items.length;
                            int y;
                            Element font;
                            int pos;
                            char[] b;
                            if (len > 5000) {
                                font = cell.addElement("font");
                                cell.setIgnoreFormat(true);
                                TextStyle ss = this.buildFontStyle(mgr, attr, FontNameUtil.isEastAsian(text.charAt(0)));
                                font.addAttribute("class", this.getFontName(ss));
                                Object target = font;
                                if (ss.hasUnderline && ss.underline > 0) {
                                    target = font.addElement("S");
                                }

                                if (ss.hasDecoration) {
                                    if (ss.decoration == 1) {
                                        target = font.addElement("SUP");
                                    } else if (ss.decoration == 2) {
                                        target = font.addElement("SUB");
                                    }
                                }

                                if (text.indexOf(11) != -1) {
                                    text = text.replace('\u000b', '\n');
                                }

                                pos = text.indexOf(13);
                                if (pos != -1) {
                                    text = text.substring(0, pos);
                                }

                                pos = text.indexOf(10);

                                String t;
                                for (y = 0; pos != -1; pos = text.indexOf(10, y)) {
                                    t = text.substring(y, pos);
                                    if (t.length() != 0) {
                                        ((Element) target).addText(t);
                                    }

                                    font = ((Element) target).addElement("BR");
                                    y = pos + 1;
                                }

                                if (y < text.length()) {
                                    ((Element) target).addText(text.substring(y));
                                }
                            } else {
                                for (y = 0; y < len; ++y) {
                                    font = cell.addElement("font");
                                    cell.setIgnoreFormat(true);
                                    String t1 = items[y];
                                    if (t1 != null && t1.length() != 0) {
                                        TextStyle color = this.buildFontStyle(mgr, attr, FontNameUtil.isEastAsian(t1.charAt(0)));
                                        font.addAttribute("class", this.getFontName(color));
                                        Object target = font;
                                        if (color.hasUnderline && color.underline > 0) {
                                            target = font.addElement("S");
                                        }

                                        if (color.hasDecoration) {
                                            if (color.decoration == 1) {
                                                target = font.addElement("SUP");
                                            } else if (color.decoration == 2) {
                                                target = font.addElement("SUB");
                                            }
                                        }

                                        String name = mgr.getReplaceFontName(attr);
                                        if (FontNameUtil.isSymbolFont(name)) {
                                            b = t1.toCharArray();
                                            if (b != null) {
                                                for (pos = 0; pos < b.length; ++pos) {
                                                    b[pos] &= 4095;
                                                }

                                                t1 = new String(b);
                                            }
                                        }

                                        if (t1.indexOf(11) != -1) {
                                            t1 = t1.replace('\u000b', '\n');
                                        }

                                        pos = t1.indexOf(13);
                                        if (pos != -1) {
                                            t1 = t1.substring(0, pos);
                                        }

                                        pos = t1.indexOf(10);

                                        int begin;
                                        String t2;
                                        for (begin = 0; pos != -1; pos = t1.indexOf(10, begin)) {
                                            t2 = t1.substring(begin, pos);
                                            if (t2.length() != 0) {
                                                ((Element) target).addText(t2);
                                            }

                                            font = ((Element) target).addElement("BR");
                                            begin = pos + 1;
                                        }

                                        if (begin < t1.length()) {
                                            ((Element) target).addText(t1.substring(begin));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return true;
        }
    }

    protected int getIndentLevel() {
        return this.indentLevel;
    }

    public void release() {
        this.format = null;
        this.exportName = null;
        this.fileExtension = null;
        this.workbook = null;
        this.styleTable = null;
        this.sheet = null;
        this.sheetModel = null;
        this.namespaces = null;
        if (this.document != null) {
            this.document.dispose();
            this.document = null;
        }

        if (this.styleManager != null) {
            this.styleManager.dispose();
            this.styleManager = null;
        }

        this.attrIndexTable = null;
        this.cellRanges = null;
        this.colorPalette = null;
        this.defaultStyle = null;
        this.buffer = null;
        this.textBuffer = null;
        this.columnWidths = null;
        this.columnWidths2 = null;
        this.sharedAttrLib = null;
        this.rowIndexes = null;
        this.colIndexes = null;
        this.currentStyle = null;
        if (this.attrTable != null) {
            this.attrTable.clear();
            this.attrTable = null;
        }

        if (this.borderTable != null) {
            this.borderTable.clear();
            this.borderTable = null;
        }

        if (this.commentIds != null) {
            this.commentIds.clear();
            this.commentIds = null;
        }

        if (this.commentIndex != null) {
            this.commentIndex.clear();
            this.commentIndex = null;
        }

        if (this.borderMap != null) {
            this.borderMap.clear();
            this.borderMap = null;
        }

        if (this.mergeRangeList != null) {
            this.mergeRangeList.clear();
            this.mergeRangeList = null;
        }

        if (this.attrCache != null) {
            this.attrCache.clear();
            this.attrCache = null;
        }

        if (this.fontAttrs != null) {
            this.fontAttrs.clear();
            this.fontAttrs = null;
        }

        if (this.styleList != null) {
            this.styleList.clear();
            this.styleList = null;
        }

        if (this.colorNames != null) {
            this.colorNames.clear();
            this.colorNames = null;
        }

        if (this.colorByIndex != null) {
            this.colorByIndex.clear();
            this.colorByIndex = null;
        }

        if (this.hiddenRows != null) {
            this.hiddenRows.clear();
            this.hiddenRows = null;
        }

        if (this.drawingWriter != null) {
            this.drawingWriter.reset2();
            this.drawingWriter = null;
        }

    }
}
