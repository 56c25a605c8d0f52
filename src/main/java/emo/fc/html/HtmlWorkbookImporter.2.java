package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.Style;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.book.text.attr.AttributeSet2;
import emo.book.text.attr.Document2;
import emo.commonkit.ReferenceParser;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.style.FormulaToken;
import emo.style.TextStyle;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {
   private Workbook workBook;
   private SheetView sheet;
   private DoorsRecord cellSheet;
   private DoorsRecord docWriter;
   private int sheetIndex2;
   private int activeSheetIndex;
   private Vector<AttributeSet2> textStyles;
   private Vector<String> textParts;
   private int rowIndex;
   private WStyleSheet styleSheet2;
   private boolean inFont = false;
   private Document2 styleContext;
   private Hashtable<Object, Style> styleTable;
   private Vector<ValueWrapper> formulaCells;
   private Vector<int[]> boxRanges;
   private String[][] cellTexts;
   private int headerCol;
   private boolean hasHeaderFooter;
   private int conditionCount;
   private int colCount;
   private boolean exportMode;
   private Hashtable<String, TextStyle> styleByName = new Hashtable<>();
   private String borderStyleNames;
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
                  if (part1.length() > 0 && this.borderStyleNames.indexOf(part1) != -1) {
                     lineStyle = this.parseLineStyle(part1);
                  } else if (!part1.endsWith("pt") && !part1.endsWith("px")) {
                     color = this.parseBorderColor(part1);
                  } else {
                     width = this.parseBorderWidth(part1);
                  }

                  if (part2.length() > 0 && this.borderStyleNames.indexOf(part2) != -1) {
                     lineStyle = this.parseLineStyle(part2);
                  } else if (!part2.endsWith("pt") && !part2.endsWith("px")) {
                     color = this.parseBorderColor(part2);
                  } else {
                     width = this.parseBorderWidth(part2);
                  }

                  if (part3.length() > 0 && this.borderStyleNames.indexOf(part3) != -1) {
                     lineStyle = this.parseLineStyle(part3);
                  } else if (!part3.endsWith("pt") && !part3.endsWith("px")) {
                     color = this.parseBorderColor(part3);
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
            this.docWriter.setProperty(this.sheetIndex2, PageSettings.leftSpaceKey, Double.valueOf(UnitConverter.convertLength(StyleParser.parseFloatValue(value.toString(), 1.3F))));
         }

         value = style.getAttribute("mso-footer-margin");
         if (value != null) {
            this.docWriter.setProperty(this.sheetIndex2, PageSettings.rightSpaceKey, Double.valueOf(UnitConverter.convertLength(StyleParser.parseFloatValue(value.toString(), 1.3F))));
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
            this.docWriter.setProperty(this.sheetIndex2, PageSettings.heightKey, width);
            this.docWriter.setProperty(this.sheetIndex2, PageSettings.widthKey, height);
         } else {
            this.headerCol &= -2;
         }

         value = style.getAttribute("mso-horizontal-page-align");
         if (value != null && "center".equalsIgnoreCase((String)value)) {
            this.docWriter.setProperty(this.sheetIndex2, PageSettings.headerByteKey, (byte)1);
         }

         value = style.getAttribute("mso-vertical-page-align");
         if (value != null && "center".equalsIgnoreCase((String)value)) {
            this.docWriter.setProperty(this.sheetIndex2, PageSettings.footerByteKey, (byte)1);
         }

         this.docWriter.setProperty(this.sheetIndex2, PageSettings.topSpaceKey, 0.0D);
         this.docWriter.setProperty(this.sheetIndex2, PageSettings.bottomSpaceKey, 0.0D);
      }

   }

   /**
    * In export mode the font is left as it is. Otherwise the font name is forced, and a size of
    * exactly 12 is replaced by the default size.
    */
   private void applyDefaultFont(TextStyle style) {
      if (!this.exportMode) {
         style.fontNameSet = true;
         style.fontName = "宋体";
         style.fontSizeSet = true;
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
            lineStyle = this.parseLineStyle(borderStyle.toString());
         }

         if (borderColor != null) {
            color = this.parseBorderColor(borderColor.toString());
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
      style.colorSet = true;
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

            style.underlineSet = true;
            style.underlineStyle = 3;
            if (!style.colorSet) {
               return;
            }
         } else {
            style.underlineSet = true;
            style.underlineStyle = 2;
            if (!style.colorSet) {
               return;
            }
         }

         style.underlineColorSet = true;
         style.underlineColor = style.color;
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
            view.initCells(index, 0, index, columnCount);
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
         record.setEntry(201, 3, (byte)1);
      } else if ("Module".equalsIgnoreCase(type)) {
         record.setEntry(201, 3, (byte)3);
         record.setEntry(201, 4, 4);
      } else if ("MacroSheet".equalsIgnoreCase(type)) {
         record.setEntry(201, 3, (byte)2);
         record.setEntry(201, 4, 4);
      } else if ("Dialog".equalsIgnoreCase(type)) {
         record.setEntry(201, 3, (byte)4);
         record.setEntry(201, 4, 4);
      } else {
         record.setEntry(201, 3, (byte)0);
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
            int startRow = token.startRow;
            int startColumn = token.startColumn;
            int endRow = token.endRow;
            int endColumn = token.endColumn;
            if (endRow < 0) {
               endRow = startRow;
            }

            if (endColumn < 0) {
               endColumn = startColumn;
            }

            int[] range = new int[]{startRow, startColumn, endRow, endColumn};
            this.boxRanges.addElement(range);
            this.formulaCells.addElement((ValueWrapper)((DoorsObject)value).clone());
            this.sheet.getRangeKeys().addKey(this.workBook.getBookName(), this.sheet.getSheetId(), startRow, startColumn, endRow, endColumn);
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
               if ("StyleSheet".equalsIgnoreCase(element.attributeValue("rel", true)) && !this.inFont) {
                  String href = element.attributeValue("href", true);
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
                  this.readPrintSettings(node);
               } else if ("WorksheetOptions".equalsIgnoreCase(name)) {
                  this.readWorksheetOptions(node, this.sheet);
               } else if ("PAGEBREAKS".equals(name)) {
                  this.parsePageBreaks(node, this.cellSheet);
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
                  this.textStyles.addElement(buildCharAttributes(style, this.styleContext));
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
}
