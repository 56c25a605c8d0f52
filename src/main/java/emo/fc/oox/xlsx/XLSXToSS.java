package emo.fc.oox.xlsx;

import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.book.model.CellAttribute;
import emo.book.model.LibSet;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.link.FileLink;
import emo.doors.object.FormulaCommonError;
import emo.fc.biff.BiffSheetReader2;
import emo.fc.biff.CellAttrWriter;
import emo.fc.biff.HeaderFooterComposer;
import emo.fc.convert.ShapeUtil;
import emo.fc.i.export2.SheetModelSteps;
import emo.fc.d.charfmt.DocReadUtility.PendingEdit;
import emo.fc.oox.docprops.CorePropsReader;
import emo.fc.oox.docprops.CustomPropsReader;
import emo.fc.oox.docprops.ExtendedPropsReader;
import emo.fc.oox.drawing.ElementAttributes;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.fc.para.FileUtil2;
import emo.fc.util.ExceptionLogger;
import emo.i.build.BuildOptions;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.sheet.data.Formula;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss1.SheetView;
import emo.style.FormulaToken;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.Node;
import orge.dom4j.ElementHandler;

/**
 * Reads a SpreadsheetML package (.xlsx and its template and macro variants) into the spreadsheet
 * model; it is OoxmlDocument's format builder for document type 27. It reads workbook.xml (sheet
 * names, visibility, defined names and the workbook view), the theme, styles.xml (number formats,
 * fonts, fills, borders, cellXfs and dxfs), sharedStrings.xml, the document properties and each
 * worksheet or chartsheet part (sheetPr, sheetViews with panes, sheetFormatPr, cols, sheetData,
 * autoFilter, mergeCells, conditionalFormatting, dataValidations, hyperlinks, printOptions, pageMargins, pageSetup, headerFooter, page breaks,
 * drawing, legacyDrawing with its comments, oleObjects, controls). Cells, rows, columns and
 * names are written with the model calls of the binary reader BiffWorkbookReader, cell styles on
 * the TextStyle fields the style table stores and SSToXLSX writes back; drawings, VML shapes and
 * comments go through ElementAttributes. With buildAll every sheet is built in processMain;
 * otherwise the sheets after the active one are queued and built by buildFilePart.
 */
public class XLSXToSS implements BuildOptions {
    private static final String REL_STYLES = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
    private static final String REL_SHARED_STRINGS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings";
    private static final String REL_THEME = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
    private static final String REL_COMMENTS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments";
    /**
     * ST_BorderStyle of SpreadsheetML in its schema order; the position is the binary format's
     * line style code (0 none, 1 thin ... 13 slantDashDot), which BiffSheetReader2 turns into a
     * line index and width.
     */
    private static final String[] BORDER_STYLES = {"none", "thin", "medium", "dashed", "dotted", "thick", "double",
            "hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot"};

    protected OoxmlDocument context;
    private String filePath;
    private boolean buildAll;
    private Workbook workbook;
    private DoorsDocument document;
    private LibSet styleTable;
    private CellAttrWriter cellWriter;
    private AttributeTable attrPool;
    private RelationResolver bookRelations;
    private int bookViewRow;
    private int charWidth = 8;
    /**
     * Shared string table: a String, or an Object[] of runs {TextStyle or null, text} for rich
     * text (see processSi).
     */
    private Vector<Object> sharedStrings;
    private Vector<TextStyle> fonts;
    private Vector<Element> fills;
    private Vector<Element> borders;
    private Hashtable<Integer, String> numberFormats;
    private ResourceBundle builtinFormats;
    /**
     * cellXfs index -> style index of the workbook's style table, or -1.
     */
    private int[] xfStyles;
    /**
     * dxfs index -> style index of the workbook's style table: the styles conditional format
     * rules name by dxfId.
     */
    private int[] dxfStyles;
    /**
     * Sheet index -> part path, in workbook order; sheets before nextSheetToBuild are built.
     */
    private ArrayList<String> sheetPaths;
    private int nextSheetToBuild;
    private SheetView sheet;
    private DoorsRecord sheetTable;
    private Document2 richTextDocument;
    private int paragraphAttr;
    private int textAttr;
    private boolean hasRowLevels;
    private boolean hasColumnLevels;
    /**
     * Default row height and column width of the sheet being read, in pixels (sheetFormatPr, else
     * the sheet's own defaults).
     */
    private int defaultRowHeight;
    private int defaultColumnWidth;
    /**
     * Zero-based index of the last row read in the current sheet, -1 before the first.
     */
    private int lastRowIndex;
    /**
     * Header (0) and footer (1) text of each sheet, in the &amp;-code form the binary HEADER and
     * FOOTER records share with SpreadsheetML; composed once every sheet is read.
     */
    private String[][] headerFooters;
    /**
     * Shared formulas of the sheet being read: si -> index into sharedFormulaRows.
     */
    private HashMap<String, Integer> sharedFormulaIndex;
    private Vector<Integer> sharedFormulaRows;
    /**
     * Array formulas of the sheet being read and their ranges {firstRow, firstColumn, lastRow,
     * lastColumn}, index for index, as the binary reader's shapeRelatedFormulas and arrayRanges.
     */
    private Vector<ValueWrapper> arrayFormulas;
    private Vector<int[]> arrayRanges;
    private ElementAttributes drawingReader;
    /**
     * Root of the sheet's VML part while its drawing is read; ElementAttributes removes the VML
     * shapes it builds from it.
     */
    private Node vmlNode;

    public XLSXToSS(OoxmlDocument context, String filePath, boolean buildAll) {
        this.context = context;
        this.filePath = filePath;
        this.buildAll = buildAll;
    }

