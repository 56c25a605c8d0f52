package emo.fc.html;
import emo.book.attr.style.StyleData;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.LibSet;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.font.FontNameUtil;
import emo.fc.html.HtmlExporter;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.SharedAttrLib;
import emo.fc.model.format.ExtraFormatData;
import emo.fc.para.FileUtil2;
import emo.ole.convert.UnitConverter;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter4 {
    private CellRange[] cellStyles;
    private int[] columnWidths;
    private boolean aborted;
    private SharedAttrLib sharedAttrLib;
    private boolean active;
    private Vector<TextStyle> fontAttrs;
    private Vector<TextStyle> styleList;
    private int[] colIndexes;
    private int currentLevel;
    protected String extension;
    private int indentLevel;
    private boolean parentOption;
    private Vector<Integer> selectedSheetIds;
    protected SheetView sheet;
    protected int currentRow;
    protected int colIndex;
    protected int rowSpan;
    protected int colSpan;
    private String fileName;
    private int colCount;
    private Workbook workbook;
    private LibSet libSet;
    private DoorsRecord sheetModel;
    private AttributeTable attrTable;
    private HtmlFileList fileList;
    private HashMap<Integer, emo.style.IntArrayList[]> borderMap;
    private StyleData styleData;
    private StringBuffer buffer = new StringBuffer();
    private AttributeTable attrCache = new AttributeTable(20);
    private int[][] indexTable = null;
    private com.android.a.a.g[] colorPalette = new com.android.a.a.g[56];
    // Lowest palette slot already taken by an added colour; slots below it are still free.
    private byte defaultFlags;

    private void writeColumns(Element element) {
        boolean hiddenByDefault;
        Object o = this.sheetModel.getValue(201, 4);
        // Bit value 2 of record 201 marks columns as hidden by default. A missing value means
        // columns are shown.
        if (o == null || (((Number) o).intValue() & 2) != 2) {
            hiddenByDefault = false;
        } else {
            hiddenByDefault = true;
        }
        int defaultWidth = this.sheet.getDefaultColumnWidth();
        this.columnWidths = new int[this.colCount + 1];
        for (int i = this.colCount; i >= 0; i--) {
            this.columnWidths[i] = this.sheet.getColumnWidth(i);
        }
        // The column count can grow here. When it reaches past the widths read above, every width
        // is reset to the sheet default.
        int computeRowLines = computeRowLines(this.sheet, this.colCount, defaultWidth);
        this.colCount = computeRowLines;
        if (computeRowLines >= this.columnWidths.length) {
            this.columnWidths = new int[this.colCount + 1];
            for (int i = this.colCount; i >= 0; i--) {
                this.columnWidths[i] = defaultWidth;
            }
        }
        element.addAttribute("border", "0");
        element.addAttribute("cellpadding", "1");
        element.addAttribute("cellspacing", "0");
        element.addAttribute("nowrap", "true");
        element.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");
        String tableWidth;
        // With no column info at all, no col elements are written and the table width is just the
        // default width times the column count.
        if (this.sheet.getColumnInfoCount(-1) == 0) {
            tableWidth = numberToString(defaultWidth * this.colCount);
        } else {
            int[] outlineLevels = (int[]) this.sheetModel.getValue(218, 4);
            int levelCount;
            if (outlineLevels != null) {
                levelCount = outlineLevels.length;
            } else {
                levelCount = 0;
            }
            this.colIndex = 1;
            int totalWidth = 0;
            while (true) {
                // The bound is inclusive, so colCount + 1 col elements are written, one for each
                // column index from 0 to colCount.
                if (this.colIndex > this.colCount + 1) {
                    break;
                }
                Element colElement = element.addElement("col");
                CellAttribute columnAttr = this.sheet.getCellAttribute(-1, this.colIndex - 1);
                this.buffer.setLength(0);
                if (columnAttr != null) {
                    int attrIndex = columnAttr.getAttrIndex();
                    if (attrIndex >= 0) {
                        colElement.addAttribute("class", styleClassName((TextStyle) this.attrTable.get(attrIndex), false));
                    }
                }
                int col = this.colIndex;
                // Outline levels are only written for columns covered by record 218, and a level
                // of 0 is left out.
                if (col - 1 < levelCount && outlineLevels[col - 1] > 0) {
                    this.buffer.append("mso-outline-level".concat(":"));
                    this.buffer.append(outlineLevels[this.colIndex - 1]);
                    this.buffer.append(';');
                }
                boolean hidden = hiddenByDefault;
                int width = defaultWidth;
                if (columnAttr != null) {
                    CellStyle cellStyle = (CellStyle) columnAttr.getCellValue();
                    if (cellStyle != null) {
                        if (cellStyle.isLocked()) {
                            this.buffer.append("mso-width-source:userset;");
                        }
                        int border = cellStyle.getBorder();
                        if (border < 0) {
                            border = defaultWidth;
                        }
                        // For a column, the wrapped flag marks it as hidden and the border value
                        // holds its width. A negative width falls back to the sheet default.
                        hidden = cellStyle.isWrapped();
                        width = border;
                    }
                }
                if (hidden) {
                    colElement.addAttribute("width", "0");
                    this.buffer.append("display:none");
                    StringBuffer stringBuffer = this.buffer;
                    stringBuffer.append(';');
                    stringBuffer.append("mso-width-alt:");
                    // A hidden column keeps its real width as mso-width-alt, scaled by 32. For
                    // example, a width of 10 gives "320".
                    stringBuffer.append(numberToString(width * 32));
                } else {
                    colElement.addAttribute("width", numberToString(width));
                    this.buffer.append("width");
                    StringBuffer stringBuffer2 = this.buffer;
                    stringBuffer2.append(":");
                    stringBuffer2.append(Double.toString(UnitConverter.fromInt(width)));
                    this.buffer.append("pt");
                }
                // The table width is the sum of the column widths, hidden ones included, and the
                // widths stored here are used later for layout.
                totalWidth += width;
                this.columnWidths[this.colIndex - 1] = width;
                colElement.addAttribute("STYLE", this.buffer.toString());
                this.colIndex++;
            }
            tableWidth = numberToString(totalWidth);
        }
        element.addAttribute("width", tableWidth);
    }

    private DefaultIValue createWrapValue() {
        DefaultIValue defaultIValue = new DefaultIValue(true);
        defaultIValue.setEscapeText(false);
        defaultIValue.setQuoteStrategy(2);
        defaultIValue.addAttribute("word-wrap", "break-word");
        return defaultIValue;
    }

    private void writeStyles(Element element) {
        Vector<TextStyle> vector;
        element.addSpeicalElement("BR", (short) 20).add(new CompoundAttribute("**", createDataAttribute()));
        element.addSpeicalElement("table", (short) 20).add(new CompoundAttribute("**", createWrapValue()));
        TextStyle defAttr = this.workbook.getDefAttr();
        if (defAttr == null) {
            defAttr = new TextStyle();
        }
        // style0 comes first because the td rule names it as its parent style.
        Element addSpeicalElement = element.addSpeicalElement(".".concat("style").concat("0"), (short) 20);
        DefaultIValue createCellStyle = createCellStyle(defAttr, true, true);
        // The default style marks cells as locked and visible.
        createCellStyle.addAttribute("mso-protection", "locked visible");
        addSpeicalElement.add(new CompoundAttribute("**", createCellStyle));
        Element addSpeicalElement2 = element.addSpeicalElement("td", (short) 20);
        DefaultIValue createCellStyle2 = createCellStyle(defAttr, true, true);
        createCellStyle2.addAttribute("mso-style-parent", "style".concat("0"));
        createCellStyle2.addAttribute("overflow", "hidden");
        addSpeicalElement2.add(new CompoundAttribute("**", createCellStyle2));
        Element addSpeicalElement3 = element.addSpeicalElement(".font0", (short) 20);
        DefaultIValue createCellStyle3 = createCellStyle(defAttr, true, false);
        addSpeicalElement3.add(new CompoundAttribute("**", createCellStyle3));
        if (this.fontAttrs != null) {
            vector = this.fontAttrs;
        } else {
            vector = null;
        }
        int fontCount = 0;
        if (vector != null) {
            fontCount = this.fontAttrs.size();
        }
        // Font classes are numbered from 1, since .font0 is the workbook default. Entry i becomes
        // .font(i+1).
        for (int index = 0; index < fontCount; index++) {
            Vector<TextStyle> vector2 = this.fontAttrs;
            StringBuilder sb = new StringBuilder(".font");
            int number = index + 1;
            sb.append(number);
            Element addSpeicalElement4 = element.addSpeicalElement(sb.toString(), (short) 20);
            DefaultIValue createCellStyle4 = createCellStyle(vector2.elementAt(index), true, false);
            addSpeicalElement4.add(new CompoundAttribute("**", createCellStyle4));
        }
        if (this.styleList != null) {
            vector = this.styleList;
        } else {
            vector = null;
        }
        int styleCount = 0;
        if (vector != null) {
            styleCount = this.styleList.size();
        }
        // Style classes are numbered from 1 after style0 in the same way.
        for (int index = 0; index < styleCount; index++) {
            Vector<TextStyle> vector3 = this.styleList;
            StringBuilder sb2 = new StringBuilder(".style");
            int number = index + 1;
            sb2.append(number);
            Element addSpeicalElement5 = element.addSpeicalElement(sb2.toString(), (short) 20);
            DefaultIValue createCellStyle5 = createCellStyle(vector3.elementAt(index), true, true);
            addSpeicalElement5.add(new CompoundAttribute("**", createCellStyle5));
        }
    }

    private boolean hasBorder(int i) {
        HashMap<Integer, emo.style.IntArrayList[]> hashMap = this.borderMap;
        // A column or row only has borders when the map holds a non-null entry for it. A null or
        // empty map means there are no borders.
        if (hashMap == null || hashMap.size() == 0 || this.borderMap.get(Integer.valueOf(i)) == null) {
            return false;
        }
        return true;
    }

    /**
     * Codes 1 to 6 have their own names and code 7 maps to "121". Every other code, 0 included,
     * gives "General".
     */
    private String horizontalAlign(int i) {
        if (i == 1) {
            return "left";
        }
        if (i == 2) {
            return "center";
        }
        if (i == 3) {
            return "right";
        }
        if (i == 4) {
            return "fill";
        }
        if (i == 5) {
            return "justify";
        }
        if (i == 6) {
            return "center-across";
        }
        if (i != 7) {
            return "General";
        }
        return "121";
    }

    /**
     * Codes 0 to 3 map to top, middle, bottom and justify. Any other code falls back to middle.
     */
    private String verticalAlign(int i) {
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        return "middle";
                    }
                    return "justify";
                }
                return "bottom";
            }
            return "middle";
        }
        return "top";
    }

    /**
     * Only code 3 gives a double underline. Every other code gives a single one.
     */
    private String underlineStyle(int i) {
        if (i != 2 && i == 3) {
            return "double";
        }
        return "single";
    }

    /**
     * Codes 0 to 6 each map to a CSS-like border name. Any unknown code falls back to solid.
     */
    private String borderStyle(int i) {
        String str;
        if (i == 0) {
            str = "solid";
        } else if (i == 1) {
            str = "hairline";
        } else if (i == 2) {
            str = "dotted";
        } else if (i == 3) {
            str = "dashed";
        } else if (i == 4) {
            str = "dot-dash";
        } else if (i != 5) {
            return i != 6 ? "solid" : "double";
        } else {
            str = "dot-dot-dash";
        }
        return str;
    }

    /**
     * Number strings are cached in attrCache so repeated widths and spans reuse the same String.
     */
    private String numberToString(int i) {
        String str = (String) this.attrCache.get(i);
        if (str == null) {
            str = Integer.toString(i);
            this.attrCache.put(i, str);
        }
        return str;
    }

    private void setCurrentLevel(int i) {
        this.currentLevel = i;
    }

    private void setPendingIndex(int i) {
        this.indentLevel = i;
    }

    protected int getCurrentLevel() {
        return this.currentLevel;
    }

    // Returns the palette slot of the colour, adding the colour to the palette if it is new.
    public int findColorIndex(int rgb) {
        // Only the low 24 RGB bits are compared, so alpha or other high bits never keep two
        // colours apart.
        int color = rgb & 0xffffff;
        int index = -1;
        int slot = 8;
        while (true) {
            if (slot >= this.defaultFlags) {
                break;
            } else if ((FileUtil2.codeTable[slot].d() & 0xffffff) == color) {
                index = slot;
                break;
            } else {
                slot++;
            }
        }
        if (index == -1) {
            int next = this.defaultFlags;
            while (true) {
                // Starts one above defaultFlags because that slot and those below it are still
                // free, so no added colour sits there.
                next++;
                if (next >= 64) {
                    break;
                }
                com.android.a.a.g[] palette = this.colorPalette;
                int entry = next - 8;
                if (palette[entry] != null && (palette[entry].d() & 0xffffff) == color) {
                    index = next;
                    break;
                }
            }
        }
        if (index == -1) {
            byte free = this.defaultFlags;
            // Once the free slots are used up, every further new colour overwrites entry 55 and
            // all of them share that one slot.
            if (free < 8) {
                this.colorPalette[55] = new com.android.a.a.g(color & 0xffffff);
                return 55;
            }
            this.colorPalette[free - 8] = new com.android.a.a.g(color & 0xffffff);
            byte b2 = this.defaultFlags;
            // Moves defaultFlags down past the slots already filled so that it points at the next
            // free one. With defaultFlags at 63 the colour goes to entry 55, defaultFlags becomes
            // 62, and the loop stops there if entry 54 is empty.
            do {
                b2 = (byte) (b2 - 1);
                this.defaultFlags = b2;
            } while (b2 > 7 && this.colorPalette[b2 - 8] != null);
            return free - 8;
        }
        com.android.a.a.g[] palette2 = this.colorPalette;
        int entry = index - 8;
        // A colour found in codeTable is copied into colorPalette the first time it is used, so
        // that its entry is filled.
        if (palette2[entry] == null) {
            palette2[entry] = new com.android.a.a.g(color & 0xffffff);
        }
        return index - 8;
    }

    protected void loadCellStyles(DoorsRecord doorsRecord) {
        this.cellStyles = null;
        // With no ranges under key 213, cellStyles stays null rather than an empty array.
        int count = doorsRecord.getCount(213);
        if (count == 0) {
            return;
        }
        this.cellStyles = new CellRange[count];
        Object[] values = doorsRecord.getValues(213);
        for (int i = count - 1; i >= 0; i--) {
            this.cellStyles[i] = (CellRange) values[i];
        }
    }

    public void export(String path, Workbook workbook, HtmlFileList fileList) throws IOException {
        if (workbook == null) {
            return;
        }
        Object doorsUnit = workbook.getDoorsUnit(0, 1, 11);
        if (doorsUnit != null) {
            int[] units = (int[]) doorsUnit;
            if (units.length >= 2 && units[1] > 0) {
                // The export is refused when the second value of this workbook unit is positive,
                // and no file is created.
                MessageDialog.show("w11415");
                return;
            }
        }
        FileOutputStream stream = new FileOutputStream(path);
        HtmlExportState.setFileList(fileList);
        workbook.saveData();
        this.active = true;
        this.aborted = false;
        this.workbook = workbook;
        this.libSet = workbook.getLibSet();
        this.sharedAttrLib = this.workbook.getSharedAttrLib();
        initStyles();
        this.selectedSheetIds = this.workbook.getSelectSheetID();
        Object option = this.workbook.getParent().getProperty(600001, 10, 5);
        // The option counts as on unless it is present as a Boolean false.
        this.parentOption = option == null || !(option instanceof Boolean) || (Boolean) option;
        this.fileList = fileList;
        this.fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        int lastIndexOf = path.lastIndexOf('.');
        // The extension keeps its leading dot. A path with no '.' makes substring throw before any
        // sheet is written.
        this.extension = path.substring(lastIndexOf);
        // Sheet pages go into a sibling folder named after the path without its extension plus
        // ".files".
        String filesDir = path.substring(0, lastIndexOf) + ".files";
        if (!fileList.initialized) {
            fileList.init();
        }
        HTMLWriter writer = new HTMLWriter(stream);
        String encoding = writer.getOutputFormat().getEncoding();
        // Sheet pages are written in the default encoding. The writer's own encoding is put back
        // before the support files and the frame page are written.
        writer.getOutputFormat().setEncoding(HtmlExporter.DEFAULT_ENCODING);
        this.buffer.setLength(0);
        this.buffer.append("stylesheet");
        this.buffer.append(".css");
        fileList.addFile(this.buffer.toString());
        fileList.addFile("tabscript.htm");
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        int size;
        if (sheetVector != null) {
            size = sheetVector.size();
        } else {
            size = 0;
        }
        ExtraFormatData formatData = null;
        DoorsRecord formatRecord = this.workbook.getParent().getRecord(265537);
        if (formatRecord != null) {
            formatData = new ExtraFormatData(formatRecord);
            formatData.setDefaultAttr(this.workbook.getDefAttr() != null ? this.workbook.getDefAttr() : new TextStyle());
        }
        for (int i = 0; i < size; i++) {
            // A null sheet is skipped, but the number in the next sheet's name still follows its
            // position in the vector. Sheet files therefore do not always have consecutive
            // numbers.
            if ((this.sheet = sheetVector.elementAt(i)) != null) {
                Document document = DocumentHelper.createDocument();
                String sheetName = "Sheet" + (i + 1);
                fileList.addFile(sheetName + this.extension);
                writeSheet(document, i, formatData);
                this.buffer.setLength(0);
                this.buffer.append(filesDir);
                this.buffer.append(File.separatorChar);
                this.buffer.append(sheetName);
                this.buffer.append(this.extension);
                FileOutputStream sheetStream = new FileOutputStream(this.buffer.toString());
                writer.setOutputStream(sheetStream);
                writer.write(document);
                // The document is cleared after each sheet to free the tree before the next one is
                // built.
                document.clearContent();
                sheetStream.close();
            }
        }
        if (formatData != null) {
            formatData.dispose();
        }
        writer.getOutputFormat().setEncoding(encoding);
        writeSupportFiles(writer, filesDir);
        // The frame page is written to the same path that was opened when the export began.
        writer.setOutputStream(new FileOutputStream(path));
        Document document = createFrameDocument(path, size);
        writer.write(document);
        document.clearContent();
        writer.close();
        stream.close();
    }

    protected void writeCell(Element element, CellAttribute cellAttribute, int attrIndex, int r, boolean z) {
        int[] indexes;
        Element element2;
        int cols = this.colSpan;
        String text = null;
        if (cols > 1) {
            element.addAttribute("colspan", String.valueOf(cols));
        }
        int rows = this.rowSpan;
        if (rows > 1) {
            element.addAttribute("rowspan", String.valueOf(rows));
        }
        Object cellValue = cellAttribute.getCellValue();
        // An empty cell that has a style gets filler text, unless its font is a symbol font.
        if (attrIndex >= 0 && cellValue == null) {
            TextStyle textStyle = (TextStyle) this.attrTable.get(attrIndex);
            if (textStyle != null && !FileFormatUtil.isSymbolFont(textStyle.fontName)) {
                element.addText(HtmlExporter.TEXT_INTERNET_FILE_URL);
            }
        }
        // Only objects of type 2822400 carry hyperlink and comment attributes. Integer.MAX_VALUE
        // marks an attribute that is not set.
        if (((DoorsObject) cellAttribute).getDoorsObjectType() == 2822400) {
            int extAttrValue = cellAttribute.getExtAttrValue(32715);
            if (extAttrValue != Integer.MAX_VALUE) {
                element2 = writeHyperlink(element, cellAttribute, attrIndex, extAttrValue);
            } else {
                element2 = element;
            }
        } else {
            element2 = element;
        }
        if (cellValue != null) {
            // The value and the comment go inside the hyperlink element when there is one. The
            // style class always goes on the cell element itself.
            text = writeCellValue(element2, element, cellValue, attrIndex, cellAttribute, z);
        }
        if (((DoorsObject) cellAttribute).getDoorsObjectType() == 2822400) {
            int extAttrValue2 = cellAttribute.getExtAttrValue(32716);
            if (extAttrValue2 != Integer.MAX_VALUE) {
                writeComment(element2, extAttrValue2);
            }
        }
        if (attrIndex >= 0) {
            TextStyle textStyle2 = (TextStyle) this.attrTable.get(attrIndex);
            boolean wide = false;
            if (text != null && text.length() > 0) {
                // Wide-character text picks a different class, and only the first character of the
                // text is checked.
                wide = FontNameUtil.isWideChar(text.charAt(0));
            }
            element.addAttribute("class", styleClassName(textStyle2, wide));
        } else if (attrIndex == -1) {
            int index = this.sheet.getRowAttrIndex(this.currentRow);
            if (index == -1) {
                index = this.sheet.getColumnAttrIndex(this.colIndex);
            }
            if (index == -1) {
                index = this.sheet.getDefaultAttrIndex();
            }
            if (index >= 0) {
                TextStyle textStyle3 = (TextStyle) this.attrTable.get(index);
                boolean wide = false;
                if (text != null && text.length() > 0) {
                    wide = FontNameUtil.isWideChar(text.charAt(0));
                }
                element.addAttribute("class", styleClassName(textStyle3, wide));
            }
        }
        // Widths are written only in the first row and only for the listed columns, and they cover
        // every column the cell spans.
        if (this.currentRow == 0 && (indexes = this.colIndexes) != null && indexes.length > 0) {
            int length = indexes.length;
            while (true) {
                length--;
                if (length >= 0) {
                    if (this.colIndexes[length] == this.colIndex) {
                        int width = 0;
                        for (int i = 0; i < this.colSpan; i++) {
                            width += this.sheet.getColumnWidth(this.colIndex + i);
                        }
                        element.addAttribute("width", numberToString(width));
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }
}
