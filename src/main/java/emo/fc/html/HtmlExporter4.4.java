package emo.fc.html;

import emo.book.attr.style.StyleData;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.doc.web.text.HtmlConstants;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.biff.sheet.HeaderFooterData;
import emo.fc.biff.NumberFormatHelper;
import emo.main.MainControl;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes one sheet's cells, page breaks, worksheet options, print setup and page layout as HTML
 * with an Excel-namespace XML block. The shared buffer collects CSS declarations that each writer
 * turns into a style attribute.
 */
public class HtmlExporter4 {
    private static int MAX = 32767;
    private static int MIN_ZOOM = 10;
    private static int MAX_ZOOM = 400;

    protected SheetView sheet;
    protected int currentRow;
    protected int colIndex;
    private int colCount;
    private boolean showZeros;
    protected int colSpan;
    protected int rowSpan;

    private int[][] spanMatrix = null;
    private int[] columnWidths;

    private IntHashtable2 attrTable;

    private HashMap<Integer, IntArrayList[]> rowObjects;

    private Workbook workbook;
    private int activeSheetIndex;

    private StyleData styleData;

    private StringBuffer buffer = new StringBuffer();
    private boolean displayFormulas;
    private ExportResources namespaces;

    /**
     * Writes one cell into p and moves colIndex past it. When index is 1, objects are collected
     * from every row and column the span covers; otherwise only from the cell's own row and
     * column. When isSet is false the cell is marked nowrap, and empty styled cells get
     * placeholder text.
     */
    private void writeCell(Element p, int row, Object[] attrs, Vector<Object[]> rowcondition, int index, boolean isSet) {
        if (!isSet) {
            p.addAttribute("nowrap", "true");
        }

        p.setIgnoreFormat(true);
        // This is read before any object wrapping, so the null check below decides between the
        // empty-cell path and the value path even after p has been replaced by an inner td.
        CellAttribute ca = this.sheet.getCell(this.currentRow, this.colIndex);
        boolean br = false;
        IntArrayList[] ial = null;

        if ((index == 1) && (this.rowObjects != null) && (this.rowObjects.size() > 0)) {
            int i = this.currentRow;

            for (int max = this.currentRow + this.rowSpan; i < max; i++) {
                ial = this.rowObjects.get(Integer.valueOf(i));
                if (ial != null) {
                    int i2 = this.colIndex;

                    for (int max2 = i2 + this.colSpan; i2 < max2; i2++) {
                        if (writeObjects(p, ial, i, i2)) {
                            br = true;
                        }
                    }

                }

            }

        } else {
            if ((this.rowObjects != null) && (this.rowObjects.size() > 0)) {
                ial = this.rowObjects.get(Integer.valueOf(this.currentRow));
                if (ial != null) {
                    br = writeObjects(p, ial, this.currentRow, this.colIndex);
                }
            }
        }

        if (br) {
            // The cell holds objects: wrap its content in a fixed-size inner table.
            p.addAttribute("align", "left");
            p.addAttribute("valign", "top");
            if (this.colSpan > 1) {
                p.addAttribute("colspan", numberToString(this.colSpan));
            }

            if (this.rowSpan > 1) {
                p.addAttribute("rowspan", numberToString(this.rowSpan));
            }

            // The inner table needs the pixel size of the whole merged area. For example, colSpan
            // 2 over columns 40 and 64 wide gives width 104.
            int i = this.colIndex;
            int width = 0;

            for (int max = this.colIndex + this.colSpan; i < max; i++) {
                width += this.columnWidths[i];
            }

            i = this.currentRow;
            int height = 0;

            for (int max = this.currentRow + this.rowSpan; i < max; i++) {
                height += this.sheet.getRowHeight(i);
            }

            p.addAttribute("width", numberToString(width));
            p.addAttribute("height", numberToString(height));
            Element element = p.addElement("SPAN");
            element.addAttribute("style", "mso-ignore:vglayout2");
            element = element.addElement("table");
            element.addAttribute("cellpadding", "0");
            element.addAttribute("cellspacing", "0");

            element.addAttribute("STYLE", "width:100%;table-layout:fixed;");

            element = element.addElement("tr").addElement("td");
            if (!isSet) {
                element.addAttribute("nowrap", "true");
            }

            element.addAttribute("width", numberToString(width));
            element.addAttribute("height", numberToString(height));
            // From here on, content and style go onto the inner td and not onto the outer cell.
            p = element;
        }

        // The buffer is shared with mergeColumns and writeBorders, so it must be cleared before
        // either of them appends to it.
        this.buffer.setLength(0);

        int i2;
        if (ca == null) {
            // An empty cell is only left as a single styled cell when no conditional style
            // applies. Otherwise its style comes from findSpanStyle.
            if ((isSet) || (!hasConditionalStyle(this.spanMatrix, rowcondition))) {
                i2 = getStyleIndex(this.currentRow, this.colIndex);
                if (i2 >= 0) {
                    p.addAttribute("class", styleClassName((TextStyle) this.attrTable.get(i2), true));
                }

                if (!br) {
                    writeBorders(i2, row, p, index);
                    // colIndex must advance past this cell before mergeColumns, because
                    // mergeColumns starts scanning at the next column.
                    this.colIndex += 1;
                    mergeColumns(p, ial == null ? null : ial[1], rowcondition, i2);
                    if (this.buffer.length() > 1) {
                        // The buffer holds declarations each led by ';', so substring(1) drops the
                        // leading separator. A length of 1 or less means nothing was written.
                        p.addAttribute("style", this.buffer.substring(1));
                        if (!isSet) {
                            p.addText(HtmlConstants.EMPTY_CELL_TEXT);
                        }
                    }

                    // Cells merged by mergeColumns have already moved colIndex past the merged
                    // run, so returning here keeps it from advancing again.
                    return;
                }

                this.colIndex += 1;
            } else {
                i2 = findSpanStyle(p, rowcondition, -1);
                writeBorders(i2, row, p, index);
                if (this.buffer.length() > 1) {
                    p.addAttribute("style", this.buffer.substring(1));
                    p.addText(HtmlConstants.EMPTY_CELL_TEXT);
                }

                this.colIndex += 1;
            }

            return;
        }

        i2 = ca.getAttrIndex();
        // A negative attribute index falls back in order to the row style, then the column style,
        // then the sheet default, so i2 is always set before writeCellValue runs.
        if (i2 < 0) {
            if ((i2 = this.sheet.getRowStyleIndex(this.currentRow)) < 0) {
                i2 = this.sheet.getColumnStyleIndex(this.colIndex);
            }

            if (i2 < 0) {
                i2 = this.sheet.getDefaultStyleIndex();
            }

        }

        writeCellValue(p, ca, i2, row, isSet);
        if ((attrs != null) && (attrs.length > 0)) {
            writeAutoFilter(p, attrs);
        }

        if (isSet) {
            if (this.buffer.length() > 1) {
                p.addAttribute("style", this.buffer.substring(1));
            }

        } else {
            i2 = ((rowcondition == null) || (rowcondition.size() <= 0)) ? i2 : findSpanStyle(p, rowcondition, i2);
            writeBorders(i2, row, p, index);
            if (this.buffer.length() > 1) {
                p.addAttribute("style", this.buffer.substring(1));
            }

        }

        // A cell with a value advances by its full span. Empty cells above advance by one, or by
        // the run mergeColumns consumed.
        this.colIndex += this.colSpan;
    }

