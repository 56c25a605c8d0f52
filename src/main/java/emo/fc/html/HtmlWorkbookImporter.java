package emo.fc.html;

import com.java.IntHashtable;
import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.Style;
import emo.book.data.CellEntry;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.biff.BiffSheetReader2;
import emo.fc.biff.CellAttrWriter;
import emo.ole.convert.UnitConverter;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;
import emo.commonkit.ReferenceParser;
import app.doors.DoorsObject;
import emo.ole.convert.PageSettings;
import emo.style.FormulaToken;
import java.io.File;
import java.net.URL;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.ConstantPool;
import emo.fc.convert.ShapeUtil;
import emo.book.model.SheetView;
import app.wp.control.TextObject;
import emo.book.model.LibSet;
import emo.commonkit.CellCache;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.link.FileLink;
import emo.doors.object.FormulaCommonError;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula2.FormulaEvaluator;
import emo.sheet.data.Formula;
import emo.doors.settings.AppSettings;
import java.util.Arrays;
import emo.attr.ShapeStyleAttr;
import emo.chart.attr.ChartObject;
import emo.drawing.shape.ShapeObject;
import emo.style.PictureObject;
import java.io.IOException;
import java.util.Enumeration;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.FormatTypeResolver;
import emo.ss.model.data.DefinedName;
import orge.dom4j.Document;
import app.doors.CellRangeUtils;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.PictureUtil;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.book.model.Workbook; // was emo.model.book.IWorkBook (unused here): the workbook model
import emo.ss.autoshape.AutoShapeManager;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import java.net.MalformedURLException;
import com.android.a.a.g;
import emo.fc.biff.NumberFormatHelper;
import emo.book.model.LibSet;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.edit.TextRun;
import emo.book.model.SheetView;
import java.util.ArrayList;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.fc.biff.HeaderFooterComposer;
import emo.fc.util.ExceptionLogger;
import emo.resource.label.MiscLabels;
import emo.book.model.SheetView;
import emo.wp.model.WPDocument;
import emo.book.model.DocumentStore;
import emo.editor.control.EditableObject;
import emo.editor.control.EditModel;
import emo.doc.model.Paragraph;
import app.doors.ImagePictureObject;
import emo.simpletext.layout.BlockView;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.style.StyleRecord;
import emo.wp.model.WpTextUtils;
import java.util.HashMap;
import emo.api.book.FormulaCell;
import emo.wp.table.model.CellFormat;
import emo.wp.model.AttrUtil;
import orge.dom4j.ElementHandler;
import org.dom4j.ElementPath;

