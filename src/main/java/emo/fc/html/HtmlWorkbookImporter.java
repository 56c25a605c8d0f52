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
import emo.book.text.doc.AttributeSet2;
import emo.book.text.doc.Document2;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.base.DefaultAttrs;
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
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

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
  private int blockMode;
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
  private LayoutContext context3;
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
  
  private int parseInlineStyle(Element element, TextStyle style)
  {
    List nodes = element.content(false);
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
    String styleAttr = element.attributeValue("STYLE", true);
    int maxBottom = 0;
    int rowSpan = 1;
    if (!this.exportMode)
    {
      String heightAttr = element.attributeValue("height", true);
      if (heightAttr != null)
      {
        rowHeight = NumberParser2.parseLengthInt(heightAttr, this.defaultRowHeight);
        heightFlags |= 2;
      }
      else
      {
        List nodes = element.content(false);
        if ((nodes != null) && (nodes.size() == 1))
        {
          Node node = (Node)nodes.get(0);
          String nodeName = node.getName();
          if ((nodeName != null) && (nodeName.equals("TD")))
          {
            heightAttr = ((Element)node).attributeValue("height", true);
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
          
          this.sheet.fillColumnCells(firstCellRow, 1, null);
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
        this.sheet.fillColumnCells(firstCellRow, 1, null);
      }
    }
    if (!parseClass) {
      return rowSpan;
    }
    String className = element.attributeValue("class", true);
    int fontStyleIndex = -1;
    if (className != null) {
      fontStyleIndex = classStyleIndex(className);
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
    int size = element.content(false) == null ? 0 : element.content(false).size();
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
    String borderStr = element.attributeValue("border", true);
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
        String colorStr = element.attributeValue("bordercolor", true);
        com.android.a.a.g color = parseColor(colorStr);
        
        float borderWidth = 0.75F;
        
        setBorderSide(1, newStyle, 0, borderWidth, color);
        setBorderSide(2, newStyle, 0, borderWidth, color);
        setBorderSide(3, newStyle, 0, borderWidth, color);
        setBorderSide(4, newStyle, 0, borderWidth, color);
      }
    }
    String alignStr = element.attributeValue("align", true);
    if (alignStr != null) {
      applyAlignment(newStyle, alignStr);
    }
    String valignStr = element.attributeValue("valign", true);
    if (valignStr != null) {
      setVerticalAlign(newStyle, valignStr);
    }
    String bgColorStr = element.attributeValue("bgcolor", true);
    AttributeSet attrSet = null;
    if (bgColorStr != null)
    {
      com.android.a.a.g bgColor = "auto".equals(bgColorStr) ? null : StyleParser.parseColor(bgColorStr);
      
      newStyle.hasTabs = true;
      newStyle.tabs = FillAttrKit.buildFillWithMode(ParaState.getInstance().getAttributeTable(), 268435479, 0, false, -1, bgColor, 0);
    }
    String styleAttr = element.attributeValue("STYLE", true);
    Object widthObj = element.attributeValue("width", true);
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
    String className = element.attributeValue("class", false);
    if (className != null) {
      applyNamedStyle(newStyle, "." + className);
    }
    return newStyle;
  }
  
  private static AttributeSet2 toAttributeSet(TextStyle style, Document2 doc)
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
        if (((Element)node).content(false) == null) {
          continue;
        }
        appendRunText(((Element)node).content(false), buffer, style, skipNbsp);
      }
      else if ("B".equalsIgnoreCase(tag))
      {
        style.isBold = true;
        style.hasFontStyle = true;
        style.fontStyle |= 0x1;
        if (((Element)node).content(false) == null) {
          continue;
        }
        appendRunText(((Element)node).content(false), buffer, style, skipNbsp);
      }
      else if ("U".equalsIgnoreCase(tag))
      {
        style.hasAlign = true;
        style.align = 2;
        if (style.hasColor) {
          style.hasBgColor = true;
          style.bgColor = style.color;
        }
        if (((Element)node).content(false) == null) {
          continue;
        }
        appendRunText(((Element)node).content(false), buffer, style, skipNbsp);
      }
      else if ("S".equalsIgnoreCase(tag))
      {
        style.hasUnderline = true;
        style.underline = 1;
        if (((Element)node).content(false) == null) {
          continue;
        }
        appendRunText(((Element)node).content(false), buffer, style, skipNbsp);
      }
      else if ("SUP".equalsIgnoreCase(tag))
      {
        style.hasDecoration = true;
        style.decoration = 1;
        if (((Element)node).content(false) == null) {
          continue;
        }
        appendRunText(((Element)node).content(false), buffer, style, skipNbsp);
      }
      else if ("SUB".equalsIgnoreCase(tag))
      {
        style.hasDecoration = true;
        style.decoration = 2;
        if (((Element)node).content(false) == null) {
          continue;
        }
        appendRunText(((Element)node).content(false), buffer, style, skipNbsp);
      }
      else if ("BR".equalsIgnoreCase(tag))
      {
        buffer.append('\n');
        if ((node.getNodeType() == 1) && (node.hasContent()))
        {
          boolean spacerun = StyleParser.matchesSpanStyle(node, "mso-spacerun", "yes", this.styleSheet);
          appendRunText(((Element)node).content(false), buffer, style, spacerun);
        }
      }
      else if ("SPAN".equalsIgnoreCase(tag))
      {
        Element spanElement = (Element)node;
        if (spanElement.content(false) != null)
        {
          List spanNodes = spanElement.content(false);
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
    TextStyle cellStyle = this.sheet.cellStyleAt(startRow, startCol);
    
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
    
    String styleAttr = element.attributeValue("STYLE", true);
    AttributeSet declaration = this.styleSheet.getDeclaration(styleAttr, true);
    String borderRight = (String)declaration.getAttribute("border-right");
    String borderBottom = (String)declaration.getAttribute("border-bottom");
    
    if (("none".equalsIgnoreCase(borderRight)) && ("none".equalsIgnoreCase(borderBottom))
        && ("none".equalsIgnoreCase(this.styleSheet.getDeclaration(element.attributeValue("class", true), true).toString()))) {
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
  
}