    /**
     * Extends an empty cell across the empty columns that follow it while they keep the same
     * style. It leaves colIndex at the first column it did not take. A run stops at any column
     * that has a cell, is in excludedColumns, has a different style, or has a border on the listed
     * neighbouring cells, since a merged HTML cell could not show those borders.
     */
    private void mergeColumns(Element p, IntArrayList excludedColumns, Vector<Object[]> conditionalStyles, int styleIndex) {
        int col = 1;

        while (this.colIndex < this.colCount) {
            // The checks look at the cell below the candidate, the cell to its right, the cell
            // below the previous column, and the cell two columns back. Any of these with the
            // border side tested below ends the run.
            CellAttribute attr = this.sheet.getCell(this.currentRow + 1, this.colIndex);
            int idx1 = attr == null ? getStyleIndex(this.currentRow + 1, this.colIndex) : attr.getAttrIndex();
            TextStyle style1 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            attr = this.sheet.getCell(this.currentRow, this.colIndex + 1);
            idx1 = attr == null ? getStyleIndex(this.currentRow, this.colIndex + 1) : attr.getAttrIndex();
            TextStyle style2 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            attr = this.sheet.getCell(this.currentRow + 1, this.colIndex - 1);
            idx1 = attr == null ? getStyleIndex(this.currentRow + 1, this.colIndex - 1) : attr.getAttrIndex();
            TextStyle style3 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            attr = this.sheet.getCell(this.currentRow, this.colIndex - 2);
            idx1 = attr == null ? getStyleIndex(this.currentRow, this.colIndex - 2) : attr.getAttrIndex();
            TextStyle style4 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            if ((this.sheet.getCell(this.currentRow, this.colIndex) != null)
                    || (containsIndex(excludedColumns, this.colIndex))
                    || (hasConditionalStyle(this.spanMatrix, conditionalStyles))
                    || (styleIndex != getStyleIndex(this.currentRow, this.colIndex))
                    || (hasBorder(style1, 2))
                    || (hasBorder(style2, 0))
                    || (hasBorder(style3, 2))
                    || (hasBorder(style4, 1))) {
                break;
            }

            // col counts the starting cell, so a single extra empty column gives colspan 2.
            col++;
            this.colIndex += 1;
        }

        if (col > 1) {
            // colSpan only grows here, and writeCell's callers see the enlarged span.
            if (col > this.colSpan) {
                this.colSpan = col;
            }

            // The width assumes the default column width for every merged column. For example, a
            // default of 64 across 3 columns gives 192.
            p.addAttribute("width", numberToString(this.sheet.getDefaultColumnWidth() * col));
            p.addAttribute("colspan", numberToString(col));
            // The mso-ignore:colspan declaration is appended to the buffer, and writeCell turns it
            // into the style attribute.
            this.buffer.append(';');
            this.buffer.append("mso-ignore");
            this.buffer.append(":");
            this.buffer.append("colspan");
        }
    }

