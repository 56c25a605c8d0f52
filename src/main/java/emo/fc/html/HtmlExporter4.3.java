package emo.fc.html;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.book.text.model.Document2;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.ImageToFile;
import emo.doc.io.web.ExportConstants;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.fc.biff.StyleConverter;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.STDocument;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.QName;

// Writes spreadsheet sheets and their frame pages as HTML.
public class HtmlExporter4 {

    private ExportResources resources;

    private boolean drawingsVisible;
    private StringBuffer buffer = new StringBuffer();
    private IntArrayList commentIds;

    private Workbook workbook;

    private STAttrStyleManager styleManager;
    private Document2 document;

    private String exportName;

    protected SheetView sheet;
    private DoorsRecord sheetModel;
    private boolean showGridlines;
    private boolean msoIgnoreStyle;
    private boolean displayFormulas;

    protected int currentRow;
    protected int colIndex;
    protected int rowSpan;
    protected int colSpan;
    private int counter;
    private VmlShapeWriter drawingWriter;

    protected String fileExtension;

    private com.android.a.a.g[] colorPalette = new com.android.a.a.g[56];

    private void writeCalculationMode(int c, Element runElem) {
        Element el;
        Element el2;
        switch (c) {
        case 1:
            el = runElem.addElement(new QName("CalcuLation", resources.excelNs));
            el.addText("ManualCalculation");
            break;
        case 2:
            el2 = runElem.addElement(new QName("CalcuLation", resources.excelNs));
            el2.addText("SemiAutomaticCalculation");
            break;
        }
    }

    private void appendCellStyle(TextStyle style) {
        // This is appended first so it leads the style list when the flag is set.
        if (msoIgnoreStyle)
            buffer.append(";mso-ignore:style");
        if (style.hasColor && style.color != null) {
            // findColorIndex is called here for its side effect and its result is discarded; only
            // cachedColorName supplies the text.
            findColorIndex(style.color.d());
            buffer.append(';');
            buffer.append("color");
            buffer.append(":");
            buffer.append(cachedColorName(style.color, "windowtext")); //$NON-NLS-1$
        } else {
            buffer.append(';');
            buffer.append("color");
            buffer.append(":");
            buffer.append("windowtext"); //$NON-NLS-1$
        }

        if (style.isBold)
            buffer.append(';').append("font-weight").append(":").append("700");
        else
            buffer.append(';').append("font-weight").append(":400");

        if (style.isItalic) {
            buffer.append(';').append("font-style").append(":").append(
                    "italic"); //$NON-NLS-1$
        } else {
            buffer.append(';').append("font-style").append(":").append(
                    "normal"); //$NON-NLS-1$
        }

        // A nonzero align value produces underline CSS, and a positive underline value produces
        // line-through. The CSS comes from these fields exactly as the code maps them.
        if (style.hasAlign && style.align != 0) {
            buffer.append(';')
                .append("text-decoration")
                .append(":")
                .append("underline"); //$NON-NLS-1$
            buffer.append(';')
                .append("text-underline-style")
                .append(":")
                .append(underlineStyle(style.align));
        }

        if (style.hasUnderline && style.underline > 0) {
            buffer.append(';')
                .append("text-line-through")
                .append(":")
                .append("single"); //$NON-NLS-1$
        }

        // flagTwo is written as border-left and flagOne as border-top, each as width, style and
        // colour separated by spaces. An index of -1 means no border.
        if (style.hasFlagTwo && style.flagTwoIndex != -1) {
            buffer.append(';').append("border-left").append(":");
            buffer.append(borderWidthCss(style.flagTwoIndex, style.flagTwoRatio))
                .append(" ");
            buffer.append(borderStyle(style.flagTwoIndex)).append(" ");
            buffer.append(findColorIndex(style.flagTwoColor));
        }
        if (style.hasFlagOne && style.flagOneIndex != -1) {
            buffer.append(';').append("border-top").append(":");
            buffer.append(borderWidthCss(style.flagOneIndex, style.flagOneRatio))
                .append(" ");
            buffer.append(borderStyle(style.flagOneIndex)).append(" ");
            buffer.append(findColorIndex(style.flagOneColor));
        }

        if (style.hasTabs) {
            // The background uses the colour from getFontFor; if that is null, cachedColorName is
            // given the "auto" default.
            com.android.a.a.g fontColor = getFontFor(style);
            if (fontColor != null)
                findColorIndex(fontColor.d());

            buffer.append(';').append("background").append(":");
            buffer.append(cachedColorName(fontColor, "auto"));
            buffer.append(';').append("mso-pattern").append(":");
            buffer.append("auto none"); //$NON-NLS-1$
        }
    }

