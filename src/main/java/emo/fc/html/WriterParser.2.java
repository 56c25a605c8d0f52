package emo.fc.html;

import com.android.a.a.g;
import com.javax.swing.text.AttributeSet;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;

public class WriterParser {
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.BASE);
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.BASE);
    private TextStyle cellAttrs;
    private int mode;

    private HashMap<Integer, g> cellBackgrounds = new HashMap<Integer, g>();
    private HashMap<Integer, Integer> cellAlignments = new HashMap<Integer, Integer>();

    private String tagName;

    private g bgColor;
    private Vector<CellRange> mergedRanges;

    protected AttributeTable context2;
    private MsoStyleImporter styler;

    private IntArrayList colCursor = new IntArrayList();
    private IntArrayList attrBuilder = new IntArrayList();
    private int backgroundIndex = -1;

    private IntArrayList bookmarkStack;

    private SimpleAttributeSet charStyle = new SimpleAttributeSet(DefaultAttrs.BASE);
    private Vector<SimpleAttributeSet> elementStack = new Vector<SimpleAttributeSet>(30);
    protected TableCursor cellAttrIndexer;
    private DoorsRecord attrStore;
    private String pendingText = "";
    private AttributeSet currentStyle;
    private SheetView currentSheet;
    private boolean active;

    /**
     * Parses a table cell element and applies its attributes to the cells it covers.
     *
     * @param element the cell element.
     */
  private void parseCell(orge.dom4j.Element element) {
        if (this.cellAttrs == null) {
            this.cellAttrs = new TextStyle();
        } else {
            this.cellAttrs.resetAll();
        }

        int startRow;
        int startCol;
        int endRow;
        int endCol;

        startRow = attrBuilder.pop();
        startCol = colCursor.pop();
        endRow = startRow + 1;
        endCol = startCol + 1;
        int cellToken = this.currentSheet.currentToken();

        int docType = 0;
        CellRange colspan = null;

        int width = 0;
        try {
            if (this.mode == 15) {
                this.currentStyle = this.getElementStyle(element, true, false);
                if (this.currentStyle != null) {
                    this.styler.applyParagraphStyle(this.currentStyle, this.alignTarget, -1, false, true);
                    this.styler.applyRunStyle(this.currentStyle, this.currentRun, true);

                    String vAlignValue;
                    if (StyleParser.hasText(
                            vAlignValue = (String) this.currentStyle.getAttribute("vertical-align"))) {
                        int vAlignCode = 1;
                        if ("top".equalsIgnoreCase(vAlignValue)) {
                            vAlignCode = 0;
                        } else if ("bottom".equalsIgnoreCase(vAlignValue)) {
                            vAlignCode = 2;
                        }

                        cellAlignments.put(cellToken, vAlignCode);
                    }
                }
            } else {
                this.currentStyle = this.mergeStyleAttr((AttributeSet) null, element);
            }

            // widths are only taken from the width attribute for .doc sources
            String widthValue = element.attributeValue("width", false);
            if (StyleParser.hasText(widthValue)) {
                if (StyleParser.hasText(this.pendingText) &&
                        this.pendingText.toLowerCase().endsWith(".doc")) {
                    float widthFactor = StyleParser.parseCssFloat(widthValue);

                    if (widthFactor > 0.0F) {
                        if (widthValue.endsWith("%")) {
                            if (this.attrStore.getProperty(203, 12) == null) {
                                this.attrStore.setProperty(203, 12, Integer.valueOf(1));
                            }

                            this.currentSheet.setCellProperty(startRow, startCol, 16266, 1);
                            width = (int) (widthFactor * 1000.0F);
                            this.currentSheet.setCellProperty(startRow, startCol, 16265, width);
                        } else if (this.attrStore.getProperty(203, 12) == null) {
                            width = (int) (widthFactor * 1000.0F);
                            this.currentSheet.setCellProperty(startRow, startCol, 16265, width);

                            if (this.bookmarkStack == null) {
                                this.bookmarkStack = new IntArrayList();
                            }

                            this.bookmarkStack.add(startRow);
                            this.bookmarkStack.add(startCol);
                        }
                    }
                }
            }

            String noWrap;
            if (!"true".equals(noWrap = element.attributeValue("nowrap", false)) && !"nowrap".equals(noWrap)) {
                this.cellAttrs.wrapText = true;
                this.cellAttrs.hasWrapText = true;
            }
            String spanValue;
            if (StyleParser.hasText(spanValue = element.attributeValue("colspan", false))) {
                int numValue = 1;
                try {
                    int index = spanValue.indexOf(" ");
                    if (index != -1) {
                        spanValue = spanValue.substring(0, index);
                    }
                    // HTML clamps colspan to at most 1000
                    numValue = Math.min(NumberParser2.parseInt(spanValue, 1), 1000);
                } catch (Exception e) {
                    ShapeUtil.logException(new Exception("COLSPAN : " + spanValue));
                }
                if (numValue > 1) {
                    colspan = new CellRange();
                    colspan.setStartRow(startRow);
                    colspan.setEndRow(endRow - 1);
                    colspan.setStartColumn(startCol);
                    endCol = startCol + numValue;
                    colspan.setEndColumn(endCol - 1);
                    this.colCursor.pushLast(endCol);
                }
            }

            if (StyleParser.hasText(spanValue = element.attributeValue("rowspan", false))) {
                int numValue = 1;
                try {
                    int index = spanValue.indexOf(" ");
                    if (index != -1) {
                        spanValue = spanValue.substring(0, index);
                    }
                    // HTML clamps rowspan to at most 65534
                    numValue = Math.min(NumberParser2.parseInt(spanValue, 1), 65534);
                } catch (Exception e) {
                    ShapeUtil.logException(new Exception("ROWSPAN : " + spanValue));
                }
                if (numValue > 1) {
                    if (colspan == null) {
                        colspan = new CellRange();
                        colspan.setStartColumn(startCol);
                        colspan.setEndColumn(endCol - 1);
                    }
                    colspan.setStartRow(startRow);
                    endRow = startRow + numValue;
                    colspan.setEndRow(endRow - 1);
                }
            }

            //      Settings aligns      //////
            int vAlign;
            if (null != this.cellAlignments.get(cellToken)) {
                if ((vAlign = (Integer) this.cellAlignments.get(cellToken)) != -1) {
                    this.cellAttrs.hasVerticalAlign = true;
                    this.cellAttrs.verticalAlign = vAlign;
                } else {
                    this.cellAttrs.hasVerticalAlign = true;
                    this.cellAttrs.verticalAlign = 1;
                }
            } else {
                this.cellAttrs.hasVerticalAlign = true;
                this.cellAttrs.verticalAlign = 1;
            }

            String valignValue = element.attributeValue("valign", false);
            if (StyleParser.hasText(valignValue)) {
                if ("top".equals(valignValue)) {
                    this.cellAttrs.verticalAlign = 0;
                } else if ("bottom".equals(valignValue)) {
                    this.cellAttrs.verticalAlign = 2;
                }
            }

            //      Settings colors      //////
            String bgColorValue;
            if (StyleParser.hasText(bgColorValue = element.attributeValue("bgcolor", false))) {
                this.bgColor = !bgColorValue.equalsIgnoreCase("auto") &&
                        !bgColorValue.equalsIgnoreCase("transparent") &&
                        !bgColorValue.equalsIgnoreCase("windowtext") ?
                        StyleParser.parseColor(bgColorValue) : null;
                if (this.backgroundIndex == -1 && this.bgColor != null) {
                    this.backgroundIndex = 0;
                }
            }
            if (this.currentStyle != null) {
                String cellWidthValue = (String) this.currentStyle.getAttribute("width");
                if (StyleParser.hasText(cellWidthValue)) {
                    float cellWidth = StyleParser.parseCssFloat(cellWidthValue);

                    if (cellWidth > 0.0F) {
                        if (cellWidthValue.endsWith("%")) {
                            this.currentSheet.setCellProperty(startRow, startCol, 16266, 1);
                        }
                        width = (int) (cellWidth * (float) 1000);
                        this.currentSheet.setCellProperty(startRow, startCol, 16265, width);
                    }
                }

                // padding on table cell
                boolean canShare = true;
                String paddingValue = (String) this.currentStyle.getAttribute("padding");
                int collateValue;
                int precision;
                float[] paddingFloats;
                if (StyleParser.hasText(paddingValue) &&
                        (paddingFloats = StyleParser.parseSpaceFloats(paddingValue)) != null &&
                        paddingFloats.length >= 4) {
                    collateValue = (int) (paddingFloats[0] * 1000.0F);
                    this.cellAttrs.hasTopPadding = true;
                    this.cellAttrs.topPadding = collateValue;
                    if (!ConstantPool.internInteger(collateValue).equals(this.attrStore.getProperty(203, 1))) {
                        canShare = false;
                    }

                    precision = (int) (paddingFloats[1] * 1000.0F);
                    this.cellAttrs.hasRightPadding = true;
                    this.cellAttrs.rightPadding = precision;
                    if (canShare && !ConstantPool.internInteger(precision).equals(this.attrStore.getProperty(203, 4))) {
                        canShare = false;
                    }

                    collateValue = (int) (paddingFloats[2] * 1000.0F);
                    this.cellAttrs.hasBottomPadding = true;
                    this.cellAttrs.bottomPadding = collateValue;
                    if (canShare && !ConstantPool.internInteger(collateValue).equals(this.attrStore.getProperty(203, 2))) {
                        canShare = false;
                    }

                    collateValue = (int) (paddingFloats[3] * 1000.0F);
                    this.cellAttrs.hasLeftPadding = true;
                    this.cellAttrs.leftPadding = collateValue;
                    if (canShare && !ConstantPool.internInteger(collateValue).equals(this.attrStore.getProperty(203, 3))) {
                        canShare = false;
                    }
                }

                String cellSideValue = (String) this.currentStyle.getAttribute("padding-top");
                int collateValue2;
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasTopPadding = true;
                    this.cellAttrs.topPadding = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 1))) {
                        canShare = false;
                    }
                }

                cellSideValue = (String) this.currentStyle.getAttribute("padding-left");
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasLeftPadding = true;
                    this.cellAttrs.leftPadding = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 3))) {
                        canShare = false;
                    }
                }

                cellSideValue = (String) this.currentStyle.getAttribute("padding-bottom");
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasBottomPadding = true;
                    this.cellAttrs.bottomPadding = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 2))) {
                        canShare = false;
                    }
                }

                cellSideValue = (String) this.currentStyle.getAttribute("padding-right");
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasRightPadding = true;
                    this.cellAttrs.rightPadding = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 4))) {
                        canShare = false;
                    }
                }

                this.currentSheet.setCellProperty(startRow, startCol, 16267, canShare ? 1 : 0);
                this.applyBorderAttributes(this.currentStyle, this.cellAttrs, true);
                this.applyBackground(this.currentStyle);
                String fitValue;
                if ("100%".equals(fitValue = (String) this.currentStyle.getAttribute("text-fit"))) {
                    this.cellAttrs.shrinkToFit = true;
                    this.cellAttrs.hasShrinkToFit = true;
                }

                // text orientation: 1 vertical, 4 horizontal ideographic, 2/3 rotated
                if ("vertical-ideographic".equals(fitValue = (String) this.currentStyle.getAttribute("layout-flow"))) {
                    docType = 1;
                } else if ("horizontal-ideographic".equals(fitValue)) {
                    docType = 4;
                }

                String rotateValue;
                if (StyleParser.hasText(rotateValue = (String) this.currentStyle.getAttribute("mso-rotate"))) {
                    if ("90".equals(rotateValue)) {
                        docType = 2;
                    } else if ("-90".equals(rotateValue)) {
                        docType = 3;
                    }
                }

                if (docType > 0) {
                    this.cellAttrs.hasOrientation = true;
                    this.cellAttrs.orientation = docType;
                }
            }
            // row height
            String heightValue;
            if (StyleParser.hasText(heightValue = element.attributeValue("height", false)) &&
                    endRow - startRow == 1) {
                int tHeight = (int) (StyleParser.parseFloatValue(heightValue, 0.0F) * ExportConstants.PIXEL_SCALE);

                if (tHeight > 0 && tHeight <= 1584000) {
                    this.currentSheet.setRowProperty(this.attrBuilder.pop(), 16260, tHeight);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            //      Settings style      //////
            if (this.backgroundIndex != -1) {
                this.cellAttrs.fillIndex = this.resolveColorIndex();
                this.cellAttrs.hasFill = true;
            } else {
                g fillColor;
                if (null != (fillColor = (g) this.cellBackgrounds.get(cellToken))) {
                    this.cellAttrs.fillIndex = FillAttrKit.buildColorFill(
                            this.context2, 268435479, -1, 0, -1, null, -1, fillColor, 0);
                    this.cellAttrs.hasFill = true;
                }
            }
            if (colspan != null) {
                this.cellAttrs.hasMerge = true;
                this.cellAttrs.merge = true;
                this.mergedRanges.add(colspan);
            }

            if (endCol - startCol == 1 && width > 0 &&
                    this.currentSheet.getCellProperty(startRow, startCol, 16266) != 1) {
                this.currentSheet.setColumnProperty(startCol, 16263, width);
            }

            int ctxToken = this.cellAttrIndexer.indexOf(this.cellAttrs);

            while (startCol < endCol) {
                for (int bgType = startRow; bgType < endRow; ++bgType) {
                    CellAttribute cell;

                    if ((cell = this.currentSheet.getCell(bgType, startCol)) == null) {
                        cell = (CellAttribute) ReflectionHelper.createInstance("emo.ss1.Cell");
                    }

                    this.currentSheet.setCell(bgType, startCol, cell.setAttrIndex(ctxToken), 1024);
                }

                ++startCol;
            }

            this.colCursor.pushLast(endCol);
        }

    }

}