    /**
     * Writes column breaks from attribute 201/32 and row breaks from 201/33. The shared PageBreaks
     * element is created only once, and only if at least one list is non-empty.
     */
    private void writePageBreaks(Element el, DoorsRecord drs) {
        Element cbs = null;

        int[] array = (int[]) drs.getAttribute(201, 32);
        int i;
        Element e;
        if (array != null) {
            i = array.length;
            if (i > 0) {
                cbs = el.addElement(new QName("PageBreaks", this.namespaces.excelNamespace));
                e = cbs.addElement(new QName("ColBreaks", this.namespaces.excelNamespace));

                QName qName1 = new QName("ColBreak", this.namespaces.excelNamespace);
                QName qName2 = new QName("Column", this.namespaces.excelNamespace);

                for (int i2 = 0; i2 < i; i2++) {
                    e.addElement(qName1).addElement(qName2)
                            .addText(Integer.toString(array[i2]));
                }

            }

        }

        array = (int[]) drs.getAttribute(201, 33);
        if (array != null) {
            i = array.length;
            if (i > 0) {
                if (cbs == null) {
                    cbs = el.addElement(new QName("PageBreaks", this.namespaces.excelNamespace));
                }

                e = cbs.addElement(new QName("RowBreaks", this.namespaces.excelNamespace));

                QName qName1 = new QName("RowBreak", this.namespaces.excelNamespace);
                QName qName2 = new QName("Row", this.namespaces.excelNamespace);

                for (int i2 = 0; i2 < i; i2++) {
                    e.addElement(qName1).addElement(qName2)
                            .addText(Integer.toString(array[i2]));
                }

            }

        }

    }