    private void writeDataTables(DoorsRecord sheet, Element worksheet, int[] keys) {
        if (keys == null || keys.length == 0)
            return;
        int size = keys.length;
        QName dataTableN = new QName("DataTable", resources.excelNs);
        QName rangeN = new QName("Range", resources.excelNs);
        QName rowCellN = new QName("RowInputCell", resources.excelNs);
        QName colCellN = new QName("ColumnInputCell", resources.excelNs);
        for (int i = 0; i < size; i++) {
            Object[] obj = sheet.getRecord(keys[i]);
            if (obj == null)
                continue;
            // Records with fewer than 9 ints are skipped because indexes up to 8 are read below.
            int[] attr = (int[]) obj[0];
            if (attr.length < 9)
                continue;
            Element dt = worksheet.addElement(dataTableN);
            // The range is passed as 1-based row and column plus height and width in cells. For
            // example, attr[1..4] = 0, 2, 3, 5 gives start row 3, column 1, size 3 by 3.
            String range = CellTextUtil.formatAbsoluteAddress(attr[2] + 1,
                                                              attr[1] + 1,
                                                              attr[4] - attr[2],
                                                              attr[3] - attr[1]);
            dt.addElement(rangeN).addText(range);
            String rcell;
            // attr[0] picks the input cells: 0 gives only a row input cell from attr[5..6], 1
            // gives only a column input cell from attr[5..6], and any other value gives both,
            // taking the column input from attr[7..8].
            if (attr[0] == 0) {
                rcell = CellTextUtil.formatAbsoluteAddress(attr[6], attr[5], -1, -1);
                dt.addElement(rowCellN).addText(rcell);
            } else if (attr[0] == 1) {
                rcell = CellTextUtil.formatAbsoluteAddress(attr[6], attr[5], -1, -1);
                dt.addElement(colCellN).addText(rcell);
            } else {
                rcell = CellTextUtil.formatAbsoluteAddress(attr[6], attr[5], -1, -1);
                dt.addElement(rowCellN).addText(rcell);
                rcell = CellTextUtil.formatAbsoluteAddress(attr[8], attr[7], -1, -1);
                dt.addElement(colCellN).addText(rcell);
            }

        }
    }

    private void writeFormula(ValueWrapper value, Element cellNode) {

        String formula;
        // Type 2 goes to the array formula writer, type 3 writes nothing, and every other type is
        // formatted relative to currentRow and colIndex.
        switch (value.getFormulaType()) {
        case 2:
            writeArrayFormula(value, cellNode);
            break;
        case 3:
            break;
        default:
            formula = sheet.formatFormula(value, currentRow, colIndex);
            if (formula != null) {
                // A formula containing a space and no double quote is written with plain
                // addAttribute. Every other formula uses the three-argument form with true.
                if (formula.indexOf(' ') != -1 && formula.indexOf('\"') == -1)
                    cellNode.addAttribute("x:fmla", formula);
                else
                    cellNode.addAttribute("x:fmla", formula, true);
            }
        }
    }

