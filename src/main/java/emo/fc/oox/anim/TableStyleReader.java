/*
 * Reads a table style element into per-region paragraph attribute sets and cell border and fill
 * styles, then combines them for a given cell position; the regions are its wholeTbl, banding,
 * first and last row and column, and corner children, plus tblBg. The constructor stores the
 * element, document and parsing context and calls load at once. load clears the text sets, walks
 * the children and sends each region to parseRegions, with most regions gated by the flags array.
 * parseRegions hands tcTxStyle to parseTextStyle and tcStyle to parseCellStyle, which uses
 * parseBorderLine for each side. Afterwards getTextStyle and getCellStyle layer the stored regions
 * in a fixed order for one row and column. Every color goes through the context's
 * ThemeColorParser, and its result is read back straight after each parseColor call.
 */
package emo.fc.oox.anim;

import com.android.a.a.g;

import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.ThemeColorParser;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.AttributeUtils;
import emo.style.TextStyle;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

public class TableStyleReader {
    /**
     * Kept so that load can walk the same element again whenever it is called with new flags.
     */
    private Element styleElement; //tblStyle
    /**
     * Region switches read through isFlagSet at indexes 0 to 6; null makes every check false. In
     * load, index 0 gates the row bands, 1 the column bands, 2 lastCol, 3 firstCol, 4 the last row
     * and its corners, and 5 the first row and its corners. In the two layering methods, 5 also
     * flips row-band parity, 3 flips column-band parity and 6 mirrors the columns.
     */
    private boolean[] flags;
    /**
     * Copy of the fontMapper line-style list, refreshed on each parseRegions call; lnRef idx
     * values are 1-based positions into it.
     */
    private Vector<Element> lineStyles;
    private OoxmlDocument context;
    private WPDocument document;
    private STAttrStyleManager styleManager;

    /**
     * Paragraph attributes from each region's tcTxStyle. A field stays null when its region is
     * absent, not enabled by the flags, or has no tcTxStyle; load resets all of them before
     * parsing.
     */
    private SimpleAttributeSet wholeTblText; //整个表格
    private SimpleAttributeSet band1HText;
    private SimpleAttributeSet band2HText;
    private SimpleAttributeSet band1VText;
    private SimpleAttributeSet band2VText;
    private SimpleAttributeSet lastColText;
    private SimpleAttributeSet firstColText;
    private SimpleAttributeSet lastRowText;
    private SimpleAttributeSet seCellText;
    private SimpleAttributeSet swCellText;
    private SimpleAttributeSet firstRowText;
    private SimpleAttributeSet neCellText;
    private SimpleAttributeSet nwCellText;

    /**
     * The raw tblBg element, kept unparsed for callers of getTblBg.
     */
    private Element tblBg;

    /**
     * Border and fill data from each region's tcStyle, filled by parseCellStyle; null when the
     * region was not parsed or has no tcStyle.
     */
    private TextStyle wholeTblStyle; //整个表格
    private TextStyle band1HStyle;
    private TextStyle band2HStyle;
    private TextStyle band1VStyle;
    private TextStyle band2VStyle;
    private TextStyle lastColStyle;
    private TextStyle firstColStyle;
    private TextStyle lastRowStyle;
    private TextStyle seCellStyle;
    private TextStyle swCellStyle;
    private TextStyle firstRowStyle;
    private TextStyle neCellStyle;
    private TextStyle nwCellStyle;

    /**
     * Set once any parsed tcStyle has an insideH line with a noFill child; insideVNoFill is set
     * only when that tcStyle sits under wholeTbl.
     */
    public boolean insideHNoFill;
    public boolean insideVNoFill;


    /**
     * Every field that load relies on is assigned before load runs, including styleManager, which
     * parseTextStyle writes through; so the whole element is parsed during construction.
     */
    public TableStyleReader(Element styleElement, WPDocument document, OoxmlDocument context, boolean[] flags){
        this.styleElement = styleElement;
        this.document = document;
        this.context = context;
        styleManager = document.getAttributeStyleManager();
        load(flags);
    }