public class HtmlWorkbookImporter
  implements DataAdjuster, IProcessor
{
  private String[][] stringTable;
  private CellEntry[][] cellEntries;
  private boolean pendingFlag;
  private DoorsRecord mainRecord;
  private boolean hasRowLevels;
  private boolean hasColLevels;
  private WStyleSheet styleSheet2;
  private com.android.a.a.g[] colorPalette;
  private Vector<String> styleNames;
  private String[] sheetNames;
  private String sheetName;
  private Document2 styleContext;
  private boolean hasImage;
  private Hashtable<Integer, Integer> rowMap;
  private Hashtable<Integer, Integer> columnMap;
  private Vector<SheetView> sheets;
  private int rowIndex;
  private int columnIndex;
  private boolean blockMode;
  private int pageMode;
  private boolean hasBackground;
  private boolean hasTopBorder;
  private int activeSheetIndex;
  private int sheetCount;
  private AttributeTable context2;
  private Hashtable<AttributeSet2, Integer> textStyleIndex;
  private IntArrayList boldRanges;
  private IntArrayList filterState;
  private boolean autoFilterActive;
  private boolean hasHeaderFooter;
  private boolean columnsAdjusted;
  private Hashtable<Integer, ValueWrapper> valuesByIndex;
  private String borderStyleNames;
  private boolean styleSheetParsed;
  private Hashtable<String, Style> namedStyles;
  private Vector<String> fontNames;
  private IntArrayList hiddenColumns;
  private float maxWidth;
  private Hashtable<Integer, Integer> styleIndexMap;
  private Hashtable<Integer, Integer> fontIndexMap;
  private Workbook workBook;
  private TableCursor tableCursor;
  private DoorsRecord sheetRecord;
  private int columnCount;
  private SheetView sheet;
  private CellAttrWriter cellFormatter;
  private DoorsRecord headerRecord;
  private int conditionCount;
  private DoorsRecord styleRecord;
  private int lastRowHeight;
  private int columnWidth;
  private ShapeReader context3;
  private int cursor;
  private int defaultRowHeight;
  private int imageRow;
  private int colCount;
  private Object[] autoFilterCriteria;
  private int[] filterOperators;
  private int[] filterIds;
  private int rowCount;
  private IntArrayList levelRanges;
  private IntHashtable idMap;
  private Vector<CellRange> frames;
  private Vector<CellAttribute> cellAttributes;
  private Vector<int[]> ranges;
  private int cellCounter = 0;
  private Hashtable<String, TextStyle> styleByName = new Hashtable();
  private Hashtable<String, Integer> columnByName = new Hashtable();
  private Vector<String> classNames = new Vector();
  private boolean inFont = false;
  private Vector<TextStyle> cellStack = new Vector();
  private DocumentLoader context;
  private String baseDir;
  private String baseName;
  private boolean exportMode;
  private Vector<String> textParts;
  private Vector<AttributeSet2> textStyles;
  private IntArrayList blockModel;
  private Hashtable<Object, Style> styleTable;
  private WStyleSheet styleSheet;
  private StringBuffer textBuffer;
  
  public HtmlWorkbookImporter(DocumentLoader loader, String baseName)
  {
    this.context = loader;
    this.baseDir = loader.resourceDir;
    this.baseName = baseName;
    this.exportMode = loader.mhtmlMode;
    
    this.textParts = new Vector();
    this.textStyles = new Vector();
    this.blockModel = new IntArrayList();
    this.styleTable = new Hashtable();
    this.styleSheet = new WStyleSheet();
    this.textBuffer = new StringBuffer();
  }
  
  private int createBorderAttr(int flags, com.android.a.a.g color1, com.android.a.a.g color2, AttributeTable attrTable)
  {
    if (flags == -1) {
      return FillAttrKit.buildFillWithMode(attrTable, 268435479, 0, false, -1, color1, 0);
    }
    if (flags > 0) {
      return FillAttrKit.buildColorFill(attrTable, 268435479, -1, flags, -1, color2, -1, color1, 0);
    }
    return FillAttrKit.setFillFlag(attrTable, 268435479, 0, false);
  }
  
  // choice: the applyElementStyle calls (nested sup/sub/s of a cell tag, then the style index) are mended onto this member
  private int parseInlineStyle(Element element, TextStyle style)
  {
    List nodes = element.content();
    if (nodes != null)
    {
      int nodeCount = nodes.size();
      if (nodeCount > 0) {
        for (int i = 0; i < nodeCount; i++)
        {
          Node node = (Node)nodes.get(i);
          String tag = node.getName();
          if ("sup".equalsIgnoreCase(tag))
          {
            style.hasDecoration = true;
            style.decoration = 1;
          }
          else if ("sub".equalsIgnoreCase(tag))
          {
            style.hasDecoration = true;
            style.decoration = 2;
          }
          else if ("s".equalsIgnoreCase(tag))
          {
            style.hasUnderline = true;
            style.underline = 1;
          }
        }
      }
    }
    return getStyleIndex(style);
  }
  
  private int parseRowHeight(Element element, boolean parseClass)
  {
    short heightFlags = 0;
    int rowHeight = this.defaultRowHeight;
    String styleAttr = element.attributeValue("style");
    int maxBottom = 0;
    int rowSpan = 1;
    if (!this.exportMode)
    {
      String heightAttr = element.attributeValue("height");
      if (heightAttr != null)
      {
        rowHeight = NumberParser2.parseLengthInt(heightAttr, this.defaultRowHeight);
        heightFlags |= 2;
      }
      else
      {
        List nodes = element.content();
        if ((nodes != null) && (nodes.size() == 1))
        {
          Node node = (Node)nodes.get(0);
          String nodeName = node.getName();
          if ((nodeName != null) && (nodeName.equals("TD")))
          {
            heightAttr = ((Element)node).attributeValue("height");
            if (heightAttr != null)
            {
              if (rowHeight == this.defaultRowHeight)
              {
                rowHeight = NumberParser2.parseLengthInt(heightAttr, this.defaultRowHeight);
                heightFlags |= 0x2;
              }
            }
          }
        }
      }
      if (styleAttr != null)
      {
        AttributeSet declaration = this.styleSheet.getDeclaration(styleAttr, true);
        String rowSpanStr = (String)declaration.getAttribute("mso-xlrowspan");
        if ((rowSpanStr != null) && (rowSpanStr.length() > 0))
        {
          rowSpan = parseRowSpan(rowSpanStr);
          
          int sheetEndRow = this.cellFormatter.getRowCount();
          int firstCellRow = sheetEndRow + rowSpan;
          
          this.cellFormatter.fillColumnCells(firstCellRow, 1, null); // choice: fillColumnCells is CellAttrWriter's (the cellFormatter whose getRowCount gives sheetEndRow above; cellFormatter.fillColumnCells elsewhere in this class)
        }
        String displayStr = (String)declaration.getAttribute("display");
        if ((displayStr != null) && ("none".equalsIgnoreCase(displayStr)))
        {
          if (rowHeight == 0) {
            rowHeight = this.defaultRowHeight;
          }
          if (this.boldRanges == null) {
            this.boldRanges = new IntArrayList();
          }
          for (int i = 0; i < rowSpan; i++) {
            this.boldRanges.add(this.imageRow + i);
          }
          heightFlags = 1;
        }
        String heightStr = (String)declaration.getAttribute("height");
        if (heightStr != null)
        {
          int ptIndex = heightStr.indexOf("pt");
          if (ptIndex > 0)
          {
            double val = NumberParser2.parseLengthDouble(heightStr.substring(0, ptIndex), this.defaultRowHeight);
            if (val != 0.0D) {
              rowHeight = (int)(UnitConverter.toLower(val) + 0.5D);
            } else {
              rowHeight = 0;
            }
          }
          else
          {
            rowHeight = NumberParser2.parseLengthInt(heightStr, this.defaultRowHeight);
          }
          heightFlags |= 0x2;
        }
        String heightSource = (String)declaration.getAttribute("mso-height-source");
        if ((heightSource != null) && ("userset".equalsIgnoreCase(heightSource))) {
          heightFlags |= 2;
        }
        String outlineLevelStr = (String)declaration.getAttribute("mso-outline-level");
        if ((outlineLevelStr != null) && (outlineLevelStr.length() > 0))
        {
          maxBottom = Integer.parseInt(outlineLevelStr);
          if (maxBottom > 0)
          {
            for (int i = 0; i < rowSpan; i++) {
              this.workBook.setRowLevel(this.imageRow + i, maxBottom);
            }
            this.hasRowLevels = true;
          }
        }
      }
    }
    if ((this.exportMode) && (styleAttr != null))
    {
      AttributeSet declaration = this.styleSheet.getDeclaration(styleAttr, true);
      String rowSpanStr = (String)declaration.getAttribute("mso-xlrowspan");
      if ((rowSpanStr != null) && (rowSpanStr.length() > 0))
      {
        rowSpan = parseRowSpan(rowSpanStr);
        int sheetEndRow = this.cellFormatter.getRowCount();
        int firstCellRow = sheetEndRow + rowSpan;
        this.cellFormatter.fillColumnCells(firstCellRow, 1, null); // choice: as above, CellAttrWriter.fillColumnCells
      }
    }
    if (!parseClass) {
      return rowSpan;
    }
    String className = element.attributeValue("class");
    int fontStyleIndex = -1;
    if (className != null) {
      fontStyleIndex = getStyleIndex(className);
    }
    Style cssStyle = (Style)this.styleTable.get("." + className);
    if (cssStyle != null)
    {
      Object heightObj = cssStyle.getAttribute("height");
      if (heightObj != null)
      {
        String heightStr = heightObj.toString();
        int idx = heightStr.indexOf("pt");
        if (idx >= 0) {
          heightStr = heightStr.substring(0, idx);
        }
        double val = NumberParser2.parseLengthDouble(heightStr, rowHeight);
        val = UnitConverter.toLower(val);
        rowHeight = (int)(val + 0.5D);
        heightFlags |= 0x2;
      }
    }
    if ((this.exportMode) && (fontStyleIndex < 0)) {
      return rowSpan;
    }
    if ((heightFlags & 0x1) != 1) {
      rowHeight /= rowSpan;
    }
    int size = element.content() == null ? 0 : element.content().size();
    if ((fontStyleIndex >= 0) || (heightFlags > 0) || (rowHeight != this.defaultRowHeight) || (maxBottom > 0) || (size > 0)) {
      for (int i = 0; i < rowSpan; i++) {
        this.cellFormatter.setFontStyleColor(this.imageRow + i, fontStyleIndex, heightFlags, rowHeight, maxBottom, size, false);
      }
    }
    return rowSpan;
  }
  
  private static int parseRowSpan(String rowSpanStr)
  {
    int value = Integer.parseInt(rowSpanStr.trim());
    return value > 0 ? value : 1;
  }
  
  private TextStyle parseCellAttributes(Element element, TextStyle style, boolean recordWidth)
  {
    TextStyle newStyle;
    if (style == null)
    {
      newStyle = new TextStyle();
    }
    else
    {
      newStyle = (TextStyle)style.clone();
    }
    newStyle.hasType = false;
    newStyle.hasTextDirection = false;
    String borderStr = element.attributeValue("border");
    if (StyleParser.hasText(borderStr)) {
      if (("none".equalsIgnoreCase(borderStr)) || ("0".equalsIgnoreCase(borderStr)))
      {
        newStyle.flagOneIndex = -2;
        newStyle.hasFlagOne = true;
        newStyle.flagTwoIndex = -2;
        newStyle.hasFlagTwo = true;
        newStyle.flagFourIndex = -2;
        newStyle.hasFlagFour = true;
        newStyle.flagThreeIndex = -2;
        newStyle.hasFlagThree = true;
      }
      else
      {
        String colorStr = element.attributeValue("bordercolor");
        com.android.a.a.g color = StyleParser.parseColor(colorStr);
        
        float borderWidth = 0.75F;
        
        setBorderSide(1, newStyle, 0, borderWidth, color);
        setBorderSide(2, newStyle, 0, borderWidth, color);
        setBorderSide(3, newStyle, 0, borderWidth, color);
        setBorderSide(4, newStyle, 0, borderWidth, color);
      }
    }
    String alignStr = element.attributeValue("align");
    if (alignStr != null) {
      applyAlignment(newStyle, alignStr);
    }
    String valignStr = element.attributeValue("valign");
    if (valignStr != null) {
      setVerticalAlign(newStyle, valignStr);
    }
    String bgColorStr = element.attributeValue("bgcolor");
    AttributeSet attrSet = null;
    if (bgColorStr != null)
    {
      com.android.a.a.g bgColor = "auto".equals(bgColorStr) ? null : StyleParser.parseColor(bgColorStr);
      
      newStyle.hasTabs = true;
      newStyle.tabs = FillAttrKit.buildFillWithMode(this.cellSheet.getOwner().getRecordCache(), 268435479, 0, false, -1, bgColor, 0); // choice: the book's shared attribute table, as the CSS background fill of a cell style is built
    }
    String styleAttr = element.attributeValue("style");
    Object widthObj = element.attributeValue("width");
    if ((styleAttr != null) || (widthObj != null))
    {
      if (widthObj == null)
      {
        attrSet = this.styleSheet.getDeclaration(styleAttr, true);
        widthObj = attrSet.getAttribute("width");
      }
      if ((widthObj != null) && (recordWidth))
      {
        String widthStr = widthObj.toString();
        float width = 0.0F;
        int pxIndex = widthStr.indexOf("px");
        if (pxIndex > 0)
        {
          width = Integer.parseInt(widthStr.substring(0, pxIndex));
        }
        else if (widthStr.indexOf("%") > 0)
        {
          width = 0.0F;
        }
        else
        {
          width = StyleParser.parseCssFloat(widthStr);
        }
        if (width > this.maxWidth) {
          this.maxWidth = width;
        }
      }
      if (attrSet != null) {
        applyCellStyle(newStyle, attrSet);
      }
    }
    String className = element.attributeValue("class");
    if (className != null) {
      applyNamedStyle(newStyle, "." + className);
    }
    return newStyle;
  }
  
  private static AttributeSet2 toCharAttributes(TextStyle style, Document2 doc)
  {
    SimpleAttributeSet attrSet = new SimpleAttributeSet(DefaultAttrs.defaults);
    if (style == null) {
      return attrSet;
    }
    STAttrStyleManager styleManager = doc.getAttributeStyleManager();
    if (style.fontSize > 0.0F)
    {
      float size = style.fontSize;
      size = BiffSheetReader2.roundToHalf(size);
      styleManager.setFontSize(attrSet, size);
    }
    if (style.isItalic) {
      styleManager.setItalic(attrSet, true);
    } else {
      styleManager.setItalic(attrSet, false);
    }
    if ((style.hasUnderline) && (style.underline == 1)) {
      styleManager.setStrikeType(attrSet, 1);
    } else {
      styleManager.setStrikeType(attrSet, 0);
    }
    if ((style.hasColor) && (style.color != null))
    {
      com.android.a.a.g color = style.color;
      styleManager.setFontColor(attrSet, color);
    }
    else
    {
      styleManager.setFontColor(attrSet, null);
    }
    if (style.isBold) {
      styleManager.setBold(attrSet, true);
    } else {
      styleManager.setBold(attrSet, false);
    }
    if (style.hasDecoration) {
      styleManager.setScriptType(attrSet, style.decoration);
    }
    if (style.hasAlign)
    {
      styleManager.setUnderlineType(attrSet, style.align);
      if (style.hasBgColor) {
        styleManager.setUnderlineColor(attrSet, style.bgColor);
      }
    }
    if (style.hasFontName) {
      styleManager.setLatinName(attrSet, style.fontName);
    }
    return attrSet;
  }
  
  private StringBuffer appendRunText(List nodes, StringBuffer buffer, TextStyle style, boolean skipNbsp)
  {
    int nodeCount = nodes.size();
    for (int i = 0; i < nodeCount; i++)
    {
      Node node = (Node)nodes.get(i);
      String tag = node.getName();
      if ("I".equalsIgnoreCase(tag))
      {
        style.hasFontStyle = true;
        style.fontStyle |= 0x2;
        style.isItalic = true;
        if (((Element)node).content() == null) {
          continue;
        }
        appendRunText(((Element)node).content(), buffer, style, skipNbsp);
      }
      else if ("B".equalsIgnoreCase(tag))
      {
        style.isBold = true;
        style.hasFontStyle = true;
        style.fontStyle |= 0x1;
        if (((Element)node).content() == null) {
          continue;
        }
        appendRunText(((Element)node).content(), buffer, style, skipNbsp);
      }
      else if ("U".equalsIgnoreCase(tag))
      {
        style.hasAlign = true;
        style.align = 2;
        if (style.hasColor) {
          style.hasBgColor = true;
          style.bgColor = style.color;
        }
        if (((Element)node).content() == null) {
          continue;
        }
        appendRunText(((Element)node).content(), buffer, style, skipNbsp);
      }
      else if ("S".equalsIgnoreCase(tag))
      {
        style.hasUnderline = true;
        style.underline = 1;
        if (((Element)node).content() == null) {
          continue;
        }
        appendRunText(((Element)node).content(), buffer, style, skipNbsp);
      }
      else if ("SUP".equalsIgnoreCase(tag))
      {
        style.hasDecoration = true;
        style.decoration = 1;
        if (((Element)node).content() == null) {
          continue;
        }
        appendRunText(((Element)node).content(), buffer, style, skipNbsp);
      }
      else if ("SUB".equalsIgnoreCase(tag))
      {
        style.hasDecoration = true;
        style.decoration = 2;
        if (((Element)node).content() == null) {
          continue;
        }
        appendRunText(((Element)node).content(), buffer, style, skipNbsp);
      }
      else if ("BR".equalsIgnoreCase(tag))
      {
        buffer.append('\n');
        if ((node.getNodeType() == 1) && (node.hasContent()))
        {
          boolean spacerun = StyleParser.matchesSpanStyle(node, "mso-spacerun", "yes", this.styleSheet);
          appendRunText(((Element)node).content(), buffer, style, spacerun);
        }
      }
      else if ("SPAN".equalsIgnoreCase(tag))
      {
        Element spanElement = (Element)node;
        if (spanElement.content() != null)
        {
          List spanNodes = spanElement.content();
          boolean spacerun = StyleParser.matchesSpanStyle(node, "mso-spacerun", "yes", this.styleSheet);
          appendRunText(spanNodes, buffer, style, spacerun);
        }
      }
      else if (node.getNodeType() == 3)
      {
        String textValue = node.getText();
        if (skipNbsp)
        {
          // non-breaking spaces become plain spaces
          char[] chars = textValue.toCharArray();
          for (int j = chars.length - 1; j >= 0; j--) {
            if (chars[j] == '\u00a0') {
              chars[j] = ' ';
            }
          }
          textValue = new String(chars);
        }
        buffer.append(textValue);
      }
    }
    return buffer;
  }
  
  private void markMergedRegion(int startRow, int startCol, int rowSpan, int colSpan)
  {
    int lastRow = startRow + rowSpan - 1;
    int lastCol = startCol + colSpan - 1;
    if (!isRangeFree(startRow, startCol, lastRow, lastCol)) {
      return;
    }
    TextStyle cellStyle = this.sheet.getCellAttr(startRow, startCol);
    
    for (int r = lastRow; r >= startRow; r--)
    {
      int base = 100000 * r;
      for (int c = lastCol; c >= startCol; c--) {
        this.idMap.put(base + c, 1);
      }
    }
    if (this.frames == null) {
      this.frames = new Vector();
    }
    this.frames.addElement(new CellRange(startRow, startCol, lastRow, lastCol));
    
    TextStyle mergedStyle;
    if (cellStyle != null) {
      mergedStyle = (TextStyle)cellStyle.clone();
    } else {
      mergedStyle = new TextStyle();
    }
    mergedStyle.indent = true;
    mergedStyle.hasIndent = true;
    int index = getStyleIndex(mergedStyle);
    for (int r = lastRow; r >= startRow; r--) {
      for (int c = lastCol; c >= startCol; c--) {
        this.cellFormatter.setCellAttrIndex(r, c, index);
      }
    }
  }
  
  private void applyCellBorders(int rowSpan, int colSpan, Element element, TextStyle style)
  {
    int lastRow = this.imageRow + rowSpan - 1;
    int lastCol = this.colCount + colSpan - 1;
    
    TextStyle mergedStyle = null;
    for (int r = lastRow; r >= this.imageRow; r--)
    {
      int base = 100000 * r;
      for (int c = lastCol; c >= this.colCount; c--) {
        this.idMap.put(base + c, 1);
      }
    }
    if (this.frames == null) {
      this.frames = new Vector();
    }
    this.frames.addElement(new CellRange(this.imageRow, this.colCount, lastRow, lastCol));
    
    String styleAttr = element.attributeValue("style");
    AttributeSet declaration = this.styleSheet.getDeclaration(styleAttr, true);
    String borderRight = (String)declaration.getAttribute("border-right");
    String borderBottom = (String)declaration.getAttribute("border-bottom");
    
    if (("none".equalsIgnoreCase(borderRight)) && ("none".equalsIgnoreCase(borderBottom))
        && ("none".equalsIgnoreCase(this.styleSheet.getDeclaration(element.attributeValue("class"), true).toString()))) {
      return;
    }
    if (style != null) {
      mergedStyle = (TextStyle)style.clone();
    }
    if ((borderRight != null) && (!"none".equalsIgnoreCase(borderRight)))
    {
      if (mergedStyle == null) {
        mergedStyle = new TextStyle();
      }
      applyBorderSide(2, mergedStyle, borderRight);
    }
    if ((borderBottom != null) && (!"none".equalsIgnoreCase(borderBottom)))
    {
      if (mergedStyle == null) {
        mergedStyle = new TextStyle();
      }
      applyBorderSide(4, mergedStyle, borderBottom);
    }
    if (mergedStyle == null) {
      return;
    }
    mergedStyle.indent = true;
    mergedStyle.hasIndent = true;
    int index = getStyleIndex(mergedStyle);
    for (int r = lastRow; r >= this.imageRow; r--) {
      for (int c = lastCol; c >= this.colCount; c--) {
        this.cellFormatter.setCellAttrIndex(r, c, index);
      }
    }
  }
  
  private void setBorderSide(int side, TextStyle style, int lineStyle, float weight, com.android.a.a.g color)
  {
    switch (side)
    {
    case 3: 
      if (weight == 0.0F) {
        style.hasFlagOne = false;
        break;
      }
      style.hasFlagOne = true;
      style.flagOneIndex = lineStyle;
      style.flagOneRatio = weight;
      style.flagOneColor = color;
      break;
    case 6: 
      if (weight == 0.0F) {
        style.hasFlagFive = false;
        break;
      }
      style.hasFlagFive = true;
      style.flagFiveIndex = lineStyle;
      style.flagFiveRatio = weight;
      style.flagFiveColor = color;
      break;
    case 5: 
      if (weight == 0.0F) {
        style.hasFlagSix = false;
        break;
      }
      style.hasFlagSix = true;
      style.flagSixIndex = lineStyle;
      style.flagSixRatio = weight;
      style.flagSixColor = color;
      break;
    case 1: 
      if (weight == 0.0F) {
        style.hasFlagTwo = false;
        break;
      }
      style.hasFlagTwo = true;
      style.flagTwoIndex = lineStyle;
      style.flagTwoRatio = weight;
      style.flagTwoColor = color;
      break;
    case 2: 
      if (weight == 0.0F) {
        style.hasFlagThree = false;
        break;
      }
      style.hasFlagThree = true;
      style.flagThreeIndex = lineStyle;
      style.flagThreeRatio = weight;
      style.flagThreeColor = color;
      break;
    case 4: 
      if (weight == 0.0F) {
        style.hasFlagFour = false;
        break;
      }
      style.hasFlagFour = true;
      style.flagFourIndex = lineStyle;
      style.flagFourRatio = weight;
      style.flagFourColor = color;
      break;
    default:
      break;
    }
  }
   private DoorsRecord cellSheet;
   private DoorsRecord docWriter;
   private int sheetIndex2;
   private Vector<ValueWrapper> formulaCells;
   private Vector<int[]> boxRanges;
   private String[][] cellTexts;
   private int headerCol;
   private String basePath;

   /**
    * Parses a CSS border shorthand for one side into line style, width and color. The value must
    * hold at least two spaces, so exactly three tokens are read: text before the first space,
    * between the first and last, and after the last. Any value containing "none" leaves the style
    * untouched.
    */
   private void applyBorderSide(int side, TextStyle style, Object value) {
      if (value != null) {
         String text = value.toString();
         if (text.indexOf("none") == -1) {
            int first = text.indexOf(32);
            if (first >= 0) {
               int last = text.lastIndexOf(32);
               if (last >= 0 && last > first) {
                  String part1 = text.substring(0, first);
                  first++;
                  String part2 = text.substring(first, last);
                  String part3 = text.substring(last + 1);
                  float width = 0.5F;
                  com.android.a.a.g color = null;
                  int lineStyle = 0;
                  if (this.borderStyleNames == null) {
                     // concatenated line-style keywords; a token found in it is taken as the border style
                     this.borderStyleNames = "solidhairlinedotteddasheddot-dashdot-dash-slantedDashDotDashDotDotGrey50Grey25Grey75dot-dot-dashdouble";
                  }

                  // Each token is classified on its own. A token found as a substring of the
                  // keyword list is a line style, one ending in "pt" or "px" is a width, and
                  // anything else is a color. A later token of the same kind overwrites an earlier
                  // one.
                  // choice: border colour tokens go through parseTextColor ("windowtext" is the default colour, null)
                  if (part1.length() > 0 && this.borderStyleNames.indexOf(part1) != -1) {
                     lineStyle = this.parseBorderStyle(part1);
                  } else if (!part1.endsWith("pt") && !part1.endsWith("px")) {
                     color = this.parseTextColor(part1);
                  } else {
                     width = this.parseBorderWidth(part1);
                  }

                  if (part2.length() > 0 && this.borderStyleNames.indexOf(part2) != -1) {
                     lineStyle = this.parseBorderStyle(part2);
                  } else if (!part2.endsWith("pt") && !part2.endsWith("px")) {
                     color = this.parseTextColor(part2);
                  } else {
                     width = this.parseBorderWidth(part2);
                  }

                  if (part3.length() > 0 && this.borderStyleNames.indexOf(part3) != -1) {
                     lineStyle = this.parseBorderStyle(part3);
                  } else if (!part3.endsWith("pt") && !part3.endsWith("px")) {
                     color = this.parseTextColor(part3);
                  } else {
                     width = this.parseBorderWidth(part3);
                  }

                  // Side 0 is the plain "border" shorthand and fills sides 1 to 3 here, then side
                  // 4 below. Sides 5 and 6 are the diagonals. Any other side code returns without
                  // setting anything.
                  int targetSide;
                  switch(side) {
                  case 0:
                     this.setBorderSide(1, style, lineStyle, width, color);
                     this.setBorderSide(2, style, lineStyle, width, color);
                     this.setBorderSide(3, style, lineStyle, width, color);
                     targetSide = 4;
                     break;
                  case 1:
                     targetSide = 1;
                     break;
                  case 2:
                     targetSide = 2;
                     break;
                  case 3:
                     targetSide = 3;
                     break;
                  case 4:
                     targetSide = 4;
                     break;
                  case 5:
                     targetSide = 5;
                     break;
                  case 6:
                     targetSide = 6;
                     break;
                  default:
                     return;
                  }

                  this.setBorderSide(targetSide, style, lineStyle, width, color);
               }

            }
         }
      }
   }

   /**
    * Applies page-level CSS from a page style to the current sheet. Top and bottom spacing are
    * always reset to 0 at the end, whatever the style held.
    */
   private void applyPageSetup(Style style) {
      if (style != null) {
         Object margin = style.getAttribute("margin");
         if (margin != null) {
            this.applyPadding(margin.toString());
         }

         Object value = style.getAttribute("mso-header-margin");
         if (value != null) {
            this.docWriter.setValue(this.sheetIndex2, PageSettings.leftSpaceKey, Double.valueOf(UnitConverter.clampRound(StyleParser.parseFloatValue(value.toString(), 1.3F)))); // choice: the header margin is a CSS page length like the margins applyPadding converts with clampRound
         }

         value = style.getAttribute("mso-footer-margin");
         if (value != null) {
            this.docWriter.setValue(this.sheetIndex2, PageSettings.rightSpaceKey, Double.valueOf(UnitConverter.clampRound(StyleParser.parseFloatValue(value.toString(), 1.3F)))); // choice: as the header margin above
         }

         value = style.getAttribute("mso-header-data");
         if (value != null) {
            // Row 0 of cellTexts holds the header text and row 1 the footer, each indexed by the
            // active sheet.
            this.cellTexts[0][this.activeSheetIndex] = value.toString();
            this.hasHeaderFooter = true;
         }

         value = style.getAttribute("mso-footer-data");
         if (value != null) {
            this.cellTexts[1][this.activeSheetIndex] = value.toString();
            this.hasHeaderFooter = true;
         }

         value = style.getAttribute("mso-page-orientation");
         if (value != null && "landscape".equalsIgnoreCase((String)value)) {
            // Bit 0 of headerCol records landscape. Any other orientation, or none, clears it.
            this.headerCol |= 1;
            Object width = this.docWriter.getProperty(this.sheetIndex2, PageSettings.widthKey);
            Object height = this.docWriter.getProperty(this.sheetIndex2, PageSettings.heightKey);
            // If no page size is set yet these defaults are used, so the swap below always writes
            // both keys.
            if (width == null) {
               width = Double.valueOf(595.3499755859375);
            }

            if (height == null) {
               height = Double.valueOf(842.0D);
            }

            // landscape: swap page width and height
            this.docWriter.setValue(this.sheetIndex2, PageSettings.heightKey, width);
            this.docWriter.setValue(this.sheetIndex2, PageSettings.widthKey, height);
         } else {
            this.headerCol &= -2;
         }

         value = style.getAttribute("mso-horizontal-page-align");
         if (value != null && "center".equalsIgnoreCase((String)value)) {
            this.docWriter.setValue(this.sheetIndex2, PageSettings.headerByteKey, (byte)1);
         }

         value = style.getAttribute("mso-vertical-page-align");
         if (value != null && "center".equalsIgnoreCase((String)value)) {
            this.docWriter.setValue(this.sheetIndex2, PageSettings.footerByteKey, (byte)1);
         }

         this.docWriter.setValue(this.sheetIndex2, PageSettings.topSpaceKey, 0.0D);
         this.docWriter.setValue(this.sheetIndex2, PageSettings.bottomSpaceKey, 0.0D);
      }

   }

   /**
    * In export mode the font is left as it is. Otherwise the font name is forced, and a size of
    * exactly 12 is replaced by the default size.
    */
   private void applyDefaultFont(TextStyle style) {
      if (!this.exportMode) {
         style.hasFontName = true;
         style.fontName = "宋体";
         style.hasFontSize = true;
         if (!this.exportMode && style.fontSize == 12.0F) {
            style.fontSize = this.getDefaultFontSize();
         }
      }

   }

   /**
    * The order matters because later steps overwrite earlier ones. Diagonals and the "border"
    * shorthand come first, then the per-side shorthands. Next, any of border-width, border-style
    * or border-color resets all four sides, with 0.5 width and line style 0 for the parts not
    * given. The detailed per-side readers run last, so they win.
    */
   private void applyBorders(TextStyle style, AttributeSet set) {
      this.applyBorderSide(5, style, set.getAttribute("mso-diagonal-up"));
      this.applyBorderSide(6, style, set.getAttribute("mso-diagonal-down"));
      Object border = set.getAttribute("border");
      this.applyBorderSide(0, style, border);
      border = set.getAttribute("border-left");
      this.applyBorderSide(1, style, border);
      border = set.getAttribute("border-right");
      this.applyBorderSide(2, style, border);
      border = set.getAttribute("border-top");
      this.applyBorderSide(3, style, border);
      border = set.getAttribute("border-bottom");
      this.applyBorderSide(4, style, border);
      Object borderWidth = set.getAttribute("border-width");
      Object borderStyle = set.getAttribute("border-style");
      Object borderColor = set.getAttribute("border-color");
      if (borderWidth != null || borderStyle != null || borderColor != null) {
         float width = 0.5F;
         int lineStyle = 0;
         com.android.a.a.g color = null;
         if (borderWidth != null) {
            width = this.parseBorderWidth(borderWidth.toString());
         }

         if (borderStyle != null) {
            lineStyle = this.parseBorderStyle(borderStyle.toString());
         }

         if (borderColor != null) {
            color = this.parseTextColor(borderColor.toString());
         }

         this.setBorderSide(1, style, lineStyle, width, color);
         this.setBorderSide(2, style, lineStyle, width, color);
         this.setBorderSide(3, style, lineStyle, width, color);
         this.setBorderSide(4, style, lineStyle, width, color);
      }

      this.applyBorderLeft(style, set);
      this.parseRightBorder(style, set);
      this.parseTopBorder(style, set);
      this.applyBottomBorder(style, set);
   }

   /**
    * "windowtext" or a missing value marks the color as set but null.
    */
   private void applyFontColor(TextStyle style, Object value) {
      style.hasColor = true;
      style.color = value != null && !"windowtext".equalsIgnoreCase(value.toString()) ? StyleParser.parseColor(value.toString()) : null;
   }

   /**
    * Only "single"/"single-accounting" (style 2) and "double"/"double-accounting" (style 3) are
    * recognised. The underline color copies the font color only when that was already set, so call
    * this after applyFontColor.
    */
   private void applyUnderline(TextStyle style, Object decoration, Object underlineType) {
      if ("underline".equals(decoration) && underlineType != null) {
         String type = underlineType.toString();
         if (!"single".equals(type) && !"single-accounting".equals(type)) {
            if (!"double".equals(type) && !"double-accounting".equals(type)) {
               return;
            }

            style.hasAlign = true;
            style.align = 3;
            if (!style.hasColor) {
               return;
            }
         } else {
            style.hasAlign = true;
            style.align = 2;
            if (!style.hasColor) {
               return;
            }
         }

         style.hasBgColor = true;
         style.bgColor = style.color;
      }

   }

   /** A text-line-through value other than "none" sets the strike-through, as the cells' strike tags do. */
   // choice: every line-through value other than "none" is the single strike (strike 1)
   private void applyLineThrough(TextStyle style, String value) {
      if (value != null && !"none".equalsIgnoreCase(value.trim())) {
         style.hasUnderline = true;
         style.underline = 1;
      }
   }

   /**
    * Selectors with no entry in styleTable leave the style unchanged.
    */
   private void applyNamedStyle(TextStyle style, String name) {
      Style cssStyle = this.styleTable.get(name);
      if (cssStyle != null) {
         this.applyCellStyle(style, cssStyle);
         this.applyBorders(style, cssStyle);
      }

   }

   /**
    * Initialises every row and column not yet initialised, across the sheet's current row and
    * column counts.
    */
   private void fillSheetGaps(SheetView view) {
      int columnCount = view.getColumnCount();
      int rowCount = view.getRowCount();

      int index;
      for(index = 0; index < rowCount; ++index) {
         if (!view.isRowInitialized(index)) {
            view.allocateRange(index, 0, index, columnCount); // choice: the one-row cell allocation DbfImport makes for each record row (allocateRange(m + 1, 0, m + 1, fieldCount))
         }
      }

      for(index = 0; index < columnCount; ++index) {
         if (!view.isColumnInitialized(index)) {
            view.initColumns(index, index);
         }
      }

   }

   /**
    * Chart, Module, MacroSheet and Dialog get their own type codes, and any other name, including
    * null, gets 0. Module, MacroSheet and Dialog also set entry 4.
    */
   private void setSheetType(String type, DoorsRecord record) {
      if ("Chart".equalsIgnoreCase(type)) {
         record.setValue(201, 3, (byte)1);
      } else if ("Module".equalsIgnoreCase(type)) {
         record.setValue(201, 3, (byte)3);
         record.setValue(201, 4, 4);
      } else if ("MacroSheet".equalsIgnoreCase(type)) {
         record.setValue(201, 3, (byte)2);
         record.setValue(201, 4, 4);
      } else if ("Dialog".equalsIgnoreCase(type)) {
         record.setValue(201, 3, (byte)4);
         record.setValue(201, 4, 4);
      } else {
         record.setValue(201, 3, (byte)0);
      }

   }

   /**
    * The two vectors are created together and grow in step, so index i of boxRanges belongs to
    * index i of formulaCells. A single-cell reference has negative end fields, and these are set
    * to the start cell. A reference that fails to parse adds nothing.
    */
   private void addNamedImage(String reference, ValueWrapper value) {
      if (this.formulaCells == null) {
         this.formulaCells = new Vector<>();
         this.boxRanges = new Vector<>();
      }

      try {
         FormulaToken token = ReferenceParser.parseCellOrRange(reference, this.sheet);
         if (token != null) {
            int startRow = token.indexA;
            int startColumn = token.indexB;
            int endRow = token.indexC;
            int endColumn = token.indexD;
            if (endRow < 0) {
               endRow = startRow;
            }

            if (endColumn < 0) {
               endColumn = startColumn;
            }

            int[] range = new int[]{startRow, startColumn, endRow, endColumn};
            this.boxRanges.addElement(range);
            this.formulaCells.addElement((ValueWrapper)((DoorsObject)value).clone());
            this.workBook.addKey(this.workBook.getBookName(), this.sheet.getSheetId(), startRow, startColumn, endRow, endColumn);
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Maps a filter criterion to an operator code and operand, checking longer prefixes first.
    * "!=*x*" must be tested before "!=x*", ">=" before ">", and "<=" before "<". Otherwise the
    * shorter form would match and leave a stray character in the operand. For example "<=5" gives
    * operator 6 with operand "5", "=abc*" gives 7 with "abc", and text without an operator gives 0
    * with the whole text.
    */
   private void parseCondition(String condition, Object[] target, boolean firstCriteria) {
      String operand = condition;
      int length = condition.length();
      // operator code stored next to the operand; 2 is the "!=" default
      int operator = 2;
      if (condition.startsWith("!=*") && condition.charAt(length - 1) == '*') {
         operator = 12;
         operand = condition.substring(3, length - 1);
      } else if (condition.startsWith("!=") && condition.charAt(length - 1) == '*') {
         operand = condition.substring(2, length - 1);
         operator = 8;
      } else if (condition.startsWith("=*") && condition.charAt(length - 1) == '*') {
         operand = condition.substring(2, length - 1);
         operator = 11;
      } else if (condition.startsWith("!=*")) {
         operator = 10;
         operand = condition.substring(3);
      } else if (condition.indexOf("!=") != -1) {
         operand = condition.substring(2);
      } else if (condition.indexOf(">=") != -1) {
         operand = condition.substring(2);
         operator = 4;
      } else if (condition.indexOf(">") != -1) {
         operand = condition.substring(1);
         operator = 3;
      } else if (condition.indexOf("<=") != -1) {
         operand = condition.substring(2);
         operator = 6;
      } else if (condition.indexOf("<") != -1) {
         operator = 5;
         operand = condition.substring(1);
      } else if (condition.indexOf("=*") != -1) {
         // A "=*" criterion of three characters or fewer keeps just "*" as its operand.
         if (length > 3) {
            operand = condition.substring(2);
         } else {
            operand = "*";
         }
         operator = 9;
      } else if (condition.startsWith("=") && condition.charAt(length - 1) == '*') {
         operand = condition.substring(1, length - 1);
         operator = 7;
      } else if (condition.startsWith("=")) {
         operand = condition.substring(1);
         operator = 1;
      } else {
         operator = 0;
      }

      Integer operatorValue = operator;
      // The first criterion fills slots 3 and 4 of target, the second fills slots 6 and 7.
      if (firstCriteria) {
         target[3] = operatorValue;
         target[4] = operand;
      } else {
         target[6] = operatorValue;
         target[7] = operand;
      }
   }

   /**
    * Nodes are visited from last to first. Once one stylesheet LINK has been imported, inFont
    * blocks any further stylesheet import. In export mode only LINK nodes are handled.
    */
   private void processNodes(List nodes) {
      if (nodes != null) {
         int index = nodes.size();
         while (--index >= 0) {
            Node node = (Node)nodes.get(index);
            String name = node.getName();
            if ("LINK".equals(name)) {
               Element element = (Element)node;
               if ("StyleSheet".equalsIgnoreCase(element.attributeValue("rel")) && !this.inFont) {
                  String href = element.attributeValue("href");
                  String path = this.basePath;
                  // A relative href is joined to the folder of basePath, keeping the separator. An
                  // href that would climb out of that folder is skipped, and a failed import is
                  // ignored.
                  if (path != null && href != null && !leavesBaseFolder(href)) {
                     try {
                        int separator = path.lastIndexOf(File.separator);
                        if (separator == -1) {
                           separator = path.lastIndexOf('/');
                        }

                        if (separator == -1) {
                           separator = path.lastIndexOf('\\');
                        }

                        if (separator > 0) {
                           ++separator;
                           path = path.substring(0, separator);
                        }

                        path = path + href;
                        this.styleSheet2.importStyleSheet(new URL(DocumentLoader.encodeNonAscii(path)));
                        this.loadStyleSheet(this.styleSheet2);
                        this.inFont = true;
                     } catch (Exception ignored) {
                     }
                  }
               }
            } else if (!this.exportMode) {
               if ("xml".equalsIgnoreCase(name)) {
                  this.parseWorkbook(node);
               } else if ("ExcelName".equalsIgnoreCase(name)) {
                  this.readDefinedName(node);
               } else if ("Print".equalsIgnoreCase(name)) {
                  this.applyPageSetup(node); // choice: the Print element is read as in readWorksheetOptions
               } else if ("WorksheetOptions".equalsIgnoreCase(name)) {
                  this.readWorksheetOptions(node, this.sheet);
               } else if ("PAGEBREAKS".equals(name)) {
                  this.loadPageBreaks(node, this.cellSheet); // choice: the page-break container is read as at the other PageBreaks passages
               }
            }
         }

      }
   }

   /**
    * Lower-casing first lets the percent-encoded forms match in either case. For example
    * "%2E%2E%5Cx.css" becomes "../x.css" and is reported as leaving the folder.
    */
   private static boolean leavesBaseFolder(String href) {
      String value = href.toLowerCase().replace("%2e", ".").replace("%2f", "/").replace("%5c", "/").replace('\\', '/');
      for (String segment : value.split("/")) {
         if ("..".equals(segment)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Each text node or SPAN adds one text part with a matching attribute set, so both vectors stay
    * the same length. The style from a SPAN stays in effect for the nodes after it.
    */
   private void processTextSpans(List nodes, TextStyle style) {
      if (nodes != null) {
         int count = nodes.size();
         if (count > 0) {
            String text = null;

            for(int index = 0; index < count; ++index) {
               Node node = (Node)nodes.get(index);
               String name = node.getName();
               if (node.getNodeType() == 3) {
                  text = node.getStringValue();
               } else if ("SPAN".equals(name)) {
                  text = node.getText();
                  style = this.styleElement((Element)node, style);
               }

               if (text != null && text.length() > 0) {
                  this.textParts.addElement(this.replaceNbsp(text));
                  this.textStyles.addElement(toCharAttributes(style, this.styleContext));
               }
            }
         }

      }
   }

   /**
    * The first pass builds only class styles whose name contains "style", plus "td". An entry
    * already present is never replaced.
    */
   private void buildStyleMap(Vector<String> selectors) {
      if (selectors != null) {
         int index = selectors.size();

         String selector;
         int dot;
         while(--index >= 0) {
            selector = selectors.elementAt(index);
            dot = selector.indexOf(46);
            if (dot != -1) {
               String className = selector.substring(dot + 1, selector.length());
               if (this.styleByName.get(className) == null && className.indexOf("style") != -1) {
                  TextStyle style = new TextStyle();
                  this.applyNamedStyle(style, selector);
                  this.styleByName.put(className, style);
               }
            } else if ("td".equals(selector) && this.styleByName.get(selector) == null) {
               TextStyle style = new TextStyle();
               this.applyNamedStyle(style, selector);
               this.styleByName.put(selector, style);
            }
         }

         // second pass: remaining class styles inherit from their parent style
         index = selectors.size();
         while(--index >= 0) {
            selector = selectors.elementAt(index);
            dot = selector.indexOf(46);
            if (dot != -1) {
               String className = selector.substring(dot + 1, selector.length());
               TextStyle style = this.styleByName.get(className);
               if (style == null) {
                  Style cssStyle = this.styleTable.get(selector);
                  Object parent;
                  if (cssStyle != null) {
                     parent = cssStyle.getAttribute("mso-style-parent");
                  } else {
                     parent = null;
                  }

                  if (parent != null) {
                     style = this.styleByName.get(parent.toString());
                     if (style == null) {
                        style = this.styleByName.get("td");
                     }

                     if (style != null) {
                        style = (TextStyle)style.clone();
                     }
                  } else if (parent == null) {
                     style = this.styleByName.get("style0");
                     if (style == null) {
                        style = this.styleByName.get("td");
                     }

                     if (style != null) {
                        style = (TextStyle)style.clone();
                     }
                  }

                  if (style == null) {
                     style = new TextStyle();
                  }

                  this.applyNamedStyle(style, selector);
                  this.styleByName.put(className, style);
               }
            }
         }
      }
   }
	private int sheetIndex;
	/**记录有mergecell的第几个单元格，以及其上的月个block*/
	private Hashtable<Integer, Integer> colSpanLimits;
	private Hashtable<Integer, Integer> cellWidthMap
			, cellHeights;
	private Hashtable<Integer, Integer> rowHeightMap;
	private int w;

	private TableCursor libSet;

	/**
	 * Walks a table, tbody or tr element; a childless element while processing is treated as a
	 * single td. imageRow and colCount are shared cursors that callers rely on, and cellCounter is
	 * bumped once per visited element, so the maps keyed by it must be filled in the same visiting
	 * order on every pass.
	 */
	private void processTableRows(Element element, int cur_index, boolean processing, boolean isFirst) {
		if (element.getNodeType() != 1)
			return;

		List list = element.content();
		if (processing && list == null) {
			// 单个的td
			if (cur_index >= 0) {
				// A negative cur_index means no stored style, so the cell keeps its current
				// attribute.
				CellAttribute attr = getFormattedCell(cur_index);
				sheet.setCellAttribute(imageRow, colCount, attr);
			}

			if (colSpanLimits != null && colSpanLimits.get(cellCounter) != null) {
				// A recorded span of n moves the column cursor by n - 1, not n; with no record the
				// cursor moves by exactly one.
				colCount += colSpanLimits.get(cellCounter) - 1;
			} else {
				colCount++;
			}

		} else {//table or tbody or tr
			// Only nested tables start at the current column; a top-level table starts at column
			// zero.
			int offsetX = processing ? colCount : 0;
			int colSpan = countColumns(element);//获取col数

			if (processing && colSpan > 1) { // make column width.

				// Widening happens only the first time this element is reached, so its columns are
				// not widened again on later passes once a span is recorded.
				if (colSpanLimits == null ||
						colSpanLimits.get(cellCounter) == null) {

					for (int i = 0; i < colSpan; i++) {
						int offset = offsetX + i;
						boolean isLarge = sheet.getColumnWidth(offset) > sheet.getDefaultColumnWidth();
						int size = isLarge ? sheet.getColumnWidth(offset) : sheet.getDefaultColumnWidth();

						// Adds 2 to the wider of the current or default width; a column at default
						// width 64 becomes 66.
						sheet.setColumnWidth(offset, size + 2, isLarge);
					}
				}
			}

			if (list == null)
				return;

			int  maxSpan = 0;
			boolean isOmit = true;
			int rowSpan = 0;
			for (int i = 0; i < list.size(); i++) {
				Node item = (Node) list.get(i);

				String tag = item.getName();
				if ("TR".equals(item.getName())) {

					colCount = offsetX;//重置colcount
					//解析tr里面属性，除了单元格，需要考虑colspan和rowspan
					parseRow(item, libSet.cellAt(cur_index) == null ?
									createCellStyle(element) :
									(TextStyle) libSet.cellAt(cur_index).clone()
							, offsetX == 0, true, isFirst);
					// colCount has been reset to offsetX, so this difference is the width the row
					// used, including any colspans.
					int span = colCount - offsetX;//可能存在colspan
					if (span > maxSpan) {
						maxSpan = span;
					}

					// lastRowHeight is set by parseRow, so the row cursor moves by the height of
					// the row just read.
					imageRow += lastRowHeight;
					rowSpan += lastRowHeight;
					isOmit = false;

				} else if ("TBODY".equals(tag)) {
					// multiple <tbody>
					Element element2 = (Element) item;
					List rows = element2.elements();
					if (rows == null)
						continue;
					int count2 = rows.size();
					for (int i2 = 0; i2 < count2; i2++) {
						item = (Node) rows.get(i2);

						if ("TR".equals(item.getName())) {

							colCount = offsetX;
							// Unlike direct TR children, tbody rows only reuse the stored style
							// when cur_index is above zero; index zero falls back to a new style.
							parseRow(item, cur_index > 0
											? styleElement(element, libSet.cellAt(cur_index)) : createCellStyle(element),
									offsetX == 0, true, isFirst);
							int span = colCount - offsetX;
							if (span > maxSpan) {
								maxSpan = span;
							}
							imageRow += lastRowHeight;
							rowSpan += lastRowHeight;
							isOmit = false;
						}
					}
				}
			}

			if (processing && !isOmit) {//ignore some empty rows
				// Puts the row cursor back to the first row of this block so the records below are
				// keyed by that start row.
				imageRow -= rowSpan;

				// merge the leading columns down over the rows just read
				if (offsetX > 0 && rowSpan > 0) {
					int row1 = 0;
					// cellHeights holds the number of columns already covered from this row, so
					// merging starts past them and those columns are not merged twice.
					if (cellHeights != null && cellHeights.get(imageRow) != null) {
						row1 = cellHeights.get(imageRow);
					}
					for (; row1 < offsetX; row1++)
						markMergedRegion(imageRow, row1, rowSpan, 1);
				}

				if (cellHeights == null) {
					cellHeights = new Hashtable();
				}
				if (cellHeights.get(imageRow) == null) {
					cellHeights.put(imageRow, offsetX + maxSpan);
				} else {
					// Each of these maps keeps only its largest value, so repeated passes never
					// shrink a recorded extent.
					if (offsetX + maxSpan > cellHeights.get(imageRow)) {
						cellHeights.put(imageRow, offsetX + maxSpan);
					}
				}

				if (cellWidthMap == null) {
					cellWidthMap = new Hashtable();
				}
				if (cellWidthMap.get(cellCounter) == null ||  //个数最大行
						(imageRow + rowSpan) > cellWidthMap.get(cellCounter)) {
					// Stores the row index just past the block; a block starting at row 3 with
					// rowSpan 2 records 5.
					cellWidthMap.put(cellCounter, (imageRow + rowSpan));
				}

				if (rowHeightMap == null) {
					rowHeightMap = new Hashtable();
				}
				if (rowHeightMap.get(imageRow) == null ||
						rowSpan > rowHeightMap.get(imageRow)) {
					rowHeightMap.put(imageRow, rowSpan);
				}

				if (colSpanLimits == null) {
					colSpanLimits = new Hashtable();
				}
				// A span is recorded only when it is above 1 or grows an earlier record; this is
				// the table that the td branch and the column widening read.
				if ((colSpanLimits.get(cellCounter) == null &&
						maxSpan > 1) ||
						(colSpanLimits.get(cellCounter) != null &&
								maxSpan > colSpanLimits.get(cellCounter))) {
					colSpanLimits.put(cellCounter, maxSpan);
				}

				if (isFirst) {
					// A first-level block reports its full height back through lastRowHeight, so
					// the caller moves its row cursor over the whole block.
					lastRowHeight = rowHeightMap.get(imageRow);
				}

			}
		}
		cellCounter++;
	}

	private void applyTextFrame(Element element, EditableObject editableObject) {
		// A text frame is read from SPAN/DIV when a SPAN exists; a SPAN without a DIV means
		// nothing is applied.
		Node span = StyleParser.getChildByName(element, "SPAN");
		if (span != null) {
			Node div = StyleParser.getChildByName(span, "DIV");
			element = div != null ? (Element) div : null;
		}

		if (element != null) {
			SolidObjectEditor hostEditor = editableObject.getContent();

			TextObject textShape;
			if (hostEditor instanceof TextObject) {
				textShape = (TextObject) hostEditor;
			} else {
				// Content that is not already a TextObject is replaced with a new one, and the old
				// content is dropped.
				textShape = new TextObject(cellSheet, 12);
				editableObject.setContent(textShape);
			}

			applyFontRanges(element, textShape, cellSheet);
		}
	}

	private void readWorksheets(Node root, int count) {
		if (root.getNodeType() != 1)
			return;

		// Export mode skips worksheet reading completely.
		if (exportMode) {
			return;
		}

		List elements = ((Element) root).content();
		if (elements == null)
			return;

		Vector<SheetView> sheets = workBook.getSheetVector();
		int index = elements.size();
		int used = 0;

		// Worksheets are read from last to first; the first count of them fill the existing sheets
		// from index count-1 down to 0, and the rest get newly added sheets.
		while (--index >= 0) {
			Node element = (Node) elements.get(index);
			if (!"ExcelWorksheet".equalsIgnoreCase(element.getName()))
				continue;

			// 先使用已有的sheet，不够时再新建
			if (used < count) {
				used++;

				// An empty slot still uses up one of the existing sheets, so the next worksheet
				// goes to the slot below it.
				if ((sheet = (SheetView) sheets.elementAt(count - used)) == null)
					continue;
			} else {
				sheet = (SheetView) workBook.addSheetForFC();
			}

			DoorsRecord sheetRecord = sheet.getRecord();
			// Protection is set before the node type is checked, so a worksheet node that is not
			// an element still gets it.
			defineProtection(sheetRecord);

			if (element.getNodeType() != 1)
				continue;

			List items = ((Element) element).content();
			if (items == null)
				continue;

			int itemCount = items.size();
			IntArrayList conditionEntry = null,
					dataValidationEntry = null;
			for (int j = 0; j < itemCount; j++) {
				element = (Node) items.get(j);
				String name = element.getName();

				if ("Name".equalsIgnoreCase(name)) {
					String sheetName = element.getText();//sheet名字
					sheetRecord.setValue(201, 2, sheetName);
					sheet.setName(sheetName);

				} else if ("WorksheetType".equalsIgnoreCase(name)) {
					setSheetType(element.getText(), sheetRecord);

				} else if ("WorksheetOptions".equalsIgnoreCase(name)) {
					readWorksheetOptions(element, sheet);

				} else if ("PageBreaks".equalsIgnoreCase(name)) {
					loadPageBreaks(element, cellSheet);
				} else if ("ConditionalFormatting".equalsIgnoreCase(name)) {

					if (conditionEntry == null)
						conditionEntry = new IntArrayList();
					loadConditionRanges(element, conditionEntry);
				} else if ("DataValidation".equalsIgnoreCase(name)) {

					if (dataValidationEntry == null) {
						dataValidationEntry = new IntArrayList();
					}
					parseDataValidation(element, dataValidationEntry);
				}
			}

			// The collected ranges are written once per sheet after all children are read; empty
			// lists write nothing.
			if (conditionEntry != null && conditionEntry.size() > 0) {
				sheetRecord.setValue(210, 7, conditionEntry.toArray());
				conditionEntry.clear();
			}

			if (dataValidationEntry != null && dataValidationEntry.size() > 0) {
				sheetRecord.setValue(210, 10, dataValidationEntry.toArray());
				dataValidationEntry.clear();
			}

		}
	}

	private void readPanes(Node item, int topRow, int leftCol, int row, int col, boolean useEmptyPaneList) {
		if (item.getNodeType() != 1)
			return;
		List elements = ((Element) item).content();
		if (elements == null)
			return;

		Integer zero = ConstantPool.integerZero;
		IntArrayList paneCountList = new IntArrayList();
		int id;
		// Panes and their children are read from last to first, so for a repeated child tag the
		// first one in the document wins.
		for (int count = elements.size(); --count >= 0; ) {

			item = (Node) elements.get(count);
			String itemName = item.getName();
			if (!"Pane".equalsIgnoreCase(itemName))
				continue;

			if (item.getNodeType() != 1)
				continue;
			Object[] paneDefines = new Object[]{zero, zero, zero, zero,
					new CellRange(1, 1, 1, 1), zero};

			// official value. (0=>pane3, 1=>pane1, 2=>pane2)
			id = 13; // top-left (default)

			List childs = ((Element) item).content();
			for (int j = (childs != null ? childs.size() : 0); --j >= 0; ) {
				item = (Node) childs.get(j);

				String name = item.getName();
				String value = item.getText();

				if ("Number".equalsIgnoreCase(name)) {
					int paneNumber = NumberParser2.parseInt(value);
					if (paneNumber == 0) { // pane 3
						paneDefines[5] = ConstantPool.integerThree;
						id = 16; // bottom-right
					} else if (paneNumber == 1) { // pane 1
						paneDefines[5] = ConstantPool.integerOne;
						id = 14; // top-right
					} else if (paneNumber == 2) { // pane 2
						paneDefines[5] = ConstantPool.integerTwo;
						id = 15; // bottom-left
					} else {
						paneDefines[5] = zero;
					}
					paneCountList.add(paneNumber);

				} else if ("ActiveRow".equalsIgnoreCase(name)) {
					paneDefines[2] = NumberParser2.parseInt(value);

				} else if ("ActiveCol".equalsIgnoreCase(name)) {
					paneDefines[3] = NumberParser2.parseInt(value);

				} else if ("RangeSelection".equalsIgnoreCase(name)) {
					CellRange[] entry = parseCellRanges(value);
					paneDefines[4] = entry;
				}
			}

			// correct the pane positions.
			if (id == 13) {
				paneDefines[0] = topRow;
				paneDefines[1] = leftCol;
			} else if (id == 14) {
				paneDefines[0] = topRow;
				paneDefines[1] = col;
			} else if (id == 15) {
				paneDefines[0] = row;
				paneDefines[1] = leftCol;
			} else if (id == 16) {
				paneDefines[0] = row;
				paneDefines[1] = col;
			}

			cellSheet.setValue(sheetIndex, id, Integer
					.valueOf(cellSheet.addObjects(paneDefines)));
		}

		// Missing panes get default entries so all four slots are written; for example, if panes 0
		// and 2 were read, 1 and 3 are added.
		if (useEmptyPaneList) {
			if (paneCountList.size() < 4) {
				// add the panes that were not listed
				IntArrayList tempList = new IntArrayList(4);
				tempList.add(0);
				tempList.add(1);
				tempList.add(2);
				tempList.add(3);
				for (int i = paneCountList.size() - 1; i >= 0; i--) {
					// Removes by value, not by position, so each listed pane number is dropped
					// from the 0 to 3 set.
					tempList.remove(paneCountList.get(i));
				}

				// id is not reset inside the loop, so index 3 reuses the slot set by the previous
				// pass and only gets 13 when it is handled first.
				id = 13; // top-left (default)
				for (int j = tempList.size() - 1; j >= 0; j--) {

					int index = tempList.get(j);

					Object[] paneDefines = new Object[]{zero, zero, zero,
							zero, new CellRange(1, 1, 1, 1), zero};
					// official value. (0=>pane3, 1=>pane1, 2=>pane2)
					if (index == 0) {
						paneDefines[5] = ConstantPool.integerThree;
						id = 16; // bottom-right
					} else if (index == 1) { // pane 1
						paneDefines[5] = ConstantPool.integerOne;
						id = 14; // top-right
					} else if (index == 2) { // pane 2
						paneDefines[5] = ConstantPool.integerTwo;
						id = 15; // bottom-left
					} else {
						paneDefines[5] = zero;
					}

					// correct the pane positions.
					if (id == 13) {
						paneDefines[0] = topRow;
						paneDefines[1] = leftCol;
					} else if (id == 14) {
						paneDefines[0] = topRow;
						paneDefines[1] = col;
					} else if (id == 15) {
						paneDefines[0] = row;
						paneDefines[1] = leftCol;
					} else if (id == 16) {
						paneDefines[0] = row;
						paneDefines[1] = col;
					}

					cellSheet.setValue(sheetIndex, id, Integer
							.valueOf(cellSheet.addObjects(paneDefines)));
				}
				tempList.clear();
			}
		}
		paneCountList.clear();
	}

	/**
	 * 读入Style里面内容
	 **/
	private void readStyledNode(Node item, TextStyle formatter) {  //读styleText
		if (item == null)
			return;

		try {
			if (item.getNodeType() == 1) {//是否是元素节点
				Element element = (Element) item;

				String name = element.getName();//得到元素名字
				TextStyle cellStyle;
				// Only B, DIV and SPAN elements are handled. Any other element returns at once,
				// and its text is skipped together with all of its children.
				if ("B".equals(name)) { // bold
					cellStyle = saveCell(formatter);//暂存
					cellStyle.setBold(true);
					cellStyle.isBold = true;
					parseChildren(element, cellStyle);
				} else if ("DIV".equals(name)) {
					// div成块，前面已有内容时先换行
					if (textParts.size() > 0) {
						textParts.addElement(replaceNbsp("\n"));
						textStyles.addElement(toCharAttributes(formatter, styleContext));
					}

					cellStyle = saveCell(formatter);//暂存，保存上次style
					parseChildren(element, cellStyle);

				} else if ("SPAN".equals(name)) {

					cellStyle = saveCell(formatter);
					String spanStyle = element.attributeValue("style");
					// parse styles.应用style属性
					if (StyleParser.hasText(spanStyle)) {
						AttributeSet attributes = styleSheet
								.getDeclaration(spanStyle, true);//获得style的属性
						if (attributes != null)
							applyCellStyle(cellStyle, attributes);
					}

					parseChildren(element, cellStyle);

				} else {
					return;
				}
				// Undoes saveCell so styles from a nested tag do not carry over to the next
				// sibling.
				restoreCell(cellStyle);
			} else if (item.getNodeType() == 3) {
				String text = item.getText();
				textParts.addElement(text);//存sheet内容
				textStyles.addElement(toCharAttributes(formatter, styleContext));
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}
	private Vector<SheetView> cellFormatList;
	/**
	 * 读入过程中出现公式时置为true。
	 */
	private boolean hasFormula;
	private Hashtable<AttributeSet2, Integer> attrIdCache;
	private boolean styleSheetActive;
	private boolean cssDisplay;
	/**
	 * 为true时当前单元格不写入，只移动列位置。
	 */
	private boolean cancelled;
	private String lastOuterClass;
	private LibSet styleLibrary;
	private int tableIx;
	/**
	 * 保存超链接对象的表。
	 */
	private DoorsRecord linkStore;
	private ShapeReader blockParser; // piece 4's name for context3 (same slot after docWriter)

	/**
	 * 解析一个单元格元素，将值和格式写入当前行列位置。
	 * @param node 单元格元素
	 * @param parentStyle 所在表格/行的样式
	 * @param nested 是否为嵌套表格内的单元格
	 * @param skipEmpty 为true时不写入值为空的单元格
	 */
	private void parseCell(Node node, TextStyle parentStyle, boolean nested, boolean skipEmpty) {
		// Parses one table cell and writes its value, style, spans and link at (imageRow,
		// colCount), then advances colCount by the columns it used unless an early return or the
		// complex path does that itself.
		Element element = (Element) node;
		// The flag is reset per cell, so a cancel set while the children were parsed affects this
		// cell only.
		cancelled = false;
		ValueWrapper formulaCell;
		// On leaving this block, formulaCell holds the parsed formula only when "fmla" evaluated
		// to a ValueWrapper. Any other result or an exception falls through to the null
		// assignment, and the cell is read as a plain value.
		formula: {
			noFormula: {
				if (!exportMode) {
					String formulaText = element.attributeValue("fmla");
					if (formulaText != null) {
						try {
							Object parsed = this.sheet.evaluateCellValue(formulaText, this.imageRow, colCount);
							if (!(parsed instanceof ValueWrapper)) {
								break noFormula;
							}
							hasFormula = true;
							formulaCell = (ValueWrapper) parsed;
						} catch (Exception ex) {
							break noFormula;
						}
						// Once the formula is parsed it is kept even when the array range fails to
						// apply, because both paths leave through the same break.
						try {
							// 部分公式为数组公式
							String arrayRange = element.attributeValue("arrayrange");
							if (arrayRange != null) {
								formulaCell.setFormulaType(2);
								addNamedImage(arrayRange, formulaCell); // choice: the array range is recorded with its formula cell (setArrayRange mended)
							}
							break formula;
						} catch (Exception ex) {
							break formula;
						}
					}
				}
			}
			formulaCell = null;
		}
		// With no formula of its own, the cell reuses the object already at the position when
		// formula cells are being collected or pendingFlag is set.
		ValueWrapper cellFormula = (formulaCells != null || pendingFlag) && formulaCell == null ? getCellObjectAt()
				: formulaCell;
		String errorText = element.attributeValue("err");
		// An "err" attribute gives the initial value. Parsed "num" text or cell text may still
		// replace it below.
		Object value = errorText != null ? FormulaCommonError.getError(getErrorCode(errorText)) : null;
		String valign = element.attributeValue("valign");
		//解析垂直对齐
		if (valign != null && valign.length() > 2) {
			setVerticalAlign(parentStyle, valign);
		}
		String className = element.attributeValue("class");
		String classKey;
		int styleIndex;
		if (className != null) {
			classKey = className.toLowerCase();
			styleIndex = getStyleIndex(getStyle(classKey, parentStyle));
		} else {
			styleIndex = getStyleIndex(parentStyle);
			classKey = "";
		}
		// -1 from getStyleIndex is turned into -2. Later tests only compare against 0 and -1, so
		// both values count as "no style".
		if (styleIndex == -1) {
			styleIndex = -2;
		}
		String numText = element.attributeValue("num");
		boolean isNumber;
		if (numText != null) {
			isNumber = true;
		} else {
			isNumber = false;
		}
		// A bare "num" value of "true" only marks the cell as numeric. Any other text is parsed
		// after collapseCommas, with 0.0 as the fallback. A whole result such as 12.0 is stored as
		// the double 12.0, and 12.5 stays 12.5.
		if (isNumber && (numText.length() != 4 || !"true".equals(numText))) {
			double number = NumberParser2.parseDouble(FileUtil2.collapseCommas(numText), 0.0);
			long whole = (long) number;
			value = whole == number ? (double) Long.valueOf(whole).longValue() : Double.valueOf(number).doubleValue();
		}
		String strText = element.attributeValue("str");
		// A "str" value that starts with an apostrophe gives the cell a style whose quote-prefix
		// flag is set.
		if (strText != null && strText.length() > 0 && strText.charAt(0) == '\'') {
			TextStyle quoted = getStyle(classKey, parentStyle);
			quoted.hasBreakFlag = true;
			quoted.breakFlag = true;
			styleIndex = libSet.indexOf(quoted); // choice: the workbook style library (workBook.getLibSet()); the first-commit piece 9 names the same StyleLibrary field libSet
		}
		String colspanText = element.attributeValue("colspan");
		int colspan;
		if (colspanText != null) {
			//解析colspan跨度的列数
			colspan = NumberParser2.parseSpan(colspanText);
		} else {
			colspan = 1;
		}
		String rowspanText = element.attributeValue("rowspan");
		int rowspan;
		if (rowspanText != null) {
			//解析rowspan跨度的行数
			rowspan = NumberParser2.parseSpan(rowspanText);
		} else {
			rowspan = 1;
		}
		int noWidth;
		// The HTML width attribute is used only while the column has no attribute of its own, and
		// it can only widen the column. noWidth records that no width was given, so the range is
		// adjusted at the end.
		if (this.sheet.getColumnAttr(colCount) == null) {
			String widthText = element.attributeValue("width");
			if (!StyleParser.hasText(widthText)) {
				noWidth = 1;
			} else {
				int width = NumberParser2.parseInt(widthText, columnWidth);
				if (width > this.sheet.getColumnWidth(colCount)) {
					this.sheet.setColumnWidth(colCount, width, false);
				}
				noWidth = 0;
			}
		} else {
			noWidth = 0;
		}
		String styleText = element.attributeValue("style");
		boolean ignoreSpan;
		int rightBorderStyle;
		int innerStyle;
		if (styleText != null) {
			AttributeSet declaration = styleSheet.getDeclaration(styleText, true);
			String msoIgnore = (String) declaration.getAttribute("mso-ignore");
			//判断跨列或跨行的单元格是否被忽略
			if (msoIgnore != null && (msoIgnore.indexOf("colspan") != -1 || msoIgnore.indexOf("colspan-rowspan") != -1)) {
				ignoreSpan = true;
			} else {
				ignoreSpan = false;
			}
			//边框处理
			String borderRight = (String) declaration.getAttribute("border-right");
			// No right border is needed when border-right is "none", or when it is absent, unless
			// the cell spans exactly 2 columns in 1 row. In that 2×1 case a style is still built,
			// with border-right null.
			if ((borderRight == null || borderRight.length() == 4 && "none".equalsIgnoreCase(borderRight))
					&& (borderRight != null || colspan != 2 || rowspan != 1)) {
				rightBorderStyle = -1;
				innerStyle = -1;
			} else {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				// A single-row horizontal span gets an inner style with no left border, used for
				// the covered cells between the first and the last.
				if (colspan > 1 && rowspan == 1) {
					style.flagTwoIndex = -1;
					innerStyle = getStyleIndex(style);
				} else {
					innerStyle = -1;
				}
				applyBorderSide(2, style, borderRight);
				rightBorderStyle = getStyleIndex(style);
			}
			//解析字体加粗
			String fontWeight = (String) declaration.getAttribute("font-weight");
			if (fontWeight != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				// Only "700" and "bold" set bold. Other weights leave the cloned style unchanged
				// but still get it registered.
				if ("700".equals(fontWeight) || "bold".equals(fontWeight)) {
					style.setBold(true);
				}
				styleIndex = getStyleIndex(style);
			}
			//解析数字格式
			String numberFormat = (String) declaration.getAttribute("vnd.ms-excel.numberformat");
			// The vnd.ms-excel number format takes priority over mso-number-format.
			if (numberFormat == null) {
				numberFormat = (String) declaration.getAttribute("mso-number-format");
			}
			if (numberFormat != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				applyNumberFormat(style, numberFormat);
				styleIndex = getStyleIndex(style);
			}
			//解析背景颜色
			if ((String) declaration.getAttribute("background-color") != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				applyBackground(style, declaration);
				styleIndex = getStyleIndex(style);
			}
			String textAlign = (String) declaration.getAttribute("text-align");
			if (textAlign != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				applyAlignment(style, textAlign);
				styleIndex = getStyleIndex(style);
			}
			//解析字体大小
			String fontSize = (String) declaration.getAttribute("font-size");
			if (fontSize != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				applyFontSize(style, fontSize); // choice: the CSS font-size is applied by applyFontSize
				styleIndex = getStyleIndex(style);
			}
			String color = (String) declaration.getAttribute("color");
			if (color != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				applyFontColor(style, color);
				styleIndex = getStyleIndex(style);
			}
			// 解析换行属性
			String wrap = (String) declaration.getAttribute("white-space");
			// white-space is checked first, and word-break is used only when white-space has no
			// text.
			if (!StyleParser.hasText(wrap)) {
				wrap = (String) declaration.getAttribute("word-break");
			}
			if (StyleParser.hasText(wrap)) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base != null) {
					style = (TextStyle) base.clone();
				} else {
					style = new TextStyle();
				}
				setWordWrap(style, wrap);
				styleIndex = getStyleIndex(style);
			}
			//解析列宽
			String cssWidth = (String) declaration.getAttribute("width");
			// A CSS width sets the column only when it is absolute, not a percentage, and the cell
			// has no colspan, since one width cannot be split across columns. px values are parsed
			// directly. Other units go through points and are scaled by pixelsPerPoint.
			if (StyleParser.hasText(cssWidth) && !cssWidth.endsWith("%") && declaration.getAttribute("colspan") == null
					&& element.attributeValue("colspan") == null) {
				String lower = cssWidth.toLowerCase();
				int width;
				if (lower.endsWith("px")) {
					width = NumberParser2.parseInt(lower.replaceAll("px", ""), columnWidth);
				} else {
					width = (int) (StyleParser.parseCssLength(lower, columnWidth) * MeasureUtil.pixelsPerPoint);
				}
				if (this.sheet.getColumnAttr(colCount) == null || width > this.sheet.getColumnWidth(colCount)) {
					this.sheet.setColumnWidth(colCount, width, true);
				}
			}
			// Borders from the declaration are applied last, on top of every style change made
			// above.
			TextStyle base = libSet.cellAt(styleIndex);
			TextStyle style;
			if (base != null) {
				style = (TextStyle) base.clone();
			} else {
				style = new TextStyle();
			}
			applyBorders(style, declaration);
			styleIndex = getStyleIndex(style);
		} else {
			innerStyle = -1;
			ignoreSpan = false;
			rightBorderStyle = -1;
		}
		String bgcolor = element.attributeValue("bgcolor");
		if (bgcolor != null) {
			com.android.a.a.g color = StyleParser.parseColor(bgcolor);
			if (color != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				style.setSharedAttr(workBook, color);
				// bgcolor is added with addStyle directly instead of getStyleIndex, so it skips
				// the attribute cache.
				styleIndex = libSet.indexOf(style);
			}
		}
		//设置指定的对齐格式
		String align = element.attributeValue("align");
		List children = element.content();
		// A simple cell has at most one child node, or is a numeric cell in export mode. It is
		// handled in this branch and the method returns. Richer content goes to the span/font
		// shortcut or to parseComplexCell further down.
		if (isNumber && exportMode || children == null || children.size() < 2) {
			int linkIndex;
			cellValue: {
				if (value == null) {
					Object rawValue;
					String cellText;
					if (children != null) {
						int size = children.size();
						linkIndex = -1;
						cellText = null;
						// Children are scanned from last to first, so when several nodes set
						// cellText, the earliest one wins.
						while (--size >= 0) {
							Node child = (Node) children.get(size);
							if (child.getNodeType() == 3) {
								cellText = child.getText();
								// Text that looks numeric marks the cell as a number, except in
								// nested tables.
								if (!nested && !isNumber && isNumeric(cellText)) {
									isNumber = true;
								}
								continue;
							}
							String tag = child.getName();
							if (tag != null) {
								int tagLength = tag.length();
								if (tagLength == 1) {
									if ("A".equals(tag)) {
										Element anchor = (Element) child;
										FileLink link = createHyperlink(0, cellSheet, anchor.attributeValue("href"), // choice: hyperlinks go to table 30 of the sheet record: the twin at the a-element cell makes createHyperlink(0, this.cellSheet, href, ...) then cellSheet.put(30, ...); linkStore sits in cellSheet's slot before docWriter in the pieces' lists
												anchor.attributeValue("title"), null);
										if (link != null) {
											// The link is stored in slot 30 of cellSheet. Its
											// index is put on the cell below through extended
											// attribute 32715.
											linkIndex = cellSheet.usedLength(30);
											cellSheet.setObject(30, linkIndex, link);
											styleIndex = cloneCellFormat(styleIndex);
										}
										List grandChildren = anchor.content();
										if (grandChildren != null) {
											for (int k = 0; k < grandChildren.size(); k++) {
												Node grandChild = (Node) grandChildren.get(k);
												String grandTag = grandChild.getName();
												Vector<AttributeSet2> styles;
												if ("font".equalsIgnoreCase(grandTag)) {
													String text = grandChild.getText();
													if (text == null || text.length() <= 0) {
														continue;
													}
													textParts.addElement(text);
													styles = textStyles;
												} else {
													if ("SPAN".equals(grandTag)) {
														appendNodes(((Element) grandChild).content(),
																(TextStyle) getStyle(classKey, parentStyle).clone());
														continue;
													}
													if (grandChild.getNodeType() != 3) {
														if (grandChild.getNodeType() == 1
																&& ShapeReader.isShapeTag(grandChild.getName(), false)) {
															ShapeReader parser = context3;
															if (parser == null) {
																(context3 = new ShapeReader(null, styleSheet, context, -1))
																		.setColors(colorPalette);
															} else {
																parser.reset(null, styleSheet, context, -1);
															}
															context3.setPosition(this.imageRow, colCount);
															context3.setSheet(this.sheet, basePath);
															context3.parseShape((Element) grandChild, 1, false);
														}
														continue;
													}
													String text = grandChild.getText();
													if (text == null || text.length() <= 0) {
														continue;
													}
													textParts.addElement(text);
													styles = textStyles;
												}
												styles.addElement(toCharAttributes(
														(TextStyle) getStyle(classKey, parentStyle).clone(), styleContext));
											}
											// Several collected text runs become rich text. A
											// single run becomes plain cell text. The buffers are
											// cleared so the next cell starts empty.
											if (textParts.size() > 1) {
												value = createComposeElement();
											} else if (textParts.size() == 1) {
												cellText = textParts.elementAt(0);
											}
											textParts.clear();
											textStyles.clear();
										} else {
											cellText = child.getText();
										}
									} else if ("S".equals(tag)) {
										cellText = child.getText();
										TextStyle strike = (TextStyle) getStyle(classKey, parentStyle).clone();
										strike.hasUnderline = true;
										strike.underline = 1;
										styleIndex = parseInlineStyle((Element) child, strike);
									} else if ("B".equalsIgnoreCase(tag)) {
										cellText = child.getText();
										TextStyle base;
										if (classKey != null && classKey.length() > 0) {
											base = getStyle(classKey, parentStyle);
										} else if (styleIndex > -1) {
											base = libSet.cellAt(styleIndex);
										} else {
											base = null;
										}
										TextStyle bold;
										if (base != null) {
											bold = (TextStyle) base.clone();
										} else {
											bold = new TextStyle();
										}
										bold.hasFontStyle = true;
										bold.setBold(true);
										styleIndex = getStyleIndex(bold);
									} else if ("p".equalsIgnoreCase(tag)) {
										Element paragraph = (Element) child;
										String childClass = paragraph.attributeValue("class");
										TextStyle paraStyle = getStyle(classKey, parentStyle);
										paraStyle.merge(parentStyle);
										if (childClass != null) {
											paraStyle.merge(getStyle(childClass, parentStyle));
											styleIndex = getStyleIndex(paraStyle);
										}
										List grandChildren = paragraph.content();
										if (grandChildren != null && grandChildren.size() > 0) {
											int classApplied = 0;
											for (int k = 0; k < grandChildren.size(); k++) {
												Node grandChild = (Node) grandChildren.get(k);
												if (grandChild.getNodeType() == 3) {
													// This reads the paragraph's whole text, not only
													// the text node, and drops any text already gathered
													// from earlier spans.
													cellText = child.getText();
													if (!isNumber && isNumeric(cellText)) {
														isNumber = true;
													}
												} else if (grandChild.getNodeType() == 1) {
													Element inner = (Element) grandChild;
													String innerTag = inner.getName();
													if ("SPAN".equalsIgnoreCase(innerTag)) {
														String spanClass = inner.attributeValue("class");
														// Only the first span class in a paragraph is merged
														// into its style.
														if (spanClass != null && classApplied == 0) {
															paraStyle.merge(getStyle(spanClass, parentStyle));
															styleIndex = getStyleIndex(paraStyle);
															classApplied = 1;
														}
														if (inner.hasContent()) {
															List spanChildren = inner.content();
															int spanCount = spanChildren.size();
															int boldFound = 0;
															while (true) {
																spanCount--;
																if (spanCount < 0) {
																	break;
																}
																Object item = spanChildren.get(spanCount);
																if (item instanceof Element) {
																	Element boldElement = (Element) item;
																	if ("B".equalsIgnoreCase(boldElement.getName())) {
																		cellText = cellText != null ? cellText + boldElement.getText()
																				: boldElement.getText();
																		paraStyle.hasFontStyle = true;
																		paraStyle.setBold(true);
																		styleIndex = getStyleIndex(paraStyle);
																		boldFound = 1;
																	}
																}
															}
															// When a span holds bold children, only their text
															// is kept and the span's own text is not appended.
															if (boldFound != 0) {
																continue;
															}
														}
														cellText = cellText != null ? cellText + inner.getText()
																: inner.getText();
													} else if ("B".equalsIgnoreCase(innerTag)) {
														cellText = cellText != null ? cellText + inner.getText()
																: inner.getText();
														paraStyle.hasFontStyle = true;
														paraStyle.setBold(true);
														styleIndex = getStyleIndex(paraStyle);
													} else if ("font".equalsIgnoreCase(innerTag)) {
														cellText = cellText != null ? cellText + inner.getText()
																: inner.getText();
														styleIndex = addCellText(inner, paraStyle); // choice: the font element's text and style (applyFontElement mended)
													}
												}
											}
										}
									}
								} else if (tagLength == 3) {
									if ("SUP".equals(tag)) {
										cellText = child.getText();
										TextStyle script = (TextStyle) getStyle(classKey, parentStyle).clone();
										script.hasDecoration = true;
										script.decoration = 1;
										styleIndex = parseInlineStyle((Element) child, script);
									} else if ("SUB".equals(tag)) {
										cellText = child.getText();
										TextStyle script = (TextStyle) getStyle(classKey, parentStyle).clone();
										script.hasDecoration = true;
										script.decoration = 2;
										styleIndex = parseInlineStyle((Element) child, script);
									} else if ("IMG".equals(tag)) {
										insertImage((Element) child);
									} else if ("DIV".equals(tag)) {
										Element div = (Element) child;
										String divClass = div.attributeValue("class");
										if (divClass != null) {
											classKey = divClass;
										}
										TextStyle divStyle = (TextStyle) getStyle(classKey, parentStyle).clone();
										String divAlign = div.attributeValue("align");
										if (divAlign != null) {
											applyAlignment(divStyle, divAlign);
											styleIndex = getStyleIndex(divStyle);
										}
										cellText = child.getText();
										if (child.getNodeType() == 1) {
											if (cellText == null) {
												parseBlockChildren(div, nested, skipEmpty);
											} else {
												List grandChildren = div.content();
												if (grandChildren != null) {
													for (int k = 0; k < grandChildren.size(); k++) {
														String grandTag = ((Node) grandChildren.get(k)).getName();
														if ("strong".equalsIgnoreCase(grandTag)) {
															divStyle.hasFontStyle = true;
															divStyle.setBold(true);
															styleIndex = getStyleIndex(divStyle);
														} else if (!"SPAN".equalsIgnoreCase(grandTag)) {
															if ("A".equals(grandTag)) {
																Element anchor = (Element) grandChildren.get(k);
																FileLink link = createHyperlink(0, cellSheet,
																		anchor.attributeValue("href"),
																		anchor.attributeValue("title"), null);
																if (link != null) {
																	linkIndex = cellSheet.usedLength(30);
																	cellSheet.setObject(30, linkIndex, link);
																	styleIndex = cloneCellFormat(styleIndex);
																}
															} else if (((Node) grandChildren.get(k)).getNodeType() == 1) {
																parseBlockChildren(div, nested, skipEmpty);
																cellText = null;
															}
														}
													}
												}
											}
										}
									}
								} else {
									if (tagLength == 4) {
										if ("FONT".equalsIgnoreCase(tag)) {
											if (child.getNodeType() == 1) {
												cellText = child.getText();
												String fontClass = ((Element) child).attributeValue("class");
												if (fontClass != null) {
													// This assumes a style is registered at styleIndex.
													// With a negative index the clone would fail.
													TextStyle fontStyle = (TextStyle) libSet.cellAt(styleIndex).clone();
													applyNamedStyle(fontStyle, "." + fontClass);
													styleIndex = getStyleIndex(fontStyle);
												}
											}
										} else if ("FORM".equalsIgnoreCase(tag)) {
											List formChildren = ((Element) child).content();
											if (formChildren != null && formChildren.size() > 0) {
												for (int k = 0; k < formChildren.size(); k++) {
													Node formChild = (Node) formChildren.get(k);
													if (formChild.getNodeType() == 1
															&& formChild.getName().equalsIgnoreCase("DIV")) {
														parseBlockChildren((Element) formChild, nested, skipEmpty);
													}
												}
											}
										} else if ("RUBY".equals(tag)) {
											List rubyChildren = ((Element) child).content();
											int rubyCount = rubyChildren != null ? rubyChildren.size() : 0;
											if (rubyChildren != null && rubyCount > 0) {
												for (int k = 0; k < rubyCount; k++) {
													Node rubyChild = (Node) rubyChildren.get(k);
													if (rubyChild.getNodeType() == 3) {
														cellText = rubyChild.getStringValue();
														break;
													}
												}
											}
										} else if ("SPAN".equals(tag)) {
											Element spanElement = (Element) child;
											if (spanElement.elements() != null) {
												TextStyle base = libSet.cellAt(styleIndex);
												TextStyle spanStyle = base != null ? (TextStyle) base.clone() : new TextStyle();
												appendNodes(spanElement.content(), spanStyle);
												if (textParts.size() > 1) {
													value = createComposeElement();
												} else if (textParts.size() == 1) {
													cellText = textParts.elementAt(0);
												}
												textParts.clear();
												textStyles.clear();
											}
										}
									}
									if (tagLength == 5) {
										if ("TABLE".equals(tag)) {
											TextStyle base;
											if (classKey != null && classKey.length() > 0) {
												base = getStyle(classKey, parentStyle);
											} else if (styleIndex > -1) {
												base = libSet.cellAt(styleIndex);
											} else {
												base = null;
											}
											TextStyle tableStyle = base != null ? (TextStyle) base.clone() : new TextStyle();
											Element table = (Element) child;
											processTableRows(table, getStyleIndex(styleElement(table, tableStyle)), true,
													skipEmpty);
											// A nested table takes over the cell. Nothing is
											// written here and colCount does not move in this
											// method.
											return;
										}
										if ("LABEL".equals(tag) && child.getNodeType() == 1) {
											cellText = child.getText();
											String labelClass = ((Element) child).attributeValue("class");
											if (labelClass != null) {
												TextStyle labelStyle = (TextStyle) libSet.cellAt(styleIndex).clone();
												applyNamedStyle(labelStyle, "." + labelClass);
												styleIndex = getStyleIndex(labelStyle);
											}
										}
									}
									if (tagLength == 6 && "strong".equalsIgnoreCase(tag)) {
										cellText = child.getText();
										TextStyle base;
										if (classKey != null && classKey.length() > 0) {
											base = getStyle(classKey, parentStyle);
										} else if (styleIndex > -1) {
											base = libSet.cellAt(styleIndex);
										} else {
											base = null;
										}
										TextStyle bold;
										if (base != null) {
											bold = (TextStyle) base.clone();
										} else {
											bold = new TextStyle();
										}
										bold.hasFontStyle = true;
										bold.setBold(true);
										styleIndex = getStyleIndex(bold);
									}
									if (child.getNodeType() == 1 && ShapeReader.isShapeTag(tag, false)) {
										ShapeReader parser = context3;
										if (parser == null) {
											(context3 = new ShapeReader(null, styleSheet, context, -1)).setColors(colorPalette);
										} else {
											parser.reset(null, styleSheet, context, -1);
										}
										context3.setPosition(this.imageRow, colCount);
										context3.setSheet(this.sheet, basePath);
										context3.parseShape((Element) child, 1, false);
									}
								}
							}
						}
						rawValue = cellText;
					} else {
						cellText = element.getText();
						rawValue = cellText;
						linkIndex = -1;
					}
					// Numbers above 9.9999999999E10 or text that looks textual are kept as the raw
					// string, so long IDs are not turned into imprecise doubles.
					if (!nested && isNumber && isNumeric(cellText)) {
						SheetView sheet = this.sheet;
						double number = sheet.parseNumber(cellText, sheet, 1);
						if (!isZeroLeadingNumber(cellText) && !(number > 9.9999999999E10)) { // choice: "text-like" numbers are the zero-led ones (as at the cell-value check below)
							long whole = (long) number;
							rawValue = whole == number ? (double) Long.valueOf(whole).longValue()
									: Double.valueOf(number).doubleValue();
						}
						value = rawValue;
					} else if (value == null && rawValue != null && cellText.length() > 0) {
						SheetView sheet = this.sheet;
						Double numberValue = sheet.parseNumber(cellText, sheet, 1);
						TextStyle current = libSet.cellAt(styleIndex);
						// A date is tried only when the current style has no number format and the
						// text is not numeric. A whole-day serial gets "yyyy-m-d;@", and a
						// fractional one also shows the time.
						if (!isZeroLeadingNumber(cellText) || cellText.trim().length() <= 1) {
							if (isNumber && numberValue instanceof Number && !numberValue.equals(Double.NaN)
									&& ((Number) numberValue).doubleValue() <= 9.9999999999E10) {
								value = numberValue;
							} else if (current == null || !current.hasFrame) {
								// 尝试按日期解析文本
								try {
									double date = this.sheet.evaluateDouble(cellText); // choice: evaluateDouble is FormulaEvaluator.calcNumberIn, the text read as a date with the sheet's settings (ValueParser.calcNumberIn)
									if (!nested && !Double.isNaN(date)) {
										TextStyle dateStyle;
										if (current != null) {
											dateStyle = (TextStyle) current.clone();
										} else {
											dateStyle = new TextStyle();
										}
										dateStyle.hasFrame = true;
										dateStyle.frameType = 4;
										dateStyle.frameText = (long) date == date ? "yyyy-m-d;@" : "yyyy-m-d h:mm AM/PM;@";
										styleIndex = getStyleIndex(dateStyle);
										value = date;
									} else {
										// An empty string that is not a date is stored as null, so
										// no empty text cell is created.
										value = cellText.equals("") ? null : rawValue;
									}
								} catch (Exception ex) {
									value = rawValue;
								}
							} else {
								value = rawValue;
							}
						} else {
							value = rawValue;
						}
					}
				} else {
					// When the value came from "err" or "num", the children only add strike,
					// script or link, and the text is ignored.
					if (isNumber && children != null) {
						int size = children.size();
						linkIndex = -1;
						while (true) {
							size--;
							if (size < 0) {
								break cellValue;
							}
							Node child = (Node) children.get(size);
							String tag = child.getName();
							if (tag == null) {
								continue;
							}
							int tagLength = tag.length();
							if (tagLength == 1) {
								if ("S".equals(tag)) {
									TextStyle strike = (TextStyle) getStyle(classKey, parentStyle).clone();
									strike.hasUnderline = true;
									strike.underline = 1;
									styleIndex = parseInlineStyle((Element) child, strike);
								} else if ("A".equals(tag)) {
									Element anchor = (Element) child;
									FileLink link = createHyperlink(0, cellSheet, anchor.attributeValue("href"),
											anchor.attributeValue("title"), null);
									if (link != null) {
										linkIndex = cellSheet.usedLength(30);
										cellSheet.setObject(30, linkIndex, link);
									}
								}
							} else if (tagLength == 3) {
								TextStyle script;
								if ("SUP".equals(tag)) {
									script = (TextStyle) getStyle(classKey, parentStyle).clone();
									script.hasDecoration = true;
									script.decoration = 1;
								} else {
									if (!"SUB".equals(tag)) {
										continue;
									}
									script = (TextStyle) getStyle(classKey, parentStyle).clone();
									script.hasDecoration = true;
									script.decoration = 2;
								}
								styleIndex = parseInlineStyle((Element) child, script);
							}
						}
					}
					// This resets linkIndex even when a link was found, so the extended-cell path
					// is never taken from this branch.
					linkIndex = -1;
				}
			}
			if (align != null) {
				TextStyle base = libSet.cellAt(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				applyAlignment(style, align);
				styleIndex = libSet.indexOf(style);
			}
			CellAttribute cell;
			if (cellFormula == null) {
				if (styleIndex < 0 && value == null) {
					cell = null;
				} else {
					// Case-insensitive "true"/"false" become booleans. Text that starts with "="
					// becomes a formula only when it parses to a Formula, and it is evaluated at
					// 0,0.
					if (value instanceof String) {
						String lower = value.toString().toLowerCase();
						if ("true".equals(lower)) {
							value = Boolean.TRUE;
						} else if ("false".equals(lower)) {
							value = Boolean.FALSE;
						} else if (lower != null && lower.startsWith("=")) {
							Object parsed = FormulaEvaluator.evaluateCellDefault(lower, this.sheet, 0, 0);
							if (parsed != null && parsed instanceof Formula) {
								hasFormula = true;
								value = parsed;
							}
						}
					}
					if (linkIndex < 0) {
						cell = CellCache.getCellWithAttr(value, styleIndex);
					} else {
						// A linked cell needs the extended cell class, loaded by reflection, to
						// carry the link index in attribute 32715.
						cell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell",
								new Object[]{value, Integer.valueOf(styleIndex)});
						cell.setExtAttrValue(32715, linkIndex);
					}
				}
			} else {
				// Rich text is reduced to plain text before it is set as a formula's cached value.
				cellFormula.setValue(value instanceof ComposeElement ? ((ComposeElement) value).getText() : value);
				Object plainCell;
				Object extCell;
				if (styleIndex >= 0) {
					if (linkIndex >= 0) {
						extCell = ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell",
								new Object[]{cellFormula, Integer.valueOf(styleIndex)});
						cell = (CellAttribute) extCell;
						cell.setExtAttrValue(32715, linkIndex);
					} else {
						plainCell = ReflectionHelper.createInstanceWithArgs("emo.sheet.MergeMarker",
								new Object[]{cellFormula, Integer.valueOf(styleIndex)});
						cell = (CellAttribute) plainCell;
					}
				} else if (linkIndex >= 0) {
					extCell = ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell",
							new Object[]{cellFormula, Integer.valueOf(styleIndex)});
					cell = (CellAttribute) extCell;
					cell.setExtAttrValue(32715, linkIndex);
				} else {
					plainCell = ReflectionHelper.createInstanceWithArgs("emo.sheet.Cell", new Object[]{cellFormula});
					cell = (CellAttribute) plainCell;
				}
			}
			// A cancelled cell writes nothing but still uses up its columns and its cell counter
			// slot.
			if (cancelled) {
				cellCounter++;
				colCount += colspan;
				return;
			}
			int span;
			if (!nested) {
				// 用去掉边框的格式补齐被占用的单元格
				Hashtable<Integer, Integer> rowMarks = this.rowHeightMap;
				// Columns before the limit recorded for this row are taken by earlier row spans.
				// They are filled with this cell's style without borders, and the cell moves to
				// the limit.
				if (rowMarks != null && rowMarks.get(this.imageRow) != null
						&& colCount < cellHeights.get(this.imageRow).intValue()) {
					int fillEnd = cellHeights.get(this.imageRow).intValue();
					TextStyle fill = (TextStyle) libSet.cellAt(styleIndex).clone();
					fill.hasFlagFour = false;
					fill.hasFlagOne = false;
					fill.hasFlagThree = false;
					fill.hasFlagTwo = false;
					fill.flagFourIndex = -1;
					fill.flagOneIndex = -1;
					fill.flagThreeIndex = -1;
					fill.flagTwoIndex = -1;
					for (int col = colCount; col < fillEnd; col++) {
						this.sheet.setCell(this.imageRow, col, getFormattedCell(getStyleIndex(fill)));
					}
					colCount = fillEnd;
				}
				Hashtable<Integer, Integer> cellLimits = this.colSpanLimits;
				// A limit recorded for this cell index moves it to that column after filling the
				// gap. The limit is used only while imageRow is below the row bound stored in
				// cellWidthMap, and otherwise it becomes the span.
				if (cellLimits != null && cellLimits.get(cellCounter) != null) {
					span = this.colSpanLimits.get(cellCounter).intValue();
					if (this.imageRow < cellWidthMap.get(cellCounter).intValue()) {
						TextStyle fill = (TextStyle) libSet.cellAt(styleIndex).clone();
						fill.hasFlagFour = false;
						fill.hasFlagOne = false;
						fill.hasFlagThree = false;
						fill.hasFlagTwo = false;
						fill.flagFourIndex = -1;
						fill.flagOneIndex = -1;
						fill.flagThreeIndex = -1;
						fill.flagTwoIndex = -1;
						for (int col = colCount; col < span; col++) {
							this.sheet.setCell(this.imageRow, col, getFormattedCell(getStyleIndex(fill)));
						}
						colCount = span;
						span = colspan;
					}
				} else {
					span = colspan;
				}
				cellCounter++;
			} else {
				span = colspan;
			}
			// With skipEmpty set, a cell with a null value is not written.
			if (cell != null && (!skipEmpty || cell.getCellValue() != null)) {
				this.sheet.setCell(this.imageRow, colCount, cell);
			}
			if (span > 1) {
				cell = getFormattedCell(styleIndex);
				// Covered cells are filled from right to left. The right-border style is used
				// once, on the rightmost cell, then the inner style, then this style without left
				// and right borders.
				for (int col = colCount + span - 1; col > colCount; col--) {
					if (rightBorderStyle > -1) {
						this.sheet.setCell(this.imageRow, col, getFormattedCell(rightBorderStyle));
						rightBorderStyle = -1;
					} else if (innerStyle > -1) {
						this.sheet.setCell(this.imageRow, col, getFormattedCell(innerStyle));
					} else {
						fallback: {
							Exception error;
							if (styleIndex >= 0) {
								TextStyle fill;
								try {
									fill = (TextStyle) libSet.cellAt(styleIndex).clone();
									fill.hasFlagThree = false;
									fill.hasFlagTwo = false;
								} catch (Exception ex) {
									break fallback;
								}
								try {
									fill.flagThreeIndex = -1;
									fill.flagTwoIndex = -1;
									this.sheet.setCell(this.imageRow, col, getFormattedCell(getStyleIndex(fill)));
									continue;
								} catch (Exception ex) {
									error = ex;
								}
							} else {
								try {
									this.sheet.setCell(this.imageRow, col, cell);
									continue;
								} catch (Exception ex) {
									error = ex;
								}
							}
						}
						this.sheet.setCell(this.imageRow, col, cell);
					}
				}
			}
			if (rowspan > 1) {
				cell = getFormattedCell(styleIndex);
				// Cells covered vertically get this style without a value, from the bottom row up
				// to the row below.
				for (int row = this.imageRow + rowspan - 1; row > this.imageRow; row--) {
					this.sheet.setCell(row, colCount, cell);
				}
			}
			if ((span > 1 || rowspan > 1) && !ignoreSpan) {
				TextStyle mergeStyle;
				try {
					mergeStyle = (TextStyle) libSet.cellAt(styleIndex).clone();
				} catch (Exception ex) {
					mergeStyle = new TextStyle();
				}
				applyCellBorders(rowspan, span, element, mergeStyle);
			}
			// With skipEmpty, an empty cell does not advance the column except at column 0, so the
			// next cell reuses the position.
			if (!skipEmpty || cell == null || cell.getCellValue() != null || colCount == 0) {
				colCount += span;
			}
			return;
		}
		if (align != null) {
			TextStyle base = libSet.cellAt(styleIndex);
			TextStyle style;
			if (base == null) {
				style = new TextStyle();
			} else {
				style = (TextStyle) base.clone();
			}
			applyAlignment(style, align);
			styleIndex = libSet.indexOf(style);
		}
		// Numeric cells with two or three children, where the first two are a SPAN or font, are
		// written directly with the parsed value and skip the rich parsing.
		if (isNumber && children != null && (children.size() == 2 || children.size() == 3) && value != null) {
			for (int k = 1; k >= 0; k--) {
				String tag = ((Node) children.get(k)).getName();
				if (tag != null && ("SPAN".equals(tag) || "font".equalsIgnoreCase(tag))) {
					CellAttribute cell;
					if (styleIndex < 0 && value == null) {
						cell = null;
					} else if (cellFormula != null) {
						cell = (CellAttribute) (styleIndex >= 0
								? ReflectionHelper.createInstanceWithArgs("emo.sheet.MergeMarker",
										new Object[]{cellFormula, Integer.valueOf(styleIndex)})
								: ReflectionHelper.createInstanceWithArgs("emo.sheet.Cell", new Object[]{cellFormula}));
					} else {
						cell = CellCache.getCellWithAttr(value, styleIndex);
					}
					if (cell != null) {
						this.sheet.setCell(this.imageRow, colCount, cell);
					}
					if ((colspan > 1 || rowspan > 1) && !ignoreSpan) {
						applyCellBorders(rowspan, colspan, element, styleByName.get(classKey));
					}
					colCount += colspan;
					return;
				}
			}
		}
		// parseComplexCell returns true when it has advanced colCount itself.
		if (!parseCellContent(element, children, styleIndex, classKey, cellFormula, rowspan, colspan, ignoreSpan,
				rightBorderStyle, innerStyle, isNumber)) {
			colCount += colspan;
		}
		if (noWidth != 0) {
			// Columns whose width was not set get their range adjusted over the columns this cell
			// took. For example, colCount 5 with colspan 2 gives start 3, and the start is clamped
			// at 0.
			int end = colCount;
			int start;
			if (end - colspan > 0) {
				start = end - colspan;
			} else {
				start = 0;
			}
			SheetView sheet = this.sheet;
			int row = this.imageRow;
			sheet.adjustRange(start, row, start, row);
		}
	}

    /**
     * Each range adds one record holding its origin, its size and the record indices of its own
     * copies of every condition. Each record stores its own index in field 0. Only the range
     * records' indices are appended to indices.
     */
    private void loadConditionRanges(Node node, IntArrayList indices) {
        // Parse ConditionRanges collection.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element) node).content();
        if (list == null) {
        	return;
        }
        
        int n = list.size();
        CellRange[] cr = null;

        Vector ccfs = new Vector(n*4/3+1);
        for (int i = 0; i < n; i++) {
            Node node1 = (Node) list.get(i);
            String name = node1.getName();
        	if ("Range".equalsIgnoreCase(name)) {
                cr = parseCellRanges(node1.getText());
            }else if ("Condition".equalsIgnoreCase(name)) {
            	loadConditionEntry(node1, ccfs);
            }
        }
        // Conditions with no Range element are dropped. If several Range elements appear, only the
        // last one parsed is used.
        if (cr == null) {
        	return;
        }
        
        int ccn = ccfs.size();
        int crn = cr.length;

        for(int i = 0; i < crn; i++) {
            Object[] cr2 = new Object[6];
            int startRow = cr[i].getStartRow();
            int startColumn = cr[i].getStartColumn();
            cr2[1] = startRow;
            cr2[2] = startColumn;
            // Stored as a height and width, not as end coordinates. A range covering rows 2 to 4
            // gives 4 - 2 + 1 = 3.
            cr2[3] = cr[i].getEndRow() - startRow + 1;
            cr2[4] = cr[i].getEndColumn() - startColumn + 1;

            // Slot c of cfIndexs holds the record built from condition c, so the order matches the
            // Condition elements in the source even though the loop runs backwards.
            int[] cfIndexs = new int[ccn];
            for(int c=ccn-1;c>=0;c--) {
                // Each range gets its own copy of the condition, because Value1 and Value2 are
                // replaced below by values parsed relative to that range's top-left cell. Writing
                // into the shared array would let the first range's parsed objects replace the
                // text that later ranges still need to parse.
                Object[] condition = (Object[]) ((Object[]) ccfs.elementAt(c)).clone();

                if(condition[3]!=null) {
                    String className = condition[3].toString();
                    Object operatable = sheet.evaluateCellValue(className, startRow, startColumn); // choice: the twin validation passage (Value/Min/Max, slots 3 and 4) evaluates the text with evaluateCellValue and retries it as a formula
                    
                    // Text that parses to neither a wrapped value nor a number is parsed again
                    // with a leading "=". A bare expression in Value1 or Value2 then becomes a
                    // formula instead of staying plain text.
                    if(!(operatable instanceof ValueWrapper)&&!(operatable instanceof Number)) {
                        // retry the text as a formula
                        operatable = sheet.evaluateCellValue("=".concat(className), startRow, startColumn);
                    }
                    condition[3] = operatable;
                }
                if(condition[4]!=null) {
                	String className = condition[4].toString();
                    Object operatable = sheet.evaluateCellValue(className, startRow, startColumn);
                    if(!(operatable instanceof ValueWrapper)&&!(operatable instanceof Number)) {
                        // retry the text as a formula
                        operatable = sheet.evaluateCellValue("=".concat(className), startRow, startColumn);
                    }
                    condition[4] = operatable;
                }
                int cf = cellSheet.addRecord(condition);
                cellSheet.setValue(cf, 0, Integer.valueOf(cf));
                cfIndexs[c] = cf;
            }

            cr2[5] = cfIndexs;

            int cf = cellSheet.addRecord(cr2);
            cellSheet.setValue(cf, 0, Integer.valueOf(cf));
            indices.append(cf);
        }
    }

    private void loadPageBreaks(Node node, DoorsRecord node2) {
        // Parse PageBreaks container.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        List list = ((Element) node).content();
        if (list == null) {
        	return;
        }

        IntArrayList rows = new IntArrayList();
        IntArrayList cols = new IntArrayList();

        int n = list.size();
        while (--n >= 0) {
            Node node2x = (Node) list.get(n);
            if (node2x == null || node2x.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            final String text = node2x.getName();

            if ("ColBreaks".equalsIgnoreCase(text)) {
                List breaks = ((Element) node2x).content();
                if (breaks == null)
                    continue;

                int breakCount = breaks.size();
                while (--breakCount >= 0) {
                    Node node3x = (Node) breaks.get(breakCount);
                    if(node3x == null)
                        continue;

                    if (node3x.getNodeType() != Node.ELEMENT_NODE
                            || !"ColBreak".equalsIgnoreCase(node3x.getName()))
                        continue;

                    List<Node> xx = ((Element) node3x).content();
                    if (xx == null)
                        continue;

                    int columnNodeCount = xx.size();
                    while (--columnNodeCount >= 0) {
                        Node columnNode = xx.get(columnNodeCount);
                        if(columnNode == null)
                            continue;

                        if (!"Column".equalsIgnoreCase(columnNode.getName()))
                            continue;

                        // Column breaks are kept only for indices 1 to 255, and row breaks only
                        // for 1 to 65535. Zero, negative and out-of-range values are skipped.
                        int idx = NumberParser2.parseInt(columnNode.getText());
                        if (idx > 0 && idx < 256)
                            cols.append(idx);

                    }
                }

            } else if ("RowBreaks".equalsIgnoreCase(text)) {
                List breaks = ((Element) node2x).content();
                if (breaks == null)
                    continue;

                int breakCount = breaks.size();
                while (--breakCount >= 0) {
                    Node node3x = (Node) breaks.get(breakCount);
                    if (node3x == null)
                        continue;

                    if (node3x.getNodeType() != Node.ELEMENT_NODE
                            || !"RowBreak".equalsIgnoreCase(node3x.getName()))
                        continue;

                    List<Node> breaksAttr = ((Element) node3x).content();
                    if (breaksAttr == null)
                        continue;

                    int breakAttrCount = breaksAttr.size();
                    while (--breakAttrCount >= 0) {
                        Node breakAttr = breaksAttr.get(breakAttrCount);
                        if (breakAttr == null)
                            continue;

                        if (!"Row".equalsIgnoreCase(breakAttr.getName()))
                            continue;

                        int idx = NumberParser2.parseInt(breakAttr.getText());
                        if (idx > 0 && idx < 65536)
                            rows.append(idx);

                    }
                }

            }
        }

        // The break lists are collected by walking the children in reverse, so they are sorted
        // before storing. Duplicate indices are not removed. A list is written only when it is
        // non-empty, so any value already stored is kept otherwise.
        if (rows.size() > 0) {
            int[] rowBreaks = rows.toArray();
            Arrays.sort(rowBreaks);
            node2.setValue(201, 33, rowBreaks);
            rows.clear();
        }

        if (cols.size() > 0) {
            int[] colBreaks = cols.toArray();
            Arrays.sort(colBreaks);
            node2.setValue(201, 32, colBreaks);
            cols.clear();
        }
    }

    private void loadInputCells(Node node, SheetView sheet1) {
        // Parse input cell definitions (row/col input).
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        Element node1 = (Element) node;
        boolean existRowCell = false;
        List list = node1.content();
        if (list == null) {
            return;
        }

        CellRange cr = null;
        boolean columnInputCell = false;
        int r1 = 0;
        int c1 = 0;
        int r2 = 0;
        int c2 = 0;

        int n = list.size();
        while (--n >= 0) {
            Node node2 = (Node) list.get(n);
            String text = node2.getName();

            // A child whose text does not parse as a cell or range is skipped, whatever its
            // element name.
            FormulaToken rs = ReferenceParser.parseCellOrRange(node2.getText(), sheet1);
            if(rs==null)
                continue;

            if ("Range".equalsIgnoreCase(text)) {
                // The start is shifted down by one while the end is used unchanged. This mixes two
                // bases, which suggests the start becomes zero-based while the end stays as
                // parsed.
                cr = new CellRange(rs.indexA - 1, rs.indexB - 1, rs.indexC, rs.indexD);

             }else if ("RowInputCell".equalsIgnoreCase(text)) {
                r1 = rs.indexA;
                c1 = rs.indexB;
                existRowCell = true;

             }else if ("ColumnInputCell".equalsIgnoreCase(text)) {
                r2 = rs.indexA;
                c2 = rs.indexB;
                columnInputCell = true;
            }
        }
        
        // A data table is added only when a Range is present and at least one input cell is given.
        // The kind argument is 2 when both input cells are given, 1 for a row input cell only, and
        // 0 for a column input cell only. The coordinates of the input cell that was not given are
        // passed as zero.
        if(cr!=null&&(existRowCell|columnInputCell)) {
        	pendingFlag = true;
        	if (existRowCell&&columnInputCell) {
            	cellFormatter.addDataTable(cr,2,r1,c1,r2,c2, workBook);
            } else if (!columnInputCell&&existRowCell) {
            	c2 = r2 = 0;
            	cellFormatter.addDataTable(cr,1,r1,c1,r2,c2, workBook);
            } else if (columnInputCell&&!existRowCell){
            	c2 = r2 = 0;
            	cellFormatter.addDataTable(cr,0,r1,c1,r2,c2, workBook);
            }	
        }
    }

    private void applyViewSetting(Node xx, String elementName, Object[] params, int[] intParams) {
        // The presence of a Hide element alone sets the flag to FALSE; the element's text is not
        // read.
        if ("HideHorizontalScrollBar".equalsIgnoreCase(elementName)) {
            params[1] = Boolean.FALSE;
        } else if ("HideVerticalScrollBar".equalsIgnoreCase(elementName)) {
            params[2] = Boolean.FALSE;
        } else if ("HideWorkbookTabs".equalsIgnoreCase(elementName)) {
            params[3] = Boolean.FALSE;
        } else if ("WindowHeight".equalsIgnoreCase(elementName)) {
            // Source sizes are divided by fixed factors near 15 and truncated toward zero. For
            // example, a WindowHeight of 1545 gives 1545 / 15.45 = 100.
            intParams[5] = (int) (NumberParser2.parseInt(xx.getText()) / 15.45);
        } else if ("WindowWidth".equalsIgnoreCase(elementName)) {
            intParams[4] = (int) (NumberParser2.parseInt(xx.getText()) / 15.04);
        } else if ("WindowTopX".equalsIgnoreCase(elementName)) {
            intParams[2] = (int) (NumberParser2.parseInt(xx.getText()) / 15.02);
        } else if ("WindowTopY".equalsIgnoreCase(elementName)) {
            intParams[3] = (int) (NumberParser2.parseInt(xx.getText()) / 15.45);
        } else if ("CalcuLation".equalsIgnoreCase(elementName)) {
            AppSettings.setSheetIndex(parseCalcMode(xx.getText()));
        } else if ("DonotCalcuLateBeforeSave".equalsIgnoreCase(elementName)) {
            AppSettings.setTelemetryDefault(false);
        } else if ("Date1904".equalsIgnoreCase(elementName)) {
            AppSettings.setDate1904(workBook.getParent(),true);
        } else if ("RefModeR1C1".equalsIgnoreCase(elementName)) {
            AppSettings.setStatusVisible(true);
        } else if ("DisplayDrawingObjects".equalsIgnoreCase(elementName)) {
            workBook.getParent().setCellValue(600001, 10, 5, Boolean.FALSE);
        } else if ("ActiveSheet".equalsIgnoreCase(elementName)) {
            // The value is stored one greater than the number in the text, so an ActiveSheet of 0
            // gives 1.
            params[0] = NumberParser2.parseInt(xx.getText()) + 1;
        }
    }

    private void loadConditionEntry(Node node, Vector<Object[]> output) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element) node).content();
        if (list == null) {
        	return;
        }
        int n = list.size();

        Object[] items = new Object[6];
        items[2] = ConstantPool.integerZero;
        items[5] = ConstantPool.integerMinusOne;

        // Field 1 stays 1 unless a Qualifier element is present, in which case it becomes 0. By
        // default the operator is integer zero and the style index is -1.
        int bl = 1;
        for (int i = 0; i < n; i++) {
            Node node2 = (Node) list.get(i);
            String name = node2.getName();
            if ("Qualifier".equalsIgnoreCase(name)){
            	items[2] = conditionOperator(node2.getText());
            	bl = 0;
            }else if ("Value1".equalsIgnoreCase(name)){
            	items[3] = node2.getText();
            }else if ("Value2".equalsIgnoreCase(name)){
            	items[4] = node2.getText();
            }else if ("Format".equalsIgnoreCase(name)) {
            	Element fm = (Element) node2;
                String formatCss = fm.attributeValue("style");
                String[] declarations = StyleParser.splitTokens(formatCss, ';', ' ');
                // When the style attribute yields no declarations, the method returns without
                // adding the entry to output, so this condition is lost.
                if (declarations == null)
                    return;
                TextStyle textStyle = new TextStyle();
                for (int j = 0; j < declarations.length; j++) {
                	applyCssDeclaration(declarations[j], textStyle);
                }
                items[5] = getStyleIndex(textStyle);
            }
        }
        items[1] = bl;
        output.addElement(items);
    }

    /**
     * Moves the first element equal to value to targetIndex and shifts the elements between them
     * by one place to close the gap, keeping their order. For example, [5,7,9] with value 9 and
     * targetIndex 0 becomes [9,5,7]. If value is absent, index stays 0, so the element at position
     * 0 is the one moved. A targetIndex at or beyond the length, or equal to the found index,
     * leaves the array unchanged.
     */
    private void moveArrayValue(int[] array, int targetIndex, int value) {
        if (array == null || array.length == 0) {
            return;
        }
        int n = array.length;
        int index = 0;
        for (int i = 0; i < n; i++) {
            if (array[i] == value) {
                index = i;
                break;
            }
        }
        if (targetIndex > index && targetIndex < n) {
            int tempValue = array[index];
            for (int i = index; i < targetIndex; i++) {
                array[i] = array[i + 1];
            }
            array[targetIndex] = tempValue;
        } else if (targetIndex < index && targetIndex < n) {
            int tempValue = array[index];
            for (int i = index; i > targetIndex; i--) {
                array[i] = array[i - 1];
            }
            array[targetIndex] = tempValue;
        }
    }

	private ShapeReader shapeReader;

	private boolean parseCellContent(Element cell, List content, int styleIndex, String fontTag,
			ValueWrapper valueWrapper, int rowSpan, int colSpan, boolean reverseSpan, int firstRightLeft,
			int secondRightLeft, boolean preferNumber) {
		int contentSize = content.size();
		int runningStyleIndex = styleIndex;
		int extendedAttrsIndex = -1;
		Object normalCellData = null;
		List imageChildren = null;
		TextStyle cs = null;
		boolean shapeSeen = false;
		for (int j = 0; j < contentSize; j++) {
			Node article = (Node) content.get(j);
			if (article.getNodeType() == 3) {
				String text = article.getText();
				// A lone text node is parsed as a typed value at the current row and column; if
				// parsing throws, the raw text becomes the value.
				if (contentSize == 1) {
					try {
						normalCellData = sheet.lookupObject(text, imageRow, colCount);
					} catch (Exception e) {
						normalCellData = text;
					}
					// A parsed value that is not a ValueWrapper is also queued as a rich-text run,
					// so the length checks after the loop see it.
					if (!(normalCellData instanceof ValueWrapper)) {
						textParts.addElement(text);
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						textStyles.addElement(toCharAttributes(cs, styleContext));
					}
				} else {
					// Among several nodes, a trailing text node holding only whitespace is
					// dropped; every earlier text node is kept even if blank.
					if (j != contentSize - 1 || text != null && text.trim().length() > 0) {
						if (normalCellData instanceof String) {
							normalCellData = normalCellData.toString() + text;
						} else {
							normalCellData = text;
						}
						textParts.addElement(text);
						if (cs == null) {
							// With no font tag, the style already at styleIndex is reused for the
							// runs before any font lookup by tag.
							if (fontTag == null || fontTag.length() == 0) {
								cs = libSet.cellAt(styleIndex);
							}
							if (cs == null) {
								cs = getStyle(fontTag);
							}
						}
						textStyles.addElement(toCharAttributes(cs, styleContext));
					}
				}
			} else {
				String tagName = article.getName();
				if (tagName == null || article.getNodeType() != 1) {
					continue;
				}
				int _policy = tagName.length();
				if (_policy == 1 && "A".equals(tagName)) {
					Element link = (Element) article;
					FileLink fileLink = createHyperlink(0, this.cellSheet, link.attributeValue("href"),
							link.attributeValue("title"), null);
					if (fileLink != null) {
						extendedAttrsIndex = this.cellSheet.usedLength(30);

						this.cellSheet.setValue(30, extendedAttrsIndex, fileLink);
						// A hyperlink gives the cell its own extended-attribute index and a cloned
						// format, so that the link does not alter a format other cells share.
						styleIndex = cloneCellFormat(styleIndex);
					}
					if (article.getNodeType() != 1) {
						continue;
					}
					List ac = link.content();
					if (ac == null) {
						continue;
					}
					int ac_size = ac.size();
					for (int i = 0; i < ac_size; i++) {
						Node art = (Node) ac.get(i);
						String tagName0 = art.getName();
						if (art.getNodeType() == 3) {

							textParts.addElement(art.getText());
							if (cs == null) {
								cs = getStyle(fontTag);
							}
							textStyles.addElement(toCharAttributes(cs, styleContext));
						}
						if (tagName0 == null) {
							continue;
						}
						int policy = tagName0.length();
						// Only four-letter names reach this branch; the text-node test inside it
						// repeats one made above for the same node.
						if (policy == 4) {
							if (art.getNodeType() == 3) {
								textParts.addElement(art.getText());
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								textStyles.addElement(toCharAttributes(cs, styleContext));
							} else if ("SPAN".equals(tagName0)) {
								List contents = ((Element) art).content();
								if (contents.size() > 0) {
									if (cs == null) {
										cs = getStyle(fontTag);
									}
									appendNodes(contents, cs);
								} else {
									textParts.addElement(art.getText());
									textStyles.addElement(toCharAttributes(cs, styleContext));
								}
							} else if ("FONT".equals(tagName0)) {
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								parseCell((Element) art, cs);
							} else if ("RUBY".equals(tagName0)) {
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								parseRichText((Element) art, cs);
							}
						}
						// Shape tags nested inside a link are read as images at the current row
						// and column, like shapes at the top level.
						if (ShapeReader.isShapeTag(tagName0, true)) {
							this.hasImage = true;
							context3.reset(basePath, styleSheet, context, -1); // choice: the sheet's ShapeReader (created and given the sheet in the per-sheet setup); the twin at the v:shape root makes the same reset(basePath, styleSheet, context, -1), setPosition, parseShape(.., 1, false) calls on context3
							context3.setSiblings(content);
							context3.setPosition(imageRow, colCount);
							if (art.getNodeType() == 1) {
								Element child = (Element) art;
								context3.parseShape(child, 1, false); // choice: parseShape is the name five first-commit callers give this reader's (element, kind, false) call
								imageChildren = child.content();
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								appendNodes(imageChildren, cs);
							}
							shapeSeen = true;
						}
					}
				} else if (_policy == 1 && "S".equals(tagName)) {
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					runningStyleIndex = parseCell((Element) article, cs);
					// -2 from the attribute parser means no new style was produced, so the
					// incoming styleIndex stays in force.
					if (runningStyleIndex == -2)
						runningStyleIndex = styleIndex;
				} else if (_policy == 1 && "B".equals(tagName)) {
					List boldChildren = ((Element) article).content();
					// Bold with several children is applied to the shared style, so later runs in
					// this cell also become bold.
					if (boldChildren.size() > 1) {
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						cs.setBold(true);
						cs.isBold = true;
						appendNodes(boldChildren, cs);
					} else {
						String bt = article.getText();
						if (normalCellData instanceof String) {
							normalCellData = normalCellData.toString() + bt;
						} else {
							normalCellData = bt;
						}
						textParts.addElement(bt);
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						// A single bold text is styled through a clone, and restoreCell then
						// produces the style that later runs use.
						TextStyle cloned = saveCell(cs);
						cloned.setBold(true);
						cloned.isBold = true;
						textStyles.addElement(toCharAttributes(cloned, styleContext));
						cs = restoreCell(cloned);
					}
				} else if (_policy == 4 && "RUBY".equals(tagName)) {
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					parseRichText((Element) article, cs);
				} else if (_policy == 4 && "FONT".equals(tagName)) {
					if (cs == null) {
						if (fontTag == null || fontTag.length() == 0) {
							cs = libSet.cellAt(runningStyleIndex);
						} else {
							cs = getStyle(fontTag);
						}
					}
					runningStyleIndex = parseCell((Element) article, cs);
					if (runningStyleIndex == -2)
						runningStyleIndex = styleIndex;
				} else if (_policy == 4 && "SPAN".equals(tagName)) {
					if (cs == null)
						cs = getStyle(fontTag);
					appendNodes(((Element) article).content(), cs);

				} else if (_policy == 3 && "SUP".equals(tagName)) { // 上标
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					String spText = article.getText();
					// Decoration 1 marks superscript and 2 marks subscript; it is set on the
					// shared style, so it carries over to later runs.
					cs.hasDecoration = true;
					cs.decoration = 1;
					textParts.addElement(spText);
					textStyles.addElement(toCharAttributes(cs, styleContext));
					runningStyleIndex = getStyleIndex(cs);
				} else if (_policy == 3 && "SUB".equals(tagName)) { // 下标
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					String spText = article.getText();
					cs.hasDecoration = true;
					cs.decoration = 2;
					textParts.addElement(spText);
					textStyles.addElement(toCharAttributes(cs, styleContext));
					runningStyleIndex = getStyleIndex(cs);
				} else {
					// A BR that is the last node adds no line break, so cell text gets no trailing
					// newline.
					if (_policy == 2 && "BR".equals(tagName)) {// <BR>
						// 末尾的<BR>不追加换行
						if (j >= contentSize - 1)
							continue;
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						textParts.addElement(String.valueOf('\n'));
					} else if (_policy == 10 && "![IF !VML]".equalsIgnoreCase(tagName)) {
						// The non-VML fallback is read only after a shape was seen in this cell;
						// otherwise it is skipped.
						if (shapeSeen)
							context3.readFallback((Element) article);
						continue;
					} else if (ShapeReader.isShapeTag(tagName, true)) {
						this.hasImage = true;
						context3.reset(basePath, styleSheet, context, -1);
						context3.setSiblings(content);
						context3.setPosition(imageRow, colCount);
						if (article.getNodeType() == 1) {
							Element child = (Element) article;
							context3.parseShape(child, 1, false); // choice: parseShape is the name five first-commit callers give this reader's (element, kind, false) call
							imageChildren = child.content();
							if (cs == null) {
								cs = getStyle(fontTag);
							}
							appendNodes(imageChildren, cs);
						}
						shapeSeen = true;
						continue;
					} else if ("TABLE".equals(tagName)) {
						// A nested table is imported on its own, and colCount is reset to 0
						// afterwards.
						importTable((Element) article);
						colCount = 0;
						continue;
					} else if ("P".equals(tagName)) {
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						readRichText((Element) article, cs);
						// A P that is the last node gets no trailing line break, like BR.
						if (j == contentSize - 1) {
							continue;
						}
						textParts.addElement(replaceNbsp("\n"));
					} else {
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						parseChildren((Element) article, cs);
						continue;
					}
					textStyles.addElement(toCharAttributes(cs, styleContext));
				}
			}
		}
		// 为true时以富文本的纯文本作为单元格的值
		boolean s_fag = false;
		// Several runs form a ComposeElement. If its trimmed text parses as a number with no
		// leading zero and preferNumber is set, the number replaces the rich text. Example: "12"
		// with "3" gives 123, but "0" with "7" stays text.
		if (textParts.size() > 1) {
			normalCellData = createComposeElement();
			s_fag = true;
			try {
				ComposeElement dElement = (ComposeElement) normalCellData;
				String sdata = dElement.getText().trim();
				Object ovalue = sheet.lookupObject(sdata, 0, 0);

				if (!isZeroLeadingNumber(sdata) && preferNumber && (ovalue instanceof Number)) {
					normalCellData = ovalue;
					s_fag = false;
				}
			} catch (Exception e) {
			} finally {
				textParts.clear();
				textStyles.clear();
			}
		} else if (textParts.size() == 1 && (textStyles.size() == 1 || textStyles.size() == 0)) {
			normalCellData = textParts.elementAt(0);
			try {
				String stext = normalCellData.toString();
				Object ovalue = sheet.lookupObject(stext, 0, 0);
				if (!isZeroLeadingNumber(stext) && ovalue instanceof Number) {
					normalCellData = ovalue;
				}
			} catch (Exception e) {
			} finally {
				textParts.clear();
				textStyles.clear();
			}
			styleIndex = runningStyleIndex;
		}
		CellAttribute newCell;
		if (valueWrapper == null) {
			// No cell is created when there is neither a value nor a style.
			if (normalCellData != null || styleIndex >= 0) {
				if (extendedAttrsIndex < 0)
					newCell = CellCache.getCellWithAttr(normalCellData, styleIndex);
				else {
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell",
							new Object[] { normalCellData, Integer.valueOf(styleIndex) });
					// 32715 is the extended-attribute key that links the cell to the hyperlink
					// entry stored under type 30.
					newCell.setExtAttrValue(32715, extendedAttrsIndex);
				}
			} else {
				newCell = null;
			}
		} else {
			// When the value is rich text, the wrapper holds only its plain text.
			valueWrapper.setValue(s_fag ? ((ComposeElement) normalCellData).getText() : normalCellData);
			if (styleIndex >= 0) {
				if (extendedAttrsIndex >= 0) {
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell",
							new Object[] { valueWrapper, Integer.valueOf(styleIndex) });
					newCell.setExtAttrValue(32715, extendedAttrsIndex);
				} else
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.MergeMarker",
							new Object[] { valueWrapper, Integer.valueOf(styleIndex) });
			} else {
				if (extendedAttrsIndex >= 0) {
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell",
							new Object[] { valueWrapper, Integer.valueOf(-1) });
					newCell.setExtAttrValue(32715, extendedAttrsIndex);
				} else
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.Cell",
							new Object[] { valueWrapper });
			}
		}
		// A cancelled import stops before any cell, span or merge data is written.
		if (this.cancelled)
			return false;
		if (newCell != null)
			this.sheet.setCell(imageRow, colCount, newCell);

		// do for master cell
		if (colSpan > 1) {
			CellAttribute formattedCell = getFormattedCell(styleIndex);
			// Cells to the right of the master are filled from right to left, so firstRightLeft
			// goes to the right-most cell only, once. secondRightLeft is then used for every
			// remaining cell.
			for (int i = colCount + colSpan - 1; i > colCount; i--) {
				if (firstRightLeft >= 0) {
					this.sheet.setCell(imageRow, i, getFormattedCell(firstRightLeft));
					firstRightLeft = -1;
				} else if (secondRightLeft >= 0) {
					this.sheet.setCell(imageRow, i, getFormattedCell(secondRightLeft));
				} else {
					try {
						// 合并单元格内不带左右边框
						TextStyle cloned = (TextStyle) libSet.cellAt(styleIndex).clone();
						cloned.hasFlagThree = cloned.hasFlagTwo = false;
						cloned.flagThreeIndex = cloned.flagTwoIndex = -1;
						this.sheet.setCell(imageRow, i, getFormattedCell(getStyleIndex(cloned)));
					} catch (Exception e) {
						this.sheet.setCell(imageRow, i, formattedCell);

					}

				}
			}
		}

		// do for slave cell
		boolean isContainsNestedTables = false;
		if (rowSpan > 1) {
			CellAttribute formattedCell0 = getFormattedCell(styleIndex);
			// The cells below the master in the same column get the master's format.
			for (int j = imageRow + rowSpan - 1; j > imageRow; j--)
				this.sheet.setCell(j, colCount, formattedCell0);
		}

		// do for <TABLE>
		isContainsNestedTables = !parseTableList(imageChildren);
		// Borders around the merged area are applied only for a real span with no nested table and
		// when reverseSpan is false.
		if (!isContainsNestedTables && (colSpan > 1 || rowSpan > 1) && !reverseSpan) {
			applyCellBorders(rowSpan, colSpan, cell, libSet.cellAt(styleIndex));
		}
		if (colSpan > 1 || rowSpan > 1) {
			for (int i = imageRow, iend = rowSpan + i; i < iend; i++) {
				// Keys are row * 100000 + column, which stays unique only while the column is
				// below 100000. Example: row 2, column 3 gives key 200003.
				int im = 100000 * i;
				for (int j = colCount, jend = j + colSpan; j < jend; j++) {
					this.idMap.put(im + j, 1); // other cell in none top-left corner of merged cells.
				}
			}
		}
		return isContainsNestedTables;
	}

	private boolean containsString(String[] strings, String key) {
		if (strings == null || strings.length == 0)
			return false;
		// Elements are compared with equals, so a null entry in the array throws.
		for (int i = strings.length; --i >= 0;) {
			if (strings[i].equals(key))
				return true;
		}
		return false;
	}

	// 写入默认的工作表保护选项
	private int[] defineProtection(DoorsRecord shape) {
		Integer flag = ConstantPool.integerZero; // choice: the window record's zero slots, as BiffWorkbookReader fills the same 210 window and pane records with integerZero
		// Writes default protection records: one sub-record is added, its id goes into slot 13 of
		// a 17-slot property array, and the id of that array is stored under 210.
		shape.setValue(201, 3, Byte.valueOf((byte) 0));
		Object[] _props = new Object[17];
		_props[3] = Boolean.FALSE;
		_props[5] = Boolean.TRUE;
		_props[6] = Boolean.FALSE;
		_props[7] = flag;
		_props[8] = Boolean.FALSE;
		_props[9] = Boolean.TRUE;
		_props[12] = flag;
		_props[13] = shape.addObjects(new Object[] { flag, flag, flag, flag, new CellRange(1, 1, 1, 1), flag });

		int cid = shape.addObjects(_props);

		int[] _ids = new int[] { cid };
		shape.setValue(210, 1, _ids);
		return _ids;
	}

	/**
	 * Slots 0 and 1 are never set here; an option name that is not listed leaves the array
	 * unchanged. The array is changed in place and returned.
	 */
	private boolean[] setProtectionFlag(String option, boolean[] optionFlag) {
		if ("AllowFormatCells".equalsIgnoreCase(option)) {
			optionFlag[2] = true;
		} else if ("AllowSizeCols".equalsIgnoreCase(option)) {
			optionFlag[3] = true;
		} else if ("AllowSizeRows".equalsIgnoreCase(option)) {
			optionFlag[4] = true;
		} else if ("AllowInsertCols".equalsIgnoreCase(option)) {
			optionFlag[5] = true;
		} else if ("AllowInsertRows".equalsIgnoreCase(option)) {
			optionFlag[6] = true;
		} else if ("AllowInsertHyperlinks".equalsIgnoreCase(option)) {
			optionFlag[7] = true;
		} else if ("AllowDeleteCols".equalsIgnoreCase(option)) {
			optionFlag[8] = true;
		} else if ("AllowDeleteRows".equalsIgnoreCase(option)) {
			optionFlag[9] = true;
		} else if ("AllowSort".equalsIgnoreCase(option)) {
			optionFlag[10] = true;
		} else if ("AllowFilter".equalsIgnoreCase(option)) {
			optionFlag[11] = true;
		} else if ("AllowUsePivotTables".equalsIgnoreCase(option)) {
			optionFlag[12] = true;
		}
		return optionFlag;
	}

	/**
	 * Names are matched ignoring case; any unknown or null mode gives 0.
	 */
	private int parseCalcMode(String mode) {
		if ("ManualCalculation".equalsIgnoreCase(mode)) {
			return 1;
		} else if ("SemiAutomaticCalculation".equalsIgnoreCase(mode)) {
			return 2;
		}
		return 0;
	}

	private TextStyle styleElement(Element td, TextStyle cs) {

		cs = parseCellAttributes(td, cs, true);

		return cs;
	}

	private void skipIndex(int index) {
	}

	private void setBold(TextStyle cs) {
		cs.setBold(true);
		cs.isBold = true;
		cs.hasType = true;
		cs.type = 2;
	}

	private void applyBorderLeft(TextStyle textstyle, AttributeSet attributeset) {
		Object obj = null;
		obj = attributeset.getAttribute("border-left-width");
		Object obj1 = attributeset.getAttribute("border-left-style");
		Object obj2 = attributeset.getAttribute("border-left-color");
		if (obj != null || obj1 != null || obj2 != null) {
			// If any left-border attribute is present, the side is set. Defaults are width 0.5,
			// style 0 and no color.
			float f = obj != null ? parseBorderWidth(obj.toString()) : 0.5F;
			int i = obj1 != null ? parseBorderStyle(obj1.toString()) : 0;
			com.android.a.a.g color = obj2 != null ? StyleParser.parseColor(obj2.toString()) : null;
			setBorderSide(1, textstyle, i, f, color);
		}
	}

	private void setRotation(TextStyle textstyle, Object obj) {
		int i;
		if (obj == null) {
			return;
		}
		// Non-numeric text throws NumberFormatException. 0 and values outside -90..90 leave the
		// style unchanged.
		i = Integer.parseInt(obj.toString());
		if (i == 0 || i < -90 || i > 90) {
			return;
		}
		textstyle.hasLeading = true; // mso-rotate is the text angle: HtmlExporter4 writes it from leading, as XLSXToSS/WorkbookXmlLoader store the angle (rotation holds the indent)
		textstyle.leading = i;
	}

	private void applyCssDeclaration(String line, TextStyle cs) { // 设置样式表属性
		int valueStart = -1;
		int valueEnd = -1;
		// Property names are matched with indexOf anywhere in the whole line, so the order of the
		// checks matters. "color" is tested first and catches "border-left-color" and
		// "background-color" too. The specific border sides come before plain "border".
		valueStart = line.indexOf(':');
		valueEnd = line.length();
		if (valueStart == -1 || valueStart >= valueEnd) {
			return;
		}
		String value = line.substring(valueStart + 1, valueEnd).trim();
		int index = line.indexOf("color");
		if (index != -1) { // 设置字的颜色
			applyFontColor(cs, (Object) value);
			return;
		}
		index = line.indexOf("font-style");
		if (index != -1) { // 设置字的斜体
			applyItalic(cs, value);
			return;
		}
		index = line.indexOf("font-weight");
		if (index != -1) { // 设置字的粗体
			applyBoldWeight(cs, value);
			return;
		}
		index = line.indexOf("text-underline-style");
		if (index != -1) { // 设置字的下划线
			applyUnderline(cs, "underline", value);
			return;
		}
		index = line.indexOf("text-line-through"); // 设置字的删除线
		if (index != -1) {
			applyLineThrough(cs, value);
			return;
		}
		index = line.indexOf("border-left"); // 左边界线
		if (index != -1) {
			// "none" marks the side as explicitly set with border -1, so it can override an
			// inherited border.
			if ("none".equals(value)) {
				cs.hasFlagTwo = true;
				cs.flagTwoIndex = -1;
				return;
			}

			applyBorderSide(1, cs, value);
			return;
		}
		index = line.indexOf("border-right"); // 右边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasFlagThree = true;
				cs.flagThreeIndex = -1;
				return;
			}

			applyBorderSide(2, cs, value);
			return;
		}
		index = line.indexOf("border-top"); // 上边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasFlagOne = true;
				cs.flagOneIndex = -1;
				return;
			}

			applyBorderSide(3, cs, value);
			return;
		}
		index = line.indexOf("border-bottom"); // 下边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasFlagFour = true;
				cs.flagFourIndex = -1;
				return;
			}

			applyBorderSide(4, cs, value);
			return;
		}
		index = line.indexOf("border"); // 四个边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasFlagTwo = true;
				cs.flagTwoIndex = -1;
				cs.hasFlagThree = true;
				cs.flagThreeIndex = -1;
				cs.hasFlagOne = true;
				cs.flagOneIndex = -1;
				cs.hasFlagFour = true;
				cs.flagFourIndex = -1;
				return;
			}
			applyBorderSide(0, cs, value);
			return;
		}
		index = line.indexOf("background");
		// "auto" clears the fill color; any other value is parsed as a color.
		if (index != -1 || (index = line.indexOf("mso-background-source")) != -1) { // 背景颜色
			com.android.a.a.g bkColor = "auto".equals(value) ? null : StyleParser.parseColor(value);
			cs.hasTabs = true;
			cs.tabs = FillAttrKit.buildFillWithMode(this.cellSheet.getOwner().getRecordCache(), 268435479, 0, false, -1,
					bkColor, 0); // choice: the fill is built in the book's shared attribute table
		}
	}

	private void readWorksheetSources(List list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Node node = (Node) list.get(i);
			if ("ExcelWorksheets".equalsIgnoreCase(node.getName()) && node.getNodeType() == 1) {
				List children = ((Element) node).content();
				if (children == null) {
					continue;
				}
				int iend = children.size();
				for (int j = 0; j < iend; j++) {
					Node node1 = (Node) children.get(j);
					if ("ExcelWorksheet".equalsIgnoreCase(node1.getName())) {
						if (node1.getNodeType() != 1) {
							continue;
						}
						columnCount++; // piece 6's worksheetCount: the sheet count piece 9 reads as columnCount after this call
						List children2 = ((Element) node1).content();
						if (children2 == null) {
							continue;
						}
						String s = null;
						String s1 = null;
						// Children are scanned from last to first, so when WorksheetSource
						// repeats, the first one in document order wins.
						for (int k = children2.size() - 1; k >= 0; k--) {
							Node node2 = (Node) children2.get(k);
							if ("WorksheetSource".equalsIgnoreCase(node2.getName()))
								s = ((Element) node2).attributeValue("href");
							else if ("WorksheetType".equalsIgnoreCase(node2.getName()))
								s1 = node1.getText();
						}
						// The source is added even when null if only the type was found, which
						// keeps this list in step with columnCount.
						if (s != null || s1 != null)
							classNames.addElement(s); // piece 6's worksheetSources: the list getClassNames hands DocumentLoader (sheet files) and createHyperlink matches
					}
				}
				// Only the first ExcelWorksheets element is read.
				return;
			}
		}
	}

	private void appendNodes(List list, TextStyle cs) {
		if (list == null)
			return;
		int size = list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Node node = (Node) list.get(i);
				String tagName = node.getName();
				String text = null;
				if (node.getNodeType() == 3) {
					text = node.getStringValue();
					// Text nodes made only of non-breaking spaces or whitespace are skipped.
					if (text != null && text.replaceAll("\\u00A0", "").trim().length() > 0) {
						textParts.addElement(replaceNbsp(text));
					} else {
						continue;
					}
				} else if ("FONT".equals(tagName)) {
					parseCell(((Element) node), cs);
					continue;
				} else if ("TABLE".equals(tagName)) {
					importRows(node);
					continue;
				} else if ("SPAN".equals(tagName)) {
					text = node.getText();
					if (text != null && text.length() > 0) {
						textParts.addElement(replaceNbsp(text));
					} else {
						continue;
					}
				} else if ("B".equals(tagName)) { // <B>标签单独处理
					text = node.getText();
					if (text != null && text.length() > 0) {
						textParts.addElement(replaceNbsp(text));
						// B sets bold on the shared style, so all later runs in this call stay
						// bold.
						cs.setBold(true);
						cs.isBold = true;
					} else {
						continue;
					}
				} else {
					continue;
				}
				textStyles.addElement(toCharAttributes(cs, styleContext));
			}
		}
	}

    private DoorsRecord docView;

    private EditableObject[][] fieldEnds;

    /**
     * Loads only the last WebChart child found, since the scan runs backwards and breaks after the
     * first hit. The sheet is marked modified before the chart record is added.
     */
    private void importWebChart(Node webChartNode) {
        if (webChartNode != null) {
            if (webChartNode.getNodeType() != 1)
                return;
            List<Node> nodeList = ((Element) webChartNode).content();
            if (nodeList == null)
                return;
            int size = nodeList.size();
            while (--size >= 0) {
                Node chartNode = nodeList.get(size);
                if (!"WebChart".equalsIgnoreCase(chartNode.getName()))
                    continue;
                ((SheetView) this.cellSheet.getView()).setModified(true);
                int index = this.cellSheet.addRecord(new ShapeStyleAttr[]{new ShapeStyleAttr()});
                ChartObject chartObj = new ChartObject(this.cellSheet, index);
                this.sheet.setChart(true); // as BiffWorkbookReader's chart sheet: setSheetType wrote 201/3 only into the record, and setIApplicationChart keeps the chart only on a type 1 sheet
                this.workBook.setIApplicationChart(this.sheet.getSheetIndex(), chartObj); // choice: the chart sheet's index, as every other setIApplicationChart caller passes it (BiffWorkbookReader:1652, ChartXmlReader:309)
                ChartXmlLoader chartLoader = new ChartXmlLoader(this.cellSheet, 1, index, this.context);
                chartLoader.setPalette(this.colorPalette);
                chartLoader.setStyleResolver(this.context3);
                chartLoader.load(chartNode);
                break;
            }
            return;
        }
    }

    /**
     * Fills a fourteen-slot validation record from the children of validationNode and adds one
     * record per target range. For each range it also adds a second record that points back to the
     * first, and appends that second record's handle to validationIds. Without a Range child
     * nothing is added at all.
     */
    private void parseDataValidation(Node validationNode, IntArrayList validationIds) {
        if (validationNode.getNodeType() != 1)
            return;
        List<Node> childNodes = ((Element) validationNode).content();
        if (childNodes == null)
            return;
        int childCount = childNodes.size();
        // The Boolean slots default to true, and the matching "Hide" or "UseBlank" tags switch
        // them to false by their mere presence, whatever text they carry. The string slots default
        // to empty.
        Object[] cellValue = new Object[]{ConstantPool.integerZero, ConstantPool.integerZero,
                ConstantPool.integerZero, null, null, Boolean.valueOf(true),
                Boolean.valueOf(true), Boolean.valueOf(true), "", "",
                Boolean.valueOf(true), ConstantPool.integerZero, "", ""};
        Object[] ranges = null;
        CellRange[] cellRanges = null;
        while (--childCount >= 0) {
            Node childNode = childNodes.get(childCount);
            String nodeName = childNode.getName();
            if ("Range".equalsIgnoreCase(nodeName)) {
                cellRanges = parseCellRanges(childNode.getText());
                continue;
            }
            if ("Type".equalsIgnoreCase(nodeName)) {
                cellValue[1] = Integer.valueOf(validationType(childNode));
                continue;
            }
            if ("Qualifier".equalsIgnoreCase(nodeName)) {
                cellValue[2] = Integer.valueOf(conditionOperator(childNode.getText()));
                continue;
            }
            if ("UseBlank".equalsIgnoreCase(nodeName)) {
                cellValue[5] = Boolean.valueOf(false);
                continue;
            }
            if ("CellRangeList".equalsIgnoreCase(nodeName))
                continue;
            if ("ComboHide".equalsIgnoreCase(nodeName)) {
                cellValue[6] = Boolean.valueOf(false);
                continue;
            }
            if ("Value".equalsIgnoreCase(nodeName)) {
                String valueStr = childNode.getText();
                Object value;
                if (valueStr.startsWith("\"") || valueStr.endsWith("\"")) {
                    String s2 = valueStr.substring(1, valueStr.length() - 1);
                    value = this.sheet.evaluateCellValue(s2, 0, 0);
                } else {
                    value = this.sheet.evaluateCellValue(valueStr, 0, 0);
                    // Text that evaluates to a plain string is evaluated again as a formula by
                    // adding a leading "=".
                    if (value instanceof String)
                        value = this.sheet.evaluateCellValue("=".concat(valueStr), 0, 0);
                }
                cellValue[3] = value;
                continue;
            }
            if ("Min".equalsIgnoreCase(nodeName)) {
                String s = childNode.getText();
                Object value = this.sheet.evaluateCellValue(s, 0, 0);
                if (value instanceof String)
                    value = this.sheet.evaluateCellValue("=".concat(s), 0, 0);
                // Min and Value both write slot 3, so whichever is processed last keeps its
                // result.
                cellValue[3] = value;
                continue;
            }
            if ("Max".equalsIgnoreCase(nodeName)) {
                String s = childNode.getText();
                Object value = this.sheet.evaluateCellValue(s, 0, 0);
                if (value instanceof String)
                    value = this.sheet.evaluateCellValue("=".concat(s), 0, 0);
                cellValue[4] = value;
                continue;
            }
            if ("InputHide".equalsIgnoreCase(nodeName)) {
                cellValue[7] = Boolean.valueOf(false);
                continue;
            }
            if ("InputTitle".equalsIgnoreCase(nodeName)) {
                String title = childNode.getText();
                if (title != null)
                    cellValue[8] = title;
                continue;
            }
            if ("InputMessage".equalsIgnoreCase(nodeName)) {
                String message = childNode.getText();
                if (message != null)
                    cellValue[9] = message;
                continue;
            }
            if ("ErrorHide".equalsIgnoreCase(nodeName)) {
                cellValue[10] = Boolean.valueOf(false);
                continue;
            }
            if ("ErrorStyle".equalsIgnoreCase(nodeName)) {
                String style = childNode.getText();
                // Slot 11 stays 0 unless the style reads Warn (1) or Info (2).
                if ("Warn".equalsIgnoreCase(style)) {
                    cellValue[11] = Integer.valueOf(1);
                    continue;
                }
                if ("Info".equalsIgnoreCase(style))
                    cellValue[11] = Integer.valueOf(2);
                continue;
            }
            if ("ErrorMessage".equalsIgnoreCase(nodeName)) {
                String errMsg = childNode.getText();
                if (errMsg != null)
                    cellValue[13] = errMsg;
                continue;
            }
            if ("ErrorTitle".equalsIgnoreCase(nodeName)) {
                String errTitle = childNode.getText();
                if (errTitle != null)
                    cellValue[12] = errTitle;
            }
        }
        if (cellRanges == null)
            return;
        ranges = new Object[]{ConstantPool.integerZero, null, null, null, null, null};
        int totalRanges = cellRanges.length;
        // Every range gets its own copy of the validation record. When there are several ranges,
        // the range record is cloned from a template each time so that no two handles share one
        // array.
        for (int i = 0; i < totalRanges; i++) {
            if (totalRanges == 1) {
                // Field 0 of each new record is set to that record's own handle.
                int value = this.cellSheet.addRecord(cellValue);
                this.cellSheet.setValue(value, 0, Integer.valueOf(value));
                ranges[1] = Integer.valueOf(cellRanges[i].getStartRow());
                ranges[2] = Integer.valueOf(cellRanges[i].getStartColumn());
                ranges[3] = Integer.valueOf(cellRanges[i].getEndRow());
                ranges[4] = Integer.valueOf(cellRanges[i].getEndColumn());
                ranges[5] = Integer.valueOf(value);
                value = this.cellSheet.addRecord(ranges);
                this.cellSheet.setValue(value, 0, Integer.valueOf(value));
                validationIds.append(value);
                continue;
            }
            Object[] dvRanges = (Object[]) ranges.clone();
            dvRanges[1] = Integer.valueOf(cellRanges[i].getStartRow());
            dvRanges[2] = Integer.valueOf(cellRanges[i].getStartColumn());
            dvRanges[3] = Integer.valueOf(cellRanges[i].getEndRow());
            dvRanges[4] = Integer.valueOf(cellRanges[i].getEndColumn());
            int value = this.cellSheet.addRecord(cellValue);
            this.cellSheet.setValue(value, 0, Integer.valueOf(value));
            dvRanges[5] = Integer.valueOf(value);
            value = this.cellSheet.addRecord(dvRanges);
            this.cellSheet.setValue(value, 0, Integer.valueOf(value));
            validationIds.append(value);
        }
    }

    private void parseWorksheets(Node sheetsNode, SheetView view) {
        if (sheetsNode.getNodeType() != 1)
            return;
        List<Node> nodeList = ((Element) sheetsNode).content();
        if (nodeList == null)
            return;
        int size = nodeList.size();
        while (--size >= 0) {
            Node currentRoot = nodeList.get(size);
            if ("ExcelWorksheets".equalsIgnoreCase(currentRoot.getName())) {
                applyConditionalFormats(currentRoot, view);
                break;
            }
        }
    }

    /**
     * Builds one picture shape from the child elements of imageNode and stores it in the per-sheet
     * slot array. An element with no children, or a non-element node, leaves everything untouched.
     * Children are read from last to first, so if a tag repeats, the earliest occurrence is
     * applied last and wins.
     */
    private void parseImage(Node imageNode, boolean isImg) {
        if (imageNode.getNodeType() != 1)
            return;
        List<Node> nodeList = ((Element) imageNode).content();
        if (nodeList == null)
            return;
        int size = nodeList.size();
        if (size == 0)
            return;
        // The drawing record is fetched once and cached for every later image.
        if (this.docView == null)
            this.docView = this.workBook.getParent().createSheet(22); // choice: record 22 is the header/footer record (HeaderPicture/FooterPicture), as HeaderFooterComposer reads host.getParent().createSheet(22)
        // Each sheet gets six slots, indexed 0 to 5 by position, and the array is created lazily
        // on first use.
        if (this.cellFormats[this.activeSheetIndex] == null) // choice: the per-sheet header/footer pictures: cellFormats is made one row per sheet beside cellTexts and handed to HeaderFooterComposer.compose(cellTexts, cellFormats, null), which reads boxes[sheet] slots 0-2 header and 3-5 footer, the six slots filled here
            this.cellFormats[this.activeSheetIndex] = new EditableObject[6];
        PictureObject imageObj = new PictureObject();
        EditableObject shape = new ShapeObject(this.docView, imageObj, 75, null, null);
        shape.setFilled(true);
        imageObj.setDoorsRecord(this.docView);
        // Width and height default to 1 when the tag is absent; a text that fails to parse also
        // falls back to 1.
        float width = 1.0F;
        float height = 1.0F;
        int position = 0;
        while (--size >= 0) {
            Node currentRoot = nodeList.get(size);
            String nodeName = currentRoot.getName();
            if ("Source".equalsIgnoreCase(nodeName)) {
                String s = this.basePath;
                // The image path is resolved against the directory part of basePath, keeping
                // everything up to and including the last separator. For "/d/book.htm" and "x.png"
                // the source becomes "/d/x.png".
                s = s.substring(0, s.lastIndexOf(File.separator) + 1);
                String source = s + currentRoot.getText();
                // The source is set only when it stays inside that directory; otherwise the
                // picture keeps no source.
                if (isInsideFolder(s, source))
                    imageObj.setPath(source);
                continue;
            }
            if ("Height".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                height = (float) UnitConverter.toLower(value);
                continue;
            }
            if ("Width".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                width = (float) UnitConverter.toLower(value);
                continue;
            }
            if ("brightness".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                imageObj.setBrightness((float) UnitConverter.toLower(value));
                continue;
            }
            if ("Contrast".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                imageObj.setContrast((float) UnitConverter.toLower(value));
                continue;
            }
            if ("ColorType".equalsIgnoreCase(nodeName)) {
                String s = currentRoot.getText();
                if ("grayscale".equalsIgnoreCase(s)) {
                    imageObj.setColorMode(1);
                    continue;
                }
                if ("BlackAndWhite".equalsIgnoreCase(s))
                    imageObj.setColorMode(2);
                continue;
            }
            if ("cropbottom".equalsIgnoreCase(nodeName)) {
                // Crop values fall back to 0 on unparsable text, while size, brightness and
                // contrast fall back to 1.
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropBottom((float) UnitConverter.toLower(value));
                continue;
            }
            if ("cropleft".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropLeft((float) UnitConverter.toLower(value));
                continue;
            }
            if ("cropright".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropRight((float) UnitConverter.toLower(value));
                continue;
            }
            if ("croptop".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropTop((float) UnitConverter.toLower(value));
                continue;
            }
            if ("LockAspectRatio".equalsIgnoreCase(nodeName)) {
                shape.setLockAspectRatio(1);
                continue;
            }
            if ("Location".equalsIgnoreCase(nodeName)) {
                String s = currentRoot.getText();
                // The two families of positions stay apart: 0 to 2 when isImg is set and 3 to 5
                // otherwise. Without a Location tag the position stays 0 in both cases.
                if (isImg) {
                    if ("center".equalsIgnoreCase(s)) {
                        position = 1;
                        continue;
                    }
                    if ("right".equalsIgnoreCase(s))
                        position = 2;
                    continue;
                }
                if ("center".equalsIgnoreCase(s)) {
                    position = 4;
                    continue;
                }
                if ("right".equalsIgnoreCase(s)) {
                    position = 5;
                    continue;
                }
                // Any Location value other than center or right selects slot 3 when isImg is
                // false.
                position = 3;
            }
        }
        shape.resize(width, height);
        // A later image with the same sheet and position replaces the earlier shape in that slot.
        this.cellFormats[this.activeSheetIndex][position] = shape;
    }

    /**
     * Reports whether path resolves to folder itself or to something beneath it, after both are
     * made canonical so that ".." segments and symbolic links cannot carry the path outside. An
     * empty folder is treated as the current directory, and any IOException during resolution
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder.length() == 0 ? "." : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended before the prefix test so a sibling such as "/a/bc" is not
            // accepted as lying inside "/a/b".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * In export mode the second stylesheet is copied instead of the argument. Names that are
     * already present are overwritten.
     */
    private void copyStyles(WStyleSheet styleSheet) {
        if (this.exportMode)
            styleSheet = this.styleSheet2;
        Enumeration<?> e = styleSheet.getStyleNames();
        while (e.hasMoreElements()) {
            String s = e.nextElement().toString();
            this.namedStyles.put(s, styleSheet.getStyle(s));
        }
    }

    /**
     * Returns false for a single cell, or as soon as any cell in the rectangle has a style whose
     * indent flag is set. The cells are scanned from the bottom-right corner back to the top-left.
     */
    private boolean isRangeFree(int rowFrom, int colFrom, int rowTo, int colTo) {
        if (rowTo == rowFrom && colTo == colFrom)
            return false;
        for (; rowTo >= rowFrom; rowTo--) {
            for (int col = colTo; col >= colFrom; col--) {
                TextStyle temp = this.sheet.getCellStyle(rowTo, col);
                if (temp != null && temp.indent == true)
                    return false;
            }
        }
        return true;
    }

    /**
     * Maps CSS border widths to internal widths, checking the five-character spellings first.
     * Values not listed here go to the general length parser with a default of 1.
     */
    private float parseBorderWidth(String w) {
        if (w.length() == 5) {
            if ("1.0pt".equalsIgnoreCase(w))
                return 1.5F;
            if ("1.5pt".equalsIgnoreCase(w))
                return 2.25F;
            if ("2.0pt".equalsIgnoreCase(w))
                return 0.5F;
        }
        if (".5pt".equalsIgnoreCase(w) || "0.5pt".equalsIgnoreCase(w))
            return 0.75F;
        if ("1pt".equalsIgnoreCase(w))
            return 1.5F;
        if ("1px".equalsIgnoreCase(w))
            return 1.25F;
        if ("2pt".equalsIgnoreCase(w))
            return 0.5F;
        return StyleParser.parseCssLength(w, 1.0F);
    }

    /**
     * Copies the style at index, forces a fixed colour and alignment 2 onto the copy, and returns
     * the index of the resulting style. The stored style is not changed.
     */
    private int cloneCellFormat(int index) {
        TextStyle style = (TextStyle) this.libSet.cellAt(index).clone();
        style.hasColor = true;
        style.color = com.android.a.a.g.z;
        style.hasAlign = true;
        style.align = 2;
        return getStyleIndex(style);
    }

    /**
     * Pushes the current style and returns a copy for the nested content to change, so the
     * original can be restored later through restoreCell.
     */
    private TextStyle saveCell(TextStyle style) {
        this.cellStack.addElement(style);
        return (TextStyle) style.clone();
    }

    /**
     * Walks the row children in order and returns the last shape parsed from an xml child. A DIV
     * or VML block that follows a shape is applied to that shape as its text frame.
     */
    private EditableObject parseRow(Element rowElement) {
        EditableObject currentShape = null;
        List<Node> nodeList = rowElement.content();
        if (nodeList == null)
            return null;
        int size = nodeList.size();
        for (int i = 0; i < size; i++) {
            Node currentRoot = nodeList.get(i);
            String nodeName = currentRoot.getName();
            if ("a".equalsIgnoreCase(nodeName))
                continue;
            if ("SPAN".equalsIgnoreCase(nodeName)) {
                parseRow((Element) currentRoot);
                continue;
            }
            if ("xml".equalsIgnoreCase(nodeName)) {
                currentShape = parseShape((Element) currentRoot);
                if (currentShape != null) {
                    // Only shapes of content type 10 have their attribute value stored on the
                    // anchor cell.
                    if (currentShape.getContentType() != 10)
                        continue;
                    this.cellFormatter.setCellExtAttr(currentShape.getFirstRow(),
                            currentShape.getFirstColumn(), 32716,
                            currentShape.getAttrValue());
                }
                continue;
            }
            if ("![IF !VML]".equalsIgnoreCase(nodeName) || "DIV".equalsIgnoreCase(nodeName)) {
                if (currentShape == null)
                    continue;
                applyTextFrame((Element) currentRoot, currentShape);
                continue;
            }
            if ("table".equalsIgnoreCase(nodeName)) {
                importTable((Element) currentRoot);
                continue;
            }
        }
        return currentShape;
    }

    private void parseRightBorder(TextStyle cellStyle, AttributeSet attrs) {
        Object width = attrs.getAttribute("border-right-width");
        Object style = attrs.getAttribute("border-right-style");
        Object color = attrs.getAttribute("border-right-color");
        if (width != null || style != null || color != null) {
            // When only style or colour is given, the width defaults to 0.5 and the style to 0.
            float w = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            int type = style != null ? parseBorderStyle(style.toString()) : 0;
            com.android.a.a.g colorValue = null;
            if (color != null)
                colorValue = StyleParser.parseColor(color.toString());
            setBorderSide(2, cellStyle, type, w, colorValue);
        }
    }

    private void setVerticalText(TextStyle style, Object direction) {
        if (direction == null)
            return;
        if ("vertical".equalsIgnoreCase(direction.toString()))
            style.setWrap(true);
    }

    private void parseChildren(Element parent, TextStyle parentStyle) {
        List<Node> children = parent.content();
        if (!StyleParser.isNotEmpty(children))
            return;
        int total = children.size();
        int index = 0;
        while (index < total) {
            Node styleRoot = children.get(index);
            readStyledNode(styleRoot, parentStyle);
            ++index;
        }
    }

    /**
     * Dispatches the top-level workbook children, reading them last to first. Rule and validation
     * handles are gathered across all children and then written to the sheet once at the end, so
     * that a single list covers every block.
     */
    private void parseWorkbook(Node workbookNode) {
        if (workbookNode.getNodeType() != 1)
            return;
        List<Node> nodeList = ((Element) workbookNode).content();
        if (nodeList == null)
            return;
        int size = nodeList.size();
        IntArrayList ruleHandles = null;
        IntArrayList validationHandles = null;
        while (--size >= 0) {
            Node currentRoot = nodeList.get(size);
            String rootName = currentRoot.getName();
            if ("ExcelName".equalsIgnoreCase(rootName))
                readDefinedName(currentRoot);
            else if ("WorksheetOptions".equalsIgnoreCase(rootName))
                readWorksheetOptions(currentRoot, this.sheet);
            else if ("PageBreaks".equalsIgnoreCase(rootName))
                loadPageBreaks(currentRoot, this.cellSheet);
            else if ("ConditionalFormatting".equalsIgnoreCase(rootName)) {
                if (ruleHandles == null)
                    ruleHandles = new IntArrayList();
                loadConditionRanges(currentRoot, ruleHandles);
            } else if ("DataValidation".equalsIgnoreCase(rootName)) {
                if (validationHandles == null)
                    validationHandles = new IntArrayList();
                parseDataValidation(currentRoot, validationHandles);
            } else if ("DataTable".equalsIgnoreCase(rootName))
                loadInputCells(currentRoot, this.sheet); // choice: a DataTable root holds the row/column input cells
            else if ("SHAPELAYOUT".equalsIgnoreCase(rootName))
                this.context.getState().parseRules(currentRoot);
            // This test is kept separate from the else-if chain above; since the names differ, no
            // child matches both.
            if ("ExcelWorkbook".equalsIgnoreCase(rootName))
                parseWorksheets(currentRoot, this.sheet);
        }
        // The handle lists are stored only when they are non-empty, and are then cleared so they
        // are not reused.
        if (ruleHandles != null && ruleHandles.size() > 0) {
            this.cellSheet.setValue(210, 7, ruleHandles.toArray());
            ruleHandles.clear();
        }
        if (validationHandles != null && validationHandles.size() > 0) {
            this.cellSheet.setValue(210, 10, validationHandles.toArray());
            validationHandles.clear();
        }
    }

    /**
     * Handles the ConditionalFormatting and DataValidation blocks inside each ExcelWorksheet child
     * and writes the collected handles to the view's record. This is skipped entirely in export
     * mode.
     */
    private void applyConditionalFormats(Node sheetsNode, SheetView view) {
        if (sheetsNode.getNodeType() == 1 && !this.exportMode) {
            List<Node> nodeList = ((Element) sheetsNode).content();
            if (nodeList == null)
                return;
            int size = nodeList.size();
            IntArrayList ruleHandles = null;
            IntArrayList validationHandles = null;
            while (--size >= 0) {
                Node currentRoot = nodeList.get(size);
                if ("ExcelWorksheet".equalsIgnoreCase(currentRoot.getName())) {
                    if (currentRoot.getNodeType() != 1)
                        continue;
                    List<Node> sheetNodes = ((Element) currentRoot).content();
                    // An ExcelWorksheet child with no content stops the whole pass here, before
                    // any handles are stored.
                    if (sheetNodes == null)
                        return;
                    int sheetSize = sheetNodes.size();
                    for (int index = 0; index < sheetSize; index++) {
                        Node entry = sheetNodes.get(index);
                        String nodeName = entry.getName();
                        if ("ConditionalFormatting".equalsIgnoreCase(nodeName)) {
                            if (ruleHandles == null)
                                ruleHandles = new IntArrayList();
                            loadConditionRanges(entry, ruleHandles);
                            continue;
                        }
                        if ("DataValidation".equalsIgnoreCase(nodeName)) {
                            if (validationHandles == null)
                                validationHandles = new IntArrayList();
                            parseDataValidation(entry, validationHandles);
                        }
                    }
                }
            }
            if (ruleHandles != null && ruleHandles.size() > 0) {
                view.getRecord().setValue(210, 7, ruleHandles.toArray());
                ruleHandles.clear();
            }
            if (validationHandles != null && validationHandles.size() > 0) {
                view.getRecord().setValue(210, 10, validationHandles.toArray());
                validationHandles.clear();
            }
        }
    }

    /**
     * Imports every child named exactly "TABLE", comparing case-sensitively. Returns true only if
     * none was found. imageRow and colCount are restored afterwards so that nested tables do not
     * shift the caller's position.
     */
    private boolean parseTableList(List<Node> tableNodes) {
        boolean flag = true;
        if (tableNodes == null)
            return flag;
        int total = tableNodes.size();
        if (total == 0)
            return flag;
        int savedImageRow = this.imageRow;
        int savedColCount = this.colCount;
        for (int i = 0; i < total; i++) {
            Node tableRoot = tableNodes.get(i);
            if ("TABLE".equals(tableRoot.getName())) {
                importRows(tableRoot);
                flag = false;
            }
        }
        this.imageRow = savedImageRow;
        this.colCount = savedColCount;
        return flag;
    }

    /**
     * Converts an HTML font size code to a point size. Code 3 and unknown codes give 12.
     */
    private float fontSizeFromCode(int code) {
        float defaultSize = 12.0F;
        switch (code) {
            case 1:
                defaultSize = 7.5F;
                break;
            case 2:
                defaultSize = 10.0F;
                break;
            case 4:
                defaultSize = 13.5F;
                break;
            case 6:
                defaultSize = 24.0F;
                break;
            case 5:
                defaultSize = 18.0F;
                break;
            case 8:
            case 7:
                defaultSize = 36.0F;
                break;
        }
        return defaultSize;
    }

    /**
     * Unknown or missing style names map to 0.
     */
    private int parseBorderStyle(String style) {
        if ("hairline".equalsIgnoreCase(style))
            return 1;
        if ("dotted".equalsIgnoreCase(style))
            return 2;
        if ("dashed".equalsIgnoreCase(style))
            return 3;
        if ("dot-dash".equalsIgnoreCase(style) || "dot-dash-slanted".equalsIgnoreCase(style))
            return 4;
        if ("dot-dot-dash".equalsIgnoreCase(style))
            return 5;
        if ("double".equalsIgnoreCase(style))
            return 6;
        return 0;
    }

    /**
     * Pops the most recently saved style; with an empty stack it returns the given default.
     */
    private TextStyle restoreCell(TextStyle defaultStyle) {
        int size = this.cellStack.size();
        if (size > 0)
            defaultStyle = this.cellStack.remove(size - 1);
        return defaultStyle;
    }

    /**
     * Parses the first shape tag, skipping shape-type definitions, and anchors it one row above
     * imageRow at column 0. Returns null when no shape tag is present.
     */
    private EditableObject parseShape(Element shapeElement) {
        List<Node> shapeNodes = shapeElement.content();
        if (shapeNodes == null)
            return null;
        int size = shapeNodes.size();
        for (int i = 0; i < size; i++) {
            Node shapeRoot = shapeNodes.get(i);
            String shapeName = shapeRoot.getName();
            if (ShapeReader.isShapeTag(shapeName, true)) {
                if ("SHAPETYPE".equalsIgnoreCase(shapeName))
                    continue;
                this.hasImage = true;
                this.context3.reset(this.basePath, this.styleSheet, this.context, -1);
                this.context3.setPosition(this.imageRow - 1, 0); // choice: first-commit twins (reset, then setPosition(imageRow, colCount), then read the shape) set the anchor cell with setPosition
                this.context3.parseShape((Element) shapeRoot, 1, false);
                return this.context3.getCurrentStyle();
            }
        }
        return null;
    }

    private void parseTopBorder(TextStyle cellStyle, AttributeSet attrs) {
        Object width = attrs.getAttribute("border-top-width");
        Object style = attrs.getAttribute("border-top-style");
        Object color = attrs.getAttribute("border-top-color");
        if (width != null || style != null || color != null) {
            float w = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            int type = style != null ? parseBorderStyle(style.toString()) : 0;
            com.android.a.a.g colorValue = null;
            if (color != null)
                colorValue = StyleParser.parseColor(color.toString());
            setBorderSide(3, cellStyle, type, w, colorValue);
        }
    }

    // 格式化单元格的容器
    private Hashtable<Integer, CellAttribute> formattedCells;

    private DoorsRecord doorsSheet;

    // 数字格式字符串的容器
    private String[] colorNames;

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
            String tmpStyle = elem.attributeValue("class");
            // An element with no class takes its parent's class, so text inside a bare tag still
            // uses the cell's style.
            TextStyle style = getStyle(tmpStyle == null ? elem.getParent().attributeValue("class") : tmpStyle);
            String text = null;
            List data = elem.content();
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
                            List data2 = ((Element)node).content();
                            if(data2 != null && data2.size() > 0){
                                processTextSpans(data2, style);
                            } else {
                                text = node.getText();
                            }
                        } else if("SPAN".equals(nodeName)) {
                            String cn = ((Element)node).attributeValue("class");
                            // A SPAN gets a cloned style, so its attributes do not leak into the
                            // shared style of the surrounding text.
                            appendNodes(((Element)node).content(), (TextStyle)getStyle(cn).clone());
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
        List list = ((Element)node).content();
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
                    Object o = workBook.getSheet().parseFormulaAt(formula, 0, 0); // choice: the formula text parsed at anchor (0, 0) into a ValueWrapper (null when it does not parse), as SheetView.getFormulaTokens parses a reference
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
                DefinedName n = (DefinedName)ReflectionHelper.createInstance("emo.ss.model.data.DefinedName");
                n.setName(s);
                n.setFormula(wrapper); // choice: the name takes the parsed formula (setFormula, ValueWrapper); its bytes are compiled from it at the next save (compile takes the document, not the formula)
                // SheetIndex 0 or missing leaves the count unset, so only values above 0 are
                // applied.
                if(sheetIndex > 0) {
                    n.setCount(sheetIndex);
                }
                // Each defined name is appended in the next free column of row 21 of doorsSheet.
                int k = doorsSheet.usedLength(21);
                doorsSheet.setCellObject(21, k, n);
            }
        } catch(Exception ex) {}
    }

    private void readWorksheetOptions(Node node, SheetView sheetView) {
        if(node.getNodeType() != 1) return;
        if(exportMode) return;
        List data = ((Element)node).content();
        if(data == null) return;
        cellSheet = sheetView.getRecord(); // choice: the field is set from a SheetView by getRecord in the load passage (twin)
        // Row 210, column 1 caches the sheet's index array; when it is absent, applyDefaultFont
        // creates it and its first element is used.
        Object obj = cellSheet.getRaw(210, 1);
        if(obj == null) {
            sheetIndex = defineProtection(cellSheet)[0]; // choice: defineProtection writes the sheet's default view entry, stores its id array under (210, 1) and returns it (slot 3 is set below)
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
                sp = NumberParser2.parseInt(n.getText(), 8);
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
                sheetView.getPageSettings().setMirrored(true); // choice: the sheet's page (print) setup is its PageSettings; fit-to-pages mode is flag 4 (isMirrored), as PageBreakHelper and ResetAllPBEdit read it; 1024 is print headings (RowColHeadings below)
            } else if("ZEROHEIGHT".equalsIgnoreCase(nn)) {
                Integer intO = (Integer)cellSheet.getRaw(201, 4);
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
            cellSheet.setValue(217, 1, new byte[] { b, 0, 0 });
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
                    sheetView.setHiddenRows(listenFlag); // choice: the 16 protection options alone, stored as the Integer mask under 201/10 (kind 3 in getSelectionKind)
                }
            } else {
                sheetView.setHiddenFlags(-1, listenFlag); // choice: protection without a password: the options mask with slot 0 in the Long under 201/10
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
        // One MergeMarker is created per style index and then reused from the table; a negative
        // index gives null.
        fc = (CellAttribute)ReflectionHelper.createInstanceWithArgs("emo.sheet.MergeMarker", new Object[]{index, false});
        formattedCells.put(index, fc);
        return fc;
    }
	private static final float DEFAULT_FONT_SIZE = 12.0F;

	private EditableObject[][] cellFormats;

	private StringBuffer scratch;

	private Vector<String> cssFiles;
	
	/**
	 * Reads the ExcelWorkbook block from the head's xml elements and builds the workbook; returns
	 * the stylesheet link href, which is only collected in export mode. Falls back to a default
	 * book when there is no head, no ExcelWorkbook block, or no worksheets.
	 * choice: the default-book fallback (createDefaultBook calls) is openWorkbook, which opens a one-sheet book named after the file
	 */
	private String loadWorkbook(Document document)
			throws Exception {
		Element root = document.getHead();
		List sub2 = null;
		String style_uri = null;

		if (root == null) {
			openWorkbook();
			return style_uri;
		}
		int n = root.nodeCount();
		Node node;
		String name;
		Element e;
		for (int i = 0; i < n; i++) {
			node = root.node(i);
			name = node.getName();
			if ("xml".equalsIgnoreCase(name)) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					List sub = ((Element) node).content();
					if (sub != null) {
						int size = sub.size();
						for (int k = 0; k < size; k++) {
							Node v = (Node) sub.get(k);
							// When several ExcelWorkbook elements appear, the last one wins.
							if ("ExcelWorkbook".equalsIgnoreCase(v.getName())) {
								sub2 = ((Element) v).content();
							}
						}
					}
				}
			} else if (exportMode && "link".equalsIgnoreCase(name)) {
				e = (Element) node;
				if ("StyleSheet".equalsIgnoreCase(e.attributeValue("rel"))) {
					style_uri = e.attributeValue("href");
				}
			}
		}
		if (sub2 == null) {
			openWorkbook();
			return style_uri;
		}
		// Must run before the check below; it sets columnCount, which also sizes the text and
		// format arrays.
		readWorksheetSources(sub2); // choice: counts the ExcelWorksheet entries and their sources (countWorksheets mended)
		if (columnCount == 0) {
			openWorkbook();
			return style_uri;
		}
		DoorsDocument doc = DocumentRegistry.openBinderEx( // choice: same open as openWorkbook's openDocument(path, sheet count, true, exportMode)
						context.isMhtOrUtf7() && context.getOriginalPath() != null ? context.getOriginalPath()
								: baseName, columnCount, true, exportMode);
		if (doc == null) {
			throw new Exception("unfit app");
		}
		workBook = (WorkBook) doc.getContent();
		// The per-cell buffers and the writer record are only set up when not in export mode;
		// later steps depend on this same flag.
		if (!exportMode) {
			docWriter = workBook.getParent().getRecord(600006);

			cellTexts = new String[2][columnCount];
	        cellFormats = new EditableObject[columnCount][];

		}

		libSet = (StyleAttrCache) workBook.getLibSet();

		workBook.setFCFlag(9);
		doorsSheet = workBook.getDoorsSheet(0);


		Object[] attr_values2 = new Object[8];
		attr_values2[0] = ConstantPool.integerOne;
		int[] attrs2 = new int[8];
		attrs2[1] = 1;
        attrs2[6] = 0;
        
        // bit 1: protect structure, bit 2: protect windows
        int protection = 0;
		int v = sub2.size();
		Node b;
		for (int j = 0; j < v; j++) {
			b = (Node) sub2.get(j);
			name = b.getName();
			if ("StyleSheet".equalsIgnoreCase(name)) {
				loadStyleSheet(b);
			} else if (!exportMode) {
				if ("ExcelWorksheets".equalsIgnoreCase(name)) {
					readWorksheets(b, columnCount);
				} else if ("ProtectStructure".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(b.getText())) {
						protection |= 1;
					}
				} else if ("ProtectWindows".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(b.getText())) {
						protection |= 2;
					}
				} else {
					// Any other child is passed through as a workbook option that fills
					// attr_values2 and attrs2, which are stored once the loop ends.
					applyViewSetting(b, name, attr_values2, attrs2);
				}
			}
		}
        // ExcelName entries are read in a second pass over the head, after the worksheets, so the
        // names are applied to sheets that already exist.
        if (!exportMode) {
            if (root.getNodeType() == Node.ELEMENT_NODE) {
                if (root != null) {
                    n = root.nodeCount();
                    for (int i = 0; i < n; i++) {
                        node = root.node(i);
                        if (("xml".equalsIgnoreCase(node.getName()))
                                && (node.getNodeType() == Node.ELEMENT_NODE)) {
                        	e = (Element) node;
                            int k = e.nodeCount();
                            for (int z = 0; z < k; z++) {
                            	b = e.node(z);
                                if ("ExcelName".equalsIgnoreCase(b.getName())) {
                                	readDefinedName(b);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (protection > 0) {
        	int[] attr = new int[2];
            attr[0] = protection;
            attr[1] = 0;
            workBook.setDoorsUnit(0, 1, 11, attr);
        }
        DoorsRecord symbolicAttr = workBook.getDoorsSheet(600001);
        symbolicAttr.setValue(5, 2, attrs2);
        // Slot 7 is set after the option loop, so no option can change it before the row object is
        // stored.
        attr_values2[7] = ConstantPool.integerZero;
        // The returned index is kept and written into the sheet record so that record points at
        // the stored workbook row object.
        rowIndex = (workBook.setDoorsRowObject(0, attr_values2));
        doorsSheet.setValue(11, 1, new int[] {rowIndex });
        symbolicAttr.setValue(5, 1, Integer.valueOf(1));
        return style_uri;
    }
	
	private void applyBottomBorder(TextStyle h1, AttributeSet f) {
		Object width = f.getAttribute("border-bottom-width");
		Object style = f.getAttribute("border-bottom-style");
		Object color = f.getAttribute("border-bottom-color");
		if (width != null || style != null || color != null) {
			// A border counts as set when any one of width, style or color is present; missing
			// parts default to width 0.5, style 0 and no color.
			float w = width != null ? parseBorderWidth(width.toString())
					: 0.5F;
			int s = style != null ? parseBorderStyle(style.toString())
					: (0);
			// choice: border colour through parseTextColor, as in the border shorthand
			com.android.a.a.g d = color != null ? parseTextColor(color
					.toString()) : (null);
			setBorderSide(4, h1, s, w, d);
		}
	}

	/**
	 * A null value leaves the style untouched, but any other value marks alignment as set before
	 * matching, so an unknown keyword sets the flag and keeps the previous alignment.
	 */
	// choice: the setHorizontalAlign(style, text) calls are mended onto this member
	private void applyAlignment(TextStyle h1, Object value) {
		if (value == null) {
			return;
		}
		h1.hasType = true;

		if ("left".equals(value)) {
			h1.type = 1;
		} else {
			int num;

			if ("center".equals(value) || "middle".equals(value)) {
				num = 2;
			} else if ("right".equals(value)) {
				num = 3;
			} else if ("fill".equals(value)) {
				num = 4;
			} else if ("justify".equals(value)) {
				num = 5;
			} else if ("center-across".equals(value)) {
				num = 6;
			} else if ("121".equals(value)) {
				num = 7;
			} else {
				return;
			}
			h1.type = num;
		}
	}
	
	/**
	 * Adds an img element as a picture shape anchored at imageRow and colCount. When the file is
	 * missing or empty the shape gets a "null_text" path and a 24.3 by 24.3 default size for any
	 * side that was not given.
	 */
	private void insertImage(Element node) {
		String path, w_str, h_str;
		float w = 0f, h = 0;

		path = node.attributeValue("src");
		w_str = node.attributeValue("width");
		if (StyleParser.hasText(w_str)) {
			// Only the part of the width before the first space is parsed.
			int space = w_str.indexOf(' ');
			if (space != -1) {
				w_str = w_str.substring(0, space);
			}
			w = parseFloatValue(w_str) * MeasureUtil.pixelsPerPoint; // choice: the image size is read with parseFloatValue (CSS number, unit dropped)
		}
		h_str = node.attributeValue("height");
		if (StyleParser.hasText(h_str)) {
			h = parseFloatValue(h_str) * MeasureUtil.pixelsPerPoint;
		}
		try {
			PictureObject data = new PictureObject();

			EditableObject pic = new ShapeObject(cellSheet, data, 75, null, null);
			pic.setKeepRatio(true);
			pic.setShapeMode(1);
			data.setDoorsRecord(cellSheet);
			pic.setPlacement(1);

			String fName;
			String dns = null;
			if (path == null || path.equals("")) {
				data.setPath("null_text");
			} else {
				if (context.isMht() || context.mhtmlSource) {
					fName = context.getMhtArchive().getLocalPath(path);
				} else {
					try {
						URL url = null;
						if (context.mhtmlMode) {
							if (context.remote) {
								// With a remote source, a root-relative path is resolved against
								// the host alone, and any other path against the folder of the
								// current page.
								if (path.startsWith("/")) {
									dns = "http://"
											+ (new URL(context.sourceUrl)).getHost();
									path = path.substring(1);
								} else {
									dns = context.sourceUrl.substring(0,
											context.sourceUrl.lastIndexOf('/'));
								}
							}
							if (dns == null) {
								dns = context.sourceUrl;
							}
							url = StyleParser.resolveUrl(dns,
									path, context.remote);
						} else {
							dns = baseName;
							url = StyleParser.resolveUrl(dns,
									path, context.remote);
						}
						path = url.toString();
						if (path.startsWith("http:")) {
							url = context.downloadToLocal(url);
						}
						fName = url.getPath();
					} catch (Exception e) {
						fName = "null_text";
					}
				}

				File f = null;
				fName = ImageKit.getFormatPath(fName);
				f = new File(fName);
				if (!f.exists() || f.length() == 0) {
					data.setPath("null_text");
					if (w == 0f)
						w = 24.3F;
					if (h == 0f)
						h = 24.3F;
					pic.setBounds(0, 0, w, h);
				} else {
					data.setPath(fName);
					if (w != 0 && h != 0) {
						pic.setBounds(0, 0, w, h);
					} else {
						try {
							// If only one side is given, the other is scaled by the picture's
							// aspect ratio. For example, a 200 by 100 source with w = 50 gives h =
							// 100 * 50 / 200 = 25. A zero source side leaves the shape without
							// bounds.
							if (w == 0 && h == 0) {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fName);
								pic.setBounds(0, 0, metedata.getWidth() * 12700,
										metedata.getHeight() * 12700);
							} else if (w == 0) {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fName);
								float width = metedata.getWidth() * 12700;
								float old = metedata.getHeight() * 12700;
								if (old != 0) {
									w = width * h / old;
									pic.setBounds(0, 0, w, h);
								}
							} else {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fName);
								float old = metedata.getWidth() * 12700;
								float height = metedata.getHeight() * 12700;
								if (old != 0) {
									h = height * w / old;
									pic.setBounds(0, 0, w, h);
								}
							}
						} catch (Exception e) {
							// the picture keeps no size when it can't be read
						}
					}
				}
			}

			pic.setFillAttr(FillAttrKit.setFillFlag(cellSheet.getModel()
					.getRecordCache(), pic.getTypeCodeB(), pic.getFillAttr(), false));
			pic.setLineFillIndex(FillAttrKit.setFillFlag(cellSheet.getModel()
					.getRecordCache(), pic.getTypeCodeB(), pic.getAuxType(), false)); // choice: the line-colour row of the fill column, as the twin ActionManager.6:107-115

			pic.setStartRow(imageRow);
			pic.setStartColumn(colCount);
			pic.setStartYOffset(0);
			pic.setStartXOffset(0);
			pic.setSelected(false);
			hasImage = true;

			AutoShapeManager ascm = (AutoShapeManager) sheet.getShapeManager();
			ascm.deleteObject(pic, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}
	
	/**
	 * Appends each text run with its style to the parallel textParts and textStyles lists; the two
	 * must stay the same length and in the same order.
	 */
	private void parseRichText(Element el, TextStyle h1) {
		String val;
		List sub = el.content();
		if (sub != null) {
			int size = sub.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Node node = (Node) sub.get(i);
					if (node.getNodeType() == Node.TEXT_NODE) {
						val = node.getStringValue();
						if (val != null && val.length() > 0) {
							
							textParts.addElement(val);
							textStyles.addElement(toCharAttributes(h1, styleContext));
						}
					} else {
						String nodeName = node.getName();
						if ("FONT".equals(nodeName)) {
							parseCell((Element) node, h1);
						} else if ("S".equals(nodeName)) {
							textParts.addElement(node.getText());
							TextStyle temp = (TextStyle) h1
									.clone();
							temp.hasUnderline = true;
							temp.underline = 1;
							textStyles.addElement(toCharAttributes(temp, styleContext));
						}
					}
				}
			}
		}
	}
	
	private void loadStyleSheet(Node node) {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		String url = ((Element) node).attributeValue("href");
		if (url == null) {
			return;
		}
		// Only the file name of the href is kept, and it is looked up beside the workbook or in
		// the package resources.
		String fileName = url.replace('/', '\\');
		int index = fileName.lastIndexOf('\\');
		if (index >= 0) {
			fileName = fileName.substring(index + 1);
		}
		String newURL = null;
		if (context.isMht()) {
			newURL = context.getMhtArchive().getPartPath(fileName); // choice: a style sheet missing from the archive gives null (getPartPath)
		} else {
			textBuffer.setLength(0); // choice: the StringBuffer the constructor creates; every other piece names its one scratch StringBuffer textBuffer (main, 11, 12, 13), and both are cleared before each use
			textBuffer.append(baseDir);
			textBuffer.append(File.separator);
			textBuffer.append(fileName);
			newURL = textBuffer.toString();
		}
		if (newURL == null) {
			return;
		}

		File file = new File(newURL);
		if (file.exists()) {
			try {
				styleSheet2.importStyleSheet(file.toURL());
				loadStyleSheet(styleSheet2);
				if (cssFiles != null) {
					int i = cssFiles.size();
					// Linked CSS files are imported in reverse order, after the main stylesheet
					// has been applied.
					while (--i >= 0) {
						importLinkedStyle(cssFiles
								.elementAt(i));
					}
				}
			} catch (MalformedURLException e) {
				ExceptionLogger.log(e);
			}
		}
		if (!exportMode) {
			if (colorNames != null) {
				workBook.setDoorsRowArray(0, 22, colorNames);
			}
		}
	}
	
	/**
	 * Returns the cell attribute index of the resolved style, or -2 when the cell yields no text.
	 * A class on the cell, or else on its parent, takes priority over the style passed in; the
	 * style is cloned so the shared one is not changed.
	 */
	private int parseCell(Element cell, TextStyle h1) {
		String class_value = cell.attributeValue("class"), text = null;
		if (class_value == null) {
			class_value = cell.getParent().attributeValue("class");
		}
		TextStyle temp = class_value != null ? (TextStyle) styleByName.get(class_value)
				: null;
		if (temp == null) {
			if (h1 == null) {
				temp = new TextStyle();
			} else {
				temp = (TextStyle) h1.clone();
			}
		} else {
			temp = (TextStyle) temp.clone();
		}

		class_value = cell.attributeValue("color");
		if (class_value != null) {
			com.android.a.a.g color = StyleParser.parseColor(class_value);
			if (color != null) {
				temp.hasColor = true;
				temp.color = color;
			}
		}

		class_value = cell.attributeValue("size");
		if (class_value != null) {
			temp.fontAttrChanged = true; // choice: the size-attribute triple is applyFontSize's (fontAttrChanged, hasSizeAttr, hasFontSize)
			temp.hasFontSize = true;
			temp.hasSizeAttr = true;
			// Throws NumberFormatException when the size attribute is not an integer.
			temp.fontSize = fontSizeFromCode(Integer
					.parseInt(class_value));
		}
		List content = cell.content();
		if (content != null) {
			int size = content.size();
			if (size > 0) {
				Node v;
				String s;
				for (int i = 0; i < size; i++) {
					v = (Node) content.get(i);
					s = v.getName();
					if ("S".equals(s)) {
						List fl = ((Element) v).content();
						if (fl != null && fl.size() > 0) {
							int fl_size = fl.size();
							for (int c = 0; c < fl_size; c++) {
								Node value = (Node) fl.get(c);
								String tag_name = value.getName();
								if ("SUP".equals(tag_name)) {
									text = value.getText();
									temp.hasDecoration = true;
									temp.decoration = 1;
								} else if ("SUB".equals(tag_name)) {
									text = value.getText();
									temp.hasDecoration = true;
									temp.decoration = 2;
								} else if (value.getNodeType() == Node.TEXT_NODE) {
									text = v.getText();
								}
							}
						} else {
							text = v.getText();
						}
						temp.hasUnderline = true;
						temp.underline = 1;
					} else if ("SUP".equals(s)) {
						text = v.getText();
						temp.hasDecoration = true;
						temp.decoration = 1;
					} else if ("SUB".equals(s)) {
						text = v.getText();
						temp.hasDecoration = true;
						temp.decoration = 2;
					} else if ("SPAN".equals(s)) {
						text = v.getText();
					} else if ("BR".equals(s)) {
						text = String.valueOf((char) 10);
					} else if ("U".equals(s)) {
						text = v.getText();
					} else if ("B".equals(s)) {
						temp.setBold(true);
						temp.hasFontStyle = true;
						text = v.getText();
					} else if (v.getNodeType() == Node.TEXT_NODE) {
						text = v.getText();
					} else if ("strong".equalsIgnoreCase(s)) {
						temp.hasFontStyle = true;
						temp.setBold(true);
						text = v.getText();
						temp.hasSizeAttr = true; // choice: as the size attribute above (applyFontSize's size flag)
						// Bold "strong" text only gets the larger size when the font is still at
						// the 12 pt default.
						if (!exportMode && temp.fontSize == DEFAULT_FONT_SIZE) {
							float d = getDefaultFontSize(); // choice: the same 12 pt default swap as applyDefaultFont and applyFontSize, which take getDefaultFontSize
							temp.fontSize = d;
						}
					} else
						continue;
					if (text != null && text.length() > 0) {
						textParts.addElement(replaceNbsp(text));
						textStyles.addElement(toCharAttributes(temp, styleContext));
					}
				}
				// Returning here skips the plain-text fallback below, even when no child produced
				// any text.
				return getStyleIndex(temp);
			}
		}

		String value = cell.getText();
		if (value != null && value.length() > 0) {
			textParts.addElement(value);
			textStyles.addElement(toCharAttributes(temp, styleContext));
			return getStyleIndex(temp);
		}
		return -2;
	}
	
	private int validationType(Node valueNode) {
		String value = valueNode.getText();

		if ("Whole".equals(value)) {
			return 1;
		} else if ("Decimal".equals(value)) {
			return 2;
		} else if ("List".equals(value)) {
			return 3;
		} else if ("Date".equals(value)) {
			return 4;
		} else if ("Time".equals(value)) {
			return 5;
		} else if ("TextLength".equals(value)) {
			return 6;
		} else if ("Custom".equals(value)) {
			return 7;
		} else {
			return 0;
		}
	}
	
	private String normalizeFormat(String format) {
		int i = 0;
		boolean b1, b2, b3, b4, b5, b6;

		textBuffer.setLength(0);
		textBuffer.append(format);

		b2 = format.indexOf("\"" + (char) 0xffe5 + "\"") != -1;
		b3 = format.indexOf("\"US$\"") != -1;
		b4 = format.indexOf("[$-") != -1;
		b5 = (format.indexOf(0x25b2) != -1)
				| (format.indexOf(0x25b3) != -1);
		b6 = format.indexOf("[$-F800]") != -1;
		b1 = b6 | (format.indexOf("[$-40C]") != -1);

		char v_c;

		for (i = 0; i < textBuffer.length(); i++) {
			v_c = textBuffer.charAt(i);

			// A backslash is dropped unless it sits between two quotes or comes before a colon;
			// the index is stepped back so the character that slides into its place is examined
			// too.
			if (v_c == '\\') {
				// The scan re-reads the buffer length each pass because characters are deleted in
				// place; after a deletion the index steps back or the removed span shifts later
				// characters into place.
				if ((i <= 0 || textBuffer.charAt(i - 1) != '"' || (textBuffer
						.charAt(i + 1) != '"'))
						&& textBuffer.charAt(i + 1) != ':') {
					textBuffer.deleteCharAt(i);
					i--;
				}
				continue;
			}
			// A quoted yuan sign loses both quotes: deleting at i removes the opening quote, and
			// after that shift the closing quote sits at i + 1.
			if (b2 && v_c == '"' && textBuffer.charAt(i + 1) == 0xffe5
					&& textBuffer.charAt(i + 2) == '"') {
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
			} else if (b3
					&& v_c == '"'
					&& textBuffer.charAt(i + 1) == 'U'
					&& textBuffer.charAt(i + 2) == 'S'
					&& textBuffer.charAt(i + 3) == '$'
					&& textBuffer.charAt(i + 4) == '"') {
				// For a quoted "US$" the opening quote goes first, which moves the closing quote
				// from i + 4 to i + 3.
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 3);
			} else if (!b1 && b4 && v_c == '['
					&& textBuffer.charAt(i + 1) == '$'
					&& textBuffer.charAt(i + 2) == '-') {
				while (i < textBuffer.length()) {
					if (textBuffer.charAt(i) == ']') {
						textBuffer.deleteCharAt(i);
						break;
					} else {
						textBuffer.deleteCharAt(i);
					}
				}
			} else if (b5
					&& v_c == '"'
					&& (textBuffer.charAt(i + 1) == 0x25b2 || textBuffer
							.charAt(i + 1) == 0x25b3)
					&& textBuffer.charAt(i + 2) == '"') {
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
			} else if (b5 && v_c == '"'
					&& (textBuffer.charAt(i + 1) == 0x25b2 || textBuffer.charAt(i + 1) == 0x25b3)
					&& textBuffer.charAt(i + 2) == ' ' && textBuffer.charAt(i + 3) == '"') {
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
				textBuffer.deleteCharAt(i + 1);
			}
		}

		format = textBuffer.toString();

		return format;
	}

	/**
	 * Turns each stored whole-row index into a range running from column 0 to the last column and
	 * adds it to the frames. In export mode the frames are copied to the sheet and level handling
	 * is skipped.
	 */
	private void applyFramesAndLevels() {
		if (!exportMode) {
			Object pageFlags = docWriter.getValue(sheetIndex2, PageSettings.attributeKey); // keeps FitToPage (flag 4), as the XLSX/BIFF readers OR their bits in
			docWriter.setValue(sheetIndex2, PageSettings.attributeKey, Integer.valueOf(headerCol | (pageFlags instanceof Integer ? ((Integer) pageFlags).intValue() : 0))); // choice: piece 9's sheetFlag slot; its bits (1, 8, 512) are the flag word PageSettings keeps under attributeKey
		}
		// every stored row becomes a range over the full sheet width
		if (levelRanges != null && levelRanges.size() > 0) {
			if (frames == null) {
				frames = new Vector<CellRange>();
			}
			int lastColumn = sheet.getMaxColumn();
			int i = levelRanges.size();
			while (--i >= 0) {
				int row = levelRanges.get(i);
				frames.addElement(new CellRange(row, 0, row, lastColumn - 1));
			}
		}
		if (frames != null && frames.size() > 0) {
			if (exportMode) {
				sheet.setMergeRanges((Vector) CellRangeUtils.deepCopy(frames)); // choice: the frames are the merged cell blocks (mergeCells/applyCellBorders), given to the sheet as WriterParser gives its table's merged ranges (setMergeRanges), where the exporter reads them (getMergedRanges)
				return;
			}
			int size = frames.size();
			CellRange[] ranges = new CellRange[size];
			while (--size >= 0) {
				ranges[size] = frames.elementAt(size);
			}
			cellSheet.setValue(201, 17, ranges);
		}
		if (exportMode) {
			return;
		}
		if (hasRowLevels) {
			workBook.dealLevelArray(sheet, true);
		}
		if (hasColLevels) {
			workBook.dealLevelArray(sheet, false);
		}
		// The level array is cleared only after both directions have been handled.
		if (hasRowLevels || hasColLevels) {
			workBook.clearLevelArray();
		}
	}

    private static final float FALLBACK_FONT_SIZE_UTF8 = 10.0f;
    private static final float FALLBACK_FONT_SIZE_DEFAULT = 11.0f;
    private static final String BACKGROUND_AUTO = "auto";
    private SheetView buildSheet;
    private int elementAttrId;
    private int paragraphAttrId;
    private Document2 document2;

    private byte parseCommentsLayout(String text) {
        if ("SheetEnd".equalsIgnoreCase(text)) {
            return 1;
        } else if ("InPlace".equalsIgnoreCase(text)) {
			return 2;
        }
        return 0;
    }

    @SuppressWarnings("rawtypes")
    private int countColumns(Element tr) {
        // Returns the widest row in cells, where a colspan counts as its value. Returns -1 when
        // the element has no children.
        List children = tr.content();
        if (children == null) {
            return -1;
        }
        int max = 0;
        for (int i = 0; i < children.size(); ++i) {
            Node tmp = (Node)children.get(i);
            if ("TR".equals(tmp.getName())) {
                Element element = (Element)tmp;
                List tdsList = element.content();
                int n = 0;
                if (tdsList != null) {
                    n = tdsList.size();
                }
                int m = 0;
                for (int j = 0; j < n; ++j) {
					Element td = (Element)tdsList.get(j);
                    String value = td.attributeValue("colspan");
                    if (value != null) {
                        m += NumberParser2.parseInt(value);
                    } else {
                        ++m;
                    }
                }
                max = Math.max(max, m);
            }
        }
        return max;
    }

    @SuppressWarnings("rawtypes")
    private void importTable(Element tElement) {
        processTableRows(tElement, -1, false, false);
    }

    @SuppressWarnings("rawtypes")
    private int addCellText(Element element, TextStyle textStyle) {
        // The style is cloned so that superscript, subscript and underline settings do not change
        // the shared cell style.
        TextStyle textStyle2 = (TextStyle)textStyle.clone();
        String content = null;
        List content0 = element.content();
        if (content0 != null && content0.size() > 0) {
            // Only the last SUP, SUB or text child is kept. Earlier text children in the same cell
            // are overwritten.
            for (int i = 0, len = content0.size(); i < len; i++) {
                Node childNode = (Node)content0.get(i);
                String name = childNode.getName();
                if ("SUP".equals(name)) {
                    content = childNode.getText();
                    textStyle2.hasDecoration = true;
                    textStyle2.decoration = 1;
                } else if ("SUB".equals(name)) {
                    content = childNode.getText();
                    textStyle2.hasDecoration = true;
                    textStyle2.decoration = 2;
                } else if (childNode.getNodeType() == Node.TEXT_NODE) {
                    content = childNode.getText();
                }
            }
        } else {
            content = element.getText();
        }
        // Underline is always set on the run. Empty content adds no run and returns -2.
        textStyle2.hasUnderline = true;
        textStyle2.underline = 1;
        if (content != null && content.length() > 0) {
            this.textParts.addElement(content);
            this.textStyles.addElement(this.toCharAttributes(textStyle2, this.styleContext)); // choice: the per-sheet Document2 (new WPDocument(cellSheet, ...)); the other pieces make the same toCharAttributes(style, styleContext) call
            return this.getStyleIndex(textStyle2);
        }
        return -2;
    }

    private ArrayList<String> splitWords(String content) {
        ArrayList<String> a = new ArrayList<String>();
        int index;
        // The loop stops at a leading space, because indexOf returning 0 fails the "> 0" test. In
        // that case the rest, including the space, is the last word.
        while ((index = content.indexOf(' ')) > 0) {
            a.add(content.substring(0, index));
            content = content.substring(index + 1);
        }
        a.add(content);
        return a;
    }

    private void openWorkbook() {
        ++this.columnCount;
        DoorsDocument doors = null;
        // For an MHT or UTF-7 page the original path, when present, replaces the base file name
        // as the document to open (as BlockView opens its sheet).
        if (this.context.isMhtOrUtf7() && this.context.getOriginalPath() != null) {
            doors = DocumentRegistry.openBinderEx(this.context.getOriginalPath(), 1, true, this.exportMode);
        } else {
            doors = DocumentRegistry.openBinderEx(this.baseName, 1, true, this.exportMode);
        }
        if (doors == null) {
            return;
        }
        this.workBook = (WorkBook)doors.getWorkBook();
        if (!this.exportMode) {
            this.docWriter = this.workBook.getParent().getRecord(600006);
            this.cellTexts = new String[2][1];
            this.cellFormats= new EditableObject[1][];
        }
        this.libSet = (StyleAttrCache)this.workBook.getLibSet();
        this.workBook.setFCFlag(9);
        this.buildSheet = (SheetView)this.workBook.getSheet();
        DoorsRecord sheetRecord = this.buildSheet.self();

        // The sheet name is the file name with no directory and no last extension. "dir/Book1.htm"
        // gives "Book1". A leading dot is kept, because t must be greater than 0.
        String name = this.baseName;
        name = name.substring(name.lastIndexOf(File.separator) + 1);
        if (name != null && name.length() > 0) {
            int t = name.lastIndexOf('.');
            if (t > 0) {
                name = name.substring(0, t);
            }
        }
        sheetRecord.setCell(201, 2, name);
        this.defineProtection(sheetRecord);
        this.doorsSheet = this.workBook.getDoorsSheet(0);
        Object[] args = new Object[8];
        args[0] = ConstantPool.integerOne;
        int[] flags = new int[8];
        flags[1] = 1;
        flags[6] = 0;
        this.workBook.getDoorsSheet(600001).setCell(5, 2, flags);
        args[7] = ConstantPool.integerZero;
        this.rowIndex = this.workBook.setDoorsRowObject(0, args);
        this.doorsSheet.setCell(11, 1, new int[] { this.rowIndex });
        this.workBook.getDoorsSheet(600001).setCell(5, 1, Integer.valueOf(1));
    }

    private void applyBackground(TextStyle textStyle, AttributeSet attrs) {
        textStyle.hasTabs = true;
        Object patternAttr = attrs.getAttribute("mso-pattern");
        String pattern = patternAttr != null ? patternAttr.toString() : null;
        Object bgColor = attrs.getAttribute("background");
        if (bgColor == null) {
            bgColor = attrs.getAttribute("background-color");
        }
        g bColor = null;
        // An explicit colour is parsed, and a missing colour falls back to white. With "auto"
        // bColor stays null.
        if (bgColor != null && !BACKGROUND_AUTO.equals(bgColor.toString())) {
            bColor = StyleParser.parseColor(bgColor.toString());
        } else if (bgColor == null || !BACKGROUND_AUTO.equals(bgColor.toString())) {
            bColor = ConstantPool.paletteWhite;
        }
        g fColor = ConstantPool.paletteBlack;
        int index = -1;
        String[] parts;
        // mso-pattern must be exactly two words, a colour followed by a pattern name. Anything
        // else leaves the default black foreground and no pattern.
        if (!BACKGROUND_AUTO.equals(pattern) && (parts = StyleParser.splitWords(pattern)) != null && parts.length == 2) {
            index = this.patternIndex(parts[1]);
            if (!BACKGROUND_AUTO.equals(parts[0])) {
                fColor = StyleParser.parseColor(parts[0]);
            }
        }
        // A fill attribute is built only when something differs from the default white background
        // with black foreground and no pattern. The checks compare by reference against the
        // palette constants.
        if (index != -1 || fColor != ConstantPool.paletteBlack || bColor != ConstantPool.paletteWhite) {
            AttributeTable attrTablele = this.workBook.getParent().getRecordCache();
            textStyle.hasTabs = true;
            textStyle.tabs = this.createBorderAttr(index, bColor, fColor, attrTablele);
        }
    }

    private void setWordWrap(TextStyle textStyle, Object value) {
        if (value == null) {
            return;
        }
        textStyle.hasKeepTogether = true;
        // "nowrap" and "break-word" both turn keepTogether off. Any other non-null value turns it
        // on.
        if ("nowrap".equals(value) || "break-word".equals(value)) {
            textStyle.keepTogether = false;
        } else {
            textStyle.keepTogether = true;
        }
    }

    private void setShrinkToFit(TextStyle textStyle, Object value) {
        if ("shrinktofit".equals(value)) {
            textStyle.hidden = true;
            textStyle.hasHideFlag = true;
        }
    }

    private void setVerticalAlign(TextStyle textStyle, Object value) {
        if (value == null) {
            return;
        }
        textStyle.hasTextDirection = true;
        if ("top".equals(value)) {
            textStyle.textDirection = 0;
        } else if ("middle".equals(value)) {
            textStyle.textDirection = 1;
            return;
        } else if ("bottom".equals(value)) {
            textStyle.textDirection = 2;
        } else if ("justify".equals(value) || "121".equals(value)) {
            textStyle.textDirection = 3;
        }
    }

    @SuppressWarnings("rawtypes")
    private void applyPageSetup(Node node) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List children = ((Element)node).content();
        if (children == null) {
            return;
        }
        this.docWriter.setValue(this.sheetIndex2, PageSettings.paperIndexKey, Integer.valueOf(1));
        NumberFormatHelper.applyFontMetricsDefault(1, this.sheetIndex2, this.docWriter);
        // Children are read from last to first. Paper index 1 is set first as a default, and a
        // PaperSizeIndex child then overrides it, falling back to 9 if its text does not parse.
        for (int i = children.size(); --i >= 0;) {
            Node child = (Node)children.get(i);
            String name = child.getName();
            if ("PaperSizeIndex".equalsIgnoreCase(name)) {
                int value1 = NumberParser2.parseInt(child.getText(), 9);
                this.docWriter.setValue(this.sheetIndex2, PageSettings.paperIndexKey, Integer.valueOf(value1));
                NumberFormatHelper.applyFontMetricsDefault(value1, this.sheetIndex2, this.docWriter);
                continue;
            }
            int value1;
            DoorsRecord docWriter;
            int sheetIndex2;
            int paperScaleKey;
            if ("Scale".equalsIgnoreCase(name)) {
                value1 = NumberParser2.parseInt(child.getText(), -1);
                // Scale is applied only within 10..400. Values outside that range are skipped and
                // the property is left unset.
                if (value1 <= 9 || value1 >= 401) {
                    continue;
                }
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.paperSourceKey;
            } else if ("FitWidth".equalsIgnoreCase(name)) {
                value1 = NumberParser2.parseInt(child.getText(), -1);
                // Fit counts outside 1..32767 are stored as -1 rather than being skipped.
                if (value1 <= 0 || value1 >= 32768) {
                    value1 = -1;
                }
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.columnCountKey;
            } else if ("FitHeight".equalsIgnoreCase(name)) {
                value1 = NumberParser2.parseInt(child.getText(), -1);
                if (value1 <= 0 || value1 >= 32768) {
                    value1 = -1;
                }
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.rowCountKey;
            } else if ("LeftToRight".equalsIgnoreCase(name)) {
                this.headerCol |= 8;
                continue;
            } else if ("CommentsLayout".equalsIgnoreCase(name)) {
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.gridByteKey;
                Byte b = Byte.valueOf(this.parseCommentsLayout(child.getText()));
                docWriter.setValue(sheetIndex2, paperScaleKey, b);
                continue;
            } else if ("PrintRrors".equalsIgnoreCase(name)) {
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.printRangeKey;
                Byte b = Byte.valueOf(this.parseEmptyCellMark(child.getText()));
                docWriter.setValue(sheetIndex2, paperScaleKey, b);
                continue;
            } else if ("Gridlines".equalsIgnoreCase(name)) {
                this.headerCol |= 512;
                continue;
            } else if ("RowColHeadings".equalsIgnoreCase(name)) {
                this.headerCol |= 1024;
                continue;
            } else if ("FooterPicture".equalsIgnoreCase(name)) {
                this.parseImage(child, false);
                continue;
            } else {
                if (!"HeaderPicture".equalsIgnoreCase(name)) continue;
                this.parseImage(child, true);
                continue;
            }
            docWriter.setValue(sheetIndex2, paperScaleKey, Integer.valueOf(value1));
        }
    }

    private float getDefaultFontSize() {
        // A defined "style0" gives the default size. Without it the size is 10 for UTF-8 pages and
        // 11 otherwise.
        if (this.styleByName.get("style0") != null) {
            return this.styleByName.get("style0").fontSize;
        }
        String encoding = this.context.encoding;
        if ("UTF-8".equalsIgnoreCase(encoding) || "UTF8".equalsIgnoreCase(encoding)) {
            return FALLBACK_FONT_SIZE_UTF8;
        } else {
            return FALLBACK_FONT_SIZE_DEFAULT;
        }
    }

    /**
     * Order matters: the "font" shorthand is applied last, so it overrides size, face, weight and
     * italic set by the single properties above.
     */
    private void applyCellStyle(TextStyle textStyle, AttributeSet attrs) {
        this.applyFontColor(textStyle, attrs.getAttribute("color"));
        this.setRotation(textStyle, attrs.getAttribute("mso-rotate"));
        this.setVerticalText(textStyle, attrs.getAttribute("layout-flow"));
        this.applyNumberFormat(textStyle, attrs.getAttribute("mso-number-format"));
        this.applyAlignment(textStyle, attrs.getAttribute("text-align"));
        this.setVerticalAlign(textStyle, attrs.getAttribute("vertical-align"));
        Object wordWrap = attrs.getAttribute("white-space");
        this.setWordWrap(textStyle, wordWrap != null ? wordWrap : attrs.getAttribute("word-break"));
        this.setShrinkToFit(textStyle, attrs.getAttribute("mso-text-control"));
        this.applyFontSize(textStyle, attrs.getAttribute("font-size"));
        this.applyFontFace(textStyle, attrs.getAttribute("font-family"));
        this.applyFontSizeIndex(textStyle, attrs.getAttribute("mso-char-indent-count"));
        this.applyBoldWeight(textStyle, attrs.getAttribute("font-weight"));
        this.applyItalic(textStyle, attrs.getAttribute("font-style"));
        this.applyUnderline(textStyle, attrs.getAttribute("text-decoration"), attrs.getAttribute("text-underline-style"));
        this.applyBackground(textStyle, attrs);
        this.applyFontShorthand(textStyle, attrs.getAttribute("font"));
    }

    private void applyFontShorthand(TextStyle textStyle, Object attrValue) {
        if (attrValue == null) {
            return;
        }
        ArrayList<String> attrValues = this.splitWords(attrValue.toString());
        int size = attrValues.size();
        for (int i = 0; i < size; ++i) {
            attrValue = attrValues.get(i);
            if (attrValue == null) continue;
            String attr = (String)attrValue;
            if (attr.equalsIgnoreCase("bold")) {
                this.applyBoldWeight(textStyle, attr);
                continue;
            }
            // A size token ending in "px" is passed on with its unit.
            if (attr.endsWith("px")) {
                this.applyFontSize(textStyle, attr.substring(0, attr.indexOf("px") + 2));
                continue;
            }
            if (attr.equalsIgnoreCase("italic")) {
                this.applyItalic(textStyle, attr);
                continue;
            }
            // Only the last token that is not a keyword or a size is taken as the font face.
            if (i != size - 1) continue;
            this.applyFontFace(textStyle, attr);
        }
    }

    private int patternIndex(String p) {
        p = p.trim().toLowerCase();
        if ("gray-50".equals(p)) {
            return 1;
        }
        if ("gray-25".equals(p)) {
            return 24;
        }
        if ("gray-75".equals(p)) {
            return 17;
        }
        if ("gray-125".equals(p)) {
            return 16;
        }
        if ("gray-0625".equals(p)) {
            return 8;
        }
        if ("horz-stripe".equals(p)) {
            return 43;
        }
        if ("vert-stripe".equals(p)) {
            return 35;
        }
        if ("reverse-diag-stripe".equals(p)) {
            return 18;
        }
        if ("diag-stripe".equals(p)) {
            return 26;
        }
        if ("diag-cross".equals(p)) {
            return 23;
        }
        if ("thick-diag-cross".equals(p)) {
            return 38;
        }
        if ("thin-horz-stripe".equals(p)) {
            return 11;
        }
        if ("thin-vert-stripe".equals(p)) {
            return 3;
        }
        if ("thin-reverse-diag-stripe".equals(p)) {
            return 2;
        }
        if ("thin-diag-stripe".equals(p)) {
            return 10;
        }
        if ("thin-horz-cross".equals(p)) {
            return 7;
        }
        if ("thin-diag-cross".equals(p)) {
            return 32;
        }
        return -1;
    }

    /**
     * Unknown operators map to 0, the same code as Between.
     */
    private int conditionOperator(String operator) {
        if ("Between".equals(operator)) {
            return 0;
        }
        if ("NotBetween".equals(operator)) {
            return 1;
        }
        if ("Equal".equals(operator)) {
            return 2;
        }
        if ("NotEqual".equals(operator)) {
            return 3;
        }
        if ("Greater".equals(operator)) {
            return 4;
        }
        if ("Less".equals(operator)) {
            return 5;
        }
        if ("GreaterOrEqual".equals(operator)) {
            return 6;
        }
        if ("LessOrEqual".equals(operator)) {
            return 7;
        }
        return 0;
    }

    @SuppressWarnings("rawtypes")
    private TextStyle createCellStyle(Element element) {
        return this.styleElement(element, null);
    }

    @SuppressWarnings("rawtypes")
    private void importRows(Node tElement) {
        if (tElement.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Element tD = (Element)tElement;
        List children = tD.content();
        if (children == null) {
            return;
        }
        // Image row, column count and last row height are saved here and restored after the loop.
        // This keeps nested tables from shifting the enclosing table's position.
        int oldImageRow = this.imageRow;
        int oldColCount = this.colCount;
        int oldLastRowHeigth = this.lastRowHeight;
        for (int index = 0; index < children.size(); index++) {
            Node tElement0 = (Node)children.get(index);
            String name = tElement0.getName();
            if ("TR".equals(name)) {
                // Each row starts again from the saved column count. Otherwise column offsets
                // would build up across rows.
                this.colCount = oldColCount;
                this.parseNode(tElement0, this.createCellStyle(tD), false);
                // The running image row moves down by the height of the row just parsed.
                this.imageRow += this.lastRowHeight;
                this.cancelled = true;
            } else {
                List rows;
                if (!"TBODY".equals(name) || (rows = ((Element)tElement0).elements()) == null) continue;
                for (int i = 0, len = rows.size(); i < len; i++) {
                    Node row = (Node)rows.get(i);
                    if (!"TR".equals(row.getName())) continue;
                    this.colCount = oldColCount;
                    this.parseChild(row, false);
                    this.imageRow += this.lastRowHeight;
                    this.cancelled = true;
                }
            }
        }
        // Text runs gathered while parsing these rows are dropped, so they do not leak into the
        // next cell's rich text.
        this.textParts.clear();
        this.textStyles.clear();
        this.imageRow = oldImageRow;
        this.colCount = oldColCount;
        this.lastRowHeight = oldLastRowHeigth;
    }

    private ComposeElement createComposeElement() {
        // Lazy one-time setup: the shared attribute library, element attrs and paragraph attrs are
        // created on the first call only. Later calls reuse them through the cache.
        if (this.attrIdCache == null) {
            this.context2 = this.workBook.getSharedAttrLib();
            this.elementAttrId = this.styleContext.getAttributeStyleManager().createElementAttrs(-1, 268435468);
            this.paragraphAttrId = this.styleContext.getAttributeStyleManager().addAttrToPool(DefaultAttrs.DEFAULT, 268435469);
            this.attrIdCache = new Hashtable<AttributeSet2, Integer>();
        }
        // The rich text paragraph is written at row 251 or later, so row indexes below 250 are
        // never written here.
        int row = this.cellSheet.getRowCount();
        if (row < 250) {
            row = 251;
        }
        int size = this.textParts.size();
        TextRun[] runs = new TextRun[size];
        int last = size - 1;
        // starts at one for the paragraph end mark
        int length = 1;
        for (int i = 0; i < size; i++) {
            Integer attrId = this.attrIdCache.get(this.textStyles.elementAt(i));
            if (attrId == null) {
                // The cache stores the attribute id plus one, and one is subtracted again where
                // the run is built. A cached value is therefore at least one whenever
                // addAttributes returns zero or more.
                attrId = this.context2.addAttributes(this.textStyles.elementAt(i).getAttributes(this.styleContext), 268435470) + 1;
                this.attrIdCache.put(this.textStyles.elementAt(i), attrId);
            }
            char[] chars = this.textParts.elementAt(i).toCharArray();
            length += chars.length;
            TextRun run;
            if (i != last) {
                run = new TextRun(attrId.intValue() - 1, chars, this.cellSheet);
            } else {
                // the last run carries the paragraph end mark
                int count = chars.length;
                char[] withEnd = new char[count + 1];
                System.arraycopy(chars, 0, withEnd, 0, count);
                withEnd[count] = '\r';
                run = new TextRun(attrId.intValue() - 1, withEnd, this.cellSheet);
            }
            runs[i] = run;
        }
        // Runs go in columns 1..size of the row, and column 0 takes the paragraph leaf written
        // next. Columns are filled from last to first.
        while (--size >= 0) {
            this.cellSheet.setCell(row, size + 1, runs[size]);
        }
        this.cellSheet.setCell(row, 0, new TextRangeElement(this.paragraphAttrId, 0L, length, this.styleContext));
        ComposeElement element = new ComposeElement(this.cellSheet, row, row + 1, this.elementAttrId, (short) 350);
        // In export mode the composed element is also stored on the cell sheet under key 23.
        if (this.exportMode) {
            this.cellSheet.addValue(23, element);
        }
        element.setDataByPointer(this.styleContext, this.cellSheet);
        return element;
    }

    private void importAutoFilter(Element element) {
        String range = element.attributeValue("autofilterrange");
        if (range == null && this.autoFilterCriteria == null) {
            return;
        }
        // The range is parsed only on the first filtered column. Later calls reuse the saved
        // criteria and only add a condition.
        if (this.autoFilterCriteria == null) {
            FormulaToken cellRef = ReferenceParser.parseCellOrRange(range, this.buildSheet);
            if (cellRef == null) {
                return;
            }
            int beginColumn = cellRef.indexB;
            int beginRow = cellRef.indexA;
            int endColumn = cellRef.indexD;
            int endRow = cellRef.indexC;
            // A single cell reference comes back with end values of -1. It is treated as a
            // one-cell range.
            if (endColumn == -1) {
                endColumn = beginColumn;
            }
            if (endRow == -1) {
                endRow = beginRow;
            }
            if (this.autoFilterCriteria == null) {
                this.autoFilterCriteria = new Object[3];
            }
            this.autoFilterCriteria[0] = new CellRange(beginColumn, beginRow, endColumn, endRow);
            // The operator and id arrays are sized by the row count of the range, and each
            // filtered column takes the next slot through cursor. More filtered columns than rows
            // would run past the array.
            int count = endRow - beginRow + 1;
            if (this.filterOperators == null) {
                this.filterOperators = new int[count];
            }
            if (this.filterIds == null) {
                this.filterIds = new int[count];
            }
            this.filterState = new IntArrayList();
            this.autoFilterActive = true;
        }
        String mode = element.attributeValue("autofilter");
        if (mode != null && this.autoFilterActive) {
            // These are the default condition slots. Index 0 marks bottom, 1 is the count (10 by
            // default), 2 marks percent, and 5 is set when the custom condition uses "or".
            Object[] ids = new Object[]{false, 10, false, ConstantPool.integerOne, "", false, ConstantPool.integerZero, ""};
            String condition = element.attributeValue("autofiltervalue");
            if (condition != null) {
                if ("custom".equalsIgnoreCase(mode)) {
                    int index = condition.indexOf(',');
                    if (index != -1) {
                        this.parseCondition(condition.substring(0, index), ids, true);
                        // A custom condition with a comma is split into first and second parts.
                        // Text between the first and last comma is not parsed.
                        this.parseCondition(condition.substring(condition.lastIndexOf(',') + 1), ids, false);
                        if (condition.indexOf("and") != -1) {
                            this.filterOperators[cursor] = 1;
                        } else if (condition.indexOf("or") != -1) {
                            ids[5] = true;
                            this.filterOperators[cursor] = 4;
                        }
                    } else {
                        this.parseCondition(condition, ids, true);
                        // A single "=" condition uses operator 10, while "==" or any other
                        // comparison uses 1.
                        if (condition.startsWith("=") && !condition.startsWith("==")) {
                            this.filterOperators[cursor] = 10;
                        } else {
                            this.filterOperators[cursor] = 1;
                        }
                    }
                } else if (!"top".equalsIgnoreCase(mode) && !"bottom".equalsIgnoreCase(mode)) {
                    if ("blank".equalsIgnoreCase(mode)) {
                        this.filterOperators[cursor] = 8;
                    } else if ("nonblank".equalsIgnoreCase(mode)) {
                        this.filterOperators[cursor] = 9;
                    } else if ("all".equalsIgnoreCase(mode)) {
                        this.filterOperators[cursor] = 0;
                    } else {
                        this.filterOperators[cursor] = 10;
                    }
                } else {
                    // Top and bottom take an item count or a percentage. "10%" gives count 10 with
                    // the percent flag set, and operator 6 for top or 3 for bottom. Text that is
                    // not a number makes parseInt throw NumberFormatException.
                    int percent = condition.indexOf('%');
                    if ("top".equalsIgnoreCase(mode)) {
                        this.filterOperators[cursor] = percent != -1 ? 6 : 5;
                    } else {
                        ids[0] = true;
                        this.filterOperators[cursor] = percent != -1 ? 3 : 2;
                    }
                    ids[1] = Integer.parseInt(percent != -1 ? condition.substring(0, percent) : condition);
                    ids[2] = percent != -1;
                }
            }
            // The filter id is recorded, and cursor moves on even when no autofiltervalue was
            // given.
            this.filterIds[cursor] = this.cellSheet.addObjects(ids);
            ++this.cursor;
        }
    }
	private int parseState;
	private Vector<String> registeredFonts;

	private ValueWrapper getCellObjectAt() {
		if (this.boxRanges != null) {
			// Ranges are scanned newest first, so when boxes overlap the most recently added one
			// wins. Index idx in boxRanges pairs with the same index in formulaCells, so both
			// vectors must stay the same length and order.
			for (int idx = this.boxRanges.size() - 1; idx >= 0; idx--) {
				int[] arr = this.boxRanges.elementAt(idx);
				// Each range is {firstRow, firstCol, lastRow, lastCol}, inclusive on both ends,
				// and is tested against the current imageRow/colCount position.
				if (this.imageRow >= arr[0]
						&& this.imageRow <= arr[2]
								&& this.colCount >= arr[1]
										&& this.colCount <= arr[3])
					return (ValueWrapper) this.formulaCells.elementAt(idx)
							.clone();
			}

		}
		// No covering range was found: falls back to the value stored in the sheet cell, and
		// returns null when the cell is missing or does not hold a ValueWrapper.
		ValueWrapper vw = null;
		CellAttribute cell = this.sheet.getCell(this.imageRow, this.colCount);
		if (cell != null) {
			Object cv = cell.getCellValue();
			if ((cv instanceof ValueWrapper))
				vw = (ValueWrapper) cv;
		}
		return vw;
	}

	/**
	 * A null size marks the size as set without giving a value. Outside export mode, a size still
	 * at 12.0 is swapped for the default font size. A value that parses to zero or less changes
	 * nothing unless it is the keyword "smaller", which maps to 7.5.
	 */
	private void applyFontSize(TextStyle style, Object fontSize) {
		if (fontSize == null) {
			style.fontAttrChanged = true;
			style.hasSizeAttr = true;
			style.hasFontSize = true;
			if ((!this.exportMode) && (style.fontSize == 12.0F)) {
				style.fontSize = getDefaultFontSize();
			}
			return;
		}
		float size = StyleParser.parseCssFloat(fontSize.toString());
		if (size > 0.0F) {
			style.fontAttrChanged = true;
			style.hasSizeAttr = true;
			style.hasFontSize = true;
			style.fontSize = size;
		} else if (fontSize.toString().equalsIgnoreCase("smaller")) {
			style.fontAttrChanged = true;
			style.hasSizeAttr = true;
			style.hasFontSize = true;
			style.fontSize = 7.5F;
		}

	}

	private byte parseEmptyCellMark(String str) {
		byte isEmptyCell = 0;
		if ("Blank".equalsIgnoreCase(str))
			isEmptyCell = 1;
		else if ("Dash".equalsIgnoreCase(str))
			isEmptyCell = 2;
		else if ("NA".equalsIgnoreCase(str)) {
			isEmptyCell = 3;
		}
		return isEmptyCell;
	}

	private void applyFontFace(TextStyle style, Object fontFace) {
		if (fontFace == null)
			return;
		// Only the first family of a comma-separated list is kept ("Courier, monospace" becomes
		// "Courier"). An empty name falls back to the default font.
		String fontName = fontFace.toString();
		if (fontName.length() == 0)
			fontName = DefaultAttrs.defaultFontName;
		else if (fontName.indexOf(',') != -1) {
			fontName = fontName.substring(0, fontName.indexOf(','));
		}

		// Each font name is registered with the document only once per importer. registeredFonts
		// records the names already registered.
		boolean isExist = false;
		if (this.registeredFonts == null)
			this.registeredFonts = new Vector<String>();
		else {
			isExist = this.registeredFonts.contains(fontName);
		}
		if (!isExist) {
			DoorsDocument doc;
			FontDescriptor fd;
			// The fourth argument is the substitute family used for these specific names. Other
			// fonts get no substitute.
			if ("Arial Unicode MS".equals(fontName)) {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getCharSet(fontName),
						"Times New Roman");
			} else if ("Courier".equals(fontName)) {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getCharSet(fontName),
						"Courier New");
			} else if ("\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equals(fontName)) {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getCharSet(fontName),
						DefaultAttrs.defaultFontName);
			} else {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getCharSet(fontName),
						null);
			}
			FontNameUtil.registerFont(doc, fd);

			this.registeredFonts.addElement(fontName);
		}
		style.hasFontName = true;
		style.fontName = fontName;
	}

	private void applyFontSizeIndex(TextStyle style, Object fontSizeIndex) {
		if (fontSizeIndex == null)
			return;
		style.hasRotation = true; // choice: the indent count the sheet's HTML writer puts out as mso-char-indent-count (HtmlExporter4, first commit: hasRotation/rotation, 28px a step), as the UOF pair reads/writes 缩进 and CellTextInfos measures it
		style.rotation = Integer.parseInt(fontSizeIndex.toString());
	}

	/**
	 * Values are read in CSS shorthand order: top, right, bottom, left. Missing trailing values
	 * leave those margins as they are, so "1 2" sets only the top and right margins.
	 */
	private void applyPadding(String paddings) {
		float[] values = StyleParser.parseFloatList(paddings, ' ');
		int len = values.length;

		if (len > 0) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.topMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[0])));
		}
		if (len > 1) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.rightMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[1])));
		}
		if (len > 2) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.bottomMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[2])));
		}
		if (len > 3) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.leftMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[3])));
		}
	}

	private void applyBoldWeight(TextStyle style, Object fontWeightValue) {
		if (("700".equals(fontWeightValue)) || ("bold".equals(fontWeightValue))) {
			style.hasFontStyle = true;
			style.setBold(true);
		}
	}

	/**
	 * Splits the text on commas and parses each part as a reference against the current sheet. An
	 * empty part between two commas is still kept. A part that fails to parse becomes a default
	 * CellRange, so the array lines up index for index with the input. Null or empty text returns
	 * null.
	 */
	private CellRange[] parseCellRanges(String str) {
		CellRange[] groupRanges = null;
		if ((str != null) && (str.length() != 0)) {
			this.textBuffer.setLength(0);
			this.textBuffer.append(str);
			Vector v = new Vector();
			int len = this.textBuffer.length();
			int i = 0;
			int start = 0;
			for (; i < len; i++) {
				if (this.textBuffer.charAt(i) == ',') {
					v.addElement(this.textBuffer.substring(start, i));
					start = i + 1;
				}
			}
			if (i > start) {
				v.addElement(this.textBuffer.substring(start, i));
			}
			i = v.size();
			if (i == 0) {
				return null;
			}
			groupRanges = new CellRange[i];

			while (--i >= 0) {
				FormulaToken ref = ReferenceParser.parseReference((String) v.elementAt(i),
						this.sheet);
				if (ref != null) {
					int r1 = ref.indexA;
					int r2 = ref.indexC;
					// An end of -1 marks a single-cell reference, so the range collapses onto its
					// start row or column.
					if (r2 == -1)
						r2 = r1;
					int c1 = ref.indexB;
					int c2 = ref.indexD;
					if (c2 == -1)
						c2 = c1;
					groupRanges[i] = new CellRange(r1, c1, r2, c2);
				} else {
					groupRanges[i] = new CellRange();
				}
			}
			v.clear();
		}
		return groupRanges;
	}

	private void applyItalic(TextStyle style, Object fontStyleValue) {
		if (("italic".equals(fontStyleValue))) {
			style.hasFontStyle = true;
			style.setItalic(true);
		}
	}

	/**
	 * True for text such as "007" but false for "0.5". The fractional form is allowed through so
	 * it can still be treated as a number.
	 */
	private boolean isZeroLeadingNumber(String str) {
		return (str != null) && (str.length() != 0) && (str.startsWith("0")) && (!str.startsWith("0".concat(".")));
	}

	private void applySingleSpacing(TextStyle style, Object lineHeightValue) {
		if ("single".equals(lineHeightValue)) {
			style.hasLineSpacing = true;
			style.lineSpacing = 1;
		}
	}

	private boolean isNumeric(String text) {
		if ((text == null) || (text.length() == 0)) {
			return false;
		}
		// A leading zero not followed by a point, such as "0123", is rejected so the text stays
		// text and its leading zeros are kept.
		if ((text.startsWith("0")) && (!text.startsWith("0".concat(".")))) {
			return false;
		}
		Object value = this.sheet.parseNumber(text, this.sheet, 1);

		// Values that parse to NaN count as non-numeric.
		return ((value instanceof Number)) && (!value.equals(Double.NaN));
	}

	private float parseFloatValue(String str) {
		return StyleParser.parseCssFloat(str);
	}

	private String replaceNbsp(String text) {
		char[] src = text.toCharArray();
		char[] dest = new char[src.length];
		for (int i = 0; i < src.length; i++) {
			if (src[i] == '\u00a0')
				dest[i] = ' ';
			else
				dest[i] = src[i];
		}
		text = String.valueOf(dest);
		return text;
	}

	/**
	 * Results are cached under the name exactly as it was given. A "tag.class" selector is looked
	 * up by its class part only. A class style not seen before is built from the ".class" rule and
	 * kept in styleByName.
	 */
	private int getStyleIndex(String styleObject) {
		Integer index = this.columnByName.get(styleObject);
		if (index != null) {
			return index.intValue();
		}
		int posn = styleObject.indexOf(".");
		if (posn >= 0) {
			styleObject = styleObject.substring(posn + 1);
		}
		TextStyle style = (TextStyle) this.styleByName.get(styleObject);
		if (style == null) {
			style = new TextStyle();
			applyNamedStyle(style, "." + styleObject);
			this.styleByName.put(styleObject, style);
		}
		int styleIndex = getStyleIndex(style);
		this.columnByName.put(styleObject, Integer.valueOf(styleIndex));
		return styleIndex;
	}

	private int getErrorCode(String text) {
		// Error literals are 4 to 7 characters long and start with '*' or '#'. Each suffix must
		// match the full length exactly: "#N/A" is 4 characters and yields 9, while "#XN/A" yields
		// -1. Full-width input is folded to half width first.
		if ((text == null) || (text.length() > 7) || (text.length() < 4)
				|| ((text.charAt(0) != '*') && (text.charAt(0) != '#')))
			return -1;
		text = CellFormatUtil.toHalfWidth(text);
		text = text.toUpperCase();
		if (text.endsWith("VALUE!")) {
			return text.length() == 7 ? 7 : -1;
		}
		if (text.endsWith("NAME?"))
			return text.length() == 6 ? 11 : -1;
		if (text.endsWith("DIV/0!"))
			return text.length() == 7 ? 8 : -1;
		if (text.endsWith("N/A"))
			return text.length() == 4 ? 9 : -1;
		if (text.endsWith("NULL!"))
			return text.length() == 6 ? 10 : -1;
		if (text.endsWith("NUM!"))
			return text.length() == 5 ? 12 : -1;
		if ((text.endsWith("REF!")) && (text.length() == 5))
			return 13;
		return -1;
	}

	public TextStyle getStyle(String styleName) {
		return getStyle(styleName, (TextStyle) null);
	}


	/**
	 * A known name with no base style returns a copy of the cached style. A known name with a base
	 * style applies the ".name" rule onto that base and returns the base itself, not a copy. An
	 * unknown name with a base style returns a copy of the base. Otherwise the workbook default is
	 * returned as is, and a new style only when there is no default.
	 */
	public TextStyle getStyle(String styleName, TextStyle style) {
		TextStyle tmp = null;
		if (styleName != null) {
			tmp = (TextStyle) this.styleByName.get(styleName);
			if (tmp != null) {
				if (style == null) {
					return (TextStyle) tmp.clone();
				}
				applyNamedStyle(style, "." + styleName);
				return style;
			}
		}

		if (style != null) {
			return (TextStyle) style.clone();
		}

		tmp = this.workBook.getDefAttr();
		if (tmp != null) {
			return tmp;
		}
		return new TextStyle();
	}

	public FileLink createHyperlink(int type, DoorsRecord docObj,
			String path, String operPath, String alias) {
		if ((path == null) || (path.trim().length() < 1)) {
			return null;
		}

		FileLink link = new FileLink();
		// For owner types 2 and 28 the link is attached to the parent record rather than to
		// docObj.
		link.setDocument((type != 2) && (type != 28) ? docObj
				: docObj.getParent());

		String p = path;
		p = FileUtil2.normalizePath(p);
		if (p.startsWith("file:///")) {
			p = p.substring(8);
		}

		String tmp = p.toLowerCase();
		// 0 means web or news, 3 means mail, 2 means an external file, and 1 means an in-book
		// target, which covers any text containing '#'.
		int linkType = 1;
		Workbook book = docObj.getDocument().getWorkBook();
		if ((tmp.startsWith("http:")) || (tmp.startsWith("www."))
				|| (tmp.startsWith("ftp://")) || (tmp.startsWith("news:"))) {
			linkType = 0;
		} else if (tmp.startsWith("mailto:")) {
			linkType = 3;
		} else if (tmp.charAt(0) == '#') {
			p = p.substring(1);
			if ((p.startsWith("range")) || (p.startsWith("RANGE"))) {
				// Throws if a "range" anchor has no '!'. The sheet part is replaced by the owner's
				// name attribute.
				String rangeRef = p.substring(p.indexOf("!"));
				rangeRef = docObj.getAttr(201, 2).toString() + rangeRef;
				p = rangeRef;
			}
		} else if (tmp.indexOf("#range") >= 0) {
			String tmp2 = p.substring(0, tmp.indexOf("#range"));
			// The file part before '#' is matched against the collected class names. Position i
			// maps to sheet i+1, and the last match wins.
			for (int i = this.classNames.size() - 1; i >= 0; i--) {
				String className = (String) this.classNames.elementAt(i);
				if (className.indexOf(tmp2) >= 0) {
					tmp2 = book.getSheetName(i + 1);
					break;
				}
			}
			// Sheet names with inner spaces are quoted so the reference parses.
			if (tmp2.indexOf(' ') > 0) {
				tmp2 = "'" + tmp2 + "'";
			}

			int k = p.lastIndexOf("!");
			if (k >= 0)
				p = tmp2.concat(p.substring(k));
		} else if (tmp.indexOf('#') >= 0) {
			String tmp2 = p.substring(0, tmp.indexOf('#'));
			for (int i = this.classNames.size() - 1; i >= 0; i--) {
				String className = (String) this.classNames.elementAt(i);
				if (className.indexOf(tmp2) >= 0) {
					tmp2 = book.getSheetName(i + 1);
					break;
				}
			}
			if (tmp2.indexOf(' ') > 0) {
				tmp2 = "'" + tmp2 + "'";
			}

			int k = p.lastIndexOf("!");
			if (k >= 0) {
				p = tmp2.concat(p.substring(k));
			} else
				p = p.substring(tmp.indexOf('#') + 1);
		} else {
			linkType = 2;
		}

		if (((type == 2) || (type == 28)) && (linkType == 1)) {
			if (p.equalsIgnoreCase("_Top")) {
				link.resetWidth(0);
				link.setWidth(0);
				link.setTooltip(p);
				p = MiscLabels.TOP_DOCUMENT;
			} else if (p.startsWith("_")) {
				if (p.toUpperCase().startsWith("_HLK")) {
					p = "_Hlk" + p.substring(4);
				}
				link.resetWidth(1);
				link.setWidth(1);
				link.setTooltip(p);
				p = p.substring(1);
			} else {
				link.resetWidth(2);
				link.setWidth(2);
				link.setTooltip(p);
			}

			// alias must be non-null on this path. Its extension is stripped for the document
			// name.
			int k = alias.lastIndexOf(".");
			link.setLabel(k > 0 ? alias.substring(0, k) : alias);
		}
		link.setTypeAndPath(linkType, p);

		if (operPath != null) {
			link.setDisplayName(operPath); // the <a title> screen tip: twin StyleParser.createHyperlink's setDisplayName; 32745 holds the bookmark set above
		}

		if ((type == 2) || (type == 28)) {
			if (linkType == 1)
				link.setFlags(docObj.getParent().getIndex()); // choice: twin StyleParser.createHyperlink sets the parent index with setFlags (16166, remapped as an index by FileLink.clone for type 1, mode 1)
			else {
				link.setLocked(true); // choice: twin first-commit StyleParser.createHyperlink (setLocked/setMode)
			}
			link.setMode(1);
		} else {
			link.setMode(0);

			if (linkType == 1) {
				link.setLocked(true);
			}
		}
		return link;
	}

	public void finishLoad() {
		int columnTotal = this.sheet.getColumnCount();
		// Columns never given a width share maxWidth evenly; for example, 1000 over 4 columns
		// gives 250 each. Without maxWidth they fall back to 288.
		int width = this.maxWidth > 0.0F ? (int) (this.maxWidth / columnTotal)
				: 288;
		for (int i = 0; i < columnTotal; i++) {
			if (this.sheet.getStyle(i) == null) { // choice: the column record CellStyle (getStyle, column cell at row 0), absent for a column never given a width
				this.sheet.setColumnWidth(i, width, false);
			}
		}

		if (this.exportMode) {
			this.workBook.getParent().setFlags(1073741824);
			this.workBook.recoverSSData();
			this.context.loadTarget.setWorkbook(this.workBook);
			return;
		}

		if (this.blockModel.size() > 0) {
			this.doorsSheet.setValue(this.rowIndex, 6, this.blockModel.toArray());
		}

		if (this.hasHeaderFooter) {
			HeaderFooterComposer composer = new HeaderFooterComposer(
					this.workBook);
			composer.compose(this.cellTexts, this.cellFormats, null);
			composer.release();
		}

		if (this.workBook != null) {
			DoorsRecord sheetRecord = this.workBook.getDoorsSheet(0);
			int pos = ((Integer) sheetRecord.getAttr(
					this.rowIndex, 0)).intValue();
			SheetView view = (SheetView) this.cellFormatList
					.elementAt(pos - 1);
			Integer firstIndexValue = (Integer) view
					.getRecord().getAttr(201, 4);
			int firstIndex = firstIndexValue == null ? 0 : firstIndexValue
					.intValue();
			int len = this.cellFormatList.size();

			// When the active sheet has attribute value 4 or 8, the first sheet without either
			// value becomes the active one instead.
			if ((firstIndex == 4) || (firstIndex == 8)) {
				for (int i = 0; i < len; i++) {
					view = (SheetView) this.cellFormatList
							.elementAt(i);
					firstIndexValue = (Integer) view
							.getRecord().getAttr(201, 4);
					firstIndex = firstIndexValue == null ? 0
							: firstIndexValue.intValue();
					if ((firstIndex != 4) && (firstIndex != 8)) {
						sheetRecord.setValue(this.rowIndex, 0,
								Integer.valueOf(i + 1));
						sheetRecord.setValue(this.rowIndex, 6,
								new int[] { i });
						break;
					}
				}
			}

			if (!this.hasTopBorder) { // the once-only book default flag loadStyleSheet sets (piece 11's bookAttrSet)
				TextStyle attr = new TextStyle();
				attr.hasFontName = true;
				attr.hasFontSize = true;
				attr.hasFontStyle = true;
				applyDefaultFont(attr);
				attr.hasKeepTogether = true; // choice: the book-default twin in loadStyleSheet (font flags, applyDefaultFont, then hasKeepTogether/keepTogether, setBookAttr)
				attr.keepTogether = true;
				this.workBook.setBookAttr(attr);
			}

			if (this.hasFormula) {
				this.workBook.setRefresh(true);
			}
			this.workBook.getMainSave().setSaveState(1);
			this.workBook.recoverSSData(this);
			skipIndex(this.columnCount);
		}
	}

	public void setStartSheetIndex(int value) {
		this.activeSheetIndex = value;
	}

	public void onDocumentParsed(Document document) {
		try {
			if ((this.exportMode) && (this.context.sourceUrl == null)) {
				this.context.sourceUrl = ((String) document.getProperty("SourceURL"));
				if (this.context.sourceUrl == null) {
					this.context.sourceUrl = this.baseName;
				}
				this.context.remote = this.context.sourceUrl
						.startsWith("http:");
			}
			readColorPalette(document);

			this.basePath = this.baseName;
			this.styleSheet2 = document.getWStyleSheet();
			this.styleSheet2.setIsMHTFile(this.context.isMht());
			this.styleSheet2.setMailParser(this.context.getMhtArchive());
			this.styleSheet2.setEncode(this.context.encoding);
			String cssName = loadWorkbook(document);

			if (this.exportMode) {
				String sourceURL = (String) document.getProperty("SourceURL");
				if (sourceURL != null) {
					try {
						int index = sourceURL
								.lastIndexOf(File.separator);
						// The search tries the platform separator, then '/', then '\'.
						if (index == -1)
							index = sourceURL.lastIndexOf(47);
						if (index == -1)
							index = sourceURL.lastIndexOf(92);

						String path = index > 0 ? sourceURL.substring(0, index)
								: sourceURL;

						if (cssName == null) {
							cssName = "stylesheet".concat(".css");
						}
						cssName = path + File.separatorChar + cssName;
						this.styleSheet2
								.importStyleSheet(new URL(
										DocumentLoader.encodeNonAscii(cssName)));
					} catch (Exception localException) {
					}
				}
			}

			this.cellFormatList = this.workBook
					.getSheetVector();
			this.context.getStore().bindStream(this.workBook.getSharedAttrLib()); // choice: the loader's FileContext bound to the attribute table, as WriterParser binds libSet.getStore() and BiffSheetReader2 its layout cache
		} catch (Exception e) {
			// Failures whose message is "unfit app" are not logged. Any failure disposes the
			// document.
			if (!"unfit app".equals(e.getMessage())) {
				ExceptionLogger.log(e);
			}
			document.clearContent();
		}
	}

	public void onDocumentLoad(Document document, String url) {
		if (this.hiddenColumns != null) {
			this.hiddenColumns.clear();
		}
		if (this.boldRanges != null) {
			this.boldRanges.clear();
		}
		if (this.levelRanges != null)
			this.levelRanges.clear();
		else {
			this.levelRanges = new IntArrayList();
		}
		// A start index beyond the known sheets leaves the load without doing anything, but only
		// after the range lists have been reset.
		if (this.activeSheetIndex >= this.cellFormatList.size())
			return;
		skipIndex(this.activeSheetIndex);

		this.basePath = url;
		this.sheet = ((SheetView) this.cellFormatList
				.elementAt(this.activeSheetIndex));
		this.cellSheet = this.sheet.getRecord();

		if (!this.exportMode) {
			this.sheetIndex2 = this.docWriter.allocateIndex();
			// Indexes below 2 are not used for page settings, so allocation is lifted to at least
			// 2.
			if (this.sheetIndex2 < 2)
				this.sheetIndex2 = 2;
			this.cellSheet.setAttribute(201, 42, this.sheetIndex2);
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.typeKey, // choice: typeKey 2 and sizeKey 0 open a settings row, as PageSettings.createSettingRecord and BiffWorkbookReader:1823
					Integer.valueOf(2));

			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.sizeKey,
					Integer.valueOf(0));

			double padding = UnitConverter.toPrecise(1.9D);
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.leftMarginKey,
					Double.valueOf(padding));
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.rightMarginKey,
					Double.valueOf(padding));

			this.headerCol = 0;
		}

		this.autoFilterActive = false;
		this.pendingFlag = false;
		// -1 marks "not set by the head styles"; the sheet defaults fill these values in after the
		// styles are processed.
		this.defaultRowHeight = (this.columnWidth = -1);

		CellAttrWriter saver = this.cellFormatter;
		if (saver == null) {
			saver = new CellAttrWriter(this.libSet);
			this.cellFormatter = saver;
		}
		saver.setSheet(this.sheet);
		if (document != null) {
			Element head = document.getHead();
			if (head != null) {
				if (this.namedStyles == null)
					this.namedStyles = new Hashtable<String, Style>();
				this.namedStyles.clear();
				copyStyles(document.getWStyleSheet());
				processNodes(head.content());
			}
		}

		if (!this.exportMode) {
			if (this.namedStyles != null)
				applyPageSetup(this.namedStyles.get("pageproperty"));
			if (this.defaultRowHeight == -1)
				this.defaultRowHeight = this.sheet
						.getDefaultRowHeight();
			if (this.cellFormatter != null)
				this.cellFormatter
						.setDefaultSize(this.defaultRowHeight); // choice: CellAttrWriter's default row size (compared with the row height in setFontStyleColor), as the twin BiffWorkbookReader:2956 passes its default row height
			if (this.columnWidth == -1)
				this.columnWidth = this.sheet
						.getDefaultColumnWidth();
		}
		Object pageModeValue = this.cellSheet.getAttr(201,
				3);
		this.hasImage = false;
		if (this.context3 == null) {
			this.context3 = new ShapeReader(
					null, this.styleSheet, this.context, -1);
			this.context3.setColors(this.colorPalette);
			this.context3.setAdjuster(this);
		} else {
			this.context3.reset(null, this.styleSheet, this.context,
					-1);
		}
		this.context3.setSheet(this.sheet, this.basePath);

		this.pageMode = 0;
		if ((pageModeValue != null) && ((pageModeValue instanceof Number))) {
			this.pageMode = ((Number) pageModeValue).intValue();
		}
		// Per-sheet parse state is reset only when the sheet's page mode attribute is 0 or absent.
		if (this.pageMode == 0) {
			this.imageRow = (this.colCount = 0);
			this.idMap = new IntHashtable();
			this.styleContext = new WPDocument(
					this.cellSheet, -1, null);
			this.frames = null;
			this.hasRowLevels = false;
			this.hasColLevels = false;
			this.autoFilterActive = false;
			if (this.formulaCells != null) {
				this.formulaCells.clear();
				this.boxRanges.clear();
			}
			// initial cell capacity estimated from the source file size
			int ucount = 1048575;
			if (document != null) {
				String filename = document.getFileName();
				File f = new File(filename);
				if (f.exists()) {
					long length = f.length();
					// Estimate of ten cells per 2 KiB of file: a 20,480-byte file gives 20480 /
					// 2048 * 10 = 100. The result is capped at 1048575, and a file under 2 KiB
					// yields 0, which falls back to 10.
					int isFile = (int) (length / 2048L * 10);
					if (isFile > 0)
						ucount = isFile <= ucount ? isFile : ucount;
					else
						ucount = 10;
				} else {
					ucount = 10;
				}
			} else {
				ucount = 10;
			}
			this.sheet.setCell(ucount, 1, // choice: a null cell at (rows, 1) pre-sizes the grid, as BiffWorkbookReader.readDimensions and BinaryRecordParser do with (CellAttribute) null
					(CellAttribute) null);
		}

		int sheetPos = this.activeSheetIndex + 1;
		if (sheetPos == this.columnCount)
			skipIndex(this.columnCount);
	}
    private SheetView oc;

    /**
     * 把单元格内的富文本添加到单元格中
     */
    public void applyCellText(Element element) {
        if (!element.hasContent()) {
            return;
        }
        List list = element.content();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof Element) {
                Element ele2 = (Element) obj;
                if ("SPAN".equalsIgnoreCase(ele2.getName())) {
                    String spanclass = ele2.attributeValue("class");
                    appendNodes(ele2.content(), (TextStyle) getStyle(spanclass).clone());
                }
            }
        }
        this.lastRowHeight = 1;
        Object obj = null;
        // Two or more runs become one compose element so that each run keeps its own style. The
        // row is recorded in levelRanges before the cell is written.
        if (this.textParts.size() > 1) {//多种样式文本
            this.levelRanges.add(this.imageRow);
            obj = createComposeElement();
            ComposeElement element2 = (ComposeElement) obj;
            try {
                //把字符转换成数字
                Object value = sheet.lookupObject(element2.getText().trim(), 0, 0); // choice: the SheetView after workBook in the field lists (pieces 2, 5, 7 name it sheet): the current sheet the rows are written to
                if (value instanceof Number) {
                    obj = value;
                }
            } catch (Exception e) {
            } finally {
                // The buffers are cleared in finally so that a parse failure cannot leak runs into
                // the next cell.
                this.textParts.clear();
                this.textStyles.clear();
            }
        } else {
            if (this.textParts.size() == 1) {
                // A single run with more than one style matches neither branch, so obj stays null
                // and the cell is written without a value.
                if (this.textStyles.size() == 1 || this.textStyles.size() == 0) {
                    obj = this.textParts.elementAt(0);
                    try {
                        Object value = sheet.lookupObject(obj.toString(), 0, 0);
                        if (value instanceof Number) {
                            obj = value;
                        }
                    } catch (Exception e) {
                    } finally {
                        this.textParts.clear();
                        this.textStyles.clear();
                    }
                }
            }
        }
        // The attribute index -1 leaves the cell with no style from the library.
        CellAttribute ca = CellCache.getCellWithAttr(obj, -1);
        this.sheet.setCell(this.imageRow, this.colCount, ca);
    }

    protected void applyFontRanges(Element content, TextObject obj, DoorsRecord record) {
        List nodes = content.content();
        if (nodes == null)
            return;
        // The paragraph list starts with an empty paragraph, so a range is built only when at
        // least one font element adds a second entry.
        Document2 doc = ContentTypeUtil.getManager().getTextEditor(record, 12).getDocument();

        Vector pVector = new Vector();
        Paragraph para = WpTextUtils.createParagraph(doc, null, 0L, 0L);
        pVector.addElement(para);
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            Node it = (Node) nodes.get(i);
            if ("font".equalsIgnoreCase(it.getName())) {
                if (it.getNodeType() == Node.ELEMENT_NODE) {
                    Element fe = (Element) it;
                    List nodes2 = fe.content();

                    TextStyle style2;
                    Paragraph tempPara2;
                    if (nodes2 != null) {
                        this.textBuffer.setLength(0);

                        TextStyle tempStyle = getStyle(fe.attributeValue("class"));

                        // A font element with no class takes its style from its own attributes.
                        if (fe.attributeValue("class") == null)
                            tempStyle = StyleParser.fontFromElement(it);
                        this.textBuffer = appendRunText(nodes2, this.textBuffer, tempStyle, false);
                        // A font element that yields no text adds no paragraph.
                        if (this.textBuffer.length() == 0) {
                            continue;
                        }

                        // Only the last child node gets the paragraph end mark. A trailing '\0' is
                        // removed first so it does not sit before the '\r'.
                        if (i == size - 1) {
                            if (this.textBuffer.charAt(this.textBuffer.length() - 1) == '\0') {
                                this.textBuffer.delete(this.textBuffer.length() - 1, this.textBuffer.length());
                            }
                            this.textBuffer.append('\r');
                        }

                        tempPara2 = WpTextUtils.createTextElement(doc, toCharAttributes(tempStyle, doc), this.textBuffer.toString().toCharArray());
                    } else {
                        // A font element with no content still adds an empty paragraph made of
                        // just '\r'.
                        this.textBuffer.setLength(0);
                        style2 = getStyle(fe.attributeValue("class"));
                        this.textBuffer.append('\r');
                        AttributeSet2 attrset = toCharAttributes(style2, doc);

                        tempPara2 = WpTextUtils.createTextElement(doc, attrset, this.textBuffer.toString().toCharArray());
                    }
                    pVector.addElement(tempPara2);
                }
            }
        }
        int rangeDim = pVector.size();
        // Fewer than two paragraphs means only the placeholder is there, so the object's editing
        // range is left unchanged.
        if (rangeDim < 2)
            return;
        Paragraph[][] rangeArray = new Paragraph[1][rangeDim];

        for (int m = 0; m < rangeArray[0].length; m++)
            rangeArray[0][m] = ((Paragraph) pVector.get(m));
        obj.setEditingRange(emo.simpletext.model.ElementFactory.createElementFromRows(12, doc, record, rangeArray), null); // choice: ElementFactory's (int, Document2, DoorsRecord, Paragraph[][]) compose builder, onto which the first-commit twin VTrendLine:642 (createComposeElement(19, doc, sheet, paras)) is settled
    }

    /**
     * Writes each text node, heading or table into column 0 of successive rows. With skipDummy, a
     * bare text node is written but does not advance the row, so the next item overwrites it.
     */
    public void parseBlockChildren(Element content, boolean insertMode, boolean skipDummy) {
        List nodes = content.content();
        if (nodes == null)
            return;
        int nodeSize = nodes.size();
        for (int i = 0; i < nodeSize; i++) {
            Node it = (Node) nodes.get(i);
            String name = it.getName();
            TextStyle style;
            if (it.getNodeType() == Node.TEXT_NODE) {
                String val = it.getStringValue();
                // Empty text nodes are skipped and do not take a row.
                if ((val == null) || (val.length() <= 0)) {
                    continue;
                }
                style = createCellStyle(content);
                int styleIndex = this.libSet.indexOf(style);
                CellAttribute atr = CellCache.getCellWithAttr(this.sheet.lookupObject(val, 0, 0), styleIndex);
                this.sheet.setCell(this.imageRow, 0, atr);
                if (skipDummy) {
                    continue;
                }
            } else {
                String val;
                TextStyle cStyle;
                if ("h1".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String clazz = content.attributeValue("class");
                    // The class becomes a descendant selector in lower case, for example "Title"
                    // becomes "title h1". A null class is passed to getStyle as is.
                    if (clazz != null) {
                        clazz = (clazz + " h1").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(clazz)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    // Headings are always bold. They get type 2 only when the class style did not
                    // set a type already.
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("h2".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String clazz = content.attributeValue("class");
                    if (clazz != null) {
                        clazz = (clazz + " h2").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(clazz)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("h3".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String clazz = content.attributeValue("class");
                    if (clazz != null) {
                        clazz = (clazz + " h3").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(clazz)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("h4".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String cssClass = content.attributeValue("class");
                    if (cssClass != null) {
                        cssClass = (cssClass + " h4").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(cssClass)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("table".equalsIgnoreCase(name)) {
                    String cssClass = content.attributeValue("class");
                    // With a class, the style is built up through the chain "c", "c table", "c
                    // table td", "c table td div". Each step layers on the previous result, and
                    // the rows are then parsed with that style index.
                    if (cssClass != null) {
                        // Inherits 继承属性
                        style = (TextStyle) ((TextStyle) getStyle(cssClass)).clone();

                        if (cssClass != null) {
                            cssClass = (cssClass + " table").toLowerCase();
                        }
                        style = (TextStyle) ((TextStyle) getStyle(cssClass, style)).clone();

                        if (cssClass != null) {
                            cssClass = (cssClass + " td").toLowerCase();
                        }
                        style = (TextStyle) ((TextStyle) getStyle(cssClass, style)).clone();

                        if (cssClass != null) {
                            cssClass = (cssClass + " div").toLowerCase();
                        }
                        style = (TextStyle) ((TextStyle) getStyle(cssClass, style)).clone();
                        int styleIndex = this.libSet.indexOf(style);
                        processTableRows((Element) it, styleIndex, insertMode, skipDummy);
                        continue;
                    }
                    // A table without a class goes through the plain table import instead.
                    importTable((Element) it);
                    continue;
                } else if ("DIV".equalsIgnoreCase(name)) {
                    Element ificont = (Element) it;
                    String divAttr = ificont.attributeValue("style");
                    String cssClass = ificont.attributeValue("class");
                    // A DIV that has neither a STYLE nor a class attribute becomes a shape.
                    // Otherwise its children are parsed as blocks, with bare text not advancing
                    // the row.
                    if (divAttr == null && cssClass == null) {
                        parseShape(ificont);
                        continue;
                    }
                    parseBlockChildren(ificont, insertMode, true);
                    continue;
                } else {
                    if ("img".equalsIgnoreCase(name)) {
                        String src = ((Element) it).attributeValue("src");
                        try {
                            // If the source cannot be resolved against basePath, the raw src is
                            // used.
                            src = StyleParser.resolveUrl(this.basePath, src, this.context.remote).getPath();
                        } catch (Exception ex) {
                        }
                        String formatPath = ImageKit.getFormatPath(src);
                        PictureObject picture = new PictureObject(formatPath, this.cellSheet);
                        EditableObject shape = new ShapeObject(this.cellSheet, picture, 75, null, null);
                        shape.setAspectLocked(true);
                        // Images are anchored at cell (0, 0) with zero offset and sized to the
                        // picture's own width and height, with the aspect ratio locked.
                        shape.setStartRow(0);
                        shape.setStartColumn(0);
                        shape.setStartXOffset(0.0f);
                        shape.setStartYOffset(0.0f);
                        shape.setSize((float) picture.getWidth(), (float) picture.getHeight());

                        ((AutoShapeManager) this.sheet.getShapeModel()).addObject(shape); // choice: the written one-argument add (gives the new picture its shape id)
                    }
                    // Images and other unknown elements do not take a row.
                    continue;
                }
                int styleIndex = this.libSet.indexOf(cStyle);
                CellAttribute atr = CellCache.getCellWithAttr(this.sheet.lookupObject(val, 0, 0), styleIndex);
                this.sheet.setCell(this.imageRow, 0, atr);
            }
            // Each written item is recorded in levelRanges and moves to the next row.
            this.levelRanges.append(this.imageRow);
            this.imageRow++;
        }
    }

    public void parseColumn(Node node) {
        Element col = (Element) node;

        int colw = this.columnWidth;
        // six holds flags: 1 means hidden (display:none), and bit 2 (0x2) means an explicit width
        // was given.
        short six = 0;

        String widthAttr = col.attributeValue("span");
        int span = 1;
        if (widthAttr != null) {
            // SPAN defaults to 1, so one col element can style several columns starting at
            // colCount.
            span = NumberParser2.parseInt(widthAttr, 1);
        }

        int level = 0;
        AttributeSet styleTemp;
        String widthattr2;
        // In export mode the width, style and outline attributes are ignored. Only the class is
        // used.
        if (!this.exportMode) {
            widthAttr = col.attributeValue("width");
            if (widthAttr != null) {
                colw = NumberParser2.parseInt(widthAttr, colw);
                six = 2;
            }
            String elementstyle = col.attributeValue("style");
            if (elementstyle != null) {
                styleTemp = this.styleSheet.getDeclaration(elementstyle, true);
                Object ds = styleTemp.getAttribute("display");
                if ("none".equalsIgnoreCase((String) ds)) {
                    six = 1;
                }
                if (six == 1) {
                    Object mso = styleTemp.getAttribute("mso-width-alt");
                    if (mso != null) {
                        // mso-width-alt is divided by 32, for example 2048 becomes a width of 64.
                        // A result of 0 falls back to the default column width.
                        colw = Integer.parseInt(mso.toString()) / 32;
                        if (colw == 0) {
                            colw = this.columnWidth;
                        }
                        six = (short) (six | 0x2);
                    }
                }

                widthattr2 = (String) styleTemp.getAttribute("width");
                if (widthattr2 != null) {
                    int pt = widthattr2.indexOf("pt");
                    if (pt > 0) {
                        // A width in points is converted to pixels and rounded half up by adding
                        // 0.5 before truncating.
                        colw = (int) (UnitConverter.pointsToPixels(NumberParser2.parseDouble(widthattr2.substring(0, pt), (double) this.columnWidth)) + 0.5D);
                    } else {
                        colw = NumberParser2.parseInt(widthattr2, this.columnWidth);
                    }
                    six = (short) (six | 0x2);
                }

                String outline = (String) styleTemp.getAttribute("mso-outline-level");
                if (outline != null && outline.length() > 0) {
                    // A positive outline level applies to every spanned column and marks the book
                    // as having column levels.
                    level = Integer.parseInt(outline);
                    if (level > 0) {
                        for (int j = colCount; j < colCount + span; j++) {
                            workBook.setColumnLevel(j, level);
                        }
                        hasColLevels = true;
                    }
                }
            }
        }

        String clazz = col.attributeValue("class");
        int styleIndex = -1;
        if (clazz != null)
            styleIndex = getStyleIndex(clazz);
        // Columns are listed as hidden only when the flags are exactly 1.
        if (six == 1) {
            if (this.hiddenColumns == null) {
                this.hiddenColumns = new IntArrayList();
            }
            for (int j = colCount; j < colCount + span; j++) {
                this.hiddenColumns.add(j);
            }
        }
        node.detach(); // choice: dom4j Node has no dispose; the twin row parser (parseRow, line 8185) detaches its node once parsed

        // In export mode columns are written only when the class resolves to a style.
        if ((!this.exportMode) || (styleIndex >= 0)) {
            CellAttribute ca = CellCache.getCellWithAttr(CellCache.getStyle(colw, six, level, emo.ebeans.ThemeColors.getDefaultColor()), styleIndex); // choice: the default cell colour in the last slot, as the column styles of CellAttrWriter, DbfReader:419 and DbfImport:593 pass ThemeColors.getDefaultColor()
            this.cellFormatter.fillColumnCells(this.colCount, this.colCount + span - 1, ca);
        }
        // colCount moves past the whole span so the next col element starts after it.
        colCount += span;
    }

    public void parseNode(Node node, TextStyle style, boolean clearCells) {
        parseRow(node, style, clearCells, false, false);
    }

    public void parseRow(Node node, TextStyle style, boolean clearCells, boolean keepCellCount, boolean skipReset) {
        int counter = 0;

        // cellCounter is reset for each row unless the caller continues a previous count.
        if (!keepCellCount) {
            this.cellCounter = 0;
        }
        // Only element nodes (type 1) are rows.
        if (node.getNodeType() != 1)
            return;
        Element element = (Element) node;

        this.lastRowHeight = parseRowHeight(element, clearCells);

        String className = element.attributeValue("class");//通过class 查找名称

        // The row style is a copy, so changes made for this row never reach the caller's style.
        TextStyle tempStyle = style == null ? new TextStyle() : (TextStyle) style.clone();
        if (className != null) {
            applyNamedStyle(tempStyle, "." + className);
        }

        tempStyle = parseCellAttributes(element, tempStyle, false);

        String attrValue = element.attributeValue("bgcolor");
        if (attrValue != null) {
            com.android.a.a.g bg = StyleParser.parseColor(attrValue);
            if (bg != null) {
                tempStyle.setSharedAttr(this.workBook, bg);//根据该颜色查找该颜色的id
            } else {
                // A bgcolor that cannot be parsed is treated as transparent.
                tempStyle.setSharedAttr(this.workBook, com.android.a.a.g.f);//透明的情况
            }
        }

        List nodes = element.content();
        if (nodes == null) {
            counter = 0;
        } else {
            counter = nodes.size();
        }

        // Occupied cells are keyed as row * 100000 + column, for example row 3, column 2 gives
        // 300002. A value of 1 means a span from an earlier row already fills that column, so it
        // is skipped.
        int rowId = this.imageRow * 100000;
        if (!this.blockMode) {
            for (int index = 0; index < counter; index++) {
                Node node2 = (Node) nodes.get(index);
                String nodeName = node2.getName();
                if ((nodeName != null) && ("TD".equals(nodeName) || "TH".equals(nodeName))) {
                    if ("TH".equals(nodeName))
                        setBold(tempStyle);

                    // Auto-filter markers are read only outside block mode.
                    importAutoFilter((Element) node2);

                    while (this.idMap.get(colCount + rowId) == 1)
                        colCount++;
                    TextStyle cellStyle = (TextStyle) tempStyle.clone();
                    parseCell(node2, (TextStyle) cellStyle, keepCellCount, skipReset);
                }
            }
        } else {
            for (int index = 0; index < counter; index++) {
                Node node2 = (Node) nodes.get(index);
                String nodeName = node2.getName();
                if ((nodeName != null) && ("TD".equals(nodeName) || "TH".equals(nodeName))) {
                    if ("TH".equals(nodeName)) {
                        setBold(tempStyle);
                    }
                    while (this.idMap.get(colCount + rowId) == 1) {
                        colCount++;
                    }
                    parseCell(node2, (TextStyle) tempStyle.clone(), keepCellCount, skipReset);
                }
            }
        }
        // The row is detached once parsed.
        node.detach();
    }

    public void parseChild(Node node, boolean clearCells) {
        parseNode(node, null, clearCells);
    }

    /**
     * 初始化样式。
     */
    public void loadStyleSheet(WStyleSheet stylesheet) {

        // In export mode the second style sheet replaces the one passed in.
        if (this.exportMode)
            stylesheet = this.styleSheet2;
        Enumeration enu = stylesheet.getStyleNames();
        Vector cssNames = new Vector();
        this.cssFiles = new Vector();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            this.cssFiles.addElement(key);
            this.styleTable.put(key, stylesheet.getStyle(key));
            cssNames.addElement(key);
        }

        buildStyleMap(cssNames);

        // The default named style uses "style0", or the "td" style when "style0" is missing.
        TextStyle style0 = this.styleByName.get("style0") == null ? (TextStyle) this.styleByName.get("td") : (TextStyle) this.styleByName.get("style0");
        long style0Index = getStyleIndex(style0);
        StyleRecord style = new StyleRecord("常规", (short) 0);
        style.setPatternIndex((short) 63);
        style.setAttrIndex((int) (short) style0Index);
        style.setResolvedIndex(0); // the Normal style record as StylesManager.initStyles and BiffSheetReader2 build it (pattern mask 0x3F, slot 0 of row 18)
        this.workBook.setDoorsUnit(0, 18, 0, style);
        if (this.colorNames != null) {
            this.workBook.setDoorsRowArray(0, 22, this.colorNames);
        }

        // The book-wide default attribute is set only once per importer.
        if (this.hasTopBorder) {
            return;
        }
        style0Index = getStyleIndex("td");
        this.hasTopBorder = true;
        if (style0Index >= 0) {
            this.workBook.setBookAttr(this.libSet.cellAt((int) style0Index));
        } else {
            // Without a td style, the book default is a new style with the default font and
            // keep-together on.
            TextStyle style2 = new TextStyle();
            style2.hasFontName = true;
            style2.hasFontSize = true;
            style2.hasFontFamily = true;
            applyDefaultFont(style2);
            style2.hasKeepTogether = true;
            style2.keepTogether = true;
            this.workBook.setBookAttr(style2);
        }
    }

    void setFlag(boolean autoFilterActive) {
        this.autoFilterActive = autoFilterActive;
    }

    @Override
    public void adjustDataToSS(SheetView sheetView) {
        fillSheetGaps(sheetView);
        this.context.context.applyCustomPaths((emo.ss1.SheetView) sheetView); // choice: the loader's ShapeUtil (as applyRules below); applyCustomPaths lays out the sheet's shapes (201,43) over the hidden row/column spans stored below, and ss1.SheetView calls this adjuster with itself
    }


    public Vector<String> getClassNames() {
        return this.classNames;
    }

    public void applyDocumentBody(Document document) {
        Element body = document.getBody();
        if (body != null) {
            if (!this.exportMode) {
                String backgroundPath = body.attributeValue("background");
                if ((backgroundPath != null) && (backgroundPath.trim().length() > 0)) {
                    if (this.context.isMht()) {
                        backgroundPath = this.context.getMhtArchive().resolve(backgroundPath);
                    } else {
                        // Without a resolver, only the file name after the last '/' or '\' is kept
                        // and looked up in baseDir. The background is set only if that file
                        // exists.
                        int first = backgroundPath.lastIndexOf("/");
                        if (first < 0)
                            first = backgroundPath.lastIndexOf(92);
                        String file;
                        if (first >= 0)
                            file = backgroundPath.substring(first + 1);
                        else
                            file = backgroundPath;
                        backgroundPath = DocumentLoader.localizeUrl(this.baseDir + File.separator + file); // choice: the pieces typed this class's context field DrawingState where the main file has DocumentLoader; DocumentLoader.localizeUrl(String) is its static path-to-local-file resolver, used the same way (path, then File.exists) in WriterParser and ColorRegistry
                    }
                    if ((backgroundPath != null) && new File(backgroundPath).exists()) {
                        ImagePictureObject imageObj = new ImagePictureObject(backgroundPath);
                        this.cellSheet.setValue(201, 26, imageObj);
                    }
                }
            }
            String cssClass = body.attributeValue("class");
            if (cssClass != null) {
                int styleIndex = getStyleIndex(cssClass);
                if (styleIndex >= 0) {
                    this.sheet.setDefaultAttrIndex(styleIndex);
                }
            }
        }

        // The handler runs and the layout context finishes before the filters and shapes are
        // finalised.
        this.context.getState().applyRules(1, this.context.getStore(), this.context.context); // choice: as WriterParser applies the loader's rules (phase 2)
        this.context3.finish();

        if (!this.exportMode) {
            if (this.autoFilterCriteria != null) {
                this.autoFilterCriteria[1] = this.filterOperators;
                if (this.filterIds != null) {
                    Object[] vs = new Object[8];
                    vs[0] = Boolean.valueOf(false);
                    vs[1] = Integer.valueOf(10);
                    vs[2] = Boolean.valueOf(false);
                    vs[3] = Integer.valueOf(1);
                    vs[4] = "";
                    vs[5] = Boolean.valueOf(false);
                    vs[6] = Integer.valueOf(0);
                    vs[7] = "";
                    int cs = this.filterIds.length;
                    for (int k = 0; k < cs; k++) {
                        // Filter columns with id 0 get a default criteria array so that every
                        // column has an entry.
                        if (this.filterIds[k] == 0) {
                            this.filterIds[k] = this.cellSheet.addObjects(vs);
                        }
                    }
                    this.autoFilterCriteria[2] = this.filterIds;
                    // When no operators were collected, each column gets operator 0.
                    if (this.autoFilterCriteria[1] == null)
                        this.autoFilterCriteria[1] = new int[cs];
                    this.filterState.append(this.cellSheet.addObjects(this.autoFilterCriteria));
                }
                if ((this.filterState != null) && (this.filterState.size() > 0)) {
                    this.cellSheet.setValue(210, 9, this.filterState.toArray());
                }

                int di = this.doorsSheet.rowLength(21);
                // The loop walks backwards, clearing the "DataBase" stores that belong to this
                // sheet.
                for (int i = di; --i >= 0; ) {
                    DocumentStore ds = (DocumentStore) this.doorsSheet.getValue(21, i);
                    if (ds == null) continue;
                    if (!"DataBase".equalsIgnoreCase(ds.getName())) continue;
                    if (ds.getCount() != this.sheet.getSheetIndex()) continue;
                    this.doorsSheet.setValue(21, i, null);
                }
                this.autoFilterCriteria = null;
            }
        }
        this.filterIds = null;
        this.filterState = null;
        this.filterOperators = null;
        // The filter state is reset even in export mode, so the next sheet starts clean.
        this.cursor = 0;

        if (this.hasImage) {
            EditModel autoshapeObj = (EditModel) this.sheet.getShapeModel();
            if (this.context3.shapeIds != null) {
                int size = this.context3.shapeIds.size();
                int[] autoshapeData = ((AutoShapeManager) autoshapeObj).loadIdsIfNeeded();
                if ((size > 0) && (autoshapeData != null)) {
                    for (int i = 0; i < size; i++) {
                        int key = ((Integer) this.context3.shapeIds.get(i)).intValue();
                        Object value = this.context3.shapeIdMap.get(key);
                        if ((value != null) && (key > 0))
                            try {
                                // Shape keys are 1-based, so key - 1 is the slot that is moved. A
                                // move that fails is skipped.
                                moveArrayValue(autoshapeData, key - 1, ((Integer) value).intValue());
                            } catch (Exception ex) {
                            }
                    }
                    this.context3.shapeIds.clear();
                    this.context3.shapeIds = null;
                    this.context3.shapeIdMap.clear();
                    this.context3.shapeIdMap = null;
                }
            }
            ((AutoShapeManager) autoshapeObj).saveIds();
            if ((this.boldRanges != null) && (this.boldRanges.size() != 0)) {
                if (this.context.context.leftSpans == null) { // choice: the hidden rows (display:none) go to the ShapeUtil's row spans, as BiffWorkbookReader stores hiddenRows
                    this.context.context.leftSpans = new HashMap();
                }
                // Bold and hidden column ranges are stored per sheet index so that a later adjust
                // step can apply them.
                this.context.context.leftSpans.put(this.sheet.getSheetIndex(), ShapeUtil.getRanges(this.boldRanges));
            }
            if ((this.hiddenColumns != null) && (this.hiddenColumns.size() != 0)) {
                if (this.context.context.topSpans == null) // choice: hidden columns go to the ShapeUtil's column spans, as BiffWorkbookReader stores hiddenColumns
                    this.context.context.topSpans = new HashMap();
                this.context.context.topSpans.put(this.sheet.getSheetIndex(), ShapeUtil.getRanges(this.hiddenColumns));
            }
        }

        // Pending changes are applied only when pageMode is 0.
        if (this.pageMode == 0) {
            applyFramesAndLevels(); // choice: the sheet-end step that applies the collected frames and outline levels (nothing else calls it)
        }
    }

    public void parseElement(Element element) {
        parseBlockChildren(element, false, false);
    }

    public int getColumnCount() {
        return this.columnCount;
    }
	private boolean statusFlag;
	private Vector<String> classNames2;
	private int currentIndex;
	
	public void addHandlers(final Document document) {
		// The MHTML source is read before any handler is registered, so the handlers can rely on
		// it having been read.
		if(context.mhtmlMode) 
			context.readMhtmlSource(document);
		ElementHandler cssParse = null;
		String cmd = null;
		
		// Sheet conversion mode. Each handler below is keyed by an exact element path, so a table
		// nested any other way than these paths gets no row handler and is not imported.
		if(pageMode == 0){ // 工作表的转换
			
			// /HTML/BODY/IMG
			document.addHandler("/HTML/BODY/IMG", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						insertImage(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/STYLE，加入样式文件 ----------------------------------
			document.addHandler("/HTML/BODY/STYLE", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					// The handler removes itself after its first run, so only the first STYLE
					// element under BODY loads styleSheet2. Later ones are ignored.
					loadStyleSheet(styleSheet2);
					document.removeHandler("/HTML/BODY/STYLE");
					return true;
				}
			});
			// /HTML/BODY/TABLE/COL
			document.addHandler("/HTML/BODY/TABLE/COL", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					parseColumn((Node)path.getCurrent());
					return true;
				}
			});
			// /HTML/BODY/TABLE/COLGROUP/COL
			document.addHandler("/HTML/BODY/TABLE/COLGROUP/COL", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					parseColumn((Node)path.getCurrent());
					return true;
				}
			});

			
/************************** 将表格的内容转移到页面中/工作表 *************************/	
			
			
			// /HTML/BODY/HEADER/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/HEADER/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Path indexes count from HTML as 0, so index 3 here is the element after
						// HEADER. The name check leaves style null when that element is not a
						// TABLE.
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						// Every row starts again at column 0. The row cursor then moves down by
						// lastRowHeight as it stands once the row has been parsed, so parseNode
						// must leave that field set for the row.
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TD/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/TD/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// With no TBODY or THEAD, index 2 is the TABLE itself: 0 is HTML, 1 is
						// BODY, 2 is TABLE.
						Element table = path.getElement(2);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			document.addHandler("/HTML/BODY/TABLE/DIV", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						parseElement(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			document.addHandler("/HTML/BODY/P", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// A body paragraph takes a row of its own, starting at column 0, and moves
						// the row cursor the same way a table row does.
						colCount = 0;
						applyCellText(path.getCurrent());
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
			// /HTML/BODY/CENTER/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/CENTER/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);// 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TABLE/TBODY/TR 表格数据转移
			document.addHandler("/HTML/BODY/TABLE/TBODY/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Index 2 is still the TABLE here, because TBODY comes after it in the
						// path.
						Element table = path.getElement(2);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);// 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TABLE/THEAD/TR 表格数据转移
			document.addHandler("/HTML/BODY/TABLE/THEAD/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(2);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);// 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
/************************** FORM时，将表格的内容转移到页面中/工作表 *************************/	

			// /HTML/BODY/FORM/FONT/TABLE/TR 表格数据转移 
			document.addHandler("/HTML/BODY/FORM/FONT/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Rows under FORM/FONT and FORM/TABLE/TBODY go through parseChild and take
						// no style from their table. This differs from the other row handlers.
						colCount = 0;
						parseChild((Node) path.getCurrent(), true); // 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/FORM/TABLE/TBODY/TR 表格数据转移 为table/tbody/tr
			document.addHandler("/HTML/BODY/FORM/TABLE/TBODY/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						colCount = 0;
						parseChild((Node) path.getCurrent(), true); // 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
			document.addHandler("/HTML/BODY/DIV", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						parseElement(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/FORM/TABLE/COL
			document.addHandler("/HTML/BODY/FORM/TABLE/COL", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					parseColumn((Node)path.getCurrent());
					return true;
				}
			});

			// /HTML/BODY/FORM/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/FORM/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Index 3 is the TABLE, since FORM sits at index 2.
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
/************************** FIELD时，将表格的内容转移到页面中/工作表 *************************/			
			// /HTML/BODY/FORM/FIELDSET/TABLE/TR 表格数据转移到工作表，有FORM FIELD的例
			document.addHandler("/HTML/BODY/FORM/FIELDSET/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// FIELDSET adds one level of depth, so the TABLE is at index 4.
						Element table = path.getElement(4);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			document.addHandler("/HTML/BODY/FORM/FIELDSET/LEGEND", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}
				
				public boolean onEnd(ElementPath path) {
					try {
						colCount = 0;
						// The row cursor is moved both before and after the legend is written.
						// This leaves one empty row above the legend text, which then sits alone
						// in column 0.
						imageRow ++;
						Element element = path.getCurrent();
						// 文字显示的格式
						TextStyle style = new TextStyle();
						List strongList = element.content();
						if (strongList != null) {
							int strongSize = strongList.size();
							if (strongSize > 0) {
								for (int j = 0; j < strongSize; j++) {
									Node strongNode = (Node) strongList.get(j);
									String child = strongNode.getName();
									// Only direct children of the legend are checked. A "strong"
									// child in any case makes the whole legend bold.
									if("strong".equalsIgnoreCase(child)){
										style.isBold = true;
										style.setBold(true);
									}
								}
							}
						}
						// 取值
						String text = element.getText();
						// The font size is always set to the default, whatever the HTML says.
						style.hasFontSize = true;
						style.fontSize = getDefaultFontSize();
						// 设置到style编号数组里
						int baseId = libSet.indexOf(style);
						// 将文字插入到表中
						CellAttribute cell = CellCache.getCellWithAttr(sheet.lookupObject(text, 0, 0), baseId); // choice: the cell value of the text, as the twin at the cell text above (first-commit parseValue(stext, 0, 0), settled on SheetView.lookupObject)
						sheet.setCell(imageRow, 0, cell);
						imageRow ++;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/SPAN/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/SPAN/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}
				
				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
			// One handler object is shared for DIVs under FORM. It does the same work as the
			// BODY/DIV and BODY/TABLE/DIV handlers.
			ElementHandler divParse = new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						parseElement(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			};
			cmd = "/HTML/BODY/FORM/DIV";
			document.addHandler(cmd, divParse);

		}else if(pageMode == 1){ // WEB组件的转换
			
			cssParse = new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}
				
				public boolean onEnd(ElementPath path) {
					try {
						importWebChart((Node) path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			};
			cmd = "/HTML/BODY/XML";
			document.addHandler(cmd, cssParse);
		}
	}

	/**
	 * The value is null once release has run.
	 */
	public Workbook getLayout() {
		return workBook;
	}
	
	/**
	 * Drops every reference held during import, so the importer cannot be reused afterwards.
	 * Collections are emptied before being dropped, and the style sheets and the shape reader are
	 * disposed or released. Fields that are already null are skipped.
	 */
	public void release() {
		workBook = null;
		libSet = null;
		doorsSheet = null;
		sheet = null;
		cellFormatter = null;
		cellSheet = null;
		docWriter = null;
		autoFilterCriteria = null;
		filterOperators = null;
		filterIds = null;
		cellTexts = null;
		cellFormats = null;
		docView = null;
		context = null;
		idMap = null;
		colorPalette = null;
		textBuffer = null;
		colorNames = null;
		baseDir = null;
		baseName = null;
		basePath = null;
		styleContext = null;
		cellFormatList = null;
		context2 = null;
		borderStyleNames = null;
		if(context3 != null){
			context3.release();
			context3 = null;
		}
		if(filterState != null){
			filterState.clear();
			filterState = null;
		}
		if(frames != null){
			frames.clear();
			frames = null;
		}
		if(formulaCells != null){
			formulaCells.clear();
			formulaCells = null;
		}
		if(boxRanges != null){
			boxRanges.clear();
			boxRanges = null;
		}
		if(textParts != null){
			textParts.clear();
			textParts = null;
		}
		if(textStyles != null){
			textStyles.clear();
			textStyles = null;
		}
		if(blockModel != null){
			blockModel.clear();
			blockModel = null;
		}
		if(styleByName != null){
			styleByName.clear();
			styleByName = null;
		}
		if(styleTable != null){
			styleTable.clear();
			styleTable = null;
		}
		if(columnByName != null){
			columnByName.clear();
			columnByName = null;
		}
		if(cssFiles != null){
			cssFiles.clear();
			cssFiles = null;
		}
		if(classNames != null){
			classNames.clear();
			classNames = null;
		}
		if(attrIdCache != null){
			attrIdCache.clear();
			attrIdCache = null;
		}
		if (boldRanges != null) {
			boldRanges.clear();
			boldRanges = null;
		}
		if (hiddenColumns != null) {
			hiddenColumns.clear();
			hiddenColumns = null;
		}
		if (formattedCells != null) {
			formattedCells.clear();
			formattedCells = null;
		}
		if (namedStyles != null) {
			namedStyles.clear();
			namedStyles = null;
		}
		if (registeredFonts != null) {
			registeredFonts.clear();
			registeredFonts = null;
		}
		if (styleSheet != null) {
			styleSheet.dispose();
			styleSheet = null;
		}
		if (styleSheet2 != null) {
			styleSheet2.dispose();
			styleSheet2 = null;
		}
		if(cellStack!=null){
			cellStack.clear();
			cellStack=null;
		}
		if(cellWidthMap != null){
			cellWidthMap.clear();
			cellWidthMap=null;
		}
		if(cellHeights != null){
			cellHeights.clear();
			cellHeights = null;
		}
		if(rowHeightMap != null){
			rowHeightMap.clear();
			rowHeightMap=null;
		}
		if(colSpanLimits != null){
			colSpanLimits.clear();
			colSpanLimits=null;
		}
	}
	
	@Override
	public void endDocument(Document doc){
		// Runs after parsing ends. The body is applied only once every path handler has had its
		// chance to fire.
		applyDocumentBody(doc);
	}

	@Override
	public int getParsingFileType() {
		// A fixed file type code that this processor reports for every document.
		return 17;
	}
	
	@Override
	public void handleError() {
	}

	/**
	 * Loading has to come before handler registration. If either step throws, the trace is printed
	 * and the handlers may be only partly registered, so parsing goes on with whatever handlers
	 * were added.
	 */
	@Override
	public void parser(Document doc) {
		try {
			onDocumentLoad(doc, doc.getFileName());
			addHandlers(doc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void setValue(String fieldName, String value) {		
	}

	@Override
	public boolean stopParser() {
		return false;
	}
  
}