    private void writeWorksheetOptions(Element element, DoorsRecord drs, int zoom, HeaderFooterData headerFooter) {
        Element row = element.addElement(new QName("WorksheetOptions", this.namespaces.excelNamespace));

        // default row height in twentieths of a point
        int i = (int) (this.sheet.getDefaultRowHeight() * 20 / MeasureUtil.pixelsPerPoint + 0.5D);
        row.addElement(new QName("DefaultRowHeight", this.namespaces.excelNamespace)).addText(numberToString(i));

        if (!this.workbook.getRowSelectedFlag(drs)) {
            row.addElement(new QName("NoSummaryRowsBelowDetail", this.namespaces.excelNamespace));
        }

        if (!this.workbook.getColumnSelectedFlag(drs)) {
            row.addElement(new QName("NoSummaryColumnsRightDetail", this.namespaces.excelNamespace));
        }

        PageSettings ps = this.sheet.getPageSettings();
        if (ps.isFitToPage()) {
            row.addElement(new QName("FitToPage", this.namespaces.excelNamespace));
        }

        if (!MainControl.forEIOConvert) {
            writePrintSetup(row, ps, headerFooter);
        }

        Integer data = (Integer) drs.getAttribute(201, 4);
        // Bit 0 of the flags in attribute 201/4 marks rows as zero height by default. The same
        // value is read again below for visibility.
        if ((data != null) && ((data.intValue() & 0x1) == 1)) {
            row.addElement(new QName("ZeroHeight", this.namespaces.excelNamespace));
        }

        int[] window = (int[]) drs.getAttribute(210, 1);
        if (window == null) {
            return;
        }

        // Only the first window entry is used for view settings.
        i = window[0];
        Object[] attr = drs.getViewSettings(i);
        if (attr == null) {
            return;
        }

        if ((attr[13] instanceof Integer)) {
            Object[] coord = drs.getPosition(((Integer) attr[13]).intValue());
            if (coord != null) {
                if (coord[0] != null) {
                    row.addElement(new QName("TopRowVisible", this.namespaces.excelNamespace)).addText(coord[0].toString());
                }

                if (coord[1] != null) {
                    row.addElement(new QName("LeftColumnVisible", this.namespaces.excelNamespace)).addText(coord[1].toString());
                }

            }

        }

        // attr[7] holds the pane state. It must be positive to write any pane or split element,
        // and a value of 4 or more means frozen panes.
        int i2;
        if ((attr[7] instanceof Integer)
                && (((Integer) attr[7]).intValue() > 0)) {
            if ((attr[2] instanceof Integer)) {
                // pane numbers 0 and 3 are swapped in the output
                i2 = ((Integer) attr[2]).intValue();
                if (i2 == 0) {
                    i2 = 3;
                } else if (i2 == 3) {
                    i2 = 0;
                }

                row.addElement(new QName("ActivePane", this.namespaces.excelNamespace)).addText(numberToString(i2));
            }

            i2 = ((Integer) attr[7]).intValue();
            if (i2 >= 4) {
                row.addElement(new QName("FreezePanes", this.namespaces.excelNamespace));

                row.addElement(new QName("FrozenNoSplit", this.namespaces.excelNamespace));
            }

            // For frozen panes (or a non-positive value), the split position has the scroll offset
            // of the current top-left subtracted. For plain splits, the value is scaled by 20,
            // which converts points to twips.
            int i3 = (attr[0] instanceof Float) ? ((Float) attr[0]).intValue() : 0;

            if ((i2 <= 0) || (i2 >= 4)) {
                if ((attr[13] instanceof Integer)) {
                    Object obj = drs.getSplitOffset(((Integer) attr[13]).intValue(), 1);

                    if ((obj instanceof Integer)) {
                        i3 -= ((Integer) obj).intValue();
                    }
                }

            } else {
                i3 *= 20;

            }

            if (i3 > 0) {
                row.addElement(new QName("SplitVertical", this.namespaces.excelNamespace)).addText(numberToString(i3));
            }

            i3 = (attr[1] instanceof Float) ? ((Float) attr[1]).intValue() : 0;

            if ((i2 <= 0) || (i2 >= 4)) {
                if ((attr[13] instanceof Integer)) {
                    Object obj = drs.getSplitOffset(((Integer) attr[13]).intValue(), 0);

                    if ((obj instanceof Integer)) {
                        i3 -= ((Integer) obj).intValue();
                    }
                }

            } else {
                i3 *= 20;

            }

            if (i3 > 0) {
                row.addElement(new QName("SplitHorizontal", this.namespaces.excelNamespace)).addText(numberToString(i3));

            }

            Object[] obj2 = drs.getPosition(NumberFormatHelper.getPaneIndex(i2, i, drs));
            if (obj2 != null) {
                if ((obj2[1] instanceof Integer)) {
                    row.addElement(new QName("LeftColumnRightPane", this.namespaces.excelNamespace)).addText(obj2[1].toString());
                }

                if ((obj2[0] instanceof Integer)) {
                    row.addElement(new QName("TopRowBottomPane", this.namespaces.excelNamespace)).addText(obj2[0].toString());
                }

            }

        }

        writePanes(row.addElement(new QName("Panes", this.namespaces.excelNamespace)), attr, drs);

        if (!this.sheet.usesFixedZoom()) {
            if ((attr[11] instanceof Float)) {
                i2 = (int) (100.0F * ((Float) attr[11]).floatValue());
                // Zoom is written only when it falls between MIN_ZOOM and MAX_ZOOM inclusive. For
                // example, 1.25 becomes 125, while 0.05 gives 5 and is dropped.
                if ((i2 > MIN_ZOOM - 1) && (i2 < MAX_ZOOM + 1)) {
                    row.addElement(new QName("Zoom", this.namespaces.excelNamespace)).addText(numberToString(i2));
                }
            }

            if ((attr[10] instanceof Float)) {
                i2 = (int) (100.0F * ((Float) attr[10]).floatValue());
                if ((i2 > MIN_ZOOM - 1) && (i2 < MAX_ZOOM + 1)) {
                    row.addElement(new QName("PageBreakZoom", this.namespaces.excelNamespace)).addText(numberToString(i2));
                }

            }

        } else if (zoom > 0) {
            row.addElement(new QName("Zoom", this.namespaces.excelNamespace)).addText(String.valueOf(zoom));
        }

        if (this.displayFormulas) {
            row.addElement(new QName("DisplayFormulas", this.namespaces.excelNamespace));
        }

        if (!this.showZeros) {
            row.addElement(new QName("DoNotDisplayZeros", this.namespaces.excelNamespace));
        }

        if (this.activeSheetIndex == this.sheet.getSheetIndex()) {
            row.addElement(new QName("Selected", this.namespaces.excelNamespace));
        }

        if (((attr[3] instanceof Boolean))
                && (!((Boolean) attr[3]).booleanValue())) {
            row.addElement(new QName("DoNotDisplayGridlines", this.namespaces.excelNamespace));
        }

        if (((attr[5] instanceof Boolean))
                && (!((Boolean) attr[5]).booleanValue())) {
            row.addElement(new QName("DoNotDisplayHeadings", this.namespaces.excelNamespace));
        }

        if (((attr[8] instanceof Boolean))
                && (((Boolean) attr[8]).booleanValue())) {
            row.addElement(new QName("ShowPageBreakZoom", this.namespaces.excelNamespace));
        }

        if ((attr[4] instanceof Integer)) {
            // The output colour index is offset by 8 from the index findColorIndex returns.
            row.addElement(new QName("GridlineColorIndex", this.namespaces.excelNamespace)).addText(numberToString(findColorIndex(((Integer) attr[4]).intValue()) + 8));
        }

        Integer array = (Integer) drs.getAttribute(201, 4);
        if (array != null) {
            i2 = array.intValue();
            // Bits 2 and 3 both set means very hidden. Bit 2 alone means hidden. This check must
            // come first, because 12 also has bit 2 set.
            if ((i2 & 0xC) == 12) {
                row.addElement(new QName("Visible", this.namespaces.excelNamespace)).addText("SheetVeryHidden");
            } else if ((i2 & 0x4) == 4) {
                row.addElement(new QName("Visible", this.namespaces.excelNamespace)).addText("SheetHidden");
            }
        }

        Integer tabColor = (Integer) drs.getAttribute(201, 27);
        if (tabColor != null) {
            row.addElement(new QName("TabColorIndex", this.namespaces.excelNamespace))
                    .addText(numberToString(findColorIndex(tabColor.intValue()) + 8));
        }

        writeProtection(row);
    }