    private void writeHead(String folderName, Element html, int sheetNum) {
        Element head = html.addElement("head");
        Element metaElem = head.addElement("meta");
        metaElem.addAttribute("http-equiv", "Content-Type");
        metaElem.addAttribute("content", ExportConstants.CONTENT_TYPE, false);

        metaElem = head.addElement("meta");
        metaElem.addAttribute("Name", "Excel Workbook Frameset", false);

        metaElem = head.addElement("meta");
        metaElem.addAttribute("Name", "ProgId");
        metaElem.addAttribute("content", "Excel.Sheet");

        resources.writeTitle(head);

        Element xmlElem = head.addIFComment("[if gte mso 9]").addElement("xml");
        resources.writeDocumentProperties(xmlElem);
        resources.writeCustomProperties(xmlElem);

        // office:settings
        Element node = xmlElem.addElement(new QName("OfficeDocumentSettings",
                resources.officeNs));
        Element colorsElem = node.addElement(new QName("Colors", resources.officeNs));
        com.android.a.a.g[] colors = FileUtil2.codeTable;
        QName colorN = new QName("Color", resources.officeNs);
        QName indexN = new QName("Index", resources.officeNs);
        QName rgbN = new QName("RGB", resources.officeNs);
        // Each of the 56 palette slots uses a colour set in colorPalette if there is one,
        // otherwise codeTable entry i + 8, so codeTable needs at least 64 entries.
        for (int i = 0; i < 56; i++) {
            com.android.a.a.g color;
            if (colorPalette[i] != null)
                color = colorPalette[i];
            else
                color = colors[i + 8];
            Element colorElem = colorsElem.addElement(colorN);
            colorElem.addElement(indexN).addText(numberToString(i)); //$NON-NLS-1$

            colorElem.addElement(rgbN).addText(
                    cachedColorName(color, "windowtext"));
        }

        metaElem = head.addElement("link");
        metaElem.addAttribute("rel", "File-List");

        // The shared buffer is cleared before each href is built, because it is reused for every
        // string.
        buffer.setLength(0);
        buffer.append("./"); //$NON-NLS-1$
        buffer.append(folderName);
        buffer.append('/');
        buffer.append("filelist.xml"); //$NON-NLS-1$
        metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$

        metaElem = head.addElement("link");
        metaElem.addAttribute("rel", "OLE-Object-Data");

        buffer.setLength(0);
        buffer.append("./"); //$NON-NLS-1$
        buffer.append(folderName);
        buffer.append('/');
        buffer.append("oledata.mso"); //$NON-NLS-1$
        metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$

        Vector<SheetView> sheets = workbook.getSheetVector();
        // Links are added only for the first sheetNum sheets and null entries are skipped, while
        // numbering still follows i + 1, so the Sheet file numbers can have gaps.
        for (int i = 0; i < sheetNum; i++) {
            SheetView s = sheets.elementAt(i);
            if (s != null) {
                metaElem = head.addElement("link");
                metaElem.addAttribute("id", "shLink"); //$NON-NLS-1$

                buffer.setLength(0);
                buffer.append("./"); //$NON-NLS-1$
                buffer.append(folderName);
                buffer.append("/");
                buffer.append("Sheet");
                buffer.append(i + 1);
                buffer.append(fileExtension);
                metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$
            }
        }

        Element style = head.addIFComment("[if !mso]").addElement("STYLE");
        style.addText("V\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        style.addText("O\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        style.addText("W\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        style.addText("X\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        style.addText(".shape {behavior:url(#default#VML);}", false); //$NON-NLS-1$

        finishHead(head, folderName);
    }

    /**
     * Writes the drawing objects of the sheet: the selected ones when the
     * shape manager asks for it, otherwise those lying in the given ranges.
     *
     * @param ranges
     *            the cell ranges whose drawing objects are written.
     * @param sheet
     *            the sheet holding the drawing objects.
     * @param parent
     *            the output XML element.
     */
    private void writeChartObjects(Vector<CellRange> ranges, SheetView sheet,
            Element parent) {
        if (ranges == null)
            return;

        EditModel table = sheet.getEditModel();
        if (table == null) {
            return;
        }
        AutoShapeManager model = (AutoShapeManager) table;
        EditableObject[] list;

        // When floating objects exist and the formula bar is not editing an address, only the
        // active table's selected objects are written, at their own row and column, and ranges is
        // ignored after the null check.
        if (model.hasFloatingObjects()
                && !MainApp.getInstance().getMainControl().formulaBar
                        .isAddressEditing()) {
            list = MainApp.getInstance().getActiveTable().getMediator()
                    .getSelectedObjects(3);
            int size = list.length;
            for (int i = 0; i < size; i++) {
                /*
                 * One writer is reused for all shapes.
                 */
                if (drawingWriter == null) {
                    drawingWriter = new VmlShapeWriter(1, resources, this);
                    drawingWriter.reset();
                } else {
                    drawingWriter.init(1, resources, this);
                }

                drawingWriter.writeShapeAt(parent, list[i], false,
                        list[i].getRowIndex(), list[i].getColumnIndex());
            }
            return;
        }

        int size = ranges.size();
        // A null range is skipped. Each object is written with the range's top-left cell as its
        // origin.
        for (int i = 0; i < size; i++) {
            CellRange range = ranges.elementAt(i);
            if (range == null)
                continue;

            Vector<EditableObject> c = model.getObjectsInRect(range.r0(),
                                                                range.r1(),
                                                                range.c0(),
                                                                range.c1(),
                                                                true);
            int n = c.size();
            for (int j = 0; j < n; j++) {
                // One writer is created once and then reinitialised before each shape, so state
                // from the last shape does not carry over.
                if (drawingWriter == null) {
                    drawingWriter = new VmlShapeWriter(1, resources, this);
                    drawingWriter.reset();
                } else {
                    drawingWriter.init(1, resources, this);
                }
                drawingWriter.writeShapeAt(parent, c.elementAt(j), false,
                        range.r0(), range.c0());
            }
        }
    }

    private void writeHtmlDocument(Document doc, int sheetNum,
            StyleConverter styleConverter) {
        int zoomScale = 100;

        Element html = doc.addElement(new QName("html", resources.htmlNs));
        resources.addNamespaces(html);

        Element head = html.addElement("head");
        Element metaElem = head.addElement("meta");
        metaElem.addAttribute("http-equiv", "Content-Type");
        metaElem.addAttribute("content", ExportConstants.CONTENT_TYPE, false);

        sheetModel = sheet.getSheetModel();
        // Gridlines default to shown and formula display to off. Only a Boolean found at attribute
        // 9 or 6 changes them.
        int[] index = (int[]) sheetModel.getAttribute(210, 1);
        displayFormulas = false;
        showGridlines = true;
        if (index != null) {
            Object v = sheetModel.getAttribute(index[0], 9);
            if (v instanceof Boolean)
                showGridlines = ((Boolean) v).booleanValue();
            v = sheetModel.getAttribute(index[0], 6);
            if (v instanceof Boolean)
                displayFormulas = ((Boolean) v).booleanValue();
        }
        if (!sheet.isChartSheet()) {
            document = new STDocument(sheetModel, 7);
            styleManager = document.getAttributeStyleManager();
            writeSheetContent(html, head);
            // The comment script is written only for a worksheet that actually has comment ids.
            if (commentIds != null && commentIds.size() > 0) {
                writeCommentScript(head);
            }
        } else {
            Element body = html.addElement("body");

            Element xmlElem = body.addIFComment("[if gte mso 9]").addElement("xml")
                    .addElement(new QName("WebChart", resources.excelNs));
            Element paleEl = xmlElem.addElement(new QName("Palette", resources.excelNs));
            int chartId = sheet.getChartId();
            ChartObject iDoc = (ChartObject) workbook.getIApplicationChart(chartId);
            int chartOff = iDoc.getChartIndex();
            /*
             * One writer is reused for all shapes.
             */
            if (drawingWriter == null) {
                drawingWriter = new VmlShapeWriter(1, resources, this);
                drawingWriter.reset();
            } else {
                drawingWriter.init(1, resources, this);
            }
            FloatView ch = new FloatView(sheetModel, chartOff, drawingWriter,
                    this);
            int restype = AttrHelper.getIntAttr(sheetModel, chartOff,
                    196608, -197);
            // When bit 1 of the resize flags is set, zoomScale becomes -1 instead of a percentage,
            // and writeSheetHead passes that value on unchanged.
            if (FileUtil2.isBitSet(restype, 1)) {
                zoomScale = -1;
            } else {
                double scale = AttrHelper.getIntAttrNoDefault(sheetModel,
                                                              chartOff,
                                                              196608,
                                                              16197);
                // The stored value is divided by 735 to get a zoom factor; for example 1470 gives
                // 2.0 and a zoom of 200. Factors below 0.1 or above 4 fall back to 1, so zoomScale
                // stays within 10 to 400 unless bit 1 is set.
                scale /= 735;
                if (scale < 0.1 || scale > 4)
                    scale = 1;
                zoomScale = (int) (scale * 100);
            }
            /* write the chart */
            ch.writeChart(xmlElem, 1, 1.0F);

            com.android.a.a.g[] colors = FileUtil2.codeTable;
            QName colorEle = new QName("Entry", resources.excelNs);
            Element entryElem;
            // Same 56-slot rule as the head palette: colorPalette overrides, otherwise codeTable[j
            // + 8].
            for (int j = 0; j < 56; j++) {
                entryElem = paleEl.addElement(colorEle);
                com.android.a.a.g color;
                if (colorPalette[j] != null)
                    color = colorPalette[j];
                else
                    color = colors[j + 8];
                entryElem.addText(cachedColorName(color, "windowtext"));

            }

            body.addIFElement("[if !supportChartImage]", (short) 18);
            String photoName = resources.nextFileName(resources.filesDir, ".gif");

            // The width and height in pixels come from the same point attributes, 16197 and 16198,
            // scaled by pixelsPerPoint; 16197 also drives the zoom factor above.
            int w = (int) (AttrHelper.getIntAttrNoDefault(sheetModel,
                                                          chartOff,
                                                          196608,
                                                          16197) * MeasureUtil.pixelsPerPoint);
            int h = (int) (AttrHelper.getIntAttrNoDefault(sheetModel,
                                                          chartOff,
                                                          196608,
                                                          16198) * MeasureUtil.pixelsPerPoint);

            com.android.a.a.e.e bmp = new com.android.a.a.e.e(w, h, 2);
            com.android.a.a.q g = (com.android.a.a.q) bmp.getGraphics();
            com.android.a.a.d_2.a(g, 0, 0, w, h);
            // switch the rendering hint on while painting
            g.setRenderingHint(com.android.a.a.af.b,
                    com.android.a.a.af.c);
            VChart chart = iDoc.getChart();
            chart.setBounds(0, 0, w, h);
            int oldSPID = chart.getSelectItem();
            // The editing state and selected item are saved here and restored after painting, so
            // exporting the image leaves the chart as the user had it.
            boolean oldIsEditing = iDoc.isEditing();
            if (oldIsEditing)
                iDoc.setEditing(false);
            if (oldSPID >= 0)
                chart.setSelectedItem(-1);

            EditableObject[] objects = iDoc.getShapeModel().getCurrentObjects();
            int length;
            if (objects != null) {
                length = objects.length;
            } else {
                length = 0;
            }
            Vector<EditableObject> selects = null;

            // deselect the objects so the selection is not painted into the image
            EditableObject eObj;
            // Every selected object, and every selected object inside a selected chart object, is
            // deselected and recorded in selects before painting, so the loop after paintChart can
            // reselect exactly those objects.
            for (int i = 0; i < length; i++) {
                eObj = objects[i];
                if (eObj.isSelected()) {
                    if (selects == null)
                        selects = new Vector<EditableObject>();
                    selects.add(eObj);
                    if (eObj.getType() == 3) {
                        ChartObject cObj = (ChartObject) eObj.getChartObject();
                        cObj.getChart().setSelectedItem(-1);
                        eObj.select(null, false);
                        EditableObject[] innerObjects = cObj.getShapeModel().getCurrentObjects();
                        if (innerObjects != null) {
                            int innerSize = innerObjects.length;
                            for (int j = 0; j < innerSize; j++) {
                                if (innerObjects[j].isSelected()) {
                                    innerObjects[j].select(null, false);
                                    selects.add(innerObjects[j]);
                                }
                            }
                        }
                    } else {
                        eObj.select(null, false);
                    }
                }
            }
            chart.paintChart(g, false, 0);
            // Restores the selection recorded before painting. Chart objects get item 0 selected
            // again, not their earlier item, because the earlier item was not saved.
            int count = selects != null ? selects.size() : 0;
            EditableObject s;
            for (int i = 0; i < count; i++) {
                s = selects.get(i);
                if (s.getType() == 3) {
                    ChartObject cObj = (ChartObject) s.getChartObject();
                    cObj.getChart().setSelectedItem(0);
                }
                s.select(null, true);
            }
            if (oldIsEditing)
                iDoc.setEditing(true);
            if (oldSPID >= 0)
                chart.setSelectedItem(oldSPID);

            /* restore the rendering hint */
            g.setRenderingHint(com.android.a.a.af.b,
                    com.android.a.a.af.d);
            // Type 2 is tried first with a .gif name; if that write fails, a new .png name is
            // taken and type 3 is used. The img src always points at whichever file was written
            // last.
            boolean suc = ImageToFile.imageToFile(bmp, photoName, 2);
            if (!suc) {
                photoName = resources.nextFileName(resources.filesDir, ".png");
                ImageToFile.imageToFile(bmp, photoName, 3);
            }

            Element imgEl = body.addElement("img");
            imgEl.addAttribute("src", photoName);
            String name = sheet.getName();
            imgEl.addAttribute("alt", name);

            body.addIFElement("", (short) 19);
        }

        writeSheetHead(head, sheetNum, zoomScale, styleConverter);
    }

    private void writeProtection(Element workbookParent) {
        Object obj = workbook.getDoorsUnit(0, 1, 11);
        if (obj == null)
            return;
        int[] value = (int[]) obj;
        Element winsV = workbookParent.addElement(new QName("ProtectStructure",
                resources.excelNs));
        // Bit 0 of the first value sets ProtectStructure and bit 1 sets ProtectWindows.
        String text = (value[0] & 1) == 1 ? "True" : "False";
        winsV.addText(text);
        workbookParent.addElement(new QName("ProtectWindows", resources.excelNs)).addText(
                (value[0] & 2) == 2 ? "True" : "False");
    }

    /**
     * Write the script which will be used by page of frame.
     *   
     */
    private void writeScript(Element parent, int sheetNum) {
        Element scriptElem = parent.addElement("script");
        scriptElem.addAttribute("language", "JavaScript");
        buffer.setLength(0);
        buffer.append("\n<!--\n");
        String sheetName = "frTabs";
        // A negative sheetNum writes the redirect used by the tab frame. Otherwise the script
        // polls every 150 ms until both frames are complete, then activates sheetNum.
        if (sheetNum < 0) {
            buffer.append("if (window.name!=\"");
            buffer.append(sheetName);
            buffer.append("\")\n"); //$NON-NLS-1$

            String fileName = "Main-File";
            buffer.append("window.location.replace(document.all.item(\"");
            buffer.append(fileName);
            buffer.append("\").href);");
            buffer.append("\n");
        } else {
            buffer.append("function updataSheet()\n");
            buffer.append("{\n");

            buffer.append("if (parent.window.g_iIEVer>=4) {\n"); //$NON-NLS-1$
            buffer.append("if (parent.document.readyState==\"complete\"\n"); //$NON-NLS-1$
            buffer.append("&& parent.frames['"); //$NON-NLS-1$
            buffer.append(sheetName);
            buffer.append("'].document.readyState==\"complete\")\n"); //$NON-NLS-1$
            buffer.append("parent.fnSetActiveSheet("); //$NON-NLS-1$
            buffer.append(sheetNum);
            buffer.append(");\n"); //$NON-NLS-1$
            buffer.append("else\n"); //$NON-NLS-1$
            buffer.append("window.setTimeout(\"updataSheet();\",150);\n"); //$NON-NLS-1$
            buffer.append("}\n"); //$NON-NLS-1$
            buffer.append("}\n"); //$NON-NLS-1$
            buffer.append("if (window.name!=\""); //$NON-NLS-1$
            buffer.append("frSheet");
            buffer.append("\")\n"); //$NON-NLS-1$
            buffer.append("window.location.replace(\"../"); //$NON-NLS-1$
            buffer.append(exportName);
            buffer.append("\");\n"); //$NON-NLS-1$
            buffer.append("else\n"); //$NON-NLS-1$
            buffer.append("updataSheet();\n"); //$NON-NLS-1$
        }

        buffer.append("// -->\n"); //$NON-NLS-1$
        scriptElem.addText(buffer.toString(), false);
    }

    private void writeSheetHead(Element head, int sheetNum, int zoomScale, StyleConverter converter) {
        Element metaElem = head.addElement("meta"); //$NON-NLS-1$
        metaElem.addAttribute("Name", "ProgId"); //$NON-NLS-1$
        metaElem.addAttribute("content", "Excel.Sheet"); //$NON-NLS-1$

        metaElem = head.addElement("link"); //$NON-NLS-1$
        metaElem.addAttribute("rel", "Stylesheet"); //$NON-NLS-1$
        metaElem.addAttribute("href", "stylesheet".concat(".css"));

        metaElem = head.addElement("link"); //$NON-NLS-1$
        metaElem.addAttribute("id", "Main-File"); //$NON-NLS-1$
        metaElem.addAttribute("rel", "Main-File"); //$NON-NLS-1$
        buffer.setLength(0);
        buffer.append("../"); //$NON-NLS-1$
        buffer.append(exportName);
        metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$

        Element styleElem = head.addIFComment("[if !mso]").addElement("STYLE"); //$NON-NLS-1$
        styleElem.addText("v\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        styleElem.addText("o\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        styleElem.addText("w\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        styleElem.addText("x\\:* {behavior:url(#default#VML);}", false); //$NON-NLS-1$
        styleElem.addText(".shape {behavior:url(#default#VML);}", false); //$NON-NLS-1$

        // When drawings are hidden, a second style hides every VML element in browsers other than
        // Office.
        if (!drawingsVisible) {
            styleElem = head.addIFComment("[if !mso]").addElement("style"); //$NON-NLS-1$
            styleElem.addText("v\\:* {display:none;}"); //$NON-NLS-1$
        }

        writeScript(head, sheetNum);

        Element ifcElem = head.addIFComment("[if gte mso 9]"); //$NON-NLS-1$
        // The style sheet is skipped for EIO conversion, but the XML worksheet body is always
        // written.
        if (!MainControl.forEIOConvert) {
            styleElem = head.addElement("style"); //$NON-NLS-1$
            writeStyleSheet(styleElem, converter, sheetNum);
        }
        styleElem = ifcElem.addElement("xml"); //$NON-NLS-1$
        writeSheetBody(styleElem, zoomScale, converter);
    }

    /**
     * Writes the worksheet options, page breaks, data tables, conditional
     * formats and data validations of the sheet.
     */
    private void writeSheetBody(Element parent, int sheetshieldId,
            StyleConverter converter) {
        writeWorksheetOptions(parent, sheetModel, sheetshieldId, converter);
        writePageBreaks(parent, sheetModel);
        int[] keys = (int[]) sheetModel.getAttribute(210, 14);
        // Data tables and validations are written only for non-empty key arrays. Conditional
        // formats need only a non-null array.
        if (keys != null && keys.length > 0) {
            writeDataTables(sheetModel, parent, keys);
        }
        keys = (int[]) sheetModel.getAttribute(210, 7);
        if (keys != null) {
            writeConditionalFormats(parent, keys);
        }
        keys = (int[]) sheetModel.getAttribute(210, 10);

        if (keys != null && keys.length > 0) {
            writeDataValidations(parent, keys);
        }
    }
}