    /**
     * Reads the package and returns the document, or null when the workbook part cannot be read.
     * Mode 1 opens the file's own document, any other mode a preview document, as
     * BiffWorkbookReader does.
     */
    public DoorsDocument processMain(int mode) {
        try {
            Element root = context.readRootElement(context.mainPartName);
            if (root == null) {
                return null;
            }
            bookRelations = context.loadPartRelationships(context.mainPartName);
            Vector<Element> sheetElements = new Vector<>();
            Element sheets = root.element("sheets");
            if (sheets != null) {
                List list = sheets.elements("sheet");
                for (int i = 0; i < list.size(); i++) {
                    sheetElements.addElement((Element) list.get(i));
                }
            }
            int sheetCount = Math.max(1, sheetElements.size());
            document = mode == 1 ? DocumentRegistry.create(filePath, sheetCount, true) : DocumentRegistry.open(filePath, sheetCount);
            workbook = document.getWorkBook();
            workbook.setFCFlag(24);
            bookViewRow = SheetModelSteps.initWindowSettings(workbook);
            cellWriter = new CellAttrWriter(styleTable = workbook.getLibSet());
            attrPool = workbook.getParent().getRecordCache();
            // The 1904 date system, stored where the binary reader's DATEMODE and SSToXLSX keep it.
            Element workbookPr = root.element("workbookPr");
            if (workbookPr != null && isTrue(workbookPr.attributeValue("date1904"))) {
                workbook.getParent().setCellValue(600001, 10, 1, Boolean.TRUE);
            }
            // A part that fails to read leaves its tables as far as they got; the sheets are
            // still read.
            try {
                readTheme();
                readStyles();
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
            try {
                readSharedStrings();
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }

            Vector<emo.book.model.SheetView> sheetVector = workbook.getSheetVector();
            sheetPaths = new ArrayList<>();
            for (int i = 0; i < sheetElements.size() && i < sheetVector.size(); i++) {
                Element sheetElement = sheetElements.elementAt(i);
                emo.book.model.SheetView target = sheetVector.elementAt(i);
                String name = sheetElement.attributeValue("name");
                if (name != null) {
                    target.setName(name);
                }
                // hidden and veryHidden use the sheet flags the binary reader sets for its
                // hidden (4) and very hidden (12) sheets.
                String state = sheetElement.attributeValue("state");
                if ("hidden".equals(state)) {
                    target.getDataSheet().setValue(201, 4, Integer.valueOf(4));
                    target.setFilterFlag(true);
                } else if ("veryHidden".equals(state)) {
                    target.getDataSheet().setValue(201, 4, Integer.valueOf(12));
                    target.setFilterFlag(true);
                }
                sheetPaths.add(bookRelations != null ? context.resolveTargetPath(bookRelations, sheetElement.attributeValue("id"), null, 0) : null);
            }

            Element definedNames = root.element("definedNames");
            if (definedNames != null) {
                try {
                    readDefinedNames(definedNames);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }

            int activeTab = 0;
            Element bookViews = root.element("bookViews");
            Element bookView = bookViews != null ? bookViews.element("workbookView") : null;
            if (bookView != null) {
                activeTab = NumberParser2.parseInt(bookView.attributeValue("activeTab"), 0);
                readBookView(bookView);
            }
            SheetModelSteps.setActiveSheet(workbook, bookViewRow, activeTab);
            // Lazy loads build the sheets up to the active one now; buildFilePart builds the rest.
            buildSheets(buildAll ? sheetPaths.size() : activeTab + 1);

            new CorePropsReader().readProperties(context, document);
            new ExtendedPropsReader().readProperties(context, document);
            new CustomPropsReader().readProperties(context, document);
            context.applyThumbnail(document);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            if (buildAll) {
                release();
            }
        }
        return document;
    }

    /**
     * Defined names, kept as the binary reader's NAME record keeps them: the name in the book
     * sheet's name row (17) and a DefinedName with the parsed formula in row 21, its count the
     * one-based sheet of a sheet-local name. Built-in names lose their _xlnm. prefix, and
     * _FilterDatabase is stored as DataBase, the binary reader's built-in name 13. A name whose
     * formula does not parse keeps only its name entry.
     */
    private void readDefinedNames(Element definedNames) {
        DoorsRecord bookSheet = workbook.getDoorsSheet(0);
        Vector<emo.book.model.SheetView> sheetVector = workbook.getSheetVector();
        List list = definedNames.elements("definedName");
        int nameIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            Element definedName = (Element) list.get(i);
            String name = definedName.attributeValue("name");
            if (name == null) {
                continue;
            }
            if (name.startsWith("_xlnm.")) {
                name = name.substring(6);
            }
            name = SheetModelSteps.definedName(name);
            if (name == null) {
                continue;
            }
            bookSheet.setValue(17, nameIndex++, name);
            int localSheet = NumberParser2.parseInt(definedName.attributeValue("localSheetId"), -1);
            emo.book.model.SheetView owner = localSheet >= 0 && localSheet < sheetVector.size() ? sheetVector.elementAt(localSheet) : sheetVector.elementAt(0);
            String text = definedName.getText();
            ValueWrapper formula = null;
            try {
                formula = text != null && text.length() > 0 ? FormulaEvaluator.parseFormulaAt("=" + text, owner, 0, 0) : null;
            } catch (Exception e) {
                // a formula that does not parse leaves the name without a DefinedName entry
            }
            SheetModelSteps.addDefinedName(bookSheet, localSheet, name, formula);
        }
    }

    /**
     * Scroll bars, sheet tabs and first shown tab of the workbook view, on the book view values
     * the binary reader's WINDOW1 record sets (1, 2, 3 and 4).
     */
    private void readBookView(Element bookView) {
        DoorsRecord bookSheet = workbook.getDoorsSheet(0);
        if (isFalse(bookView.attributeValue("showHorizontalScroll"))) {
            bookSheet.setValue(bookViewRow, 1, Boolean.FALSE);
        }
        if (isFalse(bookView.attributeValue("showVerticalScroll"))) {
            bookSheet.setValue(bookViewRow, 2, Boolean.FALSE);
        }
        if (isFalse(bookView.attributeValue("showSheetTabs"))) {
            bookSheet.setValue(bookViewRow, 3, Boolean.FALSE);
        }
        String firstSheet = bookView.attributeValue("firstSheet");
        if (firstSheet != null) {
            bookSheet.setValue(bookViewRow, 4, Integer.valueOf(NumberParser2.parseInt(firstSheet, 0)));
        }
    }

    /**
     * Builds queued sheets up to (not including) position end, then finishes the workbook as the
     * binary reader does after its sheets.
     */
    private void buildSheets(int end) {
        if (sheetPaths == null) {
            return;
        }
        Vector<emo.book.model.SheetView> sheetVector = workbook.getSheetVector();
        while (nextSheetToBuild < end && nextSheetToBuild < sheetPaths.size()) {
            String path = sheetPaths.get(nextSheetToBuild);
            if (path != null) {
                try {
                    readSheet((SheetView) sheetVector.elementAt(nextSheetToBuild), path);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
            nextSheetToBuild++;
        }
        if (headerFooters != null && nextSheetToBuild >= sheetPaths.size()) {
            try {
                HeaderFooterComposer composer = new HeaderFooterComposer(workbook);
                composer.compose(headerFooters, null, null);
                composer.release();
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
            headerFooters = null;
        }
        workbook.setRefresh(true);
        workbook.getMainSave().setSaveState(1);
        workbook.recoverData();
        ShapeUtil shapeUtil = context.shapeUtil;
        if (shapeUtil != null && shapeUtil.sheetObjects != null) {
            int fcFlag = workbook.getFCFlag();
            workbook.setFCFlag(24);
            shapeUtil.applySheetPaths(workbook);
            workbook.setFCFlag(fcFlag);
        }
    }

    /**
     * Loads the workbook's theme into the document context, so theme colours and fonts resolve
     * through its ThemeColorParser.
     */
    private void readTheme() {
        String themePath = bookRelations != null ? context.resolveTargetPath(bookRelations, REL_THEME, null, 1) : null;
        if (themePath != null && context.partExists(themePath)) {
            context.startWithName(themePath);
        }
    }

    /**
     * Reads styles.xml: number formats, fonts, fills and borders, then builds one cell style per
     * cellXfs entry. Indexed colours come from the part's own palette when it has one.
     */
    private void readStyles() {
        ThemeColorParser colors = context.getRelationshipHelper();
        // Indexed colours 0 to 7 repeat 8 to 15, as the binary readers move a colour index below 8
        // up by 8; the default table leaves those slots empty.
        com.android.a.a.g[] palette = FileUtil2.codeTable.clone();
        for (int i = 0; i < 8 && i + 8 < palette.length; i++) {
            if (palette[i] == null) {
                palette[i] = palette[i + 8];
            }
        }
        colors.setIndexedColors(palette);
        String stylesPath = bookRelations != null ? context.resolveTargetPath(bookRelations, REL_STYLES, null, 1) : null;
        Element root = stylesPath != null ? context.readRootElement(stylesPath) : null;
        numberFormats = new Hashtable<>();
        fonts = new Vector<>();
        fills = new Vector<>();
        borders = new Vector<>();
        if (root == null) {
            xfStyles = new int[0];
            dxfStyles = new int[0];
            return;
        }
        Element colorsElement = root.element("colors");
        if (colorsElement != null && colorsElement.element("indexedColors") != null) {
            List entries = colorsElement.element("indexedColors").elements("rgbColor");
            for (int i = 0; i < entries.size() && i < palette.length; i++) {
                String rgb = ((Element) entries.get(i)).attributeValue("rgb");
                if (rgb != null && rgb.length() >= 6) {
                    palette[i] = emo.fc.export.ColorUtil.parseColor(rgb.substring(rgb.length() - 6));
                }
            }
            colors.setIndexedColors(palette);
        }
        StringBuffer formatBuffer = new StringBuffer();
        Element numFmts = root.element("numFmts");
        if (numFmts != null) {
            List list = numFmts.elements("numFmt");
            for (int i = 0; i < list.size(); i++) {
                Element numFmt = (Element) list.get(i);
                String code = numFmt.attributeValue("formatCode");
                if (code == null) {
                    continue;
                }
                // The same clean-up as the binary reader's FORMAT record.
                String format = "General";
                try {
                    format = BiffSheetReader2.cleanFormatCode(BiffSheetReader2.normalizeNumFormat(code.equalsIgnoreCase("m/d/yy") ? "yyyy-m-d" : code), formatBuffer);
                } catch (Exception e) {
                    // an unsupported format code keeps the general format
                }
                numberFormats.put(NumberParser2.parseInt(numFmt.attributeValue("numFmtId"), -1), format);
            }
        }
        Element fontsElement = root.element("fonts");
        if (fontsElement != null) {
            List list = fontsElement.elements("font");
            for (int i = 0; i < list.size(); i++) {
                fonts.addElement(readFont((Element) list.get(i)));
            }
        }
        // The default font's character width scales column widths, measured as SSToXLSX measures
        // the widths it writes (NumberFormatHelper.getFontPixelSize); without a name and size the
        // reader's default width stays.
        if (fonts.size() > 0 && fonts.elementAt(0).hasFontName && fonts.elementAt(0).hasFontSize) {
            TextStyle first = fonts.elementAt(0);
            charWidth = emo.fc.biff.NumberFormatHelper.getFontPixelSize(first.fontName, (int) first.fontSize);
        }
        Element fillsElement = root.element("fills");
        if (fillsElement != null) {
            List list = fillsElement.elements("fill");
            for (int i = 0; i < list.size(); i++) {
                fills.addElement((Element) list.get(i));
            }
        }
        Element bordersElement = root.element("borders");
        if (bordersElement != null) {
            List list = bordersElement.elements("border");
            for (int i = 0; i < list.size(); i++) {
                borders.addElement((Element) list.get(i));
            }
        }
        Vector<String> customFormats = new Vector<>();
        Element cellXfs = root.element("cellXfs");
        List xfs = cellXfs != null ? cellXfs.elements("xf") : null;
        xfStyles = new int[xfs != null ? xfs.size() : 0];
        for (int i = 0; i < xfStyles.length; i++) {
            TextStyle style = buildXfStyle((Element) xfs.get(i), customFormats);
            xfStyles[i] = styleTable.indexOf(style);
        }
        // cellXfs 0 is the workbook's default (Normal) style: it becomes the book style, as the
        // binary reader's default XF does (BiffSheetReader2.buildStyles), and cells in that style
        // carry no attribute of their own.
        if (xfStyles.length > 0 && xfStyles[0] >= 0) {
            int baseLibIndex = xfStyles[0];
            workbook.getDoorsSheet(0).setValue(1, 2, Integer.valueOf(baseLibIndex));
            workbook.setBookAttr(styleTable.cellAt(baseLibIndex));
            for (int i = 0; i < xfStyles.length; i++) {
                if (xfStyles[i] == baseLibIndex) {
                    xfStyles[i] = -1; // choice: -1 (no attribute, the book style applies) rather than the BIFF8 reader's -2 marker, whose reader is not in the tree
                }
            }
        }
        // One style per dxf, in dxfs order: the position is the dxfId SSToXLSX.processCF writes
        // (a rule's style in its cfStyleRefVec order, as writeDxfs writes the dxf elements).
        Element dxfs = root.element("dxfs");
        List dxfList = dxfs != null ? dxfs.elements("dxf") : null;
        dxfStyles = new int[dxfList != null ? dxfList.size() : 0];
        for (int i = 0; i < dxfStyles.length; i++) {
            dxfStyles[i] = styleTable.indexOf(buildDxfStyle((Element) dxfList.get(i), customFormats, formatBuffer));
        }
        if (customFormats.size() > 0) {
            workbook.setDoorsRowArray(0, 22, customFormats.toArray());
        }
    }

    /**
     * One font element as a TextStyle, on the fields the style table (StyleAttrCache) stores and
     * SSToXLSX.writeFontFormat writes back: strike is underline (-298), the underline type is
     * align (-301, 2 single, 3 double, as the Excel 2003 XML reader sets it) and the script is
     * decoration (-297, 1 superscript, 2 subscript).
     */
    private TextStyle readFont(Element fontElement) {
        TextStyle font = new TextStyle();
        List children = fontElement.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            String val = child.attributeValue("val");
            if ("name".equals(name) || "rFont".equals(name)) {
                if (val != null) {
                    font.hasFontName = true;
                    font.fontName = val;
                }
            } else if ("sz".equals(name)) {
                float size = NumberParser2.parseFloat(val, -1.0F);
                if (size > 0.0F) {
                    font.hasFontSize = true;
                    font.fontSize = BiffSheetReader2.roundToHalf(size);
                }
            } else if ("b".equals(name)) {
                if (isOn(val)) {
                    font.isBold = true;
                    font.hasFontStyle = true;
                    font.fontStyle |= 1;
                }
            } else if ("i".equals(name)) {
                if (isOn(val)) {
                    font.isItalic = true;
                    font.hasFontStyle = true;
                    font.fontStyle |= 2;
                }
            } else if ("strike".equals(name)) {
                font.hasUnderline = true;
                font.underline = isOn(val) ? 1 : 0;
            } else if ("u".equals(name)) {
                // single (the default) and singleAccounting give 2, double and doubleAccounting 3
                if (!"none".equals(val)) {
                    font.hasAlign = true;
                    font.align = val != null && val.startsWith("double") ? 3 : 2;
                }
            } else if ("vertAlign".equals(name)) {
                if ("superscript".equals(val)) {
                    font.hasDecoration = true;
                    font.decoration = 1;
                } else if ("subscript".equals(val)) {
                    font.hasDecoration = true;
                    font.decoration = 2;
                }
            }
        }
        ThemeColorParser colors = context.getRelationshipHelper();
        colors.parseColor(fontElement, null, -1);
        if (colors.getColor() != null) {
            font.hasColor = true;
            font.color = colors.getColor();
        }
        return font;
    }

    /**
     * A font flag element (b, i, strike) is on unless its val says 0 or false.
     */
    private static boolean isOn(String val) {
        return val == null || isTrue(val);
    }

    /**
     * An xsd:boolean attribute that is present and true.
     */
    private static boolean isTrue(String val) {
        return "1".equals(val) || "true".equalsIgnoreCase(val);
    }

    /**
     * An xsd:boolean attribute that is present and false.
     */
    private static boolean isFalse(String val) {
        return "0".equals(val) || "false".equalsIgnoreCase(val);
    }

    /**
     * The cell style of one cellXfs entry: its font, number format, alignment, protection, fill
     * and border, on the TextStyle fields the style table (StyleAttrCache) stores and SSToXLSX
     * writes back, as the UOF workbook loader (WorkbookXmlLoader) and the Excel 2003 XML reader
     * set them: number format hasFrame (type and code), horizontal type, vertical textDirection,
     * indent rotation, angle leading, stacked snap, wrap keepTogether, shrink hidden, locked and
     * hidden spacingBefore and spacingAfter, fill tabs, borders flags one to six.
     */
    private TextStyle buildXfStyle(Element xf, Vector<String> customFormats) {
        int fontId = NumberParser2.parseInt(xf.attributeValue("fontId"), 0);
        TextStyle style = fontId >= 0 && fontId < fonts.size() ? (TextStyle) fonts.elementAt(fontId).clone() : new TextStyle();
        int formatId = NumberParser2.parseInt(xf.attributeValue("numFmtId"), 0);
        String format = getNumberFormat(formatId);
        if (format != null && !"General".equalsIgnoreCase(format)) {
            SheetModelSteps.setFormatCode(style, format, customFormats);
        }
        if (isTrue(xf.attributeValue("quotePrefix"))) {
            style.breakFlag = true; // choice: breakFlag is the cell's text flag (WorkBook.isTextFormat reads it as text, as a quote prefix makes the cell)
        }
        // No vertical attribute is bottom (2): SSToXLSX.writeVerAlign leaves code 2 out (with
        // applyAlignment), and the binary reader's XF always carries the code.
        style.hasTextDirection = true;
        style.textDirection = 2;
        Element alignment = xf.element("alignment");
        if (alignment != null) {
            // ST_HorizontalAlignment in schema order gives the type codes SSToXLSX.writeHorAlign
            // writes back (general 0 to distributed 7).
            int horizontal = indexOf(new String[]{"general", "left", "center", "right", "fill", "justify", "centerContinuous", "distributed"},
                    alignment.attributeValue("horizontal"));
            if (horizontal >= 0) {
                style.hasType = true;
                style.type = horizontal;
            }
            // top 0, center 1, bottom 2, justify 3 (SSToXLSX.writeVerAlign); distributed has no
            // code of its own and reads as justify, as the binary readers clamp it.
            int vertical = indexOf(new String[]{"top", "center", "bottom", "justify", "distributed"}, alignment.attributeValue("vertical"));
            if (vertical >= 0) {
                style.hasTextDirection = true;
                style.textDirection = vertical > 3 ? 3 : vertical;
            }
            if (isTrue(alignment.attributeValue("wrapText"))) {
                style.hasKeepTogether = true;
                style.keepTogether = true;
            }
            if (isTrue(alignment.attributeValue("shrinkToFit"))) {
                style.hasHideFlag = true;
                style.hidden = true;
            }
            int indent = NumberParser2.parseInt(alignment.attributeValue("indent"), 0);
            if (indent > 0) {
                style.hasRotation = true;
                style.rotation = indent;
            }
            // textRotation 1 to 90 turns up and 91 to 180 down (leading 90 - value, negative), 255
            // is stacked text: the inverse of SSToXLSX.writeDegree.
            int rotation = NumberParser2.parseInt(alignment.attributeValue("textRotation"), 0);
            if (rotation == 255) {
                style.hasSnap = true;
                style.snap = true;
            } else if (rotation > 0 && rotation <= 180) {
                style.hasLeading = true;
                style.leading = rotation <= 90 ? rotation : 90 - rotation;
            }
        }
        Element protection = xf.element("protection");
        if (protection != null) {
            // Only values that differ from the defaults (locked, not hidden) are kept, as
            // SSToXLSX.writeProtection writes them back.
            if (isFalse(protection.attributeValue("locked"))) {
                style.hasSpacingBefore = true;
                style.spacingBefore = false;
            }
            if (isTrue(protection.attributeValue("hidden"))) {
                style.hasSpacingAfter = true;
                style.spacingAfter = true;
            }
        }
        int fillId = NumberParser2.parseInt(xf.attributeValue("fillId"), 0);
        if (fillId >= 0 && fillId < fills.size()) {
            applyFill(style, fills.elementAt(fillId));
        }
        int borderId = NumberParser2.parseInt(xf.attributeValue("borderId"), 0);
        if (borderId >= 0 && borderId < borders.size()) {
            applyBorder(style, borders.elementAt(borderId));
        }
        return style;
    }

    /**
     * The style of one dxf element, the inverse of SSToXLSX.writeDXFFormat: its font, its numFmt's
     * format code (cleaned as a numFmts entry, since the dxf ids are not in numFmts), a
     * patternFill whose bgColor is the solid fill colour (SSToXLSX.writeFillFormat for a dxf) and
     * its border.
     */
    private TextStyle buildDxfStyle(Element dxf, Vector<String> customFormats, StringBuffer formatBuffer) {
        Element font = dxf.element("font");
        TextStyle style = font != null ? readFont(font) : new TextStyle();
        Element numFmt = dxf.element("numFmt");
        String code = numFmt != null ? numFmt.attributeValue("formatCode") : null;
        if (code != null) {
            try {
                String format = BiffSheetReader2.cleanFormatCode(BiffSheetReader2.normalizeNumFormat(code.equalsIgnoreCase("m/d/yy") ? "yyyy-m-d" : code), formatBuffer);
                if (!"General".equalsIgnoreCase(format)) {
                    SheetModelSteps.setFormatCode(style, format, customFormats);
                }
            } catch (Exception e) {
                // an unsupported format code keeps the general format
            }
        }
        Element fill = dxf.element("fill");
        Element patternFill = fill != null ? fill.element("patternFill") : null;
        if (patternFill != null) {
            ThemeColorParser colors = context.getRelationshipHelper();
            colors.parseColor(patternFill, null, -1);
            com.android.a.a.g background = colors.getBgColor();
            if (background != null) {
                style.hasTabs = true;
                style.tabs = BiffSheetReader2.buildCellFill(1, background, ConstantPool.paletteWhite, workbook.getSharedAttrLib());
            }
        }
        Element border = dxf.element("border");
        if (border != null) {
            applyBorder(style, border);
        }
        return style;
    }

    private static int indexOf(String[] names, String value) {
        if (value != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A custom numFmt of the part, else a built-in format of the same id from the number format
     * resources (the binary reader's INNER_ keys), else null.
     */
    private String getNumberFormat(int formatId) {
        String format = numberFormats.get(formatId);
        if (format != null) {
            return format;
        }
        if (builtinFormats == null) {
            try {
                builtinFormats = ResourceBundle.getBundle("emo/resource/NumberFormat");
            } catch (MissingResourceException e) {
                ExceptionLogger.log(e);
                return null;
            }
        }
        try {
            return BiffSheetReader2.normalizeNumFormat(builtinFormats.getString("INNER_".concat(Integer.toHexString(formatId))));
        } catch (Exception e) {
            // a format id with no resource keeps the general format
            return null;
        }
    }

    /**
     * A patternFill as the binary reader's pattern fill: pattern code by OoxConstants.patternTypes,
     * automatic foreground black (white for solid) and background white.
     */
    private void applyFill(TextStyle style, Element fill) {
        Element patternFill = fill.element("patternFill");
        if (patternFill == null) {
            return;
        }
        int pattern = indexOf(OoxConstants.patternTypes, patternFill.attributeValue("patternType"));
        if (pattern <= 0) {
            return;
        }
        ThemeColorParser colors = context.getRelationshipHelper();
        colors.parseColor(patternFill, null, -1);
        com.android.a.a.g foreground = colors.getColor();
        com.android.a.a.g background = colors.getBgColor();
        if (foreground == null) {
            foreground = pattern == 1 ? ConstantPool.paletteWhite : ConstantPool.paletteBlack;
        }
        if (background == null) {
            background = ConstantPool.paletteWhite;
        }
        // choice: tabs, the fill field SheetPainter, SSToXLSX.writeFillFormat and the UOF and Excel
        // 2003 XML loaders use (the binary readers' hasFill/fillIndex is another name for it)
        style.hasTabs = true;
        style.tabs = BiffSheetReader2.buildCellFill(pattern, foreground, background, workbook.getSharedAttrLib());
    }

    /**
     * Border sides on the flags BiffSheetReader2.buildStyles uses: top one, left two, right three,
     * bottom four, diagonal down five and diagonal up six.
     */
    private void applyBorder(TextStyle style, Element border) {
        float[] widths = new float[2];
        ThemeColorParser colors = context.getRelationshipHelper();
        List sides = border.elements();
        for (int i = 0; i < sides.size(); i++) {
            Element side = (Element) sides.get(i);
            int lineStyle = indexOf(BORDER_STYLES, side.attributeValue("style"));
            if (lineStyle <= 0) {
                continue;
            }
            BiffSheetReader2.readBorderWidths(lineStyle, widths);
            int index = (int) widths[0];
            if (index < 0) {
                continue;
            }
            colors.parseColor(side, null, -1);
            com.android.a.a.g color = colors.getColor();
            String name = side.getName();
            if ("top".equals(name)) {
                style.hasFlagOne = true;
                style.flagOneIndex = index;
                style.flagOneRatio = widths[1];
                style.flagOneColor = color;
            } else if ("left".equals(name) || "start".equals(name)) {
                style.hasFlagTwo = true;
                style.flagTwoIndex = index;
                style.flagTwoRatio = widths[1];
                style.flagTwoColor = color;
            } else if ("right".equals(name) || "end".equals(name)) {
                style.hasFlagThree = true;
                style.flagThreeIndex = index;
                style.flagThreeRatio = widths[1];
                style.flagThreeColor = color;
            } else if ("bottom".equals(name)) {
                style.hasFlagFour = true;
                style.flagFourIndex = index;
                style.flagFourRatio = widths[1];
                style.flagFourColor = color;
            } else if ("diagonal".equals(name)) {
                if (isTrue(border.attributeValue("diagonalDown"))) {
                    style.hasFlagFive = true;
                    style.flagFiveIndex = index;
                    style.flagFiveRatio = widths[1];
                    style.flagFiveColor = color;
                }
                if (isTrue(border.attributeValue("diagonalUp"))) {
                    style.hasFlagSix = true;
                    style.flagSixIndex = index;
                    style.flagSixRatio = widths[1];
                    style.flagSixColor = color;
                }
            }
        }
    }

    /**
     * Reads sharedStrings.xml into the shared string table.
     */
    private void readSharedStrings() {
        sharedStrings = new Vector<>();
        String path = bookRelations != null ? context.resolveTargetPath(bookRelations, REL_SHARED_STRINGS, null, 1) : null;
        if (path == null) {
            return;
        }
        // Each item is read as the parser ends it and then dropped, so a large table is not held
        // as a tree; items the handler did not take are read from the tree afterwards.
        HashMap<String, ElementHandler> handlers = new HashMap<>();
        handlers.put("/sst/si", endHandler(0));
        Document part = context.readXml(path, handlers);
        Element root = part != null ? part.getRootElement() : null;
        if (root == null) {
            return;
        }
        List list = root.elements("si");
        for (int i = 0; i < list.size(); i++) {
            sharedStrings.addElement(toCellText(processSi((Element) list.get(i))));
        }
    }

    /**
     * A handler that reads each element of its kind as the parser ends it and then drops it from
     * the tree: 0 a shared string item, 1 the sheet format, 2 the columns, 3 a row.
     */
    private ElementHandler endHandler(final int kind) {
        return new ElementHandler() {
            @Override
            public boolean onStart(ElementPath elementPath) {
                return false;
            }

            @Override
            public boolean onEnd(ElementPath elementPath) {
                Element element = elementPath.getCurrent();
                switch (kind) {
                case 0:
                    sharedStrings.addElement(toCellText(processSi(element)));
                    break;
                case 1:
                    readFormatProperties(element);
                    break;
                case 2:
                    readColumns(element);
                    break;
                default:
                    readRowElement(element);
                    break;
                }
                element.detach();
                return true;
            }
        };
    }

    /**
     * Reads one string item (si, an inline is, or a comment's text) as an Object[] of runs
     * {TextStyle of the run's rPr or null, text}: one run per r element, and a plain t element as
     * one run without a font. An item with no text gives an empty array (ElementAttributes then
     * gives a note a lone paragraph end). Phonetic runs (rPh) are not part of the text.
     */
    public Object processSi(Element si) {
        List children = si.elements();
        ArrayList<Object[]> runs = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("t".equals(name)) {
                runs.add(new Object[]{null, unescape(child.getText())});
            } else if ("r".equals(name)) {
                Element rPr = child.element("rPr");
                Element t = child.element("t");
                runs.add(new Object[]{rPr != null ? readFont(rPr) : null, t != null ? unescape(t.getText()) : ""});
            }
        }
        return runs.toArray();
    }

    /**
     * A cell value from string runs: plain text when no run has a font of its own, else the runs,
     * which become rich text in the sheet they are written to.
     */
    private static Object toCellText(Object runs) {
        Object[] list = (Object[]) runs;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            Object[] run = (Object[]) list[i];
            if (run[0] != null) {
                return list;
            }
            text.append(run[1]);
        }
        return text.toString();
    }

    /**
     * Decodes the _xHHHH_ escapes of ST_Xstring (for example _x000D_ for a carriage return).
     */
    private static String unescape(String text) {
        if (text == null || text.indexOf("_x") < 0) {
            return text == null ? "" : text;
        }
        StringBuilder result = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            if (i + 6 < text.length() && text.charAt(i) == '_' && text.charAt(i + 1) == 'x' && text.charAt(i + 6) == '_') {
                try {
                    result.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 7;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as text
                }
            }
            result.append(text.charAt(i));
            i++;
        }
        return result.toString();
    }

    /**
     * Builds the rich text of the current sheet from runs {TextStyle or null, text}, as
     * BiffWorkbookReader.buildRichText builds a rich string cell: a text range row, one leaf per
     * run with the run's character attributes, the last leaf closing the paragraph.
     */
    public ComposeElement getComPoseElement(Object[] runs) {
        if (richTextDocument == null) {
            paragraphAttr = ((AttributeStyleManager) (richTextDocument = new WPDocument(sheetTable, -1)).getAttributeStyleManager()).createElementAttrs(-1, 268435468);
            textAttr = ((AttributeStyleManager) richTextDocument.getAttributeStyleManager()).addAttrToPool(DefaultAttrs.EMPTY, 268435469);
        }
        int row = sheetTable.getRowCount();
        if (row < 250) {
            row = 251;
        }
        sheetTable.setValue(row, 0, new TextRangeElement(textAttr, 0L, 1L, richTextDocument));
        int runCount = runs.length;
        TextLeafElement[] leaves = new TextLeafElement[runCount];
        for (int index = 0; index < runCount; index++) {
            Object[] run = (Object[]) runs[index];
            TextStyle font = (TextStyle) run[0];
            int attr;
            if (font != null) {
                attr = attrPool.addAttributes(createRunAttributes(font).getAttributes(richTextDocument), 268435470);
            } else {
                attr = ((AttributeStyleManager) richTextDocument.getAttributeStyleManager()).addAttrToPool(DefaultAttrs.EMPTY, 268435470);
            }
            String text = String.valueOf(run[1]);
            if (index == runCount - 1 && !text.endsWith("\r")) {
                // the last run closes the paragraph
                text = text + '\r';
            }
            leaves[index] = new TextLeafElement(attr, text.toCharArray(), sheetTable);
        }
        for (int index = leaves.length - 1; index >= 0; index--) {
            sheetTable.setValue(row, index + 1, leaves[index]);
        }
        ComposeElement element = new ComposeElement(sheetTable, row, row + 1, paragraphAttr, (short) 350);
        element.setDataByPointer(richTextDocument, sheetTable);
        return element;
    }

    /**
     * The character attributes of a run font (see readFont for its fields), with the setters
     * BiffWorkbookReader.createCellStyle uses.
     */
    private AttributeSet2 createRunAttributes(TextStyle font) {
        SimpleAttributeSet attributes = new SimpleAttributeSet(DefaultAttrs.EMPTY);
        AttributeStyleManager manager = (AttributeStyleManager) richTextDocument.getAttributeStyleManager();
        if (font.hasFontSize && font.fontSize > 0.0F) {
            manager.setFontSize(attributes, font.fontSize);
        }
        manager.setItalic(attributes, font.isItalic);
        manager.setStrikeType(attributes, font.hasUnderline && font.underline == 1 ? 1 : 0);
        manager.setFontColor(attributes, font.hasColor ? font.color : null);
        manager.setBold(attributes, font.isBold);
        if (font.hasDecoration) {
            manager.setScriptType(attributes, font.decoration);
        }
        if (font.hasAlign) {
            manager.setUnderlineType(attributes, font.align);
        }
        if (font.hasFontName) {
            manager.setLatinName(attributes, font.fontName);
        }
        return attributes;
    }

    /**
     * Reads one worksheet or chartsheet part into its sheet.
     */
    private void readSheet(SheetView target, String path) {
        sheet = target;
        sheetTable = sheet.getDataSheet();
        richTextDocument = null;
        hasRowLevels = false;
        hasColumnLevels = false;
        sharedFormulaIndex = new HashMap<>();
        sharedFormulaRows = new Vector<>();
        arrayFormulas = new Vector<>();
        arrayRanges = new Vector<>();
        int windowRow = SheetModelSteps.createWindowRows(workbook, sheetTable);
        cellWriter.setSheet(sheet);
        defaultRowHeight = sheet.getDefaultRowHeight();
        defaultColumnWidth = sheet.getDefaultColumnWidth();
        cellWriter.setDefaultSize(defaultRowHeight);
        DoorsRecord pageTable = workbook.getParent().getTable(600006);
        int pageIndex = SheetModelSteps.openPageRow(pageTable, sheetTable);
        lastRowIndex = -1;
        Element root = readSheetPart(path);
        if (root == null) {
            return;
        }
        RelationResolver relations = context.loadPartRelationships(path);
        boolean chartSheet = "chartsheet".equals(root.getName());
        Element drawing = null;
        Element legacyDrawing = null;
        Element oleObjects = null;
        Element controls = null;
        Vector<Element> conditionalFormats = new Vector<>();
        List children = root.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("sheetPr".equals(name)) {
                readSheetProperties(child);
                Element setUp = child.element("pageSetUpPr");
                if (setUp != null && isTrue(setUp.attributeValue("fitToPage"))) {
                    addPageFlag(pageTable, pageIndex, 4); // choice: fit-to-pages mode is flag 4 (isMirrored), as PageBreakHelper and ResetAllPBEdit read it; 1024 is print headings
                }
            } else if ("sheetViews".equals(name)) {
                readSheetView(child.element("sheetView"), windowRow);
            } else if ("sheetFormatPr".equals(name)) {
                readFormatProperties(child);
            } else if ("cols".equals(name)) {
                readColumns(child);
            } else if ("sheetData".equals(name)) {
                readSheetData(child);
            } else if ("mergeCells".equals(name)) {
                readMergeCells(child);
            } else if ("conditionalFormatting".equals(name)) {
                conditionalFormats.addElement(child);
            } else if ("dataValidations".equals(name)) {
                readDataValidations(child);
            } else if ("autoFilter".equals(name)) {
                readAutoFilter(child);
            } else if ("hyperlinks".equals(name)) {
                readHyperlinks(child, relations);
            } else if ("printOptions".equals(name)) {
                readPrintOptions(child, pageTable, pageIndex);
            } else if ("pageMargins".equals(name)) {
                readPageMargins(child, pageTable, pageIndex);
            } else if ("pageSetup".equals(name)) {
                readPageSetup(child, pageTable, pageIndex);
            } else if ("headerFooter".equals(name)) {
                readHeaderFooter(child);
            } else if ("rowBreaks".equals(name)) {
                readBreaks(child, 33);
            } else if ("colBreaks".equals(name)) {
                readBreaks(child, 32);
            } else if ("drawing".equals(name)) {
                drawing = child;
            } else if ("legacyDrawing".equals(name)) {
                legacyDrawing = child;
            } else if ("oleObjects".equals(name)) {
                oleObjects = child;
            } else if ("controls".equals(name)) {
                controls = child;
            }
        }
        if (chartSheet) {
            sheet.setChart(true);
            sheetTable.setValue(201, 3, Byte.valueOf((byte) 1));
        }
        if (conditionalFormats.size() > 0) {
            readConditionalFormats(conditionalFormats);
        }
        if (sharedFormulaRows.size() > 0) {
            int[] rows = new int[sharedFormulaRows.size()];
            for (int i = rows.length - 1; i >= 0; i--) {
                rows[i] = sharedFormulaRows.elementAt(i).intValue();
            }
            sheetTable.setValue(210, 15, rows);
        }
        if (hasRowLevels) {
            workbook.dealLevelArray(sheet, true);
        }
        if (hasColumnLevels) {
            workbook.dealLevelArray(sheet, false);
        }
        if (hasRowLevels || hasColumnLevels) {
            workbook.clearLevelArray();
        }
        // Drawings, VML and comments are all reached through the sheet's relationships.
        if (relations != null) {
            readShapes(path, relations, drawing, legacyDrawing, oleObjects, controls, chartSheet);
        }
    }

    /**
     * The drawing part (anchors, charts, pictures), then the VML part with the comments and OLE
     * objects, then form controls. The VML root is set before the anchors are read, because
     * ElementAttributes takes legacy shapes it meets in the drawing from it.
     */
    private void readShapes(String path, RelationResolver relations, Element drawing, Element legacyDrawing, Element oleObjects,
            Element controls, boolean chartSheet) {
        String vmlPath = legacyDrawing != null ? context.resolveTargetPath(relations, legacyDrawing.attributeValue("id"), null, 0) : null;
        vmlNode = vmlPath != null ? context.readRootElement(vmlPath) : null;
        String commentsPath = context.resolveTargetPath(relations, REL_COMMENTS, null, 1);
        try {
            if (drawing != null) {
                String drawingPath = context.resolveTargetPath(relations, drawing.attributeValue("id"), null, 0);
                Element drawingRoot = drawingPath != null ? context.readRootElement(drawingPath) : null;
                if (drawingRoot != null) {
                    getDrawingReader(context.loadPartRelationships(drawingPath), drawingPath).readAnchors(drawingRoot, chartSheet ? 1 : 0, false, this);
                }
            }
            if (vmlNode != null || commentsPath != null) {
                getDrawingReader(relations, path).readDrawingPart(this, oleObjects, relations, vmlNode, vmlPath, commentsPath, cellWriter);
            }
            if (controls != null) {
                ElementAttributes reader = getDrawingReader(relations, path);
                reader.readControls(controls, reader.getShapesById(), relations);
            }
        } finally {
            vmlNode = null;
            if (drawingReader != null) {
                drawingReader.clearCaches();
            }
        }
    }

    /**
     * Tab colour (201/27, the colour value) and outline settings: outline symbols (201/41) and
     * the summary row and column places (217/1, bit 0 below, bit 1 right), as SSToXLSX.writeSheetPr
     * reads them and the Excel 2003 XML reader writes them.
     */
    private void readSheetProperties(Element sheetPr) {
        Element tabColor = sheetPr.element("tabColor");
        com.android.a.a.g color = tabColor != null ? readColor(tabColor) : null;
        if (color != null) {
            sheetTable.setValue(201, 27, Integer.valueOf(color.d()));
        }
        Element outlinePr = sheetPr.element("outlinePr");
        if (outlinePr != null) {
            String symbols = outlinePr.attributeValue("showOutlineSymbols");
            if (symbols != null) {
                sheetTable.setValue(201, 41, Boolean.valueOf(!isFalse(symbols)));
            }
            boolean summaryRows = !isFalse(outlinePr.attributeValue("summaryBelow"));
            boolean summaryColumns = !isFalse(outlinePr.attributeValue("summaryRight"));
            if (!summaryRows || !summaryColumns) {
                int bits = summaryRows ? 1 : -2;
                byte b = (byte) (summaryColumns ? bits | 2 : bits & 0xfd);
                sheetTable.setValue(217, 1, new byte[]{b, 0, 0});
            }
        }
    }

    /**
     * A CT_Color element (rgb, theme with tint, or indexed) through the document's colour parser:
     * its scheme colours, tint and indexed table.
     */
    private com.android.a.a.g readColor(Element colorElement) {
        ThemeColorParser colors = context.getRelationshipHelper();
        String rgb = colorElement.attributeValue("rgb");
        if (rgb != null && rgb.length() >= 6) {
            return emo.fc.export.ColorUtil.parseColor(rgb.substring(rgb.length() - 6));
        }
        String theme = colorElement.attributeValue("theme");
        if (theme != null) {
            com.android.a.a.g color = colors.getSchemeColor(theme);
            return color != null ? colors.tintColor(color, NumberParser2.parseFloat(colorElement.attributeValue("tint"), 0.0F)) : null;
        }
        int index = NumberParser2.parseInt(colorElement.attributeValue("indexed"), -1);
        com.android.a.a.g[] indexed = colors.getIndexedColors();
        return indexed != null && index >= 0 && index < 64 && index < indexed.length ? indexed[index] : null;
    }

    /**
     * The first sheet view's display flags, zoom and top left cell, on the window row values the
     * binary reader's WINDOW2 record sets (formulas 6, gridlines 3, headers 5, zeros 9, right to
     * left 201/19, and the pane's top row and left column), then its split or frozen pane.
     */
    private void readSheetView(Element sheetView, int windowRow) {
        if (sheetView == null) {
            return;
        }
        if (isTrue(sheetView.attributeValue("showFormulas"))) {
            sheetTable.setValue(windowRow, 6, Boolean.TRUE);
        }
        if (isFalse(sheetView.attributeValue("showGridLines"))) {
            sheetTable.setValue(windowRow, 3, Boolean.FALSE);
        }
        if (isFalse(sheetView.attributeValue("showRowColHeaders"))) {
            sheetTable.setValue(windowRow, 5, Boolean.FALSE);
        }
        sheetTable.setValue(windowRow, 7, Integer.valueOf(0));
        if (isFalse(sheetView.attributeValue("showZeros"))) {
            sheetTable.setValue(windowRow, 9, Boolean.FALSE);
        }
        if (isTrue(sheetView.attributeValue("rightToLeft"))) {
            sheetTable.setValue(201, 19, Boolean.TRUE);
        }
        // Zooms of 10 to 400 percent are kept as fractions (normal view 11, page break view 10)
        // and the page break view flag is 8, as the Excel 2003 XML reader
        // (HtmlWorkbookImporter.readWorksheetOptions) keeps them.
        float zoom = NumberParser2.parseFloat(sheetView.attributeValue("zoomScale"), -1.0F);
        if (zoom > 9 && zoom < 401) {
            sheetTable.setValue(windowRow, "pageBreakPreview".equals(sheetView.attributeValue("view")) ? 10 : 11, Float.valueOf(zoom / 100f));
        }
        float pageBreakZoom = NumberParser2.parseFloat(sheetView.attributeValue("zoomScaleSheetLayoutView"), -1.0F);
        if (pageBreakZoom > 9 && pageBreakZoom < 401) {
            sheetTable.setValue(windowRow, 10, Float.valueOf(pageBreakZoom / 100f));
        }
        if ("pageBreakPreview".equals(sheetView.attributeValue("view"))) {
            sheetTable.setValue(windowRow, 8, Boolean.TRUE);
        }
        // A gridline colour (colorId, palette index 8 to 63) counts only when defaultGridColor is
        // off, as the binary reader's WINDOW2 keeps it: the indexed colour's value in slot 4.
        int gridColor = NumberParser2.parseInt(sheetView.attributeValue("colorId"), -1);
        if (isFalse(sheetView.attributeValue("defaultGridColor")) && gridColor > 7 && gridColor < 64) {
            sheetTable.setValue(windowRow, 4, Integer.valueOf(context.getRelationshipHelper().getIndexedColors()[gridColor].d()));
        }
        Element pane = sheetView.element("pane");
        String topLeft = sheetView.attributeValue("topLeftCell");
        if (topLeft != null) {
            int[] cell = parseRange(topLeft);
            Integer paneRow = (Integer) sheetTable.getValue(windowRow, 13);
            if (cell != null && paneRow != null) {
                sheetTable.setValue(paneRow.intValue(), 0, Integer.valueOf(cell[0]));
                sheetTable.setValue(paneRow.intValue(), 1, Integer.valueOf(cell[1]));
                sheetTable.setValue(paneRow.intValue(), 5, ConstantPool.integerZero);
            }
        }
        if (pane != null) {
            readPane(pane, windowRow);
        }
    }

    /**
     * The sheet's filter range with its drop-down buttons, as BiffWorkbookReader.readSheet keeps a
     * sheet filter: a filter row {range, filter type per column, condition row per column} listed
     * in (210, 9), each column with the binary reader's empty condition and type 0, which
     * SSToXLSX.writeAutoFilter reads as an unfiltered column. The rows the filter hides come with
     * their own hidden flags; the column conditions (filterColumn) are not read.
     */
    private void readAutoFilter(Element autoFilter) {
        int[] range = parseRange(autoFilter.attributeValue("ref"));
        if (range == null) {
            return;
        }
        int columnCount = range[3] - range[1] + 1;
        Boolean unset = Boolean.FALSE;
        Object[] emptyCondition = {unset, 10, unset, 1, "", unset, 0, ""};
        int[] conditionRows = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            conditionRows[i] = sheetTable.addRow(emptyCondition);
        }
        Object[] filterInfo = {new CellRange(range[0], range[1], range[2], range[3]), new int[columnCount], conditionRows};
        sheetTable.setValue(210, 9, new int[]{sheetTable.addRow(filterInfo)});
        // SSToXLSX writes the filter's _FilterDatabase itself, so this sheet's DataBase name is
        // cleared as HtmlWorkbookImporter clears it.
        DoorsRecord bookSheet = workbook.getDoorsSheet(0);
        for (int i = bookSheet.rowLength(21); --i >= 0; ) {
            emo.book.model.DocumentStore ds = (emo.book.model.DocumentStore) bookSheet.getValue(21, i);
            if (ds != null && "DataBase".equalsIgnoreCase(ds.getName()) && ds.getCount() == sheet.getSheetIndex()) {
                bookSheet.setValue(21, i, null);
            }
        }
    }

    /**
     * Cell hyperlinks. Each link is kept in the sheet's link row (30) and named by its cells'
     * extended attribute 32715, as the HTML workbook importer stores a cell link and SSToXLSX
     * reads it back. Kinds as HtmlWorkbookImporter.createHyperlink: 0 web, 1 a place in the
     * workbook (location), 2 another file, 3 mail.
     */
    private void readHyperlinks(Element hyperlinks, RelationResolver relations) {
        List list = hyperlinks.elements("hyperlink");
        for (int i = 0; i < list.size(); i++) {
            Element hyperlink = (Element) list.get(i);
            String ref = hyperlink.attributeValue("ref");
            String id = hyperlink.attributeValue("id");
            String path = id != null && relations != null ? relations.getTargetById(id) : null;
            int linkType;
            if (path == null || path.length() == 0) {
                path = hyperlink.attributeValue("location");
                linkType = 1;
            } else {
                String lower = path.toLowerCase();
                if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("www.") || lower.startsWith("ftp://")
                        || lower.startsWith("news:")) {
                    linkType = 0;
                } else if (lower.startsWith("mailto:")) {
                    linkType = 3;
                } else {
                    linkType = 2;
                }
            }
            int[] range = parseRange(ref);
            if (path == null || path.length() == 0 || range == null) {
                continue;
            }
            FileLink link = new FileLink();
            link.setDocument(sheetTable);
            link.setTypeAndPath(linkType, path);
            String tooltip = hyperlink.attributeValue("tooltip");
            if (tooltip != null) {
                link.setDisplayName(tooltip); // the screen tip SSToXLSX.writeHyperlinks writes from getDisplayName (as the BIFF tooltip record, RecordParser/RecordWriter); FileLink's 32745 "tooltip" is the in-document target
            }
            link.setAnchor(hyperlink.attributeValue("display"));
            link.setMode(0);
            if (linkType == 1) {
                link.setLocked(true);
            }
            int linkIndex = SheetModelSteps.addLink(sheetTable, link); // choice: the link row 30 that SSToXLSX.writeHyperlinks reads (getAuxObject(30, index)), not SheetView.setLinkAtIndex's record handle
            for (int row = range[0]; row <= range[2]; row++) {
                for (int column = range[1]; column <= range[3]; column++) {
                    cellWriter.setCellExtAttr(row, column, 32715, linkIndex);
                }
            }
        }
    }