    private void writePrintSetup(Element el, PageSettings ps, HeaderFooterData headerFooter) {
        Element element = el.addElement(new QName("Print", this.namespaces.excelNamespace));

        element.addElement(new QName("ValidPrinterInfo", this.namespaces.excelNamespace));

        int i = ps.getPaperSize();
        element.addElement(new QName("PaperSizeIndex", this.namespaces.excelNamespace)).addText(numberToString(i));

        i = ps.getFitHeight();
        // Fit counts outside 1..MAX are written as 0.
        if ((i < 1) || (i > MAX)) {
            i = 0;
        }

        element.addElement(new QName("FitHeight", this.namespaces.excelNamespace)).addText(numberToString(i));

        i = ps.getFitWidth();
        if ((i < 1) || (i > MAX)) {
            i = 0;
        }

        element.addElement(new QName("FitWidth", this.namespaces.excelNamespace)).addText(numberToString(i));

        i = ps.getScale();
        // A scale of 100 is left out, as is any scale outside 10..400.
        if ((i != 100) && (i > MIN_ZOOM - 1) && (i < MAX_ZOOM + 1)) {
            element.addElement(new QName("Scale", this.namespaces.excelNamespace)).addText(numberToString(i));
        }

        if (ps.isLeftToRight()) {
            element.addElement(new QName("LeftToRight", this.namespaces.excelNamespace));
        }

        if (ps.isPrintGridlines()) {
            element.addElement(new QName("Gridlines", this.namespaces.excelNamespace));
        }

        if (ps.isPrintHeadings()) {
            element.addElement(new QName("RowColHeadings", this.namespaces.excelNamespace));
        }

        String str = null;
        // str is not reset before the error setting below. If the comments layout set it and the
        // error value is not 1–3, the comments text is written again.
        byte b = ps.getCommentsLayout();
        if (b > 0) {
            if (b == 1) {
                str = "SheetEnd";
            } else if (b == 2) {
                str = "InPlace";
            }

            if (str != null) {
                element.addElement(new QName("CommentsLayout", this.namespaces.excelNamespace)).addText(str);
            }

        }

        b = ps.getPrintErrors();
        if (b > 0) {
            if (b == 1) {
                str = "Blank";
            } else if (b == 2) {
                str = "Dash";
            } else if (b == 3) {
                str = "NA";
            }

            if (str != null) {
                element.addElement(new QName("PrintRrors", this.namespaces.excelNamespace)).addText(str);
            }

        }

        if (headerFooter != null) {
            EditableObject[] eos = headerFooter.getPictures();
            if (eos != null) {
                QName qName1 = new QName("HeaderPicture", this.namespaces.excelNamespace);
                QName qName2 = new QName("FooterPicture", this.namespaces.excelNamespace);

                // slots 0-2 are header pictures, 3-5 footer pictures
                for (i = 5; i >= 0; i--) {
                    EditableObject eo = eos[i];
                    if ((eo != null) && (eo.getKind() == 0)) {
                        writePicture(i > 2 ? element.addElement(qName2) : element.addElement(qName1), eo, i);
                    }

                }

            }

        }

    }