    /**
     * Parses one region element into the text set and cell style chosen by index, from 0 for
     * wholeTbl to 12 for nwCell. The line-style list is re-cloned on each call, so lnRef indexes
     * resolve against the fontMapper's current list.
     */
    private void parseRegions(Element StyleElement, int index){
        // When the context has no fontMapper, the previous lineStyles value is kept; it is null
        // until a fontMapper has been seen.
        if (context.fontMapper != null) {
            lineStyles = context.fontMapper.getLineStyles() == null ? null : (Vector<Element>) context.fontMapper.getLineStyles().clone();
        }
        List list = StyleElement.content();
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Node node = (Node) list.get(i);
                // Text, comment and other non-element nodes inside the region are skipped.
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) node;
                String name = element.getName();
                if ("tcTxStyle".equalsIgnoreCase(name)) {
                    // A fresh set replaces any earlier one, so if a region holds more than one
                    // tcTxStyle only the last one survives.
                    SimpleAttributeSet paragraphStyle = null;
                    if (index == 0) {
                        wholeTblText = new SimpleAttributeSet();
                        paragraphStyle = wholeTblText;
                    } else if (index == 1){
                        band1HText = new SimpleAttributeSet();
                        paragraphStyle = band1HText;
                    } else if (index == 2){
                        band2HText = new SimpleAttributeSet();
                        paragraphStyle = band2HText;
                    } else if (index == 3){
                        band1VText = new SimpleAttributeSet();
                        paragraphStyle = band1VText;
                    } else if (index == 4){
                        band2VText = new SimpleAttributeSet();
                        paragraphStyle = band2VText;
                    } else if (index == 5){
                        lastColText = new SimpleAttributeSet();
                        paragraphStyle = lastColText;
                    } else if(index == 6){
                        firstColText = new SimpleAttributeSet();
                        paragraphStyle = firstColText;
                    } else if (index == 7){
                        lastRowText = new SimpleAttributeSet();
                        paragraphStyle = lastRowText;
                    } else if (index == 8) {
                        seCellText = new SimpleAttributeSet();
                        paragraphStyle = seCellText;
                    } else if (index == 9){
                        swCellText = new SimpleAttributeSet();
                        paragraphStyle = swCellText;
                    } else if (index == 10){
                        firstRowText = new SimpleAttributeSet();
                        paragraphStyle = firstRowText;
                    } else if (index == 11){
                        neCellText = new SimpleAttributeSet();
                        paragraphStyle = neCellText;
                    } else if (index == 12){
                        nwCellText = new SimpleAttributeSet();
                        paragraphStyle = nwCellText;
                    } else {
                        // An index outside 0 to 12 leaves the element unparsed.
                        continue;
                    }
                    parseTextStyle(element, paragraphStyle);
                    // Skips the tcStyle check below, since an element that matched tcTxStyle
                    // cannot match it.
                    continue;
                }
                if ("tcStyle".equalsIgnoreCase(name)) {
                    // As with the text sets, a new TextStyle is made each time, so a repeated
                    // tcStyle in the same region replaces the earlier result.
                    TextStyle cellStyle = null;
                    if (index == 0) {
                        wholeTblStyle = new TextStyle();
                        cellStyle = wholeTblStyle;
                    }else if (index == 1){
                        band1HStyle = new TextStyle();
                        cellStyle = band1HStyle;
                    } else if (index == 2) {
                        band2HStyle = new TextStyle();
                        cellStyle = band2HStyle;
                    } else if (index == 3) {
                        band1VStyle = new TextStyle();
                        cellStyle = band1VStyle;
                    } else if (index == 4) {
                        band2VStyle = new TextStyle();
                        cellStyle = band2VStyle;
                    } else if (index == 5){
                        lastColStyle = new TextStyle();
                        cellStyle = lastColStyle;
                    } else if (index == 6){
                        firstColStyle = new TextStyle();
                        cellStyle = firstColStyle;
                    } else if (index == 7){
                        lastRowStyle = new TextStyle();
                        cellStyle = lastRowStyle;
                    } else if (index == 8){
                        seCellStyle = new TextStyle();
                        cellStyle = seCellStyle;
                    } else if (index == 9) {
                        swCellStyle = new TextStyle();
                        cellStyle = swCellStyle;
                    } else if (index == 10) {
                        firstRowStyle = new TextStyle();
                        cellStyle = firstRowStyle;
                    } else if (index == 11) {
                        neCellStyle = new TextStyle();
                        cellStyle = neCellStyle;
                    } else if (index == 12){
                        nwCellStyle = new TextStyle();
                        cellStyle = nwCellStyle;
                    } else {
                        continue;
                    }
                    parseCellStyle(element, cellStyle);
                }
            }
        }
    }

    /**
     * Reads the tcBdr sides first, then fill and fillRef, into textStyle. A side may carry both an
     * inline ln and an lnRef. ln is applied first and lnRef second, so a usable lnRef overwrites
     * that side's index and color, and the ratio for the four outer sides. The side numbers passed
     * to parseBorderLine are 1 left, 2 right, 3 top, 4 bottom, 5 insideH and 6 insideV.
     */
    private void parseCellStyle(Element element, TextStyle textStyle){
        // tcBdr is optional; without it only fill and fillRef are read.
        Node tblBdr = StyleParser.getChildByName(element, "tcBdr");
        if(tblBdr != null && tblBdr.getNodeType()== Node.ELEMENT_NODE) {
            Node left = StyleParser.getChildByName(tblBdr, "left");
            if (left != null && left.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = StyleParser.getChildByName(left, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    // An inline ln has no referenced color, so null goes in as the reference
                    // color.
                    this.parseBorderLine(ln, 1, textStyle, null);
                }
                Node lnRef = StyleParser.getChildByName(left, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element refItem = (Element) lnRef;
                    // idx is 1-based: idx="3" gives key 2, the third line style. A value of 0
                    // gives -1 and fails the range check below, as does any key at or past the
                    // list size; such an lnRef is ignored.
                    int lineStyleKey = NumberParser2.parseInt(refItem.attributeValue("idx"), 0) - 1;
                    Vector vec = this.lineStyles;
                    if (vec != null && lineStyleKey >= 0 && lineStyleKey < vec.size()) {
                        Element border = this.lineStyles.get(lineStyleKey);
                        if (border != null) {
                            // parseColor loads the color child of lnRef into the shared parser,
                            // and getColor is read straight after, before another parse replaces
                            // it. That color and the referenced line element both go to
                            // parseBorderLine.
                            ThemeColorParser cc = context.getRelationshipHelper();
                            cc.parseColor(refItem, null, -1);
                            g lineColor = cc.getColor();
                            this.parseBorderLine(border, 1, textStyle, lineColor);
                        }
                    }
                }
            }
            Node right = StyleParser.getChildByName(tblBdr, "right");
            if (right != null && right.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = StyleParser.getChildByName(right, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    this.parseBorderLine(ln, 2, textStyle, null);
                }
                Node lnRef = StyleParser.getChildByName(right, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element refItem = (Element) lnRef;
                    int lineStyleKey = NumberParser2.parseInt(refItem.attributeValue("idx"), 0) - 1;
                    Vector vec = this.lineStyles;
                    if (vec != null && lineStyleKey >= 0 && lineStyleKey < vec.size()) {
                        Element border = this.lineStyles.get(lineStyleKey);
                        if (border != null) {
                            ThemeColorParser cc = context.getRelationshipHelper();
                            cc.parseColor(refItem, null, -1);
                            g lineColor = cc.getColor();
                            this.parseBorderLine(border, 2, textStyle, lineColor);
                        }
                    }
                }
            }
            Node top = StyleParser.getChildByName(tblBdr, "top");
            if (top != null && top.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = StyleParser.getChildByName(top, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    this.parseBorderLine(ln, 3, textStyle, null);
                }
                Node lnRef = StyleParser.getChildByName(top, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element refItem = (Element) lnRef;
                    int lineStyleKey = NumberParser2.parseInt(refItem.attributeValue("idx"), 0) - 1;
                    Vector vec = this.lineStyles;
                    if (vec != null && lineStyleKey >= 0 && lineStyleKey < vec.size()) {
                        Element border = this.lineStyles.get(lineStyleKey);
                        if (border != null) {
                            ThemeColorParser cc = context.getRelationshipHelper();
                            cc.parseColor(refItem, null, -1);
                            g lineColor = cc.getColor();
                            this.parseBorderLine(border, 3, textStyle, lineColor);
                        }
                    }
                }
            }
            Node bottom = StyleParser.getChildByName(tblBdr, "bottom");
            if (bottom != null && bottom.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = StyleParser.getChildByName(bottom, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    this.parseBorderLine(ln, 4, textStyle, null);
                }
                Node lnRef = StyleParser.getChildByName(bottom, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element refItem = (Element) lnRef;
                    int lineStyleKey = NumberParser2.parseInt(refItem.attributeValue("idx"), 0) - 1;
                    Vector vec = this.lineStyles;
                    if (vec != null && lineStyleKey >= 0 && lineStyleKey < vec.size()) {
                        Element border = this.lineStyles.get(lineStyleKey);
                        if (border != null) {
                            ThemeColorParser cc = context.getRelationshipHelper();
                            cc.parseColor(refItem, null, -1);
                            g lineColor = cc.getColor();
                            this.parseBorderLine(border, 4, textStyle, lineColor);
                        }
                    }
                }
            }
            // The inside borders follow the same ln-then-lnRef pattern as the outer sides, with an
            // extra check for a noFill child.
            Node insideH = StyleParser.getChildByName(tblBdr, "insideH");
            if (insideH != null && insideH.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = StyleParser.getChildByName(insideH, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    // A noFill child under insideH sets insideHNoFill whatever region is being
                    // parsed, and the line is still parsed as usual afterwards.
                    Element noFill = (Element) StyleParser.getChildByName(ln, "noFill");
                    if (noFill != null) {
                        this.insideHNoFill = true;
                    }
                    this.parseBorderLine(ln, 5, textStyle, null);
                }
                Node lnRef = StyleParser.getChildByName(insideH, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element refItem = (Element) lnRef;
                    int lineStyleKey = NumberParser2.parseInt(refItem.attributeValue("idx"), 0) - 1;
                    Vector vec = this.lineStyles;
                    if (vec != null && lineStyleKey >= 0 && lineStyleKey < vec.size()) {
                        Element border = this.lineStyles.get(lineStyleKey);
                        if (border != null) {
                            ThemeColorParser cc = context.getRelationshipHelper();
                            cc.parseColor(refItem, null, -1);
                            g lineColor = cc.getColor();
                            this.parseBorderLine(border, 5, textStyle, lineColor);
                        }
                    }
                }
            }
            Node insideV = StyleParser.getChildByName(tblBdr, "insideV");
            if (insideV != null && insideV.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = StyleParser.getChildByName(insideV, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    Element noFill = (Element) StyleParser.getChildByName(ln, "noFill");
                    if (noFill != null) {
                        // element is the tcStyle, so its parent's name tells which region is being
                        // parsed; only wholeTbl sets insideVNoFill.
                        String name = element.getParent().getName();
                        if ("wholeTbl".equalsIgnoreCase(name)) {
                            this.insideVNoFill = true;
                        }
                    }
                    this.parseBorderLine(ln, 6, textStyle, null);
                }
                Node lnRef = StyleParser.getChildByName(insideV, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element refItem = (Element) lnRef;
                    int lineStyleKey = NumberParser2.parseInt(refItem.attributeValue("idx"), 0) - 1;
                    Vector vec = this.lineStyles;
                    if (vec != null && lineStyleKey >= 0 && lineStyleKey < vec.size()) {
                        Element border = this.lineStyles.get(lineStyleKey);
                        if (border != null) {
                            ThemeColorParser cc = context.getRelationshipHelper();
                            cc.parseColor(refItem, null, -1);
                            g lineColor = cc.getColor();
                            this.parseBorderLine(border, 6, textStyle, lineColor);
                        }
                    }
                }
            }
        }
        // fill and fillRef both write textStyle.tabs with the value that FillAttrKit returns from
        // the workbook's shared attribute library. When both are present, fillRef is read second
        // and wins.
        Node fill = StyleParser.getChildByName(element, "fill");
        if(fill != null && fill.getNodeType() == Node.ELEMENT_NODE) {
            // Only a solidFill child is looked for inside fill.
            Node solidFill = StyleParser.getChildByName(fill, "solidFill");
            ThemeColorParser cc = context.getRelationshipHelper();
            cc.parseColor((Element) solidFill, null, -1);
            g fillColor = cc.getColor();
            // The alpha is read from the helper after parseColor, so it comes from the same parse
            // as fillColor.
            textStyle.tabs = FillAttrKit.buildFillWithMode(document.getAuxSheet().getWorkbook().getSharedAttrLib(),
                    268435479, -1, false, -1, fillColor,
                    context.getRelationshipHelper().getAlpha());
        }
        Node fillRef = StyleParser.getChildByName(element, "fillRef");
        if(fillRef != null && fillRef.getNodeType() == Node.ELEMENT_NODE) {
            ThemeColorParser cc = context.getRelationshipHelper();
            // For fillRef the color is parsed from the reference element itself, not from a child.
            cc.parseColor((Element) fillRef, null, -1);
            g fillColor = cc.getColor();
            textStyle.tabs = FillAttrKit.buildFillWithMode(document.getAuxSheet().getWorkbook().getSharedAttrLib(),
                    268435479, -1, false, -1, fillColor,
                    context.getRelationshipHelper().getAlpha());
        }
    }

    /**
     * Applies the bold, italic, font color and typefaces of a tcTxStyle to paragraphStyle through
     * styleManager. b and i act only on the values on and off, in any case; any other value leaves
     * that attribute unset on the set.
     */
    private void parseTextStyle(Element element, SimpleAttributeSet paragraphStyle){
        String b = element.attributeValue("b");
        if (StyleParser.hasText(b)) {
            if ("on".equalsIgnoreCase(b)) {
                styleManager.setBold(paragraphStyle, true);
            } else if ("off".equalsIgnoreCase(b)) {
                styleManager.setBold(paragraphStyle, false);
            }
        }

        String i = element.attributeValue("i");
        if (StyleParser.hasText(i)) {
            if ("on".equalsIgnoreCase(i)) {
                styleManager.setItalic(paragraphStyle, true);
            } else if ("off".equalsIgnoreCase(i)) {
                styleManager.setItalic(paragraphStyle, false);
            }
        }
        // The color is parsed from the tcTxStyle element itself. A scheme index other than -1 wins
        // and is stored as a scheme reference. Otherwise an explicit color is stored and the
        // scheme index on the set is written as -1. With neither, no font color is written.
        if(element.content() != null){
            g clr = null;
            context.getRelationshipHelper().parseColor(element, null, -1);
            if (context.getRelationshipHelper().getSchemeIndex() != -1) {
                styleManager.setFontColorScheme(paragraphStyle, context.getRelationshipHelper().getSchemeIndex());
            } else if (context.getRelationshipHelper().getColor() != null) {
                clr = context.getRelationshipHelper().getColor();
                styleManager.setFontColor(paragraphStyle, clr);
                styleManager.setFontColorScheme(paragraphStyle, -1);
            }

            // Only the latin, ea and cs children of font are read. Each typeface is resolved
            // through the manager's readTypeface, and an empty result writes nothing.
            Node font = StyleParser.getChildByName(element, "font");
            if (font != null) {
                List list = ((Element) font).content();
                if (list != null) {
                    int len = list.size();
                    for (int i1 = 0; i1 < len; i1++) {
                        Node node = (Node) list.get(i1);
                        if (node.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        String name = node.getName();
                        Element element1 = (Element) node;
                        if ("latin".equalsIgnoreCase(name)) {
                            String latin = context.getManager().readTypeface(element1);
                            if (StyleParser.hasText(latin)) {
                                styleManager.setLatinName(paragraphStyle, latin);
                            }

                        } else if ("ea".equalsIgnoreCase(name)) {
                            String ea = context.getManager().readTypeface(element1);
                            if (StyleParser.hasText(ea)) {
                                styleManager.setAsiaName(paragraphStyle, ea);
                            }
                        } else if ("cs".equalsIgnoreCase(name)) {
                            String cs = context.getManager().readTypeface(element1);
                            if (StyleParser.hasText(cs)) {
                                styleManager.setComplexTextName(paragraphStyle, cs);
                            }
                        }
                    }
                }
            }
        }
    }

    // lineId: 1 left, 2 right, 3 top, 4 bottom, 5 insideH, 6 insideV
    private void parseBorderLine(Node node, int lineId, TextStyle textStyle, g layoutRefColor) {
        // Reads the width, compound type and solidFill color of one line element. It stores them
        // in the textStyle fields chosen by lineId: top goes to the flagOne fields, left to
        // flagTwo, right to flagThree, bottom to flagFour, insideH to flagFive and insideV to
        // flagSix.
        Element ele = (Element) node;
        String width = ele.attributeValue("w");
        float ratio;
        // For example, w="25400" gives 25400 / 12700 = 2.0; with no w the ratio is 0.75.
        if (StyleParser.hasText(width)) {
            // width is given in EMU, 12700 EMU per point
            int x = NumberParser2.parseInt(width, 9525);
            ratio = (float) x / 12700.0F;
        } else {
            ratio = 0.75F;
        }
        String compound = ele.attributeValue("cmpd");
        // cmpd maps to an index from 0 to 4: dbl 1, thickThin 2, thinThick 3, tri 4, and an absent
        // or other value 0.
        int index = 0;
        if ("dbl".equalsIgnoreCase(compound)) {
            index = 1;
        } else if ("thickThin".equalsIgnoreCase(compound)) {
            index = 2;
        } else if ("thinThick".equalsIgnoreCase(compound)) {
            index = 3;
        } else if ("tri".equalsIgnoreCase(compound)) {
            index = 4;
        }
        // layoutRefColor is null for an inline ln and the lnRef color otherwise. It goes to
        // parseColor as its second argument together with the line's own solidFill, which may be
        // missing.
        Node solidFill = StyleParser.getChildByName(node, "solidFill");
        ThemeColorParser cc = context.getRelationshipHelper();
        cc.parseColor((Element) solidFill, layoutRefColor, -1);
        g clr = cc.getColor();
        switch (lineId) {
            case 1:
                // The has-flag marks that this side was given by the style, separate from whether
                // a color was found.
                textStyle.hasFlagTwo = true;
                textStyle.flagTwoIndex = index;
                textStyle.flagTwoColor = clr;
                textStyle.flagTwoRatio = ratio;
                break;
            case 2:
                textStyle.hasFlagThree = true;
                textStyle.flagThreeIndex = index;
                textStyle.flagThreeColor = clr;
                textStyle.flagThreeRatio = ratio;
                break;
            case 3:
                textStyle.hasFlagOne = true;
                textStyle.flagOneIndex = index;
                textStyle.flagOneColor = clr;
                textStyle.flagOneRatio = ratio;
                break;
            case 4:
                textStyle.hasFlagFour = true;
                textStyle.flagFourIndex = index;
                textStyle.flagFourRatio = ratio;
                textStyle.flagFourColor = clr;
                break;
            // The inside lines store an index and a color but no ratio.
            case 5:
                textStyle.hasFlagFive = true;
                textStyle.flagFiveIndex = index;
                textStyle.flagFiveColor = clr;
                break;
            case 6:
                textStyle.hasFlagSix = true;
                textStyle.flagSixIndex = index;
                textStyle.flagSixColor = clr;

        }
    }

    /**
     * A non-null flags array must be long enough for every index read, up to 6. A shorter one
     * throws ArrayIndexOutOfBoundsException, which load catches and logs but getTextStyle and
     * getCellStyle do not.
     */
    private boolean isFlagSet(int index){
        return flags != null && flags[index];
    }

    /**
     * Overlays seurceStyle onto destStyle and returns destStyle itself. Only non-null border
     * colors are copied, and the bottom ratio travels with the bottom color. The has-flags,
     * compound indexes and the other ratios in destStyle are left as they were.
     */
    public TextStyle mergeStyle(TextStyle destStyle, TextStyle seurceStyle){
        if(seurceStyle.flagTwoColor != null){
            destStyle.flagTwoColor = seurceStyle.flagTwoColor;
        }

        if(seurceStyle.flagThreeColor != null){
            destStyle.flagThreeColor = seurceStyle.flagThreeColor;
        }

        if(seurceStyle.flagOneColor != null){
            destStyle.flagOneColor = seurceStyle.flagOneColor;
        }

        if(seurceStyle.flagFourColor != null){
            destStyle.flagFourRatio = seurceStyle.flagFourRatio;
            destStyle.flagFourColor = seurceStyle.flagFourColor;
        }

        if(seurceStyle.flagFiveColor != null){
            destStyle.flagFiveColor = seurceStyle.flagFiveColor;
        }

        if(seurceStyle.flagSixColor != null){
            destStyle.flagSixColor = seurceStyle.flagSixColor;
        }

        // tabs is copied only when it is positive, so a layer whose tabs is 0 or less does not
        // replace the fill merged so far.
        if(seurceStyle.tabs > 0){
            destStyle.tabs = seurceStyle.tabs;
        }

        return destStyle;
    }


    /**
     * Builds the text attributes for one cell with the same region order and flag rules as
     * getCellStyle, but merges through AttributeUtils.mergeAttributes (choice: the in-place SimpleAttributeSet merge; AttributeTextBuilder.merge takes short[]). Returns null when no region has text
     * attributes.
     */
    public SimpleAttributeSet getTextStyle(int rowCount, int cellCount, int row, int col){

        // The first region that applies is cloned rather than used directly, so the merges that
        // follow write into the copy and the stored region set stays as parsed.
        SimpleAttributeSet paragraphStyle = null;
        if(wholeTblText != null){
            paragraphStyle = (SimpleAttributeSet)wholeTblText.clone();
        }

        // Without flag 5, even rows take band1H and odd rows band2H. With flag 5 the parity flips:
        // rows 1 and 3 take band1H, and rows 0 and 2 take band2H.
        if((band1HText != null)&&(!isFlagSet(5)&&row%2==0 || isFlagSet(5)&&row%2==1)){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, band1HText);
            }else{
                paragraphStyle = (SimpleAttributeSet)band1HText.clone();
            }
        }else{
            if(band2HText != null){
                if(paragraphStyle != null){
                    AttributeUtils.mergeAttributes(paragraphStyle, band2HText);
                }else{
                    paragraphStyle = (SimpleAttributeSet)band2HText.clone();
                }
            }
        }
        // With flag 6, column parity is counted from the right edge. For cellCount 5, col 4 gives
        // (5 - 4) % 2 = 1 and takes band1V, while col 3 gives 0 and takes band2V. Flag 3 flips
        // which parity band1V gets in both branches.
        if(isFlagSet(6)){
            if((band1VText != null)&&(!isFlagSet(3)&&(cellCount-col)%2==1 || isFlagSet(3)&&(cellCount-col)%2==0)){
                if(paragraphStyle != null){
                    AttributeUtils.mergeAttributes(paragraphStyle, band1VText);
                }else{
                    paragraphStyle = (SimpleAttributeSet)band1VText.clone();
                }
            }else{
                if(band2VText != null){
                    if(paragraphStyle != null){
                        AttributeUtils.mergeAttributes(paragraphStyle, band2VText);
                    }else{
                        paragraphStyle = (SimpleAttributeSet)band2VText.clone();
                    }
                }
            }
        }else {
            if ((band1VText != null) && (!isFlagSet(3) && col % 2 == 0 || isFlagSet(3) && col % 2 == 1)) {
                if (paragraphStyle != null) {
                    AttributeUtils.mergeAttributes(paragraphStyle, band1VText);
                } else {
                    paragraphStyle = (SimpleAttributeSet) band1VText.clone();
                }
            } else {
                if (band2VText != null) {
                    if (paragraphStyle != null) {
                        AttributeUtils.mergeAttributes(paragraphStyle, band2VText);
                    } else {
                        paragraphStyle = (SimpleAttributeSet) band2VText.clone();
                    }
                }
            }
        }
        // With flag 6 the column regions swap ends: lastCol goes to col 0 and firstCol to col
        // cellCount - 1.
        if((lastColText != null) && (!isFlagSet(6)&&col==cellCount-1 || isFlagSet(6)&&col==0)){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, lastColText);
            }else{
                paragraphStyle = (SimpleAttributeSet)lastColText.clone();
            }
        }

        if((firstColText != null) && (!isFlagSet(6)&&col==0 || isFlagSet(6)&&col==cellCount-1)){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, firstColText);
            }else {
                paragraphStyle = (SimpleAttributeSet)firstColText.clone();
            }
        }

        // The last row and its corners are merged before the first row and its corners. In a
        // one-row table, where row 0 is also rowCount - 1, both groups apply and the first-row
        // ones are merged last.
        if((lastRowText != null)&&(row == rowCount-1)){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, lastRowText);
            }else{
                paragraphStyle = (SimpleAttributeSet)lastRowText.clone();
            }
        }
        // seCell and swCell need the last row, and neCell and nwCell need row 0. In a
        // single-column table both corners of such a row apply.
        if(seCellText != null && row == rowCount-1 && col == cellCount-1){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, seCellText);
            }else{
                paragraphStyle = (SimpleAttributeSet)seCellText.clone();
            }
        }
        if(swCellText != null && row == rowCount-1 && col == 0){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, swCellText);
            }else{
                paragraphStyle = (SimpleAttributeSet)swCellText.clone();
            }
        }
        if((firstRowText != null) && (row == 0)){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, firstRowText);
            }else{
                paragraphStyle = (SimpleAttributeSet)firstRowText.clone();
            }
        }
        if((neCellText != null) && (row==0 && col==cellCount-1)){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, neCellText);
            }else{
                paragraphStyle = (SimpleAttributeSet)neCellText.clone();
            }
        }
        if((nwCellText != null) && (row==0 && col==0)){
            if(paragraphStyle != null){
                AttributeUtils.mergeAttributes(paragraphStyle, nwCellText);
            }else{
                paragraphStyle = (SimpleAttributeSet)nwCellText.clone();
            }
        }
        // Null when no stored region set applies to this cell.
        return paragraphStyle;

    }

    /**
     * Null when the last load found no tblBg child.
     */
    public Element getTblBg() {
        return tblBg;
    }

    /**
     * Can be called again with new flags to re-read the same element; the text sets and tblBg are
     * cleared first. wholeTbl and tblBg are read whatever the flags are, and the other regions
     * only when their flag is set. Any exception during parsing is logged, and the regions parsed
     * before it stay in place.
     */
    public void load(boolean[] flags) {
        try {
            this.flags = flags;
            this.wholeTblText = null;
            this.band1HText = null;
            this.band2HText = null;
            this.band1VText = null;
            this.band2VText = null;
            this.lastColText = null;
            this.firstColText = null;
            this.lastRowText = null;
            this.seCellText = null;
            this.swCellText = null;
            this.firstRowText = null;
            this.neCellText = null;
            this.nwCellText = null;
            this.tblBg = null;
            List list = this.styleElement.content();
            if (list != null) {
                int len = list.size();
                for (int i = 0; i < len; ++i) {
                    Node node = (Node) list.get(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String name = element.getName();
                        // Children are handled in document order, so a repeated region name is
                        // parsed again and its newer tcTxStyle or tcStyle replaces the earlier
                        // one.
                        if ("wholeTbl".equalsIgnoreCase(name)) {
                            parseRegions(element, 0);
                        } else if (this.isFlagSet(0) && "band1H".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 1);
                        } else if (this.isFlagSet(0) && "band2H".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 2);
                        } else if (this.isFlagSet(1) && "band1V".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 3);
                        } else if (this.isFlagSet(1) && "band2V".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 4);
                        } else if (this.isFlagSet(2) && "lastCol".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 5);
                        } else if (this.isFlagSet(3) && "firstCol".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 6);
                        } else if (this.isFlagSet(4) && "lastRow".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 7);
                        } else if (this.isFlagSet(4) && "seCell".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 8);
                        } else if (this.isFlagSet(4) && "swCell".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 9);
                        } else if (this.isFlagSet(5) && "firstRow".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 10);
                        } else if (this.isFlagSet(5) && "neCell".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 11);
                        } else if (this.isFlagSet(5) && "nwCell".equalsIgnoreCase(name)) {
                            this.parseRegions(element, 12);
                        } else if ("tblBg".equalsIgnoreCase(name)) {
                            this.tblBg = element;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Layers the cell styles for one cell with the same region order, banding and flag rules as
     * getTextStyle, using mergeStyle for each layer. For example, take flags 3 and 5 set, flag 6
     * unset, several rows and columns and every region present. Cell (0,0) starts from wholeTbl,
     * gets band2H because row 0 is even and band2V because col 0 is even, then firstCol, firstRow
     * and nwCell. Returns null when no stored style applies.
     */
    public TextStyle getCellStyle(int rowCount, int cellCount, int row, int col){
        TextStyle tabStyle = null;

        // Cloning the first layer keeps mergeStyle, which writes into its first argument, from
        // changing the stored region style.
        if(wholeTblStyle != null){
            tabStyle = (TextStyle) wholeTblStyle.clone();
        }

        if((band1HStyle != null)&&(!isFlagSet(5)&&row%2==0 || isFlagSet(5)&&row%2==1)){
            if(tabStyle != null){
                mergeStyle(tabStyle, band1HStyle);
            }else{
                tabStyle = (TextStyle)band1HStyle.clone();
            }
        }else{
            if(band2HStyle != null){
                if(tabStyle != null){
                    mergeStyle(tabStyle, band2HStyle);
                }else{
                    tabStyle = (TextStyle)band2HStyle.clone();
                }
            }
        }
        // As in getTextStyle, flag 6 counts column parity from the right edge and flag 3 flips it.
        if(isFlagSet(6)){
            if((band1VStyle != null)&&(!isFlagSet(3)&&(cellCount-col)%2==1 || isFlagSet(3)&&(cellCount-col)%2==0)){
                if(tabStyle != null){
                    mergeStyle(tabStyle, band1VStyle);
                }else {
                    tabStyle = (TextStyle)band1VStyle.clone();
                }
            }else{
                if(band2VStyle != null){
                    if(tabStyle != null){
                        mergeStyle(tabStyle, band2VStyle);
                    }else{
                        tabStyle = (TextStyle)band2VStyle.clone();
                    }
                }
            }
        }else {
            if ((band1VStyle != null) && (!isFlagSet(3) && col % 2 == 0 || isFlagSet(3) && col % 2 == 1)) {
                if (tabStyle != null) {
                    mergeStyle(tabStyle, band1VStyle);
                } else {
                    tabStyle = (TextStyle)band1VStyle.clone();
                }
            } else {
                if (band2VStyle != null) {
                    if (tabStyle != null) {
                        mergeStyle(tabStyle, band2VStyle);
                    } else {
                        tabStyle = (TextStyle)band2VStyle.clone();
                    }
                }
            }
        }
        if((lastColStyle != null) && (!isFlagSet(6)&&col==cellCount-1 || isFlagSet(6)&&col==0)){
            if(tabStyle != null){
                mergeStyle(tabStyle, lastColStyle);
            }else{
                tabStyle = (TextStyle)lastColStyle.clone();
            }
        }

        if((firstColStyle != null) && (!isFlagSet(6)&&col==0 || isFlagSet(6)&&col==cellCount-1)){
            if(tabStyle != null){
                mergeStyle(tabStyle, firstColStyle);
            }else {
                tabStyle = (TextStyle)firstColStyle.clone();
            }
        }

        // The last-row group is merged before the first-row group, so in a one-row table the
        // first-row colors and fill are applied last.
        if((lastRowStyle != null)&&(row == rowCount-1)){
            if(tabStyle != null){
                mergeStyle(tabStyle, lastRowStyle);
            }else{
                tabStyle = (TextStyle)lastRowStyle.clone();
            }
        }
        if(seCellStyle != null && row == rowCount-1 && col == cellCount-1){
            if(tabStyle != null){
                mergeStyle(tabStyle, seCellStyle);
            }else{
                tabStyle = (TextStyle)seCellStyle.clone();
            }
        }
        if(swCellStyle != null && row == rowCount-1 && col == 0){
            if(tabStyle != null){
                mergeStyle(tabStyle, swCellStyle);
            }else{
                tabStyle = (TextStyle)swCellStyle.clone();
            }
        }
        if((firstRowStyle != null) && (row == 0)){
            if(tabStyle != null){
                mergeStyle(tabStyle, firstRowStyle);
            }else{
                tabStyle = (TextStyle)firstRowStyle.clone();
            }
        }
        if((neCellStyle != null) && (row==0 && col==cellCount-1)){
            if(tabStyle != null){
                mergeStyle(tabStyle, neCellStyle);
            }else{
                tabStyle = (TextStyle)neCellStyle.clone();
            }
        }
        if((nwCellStyle != null) && (row==0 && col==0)){
            if(tabStyle != null){
                mergeStyle(tabStyle, nwCellStyle);
            }else{
                tabStyle = (TextStyle)nwCellStyle.clone();
            }
        }

        // The returned style is either a clone or a merged clone, never one of the stored region
        // styles itself.
        return tabStyle;
    }
}