    /**
     * The odd-page header and footer text of the sheet being read (the binary reader keeps one
     * header and one footer per sheet).
     */
    private void readHeaderFooter(Element headerFooter) {
        int index = nextSheetToBuild;
        String[] texts = {headerFooter.elementText("oddHeader"), headerFooter.elementText("oddFooter")};
        for (int kind = 0; kind < 2; kind++) {
            if (texts[kind] != null && texts[kind].length() > 0) {
                if (headerFooters == null) {
                    int count = workbook.getSheetVector().size();
                    headerFooters = new String[2][count == 0 ? 1 : count];
                }
                if (index < headerFooters[kind].length) {
                    headerFooters[kind][index] = texts[kind];
                }
            }
        }
    }

    /**
     * Manual page breaks, as the sorted break ids the Excel 2003 XML reader stores and
     * SSToXLSX.writeBreak writes back: row breaks in (201, 33), column breaks in (201, 32).
     */
    private void readBreaks(Element breaks, int column) {
        List list = breaks.elements("brk");
        int[] ids = new int[list.size()];
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            int id = NumberParser2.parseInt(((Element) list.get(i)).attributeValue("id"), -1);
            if (id > 0) {
                ids[count++] = id;
            }
        }
        if (count > 0) {
            int[] sorted = new int[count];
            System.arraycopy(ids, 0, sorted, 0, count);
            Arrays.sort(sorted);
            sheetTable.setValue(201, column, sorted);
        }
    }

    /**
     * Page margins and the header and footer margins in inches, stored as the binary reader stores its margin records.
     */
    private void readPageMargins(Element margins, DoorsRecord pageTable, int pageIndex) {
        String[] names = {"left", "right", "top", "bottom", "header", "footer"};
        int[] keys = {PageSettings.leftMarginKey, PageSettings.rightMarginKey, PageSettings.topMarginKey, PageSettings.bottomMarginKey,
                PageSettings.leftSpaceKey, PageSettings.rightSpaceKey};
        for (int i = 0; i < names.length; i++) {
            float value = NumberParser2.parseFloat(margins.attributeValue(names[i]), -1.0F);
            if (value >= 0.0F) {
                pageTable.setAttribute(pageIndex, keys[i], UnitConverter.clampRound(value));
            }
        }
    }

    /**
     * Print options as SSToXLSX.writePrintOptions writes them: headings on flag 1024 (sheetPr
     * fitToPage is flag 4, isMirrored), gridLines on flag 512, the centring as headerByteKey and
     * footerByteKey 1.
     */
    private void readPrintOptions(Element options, DoorsRecord pageTable, int pageIndex) {
        if (isTrue(options.attributeValue("headings"))) {
            addPageFlag(pageTable, pageIndex, 1024);
        }
        if (isTrue(options.attributeValue("gridLines"))) {
            addPageFlag(pageTable, pageIndex, 512);
        }
        if (isTrue(options.attributeValue("horizontalCentered"))) {
            pageTable.setAttribute(pageIndex, PageSettings.headerByteKey, Byte.valueOf((byte) 1));
        }
        if (isTrue(options.attributeValue("verticalCentered"))) {
            pageTable.setAttribute(pageIndex, PageSettings.footerByteKey, Byte.valueOf((byte) 1));
        }
    }

    /**
     * Sets one bit of the page row's flag word (attributeKey), the word PageSettings.hasFlag reads.
     */
    private static void addPageFlag(DoorsRecord pageTable, int pageIndex, int flag) {
        Object flags = pageTable.getAttribute(pageIndex, PageSettings.attributeKey);
        pageTable.setAttribute(pageIndex, PageSettings.attributeKey, Integer.valueOf(flag | (flags instanceof Integer ? ((Integer) flags).intValue() : 0)));
    }

    /**
     * Paper size and print scale, as the binary reader's printer settings record writes them; the
     * rest as SSToXLSX.writePageSetup reads it back: landscape on flag 1, fitToWidth under the key
     * getRowCount reads (columnCountKey) and fitToHeight under the one getColumnCount reads
     * (rowCountKey), overThenDown on flag 8, cellComments (1 atEnd, 2 asDisplayed) under
     * gridByteKey, errors (1 blank, 2 dash, 3 NA) under printRangeKey, blackAndWhite on flag 524288.
     */
    private void readPageSetup(Element pageSetup, DoorsRecord pageTable, int pageIndex) {
        int paperSize = NumberParser2.parseInt(pageSetup.attributeValue("paperSize"), -1);
        if (paperSize > 0) {
            pageTable.setAttribute(pageIndex, PageSettings.paperIndexKey, Integer.valueOf(paperSize));
            emo.fc.biff.NumberFormatHelper.applyFontMetricsDefault(paperSize, pageIndex, pageTable);
        }
        int scale = NumberParser2.parseInt(pageSetup.attributeValue("scale"), -1);
        if (scale > 9 && scale < 401) {
            pageTable.setAttribute(pageIndex, PageSettings.paperSourceKey, Integer.valueOf(scale));
        }
        if ("landscape".equals(pageSetup.attributeValue("orientation"))) {
            addPageFlag(pageTable, pageIndex, 1);
            // the paper is turned, so width and height swap, as the binary SETUP reader (SheetLoader) and HtmlWorkbookImporter store landscape
            Object width = pageTable.getAttribute(pageIndex, PageSettings.widthKey);
            Object height = pageTable.getAttribute(pageIndex, PageSettings.heightKey);
            if ((width == null || height == null) && PageSettings.defaultPaperSize != null) {
                width = PageSettings.defaultPaperSize[0];
                height = PageSettings.defaultPaperSize[1];
            }
            pageTable.setAttribute(pageIndex, PageSettings.heightKey, width);
            pageTable.setAttribute(pageIndex, PageSettings.widthKey, height);
        }
        String[] fitNames = {"fitToWidth", "fitToHeight"};
        int[] fitKeys = {PageSettings.columnCountKey, PageSettings.rowCountKey};
        for (int i = 0; i < fitNames.length; i++) {
            int count = NumberParser2.parseInt(pageSetup.attributeValue(fitNames[i]), -1);
            if (count >= 0) {
                pageTable.setAttribute(pageIndex, fitKeys[i], Integer.valueOf(count));
            }
        }
        if ("overThenDown".equals(pageSetup.attributeValue("pageOrder"))) {
            addPageFlag(pageTable, pageIndex, 8);
        }
        int comments = Arrays.asList("atEnd", "asDisplayed").indexOf(pageSetup.attributeValue("cellComments")) + 1;
        if (comments > 0) {
            pageTable.setAttribute(pageIndex, PageSettings.gridByteKey, Byte.valueOf((byte) comments));
        }
        int errors = Arrays.asList("blank", "dash", "NA").indexOf(pageSetup.attributeValue("errors")) + 1;
        if (errors > 0) {
            pageTable.setAttribute(pageIndex, PageSettings.printRangeKey, Byte.valueOf((byte) errors));
        }
        if (isTrue(pageSetup.attributeValue("blackAndWhite"))) {
            addPageFlag(pageTable, pageIndex, 524288);
        }
    }

    /**
     * A split or frozen pane, on the window row values the binary PANE record sets: split column
     * (0) and row (1), active pane (2), pane kind (7) and the first cells of the other panes. A
     * frozen split counts columns and rows from the first shown cell; a plain split is in
     * twentieths of a point. The active pane's binary numbers (bottomRight 0, topRight 1,
     * bottomLeft 2, topLeft 3) are stored by the PANE reader as 3, 1, 2 and 0.
     */
    private void readPane(Element pane, int windowRow) {
        Integer paneRow = (Integer) sheetTable.getValue(windowRow, 13);
        if (paneRow == null) {
            return;
        }
        String state = pane.attributeValue("state");
        boolean frozen = "frozen".equals(state) || "frozenSplit".equals(state);
        float xSplit = NumberParser2.parseFloat(pane.attributeValue("xSplit"), 0.0F);
        float ySplit = NumberParser2.parseFloat(pane.attributeValue("ySplit"), 0.0F);
        Integer shownRow = (Integer) sheetTable.getValue(paneRow.intValue(), 0);
        Integer shownColumn = (Integer) sheetTable.getValue(paneRow.intValue(), 1);
        int topRow = shownRow != null ? shownRow.intValue() : 0;
        int leftColumn = shownColumn != null ? shownColumn.intValue() : 0;
        int width;
        int height;
        if (frozen) {
            width = xSplit > 0.0F ? (int) xSplit + leftColumn : 0;
            height = ySplit > 0.0F ? (int) ySplit + topRow : 0;
        } else {
            // at the view's zoom, as the binary PANE reader divides (width / 20 / scale) and
            // SSToXLSX.writePane multiplies (split * 20 * zoom, zoom 10 in page break view, else 11)
            Object zoom = sheetTable.getValue(windowRow, Boolean.TRUE.equals(sheetTable.getValue(windowRow, 8)) ? 10 : 11);
            float scale = zoom instanceof Float ? ((Float) zoom).floatValue() : 1.0F;
            width = (int) (xSplit / 20.0F / scale + 0.5F);
            height = (int) (ySplit / 20.0F / scale + 0.5F);
        }
        // The other panes start at topLeftCell, else right after the split.
        int[] start = parseRange(pane.attributeValue("topLeftCell"));
        int splitRow = start != null ? start[0] : topRow + (int) ySplit;
        int splitColumn = start != null ? start[1] : leftColumn + (int) xSplit;
        // topLeft (the default) 0, topRight 1, bottomLeft 2, bottomRight 3: the PANE reader's values
        int active = indexOf(new String[]{"topLeft", "topRight", "bottomLeft", "bottomRight"}, pane.attributeValue("activePane"));
        sheetTable.setValue(windowRow, 2, Integer.valueOf(Math.max(active, 0)));
        sheetTable.setValue(windowRow, 0, Float.valueOf(width));
        sheetTable.setValue(windowRow, 1, Float.valueOf(height));
        sheetTable.setValue(windowRow, 7, Integer.valueOf(frozen ? 12 : 0));
        if (width > 0 && height > 0) {
            cellWriter.setPaneStart(windowRow, 14, topRow, splitColumn, sheetTable);
            cellWriter.setPaneStart(windowRow, 15, splitRow, leftColumn, sheetTable);
            cellWriter.setPaneStart(windowRow, 16, splitRow, splitColumn, sheetTable);
            sheetTable.setValue(windowRow, 7, Integer.valueOf(frozen ? 12 : 3));
        } else if (width > 0) {
            cellWriter.setPaneStart(windowRow, 14, topRow, splitColumn, sheetTable);
            sheetTable.setValue(windowRow, 7, Integer.valueOf(frozen ? 8 : 2));
        } else if (height > 0) {
            cellWriter.setPaneStart(windowRow, 15, splitRow, leftColumn, sheetTable);
            sheetTable.setValue(windowRow, 7, Integer.valueOf(frozen ? 4 : 1));
        }
    }

    private ElementAttributes getDrawingReader(RelationResolver relations, String partPath) {
        if (drawingReader == null) {
            drawingReader = new ElementAttributes(sheet, relations, context, partPath);
        } else {
            drawingReader.init(sheet, relations, context, partPath);
        }
        return drawingReader;
    }

    /**
     * Default row height, default column width and hidden default rows, written as the binary
     * reader's DEFAULTROWHEIGHT and DEFCOLWIDTH records write them.
     */
    private void readFormatProperties(Element formatPr) {
        float rowHeight = NumberParser2.parseFloat(formatPr.attributeValue("defaultRowHeight"), -1.0F);
        if (rowHeight >= 0.0F) {
            int height = (int) (rowHeight * MeasureUtil.SCALE + 0.5);
            defaultRowHeight = height;
            cellWriter.setDefaultSize(height);
            sheetTable.setValue(201, 6, Double.valueOf(UnitConverter.fromInt(height)));
        }
        if (isTrue(formatPr.attributeValue("customHeight"))) {
            sheetTable.setValue(201, 5, Integer.valueOf(1));
        }
        if (isTrue(formatPr.attributeValue("zeroHeight"))) {
            Integer current = (Integer) sheetTable.getValue(201, 4);
            int value = current != null ? current.intValue() : 0;
            sheetTable.setValue(201, 4, Integer.valueOf(value | 1));
            cellWriter.setForceRefresh(true);
        }
        // defaultColWidth already counts the padding; baseColWidth counts characters only and gets
        // one character of padding, as the binary DEFCOLWIDTH value does.
        float columnWidth = NumberParser2.parseFloat(formatPr.attributeValue("defaultColWidth"), -1.0F);
        int baseWidth = NumberParser2.parseInt(formatPr.attributeValue("baseColWidth"), -1);
        int width = -1;
        if (columnWidth > 0.0F) {
            width = (int) (columnWidth * charWidth + 0.5);
        } else if (baseWidth >= 0) {
            width = (baseWidth + 1) * charWidth;
        }
        if (width > 0) {
            defaultColumnWidth = width;
            sheetTable.setValue(201, 7, Double.valueOf(UnitConverter.fromInt(width)));
        }
    }

    /**
     * Column widths, styles, hidden flags and outline levels, as the binary reader's COLINFO.
     */
    private void readColumns(Element cols) {
        List list = cols.elements("col");
        for (int i = 0; i < list.size(); i++) {
            Element col = (Element) list.get(i);
            int first = NumberParser2.parseInt(col.attributeValue("min"), 1) - 1;
            int last = NumberParser2.parseInt(col.attributeValue("max"), first + 1) - 1;
            if (first < 0 || last < first) {
                continue;
            }
            boolean hidden = isTrue(col.attributeValue("hidden"));
            boolean custom = isTrue(col.attributeValue("customWidth"));
            float characters = NumberParser2.parseFloat(col.attributeValue("width"), -1.0F);
            int width = characters >= 0.0F ? (int) (characters * charWidth + 0.5) : defaultColumnWidth;
            if (hidden && width == 0) {
                width = -1;
            }
            // options: bit 0 hidden, bit 1 user-set width (COLINFO fHidden, fUserSet)
            int options = (hidden ? 1 : 0) | (custom ? 2 : 0);
            int level = NumberParser2.parseInt(col.attributeValue("outlineLevel"), 0);
            if (level > 0) {
                hasColumnLevels = true;
                for (int column = first; column <= last && column <= 16383; column++) {
                    workbook.setColumnLevel(column, level);
                }
            }
            int style = getStyle(col.attributeValue("style"));
            CellAttribute columnCell = CellCache.getCellWithAttr(CellCache.getStyle(width, options, level, -16777216), style);
            cellWriter.fillColumnCells(first, last, columnCell);
        }
    }

    private int getStyle(String index) {
        int xf = NumberParser2.parseInt(index, -1);
        return xfStyles != null && xf >= 0 && xf < xfStyles.length ? xfStyles[xf] : -1;
    }

    /**
     * Rows and their cells. A row or cell without r follows the previous one.
     */
    private void readSheetData(Element sheetData) {
        List rows = sheetData.elements("row");
        for (int i = 0; i < rows.size(); i++) {
            readRowElement((Element) rows.get(i));
        }
    }

    /**
     * One row element and its cells. A row or cell without r follows the previous one.
     */
    private void readRowElement(Element rowElement) {
        int rowIndex = NumberParser2.parseInt(rowElement.attributeValue("r"), lastRowIndex + 2) - 1;
        lastRowIndex = rowIndex;
        if (rowIndex < 0 || rowIndex > 1048575) {
            return;
        }
        readRow(rowElement, rowIndex);
        List cells = rowElement.elements("c");
        int columnIndex = -1;
        for (int k = 0; k < cells.size(); k++) {
            Element cell = (Element) cells.get(k);
            String ref = cell.attributeValue("r");
            columnIndex = ref != null ? columnOf(ref) : columnIndex + 1;
            if (columnIndex >= 0 && columnIndex <= 16383) {
                readCell(cell, rowIndex, columnIndex);
            }
        }
    }

    /**
     * Reads a worksheet part. The sheet format, the columns and each row are read as the parser
     * ends them and then dropped from the tree, so a large sheet is never held whole; whatever
     * the handlers did not take is read from the tree afterwards.
     */
    private Element readSheetPart(String path) {
        HashMap<String, ElementHandler> handlers = new HashMap<>();
        handlers.put("/worksheet/sheetFormatPr", endHandler(1));
        handlers.put("/worksheet/cols", endHandler(2));
        handlers.put("/worksheet/sheetData/row", endHandler(3));
        Document part = context.readXml(path, handlers);
        return part != null ? part.getRootElement() : null;
    }

    /**
     * Row height, hidden flag, style and outline level, as the binary reader's ROW record writes
     * them through CellAttrWriter.setFontStyleColor.
     */
    private void readRow(Element rowElement, int rowIndex) {
        float points = NumberParser2.parseFloat(rowElement.attributeValue("ht"), -1.0F);
        int height = points >= 0.0F ? (int) (points * MeasureUtil.SCALE + 0.5) : defaultRowHeight;
        boolean hidden = isTrue(rowElement.attributeValue("hidden"));
        boolean custom = isTrue(rowElement.attributeValue("customHeight"));
        // options: bit 0 hidden, bit 1 custom height (ROW fDyZero, fUnsynced)
        int options = (hidden || height == 0 ? 1 : 0) | (custom ? 2 : 0);
        if (height == 0) {
            height = -1;
        }
        int level = NumberParser2.parseInt(rowElement.attributeValue("outlineLevel"), 0);
        if (level > 0) {
            hasRowLevels = true;
            workbook.setRowLevel(rowIndex, level);
        }
        int style = -1;
        if (isTrue(rowElement.attributeValue("customFormat"))) {
            style = getStyle(rowElement.attributeValue("s"));
        }
        // spans "first:last" gives the last used column, the binary ROW record's colMac.
        int lastColumn = 0;
        String spans = rowElement.attributeValue("spans");
        if (spans != null && spans.indexOf(':') > 0) {
            lastColumn = NumberParser2.parseInt(spans.substring(spans.lastIndexOf(':') + 1).trim(), 0);
        }
        cellWriter.setFontStyleColor(rowIndex, style, options, height, level, lastColumn, false); // choice: the row writer (row, style, options, height px, level, colMac) as BiffWorkbookReader.readRow calls it
    }

    /**
     * The zero-based column of a cell reference such as "AB12".
     */
    private static int columnOf(String ref) {
        int column = 0;
        int i = 0;
        while (i < ref.length()) {
            char c = Character.toUpperCase(ref.charAt(i));
            if (c < 'A' || c > 'Z') {
                break;
            }
            column = column * 26 + (c - 'A' + 1);
            i++;
        }
        return column - 1;
    }

    /**
     * One cell: its value by type (shared string, inline string, formula string, boolean, error or
     * number), its formula and its style.
     */
    private void readCell(Element cell, int row, int column) {
        int style = getStyle(cell.attributeValue("s"));
        String type = cell.attributeValue("t");
        Element valueElement = cell.element("v");
        String text = valueElement != null ? valueElement.getText() : null;
        Object value = null;
        if ("s".equals(type)) {
            int index = NumberParser2.parseInt(text, -1);
            if (index >= 0 && index < sharedStrings.size()) {
                value = sharedStrings.elementAt(index);
            }
        } else if ("inlineStr".equals(type)) {
            Element inline = cell.element("is");
            if (inline != null) {
                value = toCellText(processSi(inline));
            }
        } else if ("str".equals(type) || "d".equals(type)) {
            value = text != null ? unescape(text) : null;
        } else if ("b".equals(type)) {
            value = text != null ? Boolean.valueOf(isTrue(text.trim())) : null;
        } else if ("e".equals(type)) {
            value = text != null ? FormulaCommonError.getError(text.trim()) : null;
        } else if (text != null && text.length() > 0) {
            value = SheetModelSteps.valueOfType(1, text);
        }
        if (value instanceof Object[]) {
            value = getComPoseElement((Object[]) value);
        }
        Element formulaElement = cell.element("f");
        ValueWrapper formula = null;
        if (formulaElement != null) {
            try {
                formula = readFormula(formulaElement, row, column);
            } catch (Exception e) {
                // a formula that does not parse leaves the cached value
                formula = null;
            }
        } else {
            // A cell inside an array range takes a copy of its formula with its own cached value,
            // as the binary reader's FORMULA records pointing at the ARRAY record's top-left cell.
            for (int i = arrayRanges.size() - 1; i >= 0 && formula == null; i--) {
                int[] range = arrayRanges.elementAt(i);
                if (row >= range[0] && row <= range[2] && column >= range[1] && column <= range[3]) {
                    formula = (ValueWrapper) ((DoorsObject) arrayFormulas.elementAt(i)).clone();
                }
            }
        }
        if (formula != null || value != null || style >= 0) {
            Object cached = formula != null && value instanceof ComposeElement ? ((ComposeElement) value).getText() : value;
            sheet.setCell(row, column, CellCache.getCellWithAttr(SheetModelSteps.cellValue(cached, formula), style));
        }
    }

    /**
     * The formula of a cell. A shared formula is parsed once at its first cell and kept as a
     * shared formula row, as the binary reader's SHRFMLA; every cell of it refers to that row.
     * Returns null when the text does not parse, and the cell keeps its cached value.
     */
    private ValueWrapper readFormula(Element formulaElement, int row, int column) {
        String text = formulaElement.getText();
        if ("shared".equals(formulaElement.attributeValue("t"))) {
            String si = formulaElement.attributeValue("si");
            Integer index = si != null ? sharedFormulaIndex.get(si) : null;
            String ref = formulaElement.attributeValue("ref");
            if (index == null && text != null && text.length() > 0 && ref != null) {
                int[] range = parseRange(ref);
                if (range == null) {
                    return null;
                }
                // The master's text is relative to the master cell itself (ECMA-376 18.3.1.40: the
                // other cells of the group take it shifted by their offset from the master), so
                // the master cell, not the corner of ref, is the base of the shared formula row.
                ValueWrapper parsed = FormulaEvaluator.parseFormulaAt("=" + text, sheet, row, column);
                if (parsed == null) {
                    return null;
                }
                Object[] shared = {row, column, new CellRange(range[0], range[1], range[2], range[3]), parsed};
                index = Integer.valueOf(sharedFormulaRows.size());
                sharedFormulaRows.addElement(Integer.valueOf(sheetTable.addRow(shared)));
                sharedFormulaIndex.put(si, index);
            }
            if (index == null) {
                return null;
            }
            ValueWrapper formula = new Formula();
            formula.setFormulaType(1);
            formula.setIndex(index.intValue());
            return formula;
        }
        if (text == null || text.length() == 0) {
            return null;
        }
        ValueWrapper formula = FormulaEvaluator.parseFormulaAt("=" + text, sheet, row, column);
        // An array formula (t="array", ref its range) is kept as the binary reader's ARRAY record
        // keeps it: type 2 with its range in key 213, which SSToXLSX.processArrayFormula reads back.
        int[] range = "array".equals(formulaElement.attributeValue("t")) ? parseRange(formulaElement.attributeValue("ref")) : null;
        if (formula != null && range != null) {
            formula.setFormulaType(2);
            workbook.addKey(workbook.getBookName(), sheet.getSheetIndex(), range[0], range[1], range[2], range[3]);
            arrayFormulas.addElement((ValueWrapper) ((DoorsObject) formula).clone());
            arrayRanges.addElement(range);
        }
        return formula;
    }

    /**
     * Merged ranges, as the Excel 2003 XML reader (HtmlWorkbookImporter.markMergedRegion) stores
     * its spans: the sheet's merged range array (201, 17), and every cell of a range in the style
     * of its first cell with the merged flag (indent, which RangeMerger clears on unmerging).
     */
    private void readMergeCells(Element mergeCells) {
        List list = mergeCells.elements("mergeCell");
        Vector<CellRange> ranges = new Vector<>();
        for (int i = 0; i < list.size(); i++) {
            int[] range = parseRange(((Element) list.get(i)).attributeValue("ref"));
            if (range == null) {
                continue;
            }
            ranges.addElement(new CellRange(range[0], range[1], range[2], range[3]));
            int index = SheetModelSteps.mergedStyleIndex(sheet.getCellAttr(range[0], range[1]), styleTable);
            for (int row = range[2]; row >= range[0]; row--) {
                for (int column = range[3]; column >= range[1]; column--) {
                    cellWriter.setCellAttrIndex(row, column, index);
                }
            }
        }
        if (ranges.size() > 0) {
            CellRange[] array = new CellRange[ranges.size()];
            ranges.toArray(array);
            sheetTable.setValue(201, 17, array);
        }
    }

    /**
     * The sheet's conditionalFormatting elements as the sheet's rule ranges, stored as the Excel
     * 2003 XML reader (HtmlWorkbookImporter.loadConditionRanges) stores them and
     * RangeCollectionHandler loads them (210, 7): per element one range row {handle, first row,
     * first column, row count, column count, rule handles, CellRange[] of the sqref areas} and per
     * cfRule one rule row in the slots SSToXLSX.processCF writes back. Excel's priority (1 first)
     * becomes the sort order, where the larger value wins (ConditionalFormatter), so rules keep
     * the rank processCF gives them. dataBar and iconSet rules, whose settings SSToXLSX keeps in
     * the x14 extension list, are not read.
     */
    private void readConditionalFormats(Vector<Element> formats) {
        int maxPriority = 0;
        for (int i = 0; i < formats.size(); i++) {
            List rules = formats.elementAt(i).elements("cfRule");
            for (int j = 0; j < rules.size(); j++) {
                maxPriority = Math.max(maxPriority, NumberParser2.parseInt(((Element) rules.get(j)).attributeValue("priority"), 1));
            }
        }
        Vector<Integer> rangeHandles = new Vector<>();
        for (int i = 0; i < formats.size(); i++) {
            Element format = formats.elementAt(i);
            String sqref = format.attributeValue("sqref");
            Vector<CellRange> rects = new Vector<>();
            String[] areas = sqref != null ? sqref.trim().split("\\s+") : new String[0];
            for (int k = 0; k < areas.length; k++) {
                int[] range = parseRange(areas[k]);
                if (range != null) {
                    rects.addElement(new CellRange(range[0], range[1], range[2], range[3]));
                }
            }
            if (rects.size() == 0) {
                continue;
            }
            List rules = format.elements("cfRule");
            Vector<Integer> ruleHandles = new Vector<>();
            for (int j = 0; j < rules.size(); j++) {
                Object[] rule = readConditionRule((Element) rules.get(j), maxPriority);
                if (rule != null) {
                    int handle = sheetTable.addRecord(rule);
                    sheetTable.setValue(handle, 0, Integer.valueOf(handle));
                    ruleHandles.addElement(Integer.valueOf(handle));
                }
            }
            if (ruleHandles.size() == 0) {
                continue;
            }
            int[] handles = emo.ss1.attr.RangeHelper.toIntArray(ruleHandles);
            CellRange[] array = new CellRange[rects.size()];
            rects.toArray(array);
            CellRange first = array[0];
            Object[] range = new Object[]{0, first.getStartRow(), first.getStartColumn(), first.getEndRow() - first.getStartRow() + 1,
                    first.getEndColumn() - first.getStartColumn() + 1, handles, array};
            int handle = sheetTable.addRecord(range);
            sheetTable.setValue(handle, 0, Integer.valueOf(handle));
            rangeHandles.addElement(Integer.valueOf(handle));
        }
        if (rangeHandles.size() > 0) {
            int[] handles = emo.ss1.attr.RangeHelper.toIntArray(rangeHandles);
            sheetTable.setValue(210, 7, handles);
        }
    }

    /**
     * The sheet's dataValidation elements as the Excel 2003 XML reader
     * (HtmlWorkbookImporter.parseDataValidation) stores them and SSToXLSX.processValidation writes
     * them back (210, 10): per sqref area one validation row {handle, type, operator, formula1,
     * formula2, allowBlank, drop-down shown (not showDropDown), showInputMessage, promptTitle,
     * prompt, showErrorMessage, errorStyle, errorTitle, error} and one range row {handle, first
     * row, first column, last row, last column, validation handle}. A quoted list formula is the
     * list's text without the quotes.
     */
    private void readDataValidations(Element validations) {
        List list = validations.elements("dataValidation");
        Vector<Integer> rangeHandles = new Vector<>();
        for (int i = 0; i < list.size(); i++) {
            Element dv = (Element) list.get(i);
            String first = dv.elementText("formula1");
            Object[] info = new Object[]{0, Integer.valueOf(Math.max(0, indexOf(OoxConstants.VALIDATION_TYPES, dv.attributeValue("type")))),
                    Integer.valueOf(Math.max(0, indexOf(OoxConstants.OPERATORS, dv.attributeValue("operator")))),
                    first != null && first.length() > 1 && first.startsWith("\"") && first.endsWith("\"")
                            ? sheet.evaluateCellValue(first.substring(1, first.length() - 1), 0, 0) : readRuleValue(first),
                    readRuleValue(dv.elementText("formula2")), Boolean.valueOf(isTrue(dv.attributeValue("allowBlank"))),
                    Boolean.valueOf(!isTrue(dv.attributeValue("showDropDown"))), Boolean.valueOf(isTrue(dv.attributeValue("showInputMessage"))),
                    dv.attributeValue("promptTitle", ""), dv.attributeValue("prompt", ""), Boolean.valueOf(isTrue(dv.attributeValue("showErrorMessage"))),
                    Integer.valueOf(Math.max(0, indexOf(OoxConstants.ERROR_STYLES, dv.attributeValue("errorStyle")))),
                    dv.attributeValue("errorTitle", ""), dv.attributeValue("error", "")};
            String sqref = dv.attributeValue("sqref");
            String[] areas = sqref != null ? sqref.trim().split("\\s+") : new String[0];
            for (int k = 0; k < areas.length; k++) {
                int[] range = parseRange(areas[k]);
                if (range != null) {
                    int handle = sheetTable.addRecord(info.clone());
                    sheetTable.setValue(handle, 0, Integer.valueOf(handle));
                    int rangeHandle = sheetTable.addRecord(new Object[]{0, range[0], range[1], range[2], range[3], handle});
                    sheetTable.setValue(rangeHandle, 0, Integer.valueOf(rangeHandle));
                    rangeHandles.addElement(Integer.valueOf(rangeHandle));
                }
            }
        }
        if (rangeHandles.size() > 0) {
            int[] handles = emo.ss1.attr.RangeHelper.toIntArray(rangeHandles);
            sheetTable.setValue(210, 10, handles);
        }
    }

    /**
     * One cfRule as the rule row SSToXLSX.processCF and getConditionType read: slot 1 kind, 2 sub
     * kind, 3 and 4 the values, 5 the dxf's style, 6 the sort order, 7 stopIfTrue, 8 the rule
     * type, 9 the text of a text rule; a colorScale adds the colours and value types of slots 10
     * to 17 (GradientData). Null for a rule type SSToXLSX writes only in the extension list.
     */
    private Object[] readConditionRule(Element cfRule, int maxPriority) {
        String type = cfRule.attributeValue("type");
        List formulas = cfRule.elements("formula");
        Object first = formulas.size() > 0 ? readRuleValue(((Element) formulas.get(0)).getText()) : null;
        Object second = null;
        int mode = 4;
        int kind = 0;
        int subKind = 0;
        String label = null;
        if ("cellIs".equals(type) || "expression".equals(type)) {
            // kind 1 is a formula rule, kind 0 compares the cell's value (ModelItem's old records)
            mode = "cellIs".equals(type) ? 4 : 8;
            kind = "cellIs".equals(type) ? 0 : 1;
            subKind = Math.max(0, indexOf(OoxConstants.OPERATORS, cfRule.attributeValue("operator")));
            second = formulas.size() > 1 ? readRuleValue(((Element) formulas.get(1)).getText()) : null;
        } else if ("top10".equals(type)) {
            // 8 top, 9 bottom, 10 top percent, 11 bottom percent
            mode = 5;
            subKind = 8 + (isTrue(cfRule.attributeValue("bottom")) ? 1 : 0) + (isTrue(cfRule.attributeValue("percent")) ? 2 : 0);
            first = Integer.valueOf(NumberParser2.parseInt(cfRule.attributeValue("rank"), 10));
        } else if ("aboveAverage".equals(type)) {
            // 12 above, 14 equal or above, 16, 18 and 20 one to three standard deviations above;
            // the next odd code is the same below the average
            mode = 6;
            int stdDev = NumberParser2.parseInt(cfRule.attributeValue("stdDev"), 0);
            subKind = stdDev == 1 ? 16 : stdDev == 2 ? 18 : stdDev == 3 ? 20 : isTrue(cfRule.attributeValue("equalAverage")) ? 14 : 12;
            if (isFalse(cfRule.attributeValue("aboveAverage"))) {
                subKind++;
            }
        } else if ("duplicateValues".equals(type) || "uniqueValues".equals(type)) {
            mode = 7;
            subKind = "duplicateValues".equals(type) ? 36 : 37;
        } else if ("containsErrors".equals(type)) {
            kind = 6;
        } else if ("notContainsErrors".equals(type)) {
            kind = 7;
        } else if ("containsBlanks".equals(type)) {
            kind = 4;
        } else if ("notContainsBlanks".equals(type)) {
            kind = 5;
        } else if ("timePeriod".equals(type)) {
            kind = 3;
            int period = indexOf(new String[]{"yesterday", "today", "tomorrow", "last7Days", "lastWeek", "thisWeek", "nextWeek", "lastMonth",
                    "thisMonth", "nextMonth"}, cfRule.attributeValue("timePeriod"));
            subKind = period >= 0 ? 26 + period : -1;
        } else if ("containsText".equals(type) || "notContainsText".equals(type) || "beginsWith".equals(type) || "endsWith".equals(type)) {
            kind = 2;
            subKind = 22 + indexOf(new String[]{"containsText", "notContainsText", "beginsWith", "endsWith"}, type);
            label = cfRule.attributeValue("text");
        } else if (!"colorScale".equals(type)) {
            return null;
        }
        int dxfId = NumberParser2.parseInt(cfRule.attributeValue("dxfId"), -1);
        int style = dxfId >= 0 && dxfId < dxfStyles.length ? dxfStyles[dxfId] : -1;
        Integer sortOrder = Integer.valueOf(maxPriority + 1 - NumberParser2.parseInt(cfRule.attributeValue("priority"), 1));
        Boolean stopIfTrue = Boolean.valueOf(isTrue(cfRule.attributeValue("stopIfTrue")));
        if (!"colorScale".equals(type)) {
            return new Object[]{0, kind, subKind, first, second, style, sortOrder, stopIfTrue, mode, label};
        }
        // Two or three cfvo elements, then as many colours: min in slots 1 to 3 and 10, the middle
        // in 11, 12, 4 and 13 (mode 1), max in 14 to 17.
        Element colorScale = cfRule.element("colorScale");
        List cfvos = colorScale != null ? colorScale.elements("cfvo") : null;
        List colors = colorScale != null ? colorScale.elements("color") : null;
        if (cfvos == null || cfvos.size() < 2 || colors.size() != cfvos.size()) {
            return null;
        }
        boolean hasMiddle = cfvos.size() > 2;
        Element minValue = (Element) cfvos.get(0);
        Element midValue = hasMiddle ? (Element) cfvos.get(1) : null;
        Element maxValue = (Element) cfvos.get(cfvos.size() - 1);
        com.android.a.a.g minColor = readColor((Element) colors.get(0));
        com.android.a.a.g midColor = hasMiddle ? readColor((Element) colors.get(1)) : null;
        com.android.a.a.g maxColor = readColor((Element) colors.get(colors.size() - 1));
        if (minColor == null || maxColor == null || hasMiddle && midColor == null) {
            return null;
        }
        return new Object[]{0, scaleValueType(minValue), scaleValueKind(minValue, 7), scaleValue(minValue), scaleValue(midValue), style, sortOrder,
                stopIfTrue, hasMiddle ? 1 : 0, null, Integer.valueOf(minColor.d()), hasMiddle ? scaleValueType(midValue) : 0,
                hasMiddle ? scaleValueKind(midValue, 6) : 0, midColor == null ? null : Integer.valueOf(midColor.d()), scaleValueType(maxValue),
                scaleValueKind(maxValue, 6), scaleValue(maxValue), Integer.valueOf(maxColor.d())};
    }

    /**
     * A colour scale point's value type as SSToXLSX.getCellValueType reads it: 1 formula, 8
     * percent, 9 percentile, 0 a number or the range's lowest or highest value.
     */
    private static Integer scaleValueType(Element cfvo) {
        int type = indexOf(new String[]{"formula", "percent", "percentile"}, cfvo.attributeValue("type"));
        return Integer.valueOf(type == 0 ? 1 : type == 1 ? 8 : type == 2 ? 9 : 0);
    }

    /**
     * The kind of a value type 0 point, as ConditionalFormatter.getColorScaleColor reads it: 38
     * the lowest value, 39 the highest, else number (7 at the minimum, 6 at the maximum).
     */
    private static Integer scaleValueKind(Element cfvo, int number) {
        String type = cfvo.attributeValue("type");
        return Integer.valueOf("min".equals(type) ? 38 : "max".equals(type) ? 39 : number);
    }

    private Object scaleValue(Element cfvo) {
        return cfvo != null ? readRuleValue(cfvo.attributeValue("val")) : null;
    }

    /**
     * A rule's value or formula text as the Excel 2003 XML reader reads a condition's value: a
     * number or value, else the text as a formula, at the first cell, where SSToXLSX writes the
     * rule's formulas (processOperator at 0, 0).
     */
    private Object readRuleValue(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        Object value = sheet.evaluateCellValue(text, 0, 0);
        if (!(value instanceof ValueWrapper) && !(value instanceof Number)) {
            value = sheet.evaluateCellValue("=".concat(text), 0, 0);
        }
        return value;
    }

    /**
     * A cell or range reference in A1 notation (ref, sqref and topLeftCell values) as {first row,
     * first column, last row, last column}; a single cell gives its own place as the end. Null
     * when the text is missing or does not parse. The values are copied at once, because the
     * parser hands back a token it reuses.
     */
    private int[] parseRange(String ref) {
        if (ref == null || ref.length() == 0) {
            return null;
        }
        try {
            FormulaToken token = ReferenceParser.parseReferenceByFlag(ref, sheet, false);
            if (token == null || token.indexA < 0 || token.indexB < 0) {
                return null;
            }
            return new int[]{token.indexA, token.indexB, token.indexC < 0 ? token.indexA : token.indexC,
                    token.indexD < 0 ? token.indexB : token.indexD};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The range of a camera tool picture (cellRange, such as "Sheet1!$A$1:$C$4"), read in A1
     * notation against the given sheet; null when it does not parse.
     */
    public FormulaToken getCameraAddress(String cellRange, SheetView target) {
        if (cellRange == null || cellRange.length() == 0) {
            return null;
        }
        return ReferenceParser.parseReferenceByFlag(cellRange, target, false);
    }

    public Node getVmlNode() {
        return vmlNode;
    }

    public void setVmlNode(Node vmlNode) {
        this.vmlNode = vmlNode;
    }

    private void release() {
        if (drawingReader != null) {
            drawingReader.release();
            drawingReader = null;
        }
        sharedStrings = null;
        fonts = null;
        fills = null;
        borders = null;
        numberFormats = null;
        sharedFormulaIndex = null;
        sharedFormulaRows = null;
        richTextDocument = null;
        vmlNode = null;
    }

    /**
     * Releases the import state and the sheet queue; no further sheets can be built afterwards.
     */
    @Override
    public void buildDispos() {
        release();
        if (sheetPaths != null) {
            sheetPaths.clear();
            sheetPaths = null;
        }
    }

    /**
     * Builds up to count more queued sheets in workbook order. Returns false only when count is
     * below 1.
     */
    @Override
    public boolean buildFilePart(int count) {
        if (count < 1) {
            return false;
        }
        if (sheetPaths != null && workbook != null) {
            buildSheets(nextSheetToBuild + count);
        }
        return true;
    }

    @Override
    public PendingEdit getDos() {
        return null;
    }

    /**
     * No pending edit is kept, so its type is 0, as for the presentation reader.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * True when no sheet is queued or every queued sheet has been built.
     */
    @Override
    public boolean isBuildAll() {
        return sheetPaths == null || nextSheetToBuild >= sheetPaths.size();
    }
}