    private void writePageLayout(Element element, HeaderFooterData headerFooter, int pageType) {
        PageSettings ps = this.sheet.getPageSettings();
        DefaultIValue pageStyle = new DefaultIValue();
        pageStyle.setQuoteStrategy(2);
        pageStyle.setCSS(true);
        pageStyle.setEscapeText(false);
        this.buffer.setLength(0);

        String str;
        if (headerFooter != null) {
            str = headerFooter.getHeaderText(pageType);
            if (str.length() > 0) {
                pageStyle.addAttribute("mso-header-data", "'" + str + "'");
            }

            str = headerFooter.getFooterText(pageType);
            if (str.length() > 0) {
                pageStyle.addAttribute("mso-footer-data", "'" + str + "'");
            }

        }

        // margins in inches, rounded to two decimals
        double d = (int) (NumberFormatHelper.toInches(ps.getTopMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");

        d = (int) (NumberFormatHelper.toInches(ps.getRightMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(" ");
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");

        d = (int) (NumberFormatHelper.toInches(ps.getBottomMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(" ");
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");

        d = (int) (NumberFormatHelper.toInches(ps.getLeftMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(" ");
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");
        pageStyle.addAttribute("margin", this.buffer.toString());

        d = (int) (NumberFormatHelper.toInches(ps.getHeaderMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.setLength(0);
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");
        pageStyle.addAttribute("mso-header-margin", this.buffer.toString());

        d = (int) (NumberFormatHelper.toInches(ps.getFooterMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.setLength(0);
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");
        pageStyle.addAttribute("mso-footer-margin", this.buffer.toString());

        if (ps.isLandscape()) {
            pageStyle.addAttribute("mso-page-orientation", "landscape");
        }

        if (ps.getHorizontalAlign() == 1) {
            pageStyle.addAttribute("mso-horizontal-page-align", "center");
        }

        if (ps.getVerticalAlign() == 1) {
            pageStyle.addAttribute("mso-vertical-page-align", "center");
        }

        element.addSpeicalElement("@page", (short) 20).add(new CompoundAttribute("**", pageStyle));
    }

    private void writePicture(Element parent, EditableObject eo, int pageType) {
        PictureObject po = (PictureObject) eo.getContent();

        String str = ImageFileHelper.getImagePath(po, 0);
        str = this.namespaces.encodePath(str, false);
        parent.addElement(new QName("Source", this.namespaces.excelNamespace)).addText(str);

        // Slot numbers map to positions: 0 and 3 are left, 1 and 4 are centre, 2 and 5 are right.
        // Any other value falls back to centre.
        switch (pageType) {
            case 0:
            case 3:
                str = "left";
                break;
            case 1:
            case 4:
            default:
                str = "center";
                break;
            case 2:
            case 5:
                str = "right";
        }

        parent.addElement(new QName("Location", this.namespaces.excelNamespace)).addText(str);

        str = Double.toString(UnitConverter.convert(eo.getHeight()));
        parent.addElement(new QName("Height", this.namespaces.excelNamespace)).addText(str);

        str = Double.toString(UnitConverter.convert(eo.getWidth()));
        parent.addElement(new QName("Width", this.namespaces.excelNamespace)).addText(str);

        if (eo.getLockAspectRatio() == 1) {
            parent.addElement(new QName("LockAspectRatio", this.namespaces.excelNamespace));
        }

        double d = po.getCropBottom();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("cropbottom", this.namespaces.excelNamespace)).addText(str);
        }

        d = po.getCropLeft();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("cropleft", this.namespaces.excelNamespace)).addText(str);
        }

        d = po.getCropRight();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("cropright", this.namespaces.excelNamespace)).addText(str);

        }

        d = po.getCropTop();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("croptop", this.namespaces.excelNamespace)).addText(str);

        }

        // Brightness, contrast and colour type are written only when the picture carries image
        // data. pageType is reused here to hold the colour type.
        if (po.getImageData() != null) {
            d = po.getBrightness();
            if (d > 0.0D) {
                str = Double.toString(UnitConverter.convert(d));
                parent.addElement(new QName("brightness", this.namespaces.excelNamespace)).addText(str);
            }

            d = po.getContrast();
            if (d > 0.0D) {
                str = Double.toString(UnitConverter.convert(d));
                parent.addElement(new QName("Contrast", this.namespaces.excelNamespace)).addText(str);

            }

            pageType = po.getColorType();
            parent.addElement(new QName("ColorType", this.namespaces.excelNamespace))
                    .addText(pageType == 1 ? "grayscale" : pageType == 2 ? "BlackAndWhite" : "Automatic");

        }
    }
}
